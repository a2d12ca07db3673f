/*
 * Works out a count for a clustered space proxy and stores it on the action. Plain templates go
 * through count, which asks the proxy whether to broadcast. It then either sums through
 * broadcastMain or calls countBasic, and may still broadcast if countBasic turns the flag on in
 * the shared ProxyMethodData. SQL queries are counted directly by countSQL with the action's
 * modifiers.
 */
package com.torvelio.core.cluster.action;

import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.client.action.CountProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.cluster.CountBroadcastPacket;
import com.torvelio.core.cluster.JSpaceClusteredProxy;

import java.rmi.RemoteException;

import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

public class ClusterSpaceCountActionListener implements ProxyActionListener<CountProxyAction> {

    public void onAction(CountProxyAction countAction) throws Exception {
        JSpaceClusteredProxy spaceProxy = (JSpaceClusteredProxy) countAction.getSpaceProxy();

        // Query types other than the two handled below leave the result at 0, and that 0 is still
        // set on the action.
        int result = 0;
        switch (countAction.getParamQueryType()) {
            case NO_QUERY:
                result = count(spaceProxy, countAction.getParam(), countAction.getTransaction(), countAction.getModifiers());
                break;
            case SQL_QUERY: {
                result = spaceProxy.countSQL((SQLQuery) countAction.getParam(), countAction.getTransaction(), countAction.getModifiers());
                break;
            }
        }

        countAction.setResult(result);
    }

    // case when broadcasting is inside of the primitive op.
    protected int count(JSpaceClusteredProxy spaceProxy, Object template, Transaction transaction, int modifiers)
            throws RemoteException, TransactionException, UnusableEntryException {
        // The transaction from beforeSpaceAction replaces the caller's one for all later steps.
        transaction = spaceProxy.beforeSpaceAction(transaction);

        JSpaceClusteredProxy.ProxyMethodData pmd = new JSpaceClusteredProxy.ProxyMethodData();

        // Unlike the clear path, the final argument here is Integer.MAX_VALUE.
        spaceProxy.isBroadcastingPossible(7/* count */, 2/* read_op */, template, transaction, 0L, pmd, Integer.MAX_VALUE);

        int res = 0;
        CountBroadcastPacket bpacket = null;
        try {
            if (pmd.is_active_broadcast()) {
                bpacket = new CountBroadcastPacket(transaction, template, pmd.boradcast_control, modifiers);
                // broadcastMain returns an Object, which is cast to Integer and unboxed into res.
                res = (Integer) (spaceProxy.broadcastMain(bpacket, pmd));

            } else {
                res = spaceProxy.countBasic(template, transaction, pmd, modifiers);
                // countBasic received the same method data, so the flag is checked again. A broadcast
                // result then replaces the local count rather than adding to it.
                if (pmd.is_active_broadcast()) {
                    bpacket = new CountBroadcastPacket(transaction, template, pmd.boradcast_control, modifiers);
                    res = (Integer) (spaceProxy.broadcastMain(bpacket, pmd));
                }
            }
        } catch (InterruptedException ex) {
            // An interrupt is rethrown as an unchecked RuntimeException built from the exception's
            // toString.
            throw new RuntimeException(ex.toString());
        }

        return res;
    }


}
