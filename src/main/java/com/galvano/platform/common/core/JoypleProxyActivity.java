package com.galvano.platform.common.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Transparent activity that starts an intent for result on behalf of the SDK and hands the
 * result to a listener, so the host activity need not forward onActivityResult.
 */
public class JoypleProxyActivity extends Activity {

    private static final String TAG = JoypleUtil.GetClassTagName(JoypleProxyActivity.class);

    private static final String EXTRA_LISTENER_ID = "joyple_proxy_listener_id";
    private static final String EXTRA_INTENT = "joyple_proxy_intent";
    private static final int REQUEST_CODE = 15100;

    public interface JoypleActivityListener {
        void onCreate(Activity activity, Bundle savedInstanceState);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * Listeners of the proxies started and not yet answered, by the id their proxy carries.
     */
    private static final Map<Integer, JoypleActivityListener> sListeners = new HashMap<>();
    private static int sNextListenerId = 0;

    public static void RunJoypleActivity(Activity activity, Intent intent, JoypleActivityListener listener) {
        int listenerId = ++sNextListenerId;
        sListeners.put(listenerId, listener);

        Intent proxyIntent = new Intent(activity, JoypleProxyActivity.class);
        proxyIntent.putExtra(EXTRA_LISTENER_ID, listenerId);
        proxyIntent.putExtra(EXTRA_INTENT, intent);
        activity.startActivity(proxyIntent);
    }

    private JoypleActivityListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListener = sListeners.get(getIntent().getIntExtra(EXTRA_LISTENER_ID, 0));
        mListener.onCreate(this, savedInstanceState);

        // A proxy made again after a configuration change is already waiting for its result.
        if (savedInstanceState == null) {
            startActivityForResult((Intent) getIntent().getParcelableExtra(EXTRA_INTENT), REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JoypleLogger.d(TAG + "onActivityResult() requestCode = %d resultCode = %d", requestCode, resultCode);
        sListeners.remove(getIntent().getIntExtra(EXTRA_LISTENER_ID, 0));
        finish();
        mListener.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
