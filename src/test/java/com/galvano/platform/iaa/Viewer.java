package com.galvano.platform.iaa;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.unity.plugin.IAAPlugin;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device and the person in front of it, for the ad tests and the Unity host example (whose calls
 * file calls these): Robolectric's MediaPlayer plays nothing, so streamFromServer has it fetch each
 * http(s) video from the server stand-in and report it buffered (or failed), and take a local file as
 * a 30 s video; show hands IAAPlugin.Show the uniq_id Unity heard for a unit's loaded ad, as the game's
 * C# side does; watch plays the ad screen the last Show opened.
 */
public final class Viewer {
    /** The players made since streamFromServer, in order. */
    public static final List<MediaPlayer> players = new CopyOnWriteArrayList<>();

    public static void streamFromServer() {
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String path = ReflectionHelpers.getField(source, "dataSource");
            MediaPlayer player = players.get(players.size() - 1);
            if (path.startsWith("http")) new Thread(() -> stream(player, path)).start();
            return new ShadowMediaPlayer.MediaInfo(30000, 0);
        });
    }

    private static void stream(MediaPlayer player, String url) {
        Handler main = new Handler(Looper.getMainLooper());
        try (InputStream in = new URL(url).openStream()) {
            in.readAllBytes();
            main.post(() -> ReflectionHelpers.<MediaPlayer.OnBufferingUpdateListener>getField(player, "mOnBufferingUpdateListener").onBufferingUpdate(player, 100));
        } catch (IOException e) {
            main.post(() -> shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO));
        }
    }

    /** Shows the loaded ad of this Joyple unit that Unity holds; its uniq_id, null when none. */
    public static String show(String callbackId, String joypleUnitId) {
        Map<String, JoypleRewardedAd> ads = ReflectionHelpers.getField(IAAPlugin.GetInstance(), "mJoypleRewardedAds");
        for (Map.Entry<String, JoypleRewardedAd> ad : ads.entrySet()) {
            if (ad.getValue().getJoypleAdUniId().equals(joypleUnitId)) {
                IAAPlugin.Show(callbackId, ad.getKey());
                return ad.getKey();
            }
        }
        return null;
    }

    /**
     * Opens the ad screen the last Show started (through its proxy), lets the page load and the video
     * play for this many seconds, has the page ask for the reward, then Close; the screen's result goes
     * back the way Android hands it.
     */
    public static void watch(int seconds) throws Exception {
        Intent proxyIntent = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        ActivityController<JoypleProxyActivity> proxy = Robolectric.buildActivity(JoypleProxyActivity.class, proxyIntent).setup();
        ShadowActivity.IntentForResult launch = shadowOf(proxy.get()).getNextStartedActivityForResult();
        ActivityController<JoypleIAAActivity> screen = Robolectric.buildActivity(JoypleIAAActivity.class, launch.intent).setup();
        WebView page = ReflectionHelpers.getField(ReflectionHelpers.getField(screen.get(), "mActivityListener"), "mWebView");
        shadowOf(page).getWebViewClient().onPageFinished(page, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // What the page's script sends through the JoypleData bridge.
        Object bridge = shadowOf(page).getJavascriptInterface("JoypleData");
        Method respond = bridge.getClass().getMethod("joypleResponse", String.class);
        respond.setAccessible(true);
        respond.invoke(bridge, "Reward");
        respond.invoke(bridge, "Close");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(proxy.get()).receiveResult(launch.intent, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        screen.pause().stop().destroy();
    }
}
