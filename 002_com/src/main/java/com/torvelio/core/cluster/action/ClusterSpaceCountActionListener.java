package com.torvelio.core.cluster.action;

import com.mileren.cluster.loadbalance.LoadBalanceOperation;
import com.mileren.cluster.loadbalance.LoadBalanceRequest;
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

        // This stays 0 for any query type not listed below.
        int result = 0;
        switch (countAction.getParamQueryType()) {
            case NO_QUERY:
                result = count(spaceProxy, countAction.getParam(), countAction.getTransaction(), countAction.getModifiers());
                break;
            case SQL_QUERY: {
                // Unlike the SQL clear path, this forwards the action's modifiers.
                result = spaceProxy.getQueryManager().count((SQLQuery) countAction.getParam(), countAction.getTransaction(), countAction.getModifiers());
                break;
            }
        }

        countAction.setResult(result);
    }

    // case when broadcasting is inside of the primitive op.
    protected int count(JSpaceClusteredProxy spaceProxy, Object template, Transaction transaction, int modifiers)
            throws RemoteException, TransactionException, UnusableEntryException {
        // Everything after this uses the transaction returned here, not the caller's.
        transaction = spaceProxy.getTransactionManager().beforeSpaceAction(transaction);

        LoadBalanceRequest request = new LoadBalanceRequest(LoadBalanceOperation.COUNT);

        spaceProxy.isBroadcastingPossible(request, template, transaction, 0L);

        int res = 0;
        CountBroadcastPacket bpacket = null;
        try {
            if (request.getBroadcastData().isActiveBroadcast()) {
                bpacket = new CountBroadcastPacket(transaction, template, request.getBroadcastData().getBroadcastControl(), modifiers, spaceProxy.getThreadSecurityContext());
                // The broadcast result is unboxed into an int, so a null result throws
                // NullPointerException.
                res = (Integer) (spaceProxy.broadcastMain(bpacket, request));

            } else {
                res = spaceProxy.countBasic(template, transaction, request, modifiers);
                // countBasic received the same request, so the flag is checked again. A broadcast
                // result then replaces the local count rather than adding to it.
                if (request.getBroadcastData().isActiveBroadcast()) {
                    bpacket = new CountBroadcastPacket(transaction, template, request.getBroadcastData().getBroadcastControl(), modifiers, spaceProxy.getThreadSecurityContext());
                    res = (Integer) (spaceProxy.broadcastMain(bpacket, request));
                }
            }
        } catch (InterruptedException ex) {
            // This uses toString, which keeps the exception class name.
            throw new RuntimeException(ex.toString());
        }

        return res;
    }


}
