/*
 * Runs the rewarded-ad plugin through helpers inherited from IaaTest, while the IaaRoutes server
 * picks the network for each ad unit and records tracked loads and reported views. init must
 * succeed before load or show. load answers the ad's type, reward, unique id and tracking id, and
 * show plays the ad with Viewer and answers its reward. SetVolume and SetTestMode take effect only
 * from the next load on.
 */
package com.galvano.platform.unity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.galvano.platform.Answers;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.iaa.IaaTest;
import com.galvano.platform.iaa.Viewer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.IaaRoutes;

/** The rewarded-ad jobs as Unity calls them. */
@RunWith(RobolectricTestRunner.class)
public class IAAPluginTest extends IaaTest {

    @Test
    public void initStartsAdMobAndOwnAdsButNotOnPC() {
        assertEquals(1, init().optInt("status"));
        // Once the device reports the PC feature, a second init fails with -5014.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", true);
        assertEquals(-5014, errorCode(init()));
    }

    @Test
    public void volumeAndTestModeApplyOnTheNextLoad() throws Exception {
        init();
        IAAPlugin.SetVolume(0f);
        load("reward-joyple");
        // The last player that Viewer created belongs to this load, and its left volume shows the
        // 0 set before it.
        assertEquals(0f, shadowOf(Viewer.players.get(Viewer.players.size() - 1)).getLeftVolume(), 0f);

        // AdMob has no fill for this unit; its test unit, used in test mode off the live server, fills.
        IAAPlugin.SetTestMode(true);
        // While the account server is still the default one, the no-fill unit is served by the
        // JOYPLE ad; once the account entry changes, the AdMob test unit serves it.
        assertEquals("JOYPLE", data(load("reward-admob-nofill")).getString("iaa_type"));
        JoypleServer.getInstance().getServersJson().put("account", "https://account-qa.platform.example");
        assertEquals("ADMOB", data(load("reward-admob-nofill")).getString("iaa_type"));
    }

    @Test
    public void loadAnswersTheAdOfTheNetworkTheServerPicks() throws Exception {
        init();
        JSONObject own = data(load("reward-joyple")), admob = data(load("reward-admob"));
        assertEquals("JOYPLE", own.getString("iaa_type"));
        assertEquals("gem", own.getJSONObject("reward").getString("item_id"));
        assertEquals(10, own.getJSONObject("reward").getInt("count"));
        assertEquals("ADMOB", admob.getString("iaa_type"));
        assertEquals("reward-admob", admob.getString("joyple_ad_unit_id"));
        assertEquals("ca-app-pub-1234567890123456/2345678901", admob.getString("ad_network_ad_unit_id"));
        assertEquals(1, admob.getJSONObject("reward").getInt("count"));
        for (JSONObject ad : new JSONObject[]{own, admob}) {
            // Every loaded ad has a non-empty unique id, and the server has tracked its tracking
            // id.
            assertFalse(ad.getString("uniq_id").isEmpty());
            assertTrue(IaaRoutes.tracked.containsKey(ad.getString("tracking_id")));
        }
    }

    @Test
    public void showPlaysTheAdAndGrantsItsRewardOnce() throws Exception {
        init();
        JSONObject own = data(load("reward-joyple"));
        // The current message count, so sent(n) picks the first answer after Show.
        int n = count();
        IAAPlugin.Show("show", own.getString("uniq_id"));
        // Watching one second past TIME_TO_REWARD earns the reward and reports that view time.
        Viewer.watch(IaaRoutes.TIME_TO_REWARD + 1);
        assertEquals("gem", data(sent(n)).getString("item_id"));
        Answers.idleUntil(() -> IaaRoutes.views.size() == 1);
        JSONObject view = IaaRoutes.views.get(0);
        assertEquals(own.getString("tracking_id"), view.getString("tracking_id"));
        assertEquals(IaaRoutes.TIME_TO_REWARD + 1, view.getInt("view_time"));
        // Showing the same ad again fails with -5005, so each load grants its reward once.
        assertEquals(-5005, errorCode(show(own.getString("uniq_id"))));

        JSONObject admob = data(load("reward-admob"));
        assertEquals("reward", data(show(admob.getString("uniq_id"))).getString("item_id"));
        // Views reach the server in the background, so the test waits until the count reaches 3
        // after the AdMob show.
        Answers.idleUntil(() -> IaaRoutes.views.size() == 3);
    }
}
