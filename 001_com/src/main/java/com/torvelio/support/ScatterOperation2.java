/*
 * Carries the arguments of one scatter operation for parallel cluster execution: entries,
 * timeouts, a target and an operation type. It passes kind 13, the transaction and the coordinator
 * to ParallelOperation. The arrays are stored and returned as given, not copied, so changes made
 * by a caller show through the getters.
 */
package com.torvelio.support;

import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.cluster.ScatterTarget;

import net.jini.core.entry.Entry;
import net.jini.core.transaction.Transaction;

public class ScatterOperation2 extends ParallelOperation {
    private Entry[] entries;
    private long[] timeouts;
    private ScatterTarget target;
    private int operationType;

    public ScatterOperation2(Transaction transaction, JSpaceClusteredProxy.ParallelOperationsCoordinator poc, Entry[] entries, long[] timeouts,
                             ScatterTarget target, int operationType) {
        super(13, transaction, poc);
        this.entries = entries;
        this.timeouts = timeouts;
        this.target = target;
        this.operationType = operationType;
    }

    public Entry[] getEntries() {
        return entries;
    }

    public long[] getTimeouts() {
        return timeouts;
    }

    public ScatterTarget getTarget() {
        return target;
    }

    /**
     * @return Returns the operationType.
     */
    public int getOperationType() {
        return this.operationType;
    }
}
