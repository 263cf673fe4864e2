// Part of the engine stand-in: records the native calls of FeralLiveTextInputInterface.
package engine;

import android.view.MotionEvent;
import com.belrebex.nativeframework.fragments.FeralLiveTextInputInterface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FeralLiveTextInputInterface.class)
public class ShadowFeralLiveTextInputInterface {
    @Implementation
    protected static void nativeOnTouchEvent(MotionEvent event) {
        EngineStandIn.record("nativeOnTouchEvent", event);
    }
}
