/*
 * Bundles a multiple-write for one scatter target as a parallel task. execute calls the proxy's
 * writeMultiple_main with the stored entries, the single lease shared by all of them, the target
 * and the coordinator. It then hands the outcome to the coordinator's reportTermination together
 * with the target number.
 */
package com.torvelio.core.cluster;

import net.jini.core.transaction.Transaction;

public class WriteMParallelExcecutionPacket extends ParallelExcecutionPacket {
    private Object[] m_Entries;
    private long m_Lease;
    private ScatterTarget m_ScatterTarget;

    public WriteMParallelExcecutionPacket(Transaction xtn, JSpaceClusteredProxy.ParallelOperationsCoordinator poc,
                                          Object[] Entries, long lease,
                                          ScatterTarget scatterTarget, boolean isExternalizable) {
        super(9, xtn, poc, isExternalizable);
        m_Entries = Entries;
        m_Lease = lease;
        m_ScatterTarget = scatterTarget;
    }

    private Object[] getEntries() {
        return m_Entries;
    }

    private long getLease() {
        return m_Lease;
    }

    public ScatterTarget getScatterTarget() {
        return m_ScatterTarget;
    }


    public void execute(JSpaceClusteredProxy proxy) {
        Object res;
        // The number is taken before the try, so the report at the end can still name this target
        // when the write fails.
        int targetNumber = getScatterTarget().getTargetNumber();
        try {
            res = proxy.writeMultiple_main(getEntries(),
                    getTransaction(),
                    getLease(),
                    null,
                    getScatterTarget(),
                    getCoordinator(),
                    isExternalizable());

        } catch (Exception ex) {
            // A thrown exception is reported as the result, so the coordinator still gets one
            // report for this target.
            res = ex;
        }
        getCoordinator().reportTermination(res, targetNumber);
    }
}
