package app.drive;

import com.google.api.services.drive.model.File;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * Turns each listed Drive file into a cache entry. Mode 0 builds folders and mode 1 builds files
 * that carry ETAG, SAVE_TYPE and LAST_SYNC app properties.
 */
public final class FileCollector implements FileCallback {
    public final DriveFolder drive;
    public final int mode;
    public final ArrayList out;

    public FileCollector(DriveFolder driveFolder, ArrayList arrayList, int i) {
        this.mode = i;
        this.drive = driveFolder;
        this.out = arrayList;
    }

    /**
     * The app properties of a listed file. A file put in the folder by other means has none; it
     * counts as saved from this folder, as an upload records in SAVE_TYPE.
     */
    static Map appProperties(File file, DriveFolder folder) {
        return file.getAppProperties() == null ? Collections.singletonMap("SAVE_TYPE", folder.isRoot ? "" : folder.remotePath) : file.getAppProperties();
    }

    @Override // app.drive.FileCallback
    public final void onFileListed(File file) {
        switch (this.mode) {
            case 0:
                DriveFolder driveFolder = this.drive;
                DriveFolder driveFolder2 = new DriveFolder(driveFolder.service, file.getId(), driveFolder, file.getName());
                this.out.add(driveFolder2);
                break;
            default:
                DriveFolder driveFolder3 = this.drive;
                Map properties = appProperties(file, driveFolder3);
                CloudFile cloudFile = new FileEntry(driveFolder3.service, file.getId(), driveFolder3, file.getName(), (String) properties.get("ETAG"), (String) properties.get("SAVE_TYPE"), (String) properties.get("LAST_SYNC"));
                // The key is remotePath plus file name, the same form findFiles looks up.
                driveFolder3.childrenByKey.put(cloudFile.folder + file.getName(), cloudFile);
                this.out.add(cloudFile);
                break;
        }
    }
}
