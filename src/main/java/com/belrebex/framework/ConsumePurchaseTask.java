/*
 * Consumes an owned purchase as a queued task. evaluate scans the controller's ownedPurchases for
 * the first one whose first SKU matches productId and, when a token was given, whose token matches
 * too; a match is consumed asynchronously with a TaskChainContinuation callback, otherwise native
 * code is told the consume failed.
 */
package com.belrebex.framework;

import com.belrebex.nativeframework.FeralGoogleBillingServicesInterface;

import app.drive.TaskChainContinuation;
import params.TokenParams;

import java.util.Iterator;

public final class ConsumePurchaseTask extends InvertingTask {
    public final PlayBillingController manager;
    public final String productId;
    /**
     * null accepts any owned purchase of the product; with owned tokens t1 then t2 for one SKU,
     * null picks t1 and "t2" picks t2.
     */
    public final String purchaseToken;

    public ConsumePurchaseTask(PlayBillingController manager, String productId, String purchaseToken) {
        this.manager = manager;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    @Override
    public final boolean evaluate() {
        PlayBillingController mgr = manager;
        String targetSku = productId;
        String targetToken = null;
        Iterator iterator = mgr.ownedPurchases.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            FeralBillingClientAPI.Purchase purchase = (FeralBillingClientAPI.Purchase) iterator.next();
            String ownedToken = purchase.getPurchaseToken();
            if (PlayBillingController.getFirstSku(purchase).equals(targetSku)) {
                String requestedToken = this.purchaseToken;
                if (requestedToken == null || requestedToken.equals(ownedToken)) {
                    targetToken = ownedToken;
                    break;
                }
            }
        }
        if (targetToken != null) {
            TokenParams consumeParams = new TokenParams(3);
            consumeParams.purchaseToken = targetToken;
            SyncPurchaseQuery billingClient = mgr.inventoryProvider;
            TaskChainContinuation callback = new TaskChainContinuation(this, 4, targetSku, this);
            billingClient.billingClient.consumeAsync(consumeParams, callback);
            // false keeps the task at its queue head while the consume is outstanding.
            return false;
        }
        // With no match the failure is reported with a null token, and the task ends by returning
        // true.
        FeralGoogleBillingServicesInterface.nativeConsumePurchaseCompleted(targetSku, null, false);
        return true;
    }
}
