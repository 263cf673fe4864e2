// Part of the engine stand-in: records the native calls of FeralGameActivityInterface (the
// engine's side of the activity) and answers plainly, as a release build would.
package engine;

import com.belrebex.nativeframework.FeralGameActivityInterface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FeralGameActivityInterface.class)
public class ShadowFeralGameActivityInterface extends ShadowFeralSDLActivity {
    @Implementation
    protected static void nativeStartupState(long type, Object data) {
        EngineStandIn.record("nativeStartupState", type, data);
    }

    @Implementation
    protected static void nativeNetworkConfigurationChanged(boolean connected) {
        EngineStandIn.record("nativeNetworkConfigurationChanged", connected);
    }

    @Implementation
    protected static void nativeSetAppLink(String link) {
        EngineStandIn.record("nativeSetAppLink", link);
    }

    @Implementation
    protected static boolean nativeFeralNetAutoLogin() {
        EngineStandIn.record("nativeFeralNetAutoLogin");
        return false;
    }

    @Implementation
    protected static void nativeFeralNetLogin(String token, String name) {
        EngineStandIn.record("nativeFeralNetLogin", token, name);
    }

    @Implementation
    protected static String nativeFeralNetLoginGetUsername() {
        EngineStandIn.record("nativeFeralNetLoginGetUsername");
        return null;
    }

    @Implementation
    protected static void nativeFeralNetLogout() {
        EngineStandIn.record("nativeFeralNetLogout");
    }

    @Implementation
    protected static void nativeStartupComplete(int resultCode, boolean isVerified, boolean isError, boolean isNoNetwork) {
        EngineStandIn.record("nativeStartupComplete", resultCode, isVerified, isError, isNoNetwork);
    }

    @Implementation
    protected static void nativeSendEmailComplete() {
        EngineStandIn.record("nativeSendEmailComplete");
    }

    @Implementation
    protected static void nativeShareContentComplete() {
        EngineStandIn.record("nativeShareContentComplete");
    }

    @Implementation
    protected static boolean nativeGetBuildType() {
        EngineStandIn.record("nativeGetBuildType");
        return true;
    }

    @Implementation
    protected static boolean nativeAllowHarmfulFeatures() {
        EngineStandIn.record("nativeAllowHarmfulFeatures");
        return false;
    }

    @Implementation
    protected static void nativeAudiofocusChanges(boolean hasFocus) {
        EngineStandIn.record("nativeAudiofocusChanges", hasFocus);
    }

    @Implementation
    protected static boolean nativeDialogComplete(int dialogId, int buttonIndex, Object[] values, boolean cancelled) {
        EngineStandIn.record("nativeDialogComplete", dialogId, buttonIndex, values, cancelled);
        return true;
    }

    @Implementation
    protected static boolean nativeDialogCompleteCustom(int dialogId, String result) {
        EngineStandIn.record("nativeDialogCompleteCustom", dialogId, result);
        return true;
    }

    @Implementation
    protected static void nativeDispatchTextInputKeyEvent(int keyCode, int action) {
        EngineStandIn.record("nativeDispatchTextInputKeyEvent", keyCode, action);
    }

    @Implementation
    protected static void nativeEventKeyboardCheckVisibility(int left, int top, int right, int bottom) {
        EngineStandIn.record("nativeEventKeyboardCheckVisibility", left, top, right, bottom);
    }

    @Implementation
    protected static void nativeExternalAudioChanges(boolean headphones, boolean bluetooth, boolean usb) {
        EngineStandIn.record("nativeExternalAudioChanges", headphones, bluetooth, usb);
    }

    @Implementation
    protected static void nativeExternalAudioInitial(boolean headphones, boolean bluetooth, boolean usb) {
        EngineStandIn.record("nativeExternalAudioInitial", headphones, bluetooth, usb);
    }

    @Implementation
    protected static void nativeGoogleDriveAccessRequestComplete() {
        EngineStandIn.record("nativeGoogleDriveAccessRequestComplete");
    }

    @Implementation
    protected static void nativeGooglePlayConnected(String accountId) {
        EngineStandIn.record("nativeGooglePlayConnected", accountId);
    }

    @Implementation
    protected static void nativeLowMemory() {
        EngineStandIn.record("nativeLowMemory");
    }

    @Implementation
    protected static void nativeOnFoldStateChange(boolean isFolded, boolean isHalfOpened) {
        EngineStandIn.record("nativeOnFoldStateChange", isFolded, isHalfOpened);
    }

    @Implementation
    protected static void nativeOnKeyboardConnected() {
        EngineStandIn.record("nativeOnKeyboardConnected");
    }

    @Implementation
    protected static void nativeOnKeyboardDisconnected() {
        EngineStandIn.record("nativeOnKeyboardDisconnected");
    }

    @Implementation
    protected static void nativeOnMouseConnected() {
        EngineStandIn.record("nativeOnMouseConnected");
    }

    @Implementation
    protected static void nativeOnMouseDisconnected() {
        EngineStandIn.record("nativeOnMouseDisconnected");
    }

    @Implementation
    protected static void nativeOverlayUpdated(boolean visible) {
        EngineStandIn.record("nativeOverlayUpdated", visible);
    }

    @Implementation
    protected static void nativePerformNotchCalibration(Object view) {
        EngineStandIn.record("nativePerformNotchCalibration", view);
        EngineStandIn.performNotchCalibration(view);
    }

    @Implementation
    protected static void nativeSetDialogsOpen(boolean open) {
        EngineStandIn.record("nativeSetDialogsOpen", open);
    }

    @Implementation
    protected static void nativeSetGoogleDriveEnabled(boolean enabled) {
        EngineStandIn.record("nativeSetGoogleDriveEnabled", enabled);
    }

    @Implementation
    protected static int nativeSetNotchSizeOverride(int size) {
        EngineStandIn.record("nativeSetNotchSizeOverride", size);
        return size;
    }

    @Implementation
    protected static String nativeStringReplace(String text) {
        EngineStandIn.record("nativeStringReplace", text);
        return text;
    }

    @Implementation
    protected static void nativeSystemUiVisibilityChange(int visibility) {
        EngineStandIn.record("nativeSystemUiVisibilityChange", visibility);
    }

    @Implementation
    protected static void nativeTextInputComplete(boolean accepted, String text, boolean closed) {
        EngineStandIn.record("nativeTextInputComplete", accepted, text, closed);
    }

    @Implementation
    protected static void nativeTextInputStarted() {
        EngineStandIn.record("nativeTextInputStarted");
    }

    @Implementation
    protected static String nativeTextInputUpdate(String oldText, String newText, int start, int before, int count) {
        EngineStandIn.record("nativeTextInputUpdate", oldText, newText, start, before, count);
        return newText;
    }
}
