/*
 * Takes a snapshot of a template or SQL query on a clustered space and stores the resulting
 * EntrySnapshot on the action. onAction keeps retrying. When a RemoteException occurs it switches
 * rj to whatever space findAnyAvailableSpace returns, and gives up only when that is null.
 * internalSnapshot turns the entry into an EntryPacket against the chosen space, sends it to that
 * space's snapshot call and wraps the packet.
 */
package com.torvelio.core.cluster.action;

import com.torvelio.core.EntryPacket;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.client.EntrySnapshot;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.SnapshotProxyAction;
import com.torvelio.core.cluster.JSpaceClusteredProxy;

import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.space.InternalSpaceException;

public class ClusterSpaceSnapshotActionListener implements ProxyActionListener<SnapshotProxyAction> {

    public void onAction(SnapshotProxyAction snapshotAction) throws Exception {
        JSpaceClusteredProxy spaceProxy = (JSpaceClusteredProxy) snapshotAction.getSpaceProxy();
        Object param = snapshotAction.getParam();
        IRemoteJSpace rj = spaceProxy.getRemoteJSpace();
        Object entry = null;
        // The loop ends only on success, when no space is left, or when an exception other than
        // RemoteException escapes.
        while (true) {
            try {
                switch (snapshotAction.getParamQueryType()) {
                    case NO_QUERY:
                        entry = param;
                        break;

                    case SQL_QUERY:
                        // The SQL template is rebuilt on every attempt, so each retry converts it
                        // again.
                        entry = spaceProxy.getSQLTemplate((SQLQuery) param, null);
                        break;
                }
                EntrySnapshot result = internalSnapshot(spaceProxy, rj, entry);
                snapshotAction.setResult(result);
                return;

            } catch (RemoteException ex) {
                // The next pass retries against this newly found space.
                rj = spaceProxy.findAnyAvailableSpace();

                if (rj == null)
                    throw new RemoteException("Can not locate an available space...");
            }
        }
    }

    private EntrySnapshot internalSnapshot(JSpaceClusteredProxy spaceProxy, IRemoteJSpace rj, Object entry) throws RemoteException {
        // A null param, or a query type that leaves entry null, fails here with an exception that
        // the retry loop does not catch.
        if (entry == null) {
            throw new IllegalArgumentException("Cannot accept null Entry/Template.");
        }

        // The returned transaction is ignored, because snapshots run without one.
        spaceProxy.beforeSpaceAction(null);

        try {
            // The packet is built with the same rj that then receives the snapshot call.
            EntryPacket packet = spaceProxy.getEntryPacketFromEntry(rj, (Entry) entry, false, true);

            rj.snapshot(packet);

            return new EntrySnapshot(packet);
        } catch (UnusableEntryException ex) {
            // UnusableEntryException is rewrapped as InternalSpaceException with the original as
            // its cause.
            throw new InternalSpaceException(ex.toString(), ex);
        }
    }


}
