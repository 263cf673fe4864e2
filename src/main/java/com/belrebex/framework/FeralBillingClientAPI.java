/*
 * Adapts billing data to the types the native framework interface expects. Purchase rebuilds a
 * billing library Purchase from the source purchase's original JSON and signature. SkuDetails
 * answers the SKU-style getters from a ProductDetails and its offer details, and the private
 * constructor keeps the outer class from being instantiated.
 */
package com.belrebex.framework;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import app.billing.ProductDetails;

import com.belrebex.nativeframework.FeralBillingClientAPIInterface;

import org.json.JSONException;

/**
 * Holds the purchase and product details types handed to the native layer.
 */
@Keep
public class FeralBillingClientAPI {

    public static final class Purchase extends com.android.billingclient.api.Purchase {
        public Purchase(@NonNull com.android.billingclient.api.Purchase purchase) throws JSONException
        {
            // Throws JSONException when the original JSON cannot be parsed.
            super(purchase.getOriginalJson(), purchase.getSignature());
        }
    }

    /**
     * One product's store details, read from its ProductDetails and one-time offer.
     */
    public static final class SkuDetails extends FeralBillingClientAPIInterface.SkuDetailsInterface {
        public final ProductDetails productDetails;

        public SkuDetails(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        @Override public String getDescription() { return productDetails.description; }
        @Override public String getPrice() { return productDetails.getOfferDetails().formattedPrice; }
        @Override public long getPriceAmountMicros() { return productDetails.getOfferDetails().priceAmountMicros; }
        @Override public String getPriceCurrencyCode() { return productDetails.getOfferDetails().priceCurrencyCode; }
        @Override public String getSku() { return productDetails.productId; }
        @Override public String getTitle() { return productDetails.title; }
    }

    private FeralBillingClientAPI()
    {
    }
}
