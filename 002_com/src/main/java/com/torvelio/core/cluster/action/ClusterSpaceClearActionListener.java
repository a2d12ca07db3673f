/*
 * Runs a clear request against a clustered space proxy, choosing the path from the action's query
 * type. Plain templates and regex queries go through clear, which first asks the proxy whether the
 * operation should be broadcast. It then either sends a ClearBroadcastPacket or runs clearBasic on
 * the proxy. SQL queries skip that decision and go straight to takeMultSQLTemplate. One
 * ProxyMethodData object is shared by isBroadcastingPossible, clearBasic and broadcastMain, and
 * its broadcast flag is read after each call that receives it.
 */
package com.torvelio.core.cluster.action;

import com.torvelio.core.client.RegExQuery;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.client.action.ClearProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.cluster.ClearBroadcastPacket;
import com.torvelio.core.cluster.JSpaceClusteredProxy;

import java.rmi.RemoteException;

import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

public class ClusterSpaceClearActionListener implements ProxyActionListener<ClearProxyAction> {

    public void onAction(ClearProxyAction clearAction) throws Exception {
        JSpaceClusteredProxy spaceProxy = (JSpaceClusteredProxy) clearAction.getSpaceProxy();
        Object entry = clearAction.getParam();

        // The switch has no default, so any other query type returns without clearing anything.
        switch (clearAction.getParamQueryType()) {
            case NO_QUERY:
                clear(spaceProxy, entry, clearAction.getTransaction(), clearAction.getModifiers());
                break;
            case REGEX_QUERY:
                // A regex query is unwrapped to its external entry and then follows the same path
                // as a plain template.
                clear(spaceProxy, ((RegExQuery<?>) entry).getExternalEntry(), clearAction.getTransaction(), clearAction.getModifiers());
                break;
            case SQL_QUERY:
                // SQL clears are done as a take with Integer.MAX_VALUE as the last argument, in
                // the same transaction.
                spaceProxy.takeMultSQLTemplate((SQLQuery) entry, clearAction.getTransaction(), Integer.MAX_VALUE);
                break;
        }
    }

    // case when broadcasting is inside of the primitive op.
    protected void clear(JSpaceClusteredProxy spaceProxy, Object template, Transaction transaction, int modifiers)
            throws RemoteException, TransactionException, UnusableEntryException {
        // The transaction returned here replaces the caller's one, and that returned value is the
        // one given to every later call and packet.
        transaction = spaceProxy.beforeSpaceAction(transaction);

        // A new method data object is made on each call, so a broadcast flag set during one clear
        // cannot affect the next.
        JSpaceClusteredProxy.ProxyMethodData pmd = new JSpaceClusteredProxy.ProxyMethodData();

        // The broadcast decision is read from the method data afterwards.
        spaceProxy.isBroadcastingPossible(8/* clear */, 4/* take_op */, template, transaction, 0L, pmd, 0);

        ClearBroadcastPacket bpacket = null;
        if (pmd.is_active_broadcast()) {
            try {
                bpacket = new ClearBroadcastPacket(transaction, template, pmd.boradcast_control, modifiers);
                spaceProxy.broadcastMain(bpacket, pmd);
            } catch (InterruptedException ex) {
                // An interrupt during the broadcast is rethrown as an unchecked RuntimeException
                // that carries only the message text.
                throw new RuntimeException(ex.getMessage());
            }

        } else {
            spaceProxy.clearBasic(template, transaction, pmd);

            // clearBasic received the same method data, so this flag is checked again. If it is active
            // now, the clear is also broadcast.
            if (pmd.is_active_broadcast()) {
                try {
                    bpacket = new ClearBroadcastPacket(transaction, template, pmd.boradcast_control, modifiers);
                    spaceProxy.broadcastMain(bpacket, pmd);
                } catch (InterruptedException ex) {
                    throw new RuntimeException(ex.getMessage());
                }
            }
        }
    }

}
