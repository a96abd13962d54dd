// Stand-in for Google Play services' OnCompleteListener (com.google.android.gms:play-services-tasks).
package com.google.android.gms.tasks;

/** Called once a task has finished. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
