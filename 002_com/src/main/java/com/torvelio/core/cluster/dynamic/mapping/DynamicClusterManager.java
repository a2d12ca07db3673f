/*
 * Extends the logic-to-physical map with the local member's view of it. Callers bracket work on a
 * logic with startUsing and stopUsing. A sending member brackets a transfer with startSendingSpace
 * and finishSendingSpace, and a receiving member pulls a slot with retrieverSpace. Every ownership
 * change goes through changeMapping, which updates per-slot counters and the BackupCounters when
 * the local member gains or loses a slot; the BackupCounters listener hears members join or leave.
 */
package com.torvelio.core.cluster.dynamic.mapping;

import com.torvelio.core.EntryPacket;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.SpaceCopyStatus;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.cluster.dynamic.Locker;
import com.torvelio.core.cluster.dynamic.LogicSpacesRetriever;
import com.torvelio.core.cluster.dynamic.NotLogicOwnerException;
import com.torvelio.support.DirectoryServiceManager;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DynamicClusterManager extends LogicSpaceMap {
    private static Logger _logger = Logger.getLogger("com.mileren.core.cluster.dynamic");

    public static final int DONT_CARE_LOGIC = -1;

    public static final int ONLY_OWNER_LOGIC = -2;

    private static final Integer ZERO = 0;

    /**
     * Net count, per backup slot, of logics this member gained minus lost through changeMapping;
     * ownership held from construction is not counted here.
     */
    private transient int[] _backupOwnerCounters;

    private transient String _localName;

    private transient LogicSpacesRetriever _retriever;

    private transient String _clusterName;

    private transient IRemoteJSpace _localSpace;

    private transient Locker _locker;

    /**
     * Per member name, the slots it holds in logics this member owns; kept by notifyChange.
     */
    private transient BackupCounters _backupsCounters;

    public DynamicClusterManager(IRemoteJSpace localSpace,
            DynamicClusterManager map,
            String localName,
            String clusterName) {
        // Transient fields of map are not carried over; init rebuilds them for this member.
        super(map);
        init(localSpace, localName, clusterName);
    }

    public DynamicClusterManager(IRemoteJSpace localSpace,
            int logical,
            int backup,
            String localName,
            String clusterName) {
        // The new map gives every slot of every logic to localName.
        super(logical, backup, localName);
        init(localSpace, localName, clusterName);
    }

    private void init(IRemoteJSpace localSpace, String localName, String clusterName) {
        _backupOwnerCounters = new int[backupSize()];
        _backupsCounters = new BackupCounters();
        _localName = localName;
        _clusterName = clusterName;
        _localSpace = localSpace;

        StringTokenizer tk = new StringTokenizer(localName, ":");

        // the lookup service the container registers in: the unicast one when configured, else any
        String lookupHost = DirectoryServiceManager.unicastLookupHost();
        if (lookupHost == null)
            lookupHost = "*";
        String memberUrl = "jini://" + lookupHost + "/" + tk.nextToken() + "/" + tk.nextToken();
        SpaceURL spaceURL = null;
        try {
            spaceURL = SpaceURLParser.parseURL(memberUrl);
        } catch (MalformedURLException e1) {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, "Failed parsing member space url:", e1);
            // ignore
        }

        // If parsing failed, spaceURL is null and the holder is still built with it.
        JSpaceClusteredProxy.LBProxyHolder lb = new JSpaceClusteredProxy.LBProxyHolder(localName, spaceURL, localSpace);
        // When localName is already mapped, as after the second constructor, only its proxy is
        // added.
        addPhysical(localName, lb);
        // the logics this node holds from the start count as gained, so that losing them decrements
        for (int i = 0; i < logicalSize(); i++)
            if (_logics[i].isOwner(localName))
                notifyChange(null, localName, i, 0);
        // Started after the counting above. For example, 2 logics with 2 backups from the second
        // constructor make four incBackup calls for localName, leaving its count at 4 with no join
        // event, because no listener can be set yet.
        _retriever = new LogicSpacesRetriever(this);
        _retriever.start();
    }

    public void stopUsing(int logicalID) {
        stopUsing(logicalID, false);
    }

    /**
     * moved is true after a transfer, and unLock then invalidates the logic for later users;
     * otherwise unUse releases the read hold taken by use().
     */
    private void stopUsing(int logicalID, boolean moved) {
        try {
            readLock();

            LogicSpace logic = _logics[logicalID];
            if (moved)
                logic.unLock();
            else
                logic.unUse();

        } finally {
            readUnlock();
        }

    }

    /**
     * Returns the packet's logic ID when this member owns it and use() succeeds; otherwise throws
     * NotLogicOwnerException with the owner's proxy. use() itself throws the same exception after
     * unLock.
     */
    public int startUsing(EntryPacket packet, boolean asOwner) throws NotLogicOwnerException {
        int logicID = packet._logicID;
        if (startUsing(logicID, asOwner, true))
            return logicID;

        String owner = getPhysicalName(logicID);
        throw new NotLogicOwnerException(_LBproxies.get(owner), logicID, 0);

    }

    /**
     * readLock picks use() or the exclusive lock(); false means asOwner was false or slot 0 names
     * another member. The map read lock guards only the lookup.
     */
    private boolean startUsing(int logicalID, boolean asOwner, boolean readLock)
            throws NotLogicOwnerException {
        try {
            readLock();

            LogicSpace space = _logics[logicalID];

            if (asOwner && space.isOwner(_localName))
                if (readLock)
                    space.use();
                else
                    space.lock();
            else
                return false;

        } finally {
            readUnlock();
        }
        return true;
    }

    public void addPhysical(String physicalName, JSpaceClusteredProxy.LBProxyHolder proxy) {
        try {
            writeLock();

            addPhysical(physicalName);
            // super.addPhysical re-enters the reentrant write lock; putIfAbsent keeps a proxy
            // already registered under that name.
            _LBproxies.putIfAbsent(physicalName, proxy);

        } finally {
            writeUnlock();
        }

    }

    public void removePhysical(String physicalName) {
        super.removePhysical(physicalName);
        // Runs after super.removePhysical has released the map write lock.
        _LBproxies.remove(physicalName);

    }

    public boolean isOwner(Integer logic) {
        try {
            readLock();

            return _physicals.get(_localName).isOwner(logic);
        } finally {
            readUnlock();
        }
    }

    public boolean startSendingSpace(Integer logicID, Integer backupNum)
            throws NotLogicOwnerException {
        // Calls lock() on the logic when this member owns it and returns false otherwise;
        // backupNum is not consulted.
        return startUsing(logicID, true, false);
    }

    public void finishSendingSpace(String targetName, Integer logicID, int backupNum)
            throws NotLogicOwnerException {

        // Remaps before unlocking. unLock marks the logic invalid, and use() calls that then get
        // the read lock throw with the proxy of targetName, since getOwnerName already names it.
        changeMapping(_localName, targetName, logicID, backupNum);
        stopUsing(logicID, true);

    }

    /**
     * Pulls one logic slot from its current owner while holding the map write lock for the whole
     * copy. Ownership is claimed before copying and reverted if the copy reports a cause
     * exception or fails remotely.
     */
    public boolean retrieverSpace(int logicID, int backupNum) {
        String name = null;

        try {
            if (_logger.isLoggable(Level.FINE))
                _logger.fine("Try to retrieve logicID=" + logicID + " ,backupNum=" + backupNum);

            // claim for update map
            writeLock();

            // get from where retrieve
            name = _logics[logicID].getOwnerName();
            JSpaceClusteredProxy.LBProxyHolder proxy = _LBproxies.get(name);

            // set owner
            changeMapping(name, _localName, logicID, backupNum);

            // clone space
            SpaceCopyStatus status = ((IInternalRemoteJSpaceAdmin) _localSpace)
                    .spaceCopy(
                            proxy.m_SpaceURL.getURL(),
                            new MigrationEntryPacket(logicID, backupNum),
                            true,
                            1000);

            if (status.getCauseException() == null)
                return true;
            else {
                Exception e = status.getCauseException();
                if (_logger.isLoggable(Level.FINE))
                    _logger.log(Level.FINE,
                            "Fail to retrieve logicID=" + logicID + " ,backupNum=" + backupNum,
                            e);
                status.getCauseException().printStackTrace();
                // revert owner
                changeMapping(_localName, name, logicID, backupNum);
                return false;
            }

        } catch (RemoteException ex) {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE,
                        "Fail to retrieve logicID=" + logicID + " ,backupNum=" + backupNum,
                        ex);
            // name was set before the only remote call, so this reverts to the previous owner.
            changeMapping(_localName, name, logicID, backupNum);
            return false;
        } finally {
            // release map lock
            writeUnlock();

            if (_logger.isLoggable(Level.FINE))
                _logger.fine("Finish retrieving logicID=" + logicID + " ,backupNum=" + backupNum);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvelio.core.cluster.dynamic.mapping.LogicSpaceMap#changeMapping(java.lang.String,
     * java.lang.String, int, int)
     */
    public boolean changeMapping(String oldPhysicalName,
            String newPhysicalName,
            int logicalID,
            int backupID) {
        try {
            writeLock();

            // super.changeMapping returns false unless oldPhysicalName owns the logic; nothing is
            // counted in that case.
            boolean changed = super.changeMapping(oldPhysicalName, newPhysicalName, logicalID,
                    backupID);

            if (changed) {
                // Example: local A gives logic 3 slot 0 to B, so _backupOwnerCounters[0] drops by
                // one and notifyChange decrements A and each other copy holder.
                if (_localName.equals(oldPhysicalName)) {
                    _backupOwnerCounters[backupID]--;
                    notifyChange(oldPhysicalName, newPhysicalName, logicalID, backupID);
                } else if (_localName.equals(newPhysicalName)) {
                    _backupOwnerCounters[backupID]++;
                    // Backup counters are updated when the local node gains or loses the slot.
                    notifyChange(oldPhysicalName, newPhysicalName, logicalID, backupID);
                }

            }

            return changed;
        } finally {
            writeUnlock();
        }
    }

    /**
     * Runs after the map shows the new holder. For slot 0 it moves this member's counts for a
     * whole logic in or out. For a backup slot it shifts one count from the old holder to the new
     * one, and does so only while this member owns the logic.
     */
    private void notifyChange(String oldPhysicalName,
            String newPhysicalName,
            int logicalID,
            int backupID) {
        if (backupID == 0) { // owner copy changed
            List<PhysicalSpace> physics = _logics[logicalID].getPhysicalSpaces();

            if (_localName.equals(oldPhysicalName) && !_localName.equals(newPhysicalName)) {
                // slot 0 already names the new owner: the old one is the name counted for it
                for (int i = 0; i < physics.size(); i++) {
                    _backupsCounters.decBackup(i == 0 ? oldPhysicalName : physics.get(i).getName());
                }
            } else if (_localName.equals(newPhysicalName) && !_localName.equals(oldPhysicalName)) {
                // Example: copies [B, C] become [A, C] when local A takes slot 0, so A and C each
                // gain one; if A later gives slot 0 to D, [D, C] gives decrements for A and C.
                for (int i = 0; i < physics.size(); i++) {
                    _backupsCounters.incBackup(physics.get(i).getName());
                }
            }
        } else {
            if (_localName.equals(_logics[logicalID].getOwnerName())) {
                _backupsCounters.incBackup(newPhysicalName);
                _backupsCounters.decBackup(oldPhysicalName);
            }

        }

    }

    public String getLocalName() {
        return _localName;
    }

    public void setMappingListener(MappingListener listener) {
        // The listener hears only later transitions, because init counts before a listener can be
        // set.
        _backupsCounters.setMappingListener(listener);
    }
}
