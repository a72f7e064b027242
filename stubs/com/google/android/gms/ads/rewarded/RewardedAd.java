/*
 * Stands in for com.google.android.gms.ads.rewarded.RewardedAd of the Google Mobile Ads SDK (AdMob).
 * Only the members the SDK calls. It has no ad inventory: load answers from the unit id on the main
 * looper after it returns: an id not of the form "ca-app-pub-<digits>/<digits>" is an invalid
 * request (code 1), a slot of zeros only ("…/0000000000") has no fill (code 3), any other id loads an
 * ad rewarding 1 "reward". show plays nothing: after it returns it posts, in this order, showed,
 * paid (1000 micro-dollars), earned and dismissed; an ad shows once, a second
 * show fails to show (code 1).
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

public class RewardedAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String adUnitId;
    private final RewardItem rewardItem;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
        this.rewardItem = new RewardItem() {
            @Override
            public String getType() {
                return "reward";
            }

            @Override
            public int getAmount() {
                return 1;
            }
        };
    }

    public static void load(Context context, final String adUnitId, AdRequest adRequest, final RewardedAdLoadCallback callback) {
        MAIN.post(() -> {
            if (adUnitId == null || !adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
                callback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id: " + adUnitId));
            } else if (adUnitId.matches(".*/0+")) {
                callback.onAdFailedToLoad(new LoadAdError(3, "No fill."));
            } else {
                callback.onAdLoaded(new RewardedAd(adUnitId));
            }
        });
    }

    public RewardItem getRewardItem() {
        return rewardItem;
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo(MobileAds.class.getName());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        if (shown) {
            MAIN.post(() -> {
                if (fullScreenContentCallback != null) fullScreenContentCallback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown: " + adUnitId));
            });
            return;
        }
        shown = true;
        MAIN.post(() -> {
            if (fullScreenContentCallback != null) fullScreenContentCallback.onAdShowedFullScreenContent();
        });
        MAIN.post(() -> {
            if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(new AdValue(1, "USD", 1000));
        });
        MAIN.post(() -> listener.onUserEarnedReward(rewardItem));
        MAIN.post(() -> {
            if (fullScreenContentCallback != null) fullScreenContentCallback.onAdDismissedFullScreenContent();
        });
    }
}
