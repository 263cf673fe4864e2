package app.tasks;

import app.drive.DriveFolder;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/**
 * Ends the deletion of a merged folder; its result is not used.
 */
public final class IgnoreResultContinuation implements Continuation {
    public final DriveFolder folder;
    public final int mode;

    public IgnoreResultContinuation(DriveFolder folder, int mode) {
        this.folder = folder;
        this.mode = mode;
    }

    @Override
    public final Object then(Task task) {
        // Returns null whatever the task's outcome, so a failed delete does not surface from this
        // continuation.
        return null;
    }
}
