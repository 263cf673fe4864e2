package com.belrebex.nativeframework;

/**
 * Instance native callbacks, unlike the static ones elsewhere, so native code needs a live
 * instance to deliver them.
 */
public abstract class FeralCloudDriveInterface {

    public FeralCloudDriveInterface() {}

    public FeralCloudDriveInterface(int i) {}

    /**
     * @brief Callback when a cloud storage sync completes
     * @param isUpSync whether the sync was an upload
     */
    public native void nativeSyncCompleteCallback(boolean isUpSync);

    /**
     * @brief Callback to set cloud storage file count
     * @param fileCount in cloud storage account
     */
    public native void nativeSetCloudFileCount(int fileCount);
}
