/*
 * Tests JoypleCommonService against the local PlatformServer: initialization, service URLs fetched
 * from the branch address, the country code lookup, status forwarding to the native event
 * receiver, and the Google-user check. setUp resets the server and initializes the shared service
 * before each test. Asynchronous calls store their answer in an AtomicReference, and Answers.await
 * waits for it to arrive.
 */
package com.galvano.platform.common;

import static com.galvano.platform.Answers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.galvano.platform.GameInfoManager.Market;
import com.galvano.platform.LogLevel;
import com.galvano.platform.account.exception.JoypleRuntimeException;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.utils.DeviceUtilsManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import server.FoundationRoutes;
import server.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class JoypleCommonServiceTest {
    /**
     * The instance is held in a static field for all tests, so setUp initializes it again each
     * time with the secret "secret" and 7.
     */
    private static final JoypleCommonService service = JoypleCommonService.GetInstance();
    private Activity activity;

    @Before
    public void setUp() {
        PlatformServer.start().reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service.initialize(activity, "secret", 7, Market.GOOGLE, LogLevel.DEBUG);
    }

    /**
     * Fetches the service URLs from the branch address and fails the test unless the request
     * succeeds; tests that need those URLs call this first.
     */
    private void requestServiceUrls() {
        AtomicReference<JoypleResult<JSONObject>> answer = new AtomicReference<>();
        service.requestJoypleServiceUrl("https://gbranch.platform.example/branch", answer::set);
        assertTrue(await(answer).isSuccess());
    }

    @Test
    public void initializeRefusesAnEmptySecret() {
        try {
            service.initialize(activity, "", 7, Market.GOOGLE, LogLevel.DEBUG);
            fail();
        } catch (JoypleRuntimeException expected) {
        }
        // A refused initialize must leave the secret set in setUp in place.
        assertEquals("secret", service.getClientSecret());
    }

    @Test
    public void serviceUrlsComeFromTheBranchAndCountryFollows() {
        // The test server answers the IP-country lookup with this value, and "kr" must then make
        // isKorea true.
        FoundationRoutes.country = "kr";
        requestServiceUrls();

        assertEquals("https://account.platform.example", service.getAccountServiceURL());
        assertEquals("https://push.platform.example", service.getMessageServiceURL());
        AtomicReference<JoypleResult<String>> country = new AtomicReference<>();
        service.requestCountryCode(country::set);
        assertEquals("kr", await(country).getContent());
        assertTrue(JoypleGameInfoManager.GetInstance().isKorea());

        AtomicReference<JoypleResult<JSONObject>> empty = new AtomicReference<>();
        service.requestJoypleServiceUrl("", empty::set);
        // The answer is read without await, so the rejection of an empty branch address with -500
        // has to reach the callback before requestJoypleServiceUrl returns.
        assertEquals(-500, empty.get().getErrorCode());
    }

    @Test
    public void countryRequestAnswersOnFailureToo() {
        // An empty country from the server must still produce a callback, with error 1006, so the
        // caller is not left waiting.
        FoundationRoutes.country = "";
        AtomicReference<JoypleResult<String>> country = new AtomicReference<>();
        service.requestCountryCode(country::set);
        assertEquals(1006, await(country).getErrorCode());
    }

    @Test
    public void statusesReachTheNativeEventReceiver() {
        AtomicReference<JoypleResult<JoypleStatusManager.Status>> heard = new AtomicReference<>();
        service.setNativeEventReceiver(heard::set);
        // heard is read without waiting, so the posted status must reach the receiver
        // synchronously and unchanged.
        JoypleStatusManager.GetInstance().notityStatus(JoypleStatusManager.Status.BILLING_GOOGLE_PENDING_SUCCESS);
        assertSame(JoypleStatusManager.Status.BILLING_GOOGLE_PENDING_SUCCESS, heard.get().getContent());
    }

    @Test
    public void googleUserCheckAsksForThisDevice() {
        requestServiceUrls();
        AtomicReference<JoypleResult<Boolean>> before = new AtomicReference<>();
        service.checkExistGoogleUser(before::set);
        assertFalse(await(before).getContent());

        // Registering this device's id with the test server turns the answer from false to true,
        // which shows that the check sends the device id.
        FoundationRoutes.googleDevices.add(DeviceUtilsManager.GetInstance().getDeviceId());
        AtomicReference<JoypleResult<Boolean>> after = new AtomicReference<>();
        service.checkExistGoogleUser(after::set);
        assertTrue(await(after).getContent());
    }
}
