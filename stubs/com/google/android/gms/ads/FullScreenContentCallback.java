/*
 * Stands in for com.google.android.gms.ads.FullScreenContentCallback of the Google Mobile Ads SDK
 * (AdMob): the events of an ad shown full screen.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
