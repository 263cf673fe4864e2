/*
 * Completion listener for two kinds of owner, and the constructor used picks the behaviour. For an
 * asset packs handler, it adds the task's reported total byte count to the handler's override
 * total. For a cloud drive sync, it clears the busy flag and reports success to native code as the
 * absence of errors. It marks that sync inactive only when no errors were recorded.
 */
package com.belrebex.framework;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackStates;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AssetPackStatusListener implements OnCompleteListener {

    public final int mode;
    public final Object owner;

    public AssetPackStatusListener(AssetPacksHandler asset, String packName) {
        this.mode = 0;
        this.owner = asset;
    }

    public AssetPackStatusListener(CloudDriveSync cloudDriveSync) {
        this.mode = 1;
        this.owner = cloudDriveSync;
    }

    @Override
    public final void onComplete(Task task) {
        switch (this.mode) {
            case 0:
                AssetPacksHandler handler = (AssetPacksHandler) this.owner;

                try {
                    AssetPackStates states = (AssetPackStates) task.getResult();
                    // Any exception while reading the result leaves the running total unchanged.
                    handler.totalBytesOverride += states.totalBytes();
                } catch (Exception e) {
                }
                break;
            default:
                CloudDriveSync cloudDriveSync = (CloudDriveSync) this.owner;
                cloudDriveSync.busy.set(false);
                AtomicBoolean hasErrors = cloudDriveSync.hasErrors;
                cloudDriveSync.nativeSyncCompleteCallback(!hasErrors.get());
                if (!hasErrors.get()) {
                    cloudDriveSync.active = false;
                }
                break;
        }
    }
}
