/*
 * Receives two kinds of billing answers. Product details are wrapped, cached in the controller's
 * skuDetailsMap on success and passed to native code, after which the controller's queue is
 * rescheduled; purchase query results are stored under lock and the waiting thread is woken, which
 * is how SyncPurchaseQuery.queryPurchasesSync gets its blocking result.
 */
package com.belrebex.framework;

import com.belrebex.nativeframework.FeralBillingClientAPIInterface;
import com.belrebex.nativeframework.FeralGoogleBillingServicesInterface;

import app.billing.BillingResult;
import app.billing.ProductDetails;
import app.billing.PurchasesResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BillingResponseHandler extends FeralBillingClientAPIInterface {
    public final PlayBillingController manager;
    public final Object lock;
    /**
     * Stays null until onPurchasesResponse runs; queryPurchasesSync waits for it to become
     * non-null.
     */
    public PurchasesResult result;

    public BillingResponseHandler(PlayBillingController manager) {
        super(0);
        this.lock = new Object();
        this.manager = manager;
    }

    public final void onProductDetailsResponse(BillingResult billingResult, ArrayList list) {
        ArrayList<FeralBillingClientAPI.SkuDetails> skuDetailsList = new ArrayList<>();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ProductDetails productDetails = (ProductDetails) it.next();
            skuDetailsList.add(new FeralBillingClientAPI.SkuDetails(productDetails));
        }
        PlayBillingController playBillingController = this.manager;
        playBillingController.getClass();
        PlayBillingController.formatError(billingResult);
        boolean success = billingResult.responseCode == 0;
        if (success) {
            // The map is replaced only on success, so a failed query keeps the details from the
            // last good response.
            playBillingController.skuDetailsMap.clear();
            for (FeralBillingClientAPI.SkuDetails skuDetails : skuDetailsList) {
                playBillingController.skuDetailsMap.put(skuDetails.productDetails.productId, skuDetails);
            }
        }
        // Native code gets null on failure, not an empty array.
        FeralBillingClientAPI.SkuDetails[] skuDetailsArr = success ? skuDetailsList.toArray(new FeralBillingClientAPI.SkuDetails[0]) : null;
        FeralGoogleBillingServicesInterface.nativeProductDetails(skuDetailsArr);
        playBillingController.queueTask(100, null);
        playBillingController.postRestoreTask();
    }

    public final void onPurchasesResponse(BillingResult billingResult, List list) {
        synchronized (this.lock) {
            this.result = new PurchasesResult(billingResult, list);
            // notify happens while lock is held and the waiter re-checks result in a loop, so a
            // response that arrives before wait() starts is not lost.
            this.lock.notify();
        }
    }
}
