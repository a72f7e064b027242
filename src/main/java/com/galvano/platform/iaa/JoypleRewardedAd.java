/*
 * Base type for a loaded rewarded ad that subclasses show. It keeps the ad's identifiers and
 * reward item and serializes them to JSON. A static flag lets only one ad show at a time:
 * subclasses call checkShowAd before showing and flagIAAShowEndAsync when the show ends.
 */
package com.galvano.platform.iaa;

import android.app.Activity;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JoypleRewardedAd {
	private static final String TAG = JoypleUtil.GetClassTagName(JoypleRewardedAd.class);
	private final static Object mAsyncJoypleIAAShowLock = new Object();
	/**
	 * Static, so every JoypleRewardedAd instance shares this flag; it is guarded by
	 * mAsyncJoypleIAAShowLock.
	 */
	private static boolean mbAsyncJoypleIAAShow;

	private final String mIAAType;
	private final String mTrackingId;
	private final String mJoypleAdUniId;
	private final String mAdNetworkAdUnitId;
	protected final JoypleRewardItem mRewardItem;

	public JoypleRewardedAd(String iaaType, String trackingId, String joypleUnitId, String adNetworkAdUnitId, JoypleRewardItem rewardItem) {
		mIAAType = iaaType;
		this.mTrackingId = trackingId;
		this.mJoypleAdUniId = joypleUnitId;
		this.mAdNetworkAdUnitId = adNetworkAdUnitId;
		this.mRewardItem = rewardItem;
	}

	public String getIAAType() {
		return mIAAType;
	}

	public JoypleRewardItem getRewardItem() {
		return mRewardItem;
	}

	public String getJoypleAdUniId() {
		return mJoypleAdUniId;
	}

	public String getAdNetworkAdUnitId() {
		return mAdNetworkAdUnitId;
	}

	public String getTrackingId() {
		return mTrackingId;
	}

	/**
	 * If a JSONException occurs, the object is returned with whatever was filled in before it,
	 * since the exception is ignored.
	 */
	public JSONObject getInfoJson() {
		JSONObject infoJson = new JSONObject();
		try {
			infoJson.put("iaa_type", mIAAType);
			infoJson.put("tracking_id", mTrackingId);
			infoJson.put("joyple_ad_unit_id", mJoypleAdUniId);
			infoJson.put("ad_network_ad_unit_id", mAdNetworkAdUnitId);

			JSONObject rewardJson = new JSONObject();
			rewardJson.put("item_id", mRewardItem.getItemId());
			rewardJson.put("count", mRewardItem.getCount());

			infoJson.put("reward", rewardJson);
		} catch (JSONException e) {

		}

		return infoJson;
	}

	/**
	 * Checks the login key first, then claims the show flag, reporting SHOWING_AD if another show
	 * holds it. The callback runs while the lock is held. A success means flagIAAShowEndAsync must
	 * be called later, or every later show is refused.
	 */
	protected void checkShowAd(IJoypleResultCallback<Void> callback) {
		if (ObjectUtils.isEmpty(Profile.getLoginUserKey())) {
			callback.onResult(JoypleResult.GetFailResult(JoypleIAAErrorCode.NOT_USER_KEY, "userkey is null!!"));
			return;
		}

		synchronized (mAsyncJoypleIAAShowLock) {
			if (mbAsyncJoypleIAAShow) {
				callback.onResult(JoypleResult.GetFailResult(JoypleIAAErrorCode.SHOWING_AD, "Ads are already showing."));
			} else {
				mbAsyncJoypleIAAShow = true;
				JoypleLogger.d(TAG + "Staring async Joyple IAA Show");

				callback.onResult(JoypleResult.GetSuccessResult());
			}
		}
	}

	/**
	 * Clears the flag unconditionally, even when this instance never claimed it.
	 */
	protected void flagIAAShowEndAsync() {
		synchronized (mAsyncJoypleIAAShowLock) {
			JoypleLogger.d(TAG + "Ending async Joyple IAA Show");
			mbAsyncJoypleIAAShow = false;
		}
	}

	public abstract void show(Activity activity, IJoypleResultCallback<JoypleRewardItem> callback);
}
