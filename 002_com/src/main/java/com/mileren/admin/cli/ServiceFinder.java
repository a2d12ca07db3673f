/*
 * Wraps a Jini LookupDiscoveryManager whose listener records each discovered lookup service in
 * discovered and moves discarded ones to discarded; both are guarded by the ServiceFinder monitor.
 * Every find method goes through the private find. It waits in waitForRegistrars until at least
 * one registrar exists or the timeout passes, then queries each registrar with a type template and
 * merges the matches by ServiceID. While a registrar is queried, the calling thread is listed in
 * poolables. A registrar whose lookup throws RemoteException is discarded, which flows back
 * through the listener.
 */
package com.mileren.admin.cli;

import com.mileren.admin.discovery.ReggieStat;
import com.mileren.ant.RemoteAnt;
import com.mileren.management.entry.JMXConnection;
import com.torvelio.core.IJSpace;
import com.torvelio.lookup.entry.HostName;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;
import net.jini.discovery.DiscoveryManagement;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.lookup.entry.Name;

import org.jini.rio.monitor.ProvisionMonitor;

/**
 * Discovers Jini lookup services (by groups and locators) for the shell and looks up the
 * services registered in them: spaces, containers, grid managers (GSM), grid containers (GSC),
 * remote Ant services, or any service. Keeps statistics of the lookup services discovered and
 * discarded, and of the lookups still waiting for an answer.
 */
public class ServiceFinder {
    private static final Logger logger = Logger.getLogger("com.mileren.admin.cli");

    /** Interface of a grid container service (GSC); not part of this program. */
    private static final String GSC_TYPE = "org.jini.rio.cybernode.Cybernode";

    /** Wait for the first lookup service, when GS has no disco-timeout setting. */
    private static final long DEFAULT_DISCOVERY_TIMEOUT = 5000L;

    private final LookupDiscoveryManager discoveryManager;
    private final long baseTime;
    /**
     * Insertion-ordered and keyed by registrar, so lookups visit lookup services in discovery
     * order; discovering a registrar again replaces its stat.
     */
    private final Map<ServiceRegistrar, ReggieStat> discovered = new LinkedHashMap<ServiceRegistrar, ReggieStat>();
    /**
     * Only appended to, so it holds every discard since start, including repeats for the same
     * registrar.
     */
    private final List<ReggieStat> discarded = new ArrayList<ReggieStat>();
    /**
     * A synchronized map because find runs outside the object lock and several threads may query
     * at once; each thread has at most one entry.
     */
    private final Map<Thread, InfoFetchStat> poolables =
            Collections.synchronizedMap(new HashMap<Thread, InfoFetchStat>());

    /**
     * A lookup in progress: which lookup service is asked and since when.
     */
    public static class InfoFetchStat {
        /**
         * Host:port of the registrar, or its service id when the locator cannot be fetched.
         */
        public final String name;
        public final long startTime;

        InfoFetchStat(String name, long startTime) {
            this.name = name;
            this.startTime = startTime;
        }
    }

    /**
     * @param groups   groups to discover, DiscoveryGroupManagement.ALL_GROUPS for all
     * @param locators lookup services to discover by unicast, or null
     */
    public ServiceFinder(String[] groups, LookupLocator[] locators) throws IOException {
        baseTime = System.currentTimeMillis();
        // Discovery starts as soon as the manager is created, and events may arrive on its threads
        // before the constructor returns. baseTime is therefore set first.
        discoveryManager = new LookupDiscoveryManager(groups, locators, new Listener());
    }

    private class Listener implements DiscoveryListener {
        public void discovered(DiscoveryEvent e) {
            ServiceRegistrar[] registrars = e.getRegistrars();
            Map groupsMap = e.getGroups();
            long now = System.currentTimeMillis();
            synchronized (ServiceFinder.this) {
                for (int i = 0; i < registrars.length; i++) {
                    // The groups come from the event's map. If an entry is missing this is null,
                    // and ReggieStat stores an empty array instead.
                    String[] groups = (String[]) groupsMap.get(registrars[i]);
                    discovered.put(registrars[i],
                            new ReggieStat(getMachine(registrars[i]), groups, now, baseTime));
                }
                // Wakes threads blocked in waitForRegistrars, which waits on this same monitor.
                ServiceFinder.this.notifyAll();
            }
        }

        public void discarded(DiscoveryEvent e) {
            ServiceRegistrar[] registrars = e.getRegistrars();
            Map groupsMap = e.getGroups();
            long now = System.currentTimeMillis();
            synchronized (ServiceFinder.this) {
                for (int i = 0; i < registrars.length; i++) {
                    ReggieStat stat = discovered.remove(registrars[i]);
                    // A registrar that was never recorded as discovered is listed under its
                    // service id.
                    String machine = stat != null ? stat.getMachine() : registrars[i].getServiceID().toString();
                    discarded.add(new ReggieStat(machine, (String[]) groupsMap.get(registrars[i]), now, baseTime));
                }
            }
        }
    }

    private static String getMachine(ServiceRegistrar registrar) {
        try {
            LookupLocator locator = registrar.getLocator();
            return locator.getHost() + ":" + locator.getPort();
        } catch (RemoteException e) {
            // getLocator is a remote call; when it fails, the service id names the registrar
            // instead.
            return registrar.getServiceID().toString();
        }
    }

    /**
     * Finds every service matching the attributes.
     *
     * @param machines host names or addresses the services must run on, or null for any
     * @param attrs    attribute templates, or null
     */
    public ServiceItem[] find(String[] machines, Entry[] attrs) {
        return find(null, machines, attrs);
    }

    /** Finds spaces (IJSpace services) matching the attributes. */
    public ServiceItem[] findSpaces(String[] machines, Entry[] attrs) {
        return find(new Class[]{IJSpace.class}, machines, attrs);
    }

    /** Finds grid managers (provision monitors) matching the attributes. */
    public ServiceItem[] findGSMs(String[] machines, Entry[] attrs) {
        return find(new Class[]{ProvisionMonitor.class}, machines, attrs);
    }

    /** Finds grid containers matching the attributes; none when their type is not installed. */
    public ServiceItem[] findGSCs(String[] machines, Entry[] attrs) {
        Class type;
        try {
            type = Class.forName(GSC_TYPE);
        } catch (ClassNotFoundException e) {
            return new ServiceItem[0];
        }
        return find(new Class[]{type}, machines, attrs);
    }

    /** Finds remote Ant services, optionally only on the given machines. */
    public ServiceItem[] findRemoteAnts(String[] machines, Entry[] attrs) {
        return find(new Class[]{RemoteAnt.class}, machines, attrs);
    }

    private ServiceItem[] find(Class[] types, String[] machines, Entry[] attrs) {
        ServiceRegistrar[] registrars = waitForRegistrars();
        // A null service id matches any service. The null types passed by find(machines, attrs)
        // match every class, so that overload returns all services.
        ServiceTemplate template = new ServiceTemplate(null, types, attrs);
        Map<ServiceID, ServiceItem> found = new LinkedHashMap<ServiceID, ServiceItem>();
        for (int i = 0; i < registrars.length; i++) {
            // The entry is put before each query and removed in finally, so a lookup shows as
            // pending only while it waits for that registrar.
            poolables.put(Thread.currentThread(),
                    new InfoFetchStat(getMachine(registrars[i]), System.currentTimeMillis()));
            try {
                // Integer.MAX_VALUE asks the registrar for every match, not a sample.
                ServiceMatches matches = registrars[i].lookup(template, Integer.MAX_VALUE);
                for (int j = 0; j < matches.items.length; j++) {
                    ServiceItem item = matches.items[j];
                    // Items whose service is null (the proxy could not be unmarshalled) are
                    // skipped. A service registered in several lookup services is kept once, from
                    // the first registrar that returned it.
                    if (item == null || item.service == null || found.containsKey(item.serviceID))
                        continue;
                    if (machines != null && !runsOn(item, machines))
                        continue;
                    found.put(item.serviceID, item);
                }
            } catch (RemoteException e) {
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, "Lookup failed on " + getMachine(registrars[i]), e);
                // Discarding makes the manager fire the listener's discarded callback, which
                // removes the registrar from later finds.
                discoveryManager.discard(registrars[i]);
            } finally {
                poolables.remove(Thread.currentThread());
            }
        }
        // Services come back in the order they were first found.
        return found.values().toArray(new ServiceItem[found.size()]);
    }

    private static boolean runsOn(ServiceItem item, String[] machines) {
        // Matching uses the HostName attribute, compared ignoring case and exactly as written,
        // with no name resolution. A service without that attribute never matches, and an empty
        // machines array matches nothing.
        String host = HostName.getHostNameFrom(item.attributeSets);
        if (host == null)
            return false;
        for (int i = 0; i < machines.length; i++) {
            if (host.equalsIgnoreCase(machines[i]))
                return true;
        }
        return false;
    }

    /**
     * Waits up to the shell's discovery timeout until a lookup service is discovered.
     */
    private synchronized ServiceRegistrar[] waitForRegistrars() {
        long timeout = DEFAULT_DISCOVERY_TIMEOUT;
        Object setting = GS.settings.get(GS.DISCOVERY_TIMEOUT);
        // The setting is used only when it is a Long; any other type, or none, falls back to 5000
        // ms.
        if (setting instanceof Long)
            timeout = ((Long) setting).longValue();
        long end = System.currentTimeMillis() + timeout;
        // The loop re-checks after spurious wakeups and recomputes the time left, so the total
        // wait stays within the deadline. Breaking at left <= 0 also avoids wait(0), which would
        // block with no limit.
        while (discovered.isEmpty()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0)
                break;
            try {
                wait(left);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and whatever has been discovered so far is
                // returned, possibly nothing.
                Thread.currentThread().interrupt();
                break;
            }
        }
        // The array is empty when the timeout passes with no registrar, and find then returns no
        // services.
        return discovered.keySet().toArray(new ServiceRegistrar[discovered.size()]);
    }

    public DiscoveryManagement getDiscoveryManagement() {
        return discoveryManager;
    }

    public String[] getGroups() {
        return discoveryManager.getGroups();
    }

    /**
     * @param type 0 for the lookup services discovered, 1 for those discarded
     */
    public synchronized ReggieStat[] getReggieStats(int type) {
        // Any type other than 0 returns the discarded list.
        if (type == 0)
            return discovered.values().toArray(new ReggieStat[discovered.size()]);
        return discarded.toArray(new ReggieStat[discarded.size()]);
    }

    /** The lookups waiting for an answer, by the thread that waits. */
    public Map<Thread, InfoFetchStat> getPoolables() {
        synchronized (poolables) {
            // Iterating a synchronized map requires holding its lock, so the copy is made under
            // it; callers receive a snapshot.
            return new HashMap<Thread, InfoFetchStat>(poolables);
        }
    }

    public void terminate() {
        discoveryManager.terminate();
    }

    /** The service's Name attribute, or "unknown" when it has none. */
    public static String getName(Entry[] attrs) {
        if (attrs != null) {
            for (int i = 0; i < attrs.length; i++) {
                // The first Name attribute with a non-null name wins.
                if (attrs[i] instanceof Name && ((Name) attrs[i]).name != null)
                    return ((Name) attrs[i]).name;
            }
        }
        return "unknown";
    }

    /** The JMX service URL the service publishes in a JMXConnection attribute, or null. */
    public static String getJMXConnection(Entry[] attrs) {
        if (attrs != null) {
            for (int i = 0; i < attrs.length; i++) {
                if (attrs[i] instanceof JMXConnection)
                    return ((JMXConnection) attrs[i]).jmxServiceURL;
            }
        }
        return null;
    }
}
