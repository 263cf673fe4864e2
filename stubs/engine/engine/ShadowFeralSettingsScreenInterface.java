// Part of the engine stand-in: records the native calls of FeralSettingsScreenInterface; the
// preference natives keep the values they were given and return them.
package engine;

import com.belrebex.nativeframework.fragments.FeralSettingsScreenInterface;
import com.belrebex.nativeframework.types.VariantData;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FeralSettingsScreenInterface.class)
public class ShadowFeralSettingsScreenInterface {
    @Implementation
    protected static void nativeSetPreferenceValues(String[] varNames, VariantData[] varDatas, boolean force) {
        EngineStandIn.record("nativeSetPreferenceValues", varNames, varDatas, force);
        EngineStandIn.setPreferences(varNames, varDatas);
    }

    @Implementation
    protected static VariantData[] nativeGetPreferenceValues(String[] varNames, int[] varTypes) {
        EngineStandIn.record("nativeGetPreferenceValues", varNames, varTypes);
        return EngineStandIn.getPreferences(varNames);
    }
}
