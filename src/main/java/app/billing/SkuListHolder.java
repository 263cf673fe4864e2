/*
 * Mutable holder for a single SKU list, which is set and read through its public field.
 */
package app.billing;

import com.google.android.gms.internal.play_billing.zzco;

public final class SkuListHolder {
    public zzco skuList;
}
