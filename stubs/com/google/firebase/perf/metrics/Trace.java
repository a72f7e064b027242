/*
 * Stands in for com.google.firebase.perf.metrics.Trace of Firebase Performance Monitoring
 * (firebase-perf). Only the members the SDK calls: start and stop. Where the real one sends the
 * finished trace to the Firebase console, this one prints a line with its name and duration.
 */
package com.google.firebase.perf.metrics;

public class Trace {
    private final String name;
    private long startedAt;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startedAt = System.currentTimeMillis();
        System.out.println("FirebasePerformance trace " + name + " started");
    }

    public void stop() {
        System.out.println("FirebasePerformance trace " + name + " stopped after " + (System.currentTimeMillis() - startedAt) + " ms");
    }
}
