/*
 * Registers a notification template through a clustered proxy. onAction turns an SQL query into a
 * template, then loops. Each pass, prepareForMethodCall routes into a ProxyMethodData and
 * internalNotify registers; a RemoteException goes to handleFailedMethod before the next pass. A
 * listener that is not an INotifyDelegator is wrapped in a new NotifyDelegator, whose registration
 * is returned. A delegator listener is registered on the routed space after token and regex
 * queries are unwrapped into an EntryPacket, with one retry after fillEntryPacket for an unknown
 * type.
 */
package com.torvelio.core.cluster.action;

import com.torvelio.core.EntryPacket;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.LeaseProxy;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.EntrySnapshot;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.INotifyDelegator;
import com.torvelio.core.client.NotifyDelegator;
import com.torvelio.core.client.RegExQuery;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.client.TokenQuery;
import com.torvelio.core.client.action.NotifyProxyAction;
import com.torvelio.core.client.action.ParamProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.support.LeaseHelper;

import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.space.InternalSpaceException;

public class ClusterSpaceNotifyActionListener 
	implements ProxyActionListener 
{

	public void onAction(NotifyProxyAction action)
		throws Exception 
	{
    	JSpaceClusteredProxy cluserdProxy = 
    		(JSpaceClusteredProxy) action.getSpaceProxy();
        Entry entry = (Entry) action.getParam();
    	// The transaction from beforeSpaceAction is used for the SQL conversion, the routing and
    	// the registration.
    	Transaction txn = cluserdProxy.beforeSpaceAction( action.getTransaction());
        JSpaceClusteredProxy.ProxyMethodData data = new JSpaceClusteredProxy.ProxyMethodData();
        // An SQL query is replaced by the template that getSQLTemplate builds, so routing and
        // internalNotify work on that template.
        if (action.getParamQueryType() == ParamProxyAction.ParamQueryType.SQL_QUERY)
        	entry = cluserdProxy.getSQLTemplate((SQLQuery) entry, txn);
            
        // Exits only by returning after setEventRegistration or by an exception; a RemoteException
        // from internalNotify leads to handleFailedMethod and a new routing pass with the same
        // data.
        while (true) //retry-loop
        {
            //cluster routing handling
        	cluserdProxy.prepareForMethodCall(6, 6, txn, entry, data);
            try
            {
            	EventRegistration res = internalNotify(data.space, entry, txn, cluserdProxy, action, data.routingCode);
            	action.setEventRegistration(res);
                return;
            } catch (RemoteException cee)
            {
                //analyze exception and invalidate proxy if failed
                cluserdProxy.handleFailedMethod(data, txn, cee);                
            }
        } //end retry-loop		  
	}

    private EventRegistration internalNotify(IRemoteJSpace space, Entry entry, Transaction txn, 
                                             JSpaceClusteredProxy clusteredProxy,
                                             NotifyProxyAction action, long routingCode)
         throws TransactionException, RemoteException
    {
        RemoteEventListener listener = action.getListener();
		// A plain listener is wrapped; this branch hands the proxy, template, transaction, lease,
		// handback and modifiers to the NotifyDelegator and does not use space or routingCode.
		if (!(listener instanceof INotifyDelegator)) {
            NotifyDelegator delegator = new NotifyDelegator(clusteredProxy, entry, txn,
                                                            listener, action.getLease(), action.getHandback(), false,
                                                            action.getModifiers());
            return delegator.getEventRegistration();
        } else {    
            //INotifyDelegator mode            
            int templateId = -1; // no template id
            // A TokenQuery is replaced by its extracted entry, and handleTokenizedTemplate
            // supplies the template id sent with notify; otherwise the id stays -1.
            if (entry instanceof TokenQuery) {
                //TokenQuery used as a template
                TokenQuery query = (TokenQuery) entry;
                entry = query.extractEntry();
                
                //add a template and return a templateId
                templateId = 
                    clusteredProxy.handleTokenizedTemplate(query, entry);
            }
            
            // The action's modifiers serve as the template type unless the entry is a RegExQuery,
            // which sets the type to 1.
            int templateType = action.getModifiers();
                        
            //a regex query is matched through its external entry
            if (entry instanceof RegExQuery) {
                entry = ((RegExQuery) entry).getExternalEntry();
                templateType = 1;
            }
                            
            EntryPacket ep;
            //extract the entry packet object from the entry
            if (entry instanceof EntrySnapshot) {
                ep = ((EntrySnapshot) entry).getEntryPacket();
            } else {
                ep = clusteredProxy.getEntryPacketFromEntry(space, entry, true /*isTakeObj*/);
            }
            // Read permission is checked after conversion, and its SpaceContext is passed to both
            // notify attempts.
            SpaceContext sc = clusteredProxy.checkPermission('R');
            
            // Stays null unless the template is an ExternalEntry; declared outside the try so the
            // retry after fillEntryPacket sends the same codes.
            short[] matchCodes = null;
            try 
            {
                // retrieve extended match codes and reorder them according to
                // classes hierarchy order
                if (entry != null && entry instanceof ExternalEntry) {
                    ExternalEntry externEntry = (ExternalEntry) entry;
                    // match codes values as they are set by user (not ordered)
                    matchCodes = externEntry.m_ExtendedMatchCodes;
                    
                    // Reordering needs a class name, match codes and at least one field name;
                    // otherwise the codes are sent as the user set them.
                    if (externEntry.m_ClassName != null && matchCodes != null 
                            && externEntry.m_FieldsNames != null && externEntry.m_FieldsNames.length > 0) {
                        matchCodes = clusteredProxy._proxyUtil.getOrderedExtMatchCodes(matchCodes, externEntry);
                    }
                }
    
                EventRegistration eventRegistration = space.notify(ep, txn, listener, 
                                                            action.getLease(), action.getHandback(), templateType, sc,
                                                            matchCodes, routingCode, templateId);
                // The lease is cast to LeaseProxy, so the space must return one;
                // LeaseHelper.attach receives it with the space that registered it.
                LeaseHelper.attach( (LeaseProxy) eventRegistration.getLease(), space);
                return eventRegistration;
            } catch (UnusableEntryException uee)
            {
                // internalNotify does not declare UnusableEntryException, so it is wrapped as
                // RemoteException, which the loop in onAction handles as a failed member and
                // retries.
                throw new RemoteException(uee.toString(), uee);
            } catch (UnknownTypeException ute) {
                //fill the entry packet with the necessary type descriptor
                clusteredProxy.fillEntryPacket(ep);
                // Second attempt with the filled packet. Another UnknownTypeException becomes
                // InternalSpaceException, a runtime exception that leaves the retry loop instead
                // of being retried.
                try {
                    EventRegistration retryRegistration = space.notify(ep, txn, listener, action.getLease(),
                                        action.getHandback(), templateType, sc, matchCodes, routingCode, templateId);
                    LeaseHelper.attach( (LeaseProxy) retryRegistration.getLease(), space);
                    return retryRegistration;
                } catch (UnusableEntryException uee) {
                    throw new RemoteException(uee.toString(), uee);
                } catch (UnknownTypeException e) {
                    throw new InternalSpaceException(e.toString(), e);
                }
            }   
        }
    }

	/**
	 * Generic entry point; the cast requires a NotifyProxyAction.
	 */
	public void onAction(ProxyAction action) throws Exception {
		onAction((NotifyProxyAction)action);
	}
}
