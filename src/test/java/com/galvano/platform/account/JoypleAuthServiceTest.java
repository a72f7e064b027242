package com.galvano.platform.account;

import static com.galvano.platform.Answers.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvano.platform.Answers;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.common.core.IJoypleResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AccountRoutes;

@RunWith(RobolectricTestRunner.class)
public class JoypleAuthServiceTest {

    @Test
    public void logoutForgetsTheLoginEvenWhenRefusedAndAWithdrawnAccountCannotLogIn() {
        Activity activity = Answers.startService();
        JoypleAuthService auth = JoypleAuthService.GetInstance();
        Answers.login(activity);
        assertTrue(auth.isLoggedIn());

        AccountRoutes.tokens.clear();
        assertEquals(1005, call((IJoypleResultCallback<Void> cb) -> auth.logout(activity, cb)).getErrorCode());
        assertFalse(auth.isLoggedIn());
        assertNull(Profile.getLoginUserKey());
        assertNull(Profile.getLocalUser());

        Answers.login(activity);
        assertTrue(call((IJoypleResultCallback<Void> cb) -> auth.withdraw(activity, cb)).isSuccess());
        assertFalse(auth.isLoggedIn());
        assertEquals(-127, call((IJoypleResultCallback<Void> cb) -> auth.loginWithEmail(activity, "player@example.com", "secret1", cb)).getErrorCode());
    }
}
