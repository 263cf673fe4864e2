// Stand-in for the Play Billing client's check of the products of a purchase flow (under the name
// this code calls it by).
package billing;

import app.billing.PurchaseInfo;

import java.util.function.Consumer;

public final class ProductParamsValidator implements Consumer {
    @Override
    public void accept(Object item) {
        if (((PurchaseInfo) item).productDetails == null) {
            throw new NullPointerException("ProductDetails is required.");
        }
    }
}
