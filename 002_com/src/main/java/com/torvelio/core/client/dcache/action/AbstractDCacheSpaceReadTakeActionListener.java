/*
 * Shared read and take logic for the distributed-cache proxy listeners. Reads try the local space
 * first and fall back to the remote space, caching whatever the remote call returns. Takes always
 * go to the remote space; on a hit they write a take Command carrying the entry's UID and the
 * proxy's cache id, then drop the UID locally. The isExixsts flag picks the IfExists variant of
 * each space call, and subclasses pass the action's template, transaction and timeout through
 * unchanged.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.EntryVersionConflictException;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.ReadProxyAction;
import com.torvelio.map.Command;

import java.rmi.RemoteException;

import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

public abstract class AbstractDCacheSpaceReadTakeActionListener  implements ProxyActionListener<ReadProxyAction>{

    /**
     * Returns the taken entry or null; a null template keeps retrying the remote take while the
     * result is a Command, so callers never receive one.
     */
    protected Object take(DCacheSpaceImpl spaceProxy, Object template, Transaction txn, long timeout, boolean isExixsts) throws UnusableEntryException, TransactionException, InterruptedException, RemoteException{
        Object result = null;
        try {
            // a null template may match internal command entries; skip them
            do {
                if (isExixsts){
                    result = spaceProxy.getRemoteSpace().takeIfExists(template, txn, timeout);
                } else {
                    result = spaceProxy.getRemoteSpace().take(template, txn, timeout);
                }
            } while (template == null && result instanceof Command);
        }
        catch (EntryVersionConflictException ex){
            // On a version conflict, the entry named by the exception's UID is dropped from
            // the local cache before the exception is rethrown.
            spaceProxy.takeLocals(ex.getUID());
            throw ex;
        }
        // A null result, meaning nothing matched within the timeout, skips both steps below.
        // Otherwise the Command is written under the caller's transaction with the proxy's command
        // lease time, and only after that write succeeds is the local copy removed.
        if (result != null) {
            String uid = spaceProxy.getEntryInfo(result).m_UID;
            Command cmdEntry = Command.createTakeCommand(uid, spaceProxy.getCacheId());
            spaceProxy.getRemoteSpace().write(cmdEntry, txn, spaceProxy.getCommandLeaseTime());
            spaceProxy.takeLocals(uid);
        }

        return result;

    }
    /**
     * Local lookup uses a null transaction and a zero timeout, and any exception it throws is
     * swallowed, so a local failure is treated the same as a miss.
     */
    protected Object read(DCacheSpaceImpl spaceProxy, Object template, Transaction txn, long timeout, boolean isExixsts) throws UnusableEntryException, TransactionException, InterruptedException, RemoteException {
        Object result = null;
        try {
        if(isExixsts)
        result  = spaceProxy.getLocalSpace().readIfExists(template, null, 0);
        else
        result  = spaceProxy.getLocalSpace().read(template, null, 0);
        }catch(Exception e){}
        // On a local miss the remote call uses the caller's transaction and timeout, and its
        // result is passed to cache whether or not it is null.
        if (result == null) {
            if(isExixsts)
                result  = spaceProxy.getRemoteSpace().readIfExists(template, txn, timeout);
            else
                result  = spaceProxy.getRemoteSpace().read(template, txn, timeout);

            spaceProxy.cache(result);
        }

        return result;
    }
    }
