package com.torvelio.support;

import com.torvelio.core.EntryDeletedException;
import com.torvelio.core.EntryHolder;
import com.torvelio.core.FifoException;
import com.torvelio.core.NoMatchException;
import com.torvelio.core.TemplateDeletedException;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.TransactionConflictException;
import com.torvelio.core.TransactionNotActiveException;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.IObjectInfo;
import com.torvelio.kernel.IStoredList;
import com.torvelio.kernel.time.SystemTime;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.transaction.server.ServerTransaction;

/**
 * RecentFifoManager keeps recently stored FIFO entries/templates in two
 * lists, each drained in order by its own RecentsFifoThread.
 */
public class RecentFifoManager
{
	// stored lists of recent entries (main and secondary FIFO)
	private IStoredList[] recentsEntries = new IStoredList[2];

	private SpaceEngine engine;

	// used to notify/stop recents threads
	private Object[] entryLocks;
	private boolean[] stopRequested;
	/**
	 * A flag is set under the matching entry lock before notify. The thread only waits while its
	 * flag is clear, so a wake-up that arrives during draining is not lost.
	 */
	private boolean[] notifyFlags;
	private Object[] threadLocks;
	private boolean[] threadFinished;

	// threads that handle the entries from recents
	private RecentsFifoThread[] recentsThreads;

	private CacheEngine storage;
	

	public static class FifoRecentEntryData
	{
		/**
		 * ready, done and flagged are written by the caller's thread and read by a recents thread
		 * without a lock.
		 */
		public volatile boolean ready;
		public volatile boolean done;
		public volatile boolean flagged;
		public EntryHolder entryHolder;
		public TemplateHolder templateHolder;
		public long timestamp;
		public int operationType;
		// decides whether the entry is stored in the secondary recents FIFO
		public boolean useSecondFifo;
		// when set, used instead of a copy of entryHolder for the secondary FIFO scan
		public EntryHolder originalEntry;
		public ServerTransaction transaction;
		public boolean isTemplateDriven;
		// decides whether the entry is stored in the main recents FIFO
		public boolean skipMainFifo;
		
		private long expirationTime = FifoXtnTracker.UNSET_TIME;
		
		//this c'tor to be used to save data for creating entries in FIFO
		public FifoRecentEntryData(EntryHolder eh, int operType,ServerTransaction xtn)
		{
			// No template, and the entry is not template-driven.
			this(eh, null, operType, xtn, false);
		}
		//this c'tor to be used to save data for FIFO templating
		public FifoRecentEntryData(EntryHolder eh, TemplateHolder th, int operType, ServerTransaction xtn, boolean templateDriven)
		{
			this.entryHolder = eh;
			this.templateHolder = th;
			this.operationType = operType;
			this.transaction = xtn;
			this.isTemplateDriven = templateDriven;
		}
		
		/**
		 * templateHolder stays null and skipMainFifo stays false. The entry therefore goes to the
		 * main list unless skipMainFifo is set before storeRecent, and also to the secondary list
		 * when useSecFifo is set.
		 */
		public FifoRecentEntryData(EntryHolder entryHolder, int operType, boolean useSecFifo, EntryHolder original,ServerTransaction xtn)
		{
			this.entryHolder = entryHolder;
			this.useSecondFifo = useSecFifo;
			this.originalEntry = original;
			this.operationType = operType;
			this.transaction = xtn;
		}

		public long getExpirationTime()
		{
			return this.expirationTime;
		}
		
		public void setExpirationTime(long expTime)
		{
			this.expirationTime = expTime;
		}
	}

	// entries in recents timeout after 5 seconds
	public static final long ENTRY_TIMEOUT_MILLIS = 5000;

	private static final Logger logger = Logger
			.getLogger("com.mileren.core.fifo");

	public RecentFifoManager(SpaceEngine engine)
	{
		this.recentsEntries[0] = StoredListFactory.createDefaultStoredList();
		this.recentsEntries[1] = StoredListFactory.createDefaultStoredList();

		this.entryLocks = new Object[2];
		this.entryLocks[0] = new Object();
		this.entryLocks[1] = new Object();
		this.stopRequested = new boolean[2];
		this.notifyFlags = new boolean[2];
		this.threadLocks = new Object[2];
		this.threadLocks[0] = new Object();
		this.threadLocks[1] = new Object();
		this.threadFinished = new boolean[2];
		this.recentsThreads = new RecentsFifoThread[2];

		this.engine = engine;
		storage = this.engine.storage;
		// Index 0 is the main FIFO thread and index 1 the secondary one. Both run from
		// construction until shutdown.
		this.recentsThreads[0] = new RecentsFifoThread(0, false);
		this.recentsThreads[0].start();
		this.recentsThreads[1] = new RecentsFifoThread(1, true);
		this.recentsThreads[1].start();
	}

	// create FifoRecentEntryData for processing
	public FifoRecentEntryData newFifoData(EntryHolder eh, int operType, ServerTransaction xtn)
	{
		return new FifoRecentEntryData(eh, operType, xtn);
	}

	public FifoRecentEntryData newTemplateFifoData(EntryHolder eh, int operType, boolean useSecondFifo, EntryHolder original,ServerTransaction xtn)
	{
		return new FifoRecentEntryData(eh, operType, useSecondFifo, original,xtn);
	}
	
	public FifoRecentEntryData newTemplateMatchFifoData(EntryHolder eh, TemplateHolder th, int operType, ServerTransaction xtn, boolean templateDriven)
	{
		return new FifoRecentEntryData(eh, th, operType,xtn, templateDriven);
	}


	// store FifoRecentEntryData inside recents
	public void storeRecent(FifoRecentEntryData frt)
	{
		// The timeout is measured from this timestamp. Storing alone wakes no thread, so the entry
		// waits until markReady.
		frt.timestamp = SystemTime.timeMillis();
		
		if (!frt.skipMainFifo) 
			storeInMainFifo(frt);
		
		if (frt.useSecondFifo)
			this.recentsEntries[1].store(frt);
	}

	// store and mark ready received FifoRecentEntryData, notify recents
	public void storeAndNotify(FifoRecentEntryData frt)
	{
		// The entry is stored before markReady so that the woken thread already finds it in its
		// list.
		storeRecent(frt);
		markReady(frt);
	}

	// mark ready received FifoRecentEntryData, notify recents
	public void markReady(FifoRecentEntryData frt)
	{
		frt.ready = true;
		
		// Only the lists chosen by storeRecent are notified. skipMainFifo and useSecondFifo must
		// not change in between, or a list is never woken for this entry.
		if (!frt.skipMainFifo) 
			synchronized (this.entryLocks[0])
			{
				this.notifyFlags[0] = true;
				this.entryLocks[0].notify();
			}
			
		if (frt.useSecondFifo)
		{
			synchronized (this.entryLocks[1])
			{
				this.notifyFlags[1] = true;
				this.entryLocks[1].notify();
			}
		}
	}

	// mark done received FifoRecentEntryData, notify recents
	public void markDone(FifoRecentEntryData frt)
	{
		// A done entry is removed without processing once it reaches the head of a list.
		frt.done = true;
		
		if (!frt.skipMainFifo) 
			synchronized (this.entryLocks[0])
			{
				this.notifyFlags[0] = true;
				this.entryLocks[0].notify();
			}
		
		if (frt.useSecondFifo)
		{
			synchronized (this.entryLocks[1])
			{
				this.notifyFlags[1] = true;
				this.entryLocks[1].notify();
			}
		}
	}

	/**
	 * @param frt
	 *            the frt to store
	 */
	private void storeInMainFifo(FifoRecentEntryData frt)
	{
		// add data into recent entries
		this.recentsEntries[0].store(frt);
	}

	
	public void shutdown()
	{
		// The main thread is stopped first, then the secondary one. Each stop blocks until that
		// thread has finished.
		for (int i = 0; i < 2; ++i)
		{
			stopThread(i);
		}
	}

	private void stopThread(int threadId)
	{
		// The notify wakes a waiting thread. A busy thread sees the stop flag in its drain loop
		// instead.
		synchronized (this.entryLocks[threadId])
		{
			// set stop flags
			this.stopRequested[threadId] = true;
			// terminate recents thread
			this.entryLocks[threadId].notify();
		}

		// wait until termination
		synchronized (this.threadLocks[threadId])
		{
			// This loops so that a spurious wake-up does not end the wait early.
			while (!this.threadFinished[threadId])
			{
				try
				{
					this.threadLocks[threadId].wait();
				} catch (InterruptedException e)
				{
					if (RecentFifoManager.logger.isLoggable(Level.FINEST))
						RecentFifoManager.logger.log(Level.FINEST, Thread
								.currentThread().getName()
								+ " interrupted.", e);
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	class RecentsFifoThread extends Thread
	{
		public int fifoIndex;

		public boolean secondary;

		public OperationContext cachedContext = null;

		public RecentsFifoThread(int fifoIndex, boolean isSecondary)
		{
			super("RecentsFifoThread " + fifoIndex);
			this.fifoIndex = fifoIndex;
			secondary = isSecondary;
		}

		/*
		 * Runs until stopped. Processes the ready entries of its recents list
		 * and drops entries that waited too long.
		 */
		public void run()
		{
			while (true)
			{
				synchronized (RecentFifoManager.this.entryLocks[this.fifoIndex])
				{
					// The thread waits only if nothing is pending and no stop is requested;
					// otherwise it goes straight to draining.
					if (!getNotifyFlags(RecentFifoManager.this)[this.fifoIndex] &&
							!getStopFlags(RecentFifoManager.this)[this.fifoIndex])
					{
						try
						{
							RecentFifoManager.this.entryLocks[this.fifoIndex]
									.wait();
						} catch (InterruptedException e)
						{
							if (RecentFifoManager.getLogger().isLoggable(Level.FINEST))
								RecentFifoManager.getLogger().log(
										Level.FINEST,
										getName() + " interrupted.", e);
							this.interrupt();
							break;
						}
					}

					if (getStopFlags(RecentFifoManager.this)[this.fifoIndex])
						break;

					// The flag is cleared under the lock before draining. A markReady during the
					// drain sets it again, so the next pass skips the wait.
					getNotifyFlags(RecentFifoManager.this)[this.fifoIndex] = false;
				}

				try
				{
					while (!this.isInterrupted() && !getStopFlags(RecentFifoManager.this)[this.fifoIndex])
					{
						try
						{
							// get an entry
							FifoRecentEntryData frt = null;
							IObjectInfo oi = getRecentsFifos(RecentFifoManager.this)[this.fifoIndex]
									.getHead();
							if (oi == null)
								break;

							frt = (FifoRecentEntryData) oi.getSubject();
							// A holder without a subject is removed and skipped.
							if (frt == null)
							{
								getRecentsFifos(RecentFifoManager.this)[this.fifoIndex].remove(oi);
								continue;
							} 
							
							// entry already done, must be removed
							if (frt.done)
							{
								getRecentsFifos(RecentFifoManager.this)[this.fifoIndex].remove(oi);
								continue;
							}

							// entry is not ready ...
							if (!frt.ready)
							{
								// Example: an entry stored at t=1000 and still not ready at
								// t=6001, more than 5000 ms later, is dropped and logged as lost.
								if (SystemTime.timeMillis() - frt.timestamp > RecentFifoManager.ENTRY_TIMEOUT_MILLIS)
								{
									getRecentsFifos(RecentFifoManager.this)[this.fifoIndex].remove(oi); // takes it off the list
									if (RecentFifoManager.getLogger().isLoggable(Level.SEVERE)) 
										RecentFifoManager.getLogger().log(
												Level.SEVERE,
												"RecentFifoEntries internal error: lost FIFO event " +
												",entry UID: "
												+ frt.entryHolder.m_UID);
									continue;
								}

								// A head that is not ready blocks everything behind it, which
								// keeps the list strictly in order.
								break; // continue waiting for more entries
							}

							// remove entry from recents list, won't be called ever again
							getRecentsFifos(RecentFifoManager.this)[this.fifoIndex].remove(oi);

							// The entry was taken off the list before processing, so it is never
							// processed twice, even if processing throws.
							EntryHolder eh = frt.entryHolder;
							ServerTransaction xtn = frt.transaction;
						
							// check a template in transaction and all entries 
							// vs templates
							
							if (!this.secondary)
							{
								// The main thread processes an entry only when FIFO read templates
								// exist or the entry carries a template. Otherwise the entry is
								// dropped unprocessed.
								if (RecentFifoManager.this.storage.hasFifoReadTemplates() ||
									frt.templateHolder != null)
								{
									// The context is taken from the pool once per drain and
									// released in the finally block below.
									if (this.cachedContext == null)
									{
										this.cachedContext = RecentFifoManager.this.engine
												.contextPool.acquire();
										this.cachedContext.markFifoThread();
									}
									processEntry(this.cachedContext,frt);
								}
							}
							else
							{
								if (frt.useSecondFifo && storage.hasFifoTemplates() )
								{
									//determine which FIFO-kind of templates to look for
									boolean lookForTemplates = false;
									int fifoGroupToSearch = 0;
									// Operation types 4 and 5 search group 5 when FIFO take
									// templates exist. Type 7 searches group 4 for update
									// templates. Any other type searches group 3 for write
									// templates.
									switch (frt.operationType)
									{
									case 4:
									case 5:
										if (storage.hasFifoTakeTemplates())
										{
											lookForTemplates = true;
											fifoGroupToSearch = 5;

										}
										break;
									case 7:
										if (storage.hasFifoUpdateTemplates())
										{
											lookForTemplates = true;
											fifoGroupToSearch = 4;
										}
										break;
										
									default:
										if (storage.hasFifoWriteTemplates())
										{
											lookForTemplates = true;
											fifoGroupToSearch = 3;
										}
										break;
									}
									
									//check any FIFO templates in space
									if (lookForTemplates)
									{
										if (this.cachedContext == null)
										{
											this.cachedContext = RecentFifoManager.this.engine
													.contextPool.acquire();
											this.cachedContext.markFifoThread();
										}
										
										EntryHolder eh_bs_for_look = frt.originalEntry != null ? frt.originalEntry :  
												new EntryHolder(frt.entryHolder);
										
										RecentFifoManager.this.engine.scanTemplates(
												this.cachedContext, eh_bs_for_look, IndexKinds.TOKEN_INDEXES, xtn, true/* onlyfifo */, 
												(short) 1, fifoGroupToSearch, false);
									}
								}
									
							} // END OF Second FIFO processing
						} catch (EntryDeletedException ex)
						{
						} catch (SAException ex)
						{
							// A deleted entry is skipped silently. A storage error is logged, and
							// draining continues with the next head.
							if (RecentFifoManager.getLogger().isLoggable(Level.SEVERE))
							{
								RecentFifoManager.getLogger().log(Level.SEVERE,
										"Caught Exception", ex);
							}
						}
					} // end of inner while
				} finally
				{
					try
					{
						// The context is released after every drain, so none is held while the
						// thread waits. If release fails, the error is logged and the outer loop
						// goes on.
						if (this.cachedContext != null)
							RecentFifoManager.this.engine
									.contextPool
									.release(this.cachedContext);
						this.cachedContext = null;
					} catch (Exception ex)
					{
						if (RecentFifoManager.getLogger().isLoggable(Level.SEVERE))
							RecentFifoManager.getLogger().log(Level.SEVERE,
									"Recent FIFO thread caught Exception.", ex);
						this.cachedContext = null;
						continue;
					}
				}// end of finally
			}// end of while(true)

			synchronized (RecentFifoManager.this.threadLocks[this.fifoIndex])
			{
				// Set under threadLocks so that stopThread, which waits on the same lock, can
				// return.
				RecentFifoManager.this.threadFinished[this.fifoIndex] = true;
				RecentFifoManager.this.threadLocks[this.fifoIndex].notify(); // signal termination
			}
		}

		/*
		 * Processes a recent entry against its template, or the entries pending
		 * in the template's search object, or against all templates when there
		 * is no template.
		 */
		private void processEntry(OperationContext context, FifoRecentEntryData frt)
				throws SAException, EntryDeletedException
		{
			ArrayList pendingEntries = null; //live_entries from search object
			
			// reb is signalled in the finally block, so waiters on the search object are released
			// on every exit, including early returns.
			RecentEntryBuffer reb = null;
			
			try
			{
			// skip flagged data
			if (frt.flagged == true)
				return;
			
			//this is a template that was in recents - lock it and obtain live_entries 
			if (frt.templateHolder != null)
			{
				if (frt.templateHolder.m_Deleted)
						return;
				
				if (frt.templateHolder.getPendingFifoSearchObject() != null)
				{
					Object xtnRes = null;
					try
					{
						xtnRes = RecentFifoManager.this.engine.entryCache.getLockObject(frt.templateHolder.m_UID, frt.templateHolder, true); //lock
						
						synchronized (xtnRes)
						{
							// Checked again under the lock, since the template may be deleted
							// after the first check.
							if (frt.templateHolder.m_Deleted)
								return;
							
							//get the template's search-object
							reb = frt.templateHolder.getPendingFifoSearchObject();
							// The search object is read and removed under the lock, so only this
							// thread processes its live entries.
							pendingEntries = reb.getLiveEntries();
							frt.templateHolder.removePendingFifoSearchObject(true/* notifyOthers*/);
							
						}
					} // end of try
					finally
					{
						if (xtnRes != null)
							RecentFifoManager.this.engine.entryCache.releaseLockObject(frt.templateHolder.m_UID, true); //unlock
					}
				}
			}// end of if (template != null)...

			//if there are waiting entries in the search object - process them
			if (pendingEntries != null)
			{
				//process entries in-order
				for (Iterator resEntriesIter = pendingEntries.iterator(); resEntriesIter.hasNext();)
				{
					// Pending entries run in list order. Once the template is deleted, the
					// remaining ones are not processed.
					FifoRecentEntryData pendingFrt = (FifoRecentEntryData)resEntriesIter.next();
					if (frt.templateHolder != null)
					{
						if (!frt.templateHolder.m_Deleted)
							processWithTemplate(context, pendingFrt.entryHolder, frt.templateHolder, pendingFrt);
						else
							return;
					}
					else
						processWithoutTemplate(context, pendingFrt.entryHolder, pendingFrt);
				}
			} 
			else
			{
				if (frt.templateHolder == null) // no template
				{
					processWithoutTemplate(context,frt.entryHolder, frt);
				} 
				else
				{					
					if (!frt.templateHolder.m_Deleted)
					{
						// process entry from recents with template
						// from recents
						processWithTemplate(context, frt.entryHolder, frt.templateHolder, frt);
					}
				}
			}
			}
			finally
			{
				if (reb != null)
					reb.signal();
			}
		}// end of processEntry

		// process a recent entry when no template is specified
		private void processWithoutTemplate(OperationContext context, EntryHolder eh, FifoRecentEntryData data) throws SAException,
				EntryDeletedException
		{
			// pass FifoRecentEntryData object to the context
			context.pendingRecord = data;
			// The code is 0 when the entry is template-driven. Otherwise it is 2 for operation
			// type 7 and 1 for any other type.
			int operType;
			if(data.isTemplateDriven)
				operType = 0;
			else
				operType = (data.operationType == 7 ? 2 : 1);

			RecentFifoManager.this.engine.scanTemplates(context, eh, IndexKinds.FIFO_SCAN, 
						data.transaction, false /* fifo */, (short) 1, operType, false);
		}

		// process a recent entry when a template is specified
		private void processWithTemplate(OperationContext context, EntryHolder eh,
				TemplateHolder th, FifoRecentEntryData data) throws SAException, EntryDeletedException
		{
			// pass FifoRecentEntryData to the context
			context.pendingRecord = data;

			// execute the template operation from recents with entry
			try
			{
				// The ignored exceptions only mean this entry is not delivered to this template.
				// SAException and EntryDeletedException propagate to the drain loop.
				RecentFifoManager.this.engine.executeOperation(context, th, eh,
										 true/*isRecent*/,th.isIfExist(),false, false);
			} catch (TransactionConflictException tce)
			{
			} catch (TemplateDeletedException tde)
			{
			} catch (TransactionNotActiveException tce)
			{
			} catch (NoMatchException nme)
			{
			} catch (FifoException e)
			{
			}
		}// end of processWithTemplate
	}// end of RecentsFifoThread

	public static Object[] getEntryLocks(RecentFifoManager rfm)
	{
		// These accessors return the internal arrays themselves, so writes through them change the
		// manager's state.
		return rfm.entryLocks;
	}

	public static boolean[] getNotifyFlags(RecentFifoManager rfm)
	{
		return rfm.notifyFlags;
	}

	public static boolean[] getStopFlags(RecentFifoManager rfm)
	{
		return rfm.stopRequested;
	}

	public static Logger getLogger()
	{
		return logger;
	}

	public static IStoredList[] getRecentsFifos(RecentFifoManager rfm)
	{
		return rfm.recentsEntries;
	}

	public static CacheEngine getStorage(RecentFifoManager rfm)
	{
		return rfm.storage;
	}

	public static SpaceEngine getEngine(RecentFifoManager rfm)
	{
		return rfm.engine;
	}

	public static Object[] getThreadLocks(RecentFifoManager rfm)
	{
		return rfm.threadLocks;
	}

	public static boolean[] getThreadFinished(RecentFifoManager rfm)
	{
		return rfm.threadFinished;
	}

}
