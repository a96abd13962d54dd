// Stand-in for Google Play services' Task (com.google.android.gms:play-services-tasks): an already-finished asynchronous result.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/** A finished task: either a result or an exception. Listeners hear of it on the main thread. */
public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /** The result; a failed task throws, as the real one does. */
    public TResult getResult() {
        if (exception != null) {
            // The real Task throws RuntimeExecutionException for a failed task, not
            // IllegalStateException.
            throw new IllegalStateException(exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
