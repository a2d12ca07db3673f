/*
 * Takes up to maxEntries matching entries from the remote space in one call, then writes a single
 * take Command listing all their UIDs under the same transaction and evicts those UIDs locally.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.ReadMultipleProxyAction;
import com.torvelio.map.Command;

import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

public class DCacheSpaceTakeMultipleActionListener implements ProxyActionListener<ReadMultipleProxyAction> {
    public void onAction(ReadMultipleProxyAction readAction) throws Exception {
        DCacheSpaceImpl spaceProxy = (DCacheSpaceImpl) readAction.getSpaceProxy();
            // The action's parameter must be an Entry; any other type fails here with
            // ClassCastException.
            Entry template = (Entry) readAction.getParam();
            Entry[] result = takeMultiple(spaceProxy, template, readAction.getTransaction(), readAction.getMaxEntries());
        readAction.setResult(result);
    }

    private Entry[] takeMultiple(DCacheSpaceImpl spaceProxy,final Entry template, Transaction txn, int maxEntries) throws TransactionException, UnusableEntryException, RemoteException {
        Entry[] entries  =  spaceProxy.getRemoteSpace().takeMultiple(template, txn, maxEntries);
        // An empty result returns at once, so no Command is written and nothing is evicted
        // locally.
        if(entries.length==0) return entries;
        // UIDs are taken from the returned entries in one batch, so one Command covers the whole
        // take instead of one per entry.
        String[] uids = spaceProxy.stripUIDsFromEntries(entries);
        spaceProxy.getRemoteSpace().write( Command.createTakeCommand(uids, spaceProxy.getCacheId()),txn, spaceProxy.getCommandLeaseTime());
        spaceProxy.takeLocals(uids);

        return entries;
    }
}
