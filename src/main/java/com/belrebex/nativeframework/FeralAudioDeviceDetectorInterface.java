/*
 * Abstract audio-device callback that Android notifies when output devices are added or removed;
 * subclasses must also implement a request for audio focus.
 */
package com.belrebex.nativeframework;

import android.media.AudioDeviceCallback;

public abstract class FeralAudioDeviceDetectorInterface extends AudioDeviceCallback {

    public FeralAudioDeviceDetectorInterface() {}

    public FeralAudioDeviceDetectorInterface(int i) {}

    /**
     * @brief Request audio focus
     */
    public abstract void requestAudioFocus();
}
