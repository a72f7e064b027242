/*
 * Represents one Joyple-mediated rewarded ad, identified by the id of a view held in
 * JoypleMediationManager, and shows it at most once. After the base checkShowAd gate, a repeat
 * show fails with ALREADY_SHOW_AD. A timeToReward of -1 grants the reward at once without any
 * screen; otherwise JoypleIAAActivity is launched with the id. The activity result ends the show,
 * removes the view and reports success only when the returned intent carries a true Reward extra.
 */
package com.galvano.platform.iaa.joyple;

import android.app.Activity;
import android.content.Intent;

import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.iaa.JoypleIAAActivity;
import com.galvano.platform.iaa.JoypleIAAData;
import com.galvano.platform.iaa.JoypleIAAErrorCode;
import com.galvano.platform.iaa.JoypleIAAServerApi;
import com.galvano.platform.iaa.JoypleRewardItem;
import com.galvano.platform.iaa.JoypleRewardedAd;
import com.galvano.platform.iaa.joyple.internal.JoypleMediationManager;

import java.io.Serializable;

public final class JoypleMediationRewardedAd extends JoypleRewardedAd implements Serializable {
    private final JoypleIAAData mJoypleIAAData;
    private final String mUniqId;
    /**
     * Becomes true after the instant grant or an activity result; any later show on the same
     * instance is refused.
     */
    private boolean mbFinish = false;

    public JoypleMediationRewardedAd(String uniqId, JoypleIAAData joypleIAAData) {
        super("JOYPLE", joypleIAAData.getTrackingId(), joypleIAAData.getJoypleAdUnitId(), joypleIAAData.getAdNetworkAdUnitId(),
                new JoypleRewardItem(joypleIAAData.getRewardId(), joypleIAAData.getRewardCount()));
        mUniqId = uniqId;
        mJoypleIAAData = joypleIAAData;
    }

    @Override
    public void show(final Activity activity, final IJoypleResultCallback<JoypleRewardItem> callback) {
        checkShowAd(new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if(!result.isSuccess())
                {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                if(mbFinish)
                {
                    // The show-end flag is still raised on the refusal path, as on the other paths
                    // past the gate.
                    flagIAAShowEndAsync();
                    callback.onResult(JoypleResult.GetFailResult(JoypleIAAErrorCode.ALREADY_SHOW_AD, "You have already watched the Ad!!"));
                    return;
                }

                // A value of -1 skips the ad screen: the view is logged with -1 as duration and
                // the reward is granted immediately.
                if(mJoypleIAAData.getTimeToReward() == -1)
                {
                    JoypleIAAServerApi.LogViewEvent(mJoypleIAAData, -1);
                    mbFinish = true;
                    flagIAAShowEndAsync();
                    callback.onResult(JoypleResult.GetSuccessResult(mRewardItem));
                    return;
                }

                Intent intent = new Intent(activity, JoypleIAAActivity.class);
                intent.putExtra("uniq_id", mUniqId);
                ActivityResultHelper.startActivityForResult(activity, 15013, intent, new ActivityResultHelper.ActivityResultListener() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        flagIAAShowEndAsync();
                        mbFinish = true;
                        // The manager's view is removed once the activity returns, whatever the
                        // outcome.
                        JoypleMediationManager.GetInstance().removeRewaredAdView(mUniqId);
                        // A null intent or a missing Reward extra counts as failure.
                        if(data != null && data.getBooleanExtra("Reward", false))
                        {
                            callback.onResult(JoypleResult.GetSuccessResult(mRewardItem));
                            return;
                        }
                        callback.onResult(JoypleResult.GetFailResult(JoypleIAAErrorCode.FAIL_REWARD, "Reward Fail"));
                    }
                });
            }
        });
    }
}
