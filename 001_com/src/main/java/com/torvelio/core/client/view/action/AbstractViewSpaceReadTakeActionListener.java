/*
 * Provides the read and take logic shared by listeners that act on a LocalSpaceView, which holds
 * both a local space and a remote space. A read goes only to the local space. A take first takes a
 * match from the local space under a fresh local transaction, then uses that local entry as the
 * template for a take on the remote space. The local transaction is committed only after the loop
 * ends, so an exception leaves it active and the finally block aborts it. Neither method accepts a
 * caller transaction.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.view.LocalSpaceView;

import java.rmi.RemoteException;

import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.TransactionFactory;
import net.jini.core.transaction.server.ServerTransaction;

/**
 * Abstract class for space view read and take actions for the <code>LocalSpaceView</code> class.
 *
 */

public abstract class AbstractViewSpaceReadTakeActionListener
        implements ProxyActionListener {
    public Object take(LocalSpaceView spaceView, Object template, Transaction txn, long timeout, boolean ifExists)
            throws Exception {

        // A caller transaction is rejected before the local transaction exists, so nothing needs
        // cleanup on this path.
        if (txn != null) {
            throw new UnsupportedOperationException("View doesn't support transactions.");
        }

        Object entry = null;
        // txn lease time to remote/local txn
        long txnTtl = Long.MAX_VALUE; //infinity

        //local txn to use lock till we're done
        Transaction localTxn =
                TransactionFactory.create(spaceView.getTransactionManager(), txnTtl).transaction;

        try {

            // If the remote take returns null, another local match is taken under the same
            // transaction and tried again. The loop exits with null once no local match arrives
            // within the timeout, so one call may wait about twice the timeout on each pass.
            while (entry == null) {
                Object local = spaceView.getLocalSpace().take(template, localTxn, timeout);

                if (local == null)
                    break;

                if (ifExists)
                    entry = spaceView.getRemoteSpace().takeIfExists(local, null, timeout);
                else
                    entry = spaceView.getRemoteSpace().take(local, null, timeout);
            }

            // Commit makes every local take in the loop permanent, including those whose remote
            // take returned null.
            localTxn.commit();

        } finally {
            // state 1 means the transaction is still active
            if (((ServerTransaction) localTxn).getState() == 1) {
                // Abort failures are swallowed so they do not hide the exception that brought
                // control into the finally block.
                try {
                    //was active and not commited, so abort
                    localTxn.abort();
                } catch (Exception e2) {/* we tried */}
            }
        }

        // The result is the remote copy, not the locally taken entry.
        return entry;
    }

    public Object read(LocalSpaceView spaceView, Object template, Transaction txn, long timeout, boolean ifExists)
            throws UnusableEntryException, TransactionException,
            InterruptedException, RemoteException {

        if (txn != null) {
            throw new UnsupportedOperationException("View doesn't support transactions.");
        }

        // The remote space is never consulted for reads.
        if (ifExists)
            return spaceView.getLocalSpace().readIfExists(template, null, timeout);
        else
            return spaceView.getLocalSpace().read(template, null, timeout);
    }
}
