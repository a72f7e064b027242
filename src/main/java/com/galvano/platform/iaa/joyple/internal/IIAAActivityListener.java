/*
 * Lists an activity's lifecycle callbacks, plus its activity result and back key, so an
 * implementation can receive each event in turn. Only onCreate carries the Activity.
 */
package com.galvano.platform.iaa.joyple.internal;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * What JoypleIAAActivity hands each of its lifecycle events to; the ad screen itself.
 */
public interface IIAAActivityListener {
    /**
     * The only callback given the Activity, so an implementation that needs it has to keep it
     * here.
     */
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onRestart();

    void onStart();

    void onResume();

    void onPause();

    void onSaveInstanceState(Bundle outState);

    void onStop();

    void onDestroy();

    void onConfigurationChanged(Configuration newConfig);

    void onUserLeaveHint();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();
}
