/*
 * Replaces an entry that matches a template with a new entry on the single remote space, under the
 * action's transaction and lease. The template and the new entry are turned into packets, write
 * permission is checked, and the remote replace is called with retries on ConnectException. If the
 * space reports an unknown type, both packets are filled in and one more round is tried.
 * UnusableEntryException, or a second UnknownTypeException, becomes InternalSpaceException. The
 * action's result is null or the returned array, with its first element turned back into an entry
 * object.
 */
package com.torvelio.core.client.single.action;

import com.mileren.util.ClassUtils;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.TemplatePacket;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.ReplaceProxyAction;

import java.rmi.ConnectException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.space.InternalSpaceException;

public class SingleSpaceReplaceActionListener implements ProxyActionListener<ReplaceProxyAction> {

	@Override
	public void onAction(ReplaceProxyAction replaceAction) throws Exception {
		JSpaceProxy proxy = (JSpaceProxy)replaceAction.getSpaceProxy();
		Transaction transaction = replaceAction.getTransaction();
		// The transaction returned by beforeSpaceAction replaces the action's own for every call
		// below.
		transaction = proxy.beforeSpaceAction( transaction );
		
		 long localXtnLeaseTime = 0;
	        // Only a LocalTransactionManager-managed transaction yields a lease time; otherwise 0
	        // is sent.
	        if( transaction != null && ((ServerTransaction)transaction).mgr instanceof LocalTransactionManager )
	            localXtnLeaseTime = proxy.checkLocalXtnValidityAndGetLease((ServerTransaction)transaction);
	        
	        Entry newEntry = replaceAction.getNewEntry();
	        Entry template = replaceAction.getTemplate();
	        EntryPacket templatePacket = null;
	        EntryPacket entryPacket = null;
	        // A null new entry is rejected after the transaction is prepared and before any packet
	        // is built.
	        if (newEntry == null)
	            throw new IllegalArgumentException("Cannot write null Entry");
	        boolean returnOnlyUid = false;
	        boolean isExternalEntry = false;
	        // Only the template is checked for ExternalEntry, so returnOnlyUid and isExternalEntry
	        // come from the template alone, never from the new entry.
	        if(template instanceof ExternalEntry){
	            final ExternalEntry ee = (ExternalEntry)template;
	            templatePacket = proxy.getEntryPacketFromExternalEntry(proxy.getRemoteJSpace(),ee, true);
	            returnOnlyUid = ee.m_ReturnOnlyUids;
	            isExternalEntry = true;

	            // Extended external templates get their packet ordered and assigned from the entry
	            // before sending.
	            if(ee.isExtended())
	                proxy._proxyUtil.orderAndAssign(ee, (TemplatePacket)templatePacket);
	        }
	        else{
	            templatePacket = proxy.getEntryPacketFromEntry(proxy.getRemoteJSpace(),template, true);       
	        }
	        
	        entryPacket = proxy.getEntryPacketFromEntry(proxy.getRemoteJSpace(),newEntry, false);
	        
	        SpaceContext sc = proxy.checkPermission('W');
	        
	        try {
	            // Each attempt either stores a result and returns or, on ConnectException, sleeps;
	            // the last ConnectException is rethrown.
	            for (int i = 0; i < proxy.getRetries(); i++) {
	                try {
	                    Object[] result = proxy.getRemoteJSpace().replace(templatePacket, entryPacket, transaction, replaceAction.getLease(), sc, returnOnlyUid, localXtnLeaseTime);
	                    // A null reply from the space is stored as a null result.
	                    if(result == null) {
	                    	replaceAction.setResult(null);
                            return;
                        }
	                        // Only element 0 is converted back to an entry, using the template's
	                        // class; other elements of the array are stored as the space returned
	                        // them.
	                        result[0] = proxy._proxyUtil.getEntry((EntryPacket)result[0], isExternalEntry, proxy.isOptimisticLockingEnabled(), ClassUtils.getClass(template));
	                    	replaceAction.setResult(result);
	                    return;
	                } catch (ConnectException ex) {
	                    if(i == proxy.getRetries()-1)
	                        throw ex;
	                    proxy.sleepBeforeRetry();
	                }
	            }
	        } catch (UnusableEntryException ex1){
	            throw new InternalSpaceException(ex1.toString(), ex1);
	        } catch (UnknownTypeException ex1){
	            // Both packets are filled in because the unknown type may belong to either the new
	            // entry or the template.
	            proxy.fillEntryPacket(entryPacket);
	            proxy.fillEntryPacket(templatePacket);

	            try {
	               for (int i = 0; i < proxy.getRetries(); i++) {
	                    try {
	                        Object[] result = proxy.getRemoteJSpace().replace(templatePacket, entryPacket, transaction, replaceAction.getLease(), sc, returnOnlyUid, localXtnLeaseTime);
	                        if(result == null) {
	                        	replaceAction.setResult(null);
                                return;
                            }
	                        result[0] = proxy._proxyUtil.getEntry((EntryPacket)result[0],isExternalEntry, proxy.isOptimisticLockingEnabled(), ClassUtils.getClass(template)); 
	                    	replaceAction.setResult(result);
	                        return;
	                    } catch (ConnectException e) {
	                        if(i == proxy.getRetries()-1)
	                            throw e;
	                        proxy.sleepBeforeRetry();
	                    }
	               }
	            }catch (UnusableEntryException ex2){
	                throw new InternalSpaceException(ex2.toString(), ex2);
	            }catch (UnknownTypeException ex2){
	                throw new InternalSpaceException(ex2.toString(), ex2);
	            }
	        }
	    }

}
