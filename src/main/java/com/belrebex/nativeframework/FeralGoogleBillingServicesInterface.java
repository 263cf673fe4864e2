package com.belrebex.nativeframework;

import com.belrebex.framework.FeralBillingClientAPI;

/**
 * Abstract billing service; purchase requests here have their results sent back through the static
 * natives.
 */
public abstract class FeralGoogleBillingServicesInterface {

    public FeralGoogleBillingServicesInterface() {}

    public FeralGoogleBillingServicesInterface(int i) {}

    /// @brief Build and start purchase flow
    public abstract void requestPurchase(String productId);

    /// @brief Send a request to remove a managed purchase
    public abstract void consumePurchase(String id, String purchaseToken);

    /**
     * Takes the same id and purchase token as acknowledgePurchase, for the path where a purchase
     * failed.
     */
    public abstract void acknowledgePurchaseFailed(String id, String purchaseToken);

    /// @brief Send a request to complete a managed purchase
    public abstract void acknowledgePurchase(String id, String purchaseToken);

    /// @brief Returns the purchase timestamp
    public abstract long getPurchaseTime(String id);

    /**
     * Tells the billing service that native code is loaded.
     */
    public abstract void notifyNativeIsLoaded();

    /// @brief Callback to native with request (re)processing status
    public static native void nativeProcessPurchaseItems(boolean success, FeralBillingClientAPI.Purchase[] purchases, boolean previouslyPurchased);

    /// @brief Callback to native with API response return message
    public static native void nativeRequestPurchaseCompleted(int status, String sku);

    public static native void nativeSetObfuscatedAccountID(String accountId);

    /**
     * Reports a consume result for a product and its purchase token.
     */
    public static native void nativeConsumePurchaseCompleted(String sku, String purchaseToken, boolean isSuccess);

    public static native void nativeAcknowledgePurchase(FeralBillingClientAPI.Purchase purchase);

    public static native void nativeProductDetails(FeralBillingClientAPI.SkuDetails[] skuDetails);

}
