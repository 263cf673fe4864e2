package app.billing;

import com.belrebex.billing.ProductPair;

public final class PurchaseInfo {
	public final ProductDetails details;
	public final String sku;

	/**
	 * Unpacks the pair: first is the product details, second is the sku.
	 */
	public PurchaseInfo(ProductPair pair) {
		this.details = (ProductDetails) pair.first;
		this.sku = (String) pair.second;
	}
}
