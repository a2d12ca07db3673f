/*
 * Receives service proxies to add, and service IDs to remove, when lookup services report them.
 */
package com.torvelio.tools;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

public interface IServiceManager {
    public void addService(ServiceItem sr);
    public void removeService(ServiceID id);
}
