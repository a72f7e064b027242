/*
 * Stands in for com.google.android.gms.tasks.Task of Google Play services Tasks: the answer of a
 * Firebase or Play Games call. Only the members the SDK calls. The stand-ins hand out tasks that are
 * already done with their result (Tasks.forResult), so a listener runs at once.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {
    private final TResult mResult;

    Task(TResult result) {
        mResult = result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        listener.onSuccess(mResult);
        return this;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() {
        return true;
    }

    public TResult getResult() {
        return mResult;
    }

    public Exception getException() {
        return null;
    }
}
