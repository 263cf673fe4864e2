/*
 * A NativeActivity that checks the native library reports version 2.30.11 and, only then,
 * publishes itself as the static context, sets up JNI and builds an audio manager whose device
 * listener it registers with the system AudioManager. Lifecycle callbacks become native pause and
 * resume calls through a tracked state that skips repeated transitions. onDestroy unregisters the
 * listener, clears the shared instances and sends quit to the native side. A static helper copies
 * manifest meta-data entries prefixed "SDL_ENV." into the native environment.
 */
package com.belrebex.library.sdl;

import app.audio.AudioDeviceListener;

import android.app.NativeActivity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;

import androidx.annotation.Keep;

/**
 * SDL Activity
 */
public class FeralSDLActivity extends NativeActivity {

    /**
     * Assigned only after the version check passes and cleared in onDestroy, so getContext returns
     * null outside that window.
     */
    private static FeralSDLActivity sInstance = null;

    @Keep
    public static Context getContext() {
        return sInstance;
    }

    /**
     * Returns true once all meta-data has been scanned, and false when there is no instance, no
     * meta-data or an exception.
     */
    @Keep
    public static boolean getManifestEnvironmentVariables() {
        try {
            if (getContext() == null) {
                return false;
            }

            PackageManager packageManager = getContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if (bundle == null) {
                return false;
            }
            for (String key : bundle.keySet()) {
                if (!key.startsWith("SDL_ENV.")) {
                    continue;
                }
                Object value = bundle.get(key);
                if (value != null) {
                    // The 8-character prefix is stripped, so "SDL_ENV.FOO" sets FOO; non-string
                    // values are passed through toString.
                    FeralSDLActivity.nativeSetenv(key.substring(8), value.toString());
                }
            }
            return true;

        } catch ( Exception e ) {
            // An exception stops the scan, leaving any variables already set in place, and the
            // method returns false.
            e.toString();
        }
        return false;
    }

    public static native void nativeSetenv(String name, String value);

    /**
     * Returns the version of the native SDL library
     */
    public static native String nativeGetVersion();

    /**
     * Joined as "2.30.11" and compared with nativeGetVersion in onCreate.
     */
    private static final int SDL_MAJOR_VERSION = 2;
    private static final int SDL_MINOR_VERSION = 30;
    private static final int SDL_MICRO_VERSION = 11;

    private static final String TAG = "[SDL] ";

    /**
     * Starts at 0, neither resumed nor paused, so the first setNativeState(1) from onStart does
     * call nativeResume.
     */
    private int mNativeState = 0;

    // Audio
    private FeralSDLAudioManager mAudioManager;

    // Setup
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        String version = nativeGetVersion();


        // On a mismatch nothing below runs, so sInstance stays null and
        // getManifestEnvironmentVariables returns false.
        if (!version.equals(SDL_MAJOR_VERSION + "." + SDL_MINOR_VERSION + "." + SDL_MICRO_VERSION)) {
            return;
        }

        sInstance = this;

        // Set up JNI
        nativeSetupJNI();

        // Setup audio
        FeralSDLAudioManager.nativeSetupJNI();
        FeralSDLAudioManager audioManager = new FeralSDLAudioManager();
        FeralSDLAudioManager.sInstance = audioManager;
        audioManager.mContext = this;
        audioManager.mPlaybackStream = null;
        audioManager.mCaptureStream = null;
        audioManager.mDeviceCallback = null;
        AudioDeviceListener deviceListener = new AudioDeviceListener();
        audioManager.mDeviceCallback = deviceListener;
        Context context = audioManager.mContext;
        if (context != null) {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).registerAudioDeviceCallback(deviceListener, null);
        }
        // onDestroy reads this field to unregister the same listener that was registered above.
        mAudioManager = audioManager;
    }

    @Override
    public void onDestroy() {
        FeralSDLAudioManager audioManager = mAudioManager;
        // No audio manager exists when onCreate stopped at a version mismatch.
        Context context = audioManager != null ? audioManager.mContext : null;
        if (context != null) {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).unregisterAudioDeviceCallback(audioManager.mDeviceCallback);
            // Clearing the context means a second pass through this block would skip the
            // unregister call.
            audioManager.mContext = null;
        }
        FeralSDLAudioManager.sInstance = null;
        mAudioManager = null;
        // Send a quit message to the application
        nativeSendQuit();
        // The quit message is sent before nativeQuit, and sInstance is cleared only after both
        // native calls.
        nativeQuit();
        sInstance = null;

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        setNativeState(1);
    }

    @Override
    public void onStop() {
        super.onStop();
        setNativeState(2);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Gaining focus also resumes, undoing a pause from onStop; losing focus only reports focus
        // and leaves the state unchanged.
        if (hasFocus) {
            setNativeState(1);
            nativeFocusChanged(true);
        } else {
            nativeFocusChanged(false);
        }
    }

    // State 1 resumes the native side, state 2 pauses it
    public final void setNativeState(int newState) {
        // Repeated values are ignored: onStart and then a focus gain both request 1, but
        // nativeResume runs once. Values other than 1 and 2 are stored without any native call.
        if (mNativeState != newState) {
            mNativeState = newState;
            switch (mNativeState ) {
                case 1:
                    nativeResume();
                    break;

                case 2:
                    nativePause();
                    break;
            }
        }
    }

    public static native int nativeSetupJNI();

    public static native void nativeFocusChanged(boolean hasFocus);

    public static native void nativePause();

    public static native void nativeResume();

    public static native void nativeQuit();

    public static native void nativeSendQuit();
}
