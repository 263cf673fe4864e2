/*
 * Holds the continuations for the folder lookups in CloudEntry. Kinds 0 and 1 receive the root
 * folder built by FolderTask kind 1, make it the entry's owner and rerun descend or resolveFolder,
 * which then take the path that has an owner. Kind 2 handles a child-folder listing: it keeps the
 * first match and merges the rest, or otherwise creates the folder. Any other kind ignores the
 * task and yields the entry.
 */
package app.drive;

import com.belrebex.framework.PendingTask;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public final class FolderCheckContinuation implements Continuation {
    public final int kind;
    public final CloudEntry entry;

    public FolderCheckContinuation(CloudEntry cloudEntry, int kind) {
        this.kind = kind;
        this.entry = cloudEntry;
    }

    @Override // com.google.android.gms.tasks.Continuation
    public final Object then(Task task) {
        switch (this.kind) {
            case 0: {
                CloudEntry cloudEntry = this.entry;
                Task next;
                if (task.getResult() != null) {
                    cloudEntry.owner = (CloudEntry) task.getResult();
                    next = cloudEntry.descend();
                } else {
                    next = cloudEntry.drive.submit(new ErrorTask(4));
                }
                return next;
            }
            case 1: {
                CloudEntry cloudEntry2 = this.entry;
                Task next;
                if (task.getResult() != null) {
                    cloudEntry2.owner = (CloudEntry) task.getResult();
                    next = cloudEntry2.resolveFolder();
                } else {
                    next = cloudEntry2.drive.submit(new ErrorTask(3));
                }
                return next;
            }
            case 2: {
                CloudEntry cloudEntry3 = this.entry;
                // Only resolveFolder builds kind 2, and only for an entry with an owner. That
                // owner's status is Missing when it had no Drive id, which stops the step here.
                ResultCode ownerStatus = (ResultCode) cloudEntry3.owner.status.get();
                DriveService drive = cloudEntry3.drive;
                PendingTask pendingTask;
                if (ownerStatus == ResultCode.Success) {
                    if (task.isSuccessful() && task.getResult() != null && !((ArrayList) task.getResult()).isEmpty()) {
                        cloudEntry3.addChild((CloudEntry) ((ArrayList) task.getResult()).get(0));
                        // overwrite is false here, unlike the path walk in ChainedContinuation.
                        pendingTask = DriveTaskRunner.mergeResults(drive, (List) task.getResult(), false);
                    } else {
                        DriveFolder driveFolder = (DriveFolder) cloudEntry3;
                        pendingTask = driveFolder.service.submit(new FolderTask(driveFolder, 2));
                    }
                } else {
                    pendingTask = null;
                }
                // Without a Success owner the result is ErrorTask kind 3, which completes with
                // null.
                return pendingTask == null ? drive.submit(new ErrorTask(3)) : pendingTask;
            }
            default:
                return this.entry;
        }
    }
}
