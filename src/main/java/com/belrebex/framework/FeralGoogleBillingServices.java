/*
 * Bridges the billing client and the native game code: callers queue billing work as keyed
 * requests, and billing callbacks send products, purchases and completion codes back through the
 * native methods. Each entry point posts its work to a task runner built over a single-thread
 * scheduled executor. Requests wait in a sorted map of per-key lists, guarded by a read-write
 * lock, and executePendingRequest posts one shared ExecuteRequestTask to act on them. Connection
 * setup queues a product-list refresh first, and a successful setup or a confirmed Play Services
 * sign-in starts the queue again. Purchases go through an acknowledgement step tracked by purchase
 * token, and a progress dialog and system notifications show the player how a purchase ended.
 */
package com.belrebex.framework;

import androidx.annotation.Keep;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.belrebex.framework.fragments.DialogCallback;
import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.hitmanbloodmoney_android.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import billing.BillingClientBuilder;
import billing.BillingResult;
import tasks.PurchasesUpdatedTask;

@Keep
public class FeralGoogleBillingServices {

    private static final String LOG_TAG = "[BILLING_SERVICES] ";

    // Base value for purchase notification IDs
    public static final int NOTIFICATION_ID_BASE = 10000;

    public static final int PENDING_TIMER_REPEAT_MILLISECOND = 1000;
    public static final int PENDING_BG_TIMER_REPEAT_SECOND = 5;

    /**
     * Set only while a connection exists; it is cleared on disconnect and on failed setup, so any
     * code that reads it must run after a successful setup.
     */
    BillingClient mBillingClient;
    public final FeralGameActivity mActivity;
    public String mCurrentPurchaseSKU;
    public BillingRequest mCurrentPurchaseRequest;
    public Timer mCurrentPurchaseTimer;
    String mObfuscatedAccountID;
    boolean mIsExecutingRequests;
    boolean mIsWaitingPlayServices;
    boolean mIsPlayServicesOffline;
    final FeralGooglePlayServices mGooglePlayServices;
    private boolean mIsConnecting;

    /**
     * Lock held by onPendingPurchasesClose so the current purchase timer, request and SKU are
     * checked and cleared together.
     */
    public final Object mPurchaseUpdateMutex;
    private FeralCommonDialog mProgressDialog;

    /**
     * Cached product details keyed by SKU, replaced whole on each successful details response; the
     * progress notifications read product titles from it.
     */
    final Map<String, SkuDetails> mProductDetails;
    final List<FeralBillingClientAPI$Purchase> mPurchasedList;
    final List<FeralBillingClientAPI$Purchase> mBgPendingPurchasesList;
    /**
     * Purchases that are bought but not yet acknowledged, keyed by purchase token so a token
     * repeated across updates is recorded and sent for acknowledgement only once.
     */
    final Map<String, FeralBillingClientAPI$Purchase> mPendingAcknowledgedList;

    private ExecuteRequestTask mExecuteRequestTask;

    /**
     * Queued requests grouped by kind: 100 product list, 200 owned purchases, 300 consume, 400
     * purchase, 500 acknowledge. As a TreeMap it iterates in ascending key order, and each
     * LinkedList keeps its requests in the order they were added.
     */
    final SortedMap<Integer, LinkedList<BillingRequest>> mPendingRequests;
    final TaskRunner mTaskRunner;
    /**
     * Write-locked by connect, disconnect, queueing and removal, and read-locked by the
     * pending-request checks; because it is reentrant, isBusy can hold the read lock while
     * hasPendingRequest takes it again.
     */
    final ReadWriteLock mTasksMutex;
    /**
     * Product IDs are stored in lower case, so any SKU checked against this list must also be
     * lower case to match.
     */
    final List<String> mProductIDs;
    ScheduledFuture<?> mBgPendingPurchasesTask;

    public FeralGoogleBillingServices(FeralGameActivity activity, FeralGooglePlayServices playServices) {
        mActivity = activity;
        mGooglePlayServices = playServices;
        mProductDetails = new HashMap<>();
        mPurchasedList = new ArrayList<>();
        mBgPendingPurchasesList = new ArrayList<>();
        mPendingAcknowledgedList = new HashMap<>();
        mPendingRequests = new TreeMap<>();
        mIsWaitingPlayServices = false;
        mIsConnecting = false;
        mCurrentPurchaseSKU = null;
        mCurrentPurchaseRequest = null;
        mCurrentPurchaseTimer = null;
        mProgressDialog = null;
        mExecuteRequestTask = null;
        mTaskRunner = new TaskRunner(Executors.newSingleThreadScheduledExecutor());
        mTasksMutex = new ReentrantReadWriteLock();
        mPurchaseUpdateMutex = new Object();

        String[] inAppProductsKeys = mActivity.getInAppProductsList();
        mProductIDs = new ArrayList<>();

        // A null product list leaves mProductIDs empty, so every known-product check later fails
        // and purchases and consumes take their direct reporting path.
        if (inAppProductsKeys != null) {
            for (String inAppKey : inAppProductsKeys) {
                mProductIDs.add(inAppKey.toLowerCase());
            }
        }

        mProductIDs.isEmpty();
    }

    /**
     * True only when the key has a non-empty list. A key whose list was emptied without being
     * removed therefore does not count as pending.
     */
    private boolean hasPendingRequest(int responseCode) {
        mTasksMutex.readLock().lock();
        try {
            return mPendingRequests.containsKey(responseCode) &&
                    mPendingRequests.get(responseCode) != null &&
                    !mPendingRequests.get(responseCode).isEmpty();
        } finally {
            mTasksMutex.readLock().unlock();
        }
    }

    /**
     * Implemented in native code; the Java side calls these to report results and never receives a
     * value back from them.
     */
    static native void nativeSetObfuscatedAccountID(String accountID);
    static native void nativeConsumePurchaseCompleted(String productID, String productToken, boolean consumed);
    private static native void nativeProductDetails(SkuDetails[] productsDetail);
    private static native void nativeProcessPurchaseItems(boolean bSuccess, FeralBillingClientAPI$Purchase[] purchaseList, boolean previouslyPurchased);
    private static native void nativeRequestPurchaseCompleted(int transactionState, String productID);
    private static native void nativeAcknowledgePurchase(FeralBillingClientAPI$Purchase purchaseItem);

    /**
     * Returns the purchase's first SKU, or an empty string when it has none, so the later equals
     * checks never see a null.
     */
    public final String getPurchaseSkuID(FeralBillingClientAPI$Purchase item) {
        ArrayList<String> skus = item.getSkus();
        return !skus.isEmpty() ? skus.get(0) : "";
    }

    public void disconnect() {
        mTaskRunner.execute(() -> doDisconnect());
    }

    /**
     * Skipped while a connection attempt is in flight, so a disconnect posted during setup never
     * ends the client that setup is about to use.
     */
    private void doDisconnect() {
        mTasksMutex.writeLock().lock();
        try {
            if (!mIsConnecting && mBillingClient != null) {
                mBillingClient.endConnection();
                mBillingClient = null;
            }
        } finally {
            mTasksMutex.writeLock().unlock();
        }
    }

    final void connectBillingClient() {
	   mTaskRunner.execute(() -> doConnectBillingClient());
    }

    /**
     * The mIsConnecting guard makes repeated connect calls start only one client. The product-list
     * refresh is queued before the client exists, so it is already pending when
     * onBillingSetupFinished runs the queue.
     */
    private void doConnectBillingClient() {
        mTasksMutex.writeLock().lock();
        try {
            if (!mIsConnecting) {
                mIsConnecting = true;

                refreshInAppProductsList();

                if (mActivity == null) {
                    throw new IllegalArgumentException("Please provide a valid Context.");
                }

                // The client is given this object as both its builder listener and its connection
                // listener, so onBillingSetupFinished, onPurchasesUpdated and onSkuDetailsResponse
                // arrive here.
                mBillingClient = new BillingClient(new BillingClientBuilder(mActivity, this));
                mBillingClient.startConnection(this);
            }
        } finally {
            mTasksMutex.writeLock().unlock();
        }
    }

    public void setPlayServicesOffline(boolean offline) {
        mIsPlayServicesOffline = offline;

        // Going offline while requests wait for Play Services runs the queue anyway, so those
        // requests are not held for a sign-in that cannot happen.
        if (offline && mIsWaitingPlayServices) {
            executePendingRequest();
        }
    }

    public void onBillingSetupFinished(BillingResult billingResult) {
        getBillingResultDebugMsg(billingResult);
        // Cleared before branching so a later connectBillingClient can try again whether setup
        // worked or failed.
        mIsConnecting = false;

        // Only code 0 counts as a working connection; any other code drops the client as if the
        // service had disconnected.
        if (billingResult.responseCode == 0) {
            executePendingRequest();
        } else {
            onBillingServiceDisconnected();
        }
    }

    public void onBillingServiceDisconnected() {
        mBillingClient = null;
        mIsConnecting = false;
    }

    /**
     * One ExecuteRequestTask is created lazily and then reused, so each call posts the same task
     * object again instead of building a new one.
     */
    public final void executePendingRequest() {

        if (mExecuteRequestTask == null) {
            mExecuteRequestTask = new ExecuteRequestTask(this);
        }

        mTaskRunner.execute(mExecuteRequestTask);
    }

    /**
     * Queues a request under key. With canMergeEqual true it is always appended; with false it is
     * added only when no list exists for the key, otherwise onAlreadyPending runs instead.
     * Example: two quick refreshInAppProductsList calls queue one key-100 request, and the second
     * call does nothing because its callback is null.
     */
    private void sendRequest(int key, boolean canMergeEqual, BillingRequest serviceRequest, Runnable onAlreadyPending) {

        mTaskRunner.execute(() -> {

            boolean createdNew = false;
            mTasksMutex.writeLock().lock();

            try {
                if (canMergeEqual || !mPendingRequests.containsKey(key)) {

                    if (!mPendingRequests.containsKey(key)) {
                        mPendingRequests.put(key, new LinkedList<>());
                    }

                    mPendingRequests.get(key).add(serviceRequest);
                    createdNew = true;
                }
            } finally {
                mTasksMutex.writeLock().unlock();
            }

            // Both follow-ups run after the write lock is released, so neither the executor post
            // nor the callback runs while the queue is locked.
            if (createdNew) {
                executePendingRequest();
            } else if (onAlreadyPending != null) {
                onAlreadyPending.run();
            }
        });
    }

    public final void removePendingRequest(int requestKey, BillingRequest pendingRequest) {
        mTaskRunner.execute(() -> doRemovePendingRequest(requestKey, pendingRequest));
    }

    /**
     * A null request drops the whole key. Otherwise only that request is removed, and the key goes
     * only when its list becomes empty. Example: key 400 holding [A, B] keeps [B] after removing
     * A, and the key is dropped after removing B.
     */
    private void doRemovePendingRequest(int requestKey, BillingRequest pendingRequest) {

        mTasksMutex.writeLock().lock();
        try {
            if (mPendingRequests.containsKey(requestKey)) {
                if (pendingRequest != null) {
                    List<BillingRequest> pendingList = mPendingRequests.get(requestKey);

                    if (pendingList != null) {
                        pendingList.remove(pendingRequest);
                    }

                    if (pendingList != null && !pendingList.isEmpty()) {
                        return;
                    }
                }

                mPendingRequests.remove(requestKey);
            }
        } finally {
            mTasksMutex.writeLock().unlock();
        }
    }

    /**
     * Only items whose purchase state is 1 are handled. Acknowledged ones are recorded and
     * reported together, and unacknowledged ones are handed to native code for acknowledgement. If
     * no acknowledged item is found (a null list, an empty list or only unacknowledged items),
     * native code gets a single failure call with a null array.
     */
    public final void processPurchaseItems(BillingResult billingResult, List<FeralBillingClientAPI$Purchase> purchaseList, boolean previouslyPurchased) {
        int billingResponse = billingResult.responseCode;
        boolean errorOnFormat = true;

        if (purchaseList != null) {
            List<FeralBillingClientAPI$Purchase> purchases = new ArrayList<>(purchaseList.size());
            // Codes 0 and 7 both count as success for the batch reported to native code.
            boolean validPurchaseState = (billingResponse == 0 || billingResponse == 7);
            final int purchaseSize = purchaseList.size();

            for (FeralBillingClientAPI$Purchase item : purchaseList) {
                final String purchaseToken = item.getPurchaseToken();
                final String productID = getPurchaseSkuID(item);
                final int purchaseState = (int) item.getPurchaseState();
                final boolean purchaseAcknowledged = item.isAcknowledged();
                final String orderId = item.getOrderId();
                final String obfuscatedAccountId = item.getAccountIdentifiers() != null ? item.getAccountIdentifiers().obfuscatedAccountId : null;

                if (purchaseState == 1) {

                    if (purchaseAcknowledged) {
                        mPurchasedList.add(item);
                        purchases.add(item);
                    } else if (!mPendingAcknowledgedList.containsKey(purchaseToken)) {
                        // Purchase not acknowledged
                        mPendingAcknowledgedList.put(purchaseToken, item);
                        nativeAcknowledgePurchase(item);
                    }
                }
            }

            if (!purchases.isEmpty()) {
                nativeProcessPurchaseItems(validPurchaseState, purchases.toArray(new FeralBillingClientAPI$Purchase[0]), previouslyPurchased);
                errorOnFormat = false;
            }
        }

        if (errorOnFormat) {
            nativeProcessPurchaseItems(false, null, false);
        }
    }

    /**
     * Searches the client's current purchase list for a matching token. It returns null when the
     * query code is not 0, the list is null or empty, or no token matches; it needs mBillingClient
     * to be connected.
     */
    final FeralBillingClientAPI$Purchase queryPurchaseItem(String purchaseToken) {
        FeralBillingClientAPI$Purchases listingResult = mBillingClient.queryPurchases();
        List<FeralBillingClientAPI$Purchase> purchaseList = listingResult.purchasesList;

        if (listingResult.billingResult.responseCode == 0 && purchaseList != null && purchaseList.size() > 0) {
            for (FeralBillingClientAPI$Purchase item : purchaseList) {
                if (item.getPurchaseToken().equals(purchaseToken)) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Native code is always told the outcome: the details array on success, or null when the code
     * is not 0 or the list is null. The whole key-100 entry is then cleared, and the queue runs so
     * requests waiting on product details can go ahead.
     */
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        getBillingResultDebugMsg(billingResult);
        boolean productDetailsOK = billingResult.responseCode == 0 && list != null;

        if (productDetailsOK) {
            mProductDetails.clear();

            for (SkuDetails item : list) {
                item.getSku();
                item.getTitle();
                mProductDetails.put(item.getSku(), item);
            }
        }

        final SkuDetails[] productsDetail = productDetailsOK ? list.toArray(new SkuDetails[0]) : null;
        nativeProductDetails(productsDetail);

        removePendingRequest(100, null);
        executePendingRequest();
    }

    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        mTaskRunner.execute(new PurchasesUpdatedTask(this, billingResult, list));
    }

    /**
     * Called when the pending-purchase flow closes. A missing purchase or one in state 0 is
     * reported as 9; otherwise the purchase is reported as 6 and polled in the background. Either
     * way the current key-400 request is removed, the current purchase fields are cleared and the
     * queue runs again.
     */
    public void onPendingPurchasesClose(String purchaseToken) {
        synchronized (mPurchaseUpdateMutex) {

            if (mCurrentPurchaseTimer != null) {
                mCurrentPurchaseTimer.cancel();
                mCurrentPurchaseTimer = null;
            }

            if (mCurrentPurchaseRequest != null) {
                final FeralBillingClientAPI$Purchase purchaseItem = queryPurchaseItem(purchaseToken);
                final boolean purchaseNotCompleted = purchaseItem == null || purchaseItem.getPurchaseState() == 0;
                int purchaseStatus;

                if (purchaseNotCompleted) {
                    purchaseStatus = 9;
                } else {
                    startBackgroundPurchasesUpdate(purchaseItem);
                    purchaseStatus = 6;
                }

                triggerPurchaseCompletedCallback(purchaseStatus, mCurrentPurchaseSKU);
                removePendingRequest(400, mCurrentPurchaseRequest);
                mCurrentPurchaseRequest = null;
                mCurrentPurchaseSKU = null;
                executePendingRequest();
            }
        }
    }

    private void startBackgroundPurchasesUpdate(FeralBillingClientAPI$Purchase purchase) {
        mTaskRunner.execute(() -> doStartBackgroundPurchasesUpdate(purchase));
    }

    /**
     * Adds the purchase to the background list and creates the repeating poll only when none
     * exists, with PENDING_BG_TIMER_REPEAT_SECOND used for both time arguments. Later purchases
     * join the list that the existing poll already reads.
     */
    private void doStartBackgroundPurchasesUpdate(FeralBillingClientAPI$Purchase purchase) {
        mBgPendingPurchasesList.add(purchase);

        if (mBgPendingPurchasesTask == null) {
            BgPendingPurchases task = new BgPendingPurchases(this);
            mBgPendingPurchasesTask = mTaskRunner.schedule(task, PENDING_BG_TIMER_REPEAT_SECOND, PENDING_BG_TIMER_REPEAT_SECOND, TimeUnit.SECONDS);
        }
    }

    /**
     * Only acts when requests are waiting on Play Services, and starts the queue only when a
     * signed-in account with a non-null ID is found.
     */
    public void onPlayServicesConnected() {
        if (mIsWaitingPlayServices) {
            final GoogleSignInAccount activeGoogleAccount = mGooglePlayServices.isConnected()
                    ? GoogleSignIn.getLastSignedInAccount(mGooglePlayServices.connection.owner.context) : null;
            final String activeAccountID = (activeGoogleAccount != null) ? activeGoogleAccount.getId() : null;

            if (activeAccountID != null) {
                executePendingRequest();
            }
        }
    }

    /**
     * Reports consumed as false straight to native code; it is used for SKUs that are not in the
     * product list.
     */
    private static void doConsumePurchase(String productID, String productToken) {
        nativeConsumePurchaseCompleted(productID, productToken, false);
    }

    /**
     * Reports completion code 1 for a SKU that is not in the product list, without contacting the
     * billing client.
     */
    private void doRequestPurchase(String productID) {
        triggerPurchaseCompletedCallback(1, productID);
    }

    @Keep
    private void acknowledgePurchase(String productID, String productToken) {
        // An acknowledge is queued only for a known product whose pending record exists for this
        // token, has the same first SKU and is still unacknowledged. Key 500 allows merging, so
        // acknowledgements for several tokens can wait together.
        final FeralBillingClientAPI$Purchase purchaseItem = mPendingAcknowledgedList.get(productToken);

        if (mProductIDs.contains(productID) && purchaseItem != null &&
                (getPurchaseSkuID(purchaseItem).equals(productID)) && !purchaseItem.isAcknowledged()) {

            sendRequest(500, true, new AcknowledgeRequest(this, purchaseItem, productID, productToken), null);
        }
    }

    @Keep
    public void consumePurchase(String sku, String productToken) {
        final Runnable task = () -> doConsumePurchase(sku, productToken);
        // Known SKUs are queued under key 300 with merging allowed; unknown SKUs are reported as
        // not consumed through the runner.
        if (mProductIDs.contains(sku)) {
            sendRequest(300, true, new ConsumeRequest(this, sku, productToken), task);
        } else {
            mTaskRunner.execute(task);
        }
    }

    @Keep
    public void refreshInAppProductsList() {
        sendRequest(100, false, new InAppListRefresh(this, 0), null);
    }

    @Keep
    public void refreshInAppPurchases() {
        // When no product details are cached, the product-list refresh is queued first; key 100
        // sorts before key 200 in the pending map.
        if (mProductDetails.isEmpty()) {
            refreshInAppProductsList();
        }
        sendRequest(200, false, new InAppListRefresh(this, 1), null);
    }

    /**
     * After a failed acknowledgement the token's pending record is dropped, and the purchase is
     * reported with code 8, which also shows a failure notification.
     */
    @Keep
    public void acknowledgePurchaseFailed(String sku, String purchaseToken) {
        final FeralBillingClientAPI$Purchase purchaseItem = mPendingAcknowledgedList.get(purchaseToken);

        if (mProductIDs.contains(sku) && purchaseItem != null &&
                (getPurchaseSkuID(purchaseItem).equals(sku)) && !purchaseItem.isAcknowledged()) {

            mPendingAcknowledgedList.remove(purchaseToken);
            triggerPurchaseCompletedCallback(8, sku);
        }
    }

    @Keep
    public void requestPurchase(String sku) {

        Runnable task = () -> doRequestPurchase(sku);
        // Known SKUs refresh product details if the cache is empty, then queue a key-400 purchase
        // with merging allowed. Unknown SKUs are reported as code 1 through the runner.
        if (mProductIDs.contains(sku)) {
            if (mProductDetails.isEmpty()) {
                refreshInAppProductsList();
            }
            sendRequest(400, true, new PurchaseRequest(this, sku), task);
        } else {
            mTaskRunner.execute(task);
        }
    }

    /**
     * Formats code and message, for example code 5 with message m gives "(5) m".
     */
    public final String getBillingResultDebugMsg(BillingResult billingResult) {
        return "(" + billingResult.responseCode + ") " + billingResult.debugMessage;
    }

    // Maps a billing response code to the result code passed to native code
    public final int getResultFromBillingResponse(int billingResponse) {
        // Example traces: -3 and -1 give 2, -2 and 5 give 7, 7 gives 4, and any unlisted code such
        // as 2 or 6 falls through to 9.
        switch (billingResponse) {
            case -3:
            case -1:
                return 2;
            case 0:
                return 0;
            case 1:
                return 3;
            case 4:
                return 1;
            case -2:
            case 5:
                return 7;
            case 7:
                return 4;
            case 8:
                return 5;
        }

        return 9;
    }

    public final void showProgressBar(int message, DialogCallback callback) {
        mActivity.runWhenActive(true, () -> doShowProgressBar(message, callback));
    }

    private void doShowProgressBar(int message, DialogCallback callback) {
        // A message of 0 uses the please-wait text; any other value is read as a native string ID.
        // An open dialog is reused and only its text is updated, so repeated calls never stack
        // dialogs.
        int messageID = (message == 0) ? R.string.RemoteResources_PleaseWait : message;

        if (mProgressDialog == null) {
            // A close button, and with it a way to reach the callback, is offered only when a
            // callback is supplied.
            int closeButtonText = (callback != null) ? R.string.GenericUI_CloseWindow : 0;

            mProgressDialog = FeralCommonDialog.createProgress(
                    0,
                    mActivity, callback, -1.0f, null,
                    mActivity.getResources().getString(R.string.RemoteResources_IAPProcessingTitle),
                    mActivity.getNativeString(messageID),
                    (callback != null) ? mActivity.getResources().getString(closeButtonText) : null,
                    1
            );

        } else {
            mProgressDialog.updateProgress(mActivity.getNativeString(messageID), null, -1.0f, 0);
        }
    }

    public final void hideProgressBar() {
        // Checked here so no runnable is posted when no dialog is shown, and checked again when
        // the runnable runs because the dialog may already have been dismissed by then.
        if (mProgressDialog != null) {
            mActivity.runWhenActive(true, () -> doHideProgressBar());
        }
    }

    private void doHideProgressBar() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public final void triggerPurchaseCompletedCallback(int billingResponse, String sku) {
        // The progress dialog stays open while any acknowledgement is pending, so a purchase that
        // is still being acknowledged keeps its indicator.
        if (mPendingAcknowledgedList.isEmpty()) {
            hideProgressBar();
        }

        // Codes 6, 4 and 3 are reported to native code without a notification; 0 shows the
        // completed notification and every other code shows the failed one. Example: 9 from
        // onPendingPurchasesClose shows the failure notification, while 6 shows none.
        boolean billingErrorResponse = (billingResponse != 6)
                && (billingResponse != 4)
                && (billingResponse != 3);

        if (billingErrorResponse) {
            showPurchaseNotification(sku, billingResponse == 0);
        }

        nativeRequestPurchaseCompleted(billingResponse, sku);
    }

    /**
     * Only consume, purchase and acknowledge requests make the service busy; pending product or
     * purchase-list refreshes (keys 100 and 200) do not.
     */
    public boolean isBusy() {
        mTasksMutex.readLock().lock();
        try {
            return hasPendingRequest(300) || hasPendingRequest(400) ||
                    hasPendingRequest(500);
        } finally {
            mTasksMutex.readLock().unlock();
        }
    }

    final void showPurchaseNotification(String sku, boolean billingSuccess) {
        // Uses the cached product title when details exist, otherwise the raw SKU, and substitutes
        // it for "{name}" in the body text.
        SkuDetails details = mProductDetails.get(sku);
        final String productLabel = (details != null) ? details.getTitle() : sku;
        // Adds NOTIFICATION_ID_BASE to the next counter value, so successive notifications get
        // different IDs starting from that base.
        final int notificationId = Utilities.nextCounter() + NOTIFICATION_ID_BASE;

        int titleStringID;
        int bodyStringID;

        if (billingSuccess) {
            titleStringID = R.string.RemoteResources_IAPNotificationCompletedTitle;
            bodyStringID = R.string.RemoteResources_IAPNotificationCompletedBody;
        } else {
            titleStringID = R.string.RemoteResources_IAPNotificationFailedTitle;
            bodyStringID = R.string.RemoteResources_IAPNotificationFailedBody;
        }

        final String notificationTitle = mActivity.getResources().getString(titleStringID);
        final String notificationBody = mActivity.getResources().getString(bodyStringID).replace("{name}", productLabel);

        mActivity.sendNotification(notificationTitle, notificationBody, notificationId);
    }

}
