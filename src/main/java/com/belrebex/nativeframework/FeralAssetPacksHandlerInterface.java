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
     * Passes one pack's signature file (whether there is one, its name, start and size) and its
     * asset file (name, start and size); the boolean result comes from native code.
     */
    public static native boolean nativeLoadAssetPackData(String assetName, boolean sigFileAvailable, String sigFileName, String assetFileName, long sigFileStart, long assetFileStart, long sigFileSize, long assetFileSize);
    public static native void nativeProgressAssetCompleted(String assetName);
}
