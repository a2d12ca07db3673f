/*
 * Counts matching entries for a single space proxy. onAction sends externalizable parameters
 * straight to the remote space after a read permission check. Other parameters are routed by query
 * type: SQL queries go to countSQL, while plain templates and the external entry of a regex query
 * go through count. The number is then stored as the action's result. count builds a packet,
 * checks read permission and calls the remote count, retrying on connection failure and repeating
 * the whole attempt once with a filled packet if the type is unknown.
 */
package com.torvelio.core.client.single.action;

import com.torvelio.core.EntryPacket;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.TemplatePacket;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.RegExQuery;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.client.action.CountProxyAction;
import com.torvelio.core.client.action.ParamProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.kernel.JSpaceUtilities;

import java.rmi.ConnectException;
import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.server.ServerTransaction;

public class SingleSpaceCountActionListener implements
		ProxyActionListener<CountProxyAction> {

	/* (non-Javadoc)
	 * @see com.torvelio.core.client.action.ProxyActionListener#onAction(com.torvelio.core.client.action.ProxyAction)
	 */
	public void onAction(CountProxyAction action) throws Exception {
		JSpaceProxy _spaceProxy = (JSpaceProxy) action.getSpaceProxy();
		
		// Set by the pre-convert step for remote proxies; the raw object is passed through without
		// building a packet.
		if (action.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE) {
	    	// perform externalizable op
        	SpaceContext sc = _spaceProxy.checkPermission('R');
        	int result = _spaceProxy.getRemoteJSpace().count(action.getParam(),
        			action.getTransaction(), action.getModifiers(), sc);
    		action.setResult(result);
	    	return;
	    }
		
		// Query objects are cast to Entry here and cast back to their query type in the switch.
		Entry template = (Entry) action.getParam();
		// Stays 0 if the query type matches no case.
		int snapshotRes = 0;
		
		switch (action.getParamQueryType()) {
		case NO_QUERY:
			snapshotRes = count(_spaceProxy, template, 
					action.getTransaction(), action.getModifiers());
			break;
			
		case SQL_QUERY:
			// SQL queries skip count's packet building and retry logic and use the proxy's own SQL
			// count instead.
			snapshotRes = _spaceProxy.countSQL((SQLQuery<?>) template, 
					action.getTransaction(), action.getModifiers());
			break;
		case REGEX_QUERY:
			// A regex query counts by the ExternalEntry it wraps, so count takes its ExternalEntry
			// branch.
			ExternalEntry entry = ((RegExQuery<?>)template).getExternalEntry();
			snapshotRes = count(_spaceProxy, entry, 
					action.getTransaction(), action.getModifiers());
			break;
		}
		
		action.setResult(snapshotRes);
	}

	/**
	 * Finds out how many Entries of a given entry type are in the Space.
	 * 
	 * The count is carried under an optional transaction.
	 * 
	 * @param entry
	 *            An Entry instance used as a matching template, <code>null</code>
	 *            matches all Entries.
	 */
	public int count(JSpaceProxy _spaceProxy, Entry entry, Transaction transaction, 
				final int modifiers)
		throws RemoteException, TransactionException, UnusableEntryException {
		
		// The transaction returned here, not the one passed in, is used for the rest of the call.
		transaction = _spaceProxy.beforeSpaceAction(transaction);
		// Stays 0 unless a LocalTransactionManager manages the transaction, in which case it holds
		// the lease from the validity check.
		long proxyLease = 0;
		
		//Check validity of transaction and add lease ref
		if(transaction != null && ((ServerTransaction)transaction).mgr instanceof LocalTransactionManager) 
			proxyLease = _spaceProxy.checkLocalXtnValidityAndGetLease((ServerTransaction)transaction);
		
		EntryPacket entryPacket = null;
		int ret = 0;
		
		// Check if Entry is type of <code>ExternalEntry</code>
	    if (entry instanceof ExternalEntry) {
	    	ExternalEntry tmpl = (ExternalEntry)entry;
	    	// External entries use their own packet builder; extended ones then have their
	    	// template packet ordered and assigned.
	    	entryPacket = _spaceProxy.getEntryPacketFromExternalEntry(_spaceProxy.getRemoteJSpace(), tmpl, true);
			if(tmpl.isExtended())
				_spaceProxy._proxyUtil.orderAndAssign(tmpl, (TemplatePacket) entryPacket);
	    }
		else
			entryPacket = _spaceProxy.getEntryPacketFromEntry(_spaceProxy.getRemoteJSpace(), entry, true);
	    
		SpaceContext sc = _spaceProxy.checkPermission('R');
		
		try {
			// With getRetries() of 3, a ConnectException on the first or second try sleeps and
			// retries, and one on the third is rethrown. With 0, the loop never runs and 0 is
			// returned.
			for (int i = 0; i < _spaceProxy.getRetries(); i++) {
				try {
					ret = _spaceProxy.getRemoteJSpace().count(entryPacket, 
							transaction, sc, proxyLease, modifiers);
					break;
				}
				catch (ConnectException ex) { 
					// in case of RMI target proxy unreachable exception
					if (i == _spaceProxy.getRetries() - 1)
						throw ex;

					_spaceProxy.sleepBeforeRetry();
				}  
			}
		}
		catch (UnknownTypeException ex) {
			// The server did not recognise the entry type, so the packet is filled and the whole
			// retry loop runs again.
			_spaceProxy.fillEntryPacket(entryPacket);
			try {
				for (int i = 0; i < _spaceProxy.getRetries(); i++) {
					try {
						ret = _spaceProxy.getRemoteJSpace().count(entryPacket, 
								transaction, sc, proxyLease, modifiers);
						break;
					}
					catch (ConnectException ex2) { 
						// in case of RMI target proxy unreachable exception
						if (i == _spaceProxy.getRetries() - 1)
							throw ex2;

						_spaceProxy.sleepBeforeRetry();
					}  
				}
			}
			catch (UnknownTypeException ex2) {
				// A second unknown-type failure goes to throwProxyInternalSpaceException instead
				// of another retry.
				JSpaceUtilities.throwProxyInternalSpaceException(ex2.toString(), ex2);
			}
		}
		return ret;
	}
}
