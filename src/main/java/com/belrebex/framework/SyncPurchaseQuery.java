/*
 * Turns the billing client's asynchronous in-app purchase query into a blocking call.
 * queryPurchasesSync uses a BillingResponseHandler as a one-shot result holder: each early failure
 * delivers an error result into it at once, a successful submission lets the query deliver later,
 * and the caller waits on the holder's lock until a result is present.
 */
package com.belrebex.framework;

import android.text.TextUtils;

import app.billing.AssetRequest;
import app.billing.BillingConstants;
import app.billing.BillingResult;
import app.billing.BillingTask;
import billing.PurchaseQueryTask;
import app.billing.PurchasesResult;

import support.TypedHolder;
import com.google.android.gms.internal.play_billing.zzco;
import com.google.android.gms.internal.play_billing.zze;

public final class SyncPurchaseQuery {
    public final AssetRequest billingClient;

    public SyncPurchaseQuery(AssetRequest billingClient) {
        this.billingClient = billingClient;
    }

    public final PurchasesResult queryPurchasesSync() {
        new TypedHolder(10);
        BillingResponseHandler holder = new BillingResponseHandler(null);
        AssetRequest client = this.billingClient;
        if (!client.isReady()) {
            BillingResult billingResult = BillingConstants.SERVICE_DISCONNECTED;
            client.logBillingResult(2, 9, billingResult);
            holder.onPurchasesResponse(billingResult, zzco.zzl());
        } else if (TextUtils.isEmpty("inapp")) {
            zze.zzl("BillingClient", "Please provide a valid product type.");
            BillingResult billingResult = BillingConstants.INVALID_PRODUCT_TYPE;
            client.logBillingResult(50, 9, billingResult);
            holder.onPurchasesResponse(billingResult, zzco.zzl());
        } else if (AssetRequest.submitTask(new PurchaseQueryTask(client, holder), 30000L, new BillingTask(client, holder, 0), client.getHandler(), client.getExecutor()) == null) {
            BillingResult billingResult = client.getErrorResult();
            client.logBillingResult(25, 9, billingResult);
            holder.onPurchasesResponse(billingResult, zzco.zzl());
        }
        synchronized (holder.lock) {
            // Loops because wait can return spuriously; an interrupt is printed and waiting
            // continues, so only a delivered result ends the call.
            while (holder.result == null) {
                try {
                    holder.lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return holder.result;
    }
}
