// Part of the engine stand-in: records the native calls of FeralGoogleBillingServicesInterface.
package engine;

import com.belrebex.framework.FeralBillingClientAPI;
import com.belrebex.nativeframework.FeralGoogleBillingServicesInterface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FeralGoogleBillingServicesInterface.class)
public class ShadowFeralGoogleBillingServicesInterface {
    @Implementation
    protected static void nativeProcessPurchaseItems(boolean isOwned, FeralBillingClientAPI.Purchase[] purchases, boolean isSuccess) {
        EngineStandIn.record("nativeProcessPurchaseItems", isOwned, purchases, isSuccess);
    }

    @Implementation
    protected static void nativeRequestPurchaseCompleted(int id, String resonseMessage) {
        EngineStandIn.record("nativeRequestPurchaseCompleted", id, resonseMessage);
    }

    @Implementation
    protected static void nativeSetObfuscatedAccountID(String accountId) {
        EngineStandIn.record("nativeSetObfuscatedAccountID", accountId);
    }

    @Implementation
    protected static void nativeConsumePurchaseCompleted(String sku, String reason, boolean isSuccess) {
        EngineStandIn.record("nativeConsumePurchaseCompleted", sku, reason, isSuccess);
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
