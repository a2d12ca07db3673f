/*
 * Routes packets taken from the engine's task queue to handlers chosen by runtime type, and also
 * offers direct entry points for writes, blocking reads and takes, and the per-entry FIFO steps of
 * a transaction. A write stores the entry under its cache lock object, creates its lease and may
 * queue an UpdateEvent; when that event is dispatched, template scans match it against waiting
 * templates. Blocking reads and takes search the space first; on no match they store the template
 * with an expiration so that later writes and notifications can answer it. Commit and abort answer
 * the transaction's own templates, rescan its entries under their locks, run deferred FIFO
 * matching, release the transaction and drop it from the transaction tables. All handlers share
 * the SpaceEngine's storage, entry-cache lock objects, transaction table, lastTimestamp and
 * context pool. Where engine.lock and an entry or template lock are nested, engine.lock is taken
 * first.
 */
package com.torvelio.support;

import com.torvelio.core.EntryDeletedException;
import com.torvelio.core.EntryHolder;
import com.torvelio.core.FifoException;
import com.torvelio.core.NoMatchException;
import com.torvelio.core.TemplateDeletedException;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.TransactionConflictException;
import com.torvelio.core.TransactionNotActiveException;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.XtnEntry;
import com.torvelio.core.cache.PEntry;
import com.torvelio.core.client.EntryAlreadyInSpaceException;
import com.torvelio.core.client.EntryNotInSpaceException;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.IConsumerObject;
import com.torvelio.kernel.log.JProperties;
import com.torvelio.kernel.time.SystemTime;
import com.torvelio.worker.multicast.MulticastCommandEntry;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.UnusableEntryException;
import net.jini.core.event.EventRegistration;
import net.jini.core.lease.Lease;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.server.ServerTransaction;

/**
 * The BusPacketDispatcher is set as a consumer to the TaskQueue. Write operations that need to be
 * triggered for Notify events, and other background passes the appropriate packet on the Engine
 * Queue. The Dispatcher de-queues these activities and calls the appropriate method to process it.
 **/
public class BusPacketDispatcher implements IConsumerObject {
    /**
     * Shared engine. Every handler reaches storage, the entry cache, the transaction tables, the
     * expiration manager and the context pool through it.
     */
    private SpaceEngine engine;

    /**
     * Orders the EntryHolder keys of the TreeMaps built during commit, abort and FIFO collection.
     * Two holders that compare as equal share one key, so only the later value survives.
     */
    private EntryHolderComparator holderComparator;

    /**
     * Read once from the space property "workers.MulticastNotifyWorker.enabled" (default false).
     * It is only consulted when processEntryRequest decides whether a newRouter write of the
     * multicast command class keeps a copy.
     */
    private final boolean multicastNotifyEnabled;

    /**
     * Number of extra insert attempts processEntryRequest may make after an
     * EntryAlreadyInSpaceException, each after an expired occupant has been cleared. The default
     * is 3 and negative values are refused at construction.
     */
    private final int insertShortLeaseRetry;

    /**
     * Only FINE and SEVERE messages are written, and every write is guarded by isLoggable.
     */
    private static final Logger logger = Logger.getLogger("com.mileren.core.engine");

    /**
     * Class name compared by equals with eh.m_ClassName when processEntryRequest decides whether a
     * newRouter write keeps a copy.
     */
    private final static String multicastEntryClassName = MulticastCommandEntry.class.getName();

    /**
     * Reads two per-space properties keyed by spaceName; the name itself is not kept.
     */
    public BusPacketDispatcher(String spaceName, SpaceEngine engine) {
        this.engine = engine;

        this.holderComparator = new EntryHolderComparator();
        // Boolean.valueOf yields true only for the text "true" in any letter case; any other
        // value, including a typo, disables the feature.
        this.multicastNotifyEnabled = (Boolean.valueOf(JProperties.getSpaceProperty(spaceName, "workers.MulticastNotifyWorker.enabled", "false"))).booleanValue();
        // A non-numeric property makes the Integer constructor throw NumberFormatException, so
        // construction fails before the range check.
        this.insertShortLeaseRetry = (new Integer(JProperties.getSpaceProperty(spaceName, "engine.insert_short_lease_retry", "3"))).intValue();

        // Zero is accepted and means no retry. For example, with retryNum 0 the first conflict
        // gives --retryNum = -1 in processEntryRequest, which rethrows at once. A value of -1 is
        // refused here.
        if (insertShortLeaseRetry < 0)
            throw new RuntimeException("invalid INSERT_SHORT_LEASE_RETRY specified");
    }

    /**
     * No per-dispatcher resources are held between packets, so there is nothing to release.
     */
    public void cleanUp() {
    }

    /**
     * The first matching instanceof test wins, so if a packet class extends another listed class,
     * the order of these tests decides its handler. Exceptions from any handler are logged and
     * swallowed so the consuming thread keeps taking packets. Packet types not listed are only
     * logged.
     */
    public void onBusPacket(TransactionState packet) {
        try {
            if (logger.isLoggable(Level.FINE))
                logger.fine("Bus packet arrived  : " + packet.getClass().getName());
            // Template scanning runs before the transformer sees the event. Both calls share this
            // try block, so an exception from handleWritePacket also skips processUpdateEvent for
            // that packet.
            if (packet instanceof UpdateEvent) {
                handleWritePacket((UpdateEvent) packet);

                // process update event
                engine.entryTransformer.processUpdateEvent((UpdateEvent) packet);
            } else if (packet instanceof NotifyRegistration2)
                handleNotifyRequest((NotifyRegistration2) packet);
            else if (packet instanceof TransactionWrapper)
                commitTransaction((TransactionWrapper) packet);
            else if (packet instanceof EngineXtnOperation)
                abortTransaction((EngineXtnOperation) packet);
            else if (packet instanceof WaitingNotification)
                handleUpdatePacket((WaitingNotification) packet);
            else if (packet instanceof EntryUpdateEvent)
                handleTakeNotifyPacket((EntryUpdateEvent) packet);
            else if (packet instanceof TransactionEntryOperation)
                handleRecoveryPacket((TransactionEntryOperation) packet);
            else
                if (logger.isLoggable(Level.SEVERE))
                    logger.severe("internal error: unknown bus packet type: " + packet.getClass().getName());
        } catch (Exception ex) {
            // Nothing is answered to a waiting caller here. Handlers that must report a failure,
            // such as handleNotifyRequest, call setAnswer themselves before rethrowing.
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, "internal error", ex);
        }
    }

    /**
     * Writes one entry and returns the lease object from the expiration manager. The steps run in
     * order: stamp the SCN, obtain the entry's lock object, decide whether to keep a copy for the
     * update event, insert under the lock (retrying on conflict), create the lease, mark any
     * pending FIFO record ready, and queue an UpdateEvent if any read, notify or FIFO templates
     * exist. The lock object is released in finally on every path.
     */
    public Object processEntryRequest(OperationContext context, EntryHolder eh, boolean replicatable, boolean newRouter, RedoConfirmation redoConfirmation, boolean localProxy, boolean checkExistingInSpace, boolean checkXtnActive)
            throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException, SAException {
        Object lockObject = null;

        try {
            //					Set the SCN
            eh.m_SCN = SystemTime.timeMillis();

            // Under cache policy 1 the holder is passed as state to getLockObject; other policies
            // look the lock up by UID only. The release in finally passes the same policy test, so
            // acquisition and release stay paired.
            if (engine.storage.m_CachePolicy == 1)
                lockObject = engine.entryCache.getLockObject(eh.m_UID, eh, true); //state for FIFO caching
            else
                lockObject = engine.entryCache.getLockObjectByUid((Object) eh.m_UID);

            // Stamped before the insert. handleReadIfExists compares lastTimestamp with its own
            // start time, so a write that begins while a read is searching makes that read search
            // the space again.
            engine.lastTimestamp = SystemTime.timeMillis();

            // 0 - keep a copy of the entry for the update event, 1 - no copy
            int createCopy = 0;
            // A copy of the holder is kept by default. For a newRouter write the copy is dropped
            // unless the entry is the multicast command class under the multicast conditions, or
            // the replicator replicates all classes.
            if (newRouter) {
                // Worked cases: multicast enabled, no replicator and the multicast class leave
                // createCopy at 0, so a copy is kept. Any other class with a replicator whose
                // fullReplication is true also stays at 0. Any other class with no replicator
                // becomes 1, so no copy is kept.
                if (multicastNotifyEnabled && (engine.replicator == null || !engine.replicator.replicateNotifyTemplates) && eh.m_ClassName.equals(multicastEntryClassName))
                    createCopy = 0;
                else if (engine.replicator == null || !(engine.replicator.fullReplication))
                    createCopy = 1;
            }

            // A local-proxy write always suppresses the copy, whatever was decided above.
            if (localProxy)
                createCopy = 1;

            // The copy is built before insertEntryLocked runs, and it is what the UpdateEvent
            // later carries when createCopy is 0.
            EntryHolder lockedEntryCopy = null;
            if (createCopy == 0)
                lockedEntryCopy = new EntryHolder(eh);

            // Set to null when no copy is kept, so a context reused from an earlier write does not
            // pass on an old copy.
            context.pendingFifoDetails = lockedEntryCopy;

            // The retry budget is per call. The retry loops below share it.
            int retryNum = insertShortLeaseRetry;

            // The plain path is taken when the caller skips the transaction check or the entry has
            // no originating transaction. Otherwise the whole insert loop runs while engine.lock
            // is held.
            if (!checkXtnActive || eh.m_XidOriginated == null) {
                while (true) {
                    try {
                        insertEntryLocked(context, eh, replicatable, newRouter, redoConfirmation, checkExistingInSpace, lockObject);
                        break;
                    } catch (EntryAlreadyInSpaceException ex) {
                        // Retries happen only when checkExistingInSpace is set and the storage is
                        // cache policy 1 or memory-only. In the other configurations
                        // insertEntryLocked has already looked for the existing entry under the
                        // lock, so its conflict is final.
                        if (!checkExistingInSpace || (engine.storage.m_CachePolicy != 1 && !engine.storage.memoryOnly))
                            throw ex;

                        // resolveExistingEntry returns true when the UID is free again (the entry
                        // is absent, or was expired and has just been removed) and false when a
                        // live entry holds it. With the default budget of 3, conflicts leave 2, 1
                        // and 0 and are retried; a fourth conflict leaves -1 and is rethrown.
                        if (--retryNum >= 0 && resolveExistingEntry(context, eh, replicatable, lockObject, null, false)) {
                            continue;
                        } else
                            throw ex;
                    }
                }
            } else {
                // commitTransaction and abortTransaction remove the transaction from
                // transactionTable under this same lock. Holding it across the insert stops the
                // transaction from being removed between the active check and the write.
                synchronized (engine.lock) {
                    XtnEntry xtnEntry = (XtnEntry) engine.transactionTable.get(eh.m_XidOriginated);
                    // A missing or inactive transaction fails the write before anything is
                    // inserted.
                    if (xtnEntry == null || !xtnEntry.m_Active)
                        throw new TransactionException("The transaction is not active: " + eh.m_XidOriginated);
                    while (true) {
                        try {
                            insertEntryLocked(context, eh, replicatable, newRouter, redoConfirmation, checkExistingInSpace, lockObject);
                            break;
                        } catch (EntryAlreadyInSpaceException ex) {
                            if (!checkExistingInSpace || (engine.storage.m_CachePolicy != 1 && !engine.storage.memoryOnly))
                                throw ex;

                            if (--retryNum >= 0 && resolveExistingEntry(context, eh, replicatable, lockObject, null, false)) {
                                continue;
                            } else
                                throw ex;
                        }
                    }
                }
            }

            //  update time stamp
            engine.lastTimestamp = SystemTime.timeMillis();

            // newRouter forces the lease flag to true regardless of the holder's own
            // m_NOWriteLease.
            Object lease = engine.expirationManager.createLease(eh, eh.m_ExpirationTime, newRouter ? true : eh.m_NOWriteLease);

            // pendingRecord is read from the context after the insert and lease. Clearing it keeps
            // a later operation on the same context from marking the record again.
            if (context.pendingRecord != null) {
                engine.fifoRecentEntries.markReady(context.pendingRecord);
                context.pendingRecord = null;
            }

            // An update event is built only if some read, write-notify, FIFO-update or FIFO-write
            // template exists. It carries the copy only when createCopy is 0. It is queued, so
            // template matching runs on the queue consumer rather than inside this call.
            if (engine.storage.hasReadTemplates() || engine.storage.hasWriteNotify() || engine.storage.hasFifoUpdateTemplates() || engine.storage.hasFifoWriteTemplates()) {
                UpdateEvent update = engine.entryTransformer.createUpdateEvent(eh, eh.m_XidOriginated, createCopy == 0, lockedEntryCopy);
                engine.taskQueue.dispatchTask(update);
            }
            return lease;
        } catch (SAException ex) {
            throw ex;
        } finally {
            // The boolean passed here matches the cache-policy choice made when the lock was
            // acquired.
            if (lockObject != null)
                engine.entryCache.releaseLockObject(eh.m_UID, engine.storage.m_CachePolicy == 1);
        }
    }

    /**
     * Does the actual store while synchronized on the entry's lock object, so matching and removal
     * code that takes the same lock cannot interleave with the write. When handleExisting is set
     * it either clears an expired occupant first or signals the conflict.
     */
    private void insertEntryLocked(OperationContext context, EntryHolder eh, boolean replicatable, boolean newRouter, RedoConfirmation redoConfirmation, boolean handleExisting, Object lockObject)
            throws TransactionException, UnusableEntryException, RemoteException, SAException {
        synchronized (lockObject) {
            // Runs only outside cache policy 1 and memory-only storage, the configurations that
            // processEntryRequest never retries. The existing entry is read and resolved while
            // this lock is already held, which is why resolveExistingEntry is told not to lock
            // again.
            if (handleExisting && engine.storage.m_CachePolicy != 1 && !engine.storage.memoryOnly) {
                EntryHolder existingEH = engine.storage.readEntry(context, eh);
                if (existingEH != null) {
                    if (!resolveExistingEntry(context, eh, replicatable, lockObject, existingEH, true))
                        throw new EntryAlreadyInSpaceException(eh.m_UID, eh.m_ClassName);
                }
            }

            //                  insert the entry into the space
            boolean replicate = false;
            // Worked case: with a replicator, fullReplication false, a replicatable class and
            // newRouter false, replicate is true. Flip newRouter to true and replicate becomes
            // false.
            if (engine.replicator != null) {
                // Without a replicator nothing is replicated. Otherwise a newRouter insert is
                // never replicated, even when its class is replicatable.
                replicate = (engine.replicator.fullReplication || replicatable) && !newRouter;
            }
            // The last argument is true only when handleExisting is set and no existence check ran
            // above, that is, under cache policy 1 or memory-only storage. In that case the write
            // itself is asked to deal with an existing entry.
            engine.storage.writeEntry(context, eh, replicate, redoConfirmation, handleExisting && (engine.storage.m_CachePolicy == 1 || engine.storage.memoryOnly));

            //                    Update the update times table.
            if (handleExisting && engine.storage.usesCache() && engine.recentDeletes.remove(eh.m_UID) != null) {
                // recentDeletes (recently removed UIDs) is checked only when handleExisting is set and
                // the cache may evict. The update time is recorded only when that removal found a mapping.
                engine.updateTimes.put(eh.m_UID, Long.valueOf(SystemTime.timeMillis()));
            }

            // The FIFO number is assigned after storeEntry and while the entry lock is held, and
            // the context's cursor is given the same number. Nothing is assigned unless sequential
            // FIFO transactions are on.
            if (engine.isSequentialFifoXtns() && engine.storage.isFifoClass(eh.m_ClassNumeration)) {
                // The last FIFO transaction number is read and attached to this UID while the
                // entry lock is held.
                long num = engine.storage.getLastFifoXtnNumber();
                engine.storage.updateFifoXtnEntryInfo(eh.m_UID, num);

                // The context's fifoClock is optional; when present it records the same number so
                // the caller can see it.
                if (context.fifoClock != null)
                    context.fifoClock.setLastXtnNumber(num);
            }
        }
    }

    /**
     * Returns true when the UID may be inserted (no entry, or the entry had expired and was
     * removed here) and false when an unexpired entry is present. When unlocked is true the caller
     * already holds the entry lock and supplies existingEH, so no lock is taken here.
     */
    private boolean resolveExistingEntry(OperationContext context, EntryHolder eh, boolean replicatable, Object lockObject, EntryHolder existingEH, boolean unlocked)
            throws TransactionException, UnusableEntryException, RemoteException, SAException {
        // Under cache policy 1 an entry not supplied by the caller is read before locking. When
        // unlocked is true the entry is read here as well, and the locked branch is skipped.
        if (existingEH == null && (engine.storage.m_CachePolicy == 1 || unlocked)) {
            existingEH = engine.storage.readEntry(context, eh);
            if (existingEH == null)
                return true;
            // Under cache policy 1 the existing holder itself becomes the monitor, replacing the
            // lock object the caller passed in.
            if (!unlocked && (engine.storage.m_CachePolicy == 1))
                lockObject = existingEH;
        }

        if (!unlocked) {
            synchronized (lockObject) {
                // Outside cache policy 1 the entry is read again inside the lock, because an
                // earlier read happened unlocked and the entry may have gone since. A missing
                // entry counts as resolved.
                if (engine.storage.m_CachePolicy != 1) {
                    existingEH = engine.storage.readEntry(context, (existingEH != null) ? existingEH : eh);
                    if (existingEH == null)
                        return true;
                }

                // The comparison is strict. With now at 1000, an expiration of 1001 is still live
                // and returns false, while 1000 counts as expired and is removed.
                if (existingEH.m_ExpirationTime > SystemTime.timeMillis())
                    return false;

                // An entry already flagged deleted is not removed a second time, but the UID still
                // counts as free.
                if (!existingEH.m_Deleted)
                    engine.removeEntry(context, existingEH, existingEH.m_ExpirationTime, false, false, null, replicatable, true, true, false, false);
                return true;
            }
        } else {
            // Same expiry and removal rule as the locked branch. The caller's lock already
            // serialises it.
            if (existingEH.m_ExpirationTime > SystemTime.timeMillis())
                return false;

            if (!existingEH.m_Deleted)
                engine.removeEntry(context, existingEH, existingEH.m_ExpirationTime, false, false, null, replicatable, true, true, false, false);
            return true;
        }
    }

    /**
     * Handle/process a read template operation (read/readIfExist).
     */
    public void handleRead(OperationContext context, OperationResult result, TemplateHolder template) {
        // The expiration field is the timeout flag: zero means a one-shot read with no waiting,
        // and any other value enables the if-exists search.
        boolean ifExist = template.m_ExpirationTime != 0;

        Object lockObject = null;
        try {
            EntryHolder tempEH = null;

            // The initial if-exists flag is set only while findEntry runs, and the inner finally
            // clears it even when findEntry throws. notifyTemplateWaiter checks this flag and
            // leaves the answer to this thread while it is set.
            try {
                if (ifExist)
                    template.setInitialIfExistSearchActive();
                try {
                    tempEH = engine.findEntry(context, template, ifExist, false, false);
                } finally {
                    if (ifExist)
                        template.resetInitialIfExistSearchActive();
                }
            } catch (TransactionException ex) {
                // A TransactionException or TemplateDeletedException ends the read without any
                // answer from this method.
                return;
            } catch (TemplateDeletedException e) {
                return;
            }

            // A non-null result means findEntry found a match, so no no-match answer is sent here.
            if (tempEH != null)
                return;

            // check if the operation was canceled by scanTemplate()
            if (template.m_Deleted)
                return;

            // With a zero timeout there is nothing to wait for, so the caller gets an empty answer
            // at once.
            if (template.m_ExpirationTime == 0) {
                engine.answerTemplate(template, null, null); //no match...
                return;
            }
            //            Lock the entry
            lockObject = engine.entryCache.getLockObject(template.m_UID, template, true);

            // Under the template lock: if the template is no longer an answer holder, someone else
            // has answered it. If it has no waiting-for links, nothing can later release it, so it
            // is answered empty now.
            synchronized (lockObject) {
                if (!template.m_IsAnswerHolder)
                    return;
                else if (!template.m_HasWaitingFor) {
                    engine.answerTemplate(template, null, null); //no match...
                    return;
                }
            }
            // if operation is not issued by a clustered proxy
            if (!engine.isFromClusteredProxy(template)) {
                // Callers from a clustered proxy leave result.committed false; everyone else has
                // it set under the template lock.
                synchronized (lockObject) {
                    result.committed = true;
                }
            }

            // Registering the expiration last means the template is only timed out once all the
            // checks above have passed.
            engine.expirationManager.setTemplateExpiration(template, template.m_ExpirationTime);
            return;
        } catch (Exception ex) {
            // Any other failure is logged and then answered with the exception, so the waiting
            // caller is not left without a reply.
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, "internal error failed to removeTemplate: ", ex);

            engine.answerTemplate(template, null, ex);
        } finally {
            // Template lock objects are released with true, as they were acquired with the
            // template as state.
            if (lockObject != null)
                engine.entryCache.releaseLockObject(template.m_UID, true);
        }
    }

    /**
     * Runs the template scans for a written or updated entry taken from the queue. It optionally
     * runs a FIFO scan with an op code picked by isUpdate, then a match scan using the packet's
     * transaction only if that transaction is still active. The pooled context is returned in
     * finally.
     */
    private void handleWritePacket(UpdateEvent packet) throws SAException, EntryDeletedException
    {
        OperationContext context = null;
        EntryHolder eh = packet.entryHolder;

        try {
            context = engine.contextPool.acquire();
            int op_code = 0;
            // Worked case: for an update with no FIFO take templates, op_code becomes 4 but doScan
            // is false, so no FIFO scan runs. For a write with FIFO write templates, the scan runs
            // with op_code 3.
            if (packet.fifoScanPending) {
                boolean doScan = true;
                // The op code and its gating switch depend on isUpdate: FIFO take for one, FIFO
                // write for the other.
                if (packet.isUpdate) {
                    op_code = 4;
                    if (!engine.storage.hasFifoTakeTemplates())
                        doScan = false;
                } else {
                    op_code = 3;
                    if (!engine.storage.hasFifoWriteTemplates())
                        doScan = false;
                }

                // Scans packet.originalEntry when set, otherwise the written holder.
                if (doScan)
                    engine.scanTemplates(context, (packet.originalEntry != null) ? packet.originalEntry : eh, IndexKinds.FIFO_SCAN, packet.serverTransaction, true, (short) 0, op_code, false);
            }


            // A missing or inactive transaction is replaced by null for the match scan only. The
            // FIFO scan above uses packet.serverTransaction as given.
            ServerTransaction xtn = packet.serverTransaction;
            // The transaction is looked up under engine.lock, the same lock commitTransaction and
            // abortTransaction take when removing it.
            if (xtn != null) {
                synchronized (engine.lock) {
                    XtnEntry xtnEntry = (XtnEntry) engine.transactionTable.get(packet.serverTransaction);
                    if (xtnEntry == null || !xtnEntry.m_Active) {
                        xtn = null;
                    }
                }
            }

            try {
                // A deleted entry simply ends matching for this packet. The notify templates are
                // filtered and their events typed by the notify codes: 4 updated, 3 written.
                engine.scanTemplates(context, eh, IndexKinds.MATCH_SCAN, xtn, false, (short) 0, (packet.isUpdate) ? 4 : 3, false);
            } catch (EntryDeletedException ignored) {
            }
        } finally {
            // The context is released even when a scan throws, so the pool does not lose contexts.
            if (context != null)
                engine.contextPool.release(context);
        }
    }

    /**
     * Scans token indexes with op code 5 for an entry that was taken, using packet.target when set
     * and otherwise the holder. The packet's transaction is passed as given, without the active
     * check that notifyEntryEvent makes.
     */
    private void handleTakeNotifyPacket(EntryUpdateEvent packet)
            throws Exception {
        OperationContext context = null;
        EntryHolder eh = packet.entryHolder;
        // Returns before a cache context is acquired when no take notify is registered.
        if (!engine.storage.hasTakeNotify())
            return;

        try {
            context = engine.contextPool.acquire();
            int op_code = 5;
            // The boolean true and scan type 0 are the same values handleWritePacket uses for its
            // FIFO scan.
            engine.scanTemplates(context, (packet.target != null) ? packet.target : eh, IndexKinds.TOKEN_INDEXES, packet.serverTransaction, true, (short) 0, op_code, false);
        } finally {
            if (context != null)
                engine.contextPool.release(context);
        }
    }

    /**
     * Forwards the packet's holder and transaction to notifyEntryEvent, so it has the same early
     * exit and transaction check.
     */
    private void handleRecoveryPacket(TransactionEntryOperation packet)
            throws Exception {
        notifyEntryEvent(packet.entryHolder, packet.serverTransaction);
    }

    /**
     * Runs a FIFO scan with op code 6 and scan type 2 for one entry. It does nothing unless FIFO
     * read templates exist, and an inactive or unknown transaction is replaced by null before
     * scanning.
     */
    public void notifyEntryEvent(EntryHolder eh, ServerTransaction xtn)
            throws Exception {
        OperationContext context = null;
        if (!engine.storage.hasFifoReadTemplates())
            return;

        // The lookup is made under engine.lock, matching the lock used when transactions are
        // removed.
        if (xtn != null) {
            synchronized (engine.lock) {
                XtnEntry xtnEntry = (XtnEntry) engine.transactionTable.get(xtn);
                if (xtnEntry == null || !xtnEntry.m_Active) {
                    xtn = null;
                }
            }
        }

        try {
            context = engine.contextPool.acquire();
            int op_code = 6;
            engine.scanTemplates(context, eh, IndexKinds.FIFO_SCAN, xtn, true, (short) 2, op_code, false);
        } finally {
            if (context != null)
                engine.contextPool.release(context);
        }
    }

    /**
     * Handles a read/take that waits for a match. If no matching entry is found in the space, the
     * template is inserted and waits until a match arrives or it expires.
     */
    public void handleReadIfExists(OperationResult result, TemplateHolder tmpl) {
        // Blocking read or take. Outline: search the space; on no match with time left, store the
        // template with its expiration; search again if a write may have raced the insert; settle
        // any pending FIFO buffer; finally mark the result committed so the caller waits. Failures
        // in storage remove the template again.
        Object lockObject = null;
        OperationContext context = null;

        try {
            //            Find a matching entry in the space
            context = engine.contextPool.acquire();

            // The pooled context may carry state from an earlier operation, so it is reset before
            // the search.
            context.reset();

            EntryHolder tempEH = null;
            // Taken before the first search, so any write stamped at this time or later is treated
            // as possibly missed.
            long startOpTime = SystemTime.timeMillis();

            try {
                // Under sequential FIFO transactions a FIFO template records the last FIFO
                // transaction number at the start of the search.
                if (engine.isSequentialFifoXtns() && tmpl.isFifoSearch()) {
                    tmpl.setInitialFifoSearchActive();
                    tmpl.setFifoXtnNumberOnSearchStart(engine.storage.getLastFifoXtnNumber());
                }

                tempEH = engine.findEntry(context, tmpl, false, false, false);
            } catch (TransactionException ex)
            {
                return;
            } catch (TemplateDeletedException e) {
                return;
            }

            if (tempEH != null)
                return;

            // Worked case with now at 1000: an expiration of 0 or 1000 is answered empty at once;
            // 1001 goes on to insert the template.
            if (tmpl.m_ExpirationTime == 0) {
                engine.answerTemplate(tmpl, null, null); //no match...
                return;
            } else if (tmpl.m_ExpirationTime <= SystemTime.timeMillis()) {
                engine.answerTemplate(tmpl, null, null); //no match...
                return;
            }

            // The pending FIFO buffer is installed before the template is written, so it is in
            // place from the moment the template is stored.
            if (engine.isSequentialFifoXtns() && tmpl.isFifoSearch()) {
                tmpl.setPendingFifoSearchObject(new RecentEntryBuffer());
                tmpl.resetFifoXtnNumberOnSearchStart();
            }

            // If template came from transaction then validate it is still active
            if (tmpl.m_XidOriginated != null) {
                // Lock order is engine.lock, then the template lock, as in processEntryRequest.
                // The transaction cannot be removed while the template is being stored for it.
                synchronized (engine.lock) {
                    XtnEntry xtnEntry = (XtnEntry) engine.transactionTable.get(tmpl.m_XidOriginated);
                    if (xtnEntry == null || !xtnEntry.m_Active) {
                        Exception ex = new TransactionException("The transaction is not active: " + tmpl.m_XidOriginated);
                        engine.answerTemplate(tmpl, null, ex);
                        return;
                    }

                    //            Lock the entry
                    lockObject = engine.entryCache.getLockObject(tmpl.m_UID, tmpl, true);
                    synchronized (lockObject) {
                        // Storing the template and setting its expiration under the same lock
                        // means no other thread sees the template stored without a timeout.
                        engine.storage.writeTemplate(context, tmpl, false, null);
                        engine.expirationManager.setTemplateExpiration(tmpl, tmpl.m_ExpirationTime);
                    }
                }
            } else {
                lockObject = engine.entryCache.getLockObject(tmpl.m_UID, tmpl, true);
                synchronized (lockObject) {
                    engine.storage.writeTemplate(context, tmpl, false, null);
                    engine.expirationManager.setTemplateExpiration(tmpl, tmpl.m_ExpirationTime);
                }
            }
            try {
                boolean scanAllSpace = false;
                // A write stamped at or after startOpTime may have landed between the first search
                // and the template insert and so been missed by both. For example, with a start of
                // 1000, a lastTimestamp of 1000 forces the second search, while 999 does not.
                if (engine.lastTimestamp >= startOpTime)
                    scanAllSpace = true;
                if (scanAllSpace) {
                    if (engine.isSequentialFifoXtns() && tmpl.isFifoSearch())
                        tmpl.setFifoXtnNumberOnSearchStart(engine.storage.getLastFifoXtnNumber());
                    tempEH = engine.findEntry(context, tmpl, false, true, false);
                }

                // This branch runs only for a FIFO search that is still unanswered, was actually
                // inserted and is not deleted. If the pending buffer caught entries, a
                // template-match FIFO record is stored and notified; otherwise the buffer is
                // dropped.
                if (tmpl.isFifoSearch() && tempEH == null && tmpl.isInsertedTemplate() && !tmpl.m_Deleted) {
                    if (tmpl.getPendingFifoSearchObject() != null) {
                        try {
                            // The template lock is taken again for the buffer check and released
                            // in the inner finally.
                            lockObject = engine.entryCache.getLockObject(tmpl.m_UID, tmpl, true);

                            synchronized (lockObject) {
                                if (tmpl.getPendingFifoSearchObject() != null && tmpl.getPendingFifoSearchObject().hasEntries() && !tmpl.m_Deleted) {
                                    RecentFifoManager.FifoRecentEntryData frud = engine.fifoRecentEntries.newTemplateMatchFifoData(null, tmpl, tmpl.m_TemplateOperation, tmpl.m_XidOriginated, false);
                                    engine.fifoRecentEntries.storeAndNotify(frud);
                                } else {
                                    tmpl.removePendingFifoSearchObject(true);
                                }
                            }
                        } finally {
                            if (lockObject != null)
                                engine.entryCache.releaseLockObject(tmpl.m_UID, true);
                        }
                    }
                }

                // The result is marked committed only when the second search did not find a match.
                if (tempEH == null) {
                    if (!engine.isFromClusteredProxy(tmpl)) {
                        synchronized (lockObject) {
                            result.committed = true;
                        }
                    }
                }
            } catch (TransactionException ex) {
            } catch (TemplateDeletedException e) {
            }
        } //end try outer
        catch (SAException ex) {
            // After logging, the caller gets the storage exception. A template stored with a
            // timeout is then removed so it cannot be answered again later.
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, "internal error: ", ex);

            engine.answerTemplate(tmpl, null, ex);

            if (context != null) {
                // Templates with a zero timeout were never stored, so only those with a timeout
                // are removed here.
                if (tmpl.m_ExpirationTime != 0) {
                    try {
                        engine.storage.removeTemplate(context, tmpl, false, null);
                    } catch (SAException ex2) {
                        if (logger.isLoggable(Level.SEVERE))
                            logger.log(Level.SEVERE, "Internal Error failed to removeTemplate: ", ex2);
                    }
                }
            }
        } finally {
            // A failure to return the context is only logged, so it does not replace the answer
            // already sent.
            if (context != null) {
                try {
                    engine.contextPool.release(context);
                } catch (SAException ex) {
                    if (logger.isLoggable(Level.SEVERE))
                        logger.log(Level.SEVERE, "Internal Error - failed to freeCacheContext: ", ex);

                }
            }

            if (lockObject != null) {
                engine.entryCache.releaseLockObject(tmpl.m_UID, true);
            }
        }
    }

    /**
     * Read or take with if-exists semantics. FIFO templates go to handleFifoReadIfExists; the rest
     * search once and answer empty when nothing is waiting, otherwise set the expiration and leave
     * the template to be released by notifications.
     */
    public void handleReadTakeIfExists(OperationResult result, TemplateHolder tmpl) {
        if (tmpl.isFifoSearch()) {
            handleFifoReadIfExists(result, tmpl);
            return;
        }

        OperationContext context = null;

        Object lockObject = null;

        try {
            context = engine.contextPool.acquire();

            //        Check in space if the template matches
            EntryHolder tempEH = null;
            // A non-zero timeout turns on the initial if-exists flag only for the findEntry call.
            boolean ifExist = tmpl.m_ExpirationTime != 0;

            try {
                if (ifExist)
                    tmpl.setInitialIfExistSearchActive();
                try {
                    tempEH = engine.findEntry(context, tmpl, ifExist, false, false);
                } finally {
                    if (ifExist)
                        tmpl.resetInitialIfExistSearchActive();
                }
            } catch (TransactionException ex) {
                return; //exception - do nothing
            } catch (TemplateDeletedException e) {
                return;
            }

            if (tempEH != null)
                return;

            // check if the operation was canceled by scanTemplate()
            if (tmpl.m_Deleted)
                return;

            // A zero timeout is answered only if the template is still an answer holder; otherwise
            // another path has replied.
            if (tmpl.m_ExpirationTime == 0) {
                if (tmpl.m_IsAnswerHolder)
                    engine.answerTemplate(tmpl, null, null); //no match...
                return;
            }

            //        Lock the entry
            lockObject = engine.entryCache.getLockObject(tmpl.m_UID, tmpl, true);

            // While the template lock is held, a template with no waiting-for links cannot be
            // released later, so it is answered here. A template aimed at one UID gets an
            // EntryNotInSpaceException with a final argument of 0; others get an empty answer.
            synchronized (lockObject) {
                if (!tmpl.m_IsAnswerHolder)
                    return;
                else if (!tmpl.m_HasWaitingFor) {
                    boolean returnOnlyUid = (tmpl.m_UidToOperateBy != null);

                    if (returnOnlyUid) {
                        EntryNotInSpaceException ex = new EntryNotInSpaceException(tmpl.m_UidToOperateBy, engine.typeTable.getSpaceName(), false);
                        engine.answerTemplate(tmpl, null, ex, 0); //no match...
                    } else
                        engine.answerTemplate(tmpl, null, null); //no match...

                    // Only a template that was actually inserted, and is not already deleted, is
                    // removed, stamped with the current time.
                    if (tmpl.isInsertedTemplate() && !tmpl.m_Deleted)
                        engine.removeTemplate(context, tmpl, SystemTime.timeMillis(), false, null);

                    return;
                }
            }
            // if operation is not issued by a clustered proxy
            if (!engine.isFromClusteredProxy(tmpl)) {
                synchronized (lockObject) {
                    result.committed = true;
                }
            }

            // The expiration is registered only after the template is known to still have
            // waiting-for links.
            engine.expirationManager.setTemplateExpiration(tmpl, tmpl.m_ExpirationTime);
        } catch (SAException ex) {
            // The caller is answered with the storage exception before it is logged.
            engine.answerTemplate(tmpl, null, ex);
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, "Internal error handling read/take-if-exists.", ex);
        } finally {
            if (context != null) {
                try {
                    engine.contextPool.release(context);
                } catch (SAException ex) {
                    if (logger.isLoggable(Level.SEVERE))
                        logger.log(Level.SEVERE, "Failed to free cache context: ", ex);
                }
            }

            if (lockObject != null) {
                engine.entryCache.releaseLockObject(tmpl.m_UID, true);
            }
        }
    }

    /**
     * FIFO variant of the if-exists read. It keeps the initial if-exists flag set from the first
     * search until after the pending-buffer wait, so notifications do not answer the template
     * while it is being settled. It then makes the same waiting-for check as
     * handleReadTakeIfExists.
     */
    private void handleFifoReadIfExists(OperationResult result, TemplateHolder tmpl) {
        OperationContext context = null;

        Object lockObject = null;

        try {
            //        Find a matching entry in the space
            context = engine.contextPool.acquire();

            context.reset();
            // Set before the first search and cleared in the finally that follows the
            // pending-buffer handling.
            tmpl.setInitialIfExistSearchActive();

            EntryHolder tempEH = null;
            long startOpTime = SystemTime.timeMillis();

            try {
                // Under sequential FIFO transactions the last FIFO transaction number at the start
                // of the search is recorded on the template.
                if (engine.isSequentialFifoXtns() && tmpl.isFifoSearch()) {
                    tmpl.setInitialFifoSearchActive();
                    tmpl.setFifoXtnNumberOnSearchStart(engine.storage.getLastFifoXtnNumber());
                }

                // A match on this first search ends the operation with no answer from this method.
                tempEH = engine.findEntry(context, tmpl, false, false, false);
            } catch (TransactionException ex)
            {
                return;
            } catch (TemplateDeletedException e) {
                return;
            }

            if (tempEH != null)
                return;

            if (tmpl.m_ExpirationTime == 0) {
                engine.answerTemplate(tmpl, null, null); //no match...
                return;
            } else if (tmpl.m_ExpirationTime <= SystemTime.timeMillis()) {
                engine.answerTemplate(tmpl, null, null); //no match...
                return;
            }

            if (engine.isSequentialFifoXtns() && tmpl.isFifoSearch()) {
                tmpl.setPendingFifoSearchObject(new RecentEntryBuffer());
                tmpl.resetFifoXtnNumberOnSearchStart();
            }

            // If template came from transaction then validate it is still active
            if (tmpl.m_XidOriginated != null) {
                synchronized (engine.lock) {
                    XtnEntry xtnEntry = (XtnEntry) engine.transactionTable.get(tmpl.m_XidOriginated);
                    if (xtnEntry == null || !xtnEntry.m_Active) {
                        Exception ex = new TransactionException("The transaction is not active: " + tmpl.m_XidOriginated);
                        engine.answerTemplate(tmpl, null, ex);
                        return;
                    }

                    //            Lock the entry
                    lockObject = engine.entryCache.getLockObject(tmpl.m_UID, tmpl, true);
                    synchronized (lockObject) {
                        engine.storage.writeTemplate(context, tmpl, false, null);
                        engine.expirationManager.setTemplateExpiration(tmpl, tmpl.m_ExpirationTime);
                    }
                }
            } else {
                lockObject = engine.entryCache.getLockObject(tmpl.m_UID, tmpl, true);
                synchronized (lockObject) {
                    engine.storage.writeTemplate(context, tmpl, false, null);
                    engine.expirationManager.setTemplateExpiration(tmpl, tmpl.m_ExpirationTime);
                }
            }
            try {
                boolean scanAllSpace = false;
                // Reached from handleReadTakeIfExists, isFifoSearch is true, so this second search
                // runs on every such call, not only after a racing write.
                if (engine.lastTimestamp >= startOpTime || tmpl.isFifoSearch())
                    scanAllSpace = true;
                if (scanAllSpace) {
                    if (engine.isSequentialFifoXtns() && tmpl.isFifoSearch())
                        tmpl.setFifoXtnNumberOnSearchStart(engine.storage.getLastFifoXtnNumber());
                    // Unlike handleReadIfExists, this second search passes true as the if-exists
                    // flag.
                    tempEH = engine.findEntry(context, tmpl, true, true, false);
                }

                try {
                    if (tempEH == null && tmpl.isInsertedTemplate() && !tmpl.m_Deleted) {
                        if (tmpl.getPendingFifoSearchObject() != null) {
                            try {
                                RecentEntryBuffer entrybuffer = null;
                                lockObject = engine.entryCache.getLockObject(tmpl.m_UID, tmpl, true);

                                synchronized (lockObject) {
                                    // Buffered entries are turned into a template-match FIFO
                                    // record while the template lock is held; an empty buffer is
                                    // dropped.
                                    if (tmpl.getPendingFifoSearchObject().hasEntries() && !tmpl.m_Deleted) {
                                        entrybuffer = tmpl.getPendingFifoSearchObject();
                                        RecentFifoManager.FifoRecentEntryData frud = engine.fifoRecentEntries.newTemplateMatchFifoData(null, tmpl, tmpl.m_TemplateOperation, tmpl.m_XidOriginated, false);
                                        engine.fifoRecentEntries.storeAndNotify(frud);
                                    } else {
                                        tmpl.removePendingFifoSearchObject(true);
                                    }
                                }
                                // The wait happens after the synchronized block, so the template's
                                // monitor is not held while this thread waits on the buffer.
                                if (entrybuffer != null)
                                    entrybuffer.await();
                            } finally {
                                if (lockObject != null)
                                    engine.entryCache.releaseLockObject(tmpl.m_UID, true);
                            }
                        }
                    }
                } finally {
                    tmpl.resetInitialIfExistSearchActive();
                }

                // A fresh lock is taken for the final check, which is made after the initial
                // if-exists flag has been cleared.
                lockObject = engine.entryCache.getLockObject(tmpl.m_UID, tmpl, true);
                synchronized (lockObject) {
                    if (!tmpl.m_IsAnswerHolder)
                        return;
                    else if (!tmpl.m_HasWaitingFor) {
                        boolean returnOnlyUid = (tmpl.m_UidToOperateBy != null);

                        if (returnOnlyUid) {
                            EntryNotInSpaceException ex = new EntryNotInSpaceException(tmpl.m_UidToOperateBy, engine.typeTable.getSpaceName(), false);
                            engine.answerTemplate(tmpl, null, ex, 0); //no match...
                        } else
                            engine.answerTemplate(tmpl, null, null); //no match...
                        if (tmpl.isInsertedTemplate() && !tmpl.m_Deleted)
                            engine.removeTemplate(context, tmpl, SystemTime.timeMillis(), false, null);
                        return;
                    }
                }
                // As in the other handlers, only callers that are not clustered proxies get
                // result.committed set, and only when no match was found.
                if (tempEH == null) {
                    if (!engine.isFromClusteredProxy(tmpl)) {
                        synchronized (lockObject) {
                            result.committed = true;
                        }
                    }
                }
            } catch (TransactionException ex) {
            } catch (TemplateDeletedException e) {
            }
        }//end try outer
        catch (SAException ex) {
            // A storage failure is answered with the exception, and a stored template with a
            // timeout is removed again.
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, "internal error: ", ex);

            engine.answerTemplate(tmpl, null, ex);

            if (context != null) {
                if (tmpl.m_ExpirationTime != 0) {
                    try {
                        engine.storage.removeTemplate(context, tmpl, false, null);
                    } catch (SAException ex2) {
                        if (logger.isLoggable(Level.SEVERE))
                            logger.log(Level.SEVERE, "Internal Error failed to removeTemplate: ", ex2);
                    }
                }
            }
        } finally {
            if (context != null) {
                try {
                    engine.contextPool.release(context);
                } catch (SAException ex) {
                    if (logger.isLoggable(Level.SEVERE))
                        logger.log(Level.SEVERE, "Internal Error - failed to freeCacheContext: ", ex);

                }
            }

            if (lockObject != null) {
                engine.entryCache.releaseLockObject(tmpl.m_UID, true);
            }
        }
    }

    /**
     * Stores a notify template for the requester. If the request names a transaction that is
     * unknown or inactive, the owner is answered with a TransactionException and nothing is
     * registered. Otherwise the template is written under engine.lock and the template lock, in
     * that order.
     */
    private void handleNotifyRequest(NotifyRegistration2 notifyRequest) throws SAException {
        OperationContext context = null;
        Object lockObject = null;

        try {
            context = engine.contextPool.acquire();

            //                check if within a TX
            if (notifyRequest.serverTransaction != null) {
                synchronized (engine.lock) {
                    XtnEntry xtnEntry = (XtnEntry) engine.transactionTable.get(notifyRequest.serverTransaction);
                    // The owner's pending answer gets the exception directly, since this handler
                    // runs off the caller's thread.
                    if (xtnEntry == null || !xtnEntry.m_Active) {    //tx is not OK
                        TransactionException ex = new TransactionException("The transaction is not active: " + notifyRequest.serverTransaction);
                        engine.setAnswer(notifyRequest.owner, null, null, null, ex);
                        return;
                    }

                    //         Lock the template entry
                    lockObject = engine.entryCache.getLockObject(notifyRequest.entryHolder.m_UID, notifyRequest.entryHolder, true);

                    synchronized (lockObject) {
                        registerNotifyTemplate(context, notifyRequest);
                    }
                }
            } else {
                //         Lock the template entry
                lockObject = engine.entryCache.getLockObject(notifyRequest.entryHolder.m_UID, notifyRequest.entryHolder, true);
                synchronized (lockObject) {
                    registerNotifyTemplate(context, notifyRequest);
                }
            }
        } catch (SAException ex) {
            // The owner is answered first, then the exception is rethrown to onBusPacket, which
            // only logs it.
            engine.setAnswer(notifyRequest.owner, null, null, null, ex);
            throw ex;
        } finally {
            if (context != null)
                engine.contextPool.release(context);

            if (lockObject != null)
                engine.entryCache.releaseLockObject(notifyRequest.entryHolder.m_UID, true);
        }//finally close
    }

    /**
     * Writes the notify template, creates its lease and answers the owner with an event
     * registration. It must run under the template's lock, which both callers hold.
     */
    private void registerNotifyTemplate(OperationContext context, NotifyRegistration2 notifyRequest) throws SAException {
        TemplateHolder th = (TemplateHolder) notifyRequest.entryHolder;
        boolean replicate = false;
        // Worked case: a replicator with replicateNotifyTemplates true and a persistent request
        // gives false; the same request marked not persistent gives true.
        if (engine.replicator != null)
            replicate = engine.replicator.replicateNotifyTemplates && !notifyRequest.persistent;

        engine.storage.writeTemplate(context, th, replicate, notifyRequest.redoConfirmation);
        //            save notify registration lease

        Lease lease = (Lease) engine.expirationManager.createLease(th, th.m_ExpirationTime, false);
        // The registration carries the template's event id, lease, sequence number and UID, with a
        // null source.
        EventRegistration evtReg = new com.mileren.events.GSEventRegistration(th.m_EventId, null/*src*/, lease, th.m_SequenceNumber, th.m_UID);

        //            add registration to the pending answers
        engine.setAnswer(notifyRequest.owner, null, null, evtReg, null);
    }

    /**
     * Commits a transaction in order. First its executed templates are answered and removed. Then
     * its entries get a FIFO scan. Each entry is then reread, disconnected from the transaction
     * under its lock and matched against waiting and normal templates. Deferred FIFO matching
     * follows, and finally the transaction is released and dropped from both tables under
     * engine.lock.
     */
    private void commitTransaction(TransactionWrapper wrapper) throws SAException
    {
        OperationContext context = null;
        ISAdapterIterator iter = null;
        TemplateIterator templatesIter = null;

        Object lockObject = null;
        Object entryLockObject = null;

        TreeMap entriesForNotify = null;
        TreeMap templatesMap = null;

        try {
            context = engine.contextPool.acquire();

            // Read without engine.lock. Its m_CommitRollbackTimeStamp is the cut-off used below to
            // treat templates and entries as expired.
            XtnEntry xtnEntry = (XtnEntry) engine.transactionTable.get(wrapper.serverTransaction);

            //                Commit executed templates
            try {
                //   get all the transaction executed templates
                iter = engine.storage.makeXtnIterator(context, wrapper.serverTransaction, IndexKinds.TEMPLATES);

                if (iter != null) {
                    // The iterator's result is first held in lockObject and then cleared before
                    // locking. That way the finally does not release a lock that was never taken
                    // if getLockObject throws.
                    while ((lockObject = iter.next()) != null) {
                        TemplateHolder template = (TemplateHolder) lockObject;
                        lockObject = null;

                        try {
                            //lockObject are stored in the template
                            lockObject = engine.entryCache.getLockObject(template.m_UID, template, true);

                            synchronized (lockObject) {
                                if (template.m_Deleted)  //already deleted
                                    continue;
                                // Worked case with a commit stamp of 1000: a template expiring at
                                // 900 gets an empty answer and is removed at 900; one expiring at
                                // 1500 is answered with a TransactionException and removed at
                                // 1000.
                                if (template.m_ExpirationTime <= xtnEntry.m_CommitRollbackTimeStamp) {
                                    engine.answerTemplate(template, null, null);//expired template - no answer
                                    engine.removeTemplate(context, template, template.m_ExpirationTime, false, null);
                                } else {
                                    engine.answerTemplate(template, null, new TransactionException()); //not expired
                                    engine.removeTemplate(context, template, xtnEntry.m_CommitRollbackTimeStamp, false, null);
                                }
                            }
                        } finally {
                            //unlock if needed
                            if (lockObject != null) {
                                //lockObject are stored in the template
                                engine.entryCache.releaseLockObject(template.m_UID, true);
                                // Cleared so the next template starts with no lock recorded.
                                lockObject = null;
                            }
                        }
                    }
                }
            } finally {
                if (iter != null)
                    iter.close();
                iter = null;
            }

            try {
                iter = engine.storage.makeXtnEntriesIter(context, wrapper.serverTransaction, 3);

                EntryHolder nextEntry = null;
                if (iter != null) {
                    // Entries whose expiration is at or before the commit stamp are skipped by the
                    // FIFO pass.
                    while ((nextEntry = (EntryHolder) iter.next()) != null) {
                        //Advise fifo entries which require special handling
                        if (nextEntry.m_ExpirationTime <= xtnEntry.m_CommitRollbackTimeStamp)
                            continue;

                        try {
                            engine.lastTimestamp = SystemTime.timeMillis();
                            int op_code = 0;
                            // The write-lock operation picks both the op code and the template
                            // kind that must exist. A continue inside this switch moves the
                            // enclosing while loop on to the next entry.
                            switch (nextEntry.m_WriteLockOperation) {
                                case 4:
                                case 5:
                                    if (!engine.storage.hasFifoTemplates())
                                        continue;
                                    op_code = 5;

                                    break;
                                // Write-lock operation 7 maps to op code 4 and needs FIFO take
                                // templates; any value not listed maps to op code 3 and needs FIFO
                                // write templates.
                                case 7:
                                    if (!engine.storage.hasFifoTakeTemplates())
                                        continue;
                                    op_code = 4;

                                    break;
                                default:
                                    if (!engine.storage.hasFifoWriteTemplates())
                                        continue;
                                    op_code = 3;

                                    break;
                            }

                            // Scan type 0 is used when cross-transaction FIFO notify is on, 2 when
                            // it is off.
                            int scanType = 0;
                            if (!engine.crossXtnsNotifyFifo)
                                scanType = 2;

                            // The scan gets no transaction, since the entry is being committed.
                            engine.scanTemplates(context, nextEntry, IndexKinds.FIFO_SCAN, null, true, (short) scanType, op_code, true);
                        } catch (EntryDeletedException ignored) {
                        }
                    }
                }
            } finally {
                if (iter != null)
                    iter.close();
                iter = null;
            }

            try {
                //get the list of transaction entries in the entry cache
                iter = engine.storage.makeXtnEntriesIterFiltered(context, wrapper.serverTransaction, 2, true);

                // A null holder from getEntryHolder ends the whole loop, not just the current
                // entry.
                PEntry nextEntry = null;
                if (iter != null) {
                    while ((nextEntry = (PEntry) iter.next()) != null) {
                        EntryHolder entryHolder = engine.storage.getEntryHolder(nextEntry);
                        if (entryHolder == null)
                            break;

                        EntryHolder eh = null;
                        String entryUID = entryHolder.m_UID;

                        try {
                            entryLockObject = null;
                            // The lock is chosen by cache policy, the same way processEntryRequest
                            // chooses it, so commit and insert serialise on the same object.
                            if (engine.storage.m_CachePolicy == 1)
                                entryLockObject = engine.entryCache.getLockObject(entryHolder.m_UID, entryHolder /*state for FIFO caching*/, true);
                            else
                                entryLockObject = engine.entryCache.getLockObjectByUid((Object) entryHolder.m_UID);

                            //synchronize between the entry insert to the space and its template matching
                            synchronized (entryLockObject) {

                                // The entry is reread under the lock; one that has gone in the
                                // meantime is skipped.
                                eh = engine.storage.readEntry(context, entryHolder);
                                if (eh == null)
                                    continue;
                                // An entry expired at commit time is handed to processEntry with
                                // its own expiration and its class's replicatable flag. It is not
                                // disconnected from the transaction or scanned, and the class must
                                // be in the type table.
                                if (eh.m_ExpirationTime <= xtnEntry.m_CommitRollbackTimeStamp) {
                                    TypeTableEntry typeEntry = (TypeTableEntry) engine.typeTable.getTypeTable().get(eh.m_ClassName);
                                    engine.processEntry(context, eh, eh.m_ExpirationTime, false, false, null, typeEntry.m_Replicatable, true);
                                    continue;
                                }
                                // The entry is detached from the transaction before any template
                                // sees it. Waiting templates are notified here only when the entry
                                // both has waiting-for links and its UID is in updateTimes.
                                engine.storage.disconnectEntryFromXtn(context, eh, wrapper.serverTransaction, true);

                                //check if this entry is in the update times table
                                boolean fromUpdateTimes = engine.updateTimes.containsKey(eh.m_UID);
                                if (eh.m_HasWaitingFor && fromUpdateTimes)
                                    engine.notifyWaitingTemplates(context, eh, nextEntry);
                            } //synch entrylock
                        }   //trying finally unlock
                        finally {
                            if (entryLockObject != null)
                                engine.entryCache.releaseLockObject(entryUID, engine.storage.m_CachePolicy == 1);

                            entryLockObject = null;
                        }

                        // Checked after the entry lock is released, so the template pass below
                        // runs without that lock.
                        if (eh.m_HasWaitingFor) {
                            boolean stillHaveWaitingFor = false;
                            boolean entryDeleted = false;
                            try {
                                // The lookup returns the templates for this entry and its cache
                                // record; a null iterator skips straight to the match scan.
                                templatesIter = engine.storage.newEntryLookup(context, eh, nextEntry);
                                if (templatesIter != null) {
                                    EntryWrapper wrapperTmpl = null;
                                    TemplateHolder tmpl = null;
                                    while ((wrapperTmpl = templatesIter.getCurrent()) != null) {
                                        // Deleted templates still go to notifyTemplateMatch. With
                                        // sequential FIFO transactions on, FIFO templates are
                                        // skipped entirely.
                                        tmpl = engine.storage.getTemplateHolder(wrapperTmpl);
                                        //check on tmpl may be deleted when reach here
                                        if (tmpl.m_Deleted) {
                                            // A deleted template still goes through
                                            // notifyTemplateMatch. That path calls
                                            // notifyTemplateWaiter, which unlinks the waiting-for
                                            // link before returning on the deleted flag.
                                            notifyTemplateMatch(context, eh, nextEntry, tmpl, wrapperTmpl);
                                            continue;
                                        } else if (tmpl.m_FifoTemplate && engine.isSequentialFifoXtns()) {
                                            continue;
                                        }

                                        // With sequential FIFO transactions off, the first fifo
                                        // template found for an entry defers the whole entry to
                                        // templatesMap and skips that template. Later fifo
                                        // templates for the same entry fall through and are
                                        // executed right here.
                                        if (tmpl.m_FifoTemplate) {
                                            // The map is created only when a FIFO template is
                                            // first met, and it maps the entry holder to its cache
                                            // record for processFifoPending.
                                            if (templatesMap == null)
                                                templatesMap = new TreeMap(holderComparator);

                                            // stillHaveWaitingFor is per entry, so only the first
                                            // FIFO template of an entry triggers the deferral.
                                            if (!stillHaveWaitingFor) {
                                                stillHaveWaitingFor = true;
                                                templatesMap.put(eh, nextEntry);
                                                continue;
                                            }
                                        }

                                        try   //a deleted entry stops this scan
                                        {
                                            // Conflicts, missing matches, FIFO and
                                            // transaction-state exceptions are ignored and the
                                            // next template is tried. EntryDeletedException is the
                                            // only one that stops this entry.
                                            engine.executeOperation(context, tmpl, eh, true, true, false, true);
                                        } catch (TransactionConflictException ex) {
                                        } catch (TemplateDeletedException ex2) {
                                        } catch (TransactionNotActiveException ex3) {
                                        } catch (NoMatchException ex4) {
                                        } catch (FifoException fe) {
                                        } catch (EntryDeletedException e) {
                                            // Setting entryDeleted also skips the match scan below
                                            // for this entry.
                                            entryDeleted = true;
                                            break;
                                        }
                                    }   //while
                                }
                            } finally {
                                if (templatesIter != null)
                                    templatesIter.close();
                            }
                            // the regular scan below runs only when the waiting-for scan was not stopped
                            if (entryDeleted)
                                continue;
                        }

                        try {
                            engine.lastTimestamp = SystemTime.timeMillis();
                            // The match scan gets no transaction. context.pendingFifoTemplates is
                            // read right after it to decide whether FIFO matching for this entry
                            // is deferred.
                            engine.scanTemplates(context, eh, IndexKinds.MATCH_SCAN, null, false, (short) 0, 0, true);
                            if (!engine.isSequentialFifoXtns() && context.pendingFifoTemplates) {
                                if (entriesForNotify == null)
                                    entriesForNotify = new TreeMap(holderComparator);

                                // The holder is both key and value. Deferred entries are scanned
                                // later, in holderComparator order, after every entry of the
                                // transaction has had its normal scan.
                                entriesForNotify.put(eh, eh);
                            }
                        } catch (EntryDeletedException ignored) {
                        }
                    }   //while
                }   //if
            } finally {
                if (iter != null)
                    iter.close();
                iter = null;
            }

            //          Process fifo pending
            if (entriesForNotify != null || templatesMap != null)
                processFifoPending(context, entriesForNotify, templatesMap);

            //              Unlock the entries in this xtn
            engine.storage.releaseXtn(context, wrapper.serverTransaction, xtnEntry.m_SingleParticipant);

            // Unlike abort, the table cleanup runs when the transaction has more than one
            // participant or the engine is not active.
            if (!xtnEntry.m_SingleParticipant || !engine.active) {
                engine.storage.handleXtnTable(context, wrapper.serverTransaction, null, 3);
            }

            // The class table entry and the transaction table entry are removed together under
            // engine.lock.
            synchronized (engine.lock) {
                // processEntryRequest, handleNotifyRequest and the blocking reads check the
                // transaction table under this lock, so after this point they reject new work for
                // the transaction.
                engine.xtnIdTable.remove(xtnEntry.m_UIDStr);
                engine.transactionTable.remove(wrapper.serverTransaction);
            }
        } finally {
            if (context != null)
                engine.contextPool.release(context);
        }
    }

    /**
     * Runs the FIFO matching that commit and abort deferred. Entries from the templates map get
     * each of their live FIFO templates executed, in comparator order. Entries from the entries
     * map then get a match scan with scan type 1. Both maps are emptied as they are processed.
     */
    private void processFifoPending(OperationContext context, TreeMap entriesFifo, TreeMap templatesFifo)
            throws SAException {
        TemplateIterator templatesIter = null;

        if (templatesFifo != null) {// find pending fifos
            while (!templatesFifo.isEmpty()) {
                // Taking firstKey and then removing it consumes the map in comparator order until
                // it is empty.
                EntryHolder eh = (EntryHolder) templatesFifo.firstKey();
                PEntry entry = (PEntry) templatesFifo.get(eh);
                templatesFifo.remove(eh);
                // Entries deleted since they were deferred are skipped.
                if (eh == null || eh.m_Deleted)
                    continue;
                try {
                    templatesIter = engine.storage.newEntryLookup(context, eh, entry);
                    if (templatesIter != null) {
                        EntryWrapper wrapperTmpl = null;
                        TemplateHolder tmpl = null;
                        // The lookup is made again here, so templates added or deleted since the
                        // deferral are seen as they are now.
                        while ((wrapperTmpl = templatesIter.getCurrent()) != null) {
                            tmpl = engine.storage.getTemplateHolder(wrapperTmpl);
                            if (tmpl.m_Deleted)
                                continue;

                            // Non-FIFO templates were already executed during the commit or abort
                            // pass, so only FIFO ones are run here.
                            if (!tmpl.m_FifoTemplate)
                                continue;

                            try   //a deleted entry stops this scan
                            {
                                // The ignored exceptions and the stop on EntryDeletedException
                                // follow the same rules as the commit and abort passes.
                                engine.executeOperation(context, tmpl, eh, true, true, false, true);
                            } catch (TransactionConflictException ex) {
                            } catch (TemplateDeletedException ex2) {
                            } catch (TransactionNotActiveException ex3) {
                            } catch (NoMatchException ex4) {
                            } catch (FifoException fe) {
                            } catch (EntryDeletedException ex5) {
                                break;
                            }
                        }   //while
                    }
                } finally {
                    if (templatesIter != null)
                        templatesIter.close();
                    templatesIter = null;
                }
            }
        }
        // Scan fifo notifications pending on that entry
        if (entriesFifo != null) {
            // Consumed in comparator order, like the templates map.
            while (!entriesFifo.isEmpty()) {
                EntryHolder eh = (EntryHolder) entriesFifo.firstKey();
                entriesFifo.remove(eh);
                if (eh.m_Deleted)
                    continue;
                try {
                    // Scan type 1 is used here, where the earlier pass used 0.
                    engine.scanTemplates(context, eh, IndexKinds.MATCH_SCAN, null, false, (short) 1, 0, true);
                } catch (EntryDeletedException ignored) {
                }
            }
        }
    }

    /**
     * Publishes FIFO recent-entry records for a transaction's entries. Entries expired at the
     * commit stamp are skipped, as are entries whose class lacks FIFO support or whose operation
     * has no matching template kind. The rest get a record flagged skipMainFifo.
     */
    public void prepareFifoRecentData(OperationContext context, ServerTransaction xtn, XtnEntry xtnEntry)
            throws SAException {
        // Returns at once when none of the three FIFO template kinds exist.
        if (!engine.storage.hasFifoWriteTemplates() && !engine.storage.hasFifoTakeTemplates() && !engine.storage.hasFifoTemplates())
            return;

        ISAdapterIterator iter = null;
        TypeTableEntry typeEntry = null;

        try {
            // Uses the same iterator kind (3) as the commit FIFO pass.
            iter = engine.storage.makeXtnEntriesIter(context, xtn, 3);

            if (iter != null) {
                EntryHolder eh = null;
                while ((eh = (EntryHolder) iter.next()) != null) {
                    // The same at-or-before expiry cut-off as commit.
                    if (eh.m_ExpirationTime <= xtnEntry.m_CommitRollbackTimeStamp)
                        continue;

                    EntryHolder eh2 = null;
                    int writeAction = 0;

                    // Worked case: write-lock operation 4 or 5 needs FIFO write templates and
                    // gives action 4; 7 needs FIFO take templates and gives 7; anything else needs
                    // FIFO templates and gives 1.
                    switch (eh.m_WriteLockOperation) {
                        case 4:
                        case 5:
                            if (!engine.storage.hasFifoWriteTemplates())
                                continue;

                            // The type entry is kept across entries and looked up again only when
                            // the class name changes.
                            if (typeEntry == null || !typeEntry.m_ClassName.equals(eh.m_ClassName))
                                typeEntry = engine.getTypeEntry(eh.m_ClassName);

                            if (!typeEntry.m_FifoSupported)
                                continue;

                            writeAction = 4;
                            break;
                        case 7:
                            if (!engine.storage.hasFifoTakeTemplates())
                                continue;

                            if (typeEntry == null || !typeEntry.m_ClassName.equals(eh.m_ClassName))
                                typeEntry = engine.getTypeEntry(eh.m_ClassName);

                            if (!typeEntry.m_FifoSupported)
                                continue;

                            writeAction = 7;
                            break;
                        default:
                            if (!engine.storage.hasFifoTemplates())
                                continue;

                            if (typeEntry == null || !typeEntry.m_ClassName.equals(eh.m_ClassName))
                                typeEntry = engine.getTypeEntry(eh.m_ClassName);

                            if (!typeEntry.m_FifoSupported)
                                continue;

                            writeAction = 1;
                            break;
                    }

                    // Every action except 4 gets its own copy of the holder; action 4 passes the
                    // holder itself.
                    if (writeAction != 4)
                        eh2 = new EntryHolder(eh);
                    else
                        eh2 = eh;

                    RecentFifoManager.FifoRecentEntryData fd = engine.fifoRecentEntries.newTemplateFifoData(eh, writeAction, true, eh2, null);
                    // Set before storeAndNotify so the flag is in effect when the record is
                    // stored.
                    fd.skipMainFifo = true;
                    engine.fifoRecentEntries.storeAndNotify(fd);
                }
            }
        } finally {
            if (iter != null)
                iter.close();
        }
    }

    /**
     * Collects one FIFO record per live entry of the transaction and then stores those whose
     * holders are not deleted, stamping each with the transaction's FIFO number. Which
     * write-locked entries are left out depends on actionDone.
     */
    public void collectFifoRecentData(OperationContext context, ServerTransaction xtn, XtnEntry xtnEntry, boolean actionDone)
            throws SAException {
        ISAdapterIterator iter = null;
        Object entryLockObject = null;

        // Read before the entry count check, even though it is used only after the loop.
        long xtnEntTs = engine.storage.getFifoXtnNumber(xtn);

        // A transaction with no entries returns before any map or iterator is created.
        if (engine.storage.getXtnEntriesCount(xtn) == 0) {
            return;
        }

        // Keyed by holder through holderComparator, so the stores below run in that order.
        TreeMap recent = new TreeMap(holderComparator);

        try {
            //get the list of transaction entries in the entry cache
            iter = engine.storage.makeXtnEntriesIterFiltered(context, xtn, 5, true);

            PEntry nextEntry = null;
            if (iter != null) {
                while ((nextEntry = (PEntry) iter.next()) != null) {
                    EntryHolder entryHolder = engine.storage.getEntryHolder(nextEntry);
                    // A null holder ends the loop, as in commit.
                    if (entryHolder == null)
                        break;
                    String entryUID = entryHolder.m_UID;
                    EntryHolder eh = null;
                    try {
                        entryLockObject = null;
                        if (engine.storage.m_CachePolicy == 1)
                            entryLockObject = engine.entryCache.getLockObject(entryHolder.m_UID, entryHolder /*state for FIFO caching*/, true);
                        else
                            entryLockObject = engine.entryCache.getLockObjectByUid((Object) entryHolder.m_UID);

                        //synchronize between the entry insert to the space and its template matching
                        synchronized (entryLockObject) {
                            // Reread under the lock; an entry that is gone is skipped.
                            eh = engine.storage.readEntry(context, entryHolder);
                            if (eh == null)
                                continue;

                            if (eh.m_ExpirationTime <= xtnEntry.m_CommitRollbackTimeStamp)
                                continue;

                            boolean lockedByThisXtn = false;
                            if (eh.m_WriteLockOwner != null && eh.m_WriteLockOwner.equals(xtn))
                                lockedByThisXtn = true;

                            // Worked case: before the action (actionDone false), entries this
                            // transaction write-locked with operation 4 or 5 are left out; after
                            // it, those locked with operation 1 or 7 are left out. Entries locked
                            // by another transaction are kept either way.
                            if (!actionDone && lockedByThisXtn &&
                                    (eh.m_WriteLockOperation == 4 ||
                                            eh.m_WriteLockOperation == 5))
                                continue;

                            if (actionDone && lockedByThisXtn &&
                                    (eh.m_WriteLockOperation == 1 ||
                                            eh.m_WriteLockOperation == 7))
                                continue;
                        }
                    }   //trying finally unlock
                    finally {
                        if (entryLockObject != null)
                            engine.entryCache.releaseLockObject(entryUID, engine.storage.m_CachePolicy == 1);

                        entryLockObject = null;
                    }
                    // Stamped for each entry that passes the filters, whether or not FIFO
                    // templates exist.
                    engine.lastTimestamp = SystemTime.timeMillis();

                    // A record is built only when FIFO templates exist, so with none the map stays
                    // empty and nothing is stored.
                    if (engine.storage.hasFifoTemplates())
                        recent.put(eh, engine.fifoRecentEntries.newTemplateMatchFifoData(eh, null, 1, null, true));
                }
            }
            //Store the collected FIFO data of the entries that were not deleted
            for (Iterator entries = recent.entrySet().iterator(); entries.hasNext(); ) {
                Map.Entry entry = (Map.Entry) entries.next();
                EntryHolder eh = (EntryHolder) entry.getKey();
                // Deletion is checked after all entry locks are released, so an entry deleted
                // meanwhile is dropped.
                if (eh.m_Deleted)
                    continue;
                RecentFifoManager.FifoRecentEntryData fd = (RecentFifoManager.FifoRecentEntryData) entry.getValue();
                // The record's expiration is set to the transaction's FIFO number before it is
                // stored.
                fd.setExpirationTime(xtnEntTs);
                engine.fifoRecentEntries.storeAndNotify(fd);
            }
        } finally {
            if (iter != null)
                iter.close();
        }
    }

    /**
     * Records the transaction's FIFO number against each of its entries, using the same actionDone
     * filter as collectFifoRecentData. It returns early when the transaction has no entries or its
     * FIFO number is unset.
     */
    public void releaseWriteLocks(OperationContext context, ServerTransaction xtn, XtnEntry xtnEntry, boolean actionDone) throws SAException {
        long xtnEntTs = engine.storage.getFifoXtnNumber(xtn);
        Object entryLockObject = null;
        ISAdapterIterator iter = null;

        if (engine.storage.getXtnEntriesCount(xtn) == 0 || xtnEntTs == FifoXtnTracker.UNSET_TIME)
            return;

        try {
            //get the list of transaction entries in the entry cache
            iter = engine.storage.makeXtnEntriesIterFiltered(context, xtn, 5, true);

            PEntry nextEntry = null;
            if (iter != null) {
                while ((nextEntry = (PEntry) iter.next()) != null) {
                    // The holder is used as the iterator yields it, without a reread through
                    // readEntry.
                    EntryHolder eh = engine.storage.getEntryHolder(nextEntry);
                    if (eh == null)
                        break;
                    // Stamped before each entry is locked.
                    engine.lastTimestamp = SystemTime.timeMillis();
                    try {
                        if (engine.storage.m_CachePolicy == 1)
                            entryLockObject = engine.entryCache.getLockObject(eh.m_UID, eh /*state for FIFO caching*/, true);
                        else
                            entryLockObject = engine.entryCache.getLockObjectByUid((Object) eh.m_UID);

                        //synchronize between the entry insert to the space and its template matching
                        synchronized (entryLockObject) {
                            boolean lockedByThisXtn = false;
                            // Ownership is tested under the entry lock; it decides both the filter
                            // below and which lock number the FIFO number is recorded as.
                            if (eh.m_WriteLockOwner != null && eh.m_WriteLockOwner.equals(xtn))
                                lockedByThisXtn = true;

                            if (!actionDone && lockedByThisXtn &&
                                    (eh.m_WriteLockOperation == 4 ||
                                            eh.m_WriteLockOperation == 5))
                                continue;

                            if (actionDone && lockedByThisXtn &&
                                    (eh.m_WriteLockOperation == 1 ||
                                            eh.m_WriteLockOperation == 7))
                                continue;

                            // The transaction's FIFO number is recorded as the entry's
                            // write-lock number when it held the write lock, else as its
                            // read-lock number.
                            engine.storage.addFifoXtnEntryInfo(eh.m_UID, xtnEntTs, !lockedByThisXtn);
                        }
                    }   //trying finally unlock
                    finally {
                        // Released by UID with the same cache-policy flag used to acquire it.
                        if (entryLockObject != null)
                            engine.entryCache.releaseLockObject(eh.m_UID, engine.storage.m_CachePolicy == 1);

                        entryLockObject = null;
                    }
                }
            }
        } finally {
            if (iter != null)
                iter.close();
        }
    }

    /**
     * Removes the entries this transaction write-locked with operation 4 or 5, stamping the
     * removal with the commit-rollback timestamp.
     */
    public void restoreXtnEntries(OperationContext context, ServerTransaction xtn) throws SAException {
        ISAdapterIterator iter = null;
        Object lock = null;
        EntryHolder eh = null;
        // Read without engine.lock; its timestamp is the one used for every removal below.
        XtnEntry xtnEntry = (XtnEntry) engine.transactionTable.get(xtn);

        try {
            // Iterator kind 4, unfiltered.
            iter = engine.storage.makeXtnEntriesIterFiltered(context, xtn, 4, false);

            if (iter != null) {
                while ((eh = (EntryHolder) iter.next()) != null) {
                    lock = null;
                    // A cheap unlocked filter skips entries with no owner or another operation
                    // before any lock is taken.
                    if (eh.m_WriteLockOwner == null)
                        continue;
                    if (eh.m_WriteLockOperation != 4 &&
                            eh.m_WriteLockOperation != 5)
                        continue;

                    String uid = eh.m_UID;
                    try {
                        if (engine.storage.m_CachePolicy == 1)
                            lock = engine.entryCache.getLockObject(eh.m_UID, eh/*state for FIFO caching*/, true);
                        else
                            lock = engine.entryCache.getLockObjectByUid((Object) eh.m_UID);

                        synchronized (lock) {
                            // Owner and operation are checked again under the lock, since they may
                            // have changed after the unlocked filter.
                            if (eh.m_WriteLockOwner == null || !eh.m_WriteLockOwner.equals(xtn))
                                continue;
                            if (eh.m_WriteLockOperation != 4 &&
                                    eh.m_WriteLockOperation != 5)
                                continue;

                            TypeTableEntry typeEntry = (TypeTableEntry) engine.typeTable.getTypeTable().get(eh.m_ClassName);
                            // The replicatable flag comes from the entry's class in the type
                            // table, so the class must be registered there.
                            engine.removeEntry(context, eh, xtnEntry.m_CommitRollbackTimeStamp, false, false, null, typeEntry.m_Replicatable, false, true, false, true);
                        }
                    } finally {
                        if (lock != null)
                            engine.entryCache.releaseLockObject(uid, engine.storage.m_CachePolicy == 1);
                        lock = null;
                    }
                }
            }
        } finally {
            if (iter != null)
                iter.close();
        }
    }

    /**
     * Aborts a transaction with the same steps as commitTransaction but without the FIFO scan of
     * its entries. Its live templates are answered with a TransactionException naming the
     * transaction. The release and table cleanup depend on whether the transaction was already
     * prepared.
     */
    private void abortTransaction(EngineXtnOperation wrapper) throws SAException {
        OperationContext context = null;
        ISAdapterIterator iter = null;
        TemplateIterator templatesIter = null;

        Object lockObject = null;
        Object entryLockObject = null;

        // Looked up before a context is acquired and outside engine.lock.
        XtnEntry xtnEntry = (XtnEntry) engine.transactionTable.get(wrapper.serverTransaction);

        TreeMap entriesForNotify = null;
        TreeMap templatesMap = null;

        try {
            // The context is returned in the outer finally even if an inner phase throws.
            context = engine.contextPool.acquire();
            //                Process executed templates
            try {
                //   get all the transaction executed templates
                iter = engine.storage.makeXtnIterator(context, wrapper.serverTransaction, IndexKinds.TEMPLATES);

                if (iter != null) {
                    while ((lockObject = iter.next()) != null) {
                        TemplateHolder template = (TemplateHolder) lockObject;
                        lockObject = null;

                        try {
                            //lockObject are stored in the template
                            lockObject = engine.entryCache.getLockObject(template.m_UID, template, true);

                            synchronized (lockObject) {
                                if (template.m_Deleted)  //already deleted
                                    continue;
                                // Same cut-off as commit: a template expiring at or before the
                                // rollback stamp is answered empty and removed at its own
                                // expiration.
                                if (template.m_ExpirationTime <= xtnEntry.m_CommitRollbackTimeStamp) {
                                    engine.answerTemplate(template, null, null);//expired template - no answer
                                    engine.removeTemplate(context, template, template.m_ExpirationTime, false, null);
                                } else {
                                    // Unlike commit, the exception carries a message naming the
                                    // transaction.
                                    engine.answerTemplate(template, null, new TransactionException("Transaction not active : " + xtnEntry.m_Transaction));
                                    engine.removeTemplate(context, template, xtnEntry.m_CommitRollbackTimeStamp, false, null);
                                }
                            }
                        } finally {
                            //unlock if needed
                            if (lockObject != null)
                                engine.entryCache.releaseLockObject(template.m_UID, true);//lockObject are stored in the template
                        }
                    }
                }
            } finally {
                if (iter != null)
                    iter.close();
                iter = null;
            }

            try {
                //get the list of transaction entries in the entry cache
                iter = engine.storage.makeXtnEntriesIterFiltered(context, wrapper.serverTransaction, 2, true);

                // The per-entry pass matches commitTransaction's: reread under lock, handle
                // expired entries, disconnect, run the waiting templates with FIFO deferral, then
                // the match scan.
                PEntry nextEntry = null;
                if (iter != null) {
                    while ((nextEntry = (PEntry) iter.next()) != null) {
                        EntryHolder entryHolder = engine.storage.getEntryHolder(nextEntry);
                        if (entryHolder == null)
                            break;

                        EntryHolder eh = null;
                        String entryUID = entryHolder.m_UID;
                        try {
                            entryLockObject = null;
                            if (engine.storage.m_CachePolicy == 1)
                                entryLockObject = engine.entryCache.getLockObject(entryHolder.m_UID, entryHolder /*state for FIFO caching*/, true);
                            else
                                entryLockObject = engine.entryCache.getLockObjectByUid((Object) entryHolder.m_UID);

                            //synchronize between the entry insert to the space and its template matching
                            synchronized (entryLockObject) {
                                eh = engine.storage.readEntry(context, entryHolder);
                                if (eh == null)
                                    continue;

                                // An expired entry is processed at its own expiration and skips
                                // the disconnect and scans.
                                if (eh.m_ExpirationTime <= xtnEntry.m_CommitRollbackTimeStamp) {
                                    TypeTableEntry typeEntry = (TypeTableEntry) engine.typeTable.getTypeTable().get(eh.m_ClassName);
                                    engine.processEntry(context, eh, eh.m_ExpirationTime, false, false, null, typeEntry.m_Replicatable, true);
                                    continue;
                                }
                                engine.storage.disconnectEntryFromXtn(context, eh, wrapper.serverTransaction, true);

                                //check if this entry is in the update times table
                                boolean fromUpdateTimes = engine.updateTimes.containsKey(eh.m_UID);
                                if (eh.m_HasWaitingFor && fromUpdateTimes)
                                    engine.notifyWaitingTemplates(context, eh, nextEntry);
                            } //synch entrylock
                        }   //trying finally unlock
                        finally {
                            if (entryLockObject != null)
                                engine.entryCache.releaseLockObject(entryUID, engine.storage.m_CachePolicy == 1);

                            entryLockObject = null;
                        }

                        // The template pass runs after the entry lock is released, as in commit.
                        if (eh.m_HasWaitingFor) {
                            boolean stillHaveWaitingFor = false;
                            boolean entryDeleted = false;
                            try {
                                templatesIter = engine.storage.newEntryLookup(context, eh, nextEntry);
                                if (templatesIter != null) {
                                    EntryWrapper wrapperTmpl = null;
                                    TemplateHolder tmpl = null;
                                    while ((wrapperTmpl = templatesIter.getCurrent()) != null) {
                                        tmpl = engine.storage.getTemplateHolder(wrapperTmpl);
                                        //check on tmpl may be deleted when reach here
                                        if (tmpl.m_Deleted) {
                                            // Deleted templates are unlinked through
                                            // notifyTemplateMatch instead of being executed.
                                            notifyTemplateMatch(context, eh, nextEntry, tmpl, wrapperTmpl);
                                            continue;
                                        } else if (tmpl.m_FifoTemplate && engine.isSequentialFifoXtns()) {
                                            continue;
                                        }

                                        if (tmpl.m_FifoTemplate) {
                                            if (templatesMap == null)
                                                templatesMap = new TreeMap(holderComparator);

                                            if (!stillHaveWaitingFor) {
                                                stillHaveWaitingFor = true;
                                                templatesMap.put(eh, nextEntry);
                                                continue;
                                            }
                                        }

                                        try   //a deleted entry stops this scan
                                        {
                                            engine.executeOperation(context, tmpl, eh, true, true, false, true);
                                        } catch (TransactionConflictException ex) {
                                        } catch (TemplateDeletedException ex2) {
                                        } catch (NoMatchException ex4) {
                                        } catch (FifoException fe) {
                                        } catch (TransactionNotActiveException ex3) {
                                        } catch (EntryDeletedException e) {
                                            entryDeleted = true;
                                            break;
                                        }
                                    }   //while
                                }
                            } finally {
                                if (templatesIter != null)
                                    templatesIter.close();
                            }
                            // the regular scan below runs only when the waiting-for scan was not stopped
                            if (entryDeleted)
                                continue;
                        }

                        try {
                            engine.lastTimestamp = SystemTime.timeMillis();
                            // The match scan uses a null transaction, and entries flagged by
                            // context.pendingFifoTemplates are deferred as in commit.
                            engine.scanTemplates(context, eh, IndexKinds.MATCH_SCAN, null, false, (short) 0, 0, true);
                            if (!engine.isSequentialFifoXtns() && context.pendingFifoTemplates) {
                                if (entriesForNotify == null)
                                    entriesForNotify = new TreeMap(holderComparator);

                                entriesForNotify.put(eh, eh);
                            }
                        } catch (EntryDeletedException ignored) {
                        }
                    }   //while
                }   //if
            } finally {
                if (iter != null)
                    iter.close();
                iter = null;
            }

            //          Process fifo pending
            if (entriesForNotify != null || templatesMap != null)
                processFifoPending(context, entriesForNotify, templatesMap);

            //              Unlock the entries in this xtn
            engine.storage.releaseXtn(context, wrapper.serverTransaction, !xtnEntry.m_AlreadyPrepared);

            // The cleanup with argument 3 runs only when the transaction had been prepared, which
            // is also when releaseXtn gets false.
            if (xtnEntry.m_AlreadyPrepared)
                engine.storage.handleXtnTable(context, wrapper.serverTransaction, null, 3);

            // Removed from both tables under engine.lock, which the write and notify paths check.
            synchronized (engine.lock) {
                engine.xtnIdTable.remove(xtnEntry.m_UIDStr);
                engine.transactionTable.remove(wrapper.serverTransaction);
            }
        } finally {
            if (context != null)
                engine.contextPool.release(context);
        }
    }

    /**
     * Removes every entry returned by iterator kind 1 for the transaction, each under its lock.
     * The replicatable argument is false.
     */
    public void rollbackEntries(OperationContext context, ServerTransaction xtn) throws SAException {
        Object entryLockObject = null;
        EntryHolder eh = null;
        // The rollback timestamp here decides between the two removal calls.
        XtnEntry xtnEntry = (XtnEntry) engine.transactionTable.get(xtn);
        ISAdapterIterator iterator = null;

        try {
            // A null iterator means there is nothing to remove.
            iterator = engine.storage.makeXtnEntriesIter(context, xtn, 1);

            if (iterator != null) {
                while ((eh = (EntryHolder) iterator.next()) != null) {
                    try {
                        if (engine.storage.m_CachePolicy == 1)
                            entryLockObject = engine.entryCache.getLockObject(eh.m_UID, eh /*state for FIFO caching*/, true);
                        else
                            entryLockObject = engine.entryCache.getLockObjectByUid((Object) eh.m_UID);

                        synchronized (entryLockObject) {
                            // Worked case with a rollback stamp of 1000: an entry expiring at 900
                            // is removed at 900 with the eighth argument true; one expiring at
                            // 1500 is removed at 1000 with it false.
                            if (eh.m_ExpirationTime <= xtnEntry.m_CommitRollbackTimeStamp)
                                engine.removeEntry(context, eh, eh.m_ExpirationTime, false, false, null, false, true, true, false, true);
                            else
                                engine.removeEntry(context, eh, xtnEntry.m_CommitRollbackTimeStamp, false, false, null, false, false, true, false, true);
                        }
                    } finally {
                        if (entryLockObject != null)
                            engine.entryCache.releaseLockObject(eh.m_UID, engine.storage.m_CachePolicy == 1);
                        entryLockObject = null;
                    }
                }
            }
        } finally {
            if (iterator != null)
                iterator.close();
        }
    }

    /**
     * A packet that carries an entry releases templates waiting on that entry; one without an
     * entry releases its template from every entry that the template's iterator returns.
     */
    private void handleUpdatePacket(WaitingNotification packet) throws SAException {
        OperationContext context = null;

        try {
            context = engine.contextPool.acquire();

            // packet.template may be null, in which case notifyTemplateMatch looks up all
            // templates for the entry.
            if (packet.entryHolder != null) {
                notifyTemplateMatch(context, packet.entryHolder, packet.entry, packet.template, packet.templateWrapper);
            } else {
                notifyMatchingEntries(context, packet.template, packet.templateWrapper);
            }
        } finally {
            if (context != null)
                engine.contextPool.release(context);
        }
    }

    /**
     * Takes the entry lock, then passes one template, or every template the lookup returns for the
     * entry when none is given, to notifyTemplateWaiter. That method takes each template's lock,
     * so the lock order here is entry first, then template.
     */
    private void notifyTemplateMatch(OperationContext context, EntryHolder entryHolder, PEntry pentry, TemplateHolder template, EntryWrapper wrapper)
            throws SAException {
        TemplateIterator templatesIter = null;
        Object lockObject = null;

        try {
            // The lock is chosen by cache policy, as in processEntryRequest.
            if (engine.storage.m_CachePolicy == 1)
                lockObject = engine.entryCache.getLockObject(entryHolder.m_UID, entryHolder /*state for FIFO caching*/, true);
            else
                lockObject = engine.entryCache.getLockObjectByUid((Object) entryHolder.m_UID);

            synchronized (lockObject) {

                // A null template means each template found for this entry is unlinked.
                if (template == null) {
                    templatesIter = engine.storage.newEntryLookup(context, entryHolder, pentry);

                    // With no templates the method returns; the finally still releases the entry
                    // lock.
                    if (templatesIter == null)
                        return;

                    // The loop reads getCurrent until it returns null and never advances the
                    // iterator itself here.
                    EntryWrapper wrapperTmpl = null;
                    while ((wrapperTmpl = templatesIter.getCurrent()) != null) {
                        notifyTemplateWaiter(context, entryHolder, pentry, engine.storage.getTemplateHolder(wrapperTmpl), wrapperTmpl);
                    }   //while
                } else
                    notifyTemplateWaiter(context, entryHolder, pentry, template, wrapper);
            }  // synchronized
        } finally {
            // The entry lock is released before the template iterator is closed.
            if (lockObject != null) {
                engine.entryCache.releaseLockObject(entryHolder.m_UID, engine.storage.m_CachePolicy == 1);
            }
            // Closed only when a lookup was made, which is only on the null-template path.
            if (templatesIter != null)
                templatesIter.close();
        }
    }

    /**
     * Walks the entries the template iterator yields and unlinks the template from each one under
     * that entry's lock. It holds one entry lock at a time.
     */
    private void notifyMatchingEntries(OperationContext context, TemplateHolder template, EntryWrapper wrapper)
            throws SAException {
        EntryScanIterator entriesIter = null;
        PEntry entry = null;
        Object lockObject = null;

        try {
            entriesIter = engine.storage.newTemplateIterator(context, template, wrapper);

            // A null iterator means there are no entries to process.
            if (entriesIter == null)
                return;

            // The loop ends at the first null from nextEntry.
            while ((entry = entriesIter.nextEntry()) != null) {
                EntryHolder eh = engine.storage.getEntryHolder(entry);


                // The lock is chosen per entry by cache policy and released before the next entry.
                try {
                    if (engine.storage.m_CachePolicy == 1)
                        lockObject = engine.entryCache.getLockObject(eh.m_UID, eh /*state for FIFO caching*/, true);
                    else
                        lockObject = engine.entryCache.getLockObjectByUid((Object) eh.m_UID);

                    synchronized (lockObject) {
                        notifyTemplateWaiter(context, eh, entry, template, wrapper);
                    }
                } finally {
                    if (lockObject != null) {
                        engine.entryCache.releaseLockObject(eh.m_UID, engine.storage.m_CachePolicy == 1);
                        lockObject = null;
                    }
                }
            }
        } finally {
            if (entriesIter != null)
                entriesIter.close();
        }
    }

    /**
     * Under the template lock, removes one waiting-for link. If that leaves the template live with
     * no links and no initial if-exists search running, the template is answered empty and
     * removed. For example, a template waiting on two entries stays after the first unlink and is
     * answered after the second, assuming each unlink clears one link.
     */
    private void notifyTemplateWaiter(OperationContext context, EntryHolder entry, PEntry pentry, TemplateHolder template, EntryWrapper wrapper) throws SAException {
        // The template lock is taken with the template as state and released with true in finally.
        Object lockObject = engine.entryCache.getLockObject(template.m_UID, template, true);
        try {
            synchronized (lockObject) {
                // The link is removed first, so it is gone even when the template turns out
                // deleted.
                engine.storage.unlinkWaitingFor(context, entry, pentry, template, wrapper);

                // A deleted template has already been settled elsewhere, so nothing is answered.
                if (template.m_Deleted)
                    return;

                // Links remain, so the template keeps waiting for the other entries.
                if (template.m_HasWaitingFor)
                    return;
                // not an if-exists search: answer and remove the template
                if (!template.isInitialIfExistSearchActive()) {
                    // A UID-targeted template gets EntryNotInSpaceException; others get an empty
                    // answer.
                    boolean returnOnlyUid = (template.m_UidToOperateBy != null);

                    if (returnOnlyUid) {
                        EntryNotInSpaceException ex = new EntryNotInSpaceException(template.m_UidToOperateBy, engine.typeTable.getSpaceName(), false);
                        engine.answerTemplate(template, null, ex, 0); //no match...
                    } else
                        engine.answerTemplate(template, null, null); //no match...

                    // The template is removed with the current time after it is answered.
                    engine.removeTemplate(context, template, SystemTime.timeMillis(), false, null);
                }
            }  // synchronized
        } finally {
            // lockObject is set before the try, so this release always follows a successful
            // acquire.
            if (lockObject != null)
                engine.entryCache.releaseLockObject(template.m_UID, true);
        }
    }

    /**
     * Entry point for the task-queue consumer. Any packet that is not a TransactionState throws
     * ClassCastException here, before onBusPacket's catch can log it.
     */
    public void dispatch(Object packet) {
        onBusPacket((TransactionState) packet);
    }
}
