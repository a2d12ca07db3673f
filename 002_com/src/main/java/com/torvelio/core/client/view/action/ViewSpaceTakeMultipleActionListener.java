/*
 * Rejects take-multiple actions on a view outright, and holds a private helper for taking many
 * entries at once. The helper removes up to a maximum number of matching entries from the local
 * space inside a fresh local transaction, gathers their UIDs into a single template, takes the
 * matching entries from the remote space, and commits the local transaction only after the remote
 * take returns.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.ReadMultipleProxyAction;
import com.torvelio.core.client.view.LocalSpaceView;

import net.jini.core.entry.Entry;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionFactory;
import net.jini.core.transaction.server.ServerTransaction;

public class ViewSpaceTakeMultipleActionListener implements ProxyActionListener<ReadMultipleProxyAction> {

    @Override
    public void onAction(ReadMultipleProxyAction readAction) throws Exception {
        throw new UnsupportedOperationException("View doesn't support write.");
    }

    /**
     * Returns the remote space's entries when the local take found any; with zero local matches it
     * returns the empty local array uncommitted, leaving the transaction to the finally block.
     */
    private Entry[] takeMultiple(LocalSpaceView spaceProxy, Entry template, Transaction transaction, int maxEntries) throws Exception {

        if (transaction != null)
            throw new UnsupportedOperationException("View doesn't support transactions.");

        //create local transaction
        Transaction txn = TransactionFactory.create(spaceProxy.getTransactionManager(), Long.MAX_VALUE).transaction;
        try {
            //take entries from local cache
            Entry[] entries = spaceProxy.getLocalSpace().takeMultiple(template, txn, maxEntries);
            if (entries.length > 0) {
                String[] uids = spaceProxy.stripUIDsFromEntries(entries);
                ExternalEntry uidsTemplate = new ExternalEntry(uids);

                //take entries from remote space
                entries = spaceProxy.getRemoteSpace().takeMultiple(uidsTemplate, null, Integer.MAX_VALUE);

                //commit transaction (now take is fully completed)
                txn.commit();
            }

            return entries;
        } finally {
            // Here the state check sits outside the try, so only an exception from abort is
            // caught, not one from getState.
            ServerTransaction st = (ServerTransaction) txn;
            // 1 is the active transaction state
            if (st.getState() == 1) {
                try {
                    txn.abort();
                } catch (Exception ex) {
                }
            }
        }
    }
}
