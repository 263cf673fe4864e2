/*
 * Dialog button handler whose mode picks the action on the license callback's target activity.
 * Mode 0 opens the app's store page and finishes, modes 1 and 3 just finish, and mode 2 restarts
 * the app. Any other mode reports startup state 3 to native code.
 */
package com.belrebex.framework;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.belrebex.nativeframework.FeralGameActivityInterface;

import app.billing.LicenseCallback;
import text.TextUtil;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final LicenseCallback owner;

    public DialogClickListener(LicenseCallback owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                HostActivity activity = (HostActivity) this.owner.target;
                // The market scheme plus the running package name makes the VIEW intent point at
                // this app's own store listing.
                String storeUri = TextUtil.concat("market://details?id=", activity.getPackageName());
                activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(storeUri)));
                activity.finish();
                break;
            case 1:
                ((HostActivity) this.owner.target).finish();
                break;
            case 2:
                ((HostActivity) this.owner.target).restartApp();
                break;
            case 3:
                ((HostActivity) this.owner.target).finish();
                break;
            default:
                FeralGameActivityInterface.nativeStartupState(3L, null);
                break;
        }
    }
}
