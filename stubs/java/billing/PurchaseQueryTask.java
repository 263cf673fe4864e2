// Stand-in for the Play Billing client's owned-purchases query (under the name this code calls it
// by): answers with the stand-in store's owned purchases.
package billing;

import app.billing.AssetRequest;
import app.billing.BillingConstants;

import com.android.billingclient.api.BillingClient;
import com.belrebex.framework.BillingResponseHandler;

import java.util.concurrent.Callable;

public final class PurchaseQueryTask implements Callable<Void> {
    public final AssetRequest client;
    public final BillingResponseHandler listener;

    public PurchaseQueryTask(AssetRequest client, BillingResponseHandler listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public Void call() throws Exception {
        listener.onPurchasesResponse(BillingConstants.result(BillingClient.BillingResponseCode.OK, ""), AssetRequest.ownedPurchases());
        return null;
    }
}
