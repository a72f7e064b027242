/*
 * Represents one recommended item and reports user interactions with it to the server. The
 * four-argument constructor builds an item from a server entry and writes tracking_id, type and
 * method_type back into that same JSON object. As a result, getmRawData returns an object that the
 * JSON constructor can later read to rebuild the item. setViewPosition stores the position that
 * getLogJson later sends. log wraps getLogJson's output in a one-element logs array, posts it to
 * the URL of the given LogType, and passes only status and error to the caller.
 */
package com.galvano.platform.recommend.model;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpContentType;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.recommend.ItemType;
import com.galvano.platform.recommend.LogType;
import com.galvano.platform.user.JoypleGameCharacter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoypleRecommendItem {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleRecommendItem.class);

    private String mTrackingId;
    private ItemType mItemType;
    private int mMethodType;

    private String mItemId;
    private int mRank;
    private String mViewPosition;
    private JSONObject mRawData;

    public JoypleRecommendItem(String trackingId, ItemType itemType, int methodType, JSONObject json) {

        this.mTrackingId = trackingId;
        this.mItemType = itemType;
        this.mMethodType = methodType;
        // optString yields an empty string and optInt yields 0 when a key is absent, so a server
        // entry without kind or rank gives an empty id or rank 0 rather than an error.
        this.mItemId = json.optString("kind");
        this.mRank = json.optInt("rank");
        this.mViewPosition = "";

        // The caller's JSON object is changed in place and gains these three keys. If a put
        // throws, the exception is only printed and the object is still stored as mRawData.
        try {
            json.put("tracking_id", trackingId);
            json.put("type", itemType.getValue());
            json.put("method_type", methodType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.mRawData = json;
    }

    public JoypleRecommendItem(JSONObject json) {
        this.mTrackingId = json.optString("tracking_id");
        this.mItemId = json.optString("kind");
        this.mRank = json.optInt("rank");
        this.mMethodType = json.optInt("method_type");
        // A missing type key passes 0 to ItemType.valueOf. item_view_position is read back only
        // here, because setViewPosition does not write into mRawData.
        this.mItemType = ItemType.valueOf(json.optInt("type"));
        this.mViewPosition = json.optString("item_view_position");
        this.mRawData = json;
    }

    /**
     * If building the request body throws JSONException, nothing is sent and the callback gets
     * -500. Otherwise the callback receives a Void result carrying the server status and error
     * code and message, and the response body is dropped.
     */
    public void log(LogType logType, IJoypleResultCallback<Void> callback) {
        try {
            final String joypleRESTUrl = logType.getUrl();

            JSONObject params = new JSONObject();
            JSONArray logArray = new JSONArray();
            logArray.put(getLogJson());
            params.put("logs", logArray);

            AbstractRequest.Builder builder = new AbstractRequest.Builder(joypleRESTUrl)
                    .method(HttpMethod.POST).contentType(HttpContentType.JSON).params(params);

            // The handler is labelled TAG + "log" and hands a JoypleResult<JSONObject> to the
            // inner callback, which copies its status and error into the caller's result.
            new JSONRequestRunner(builder).call(new JoypleServerResponseHandler(
                    TAG + "log", new IJoypleResultCallback<JSONObject>() {
                @Override
                public void onResult(JoypleResult<JSONObject> result) {
                    callback.onResult(new JoypleResult.Builder<Void>()
                            .status(result.getStatus()).error(result.getErrorCode(), result.getErrorMessage()).build());
                }
            }));
        } catch (JSONException e) {
            callback.onResult(JoypleResult.GetFailResult(-500, "json parser error!!"));
        }
    }

    /**
     * Builds one log entry from the item's fields plus the login user key. Any JSONException is
     * swallowed, so a partly filled object can be returned.
     */
    public JSONObject getLogJson() {
        JSONObject params = new JSONObject();
        try {
            params.put("item_view_position", this.mViewPosition);
            params.put("tracking_id", this.mTrackingId);
            params.put("item_game_id", this.mItemId);
            params.put("rank", this.mRank);
            params.put("userkey", Profile.getLoginUserKey());

            // The level comes from the shared game info singleton at call time. It reflects the
            // character that is current when the log is built, not when the item was created, and
            // it is left out when no character is set.
            JoypleGameCharacter character = JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo();

            if (character != null) {
                params.put("user_game_level", character.getLevel());
            }
        } catch (JSONException ignored) {
        }

        return params;
    }

    public String getTrackingId() {
        return mTrackingId;
    }

    public ItemType getItemType() {
        return mItemType;
    }

    public int getMethodType() {
        return mMethodType;
    }

    public String getItemId() {
        return mItemId;
    }

    public int getRank() {
        return mRank;
    }

    public String getViewPosition() {
        return mViewPosition;
    }

    public void setViewPosition(String viewPosition) {
        this.mViewPosition = viewPosition;
    }

    /**
     * Returns the stored object itself, so changes made through it show up in this item's raw
     * data.
     */
    public JSONObject getmRawData() {
        return mRawData;
    }

    @Override
    public String toString() {
        // The view position and raw data are not included.
        return "JoypleRecommendItem{" +
                "mTrackingId='" + mTrackingId + '\'' +
                ", mItemType=" + mItemType +
                ", mMethodType=" + mMethodType +
                ", mItemId='" + mItemId + '\'' +
                ", mRank=" + mRank +
                '}';
    }
}
