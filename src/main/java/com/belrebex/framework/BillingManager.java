/*
 * Coordinates a Drive-backed backup of billing data with the host activity. A dialog result goes
 * to a BillingRunnable on the Drive connection's executor, which calls onSetupFinished under LOCK;
 * that starts syncBackup only while retrying is false, and when no sync starts the listener's
 * resumePendingWork is called. syncBackup first resolves the package-named backup folder and,
 * through TaskCompletionHandler, calls itself again, with the handlers falling back to
 * resumePendingWork when it returns false.
 */
package com.belrebex.framework;

import actions.ResumeAction;
import app.drive.DriveService;
import app.drive.CloudEntry;
import app.drive.DriveFolder;
import executor.BackgroundExecutor;

import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.DialogResultListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class BillingManager implements DialogResultListener {
    /**
     * Held by BillingRunnable while it checks destroyed and calls onSetupFinished.
     */
    public static final Object LOCK = new Object();
    public final DriveService connection;
    public final HostActivity listener;
    public final ArrayList pendingProducts;
    public final ArrayList pendingPurchases;
    public final ArrayList pendingConsumes;
    public final HashMap productCache;
    /**
     * syncBackup resolves the folder while this is null and takes its sync branch once it is set.
     */
    public CloudEntry backupFolder;
    public boolean busy;
    public final HostActivity context;
    public final String packageName;
    /**
     * Set before the first syncBackup from onSetupFinished, so later setup results do not start
     * another sync.
     */
    public boolean retrying;

    /**
     * volatile so a destroy flag written on one thread is seen by the executor thread running
     * BillingRunnable and by handleReconnect.
     */
    public volatile boolean destroyed;

    public BillingManager(HostActivity context, HostActivity listener) {
        this.context = context;
        this.listener = listener;
        this.pendingProducts = new ArrayList(2);
        this.pendingPurchases = new ArrayList(2);
        this.pendingConsumes = new ArrayList(2);
        this.productCache = new HashMap(2);
        this.packageName = context.getPackageName();
        this.backupFolder = null;
        this.connection = new DriveService(context, false);
        this.busy = false;
        new File(context.getFilesDir(), "feral_backup").mkdirs();
    }

    @Override // com.belrebex.framework.fragments.DialogResultListener
    public final boolean onDialogResult(CommonDialogFragment commonDialogFragment, int requestCode, int resultCode, Object[] values) {
        // Constructor order is (arg, kind, target): resultCode becomes arg, and kind 0 makes the
        // runnable call onSetupFinished with status 1 when resultCode is 1 and status 2 otherwise.
        BillingRunnable action = new BillingRunnable(resultCode, 0, this);
        new BackgroundExecutor(this.connection.executor).execute(action);
        return false;
    }

    /**
     * Returns false only when no Drive client is available; true means an asynchronous step was
     * scheduled.
     */
    public final boolean syncBackup() {
        DriveService driveClient = this.connection;
        if (!driveClient.ensureDriveClient()) {
            return false;
        }
        if (this.backupFolder == null) {
            DriveFolder folder = new DriveFolder(driveClient, null, this.packageName);
            // After the folder lookup, TaskCallback kind 2 receives the folder and
            // TaskCompletionHandler kind 0 either re-enters syncBackup or resumes pending work.
            folder.resolveFolder()
                .continueWith(new TaskCallback(2, this, folder))
                .addOnCompleteListener(new TaskCompletionHandler(this, 0));
        } else {
            ArrayList downloadTasks = new ArrayList();
            // Entries are not expected here; any entry fails the cast.
            Iterator cacheIterator = this.productCache.values().iterator();
            if (cacheIterator.hasNext()) {
                cacheIterator.next().getClass();
                throw new ClassCastException();
            }
            if (!downloadTasks.isEmpty()) {
                driveClient.whenAll(downloadTasks).addOnCompleteListener(new TaskCompletionHandler(this, 1));
            } else {
                ArrayList updateTasks = new ArrayList();
                ArrayList products = new ArrayList();
                Iterator purchaseIterator = this.pendingPurchases.iterator();
                if (purchaseIterator.hasNext()) {
                    purchaseIterator.next().getClass();
                    throw new ClassCastException();
                }
                Iterator productIterator = this.productCache.values().iterator();
                if (productIterator.hasNext()) {
                    productIterator.next().getClass();
                    throw new ClassCastException();
                }
                // Reached with empty cache and pending lists, so this waits on an empty task list
                // and then runs TaskCallback kind 1 with an empty products list.
                driveClient.whenAll(updateTasks).continueWith(new TaskCallback(1, this, products));
            }
        }
        return true;
    }

    /**
     * Example: status 2 on the first call with a Drive client ready sets retrying and starts
     * syncBackup; if that returns true, resuming pending work is left to the backup chain.
     */
    public final void onSetupFinished(int status) {
        boolean started = false;
        this.busy = false;
        if (status == 1) {
            // Only status 1 triggers handleReconnect, which is told whether a sync was already
            // attempted.
            handleReconnect(this.retrying);
        }
        if (!this.retrying && this.connection.ensureDriveClient()) {
            this.retrying = true;
            started = syncBackup();
        }
        if (!started) {
            this.listener.resumePendingWork();
        }
    }

    /**
     * Returns at once after destroy; otherwise clears busy before checking pending purchases.
     */
    public final void handleReconnect(boolean z) {
        if (this.destroyed) {
            return;
        }
        this.busy = false;
        if (this.pendingPurchases.size() > 0) {
            // Entries are not expected here; any entry fails the cast.
            if (!z) {
                this.pendingPurchases.get(0).getClass();
                throw new ClassCastException();
            }
            if (this.pendingPurchases.get(0) == null) {
                this.context.getFilesDir();
                throw null;
            }
            throw new ClassCastException();
        }
        if (this.busy) {
            if (z) {
                this.context.runWhenResumed(true, new ResumeAction(this, 13));
                return;
            }
            onSetupFinished(2);
        }
    }
}
