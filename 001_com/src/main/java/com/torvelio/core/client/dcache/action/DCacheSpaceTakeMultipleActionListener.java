/*
 * Takes up to maxEntries matching entries from the remote space. When any were taken, it publishes
 * one take command covering all their uids and then removes those entries from the local space.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.ReadMultipleProxyAction;
import com.torvelio.map.Command;

import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

@SuppressWarnings({"unchecked","rawtypes"})
public class DCacheSpaceTakeMultipleActionListener implements ProxyActionListener {
    public void onAction(ReadMultipleProxyAction action) throws Exception {
        action.setResult(takeMultiple((DCacheSpaceImpl)action.getSpaceProxy(),  (Entry) action.getParam(), action.getTransaction(), action.getMaxEntries()));
    }

    private Entry[] takeMultiple(DCacheSpaceImpl spaceProxy, Entry template, Transaction txn, int maxEntries) throws TransactionException, UnusableEntryException, RemoteException {
        Entry[] result = spaceProxy.getRemoteSpace().takeMultiple(template, txn, maxEntries);

        // remove the taken entries from the local caches too
        if (result.length != 0) {
            // An empty result writes no command and changes no local state.
            String[] uids = spaceProxy.stripUIDsFromEntries(result);

            // One command carries every uid, so taking three entries costs a single remote write
            // rather than three.
            Command cmd = Command.createTakeCommand(uids, spaceProxy.getCacheId());
            // write takeMultiple command to space
            spaceProxy.getRemoteSpace().write(cmd, txn, spaceProxy.getCommandLeaseTime());
            // Local copies are removed only after the command write succeeds, so a failed write
            // leaves them in place.
            spaceProxy.takeLocals(uids);
        }
        return result;
    }

    public void onAction(ProxyAction action) throws Exception {
        onAction((ReadMultipleProxyAction) action);
    }
}
