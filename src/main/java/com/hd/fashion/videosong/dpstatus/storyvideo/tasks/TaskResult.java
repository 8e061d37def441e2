/*
 * Holds the outcome of work that finishes later. setResult or setException marks it complete, then
 * runs and drops every queued listener. A listener added after completion runs at once on the
 * adding thread. isSuccessful is true only after completion with no exception, even when the
 * result is null.
 */
package com.hd.fashion.videosong.dpstatus.storyvideo.tasks;

import java.util.ArrayList;

/**
 * The result of a lookup that completes later. Its producer completes it once, with setResult or
 * setException; listeners added after that are called at once.
 */
public class TaskResult {

    public interface OnCompleteListener {
        void onComplete(TaskResult task);
    }

    private final ArrayList<OnCompleteListener> listeners = new ArrayList<>();
    private boolean complete = false;
    private Object result;
    private Exception exception;

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    public Exception getException() {
        return exception;
    }

    public Object getResult() {
        return result;
    }

    public TaskResult addOnCompleteListener(OnCompleteListener listener) {
        if (complete) {
            listener.onComplete(this);
        } else {
            listeners.add(listener);
        }
        return this;
    }

    public void setResult(Object result) {
        this.result = result;
        finish();
    }

    public void setException(Exception exception) {
        this.exception = exception;
        finish();
    }

    private void finish() {
        complete = true;
        // Listeners run in the order they were added, on the thread that completes the task.
        // Clearing the list afterwards means no listener runs a second time.
        for (OnCompleteListener listener : listeners) {
            listener.onComplete(this);
        }
        listeners.clear();
    }
}
