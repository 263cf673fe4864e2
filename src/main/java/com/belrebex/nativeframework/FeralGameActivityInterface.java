/*
 * Abstract SDL-based game activity that defines the Java half of a Java/native bridge and holds no
 * state of its own. Its abstract methods are the services a concrete activity must supply: screen
 * bounds and notch handling, storage and preference access, cloud drive sync, billing and sign-in,
 * dialogs and text input, cursor control, notifications, intents and an offscreen web view.
 * Several of these hand out objects typed by the other abstract classes in this package, which
 * ties those services to one activity. Static native methods run the other way and pass events and
 * results, such as dialog completions, text edits, device connections and network changes, into
 * native code.
 */
package com.belrebex.nativeframework;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import com.belrebex.framework.BillingManager;
import com.belrebex.library.sdl.FeralSDLActivity;
import com.belrebex.nativeframework.fragments.FeralCommonDialogInterface;
import com.belrebex.nativeframework.fragments.FeralOverlayInterface;
import com.belrebex.nativeframework.types.BatteryStatus;
import com.belrebex.nativeframework.types.CursorIcon;

/**
 * Every member declared here is abstract or native, so a concrete subclass must implement each
 * abstract method before the activity can be created.
 */
public abstract class FeralGameActivityInterface extends FeralSDLActivity {

    public FeralGameActivityInterface() {}

    /**
     * Like the no-argument constructor, this one ignores its argument and does nothing.
     */
    public FeralGameActivityInterface(int i) {}

    /// @brief Load notch calibration view
    public abstract void onRequestNotchCalibration();

    /// @brief Perform notch calibration using the given view
    public abstract void doPerformNotchCalibration(View captureView);

    /**
     * @brief Returns the current thermal status
     * @return int Current thermal status
     */
    public abstract int getThermalStatus();

    /**
     * @brief Set the current locale
     * @param locale locale string
     */
    public abstract void setCurrentLocale(String locale);

    /**
     * @brief Get and return App Bounds
     * @return Point: Screen bounds eg width and height
     */
    public abstract Point getBounds();

    /**
     * @brief Returns device maximum screen bounds
     * @return Point object containing screen with and height
     */
    public abstract Point getMaximumBounds();

    public abstract int getAudioOutputFramesPerBuffer();

    public abstract void setCurrentThreadPriority(String threadName);

    /**
     * Accessors like this return service objects typed by sibling abstract classes, covering
     * billing, audio and input detection, cipher, asset packs, Play services and credentials, so
     * callers reach every one of them through the activity.
     */
    public abstract FeralGoogleBillingServicesInterface getBilling();

    /**
     * @brief Restart the app
     */
    public abstract void restartApp();

    public abstract String getNetworkOperatorName();

    public abstract BatteryStatus getBatteryStatus();

    public abstract void awardAchievement(String internalName);

    public abstract void setAchievementSteps(String internalName, int steps);

    public abstract boolean hasHardNavigationBar();

    public abstract FeralAudioDeviceDetectorInterface getAudioDeviceDetector();

    public abstract FeralInputDeviceDetectorInterface getInputDeviceDetector();

    /**
     * @brief Set whether rendering extends under the notch
     * @param visible whether to render under the notch
     */
    public abstract void setRenderUnderNotch(boolean visible);

    /* Sending receiving email intents support */
    public abstract void doEmailIntent(String address, String subject, String body, String[] attachments, String[] attachmentTypes);

    public abstract void doShareTextIntent(String text);

    public abstract void doShareContentIntent(String mimeType, String fileName, byte[] content);

    public abstract boolean doViewIntent(String uri);

    public abstract void setTextInputLocales(String[] locales);

    /// @brief Whether the data files have been verified
    public abstract boolean isDataFilesVerified();

    public abstract boolean isMachineTablet();

    public abstract String getAndroidID();

    /**
     * All four storage figures are long byte counts, so sizes beyond the int range of about 2 GiB
     * still fit.
     */
    public abstract long getDataBytes();

    public abstract long getAppBytes();

    public abstract long getStorageFreeBytes();

    public abstract long getStorageBytes();

    public abstract FeralCipherInterface getCipher();

    public abstract void scanMedia(String path);

    /**
     * Preferences are plain string keys and values; set and add share one signature, so the
     * implementation decides how the two differ.
     */
    public abstract void setAndroidPreference(String key, String value);

    public abstract String getAndroidPreference(String key);

    public abstract void addAndroidPreference(String key, String value);

    /**
     * Drive setup takes a local documents folder with a write-access flag and a cloud folder name;
     * triggerDriveSync takes direction and Wi-Fi-only flags and returns a boolean.
     */
    public abstract boolean isGoogleDriveAvailable();

    public abstract void setDriveLocalRootFolder(String documentsFolderName, boolean requireWriteAccess);

    public abstract void setDriveCloudRootFolder(String cloudFolderName);

    public abstract void initialiseFeralCloudDrive();

    public abstract void asyncDriveBackup(boolean blocking);

    public abstract void cancelDriveSync();

    public abstract boolean triggerDriveSync(boolean isUpSync, boolean isWiFiOnly);

    public abstract long getDriveRemainingSpace();

    public abstract void addSaveGameFolder(String documentsFolderName, boolean readAndWrite);

    public abstract boolean isPlayCoreEnabled();

    /**
     * Returns the handler through which asset pack bundles are requested, cancelled and kept
     * loading.
     */
    public abstract FeralAssetPacksHandlerInterface getAssetPacksHandler();

    /// Create new Offscreen WebView
    public abstract void startOffscreenWebView();

    /// Post a message to the Offscreen WebView
    public abstract void postOffscreenMessage(final String msg);

    /// Capture the Offscreen WebView drawing
    public abstract void triggerOffscreenCapture(final int id);

    /// Load a URL into the Offscreen WebView
    public abstract void loadOffscreenURL(final String address);

    /// Resize Offscreen WebView to new width and height
    public abstract void resizeOffscreenWebView(final int width, final int height);

    /**
     * Closes the offscreen web view that startOffscreenWebView creates; the post, capture, load
     * and resize calls above all act on that view.
     */
    public abstract void destroyOffscreenWebView();

    /**
     * Registering and unregistering each return a boolean; nativeNetworkConfigurationChanged below
     * is the native entry that takes a connected flag.
     */
    public abstract boolean registerNetworkConfigurationListener();

    public abstract boolean unregisterNetworkConfigurationListener();

    /**
     * The mode argument and the returned network type are plain ints whose values the
     * implementation defines.
     */
    public abstract boolean hasNetworkCapability(final int mode);

    public abstract int getNetworkType();

    public abstract FeralGooglePlayServicesInterface getGooglePlay();

    public abstract String getFeralNetServerClientID();

    public abstract BillingManager getBackupSync();

    public abstract void bindLicenseService(Object callback);

    public abstract void cancelNotification(int id);

    public abstract void createCloudLock(String lockName);

    /**
     * createCursor returns a CursorIcon, the same type setCursorIcon accepts, so an icon is built
     * from a bitmap, hot spot and bounding box first and then applied.
     */
    public abstract CursorIcon createCursor(Bitmap bitmap, float hotSpotX, float hotSpotY, float left, float top, float right, float bottom);

    public abstract void deleteCloudLock();

    public abstract void downloadFile(String url, String destination);

    public abstract void findMachineType();

    public abstract void forceTouchControls(boolean force);

    public abstract String getCloudLockDeviceHash();

    public abstract FeralGoogleCredentialManagerInterface getCredentialManager();

    public abstract String getDeliveryStoreAppID(int store);

    public abstract FeralOverlayInterface getFeralOverlay();

    public abstract String[] getInAppProductsList();

    /**
     * hideAlertDialog takes the same button index and cancelled flag that nativeDialogComplete
     * carries.
     */
    public abstract void hideAlertDialog(int dialogId, int buttonIndex, boolean cancelled);

    public abstract void hideLoadingScreen();

    public abstract void hideProgressDialog();

    public abstract void hideTextInputDialog();

    public abstract boolean isIgnoringBatteryOptimizations();

    public abstract boolean isScreenFoldable();

    public abstract void onCheckGoogleDrivePermissions(boolean granted);

    public abstract void onCheckGoogleSignIn();

    public abstract void onCheckKeyboardVisibility();

    public abstract void onFeralNetLoginResult(int resultCode, String message);

    public abstract boolean onRequestPlaystoreReview();

    /**
     * The first three flags match those of nativeStartupComplete; storage-low and first-run are
     * extra.
     */
    public abstract void onStartupDialog(boolean isVerified, boolean isError, boolean isNoNetwork, boolean isStorageLow, boolean isFirstRun);

    public abstract void openBateryOptimizationSettings();

    public abstract void openNotificationSettings();

    public abstract void openStorageSettings();

    public abstract void openStorePage(String appId);

    public abstract int requestClearUserDataFolder();

    public abstract void sendNotification(String title, String message, int id, String action);

    public abstract void setAlertComponentVisibility(int dialogId, int componentId, int visibility, boolean enabled);

    public abstract void setAlertDialogButton(int dialogId, int buttonIndex, boolean enabled);

    public abstract void setAlertMessage(int dialogId, String title, String message, String detail);

    public abstract void setAlertProgress(int dialogId, String title, String message, float progress, int componentId);

    public abstract void setCursorClamp(boolean clamp);

    public abstract void setCursorIcon(CursorIcon icon);

    public abstract void setCursorIconScale(float scale);

    public abstract void setTextInputDialogText(String text);

    public abstract void showAchievements();

    /**
     * The show methods return int dialog ids, the same type that the hide and set methods above
     * take as dialogId; buttons and buttonIds are parallel arrays.
     */
    public abstract int showAlertDialog(String title, String message, String detail, String[] buttons, int[] buttonIds,
            FeralCommonDialogInterface.Component[] components, float width);

    public abstract int showCustomDialog(String layout, boolean cancelable, boolean fullscreen);

    public abstract int showProgressDialog(float progress, String title, String message, String cancelButton, String detail, int style);

    /**
     * The text input dialog has matching native entries below for start, per-edit update and
     * completion.
     */
    public abstract void showTextInputDialog(boolean multiline, int inputType, int maxLength, boolean password, String title, String text, int imeOptions);

    public abstract void updateCursorIconLocation(float x, float y);

    /**
     * These static natives are bound to a loaded native library, and calling any of them before
     * that library is linked throws UnsatisfiedLinkError.
     */
    public static native void nativeStartupState(long type, Object data);

    public static native void nativeNetworkConfigurationChanged(boolean connected);

    public static native void nativeSetAppLink(String link);

    /**
     * Auto-login and the username query return values from native code, while login and logout
     * only pass data in.
     */
    public static native boolean nativeFeralNetAutoLogin();
    public static native void nativeFeralNetLogin(String token, String name);
    public static native String nativeFeralNetLoginGetUsername();
    public static native void nativeFeralNetLogout();

    public static native void nativeStartupComplete(int resultCode, boolean isVerified, boolean isError, boolean isNoNetwork);

    public static native void nativeSendEmailComplete();

    public static native void nativeShareContentComplete();

    public static native boolean nativeGetBuildType();

    public static native boolean nativeAllowHarmfulFeatures();

    public static native void nativeAudiofocusChanges(boolean hasFocus);

    /**
     * Component values travel as an Object array, and cancelled tells a dismissal apart from a
     * button press.
     */
    public static native boolean nativeDialogComplete(int dialogId, int buttonIndex, Object[] values, boolean cancelled);

    public static native boolean nativeDialogCompleteCustom(int dialogId, String result);

    public static native void nativeDispatchTextInputKeyEvent(int keyCode, int action);

    public static native void nativeEventKeyboardCheckVisibility(int left, int top, int right, int bottom);

    /**
     * The initial report and later changes share the same three output flags: headphones,
     * Bluetooth and USB.
     */
    public static native void nativeExternalAudioChanges(boolean headphones, boolean bluetooth, boolean usb);

    public static native void nativeExternalAudioInitial(boolean headphones, boolean bluetooth, boolean usb);

    public static native void nativeGoogleDriveAccessRequestComplete();

    public static native void nativeGooglePlayConnected(String accountId);

    public static native void nativeLowMemory();

    public static native void nativeOnFoldStateChange(boolean isFolded, boolean isHalfOpened);

    public static native void nativeOnKeyboardConnected();

    public static native void nativeOnKeyboardDisconnected();

    public static native void nativeOnMouseConnected();

    public static native void nativeOnMouseDisconnected();

    public static native void nativeOverlayUpdated(boolean visible);

    public static native void nativePerformNotchCalibration(Object view);

    public static native void nativeSetDialogsOpen(boolean open);

    public static native void nativeSetGoogleDriveEnabled(boolean enabled);

    public static native int nativeSetNotchSizeOverride(int size);

    public static native String nativeStringReplace(String text);

    public static native void nativeSystemUiVisibilityChange(int visibility);

    public static native void nativeTextInputComplete(boolean accepted, String text, boolean closed);

    public static native void nativeTextInputStarted();

    /**
     * Receives the old text, the new text and an edit range given as start, before and count, and
     * returns a String produced by native code.
     */
    public static native String nativeTextInputUpdate(String oldText, String newText, int start, int before, int count);

}
