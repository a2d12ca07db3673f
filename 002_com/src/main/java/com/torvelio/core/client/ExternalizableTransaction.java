/*
 * Carries a transaction's manager and id together with its remaining lease in milliseconds; the
 * constructor copies both identifiers from an existing ServerTransaction and only adds the lease.
 */
package com.torvelio.core.client;

import net.jini.core.transaction.server.ServerTransaction;

/**
 * A local transaction as it travels with an externalizable operation: the manager and id of the
 * proxy's local transaction plus the lease time left, so the space can create the transaction on
 * its side without asking the client's manager.
 */
public class ExternalizableTransaction extends ServerTransaction {
    private static final long serialVersionUID = 1L;

    /** the transaction's remaining lease time, in milliseconds */
    private final long _lease;

    public ExternalizableTransaction(ServerTransaction txn, long lease) {
        // Copying mgr and id makes this object name the same transaction as txn; txn must not be
        // null.
        super(txn.mgr, txn.id);
        _lease = lease;
    }

    /** @return the transaction's remaining lease time, in milliseconds */
    public long getLease() {
        return _lease;
    }
}
