/*
 * Wraps one loaded Admob rewarded ad as a JoypleRewardedAd and reports whether the user earned its
 * reward. show first runs the base checkShowAd gate, then on the main thread installs a
 * full-screen callback and a paid-event listener before calling the SDK's show. The reward
 * listener sets mRewardFinish, and the dismiss callback reads it to choose success or FAIL_REWARD,
 * so the outcome is delivered on close. mCheckTimeStart, set when the ad opens, times the view for
 * the second view-event log; on the live server paid impressions are forwarded to Firebase
 * Analytics.
 */
package com.galvano.platform.iaa.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.iaa.JoypleIAAData;
import com.galvano.platform.iaa.JoypleIAAErrorCode;
import com.galvano.platform.iaa.JoypleIAAServerApi;
import com.galvano.platform.iaa.JoypleRewardItem;
import com.galvano.platform.iaa.JoypleRewardedAd;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdmobMediationRewardedAd extends JoypleRewardedAd {
    /**
     * Set only by onUserEarnedReward and read on dismiss; it starts false, so a close with no
     * earned reward yields FAIL_REWARD.
     */
    private final AtomicBoolean mRewardFinish = new AtomicBoolean();
    private final JoypleIAAData mJoypleIAAData;
    private final RewardedAd mAdmobRewardedAd;
    private final Handler mUiThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Wall-clock millis when the ad opened; stays 0 until onAdShowedFullScreenContent runs.
     */
    private long mCheckTimeStart;

    public AdmobMediationRewardedAd(JoypleIAAData joypleIAAData, RewardedAd rewardedAd) {
        // The network name is fixed as ADMOB, and the reward type and amount are taken from the
        // SDK ad's reward item.
        super("ADMOB", joypleIAAData.getTrackingId(), joypleIAAData.getJoypleAdUnitId(), joypleIAAData.getAdNetworkAdUnitId(),
                new JoypleRewardItem(rewardedAd.getRewardItem().getType(), rewardedAd.getRewardItem().getAmount()));
        mJoypleIAAData = joypleIAAData;
        mAdmobRewardedAd = rewardedAd;
    }

    @Override
    public void show(final Activity activity, final IJoypleResultCallback<JoypleRewardItem> callback) {
        checkShowAd(new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                // A failed gate is forwarded with its code and message, and nothing is shown.
                if(!result.isSuccess())
                {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                // The listeners are attached, then the ad is shown, on the main thread, so a show
                // failure reported during show reaches the callback.
                mUiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdmobRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                JoypleLogger.d("Admob Opened");
                                // Start time for the view duration logged when the reward is
                                // earned.
                                mCheckTimeStart = System.currentTimeMillis();
                                // First view event, logged at open with 0 as duration.
                                JoypleIAAServerApi.LogViewEvent(mJoypleIAAData, 0);
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                JoypleLogger.d("Admob Closed");
                                // Called before the callback on both the dismiss and the
                                // show-failure paths.
                                flagIAAShowEndAsync();

                                if (mRewardFinish.get()) {
                                    callback.onResult(JoypleResult.GetSuccessResult(mRewardItem));
                                } else {
                                    callback.onResult(JoypleResult.GetFailResult(JoypleIAAErrorCode.FAIL_REWARD, "Reward Fail"));
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                flagIAAShowEndAsync();
                                callback.onResult(JoypleResult.GetFailResult(adError.getCode(), adError.getMessage()));
                            }
                        });
                        mAdmobRewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {
                                JoypleLogger.d("AdValue\nPrecisionType : " + adValue.getPrecisionType() + ", CurrencyCode : " + adValue.getCurrencyCode() + ", Value : " + adValue.getValueMicros());
                                if(JoypleGameInfoManager.GetInstance().isLiveServer())
                                {
                                    Bundle params = new Bundle();
                                    params.putLong("valuemicros", adValue.getValueMicros());
                                    params.putString("currency", adValue.getCurrencyCode());
                                    params.putInt("precision", adValue.getPrecisionType());
                                    params.putString("adunitid", mJoypleIAAData.getAdNetworkAdUnitId());
                                    // Records which mediated network served the impression, read
                                    // from the ad's response info.
                                    params.putString("network", mAdmobRewardedAd.getResponseInfo().getMediationAdapterClassName());
                                    sendFirebaseAnalytics(activity, params);
                                }
                            }
                        });
                        mAdmobRewardedAd.show(activity, new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                JoypleLogger.d("Admob onUserEarnedReward");
                                // Duration in whole seconds: opened at 10,000 ms and rewarded at
                                // 22,750 ms gives 12,750 / 1000. = 12.75, cast down to 12.
                                long elapsedTime = System.currentTimeMillis() - mCheckTimeStart;
                                JoypleIAAServerApi.LogViewEvent(mJoypleIAAData, (int)(elapsedTime / 1000.));
                                // Read by onAdDismissedFullScreenContent to decide between success
                                // and FAIL_REWARD.
                                mRewardFinish.set(true);
                            }
                        });
                    }
                });
            }
        });
    }

    // Firebase Analytics is optional, so it is reached through reflection
    private void sendFirebaseAnalytics(Context context, Bundle params)
    {
        // Any reflection failure, including the class being absent when Firebase is not bundled,
        // is logged and swallowed, so a paid event does not break showing the ad.
        try {
            Class<?> fClass =  Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            Object firebaseAnalytics = fClass.getDeclaredMethod("getInstance", Context.class).invoke(null, context);
            fClass.getDeclaredMethod("logEvent", String.class, Bundle.class).invoke(firebaseAnalytics, "paid_ad_impression", params);
        } catch (Exception e) {
            // invoke wraps exceptions thrown inside getInstance or logEvent in
            // InvocationTargetException, so the cause is logged when present, else the exception
            // itself.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            JoypleLogger.d(cause.getMessage());
        }
    }
}
