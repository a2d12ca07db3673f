/*
 * Batches AbstractProxyLease objects with their requested durations into groups that can share one
 * bulk renew or cancel call. Each group is a HashMap. put places a lease in the first group whose
 * sample lease has the same concrete class, proxy URL and, for cluster leases, equal replication
 * group numbers, or else opens a new group. renewAll and cancelAll call renewGroup or cancelGroup
 * once per group; these send parallel arrays to one member's proxy, drop failed leases from the
 * group and report them in a LeaseMapException.
 */
package com.torvelio.core.lease;

import com.torvelio.kernel.time.SystemTime;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jini.core.lease.LeaseMap;
import net.jini.core.lease.LeaseMapException;

public class AbstractProxyLeaseMap implements LeaseMap, Serializable {
    /**
     * Emptied groups stay in the list so canPutLeaseInGroup can reuse them; clear is the only
     * method that removes groups.
     */
    private ArrayList<Map<AbstractProxyLease, Long>> _allLeases = new ArrayList<Map<AbstractProxyLease, Long>>();

    public AbstractProxyLeaseMap(AbstractProxyLease lease, long duration) {
        Map<AbstractProxyLease, Long> firstMap = new HashMap<AbstractProxyLease, Long>();
        // The lease that created the map starts the first group, with the duration passed to
        // createLeaseMap.
        firstMap.put(lease, duration);
        _allLeases.add(firstMap);
    }

    /**
     * Handler for lease cancellation group
     */
    private void cancelGroup(Map<AbstractProxyLease, Long> m_Map)
            throws LeaseMapException, RemoteException {
        // An empty group, such as one emptied by earlier failures, makes no remote call.
        if (m_Map.isEmpty())
            return;
        // Any member can stand for the group because put only groups leases with the same class
        // and proxy URL; its proxy receives the whole batch.
        AbstractProxyLease template = m_Map.keySet().iterator().next();

        AbstractProxyLease[] leaseArr;
        int c = 0;
        int mapSize = m_Map.keySet().size();
        leaseArr = new AbstractProxyLease[mapSize];
        String[] entryUIDs = new String[mapSize];
        String[] classes = new String[mapSize];
        int[] objectTypes = new int[mapSize];
        // The arrays are filled in one pass over keySet, so index i of each array, and of the
        // proxy's answers, refers to leaseArr[i].
        Iterator mapIter = m_Map.keySet().iterator();
        while (mapIter.hasNext()) {
            leaseArr[c] = (AbstractProxyLease) mapIter.next();
            entryUIDs[c] = leaseArr[c].getUID();
            classes[c] = leaseArr[c].getClassname();
            objectTypes[c] = leaseArr[c].getObjectType();
            ++c;
        }

        // Each returned array is indexed like leaseArr, and a null slot means that lease was
        // cancelled.
        List<Exception[]> exceptionsList = template.getProxy().cancelLeases(template, entryUIDs, classes, objectTypes);
        for (Exception[] exceptions : exceptionsList) {
            Map<AbstractProxyLease, Exception> exceptionMap = new HashMap<AbstractProxyLease, Exception>();
            boolean exceptionThrown = false;
            for (int i = 0; i < exceptions.length; i++) {
                if (exceptions[i] != null) {
                    // A lease that failed to cancel leaves this group, so a later renewAll or
                    // cancelAll no longer sends it.
                    m_Map.remove(leaseArr[i]);
                    exceptionMap.put(leaseArr[i], exceptions[i]);
                    exceptionThrown = true;
                }
            }
            // Throws at the first array holding any failure, so arrays after it in the list are
            // not examined.
            if (exceptionThrown)
                throw new LeaseMapException("Some leases failed to cancel", exceptionMap);
        }
    }

    /**
     * Handler for renew group.
     *
     * @param m_Map group of leases.
     */
    private void renewGroup(Map<AbstractProxyLease, Long> m_Map)
            throws LeaseMapException, RemoteException {
        if (m_Map.isEmpty())
            return;

        AbstractProxyLease template = m_Map.keySet().iterator().next();

        AbstractProxyLease[] leaseArr;
        int c = 0;
        int size = m_Map.size();
        leaseArr = new AbstractProxyLease[size];
        String[] entryUIDs = new String[size];
        String[] classes = new String[size];
        int[] objectTypes = new int[size];
        long[] durations = new long[size];
        for (AbstractProxyLease abstractProxyLease : m_Map.keySet()) {
            leaseArr[c] = abstractProxyLease;
            // Each lease is renewed for the duration stored with it in the map, not a shared
            // value.
            durations[c] = m_Map.get(leaseArr[c]);
            entryUIDs[c] = leaseArr[c].getUID();
            classes[c] = leaseArr[c].getClassname();
            objectTypes[c] = leaseArr[c].getObjectType();
            ++c;
        }

        // Each result holds an Exception array at index 0 and a long array of granted durations at
        // index 1, both indexed like leaseArr.
        List<Object[]> results = template.getProxy().renewLeases(template, entryUIDs, classes, objectTypes, durations);
        for (Object[] result : results) {
            Exception[] exceptions = (Exception[]) result[0];
            long[] newDurations = (long[]) result[1];
            HashMap<AbstractProxyLease, Exception> exceptionMap = new HashMap<AbstractProxyLease, Exception>();
            boolean exceptionThrown = false;
            // One clock reading is used for all leases in a result: a granted 10000 ms at time
            // 50000 sets the expiry to 60000.
            long currentTime = SystemTime.timeMillis();
            for (int i = 0; i < exceptions.length; i++) {
                if (exceptions[i] != null) {
                    // A failed lease leaves the group and keeps its old expiry, while successful
                    // leases get the new expiry before any throw below.
                    m_Map.remove(leaseArr[i]);
                    exceptionMap.put(leaseArr[i], exceptions[i]);
                    exceptionThrown = true;
                } else {
                    leaseArr[i].setExprInternal(newDurations[i] + currentTime);
                }
            }
            if (exceptionThrown)
                throw new LeaseMapException("Some leases failed to cancel", exceptionMap);
        }
    }

    /**
     * Cancels group by group and merges each group's LeaseMapException into one map, so one
     * failing group does not stop the rest; a RemoteException is not caught and ends the loop at
     * once.
     */
    public void cancelAll()
            throws LeaseMapException, RemoteException {
        HashMap<AbstractProxyLease, Exception> exceptionMap = new HashMap<AbstractProxyLease, Exception>();
        boolean exceptionThrown = false;
        for (Map<AbstractProxyLease, Long> group : _allLeases) {
            try {
                cancelGroup(group);
            } catch (LeaseMapException exc) {
                exceptionThrown = true;
                exceptionMap.putAll(exc.exceptionMap);
            }
        }

        if (exceptionThrown)
            throw new LeaseMapException("Some leases failed to cancel", exceptionMap);

    }

    /**
     * Collects failures the same way as cancelAll; leases that renewed keep their new expiry even
     * when this throws.
     */
    public void renewAll()
            throws LeaseMapException, RemoteException {
        HashMap<AbstractProxyLease, Exception> exceptionMap = new HashMap<AbstractProxyLease, Exception>();
        boolean exceptionThrown = false;
        for (Map<AbstractProxyLease, Long> group : _allLeases) {
            try {
                renewGroup(group);
            } catch (LeaseMapException exc) {
                exceptionThrown = true;
                exceptionMap.putAll(exc.exceptionMap);
            }
        }

        if (exceptionThrown)
            throw new LeaseMapException("Some leases failed to cancel", exceptionMap);
    }

    /**
     * Drops all groups, so the next put starts a fresh first group.
     */
    public void clear() {
        _allLeases.clear();
    }

    public boolean containsKey(Object o) {
        boolean ret;

        for (Map<AbstractProxyLease, Long> group : _allLeases) {
            ret = group.containsKey(o);
            if (ret)
                return ret;
        }

        return false;
    }

    public boolean containsValue(Object o) {
        boolean ret;

        for (Map<AbstractProxyLease, Long> group : _allLeases) {
            ret = group.containsValue(o);
            if (ret)
                return ret;
        }

        return false;
    }

    /**
     * Builds a new set from every group's entries, so adding to or removing from it does not
     * change this map.
     */
    public Set entrySet() {
        Set<Map.Entry<AbstractProxyLease, Long>> set = new HashSet<Map.Entry<AbstractProxyLease, Long>>();
        for (Map<AbstractProxyLease, Long> group : _allLeases) {
            set.addAll(group.entrySet());
        }

        return set;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof LeaseMap) {
            LeaseMap lm = (LeaseMap) o;
            // Two maps are equal when their merged entry sets match, whatever grouping either map
            // uses.
            return this.entrySet().equals(lm.entrySet());
        }
        return false;
    }

    /**
     * Returns the duration from the first group containing the key, or null when no group does.
     */
    public Object get(Object key) {
        for (Map<AbstractProxyLease, Long> group : _allLeases) {
            if (group.containsKey(key))
                return group.get(key);
        }

        return null;
    }

    @Override
    public int hashCode() {
        return _allLeases.hashCode();
    }

    public boolean isEmpty() {
        for (Map<AbstractProxyLease, Long> group : _allLeases) {
            if (!group.isEmpty())
                return false;
        }

        return true;
    }

    public Set keySet() {
        // Merges the groups into a new HashMap, so the returned key set is a copy and removing
        // from it leaves this map unchanged.
        Map<AbstractProxyLease, Long> out = new HashMap<AbstractProxyLease, Long>();
        for (Map<AbstractProxyLease, Long> group : _allLeases)
            out.putAll(group);
        return out.keySet();
    }

    public Object put(Object key, Object value) {
        // Only AbstractProxyLease keys and Long durations are accepted; anything else throws
        // IllegalArgumentException.
        if (!canContainKey(key))
            throw new IllegalArgumentException(key.toString());
        if (!(value instanceof Long))
            throw new IllegalArgumentException(value.toString());
        AbstractProxyLease lease = (AbstractProxyLease) key;
        long duration = (Long) value;
        // The first compatible group in list order wins, so an emptied earlier group takes the
        // lease before a later matching one.
        for (Map<AbstractProxyLease, Long> group : _allLeases) {
            if (canPutLeaseInGroup(group, lease)) {
                return group.put(lease, duration);
            }
        }
        // No group fits, so the lease starts a new group, and put returns null because that map
        // was empty.
        Map<AbstractProxyLease, Long> nextMap = new HashMap<AbstractProxyLease, Long>();
        _allLeases.add(nextMap);
        return nextMap.put(lease, duration);
    }

    /**
     * check if a lease can be put into a certain group
     *
     * @param group the group where we wish to put the lease
     * @param lease the lease to put
     * @return true if the lease can be put in the given group
     */
    private boolean canPutLeaseInGroup(Map<AbstractProxyLease, Long> group, AbstractProxyLease lease) {
        // an emptied group can take any lease
        if (group.isEmpty())
            return true;
        // Testing one member is enough: put only admits a lease that matches a member, so all
        // members of a group are compatible with each other.
        AbstractProxyLease oneOfTheLeases = group.keySet().iterator().next();
        return canPutLeasesTogether(oneOfTheLeases, lease);
    }

    /**
     * check if two leases can be put in the same group
     *
     * @param one   the first lease
     * @param other the second lease
     * @return true if the two leases are compatible
     */
    private boolean canPutLeasesTogether(AbstractProxyLease one, AbstractProxyLease other) {
        // Concrete class names are compared, so a write lease and a notify lease on the same proxy
        // land in different groups.
        if (!other.getClass().getName().equals(one.getClass().getName()))
            return false;
        // Leases with different proxy URLs cannot share a batch, because cancelGroup and
        // renewGroup call only one proxy per group.
        if (!one.getProxyURL().equals(other.getProxyURL()))
            return false;
        // Group numbers are compared with List.equals, so order and contents must match.
        if (one instanceof ClusterProxyLease)
            return ((ClusterProxyLease) one).getReplicationGroupNumbers().equals(((ClusterProxyLease) other).getReplicationGroupNumbers());

        return true;
    }

    public void putAll(Map t) {
        Set<Map.Entry<AbstractProxyLease, Long>> set = t.entrySet();
        for (Map.Entry<AbstractProxyLease, Long> entry : set) {
            // Each entry goes through put, so the same checks and grouping apply, and entries
            // added before a failing one stay in the map.
            this.put(entry.getKey(), entry.getValue());
        }
    }

    public Object remove(Object key) {
        Object ret;

        for (Map<AbstractProxyLease, Long> group : _allLeases) {
            // Stored durations are never null, so a null result means the key was not in this
            // group.
            ret = group.remove(key);
            if (ret != null)
                return ret;
        }

        return null;
    }

    public int size() {
        int size = 0;
        for (Map<AbstractProxyLease, Long> group : _allLeases)
            size += group.size();
        return size;
    }

    public Collection values() {
        // Built from a merged copy, as in keySet.
        Map<AbstractProxyLease, Long> out = new HashMap<AbstractProxyLease, Long>();
        for (Map<AbstractProxyLease, Long> group : _allLeases)
            out.putAll(group);
        return out.values();
    }

    public boolean canContainKey(Object lease) {
        return lease instanceof AbstractProxyLease;
    }
}
