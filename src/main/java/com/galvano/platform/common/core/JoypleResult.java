/*
 * Carries the outcome of an operation: a success or failure status, typed content on success, and
 * an error code and message on failure. The static factories build results through the inner
 * Builder, whose fields the private constructor copies once; extra data is the only value that can
 * change after construction, through its setter.
 */
package com.galvano.platform.common.core;

public class JoypleResult<T> {

    /**
     * A Builder that never calls status() leaves 0, so its result counts as API_FAILED.
     */
    public static final int API_SUCCESS = 1;
    public static final int API_FAILED = 0;

    private int _status;
    private T _content;
    private int _errorCode;
    private String _errorMessage;
    /**
     * Not set by the Builder or the factories; it stays null until setExtraData is called.
     */
    private String _extraData;

    public static JoypleResult<Void> GetSuccessResult() {
        return new Builder<Void>().status(API_SUCCESS).build();
    }

    public static <T> JoypleResult<T> GetSuccessResult(T data) {
        return new Builder<T>().status(API_SUCCESS).content(data).build();
    }

    public static <T> JoypleResult<T> GetFailResult(int errorCode, String errorMessage) {
        return new Builder<T>().status(API_FAILED).error(errorCode, errorMessage).build();
    }

    /**
     * Changes the content type while keeping only the error code and message; for a source with
     * code 500 and message "x", the new result fails with 500 and "x", and its content and extra
     * data are null.
     */
    public static <V, T> JoypleResult<T> GetFailResult(JoypleResult<V> result) {
        return new Builder<T>().status(API_FAILED).error(result.getErrorCode(), result.getErrorMessage()).build();
    }

    private JoypleResult(Builder<T> builder) {
        _status = builder._status;
        _content = builder._content;
        _errorCode = builder._errorCode;
        _errorMessage = builder._errorMessage;
    }

    public boolean isSuccess() {
        return _status == API_SUCCESS;
    }

    public int getStatus() {
        return _status;
    }

    public T getContent() {
        return _content;
    }

    public int getErrorCode() {
        return _errorCode;
    }

    public String getErrorMessage() {
        return _errorMessage;
    }

    /**
     * Raw data kept beside the result, e.g. an ad's server info for a later retry.
     */
    public void setExtraData(String extraData) {
        _extraData = extraData;
    }

    public String getExtraData() {
        return _extraData;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[ JoypleResult Info ]");
        builder.append("\n");
        builder.append("status : ");
        builder.append(_status);
        builder.append("\n");
        builder.append("ErrorCode : ");
        builder.append(_errorCode);
        builder.append("\n");
        builder.append("ErrorMsg : ");
        builder.append(_errorMessage);
        builder.append("\n");
        // Content is printed only when non-null, and extra data is never printed.
        if (_content != null) {
            builder.append("content : ");
            builder.append(_content.toString());
        }
        return builder.toString();
    }

    public static class Builder<T> {

        private int _status;
        private T _content;
        private int _errorCode;
        private String _errorMessage;

        public Builder<T> status(int status) {
            _status = status;
            return this;
        }

        public Builder<T> content(T content) {
            _content = content;
            return this;
        }

        public Builder<T> error(int code, String message) {
            _errorCode = code;
            _errorMessage = message;
            return this;
        }

        public JoypleResult<T> build() {
            return new JoypleResult<T>(this);
        }
    }
}
