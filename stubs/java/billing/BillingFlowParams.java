// Stand-in for the Play Billing client's purchase flow parameters (under the name this code calls
// them by).
package billing;

import com.google.android.gms.internal.play_billing.zzco;

import java.util.ArrayList;

import support.TypedHolder;

public final class BillingFlowParams {
    public boolean hasPackageName;
    public String obfuscatedAccountId;
    public TypedHolder subscriptionUpdateParams;
    public ArrayList additionalItems;
    public zzco skuDetailsList;
}
