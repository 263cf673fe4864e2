// Stand-in for the Play Billing client's fixed results (under the name this code calls them by).
package app.billing;

import com.android.billingclient.api.BillingClient;

public final class BillingConstants {
    public static final BillingResult SERVICE_DISCONNECTED = result(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    public static final BillingResult INVALID_PRODUCT_TYPE = result(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "Invalid product type.");
    public static final BillingResult REQUEST_FAILED = result(BillingClient.BillingResponseCode.ERROR, "The request has failed.");

    public static BillingResult result(int code, String message) {
        BillingResult result = new BillingResult();
        result.responseCode = code;
        result.debugMessage = message;
        return result;
    }
}
