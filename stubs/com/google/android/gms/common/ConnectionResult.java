/*
 * Stands in for com.google.android.gms.common.ConnectionResult of Google Play services Base. Only the
 * codes the SDK reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
