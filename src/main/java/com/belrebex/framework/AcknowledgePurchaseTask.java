/*
 * Acknowledges one purchase as a queued task: evaluate reads the token from the purchase object,
 * builds acknowledge params from it and hands them to the billing client with a
 * FileReadContinuation that carries the product id, the stored token and the purchase.
 */
package com.belrebex.framework;

import params.TokenParams;

/**
 * Acknowledges one purchase; the callback receives the product id, purchase token and purchase for
 * completion handling.
 */
public final class AcknowledgePurchaseTask extends InvertingTask {
    public final PlayBillingController manager;
    public final FeralBillingClientAPI.Purchase purchase;
    public final String productId;
    /**
     * Passed only to the callback; the acknowledge request itself uses the token read from the
     * purchase.
     */
    public final String purchaseToken;

    public AcknowledgePurchaseTask(PlayBillingController manager, FeralBillingClientAPI.Purchase purchase, String productId, String purchaseToken) {
        this.manager = manager;
        this.purchase = purchase;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    @Override
    public final boolean evaluate() {
        PlayBillingController mgr = manager;
        FeralBillingClientAPI.Purchase feralPurchase = purchase;
        String purchaseToken = feralPurchase.getPurchaseToken();
        // A null token throws, and PurchaseUpdateRunnable's drain loop then catches the exception
        // and drops this task.
        if (purchaseToken == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        TokenParams ackParams = new TokenParams(2);
        ackParams.purchaseToken = purchaseToken;
        SyncPurchaseQuery billingClient = mgr.inventoryProvider;
        FileReadContinuation callback = new FileReadContinuation(this, productId, this.purchaseToken, feralPurchase);
        billingClient.billingClient.acknowledgePurchase(ackParams, callback);
        // Returning true removes the task from its queue at once, without waiting for the
        // acknowledge callback.
        return true;
    }
}
