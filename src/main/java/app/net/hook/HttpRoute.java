/*
 * Value object that describes an HTTP route: the target host, an optional local address, an
 * ordered proxy chain, and whether the route is tunnelled, layered and secure. The constructor
 * normalises its input. It fills in a missing port from the scheme, turns an empty proxy list into
 * null, and replaces null tunnel and layer types with PLAIN. Because of this, equals, hashCode and
 * toString can work field by field without special cases.
 */
package app.net.hook;

import K1.TargetHost;

import com.belrebex.billing.ZipUtils;

import org.apache.http.util.LangUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public final class HttpRoute implements Cloneable
{
    /**
     * Target after port defaulting. The port can still be -1 when the scheme is neither http nor
     * https.
     */
    public final TargetHost target;
		
    public final InetAddress localAddress;
		
    /**
     * Copy of the given proxies in order, or null when none were given. It is never an empty list.
     */
    public final ArrayList proxies;
		
    public final TunnelType routeType;
		
    public final LayerType layering;
		
    public final boolean secure;
		
    public HttpRoute(TargetHost _target, InetAddress _localAddress, List _proxies, boolean _secure, TunnelType _routeType, LayerType _layering)
    {
        ZipUtils.checkNotNull(_target, "Target host");
        // A negative port means unset. The scheme is compared without case: http gets 80 and https
        // gets 443, so HTTPS with port -1 becomes port 443. Any other scheme keeps -1.
        if(_target.port < 0)
        {
            final String scheme = _target.scheme;
            int port = -1;
            if("http".equalsIgnoreCase(scheme))
            {
                port = 80;
            } else if("https".equalsIgnoreCase(scheme))
            {
                port = 443;
            }
            _target = new TargetHost(_target.hostname, port, scheme);
        }
		   
        target = _target;
        localAddress = _localAddress;
        // Null and empty lists both become null, so routes without proxies compare equal whichever
        // form was passed in.
        if(_proxies != null && !_proxies.isEmpty())
        {
            proxies = new ArrayList(_proxies);
        } else
        {
            proxies = null;
        }
		   
        // The check reads the copied field, so an empty proxy list fails it just as null does.
        if(_routeType == TunnelType.TUNNELLED)
        {
            ZipUtils.checkArgument("Proxy required if tunnelled", (this.proxies != null));
        }
		   
        secure = _secure;
        // Null types are replaced by PLAIN only after the tunnel check, so a null tunnel type
        // never requires proxies.
        routeType = ((_routeType != null) ? _routeType : TunnelType.PLAIN);
        layering = ((_layering != null) ? _layering : LayerType.PLAIN);
    }
    
    @Override
    public final Object clone() throws CloneNotSupportedException
    {
        // Object.clone makes a shallow copy, so the clone shares the proxies list and target with
        // this route.
        return(super.clone());
    }
	
    @Override
    public final boolean equals(Object obj)
    {
        if(this != obj)
        {
            if(obj instanceof HttpRoute)
            {
                final HttpRoute that = (HttpRoute)obj;
                // Boolean and enum fields are compared first. The object fields then use
                // null-tolerant equality, and proxies compare as ordered lists.
                return(this.secure == that.secure && this.routeType == that.routeType && this.layering == that.layering && LangUtils.equals(this.target, that.target) && LangUtils.equals(this.localAddress, that.localAddress) && LangUtils.equals(this.proxies, that.proxies));
            }
            return(false);
        }
        return(true);
    }
	
    @Override
    public final int hashCode()
    {
        int hash = LangUtils.HASH_SEED;
        hash = LangUtils.hashCode(hash, this.target);
        hash = LangUtils.hashCode(hash, this.localAddress);
        // Proxies are mixed in one by one, so their order affects the hash just as it affects
        // equals.
        if(this.proxies != null)
        {
            for(final TargetHost proxy : (ArrayList<TargetHost>)this.proxies)
            {
                hash = LangUtils.hashCode(hash, proxy);
            }
        }
        hash = LangUtils.hashCode(hash, this.secure ? 1 : 0);
        hash = LangUtils.hashCode(hash, this.routeType);
        hash = LangUtils.hashCode(hash, this.layering);
        return(hash);
    }
	
    public final String toString()
    {
        // The capacity estimate is 50 chars plus 30 per hop, with the target counted as one hop.
        // For example, two proxies give 50 + 3*30 = 140.
        final StringBuilder cab = new StringBuilder(50 + ((this.proxies != null) ? (1 + this.proxies.size()) : 1) * 30);
        if(this.localAddress != null)
        {
            cab.append(this.localAddress);
            cab.append("->");
        }
        // Flags go between braces: t for tunnelled, l for layered, s for secure. A tunnelled
        // secure route through one proxy prints {ts}->proxy->target, and a plain insecure route
        // prints {}.
        cab.append('{');
        if(this.routeType == TunnelType.TUNNELLED)
        {
            cab.append('t');
        }
        if(this.layering == LayerType.LAYERED)
        {
            cab.append('l');
        }
        if(this.secure)
        {
            cab.append('s');
        }
        cab.append("}->");
        if(this.proxies != null)
        {
            for(final TargetHost proxy : (ArrayList<TargetHost>)this.proxies)
            {
                cab.append(proxy);
                cab.append("->");
            }
        }
        cab.append(this.target);
        return(cab.toString());
    }
}
