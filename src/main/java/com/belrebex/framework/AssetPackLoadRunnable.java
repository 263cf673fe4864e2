package com.belrebex.framework;

import com.belrebex.nativeframework.FeralAssetPacksHandlerInterface;

public final class AssetPackLoadRunnable implements Runnable {
    public final AssetPacksHandler owner;
    public final String packName;
    public final boolean signed;
    public final String signaturePath;
    public final String dataPath;
    public final long signatureOffset;
    public final long dataOffset;
    public final long signatureSize;
    public final long dataSize;

    public AssetPackLoadRunnable(AssetPacksHandler owner, String packName, boolean signed, String signaturePath, String dataPath, long signatureOffset, long dataOffset, long signatureSize, long dataSize) {
        this.owner = owner;
        this.packName = packName;
        this.signed = signed;
        this.signaturePath = signaturePath;
        this.dataPath = dataPath;
        this.signatureOffset = signatureOffset;
        this.dataOffset = dataOffset;
        this.signatureSize = signatureSize;
        this.dataSize = dataSize;
    }

    @Override
    public final void run() {
        synchronized (owner.lock) {
            // A bundle already loaded is never passed to native code again, and it is only
            // recorded when the native load reports success.
            if (!owner.loadedBundles.contains(packName) && FeralAssetPacksHandlerInterface.nativeLoadAssetPackData(packName, signed, signaturePath, dataPath, signatureOffset, dataOffset, signatureSize, dataSize)) {
                owner.loadedBundles.add(packName);
            }

            // Completion is signalled even when loading was skipped or failed, so waiters are
            // never left blocked.
            owner.onBundleCompleted(packName);
        }

    }
}
