package com.belrebex.framework;

import app.drive.CloudEntry;

import java.io.File;

/**
 * An expansion file to sync: its local path lies under the given folder and it has no document
 * until one is assigned.
 */
public final class ExpansionFile {
    public CloudEntry callback;
    public final File file;
    public final boolean required;
    public final String url;
    public final String name;

    public ExpansionFile(String name, String url, File folder, boolean required) {
        this.name = name;
        this.url = url;
        this.file = new File(folder, name);
        // A null callback marks the file as unresolved, which SyncCallback treats as an aborted
        // sync.
        this.callback = null;
        this.required = required;
    }
}
