/*
 * Counts the entries matching a template on every target of a broadcast and adds the per-target
 * counts together. Each target gets its own copy from duplicateForNewTarget. executeAction runs
 * countBasic against that target's member and returns either an Integer or the exception. addCount
 * then folds that value into the running total, in sequential mode and in parallel mode alike.
 */
package com.torvelio.core.cluster;

import com.torvelio.core.cluster.JSpaceClusteredProxy.ProxyMethodData;

import net.jini.core.transaction.Transaction;

/**
 * Count broadcast to partitions: every target counts the entries matching the template, and the
 * counts are added up.
 */
public class CountBroadcastPacket extends BroadcastExcecutionPacket {
    private Object m_Template;

    public CountBroadcastPacket(Transaction xtn, Object template,
                                JSpaceClusteredProxy.BroadcastControl broadcastControl, int modifiers) {
        // The read type is used since counting removes nothing. isBroadcastingPossible therefore
        // never forces this operation into the one-after-the-other take path.
        super(7/* count */, 2/* read_op */, xtn, broadcastControl, modifiers, false);
        m_Template = template;
    }

    public CountBroadcastPacket duplicateForNewTarget(BroadcastTarget broadcastTarget) {
        // A fresh packet per target keeps parallel targets from sharing one broadcast target.
        CountBroadcastPacket p = new CountBroadcastPacket(m_Transaction, m_Template, m_BroadcastControl, m_Modifiers);
        p.setBroadcastTarget(broadcastTarget);
        return p;
    }

    public Object executeAction(JSpaceClusteredProxy proxy, ProxyMethodData pmd, int operation) {
        Object res;
        try {
            res = Integer.valueOf(proxy.countBasic(m_Template, getTransaction(), pmd, getModifiers()));
        } catch (Exception ex1) {
            // Failures are returned as the result, not thrown, so callers must test for Exception.
            res = ex1;
        }
        return res;
    }

    protected Object addSequentialResult(JSpaceClusteredProxy proxy, ProxyMethodData pmd, Object totalResult, int targetNumber) {
        return addCount(totalResult, executeAction(proxy, pmd, getOperation()));
    }

    protected Object processParallelResult(JSpaceClusteredProxy proxy, ProxyMethodData pmd, Object totalResult, Object currentResult, int targetNumber) {
        return addCount(totalResult, currentResult);
    }

    /**
     * @return the sum of the counts so far and the target's count; the target's exception as it is
     */
    private static Object addCount(Object totalResult, Object currentResult) {
        // A null total means this is the first result, which becomes the total as it is, and an
        // exception replaces the total. Example: a total of 3 and a target count of 4 give 7. A
        // first target's count of 5 with a null total gives 5.
        if (currentResult instanceof Exception || totalResult == null)
            return currentResult;
        // A target that reported no result leaves the running total unchanged.
        if (currentResult == null)
            return totalResult;
        return Integer.valueOf(((Integer) totalResult).intValue() + ((Integer) currentResult).intValue());
    }

    protected boolean isEnoughResults(Object result) {
        // every target is counted
        return false;
    }

    public int getMaxEntries() {
        return Integer.MAX_VALUE;
    }
}
