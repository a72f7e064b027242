/*
 * Detects whether the app runs under Google Play Games on PC by checking a system feature, and
 * forwards a keyboard input mapping to JoypleGoogleService only in that case. A holder-class
 * singleton provides the one instance.
 */
package com.galvano.platform.googlepc;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.galvano.platform.common.idp.google.JoypleGoogleService;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.List;

public class JoypleGooglePCService {

    private static final String TAG = JoypleUtil.GetClassTagName(JoypleGooglePCService.class);

    private static final class JoypleGooglePCServiceHolder {
        static final JoypleGooglePCService INSTANCE = new JoypleGooglePCService();
    }

    public static JoypleGooglePCService GetInstance() {
        return JoypleGooglePCServiceHolder.INSTANCE;
    }

    public boolean isGooglePC(Context context) {
        // This system feature name is the PC marker, and on an ordinary phone the check returns
        // false.
        final boolean isAndroidOnPC = context.getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
        if (isAndroidOnPC) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing when not running on PC, so calling it on a phone is harmless.
     */
    public void setInputKeyMapping(@NonNull Activity activity, @NonNull List<GoogleInputGroup> keyGroups) {
        if(isGooglePC(activity) == true) {
            JoypleGoogleService.getInstance().setInputKeyMapping(activity, keyGroups);
        }
    }
}
