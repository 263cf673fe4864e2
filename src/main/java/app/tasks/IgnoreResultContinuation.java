package app.tasks;

import app.drive.DriveFolder;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/**
 * Ends the reload of a merged folder; the reload's result is not used.
 */
public final class CancelListener implements Continuation {
    public final DriveFolder folder;
    public final int mode;

    public CancelListener(DriveFolder folder, int mode) {
        this.folder = folder;
        this.mode = mode;
    }

    @Override
    public final Object then(Task task) {
        return null;
    }
}
