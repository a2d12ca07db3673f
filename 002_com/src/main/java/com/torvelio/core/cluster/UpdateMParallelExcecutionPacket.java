/*
 * Carries the arguments of a multiple-update against one scatter target so it can run as a
 * parallel task. The constructor stores the entries, leases, target and modifiers. execute passes
 * them to the proxy's updateMultipleBasic, then reports either the result or the thrown exception
 * to the shared coordinator under the target's number.
 */
package com.torvelio.core.cluster;

import net.jini.core.transaction.Transaction;

public class UpdateMParallelExcecutionPacket extends ParallelExcecutionPacket {
    private Object[] m_Entries;
    private long[] m_Leases;
    private ScatterTarget m_ScatterTarget;
    private int m_UpdateModifiers;

    public UpdateMParallelExcecutionPacket(Transaction xtn, JSpaceClusteredProxy.ParallelOperationsCoordinator poc,
                                    Object[] Entries, long[] leases, ScatterTarget scatterTarget,
                                    int updateModifiers, boolean isExternalizable) {
        super(13, xtn, poc, isExternalizable);
        m_Entries = Entries;
        m_Leases = leases;
        m_ScatterTarget = scatterTarget;
        m_UpdateModifiers = updateModifiers;
    }

    public Object[] getEntries() {
        return m_Entries;
    }

    public long[] getLeases() {
        return m_Leases;
    }

    public ScatterTarget getScatterTarget() {
        return m_ScatterTarget;
    }

    public int getUpdateModifiers() {
        return m_UpdateModifiers;
    }

    public void execute(JSpaceClusteredProxy proxy) {
        Object res;
        // The target number is read before the try so it is still available for the report when
        // the update call throws.
        int TargetNumber = getScatterTarget().getTargetNumber();
        try {
            res = proxy.updateMultipleBasic(getEntries(),
                    getTransaction(),
                    getLeases(),
                    null,
                    getScatterTarget(),
                    getCoordinator(),
                    getUpdateModifiers(),
                    isExternalizable());
        } catch (Exception ex) {
            // Any exception becomes the reported result instead of propagating, so the coordinator
            // hears from this target on failure as well as on success.
            res = ex;
        }
        getCoordinator().reportTermination(res, TargetNumber);
    }
}
