/*
 * Keeps the space's in-memory copy of entries and templates on top of a storage adapter. It sends
 * write, update, remove, lease and transaction steps either to a redo log or to the adapter, and
 * tells the replicator when packets were added. Entries live in state.entries and are indexed per
 * class through TypeInfo root lists and per-field value lists; each PEntry keeps back references
 * that later updates and removals walk slot by slot. Templates are indexed the same way, so
 * matchEntries can find candidate templates for an entry. Under the LRU policy (m_CachePolicy 0),
 * unlocked entries sit in a list guarded by the lru monitor and are evicted from its head, while
 * locked, pinned or waited-for entries stay out of it. init must run before
 * loadEntriesFromAdapter, which starts the evictor thread that shutdown stops.
 */
package com.torvelio.support;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.XtnEntry;
import com.torvelio.core.cache.NullIteratorException;
import com.torvelio.core.cache.PEntry;
import com.torvelio.core.client.EntryAlreadyInSpaceException;
import com.torvelio.core.client.NotifyModifiers;
import com.torvelio.core.client.ReadTakeModifiers;
import com.torvelio.core.client.UpdateModifiers;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.cluster.ReplicationPolicy;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.IStorageAdapter;
import com.torvelio.core.sadapter.MemorySA;
import com.torvelio.core.sadapter.RecoveryFailedException;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.core.sadapter.WarmInitFailedException;
import com.torvelio.kernel.IObjectInfo;
import com.torvelio.kernel.ISLHolder;
import com.torvelio.kernel.IStoredList;
import com.torvelio.kernel.log.JProperties;
import com.torvelio.kernel.logfile.LogFileException;
import com.torvelio.kernel.lrmi.MarshObject;
import com.torvelio.kernel.time.SystemTime;
import com.torvelio.sadapter.cache.CacheAdapter;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;
import edu.emory.mathcs.backport.java.util.concurrent.CopyOnWriteArrayList;
import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicInteger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.server.ServerTransaction;

/** Cache manager -- controls write/read, commit/rollback/prepare operations */
public class CacheEngine extends EvictionPolicy {
    private static final Logger LOG = Logger.getLogger("com.mileren.cache");
    //cache state
    private CacheState state;
    //space name
    public String spaceName;
    /** the space engine this cache serves */
    public SpaceEngine engine;
    //evictor thread
    private CacheEvictorThread evictor;
    //max number of entries in cache
    private int cacheSize;
    /* txn table; consists XtnEntry objects */
    private Hashtable xtnTable;
    /* map which stores for every space member the last packet number processed */
    private HashMap lastKeyProcessed;
    /**
     * Operation-context pool built in init with this cache as its owner. The same instance is also
     * assigned to engine.contextPool, and shutdown closes it after the evictor has been stopped.
     */
    public ContextPool contextPool;
    /** pool of storage adapter contexts */
    public SAContextPool saContextPool;
    /** underlying storage adapter (persistent or memory-only) */
    public IStorageAdapter storageAdapter;
    /** LRU list of the evictable entries */
    public DoublyLinkedList lru;
    /** redo log */
    public LogProcessor redoLog;
    /** Use pinning for LRU */
    public boolean pinningEnabled;
    /** Is redo-log disabled */
    public boolean redoLogDisabled;
    /** if true- operating in memory-only mode */
    public boolean memoryOnly;
    /** if true- the space uses cache-adapter */
    private boolean cacheAdapter;
    /** if true- the space is configured with central data source */
    private boolean centralDataSource;
    /** if true- the space is configured with external data source */
    private boolean externalDataSource;
    /**
     * Only stored and returned through getPendingRecovery and setPendingRecovery; no other method
     * of this class reads it.
     */
    private boolean pendingRecovery;
    /** if true- the cache adapter's data source keeps entry versions (its supports-versioning property) */
    private boolean supportsVersioning;

    // pinned entries by uid, used only in pinning mode
    public Hashtable pinnedEntries;
    /**
     * counts the number of entries that are pinned *and* located in the cache
     */
    private int pinnedCount;
    // true if this space is the primary one
    private boolean primarySpace;
    /** below this root list size extended indexes are not used */
    private int minExtIndexSize;
    /* passed to the type indexes: whether extended matching indices are gc'd */
    public boolean gcExtendedIndexes;
    /** order counter */
    private AtomicInteger orderCounter = new AtomicInteger();
    /** order base used to detect wrap-around of the order counter */
    private volatile int orderBase;

    /**
     * Number of registered FIFO templates of any kind. writeTemplate raises it and removeTemplate
     * lowers it, both while holding fifoLock.
     */
    private int fifoTemplateCount;
    /**
     * Mirror of fifoTemplateCount > 0 that hasFifoTemplates returns without taking fifoLock.
     * writeTemplate sets it to true and removeTemplate recomputes it from the count.
     */
    private boolean fifoTemplatesPresent;

    /**
     * Monitor for every FIFO template counter and presence flag below, so a count and its flag
     * change together.
     */
    private Object fifoLock = new Object();
    // FIFO template counters
    private boolean fifoWriteTemplatesPresent;
    /**
     * FIFO notify templates whose notify type includes write, or that match neither update nor
     * take. Lease is not tracked for FIFO, so a FIFO lease-only notify template is counted here.
     */
    private int fifoWriteTemplateCount;
    private boolean fifoTakeTemplatesPresent;
    /**
     * FIFO notify templates of the take kind; a template with several kinds is counted under each
     * of them.
     */
    private int fifoTakeTemplateCount;
    private boolean fifoUpdateTemplatesPresent;
    private int fifoUpdateTemplateCount;
    private boolean fifoReadTemplatesPresent;
    /**
     * FIFO templates that are not notify templates (operation other than 6).
     */
    private int fifoReadTemplateCount;
    /** if true, so accurate order is maintained for FIFO update */
    private boolean replicationFifoAccurate;

    /** allows optimization of notify writes */
    private Object notifyLock = new Object();
    /**
     * Notify counters guarded by notifyLock: one count and one presence flag per notify kind.
     * writeTemplate raises them, removeTemplate lowers them, and the flags are what hasWriteNotify
     * and the related getters return.
     */
    private int writeNotifyCount;
    private boolean writeNotifyPresent;
    private int updateNotifyCount;
    private boolean updateNotifyPresent;
    private int takeNotifyCount;
    private boolean takeNotifyPresent;
    /**
     * Lease-expiration notify count; unlike the FIFO counters, lease notifications are tracked
     * here.
     */
    private int leaseNotifyCount;
    private boolean leaseNotifyPresent;
    /**
     * Number of registered templates that are not notify templates. It is atomic, so writeTemplate
     * and removeTemplate change it without notifyLock.
     */
    private AtomicInteger readTemplateCount = new AtomicInteger(0);

    /**
     * Field-name list for templates with no class name. With zero names, the index loops in
     * getIndexedList and findBestCandidate stop at the first index, because any field position is
     * >= 0.
     */
    private static final String[] EMPTY_STRINGS = new String[0];

    /**
     * Sentinel that addEntryInternal returns when a new write finds its uid already cached.
     * Callers compare it by identity and raise EntryAlreadyInSpaceException; this class never puts
     * it into state.entries.
     */
    private final PEntry DUPLICATE_MARKER = new PEntry(null);

    /** delimiter used to split tokenized string fields */
    private String tokenDelimiter;

    /**
     * Constructor for CacheEngine.
     * @param storageAdapter StorageAdapter
     * @param engine space engine
     * @param spaceName   space name
     */
    public CacheEngine(IStorageAdapter storageAdapter, SpaceEngine engine, String spaceName) {
        // Only collaborators and flags are recorded here. Caches, indexes, pools and the redo log
        // are built in init, which must run before any other operation.
        this.storageAdapter = storageAdapter;
        this.engine = engine;

        initAdapterFlags(storageAdapter);

        // An external data source is reported when the loader config says so or when replication
        // has a mirror service config. Without a cluster policy, both data-source flags come from
        // the loader defaults.
        if (engine.clusterPolicy != null) {
            this.externalDataSource = engine.clusterPolicy.m_CacheLoaderConfig.externalDataSource ||
                    (engine.clusterPolicy.m_ReplicationPolicy != null &&
                            engine.clusterPolicy.m_ReplicationPolicy.getMirrorServiceConfig() != null);
            this.centralDataSource = engine.clusterPolicy.m_CacheLoaderConfig.centralDataSource;
        } else {
            this.externalDataSource = ClusterPolicy.CacheLoaderConfig.externalDataSourceDefault();
            this.centralDataSource = ClusterPolicy.CacheLoaderConfig.centralDataSourceDefault();
        }

        // The adapter-context pool is only created here; init calls initPool once the storage
        // adapter has been initialized.
        saContextPool = new SAContextPool(engine, spaceName);
    }

    /**
     * Called from the constructor. cacheAdapter and memoryOnly steer the context, persistence and
     * eviction branches of most methods below.
     */
    private void initAdapterFlags(IStorageAdapter adapter) {
        this.cacheAdapter = adapter instanceof CacheAdapter;
        this.memoryOnly = isMemoryOnlyAdapter(adapter);
    }

    /**
     * Static, so callers can classify an adapter before a CacheEngine exists. It is true only for
     * a MemorySA that is not also a CacheAdapter, so an adapter that is both counts as persistent.
     */
    public static boolean isMemoryOnlyAdapter(IStorageAdapter adapter) {
        return adapter instanceof MemorySA && !(adapter instanceof CacheAdapter);
    }

    public boolean isCacheAdapter() {
        return this.cacheAdapter;
    }

    public boolean isExternalDataSource() {
        return this.externalDataSource;
    }

    /** true when the space's cache sits over a persistent store (not a memory-only adapter) */
    public boolean isPersistentCache() {
        return !this.memoryOnly;
    }

    /** true when the storage adapter applies updates in place; an external data source's cache adapter does not */
    public boolean isUpdateSupported() {
        return !this.cacheAdapter;
    }

    public boolean isCentralDataSource() {
        return this.centralDataSource;
    }

    public boolean getPendingRecovery() {
        return this.pendingRecovery;
    }

    public void setPendingRecovery(boolean b) {
        this.pendingRecovery = b;
    }

    public boolean isSupportsVersioning() {
        return this.supportsVersioning;
    }

    public void setSupportsVersioning(boolean b) {
        this.supportsVersioning = b;
    }

    /**
     * initialize cache engine
     *
     * @return type of recovery being taken for information purposes
     */
    public int init(Properties props, String containerName, String spaceName, Hashtable xtnTable,
                    Hashtable xtnIdTable,
                    int cacheRecovery, ReplicationPolicy replicationPolicy)
            throws SAException {
        // init storage adapter (including connecting to db if needed)
        try {
            // The adapter is initialized before any cache structure. A CacheAdapter that
            // initializes successfully forces the recovery mode to 1; init returns that value and
            // hands it to the redo log.
            storageAdapter.init(props, engine, containerName, spaceName, xtnTable, xtnIdTable,
                    cacheRecovery, replicationPolicy);
            if (this.storageAdapter instanceof CacheAdapter)
                cacheRecovery = 1;
        }
        catch (WarmInitFailedException ex) {
            // A failed warm start is retried once as a full recovery (mode 1). A second failure
            // propagates; otherwise mode 1 is what init later uses and returns.
            cacheRecovery = 1;
            storageAdapter.init(props, engine, containerName, spaceName, xtnTable, xtnIdTable,
                    cacheRecovery, replicationPolicy);
        }
        catch (RecoveryFailedException ex) {
            // A failed recovery is retried with mode 1 only when the space property
            // sa_reset_on_failure is "true" in any case. Otherwise the original exception is
            // rethrown and init stops before any cache structure exists.
            final String resetOnFailure = JProperties.getSpaceProperty(spaceName, "sa_reset_on_failure", "false");
            if (resetOnFailure.equalsIgnoreCase("true")) {
                storageAdapter.init(props, engine, containerName, spaceName, xtnTable, xtnIdTable,
                        1, replicationPolicy);
            } else
                throw ex;
        }

        // spaceName is first assigned here; the constructor does not set it.
        this.spaceName = spaceName;
        this.lru = new DoublyLinkedList();
        this.xtnTable = xtnTable;

        // Maximum number of entries kept under the LRU policy, default 100000. A non-numeric value
        // makes Integer.parseInt throw and init fail.
        this.cacheSize = Integer.parseInt(
                JProperties.getSpaceProperty(spaceName, "engine.cache_size", "100000"));
        // CacheState holds the entry, template, type-index and transaction maps used by the
        // methods below, so it must exist before the context pool or any load.
        this.state = new CacheState(engine.isSequentialFifoXtns());

        // The pool receives this engine, and the same pool object is published on the space engine
        // so both use one set of contexts.
        contextPool = new ContextPool(this);
        engine.contextPool = contextPool;

        // Defaults to true; any value other than "true" (case-insensitive) turns it off. The flag
        // is handed to each TypeInfo created in getOrCreateTypeIndex.
        gcExtendedIndexes = JProperties.getSpaceProperty(spaceName,
                "engine.gc_extended_indexes", "true").equalsIgnoreCase("true");

        // Defaults to a single space. tokenizedMatch passes it to StringTokenizer, which treats
        // every character of the string as a separate delimiter, so ", " splits on commas and on
        // spaces.
        tokenDelimiter = JProperties.getSpaceProperty(spaceName,
                "engine.tokenized_fields_delimiter", " ");

        try {
            // Memory-only spaces never get a redo log: redoLog stays null and every redo-log
            // branch below is skipped for them.
            if (!this.memoryOnly) {
                if (JProperties.getSpaceProperty(spaceName, "sa-log-file.enabled",
                        "false").equalsIgnoreCase("true")) {
                    // With sa-log-file.enabled set to "true", the log is built with the engine,
                    // the adapter and this cache, and later methods send changes to it instead of
                    // the adapter. It is started in loadEntriesFromAdapter, not here.
                    redoLog = new LogProcessor(spaceName, cacheRecovery, engine, storageAdapter,
                            this);
                } else if (cacheRecovery == 1) {
                    // initial full recovery-- initialize and close the log if one is configured
                    try {
                        // For a full recovery without the log feature, a LogProcessor with no
                        // engine, adapter or cache is initialized and shut down at once. If that
                        // fails with LogFileException, the exception is swallowed and init
                        // continues.
                        LogProcessor temp = new LogProcessor(spaceName, cacheRecovery, null, null,
                                null);
                        temp.init();
                        temp.shutdown();
                    }
                    catch (LogFileException ex) {
                        // no log
                    }
                }
            }
        }
        catch (LogFileException lfe) {
            // Only a LogFileException from building the enabled redo log reaches here; it is
            // wrapped so init reports a single SAException type.
            throw new SAException(lfe);
        }

        // lastKeyProcessed exists only with a redo log. recordLastKey and getRedoConfirmation
        // synchronize on it, and both are reached only on redo-log paths.
        if (redoLog != null)
            lastKeyProcessed = new HashMap();

        // 1 = all in cache, 0 = LRU
        m_CachePolicy = Integer.parseInt(
                JProperties.getSpaceProperty(spaceName, "engine.cache_policy",
                        memoryOnly ? String.valueOf(1) : String.valueOf(0)));
        // The policy defaults to "1" (all in cache) for memory-only adapters and "0" (LRU)
        // otherwise, and anything outside 0..1 aborts init. Example: a persistent adapter with no
        // property gets 0, so usesCache returns true.
        if (m_CachePolicy < 0 || m_CachePolicy > 1)
            throw new RuntimeException("invalid cache policy value specified");
        // Pinning is turned on only for an LRU cache with a redo log, and pinnedEntries is created
        // only in that case. Code that reads pinnedEntries checks pinningEnabled first.
        if (redoLog != null && m_CachePolicy == 0)
            this.pinningEnabled = true;
        if (pinningEnabled)
            this.pinnedEntries = new Hashtable();

        // Defaults to 1. findBestCandidate skips key-store range scans while the class root list
        // holds fewer entries than this. Example: with 1, a range scan is skipped only for a class
        // with no cached entries; with 100, classes below 100 entries use plain lists.
        this.minExtIndexSize = (new Integer(JProperties.getSpaceProperty(spaceName,
                "engine.extended-match.min_ext_index_activation_size", "1"))).intValue();
        if (this.minExtIndexSize < 0)
            throw new RuntimeException("invalid min_ext_index_activation_size value specified");

        // When "true", replicated writes of FIFO-active classes are ordered under the TypeInfo
        // monitor, so the replication position follows cache order (see writeEntry and
        // writeEntryLocked).
        this.replicationFifoAccurate = JProperties.getSpaceProperty(spaceName,
                "engine.replication_accurate_fifo", "false").equalsIgnoreCase("true");

        // Read once here and not reassigned anywhere else in this class. Later flush and
        // sync-replication checks therefore use the role the engine had at init.
        this.primarySpace = engine.isPrimary();
        // The adapter-context pool is initialized only after the adapter, so contexts can be
        // acquired from this point on.
        saContextPool.initPool();

        boolean logEnabled = redoLog != null;

        if (LOG.isLoggable(Level.INFO)) {
            // Under the all-in-cache policy a memory-only space logs nothing; under LRU the line
            // also reports the cache size and the memory mode.
            if (m_CachePolicy == 1) {
                if (!memoryOnly)
                    LOG.info("***** CACHE MANAGER CREATED CACHE POLICY = " + m_CachePolicy
                            + " Logfile = " + logEnabled);
            } else
                LOG.info("***** CACHE MANAGER CREATED CACHE POLICY = " + m_CachePolicy
                        + " Logfile = " + logEnabled
                        + " cache-size=" + cacheSize
                        + " memorySA=" + this.memoryOnly);

        }

        // Returns the recovery mode after the CacheAdapter and warm-init adjustments; for example,
        // 1 when a warm start failed.
        return cacheRecovery;
    }

    /**
     * Read entries from the StorageAdapter and insert them into the cache.
     * Restore FIFO classes. Read templates from the StorageAdapter and
     * instantiate them.
     *
     * @param ctx operation context
     */
    public void loadEntriesFromAdapter(OperationContext ctx)
            throws SAException {
        ISAdapterIterator entryIter = null;
        // A context is acquired only if the operation has none; that context then serves every
        // adapter iterator below.
        if (ctx.saContext == null)
            ensureSpaceContext(ctx);

        // register the active classes
        HashMap typeTable = engine.typeTable.getTypeTable();
        // Every active class gets its TypeInfo before any template is indexed, because
        // indexTemplate reads state.typeIndexes directly and does not create missing entries.
        for (Iterator it = typeTable.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            TypeTableEntry value = (TypeTableEntry) entry.getValue();

            // Inactive type-table entries are not registered here; a template of such a class is
            // still registered later by writeTemplate.
            if (value.m_Inactive)
                continue;
            registerClass(value.m_ClassNumeration, key);
        }

        //construct the list of fifo classes
        for (Iterator it = typeTable.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            TypeTableEntry value = (TypeTableEntry) entry.getValue();

            // Second pass: every class that supports FIFO, except the root object class, is added
            // to engine.fifoClassNames.
            if (value.m_ClassName.equals(TypeTable2.objectClassName))
                continue;
            if (value.m_FifoSupported)
                engine.fifoClassNames.add(value.m_ClassName);
        }

        // The redo log is initialized and started after class registration and before
        // transactional entries are loaded. A recovery failure is retried with mode 1 only under
        // sa_reset_on_failure; if that retry also fails, the original recovery exception is
        // reported inside an SAException.
        if (redoLog != null) {
            try {
                redoLog.init();
            }
            catch (RecoveryFailedException recFailException) {

                final String resetOnFailure = JProperties.getSpaceProperty(spaceName, "sa_reset_on_failure", "false");
                try {
                    if (resetOnFailure.equalsIgnoreCase("true"))
                        redoLog.init(1); // start over, reload
                    else
                        throw recFailException;
                }
                catch (LogFileException dblex) {
                    throw new SAException(recFailException);
                }

            }
            catch (LogFileException lfe) {
                throw new SAException(lfe);
            }
            redoLog.start();
        }
        // handle failed/recovered txns
        for (Iterator i = xtnTable.keySet().iterator(); i.hasNext(); ) {
            // Each transaction in the transaction table gets a TransactionState2 before its
            // entries are loaded, since the entries are attached to that state.
            ServerTransaction xtn = (ServerTransaction) i.next();
            TransactionState2 xtnState = getOrCreateXtnContext(xtn);
            try {
                // load entries that were added to this xtn
                entryIter = storageAdapter.makeUnderXtnEntriesIter(ctx.saContext, xtn, 1);
                // Mode 1 yields the entries written under the transaction. Each one is cached
                // without stamping and listed both as a new entry and as an entry of the
                // transaction.
                if (entryIter != null) {
                    while (true) {
                        EntryHolder eh = (EntryHolder) entryIter.next();
                        if (eh == null)
                            break;
                        PEntry pEntry = this.addEntry(ctx, eh, false, false, false, null);
                        xtnState.newEntries.store(pEntry);
                        xtnState.storeEntry(pEntry);
                    }
                }
            }
            finally {
                // The iterator is closed and cleared so that the next block's finally cannot close
                // it a second time.
                if (entryIter != null) {
                    entryIter.close();
                    entryIter = null;
                }
            }

            try {
                // load entries that were locked under this xtn
                Vector shadows = new Vector();
                // Mode 2 yields entries locked under the transaction. An entry already cached is
                // linked to the transaction once. Uids starting with '#' are collected and handled
                // after the pass, when their main entries are in the cache.
                entryIter = storageAdapter.makeUnderXtnEntriesIter(ctx.saContext, xtn, 2);
                if (entryIter != null) {
                    while (true) {
                        EntryHolder eh = (EntryHolder) entryIter.next();
                        if (eh == null)
                            break;
                        PEntry pEntry = (PEntry) state.entries.get(eh.m_UID);
                        if (pEntry != null) {
                            if (!xtnState.containsEntry(pEntry))
                                xtnState.storeEntry(pEntry);
                            continue;
                        }

                        // uids starting with '#' denote shadow entries
                        if (eh.m_UID.charAt(0) == '#')
                            shadows.add(eh);
                        else
                            xtnState.storeEntry(addEntry(ctx, eh, false, false, false, null));
                    }
                }
                // Each collected row is rebuilt as a shadow entry. Its main uid is the row uid
                // without the leading '#', and a missing main entry skips the row. The shadow gets
                // a fresh uid, and main and shadow point at each other through m_OtherUpdateUid.
                // Example: row "#u1" with "u1" cached yields a shadow with a new uid whose
                // other-uid is "u1".
                if (!shadows.isEmpty()) {
                    for (Iterator it = shadows.iterator(); it.hasNext(); ) {
                        EntryHolder eh = (EntryHolder) it.next();
                        String otherUpdateUid = eh.m_UID.substring(1);
                        PEntry pMain = (PEntry) state.entries.get(otherUpdateUid);
                        if (pMain == null)
                            continue;
                        eh.m_UID = engine.uidFactory.newId(null);
                        eh.m_Shadow = true;
                        eh.m_OtherUpdateUid = otherUpdateUid;
                        pMain.m_EntryHolder.m_OtherUpdateUid = eh.m_UID;
                        PEntry pShadow = addEntry(ctx, eh, false, false, false, null);
                        // Shadow entries are taken out of the LRU list, so eviction cannot pick
                        // them.
                        if (pShadow.m_LRUCell != null) {
                            lru.unlink(pShadow.m_LRUCell);
                            pShadow.m_LRUCell = null;
                        }
                    }
                }
            }
            finally {
                if (entryIter != null) {
                    entryIter.close();
                    entryIter = null;
                }
            }
        }
        // load all relevant templates
        ISAdapterIterator tmplIter = null;
        try {
            // Stored templates are registered and indexed with updateOnly true, so writeTemplate
            // neither inserts them into the adapter again nor logs them.
            tmplIter = storageAdapter.makeTemplatesIter(ctx.saContext);
            if (tmplIter != null) {
                while (true) {
                    TemplateHolder th = (TemplateHolder) tmplIter.next();
                    if (th == null)
                        break;
                    // A template with no class name is filed under the NullClass name, the same
                    // substitution writeTemplate makes.
                    String clsName = th.m_ClassName;
                    if (clsName == null)
                        clsName = "com.torvelio.core.cache.NullClass";
                    registerClass(th.m_ClassNumeration, clsName);
                    writeTemplate(ctx, th, false, null, true);
                }
            }
        }
        finally {
            if (tmplIter != null)
                tmplIter.close();
        }
        // All-in-cache policy: a dummy FIFO template over the root object class and all its
        // subclass names reads every stored entry, and uids already loaded through transactions
        // are skipped.
        if (m_CachePolicy == 1) {
            // load all entries
            TemplateHolder dummy =
                    new TemplateHolder(new EntryPacket(), engine.uidFactory.newId(null), 0, Long.MAX_VALUE, false, null,
                            SystemTime.timeMillis(), 2, null, null, true, 0L, null, 0);
            TypeTableEntry typeEntry = (TypeTableEntry) engine.typeTable.getTypeTable().get(TypeTable2.objectClassName);
            String[] classNames = typeEntry.m_SubClassesNames;
            dummy.m_FifoTemplate = true;
            ISAdapterIterator iter = null;
            try {
                iter = storageAdapter.makeEntriesIter(ctx.saContext, dummy, 0L, SystemTime.timeMillis(), classNames, true);
                if (iter != null) {
                    while (true) {
                        EntryHolder eh = (EntryHolder) iter.next();
                        if (eh == null)
                            break;
                        if (!state.entries.containsKey(eh.m_UID))
                            addEntry(ctx, eh, false, false, false, null);
                    }
                }
            }
            finally {
                if (iter != null) {
                    iter.close();
                    iter = null;
                }
            }
        }

        // LRU policy: only a share of the cache is preloaded. loadNum is cacheSize * initial_load
        // / 100 minus the entries already cached; for example, cacheSize 100000, initial_load 50
        // and 200 transactional entries give 49800. An initial_load outside 1..100 leaves loadNum
        // at 0 - entryCount, so nothing is loaded.
        if (m_CachePolicy == 0) {

            int loadNum = 0;
            int initialLoad = (new Integer(
                    JProperties.getSpaceProperty(spaceName, "engine.initial_load", "50"))).intValue();
            if ((initialLoad > 0) && (initialLoad <= 100))
                loadNum = cacheSize * initialLoad / 100;
            loadNum -= state.entryCount;

            TypeTableEntry typeEntry = null;
            String className = null;
            TemplateHolder eh;
            if (loadNum > 0) {
                // engine.initial_load_class "_" means no class filter, so the root object class is
                // scanned. A class missing from the type table cancels the preload.
                className = JProperties.getSpaceProperty(spaceName, "engine.initial_load_class", "_");
                if (className.equals("_"))
                    className = null;
                else {
                    typeEntry = (TypeTableEntry) engine.typeTable.getTypeTable().get(className);
                    if (typeEntry == null)
                        loadNum = 0;
                }
            }
            if (loadNum > 0) {
                //create template
                if (className == null) {
                    // The unfiltered template matches any class; typeEntry then comes from the
                    // root object class, so its subclass names drive the scan.
                    eh = new TemplateHolder(new EntryPacket(), engine.uidFactory.newId(null), 0, Long.MAX_VALUE, false, null,
                            SystemTime.timeMillis(), 2,
                            null, null, true, 0L, null, 0);
                    typeEntry = (TypeTableEntry) engine.typeTable.getTypeTable().get(TypeTable2.objectClassName);
                } else {
                    // For a named class, the template carries one null value per field, so it
                    // constrains by class only.
                    EntryPacket ep = new EntryPacket();
                    ep.m_ClassName = className;
                    ep.m_CodeBase = typeEntry.m_CodeBase;
                    ep.m_FieldsValues = new Object[typeEntry.m_FieldsNames.length];
                    eh = new TemplateHolder(ep, engine.uidFactory.newId(null), typeEntry.m_ClassNumeration,
                            Long.MAX_VALUE, false, null,
                            SystemTime.timeMillis(), 2,
                            null, null, false, 0L, null, 0);
                }

                String[] classNames = typeEntry.m_SubClassesNames;
                ISAdapterIterator iter = null;
                try {
                    // The scan walks the chosen class and its subclasses and stops early once
                    // loadNum reaches zero.
                    iter = storageAdapter.makeEntriesIter(ctx.saContext, eh, 0L, SystemTime.timeMillis(), classNames, true);
                    if (iter != null) {
                        TypeTableEntry docTypeEntry = null;
                        while (true) {
                            EntryHolder docEh = (EntryHolder) iter.next();
                            if (docEh == null)
                                break;

                            // with a central data source in a partitioned cluster load only local entries
                            if (isCentralDataSource() && this.engine.isPartitioned()) {
                                // With a central data source in a partitioned cluster, a row's
                                // class entry is looked up again only when the class differs from
                                // the previous row. Entries that do not belong to this partition
                                // are skipped.
                                if (docTypeEntry == null || !docTypeEntry.m_ClassName.equals(docEh.m_ClassName))
                                    docTypeEntry = (TypeTableEntry) engine.typeTable.getTypeTable().get(docEh.m_ClassName);
                                if (!engine.isLocalPartition(docEh, docTypeEntry))
                                    continue;
                            }

                            // Rows already cached, such as transactional entries, are skipped
                            // without counting, since entryCount was already subtracted from
                            // loadNum.
                            if (!state.entries.containsKey(docEh.m_UID)) {
                                addEntry(ctx, docEh, false, false, false, null);
                                loadNum--;
                                if (loadNum <= 0)
                                    break;
                            }
                        }
                    }
                }
                finally {
                    if (iter != null) {
                        iter.close();
                        iter = null;
                    }
                }
            }
        }

        // start evict thread
        evictor = new CacheEvictorThread(this);
        // The evictor starts only after loading, so no eviction runs during the preload.
        // stopEvictor, called from shutdown, uses this field.
        evictor.start();
    }

    /**
     * Shutdown, all connections should be closed, need to complete all async transaction activity, etc...
     */
    public void shutdown() {
        // close log if configured
        try {
            // Shutdown order: log, evictor, context pool, storage. Each failure is logged at FINE and
            // the next step still runs.
            if (redoLog != null)
                redoLog.shutdown();
        }
        catch (Exception e) {
            if (LOG.isLoggable(Level.FINE))
                LOG.log(Level.FINE, e.toString(), e);
        }

        try {
            // stopEvictor signals the thread and waits for it to end. An interrupt during the wait
            // arrives here as an SAException and, like the other steps, is only logged.
            stopEvictor();
        }
        catch (Exception e) {
            if (LOG.isLoggable(Level.FINE))
                LOG.log(Level.FINE, e.toString(), e);
        }

        try {
            contextPool.shutdown(true);
        }
        catch (Exception e) {
            if (LOG.isLoggable(Level.FINE))
                LOG.log(Level.FINE, e.toString(), e);
        }

        try {
            storageAdapter.shutDown();
        }
        catch (Exception e) {
            if (LOG.isLoggable(Level.FINE))
                LOG.log(Level.FINE, e.toString(), e);
        }
    }

    /**
     * true if entries may be evicted from the cache (LRU policy, not memory only)
     */
    public boolean usesCache() {
        // True only for the LRU policy on a persistent adapter. It gates the recentDeletes marks
        // in removeEntry and the refusal of reloads in addEntryInternal.
        return (m_CachePolicy != 1 && !memoryOnly);
    }

    /** initialize a context to work against the space */
    public ValueHolder initContext(ValueHolder spaceContext) throws SAException {
        return storageAdapter.initContext(spaceContext);
    }

    // this method returns the number evicted
    public int evictBatch() {
        // The whole batch runs under the lru monitor, so no entry can be added or moved to the
        // tail between evictions. The loop ends after _evictionQuota removals or when evictOne
        // finds nothing evictable; passing true keeps evictOne from logging the cache-full
        // warning. Example: quota 5 with 2 evictable entries returns 2.
        int numberEvicted = 0;
        synchronized (lru) {
            for (int i = 1; i <= _evictionQuota && evictOne(true); i++)
                numberEvicted++;
        }

        return numberEvicted;
    }

    /**
     * Closes a context.
     *
     * @param conn ValueHolder
     */
    public void closeContext(ValueHolder conn)
            throws SAException {
        storageAdapter.closeContext(conn);
    }

    /**
     * Stops the CacheEvictorThread
     */
    private void stopEvictor() throws SAException {
        // stopRequested is set and notify() called under the evictor's monitor, which wakes the
        // thread if it waits there; join then blocks until the thread ends. An interrupt while
        // joining becomes an SAException naming the thread and the space.
        synchronized (evictor) {
            evictor.stopRequested = true;
            evictor.notify();

            try {
                evictor.join();
            }
            catch (InterruptedException ex) {
                if (LOG.isLoggable(Level.FINE))
                    LOG.log(Level.FINE, ex.toString(), ex);

                throw new SAException("Failed shutting down "
                        + evictor.getName() + " thread"
                        + " in space: " + spaceName
                        , ex);
            }
        }
    }

    /**
     * insert a class definition into the storage adapter (nothing is done in memory-only mode)
     */
    public void handleTypeTable(OperationContext ctx, String class_codebase, MarshObject cls_def, int operation)
            throws SAException {
        // if memory only- done
        if (memoryOnly)
            return;

        // Memory-only spaces return before a context is acquired, so no class definition reaches
        // the adapter.
        if (ctx.saContext == null)
            ensureSpaceContext(ctx);

        storageAdapter.handleTypeTable(ctx.saContext, class_codebase, cls_def, operation);
    }

    /** write the data into the underlying storageAdapter related to this transaction */
    public void handleXtnTable(OperationContext ctx, ServerTransaction xtn, MarshObject data, int operation)
            throws SAException {
        // With an active redo log, the transaction data is only logged and the adapter is not
        // called. In memory-only mode without a log the call has no effect.
        if (redoLog != null && !redoLogDisabled) {
            redoLog.logHandleXtnTable(xtn, data, operation);
            return;
        }

        if (!memoryOnly && ctx.saContext == null)
            ensureSpaceContext(ctx);

        if (!memoryOnly) {
            storageAdapter.handleXtnTable(ctx.saContext, xtn, data, operation, null);
        }

    }

    /* inserts the entry into the storage adapter */
    public void writeEntry(OperationContext ctx, EntryHolder entryHolder, boolean shouldReplicate,
                           RedoConfirmation rc, boolean updateOnly)
            throws SAException, EntryAlreadyInSpaceException {
        // The type index is created on demand, so the first write of a class can be indexed.
        TypeInfo typeInfo = getOrCreateTypeIndex(entryHolder.m_ClassNumeration, entryHolder.m_ClassName);
        boolean doAccuratePropagation = false;
        // Accurate FIFO propagation applies only to replicated writes of FIFO-active classes, on a
        // memory-only space or one with an active redo log. In that case the whole write holds the
        // TypeInfo monitor, so writes of that class run one at a time.
        if (replicationFifoAccurate && shouldReplicate && typeInfo.active) {
            if (memoryOnly)
                doAccuratePropagation = true;
            else if (redoLog != null && !redoLogDisabled)
                doAccuratePropagation = true;
        }
        if (doAccuratePropagation) {
            synchronized (typeInfo) {
                writeEntryLocked(ctx, entryHolder, shouldReplicate, rc, updateOnly, typeInfo);
            }
        } else {
            writeEntryLocked(ctx, entryHolder, shouldReplicate, rc, updateOnly, typeInfo);
        }
    }


    /* inserts the entry into the cache and then into the log or the storage adapter */
    private void writeEntryLocked(OperationContext ctx, EntryHolder eh, boolean shouldReplicate, RedoConfirmation rc,
                                  boolean updateOnly, TypeInfo typeInfo)
            throws SAException, EntryAlreadyInSpaceException {
        boolean viaRedoLog = false;
        PEntry resPEntry = null;
        long pos = -1;
        // A transient entry is kept in memory only when it is neither replicated nor applying a
        // redo (rc is null); such entries skip both the log and the adapter.
        boolean transientEntry = (eh.m_Transient && !shouldReplicate && rc == null);
        // Parsed as (!memoryOnly && !isCacheAdapter()) || (shouldReplicate && primarySpace): a
        // context is needed for a persistent adapter that is not a cache adapter, or when a
        // primary replicates.
        boolean needsContext = !memoryOnly && !isCacheAdapter() || (shouldReplicate && primarySpace);
        // Without a transaction, the write goes through the redo log when one is active; otherwise
        // a context is acquired before the cache insert. Under a transaction, the entry is marked
        // write-locked by its originating transaction with operation 1, and nothing is persisted
        // here.
        if (eh.m_XidOriginated == null) {
            if (redoLog != null && !redoLogDisabled && !transientEntry)
                viaRedoLog = true;
            else {
                if (needsContext && !transientEntry && ctx.saContext == null)
                    ensureSpaceContext(ctx);
            }
        } else {
            eh.m_MaybeUnderXtn = true;
            eh.m_WriteLockOperation = 1;
            eh.m_WriteLockOwner = eh.m_XidOriginated;
        }

        if (eh.m_XidOriginated != null) {
            // The transaction state must exist before addEntryInternal, which looks it up to list
            // the new entry under the transaction.
            getOrCreateXtnContext(eh.m_XidOriginated);
        }

        // keep the replication order equal to the cache order for accurate fifo replication
        boolean makeExactLogTime = replicationFifoAccurate && shouldReplicate && !memoryOnly && typeInfo.active &&
                eh.m_XidOriginated == null && !viaRedoLog && !transientEntry;
        // With exact log time, the cache insert and the reservation of a replication FIFO position
        // happen under the TypeInfo monitor, so positions follow cache order. pos is passed to
        // insertEntry, and on the failure paths getReplicationFifoPosition is called again with
        // it.
        if (makeExactLogTime) {
            synchronized (typeInfo) {
                if (pinningEnabled && viaRedoLog) {
                    synchronized (lru) {
                        resPEntry = addEntryInternal(ctx, eh, true, true /*isPinnedEntry*/, false, typeInfo, updateOnly);
                        if (resPEntry != DUPLICATE_MARKER)
                            pinEntry(eh.m_UID, resPEntry, false, true);
                    }
                } else
                    resPEntry = addEntryInternal(ctx, eh, true, false /*isPinned*/, false, typeInfo, updateOnly);
                pos = storageAdapter.getReplicationFifoPosition(ctx.saContext, -1L);
            }
        } else {
            // With pinning and a redo log, the entry is added as pinned (not placed in the LRU)
            // and pinned under one lru monitor, so eviction cannot see it between the two steps.
            // opIsNotExecuted true makes pinEntry use this PEntry instead of looking it up.
            if (pinningEnabled && viaRedoLog) {
                synchronized (lru) {
                    resPEntry = addEntryInternal(ctx, eh, true, true /*isPinnedEntry*/, false, typeInfo, updateOnly);
                    if (resPEntry != DUPLICATE_MARKER)
                        pinEntry(eh.m_UID, resPEntry, false, true);
                }
            } else
                resPEntry = addEntryInternal(ctx, eh, true, false /*isPinned*/, false, typeInfo, updateOnly);
        }

        // A duplicate uid leaves the cache unchanged. Any reserved FIFO position is passed back to
        // getReplicationFifoPosition before EntryAlreadyInSpaceException is thrown.
        if (resPEntry == DUPLICATE_MARKER) {
            if (pos != -1)
                storageAdapter.getReplicationFifoPosition(ctx.saContext, pos);
            throw new EntryAlreadyInSpaceException(eh.m_UID, eh.m_ClassName);
        }

        // Persistence runs only for writes that are neither transactional nor transient;
        // transactional writes are persisted by prepareXtn.
        if (eh.m_XidOriginated == null && !transientEntry) {
            try {
                // On the redo-log path, the confirmed redo key is also recorded so that
                // getRedoConfirmation can report it.
                if (viaRedoLog) {
                    redoLog.logInsertEntry(eh, shouldReplicate, rc);
                    if (rc != null)
                        recordLastKey(rc);
                } else {
                    // The adapter is called for persistent spaces; in memory-only mode it is
                    // called only when the write is replicated or applies a redo.
                    if (!memoryOnly || shouldReplicate || rc != null) {
                        try {
                            storageAdapter.insertEntry(ctx.saContext, eh, shouldReplicate, rc, null, pos);
                        }
                        catch (SAException se) {

                            //did failure occurred due to a duplicate id?
                            if (!updateOnly || memoryOnly)
                                throw se;
                            // Only an updateOnly write on a persistent adapter inspects the
                            // failure. If the uid is found in storage, the error becomes an
                            // SAException wrapping EntryAlreadyInSpaceException; if it is not
                            // found, the insert failure is dropped and the write carries on.
                            EntryHolder fromDBEh = storageAdapter.getEntry(ctx.saContext, eh.m_UID, eh.m_ClassName, eh);
                            if (fromDBEh != null) {
                                EntryAlreadyInSpaceException ae = new EntryAlreadyInSpaceException(eh.m_UID, eh.m_ClassName);
                                ae.initCause(se);
                                throw new SAException(ae);
                            }
                        }
                    }
                    // The replicator is told of one new packet only on the adapter path; the
                    // redo-log branch does not call it.
                    if (shouldReplicate)
                        engine.replicator.redoLogUpdated(1);
                }
            } catch (SAException ex) {
                // Any SAException undoes the write in memory: the cache entry is removed, the
                // pending FIFO record is marked done and cleared from ctx, and the reserved FIFO
                // position is passed back. Then the exception is rethrown.
                removeEntryFromCache(eh);
                if (ctx.pendingRecord != null) {
                    engine.fifoRecentEntries.markDone(ctx.pendingRecord);
                    ctx.pendingRecord = null;

                }
                if (pos != -1)
                    storageAdapter.getReplicationFifoPosition(ctx.saContext, pos);
                throw ex;
            }
        }

        // A primary with a live adapter context flushes the operation's pending work; the same
        // step ends most mutating methods here.
        if (primarySpace) {
            if (ctx.saContext != null && ctx.saContext.value != null)
                ctx.flushPending();
        }
    }

    /**
     * updates the entry in cache and in the log or the underlying storage adapter
     */
    public EntryHolder updateEntry(OperationContext ctx, EntryHolder eh, TemplateHolder th, boolean shouldReplicate,
                                   RedoConfirmation rc)
            throws SAException {
        PEntry pEntry = null;
        EntryHolder realEh = null;

        // Same transient rule as for writes: a transient entry that is neither replicated nor
        // applying a redo is changed only in memory.
        boolean transientEntry = (eh.m_Transient && !shouldReplicate && rc == null);

        boolean needsContext = !memoryOnly && !isCacheAdapter() || (shouldReplicate && primarySpace);
        boolean wasReplicated = false; //was internally replicated
        // The old version and field array are kept for the all-in-cache revert in the catch block.
        int oldVersionID = eh.m_VersionID;
        Object[] oldFieldsVals = eh.m_FieldsValues;

        try {
            // Redo-log path: updateEntryInternal gets no PEntry and resolves the cached one
            // itself. With pinning, the update and the pin share one lru monitor, so eviction
            // cannot take the entry between them. wasReplicated prevents a second replicator
            // notification below.
            if (redoLog != null && !redoLogDisabled && !transientEntry) {
                if (pinningEnabled) {
                    synchronized (lru) {
                        pEntry = updateEntryInternal(null, eh,
                                th.m_UpdatedEntry.m_FieldsValues, th.m_UpdatedEntry.m_ExpirationTime,
                                th.m_UpdatedEntry.m_VersionID, th.m_OperationModifiers);
                        pinEntry(pEntry.m_EntryHolder.m_UID, pEntry, false, false);
                        realEh = pEntry.m_EntryHolder;
                    }
                } else {
                    pEntry = updateEntryInternal(null, eh,
                            th.m_UpdatedEntry.m_FieldsValues, th.m_UpdatedEntry.m_ExpirationTime,
                            th.m_UpdatedEntry.m_VersionID, th.m_OperationModifiers);
                    realEh = pEntry.m_EntryHolder;
                }
                redoLog.logUpdateEntry(realEh, shouldReplicate, rc);
                if (rc != null)
                    recordLastKey(rc);
                wasReplicated = true;

            } else {
                // Adapter path: under all-in-cache, the cached PEntry and its holder are updated
                // directly. Under LRU, a null PEntry lets updateEntryInternal find the cached
                // entry or cache and index the given holder.
                if (m_CachePolicy == 1)
                    pEntry = (PEntry) state.entries.get(eh.m_UID);

                pEntry = updateEntryInternal(pEntry, pEntry != null ? pEntry.m_EntryHolder : eh,
                        th.m_UpdatedEntry.m_FieldsValues, th.m_UpdatedEntry.m_ExpirationTime,
                        th.m_UpdatedEntry.m_VersionID, th.m_OperationModifiers);
                realEh = pEntry.m_EntryHolder;
                if (needsContext && !transientEntry && ctx.saContext == null)
                    ensureSpaceContext(ctx);

                // The adapter sees the update when the space is persistent or clustered, unless
                // the entry is transient.
                if ((!memoryOnly || engine.clusterPolicy != null) && !transientEntry) {
                    storageAdapter.updateEntry(ctx.saContext, realEh, shouldReplicate, rc, null);
                }
            }
        }
        catch (Exception ex) {
            // Revert: under LRU the entry is dropped from the cache, so a later readEntry loads it
            // from storage again; under all-in-cache the old field values and version are written
            // back. A failure while reverting is folded into the message of a new exception of the
            // original kind, and failures other than SAException leave as RuntimeException.
            Exception qEx = ex;

            //revert the update in cache
            try {
                if (m_CachePolicy != 1)
                    removeEntryFromCache(eh);
                else {
                    updateEntryInternal(null,
                            eh, oldFieldsVals,
                            th.m_UpdatedEntry.m_ExpirationTime,
                            oldVersionID, th.m_OperationModifiers);
                }
            }
            catch (Exception ex2) {
                if (qEx instanceof SAException)
                    qEx = new SAException("Original exception="
                            + qEx + " while trying to revert caught: " + ex2);
                else
                    qEx = new RuntimeException("Original exception=" + qEx
                            + " while trying to revert caught: " + ex2);
            }

            if (qEx instanceof SAException)
                throw (SAException) qEx;
            else
                throw new RuntimeException(qEx);
        }

        // LRU on a persistent space: when the PEntry cached for the uid is not the object just
        // updated, the uid is removed from the cache.
        if (m_CachePolicy != 1 && !memoryOnly) {
            PEntry pEntry2;

            synchronized (lru) {
                pEntry2 = (PEntry) state.entries.get(eh.m_UID);
                if (pEntry2 != null && pEntry2 != pEntry) {
                    removeEntryFromCache(eh);
                }
            }
        }

        // The replicator is notified here only for the adapter path; the redo-log path set
        // wasReplicated.
        if (shouldReplicate && !wasReplicated)
            engine.replicator.redoLogUpdated(1);

        if (primarySpace) {
            if (ctx.saContext != null && ctx.saContext.value != null)
                ctx.flushPending();
        }

        // Returns the holder that was actually changed, which may be the cached holder rather than
        // eh.
        return realEh;
    }


    /**
     * bulk insert the entry holders
     */
    public void writeEntries(OperationContext ctx, EntryHolder[] eh, ServerTransaction xtn, boolean[] shouldReplicate)
            throws SAException {
        boolean viaRedoLog = false;
        int replicates = 0;

        // Same context rule as single writes, except that any non-null shouldReplicate array
        // counts as replication for a primary.
        boolean needsContext = !memoryOnly && !isCacheAdapter() || (shouldReplicate != null && primarySpace);

        // Without a transaction, the batch goes through the redo log when one is active. Under a
        // transaction, every holder is marked write-locked by it with operation 1 and is persisted
        // later by prepareXtn.
        if (xtn == null) {
            if (redoLog != null && !redoLogDisabled) {
                viaRedoLog = true;
            } else {
                if (needsContext && ctx.saContext == null)
                    ensureSpaceContext(ctx);
            }
        } else {
            for (int i = 0; i < eh.length; i++) {
                eh[i].m_MaybeUnderXtn = true;
                eh[i].m_WriteLockOperation = 1;
                eh[i].m_WriteLockOwner = xtn;
            }
        }

        if (xtn != null) {
            getOrCreateXtnContext(xtn);
        }

        /* if true- will NOT write these entries to either storage adapter or log-file */
        boolean allTransient = true;
        // The batch counts as transient only if every holder is transient and not replicated; the
        // scan stops at the first holder that is persistent or replicated. Example: two transient
        // holders with shouldReplicate null give true, and neither the log nor the adapter is
        // called.
        for (int i = 0; i < eh.length; i++) {
            if (!eh[i].m_Transient || (shouldReplicate != null && shouldReplicate[i])) {
                allTransient = false;
                break;
            }
        }

        // Entries are cached one by one. On a duplicate uid, the entries added earlier in this
        // call are removed before the SAException wrapping EntryAlreadyInSpaceException is thrown.
        // Example: a duplicate at index 2 removes indexes 0 and 1.
        for (int i = 0; i < eh.length; i++) {
            TypeInfo typeInfo = getOrCreateTypeIndex(eh[i].m_ClassNumeration, eh[i].m_ClassName);

            PEntry pE;
            // Pinning applies only to logged batches that are not all transient; add and pin share
            // one lru monitor.
            if (pinningEnabled && viaRedoLog && !allTransient) {
                synchronized (lru) {
                    pE = addEntry(ctx, eh[i], true, true /*isPinnedEntry*/, false, typeInfo);
                    if (pE != DUPLICATE_MARKER)
                        pinEntry(eh[i].m_UID, pE, false, true);
                }
            } else {
                pE = addEntry(ctx, eh[i], true, false /*isPinned*/, false, typeInfo);
            }
            if (pE == DUPLICATE_MARKER) {
                for (int j = 0; j < i; j++)
                    removeEntryFromCache(eh[j]);
                throw new SAException(new EntryAlreadyInSpaceException(eh[i].m_UID, eh[i].m_ClassName));
            }
        }

        if (xtn == null) {
            try {
                if (viaRedoLog) {
                    if (!allTransient) {
                        redoLog.logInsertEntries(eh, shouldReplicate);
                    }
                } else {
                    // replicates counts the true flags; for example, [true, false, true] gives 2,
                    // which is the packet count later given to the replicator.
                    if (shouldReplicate != null) {
                        for (int i = 0; i < shouldReplicate.length; i++)
                            replicates += (shouldReplicate[i] ? 1 : 0);
                    }

                    if (ctx.saContext == null && replicates > 0 && primarySpace)
                        ensureSpaceContext(ctx);

                    // The adapter gets the batch on persistent spaces, or in memory-only mode when
                    // at least one entry replicates, but not when every entry is transient.
                    if ((!memoryOnly || replicates > 0) && !allTransient) {
                        storageAdapter.insertEntries(ctx.saContext, eh, shouldReplicate, null);
                    }
                    if (replicates > 0)
                        engine.replicator.redoLogUpdated(replicates);
                }
            }
            catch (SAException ex) {
                // A failed log or adapter call removes all entries of the batch from the cache
                // before the exception is rethrown.
                for (int i = 0; i < eh.length; i++)
                    removeEntryFromCache(eh[i]);
                throw ex;
            }
        }

        if (primarySpace) {
            if (ctx.saContext != null && ctx.saContext.value != null)
                ctx.flushPending();
        }

    }

    /**
     * Write the pending template into the underlying storageAdapter
     *
     * @param th TemplateHolder
     */
    public void writeTemplate(OperationContext ctx, TemplateHolder th, boolean shouldReplicate, RedoConfirmation rc)
            throws SAException {
        // Passes updateOnly false; in this class only loadEntriesFromAdapter passes true.
        writeTemplate(ctx, th, shouldReplicate, rc, false);
    }

    /**
     * Write the pending template into the underlying storageAdapter
     *
     * @param th TemplateHolder
     */
    public void writeTemplate(OperationContext ctx, TemplateHolder th, boolean shouldReplicate, RedoConfirmation rc, boolean updateOnly)
            throws SAException {
        // The template is marked as cached before any counter or index changes.
        th.m_TemplateInCache = true;

        boolean needsContext = !memoryOnly && !isCacheAdapter() || (shouldReplicate && primarySpace);

        // template operation 6 is notify
        if (th.m_TemplateOperation == 6) {
            // Each notify kind in the notify type raises its own count and flag. Write is counted
            // when its bit is set or when none of update, take and lease matched, so every notify
            // template raises at least one counter. Example: a type with update and take raises
            // those two and leaves write unchanged. Templates of other operations only raise
            // readTemplateCount.
            boolean optimizedNotify = false;
            synchronized (notifyLock) {
                if (NotifyModifiers.isUpdate(th.m_NotifyType)) {
                    updateNotifyPresent = true;
                    updateNotifyCount++;
                    optimizedNotify = true;
                }

                if (NotifyModifiers.isTake(th.m_NotifyType)) {
                    takeNotifyPresent = true;
                    takeNotifyCount++;
                    optimizedNotify = true;
                }
                if (NotifyModifiers.isLeaseExpiration(th.m_NotifyType)) {
                    // FIFO ordering is not applied to lease-expiration notifications; the template
                    // is still counted and registered, and only a FINE message is written.
                    if (th.m_FifoTemplate && LOG.isLoggable(Level.FINE)) {
                        LOG.fine("FIFO is not supported for LEASE_EXPIRATION notify templates.");
                    }
                    leaseNotifyPresent = true;
                    leaseNotifyCount++;
                    optimizedNotify = true;
                }
                if (NotifyModifiers.isWrite(th.m_NotifyType) || !optimizedNotify) {
                    writeNotifyPresent = true;
                    writeNotifyCount++;
                }
            }
        } else
            this.readTemplateCount.incrementAndGet();

        boolean viaRedoLog = false;
        // The FIFO counters follow the notify classification above but have no lease count, so a
        // FIFO lease-only notify template falls through to the write count.
        if (th.m_FifoTemplate) {
            synchronized (fifoLock) {
                fifoTemplateCount++;
                fifoTemplatesPresent = true;
                if (th.m_TemplateOperation == 6) {
                    boolean optimizedNotify = false;
                    if (NotifyModifiers.isUpdate(th.m_NotifyType)) {
                        fifoUpdateTemplatesPresent = true;
                        fifoUpdateTemplateCount++;
                        optimizedNotify = true;
                    }
                    if (NotifyModifiers.isTake(th.m_NotifyType)) {
                        fifoTakeTemplatesPresent = true;
                        fifoTakeTemplateCount++;
                        optimizedNotify = true;
                    }
                    if (NotifyModifiers.isWrite(th.m_NotifyType) || !optimizedNotify) {
                        fifoWriteTemplatesPresent = true;
                        fifoWriteTemplateCount++;
                    }
                } else {
                    fifoReadTemplatesPresent = true;
                    fifoReadTemplateCount++;
                }
            }
        }

        boolean transientTemplate = (th.m_Transient && !shouldReplicate && rc == null);

        // Only notify templates outside a transaction are persisted, through the redo log when it
        // is active or through the adapter otherwise; other templates live only in memory. The
        // load path (updateOnly) skips the adapter insert.
        if (th.m_TemplateOperation == 6 && th.m_XidOriginated == null) {
            if (redoLog != null && !redoLogDisabled) {
                viaRedoLog = true;
            } else {
                if (!updateOnly && needsContext && !transientTemplate && ctx.saContext == null)
                    ensureSpaceContext(ctx);

                if (!updateOnly && (!memoryOnly || engine.clusterPolicy != null) && !transientTemplate) {
                    storageAdapter.insertTemplate(ctx.saContext, th, shouldReplicate, rc, null);
                }
            }
            // One replication packet is reported for notify templates on the adapter path; the
            // redo-log path reports nothing here.
            if (shouldReplicate && !viaRedoLog)
                engine.replicator.redoLogUpdated(1);
        }

        String clsName = th.m_ClassName;
        if (clsName == null)
            clsName = "com.torvelio.core.cache.NullClass";
        // The class must be registered before indexTemplate, which reads state.typeIndexes without
        // creating missing entries.
        registerClass(th.m_ClassNumeration, clsName);

        if (th.m_XidOriginated != null) {
            getOrCreateXtnContext(th.m_XidOriginated);
        }
        // On the redo-log path, indexTemplate leaves the wrapper's removed flag untouched;
        // clearTemplateFlag clears it only after the template has been logged.
        EntryWrapper eW = indexTemplate(th, viaRedoLog);

        // The template is marked as possibly under a transaction exactly when it has an
        // originating transaction.
        th.m_MaybeUnderXtn = (th.m_XidOriginated != null);

        if (viaRedoLog) {
            if (!updateOnly && !transientTemplate) {
                redoLog.logInsertTemplate(th, shouldReplicate, rc);
                if (rc != null)
                    recordLastKey(rc);
            }
            clearTemplateFlag(eW);
        }

        if (primarySpace) {
            if (ctx.saContext != null && ctx.saContext.value != null)
                ctx.flushPending();
        }

        // A primary with pending replication details that were not yet sent performs synchronous
        // replication now.
        if (primarySpace && ctx.pendingDetails != null && !ctx.replicationSent)
            engine.performSyncReplication(ctx);
    }

    /**
     * read the entry from the space.
     */
    public EntryHolder readEntry(OperationContext ctx, EntryHolder eh) throws SAException {
        PEntry pEntry;

        //if ALL_IN_CACHE, return eh as is. No point in adding it to LRU
        if (m_CachePolicy == 1) {
            // All-in-cache: an entry that is still unstable (being inserted) or is marked deleted
            // is reported as absent, and a miss returns null without asking the adapter.
            pEntry = (PEntry) state.entries.get(eh.m_UID);
            if (pEntry != null) {
                if (pEntry.m_UnStable)
                    return null;
                if (pEntry.m_EntryHolder.m_Deleted)
                    return null;
                return pEntry.m_EntryHolder;
            }

            return null;
        }
        //		check if it's in cache
        synchronized (lru) {
            // LRU: a hit moves the entry's cell to the tail, so eviction, which starts at the
            // head, reaches it later; locked or pinned entries have no cell and are returned as
            // they are. On a miss, memory-only spaces answer null, and so does a pinned uid that
            // is not cached, which is how a forced pin keeps the entry from being reloaded.
            pEntry = (PEntry) state.entries.get(eh.m_UID);
            if (pEntry != null) {
                if (pEntry.m_EntryHolder.m_Deleted)
                    return null;
                if (pEntry.m_LRUCell != null)
                    pEntry.m_LRUCell = lru.moveToEnd(pEntry.m_LRUCell);
                return pEntry.m_EntryHolder;
            } else if (memoryOnly)    //if cache and not found, it's not in the db
                return null;
            else if (pinningEnabled && pinnedEntries.containsKey(eh.m_UID))
                return null;
        }

        if (eh.m_Transient)
            return null;

        if (!isCacheAdapter() && ctx.saContext == null)
            ensureSpaceContext(ctx);

        // The adapter is asked by uid and class, with eh as the template.
        EntryHolder res_eh = storageAdapter.getEntry(ctx.saContext, eh.m_UID, eh.m_ClassName, eh);

        if (res_eh == null)
            return null;

        //add it to cache
        pEntry = addEntry(ctx, res_eh, false, false/*isPinned*/, false, null);
        // The loaded holder is cached with newWrite false, so a copy cached meanwhile, a recent
        // delete or a pin can make addEntry return another PEntry or null. With pinning, the
        // cached holder (or null) is returned; otherwise the holder read from storage is returned.
        if (pinningEnabled)
            return pEntry != null ? pEntry.m_EntryHolder : null;
        else
            return res_eh;
    }

    /**
     * read entry holder by uid. If the entry is found in cache, it is returned directly, else it is searched in storage adapter,
     * optionally stored in cache and only then returned. Heavy operation.
     *
     * @param uid
     * @return EntryHolder whose UID is the supplied uid parameter
     */
    public EntryHolder readEntryByUid(OperationContext ctx, String uid, String className, EntryHolder template, boolean putInCache)
            throws SAException {
        PEntry pEntry;
        //if ALL_IN_CACHE, return eh as is. No point in adding it to LRU
        if (m_CachePolicy == 1 || memoryOnly) {
            // Unlike readEntry, memory-only spaces are also answered from the cache alone here,
            // with the same unstable and deleted checks.
            pEntry = (PEntry) state.entries.get(uid);
            if (pEntry != null) {
                if (pEntry.m_UnStable)
                    return null;
                if (pEntry.m_EntryHolder.m_Deleted)
                    return null;
                return pEntry.m_EntryHolder;
            }

            return null;
        }

        //check if it's in cache
        synchronized (lru) {
            // LRU: the same cache probe as readEntry, including the move to the tail on a hit and
            // the refusal for a pinned uid that is not cached.
            pEntry = (PEntry) state.entries.get(uid);
            if (pEntry != null) {
                if (pEntry.m_EntryHolder.m_Deleted)
                    return null;
                if (pEntry.m_LRUCell != null)
                    pEntry.m_LRUCell = lru.moveToEnd(pEntry.m_LRUCell);
                return pEntry.m_EntryHolder;
            } else if (memoryOnly)    //if cache and not found, it's not in the db
                return null;
            else if (pinningEnabled && pinnedEntries.containsKey(uid))
                return null;
        }

        if (template != null && template.m_Transient)
            return null;

        if (!isCacheAdapter() && ctx.saContext == null)
            ensureSpaceContext(ctx);

        EntryHolder res_eh = null;
        // Without a class name, and when not using a cache adapter, the candidate classes are
        // those registered under the class code taken from the uid; if there are none, the result
        // is null.
        if (!isCacheAdapter() && className == null) {
            // resolve the class name from the class code encoded in the uid
            Integer classCode = new Integer(engine.uidFactory.getClasscodeFromUID(uid));
            CopyOnWriteArrayList alCptClass = engine.typeTable.getClassNamesByHash(classCode);
            if (alCptClass == null)
                return null;
            int listSize = alCptClass.size();
            // When several candidates share the code, only those whose name length equals the
            // class length taken from the uid are queried, in list order, and the first holder
            // found wins. Example: candidates "a.Bc" and "a.B" with length 3 query only "a.B".
            if (listSize > 1) {
                int clsLength = Integer.parseInt(engine.uidFactory.getClassLengthFromUID(uid));
                for (int i = 0; i < listSize; i++) {
                    String candidateName = (String) alCptClass.get(i);
                    if (clsLength == candidateName.length()) {
                        res_eh = storageAdapter.getEntry(ctx.saContext, uid, candidateName, template);
                        if (res_eh != null)
                            break;
                    }
                }
            } else {
                String candidateName = (String) alCptClass.get(0);
                res_eh = storageAdapter.getEntry(ctx.saContext, uid, candidateName, template);
            }
        } else
            res_eh = storageAdapter.getEntry(ctx.saContext, uid, className, template);

        // The result is cached only with putInCache. As in readEntry, the cached PEntry's holder
        // is returned, or null when addEntry refuses the load.
        if (res_eh != null && putInCache) {
            pEntry = addEntry(ctx, res_eh, false, false, false, null);
            return pEntry != null ? pEntry.m_EntryHolder : null;
        }
        return res_eh;
    }


    /**
     * returns the first field value of the given entry holder
     */
    private Object firstFieldValue(EntryHolder eh) {
        return eh.m_FieldsValues[0];
    }

    /**
     * get a template by UID
     */
    public TemplateHolder getTemplateByUid(String uid) {
        // A wrapper flagged removed is treated as absent, the same as a missing one.
        EntryWrapper pEntry = (EntryWrapper) state.templates.get(uid);
        if (pEntry == null)
            return null;
        if (pEntry.removed)
            return null;
        return pEntry.template;
    }

    /**
     * returns the best indexed entries list of the class for the given template
     */
    public IStoredList getIndexedList(int classNumeration, String clsName, TemplateHolder tmpl,
                                      TypeTableEntry t_table_e) {
        // Templates with no class name use no field names, so getIndexedList stops at its first
        // index and returns the type's root list.
        String[] fieldNames = tmpl.m_ClassName != null ? t_table_e.m_FieldsNames : EMPTY_STRINGS;
        TypeInfo typeInfo = state.typeIndexes.get(classNumeration);
        if (typeInfo == null)
            return null; //no types to match against
        return getIndexedList(typeInfo, fieldNames, tmpl);
    }

    /**
     * returns the best candidate (list or range scan) of the class for the given template
     */
    public Object getIndexedValue(int classNumeration, String clsName, TemplateHolder tmpl,
                                  TypeTableEntry t_table_e) {
        // Same field-name rule as getIndexedList, but the choice goes through findBestCandidate,
        // which can also return a key-store range scan.
        String[] fieldNames = tmpl.m_ClassName != null ? t_table_e.m_FieldsNames : EMPTY_STRINGS;
        TypeInfo typeInfo = state.typeIndexes.get(classNumeration);
        if (typeInfo == null)
            return null; //no types to match against
        return findBestCandidate(typeInfo, fieldNames, tmpl);
    }

    /**
     * Remove the entry from the log or the StorageAdapter and from the cache.
     */
    public void removeEntry(OperationContext ctx, EntryHolder eh, boolean shouldReplicate,
                            RedoConfirmation rc, boolean fromLeaseExpiration, boolean cacheOnly)
            throws SAException {
        boolean viaRedoLog = false;

        boolean transientEntry = (eh.m_Transient && !shouldReplicate && rc == null);

        boolean needsContext = !memoryOnly && !isCacheAdapter() || (shouldReplicate && primarySpace);
        XtnEntry xtnEntry = null;
        boolean xtn = (eh.m_XidOriginated != null);
        boolean uidLocked = false;
        // A cache adapter with a central data source that applies a redo for a non-transient entry
        // skips the recent-delete mark; so do lease expirations on a cache adapter.
        boolean dontVerify = isCacheAdapter() && centralDataSource && rc != null && !eh.m_Transient;
        try {
            // A transaction missing from xtnTable is treated as no transaction, and the entry is
            // removed as a plain entry.
            if (xtn) {
                xtnEntry = (XtnEntry) xtnTable.get(eh.m_XidOriginated);
                xtn = (xtnEntry != null);
            }

            if (!xtn) {
                // The uid is placed in engine.recentDeletes with the current time while the remove
                // is persisted, so addEntryInternal refuses to reload it under LRU. On failure the
                // mark is removed again.
                if (usesCache() && !transientEntry && !dontVerify && !(fromLeaseExpiration && isCacheAdapter())) {
                    engine.recentDeletes.put(eh.m_UID, Long.valueOf(SystemTime.timeMillis()));
                    uidLocked = true;
                }
                if (redoLog != null && !redoLogDisabled && !transientEntry) {
                    // A forced pin drops the cached copy at once and makes loads of the uid be
                    // refused until it is unpinned; this is why the final cache removal is skipped
                    // on this path.
                    if (pinningEnabled)
                        pinEntry(eh.m_UID, null, true, false);
                    // With cacheOnly, nothing is logged or stored, but the entry is still
                    // removed from the cache.
                    if (!cacheOnly) {
                        redoLog.logRemoveEntry(eh, shouldReplicate, rc, fromLeaseExpiration);
                        if (rc != null)
                            recordLastKey(rc);
                    }
                    viaRedoLog = true;
                } else if (!cacheOnly) {
                    if (needsContext && !transientEntry && ctx.saContext == null)
                        ensureSpaceContext(ctx);
                    // The adapter removal runs for persistent or clustered spaces and is skipped
                    // for a transient entry.
                    if ((!memoryOnly || engine.clusterPolicy != null) && !transientEntry) {
                        storageAdapter.removeEntry(ctx.saContext, eh, shouldReplicate, rc, null, fromLeaseExpiration);
                    }
                }

                if (!cacheOnly && shouldReplicate && !viaRedoLog)
                    engine.replicator.redoLogUpdated(1);
            } else if (xtnEntry.m_AlreadyPrepared) {
                // Under a prepared transaction the same persistence steps run, but replication is
                // suppressed for a multi-participant transaction whose status is not 3, 4 or 5. A
                // transaction that is found but not yet prepared persists nothing here, and only
                // the cached copy is removed.
                if (usesCache() && !transientEntry && !dontVerify && !(fromLeaseExpiration && isCacheAdapter())) {
                    engine.recentDeletes.put(eh.m_UID, Long.valueOf(SystemTime.timeMillis()));
                    uidLocked = true;
                }
                // replicate only if single participant or the xtn is already decided
                boolean replicate = shouldReplicate;
                if (!xtnEntry.m_SingleParticipant && xtnEntry.m_Status != 4 &&
                        xtnEntry.m_Status != 3 && xtnEntry.m_Status != 5)
                    replicate = false;

                if (redoLog != null && !redoLogDisabled && !transientEntry) {
                    if (pinningEnabled)
                        pinEntry(eh.m_UID, null, true, false);
                    if (!cacheOnly) {
                        redoLog.logRemoveEntry(eh, replicate, rc, fromLeaseExpiration);
                        if (rc != null)
                            recordLastKey(rc);
                    }
                    viaRedoLog = true;

                } else if (!cacheOnly) {
                    if (needsContext && ctx.saContext == null && !transientEntry)
                        ensureSpaceContext(ctx);

                    if ((!memoryOnly || engine.clusterPolicy != null) && !transientEntry) {
                        storageAdapter.removeEntry(ctx.saContext, eh, replicate, rc, null, fromLeaseExpiration);
                    }
                }
                if (!cacheOnly && replicate && !viaRedoLog)
                    engine.replicator.redoLogUpdated(1);
            }
        }
        catch (Exception ex) {
            // On failure the recent-delete mark is undone, so later reads may load the entry
            // again; failures other than SAException are wrapped in RuntimeException.
            if (uidLocked)
                engine.recentDeletes.remove(eh.m_UID);
            if (ex instanceof SAException)
                throw (SAException) ex;
            else
                throw new RuntimeException(ex);
        }

        // With pinning on the redo-log path, the forced pin already removed the cached copy, so
        // removal from the cache is skipped.
        if (!pinningEnabled || !viaRedoLog)
            removeEntryFromCache(eh);

        // A main entry with an update shadow also loses its shadow; a missing shadow is tolerated
        // (mustExist false).
        if (eh.m_OtherUpdateUid != null)
            removeShadowEntry(eh, false);

        if (primarySpace) {
            if (ctx.saContext != null && ctx.saContext.value != null)
                ctx.flushPending();
        }

        // Sync replication is skipped as well when the context sets skipSyncReplication.
        if (primarySpace && ctx.pendingDetails != null && !ctx.replicationSent && !ctx.skipSyncReplication)
            engine.performSyncReplication(ctx);
    }

    /**
     * Mirror of writeTemplate: counters are decremented with the same classification, each
     * presence flag is recomputed as count > 0, persistence is undone for notify templates outside
     * a transaction, and the template is removed from every index.
     */
    public void removeTemplate(OperationContext ctx, TemplateHolder th, boolean shouldReplicate, RedoConfirmation rc)
            throws SAException {
        if (th.m_TemplateOperation == 6) {
            boolean optimizedNotify = false;
            synchronized (notifyLock) {
                if (NotifyModifiers.isUpdate(th.m_NotifyType)) {
                    updateNotifyCount--;
                    updateNotifyPresent = updateNotifyCount > 0;
                    optimizedNotify = true;
                }

                if (NotifyModifiers.isTake(th.m_NotifyType)) {
                    takeNotifyCount--;
                    takeNotifyPresent = takeNotifyCount > 0;
                    optimizedNotify = true;
                }
                if (NotifyModifiers.isLeaseExpiration(th.m_NotifyType)) {
                    leaseNotifyCount--;
                    leaseNotifyPresent = leaseNotifyCount > 0;
                    optimizedNotify = true;
                }
                if (NotifyModifiers.isWrite(th.m_NotifyType) || !optimizedNotify) {
                    writeNotifyCount--;
                    writeNotifyPresent = writeNotifyCount > 0;
                }
            }
        } else
            this.readTemplateCount.decrementAndGet();


        boolean needsContext = !memoryOnly && !isCacheAdapter() || (shouldReplicate && primarySpace);
        boolean transientTemplate = (th.m_Transient && !shouldReplicate && rc == null);

        if (th.m_TemplateOperation == 6 && th.m_XidOriginated == null) {
            // Logging the removal also records the redo key when rc is given, as writeTemplate
            // does.
            if (redoLog != null && !redoLogDisabled && !transientTemplate) {

                redoLog.logRemoveTemplate(th, shouldReplicate, rc);
                if (rc != null)
                    recordLastKey(rc);
            } else {
                if (needsContext && ctx.saContext == null && !transientTemplate)
                    ensureSpaceContext(ctx);
                if ((!memoryOnly || engine.clusterPolicy != null) && !transientTemplate) {
                    storageAdapter.removeTemplate(ctx.saContext, th, shouldReplicate, rc, null);
                }
            }
            if (shouldReplicate && (redoLog == null || redoLogDisabled))
                engine.replicator.redoLogUpdated(1);
        }

        //also remove template from indices
        unindexTemplate(th);
        // FIFO counters are decremented under fifoLock with the same kind rules used when the
        // template was added.
        if (th.m_FifoTemplate) {
            synchronized (fifoLock) {
                fifoTemplateCount--;
                fifoTemplatesPresent = fifoTemplateCount > 0;

                if (th.m_TemplateOperation == 6) {
                    boolean optimizedNotify = false;
                    if (NotifyModifiers.isUpdate(th.m_NotifyType)) {
                        fifoUpdateTemplateCount--;
                        fifoUpdateTemplatesPresent = fifoUpdateTemplateCount > 0;
                        optimizedNotify = true;
                    }
                    if (NotifyModifiers.isTake(th.m_NotifyType)) {
                        fifoTakeTemplateCount--;
                        fifoTakeTemplatesPresent = fifoTakeTemplateCount > 0;
                        optimizedNotify = true;
                    }
                    if (NotifyModifiers.isWrite(th.m_NotifyType) || !optimizedNotify) {
                        fifoWriteTemplateCount--;
                        fifoWriteTemplatesPresent = fifoWriteTemplateCount > 0;
                    }
                } else {
                    fifoReadTemplateCount--;
                    fifoReadTemplatesPresent = fifoReadTemplateCount > 0;
                }
            }
        }


        if (primarySpace) {
            if (ctx.saContext != null && ctx.saContext.value != null)
                ctx.flushPending();
        }

        if (primarySpace && ctx.pendingDetails != null && !ctx.replicationSent)
            engine.performSyncReplication(ctx);
    }

    /**
     * read-only!
     */
    public boolean hasWriteNotify() {
        // Reads the flag without notifyLock. The flags are plain fields written under that lock,
        // so a caller may see a value from just before a concurrent register or remove.
        return writeNotifyPresent;
    }

    /**
     * read-only!
     */
    public boolean hasUpdateNotify() {
        return updateNotifyPresent;
    }

    /**
     * read-only!
     */
    public boolean hasTakeNotify() {
        return takeNotifyPresent;
    }

    /**
     * read-only!
     */
    public boolean hasLeaseNotify() {
        return leaseNotifyPresent;
    }

    /**
     * read-only! true while any notify template is registered (each one raises at least one
     * of the notify counters).
     */
    public boolean isNotifyEnabled() {
        return writeNotifyPresent || updateNotifyPresent || takeNotifyPresent || leaseNotifyPresent;
    }

    /**
     * read-only!
     */
    public boolean hasReadTemplates() {
        // Atomic read of the count of templates that are not notify templates.
        return readTemplateCount.get() > 0;
    }

    /**
     * read-only!
     */
    public boolean hasFifoTemplates() {
        // Read without fifoLock, with the same possible staleness as the notify flags.
        return fifoTemplatesPresent;
    }

    /**
     * read-only!
     */
    public boolean hasFifoWriteTemplates() {
        return fifoWriteTemplatesPresent;
    }

    /**
     * read-only!
     */
    public boolean hasFifoUpdateTemplates() {
        return fifoUpdateTemplatesPresent;
    }

    /**
     * read-only!
     */
    public boolean hasFifoTakeTemplates() {
        return fifoTakeTemplatesPresent;
    }

    /**
     * read-only!
     */
    public boolean hasFifoReadTemplates() {
        return fifoReadTemplatesPresent;
    }


    /**
     * links the entry and the template as waiting for each other
     */
    public void linkWaitingFor(OperationContext ctx, EntryHolder eh, TemplateHolder th) throws SAException {
        // Both sides must be cached; otherwise an SAException is thrown and nothing is linked.
        PEntry pEntry = (PEntry) state.entries.get(eh.m_UID);
        if (pEntry == null)
            throw new SAException("Failed making waitForInfo: "
                    + "entry " + eh.m_UID + " not found in cache");

        EntryWrapper eW = (EntryWrapper) state.templates.get(th.m_UID);
        if (eW == null)
            throw new SAException("Failed making waitForInfo: "
                    + "template " + th.m_UID + " not found in cache");

        // The link is stored in both directions: the wrapper in the entry's waiting-for list and
        // the entry in the wrapper's waitingEntries. When the list already exists, a link already
        // present is not stored a second time.
        IStoredList storedList = pEntry.getWaitingFor();
        if (storedList == null) {
            pEntry.initWaitingFor().store(eW);
            eW.waitingEntries.store(pEntry);
        } else {
            if (!storedList.contains(eW)) {
                storedList.store(eW);
                eW.waitingEntries.store(pEntry);
            }
        }
    }

    /**
     * removes the waiting-for link between the entry and the template
     */
    public void unlinkWaitingFor(OperationContext ctx, EntryHolder eh,
                                 PEntry pEntry, TemplateHolder th, EntryWrapper eW) throws SAException {
        // A missing wrapper or entry is resolved from the caches. Each side is cleaned only if
        // found, and each m_HasWaitingFor flag is recomputed from what remains.
        if (eW == null)
            eW = (EntryWrapper) state.templates.get(th.m_UID);
        if (pEntry == null)
            pEntry = (PEntry) state.entries.get(eh.m_UID);
        if (pEntry != null) {
            IStoredList storedList = pEntry.getWaitingFor();
            if (storedList != null) {
                storedList.removeByObject(eW);
                pEntry.m_EntryHolder.m_HasWaitingFor = !storedList.isEmpty();
            }
        }
        if (eW != null) {
            eW.waitingEntries.removeByObject(pEntry);
            eW.template.m_HasWaitingFor = !eW.waitingEntries.isEmpty();
        }
    }

    /**
     * locks the entry under the given transaction according to the operation.
     * lock operations: 1 write, 2/3 read, 4/5 take, 7 update (creates a shadow entry).
     */
    public EntryHolder lockEntryForXtn(OperationContext ctx, EntryHolder eh, ServerTransaction xtn,
                                       int operationReason, EntryHolder template, int operationModifiers)
            throws SAException {
        // The transaction state is created on demand before the lock is recorded.
        getOrCreateXtnContext(xtn);
        TransactionState2 xtnState = (TransactionState2) state.transactions.get(xtn);
        if (xtnState == null)
            throw new SAException("Failed associating entry with "
                    + "transaction: "
                    + "transaction " + xtn + " not found in cache");

        PEntry pEntry = null;
        // All-in-cache takes the cached entry as it is. Under LRU a missing entry is added, and
        // the entry is unlinked from the LRU so a locked entry cannot be evicted;
        // disconnectEntryFromXtn puts it back once it is unlocked.
        if (m_CachePolicy == 1) {
            pEntry = (PEntry) state.entries.get(eh.m_UID);
        } else {
            synchronized (lru) {
                pEntry = (PEntry) state.entries.get(eh.m_UID);
                if (pEntry == null)
                    pEntry = addEntry(ctx, eh, false, false, false, null);
                if (pEntry.m_LRUCell != null) {
                    lru.unlink(pEntry.m_LRUCell);
                    pEntry.m_LRUCell = null;
                }
            }
        }
        //add the entry to the list of txn entries
        if (!xtnState.containsEntry(pEntry))
            xtnState.storeEntry(pEntry);
        switch (operationReason) {
            case 2:
            case 3: {
                // Read lock (2 or 3): nothing changes if this transaction already holds the write
                // lock.
                if (pEntry.m_EntryHolder.m_WriteLockOwner != null &&
                        pEntry.m_EntryHolder.m_WriteLockOwner.equals(xtnState.transaction))
                    break;

                List readLockOwners = pEntry.m_EntryHolder.getReadLockOwners();

                // An exclusive read lock clears all shared read locks and takes the write lock
                // with the read operation code. Because of that code, prepareXtn and
                // createShadowEntries do not treat it as a write.
                if (ReadTakeModifiers.isExclusiveReadLock(operationModifiers)) {
                    if (readLockOwners != null)
                        //release the outstanding read locks
                        readLockOwners.clear();

                    pEntry.m_EntryHolder.m_WriteLockOwner = xtnState.transaction;
                    pEntry.m_EntryHolder.m_WriteLockOperation = operationReason;
                    break;
                }
                // A shared read lock adds the transaction to the read-lock owners once.
                if (readLockOwners == null)
                    pEntry.m_EntryHolder.initReadLockOwners().add(xtnState.transaction);
                else if (!readLockOwners.contains(xtnState.transaction))
                    readLockOwners.add(xtnState.transaction);
                break;
            }
            case 4:
            case 5: {
                // Take (4 or 5): if this transaction updated the entry earlier (operation 7 with a
                // shadow), the take restores the shadow's field values into the entry, removes the
                // shadow and unlocks the key, so the take applies to the values from before the
                // update.
                boolean xtnWaitingTakeInXtn = false;
                if (pEntry.m_EntryHolder.m_WriteLockOwner != null &&
                        pEntry.m_EntryHolder.m_OtherUpdateUid != null &&
                        pEntry.m_EntryHolder.m_WriteLockOperation == 7 &&
                        pEntry.m_EntryHolder.m_WriteLockOwner.equals(xtn)) {
                    xtnWaitingTakeInXtn = true;
                }
                // Taking clears all read locks and makes this transaction the write owner with the
                // take code.
                List readLockOwners = pEntry.m_EntryHolder.getReadLockOwners();
                if (readLockOwners != null)
                    //release the outstanding read locks
                    readLockOwners.clear();

                pEntry.m_EntryHolder.m_WriteLockOwner = xtnState.transaction;
                pEntry.m_EntryHolder.m_WriteLockOperation = operationReason;

                if (xtnWaitingTakeInXtn) {
                    //restore the values of the shadow entry and remove it
                    PEntry shadowEntry = (PEntry) state.entries.get(pEntry.m_EntryHolder.m_OtherUpdateUid);
                    updateEntryInternal(pEntry, pEntry.m_EntryHolder,
                            shadowEntry.m_EntryHolder.m_FieldsValues,
                            pEntry.m_EntryHolder.m_ExpirationTime,
                            pEntry.m_EntryHolder.m_VersionID, 0);
                    removeShadowEntry(pEntry.m_EntryHolder, true);

                    xtnState.unlockKey(pEntry.m_EntryHolder.m_UID);
                }

                //add the entry to the list of txn taken entries
                if (!xtnState.takenEntries.contains(pEntry))
                    xtnState.takenEntries.store(pEntry);
                break;
            }
            case 7: {
                // Update (7): read locks are cleared. A shadow copy holding the current values is
                // needed unless this transaction wrote the entry (operation 1) or already updated
                // it with a shadow in place.
                List readLockOwners = pEntry.m_EntryHolder.getReadLockOwners();
                if (readLockOwners != null)
                    //release the outstanding read locks
                    readLockOwners.clear();
                EntryHolder shadowEntryHolder = null;

                boolean needToMakeShadow = true;
                // When the transaction wrote the entry itself, no shadow is made and the owner
                // assignment below is skipped, so the write-lock code stays 1.
                if (pEntry.m_EntryHolder.m_WriteLockOperation == 1 &&
                        pEntry.m_EntryHolder.m_WriteLockOwner != null &&
                        pEntry.m_EntryHolder.m_WriteLockOwner.equals(xtn))
                    needToMakeShadow = false;

                if (pEntry.m_EntryHolder.m_WriteLockOperation == 7 &&
                        pEntry.m_EntryHolder.m_WriteLockOwner != null &&
                        pEntry.m_EntryHolder.m_WriteLockOwner.equals(xtn) &&
                        pEntry.m_EntryHolder.m_OtherUpdateUid != null)
                    needToMakeShadow = false;

                // If this transaction took the entry before updating it, the key is locked and the
                // entry leaves the taken list; createShadowEntries later recognizes this case
                // through isKeyLocked.
                if ((pEntry.m_EntryHolder.m_WriteLockOperation == 4 ||
                        pEntry.m_EntryHolder.m_WriteLockOperation == 5) &&
                        pEntry.m_EntryHolder.m_WriteLockOwner != null &&
                        pEntry.m_EntryHolder.m_WriteLockOwner.equals(xtn)) {
                    xtnState.lockKey(pEntry.m_EntryHolder.m_UID);
                    xtnState.takenEntries.removeByObject(pEntry);
                }

                // The shadow is a copy of the holder with a fresh uid, is not tied to any
                // transaction, and points back to the main uid. Under LRU it is unlinked from the
                // list so it cannot be evicted.
                if (needToMakeShadow) {
                    // make the shadow entry
                    pEntry.m_EntryHolder.m_WriteLockOwner = xtnState.transaction;
                    pEntry.m_EntryHolder.m_WriteLockOperation = operationReason;
                    shadowEntryHolder = new EntryHolder(pEntry.m_EntryHolder);

                    shadowEntryHolder.m_UID = engine.uidFactory.newId(null);
                    shadowEntryHolder.m_XidOriginated = null;
                    shadowEntryHolder.m_MaybeUnderXtn = false;
                    shadowEntryHolder.m_Shadow = true;
                    shadowEntryHolder.m_OtherUpdateUid = pEntry.m_EntryHolder.m_UID;
                    if (m_CachePolicy == 1) {
                        addEntry(ctx, shadowEntryHolder, false, false, false, null);
                    } else {
                        synchronized (lru) {
                            PEntry pShadowEntry = addEntry(ctx, shadowEntryHolder, false, false, false, null);
                            if (pShadowEntry.m_LRUCell != null) {
                                lru.unlink(pShadowEntry.m_LRUCell);
                                pShadowEntry.m_LRUCell = null;
                            }
                        }
                    }
                }
                // The update time is recorded before the template's new values are applied and
                // reindexed.
                engine.updateTimes.put(pEntry.m_EntryHolder.m_UID, new Long(SystemTime.timeMillis()));

                pEntry = updateEntryInternal(pEntry, pEntry.m_EntryHolder,
                        template.m_FieldsValues,
                        template.m_ExpirationTime,
                        template.m_VersionID, operationModifiers);

                //link the shadow entry to the main entry
                if (needToMakeShadow) {
                    // The main entry is linked to its shadow under the uid string's monitor, the
                    // same monitor held where field values or this link change elsewhere in the
                    // class.
                    synchronized (pEntry.m_EntryHolder.m_UID) {
                        pEntry.m_EntryHolder.m_OtherUpdateUid = shadowEntryHolder.m_UID;
                    }
                }
                break;
            }
            default:
                break;
        }
        // Every lock kind, including a reason that only reaches the default branch, marks the
        // holder as possibly under a transaction.
        pEntry.m_EntryHolder.m_MaybeUnderXtn = true;
        return pEntry.m_EntryHolder;
    }


    public EntryHolder getEntryHolderByUid(String UID) {
        PEntry pEntry = (PEntry) state.entries.get(UID);
        if (pEntry != null)
            return pEntry.m_EntryHolder;
        return null;
    }

    public boolean containsEntry(String uid) {
        return state.entries.containsKey(uid);
    }


    /**
     * removes the transaction related info from the log or the storage adapter
     * and the transaction from the cache.
     */
    public void releaseXtn(OperationContext ctx, ServerTransaction xtn, boolean shouldReplicate)
            throws SAException {
        // Unlike most methods, a primary needs a context here whether or not it replicates.
        boolean needsContext = !memoryOnly && !isCacheAdapter() || primarySpace;

        // Stored transaction info is removed only when the release is not replicated or the engine
        // is inactive; the in-memory state is removed in every case.
        if (!shouldReplicate || !engine.active) {
            if (redoLog != null && !redoLogDisabled)
                redoLog.logRemoveXtnInfo(xtn);
            else {
                if (needsContext && ctx.saContext == null)
                    ensureSpaceContext(ctx);
                if (!memoryOnly) {
                    storageAdapter.removeXtnRelatedInfo(ctx.saContext, xtn, null);
                }
            }
        }
        this.state.transactions.remove(xtn);
    }

    /**
     * for the provided entry holder- makes sure that the xtn is removed from its
     * lock lists.
     */
    public void disconnectEntryFromXtn(OperationContext ctx, EntryHolder eh, ServerTransaction xtn,
                                       boolean tryUpdate)
            throws SAException {
        // Both the entry and the transaction state must be cached; otherwise an SAException is
        // thrown.
        PEntry pEntry = (PEntry) state.entries.get(eh.m_UID);
        if (pEntry == null)
            throw new SAException("Failed disconnecting entry from "
                    + "transaction: " +
                    "entry " + eh.m_UID + " not found" +
                    " in cache");
        TransactionState2 xtnState = (TransactionState2) state.transactions.get(xtn);
        if (xtnState == null)
            throw new SAException("Failed disconnecting entry from "
                    + "transaction: " +
                    "transaction " + xtn + " not found" +
                    " in cache");

        // With tryUpdate the entry stays listed under the transaction, and only the lock fields
        // change.
        if (!tryUpdate)
            //remove this pEntry from the pEntry list
            xtnState.removeEntry(pEntry);

        List read_lck = pEntry.m_EntryHolder.getReadLockOwners();
        // A transaction that is not the write owner is removed from the read-lock owners; a write
        // owner instead has its write lock released below.
        if (pEntry.m_EntryHolder.m_WriteLockOwner == null ||
                !pEntry.m_EntryHolder.m_WriteLockOwner.equals(xtnState.transaction)) {
            if (read_lck != null)
                read_lck.remove(xtnState.transaction);
        }

        if (pEntry.m_EntryHolder.m_WriteLockOwner != null &&
                pEntry.m_EntryHolder.m_WriteLockOwner.equals(xtnState.transaction))
            pEntry.m_EntryHolder.m_WriteLockOwner = null;

        // The originating transaction is cleared and m_MaybeUnderXtn is recomputed: it stays true
        // while read locks remain or another transaction holds the write lock.
        pEntry.m_EntryHolder.m_XidOriginated = null;
        pEntry.m_EntryHolder.m_MaybeUnderXtn = (read_lck != null && read_lck.size() > 0) ||
                (pEntry.m_EntryHolder.m_WriteLockOwner != null);

        //the entry is no longer locked- insert it into the LRU
        if (m_CachePolicy != 1 &&
                !pEntry.m_EntryHolder.m_Transient &&
                pEntry.m_LRUCell == null &&
                !pEntry.m_EntryHolder.m_MaybeUnderXtn &&
                !pEntry.m_EntryHolder.m_HasWaitingFor) {
            // Under LRU, an unlocked, non-transient entry with no waiting templates and no LRU
            // cell goes back to the tail unless it is pinned; needsEviction is asked to make room
            // first.
            synchronized (lru) {
                boolean addToLru = true;
                if (pinningEnabled && pinnedEntries.containsKey(eh.m_UID))
                    addToLru = false;
                if (addToLru) {
                    // The entry is already counted, so the alreadyCounted variant of the size check
                    // is used.
                    needsEviction(true, true);
                    pEntry.m_LRUCell = lru.addLast(pEntry);
                }
            }
        }
    }


    /**
     * prepare a transaction.
     *
     * @return the position of the prepared statement in the replication log or -1
     * @throws SAException
     */
    public long prepareXtn(OperationContext ctx, ServerTransaction xtn, MarshObject xtn_data, int xtnDataOperation, boolean singleParticipant, int phase)
            throws SAException {

        boolean needsContext = !memoryOnly && !isCacheAdapter() || primarySpace;
        // Without cached transaction state, only the transaction data (if any) is stored, and -1
        // is returned.
        TransactionState2 xtnState = (TransactionState2) state.transactions.get(xtn);
        if (xtnState == null) {
            if (xtn_data != null)
                handleXtnTable(ctx, xtn, xtn_data, xtnDataOperation);
            return -1;
        }
        // The state flag is set before anything is persisted.
        xtnState.flag = true;
        // collect the entries written by this transaction
        ArrayList pWrittenEntriesArray = new ArrayList();

        // Collects the entries this transaction still write-owns and that are not deleted; read
        // locks (operations 2 and 3) are excluded. Example: an exclusively read entry (operation
        // 2) is not prepared.
        for (ISLHolder it = xtnState.writtenEntries.establishListScan(false); it != null; it = xtnState.writtenEntries.next(it)) {
            PEntry pEntry = (PEntry) it.getSubject();
            if (pEntry != null) {
                EntryHolder eh = pEntry.m_EntryHolder;
                if (!eh.m_Deleted && eh.m_WriteLockOwner != null && eh.m_WriteLockOwner.equals(xtn) &&
                        eh.m_WriteLockOperation != 2 && eh.m_WriteLockOperation != 3)
                    pWrittenEntriesArray.add(pEntry);
            }
        }
        // With no entries and no transaction data there is nothing to prepare, and -1 is returned.
        if (pWrittenEntriesArray.size() == 0
                && xtn_data == null)
            return -1;

        boolean[] replicatedList = null;
        int operationsToReplicate = 0;
        // Replication applies when there is a replicator and either a single participant or phase
        // 2. replicatedList runs parallel to the collected entries: full replication marks every
        // entry, otherwise each class's m_Replicatable flag decides. Example: three entries, one
        // of a non-replicatable class, give operationsToReplicate 2.
        boolean replicate = (engine.replicator != null && (singleParticipant || phase == 2));
        if (replicate) {
            HashMap typeTable = engine.typeTable.getTypeTable();
            replicatedList = new boolean[pWrittenEntriesArray.size()];
            for (int i = 0; i < pWrittenEntriesArray.size(); i++) {
                PEntry pEntry = (PEntry) pWrittenEntriesArray.get(i);
                if (pEntry != null && !pEntry.m_EntryHolder.m_Deleted && engine.replicator != null
                        && pEntry.m_EntryHolder.m_WriteLockOwner != null) {
                    if (engine.replicator.fullReplication)
                        replicatedList[i] = true;
                    else {
                        TypeTableEntry tte = (TypeTableEntry) typeTable.get(pEntry.m_EntryHolder.m_ClassName);
                        replicatedList[i] = tte.m_Replicatable;
                    }
                    operationsToReplicate += (replicatedList[i] ? 1 : 0);
                }
            }
        }
        long redoLogPosition = -1;
        boolean viaRedoLog = false;
        if (redoLog != null && !redoLogDisabled) {
            // pin the written entries of the prepared xtn
            if (pinningEnabled && phase == 1) {
                // In phase 1 with pinning, each collected entry still write-owned by the
                // transaction is pinned before logging, so it stays out of the LRU until unpinned.
                for (Iterator it = pWrittenEntriesArray.iterator(); it.hasNext(); ) {
                    PEntry pEntry = (PEntry) it.next();
                    if (pEntry == null || pEntry.m_EntryHolder.m_Deleted ||
                            pEntry.m_EntryHolder.m_WriteLockOwner == null ||
                            !pEntry.m_EntryHolder.m_WriteLockOwner.equals(xtn))
                        continue;
                    pinEntry(pEntry.m_EntryHolder.m_UID, pEntry, false, false);
                }
            }
            redoLog.logPrepare(xtn, pWrittenEntriesArray, phase == 1, replicatedList, xtn_data, xtnDataOperation,
                    singleParticipant, operationsToReplicate);
            viaRedoLog = true;
        } else {
            if (needsContext && ctx.saContext == null)
                ensureSpaceContext(ctx);

            if (!memoryOnly || engine.clusterPolicy != null) {
                // The adapter prepare returns a replication-log position. It stays -1 on the
                // redo-log path and in memory-only spaces without a cluster policy.
                redoLogPosition = storageAdapter.prepare(ctx.saContext, xtn, pWrittenEntriesArray, phase == 1, replicatedList, xtn_data,
                        xtnDataOperation, singleParticipant, null);
            }
        }

        // On the adapter path the replicator is told of one packet per replicated entry.
        if (operationsToReplicate > 0 && !viaRedoLog)
            engine.replicator.redoLogUpdated(operationsToReplicate);

        if (primarySpace) {
            if (ctx.saContext != null && ctx.saContext.value != null)
                ctx.flushPending();

            // When the sync policy holds transaction locks until sync replication, pending details
            // are replicated here before prepare returns.
            if (engine.clusterPolicy.m_ReplicationPolicy.m_SyncReplPolicy.isHoldTxnLockUntilSyncReplication() &&
                    ctx.pendingDetails != null && !ctx.replicationSent)
                engine.performSyncReplication(ctx);
        }

        // The position is reported only when replication applied; otherwise -1.
        return (replicate ? redoLogPosition : -1);
    }

    public void createShadowEntries(OperationContext ctx, ServerTransaction xtn) throws SAException {
        // Fills the transaction's readEntries with copies of its live written entries; a missing
        // state makes this a no-op.
        TransactionState2 xtnState = (TransactionState2) state.transactions.get(xtn);
        if (xtnState == null)
            return;
        //store copies of the entries written by this xtn
        for (ISLHolder it = xtnState.writtenEntries.establishListScan(false); it != null; it = xtnState.writtenEntries.next(it)) {
            PEntry pEntry = (PEntry) it.getSubject();
            if (pEntry != null) {
                EntryHolder eh = pEntry.m_EntryHolder;
                // Only unexpired, undeleted entries still write-owned by the transaction with
                // operation 1, 7, 4 or 5 are copied.
                if (!eh.m_Deleted && eh.m_ExpirationTime > SystemTime.timeMillis() &&
                        eh.m_WriteLockOwner != null && eh.m_WriteLockOwner.equals(xtn) &&
                        eh.m_WriteLockOperation != 2 && eh.m_WriteLockOperation != 3 &&
                        (eh.m_WriteLockOperation == 1 || eh.m_WriteLockOperation == 7 ||
                                eh.m_WriteLockOperation == 4 || eh.m_WriteLockOperation == 5)) {
                    // An update on an entry this transaction took first (key locked) becomes two
                    // copies under the main uid: the shadow's values marked as a take (4) and the
                    // updated values marked as a write (1).
                    if (eh.m_WriteLockOperation == 7 && xtnState.isKeyLocked(eh.m_UID)) {
                        PEntry pShadowClone = new PEntry(new EntryHolder(getEntryHolderByUid(eh.m_OtherUpdateUid)));
                        pShadowClone.m_EntryHolder.m_WriteLockOperation = 4;
                        pShadowClone.m_EntryHolder.m_UID = eh.m_UID;
                        xtnState.readEntries.store(pShadowClone);
                        PEntry pMainClone = new PEntry(new EntryHolder(eh));
                        pMainClone.m_EntryHolder.m_WriteLockOperation = 1;
                        xtnState.readEntries.store(pMainClone);
                    } else {
                        // In every other case one copy keeps the entry's own lock operation.
                        PEntry pShadowClone = new PEntry(new EntryHolder(eh));
                        pShadowClone.m_EntryHolder.m_WriteLockOperation = eh.m_WriteLockOperation;
                        xtnState.readEntries.store(pShadowClone);
                    }
                }
            }
        }
    }


    /**
     * handles an update made under xtn: either commits it (removes the shadow) or
     * restores the shadow's values.
     *
     * @param updateInIsolation true to keep the updated values
     * @throws SAException
     */
    public void handleUnderXtnUpdate(OperationContext ctx, ServerTransaction xtn, EntryHolder eh,
                                     boolean updateInIsolation)
            throws SAException {
        // An unknown transaction needs no work; a main entry missing from the cache is an internal
        // error.
        TransactionState2 xtnState = (TransactionState2) state.transactions.get(xtn);
        if (xtnState == null)
            return;
        PEntry pSUpdateEntry = (PEntry) state.entries.get(eh.m_UID);
        if (pSUpdateEntry == null)
            throw new RuntimeException("handleUnderXtnUpdate:internal error-Entry is null UID=" + eh.m_UID);
        if (updateInIsolation) {
            // Keeping the update: the update time is recorded and the shadow, which must exist, is
            // discarded.
            engine.updateTimes.put(eh.m_UID, new Long(SystemTime.timeMillis()));
            removeShadowEntry(eh, true);
        } else {
            //set the main entry holder to the shadow's values.
            PEntry pShadow = (PEntry) state.entries.get(eh.m_OtherUpdateUid);
            // Reverting: the shadow's fields, expiration and version are written back into the
            // main entry before the shadow is removed; a missing shadow raises an SAException.
            if (pShadow == null)
                throw new SAException("preRollback: Shadow entry  " + eh.m_OtherUpdateUid +
                        " for main " + eh.m_UID +
                        " not found in cache");
            updateEntryInternal(pSUpdateEntry, eh, pShadow.m_EntryHolder.m_FieldsValues,
                    pShadow.m_EntryHolder.m_ExpirationTime,
                    pShadow.m_EntryHolder.m_VersionID, 0);
            removeShadowEntry(eh, true);
        }

    }

    /**
     * commit a transaction (phase 1 unindexes its notify templates, phase 2 commits it).
     */
    public void commitXtn(OperationContext ctx, ServerTransaction xtn, int phase, boolean singleParticipant, boolean anyUpdates)
            throws SAException {
        boolean needsContext = !memoryOnly && !isCacheAdapter() || primarySpace;
        switch (phase) {
            case 1: {
                TransactionState2 xtnState = (TransactionState2) state.transactions.get(xtn);
                if (xtnState == null)
                    break;
                xtnState.flag = true;
                // Phase 1 unindexes the notify templates registered under the transaction in
                // notifyTemplates. The notify counters are not changed here.
                IStoredList templatesObjectsPertained = xtnState.notifyTemplates;
                ISLHolder slh = null;
                try {
                    // ISLHolder.release runs only when the scan ends through an exception, because
                    // a completed scan leaves slh null.
                    for (slh = templatesObjectsPertained.establishListScan(false); slh != null; slh = templatesObjectsPertained.next(slh)) {
                        EntryWrapper eW = (EntryWrapper) slh.getSubject();
                        if (eW != null)
                            unindexTemplate(eW.template);
                    }
                } finally {
                    if (slh != null)
                        slh.release();
                }

                break;
            }
            case 2: {
                // For a single-participant transaction on the active space, commit only sets the state
                // flag; nothing is logged or stored.
                boolean activeSingleParticipant = singleParticipant && engine.active;
                // The commit is logged or stored only for a cached transaction that is not an
                // active single participant. A logged commit breaks out at once and skips the
                // adapter.
                if (state.transactions.containsKey(xtn)) {
                    TransactionState2 xtnState = (TransactionState2) state.transactions.get(xtn);
                    if (xtnState != null)
                        xtnState.flag = true;

                    if (!activeSingleParticipant) {
                        if (redoLog != null && !redoLogDisabled) {
                            redoLog.logCommit(xtn, anyUpdates);
                            break;
                        }
                        if (needsContext && ctx.saContext == null)
                            ensureSpaceContext(ctx);
                        if (!memoryOnly) {
                            storageAdapter.commit(ctx.saContext, xtn, null, anyUpdates);
                        }
                    }
                }
                break;
            }
            // Only phases 1 and 2 are accepted.
            default:
                throw new SAException("Internal Error: Unknown phase "
                        + "number: "
                        + phase + " in commit");
        }

        if (primarySpace) {
            if (ctx.saContext != null && ctx.saContext.value != null)
                ctx.flushPending();

            // Same hold-lock sync replication step as in prepareXtn.
            if (engine.clusterPolicy.m_ReplicationPolicy.m_SyncReplPolicy.isHoldTxnLockUntilSyncReplication() &&
                    ctx.pendingDetails != null && !ctx.replicationSent)
                engine.performSyncReplication(ctx);
        }
    }

    /**
     * rollback a transaction
     */
    public void rollbackXtn(OperationContext ctx, ServerTransaction xtn, boolean alreadyPrepared, int phase, boolean anyUpdates)
            throws SAException {
        boolean needsContext = !memoryOnly && !isCacheAdapter() || primarySpace;
        switch (phase) {
            case 1: {
                TransactionState2 xtnState = (TransactionState2) state.transactions.get(xtn);
                if (xtnState == null)
                    break;
                xtnState.flag = true;
                IStoredList templatesObjectsPertained = xtnState.notifyTemplates;
                ISLHolder slh = null;
                try {
                    for (slh = templatesObjectsPertained.establishListScan(false); slh != null; slh = templatesObjectsPertained.next(slh)) {
                        EntryWrapper eW = (EntryWrapper) slh.getSubject();
                        if (eW != null)
                            unindexTemplate(eW.template);
                    }
                } finally {
                    if (slh != null)
                        slh.release();
                }
                // Phase 1 unindexes the transaction's templates and, when already prepared, logs or
                // stores the rollback. Phase 2 does nothing.
                if (alreadyPrepared && state.transactions.containsKey(xtn)) {
                    TransactionState2 currentState = (TransactionState2) state.transactions.get(xtn);
                    if (currentState != null)
                        currentState.flag = true;
                    // A logged rollback ends the phase. The adapter is used only without an active
                    // redo log, and memory-only spaces store nothing.
                    if (redoLog != null && !redoLogDisabled) {
                        redoLog.logRollback(xtn, anyUpdates);
                        break;
                    }
                    if (needsContext && ctx.saContext == null)
                        ensureSpaceContext(ctx);
                    if (!memoryOnly) {
                        storageAdapter.rollback(ctx.saContext, xtn, null, anyUpdates);
                    }
                }
                break;
            }
            // Phase 2 does nothing. Unlike commitXtn, no flush or sync replication step follows
            // either phase.
            case 2:
                break;
            default:
                throw new SAException("Internal Error: Unknown phase "
                        + "number: "
                        + phase + " in commit");
        }
    }

    /**
     * return true if the specified xtn appears in the cache and has entries of FIFO classes
     */
    public boolean isXtnActive(ServerTransaction xtn) {
        TransactionState2 xtnState = (TransactionState2) state.transactions.get(xtn);
        if (xtnState != null)
            return xtnState.hasFifoEntries();
        else
            return false;
    }

    /**
     * Extends the lease of an entry (operation 1) or a template
     *
     * @param lease_expiration the new expiration time
     */
    public void extendLease(OperationContext ctx, long lease_expiration, String UID, String clsName,
                            int operation, boolean shouldReplicate, RedoConfirmation rc)
            throws SAException {
        // Operation 1 targets an entry; any other operation value is handled as a template lease.
        boolean needsContext = !memoryOnly && !isCacheAdapter() || shouldReplicate && primarySpace;
        switch (operation) {
            case 1: {
                PEntry pEntry = (PEntry) state.entries.get(UID);
                EntryHolder eh = pEntry != null ? pEntry.m_EntryHolder : null;

                // An entry missing from the cache is not treated as transient, so its lease change
                // is still persisted.
                boolean transientEntry = eh != null && (eh.m_Transient && !shouldReplicate && rc == null);

                boolean logged = false;
                if (redoLog != null && !redoLogDisabled && !transientEntry) {
                    // With pinning and a redo log, an uncached entry is read from storage without
                    // caching it, then added as pinned and pinned under the lru monitor, so it
                    // stays out of the LRU until unpinned. An unknown uid fails with an
                    // SAException.
                    if (pinningEnabled) {
                        if (pEntry == null) {
                            eh = readEntryByUid(ctx, UID, clsName, null, false);
                            if (eh == null)
                                throw new SAException("CacheManager:extendLeasePeriod unknown entry, uid=" + UID);
                        }
                        synchronized (lru) {
                            PEntry pinned = addEntry(ctx, pEntry == null ? eh : pEntry.m_EntryHolder, false, true /*isPinnedEntry*/, false, null);
                            pinEntry(pinned.m_EntryHolder.m_UID, pinned, false, false);
                        }
                    }
                    redoLog.logExtendLease(lease_expiration, UID, clsName, operation,
                            shouldReplicate, rc);
                    if (rc != null)
                        recordLastKey(rc);
                    logged = true;
                } else {
                    if (needsContext && !transientEntry && ctx.saContext == null)
                        ensureSpaceContext(ctx);

                    if ((!memoryOnly || engine.clusterPolicy != null) && !transientEntry) {
                        storageAdapter.extendLeasePeriod(ctx.saContext, lease_expiration, UID, clsName, operation, shouldReplicate, rc, null);
                    }
                }

                // The replicator hears of one packet only when nothing went through the redo log.
                if (shouldReplicate && !logged)
                    engine.replicator.redoLogUpdated(1);
                // The cached copy's expiration is updated after persistence. An uncached entry
                // returns here, which also skips the final flush.
                PEntry cached = (PEntry) state.entries.get(UID);
                if (cached == null)
                    return;

                cached.m_EntryHolder.m_ExpirationTime = lease_expiration;
                break;
            }
            default: { // templates
                // An unknown template uid returns before anything is persisted.
                EntryWrapper eW = (EntryWrapper) state.templates.get(UID);
                if (eW == null)
                    return;
                // Only notify templates outside a transaction have their lease persisted; every
                // template found gets the new expiration in memory.
                if (eW.template.m_TemplateOperation == 6
                        && eW.template.m_XidOriginated == null) {
                    boolean transientTemplate = (eW.template.m_Transient && !shouldReplicate && rc == null);

                    if (redoLog != null && !redoLogDisabled && !transientTemplate) {
                        redoLog.logExtendLease(lease_expiration, UID, clsName, operation,
                                shouldReplicate, rc);
                        if (rc != null)
                            recordLastKey(rc);
                    } else {
                        if (needsContext && !transientTemplate && ctx.saContext == null)
                            ensureSpaceContext(ctx);
                        if ((!memoryOnly || engine.clusterPolicy != null) && !transientTemplate) {
                            storageAdapter.extendLeasePeriod(ctx.saContext, lease_expiration, UID, clsName, operation,
                                    shouldReplicate, rc, null);
                        }
                    }

                    if (shouldReplicate && (redoLog == null || redoLogDisabled))
                        engine.replicator.redoLogUpdated(1);

                }

                eW.template.m_ExpirationTime = lease_expiration;
                break;
            }
        }
        if (primarySpace) {
            if (ctx.saContext != null && ctx.saContext.value != null)
                ctx.flushPending();
        }
    }

    /**
     * returns the templates lists that may match the given entry
     */
    public Object readIndexedEntries(OperationContext ctx, int classNumeration, String clsName, EntryHolder entry, int[] operations) {
        // Returns null when the class has no type index, meaning no template of that class can
        // match.
        TypeInfo typeInfo = state.typeIndexes.get(classNumeration);
        //no types to match against
        if (typeInfo == null)
            return null;
        return matchEntries(ctx, typeInfo, entry, operations);
    }


    /**
     * get TemplateHolder by EntryWrapper
     */
    public TemplateHolder getTemplateHolder(EntryWrapper eW) {
        return eW.template;
    }

    /**
     * get EntryHolder by PEntry
     */
    public EntryHolder getEntryHolder(PEntry pEntry) {
        return pEntry.m_EntryHolder;
    }

    /**
     * get PEntry by EntryHolder
     */
    public PEntry getPEntry(EntryHolder eh) {
        return (PEntry) state.entries.get(eh.m_UID);
    }

    /**
     * get EntryWrapper by TemplateHolder
     */
    public EntryWrapper getTemplateWrapper(TemplateHolder th) {
        return (EntryWrapper) state.templates.get(th.m_UID);
    }

    /**
     * This retuns a RedoConfirmation object.
     * If there is a redo log, then the lastKey value is retrieved from the in-memory table.
     */
    public RedoConfirmation getRedoConfirmation(OperationContext ctx, String member)
            throws SAException {
        // With a redo log, the stored last key is replaced by the one recorded in memory for the
        // member, which recordLastKey keeps as the highest key seen.
        if (!memoryOnly && ctx.saContext == null)
            ensureSpaceContext(ctx);

        RedoConfirmation res = storageAdapter.getRedoConfirmation(ctx.saContext, member);

        if (res == null)
            return null;

        if (redoLog != null && !redoLogDisabled) {
            synchronized (lastKeyProcessed) {
                Long lkp = (Long) lastKeyProcessed.get(member);
                if (lkp != null)
                    res.m_LastKeyProcessed = lkp.longValue();
            }
        }

        return res;
    }

    /**
     * Update the last packet processed for this member. if necessary, writes the result to the redoLog
     */
    public void updateLastPacketProcessed(OperationContext ctx, String spaceMemberName,
                                          long lastKeyProcessed, boolean reInitialized)
            throws SAException {
        // Redo-log path: the update is logged and recorded in lastKeyProcessed, where only a
        // higher key replaces the stored one. Otherwise the adapter stores it, and a null ctx
        // passes a null context.
        if (redoLog != null && !redoLogDisabled) {
            redoLog.logUpdateLastPacket(spaceMemberName, lastKeyProcessed, reInitialized);
            recordLastKey(new RedoConfirmation(spaceMemberName, lastKeyProcessed, 0L));
        } else {
            if (!(memoryOnly || isCacheAdapter()) && ctx.saContext == null)
                ensureSpaceContext(ctx);
            storageAdapter.updateLastPacketProcessed(ctx != null ? ctx.saContext : null, spaceMemberName, lastKeyProcessed, reInitialized, null);
        }

    }

    /**
     * Join a replication group.
     */
    public void joinReplicationGroup(OperationContext ctx, String memberName, ReplicationPolicy rp
            , boolean shouldReplicate)
            throws SAException {
        // Memory-only and cache-adapter spaces call the adapter without acquiring a context, so
        // ctx.saContext may be null there; the following delegating methods use the same rule.
        if (!(memoryOnly || isCacheAdapter()) && ctx.saContext == null)
            ensureSpaceContext(ctx);

        storageAdapter.joinReplicationGroup(ctx.saContext, memberName, rp, shouldReplicate);
    }

    /**
     * Leave the replication group.
     */
    public void leaveReplicationGroup(OperationContext ctx, String MemberGroupName, String memberName
            , boolean shouldReplicate)
            throws SAException {
        if (!(memoryOnly || isCacheAdapter()) && ctx.saContext == null)
            ensureSpaceContext(ctx);

        storageAdapter.leaveReplicationGroup(ctx.saContext, MemberGroupName, memberName, shouldReplicate);
    }

    /**
     * Return an iterator of the entire typetable
     */
    public ISAdapterIterator makeClassTableIter(OperationContext ctx)
            throws SAException {
        if (!(memoryOnly || isCacheAdapter()) && ctx.saContext == null)
            ensureSpaceContext(ctx);
        return storageAdapter.makeClassTableIter(ctx.saContext);
    }

    /**
     * Return an iterator of the underlying xtn table
     */
    public ISAdapterIterator makeXtnTableIter(OperationContext ctx)
            throws SAException {
        if (!(memoryOnly || isCacheAdapter()) && ctx.saContext == null)
            ensureSpaceContext(ctx);
        return storageAdapter.makeXtnTableIter(ctx.saContext);
    }

    /**
     * Return an iterator of the matched entries
     */
    public ISAdapterIterator makeEntriesIter(OperationContext ctx, TemplateHolder template,
                                             long scn, long time, int[] classCodes, String[] classesNames, boolean sendAsRawData)
            throws SAException {
        // Both iterator factories hand this engine to EntryIterator; the FIFO variant also passes
        // fromMemory, as countMatchingEntries does.
        return new EntryIterator(ctx, template, scn, time, classCodes, classesNames, this, sendAsRawData);
    }

    public ISAdapterIterator makeEntriesIterFifo(OperationContext ctx, TemplateHolder template,
                                                 long scn, long time, int[] classCodes, String[] classNames, boolean sendAsRawData, boolean fromMemory)
            throws SAException {
        return new EntryIterator(ctx, template, scn, time, classCodes, classNames, this, sendAsRawData, fromMemory);
    }

    /**
     * Return an iterator of the templates matching the entry
     */
    public TemplateIterator newEntryLookup(OperationContext ctx, EntryHolder eh, PEntry peSC)
            throws SAException {
        // A PEntry passed by the caller is used as it is; otherwise the cache lookup decides, and
        // an uncached entry gives null instead of an iterator.
        PEntry pe = null;
        if (peSC != null)
            pe = peSC;
        if (pe == null) {
            pe = (PEntry) getState().entries.get(eh.m_UID);
            if (pe == null)
                return null;
        }
        return new TemplateIterator(ctx, eh, pe, this);
    }

    /**
     * Return an iterator of the entries matching the template
     */
    public EntryScanIterator newTemplateIterator(OperationContext ctx, TemplateHolder th, Object matchedPWrapper)
            throws SAException {
        // Same rule for templates: the caller's wrapper or the cached one is used, otherwise null.
        EntryWrapper eW = null;
        if (matchedPWrapper != null)
            eW = (EntryWrapper) matchedPWrapper;
        if (eW == null) {
            eW = (EntryWrapper) getState().templates.get(th.m_UID);
            if (eW == null)
                return null;
        }
        return new EntryScanIterator(ctx, th, eW, this);
    }


    /**
     * Return an iterator for bulk operations
     */
    public ISAdapterIterator makeBulkIter(OperationContext ctx, List tmplsList,
                                          List objectTypesList, List timeModList, boolean readMultiple)
            throws SAException {
        return new CacheAdapterIterator(ctx, tmplsList, objectTypesList, timeModList, this, readMultiple);
    }

    /**
     * Return an iterator of the xtn entries for the given operations
     */
    public ISAdapterIterator makeXtnIterator(OperationContext ctx, ServerTransaction xtn, int[] op)
            throws SAException {
        // A NullIteratorException from the constructor means there is nothing to iterate and is
        // reported as null.
        try {
            return new StoredListIterator(ctx, xtn, op, this);
        }
        catch (NullIteratorException ex) {
            return null;
        }
    }

    /**
     * Return an iterator of the xtn entries at the stage specified
     */
    public ISAdapterIterator makeXtnEntriesIter(OperationContext ctx, ServerTransaction xtn, int xtnStage) throws SAException {
        try {
            return new TransactionIterator(ctx, xtn, xtnStage, this);
        }
        catch (NullIteratorException ex) {
            return null;
        }
    }

    /**
     * returns null if there are no xtn entries at the stage specified
     */
    public ISAdapterIterator makeXtnEntriesIterFiltered(OperationContext ctx, ServerTransaction xtn,
                                                        int xtnStage, boolean returnEntryHolder) throws SAException {
        // The stage list is checked before an iterator is built, so an empty stage gives null
        // without constructing one.
        TransactionState2 st = (TransactionState2) state.transactions.get(xtn);
        if (st == null)
            return null;
        if (st.getList(xtnStage).isEmpty())
            return null;
        try {
            TransactionIterator it = new TransactionIterator(ctx, xtn, xtnStage, this);
            it.returnEntryHolder = returnEntryHolder;
            return it;
        } catch (NullIteratorException ex) {
            return null;
        }
    }

    /**
     * Return the number of entries matching the given template
     */
    public int countMatchingEntries(OperationContext context, TemplateHolder template, ServerTransaction tx)
            throws SAException {
        int count = 0;

        XtnEntry xtnEntry = null;
        ServerTransaction xtn = null;

        // fromMemory: every entry is available in memory (cache adapter, memory-only or
        // all-in-cache), so the iterator walks the cache; the same-transaction tallies are skipped then.
        boolean fromMemory = isCacheAdapter() || memoryOnly || m_CachePolicy == 1;
        int numOfWritesFromSameTxn = 0;
        int numOfTakesFromSameTxn = 0;
        // Dirty reads apply only outside a transaction, enabled either by the engine setting or by
        // the template's modifiers.
        boolean dirtyRead = tx == null &&
                (engine.allowDirtyRead || ReadTakeModifiers.isDirtyRead(template.m_OperationModifiers));

        // A transaction missing from xtnTable is ignored, and a known but inactive one fails. xtn
        // and xtnEntry then serve as a one-entry cache for the owner lookups in the loop.
        if (tx != null) {
            xtnEntry = (XtnEntry) xtnTable.get(tx);
            if (xtnEntry == null)
                tx = null;
            if (tx != null && !xtnEntry.m_Active)
                throw new SAException("Transaction " + tx + " is not active");
            xtn = tx;
        }

        TypeTableEntry typeEntry;
        // A null template counts over the root object class and all its subclasses.
        if (template.m_IsNull)
            typeEntry = (TypeTableEntry) engine.typeTable.getTypeTable().get(TypeTable2.objectClassName);
        else
            typeEntry = (TypeTableEntry) engine.typeTable.getTypeTable().get(template.m_ClassName);
        String[] subClassesNames = typeEntry.m_SubClassesNames;
        int[] subClassesEnumeration = typeEntry.m_SubClassesEnumeration;

        EntryIterator readEntries = (EntryIterator) makeEntriesIterFifo(context, template, 0L, SystemTime.timeMillis(),
                subClassesEnumeration, subClassesNames, true, fromMemory);

        if (readEntries == null)
            return 0;

        // nextHolder must return holders for the lock checks below.
        readEntries.returnEntryHolder = true;

        while (true) {
            EntryHolder eh = readEntries.nextHolder();
            // The iterator is closed at the normal end, and the count so far is returned.
            if (eh == null) {
                readEntries.close();
                return count;
            }
            // Deleted entries, shadows and expired entries are not counted; Long.MAX_VALUE means
            // no expiry. Example: expiration 1000 at time 1500 is skipped.
            if (eh.m_Deleted || eh.m_Shadow
                    || eh.m_ExpirationTime != Long.MAX_VALUE && eh.m_ExpirationTime <= SystemTime.timeMillis())
                continue;
            // the iterator hands every entry of the class; only those the template matches count
            if (!engine.matchFieldsExceptIndex(eh, template, -1, false))
                continue;

            ServerTransaction owner = eh.m_WriteLockOwner;
            // An entry with no write owner counts directly; read locks alone do not keep it from
            // counting at this step.
            if (owner == null) {
                count++;
                continue;
            }

            int op = eh.m_WriteLockOperation;

            // Entries locked by the caller's own transaction count unless it took them (operation
            // 4 or 5).
            if (tx != null && owner.equals(tx)) {
                if (op != 4 && op != 5)
                    count++;
                if (!fromMemory) {
                    if (op == 1)
                        numOfWritesFromSameTxn++;
                    if (op == 4 || op == 5)
                        numOfTakesFromSameTxn++;
                    if (op == 7) {
                        String suid = eh.m_OtherUpdateUid;
                        boolean infactShadow = false;
                        if (suid != null) {
                            PEntry pshadow = (PEntry) state.entries.get(suid);
                            if (pshadow != null)
                                infactShadow = engine.matchFieldsExceptIndex(pshadow.m_EntryHolder, template, -1, false);
                        }
                        if (!infactShadow)
                            numOfWritesFromSameTxn++;
                    }
                }
                continue;
            }

            // The owner's XtnEntry is looked up only when the owner differs from the previous one.
            if (xtn == null || !xtn.equals(owner)) {
                xtnEntry = (XtnEntry) xtnTable.get(owner);
                xtn = owner;
            }

            // An owner missing from xtnTable counts as if the entry were unlocked.
            if (xtnEntry == null) {
                count++;
                continue;
            }

            // Entries written under another transaction count when its status is 3, 4 or 5, or 2
            // for a single participant; otherwise only a dirty read counts them. Example: status 2
            // with several participants counts only under dirty read.
            if (op == 1) {
                if (xtnEntry.m_Status != 4 && xtnEntry.m_Status != 3 && xtnEntry.m_Status != 5
                        && (xtnEntry.m_Status != 2 || !xtnEntry.m_SingleParticipant)) {
                    if (dirtyRead) {
                        count++;
                        if (!fromMemory)
                            numOfWritesFromSameTxn++;
                    }
                    continue;
                }
                count++;
                continue;
            }

            if (op != 4 && op != 5) {
                // Updated entries (operation 7) count when the owner is inactive, and otherwise
                // only under dirty read; the shadow check that follows feeds only the
                // same-transaction tallies.
                if (op == 7) {
                    if (!xtnEntry.m_Active) {
                        count++;
                        continue;
                    }
                    if (dirtyRead)
                        count++;
                    if (fromMemory)
                        continue;
                    String suid = eh.m_OtherUpdateUid;
                    boolean infactShadow = false;
                    if (suid != null) {
                        PEntry pshadow = (PEntry) state.entries.get(suid);
                        if (pshadow != null)
                            infactShadow = engine.matchFieldsExceptIndex(pshadow.m_EntryHolder, template, -1, false);
                    }
                    if (dirtyRead) {
                        if (!infactShadow)
                            numOfWritesFromSameTxn++;
                        continue;
                    }
                    if (infactShadow)
                        numOfTakesFromSameTxn++;
                    continue;
                }
                // Write-lock codes other than 1, 2, 3, 4, 5 and 7 are skipped without counting. An
                // entry read-locked (2 or 3) by another active transaction counts only under dirty
                // read, and it counts when that transaction is inactive.
                if (op != 2 && op != 3)
                    continue;
                if (!xtnEntry.m_Active) {
                    count++;
                    continue;
                }
                if (dirtyRead) {
                    count++;
                    continue;
                }
                if (!fromMemory)
                    numOfTakesFromSameTxn++;
                continue;
            }

            // taken entries
            if (xtnEntry.m_Status != 7 && xtnEntry.m_Status != 6 && xtnEntry.m_Status != 8) {
                // Taken entries count once the owner's status is 6, 7 or 8, or under dirty read.
                if (dirtyRead) {
                    count++;
                    continue;
                }
                if (!fromMemory)
                    numOfTakesFromSameTxn++;
                continue;
            }
            count++;
        }
    }

    /**
     * Gets a list of packets from a specified packet number
     */
    public List getSyncPackets(OperationContext ctx, long fromKey, int max)
            throws SAException {
        if (!(memoryOnly || isCacheAdapter()) && ctx.saContext == null)
            ensureSpaceContext(ctx);

        // A null ctx is passed on as a null context.
        return storageAdapter.getSyncPacketsFromRedoLog(ctx != null ? ctx.saContext : null, fromKey, max);
    }

    /**
     * Deletes confirmed packets.
     */
    public void handleConfirmedSyncPackets(OperationContext ctx, String spaceMemberName, long toKey)
            throws SAException {
        if (!(memoryOnly || isCacheAdapter()) && ctx.saContext == null)
            ensureSpaceContext(ctx);

        storageAdapter.handleConfirmedSyncPackets(ctx != null ? ctx.saContext : null, spaceMemberName, toKey);
    }

    /**
     * Returns the last packet number used.
     */
    public long getLastPacketNumber(OperationContext ctx)
            throws SAException {
        // A null ctx skips the context check entirely, and the adapter gets a null context.
        if (!(memoryOnly || isCacheAdapter() || ctx == null) && ctx.saContext == null)
            ensureSpaceContext(ctx);

        return storageAdapter.getLastPacketNumberFromRedoLog(ctx != null ? ctx.saContext : null);
    }

    /**
     * Update the storageAdapter with class names for which fifo ordering is enabled/disabled.
     */
    public void setFifoEnabled(OperationContext ctx, int classNumeration, String clsName, boolean active)
            throws SAException {
        // The in-memory FIFO flag changes before the adapter is told, so it is already set if the
        // adapter call fails.
        getOrCreateTypeIndex(classNumeration, clsName).active = active;
        if (!(memoryOnly || isCacheAdapter()) && ctx.saContext == null)
            ensureSpaceContext(ctx);
        storageAdapter.handleEnabledFifoClass(ctx.saContext, clsName, active);
    }

    /*
     * Drops the class from the storage adapter and removes its entries and templates from the cache.
     */
    public void dropClass(OperationContext ctx, String clsName, int numeration)
            throws SAException {
        // A class without a type index is ignored, and the adapter is not asked to drop it.
        TypeInfo tl = state.typeIndexes.get(numeration);

        if (tl == null)
            return;

        if (!(memoryOnly || isCacheAdapter()) && ctx.saContext == null)
            ensureSpaceContext(ctx);

        // The adapter drops the class first. Cached entries are then removed by repeatedly taking
        // the root list's head until the list is empty.
        storageAdapter.dropClass(ctx.saContext, clsName);

        while (true) {
            IObjectInfo heldObject = tl.getRootList().getHead();
            if (heldObject == null) {
                //remove all related templates from cache
                Enumeration e = state.templates.keys();
                // Once no entries remain, templates of the dropped class are unindexed and both
                // type-index maps forget the class.
                while (e.hasMoreElements()) {
                    TemplateHolder th = ((EntryWrapper) state.templates.get(e.nextElement())).template;
                    if (th.m_ClassName != null && th.m_ClassName.equals(clsName))
                        unindexTemplate(th);
                }
                state.typeIndexesByName.remove(clsName);
                state.typeIndexes.remove(numeration);
                return;
            }
            PEntry pEntry = (PEntry) heldObject.getSubject();
            // A holder without a subject is removed from the root list directly, so the loop moves
            // on.
            if (pEntry == null) {
                tl.getRootList().remove(heldObject);
                continue;
            }
            try {
                // The write owner is disconnected first, so each remaining read owner is then not
                // a write owner and disconnectEntryFromXtn removes it from the list, which ends
                // the inner loop. Failures are logged at FINE and the removal continues.
                if (pEntry.m_EntryHolder.m_WriteLockOwner != null)
                    disconnectEntryFromXtn(ctx, pEntry.m_EntryHolder, pEntry.m_EntryHolder.m_WriteLockOwner, false);
                List readLockOwners = pEntry.m_EntryHolder.getReadLockOwners();
                if (readLockOwners != null) {
                    while (readLockOwners.size() > 0) {
                        ServerTransaction rs = (ServerTransaction) readLockOwners.get(0);
                        disconnectEntryFromXtn(ctx, pEntry.m_EntryHolder, rs, false);
                    }
                }
            }
            catch (SAException ex) {
                if (LOG.isLoggable(Level.FINE))
                    LOG.log(Level.FINE, ex.toString(), ex);
            }
            // Removing the entry from the cache unindexes it and takes it off the root list, which
            // moves the head on; its shadow and any template waiting links go with it.
            removeEntryFromCache(pEntry.m_EntryHolder);
            if (pEntry.m_EntryHolder.m_OtherUpdateUid != null)
                removeShadowEntry(pEntry.m_EntryHolder, false);
            IStoredList waitingFor = pEntry.getWaitingFor();
            if (waitingFor != null) {
                //remove this entry from all template waitingFor lists
                ISLHolder slh = null;
                try {
                    for (slh = waitingFor.establishListScan(false); slh != null; slh = waitingFor.next(slh)) {
                        EntryWrapper eW = (EntryWrapper) slh.getSubject();
                        if (eW != null)
                            eW.waitingEntries.removeByObject(pEntry);
                    }
                } finally {
                    if (slh != null)
                        slh.release();
                }
            }
        }
    }

    public void registerClass(int classNumeration, String clsName) {
        getOrCreateTypeIndex(classNumeration, clsName);
    }

    /** enable the class name as FIFO */
    public void enableFifoClass(String clsName) {
        // Does nothing for a class without a type index.
        TypeInfo ci = (TypeInfo) state.typeIndexesByName.get(clsName);
        if (ci != null)
            ci.active = true;
    }

    /**
     * Double-checked creation: a lookup without a lock, then a second lookup and the creation
     * under the typeIndexesByName monitor, so concurrent first writes of a class build one
     * TypeInfo. The class must be present in the type table.
     */
    private TypeInfo getOrCreateTypeIndex(int classNumeration, String clsName) {
        TypeInfo ci = state.typeIndexes.get(classNumeration);
        if (ci != null)
            return ci;
        synchronized (state.typeIndexesByName) {
            ci = state.typeIndexes.get(classNumeration);
            if (ci != null)
                return ci;

            TypeTableEntry tt_e = (TypeTableEntry) engine.typeTable.getTypeTable().get(clsName);
            // Extended matching is indexed when all types are included or the class is listed for
            // it.
            boolean indexExtended = engine.allTypesIncluded ||
                    engine.extendedMatchClassNames.contains(clsName);

            ci = new TypeInfo(clsName, tt_e.m_FieldsNames, tt_e.m_FieldsTypes, tt_e.m_IndexedFields,
                    indexExtended, engine.isSequentialFifoXtns(), gcExtendedIndexes);

            ci.active = tt_e.m_FifoSupported;
            state.typeIndexesByName.put(clsName, ci);
            // Stored under the type table's class number, which callers pass as classNumeration.
            state.typeIndexes.put(tt_e.m_ClassNumeration, ci);
            return ci;
        }
    }

    private TransactionState2 getOrCreateXtnContext(ServerTransaction xtn) {
        // The lookup and the creation happen under one monitor on the transaction map, so one
        // state exists per transaction.
        synchronized (state.transactions) {
            TransactionState2 xtnState = (TransactionState2) state.transactions.get(xtn);
            if (xtnState != null)
                return xtnState;
            xtnState = new TransactionState2(xtn, engine.isSequentialFifoXtns(), this);
            state.transactions.put(xtn, xtnState);
            return xtnState;
        }
    }

    // sets a unique (SCN, order) pair on the entry
    private void stampEntry(EntryHolder eh) {
        // Each try takes the current millisecond as SCN and the next counter value as order, and
        // the pair is accepted while order exceeds orderBase. After the counter wraps to negative
        // values, the first stamp fails that test, spins until the clock reaches a new
        // millisecond, and lowers orderBase to Integer.MIN_VALUE, so the retry passes. When the
        // counter climbs back to 0, orderBase returns to 0. Example: order 1 with orderBase 0 is
        // accepted at once.
        do {
            eh.m_SCN = SystemTime.timeMillis();
            eh.m_Order = orderCounter.incrementAndGet();
            if (eh.m_Order > orderBase) {
                if (eh.m_Order == 0)
                    orderBase = 0;
                break;
            }
            //wait for the next millisecond
            while (eh.m_SCN == SystemTime.timeMillis())
                Thread.yield();
            if (orderBase == 0)
                orderBase = Integer.MIN_VALUE;
        } while (true);
    }

    public PEntry addEntry(OperationContext ctx, EntryHolder eh, boolean newWrite,
                           boolean isPinnedEntry, boolean keepUnstable, TypeInfo typeInfo) {
        // Passes updateOnly false; only writeEntryLocked calls addEntryInternal directly with a
        // caller-supplied value.
        return addEntryInternal(ctx, eh, newWrite, isPinnedEntry, keepUnstable, typeInfo, false);
    }


    /**
     * adds the entry to the cache and to the indexes.
     * @param ctx
     * @param eh the entry holder
     * @param newWrite true for a newly written entry (the entry is stamped)
     * @param isPinnedEntry if true the entry is not inserted into the LRU
     * @param keepUnstable if true the entry stays unstable
     * @param typeInfo type index of the entry class
     * @return the new pentry, the existing one or DUPLICATE_MARKER
     */
    public PEntry addEntryInternal(OperationContext ctx, EntryHolder eh, boolean newWrite,
                                   boolean isPinnedEntry, boolean keepUnstable, TypeInfo typeInfo, boolean updateOnly) {
        // Return contract. A new PEntry is returned when the uid was not cached. For a load
        // (newWrite false), an already cached PEntry with the same uid is returned, so all callers
        // share one instance. For a new write (newWrite true), a duplicate uid gives
        // DUPLICATE_MARKER. Under LRU policy a load returns null when the uid has an entry lock or
        // a pin, so load callers must accept null.
        if (typeInfo == null)
            typeInfo = getOrCreateTypeIndex(eh.m_ClassNumeration, eh.m_ClassName);
        // The PEntry is built before the duplicate check and is dropped if the uid is already
        // cached.
        PEntry pEntry = new PEntry(eh, typeInfo.getSlotCount(), true/*initWaitingFor*/);
        boolean replicationFifoPresent = false;

        // A new write of a FIFO-active class registers a recent-FIFO record in ctx.pendingRecord.
        // Template FIFO data is used when FIFO write templates exist and the context carries
        // pending FIFO details.
        if (newWrite && typeInfo.active)
            replicationFifoPresent = true;
        if (replicationFifoPresent) {
            if (hasFifoWriteTemplates() && ctx.pendingFifoDetails != null)
                ctx.pendingRecord = engine.fifoRecentEntries.newTemplateFifoData(eh, 1, true, ctx.pendingFifoDetails, eh.m_XidOriginated);
            else
                ctx.pendingRecord = engine.fifoRecentEntries.newFifoData(eh, 1, eh.m_XidOriginated);
            engine.fifoRecentEntries.storeRecent(ctx.pendingRecord);
        }
        // Pending FIFO details are consumed by every call, whether or not a record was made.
        ctx.pendingFifoDetails = null;

        if (m_CachePolicy != 1) {
            // LRU branch: the stamp, the pin check, making room, counting and the insert all run
            // under the lru monitor. entryCount is raised before putIfAbsent and lowered again on
            // a collision; for example, 10 stays 10 after a duplicate.
            synchronized (lru) {
                // A uid in engine.recentDeletes has a removeEntry in progress. Reloading it from
                // storage here would bring back an entry that is being removed, so the load is
                // refused with null.
                if (!newWrite && usesCache() && engine.recentDeletes.containsKey(eh.m_UID))
                    return null;

                if (newWrite)
                    stampEntry(eh);

                if (pinningEnabled && !newWrite && pinnedEntries.containsKey(eh.m_UID))
                    return null;

                // Pinned additions skip the room check; needsEviction subtracts pinnedCount, so
                // pinned entries do not use LRU room.
                if (!isPinnedEntry)
                    needsEviction(false, false);

                state.entryCount++;
                PEntry oldPEntry = (PEntry) state.entries.putIfAbsent(pEntry.m_EntryHolder.m_UID, pEntry);
                if (oldPEntry != null) {
                    state.entryCount--;
                    if (!newWrite)
                        return oldPEntry;
                    return DUPLICATE_MARKER;
                }

                indexEntry(pEntry, typeInfo);
                // A new transactional write is listed both as a new entry and as an entry of its
                // transaction; the writer created that state beforehand.
                if (newWrite && pEntry.m_EntryHolder.m_XidOriginated != null) {
                    TransactionState2 xtnState = (TransactionState2) state.transactions.get(pEntry.m_EntryHolder.m_XidOriginated);
                    xtnState.newEntries.store(pEntry);
                    xtnState.storeEntry(pEntry);
                }
                // Only an unpinned, non-transient entry with no lock and no waiting templates goes
                // to the LRU tail; the others stay out until they are unlocked or unpinned.
                if (!isPinnedEntry && !eh.m_Transient && pEntry.m_EntryHolder.m_WriteLockOwner == null &&
                        (pEntry.m_EntryHolder.getReadLockOwners() == null || pEntry.m_EntryHolder.getReadLockOwners().isEmpty()) &&
                        !pEntry.m_EntryHolder.m_HasWaitingFor) {
                    pEntry.m_LRUCell = lru.addLast(pEntry);
                }
                // The FIFO record is marked ready once the entry is indexed.
                if (ctx.pendingRecord != null)
                    engine.fifoRecentEntries.markReady(ctx.pendingRecord);
            }

            // The unstable flag is cleared outside the monitor; keepUnstable leaves the entry
            // unstable for the caller to finish.
            if (!keepUnstable)
                pEntry.m_UnStable = false;

            return pEntry;
        }
        // All-in-cache without a FIFO record: the stamp is taken outside any lock, and the insert
        // runs under the new PEntry's monitor with the entry unstable until indexed. entryCount is
        // not maintained on this path.
        if (!replicationFifoPresent) {
            if (newWrite)
                stampEntry(eh);

            synchronized (pEntry) {
                pEntry.m_UnStable = true;

                String uid = pEntry.m_EntryHolder.m_UID;
                PEntry oldPentry = (PEntry) state.entries.putIfAbsent(uid, pEntry);
                if (oldPentry == null) {
                    indexEntry(pEntry, typeInfo);
                    if (newWrite && pEntry.m_EntryHolder.m_XidOriginated != null) {
                        TransactionState2 xtnState = (TransactionState2) state.transactions.get(pEntry.m_EntryHolder.m_XidOriginated);
                        xtnState.newEntries.store(pEntry);
                        xtnState.storeEntry(pEntry);
                    }
                    if (!keepUnstable)
                        pEntry.m_UnStable = false;
                    return pEntry;
                }
                if (!newWrite)
                    return oldPentry;
                return DUPLICATE_MARKER;
            }
        }
        // All-in-cache with a FIFO record: the stamp and the insert run under the lru monitor, so
        // stamp order follows insertion order for FIFO writes.
        synchronized (lru) {
            stampEntry(eh);

            synchronized (pEntry) {
                pEntry.m_UnStable = true;

                String uid = pEntry.m_EntryHolder.m_UID;

                PEntry oldPentry;
                if (!updateOnly) {
                    oldPentry = (PEntry) state.entries.putIfAbsent(uid, pEntry);
                } else {
                    oldPentry = (PEntry) state.entries.putIfAbsent(uid, pEntry);
                }

                if (oldPentry != null) {
                    if (!newWrite)
                        return oldPentry;
                    return DUPLICATE_MARKER;
                }

                indexEntry(pEntry, typeInfo);
                if (pEntry.m_EntryHolder.m_XidOriginated != null) {
                    TransactionState2 xtnState = (TransactionState2) state.transactions.get(pEntry.m_EntryHolder.m_XidOriginated);
                    xtnState.newEntries.store(pEntry);
                    xtnState.storeEntry(pEntry);
                }

                if (!keepUnstable)
                    pEntry.m_UnStable = false;
            }

            if (ctx.pendingRecord != null)
                engine.fifoRecentEntries.markReady(ctx.pendingRecord);
            return pEntry;
        }
    }

    /** adds the entry to the root list and to the field indexes of its type */
    private void indexEntry(PEntry pEntry, TypeInfo typeInfo) {
        // Back-reference slot 0 holds the root-list holder. Each index in chain order then adds
        // one slot, or two when it has a compound key store; unindexEntry and reindexEntry walk
        // the same layout.
        IObjectInfo backref = typeInfo.getRootList().store(pEntry);
        pEntry.getBackRefs().add(backref);
        if (typeInfo.isFirstIndexed()) {
            for (ClassIndex index = typeInfo.getFirstIndex(); index != null; index = index.parent) {
                indexField(pEntry, pEntry.m_EntryHolder.m_FieldsValues, index, typeInfo, -1);
            }
        }
    }

    /** indexes one field of the entry; slot -1 appends the back references, else they are set from slot */
    private void indexField(PEntry pEntry, Object[] values, ClassIndex index, TypeInfo typeInfo, int slot) {
        int fieldPosition = index.fieldPosition;
        // A non-null value goes into the list of entries with that value.
        if (values[fieldPosition] != null) {
            IStoredList valueEntries = (IStoredList) index.entriesByValue.get(values[fieldPosition]);
            IObjectInfo backPointer;
            // A store that returns null is treated as a list that no longer takes members. It is
            // removed from entriesByValue only while it is still mapped to that same list, and a fresh
            // list is offered with putIfAbsent. If another thread wins putIfAbsent, the loop
            // stores into the winner's list, and the temporary list, with this entry in it, is
            // dropped.
            while (true) {
                if (valueEntries != null) {
                    backPointer = valueEntries.store(pEntry);
                    if (backPointer != null)
                        break;
                    index.entriesByValue.remove(values[fieldPosition], valueEntries);
                    valueEntries = null;
                }
                // Reached only after a stale list was discarded; a fresh list holding the entry is
                // then offered.
                if (valueEntries != null)
                    continue;
                IStoredList temp = StoredListFactory.createStoredList(true, engine.isSequentialFifoXtns());
                backPointer = temp.store(pEntry);
                valueEntries = (IStoredList) index.entriesByValue.putIfAbsent(values[fieldPosition], temp);
                if (valueEntries == null)
                    break;
            }
            // Example: with slot 1, the value-list holder replaces slot 1 and, for a compound key
            // store, the key-store holder replaces slot 2.
            if (slot == -1)
                pEntry.getBackRefs().add(backPointer);
            else
                pEntry.getBackRefs().set(slot, backPointer);

            if (typeInfo.isCompound() && index.keyStore != null) {
                IObjectInfo oi = index.keyStore.insert(values[fieldPosition], pEntry);
                if (slot == -1) {
                    pEntry.getBackRefs().add(oi);
                    return;
                }
                slot++;
                pEntry.getBackRefs().set(slot, oi);
            }
            return;
        }
        // Null field values are indexed only in nullValueEntries and use a single slot; they never
        // reach the key store.
        IObjectInfo oi = index.nullValueEntries.store(pEntry);
        if (slot == -1)
            pEntry.getBackRefs().add(oi);
        else
            pEntry.getBackRefs().set(slot, oi);
    }

    /** reindexes the fields whose values were changed by an update */
    private void reindexEntry(PEntry pEntry, TypeInfo typeInfo, Object[] beforeUpdate) {
        if (!typeInfo.isFirstIndexed())
            return;

        // Worked example, compound index with keyStore. Before an update the refs are [root, p].
        // The value changes from null to "x": unindexField clears slot 1 and returns 2; a null
        // placeholder is inserted at 2 and slot becomes 3; indexField then sets slot 1 to the
        // entriesByValue list ref and slot 2 to the key-store ref. When the value changes from "x" to
        // null, slot 2 is removed instead, so later indexes keep their positions.
        int slot = 1;//slot 0 is the root list

        // For each index, unchanged values only move slot past their one or two references;
        // identity is tested before equals.
        for (ClassIndex index = typeInfo.getFirstIndex(); index != null; index = index.parent) {
            int k = index.fieldPosition;
            int fieldSlot = slot;

            if (pEntry.m_EntryHolder.m_FieldsValues[k] == null &&
                    beforeUpdate[k] == null) {
                slot++;
            } else if (pEntry.m_EntryHolder.m_FieldsValues[k] != null &&
                    beforeUpdate[k] != null &&
                    pEntry.m_EntryHolder.m_FieldsValues[k] == beforeUpdate[k]) {
                slot++;
                if (typeInfo.isCompound() && index.keyStore != null)
                    slot++;
            } else if (pEntry.m_EntryHolder.m_FieldsValues[k] != null &&
                    beforeUpdate[k] != null &&
                    pEntry.m_EntryHolder.m_FieldsValues[k].equals(beforeUpdate[k])) {
                slot++;
                if (typeInfo.isCompound() && index.keyStore != null)
                    slot++;
            } else {
                // A changed value is unindexed using the old array, the slot count is adjusted for
                // a compound store when nullness changed, and the new value is indexed at the
                // field's first slot.
                slot = unindexField(pEntry, beforeUpdate, index, typeInfo, slot);
                if (typeInfo.isCompound() && index.keyStore != null) {
                    //back references are fixed, so adjust.
                    if (beforeUpdate[k] == null &&
                            pEntry.m_EntryHolder.m_FieldsValues[k] != null) {
                        pEntry.getBackRefs().add(fieldSlot + 1, null);
                        slot++;
                    }
                    if (beforeUpdate[k] != null &&
                            pEntry.m_EntryHolder.m_FieldsValues[k] == null) {
                        pEntry.getBackRefs().remove(fieldSlot + 1);
                        slot--;
                    }
                }
                indexField(pEntry, pEntry.m_EntryHolder.m_FieldsValues, index, typeInfo, fieldSlot);
            }
        }
    }

    private EntryWrapper indexTemplate(TemplateHolder th, boolean fromLog) {
        EntryWrapper eW = new EntryWrapper(th, true);
        TypeInfo ci = state.typeIndexes.get(th.m_ClassNumeration);

        // A token template must resolve to the type's token field; a second token field raises a
        // RuntimeException naming both fields. The read and write counters kept on the type match
        // the ones unindexTemplate lowers.
        if (th.isToken()) {
            int tokenFieldNumber = ci.resolveIndex(th.getTokenFieldNumber());
            if (tokenFieldNumber != th.getTokenFieldNumber()) {
                String[] fieldNames = ci.getFieldNames();
                throw new RuntimeException("error: class = " + th.m_ClassName + " attempting to set token for field " +
                        fieldNames[th.getTokenFieldNumber()] + " token already set for field " + fieldNames[tokenFieldNumber]);

            }
            ci.addReads(1);
        } else if (th.m_TemplateOperation == 6)
            ci.addWrites(1);

        // The wrapper is published in state.templates while its monitor is held. unindexTemplate
        // takes the same monitor, so it waits until indexing is complete.
        synchronized (eW) {
            state.templates.put(eW.template.m_UID, eW);
            boolean extendedIndexed = eW.template.m_ExtendedMatchCodes != null;
            if (th.m_UidToOperateBy == null) {
                // Types without indexes, and extended-match templates, use one list reference:
                // notify templates go to the backward list (secondary list if extended), others to
                // the forward list (default list if extended).
                if (!th.isToken() && (!ci.isFirstIndexed() || extendedIndexed)) {
                    eW.initIndexRefs(1);
                    switch (eW.template.m_TemplateOperation) {
                        case 6: {
                            IObjectInfo oi;
                            if (!extendedIndexed)
                                oi = ci.getBackwardList().store(eW);
                            else
                                oi = ci.getSecondaryList().store(eW);
                            eW.indexRefs.add(oi);
                            break;
                        }
                        default: {
                            IObjectInfo oi;
                            if (!extendedIndexed)
                                oi = ci.getForwardList().store(eW);
                            else
                                oi = ci.getDefaultList().store(eW);
                            eW.indexRefs.add(oi);
                            break;
                        }
                    }
                } else { //match template on indexed fields
                    // indexRefs layout for indexed templates: one reference per ClassIndex in
                    // chain order, then the token references. When the token field has no index of
                    // its own, that is one notifyTemplatesByValue or secondaryWriteList reference followed by
                    // the resolved-list reference; otherwise only the resolved-list reference.
                    // tokenRefCount reserves 2 or 1 extra slots for them. unindexTemplate reads
                    // them back in the same order through columnAddress.
                    int tokenRefCount = 0;
                    if (th.isToken()) {
                        if (!ci.getIndexFlags()[ci.getResolvedIndex()])
                            tokenRefCount = 2;
                        else
                            tokenRefCount = 1;
                    }

                    eW.initIndexRefs(ci.getSlotCount() + tokenRefCount);

                    for (ClassIndex index = ci.getFirstIndex(); index != null; index = index.parent) {
                        int fieldPosition = index.fieldPosition;

                        // A null template field is a wildcard and goes to the index's secondary
                        // list for its operation kind.
                        if (eW.template.m_FieldsValues[fieldPosition] == null) {
                            switch (eW.template.m_TemplateOperation) {
                                case 6: {
                                    IObjectInfo oi = index.secondaryWriteList.store(eW);
                                    eW.indexRefs.add(oi);
                                    break;
                                }
                                default: {
                                    IObjectInfo oi = index.secondaryReadList.store(eW);
                                    eW.indexRefs.add(oi);
                                    break;
                                }
                            }
                        } else {
                            // A non-null field goes into a per-value pair [exact list, secondary
                            // list] kept in notifyTemplatesByValue or readTemplatesByValue. The
                            // retry loop replaces a list that no longer takes members, as in
                            // indexField.
                            switch (eW.template.m_TemplateOperation) {
                                case 6: {
                                    IStoredList[] indexHits = (IStoredList[]) index.notifyTemplatesByValue.get(eW.template.m_FieldsValues[fieldPosition]);
                                    IObjectInfo oi;

                                    while (true) {
                                        if (indexHits != null) {
                                            oi = indexHits[0].store(eW);
                                            if (oi != null)
                                                break;
                                            index.notifyTemplatesByValue.remove(eW.template.m_FieldsValues[fieldPosition], indexHits);
                                            indexHits = null;
                                        }
                                        if (indexHits != null)
                                            continue;
                                        IStoredList sl = StoredListFactory.createStoredList(false, engine.isSequentialFifoXtns());
                                        oi = sl.store(eW);

                                        IStoredList[] newHits = new IStoredList[2];
                                        newHits[0] = sl;
                                        newHits[1] = index.secondaryWriteList;
                                        indexHits = (IStoredList[]) index.notifyTemplatesByValue.putIfAbsent(eW.template.m_FieldsValues[fieldPosition], newHits);
                                        if (indexHits == null)
                                            break;
                                    }

                                    eW.indexRefs.add(oi);
                                    break;
                                }
                                default: { //read
                                    IStoredList[] indexHits = (IStoredList[]) index.readTemplatesByValue.get(eW.template.m_FieldsValues[fieldPosition]);
                                    IObjectInfo oi;

                                    while (true) {
                                        if (indexHits != null) {
                                            oi = indexHits[0].store(eW);
                                            if (oi != null)
                                                break;
                                            index.readTemplatesByValue.remove(eW.template.m_FieldsValues[fieldPosition], indexHits);
                                            indexHits = null;
                                        }
                                        if (indexHits != null)
                                            continue;
                                        IStoredList sl = StoredListFactory.createStoredList(false, engine.isSequentialFifoXtns());
                                        oi = sl.store(eW);

                                        IStoredList[] newHits = new IStoredList[2];
                                        newHits[0] = sl;
                                        newHits[1] = index.secondaryReadList;
                                        indexHits = (IStoredList[]) index.readTemplatesByValue.putIfAbsent(eW.template.m_FieldsValues[fieldPosition], newHits);
                                        if (indexHits == null)
                                            break;
                                    }
                                    eW.indexRefs.add(oi);
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {  //templates operating by uid
                // Templates bound to a uid go only into the per-uid list: local caches for notify
                // templates, shared caches for the others.
                eW.initIndexRefs(1);
                switch (eW.template.m_TemplateOperation) {
                    case 6: {
                        IStoredList indexHits = (IStoredList) ci.getLocalCaches().get(th.m_UidToOperateBy);
                        IObjectInfo oi;

                        while (true) {
                            if (indexHits != null) {
                                oi = indexHits.store(eW);
                                if (oi != null)
                                    break;
                                ci.getLocalCaches().remove(th.m_UidToOperateBy, indexHits);
                                indexHits = null;
                            }
                            if (indexHits != null)
                                continue;

                            IStoredList newSL = StoredListFactory.createStoredList(false, engine.isSequentialFifoXtns());
                            oi = newSL.store(eW);
                            indexHits = (IStoredList) ci.getLocalCaches().putIfAbsent(th.m_UidToOperateBy, newSL);
                            if (indexHits == null)
                                break;
                        }
                        eW.indexRefs.add(oi);
                        break;
                    }
                    default: {
                        IStoredList indexHits = (IStoredList) ci.getSharedCaches().get(th.m_UidToOperateBy);
                        IObjectInfo oi;

                        while (true) {
                            if (indexHits != null) {
                                oi = indexHits.store(eW);
                                if (oi != null)
                                    break;
                                ci.getSharedCaches().remove(th.m_UidToOperateBy, indexHits);
                                indexHits = null;
                            }
                            if (indexHits != null)
                                continue;

                            IStoredList newSL = StoredListFactory.createStoredList(false, engine.isSequentialFifoXtns());
                            oi = newSL.store(eW);
                            indexHits = (IStoredList) ci.getSharedCaches().putIfAbsent(th.m_UidToOperateBy, newSL);
                            if (indexHits == null)
                                break;
                        }
                        eW.indexRefs.add(oi);
                        break;
                    }
                }
            }

            //handle the token case.
            if (th.isToken()) {
                // When the token field has no index of its own, the template is also filed under
                // its token value, or in the secondary write list if that value is null. Every
                // token template then gets a reference in the resolved list.
                if (!ci.getIndexFlags()[ci.getResolvedIndex()]) {
                    int tokenFieldNumber = ci.getResolvedIndex();
                    ClassIndex index = ci.getResolvedSlot();
                    if (eW.template.m_FieldsValues[tokenFieldNumber] != null) {
                        IStoredList[] indexHits = (IStoredList[]) index.notifyTemplatesByValue.get(eW.template.m_FieldsValues[tokenFieldNumber]);
                        IObjectInfo oi;

                        while (true) {
                            if (indexHits != null) {
                                oi = indexHits[0].store(eW);
                                if (oi != null)
                                    break;
                                index.notifyTemplatesByValue.remove(eW.template.m_FieldsValues[tokenFieldNumber], indexHits);
                                indexHits = null;
                            }
                            if (indexHits != null)
                                continue;
                            IStoredList sl = StoredListFactory.createStoredList(false, engine.isSequentialFifoXtns());
                            oi = sl.store(eW);

                            IStoredList[] newHits = new IStoredList[2];
                            newHits[0] = sl;
                            newHits[1] = index.secondaryWriteList;
                            indexHits = (IStoredList[]) index.notifyTemplatesByValue.putIfAbsent(eW.template.m_FieldsValues[tokenFieldNumber], newHits);
                            if (indexHits == null)
                                break;
                        }

                        eW.indexRefs.add(oi);
                    } else {
                        IObjectInfo oi = index.secondaryWriteList.store(eW);
                        eW.indexRefs.add(oi);
                    }
                }
                IObjectInfo oi = ci.getResolvedList().store(eW);
                eW.indexRefs.add(oi);
            }

            // Templates under a transaction are listed on its state: notify templates in
            // notifyTemplates, all others in waitingTemplates. commitXtn and rollbackXtn phase 1 unindex
            // the notify templates.
            if (eW.template.m_XidOriginated != null) {
                // writeTemplate created this state before indexing.
                TransactionState2 xtnState = (TransactionState2) state.transactions.get(eW.template.m_XidOriginated);
                switch (eW.template.m_TemplateOperation) {
                    case 6:
                        xtnState.notifyTemplates.store(eW);
                        break;
                    default:
                        xtnState.waitingTemplates.store(eW);
                        break;
                }
            }
            if (!fromLog)
                eW.removed = false;
        }

        return eW;
    }

    private void clearTemplateFlag(EntryWrapper eW) {
        eW.removed = false;
    }

    /**
     * updates the values of an entry in cache and reindexes it.
     * @return the updated pentry
     */
    private PEntry updateEntryInternal(PEntry pEntry, EntryHolder eh, Object[] updates, long expire_time,
                                       int updates_versionId, int operationModifiers) {
        // Example of a partial update: current [1, "a", x] and updates [null, "b", null] become
        // [1, "b", x]; the updates array itself is filled in.
        TypeInfo typeInfo = state.typeIndexes.get(eh.m_ClassNumeration);

        boolean isPartialUpdate = UpdateModifiers.isPartialUpdate(operationModifiers);
        boolean found = true;
        Object[] beforeUpdate;

        // LRU: the cached entry is resolved under the lru monitor. If none exists, the given
        // holder is cached, counted and indexed fresh; otherwise the cached holder is updated and
        // reindexed against its old values.
        if (m_CachePolicy != 1) {
            synchronized (lru) {
                pEntry = (PEntry) state.entries.get(eh.m_UID);
                if (pEntry != null) {
                    eh = pEntry.m_EntryHolder;
                } else {
                    ++state.entryCount;
                    pEntry = new PEntry(eh, typeInfo.getSlotCount(), false/*initWaitingFor*/);
                    state.entries.put(pEntry.m_EntryHolder.m_UID, pEntry);
                    found = false;
                }
                beforeUpdate = eh.m_FieldsValues;

                if (isPartialUpdate) {
                    for (int i = 0; i < eh.m_FieldsValues.length; i++) {
                        if (updates[i] == null)
                            updates[i] = beforeUpdate[i];
                    }
                }
                // Fields, expiration and version change together under the uid string's monitor,
                // the monitor matchEntries and tokenizedMatch take to read a consistent field
                // array.
                synchronized (eh.m_UID) {
                    eh.m_FieldsValues = updates;
                    eh.m_ExpirationTime = expire_time;
                    eh.m_VersionID = updates_versionId;
                }
                if (!found)
                    indexEntry(pEntry, typeInfo);
                else
                    reindexEntry(pEntry, typeInfo, beforeUpdate);
                // The entry is marked stable once indexing is done.
                pEntry.m_UnStable = false;
            }
        } else {
            // All-in-cache: the entry must already be cached, and reindexing runs under the PEntry
            // monitor.
            if (pEntry == null)
                pEntry = (PEntry) state.entries.get(eh.m_UID);
            EntryHolder ehDirect = pEntry.m_EntryHolder;
            beforeUpdate = ehDirect.m_FieldsValues;
            if (isPartialUpdate) {
                for (int i = 0; i < ehDirect.m_FieldsValues.length; i++) {
                    if (updates[i] == null)
                        updates[i] = beforeUpdate[i];
                }
            }
            synchronized (pEntry) {
                synchronized (ehDirect.m_UID) {
                    ehDirect.m_FieldsValues = updates;
                    ehDirect.m_ExpirationTime = expire_time;
                    ehDirect.m_VersionID = updates_versionId;
                }

                reindexEntry(pEntry, typeInfo, beforeUpdate);
            }
        }
        return pEntry;
    }


    /**
     * Removes the uid from state.entries, marks the entry unstable, unindexes it and detaches it
     * from the transactions that created or lock it. Under LRU it also lowers entryCount and
     * unlinks the LRU cell.
     */
    public void removeEntryFromCache(EntryHolder eh) {
        PEntry pEntry;

        if (m_CachePolicy != 1) {
            synchronized (lru) {
                pEntry = (PEntry) state.entries.remove(eh.m_UID);
                if (pEntry != null) {
                    --state.entryCount;
                    pEntry.m_UnStable = true;
                    unindexEntry(pEntry, state.typeIndexes.get(eh.m_ClassNumeration));
                    TransactionState2 xtn = null;
                    // The originating transaction forgets the entry as new. The write owner's
                    // state, looked up only when it differs from the originating one, drops the
                    // entry from its entry and taken lists.
                    if (pEntry.m_EntryHolder.m_XidOriginated != null) {
                        xtn = (TransactionState2) state.transactions.get(pEntry.m_EntryHolder.m_XidOriginated);
                        if (xtn != null)
                            xtn.newEntries.removeByObject(pEntry);
                    }
                    if (pEntry.m_EntryHolder.m_WriteLockOwner != null) {
                        if (pEntry.m_EntryHolder.m_XidOriginated == null || !pEntry.m_EntryHolder.m_XidOriginated.equals(pEntry.m_EntryHolder.m_WriteLockOwner))
                            xtn = (TransactionState2) state.transactions.get(pEntry.m_EntryHolder.m_WriteLockOwner);
                        if (xtn != null) {
                            xtn.removeEntry(pEntry);
                            xtn.takenEntries.removeByObject(pEntry);
                        }
                    }
                    if (pEntry.m_LRUCell != null) {
                        lru.unlink(pEntry.m_LRUCell);
                        pEntry.m_LRUCell = null;
                    }
                }
            }
        } else {
            // All-in-cache: the removal is done under the PEntry monitor, with no LRU and no
            // entryCount change.
            pEntry = (PEntry) state.entries.remove(eh.m_UID);
            if (pEntry == null)
                return;
            synchronized (pEntry) {
                pEntry.m_UnStable = true;
                unindexEntry(pEntry, state.typeIndexes.get(eh.m_ClassNumeration));
                TransactionState2 xtn = null;
                if (pEntry.m_EntryHolder.m_XidOriginated != null) {
                    xtn = (TransactionState2) state.transactions.get(pEntry.m_EntryHolder.m_XidOriginated);
                    if (xtn != null)
                        xtn.newEntries.removeByObject(pEntry);
                }
                if (pEntry.m_EntryHolder.m_WriteLockOwner != null) {
                    if (pEntry.m_EntryHolder.m_XidOriginated == null || !pEntry.m_EntryHolder.m_XidOriginated.equals(pEntry.m_EntryHolder.m_WriteLockOwner))
                        xtn = (TransactionState2) state.transactions.get(pEntry.m_EntryHolder.m_WriteLockOwner);
                    if (xtn != null) {
                        xtn.removeEntry(pEntry);
                        xtn.takenEntries.removeByObject(pEntry);
                    }
                }
            }
        }
    }

    private void unindexEntry(PEntry pEntry, TypeInfo typeInfo) {
        int slot = 1;
        // Slot 0 (root list) is removed first; the index walk then starts at slot 1, each
        // unindexField returning the next slot, and the back-reference list is emptied at the end.
        IObjectInfo backPtr = (IObjectInfo) pEntry.getBackRefs().get(0);
        typeInfo.getRootList().remove(backPtr);

        if (typeInfo.isFirstIndexed()) {
            for (ClassIndex index = typeInfo.getFirstIndex(); index != null; index = index.parent) {
                slot = unindexField(pEntry, pEntry.m_EntryHolder.m_FieldsValues, index, typeInfo, slot);
            }
        }
        pEntry.getBackRefs().clear();
    }

    /** removes one field of the entry from its index; returns the next back reference slot */
    private int unindexField(PEntry pEntry, Object[] values, ClassIndex index, TypeInfo typeInfo, int slot) {
        int fieldPosition = index.fieldPosition;
        // set returns the old holder and leaves null in the slot.
        IObjectInfo backPointer = (IObjectInfo) pEntry.getBackRefs().set(slot++, null);
        if (values[fieldPosition] == null) {
            index.nullValueEntries.remove(backPointer);
        } else {

            IStoredList valueEntries = (IStoredList) index.entriesByValue.get(values[fieldPosition]);

            // A missing value list with hashCheckLevel 0 raises an error naming the field's class,
            // because the value no longer maps to the list it was stored in.
            if (valueEntries == null && engine.space.hashCheckLevel == 0)
                throw new RuntimeException("Entry Class: " + pEntry.m_EntryHolder.m_ClassName
                        + " - Wrong hashCode() or equals() implementation of "
                        + pEntry.m_EntryHolder.m_FieldsValues[fieldPosition].getClass() + " class field.");

            valueEntries.remove(backPointer);
            if (typeInfo.isCompound() && index.keyStore != null) {
                IObjectInfo keyLayer = (IObjectInfo) pEntry.getBackRefs().set(slot++, null);
                // Key-store removal is deferred when an entryList exists: the holder is marked
                // removed and queued under the key-store monitor, and the index is flagged.
                // Otherwise the holder is removed at once.
                if (index.entryList != null) {
                    synchronized (index.keyStore) {
                        index.keyStore.markRemoved(keyLayer);
                        index.entryList.add(keyLayer);
                        index.indexed = true;
                    }
                } else
                    index.keyStore.remove(keyLayer);
            }
        }
        // Example: slot 1 returns 2, or 3 for a non-null value in a compound key store.
        return slot;
    }


    /** remove all traces of the template wrapper from the indexes */
    private void unindexTemplate(TemplateHolder th) {
        // The wrapper is looked up outside its monitor and removed inside it; a second concurrent
        // call finds nothing to remove and returns.
        EntryWrapper eW = (EntryWrapper) state.templates.get(th.m_UID);
        if (eW == null)
            return;

        boolean extendedIndexed = eW.template.m_ExtendedMatchCodes != null;
        int columnAddress = 0;
        synchronized (eW) {
            EntryWrapper removed = (EntryWrapper) state.templates.remove(th.m_UID);
            if (removed == null)
                return;
            // With removed set, getTemplateByUid reports the template as gone.
            removed.removed = true;
            TypeInfo ci = state.typeIndexes.get(th.m_ClassNumeration);

            if (th.m_UidToOperateBy == null) {
                if (!th.isToken() && (!ci.isFirstIndexed() || extendedIndexed)) {
                    IObjectInfo iih = (IObjectInfo) removed.indexRefs.get(0);
                    switch (removed.template.m_TemplateOperation) {
                        case 6:
                            if (!extendedIndexed) {
                                ci.getBackwardList().remove(iih);
                                break;
                            }
                            ci.getSecondaryList().remove(iih);
                            break;
                        default:
                            if (!extendedIndexed) {
                                ci.getForwardList().remove(iih);
                                break;
                            }
                            ci.getDefaultList().remove(iih);
                            break;
                    }
                    // columnAddress tracks the next index reference to read; the non-indexed
                    // layout used one.
                    columnAddress = 1;
                } else {
                    // References are read back in the order indexTemplate stored them, one per
                    // index.
                    for (ClassIndex index = ci.getFirstIndex(); index != null; index = index.parent) {
                        int fieldPosition = index.fieldPosition;
                        IObjectInfo iih = (IObjectInfo) removed.indexRefs.get(columnAddress++);
                        if (removed.template.m_FieldsValues[fieldPosition] == null) {
                            switch (removed.template.m_TemplateOperation) {
                                case 6:
                                    index.secondaryWriteList.remove(iih);
                                    break;
                                default:
                                    index.secondaryReadList.remove(iih);
                                    break;
                            }
                        } else {
                            switch (removed.template.m_TemplateOperation) {
                                case 6:
                                    ((IStoredList[]) index.notifyTemplatesByValue.get(removed.template.m_FieldsValues[fieldPosition]))[0].remove(iih);
                                    break;
                                default:
                                    ((IStoredList[]) index.readTemplatesByValue.get(removed.template.m_FieldsValues[fieldPosition]))[0].remove(iih);
                                    break;
                            }
                        }
                    }
                }
            } else {
                IObjectInfo iih = (IObjectInfo) removed.indexRefs.get(0);
                switch (removed.template.m_TemplateOperation) {
                    case 6:
                        ((IStoredList) ci.getLocalCaches().get(removed.template.m_UidToOperateBy)).remove(iih);
                        break;
                    default:
                        ((IStoredList) ci.getSharedCaches().get(removed.template.m_UidToOperateBy)).remove(iih);
                        break;
                }
            }

            //handle the token case.
            if (th.isToken()) {
                ClassIndex index = ci.getResolvedSlot();
                // Token references follow: an extra one when the token field has no index of its
                // own, then the resolved-list reference.
                if (!ci.getIndexFlags()[index.fieldPosition]) {
                    IObjectInfo iih = (IObjectInfo) removed.indexRefs.get(columnAddress++);
                    if (removed.template.m_FieldsValues[index.fieldPosition] == null)
                        index.secondaryWriteList.remove(iih);
                    else
                        ((IStoredList[]) index.notifyTemplatesByValue.get(removed.template.m_FieldsValues[index.fieldPosition]))[0].remove(iih);
                }
                IObjectInfo iih = (IObjectInfo) removed.indexRefs.get(columnAddress);
                ci.getResolvedList().remove(iih);
                ci.addReads(-1);
            } else if (th.m_TemplateOperation == 6)
                ci.addWrites(-1);
            removed.indexRefs.clear();
            // Transactional templates are also removed from their transaction's notify or waiting
            // list.
            if (removed.template.m_XidOriginated != null) {
                TransactionState2 xtnState = (TransactionState2) state.transactions.get(removed.template.m_XidOriginated);
                if (xtnState != null) {
                    if (removed.template.m_TemplateOperation == 6)
                        xtnState.notifyTemplates.removeByObject(removed);
                    else
                        xtnState.waitingTemplates.removeByObject(removed);
                }
            }
        }
    }

    /** returns the shortest indexed entries list matching the template values */
    public IStoredList getIndexedList(TypeInfo typeInfo, String[] fieldNames, TemplateHolder eh) {
        // A FIFO search on a class without FIFO returns null, and without indexes the root list is
        // used. Null template values are wildcards; a non-null value with no list or an empty list
        // means nothing can match, so null is returned. Otherwise the shortest list wins, and
        // sizes are no longer compared once a list of size 1 is found. Example: lists of 40 and 7
        // give the 7-entry list.
        if (eh.isFifoSearch() && !typeInfo.isActive())
            return null;
        if (typeInfo.getFirstIndex() == null)
            return typeInfo.getRootList();

        IStoredList best = null;
        int bestLength = 0;

        for (ClassIndex index = typeInfo.getFirstIndex(); index != null; index = index.parent) {
            int ourSlot = index.fieldPosition;
            if (ourSlot >= fieldNames.length)
                break;

            if (eh.m_FieldsValues[ourSlot] == null)
                continue;
            IStoredList ih = (IStoredList) index.entriesByValue.get(eh.m_FieldsValues[ourSlot]);
            if (ih == null)
                return null;

            int listSize = ih.size();
            if (listSize == 0)
                return null;
            if (bestLength == 1)
                continue;
            if (best == null) { //first
                bestLength = listSize;
                best = ih;
            } else if (listSize < bestLength) {
                best = ih;
                bestLength = listSize;
            }
        }
        if (best == null)
            return typeInfo.getRootList();
        return best;
    }

    /** returns the best candidate list or range scan for the template, using its extended match codes */
    public Object findBestCandidate(TypeInfo typeInfo, String[] fieldNames, TemplateHolder eh) {
        if (eh.isFifoSearch() && !typeInfo.isActive())
            return null;
        // With no indexed fields, or for a FIFO template, the root list is returned.
        if (typeInfo.getIndexedCount() == 0)
            return typeInfo.getRootList();
        if (eh.m_FifoTemplate)
            return typeInfo.getRootList();

        IStoredList best = null;
        OrderedIndexScan tupleSetHandle = null;

        // Range scans are skipped while the root list is smaller than minExtIndexSize.
        boolean rootListSmall = typeInfo.getRootList().size() < minExtIndexSize;
        for (ClassIndex index = typeInfo.getFirstIndex(); index != null; index = index.parent) {
            int ourSlot = index.fieldPosition;
            if (ourSlot >= fieldNames.length)
                break;

            switch (eh.m_ExtendedMatchCodes[ourSlot]) {
                // Code 0: as in getIndexedList, a missing value list means no match, and the
                // smaller list is kept.
                case 0: {
                    if (eh.m_FieldsValues[ourSlot] == null)
                        break;
                    IStoredList ih = (IStoredList) index.entriesByValue.get(eh.m_FieldsValues[ourSlot]);
                    if (ih == null)
                        return null;
                    if (best != null && best.size() <= ih.size())
                        break;
                    best = ih;
                    break;
                }
                // Code 1: returns null when the index holds no distinct values, or only the
                // template's own value. With two or more values, or one other value, this index
                // adds no candidate.
                case 1: {
                    if (eh.m_FieldsValues[ourSlot] == null)
                        break;
                    int leftSize = index.entriesByValue.size();
                    if (leftSize > 1 || leftSize == 1 && !index.entriesByValue.containsKey(eh.m_FieldsValues[ourSlot]))
                        break;
                    return null;
                }
                // Codes 2 to 5: the first eligible index with a key store opens a range scan,
                // using the template's range value when one is set; a null or exhausted scan means
                // no match.
                case 2:
                case 3:
                case 4:
                case 5: {
                    if (eh.m_FieldsValues[ourSlot] == null || rootListSmall || index.keyStore == null || tupleSetHandle != null)
                        break;
                    Object rangeValue = null;
                    boolean hasRange = false;
                    if (eh.m_RangeValues != null && eh.m_RangeValues[ourSlot] != null) {
                        rangeValue = eh.m_RangeValues[ourSlot];
                        hasRange = true;
                    }
                    tupleSetHandle = index.keyStore.scan(eh.m_FieldsValues[ourSlot], eh.m_ExtendedMatchCodes[ourSlot], rangeValue, hasRange);
                    if (tupleSetHandle == null)
                        return null;
                    if (tupleSetHandle.isExhausted())
                        return null;
                    break;
                }
                // Code 6 uses nullValueEntries, which holds the entries whose value for this field is
                // null.
                case 6: {
                    IStoredList nullList = index.nullValueEntries;
                    if (best != null && best.size() <= nullList.size())
                        break;
                    best = nullList;
                    break;
                }
                default:
                    break;
            }
        }

        // Final choice: with both a list and a scan, the list wins only when it is smaller than
        // the root list. Example: a list of 30 with a root list of 100 gives the list.
        if (best == null && tupleSetHandle == null)
            return typeInfo.getRootList();
        if (best == null)
            return tupleSetHandle;
        if (tupleSetHandle == null)
            return best;
        if (best.size() < typeInfo.getRootList().size())
            return best;
        return tupleSetHandle;
    }

    /**
     * finds the templates lists that may match the given entry.
     */
    public Object matchEntries(OperationContext ctx, TypeInfo typeInfo, EntryHolder entry, int[] addressList) {
        // Returns null, one list, an array of lists, or the token list built by tokenizedMatch,
        // for template iterators to walk.
        Object preResult = null;
        IStoredList[] bestLists = null;

        boolean forwardLookup = true;

        // For READ lookups the indexed step is skipped when the type's write count, which
        // indexTemplate raises for non-token notify templates, is 0; then only uid-bound and
        // extended-match lists are merged.
        if (addressList.equals(IndexKinds.READ) && typeInfo.getWriteCount() == 0)
            forwardLookup = false;
        // Without indexes, the forward list is the base for WRITE lookups and the backward list
        // for other lookups.
        if (typeInfo.getFirstIndex() == null) {
            if (forwardLookup)
                preResult = addressList.equals(IndexKinds.WRITE) ? typeInfo.getForwardList() : typeInfo.getBackwardList();
            Object result = mergeTemplateLists(typeInfo, addressList, mergeUidLists(typeInfo, addressList, preResult, entry));

            //token matching only relevant for read
            if (addressList.equals(IndexKinds.READ) && typeInfo.getReadCount() > 0 && entry.m_FieldsValues[typeInfo.getResolvedIndex()] != null)
                result = tokenizedMatch(ctx, typeInfo, entry, result);

            return result;
        }

        int bestLength = 0;
        IStoredList best = null;
        IStoredList bestSecondary = null;

        Object[] firstValues;
        // The field array is read under the uid monitor, matching the writer in
        // updateEntryInternal.
        synchronized (entry.m_UID) {
            firstValues = entry.m_FieldsValues;
        }

        if (forwardLookup) {
            // Each index offers its exact-value list plus its wildcard list; the index with the
            // smallest total wins, and a total of 0 stops the search. Example: index A with 5
            // exact and 3 wildcard (8) loses to index B with no exact list and 2 wildcard, so B's
            // wildcard list alone is the base.
            for (ClassIndex index = typeInfo.getFirstIndex(); index != null; index = index.parent) {
                int ourSlot = index.fieldPosition;
                IStoredList candidate = null;
                IStoredList[] candidateLists = null;
                IStoredList secondary;
                // WRITE consults readTemplatesByValue and secondaryReadList, where indexTemplate stores
                // non-notify templates. READ consults notifyTemplatesByValue and secondaryWriteList, where
                // notify templates go.
                if (addressList.equals(IndexKinds.WRITE)) {
                    if (firstValues[ourSlot] != null) {
                        candidateLists = (IStoredList[]) index.readTemplatesByValue.get(firstValues[ourSlot]);
                        if (candidateLists != null && !candidateLists[0].isEmpty())
                            candidate = candidateLists[0];
                    }
                    secondary = index.secondaryReadList;
                } else {
                    if (firstValues[ourSlot] != null) {
                        candidateLists = (IStoredList[]) index.notifyTemplatesByValue.get(firstValues[ourSlot]);
                        if (candidateLists != null && !candidateLists[0].isEmpty())
                            candidate = candidateLists[0];
                    }
                    secondary = index.secondaryWriteList;
                }

                int length = candidate == null ? secondary.size() : candidate.size() + secondary.size();
                if (bestSecondary == null) {
                    bestLength = length;
                    best = candidate;
                    bestSecondary = secondary;
                    if (candidate != null)
                        bestLists = candidateLists;
                } else if (length < bestLength) {
                    bestLength = length;
                    best = candidate;
                    bestSecondary = secondary;
                    if (candidate != null)
                        bestLists = candidateLists;
                    else
                        bestLists = null;
                }
                if (length == 0)
                    break;
            }
            // The base is the [exact, wildcard] pair when an exact list was chosen, otherwise the
            // wildcard list.
            preResult = bestLists;
            if (best == null)
                preResult = bestSecondary;
        }

        Object result = mergeTemplateLists(typeInfo, addressList, mergeUidLists(typeInfo, addressList, preResult, entry));

        //token matching only relevant for read
        if (addressList.equals(IndexKinds.READ) && typeInfo.getReadCount() > 0 && entry.m_FieldsValues[typeInfo.getResolvedIndex()] != null)
            result = tokenizedMatch(ctx, typeInfo, entry, result);

        return result;
    }

    /**
     * Adds the type's extended-match templates (default list for WRITE, secondary list otherwise),
     * growing the result from null to a list, a pair, or a longer array.
     */
    private Object mergeTemplateLists(TypeInfo typeInfo, int[] addressList, Object preResult) {
        IStoredList templatesInterestingStuff = addressList.equals(IndexKinds.WRITE) ? typeInfo.getDefaultList() : typeInfo.getSecondaryList();

        if (templatesInterestingStuff.isEmpty()) {
            return preResult;
        }

        if (preResult == null) {
            preResult = templatesInterestingStuff;
        } else if (preResult instanceof IStoredList) {
            IStoredList lrl = (IStoredList) preResult;
            if (lrl.isEmpty()) {
                preResult = templatesInterestingStuff;
            } else {
                preResult = new IStoredList[2];
                ((IStoredList[]) preResult)[0] = lrl;
                ((IStoredList[]) preResult)[1] = templatesInterestingStuff;
            }
        } else {
            IStoredList[] rlba = (IStoredList[]) preResult;
            IStoredList[] rlbaL = new IStoredList[rlba.length + 1];
            for (int i = 0; i < rlba.length; i++)
                rlbaL[i] = rlba[i];
            rlbaL[rlba.length] = templatesInterestingStuff;
            preResult = rlbaL;
        }


        return preResult;
    }

    /**
     * Adds the templates bound to this entry's uid (local caches for READ, shared caches
     * otherwise) in the same way.
     */
    private Object mergeUidLists(TypeInfo typeInfo, int[] addressList, Object preResult, EntryHolder eh) {
        IStoredList templatesInterestingStuff = addressList.equals(IndexKinds.READ) ?
                (IStoredList) typeInfo.getLocalCaches().get(eh.m_UID) : (IStoredList) typeInfo.getSharedCaches().get(eh.m_UID);
        if (templatesInterestingStuff == null || templatesInterestingStuff.isEmpty()) {
            return preResult;
        }

        if (preResult == null) {
            preResult = templatesInterestingStuff;
        } else if (preResult instanceof IStoredList) {
            IStoredList lrl = (IStoredList) preResult;
            if (lrl.isEmpty()) {
                preResult = templatesInterestingStuff;
            } else {
                preResult = new IStoredList[2];
                ((IStoredList[]) preResult)[0] = lrl;
                ((IStoredList[]) preResult)[1] = templatesInterestingStuff;
            }
        } else {
            IStoredList[] rlba = (IStoredList[]) preResult;
            IStoredList[] rlbaL = new IStoredList[rlba.length + 1];
            for (int i = 0; i < rlba.length; i++)
                rlbaL[i] = rlba[i];
            rlbaL[rlba.length] = templatesInterestingStuff;
            preResult = rlbaL;
        }


        return preResult;
    }

    /** matches each token of the tokenized field; result list holds the previous result, then token/lists pairs */
    private Object tokenizedMatch(OperationContext ctx, TypeInfo typeInfo, EntryHolder entry, Object preResult) {
        // Splits the token field with tokenDelimiter; each token that has matching templates adds
        // the token and its lists. The list comes from ctx and starts with the previous result.
        // Example: "red blue" with both matching gives [previous, "red", L1, "blue", L2]; with no
        // matches the previous result is returned unchanged.
        ClassIndex tokenIndex = typeInfo.getResolvedSlot();
        ArrayList tokenMatches = null;

        String value = (String) entry.m_FieldsValues[tokenIndex.fieldPosition];
        StringTokenizer st = new StringTokenizer(value, tokenDelimiter);
        Object[] firstValues;
        synchronized (entry.m_UID) {
            firstValues = entry.m_FieldsValues;
        }

        while (st.hasMoreElements()) {
            String token = st.nextToken();

            Object matched = matchFieldLists(typeInfo, firstValues, token);
            if (matched == null)
                continue;
            if (tokenMatches == null) {
                tokenMatches = ctx.createTokenList();
                if (preResult != null)
                    tokenMatches.add(preResult);
            }
            tokenMatches.add(token);
            tokenMatches.add(matched);
        }

        return (tokenMatches != null ? tokenMatches : preResult);
    }

    /**
     * Same smallest-total choice as matchEntries over notify lists, except that the token field is
     * looked up by the token. Returns null when the best total is 0.
     */
    private Object matchFieldLists(TypeInfo typeInfo, Object[] firstValues, Object token) {
        IStoredList[] bestLists = null;
        int bestLength = 0;
        IStoredList best = null;
        IStoredList bestSecondary = null;

        ClassIndex ourIndex = typeInfo.getResolvedSlot();

        // When the token field has no index of its own, its notifyTemplatesByValue is looked up with the
        // token first. If neither the exact list nor the wildcard list has a template, this token
        // contributes nothing.
        if (!typeInfo.getIndexFlags()[ourIndex.fieldPosition]) {
            IStoredList[] candidateLists = (IStoredList[]) ourIndex.notifyTemplatesByValue.get(token);
            if (candidateLists != null && !candidateLists[0].isEmpty())
                best = candidateLists[0];
            bestSecondary = ourIndex.secondaryWriteList;
            bestLength = best == null ? bestSecondary.size() : best.size() + bestSecondary.size();
            if (best != null)
                bestLists = candidateLists;
            if (bestLength == 0)
                return null;
        }

        for (ClassIndex index = typeInfo.getFirstIndex(); index != null; index = index.parent) {
            int ourSlot = index.fieldPosition;
            IStoredList[] candidateLists = null;
            IStoredList candidate = null;
            if (firstValues[ourSlot] != null) {
                if (ourSlot != ourIndex.fieldPosition)
                    candidateLists = (IStoredList[]) index.notifyTemplatesByValue.get(firstValues[ourSlot]);
                else
                    //token matching
                    candidateLists = (IStoredList[]) index.notifyTemplatesByValue.get(token);

                if (candidateLists != null && !candidateLists[0].isEmpty())
                    candidate = candidateLists[0];
            }
            IStoredList secondary = index.secondaryWriteList;
            int length = candidate == null ? secondary.size() : candidate.size() + secondary.size();
            if (bestSecondary == null) {
                bestLength = length;
                best = candidate;
                bestSecondary = secondary;
                if (candidate != null)
                    bestLists = candidateLists;
            } else if (length < bestLength) {
                bestLength = length;
                best = candidate;
                bestSecondary = secondary;
                if (candidate != null)
                    bestLists = candidateLists;
                else
                    bestLists = null;
            }
            if (length == 0)
                break;
        }

        if (bestLength == 0)
            return null;

        Object result = bestLists;
        if (best == null)
            result = bestSecondary;
        return result;
    }

    private boolean needsEviction(boolean already_maked_room, boolean alreadyCounted) {
        // Pinned entries are subtracted, so they do not use LRU room.
        int currentSize = pinningEnabled ? state.entryCount - pinnedCount : state.entryCount;

        // With alreadyCounted the entry being placed is already in entryCount, so it is
        // discounted. Example: cacheSize 100 and entryCount 100 including this entry gives 99 <
        // 100, so no eviction is needed. The method returns true when there is room or one entry
        // was evicted.
        if ((alreadyCounted ? currentSize - 1 : currentSize) < cacheSize)
            return true;//not needed

        return evictOne(already_maked_room);
    }

    public boolean evictOne(boolean already_maked_room) {
        // The scan starts at the LRU head; reads move entries to the end, so the head holds the
        // least recently used. Entries with waiting-for templates and entries locked in
        // engine.entryCache are passed over.
        LruCell cell = lru.first();

        while (cell != null) {
            PEntry pEntry = (PEntry) cell.value;
            if (pEntry.getWaitingForSize() > 0) {
                cell = lru.next(cell);
                continue;
            }
            if (!engine.entryCache.isLocked(pEntry.m_EntryHolder.m_UID))
                break;
            cell = lru.next(cell);
        }
        // With nothing evictable the result is false; the cache-full warning is written only when
        // the caller has not already made room.
        if (cell == null) {
            if (already_maked_room)
                return false;

            if (LOG.isLoggable(Level.WARNING)) {
                LOG.warning("Cache of space: " + spaceName
                        + " is full; try to increase cache size");
            }
            return false;
        }

        // Eviction is only removeEntryFromCache; nothing is logged or written to the adapter.
        removeEntryFromCache(((PEntry) cell.value).m_EntryHolder);
        return true;
    }

    private void recordLastKey(RedoConfirmation rc) {
        // Keeps the highest key per member. Example: stored 10 with incoming 7 keeps 10, and
        // incoming 12 stores 12.
        synchronized (lastKeyProcessed) {
            Long lastKey = (Long) lastKeyProcessed.get(rc.m_SpaceMemberName);
            if (lastKey == null)
                lastKeyProcessed.put(rc.m_SpaceMemberName, Long.valueOf(rc.m_LastKeyProcessed));
            else if (lastKey.longValue() < rc.m_LastKeyProcessed)
                lastKeyProcessed.put(rc.m_SpaceMemberName, Long.valueOf(rc.m_LastKeyProcessed));
        }

    }

    /** attach a context from the pool to the operation */
    public ValueHolder ensureSpaceContext(OperationContext ctx)
            throws SAException {
        // Takes a context from the pool and stores it on ctx; callers check for an existing
        // context first.
        ctx.saContext = saContextPool.acquire();
        return ctx.saContext;
    }

    /** removes the shadow entry of the given entry holder */
    public void removeShadowEntry(EntryHolder eh, boolean mustExist)
            throws SAException {
        PEntry pEntry = (PEntry) state.entries.get(eh.m_OtherUpdateUid);
        // A missing shadow is an error only when mustExist is set.
        if (pEntry == null) {
            if (mustExist)
                throw new SAException("removeShadowEntryFromCache: Shadow entry  " + eh.m_OtherUpdateUid +
                        " for main " + eh.m_UID +
                        " not found in cache");
            return;
        }

        // The main entry's link is cleared under its uid monitor before the shadow is marked
        // deleted and removed from the cache.
        synchronized (eh.m_UID) {
            eh.m_OtherUpdateUid = null;
        }
        pEntry.m_EntryHolder.m_Deleted = true;
        removeEntryFromCache(pEntry.m_EntryHolder);
    }

    /**
     * False for class numbers without a type index.
     */
    public boolean isFifoClass(int numeration) {
        TypeInfo ci = getState().typeIndexes.get(numeration);
        return ci != null ? ci.active : false;
    }

    /** dump the cache entries and the LRU chain */
    public void dumpCacheState() {
        if (LOG.isLoggable(Level.INFO)) {
            LOG.info("Cache Manager Entries: ");
            // Checks that every key matches its holder's uid, then walks the LRU between its head
            // and tail sentinels checking the cell back-pointers; problems are only logged.
            for (Object uid : state.entries.keySet())
                if (!((String) uid).equals(((PEntry) (state.entries.get(uid))).m_EntryHolder.m_UID))
                    LOG.info("ERROR: pEntry EntryHolder UID is not equal to key");

            //check LRU
            LOG.info("");
            LOG.info("Cache Manager LRU Chain: ");
            for (LruCell cell = lru.head.next; cell != lru.tail; cell = cell.next) {
                PEntry pEntry = (PEntry) cell.value;
                LOG.info(pEntry.m_EntryHolder.m_UID);
                if (pEntry.m_LRUCell != cell)
                    LOG.info("ERROR: pEntry.m_LRUCell does not point to right cell");
                if (cell.next.prev != cell)
                    LOG.info("ERROR: cell next's prev does not point to cell");
            }
        }
    }

    //mark the fact that this entry cannot be evicted.
    private void pinEntry(String uid, PEntry pEntry, boolean forced, boolean opIsNotExecuted) {
        // Pins are reference counted per uid. A normal pin records the entry holder, counts it in
        // pinnedCount and takes it out of the LRU so it cannot be evicted. A forced pin
        // (forced) removes the cached copy, and while it lasts loads of the uid are
        // refused.
        PEntry mgrPEntry = null;
        synchronized (lru) {
            // With opIsNotExecuted the entry is not looked up, and the caller's PEntry is used
            // instead.
            if (!opIsNotExecuted)
                mgrPEntry = (PEntry) state.entries.get(uid);

            PinnedInfo pinInfo = (PinnedInfo) pinnedEntries.get(uid);
            // An existing pin only gains a reference, and a non-forced pin requires the entry to
            // be cached. Forcing an existing normal pin removes it from pinnedCount and removes
            // the cached copy.
            if (pinInfo != null) {
                if (mgrPEntry == null && !pinInfo.forced)
                    throw new RuntimeException("setPinnedEntry level > 1 but entry not in cache! uid=" + uid);
                ++pinInfo.refCount;
                if (forced && !pinInfo.forced) {
                    pinInfo.forced = true;
                    pinnedCount--;
                    removeEntryFromCache(mgrPEntry.m_EntryHolder);
                }
                return;
            }
            // A first pin records the forced and released flags. A normal first pin keeps the
            // holder, counts it in pinnedCount and unlinks its LRU cell.
            pinInfo = new PinnedInfo();
            pinInfo.forced = forced;
            pinInfo.released = opIsNotExecuted;
            pinnedEntries.put(uid, pinInfo);
            if (forced) {
                if (mgrPEntry != null)
                    removeEntryFromCache(mgrPEntry.m_EntryHolder);
            } else {
                if (mgrPEntry == null)
                    mgrPEntry = pEntry;
                pinInfo.cachedHolder = mgrPEntry.m_EntryHolder;

                ++pinnedCount;
                if (mgrPEntry.m_LRUCell != null) {
                    lru.unlink(mgrPEntry.m_LRUCell);
                    mgrPEntry.m_LRUCell = null;
                }
            }
        }
    }

    /**
     * unpin the entry; when the last pin is released the entry is returned to the LRU
     * (or removed if the cache has no room).
     */
    public void unpinEntry(String uid) {
        synchronized (lru) {
            PinnedInfo pinInfo = (PinnedInfo) pinnedEntries.get(uid);
            if (pinInfo == null)
                throw new RuntimeException("resetPinnedEntry but entry not in pinned-hash! uid=" + uid);

            // Each unpin drops one reference; only the last one ends the pin.
            --pinInfo.refCount;
            if (pinInfo.refCount > 0)
                return;
            pinnedEntries.remove(uid);
            // A forced pin ends with nothing to restore, since its cached copy was removed when it
            // was forced.
            if (pinInfo.forced)
                return;
            // A normal pin requires the entry to be cached and is removed from pinnedCount. If the
            // entry is unlocked, non-transient and has no waiting templates, it goes back to the
            // LRU tail when needsEviction finds room, and is removed from the cache otherwise.
            PEntry mgrPEntry = (PEntry) state.entries.get(uid);
            if (mgrPEntry == null)
                throw new RuntimeException("Performed a resetPinnedEntry but entry not in cache uid=" + uid);
            pinInfo.released = false;
            --pinnedCount;
            if (mgrPEntry.m_EntryHolder.m_WriteLockOwner == null &&
                    (mgrPEntry.m_EntryHolder.getReadLockOwners() == null || mgrPEntry.m_EntryHolder.getReadLockOwners().isEmpty()) &&
                    !mgrPEntry.m_EntryHolder.m_HasWaitingFor &&
                    !mgrPEntry.m_EntryHolder.m_Transient) {
                if (needsEviction(true, true))
                    mgrPEntry.m_LRUCell = lru.addLast(mgrPEntry);
                else
                    removeEntryFromCache(mgrPEntry.m_EntryHolder);
            }
        }
    }

    /** true if the entry is pinned and was force-removed from the cache */
    public boolean isPinForced(String uid) {
        // Read without the lru monitor.
        PinnedInfo pinInfo = (PinnedInfo) pinnedEntries.get(uid);
        if (pinInfo == null)
            return false;
        return pinInfo.forced;
    }

    /** class PinnedInfo */
    static final class PinnedInfo {
        /** reference counter */
        public int refCount = 1;
        /** true if the entry was removed from the cache while pinned */
        public boolean forced;
        public boolean released;
        /** the entry holder at pin time */
        public EntryHolder cachedHolder;

        public PinnedInfo() {
        }
    }

    public CacheState getState() {
        return state;
    }

    public void bulkOperations(OperationContext ctx, List operations, RedoConfirmation rc) throws SAException {
        // A context is acquired even for memory-only or cache-adapter spaces, unlike most
        // delegating methods here.
        if (ctx.saContext == null)
            ensureSpaceContext(ctx);
        storageAdapter.bulkOperations(ctx.saContext, operations, rc);
    }

    public int getXtnEntriesCount(Transaction xtn) {
        // Returns the size of the transaction's getList(2) list, or 0 when the transaction is not
        // cached.
        TransactionState2 xtnState = (TransactionState2) state.transactions.get(xtn);
        if (xtnState == null)
            return 0;
        return xtnState.getList(2).size();
    }

    /**
     * The FIFO transaction bookkeeping below is delegated to the fifoXtnInfo object held in
     * CacheState.
     */
    public long getLastFifoXtnNumber() {
        return getState().fifoXtnInfo.getLastXtnNumber();
    }

    public void setLastFifoXtnNumber(long number) {
        getState().fifoXtnInfo.setLastXtnNumber(number);
    }

    /**
     * Unknown transactions are ignored.
     */
    public void setFifoXtnNumber(ServerTransaction xtn, long number) {
        TransactionState2 xtnState = (TransactionState2) state.transactions.get(xtn);
        if (xtnState != null)
            xtnState.fifoXtnNumber = number;
    }

    public long getFifoXtnNumber(ServerTransaction xtn) {
        TransactionState2 xtnState = (TransactionState2) state.transactions.get(xtn);
        // Returns FifoXtnTracker.UNSET_TIME when the transaction is not cached.
        return xtnState != null ? xtnState.fifoXtnNumber : FifoXtnTracker.UNSET_TIME;
    }

    public void addFifoXtnEntryInfo(String uid, long number, boolean readLock) {
        getState().fifoXtnInfo.addEntryInfo(uid, number, readLock);
    }

    public void updateFifoXtnEntryInfo(String uid, long number) {
        getState().fifoXtnInfo.updateEntryInfo(uid, number);
    }

    public FifoXtnTracker.FifoXtnEntryInfo getFifoXtnEntryInfo(String uid) {
        return getState().fifoXtnInfo.getEntryInfo(uid);
    }

    public void removeFifoXtnEntryInfo(String uid) {
        getState().fifoXtnInfo.removeEntryInfo(uid);
    }

    public ConcurrentHashMap getFifoXtnEntryInfos() {
        return getState().fifoXtnInfo.getEntryInfos();
    }
}
