/*
 * Implements the Play services Task API by hand. Subclasses fill result, exception, canceled and
 * successful, then call dispatchCompletion. That call fixes the final state once under lock, calls
 * the stored listeners, and finally notifies the single dependent task. Listeners added before
 * completion are called directly on the completing thread, not on their executor. Ones added
 * afterwards are stored and, if their outcome applies, scheduled on the given executor.
 * continueWith and continueWithTask build ContinuationTask chains on the same executor.
 */
package com.belrebex.framework;

import android.app.Activity;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public abstract class PendingTask<TResult> extends Task<TResult> {

    public ArrayList<OnCanceledListener> cancelListeners;
    public ArrayList<OnCompleteListener<TResult>> completeListeners;
    public ArrayList<OnFailureListener> failureListeners;
    public ArrayList<OnSuccessListener<TResult>> successListeners;

    /**
     * Used for listeners added without an executor and passed on to continuation tasks.
     */
    public final ExecutorService executor;
    /**
     * Guards the listener lists, completed and dependent; dispatchCompletion holds it while
     * calling every listener.
     */
    public final Object lock;
    public boolean completed, canceled, successful;
    public Exception exception;

    public TResult result;
    /**
     * Must also implement DependentTaskListener, since dispatchCompletion casts it to that
     * interface to notify it.
     */
    public PendingTask dependent;

    public PendingTask(final ExecutorService executor) {
        this.executor = executor;
        completed = canceled = successful = false;
        exception = null;
        result = null;
        lock = new Object();
    }

    public final void dispatchCompletion() {
        synchronized (lock) {
            if (!completed) {
                // Success needs the subclass to have set successful, with no cancel and no
                // exception; e.g. successful true plus a stored exception ends as failure.
                successful &= !canceled && exception == null;
                completed = true;

                // A canceled task also ends unsuccessful, so its failure listeners run after the
                // cancel listeners.
                if (canceled) {
                    if (cancelListeners != null) {
                        for (OnCanceledListener cancelListener : cancelListeners)
                            cancelListener.onCanceled();
                    }
                }

                if (successful) {
                    if (successListeners != null) {
                        for (OnSuccessListener<TResult> successListener : successListeners)
                            successListener.onSuccess(result);
                    }
                } else {
                    // A failed completion always leaves a non-null exception, so failure listeners
                    // and getException never see null after failure.
                    if (exception == null) {
                        exception = new Exception();
                    }

                    if (failureListeners != null) {
                        for (OnFailureListener failureListener : failureListeners)
                            failureListener.onFailure(exception);
                    }
                }

                if (completeListeners != null) {
                    for (OnCompleteListener<TResult> completeListener : completeListeners)
                        completeListener.onComplete(this);
                }

                // The dependent is notified last, still under lock, and then cleared, so a later
                // addDependent can register another one.
                if (dependent != null) {
                    ((DependentTaskListener) dependent).onDependencyComplete(this);
                    dependent = null;
                }
            }
        }
    }

    // Only one dependent is allowed; it is notified at once if this task has already completed.
    public final void addDependent(DependentTaskListener dependent) {
        // If the task has already completed, the new dependent is notified at once but stays
        // stored, so any further addDependent throws.
        synchronized (lock) {
            if (this.dependent != null)
                throw new InvalidParameterException();

            this.dependent = (PendingTask) dependent;

            if (completed) {
                dependent.onDependencyComplete(this);
            }
        }
    }

    @Override
    public final Task<TResult> addOnCanceledListener(final OnCanceledListener listener) {
        return addOnCanceledListener(executor, listener);
    }

    @Override
    public final Task<TResult> addOnCanceledListener(final Activity activity, final OnCanceledListener listener) {
        // Activity variants run late listeners on the activity's main executor.
        return addOnCanceledListener(activity.getMainExecutor(), listener);
    }

    @Override
    public final Task<TResult> addOnCanceledListener(Executor executor, OnCanceledListener listener) {

        synchronized (lock) {
            if (cancelListeners == null)
                cancelListeners = new ArrayList<>(1);

            cancelListeners.add(listener);

            if (completed) {
                if (canceled) {
                    // The lists are only read by dispatchCompletion, which acts once, so a
                    // listener added after completion fires only through this executor call.
                    executor.execute(new callbacks.CancelDispatchRunnable(listener, 16));
                }
            }
        }

        return this;
    }

    @Override
    public final Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(executor, listener);
    }

    @Override
    public final Task<TResult> addOnCompleteListener(final Activity activity, final OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(activity.getMainExecutor(), listener);
    }

    @Override
    public final Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener listener) {

        synchronized (lock) {
            if (completeListeners == null)
                completeListeners = new ArrayList<>(1);

            completeListeners.add(listener);

            if (completed) {
                // A complete listener added after completion is always scheduled, whatever the
                // outcome.
                executor.execute(new dispatch.ListenerDispatchRunnable(24, this, listener));
            }
        }

        return this;
    }

    @Override
    public final Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        return addOnFailureListener(executor, listener);
    }

    @Override
    public final Task<TResult> addOnFailureListener(final Activity activity, final OnFailureListener listener) {
        return addOnFailureListener(activity.getMainExecutor(), listener);
    }

    @Override
    public final Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {

        synchronized (lock) {
            if (failureListeners == null)
                failureListeners = new ArrayList<>(1);

            failureListeners.add(listener);

            if (completed) {
                if (!successful) {
                    // A late failure listener is scheduled only when the task ended unsuccessful.
                    executor.execute(new dispatch.ListenerDispatchRunnable(23, this, listener));
                }
            }
        }

        return this;
    }

    @Override
    public final Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(executor, listener);
    }

    @Override
    public final Task<TResult> addOnSuccessListener(final Activity activity, final OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(activity.getMainExecutor(), listener);
    }

    @Override
    public final Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener listener) {

        synchronized (lock) {
            if (successListeners == null)
                successListeners = new ArrayList<>(1);

            successListeners.add(listener);

            if (completed) {
                if (successful) {
                    // A late success listener is scheduled only when the task ended successful.
                    executor.execute(new dispatch.ListenerDispatchRunnable(25, this, listener));
                }
            }
        }

        return this;
    }

    @Override
    public final Task continueWith(Continuation continuation) {
        // Mode 0 makes the continuation's return value the new task's result; mode 1 waits on the
        // task the continuation returns.
        return new ContinuationTask(executor, this, continuation, 0);
    }

    @Override
    public final Task continueWithTask(Continuation continuation) {
        return new ContinuationTask(executor, this, continuation, 1);
    }

    @Override
    public final Exception getException() {
        return exception;
    }

    @Override
    public final TResult getResult() {
        return result;
    }

    @Override
    public final TResult getResult(Class aClass) {
        // Both getResult forms return the field without checking completion or failure; the class
        // argument is not used.
        return result;
    }

    @Override
    public final boolean isCanceled() {
        return canceled;
    }

    @Override
    public final boolean isComplete() {
        return completed;
    }

    @Override
    public final boolean isSuccessful() {
        // All three flags are checked, so this is false before completion even if a subclass set
        // successful early.
        return completed && !canceled && successful;
    }
}
