/*
 * Stand-in for the store's licensing service (LVL ILicensingService): registered for the licensing
 * bind intent under Robolectric, it answers every check with NOT_LICENSED and no signed data, so the
 * licence check always refuses.
 */
package engine;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.google.android.vending.licensing.ILicenseResultListener;
import com.google.android.vending.licensing.ILicensingService;

import org.robolectric.Shadows;

public final class LicenseServerStandIn extends ILicensingService.Stub {
    static final int NOT_LICENSED = 1;

    @Override
    public void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException {
        // Empty signed data and signature, whereas the Play licensing service signs each response.
        listener.verifyLicense(NOT_LICENSED, "", "");
    }

    static void register(Context context) {
        Intent intent = new Intent("com.android.vending.licensing.ILicensingService").setPackage("com.android.vending");
        Shadows.shadowOf((android.app.Application) context).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName("com.android.vending", "LicensingService"), new LicenseServerStandIn());
    }
}
