// Part of the engine stand-in: records the native calls of FeralDisplayCutoutWatcherInterface.
package engine;

import com.belrebex.nativeframework.FeralDisplayCutoutWatcherInterface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FeralDisplayCutoutWatcherInterface.class)
public class ShadowFeralDisplayCutoutWatcherInterface {
    @Implementation
    protected static void nativeSetCutouts(int count, float[] lefts, float[] rights, float[] tops, float[] bottoms) {
        EngineStandIn.record("nativeSetCutouts", count, lefts, rights, tops, bottoms);
    }
}
