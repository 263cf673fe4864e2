/*
 * Puts five exception types into a HashSet: interrupted I/O, unknown host, refused connection, no
 * route to host and SSL errors. The static block creates one instance when the class loads, so
 * this runs once then.
 */
package app.net2;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashSet;

import javax.net.ssl.SSLException;

import app.marker.NonRetryableMarker;

public final class NoRetryExceptions implements NonRetryableMarker {
    static {
        new NoRetryExceptions();
    }

    public NoRetryExceptions() {
        Class[] exceptionTypes = new Class[]{InterruptedIOException.class, UnknownHostException.class, ConnectException.class, NoRouteToHostException.class, SSLException.class};
        new HashSet<>().addAll(Arrays.asList(exceptionTypes));
    }
}
