/*
 * Wraps a single purchase token string in an immutable holder.
 */
package app.billing;

public final class PurchaseToken {
    public final String token;

	public PurchaseToken(String token) {
		this.token = token;
	}
}
