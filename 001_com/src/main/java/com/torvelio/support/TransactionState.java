/*
 * Holds an owner result, entry holder, server transaction and timeout together as a pooled
 * resource; set fills all four at once and clear resets them to null and zero so an instance can
 * be reused.
 */
package com.torvelio.support;

import com.torvelio.kernel.pool.Resource;
import com.torvelio.core.EntryHolder;

import net.jini.core.transaction.server.ServerTransaction;

public class TransactionState extends Resource {
    public OperationResult owner;
    public EntryHolder entryHolder;
    public ServerTransaction serverTransaction;
    public long timeout;

    public TransactionState() {
    }

    public TransactionState(OperationResult owner, EntryHolder entryHolder, ServerTransaction st, long timeout) {
        set(owner, entryHolder, st, timeout);
    }

    public void set(OperationResult owner, EntryHolder entryHolder, ServerTransaction st, long timeout) {
        this.owner = owner;
        this.entryHolder = entryHolder;
        this.serverTransaction = st;
        this.timeout = timeout;
    }

    /**
     * Dropping the references means a released instance keeps no entry or transaction reachable.
     */
    public void clear() {
        owner = null;
        entryHolder = null;
        serverTransaction = null;
        timeout = 0;
    }
}
