/*
 * Launches the purchase flow for one SKU as a queued task, using details cached in skuDetailsMap
 * by BillingResponseHandler. On a hit it records the SKU and itself as the pending purchase,
 * schedules a CallbackTask for when the activity is resumed, builds one-product flow params with
 * the offer token and the stored account id, and calls launchBillingFlow from that activity.
 */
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
 * completePurchaseRequest.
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
        // initialized is set by PurchaseUpdateRunnable when no account id was found, so this
        // branch ends the request with code 2 and launches no flow.
        if (mgr.initialized) {
            mgr.completePurchaseRequest(2, sku);
            return true;
        }
        // Details exist only after a successful product details response; an unknown SKU falls
        // through to code 1 below.
        FeralBillingClientAPI.SkuDetails skuDetails = mgr.skuDetailsMap.get(sku);
        if (skuDetails != null) {
            ProductDetails productDetails = skuDetails.productDetails;
            mgr.pendingSku = productDetails.productId;
            mgr.pendingPurchaseTask = this;
            CallbackTask runnable = new CallbackTask(mgr, 0, null, 1);
            final HostActivity activity = mgr.appContext;
            activity.runWhenResumed(true, runnable);
            ProductParamsBuilder productParams = new ProductParamsBuilder(2);
            productParams.productDetails = productDetails;
            // The offer token is copied only when offer details and their token are present; a
            // subscription without one fails the check below.
            if (productDetails.getOfferDetails() != null) {
                String offerToken = productDetails.getOfferDetails().offerToken;
                if (offerToken != null) {
                    productParams.offerToken = offerToken;
                }
            }
            zzbe.zzc(productParams.productDetails, "ProductDetails is required for constructing ProductDetailsParams.");
            if (productParams.productDetails.subscriptionOfferDetails != null) {
                zzbe.zzc(productParams.offerToken, "offerToken is required for constructing ProductDetailsParams for subscriptions.");
            }
            PurchaseInfo productDetailsParams = new PurchaseInfo(productParams);
            List<PurchaseInfo> singleParams = Collections.singletonList(productDetailsParams);
            ArrayList<PurchaseInfo> productDetailsParamsList = new ArrayList<>(singleParams);

            boolean isEmpty = productDetailsParamsList.isEmpty();
            if (isEmpty) {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
            productDetailsParamsList.forEach(new ProductParamsValidator());
            BillingFlowParams billingFlowParamsBuilder = new BillingFlowParams();
            // True when the first product's JSON carries a non-empty packageName; isEmpty is
            // already false here, so only the JSON test decides.
            billingFlowParamsBuilder.hasPackageName = !isEmpty
                && !productDetailsParamsList.get(0).productDetails.json.optString("packageName").isEmpty();
            // The account id sent with the flow is the hashed id stored in obfuscatedAccountId, or
            // null when none was set.
            billingFlowParamsBuilder.obfuscatedAccountId = mgr.obfuscatedAccountId;
            // No old purchase and no external transaction id are passed here.
            int oldSkuProvided = TextUtils.isEmpty(null) && TextUtils.isEmpty(null) ? 0 : 1;
            boolean noExternalTransactionId = TextUtils.isEmpty(null);
            if (oldSkuProvided != 0 && !noExternalTransactionId) {
                throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
            }
            billingFlowParamsBuilder.subscriptionUpdateParams = new TypedHolder(6);
            billingFlowParamsBuilder.additionalItems = new ArrayList();
            billingFlowParamsBuilder.skuDetailsList = zzco.zzk(productDetailsParamsList);

            BillingResult billingResult = mgr.inventoryProvider.billingClient.launchBillingFlow(activity, billingFlowParamsBuilder);
            int responseCode = billingResult.responseCode;

            PlayBillingController.formatError(billingResult);
            boolean failed = !(responseCode == 0);
            if (failed) {
                mgr.completePurchaseRequest(PlayBillingController.mapResponseCode(mgr, responseCode), sku);
            }
            // Success returns false, keeping this task at the queue head while the flow runs; a
            // failed launch maps the code through mapResponseCode, reports it and returns true.
            return failed;
        }
        mgr.completePurchaseRequest(1, sku);
        return true;
    }
}
