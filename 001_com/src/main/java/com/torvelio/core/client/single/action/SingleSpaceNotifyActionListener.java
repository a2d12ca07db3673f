/*
 * Registers a notify listener for a template on a single space. First the template is normalised:
 * a token query is unwrapped and its token id is obtained, an SQL query becomes an SQL template,
 * and a regex query becomes its external entry. A listener that is not an INotifyDelegator goes to
 * a locally built NotifyDelegator, and that delegator's registration is returned. Otherwise the
 * template is packed, a read permission is checked, and the remote notify is called with
 * connection retries. The lease of the registration is then bound to the remote space and the
 * registration is stored on the action.
 */
package com.torvelio.core.client.single.action;

import com.torvelio.core.EntryPacket;
import com.torvelio.core.LeaseProxy;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.INotifyDelegator;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.NotifyDelegator;
import com.torvelio.core.client.RegExQuery;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.client.TokenQuery;
import com.torvelio.core.client.action.NotifyProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.support.LeaseHelper;

import java.rmi.ConnectException;
import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.space.InternalSpaceException;

/**
 * Action listener for Single space proxy notify method.
 *
 *
 */
public class SingleSpaceNotifyActionListener implements ProxyActionListener {
	public void onAction(NotifyProxyAction action) throws Exception {
		JSpaceProxy spaceProxy=(JSpaceProxy) action.getSpaceProxy();
		Entry entry = (Entry) action.getParam();
		Transaction txn = spaceProxy.beforeSpaceAction(action.getTransaction());
		// Stays -1 unless the template is a TokenQuery, and is passed unchanged to the remote
		// notify.
		int tokenId = -1;
		if (entry instanceof TokenQuery){
			TokenQuery tq = (TokenQuery) entry;
			entry = tq.extractEntry();
			tokenId = spaceProxy.handleTokenizedTemplate(tq, entry);
		}
		// Query types other than SQL and regex leave the entry as it is; the SQL conversion uses
		// the transaction returned by beforeSpaceAction.
		switch (action.getParamQueryType()) {
		case SQL_QUERY:
			entry = spaceProxy.getSQLTemplate((SQLQuery) entry, txn);
			break;
		case REGEX_QUERY:
			entry = ((RegExQuery) entry).getExternalEntry();
			break;

		default:
			break;
		}


		// Stays zero unless the transaction comes from a LocalTransactionManager, in which case
		// the proxy checks the transaction and supplies its lease.
		long txnLease=0;
        if((txn != null) && (((ServerTransaction)txn).mgr instanceof LocalTransactionManager))
            txnLease = spaceProxy.checkLocalXtnValidityAndGetLease((ServerTransaction)txn);

		final RemoteEventListener listener = action.getListener();

        // This early return skips the packing, the permission check and the lease binding below;
        // the caller receives the delegator's own registration.
        if(!(listener instanceof INotifyDelegator))
        {
           // do local notify-delegator
           NotifyDelegator nd = new NotifyDelegator(spaceProxy,entry,txn, listener,
                                     action.getLease(), action.getHandback(), false,action.getModifiers());
           action.setEventRegistration(nd.getEventRegistration());
           return;
        }

		// get the entry packet
		EventRegistration evt = null;
		EntryPacket entryPacket = spaceProxy.getEntryPacketFromEntry(
				spaceProxy.getRemoteJSpace(), entry, true);
		// security
		SpaceContext ctx = spaceProxy.checkPermission('R');
		short[] ms_id = null;
		try {
			// Extended match codes come only from an ExternalEntry. They are reordered when the
			// class name, the codes and a non-empty field-name array are all present; otherwise
			// they are sent as they are, possibly null.
			if (entry != null && entry instanceof ExternalEntry){
                ExternalEntry extEntry = (ExternalEntry) entry;
				ms_id = extEntry.m_ExtendedMatchCodes;
                if (extEntry.m_ClassName != null &&  ms_id != null && extEntry.m_FieldsNames != null  && extEntry.m_FieldsNames.length > 0)
                {
                    ms_id = spaceProxy._proxyUtil.getOrderedExtMatchCodes(ms_id, extEntry);

                }



			}
			// Only ConnectException is retried. With getRetries() of 3, failures at tries 0 and 1
			// sleep and loop, and a failure at tries 2 is rethrown; any other exception leaves the
			// loop at once.
			for (int tries = 0; tries < spaceProxy.getRetries(); tries++) {
				try {
					evt = spaceProxy.getRemoteJSpace().notify(entryPacket, txn,
							listener, action.getLease(), action.getHandback(),
							action.getModifiers(), ctx,ms_id, txnLease, tokenId);
					break;
				} catch (ConnectException e) { // lost connection
					if (tries == spaceProxy.getRetries() - 1) {
						throw e;
					} else {
						spaceProxy.sleepBeforeRetry();
					}
				}
			}
		} catch (UnusableEntryException e) {
			throw new RemoteException(e.toString(), e);
		} catch (UnknownTypeException e) { // class is unknown to space
			// The packet is filled in and the whole retry series runs again with the same
			// arguments; a second unknown-type failure ends as InternalSpaceException.
			spaceProxy.fillEntryPacket(entryPacket);
			try {
				for (int tries = 0; tries < spaceProxy.getRetries(); tries++) {
					try {
						evt = spaceProxy.getRemoteJSpace().notify(entryPacket,
								txn, listener, action.getLease(),
								action.getHandback(), action.getModifiers(),
								ctx,ms_id, txnLease, tokenId);
						break;
					} catch (ConnectException ee) { // lost connection
						if (tries == spaceProxy.getRetries() - 1) {
							throw ee;
						} else {
							spaceProxy.sleepBeforeRetry();
						}
					}
				}
			} catch (UnusableEntryException ee) {
				throw new RemoteException(e.toString(), e);
			} catch (UnknownTypeException ee) {
				throw new InternalSpaceException(ee.toString(), e);
			}
		}
		// The registration's lease is tied to the remote space it came from before the caller
		// receives it.
		LeaseHelper
				.bindLease((LeaseProxy) evt.getLease(), spaceProxy.getRemoteJSpace());
		// returns the event registration
		action.setEventRegistration(evt);
	}

	/**
	 * Casts to NotifyProxyAction, so any other action type fails with ClassCastException.
	 */
	public void onAction(ProxyAction action) throws Exception {
		onAction((NotifyProxyAction) action);
	}
}
