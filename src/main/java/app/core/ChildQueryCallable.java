package app.core;

import app.drive.DriveFolder;
import app.drive.DriveService;
import app.drive.FilteredFileCollector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Lists a folder's children with the query clauses and returns those whose name matches the
 * filter; every listed child is cached on the folder. A failed listing is recorded in the folder's
 * status and yields null.
 */
public final class ChildQueryCallable implements Callable {
    public final DriveFolder folder;
    public final ArrayList clauses;
    public final String filter;
    public final int mode;

    public ChildQueryCallable(DriveFolder folder, ArrayList clauses, String filter, int mode) {
        this.folder = folder;
        this.clauses = clauses;
        this.filter = filter;
        this.mode = mode;
    }

    @Override
    public final Object call() {
        ArrayList out = new ArrayList();
        try {
            // The collector fills out during the listing, so an empty list means no child matched,
            // not that listing failed.
            folder.listChildren(clauses, new FilteredFileCollector(folder, filter, out, mode));
            return out;
        } catch (IOException e) {
            // Failure is recorded on the folder instead of thrown, so callers must check for null
            // and then read status.
            folder.status.set(DriveService.errorFromException(e));
            return null;
        }
    }
}
