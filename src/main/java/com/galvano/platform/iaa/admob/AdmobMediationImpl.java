/*
 * Adapts the Google Mobile Ads SDK to the IJoypleIAAAdapter contract. init starts the SDK and
 * blocks until its completion listener fires. A missing SDK class or an interrupt becomes a failed
 * result, and on the QA server a dialog lists adapters that did not become ready. loadRewardedAd
 * moves to the main thread, applies the configured app volume, picks the ad unit id and hands a
 * loaded ad to the caller wrapped as an AdmobMediationRewardedAd.
 */
package com.galvano.platform.iaa.admob;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.internal.JoypleDialog;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.iaa.IJoypleIAAAdapter;
import com.galvano.platform.iaa.JoypleIAAData;
import com.galvano.platform.iaa.JoypleIAAErrorCode;
import com.galvano.platform.iaa.JoypleRewardedAd;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class AdmobMediationImpl implements IJoypleIAAAdapter {
    /**
     * Main-looper handler; loadRewardedAd posts its SDK calls through it so they run on the UI
     * thread whatever thread the caller is on.
     */
    private final Handler mUiThreadHandler = new Handler(Looper.getMainLooper());

    private boolean mbMuted;

    @Override
    public JoypleResult<Void> init(final Context context)
    {
        try {
            // A count of one lets init return synchronously: the await below holds the caller
            // until the listener counts down, so a success result means the completion listener
            // has already run.
            final CountDownLatch initWit = new CountDownLatch(1);
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    // Adapter diagnostics are built only on the QA server; elsewhere the listener
                    // just releases the latch.
                    if(JoypleGameInfoManager.GetInstance().isQAServer())
                    {
                        StringBuilder sb = new StringBuilder();
                        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();

                        for (String adapterClass : statusMap.keySet()) {
                            AdapterStatus status = statusMap.get(adapterClass);
                            // Only adapters in NOT_READY state are listed, so a map where every
                            // adapter is ready leaves sb empty and no dialog is shown.
                            if(status.getInitializationState() == AdapterStatus.State.NOT_READY)
                            {
                                sb.append(adapterClass).append(":\n").append(status.getDescription()).append("\n\n");
                            }
                        }

                        if(!sb.toString().isEmpty())
                        {
                            sb.append("\n[This message is visible in only Joyple QA Stage]");
                            new JoypleDialog.Builder(context).setTitle("<<JOYPLE>>\nAdmob Initialize Failure\nAdapter List").setCancelable(false).
                                    setMainContent(sb.toString()).
                                    setPositiveButton(LanguageDataAdapter.GetInstance().getLocalizeString("permission_confirm"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                    }
                    // Runs after the QA branch whether or not that branch was taken, releasing the
                    // await in init.
                    initWit.countDown();
                }
            });
            initWit.await();
        } catch (NoClassDefFoundError ex) {
            // Thrown when the Admob SDK classes are absent at runtime, so the app gets
            // NOT_FOUND_ADMOB as a result instead of a crash.
            return JoypleResult.GetFailResult(JoypleIAAErrorCode.NOT_FOUND_ADMOB, "Not Found Admob SDK");
        } catch (InterruptedException e) {
            // An interrupt while waiting on the latch fails init with code -500 and the
            // exception's message.
            return JoypleResult.GetFailResult(-500, e.getMessage());
        }

        return JoypleResult.GetSuccessResult();
    }

    @Override
    public void loadRewardedAd(final Context context, final JoypleIAAData joypleIAAData, final IJoypleResultCallback<JoypleRewardedAd> callback) {
        mUiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Volume is reapplied on each load so a changed IAA volume setting takes effect
                // for the next ad.
                MobileAds.setAppVolume(JoypleGameInfoManager.GetInstance().getIAAVolume());

                String rewardedAdUnitId = joypleIAAData.getAdNetworkAdUnitId();
                // The configured unit id is replaced by a fixed one only when test mode is on and
                // the server is not live; on the live server test mode has no effect here.
                if(JoypleGameInfoManager.GetInstance().isIAATestMode() && !JoypleGameInfoManager.GetInstance().isLiveServer())
                {
                    JoypleLogger.d("Admob Test Mode!!");
                    rewardedAdUnitId = "ca-app-pub-3940256099942544/5224354917";
                }

                RewardedAd.load(context, rewardedAdUnitId,
                        new AdRequest.Builder().build(),
                        new RewardedAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                                // The wrapper keeps the request data and the SDK ad together; its
                                // constructor reads the ad's reward item, so reward type and
                                // amount come from Admob rather than from joypleIAAData.
                                AdmobMediationRewardedAd mediationRewardedAd = new AdmobMediationRewardedAd(joypleIAAData, rewardedAd);
                                callback.onResult(JoypleResult.GetSuccessResult(mediationRewardedAd));
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                                JoypleLogger.d("AdError : " + adError.toString());
                                // Admob's own error code and message pass straight through to the
                                // caller.
                                callback.onResult(JoypleResult.GetFailResult(adError.getCode(), adError.getMessage()));
                            }
                        });
            }
        });
    }
}
