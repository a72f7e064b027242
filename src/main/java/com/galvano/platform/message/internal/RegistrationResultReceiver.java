/*
 * A ResultReceiver that passes each result it gets to a listener set through setReceiver. It lets
 * the registration flow swap the listener without replacing the receiver object that senders hold.
 */
package com.galvano.platform.message.internal;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.galvano.platform.common.utils.JoypleUtil;

public class RegistrationResultReceiver extends ResultReceiver {
    public static final String TAG = JoypleUtil.GetClassTagName(RegistrationResultReceiver.class);
    private IRegistrationReceiver mReceiver;

    public RegistrationResultReceiver(Handler handler) {
        super(handler);
    }
    public void setReceiver(IRegistrationReceiver receiver) {
        this.mReceiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // A result that arrives before a listener is set, or after the listener is set to null, is
        // dropped rather than queued.
        if (mReceiver != null) {
            mReceiver.onReceiveResult(resultCode, resultData);
        }
    }

    public interface IRegistrationReceiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }
}
