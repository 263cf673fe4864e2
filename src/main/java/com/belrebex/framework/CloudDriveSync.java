/*
 * Sync runs as a chain of Play Services tasks: syncAll resets per-run state, adds the root entry,
 * creates the remote root when none is known, rebuilds the folder map on its first pass, resolves
 * each folder's remote entry and then lists every resolved folder. Per-file work goes through
 * DownloadRequest: transfer writes a remote file into a .tmp beside the local path, zipAndUpload
 * packs a local file into that .tmp for uploadArchive, and handleFailure deletes it after a failed
 * status. The lock helpers block their caller for up to a minute, and getRemainingSpace makes a
 * synchronous Drive request.
 */
package com.belrebex.framework;

import app.drive.CloudEntry;
import app.drive.CloudFile;
import app.drive.FileEntry;
import app.drive.ResultCode;
import app.drive.DriveTaskRunner;
import app.drive.DriveService;
import app.drive.DriveFolder;
import app.drive.TaskChainContinuation;
import app.drive.UploadTask;
import continuations.DriveFileMapper;
import app.drive.DriveOperation;
import com.belrebex.billing.FileOutputSink;
import com.belrebex.nativeframework.UtilitiesInterface;

import com.belrebex.nativeframework.FeralCloudDriveInterface;
import com.google.android.gms.tasks.Task;
import com.google.api.client.http.FileContent;

import java.io.File;
import java.io.IOException;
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
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipFile;

import com.google.api.services.drive.model.About;

/**
 * Keeps local save folders in step with a cloud drive: it maps folder keys to SaveFolder
 * entries, resolves each to a remote folder, then lists, downloads and uploads the files.
 */
public final class CloudDriveSync extends FeralCloudDriveInterface {
    public final DriveService driveService;
    public final HostActivity activity;
    /**
     * SaveFolder entries by key; an entry's remoteFolder stays null until a lookup or the root
     * fills it in.
     */
    public HashMap folders;
    public final ArrayList downloads;
    /**
     * Set after syncAll's first rebuild, so a required folder added later is not expanded into its
     * subdirectories.
     */
    public boolean folderMapSynced = false;
    /**
     * Taken from the required flag of an empty-key addFolder call; when set, createRootFolder
     * descends instead of resolving.
     */
    public boolean appDataScope = false;
    public boolean rootAdded = false;
    public boolean active = true;
    /**
     * Cleared when syncAll starts; set by handleFailure, and by uploadArchive when its .tmp is
     * unreadable.
     */
    public final AtomicBoolean hasErrors = new AtomicBoolean(false);
    /**
     * While null, syncAll, fetchFolder and whenRootKnown start by creating the root.
     */
    public CloudEntry rootFolder;
    public String rootName;
    public final AtomicBoolean busy = new AtomicBoolean(false);
    // Set by cancelDriveSync: the running sync downloads, moves and uploads nothing more.
    public volatile boolean cancelled;
    /**
     * These lists and downloads are emptied whenever syncAll starts.
     */
    public final List uploads = Collections.synchronizedList(new ArrayList());
    public final List fileTasks = Collections.synchronizedList(new ArrayList());
    public final List folderTasks = Collections.synchronizedList(new ArrayList());
    public final String packageName;
    /**
     * addFolder puts every remote path under this name; useDocumentsRoot decides whether the key
     * carries it too.
     */
    public String rootFolderName = "Documents";
    public boolean useDocumentsRoot = true;
    public HashMap pendingFolders = new HashMap();

    public CloudDriveSync(HostActivity activity) {
        super(0);
        this.downloads = new ArrayList();
        this.driveService = new DriveService(activity, true);
        this.activity = activity;
        String packageName = activity.getPackageName();
        this.rootName = packageName;
        this.packageName = packageName;
        this.folders = new HashMap(1);
    }

    /**
     * Registers a folder once; a repeated key is ignored, so a later call cannot change its
     * required flag. With useDocumentsRoot on, "saves" becomes both key and path
     * "Documents/saves"; with it off, the key stays "saves" and only the path gets the prefix.
     */
    public final void addFolder(String str, boolean z) {
        String strS;
        if (this.useDocumentsRoot) {
            if (!str.isEmpty()) {
                str = this.rootFolderName + "/" + str;
            } else {
                str = this.rootFolderName;
            }
        }
        if (this.folders.containsKey(str)) {
            return;
        }
        if (this.useDocumentsRoot) {
            strS = str;
        } else {
            strS = this.rootFolderName;
            if (!str.isEmpty()) {
                strS = strS + "/" + str;
            }
        }
        // The key is empty only with useDocumentsRoot off, since otherwise it holds at least
        // rootFolderName; only then does the flag set appDataScope.
        if (str.isEmpty()) {
            this.appDataScope = z;
        }
        this.folders.put(str, new SaveFolder(strS, str, this.activity.getExternalFilesDir(null), z));
    }

    /**
     * Registers a folder and then, depth first, each subdirectory of its local directory under
     * "key/child" with the parent's required flag; key "Documents" with a local "slot1" directory
     * adds "Documents/slot1". A key already present stops the walk at that point, including
     * everything below it.
     */
    public final void scanFolder(String str, SaveFolder saveFolder) {
        if (this.folders.containsKey(str)) {
            return;
        }
        this.folders.put(str, saveFolder);
        if (saveFolder.file.exists()) {
            File[] files = saveFolder.file.listFiles();
            // An unreadable directory makes listFiles return null, and requireNonNull then throws
            // out of the scan.
            Objects.requireNonNull(files);
            for (File file2 : files) {
                if (file2.exists() && file2.isDirectory()) {
                    String name = file2.getName();
                    String str2 = saveFolder.name;
                    if (!str2.isEmpty()) {
                        name = str2 + "/" + name;
                    }
                    String name2 = file2.getName();
                    if (!str.isEmpty()) {
                        name2 = str + "/" + name2;
                    }
                    scanFolder(name2, new SaveFolder(name, name2, this.activity.getExternalFilesDir(null), saveFolder.required));
                }
            }
            return;
        }
        Objects.toString(saveFolder.file);
    }

    /**
     * Adds the non-required empty-key entry at most once; with useDocumentsRoot on, its key
     * becomes rootFolderName.
     */
    public final void ensureRoot() {
        if (this.rootAdded) {
            return;
        }
        String str = this.rootName;
        String str2 = this.packageName;
        str.equals(str2);
        addFolder("", false);
        this.rootAdded = true;
    }

    /**
     * A Success status changes nothing; any other status marks the sync as failed and deletes a
     * leftover .tmp. remoteFile must be non-null, since its status is read first.
     */
    public final void handleFailure(DownloadRequest downloadRequest) {
        ResultCode driveStatus = downloadRequest.remoteFile.getStatus();
        if (driveStatus == ResultCode.Success) {
            return;
        }
        this.hasErrors.set(true);
        File localFile = getLocalFile(downloadRequest, ".tmp");
        if (localFile.exists() && !localFile.isDirectory()) {
            localFile.delete();
        }
        if (driveStatus == ResultCode.Missing) {
            // For a Missing file, both child maps of the folder's remote entry are emptied; that
            // entry must be a DriveFolder for the cast.
            CloudEntry remoteFolder = downloadRequest.file.remoteFolder;
            if (remoteFolder != null) {
                DriveFolder folder = (DriveFolder) remoteFolder;
                folder.childrenByKey.clear();
                folder.childrenByName.clear();
            }
        }
    }

    public final boolean isDriveReady() {
        DriveService drive = this.driveService;
        return drive != null && drive.ensureDriveClient();
    }

    /**
     * For a required folder with a known remote file, the path is that file's describe() text,
     * prefixed with rootFolderName when useDocumentsRoot is off. Otherwise it is the folder name
     * plus the request url, e.g. "saves" and "slot1" give "saves/slot1". The suffix is then
     * appended, giving for example "saves/slot1.tmp". A null request gives null.
     */
    public final File getLocalFile(DownloadRequest downloadRequest, String str) {
        String str2;
        if (downloadRequest == null) {
            return null;
        }
        SaveFolder saveFolder = downloadRequest.file;
        if (saveFolder.required && downloadRequest.remoteFile != null) {
            CloudFile cloudFile = downloadRequest.remoteFile;
            String strDescribe = cloudFile.describe();
            boolean z = this.useDocumentsRoot;
            str2 = strDescribe;
            if (!z) {
                str2 = this.rootFolderName + "/" + strDescribe;
            }
        } else {
            str2 = saveFolder.name + "/" + downloadRequest.url;
        }
        String strR = str2;
        if (str != null) {
            strR = str2 + str;
        }
        return new File(this.activity.getExternalFilesDir(null), strR);
    }

    /**
     * Returns a task only when a folder still needs resolving. A null result means the caller can
     * go on at once with saveFolder.remoteFolder set.
     */
    public final Task resolveFolder(DownloadRequest downloadRequest) {
        SaveFolder saveFolder = downloadRequest.file;
        // Already resolved: only a missing root still needs a task, namely its creation.
        if (saveFolder.remoteFolder != null) {
            return this.rootFolder == null ? createRootFolder() : null;
        }
        // An empty url stands for the root, which is used directly without a task.
        if (saveFolder.url.isEmpty()) {
            saveFolder.remoteFolder = this.rootFolder;
            return null;
        }
        return fetchFolder(saveFolder.url, saveFolder.required).continueWith(new DriveFileMapper(saveFolder, 5));
    }

    /**
     * Each call resets the error flag and the per-run lists, then ends after starting the first
     * step that must wait; z is only passed on to callbacks and listeners.
     */
    public final void syncAll(boolean z) {
        this.hasErrors.set(false);
        this.uploads.clear();
        this.downloads.clear();
        this.fileTasks.clear();
        this.folderTasks.clear();
        ensureRoot();
        // SyncCallback 0 receives the outcome of the root creation; nothing more happens in this
        // call.
        if (this.rootFolder == null) {
            createRootFolder().addOnCompleteListener(new SyncCallback(this, z, 0));
            return;
        }
        if (!this.folderMapSynced) {
            // Swap the maps and rebuild the folder list, expanding required folders into their subfolders.
            HashMap map = this.pendingFolders;
            this.pendingFolders = this.folders;
            this.folders = map;
            // After the swap, map is the old pendingFolders, so this clears the new folders map
            // while the earlier entries stay readable in pendingFolders.
            map.clear();
            for (String str : (Set<String>) this.pendingFolders.keySet()) {
                SaveFolder saveFolder = (SaveFolder) this.pendingFolders.get(str);
                if (saveFolder != null) {
                    if (saveFolder.required) {
                        scanFolder(str, saveFolder);
                    } else {
                        this.folders.put(str, saveFolder);
                    }
                }
            }
            this.folderMapSynced = true;
        }
        ArrayList arrayList = new ArrayList();
        for (SaveFolder saveFolder : (Collection<SaveFolder>) this.folders.values()) {
            if (saveFolder.remoteFolder == null) {
                if (saveFolder.url.isEmpty()) {
                    saveFolder.remoteFolder = this.rootFolder;
                } else {
                    arrayList.add(fetchFolder(saveFolder.url, saveFolder.required).continueWith(new DriveFileMapper(saveFolder, 5)));
                }
            }
        }
        boolean zIsEmpty = arrayList.isEmpty();
        DriveTaskRunner drive = this.driveService;
        // While any lookup is pending, listing waits: the lookups are joined, SyncCallback 1 gets
        // the result and this call ends.
        if (!zIsEmpty) {
            drive.whenAll(arrayList).addOnCompleteListener(new SyncCallback(this, z, 1));
            return;
        }
        ArrayList listTasksToWait = new ArrayList();
        HashSet hashSet = new HashSet();
        for (SaveFolder saveFolder : (Collection<SaveFolder>) this.folders.values()) {
            if (saveFolder.remoteFolder == null) {
                continue;
            }
            File file = saveFolder.file;
            // Leftover .tmp and .etag files in the local directory are deleted before listing; a
            // file that cannot be deleted stays.
            if (file != null && file.isDirectory()) {
                File[] fileListFiles = file.listFiles();
                if (fileListFiles != null) {
                    for (File file2 : fileListFiles) {
                        if (file2.exists() && !file2.isDirectory()
                                && (file2.getName().endsWith(".tmp") || file2.getName().endsWith(".etag"))
                                && !file2.delete()) {
                            file2.getName();
                        }
                    }
                }
            }
            CloudEntry remoteFolder = saveFolder.remoteFolder;
            boolean z2 = saveFolder.required;
            Task taskList = remoteFolder.findFiles(saveFolder.url, null, z2, false);
            CloudFileListListener listener = new CloudFileListListener(this, saveFolder, hashSet, z);
            // findFiles must return a PendingTask for this cast, and the listener runs on that
            // task's own executor.
            PendingTask pendingTask = (PendingTask) taskList;
            pendingTask.addOnCompleteListener(pendingTask.executor, listener);
            listTasksToWait.add(pendingTask);
        }
        drive.whenAll(listTasksToWait).continueWithTask(new SyncContinuation(this, 0)).continueWith(new SyncContinuation(this, 1));
    }

    /**
     * Sends the .tmp archive built by zipAndUpload, or marks an error and returns null when the
     * .tmp is unreadable. An unresolved folder instead returns its lookup chained to
     * CheckTaskContinuation 0. A known remote file is updated in place; otherwise the folder is
     * searched by file name and DriveUploadContinuation takes the result.
     */
    public final Task uploadArchive(DownloadRequest downloadRequest) {
        File localFile = getLocalFile(downloadRequest, ".tmp");
        if (!localFile.canRead()) {
            String str = downloadRequest.url;
            this.hasErrors.set(true);
            return null;
        }
        Task taskResolveFolder = resolveFolder(downloadRequest);
        if (taskResolveFolder != null) {
            return taskResolveFolder.continueWithTask(new CheckTaskContinuation(this, downloadRequest, 0));
        }
        String strComment = "";
        localFile.getAbsolutePath();
        try (ZipFile zipFile = new ZipFile(localFile)) {
            // The zip comment holds the MD5 or timestamp written by zipAndUpload, and it is stored as
            // the cloud file's comment. A read failure leaves it "".
            strComment = zipFile.getComment();
        } catch (IOException e) {
            e.printStackTrace();
        }
        long lastModified = localFile.lastModified();
        Task task;
        if (downloadRequest.remoteFile != null) {
            downloadRequest.remoteFile.describe();
            CloudFile cloudFile = downloadRequest.remoteFile;
            // The etag takes the zip comment, and lastSync takes the .tmp's modification time in
            // milliseconds, which zipAndUpload copies from the source file.
            cloudFile.etag = strComment;
            cloudFile.lastSync = Long.toString(lastModified);
            FileEntry driveFile = (FileEntry) downloadRequest.remoteFile;
            com.google.api.services.drive.model.File metadata = driveFile.toMetadata(false);
            FileContent content = new FileContent(null, localFile);
            UploadTask uploadTask = new UploadTask(driveFile, metadata, content, 1);
            task = driveFile.drive.submit(uploadTask);
        } else {
            SaveFolder saveFolder = downloadRequest.file;
            CloudEntry folder = saveFolder.remoteFolder;
            String url = saveFolder.url;
            boolean required = saveFolder.required;
            task = folder.findFiles(url, downloadRequest.fileName, required, true).continueWithTask(new DriveUploadContinuation(this, downloadRequest, strComment, lastModified, localFile, folder, url));
        }
        // TaskCompleteListener 2 gets the .tmp file once the upload completes, on success or
        // failure.
        return task.addOnCompleteListener(new TaskCompleteListener(this, downloadRequest, localFile, 2));
    }

    /**
     * Downloads into the request's .tmp path after the same folder check as uploadArchive, here
     * with CheckTaskContinuation 1. A known remote file is written through a FileOutputSink on the
     * drive's executor; an unknown one is first searched for by name, and TaskChainContinuation 3
     * takes over.
     */
    public final Task transfer(DownloadRequest downloadRequest) {
        Task taskResolveFolder = resolveFolder(downloadRequest);
        if (taskResolveFolder != null) {
            return taskResolveFolder.continueWithTask(new CheckTaskContinuation(this, downloadRequest, 1));
        }
        // One flag per call, shared by every listener of this download.
        AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        CloudFile cloudFile = downloadRequest.remoteFile;
        Task task;
        if (cloudFile != null) {
            cloudFile.describe();
            FileEntry driveFile = (FileEntry) downloadRequest.remoteFile;
            DriveOperation opener = new DriveOperation(driveFile, new FileOutputSink(this, getLocalFile(downloadRequest, ".tmp")), 0);
            CallableTask operationTask = driveFile.drive.submit(opener);
            task = operationTask;
            operationTask.addOnCompleteListener(operationTask.executor, new TaskCompleteListener(this, downloadRequest, atomicBoolean, 0));
        } else {
            SaveFolder saveFolder = downloadRequest.file;
            CloudEntry folder = saveFolder.remoteFolder;
            String url = saveFolder.url;
            boolean required = saveFolder.required;
            task = folder.findFiles(url, downloadRequest.fileName, required, true).continueWithTask(new TaskChainContinuation(this, 3, downloadRequest, atomicBoolean));
        }
        return task.addOnCompleteListener(new TaskCompleteListener(this, atomicBoolean, downloadRequest));
    }

    /**
     * Returns null without setting hasErrors when the source is missing, a stale .tmp cannot be
     * deleted, or zipping fails.
     */
    public final Task zipAndUpload(DownloadRequest downloadRequest) {
        File localFile = getLocalFile(downloadRequest, null);
        if (!localFile.exists()) {
            String str = downloadRequest.url;
            return null;
        }
        localFile.getName();
        File localFile2 = getLocalFile(downloadRequest, ".tmp");
        if (localFile2.exists() && !localFile2.delete()) {
            localFile2.getPath();
            return null;
        }
        MessageDigest messageDigest;
        String comment;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            comment = null;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Without MD5 the archive is tagged with the current GMT time instead.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS");
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            comment = format.format(new Date());
            messageDigest = null;
        }
        // zipFiles gets either the digest with a null comment or the time comment with no digest.
        if (!UtilitiesInterface.Files.zipFiles(localFile2, new String[]{localFile.getAbsolutePath()}, null, comment, messageDigest)) {
            return null;
        }
        localFile2.setLastModified(localFile.lastModified());
        return uploadArchive(downloadRequest);
    }

    /**
     * The root entry is built from rootName. In app-data scope it descends and SyncContinuation 2
     * takes the result; otherwise it is resolved and TaskCallback 4 receives the entry.
     */
    public final Task createRootFolder() {
        String str = this.rootName;
        DriveService drive = this.driveService;
        CloudEntry root = new DriveFolder(drive, null, str);
        return this.appDataScope ? root.descend().continueWith(new SyncContinuation(this, 2))
            : root.resolveFolder().continueWith(new TaskCallback(4, this, root));
    }

    /**
     * Without a root, DeferredCallContinuation receives the path and flag after the root is
     * created; with a root, the flag plays no part.
     */
    public final Task fetchFolder(String str, boolean z) {
        CloudEntry root = this.rootFolder;
        if (root == null) {
            return createRootFolder().continueWithTask(new DeferredCallContinuation(this, str, z));
        }
        DriveService drive = this.driveService;
        return new DriveFolder(drive, root, str).descend();
    }

    /** A task that completes once the root folder is looked up (at once when it is known). */
    public final Task whenRootKnown() {
        return this.rootFolder == null ? createRootFolder() : this.driveService.whenAll(new ArrayList());
    }

    /** Writes the lock file with this content unless one exists already; returns when done. */
    public final void createLock(String content) {
        if (!isDriveReady()) {
            return;
        }
        // LockLookup finds feral.lock in the root, then TaskCallback 5 gets the content; after a
        // one-minute timeout the call returns without cancelling either task.
        Task lookup = whenRootKnown().continueWithTask(new LockLookup(this));
        awaitTask(lookup.continueWithTask(new TaskCallback(5, this, content)));
    }

    public final void deleteLock() {
        if (!isDriveReady()) {
            return;
        }
        awaitTask(whenRootKnown().continueWithTask(new TaskCallback(3, this, new Object())));
    }

    /** The content of the lock file, empty when there is none, null without Drive. */
    public final String readLock() {
        if (!isDriveReady()) {
            return null;
        }
        StringBuilder status = new StringBuilder();
        Object lock = new Object();
        // The task is chained while this thread holds lock, so another thread that takes lock to
        // notify must wait until wait() releases it.
        synchronized (lock) {
            whenRootKnown().continueWithTask(new LockFileContinuation(this, lock, status));
            try {
                lock.wait(TimeUnit.MINUTES.toMillis(1));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return status.toString();
    }

    /** Free bytes of the Drive account, Long.MAX_VALUE without a limit, -1 when it can't be asked. */
    public final long getRemainingSpace() {
        if (!isDriveReady()) {
            return -1;
        }
        try {
            // A blocking request for the storageQuota field only, made on the calling thread.
            About.StorageQuota quota = this.driveService.driveClient.about().get().setFields("storageQuota").execute().getStorageQuota();
            // E.g. a limit of 15000 and usage of 4000 give 11000.
            return quota.getLimit() == null ? Long.MAX_VALUE : quota.getLimit() - quota.getUsage();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * A timeout is not reported; an interrupt ends the wait and restores the flag.
     */
    private static void awaitTask(Task task) {
        CountDownLatch done = new CountDownLatch(1);
        task.addOnCompleteListener(finished -> done.countDown());
        try {
            done.await(1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Looks the lock file up in the root folder. */
    static final class LockLookup implements com.google.android.gms.tasks.Continuation {
        final CloudDriveSync sync;

        LockLookup(CloudDriveSync sync) {
            this.sync = sync;
        }

        /**
         * Ignores the prior task's outcome and reads rootFolder when it runs; with no root it
         * returns null.
         */
        @Override
        public Object then(Task task) {
            return sync.rootFolder == null ? null : sync.rootFolder.findFiles("feral.lock", "feral.lock", false, true);
        }
    }
}
