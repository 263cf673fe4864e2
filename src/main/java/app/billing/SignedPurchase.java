package app.billing;

import com.belrebex.billing.SignedData;

public final class SignedPurchase {
	public final String json;
	public final String productType;

	/**
	 * Copies the product id and the product type from the signed data.
	 */
	public SignedPurchase(SignedData signedData) {
		this.json = signedData.productId;
		this.productType = signedData.productType;
	}
}
