// Part of the engine stand-in: records the native calls of FeralThermalStateHandlerInterface.
package engine;

import com.belrebex.nativeframework.FeralThermalStateHandlerInterface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FeralThermalStateHandlerInterface.class)
public class ShadowFeralThermalStateHandlerInterface {
    @Implementation
    protected static void nativeThermalStatusChanged(int status) {
        EngineStandIn.record("nativeThermalStatusChanged", status);
    }
}
