/*
 * Stands in for com.google.android.gms.ads.ResponseInfo of the Google Mobile Ads SDK (AdMob): which
 * adapter served an ad.
 */
package com.google.android.gms.ads;

public class ResponseInfo {
    private final String mediationAdapterClassName;

    public ResponseInfo(String mediationAdapterClassName) {
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }
}
