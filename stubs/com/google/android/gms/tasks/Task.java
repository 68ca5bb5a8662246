// Stand-in for Google Play services' com.google.android.gms.tasks.Task (play-services-tasks): the outcome of
// an asynchronous call. Tasks here are made already completed with a result (Tasks.forResult); as in the
// library, a completion listener is called on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;

    Task(TResult result) {
        this.result = result;
    }

    /**
     * Always true: no task here can fail or be cancelled, as library tasks can.
     */
    public boolean isSuccessful() {
        return true;
    }

    public Exception getException() {
        return null;
    }

    public TResult getResult() {
        return result;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
