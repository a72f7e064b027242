/*
 * Tests JoypleGameInfoManager's key-info request and its country code setting against the local
 * PlatformServer. setUp resets the server, initializes device utilities and the manager with a
 * client secret, and then loads the global server info from the branch address, so the later
 * requests have server URLs to use. Country updates arrive asynchronously, so waitForCountry polls
 * the main looper until the expected code appears.
 */
package com.galvano.platform.common;

import static com.galvano.platform.Answers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvano.platform.GameInfoManager.Market;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.server.JoypleServerService;
import com.galvano.platform.common.utils.DeviceUtilsManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import server.FoundationRoutes;
import server.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class JoypleGameInfoManagerTest {
    private Activity activity;

    @Before
    public void setUp() {
        PlatformServer.start().reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceUtilsManager.GetInstance().initialize(activity);
        JoypleGameInfoManager.GetInstance().initialize(activity, "secret", 7, Market.GOOGLE);
        AtomicReference<JoypleResult<JSONObject>> branch = new AtomicReference<>();
        JoypleServerService.RequestGlobalServerInfo("https://gbranch.platform.example/branch", branch::set);
        await(branch);
    }

    @Test
    public void keyInfoIsFetchedForTheClientSecret() throws Exception {
        AtomicReference<JoypleResult<String>> answer = new AtomicReference<>();
        JoypleGameInfoManager.GetInstance().requestCrytInfo(answer::set);

        JSONObject keyInfo = new JSONObject(await(answer).getContent());
        // The answer is a JSON string; the test checks only that k is 32 characters long and that
        // t is 2.
        assertEquals(32, keyInfo.getString("k").length());
        assertEquals(2, keyInfo.getInt("t"));

        // Initializing again with an empty secret makes the next key-info request fail with 1002.
        JoypleGameInfoManager.GetInstance().initialize(activity, "", 7, Market.GOOGLE);
        AtomicReference<JoypleResult<String>> refused = new AtomicReference<>();
        JoypleGameInfoManager.GetInstance().requestCrytInfo(refused::set);
        assertEquals(1002, await(refused).getErrorCode());
    }

    @Test
    public void countryOfTheIpDecidesKorea() throws Exception {
        FoundationRoutes.country = "us";
        JoypleGameInfoManager.GetInstance().settingCountryCode();
        waitForCountry("us");
        assertFalse(JoypleGameInfoManager.GetInstance().isKorea());

        // Upper-case "KR" must count as Korea too, so isKorea cannot depend on the case of the
        // code.
        FoundationRoutes.country = "KR";
        JoypleGameInfoManager.GetInstance().settingCountryCode();
        waitForCountry("KR");
        assertTrue(JoypleGameInfoManager.GetInstance().isKorea());
    }

    /**
     * Polls up to 1000 rounds, each idling the main looper and then sleeping 10 ms, so it gives up
     * after roughly 10 seconds; the final assertion then reports the code that was actually seen.
     */
    private static void waitForCountry(String code) throws InterruptedException {
        for (int i = 0; i < 1000 && !code.equals(JoypleGameInfoManager.GetInstance().getCountryCode()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(code, JoypleGameInfoManager.GetInstance().getCountryCode());
    }
}
