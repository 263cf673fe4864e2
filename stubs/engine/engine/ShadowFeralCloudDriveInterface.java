// Part of the engine stand-in: records the native calls of FeralCloudDriveInterface.
package engine;

import com.belrebex.nativeframework.FeralCloudDriveInterface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FeralCloudDriveInterface.class)
public class ShadowFeralCloudDriveInterface {
    @Implementation
    protected void nativeSyncCompleteCallback(boolean isUpSync) {
        EngineStandIn.record("nativeSyncCompleteCallback", isUpSync);
    }

    @Implementation
    protected void nativeSetCloudFileCount(int fileCount) {
        EngineStandIn.record("nativeSetCloudFileCount", fileCount);
    }
}
