/*
 * Forwards results delivered to this Android ResultReceiver to the listener set with setReceiver.
 * JoyplePushService registers itself, and results arrive on the Handler given to the constructor.
 */
package com.galvano.platform.push;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class RegistrationResultReceiver extends ResultReceiver {

    private IRegistrationReceiver mReceiver;
    public static final String TAG = "[RegistrationResultReceiver] ";

    public RegistrationResultReceiver(Handler handler) {
        super(handler);
    }

    public interface IRegistrationReceiver {
        public void onReceiveResult(int resultCode, Bundle resultData);
    }

    public void setReceiver(IRegistrationReceiver receiver) {
        mReceiver = receiver;
    }

    /**
     * Results that arrive before setReceiver is called are dropped.
     */
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);

        if (mReceiver != null) {
            mReceiver.onReceiveResult(resultCode, resultData);
        }
    }
}
