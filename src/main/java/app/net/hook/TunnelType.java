/*
 * Tells whether a route tunnels through its proxies. HttpRoute requires at least one proxy for
 * TUNNELLED.
 */
package app.net.hook;

public enum TunnelType
{
    PLAIN,
    TUNNELLED;
    
    private TunnelType()
    {
    }
}
