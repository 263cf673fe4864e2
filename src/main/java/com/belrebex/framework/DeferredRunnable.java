/*
 * Runs an activity callback only while the activity is resumed. Mode 0 runs it at once if the
 * activity is resumed, and otherwise queues a mode-1 copy on the activity's deferred UI tasks. A
 * mode-1 run executes the callback and then asks the activity to run its next pending task, so
 * queued callbacks drain one after another.
 */
package com.belrebex.framework;

public final class DeferredRunnable implements Runnable {

    public final int mode;
    public final HostActivity activity;
    public final Runnable callback;

    public DeferredRunnable(HostActivity hostActivity, Runnable activityCallback, int mode) {
        this.mode = mode;
        this.activity = hostActivity;
        this.callback = activityCallback;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                if (this.activity.resumed) {
                    this.callback.run();
                } else {
                    // Not resumed yet: queue the callback to run once the activity resumes
                    this.activity.deferredUiTasks.add(new DeferredRunnable(this.activity, this.callback, 1));
                }
                break;
            default:
                this.callback.run();
                this.activity.runNextPendingTask();
                break;
        }
    }
}
