/*
 * Stands in for com.google.firebase.messaging.FirebaseMessagingService of Firebase Cloud Messaging.
 * Only the members the SDK's subclasses use: an Android Service whose message and new-token hooks do
 * nothing until overridden. Delivery (Firebase calling them) is done by tests or the example.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
