// Stand-in for Play services' Task, part of the Firebase stand-in: a task that has already
// succeeded with its result.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public TResult getResult() {
        return result;
    }

    public Exception getException() {
        return null;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        // Calls back at once; Play services posts listeners to the main thread.
        listener.onComplete(this);
        return this;
    }
}
