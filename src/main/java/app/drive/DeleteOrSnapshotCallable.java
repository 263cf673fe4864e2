/*
 * Runs one of two folder operations as a task. Mode 0 deletes the folder from Drive when force is
 * set or Drive reports no untrashed children; otherwise it leaves the folder and returns null. Any
 * other mode returns a copy of the cached children: always the file entries, plus the subfolders
 * unless force is set. findFiles uses this mode to answer an empty name.
 */
package app.drive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public final class DeleteOrSnapshotCallable implements Callable {
    public final DriveFolder drive;
    public final boolean force;
    public final int mode;

    public DeleteOrSnapshotCallable(DriveFolder driveFolder, boolean z, int i) {
        this.mode = i;
        this.drive = driveFolder;
        this.force = z;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws IOException {
        switch (this.mode) {
            case 0:
                DriveFolder driveFolder = this.drive;
                AtomicReference atomicReference = driveFolder.status;
                // Status starts at Success, so a skipped delete still reports success; an
                // IOException replaces it with the mapped code and is rethrown.
                atomicReference.set(ResultCode.Success);
                boolean z = this.force;
                DriveService driveService = driveFolder.service;
                try {
                    if (z || driveFolder.isEmpty()) {
                        driveService.driveClient.files().delete(driveFolder.fileId).execute();
                        driveFolder.toString();
                    } else {
                        driveFolder.toString();
                    }
                    return null;
                } catch (IOException e) {
                    driveFolder.toString();
                    atomicReference.set(DriveService.errorFromException(e));
                    throw e;
                }
            default:
                DriveFolder driveFolder2 = this.drive;
                ArrayList arrayList = new ArrayList(driveFolder2.childrenByKey.values());
                if (!this.force) {
                    arrayList.addAll(driveFolder2.childrenByName.values());
                }
                return arrayList;
        }
    }
}
