package com.galvano.platform.iaa;

import android.app.Activity;

import com.galvano.platform.Answers;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.unity.plugin.IAAPlugin;
import com.galvano.platform.user.JoypleGameCharacter;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The game's set-up for the ad tests (a user logged in, a character set) and the messages Unity hears. */
public abstract class IaaTest {
    private static final String SENT = "UnitySendMessage JoyplePluginObject onComplete ";

    protected Activity activity;
    private final List<JSONObject> sent = new CopyOnWriteArrayList<>();
    private PrintStream out;

    @Before
    public void setUpGame() {
        activity = Answers.startService();
        UnityPlayer.currentActivity = activity;
        Answers.login(activity);
        JoypleGameInfoManager game = JoypleGameInfoManager.GetInstance();
        game.setCurGameCharacterInfo(new JoypleGameCharacter("hero-1", "Hero", "knight", 10, "server-1", ""));
        game.setIAAVolume(1.0f);
        game.setIAATestMode(false);
        ReflectionHelpers.setField(JoypleIAAService.GetInstance(), "mJoypleIAAHelper", null);
        ReflectionHelpers.setStaticField(JoypleRewardedAd.class, "mbAsyncJoypleIAAShow", false);
        Viewer.streamFromServer();
        out = System.out;
        System.setOut(new PrintStream(out, true) {
            @Override
            public void println(String line) {
                super.println(line);
                try {
                    if (line.startsWith(SENT)) sent.add(new JSONObject(line.substring(SENT.length())));
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }
        });
    }

    @After
    public void restoreOut() {
        System.setOut(out);
    }

    /** The n-th message Unity hears (from 0), waited for. */
    protected JSONObject sent(int n) {
        Answers.idleUntil(() -> sent.size() > n);
        return sent.get(n);
    }

    protected static JSONObject data(JSONObject message) {
        return message.optJSONObject("result").optJSONObject("data");
    }

    protected static int errorCode(JSONObject message) {
        return message.optJSONObject("result").optJSONObject("error").optInt("error_code");
    }

    protected JSONObject init() {
        int n = sent.size();
        IAAPlugin.Init("init", EAdNetworkType.ADMOB.getTypeValue());
        return sent(n);
    }

    /** Loads an ad of this Joyple unit; what Unity hears. */
    protected JSONObject load(String unit) {
        int n = sent.size();
        IAAPlugin.LoadRewardedAd("load-" + unit, unit);
        return sent(n);
    }

    protected JSONObject show(String uniqId) {
        int n = sent.size();
        IAAPlugin.Show("show", uniqId);
        return sent(n);
    }

    protected int count() {
        return sent.size();
    }
}
