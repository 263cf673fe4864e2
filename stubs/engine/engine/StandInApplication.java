/* The application under Robolectric: registers the stand-in services that the store would provide. */
package engine;

import android.app.Application;

public final class StandInApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        LicenseServerStandIn.register(this);
    }
}
