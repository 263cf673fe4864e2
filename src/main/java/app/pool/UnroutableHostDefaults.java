/*
 * Holds a zero port constant. Its static initializer also builds a throwaway HttpRoute to a fixed
 * address with no proxies, which runs HttpRoute's argument checks once when the class loads.
 */
package app.pool;

import K1.TargetHost;

import app.net.hook.HttpRoute;
import app.net.hook.LayerType;
import app.net.hook.TunnelType;

import java.util.Collections;

public abstract class UnroutableHostDefaults
{
    public static final int NO_PORT;
    
    static
    {
        NO_PORT = 0;
        TargetHost host = new TargetHost("127.0.0.255", NO_PORT, "no-host");
        // The empty proxy list becomes null inside HttpRoute. Port 0 is not negative, so it is
        // kept unchanged.
        new HttpRoute(host, null, Collections.EMPTY_LIST, false, TunnelType.PLAIN, LayerType.PLAIN);
    }
}
