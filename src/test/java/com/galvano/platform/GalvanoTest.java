/*
 * Tests Galvano's static entry points against the test server: configuring game info, then
 * fetching the branch's service list, key info and the community URL, along with their failure
 * codes. Each request reports to a Heard receiver. A test waits on that receiver with
 * Answers.await while the main looper is idled, but a few failures answer before the request call
 * returns.
 */
package com.galvano.platform;

import static com.galvano.platform.Answers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvano.platform.GameInfoManager.Market;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.utils.CryptUtil;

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
public class GalvanoTest {
    /**
     * The branch URL the test server serves; its answer lists the service URLs, such as "common".
     */
    private static final String BRANCH = "https://gbranch.platform.example/branch";

    /** What a receiver heard: the event, and its data or its error. */
    static class Heard implements GalvanoEventReceiver {
        /**
         * Holds the last event heard. It is {event, data} on success and {event, code, message} on
         * failure, and stays null until the first answer arrives, which is what await waits for.
         */
        final AtomicReference<Object[]> event = new AtomicReference<>();

        @Override
        public void onSuccessEvent(GalvanoEvent e, JSONObject data) {
            event.set(new Object[]{e, data});
        }

        @Override
        public void onFailedEvent(GalvanoEvent e, int errorCode, String errorMessage) {
            event.set(new Object[]{e, errorCode, errorMessage});
        }

        Object[] await() {
            return Answers.await(event);
        }
    }

    private Activity activity;

    /**
     * Each test gets a reset server and a fresh activity. The language is cleared before
     * configuring so that configuring takes the device language, which the first test expects to
     * be "en".
     */
    @Before
    public void setUp() {
        PlatformServer.start().reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Galvano.getInstance().setJoypleLanguage("");
        Galvano.configureWithGlobalGameInfo(activity, "secret", 7, Market.ONESTORE, LogLevel.DEBUG);
    }

    @Test
    public void configureKeepsGameInfoAndTakesTheDeviceLanguage() {
        assertNotNull(Galvano.getStaticContext());
        assertEquals(7, Galvano.getGameCode());
        // Configured with ONESTORE, the market code reads 2, the value
        // Market.ONESTORE.getMarketCode(true) gives.
        assertEquals(2, Galvano.getMarketCode());
        assertEquals("en", Galvano.getInstance().getJoypleLanguage());

        // A language set before configuring again is kept rather than replaced by the device
        // language.
        Galvano.getInstance().setJoypleLanguage("ko");
        Galvano.configureWithGlobalGameInfo(activity, "secret", 7, Market.GOOGLE, LogLevel.DEBUG);
        assertEquals("ko", Galvano.getInstance().getJoypleLanguage());
    }

    @Test
    public void branchGivesServersThenKeyInfoAndCountryFollow() throws Exception {
        // Makes the test server's country lookup answer Korea.
        FoundationRoutes.country = "kr";
        Heard heard = new Heard();
        Galvano.requestGlobalServerInfo(BRANCH, heard);

        Object[] event = heard.await();
        assertEquals(GalvanoEvent.GLOBAL_ACCESS_BRANCH, event[0]);
        assertEquals("https://common.platform.example", ((JSONObject) event[1]).getString("common"));
        // Country and key info arrive after the branch answer, so the loop idles until both are
        // in, for at most about ten seconds. On timeout it simply stops, and the assertions below
        // then fail.
        for (int i = 0; i < 1000 && !(Galvano.getInstance().isKorea() && CryptUtil.gKey != null); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(Galvano.getInstance().isKorea());
        assertEquals(32, CryptUtil.gKey.length());
    }

    @Test
    public void branchFailuresAnswerTheirCode() {
        Heard empty = new Heard();
        // An empty branch URL fails without a request. The event is read without waiting, so the
        // receiver has already been called by the time requestGlobalServerInfo returns.
        Galvano.requestGlobalServerInfo("", empty);
        assertEquals(GalvanoEvent.GLOBAL_ACCESS_BRANCH_FAILED, empty.event.get()[0]);
        assertEquals(-500, empty.event.get()[1]);
        assertEquals("BRANCH_URL_NULL", empty.event.get()[2]);

        // With game code 0 the server refuses the request, and that failure arrives
        // asynchronously, so it is awaited.
        Galvano.configureWithGlobalGameInfo(activity, "secret", 0, Market.GOOGLE, LogLevel.DEBUG);
        Heard refused = new Heard();
        Galvano.requestGlobalServerInfo(BRANCH, refused);
        assertEquals(1001, refused.await()[1]);
        assertEquals("INVALID_GAME_CODE", refused.event.get()[2]);
    }

    @Test
    public void keyInfoAppliesItsSettingsAndCommunityUrlFollowsTheGame() throws Exception {
        // The branch answer is awaited first so that key info is asked for with the service URLs
        // already in place.
        Heard branch = new Heard();
        Galvano.requestGlobalServerInfo(BRANCH, branch);
        branch.await();

        Heard keyInfo = new Heard();
        Galvano.requestKeyInfo("other", keyInfo);
        Object[] event = keyInfo.await();
        assertEquals(GalvanoEvent.KEY_INFO_SUCCESS, event[0]);
        // A successful answer installs its "k" value as the key, the AES/CBC/PKCS5Padding cipher
        // and the portrait web view orientation.
        assertEquals(((JSONObject) event[1]).getString("k"), CryptUtil.gKey);
        assertEquals("AES/CBC/PKCS5Padding", CryptUtil.encryptType);
        assertEquals(JoypleScreenOrientation.PORTRAIT, GalvanoConfig.getWebviewOrientation());

        Heard refused = new Heard();
        // An empty key id is refused with code 1002.
        Galvano.requestKeyInfo("", refused);
        assertEquals(GalvanoEvent.KEY_INFO_FAILED, refused.await()[0]);
        assertEquals(1002, refused.event.get()[1]);

        Heard community = new Heard();
        Galvano.getCommunityUrl(community);
        // The community URL carries game code 7 in its path and the language "en" as the lan
        // parameter.
        assertEquals("https://community.platform.example/7?lan=en", ((JSONObject) community.await()[1]).getString("url"));
    }

    @Test
    public void googleUserCheckAsksForThisDevice() {
        Heard branch = new Heard();
        Galvano.requestGlobalServerInfo(BRANCH, branch);
        branch.await();

        AtomicReference<JoypleResult<Boolean>> before = new AtomicReference<>();
        // A reset server knows no Google user for this device.
        Galvano.getInstance().checkExistGoogleUser(before::set);
        assertFalse(await(before).getContent());
    }
}
