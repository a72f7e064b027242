/*
 * Stands in for com.google.firebase.perf.FirebasePerformance of Firebase Performance Monitoring
 * (firebase-perf). Only the members the SDK calls: the collection switch (on until switched off)
 * and named traces.
 */
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {
    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    private volatile boolean collectionEnabled = true;

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public void setPerformanceCollectionEnabled(boolean enable) {
        collectionEnabled = enable;
    }

    public boolean isPerformanceCollectionEnabled() {
        return collectionEnabled;
    }

    public Trace newTrace(String traceName) {
        return new Trace(traceName);
    }
}
