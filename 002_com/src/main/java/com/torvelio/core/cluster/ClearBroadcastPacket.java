/*
 * Clears the entries matching one template on every target of a broadcast. Each target gets its
 * own copy of the packet from duplicateForNewTarget, and that copy runs clearBasic against the
 * target's member. A target's failure comes back as the result object rather than being thrown.
 * Results are never combined: in both sequential and parallel modes, each step returns only the
 * current target's outcome.
 */
package com.torvelio.core.cluster;

import com.torvelio.core.cluster.JSpaceClusteredProxy.ProxyMethodData;

import net.jini.core.transaction.Transaction;

/**
 * Clear broadcast to partitions: every target removes the entries matching the template.
 */
public class ClearBroadcastPacket extends BroadcastExcecutionPacket {
    private Object m_Template;

    public ClearBroadcastPacket(Transaction xtn, Object template,
                                JSpaceClusteredProxy.BroadcastControl broadcastControl, int modifiers) {
        // The take operation type routes the clear like a take. isBroadcastingPossible still
        // always runs operation 8 in parallel.
        super(8/* clear */, 4/* take_op */, xtn, broadcastControl, modifiers, false);
        m_Template = template;
    }

    public ClearBroadcastPacket duplicateForNewTarget(BroadcastTarget broadcastTarget) {
        // Each target gets a new packet, so parallel targets never overwrite one another's
        // broadcast target.
        ClearBroadcastPacket p = new ClearBroadcastPacket(m_Transaction, m_Template, m_BroadcastControl, m_Modifiers);
        p.setBroadcastTarget(broadcastTarget);
        return p;
    }

    /**
     * @return null when the target cleared, its exception otherwise
     */
    public Object executeAction(JSpaceClusteredProxy proxy, ProxyMethodData pmd, int operation) {
        try {
            proxy.clearBasic(m_Template, getTransaction(), pmd);
            return null;
        } catch (Exception ex1) {
            // Failures are returned as the result, not thrown, so callers must test for Exception.
            return ex1;
        }
    }

    /**
     * totalResult is ignored: each target's null or exception replaces the previous one.
     */
    protected Object addSequentialResult(JSpaceClusteredProxy proxy, ProxyMethodData pmd, Object totalResult, int targetNumber) {
        return executeAction(proxy, pmd, getOperation());
    }

    protected Object processParallelResult(JSpaceClusteredProxy proxy, ProxyMethodData pmd, Object totalResult, Object currentResult, int targetNumber) {
        return currentResult;
    }

    protected boolean isEnoughResults(Object result) {
        // every target is cleared
        return false;
    }

    public int getMaxEntries() {
        return Integer.MAX_VALUE;
    }
}
