package com.belrebex.framework.downloader;

import com.google.android.gms.common.annotation.KeepName;

/**
 * Kept by name so code that looks this class up by name still finds it.
 */
@KeepName
public abstract class GoogleDownloaderService 
{
    // encoded download key; placeholder values, the real key must be supplied
    public static final byte[] encodedKeyBytes = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * Null until assigned; readers must handle the unset value.
     */
    public static String sDownloadKey = null;
}
