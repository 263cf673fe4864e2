// Part of the engine stand-in: records the native calls of FeralOffscreenWebViewInterface; the
// property natives keep the values they were given and return them.
package engine;

import com.belrebex.nativeframework.FeralOffscreenWebViewInterface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(FeralOffscreenWebViewInterface.class)
public class ShadowFeralOffscreenWebViewInterface extends ShadowWebView {
    @Implementation
    protected static String nativeGetPropertyValue(String group, String key) {
        EngineStandIn.record("nativeGetPropertyValue", group, key);
        return EngineStandIn.getProperty(group, key);
    }

    @Implementation
    protected static boolean nativeSetPropertyValue(String group, String key, String value) {
        EngineStandIn.record("nativeSetPropertyValue", group, key, value);
        EngineStandIn.setProperty(group, key, value);
        return true;
    }

    @Implementation
    protected static boolean nativeRegisterProperty(String group, String key, String value) {
        EngineStandIn.record("nativeRegisterProperty", group, key, value);
        EngineStandIn.setProperty(group, key, value);
        return true;
    }

    @Implementation
    protected static boolean nativeResetPropertyList() {
        EngineStandIn.record("nativeResetPropertyList");
        EngineStandIn.resetProperties();
        return true;
    }

    @Implementation
    protected static boolean nativeCaptureDraw(Object object, int id) {
        EngineStandIn.record("nativeCaptureDraw", object, id);
        return true;
    }
}
