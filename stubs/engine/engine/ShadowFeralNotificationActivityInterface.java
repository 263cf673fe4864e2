// Part of the engine stand-in: records the native calls of FeralNotificationActivityInterface.
package engine;

import com.belrebex.nativeframework.FeralNotificationActivityInterface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(FeralNotificationActivityInterface.class)
public class ShadowFeralNotificationActivityInterface extends ShadowActivity {
    @Implementation
    protected static void nativeOnMessageActionCallback(String name) {
        EngineStandIn.record("nativeOnMessageActionCallback", name);
    }
}
