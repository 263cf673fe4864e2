/*
 * Two background jobs for PlayBillingController, chosen by kind. Kind 0 reconciles
 * pendingPurchases against a synchronous purchase query, notifying each resolved product and
 * cancelling timeoutFuture once nothing is pending. Any other kind drains requestQueues under
 * purchaseLock: it refreshes the hashed account id and, when the billing client is ready,
 * evaluates queued InvertingTasks in key order, dropping finished or throwing tasks and stopping
 * at the first one that must wait; otherwise it queues a ProgressTask.
 */
package com.belrebex.framework;

import com.belrebex.nativeframework.FeralGoogleBillingServicesInterface;

import app.billing.BillingResult;
import app.billing.PurchasesResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class PurchaseUpdateRunnable implements Runnable {
    public final int kind;
    public final PlayBillingController manager;

    public PurchaseUpdateRunnable(PlayBillingController manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void run() {
        Future future;
        switch (kind) {
            case 0:
                PlayBillingController playBillingController = manager;
                SyncPurchaseQuery billingClientHolder = playBillingController.inventoryProvider;
                if (billingClientHolder == null) {
                    return;
                }
                ArrayList pendingPurchases = playBillingController.pendingPurchases;
                PurchasesResult listResult = playBillingController.inventoryProvider.queryPurchasesSync();
                ArrayList purchases = listResult.purchases;
                BillingResult result = listResult.result;
                // Any response code other than 0 leaves pendingPurchases and the timeout
                // untouched.
                if (result.responseCode == 0) {
                    // A null or empty result means no pending purchase survived, so each one is
                    // reported as failed and the list is cleared.
                    if (purchases == null || purchases.isEmpty()) {
                        Iterator it = pendingPurchases.iterator();
                        while (it.hasNext()) {
                            FeralBillingClientAPI.Purchase purchase = (FeralBillingClientAPI.Purchase) it.next();
                            playBillingController.showPurchaseNotification(PlayBillingController.getFirstSku(purchase), false);
                        }
                        pendingPurchases.clear();
                    } else {
                        // Copy of the pending list; entries matched by token are removed from it,
                        // so whatever remains afterwards had no counterpart in the query.
                        ArrayList arrayList2 = new ArrayList(pendingPurchases);
                        Iterator it2 = purchases.iterator();
                        while (it2.hasNext()) {
                            FeralBillingClientAPI.Purchase purchase2 = (FeralBillingClientAPI.Purchase) it2.next();
                            String purchaseToken = purchase2.getPurchaseToken();
                            Iterator it3 = pendingPurchases.iterator();
                            while (it3.hasNext()) {
                                FeralBillingClientAPI.Purchase purchase3 = (FeralBillingClientAPI.Purchase) it3.next();
                                if (purchase3.getPurchaseToken().equals(purchaseToken)) {
                                    arrayList2.remove(purchase3);
                                    // A matched purchase leaves pendingPurchases and is reported
                                    // as successful only in state 1; other states stay pending for
                                    // a later run.
                                    if (purchase2.getPurchaseState() == 1) {
                                        it3.remove();
                                        playBillingController.showPurchaseNotification(PlayBillingController.getFirstSku(purchase2), true);
                                    }
                                }
                            }
                        }
                        // Example: pending t1, t2, t3 and a query returning t1 in state 1 and t2
                        // in state 2 reports t1 as success, keeps t2 pending, and reports t3 as
                        // failed and removes it.
                        if (!arrayList2.isEmpty()) {
                            pendingPurchases.removeAll(arrayList2);
                            Iterator it4 = arrayList2.iterator();
                            while (it4.hasNext()) {
                                FeralBillingClientAPI.Purchase purchase4 = (FeralBillingClientAPI.Purchase) it4.next();
                                playBillingController.showPurchaseNotification(PlayBillingController.getFirstSku(purchase4), false);
                            }
                        }
                    }
                    // The timeout is cancelled without interrupting only when the list ended
                    // empty; with t2 still pending it keeps running.
                    if (pendingPurchases.isEmpty() && (future = playBillingController.timeoutFuture) != null) {
                        future.cancel(false);
                        playBillingController.timeoutFuture = null;
                    }
                }
                return;
            default:
                PlayBillingController manager = this.manager;
                final PlayGamesService settings = manager.playAccount;
                ReentrantReadWriteLock purchaseLock = manager.purchaseLock;
                purchaseLock.readLock().lock();
                try {
                    // A drain already in progress, as marked by paused, makes this run return
                    // without work.
                    if (manager.paused) {
                        return;
                    }
                    TreeMap tree = manager.requestQueues;
                    if (tree.isEmpty()) {
                        return;
                    }
                    manager.paused = true;
                    String playGamesId = settings.getAccountID();
                    // True exactly when no account id exists, which ProductDetailsTask answers
                    // with code 2.
                    manager.initialized = playGamesId == null;
                    if (playGamesId != null) {
                        FeralGoogleBillingServicesInterface.nativeSetObfuscatedAccountID(
                            manager.obfuscatedAccountId = manager.appContext.getCipher().hashMD5(playGamesId.getBytes()));
                    }
                    // Without an account, and unless allowWithoutAccount is set, no task runs;
                    // only the optional account callback is told.
                    if (manager.initialized && !manager.allowWithoutAccount) {
                        AccountCallback accountCallback = settings.accountCallback;
                        if (accountCallback != null) {
                            accountCallback.onAccountMissing();
                        }
                    } else {
                        SyncPurchaseQuery query = manager.inventoryProvider;
                        if (query != null && query.billingClient.isReady()) {
                            boolean blocked = false;
                            while (!tree.isEmpty() && !blocked) {
                                // firstKey gives the smallest key, so lower keys drain first and a
                                // higher key is reached only after every lower queue is emptied.
                                Integer key = (Integer) tree.firstKey();
                                LinkedList queue = (LinkedList) tree.get(key);
                                if (queue != null) {
                                    while (!queue.isEmpty() && !blocked) {
                                        InvertingTask item = (InvertingTask) queue.getFirst();
                                        // A task whose last evaluate returned false is not run
                                        // again here; it blocks the drain until its lastResult is
                                        // cleared.
                                        if (!item.lastResult) {
                                            boolean taskBlocked;
                                            try {
                                                boolean done = item.evaluate();
                                                taskBlocked = !done;
                                                item.lastResult = taskBlocked;
                                                if (done) {
                                                    queue.removeFirst();
                                                }
                                            } catch (Exception e) {
                                                // A throwing task is dropped and blocked keeps its
                                                // value, so the next task in the queue runs.
                                                taskBlocked = blocked;
                                                queue.removeFirst();
                                                e.printStackTrace();
                                            }
                                            blocked = taskBlocked;
                                            continue;
                                        }
                                        blocked = true;
                                    }
                                }
                                // Reached with blocked false only once the queue is empty or
                                // missing, so its key can go.
                                if (!blocked) {
                                    // Switch to the write lock to drop the drained queue.
                                    purchaseLock.readLock().unlock();
                                    // ReentrantReadWriteLock cannot upgrade a read lock, so it is
                                    // released first; the read lock is taken back before the write
                                    // lock is dropped, so the finally block still has one to
                                    // release.
                                    purchaseLock.writeLock().lock();
                                    tree.remove(key);
                                    purchaseLock.readLock().lock();
                                    purchaseLock.writeLock().unlock();
                                }
                            }
                        } else {
                            // With no ready client the queues are left as they are and a
                            // ProgressTask runs on the serial executor instead.
                            ProgressTask connectTask = new ProgressTask(manager, 1);
                            manager.serialExecutor.execute(connectTask);
                        }
                    }
                    manager.paused = false;
                } finally {
                    purchaseLock.readLock().unlock();
                }
                return;
        }
    }
}
