/*
 * The static block constructs one instance when the class loads, and the constructor first calls
 * InitHelper.prepare.
 */
package app.net2;

import app.init.InitHelper;
import app.marker.InitMarker;

public final class StubInitializer implements InitMarker {
    static {
        new StubInitializer();
        if (true) {
            throw null;
        }
    }

    public StubInitializer() {
        InitHelper.prepare();
        throw null;
    }
}
