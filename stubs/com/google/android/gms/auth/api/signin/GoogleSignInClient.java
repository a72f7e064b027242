/*
 * Stands in for com.google.android.gms.auth.api.signin.GoogleSignInClient of Google Play services. Plain:
 * the silent sign-in signs in the device's player for the app at once; sign-out forgets the player.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.sAccount == null)
            GoogleSignIn.sAccount = new GoogleSignInAccount();
        return Tasks.forResult(GoogleSignIn.sAccount);
    }

    public Task<Void> signOut() {
        GoogleSignIn.sAccount = null;
        return Tasks.forResult(null);
    }
}
