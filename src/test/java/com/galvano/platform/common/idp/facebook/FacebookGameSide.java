package com.galvano.platform.common.idp.facebook;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.unity3d.player.UnityPlayer;

import java.util.function.Consumer;

/**
 * The game's Java side of Facebook sign-in, for the tests and the host example (no Unity plugin signs
 * in): JoypleFacebookService's public calls on the Unity player's activity, each answer as text.
 */
public class FacebookGameSide {
    private static JoypleFacebookService service() {
        return JoypleFacebookService.getInstance();
    }

    private static String answer(Consumer<IJoypleResultCallback<Void>> call) {
        final String[] answer = {"no answer"};
        call.accept(new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                answer[0] = result.isSuccess() ? "ok" : result.getErrorCode() + " " + result.getErrorMessage();
            }
        });
        return answer[0];
    }

    public static String Init() {
        return answer(cb -> service().init(UnityPlayer.currentActivity, cb));
    }

    public static String Login() {
        return answer(cb -> service().login(UnityPlayer.currentActivity, cb));
    }

    public static String AutoLogin() {
        return answer(cb -> service().autoLogin(UnityPlayer.currentActivity, cb));
    }

    public static void Expires() {
        service().expires();
    }

    /** User id, access token and email, "|"-separated. */
    public static String User() {
        return service().getfacebookUserID() + "|" + service().getFacebookAccessToken() + "|" + service().getFacebookEmail();
    }
}
