/*
 * Builds a ServiceTemplate from the name, types and attributes, starts a LookupDiscoveryManager
 * for the chosen groups and locators, and polls the registrars it has discovered until one returns
 * a match or the timeout runs out. find only unwraps the ServiceItem that findItem returns. Each
 * call owns its discovery manager and terminates it before returning or throwing. toLocators and
 * toGroups turn the host, locator and group strings into the arrays the manager takes.
 */
package com.torvelio.core.client;

import java.io.IOException;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.lookup.entry.Name;

import com.torvelio.support.DirectoryServiceManager;

/**
 * Finds a service in the Jini lookup services by name, types and attributes. A host names one
 * lookup service reached by unicast discovery ("host" or "host:port"); "*" or no host uses
 * multicast discovery over the given groups; locators ("h1:p1,h2:p2") add unicast lookup services.
 */
public class LookupFinder {

    private static final Logger _logger = Logger.getLogger("com.mileren.common.spacefinder");

    /** default time to wait for a matching service, in milliseconds */
    public static final long DEFAULT_TIMEOUT = 5000;

    /** pause between two rounds of asking the discovered lookup services, in milliseconds */
    private static final long POLL_INTERVAL = 200;

    /**
     * Only static methods are offered; the class is not instantiated.
     */
    private LookupFinder() {
    }

    /**
     * @param name       the service's {@link Name} attribute, or null for any
     * @param classes    the types the service must implement, or null
     * @param attrs      further attribute templates, or null
     * @param host       the lookup host for unicast discovery ("host[:port]"), or null / "*" for multicast
     * @param groups     lookup groups, comma separated ("public" = the public group, "all"); null = all groups
     * @param timeout    how long to wait for a match, in milliseconds
     * @param locators   further unicast lookup locators "h1[:p1],h2[:p2]", or null
     * @return the service proxy
     * @throws FinderException if no matching service was found within the timeout
     */
    public static Object find(String name, Class[] classes, Entry[] attrs, String host, String groups,
                              long timeout, String locators) throws FinderException {
        ServiceItem item = findItem(name, classes, attrs, host, groups, timeout, locators);
        return item.service;
    }

    /**
     * Same as {@link #find(String, Class[], Entry[], String, String, long, String)}, returning the
     * whole service item.
     */
    public static ServiceItem findItem(String name, Class[] classes, Entry[] attrs, String host, String groups,
                                       long timeout, String locators) throws FinderException {
        ArrayList<Entry> attrList = new ArrayList<Entry>();
        // SpaceURL.ANY as the name means any name, so no Name attribute is added; a null name does
        // the same.
        if (name != null && !name.equals(SpaceURL.ANY))
            attrList.add(new Name(name));
        // Null elements in attrs are skipped rather than put into the template.
        if (attrs != null)
            for (Entry attr : attrs)
                if (attr != null)
                    attrList.add(attr);
        // A null service id and a null attribute array leave those fields unconstrained, so with
        // no name, classes or attrs any service matches.
        ServiceTemplate template = new ServiceTemplate(null, classes,
                attrList.isEmpty() ? null : attrList.toArray(new Entry[attrList.size()]));

        LookupLocator[] lookupLocators = toLocators(host, locators);
        // Multicast is used only for a blank host or "*". A named host turns group discovery off
        // (NO_GROUPS), so only the unicast locators are asked and groups is ignored.
        boolean multicast = host == null || host.trim().length() == 0 || host.trim().equals(SpaceURL.ANY);
        String[] lookupGroups = multicast ? toGroups(groups) : DiscoveryGroupManagement.NO_GROUPS;

        // A zero or negative timeout does not mean waiting forever; it is replaced by the 5000 ms
        // default.
        if (timeout <= 0)
            timeout = DEFAULT_TIMEOUT;

        LookupDiscoveryManager discoveryManager = null;
        try {
            discoveryManager = new LookupDiscoveryManager(lookupGroups, lookupLocators, null);
            // The discovered lookup services are asked directly until one has a match or the time
            // is up; no listener is exported for this (remote event exports need RMI activation,
            // which newer JDKs no longer have).
            long deadline = System.currentTimeMillis() + timeout;
            while (true) {
                // These are the registrars found so far; early rounds may see none while discovery
                // is still running, which just leads to another round.
                ServiceRegistrar[] registrars = discoveryManager.getRegistrars();
                for (ServiceRegistrar registrar : registrars) {
                    try {
                        // Asks for at most one match; an item with a null service is passed over
                        // and the next registrar is asked.
                        ServiceMatches matches = registrar.lookup(template, 1);
                        if (matches != null && matches.items != null && matches.items.length > 0
                                && matches.items[0] != null && matches.items[0].service != null) {
                            if (_logger.isLoggable(Level.FINE))
                                _logger.fine("LookupFinder found " + matches.items[0].service + " for "
                                        + describe(name, classes, host, lookupGroups, locators));
                            return matches.items[0];
                        }
                    } catch (RemoteException e) {
                        // an unreachable lookup service is dropped; it is found again when it is back
                        discoveryManager.discard(registrar);
                    }
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0)
                    break;
                // Sleeps no longer than the time left, so the last round runs right at the
                // deadline.
                Thread.sleep(Math.min(left, POLL_INTERVAL));
            }
            throw new FinderException("Failed to find service " + describe(name, classes, host, lookupGroups, locators)
                    + " within " + timeout + " ms");
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so the caller can still see the interrupt after
            // catching the FinderException.
            Thread.currentThread().interrupt();
            throw new FinderException("Interrupted while looking for service " + describe(name, classes, host, lookupGroups, locators), e);
        } catch (IOException e) {
            throw new FinderException("Failed to start lookup discovery for " + describe(name, classes, host, lookupGroups, locators), e);
        } finally {
            // Runs on every exit, including a successful return, so the discovery started for this
            // call is stopped with it.
            if (discoveryManager != null)
                discoveryManager.terminate();
        }
    }

    /** Unicast locators from the host (if it names one) and the locators list. */
    static LookupLocator[] toLocators(String host, String locators) throws FinderException {
        ArrayList<LookupLocator> result = new ArrayList<LookupLocator>();
        if (host != null && host.trim().length() > 0 && !host.trim().equals(SpaceURL.ANY)) {
            try {
                result.add(new LookupLocator("jini://" + host.trim()));
            } catch (MalformedURLException e) {
                throw new FinderException("Wrong lookup host <" + host + ">", e);
            }
        }
        // Extra locators are added after the host's locator; parsing them is left to
        // DirectoryServiceManager.
        if (locators != null && locators.trim().length() > 0) {
            for (LookupLocator l : DirectoryServiceManager.parseLookupLocators(locators))
                result.add(l);
        }
        return result.toArray(new LookupLocator[result.size()]);
    }

    /** Lookup groups from a comma separated list; null means all groups. */
    static String[] toGroups(String groups) {
        // A null list maps to ALL_GROUPS, which asks every group; any other string goes to the
        // parser.
        if (groups == null)
            return DiscoveryGroupManagement.ALL_GROUPS;
        return DirectoryServiceManager.parseLookupGroups(groups);
    }

    /**
     * Builds the text used in log and exception messages; a null group array prints as all groups
     * and an empty group name as public.
     */
    private static String describe(String name, Class[] classes, String host, String[] groups, String locators) {
        StringBuilder sb = new StringBuilder("[name=").append(name);
        if (classes != null) {
            sb.append(", types=");
            for (int i = 0; i < classes.length; i++)
                sb.append(i == 0 ? "" : ",").append(classes[i] == null ? null : classes[i].getName());
        }
        sb.append(", host=").append(host);
        if (groups != null) {
            sb.append(", groups=");
            for (int i = 0; i < groups.length; i++)
                sb.append(i == 0 ? "" : ",").append(groups[i].length() == 0 ? "public" : groups[i]);
        } else
            sb.append(", groups=all");
        if (locators != null)
            sb.append(", locators=").append(locators);
        return sb.append(']').toString();
    }
}
