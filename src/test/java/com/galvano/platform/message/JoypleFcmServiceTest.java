/*
 * Drives JoypleFcmService's onMessageReceived and onNewToken directly and inspects the
 * notifications Robolectric records. setUp resets push state, starts a game activity and declares
 * it the launcher. Only then does it initialize JoypleMessageService and create the service. The
 * tests build messages from key-value bundles and cover text and notification keys, a picture that
 * loads or fails, display rules and the token.
 */
package com.galvano.platform.message;

import static com.galvano.platform.Answers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.galvano.platform.message.fcm.JoypleFcmService;
import com.galvano.platform.unity.plugin.MessagePluginTest;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class JoypleFcmServiceTest {
    private ActivityController<Activity> game;
    private JoypleFcmService service;

    @Before
    public void setUp() throws Exception {
        MessagePluginTest.resetPush();
        game = Robolectric.buildActivity(Activity.class).setup();
        MessagePluginTest.declareLauncher(game.get());
        JoypleMessageService.GetInstance().Initialize(game.get());
        service = Robolectric.buildService(JoypleFcmService.class).create().get();
    }

    /**
     * Arguments are read in pairs as key then value, and every message also carries a from sender.
     * An odd count reads past the end of the array.
     */
    private static RemoteMessage message(String... keysAndValues) {
        Bundle b = new Bundle();
        b.putString("from", "sender-1");
        for (int i = 0; i < keysAndValues.length; i += 2) b.putString(keysAndValues[i], keysAndValues[i + 1]);
        return new RemoteMessage(b);
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Skips group summaries and returns the first other notification, throwing when there is none.
     */
    private Notification last() {
        List<Notification> all = posted();
        for (Notification n : all) if (!n.isGroupSummary()) return n;
        throw new AssertionError("no notification");
    }

    @Test
    public void dataAndNotificationMessagesBecomeTextNotifications() throws Exception {
        service.onMessageReceived(message("title", "Sale", "msg", "Half price"));
        Notification n = last();
        assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("android.app.Notification$BigTextStyle", n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("GalvanoGameChannel", n.getChannelId());
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        // posted counts group summaries too, so one message leaves two entries, and the second
        // message below adds just one more.
        assertEquals(2, posted().size());

        Thread.sleep(5);
        service.onMessageReceived(message("gcm.notification.title", "Event", "gcm.notification.body", "Starts now"));
        assertEquals(3, posted().size());
    }

    @Test
    public void pictureMessageUsesBigPictureAndABrokenPictureFallsBackToText() throws Exception {
        File png = File.createTempFile("push", ".png");
        png.deleteOnExit();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // The picture comes from the file URI of a freshly written 8x8 PNG and is posted later, so
        // the test idles until something appears.
        service.onMessageReceived(message("title", "Look", "body", "A picture", "img", png.toURI().toString()));
        idleUntil(() -> !posted().isEmpty());
        assertEquals("android.app.Notification$BigPictureStyle", last().extras.getString(Notification.EXTRA_TEMPLATE));

        ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Clearing the first notification lets this check read only the fallback. A missing file
        // cannot be loaded, so the notification falls back to big-text style.
        service.onMessageReceived(message("title", "Look", "body", "No picture", "img", new File(png.getParent(), "missing.png").toURI().toString()));
        idleUntil(() -> !posted().isEmpty());
        assertEquals("android.app.Notification$BigTextStyle", last().extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void hiddenInForegroundByDisplayTypeAndDroppedWhenDisabled() {
        // With the game in the foreground, display_type 2 hides the first message and
        // disableJoyplePush drops the second, so nothing is posted.
        service.onMessageReceived(message("title", "Quiet", "body", "not while playing", "display_type", "2"));
        service.onMessageReceived(message("title", "Off", "body", "disabled", "disableJoyplePush", "true"));
        assertTrue(posted().isEmpty());

        // Pausing and stopping the game sends it to the background, where the same display type is
        // shown.
        game.pause().stop();
        service.onMessageReceived(message("title", "Quiet", "body", "now in background", "display_type", "2"));
        assertEquals("now in background", last().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void newTokenReplacesTheToken() {
        service.onNewToken("token-2");
        // The token change finishes on the main looper, so the looper is idled before the
        // registration id is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("token-2", JoypleMessageService.GetInstance().GetRegistrationID().getRegistrationID());
    }
}
