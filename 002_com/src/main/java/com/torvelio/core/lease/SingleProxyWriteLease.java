/*
 * Write-entry lease that behaves exactly like SingleProxyLease; the subclass only gives the lease
 * a type of its own, plus the constructors that Externalizable and the proxy use.
 */
package com.torvelio.core.lease;

import com.torvelio.core.LeaseProxy;
import com.torvelio.core.client.AbstractDirectSpaceProxy;

/**
 * Lease of an entry written through a single-space proxy.
 */
public class SingleProxyWriteLease extends SingleProxyLease {

    // Externalizable constructor
    public SingleProxyWriteLease() {
    }

    public SingleProxyWriteLease(LeaseProxy lease, AbstractDirectSpaceProxy proxy) {
        super(lease, proxy);
    }
}
