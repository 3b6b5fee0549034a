package com.google.android.play.core.tasks;

/** Play Core stand-in: hears a task's end. */
public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
