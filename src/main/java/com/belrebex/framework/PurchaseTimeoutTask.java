/*
 * Runs when a purchase's timer fires: it looks up the purchase by token through the controller and
 * calls finishPendingPurchase unless the purchase exists with a state other than 0.
 */
package com.belrebex.framework;

import com.android.billingclient.api.Purchase;

import handlers.PurchasesUpdatedTask;

import java.util.TimerTask;

public final class PurchaseTimeoutTask extends TimerTask {
    public final PurchasesUpdatedTask holder;
    public final String purchaseToken;

    public PurchaseTimeoutTask(PurchasesUpdatedTask runnable, String token) {
        this.holder = runnable;
        this.purchaseToken = token;
    }

    @Override
    public final void run() {
        PurchasesUpdatedTask runnable = this.holder;
        PlayBillingController mgr = runnable.controller;
        String token = this.purchaseToken;
        Purchase purchase = mgr.findPurchaseByToken(token);
        // A missing purchase also reaches finishPendingPurchase; only a found purchase with a
        // non-zero state returns early.
        if (purchase == null) {
        } else if (purchase.getPurchaseState() != 0) {
            return;
        }
        mgr.finishPendingPurchase(token);
    }
}
