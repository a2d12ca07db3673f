/*
 * Ends native-side transactions. getExecuter picks the commit or abort executer for the operation
 * code. Each executer looks up the Transaction registered under the request's handleId, ends it,
 * and then unregisters the handle. Neither executer reads input or writes output.
 */
package com.mileren.serialization.pbs.executers.transaction;

import com.mileren.serialization.pbs.PbsInputStream;
import com.mileren.serialization.pbs.PbsOutputStream;
import com.mileren.serialization.pbs.executers.AbstractPbsExecutersBundle;
import com.mileren.serialization.pbs.executers.IPbsExecuter;
import com.mileren.serialization.pbs.executers.PbsExecuter;
import com.torvelio.core.exception.internal.PBSInternalSpaceException;

import net.jini.core.transaction.Transaction;

/**
 * Transactions of the native side, created by TranscationManagerBundle. Commit and abort end a
 * transaction and release its handle.
 */
public class TransactionBundle extends AbstractPbsExecutersBundle<Transaction> {

    private static final byte COMMIT = 1;
    private static final byte ABORT = 2;

    private final IPbsExecuter commit = new IPbsExecuter() {
        public void execute(PbsInputStream in, PbsOutputStream out, long handleId) throws Exception {
            // The handle is removed only after commit returns; if commit throws, removeInstance is
            // not reached and the handle stays registered.
            PbsExecuter.TransactionBundle.getInstance(handleId).commit();
            PbsExecuter.TransactionBundle.removeInstance(handleId);
        }
    };

    private final IPbsExecuter abort = new IPbsExecuter() {
        public void execute(PbsInputStream in, PbsOutputStream out, long handleId) throws Exception {
            // Same order as commit: the transaction is aborted first, and only then is its handle
            // removed.
            PbsExecuter.TransactionBundle.getInstance(handleId).abort();
            PbsExecuter.TransactionBundle.removeInstance(handleId);
        }
    };

    public TransactionBundle(byte bundleCode) {
        super(bundleCode);
    }

    @Override
    protected IPbsExecuter getExecuter(byte operationCode) {
        switch (operationCode) {
            case COMMIT: return commit;
            case ABORT: return abort;
            // Codes other than COMMIT (1) and ABORT (2) raise PBSInternalSpaceException.
            default: throw new PBSInternalSpaceException("Operation code " + operationCode + " unknown");
        }
    }
}
