/*
 * Feeds hand-built RemoteMessages to MessagingService.onMessageReceived and inspects what
 * NotificationManager then holds. A message either has a pushEvent JSON with a msg text, or a
 * plain title and body. For msg, the text before the ∥ sign becomes the big text and the text
 * after it becomes the summary. setUp registers a launcher activity so content intents have a game
 * to open. inBackground marks the app's process as cached, because in the foreground several kinds
 * of message post nothing. Notifications are found by tag and ordered by id.
 */
package com.minoza.npushplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {
    private Context context;
    private MessagingService service;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The game's launcher activity, which every notification opens.
        ComponentName game = new ComponentName(context.getPackageName(), "com.example.GameActivity");
        // An activity with a MAIN/LAUNCHER filter gives the service a launch target, and the
        // content intents checked below point at it.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(game, launcher);
        service = Robolectric.setupService(MessagingService.class);
        notifications = context.getSystemService(NotificationManager.class);
    }

    private void inBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // Listing the app's own package at IMPORTANCE_CACHED makes the app count as not in the
        // foreground.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        process.pkgList = new String[]{context.getPackageName()};
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    private void receive(String... pairs) {
        Bundle data = new Bundle();
        // Every message gets a from field. The varargs are read as key/value pairs, so an odd
        // count would throw at pairs[i + 1].
        data.putString("from", "1001");
        for (int i = 0; i < pairs.length; i += 2) data.putString(pairs[i], pairs[i + 1]);
        service.onMessageReceived(new RemoteMessage(data));
    }

    /** Notification ids are seconds: the next message must come in another second to be a new one. */
    private static void nextSecond() throws InterruptedException {
        // Polls every 20 ms until the epoch second changes, so each wait lasts at most about one
        // second.
        long now = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == now) Thread.sleep(20);
    }

    /** The index-th message posted under the tag (ids grow with time), not counting the summary. */
    private Notification posted(String tag, int index) {
        List<StatusBarNotification> found = new ArrayList<>();
        for (StatusBarNotification n : notifications.getActiveNotifications())
            if (String.valueOf(tag).equals(String.valueOf(n.getTag())) && n.getId() != -1000) found.add(n);
        found.sort(Comparator.comparingInt(StatusBarNotification::getId));
        // An index past the end gives null instead of throwing.
        return index < found.size() ? found.get(index).getNotification() : null;
    }

    private StatusBarNotification summary() {
        for (StatusBarNotification n : notifications.getActiveNotifications()) if (n.getId() == -1000) return n;
        return null;
    }

    private static String text(Notification n, String key) {
        // A missing extra reads as "null", which none of the expected texts equal.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void minozaAndJoypleMessagesStackAndOpenTheGameWithTheirJson() throws Exception {
        inBackground();
        // The pushEvent nickname becomes the title, "Come back <now>" becomes the big text and
        // "Gift waiting" the summary.
        receive("pushEvent", "{\"nickname\":\"Hero\"}", "msg", "Come back <now>∥Gift waiting");
        nextSecond();
        receive("title", "Notice", "body", "Maintenance at 3");

        // Both messages share the ingame tag, and index 0 is the earlier message because ids grow
        // with time.
        Notification minoza = posted("group_key_ingame", 0), joyple = posted("group_key_ingame", 1);
        assertEquals("Hero", text(minoza, Notification.EXTRA_TITLE));
        assertEquals("Come back <now>", text(minoza, Notification.EXTRA_BIG_TEXT));
        assertEquals("Gift waiting", text(minoza, Notification.EXTRA_SUMMARY_TEXT));
        assertEquals("Notice", text(joyple, Notification.EXTRA_TITLE));
        assertEquals("Maintenance at 3", text(joyple, Notification.EXTRA_BIG_TEXT));
        // There are three active notifications: the two messages plus the group summary, whose
        // text counts the two.
        assertEquals(3, notifications.getActiveNotifications().length);
        assertEquals("2 new messages", text(summary().getNotification(), Notification.EXTRA_SUMMARY_TEXT));

        // The game opened from the notification reads the message's data.
        Intent opened = shadowOf(minoza.contentIntent).getSavedIntent();
        // Building an activity from the saved content intent acts as the tap. getPushJson then
        // reads the message data with msg still unsplit.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class, opened).setup().get();
        JSONObject json = new JSONObject(NPushPlugin.getPushJson());
        assertEquals("Come back <now>∥Gift waiting", json.getString("msg"));
        // The title/body message opens the game with an empty pushJson extra.
        assertEquals("", shadowOf(joyple.contentIntent).getSavedIntent().getStringExtra("pushJson"));
        assertTrue(shadowOf(minoza.contentIntent).isImmutable());
    }

    @Test
    public void anEmptySummaryOrANameWithoutMessageStillShows() throws Exception {
        inBackground();
        // With nothing after ∥, the summary falls back to the default game label checked below.
        receive("pushEvent", "{\"nickname\":\"Hero\"}", "msg", "Come back∥");
        nextSecond();
        // A msg that is only a bracketed name yields that name as the title and "Message Empty" as
        // the big text.
        receive("pushEvent", "{}", "msg", "[Mia]");
        nextSecond();
        // Brackets in the wrong order are not read as a name, so the whole msg stays as big text
        // under the default title.
        receive("pushEvent", "{}", "msg", "]Mia[ hi");

        assertEquals("Come back", text(posted("group_key_ingame", 0), Notification.EXTRA_BIG_TEXT));
        assertEquals("Minoza Game", text(posted("group_key_ingame", 0), Notification.EXTRA_SUMMARY_TEXT));
        assertEquals("Mia", text(posted("group_key_ingame", 1), Notification.EXTRA_TITLE));
        assertEquals("Message Empty", text(posted("group_key_ingame", 1), Notification.EXTRA_BIG_TEXT));
        assertEquals("Minoza Game", text(posted("group_key_ingame", 2), Notification.EXTRA_TITLE));
        assertEquals("]Mia[ hi", text(posted("group_key_ingame", 2), Notification.EXTRA_BIG_TEXT));
    }

    @Test
    public void anImageMakesABigPictureAndAFailedOneFallsBackToText() {
        // The PNG from the module's drawable folder is passed as a file URI. The second message
        // points at a file that does not exist.
        String png = new File("src/main/res/drawable/ic_noti_large.png").toURI().toString();
        receive("pushEvent", "{}", "msg", "[Mia] Hi <there>∥Party", "img", png);
        receive("pushEvent", "{}", "msg", "[Mia] Hi <there>∥Party", "img", png + ".missing");

        // The picture notification is posted without a tag. It uses the default title and puts the
        // whole first part of msg, name included, into the summary.
        Notification picture = posted("null", 0);
        assertNotNull(picture.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("Minoza Game", text(picture, Notification.EXTRA_TITLE));
        assertEquals("[Mia] Hi <there>", text(picture, Notification.EXTRA_SUMMARY_TEXT));
        // The failed image falls back to the big-text form, where a leading [name] splits off as
        // the title and is removed from the big text.
        Notification bigText = posted("group_key_ingame", 0);
        assertEquals("Mia", text(bigText, Notification.EXTRA_TITLE));
        assertEquals("Hi <there>", text(bigText, Notification.EXTRA_BIG_TEXT));
        assertEquals("Party", text(bigText, Notification.EXTRA_SUMMARY_TEXT));
        // Only two notifications are active, so no group summary was posted here.
        assertEquals(2, notifications.getActiveNotifications().length);
    }

    @Test
    public void inTheForegroundOnlyMinozaMessagesWithoutBadgeShow() {
        // In the foreground, none of these four post anything: a title/body message, a message
        // with a badge, an empty msg, and a message carrying only from.
        receive("title", "Notice", "body", "Maintenance at 3");
        receive("pushEvent", "{}", "badge", "1", "msg", "Come back");
        receive("pushEvent", "{}", "msg", "");
        receive();
        assertEquals(0, notifications.getActiveNotifications().length);
        receive("pushEvent", "{\"nickname\":\"Hero\"}", "msg", "Come back");
        assertEquals("Hero", text(posted("group_key_ingame", 0), Notification.EXTRA_TITLE));
        // The one message that does show is posted without a group summary.
        assertNull(summary());
    }
}
