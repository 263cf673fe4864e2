package handlers;

import app.billing.BillingResult;

import com.android.billingclient.api.Purchase;
import com.belrebex.framework.CallbackTask;
import com.belrebex.framework.FeralBillingClientAPI;
import com.belrebex.framework.PlayBillingController;
import com.belrebex.framework.PurchaseTimeoutTask;
import com.belrebex.framework.TaskCallback;

import java.util.List;
import java.util.Timer;

/**
 * Handles the answer of a purchase flow. A purchase still pending keeps the purchase request open,
 * with a close button on the progress dialog and a timer that checks it; any other answer
 * processes the purchases, reports a failed request to native code and lets the next purchase
 * request run.
 */
public final class PurchasesUpdatedTask implements Runnable {
    private static final long PENDING_CHECK_MILLIS = 5000;

    public final PlayBillingController controller;
    public final BillingResult result;
    public final List<FeralBillingClientAPI.Purchase> purchases;

    public PurchasesUpdatedTask(PlayBillingController controller, BillingResult result, List<FeralBillingClientAPI.Purchase> purchases) {
        this.controller = controller;
        this.result = result;
        this.purchases = purchases;
    }

    @Override
    public final void run() {
        PlayBillingController mgr = controller;
        int responseCode = result.responseCode;

        // Held for the whole answer, so the timer, pendingPurchaseTask and pendingSku change
        // together.
        synchronized (mgr.stateLock) {
            // Every answer ends the previous check timer. A purchase that is still pending starts
            // a new one below.
            if (mgr.timeoutTimer != null) {
                mgr.timeoutTimer.cancel();
                mgr.timeoutTimer = null;
            }

            // Only a successful answer (code 0) that carries purchases can keep the request open,
            // and only for a pending purchase of the requested SKU.
            if (mgr.pendingPurchaseTask != null && responseCode == 0 && purchases != null) {
                for (FeralBillingClientAPI.Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING
                        && PlayBillingController.getFirstSku(purchase).equals(mgr.pendingSku)) {
                        String token = purchase.getPurchaseToken();
                        mgr.appContext.runWhenResumed(true, new CallbackTask(mgr, 0, new TaskCallback(1, this, token), 1));
                        // A daemon timer never keeps the process alive. It checks the token 5
                        // seconds after it is scheduled, and every 5 seconds after that.
                        mgr.timeoutTimer = new Timer(true);
                        mgr.timeoutTimer.schedule(new PurchaseTimeoutTask(this, token), PENDING_CHECK_MILLIS, PENDING_CHECK_MILLIS);
                        // Returns before processing, so the request stays open and the next task
                        // is not queued.
                        return;
                    }
                }
            }

            PlayBillingController.processPurchases(mgr, result, purchases, false);

            if (mgr.pendingPurchaseTask != null) {
                // A completed purchase finishes through its acknowledgement.
                if (responseCode != 0) {
                    mgr.completePurchaseRequest(PlayBillingController.mapResponseCode(mgr, responseCode), mgr.pendingSku);
                }
                // Queued before the fields are cleared, so the next task is not lost.
                mgr.queueTask(400, mgr.pendingPurchaseTask);
                mgr.pendingPurchaseTask = null;
                mgr.pendingSku = null;
                mgr.postRestoreTask();
            }
        }
    }
}
