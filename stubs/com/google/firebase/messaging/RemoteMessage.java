/*
 * Stands in for com.google.firebase.messaging.RemoteMessage of Firebase Cloud Messaging. Only the
 * members the SDK reads. It is built from the Bundle a message arrives in: "from" is the sender,
 * "gcm.notification.title"/"gcm.notification.body" make the notification part, every other string
 * is a data pair.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle;
    }

    public String getFrom() {
        return mBundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : mBundle.keySet()) {
            Object value = mBundle.get(key);
            if (value instanceof String && !key.equals("from") && !key.startsWith(NOTIFICATION_PREFIX))
                data.put(key, (String) value);
        }
        return data;
    }

    public Notification getNotification() {
        String title = mBundle.getString(NOTIFICATION_PREFIX + "title");
        String body = mBundle.getString(NOTIFICATION_PREFIX + "body");
        if (title == null && body == null) return null;
        return new Notification(title, body);
    }

    @Override
    public String toString() {
        return "RemoteMessage{from=" + getFrom() + ", data=" + getData() + "}";
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;

        Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }
}
