/*
 * Writes an object to the remote space in its own form, then records the returned UID and version
 * data back on it, choosing how by the object's kind.
 */
package com.torvelio.core.client.single.action;

import com.mileren.converter.pojo.Pojo2ExternalEntryConverter;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.LeaseContext;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.IMetaDataEntry;
import com.torvelio.core.client.JSpaceProxyUtil;
import com.torvelio.core.LeaseInitializer;

import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

/**
 * Base of the write and update listeners: writes an object that travels in its own
 * (externalizable) form, without building an entry packet on the client.
 */
public abstract class WriteExternalizableActionListener {

    /**
     * Writes the object as it is and records the written UID and version on it, the same way as
     * the proxy's externalizable writeMultiple.
     *
     * @return the write result, or null in NOWriteLease mode
     */
    protected Object writeExternalizableEntry(IJSpace spaceProxy, IRemoteJSpace remoteSpace,
                                              Object entry, Transaction txn, long lease, int modifiers,
                                              SpaceContext sc)
            throws RemoteException, TransactionException {
        // In NOWriteLease mode the write still happens and is recorded on the object, but null is
        // returned instead of the lease.
        boolean isNoWriteLease = spaceProxy.isNOWriteLeaseMode();
        if (isNoWriteLease)
            modifiers |= 0x80;
        if (spaceProxy.isFifo())
            modifiers |= 0x800;

        // One further bit is added only for this call and is not kept in modifiers.
        LeaseContext leaseObj = remoteSpace.write(entry, txn, lease, modifiers | 0x400, sc);
        // A null result leaves the object unchanged.
        if (leaseObj == null)
            return null;

        // IMetaDataEntry is checked first, so it wins over the other kinds. Objects that are not
        // an Entry go through the POJO converter with the UID and the lease context's object, and
        // an ExternalEntry gets the UID and version 1. Any other Entry gets nothing recorded.
        if (entry instanceof IMetaDataEntry)
            LeaseInitializer.initializeWriteResult(leaseObj, remoteSpace, (IMetaDataEntry) entry);
        else if (!(entry instanceof Entry))
            ((Pojo2ExternalEntryConverter) JSpaceProxyUtil.converter).setPOJOEntryInfo(entry, leaseObj.getUID(), leaseObj.getObject());
        else if (entry instanceof ExternalEntry) {
            ((ExternalEntry) entry).m_UID = leaseObj.getUID();
            ((ExternalEntry) entry).m_VersionID = 1;
        }

        if (isNoWriteLease)
            return null;
        return leaseObj;
    }
}
