/*
 * Stands in for com.google.android.gms.tasks.OnCompleteListener of Google Play services Tasks: told when
 * a Task is done.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
