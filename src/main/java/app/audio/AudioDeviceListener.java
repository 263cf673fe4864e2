/*
 * Forwards audio device arrival and removal callbacks to the native audio manager, one device at a
 * time, by streaming each array through an AudioDeviceRegistrar.
 */
package app.audio;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

import java.util.Arrays;

public final class AudioDeviceListener extends AudioDeviceCallback
{
    public AudioDeviceListener()
    {
    }
    
    @Override
    public final void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices)
    {
        // Kind 1 registers each device that was added.
        Arrays.stream(addedDevices).forEach(new AudioDeviceRegistrar(1));
    }
    
    @Override
    public final void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices)
    {
        // Kind 0 unregisters each device that was removed.
        Arrays.stream(removedDevices).forEach(new AudioDeviceRegistrar(0));
    }
}
