/*
 * Contract for initialising one ad network chosen by EAdNetworkType, then loading a rewarded ad by
 * unit id, with each step reporting through a callback.
 */
package com.galvano.platform.iaa;

import android.app.Activity;

import com.galvano.platform.common.core.IJoypleResultCallback;

public abstract interface IJoypleIAAHelper {
    public void init(Activity activity, EAdNetworkType adNetworkType, final IJoypleResultCallback<Void> callback);
    public void loadRewardedAd(final Activity activity, final String adUnitId, final IJoypleResultCallback<JoypleRewardedAd> callback);
}
