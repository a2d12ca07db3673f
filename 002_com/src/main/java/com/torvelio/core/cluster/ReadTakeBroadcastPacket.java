package com.torvelio.core.cluster;

import com.mileren.cluster.loadbalance.LoadBalanceOperation;
import com.mileren.cluster.loadbalance.LoadBalanceRequest;
import com.torvelio.core.SecurityContext;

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
    public ReadTakeBroadcastPacket(LoadBalanceOperation Operation,
                                   Transaction xtn, Object template, long timeout, JSpaceClusteredProxy.BroadcastControl broadcastControl, int modifiers, SecurityContext securityContext) {
        super(Operation, xtn, broadcastControl, modifiers, securityContext);
        m_Template = template;
        m_Timeout = timeout;
        _modifiers = modifiers;
    }


    public ReadTakeBroadcastPacket duplicateForNewTarget(BroadcastTarget broadcastTarget) {
        // The copy shares template, transaction, timeout, control and modifiers with this packet;
        // only the broadcast target differs.
        ReadTakeBroadcastPacket p = new ReadTakeBroadcastPacket(_operation, _transaction, m_Template, m_Timeout, m_BroadcastControl, _modifiers, getSecurityContext());
        p.setBroadcastTarget(broadcastTarget);
        return p;
    }


    public Object get_mTemplate() {
        return m_Template;
    }


    public Object executeAction(JSpaceClusteredProxy proxy, LoadBalanceRequest request) {
        Object res;
        try {

            // The READIE and TAKEIE operations set the if-exists flag. The take flag comes from
            // the operation type, so both TAKE and TAKEIE remove the match.
            res = proxy.readBasic(get_mTemplate(), getTransaction(), get_mTimeout(), request,
                    (getOperation() == LoadBalanceOperation.READIE || getOperation() == LoadBalanceOperation.TAKEIE),
                    (getOperation().getOperationType() == LoadBalanceOperation.TAKE),
                    getModifiers(),
                    false);
        } catch (Exception ex1) {
            // Failures are returned as the result, not thrown, so callers must test for Exception.
            res = ex1;
        }
        return res;
    }

    protected Object addSequentialResult(JSpaceClusteredProxy proxy, LoadBalanceRequest request, Object currentResult, int targetNumber) {
        // The result so far is ignored; each sequential target runs afresh and its own result is
        // returned.
        return executeAction(proxy, request);
    }

    protected Object processParallelResult(JSpaceClusteredProxy proxy, LoadBalanceRequest request, Object totalResult, Object currentResult, int targetNumber) {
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
