package com.galvano.platform.common.utils;

import android.app.Activity;

import com.galvano.platform.common.internal.JoypleDialog;

/**
 * An error message in the SDK's dialog with one confirm button, shown on the activity's UI thread
 * whichever thread asks.
 */
public class AsyncErrorDialog {

    private final Activity mActivity;
    private final String mMessage;

    public AsyncErrorDialog(Activity activity, String message) {
        mActivity = activity;
        mMessage = message;
    }

    public void show() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new JoypleDialog.Builder(mActivity).setMainContent(mMessage).setPositiveButton(null).create().show();
            }
        });
    }
}
