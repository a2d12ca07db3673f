package com.torvelio.support;

import com.torvelio.core.AnswerPacket;
import com.torvelio.core.CreateException;
import com.torvelio.core.EntryDeletedException;
import com.torvelio.core.EntryHolder;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.FifoException;
import com.torvelio.core.IStubHandler;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.JSpaceImpl;
import com.torvelio.core.SpaceSecurityException;
import com.torvelio.core.TemplateDeletedException;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.XtnEntry;
import com.torvelio.core.XtnInfo;
import com.torvelio.core.cluster.ClusterException;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.ILoadBalance;
import com.torvelio.core.cluster.ReplicationPolicy;
import com.torvelio.core.cluster.Replicator;
import com.torvelio.core.mirror.MirrorService;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.IStorageAdapter;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.UIDStringFactory;
import com.torvelio.kernel.log.JProperties;
import com.torvelio.kernel.lrmi.MarshObject;
import com.torvelio.kernel.time.SystemTime;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import net.jini.core.transaction.UnknownTransactionException;
import net.jini.space.InternalSpaceException;

/**
 * Builds the whole engine in the constructor: storage, worker pools, stub handler, filters, type
 * table and stored entries, then cluster and replication state. A failure inside the main try
 * block shuts down the worker pools before a CreateException is thrown.
 */
public class SpaceEngine {
    private static final Logger logger = Logger.getLogger("com.mileren.core.engine");
    private final ConcurrencyControl concurrencyControl;
    private final Random random = new Random();
    public CacheEngine storage;
    public CacheContextPool contextPool;
    public ClusterPolicy clusterPolicy;
    public Replicator replicator;
    public static final AnswerPacket emptyAnswerPacket = new AnswerPacket();
    public TypeTableManager typeTable;
    public Hashtable transactionTable;
    public Object lock;
    public Hashtable classTable;
    public Hashtable clientTable;
    public volatile long lastTimestamp;
    public Hashtable entryMap;
    public Hashtable localTxnExpirations;
    public ConcurrentHashMap entryLocks;
    public ConcurrentHashMap updateTimes;
    public ConcurrentHashMap excludedUids;
    public FilterManager filterManager;
    public FilterTriggerNotifier filterNotifier;
    public ConsumerExecutor entryStore;
    public ConsumerExecutor taskQueue;
    public BusPacketDispatcher dispatcher;
    public ConsumerExecutor eventQueue;
    public UIDStringFactory uidFactory;
    public RemoteEventFactory engineListener;
    public IdGenerator descriptor;
    public EntryTransformer entryTransformer;
    public LeaseManager expirationManager;
    public EntryCache entryCache;
    public IStubHandler stubHandler;
    public JSpaceImpl space;
    private String runUid;
    /**
     * These static holders are shared by every engine in the JVM. Each constructor call writes
     * into them again.
     */
    private static final EntryPacket emptyEntry = new EntryPacket();
    private static final TemplateHolder emptyTemplate = new TemplateHolder();
    public boolean recoveryPending;
    public boolean delayedRecovery;
    private boolean replicatedWrites;
    public boolean syncFailureFatal;
    public boolean enabled = true;
    public boolean allowDirtyRead;
    public int defaultBatchSize = 10;
    private int eventSequence;
    private Object replicationLock;
    public boolean localCacheMode;
    /**
     * Exception instances are created once and rethrown, so their stack traces do not describe the
     * throw site.
     */
    private static final TemplateDeletedException templateDeletedError = new TemplateDeletedException(null);
    private static final EntryDeletedException entryDeletedError = new EntryDeletedException();
    private static final EntryDeletedException flaggedEntryDeletedError = new EntryDeletedException(true);
    public boolean active = true;
    public RecentFifoManager fifoRecentEntries;
    public Set fifoClassNames;
    public boolean crossXtnsNotifyFifo;
    private boolean initialized;
    private FifoException fifoException = new FifoException();
    public boolean allTypesIncluded;
    public Set extendedMatchClassNames;
    private int patternCacheSize;
    private boolean stopped;
    private Hashtable pendingTable;
    private LinkedList pendingList;
    public boolean syncReplication;
    private boolean mirrorEnabled = false;
    public MirrorService mirrorService;
    private int partitionId = -1;
    private ILoadBalance loadBalancer;
    /**
     * Convertors are pooled, with up to 100 instances, and each one is borrowed per packet during
     * rebuild.
     */
    public ResourcePool convertorPool = new ResourcePool(StreamMarshObjectConvertor.getFactory(), 0, 100);
    public EntryHolder.EntryHolderFactory entryHolderFactory = EntryHolder.EntryHolderFactory.getInstance();
    public TemplateHolder.TemplateHolderFactory templateHolderFactory = TemplateHolder.TemplateHolderFactory.getInstance();

    public SpaceEngine(JSpaceImpl space, String node_name, String innerSpaceName, ClusterPolicy clusterPolicy,
                       IStorageAdapter primaryCacheLoader, boolean rebuildIndexes, boolean memberRecovery,
                       JSpaceAttributes spaceConfig)
            throws CreateException {
        this.space = space;
        this.clusterPolicy = clusterPolicy;

        String localCacheModeProperty = JProperties.getSpaceProperty(innerSpaceName,
            "engine.local_cache_mode", "false");
        if (localCacheModeProperty.equalsIgnoreCase("true"))
            this.localCacheMode = true;

        // License checks are skipped entirely in local cache mode. Outside that mode, any cluster
        // policy requires an "EE" key.
        if (!localCacheMode) {
            String licenseKeyType = LicenseVerifier.extractType(space.getLicenseKey());
            if (licenseKeyType.equals("LE")) {
                throw new CreateException("This license does not permit the use of persistent spaces");
            }

            if (clusterPolicy != null && !licenseKeyType.equals("EE")) {
                throw new CreateException("This license does not permit the use of clustered spaces");
            }

            if (licenseKeyType.equals("LE")) {
                if (logger.isLoggable(Level.WARNING))
                    logger.warning("This license limits the use of this space for 2 concurrent users");
            }
        }

        // print explanation regarding system time - if logging
        // is enabled
        if (logger.isLoggable(Level.INFO)) {
            // This whole check runs only when INFO is loggable. With INFO off, no message is
            // logged and no abort happens.
            String extraTimeWarrning = null;
            Throwable failure = null;
            boolean abort = false;
            try {
                // The result is unused. A failing time provider throws here and is reported and
                // rethrown from the finally block.
                long time = SystemTime.timeMillis();
                if (SystemTime.isRelativeTime() && !CacheEngine.isMemoryOnlyAdapter(primaryCacheLoader)) {
                    abort = true;
                    extraTimeWarrning = "Limitation - Relative time is currently limited to " +
                            "in-memory space.";
                }
            } catch (Throwable e) {
                failure = e;
                abort = true;
                extraTimeWarrning = String.valueOf(e.getCause());
            } finally {
                // A limitation or failure message takes precedence. Only when neither occurred
                // does a non-absolute provider get the success line.
                if (extraTimeWarrning == null && !SystemTime.isAbsoluteTime())
                    extraTimeWarrning = "<" + SystemTime.getTimeProviderName() + "> initialized successfully";
                if (extraTimeWarrning != null)
                    logger.info("\n\nSystem time-provider:" +
                            "\n[  " + extraTimeWarrning + "  ] ");
                // When the abort comes from the relative-time limitation, failure is null and the
                // exception has no cause.
                if (abort)
                    throw new RuntimeException(extraTimeWarrning, failure);
            }
        }
        storage = new CacheEngine(primaryCacheLoader, this, innerSpaceName);

        // contextPool comes from the CacheEngine, so it must be read after storage is created.
        contextPool = storage.loader;

        transactionTable = new Hashtable();
        lock = new Object();

        classTable = new Hashtable();

        clientTable = new Hashtable();
        entryMap = new Hashtable();


        localTxnExpirations = new Hashtable();
        entryLocks = new ConcurrentHashMap();
        updateTimes = new ConcurrentHashMap();
        excludedUids = new ConcurrentHashMap();

        entryTransformer = new EntryTransformer();
        // This mutates the shared static emptyEntry on every construction.
        emptyEntry.m_FieldsValues = new Object[0];

        emptyTemplate.m_TemplateOperation = 2;

        mirrorEnabled = Boolean.parseBoolean(JProperties.getSpaceProperty(innerSpaceName,
                "mirror-service.enabled", "false"));

        // Mirror mode and clustering exclude each other. The check runs before a MirrorService is
        // created.
        if (mirrorEnabled) {
            if (clusterPolicy != null) {
                throw new CreateException("The [" + innerSpaceName + "] Mirror-Service can't be created with a clustered schema.");
            }

            mirrorService = new MirrorService(this);
        }

        String minThreadsProperty = JProperties.getSpaceProperty(innerSpaceName,
                "engine.min_threads", "4");
        String maxThreadsProperty = JProperties.getSpaceProperty(innerSpaceName,
                "engine.max_threads", "64");
        // A non-numeric thread property throws NumberFormatException out of the constructor,
        // before the guarded block.
        int corePoolSize = Integer.parseInt(minThreadsProperty);
        int maximumPoolSize = Integer.parseInt(maxThreadsProperty);

        // Idle threads above the core size are kept for 60000 ms, which is 60 s.
        long keepAliveTime = 60000L;


        String minNotifyThreadsProperty = JProperties.getSpaceProperty(innerSpaceName,
                "engine.notify_min_threads", "4");
        String maxNotifyThreadsProperty = JProperties.getSpaceProperty(innerSpaceName,
                "engine.notify_max_threads", "64");
        int minNotifyThreads = Integer.parseInt(minNotifyThreadsProperty);
        int maxNotifyThreads = Integer.parseInt(maxNotifyThreadsProperty);


        eventQueue = new ConsumerExecutor(new NotifierTask(innerSpaceName, this), "Notifier", minNotifyThreads,
                maxNotifyThreads, keepAliveTime);

        int taskPriority = Thread.NORM_PRIORITY;
        if (JProperties.getSpaceProperty(innerSpaceName,
                "engine.threads_higher_priority", "false").equalsIgnoreCase("true"))
            taskPriority = Thread.MAX_PRIORITY;

        dispatcher = new BusPacketDispatcher(innerSpaceName, this);

        // The priority argument is passed only when raised. Otherwise the constructor variant
        // without a priority is used.
        if (taskPriority == Thread.MAX_PRIORITY) {
            taskQueue = new ConsumerExecutor(dispatcher, "Processor", corePoolSize, maximumPoolSize,
                    taskPriority, keepAliveTime);
        } else {
            taskQueue = new ConsumerExecutor(dispatcher, "Processor", corePoolSize, maximumPoolSize,
                    keepAliveTime);
        }
        // This is NORM_PRIORITY + 1, which is 6. It reuses the processor pool's core and maximum
        // sizes.
        int pendingAnswersPriority = Thread.NORM_PRIORITY + 1;
        entryStore = new ConsumerExecutor(new NotificationDispatcher(this), "Pending Answers", corePoolSize,
                maximumPoolSize, pendingAnswersPriority, keepAliveTime);

        // Core threads of all three pools start now, so the failure path below must shut them
        // down.
        eventQueue.prestartCoreThreads();
        taskQueue.prestartCoreThreads();
        entryStore.prestartCoreThreads();

        boolean replicatedSpace = (clusterPolicy != null && clusterPolicy.m_Replicated);
        // Clustered spaces prefix UIDs with "node:space", for example "n1:s" for node "n1" and
        // space "s". Non-clustered spaces use "E".
        uidFactory = new UIDStringFactory(clusterPolicy != null ? node_name + ":" + innerSpaceName : "E");

        // replicationLock stays null for non-clustered spaces.
        if (clusterPolicy != null)
            replicationLock = new Object();

        // use an existing stub handler ?
        if (space.stubHandler != null)
            stubHandler = space.stubHandler;
        else
            createStubHandler(innerSpaceName);

        // set the stub handler on the space
        space.stubHandler = getStubHandler();

        configureImplicitIndexes(innerSpaceName, space);
        configureSerializationType(innerSpaceName, space);

        // Create Engine's listener for sending events
        engineListener = new RemoteEventFactory(space, this);

        descriptor = new IdGenerator();
        entryCache = new EntryCache(this);

        // runUid depends on uidFactory, which is created above.
        runUid = uidFactory.newId(null);

        // The "retries" property sets defaultBatchSize. An unparsable value is logged and the
        // default of 10 is kept.
        try {
            String sRetries = JProperties.getSpaceProperty(innerSpaceName,
                    "retries", "10");
            defaultBatchSize = Integer.parseInt(sRetries);

        } catch (Exception e) {
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, "Failed setting retries retries", e);
        }

        String sEventSequence = JProperties.getSpaceProperty(innerSpaceName,
                "notifier-retries", "3");
        // This parse is not guarded, so a bad "notifier-retries" value aborts construction.
        eventSequence = Integer.parseInt(sEventSequence);

        // The flags below are only ever switched on here. A "false" property leaves the current
        // value, including any value already on space.reliableTake.
        if (JProperties.getSpaceProperty(innerSpaceName,
                "engine.reliable_take", "true").equalsIgnoreCase("true"))
            space.reliableTake = true;

        if (JProperties.getSpaceProperty(innerSpaceName,
                "engine.reinsert_failed_entries", "true").equalsIgnoreCase("true"))
            delayedRecovery = true;

        if (JProperties.getSpaceProperty(innerSpaceName,
                "engine.serial_remove_sa_entries", "true").equalsIgnoreCase("true"))
            replicatedWrites = true;

        if (JProperties.getSpaceProperty(innerSpaceName,
                "engine.dirty_read", "false").equalsIgnoreCase("true"))
            allowDirtyRead = true;

        // Single calls are synchronized. Iterating still requires holding the set's own lock.
        fifoClassNames = Collections.synchronizedSet(new HashSet());

        if (JProperties.getSpaceProperty(
                innerSpaceName,
                "engine.cross_xtns_notify_fifo", "true").equalsIgnoreCase("true"))
            crossXtnsNotifyFifo = true;

        // The "engine.sequential_fifo_xtns" property drives the initialized field.
        if (JProperties.getSpaceProperty(innerSpaceName,
                "engine.sequential_fifo_xtns", "true").equalsIgnoreCase("true"))
            initialized = true;

        fifoRecentEntries = new RecentFifoManager(this);

        extendedMatchClassNames = new HashSet();
        String enabledEMClasses = JProperties.getSpaceProperty(innerSpaceName,
                "engine.extended-match.enabled-classes", " ");

        // A single space is the "not configured" default. Tokens are comma-separated, trimmed, and
        // empty ones are skipped. For example, "A, ,B" gives {A, B}.
        if (!enabledEMClasses.equals(" ")) {
            StringTokenizer st = new StringTokenizer(enabledEMClasses, ",");
            String currName;
            while (st.hasMoreElements()) {
                currName = (String) st.nextToken();
                if (currName == null) continue;
                currName = currName.trim();
                if (currName.length() == 0) continue;
                // A "*" token switches on all types, drops names already collected and ignores the
                // rest. For example, "A,*,B" leaves the set empty and allTypesIncluded true.
                if (currName.equals("*")) {
                    allTypesIncluded = true;
                    extendedMatchClassNames.clear();
                    break;
                }
                extendedMatchClassNames.add(currName);
            }
        }

        String cacheSizeValue = JProperties.getSpaceProperty(innerSpaceName,
                "engine.extended-match.regular-expressions-cache-size", "300");

        // Zero is accepted and only negative values are rejected. A non-numeric value throws
        // NumberFormatException.
        patternCacheSize = new Integer(cacheSizeValue).intValue();
        if (patternCacheSize < 0)
            throw new RuntimeException("invalid regular-expressions cache " +
                    "size value specified");

        // A RemoteException is only logged and construction continues, possibly with filterManager
        // null or without a proxy. A security failure aborts construction.
        try {
            filterManager = new FilterManager(this, innerSpaceName);
            filterNotifier = new FilterTriggerNotifier(filterManager);
            ((JSpaceImpl) space).registerFilterConfig(filterManager.filterConfig);
            filterManager.setSpaceProxy(((JSpaceImpl) space).getSpaceProxy(true, null));
        } catch (RemoteException e) {
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, "Failed init. Filter Manager. ", e);
        } catch (SpaceSecurityException ex) {
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, "Failed init. Filter Manager. ", ex);
            throw new CreateException(ex.getMessage(), ex);
        }


        // syncReplication stays false unless a replication policy exists.
        if (clusterPolicy != null && clusterPolicy.m_ReplicationPolicy != null)
            this.syncReplication = this.clusterPolicy.m_ReplicationPolicy.isOwnerMemberHasSyncReplication();


        try {
            Properties primaryProps = new Properties();

            // Database keys are added only when a database name is set. Null values become ""
            // because Hashtable-based Properties rejects null values.
            if (spaceConfig.isPersistent()) {
                primaryProps.put("persistent.StorageAdapterURL", spaceConfig.getStorageAdapterURL());
                primaryProps.put("persistent.StorageAdapterClass", spaceConfig.getStorageAdapterClass());
                if (!JSpaceUtilities.isEmpty(spaceConfig.getDbName())) {
                    primaryProps.put("persistent.DataBaseName", spaceConfig.getDbName() == null ? "" : spaceConfig.getDbName());
                    primaryProps.put("persistent.userName", spaceConfig.getDbUserName() == null ? "" : spaceConfig.getDbUserName());
                    primaryProps.put("persistent.password", spaceConfig.getDbPassword() == null ? "" : spaceConfig.getDbPassword());
                    primaryProps.put("persistent.Check_Point_Period", String.valueOf(spaceConfig.getCheckPointPeriod()));
                    primaryProps.put("persistent.Number_Sync_Objects", String.valueOf(spaceConfig.getNumberSyncObjects()));
                    primaryProps.put("persistent.Page_Pool_Size", String.valueOf(spaceConfig.getPagePoolSize()));
                    primaryProps.put("persistent.AdapterType", spaceConfig.getAdapterType() == null ? "" : spaceConfig.getAdapterType());
                    primaryProps.put("persistent.CacheLoaderClass", spaceConfig.getCacheLoaderClass() == null ? "" : spaceConfig.getCacheLoaderClass());
                    primaryProps.put("persistent.entity-class", spaceConfig.getEntityClass());
                    primaryProps.put("persistent.Sync_On_Commit", String.valueOf(spaceConfig.isSyncOnCommit()));
                }
            }
            // 2 requests an index rebuild and 1 a normal start. The value storage.init returns
            // decides fromRebuild, not the requested flag.
            int init_result = (rebuildIndexes ? 2 : 1);
            typeTable = new TypeTableManager(innerSpaceName, this);
            init_result = storage.init(primaryProps, node_name, innerSpaceName, transactionTable,
                    classTable, init_result,
                    (replicatedSpace ? clusterPolicy.m_ReplicationPolicy : null));
            // This is a final field assigned inside the try. Every exception path rethrows, so
            // construction never completes without it.
            concurrencyControl = new ConcurrencyControl(innerSpaceName, storage);
            boolean fromRebuild = (init_result == 2);
            typeTable.initialize(fromRebuild);

            // Load balancing is set up only for static clusters, not dynamic ones.
            if (this.clusterPolicy != null && !this.clusterPolicy.isDynamicCluster()) {
                initLoadBalancing();
            }

            if (!fromRebuild) {
                CacheContext loadCtx = null;
                try {
                    loadCtx = contextPool.acquire();
                    storage.loadEntriesFromAdapter(loadCtx);
                } finally {
                    if (loadCtx != null)
                        contextPool.release(loadCtx);
                }
            } else { // rebuild
                // Rebuild order: stored transactions, then type table entries and
                // rebuildFromNames, then entries from the adapter, and only then are stored
                // transactions resolved.
                CacheContext iterCtx = null;
                ISAdapterIterator xtnTableIter = null;
                ISAdapterIterator classTableIter = null;
                try {
                    iterCtx = contextPool.acquire();
                    xtnTableIter = storage.makeXtnTableIter(iterCtx);
                    if (xtnTableIter != null) {
                        MarshObject pkt;
                        while ((pkt = (MarshObject) xtnTableIter.next()) != null) {
                            StreamMarshObjectConvertor convertor = null;
                            XtnInfo xi;
                            try {
                                convertor = (StreamMarshObjectConvertor) convertorPool.acquire();
                                xi = (XtnInfo) convertor.getObject(pkt);
                            } finally {
                                convertorPool.release(convertor);
                            }

                            XtnEntry ent = new XtnEntry(xi);
                            // Each stored transaction is indexed twice: by transaction in
                            // transactionTable and by its UID string in classTable.
                            transactionTable.put(ent.m_Transaction, ent);
                            classTable.put(ent.m_UIDStr, ent);
                        }
                    }

                    // load the stored type table
                    classTableIter = storage.makeClassTableIter(iterCtx);
                    if (classTableIter != null) {
                        MarshObject pkt;
                        while ((pkt = (MarshObject) classTableIter.next()) != null) {
                            StreamMarshObjectConvertor convertor = null;
                            TypeTableEntry tte;
                            try {
                                convertor = (StreamMarshObjectConvertor) convertorPool.acquire();
                                tte = (TypeTableEntry) convertor.getObject(pkt);
                            } finally {
                                convertorPool.release(convertor);
                            }
                            typeTable.putEntry(tte.m_ClassName, tte);
                        }
                    }
                    typeTable.rebuildFromNames();

                    CacheContext loadCtx = null;
                    try {
                        loadCtx = contextPool.acquire();
                        storage.loadEntriesFromAdapter(loadCtx);
                    } finally {
                        if (loadCtx != null)
                            contextPool.release(loadCtx);
                    }

                    // Any value other than "true" (case-insensitive) yields false.
                    boolean alwaysRollbackAborted = Boolean.valueOf(
                            JProperties.getSpaceProperty(innerSpaceName,
                                    "engine.rollback_on_tm_failed", "false"))
                            .booleanValue();

                    // finish the stored transactions according to their status
                    for (Enumeration en = transactionTable.elements(); en.hasMoreElements(); ) {
                        XtnEntry ent = null;
                        try {
                            ent = (XtnEntry) en.nextElement();

                            int status = ent.m_Status;

                            // Statuses 3, 4 and 5 are committed, and 7, 6 and 1 are aborted.
                            // Status 2 follows the transaction's current state. Any other status,
                            // or state, is left unresolved.
                            if (status == 3 ||
                                    status == 4 ||
                                    status == 5) {
                                commit(ent.m_Transaction.mgr, ent.m_Transaction, true);
                            } else if (status == 7 ||
                                    status == 6 ||
                                    status == 1) {
                                abort(ent.m_Transaction.mgr, ent.m_Transaction, true);
                            } else if (status == 2) {
                                // a begun transaction follows the state reported for it
                                int state = ent.m_Transaction.getState();

                                if (state == 6) { // aborted
                                    abort(ent.m_Transaction.mgr, ent.m_Transaction, true);
                                } else if (state == 5) { // committed
                                    // A ClusterException on this commit is ignored. Other
                                    // exceptions reach the catch below.
                                    try {
                                        commit(ent.m_Transaction.mgr, ent.m_Transaction, true);
                                    } catch (ClusterException ce) {
                                    }
                                }
                            }
                        } catch (Exception e) {
                            try {
                                // After a failure, an abort is attempted only for
                                // UnknownTransactionException or when rollback_on_tm_failed is
                                // set. An UnknownTransactionException from that abort is
                                // swallowed, and the failure is logged only at FINE.
                                if (e instanceof UnknownTransactionException || alwaysRollbackAborted) {
                                    abort(ent.m_Transaction.mgr, ent.m_Transaction, true);
                                }
                            } catch (UnknownTransactionException te) {
                            }
                            if (logger.isLoggable(Level.FINE))
                                logger.log(Level.FINE, "Failed to get transaction state.", e);
                        }
                    }
                } catch (ClassNotFoundException e) {
                    // Deserialization failures become unchecked. The outer catch then turns them
                    // into a CreateException.
                    throw new InternalSpaceException(e.toString(), e);
                } catch (IOException e) {
                    throw new InternalSpaceException(e.toString(), e);
                } finally {
                    // Iterators and the context are released on every path. A release failure
                    // throws from finally and replaces any exception already in flight.
                    if (xtnTableIter != null)
                        xtnTableIter.close();
                    if (classTableIter != null)
                        classTableIter.close();
                    try {
                        if (iterCtx != null)
                            contextPool.release(iterCtx);
                    } catch (SAException e) {
                        throw new InternalSpaceException(e.toString(), e);
                    }
                }
            }

            // On any failure before this line, expirationManager is null, hence the null check in
            // the catch.
            expirationManager = new LeaseManager(this, innerSpaceName, fromRebuild);

            if (replicatedSpace) {
                // Recovery is marked pending only if requested, another group member exists, this
                // member's policy enables it, and the space is still empty after loading.
                if (memberRecovery &&
                        clusterPolicy.m_ReplicationPolicy.m_ReplicationGroupMembersNames.size() > 1 &&
                        ((ReplicationPolicy.ReplicationPolicyDescription) clusterPolicy.m_ReplicationPolicy.m_ReplMemberPolicyDescTable.get(
                                clusterPolicy.m_ReplicationPolicy.m_OwnMemberName)).memberRecovery
                        && isSpaceEmpty())
                    recoveryPending = true;

                if (JProperties.getSpaceProperty(innerSpaceName,
                        "engine.sync_on_commit_exceptions", "false").equalsIgnoreCase("true"))
                    syncFailureFatal = true;

                // The replicator is told whether a persistent rebuild happened. A memory-only
                // adapter always passes false.
                replicator = new Replicator(this, clusterPolicy, (fromRebuild && !storage.memoryOnly));
            }

            if (mirrorEnabled && logger.isLoggable(Level.INFO))
                logger.info("Mirror-Service [" + space.serviceName + "] started.");

        } catch (Exception ex) {
            String message = "Failed to init [" + innerSpaceName + "] space.";
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, message, ex);
            // Only the three worker pools and the lease manager are shut down here before the
            // CreateException is thrown.
            entryStore.shutdown();
            taskQueue.shutdown();
            eventQueue.shutdown();
            if (expirationManager != null)
                expirationManager.shutdown();
            throw new CreateException(message + " " + ex.getMessage(), ex);
        }

    }

    /**
     * filterId must be within hasFilters, or the array access throws. Without a filter manager, or
     * without filters for that id, this does nothing.
     */
    public void unregisterFilter(int filterId) {
        if (filterManager != null && filterManager.hasFilters[filterId])
            filterManager.invokeFilters(filterId, false, true, null, (EntryHolder) null);
    }

}
