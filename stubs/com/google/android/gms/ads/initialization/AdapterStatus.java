/*
 * Stands in for com.google.android.gms.ads.initialization.AdapterStatus of the Google Mobile Ads SDK
 * (AdMob): one adapter's state and description.
 */
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    enum State {
        NOT_READY, READY
    }

    State getInitializationState();

    String getDescription();
}
