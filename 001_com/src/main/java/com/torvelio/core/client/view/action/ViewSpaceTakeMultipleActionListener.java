/*
 * Serves take-multiple actions by removing up to the maximum count of matches from the local space
 * under a local transaction, then taking the same entries from the remote space by their UIDs. The
 * remote result is what the action receives. The local transaction is committed only when at least
 * one entry was taken locally and the remote take returned; in every other case the finally block
 * aborts it.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.ReadMultipleProxyAction;
import com.torvelio.core.client.view.LocalSpaceView;

import net.jini.core.entry.Entry;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionFactory;
import net.jini.core.transaction.server.ServerTransaction;

public class ViewSpaceTakeMultipleActionListener
        implements ProxyActionListener {
    public void onAction(ReadMultipleProxyAction action)
            throws Exception {
        LocalSpaceView spaceView = (LocalSpaceView) action.getSpaceProxy();

        Entry pattern = (Entry) action.getParam();
        Entry[] take = takeMultiple(spaceView,
                pattern,
                action.getTransaction(),
                action.getMaxEntries());

        action.setResult(take);
    }

    private Entry[] takeMultiple(LocalSpaceView spaceView, Entry pattern, Transaction txn, int maxEntries)
            throws Exception {
        // A caller transaction is rejected before the local transaction is created, so nothing
        // needs cleanup on this path.
        if (txn != null) {
            throw new UnsupportedOperationException("View doesn't support transactions.");
        }

        // txn lease time to remote/local txn
        long txnTtl = Long.MAX_VALUE; //infinity

        //local txn to use lock till we're done
        Transaction localTxn =
                TransactionFactory.create(spaceView.getTransactionManager(), txnTtl).transaction;

        try {
            Entry[] entries = null;

            entries = spaceView.getLocalSpace().takeMultiple(pattern, localTxn, maxEntries);

            // An empty local result skips the remote call; the empty array is returned and the
            // unused local transaction is aborted in finally.
            if (entries.length > 0) {
                // The remote take matches on the UIDs of the local entries, not on the original
                // pattern, so only entries just removed locally are targeted.
                String[] uids = spaceView.stripUIDsFromEntries(entries);
                ExternalEntry tmpl = new ExternalEntry(uids);

                //take from remote space without a transaction
                entries = spaceView.getRemoteSpace().takeMultiple(tmpl, null, Integer.MAX_VALUE);

                // Commit follows the remote take, so a remote exception leaves the local takes to
                // be undone by the abort below; a remote result shorter than the local one is
                // still committed.
                localTxn.commit();
            }
            return entries;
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
    }

    public void onAction(ProxyAction action)
            throws Exception {
        onAction((ReadMultipleProxyAction) action);
    }
}
