/*
 * Continuation shared by three unrelated task chains chosen by mode, with owner, key and extra
 * cast differently per mode. Mode 0 binds a folder placeholder to its Drive folder, either from
 * the lookup result or through the shared cache, where it waits for another caller or claims the
 * entry and runs the DriveOperation itself. Mode 1 moves each listed file entry to a new owner
 * folder and waits for the follow-up operations. Other modes download the first listed file into a
 * temporary local file. onConsumeResult reports a consumed purchase to native code.
 */
package app.drive;

import android.util.Pair;

import app.billing.BillingResult;
import com.belrebex.billing.FileOutputSink;
import com.belrebex.framework.CompletionListener;
import com.belrebex.framework.CloudDriveSync;
import com.belrebex.framework.ConsumePurchaseTask;
import com.belrebex.framework.DownloadRequest;
import com.belrebex.framework.PendingTask;
import com.belrebex.framework.PlayBillingController;
import com.belrebex.nativeframework.FeralGoogleBillingServicesInterface;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskChainContinuation implements Continuation {
    public final Object extra;
    public final Object key;
    public final int mode;
    public final Object owner;

    public TaskChainContinuation(Object obj, int i, Object obj2, Object obj3) {
        this.mode = i;
        this.owner = obj;
        this.key = obj2;
        this.extra = obj3;
    }

    public void onConsumeResult(BillingResult billingResult, String str) {
        PlayBillingController playBillingController = ((ConsumePurchaseTask) this.owner).manager;
        PlayBillingController.formatError(billingResult);
        // Response code 0 counts as success. The result is reported either way before the next
        // consume task is queued and a restore is posted.
        boolean z = billingResult.responseCode == 0;
        FeralGoogleBillingServicesInterface.nativeConsumePurchaseCompleted((String) this.key, str, z);
        playBillingController.queueTask(300, (ConsumePurchaseTask) this.extra);
        playBillingController.postRestoreTask();
    }

    @Override // com.google.android.gms.tasks.Continuation
    public Object then(Task task) throws IOException, InterruptedException {
        switch (this.mode) {
            case 0:
                DriveFolder driveFolder = (DriveFolder) this.owner;
                Pair<String, String> pair = (Pair) this.key;
                DriveOperation driveOperation = (DriveOperation) this.extra;
                // The lookup result is used only when the parent folder's own lookup succeeded.
                boolean z = driveFolder.owner.status.get() == ResultCode.Success;
                if (z) {
                    List list = (List) task.getResult();
                    if (task.isSuccessful() && list != null && !list.isEmpty()) {
                        driveFolder.status.set(ResultCode.Success);
                        // addChild copies the found folder's id, label and owner into this
                        // placeholder.
                        driveFolder.addChild((CloudEntry) list.get(0));
                        return (CloudEntry) list.get(0);
                    }
                }
                // From here on everything runs under the cache monitor, so the check and the claim
                // below cannot interleave with CachedLookupTask on the same key.
                synchronized (DriveService.cache) {
                    PathCache c;
                    while (true) {
                        c = DriveService.cache;
                        Pair pair2 = (Pair) c.get(pair);
                        // An absent entry counts as CouldNotBeCreatedOrLocated and gets claimed.
                        if (pair2 == null) {
                            pair2 = new Pair<>(CreationState.CouldNotBeCreatedOrLocated, null);
                        }
                        CreationState state = (CreationState) pair2.first;
                        if (state == CreationState.CouldNotBeCreatedOrLocated) {
                            break;
                        }
                        if (state == CreationState.IsInDrive) {
                            driveFolder.status.set(ResultCode.Success);
                            driveFolder.addChild((CloudEntry) pair2.second);
                            return (CloudEntry) pair2.second;
                        }
                        // Any in-progress state waits; wait() releases the monitor, and the loop
                        // reads the entry again after a notifyAll.
                        c.wait();
                    }
                    // The claim is written before the operation runs, so other callers on this key
                    // wait instead of repeating it. The operation runs while the monitor is held.
                    c.put(pair, new Pair<>(CreationState.WillBeCreatedOrLocated, null));
                    return (CloudEntry) driveOperation.call();
                }
            case 1:
                DriveTaskRunner service2 = (DriveService) this.owner;
                ArrayList arrayList = new ArrayList();
                if (task.isSuccessful() && task.getResult() != null) {
                    // key must be a non-empty list, since its first entry is read whenever the
                    // listing succeeded.
                    String str = ((CloudEntry) ((List) this.key).get(0)).label;
                    for (CloudFile cloudFile : (ArrayList<CloudFile>) task.getResult()) {
                        FileEntry fileEntry = (FileEntry) cloudFile;
                        // The old owner drops the cache entry keyed by folder plus label. This
                        // must happen before the next lines replace fileEntry.owner, because the
                        // removal is called on that field.
                        fileEntry.owner.updateNames(fileEntry.folder, fileEntry.label);
                        CloudEntry cloudEntry = fileEntry.owner;
                        fileEntry.owner = (CloudEntry) this.extra;
                        // Each operation gets the previous owner, since the entry itself now
                        // points at the new one.
                        arrayList.add(fileEntry.drive.submit(new DriveOperation(fileEntry, cloudEntry, 1)));
                    }
                }
                // A failed or null listing leaves the list empty, so whenAll has nothing to wait
                // for.
                return service2.whenAll(arrayList);
            default:
                CloudDriveSync cloudDriveSync = (CloudDriveSync) this.owner;
                List list2 = (List) task.getResult();
                boolean zIsSuccessful = task.isSuccessful();
                AtomicBoolean atomicBoolean = (AtomicBoolean) this.extra;
                DownloadRequest downloadRequest = (DownloadRequest) this.key;
                // A failed, null or empty listing marks both the sync and the caller's flag as
                // errored and ends this chain with null.
                if (!zIsSuccessful || list2 == null || list2.isEmpty()) {
                    String str2 = downloadRequest.fileName;
                    cloudDriveSync.hasErrors.set(true);
                    atomicBoolean.set(true);
                    return null;
                }
                // Only the first listed entry is downloaded.
                CloudFile cloudFile = (CloudFile) list2.get(0);
                cloudFile.describe();
                FileEntry fileEntry2 = (FileEntry) cloudFile;
                downloadRequest.remoteFile = fileEntry2;
                // The download goes to the local file with a .tmp suffix. CompletionListener is
                // attached on the task's own executor to handle the outcome.
                FileOutputSink sink = new FileOutputSink(cloudDriveSync, cloudDriveSync.getLocalFile(downloadRequest, ".tmp"));
                PendingTask pendingTaskSubmit = fileEntry2.drive.submit(new DriveOperation(fileEntry2, sink, 0));
                pendingTaskSubmit.addOnCompleteListener(pendingTaskSubmit.executor, new CompletionListener(cloudDriveSync, downloadRequest, cloudFile, atomicBoolean));
                return pendingTaskSubmit;
        }
    }
}
