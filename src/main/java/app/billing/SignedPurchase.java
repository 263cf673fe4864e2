package app.billing;

import com.belrebex.billing.SignedData;

public final class SignedPurchase {
	public final String json;
	public final String signature;

	/**
	 * Copies the purchase JSON and its signature from the signed data.
	 */
	public SignedPurchase(SignedData signedData) {
		this.json = (String) signedData.json;
		this.signature = (String) signedData.signature;
	}
}
