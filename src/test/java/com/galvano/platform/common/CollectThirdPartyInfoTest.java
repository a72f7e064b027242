/*
 * Checks that collectThirdPartyInfo posts the tokens stored in shared preferences together with
 * the identity-provider token, and that it posts nothing once those tokens are cleared. What
 * reached the test server is read from PolicyRoutes.collected, and idleUntil keeps running the
 * main looper until its condition holds.
 */
package com.galvano.platform.common;

import static com.galvano.platform.Answers.idleUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.galvano.platform.Answers;

import com.galvano.platform.common.core.JoypleSharedPreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.PolicyRoutes;


@RunWith(RobolectricTestRunner.class)
public class CollectThirdPartyInfoTest {

    @Test
    public void postsWithTheStoredTokensAndSendsNothingWithoutALogin() throws Exception {
        Activity activity = Answers.startService();
        JoypleCommonService service = JoypleCommonService.GetInstance();

        JoypleSharedPreferenceManager.setTokens(activity, "access-1", "refresh-1");
        service.collectThirdPartyInfo(activity, "idp-token");
        idleUntil(() -> !PolicyRoutes.collected.isEmpty());
        JSONObject sent = PolicyRoutes.collected.get(0);
        // The four fields are joined with spaces so one comparison covers them all; auth_type must
        // be 8 and auth_token the token passed in.
        assertEquals("access-1 refresh-1 8 idp-token", sent.getString("access_token") + " " + sent.getString("refresh_token")
                + " " + sent.getString("auth_type") + " " + sent.getString("auth_token"));

        JoypleSharedPreferenceManager.clearTokens(activity);
        service.collectThirdPartyInfo(activity, "idp-token");
        // With no tokens there is no post to wait for, so the test idles for 300 ms and then
        // checks that the list still holds only the first post.
        long end = System.currentTimeMillis() + 300;
        idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(1, PolicyRoutes.collected.size());
    }
}
