/*
 * Lists the children of a Drive folder as a background task; listChildren adds each string in
 * parentIds as an extra query clause. Mode 0 turns every listed item into a DriveFolder. Other
 * modes build file entries through a mode 1 FileCollector, which also stores each one in the
 * folder's childrenByKey. On an IOException the folder's status holds the mapped ResultCode and
 * null is returned, which PathResolveContinuation treats as failure.
 */
package app.drive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public final class ChildrenListCallable implements Callable {
    public final DriveFolder drive;
    public final int mode;
    public final ArrayList parentIds;

    public ChildrenListCallable(DriveFolder driveFolder, ArrayList arrayList, int i) {
        this.mode = i;
        this.drive = driveFolder;
        this.parentIds = arrayList;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        // Only 0 is a distinct mode; every other value takes the file branch.
        switch (this.mode) {
            case 0:
                ArrayList parentIds = this.parentIds;
                DriveFolder driveFolder = this.drive;
                try {
                    ArrayList arrayList = new ArrayList();
                    driveFolder.listChildren(parentIds, new FileCollector(driveFolder, arrayList, 0));
                    return arrayList;
                } catch (IOException e) {
                    AtomicReference atomicReference = driveFolder.status;
                    // Both modes record the mapped error on the folder state and return null.
                    atomicReference.set(DriveService.errorFromException(e));
                    return null;
                }
            default:
                ArrayList parentIds2 = this.parentIds;
                DriveFolder driveFolder2 = this.drive;
                try {
                    ArrayList arrayList2 = new ArrayList();
                    driveFolder2.listChildren(parentIds2, new FileCollector(driveFolder2, arrayList2, 1));
                    return arrayList2;
                } catch (IOException e2) {
                    e2.toString();
                    driveFolder2.status.set(DriveService.errorFromException(e2));
                    return null;
                }
        }
    }
}
