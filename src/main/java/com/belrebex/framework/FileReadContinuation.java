package com.belrebex.framework;

import app.billing.BillingResult;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Receives the billing client's answer to an acknowledge request: the purchase is no longer
 * waiting for acknowledgement, and the purchase request completes with the answer's status.
 * Built with the cloud sync, it reads the downloaded lock file into the status text instead.
 */
public final class FileReadContinuation implements Continuation {
    public final Object owner;
    public final Object key;
    public final Object value;
    public final Object extra;

    public FileReadContinuation(AcknowledgePurchaseTask task, String sku, String purchaseToken, FeralBillingClientAPI.Purchase purchase) {
        this.owner = task;
        this.key = sku;
        this.value = purchaseToken;
        this.extra = purchase;
    }

    public FileReadContinuation(CloudDriveSync sync, File lockFile, StringBuilder status, Object lock) {
        this.owner = sync;
        this.key = lockFile;
        this.value = status;
        this.extra = lock;
    }

    @Override
    public Object then(Task task) throws IOException {
        File lockFile = (File) key;
        try {
            if (task.isSuccessful()) {
                ((StringBuilder) value).append(new String(Files.readAllBytes(lockFile.toPath())));
            }
        } finally {
            lockFile.delete();
            synchronized (extra) {
                extra.notify();
            }
        }
        return null;
    }

    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        PlayBillingController controller = ((AcknowledgePurchaseTask) owner).manager;
        PlayBillingController.formatError(billingResult);
        controller.purchasesByToken.remove((String) value);
        controller.completePurchaseRequest(PlayBillingController.mapResponseCode(controller, billingResult.responseCode), (String) key);
    }
}
