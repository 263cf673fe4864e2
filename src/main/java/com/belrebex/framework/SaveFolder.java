package com.belrebex.framework;

import app.drive.CloudEntry;

import java.io.File;

/**
 * A save folder to sync: its local path lies under the given folder and it has no remote folder
 * until one is assigned.
 */
public final class SaveFolder {
    public CloudEntry remoteFolder;
    public final File file;
    public final boolean required;
    public final String url;
    public final String name;

    public SaveFolder(String name, String url, File folder, boolean required) {
        this.name = name;
        this.url = url;
        // The local path is the name under the given folder, e.g. folder "/saves" and name "slot1"
        // give "/saves/slot1".
        this.file = new File(folder, name);
        // A null remoteFolder marks the folder as unresolved, which SyncCallback treats as an aborted
        // sync.
        this.remoteFolder = null;
        this.required = required;
    }
}
