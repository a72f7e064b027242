/*
 * Hosts a rewarded ad screen by passing its lifecycle to a listener fetched from
 * JoypleMediationManager, using the "uniq_id" extra as the lookup key. If no listener is found,
 * onCreate finishes the activity immediately. Each later callback first calls super and then
 * forwards to the listener only when it is non-null, so an activity that finished early does
 * nothing. Back presses skip super, so leaving the screen is up to the listener.
 * onConfigurationChanged is final, so subclasses cannot override it.
 */
package com.galvano.platform.iaa;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.iaa.joyple.internal.IIAAActivityListener;
import com.galvano.platform.iaa.joyple.internal.JoypleMediationManager;

public class JoypleIAAActivity extends Activity {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleIAAActivity.class);

    /**
     * Set once in onCreate. It stays null when the lookup fails, and every forwarder checks for
     * that.
     */
    private IIAAActivityListener mActivityListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This value is the key for the mediation manager lookup below, and it may be null if the
        // extra is absent.
        String uniqId = getIntent().getStringExtra("uniq_id");
        JoypleLogger.d(TAG + "uniqId : " + uniqId);

        mActivityListener = JoypleMediationManager.GetInstance().getRewaredAdView(uniqId);

        // Finishing and returning means the listener's onCreate never runs, and the later
        // lifecycle callbacks skip forwarding.
        if ( mActivityListener == null ) {
            JoypleLogger.d(TAG + "mActivityListener is null!!!!");
            finish();
            return;
        }

        mActivityListener.onCreate(this, savedInstanceState);
    }

    protected void onRestart() {
        super.onRestart();
        if( mActivityListener != null ) {
            mActivityListener.onRestart();
        }
    }

    protected void onStart() {
        super.onStart();
        if( mActivityListener != null) {
            mActivityListener.onStart();
        }
    }

    protected void onResume() {
        super.onResume();
        if( mActivityListener != null) {
            mActivityListener.onResume();
        }
    }

    protected void onPause() {
        super.onPause();
        if( mActivityListener != null ) {
            mActivityListener.onPause();
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if( mActivityListener != null ) {
            mActivityListener.onSaveInstanceState(outState);
        }
    }

    protected void onStop() {
        super.onStop();
        if( mActivityListener != null ) {
            mActivityListener.onStop();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        if( mActivityListener != null ) {
            mActivityListener.onDestroy();
        }
    }

    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if( mActivityListener != null ) {
            mActivityListener.onConfigurationChanged(newConfig);
        }
    }

    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if( mActivityListener != null ) {
            mActivityListener.onUserLeaveHint();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if( mActivityListener != null ) {
            mActivityListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * super is not called, so the default back behaviour happens only if the listener closes the
     * activity itself.
     */
    public void onBackPressed() {
        if( mActivityListener != null ) {
            mActivityListener.onBackPressed();
        }
    }
}
