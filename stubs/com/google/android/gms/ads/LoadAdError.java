/*
 * Stands in for com.google.android.gms.ads.LoadAdError of the Google Mobile Ads SDK (AdMob): why a
 * load failed (code 3: no fill).
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
