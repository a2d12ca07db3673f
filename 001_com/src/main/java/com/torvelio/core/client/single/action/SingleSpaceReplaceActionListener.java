/*
 * Replaces an entry matching a template with a new entry on a single space. Both objects are
 * converted to entry packets, a write permission is checked, and the remote replace runs under
 * connection retries. If the space reports an unknown type, both packets are filled in and the
 * retries run once more. A null result from the space is passed through; otherwise only its first
 * element is turned back from a packet into an entry.
 */
package com.torvelio.core.client.single.action;

import com.torvelio.core.EntryPacket;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.ReplaceProxyAction;

import java.rmi.ConnectException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.space.InternalSpaceException;

/**
 * Action listener for Single space proxy replace method.
 * 
 *
 */
public class SingleSpaceReplaceActionListener implements ProxyActionListener {
	public void onAction(ReplaceProxyAction action) throws Exception {
		JSpaceProxy spaceProxy = (JSpaceProxy) action.getSpaceProxy();

		Transaction txn = spaceProxy.beforeSpaceAction(action.getTransaction());
		
		// Stays zero unless the transaction belongs to a LocalTransactionManager; in that case the
		// transaction is checked and its lease taken before any conversion.
		long txnLease = 0;
		if ((txn != null) && (((ServerTransaction) txn).mgr instanceof LocalTransactionManager))
			txnLease = spaceProxy.checkLocalXtnValidityAndGetLease((ServerTransaction) txn);

		Entry newEntryObj = action.getNewEntry();
		Entry template = action.getTemplate();
		EntryPacket entryPacket = null;
		EntryPacket newPacket = null;

		// Only the new entry is checked, and the exception is thrown before either packet is built
		// or the space is contacted.
		if (newEntryObj == null)
			throw new NullPointerException("Cannot write null Entry");

		boolean retOnlyUid = false;
		boolean isExternalEntry = false;
        short [] ms_id = null;

        // An ExternalEntry template also decides whether only UIDs are returned and marks the
        // result for external conversion. It also supplies match codes, which are reordered only
        // when the class name, the codes and a non-empty field-name list are all present.
        if(template instanceof ExternalEntry)
		{
		    ExternalEntry ee = (ExternalEntry)template;
		    entryPacket = spaceProxy.getEntryPacketFromExternalEntry(spaceProxy.getRemoteJSpace(), ee, true);
			retOnlyUid = ee.m_ReturnOnlyUids;
			isExternalEntry = true;
		    ms_id = ee.m_ExtendedMatchCodes;
            if (ee.m_ClassName != null &&  ms_id != null && ee.m_FieldsNames != null  && ee.m_FieldsNames.length > 0)
            {
                ms_id = spaceProxy._proxyUtil.getOrderedExtMatchCodes(ms_id, ee);

            }

		}
		else
			entryPacket = spaceProxy.getEntryPacketFromEntry(spaceProxy
					.getRemoteJSpace(), template, true);

		// The new entry is converted with the flag false, while the template above uses true.
		newPacket = spaceProxy.getEntryPacketFromEntry(spaceProxy
				.getRemoteJSpace(), newEntryObj, false);

        // security
		SpaceContext ctx = spaceProxy.checkPermission('W');

		Object result[] = null;
		try {
			for (int tries = 0; tries < spaceProxy.getRetries(); tries++) {
				try {

					result = spaceProxy.getRemoteJSpace().replace(entryPacket,
							newPacket, txn, action.getLease(), ctx, retOnlyUid,ms_id,txnLease);
					// Both the null result and the converted array end the method from inside the
					// loop, so the loop repeats only after a ConnectException.
					if (result == null) {
						action.setResult(null);
						return;
					}
					// Only element 0 is converted, using the external-entry flag and the proxy's
					// optimistic-locking setting; the other elements are returned as received.
					result[0] = spaceProxy._proxyUtil.getEntry((EntryPacket) result[0],
							isExternalEntry, spaceProxy.isOptimisticLockingEnabled());
					action.setResult(result);
					return;

				} catch (ConnectException e) { // lost connection
					if (tries == spaceProxy.getRetries() - 1)
						throw e;

					spaceProxy.sleepBeforeRetry();
				}
			}

		} catch (UnusableEntryException e) {
			throw new InternalSpaceException(e.toString(), e);
		} catch (UnknownTypeException e) {
			// Both packets are filled before the retry series repeats; a second unknown-type or
			// unusable-entry failure becomes InternalSpaceException.
			spaceProxy.fillEntryPacket(newPacket);
			spaceProxy.fillEntryPacket(entryPacket);			

			try {
				for (int tries = 0; tries < spaceProxy.getRetries(); tries++) {
					try {
						result = spaceProxy.getRemoteJSpace().replace(entryPacket,
								newPacket, txn, action.getLease(), ctx, retOnlyUid,
								ms_id,txnLease);
						if (result == null) {
							action.setResult(null);
							return;
						}
						result[0] = spaceProxy._proxyUtil.getEntry((EntryPacket) result[0],
								isExternalEntry, spaceProxy.isOptimisticLockingEnabled());
						action.setResult(result);
						return;
					} catch (ConnectException ce) { // lost connection
						if (tries == spaceProxy.getRetries() - 1)
							throw ce;

						spaceProxy.sleepBeforeRetry();
					}
				}
			} catch (UnusableEntryException ee) {
				throw new InternalSpaceException(ee.toString(), ee);
			} catch (UnknownTypeException ee) {
				throw new InternalSpaceException(ee.toString(), ee);
			}
		}
	}

	public void onAction(ProxyAction action) throws Exception {
		onAction((ReplaceProxyAction) action);
	}
}
