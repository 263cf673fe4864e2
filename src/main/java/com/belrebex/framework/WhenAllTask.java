/*
 * Completes once every PendingTask in a list has completed. It tracks the unfinished tasks in the
 * caller's own list, which it shrinks, so that list must be mutable. It registers as the single
 * dependent of each task. onDependencyComplete removes finished tasks and folds their cancel,
 * success and exception into this task, and completes when the list is empty. An empty input list
 * completes through TaskStartRunnable on the executor.
 */
package com.belrebex.framework;

import com.google.android.gms.tasks.Task;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class WhenAllTask extends PendingTask<Void> implements DependentTaskListener {

    public retry.ProgressListener progressListener;
    /**
     * Set when tasks that had already finished were dropped during construction; TaskStartRunnable
     * clears it.
     */
    public boolean hasRemovedTasks = false;
    /**
     * True while registering, so callbacks from already-completed tasks update the flags but leave
     * the list alone while it is being iterated.
     */
    public boolean adding;
    public final List tasks;

    public WhenAllTask(final ExecutorService executor, final List<Task<?>> tasks) {
        super(executor);

        // Starts true; any unsuccessful dependency clears it.
        this.successful = true;

        if (tasks.isEmpty()) {
            this.tasks = null;
            executor.submit(new TaskStartRunnable(this, 0));
        } else {
            Iterator iterator = tasks.iterator();
            while (iterator.hasNext()) {
                // Every element is checked before any registration, so a list with a
                // non-PendingTask registers nothing.
                if (!(iterator.next() instanceof PendingTask<?>)) {
                    throw new UnsupportedOperationException();
                }
            }

            adding = true;
            this.tasks = tasks;

            final int initialSize = tasks.size();

            for (Object task : tasks) {
                ((PendingTask<?>) task).addDependent(this);
            }
            adding = false;

            // Tasks that finished during registration were not removed by the callbacks, so they
            // are dropped here; e.g. three tasks with one already complete leave two.
            if (this.tasks.size() == 1) {
                if (((PendingTask<?>) this.tasks.iterator().next()).completed) {
                    this.tasks.clear();
                }
            } else {
                this.tasks.removeIf(new CompletedTaskPredicate());
            }

            hasRemovedTasks = this.tasks.size() < initialSize;

            // If every task finished during registration, completion happens here with the flags
            // the callbacks gathered.
            if (this.tasks.isEmpty()) {
                dispatchCompletion();
            }
        }
    }

    @Override
    public final void onDependencyComplete(final PendingTask dependency) {
        if (this.tasks.contains(dependency)) {

            if (!this.adding) {
                this.tasks.remove(dependency);
                if (this.progressListener != null) {
                    this.tasks.size();
                }
            }

            if (dependency.canceled) {
                canceled = true;
            }

            if (!dependency.isSuccessful()) {
                successful = false;
            }

            // With several failures, the last exception reported wins.
            if (dependency.exception != null) {
                this.exception = dependency.exception;
            }

            // While adding is true the list never shrinks, so completion during construction is
            // left to the constructor.
            if (this.tasks.isEmpty()) {
                dispatchCompletion();
            }
        }
    }
}
