/*
 * Packages the result of a platform call as JSON and delivers it to Unity through
 * UnityPlayer.UnitySendMessage, addressed to the onComplete method of the JoyplePluginObject game
 * object. Callers fill a Builder, either directly or through CreateDefaultSendObjectBuilder, then
 * build and call SendUnityMessage. The message carries status, method name, callback id,
 * keep-callback flag and a result object holding data and error. Response data can be given as a
 * JSONObject, a Map, or both, and Map entries are merged into the JSON.
 */
package com.galvano.platform.unity;

import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnitySendObject {
    private static final String PLUGIN_NAME = "JoyplePluginObject";
    private static final String CALL_METHOD = "onComplete";

    private String mCallbackId;
    private Integer mStatus;
    private boolean mbIsKeepCallback;
    private String mMethodName;
    private Integer mErrorCode;
    private String mErrorMessage;
    private JSONObject mResponseDataJSON;
    private Map<String, Object> mResponseDataMap;
    private String mLogTag = "";

    /**
     * Maps success to status 1 and failure to 0. It copies the error code and message even on
     * success, leaves keep-callback false, and sets no log tag, so the tag stays empty.
     */
    public static Builder CreateDefaultSendObjectBuilder(String callbackId, String methodName, JoypleResult<?> result) {
        boolean isSuccess = result.isSuccess();
        Builder builder = new Builder(callbackId, isSuccess ? 1 : 0);

        builder.methodName(methodName);
        builder.errorCode(result.getErrorCode());
        builder.errorMessage(result.getErrorMessage());

        return builder;
    }

    private UnitySendObject(Builder builder) {
        mCallbackId = builder.mCallbackId;
        mStatus = builder.mStatus;
        mbIsKeepCallback = builder.mbIsKeepCallback;
        mMethodName = builder.mMethodName;
        mErrorCode = builder.mErrorCode;
        mErrorMessage = builder.mErrorMessage;
        mResponseDataJSON = builder.mResponseDataJSON;
        mResponseDataMap = builder.mResponseDataMap;
        mLogTag = builder.mLogTag;
    }

    public void SendUnityMessage() {

        JSONObject result = new JSONObject();

        try {
            JSONObject data = new JSONObject();
            JSONObject error = new JSONObject();

            // Absent JSON data becomes an empty object, so the data key is always present. Map
            // entries are then written into that same object, which means a JSONObject passed to
            // the builder is modified in place. On a key clash the Map value wins because it is
            // written last.
            if (mResponseDataJSON == null) {
                mResponseDataJSON = new JSONObject();
            }

            // org.json's put with a null value leaves the key out, so a result built without error
            // fields sends an empty error object.
            error.put("error_code", mErrorCode);
            error.put("error_message", mErrorMessage);

            if(mResponseDataMap != null){
                mapToJSON(mResponseDataJSON, mResponseDataMap);
            }

            data.put("data", mResponseDataJSON);
            data.put("error", error);

            result.put("status", mStatus);
            result.put("method_name", mMethodName);
            result.put("callback_id", mCallbackId);
            result.put("is_keep_callback", mbIsKeepCallback);
            result.put("result", data);
        } catch (JSONException e) {
            JoypleLogger.d(mLogTag + " JSONException = %s", e.getMessage());
        }

        // The message is logged and sent even after a JSONException, so Unity can receive a partly
        // filled or empty object.
        JoypleLogger.d(mLogTag + " " + mMethodName + " callback + " + result.toString());
        UnityPlayer.UnitySendMessage(PLUGIN_NAME, CALL_METHOD, result.toString());
    }

    /**
     * Copies entries recursively: a nested Map becomes a child JSONObject, and any other value is
     * put as it is. A JSONException stops the copy at that key and keeps the keys already written.
     */
    private void mapToJSON(JSONObject json, Map<String, Object> map) {
        try{
            for (String key : map.keySet()) {
                Object value = map.get(key);

                if (value instanceof Map<?, ?>) {
                    JSONObject child = new JSONObject();
                    mapToJSON(child, (Map<String, Object>) value);
                    json.put(key, child);
                }
                else {
                    json.put(key, value);
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getCallbackId() {
        return mCallbackId;
    }

    public Integer getStatus() {
        return mStatus;
    }

    public String getMethodName() {
        return mMethodName;
    }

    public Integer getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public JSONObject getResponseData() {
        return mResponseDataJSON;
    }

    public String getLogTag() { return mLogTag; }

    /**
     * The constructor fixes callback id, status and keep-callback flag, and the two-argument form
     * sets keep-callback to false. The other fields are optional and may stay null.
     */
    public static class Builder {
        private final String mCallbackId;
        private final Integer mStatus;
        private final boolean mbIsKeepCallback;

        private String mMethodName;
        private Integer mErrorCode;
        private String mErrorMessage;
        private JSONObject mResponseDataJSON;
        private Map<String, Object> mResponseDataMap;
        private String mLogTag = "";

        public Builder(String callbackId, Integer status) {
            mCallbackId = callbackId;
            mStatus = status;
            mbIsKeepCallback = false;
        }

        public Builder(String callbackId, Integer status, boolean bIsKeepCallback) {
            mCallbackId = callbackId;
            mStatus = status;
            mbIsKeepCallback = bIsKeepCallback;
        }

        public Builder methodName(String methodName) {
            mMethodName = methodName;
            return this;
        }

        public Builder errorCode(Integer errorCode) {
            mErrorCode = errorCode;
            return this;
        }

        public Builder errorMessage(String errorMessage) {
            mErrorMessage = errorMessage;
            return this;
        }

        /**
         * The two responseData overloads fill separate fields. Calling both sends the merged
         * result rather than replacing one with the other.
         */
        public Builder responseData(Map<String, Object> responseData) {
            mResponseDataMap = responseData;
            return this;
        }

        public Builder responseData(JSONObject responseData) {
            this.mResponseDataJSON = responseData;
            return this;
        }

        public Builder logTag(String tag) {
            mLogTag = tag;
            return this;
        }

        public UnitySendObject build() {
            return new UnitySendObject(this);
        }
    }
}
