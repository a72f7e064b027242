/*
 * Checks that logging out clears the stored access token, the login user key and the local user
 * even when the server refuses the logout. Answers starts the service and signs in, then emptying
 * AccountRoutes.tokens makes the server reject the logout, which arrives as error 1005.
 */
package com.galvano.platform.account;

import static com.galvano.platform.Answers.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.galvano.platform.Answers;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.TokenManager;
import com.galvano.platform.common.core.IJoypleResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AccountRoutes;

@RunWith(RobolectricTestRunner.class)
public class JoypleAuthServiceTest {

    @Test
    public void logoutForgetsTheLoginEvenWhenRefused() {
        Activity activity = Answers.startService();
        JoypleAuthService auth = JoypleAuthService.GetInstance();
        Answers.login(activity);

        AccountRoutes.tokens.clear();
        // call runs logout with a callback and returns the result it reports; the failure must not
        // stop the local sign-out checked below.
        assertEquals(1005, call((IJoypleResultCallback<Void> cb) -> auth.logout(activity, cb)).getErrorCode());
        assertNull(TokenManager.getInstance().getAccessToken());
        assertNull(Profile.getLoginUserKey());
        assertNull(Profile.getLocalUser());
    }
}
