/*
 * Represents one Drive folder and answers lookups of the files and subfolders inside it. It keeps
 * two caches: file entries in childrenByKey under remotePath plus name, and subfolders in
 * childrenByName under their name. findFiles and findChild try those caches first and only
 * otherwise submit a Drive query on the DriveTaskRunner. findFiles passes its result to
 * PathResolveContinuation, which may go down into subfolders through findChild. Both methods need
 * a fileId, from the constructor or from addChild; without one they fail at once with Missing.
 */
package app.drive;

import android.util.Pair;

import app.core.ChildQueryCallable;
import app.tasks.ValueTask;
import com.belrebex.framework.CallableTask;
import com.google.android.gms.tasks.Task;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class DriveFolder extends CloudEntry {
    public final HashMap childrenByKey;
    public final HashMap childrenByName;
    public String fileId;
    public final DriveService service;

    /**
     * Without an id the folder is not yet bound: exists() is false and lookups fail until addChild
     * supplies one.
     */
    public DriveFolder(DriveService driveService, CloudEntry cloudEntry, String str) {
        super(driveService, cloudEntry, str);
        this.service = driveService;
        this.fileId = null;
        this.childrenByKey = new HashMap(10);
        this.childrenByName = new HashMap(10);
    }

    public DriveFolder(DriveService driveService, String str, CloudEntry cloudEntry, String str2) {
        super(driveService, cloudEntry, str2);
        this.service = driveService;
        this.fileId = str;
        this.childrenByKey = new HashMap(10);
        this.childrenByName = new HashMap(10);
    }

    @Override // app.drive.CloudEntry
    public final void updateNames(String str, String str2) {
        // Removes the file cache entry whose key is the two strings joined directly; "a" and "b"
        // give the key "ab".
        String strR = str + str2;
        this.childrenByKey.remove(strR);
    }

    @Override // app.drive.CloudEntry
    public final void addChild(CloudEntry cloudEntry) {
        // Rather than storing a child, this makes the folder take the id, label and owner of the
        // given entry, which must be a DriveFolder.
        this.fileId = ((DriveFolder) cloudEntry).fileId;
        this.label = cloudEntry.label;
        this.owner = cloudEntry.owner;
    }

    /**
     * str is the key prefix and str2 the file name, empty for all files. z turns on the search of
     * subfolders. z2 goes to the snapshot as force and to the recursion as its flag.
     */
    @Override // app.drive.CloudEntry
    public final Task findFiles(String str, String str2, boolean z, boolean z2) {
        AtomicReference atomicReference = this.status;
        atomicReference.set(ResultCode.Success);
        boolean z3 = this.fileId == null;
        DriveTaskRunner driveTaskRunner = this.service;
        if (z3) {
            atomicReference.set(ResultCode.Missing);
            return driveTaskRunner.submit(new ErrorTask(0));
        }
        PathResolveContinuation pathResolveContinuation = new PathResolveContinuation(this, z, str2, z2, str);
        boolean zIsNullOrEmpty = Strings.isNullOrEmpty(str2);
        HashMap map = this.childrenByKey;
        if (!zIsNullOrEmpty) {
            // A cached entry for the exact key is answered as a one-item list, with no query.
            CloudFile cloudEntry = (CloudFile) map.get(str + str2);
            if (cloudEntry != null) {
                return driveTaskRunner.submit(new SingletonListCallable(str, str2, cloudEntry)).continueWithTask(pathResolveContinuation);
            }
        } else if (!map.isEmpty()) {
            return driveTaskRunner.submit(new DeleteOrSnapshotCallable(this, z2, 1)).continueWithTask(pathResolveContinuation);
        }
        ArrayList arrayList = new ArrayList();
        // The name clause is added only when the cache already holds files; with an empty cache
        // the query lists all of the folder's files.
        if (!Strings.isNullOrEmpty(str2) && !map.isEmpty()) {
            // Backslashes are doubled before quotes are escaped, so O'Neil becomes 'O\'Neil'. In
            // the other order, the backslash added for the quote would itself be doubled and the
            // quote would close the string.
            arrayList.add("name = '" + str2.replace("\\", "\\\\").replace("'", "\\'") + "'");
        }
        // Folders are excluded, so only files come back.
        arrayList.add("mimeType != 'application/vnd.google-apps.folder'");
        arrayList.toString();
        return driveTaskRunner.submit(new ChildQueryCallable(this, arrayList, str2, 1)).continueWithTask(pathResolveContinuation);
    }

    @Override // app.drive.CloudEntry
    public final CallableTask findChild(String str) {
        // The key (name, fileId) is the one CachedLookupTask coordinates on in DriveService.cache.
        // An empty name with a non-empty cache is answered from the cache.
        Pair pair = new Pair(str, this.fileId);
        AtomicReference atomicReference = this.status;
        atomicReference.set(ResultCode.Success);
        boolean z = this.fileId == null;
        DriveTaskRunner driveTaskRunner = this.service;
        if (z) {
            atomicReference.set(ResultCode.Missing);
            return driveTaskRunner.submit(new ErrorTask(3));
        }
        boolean zIsNullOrEmpty = Strings.isNullOrEmpty(str);
        HashMap map = this.childrenByName;
        if (!zIsNullOrEmpty) {
            CloudEntry cloudEntry = (CloudEntry) map.get(str);
            if (cloudEntry != null) {
                return driveTaskRunner.submit(new ValueTask(str, cloudEntry));
            }
        } else if (!map.isEmpty()) {
            return driveTaskRunner.submit(new FolderTask(this, 0));
        }
        ArrayList arrayList = new ArrayList();
        // The SearchTask and the CachedLookupTask share arrayList, so the caller gets the same
        // list from either path.
        return driveTaskRunner.submit(new CachedLookupTask(this, pair, new SearchTask(this, pair, str, arrayList), str, arrayList));
    }

    @Override // app.drive.CloudEntry
    public final boolean exists() {
        return (this.fileId == null || this.fileId.isEmpty()) ? false : true;
    }

    /**
     * A page size of 1 is enough to tell whether any untrashed child, file or folder, exists; an
     * IOException propagates to the caller.
     */
    public final boolean isEmpty() throws IOException {
        return this.service.driveClient.files().list().setSpaces("drive").setPageSize(1)
                .setQ("(trashed = false) and ('" + this.fileId + "' in parents)").execute().getFiles().isEmpty();
    }

    public final void listChildren(ArrayList arrayList, FileCallback fileCallback) throws IOException {
        // Each clause goes in parentheses joined by "and": with fileId abc, the clause name = 'x'
        // gives (name = 'x') and (trashed = false) and ('abc' in parents).
        StringBuilder sb = new StringBuilder();
        for (String str : (ArrayList<String>) arrayList) {
            sb.append("(");
            sb.append(str);
            sb.append(") and ");
        }
        sb.append("(trashed = false) and ('");
        sb.append(this.fileId);
        sb.append("' in parents)");
        String pageToken = null;
        // Pages are fetched until Drive returns no next token. Each file goes to the callback,
        // newest modified first, with only id, name and appProperties filled.
        do {
            FileList fileList = this.service.driveClient.files().list().setSpaces("drive").setOrderBy("modifiedTime desc")
                    .setFields("nextPageToken,files(id,name,appProperties)").setPageToken(pageToken).setQ(sb.toString()).execute();
            List<File> files = fileList.getFiles();
            if (files != null) {
                for (File file : files) {
                    fileCallback.onFileListed(file);
                }
            }
            pageToken = fileList.getNextPageToken();
        } while (pageToken != null);
    }
}
