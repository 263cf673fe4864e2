/*
 * Socket address that also keeps the target host it was built for.
 */
package app.net;

import K1.TargetHost;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class RouteAddress extends InetSocketAddress
{
    public final TargetHost host;

    public RouteAddress(TargetHost _host, InetAddress address, int port)
    {
        super(address, port);
        host = _host;
    }

    @Override
    public final String toString()
    {
        // Prints the host name instead of the IP. For example, host name api with port 443 prints
        // api:443.
        return host.hostname + ':' + getPort();
    }
}
