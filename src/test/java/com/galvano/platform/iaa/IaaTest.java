/*
 * Sets up a game for the ad tests and reads what Unity hears. setUpGame starts the service, logs
 * in, sets a character, resets two IAA fields and routes videos through Viewer. Only then does it
 * start capturing output with Answers.Printed, which restoreOut closes. Each helper notes how many
 * messages have been heard, makes an IAAPlugin call and waits for the next message.
 */
package com.galvano.platform.iaa;

import android.app.Activity;

import com.galvano.platform.Answers;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.unity.plugin.IAAPlugin;
import com.galvano.platform.user.JoypleGameCharacter;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;

/** The game's set-up for the ad tests (a user logged in, a character set) and the messages Unity hears. */
public abstract class IaaTest {
    protected Activity activity;
    private Answers.Printed printed;

    @Before
    public void setUpGame() {
        activity = Answers.startService();
        UnityPlayer.currentActivity = activity;
        Answers.login(activity);
        JoypleGameInfoManager game = JoypleGameInfoManager.GetInstance();
        game.setCurGameCharacterInfo(new JoypleGameCharacter("hero-1", "Hero", "knight", 10, "server-1", ""));
        game.setIAAVolume(1.0f);
        game.setIAATestMode(false);
        // The helper lives on a singleton and the show flag is static, so both outlive a test.
        // Clearing them keeps an earlier load or an unfinished show from affecting the next test.
        ReflectionHelpers.setField(JoypleIAAService.GetInstance(), "mJoypleIAAHelper", null);
        ReflectionHelpers.setStaticField(JoypleRewardedAd.class, "mbAsyncJoypleIAAShow", false);
        Viewer.streamFromServer();
        // Created last, so message counts start after the set-up steps.
        printed = new Answers.Printed();
    }

    @After
    public void restoreOut() {
        printed.close();
    }

    /** The n-th message Unity hears (from 0), waited for. */
    protected JSONObject sent(int n) {
        return printed.sent(n);
    }

    protected static JSONObject data(JSONObject message) {
        // Both helpers assume the message has a result object; without one, optJSONObject yields
        // null and the next call throws.
        return message.optJSONObject("result").optJSONObject("data");
    }

    protected static int errorCode(JSONObject message) {
        return message.optJSONObject("result").optJSONObject("error").optInt("error_code");
    }

    protected JSONObject init() {
        // The size before the call is the index of the first message this call produces.
        int n = printed.sent.size();
        IAAPlugin.Init("init", EAdNetworkType.ADMOB.getTypeValue());
        return sent(n);
    }

    /** Loads an ad of this Joyple unit; what Unity hears. */
    protected JSONObject load(String unit) {
        int n = printed.sent.size();
        IAAPlugin.LoadRewardedAd("load-" + unit, unit);
        return sent(n);
    }

    protected JSONObject show(String uniqId) {
        int n = printed.sent.size();
        IAAPlugin.Show("show", uniqId);
        return sent(n);
    }

    protected int count() {
        return printed.sent.size();
    }
}
