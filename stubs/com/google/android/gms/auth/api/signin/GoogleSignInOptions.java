/*
 * Stands in for com.google.android.gms.auth.api.signin.GoogleSignInOptions of Google Play services: which
 * sign-in is asked for. Only the games sign-in is used.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();
}
