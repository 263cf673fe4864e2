// Part of the engine stand-in: records the native calls of FeralCloudMessagingServiceInterface.
package engine;

import com.belrebex.nativeframework.firebase.FeralCloudMessagingServiceInterface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

@Implements(FeralCloudMessagingServiceInterface.class)
public class ShadowFeralCloudMessagingServiceInterface extends ShadowService {
    @Implementation
    protected static void nativeTokenObtained(String token) {
        EngineStandIn.record("nativeTokenObtained", token);
    }
}
