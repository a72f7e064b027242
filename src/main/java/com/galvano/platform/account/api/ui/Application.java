/*
 * Launches the account main activity and reports how it ended through a status callback. A
 * lock-guarded static flag makes a second call return at once while the activity is still open.
 * The result listener clears that flag before calling back. Before launch, main may capture a
 * blurred background into the shared static bitmap, then forwards the caller's bundle as intent
 * extras.
 */
package com.galvano.platform.account.api.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.exception.type.JoypleExceptionType;
import com.galvano.platform.account.ui.JoypleMainActivity;
import com.galvano.platform.common.utils.JoypleUtil;

public class Application {
    private static final String TAG = "[Application] ";
    private static final Object LOCK = new Object();
    public static final String JOYPLE_BLUR_IMAGE = "joyple_blur_image";
    public final static String JOYPLE_MAIN_ACTIVITY = "com.galvano.platform.account.ui.JoypleMainActivity";

    public static Bitmap backgroundImage = null;
    public static boolean mainFlag = false;

    public static void main(final Activity activity, Bundle args, final JoypleSession.JoypleStatusCallback authorizationCallback) {
        synchronized (LOCK) {
            if (mainFlag) {
                return;
            } else {
                mainFlag = true;
            }
        }

        try {
            Intent intent = new Intent(activity, Class.forName(JOYPLE_MAIN_ACTIVITY));
            // A null bundle is replaced with an empty one so the blur-image lookup and putExtras
            // below need no null checks.
            if (args == null) {
                args = new Bundle();
            }

            // A blurred snapshot of the calling activity is taken only when the bundle carries no
            // blur image bytes; when it does, the shared bitmap is cleared so no earlier capture
            // lingers.
            if (args.getByteArray(JOYPLE_BLUR_IMAGE) == null) {
                backgroundImage = JoypleUtil.getBackgroundWithBlur(activity, 15);
            } else {
                backgroundImage = null;
            }
            intent.putExtras(args);

            ActivityResultHelper.startActivityForResult(activity, 15002, intent, new ActivityResultHelper.ActivityResultListener() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    // The flag is released before calling back so the callback itself can start
                    // main again.
                    synchronized (LOCK) {
                        mainFlag = false;
                    }

                    // Only the user-cancel result code is reported as a failure; any other result
                    // code reports the active session as OPEN with no exception.
                    if (resultCode == JoypleMainActivity.RESULT_USER_CANCELED) {
                        authorizationCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.ACCESS_FAILED,
                                JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.USER_LOGIN_CANCELED));
                    } else {
                        authorizationCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.OPEN, null);
                    }
                }
            });
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
