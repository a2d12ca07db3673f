/*
 * Extends the in-memory storage adapter so that space operations are also mirrored to an external
 * cache storage, whose class is named by the persistent.CacheLoaderClass property. Every
 * overriding method calls its MemorySA counterpart: first in most methods, last in prepare and
 * bulkOperations. It then checks the CacheStorage capability flags (canStore, canBulk, canIterate,
 * canManageLifeCycle) and forwards work as CacheEntry, CacheBulkEntry or CacheAdapterQuery objects
 * built from the entry holder and its TypeTableEntry. Reads go the other way: getEntry loads one
 * entry, and makeEntriesIter turns a template into per-class queries with an SQL-style where
 * clause that feed a CacheAdapterIterator. init must run first, since it sets the storage,
 * directory and flags the other methods share. Most methods catch any Throwable, log it at FINER
 * and rethrow it as SAException.
 */
package com.torvelio.sadapter.cache;

import com.mileren.datasource.BulkItem;
import com.torvelio.kernel.lrmi.MarshObject;
import com.torvelio.core.EntryHolder;
import com.torvelio.core.IGSEntry;
import com.torvelio.core.JSpaceDirectory;
import com.torvelio.core.JSpaceEngine;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.XtnEntry;
import com.torvelio.core.cache.PEntry;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.cluster.ReplicationPolicy;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.MemorySA;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.core.sadapter.StorageAdapterContext;
import com.torvelio.core.sadapter.StorageAdapterInitMode;
import com.torvelio.javax.cache.CacheBulk;
import com.torvelio.javax.cache.CacheQuery;
import com.torvelio.sadapter.datasource.BulkDataItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.transaction.server.ServerTransaction;

public class CacheAdapter extends MemorySA {
    private static final Logger _logger = Logger.getLogger("com.mileren.persistent");

    /**
     * Wrapper over the external cache implementation; created in init and asked for its capability
     * flags before every external call.
     */
    CacheStorage _cacheStorage;
    /**
     * Space type directory, used to find TypeTableEntry objects by class name and to resolve the
     * type of entries loaded from the cache.
     */
    JSpaceDirectory _directory;
    /**
     * True when the cache manager reports a central data source. Replicated operations then skip
     * the external write, and a full initial load in init mode 1 returns an empty iterator.
     */
    boolean _centralDataSource;
    /**
     * Set only from the cache's life-cycle properties and false otherwise; when true, iterators
     * query only the first class of the subclass array instead of one query per class.
     */
    boolean _supportsInheritance;
    /**
     * Assigned only after the early return for init mode 3, so in that mode it keeps its default.
     */
    private int _initMode; //SA init mode

    /**
     * @param prop StorageAdapter properties
     */
    public void init(Properties prop, JSpaceEngine engine, String containerId,
                     String spaceName, Map<ServerTransaction, XtnEntry> XtnTable,
                     Map<String, XtnEntry> XtnIdtable, int initMode,
                     ReplicationPolicy replicationPolicy)
            throws SAException {
        try {
            super.init(prop, engine, containerId, spaceName, XtnTable,
                    XtnIdtable, initMode, replicationPolicy);
            if (_logger.isLoggable(Level.INFO))
                _logger.info("*************   PERFORMS " +
                        StorageAdapterInitMode.getString(initMode) + " INIT    ************* " + spaceName);

            // In init mode 3 the method returns here, after the superclass init and the log line,
            // so the cache storage, directory and flags below stay unset.
            if (initMode == 3)
                return;

            _initMode = initMode;
            _directory = engine.m_Directory;
            _centralDataSource = engine.m_CacheManager.isCentralDB();

            // The three checked exceptions caught at the end of this method (ClassNotFound,
            // Instantiation, IllegalAccess) can come from the storage calls in this block; each is
            // logged and wrapped.
            _cacheStorage = new CacheStorage(prop.getProperty("persistent.CacheLoaderClass"));

            if (_cacheStorage.canManageLifeCycle()) {
                // Only a storage that manages its own life cycle is initialised, with the database
                // name, user and password properties plus the full property set. The properties it
                // returns may override settings taken from the cluster configuration.
                Properties lifeCycleProperties = _cacheStorage.init(prop.getProperty("persistent.DataBaseName"),
                        prop.getProperty("persistent.userName"),
                        prop.getProperty("persistent.password"),
                        prop);

                if (lifeCycleProperties != null) {
                    //get Inheritance major flags from Cache SA
                    //the inheritance flag defined in cluster-config
                    //will be ignored, the cache's flags will be used
                    if (lifeCycleProperties.containsKey("supports-inheritance"))
                        _supportsInheritance = Boolean.parseBoolean(lifeCycleProperties.getProperty("supports-inheritance"));

                    /*
                     * override the external-data-source\version entry defined
                     * in cluster-config.xml
                     * get the 'versioning' flag from the the cache
                     */
                    if (lifeCycleProperties.containsKey("supports-versioning")) {
                        // The flag is pushed into the engine's cache manager rather than kept in a
                        // field, so later callers of isVersionedExternalDB see the cache's value.
                        boolean versionalbe = Boolean.parseBoolean(lifeCycleProperties.getProperty("supports-versioning"));
                        engine.m_CacheManager.setVersionedExternalDB(versionalbe);
                    }
                    if (_logger.isLoggable(Level.CONFIG))
                        _logger.config("\nLife-cycle properties:" +
                                "\n\t Supports inheritance: " + _supportsInheritance +
                                "\n\t Supports versioning:  " + engine.m_CacheManager.isVersionedExternalDB() + "\n");
                }

            }
            if (_logger.isLoggable(Level.CONFIG))
                _logger.config("\nschema-xml configuration:" +
                        "\n<persistent>" +
                        "\n\t <CacheLoaderClass>" + prop.getProperty("persistent.CacheLoaderClass") +
                        "</CacheLoaderClass>" +
                        "\n\t <StorageAdapterClass>" + prop.getProperty("persistent.StorageAdapterClass") +
                        "</StorageAdapterClass>" +
                        "\n\t <entity-class>" + prop.getProperty("persistent.entity-class") +
                        "</entity-class>" +
                        "\n</persistent>" +
                        "\ncluster-xml configuration:" +
                        "\n<cache-loader>" +
                        "\n\t <external-data-source>" + engine.m_CacheManager.isClusteredExternalDBEnabled() +
                        "</external-data-source>" +
                        "\n\t <central-data-source>" + engine.m_CacheManager.isCentralDB() +
                        "</central-data-source>" +
                        "\n</cache-loader>" + "\n");

        } catch (ClassNotFoundException e) {
            if (_logger.isLoggable(Level.FINER))
                _logger.throwing(CacheAdapter.class.getName(), "Initialize", e);

            // Each of these failures is logged with the name Initialize and wrapped, so callers
            // see only SAException for them.
            throw new SAException(e);
        } catch (InstantiationException e) {
            if (_logger.isLoggable(Level.FINER))
                _logger.throwing(CacheAdapter.class.getName(), "Initialize", e);

            throw new SAException(e);
        } catch (IllegalAccessException e) {
            if (_logger.isLoggable(Level.FINER))
                _logger.throwing(CacheAdapter.class.getName(), "Initialize", e);

            throw new SAException(e);
        }
    }
    //************************** Get Entry ************************************

    /**
     * get the specific Entry from the source
     */
    @Override
    public EntryHolder getEntry(StorageAdapterContext context, Object uid,
                                String classname, EntryHolder template)
            throws SAException {
        try {
            // The superclass result is discarded; the returned holder comes only from the external
            // cache, keyed by the template holder and the type of its m_ClassName.
            super.getEntry(context, uid, classname, template);

            //get Entry from cache
            IGSEntry key = new CacheEntry(template, getType(template.m_ClassName));
            IGSEntry value = (IGSEntry) _cacheStorage.load(key);
            // A null load result means the cache holds no matching entry, and it is passed on as
            // null.
            if (value == null)
                return null;
            // The loaded value's type is resolved through the directory, so the returned
            // EntryHolder carries a TypeTableEntry that matches the loaded entry.
            TypeTableEntry tte = _directory.handleEntryType(value, false);
            return new EntryHolder(value, tte);
        } catch (Throwable t) {
            // Any Throwable, including runtime errors from the storage, is logged at FINER and
            // wrapped in SAException, the only exception type this method declares.
            if (_logger.isLoggable(Level.FINER))
                _logger.throwing(CacheAdapter.class.getName(), "Get Entry", t);

            throw new SAException(t);
        }
    }

    //**********************  Insert Entry *************************************/

    /**
     * Insert of Entries
     */
    public void insertEntry(StorageAdapterContext context, EntryHolder entryHolder,
                            boolean updateRedoLog, RedoConfirmation remoteKeyToProcess,
                            String logFilePosition, long replicationFifoPosition)
            throws SAException {
        try {
            // The in-memory insert runs first, so it has already happened if the external store
            // fails and SAException is thrown.
            super.insertEntry(context, entryHolder, updateRedoLog, remoteKeyToProcess, logFilePosition, replicationFifoPosition);
            // Without store support the cache acts as read-only, and writes stop after the
            // in-memory step.
            if (!_cacheStorage.canStore())
                return;

            // Transient entries stay in the space only and are never written to the cache.
            if (entryHolder.m_Transient)
                return;

            // replicated operations are not stored again in a central data source
            if (remoteKeyToProcess == null || !_centralDataSource) {
                IGSEntry keyVal = new CacheEntry(entryHolder, getType(entryHolder.m_ClassName));
                // The same CacheEntry object serves as both the key and the value of the store
                // call.
                _cacheStorage.store(keyVal, keyVal);
            }
        } catch (Throwable t) {
            if (_logger.isLoggable(Level.FINER))
                _logger.throwing(CacheAdapter.class.getName(), "Insert Entry", t);

            throw new SAException(t);
        }
    }

    /**
     * bulk insert
     */
    @Override
    public void insertEntries(StorageAdapterContext context, EntryHolder[] entryHolders,
                              boolean[] updateRedoLog, String logFilePosition) throws SAException {
        try {
            super.insertEntries(context, entryHolders, updateRedoLog, logFilePosition);
            if (!_cacheStorage.canStore())
                return;

            //add the entries to cache.
            Map<IGSEntry, IGSEntry> map = new HashMap<IGSEntry, IGSEntry>(entryHolders.length);
            // Transient holders are skipped one by one rather than stopping the batch, and all the
            // others go to the cache in a single storeAll call. Holders whose keys compare equal
            // collapse into one map entry.
            for (EntryHolder entryHolder : entryHolders)
                if (!entryHolder.m_Transient) {
                    IGSEntry keyVal = new CacheEntry(entryHolder, getType(entryHolder.m_ClassName));
                    map.put(keyVal, keyVal);
                }

            // storeAll is not called when the array is empty or every holder was transient.
            if (!map.isEmpty())
                _cacheStorage.storeAll(map);
            map.clear();
            map = null;
        } catch (Throwable t) {
            if (_logger.isLoggable(Level.FINER))
                _logger.throwing(CacheAdapter.class.getName(), "Insert Entries", t);

            throw new SAException(t);
        }
    }

    /**
     * update entry
     */
    public void updateEntry(StorageAdapterContext context, EntryHolder updatedEntry,
                            boolean updateRedoLog, RedoConfirmation remoteKeyToProcess,
                            String logFilePosition)
            throws SAException {
        try {
            super.updateEntry(context, updatedEntry, updateRedoLog, remoteKeyToProcess, logFilePosition);
            if (!_cacheStorage.canStore())
                return;

            if (updatedEntry.m_Transient)
                return;

            // Skips the external write for a replicated update against a central data source, the
            // same rule insertEntry applies; the update is stored under the same key-and-value
            // scheme as an insert.
            if (remoteKeyToProcess == null || !_centralDataSource) {
                IGSEntry keyVal = new CacheEntry(updatedEntry, getType(updatedEntry.m_ClassName));
                _cacheStorage.store(keyVal, keyVal);
            }
        } catch (Throwable t) {
            if (_logger.isLoggable(Level.FINER))
                _logger.throwing(CacheAdapter.class.getName(), "Update Entry", t);

            throw new SAException(t);
        }
    }

    //**************************Remove Entry************************************

    /**
     * remove the Entry from the source
     */
    public void removeEntry(StorageAdapterContext context, EntryHolder entryHolder,
                            boolean updateRedoLog, RedoConfirmation remoteKeyToProcess,
                            String logFilePosition, boolean fromLeaseExpiration)
            throws SAException {
        try {
            super.removeEntry(context, entryHolder, updateRedoLog, remoteKeyToProcess, logFilePosition, fromLeaseExpiration);
            if (!_cacheStorage.canStore())
                return;

            // Unlike insert and update there is no transient check here, but the rule for
            // replicated operations against a central data source still applies.
            if (remoteKeyToProcess == null || !_centralDataSource) {
                // Removals caused by lease expiration only leave the space; the cached copy is not
                // erased.
                if (!fromLeaseExpiration) {
                    IGSEntry key = new CacheEntry(entryHolder, getType(entryHolder.m_ClassName));
                    _cacheStorage.erase(key);
                }
            }
        } catch (Throwable t) {
            if (_logger.isLoggable(Level.FINER))
                _logger.throwing(CacheAdapter.class.getName(), "Remove Entry", t);

            throw new SAException(t);
        }
    }

    /** All Entries Iterator */

    public ISAdapterIterator makeEntriesIter(StorageAdapterContext context,
                                             TemplateHolder template, long SCNFilter, long leaseFilter,
                                             String[] subClasses, boolean isMultipleOperation)
            throws SAException {
        try {
            // The superclass result is discarded; the returned iterator draws only from the
            // external cache. A transient template yields null, which count treats as zero.
            super.makeEntriesIter(context, template, SCNFilter, leaseFilter, subClasses, isMultipleOperation);
            //if the template has the transient flag - dont perform
            // an operation.
            if (template.m_Transient)
                return null;

            // The iterator receives the directory through init before any source is added; each
            // source added below is appended to it.
            CacheAdapterIterator cacheAdapterIterator = new CacheAdapterIterator();
            cacheAdapterIterator.init(_directory);

            // full load from a central data source in init mode 1 yields an empty iterator
            if (isInitialLoad(subClasses) && _centralDataSource &&
                    _initMode == 1)
                return cacheAdapterIterator;

            // Used only in the loadAll branch, where it limits how many classes are queried.
            int collectionSize;
            //work with the storage iterator.
            if (_cacheStorage.canIterate()) {
                // A where clause is needed when the template has any field value or carries
                // extended match codes; otherwise each query is built from the template and the
                // class type alone.
                if (!template.isEmptyTemplate() || template.hasExtendedMatchCodes()) {
                    // The where clause is built once from the template's own class and reused for
                    // every subclass, so field positions follow the template type.
                    String queryWherePart = buildQueryWherePart(template);
                    SQLQuery sqlQuery = new SQLQuery(template.m_ClassName, queryWherePart);
                    // One SQLQuery is shared by all subclasses, and its class name is switched
                    // before each iterator call. Example: subclasses {A, B} give two iterators, or
                    // a single one for A when supportsInheritance is true.
                    for (int i = 0; i < subClasses.length; i++) {
                        CacheAdapterQuery queriable = new CacheAdapterQuery(template, getType(subClasses[i]), sqlQuery);
                        queriable.setClassName(subClasses[i]);
                        sqlQuery.setClassName(subClasses[i]);
                        Iterator<IGSEntry> iterator = _cacheStorage.iterator(queriable);
                        cacheAdapterIterator.add(iterator);
                        if (_supportsInheritance)
                            break;
                    }
                } else {
                    for (int i = 0; i < subClasses.length; i++) {
                        CacheAdapterQuery queriable = new CacheAdapterQuery(template, getType(subClasses[i]));
                        queriable.setClassName(subClasses[i]);
                        Iterator<IGSEntry> iterator = _cacheStorage.iterator(queriable);
                        cacheAdapterIterator.add(iterator);
                        if (_supportsInheritance)
                            break;
                    }
                }
            } else {
                // Caps the classes queried: only subClasses[0] with inheritance, otherwise every
                // entry. Example: {A, B, C} gives three queries, or one for A.
                if (_supportsInheritance)
                    collectionSize = 1;
                else
                    collectionSize = subClasses.length;

                Collection<CacheQuery> collection = new ArrayList<CacheQuery>(collectionSize);
                if (!template.isEmptyTemplate() || template.hasExtendedMatchCodes()) {
                    // create query
                    String queryWherePart = buildQueryWherePart(template);
                    for (int i = 0; i < collectionSize; i++) {
                        // Here each class gets its own SQLQuery with the shared where clause,
                        // unlike the iterating branch above.
                        SQLQuery sqlQuery = new SQLQuery(subClasses[i], queryWherePart);
                        CacheAdapterQuery queriable = new CacheAdapterQuery(template, getType(subClasses[i]), sqlQuery);
                        queriable.setClassName(subClasses[i]);
                        collection.add(queriable);
                    }
                } else {
                    for (int i = 0; i < collectionSize; i++) {
                        CacheAdapterQuery queriable = new CacheAdapterQuery(template, getType(subClasses[i]));
                        queriable.setClassName(subClasses[i]);
                        collection.add(queriable);
                    }
                }

                // All queries go in one loadAll call, and only the map's values are iterated, so
                // results that share a key across classes appear once.
                Map<IGSEntry, IGSEntry> map = _cacheStorage.loadAll(collection);
                Iterator<IGSEntry> iterator = map.values().iterator();
                cacheAdapterIterator.add(iterator);
                collection.clear();
            }
            return cacheAdapterIterator;
        } catch (Throwable t) {
            if (_logger.isLoggable(Level.FINER))
                _logger.throwing(CacheAdapter.class.getName(), "Entries Iterator", t);

            throw new SAException(t);
        }
    }    //end of makeEntriesIter

    /**
     * Returns true if we are doing a full space load
     *
     * @param subclasses
     * @return true if we are doing a full space load
     */
    private boolean isInitialLoad(String[] subclasses) {
        // True only for an array holding exactly the single name java.lang.Object; a null array or
        // one with extra classes gives false.
        return Arrays.equals(subclasses, new String[]{Object.class.getName()});
    }

    /**
     * Gets the number of objects matching a certain template.
     */
    public int count(StorageAdapterContext context, TemplateHolder template,
                     String[] subClasses)
            throws SAException {
        try {
            // The superclass count is ignored; the result comes from walking the cache iterator to
            // its end.
            super.count(context, template, subClasses);
            // Passes -1 for both the SCN and lease filters and false for a multiple operation; a
            // null iterator counts as zero.
            ISAdapterIterator iterator = makeEntriesIter(context, template, -1, -1, subClasses, false);
            if (iterator == null)
                return 0;

            int count = 0;
            // Every matching entry is fetched just to be counted, so the cost grows with the size
            // of the match; next returning null marks the end.
            while (iterator.next() != null)
                count++;

            return count;
        } catch (SAException sae) {
            // An SAException from makeEntriesIter is rethrown as it is, so the catch below does
            // not wrap it a second time.
            throw sae;
        } catch (Throwable t) {
            if (_logger.isLoggable(Level.FINER))
                _logger.throwing(CacheAdapter.class.getName(), "Count", t);

            throw new SAException(t);
        }
    }

    // Xtn-Related operations

    // Prepare
    public long prepare(StorageAdapterContext context, ServerTransaction xtn,
                        ArrayList locked_entries, boolean storeEntries,
                        boolean[] updateRedoLog, MarshObject saveXtnEntry, int saveXtnEntryOperation,
                        boolean singleParticipant, String logFilePosition)
            throws SAException {
        try {
            // Entries are written to the cache before the superclass prepare, and only when
            // storeEntries is set and the storage can bulk or store. If the external write fails,
            // super.prepare is not reached.
            if ((_cacheStorage.canBulk() || _cacheStorage.canStore()) && storeEntries) {
                List<CacheBulk.BulkEntry> bulkList = new ArrayList<CacheBulk.BulkEntry>(locked_entries.size());
                for (int i = 0; i < locked_entries.size(); i++) {
                    // Each locked entry must be a PEntry. Its holder is used only if it is
                    // present, not deleted, not transient, and write-locked by this same
                    // transaction.
                    PEntry pEntry = (PEntry) locked_entries.get(i);
                    EntryHolder entryHolder = pEntry.m_EntryHolder;
                    if (entryHolder != null && !entryHolder.m_Deleted &&
                            !entryHolder.m_Transient && (entryHolder.getWriteLockTransaction() != null) &&
                            entryHolder.getWriteLockTransaction().equals(xtn)) {
                        // Write-lock operations 1 and 7 map to bulk operation 2, and every other
                        // operation maps to 1. In the fallback loop below, 2 becomes store and 1
                        // becomes erase, so an entry locked with 7 is stored and one locked with 3
                        // is erased.
                        switch (entryHolder.m_WriteLockOperation) {
                            case 1:
                            case 7:
                                bulkList.add(new CacheBulkEntry(entryHolder, getType(entryHolder.m_ClassName), (short) 2));
                                break;
                            default:
                                bulkList.add(new CacheBulkEntry(entryHolder, getType(entryHolder.m_ClassName), (short) 1));
                                break;
                        }
                    }
                }

                if (!bulkList.isEmpty()) {
                    // A bulk-capable storage gets the whole list in one call; otherwise entries
                    // are replayed one at a time, and operation codes other than 1 and 2 are
                    // ignored.
                    if (_cacheStorage.canBulk())
                        _cacheStorage.store(bulkList);
                    else {
                        for (CacheBulk.BulkEntry entry : bulkList)
                            switch (entry.getOperation()) {
                                case 1:
                                    _cacheStorage.erase(entry.getEntry());
                                    break;
                                case 2:
                                    _cacheStorage.store(entry.getEntry(), entry.getEntry());
                                    break;
                            }
                    }
                }
            }
            return super.prepare(context, xtn, locked_entries, storeEntries,
                    updateRedoLog, saveXtnEntry, saveXtnEntryOperation, singleParticipant, logFilePosition);
        } catch (Throwable t) {
            if (_logger.isLoggable(Level.FINER))
                _logger.throwing(CacheAdapter.class.getName(), "Prepare", t);

            throw new SAException(t);
        }
    }

    /**
     * Bulk operations.
     */
    public void bulkOperations(StorageAdapterContext context, List<BulkItem> bulkEntries,
                               RedoConfirmation remoteKeyToProcess)
            throws SAException {
        try {
            // An empty list writes nothing, but the superclass call still runs. A storage with
            // neither capability leads to an SAException before the superclass is reached.
            if (_cacheStorage.canBulk() || _cacheStorage.canStore()) {
                if (!bulkEntries.isEmpty()) {
                    if (_cacheStorage.canBulk()) {
                        List<CacheBulk.BulkEntry> oldBulk = new LinkedList<CacheBulk.BulkEntry>();
                        for (BulkItem item : bulkEntries) {
                            // Each item is cast to BulkDataItem; any other BulkItem implementation
                            // raises ClassCastException, which ends up wrapped in SAException.
                            CacheBulkItem bulkEntry = new CacheBulkItem((BulkDataItem) item);
                            oldBulk.add(bulkEntry);
                        }
                        _cacheStorage.store(oldBulk);
                    } else {
                        // Without bulk support each item is applied directly and serves as its own
                        // key and value: operation 1 erases, 2 stores, and any other code is
                        // skipped.
                        for (BulkItem item : bulkEntries) {
                            switch (item.getOperation()) {
                                case 1:
                                    _cacheStorage.erase(item);
                                    break;
                                case 2:
                                    _cacheStorage.store(item, item);
                                    break;
                            }
                        }
                    }
                }
            } else
                throw new SAException("Cache Storage does not implement CacheBulk or CacheStore.");

            // The in-memory side is updated only after the external writes have succeeded.
            super.bulkOperations(context, bulkEntries, remoteKeyToProcess);
        } catch (Throwable t) {
            if (_logger.isLoggable(Level.FINER))
                _logger.throwing(CacheAdapter.class.getName(), "Bulk", t);

            throw new SAException(t);
        }
    }

    public void shutDown()
            throws SAException {
        try {
            // The in-memory adapter shuts down first; the storage is shut down only if it manages
            // its own life cycle.
            super.shutDown();
            if (!_cacheStorage.canManageLifeCycle())
                return;

            _cacheStorage.shutdown();
        } catch (Throwable t) {
            if (_logger.isLoggable(Level.FINER))
                _logger.throwing(CacheAdapter.class.getName(), "Shutdown", t);

            throw new SAException(t);
        }
    }

    public void dropClass(StorageAdapterContext context, String className)
            throws SAException {
        try {
            // Drops the class in memory first, then drops the cache table of the same name when
            // the storage manages its life cycle.
            super.dropClass(context, className);
            if (!_cacheStorage.canManageLifeCycle())
                return;

            _cacheStorage.dropTable(className);
        } catch (Throwable t) {
            if (_logger.isLoggable(Level.FINER))
                _logger.throwing(CacheAdapter.class.getName(), "Drop Class", t);

            throw new SAException(t);
        }
    }

    /**
     * Looks up the class name in the directory's safe type table and casts the value to
     * TypeTableEntry.
     */
    private TypeTableEntry getType(String className) {
        return (TypeTableEntry) _directory.getSafeTypeTable().get(className);
    }

    /*
     * build the WHERE part of the query:
     * "field1 > ? and field2 < ?"
     */
    private String buildQueryWherePart(TemplateHolder templateHolder) {
        // Field names come from the template class's type, indexed in step with m_FieldsValues,
        // m_ExtendedMatchCodes and m_RangeValues.
        TypeTableEntry type = getType(templateHolder.m_ClassName);
        StringBuffer wherePart = new StringBuffer();
        // Each non-null field value adds "name op ?", with op taken from the match code, or " = "
        // when there are no codes. Example: names {name, age}, values {"x", null}, codes {2, 6}
        // give "name > ? and age is null ".
        for (int i = 0; i < templateHolder.m_FieldsValues.length; i++) {
            if (templateHolder.m_FieldsValues[i] != null) {
                if (wherePart.length() > 0)
                    wherePart.append(" and ");
                wherePart.append(type.m_FieldsNames[i]);
                if (templateHolder.m_ExtendedMatchCodes != null)
                    wherePart.append(mapCodeToSign(templateHolder.m_ExtendedMatchCodes[i]));
                else
                    wherePart.append(" = ");
                wherePart.append("?");
            } else {
                // "is null" / "is not null" match codes need no value
                if (templateHolder.m_ExtendedMatchCodes != null &&
                        (templateHolder.m_ExtendedMatchCodes[i] == 6 ||
                                templateHolder.m_ExtendedMatchCodes[i] == 7)) {
                    if (wherePart.length() > 0)
                        wherePart.append(" and ");
                    wherePart.append(type.m_FieldsNames[i]);
                    wherePart.append(mapCodeToSign(templateHolder.m_ExtendedMatchCodes[i]));
                }
            }
        }
        //template may contain range
        if (templateHolder.m_RangeValues != null) {
            // A range value adds a second condition on the same field as the opposite bound. For
            // codes 2 and 3 it becomes " <= " when getRangeInclusion is true, else " < "; for 4
            // and 5 it becomes " >= " or " > ". Example: field price, value 5, code 2, inclusive
            // range 10 gives "price > ? and price <= ?".
            for (int i = 0; i < templateHolder.m_RangeValues.length; i++)
                if (templateHolder.m_RangeValues[i] != null) {
                    if (wherePart.length() > 0)
                        wherePart.append(" and ");

                    wherePart.append(type.m_FieldsNames[i]);
                    if (templateHolder.m_ExtendedMatchCodes != null)
                    {
                        switch (templateHolder.m_ExtendedMatchCodes[i]) {
                            case 2:
                            case 3:
                                if (templateHolder.getRangeInclusion(i))
                                    wherePart.append(mapCodeToSign((short) 5));
                                else
                                    wherePart.append(mapCodeToSign((short) 4));
                                break;
                            case 4:
                            case 5:
                                if (templateHolder.getRangeInclusion(i))
                                    wherePart.append(mapCodeToSign((short) 3));
                                else
                                    wherePart.append(mapCodeToSign((short) 2));
                                break;
                        }
                    }
                    wherePart.append("?");
                }
        }
        // The ? markers appear in field order, followed by the range markers in range order.
        return wherePart.toString();
    }

    private String mapCodeToSign(short code) {
        // Indexes the table directly, so any code outside 0 to 7 throws
        // ArrayIndexOutOfBoundsException.
        return extendedMatchCodeMapping[code];
    }

    /**
     * The index is the match code: 0 =, 1 !=, 2 >, 3 >=, 4 <, 5 <=, 6 is null, 7 is not null. Each
     * entry is padded with spaces so it can sit between a field name and "?".
     */
    private final static String[] extendedMatchCodeMapping = new String[]{
            " = ", " != ", " > ", " >= ", " < ", " <= ", " is null ", " is not null ",};

}
