/*
 * Connects the Play billing client to a native layer. Native requests to buy, consume or
 * acknowledge are wrapped as InvertingTask objects and posted with a priority to a single-thread
 * background executor, so billing work runs off the caller's thread, one task at a time.
 * processPurchases sorts what the client returns: acknowledged purchases are recorded as owned and
 * reported to native code, and unacknowledged ones are tracked by token and passed on for
 * acknowledgement. finishPendingPurchase closes a purchase in progress: it cancels the timeout,
 * reports a status, requeues the buy task and posts a restore pass. Only the lower-cased product
 * IDs listed by the host activity are accepted.
 */
package com.belrebex.framework;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.belrebex.nativeframework.FeralGoogleBillingServicesInterface;

import app.billing.BillingResult;
import app.billing.PurchasesResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class PlayBillingController extends FeralGoogleBillingServicesInterface
{
  /**
   * These are the priority keys passed with each task; hasQueuedTasks looks up queues in
   * requestQueues by these keys.
   */
  private static final int TASK_PRIORITY_ACKNOWLEDGE = 500;
  private static final int TASK_PRIORITY_CONSUME = 300;
  private static final int TASK_PRIORITY_BUY = 400;
  private static final int TASK_PRIORITY_QUERY = 100;
  private static final int TASK_PRIORITY_INIT = 150;

  // Map the BillingClient response codes to the generic plugin result type.
  public static int mapResponseCode(PlayBillingController owner, int responseCode) {
    // Example: 7 (ITEM_ALREADY_OWNED) maps to 4 and 1 (USER_CANCELED) maps to 3. Any code not
    // listed, such as 6, becomes 10.
    switch (responseCode) {
      case -2: return 7;
      case -1: return 2;
      case 0: return 0;
      case 1: return 3;
      case 2: return 2;
      case 3: return 8;
      case 4: return 1;
      case 5: return 7;
      case 7: return 4;
      case 8: return 5;
      case 12: return 2;

      default:
        return 10;
    }
  }

  public static String formatError(BillingResult result) {
    // Gives text such as "(3) message" from the response code and the debug message.
    return "(" + result.responseCode + ") " + result.debugMessage;
  }

  public static String getFirstSku(FeralBillingClientAPI.Purchase purchase) {
    ArrayList<String> skus = purchase.getSkus();

    // Returns an empty string when the purchase lists no SKU, so the equals checks made by callers
    // fail instead of throwing.
    return skus.isEmpty() ? ""
        : skus.get(0);
  }

  public String obfuscatedAccountId;
  public SyncPurchaseQuery inventoryProvider;
  public boolean connecting;
  public boolean paused;
  public ScheduledFuture timeoutFuture;

  public final HostActivity appContext;
  public final PlayGamesService playAccount;

  // SkuDetails cached by SKU, used for display names
  public final HashMap<String, FeralBillingClientAPI.SkuDetails> skuDetailsMap;

  // Acknowledged purchases
  public final ArrayList<FeralBillingClientAPI.Purchase> ownedPurchases;

  public final ArrayList<FeralBillingClientAPI.Purchase> pendingPurchases;

  /**
   * Holds purchases waiting for acknowledgement, keyed by purchase token. processPurchases fills
   * it, and acknowledgePurchaseFailed removes entries from it.
   */
  public final HashMap<String, FeralBillingClientAPI.Purchase> purchasesByToken;

  // Queued tasks keyed by priority
  public final TreeMap<Integer, LinkedList<InvertingTask>> requestQueues;

  public boolean initialized;
  // Lets the queues run without a Play Games account
  public boolean allowWithoutAccount;
  public boolean querying;

  // SKU of the purchase request in progress
  public String pendingSku;
  public ProductDetailsTask pendingPurchaseTask;
  public Timer timeoutTimer;
  public com.belrebex.framework.fragments.CommonDialogFragment uiFragment;
  public PurchaseUpdateRunnable restoreTask;

  public final executor.BackgroundExecutor serialExecutor;

  public final AtomicBoolean nativeLoaded;

  /**
   * The read lock guards the lookups on requestQueues in hasQueuedTasks.
   */
  public final ReentrantReadWriteLock purchaseLock;

  // Guards the timeout timer and the pending purchase state
  public final Object stateLock;

  // Product IDs from the activity, in lower case
  public final ArrayList<String> inAppProductIds;

  public PlayBillingController(HostActivity context, PlayGamesService account) {
    super(0);
    appContext = context;
    playAccount = account;
    skuDetailsMap = new HashMap<>();
    ownedPurchases = new ArrayList<>();
    pendingPurchases = new ArrayList<>();
    purchasesByToken = new HashMap<>();
    requestQueues = new TreeMap<>();

    initialized = false;
    querying = false;
    pendingSku = null;
    pendingPurchaseTask = null;
    timeoutTimer = null;
    uiFragment = null;
    restoreTask = null;

    // The executor has a single thread, so tasks posted here never run at the same time.
    serialExecutor = new executor.BackgroundExecutor(
        Executors.newSingleThreadScheduledExecutor()
    );

    nativeLoaded = new AtomicBoolean(false);

    purchaseLock = new ReentrantReadWriteLock();
    stateLock = new Object();

    String[] entryList = context.getInAppProductsList();

    inAppProductIds = new ArrayList<>();

    // The IDs are lower-cased, so the contains checks below reject a SKU that arrives with
    // upper-case letters.
    for (String entry : entryList) {
      inAppProductIds.add(entry.toLowerCase());
    }
  }

  /**
   * Only items in the PURCHASED state count. Acknowledged items go to ownedPurchases and into the
   * native result, and unacknowledged tokens not seen before are stored and sent for
   * acknowledgement. If the list is null or holds no acknowledged item, native code gets a failure
   * with no items, even when the response code was OK.
   */
  public static void processPurchases(PlayBillingController owner, BillingResult billingResult, List<FeralBillingClientAPI.Purchase> purchases,
      boolean previouslyPurchased)
  {
    final int responseCode = billingResult.responseCode;

    if (purchases != null) {
      ArrayList<FeralBillingClientAPI.Purchase> validPurchases = new ArrayList<>(purchases.size());

      boolean itemAlreadyOwns = responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
      // ITEM_ALREADY_OWNED counts as success because the item is still owned.
      boolean success = responseCode == BillingClient.BillingResponseCode.OK || itemAlreadyOwns;

      for (FeralBillingClientAPI.Purchase purchase : purchases) {
        String purchaseToken = purchase.getPurchaseToken();
        String sku = getFirstSku(purchase);
        String orderId = purchase.getOrderId();
        String accountId = (purchase.getAccountIdentifiers() != null)
            ? purchase.getAccountIdentifiers().getObfuscatedAccountId()
            : null;

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
          if (purchase.isAcknowledged()) {
            owner.ownedPurchases.add(purchase);
            validPurchases.add(purchase);
          } else {
            // Not yet acknowledged: track it by token and hand it to the native layer
            HashMap<String, FeralBillingClientAPI.Purchase> unacknowledged = owner.purchasesByToken;

            // A token that is already tracked is not sent again, so repeated queries do not
            // acknowledge the same purchase twice.
            if (!unacknowledged.containsKey(purchaseToken)) {
              unacknowledged.put(purchaseToken, purchase);
              nativeAcknowledgePurchase(purchase);
            }
          }
        }
      }

      if (!validPurchases.isEmpty()) {
        // Example: for three PURCHASED results, two of them acknowledged, two items are sent, and
        // the third waits in purchasesByToken.
        FeralBillingClientAPI.Purchase[] results = validPurchases.toArray(new FeralBillingClientAPI.Purchase[0]);
        nativeProcessPurchaseItems(success, results, previouslyPurchased);
        return;
      }
    }

    nativeProcessPurchaseItems(false, null, false);
  }

  @Override
  public final void acknowledgePurchase(String sku, String purchaseToken) {
    FeralBillingClientAPI.Purchase purchase = purchasesByToken.get(purchaseToken);

    // The request is dropped silently unless all four checks pass: the product is known, the token
    // is tracked, the first SKU matches, and the purchase is not yet acknowledged.
    if (inAppProductIds.contains(sku) && purchase != null && getFirstSku(purchase).equals(sku) && !purchase.isAcknowledged()) {
      scheduleTask(TASK_PRIORITY_ACKNOWLEDGE, true, new AcknowledgePurchaseTask(this, purchase, sku, purchaseToken), null);
    }
  }

  @Override
  public final void acknowledgePurchaseFailed(String sku, String purchaseToken) {
    HashMap<String, FeralBillingClientAPI.Purchase> purchases = purchasesByToken;
    FeralBillingClientAPI.Purchase purchase = purchases.get(purchaseToken);

    if (inAppProductIds.contains(sku) && purchase != null && getFirstSku(purchase).equals(sku) && !purchase.isAcknowledged()) {
      // Removing the token lets a later query hand the same purchase to native code for
      // acknowledgement again; status 9 reports the failure.
      purchases.remove(purchaseToken);
      completePurchaseRequest(9, sku);
    }
  }

  public final void postRestoreTask() {
    // A single runnable is created once and reused for every restore pass.
    if (restoreTask == null) {
      restoreTask = new PurchaseUpdateRunnable(this, 1);
    }

    serialExecutor.post(restoreTask);
  }

  @Override
  public final void consumePurchase(String sku, String purchaseToken) {
    // The reply goes along with the consume task when the SKU is known; for an unknown SKU it is
    // posted on its own.
    FileDownloadTask reply = new FileDownloadTask(1, sku, purchaseToken);

    if (inAppProductIds.contains(sku)) {
      scheduleTask(TASK_PRIORITY_CONSUME, true, new ConsumePurchaseTask(this, sku, purchaseToken), reply);
      return;
    }

    serialExecutor.post(reply);
  }

  public final boolean hasQueuedTasks(int priority) {
    purchaseLock.readLock().lock();
    boolean hasTasks;

    try {
      hasTasks = false;

      if (requestQueues.containsKey(priority)) {
        LinkedList<InvertingTask> queue = requestQueues.get(priority);

        // A priority key can map to an empty queue, so a queue that is present but empty reports
        // false.
        if (queue != null && !queue.isEmpty()) {
          hasTasks = true;
        }
      }
    } finally {
      purchaseLock.readLock().unlock();
    }

    return hasTasks;
  }

  public final void finishPendingPurchase(String purchaseToken) {
    // The pending state is cleared under stateLock, so a second caller finds pendingPurchaseTask
    // null and only cancels a timer that may be left.
    synchronized (stateLock) {
      Timer timer = timeoutTimer;

      if (timer != null) {
        timer.cancel();
        timeoutTimer = null;
      }

      if (pendingPurchaseTask != null) {
        Purchase purchase = findPurchaseByToken(purchaseToken);
        int status;

        // A PurchaseState of 0 is UNSPECIFIED_STATE. Any other state posts a follow-up for the
        // purchase and reports status 6; if no purchase is found or its state is 0, the status is
        // 10.
        if (purchase != null && purchase.getPurchaseState() != 0) {
          serialExecutor.post(new callbacks.IndexedRunnable(22, this, purchase));
          status = 6;
        } else {
          status = 10;
        }

        completePurchaseRequest(status, pendingSku);
        // The buy task goes back on the queue after the request is answered, and only then is the
        // pending state cleared and a restore pass posted.
        queueTask(TASK_PRIORITY_BUY, pendingPurchaseTask);
        pendingPurchaseTask = null;
        pendingSku = null;
        postRestoreTask();
      }
    }
  }

  @Override
  public final long getPurchaseTime(String sku) {
    // The first owned purchase that lists the SKU wins. Only acknowledged purchases are in
    // ownedPurchases, so -1 means the SKU is not owned or not yet acknowledged.
    for (FeralBillingClientAPI.Purchase purchase : ownedPurchases) {
      if (purchase.getSkus().contains(sku)) {
        return purchase.getPurchaseTime();
      }
    }

    return -1L;
  }

  public final void postPurchasesUpdate(BillingResult result, List<FeralBillingClientAPI.Purchase> purchases) {
    serialExecutor.post(new handlers.PurchasesUpdatedTask(this, result, purchases));
  }

  // Purchases-updated listener of the billing client (a purchase flow's answer)
  public final void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
    // The listener only posts the work, so the result is handled on the serial executor and not on
    // the thread the client calls back on.
    postPurchasesUpdate(result, new PurchasesResult(result, purchases).purchases);
  }

  // Connection listener of the billing client: once connected, the queued requests run.
  public final void onBillingSetupFinished(BillingResult result) {
    formatError(result);
    querying = false;

    // Only a successful connection (code 0) starts a restore pass, and querying is reset whatever
    // the outcome.
    if (result.responseCode == 0) {
      postRestoreTask();
    }
  }

  public final void onBillingServiceDisconnected() {
    querying = false;
  }

  public final FeralBillingClientAPI.Purchase findPurchaseByToken(String purchaseToken) {
    // Returns null when the query fails, returns no purchases, or has no purchase with this token.
    PurchasesResult queryResult = inventoryProvider.queryPurchasesSync();
    ArrayList<FeralBillingClientAPI.Purchase> purchases = queryResult.purchases;

    if (queryResult.result.responseCode == 0 && purchases != null && !purchases.isEmpty()) {
      for (FeralBillingClientAPI.Purchase purchase : purchases) {
        if (purchase.getPurchaseToken().equals(purchaseToken)) {
          return purchase;
        }
      }
    }

    return null;
  }

  public final void queueTask(int priority, InvertingTask task) {
    // Unlike scheduleTask, this posts the task with no blocking flag and no fallback.
    serialExecutor.post(new CallbackTask(this, priority, task, 0));
  }

  public final void scheduleTask(int priority, boolean blocking, InvertingTask task, Runnable fallback) {
    serialExecutor.post(new RegisterListenerTask(this, blocking, priority, task, fallback));
  }

  public final void showPurchaseNotification(String sku, boolean success) {
    FeralBillingClientAPI.SkuDetails details = skuDetailsMap.get(sku);

    if (details != null) {
      // The product title replaces {name} when the SKU's details are cached; otherwise the raw SKU
      // is shown.
      sku = details.getTitle();
    }

    int titleId;
    int messageId;

    if (success) {
      titleId = R.string.RemoteResources_IAPNotificationCompletedTitle;
      messageId = R.string.RemoteResources_IAPNotificationCompletedBody;
    } else {
      titleId = R.string.RemoteResources_IAPNotificationFailedTitle;
      messageId = R.string.RemoteResources_IAPNotificationFailedBody;
    }

    Context context = appContext;
    FeralNotificationActivity.showNotification(context, context.getResources().getString(titleId),
        context.getResources().getString(messageId).replace("{name}", sku), null, null, 0);
  }

  public final void completePurchaseRequest(int status, String sku) {
    // When no purchase is waiting for acknowledgement and a dialog fragment exists, a ProgressTask
    // runs once the activity is resumed.
    if (purchasesByToken.isEmpty() && uiFragment != null) {
      appContext.runWhenResumed(true, new ProgressTask(this, 0));
    }

    // Statuses 6, 4 and 3 show no notification. Status 0 shows the success text, and any other
    // status shows the failure text.
    if (status != 6 && status != 4 && status != 3) {
      showPurchaseNotification(sku, status == 0);
    }

    nativeRequestPurchaseCompleted(status, sku);
  }

  @Override
  public final void notifyNativeIsLoaded() {
    // getAndSet ensures the init task and the first restore pass run only on the first call.
    if (!nativeLoaded.getAndSet(true)) {
      queueTask(TASK_PRIORITY_INIT, null);
      postRestoreTask();
    }
  }

  @Override
  public final void requestPurchase(String sku) {
    callbacks.IndexedRunnable failure = new callbacks.IndexedRunnable(21, this, sku);

    if (inAppProductIds.contains(sku)) {
      // When no SKU details are cached, a details query is posted first, ahead of the buy task.
      if (skuDetailsMap.isEmpty()) {
        scheduleTask(TASK_PRIORITY_QUERY, false, new BillingJob(this, 1), null);
      }

      scheduleTask(TASK_PRIORITY_BUY, true, new ProductDetailsTask(this, sku), failure);
      return;
    }

    // For an unknown SKU the failure runnable is posted at once, and no task is queued.
    serialExecutor.post(failure);
  }
}
