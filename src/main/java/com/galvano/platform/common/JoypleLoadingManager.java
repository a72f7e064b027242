package com.galvano.platform.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

/**
 * A modal spinner over the activity while the SDK waits for the server. One at a time: showing it
 * again while shown does nothing, and hiding it when it is not shown is harmless.
 */
public class JoypleLoadingManager {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleLoadingManager.class);

    private static final class JoypleLoadingManagerHolder {
        static final JoypleLoadingManager INSTANCE = new JoypleLoadingManager();
    }

    public static JoypleLoadingManager GetInstance() {
        return JoypleLoadingManagerHolder.INSTANCE;
    }

    private Dialog mProgressDialog;

    public void initialize(Activity activity) {
        JoypleLogger.d(TAG + "initialize : %s", activity.getLocalClassName());
    }

    /**
     * @param runOnUiThread true posts the work to the activity's UI thread; false runs it on the
     *                      calling thread, which must be the UI thread.
     */
    public void showProgress(final Activity activity, boolean runOnUiThread) {
        run(activity, runOnUiThread, new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    return;
                }
                mProgressDialog = new Dialog(activity);
                mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mProgressDialog.setContentView(new ProgressBar(activity));
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }
        });
    }

    public void hideProgress(Activity activity, boolean runOnUiThread) {
        run(activity, runOnUiThread, new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = null;
            }
        });
    }

    private void run(Activity activity, boolean runOnUiThread, Runnable runnable) {
        if (runOnUiThread) {
            activity.runOnUiThread(runnable);
        } else {
            runnable.run();
        }
    }
}
