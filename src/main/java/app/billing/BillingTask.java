/*
 * Reports a failed billing request to a listener when run on a thread. The mode chooses whether
 * the listener gets a purchases reply or a product-details reply. Both paths first log the shared
 * REQUEST_FAILED result through the client.
 */
package app.billing;

import com.belrebex.framework.BillingResponseHandler;
import com.google.android.gms.internal.play_billing.zzco;

import java.util.ArrayList;

public final class BillingTask implements Runnable {
    public final int mode;
    public final AssetRequest client;
    public final BillingResponseHandler listener;

    public BillingTask(AssetRequest client, BillingResponseHandler listener, int mode) {
        this.mode = mode;
        this.client = client;
        this.listener = listener;
    }

    @Override
    public final void run() {
        switch(mode) {
            // Any mode other than 0 ends up here, logs with second code 7 and answers with an
            // empty product-details list.
            default: {
                AssetRequest billingClient = this.client;
                BillingResult billingResult = BillingConstants.REQUEST_FAILED;
                billingClient.logBillingResult(24, 7, billingResult);
                final ArrayList productDetailsList = new ArrayList();
                listener.onProductDetailsResponse(billingResult, productDetailsList);
                return;
            }
            // Mode 0 logs with second code 9 and answers the purchases callback instead.
            case 0: {
                AssetRequest billingClient = this.client;
                BillingResult billingResult = BillingConstants.REQUEST_FAILED;
                billingClient.logBillingResult(24, 9, billingResult);
                listener.onPurchasesResponse(billingResult, zzco.zzl());
                return;
            }
        }
    }
}
