/*
 * Tracks the audio input and output devices, tells the game activity whether an external device
 * such as a headset is present, and manages audio focus. The constructor fills both device lists
 * from AudioManager, requests focus, and registers for device callbacks. The add and remove
 * callbacks then keep the lists current under deviceLock, and after a change hasOutputDevice and
 * hasInputDevice decide the flags passed to setExternalAudio. The listener is cast to
 * FeralGameActivity before each call, so it must be one.
 */
package com.belrebex.framework;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Predicate;

public class FeralAudioDeviceDetector extends AudioDeviceCallback implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Static, so every instance shares it; it guards both device lists.
     */
    public final static Object deviceLock = new Object();

    public final ArrayList<AudioDeviceInfo> outputDevices;
    public final ArrayList<AudioDeviceInfo> inputDevices;
    public final Context context;
    public final AudioEventListener listener;
    /**
     * True only after AUDIOFOCUS_GAIN has been granted or reported; read by requestAudioFocus to
     * skip repeat requests.
     */
    public boolean hasAudioFocus;

    /**
     * True when any listed input source is a BLE, USB, Bluetooth SCO or wired headset; a built-in
     * microphone does not count.
     */
    public final boolean hasInputDevice()
    {
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        synchronized (deviceLock) {

            for (AudioDeviceInfo device : inputDevices) {
                if (device.isSource() && ((device.getType() == AudioDeviceInfo.TYPE_BLE_HEADSET)
                        || (device.getType() == AudioDeviceInfo.TYPE_USB_HEADSET)
                        || (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO)
                        || (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True when any listed sink is one of the external types below; the built-in speaker and
     * earpiece do not count.
     */
    public final boolean hasOutputDevice()
    {
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        synchronized (deviceLock) {
            for (AudioDeviceInfo device : outputDevices) {
                if (device.isSink() && ((device.getType() == AudioDeviceInfo.TYPE_BLE_HEADSET)
                        || (device.getType() == AudioDeviceInfo.TYPE_BLE_SPEAKER)
                        || (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP)
                        || (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO)
                        || (device.getType() == AudioDeviceInfo.TYPE_DOCK)
                        || (device.getType() == AudioDeviceInfo.TYPE_USB_DEVICE)
                        || (device.getType() == AudioDeviceInfo.TYPE_USB_HEADSET)
                        || (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES)
                        || (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET))) {
                    return true;
                }
            }
        }

        return false;
    }

    // Matches the device types that are looked for again after a device removal
    static class AudioDevicePredicate implements Predicate<AudioDeviceInfo>
    {
        /**
         * 0 matches BLE headsets and speakers, 1 matches A2DP, 2 and 3 both match SCO, and any
         * other value matches nothing.
         */
        private final int devicePredicate;

        AudioDevicePredicate(int devicePredicate)
        {
            this.devicePredicate = devicePredicate;
        }

        public boolean test(AudioDeviceInfo audioDeviceInfo)
        {
            switch (devicePredicate) {
                case 0:
                    return (audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLE_HEADSET ||
                            audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLE_SPEAKER);
                case 1:
                    return audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP;
                case 2:
                    return audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO;
                case 3:
                    return audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO;
                default:
                    return false;
            }
        }
    }

    /**
     * Sinks go to outputDevices and sources to inputDevices, and devices already listed are
     * skipped. A device that is both sink and source is listed only as an output, because isSink
     * is checked first. The activity is told only when a list changed.
     */
    @Override
    public final void onAudioDevicesAdded(AudioDeviceInfo[] devices)
    {
        super.onAudioDevicesAdded(devices);
        boolean audioStateChanged = false;

        synchronized (deviceLock) {

            for (int i = 0; i < devices.length; i++) {
                AudioDeviceInfo device = devices[i];

                if (device.isSink()) {
                    if (!outputDevices.contains(device)) {
                        outputDevices.add(device);
                        audioStateChanged = true;
                    }
                } else if (device.isSource()) {
                    if (!inputDevices.contains(device)) {
                        inputDevices.add(device);
                        audioStateChanged = true;
                    }
                }
            }

            if (audioStateChanged && listener != null) {
                boolean hasOutput = hasOutputDevice();
                boolean hasInput = hasInputDevice();
                ((FeralGameActivity)listener).setExternalAudio(hasOutputDevice(), hasInputDevice());
            }
        }
    }

    /**
     * Drops listed devices and tells the activity, except when a Bluetooth device was removed and
     * a matching device is still listed. For example, removing an A2DP output while an SCO input
     * remains returns early without a call, while removing a wired headset always leads to
     * setExternalAudio.
     */
    @Override
    public final void onAudioDevicesRemoved(AudioDeviceInfo[] devices)
    {
        super.onAudioDevicesRemoved(devices);
        boolean audioStateChanged = false;
        boolean bleDeviceRemoved = false;
        boolean a2dpDeviceRemoved = false;
        boolean scoDeviceRemoved = false;
        boolean otherDeviceRemoved = false;

        synchronized (deviceLock) {

            for (int i = 0; i < devices.length; i++) {
                AudioDeviceInfo device = devices[i];

                if (device.isSink()) {
                    if (outputDevices.contains(device)) {
                        outputDevices.remove(device);
                        // These flags are overwritten for each removed device, so only the last
                        // matching device decides whether the removal is ignored; a removed
                        // device of any other type always reaches the listener.
                        bleDeviceRemoved = (device.getType() == AudioDeviceInfo.TYPE_BLE_HEADSET || device.getType() == AudioDeviceInfo.TYPE_BLE_SPEAKER);
                        a2dpDeviceRemoved = device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP;
                        scoDeviceRemoved = device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO;
                        otherDeviceRemoved |= !(bleDeviceRemoved || a2dpDeviceRemoved || scoDeviceRemoved);
                        audioStateChanged = true;
                    }
                } else if (device.isSource()) {
                    if (inputDevices.contains(device)) {
                        inputDevices.remove(device);
                        bleDeviceRemoved = device.getType() == AudioDeviceInfo.TYPE_BLE_HEADSET;
                        scoDeviceRemoved = device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO;
                        otherDeviceRemoved |= !(bleDeviceRemoved || scoDeviceRemoved);
                        audioStateChanged = true;
                    }
                }
            }

            if (otherDeviceRemoved) {
                bleDeviceRemoved = a2dpDeviceRemoved = scoDeviceRemoved = false;
            }

            // don't do anything if a BLE device was removed but another matching output is still available
            if (audioStateChanged && bleDeviceRemoved && outputDevices.stream().filter(new AudioDevicePredicate(0)).count() > 0)
                return;

            // don't do anything if an A2DP device was removed but another matching device is still available
            if (audioStateChanged && a2dpDeviceRemoved && (outputDevices.stream().filter(new AudioDevicePredicate(1)).count() > 0 || inputDevices.stream().filter(new AudioDevicePredicate(2)).count() > 0))
                return;

            // don't do anything if an SCO device was removed but another matching output is still available
            if (audioStateChanged && scoDeviceRemoved && outputDevices.stream().filter(new AudioDevicePredicate(3)).count() > 0)
                return;

            // Also reached when none of the removed devices was listed, since every early return
            // needs audioStateChanged; the activity then still gets the current state.
            if (listener != null) {
                boolean hasOutput = hasOutputDevice();
                boolean hasInput = hasInputDevice();
                ((FeralGameActivity)listener).setExternalAudio(hasOutputDevice(), hasInputDevice());
            }
        }
    }

    /**
     * AUDIOFOCUS_NONE is ignored, and only AUDIOFOCUS_GAIN counts as holding focus, so transient
     * gains and every loss report false.
     */
    @Override
    public final void onAudioFocusChange(int focusChange)
    {
        if (focusChange != AudioManager.AUDIOFOCUS_NONE) {
            hasAudioFocus = focusChange == AudioManager.AUDIOFOCUS_GAIN;
            if (listener != null) {
                ((FeralGameActivity)listener).setAudioFocus(hasAudioFocus);
            }
        }
    }

    /**
     * Does nothing when focus is already held. If other music is playing, or no AudioManager is
     * available, focus is not requested and the activity is told false. Otherwise a delayed-gain
     * request for game audio is made and the activity is told the result.
     */
    @Keep
    public void requestAudioFocus()
    {
        boolean shouldDeferToNative = false;

        if (!hasAudioFocus) {
            shouldDeferToNative = true;

            final AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

            if (audioManager != null) {
                if (!audioManager.isMusicActive()) {
                    final AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_GAME).build();
                    final AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(audioAttributes)
                            .setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener(this).build();
                    // A delayed grant returns AUDIOFOCUS_REQUEST_DELAYED, which counts as false
                    // here until onAudioFocusChange later reports AUDIOFOCUS_GAIN.
                    hasAudioFocus = audioManager.requestAudioFocus(focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;

                    if (listener != null)
                        ((FeralGameActivity)listener).setAudioFocus(hasAudioFocus);

                    shouldDeferToNative = false;
                }
                else
                    shouldDeferToNative = true;
            }
        }

        if (shouldDeferToNative && listener != null)
            ((FeralGameActivity)listener).setAudioFocus(false);
    }


    public FeralAudioDeviceDetector(Context context, AudioEventListener listener)
    {
        this.context = context;
        this.listener = listener;
        hasAudioFocus = false;
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        outputDevices = new ArrayList(Arrays.asList(audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)));
        inputDevices = new ArrayList(Arrays.asList(audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)));
        requestAudioFocus();
        // The lists are filled before registering. With a null handler the callbacks arrive on the
        // main looper.
        audioManager.registerAudioDeviceCallback(this, null);
    }
}
