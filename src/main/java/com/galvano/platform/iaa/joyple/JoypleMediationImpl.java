/*
 * Adapter for Joyple's own mediation: init needs no setup and always succeeds, and loadRewardedAd
 * asks JoypleMediationManager to create an ad view, then wraps the returned id and request data as
 * a JoypleMediationRewardedAd. Manager failures pass through with their code and message.
 */
package com.galvano.platform.iaa.joyple;

import android.content.Context;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.iaa.IJoypleIAAAdapter;
import com.galvano.platform.iaa.JoypleIAAData;
import com.galvano.platform.iaa.JoypleRewardedAd;
import com.galvano.platform.iaa.joyple.internal.JoypleMediationManager;

public class JoypleMediationImpl implements IJoypleIAAAdapter {
    @Override
    public JoypleResult<Void> init(Context context) {
        return JoypleResult.GetSuccessResult();
    }

    @Override
    public void loadRewardedAd(final Context context, final JoypleIAAData joypleIAAData, final IJoypleResultCallback<JoypleRewardedAd> callback) {
        JoypleMediationManager.GetInstance().createRewardedAdView(context, joypleIAAData, new IJoypleResultCallback<String>() {
            @Override
            public void onResult(JoypleResult<String> result) {
                if(!result.isSuccess())
                {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                // The id names the view held by the manager; the rewarded ad later hands it to the
                // ad activity and removes the view with it.
                String uniqId = result.getContent();
                JoypleMediationRewardedAd rewardedAd = new JoypleMediationRewardedAd(uniqId, joypleIAAData);
                callback.onResult(JoypleResult.GetSuccessResult(rewardedAd));
            }
        });
    }
}
