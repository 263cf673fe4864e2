/*
 * Runs a wrapped Callable or Runnable as a PendingTask and records how it ended in the inherited
 * fields. Mode 0 casts the work to Callable and stores its return value as the result; any other
 * mode casts it to Runnable and leaves a null result. A thrown Exception is printed and stored,
 * and it marks the task failed.
 */
package com.belrebex.framework;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public final class CallableTask<TResult> extends PendingTask<TResult> implements Runnable {
    /**
     * 0 means work is a Callable; any other value means it is a Runnable, and a work object of the
     * other kind fails the cast inside the try.
     */
    public final int mode;
    public final Object work;

    public CallableTask(ExecutorService executor, Object task, int mode) {
        super(executor);
        this.mode = mode;
        work = task;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                try {
                    this.result = (TResult) ((Callable) work).call();
                    this.successful = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    this.successful = false;
                    this.exception = e;
                } finally {
                    // Completion is dispatched in finally so listeners and the dependent are
                    // notified on every path, including a failed call.
                    dispatchCompletion();
                }
                break;
            default:
                try {
                    ((Runnable) work).run();
                    this.result = null;
                    this.successful = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    this.successful = false;
                    this.exception = e;
                } finally {
                    dispatchCompletion();
                }
                break;
        }
    }
}
