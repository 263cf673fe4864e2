/*
 * Runnable that does one of two jobs on a PlayBillingController, chosen by kind. The meaning of
 * code and payload depends on kind. For kind 0, code is a key in requestQueues and payload is the
 * task to drop. For kind 1, code is a string resource id and payload is the dialog's callback.
 */
package com.belrebex.framework;

import com.belrebex.framework.fragments.CommonDialogFragment;

import java.util.List;
import java.util.TreeMap;

/**
 * Kind 0 drops a queued task, and the whole queue once it is empty or no task was given. Kind 1
 * shows or updates the billing progress dialog.
 */
public final class CallbackTask implements Runnable {
  public final int kind;
  public final Object target;
  public final int code;
  public final Object payload;

  public CallbackTask(Object target, int code, Object payload, int kind) {
    this.kind = kind;
    this.target = target;
    this.code = code;
    this.payload = payload;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0:
        int requestCode = this.code;
        PlayBillingController billing = (PlayBillingController) this.target;
        // The write lock guards requestQueues, and the finally block releases it even on the early
        // return.
        billing.purchaseLock.writeLock().lock();
        try {
          TreeMap queues = billing.requestQueues;
          if (queues.containsKey(requestCode)) {
            InvertingTask task = (InvertingTask) this.payload;
            if (task != null) {
              List queue = (List) queues.get(requestCode);
              if (queue != null) {
                queue.remove(task);
              }
              // Other tasks still wait under this key, so the queue is kept.
              if (queue != null && !queue.isEmpty()) {
                return;
              }
            }
            // Reached when no task was given or when the queue is now empty. Example: removing t
            // from the queue [t] removes the key code.
            queues.remove(Integer.valueOf(requestCode));
          }
        } finally {
          billing.purchaseLock.writeLock().unlock();
        }
        break;

      case 1:
        PlayBillingController controller = (PlayBillingController) this.target;

        int messageId = this.code;
        // Zero means no message was given, so the please-wait string is used.
        if (messageId == 0) {
          messageId = R.string.RemoteResources_PleaseWait;
        }
        HostActivity context = controller.appContext;
        // The dialog is created once, and later runs only update its text. The button label is
        // passed only when a callback payload exists.
        if (controller.uiFragment == null) {
          controller.uiFragment = CommonDialogFragment.createProgress(
            0,
            context,
            (TaskCallback) this.payload,
            -1.0f,
            null,
            context.getResources().getString(R.string.retrieving_subscription_details),
            context.getReplacedString(messageId),
            this.payload != null ? context.getResources().getString(R.string.create_ui) : null,
            1);
          return;
        }
        controller.uiFragment.updateProgress(context.getReplacedString(messageId), null, -1.0f, 0);
        return;
    }
  }
}
