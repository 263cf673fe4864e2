package com.belrebex.framework;

import com.belrebex.nativeframework.FeralAssetPacksHandlerInterface;

public final class AssetPackLoadRunnable implements Runnable {
    public final AssetPacksHandler owner;
    public final String packName;
    public final boolean forceReload;
    public final String path;
    public final String checksum;
    public final long offset;
    public final long length;
    public final long timestamp;
    public final long crc;

    public AssetPackLoadRunnable(AssetPacksHandler owner, String packName, boolean forceReload, String path, String checksum, long offset, long length, long timestamp, long crc) {
        this.owner = owner;
        this.packName = packName;
        this.forceReload = forceReload;
        this.path = path;
        this.checksum = checksum;
        this.offset = offset;
        this.length = length;
        this.timestamp = timestamp;
        this.crc = crc;
    }

    @Override
    public final void run() {
        AssetPacksHandler handler = this.owner;
        String name = this.packName;
        boolean reload = this.forceReload;
        String packPath = this.path;
        String packChecksum = this.checksum;
        long packOffset = this.offset;
        long packLength = this.length;
        long packTimestamp = this.timestamp;
        long packCrc = this.crc;
        synchronized (handler.lock) {
            // A bundle already loaded is never passed to native code again, and it is only
            // recorded when the native load reports success.
            if (!handler.loadedBundles.contains(name) && FeralAssetPacksHandlerInterface.nativeLoadAssetPackData(name, reload, packPath, packChecksum, packOffset, packLength, packTimestamp, packCrc)) {
                handler.loadedBundles.add(name);
            }

            // Completion is signalled even when loading was skipped or failed, so waiters are
            // never left blocked.
            handler.onBundleCompleted(name);
        }

    }
}
