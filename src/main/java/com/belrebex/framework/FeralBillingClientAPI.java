package com.belrebex.framework;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

/**
 * Receives asynchronous purchase queries and hands each result to the single waiting thread.
 */
@Keep
public class FeralBillingClientAPI implements PurchasesResponseListener {
    static final FeralBillingClientAPI sInstance = new FeralBillingClientAPI();

    static final Object sQueryPurchasesResultLock = new Object();

    static PurchaseResult sPurchaseResult = null;

    // Listen for async query purchases
    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases)
    {
        synchronized (sQueryPurchasesResultLock) {
            // Each response replaces the previous result. The waiter is woken while the lock is
            // held.
            sPurchaseResult = new PurchaseResult(billingResult, purchases);
            sQueryPurchasesResultLock.notify();
        }
    }

    private FeralBillingClientAPI()
    {
    }
}
