/*
 * Stands in for com.google.android.gms.ads.initialization.InitializationStatus of the Google Mobile
 * Ads SDK (AdMob): the state of each adapter by class name.
 */
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
