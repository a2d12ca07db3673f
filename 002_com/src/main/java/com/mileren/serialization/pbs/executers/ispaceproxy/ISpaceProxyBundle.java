/*
 * Serves space proxy commands from the native side. CONSTRUCT finds a space by url and registers
 * it as a handle. The other operations look up that handle from the command header, read their
 * arguments in a fixed order, call the space and write the result. Entries move through
 * PbsEntryFormatter, and a returned lease is registered in LeaseBundle so that later lease
 * commands can reach it.
 */
package com.mileren.serialization.pbs.executers.ispaceproxy;

import com.mileren.serialization.pbs.PbsEntryFormatter;
import com.mileren.serialization.pbs.PbsInputStream;
import com.mileren.serialization.pbs.PbsOutputStream;
import com.mileren.serialization.pbs.executers.AbstractPbsExecutersBundle;
import com.mileren.serialization.pbs.executers.IPbsExecuter;
import com.mileren.serialization.pbs.executers.PbsExecuter;
import com.torvelio.core.IJSpace;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.exception.internal.PBSInternalSpaceException;

import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;

/**
 * Space proxies of the native side. Entries and templates travel as PbsEntryFormatter records;
 * a transaction is given as a nullable TransactionBundle handle.
 */
public class ISpaceProxyBundle extends AbstractPbsExecutersBundle<SpaceProxyHandle> {

    /**
     * Operation codes sent by the caller; they must match its values exactly.
     */
    private static final byte CONSTRUCT = 1;
    /**
     * The switch in getExecuter dispatches on these values. A new operation needs both a constant
     * and a case there.
     */
    private static final byte WRITE = 2;
    private static final byte READ = 3;
    private static final byte TAKE = 4;
    private static final byte COUNT = 5;

    /**
     * The executers keep no state per call, so one instance of each serves every command. Read and
     * take share a class and differ only in their flag.
     */
    private final IPbsExecuter construct = new Construct();
    private final IPbsExecuter write = new Write();
    private final IPbsExecuter read = new ReadOrTake(false);
    private final IPbsExecuter take = new ReadOrTake(true);
    private final IPbsExecuter count = new Count();

    public ISpaceProxyBundle(byte bundleCode) {
        super(bundleCode);
    }

    @Override
    protected IPbsExecuter getExecuter(byte operationCode) {
        switch (operationCode) {
            case CONSTRUCT: return construct;
            case WRITE: return write;
            case READ: return read;
            case TAKE: return take;
            case COUNT: return count;
            default: throw new PBSInternalSpaceException("Operation code " + operationCode + " unknown");
        }
    }

    /**
     * in: space url. out: the new proxy handle.
     */
    private static class Construct implements IPbsExecuter {
        public void execute(PbsInputStream in, PbsOutputStream out, long handleId) throws Exception {
            String url = in.readString();
            // SpaceFinder.find's result is cast to IJSpace, so a url that finds anything else
            // throws ClassCastException.
            IJSpace space = (IJSpace) SpaceFinder.find(url);
            // The url is stored with the proxy, and the reply is the new handle that addInstance
            // writes.
            PbsExecuter.ISpaceProxyBundle.addInstance(new SpaceProxyHandle(space, url), out);
        }
    }

    /**
     * in: entry, nullable transaction handle, lease time. out: the entry UID, then the lease
     * (as LeaseBundle.addAndSerializeLease writes it) if the space returned one.
     */
    private static class Write implements IPbsExecuter {
        public void execute(PbsInputStream in, PbsOutputStream out, long handleId) throws Exception {
            IJSpace space = PbsExecuter.ISpaceProxyBundle.getInstance(handleId).getProxy();
            ExternalEntry entry = PbsEntryFormatter.readPbsEntry(in);
            // The transaction handle arrives as a nullable long, and TransactionBundle resolves it
            // to a Transaction.
            Transaction txn = PbsExecuter.TransactionBundle.getInstance(in.readNullableLong());
            long lease = in.readLong();
            // The arguments must be read in this order: entry, transaction handle, lease time,
            // matching the order the native side wrote them.
            Lease result = space.write(entry, txn, lease);
            // The UID is taken from the entry after the write call returns.
            out.writeString(entry.getUID());
            // The flag tells the reader whether a lease handle and expiration follow.
            out.writeBoolean(result != null);
            if (result != null)
                PbsExecuter.LeaseBundle.addAndSerializeLease(out, result);
        }
    }

    /**
     * in: template, nullable transaction handle, timeout. out: the matched entry, or null.
     */
    private static class ReadOrTake implements IPbsExecuter {
        private final boolean take;

        ReadOrTake(boolean take) {
            this.take = take;
        }

        public void execute(PbsInputStream in, PbsOutputStream out, long handleId) throws Exception {
            IJSpace space = PbsExecuter.ISpaceProxyBundle.getInstance(handleId).getProxy();
            ExternalEntry template = PbsEntryFormatter.readPbsEntry(in);
            Transaction txn = PbsExecuter.TransactionBundle.getInstance(in.readNullableLong());
            long timeout = in.readLong();
            // The take flag set at construction chooses take over read; both use the same
            // template, transaction and timeout.
            Object result = take ? space.take(template, txn, timeout) : space.read(template, txn, timeout);
            // A null result is written as a single false flag.
            PbsEntryFormatter.writePbsEntry(out, result);
        }
    }

    /**
     * in: template, nullable transaction handle. out: the number of matching entries.
     */
    private static class Count implements IPbsExecuter {
        public void execute(PbsInputStream in, PbsOutputStream out, long handleId) throws Exception {
            IJSpace space = PbsExecuter.ISpaceProxyBundle.getInstance(handleId).getProxy();
            ExternalEntry template = PbsEntryFormatter.readPbsEntry(in);
            Transaction txn = PbsExecuter.TransactionBundle.getInstance(in.readNullableLong());
            // The reply is a single int.
            out.writeInt(space.count(template, txn));
        }
    }
}
