/*
 * Extends SpaceEngine so that writes, reads, takes, updates and most counts are bracketed by
 * startUsing and stopUsing calls on a DynamicClusterManager. Each operation releases the manager
 * with the int that startUsing returned. initCluster must run before any of these operations. It
 * swaps in the dynamic entry and template holder factories, creates the manager either from the
 * cluster policy or from an existing manager, and publishes it through an InitializeLock. Matching
 * adds a logic-space check before the base field comparison, so a template matches only entries in
 * its own logic space unless the template's space is -1.
 */
package com.torvelio.support;

import com.torvelio.core.AnswerPacket;
import com.torvelio.core.CreateException;
import com.torvelio.core.EntryHolder;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.JSpaceImpl;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.IJSpaceProxyListener;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.cluster.dynamic.InitializeLock;
import com.torvelio.core.cluster.dynamic.kernel.DynamicEntryHolder;
import com.torvelio.core.cluster.dynamic.kernel.DynamicTemplateHolder;
import com.torvelio.core.cluster.dynamic.mapping.DynamicClusterManager;
import com.torvelio.core.sadapter.IStorageAdapter;

import java.rmi.RemoteException;

import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

/****************************************************************************
 * The space created according to a dynamic cluster policy<br>
 * It includes a reference to a cluster manager that holds cluster view
 * and redirection info.
 ****************************************************************************
 */

public class DynamicClusterSpace extends SpaceEngine {
    /**
     * Cluster manager for the remote dynamic space
     */
    public DynamicClusterManager clusterManager;

    /**
     * Holder of the current cluster manager
     */
    private InitializeLock<DynamicClusterManager> managerHolder = new InitializeLock<DynamicClusterManager>(null);


    /**
     * Only passes its arguments to SpaceEngine; clusterManager stays null until initCluster is
     * called.
     */
    public DynamicClusterSpace(JSpaceImpl localSpace, String spaceName,
            String containerName, ClusterPolicy clusterPolicy,
            IStorageAdapter storageAdapter, boolean xaEnabled,
            boolean initialLoadOnly, JSpaceAttributes attr)
            throws CreateException {
        super(localSpace, spaceName, containerName, clusterPolicy,
                storageAdapter, xaEnabled, initialLoadOnly, attr);
    }

    public void initCluster(DynamicClusterManager manager) {
        try {
            // The factories are replaced before the manager exists, so every holder created from
            // here on is one of the dynamic kinds that matchFieldsExceptIndex later casts to.
            entryHolderFactory = DynamicEntryHolder.DynamicEntryHolderFactory.getInstance();
            templateHolderFactory = DynamicTemplateHolder.DynamicTemplateHolderFactory.getInstance();

            //create the cluster manager
            String spaceUniqueName = space.containerName + ':' + space.spaceName;

            // The manager is named containerName:spaceName, so container "c1" and space "s" give
            // "c1:s". With no manager passed in, the logic member and copy counts come from the
            // cluster policy; otherwise the new manager is built from the given one.
            if (manager == null) {
                clusterManager = new DynamicClusterManager(space,
                        clusterPolicy._logicMembers,
                        clusterPolicy._logicCopies,
                        spaceUniqueName, space.spaceName);
            } else {
                clusterManager = new DynamicClusterManager(space, manager,
                        spaceUniqueName, space.spaceName);
            }

            // setting replicator as mapping events listener
            if (replicator != null) {
                // Registered only when a replicator exists, so that mapping events reach
                // replication; with a null replicator no listener is set.
                clusterManager.setMappingListener(replicator);
            }


            //set the cluster manager
            managerHolder.setInitialized(clusterManager);

        } catch (Exception e) {
            // Any failure, including one from the manager constructors, becomes unchecked, and
            // managerHolder is then never set, although the holder factories have already been
            // replaced.
            throw new RuntimeException("Failed to initialize the dynamic cluster manager", e);
        }
    }

    public DynamicClusterManager getClusterManager() {
        // Reads the value that initCluster published through the lock, not the public field.
        return managerHolder.get();
    }

    public Object writeInContext(OperationContext ctx, EntryPacket entryPacket,
            Transaction txn, long leaseTime, boolean newRouter,
            RedoConfirmation redoConfirmation, String uid,
            SpaceContext sc, boolean bLocalProxy, long localXtnLeaseTime, boolean newRouterOrig)
            throws TransactionException, UnusableEntryException,
            UnknownTypeException, RemoteException {
        // startUsing returns a reason code that must be handed back unchanged to stopUsing. The
        // finally block makes sure the release happens even when the base write throws.
        int reason = clusterManager.startUsing(entryPacket, true);

        try {
            return super.writeInContext(ctx, entryPacket, txn, leaseTime,
                    newRouter, redoConfirmation, uid, sc, bLocalProxy,
                    localXtnLeaseTime, newRouterOrig );
        }
        finally {
            clusterManager.stopUsing(reason);
        }
    }

    public AnswerPacket readOrTake(EntryPacket entryPacket, Transaction txn,
            long readTimeout, boolean ifExists, boolean take,
            IJSpaceProxyListener jspaceListener, int proxyAnswerId,
            SpaceContext sc, boolean returnOnlyUid, short[] extendedMatchCodes,
            boolean newRouter, RedoConfirmation redoConfirmation,
            long localXtnLeaseTime, int operationModifiers )
            throws TransactionException, UnusableEntryException,
            UnknownTypeException, RemoteException {
        // Uses the same bracket as writes. A blocking read or take keeps the manager in use for
        // its whole wait, because stopUsing runs only after super returns.
        int reason = clusterManager.startUsing(entryPacket, true);

        try {
            return super.readOrTake(entryPacket, txn, readTimeout, ifExists, take,
                    jspaceListener, proxyAnswerId, sc, returnOnlyUid, extendedMatchCodes,
                    newRouter, redoConfirmation, localXtnLeaseTime,
                    operationModifiers );
        } finally {
            clusterManager.stopUsing(reason);
        }
    }


    public AnswerPacket updateInContext(OperationContext ctx,
            EntryPacket entryPacket, Transaction txn, long lease,
            long timeToWait, IJSpaceProxyListener listener, int proxyAnswerId,
            SpaceContext sc, boolean firstPhase, boolean newRouter,
            RedoConfirmation redoConfirmation, long localXtnLeaseTime,
            int modifiers, boolean dataPathBlock) throws UnusableEntryException, UnknownTypeException, TransactionException, RemoteException {

        // Updates pass the packet and true to startUsing, like the other operations, and release
        // the manager in finally.
        int reason = clusterManager.startUsing(entryPacket, true);
        try {
            return super.updateInContext(ctx,entryPacket, txn, lease, timeToWait, listener, proxyAnswerId, sc, firstPhase, newRouter, redoConfirmation, localXtnLeaseTime, modifiers,dataPathBlock);

        } finally {
            clusterManager.stopUsing(reason);
        }
    }

    /**
     * Counts in the template's logic space, held here (a count of any logic space counts all the
     * entries of this space).
     */
    public int count(EntryPacket template, Transaction txn, SpaceContext sc, long localXtnLeaseTime,
            short[] extendedMatchCodes, int readModifiers) throws UnusableEntryException,
            UnknownTypeException, TransactionException, RemoteException {
        // A template whose _logicID is DONT_CARE_LOGIC is counted directly, without startUsing or
        // stopUsing; any other logic ID is bracketed like the other operations.
        if (template._logicID == DynamicClusterManager.DONT_CARE_LOGIC)
            return super.count(template, txn, sc, localXtnLeaseTime, extendedMatchCodes, readModifiers);
        int reason = clusterManager.startUsing(template, true);
        try {
            return super.count(template, txn, sc, localXtnLeaseTime, extendedMatchCodes, readModifiers);
        } finally {
            clusterManager.stopUsing(reason);
        }
    }

    /**
     * Matches the fields of a template to an entry.
     * The template Logic Group should be either the same as the entry group or -1.
     */
    public boolean matchFieldsExceptIndex(EntryHolder entry,
            TemplateHolder template, int index,
            boolean alreadyExclusive) {
        // Both casts rely on the holders coming from the dynamic factories set in initCluster; a
        // plain holder would throw ClassCastException.
        DynamicTemplateHolder tmpl = (DynamicTemplateHolder) template;
        DynamicEntryHolder ent = (DynamicEntryHolder) entry;

        // A template in space 2 against an entry in space 3 returns false. A template in space -1
        // against an entry in space 3 goes on to the field comparison, and so do equal spaces.
        if (tmpl._logicSpace != ent._logicSpace) {
            if (tmpl._logicSpace != -1) {
                return false;
            }
        }

        // Reached only when the logic spaces agree or the template's space is -1.
        return super.matchFieldsExceptIndex(entry, template, index,
                alreadyExclusive);
    }
}
