/*
 * Exercises FacebookPlugin as Unity calls it, reading what the Facebook layer and the Unity
 * messages print. printed runs a batch of calls inside an Answers.Printed capture and returns the
 * lines in order. unity parses a line that starts with the SENT prefix into the message sent to
 * Unity. The tests cover debug and activation before any init, JSON event strings turned into
 * purchase or event logs, and graph, friend finder and upload calls that are refused before login
 * but answer Unity after FacebookGameSide.Login.
 */
package com.galvano.platform.unity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvano.platform.Answers;
import com.galvano.platform.common.idp.facebook.FacebookGameSide;
import com.galvano.platform.common.idp.facebook.JoypleFacebookServiceTest;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookPluginTest {
    @Before
    public void setUp() throws Exception {
        // Puts the Facebook service back so permissions and a login from another test do not carry
        // over.
        JoypleFacebookServiceTest.resetService();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** What the calls printed: Facebook's lines and the Unity messages. */
    private static List<String> printed(Runnable calls) {
        try (Answers.Printed printed = new Answers.Printed()) {
            calls.run();
            // Lines are read before the capture closes at the end of the try block.
            return printed.lines;
        }
    }

    private static JSONObject unity(String line) throws Exception {
        // The line itself is the failure message, so a failing test shows what was printed
        // instead.
        assertTrue(line, line.startsWith(Answers.Printed.SENT));
        return new JSONObject(line.substring(Answers.Printed.SENT.length()));
    }

    @Test
    public void debugFlagAndActivationReachFacebookBeforeAnyInit() {
        assertEquals(List.of("Facebook debug true", "Facebook activateApp 123"), printed(() -> {
            FacebookPlugin.SetIsDebugEnabled(true);
            FacebookPlugin.ActivateApp("123");
        }));
    }

    @Test
    public void appEventsAndPurchasesAreLogged() {
        List<String> lines = printed(() -> {
            // A logPurchase key gives a purchase log with amount and currency. The parameter map
            // has no fixed order, so the pattern below accepts both orders.
            FacebookPlugin.LogAppEvent("{\"logPurchase\":0.99,\"currency\":\"EUR\",\"parameters\":{\"item\":\"gem\",\"count\":3}}");
            FacebookPlugin.LogAppEvent("{\"logEvent\":\"level\",\"valueToSum\":5,\"parameters\":{\"n\":\"3\"}}");
            FacebookPlugin.LogAppEvent("{\"logEvent\":\"tutorial\"}");
            // Text with neither logPurchase nor logEvent, and text that is not JSON, print
            // nothing; each writes one error log instead, and those two are counted below.
            FacebookPlugin.LogAppEvent("{\"parameters\":{\"n\":\"3\"}}");
            FacebookPlugin.LogAppEvent("not json");
        });
        assertEquals(3, lines.size());
        assertTrue(lines.get(0), lines.get(0).matches("Facebook logPurchase 0\\.99 EUR \\{(item=gem, count=3|count=3, item=gem)\\}"));
        // valueToSum is printed as a double, so 5 becomes 5.0, and a missing parameters object
        // prints as an empty map.
        assertEquals("Facebook logEvent level valueToSum=5.0 {n=3}", lines.get(1));
        assertEquals("Facebook logEvent tutorial {}", lines.get(2));
        long errors = ShadowLog.getLogs().stream().filter(l -> l.msg.contains("could't logPurchase or logEvent")).count();
        assertEquals(2, errors);
    }

    @Test
    public void graphDialogsAndUploadsAnswerUnityForTheSignedInUser() throws Exception {
        // Before login the graph request is refused with status 0 and error code -1.
        JSONObject refused = unity(printed(() -> FacebookPlugin.ExecuteGraphRequest("g0", "me")).get(0));
        assertEquals(0, refused.getInt("status"));
        assertEquals(-1, refused.getJSONObject("result").getJSONObject("error").getInt("error_code"));

        // Permissions added before login end up granted next to public_profile, as the graph
        // answer's list shows.
        printed(() -> FacebookPlugin.AddPermissions("email,user_friends"));
        assertEquals("ok", FacebookGameSide.Login());
        List<String> lines = printed(() -> {
            FacebookPlugin.ExecuteGraphRequest("g1", "me/permissions");
            FacebookPlugin.OpenFriendFinderDialog("f1");
            FacebookPlugin.UploadImageToMediaLibrary("i1");
            FacebookPlugin.UploadVideoToMediaLibrary("v1");
        });
        JSONObject graph = unity(lines.get(0));
        assertEquals("g1", graph.getString("callback_id"));
        assertEquals("[{\"permission\":\"public_profile\",\"status\":\"granted\"},{\"permission\":\"email\",\"status\":\"granted\"},"
                + "{\"permission\":\"user_friends\",\"status\":\"granted\"}]", graph.getJSONObject("result").getJSONObject("data").getJSONArray("data").toString());
        // Lines alternate, a Facebook line and then its Unity answer. So i runs 2, 4, 6 over the
        // answers for f1, i1 and v1, after the graph answer at index 0.
        for (int i = 2; i <= 6; i += 2) {
            assertTrue(lines.get(i - 1), lines.get(i - 1).startsWith("Facebook "));
            assertEquals(1, unity(lines.get(i)).getInt("status"));
        }
        assertEquals("v1", unity(lines.get(6)).getString("callback_id"));
    }
}
