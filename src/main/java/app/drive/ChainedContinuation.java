/*
 * Walks a slash-separated folder path one segment at a time, as the continuation that
 * CloudEntry.descend attaches to the owner's child lookup. Kind 0 handles the lookup for the first
 * segment. It keeps an existing match and merges any duplicates, or else creates the folder in
 * Drive. If more segments remain, it chains a kind 1 step. Kind 1 takes the folder produced for
 * that segment, wraps the remaining path in a new DriveFolder under it and calls descend again, so
 * each pass consumes one segment.
 */
package app.drive;

import android.util.Pair;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.List;

public final class ChainedContinuation implements Continuation {
    public final int kind;
    public final CloudEntry entry;
    /**
     * The parts come from descend's two-way split: the first segment, then everything after the
     * first run of separators, which may itself still contain separators.
     */
    public final String[] pathParts;

    public ChainedContinuation(CloudEntry cloudEntry, String[] strArr, int kind) {
        this.kind = kind;
        this.entry = cloudEntry;
        this.pathParts = strArr;
    }

    @Override // com.google.android.gms.tasks.Continuation
    public final Object then(Task task) {
        switch (this.kind) {
            case 0: {
                CloudEntry cloudEntry = this.entry;
                // A root folder has no owner to have failed, so it counts as Success.
                ResultCode ownerStatus = cloudEntry.owner == null ? ResultCode.Success : (ResultCode) cloudEntry.owner.status.get();
                DriveService drive = cloudEntry.drive;
                Task next;
                if (ownerStatus == ResultCode.Success) {
                    if (task.isSuccessful() && task.getResult() != null && !((List) task.getResult()).isEmpty()) {
                        CloudEntry found = (CloudEntry) ((List) task.getResult()).get(0);
                        cloudEntry.addChild(found);
                        // Extra matches go to mergeResults with overwrite true. The kind 3
                        // FolderCheckContinuation makes the resulting task yield the kept first
                        // match, which the kind 1 step then uses as the parent.
                        next = DriveTaskRunner.mergeResults(drive, (List) task.getResult(), true).continueWith(new FolderCheckContinuation(found, 3));
                    } else {
                        DriveFolder driveFolder = (DriveFolder) cloudEntry;
                        CloudEntry owner = driveFolder.owner;
                        String str = owner == null ? "" : ((DriveFolder) owner).fileId;
                        Pair pair = new Pair<>(driveFolder.label, str);
                        DriveOperation driveOperation = new DriveOperation(driveFolder, pair, 2);
                        CloudEntry owner2 = driveFolder.owner;
                        if (owner2 == null) {
                            next = driveFolder.service.submit(driveOperation);
                        } else {
                            next = owner2.findChild(driveFolder.label).continueWith(new TaskChainContinuation(driveFolder, 0, pair, driveOperation));
                        }
                    }
                    String[] strArr = this.pathParts;
                    // For "a/b" the parts are ["a", "b"], so a kind 1 step is chained; for "a"
                    // alone the task for this segment is returned as is.
                    if (strArr.length > 1) {
                        return next.continueWithTask(new ChainedContinuation(cloudEntry, strArr, 1));
                    }
                } else {
                    next = null;
                }
                // next is null only when the owner's status is not Success, and then a task
                // failing with ErrorTask kind 5 is returned.
                return next != null ? next : drive.submit(new ErrorTask(5));
            }
            default: {
                CloudEntry cloudEntry2 = this.entry;
                boolean successful = task.isSuccessful();
                DriveService drive = cloudEntry2.drive;
                Task next;
                // getResult is read only after isSuccessful is true. The returned folder's own
                // status must also be Success, or the walk stops with ErrorTask kind 6.
                if (successful && (ResultCode) ((CloudEntry) task.getResult()).status.get() == ResultCode.Success) {
                    CloudEntry parent = (CloudEntry) task.getResult();
                    // For "a/b/c" the first pass resolves "a", and this pass creates a folder
                    // labelled "b/c", whose descend splits it into "b" and "c".
                    String rest = this.pathParts[1];
                    next = new DriveFolder(drive, parent, rest).descend();
                } else {
                    next = drive.submit(new ErrorTask(6));
                }
                return next;
            }
        }
    }
}
