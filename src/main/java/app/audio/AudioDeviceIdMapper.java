/*
 * Maps an audio device, passed as a plain Object, to its integer device id so that int-valued
 * stream operations can use it.
 */
package app.audio;

import android.media.AudioDeviceInfo;

import java.util.function.ToIntFunction;

public final class AudioDeviceIdMapper implements ToIntFunction
{
    @Override
    public final int applyAsInt(Object device)
    {
        return((AudioDeviceInfo)device).getId();
    }
}
