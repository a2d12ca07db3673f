/*
 * Carries out a clustered take of up to maxEntries entries for a ReadMultipleProxyAction. onAction
 * gathers the action's parameters, hands them to takeMultiple and stores the returned array on the
 * action. takeMultiple sends SQL queries straight to takeMultSQLTemplate. For other templates,
 * isBroadcastingPossible fills a ProxyMethodData. Then either an RTMultipleBroadcastPacket goes
 * through broadcastMain at once, or readMultipleBasic runs first and a broadcast follows only if
 * it turns the flag on. RegEx queries are unwrapped to their inner entry, and each result is
 * converted back unless the query was marked external.
 */
package com.torvelio.core.cluster.action;

import com.torvelio.core.client.RegExQuery;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.client.action.ParamProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.ReadMultipleProxyAction;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.cluster.RTMultipleBroadcastPacket;

import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

public class ClusterSpaceTakeMultipleActionListener implements ProxyActionListener {

	public void onAction(ReadMultipleProxyAction readAction) throws Exception {
		
		JSpaceClusteredProxy spaceProxy = (JSpaceClusteredProxy)readAction.getSpaceProxy();
		
		Object[] result = takeMultiple(spaceProxy, readAction.getParam(), 
				readAction.getParamQueryType(), readAction.getTransaction(), 
				readAction.getMaxEntries(), readAction.getModifiers(), 
				readAction.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE);

		readAction.setResult(result);		
	}
	
	/** Takes multiple entries matching the given template.
	 * 
	 * @throws TransactionException
	 * @throws UnusableEntryException
	 * @throws RemoteException
	 */
	protected Object[] takeMultiple(final JSpaceClusteredProxy spaceProxy, 
			Object inputTemplate, ParamProxyAction.ParamQueryType paramQueryType, 
			Transaction transaction, int maxEntries, int modifiers, boolean isExternalizable) 
	throws TransactionException, UnusableEntryException, RemoteException {
		
		// beforeSpaceAction runs before the SQL check, so both the SQL and template paths use the
		// prepared transaction.
		transaction = spaceProxy.beforeSpaceAction(transaction);
		// template may be replaced by the RegEx inner entry, while inputTemplate keeps the
		// original query for the external-entry check at the end.
		Object template = inputTemplate;

		// if queryType is SQLQuery
		// Don't Broadcast if it's a SQLTemplate
		if (paramQueryType == ParamProxyAction.ParamQueryType.SQL_QUERY) {
			return spaceProxy.takeMultSQLTemplate((SQLQuery)template,transaction, maxEntries);
		}
		
		// if it is a RegEx Template - copy the entry from inside of it 
		if (paramQueryType == ParamProxyAction.ParamQueryType.REGEX_QUERY)
			template = ((RegExQuery)inputTemplate).getExternalEntry();

	    JSpaceClusteredProxy.ProxyMethodData pmd = new JSpaceClusteredProxy.ProxyMethodData();
	    // Timeout is passed as 0 and maxEntries is passed as the scatter size for the broadcast
	    // decision.
	    spaceProxy.isBroadcastingPossible(11/* take_multiple_op */, 4/* take_op */, template, transaction, 0/*timeout*/, pmd/* OUT */, maxEntries/* scatter_size */);
		Object[] res = null;
		
		RTMultipleBroadcastPacket bpacket = null;
		if (pmd.is_active_broadcast()) 
		{
		    try 
		    {
		    	bpacket = new RTMultipleBroadcastPacket(11, 4, transaction, template
		    			, maxEntries, pmd.boradcast_control, modifiers, isExternalizable);
		        res =  (Object[])spaceProxy.broadcastMain(bpacket, pmd);
		    }
		    catch (InterruptedException ex) 
		    {
		        // InterruptedException is not in takeMultiple's throws clause, so it is wrapped in
		        // an unchecked exception that carries only its message.
		        throw new RuntimeException(ex.getMessage());
		    }
		    
		}    
		else 
		{
		    // Otherwise send the packet to the proxy that owns the entry and broadcast in case read by id refuses.
		    res = spaceProxy.readMultipleBasic(template, transaction, maxEntries, true/*is_tackingOperation*/, pmd, modifiers, isExternalizable);
		    // readMultipleBasic shares pmd and can set the broadcast flag; when it is set, its
		    // result is dropped and the broadcast result is used.
		    if (pmd.is_active_broadcast()==true) 
		    {
		        try {
		        	bpacket = new RTMultipleBroadcastPacket(11, 4, transaction, template
		        			, maxEntries, pmd.boradcast_control, modifiers, isExternalizable);
		            res =  (Object[])spaceProxy.broadcastMain(bpacket, pmd);
		       } catch (InterruptedException ex) {
		            throw new RuntimeException(ex.getMessage());
		       }
		    }
		}
		
		if (paramQueryType == ParamProxyAction.ParamQueryType.REGEX_QUERY)
		{
			// Casting a null res is allowed, so the null check can come after; a non-null res must
			// be an Entry array or this cast fails.
			Entry[] results = (Entry[]) res;
			if (res!=null && !((RegExQuery)inputTemplate).isExternalEntry())
			{
				// Elements are replaced in place in res, which is the same array object as
				// results.
				for (int i = 0; i < res.length; i++) {
					res[i] = spaceProxy.getEntryFromExternalEntry(results[i]);
				}
			}
		}
		
		return res;
	}	

	public void onAction(ProxyAction action) throws Exception {
		onAction((ReadMultipleProxyAction)action);	
	}

}
