/*
 * Mutable holder for one billing request's state: SKU details, items, connection flag, a thread
 * factory and a message.
 */
package app.billing;

import com.google.android.gms.internal.play_billing.zzco;

import java.util.ArrayList;

public final class RequestState {
    public zzco skuDetailsList;
    public ArrayList items;
    public boolean connected;
    public concurrency.DaemonThreadFactory result;
    public String message;
}
