/*
 * Stands in for Google Play services' advertising-id client (play-services-ads-identifier): the
 * device's advertising id, made on first use and kept in this stand-in's own preferences.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /** Blocking in the real client, so called off the main thread. */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        SharedPreferences preferences = context.getSharedPreferences("advertising_id_stand_in", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).apply();
        }
        return new Info(id);
    }
}
