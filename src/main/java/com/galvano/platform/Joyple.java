package com.galvano.platform;

import android.app.Activity;

import com.galvano.platform.googlepc.GoogleInputGroup;
import com.galvano.platform.googlepc.JoypleGooglePCService;

import java.util.List;

/**
 * The SDK's static entry points, one nested class per service; each member hands the call to its
 * service.
 */
public class Joyple {

    public static class GooglePC {

        public static boolean IsGooglePC(Activity activity) {
            return JoypleGooglePCService.GetInstance().isGooglePC(activity);
        }

        public static void SetInputKeyMapping(Activity activity, List<GoogleInputGroup> keyGroups) {
            JoypleGooglePCService.GetInstance().setInputKeyMapping(activity, keyGroups);
        }
    }
}
