package com.belrebex.framework;

import android.text.TextUtils;

import billing.BillingFlowParams;
import app.billing.BillingResult;
import app.billing.ProductDetails;
import billing.ProductParamsValidator;
import app.billing.PurchaseInfo;

import common.ProductParamsBuilder;
import support.TypedHolder;
import com.google.android.gms.internal.play_billing.zzbe;
import com.google.android.gms.internal.play_billing.zzco;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Starts the purchase flow for one product; the result reports failure through
 * reportPurchaseResult.
 */
public final class ProductDetailsTask extends InvertingTask {
    public final PlayBillingController manager;
    public final String sku;

    public ProductDetailsTask(PlayBillingController manager, String sku) {
        this.manager = manager;
        this.sku = sku;
    }

    @Override
    public final boolean evaluate() {
        PlayBillingController mgr = manager;
        // When initialized is set the purchase is refused at once with result 2 and the task is
        // finished.
        if (mgr.initialized) {
            mgr.completePurchaseRequest(2, sku);
            return true;
        }
        if (mgr.skuDetailsMap.isEmpty()) {
        }
        // Details come from the last successful product query; an unknown sku is reported with
        // result 1.
        FeralBillingClientAPI.SkuDetails skuDetails = (FeralBillingClientAPI.SkuDetails) mgr.skuDetailsMap.get(sku);
        if (skuDetails != null) {
            ProductDetails productDetails = skuDetails.productDetails;
            // Pending sku and task are stored before launching so the purchase callback can find
            // which request it belongs to.
            mgr.pendingSku = productDetails.productId;
            mgr.pendingPurchaseTask = this;
            CallbackTask runnable = new CallbackTask(mgr, 0, null, 1);
            final HostActivity activity = mgr.appContext;
            activity.runWhenResumed(true, runnable);
            ProductParamsBuilder productParams = new ProductParamsBuilder(2);
            productParams.productDetails = productDetails;
            if (productDetails.getOfferDetails() != null) {
                productDetails.getOfferDetails().getClass();
                String str = productDetails.getOfferDetails().offerToken;
                if (str != null) {
                    productParams.offerToken = str;
                }
            }
            zzbe.zzc((ProductDetails) productParams.productDetails, "ProductDetails is required for constructing ProductDetailsParams.");
            // Subscription products need an offer token; one-time products may go without it.
            if (((ProductDetails) productParams.productDetails).subscriptionOfferDetails != null) {
                zzbe.zzc((String) productParams.offerToken, "offerToken is required for constructing ProductDetailsParams for subscriptions.");
            }
            PurchaseInfo paramsBuilder = new PurchaseInfo(productParams);
            List arrayList = Collections.singletonList(paramsBuilder);
            ArrayList arrayList2 = new ArrayList(arrayList);

            String message = null;
            if (mgr.obfuscatedAccountId != null) {
                message = mgr.obfuscatedAccountId;
            }

            boolean isEmpty = arrayList2.isEmpty();
            if (isEmpty) {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
            arrayList2.forEach(new ProductParamsValidator());
            BillingFlowParams billingFlowParamsBuilder = new BillingFlowParams();
            billingFlowParamsBuilder.hasPackageName = !isEmpty
                && !((PurchaseInfo) arrayList2.get(0)).productDetails.json.optString("packageName").isEmpty();
            // The account id sent with the flow is the hashed id stored in obfuscatedAccountId, or
            // null when none was set.
            billingFlowParamsBuilder.obfuscatedAccountId = message;
            // No old purchase and no external transaction id are passed here.
            int oldSkuProvided = TextUtils.isEmpty(null) && TextUtils.isEmpty(null) ? 0 : 1;
            boolean noExternalTransactionId = TextUtils.isEmpty(null);
            if (oldSkuProvided != 0 && !noExternalTransactionId) {
                throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
            }
            billingFlowParamsBuilder.subscriptionUpdateParams = new TypedHolder(6);
            billingFlowParamsBuilder.additionalItems = new ArrayList();
            billingFlowParamsBuilder.skuDetailsList = zzco.zzk(arrayList2);

            BillingResult billingResult = mgr.inventoryProvider.billingClient.launchBillingFlow(activity, billingFlowParamsBuilder);
            int responseCode = billingResult.responseCode;

            PlayBillingController.formatError(billingResult);
            // A successful launch keeps the task queued (not done) until the purchase result
            // arrives; any failure is reported and ends it.
            boolean z = !(responseCode == 0);
            if (z) {
                mgr.completePurchaseRequest(PlayBillingController.mapResponseCode(mgr, responseCode), sku);
            }
            return z;
        }
        mgr.completePurchaseRequest(1, sku);
        return true;
    }
}
