// Part of the engine stand-in: records the native calls of FeralInputDeviceDetectorInterface;
// the engine is ready for input devices.
package engine;

import android.view.InputDevice;
import com.belrebex.nativeframework.FeralInputDeviceDetectorInterface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FeralInputDeviceDetectorInterface.class)
public class ShadowFeralInputDeviceDetectorInterface {
    @Implementation
    protected static void nativeInputDeviceAdded(int device, String name, String address, int vendor, int product, int keyboard, InputDevice.MotionRange[] ranges) {
        EngineStandIn.record("nativeInputDeviceAdded", device, name, address, vendor, product, keyboard, ranges);
    }

    @Implementation
    protected static void nativeInputDeviceRemoved(int device) {
        EngineStandIn.record("nativeInputDeviceRemoved", device);
    }

    @Implementation
    protected static boolean nativeInitialise() {
        EngineStandIn.record("nativeInitialise");
        return true;
    }
}
