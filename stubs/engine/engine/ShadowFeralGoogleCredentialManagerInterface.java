// Part of the engine stand-in: records the native calls of FeralGoogleCredentialManagerInterface.
package engine;

import com.belrebex.nativeframework.FeralGoogleCredentialManagerInterface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FeralGoogleCredentialManagerInterface.class)
public class ShadowFeralGoogleCredentialManagerInterface {
    @Implementation
    protected static void nativeCredentialsRequestCallback(boolean isSuccess, String key, String data) {
        EngineStandIn.record("nativeCredentialsRequestCallback", isSuccess, key, data);
    }

    @Implementation
    protected static void nativeSignInWithGoogleCallback(boolean isSuccess, String data) {
        EngineStandIn.record("nativeSignInWithGoogleCallback", isSuccess, data);
    }
}
