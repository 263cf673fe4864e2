package app.billing;

import common.ProductParamsBuilder;

public final class PurchaseInfo {
	public final ProductDetails productDetails;
	public final String sku;

	/**
	 * Unpacks the builder: the product details and the offer token.
	 */
	public PurchaseInfo(ProductParamsBuilder builder) {
		this.productDetails = builder.productDetails;
		this.sku = builder.offerToken;
	}
}
