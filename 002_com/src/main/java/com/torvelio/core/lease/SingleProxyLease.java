/*
 * Abstract base for single-space leases that adds no state or behaviour beyond AbstractProxyLease.
 * It supplies only the public no-arg constructor that Externalizable needs and one that passes the
 * lease and proxy up.
 */
package com.torvelio.core.lease;

import com.torvelio.core.LeaseProxy;
import com.torvelio.core.client.AbstractDirectSpaceProxy;

import java.io.Externalizable;

/**
 * Lease of a resource in a single (non-clustered) space, renewed and cancelled through the proxy
 * of that space. The space identifies the resource by UID, class name and object type.
 */
public abstract class SingleProxyLease extends AbstractProxyLease implements Externalizable {

    // Externalizable constructor
    public SingleProxyLease() {
    }

    public SingleProxyLease(LeaseProxy lease, AbstractDirectSpaceProxy proxy) {
        super(lease, proxy);
    }
}
