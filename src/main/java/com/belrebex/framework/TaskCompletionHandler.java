/*
 * Completion listener for BillingManager's backup steps, chosen by kind; each kind may call
 * syncBackup again and falls back to the listener's resumePendingWork when no further step starts.
 */
package com.belrebex.framework;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Iterator;

public final class TaskCompletionHandler implements OnCompleteListener {
    public final int kind;
    public final BillingManager manager;

    public TaskCompletionHandler(BillingManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void onComplete(Task task) {
        switch (kind) {
            case 0:
                BillingManager billingManager = manager;
                // After folder resolution, a still-null backupFolder or a false syncBackup ends
                // the backup and resumes pending work; otherwise syncBackup now takes its sync
                // branch.
                if (billingManager.backupFolder == null || !billingManager.syncBackup()) {
                    billingManager.listener.resumePendingWork();
                }
                return;
            default:
                BillingManager manager = this.manager;
                Iterator iterator = manager.productCache.values().iterator();
                if (iterator.hasNext()) {
                    iterator.next().getClass();
                    throw new ClassCastException();
                }
                // true means syncBackup scheduled another step, which carries the chain on.
                if (manager.syncBackup()) {
                    return;
                }
                manager.listener.resumePendingWork();
                return;
        }
    }
}
