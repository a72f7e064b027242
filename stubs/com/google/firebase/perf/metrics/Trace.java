/*
 * Stands in for com.google.firebase.perf.metrics.Trace of Firebase Performance Monitoring
 * (firebase-perf). Only the members the SDK calls: start and stop. Where the real one sends the
 * finished trace to the Firebase console, this one prints a line with its name and duration.
 */
package com.google.firebase.perf.metrics;

public class Trace {
    private final String name;
    private long startedAt = -1;
    private boolean stopped;

    public Trace(String name) {
        this.name = name;
    }

    /** A trace starts once; a second start, or a start after stop, is ignored. */
    public void start() {
        if (startedAt >= 0 || stopped) return;
        startedAt = System.currentTimeMillis();
        System.out.println("FirebasePerformance trace " + name + " started");
    }

    /** Only a started trace stops, and only once. */
    public void stop() {
        if (startedAt < 0 || stopped) return;
        stopped = true;
        System.out.println("FirebasePerformance trace " + name + " stopped after " + (System.currentTimeMillis() - startedAt) + " ms");
    }
}
