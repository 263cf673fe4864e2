// Stand-in for the Play Billing client's builder of one product of a purchase flow (under the name
// this code calls it by).
package common;

import app.billing.ProductDetails;

public final class ProductParamsBuilder {
    public final int kind;
    public ProductDetails productDetails;
    public String offerToken;

    public ProductParamsBuilder(int kind) {
        this.kind = kind;
    }
}
