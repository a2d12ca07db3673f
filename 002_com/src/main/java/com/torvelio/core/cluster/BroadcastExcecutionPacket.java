package com.torvelio.core.cluster;

import com.torvelio.core.cluster.JSpaceClusteredProxy.BroadcastControl;
import com.torvelio.core.cluster.JSpaceClusteredProxy.ProxyMethodData;

import java.rmi.RemoteException;

import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

/**
 * Base class for broadcast remote calls to a clustered proxy.
 **/
public abstract class BroadcastExcecutionPacket
        implements IExecutionPacket {

    protected int m_Operation;
    protected int m_OperationType;
    protected Transaction m_Transaction;
    protected BroadcastControl m_BroadcastControl;
    protected BroadcastTarget m_BroadcastTarget = null;
    protected int m_Modifiers;

    /**
     * Fixed at construction; the setters change only the target and the control.
     */
    private final boolean _IsExternalizable;

    protected BroadcastExcecutionPacket(int Operation, int OperationType, Transaction xtn,
                                        BroadcastControl broadcastControl,
                                        int modifiers, boolean isExternalizable) {
        m_Operation = Operation;
        m_OperationType = OperationType;
        m_Transaction = xtn;
        m_BroadcastControl = broadcastControl;
        m_Modifiers = modifiers;
        _IsExternalizable = isExternalizable;

    }

    public int getOperation() {
        return m_Operation;
    }

    public int getOperationType() {
        return m_OperationType;
    }

    public BroadcastTarget getBroadcastTarget() {
        return m_BroadcastTarget;
    }

    public void setBroadcastTarget(BroadcastTarget target) {
        m_BroadcastTarget = target;
    }

    public Transaction getTransaction() {
        return m_Transaction;
    }

    public BroadcastControl getBroadcastControl() {
        return m_BroadcastControl;
    }

    public void setBroadcastControl(BroadcastControl bcc) {
        m_BroadcastControl = bcc;

    }

    public int getModifiers() {
        return m_Modifiers;
    }

    public boolean isExternalizable() {
        return _IsExternalizable;
    }

    /**
     * Runs one parallel target. It requires both a broadcast target and a broadcast control, and
     * reports the result, even null, to the coordinator under this target's number.
     */
    public void execute(JSpaceClusteredProxy proxy) {
        final int operation = getOperation();
        final ProxyMethodData pmd = new ProxyMethodData();
        pmd.set_active_broadcasting();
        pmd.boradcast_control = getBroadcastControl();
        pmd.broadcast_target = getBroadcastTarget();
        pmd.broad_cast_info = pmd.broadcast_target.get_mLoadBalanceBroadcastInfo();
        Object res = executeAction(proxy, pmd, operation);
        getBroadcastControl().parallelCoordinator.reportTermination(res, getBroadcastTarget().getTargetNumber());
    }

    /**
     * performs the actual action to be executed
     */
    protected abstract Object executeAction(JSpaceClusteredProxy proxy,
                                            ProxyMethodData pmd, int operation);

    /**
     * Gathers the results of the broadcast targets, either one target after the other or from the
     * parallel coordinator, until enough results were collected.
     */
    public Object getResults(JSpaceClusteredProxy proxy, ProxyMethodData pmd)
            throws UnusableEntryException,
            TransactionException,
            InterruptedException,
            RemoteException {
        Object totalResult = null;
        Exception ex = null;
        boolean anyTargetOk = false;
        final BroadcastControl bcc = pmd.boradcast_control;
        // Parallel broadcasts always start at 0. Sequential ones start at a rotating position, so
        // load is spread across calls.
        final boolean sequential = !bcc.isParallel;
        int pos = 0;
        if (sequential) //only sequential broadcasts rotate the first target
            pos = proxy.getSequentialBroadcastRR().incrementAndGet();
        // The shared counter wraps to negative after Integer.MAX_VALUE. It is reset so the modulo
        // below never yields a negative target.
        if (pos < 0) {
            pos = 0;
            proxy.getSequentialBroadcastRR().set(0);
        }

        // E.g. counter 7 with 3 targets gives the order 1, 2, 0.
        int targetNumber = pos % bcc.cTargets;

        BroadcastTarget gt = null;
        for (int i = 0; i < bcc.cTargets; i++) {
            ProxyMethodData seqMethodPmd = pmd;
            Object currentResult = null;

            if (sequential) {
                // if we are sequential , we calculate the "next target number"
                if (targetNumber >= bcc.cTargets)
                    targetNumber = 0;
                // One BroadcastTarget is created and then renumbered on every iteration, so the
                // packet always points at the target currently queried.
                if (gt == null) {
                    gt = new BroadcastTarget(bcc.broad_cast_info, targetNumber);
                    setBroadcastTarget(gt);
                } else
                    gt.setTargetNumber(targetNumber);
                // every target after the first one gets its own ProxyMethodData
                if (i > 0) {
                    // The first target reuses the caller's pmd. Later targets get fresh method
                    // data that shares only the control and the template.
                    seqMethodPmd = new ProxyMethodData();
                    seqMethodPmd.set_active_broadcasting();

                    seqMethodPmd.boradcast_control = pmd.boradcast_control;
                    seqMethodPmd.broadcast_template = pmd.broadcast_template;
                }
                seqMethodPmd.broadcast_target = gt;

                currentResult = addSequentialResult(proxy, seqMethodPmd, totalResult, targetNumber);
            } else {
                //take the next result reported by one of the parallel targets
                final Object unProcessedRes = bcc.parallelCoordinator.getNextResult();
                // Results arrive in completion order. Here targetNumber just counts results taken
                // (0, 1, 2, ...).
                currentResult = processParallelResult(proxy, seqMethodPmd, totalResult, unProcessedRes, targetNumber);
            }
            // A null result counts as success without changing the total. For exceptions only the
            // last one is kept.
            if (currentResult != null) {
                if (currentResult instanceof Exception) {
                    // remember the exception and continue
                    ex = (Exception) currentResult;
                } else {
                    totalResult = currentResult;
                    anyTargetOk = true;
                    if (isEnoughResults(totalResult)) {
                        break;
                    }
                }
            } else
                anyTargetOk = true;

            // not enough results yet - move on to the next target
            targetNumber++;
        }
        //stop the parallel execution once the results were gathered
        if (!sequential)
            bcc.parallelCoordinator.cancel();
        // no more targets - any result is OK
        return postProcessResults(totalResult, anyTargetOk, ex);
    }


    /**
     * add current result to the tmp result and determine if there are enough results to return to
     * the client
     */
    protected abstract Object addSequentialResult(JSpaceClusteredProxy proxy, ProxyMethodData pmd,
                                                  Object totalResult,
                                                  int targetNumber);

    protected abstract Object processParallelResult(JSpaceClusteredProxy proxy, ProxyMethodData pmd,
                                                    Object totalResult,
                                                    Object unProcessedRes, int targetNumber);

    protected abstract boolean isEnoughResults(Object result);

    /**
     * in case no more data can be fetched and no exception was thrown, do any result post processing
     * here
     */
    protected Object postProcessResults(Object result, boolean anyTargetOk, Exception ex)
            throws UnusableEntryException,
            TransactionException,
            InterruptedException,
            RemoteException {
        // An exception surfaces only if no target succeeded. Once any target succeeded, failures
        // of the others are dropped.
        if (!anyTargetOk && ex != null) {
            rethrowException(ex);
            return null;
        } else
            return result;
    }

    /**
     * rethrow the exception whenever broadcast failed on all targets
     */
    protected void rethrowException(Exception ex)
            throws UnusableEntryException,
            TransactionException,
            InterruptedException,
            RemoteException {
        if (ex instanceof UnusableEntryException)
            throw (UnusableEntryException) ex;
        if (ex instanceof TransactionException)
            throw (TransactionException) ex;
        if (ex instanceof InterruptedException)
            throw (InterruptedException) ex;
        if (ex instanceof RemoteException)
            throw (RemoteException) ex;
        if (ex instanceof RuntimeException)
            throw (RuntimeException) ex;
        // Checked exceptions outside the declared types are wrapped, so every path ends in a
        // throw.
        throw new RuntimeException(ex);
    }

    /**
     * returns the total amount of entries that broadcast target groups combined can return
     */
    public int getMaxEntries() {
        // Default for single-result operations; subclasses returning several entries override it.
        return 1;
    }


    public boolean isReturnOnlyUids() {
        return false;
    }


    /**
     * enqueues a copy of this packet for each of the other targets and executes this one in the
     * calling thread
     */
    public Object broadcastParallelRequests(JSpaceClusteredProxy proxy, ProxyMethodData pmd) {
        // Copies go to targets 0 to cTargets-2 through the parallel worker group. This packet runs
        // in the calling thread with the target already set in pmd.
        for (int i = 0; i < pmd.boradcast_control.cTargets - 1; ++i) {
            BroadcastExcecutionPacket packet = duplicateForNewTarget(new BroadcastTarget(pmd.broad_cast_info, i));

            proxy.getParallelProxyWG().enqueueBlocked(packet);

        }
        return executeAction(proxy, pmd, getOperation());
    }

    /**
     * @return an instance of the templatePacket for broadcast execution
     */
    public abstract BroadcastExcecutionPacket duplicateForNewTarget(BroadcastTarget target);

}
