package com.torvelio.core.cluster;

import com.torvelio.core.cluster.JSpaceClusteredProxy.ProxyMethodData;

import net.jini.core.transaction.Transaction;

/**
 * Read or take broadcast to partitions, carrying one template and timeout that is shared by every
 * target copy.
 */
public class ReadTakeBroadcastPacket extends BroadcastExcecutionPacket {
    private Object m_Template;
    private long m_Timeout;


    /**
     * The operation and all its arguments that will be invoked that all targets (for general usage, not for a specific
     * broadcast target.)
     *
     * @param broadcastControl indicate wether the broadcast operation is really needed.
     */
    public ReadTakeBroadcastPacket(int Operation, int OperationType,
                                   Transaction xtn, Object template, long timeout, JSpaceClusteredProxy.BroadcastControl broadcastControl, int modifiers, boolean isExternalizable) {
        super(Operation, OperationType, xtn, broadcastControl, modifiers, isExternalizable);
        m_Template = template;
        m_Timeout = timeout;
    }


    public ReadTakeBroadcastPacket duplicateForNewTarget(BroadcastTarget broadcastTarget) {
        // The copy shares template, transaction, timeout, control and modifiers with this packet;
        // only the broadcast target differs.
        ReadTakeBroadcastPacket p = new ReadTakeBroadcastPacket(m_Operation, m_OperationType, m_Transaction, m_Template, m_Timeout, m_BroadcastControl, m_Modifiers, isExternalizable());
        p.setBroadcastTarget(broadcastTarget);
        return p;
    }


    public Object get_mTemplate() {
        return m_Template;
    }


    public Object executeAction(JSpaceClusteredProxy proxy, ProxyMethodData pmd, int operation) {
        Object res;
        try {

            // The read-if-exists (3) and take-if-exists (5) operations set the if-exists flag. The
            // take flag comes from the operation type, so both take (4) and take-if-exists remove
            // the match.
            res = proxy.readBasic(get_mTemplate(), getTransaction(), get_mTimeout(), pmd,
                    (operation == 3 || operation == 5),
                    (getOperationType() == 4),
                    getModifiers(),
                    isExternalizable());
        } catch (Exception ex1) {
            // Failures are returned as the result, not thrown, so callers must test for Exception.
            res = ex1;
        }
        return res;
    }

    protected Object addSequentialResult(JSpaceClusteredProxy proxy, ProxyMethodData pmd, Object currentResult, int targetNumber) {
        // The result so far is ignored; each sequential target runs afresh and its own result is
        // returned.
        return executeAction(proxy, pmd, getOperation());
    }

    protected Object processParallelResult(JSpaceClusteredProxy proxy, ProxyMethodData pmd, Object totalResult, Object currentResult, int targetNumber) {
        // An exception from any target replaces whatever has been gathered.
        if (currentResult instanceof Exception)
            return currentResult;
        // A null (no match) keeps the earlier total, so the latest non-null result wins.
        return currentResult != null ? currentResult : totalResult;
    }

    protected boolean isEnoughResults(Object result) {
        // Broadcasting continues while the result is null or an exception.
        return result != null && (!(result instanceof Exception));
    }

    public long get_mTimeout() {
        return m_Timeout;
    }
}
