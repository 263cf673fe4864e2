// Part of the engine stand-in: records the native calls of FeralCommonDialogInterface.
package engine;

import com.belrebex.nativeframework.fragments.FeralCommonDialogInterface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FeralCommonDialogInterface.class)
public class ShadowFeralCommonDialogInterface {
    @Implementation
    protected static void nativeCheckboxesChangedCallback(int callbackID, String id, boolean checked) {
        EngineStandIn.record("nativeCheckboxesChangedCallback", callbackID, id, checked);
    }
}
