// Part of the engine stand-in: records the native calls of HideablePreferenceCategoryInterface;
// the preference natives keep the values they were given and return them.
package engine;

import com.belrebex.nativeframework.layoutComponents.HideablePreferenceCategoryInterface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPreference;

@Implements(HideablePreferenceCategoryInterface.class)
public class ShadowHideablePreferenceCategoryInterface extends ShadowPreference {
    @Implementation
    protected static boolean nativeGetPreferenceBool(String key) {
        EngineStandIn.record("nativeGetPreferenceBool", key);
        return EngineStandIn.getPreferenceBool(key);
    }
}
