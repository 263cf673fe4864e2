/* The application under Robolectric: registers the stand-in services that the store and the device would provide. */
package engine;

import android.app.Application;
import android.content.Context;

import keystore.AndroidKeyStoreStandIn;

import org.robolectric.shadows.ShadowServiceManager;

public final class StandInApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        LicenseServerStandIn.register(this);
        AndroidKeyStoreStandIn.install();
        // Credentials go to the provider stand-in (stubs/java/credentials), as on a device whose
        // provider is the Play services one: Robolectric has Android 14's credential service only
        // as an empty binder that never answers.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
    }
}
