/*
 * Chained after a remote file search, it reads the previous task's result as a list of remote
 * files and turns it into an upload task stored on the shared request. A hit reuses the first
 * match, restamps its etag and sync time and submits an update through that file's own drive. A
 * miss builds a new entry under the given folder and submits it through the manager's drive
 * service. The returned upload task lets later steps wait on the transfer.
 */
package com.belrebex.framework;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.api.client.http.FileContent;

import app.drive.CloudEntry;
import app.drive.CloudFile;
import app.drive.FileEntry;
import app.drive.UploadTask;

import java.io.File;
import java.util.List;

/**
 * Uploads a local file after a lookup. If a remote file was found it is updated, otherwise a new
 * remote file is created in the folder.
 */
public final class DriveUploadContinuation implements Continuation {
    public final CloudDriveSync manager;
    public final DownloadRequest request;
    public final String etag;
    public final long timestamp;
    public final File localFile;
    public final CloudEntry folder;
    public final String saveType;

    public DriveUploadContinuation(
        CloudDriveSync manager,
        DownloadRequest request,
        String etag,
        long timestamp,
        File localFile,
        CloudEntry remoteDir,
        String saveType
    ) {
        this.manager = manager;
        this.request = request;
        this.etag = etag;
        this.timestamp = timestamp;
        this.localFile = localFile;
        this.folder = remoteDir;
        this.saveType = saveType;
    }

    @Override
    public Task<Void> then(Task task) {
        Task<Void> result = null;
        List<CloudFile> resultFiles = (List<CloudFile>) task.getResult();
        // A null or empty list, like a failed search, leads to the create branch below.
        if (task.isSuccessful() && resultFiles != null && !resultFiles.isEmpty()) {
            // Only the first match is used; any further files with the same name are left
            // untouched.
            request.remoteFile = resultFiles.get(0);
            request.remoteFile.describe();
            CloudFile cloudFile = request.remoteFile;
            // Etag and sync time are written onto the found file before its metadata is built, so
            // the update carries the new values.
            cloudFile.etag = etag;
            cloudFile.lastSync = Long.toString(timestamp);
            FileEntry driveFile = (FileEntry)request.remoteFile;

            com.google.api.services.drive.model.File metadata = driveFile.toMetadata(false);
            FileContent remoteOutputStream = new FileContent(null, localFile);
            // The update path pairs toMetadata(false) with 1 and the create path pairs
            // toMetadata(true) with 0; keep each pair together when editing either branch.
            UploadTask uploadTask = new UploadTask(driveFile, metadata, remoteOutputStream, 1);

            result = driveFile.drive.submit(uploadTask);
        } else {
            // The new entry is stored on the request, so completion listeners that read
            // request.remoteFile see this entry and its status.
            request.remoteFile = new FileEntry(
                manager.driveService,
                folder,
                request.fileName,
                etag,
                saveType,
                Long.toString(timestamp)
            );
            com.google.api.services.drive.model.File metadata = ((FileEntry) request.remoteFile).toMetadata(true);
            FileContent remoteOutputStream = new FileContent(null, localFile);
            UploadTask uploadTask = new UploadTask(((FileEntry) request.remoteFile), metadata, remoteOutputStream, 0);

            result = manager.driveService.submit(uploadTask);
        }

        return result;
    }
}
