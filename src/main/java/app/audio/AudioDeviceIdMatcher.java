/*
 * Predicate that accepts an audio device only when its id equals the id fixed at construction.
 */
package app.audio;

import android.media.AudioDeviceInfo;

import java.util.function.Predicate;

public final class AudioDeviceIdMatcher implements Predicate
{
    public final int kind;
    public final int deviceId;

    /**
     * The id comes first and the kind second, which is the reverse of the field order.
     */
    public AudioDeviceIdMatcher(int id, int _kind)
    {
        kind = _kind;
        deviceId = id;
    }

    @Override
    public final boolean test(Object device)
    {
        // Every kind value (0, 1 or any other) runs the same id comparison, so kind never changes
        // the result.
        switch(kind)
        {
            case 0:
                return(((AudioDeviceInfo)device).getId() == deviceId);
            case 1:
            default:
                return(((AudioDeviceInfo)device).getId() == deviceId);
        }
    }
}
