/*
 * Schedules lease expirations for entries and templates in time buckets and runs one daemon thread
 * that removes what has expired, along with other time-based housekeeping of the engine. Creating,
 * renewing or setting a lease rounds the expiration time up to the next multiple of
 * expirationInterval and marks the holder's type number and lease type code in the Cell stored
 * under that time in a sorted map. Each interval the reaper removes the earliest due Cell, asks
 * storage for holders of the marked types, rechecks each one under its cache lock, and removes the
 * expired ones. Renewal and cancellation reread the holder under the same lock before changing or
 * removing it. The reaper also prunes stale pending answers, local transactions, space contents
 * and the recent-delete and update-time maps.
 */
package com.torvelio.support;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.LeaseProxy;
import com.torvelio.core.SpaceContent;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.XtnEntry;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.log.JProperties;
import com.torvelio.kernel.time.SystemTime;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;
import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLongFieldUpdater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.lease.Lease;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.transaction.UnknownTransactionException;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.space.InternalSpaceException;

/**
 * ExpirationTimer handles entry lease expirations by bucketizing expiration
 * times, grouped by entry type and operation, so as to minimize the number of
 * entries attempted to be inspected and removed.
 * 
 * When an entry or template is assigned an expiration time, the time is
 * expanded to the start of the next expiration interval. The entry or template
 * holder is then "registered" with the target expiration time, and
 * recordExpiration() finds the registry cell for that expiration time [and
 * initializes it if necessary], and records the holder's type in it, both
 * preventing duplicate additions and using a fast bitmap for memory
 * conservation.
 * 
 * Each timer has a single thread that sleeps for the given expiration time
 * interval, and upon awaking, takes the earliest registry cell if its time has
 * arrived and removes the expired holders it finds.
 * 
 * Each registry cell is itself a segmented registry, to enhance concurrency.
 * Low type numbers are recorded in bitmaps; higher ones are pushed into
 * HashTables that are created on an as-needed basis.
 */
public class ExpirationTimer {
    private static final Logger        logger = Logger.getLogger("com.mileren.core.lease");
    /**
     * Reserved key and duration value: as a map key it names the cancel cell, and as a requested
     * duration it makes updateLeasedEntry remove the holder instead of extending it.
     */
    private static final long          CANCEL_TIME = -1;
    /**
     * Maps a Long bucket time to its Cell, sorted by key, so firstKey() is the earliest bucket;
     * puts and removes can come from lease calls and the reaper at the same time.
     */
    private final ConcurrentSkipListMap   cells;
    private final SpaceEngine          engine;
    private final LeaseReaper          reaper;
    /**
     * Bucket width and reaper period in milliseconds; it is always greater than zero, because the
     * constructor falls back to 60000 otherwise.
     */
    private final long         expirationInterval;

    /**
     * Daemon thread that, once per interval, runs each reap step in a fixed order; it reads the
     * outer timer's state only through the static accessors with owner.
     */
    private final class LeaseReaper extends Thread {
        public final ExpirationTimer owner;
        /**
         * Each last...Reap field holds the time its step last did work; starting at 0 makes the
         * first call pass its throttle check.
         */
        private long                 lastDeletedEntriesReap;

        private boolean              stopped;

        /**
         * Scheduled time of the next run; waitForNextRun advances it by one interval from its
         * previous value, not from the moment the wait ends.
         */
        private long                 nextRunTime        = SystemTime.timeMillis();

        private long                 lastPendingAnswerReap;

        private long                 lastSpaceContentReap;

        private long                 lastUpdatedEntriesReap;

        /**
         * The thread starts inside the constructor, so whatever it reads through owner must
         * already be set when this constructor is called.
         */
        public LeaseReaper(String name) {
            super();

            this.owner = ExpirationTimer.this;
            setName(name);
            setDaemon(true);
            start();// Start the thread off.
        }

        /**
         * Repeats until the thread is interrupted or stopped; waitForNextRun sets both flags when
         * its wait is interrupted.
         */
        public void run() {
            while (!isInterrupted()) {
                try {
                    waitForNextRun();

                    // Checked right after the wait, so a stopReaper call during the wait ends the
                    // loop without running another round.
                    if (stopped)
                        break;

                    reapExpiredEntries();
                    reapPendingAnswers();
                    reapTransactions();
                    reapSpaceContents();
                    reapDeletedEntries();
                    reapUpdatedEntries();
                } catch (Exception e)
                {
                    // A throw from one step skips the steps after it for this round only; the next
                    // round starts again with reapExpiredEntries.
                    if (logger.isLoggable(Level.SEVERE))
                        logger.log(Level.SEVERE, getName() + " - caught Exception", e);
                    // keep going back to waitForNextRun()
                }
            }
        }

        /**
         * Sleeps until the next scheduled run. Example with an interval of 60000: nextRunTime
         * 100000 and now 130000 give nextRunTime 160000 and a 30000 ms wait; if now is 170000
         * instead, the wait would be negative, so nextRunTime becomes 170000 and the round runs at
         * once.
         */
        public final void waitForNextRun() {
            synchronized (this) {
                try {
                    if (stopped)
                        return;

                    // Adding to the old schedule rather than to the current time keeps rounds from
                    // drifting later by the time each round takes.
                    nextRunTime += getExpirationInterval(this.owner);
                    long waitTime = nextRunTime - SystemTime.timeMillis();

                    // A notify from stopReaper ends this wait early as well.
                    if (waitTime > 0) {
                        wait(waitTime);
                    } else
                        nextRunTime = SystemTime.timeMillis();

                } catch (InterruptedException e) {
                    if (logger.isLoggable(Level.FINEST))
                        logger.log(Level.FINEST, getName() + " interrupted.", e);

                    // Restores the interrupt flag that wait() cleared, so the isInterrupted()
                    // check in run ends the loop.
                    interrupt();
                    stopped = true;
                }
            }// synchronized(this)
        }

        /**
         * Stops the thread and blocks until it exits, then drops every registered cell.
         */
        public final void stopReaper() {
            // If the thread isn't running, return immediately.
            // (handles race condition between start and stop)
            if (!isAlive())
                return;

            // Setting stopped under the same monitor that waitForNextRun holds means the reaper
            // either sees the flag before waiting or is woken by the notify.
            synchronized (this) {// needed to meet wait/notify constraints
                stopped = true;
                notify();
            }// synchronized(this)

            try {
                // Waits for the current round, if any, to finish before the cells are cleared.
                this.join();
            } catch (InterruptedException ex) {
                /* Who cares. We're dying anyway. */
            }

            // Clearing after join means no reap is running while the map is emptied.
            if (getCells(this.owner) != null)
                getCells(this.owner).clear();

        }

        /**
         * Handles at most one cell per call: the earliest, and only if its time has come. Later
         * overdue cells are handled on later runs.
         */
        private final void reapExpiredEntries() {
            if (getCells(this.owner).isEmpty())
                return; // nothing registered

            long analysisTime = SystemTime.timeMillis();
            // The cancel cell's key of -1 sorts before every bucket time, so whenever it is
            // present it is the one taken here.
            Long bucketTime = (Long) getCells(this.owner).firstKey();
            if (bucketTime > analysisTime)
                return; // earliest cell is not due yet

            // The cell leaves the map before it is scanned; a recordExpiration for the same time
            // during the scan creates a new cell under that key.
            Cell cell = (Cell) getCells(this.owner).remove(bucketTime);
            OperationContext context = null;
            ISAdapterIterator entries = null;
            int reaped = 0;

            try {
                context = getEngine(this.owner).contextPool.acquire();
                List cellsource = cell.snapshot();
                // The snapshot lists are entry type numbers, template type numbers, and a lease
                // type code for each template type at the same position. Any of them may be null.
                // The last flag is true only when the cancel cell was taken.
                entries = getEngine(this.owner).storage.makeBulkIter(context, (List) cellsource.get(0),
                        (List) cellsource.get(1), (List) cellsource.get(2),
                        bucketTime.longValue() == CANCEL_TIME);
				
				// A null iterator means nothing to scan; the finally block still releases the
				// context.
				if(entries!=null)
				{
					while(true)
					{
						// The iterator ends with null rather than an exception.
						EntryHolder currHodler = (EntryHolder) entries.next(); 
						
						if(currHodler == null) 
							break;
						
						if (currHodler.m_Shadow)
							continue; // skip over Shadow Entries

						// With cache policy 1 every entry is locked in the cache, and templates
						// always are; the same flag has to be passed when the lock is released.
						boolean lockedInCache = getEngine(this.owner).storage.m_CachePolicy == 1
								|| currHodler instanceof TemplateHolder;

						// The per-UID lock is the one updateLeasedEntry takes, so a renewal and
						// this removal of the same holder cannot interleave.
						Object lock = getEngine(this.owner).entryCache.getLockObject(currHodler.m_UID, currHodler, lockedInCache);
						boolean entryTransactionalLocked = false;
						try {
							synchronized (lock) {
								// Entry path: reread, recheck, remove, then dispatch the removal
								// once the lock has been released.
								if (!(currHodler instanceof TemplateHolder)) {
									OperationContext context2 = getEngine(this.owner).contextPool.acquire();
									try {
										// work on the latest holder from storage
										if (getEngine(this.owner).storage.m_CachePolicy != 1 && !getEngine(this.owner).storage.memoryOnly)
										{
											// When entries are not all kept in the cache and
											// storage is not memory-only, the iterator's copy may
											// be stale, so the current stored holder replaces it
											// if one is found.
											EntryHolder templateProtectedEh = getEngine(this.owner).storage.readEntry(context2, currHodler);
											if (templateProtectedEh != null)
												currHodler = templateProtectedEh;
										}

										// A continue here runs both finally blocks, releasing
										// context2 and then the entry lock, before the next holder
										// is read.
										if (currHodler.m_Deleted)
											continue;

										// The cell records only type numbers, so the iterator can
										// return holders of those types whose leases were renewed
										// or have not yet run out; only holders whose expiration
										// is at or before analysisTime are removed.
										if (currHodler.m_ExpirationTime > analysisTime)
											continue;
									} finally {
										if (context2 != null)
											getEngine(this.owner).contextPool.release(context2);
									}

									// The replication flag for removeEntry comes from the type's
									// table entry, looked up by class name.
									TypeTableEntry typeTableEntry = (TypeTableEntry) getEngine(this.owner).typeTable.getTypeTable()
											.get(currHodler.m_ClassName);

									getEngine(this.owner).removeEntry(context, currHodler,
											currHodler.m_ExpirationTime, false,
											false, null,
											typeTableEntry.m_Replicatable,
											true,
											true,
											true,
											false);

									// Marks that this entry was removed, so a listener event is
									// sent after the lock has been released.
									entryTransactionalLocked = true;

								} else // is a template-holder
								{

									// Templates are checked on the iterator's copy without
									// rereading it from storage.
									if (currHodler.m_Deleted)
										continue;

									if (currHodler.m_ExpirationTime > analysisTime)
										continue;

									// Template removals do not go through the dispatcher below.
									getEngine(this.owner).removeTemplate(context, (TemplateHolder) currHodler,
											currHodler.m_ExpirationTime, false, null);
								}
								++reaped;
							}
						} finally {
							// Runs on every path through the synchronized block, including each
							// continue, so the cache lock is always given back.
							if (lock != null) {
								getEngine(this.owner).entryCache.releaseLockObject(currHodler.m_UID, lockedInCache);
								lock = null;
							}
						}

						// Dispatching after the lock has been released keeps listener work outside
						// the entry lock.
						if (entryTransactionalLocked) {
							try {
								// Inform the listeners of the successful removal from the space
								getEngine(this.owner).dispatcher.dispatch(new TransactionEntryOperation(currHodler, null));
							} catch (Exception e) {
								if (logger.isLoggable(Level.SEVERE))
									logger.log(Level.SEVERE, this.getName()
											+ " - failed while handling expiration of entry.", e);
								// A failed dispatch takes the entry out of the logged count, even
								// though removeEntry has already run.
								--reaped;
							}
						}
					}
				}
            } catch (Exception e) {
                if (logger.isLoggable(Level.SEVERE))
                    logger.log(Level.SEVERE, this.getName()
                            + " - caught exception while reaping expired entries.", e);
            } finally {
                try {
                    // Each resource has its own try, so a failed iterator close does not stop the
                    // context from being released.
                    if (entries != null)
                        entries.close();
                } catch (SAException sae) {
                    if (logger.isLoggable(Level.WARNING))
                        logger.log(Level.WARNING, this.getName()
                                + " - Failed to close expired entries iterator.", sae);
                }
                try {
                    if (context != null)
                        getEngine(this.owner).contextPool.release(context);
                } catch (SAException sae) {
                    if (logger.isLoggable(Level.WARNING))
                        logger.log(Level.WARNING, this.getName()
                                + " - Failed to free cache context.", sae);
                }
            }

            if (reaped > 0) {
                if (logger.isLoggable(Level.FINE))
                    logger.fine(this.getName() + " - Reaped expired leases. [Reaped: " + reaped
                            + "]");
            }
        }// reapExpiredEntries()

        /**
         * At most once a minute, drops pendingAnswers values, which are last-use times, that are
         * over 60000 ms old. Example: at now 200000, a value of 130000 is removed and one of
         * 150000 is kept.
         */
        private final void reapPendingAnswers() {
            int reaped = 0;
            try {

                long currTimeMillis = SystemTime.timeMillis();
                // Throttle: the step does nothing until 60000 ms have passed since the last time
                // it did work.
                if (lastPendingAnswerReap < currTimeMillis - 60000) {
                    lastPendingAnswerReap = currTimeMillis;

                    // The isEmpty check is done without the lock only to skip taking it; removal
                    // happens while holding the map's monitor.
                    if (!getEngine(this.owner).pendingAnswers.isEmpty()) {
                        // Sync on pendingAnswers while iterating it.
                        synchronized (getEngine(this.owner).pendingAnswers) {
                            for (Iterator iter = getEngine(this.owner).pendingAnswers.values().iterator(); iter.hasNext();) {
                                long lastUseTime = ((Long) iter.next()).longValue();

                                if (lastUseTime < currTimeMillis - 60000) {
                                    // if unused for more than a minute, kill.
                                    iter.remove();
                                    ++reaped;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if (logger.isLoggable(Level.SEVERE))
                    logger.log(Level.SEVERE, this.getName()
                            + " - caught exception while reaping pending answers.", e);
            }

            if (reaped > 0) {
                if (logger.isLoggable(Level.FINE))
                    logger.fine(this.getName()
                            + " - Reaped expired pending answers. [Reaped: " + reaped
                            + ", Pending: " + getEngine(this.owner).pendingAnswers.size() + "]");
            }
        }// reapPendingAnswers()

        /**
         * Aborts every local transaction whose stored lease time is earlier than now; a null lease
         * time is never aborted.
         */
        private final void reapTransactions() {
            if (getEngine(this.owner).localTxnExpirations.isEmpty())
                return;

            long analysisTime = SystemTime.timeMillis();
            int reaped = 0;
            // Iterating a LinkedList copy of the entries lets the table change during the loop
            // without disturbing the iteration.
            Map.Entry entry = null;

            // Iterate over a copy of the local transaction table
            for (Iterator iter = (new LinkedList(
                    getEngine(this.owner).localTxnExpirations.entrySet())).iterator(); iter.hasNext();) {

                entry = (Map.Entry) iter.next();

                Long lease = (Long) entry.getValue();
                ServerTransaction txn = (ServerTransaction) entry.getKey();
                // The value is compared with the current time, so it is an absolute expiration
                // time, not a duration.
                if (lease != null && lease < analysisTime) {
                    // UnknownTransactionException is logged only at FINE, since the transaction
                    // may already have ended by other means; other failures are logged as SEVERE.
                    // Neither counts as reaped.
                    try {
                        // The transaction has expired
                        getEngine(this.owner).abort(txn.mgr, txn, false,
                                false, true);
                        ++reaped;
                        if (logger.isLoggable(Level.INFO))
                            logger.info("Local transaction [id=" + txn.id
                                    + "] timed out, transaction aborted by space "
                                    + getEngine(this.owner).typeTable.getSpaceName());
                    } catch (UnknownTransactionException ute) {
                        if (logger.isLoggable(Level.FINE))
                            logger.log(
                                    Level.FINE,
                                    getName()
                                            + " - Local transaction abort failed by space (maybe aborted by user/localTxnManager) for transaction [id="
                                            + txn.id + "]", ute);
                    } catch (Exception ex) {
                        if (logger.isLoggable(Level.SEVERE))
                            logger.log(Level.SEVERE, getName()
                                    + " - Local transaction abort failed by space for transaction [id="
                                    + txn.id + "]", ex);
                    }
                }// if
            }// for
            if (reaped > 0) {
                if (logger.isLoggable(Level.FINE))
                    logger
                            .fine(getName()
                                    + " - Reaped expired local transactions. [Reaped: "
                                    + reaped
                                    + ", Alive: "
                                    + getEngine(this.owner).localTxnExpirations.size() + "]");
            }
        }

        /**
         * Every 300000 ms (five minutes), closes the space contents whose last use is over five
         * minutes old; one failed close is logged and the rest are still tried.
         */
        private final void reapSpaceContents() {
            long currTimeMillis = SystemTime.timeMillis();
            if (lastSpaceContentReap < currTimeMillis - 300000) {
                // check if SpaceContent objects are unused for more than 5
                // minutes. if so, kill them.
                lastSpaceContentReap = currTimeMillis;

                if (!getEngine(this.owner).spaceContents.isEmpty()) {
                    int reaped = 0;
                    for (Enumeration e = getEngine(this.owner).spaceContents.elements(); e.hasMoreElements();) {
                        SpaceContent spc = (SpaceContent) e.nextElement();
                        // The same cut-off as the throttle: a content used at now minus 299000
                        // stays open until a later pass.
                        if (spc.getLastUsageTime() < currTimeMillis - 300000) {
                            try {
                                spc.close();
                                ++reaped;
                            } catch (Exception e1) {
                                if (logger.isLoggable(Level.WARNING))
                                    logger.log(Level.WARNING, this.getName()
                                            + " - Space Content object failed to close. [" + spc
                                            + "]", e1);
                            }
                        }
                    }
                    if (reaped > 0) {
                        if (logger.isLoggable(Level.FINE))
                            logger.fine(this.getName()
                                    + " - Reaped Space Content objects. [Reaped: " + reaped
                                    + ", Remaining: " + getEngine(this.owner).spaceContents.size() + "]");
                    }
                }
            }
        }// reapSpaceContents()

        /**
         * Every 180000 ms, removes recentDeletes values older than 180000 ms. Example: at now
         * 500000 a value of 300000 is removed, and one of 400000 is kept.
         */
        private final void reapDeletedEntries() {
            int reaped = 0;
            try {

                long currTimeMillis = SystemTime.timeMillis();
                // Returns early until three minutes have passed since the last pass; the field
                // starts at 0, so the first call goes through.
                if (lastDeletedEntriesReap >= currTimeMillis - 180000)
                    return;

                lastDeletedEntriesReap = currTimeMillis;

                if (getEngine(this.owner).recentDeletes.isEmpty())
                    return;

                for (Iterator iter = getEngine(this.owner).recentDeletes.values().iterator(); iter.hasNext();) {
                    long lastUseTime = ((Long) iter.next()).longValue();

                    if (lastUseTime < currTimeMillis - 180000) // if unused for 3
                    // minutes, kill.
                    {
                        iter.remove();
                        ++reaped;
                    }
                }
            } catch (Exception e) {
                if (logger.isLoggable(Level.SEVERE))
                    logger.log(Level.SEVERE, this.getName()
                            + " - caught exception while reaping recent deleted entries.", e);
            }

            if (reaped > 0) {
                if (logger.isLoggable(Level.FINE))
                    logger.fine(this.getName()
                            + " - Reaped recent deleted entries. [Reaped: " + reaped
                            + ", Remaining:" + getEngine(this.owner).recentDeletes.size() + "]");
            }
        }// reapDeletedEntries()

        /**
         * Same three-minute throttle and cut-off as reapDeletedEntries, applied to the updateTimes
         * map.
         */
        private final void reapUpdatedEntries() {
            int reaped = 0;
            try {

                long currTimeMillis = SystemTime.timeMillis();
                if (lastUpdatedEntriesReap >= currTimeMillis - 180000)
                    return;

                lastUpdatedEntriesReap = currTimeMillis;

                if (getEngine(this.owner).updateTimes.isEmpty())
                    return;

                for (Iterator iter = getEngine(this.owner).updateTimes.values().iterator(); iter.hasNext();) {
                    long lastUseTime = ((Long) iter.next()).longValue();

                    if (lastUseTime < currTimeMillis - 180000) // if unused for 3
                    // minutes, kill.
                    {
                        iter.remove();
                        ++reaped;
                    }
                }
            } catch (Exception e) {
                if (logger.isLoggable(Level.SEVERE))
                    logger.log(Level.SEVERE, this.getName()
                            + " - caught exception while reaping recent updated entries.", e);
            }

            if (reaped > 0) {
                if (logger.isLoggable(Level.FINE))
                    logger.fine(this.getName()
                            + " - Reaped recent updated entries. [Reaped: " + reaped
                            + ", Remaining:" + getEngine(this.owner).updateTimes.size() + "]");
            }
        }// reapUpdatedEntries()

        /**
         * Removes FIFO transaction entry records not accessed for 60000 ms. With cache policy 1 a
         * record is dropped only once its holder is no longer in the cache; otherwise it is
         * dropped under the entry's cache lock.
         */
        private final void reapFifoEntries() {
            OperationContext context = null;
            int reaped = 0;

            try {
                long analysisTime = SystemTime.timeMillis();
                ConcurrentHashMap fifoXtnEntries = getEngine(this.owner).storage.getFifoXtnEntryInfos();

                if (fifoXtnEntries.isEmpty())
                    return;

                for (Iterator iter = fifoXtnEntries.values().iterator(); iter.hasNext();) {
                    FifoXtnTracker.FifoXtnEntryInfo entryInfo = (FifoXtnTracker.FifoXtnEntryInfo) iter.next();
                    // Records accessed within the last minute are skipped before any context or
                    // lock is taken.
                    if (entryInfo.getAccessTime() >= analysisTime - 60000)
                        continue;
                    if (context == null) {
                        context = getEngine(this.owner).contextPool.acquire();
                    }

                    EntryHolder eh = null;

                    // if working on cache_policy all in cache - just erase the uids
                    if (getEngine(this.owner).storage.m_CachePolicy == 1) {
                        // remove only if the entry is not in the cache
                        eh = getEngine(this.owner).storage.getEntryHolderByUid(entryInfo.getName());
                        if (eh == null)
                            iter.remove();

                        ++reaped;
                        continue;
                    }

                    boolean lockedInCache = getEngine(this.owner).storage.m_CachePolicy == 1;
                    Object _entryFifLock = null;

                    try {
                        // The lock is keyed by the record's name, which is also what
                        // getEntryHolderByUid is given above.
                        _entryFifLock = getEngine(this.owner).entryCache.getLockObject(entryInfo.getName(), eh, lockedInCache);
                        synchronized (_entryFifLock) {
                            // The access time is checked again under the lock, since it may have
                            // been refreshed after the unlocked check.
                            if (entryInfo.getAccessTime() < analysisTime - 60000) {
                                iter.remove();
                                ++reaped;
                            }
                        }
                    } finally {
                        if (_entryFifLock != null) {
                            getEngine(this.owner).entryCache.releaseLockObject(entryInfo.getName(), lockedInCache);
                            _entryFifLock = null;
                        }
                    }
                }
            } catch (Exception e) {
                if (logger.isLoggable(Level.SEVERE))
                    logger
                            .log(Level.SEVERE, this.getName() + " - caught exception while reaping FifoXtnsEntryInfo.", e);
            } finally {
                try {
                    if (context != null)
                        getEngine(this.owner).contextPool.release(context);
                } catch (SAException sae) {
                    if (logger.isLoggable(Level.WARNING))
                        logger.log(Level.WARNING, this.getName() + " - Failed to free cache context.", sae);
                }
            }

            if (reaped > 0) {
                if (logger.isLoggable(Level.FINE))
                    logger.fine(this.getName() + " - Reaped expired FifoXtnsEntryInfo. [Reaped: "
                            + reaped + ", Pending: " + getEngine(this.owner).pendingAnswers.size() + "]");
            }
        }// reapFifoEntries()

    }// class LeaseReaper

    /**
     * The cancel cell is added first and the interval is resolved before the reaper thread is
     * created, because that thread reads the interval as soon as it starts.
     */
    public ExpirationTimer(SpaceEngine engine, String name, boolean canCancel) {
        this.engine = engine;
        this.cells = new ConcurrentSkipListMap();
        // With canCancel the map starts with a cell under key -1.
        if (canCancel)
            initCancelCell();

        // if value from configuration is wrong, will use default:
        long INTERVAL = 60 * 1000;
        try {
            // The configured value must parse as a long; anything that fails to parse, or that
            // throws for any other reason, falls through to the catch block and the default.
            INTERVAL = Long.parseLong(JProperties.getSpaceProperty(name,
            	"lease_manager.expiration_time_interval", String.valueOf(INTERVAL)));
            
            // Zero or negative is rejected because recordExpiration divides by the interval and
            // the reaper schedules by it.
            if (INTERVAL <= 0) // configVal does not make sense
                throw new IllegalArgumentException("Invalid lease manager interval ["
                        + INTERVAL + "] - must be a time unit in milliseconds greater than zero.");
        } catch (Exception ex) {
            // logging only - will use default in this case
            if (getLogger().isLoggable(Level.WARNING))
                getLogger().log(Level.WARNING, getClass().getName()
                        + " - Failed to parse expiration time interval tag: "
                        + "space-config." 
                        + "lease_manager.expiration_time_interval" + "\n"
                        + " using default: " + 60 * 1000 + " milliseconds", ex);
            INTERVAL = 60 * 1000; // reset to the default
        } finally {
            // Assigned in finally, so the final field gets the parsed value or the default on
            // every path that leaves the try.
            this.expirationInterval = INTERVAL;
            if (getLogger().isLoggable(Level.FINE)) {
                getLogger().fine(
                        "Lease Manager Reaper - Initialized to reap expirations every "
                                + expirationInterval + " milliseconds.");
            }
        }

        // Created last; its constructor starts the thread.
        this.reaper = this.new LeaseReaper("<" + name + "> Lease Manager Reaper");
    }

    /**
     * Sets the holder's expiration, registers its bucket, and returns the lease handle. Only a
     * plain entry (type 1) with noWriteLease gets the bare UID.
     */
    public Object createLease(EntryHolder eHolder, long expirationTime, boolean noWriteLease) {
        eHolder.m_ExpirationTime = expirationTime;
        // leaseType chooses both the Cell bitmap that is marked and the type carried by the
        // LeaseProxy.
        int type = leaseType(eHolder);

        // Expiration times of Long.MAX_VALUE are not recorded, so such leases are never seen by
        // the reaper.
        recordExpiration(eHolder, eHolder.m_ExpirationTime, type);

        // With noWriteLease, plain entries (type 1) receive only the UID; every other case receives
        // a LeaseProxy.
        if (!noWriteLease || type != 1)
            return new LeaseProxy(expirationTime, eHolder.m_UID, this.engine.space,
                    eHolder.m_ClassName, type);
        else{
            return eHolder.m_UID;
        }
    }

    /**
     * Same registration as createLease, without a returned lease handle.
     */
    public void setTemplateExpiration(TemplateHolder template, long expirationTime) {
        template.m_ExpirationTime = expirationTime;
        recordExpiration(template, template.m_ExpirationTime, leaseType(template));
    }

    /**
     * Extends the lease through updateLeasedEntry and then registers the new expiration in its
     * bucket. An unknown lease is ignored only when storage uses an external data source.
     */
    public long renewLease(String uid, String classname, int leaseType,
            long requestedLeaseDuration, boolean isFromReplication, RedoConfirmation redoConf)
            throws UnknownLeaseException, InternalSpaceException {

        // Forward as update, return requested expiration.
        try {
            EntryHolder eHolder = updateLeasedEntry(uid, classname, leaseType,
            		requestedLeaseDuration, isFromReplication, redoConf);
            // The holder's expiration was already converted from the duration by
            // updateLeasedEntry; the old bucket is left as it is and the reaper's per-holder check
            // skips the holder there.
            registerExpiration(eHolder, eHolder.m_ExpirationTime, leaseType);
        } catch (UnknownLeaseException ule) {
            // When the external-data-source case is ignored, nothing is registered and the
            // requested duration is still returned.
            if (engine.storage.isExternalDataSource()) {
                // the entry belongs to an external-data-source, its lease is
                // unknown because it is not in the space
                // ignore
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, "Failed to renew lease of an entry belonging to external-data-source.", ule);
            } else
                throw ule;
        }

        // Returns the requested duration, not the stored expiration time.
        return requestedLeaseDuration;
    }

    /**
     * Renew Entries, cf. renewLease.
     * 
     * @return Object[] { Exception[], long[] }
     */
    public Object[] renewLeases(String[] uids, String[] classnames, int[] types, long[] expirations) {
        // A lease that fails keeps 0 in newExps. The exceptions array holds only the failures, in
        // order, so a position in it does not give the index of the failed lease.
        long[] newExps = new long[uids.length];
        ArrayList list = new ArrayList(0);

        for (int i = 0; i < uids.length; i++) {
            try {
                newExps[i] = renewLease(uids[i], classnames[i], types[i], expirations[i], false, null);
            } catch (Exception e) {
                // Failures are returned in the exceptions array.
                list.add(e);
            }
        }

        // The array is sized to the failures, so it is empty when every renewal succeeded.
        Exception[] exceptions = (Exception[]) list.toArray(new Exception[list.size()]);
        return new Object[] { exceptions, newExps };
    }

    /**
     * Cancels by passing CANCEL_TIME as the duration, which makes updateLeasedEntry remove the
     * entry or template at once under its lock.
     */
    public void cancelLease(final String uid, final String classname, final int leaseType, final boolean isFromReplication, RedoConfirmation redoConf)
            throws UnknownLeaseException {

        // Forward as update, with time of now for expiration.
        try {
            // Cancellation records no expiration, because the holder is removed right away.
            this.updateLeasedEntry(uid, classname, leaseType, CANCEL_TIME, isFromReplication, redoConf);
        } catch (UnknownLeaseException ule) {
            if (engine.storage.isExternalDataSource()) {
                // the entry belongs to an external-data-source, its lease is
                // unknown because it is not in the space
                // ignore
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, "Failed to cancel lease of an entry belonging to external-data-source.", ule);
            } else
                throw ule;
        }
    }

    /**
     * Same pattern as renewLeases: failures are collected and returned, never thrown.
     */
    public Exception[] cancelLeases(String[] uids, String[] classnames, int[] leaseTypes) {
        ArrayList list = new ArrayList(0);

        for (int i = 0; i < uids.length; i++) {
            try {
                cancelLease(uids[i], classnames[i], leaseTypes[i], false, null);
            } catch (Exception e) {
                // Failures are returned in the exceptions array.
                list.add(e);
            }
        }

        return (Exception[]) list.toArray(new Exception[list.size()]);
    }

    /**
     * Blocks until the reaper thread has exited and the cells have been cleared.
     */
    public final void shutdown() {
        reaper.stopReaper();
    }

    // FINAL-STATICS###############

    public static final long toExpirationTime(final long requestedLeaseDuration) {
        // Converts a duration to an absolute time. Forever, -1 and Long.MAX_VALUE all mean no
        // expiration, which is Long.MAX_VALUE.
        if (requestedLeaseDuration == Lease.FOREVER || requestedLeaseDuration == CANCEL_TIME
                || requestedLeaseDuration == Long.MAX_VALUE)
            return Long.MAX_VALUE;

        // A zero duration becomes time 0, which is already in the past, rather than now.
        if (requestedLeaseDuration == 0)
            return 0;

        // Example: duration 5000 at now 1000000 gives 1005000. A sum that wraps past
        // Long.MAX_VALUE turns negative and is treated as no expiration.
        long expirationTime = requestedLeaseDuration + SystemTime.timeMillis();
        if (expirationTime < 0)
            return Long.MAX_VALUE;

        return expirationTime;
    }

    /**
     * Registers the cell reserved for CANCEL_TIME (-1).
     */
    private void initCancelCell() {
        Cell cell = new Cell();
        // Key -1 sorts before every real bucket, so reapExpiredEntries takes this cell first.
        this.cells.put(Long.valueOf(CANCEL_TIME), cell);
    }

    /**
     * Renewals register through this path with the lease type the caller passed, instead of
     * recomputing it from the holder.
     */
    private void registerExpiration(EntryHolder eHolder, long expirationTime, int leaseType) {
            recordExpiration(eHolder, expirationTime, leaseType);
    }

    /**
     * Marks the holder's type in the cell of the bucket that follows its expiration time, creating
     * the cell if needed.
     */
    private void recordExpiration(EntryHolder eHolder, long expirationTime, int operation) {
        if (expirationTime == Long.MAX_VALUE)
            // never expires, nothing to record
            return;
        
        // Cells keep only the type number, never the holder, which is why the reaper rechecks each
        // holder it is given.
        int typeNum = eHolder.m_ClassNumeration;

        // Rounds up to the next multiple of the interval, strictly after the given time. With an
        // interval of 60000, 125000 becomes (2 + 1) * 60000 = 180000, 120000 becomes 180000, and 0
        // becomes 60000.
        expirationTime = (expirationTime / expirationInterval + 1) * expirationInterval;
        Long idx = Long.valueOf(expirationTime);
        Cell cell = (Cell) this.cells.get(idx);
        // Two threads can both find no cell; putIfAbsent keeps the first one stored, and the loser
        // marks that stored cell so its mark is not lost.
        if (cell == null) {
            cell = new Cell();
            Cell.addTo(cell, typeNum, operation);
            Cell prev = (Cell) this.cells.putIfAbsent(idx, cell);
            if (prev != null)
                Cell.addIfAbsentTo(prev, typeNum, operation);
        } else
            Cell.addIfAbsentTo(cell, typeNum, operation);
    }// recordExpiration


    /**
     * Under the holder's cache lock, either removes the holder (CANCEL_TIME) or stores a new
     * expiration converted from the requested duration. Throws UnknownLeaseException if the holder
     * is missing, deleted, or already past its expiration, and wraps storage errors in
     * InternalSpaceException.
     */
    private final EntryHolder updateLeasedEntry(final String uid, final String classname,
        final int leaseType, long requestedLeaseDuration, final boolean isFromReplication, RedoConfirmation redoConf)
            throws UnknownLeaseException, InternalSpaceException {
        EntryHolder eHolder = null;
        OperationContext context = null;
        Object lock = null;
        SAException exc = null;
        boolean lockedInCache = false;
        boolean leaseCancellation = false;
 
        if (requestedLeaseDuration == CANCEL_TIME)
            leaseCancellation = true;

        try {
        	context = this.engine.contextPool.acquire();
        			
        	// With cache policy 1, or for any template lease, the holder is found before locking
        	// and lockedInCache is true; otherwise a null holder is passed and the entry is read
        	// under the lock.
        	if (engine.storage.m_CachePolicy == 1 || leaseType != 1) {
                eHolder = (leaseType == 1)?
                		this.engine.storage.readEntryByUid(context, uid, classname, null, false):
                			this.engine.storage.getTemplateByUid(uid);
                		
                lockedInCache = true;
            }

            // A null lock means the cache has nothing under this UID.
            lock = this.engine.entryCache.getLockObject(uid, eHolder, lockedInCache);
            if (lock == null) // no holder of that UID in the cache
                throw new UnknownLeaseException("Failed to renew/cancel leased Entry (may have been already expired or canceled).");

            synchronized (lock) {
            	// For entries not all kept in the cache, the holder is read again after the lock
            	// is taken, so the checks below see the current version.
            	if (engine.storage.m_CachePolicy != 1 && leaseType == 1) 
            	{
                    if (engine.storage.isExternalDataSource()) //get eh from cache only
                        eHolder = engine.storage.getEntryHolderByUid(uid);
                    else// make sure that we are working on the latest CRC
                        eHolder = this.engine.storage.readEntryByUid(context, uid, classname, null, true);
            	}

                final long now = SystemTime.timeMillis();

                // A holder whose expiration equals now is still renewable; only a strictly earlier
                // expiration is rejected.
                if ((eHolder == null) || eHolder.m_Deleted || (eHolder.m_ExpirationTime < now))
                    throw new UnknownLeaseException("Failed to renew/cancel leased Entry (may have been already expired or canceled).");

                boolean updateReplicatable = false;

                if (eHolder instanceof TemplateHolder) {
                    TemplateHolder template = (TemplateHolder) eHolder;
                    
                    // A template that came from a transaction can be changed only while that
                    // transaction is active.
                    if (template.m_XidOriginated != null &&
                    		!((XtnEntry)this.engine.transactionTable.get(template.m_XidOriginated)).m_Active)
                            throw new UnknownLeaseException("Failed to extend leased template: Non-active transaction.");

                    // Templates are replicated only when the replicator replicates notify
                    // templates and the call did not itself come from replication.
                    if (this.engine.replicator != null && !isFromReplication)
                        updateReplicatable = this.engine.replicator.replicateNotifyTemplates;

                    // The template is removed with now as its time; the finally block still
                    // releases the lock and the context.
                    if (leaseCancellation) {
                        this.engine.removeTemplate(context, template, now, isFromReplication, redoConf);
                        return template;
                    }
                   
                }// if (eHolder instanceof TemplateHolder)
                else // entries
                {
                	boolean entryReplicatable = false;
                	
                    // Entries are replicated with full replication or when their type is marked
                    // replicatable, and never when the call came from replication.
                    if (this.engine.replicator != null && !isFromReplication) {
                        TypeTableEntry typeEntry = (TypeTableEntry) this.engine.typeTable.getTypeTable().get(eHolder.m_ClassName);
                        
                        entryReplicatable =  typeEntry.m_Replicatable;

                        if (this.engine.replicator.fullReplication || entryReplicatable)
                            updateReplicatable = true;
                    }

                    // The removal is passed now as its time.
                    if (leaseCancellation) {
                        this.engine.removeEntry(context, eHolder, now, false,
                                isFromReplication, redoConf, entryReplicatable,
                                true,
                                false, false,
                                false
                        );

                        return eHolder;
                    }
                }// else entries

            	// The holder in memory is updated first, then storage is told the same absolute
            	// time.
            	eHolder.m_ExpirationTime = toExpirationTime(requestedLeaseDuration);
                                              
                // extendLease receives the absolute expiration time, not the duration.
                this.engine.storage.extendLease(context, eHolder.m_ExpirationTime, uid, classname, leaseType, updateReplicatable, redoConf);                                                 
            }// synchronized
        } catch (SAException ex) {
            // Storage errors reach the caller as InternalSpaceException, with the original as
            // cause.
            throw new InternalSpaceException(ex.toString(), ex);
        } finally {
            // The lock is released with the same lockedInCache flag it was taken with.
            if (lock != null)
                this.engine.entryCache.releaseLockObject(uid, lockedInCache);

            // On a primary, any replication details gathered in the context are sent before the
            // context goes back to the pool; a failure to release the context is only logged.
            if (context != null) {
                try {
                    // if replication node , perform sync replication
                    if (this.engine.isPrimary() && context.pendingDetails != null)
                        this.engine.performSyncReplication(context);
                } finally {
                    try {
                        this.engine.contextPool.release(context);
                    } catch (SAException e2) {
                        // Kept for the warning below instead of being thrown out of the finally
                        // block.
                        exc = e2;
                    }
                    
                    if (exc != null)
                        if (logger.isLoggable(Level.WARNING))
                            logger.log(Level.WARNING,
                                    "Failed freeing SA Context from extendLeasePeriod operation.", exc);
                }// finally
            }// if
        }// finally

        return eHolder;
    }


    /**
     * Lease type codes: 1 for a plain entry, 2 or 4 for a template, and 3 or 5 for a template
     * whose operation is 6. The higher code of each pair is used when m_IsNull is set.
     */
    private static final int leaseType(EntryHolder eh) {
        int leaseType;

        if (eh instanceof TemplateHolder) {
            TemplateHolder tmpl = (TemplateHolder) eh;
            if (tmpl.m_TemplateOperation == 6) {
                if (tmpl.m_IsNull)
                    leaseType = 5;
                else
                    leaseType = 3;
            } else if (tmpl.m_IsNull)
                leaseType = 4;
            else
                leaseType = 2;
        } else
            leaseType = 1;

        return leaseType;
    }

    public static Logger getLogger() {
        return logger;
    }

    /**
     * Static accessors through which LeaseReaper reads its owner's fields.
     */
    public static long getExpirationInterval(ExpirationTimer x) {
        return x.expirationInterval;
    }

    public static ConcurrentSkipListMap getCells(ExpirationTimer x) {
        return x.cells;
    }

    public static SpaceEngine getEngine(ExpirationTimer x) {
        return x.engine;
    }

    /**
     * A bitwise registry scheme whereby the low-order 128 bits are used to
     * maintain flags to avoid the use of list operations on integer indexes.
     */
	private static final class Cell {
        /**
         * Bitmaps for type numbers 0 to 63 (Seg0) and 64 to 127 (Seg1), one set per group: entries
         * (code 1), templates (2 and 4) and notify templates (3 and 5).
         */
        private volatile long _expiredEntriesSeg0;
        private volatile long _expiredTemplatesSeg0;
        private volatile long _expiredNotificationsSeg0;

        private volatile long _expiredEntriesSeg1;
        private volatile long _expiredTemplatesSeg1;
        private volatile long _expiredNotificationsSeg1;

        /**
         * Created only when a type number above 127 is marked. Keys in entryTable are type
         * numbers; templateTable uses the type number for codes 2 and 4 and its negation for codes
         * 3 and 5.
         */
        private Hashtable entryTable;
		private Hashtable templateTable;

        /**
         * Each updater does compare-and-set on one volatile bitmap, so concurrent marks need no
         * lock.
         */
        private static final AtomicLongFieldUpdater entriesSeg0Updater = AtomicLongFieldUpdater.newUpdater(Cell.class, "_expiredEntriesSeg0");
        private static final AtomicLongFieldUpdater templatesSeg0Updater = AtomicLongFieldUpdater.newUpdater(Cell.class, "_expiredTemplatesSeg0");
        private static final AtomicLongFieldUpdater notificationsSeg0Updater = AtomicLongFieldUpdater.newUpdater(Cell.class, "_expiredNotificationsSeg0");

        private static final AtomicLongFieldUpdater entriesSeg1Updater = AtomicLongFieldUpdater.newUpdater(Cell.class, "_expiredEntriesSeg1");
        private static final AtomicLongFieldUpdater templatesSeg1Updater = AtomicLongFieldUpdater.newUpdater(Cell.class, "_expiredTemplatesSeg1");
        private static final AtomicLongFieldUpdater notificationsSeg1Updater = AtomicLongFieldUpdater.newUpdater(Cell.class, "_expiredNotificationsSeg1");
        
        private static final byte SEG_LOW = 0;
        private static final byte SEG_MID = 1;
        private static final byte SEG_HIGH = 2;
        
        /**
         * 0 to 63 is low, 64 to 127 is mid, and anything above 127 is high.
         */
        private static final byte segmentOf(final int idx) {
            return (idx > 127) ?  SEG_HIGH : (idx < 64) ?  SEG_LOW :  SEG_MID;
        }

        private static final long ONE = 1;

        /**
         * Java uses only the low six bits of a long shift distance, so for a mid type such as 70
         * this sets bit 6; collectBits adds 64 back.
         */
        private static final long bitOf(final long idx) {
            return (ONE << idx);
        }
        
        /**
         * True only when every bit of the mask is set in the segment.
         */
        private static final boolean hasBits(final long segment, final long bit) {
        	return (segment & bit) == bit;
        }

        /**
         * Returns true when the bit is already set. Otherwise false means another thread changed
         * the field after prevBits was read; the caller's loop then re-reads the volatile field
         * and tries again.
         */
        private final boolean setBits(final AtomicLongFieldUpdater updater, final long prevBits, final long mask){
        	// Reports success without writing when the bit is already set.
        	if (hasBits(prevBits, mask)) 
        		return true;
        	
        	else         		
        		return updater.compareAndSet(this, prevBits, prevBits | mask);
        }
        
        /**
         * Synchronized so that two threads both seeing null create only one table; code 1 chooses
         * entryTable and every other code chooses templateTable.
         */
        private final synchronized void ensureTable(final int type) {
        	switch (type){
        	case 1: if (this.entryTable == null) this.entryTable = new Hashtable(); break;
        	default: if (this.templateTable == null) this.templateTable = new Hashtable(); break;
        	}
        }
        
        /**
         * Records typeNum for the operation code, in a table for types above 127 and otherwise in
         * the matching bitmap. With minimizeStoreOps an existing key is left alone, so its stored
         * code does not change. Any code outside 1 to 5 throws IllegalArgumentException.
         */
        private final void mark(final int typeNum, final int operation, final boolean minimizeStoreOps) {
            final byte segment = segmentOf(typeNum);

            // Hashtable methods are synchronized, so the containsKey and put calls are each
            // atomic; a table is read without locking only after ensureTable has run.
            if (segment == SEG_HIGH) {
            	switch (operation){
            	
                case 1:
                	if (this.entryTable == null)
        				ensureTable(operation);
                	
                	if (minimizeStoreOps && entryTable.containsKey(Integer.valueOf(typeNum)))
                		return;

                	this.entryTable.put(Integer.valueOf(typeNum), Integer.valueOf(operation));
                	return;

                // The negated key keeps notify templates apart from templates 2 and 4 of the same
                // type; type numbers here are above 127, so the key is never zero.
                case 3:
                case 5:
                	if (this.templateTable == null)
        				ensureTable(operation);
                	
                	if (minimizeStoreOps && templateTable.containsKey(Integer.valueOf(-typeNum)))
                		return;
                	
                	this.templateTable.put(Integer.valueOf(-typeNum), Integer.valueOf(operation));
                	return;

                case 2:
                case 4:
                	if (this.templateTable == null)
        				ensureTable(operation);
                	
                	if (minimizeStoreOps && templateTable.containsKey(Integer.valueOf(typeNum)))
                		return;
                	
                	this.templateTable.put(Integer.valueOf(typeNum), Integer.valueOf(operation));
                	return;

                default:
                    throw new IllegalArgumentException("unexpected type argument " + operation);
            	}
            }

            // Low and mid types share this bit value; the segment picks which field is updated.
            final long bit = bitOf(typeNum);
            switch (operation){
            case 1:
            	switch (segment){
            	// Retries until the bit is seen set or the compare-and-set succeeds; each retry
            	// reads the volatile field again.
            	case SEG_LOW: while (!this.setBits(entriesSeg0Updater, this._expiredEntriesSeg0, bit));break;
            	case SEG_MID: while (!this.setBits(entriesSeg1Updater, this._expiredEntriesSeg1, bit));break;
            	}
            	return;
            	
            case 2:
            case 4:
            	switch (segment){
            	case SEG_LOW: while (!this.setBits(templatesSeg0Updater, this._expiredTemplatesSeg0, bit));break;
            	case SEG_MID: while (!this.setBits(templatesSeg1Updater, this._expiredTemplatesSeg1, bit));break;
            	}
            	return;
            	
            case 3:
            case 5:
            	switch (segment){
            	case SEG_LOW: while (!this.setBits(notificationsSeg0Updater, this._expiredNotificationsSeg0, bit));break;
            	case SEG_MID: while (!this.setBits(notificationsSeg1Updater, this._expiredNotificationsSeg1, bit));break;
            	}
            	return;

            default:
                throw new IllegalArgumentException("unexpected type argument " + operation);
            }
        }//mark

		/**
		 * Always writes to a table, even when the key is already there.
		 */
		private final void add(final int typeNum, final int operation) {
            this.mark(typeNum, operation, false);
        }

        /**
         * Leaves an existing table key and its value untouched.
         */
        private final void addIfAbsent(final int typeNum, final int operation) {
            this.mark(typeNum, operation, true);
        }

        /**
         * Builds the three lists passed to makeBulkIter: entry type numbers; template type
         * numbers; and, at the same positions, lease codes. Bitmap types come in ascending order,
         * and table keys follow in the table's own order.
         */
        public final List snapshot() {
            ArrayList result = collectBits(this._expiredEntriesSeg0, SEG_LOW, null);
            result = collectBits(this._expiredEntriesSeg1, SEG_MID, result);

			// The order of table keys depends on the Hashtable, not on the numbers.
			if (this.entryTable != null){
				result = reserve(result, this.entryTable.size());
				Set s = this.entryTable.keySet();
	            for (Iterator iter = s.iterator(); iter.hasNext();) 
	            	result.add(iter.next());
			}
			
            // Templates 2 and 4 share one bitmap, so the code can no longer be read from the bit
            // itself.
            ArrayList tmplts = null;
            tmplts = collectBits(this._expiredTemplatesSeg0, SEG_LOW, tmplts);
            tmplts = collectBits(this._expiredTemplatesSeg1, SEG_MID, tmplts);

            ArrayList tmpltTypes = null;
            if (tmplts != null)
                tmpltTypes = reserve(tmpltTypes, tmplts.size());

            // Bit 0 is the lowest, so if it is set its type comes first in tmplts, and this 4
            // lines up with it.
            if (hasBits(this._expiredTemplatesSeg0, ONE))
            	tmpltTypes.add(Integer.valueOf(4));
            
            // Every template position not yet given a code gets 2, so the two lists have the same
            // length.
            if (tmplts != null)
            	for (int i=tmpltTypes.size();i<tmplts.size();i++)
            		tmpltTypes.add(Integer.valueOf(2));

            // reuse 'tmplts'
            tmplts = collectBits(this._expiredNotificationsSeg0, SEG_LOW, tmplts);
            tmplts = collectBits(this._expiredNotificationsSeg1, SEG_MID, tmplts);

            // Notify types are appended to the same tmplts list, so tmpltTypes.size() is where the
            // new codes start.
            if (tmplts != null) 
                tmpltTypes = reserve(tmpltTypes, tmplts.size());
            
            // Same as above for notify templates: type 0 gets code 5, and the rest get 3.
            if (hasBits(this._expiredNotificationsSeg0, ONE))
            	tmpltTypes.add(Integer.valueOf(5));
            
            if (tmplts != null)
            	for (int i=tmpltTypes.size();i<tmplts.size();i++)
            		tmpltTypes.add(Integer.valueOf(3));
            
            // Either list may still be null here, so both are created or grown before the keys are
            // added.
            if (this.templateTable != null) {
				tmplts = reserve(tmplts, this.templateTable.size());
				tmpltTypes = reserve(tmpltTypes, this.templateTable.size());

				Set s = this.templateTable.keySet();
				// reuse Integer for entries that may correspond to entry
	            // classes > 127
	            for (Iterator iter = s.iterator(); iter.hasNext();) {
					Integer x = (Integer) iter.next();
					// The key's sign alone chooses the code: positive gives 2 and negative gives
					// 3; the absolute value is added as the type number.
					if (x.intValue() > 0)
						tmpltTypes.add(Integer.valueOf(2));
					else
						// NotifyTmpl
						tmpltTypes.add(Integer.valueOf(3));

	                // invert all typeNums for this group as they may contain
	                // negative vals
					tmplts.add(Integer.valueOf(Math.abs(x.intValue())));
				}
            }

            // A list stays null when nothing of its kind was marked.
            List entries = new ArrayList(3);
            entries.add(result);
            entries.add(tmplts);
            entries.add(tmpltTypes);

            return entries;
        }// snapshot


        /**
         * Creates the list on first use; otherwise grows its capacity to fit len more items.
         */
        private final ArrayList reserve(final ArrayList vector, final int len) {
            if (vector == null)
                return new ArrayList(len);
            else {
                vector.ensureCapacity(vector.size() + len);
                return vector;
            }
        }

        /**
         * Appends the number of every set bit, offset by 64 for the mid segment. Example:
         * low-segment bits 0b1010 add 1 and then 3; returns results unchanged when no bit is set.
         */
        private final ArrayList collectBits(final long seglongs, final byte segment, final ArrayList results) {
            if (seglongs != 0) {
            	long _seglongs = seglongs;
                int mask = 0;
                ArrayList res = reserve(results, bitCount(_seglongs));
                // mask starts at the segment's first type number and rises by one for each bit
                // shifted out.
                if (segment == SEG_MID)
                    mask = 64;
                
                do{
	                if (hasBits(_seglongs,  ONE))
	                    res.add(Integer.valueOf(mask));

					++mask;
					// The unsigned shift lets a set bit 63 empty the value; a signed shift would
					// keep filling with ones and the loop would not end.
					_seglongs >>>= 1;
                } while (_seglongs != 0);
                
                return res;
            } else
                return results;
        }//collectBits

        /**
         * Static helpers used by recordExpiration to mark a cell.
         */
        public static void addTo(Cell cell, int  typeNum, int leaseType) {
            cell.add(typeNum, leaseType);        
        }

        public static void addIfAbsentTo(Cell cell, int  typeNum, int leaseType) {
            cell.addIfAbsent(typeNum, leaseType);        
        }

        /* Magic from Hacker's Delight */
        public static int bitCount(long x) {
            // Counts set bits the same way Long.bitCount does: in pairs, then nibbles, then bytes,
            // then folding the byte counts into the low byte.
            x = x - ((x >>> 1) & 0x5555555555555555L);
            x = (x & 0x3333333333333333L) + ((x >>> 2) & 0x3333333333333333L);
            x = (x + (x >>> 4)) & 0x0f0f0f0f0f0f0f0fL;
            x = x + (x >>> 8);
            x = x + (x >>> 16);
            x = x + (x >>> 32);
            // At most 64 bits can be set, so seven bits hold the count and the mask removes the
            // leftovers of the folding.
            return (int) x & 0x7f;
        }//Long.bitCount()

        /**
         * Marks a fresh cell with repeated types and codes, including table types above 127, and
         * logs PASSED or FAILED at INFO depending on whether the snapshot matches the expected
         * lists; args is ignored.
         */
        public static void selfTest(String args[]) {
            Cell test = new Cell();
            test.add(0, 4);
			test.add(1, 1);
			test.addIfAbsent(1, 1); // dup
			test.add(2, 3);
			test.addIfAbsent(2, 3); // dup
			test.add(0, 5); // dup via different op for same class
			test.addIfAbsent(0, 5); // dup
			test.add(128, 1);
			test.addIfAbsent(128, 1); // dup
			test.add(129, 1);
			test.add(128, 3); // dup via offset 128 for same class
			test.add(128, 2); // dup via different op for same class
			List l = test.snapshot();
			// The check compares list contents in order, so it depends on bitmap order and on the
			// order in which the Hashtable returns its keys.
			if (l.get(0).equals(Arrays.asList(new Integer[] {
					Integer.valueOf(1),
					Integer.valueOf(129), Integer.valueOf(128) }))
					&& l.get(1).equals(Arrays.asList(new Integer[] {
							Integer.valueOf(0),
							Integer.valueOf(0),
							Integer.valueOf(2), Integer.valueOf(128), Integer.valueOf(128) }))
					&& l.get(2).equals(Arrays.asList(new Integer[] {
							Integer.valueOf(4),
							Integer.valueOf(5),
							Integer.valueOf(3), Integer.valueOf(2), Integer.valueOf(3) }))) {
				if (getLogger().isLoggable(Level.INFO))
					getLogger().info("PASSED");
			} else if (getLogger().isLoggable(Level.INFO))
				getLogger().info(
						"FAILED, results:" + "\nEntry List: " + l.get(0)
								+ "\nTmpl list: " + l.get(1)
								+ "\nTmpl Obj Types: " + l.get(2));
        }
    }// class Cell
}
