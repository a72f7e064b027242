/*
 * Contract for an ad network adapter: a synchronous init that returns a JoypleResult, then
 * asynchronous rewarded-ad loading driven by a JoypleIAAData and reported through a callback.
 */
package com.galvano.platform.iaa;

import android.content.Context;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;

public interface IJoypleIAAAdapter {
    JoypleResult<Void> init(Context context);
    void loadRewardedAd(Context context, final JoypleIAAData joypleIAAData, IJoypleResultCallback<JoypleRewardedAd> callback);
}
