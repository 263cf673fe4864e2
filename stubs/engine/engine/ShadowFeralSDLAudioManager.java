// Part of the engine stand-in: records the native calls of FeralSDLAudioManager (SDL audio).
package engine;

import com.belrebex.library.sdl.FeralSDLAudioManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FeralSDLAudioManager.class)
public class ShadowFeralSDLAudioManager {
    @Implementation
    protected static int nativeSetupJNI() {
        EngineStandIn.record("FeralSDLAudioManager.nativeSetupJNI");
        return 0;
    }

    @Implementation
    protected static void addAudioDevice(boolean isCapture, int deviceId) {
        EngineStandIn.record("addAudioDevice", isCapture, deviceId);
    }

    @Implementation
    protected static void removeAudioDevice(boolean isCapture, int deviceId) {
        EngineStandIn.record("removeAudioDevice", isCapture, deviceId);
    }
}
