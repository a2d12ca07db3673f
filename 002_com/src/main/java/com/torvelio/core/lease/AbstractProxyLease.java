/*
 * Client-side lease that sends renew and cancel calls through an AbstractDirectSpaceProxy. It
 * keeps both the proxy and its URL string, so the lease can be serialized and later grouped by
 * AbstractProxyLeaseMap. renew turns the durations returned by the proxy into a single absolute
 * expiry time, and createLeaseMap starts a map that batches compatible leases for the proxy's bulk
 * calls.
 */
package com.torvelio.core.lease;

import com.torvelio.core.LeaseProxy;
import com.torvelio.core.client.AbstractDirectSpaceProxy;
import com.torvelio.kernel.time.SystemTime;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.RemoteException;
import java.util.List;

import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.LeaseMap;
import net.jini.core.lease.UnknownLeaseException;

public abstract class AbstractProxyLease extends LeaseProxy implements Externalizable {
    private AbstractDirectSpaceProxy _proxy = null;
    private String _proxyURL = null;

    // Externalizable constructor
    protected AbstractProxyLease() {
    }

    protected AbstractProxyLease(LeaseProxy lease,
                                 AbstractDirectSpaceProxy proxy) {
        super(lease);
        _proxy = proxy;
        // The proxy must be non-null; its URL string is captured once here and is what
        // AbstractProxyLeaseMap compares when grouping leases.
        _proxyURL = _proxy.getURL().getURL();
    }

    @Override
    public LeaseMap createLeaseMap(long duration) {
        return new AbstractProxyLeaseMap(this, duration);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);

        // Reads in the same order writeExternal writes (parent fields, URL, then proxy), so
        // changing one side alone breaks deserialization.
        _proxyURL = in.readUTF();

        _proxy = (AbstractDirectSpaceProxy) in.readObject();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeUTF(_proxyURL);
        out.writeObject(_proxy);
    }

    /**
     * Implementation of the CanBatch method
     *
     * @param lease
     * @return boolean
     */
    @Override
    public boolean canBatch(Lease lease) {
        // Returns false for every lease, so callers that check canBatch never batch these leases;
        // AbstractProxyLeaseMap.put does not consult it.
        return false;
    }

    @Override
    public void renew(long duration)
            throws LeaseDeniedException, UnknownLeaseException, RemoteException {
        List<Long> durations = _proxy.renewLease(this, duration);

        // Keeps the earliest expiry among all returned durations: at time 1000 with durations 5000
        // and 2000, this gives min(6000, 3000) = 3000, and with no durations it stays
        // Long.MAX_VALUE.
        m_AbsExprTime = Long.MAX_VALUE;
        for (long leaseDuration : durations)
            m_AbsExprTime = Math.min(m_AbsExprTime, SystemTime.timeMillis() + leaseDuration);
        // A duration near Long.MAX_VALUE makes the sum wrap negative and the minimum then picks
        // it, so a negative result is treated as never expiring.
        if (m_AbsExprTime < 0)
            m_AbsExprTime = Long.MAX_VALUE; //overflow
    }

    @Override
    public void cancel()
            throws UnknownLeaseException, RemoteException {
        _proxy.cancelLease(this);
    }

    @Override
    protected void setExprInternal(long exprTime) {
        // Overriding here makes the method reachable from AbstractProxyLeaseMap in this package,
        // which sets each lease's expiry after a batch renew.
        super.setExprInternal(exprTime);
    }

    public AbstractDirectSpaceProxy getProxy() throws RemoteException {
        return _proxy;
    }

    public String getProxyURL() {
        return _proxyURL;
    }

}
