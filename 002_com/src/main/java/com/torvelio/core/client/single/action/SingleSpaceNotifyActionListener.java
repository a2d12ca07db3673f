/*
 * Registers a listener for entries matching a template on a single space proxy and returns a
 * registration whose lease is tied to the proxy. onAction reduces token, SQL and regex queries to
 * a plain template and wraps an unmanaged listener into an exported ManagedRemoteEventListener. It
 * then builds the template packet and calls the remote notify, retrying on connection failure and
 * refilling the packet after an unknown-type failure. If the server grants a lease, the
 * registration is rebuilt around a SingleProxyNotifyLease holding the managed listener, and that
 * registration is set on the action.
 */
package com.torvelio.core.client.single.action;

import com.mileren.events.GSEventRegistration;
import com.mileren.events.ManagedRemoteEventListener;
import com.mileren.events.NotifyInfo;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.LeaseProxy;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.TemplatePacket;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.RegExQuery;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.client.TokenQuery;
import com.torvelio.core.client.action.NotifyProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.lease.SingleProxyNotifyLease;

import java.rmi.ConnectException;
import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.space.InternalSpaceException;

/**
 * Proxy action listener for the notify operation for a single space proxy.
 *
 */
public class SingleSpaceNotifyActionListener implements
		ProxyActionListener<NotifyProxyAction> {

	/* (non-Javadoc)
	 * @see com.torvelio.core.client.action.ProxyActionListener#onAction(com.torvelio.core.client.action.ProxyAction)
	 */
	public void onAction(NotifyProxyAction action) throws Exception {
		
		JSpaceProxy _spaceProxy = (JSpaceProxy) action.getSpaceProxy();
		Entry template = (Entry) action.getParam();
		// Resolved up front, unlike in count, because the SQL branch needs the transaction to
		// build its template.
		Transaction transaction = _spaceProxy.beforeSpaceAction(action.getTransaction());
	
		NotifyInfo notifyInfo = action.getInfo();
		// Marked non-broadcast before the info is passed to the server below.
		notifyInfo.setBroadcast(false);
		
		// Stays -1 unless the template is a token query, in which case handleTokenizedTemplate
		// supplies the lookup type sent with notify.
		int lookupType = -1;
		if(template instanceof TokenQuery)
		{
			TokenQuery<?> tokenTemplate = (TokenQuery<?>)template;
			// The extracted entry replaces the token query, so the switch below works on that
			// entry.
			template = tokenTemplate.extractEntry();
			lookupType = _spaceProxy.handleTokenizedTemplate(tokenTemplate, template);
		}
		
		// retrieve upon different query type
		switch (action.getParamQueryType()) {
		// Any other query type, NO_QUERY included, leaves the template unchanged.
		case SQL_QUERY:
			//template will now contain the cnd template
			template = _spaceProxy.getSQLTemplate((SQLQuery<?>)template, transaction);
			break;
		case REGEX_QUERY:
			RegExQuery<?> query = (RegExQuery<?>)template;
			// A regex query registers with the ExternalEntry it wraps.
			template = query.getExternalEntry();
			break;
		}
		
		// Nonzero only when a LocalTransactionManager manages the transaction.
		long proxyLease = 0;
		
		//Check validity of transaction and add lease ref
		if(transaction != null && ((ServerTransaction)transaction).mgr instanceof LocalTransactionManager) 
			proxyLease = _spaceProxy.checkLocalXtnValidityAndGetLease((ServerTransaction)transaction);
		
		GSEventRegistration resultReg=null;
		ManagedRemoteEventListener managedListener = null;
		RemoteEventListener remoteEventListener = action.getListener();
		
		// An already managed listener is used directly. Any other listener is wrapped and exported
		// with the notify info and the final template, and the wrapper replaces it in the notify
		// info sent to the server.
		if (!(remoteEventListener instanceof ManagedRemoteEventListener)) {
			
			// Create exported wrapper of listener with server Uid, notify info and template
			managedListener =_spaceProxy.getListenerExporter().wrapAndExport(
					remoteEventListener, notifyInfo, template,_spaceProxy);

			// set ManagedRemoteEventListener instead of the regular listener.
			notifyInfo.setListener(managedListener);
		}else {
			managedListener = (ManagedRemoteEventListener) remoteEventListener;
		}
	
		// Built only after the template is final, so the packet reflects any SQL, regex or token
		// substitution.
		EntryPacket entryPacket = _spaceProxy.getEntryPacketFromEntry(_spaceProxy.getRemoteJSpace(), template, true);
		
		SpaceContext sc = _spaceProxy.checkPermission('R');
		
		try {
			// Extended external entries have their template packet ordered and assigned before the
			// first send.
			if(template != null && template instanceof ExternalEntry)
			{
				ExternalEntry externalEntry = (ExternalEntry)template;
				if(externalEntry.isExtended())
					_spaceProxy._proxyUtil.orderAndAssign(externalEntry, (TemplatePacket) entryPacket);
			}
			
			// A ConnectException is retried after a sleep, except on the last try, where it is
			// rethrown.
			for (int i = 0; i < _spaceProxy.getRetries(); i++) {
				try {
					resultReg = (GSEventRegistration) _spaceProxy.getRemoteJSpace().notify(entryPacket, transaction,
						action.getLease(), sc, proxyLease, lookupType, action.getInfo());
					break;
				} catch (ConnectException ex) {
					// in case of RMI target proxy unreachable exception
					if (i == _spaceProxy.getRetries() - 1)
						throw ex;
					_spaceProxy.sleepBeforeRetry();
				}
			}
		} catch (UnusableEntryException ex) {
			// An UnusableEntryException is rethrown as a RemoteException, with the original kept
			// as the cause.
			RemoteException e = new RemoteException(ex.toString(), ex);
			throw e;
		} catch (UnknownTypeException ex) {
			// After an unknown-type failure the packet is filled and the full retry loop runs
			// again; a second unknown type becomes an InternalSpaceException.
			_spaceProxy.fillEntryPacket(entryPacket);
		
			try {
				for (int i = 0; i < _spaceProxy.getRetries(); i++) {
					try {
						resultReg = (GSEventRegistration) _spaceProxy.getRemoteJSpace().notify(entryPacket, transaction,
								action.getLease(), sc, proxyLease, lookupType, action.getInfo());
						break;
					} catch (ConnectException ex2) {
						// in case of RMI target proxy unreachable exception
						if (i == _spaceProxy.getRetries() - 1)
							throw ex2;
						_spaceProxy.sleepBeforeRetry();
					}
				}
			} catch (UnusableEntryException ex2) {
				RemoteException e = new RemoteException(ex2.toString(), ex2);
				throw e;
			} catch (UnknownTypeException ex2) {
				InternalSpaceException e = new InternalSpaceException(ex2.toString(), ex2);
				throw e;
			}
		}
		
		LeaseProxy lease = (LeaseProxy) resultReg.getLease();
		// Only a granted lease is wrapped; with none, the server's registration is passed on
		// unchanged.
		if (lease != null) {
			// The wrapper lease keeps the proxy and managed listener beside the server lease, and
			// the new registration copies every other field from the server's.
			SingleProxyNotifyLease notifyLease = new SingleProxyNotifyLease(lease, _spaceProxy, managedListener);
			resultReg = new GSEventRegistration(resultReg.getID(), resultReg.getSource(), notifyLease,
					resultReg.getSequenceNumber(), resultReg.getTemplateID(), resultReg.getSpaceUID());
			// Links the lease back to the registration that now holds it; this is done after
			// construction because each refers to the other.
			notifyLease.setEventRegistration(resultReg);
		}
		action.setEventRegistration(resultReg);
	}
}
