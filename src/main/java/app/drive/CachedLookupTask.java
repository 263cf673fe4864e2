/*
 * Finds the subfolders of a folder that match a name by going through the shared
 * DriveService.cache, so that callers using the same (name, parent id) key do not all query Drive.
 * Each pass reads the key's entry under the cache monitor. An absent or failed entry is claimed
 * and the fallback search runs. A found entry is answered from the cache. Any other state waits
 * and reads again.
 */
package app.drive;

import android.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public final class CachedLookupTask implements Callable {
    public final DriveFolder folder;
    /**
     * Has the form (child name, parent fileId), as DriveFolder.findChild builds it.
     */
    public final Pair<String, String> cacheKey;
    public final SearchTask fallback;
    public final String fileName;
    /**
     * The fallback SearchTask fills this same list, so the caller gets one list whichever path
     * answers.
     */
    public final ArrayList results;

    public CachedLookupTask(DriveFolder driveFolder, Pair<String, String> pair, SearchTask searchTask, String str, ArrayList arrayList) {
        this.folder = driveFolder;
        this.cacheKey = pair;
        this.fallback = searchTask;
        this.fileName = str;
        this.results = arrayList;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws IOException, InterruptedException {
        DriveFolder driveFolder = this.folder;
        Pair<String, String> pair = this.cacheKey;
        SearchTask searchTask = this.fallback;
        String str = this.fileName;
        List list = this.results;
        // Only one caller searches a folder at a time; the others wait for its entry in the shared cache.
        while (true) {
            PathCache c = DriveService.cache;
            synchronized (c) {
                Pair pair2 = (Pair) c.get(pair);
                // A missing entry counts as failed, so the first caller to reach it claims it.
                if (pair2 == null) {
                    pair2 = new Pair<>(CreationState.CouldNotBeCreatedOrLocated, null);
                }
                try {
                    CreationState state = (CreationState) pair2.first;
                    if (state == CreationState.CouldNotBeCreatedOrLocated) {
                        // The entry is marked in progress before the search, so later callers fall
                        // through to wait(). The search itself runs while this thread holds the
                        // monitor.
                        c.put(pair, new Pair<>(CreationState.WillBeCreatedOrLocated, null));
                        return (List) searchTask.call();
                    }
                    if (state == CreationState.IsInDrive) {
                        DriveFolder existing = (DriveFolder) pair2.second;
                        if (existing != null) {
                            driveFolder.childrenByName.put(existing.label, existing);
                            // A null or empty name matches every cached folder; any other name
                            // matches only the folder whose label equals it.
                            if (str == null || str.isEmpty() || existing.label.equals(str)) {
                                list.add(existing);
                            }
                        } else {
                            // With no folder stored in the entry, this scans every cached key
                            // whose parent id equals this folder's fileId and collects each known
                            // subfolder.
                            for (Pair pair3 : (Set<Pair>) c.keySet()) {
                                if (((String) pair3.second).equals(driveFolder.fileId)) {
                                    PathCache cache2 = DriveService.cache;
                                    DriveFolder existing2 = (DriveFolder) ((Pair) cache2.get(pair3)).second;
                                    if (existing2 != null) {
                                        driveFolder.childrenByName.put(existing2.label, existing2);
                                        if (str == null || str.isEmpty() || existing2.label.equals(str)) {
                                            list.add(existing2);
                                        }
                                    }
                                }
                            }
                        }
                        return list;
                    }
                    // WillBeCreatedOrLocated and IsBeingCreatedOrLocated both wait here. wait()
                    // releases the monitor until a notifyAll, and then the loop reads the entry
                    // again.
                    c.wait();
                } catch (Exception e) {
                    // Any failure, including an interrupted wait or a failed search, resets the
                    // entry to CouldNotBeCreatedOrLocated and wakes the waiters so one of them can
                    // retry. The exception is then rethrown.
                    PathCache cache3 = DriveService.cache;
                    cache3.put(pair, new Pair<>(CreationState.CouldNotBeCreatedOrLocated, null));
                    cache3.notifyAll();
                    throw e;
                }
            }
        }
    }
}
