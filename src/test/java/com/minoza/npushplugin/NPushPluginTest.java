/*
 * Checks NPushPlugin's init flag, its push token and its log switch. setUp resets push state and
 * uses reflection to set MessagingRegister's private static bIsInit back to false. That flag
 * outlives a test and would otherwise make IsInitPlugin true from the first assertion.
 */
package com.minoza.npushplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvano.platform.unity.plugin.MessagePluginTest;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import android.app.Activity;

@RunWith(RobolectricTestRunner.class)
public class NPushPluginTest {
    @Before
    public void setUp() throws Exception {
        MessagePluginTest.resetPush();
        Field init = MessagingRegister.class.getDeclaredField("bIsInit");
        init.setAccessible(true);
        init.setBoolean(null, false);
        // A fresh current activity gives the plugin something to work with during InitPlugin.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initGivesOneTokenForTheInstall() {
        assertFalse(NPushPlugin.IsInitPlugin());
        // Before init, the token reads as an empty string, not null.
        assertEquals("", NPushPlugin.GetPushToken());
        NPushPlugin.InitPlugin();
        // A second InitPlugin keeps the first token, and every later read returns that same token.
        NPushPlugin.InitPlugin();
        assertTrue(NPushPlugin.IsInitPlugin());
        String token = NPushPlugin.GetPushToken();
        assertTrue(token, token.startsWith("1:1001:android:5eed1001:"));
        assertEquals(token, NPushPlugin.GetPushToken());
    }

    @Test
    public void logLinesFollowTheSwitch() {
        NPushPlugin.SetLogEnable(true);
        NPushPlugin.InitPlugin();
        NPushPlugin.SetLogEnable(false);
        // Clearing the log after init leaves only lines written by the calls that follow.
        ShadowLog.clear();
        NPushPlugin.IsInitPlugin();
        assertTrue(ShadowLog.getLogsForTag("NPushPlugin").isEmpty());
        NPushPlugin.SetLogEnable(true);
        NPushPlugin.IsInitPlugin();
        // With logging on, IsInitPlugin writes at least two lines under this tag, and the second
        // one comes from MessagingRegister's check.
        assertEquals("[MessagingRegister] isRegistered", ShadowLog.getLogsForTag("NPushPlugin").get(1).msg);
    }
}
