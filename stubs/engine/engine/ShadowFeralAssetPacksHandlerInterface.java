// Part of the engine stand-in: records the native calls of FeralAssetPacksHandlerInterface;
// the engine takes every asset pack it is handed.
package engine;

import com.belrebex.nativeframework.FeralAssetPacksHandlerInterface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FeralAssetPacksHandlerInterface.class)
public class ShadowFeralAssetPacksHandlerInterface {
    @Implementation
    protected static void nativeLoadAssetProgress(String assetName, int status, long bytesDownloaded, long totalBytes, double progress, int errorCode) {
        EngineStandIn.record("nativeLoadAssetProgress", assetName, status, bytesDownloaded, totalBytes, progress, errorCode);
    }

    @Implementation
    protected static void nativeAvailableAssets(String[] assetNames) {
        EngineStandIn.record("nativeAvailableAssets", (Object) assetNames);
    }

    @Implementation
    protected static boolean nativeLoadAssetPackData(String assetName, boolean sigFileAvailable, String sigFileName, String assetFileName, long sigFileStart, long assetFileStart, long sigFileSize, long assetFileSize) {
        EngineStandIn.record("nativeLoadAssetPackData", assetName, sigFileAvailable, sigFileName, assetFileName, sigFileStart, assetFileStart, sigFileSize, assetFileSize);
        return true;
    }

    @Implementation
    protected static void nativeProgressAssetCompleted(String assetName) {
        EngineStandIn.record("nativeProgressAssetCompleted", assetName);
    }
}
