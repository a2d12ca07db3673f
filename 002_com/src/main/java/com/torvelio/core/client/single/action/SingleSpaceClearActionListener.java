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
import com.torvelio.core.client.action.ClearProxyAction;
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

/**
 * Proxy action listener for the clear operation for a single space proxy.
 *
 */
public class SingleSpaceClearActionListener implements
		ProxyActionListener<ClearProxyAction> {

	/* (non-Javadoc)
	 * @see com.torvelio.core.client.action.ProxyActionListener#onAction(com.torvelio.core.client.action.ProxyAction)
	 */
	public void onAction(ClearProxyAction action) throws Exception {
		JSpaceProxy _spaceProxy = (JSpaceProxy) action.getSpaceProxy();
		
		// Externalizable params go directly to the remote clear, with no packet building, retries
		// or unknown-type fallback.
		if (action.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE) {
	    	// perform externalizable op
        	SpaceContext sc = _spaceProxy.checkPermission('W');
	    	_spaceProxy.getRemoteJSpace().clear(action.getParam(), 
	    			action.getTransaction(), action.getModifiers(), sc);
	    	return;
	    }
		
		// regular op
		Entry template = (Entry)action.getParam();
		switch (action.getParamQueryType()) {
		case REGEX_QUERY:
			clear(_spaceProxy,
					((RegExQuery<?>) template).getExternalEntry(), action.getTransaction(), action.getModifiers());
			break;
		case SQL_QUERY:
			// SQL clear is done as a take of up to Integer.MAX_VALUE matches; the modifiers are
			// not passed on.
			_spaceProxy.takeMultSQLTemplate((SQLQuery<?>) template,  
					action.getTransaction(), Integer.MAX_VALUE);
			break;
		case NO_QUERY:
			clear(_spaceProxy,
					template, action.getTransaction(), action.getModifiers());
			break;
		}
	}

	/**
	 * Removes all the entries that match the given template. The entries are not returned.
	 *
	 * @param template	an object class instance which serves as a template used to match the entries.
	 *                  Can be <code>null</code>.
	 * @param transaction for the <code>clear()</code> to be carried under its specific transaction.
	 *                  Can be <code>null</code>.
	 * @throws RemoteException throws
	 * @throws TransactionException throws
	 * @throws UnusableEntryException throws
	 */
	public void clear(JSpaceProxy _spaceProxy, final Entry template, 
			Transaction transaction, final int modifiers) 
			throws RemoteException, TransactionException, UnusableEntryException {
		
		// beforeSpaceAction may replace the transaction, so it must run before the
		// local-transaction lease check.
		transaction = _spaceProxy.beforeSpaceAction(transaction);
		// Stays 0 unless the transaction's manager is a LocalTransactionManager.
		long proxyLease = 0;
		
		//Check validity of transaction and add lease ref
		if(transaction != null && ((ServerTransaction)transaction).mgr instanceof LocalTransactionManager) 
			proxyLease = _spaceProxy.checkLocalXtnValidityAndGetLease((ServerTransaction)transaction);
		
		EntryPacket entryPacket = null;
	
		entryPacket = _spaceProxy.getEntryPacketFromEntry(_spaceProxy.getRemoteJSpace(), template, true);
		
		if(template != null && template instanceof ExternalEntry)
		{
			ExternalEntry externalEntry = (ExternalEntry)template;
			if(externalEntry.isExtended())
				_spaceProxy._proxyUtil.orderAndAssign(externalEntry, (TemplatePacket) entryPacket);
		}
		
		// Write permission is checked once, and the same context is reused by every attempt.
		SpaceContext sc = _spaceProxy.checkPermission('W');
	
		try {
			// Only ConnectException is retried; the last attempt rethrows it. If getRetries() is 0
			// or less, nothing is sent.
			for (int i = 0; i < _spaceProxy.getRetries(); i++) {
				try {
					_spaceProxy.getRemoteJSpace().clear(entryPacket, transaction, sc, proxyLease);
					return;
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
			// The server rejected the type, so the packet is filled and the whole retry loop runs
			// once more. A second UnknownTypeException becomes a proxy internal space exception.
			_spaceProxy.fillEntryPacket(entryPacket);
			
			try {
				for (int i = 0; i < _spaceProxy.getRetries(); i++) {
					try {
						_spaceProxy.getRemoteJSpace().clear(entryPacket, transaction, sc, proxyLease);
						return;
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
				JSpaceUtilities.throwProxyInternalSpaceException(ex2.toString(), ex2);
			}
		}
	}
}
