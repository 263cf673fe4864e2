/*
 * Runnable that adds a listener to the controller's priority-keyed requestQueues, or runs
 * listenerAvailable if the listener is not queued.
 */
package com.belrebex.framework;

import java.util.LinkedList;
import java.util.TreeMap;

public final class RegisterListenerTask implements Runnable {
  public final boolean exclusive;
  public final PlayBillingController loader;
  public final InvertingTask listener;
  public final Runnable listenerAvailable;
  public final int priority;

  public RegisterListenerTask(
      PlayBillingController loader,
      boolean exclusive,
      int priority,
      InvertingTask listener,
      Runnable listenerAvailable) {
    this.loader = loader;
    this.exclusive = exclusive;
    this.priority = priority;
    this.listener = listener;
    this.listenerAvailable = listenerAvailable;
  }

  @Override // java.lang.Runnable
  public final void run() {
    InvertingTask invertingTask = this.listener;
    PlayBillingController playBillingController = this.loader;
    boolean queued = false;
    playBillingController.purchaseLock.writeLock().lock();
    try {
      TreeMap treeMap = playBillingController.requestQueues;
      int key = this.priority;
      // Queues the listener when exclusive is set or no queue exists for this priority. Example: a
      // non-exclusive listener arriving while priority 5 already has a queue is not queued, so
      // listenerAvailable runs instead.
      if (this.exclusive || !treeMap.containsKey(key)) {
        if (!treeMap.containsKey(key)) {
          treeMap.put(key, new LinkedList());
        }
        ((LinkedList) treeMap.get(key)).add(invertingTask);
        queued = true;
      }
    } finally {
      playBillingController.purchaseLock.writeLock().unlock();
    }
    // postRestoreTask is called only after the write lock is released.
    if (queued) {
      playBillingController.postRestoreTask();
      return;
    }
    Runnable runnable = this.listenerAvailable;
    if (runnable != null) {
      runnable.run();
    }
  }
}
