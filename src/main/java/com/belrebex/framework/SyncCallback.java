/*
 * Completion handler that checks whether a sync can go ahead before it starts. Type 0 needs the
 * sync manager's root folder; any other type needs every save folder to have a remote folder. If
 * the check passes it calls syncAll with the stored forceSync. If it fails it clears busy and
 * reports failure to native code. The task itself is not read.
 */
package com.belrebex.framework;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Collection;

public final class SyncCallback implements OnCompleteListener {
    public final int callbackType;
    public final boolean forceSync;
    public final CloudDriveSync syncManager;

    public SyncCallback(CloudDriveSync cloudDriveSync, boolean forceSync, int callbackType) {
        this.callbackType = callbackType;
        this.syncManager = cloudDriveSync;
        this.forceSync = forceSync;
    }

    @Override
    public final void onComplete(Task task) {
        CloudDriveSync cloudDriveSync = this.syncManager;
        switch (this.callbackType) {
            case 0:
                if (cloudDriveSync.rootFolder == null) {
                    // busy is cleared only on these failure paths; when the check passes it is
                    // left unchanged for syncAll.
                    cloudDriveSync.busy.set(false);
                    cloudDriveSync.nativeSyncCompleteCallback(false);
                    return;
                }
                cloudDriveSync.syncAll(this.forceSync);
                return;
            default:
                // Any save folder still lacking a remote folder aborts the whole sync the same way.
                for (SaveFolder saveFolder : (Collection<SaveFolder>) cloudDriveSync.folders.values()) {
                    if (saveFolder.remoteFolder == null) {
                        cloudDriveSync.busy.set(false);
                        cloudDriveSync.nativeSyncCompleteCallback(false);
                        return;
                    }
                }
                // With no save folders at all, the loop rejects nothing and syncAll still runs.
                cloudDriveSync.syncAll(this.forceSync);
                return;
        }
    }
}
