package app.billing;

import com.google.android.gms.internal.play_billing.zze;

public final class BillingResult {
    public int responseCode;
    public String debugMessage;

    public BillingResult() {}

    /**
     * The builder's debug message starts as an empty string rather than null.
     */
    public static builders.ResultBuilder newBuilder() {
        builders.ResultBuilder builder = new builders.ResultBuilder();
        builder.debugMessage = "";
        return builder;
    }

    @Override
    public final String toString() {
        // The response code goes through zze.zzi before it is put in the text.
        return "Response Code: " + zze.zzi(this.responseCode) + ", Debug Message: " + this.debugMessage;
    }
}
