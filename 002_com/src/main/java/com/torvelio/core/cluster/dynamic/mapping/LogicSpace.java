/*
 * One logic's set of holders: a list of members indexed by backup slot, with slot 0 as the owner,
 * plus a usage lock that gates work on the logic. Workers hold the read side through use and
 * unUse. A transfer goes through lock and then unLock, which marks the logic invalid for good, so
 * later use() calls throw NotLogicOwnerException naming the current owner.
 */
package com.torvelio.core.cluster.dynamic.mapping;

import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.cluster.dynamic.Locker;
import com.torvelio.core.cluster.dynamic.NotLogicOwnerException;

import java.util.concurrent.ConcurrentHashMap;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReadWriteLock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReentrantReadWriteLock;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LogicSpace implements Serializable {

    private final LinkedList<PhysicalSpace> _copies;

    private final ReadWriteLock _usage = new ReentrantReadWriteLock();

    /**
     * Only unLock writes this, and only to false, so a logic once unlocked stays rejected.
     */
    private boolean isValid = true;

    private final Integer _logicID;

    private final ConcurrentHashMap<String, JSpaceClusteredProxy.LBProxyHolder> _proxies;
    /**
     * One Locker thread, started at class load and shared by every LogicSpace for write-lock
     * handling.
     */
    private static final Locker _locker = new Locker();
    static {
        _locker.start();
    }

    public LogicSpace(ConcurrentHashMap<String, JSpaceClusteredProxy.LBProxyHolder> proxies, Integer logicID, LinkedList<PhysicalSpace> copies) {
        _copies = copies;
        _logicID = logicID;
        _proxies = proxies; // for exceptions
    }

    public PhysicalSpace setPhyical(int backupID, PhysicalSpace physical) {
        return _copies.set(backupID, physical);
    }

    public PhysicalSpace getPhyical(int backupID) {
        return _copies.get(backupID);
    }

    /**
     * Keeps the list length by appending the current owner after the removal: [A, B, C] minus slot
     * 0 becomes [B, C, B].
     */
    public PhysicalSpace removePhyical(int backupID) {
        PhysicalSpace old = _copies.remove(backupID);
        PhysicalSpace owner = _copies.getFirst();
        _copies.addLast(owner);

        return old;
    }

    public boolean removePhyical(PhysicalSpace physical) {
        boolean success = _copies.remove(physical);
        if (success) {
            PhysicalSpace owner = _copies.getFirst();
            _copies.addLast(owner);
        }
        return success;
    }

    public void use() throws NotLogicOwnerException {
        _usage.readLock().lock();
        // Checked after taking the read lock, and the lock is released before throwing, so a
        // rejected caller holds nothing.
        if (!isValid) {
            _usage.readLock().unlock();
            throw new NotLogicOwnerException(_proxies.get(getOwnerName()),
                    _logicID,
                    0);
        }
    }

    public void unUse() {
        _usage.readLock().unlock();
    }

    public void lock() {

        _locker.lock(_usage.writeLock(), true);
    }

    public void unLock() {
        // Invalidated before the write lock goes to the Locker, so readers that get in afterwards
        // see it.
        isValid = false;

        _locker.lock(_usage.writeLock(), false);

    }

    public boolean isOwner(String physicalName) {

        return physicalName.equals(getOwnerName());
    }

    public String getOwnerName() {
        return _copies.get(0).getName();
    }

    public boolean isHolder(String physicalName) {

        Iterator<PhysicalSpace> iter = _copies.iterator();
        while (iter.hasNext()) {
            PhysicalSpace space = iter.next();
            if (physicalName.equals(space.getName()))
                return true;
        }

        return false;
    }

    List<PhysicalSpace> getPhysicalSpaces() {
        return _copies;
    }

}
