/*
 * Stands in for com.google.firebase.iid.FirebaseInstanceId of Firebase Instance ID. Only the members
 * the SDK calls. The token belongs to the app install: made once from the default app's id and a
 * random part, kept in the app's preferences, and handed out again afterwards.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS = "com.google.firebase.iid.stand-in";

    private final FirebaseApp mApp;

    private FirebaseInstanceId(FirebaseApp app) {
        mApp = app;
    }

    /** Throws IllegalStateException when no default app was started. */
    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance());
    }

    public String getToken() {
        Context context = mApp.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = mApp.getOptions().getApplicationId() + ":" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String token = getToken();
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
