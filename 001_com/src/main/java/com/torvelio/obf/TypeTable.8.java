package com.torvelio.obf;

import com.torvelio.core.JSpaceImpl;
import com.torvelio.core.XtnEntry;
import com.torvelio.core.XtnInfo;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.cluster.ClusterException;
import com.torvelio.core.cluster.Replicator;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.lrmi.MarshObject;
import com.torvelio.kernel.time.SystemTime;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.transaction.UnknownTransactionException;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.core.transaction.server.TransactionManager;
import net.jini.space.InternalSpaceException;
import net.sf.retrotranslator.runtime.java.lang._Long;

// commit, rollback and lease handling of transactions
public class TypeTable {

	public JSpaceImpl space;

	/** Transactions table: Map of [ transactionObject-ServerTransaction, XtnEntry*/
	public Hashtable transactionTable;
	
	/** dispatcher of write locks and fifo data of transactions*/
	public BusPacketDispatcher dispatcher;
	
	/** cluster replication engine */
	public Replicator replicator;
	
	/** cache engine*/
	public CacheEngine storage;

	/** Context Pool*/
	public ContextPool contextPool;

	public boolean active = true;
	public boolean crossXtnsNotifyFifo;
	
	public boolean syncReplication;
	
	public TaskQueue2 taskQueue;
	private static final Logger logger = Logger.getLogger("com.mileren.core.engine");
	
	/** pool of marshalling convertors*/
	public ObjectPool convertorPool   = new ObjectPool(StreamMarshObjectConvertor.getFactory(), 0, 100);
	
	/**
	 * Guards transactionTable lookups and status changes in commit, abort and renewal.
	 */
	public Object lock;
	
	public Hashtable clientTable;
	
	public volatile long lastTimestamp;
	
	 /** table of expiration for local transactions of form: [xtnObject-ServerTransaction, expirationTime-Long]*/
	 public Hashtable localTxnExpirations;
	 
	/**
	 * Commits under lock. An unknown local transaction returns quietly, an unknown remote one
	 * throws, and a rolled-back one always throws. Without bTrackUnknowns an already committed
	 * transaction returns without any work.
	 */
	public void commit2(TransactionManager mgr, ServerTransaction  st, boolean bTrackUnknowns)
	throws UnknownTransactionException, RemoteException
	{
		XtnEntry xtnEntry           = null;
		long cluster_commit_replication_op_number = -1L;
		CacheContext ctx = null;
		try
		{
			xtnEntry     = null;
			ctx = contextPool.acquire();
			
			// for local txns: remove expiration info for this txn
			if (mgr instanceof LocalTransactionManager)
				this.localTxnExpirations.remove(st);

			synchronized (lock)
			{
				xtnEntry =  (XtnEntry)transactionTable.get(st);

				if (xtnEntry == null) {
					if (mgr instanceof LocalTransactionManager)
						return;
					throw new UnknownTransactionException("Unknown Transaction "+st);
				}
					
				// rolled back or being rolled back
				if (xtnEntry.m_Status == 7 || xtnEntry.m_Status == 6 ||
					xtnEntry.m_Status == 8) {
					throw new UnknownTransactionException("Commit failed, transaction : " + st + " already rolled.");
				}
				// do nothing if xtn marked as commited
				if ( !bTrackUnknowns && (xtnEntry.m_Status == 3 ||
						xtnEntry.m_Status == 4 ||
						xtnEntry.m_Status == 5) )
						 return;

				// Computed before entries are resolved and the status changes; single-participant
				// transactions never take the fifo steps.
				final boolean recentFifos = !xtnEntry.m_SingleParticipant && storage.isXtnActive(st);

				if (xtnEntry.m_AnyUpdates && !xtnEntry.m_SingleParticipant )
                        resolveTransactionEntries(ctx, st, true);

				XtnInfo tei = null;
				MarshObject xtnHandlerMarshedBuffer = null;

				// The status is written as 3 before phase 1 of commitXtn and as 4 after phase 2.
				// When the entry already holds 3, 4 or 5 (reachable only with bTrackUnknowns),
				// this block is skipped and nothing is persisted again here.
				if ( (xtnEntry.m_Status != 3) &&
					 (xtnEntry.m_Status != 4) &&
					 (xtnEntry.m_Status != 5)  )
				{
					xtnEntry.m_CommitRollbackTimeStamp = SystemTime.timeMillis();

					try
					{
						if (replicator != null && !xtnEntry.m_SingleParticipant)
						{
							if (!storage.memoryOnly) {
								tei = new XtnInfo(xtnEntry);
								tei.m_Status = 3;
								StreamMarshObjectConvertor jsc = null;
								try
								{
									jsc = (StreamMarshObjectConvertor)convertorPool.acquire();
									xtnHandlerMarshedBuffer = jsc.getMarshObject(tei);
								}
								finally{    convertorPool.release(jsc);}
							}
							// On the replicated path the marshalled info is null when memoryOnly.
							// The returned op number is kept so the commit can wait for sync
							// replication further down.
							cluster_commit_replication_op_number  = storage.prepareXtn(ctx, xtnEntry.m_Transaction,
									xtnHandlerMarshedBuffer, 2, xtnEntry.m_SingleParticipant, 2);
						}
						else
							if (!active || !xtnEntry.m_SingleParticipant)
							{
								if (!storage.memoryOnly)
								{
									tei = new XtnInfo(xtnEntry);
									tei.m_Status = 3;
									StreamMarshObjectConvertor jsc = null;
									MarshObject xtnInfoMo;
									try
									{
										jsc = (StreamMarshObjectConvertor)convertorPool.acquire();
										xtnInfoMo = jsc.getMarshObject(tei);
									}
									finally{    convertorPool.release(jsc);}
									storage.handleXtnTable(ctx, xtnEntry.m_Transaction,
											xtnInfoMo, 2);
								}
							}

						if (!xtnEntry.m_SingleParticipant)
							dispatcher.restoreXtnEntries(ctx, st);
						xtnEntry.m_Status = 3;
					}
					catch (IOException ex)
					{
						throw new InternalSpaceException(ex.getMessage(), ex);
					}
				}
				
				long timestamp = FifoXtnTracker.UNSET_TIME;
				if (isInitialized() && recentFifos)
				{
					//set timestamp if needed
					timestamp = storage.getFifoPosition() + 1;
					// Overflow guard: a fifo position of Long.MAX_VALUE plus one wraps to
					// Long.MIN_VALUE, and the timestamp then restarts at 1.
					if (timestamp < 0)
						timestamp = 1;
					
					storage.setXtnTimestamp(st,timestamp);
					dispatcher.releaseWriteLocks(ctx, st, xtnEntry, false /*commit*/);
				}

				storage.commitXtn(ctx, xtnEntry.m_Transaction, 1,
						xtnEntry.m_SingleParticipant, xtnEntry.m_AnyUpdates);


				// Phase 2 runs only when the status reached 3, so an entry already at 4 or 5 gets
				// phase 1 only.
				if (xtnEntry.m_Status == 3) //success state
				{
					storage.commitXtn(ctx, xtnEntry.m_Transaction, 2,
							xtnEntry.m_SingleParticipant, xtnEntry.m_AnyUpdates);
					try
					{
						if ((!active || !xtnEntry.m_SingleParticipant) && !storage.memoryOnly)
						{
							if (tei == null)
								tei = new XtnInfo(xtnEntry);
							tei.m_Status = 4;
							StreamMarshObjectConvertor jsc = null;
							MarshObject xtnInfoMo;
							try
							{
								jsc = (StreamMarshObjectConvertor)convertorPool.acquire();
								xtnInfoMo = jsc.getMarshObject(tei);
							}
							finally{    convertorPool.release(jsc);}
							storage.handleXtnTable(ctx, xtnEntry.m_Transaction, xtnInfoMo, 2);
						}
					}
					catch (IOException ex)
					{
						throw new InternalSpaceException(ex.getMessage(), ex);
					}
					xtnEntry.m_Status = 4; //sucess
				}
				
				// restore the fifo position if needed
				if (isInitialized() && recentFifos && timestamp != FifoXtnTracker.UNSET_TIME)
					storage.setFifoPosition(timestamp);
				
				//dispatch write locks
				if (isInitialized() && recentFifos)
				 	dispatcher.collectFifoRecentData(ctx, st, xtnEntry, false /*commit*/);
				if (crossXtnsNotifyFifo)
					dispatcher.prepareFifoRecentData(ctx, st, xtnEntry);
				
				// -1 means no replication op was prepared. A ClusterException from the wait is
				// swallowed, so the commit still succeeds when the sync wait fails.
				if (cluster_commit_replication_op_number != -1L)
					if (replicator.isSyncOnCommit()) 
					{
						try
						{
						replicator.waitForSyncOnCommit(cluster_commit_replication_op_number);
						}catch (ClusterException e){}
					}


			}//synchronized(...)
			
			// Runs after the lock is released, and is reached only when no early return was taken.
			taskQueue.dispatchTask(new TransactionWrapper(xtnEntry.m_Transaction));

		}
		catch (SAException e)
		{
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, e.toString(), e);

			if (space.getState() == 5)
				throw new RemoteException("Can not commit transaction - space is aborting");

			if (xtnEntry.m_Status == 2)
                {
                 xtnEntry.m_Status = 9;
                 abort(mgr, st, bTrackUnknowns);
                }
			throw new InternalSpaceException(e.getMessage() + " aborting transaction", e);
		}
		finally
		{
			if (ctx!= null)
			{
				try
				{ 
					// Sync replication runs after the lock is released. A RuntimeException is only
					// logged, so the commit outcome stands, and the inner finally returns the
					// context to the pool either way.
					if (syncReplication && ctx.pendingReplication != null)
					{
						try
						{
							performSyncReplication(ctx);
						}
						catch (RuntimeException ex)
						{
							if (logger.isLoggable(Level.SEVERE))
								logger.log(Level.SEVERE, "Failed to perform sync-replication on commit transactionId: " + st.id, ex);

						}
					}
				}
				finally
				{
					try
					{
						contextPool.release(ctx);
					}
					catch (SAException ex)
					{
						if (logger.isLoggable(Level.WARNING))
							logger.log(Level.WARNING, "Failed freeing SA Context from Commit operation.", ex);
					}
				}
			}
		}
	}
	
	/**
	 * Rolls back under lock. With external set, the rollback happens only once the local
	 * expiration time has passed. earlyExpiration makes an unknown local transaction throw instead
	 * of returning, and cancelLease turns that into UnknownLeaseException.
	 */
	public void abort(TransactionManager mgr, ServerTransaction  st, boolean bTrackUnknowns, boolean earlyExpiration, boolean external)
	throws UnknownTransactionException, RemoteException
	{
		CacheContext ctx = null;
		try
		{
			
			ctx = contextPool.acquire();
			XtnEntry xtnEntry;
			
			synchronized (lock)
			{
				xtnEntry = (XtnEntry)transactionTable.get(st);
			
				if (xtnEntry == null)
				{
					//throw exception if not local mgr or if local but requires explicit notification
					if (!(mgr instanceof LocalTransactionManager) || earlyExpiration)
						throw new UnknownTransactionException();
					else
						return;
				}
				
				if (external)
				{
					// checking if expired in the meanwhile
					Long expTime = (Long)localTxnExpirations.get(st);
	
					if (expTime == null) {// txn has been removed from local expirations.
						return;
					}
	
					// The stored time itself still counts as live: with 1501 stored, an abort at
					// 1501 returns and one at 1502 goes ahead.
					if (SystemTime.timeMillis() <= expTime.longValue())
						return;
				}
				
				boolean recentFifos = storage.isXtnActive(st);
				
				if (mgr instanceof LocalTransactionManager)
					this.localTxnExpirations.remove(st);
				
				// do nothing if xtn marked as commited or aborted
				if (!bTrackUnknowns &&
					(xtnEntry.m_Status == 3 ||
					xtnEntry.m_Status == 4 ||
					xtnEntry.m_Status == 5 ||
					xtnEntry.m_Status == 6 ||
					xtnEntry.m_Status == 7 ||
					xtnEntry.m_Status == 8 ||
					(xtnEntry.m_SingleParticipant && (xtnEntry.m_Status == 2 || xtnEntry.m_Status == 1))) ) {
					return;
				}
				// Cleared before the rollback work so that renewLease refuses further renewals
				// with LeaseDeniedException.
				xtnEntry.m_Active = false;
	
				if (xtnEntry.m_AnyUpdates)
					resolveTransactionEntries(ctx, st, false);

				XtnInfo tei = null;
				MarshObject xtnInfoMo = null;
				
				long timestamp = FifoXtnTracker.UNSET_TIME;
				
				if(isInitialized() && recentFifos)
				{
					//set timestamp if needed
					timestamp = storage.getFifoPosition() + 1;
					
					if (timestamp < 0)
						timestamp = 1;
					
					storage.setXtnTimestamp(st, timestamp);
					
					dispatcher.releaseWriteLocks(ctx, st, xtnEntry, true /*rollback*/);
				}

				if (xtnEntry.m_Status != 6 &&
					xtnEntry.m_Status != 7 &&
					xtnEntry.m_Status != 8) {
					
					xtnEntry.m_Status = 6;
					xtnEntry.m_CommitRollbackTimeStamp = SystemTime.timeMillis();
	
					// Only prepared transactions get their status persisted. With memoryOnly the
					// marshalled info stays null, but handleXtnTable is still called.
					if (xtnEntry.m_AlreadyPrepared == true) {
						if (!storage.memoryOnly) {
							StreamMarshObjectConvertor jsc = null;
							tei = new XtnInfo(xtnEntry);
							try
							{
								jsc = (StreamMarshObjectConvertor)convertorPool.acquire();
								xtnInfoMo  = jsc.getMarshObject(tei);
							}
							finally{    convertorPool.release(jsc);}
						}
						storage.handleXtnTable(ctx, xtnEntry.m_Transaction,
								xtnInfoMo, 2);
					}
				}
	
				// Entries are released exactly once: right away for an unprepared transaction,
				// otherwise at the end, after the rollback and fifo data collection.
				boolean notify_removal_lease_has_been_expped = true;
				
				if (!xtnEntry.m_AlreadyPrepared)
				{
					dispatcher.releaseXtnEntries(ctx, st);
					notify_removal_lease_has_been_expped = false;
					
				}

				if (xtnEntry.m_Status != 7 && xtnEntry.m_Status != 8)
				{
					storage.rollbackXtn(ctx, xtnEntry.m_Transaction, xtnEntry.m_AlreadyPrepared, 1, xtnEntry.m_AnyUpdates);
				
					if (xtnEntry.m_AlreadyPrepared) {
						if (!storage.memoryOnly) {
							tei = new XtnInfo(xtnEntry);
							tei.m_Status = 7;
							StreamMarshObjectConvertor jsc = null;
							try
							{
								jsc = (StreamMarshObjectConvertor)convertorPool.acquire();
								xtnInfoMo  = jsc.getMarshObject(tei);
							}
							finally{    convertorPool.release(jsc);}
						}
						storage.handleXtnTable(ctx, xtnEntry.m_Transaction,
								xtnInfoMo, 2);
					}
					xtnEntry.m_Status = 7;
				}
					
				// restore the fifo position if needed
				if (isInitialized() && recentFifos && timestamp != FifoXtnTracker.UNSET_TIME)
					storage.setFifoPosition(timestamp);
				
				if (isInitialized() && recentFifos)
					dispatcher.collectFifoRecentData(ctx, st, xtnEntry, true /*rollback*/);
				
				if (notify_removal_lease_has_been_expped)
					dispatcher.releaseXtnEntries(ctx, st);
				
			}
			
			taskQueue.dispatchTask(new EngineXtnOperation(xtnEntry.m_Transaction));
			
		}
		catch (SAException e)
		{
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, e.toString(), e);
			
			throw new InternalSpaceException(e.getMessage(), e);
		}
		catch (IOException e)
		{
			throw new InternalSpaceException(e.getMessage(), e);
		}
		finally
		{
			try
			{
				if (ctx != null)
					contextPool.release(ctx);
			}
			catch (SAException e)
			{
				throw new InternalSpaceException(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Cancelling a local transaction lease aborts the transaction immediately.
	 */
	public void cancelLease(TransactionManager mgr, ServerTransaction  st) throws UnknownLeaseException, RemoteException
	{
		if (!(mgr instanceof LocalTransactionManager))
			throw new RuntimeException("cancel local xtn lease: invalid transaction manager");
		LocalTransactionManager localMgr = (LocalTransactionManager)mgr;

		try
		{
			abort(mgr, st, false, true, false);
		}
		catch (UnknownTransactionException e)
		{
			throw new UnknownLeaseException(
				"cancel:unknown transaction at space-server transaction-id= " + st + " manager=" + localMgr.getManagerID());
		}
	}

	public void renewLease(TransactionManager mgr, ServerTransaction  st, long renewDuration)
		throws LeaseDeniedException, UnknownLeaseException, RemoteException
	{
		if (!(mgr instanceof LocalTransactionManager))
			throw new RuntimeException("renew local xtn lease: invalid transaction manager");
		LocalTransactionManager localMgr = (LocalTransactionManager)mgr;

		synchronized(lock)
		{
			XtnEntry xtnEntry = (XtnEntry)transactionTable.get(st);
			
			if (xtnEntry == null)
				throw new UnknownLeaseException(
					"renew:unknown transaction at space-server transaction-id= " + st + " manager=" + localMgr.getManagerID());
			
			if (! xtnEntry.m_Active)
				throw new LeaseDeniedException(
				  			"renew:transaction not active any more at space-server transaction-id= " + st + " manager=" + localMgr.getManagerID());
			
			// Non-positive, FOREVER, ANY and Long.MAX_VALUE drop the expiration entry, so an
			// external abort never expires the transaction; this also keeps the addition below
			// from overflowing. Example: a time of 1000 and a duration of 500 store 1501.
			if (renewDuration <= 0 ||
				renewDuration == net.jini.core.lease.Lease.FOREVER ||
				renewDuration == net.jini.core.lease.Lease.ANY  ||
                renewDuration == Long.MAX_VALUE)
                localTxnExpirations.remove(st);
            else 
                localTxnExpirations.put(st, _Long.valueOf(renewDuration + SystemTime.timeMillis() + 1));
		}
	}
}
