/*
 * Holds a billing response code and debug message as public mutable fields, which toString renders
 * together as one line of text.
 */
package app.billing;

import com.google.android.gms.internal.play_billing.zze;

public final class BillingResult {
    public int responseCode;
    public String debugMessage;

    public BillingResult() {}

    @Override
    public final String toString() {
        return "Response Code: " + zze.zzi(this.responseCode) + ", Debug Message: " + this.debugMessage;
    }
}
