// Stand-in for the Play Billing client's product details (under the name this code calls them by):
// one product of the stand-in store's catalogue, a one-time ("inapp") product.
package app.billing;

import org.json.JSONObject;

public final class ProductDetails {
    public final String productId;
    public final String title;
    public final String description;
    public final JSONObject json;
    // One-time products have no subscription offers
    public final Object subscriptionOfferDetails = null;
    private final OfferDetails offerDetails;

    public ProductDetails(String productId, JSONObject json) {
        this.productId = productId;
        this.json = json;
        title = json.optString("title");
        description = json.optString("description");
        offerDetails = new OfferDetails(json);
    }

    public OfferDetails getOfferDetails() {
        return offerDetails;
    }

    /** The one-time purchase offer: the price. */
    public static final class OfferDetails {
        public final String offerToken;
        public final String formattedPrice;
        public final long priceAmountMicros;
        public final String priceCurrencyCode;

        OfferDetails(JSONObject json) {
            offerToken = json.optString("offerToken", null);
            formattedPrice = json.optString("price");
            priceAmountMicros = json.optLong("priceAmountMicros");
            priceCurrencyCode = json.optString("priceCurrencyCode");
        }
    }
}
