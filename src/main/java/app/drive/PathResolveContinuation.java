/*
 * Runs after a folder's file lookup and decides how findFiles finishes. A failed task, a null list
 * or a non-Success folder status ends with ErrorTask(1). Without recursion the list is returned as
 * it is. With recursion, the first path segment picks the subfolders to search, and
 * ChildLookupContinuation carries on from there.
 */
package app.drive;

import app.tasks.ValueTask;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.List;

public final class PathResolveContinuation implements Continuation {
    public final DriveFolder drive;
    public final String path;
    public final boolean recursive;
    public final boolean flag;
    public final String basePath;

    public PathResolveContinuation(DriveFolder driveFolder, boolean z, String str, boolean z2, String str2) {
        this.drive = driveFolder;
        this.recursive = z;
        this.path = str;
        this.flag = z2;
        this.basePath = str2;
    }

    @Override // com.google.android.gms.tasks.Continuation
    public final Object then(Task task) {
        DriveFolder driveFolder = this.drive;
        List list = (List) task.getResult();
        Object obj = driveFolder.status.get();
        ResultCode resultCode = ResultCode.Success;
        DriveTaskRunner service = driveFolder.service;
        if (obj != resultCode || !task.isSuccessful() || list == null) {
            return service.submit(new ErrorTask(1));
        }
        boolean z = this.recursive;
        if (!z) {
            return service.submit(new ValueTask(list, 3));
        }
        String str = this.path;
        String str2 = str == null ? "" : str;
        // Splits at the first run of slashes or backslashes into at most two parts: "a//b\c" gives
        // ["a", "b\c"], and "x" gives ["x"].
        String[] strArrSplit = str2.split("(/|\\\\)+", 2);
        // A path with one segment names no subfolder, so findChild gets the empty name and returns
        // all subfolders.
        String str3 = strArrSplit.length > 1 ? strArrSplit[0] : "";
        return driveFolder.findChild(str3).continueWithTask(new ChildLookupContinuation(driveFolder, this.flag, list, this.basePath, strArrSplit, z));
    }
}
