package com.torvelio.obf;
import com.torvelio.core.EntryDeletedException;
import com.torvelio.core.EntryHolder;
import com.torvelio.core.FifoException;
import com.torvelio.core.NoMatchException;
import com.torvelio.core.TemplateDeletedException;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.TransactionConflictException;
import com.torvelio.core.TransactionNotActiveException;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.cache.PEntry;
import com.torvelio.core.client.EntryNotInSpaceException;
import com.torvelio.core.cluster.Replicator;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.ISLHolder;
import com.torvelio.kernel.IStoredList;
import com.torvelio.kernel.time.SystemTime;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Random;
import java.util.Set;
import java.util.logging.Logger;
import net.jini.core.transaction.TransactionException;

/**
 * Entry lookup by template across a type and its subclasses, either through a storage iterator or
 * through the cache indexes, with at most one operation applied per matched entry.
 */
public class TypeTable {

    /**
     * UIDs of entries that the search skips, unless the storage is memory only.
     */
    public ConcurrentHashMap excludedUids;
    public EntryCache entryCache;
    private static final Logger logger = Logger.getLogger("com.mileren.core.engine");
    /**
     * Registered types and the space name.
     */
    public TypeTable2 typeTable;
    /**
     * Cache and storage access.
     */
    public CacheEngine storage;
    /**
     * Lock object.
     */
    public Object lock;
    public volatile long lastTimestamp;

    /**
     * Replication handling.
     */
    public Replicator replicator;

    /**
     * Names of the classes that hold FIFO entries.
     */
    public Set fifoClassNames;

    /**
     * Varies the first class a non-FIFO search looks at, so successive searches do not always
     * begin with the same subclass.
     */
    private final Random random = new Random();

    /**
     * Searching for an entry by its type (including subclasses) and optional other field values.
     * A template that operates on a single UID is searched by that UID.
     *
     * @param template Template.
     * @param fromSA   When set, only entries whose SCN is not below the template's SCN match.
     */
    public EntryHolder findEntry(OperationContext context, TemplateHolder template, boolean isMemoryOnly,
                                 boolean isNotifyInsteadOfWaitFor, boolean fromSA) throws TransactionException,
            TemplateDeletedException, SAException {

        // in case this operation is relevant only to specific uid
        if (template.m_UidToOperateBy != null)
            return findEntryByUid(context, template, template.m_UidToOperateBy, isMemoryOnly, isNotifyInsteadOfWaitFor, fromSA);

        EntryHolder result = null;

        ISAdapterIterator iter = null;

        TypeTableEntry typeInfo = null;
        //take object class if not specified
        String[] cNames = null;
        int[] cCodes = null;
        if (template.m_ClassName != null) {
            // typeInfo is dereferenced without a check, so m_ClassName must be a registered type.
            typeInfo = (TypeTableEntry) typeTable.getTypeTable().get(template.m_ClassName);
            cNames = typeInfo.m_SubClassesNames;
            cCodes = typeInfo.m_SubClassesEnumeration;
        } else {
            typeInfo = (TypeTableEntry) typeTable.getTypeTable().get(TypeTable2.objectClassName);
            cNames = typeInfo.m_SubClassesNames;
            cCodes = typeInfo.m_SubClassesEnumeration;
        }

        try {
            // An SCN of 0 turns the SCN filter below off, so only searches from SA pass the
            // template's SCN.
            long scn = fromSA ? template.m_SCN : 0;
            long currentTime = SystemTime.timeMillis();

            // cache policy other than 1 (all in cache) and not memory only: scan through the storage iterator
            if (storage.m_CachePolicy != 1 && !storage.memoryOnly) {
                iter = storage.makeEntriesIter(context, template, scn, currentTime, cCodes, cNames, false);
                if (iter != null) {
                    while (true) {
                        EntryHolder entry = (EntryHolder) iter.next();
                        if (entry == null)
                            break; //iterator exhausted

                        if (entry.m_Deleted)
                            continue;

                        try {
                            // Once the template has a waiting-for, this flag stays set for every
                            // later candidate in the same search.
                            isNotifyInsteadOfWaitFor = (isNotifyInsteadOfWaitFor || template.m_HasWaitingFor);
                            executeOperation(context, template, entry, isNotifyInsteadOfWaitFor, isMemoryOnly, false, false);
                            return entry;
                        } catch (EntryDeletedException ede) {
                        } catch (NoMatchException nme) {
                        } catch (FifoException fe) {
                        } catch (TransactionConflictException e) {
                        } catch (TransactionNotActiveException tex) {
                            // An inactive transaction ends the whole search only when it is the
                            // template's own. An entry locked by any other inactive transaction is
                            // skipped like a non-match.
                            if (tex.m_Xtn.equals(template.m_XidOriginated))
                                throw new TransactionException("Transaction not active : "
                                        + template.m_XidOriginated);
                        }
                    }
                }
                // Under this policy the cache indexes are never consulted. A null or exhausted
                // iterator yields null.
                return null;
            }

            //fully in cache, search the indexes
            int startIndex = 0;
            // The length check keeps the argument to nextInt at 1 or more, since nextInt(0)
            // throws. The start then falls in 0 to length-2, so with 3 classes it is 0 or 1.
            if (cNames.length > 1) {
                int maxValue = cNames.length - 1;
                //a FIFO search always starts from the first class
                if (!template.isFifoSearch())
                    startIndex = random.nextInt(maxValue);
            }

            //for each entry type (including subclasses of the class)
            for (int ii = 0; ii < cNames.length; ++ii) {
                // Every path through the loop body advances startIndex exactly once, and this wrap
                // turns the loop into one full circle over the classes. With 4 classes and a start
                // of 2, the order is 2, 3, 0, 1. A path that skipped the increment would visit one
                // class twice and never reach another.
                if (startIndex >= cNames.length)
                    startIndex = 0;

                IStoredList sl = null;
                OrderedIndexScan indexScan = null;

                // With extended match codes, getIndexedValue returns either a stored list or an
                // ordered index scan. Otherwise only a stored list is used.
                boolean isExtendedIndexActivated = template.m_ExtendedMatchCodes != null ? true : false;
                if (isExtendedIndexActivated) {
                    //extended index search activated
                    Object o = storage.getIndexedValue(cCodes[startIndex], cNames[startIndex], template, typeInfo);
                    if (o == null) {
                        startIndex++;
                        continue; //none of this type
                    }

                    // either a stored list or an ordered index scan
                    if (o instanceof IStoredList)
                        sl = (IStoredList) o;
                    else
                        indexScan = (OrderedIndexScan) o;
                } else {
                    //indexed id value search activated ?
                    sl = storage.getIndexedList(cCodes[startIndex], cNames[startIndex], template, typeInfo);
                    if (sl == null) {
                        startIndex++;
                        continue; //none of this type
                    }
                }

                //non unique index
                if (sl == null) {
                    for (PEntry pEntry = indexScan.nextEntry(); ; pEntry = indexScan.nextEntry()) {
                        if (pEntry == null)
                            break; //bucket exhausted

                        // Entries marked unstable are passed over rather than matched.
                        if (pEntry.m_UnStable)
                            continue; //scroll pass modified entry

                        EntryHolder entry = pEntry.m_EntryHolder;

                        if (entry.m_Deleted)
                            continue;

                        //skip excluded entries
                        if (!storage.memoryOnly && excludedUids.containsKey(entry.m_UID)) {
                            continue;
                        }

                        // Applies the SCN filter only when one was requested.
                        if (scn != 0 && entry.m_SCN < scn)
                            continue;

                        //lease expired
                        if (entry.m_ExpirationTime <= currentTime) {
                            continue;
                        }

                        if (matchFieldsExceptIndex(entry, template, indexScan.indexVersion, false)) {
                            try {
                                isNotifyInsteadOfWaitFor = (isNotifyInsteadOfWaitFor || template.m_HasWaitingFor);
                                executeOperation(context, template, entry, isNotifyInsteadOfWaitFor, isMemoryOnly, false, false);
                                result = entry;
                                break;
                            } catch (EntryDeletedException ede) {
                                continue;
                            } catch (NoMatchException nme) {
                                continue;
                            } catch (FifoException fe) {
                                continue;
                            } catch (TransactionConflictException e) {
                                continue;
                            } catch (TransactionNotActiveException tex) {
                                if (tex.m_Xtn.equals(template.m_XidOriginated)) {
                                    throw new TransactionException("Transaction not active : "
                                            + template.m_XidOriginated);
                                }
                            }
                        }
                    }//for (::)

                    if (result != null) {
                        // The ordered scan is released here when a match ends the search.
                        indexScan.release();
                        return result;
                    }

                    startIndex++;
                    continue; //this is a non unique range search
                }
                //=========================================================
                //unique index search

                if (sl.size() <= 1) {
                    // A list of 0 or 1 entries is read from its head without a scan holder. An
                    // empty list gives null and moves on to the next class.
                    PEntry pe = (PEntry) sl.getObjectFromHead();
                    if (pe == null || pe.m_UnStable) {
                        startIndex++;
                        continue;
                    }

                    EntryHolder entry = pe.m_EntryHolder;
                    if (entry.m_Deleted) {
                        startIndex++;
                        continue;
                    }

                    //skip excluded entries
                    if (!storage.memoryOnly && excludedUids.containsKey(entry.m_UID)) {
                        startIndex++;
                        continue;
                    }

                    if (scn != 0 && entry.m_SCN < scn) {
                        startIndex++;
                        continue;
                    }

                    //lease expired
                    if (entry.m_ExpirationTime <= currentTime) {
                        startIndex++;
                        continue;
                    }

                    // Matches from a stored list pass -1 as the index version, while ordered scans
                    // pass the scan's own indexVersion.
                    if (matchFieldsExceptIndex(entry, template, -1, false)) {
                        try {
                            isNotifyInsteadOfWaitFor = (isNotifyInsteadOfWaitFor || template.m_HasWaitingFor);
                            executeOperation(context, template, entry, isNotifyInsteadOfWaitFor, isMemoryOnly, false, false);
                            result = entry;
                            return result;
                        } catch (EntryDeletedException ede) {
                        } catch (NoMatchException nme) {
                        } catch (FifoException fe) {
                        } catch (TransactionConflictException e) {
                        } catch (TransactionNotActiveException tex) {
                            if (tex.m_Xtn.equals(template.m_XidOriginated))
                                throw new TransactionException("Transaction not active : "
                                        + template.m_XidOriginated);
                        }
                    }
                } else {
                    ISLHolder slHolder = null;
                    try {
                        // FIFO templates open the list scan with false, all others with true.
                        for (slHolder = sl.establishListScan(template.m_FifoTemplate ? false : true); slHolder != null; slHolder = sl.next(slHolder)) {
                            PEntry pe = (PEntry) slHolder.getSubject();
                            if (pe == null || pe.m_UnStable)
                                continue;
                            EntryHolder entry = pe.m_EntryHolder;
                            if (entry.m_Deleted)
                                continue;

                            //skip excluded entries
                            if (!storage.memoryOnly && excludedUids.containsKey(entry.m_UID)) {
                                continue;
                            }

                            if (scn != 0 && entry.m_SCN < scn)
                                continue;

                            //lease expired
                            if (entry.m_ExpirationTime <= currentTime) {
                                continue;
                            }

                            if (matchFieldsExceptIndex(entry, template, -1, false)) {
                                try {
                                    isNotifyInsteadOfWaitFor = (isNotifyInsteadOfWaitFor || template.m_HasWaitingFor);
                                    executeOperation(context, template, entry, isNotifyInsteadOfWaitFor, isMemoryOnly, false, false);
                                    result = entry;
                                    break;
                                } catch (EntryDeletedException ede) {
                                    continue;
                                } catch (NoMatchException nme) {
                                    continue;
                                } catch (FifoException fe) {
                                    continue;
                                } catch (TransactionConflictException e) {
                                    continue;
                                } catch (TransactionNotActiveException tex) {
                                    if (tex.m_Xtn.equals(template.m_XidOriginated))
                                        throw new TransactionException("Transaction not active : "
                                                + template.m_XidOriginated);
                                }
                            }
                        }
                    } finally {
                        // Freed in finally so the holder is returned on a break, when the scan
                        // runs out and slHolder is null, and when a TransactionException is
                        // thrown.
                        sl.freeSLHolder(slHolder);
                    }

                    if (result != null)
                        return result;
                }

                startIndex++;
            }//end of for (each indexed type)

            // Every match returns from inside the loop, so reaching here means nothing matched.
            return result; // must be null at this point
        } finally {
            // Closes the storage iterator on every exit, including the early return from inside
            // the scan.
            if (iter != null)
                iter.close();
        }
    }

    /**
     * Search for an entry by its UID and template specification.
     *
     * @param template Template.
     * @param entryUID UID of the desired entry.
     * @param fromSA   When set, an entry whose SCN is below the template's SCN is not returned.
     */
    private EntryHolder findEntryByUid(OperationContext context, TemplateHolder template, String entryUID, boolean fromDb,
                                       boolean canScanCache, boolean fromSA) throws TransactionException,
            TemplateDeletedException, SAException {

        EntryHolder entry = null;

        // canScanCache receives isNotifyInsteadOfWaitFor from findEntry. It also decides whether
        // reportEntryNotInSpace takes the template lock.
        canScanCache = (canScanCache || template.m_HasWaitingFor);

        // Replicated operations 7, 5 and 4 take the holder already held by storage. All other
        // cases read the entry by UID through storage with the template's class name.
        boolean shouldReplicate = shouldReplicate(template);
        // use existing reference of entryHolder
        // in case of replication
        if (shouldReplicate && (template.m_TemplateOperation == 7 || template.m_TemplateOperation == 5
                || template.m_TemplateOperation == 4)) {
            entry = storage.getEntryHolderByUid(entryUID);
        } else {
            entry = storage.readEntryByUid(context, entryUID, template.m_ClassName, template, true);
        }

        //report EntryNotInSpace ?
        boolean throwEntryNotInSpace = (!shouldReplicate && (template.m_TemplateOperation == 7 ||
                ((template.m_TemplateOperation == 3 || template.m_TemplateOperation == 5) && template.m_UidToOperateBy != null)));

        //skip excluded entries
        if (!storage.memoryOnly && entry != null && excludedUids.containsKey(entry.m_UID)) {
            entry = null;
        }

        if (entry == null) {
            if (throwEntryNotInSpace)
                reportEntryNotInSpace(context, template, canScanCache, null);
            return null;
        }

        if (entry.m_Deleted) {
            if (throwEntryNotInSpace)
                reportEntryNotInSpace(context, template, canScanCache, null);
            return null;
        }

        // Only a search from SA rejects an entry whose SCN is older than the template's.
        if (fromSA && template.m_SCN > entry.m_SCN) {
            if (throwEntryNotInSpace)
                reportEntryNotInSpace(context, template, canScanCache, null);
            return null;
        }

        try {
            executeOperation(context, template, entry, canScanCache, fromDb, false, false);
        } catch (EntryDeletedException ede) {
            if (throwEntryNotInSpace)
                reportEntryNotInSpace(context, template, canScanCache, ede);

            return null;
        } catch (TransactionConflictException e) {

            // A conflict or non-match yields null without reporting EntryNotInSpace.
            return null;
        } catch (NoMatchException nme) {
            return null;
        } catch (FifoException fe) {
            return null;
        } catch (TransactionNotActiveException tnae) {
            // The originating transaction is checked for null before comparing. With no
            // originating transaction, an inactive one only makes the lookup return null.
            if (template.m_XidOriginated != null) {
                if (tnae.m_Xtn.equals(template.m_XidOriginated))
                    throw new TransactionException("Transaction not active " + tnae.m_Xtn);
            }

            return null;
        }
        return entry;
    }

    /**
     * Answers the template with an EntryNotInSpaceException. With lockedOnTemplate, the template
     * lock is held and m_Deleted is rechecked under it, so the template is answered and removed at
     * most once. Without it, the template is only answered and marked deleted. deletedByOwnTxn is
     * false when no EntryDeletedException is given.
     */
    private void reportEntryNotInSpace(OperationContext context, TemplateHolder template,
                                       boolean lockedOnTemplate, EntryDeletedException ede) {
        EntryNotInSpaceException eis = new EntryNotInSpaceException(template.m_UidToOperateBy,
                typeTable.getSpaceName(), ede != null ? ede.deletedByOwnTxn() : false);

        Object templateLock = null;
        try {
            if (lockedOnTemplate) {
                templateLock = entryCache.acquireLock(template.m_UID, template, true);

                synchronized (templateLock) {
                    if (!template.m_Deleted) {
                        //notify exception
                        answerTemplate(template, null, eis, 0);
                        //mark template & remove from engine
                        removeTemplate(context, template, SystemTime.timeMillis(), false, null);
                    }
                }
            } else {
                //notify exception
                answerTemplate(template, null, eis, 0);
                //just mark template as deleted
                template.m_Deleted = true;
            }
        } catch (SAException sae) {
            // A storage failure while removing the template is dropped. The lock is still released
            // by the finally block.
            return;
        } finally {
            // Released only when it was acquired, so a failure inside acquireLock leaves nothing
            // to release.
            if (templateLock != null)
                entryCache.releaseLock(template.m_UID, true);
        }

    }

    /**
     * Searching for up to maxResults entries by their type and optional other field values.
     *
     * @see TypeTable#findEntry(OperationContext, TemplateHolder, boolean, boolean, boolean)
     */
    public Collection findEntries(OperationContext context, TemplateHolder template,
                                  int maxResults) throws TransactionException,
            TemplateDeletedException, SAException {

        if (template.m_MultipleUIDs != null) {
            //read by uid handling
            ArrayList receptacle = new ArrayList(Math.min(template.m_MultipleUIDs.length, maxResults));
            for (int i = 0; i < template.m_MultipleUIDs.length; i++) {
                if (receptacle.size() >= maxResults)
                    return receptacle;

                // The answer is read through the reference taken before the call. m_Deleted,
                // m_aHolder and m_IsAnswerHolder are then restored so the same template can be
                // applied to the next UID.
                TemplateConfirmation temp = template.m_aHolder;//current ref
                EntryHolder eh = findEntryByUid(context, template, template.m_MultipleUIDs[i],
                        false, false, false);
                if (eh != null)
                    receptacle.add(temp.answer.m_EntryPacket);
                //for next iteration...
                template.m_Deleted = false;
                template.m_aHolder = temp;
                template.m_IsAnswerHolder = true;
            }
            return receptacle;
        }

        LinkedList received = new LinkedList();

        ISAdapterIterator iter = null;
        TypeTableEntry typeInfo = null;
        //take object class if not specified
        String[] cNames = null;
        int[] cCodes = null;
        if (template.m_ClassName != null) {
            typeInfo = (TypeTableEntry) typeTable.getTypeTable().get(template.m_ClassName);
            cNames = typeInfo.m_SubClassesNames;
            cCodes = typeInfo.m_SubClassesEnumeration;
        } else {
            typeInfo = (TypeTableEntry) typeTable.getTypeTable().get(TypeTable2.objectClassName);
            cNames = typeInfo.m_SubClassesNames;
            cCodes = typeInfo.m_SubClassesEnumeration;
        }

        // Taken once, so every lease check in this call compares against the same instant.
        final long currentTime = SystemTime.timeMillis();

        try {
            // cache policy other than 1 (all in cache) and not memory only: scan through the storage iterator
            if (storage.m_CachePolicy != 1 && !storage.memoryOnly) {
                // findEntries passes an SCN of 0, so no SCN filter applies, and true as the last
                // argument where findEntry passes false.
                iter = storage.makeEntriesIter(context, template, 0, currentTime, cCodes, cNames, true);
                if (iter != null) {
                    while (true) {
                        EntryHolder entry = (EntryHolder) iter.next();
                        if (entry == null)
                            break; //iterator exhausted

                        if (entry.m_Deleted)
                            continue;

                        try {
                            // Same pattern as the UID path: take the answer through the saved
                            // reference, then restore the template fields so it can match the next
                            // entry.
                            TemplateConfirmation temp = template.m_aHolder; //reference
                            executeOperation(context, template, entry, false, false, false, false);
                            received.add(temp.answer.m_EntryPacket);
                            //for next iteration...
                            template.m_Deleted = false;
                            template.m_aHolder = temp;
                            template.m_IsAnswerHolder = true;
                            if (received.size() >= maxResults)
                                return received;
                        } catch (EntryDeletedException ede) {
                        } catch (NoMatchException nme) {
                        } catch (FifoException fe) {
                        } catch (TransactionConflictException e) {
                        } catch (TransactionNotActiveException tex) {
                            if (tex.m_Xtn.equals(template.m_XidOriginated))
                                throw new TransactionException("Transaction not active : "
                                        + template.m_XidOriginated);
                        }
                    }
                }
                return received;
            }

            //fully in cache, search the indexes
            int startIndex = 0;
            if (cNames.length > 1) {
                int maxValue = cNames.length - 1;
                //a FIFO search always starts from the first class
                if (!template.m_FifoTemplate)
                    startIndex = random.nextInt(maxValue);
            }

            //for each entry type (including subclasses of the class)
            for (int ii = 0; ii < cNames.length; ++ii) {
                if (startIndex >= cNames.length)
                    startIndex = 0;

                //a FIFO search looks through FIFO classes only
                if (template.m_FifoTemplate && !fifoClassNames.contains(cNames[startIndex])) {
                    startIndex++;
                    continue;
                }

                IStoredList sl = null;
                OrderedIndexScan indexScan = null;

                boolean isExtendedIndexActivated = template.m_ExtendedMatchCodes != null ? true : false;
                if (isExtendedIndexActivated) {
                    //extended index search activated
                    Object o = storage.getIndexedValue(cCodes[startIndex], cNames[startIndex], template, typeInfo);
                    if (o == null) {
                        startIndex++;
                        continue; //none of this type
                    }

                    // either a stored list or an ordered index scan
                    if (o instanceof IStoredList)
                        sl = (IStoredList) o;
                    else
                        indexScan = (OrderedIndexScan) o;
                } else {
                    //indexed id value search activated ?
                    sl = storage.getIndexedList(cCodes[startIndex], cNames[startIndex], template, typeInfo);
                    if (sl == null) {
                        startIndex++;
                        continue; //none of this type
                    }
                }

                //non unique index
                if (sl == null) {
                    for (PEntry pEntry = indexScan.nextEntry(); ; pEntry = indexScan.nextEntry()) {
                        if (pEntry == null)
                            break; //bucket exhausted

                        if (pEntry.m_UnStable)
                            continue; //scroll pass modified entry

                        EntryHolder entry = pEntry.m_EntryHolder;
                        if (entry.m_Deleted)
                            continue;

                        //skip excluded entries
                        if (!storage.memoryOnly && excludedUids.containsKey(entry.m_UID)) {
                            continue;
                        }

                        //lease expired
                        if (entry.m_ExpirationTime <= currentTime) {
                            continue;
                        }

                        if (matchFieldsExceptIndex(entry, template, indexScan.indexVersion, false)) {
                            try {
                                TemplateConfirmation temp = template.m_aHolder; //reference
                                executeOperation(context, template, entry, false, false, false, false);
                                received.add(temp.answer.m_EntryPacket);
                                //for next iteration...
                                template.m_Deleted = false;
                                template.m_aHolder = temp;
                                template.m_IsAnswerHolder = true;
                                if (received.size() >= maxResults) {
                                    // Releases the ordered scan when the result limit ends the
                                    // search early.
                                    indexScan.release();
                                    return received;
                                }
                            } catch (EntryDeletedException ede) {
                            } catch (NoMatchException nme) {
                            } catch (FifoException fe) {
                            } catch (TransactionConflictException e) {
                            } catch (TransactionNotActiveException tex) {
                                if (tex.m_Xtn.equals(template.m_XidOriginated))
                                    throw new TransactionException("Transaction not active : "
                                            + template.m_XidOriginated);
                            }
                        }
                    }//for (::)

                    // A range search moves on to the next class even after finding matches,
                    // gathering across classes until maxResults is reached.
                    startIndex++;
                    continue; //this is a non unique range search
                }

                //=========================================================
                //unique index search

                if (sl.size() <= 1) {
                    PEntry pe = (PEntry) sl.getObjectFromHead();
                    if (pe == null || pe.m_UnStable) {
                        startIndex++;
                        continue;
                    }

                    EntryHolder entry = pe.m_EntryHolder;
                    if (entry.m_Deleted) {
                        startIndex++;
                        continue;
                    }

                    //skip excluded entries
                    if (!storage.memoryOnly && excludedUids.containsKey(entry.m_UID)) {
                        startIndex++;
                        continue;
                    }

                    //lease expired
                    if (entry.m_ExpirationTime <= currentTime) {
                        startIndex++;
                        continue;
                    }

                    if (matchFieldsExceptIndex(entry, template, -1, false)) {
                        try {
                            TemplateConfirmation temp = template.m_aHolder; //reference
                            executeOperation(context, template, entry, false, false, false, false);
                            received.add(temp.answer.m_EntryPacket);
                            //for next iteration...
                            template.m_Deleted = false;
                            template.m_aHolder = temp;
                            template.m_IsAnswerHolder = true;
                            if (received.size() >= maxResults)
                                return received;
                        } catch (EntryDeletedException ede) {
                        } catch (NoMatchException nme) {
                        } catch (FifoException fe) {
                        } catch (TransactionConflictException e) {
                        } catch (TransactionNotActiveException tex) {
                            if (tex.m_Xtn.equals(template.m_XidOriginated))
                                throw new TransactionException("Transaction not active : "
                                        + template.m_XidOriginated);

                        }
                    }
                } else {
                    ISLHolder slHolder = null;
                    try {
                        for (slHolder = sl.establishListScan(!template.m_FifoTemplate); slHolder != null; slHolder = sl.next(slHolder)) {
                            PEntry pe = (PEntry) slHolder.getSubject();
                            if (pe == null || pe.m_UnStable)
                                continue;
                            EntryHolder entry = pe.m_EntryHolder;
                            if (entry.m_Deleted)
                                continue;

                            //skip excluded entries
                            if (!storage.memoryOnly && excludedUids.containsKey(entry.m_UID)) {
                                continue;
                            }

                            //lease expired
                            if (entry.m_ExpirationTime <= currentTime) {
                                continue;
                            }

                            if (matchFieldsExceptIndex(entry, template, -1, false)) {
                                try {
                                    TemplateConfirmation temp = template.m_aHolder; //reference
                                    executeOperation(context, template, entry, false, false, false, false);
                                    received.add(temp.answer.m_EntryPacket);
                                    //for next iteration...
                                    template.m_Deleted = false;
                                    template.m_aHolder = temp;
                                    template.m_IsAnswerHolder = true;
                                    if (received.size() >= maxResults)
                                        return received;
                                } catch (EntryDeletedException ede) {
                                } catch (NoMatchException nme) {
                                } catch (FifoException fe) {
                                } catch (TransactionConflictException e) {
                                } catch (TransactionNotActiveException tex) {
                                    if (tex.m_Xtn.equals(template.m_XidOriginated))
                                        throw new TransactionException("Transaction not active : "
                                                + template.m_XidOriginated);
                                }
                            }
                        }
                    } finally {
                        sl.freeSLHolder(slHolder);
                    }
                }

                startIndex++;
            }

            // May hold fewer than maxResults entries, or none.
            return received;
        } finally {
            if (iter != null)
                iter.close();
        }
    }
}
