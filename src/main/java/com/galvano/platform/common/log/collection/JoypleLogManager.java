package com.galvano.platform.common.log.collection;

import android.content.Context;

import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

/**
 * Keeps the remote log collection settings: the application context and the level the key info
 * server hands out ("aos_log_level"). Nothing is sent from here.
 */
public class JoypleLogManager {

    private static final String TAG = JoypleUtil.GetClassTagName(JoypleLogManager.class);

    private static final class JoypleLogManagerHolder {
        static final JoypleLogManager INSTANCE = new JoypleLogManager();
    }

    public static JoypleLogManager GetInstance() {
        return JoypleLogManagerHolder.INSTANCE;
    }

    private Context mContext;
    private int mLogLevel;

    public void initialize(Context context) {
        mContext = context.getApplicationContext();
    }

    public void startWithLogLevel(int logLevel) {
        mLogLevel = logLevel;
        JoypleLogger.d(TAG + "startWithLogLevel : %d", logLevel);
    }
}
