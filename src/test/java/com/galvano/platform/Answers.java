package com.galvano.platform;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.common.JoypleCommonService;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import server.PlatformServer;

/** Waits (bounded), idling the main looper, for asynchronous answers; the game's set-up; what is printed. */
public final class Answers {
    public static void idleUntil(BooleanSupplier done) {
        idleUntil(done, 10000);
    }

    public static void idleUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T> T await(AtomicReference<T> answer) {
        idleUntil(() -> answer.get() != null);
        assertNotNull(answer.get());
        return answer.get();
    }

    /** Sends a request and waits for its answer. */
    public static <T> JoypleResult<T> call(Consumer<IJoypleResultCallback<T>> request) {
        AtomicReference<JoypleResult<T>> answer = new AtomicReference<>();
        request.accept(answer::set);
        return await(answer);
    }

    /** The game's set-up on a reset stand-in: the SDK initialised and the service URLs fetched. */
    public static Activity startService() {
        PlatformServer.start().reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JoypleCommonService service = JoypleCommonService.GetInstance();
        service.initialize(activity, "secret", 1, GameInfoManager.Market.GOOGLE, LogLevel.DEBUG);
        assertTrue(call((IJoypleResultCallback<JSONObject> cb) -> service.requestJoypleServiceUrl("https://gbranch.platform.example/branch", cb)).isSuccess());
        return activity;
    }

    /** Signs the example player up on the stand-in (or in, when already signed up) through the account API; returns the user key. */
    public static String login(Activity activity) {
        JoypleAuthService auth = JoypleAuthService.GetInstance();
        if (!call((IJoypleResultCallback<Void> cb) -> auth.loginWithJoin(activity, "player@example.com", "secret1", cb)).isSuccess()) {
            assertTrue(call((IJoypleResultCallback<Void> cb) -> auth.loginWithEmail(activity, "player@example.com", "secret1", cb)).isSuccess());
        }
        return Profile.getLoginUserKey();
    }

    /**
     * What is printed from its creation until close(): every line (the stand-ins print theirs), and
     * the messages to Unity that the UnityPlayer stand-in prints, parsed.
     */
    public static final class Printed implements AutoCloseable {
        public static final String SENT = "UnitySendMessage JoyplePluginObject onComplete ";
        public final List<String> lines = new CopyOnWriteArrayList<>();
        public final List<JSONObject> sent = new CopyOnWriteArrayList<>();
        private final PrintStream out = System.out;

        public Printed() {
            System.setOut(new PrintStream(out, true) {
                @Override
                public void println(String line) {
                    super.println(line);
                    lines.add(line);
                    try {
                        if (line.startsWith(SENT)) sent.add(new JSONObject(line.substring(SENT.length())));
                    } catch (JSONException e) {
                        throw new AssertionError(e);
                    }
                }
            });
        }

        /** The n-th message to Unity (from 0), waited for. */
        public JSONObject sent(int n) {
            idleUntil(() -> sent.size() > n);
            return sent.get(n);
        }

        @Override
        public void close() {
            System.setOut(out);
        }
    }
}
