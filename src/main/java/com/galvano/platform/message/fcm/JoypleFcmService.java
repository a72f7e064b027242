/*
 * Connects Firebase Cloud Messaging to the platform's message layer. A new registration token is
 * forwarded through the ResultReceiver held by JoypleMessageService. An incoming message is
 * flattened into a Bundle, wrapped in a JoyplePushMessage and passed to JoypleNotificationHandler.
 * Token delivery needs a receiver to be registered first; when none is set, the token is only
 * logged and goes nowhere.
 */
package com.galvano.platform.message.fcm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.message.JoypleMessageService;
import com.galvano.platform.message.internal.JoypleNotificationHandler;
import com.galvano.platform.message.model.JoyplePushMessage;

import java.util.Map;

public class JoypleFcmService extends FirebaseMessagingService {
    final String TAG = JoypleUtil.GetClassTagName(JoypleFcmService.class);

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        Log.d(TAG, "new Issued Token - " + token);
        sendTokenToReceiver(token);
    }

    private void sendTokenToReceiver(@NonNull String refreshedToken) {
        JoypleLogger.d(TAG + "sendTokenToReceiver");

        ResultReceiver receiver = JoypleMessageService.GetInstance().GetReceiver();
        if (receiver == null) {
            JoypleLogger.d(TAG + "JoyplePushService receiver is null!!!!!");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("service_tag", TAG);
        // An empty token sends result code 1 with a null Bundle, so the "service_tag" entry put
        // above does not reach the receiver on this path.
        if (TextUtils.isEmpty(refreshedToken)) {
            receiver.send(1, null);
            return;
        }
        //HANDLE TOKEN
        bundle.putString("registration_id", refreshedToken);
        // On success the receiver gets RESULT_OK (-1) with both "service_tag" and
        // "registration_id" in the Bundle.
        receiver.send(Activity.RESULT_OK, bundle);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
        Bundle bundle = new Bundle();
        //Message Data
        if (message.getData().size() > 0) {
            bundle.putString("topic", message.getFrom());
            // Data keys are copied after "topic" is set, so a data entry that is itself named
            // "topic" replaces the sender value.
            for (Map.Entry<String, String> entry : message.getData().entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        } else if (message.getNotification() != null) {
            RemoteMessage.Notification notification = message.getNotification();
            bundle.putString("title", notification.getTitle());
            bundle.putString("body", notification.getBody());
        }
        Context context = getApplicationContext();
        JoyplePushMessage pushMessage = new JoyplePushMessage(context, bundle);
        JoypleNotificationHandler.GetInstance().onReceive(context, pushMessage);
    }
}
