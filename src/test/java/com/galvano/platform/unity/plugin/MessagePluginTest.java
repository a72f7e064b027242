/*
 * Tests MessagePlugin's push and local-notification calls, starting each test from fresh push
 * state. resetPush clears Firebase's app list, the JoypleMessageService fields and the cached
 * preferences by reflection. declareLauncher makes the test activity the app's launcher so
 * notifications have an activity to open. setUp then starts the service and logs in before it
 * begins capturing Unity messages. The tests cover FCM tokens, icon styles, push status before and
 * after registration, sending to a user, ad-push consent, and local pushes shown at once, fired by
 * AlarmManager or cancelled.
 */
package com.galvano.platform.unity.plugin;

import static com.galvano.platform.Answers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.galvano.platform.Answers;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.message.JoypleMessageService;
import com.google.firebase.FirebaseApp;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.MessageRoutes;

@RunWith(RobolectricTestRunner.class)
public class MessagePluginTest {
    private Answers.Printed printed;
    private Activity activity;
    private String userKey;

    /** Puts the push service, Firebase and the cached preferences back as a fresh process has them. */
    public static void resetPush() throws Exception {
        // FirebaseApp keeps its initialised apps in the static sApps list, and clearing it lets a
        // later SetFCMSenderID initialise Firebase again.
        Field apps = FirebaseApp.class.getDeclaredField("sApps");
        apps.setAccessible(true);
        ((List<?>) apps.get(null)).clear();
        JoypleMessageService service = JoypleMessageService.GetInstance();
        // Each pair is a field name and its fresh value: the text false becomes Boolean false,
        // null stays null, and other text, here the empty registration id, is set as a string.
        for (String[] f : new String[][]{{"mbReceiverRegistered", "false"}, {"mbPushAvailable", "false"}, {"mRegistrationId", ""}, {"mAppStatus", null}})
            set(service, f[0], f[1] == null ? null : f[1].equals("false") ? (Object) false : f[1]);
        set(null, "mPreferences", null);
    }

    /** The game's activity as the app's launcher, which notifications open. */
    public static void declareLauncher(Activity game) {
        ComponentName name = new ComponentName(game, game.getClass());
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers the component, then attaches a MAIN and LAUNCHER filter so the package manager
        // lists this activity as the launcher.
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(name);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(name, launcher);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // getDeclaredField looks only at the target's own class, so the field must be declared
        // there and not inherited.
        Field f = (target == null ? JoypleSharedPreferenceManager.class : target.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    @Before
    public void setUp() throws Exception {
        resetPush();
        activity = Answers.startService();
        UnityPlayer.currentActivity = activity;
        declareLauncher(activity);
        userKey = Answers.login(activity);
        // The capture starts after login, so answer(1) is the first message the test body causes.
        printed = new Answers.Printed();
    }

    @After
    public void tearDown() {
        printed.close();
    }

    /** Waits for the n-th message to Unity (from 1) and returns it. */
    private JSONObject answer(int n) {
        // Tests count from 1, while printed.sent takes a zero-based index.
        return printed.sent(n - 1);
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void fcmSenderIdStartsFcmAndGivesAToken() throws Exception {
        // Before a sender id is set there is no token, and the result is the empty string.
        assertEquals("", MessagePlugin.GetPushToken());
        MessagePlugin.SetFCMSenderID("sender-1");
        // Running the main looper lets the token arrive.
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject token = new JSONObject(MessagePlugin.GetPushToken());
        assertEquals(1, token.getInt("type"));
        // The token starts with the sender id. Asking by type 1 returns the same JSON, while type
        // 2 has no token.
        assertTrue(token.getString("push_token").startsWith("sender-1:"));
        assertEquals(token.toString(), MessagePlugin.GetPushTokenWithType(1));
        assertEquals("", MessagePlugin.GetPushTokenWithType(2));
    }

    @Test
    public void iconStyleIsUsedByTheNextNotification() {
        MessagePlugin.SetNotificationIconStyle("ic_noti", "ic_noti_large");
        MessagePlugin.SendLocalPush(3, true, 0, "Title", "Body");

        // The posted small icon must be the drawable of that name in the app's package.
        int icon = activity.getResources().getIdentifier("ic_noti", "drawable", activity.getPackageName());
        assertEquals(icon, posted().get(0).getSmallIcon().getResId());
    }

    @Test
    public void statusAnswersMinus500UntilTheTokenIsRegisteredThenTheStoredStatus() throws Exception {
        // No token is registered yet, so the status request answers -500.
        MessagePlugin.RequestPushStatus("1");
        assertEquals(-500, answer(1).getJSONObject("result").getJSONObject("error").getInt("error_code"));

        MessagePlugin.RequestRegisterPushToken("2", userKey, "token-a");
        assertEquals(1, answer(2).getInt("status"));
        // The server keys registrations as "1/" followed by the user key.
        assertEquals("token-a", MessageRoutes.registrations.get("1/" + userKey).getString("token"));

        // Turning push off is stored, and the next status then reports 2.
        MessagePlugin.SetPushEnabled("3", false);
        assertEquals(1, answer(3).getInt("status"));
        MessagePlugin.RequestPushStatus("4");
        assertEquals(2, answer(4).getJSONObject("result").getJSONObject("data").getInt("status"));

        // Even after the token is unregistered directly through the service, status answers the
        // stored 2 rather than -500.
        Answers.call((IJoypleResultCallback<Void> cb) -> JoypleMessageService.GetInstance().RequestUnregisterPushToken(cb));
        MessagePlugin.RequestPushStatus("5");
        assertEquals(2, answer(5).getJSONObject("result").getJSONObject("data").getInt("status"));
    }

    @Test
    public void sendToUserReachesTheServer() throws Exception {
        MessagePlugin.RequestRegisterPushToken("1", userKey, "token-a");
        // Waiting for the registration answer keeps it first, so the send's answer is message 2.
        answer(1);
        MessagePlugin.SendToUser("2", userKey, "Hi", "Come back");

        assertEquals(1, answer(2).getInt("status"));
        assertEquals("Come back", MessageRoutes.sent.get(0).getString("body"));
    }

    @Test
    public void adPushConsentTellsUnityTypeStatusAndDate() throws Exception {
        // false with 1 gives type ad and status off. The changed date is in seconds and must be
        // within a minute of now.
        MessagePlugin.UpdateAdPushStatus("1", false, 1);

        JSONObject data = answer(1).getJSONObject("result").getJSONObject("data");
        assertEquals("ad", data.getString("changed_ad_type"));
        assertEquals("off", data.getString("changed_ad_status"));
        assertTrue(Math.abs(data.getLong("changed_date") - System.currentTimeMillis() / 1000) < 60);
        // The server holds exactly one consent value, off.
        assertEquals(Arrays.asList("off"), new ArrayList<>(MessageRoutes.adConsent.values()));
    }

    @Test
    public void localPushIsShownNowOrWhenItsAlarmFires() throws Exception {
        // A delay of 0 posts the notification at once.
        MessagePlugin.SendLocalPush(1, true, 0, "Now", "At once");
        assertEquals("Now", posted().get(0).extras.getString(Notification.EXTRA_TITLE));

        MessagePlugin.SendLocalPush(2, true, 60, "Later", "In a minute");
        MessagePlugin.SendLocalPush(5, true, 120, "Later", "In two");
        // Delayed pushes keep their ids in the order they were scheduled.
        assertEquals(Arrays.asList(2, 5), JoypleSharedPreferenceManager.getLocalPushEventIDs(activity));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // The alarm's PendingIntent must be immutable.
        assertTrue(shadowOf(alarms.peekNextScheduledAlarm().operation).isImmutable());
        // Firing the earliest alarm, the 60-second one, posts its text and drops id 2, which
        // leaves 5.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(posted().stream().anyMatch(n -> "In a minute".equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())));
        assertEquals(Arrays.asList(5), JoypleSharedPreferenceManager.getLocalPushEventIDs(activity));
    }

    @Test
    public void cancelForgetsTheScheduledIds() {
        MessagePlugin.SendLocalPush(2, false, 60, "a", "b");
        MessagePlugin.SendLocalPush(3, false, 60, "a", "b");
        MessagePlugin.SendLocalPush(4, false, 60, "a", "b");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

        // Cancelling id 3 removes both its stored id and its alarm, so two alarms remain.
        MessagePlugin.CancelLocalPush(3);
        assertEquals(Arrays.asList(2, 4), JoypleSharedPreferenceManager.getLocalPushEventIDs(activity));
        assertEquals(2, alarms.getScheduledAlarms().size());
        // Cancelling all clears every stored id and every scheduled alarm.
        MessagePlugin.CancelAllLocalPush();
        assertTrue(JoypleSharedPreferenceManager.getLocalPushEventIDs(activity).isEmpty());
        assertNull(alarms.getNextScheduledAlarm());
    }
}
