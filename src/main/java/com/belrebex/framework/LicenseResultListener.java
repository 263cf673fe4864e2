/*
 * Binder listener for license results that posts a timeout task 10 seconds ahead as soon as it is
 * built and moves each result onto the owner's handler. Incoming verifyLicense transactions are
 * also passed to native code before the stub unmarshals them.
 */
package com.belrebex.framework;

import android.os.Parcel;
import android.os.RemoteException;

import com.belrebex.nativeframework.FeralGameActivityInterface;
import com.google.android.vending.licensing.ILicenseResultListener;

import ui.UiRunnable;

public final class LicenseResultListener extends ILicenseResultListener.Stub {
    public final UiRunnable timeoutTask;

    public final LicenseResponseHandler responseHandler;
    public final HostActivity activity;
    public final LicenseCheckerHelper owner;

    public LicenseResultListener(final LicenseCheckerHelper owner, final LicenseResponseHandler responseHandler, final HostActivity activity) {
        this.owner = owner;
        this.activity = activity;
        this.responseHandler = responseHandler;

        timeoutTask = new UiRunnable(this, 15);

        owner.handler.postDelayed(timeoutTask, 10000L);
    }

    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel1, int i1) throws RemoteException {
        // Transaction 1 is verifyLicense
        if (i == 1) {
            FeralGameActivityInterface.nativeStartupState(4874L, parcel);
            // Native code has read from the parcel, so its position is reset to the start;
            // otherwise the stub would unmarshal the arguments from wherever that reading stopped.
            parcel.setDataPosition(0);
        }

        return super.onTransact(i, parcel, parcel1, i1);
    }

    @Override
    public final void verifyLicense(int i, String s, String s1) {
        // verifyLicense runs on a binder thread, so the result is reposted to the owner's handler
        // rather than handled here.
        owner.handler.post(
                new LicenseResponseTask(
                        this,
                        i,
                        s,s1
                )
        );
    }
}
