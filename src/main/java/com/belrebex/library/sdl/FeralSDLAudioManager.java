package com.belrebex.library.sdl;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioRecord;
import android.media.AudioTrack;

/**
 * SDL audio manager: FeralSDLActivity sets it up and registers its device callback
 * (app.audio.AudioDeviceListener), which reports added and removed devices to native code.
 */
public class FeralSDLAudioManager {

    /**
     * Shared instance; starts as null.
     */
    public static FeralSDLAudioManager sInstance = null;

    public Context mContext;

    public AudioTrack mPlaybackStream;

    public AudioRecord mCaptureStream;

    public AudioDeviceCallback mDeviceCallback;

    public FeralSDLAudioManager() {
    }

    public static native int nativeSetupJNI();

    /**
     * The registered device callback calls these for each added or removed device; isCapture tells
     * capture devices from playback ones.
     */
    public static native void addAudioDevice(boolean isCapture, int deviceId);

    public static native void removeAudioDevice(boolean isCapture, int deviceId);
}
