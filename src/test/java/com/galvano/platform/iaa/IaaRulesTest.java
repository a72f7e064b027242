package com.galvano.platform.iaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvano.platform.Answers;
import com.galvano.platform.account.core.TokenManager;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.unity.plugin.IAAPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.IaaRoutes;

/** The rules the ad jobs rest on: the load checks, the fallbacks, the reward time and one show at a time. */
@RunWith(RobolectricTestRunner.class)
public class IaaRulesTest extends IaaTest {

    @Test
    public void loadNeedsInitAUserAndACharacter() {
        assertEquals(-5012, errorCode(load("reward-joyple")));
        init();
        TokenManager.getInstance().clear();
        assertEquals(-5002, errorCode(load("reward-joyple")));
        Answers.login(activity);
        JoypleGameInfoManager.GetInstance().setCurGameCharacterInfo(null);
        assertEquals(-5003, errorCode(load("reward-joyple")));
    }

    @Test
    public void noFillFallsBackToTheDefaultAdDownloadedIntoTheCache() throws Exception {
        init();
        JSONObject ad = data(load("reward-admob-nofill"));
        assertEquals("JOYPLE", ad.getString("iaa_type"));
        assertEquals("", ad.getJSONObject("reward").getString("item_id"));
        assertEquals(2, new File(activity.getCacheDir(), "iaa").listFiles().length);
    }

    @Test
    public void aVideoErrorExpiresTheVideoAndLoadsAgain() throws Exception {
        init();
        JSONObject ad = data(load("reward-joyple-gone"));
        assertTrue(IaaRoutes.expired.contains("promo-gone"));
        assertEquals("promo-b", IaaRoutes.tracked.get(ad.getString("tracking_id")));
    }

    @Test
    public void theRewardNeedsTheRewardTimeAndOneShowPlaysAtATime() throws Exception {
        init();
        String own = data(load("reward-joyple")).getString("uniq_id"), admob = data(load("reward-admob")).getString("uniq_id");
        int n = count();
        IAAPlugin.Show("show", own);
        assertEquals(-5013, errorCode(show(admob)));
        Viewer.watch(IaaRoutes.TIME_TO_REWARD - 2);
        assertEquals(-5006, errorCode(sent(n + 1)));
    }
}
