// Part of the engine stand-in: records the native calls of BuildInfoPreferenceInterface; the
// engine's build info is its version.
package engine;

import com.belrebex.nativeframework.layoutComponents.BuildInfoPreferenceInterface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPreference;

@Implements(BuildInfoPreferenceInterface.class)
public class ShadowBuildInfoPreferenceInterface extends ShadowPreference {
    @Implementation
    protected static String nativeGetBuildInfo() {
        EngineStandIn.record("nativeGetBuildInfo");
        return EngineStandIn.VERSION;
    }
}
