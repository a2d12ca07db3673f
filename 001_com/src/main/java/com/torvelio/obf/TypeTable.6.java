package com.torvelio.obf;

import com.torvelio.core.AnswerPacket;
import com.torvelio.core.EntryDeletedException;
import com.torvelio.core.EntryHolder;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.FifoException;
import com.torvelio.core.JSpaceImpl;
import com.torvelio.core.NoMatchException;
import com.torvelio.core.TemplateDeletedException;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.TransactionConflictException;
import com.torvelio.core.TransactionNotActiveException;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.XtnEntry;
import com.torvelio.core.cache.PEntry;
import com.torvelio.core.client.EntryVersionConflictException;
import com.torvelio.core.client.ExternalizableTransaction;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.cluster.Replicator;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.UIDStringFactory;
import com.torvelio.kernel.time.SystemTime;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.server.ServerTransaction;
import net.sf.retrotranslator.runtime.java.lang._Long;

public class TypeTable
{
    private static final Logger logger = Logger.getLogger("com.mileren.core.engine");


    /** storage engine */
    public CacheEngine storage;

    public Hashtable classTable;
    public Hashtable transactionTable;

    public Hashtable localTxnExpirations;
    public UIDStringFactory uidFactory;

    /**
     * Written on every update without holding lock; volatile so readers see the latest time.
     */
    public volatile long lastTimestamp;

    /** lock of data structures */
    public Object lock;

    public Hashtable clientTable;


    public ClusterPolicy clusterPolicy;
    public Replicator replicator;

    public Hashtable entryMap;

    public TaskQueue2 taskQueue;

    public FilterManager filterManager;

    // lease expiration manager
    public LeaseManager expirationManager;


    public JSpaceImpl space;

    public ConcurrentHashMap entryLocks;

    public TypeTable2 typeTable;

    public boolean delayedRecovery;

    public ConcurrentHashMap excludedUids;
    public ConcurrentHashMap updateTimes;

    private boolean replicatedWrites;

    public EntryTransformer entryTransformer;


    public ContextPool contextPool;

    /**
     * Static exception and answer instances are shared by all calls, so they carry no per-call
     * stack trace.
     */
    public static final AnswerPacket emptyAnswer = new AnswerPacket();

    public boolean localCacheMode;

    private static final TemplateDeletedException templateDeletedError = new TemplateDeletedException(null);

    private static final EntryDeletedException entryDeletedException = new EntryDeletedException();

    public RecentFifoManager fifoRecentEntries;
    private FifoException fifoError = new FifoException();

    public EntryHolder.EntryHolderFactory entryHolderFactory = EntryHolder.EntryHolderFactory.getFactory();


    /**
     * Checks matching of an entry upon a specific template and applies the template
     * operation on the entry.
     */
    public void applyTemplateOperation(OperationContext context, TemplateHolder template,
                                       EntryHolder entry, boolean firstCheck,
                                       boolean cheackMatch, boolean forceUpdate, String otherUpdateUid)
            throws TransactionConflictException, EntryDeletedException,
            TemplateDeletedException, TransactionNotActiveException, SAException, NoMatchException, FifoException {

        XtnEntry xtnEntry = null;

        // A template under a transaction is rejected before any matching if its transaction is
        // unknown or no longer active.
        if (template.m_XidOriginated != null) {
            xtnEntry = (XtnEntry) transactionTable.get(template.m_XidOriginated);
            if (xtnEntry == null || !xtnEntry.m_Active)
                throw new TransactionNotActiveException(template.m_XidOriginated);
        }

        // With otherUpdateUid, the entry must still carry that same uid. An entry write-locked by
        // the template's own transaction is also treated as deleted.
        if (otherUpdateUid != null) {
            if (entry.m_OtherUpdateUid == null || !entry.m_OtherUpdateUid.equals(otherUpdateUid))
                throw entryDeletedException;

            if (template.m_XidOriginated != null && template.m_XidOriginated.equals(entry.m_WriteLockOwner))
                throw entryDeletedException;
        }

        // A field match is repeated here only when the caller passes another update's uid, or when
        // this entry has an update time recorded in updateTimes (put by a transactional update
        // below). Otherwise the caller's match is trusted and matchedExceptIndex stays true. Null
        // templates, uid-based templates and templates without fields are never rematched.
        boolean matchedExceptIndex = true;
        if (!template.m_IsNull && template.m_UidToOperateBy == null && template.m_FieldsValues.length > 0) {
            if (otherUpdateUid != null || updateTimes.containsKey(entry.m_UID)) {
                matchedExceptIndex = matchFieldsExceptIndex(entry, template, -1, true);
            }
        }

        // Without otherUpdateUid a mismatch fails at once. With it, the mismatch is reported only
        // after the lock-conflict check, so a locked entry still gets the template linked as
        // waiting.
        if (otherUpdateUid == null) {
            if (matchedExceptIndex == false) {
                throw new NoMatchException(entry);
            }
        }

        if (isInitialized() && template.isFifoSearch())
            checkFifoSearch(context, entry, template);

        Exception exec = checkLockConflict(entry, template);


        // Any result other than EntryDeletedException is cast to TransactionConflictException.
        // Before rethrowing, a matching, non-forced template is written to storage when this is
        // not its first check, and is linked as waiting for the entry.
        if (exec != null) {
            if (exec instanceof EntryDeletedException) {
                throw (EntryDeletedException) exec;
            } else {
                if (cheackMatch && !forceUpdate) {
                    if (firstCheck == false) {
                        storage.writeTemplate(context, template, false, null);
                        int templateWritten = 1;
                    }

                    linkWaitingFor(context, entry, template);
                }
                throw (TransactionConflictException) exec;
            }
        }

        if (otherUpdateUid != null && matchedExceptIndex == false) {
            throw new NoMatchException(entry);
        }

        boolean registerAnswer = false;
        RedoConfirmation redoConfirmation = null;

        // The entry's class must be registered in the type map.
        TypeTableEntry typeEntry = (TypeTableEntry) typeTable.getTypeMap().get(entry.m_ClassName);
        String codeBase = typeEntry.m_CodeBase;

        boolean doReplicateNotify = shouldReplicate(template);

        // Operations 2 and 3 return the entry without removing it. 4 and 5 are handled as take
        // (their conflict message names Take/TakeIE), and 7 as update.
        switch (template.m_TemplateOperation) {
            case 2:
            case 3: {
                if (template.m_XidOriginated != null) {
                    storage.lockEntryForXtn(context, entry, template.m_XidOriginated, template.m_TemplateOperation, null, template.m_OperationModifiers);
                }

                // now update if template was for update/update-if-exists
                if (forceUpdate || (template.isIfExist() && template.isInsertedTemplate())) {
                    storage.updateEntry(context, entry, null, template, null);
                }

                if (firstCheck) {
                    removeTemplate(context, template, SystemTime.timeMillis(),
                            false, null);
                }

                // Long.MAX_VALUE is passed through unchanged; subtracting the current time from it
                // would turn it into a finite lease. Otherwise the remaining time is sent, so
                // expiration 10000 at time 4000 gives 4000 less, that is 6000.
                long finalLeaseTime;
                if (entry.m_ExpirationTime == Long.MAX_VALUE)
                    finalLeaseTime = entry.m_ExpirationTime;
                else {
                    finalLeaseTime = entry.m_ExpirationTime - SystemTime.timeMillis();
                }
                EntryPacket answer = new EntryPacket(entry.m_ClassName, entry.m_UID, codeBase, 0,
                        0, 0, entry.m_FieldsValues, entry.m_VersionID, finalLeaseTime, typeEntry.m_FifoSupported,
                        entry.m_Transient, false, typeEntry._objectFormat);

                answerTemplate(template, answer, null);

                break;
            }

            case 4:
            case 5: {
                // The take version check applies only outside local cache mode, only when not
                // replicating notify, and only to uid-based templates with a positive version. A
                // conflict answers the template with the error, removes it on a first check, and
                // ends processing by throwing the shared templateDeletedError.
                if (!localCacheMode && !doReplicateNotify && template.m_VersionID > 0) {
                    if (template.m_UidToOperateBy != null) {
                        if (template.m_VersionID != entry.m_VersionID) {
                            answerTemplate(template, null,
                                    new EntryVersionConflictException(template.m_UidToOperateBy,
                                            entry.m_VersionID, template.m_VersionID, "Take/TakeIE"), 0L);
                            if (firstCheck)
                                removeTemplate(context, template, SystemTime.timeMillis(), false, null);
                            throw templateDeletedError;
                        }
                    }
                }

                // A take outside a transaction answers with lease 0. Under a transaction the
                // remaining lease is returned, computed as for the operations 2 and 3 above.
                long finalLeaseTime;
                if (template.m_XidOriginated != null) {
                    if (entry.m_ExpirationTime != Long.MAX_VALUE)
                        finalLeaseTime = entry.m_ExpirationTime - SystemTime.timeMillis();
                    else
                        finalLeaseTime = entry.m_ExpirationTime;
                } else
                    finalLeaseTime = 0;

                EntryPacket answer = new EntryPacket(entry.m_ClassName, entry.m_UID, codeBase, 0, 0, 0,
                        entry.m_FieldsValues, entry.m_VersionID, finalLeaseTime, typeEntry.m_FifoSupported,
                        entry.m_Transient, false, typeEntry._objectFormat);

                // The entry is locked only if it was not written by this same transaction.
                if (template.m_XidOriginated != null && (
                        entry.m_XidOriginated == null ||
                                !template.m_XidOriginated.equals(entry.m_XidOriginated))) {
                    storage.lockEntryForXtn(context, entry, template.m_XidOriginated, template.m_TemplateOperation, null, template.m_OperationModifiers);
                }

                if (forceUpdate || (template.isIfExist() && template.isInsertedTemplate())) {
                    storage.updateEntry(context, entry, null, template, null);
                }

                OperationResult oper = null;
                // The answer holder is read without synchronization only when the template's
                // expiration is 0. The update branch reads it under the template uid's monitor
                // otherwise.
                if (template.m_ExpirationTime == 0) {
                    oper = template.m_aHolder;
                }
                // indicate if needed to add the operation to the registration
                if (oper != null) {
                    registerAnswer = oper.registration;
                    redoConfirmation = oper.redoConfirmation;
                }

                // the entry is removed before the template is answered
                boolean entryProcessed = false;
                // When replicatedWrites is on, entryProcessed is set even if the entry was not
                // removed because it came from another transaction. This prevents a second removal
                // after answering.
                if (replicatedWrites) {
                    if (template.m_XidOriginated == null || entry.m_XidOriginated != null
                            && template.m_XidOriginated.equals(entry.m_XidOriginated)) {
                        processEntry(context, entry, SystemTime.timeMillis(), false, registerAnswer, redoConfirmation,
                                typeEntry.m_Replicatable, false);
                    }
                    entryProcessed = true;
                }

                boolean reinsertEntryAtomicTxn = false;
                // answerTemplate reports whether the answer was taken. If it was refused after the
                // entry was already removed, and delayedRecovery is on, the entry is written back
                // under its own uid with its remaining lease. The type checksums are copied onto
                // the packet first. Any failure is wrapped in SAException.
                if (answerTemplate(template, answer, null, entry.m_ExpirationTime)) {
                    if ((template.m_XidOriginated == null || entry.m_XidOriginated != null
                            && template.m_XidOriginated.equals(entry.m_XidOriginated)) && !entryProcessed) {
                        processEntry(context, entry, SystemTime.timeMillis(), false, registerAnswer, redoConfirmation,
                                typeEntry.m_Replicatable, false);
                    }
                } else if (entryProcessed && delayedRecovery) {
                    // the template was not answered although the entry was already removed - write it back
                    reinsertEntryAtomicTxn = true;
                    long leaseTime;
                    if (entry.m_ExpirationTime != Long.MAX_VALUE)
                        leaseTime = entry.m_ExpirationTime - SystemTime.timeMillis();
                    else
                        leaseTime = Long.MAX_VALUE;
                    try {
                        answer.m_FieldsNamesChecksum = typeEntry.m_FieldsNamesChecksum;
                        answer.m_FieldsTypesChecksum = typeEntry.m_FieldsTypesChecksum;
                        answer.m_SuperClassesChecksum = typeEntry.m_SuperClassesChecksum;
                        write(answer, null, leaseTime, false,
                                null, entry.m_UID, null, true, 0l, false);
                    } catch (Exception ex) {
                        SAException ex1 = new SAException(ex);
                        throw ex1;
                    }
                }

                if (firstCheck == true)
                    removeTemplate(context, template, SystemTime.timeMillis(),
                            false, null);

                boolean isTakeNotify = storage.hasTakeNotify();
                // Take notifications are skipped for a rewritten entry, and for registered answers
                // unless the replicator triggers notify templates. Under a transaction the event
                // gets a duplicate holder rather than the live one.
                if ((!registerAnswer || replicator.triggerNotifyTemplates) && !reinsertEntryAtomicTxn && isTakeNotify) {
                    EntryHolder callbackEntry;
                    if (template.m_XidOriginated != null)
                        callbackEntry = entryHolderFactory.createDuplicate(entry);
                    else
                        callbackEntry = entry;

                    if (typeEntry.m_FifoSupported && storage.hasFifoTakeTemplates()) {
                        RecentFifoManager.FifoRecentEntryData fifoRecentTake = null;

                        fifoRecentTake = fifoRecentEntries.newTemplateFifoData(entry, 4, true, callbackEntry, template.m_XidOriginated);

                        fifoRecentTake.skipReadTemplates = true;
                        fifoRecentEntries.storeAndNotify(fifoRecentTake);
                    }

                    EntryUpdateEvent takeNotifyEvent = new EntryUpdateEvent(entry, template.m_XidOriginated, callbackEntry);
                    taskQueue.dispatchTask(takeNotifyEvent);
                }

                break;
            }

            case 7: {
                // With a cache adapter or external data source, the first indexed field must be
                // supplied non-null and unchanged. Otherwise the update is answered with an error
                // and the template is dropped.
                if (storage.isCacheAdapter() || storage.isExternalDataSource()) {
                    if (typeEntry._firstIndexesPos >= 0) {
                        // check null value supplied or primary key value changed
                        if (typeEntry.m_IndexedFields.length > 0 && typeEntry.m_IndexedFields[typeEntry._firstIndexesPos] &&
                                !(template.m_FieldsValues[typeEntry._firstIndexesPos] != null &&
                                        template.m_FieldsValues[typeEntry._firstIndexesPos].equals(entry.m_FieldsValues[typeEntry._firstIndexesPos]))) {

                            if (logger.isLoggable(Level.SEVERE)) {
                                logger.severe("update operation: primery key value " + "changed or null value supplied original=" +
                                        entry.m_FieldsValues[typeEntry._firstIndexesPos] +
                                        " new=" +
                                        template.m_FieldsValues[typeEntry._firstIndexesPos]);
                            }

                            RuntimeException ex =
                                    new RuntimeException("update operation: primery key value " + "changed or null value supplied original=" +
                                            entry.m_FieldsValues[typeEntry._firstIndexesPos] + " new=" +
                                            template.m_FieldsValues[typeEntry._firstIndexesPos]);
                            answerTemplate(template, null, ex, 0L);
                            if (firstCheck)
                                removeTemplate(context, template, SystemTime.timeMillis(), false, null);
                            throw templateDeletedError;
                        }// if
                    }// if
                }// if

                // A replicated update whose version is not newer than the stored one is answered
                // with neither packet nor error and then dropped. For example, template version 5
                // against stored version 5 is skipped.
                if (template.m_VersionID > 0 && doReplicateNotify &&
                        template.m_VersionID <= entry.m_VersionID) {
                    answerTemplate(template, null, null, 0L);
                    throw templateDeletedError;
                }

                // Version 0 disables the check. Normally the versions must be equal, so 5 against
                // stored 6 conflicts. In local cache mode only an incoming version that is not
                // newer conflicts, so 5 against 6 conflicts but 7 against 6 passes.
                if (template.m_VersionID > 0) {
                    boolean versionConflict = false;
                    if (!localCacheMode) {
                        if (template.m_VersionID != entry.m_VersionID) {
                            versionConflict = true;
                        }
                    } else {
                        //when in local_cache-mode and entry was created by meantime which is newer than entry to update - report conflict
                        if (template.m_VersionID <= entry.m_VersionID) {
                            versionConflict = true;
                        }
                    }

                    if (versionConflict) {
                        answerTemplate(template, null,
                                new EntryVersionConflictException(template.m_UidToOperateBy,
                                        entry.m_VersionID, template.m_VersionID, "Update"), 0L);
                        if (firstCheck)
                            removeTemplate(context, template, SystemTime.timeMillis(), false, null);
                        throw templateDeletedError;
                    }
                }

                // An expiration of 0 on the updated entry means keep the current one. Any other
                // value is a new lease, registered after the update.
                long realLease = template.m_UpdatedEntry.m_ExpirationTime;
                boolean changedLease = false;
                // if lease changed at updateEntry(..)
                // then re-configure leases
                if (realLease == 0) {
                    template.m_UpdatedEntry.m_ExpirationTime = entry.m_ExpirationTime;
                } else {
                    changedLease = true;
                }

                Object[] prevFieldsVals = null;

                // Normally the stored version is incremented, so 5 becomes 6. In local cache mode
                // the template's version is copied as is.
                if (!localCacheMode)
                    template.m_UpdatedEntry.m_VersionID = entry.m_VersionID + 1;

                else
                    //when in local cache-mode - always set the given version
                    template.m_UpdatedEntry.m_VersionID = template.m_VersionID;

                // Captured before the entry is locked or updated. The answer packet is built from
                // this array, not from updatedEntry's fields. hasWaitingFor is also captured here
                // and drives the notification at the end.
                final Object[] fieldsValues = entry.m_FieldsValues;
                boolean keepWriteLock = false;
                boolean hasWaitingFor = entry.m_HasWaitingFor;

                EntryHolder updatedEntry;
                // The top of this method already proved that a transactional template has an
                // active xtnEntry, so xtnEntry is non-null in this branch. The write lock is kept
                // when the same transaction already took the entry under operation 4 or 5.
                if (template.m_XidOriginated != null) {
                    // the entry is already taken by this transaction
                    if (entry.m_WriteLockOwner != null &&
                            (entry.m_WriteLockOperation == 4
                                    || entry.m_WriteLockOperation == 5)
                            && template.m_XidOriginated.equals(entry.m_WriteLockOwner)
                    ) {
                        keepWriteLock = true;
                    }
                    // Recording the update time makes later template checks on this uid rematch
                    // the fields (see the updateTimes test near the top).
                    updateTimes.put(entry.m_UID, _Long.valueOf(SystemTime.timeMillis()));

                    xtnEntry.m_AnyUpdates = true;

                    updatedEntry = storage.lockEntryForXtn(context, entry, template.m_XidOriginated, template.m_TemplateOperation, template.m_UpdatedEntry, template.m_OperationModifiers);
                } else {
                    Object updateLock = null;
                    OperationResult oper;
                    if (template.m_ExpirationTime == 0) {
                        oper = template.m_aHolder;
                    } else {
                        synchronized (template.m_UID) {
                            oper = template.m_aHolder;
                        }
                    }

                    if (oper != null) {
                        registerAnswer = oper.registration;
                        redoConfirmation = oper.redoConfirmation;
                    }

                    updatedEntry = recordEntryUpdate(context, entry, template,
                            registerAnswer, redoConfirmation, typeEntry.m_Replicatable);
                }

                if (changedLease)
                    expirationManager.createLease(updatedEntry, updatedEntry.m_ExpirationTime, true);

                long finalLeaseTime;
                if (updatedEntry.m_ExpirationTime == Long.MAX_VALUE)
                    finalLeaseTime = updatedEntry.m_ExpirationTime;
                else
                    finalLeaseTime = updatedEntry.m_ExpirationTime - SystemTime.timeMillis();

                EntryPacket answer = new EntryPacket(updatedEntry.m_ClassName, updatedEntry.m_UID, codeBase, 0, 0, 0,
                        fieldsValues, updatedEntry.m_VersionID, finalLeaseTime, typeEntry.m_FifoSupported, updatedEntry.m_Transient,
                        false, typeEntry._objectFormat);

                answerTemplate(template, answer, null, entry.m_ExpirationTime);

                if (forceUpdate || (template.isIfExist() && template.isInsertedTemplate())) {
                    storage.updateEntry(context, entry, null, template, null);
                }


                if (firstCheck) {
                    removeTemplate(context, template, SystemTime.timeMillis(), false, null);
                }

                EntryHolder originalUpdatedEntryDup = null;
                // When answers are registered and the replicator does not trigger notify
                // templates, no duplicate is made, and the fifo and update events get null for it.
                boolean notTriggerTemplates = registerAnswer == true && !replicator.triggerNotifyTemplates;
                if (!notTriggerTemplates) {
                    originalUpdatedEntryDup = entryHolderFactory.createDuplicate(updatedEntry);
                }

                if (typeEntry.m_FifoSupported && storage.hasFifoTemplates()) {
                    RecentFifoManager.FifoRecentEntryData fifoRecentUpdate = null;

                    if (
                            (!keepWriteLock && storage.hasFifoUpdateTemplates()) ||
                                    (keepWriteLock && storage.hasFifoWriteTemplates())) {
                        // The fifo record is of type 1 when the write lock is kept, otherwise type
                        // 7.
                        fifoRecentUpdate = fifoRecentEntries.newTemplateFifoData(updatedEntry, keepWriteLock ? 1 : 7,
                                !notTriggerTemplates, originalUpdatedEntryDup, template.m_XidOriginated);
                        if (!storage.hasFifoReadTemplates())
                            fifoRecentUpdate.skipReadTemplates = true;
                    } else {
                        // check if there is a read template for this entry
                        if (storage.hasFifoReadTemplates()) {
                            fifoRecentUpdate = fifoRecentEntries.newFifoData(updatedEntry, keepWriteLock ? 1 : 7, template.m_XidOriginated);
                        }
                    }
                    if (fifoRecentUpdate != null) {
                        fifoRecentEntries.storeAndNotify(fifoRecentUpdate);
                    }
                }

                ServerTransaction xtn = template.m_XidOriginated;

                lastTimestamp = SystemTime.timeMillis();
                if (storage.hasReadTemplates() || storage.hasUpdateNotify()) {
                    UpdateEvent updateEvent = entryTransformer.createUpdateEvent(updatedEntry, xtn, !notTriggerTemplates, originalUpdatedEntryDup);
                    // An update that keeps a take's write lock is not dispatched as pending.
                    updateEvent.pendingFlag = !keepWriteLock;
                    taskQueue.dispatchTask(updateEvent);
                }

                if (hasWaitingFor) {
                    notifyWaitingTemplates(context, entry, (PEntry) null);
                }

                break;
            }

            default:
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.severe("Unknown operation in template.");
                }

                break;
        }

    }//applyTemplateOperation

    /**
     * On the fifo thread, during the initial search, an entry whose write, lock or (for write-lock
     * operations) read-lock transaction number is after the search start is rejected. On other
     * threads the entry is handed to the pending search object instead, and the search is ended
     * with fifoError. Both paths throw the same FifoException instance.
     */
    private void checkFifoSearch(OperationContext context, EntryHolder entry, TemplateHolder template) throws FifoException {
        FifoXtnTracker.FifoXtnEntryInfo xtnInfo = null;

        if (context.isFifoThread()) {
            if (template.isInitialFifoSearchActive()) {
                xtnInfo = storage.getFifoXtnInfo(entry.m_UID);
                if (xtnInfo != null) {
                    if (FifoXtnTracker.isTimestampAfter(xtnInfo.getEntryXtnNumber(), template.getFifoXtnNumberOnSearchStart()) ||
                            FifoXtnTracker.isTimestampAfter(xtnInfo.getWriteLockXtnNumber(), template.getFifoXtnNumberOnSearchStart()) ||
                            template.isWriteLockOperation() && FifoXtnTracker.isTimestampAfter(xtnInfo.getReadLockXtnNumber(), template.getFifoXtnNumberOnSearchStart()))
                        throw fifoError;
                }
            }
        } else {
            if (template.isInitialFifoSearchActive() && template.getPendingFifoSearchObject() != null) {
                template.getPendingFifoSearchObject().addPendingEntry(entry, context.fifoClock);
                throw fifoError;
            }
        }

        // The search is also rejected if it started after the current fifo clock, or if a write
        // lock (or, for write-lock operations, a read lock) is newer than now.
        if (context.shouldCheckFifoXtns()) {
            long fifoNowTimestamp = context.fifoClock.currentTimestamp();
            if (FifoXtnTracker.isTimestampAfter(template.getFifoXtnNumberOnSearchStart(), fifoNowTimestamp))
                throw fifoError;
            xtnInfo = storage.getFifoXtnInfo(entry.m_UID);
            if (xtnInfo != null) {
                if (FifoXtnTracker.isTimestampAfter(xtnInfo.getWriteLockXtnNumber(), fifoNowTimestamp) ||
                        (template.isWriteLockOperation() && FifoXtnTracker.isTimestampAfter(xtnInfo.getReadLockXtnNumber(), fifoNowTimestamp)))
                    throw fifoError;
            }
        }

    }

    /**
     * Goes over the templates waiting for the given entry and dispatches a notification
     * for each template that no longer matches the entry (nor its original update-entry).
     */
    public void notifyWaitingTemplates(OperationContext context, EntryHolder entry, PEntry pEntry)
            throws SAException {
        // Nothing to do when no template waits for the entry or the entry is already deleted.
        if (entry.m_HasWaitingFor == false || entry.m_Deleted == true) {
            return;
        }

        TemplateIterator templateIter = null;

        EntryHolder origEntry = null;
        String origUidStr = null;

        if (pEntry == null)
            pEntry = storage.getPEntry(entry);
        // The other-update uid is read under the entry uid's monitor.
        synchronized (entry.m_UID) {
            origUidStr = entry.m_OtherUpdateUid;
        }

        if (origUidStr != null)
            origEntry = storage.getEntryHolderByUid(entry.m_OtherUpdateUid);

        try {
            templateIter = storage.newEntryLookup(context, entry, pEntry);
            while (templateIter != null) {
                EntryWrapper wrapper = templateIter.getCurrent();
                if (wrapper == null)
                    break;

                TemplateHolder template = storage.getTemplateHolder(wrapper);
                if (template.m_IsNull || template.m_UidToOperateBy != null || template.m_Deleted == true)
                    continue;

                boolean isMatched = matchFieldsExceptIndex(
                        entry, template, -1, true);
                // compare by original update-entry
                if (isMatched == false && origEntry != null &&
                        origEntry.m_Deleted != true)
                    isMatched = matchFieldsExceptIndex(
                            origEntry, template, -1, true);

                if (isMatched == false) { // not matched
                    WaitingNotification waitingNotification =
                            new WaitingNotification(entry, pEntry, template, wrapper);

                    taskQueue.dispatchTask(waitingNotification);
                }
            }
        } finally {
            if (templateIter != null)
                templateIter.close();
        }
    }

    /**
     * Runs entirely under lock, so two callers cannot both create an entry for one transaction. A
     * known transaction must have status 0 or a TransactionException is thrown. An
     * ExternalizableTransaction is replaced by a plain ServerTransaction with the same manager and
     * id.
     */
    private ServerTransaction getOrCreateTransaction(
            ServerTransaction txn, long leaseTime) throws TransactionException, RemoteException {
        XtnEntry xtnEntry;

        synchronized (lock) {
            xtnEntry = (XtnEntry) transactionTable.get(txn);

            if (xtnEntry != null && xtnEntry.m_Status != 0) {
                throw new TransactionException("Transaction not active: " + txn.toString());
            }

            if (xtnEntry != null) {
                return xtnEntry.m_Transaction;
            }

            ServerTransaction realTxn;
            if (txn instanceof ExternalizableTransaction)
            {
                realTxn = new ServerTransaction(txn.mgr, txn.id);
            } else {
                realTxn = txn;
            }

            // Expiration is set only for finite, non-zero leases.
            if (leaseTime != Long.MAX_VALUE && leaseTime != 0)
            {
                setTransactionExpiration(realTxn, leaseTime);
            }

            xtnEntry = new XtnEntry(realTxn, uidFactory.newId(null));

            // The join happens before the entry is put in the tables, so a failed join, reported
            // as RemoteException, leaves nothing registered.
            try {
                xtnEntry.m_Transaction.join(space.getSpaceStub(), SystemTime.timeMillis());
            } catch (Exception e) {
                throw new RemoteException(e.getMessage(), e);
            }

            // hook new entry to transactions table
            transactionTable.put(realTxn, xtnEntry);
            // The transaction entry is also reachable in classTable by its uid string.
            classTable.put(xtnEntry.m_UIDStr, xtnEntry);

            return xtnEntry.m_Transaction;
        }//synchronized
    }


    /**
     * Delegates to removeEntry, passing isAlreadyPropagated for both of its propagation flags.
     */
    public void processEntry(OperationContext context, EntryHolder entry, long currentTime,
                             boolean isWriteUpdate, boolean registerAllAnswers,
                             RedoConfirmation redoConfirmation,
                             boolean replicateNotify, boolean isAlreadyPropagated)
            throws SAException {

        removeEntry(context, entry, currentTime, isWriteUpdate,
                registerAllAnswers, redoConfirmation, replicateNotify,
                isAlreadyPropagated, isAlreadyPropagated, false, false);
    }


}//class TypeTable
