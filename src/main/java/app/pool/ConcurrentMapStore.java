/*
 * Concurrent store keyed by strings and backed by a ConcurrentHashMap, where setting a null value
 * deletes the key. The type field selects a branch in the constructor and in toString, but every
 * branch builds the same empty map and prints it the same way.
 */
package app.pool;

import com.belrebex.billing.ZipUtils;

import M1.ValueSetter;

import i2.StoreMarker;

import java.util.concurrent.ConcurrentHashMap;

public final class ConcurrentMapStore implements ValueSetter, StoreMarker
{
    public final int type;
    
    public final ConcurrentHashMap routes;
    
    public ConcurrentMapStore(byte b, int _type)
    {
        type = _type;
        // Each type value, including unknown ones, yields a new empty map.
        switch(type)
        {
            case 2:
            {
                routes = new ConcurrentHashMap();
            } break;
            case 1:
            case 0: default:
            {
                routes = new ConcurrentHashMap();
            }
        }
    }
    
    /**
     * Fixes type at 0 and checks that defMax is positive. The check runs after the fields are set,
     * so a non-positive value throws from a fully assigned object.
     */
    public ConcurrentMapStore(int defMax)
    {
        type = 0;
        routes = new ConcurrentHashMap();
        ZipUtils.checkPositive(defMax, "Default max per route");
    }
    
    @Override
    public void set(Object value, String key)
    {
        // ConcurrentHashMap rejects null values, so a null value removes the key instead. A null
        // key makes either call throw.
        if(value != null)
        {
            routes.put(key, value);
        } else
        {
            routes.remove(key);
        }
    }
    
    @Override
    public final String toString()
    {
        // Every branch prints the map's entries, for example {a=1}.
        switch(type)
        {
            case 0: default:
            {
                return(routes.toString());
            }
            case 1:
            {
                return(routes.toString());
            }
            case 2:
            {
                return(routes.toString());
            }
        }
    }
}
