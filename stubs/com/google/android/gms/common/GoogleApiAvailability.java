/*
 * Stands in for com.google.android.gms.common.GoogleApiAvailability of Google Play services Base.
 * Only the members the SDK calls. The stand-in plays a device with Play services present: any
 * context gets SUCCESS, a missing one SERVICE_MISSING.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return context != null ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
