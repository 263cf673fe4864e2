/*
 * Consumer that reports a single audio device to FeralSDLAudioManager. The device's id and whether
 * it is an output sink are passed along, and kind decides whether the device is added or removed.
 */
package app.audio;

import android.media.AudioDeviceInfo;

import com.belrebex.library.sdl.FeralSDLAudioManager;

import java.util.function.Consumer;

public final class AudioDeviceRegistrar implements Consumer
{
    public final int kind;

    public AudioDeviceRegistrar(int _kind)
    {
        kind = _kind;
    }

    @Override
    public final void accept(Object obj)
    {
        switch(kind)
        {
            // Any kind other than 0, including 1, takes the add branch.
            case 1:
            default:
            {
                AudioDeviceInfo adi = (AudioDeviceInfo)obj;
                FeralSDLAudioManager.addAudioDevice(adi.isSink(), adi.getId());
            } break;
            // Only kind 0 removes the device. It is the last case, so it needs no break.
            case 0:
            {
                AudioDeviceInfo adi = (AudioDeviceInfo)obj;
                FeralSDLAudioManager.removeAudioDevice(adi.isSink(), adi.getId());
            }
        }
    }
}
