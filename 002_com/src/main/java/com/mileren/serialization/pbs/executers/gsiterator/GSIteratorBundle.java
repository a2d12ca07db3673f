/*
 * Serves iterator commands. CONSTRUCT reads every matching entry at once and stores an iterator
 * over them as a new handle. NEXT_BATCH then drains that iterator in chunks sized by the native
 * side.
 */
package com.mileren.serialization.pbs.executers.gsiterator;

import com.mileren.serialization.pbs.PbsEntryFormatter;
import com.mileren.serialization.pbs.PbsInputStream;
import com.mileren.serialization.pbs.PbsOutputStream;
import com.mileren.serialization.pbs.executers.AbstractPbsExecutersBundle;
import com.mileren.serialization.pbs.executers.IPbsExecuter;
import com.mileren.serialization.pbs.executers.PbsExecuter;
import com.torvelio.core.IJSpace;
import com.torvelio.core.exception.internal.PBSInternalSpaceException;

import java.util.Arrays;
import java.util.Iterator;

import net.jini.core.transaction.Transaction;

/**
 * Entry iterators of the native side: the entries matching a template when the iterator is
 * made, handed out in batches.
 */
public class GSIteratorBundle extends AbstractPbsExecutersBundle<Iterator> {

    private static final byte CONSTRUCT = 1;
    private static final byte NEXT_BATCH = 2;

    private final IPbsExecuter construct = new IPbsExecuter() {
        // in: space proxy handle, template, nullable transaction handle. out: the iterator handle.
        public void execute(PbsInputStream in, PbsOutputStream out, long handleId) throws Exception {
            // CONSTRUCT ignores the header's handle id; the space comes from the proxy handle in
            // the command body.
            IJSpace space = PbsExecuter.ISpaceProxyBundle.getInstance(in.readLong()).getProxy();
            Object template = PbsEntryFormatter.readPbsTemplate(in);
            Transaction txn = PbsExecuter.TransactionBundle.getInstance(in.readNullableLong());
            // The Integer.MAX_VALUE limit takes all matches in one call, so the iterator is a
            // snapshot and never sees later writes.
            Object[] entries = space.readMultiple(template, txn, Integer.MAX_VALUE);
            // addInstance registers the iterator and writes its new handle as the whole reply.
            PbsExecuter.GSIteratorBundle.addInstance(Arrays.asList(entries).iterator(), out);
        }
    };

    private final IPbsExecuter nextBatch = new IPbsExecuter() {
        // in: maximum batch size. out: the count, then each entry.
        public void execute(PbsInputStream in, PbsOutputStream out, long handleId) {
            Iterator iterator = PbsExecuter.GSIteratorBundle.getInstance(handleId);
            int max = in.readInt();
            java.util.List batch = new java.util.ArrayList();
            // The loop stops at max or at the end of the iterator. For example, with 5 entries
            // left and max 3, the batches are 3, then 2, then 0. A max of 0 or less gives an empty
            // batch.
            while (batch.size() < max && iterator.hasNext())
                batch.add(iterator.next());
            // The count comes first so the reader knows how many records to read. A count of 0
            // tells it that the iterator is drained.
            out.writeInt(batch.size());
            for (int i = 0; i < batch.size(); i++)
                PbsEntryFormatter.writePbsEntry(out, batch.get(i));
        }
    };

    public GSIteratorBundle(byte bundleCode) {
        super(bundleCode);
    }

    @Override
    protected IPbsExecuter getExecuter(byte operationCode) {
        switch (operationCode) {
            case CONSTRUCT: return construct;
            case NEXT_BATCH: return nextBatch;
            default: throw new PBSInternalSpaceException("Operation code " + operationCode + " unknown");
        }
    }
}
