// Part of the engine stand-in: records the native calls of FeralSDLActivity (the SDL side of the
// engine) and answers plainly.
package engine;

import com.belrebex.library.sdl.FeralSDLActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FeralSDLActivity.class)
public class ShadowFeralSDLActivity extends ShadowNativeActivity {
    @Implementation
    protected static void nativeSetenv(String name, String value) {
        EngineStandIn.record("nativeSetenv", name, value);
    }

    @Implementation
    protected static String nativeGetVersion() {
        EngineStandIn.record("nativeGetVersion");
        return EngineStandIn.VERSION;
    }

    @Implementation
    protected static int nativeSetupJNI() {
        EngineStandIn.record("nativeSetupJNI");
        return 0;
    }

    @Implementation
    protected static void nativeFocusChanged(boolean hasFocus) {
        EngineStandIn.record("nativeFocusChanged", hasFocus);
    }

    @Implementation
    protected static void nativePause() {
        EngineStandIn.record("nativePause");
    }

    @Implementation
    protected static void nativeResume() {
        EngineStandIn.record("nativeResume");
    }

    @Implementation
    protected static void nativeQuit() {
        EngineStandIn.record("nativeQuit");
    }

    @Implementation
    protected static void nativeSendQuit() {
        EngineStandIn.record("nativeSendQuit");
    }
}
