/*
 * Receives each file listed by a folder query and records it in the folder's cache. Only files
 * whose name matches the filter are passed on to out; a null or empty filter matches all. Mode 0
 * makes a DriveFolder per item, marked Success and cached by name in childrenByName. Any other
 * mode makes a FileEntry with the ETAG, SAVE_TYPE and LAST_SYNC app properties, defaults coming
 * from FileCollector, and caches it in childrenByKey.
 */
package app.drive;

import com.google.api.services.drive.model.File;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Map;

public final class FilteredFileCollector implements FileCallback {
    public final DriveFolder drive;
    public final String filter;
    public final int mode;
    public final ArrayList out;

    public FilteredFileCollector(DriveFolder driveFolder, String str, ArrayList arrayList, int i) {
        this.mode = i;
        this.drive = driveFolder;
        this.filter = str;
        this.out = arrayList;
    }

    @Override // app.drive.FileCallback
    public final void onFileListed(File file) {
        switch (this.mode) {
            case 0:
                DriveFolder driveFolder = this.drive;
                DriveFolder driveFolder2 = new DriveFolder(driveFolder.service, file.getId(), driveFolder, file.getName());
                driveFolder2.status.set(ResultCode.Success);
                String name = file.getName();
                String str = this.filter;
                if (str == null || str.isEmpty() || str.equals(name)) {
                    this.out.add(driveFolder2);
                }
                // Caching happens whether or not the name matched, so later lookups of siblings
                // hit the cache; a repeated name replaces the earlier entry.
                driveFolder.childrenByName.put(name, driveFolder2);
                break;
            default:
                DriveFolder driveFolder3 = this.drive;
                Map properties = FileCollector.appProperties(file, driveFolder3);
                FileEntry fileEntry = new FileEntry(driveFolder3.service, file.getId(), driveFolder3, file.getName(), (String) properties.get("ETAG"), (String) properties.get("SAVE_TYPE"), (String) properties.get("LAST_SYNC"));
                String name2 = file.getName();
                if (Strings.isNullOrEmpty(this.filter) || this.filter.equals(name2)) {
                    this.out.add(fileEntry);
                }
                // The key is remotePath plus file name, the same form findFiles looks up.
                driveFolder3.childrenByKey.put(fileEntry.folder + name2, fileEntry);
                break;
        }
    }
}
