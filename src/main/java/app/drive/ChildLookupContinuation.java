/*
 * Continues a recursive file search once the subfolders of a folder are known. It launches
 * findFiles on every subfolder and merges all results into the collected list. A mode 0
 * CollectResultsContinuation appends each subfolder's result. A mode 1 one returns the combined
 * list once all have finished.
 */
package app.drive;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public final class ChildLookupContinuation implements Continuation {
    public final List collected;
    public final boolean flag;
    public final DriveFolder folder;
    public final String[] parentPath;
    public final String basePath;
    public final boolean recursive;

    public ChildLookupContinuation(DriveFolder driveFolder, boolean z, List list, String str, String[] strArr, boolean z2) {
        this.folder = driveFolder;
        this.flag = z;
        this.collected = list;
        this.basePath = str;
        this.parentPath = strArr;
        this.recursive = z2;
    }

    @Override // com.google.android.gms.tasks.Continuation
    public final Object then(Task task) {
        DriveFolder driveFolder = this.folder;
        ArrayList arrayList = new ArrayList();
        boolean zIsSuccessful = task.isSuccessful();
        DriveTaskRunner service = driveFolder.service;
        if (zIsSuccessful && task.getResult() != null) {
            List list = (List) task.getResult();
            List list2 = this.collected;
            boolean z = this.flag;
            // The flag in this class is the flag argument of findFiles, passed on by
            // PathResolveContinuation. When it is set, the top-level files are not added here.
            if (!z) {
                list2.addAll(list);
            }
            for (CloudEntry existing : (List<CloudEntry>) list) {
                String str = this.basePath;
                // Child paths are joined with a slash: basePath "Saves" and label "Slot1" give
                // "Saves/Slot1", and an empty basePath gives just the label.
                String str2 = str.isEmpty() ? existing.label : str + "/" + existing.label;
                String[] strArr = this.parentPath;
                // The last element of parentPath is the rest of the path after its first segment,
                // or the whole path when it had only one segment.
                arrayList.add(existing.findFiles(str2, strArr[strArr.length - 1], this.recursive, z).continueWith(new CollectResultsContinuation(list2, 0)));
            }
            return service.whenAll(arrayList).continueWith(new CollectResultsContinuation(list2, 1));
        }
        // A failed lookup or a null result fails the chain with ErrorTask(2).
        return service.submit(new ErrorTask(2));
    }
}
