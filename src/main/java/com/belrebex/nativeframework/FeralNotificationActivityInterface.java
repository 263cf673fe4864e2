/*
 * Activity base whose static helpers add or remove notification action ids in
 * FeralNotificationActivity's shared actionIds, each under that class's actionLock so concurrent
 * callers don't interleave; a native entry receives a triggered action by name.
 */
package com.belrebex.nativeframework;

import android.app.Activity;

import com.belrebex.framework.FeralNotificationActivity;

public class FeralNotificationActivityInterface extends Activity {

    public FeralNotificationActivityInterface() {}

    public FeralNotificationActivityInterface(int i) {}

    // message action
    public static native void nativeOnMessageActionCallback(final String name);

    public static void staticSetActionCallbackHook(final String actionId) {
        synchronized (FeralNotificationActivity.actionLock) {
            FeralNotificationActivity.actionIds.add(actionId);
        }
    }

    public static void staticRemoveActionCallbackHook(final String actionId) {
        synchronized (FeralNotificationActivity.actionLock) {
            // A null or empty id clears every registered action instead of removing a single one.
            if (actionId == null || actionId.isEmpty()) {
                //remove all
                FeralNotificationActivity.actionIds.size();
                FeralNotificationActivity.actionIds.clear();
            } else {
                FeralNotificationActivity.actionIds.remove(actionId);
            }
        }
    }
}
