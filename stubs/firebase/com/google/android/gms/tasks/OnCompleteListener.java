// Stand-in for Play services' OnCompleteListener, part of the Firebase stand-in.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
