/*
 * Stands in for com.google.android.gms.auth.api.signin.GoogleSignInAccount of Google Play services: the
 * signed-in player, handed to the Play Games clients.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    GoogleSignInAccount() {
    }
}
