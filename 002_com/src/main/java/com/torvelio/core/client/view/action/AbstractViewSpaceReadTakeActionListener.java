/*
 * Supplies the read and take helpers shared by listeners that serve read-style actions on a view,
 * which pairs a local space with a remote space. Reads go to the local space alone. A take first
 * removes a matching entry from the local space under a fresh local transaction, then uses that
 * entry as the template for a take on the remote space, and commits the local transaction only
 * once the remote call returns. Both helpers reject any transaction the caller supplies.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.ReadProxyAction;
import com.torvelio.core.client.view.LocalSpaceView;

import java.rmi.RemoteException;

import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.TransactionFactory;
import net.jini.core.transaction.server.ServerTransaction;

/*
 * Base class of view space read/take listeners.
 */
public abstract class AbstractViewSpaceReadTakeActionListener implements ProxyActionListener<ReadProxyAction> {

    /**
     * Returns the remote space's entry, or null when the local space has no match within the
     * timeout; if the remote call throws, the local take stays uncommitted and the finally block
     * aborts it while it is still active.
     */
    protected Object take(LocalSpaceView spaceProxy, Object template, Transaction transaction, long timeout, boolean isExists) throws Exception {

        if (transaction != null)
            throw new UnsupportedOperationException("View doesn't support transactions.");

        Object result = null;
        // A Long.MAX_VALUE lease keeps the local transaction from running out while the remote
        // call may block for up to the timeout.
        Transaction txn = TransactionFactory.create(spaceProxy.getTransactionManager(), Long.MAX_VALUE).transaction;
        try {
            // If the remote space returns null for an entry the local space held, the loop takes
            // another local entry under the same transaction and tries again: local A then remote
            // null, then local B then remote B, ends with B.
            while (result == null) {
                // The entry removed locally becomes the template for the remote take.
                Object localTemplate = spaceProxy.getLocalSpace().take(template, txn, timeout);
                if (localTemplate == null)
                    break;

                if (isExists) {
                    result = spaceProxy.getRemoteSpace().takeIfExists(localTemplate, null, timeout);
                } else {
                    result = spaceProxy.getRemoteSpace().take(localTemplate, null, timeout);
                }
            }
            // Runs also when nothing was found, so the loop's empty exit leaves no transaction
            // open.
            txn.commit();
            return result;
        } finally {
            // Abort failures are caught here so they do not replace the exception or return value
            // already on its way out.
            ServerTransaction st = (ServerTransaction) txn;
            try {
                // 1 is the active transaction state
                if (st.getState() == 1)
                    txn.abort();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Uses a null transaction and passes the timeout through unchanged; nothing reaches the remote
     * space.
     */
    protected Object read(LocalSpaceView spaceProxy, Object template, Transaction transaction, long timeout, boolean isExists) throws UnusableEntryException, TransactionException, InterruptedException, RemoteException {

        if (transaction != null)
            throw new UnsupportedOperationException("View doesn't support transactions.");

        if (isExists)
            return spaceProxy.getLocalSpace().readIfExists(template, null, timeout);
        else
            return spaceProxy.getLocalSpace().read(template, null, timeout);
    }
}
