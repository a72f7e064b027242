package com.galvano.platform.message.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether one of the app's activities is started. It is registered from a running activity,
 * whose own start has passed, so that one counts as started from the beginning.
 */
public class JoypleAppStatus implements Application.ActivityLifecycleCallbacks {

    private int mStartedCount = 1;

    public boolean isForeground() {
        return mStartedCount > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (mStartedCount > 0) mStartedCount--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
