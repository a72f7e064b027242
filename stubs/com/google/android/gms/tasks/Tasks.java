/*
 * Stands in for com.google.android.gms.tasks.Tasks of Google Play services Tasks: the done tasks the
 * Firebase and Play Games stand-ins hand out.
 */
package com.google.android.gms.tasks;

public final class Tasks {
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result);
    }
}
