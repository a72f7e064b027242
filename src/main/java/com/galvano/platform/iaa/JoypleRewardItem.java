package com.galvano.platform.iaa;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reward of a rewarded ad: an item id (for AdMob ads, its reward type) and a count.
 */
public class JoypleRewardItem {
    private final String mItemId;
    private final int mCount;

    public JoypleRewardItem(String itemId, int count) {
        mItemId = itemId;
        mCount = count;
    }

    public String getItemId() {
        return mItemId;
    }

    public int getCount() {
        return mCount;
    }

    /**
     * {"item_id":...,"count":...}, the shape of "reward" in JoypleRewardedAd.getInfoJson.
     */
    public JSONObject getInfoJson() {
        JSONObject infoJson = new JSONObject();
        try {
            infoJson.put("item_id", mItemId);
            infoJson.put("count", mCount);
        } catch (JSONException e) {

        }
        return infoJson;
    }
}
