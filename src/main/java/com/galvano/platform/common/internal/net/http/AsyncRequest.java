/*
 * Base request subtype whose Builder narrows build() to return this type. Only that Builder can
 * construct it.
 */
package com.galvano.platform.common.internal.net.http;

public class AsyncRequest extends AbstractRequest {
    private AsyncRequest(Builder builder) {
        super(builder);
    }

    public static class Builder extends AbstractRequest.Builder {
        public Builder(String url) {
            super(url);
        }

        @Override
        public AsyncRequest build() {
            return new AsyncRequest(this);
        }
    }
}
