package callbacks;

import com.google.android.gms.tasks.OnCanceledListener;

/**
 * Tells a cancel listener, on the task's executor, that the task it was added to is canceled.
 */
public final class CancelDispatchRunnable implements Runnable {
    public final OnCanceledListener listener;
    public final int mode;

    public CancelDispatchRunnable(OnCanceledListener listener, int mode) {
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // No task or reason is passed, and any exception the listener throws reaches the executor.
        listener.onCanceled();
    }
}
