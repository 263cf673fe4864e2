/*
 * Keeps folders under the app's external files directory in step with a cloud drive folder tree
 * and reports each sync's outcome to native code. startSync first resolves the remote root and
 * each registered folder's DriveFolder, calling itself again through startSyncWhenRootListed or
 * startSyncWhenResolved after each asynchronous step. It then lists every remote folder and
 * decides file by file whether to download into a ".tmp" file or to queue an upload.
 * commitDownloads moves finished downloads into place, unzipping archives, and then zips and
 * uploads the queued files through compressFile and uploadLocalFile before finishSync calls
 * nativeSyncCompleteCallback. Any step may set syncFailed, and that flag alone decides the
 * reported result.
 */
package com.belrebex.framework;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.api.client.http.FileContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import cloud.CloudClient;
import cloud.CloudService;
import cloud.DownloadRequest;
import cloud.DriveFile;
import cloud.DriveFolder;
import cloud.DriveFolderImpl;
import cloud.FileStatus;
import cloud.UploadRequest;

public class FeralCloudDrive {
    /**
     * Supplies getExternalFilesDir(null), which is the base of every local path built in this
     * class.
     */
    public final FeralGameActivity activity;
    public final CloudClient client;
    /**
     * Cleared whenever a sync reaches one of its ending paths, whether it succeeded or failed.
     */
    public final AtomicBoolean syncing;
    /**
     * Remote root folder. It stays null until listRoot completes, and startSync, listFolder and
     * resolveParent call listRoot while it is null.
     */
    public DriveFolder rootFolder;
    /**
     * Maps a folder name relative to rootPath to its FolderInfo. The key "" is the root, and
     * shared trees add keys such as "saves/slot1".
     */
    public HashMap folders;
    /**
     * Spare map that startSync swaps with folders. It holds the original registrations while
     * shared trees are expanded, and it is emptied again in commitDownloads.
     */
    public HashMap previousFolders;
    public final String packageName;
    public String rootPath;
    /**
     * Records whose download succeeded. commitDownloads reads them later to move each ".tmp" file
     * into place.
     */
    public final ArrayList downloads;
    /**
     * Records to zip and upload after downloads are committed. commitDownloads drains this list
     * while holding its lock.
     */
    public final List uploadQueue;
    /**
     * Download tasks started inside the listing listeners. A snapshot is awaited only after every
     * listing has finished.
     */
    public final List pendingTasks;
    /**
     * True from the map swap in startSync until the swap back in commitDownloads, so that calling
     * startSync again after resolving folders does not swap the maps a second time.
     */
    public boolean mapPending = false;
    /**
     * Set only by addFolder(""). It makes listRoot use listFiles instead of listFolders.
     */
    public boolean sharedRoot = false;
    /**
     * Reset at the start of each pass of startSync. It is read by commitDownloads and finishSync.
     */
    public final AtomicBoolean syncFailed = new AtomicBoolean(false);
    public boolean rootInitialized = false;
    /**
     * Cleared only by a sync that finishes without failure.
     */
    public boolean needsRefresh = true;
    /**
     * Starts as the package name and is used as the name of the parentless root DriveFolderImpl in
     * listRoot.
     */
    public String accountName;

    public FeralCloudDrive(FeralGameActivity activity) {
        this.activity = activity;
        CloudClient cloudClient = new CloudClient(activity, true);
        this.client = cloudClient;
        String packageName = activity.getPackageName();
        this.packageName = packageName;
        this.accountName = packageName;
        this.syncing = new AtomicBoolean(false);
        this.folders = new HashMap(1);
        this.previousFolders = new HashMap();
        this.downloads = new ArrayList();
        this.uploadQueue = Collections.synchronizedList(new ArrayList());
        this.pendingTasks = Collections.synchronizedList(new ArrayList());
        // Every synced folder lives under externalFilesDir/Documents, and isInsideRootDir rejects
        // paths outside that directory.
        this.rootPath = "Documents";
    }

    /**
     * Called after listRoot. A still-null root means the listing gave nothing, so the sync ends as
     * failed; otherwise startSync runs again and now takes the branch that resolves folders.
     */
    public static void startSyncWhenRootListed(FeralCloudDrive drive, boolean wasModified) {
        if (drive.rootFolder == null) {
            drive.syncing.set(false);
            drive.nativeSyncCompleteCallback(false);
        } else {
            drive.startSync(wasModified);
        }
    }

    /**
     * Success is reported as the inverse of syncFailed. needsRefresh is cleared only when nothing
     * failed.
     */
    public static void finishSync(FeralCloudDrive drive) {
        drive.syncing.set(false);
        AtomicBoolean failed = drive.syncFailed;
        drive.nativeSyncCompleteCallback(!failed.get());
        if (!failed.get()) {
            drive.needsRefresh = false;
        }
    }

    private native void nativeSyncCompleteCallback(boolean success);

    /**
     * Runs in passes. A pass that has to wait for the root or for folder lookups schedules that
     * work and returns, and the completion handler calls startSync again. Only the pass in which
     * everything is resolved goes on to list files.
     */
    public final void startSync(final boolean wasModified) {
        // Because each pass starts with these resets, entries left by an earlier partial pass are
        // not processed twice.
        this.syncFailed.set(false);
        this.uploadQueue.clear();
        this.downloads.clear();
        this.pendingTasks.clear();
        // Registers the "" root folder the first time a sync starts.
        ensureRootFolder();
        CloudService cloudService = this.client;
        boolean resolveFolders;
        if (this.rootFolder == null) {
            // Root not yet known: list it first, then start over through startSyncWhenRootListed.
            listRoot().addOnCompleteListener(done -> startSyncWhenRootListed(this, wasModified));
            resolveFolders = false;
        } else {
            resolveFolders = true;
            // Done once per sync. folders becomes the emptied spare map, non-shared entries are
            // copied back, and each shared entry is expanded with its subfolders on disk. For
            // example, shared "saves" with a local directory "slot1" yields the keys "saves" and
            // "saves/slot1".
            if (!this.mapPending) {
                HashMap assignment = this.previousFolders;
                this.previousFolders = this.folders;
                this.folders = assignment;
                assignment.clear();
                for (String iKey : (Set<String>) this.previousFolders.keySet()) {
                    FolderInfo iFolder = (FolderInfo) this.previousFolders.get(iKey);
                    if (iFolder.shared) {
                        addFolderTree(iKey, iFolder);
                    } else {
                        this.folders.put(iKey, iFolder);
                    }
                }
                this.mapPending = true;
            }
            ArrayList arrayList = new ArrayList();
            for (FolderInfo iFolder2 : (Collection<FolderInfo>) this.folders.values()) {
                if (iFolder2.driveFolder == null) {
                    String path = iFolder2.name;
                    // The root entry has an empty name and takes rootFolder directly; every other
                    // folder needs its own remote lookup.
                    if (path.isEmpty()) {
                        iFolder2.driveFolder = this.rootFolder;
                    } else {
                        arrayList.add(listFolder(path, iFolder2.shared).continueWith(resolved -> {
                            iFolder2.driveFolder = (DriveFolder) resolved.getResult();
                            return null;
                        }));
                    }
                }
            }
            if (arrayList.size() > 0) {
                // After all lookups finish, startSyncWhenResolved either fails the sync or starts
                // another pass.
                cloudService.whenAll(arrayList).addOnCompleteListener(done -> startSyncWhenResolved(this, wasModified));
                resolveFolders = false;
            }
        }
        // Reached only when the root and every folder's DriveFolder were already known at the
        // start of this pass.
        if (resolveFolders) {
            ArrayList arrayList = new ArrayList();
            // Absolute paths of local files that match a remote entry. After the remote listing,
            // anything in the folder that is not in this set is treated as new and queued for
            // upload.
            HashSet<String> validFiles = new HashSet<>();
            for (FolderInfo iFolder3 : (Collection<FolderInfo>) this.folders.values()) {
                if (iFolder3.driveFolder != null) {
                    File localDir = iFolder3.localDir;
                    if (localDir != null && localDir.isDirectory()) {
                        File[] files = localDir.listFiles();
                        if (files != null) {
                            for (File lFile : files) {
                                // Removes ".tmp" and ".etag" files left by earlier runs before new
                                // downloads write their ".tmp" files.
                                if (lFile.exists() && !lFile.isDirectory() && (lFile.getName().endsWith(".tmp") || lFile.getName().endsWith(".etag"))) {
                                    if (!lFile.delete()) {
                                        lFile.getName();
                                    }
                                }
                            }
                        }
                    }
                    DriveFolder driveFolder = iFolder3.driveFolder;
                    boolean shared = iFolder3.shared;
                    // Called with a null id. The listener treats the result as the collection of
                    // DriveFile entries in the folder.
                    Task createFolder = driveFolder.getFile(iFolder3.name, null, shared);
                    // Compare the remote listing with the local folder and queue the transfers
                    createFolder.addOnCompleteListener(listed -> {
                        if (!listed.isSuccessful() || listed.getResult() == null) {
                            syncFailed.set(true);
                            return;
                        }
                        for (Object item : (Collection) listed.getResult()) {
                            DriveFile remote = (DriveFile) item;
                            FileRecord rec = new FileRecord(iFolder3, remote, remote.getRemoteName());
                            File localFile = new File(activity.getExternalFilesDir(null), getLocalPath(rec));
                            // Skips any remote name whose local path resolves outside the root
                            // directory, for example one containing "../".
                            if (!isInsideRootDir(localFile)) {
                                continue;
                            }
                            handleFileStatus(rec);
                            validFiles.add(localFile.getAbsolutePath());
                            // modifiedTime is a millisecond count in a string. Example with
                            // remoteTime 1000: a local time of 2000 with wasModified set queues an
                            // upload, 500 or a missing file starts a download, and exactly 1000
                            // does neither. A non-numeric value throws NumberFormatException.
                            long remoteTime = remote.modifiedTime != null ? Long.parseLong(remote.modifiedTime) : 0L;
                            if (localFile.exists() && wasModified && localFile.lastModified() > remoteTime) {
                                uploadQueue.add(rec);
                            } else if (!localFile.exists() || localFile.lastModified() < remoteTime) {
                                Task download = ensureRemoteFile(rec);
                                if (download != null) {
                                    pendingTasks.add(download);
                                }
                            }
                        }
                        // Local files with no remote counterpart are queued with a null driveFile.
                        // uploadLocalFile then looks the file up by id or creates it.
                        File[] localFiles = iFolder3.localDir != null ? iFolder3.localDir.listFiles() : null;
                        if (localFiles != null) {
                            for (File localFile : localFiles) {
                                String fileName = localFile.getName();
                                if (localFile.isFile() && !fileName.endsWith(".tmp") && !fileName.endsWith(".etag")
                                        && !validFiles.contains(localFile.getAbsolutePath())) {
                                    uploadQueue.add(new FileRecord(iFolder3, null, fileName));
                                }
                            }
                        }
                    });
                    arrayList.add(createFolder);
                }
            }
            // commitDownloads runs once the listings and the downloads they started have
            // finished, even if some failed, and the syncFailed flag then decides the outcome.
            cloudService.whenAll(arrayList).continueWithTask(listed -> cloudService.whenAll(new ArrayList(this.pendingTasks))).continueWith(done -> {
                commitDownloads(this);
                return null;
            });
        }
    }

    /**
     * Any folder whose lookup left driveFolder null ends the sync as failed. Otherwise startSync
     * runs again; mapPending is already true, so the maps are not swapped a second time.
     */
    public static void startSyncWhenResolved(final FeralCloudDrive feralCloudDrive, final boolean wasModified) {
        for (FolderInfo iFolder : (Collection<FolderInfo>) feralCloudDrive.folders.values()) {
            if (iFolder.driveFolder == null) {
                feralCloudDrive.syncing.set(false);
                feralCloudDrive.nativeSyncCompleteCallback(false);
                return;
            }
        }
        feralCloudDrive.startSync(wasModified);
    }

    /**
     * Each downloaded record has its content in the local path plus ".tmp". Both paths must lie
     * inside the root directory and the ".tmp" file must exist, or the sync is marked failed.
     */
    public static void commitDownloads(final FeralCloudDrive feralCloudDrive) {
        for (int i = 0; i < feralCloudDrive.downloads.size(); i++) {
            if (feralCloudDrive.downloads.get(i) != null) {
                FileRecord rec = (FileRecord) feralCloudDrive.downloads.get(i);
                File localFile = new File(feralCloudDrive.activity.getExternalFilesDir(null), feralCloudDrive.getLocalPath(rec));
                File tmpFile2 = new File(feralCloudDrive.activity.getExternalFilesDir(null), feralCloudDrive.getLocalPath(rec) + ".tmp");
                if (!feralCloudDrive.isInsideRootDir(localFile) || !feralCloudDrive.isInsideRootDir(tmpFile2)) {
                    feralCloudDrive.syncFailed.set(true);
                } else if (!tmpFile2.exists()) {
                    feralCloudDrive.syncFailed.set(true);
                } else {
                    File destDir = localFile.getParentFile();
                    if (destDir != null && (destDir.exists() || destDir.mkdirs())) {
                        localFile.getName();
                        // The old file is removed before the downloaded content is copied or
                        // unzipped over it.
                        localFile.delete();
                        boolean result = false;
                        boolean isZip = false;
                        if (tmpFile2.exists() && !tmpFile2.isDirectory() && tmpFile2.canRead()) {
                            // Reads the first four bytes as a big-endian int. A file shorter than
                            // four bytes throws EOFException, which is an IOException, so it is
                            // treated as not a zip.
                            try (RandomAccessFile handle = new RandomAccessFile(tmpFile2, "r")) {
                                int signature = handle.readInt();
                                // PK\3\4, PK\5\6 and PK\7\8 headers mark a zip archive
                                isZip = signature == 1347093252 || signature == 1347093766 || signature == 1347094280;
                            } catch (IOException f) {
                                f.printStackTrace();
                                isZip = false;
                            }
                        }
                        if (isZip) {
                            if (destDir.exists() || destDir.mkdirs()) {
                                tmpFile2.getAbsolutePath();
                                try (FileInputStream iStream = new FileInputStream(tmpFile2)) {
                                    // The archive is extracted into the destination's parent
                                    // directory, so the file names come from the archive entries
                                    // and not from localFile.
                                    result = Utilities.Files.unzip(destDir, iStream);
                                } catch (IOException h) {
                                    h.printStackTrace();
                                }
                            }
                        } else {
                            result = Utilities.Files.copyFile(tmpFile2, localFile);
                        }
                        if (!result) {
                            feralCloudDrive.syncFailed.set(true);
                        } else {
                            long lastModifiedTime = 0;
                            // Giving the local file the remote modification time makes the next
                            // sync see equal times, so the file is neither downloaded nor uploaded
                            // again. When the remote time is missing or zero, the current time is
                            // used.
                            if (rec.driveFile.modifiedTime != null) {
                                lastModifiedTime = Long.parseLong(rec.driveFile.modifiedTime);
                            }
                            if (lastModifiedTime == 0) {
                                lastModifiedTime = System.currentTimeMillis();
                            }
                            localFile.setLastModified(lastModifiedTime);
                        }
                    } else {
                        feralCloudDrive.syncFailed.set(true);
                    }
                    // The ".tmp" file is deleted in this branch whether the commit succeeded or
                    // not.
                    tmpFile2.delete();
                }
            }
        }
        // Swaps back the maps exchanged in startSync and closes the mapPending window for the next
        // sync, also when this one ends early below.
        if (feralCloudDrive.mapPending) {
            HashMap assignment = feralCloudDrive.previousFolders;
            feralCloudDrive.previousFolders = feralCloudDrive.folders;
            feralCloudDrive.folders = assignment;
            feralCloudDrive.previousFolders.clear();
            feralCloudDrive.mapPending = false;
        }
        // A failed download or commit skips the whole upload phase.
        if (feralCloudDrive.syncFailed.get()) {
            feralCloudDrive.syncing.set(false);
            feralCloudDrive.nativeSyncCompleteCallback(false);
            return;
        }
        final ArrayList<Task> uploadLambda = new ArrayList<>();
        final ArrayList<Task> uploadTasks = new ArrayList<>();
        // Each queued record is zipped into a ".tmp" file and uploaded. A null task means it could
        // not be prepared, which counts as a failure, and the queue ends up empty either way.
        synchronized (feralCloudDrive.uploadQueue) {
            ListIterator listIterator = feralCloudDrive.uploadQueue.listIterator();
            while (listIterator.hasNext()) {
                FileRecord rec2 = (FileRecord) listIterator.next();
                Task uploadTask = feralCloudDrive.compressFile(rec2);
                if (uploadTask != null) {
                    uploadLambda.add(uploadTask);
                } else {
                    feralCloudDrive.syncFailed.set(true);
                }
                listIterator.remove();
            }
        }
        uploadLambda.size();
        // finishSync runs after every upload task has completed, successful or not.
        feralCloudDrive.client.whenAll(uploadLambda).continueWith(done -> {
            for (Task t : uploadTasks) {
                if (t == null || !t.isSuccessful()) {
                    feralCloudDrive.syncFailed.set(true);
                }
            }
            finishSync(feralCloudDrive);
            return null;
        });
    }

    /**
     * Adds a folder and every subfolder found on disk, keyed by path relative to rootPath, for
     * example "a/b". An existing key stops the recursion, and a localDir that does not exist yet
     * adds no subfolders.
     */
    public final void addFolderTree(String name, FolderInfo iFolder) {
        if (this.folders.containsKey(name)) {
            return;
        }
        this.folders.put(name, iFolder);
        File[] subFolders = iFolder.localDir.listFiles();
        if (subFolders == null) {
            return;
        }
        for (File lFolder : subFolders) {
            if (lFolder.exists() && lFolder.isDirectory()) {
                String iSubPath = lFolder.getName();
                if (!name.isEmpty()) {
                    iSubPath = name + "/" + iSubPath;
                }
                String iPath = this.rootPath + "/" + iSubPath;
                addFolderTree(iSubPath, new FolderInfo(iPath, iSubPath, this.activity.getExternalFilesDir(null), iFolder.shared));
            }
        }
    }

    /**
     * Registers a folder once per name. Its local path is rootPath for the empty name and rootPath
     * + "/" + name otherwise, so "saves" becomes "Documents/saves". Registering the empty name
     * also decides sharedRoot.
     */
    public final void addFolder(String name, boolean shared) {
        String path;
        if (this.folders.containsKey(name)) {
            return;
        }
        String path2 = this.rootPath;
        if (!name.isEmpty()) {
            path = path2 + "/" + name;
        } else {
            path = path2;
            this.sharedRoot = shared;
        }
        FolderInfo iFolder = new FolderInfo(path, name, this.activity.getExternalFilesDir(null), shared);
        this.folders.put(name, iFolder);
    }

    /**
     * Builds a parentless DriveFolderImpl named accountName. For a shared root, rootFolder becomes
     * the result of listFiles; otherwise it becomes that folder object once listFolders completes.
     */
    public final Task listRoot() {
        String accountName = this.accountName;
        CloudClient cloudClient = this.client;
        DriveFolder folder = new DriveFolderImpl(cloudClient, null, accountName);
        Task task;
        Continuation continuation;
        if (this.sharedRoot) {
            task = folder.listFiles();
            continuation = listed -> {
                this.rootFolder = (DriveFolder) listed.getResult();
                return null;
            };
        } else {
            task = folder.listFolders();
            continuation = listed -> {
                this.rootFolder = folder;
                return null;
            };
        }
        return task.continueWith(continuation);
    }

    /**
     * With no root yet, lists the root first and then calls itself again. A shared folder resolves
     * to the result of listFiles; a non-shared one resolves to the new folder object after its
     * subfolders are listed.
     */
    public final Task listFolder(String name, boolean shared) {
        DriveFolder parent = this.rootFolder;
        if (parent == null) {
            return listRoot().continueWithTask(listed -> listFolder(name, shared));
        }
        DriveFolder folder = new DriveFolderImpl(this.client, parent, name);
        if (shared) {
            return folder.listFiles();
        }
        return folder.listFolders().continueWith(listed -> folder);
    }

    /**
     * Makes sure the parent folder is resolved first and calls itself again once that lookup
     * completes. A known DriveFile is downloaded through its executor, and on success the record
     * is added to downloads for commitDownloads. Without one, the file is looked up by fileId and
     * the method recurses with the result. If neither path sets downloadAdded, the sync is marked
     * failed.
     */
    public final Task ensureRemoteFile(final FileRecord rec) {
        Task fileTask = resolveParent(rec);
        if (fileTask != null) {
            return fileTask.continueWithTask(resolved -> ensureRemoteFile(rec));
        }
        final AtomicBoolean downloadAdded = new AtomicBoolean(false);
        DriveFile media = rec.driveFile;
        Task downloadTask;
        if (media != null) {
            media.getRemoteName();
            DriveFile remote = rec.driveFile;
            DownloadRequest request = new DownloadRequest(remote);
            DriveTask pending = remote.executor.submit(request);
            downloadTask = pending;
            pending.addOnCompleteListener(done -> {
                if (done.isSuccessful()) {
                    downloadAdded.set(true);
                    this.downloads.add(rec);
                }
            });
        } else {
            FolderInfo folder = rec.folder;
            DriveFolder parent = folder != null ? folder.driveFolder : this.rootFolder;
            String name = folder != null ? folder.name : "";
            // folder is dereferenced here, so this branch expects rec.folder to be non-null.
            boolean shared = folder.shared;
            downloadTask = parent.getFile(name, rec.fileId, shared).continueWithTask(found -> {
                if (!found.isSuccessful() || found.getResult() == null) {
                    return found;
                }
                rec.driveFile = (DriveFile) found.getResult();
                downloadAdded.set(true);
                return ensureRemoteFile(rec);
            });
        }
        return downloadTask.addOnCompleteListener(done -> {
            if (!downloadAdded.get()) {
                this.syncFailed.set(true);
            }
        });
    }

    /**
     * Any status other than Success fails the sync and removes a leftover ".tmp" file. A Missing
     * status also clears the folder's cached file and folder lists, which requires the folder to
     * be a DriveFolderImpl for the cast below to succeed.
     */
    public final void handleFileStatus(FileRecord rec) {
        FileStatus status = rec.driveFile.getStatus();
        if (status != FileStatus.Success) {
            this.syncFailed.set(true);
            File tmpFile = new File(this.activity.getExternalFilesDir(null), getLocalPath(rec) + ".tmp");
            if (tmpFile.exists() && !tmpFile.isDirectory()) {
                tmpFile.delete();
            }
            if (status == FileStatus.Missing) {
                DriveFolder folder = rec.folder.driveFolder;
                if (folder != null) {
                    DriveFolderImpl folderImpl = (DriveFolderImpl) folder;
                    folderImpl.cachedFiles.clear();
                    folderImpl.cachedFolders.clear();
                }
            }
        }
    }

    /**
     * Uploads the zipped ".tmp" file written by compressFile, not the raw file. An existing
     * DriveFile gets a new md5 and modifiedTime and is sent as an UploadRequest. Otherwise the
     * file is looked up by fileId: if the lookup succeeds but finds nothing, createFile makes the
     * file; if it finds one, the method recurses. The ".tmp" file is deleted when the task
     * completes.
     */
    public final Task uploadLocalFile(final FileRecord rec) {
        File rawLocalFile2 = new File(this.activity.getExternalFilesDir(null), getLocalPath(rec) + ".tmp");
        if (!rawLocalFile2.canRead()) {
            this.syncFailed.set(true);
            return null;
        }
        Task fileTask = resolveParent(rec);
        if (fileTask != null) {
            return fileTask.continueWithTask(resolved -> uploadLocalFile(rec));
        }
        final AtomicBoolean uploadAdded = new AtomicBoolean(false);
        final File file = rawLocalFile2;
        final String md5 = Utilities.Files.getMD5(file);
        // compressFile copied the raw file's time onto the ".tmp" file, so the remote modifiedTime
        // matches the local file and the next sync compares them as equal.
        final long modifiedTime = file.lastModified();
        DriveFile media = rec.driveFile;
        Task uploadTask;
        if (media != null) {
            media.getRemoteName();
            rec.driveFile.md5 = md5;
            rec.driveFile.modifiedTime = Long.toString(modifiedTime);
            DriveFile remote = rec.driveFile;
            com.google.api.services.drive.model.File metadata = remote.buildMetadata(false);
            FileContent content = new FileContent(null, file);
            UploadRequest request = new UploadRequest(remote, metadata, content);
            DriveTask pending = remote.executor.submit(request);
            uploadTask = pending;
            pending.addOnCompleteListener(done -> {
                if (done.isSuccessful()) {
                    uploadAdded.set(true);
                }
            });
        } else {
            FolderInfo folder = rec.folder;
            final DriveFolder parent = folder != null ? folder.driveFolder : this.rootFolder;
            final String parentName = folder != null ? folder.name : "";
            boolean shared = folder.shared;
            uploadTask = parent.getFile(parentName, rec.fileId, shared).continueWithTask(found -> {
                if (!found.isSuccessful()) {
                    return found;
                }
                if (found.getResult() == null) {
                    return parent.createFile(parentName, rec.fileName, file, md5, modifiedTime);
                }
                rec.driveFile = (DriveFile) found.getResult();
                uploadAdded.set(true);
                return uploadLocalFile(rec);
            });
        }
        return uploadTask.addOnCompleteListener(done -> {
            // A failure is recorded only when the task failed and no upload had already succeeded.
            // A createFile that completes successfully therefore counts as success even though
            // uploadAdded stays false.
            if (!uploadAdded.get() && !done.isSuccessful()) {
                this.syncFailed.set(true);
            }
            file.delete();
        });
    }

    /**
     * Returns null when the local file is missing or a stale ".tmp" file cannot be deleted.
     * Otherwise it zips the file into the ".tmp" path and hands it to uploadLocalFile.
     */
    public final Task compressFile(final FileRecord rec) {
        File rawLocalFile = new File(this.activity.getExternalFilesDir(null), getLocalPath(rec));
        if (!rawLocalFile.exists()) {
            return null;
        }
        rawLocalFile.getName();
        File rawLocalFile2 = new File(this.activity.getExternalFilesDir(null), getLocalPath(rec) + ".tmp");
        if (rawLocalFile2.exists() && !rawLocalFile2.delete()) {
            rawLocalFile2.getPath();
            return null;
        }
        // zipFiles receives an MD5 digest, or, when MD5 is unavailable, a null digest together
        // with a GMT timestamp of the current time.
        MessageDigest app = null;
        String zipTimeStamp = null;
        try {
            app = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS");
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            zipTimeStamp = format.format(new Date());
        }
        if (Utilities.Files.zipFiles(rawLocalFile2, new String[]{rawLocalFile.getAbsolutePath()}, null, zipTimeStamp, app)) {
            rawLocalFile2.setLastModified(rawLocalFile.lastModified());
            return uploadLocalFile(rec);
        }
        return null;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. The separator is
     * appended so that "Documents2/x" does not count as inside "Documents", and neither does the
     * root directory itself.
     */
    private boolean isInsideRootDir(File file) {
        File base = this.activity.getExternalFilesDir(null);
        try {
            String rootDir = new File(base, this.rootPath).getCanonicalPath();
            return file.getCanonicalPath().startsWith(rootDir + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Path relative to the external files directory. A shared folder with a known DriveFile places
     * the remote name directly under rootPath; any other file uses the folder path plus fileName,
     * such as "Documents/saves/a.sav". rec.folder must be non-null.
     */
    public final String getLocalPath(FileRecord rec) {
        if (rec.folder.shared && rec.driveFile != null) {
            return this.rootPath + "/" + rec.driveFile.getRemoteName();
        }
        return rec.folder.path + "/" + rec.fileName;
    }

    /**
     * Returns null when nothing needs to be waited for; otherwise it returns a lookup task after
     * which the caller calls itself again. The root entry with an empty name simply takes
     * rootFolder.
     */
    public final Task resolveParent(FileRecord rec) {
        FolderInfo folder = rec.folder;
        if (folder != null && folder.driveFolder == null) {
            if (folder.name.isEmpty()) {
                folder.driveFolder = this.rootFolder;
                return null;
            }
            return listFolder(folder.name, folder.shared).continueWith(resolved -> {
                folder.driveFolder = (DriveFolder) resolved.getResult();
                return null;
            });
        } else if (this.rootFolder == null) {
            return listRoot();
        } else {
            return null;
        }
    }

    /**
     * Registers the "" root once as non-shared, which also sets sharedRoot to false.
     */
    public final void ensureRootFolder() {
        if (this.rootInitialized) {
            return;
        }
        this.accountName.equals(this.packageName);
        addFolder("", false);
        this.rootInitialized = true;
    }

    /**
     * True only when a client exists and reports that it is signed in.
     */
    public final boolean isAvailable() {
        CloudClient cloudClient = this.client;
        return cloudClient != null && cloudClient.isSignedIn();
    }
}
