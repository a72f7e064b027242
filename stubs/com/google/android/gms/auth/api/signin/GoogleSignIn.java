/*
 * Stands in for com.google.android.gms.auth.api.signin.GoogleSignIn of Google Play services: the sign-in
 * service. Plain: it keeps the one signed-in player of the device in memory.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public final class GoogleSignIn {
    static GoogleSignInAccount sAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sAccount;
    }
}
