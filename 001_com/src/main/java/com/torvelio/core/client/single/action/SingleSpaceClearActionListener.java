/*
 * Clears matching entries from a single space. An externalizable parameter goes straight to the
 * remote clear, while an entry template is turned into a packet, sometimes with reordered extended
 * match codes, and sent with retries. A regex query is cleared through its external entry. A SQL
 * query is handled by the proxy's take-multiple call with no upper limit. Connection failures are
 * retried up to the proxy's retry count, and an unknown type leads to one packet fill and one more
 * round.
 */
package com.torvelio.core.client.single.action;

import com.torvelio.core.EntryPacket;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.RegExQuery;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.client.action.ClearProxyAction;
import com.torvelio.core.client.action.ParamProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;

import java.rmi.ConnectException;
import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.space.InternalSpaceException;

public class SingleSpaceClearActionListener implements ProxyActionListener {

	/**
	 * No result is set on the action, and query types not named in the switch do nothing.
	 */
	public void onAction(ClearProxyAction action)
			throws Exception {
		final JSpaceProxy spaceProxy = (JSpaceProxy)action.getSpaceProxy();
		if (action.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE){
			spaceProxy.getRemoteJSpace().clear(action.getParam(), action.getTransaction(), action.getModifiers());
			return;
		}
		Entry template = (Entry)action.getParam();
		switch (action.getParamQueryType()){
		case NO_QUERY:
			clear(spaceProxy, template, action.getTransaction(), action.getModifiers());
			break;
		case REGEX_QUERY:
			clear(spaceProxy, ((RegExQuery) template).getExternalEntry(), action.getTransaction(), action.getModifiers());
			break;
		case SQL_QUERY:
			// Integer.MAX_VALUE as the limit takes every match; the modifiers are not passed on
			// this path, and the taken entries are discarded.
			spaceProxy.takeMultSQLTemplate((SQLQuery) template, action.getTransaction(), Integer.MAX_VALUE);
			break;

		}
	
		
	}

	@Override
	public void onAction(ProxyAction action) throws Exception {
		// Any action that is not a ClearProxyAction fails here with ClassCastException.
		onAction((ClearProxyAction)action);

	}
	
	/**
	 * Sends a clear for one template under the caller's write context and returns nothing; every
	 * template, ExternalEntry ones included, is built with getEntryPacketFromEntry.
	 */
	public void clear(JSpaceProxy proxy, Entry entry, Transaction txn, int modifiers)
			throws RemoteException, TransactionException, UnusableEntryException {
		// apply if needed the proxy transaction for modifying
		txn = proxy.beforeSpaceAction(txn);
		//get the local xtn timeout
		long localXtnLeaseExp = 0;
		// Any non-null transaction must be a ServerTransaction; a lease expiry is sent only for a
		// local transaction manager, otherwise 0.
		if (txn != null && ((ServerTransaction)txn).mgr instanceof LocalTransactionManager )
			localXtnLeaseExp = proxy.checkLocalXtnValidityAndGetLease((ServerTransaction)txn);

		EntryPacket entryPacket = proxy.getEntryPacketFromEntry(proxy.getRemoteJSpace(), entry, true);// template
		short[] orderedExtendedMatchCodes = null;
		if (entry instanceof ExternalEntry) {
			ExternalEntry externalEntry = (ExternalEntry)entry;
			//get ordered modifiers
			orderedExtendedMatchCodes  = externalEntry.m_ExtendedMatchCodes ;
			// Match codes are reordered only when the class name, the codes and at least one field
			// name are present; otherwise they are sent as given or stay null.
			if (externalEntry.m_ClassName != null && orderedExtendedMatchCodes != null && externalEntry.m_FieldsNames != null && externalEntry.m_FieldsNames.length > 0)
				orderedExtendedMatchCodes = proxy._proxyUtil.getOrderedExtMatchCodes(orderedExtendedMatchCodes,
                (ExternalEntry) entry);
		}

		//the caller context
		SpaceContext sc = proxy.checkPermission('W');

		try {
			// A ConnectException is retried after sleepBeforeRetry until the last attempt, which
			// rethrows it.
			for (int i = 0; i < proxy.getRetries(); i++) {
				try {
					proxy.getRemoteJSpace().clear(entryPacket, txn, sc, orderedExtendedMatchCodes, localXtnLeaseExp);
					break;
				} catch (ConnectException connectEx) {
					if (i == (proxy.getRetries() - 1))
						throw connectEx;
					proxy.sleepBeforeRetry();
				}
			}//for
		} catch (UnknownTypeException ex) {
			// The packet is filled and the loop is repeated once; a second UnknownTypeException
			// becomes InternalSpaceException.
			proxy.fillEntryPacket(entryPacket);

			try {
				for (int i = 0; i < proxy.getRetries(); i++) {
					try {
						proxy.getRemoteJSpace().clear(entryPacket, txn, sc, orderedExtendedMatchCodes, localXtnLeaseExp);
						break;
					} catch (ConnectException connectEx) {
						if (i == (proxy.getRetries() - 1))
							throw connectEx;
						proxy.sleepBeforeRetry();
					}
				}//for
			} catch (UnknownTypeException realEx) {
				throw new InternalSpaceException(realEx.toString(),realEx);
			}
		}

	}

}
