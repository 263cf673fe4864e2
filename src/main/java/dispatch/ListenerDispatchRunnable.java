/*
 * Delivers a stored listener for a completed PendingTask, casting the listener by kind; any kind
 * other than 23 or 24 takes the success path.
 */
package dispatch;

import com.belrebex.framework.PendingTask;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Calls a listener added to an already completed task: kind 23 the failure listener, 24 the
 * complete listener, 25 the success listener.
 */
public final class ListenerDispatchRunnable implements Runnable {
    public final int kind;
    public final PendingTask task;
    public final Object listener;

    public ListenerDispatchRunnable(int kind, PendingTask task, Object listener) {
        this.kind = kind;
        this.task = task;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // A kind that does not match its listener's type throws ClassCastException at the cast.
        switch (kind) {
            case 23:
                ((OnFailureListener) listener).onFailure(task.getException());
                return;
            case 24:
                ((OnCompleteListener) listener).onComplete(task);
                return;
            // The result from getResult is passed straight through, so this path relies on the
            // task having succeeded.
            default:
                ((OnSuccessListener) listener).onSuccess(task.getResult());
        }
    }
}
