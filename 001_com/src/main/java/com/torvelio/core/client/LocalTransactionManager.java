/*
 * Hands out one transaction manager per space proxy, keeps that proxy's local transactions in
 * memory, and forwards protocol steps to the space engine. getInstance caches managers in a static
 * table keyed by proxy. create assigns an id and a lease and records a LocalXtnInfo in
 * m_ActiveXtns. prepare, commit, abort, cancel and renew look the id up, lock its info, and send
 * the call either to the single remote engine or, for a clustered proxy, to the member chosen by
 * getTargetSpaceForTransaction. A daemon reaper thread started during construction aborts active
 * entries whose lease has passed, and destroy drops the cached manager and interrupts that thread.
 */
package com.torvelio.core.client;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.kernel.time.SystemTime;
import com.torvelio.map.IMap;

import edu.emory.mathcs.backport.java.util.Collections;
import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.transaction.xa.Xid;

import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.transaction.CannotAbortException;
import net.jini.core.transaction.CannotCommitException;
import net.jini.core.transaction.TimeoutExpiredException;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.UnknownTransactionException;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.core.transaction.server.TransactionManager;
import net.jini.core.transaction.server.TransactionParticipant;

/**
 * Transaction manager for the local transactions of a single space proxy.
 */
public class LocalTransactionManager
        implements TransactionManager, Serializable, Remote {
    /**
     * Set by the first recover call only; it is read and written while holding the m_ActiveXtns
     * monitor, so later calls return ids without registering them again.
     */
    private boolean recovered = false;
    private static final long serialVersionUID = 1L;

    /**
     * Taken from the remote space's unique ID, so equals and hashCode treat two managers for the
     * same remote space as equal.
     */
    private String m_MgrId;


    private transient IRemoteJSpace m_RemoteJSpace; // space engine proxy
    private transient IJSpace m_SpaceProxy;

    /**
     * Next id handed out by create, guarded by this object's monitor; init starts it at 1, so an
     * id from create is never 0.
     */
    private transient long m_IdGen;

    /**
     * convenience: used by LocalTransactionReaper to print aborted transaction space
     **/
    private String m_SpaceName;

    /**
     * Maps a transaction id (a Long from create, or a caller-supplied object such as an Xid from
     * recover) to its LocalXtnInfo; an entry being present is what makes a transaction count as
     * active here.
     */
    private transient Map m_ActiveXtns;

    /**
     * Static cache from ProxyComparator to manager, shared by getInstance and destroy.
     */
    private static Hashtable m_LtmInstanceTable = new Hashtable();
    /**
     * Handed to every LocalTransactionLease built by createLease.
     */
    private transient IRemoteLocalTransactionManager m_RemoteLTM;


    /** timeout task **/
    private transient LocalTransactionReaper reaper;


    /**
     * Constructor; the static getInstance(spaceProxy) | getInstance(mapProxy) methods share one instance per proxy.
     *
     * @param SpaceProxy the space proxy
     */
    public LocalTransactionManager(IJSpace SpaceProxy)
            throws RemoteException {
        // A DCacheSpaceImpl is swapped for its remote space, so the name, engine and branch
        // choices below all come from that underlying proxy.
        if (SpaceProxy instanceof DCacheSpaceImpl)
            m_SpaceProxy = ((DCacheSpaceImpl) SpaceProxy).getRemoteSpace();
        else
            m_SpaceProxy = SpaceProxy;

        m_SpaceName = m_SpaceProxy.getName();
        // The resulting proxy must implement IDirectSpaceProxy, otherwise the cast throws
        // ClassCastException before any state is set.
        init(((IDirectSpaceProxy) m_SpaceProxy).getRemoteJSpace());

        // Built last, after init has filled in the id, map and engine that this wrapper refers to.
        m_RemoteLTM = new RemoteLocalTransactionManagerImpl(this);
    }


    private void init(IRemoteJSpace remoteJSpace)
            throws RemoteException {
        m_IdGen = 1;
        m_RemoteJSpace = remoteJSpace;
        m_MgrId = createMgrId(remoteJSpace);

        // The map has to exist before the reaper is created on the next statement, because that
        // thread starts at once and reads m_ActiveXtns.
        m_ActiveXtns = new ConcurrentHashMap();

        /** create and start timeout task **/
        reaper = new LocalTransactionReaper("<" + m_SpaceProxy.getName() + "> Local Transaction Reaper");
    }


    /**
     * Cache key for m_LtmInstanceTable: a clustered proxy matches only the same instance, while
     * other proxies match by their own equals.
     */
    private static final class ProxyComparator {
        private IJSpace space;

        public ProxyComparator(IJSpace space) {
            this.space = space;
        }

        public IJSpace getProxy() {
            return space;
        }

        /**
         * The identity check applies when the other key holds a JSpaceClusteredProxy, so two
         * clustered proxies that are equal but distinct get separate managers.
         */
        public boolean equals(Object obj) {
            if (!(obj instanceof ProxyComparator))
                return false;

            IJSpace proxy2 = ((ProxyComparator) obj).getProxy();

            if (proxy2 instanceof JSpaceClusteredProxy)
                return (proxy2 == space);
            else
                return space.equals(proxy2);
        }

        public int hashCode() {
            return space.hashCode();
        }
    }

    /**
     * Get the local transactions manager of the master space of the map proxy
     *
     * @param mapProxy map proxy
     * @return localTransactionManager
     */
    public static TransactionManager getInstance(IMap mapProxy)
            throws RemoteException {
        // Managers for a map are shared with its master space, so a map and that space proxy get
        // the same instance.
        return getInstance(mapProxy.getMasterSpace());
    }

    /**
     * Get the local transactions manager, one per local space proxy
     *
     * @param spaceProxy space proxy
     */
    public static TransactionManager getInstance(IJSpace spaceProxy)
            throws RemoteException {
        // A null proxy is rejected with an unchecked exception rather than being stored as a key.
        if (spaceProxy == null)
            throw new RuntimeException("LocalTransactionManager.getInstance(): null space proxy.");

        // Double-checked lookup: the first get avoids locking when a manager exists, and the
        // second get under the table lock makes sure two threads racing on the same proxy create
        // only one manager.
        ProxyComparator cmpr = new ProxyComparator(spaceProxy);
        TransactionManager ret = (TransactionManager) m_LtmInstanceTable.get(cmpr);
        if (ret == null) {
            synchronized (m_LtmInstanceTable) {
                ret = (TransactionManager) m_LtmInstanceTable.get(cmpr);
                if (ret == null) {
                    ret = new LocalTransactionManager(spaceProxy);
                    m_LtmInstanceTable.put(cmpr, ret);
                }
            }
        }
        return ret;
    }


    /**
     * The abort operation runs the abort protocol for the specified
     * transaction identifier.
     */
    public void abort(Object xtnId)
            throws UnknownTransactionException,
            CannotAbortException,
            RemoteException {
        // The first lookup is unlocked, so the entry can vanish before the lock is taken;
        // rechecking containsKey under the info's lock lets only one of abort, commit, prepare,
        // cancel or the reaper remove it, and the others get UnknownTransactionException.
        LocalXtnInfo xtnInfo = (LocalXtnInfo) m_ActiveXtns.get(xtnId);
        if (xtnInfo == null)
            throw new UnknownTransactionException("LocalTransactionManager: Abort- cannot abort, xtn "
                    + xtnId + " not active.");

        synchronized (xtnInfo) {
            if (!m_ActiveXtns.containsKey(xtnId))
                throw new UnknownTransactionException("LocalTransactionManager: Abort- cannot abort, xtn "
                        + xtnId + " not active.");
            m_ActiveXtns.remove(xtnId);
        }

        // A Long id is unboxed so the engine receives the primitive-id overload; any other id
        // object goes through the Object overload.
        if (m_SpaceProxy instanceof JSpaceProxy) {
            if (xtnId instanceof Long)
                m_RemoteJSpace.abort(this, ((Long) xtnId).longValue());
            else
                m_RemoteJSpace.abort(this, xtnId);
        } else {
            JSpaceClusteredProxy clusteredProxy = (JSpaceClusteredProxy) m_SpaceProxy;
            ServerTransaction st = createServerTransaction(xtnId);
            IRemoteJSpace gsProxy = clusteredProxy.getTargetSpaceForTransaction(st, false);
            // With no target member, abort returns without contacting a space, although the entry
            // has already been dropped from the map.
            if (gsProxy == null)  //single fail in the cluster
                return;
            if (xtnId instanceof Long)
                gsProxy.abort(this, ((Long) xtnId).longValue());
            else
                gsProxy.abort(this, xtnId);
            //release proxy
            clusteredProxy.getTargetSpaceForTransaction(st, true);
        }
    }


    /**
     * The abort operation runs the abort protocol for the specified
     * transaction identifier.
     */
    public void abort(long id)
            throws UnknownTransactionException,
            CannotAbortException,
            RemoteException {
        abort(Long.valueOf(id));
    }

    /**
     * Abort this transaction; the timeout is ignored.
     *
     * @throws UnknownTransactionException if no such transaction exists
     * @throws RemoteException             if a communication-related
     *                                     exception occurs during the invocation
     */
    public void abort(long id, long timeout)
            throws UnknownTransactionException,
            CannotAbortException,
            TimeoutExpiredException,
            RemoteException {
        abort(Long.valueOf(id));
    }


    /**
     * The commit operation runs the commit protocol for the transaction
     * identifier.
     *
     * @exception UnknownTransactionException xtnId is unknown locally
     * @throws CannotCommitException xtnId is illegal
     */
    public void commit(Object xtnId)
            throws UnknownTransactionException,
            CannotCommitException,
            RemoteException {
        // The entry is removed before the remote call, so if the call fails or the state is
        // neither ACTIVE nor PREPARED, the transaction is no longer tracked here.
        LocalXtnInfo xtnInfo = (LocalXtnInfo) m_ActiveXtns.get(xtnId);
        if (xtnInfo == null)
            throw new UnknownTransactionException("LocalTransactionManager: Abort- cannot commit, xtn "
                    + xtnId + " not active.");

        synchronized (xtnInfo) {
            if (!m_ActiveXtns.containsKey(xtnId))
                throw new UnknownTransactionException("LocalTransactionManager: Abort- cannot commit, xtn "
                        + xtnId + " not active.");
            m_ActiveXtns.remove(xtnId);
        }


        if (m_SpaceProxy instanceof JSpaceProxy) {
            // ACTIVE runs the one-phase prepareAndCommit; PREPARED (set only by a successful
            // prepare or a recovery path) runs the second phase; any other state throws
            // CannotCommitException.
            switch (xtnInfo.state) {
                case TransactionManager.ACTIVE: {
                    if (xtnId instanceof Long)
                        m_RemoteJSpace.prepareAndCommit(this, ((Long) xtnId).longValue());
                    else
                        m_RemoteJSpace.prepareAndCommit(this, xtnId);

                    break;
                }
                case TransactionManager.PREPARED: {
                    if (xtnId instanceof Long)
                        m_RemoteJSpace.commit(this, ((Long) xtnId).longValue());
                    else
                        m_RemoteJSpace.commit(this, xtnId);

                    break;
                }
                default: {
                    throw new CannotCommitException();
                }
            }
        } else {
            // The clustered path applies the same state switch to the member picked for this
            // transaction and then makes the releasing call after the switch.
            JSpaceClusteredProxy clusteredProxy = (JSpaceClusteredProxy) m_SpaceProxy;
            ServerTransaction st = createServerTransaction(xtnId);
            IRemoteJSpace gsProxy = clusteredProxy.getTargetSpaceForTransaction(st, false);
            if (gsProxy == null)  //single fail in the cluster
                return;
            switch (xtnInfo.state) {
                case TransactionManager.ACTIVE: {
                    if (xtnId instanceof Long)
                        gsProxy.prepareAndCommit(this, ((Long) xtnId).longValue());
                    else
                        gsProxy.prepareAndCommit(this, xtnId);

                    break;
                }
                case TransactionManager.PREPARED: {
                    if (xtnId instanceof Long)
                        gsProxy.commit(this, ((Long) xtnId).longValue());
                    else
                        gsProxy.commit(this, xtnId);

                    break;
                }
                default: {
                    throw new CannotCommitException();
                }
            }
            //release proxy
            clusteredProxy.getTargetSpaceForTransaction(st, true);
        }
    }


    /**
     * The commit operation runs the commit protocol for the transaction
     * identifier.
     *
     * @exception UnknownTransactionException xtnId is unknown locally
     * @throws CannotCommitException xtnId is illegal
     */
    public void commit(long id)
            throws UnknownTransactionException,
            CannotCommitException,
            RemoteException {
        commit(Long.valueOf(id));
    }


    /**
     * Commit this transaction; the timeout is ignored.
     *
     * @throws UnknownTransactionException if no such transaction exists
     * @throws CannotCommitException       if this participant can no longer
     *                                     commit the transaction
     * @throws RemoteException             if a communication-related
     *                                     exception occurs during the invocation
     */
    public void commit(long id, long timeout)
            throws UnknownTransactionException,
            CannotCommitException,
            TimeoutExpiredException,
            RemoteException {
        commit(Long.valueOf(id));
    }


    /**
     * This method is called during prepare stage.
     *
     * @return the state returned by the space, or NOTCHANGED when no target space was found
     */
    public int prepare(Object xtnId)
            throws UnknownTransactionException,
            CannotCommitException,
            RemoteException {
        // prepare is allowed only from ACTIVE; a second prepare of the same id fails the state
        // check under the lock.
        LocalXtnInfo xtnInfo = (LocalXtnInfo) m_ActiveXtns.get(xtnId);
        if (xtnInfo == null)
            throw new UnknownTransactionException("LocalTransactionManager: Abort- cannot prepare, xtn "
                    + xtnId + " not active.");

        synchronized (xtnInfo) {
            if (!m_ActiveXtns.containsKey(xtnId)
                    || xtnInfo.state != TransactionManager.ACTIVE)
                throw new UnknownTransactionException("LocalTransactionManager: Abort - cannot prepare, xtn "
                        + xtnId + " not active.");
            // The entry is removed for the duration of the remote prepare, so the reaper and other
            // callers cannot touch it while the space decides.
            m_ActiveXtns.remove(xtnId);
        }

        //after a successful prepare the transaction is registered again as prepared
        int state = TransactionManager.ABORTED;

        if (m_SpaceProxy instanceof JSpaceProxy) {
            if (xtnId instanceof Long)
                state = m_RemoteJSpace.prepare(this, ((Long) xtnId).longValue());
            else
                state = m_RemoteJSpace.prepare(this, xtnId);

            // Only a PREPARED answer puts the entry back, now in PREPARED state, which commit then
            // uses for the second phase; any other answer leaves the id unknown.
            if (state == TransactionManager.PREPARED) {
                xtnInfo.state = state;
                m_ActiveXtns.put(xtnId, xtnInfo);
            }
        } else {
            JSpaceClusteredProxy clusteredProxy = (JSpaceClusteredProxy) m_SpaceProxy;
            ServerTransaction st = createServerTransaction(xtnId);
            IRemoteJSpace gsProxy = clusteredProxy.getTargetSpaceForTransaction(st, false);
            if (gsProxy == null)  //single fail in the cluster
                return TransactionManager.NOTCHANGED;

            if (xtnId instanceof Long)
                state = gsProxy.prepare(this, ((Long) xtnId).longValue());
            else
                state = gsProxy.prepare(this, xtnId);

            // The clustered target is released only when prepare did not succeed, so a prepared
            // transaction keeps its member until commit or abort makes the releasing call.
            if (state == TransactionManager.PREPARED) {
                xtnInfo.state = state;
                m_ActiveXtns.put(xtnId, xtnInfo);
            } else
                //release proxy
                clusteredProxy.getTargetSpaceForTransaction(st, true);
        }

        return state;
    }

    /**
     * Create a new transaction.
     */
    public Created create(Object xtnId, long leaseTime) {
        // Zero, negative and Long.MAX_VALUE lease times become Lease.FOREVER, which the reaper
        // never expires; for example create(5000) stores 5000 and create(0) stores FOREVER.
        long duration = (leaseTime <= 0 || leaseTime == Long.MAX_VALUE) ? Lease.FOREVER : leaseTime;

        long id = 0;
        LocalXtnInfo xtnInfo = null;
        // Taking the id and advancing the counter under the monitor gives concurrent callers
        // distinct ids, e.g. two calls starting with m_IdGen=7 get 7 and 8.
        synchronized (this) {
            id = m_IdGen;
            xtnInfo = new LocalXtnInfo(duration);
            m_IdGen += 1;
        }

        // The lease receives the raw leaseTime and this manager's remote wrapper, while the stored
        // info holds the normalized duration.
        Lease lease = createLease(id, leaseTime);
        Created created = null;
        LocalXtnInfo rc = null;
        created = new Created(id, lease);

        // With no caller-supplied id, the numeric id doubles as the map key, so later long-based
        // calls find it through Long.valueOf.
        if (xtnId == null)
            xtnId = Long.valueOf(id);

        // put replaces atomically; if a previous entry comes back, it is put back and null is
        // returned, so a duplicate caller id yields no Created even though a numeric id was used
        // up.
        rc = (LocalXtnInfo) m_ActiveXtns.put(xtnId, xtnInfo);
        if (rc != null) {// id already in use
            m_ActiveXtns.put(xtnId, rc); //restore old one
            created = null;
        }
        return created;
    }


    /**
     * Create a new transaction with the specified timeout.
     */
    public Created create(long leaseTime) {
        return create(null, leaseTime);
    }


    private Lease createLease(long id, long timeout) {
        return new LocalTransactionLease(id, timeout, m_RemoteLTM);
    }


    /**
     * Retrieve the current state of the transaction as known locally.
     *
     * @param xtnId transaction id
     */
    public int getState(Object xtnId) throws UnknownTransactionException {
        // m_ActiveXtns is transient and readObject only runs default deserialization, so in a
        // deserialized copy the map is null and every id reports ABORTED.
        if (m_ActiveXtns == null)
            return TransactionManager.ABORTED;

        LocalXtnInfo xtnInfo = (LocalXtnInfo) m_ActiveXtns.get(xtnId);
        if (xtnInfo == null)
            throw new UnknownTransactionException("unknown transaction");

        return (xtnInfo.state);
    }


    public int getState(long xtnId) throws UnknownTransactionException {
        return getState(Long.valueOf(xtnId));
    }


    /**
     * Joining participants is not supported; this method does nothing.
     */
    public void join(long xtnId,
                     TransactionParticipant part,
                     long crashCount) {
    }


    /**
     * Equality depends only on m_MgrId, matching hashCode below.
     */
    public boolean equals(Object obj) {
        if (obj instanceof LocalTransactionManager) {
            LocalTransactionManager ltm = (LocalTransactionManager) obj;
            return m_MgrId.equals(ltm.m_MgrId);
        } else
            return false;
    }


    public int hashCode() {
        return m_MgrId.hashCode();
    }


    public String getManagerID() {
        return m_MgrId;
    }


    /**
     * The remote failure is printed and rethrown, so construction fails instead of leaving a
     * manager without an id.
     */
    private String createMgrId(IRemoteJSpace rg_jsSpace) throws RemoteException {
        String ret = null;
        try {
            ret = rg_jsSpace.getUniqueID();
        } catch (RemoteException ex) {
            System.out.println("ERROR: Failed to create LocalTransactionManager ID."
                    + ex.getMessage());
            throw ex;
        }

        return ret;
    }


    /**
     * @serialData Default fields
     */
    private void readObject(ObjectInputStream ois)
            throws IOException, ClassNotFoundException {
        // Only the non-transient fields (m_MgrId, m_SpaceName, recovered) are restored; the
        // engine, proxy, map and reaper stay null in the copy.
        ois.defaultReadObject();
    }


    /**
     * for local transaction only
     */
    public IJSpace getProxy() {
        return m_SpaceProxy;
    }


    /**
     * Check that the transaction is known and still active and return its
     * lease duration (used by LocalTransactionLease)
     */
    public long checkActiveAndGetTimeLimt(Object xtnId)
            throws TransactionException {
        // Any id in the map passes, prepared ones included; the duration is read under the info's
        // lock because renew updates it under the same lock.
        LocalXtnInfo xtnInfo = (LocalXtnInfo) m_ActiveXtns.get(xtnId);
        if (xtnInfo == null)
            throw new TransactionException("LocalTransactionManager: transaction " + xtnId + " not active.");

        long ret = 0;
        synchronized (xtnInfo) {
            ret = xtnInfo.leaseDuration;
        }
        return ret;
    }


    /**
     * Check that the transaction is known and still active and return its
     * lease duration (used by LocalTransactionLease)
     */
    public long checkActiveAndGetTimeLimt(long xtnId)
            throws TransactionException {
        return checkActiveAndGetTimeLimt(Long.valueOf(xtnId));
    }


    /**
     * @param xtnId
     * @return <code>true</code> if this xtnId transaction is active
     * in this Transaction Manager, <code>false</code> otherwise.
     */
    public boolean isActiveTransaction(Object xtnId) {
        // Prepared transactions are in the map as well, so this returns true for them too.
        return m_ActiveXtns.containsKey(xtnId);
    }


    /**
     * cancel this transaction
     */
    public void cancel(Object xtnId)
            throws UnknownLeaseException, RemoteException {
        // Cancelling is the lease-side equivalent of abort and follows the same get, lock, recheck
        // and remove pattern.
        LocalXtnInfo xtnInfo = (LocalXtnInfo) m_ActiveXtns.get(xtnId);
        if (xtnInfo == null)
            throw new UnknownLeaseException("LocalTransactionManager: Can't cancel lease. Transaction: "
                    + xtnId + " not active.");

        synchronized (xtnInfo) {
            // Unlike abort, a PREPARED transaction cannot be cancelled through its lease and gets
            // UnknownLeaseException.
            if (!m_ActiveXtns.containsKey(xtnId)
                    || xtnInfo.state != TransactionManager.ACTIVE)
                throw new UnknownLeaseException("LocalTransactionManager: Can't cancel lease. Transaction: "
                        + xtnId + " not active.");
            m_ActiveXtns.remove(xtnId);
        }

        if (m_SpaceProxy instanceof JSpaceProxy) {
            if (xtnId instanceof Long)
                m_RemoteJSpace.cancelLocalXtn(this, ((Long) xtnId).longValue());
            else
                m_RemoteJSpace.cancelLocalXtn(this, xtnId);
        } else {
            JSpaceClusteredProxy clusteredProxy = (JSpaceClusteredProxy) m_SpaceProxy;
            ServerTransaction st = createServerTransaction(xtnId);
            IRemoteJSpace gsProxy = clusteredProxy.getTargetSpaceForTransaction(st, false);
            if (gsProxy == null)  //single fail in the cluster
                return;
            if (xtnId instanceof Long)
                gsProxy.cancelLocalXtn(this, ((Long) xtnId).longValue());
            else
                gsProxy.cancelLocalXtn(this, xtnId);
            //release proxy
            clusteredProxy.getTargetSpaceForTransaction(st, true);
        }
    }

    /**
     * cancel this transaction
     */
    public void cancel(long xtnId)
            throws UnknownLeaseException, RemoteException {
        cancel(Long.valueOf(xtnId));
    }


    /**
     * renew this transaction
     */
    public void renew(Object xtnId, long extension)
            throws LeaseDeniedException, UnknownLeaseException, RemoteException {
        // Defaults to the single engine; the clustered branch below swaps in the member chosen for
        // the transaction.
        IRemoteJSpace remoteJSpace = m_RemoteJSpace;
        LocalXtnInfo xtnInfo = (LocalXtnInfo) m_ActiveXtns.get(xtnId);
        if (xtnInfo == null)
            throw new UnknownLeaseException("LocalTransactionManager: Can't renew lease. Transaction: "
                    + xtnId + " not active.");

        synchronized (xtnInfo) {
            if (!m_ActiveXtns.containsKey(xtnId))
                throw new UnknownLeaseException("LocalTransactionManager: Can't cancel lease. Transaction: "
                        + xtnId + " not active.");
            // A prepared transaction is already out of the reaper's reach, so renewing it returns
            // silently without changing its times or calling the space.
            if (xtnInfo.state == TransactionManager.PREPARED)
                return;

            // Long.MAX_VALUE and Lease.ANY mean no expiry, e.g. renew(id, Lease.ANY) stores
            // FOREVER, while the remote call below still receives the original extension.
            long extension1 = (extension == Long.MAX_VALUE || extension == Lease.ANY) ? Lease.FOREVER : extension;
            // Restarting the clock makes the reaper's expiry now plus the extension: renewing with
            // 10000 at time 50000 moves expiry to 60000 whatever was left before.
            xtnInfo.startTime = SystemTime.timeMillis();
            xtnInfo.leaseDuration = extension1;

            // If no clustered member is found, the local times have already been updated and the
            // method returns without a remote renew.
            if (m_SpaceProxy instanceof JSpaceClusteredProxy) {
                JSpaceClusteredProxy clusteredProxy = (JSpaceClusteredProxy) m_SpaceProxy;
                ServerTransaction st = createServerTransaction(xtnId);
                remoteJSpace = clusteredProxy.getTargetSpaceForTransaction(st, false);
                if (remoteJSpace == null)  //single fail in the cluster
                    return;
            }

            if (xtnId instanceof Long)
                remoteJSpace.renewLocalXtn(this, ((Long) xtnId).longValue(), extension);
            else
                remoteJSpace.renewLocalXtn(this, xtnId, extension);
        }
    }

    /**
     * renew this transaction
     */
    public void renew(long xtnId, long extension)
            throws LeaseDeniedException, UnknownLeaseException, RemoteException {
        renew(Long.valueOf(xtnId), extension);
    }


    /**
     * Returns one slot per root, in the same order as roots; a null slot means that id raised
     * nothing here.
     */
    public Exception[] cancelAll(long[] roots)
            throws RemoteException {
        int len = roots.length;
        Exception[] results = new Exception[len];
        //iterate all and test if valid

        if (m_SpaceProxy instanceof JSpaceClusteredProxy) {
            // Clustered proxies cancel one at a time through cancel, so each id is routed to its
            // own member and its failure lands in its own slot.
            for (int i = 0; i < len; i++) {
                try {
                    cancel(roots[i]);
                } catch (UnknownLeaseException ex) {
                    results[i] = ex;
                } catch (RemoteException ex) {
                    results[i] = ex;
                }
            }
            return results;

        } else {
            // Tracks whether any root was removed locally; if none were, the space is not called
            // and only the local errors come back.
            boolean activefound = false;

            for (int i = 0; i < len; i++) {
                Long xtnKey = Long.valueOf(roots[i]);
                LocalXtnInfo xtnInfo = (LocalXtnInfo) m_ActiveXtns.get(xtnKey);
                if (xtnInfo == null) {
                    results[i] = new UnknownLeaseException("LocalTransactionManager: Can't cancel lease. Transaction: "
                            + roots[i] + " not active.");
                    continue;
                }

                synchronized (xtnInfo) {
                    if (!m_ActiveXtns.containsKey(xtnKey)
                            || xtnInfo.state != TransactionManager.ACTIVE) {
                        results[i] = new UnknownLeaseException("LocalTransactionManager: Can't cancel lease. Transaction: "
                                + roots[i] + " not active.");
                        continue;
                    }
                    // Only ACTIVE entries are removed here; unknown or prepared ids get an
                    // UnknownLeaseException in their slot and the loop moves on.
                    m_ActiveXtns.remove(xtnKey);
                    activefound = true;
                }
            }
            // When at least one root was active, the whole roots array goes to the engine and its
            // result array replaces the local one.
            if (!activefound)
                return results;
        }

        //at least one was active: cancel all in the space

        results = m_RemoteJSpace.cancelAllLocalXtn(this, roots);
        return results;
    }


    /**
     * timeouts is indexed in step with roots, so it must be at least as long; each slot holds the
     * exception from that renew, or null.
     */
    public Object[] renewAll(long[] roots, long[] timeouts)
            throws RemoteException {
        int len = roots.length;
        Exception[] results = new Exception[len];

        for (int i = 0; i < len; i++) {
            try {
                renew(roots[i], timeouts[i]);
            } catch (UnknownLeaseException ex) {
                results[i] = ex;
            } catch (LeaseDeniedException ex) {
                results[i] = ex;
            } catch (RemoteException ex) {
                results[i] = ex;
            }
        }

        return results;
    }


    /**
     * Numeric ids map to a plain ServerTransaction over the long value; any other id, such as an
     * Xid from recover, is wrapped in GSServerTransaction.
     */
    private ServerTransaction createServerTransaction(Object lrmXtnID) {
        ServerTransaction st = null;
        if (lrmXtnID instanceof Long)
            st = new ServerTransaction(this,
                    ((Long) lrmXtnID).longValue());
        else
            st = new GSServerTransaction(this,
                    lrmXtnID);
        return st;
    }


    /**
     * Per-transaction record, always accessed under its own monitor; startTime plus leaseDuration
     * gives the expiry time the reaper compares against.
     */
    private static final class LocalXtnInfo {
        //for existance lease xtn
        public long startTime;  //ms
        public long leaseDuration; //ms
        public int state;


        public LocalXtnInfo(long leaseDuration) {
            // New records start ACTIVE, which includes the ones recover registers, so committing a
            // recovered id takes the prepareAndCommit branch.
            this.state = TransactionManager.ACTIVE;
            //for existence lease xtn
            this.startTime = SystemTime.timeMillis();
            this.leaseDuration = leaseDuration;
        }
    }

    /**
     * Returns the ids of the prepared transactions of the target spaces;
     * they are registered as active only on the first call.
     */
    public Xid[] recover() throws RemoteException {

        // A clustered proxy queries every member it reports; otherwise the single engine is the
        // only source.
        IRemoteJSpace[] gsProxies;
        if (m_SpaceProxy instanceof JSpaceClusteredProxy) {
            gsProxies = ((JSpaceClusteredProxy) m_SpaceProxy).getTargetSpaceMemberProxies();
        } else
            gsProxies = new IRemoteJSpace[]{m_RemoteJSpace};

        java.util.ArrayList temparray = new java.util.ArrayList();
        // Each member is asked for its PREPARED transactions, and all results are gathered into
        // one list in member order.
        for (int i = 0; i < gsProxies.length; i++)
            Collections.addAll(temparray, ((IInternalRemoteJSpaceAdmin) gsProxies[i]).getTransactionsInfo(TransactionManager.PREPARED, TransactionManager.PREPARED));

        Xid[] retval = new Xid[temparray.size()];

        int index = 0;
        // Every returned transaction is cast to GSServerTransaction and its id to Xid, so
        // retval[i] lines up with temparray entry i.
        for (Iterator iter = temparray.iterator(); iter.hasNext(); )
            retval[index++] = (Xid) ((GSServerTransaction) ((TransactionInfo) iter.next()).getTrasaction()).getId();

        // The check and set of recovered happen under the map's monitor, so concurrent first calls
        // register the ids only once.
        synchronized (m_ActiveXtns) {
            if (recovered == false) {
                recovered = true;
                for (int i = 0; i < temparray.size(); i++) {
                    long duration = ((TransactionInfo) temparray.get(i)).getLease();
                    // Each recovered Xid gets a fresh record whose duration is the lease reported
                    // by the space and whose start time is now.
                    m_ActiveXtns.put(retval[i], new LocalXtnInfo(duration));
                }
            }
        }
        return retval;
    }

    /**
     * Daemon thread that aborts timed out local transactions
     **/
    private final class LocalTransactionReaper extends Thread {
        /**
         * Asynchronous polling interval. By default transaction lease aborted
         * once in 2 seconds.
         **/
        private final static long INTERVAL_MILLIS = 1000L * 2;

        /**
         * The time that the next cycle should run.
         **/
        private long nextRunTime = SystemTime.timeMillis();

        /**
         * Creates and starts the reaper thread with the given name.
         **/
        public LocalTransactionReaper(String name) {
            setName(name);
            // As a daemon the reaper does not keep the JVM alive, and the thread is started here
            // inside the constructor, during init.
            setDaemon(true);
            start();
        }


        /**
         * Periodically aborts expired transactions.
         */
        public void run() {
            // Loops until interrupted; an InterruptedException restores the flag and leaves the
            // loop, while any other exception is printed and the next cycle still runs.
            while (!isInterrupted()) {
                try {
                    waitForNextCycle();

                    abortExpiredTransactions();
                } catch (InterruptedException ex) {
                    interrupt();
                    break;
                } catch (Exception ex) {
                    /* mustn't stop this task execution */
                    System.err.println(getName() + " - caught Exception: " + ex);
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Waits for the interval between cycles.
         */
        private final void waitForNextCycle()
                throws InterruptedException {
            // Schedules at a fixed rate: with nextRunTime 10000 and the clock at 10500,
            // nextRunTime becomes 12000 and the thread waits 1500 ms.
            synchronized (this) {
                nextRunTime += INTERVAL_MILLIS;
                long waitTime = nextRunTime - SystemTime.timeMillis();
                // If a cycle overran the target (clock at 12500 for a target of 12000), the
                // schedule resets to now and the next cycle starts at once instead of catching up.
                if (waitTime <= 0) {
                    nextRunTime = SystemTime.timeMillis();
                } else {
                    wait(waitTime);
                }
            }
        }

        /**
         * Abort all active expired transactions
         **/
        private void abortExpiredTransactions() {
            // The map's iterator tolerates concurrent puts and removes, so entries may be added or
            // dropped by other calls while this loop runs.
            if (m_ActiveXtns.isEmpty()) {
                //nothing to do
                return;
            }

            Iterator iter = m_ActiveXtns.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry me = (Map.Entry) iter.next();
                Object xid = me.getKey();
                LocalXtnInfo li = (LocalXtnInfo) me.getValue();
                if (li == null) continue;

                // The lock and recheck mirror abort's, so an entry committed, cancelled or
                // prepared since it was read is skipped.
                synchronized (li) {
                    //check if it is not became null (removed from m_ActiveXtns)
                    if (!m_ActiveXtns.containsKey(xid) || li.state == TransactionManager.PREPARED)
                        continue;

                    // FOREVER and 0 durations never expire here, so only finite positive leases
                    // are aborted.
                    if (li.leaseDuration == Lease.FOREVER || li.leaseDuration == 0L) {
                        continue;
                    }
                    // Expiry is strict: with startTime 1000 and duration 5000, the transaction is
                    // aborted on the first cycle that sees the clock past 6000.
                    long expireTime = li.leaseDuration + li.startTime;
                    if (SystemTime.timeMillis() <= expireTime)
                        continue;

                    try {
                        // abort locks this same info again, which Java monitors allow because they
                        // are reentrant; failures are only printed so that the loop goes on to the
                        // next entry.
                        abort(xid);  //this one removes from m_ActiveXtns

                        System.out.println("WARNING: Local transaction id= " + xid + " timed out, transaction aborted by LocalTransactionManager.");
                        if (m_SpaceName != null)
                            System.out.println(" space =  " + m_SpaceName);
                    } catch (Exception ex) {
                        System.out.println("WARNING: Failed while trying to abort Local transaction, id= "
                                + xid + " (may have already been aborted). Cause: " + ex);
                    }
                }
            }//while
        }
    }//class LocalTransactionReaper

    /**
     * Removes the cached entry keyed by the stored proxy and interrupts the reaper, which ends its
     * loop either in its wait or at the next loop check.
     */
    public void destroy() {
        ProxyComparator cmpr = new ProxyComparator(getProxy());
        m_LtmInstanceTable.remove(cmpr);
        if (reaper != null)
            reaper.interrupt();
    }
}
