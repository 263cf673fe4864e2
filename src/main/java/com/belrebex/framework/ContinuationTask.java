/*
 * A task that waits on a source PendingTask and then runs a Continuation on the executor. The
 * constructor registers it as the source's single dependent, and when the source completes,
 * onDependencyComplete submits run. Mode 0 stores the continuation's return value as the result.
 * Other modes expect the continuation to return a Task, register as that task's dependent, and
 * copy its outcome when it completes.
 */
package com.belrebex.framework;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.ExecutorService;

/**
 * @noinspection unchecked
 */
public final class ContinuationTask<TResult> extends PendingTask<TResult> implements Runnable, DependentTaskListener {

    public final int mode;
    public final PendingTask source;
    public final Continuation continuation;

    public ContinuationTask(final ExecutorService executor, final PendingTask source, final Continuation continuation, int mode) {
        super(executor);
        this.mode = mode;
        this.source = source;
        this.continuation = continuation;

        // Fields are assigned before this call because addDependent calls onDependencyComplete at
        // once when the source has already completed. It throws if the source already has a
        // dependent.
        source.addDependent(this);
    }

    @Override
    public final void onDependencyComplete(final PendingTask dependency) {
        switch (mode) {
            case 0:
                if (dependency == source)
                    executor.submit(this);
                break;
            default:
                // The source triggers run; any other dependency is the task returned by the
                // continuation, whose state is copied into this one.
                if (dependency == source) {
                    executor.submit(this);
                } else {
                    canceled = dependency.canceled;

                    if (dependency.exception != null)
                        exception = dependency.exception;

                    result = (TResult) dependency.result;

                    // isSuccessful also needs completed and not canceled, and dispatchCompletion
                    // clears successful again if an exception was copied.
                    successful = dependency.isSuccessful();
                    dispatchCompletion();
                }
                break;
        }
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                final PendingTask source = this.source;
                try {
                    // The continuation receives the source task itself, whether the source
                    // succeeded, failed or was canceled.
                    this.result = (TResult) continuation.then(source);
                    this.successful = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    this.successful = false;
                    this.exception = e;
                } finally {
                    dispatchCompletion();
                }
                break;
            default:
                final PendingTask toContinue = this.source;

                Task returnValue;
                Exception thrown = null;
                try {
                    returnValue = (Task) continuation.then(toContinue);

                } catch (Exception e) {
                    e.printStackTrace();
                    returnValue = null;
                    thrown = e;
                }

                // A null returned task counts as success with a null result; an exception from the
                // continuation fails this task with that exception, as in mode 0.
                if (returnValue == null) {
                    this.result = null;
                    this.canceled = false;
                    this.successful = thrown == null;
                    this.exception = thrown;

                    dispatchCompletion();
                } else {
                    // When the returned task completes, onDependencyComplete takes its else branch
                    // and finishes this task; if it is already complete, that happens inside
                    // addDependent.
                    if (returnValue instanceof PendingTask) {
                        ((PendingTask) returnValue).addDependent(this);
                    } else {
                        throw new UnsupportedOperationException();
                    }
                }
                break;
        }
    }
}
