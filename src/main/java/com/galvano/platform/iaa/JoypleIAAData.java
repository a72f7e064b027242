/*
 * Holds one ad's configuration parsed from a JSON template. The first constructor takes a template
 * plus the ad unit id and writes that id into the template. getRawInfo's string can then rebuild
 * an equal object through the second constructor. setDefaultAd switches the object to a local
 * default ad. From then on, the template HTML, video URL, ad type, reward id and reward count
 * getters return default values instead of the template's. The click log flag is the only other
 * mutable state, set from outside.
 */
package com.galvano.platform.iaa;

import com.galvano.platform.common.log.JoypleLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.json.JSONException;
import org.json.JSONObject;

public class JoypleIAAData {
    private final String mJoypleAdUnitId;
    private final String mTrackingId;
    private final String mAdNetworkAdUnitId;
    private final String mAdTemplateHtml;
    private final String mLandingUrl;
    private final String mVideoThumbnail;
    private final String mVideoUrl;
    private final int mTimeToReward;
    private final int mAdNetworkType;
    /**
     * Not final, because the reward fields are assigned only when a "reward" object exists;
     * otherwise they stay null and 0.
     */
    private String mRewardId;
    private int mRewardCount;
    private final String mViewLogUrl;
    private final String mClickLogUrl;
    private final String mDefaultAdVideoUrl;
    private final String mDefaultAdHtmlUrl;

    private String mDefaultAdTemplateHtml;
    private String mDefaultAdVideoFilePath;
    private boolean mbClickLogFinish = false;
    /**
     * Set only by setDefaultAd and never cleared, so the switch to the default ad is one-way.
     */
    private boolean mbIsDefaultVideo = false;

    private String mRawInfo;



    /**
     * optString gives "" for missing keys. ad_network_type defaults to -1 and time_to_reward to
     * 15.
     */
    public JoypleIAAData(String joypleAdUnitId, JSONObject template) {
        mJoypleAdUnitId = joypleAdUnitId;
        mTrackingId = template.optString("tracking_id");
        mAdNetworkAdUnitId = template.optString("ad_network_ad_unit_id");
        mAdNetworkType = template.optInt("ad_network_type", -1 );
        mAdTemplateHtml = template.optString("ad_template_html");
        mLandingUrl = template.optString("landing_url");
        mVideoThumbnail = template.optString("video_thumbnail");
        mVideoUrl = template.optString("video_url");
        mTimeToReward = template.optInt("time_to_reward", 15);
        JSONObject reward = template.optJSONObject("reward");
        if( reward != null ) {
            mRewardId = reward.optString("item_id");
            mRewardCount = reward.optInt("count");
        }
        mViewLogUrl = template.optString("view_log_url");
        mClickLogUrl = template.optString("click_log_url");
        mDefaultAdVideoUrl=template.optString("default_video_url");
        mDefaultAdHtmlUrl=template.optString("default_video_html");

        try {
            // This writes into the caller's own JSONObject, so the caller's template also gains
            // the key. Any exception is ignored.
            template.put("joyple_ad_unit_id", mJoypleAdUnitId);
        } catch ( Exception e ) {

        }

        // Serialized after the put, so the raw string contains joyple_ad_unit_id for the string
        // constructor.
        mRawInfo = template.toString();
    }

    /**
     * Throws JSONException if rawInfo is not a valid JSON object. A missing joyple_ad_unit_id
     * yields "".
     */
    public JoypleIAAData(String rawInfo) throws JSONException {
        mRawInfo = rawInfo;

        JSONObject template = new JSONObject(mRawInfo);
        mJoypleAdUnitId = template.optString("joyple_ad_unit_id");
        mTrackingId = template.optString("tracking_id");
        mAdNetworkAdUnitId = template.optString("ad_network_ad_unit_id");
        mAdNetworkType = template.optInt("ad_network_type", -1 );
        mAdTemplateHtml = template.optString("ad_template_html");
        mLandingUrl = template.optString("landing_url");
        mVideoThumbnail = template.optString("video_thumbnail");
        mVideoUrl = template.optString("video_url");
        mTimeToReward = template.optInt("time_to_reward", 15);
        JSONObject reward = template.optJSONObject("reward");
        if( reward != null ) {
            mRewardId = reward.optString("item_id");
            mRewardCount = reward.optInt("count");
        }
        mViewLogUrl = template.optString("view_log_url");
        mClickLogUrl = template.optString("click_log_url");
        mDefaultAdVideoUrl=template.optString("default_video_url");
        mDefaultAdHtmlUrl=template.optString("default_video_html");
        // Re-serialises the parsed object, so mRawInfo is normalised rather than kept exactly as
        // passed in.
        mRawInfo = template.toString();
    }

    /**
     * Reads the whole file and ends every line with "\n", so "a\nb" becomes "a\nb\n". The flag is
     * set only after a complete read, so an I/O exception leaves the object in its non-default
     * state.
     */
    public  void setDefaultAd(File videoHtml) throws Exception{
        StringBuilder sb = new StringBuilder();
        String radLine;

        try (BufferedReader in = new BufferedReader(new FileReader(videoHtml))) {
            while((radLine = in.readLine()) != null){
                sb.append(radLine).append("\n");
            }
        }

        mDefaultAdTemplateHtml = sb.toString();
        mbIsDefaultVideo = true;
    }

    /**
     * Does not set the default flag. getVideoUrl returns this path only once setDefaultAd has
     * succeeded, and until then it returns the template URL.
     */
    public void setDefaultLocalVideoPath(String localPath){
        JoypleLogger.d("setDefaultLocalVideoPath : " + localPath);
        mDefaultAdVideoFilePath = localPath;
    }

    /**
     * Only the exact value -1 disables the video view; 0 and the default of 15 both return true.
     */
    public boolean checkCreateVideoView() {
        boolean bFlag = true;

        if( mTimeToReward == -1 ) {
            bFlag = false;
        }

        return bFlag;
    }



    public String getJoypleAdUnitId() {
        return mJoypleAdUnitId;
    }

    public String getTrackingId() {
        return mTrackingId;
    }

    public String getAdNetworkAdUnitId() {
        return mAdNetworkAdUnitId;
    }

    public String getAdTemplateHtml() {
        if ( mbIsDefaultVideo == true ) {
            return mDefaultAdTemplateHtml;
        }

        return mAdTemplateHtml;
    }

    public String getLandingUrl() {
        return mLandingUrl;
    }

    public String getVideoThumbnail() {
        return mVideoThumbnail;
    }

    public String getVideoUrl() {
        if ( mbIsDefaultVideo == true ) {
            return mDefaultAdVideoFilePath;
        }

        return mVideoUrl;
    }

    public int getTimeToReward() {
        return mTimeToReward;
    }

    public int getAdNetworkType() {
        return mAdNetworkType;
    }

    /**
     * The default ad returns 1 before the network type is checked. Otherwise a type equal to the
     * JOYPLE value gives 2, and anything else, including the missing-key value -1, gives 3.
     */
    public int getAdType() {
        if ( mbIsDefaultVideo == true ) {
            return 1; // 사내광고
        }

        if ( mAdNetworkType == EJoypleIAAType.JOYPLE.getTypeValue() ) {
            return 2; // 조이플제휴광고
        }

        return 3; // 네트워크제휴광고
    }

    /**
     * The default ad grants nothing: "" here and 0 from getRewardCount.
     */
    public String getRewardId() {
        if ( mbIsDefaultVideo == true ) {
            return "";
        }

        return mRewardId;
    }

    public int getRewardCount() {
        if ( mbIsDefaultVideo == true ) {
            return 0;
        }

        return mRewardCount;
    }

    public String getViewLogUrl() {
        return mViewLogUrl;
    }

    public String getClickLogUrl() {
        return mClickLogUrl;
    }

    public boolean isClickLogFinish() {
        return mbClickLogFinish;
    }

    public void setClickLogFinish(boolean bClickLogFinish) {
        mbClickLogFinish = bClickLogFinish;
    }

    public String getDefaultAdVideoUrl() {
        return mDefaultAdVideoUrl;
    }

    /**
     * Returns the value read from the "default_video_html" key.
     */
    public String getDefaultAdHtml() {
        return mDefaultAdHtmlUrl;
    }

    public boolean isDefaultVideo() {
        return mbIsDefaultVideo;
    }

    public String getRawInfo() {
        return mRawInfo;
    }
}
