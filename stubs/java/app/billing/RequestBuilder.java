// Stand-in for the Play Billing client's builder (under the name this code calls it by): makes the
// stand-in client of AssetRequest.java.
package app.billing;

import android.content.Context;

import com.belrebex.framework.PlayBillingController;

import tasks.RequestOption;

public final class RequestBuilder {
    public final Context context;
    public PlayBillingController listener;
    public RequestOption stream;

    public RequestBuilder(Context context) {
        this.context = context;
    }

    public AssetRequest build() {
        // Unlike Play Billing, this does not insist that pending purchases were enabled.
        if (context == null || listener == null) {
            throw new IllegalArgumentException("A context and a purchases listener must be given.");
        }
        return new AssetRequest(this);
    }
}
