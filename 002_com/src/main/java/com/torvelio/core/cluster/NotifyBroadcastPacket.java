/*
 * Registers one notify template on every broadcast target and hands the caller a single event
 * registration for all of them. The base packet makes one copy per target through
 * duplicateForNewTarget, then feeds each target's outcome, sequential or parallel, into
 * addRegistration. The first successful registration is kept and re-issued with a cluster lease
 * over every group, while later successes are dropped. An exception from any target replaces the
 * gathered result.
 */
package com.torvelio.core.cluster;

import com.mileren.events.GSEventRegistration;
import com.mileren.events.ManagedRemoteEventListener;
import com.mileren.events.NotifyInfo;
import com.torvelio.core.LeaseProxy;
import com.torvelio.core.cluster.JSpaceClusteredProxy.ProxyMethodData;
import com.torvelio.core.lease.ClusterProxyNotifyLease;

import net.jini.core.entry.Entry;
import net.jini.core.transaction.Transaction;

/**
 * Notify registration broadcast to partitions: the template is registered on every target. The
 * caller gets one registration whose lease stands for the registrations of all the targets' groups.
 */
public class NotifyBroadcastPacket extends BroadcastExcecutionPacket {
    /**
     * Shared unchanged by every per-target copy; its listener must be a ManagedRemoteEventListener
     * or addRegistration throws ClassCastException.
     */
    private NotifyInfo m_NotifyInfo;
    private Entry m_Template;
    /**
     * Requested lease duration, passed as-is to each target's registration.
     */
    private long m_Lease;

    public NotifyBroadcastPacket(Transaction xtn, JSpaceClusteredProxy.BroadcastControl broadcastControl,
                                 int modifiers, NotifyInfo notifyInfo, Entry template, long lease) {
        super(6/* notify */, 6/* notify_op */, xtn, broadcastControl, modifiers, false);
        m_NotifyInfo = notifyInfo;
        m_Template = template;
        m_Lease = lease;
    }

    /**
     * The copy carries the same transaction, template, notify info and lease, so every target
     * receives an identical registration request.
     */
    public NotifyBroadcastPacket duplicateForNewTarget(BroadcastTarget broadcastTarget) {
        NotifyBroadcastPacket p = new NotifyBroadcastPacket(m_Transaction, m_BroadcastControl, m_Modifiers,
                m_NotifyInfo, m_Template, m_Lease);
        p.setBroadcastTarget(broadcastTarget);
        return p;
    }

    public Object executeAction(JSpaceClusteredProxy proxy, ProxyMethodData pmd, int operation) {
        try {
            return proxy.notifyBasic(m_Template, getTransaction(), pmd, m_NotifyInfo, m_Lease);
        } catch (Exception ex1) {
            // Failures are returned as the result, not thrown, so callers must test for Exception.
            return ex1;
        }
    }

    protected Object addSequentialResult(JSpaceClusteredProxy proxy, ProxyMethodData pmd, Object totalResult, int targetNumber) {
        // In sequential mode the target is called here and the outcome merged at once, whereas
        // parallel results arrive already computed.
        return addRegistration(proxy, pmd, totalResult, executeAction(proxy, pmd, getOperation()));
    }

    protected Object processParallelResult(JSpaceClusteredProxy proxy, ProxyMethodData pmd, Object totalResult, Object currentResult, int targetNumber) {
        return addRegistration(proxy, pmd, totalResult, currentResult);
    }

    /**
     * The first registration made is returned to the caller, its lease wrapped in a cluster lease
     * of all the broadcast groups, so renewing or cancelling it reaches every group.
     */
    private Object addRegistration(JSpaceClusteredProxy proxy, ProxyMethodData pmd, Object totalResult, Object currentResult) {
        // Only the first success builds the result; a null, a later success or an exception skips
        // the wrapping. Targets A ok, B failing, C ok give A's registration, then B's exception,
        // which C does not replace because the total is no longer null.
        if (currentResult == null || currentResult instanceof Exception || totalResult != null)
            return currentResult instanceof Exception ? currentResult : totalResult;

        GSEventRegistration eventReg = (GSEventRegistration) currentResult;
        // Groups are numbered 0 to cTargets-1, so cTargets 3 gives {0, 1, 2}.
        int[] groupNumbers = new int[pmd.boradcast_control.cTargets];
        for (int i = 0; i < groupNumbers.length; i++)
            groupNumbers[i] = i;
        // The first target's lease must be a LeaseProxy; the cluster lease wraps it together with
        // the listener, proxy and operation.
        ClusterProxyNotifyLease notifyLease = new ClusterProxyNotifyLease((ManagedRemoteEventListener) m_NotifyInfo.getListener(),
                (LeaseProxy) eventReg.getLease(),
                proxy,
                getOperation(),
                groupNumbers);

        // Keeps the first registration's ID, source, sequence number, template ID and space UID,
        // changing only the lease.
        eventReg = new GSEventRegistration(eventReg.getID(),
                eventReg.getSource(),
                notifyLease,
                eventReg.getSequenceNumber(),
                eventReg.getTemplateID(),
                eventReg.getSpaceUID());

        // Gives the lease the registration that wraps it, so each refers to the other.
        notifyLease.setEventRegistration(eventReg);
        return eventReg;
    }

    protected boolean isEnoughResults(Object result) {
        // the template is registered on every target
        return false;
    }

    /**
     * Reports no limit on entries, since a notify registration returns none.
     */
    public int getMaxEntries() {
        return Integer.MAX_VALUE;
    }
}
