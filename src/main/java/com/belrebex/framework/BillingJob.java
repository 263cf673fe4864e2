/*
 * Runs one of three billing steps as a queued task, chosen by type: 0 checks whether the native
 * side has loaded, 1 requests product details for every in-app product id, and any other value
 * queries owned purchases synchronously and hands a successful result to
 * PlayBillingController.processPurchases. The boolean from evaluate tells PurchaseUpdateRunnable's
 * drain loop whether to drop the job (true) or keep it at the queue head and stop draining
 * (false).
 */
package com.belrebex.framework;

import app.billing.BillingResult;
import app.billing.PurchasesResult;
import app.billing.SignedPurchase;
import app.billing.SkuListHolder;

import com.belrebex.billing.SignedData;
import com.google.android.gms.internal.play_billing.zzco;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public final class BillingJob extends InvertingTask {
    /**
     * Values other than 0 and 1 all take the purchase query branch.
     */
    public final int type;
    public final PlayBillingController manager;

    public BillingJob(PlayBillingController manager, int type) {
        this.type = type;
        this.manager = manager;
    }

    @Override
    public final boolean evaluate() {
        switch (type) {
            case 0:
                // Returns false while nativeLoaded is false, which leaves the job at its queue
                // head and stops the drain.
                return manager.nativeLoaded.get();
            case 1:
                ArrayList<String> productTypes = new ArrayList<>();
                productTypes.add("inapp");
                ArrayList products = new ArrayList();
                for (int i = 0; i < manager.inAppProductIds.size(); i++) {
                    SignedData productBuilder = new SignedData();
                    productBuilder.productId = manager.inAppProductIds.get(i);
                    // Math.min clamps the index, so with the single "inapp" entry every product
                    // gets that type; for example the third id (i = 2) still reads index 0.
                    productBuilder.productType = productTypes.get(Math.min(i, productTypes.size() - 1));
                    if ("first_party".equals(productBuilder.productType)) {
                        throw new IllegalArgumentException(
                            "Serialized doc id must be provided for first party products.");
                    }
                    if (productBuilder.productId == null) {
                        throw new IllegalArgumentException("Product id must be provided.");
                    }
                    if (productBuilder.productType == null) {
                        throw new IllegalArgumentException("Product type must be provided.");
                    }
                    products.add(new SignedPurchase(productBuilder));
                }
                SkuListHolder paramsBuilder = new SkuListHolder();
                if (products.isEmpty()) {
                    // An empty inAppProductIds list ends here, and the exception makes the drain
                    // loop drop this job.
                    throw new IllegalArgumentException("Product list cannot be empty.");
                }
                HashSet hashSet = new HashSet();
                Iterator it = products.iterator();
                while (it.hasNext()) {
                    SignedPurchase product = (SignedPurchase) it.next();
                    // play_pass_subs is left out of the set, so it may sit beside one other type;
                    // two distinct other types fail below.
                    if (!"play_pass_subs".equals(product.productType)) {
                        hashSet.add(product.productType);
                    }
                }
                if (hashSet.size() > 1) {
                    throw new IllegalArgumentException("All products should be of the same product type.");
                }
                paramsBuilder.skuList = zzco.zzk(products);
                if (paramsBuilder.skuList == null) {
                    throw new IllegalArgumentException("Product list must be set to a non empty list.");
                }
                SkuListHolder queryProductDetailsParams = new SkuListHolder();
                queryProductDetailsParams.skuList = paramsBuilder.skuList;
                BillingResponseHandler responseHandler = new BillingResponseHandler(manager);
                manager.inventoryProvider.billingClient.queryProductDetailsAsync(queryProductDetailsParams, responseHandler);
                // Returns false so the job holds its queue while the request is outstanding; the
                // answer arrives in BillingResponseHandler.onProductDetailsResponse.
                return false;
            default:
                PlayBillingController mgr = manager;
                PurchasesResult purchasesResult = mgr.inventoryProvider.queryPurchasesSync();
                ArrayList list = purchasesResult.purchases;
                BillingResult billingResult = purchasesResult.result;
                // Purchases are processed only for response code 0 and a non-empty list; any other
                // outcome still ends the job by returning true.
                if ((billingResult.responseCode == 0) && list != null && !list.isEmpty()) {
                    PlayBillingController.processPurchases(mgr, billingResult, list, true);
                }
                return true;
        }
    }
}
