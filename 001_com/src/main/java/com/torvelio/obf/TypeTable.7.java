package com.torvelio.obf;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.JSpaceImpl;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.XtnEntry;
import com.torvelio.core.XtnInfo;
import com.torvelio.core.cache.PEntry;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.cluster.ClusterException;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.cluster.Replicator;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.lrmi.MarshObject;
import com.torvelio.kernel.time.SystemTime;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;
import net.jini.core.transaction.UnknownTransactionException;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.core.transaction.server.TransactionManager;
import net.jini.space.InternalSpaceException;
import net.sf.retrotranslator.runtime.java.lang._Long;

public class TypeTable
{
	
    private static final Logger logger = Logger.getLogger("com.mileren.core.engine");
	
	// Denotes whether this space is active (as opposed to backup)
	public boolean active = true;

	/** Space Implementation for that type Table */
	public JSpaceImpl space;
	
	public Hashtable clientTable;
	
	/** sync replication policy */
	public boolean syncReplication;
	
	/** fail sync replication fatal or not*/
	public boolean syncFailureFatal;
	
	/** Replicator, null if space is not replicated */
	public Replicator replicator;

	public ClusterPolicy clusterPolicy;
	
	/** The storage module. */
	public CacheEngine storage;
	
	/** SA Context Pool. */
	public ContextPool contextPool;

	/** Filter Manager */
	public RecoveryState filterManager;

	/** Engine lock. */
	public Object lock;
	
	/** Pool of Jini Marshalling/unmarshalling items. */
	public ObjectPool jfPool = new ObjectPool(StreamMarshObjectConvertor.getFactory(), 0, 100);

	/** Transactions Table.
	* Key: ServerTransaction, Value: XtnEntry. */
	public Hashtable transactionTable;

	/** Table <uid, time>. Holds latest update times by Uid of update operations. */
	public ConcurrentHashMap updateTimes;

	// The dispatcher of transaction operations
	public BusPacketDispatcher dispatcher;
	
	/** The queue of tasks for performing operations on pending templates matching against
	 * the entry.
	 */
	public TaskQueue2 taskQueue;
	
	public void removeEntry(OperationContext context, EntryHolder entryHolder,
			long updateKeepTime, boolean fromRepl, boolean fromUpdate,
			RedoConfirmation recoveryConfirm, boolean originaltUpdate, 
			boolean localRepl, boolean excAfterTxn, boolean noNotify, boolean fromTimeout)
		throws SAException
	{
		// call filter before removal
		if ( filterManager.activeFilters[52])
			filterManager.invokeFilters(52,
					false, true, null, entryHolder);

		// Marked deleted before storage removal and before any pending-template task is queued.
		entryHolder.m_Deleted = true;

		// in case that the entry is the second operation in
		// an update operation we mark the other operation deleted as well
		if(entryHolder.m_OtherUpdateUid != null)
		{
			// get the other entry and mark deleted
			EntryHolder otherEntry =
				storage.getEntryByUid(entryHolder.m_OtherUpdateUid);
			if (otherEntry!= null)
				otherEntry.m_Deleted = true;
		}

		// Set the deletion time
		if (updateKeepTime == 0)
			entryHolder.m_DeathTime = SystemTime.timeMillis();
		else
			entryHolder.m_DeathTime = updateKeepTime;

		// Entries linked to waiting templates get a pending operation queued; see linkWaitingFor.
		if (entryHolder.m_HasWaitingFor){
			PEntry pe = storage.getPEntry(entryHolder);
		    PendingEntryOperation pense = new PendingEntryOperation(
		    		entryHolder, pe, null, null);
		    taskQueue.enqueue(pense);
		}

		// whether to replicate the remove operation if replicated.
		boolean replicateRemove = false;
		// Replicated only with a replicator, when sync policy or an original update applies, and
		// never as part of an update or after a transaction.
		if (replicator != null)
			replicateRemove = (replicator.syncPolicy || originaltUpdate)
			&& !fromUpdate
			&& !excAfterTxn; 
		
		// Remove from space
		storage.removeEntry(context, entryHolder, replicateRemove, recoveryConfirm, localRepl, fromTimeout);

		if (storage.isTrackedClass(entryHolder.m_ClassNumeration))
			storage.removeTrackedUid(entryHolder.m_UID);
		
		// call after removal filter
		try{
			// The entry is already removed, so an after-removal filter failure is logged, not
			// thrown.
			if ( filterManager.activeFilters[53])
				filterManager.invokeFilters(53,
						false, true, null, entryHolder);
		}catch (RuntimeException ex) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, "Failed AFTER_REMOVE filter.", ex);
			}
		}
		
		// Notification only for local replication with notify enabled and not suppressed.
		if (localRepl && !noNotify && storage.isNotifyEnabled()){
			// notify clients of removed entry.
			taskQueue.enqueue(new TransactionEntryOperation(
					entryHolder, entryHolder.m_WriteLockOwner));
		}
	}

	private EntryHolder recordEntryUpdate(OperationContext context, EntryHolder entry,
			TemplateHolder template, boolean fromRepl, RedoConfirmation recoveryConfirm, boolean originaltUpdate) 
	throws SAException
	{			
		// update update time hash table for update operations
		updateTimes.put(entry.m_UID, _Long.valueOf(SystemTime.timeMillis()));

		boolean replicateUpdate = false;
		// Updates that came in by replication are not replicated again.
		if(replicator != null)
			replicateUpdate = (replicator.syncPolicy || originaltUpdate) && !fromRepl;

		return storage.updateEntry(context, entry, template, replicateUpdate, recoveryConfirm);
	}

	public void removeTemplate(OperationContext context, TemplateHolder template,
			long updateKeepTime,
			boolean fromRepl,
			RedoConfirmation confirmRep)
	throws SAException
	{
		template.m_Deleted = true;

		// Set the deletion time
		if (updateKeepTime == 0)
			template.m_DeathTime = SystemTime.timeMillis();
		else
			template.m_DeathTime = updateKeepTime;

		if (template.m_HasWaitingFor){
			EntryWrapper ew = storage.getTemplateWrapper(template); 
			    PendingEntryOperation pense = new PendingEntryOperation(
			    		null, null, template, ew);
			    taskQueue.enqueue(pense);
		}
		
		boolean replicateTemplate = false;
		// Template removal is replicated only if notify templates are replicated, and never for
		// replicated input.
		if(replicator != null)
			replicateTemplate = replicator.replicateNotifyTemplates && !fromRepl;

		storage.removeTemplate(context, template, replicateTemplate, confirmRep);
	}

	public void linkWaitingFor(OperationContext context, EntryHolder entryHolder, TemplateHolder templateHolder)
	throws SAException
	{
		storage.linkWaitingFor(context, entryHolder, templateHolder);
		// These flags make later entry or template removal queue a pending operation.
		entryHolder.m_HasWaitingFor = true;
		templateHolder.m_HasWaitingFor = true;
	}

	/** 
	 * First phase of commiting the transaction formed by this engine. 
	 */
	public int prepare2(TransactionManager mgr, ServerTransaction transaction, boolean m_SingleParticipant)
	throws UnknownTransactionException, RemoteException, ClusterException
	{
		XtnEntry xtnEntry = null;
		OperationContext context = null;
		
		try
		{
			// -1 means no replication wait after the lock is released.
			long replTransactionSyncKey = -1L;
	    	long  fifoXtnEndBarrierTimestamp = FifoXtnTracker.UNSET_TIME;
			context = contextPool.acquire();
			synchronized (lock)
			{
				xtnEntry = (XtnEntry)transactionTable.get(transaction);

				// Unknown transaction: a local manager gets ABORTED, any other manager gets an
				// exception.
				if (xtnEntry == null){
					if (mgr instanceof LocalTransactionManager)
						return TransactionManager.ABORTED;
					else
						throw new UnknownTransactionException();
				}
				if (!xtnEntry.m_Active)
					throw new UnknownTransactionException();

				// check of already preparing or prepared
				if (xtnEntry.m_Status == 2 ||
						xtnEntry.m_Status == 1 ||
						xtnEntry.m_Status == 3 ||
						xtnEntry.m_Status == 4 ||
						xtnEntry.m_Status == 5)
					return TransactionManager.PREPARED;

				// Statuses 6 to 8 answer ABORTED; 1 to 5 above answer PREPARED without preparing
				// again.
				if (xtnEntry.m_Status == 6 ||
						xtnEntry.m_Status == 7 ||
						xtnEntry.m_Status == 8)
					return TransactionManager.ABORTED;

				// Evaluated before the status changes below.
				boolean transaction_participant = m_SingleParticipant && storage.isRoutableTransaction(transaction);
				
				xtnEntry.m_Status = 1;
				// From here a further prepare of this transaction fails the m_Active check.
				xtnEntry.m_Active = false; // no operations on same xtn
				
				storage.prepareTransaction(context, transaction);
				
				if(m_SingleParticipant  && xtnEntry.m_AnyUpdates)								
					performXtnSyncReplication(context, transaction, true);
				
				xtnEntry.m_SingleParticipant = m_SingleParticipant; 
				XtnInfo xtnInfo = null;
				MarshObject xno = null;

				// On a persistent backup, status 1 is written to storage before preparing for
				// replication.
				if (!active && !storage.memoryOnly)
				{
					xtnInfo = new XtnInfo(xtnEntry);
					StreamMarshObjectConvertor sfc = null; 
					try
					{
						sfc = (StreamMarshObjectConvertor)jfPool.acquire();
						xno = sfc.getMarshObject(xtnInfo);
					}
					finally
					{
						// Released in finally so the pooled convertor returns even when
						// marshalling throws.
						jfPool.release(sfc);
					}
					storage.updateTransactionStatus(context, xtnEntry.m_Transaction, xno, 1);
				}

				// Marshals the prepared view (status 2) for replication. On a memory-only space
				// xno stays null.
				if ((!active || !m_SingleParticipant) && !storage.memoryOnly)
				{
					if (xtnInfo == null)
						xtnInfo = new XtnInfo(xtnEntry);

					xtnInfo.m_Status = 2;
					xtnInfo.m_AlreadyPrepared = true;

					StreamMarshObjectConvertor sfc = null; 
					try
					{
						sfc = (StreamMarshObjectConvertor)jfPool.acquire();
						xno = sfc.getMarshObject(xtnInfo);
					}
					finally
					{
						jfPool.release(sfc);
					}
				}

				// 1 on the active space, 2 on a backup.
				int type = active ? 1 : 2;
				replTransactionSyncKey = storage.prepareForReplication(context, xtnEntry.m_Transaction, xno, type, xtnEntry.m_SingleParticipant, 1);
				
				if (isOneSlottedContentRouted() && transaction_participant)
				{
		        	// Next barrier is one past the last timestamp. If that overflows, e.g.
		        	// Long.MAX_VALUE + 1 wraps to Long.MIN_VALUE, it restarts at 1, so it is never
		        	// negative or UNSET_TIME.
		        	fifoXtnEndBarrierTimestamp = storage.getLastTimestamp()+1;
		        	if (fifoXtnEndBarrierTimestamp < 0)
		        		fifoXtnEndBarrierTimestamp = 1;
		        	storage.setTransactionBarrier(transaction, fifoXtnEndBarrierTimestamp);
		        	dispatcher.stampTransaction(context, transaction, xtnEntry, false);
				}	        	
				if (xtnEntry.m_SingleParticipant)
					dispatcher.dispatchOperations(context, transaction);	
				
				// The in-memory status becomes prepared only after operations are dispatched.
				xtnEntry.m_Status = 2;
				xtnEntry.m_AlreadyPrepared = true; // Update memory structures.

				// The barrier is released only after the in-memory status says prepared, and
				// stamped operations are sent only after that release.
				if (isOneSlottedContentRouted() && transaction_participant && fifoXtnEndBarrierTimestamp != FifoXtnTracker.UNSET_TIME)
					storage.releaseBarrier(fifoXtnEndBarrierTimestamp);
				if (isOneSlottedContentRouted() && transaction_participant)
					dispatcher.sendStamped(context, transaction, xtnEntry, false);
			}
			//only if sync replication set, performs waiting for backup
			if(replTransactionSyncKey != -1 && this.replicator.isSyncOnCommit())
			{	
				
				try
				{
					// This wait runs outside synchronized (lock), so the engine lock is not held
					// while waiting for the backup.
					replicator.waitForSyncOnCommit(replTransactionSyncKey);
				}
				catch(ClusterException ex)
				{
					// The failure reaches the caller only for a fatal-configured, local,
					// single-participant prepare. Otherwise it is dropped and PREPARED is still
					// returned.
					if (syncFailureFatal && mgr instanceof LocalTransactionManager && m_SingleParticipant) {
						// error should be returned to the client
						throw ex;
					}
				}
			}
		}
		catch (IOException ex) {
			// Marshalling errors surface as InternalSpaceException.
			throw new InternalSpaceException(ex.toString(), ex);
		} 
		catch (SAException sa) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, sa.toString(), sa);
			}

			// space is aborting
			if (space.getState() == 5)
				throw new RemoteException("Can not prepare transaction - space is aborting");

			// A failed prepare aborts the transaction here and answers ABORTED, unless the space
			// is aborting, which raises RemoteException with no abort.
			xtnEntry.m_Status = 9; // prepare failed, abort the transaction 
			abort(mgr, transaction, false);
			return TransactionManager.ABORTED;

		} 
		finally
		{
			if (context != null){
				try{
					// Runs on success and failure alike. Packets gathered in the context are sent,
					// and a runtime failure is only logged so the prepare result stands.
					if (syncReplication && context.syncPackets != null)
						performSyncReplication(context);
				}
				catch(RuntimeException re)
				{
					if (logger.isLoggable(Level.SEVERE)){
						logger.log(Level.SEVERE, "Failed to perform sync-replication on prepare transactionId: " + transaction, re);
					}
				}
				finally{						
					// Free the SA context back to pool.
					try {
						// The context always goes back to the pool; a failure doing so is only
						// logged.
						this.contextPool.release(context);
					} catch (SAException ex) {
						if (logger.isLoggable(Level.WARNING))
							logger.log(Level.WARNING, "Failed freeing SA Context from PrepareSA operation.", ex);
					}
				}
			}	
		}
		return TransactionManager.PREPARED;
	}


}
