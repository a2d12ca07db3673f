/*
 * Registers a notification on a clustered space. The template is first resolved from an SQL or
 * regex query, then isBroadcastingPossible fills the method data. When broadcast is active, the
 * registration is sent as a NotifyBroadcastPacket through broadcastMain; otherwise it goes to one
 * member through notifyBasic. A single-member registration is rebuilt so that its lease becomes a
 * ClusterProxyNotifyLease tied to that member's replication group. The resulting registration is
 * stored on the action.
 */
package com.torvelio.core.cluster.action;

import com.mileren.events.GSEventRegistration;
import com.mileren.events.ManagedRemoteEventListener;
import com.mileren.events.NotifyInfo;
import com.torvelio.core.LeaseProxy;
import com.torvelio.core.client.RegExQuery;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.client.action.NotifyProxyAction;
import com.torvelio.core.client.action.ParamProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.cluster.NotifyBroadcastPacket;
import com.torvelio.core.lease.ClusterProxyNotifyLease;

import net.jini.core.entry.Entry;
import net.jini.core.transaction.Transaction;

public class ClusterSpaceNotifyActionListener implements ProxyActionListener {

    public void onAction(NotifyProxyAction action) throws Exception {
        JSpaceClusteredProxy spaceProxy = (JSpaceClusteredProxy) action.getSpaceProxy();
        GSEventRegistration eventReg;
        Entry template = (Entry) action.getParam();
        Transaction transaction = spaceProxy.beforeSpaceAction(action.getTransaction());

        if (action.getParamQueryType() == ParamProxyAction.ParamQueryType.SQL_QUERY)
            template = spaceProxy.getSQLTemplate((SQLQuery) template, transaction);
        else if (action.getParamQueryType() == ParamProxyAction.ParamQueryType.REGEX_QUERY)
            template = ((RegExQuery) template).getExternalEntry();

        //broadcast
        JSpaceClusteredProxy.ProxyMethodData pmd = new JSpaceClusteredProxy.ProxyMethodData();
        spaceProxy.isBroadcastingPossible(6, 6, template,
                transaction, 0,
                pmd, 1);

        if (pmd.is_active_broadcast()) {
            NotifyInfo notifyInfo = action.getInfo();
            // The same NotifyInfo object serves every path, and its broadcast flag is set to match
            // the path taken before it is sent.
            notifyInfo.setBroadcast(true);
            NotifyBroadcastPacket bpacket = new NotifyBroadcastPacket(transaction,
                    pmd.boradcast_control,
                    action.getModifiers(),
                    notifyInfo,
                    template,
                    action.getLease());

            // The result of broadcastMain is cast, so it must be a GSEventRegistration.
            eventReg = (GSEventRegistration) spaceProxy.broadcastMain(bpacket, pmd);

        }
        //conventional notify
        else {
            NotifyInfo notifyInfo = action.getInfo();
            notifyInfo.setBroadcast(false);
            eventReg = spaceProxy.notifyBasic(template,
                    transaction, pmd, notifyInfo, action.getLease());

            // Checked again after notifyBasic, which receives the same method data. The broadcast
            // fallback is taken only when broadcast is now active and no registration came back.
            if ((pmd.is_active_broadcast()) && eventReg == null) {//member is down in broadcast
                notifyInfo.setBroadcast(true);
                NotifyBroadcastPacket bpacket = new NotifyBroadcastPacket(transaction,
                        pmd.boradcast_control,
                        action.getModifiers(),
                        notifyInfo,
                        template,
                        action.getLease());

                eventReg = (GSEventRegistration) spaceProxy.broadcastMain(bpacket, pmd);

            } else {

                // The group is looked up from the member that served the call, using the lease
                // broadcast info for the same operation code as the notify.
                int replicationGroupNumber = spaceProxy.getLeaseBroadcastInfo(6)
                        .getGroupNumberOf(pmd.memberName);
                // The cluster lease wraps the member's lease proxy and lists only that one group,
                // so the cancel listeners iterate over just that group.
                ClusterProxyNotifyLease notifyLease = new ClusterProxyNotifyLease((ManagedRemoteEventListener) notifyInfo.getListener(),
                        (LeaseProxy) eventReg.getLease(),
                        spaceProxy,
                        6,
                        new int[]{replicationGroupNumber});

                // The registration is rebuilt with the same ID, source, sequence number, template
                // ID and space UID; only the lease changes.
                eventReg = new GSEventRegistration(eventReg.getID(),
                        eventReg.getSource(),
                        notifyLease,
                        eventReg.getSequenceNumber(),
                        eventReg.getTemplateID(),
                        eventReg.getSpaceUID());

                // Links the lease back to the new registration. The registration must already
                // exist, so this step has to come last.
                notifyLease.setEventRegistration(eventReg);
            }

        }

        action.setEventRegistration(eventReg);
    }

    /**
     * Untyped entry point; it casts to NotifyProxyAction and delegates.
     */
    public void onAction(ProxyAction action) throws Exception {
        onAction((NotifyProxyAction) action);
    }
}
