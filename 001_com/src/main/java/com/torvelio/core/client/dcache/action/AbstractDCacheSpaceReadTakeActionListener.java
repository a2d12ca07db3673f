package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.EntryVersionConflictException;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.map.Command;

import java.rmi.RemoteException;

import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

@SuppressWarnings({"unchecked","rawtypes"})
public abstract class AbstractDCacheSpaceReadTakeActionListener implements
        ProxyActionListener {

    public Object take(DCacheSpaceImpl spaceProxy, Object template, Transaction txn, long timeout, boolean ifExists) throws UnusableEntryException, TransactionException, InterruptedException, RemoteException {
        Object result = null;
        try {
            // With a null template the loop keeps taking while the result is a Command, so command
            // entries are discarded. A non-null template takes exactly once.
            do {
                // take or takeIfExists the entry from the space
                if (ifExists)
                    result = spaceProxy.getRemoteSpace().takeIfExists(template, txn, timeout);
                else
                    result = spaceProxy.getRemoteSpace().take(template, txn, timeout);
                
                // a null template may match a take command; skip it and take again
                
            } while (template == null && result instanceof Command);

        } catch (EntryVersionConflictException ex) {
            // Delete all other local entries with this uid
            spaceProxy.takeLocals(spaceProxy.getEntryInfo(template).m_UID);
            // Rethrown after the local purge so the caller still sees the conflict.
            throw ex;
        }

        // Ignore take for a non-existing (null) entry.
        if (result != null) {
            // The take command is written under the caller's transaction before local copies are
            // dropped. If that write throws, the local copies stay.
            String uid = spaceProxy.getEntryInfo(result).m_UID;
            Command cmd = Command.createTakeCommand(uid, spaceProxy.getCacheId());
            // insert take command to space
            spaceProxy.getRemoteSpace().write(cmd, txn, spaceProxy.getCommandLeaseTime());
            spaceProxy.takeLocals(uid);
        }
        return result;
    }

    // The local lookup uses no transaction and a zero timeout. Any failure there is swallowed and
    // treated as a miss.
    public Object read(DCacheSpaceImpl spaceProxy, Object template, Transaction txn, long timeout, boolean ifExists) throws UnusableEntryException, TransactionException, InterruptedException, RemoteException {
        Object result = null;
        // try first on local space
        try {
            // read or readIfExists the entry from local space
            if (ifExists)
                result = spaceProxy.getLocalSpace().readIfExists(template, null, 0);
            else
                result = spaceProxy.getLocalSpace().read(template, null, 0);
        } catch (Exception e) {
            // do nothing
        }

        // Only a local miss reaches the remote space, with the caller's transaction and timeout.
        // The result is passed to cache even when it is null.
        if (result == null) {
            // read or readIfExists the entry from the remote space
            if (ifExists)
                result = spaceProxy.getRemoteSpace().readIfExists(template, txn, timeout);
            else
                result = spaceProxy.getRemoteSpace().read(template, txn, timeout);
            spaceProxy.cache(result);
        }
        return result;
    }

}
