package com.belrebex.framework;

import app.drive.CloudFile;

/**
 * Mutable holder pairing a transfer's remote file, save folder, URL and name.
 */
public final class DownloadRequest {
    public CloudFile remoteFile;
    public SaveFolder file;
    public String url;
    public String fileName;
}
