/*
 * Keeps a process-wide map from a string key to BonjourServiceInfo, reached only through static
 * methods. Every read and write locks on the class object, so lookups, the getAll copy and the
 * conditional removal each see a consistent map. update and remove key entries by the service's
 * uuid, while register, find and removeIfIpMatches take the key from the caller.
 */
package service.registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import bonjour.BonjourServiceInfo;
import logging.Log2;

public abstract class ServiceRegistry {

    /**
     * Raw HashMap guarded only by the class lock; any new access must take that lock too.
     */
    private static Map services = new HashMap();

    /**
     * Returns the entry previously held under name, or null when the name was new.
     */
    public static BonjourServiceInfo register(String name, BonjourServiceInfo service)
    {
        synchronized (ServiceRegistry.class)
        {
            BonjourServiceInfo oldService = (BonjourServiceInfo) services.put(name, service);
            return oldService;
        }
    }

    /** Stores info under its uuid, replacing the entry there. */
    public static void update(BonjourServiceInfo info)
    {
        register(info.getUuid(), info);
    }

    public static void remove(BonjourServiceInfo info)
    {
        synchronized (ServiceRegistry.class)
        {
            services.remove(info.getUuid());
        }
    }

    public static void clear()
    {
        synchronized (ServiceRegistry.class)
        {
            services.clear();
        }
    }

    public static BonjourServiceInfo find(String name)
    {
        synchronized (ServiceRegistry.class)
        {
            BonjourServiceInfo service = (BonjourServiceInfo) services.get(name);
            return service;
        }
    }

    /**
     * Copies the values into a new list inside the lock, so callers can iterate it while the
     * registry changes.
     */
    public static List getAll()
    {
        synchronized (ServiceRegistry.class)
        {
            Set entrySet = services.entrySet();
            Iterator itr = entrySet.iterator();
            List result = new ArrayList();
            while (itr.hasNext())
            {
                Map.Entry entry = (Map.Entry) itr.next();
                BonjourServiceInfo service = (BonjourServiceInfo) entry.getValue();
                result.add(service);
            }
            return result;
        }
    }

    /**
     * Removes the entry under name when its stored ip equals ip; with no entry or a null stored ip
     * it removes unconditionally, and a differing ip leaves the entry in place.
     */
    public static void removeIfIpMatches(String name, String ip)
    {
        synchronized (ServiceRegistry.class)
        {
            // find takes the same class lock again, which Java allows because monitors are
            // reentrant.
            BonjourServiceInfo currentservice = find(name);
            if (null != currentservice && null != currentservice.getIp())
            {
                Log2.print("BonjourSDK", "currentservice.getIp(): " + currentservice.getIp() + " ip:" + ip);
                if (currentservice.getIp().equals(ip))
                {
                    services.remove(name);
                }
            } else
            {
                services.remove(name);
            }
        }
    }
}
