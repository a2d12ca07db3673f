package com.torvelio.obf;

import com.torvelio.core.AnswerPacket;
import com.torvelio.core.DropClassException;
import com.torvelio.core.EntryHolder;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.LeaseProxy;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.XtnEntry;
import com.torvelio.core.XtnInfo;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.client.GSServerTransaction;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.TransactionInfo;
import com.torvelio.core.client.UnderTxnLockedObject;
import com.torvelio.core.cluster.ClusterException;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.Replicator;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.UIDStringFactory;
import com.torvelio.kernel.time.SystemTime;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.xa.Xid;

import net.jini.core.entry.UnusableEntryException;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEvent;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.UnknownTransactionException;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.core.transaction.server.TransactionManager;
import net.jini.space.InternalSpaceException;
import net.sf.retrotranslator.runtime.java.lang._Integer;
import net.sf.retrotranslator.runtime.java.lang._Long;

public class TypeTable
{
	final private static Logger logger = Logger.getLogger("com.mileren.core.engine");

	public CacheEngine storage;
	public ContextPool contextPool;
	public ClusterPolicy clusterPolicy;

	public Replicator replicator;
	public TypeTable2 typeTable;

	// transactions known to the engine, keyed by transaction
	public Hashtable transactionTable;

	// lock guarding the transaction table
	public Object       lock;
	/**
	 * map of template UIDs ==> time stamp of the answer posted for them.
	 */
	public Hashtable clientTable;
	public volatile long lastTimestamp;
	// local transactions ==> expiration time
	public Hashtable localTxnExpirations;

	public FilterManager filterManager;
	public FilterTriggerNotifier filterNotifier;

	public TaskQueue2 entryStore;
	public TaskQueue2 eventQueue;


	public UIDStringFactory uidFactory;
	public RemoteEventFactory engineListener;
	public boolean delayedRecovery;

	public int defaultBatchSize = 10;   // batch size passed to each operation result

	private int eventSequence;

	public boolean syncReplication;

        public Object[] updateMultiple(EntryPacket []entries,
		Transaction txn,
		final long []leases,
		final SpaceContext sc,
		final boolean returnOnlyUids,
		final long updModifiers,
		final int updateOperation)
		throws UnusableEntryException, UnknownTypeException, TransactionException, RemoteException
	{
		// Every UID is checked before any update runs, so one missing UID fails the whole call and
		// leaves all entries unchanged.
		for (int i=0; i<entries.length; i++)
		{
			if (entries[i].m_EntryUID==null)
				throw new RuntimeException("updateMultiple: UID must be supplied for entry number " + i);

			typeTable.lookupEntry(entries[i], false);
		}

		final Object []returnValues = new Object[entries.length];
		final ServerTransaction st = (ServerTransaction) txn;

		CacheContext cntx = null;
		try
		{
			ServerTransaction xtn = st;
			if(st != null){
				// The transaction returned here, not the caller's, is the key used for the table
				// lookup and for every update below.
				xtn = getOrCreateTransaction(st, updModifiers);
			}
			cntx = contextPool.acquire();
			if (syncReplication)
			{
				cntx.syncReplicate = true;
			}
			if (xtn != null)
			{
				// Holding the lock for the whole batch keeps the active check valid for every
				// update. Other users of the transaction table wait until the batch ends.
				synchronized(lock)
				{
					XtnEntry t = (XtnEntry) transactionTable.get(xtn);
					// this transaction is not known to the Engine
					if (t == null) {
						throw new TransactionException("The transaction is not active: " + xtn);
					}
					if (!t.m_Active) {
						throw new TransactionException("The transaction is not active: " + xtn);
					}

					for (int i=0; i<entries.length; i++)
					{
						AnswerPacket ap = null;
						// A failing entry does not stop the batch. Its exception is stored in its
						// result slot, so callers must check each element for an Exception.
						try
						{
							ap = updateInContext(cntx,
								entries[i],
								xtn,
								leases[i],
								0,
								null,
								0,
								sc,
								returnOnlyUids,
								false,
								null,
								updModifiers,
								updateOperation,
								true);
						}
						catch (Exception ex)
						{
							returnValues[i] = ex;
							continue;
						}

						returnValues[i] = ap.m_EntryPacket;
					}
				}
			}
			else
			{
				for (int i=0; i<entries.length; i++)
				{
					AnswerPacket ap = null;
					try
					{
						ap = updateInContext(cntx,
							entries[i],
							xtn,
							leases[i],
							0,
							null,
							0,
							sc,
							returnOnlyUids,
							false,
							null,
							updModifiers,
							updateOperation,
							true);
					}
					catch (Exception ex)
					{
						returnValues[i] = ex;
						continue;
					}

					returnValues[i] = ap.m_EntryPacket;
				}
			}
		}
		catch (SAException e)
		{
			throw new RemoteException("Failed to getCacheContext for updateMultiple operation.", e);
		}
		finally
		{
			if (cntx != null)
			{
				try
				{
					// Replication runs before the context is released, because the collected data
					// is held on the context.
					if (syncReplication && cntx.syncReplicationData != null) // replicate what the context collected
						performSyncReplication(cntx);
				}
				finally
				{
					// The context is released even if replication throws.
					try
					{
						this.contextPool.release(cntx);
					}
					catch (SAException e)
					{
						// simply log
						if (logger.isLoggable(Level.WARNING))
							logger.log(Level.WARNING, "Failed freeing SA Context from UpdateMultiple operation.", e);
					}
				}
			}
		}

		return returnValues;
	}

	/**
	 * Takes the entry matching updateEntry and writes newEntry, returning the old entry and the write result.
	 */
	 public Object[] updateReturningOld(EntryPacket updateEntry,
			EntryPacket newEntry,
			Transaction txn,
			long leaseTime,
			SpaceContext sc,
			boolean returnOnlyUid,
			short []debugParams,
			long timeToLive)
		throws UnusableEntryException, UnknownTypeException, TransactionException, RemoteException
	{
		if (filterManager.enabled[9])
		{
			EntryPacket []vector = new EntryPacket[2];
			vector[0] = updateEntry;
			vector[1] = newEntry;
			filterManager.runFilters(9, true, true, sc, vector);
		}
		// take the entry from the space
		EntryPacket oldEntry = readOrTake(updateEntry,
			txn,
			0,
			true,
			true,
			null,
			0,
			sc,
			returnOnlyUid,
			debugParams,
			false,
			null,
			timeToLive,
			0).m_EntryPacket;
		// When nothing matches, no write happens and the post-update filters do not run.
		if (oldEntry == null)
			return null;

		// The write runs only after the take found a match.
		Object newEntryUid = write(newEntry, txn, leaseTime, false, null, null, sc, timeToLive);

		if (filterManager.enabled[10])
		{
			EntryPacket []vector = new EntryPacket[2];
			vector[0] = oldEntry;
			vector[1] = newEntry;
			filterManager.runFilters(10, true, true, sc, vector);
		}

		Object []res = new Object[2];
		res[0] = oldEntry;
		res[1] = newEntryUid;
		return res;
	}

	// count number of objects in given type
	private SpaceRuntimeInfo countEntries(String []sortedSubClasses, TemplateHolder templateHolder)
	{
		// Each subclass is counted with its own storage query. Inactive types are left out of both
		// lists, which stay index-aligned.
		ArrayList names = new ArrayList();
		ArrayList counts = new ArrayList();

		CacheContext cntx = null;
		int length = sortedSubClasses.length;
		try
		{
			cntx = contextPool.acquire();
			// The storage context is created on first use and kept on the pooled context.
			if (cntx.saContext == null)
				cntx.saContext = storage.indexer.newContext();

			for (int si=0; si < length; si++)
			{
				TypeTableEntry type = getTypeEntry(sortedSubClasses[si]);

				// must not return values for "inactive" types
				if (type != null && !type.m_Inactive)
				{
					int ct = storage.storageAdapter.count(cntx.saContext, templateHolder, new String[] { sortedSubClasses[si] });
					names.add(sortedSubClasses[si]);
					counts.add(_Integer.valueOf(ct));
				}
			}
		}
		catch (SAException ex)
		{
			throw new InternalSpaceException(ex.getMessage(), ex);
		}
		finally
		{
			try
			{
				if (cntx != null)
					contextPool.release(cntx);
			}
			catch (SAException e)
			{
				throw new InternalSpaceException(e.toString(), e);
			}
		}

		return new SpaceRuntimeInfo(names, counts);
	}

	public SpaceRuntimeInfo getRuntimeInfo() {
		return getClassRuntimeInfo(TypeTable2.objectClassName);
	}
	public SpaceRuntimeInfo getClassRuntimeInfo(String className)
	{
		ArrayList counts = new ArrayList();
		HashMap   entries = typeTable.getTypeTable();

		TypeTableEntry entryObject = (TypeTableEntry) entries.get(className);
		// className is expected to be a registered type, since the lookup result is used without a
		// check.
		String classNames[]  = entryObject.m_SubClassesNames;
		int    classIndices[] = entryObject.m_SubClassesEnumeration;

		EntryPacket template = new EntryPacket();
		template.m_FieldsValues = new Object[0];
		TemplateHolder holder = new TemplateHolder(template,
						uidFactory.createUIDFromCounter(),
						0,
						LeaseManager.toExpirationTime(0L),
						false,
						null,
						SystemTime.timeMillis(),
						2,
						null,
						null,
						true,
						0L,
						null,
                        0);


		String prevClassName = null;
		int prevClassCount = 0;
		CacheContext cntx = null;
		ISAdapterIterator entries_it  = null;
		boolean useCache = storage.isCacheAdapter() || storage.m_CachePolicy == 1;

		// Resident entries are counted by walking the iterator. Other policies fall through to a
		// per-class storage count.
		if (storage.memoryOnly || useCache) // avoid countEntries for resident entries
		{
			ArrayList classNamesList;
			try
			{
				cntx = contextPool.acquire();

				entries_it = storage.makeEntriesIterFifo(cntx,
								   holder,
								   0L,
								   SystemTime.timeMillis(),
								   classIndices,
								   classNames,
								   true,
								   true);


				EntryHolder eh;
				HashMap cntMap = null;
				// Counts are kept as runs per class and merged into cntMap whenever the class
				// changes, so a class seen again later adds to its earlier total. For the sequence
				// A,A,B,A: A=2 is stored when B arrives, B=1 is stored when A returns, A resumes
				// at 3, and A=3 is stored after the loop.
				while( entries_it != null && (eh = (EntryHolder)entries_it.next()) != null )
				{

				    if (cntMap == null)
					    cntMap = new HashMap();
				    if (prevClassName != null)
					{
					if ( prevClassName.equals(eh.m_ClassName) )
					    prevClassCount++;
					else
					{
					    cntMap.put(prevClassName, _Integer.valueOf(prevClassCount));
					    prevClassName = eh.m_ClassName;
					    Integer classCount = (Integer) cntMap.get(eh.m_ClassName);
					    prevClassCount = classCount == null ? 1 : (classCount.intValue() + 1);
					}
					}
					else
					{
					    prevClassName = eh.m_ClassName;
					    prevClassCount = 1;
					}
				}

				// cntMap is non-null whenever prevClassName is set, because both are first set on
				// the first entry.
				if (prevClassName != null)
				    cntMap.put(prevClassName, _Integer.valueOf(prevClassCount));

				classNamesList = new ArrayList(classNames.length);

				for (int si=0; si <classNames.length; si++)
				{
					TypeTableEntry type = getTypeEntry(classNames[si]);

					// must not return values for "inactive" types
					if (type != null && !type.m_Inactive)
					{
						Integer cnt = null;
						if (cntMap != null)
							cnt = (Integer) cntMap.get(classNames[si]);
						if (cnt != null)
						{
							classNamesList.add(classNames[si]);
							counts.add(cnt);
						}
						else
						{
							classNamesList.add(classNames[si]);
							counts.add(_Integer.valueOf(0));
						}
					}
				}
			}
			catch (SAException ex)
			{
				throw new InternalSpaceException(ex.toString(), ex);
			}
			finally
			{
				try
				{
					if (entries_it != null)
						entries_it.close();
					if (cntx != null)
						contextPool.release(cntx);
				}
				catch (SAException e)
				{
					throw new InternalSpaceException(e.toString(), e);
				}
			}
			return new SpaceRuntimeInfo(classNamesList, counts);
		}

		return countEntries(classNames, holder);
	}


	public synchronized void dropClass(String className)
		throws DropClassException
	{
		// The root object class can never be dropped.
		if (className == null || className.equals(TypeTable2.objectClassName) )
			throw new DropClassException ("Invalid class name specified", className);

		HashMap types = typeTable.getTypeTable();
		TypeTableEntry td = (TypeTableEntry) types.get(className);
		if (td == null)
			throw new DropClassException("Drop class failed. " + className + " class does not exist", className);

		if (td.m_Inactive)
		{
			// already inactive: nothing to do
			return;
		}

		// fail if any subclass is still active
		String []childClasses = td.m_SubClassesNames;
		// The subclass list includes the class itself, which is skipped. Every other listed name
		// is expected to be present in the type table.
		for (int i=0; i < childClasses.length; i++)
		{
			if (childClasses[i].equals(className))
				continue;
		
			TypeTableEntry childType = (TypeTableEntry) types.get(childClasses[i]);
			if ( !childType.m_Inactive )
				throw new DropClassException("Drop class failed. " + className + " class has an active subclass = " + childClasses[i], className);
		}

		CacheContext dcCntx = null;
		try
		{
			dcCntx = contextPool.acquire();
			// Storage is dropped before the type table. If storage fails, the type stays
			// registered.
			storage.dropClass(dcCntx, className, td.m_ClassNumeration);
			typeTable.dropClass(className);
		}
		catch (SAException e)
		{
			throw new InternalSpaceException(e.getMessage(), e);
		}
		finally
		{
			if (dcCntx != null)
			{
				try
				{
					contextPool.release(dcCntx);
				}
				catch (SAException e)
				{
					throw new InternalSpaceException(e.getMessage(), e);
				}
			}
		}
	}

	public int prepare(TransactionManager mgr, ServerTransaction xtnKey, boolean fromRecovery)
		throws UnknownTransactionException, RemoteException, ClusterException
	{
		return prepare2(mgr, xtnKey, fromRecovery);
	}

	public void commit(TransactionManager mgr, ServerTransaction xtnKey, boolean fromRecovery)
		throws UnknownTransactionException, RemoteException, ClusterException
	{
		commit2(mgr, xtnKey, fromRecovery);
	}

	public void abort(TransactionManager mgr, ServerTransaction xtnKey, boolean fromRecovery)
		throws UnknownTransactionException, RemoteException
	{
		abort(mgr, xtnKey, fromRecovery, false, false);
	}

	// xtnTypesMask 0 matches every type, xtnStateMask 4 matches every state
	public TransactionInfo[] getTransactions(int xtnTypesMask, int xtnStateMask)
		throws RemoteException
	{
		ArrayList result = new ArrayList();
		synchronized (lock)
		{
			Iterator it = transactionTable.values().iterator();
			while (it.hasNext())
			{
				XtnInfo info = (XtnEntry) it.next();
				int xtnType;
				// Type 3 is a GSServerTransaction whose id is an Xid. Type 1 is any other
				// GSServerTransaction or one with a LocalTransactionManager. Type 2 is everything
				// else.
				if (info.m_Transaction instanceof GSServerTransaction)
					xtnType = ((GSServerTransaction) info.m_Transaction).getId() instanceof Xid ? 3 : 1;
				else
					xtnType = info.m_Transaction.mgr instanceof LocalTransactionManager ? 1 : 2;

				if (xtnType != xtnTypesMask && xtnTypesMask != 0)
					continue;

				// Status pairs collapse to one state: 0-1 to 1, 2-3 to 3, 4-5 to 5, and 6-8 to 6.
				// Any other status keeps -1 and passes only an all-states mask.
				int xtnState = -1;
				switch (info.m_Status)
				{
					case 0:
					case 1:
						xtnState = 1;
						break;
					case 2:
					case 3:
						xtnState = 3;
						break;
					case 4:
					case 5:
						xtnState = 5;
						break;
					case 6:
					case 7:
					case 8:
						xtnState = 6;
						break;
					default:
						break;
				}
				if (xtnState != xtnStateMask && xtnStateMask != 4)
					continue;

				// The -1 here cancels the +1 added in setTransactionExpiration. A 5000 ms timeout
				// set at t=1000 stores 6001, and at t=3000 this gives 2000.
				long remainingTime = -1L;
				if (xtnType == 1)
				{
					Long expiration = (Long) localTxnExpirations.get(info.m_Transaction);
					if (expiration != null)
						remainingTime = expiration - SystemTime.timeMillis() - 1L;
				}
				result.add(new TransactionInfo(xtnType, xtnStateMask, info.m_Transaction, remainingTime, info.m_startTime,
						storage.countLockedObjects((Transaction) info.m_Transaction)));
			}
		}
		return (TransactionInfo[]) result.toArray(new TransactionInfo[result.size()]);
	}

	public List getLockedObjects(Transaction txn)
		throws RemoteException
	{
		List locks = new ArrayList();
		ISAdapterIterator activeTxnIter = null;
		CacheContext cntx = null;
		try
		{
			cntx = contextPool.acquire();

			synchronized (lock)
			{
				activeTxnIter = storage.makeXtnEntriesIter(cntx, (ServerTransaction)txn, 2);
				if (activeTxnIter != null)
				{
					EntryHolder eh;
					while ((eh = (EntryHolder) activeTxnIter.next() ) != null)
					{
						ServerTransaction lockOwner = eh.m_WriteLockOwner;
						boolean lockOwnerIsTxn = (lockOwner != null) && (lockOwner.equals(txn));
						//Get the lock type of this entry under txn.
						int lockType;
						int lockOperation;

						// An entry the transaction has write-locked reports type 2 with its own
						// lock operation. Any other entry it returns is reported as read-locked,
						// type 1, with operation 2.
						if (lockOwnerIsTxn)
						{
							lockType = 2;//write lock by this txn.
							lockOperation = eh.m_WriteLockOperation;
						}
						else
						{
							lockType = 1;//read lock by this txn.
							lockOperation = 2;
						}

						locks.add(new UnderTxnLockedObject(eh.m_UID, lockType, lockOperation, eh.m_ClassName));
		   		  	}
				}
			}
		}
		catch (SAException ex)
		{
			throw new InternalSpaceException(ex.getMessage(), ex);
		}
		finally
		{
			try
			{
				if (activeTxnIter != null)
					activeTxnIter.close();
				if (cntx != null)
					contextPool.release(cntx);
			}
			catch (SAException e)
			{
				throw new InternalSpaceException(e.getMessage(), e);
			}
		} // finally

		return locks;

	}


	/**
	 * Prepare an entry for notification
	 * @param th template that should be notified on the entry
	 * @param eh EntryHolder containing the entry
	 * @param eventCode the event the entry undergo
	 * @param erc reference counter passed on with the notification
	 */

    private void notifyTemplate(TemplateHolder th, EntryHolder eh,
        int eventCode, EntryReferenceCounter erc)
	{
		// The event is built even when the filter decides not to notify.
		RemoteEvent event = engineListener.createEvent(th, eh, eventCode);

        if (filterNotifier.shouldNotify(erc, th)){

			NotificationEntry notifEntry =
					new NotificationEntry(th, event, eventSequence, erc);
			eventQueue.dispatchTask(notifEntry);

				// The template's sequence number advances only for dispatched notifications.
				th.m_SequenceNumber++;
		}
	}


	private void setTransactionExpiration(ServerTransaction txn, long time)
	{
		// Only transactions managed by a LocalTransactionManager get an expiration entry.
		if (!(txn.mgr instanceof LocalTransactionManager))
			return;

		localTxnExpirations.put(txn, _Long.valueOf(time + SystemTime.timeMillis() + 1));
	}

	public boolean answerTemplate(TemplateHolder template, EntryPacket answer, Exception ex)
	{
		return answerTemplate(template, answer, ex, false, 0);
	}


	public boolean answerTemplate(TemplateHolder template, EntryPacket answer, Exception ex, long timestamp)
	{
		return answerTemplate(template, answer, ex, false, timestamp);
	}

	public boolean answerTemplate(TemplateHolder template, EntryPacket answer, Exception ex, boolean useSCN)
	{
		return answerTemplate(template, answer, ex, useSCN, 0);
	}

	
	public boolean answerTemplate(TemplateHolder template, EntryPacket answer, Exception ex, boolean useSCN, long timestamp)
	{
		EntryPacket internalAnswer = answer;
		if (answer != null)
			if (template.m_ReturnOnlyUid)
				internalAnswer = new EntryPacket(answer.m_EntryUID, answer.m_VersionID);


		OperationResult os = null;
		// optimization: no need to do sync operation if this is a "use once" template.
		boolean mayIgnore= template.m_ExpirationTime==0 || !template.isInsertedTemplate();

		if (mayIgnore)
		{
			os = template.m_aHolder;
			AnswerPacket ap = new AnswerPacket(internalAnswer, null, null, useSCN);
			os.exception = ex;
			os.answer = ap;

			// optimization: remove from the answerHolder object the TemplateInfo reference.
			template.m_IsAnswerHolder = false;
			template.m_aHolder = null;

			return true;
		}

		if (template.m_IsAnswerHolder)
		{
			// The flag is checked again under the UID lock so only one caller claims the holder.
			// Later callers see it cleared and fall through to dispatch.
			synchronized (template.m_UID)  // need lock here
			{
				if (template.m_IsAnswerHolder && template.m_aHolder != null)
				{
					// check again under the lock
					template.m_IsAnswerHolder = false;
					os = template.m_aHolder;
				}
			}

			if (os != null)
			{
				// Fields are set under the holder's monitor before notify, so the waiting thread
				// sees them once it wakes.
				synchronized (os)
				{
					AnswerPacket ap = new AnswerPacket(internalAnswer, null, null, useSCN);
					os.exception = ex;
					os.answer = ap;
					os.notify();
					template.m_aHolder = null;
				}
				return true;
			}
		}

		// getting here, no thread is actively waiting for the answer

        if ( isFromClusteredProxy(template) )
            return false;
        
		if (template.m_ProxyListener == null)
		{
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, "Internal Error: template Proxy Listener is null: " +
					   "template " + template.m_UID);
		}

		// remember templates that already have an answer posted
		if (template.m_TemplateOperation == 4 ||
			template.m_TemplateOperation == 5)
		{
			// Only non-null answers are recorded. The first answer for a template UID is stored
			// with its time, and any later one for the same UID is refused with false, so at most
			// one non-null answer per such template is queued here.
			if (internalAnswer != null)
			{
				synchronized(clientTable)
				{
					if (!clientTable.containsKey(template.m_UID))
					{
						long time = SystemTime.timeMillis();
						clientTable.put(template.m_UID, _Long.valueOf(time));
					}
					else
					{
						return false;
					}
				}
			}
		}

		SpaceOperationResult sos = new SpaceOperationResult(template, internalAnswer, ex, defaultBatchSize,answer);
		// The caller's timestamp is kept only during delayed recovery, for non-null answers to
		// these operations.
		if ( delayedRecovery &&
		     (template.m_TemplateOperation == 4 ||
			 template.m_TemplateOperation == 5) && answer!=null)
		{
			sos.timestamp = timestamp;
		}
		entryStore.dispatchTask(sos);

		return true;
	}

	public void setAnswer(OperationResult os, AnswerPacket answer, LeaseProxy lp, EventRegistration evr, Exception ex)
	{
		synchronized (os)
		{
			// An exception takes precedence. The answer, lease and registration then keep their
			// previous values.
			if (ex != null)
			{
				os.exception = ex;
			}
			else
			{
				os.answer = answer;
				os.lease = lp;
				os.eventRegistration = evr;
			}
			// notify wakes a single waiting thread.
			os.notify();
		}
	}


}
