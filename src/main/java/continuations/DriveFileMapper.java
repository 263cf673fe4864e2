package continuations;

import app.drive.CloudEntry;

import com.belrebex.framework.SaveFolder;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.File;

/**
 * Takes the result of a Drive step: mode 5 gives a save folder its remote folder, mode 6 removes
 * the local copy of the uploaded lock file; other modes pass nothing on.
 */
public final class DriveFileMapper implements Continuation {
    public final Object target;
    public final int mode;

    public DriveFileMapper(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public final Object then(Task task) {
        // The target's type depends on mode: a SaveFolder for mode 5, a File for mode 6.
        switch (mode) {
            case 5:
                SaveFolder folder = (SaveFolder) target;
                // A failed or empty result keeps the remote folder already set, so the next step
                // gets that one, which may be null.
                if (task.isSuccessful() && task.getResult() != null) {
                    folder.remoteFolder = (CloudEntry) task.getResult();
                }
                return folder.remoteFolder;
            case 6:
                ((File) target).delete();
                return null;
            default:
                return null;
        }
    }
}
