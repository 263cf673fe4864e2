package com.belrebex.framework;

import app.drive.CloudFile;

/**
 * Mutable holder pairing a download's callback, target file, URL and name.
 */
public final class DownloadRequest {
    public CloudFile callback;
    public SaveFolder file;
    public String url;
    public String fileName;
}
