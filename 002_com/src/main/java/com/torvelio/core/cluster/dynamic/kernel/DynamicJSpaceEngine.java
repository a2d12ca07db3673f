/*
 * Space engine that divides entries into logic spaces managed by a DynamicClusterManager.
 * setLogicMap installs the dynamic holder and template factories and builds the manager. It then
 * publishes the manager through an InitializeLock. write, read and update use _clusterManager
 * directly, so they depend on setLogicMap having assigned it. Each of them wraps the inherited
 * operation in startUsing and stopUsing, holding the packet's logic ID for the length of the call.
 * rawMatch adds a logic-space check before the inherited matching.
 */
package com.torvelio.core.cluster.dynamic.kernel;

import com.torvelio.core.AnswerPacket;
import com.torvelio.core.CreateException;
import com.torvelio.core.EntryHolder;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.JSpaceEngine;
import com.torvelio.core.JSpaceImpl;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.cache.Context;
import com.torvelio.core.client.IJSpaceProxyListener;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.cluster.dynamic.InitializeLock;
import com.torvelio.core.cluster.dynamic.mapping.DynamicClusterManager;

import java.rmi.RemoteException;

import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

public class DynamicJSpaceEngine extends JSpaceEngine 
{

	/**
	 * DynamicJSpaceImpl.changeMapping reads this field directly; it is null until setLogicMap
	 * assigns it.
	 */
	public DynamicClusterManager _clusterManager;
	/**
	 * getLogicMap reads the manager through this lock rather than the field; setLogicMap stores it
	 * here only after the manager is fully configured.
	 */
	private InitializeLock<DynamicClusterManager> _clusterInitialize = new InitializeLock<DynamicClusterManager>(null);

	public DynamicJSpaceEngine(JSpaceImpl spaceImpl, String containerName,
			String name, ClusterPolicy clusterPolicy, String saClassName)
			throws CreateException 
	{
		super(spaceImpl, containerName, name, clusterPolicy, saClassName);
	}
	
	public void setLogicMap(DynamicClusterManager map)
	{
		try 
		{
		    // The factories are swapped before the manager is built, so holders and templates
		    // created from now on carry a logic space that rawMatch can compare.
		    this._holderFactory     = DynamicEntryHolder.DynamicEntryHolderFactory.getInstance();
		    this._templateFactory   = DynamicTemplateHolderFactory.getInstance();
		    String name = m_JSpaceImpl.getServiceName();
		    // A null map means none was fetched from a leader, so the manager is built from the
		    // policy's member and copy counts; otherwise it starts from the given map.
		    if (map==null)
			    _clusterManager= new DynamicClusterManager(m_JSpaceImpl, this.m_ClusterPolicy._logicMembers,this.m_ClusterPolicy._logicCopies,name, m_JSpaceImpl.getName());
		    else
		    	_clusterManager = new DynamicClusterManager(m_JSpaceImpl, map,name,m_JSpaceImpl.getName());
		    // Register the replicator as mapping listener only when replication is configured.
		    if (m_Replicator != null)
		    	_clusterManager.setMappingListener(this.m_Replicator);
		    // Publishing after the listener is set means the stored manager is already fully
		    // configured.
		    _clusterInitialize.setInitialized(_clusterManager);
		} catch (Exception e) 
		{
			
			// Failures are only printed. If construction threw, _clusterManager stays null; if a
			// later step threw, the manager is assigned but not published to the lock.
			e.printStackTrace();
		}
	}

	public DynamicClusterManager getLogicMap() 
	{
		return this._clusterInitialize.getInitialized();
	}
	@Override
	protected Object write( Context context,
                            EntryPacket entryPacket, Transaction txn,
                            long lease, boolean fromReplication, 
                            RedoConfirmation redoConfirmation, String rid,
                            SpaceContext sc, boolean reInsertedEntry, 
                            long localXtnLeaseTime, boolean fromWriteMultiple) 
        throws TransactionException, UnusableEntryException,
	    	   UnknownTypeException, RemoteException 
	    {
		    // startUsing returns the logic ID chosen for this packet; the finally block releases
		    // it even when the write throws.
		    int logicID =_clusterManager.startUsing(entryPacket, true);
		    try
		    {
		    	return super.write( context, entryPacket,txn, lease,
		    		  fromReplication, redoConfirmation, rid, sc,
		    		  reInsertedEntry, localXtnLeaseTime, fromWriteMultiple);
		    }
		    finally
		    {
		    	_clusterManager.stopUsing(logicID);
		    }
	    }
	@Override
	public AnswerPacket read( EntryPacket entryPacket, Transaction txn,
			                   long timeout, boolean atomic, boolean takeRequest,
			                   IJSpaceProxyListener proxy, int proxyAnswerId, 
	              SpaceContext sc, boolean returnOnlyUid,
	              boolean fromReplication, RedoConfirmation redoConfirmation, 
	              long localXtnLeaseTime, int operationModifiers)
	    throws TransactionException, UnusableEntryException, UnknownTypeException,
	    	   RemoteException 
	    {
		// The logic ID is held for the whole inherited read, including any wait up to the timeout.
		int logicID =_clusterManager.startUsing(entryPacket, true);

		try
		{
	    	return super.read( entryPacket, txn, timeout, atomic, takeRequest,
	    				  		proxy, proxyAnswerId, sc, returnOnlyUid,
	    				  		fromReplication, redoConfirmation, localXtnLeaseTime, operationModifiers);
		}
		finally
		{
	    	_clusterManager.stopUsing(logicID);
		}
	    }
	/**
     * update/updateVisability the located entry.
     */

	@Override
    protected AnswerPacket update(Context context, EntryPacket updatedEntryPacket,
    							  Transaction txn, long lease, 
    						      long timeout, IJSpaceProxyListener proxy, 
    						      int proxyAnswerId, SpaceContext sc, 
    						      boolean returnOnlyUid, boolean fromReplication, 
    						      RedoConfirmation redoConfirmation, long localXtnLeaseTime, 
    						      int operationModifiers, boolean fromUpdateMultiple)
        throws UnusableEntryException, UnknownTypeException, TransactionException, RemoteException 
    {
		// The updated packet, not the stored entry, decides which logic ID is held during the
		// update.
		int logicID =_clusterManager.startUsing(updatedEntryPacket, true);

		try
		{
	    	return super.update(context,  updatedEntryPacket, txn, lease, 
						      timeout, proxy,  proxyAnswerId, sc,
						      returnOnlyUid, fromReplication, 
						      redoConfirmation, localXtnLeaseTime, 
						      operationModifiers, fromUpdateMultiple);
		}
		finally
		{
	    	_clusterManager.stopUsing(logicID);
		}
    }

	public boolean rawMatch(EntryHolder eh, TemplateHolder tmpl, int matchType, boolean isEntryPacket) 
	{
		// Both casts assume the dynamic factories built the holders; a plain holder here throws
		// ClassCastException.
		DynamicTemplateHolder dynTmpl= (DynamicTemplateHolder)tmpl;
		DynamicEntryHolder dynEntry= (DynamicEntryHolder)eh;
		// A template logic space of -1 matches every entry. Example: template 3 against entry 5
		// returns false at once, while template -1 against entry 5 falls through to
		// super.rawMatch.
		if (dynTmpl.getLogicSpace()!=dynEntry._logicSpace && dynTmpl.getLogicSpace()!=-1)
			return false;//different logic
		return super.rawMatch(eh, tmpl, matchType, isEntryPacket);
	}
}
