package com.belrebex.framework;

import app.drive.FolderRequest;

/**
 * Mutable holder pairing a download's callback, target file, URL and name.
 */
public final class DownloadRequest {
    public FolderRequest callback;
    public ExpansionFile file;
    public String url;
    public String fileName;
}
