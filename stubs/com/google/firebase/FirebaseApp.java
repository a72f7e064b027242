/*
 * Stands in for com.google.firebase.FirebaseApp of Firebase Common (Google's firebase-common
 * library). Only the members the SDK calls: the named apps of this process, and starting one from
 * given options or from the app's `google_app_id` string resource.
 */
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static final List<FirebaseApp> sApps = new ArrayList<>();

    private final Context mContext;
    private final String mName;
    private final FirebaseOptions mOptions;

    private FirebaseApp(Context context, String name, FirebaseOptions options) {
        mContext = context;
        mName = name;
        mOptions = options;
    }

    public static List<FirebaseApp> getApps(Context context) {
        synchronized (sApps) {
            return new ArrayList<>(sApps);
        }
    }

    public static FirebaseApp getInstance() {
        synchronized (sApps) {
            for (FirebaseApp app : sApps) {
                if (app.mName.equals(DEFAULT_APP_NAME)) return app;
            }
        }
        throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
    }

    /** Starts the default app; a second default app is refused. */
    public static FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        synchronized (sApps) {
            for (FirebaseApp app : sApps) {
                if (app.mName.equals(DEFAULT_APP_NAME))
                    throw new IllegalStateException("FirebaseApp name " + DEFAULT_APP_NAME + " already exists!");
            }
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            FirebaseApp app = new FirebaseApp(appContext, DEFAULT_APP_NAME, options);
            sApps.add(app);
            return app;
        }
    }

    /** Options from the `google_app_id` string resource; null when the app has none. */
    public static FirebaseApp initializeApp(Context context) {
        synchronized (sApps) {
            for (FirebaseApp app : sApps) {
                if (app.mName.equals(DEFAULT_APP_NAME)) return app;
            }
        }
        int id = context.getResources().getIdentifier("google_app_id", "string", context.getPackageName());
        if (id == 0) return null;
        return initializeApp(context, new FirebaseOptions.Builder().setApplicationId(context.getString(id)).build());
    }

    public String getName() {
        return mName;
    }

    public Context getApplicationContext() {
        return mContext;
    }

    public FirebaseOptions getOptions() {
        return mOptions;
    }
}
