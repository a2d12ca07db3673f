/*
 * Batches the renewal and cancellation of local transaction leases into one remote call to the
 * manager each. The keys are snapshotted into a list, their ids and durations go out as parallel
 * arrays, and the result array is matched back by index. Every entry passes through put, which
 * refuses leases of another manager and non-Long durations, so the constructor and putAll keep the
 * same rule.
 */
package com.torvelio.core.client;

import com.torvelio.kernel.time.SystemTime;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseMap;
import net.jini.core.lease.LeaseMapException;

/**
 * Renews or cancels several local transaction leases of one transaction manager in one call.
 * Keys are {@link LocalTransactionLease}s of that manager, values the durations (Long) to renew
 * them for.
 */
class LocalTransactionLeaseMap extends HashMap implements LeaseMap {
    private static final long serialVersionUID = 1L;

    /**
     * The manager that every key must belong to; keys are compared to it with equals, not
     * identity.
     */
    private final IRemoteLocalTransactionManager m_XtnMng;

    LocalTransactionLeaseMap(LocalTransactionLease lease, long duration, IRemoteLocalTransactionManager xtnMng) {
        m_XtnMng = xtnMng;
        put(lease, Long.valueOf(duration));
    }

    /** @return true for a local transaction lease of the same manager */
    public boolean canContainKey(Object key) {
        // Also rejects null, since instanceof is false for null.
        return key instanceof LocalTransactionLease && m_XtnMng.equals(((LocalTransactionLease) key).m_XtnMng);
    }

    @Override
    public Object put(Object key, Object value) {
        if (!canContainKey(key))
            throw new IllegalArgumentException("Not a local transaction lease of this manager: " + key);
        if (!(value instanceof Long))
            throw new IllegalArgumentException("Lease duration must be a Long: " + value);
        return super.put(key, value);
    }

    @Override
    public void putAll(Map m) {
        // Routing through put means one bad entry throws IllegalArgumentException after the
        // earlier entries have already been added.
        for (Iterator it = m.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            put(e.getKey(), e.getValue());
        }
    }

    /**
     * Renews every lease for its duration. Leases that failed are removed from the map and
     * reported in the exception.
     */
    public void renewAll() throws LeaseMapException, RemoteException {
        // The snapshot lets failed leases be removed from the map while the loop still indexes the
        // same order the manager saw.
        ArrayList<LocalTransactionLease> leases = new ArrayList<LocalTransactionLease>(keySet());
        long[] ids = new long[leases.size()];
        long[] durations = new long[leases.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = leases.get(i).xtnID;
            durations[i] = ((Long) get(leases.get(i))).longValue();
        }
        Object[] results = m_XtnMng.renewAll(ids, durations);
        Map failed = null;
        for (int i = 0; i < ids.length; i++) {
            LocalTransactionLease lease = leases.get(i);
            // A null result array counts as every lease renewed; only an Exception element marks a
            // failure.
            Object res = results == null ? null : results[i];
            if (res instanceof Exception) {
                if (failed == null)
                    failed = new HashMap();
                failed.put(lease, res);
                remove(lease);
            } else {
                // The expiry is computed locally as now plus the requested duration; a very long
                // duration such as Long.MAX_VALUE overflows to a negative sum and is clamped to
                // Long.MAX_VALUE.
                long expiration = SystemTime.timeMillis() + durations[i];
                lease.setExprInternal(expiration < 0 ? Long.MAX_VALUE : expiration);
            }
        }
        // Successful renewals have already been applied when this is thrown, and the map then
        // holds only the leases that renewed.
        if (failed != null)
            throw new LeaseMapException("Failed to renew " + failed.size() + " local transaction lease(s)", failed);
    }

    /**
     * Cancels every lease. Leases that failed are removed from the map and reported in the
     * exception.
     */
    public void cancelAll() throws LeaseMapException, RemoteException {
        ArrayList<LocalTransactionLease> leases = new ArrayList<LocalTransactionLease>(keySet());
        long[] ids = new long[leases.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = leases.get(i).xtnID;
        // Here a null element, like a null array, means the lease was cancelled; cancelled leases
        // stay in the map.
        Exception[] results = m_XtnMng.cancelAll(ids);
        Map failed = null;
        for (int i = 0; i < ids.length; i++) {
            if (results != null && results[i] != null) {
                if (failed == null)
                    failed = new HashMap();
                failed.put(leases.get(i), results[i]);
                remove(leases.get(i));
            }
        }
        if (failed != null)
            throw new LeaseMapException("Failed to cancel " + failed.size() + " local transaction lease(s)", failed);
    }
}
