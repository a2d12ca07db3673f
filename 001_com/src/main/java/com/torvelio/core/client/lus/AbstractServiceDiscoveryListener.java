/*
 * Turns Jini service-discovery events into three abstract callbacks that receive an IJSpace proxy,
 * its service ID and a display name. Each event's service item passes through matches(), which
 * requires three things: every configured entry appears among the item's attributes, a Name
 * attribute equals the configured service name, and the service is an instance of at least one
 * configured class. The display name is built from the item's ContainerName and Name attributes.
 */
package com.torvelio.core.client.lus;

import com.torvelio.core.IJSpace;
import com.torvelio.lookup.entry.ContainerName;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;

public abstract class AbstractServiceDiscoveryListener implements ServiceDiscoveryListener {
    private static final Entry[] emptyEntries = new Entry[0];
    private static final Class[] emptyClasses = new Class[0];

    private final net.jini.lookup.entry.Name serviceName;
    private final Class[] classes;
    private final Entry[] entries;

    public AbstractServiceDiscoveryListener(String serviceName, Class[] classes, Entry[] entries) {
        this.serviceName = new net.jini.lookup.entry.Name(serviceName);
        // Null arrays become empty ones. No entries means no attribute constraint. No classes
        // means matches() never succeeds, so no event is then forwarded.
        this.classes = (classes == null) ? emptyClasses : classes;
        this.entries = (entries == null) ? emptyEntries : entries;
    }

    public void serviceAdded(ServiceDiscoveryEvent evt) {
        ServiceItem item = evt.getPostEventServiceItem();
        // Added events are filtered by type and by the same name, class and entry checks in
        // matches() that removals use.
        if (item.service instanceof IJSpace && matches(item.service, item.attributeSets))
            serviceAdded(buildName(item.attributeSets), (IJSpace) item.service, item.serviceID);
    }

    /**
     * A change is forwarded if either the old or the new item matches, so a service that stops
     * matching still produces a change callback; the name, proxy and ID passed on come from the
     * new item.
     */
    public void serviceChanged(ServiceDiscoveryEvent evt) {
        ServiceItem itemNew = evt.getPostEventServiceItem();
        ServiceItem itemOld = evt.getPreEventServiceItem();
        if (matches(itemNew.service, itemNew.attributeSets) 
                || matches(itemOld.service, itemOld.attributeSets))
            serviceChanged(buildName(itemNew.attributeSets), (IJSpace) itemNew.service, itemNew.serviceID);

    }

    public void serviceRemoved(ServiceDiscoveryEvent evt) {
        ServiceItem itemOld = evt.getPreEventServiceItem();
        if (matches(itemOld.service, itemOld.attributeSets))
            serviceRemoved(buildName(itemOld.attributeSets), (IJSpace) itemOld.service, itemOld.serviceID);
    }


    /**
     * Every ContainerName contributes its name followed by a colon, then every Name is appended
     * with no separator. Example: attributes ContainerName "c1" and Name "s1" give "c1:s1"; with
     * only Name "s1" the result is "s1".
     */
    private String buildName(Entry[] entries) {
        StringBuffer sb = new StringBuffer();
        for (Entry e : entries) {
            if (e instanceof ContainerName) {
                sb.append(((ContainerName) e).name);
                sb.append(':');
            }
        }
        for (Entry e : entries)
            if (e instanceof net.jini.lookup.entry.Name)
                sb.append(((net.jini.lookup.entry.Name) e).name);

        return sb.toString();
    }

    private boolean matches(Object service, Entry[] attributeSets) {
        // Labeled loop: each configured entry must equal some attribute. A hit jumps to the next
        // configured entry, and a miss rejects the item at once. Equality is decided by each
        // attribute class's equals.
        loop1:
        for (Entry e : this.entries) {
            for (Entry ee : attributeSets)
                if (e.equals(ee))
                    continue loop1;

            return false;
        }

        boolean found = false;
        for (Entry e : attributeSets)
            if (serviceName.equals(e)) {
                found = true;
                break;
            }
        if (!found)
            return false;

        found = false;
        // The class check runs last, so a service with the right attributes but none of the listed
        // types is rejected.
        for (Class cls : classes)
            if (cls.isInstance(service)) {
                found = true;
                break;
            }

        return found;
    }

    abstract public void serviceAdded(final String name, final IJSpace proxy, final ServiceID serviceID);
    abstract public void serviceChanged(final String name, final IJSpace proxy, final ServiceID serviceID);
    abstract public void serviceRemoved(final String name, final IJSpace proxy, final ServiceID serviceID);
}
