/*
 * Counts matching entries in a single space and stores the number on the action. An externalizable
 * parameter goes straight to the remote count, and SQL queries use the proxy's SQL count. Plain
 * and regex templates go through count, which builds a packet, sometimes reorders extended match
 * codes and calls the remote count with retries. An unknown type leads to one packet fill and one
 * more round.
 */
package com.torvelio.core.client.single.action;

import com.torvelio.core.EntryPacket;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.client.action.CountProxyAction;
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

public class SingleSpaceCountActionListener implements ProxyActionListener {

	/**
	 * The result is set on the action on every path; a query type not named in the switch leaves
	 * it at 0.
	 */
	public void onAction(CountProxyAction action) throws Exception {
		final JSpaceProxy spaceProxy = (JSpaceProxy)action.getSpaceProxy();
		if (action.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE){
			action.setResult(spaceProxy.getRemoteJSpace().count(action.getParam(), action.getTransaction(), action.getModifiers()));
			return;
		}
		
		Entry entry = (Entry)action.getParam();
		int result = 0;
		// Regex queries are passed to count unchanged, unlike the clear listener, which unwraps
		// them first.
		switch (action.getParamQueryType()){
		case NO_QUERY:
		case REGEX_QUERY:
			result = count(spaceProxy, entry, action.getTransaction(), action.getModifiers());
			break;

		case SQL_QUERY:
			// The modifiers are not passed on the SQL path.
			result = spaceProxy.countSQL((SQLQuery)entry, action.getTransaction());
			break;

		}
		action.setResult(result);
		
	}

	@Override
	public void onAction(ProxyAction action) throws Exception {
		// Any action that is not a CountProxyAction fails here with ClassCastException.
		onAction((CountProxyAction)action);
		
	}
	
	/**
	 * Returns the count from the first remote attempt that succeeds, rethrows the last
	 * ConnectException, or wraps a repeated UnknownTypeException in InternalSpaceException.
	 */
	public int count(JSpaceProxy proxy, Entry entry, Transaction txn, int modifiers)
			throws RemoteException, TransactionException, UnusableEntryException {
		// apply if needed the proxy transaction for modifying
		txn = proxy.beforeSpaceAction(txn);
		//get the local xtn timeout
		long localXtnLeaseExp = 0;
		if ((txn != null) && ((ServerTransaction)txn).mgr instanceof LocalTransactionManager )
			localXtnLeaseExp = proxy.checkLocalXtnValidityAndGetLease((ServerTransaction)txn);

		EntryPacket entryPacket = null;
		int retVal = 0;
		short[] orderedExtendedMatchCodes = null;
		// Unlike clear, an ExternalEntry is built with getEntryPacketFromExternalEntry.
		if (entry instanceof ExternalEntry) {  //create entry packet
			ExternalEntry externalEntry = (ExternalEntry)entry;
   			// entry is an external entry				         
			entryPacket =
				proxy.getEntryPacketFromExternalEntry(proxy.getRemoteJSpace(), 
														  externalEntry,
														  true);//template

			//get ordered modifiers
			orderedExtendedMatchCodes  = externalEntry.m_ExtendedMatchCodes ;
			// Match codes are reordered only when the class name, the codes and at least one field
			// name are present.
			if (externalEntry.m_ClassName != null && orderedExtendedMatchCodes != null && externalEntry.m_FieldsNames != null && externalEntry.m_FieldsNames.length > 0)
				orderedExtendedMatchCodes = proxy._proxyUtil.getOrderedExtMatchCodes(orderedExtendedMatchCodes,
                (ExternalEntry) entry);
		}
		else
			entryPacket = proxy.getEntryPacketFromEntry(proxy.getRemoteJSpace(), entry, true); // template

		//the caller context
		final SpaceContext sc = proxy.checkPermission('R');

		// The count runs under a read context, while clear and update check write.
		try {
			for (int i = 0; i < proxy.getRetries(); i++) {
				try {
					// The first successful attempt returns at once; a ConnectException sleeps and
					// retries until the last attempt rethrows it.
					return proxy.getRemoteJSpace().count(entryPacket, txn, sc, localXtnLeaseExp, orderedExtendedMatchCodes , modifiers);
				} catch (ConnectException connectEx) {
					if (i == (proxy.getRetries() - 1))
						throw connectEx;
					proxy.sleepBeforeRetry();
				}
			}//for
		} catch (UnknownTypeException ex) {
			// The packet is filled once and the loop is repeated; a second UnknownTypeException
			// becomes InternalSpaceException.
			proxy.fillEntryPacket(entryPacket);
			try {
				for (int i = 0; i < proxy.getRetries(); i++) {
					try {
						return proxy.getRemoteJSpace().count(entryPacket, txn, sc, localXtnLeaseExp, orderedExtendedMatchCodes , modifiers);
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
		
		// Reached only when getRetries() is 0 or less, so neither loop runs and 0 is returned.
		return retVal;
	}
}
