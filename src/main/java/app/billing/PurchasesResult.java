/*
 * Pairs a billing result with a purchase list. It either wraps raw Purchase objects as
 * FeralBillingClientAPI.Purchase or adopts a list that is already built.
 */
package app.billing;

import com.android.billingclient.api.Purchase;
import com.belrebex.framework.FeralBillingClientAPI;

import java.util.ArrayList;
import java.util.List;

public final class PurchasesResult {
	public final BillingResult result;
	public final ArrayList purchases;

	public PurchasesResult(BillingResult result, List list) {
		this.result = result;
		// A null input gives null purchases, not an empty list.
		if (list == null) purchases = null;
		else {
			purchases = new ArrayList();
			// If a conversion throws, the loop stops and only the purchases converted before it
			// stay in the list.
			try {
				for (Purchase purchase : (List<Purchase>) list) purchases.add(new FeralBillingClientAPI.Purchase(purchase));
			} catch (Exception e) {}
		}
    }

    public PurchasesResult(BillingResult result, ArrayList purchases) {
        this.purchases = purchases;
        this.result = result;
    }
}
