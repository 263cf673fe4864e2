/*
 * Runnable that either dismisses the controller's progress dialog (action 0) or, for any other
 * action, starts a purchase query if none is running.
 */
package com.belrebex.framework;

import app.billing.AssetRequest;
import app.billing.RequestBuilder;
import com.belrebex.framework.fragments.CommonDialogFragment;

import tasks.RequestOption;

public final class ProgressTask implements Runnable {
  public final int action;
  public final PlayBillingController controller;

  public ProgressTask(PlayBillingController controller, int action) {
    this.action = action;
    this.controller = controller;
  }

  @Override
  public final void run() {
    switch (this.action) {
      case 0:
        CommonDialogFragment dialog = controller.uiFragment;
        if (dialog != null) {
          dialog.dismiss();
          controller.uiFragment = null;
        }
        return;

      default:
        PlayBillingController billing = this.controller;
        billing.purchaseLock.writeLock().lock();
        try {
          // querying is checked and set under the write lock, so only one query starts until
          // something clears it.
          if (!billing.querying) {
            billing.querying = true;
            billing.scheduleTask(100, false, new BillingJob(billing, 1), null);

            RequestOption streamFn = new RequestOption(7);
            HostActivity activity = billing.appContext;
            RequestBuilder rb = new RequestBuilder(activity);
            rb.listener = billing;
            rb.stream = streamFn;
            AssetRequest request = rb.build();
            // The request built with the controller as listener is wrapped in SyncPurchaseQuery,
            // stored as inventoryProvider, and its client connects with the controller as
            // callback.
            SyncPurchaseQuery query = new SyncPurchaseQuery(request);
            billing.inventoryProvider = query;
            query.billingClient.connect(billing);
          }
        } finally {
          billing.purchaseLock.writeLock().unlock();
        }
    }
  }
}
