/*
 * Subclass of InterruptedIOException that carries only a message, so callers can catch it as
 * InterruptedIOException or as IOException.
 */
package app.net;

import java.io.InterruptedIOException;

public class TimeoutIOException extends InterruptedIOException
{
    public TimeoutIOException(final String message)
    {
        super(message);
    }
}
