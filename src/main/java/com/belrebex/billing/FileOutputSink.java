package com.belrebex.billing;

import app.drive.OutputSink;

import com.belrebex.framework.CloudDriveSync;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Download target of a Drive file: writes the content into a local file of the sync.
 */
public final class FileOutputSink implements OutputSink {
    public final CloudDriveSync manager;
    public final File file;

    public FileOutputSink(CloudDriveSync manager, File file) {
        this.manager = manager;
        this.file = file;
    }

    @Override
    public final OutputStream getOutputStream() {
        try {
            // Parent folders are made first, and a failure there shows up when the stream opens.
            file.getParentFile().mkdirs();
            // Opening truncates any existing file.
            return new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            // This override declares no checked exception, so the failure is rethrown unchecked.
            throw new UncheckedIOException(e);
        }
    }
}
