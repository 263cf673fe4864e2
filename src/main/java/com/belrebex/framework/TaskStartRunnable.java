/*
 * Work item submitted for a WhenAllTask. Mode 0 finishes the task as successful and not canceled,
 * and the WhenAllTask constructor submits it for an empty list. Other modes clear hasRemovedTasks
 * when a progress listener is set.
 */
package com.belrebex.framework;

public final class TaskStartRunnable implements Runnable {

    public final int mode;
    public final WhenAllTask owner;

    public TaskStartRunnable(WhenAllTask owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                PendingTask pendingTask = owner;
                pendingTask.canceled = false;
                pendingTask.successful = true;
                // Runs on the executor rather than inside the constructor, so listeners can be
                // added first and fire directly.
                pendingTask.dispatchCompletion();
                break;
            default:
                WhenAllTask whenAllTask = owner;
                if (whenAllTask.hasRemovedTasks && whenAllTask.progressListener != null) {
                    whenAllTask.tasks.size();
                    whenAllTask.hasRemovedTasks = false;
                }
                break;
        }
    }
}
