/*
 * Loads one asset pack's data through a native call on whatever thread runs it, and records
 * success in the owner's loaded set. The owner's lock is held across the check, the load and the
 * completion callback, so two concurrent runs for the same pack cannot both load it. The owner
 * hears about the pack whether it loaded, failed or was already loaded.
 */
package com.belrebex.framework;

import com.belrebex.nativeframework.FeralAssetPacksHandlerInterface;

public final class AssetPackLoadRunnable implements Runnable {
    public final AssetPacksHandler owner;
    public final String packName;
    public final boolean sigFileAvailable;
    public final String sigFileName;
    public final String assetFileName;
    public final long sigFileStart;
    public final long assetFileStart;
    public final long sigFileSize;
    public final long assetFileSize;

    public AssetPackLoadRunnable(AssetPacksHandler owner, String packName, boolean sigFileAvailable, String sigFileName, String assetFileName, long sigFileStart, long assetFileStart, long sigFileSize, long assetFileSize) {
        this.owner = owner;
        this.packName = packName;
        this.sigFileAvailable = sigFileAvailable;
        this.sigFileName = sigFileName;
        this.assetFileName = assetFileName;
        this.sigFileStart = sigFileStart;
        this.assetFileStart = assetFileStart;
        this.sigFileSize = sigFileSize;
        this.assetFileSize = assetFileSize;
    }

    @Override
    public final void run() {
        synchronized (owner.lock) {
            // Short-circuit order matters here: the native load is skipped when the pack is
            // already recorded, and only a true result adds it to the set.
            if (!owner.loadedBundles.contains(packName) && FeralAssetPacksHandlerInterface.nativeLoadAssetPackData(packName, sigFileAvailable, sigFileName, assetFileName, sigFileStart, assetFileStart, sigFileSize, assetFileSize)) {
                owner.loadedBundles.add(packName);
            }

            owner.onBundleCompleted(packName);
        }

    }
}
