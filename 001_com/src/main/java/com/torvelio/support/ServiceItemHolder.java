/*
 * Wraps the single ServiceItem given at construction and returns it unchanged; nothing here
 * replaces it.
 */
package com.torvelio.support;

import net.jini.core.lookup.ServiceItem;

/**
 * Holder object wrapping a <code>ServiceItem</code>.
 */
public class ServiceItemHolder
{
    private ServiceItem serviceItem;
    
    public ServiceItemHolder(ServiceItem serviceItem)
    {
        this.serviceItem = serviceItem;
    }

    public ServiceItem getServiceItem()
    {
        return serviceItem;
    }
}
