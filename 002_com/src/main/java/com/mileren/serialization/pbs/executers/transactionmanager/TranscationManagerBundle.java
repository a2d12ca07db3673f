/*
 * Gives the native side transaction managers and transactions. construct registers the local
 * transaction manager of an already registered space proxy. create uses a registered manager,
 * named by handleId, to start a transaction whose handle goes into PbsExecuter.TransactionBundle,
 * where commit and abort later find it. Every new object goes back to the caller as a handle
 * written by addInstance.
 */
package com.mileren.serialization.pbs.executers.transactionmanager;

import com.mileren.serialization.pbs.PbsInputStream;
import com.mileren.serialization.pbs.PbsOutputStream;
import com.mileren.serialization.pbs.executers.AbstractPbsExecutersBundle;
import com.mileren.serialization.pbs.executers.IPbsExecuter;
import com.mileren.serialization.pbs.executers.PbsExecuter;
import com.torvelio.core.IJSpace;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.exception.internal.PBSInternalSpaceException;

import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionFactory;
import net.jini.core.transaction.server.TransactionManager;

/**
 * Transaction managers of the native side: the local transaction manager of a space proxy.
 */
public class TranscationManagerBundle extends AbstractPbsExecutersBundle<TransactionManager> {

    private static final byte CONSTRUCT = 1;
    private static final byte CREATE = 2;

    private final IPbsExecuter construct = new IPbsExecuter() {
        // in: space proxy handle. out: the manager handle.
        public void execute(PbsInputStream in, PbsOutputStream out, long handleId) throws Exception {
            // The proxy comes from a handle in the input, not from handleId, because the manager
            // has no handle until addInstance assigns one.
            IJSpace space = PbsExecuter.ISpaceProxyBundle.getInstance(in.readLong()).getProxy();
            PbsExecuter.TransactionManagerBundle.addInstance(LocalTransactionManager.getInstance(space), out);
        }
    };

    private final IPbsExecuter create = new IPbsExecuter() {
        // in: lease time. out: the transaction handle, then its lease (handle and expiration) if any.
        public void execute(PbsInputStream in, PbsOutputStream out, long handleId) throws Exception {
            TransactionManager manager = PbsExecuter.TransactionManagerBundle.getInstance(handleId);
            // The lease time read here is passed to TransactionFactory.create unchanged; the
            // result carries the transaction and possibly a lease.
            Transaction.Created created = TransactionFactory.create(manager, in.readLong());
            PbsExecuter.TransactionBundle.addInstance(created.transaction, out);
            // The flag tells the reader whether lease data follow, so a reader must take this
            // boolean before it tries to read a lease.
            out.writeBoolean(created.lease != null);
            if (created.lease != null)
                PbsExecuter.LeaseBundle.addAndSerializeLease(out, created.lease);
        }
    };

    public TranscationManagerBundle(byte bundleCode) {
        super(bundleCode);
    }

    @Override
    protected IPbsExecuter getExecuter(byte operationCode) {
        switch (operationCode) {
            case CONSTRUCT: return construct;
            case CREATE: return create;
            default: throw new PBSInternalSpaceException("Operation code " + operationCode + " unknown");
        }
    }
}
