package com.galvano.platform.message.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.message.internal.JoypleNotificationHandler;
import com.galvano.platform.message.model.JoyplePushMessage;

/**
 * Receives the alarm JoypleMessageService.SendLocalPush set: shows its extras as a notification and
 * forgets the fired event id.
 */
public class JoypleLocalPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        JoypleSharedPreferenceManager.removeLocalPushEventID(context, extras.getInt("local_push_event_id"));
        JoypleNotificationHandler.GetInstance().onReceive(context, new JoyplePushMessage(context, extras));
    }
}
