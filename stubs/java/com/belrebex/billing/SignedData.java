// Stand-in for the Play Billing client's builder of one product of a product details query (under
// the name this code calls it by).
package com.belrebex.billing;

public final class SignedData {
    public String productId;
    public String productType;
}
