/*
 * Stands in for com.google.firebase.perf.network.FirebasePerfUrlConnection of Firebase Performance
 * Monitoring, which is served from Google's repository only. Only the member the SDK calls:
 * instrument, which hands back the connection it is given (no network traces are recorded here).
 */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}
