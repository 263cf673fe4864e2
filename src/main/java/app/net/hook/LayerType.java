/*
 * Tells whether a route adds a protocol layer over its connection. HttpRoute treats null as PLAIN.
 */
package app.net.hook;

public enum LayerType
{
    PLAIN,
    LAYERED;
    
    private LayerType()
    {
    }
}
