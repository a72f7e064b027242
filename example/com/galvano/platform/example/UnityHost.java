package com.galvano.platform.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.galvano.platform.GameInfoManager;
import com.galvano.platform.LogLevel;
import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.common.JoypleCommonService;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.user.JoypleGameCharacter;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.*;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.PlatformServer;

/**
 * Plays the Unity player for the SDK: the game's activity, the platform server stand-in, the game's
 * Java-side set-up, then each line of the file -Dcalls names, "<class> <static method> <args…>", called
 * the way Unity's CallStatic calls the plugins. Arguments are split at spaces, the last one taking the
 * rest of the line (so it may be JSON); a class name without a package is a Unity plugin's. Each return
 * value is printed after "=", each message to Unity by the UnityPlayer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    private static final String CLIENT_SECRET = "example-client-secret";
    private static final int GAME_CODE = 1001;
    private static final String BRANCH_URL = "https://gbranch.platform.example/branch";
    private static final String PLUGIN_PACKAGE = "com.galvano.platform.unity.plugin.";
    // After each call the main looper runs until nothing has been printed for QUIET, at most for LIMIT.
    private static final long QUIET = 700, LIMIT = 10000;

    private static volatile long sLastPrint;

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(UnityHost.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true) {
            @Override
            public void println(String x) {
                super.println(x);
                sLastPrint = System.currentTimeMillis();
            }
        });

        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // The game's activity is the app's launcher, which notifications open.
        ComponentName game = new ComponentName(activity, GameActivity.class);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, launcher);
        PlatformServer.start();

        JoypleCommonService.GetInstance().initialize(activity, CLIENT_SECRET, GAME_CODE, GameInfoManager.Market.GOOGLE, LogLevel.DEBUG);
        final List<JoypleResult<JSONObject>> branch = new ArrayList<>();
        JoypleCommonService.GetInstance().requestJoypleServiceUrl(BRANCH_URL, new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                branch.add(result);
            }
        });
        settle(() -> !branch.isEmpty());
        if (branch.isEmpty()) System.out.println("set-up: no answer from " + BRANCH_URL);
        else if (branch.get(0).isSuccess()) System.out.println("set-up: service URLs " + branch.get(0).getContent());
        else System.out.println("set-up: " + branch.get(0).getErrorCode() + " " + branch.get(0).getErrorMessage());
        // The game tells the SDK which character its user plays.
        JoypleGameInfoManager.GetInstance().setCurGameCharacterInfo(new JoypleGameCharacter("hero-1", "Hero", "knight", 10, "server-1", ""));

        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(System.getProperty("calls", "/dev/stdin"))))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                try {
                    call(line);
                } catch (InvocationTargetException e) {
                    System.out.println("!! " + e.getCause());
                } catch (Exception e) {
                    System.out.println("!! " + e);
                }
                settle(() -> true);
            }
        }
    }

    /**
     * The game's own login through the account API, as a line of the calls file:
     * "com.galvano.platform.example.UnityHost Login <email> <password>". Signs the user up on the
     * stand-in the first time, logs in after that, and prints the user key.
     */
    public static void Login(final String email, final String password) {
        final Activity activity = UnityPlayer.currentActivity;
        final IJoypleResultCallback<Void> print = new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                System.out.println(result.isSuccess() ? "login: userkey " + Profile.getLoginUserKey()
                        : "login: " + result.getErrorCode() + " " + result.getErrorMessage());
            }
        };
        JoypleAuthService.GetInstance().loginWithJoin(activity, email, password, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (result.getErrorCode() == -113) JoypleAuthService.GetInstance().loginWithEmail(activity, email, password, print);
                else print.onResult(result);
            }
        });
    }

    private static void call(String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        if (words.length < 2) throw new IllegalArgumentException("expected <class> <static method> <args…>");
        String rest = words.length > 2 ? words[2] : "";
        Class<?> type = Class.forName(words[0].contains(".") ? words[0] : PLUGIN_PACKAGE + words[0]);

        List<Method> candidates = new ArrayList<>();
        for (Method m : type.getMethods())
            if (m.getName().equals(words[1]) && Modifier.isStatic(m.getModifiers())) candidates.add(m);
        candidates.sort(Comparator.comparingInt((Method m) -> m.getParameterCount()).reversed());

        for (Method m : candidates) {
            Class<?>[] types = m.getParameterTypes();
            String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+", types.length);
            if (args.length != types.length) continue;
            Object[] values = new Object[types.length];
            try {
                for (int i = 0; i < types.length; i++) values[i] = convert(args[i], types[i]);
            } catch (IllegalArgumentException e) {
                continue;
            }
            Object answer = m.invoke(null, values);
            System.out.println("= " + (m.getReturnType() == void.class ? "void" : String.valueOf(answer)));
            return;
        }
        throw new NoSuchMethodException(type.getName() + "." + words[1] + " taking \"" + rest + "\"");
    }

    /** As Unity passes them: text, numbers and booleans (NumberFormatException is an IllegalArgumentException). */
    private static Object convert(String arg, Class<?> type) {
        if (type == String.class) return arg;
        if (type == int.class || type == Integer.class) return Integer.valueOf(arg);
        if (type == long.class || type == Long.class) return Long.valueOf(arg);
        if (type == float.class || type == Float.class) return Float.valueOf(arg);
        if (type == double.class || type == Double.class) return Double.valueOf(arg);
        if ((type == boolean.class || type == Boolean.class) && (arg.equals("true") || arg.equals("false"))) return Boolean.valueOf(arg);
        throw new IllegalArgumentException("cannot pass \"" + arg + "\" as " + type.getSimpleName());
    }

    /** Runs the main looper (its clock kept with real time) until done and quiet, or for LIMIT at most. */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        long start = System.currentTimeMillis();
        long now;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            now = System.currentTimeMillis();
        } while ((!done.getAsBoolean() || now - Math.max(start, sLastPrint) < QUIET) && now - start < LIMIT);
    }
}
