// Part of the engine stand-in: records the native calls of FeralGoogleBillingServicesInterface.
package engine;

import com.belrebex.framework.FeralBillingClientAPI;
import com.belrebex.nativeframework.FeralGoogleBillingServicesInterface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FeralGoogleBillingServicesInterface.class)
public class ShadowFeralGoogleBillingServicesInterface {
    @Implementation
    protected static void nativeProcessPurchaseItems(boolean success, FeralBillingClientAPI.Purchase[] purchases, boolean previouslyPurchased) {
        EngineStandIn.record("nativeProcessPurchaseItems", success, purchases, previouslyPurchased);
    }

    @Implementation
    protected static void nativeRequestPurchaseCompleted(int status, String sku) {
        EngineStandIn.record("nativeRequestPurchaseCompleted", status, sku);
    }

    @Implementation
    protected static void nativeSetObfuscatedAccountID(String accountId) {
        EngineStandIn.record("nativeSetObfuscatedAccountID", accountId);
    }

    @Implementation
    protected static void nativeConsumePurchaseCompleted(String sku, String purchaseToken, boolean isSuccess) {
        EngineStandIn.record("nativeConsumePurchaseCompleted", sku, purchaseToken, isSuccess);
    }

    @Implementation
    protected static void nativeAcknowledgePurchase(FeralBillingClientAPI.Purchase purchase) {
        EngineStandIn.record("nativeAcknowledgePurchase", purchase);
    }

    @Implementation
    protected static void nativeProductDetails(FeralBillingClientAPI.SkuDetails[] skuDetails) {
        EngineStandIn.record("nativeProductDetails", (Object) skuDetails);
    }
}
