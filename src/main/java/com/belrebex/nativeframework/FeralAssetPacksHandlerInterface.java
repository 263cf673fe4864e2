package com.belrebex.nativeframework;

/**
 * Abstract base whose instance methods drive asset pack downloads; the static native methods
 * report their progress and data back to native code.
 */
public abstract class FeralAssetPacksHandlerInterface {

    public FeralAssetPacksHandlerInterface() {}

    /**
     * The int argument is ignored; this builds the same object as the no-argument constructor.
     */
    public FeralAssetPacksHandlerInterface(int i) {}

    /**
     * @brief Start download of an asset pack
     * @param assetName
     * @return true if download requested
     */
    public abstract boolean loadBundle(String assetName);

    /**
     * @brief User requested remove asset pack from download or remove from storage
     * @param assetName
     */
    public abstract void cancelLoadBundle(String assetName);

    /**
     * @brief Keep request active asset loader thread
     */
    public abstract void waitForProgress();

    /**
     * @brief Stop keeping request active asset loader thread
     */
    public abstract void stopWaitingForProgress();

    /**
     * Reports download progress for one asset pack, with byte counts, a fractional progress value
     * and an error code.
     */
    public static native void nativeLoadAssetProgress(String assetName, int status, long bytesDownloaded, long totalBytes, double progress, int errorCode);
    public static native void nativeAvailableAssets(String[] assetNames);
    /**
     * Passes one pack's location, remote host, three version parts and file size; the boolean
     * result comes from native code.
     */
    public static native boolean nativeLoadAssetPackData(String assetName, boolean isCompressed, String pathLocation, String pathRemoteHost, long version1, long version2, long version3, long fileSize);
    public static native void nativeProgressAssetCompleted(String assetName);
}
