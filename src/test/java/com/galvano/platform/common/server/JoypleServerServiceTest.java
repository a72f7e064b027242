/*
 * Checks the branch request that fills JoypleServer's addresses. setUp starts and resets
 * PlatformServer and initializes the game info with a key, game code 7 and the Google market. Each
 * test then asks the branch URL and blocks on the answer with await.
 */
package com.galvano.platform.common.server;

import static com.galvano.platform.Answers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvano.platform.GameInfoManager.Market;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JoypleResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import server.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class JoypleServerServiceTest {
    private static final String BRANCH = "https://gbranch.platform.example/branch";

    @Before
    public void setUp() {
        PlatformServer.start().reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JoypleGameInfoManager.GetInstance().initialize(activity, "secret", 7, Market.GOOGLE);
    }

    @Test
    public void branchAnswerFillsTheServiceUrls() {
        AtomicReference<JoypleResult<JSONObject>> answer = new AtomicReference<>();
        // The capitalized variant hands back the branch answer itself. JoypleServer keeps that
        // same JSON as its servers JSON, alongside the common and bill URLs read from it.
        JoypleServerService.RequestGlobalServerInfo(BRANCH, answer::set);

        assertTrue(await(answer).isSuccess());
        assertEquals("https://common.platform.example", JoypleServer.getInstance().getCommonServerUrl());
        assertEquals("https://bill.platform.example", JoypleServer.getInstance().getBillServerUrl());
        assertEquals(answer.get().getContent(), JoypleServer.getInstance().getServersJson());
    }

    @Test
    public void gameCodeAndVersionFormHandsOnTheServerError() {
        AtomicReference<JoypleResult<Void>> answer = new AtomicReference<>();
        // This form takes the game code and version as arguments. Game code 0 gets the server's
        // 1001 INVALID_GAME_CODE error passed through unchanged.
        JoypleServerService.requestGlobalServerInfo(BRANCH, 0, "1.0", answer::set);

        assertFalse(await(answer).isSuccess());
        assertEquals(1001, answer.get().getErrorCode());
        assertEquals("INVALID_GAME_CODE", answer.get().getErrorMessage());
    }
}
