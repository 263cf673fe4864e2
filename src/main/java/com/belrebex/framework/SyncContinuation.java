package com.belrebex.framework;

import app.drive.CloudEntry;

import com.belrebex.billing.ZipUtils;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * The later steps of a sync: mode 0 downloads the queued files once every folder is listed, mode 1
 * moves the downloads into place and uploads the queued local files, mode 2 keeps the app-data root.
 */
public final class SyncContinuation implements Continuation {
    public final CloudDriveSync sync;
    public final int mode;

    public SyncContinuation(CloudDriveSync sync, int mode) {
        this.sync = sync;
        this.mode = mode;
    }

    @Override
    public final Object then(Task task) {
        switch (mode) {
            case 0:
                ArrayList downloads = new ArrayList();
                // After a cancel no download is started, and whenAll receives an empty list.
                for (Object request : sync.cancelled ? new ArrayList() : sync.downloads) {
                    Task download = sync.transfer((DownloadRequest) request);
                    // A null task is left out of the wait.
                    if (download != null) {
                        downloads.add(download);
                    }
                }
                return sync.driveService.whenAll(downloads);
            case 1:
                // The next sync rebuilds the folder map, so subfolders made since are synced too.
                sync.folderMapSynced = false;
                for (Object request : sync.cancelled ? new ArrayList() : sync.downloads) {
                    commit((DownloadRequest) request);
                }
                // A cancel counts as a failure, so the sync stops below before any upload.
                if (sync.cancelled) {
                    sync.hasErrors.set(true);
                }
                for (Object folder : sync.folderTasks) {
                    String path = ((CloudEntry) folder).remotePath;
                    // Outside the documents root, paths are prefixed, e.g. rootFolderName "Saves"
                    // and path "a/b" give "Saves/a/b" under the external files dir.
                    new File(sync.activity.getExternalFilesDir(null), sync.useDocumentsRoot ? path : sync.rootFolderName + "/" + path).mkdirs();
                }
                // A failed download or a cancel ends the sync before anything is uploaded.
                if (sync.hasErrors.get()) {
                    sync.busy.set(false);
                    sync.nativeSyncCompleteCallback(false);
                    return null;
                }
                ArrayList uploads = new ArrayList();
                // Holds the list's own monitor, so code that locks the list cannot change it
                // mid-loop.
                synchronized (sync.uploads) {
                    for (Object request : sync.uploads) {
                        Task upload = sync.zipAndUpload((DownloadRequest) request);
                        if (upload != null) {
                            uploads.add(upload);
                        } else {
                            // A request that yields no upload task marks the sync failed, while
                            // the others still upload.
                            sync.hasErrors.set(true);
                        }
                    }
                }
                sync.driveService.whenAll(uploads).addOnCompleteListener(new AssetPackStatusListener(sync));
                return null;
            default:
                // A failed or empty lookup keeps the previous root.
                if (task.isSuccessful() && task.getResult() != null) {
                    sync.rootFolder = (CloudEntry) task.getResult();
                }
                return sync.rootFolder;
        }
    }

    /** Replaces the local file with its download (unzipped when it is an archive) and gives it the remote time. */
    private void commit(DownloadRequest request) {
        File localFile = sync.getLocalFile(request, null);
        File tmpFile = sync.getLocalFile(request, ".tmp");
        File folder = localFile.getParentFile();
        // A missing .tmp or a parent folder that cannot be made fails this file and leaves the
        // local copy untouched.
        if (!tmpFile.exists() || folder == null || !(folder.exists() || folder.mkdirs())) {
            sync.hasErrors.set(true);
            return;
        }
        // From here on the old local file is gone, even if the restore below fails.
        localFile.delete();
        boolean done = false;
        try {
            boolean isZip;
            try (RandomAccessFile handle = new RandomAccessFile(tmpFile, "r")) {
                // PK\3\4, PK\5\6 and PK\7\8 headers mark a zip archive
                int signature = handle.length() < 4 ? 0 : handle.readInt();
                isZip = signature == 0x504b0304 || signature == 0x504b0506 || signature == 0x504b0708;
            }
            if (isZip) {
                try (FileInputStream in = new FileInputStream(tmpFile)) {
                    // An archive unpacks into the parent folder rather than onto localFile.
                    done = ZipUtils.unzip(in, folder);
                }
            } else {
                done = ZipUtils.copyFile(tmpFile, localFile);
            }
        } catch (IOException e) {
            // An IOException leaves done false, so the file counts as an error.
            e.printStackTrace();
        }
        if (done) {
            String remoteTime = request.remoteFile != null ? request.remoteFile.lastSync : null;
            // lastSync is a decimal millisecond count, and a missing value or zero falls back to
            // the current time. A non-numeric value throws NumberFormatException here.
            long time = remoteTime == null ? 0 : Long.parseLong(remoteTime);
            localFile.setLastModified(time != 0 ? time : System.currentTimeMillis());
        } else {
            sync.hasErrors.set(true);
        }
        // The .tmp is removed whether or not the restore succeeded.
        tmpFile.delete();
    }
}
