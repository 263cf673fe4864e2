/*
 * Broadcast receiver that caches intents on the host activity. Mode 0 stores the latest battery
 * intent. Any other mode stores the power-save intent and refreshes the activity's power-save flag
 * from the power service.
 */
package com.belrebex.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public final class IntentReceiver extends BroadcastReceiver {

    public final int mode;
    public final HostActivity activity;

    public IntentReceiver(HostActivity hostActivity, int mode) {
        this.mode = mode;
        this.activity = hostActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (mode) {
            case 0:
                this.activity.batteryIntent = intent;
                break;
            default:
                this.activity.powerSaveIntent = intent;
                PowerManager powerManager = (PowerManager) this.activity.getSystemService("power");
                // A missing power service counts as not being in power-save mode.
                this.activity.powerSaveMode = (powerManager != null && powerManager.isPowerSaveMode());
                break;
        }
    }
}
