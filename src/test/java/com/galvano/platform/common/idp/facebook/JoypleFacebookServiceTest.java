/*
 * Runs JoypleFacebookService's sign-in cycle through FacebookGameSide, on a Robolectric activity
 * set as UnityPlayer.currentActivity. Before each test, the service's private _facebookHelper is
 * cleared by reflection so that init starts without a helper. The test then checks that auto-login
 * fails before a login, succeeds after one, and fails again after expires.
 */
package com.galvano.platform.common.idp.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JoypleFacebookServiceTest {

    /** No helper loaded: the service starts as a game's first call finds it. */
    public static void resetService() throws Exception {
        // Clearing the private field by reflection lets each test start without a helper, whatever
        // an earlier caller left in the instance.
        Field helper = JoypleFacebookService.class.getDeclaredField("_facebookHelper");
        helper.setAccessible(true);
        helper.set(JoypleFacebookService.getInstance(), null);
    }

    @Before
    public void setUp() throws Exception {
        resetService();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void signInKeepsTheUserUntilItExpires() {
        JoypleFacebookService service = JoypleFacebookService.getInstance();
        // Before any sign-in, the id, token and email are all empty, so joining them gives just
        // the two separators.
        assertEquals("||", FacebookGameSide.User());
        assertEquals("ok", FacebookGameSide.Init());
        // Auto-login before an interactive login answers with error -1.
        assertTrue(FacebookGameSide.AutoLogin().startsWith("-1 "));

        service.addPermissions(UnityPlayer.currentActivity, new java.util.ArrayList<>(java.util.Arrays.asList("email")));
        assertEquals("ok", FacebookGameSide.Login());
        String id = service.getfacebookUserID();
        assertTrue(!id.isEmpty() && !service.getFacebookAccessToken().isEmpty());
        // The email returned after login is the user id followed by @facebook.example.
        assertEquals(id + "@facebook.example", service.getFacebookEmail());
        assertEquals("ok", FacebookGameSide.AutoLogin());

        service.expires();
        assertEquals("||", FacebookGameSide.User());
        assertTrue(FacebookGameSide.AutoLogin().startsWith("-1 "));
    }
}
