/*
 * Drives the web view screen and the share chooser through JoypleProxyActivity, and checks the
 * clipboard copy. Each public call starts the proxy from the test activity. proxy() builds that
 * proxy from the started intent, started() reads what the proxy launched for a result, and open()
 * builds that screen. Handing the screen's result code and intent back to the proxy with
 * receiveResult triggers the callback, and record() keeps each answer in results in the order it
 * arrives.
 */
package com.galvano.platform.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvano.platform.Galvano;
import com.galvano.platform.GameInfoManager;
import com.galvano.platform.LogLevel;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.webview.JoypleWebViewActivity;
import com.galvano.platform.common.webview.JoypleWebViewInfo;
import com.galvano.platform.common.webview.JoypleWebViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The web view screen, the share chooser and the clipboard. */
@RunWith(RobolectricTestRunner.class)
public class WebViewAndShareTest {

    private Activity activity;
    /**
     * JUnit builds a new test object for each test, so this list starts empty every time and index
     * 0 is the first answer within a test.
     */
    private final List<JoypleResult<?>> results = new ArrayList<>();

    /**
     * Returns a callback that only stores the result; call sites pick T explicitly, as in
     * this.<Void>record().
     */
    private <T> IJoypleResultCallback<T> record() {
        return new IJoypleResultCallback<T>() {
            @Override
            public void onResult(JoypleResult<T> result) {
                results.add(result);
            }
        };
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test starts from a freshly set-up activity and a common service initialized with
        // the secret "secret" and 1.
        JoypleCommonService.GetInstance().initialize(activity, "secret", 1, GameInfoManager.Market.GOOGLE, LogLevel.DEBUG);
    }

    /** The proxy the last call started, created, and the intent it started for result. */
    private ActivityController<JoypleProxyActivity> proxy() {
        // getNextStartedActivity removes the intent it returns, so each call reads the oldest
        // start not yet read, which here is always the proxy from the latest public call.
        Intent proxyIntent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(JoypleProxyActivity.class, proxyIntent).setup();
    }

    private static ShadowActivity.IntentForResult started(ActivityController<JoypleProxyActivity> proxy) {
        // Once set up, the proxy starts the screen or chooser for a result; this returns that
        // intent together with its request code.
        return shadowOf(proxy.get()).getNextStartedActivityForResult();
    }

    private static JoypleWebViewActivity open(Intent intent) {
        return Robolectric.buildActivity(JoypleWebViewActivity.class, intent).setup().get();
    }

    private static WebView webView(Activity screen) {
        // The view id is looked up by its resource name through JR.id.
        return screen.findViewById(JR.id("joyple_webview"));
    }

    @Test
    public void commonServiceWebViewClosesWithCloseView() {
        JoypleCommonService.GetInstance().showWebview(activity, true, "https://community.platform.example/1", this.<JoypleWebViewInfo>record());
        ActivityController<JoypleProxyActivity> proxy = proxy();
        ShadowActivity.IntentForResult launch = started(proxy);
        JoypleWebViewActivity screen = open(launch.intent);

        assertEquals("https://community.platform.example/1", shadowOf(webView(screen)).getLastLoadedUrl());
        // Robolectric's WebView loads no page, so the test fires onPageStarted itself; with the
        // loading bar enabled, it must then be visible.
        shadowOf(webView(screen)).getWebViewClient().onPageStarted(webView(screen), "https://community.platform.example/1", null);
        assertEquals(View.VISIBLE, screen.findViewById(JR.id("joyple_webview_loading_bar")).getVisibility());

        screen.findViewById(JR.id("joyple_webview_close_btn")).performClick();
        assertTrue(screen.isFinishing());
        // Feeding the screen's result back to the proxy produces the callback, after which the
        // proxy finishes itself.
        shadowOf(proxy.get()).receiveResult(launch.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        JoypleWebViewInfo info = (JoypleWebViewInfo) results.get(0).getContent();
        assertEquals(JoypleWebViewInfo.eWebViewEvent.CLOSE_VIEW, info.event);
        // Closing with the button carries no data, so the event is CLOSE_VIEW with null data.
        assertNull(info.data);
        assertTrue(proxy.get().isFinishing());
    }

    @Test
    public void galvanoWebViewOverloadsAndAppleLogin() {
        // The overload without a title or a loading flag sends an empty title and turns the
        // loading bar on.
        Galvano.showWebview(activity, "https://community.platform.example/2", null);
        Intent defaults = started(proxy()).intent;
        assertEquals("https://community.platform.example/2", defaults.getStringExtra(JoypleWebViewManager.JOYPLE_WEBVIEW_URL_PARAM_KEY));
        assertEquals("", defaults.getStringExtra(JoypleWebViewManager.JOYPLE_WEBVIEW_TITLE_PARAM_KEY));
        // The default of false makes this check pass only if the extra is actually written as
        // true.
        assertTrue(defaults.getBooleanExtra(JoypleWebViewManager.JOYPLE_WEBVIEW_ENABLE_LOADING_BAR_PARAM_KEY, false));

        Galvano.showWebview(activity, false, "https://community.platform.example/3", null);
        // The default of true here makes this check fail unless the flag is actually written as
        // false.
        assertFalse(started(proxy()).intent.getBooleanExtra(JoypleWebViewManager.JOYPLE_WEBVIEW_ENABLE_LOADING_BAR_PARAM_KEY, true));

        Galvano.showWebview(activity, true, "https://community.platform.example/4", "Events", this.<JoypleWebViewInfo>record());
        ActivityController<JoypleProxyActivity> proxy = proxy();
        ShadowActivity.IntentForResult launch = started(proxy);
        JoypleWebViewActivity screen = open(launch.intent);
        assertEquals("Events", ((TextView) screen.findViewById(JR.id("joyple_webview_title"))).getText().toString());

        // An ordinary link stays in the screen; the Apple hand-off ends it with the token.
        assertFalse(shadowOf(webView(screen)).getWebViewClient().shouldOverrideUrlLoading(webView(screen), "https://community.platform.example/5"));
        assertTrue(shadowOf(webView(screen)).getWebViewClient().shouldOverrideUrlLoading(webView(screen), "joyple://apple_login?token=tok-123"));
        assertEquals(AuthType.APPLE.getLoginType(), shadowOf(screen).getResultCode());
        shadowOf(proxy.get()).receiveResult(launch.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        JoypleWebViewInfo info = (JoypleWebViewInfo) results.get(0).getContent();
        // The proxy maps the APPLE result code to the APPLE_LOGIN event with tok-123 as its data;
        // this is results[0] because the two earlier calls passed no callback.
        assertEquals(JoypleWebViewInfo.eWebViewEvent.APPLE_LOGIN, info.event);
        assertEquals("tok-123", info.data);
    }

    @Test
    public void shareOpensChooserThroughProxyAndCopyTextFillsClipboard() {
        JoypleCommonService.GetInstance().showShareUI(activity, "Join me: ABC123", this.<Void>record());
        ActivityController<JoypleProxyActivity> proxy = proxy();
        ShadowActivity.IntentForResult launch = started(proxy);
        assertEquals(Intent.ACTION_CHOOSER, launch.intent.getAction());
        // The chooser carries the ACTION_SEND intent in EXTRA_INTENT, as Intent.createChooser lays
        // it out.
        Intent send = launch.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Join me: ABC123", send.getStringExtra(Intent.EXTRA_TEXT));
        // No answer arrives until the chooser returns to the proxy.
        assertTrue(results.isEmpty());

        // Even a RESULT_CANCELED return with no data has to yield a successful result.
        shadowOf(proxy.get()).receiveResult(launch.intent, Activity.RESULT_CANCELED, null);
        assertTrue(results.get(0).isSuccess());

        JoypleCommonService.GetInstance().CopyText(activity, "ABC123", this.<Void>record());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // CopyText answers without going through a proxy, so its result is the second entry and is
        // already there.
        assertEquals("ABC123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(results.get(1).isSuccess());
    }
}
