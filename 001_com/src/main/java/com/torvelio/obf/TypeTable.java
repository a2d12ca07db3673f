package com.torvelio.obf;

import com.torvelio.core.AnswerPacket;
import com.torvelio.core.DetailedUnusableEntryException;
import com.torvelio.core.EntryHolder;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.InvalidFifoClassException;
import com.torvelio.core.InvalidFifoTemplateException;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.TemplateDeletedException;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.XtnEntry;
import com.torvelio.core.client.IJSpaceProxyListener;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.cluster.Replicator;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.UIDStringFactory;
import com.torvelio.kernel.time.SystemTime;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.space.InternalSpaceException;

/**
 * Runs space operations against the type registry, storage, filters, leases and replication: batch
 * write, read/take multiple, count, remove and update.
 */
public class TypeTable {

    private static final Logger _logger = Logger.getLogger("com.mileren.core.engine");

    public SpaceStorage storage;

    public ContextPool contextPool;

    public ClusterPolicy clusterPolicy;

    public Replicator replicator;

    /**
     * Shared "no answer yet" marker. Code compares against it by reference, so an equal but
     * different AnswerPacket is treated as a real answer.
     */
    public static final AnswerPacket emptyAnswer = new AnswerPacket();

    public TypeRegistry typeTable;

    public Hashtable transactionTable;

    public Object lock;

    public Hashtable auxiliaryTable;

    public volatile long lastTimestamp;

    public Hashtable additionalTable;

    public ConcurrentHashMap excludedUids;

    public FilterManager filterManager;

    public TaskQueue workQueue;

    public TaskQueue taskQueue;

    public TemplateDispatcher dispatcher;

    public UIDStringFactory uidFactory;

    public EntryTransformer entryTransformer;

    public LeaseManager expirationManager;

    public LockTable entryCache;

    private String runUid;

    public boolean localCacheMode;

    public Set fifoClassNames;

    public boolean syncReplication;

    public EntryHolder.EntryHolderFactory entryHolderFactory = EntryHolder.EntryHolderFactory.getInstance();

    public TemplateHolder.TemplateHolderFactory templateHolderFactory = TemplateHolder.TemplateHolderFactory.getInstance();


    /**
     * Write multiple entries to space.
     */
    public Object[] writeMultiple(EntryPacket[] entryPackets, Transaction txn, long lease,
                                  SpaceContext sc, long timeout) throws TransactionException,
            UnusableEntryException, UnknownTypeException, RemoteException {
        boolean[] isReplicable = new boolean[entryPackets.length];
        int[] typesCodes = new int[entryPackets.length];
        boolean potentialQueryExtensionEntry = false;
        boolean replicatable = false;
        OperationContext context = null;
        boolean fifo = false;

        //validate the types
        for (int i = 0; i < entryPackets.length; i++) {
            TypeTableEntry type = typeTable.lookupEntry(entryPackets[i], false);
            isReplicable[i] = false;
            typesCodes[i] = type.m_ClassNumeration;
            if (type.m_FifoSupported != entryPackets[i].m_FifoOrder) {
                throw new InvalidFifoClassException(entryPackets[i].m_ClassName, entryPackets[i].m_FifoOrder, type.m_FifoSupported);
            }
            if (type.m_FifoSupported)
                fifo = true;
            if (replicator != null) {
                // Stays false when there is no replicator. Otherwise sync policy makes every entry
                // replicable, whatever its type says.
                isReplicable[i] = replicator.syncPolicy || type.m_Replicatable;
            }

            if (isReplicable[i]) {
                replicatable = true;
            }
            if (entryPackets[i].m_EntryUID != null) {
                potentialQueryExtensionEntry = true;
            }
        }
        ServerTransaction serverTxn = (ServerTransaction) txn;
        if (txn != null) {
            serverTxn = getOrCreateTransaction(serverTxn, timeout);
        }
        Object[] errors = new Object[entryPackets.length];
        // A redo log entry is needed only if at least one entry in the batch is replicable and the
        // storage keeps a redo log.
        boolean needsRedo = replicatable && storage.redoLog != null ? true : false;
        try {
            context = contextPool.acquire();
            if (syncReplication)
                context.syncReplicationRequired = true;

            // Fast path: storage writes the whole batch in one call. It runs only with no
            // transaction, non-memory-only storage, no caller-supplied UIDs, no redo log to feed
            // and no FIFO type. Anything else goes through writeInContext one entry at a time.
            if (serverTxn == null && !storage.memoryOnly &&
                    !potentialQueryExtensionEntry && !needsRedo && !fifo) {
                long curTimeStamp = SystemTime.timeMillis();
                long expTime = LeaseManager.toAbsoluteTime(lease);

                //~ entryPackets
                EntryHolder[] eHolders = new EntryHolder[entryPackets.length];
                EntryHolder[] eClones = new EntryHolder[entryPackets.length];
                for (int i = 0; i < entryPackets.length; i++) {
                    //validate that the entry uid is not already in use
                    if (entryPackets[i].m_EntryUID != null && storage.getState().entriesByUid.containsKey(entryPackets[i].m_EntryUID))
                        throw new RuntimeException("invalid entry in write multiple request- UID already exist entryPacket= " + entryPackets[i]);

                    // This sets the version on the caller's packets, not only on the holders built
                    // from them.
                    entryPackets[i].m_VersionID = 1;

                    eHolders[i] = entryHolderFactory.createEntryHolder(entryPackets[i]
                            , (entryPackets[i].m_EntryUID == null ? uidFactory.newId(entryPackets[i].m_ClassName) : entryPackets[i].m_EntryUID)
                            , typesCodes[i]
                            , LeaseManager.toAbsoluteTime(expTime)
                            , true
                            , serverTxn
                            , curTimeStamp);

                    eHolders[i].m_NOWriteLease = entryPackets[i].m_NOWriteLease;

                    eHolders[i].m_SCN = curTimeStamp;

                    //create clone before the entry will be actually inserted into space
                    eClones[i] = entryHolderFactory.cloneEntryHolder(eHolders[i]);

                    if (filterManager.activeFilters[0])
                        filterManager.invokeFilters(0, true, true, sc, eHolders[i]);


                }
                // The timestamp is set both before and after the storage write, so it moves
                // forward even when the write takes a long time.
                lastTimestamp = curTimeStamp;

                // UIDs are listed only while writeEntries runs. The finally block removes them
                // even if the write fails.
                for (int i = 0; i < eHolders.length; i++)
                    excludedUids.put(eHolders[i].m_UID, eHolders[i].m_UID);

                try {

                    storage.writeEntries(context, eHolders, serverTxn, isReplicable);
                } catch (SAException e) {
                    throw new InternalSpaceException("WriteMultiple failed.", e);
                } finally {
                    for (int i = 0; i < entryPackets.length; i++)
                        excludedUids.remove(eHolders[i].m_UID);

                }
                lastTimestamp = SystemTime.timeMillis();

                if (filterManager.activeFilters[1])
                    for (int i = 0; i < eHolders.length; i++)
                        filterManager.invokeFilters(1, true, true, sc, eHolders[i]);


                //~leases
                for (int i = 0; i < eHolders.length; i++) {
                    // In the fast path each result slot holds the lease created for that entry. In
                    // the other paths it holds whatever writeInContext returned.
                    errors[i] = expirationManager.createLease(eHolders[i], eHolders[i].m_ExpirationTime, eHolders[i].m_NOWriteLease);

                    //~listener notify
                    EntryHolder eClone = eClones[i];
                    // Notify tasks are queued only when something can consume them: read templates
                    // or write-notify registrations.
                    if (storage.hasReadTemplates() || storage.hasWriteNotify())
                        taskQueue.dispatchTask(entryTransformer.createTask(eHolders[i]
                                , serverTxn, true, eClone));
                }
                return (errors);
            }

            if (serverTxn != null) {
                //Obtain transaction table lock and start atomic transaction state check and
                //operation segment processing
                synchronized (lock) {
                    // The active check and all the writes happen under the same lock, so the
                    // transaction cannot change state partway through the batch.
                    XtnEntry xtnEntry = (XtnEntry) transactionTable.get(serverTxn);
                    //Check if transaction is still active
                    if (xtnEntry == null)
                        throw new TransactionException("The transaction is not active: "
                                + serverTxn);

                    if (!xtnEntry.m_Active)
                        throw new TransactionException("The transaction is not active: "
                                + serverTxn);

                    for (int i = 0; i < entryPackets.length; i++)
                        errors[i] = writeInContext(context, entryPackets[i], serverTxn
                                , lease, false, null
                                , entryPackets[i].m_EntryUID
                                , sc, false
                                , timeout
                                , true);
                    return (errors);
                }
            } else {
                for (int i = 0; i < entryPackets.length; i++)
                    errors[i] = writeInContext(context, entryPackets[i], serverTxn
                            , lease, false, null
                            , entryPackets[i].m_EntryUID
                            , sc, false
                            , timeout
                            , true);

                return (errors);
            }

        } catch (SAException e) {
            // SAException while acquiring the context
            throw new RemoteException("Failed to getCacheContext for writeMultiple operation.", e);
        } finally {
            if (context != null) {
                try {
                    // Sync replication is flushed before the context goes back to the pool. The
                    // nested finally still releases the context if replication throws.
                    if (syncReplication && context.replicationBuffer != null)
                        performSyncReplication(context);
                } finally {
                    try {
                        contextPool.release(context);
                    } catch (SAException e) {
                        // A failed release is only logged, so it never hides the operation's own
                        // result or exception.
                        if (_logger.isLoggable(Level.WARNING))
                            _logger.log(Level.WARNING, "Failed freeing SA Context from WriteMultiple operation.", e);
                    }
                }
            }
        }
    }


    public EntryPacket[] readMultiple(EntryPacket template, Transaction txn, boolean take, int maxEntries,
                                      SpaceContext sc, boolean ifExists, short[] extendedMatchCodes,
                                      Object[] rangeValues, long timeout, int readModifiers)
            throws TransactionException, UnusableEntryException, UnknownTypeException,
            RemoteException {
        int typeId = 0;
        OperationContext context = null;
        // Zero or negative limits are rejected before any type lookup or transaction work.
        if (maxEntries <= 0)
            throw new RemoteException("Max entries value should be greater then zero.");
        boolean isFifoSearch = false;
        // With no class name the type id stays 0, and the holder is built as a null template.
        if (template.m_ClassName != null) {
            TypeTableEntry type = typeTable.lookupEntry(template, true);
            typeId = type.m_ClassNumeration;
        }

        // FIFO ordering applies only to template matching. A UID-list request always clears the
        // caller's FIFO flag, and a FIFO template must name a class registered as FIFO.
        if (template.m_MultipleUIDs == null) {
            isFifoSearch = template.m_FifoOrder;
            if (isFifoSearch && !fifoClassNames.contains(template.m_ClassName))
                throw new InvalidFifoTemplateException(template.m_ClassName);

        }
        else
            template.m_FifoOrder = false;

        ServerTransaction serverTxn = (ServerTransaction) txn;
        if (serverTxn != null) {
            serverTxn = getOrCreateTransaction(serverTxn, timeout);
        }
        OperationResult result = new OperationResult();
        result.answer = emptyAnswer;
        Collection eHolders;

        // Take and read differ in the modifier passed to the template (4 vs 2), in the filter
        // stages used before (13 vs 11) and after (14 vs 12), and in whether sync replication is
        // required.
        int operationModifier = take ? 4 : 2;

        TemplateHolder aHolder = new TemplateHolder(template
                , null
                , typeId
                , LeaseManager.toAbsoluteTime(0L /* lease */)
                , false
                , serverTxn
                , SystemTime.timeMillis()
                , operationModifier
                , null
                , null
                , template.m_ClassName == null
                , 0L /* event id */
                , null /* listener */
                , 0
                , ifExists /* if exists */
                , readModifiers     /* modifiers */);


        // The UID list is copied to the holder only when the holder reports m_IsNull. Extended
        // match codes and range values are used only when the holder has no UID list.
        if (template.m_MultipleUIDs != null) {
            if (aHolder.m_IsNull)
                aHolder.m_MultipleUIDs = template.m_MultipleUIDs;
        } else
            aHolder.m_FifoTemplate = template.m_FifoOrder;

        if (extendedMatchCodes != null && aHolder.m_MultipleUIDs == null) {
            aHolder.m_ExtendedMatchCodes = extendedMatchCodes;
            aHolder.m_RangeValues = rangeValues;
        }

        aHolder.m_aHolder = result;
        aHolder.m_IsAnswerHolder = true;

        int stage = take ? 13 : 11;

        if (filterManager.activeFilters[stage])
            filterManager.invokeFilters(stage, true, true, sc, aHolder);

        try {

            context = contextPool.acquire();
            if (syncReplication && take)
                context.syncReplicationRequired = true;

            // FIFO setup happens only once the engine is initialized. It records the storage FIFO
            // position when the search starts.
            if (isInitialized()) {
                if (aHolder.isFifoSearch()) {
                    context.prepareFifoSearch();
                    aHolder.setFifoXtnNumberOnSearchStart(storage.getFifoPosition());
                    aHolder.setInitialFifoSearchActive();
                }
            }
            eHolders = findEntries(context, aHolder, maxEntries);

            EntryPacket[] entries;


            // UID-only mode returns a single packet carrying every UID. For example, 3 matches
            // give an array of length 1 whose packet holds 3 UIDs.
            if (aHolder.m_ReturnOnlyUid) {
                String[] uids = new String[eHolders.size()];
                int i = 0;

                for (Iterator iter = eHolders.iterator(); iter.hasNext(); ) {
                    EntryPacket entry = (EntryPacket) iter.next();
                    uids[i++] = entry.m_EntryUID;
                }

                entries = new EntryPacket[1];
                entries[0] = new EntryPacket(uids);
            } else {
                entries = (EntryPacket[]) eHolders.toArray(
                        new EntryPacket[eHolders.size()]);
            }


            //after read / take multiple filters
            stage = take ? 14 : 12;

            // After-filters run over the collection of matches, not over the returned array, so in
            // UID-only mode they still see each match.
            if (filterManager.activeFilters[stage])
                for (Iterator iter = eHolders.iterator(); iter.hasNext(); )
                    filterManager.invokeFilters(stage, true, true, sc, (EntryPacket) iter.next());

            return entries;

        } catch (TemplateDeletedException e) {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, "Internal error. ", e);
            // A deleted template is logged and gives null rather than an empty array, so callers
            // must handle null.
            return null;
        } catch (SAException e) {
            throw new RemoteException("Failed to getCacheContext.", e);
        } finally {
            if (context != null) {
                try {
                    if (syncReplication && context.replicationBuffer != null)
                        performSyncReplication(context);
                } finally {

                    try {
                        contextPool.release(context);
                    } catch (SAException e) {
                        if (_logger.isLoggable(Level.WARNING))
                            _logger.log(Level.WARNING, "Failed freeing SA Context.", e);
                    }
                }
            }
        }

    }

    public int count(EntryPacket template, Transaction txn,
                     SpaceContext sc, long timeout, short[] extendedMatchCodes, int readModifiers) throws UnusableEntryException, UnknownTypeException,
            TransactionException, RemoteException {
        int typeId = 0;
        OperationContext context = null;
        if (template.m_ClassName != null) {
            TypeTableEntry type = typeTable.lookupEntry(template, true);
            typeId = type.m_ClassNumeration;
        }


        // Unlike the other operations, count uses the transaction as passed and does not call
        // getOrCreateTransaction.
        ServerTransaction serverTxn = (ServerTransaction) txn;

        String e_uid = uidFactory.createUIDFromCounter();
        TemplateHolder aHolder = templateHolderFactory.createTemplateHolderWithModifiers(template
                , e_uid
                , typeId
                , LeaseManager.toAbsoluteTime(0L /* lease */)
                , false
                , serverTxn
                , SystemTime.timeMillis()
                , 2
                , null
                , null
                , template.m_ClassName == null
                , 0L /* event id */
                , null /* listener */
                , 0
                , false /* if exists */
                , readModifiers     /* modifiers */);

        // This clears the caller's FIFO flag, and it runs after the holder has already been built
        // from the template.
        template.m_FifoOrder = false; //dont allow fifo

        // Extended match codes are ignored when the holder targets a single UID.
        if (extendedMatchCodes != null && aHolder.m_UidToOperateBy == null)
            aHolder.m_ExtendedMatchCodes = extendedMatchCodes;

        int stage = 2;
        if (filterManager.activeFilters[stage])
            filterManager.invokeFilters(stage, true, true, sc, aHolder);


        try {
            context = contextPool.acquire();

            int count = storage.countMatchingEntries(context, aHolder, serverTxn);

            return count;
        } catch (SAException e) {
            throw new InternalSpaceException(e.getMessage(), e);
        } finally {
            try {
                if (context != null)
                    contextPool.release(context);
            } catch (SAException e) {
                // Here a release failure is thrown, not logged. Thrown from finally, it replaces
                // any exception already propagating from the count.
                throw new InternalSpaceException(e.getMessage(), e);
            }
        }
    }

    public void remove(EntryPacket template, Transaction txn, SpaceContext sc,
                       short[] extendedMatchCodes, long timeout) throws UnusableEntryException, UnknownTypeException,
            TransactionException, RemoteException {
        // A single UID with no UID list takes exactly one entry. Everything else takes all matches
        // (no limit). Results are discarded in both cases, and the single-UID path does not pass
        // the space context.
        if (template.m_MultipleUIDs == null && template.m_EntryUID != null)
            readOrTake(template, txn, 0L, false, true
                    , null, 0, null, false
                    , extendedMatchCodes, false
                    , null, timeout, 0);
        else
            readMultiple(template, txn, true /* take */, Integer.MAX_VALUE /* max entries */, sc,
                    false /* ifExists */, extendedMatchCodes, null /* range values */, timeout, 0 /* read modifiers */);
    }

    /**
     * Find entry and replace it with the new one.
     */
    public AnswerPacket update(EntryPacket template, Transaction txn, long lease
            , long timeToWait, IJSpaceProxyListener listener
            , int updateModifiers, SpaceContext sc, boolean firstPhase,
                               boolean m_FromCacheNotCancelled
            , RedoConfirmation redoConfirmation,
                               long timeout, int modifier)
            throws UnusableEntryException, UnknownTypeException, TransactionException, RemoteException {
        return updateWithContext(template, txn, lease, timeToWait, listener,
                updateModifiers, sc, firstPhase,
                m_FromCacheNotCancelled, redoConfirmation, timeout, modifier, false);
    }

    /**
     * Acquires a pooled context around updateInContext and always returns it. A failed release is
     * only logged.
     */
    private AnswerPacket updateWithContext(EntryPacket template, Transaction txn, long lease
            , long timeToWait, IJSpaceProxyListener listener
            , int updateModifiers, SpaceContext sc, boolean firstPhase,
                                           boolean m_FromCacheNotCancelled
            , RedoConfirmation redoConfirmation,
                                           long timeout, int modifiers, boolean dataPathBlock)
            throws UnusableEntryException, UnknownTypeException, TransactionException, RemoteException {
        OperationContext context = null;
        try {
            context = contextPool.acquire();
            return (updateInContext(context, template, txn, lease, timeToWait, listener,
                    updateModifiers, sc, firstPhase,
                    m_FromCacheNotCancelled, redoConfirmation, timeout, modifiers, dataPathBlock));
        } catch (SAException e) {
            throw new RemoteException("Failed to getCacheContext for update operation.", e);
        } finally {
            try {
                if (context != null)
                    contextPool.release(context);
            } catch (SAException e) {
                if (_logger.isLoggable(Level.WARNING))
                    _logger.log(Level.WARNING, "Failed freeing SA Context from update operation.", e);
            }
        }
    }

    public AnswerPacket updateInContext(OperationContext context, EntryPacket template, Transaction txn, long lease
            , long timeToWait, IJSpaceProxyListener listener
            , int updateModifiers, SpaceContext sc, boolean firstPhase,
                                        boolean m_FromCacheNotCancelled
            , RedoConfirmation redoConfirmation,
                                        long timeout, int modifiers, boolean dataPathBlock)
            throws UnusableEntryException, UnknownTypeException, TransactionException, RemoteException {
        // Update always targets one entry by UID. In local-cache mode a version of 0 is also
        // rejected.
        if (template.m_EntryUID == null)
            throw new DetailedUnusableEntryException("Update: UID must be supplied for updated entry.");

        if (localCacheMode) {
            if (template.m_VersionID == 0)
                throw new DetailedUnusableEntryException("Update: Local-Cache mode, versionID must be supplied for updated entry");
        }


        int typeId = typeTable.lookupEntry(template, false).m_ClassNumeration;
        ServerTransaction serverTxn = (ServerTransaction) txn;
        // With dataPathBlock set, the transaction is used exactly as given.
        if (!dataPathBlock && serverTxn != null) {
            serverTxn = getOrCreateTransaction(serverTxn, timeout);
        }


        String e_uid = null;
        // A template UID is generated only for waiting updates. It identifies the template later
        // if it is returned without an entry.
        if (timeToWait != 0) {
            e_uid = uidFactory.createUIDFromCounter();
        }

        OperationResult result = new OperationResult();
        result.answer = emptyAnswer;
        result.cancelled = m_FromCacheNotCancelled;
        result.redoConfirmation = redoConfirmation;

        EntryHolder updatedEntry;
        String eUID = template.m_EntryUID;
        // A lease of 0 means expiration time 0, not toAbsoluteTime(0).
        long expirationTime = lease != 0 ? LeaseManager.toAbsoluteTime(lease) : 0;
        updatedEntry = entryHolderFactory.createEntryHolder(template, eUID, typeId, expirationTime, false,
                null, SystemTime.timeMillis());

        //filter OP_PRE_UPDATE
        if (!m_FromCacheNotCancelled && filterManager.activeFilters[9])
            filterManager.invokeFilters(9, true, true, sc, updatedEntry);


        TemplateHolder aHolder = new TemplateHolder(template
                , e_uid
                , 0
                , LeaseManager.toAbsoluteTime(timeToWait)
                , false
                , serverTxn
                , SystemTime.timeMillis()
                , 7
                , null
                , null
                , template.m_ClassName == null
                , 0L    //eventId
                , listener
                , updateModifiers
                , false/* ifExists */
                , modifiers /* modifiers */);
        aHolder.m_UidToOperateBy = template.m_EntryUID;
        aHolder.m_UpdatedEntry = updatedEntry;
        aHolder.m_VersionID = template.m_VersionID;
        aHolder.m_aHolder = result;
        aHolder.m_IsAnswerHolder = true;

        dispatcher.expireTemplate(context, result, aHolder);

        boolean fromClusteredProxy = false;
        synchronized (result) {
            try {
                // If the template was already committed but left no answer and no error, it is
                // answered here, before any waiting.
                if (result.committed && result.answer == emptyAnswer && result.error == null)
                    answerTemplate(aHolder, null /* original template */
                            , null /* sa */, true);
                if (timeToWait != 0) {
                    long startWaitTime = SystemTime.timeMillis();
                    long currentTime = 0;
                    // The remaining wait is recomputed every pass, so an early wakeup does not
                    // extend the total wait. For example, timeToWait 1000 with 300 ms elapsed
                    // waits 700 ms.
                    while (result.answer == emptyAnswer && result.error == null) {
                        currentTime = SystemTime.timeMillis();
                        long timeToWaitInLoop = timeToWait - (currentTime - startWaitTime);
                        if (timeToWaitInLoop > 0)
                            result.wait(timeToWaitInLoop);
                        else {
                            //In case its from a clustered proxy- don't create empty answer packet.
                            if (isFromClusteredProxy(aHolder)) {
                                fromClusteredProxy = true;
                                break;
                            }
                            if (result.answer == emptyAnswer && result.error == null) {
                                result.answer = new AnswerPacket(null, null, null, false);
                            }
                        }
                    }
                }

                if (result.error != null) {
                    rethrowAnswerError(result);
                }
                // With no wait, the result is returned straight away, possibly still the
                // emptyAnswer marker.
                if (timeToWait == 0) {
                    if (result.answer != null) {
                        if (!m_FromCacheNotCancelled && filterManager.activeFilters[10])
                            filterManager.invokeFilters(10, true, true, sc, new EntryPacket[]{result.answer.m_EntryPacket, template});
                    }
                    return (result.answer);
                } else {
                    //No answer packet returned yet
                    if (!fromClusteredProxy) {
                        // No entry after waiting: the holder stops acting as an answer holder, and
                        // the answer carries the template UID and run UID.
                        if (result.answer.m_EntryPacket == null) {
                            aHolder.m_IsAnswerHolder = false;
                            result.answer.m_TemplateUID = e_uid;
                            result.answer.m_RunUID = runUid;

                            return (result.answer);
                        }
                        return (result.answer);
                    }
                }
            } catch (InterruptedException e) {
                throw new InternalSpaceException(e.toString(), e);
            }
        }

        // The cleanup path locks the holder's lock object first and the result second. The
        // template is removed only if it is still unanswered and not already deleted.
        Object waitingFor = entryCache.getLockObject(aHolder.m_UID, aHolder, true);
        try {

            synchronized (waitingFor) {
                synchronized (result) {
                    if (result.answer == emptyAnswer && result.error == null) {
                        result.answer = new AnswerPacket(null, null, null, false);
                        if (!aHolder.m_Deleted) {
                            removeTemplate(context, aHolder, 0L, false, null);
                        }
                    }
                }
            }
            if (result.error != null) {
                rethrowAnswerError(result);
            }

            return (result.answer);
        } catch (SAException e) {
            throw new InternalSpaceException(e.toString(), e);
        } finally {
            // The lock object is released whether the removal succeeds or throws.
            if (waitingFor != null)
                entryCache.releaseLockObject(aHolder, true);
        }

    }

}
