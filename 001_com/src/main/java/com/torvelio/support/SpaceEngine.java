/*
 * Runs a space's engine. The constructor turns space properties into flags, builds the cache
 * storage, three thread pools, the filter manager, the type table and an optional replicator, then
 * either loads stored entries or rebuilds stored transactions and finishes them. Each client
 * operation builds an EntryHolder or TemplateHolder, runs filters, and matches through the
 * dispatcher or through findEntry, executeOperation, applyToEntry and applyTemplateOperation,
 * holding an OperationContext from contextPool that a finally block releases. Blocking callers
 * wait on an OperationResult monitor that answerTemplate or setAnswer fills. Transactions live in
 * transactionTable and xtnIdTable, guarded by lock, and move through getOrCreateTransaction,
 * prepare2, commit2 and abort.
 */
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
import com.torvelio.core.filters.FilterOperationCodes;
import com.torvelio.core.mirror.MirrorService;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.IStorageAdapter;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.UIDStringFactory;
import com.torvelio.kernel.log.JProperties;
import com.torvelio.kernel.lrmi.MarshObject;
import com.torvelio.kernel.pool.ResourcePool;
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
import com.torvelio.core.InvalidFifoClassException;
import com.torvelio.core.InvalidFifoTemplateException;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.EntryAlreadyInSpaceException;
import com.torvelio.core.client.EntryNotInSpaceException;
import com.torvelio.core.client.EntryVersionConflictException;
import com.torvelio.core.client.IJSpaceProxyListener;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.map.Envelope;
import java.rmi.MarshalledObject;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.server.ServerTransaction;
import com.torvelio.core.DetailedUnusableEntryException;
import java.util.Collection;
import java.util.Iterator;
import com.torvelio.core.DropClassException;
import com.torvelio.core.LeaseProxy;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.client.GSServerTransaction;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.TransactionInfo;
import com.torvelio.core.client.UnderTxnLockedObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javax.transaction.xa.Xid;
import net.jini.core.event.RemoteEvent;
import net.jini.core.transaction.server.TransactionManager;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.JSpaceProxyUtil;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.kernel.ISLHolder;
import com.torvelio.kernel.IStoredList;
import java.util.regex.Pattern;
import com.torvelio.core.NoMatchException;
import com.torvelio.core.TransactionConflictException;
import com.torvelio.core.TransactionNotActiveException;
import com.torvelio.core.cache.PEntry;
import com.torvelio.core.client.NotifyModifiers;
import com.torvelio.core.client.ReadTakeModifiers;
import com.torvelio.core.client.ExternalizableTransaction;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;
import com.torvelio.core.SecurityContext;
import com.torvelio.core.client.UpdateModifiers;
import com.torvelio.core.Constants;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.ISpaceContent;
import com.torvelio.core.SpaceCopyStatus;
import com.torvelio.core.client.BasicTypeInfo;
import com.torvelio.core.client.FinderException;
import com.torvelio.core.client.IDirectSpaceProxy;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.cluster.SyncPacket;
import com.torvelio.core.cluster.sync_replication.SyncReplicationClosedException;

public class SpaceEngine {
    /**
     * Both this logger and _logger further down are obtained with the same logger name, so any
     * level set for that name governs every log call in the engine, whichever of the two fields a
     * method happens to use.
     */
    private static final Logger logger = Logger.getLogger("com.mileren.core.engine");
    /**
     * Assigned inside the constructor's try block right after storage.init. Because it is final,
     * every path out of that block either assigns it or throws. shutdownResources stops it, and
     * copySpaceData and recoverNotifyTemplates read its enabled flag per packet.
     */
    private final ConcurrencyControl concurrencyControl;
    /**
     * Chooses the first subclass that a non-FIFO search in findEntry or findEntries starts from,
     * spreading concurrent searches of one class hierarchy over different subclasses instead of
     * all starting at the first one.
     */
    private final Random random = new Random();
    public CacheEngine storage;
    public ContextPool contextPool;
    public ClusterPolicy clusterPolicy;
    public Replicator replicator;
    public TypeTable2 typeTable;
    /**
     * Maps each ServerTransaction to its XtnEntry. getOrCreateTransaction and the rebuild in the
     * constructor fill it; prepare2, commit2, abort, getTransactions and the lock checks read it,
     * the changes and the state walks being done while holding lock.
     */
    public Hashtable transactionTable;
    /**
     * Global engine monitor. Transaction-table changes and any entry work that may involve a
     * transaction take it first. In this class it is always taken before an entry lock or template
     * lock, never while one is held, and readEnvelope and executeOperation follow that order.
     */
    public Object lock;
    /**
     * Holds the same XtnEntry objects as transactionTable, keyed by each entry's UID string
     * instead of by the transaction; both getOrCreateTransaction and the rebuild put every entry
     * into both tables.
     */
    public Hashtable xtnIdTable;
    /**
     * Template UIDs of take answers already posted to a proxy listener, and operation keys claimed
     * through acquireOperationKey, mapped to the time they were recorded. All compound checks on
     * it run under its own monitor, and answerTemplate refuses a second take answer for a UID
     * found here.
     */
    public Hashtable pendingAnswers;
    /**
     * Set to the current time by writeMultiple's direct path, before and after its storage write,
     * and by every update that applyTemplateOperation completes.
     */
    public volatile long lastTimestamp;
    public Hashtable spaceContents;
    /**
     * Absolute expiration in milliseconds of each local transaction, stored as lease plus now plus
     * 1 by setTransactionExpiration and renewLease. getTransactions subtracts now plus 1 to report
     * the time left, and abort's external path compares now with it.
     */
    public Hashtable localTxnExpirations;
    public ConcurrentHashMap recentDeletes;
    /**
     * UID of each entry updated, directly or under a transaction, mapped to the update time.
     * applyTemplateOperation matches an entry's fields again only when its UID is here or the
     * entry is reached through a shadow; otherwise the caller's match is trusted.
     */
    public ConcurrentHashMap updateTimes;
    /**
     * UIDs being written by writeMultiple's direct path while storage.writeEntries runs. On
     * storage that is not memory-only, findEntry, findEntries and findEntryByUid skip these
     * entries, and writeMultiple removes them again in a finally block.
     */
    public ConcurrentHashMap excludedUids;
    public FilterManager filterManager;
    public FilterTriggerNotifier filterNotifier;
    public ConsumerExecutor pendingAnswersQueue;
    public ConsumerExecutor taskQueue;
    public BusPacketDispatcher dispatcher;
    public ConsumerExecutor eventQueue;
    public UIDStringFactory uidFactory;
    public RemoteEventFactory eventFactory;
    public IdGenerator eventIdGenerator;
    public EntryTransformer entryTransformer;
    public ExpirationTimer expirationManager;
    public EntryCache entryCache;
    public IStubHandler stubHandler;
    public JSpaceImpl space;
    private String runUid;
    /**
     * Static and shared by every engine instance; each constructor sets its field array to an
     * empty array again.
     */
    private static final EntryPacket emptyEntry = new EntryPacket();
    /**
     * Static shared template whose operation is set to 2 (read) by the constructor. readEnvelope
     * passes it to checkLockConflict to decide whether a plain read may see a locked entry.
     */
    private static final TemplateHolder emptyTemplate = new TemplateHolder();
    public boolean recoveryPending;
    public boolean reinsertFailedEntries;
    private boolean serialRemoveSAEntries;
    public boolean syncFailureFatal;
    public boolean enabled = true;
    public boolean allowDirtyRead;
    /**
     * Handed to every SpaceOperationResult built by answerTemplate and waitForTemplateAnswer. The
     * constructor replaces the default of 10 with the retries property and keeps 10 when that
     * value does not parse.
     */
    public int answerRetries = 10;
    /**
     * Retry count given to each NotificationEntry that notifyTemplate queues; read from
     * notifier-retries with a default of 3.
     */
    private int notifierRetries;
    private Object replicationLock;
    public boolean localCacheMode;
    /**
     * Shared instance thrown by applyTemplateOperation after it has already answered the template
     * with a conflict, an error or an empty result, so the caller only learns that the template is
     * finished.
     */
    private static final TemplateDeletedException templateDeletedError = new TemplateDeletedException(null);
    public boolean active = true;
    public RecentFifoManager fifoRecentEntries;
    public Set fifoClassNames;
    public boolean crossXtnsNotifyFifo;
    private boolean sequentialFifoXtns;
    public boolean allTypesIncluded;
    public Set extendedMatchClassNames;
    private int patternCacheSize;
    private boolean stopped;
    private Hashtable pendingTable;
    private LinkedList pendingList;
    public boolean syncReplication;
    private boolean mirrorEnabled = false;
    public MirrorService mirrorService;
    /**
     * Stays -1 until initLoadBalancing finds this member's partition. isPartitioned tests for -1,
     * and isLocalPartition compares entry partitions with it.
     */
    private int partitionId = -1;
    private ILoadBalance loadBalancer;
    /**
     * Pool of 0 to 100 convertors used to marshal and unmarshal XtnInfo and TypeTableEntry
     * records. Every acquire in this class is paired with a release in a finally block, including
     * when getObject fails.
     */
    public ResourcePool convertorPool = new ResourcePool(StreamMarshObjectConvertor.getFactory(), 0, 100);
    public EntryHolder.EntryHolderFactory entryHolderFactory = EntryHolder.EntryHolderFactory.getInstance();
    public TemplateHolder.TemplateHolderFactory templateHolderFactory = TemplateHolder.TemplateHolderFactory.getInstance();

    public SpaceEngine(JSpaceImpl space, String node_name, String innerSpaceName, ClusterPolicy clusterPolicy,
                       IStorageAdapter storageAdapter, boolean rebuildIndexes, boolean memberRecovery,
                       JSpaceAttributes spaceConfig)
            throws CreateException {
        this.space = space;
        this.clusterPolicy = clusterPolicy;

        // engine.local_cache_mode set to true (case ignored) sets localCacheMode. That skips the
        // license checks below and later makes writes require a UID and a positive version, makes
        // updates require a version, and changes how update versions are compared.
        String localCacheModeProperty = JProperties.getSpaceProperty(innerSpaceName,
            "engine.local_cache_mode", "false");
        if (localCacheModeProperty.equalsIgnoreCase("true"))
            this.localCacheMode = true;

        if (!localCacheMode) {
            // A license type of "LE" makes construction fail at once. With a clusterPolicy, any
            // type other than "EE" also fails.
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
            // The time-provider probe runs only when INFO is loggable. Relative time with a
            // storage adapter that is not memory-only, or any Throwable from the probe, sets
            // abort, and the finally block then logs the message and throws RuntimeException with
            // the failure as cause.
            String extraTimeWarrning = null;
            Throwable failure = null;
            boolean abort = false;
            try {
                long time = SystemTime.timeMillis();
                if (SystemTime.isRelativeTime() && !CacheEngine.isMemoryOnlyAdapter(storageAdapter)) {
                    abort = true;
                    extraTimeWarrning = "Limitation - Relative time is currently limited to " +
                            "in-memory space.";
                }
            } catch (Throwable e) {
                failure = e;
                abort = true;
                extraTimeWarrning = String.valueOf(e.getCause());
            } finally {
                // When nothing failed and the time provider is not absolute, its name is logged as
                // successfully initialized instead of a warning.
                if (extraTimeWarrning == null && !SystemTime.isAbsoluteTime())
                    extraTimeWarrning = "<" + SystemTime.getTimeProviderName() + "> initialized successfully";
                if (extraTimeWarrning != null)
                    logger.info("\n\nSystem time-provider:" +
                            "\n[  " + extraTimeWarrning + "  ] ");
                if (abort)
                    throw new RuntimeException(extraTimeWarrning, failure);
            }
        }
        // Storage is created first because contextPool is taken from it, and
        // configureImplicitIndexes, the type table, storage.init and every operation context
        // depend on it.
        storage = new CacheEngine(storageAdapter, this, innerSpaceName);

        contextPool = storage.contextPool;

        transactionTable = new Hashtable();
        lock = new Object();

        xtnIdTable = new Hashtable();

        pendingAnswers = new Hashtable();
        spaceContents = new Hashtable();


        localTxnExpirations = new Hashtable();
        recentDeletes = new ConcurrentHashMap();
        updateTimes = new ConcurrentHashMap();
        excludedUids = new ConcurrentHashMap();

        entryTransformer = new EntryTransformer();
        // These two statics are shared by all engines in the JVM; each construction sets them to
        // the same values again.
        emptyEntry.m_FieldsValues = new Object[0];

        emptyTemplate.m_TemplateOperation = 2;

        // A MirrorService is created only when mirror-service.enabled is true, and only for a
        // space with no clusterPolicy; a clustered mirror fails construction with CreateException.
        mirrorEnabled = Boolean.parseBoolean(JProperties.getSpaceProperty(innerSpaceName,
                "mirror-service.enabled", "false"));

        if (mirrorEnabled) {
            if (clusterPolicy != null) {
                throw new CreateException("The [" + innerSpaceName + "] Mirror-Service can't be created with a clustered schema.");
            }

            mirrorService = new MirrorService(this);
        }

        // The processor and pending-answers pools share engine.min_threads and engine.max_threads
        // (defaults 4 and 64), while the notifier pool reads its own pair. Threads above the core
        // size are dropped after 60000 ms idle.
        String minThreadsProperty = JProperties.getSpaceProperty(innerSpaceName,
                "engine.min_threads", "4");
        String maxThreadsProperty = JProperties.getSpaceProperty(innerSpaceName,
                "engine.max_threads", "64");
        int corePoolSize = Integer.parseInt(minThreadsProperty);
        int maximumPoolSize = Integer.parseInt(maxThreadsProperty);

        long keepAliveTime = 60000L;


        String minNotifyThreadsProperty = JProperties.getSpaceProperty(innerSpaceName,
                "engine.notify_min_threads", "4");
        String maxNotifyThreadsProperty = JProperties.getSpaceProperty(innerSpaceName,
                "engine.notify_max_threads", "64");
        int minNotifyThreads = Integer.parseInt(minNotifyThreadsProperty);
        int maxNotifyThreads = Integer.parseInt(maxNotifyThreadsProperty);


        // eventQueue carries notification work: notifyTemplate queues each NotificationEntry here.
        eventQueue = new ConsumerExecutor(new NotifierTask(innerSpaceName, this), "Notifier", minNotifyThreads,
                maxNotifyThreads, keepAliveTime);

        // engine.threads_higher_priority set to true raises only the processor threads to
        // Thread.MAX_PRIORITY; the other two pools are unaffected.
        int taskPriority = Thread.NORM_PRIORITY;
        if (JProperties.getSpaceProperty(innerSpaceName,
                "engine.threads_higher_priority", "false").equalsIgnoreCase("true"))
            taskPriority = Thread.MAX_PRIORITY;

        // The dispatcher consumes taskQueue and is also called directly by readOrTake and
        // updateInContext through handleRead and handleReadIfExists.
        dispatcher = new BusPacketDispatcher(innerSpaceName, this);

        if (taskPriority == Thread.MAX_PRIORITY) {
            taskQueue = new ConsumerExecutor(dispatcher, "Processor", corePoolSize, maximumPoolSize,
                    taskPriority, keepAliveTime);
        } else {
            taskQueue = new ConsumerExecutor(dispatcher, "Processor", corePoolSize, maximumPoolSize,
                    keepAliveTime);
        }
        // Pending-answer threads run at one above normal priority (6), ahead of normal-priority
        // processor threads.
        int pendingAnswersPriority = Thread.NORM_PRIORITY + 1;
        pendingAnswersQueue = new ConsumerExecutor(new NotificationDispatcher(this), "Pending Answers", corePoolSize,
                maximumPoolSize, pendingAnswersPriority, keepAliveTime);

        // Core threads of all three pools start now rather than on the first task.
        eventQueue.prestartCoreThreads();
        taskQueue.prestartCoreThreads();
        pendingAnswersQueue.prestartCoreThreads();

        boolean replicatedSpace = (clusterPolicy != null && clusterPolicy.m_Replicated);
        // Generated UIDs are prefixed with node:space in a cluster and with "E" otherwise; runUid
        // below is one of them.
        uidFactory = new UIDStringFactory(clusterPolicy != null ? node_name + ":" + innerSpaceName : "E");

        // leaveReplicationGroup and joinReplicationGroup check clusterPolicy before synchronizing
        // on replicationLock, so the monitor exists whenever they reach it.
        if (clusterPolicy != null)
            replicationLock = new Object();

        // use an existing stub handler ?
        if (space.stubHandler != null)
            stubHandler = space.stubHandler;
        else
            createStubHandler(innerSpaceName);

        // set the stub handler on the space
        space.stubHandler = getStubHandler();

        // configureImplicitIndexes reads storage.memoryOnly, so it has to run after the
        // CacheEngine exists.
        configureImplicitIndexes(innerSpaceName, space);
        configureSerializationType(innerSpaceName, space);

        // Create the factory of the remote events the engine sends
        eventFactory = new RemoteEventFactory(space, this);

        eventIdGenerator = new IdGenerator();
        entryCache = new EntryCache(this);

        // One id per engine run. Empty answers of blocking calls carry it as m_RunUID, and
        // acquireOperationKey rejects a sessionId that differs from it, which tells a client that
        // the space restarted.
        runUid = uidFactory.newId(null);

        // The "retries" property sets answerRetries. An unparsable value is logged and the
        // default of 10 is kept.
        try {
            String sRetries = JProperties.getSpaceProperty(innerSpaceName,
                    "retries", "10");
            answerRetries = Integer.parseInt(sRetries);

        } catch (Exception e) {
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, "Failed setting retries retries", e);
        }

        // Unlike retries above, notifier-retries is parsed outside any catch, so a non-numeric
        // value ends construction with NumberFormatException.
        String sNotifierRetries = JProperties.getSpaceProperty(innerSpaceName,
                "notifier-retries", "3");
        notifierRetries = Integer.parseInt(sNotifierRetries);

        // Each flag below is true only for the literal value true, case ignored.
        // engine.reliable_take is set on the space object rather than on the engine; the others
        // set engine fields.
        if (JProperties.getSpaceProperty(innerSpaceName,
                "engine.reliable_take", "true").equalsIgnoreCase("true"))
            space.reliableTake = true;

        if (JProperties.getSpaceProperty(innerSpaceName,
                "engine.reinsert_failed_entries", "true").equalsIgnoreCase("true"))
            reinsertFailedEntries = true;

        // engine.serial_remove_sa_entries (default true) makes a take remove the entry before
        // answering the template; see the take branch of applyTemplateOperation.
        if (JProperties.getSpaceProperty(innerSpaceName,
                "engine.serial_remove_sa_entries", "true").equalsIgnoreCase("true"))
            serialRemoveSAEntries = true;

        // engine.dirty_read lets non-transactional read templates ignore write locks in
        // checkLockConflict and pass the transaction filter in scanTemplates and scanTemplateList.
        if (JProperties.getSpaceProperty(innerSpaceName,
                "engine.dirty_read", "false").equalsIgnoreCase("true"))
            allowDirtyRead = true;

        // Class names treated as FIFO. readMultiple rejects a FIFO template whose class is not in
        // the set, and findEntries skips classes outside it during a FIFO search.
        fifoClassNames = Collections.synchronizedSet(new HashSet());

        // engine.cross_xtns_notify_fifo (default true) makes commit2 call
        // dispatcher.prepareFifoRecentData after every commit.
        if (JProperties.getSpaceProperty(
                innerSpaceName,
                "engine.cross_xtns_notify_fifo", "true").equalsIgnoreCase("true"))
            crossXtnsNotifyFifo = true;

        // The "engine.sequential_fifo_xtns" property drives the sequentialFifoXtns field.
        if (JProperties.getSpaceProperty(innerSpaceName,
                "engine.sequential_fifo_xtns", "true").equalsIgnoreCase("true"))
            sequentialFifoXtns = true;

        // Receives FIFO take and update data from applyTemplateOperation through
        // newTemplateFifoData, newFifoData and storeAndNotify; shutdownResources stops it.
        fifoRecentEntries = new RecentFifoManager(this);

        extendedMatchClassNames = new HashSet();
        // Comma-separated class names, the default single blank meaning none. Empty tokens are
        // skipped, and a "*" token sets allTypesIncluded, empties the set and stops parsing: "a.B,
        // *, c.D" leaves the set empty with allTypesIncluded true, while "a.B, c.D" adds both
        // names.
        String enabledEMClasses = JProperties.getSpaceProperty(innerSpaceName,
                "engine.extended-match.enabled-classes", " ");

        if (!enabledEMClasses.equals(" ")) {
            StringTokenizer st = new StringTokenizer(enabledEMClasses, ",");
            String currName;
            while (st.hasMoreElements()) {
                currName = st.nextToken();
                if (currName == null) continue;
                currName = currName.trim();
                if (currName.length() == 0) continue;
                if (currName.equals("*")) {
                    allTypesIncluded = true;
                    extendedMatchClassNames.clear();
                    break;
                }
                extendedMatchClassNames.add(currName);
            }
        }

        // Bounds the regular-expression cache in getCompiledPattern. 0 is accepted; a negative
        // value ends construction with RuntimeException.
        String cacheSizeValue = JProperties.getSpaceProperty(innerSpaceName,
                "engine.extended-match.regular-expressions-cache-size", "300");

        patternCacheSize = new Integer(cacheSizeValue).intValue();
        if (patternCacheSize < 0)
            throw new RuntimeException("invalid regular-expressions cache " +
                    "size value specified");

        // A RemoteException from filter setup is only logged, whereas a SpaceSecurityException
        // becomes CreateException. The filter configuration is registered with the space, and the
        // filter manager gets the proxy from space.getSpaceProxy(true, null).
        try {
            filterManager = new FilterManager(this, innerSpaceName);
            filterNotifier = new FilterTriggerNotifier(filterManager);
            space.registerFilterConfig(filterManager.filterConfig);
            filterManager.setSpaceProxy(space.getSpaceProxy(true, null));
        } catch (RemoteException e) {
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, "Failed init. Filter Manager. ", e);
        } catch (SpaceSecurityException ex) {
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, "Failed init. Filter Manager. ", ex);
            throw new CreateException(ex.getMessage(), ex);
        }


        // syncReplication mirrors whether the own member uses sync replication. It decides whether
        // write, take, update and transaction steps flush their pending details through
        // performSyncReplication.
        if (clusterPolicy != null && clusterPolicy.m_ReplicationPolicy != null)
            this.syncReplication = this.clusterPolicy.m_ReplicationPolicy.isOwnerMemberHasSyncReplication();


        // Storage properties are filled only for a persistent configuration. The database keys are
        // added only with a non-empty database name, and null string values become empty strings.
        try {
            Properties primaryProps = new Properties();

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
            // Requests mode 2 when rebuildIndexes is set and 1 otherwise; the value storage.init
            // returns, not the request, selects the path below, 2 meaning rebuild.
            int init_result = (rebuildIndexes ? 2 : 1);
            typeTable = new TypeTable2(innerSpaceName, this);
            init_result = storage.init(primaryProps, node_name, innerSpaceName, transactionTable,
                    xtnIdTable, init_result,
                    (replicatedSpace ? clusterPolicy.m_ReplicationPolicy : null));
            // Built here because it needs the initialized storage.
            concurrencyControl = new ConcurrencyControl(innerSpaceName, storage);
            boolean fromRebuild = (init_result == 2);
            typeTable.initialize(fromRebuild);

            // Static clusters set up load balancing, and with it partitionId, before any entry is
            // loaded.
            if (this.clusterPolicy != null && !this.clusterPolicy.isDynamicCluster()) {
                initLoadBalancing();
            }

            // Without rebuild, entries are loaded straight from the adapter using a pooled context
            // that the finally block returns.
            if (!fromRebuild) {
                OperationContext loadCtx = null;
                try {
                    loadCtx = contextPool.acquire();
                    storage.loadEntriesFromAdapter(loadCtx);
                } finally {
                    if (loadCtx != null)
                        contextPool.release(loadCtx);
                }
            } else { // rebuild
                // Rebuild order: stored transactions into both tables, then the stored type table
                // and rebuildFromNames, then the entries, and last each stored transaction is
                // finished by commit or abort, which look it up in transactionTable.
                OperationContext iterCtx = null;
                ISAdapterIterator xtnTableIter = null;
                ISAdapterIterator classTableIter = null;
                try {
                    iterCtx = contextPool.acquire();
                    xtnTableIter = storage.makeXtnTableIter(iterCtx);
                    if (xtnTableIter != null) {
                        MarshObject pkt;
                        // Each stored record is unmarshalled with a pooled convertor; the inner
                        // finally returns the convertor even when getObject throws.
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
                            // transactionTable and by its UID string in xtnIdTable.
                            transactionTable.put(ent.m_Transaction, ent);
                            xtnIdTable.put(ent.m_UIDStr, ent);
                        }
                    }

                    // load the stored type table
                    classTableIter = storage.makeClassTableIter(iterCtx);
                    if (classTableIter != null) {
                        MarshObject pkt;
                        // Stored type entries are put by class name, and rebuildFromNames then
                        // runs once over the complete set.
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

                    OperationContext loadCtx = null;
                    try {
                        loadCtx = contextPool.acquire();
                        storage.loadEntriesFromAdapter(loadCtx);
                    } finally {
                        if (loadCtx != null)
                            contextPool.release(loadCtx);
                    }

                    // engine.rollback_on_tm_failed set to true makes any failure while finishing a
                    // transaction abort it, not only an UnknownTransactionException.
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
                                    try {
                                        commit(ent.m_Transaction.mgr, ent.m_Transaction, true);
                                    } catch (ClusterException ce) {
                                    }
                                }
                            }
                        } catch (Exception e) {
                            try {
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
                    throw new InternalSpaceException(e.toString(), e);
                } catch (IOException e) {
                    throw new InternalSpaceException(e.toString(), e);
                } finally {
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

            // The expiration timer starts after all entries are loaded and is told whether this
            // run was a rebuild.
            expirationManager = new ExpirationTimer(this, innerSpaceName, fromRebuild);

            // recoveryPending needs all of these: memberRecovery requested by the caller, more
            // than one member in the replication group, the own member's policy allowing recovery,
            // and isSpaceEmpty returning true.
            if (replicatedSpace) {
                if (memberRecovery &&
                        clusterPolicy.m_ReplicationPolicy.m_ReplicationGroupMembersNames.size() > 1 &&
                        clusterPolicy.m_ReplicationPolicy.m_ReplMemberPolicyDescTable.get(
                                clusterPolicy.m_ReplicationPolicy.m_OwnMemberName).memberRecovery
                        && isSpaceEmpty())
                    recoveryPending = true;

                if (JProperties.getSpaceProperty(innerSpaceName,
                        "engine.sync_on_commit_exceptions", "false").equalsIgnoreCase("true"))
                    syncFailureFatal = true;

                // The replicator is told to use stored state only when this run was a rebuild on
                // storage that is not memory-only.
                replicator = new Replicator(this, clusterPolicy, (fromRebuild && !storage.memoryOnly));
            }

            if (mirrorEnabled && logger.isLoggable(Level.INFO))
                logger.info("Mirror-Service [" + space.serviceName + "] started.");

        } catch (Exception ex) {
            String message = "Failed to init [" + innerSpaceName + "] space.";
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, message, ex);
            pendingAnswersQueue.shutdown();
            taskQueue.shutdown();
            eventQueue.shutdown();
            if (expirationManager != null)
                expirationManager.shutdown();
            throw new CreateException(message + " " + ex.getMessage(), ex);
        }

    }

    /**
     * Runs the filters registered under filterId once with a null entry, only when a filter
     * manager exists and that id is marked active.
     */
    public void unregisterFilter(int filterId) {
        if (filterManager != null && filterManager.activeFilters[filterId])
            filterManager.invokeFilters(filterId, false, true, null, (EntryHolder) null);
    }
    /**
     * The Logger  object
     */
    private final static Logger _logger = Logger.getLogger("com.mileren.core.engine");
    
    /**
     * A shared empty AnswerPacket object marking operations that were not answered yet.
     */
    final public static AnswerPacket emptyAnswer = new AnswerPacket();

    /*************************************************************************************/
    /************************** Write ****************************************************/
    /*************************************************************************************/

    /**
     * write method
     *
     * @param packet
     * @param txn
     * @param lease
     * @param newRouter
     * @param redoConfirmation
     * @param uid
     * @param cxt
     * @param localXtnLeaseTime the lease time of the local transaction, 0 if none
     */
    public Object write(EntryPacket packet,Transaction txn,long lease,boolean newRouter,
                        RedoConfirmation redoConfirmation, String uid,SpaceContext cxt, long localXtnLeaseTime)
            throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException
    {
        // Not from a local proxy and with newRouterOrig false, so writeInContext resolves the
        // transaction itself through getOrCreateTransaction.
        return write(packet, txn, lease, newRouter, redoConfirmation, uid, cxt,false, localXtnLeaseTime, false);
    }
    public Object write(EntryPacket packet,Transaction txn,long lease,boolean newRouter, RedoConfirmation redoConfirmation, 
                        String uid,SpaceContext cxt, boolean bLocalProxy, long localXtnLeaseTime, boolean newRouterOrig)
            throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException
    {
        // The context lives for the whole write. A failure to acquire it becomes RemoteException,
        // while a failure to release it is only logged so it cannot replace the write's result or
        // exception.
        OperationContext context = null;
        try
        {
            context = contextPool.acquire();
            return writeInContext(context, packet, txn, lease, newRouter, redoConfirmation, uid, cxt, bLocalProxy, localXtnLeaseTime, newRouterOrig);
        }
        catch (SAException sae)
        {
            throw new RemoteException("Failed to getCacheContext for write operation.", sae);
        }
        finally
        {
            try
            {
                if (context != null)
                {
                    contextPool.release(context);
                }
            }
            catch (SAException sae)
            {
                if (_logger.isLoggable(Level.WARNING))
                    _logger.log(Level.WARNING, "Failed freeing SA Context from write operation.", sae);
            }
        }
    }
        
        /**
         * we write the entry using the given cache context
         * @param context the cache context
         * @param packet the entry packet
         * @param txn writing transaction
         * @param lease the entry's lease
         * @param uid the entry UID supplied by the caller, or null
         * @param cxt the space context
         * @param localXtnLeaseTime - the lease time of the local transaction, 0 if none
         * @return the result of the write
         */
        public Object writeInContext(OperationContext context, EntryPacket packet,Transaction txn,long lease,boolean newRouter, 
                                     RedoConfirmation redoConfirmation, String uid,SpaceContext cxt, 
                                     boolean bLocalProxy, long localXtnLeaseTime, boolean newRouterOrig)
                throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException
        {
            // An unknown class fails with UnknownTypeException. The packet's FIFO flag must then
            // equal the type's, so a type is written either always or never in FIFO order.
            TypeTableEntry typeTableEntry = typeTable.lookupEntry(packet, false);

            if (typeTableEntry.m_FifoSupported!=packet.m_FifoOrder)
                throw new InvalidFifoClassException(typeTableEntry.m_ClassName, packet.m_FifoOrder, typeTableEntry.m_FifoSupported);

            // In local-cache mode the caller owns identity and versions: a missing UID or a
            // version of 0 or less is rejected before anything is built.
            if (localCacheMode)
            {
                if (uid == null || packet.m_VersionID <= 0)
                    throw new RuntimeException("UID or VersionID not supplied for write operation in local-cache mode.");
            }

            // If external DS is defined the EntryHolder UID also has to be from client
            if ((storage.isCacheAdapter() || storage.isExternalDataSource()) && !packet.m_Transient)
            {
                if (uid == null)
                    throw new NullPointerException("Write operation failed. UID must be supplied for write operation when using External Data-Source.");
                
                // Also primary key has to be supplied
                if (typeTableEntry._firstIndexesPos >= 0 && 
                    typeTableEntry.m_IndexedFields.length > 0 &&
                    typeTableEntry.m_IndexedFields[typeTableEntry._firstIndexesPos] &&
                    packet.m_FieldsValues[typeTableEntry._firstIndexesPos] == null)
                    throw new NullPointerException("Write operation failed. Primary key must be supplied when using External Data-Source.");
            }
            
            // newRouterOrig true means the caller has already resolved the transaction, as
            // writeMultiple does, so getOrCreateTransaction is not called a second time.
            ServerTransaction serverTxn = (ServerTransaction)txn;
            if (txn != null && !newRouterOrig)
            {
                serverTxn = getOrCreateTransaction(serverTxn, localXtnLeaseTime);
            }
        
            // entry Uid can be only an internal UID (Not client UID.)
            String entryUid = uid == null ? uidFactory.newId(packet.m_ClassName) : uid;
            
            // Ordinary writes always start at version 1; replicated writes and local-cache writes
            // keep the version they carry.
            if ( !newRouter && !localCacheMode )
            packet.m_VersionID = 1;  // in local-cache mode the supplied version is kept
            
            long expTime = ExpirationTimer.toExpirationTime(lease);
            
            // The holder takes the type number from the type table, the resolved transaction and
            // the current time.
            EntryHolder entryHolder = entryHolderFactory.createEntryHolder(packet, entryUid, typeTableEntry.m_ClassNumeration,
                                                                                            expTime, true, serverTxn, SystemTime.timeMillis());
            
            entryHolder.m_NOWriteLease = packet.m_NOWriteLease;
            
            // filters before the write
            if ((!bLocalProxy) && (filterManager.activeFilters[FilterOperationCodes.BEFORE_WRITE]))
            {
                filterManager.invokeFilters(FilterOperationCodes.BEFORE_WRITE, !newRouter, true, cxt,entryHolder);
            }
            
            Object retVal = null;
            EntryAlreadyInSpaceException entryExistException = null;
            try
            {
                // EntryAlreadyInSpaceException is held rather than thrown, so that a take followed
                // by a write of the same UID in one transaction can be turned into an update
                // before the error is reported.
                retVal = dispatcher.processEntryRequest(context, entryHolder, typeTableEntry.m_Replicatable,
                    newRouter, redoConfirmation, bLocalProxy, uid != null, !newRouterOrig);
            }
            catch (EntryAlreadyInSpaceException entryExistEx)
            {
                entryExistException = entryExistEx;
            }
            catch (SAException sae)
            {
                throw new InternalSpaceException(sae.toString(), sae);
            }
            
            // The write becomes an update only when a caller UID and a transaction were given, the
            // write is not replicated, and the existing entry is write-locked by this same
            // transaction with operation 4 or 5, which is how a take under the transaction leaves
            // it.
            if (entryExistException != null && serverTxn != null && uid != null && !newRouter)
            {
                EntryHolder eh = storage.getEntryHolderByUid(entryHolder.m_UID);
                ServerTransaction txnLockOwner = (eh != null ? eh.m_WriteLockOwner : null);
                if (txnLockOwner != null &&
                    (eh.m_WriteLockOperation == 5 ||
                     eh.m_WriteLockOperation == 4)
                    )
                {
                    if (txnLockOwner.equals(serverTxn))
                    {
                        // Same txn already - do update instead of write
                        if (!entryHolder.m_ClassName.equals(eh.m_ClassName))
                            throw new InternalSpaceException("take + write under same transaction: must have the same classname, " +
                                    "UID=" + eh.m_UID +
                                    " originalClass=" + eh.m_ClassName +
                                    " newname=" + entryHolder.m_ClassName, entryExistException);

                        // Version 0 makes applyTemplateOperation skip its version comparison for
                        // this update, because that comparison runs only for versions above 0.
                        packet.m_VersionID = 0;
                        // The update runs in the same context, non-blocking (timeToWait 0), with
                        // modifiers 4096 and dataPathBlock set to newRouterOrig, so the
                        // transaction is not resolved again when the caller already did it.
                        AnswerPacket updateAnswer = updateInContext(context, packet, 
                                                     txn, 
                                                     lease,
                                                     0L, 
                                                     null,
                                                     -1, cxt, false, newRouter,
                                                     redoConfirmation,
                                                     localXtnLeaseTime, 
                                                     4096, newRouterOrig);
                        if (updateAnswer.m_EntryPacket == null)
                            throw new InternalSpaceException("take + write under same transaction: update returned no result, " +
                                    "UID=" + eh.m_UID +
                                    " Class=" + eh.m_ClassName, entryExistException);
                        
                        // The stored holder is fetched again by UID after the update and leased; a
                        // replicated write gets the system-lease flag instead of the holder's own
                        // setting.
                        entryHolder = storage.getEntryHolderByUid(entryHolder.m_UID);
                        entryExistException = null;
                        retVal = expirationManager.createLease(entryHolder,
                                                             entryHolder.m_ExpirationTime,
                                                             newRouter ? true /* system lease */: entryHolder.m_NOWriteLease);
                    }
                }
            }
            
            if (entryExistException != null)
                throw entryExistException;
            
            // filters after the write
            if ((!bLocalProxy) && (filterManager.activeFilters[FilterOperationCodes.AFTER_WRITE]))
            {
                filterManager.invokeFilters(FilterOperationCodes.AFTER_WRITE, !newRouter, true, cxt,entryHolder);
            }
            
            // replicate synchronously what is still pending in the context
            if (syncReplication && context.pendingDetails != null && !context.replicationSent)
                performSyncReplication(context);

            return retVal;
        }
    
    /**
     * Registers a notify template.
     *
     * @param packet the template packet
     * @param txn the transaction
     * @param listener the listener to notify
     * @param lease the registration lease
     * @param handback the handback object
     * @param redoConfirmation
     *
     * @return EventRegistration An instance of <tt>EventRegistration</tt> is returned which encapsulates a
     * registration for event notification.
     *
     * @throws net.jini.core.entry.UnusableEntryException  if the entry is unusable
     * @throws net.jini.core.transaction.TransactionException if the transaction is invalid
     * @throws java.rmi.RemoteException                    if communications fail
     */
    public EventRegistration registerNotify(EntryPacket packet, Transaction txn, RemoteEventListener listener, long lease,
                               MarshalledObject handback, boolean newRouter, RedoConfirmation redoConfirmation, String uid,
                               int ntfType, SpaceContext sc, short []extendedMatchCodes, long timeout, int eventID)
      throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException
  {
      // Class number 0 stands for a template without class; such a template has m_IsNull set and
      // matchFieldsExceptIndex accepts any entry for it.
      int cn = 0;
      //add the classname to the typearray whenever a module subscribe for an event
      if (packet.m_ClassName!= null)
          cn = typeTable.lookupEntry(packet, true).m_ClassNumeration;

      ServerTransaction serverTxn = (ServerTransaction)txn;
      if (txn != null)
      {
          // For notify, the registration timeout is passed as the local transaction lease.
          serverTxn = getOrCreateTransaction(serverTxn, timeout);
      }

      if ( uid == null )  
            uid = uidFactory.newId(packet.m_ClassName); // entry Uid can be only an internal UID (Not client UID.)

      OperationResult oo = new OperationResult();           
      long expTime = ExpirationTimer.toExpirationTime(lease);
      
      // Notify templates are renewable and carry operation 6, the listener, the handback and a
      // fresh event id from eventIdGenerator; the template counts as null when the packet has no
      // class name.
      TemplateHolder templateHolder = templateHolderFactory.createTemplateHolderWithModifiers(packet, uid, cn,  expTime,
                                                         true /*renewable*/ , serverTxn, SystemTime.timeMillis(),
                                                         6, listener, handback,
                                                         packet.m_ClassName == null, eventIdGenerator.nextId(), null, 0,
                                                         false, 0);
      
      
      templateHolder.m_NotifyType = ntfType;
      // A template bound to one entry UID ignores FIFO order and extended match codes.
      if (packet.m_EntryUID != null)
          templateHolder.m_UidToOperateBy = packet.m_EntryUID;
      else
          templateHolder.m_FifoTemplate = packet.m_FifoOrder;
      
      // The event id is stored as the template's token field; in scanTemplateList a notify
      // template with a token is only matched through token lists, and one without only through
      // plain lists.
      templateHolder.m_TokenField = eventID;
      if (templateHolder.m_UidToOperateBy == null)
          templateHolder.m_ExtendedMatchCodes = extendedMatchCodes;

      if (filterManager.activeFilters[FilterOperationCodes.BEFORE_NOTIFY])
      {
          filterManager.invokeFilters(FilterOperationCodes.BEFORE_NOTIFY, !newRouter, true, sc, templateHolder);
      }

      // build an object to send to the dispatcher
      NotifyRegistration2 notifyRegistration = new NotifyRegistration2(oo, templateHolder, serverTxn,
                                                                    listener , handback, newRouter,
                                                                    redoConfirmation);

      // A processor thread performs the registration while this thread waits on oo until a
      // registration or an error is stored. The loop survives spurious wakeups and has no time
      // limit.
      taskQueue.dispatchTask(notifyRegistration);

      synchronized (oo)           // wait for mail box to be filled.
      {
          try
          {
              while (oo.registration == null && oo.error == null)
                  oo.wait();

              if (oo.error != null)
              {
                  // TransactionException and InternalSpaceException are rethrown with their own
                  // type; any other error is wrapped in InternalSpaceException.
                  if (oo.error instanceof TransactionException)
                  {
                      throw (TransactionException) oo.error;
                  }
                  else if (oo.error instanceof InternalSpaceException)
                      throw (InternalSpaceException) oo.error;
                  else
                  {
                      throw new InternalSpaceException(oo.error.getMessage(), oo.error);
                  }
              }
          }
          catch (InterruptedException ie)   // shouldn't happen
          {
              throw new InternalSpaceException(ie.toString(), ie);
          }
      }

      return oo.registration;
  }
    
    /**
     * Reads the value of the corresponding envelope.
     *
     * @param envelope an envelop containing the uid for the corresponding value to read.
     * @return envelope
     * @throws RemoteException
     */
    public Envelope readEnvelope(Envelope envelope) throws
            RemoteException, SAException
    {
        // Cache policy 1 keeps every entry in the cache, so with it, as with memory-only storage,
        // the storage is never read here and no context is needed.
        boolean localview = storage.m_CachePolicy == 1;

        EntryHolder eHolder = storage.getEntryHolderByUid(envelope.m_UID);
        Object entryLock = null;
        OperationContext context = null;
        try
        {
            // On persistent storage with a partial cache a context is acquired, and an entry
            // missing from the cache is read from storage through a temporary holder of the
            // envelope class built from the envelope's fields.
            if (!storage.memoryOnly && !localview)
            {
                context = contextPool.acquire();

                if (eHolder == null)
                {
                    //create a temporary holder
                    EntryHolder tempHolder = new EntryHolder(envelope.m_UID);
                    tempHolder.m_ClassName = Envelope.ENVELOPE_CLASS_NAME;
                    tempHolder.m_FieldsValues = envelope.m_FieldsValues;
                    eHolder = storage.readEntry(context, tempHolder);
                }
            }
            // The lock object is fetched once. The loop repeats when the entry was not possibly
            // transactional at the check but became so under the entry lock, so that case is
            // redone on the global-lock branch.
            while (eHolder != null && !eHolder.m_Deleted)
            {

                if (entryLock == null)
                {
                    entryLock = entryCache.getLockObject(eHolder.m_UID, eHolder, localview);
                }
                // A possibly transactional entry is read with the global lock taken before the
                // entry lock, the same order executeOperation uses, so the two cannot deadlock
                // each other.
                if (eHolder.m_MaybeUnderXtn) //might be under xtn - synchronize on engine
                {
                    synchronized (lock)
                    {
                        synchronized (entryLock)
                        {
                            if (!storage.memoryOnly && !localview)
                            {
                                EntryHolder new_eHolder = storage.readEntry(context, eHolder);
                                if (new_eHolder == null || new_eHolder.m_Deleted)
                                {
                                    return null;
                                }
                                eHolder = new_eHolder;
                            }
                            // An entry found expired is removed here as already propagated, and
                            // the read returns null.
                            if (eHolder.m_ExpirationTime <= SystemTime.timeMillis()) //Expires
                            {
                                TypeTableEntry tte = (TypeTableEntry) typeTable.getTypeTable().get(eHolder.m_ClassName);

                                processEntry(context, eHolder, eHolder.m_ExpirationTime, false,
                                                false, null, tte.m_Replicatable, true);
                                return null;
                            }

                            // A write lock that blocks a plain read, or a take whose owner
                            // committed, makes the read return null instead of waiting.
                            Exception conflict = checkLockConflict(eHolder, emptyTemplate);
                            if (conflict != null)   // Something is in the way, don't read
                            {
                                return null;
                            }

                            envelope.m_FieldsValues = eHolder.m_FieldsValues;
                            envelope.m_VersionID = eHolder.m_VersionID;

                            return envelope;
                        }
                    }
                }
                synchronized (entryLock)
                {
                    if (!storage.memoryOnly && !localview)
                    {
                        EntryHolder new_eHolder = storage.readEntry(context, eHolder);
                        if (new_eHolder == null || new_eHolder.m_Deleted)
                        {
                            return null;
                        }
                        eHolder = new_eHolder;
                    }
                    if (eHolder.m_ExpirationTime <= SystemTime.timeMillis()) //Expires
                    {
                        TypeTableEntry tte = (TypeTableEntry) typeTable.getTypeTable().get(eHolder.m_ClassName);

                        processEntry(context, eHolder, eHolder.m_ExpirationTime, false,
                                         false, null, tte.m_Replicatable, true);
                        return null;
                    }
                    // The entry-lock-only path answers only when the entry is still not under a
                    // transaction; otherwise the loop goes round and takes the global-lock branch.
                    if (!eHolder.m_MaybeUnderXtn)
                    {
                        envelope.m_FieldsValues = eHolder.m_FieldsValues;
                        envelope.m_VersionID = eHolder.m_VersionID;

                        return envelope;
                    }
                }
            }
            return null;
        }
        finally
        {
            // The lock is released using the UID of the holder last assigned to eHolder.
            if (context != null)
                contextPool.release(context);
            if (entryLock != null)
                entryCache.releaseLockObject(eHolder.m_UID, localview);
        }
    }

    /*************************************************************************************/
    /************************** Read/read_if/take/take_if ********************************/
    /*************************************************************************************/
    /**
     * @param packet  - template to find
     * @param txn
     * @param readTimeout  - read timeout
     * @param ifExists - whether the operation is an if-exists operation
     * @param take - whether the operation is a take
     * @param proxy an asynchronous batch call
     * @param cxt - space context of the operation
     * @param newRouter
     * @param redoConfirmation
     * @param localXtnLeaseTime the lease time of the local transaction, 0 if none
     *
     * @return AnswerPacket the answer packet for the entry matched by the template
     *
     * @throws net.jini.core.entry.UnusableEntryException  if the entry is unusable
     * @throws net.jini.core.transaction.TransactionException if the transaction is invalid
     * @throws java.rmi.RemoteException                    if communications fail
     */
    public AnswerPacket readOrTake(EntryPacket packet, Transaction txn, long readTimeout, boolean ifExists, boolean take,
                                   IJSpaceProxyListener proxy, int proxyAnswerId, SpaceContext cxt, boolean returnOnlyUid, 
                                   short [] extendedMatchCodes, boolean newRouter, RedoConfirmation redoConfirmation, long localXtnLeaseTime, int operationModifiers)
            throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException
    {
        TypeTableEntry typeTableEntry = null;
        int cn = 0;
        //add the classname to the typearray whenever a user use a template
        if (packet.m_ClassName != null)
        {
            // lookupEntry with true adds the class to the type table when it is new, as the
            // comment above says. A template without class leaves typeTableEntry null and cn 0.
            typeTableEntry = typeTable.lookupEntry(packet, true);
            cn = typeTableEntry.m_ClassNumeration;
        }

        // A FIFO template must name a FIFO type; a template bound to one UID is never FIFO.
        if (packet.m_EntryUID == null)
        {
            if (packet.m_FifoOrder && !typeTableEntry.m_FifoSupported)
                throw new InvalidFifoTemplateException(packet.m_ClassName);
        }
        else
            packet.m_FifoOrder = false;
        
        ServerTransaction serverTxn = (ServerTransaction)txn;
        if (txn != null)
        {
            serverTxn = getOrCreateTransaction(serverTxn, localXtnLeaseTime);
        }

        String uid = null;
        // Only a blocking call (readTimeout != 0) gets a template UID, and that UID is returned on an empty
        // answer below.
        if (readTimeout != 0)//non-blocking optimization
        {
            uid = uidFactory.createUIDFromCounter();
        }

        // oo carries the replication flag and redo confirmation to applyTemplateOperation, which
        // reads them back as fromRepl for a non-blocking take and for every update.
        OperationResult oo = new OperationResult();
        oo.answer = emptyAnswer;// init to empty
        oo.newRouter = newRouter;
        oo.redoConfirmation = redoConfirmation;
        
        // readTimeout serves as both the wait time and the template's expiration.
        long expTime = ExpirationTimer.toExpirationTime(readTimeout);

        // The template starts with operation -1 and gets its real operation below. It is not
        // renewable, expires readTimeout ms from now, and has no notify listener.
        TemplateHolder templateHolder = templateHolderFactory.createTemplateHolderWithModifiers(packet, uid, cn,  expTime,
                false,/* renewable*/ serverTxn, SystemTime.timeMillis(), -1,
                null /* notifyListener */, null /* notifyHandback */, packet.m_ClassName == null,
                0L /*registrationIdentifier*/, proxy, proxyAnswerId, returnOnlyUid, operationModifiers);
        

        //for entry UID or classname
        if (packet.m_EntryUID != null)
        {
            templateHolder.m_UidToOperateBy = packet.m_EntryUID;
            templateHolder.m_VersionID = packet.m_VersionID;

        }
        else
            templateHolder.m_FifoTemplate = packet.m_FifoOrder;

        //for extended match codes
        if (extendedMatchCodes != null && templateHolder.m_UidToOperateBy == null)
        {
            templateHolder.m_ExtendedMatchCodes = extendedMatchCodes;
        }
        
        templateHolder.m_aHolder = oo;
        templateHolder.m_IsAnswerHolder = true;

        if (!ifExists && !take)                     // read
            templateHolder.m_TemplateOperation = 2;
        else if (!ifExists && take)    // take
            templateHolder.m_TemplateOperation = 4;
        else if (ifExists && !take)    // read_ie
            templateHolder.m_TemplateOperation = 3;
        else if (ifExists && take)     // take_ie
            templateHolder.m_TemplateOperation = 5;


        // BEFORE_TAKE or BEFORE_READ filters run on the template before any search starts; with
        // newRouter the second argument is false.
        if (take)
        {
            // invoke filters for take operations
            if (filterManager.activeFilters[FilterOperationCodes.BEFORE_TAKE])
            {
                filterManager.invokeFilters(FilterOperationCodes.BEFORE_TAKE, !newRouter, true, cxt, templateHolder);
            }
        }
        else
        {
            // invoke filters for read operations
            if (filterManager.activeFilters[FilterOperationCodes.BEFORE_READ])
            {
                filterManager.invokeFilters(FilterOperationCodes.BEFORE_READ, !newRouter, true, cxt, templateHolder);
            }
        }
        
        // the dispatcher's handleRead is the if-exists search (it waits only on conflicting
        // transactions); handleReadIfExists registers the template and waits for a match
        if (ifExists)
        {
            // handleRead runs in a context taken from the pool for this call.
            OperationContext readContext = null;
            try
            {
                // The context is released as soon as handleRead returns; the waiting below holds
                // no context.
                readContext = contextPool.acquire();
                dispatcher.handleRead(readContext, oo, templateHolder);
            }
            catch (SAException sae)
            {
                throw new InternalSpaceException(sae.toString(), sae);
            }
            finally
            {
                try
                {
                    if (readContext != null)
                        contextPool.release(readContext);
                }
                catch (SAException sae)
                {
                    throw new InternalSpaceException(sae.toString(), sae);
                }
            }
        }
        else
        {
            // The waiting path acquires no context here.
            dispatcher.handleReadIfExists(oo, templateHolder);
        }

        boolean cancelTemplate = false;

        synchronized (oo)
        {
            try
            {
                // answer at once if requested and nothing was answered yet
                if (oo.committed && (oo.answer == emptyAnswer) && (oo.error == null))
                {
                    if (!ifExists)
                        answerTemplate(templateHolder, null, null);
                    else
                        answerTemplate(templateHolder, null, null, true);
                }

                if (readTimeout != 0)
                {
                    long startTime = SystemTime.timeMillis();
                    long waitTime = readTimeout;
                    while (oo.answer == emptyAnswer && oo.error == null)
                    {
                        // The remaining time is measured from the start, so wakeups do not extend
                        // the total. For example, with readTimeout = 1000 and a wakeup at 400 ms, the next
                        // wait is 600 ms.
                        waitTime = readTimeout - (SystemTime.timeMillis() - startTime);

                        if (waitTime > 0L)
                        {
                            oo.wait(waitTime);
                            continue;
                        }

                        // timeout expired
                        if (isFromClusteredProxy(templateHolder))
                        {
                            cancelTemplate = true;
                            break;
                        }
                        // Any other timeout posts a new empty AnswerPacket, which differs from
                        // emptyAnswer and ends the loop.
                        if ((oo.answer == emptyAnswer) && (oo.error == null))
                            oo.answer = new AnswerPacket(null, null, null, false);
                    } // while
                }

                if (oo.error != null)
                {
                    rethrowAnswerError(oo);
                }
 
                // Non-blocking calls return whatever oo holds, which is emptyAnswer itself when
                // nothing was posted.
                if (readTimeout == 0)
                    return oo.answer;
                
                if (!cancelTemplate)
                {
                    // An empty answer from a blocking call carries the template UID and this
                    // engine's runUid, which acquireOperationKey checks later.
                    if (oo.answer.m_EntryPacket == null)
                    {
                        oo.answer.m_TemplateUID = uid;
                        oo.answer.m_RunUID = runUid;
                    }
                    return oo.answer;
                }
            }
            catch (InterruptedException ie)   // shouldn't happen
            {
                if (_logger.isLoggable(Level.SEVERE) )
                {
                    _logger.log(Level.SEVERE, ie.toString(), ie);
                }
                throw new InternalSpaceException(ie.toString(), ie);
            }
        }
        
        boolean localview = true;

        // Cancel path, reached only after a clustered-proxy timeout. The template lock is taken
        // before oo, and the test is repeated under both because a match may have been posted
        // after the wait ended.
        Object entryLock = entryCache.getLockObject(templateHolder.m_UID, templateHolder, localview);
        OperationContext context = null;

        try
        {
            synchronized (entryLock)
            {
                synchronized (oo)
                {
                    // the following is true if no match occoured while locks held
                    if ((oo.answer == emptyAnswer) && (oo.error == null))
                    {
                        // Clearing m_IsAnswerHolder stops answerTemplate from filling oo
                        // afterwards; the template is removed unless it is already deleted.
                        templateHolder.m_IsAnswerHolder = false;
                        oo.answer = new AnswerPacket(null, null, null, false);
                        if (!templateHolder.m_Deleted)
                        {
                            context = contextPool.acquire();
                            removeTemplate(context, templateHolder, 0L, false, null);
                        }
                    }
                }
            }
            if (oo.error != null)
            {
                rethrowAnswerError(oo);
            }
            return oo.answer;
        }
        catch (SAException sae)
        {
            throw new InternalSpaceException(sae.toString(), sae);
        }
        finally
        {
           //unlock
           if (entryLock != null)
               entryCache.releaseLockObject(templateHolder, localview);
            try
            {
                if (context != null)
                    contextPool.release(context);
            }
            catch (SAException sae)
            {
                throw new InternalSpaceException(sae.toString(), sae);
            }
        }
    }

    /**
     * Rethrows oo.error keeping its type for TransactionException, InternalSpaceException,
     * EntryVersionConflictException and EntryNotInSpaceException; any other error is wrapped in
     * InternalSpaceException.
     */
    private void rethrowAnswerError(OperationResult oo )
    throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException {
        if (oo.error instanceof TransactionException) {
            throw (TransactionException) oo.error;
        } else if (oo.error instanceof InternalSpaceException){
            throw (InternalSpaceException) oo.error;
        } else if (oo.error instanceof EntryVersionConflictException) {
            throw (EntryVersionConflictException) oo.error;
        } else if (oo.error instanceof EntryNotInSpaceException) {
            throw (EntryNotInSpaceException) oo.error;
        } else {
            throw new InternalSpaceException(oo.error.toString(), oo.error);
        }
    }

    /*************************************************************************************/
    /************************** Check if entry is valid **********************************/
    /*************************************************************************************/
    public void checkEntry(EntryPacket packet) throws UnusableEntryException, RemoteException
    {
        // Validates a packet without storing it: the type must be known, the class is registered
        // with storage, and the FIFO flag must match the type. An unknown type surfaces as
        // InternalSpaceException.
        try
        {
            TypeTableEntry typeTableEntry = typeTable.lookupEntry(packet, false);
            storage.registerClass(typeTableEntry.m_ClassNumeration, typeTableEntry.m_ClassName);
            if (typeTableEntry.m_FifoSupported!=packet.m_FifoOrder)
                throw new InvalidFifoClassException(packet.m_ClassName, packet.m_FifoOrder, typeTableEntry.m_FifoSupported);
        }
        catch (UnknownTypeException ute)
        {
            throw new InternalSpaceException(ute.toString(), ute);
        }
    }

    public Hashtable auxiliaryTable;

    public Hashtable additionalTable;

    public ConsumerExecutor workQueue;


    /**
     * Write multiple entries to space.
     */
    public Object[] writeMultiple(EntryPacket[] entryPackets, Transaction txn, long lease,
                                  SpaceContext sc, long localXtnLeaseTime) throws TransactionException,
            UnusableEntryException, UnknownTypeException, RemoteException {
        // Every packet is validated before anything is written, so an unknown type or FIFO
        // mismatch fails the whole call with nothing stored.
        boolean[] isReplicable = new boolean[entryPackets.length];
        int[] typesCodes = new int[entryPackets.length];
        boolean hasSuppliedUid = false;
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
                // Stays false when there is no replicator. Otherwise full replication makes every entry
                // replicable, whatever its type says.
                isReplicable[i] = replicator.fullReplication || type.m_Replicatable;
            }

            if (isReplicable[i]) {
                replicatable = true;
            }
            if (entryPackets[i].m_EntryUID != null) {
                hasSuppliedUid = true;
            }
        }
        ServerTransaction serverTxn = (ServerTransaction) txn;
        if (txn != null) {
            serverTxn = getOrCreateTransaction(serverTxn, localXtnLeaseTime);
        }
        Object[] results = new Object[entryPackets.length];
        // A redo log entry is needed when any packet is replicable and storage keeps a redo log.
        boolean needsRedo = replicatable && storage.redoLog != null ? true : false;
        try {
            context = contextPool.acquire();
            // With sync replication on, the context marks replication as required, and the finally
            // block flushes what it collected.
            if (syncReplication)
                context.syncReplicationRequired = true;

            // Direct path: no transaction, storage that is not memory-only, no caller UIDs, no
            // redo and no FIFO types. Holders are built and filtered here and stored by one
            // storage.writeEntries call instead of one writeInContext per packet.
            if (serverTxn == null && !storage.memoryOnly &&
                    !hasSuppliedUid && !needsRedo && !fifo) {
                long curTimeStamp = SystemTime.timeMillis();
                long expTime = ExpirationTimer.toExpirationTime(lease);

                //~ entryPackets
                EntryHolder[] eHolders = new EntryHolder[entryPackets.length];
                EntryHolder[] eClones = new EntryHolder[entryPackets.length];
                for (int i = 0; i < entryPackets.length; i++) {
                    //validate that the entry uid is not already in use
                    if (entryPackets[i].m_EntryUID != null && storage.getState().entries.containsKey(entryPackets[i].m_EntryUID))
                        throw new RuntimeException("invalid entry in write multiple request- UID already exist entryPacket= " + entryPackets[i]);

                    // Each packet's version is forced to 1, as in a plain write.
                    entryPackets[i].m_VersionID = 1;

                    eHolders[i] = entryHolderFactory.createEntryHolder(entryPackets[i]
                            , (entryPackets[i].m_EntryUID == null ? uidFactory.newId(entryPackets[i].m_ClassName) : entryPackets[i].m_EntryUID)
                            , typesCodes[i]
                            , expTime
                            , true
                            , serverTxn
                            , curTimeStamp);

                    eHolders[i].m_NOWriteLease = entryPackets[i].m_NOWriteLease;

                    // All holders share one timestamp as creation time and SCN.
                    eHolders[i].m_SCN = curTimeStamp;

                    //create clone before the entry will be actually inserted into space
                    eClones[i] = entryHolderFactory.createEntryHolder(eHolders[i]);

                    if (filterManager.activeFilters[FilterOperationCodes.BEFORE_WRITE])
                        filterManager.invokeFilters(FilterOperationCodes.BEFORE_WRITE, true, true, sc, eHolders[i]);


                }
                lastTimestamp = curTimeStamp;

                // The UIDs stay hidden from searches while writeEntries runs; the finally block
                // removes them again whether or not the write succeeded.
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

                if (filterManager.activeFilters[FilterOperationCodes.AFTER_WRITE])
                    for (int i = 0; i < eHolders.length; i++)
                        filterManager.invokeFilters(FilterOperationCodes.AFTER_WRITE, true, true, sc, eHolders[i]);


                //~leases
                for (int i = 0; i < eHolders.length; i++) {
                    results[i] = expirationManager.createLease(eHolders[i], eHolders[i].m_ExpirationTime, eHolders[i].m_NOWriteLease);

                    //~listener notify
                    EntryHolder eClone = eClones[i];
                    if (storage.hasReadTemplates() || storage.hasWriteNotify())
                        taskQueue.dispatchTask(entryTransformer.createUpdateEvent(eHolders[i]
                                , serverTxn, true, eClone));
                }
                return (results);
            }

            // Transactional path: the whole batch runs under the global lock after one check that
            // the transaction is known and active, and because commit2 and abort also take that
            // lock, neither can run between two packets.
            if (serverTxn != null) {
                //Obtain transaction table lock and start atomic transaction state check and
                //operation segment processing
                synchronized (lock) {
                    XtnEntry xtnEntry = (XtnEntry) transactionTable.get(serverTxn);
                    //Check if transaction is still active
                    if (xtnEntry == null)
                        throw new TransactionException("The transaction is not active: "
                                + serverTxn);

                    if (!xtnEntry.m_Active)
                        throw new TransactionException("The transaction is not active: "
                                + serverTxn);

                    // newRouterOrig true stops writeInContext from resolving the transaction
                    // again. A failure ends the loop, and packets written before it are not undone
                    // here.
                    for (int i = 0; i < entryPackets.length; i++)
                        results[i] = writeInContext(context, entryPackets[i], serverTxn
                                , lease, false, null
                                , entryPackets[i].m_EntryUID
                                , sc, false
                                , localXtnLeaseTime
                                , true);
                    return (results);
                }
            } else {
                // Without a transaction, and when the direct path does not apply, packets are
                // written one by one in the shared context.
                for (int i = 0; i < entryPackets.length; i++)
                    results[i] = writeInContext(context, entryPackets[i], serverTxn
                            , lease, false, null
                            , entryPackets[i].m_EntryUID
                            , sc, false
                            , localXtnLeaseTime
                            , true);

                return (results);
            }

        } catch (SAException e) {
            // SAException while acquiring the context
            throw new RemoteException("Failed to getCacheContext for writeMultiple operation.", e);
        } finally {
            // Pending sync replication is flushed even when a write failed, and the context is
            // released after it in an inner finally.
            if (context != null) {
                try {
                    if (syncReplication && context.pendingDetails != null)
                        performSyncReplication(context);
                } finally {
                    try {
                        contextPool.release(context);
                    } catch (SAException e) {
                        if (_logger.isLoggable(Level.WARNING))
                            _logger.log(Level.WARNING, "Failed freeing SA Context from WriteMultiple operation.", e);
                    }
                }
            }
        }
    }


    public EntryPacket[] readMultiple(EntryPacket template, Transaction txn, boolean take, int maxEntries,
                                      SpaceContext sc, boolean returnOnlyUid, short[] extendedMatchCodes,
                                      Object[] rangeValues, long localXtnLeaseTime, int readModifiers)
            throws TransactionException, UnusableEntryException, UnknownTypeException,
            RemoteException {
        int typeId = 0;
        OperationContext context = null;
        // A maxEntries of 0 or less is rejected with RemoteException.
        if (maxEntries <= 0)
            throw new RemoteException("Max entries value should be greater then zero.");
        boolean isFifoSearch = false;
        if (template.m_ClassName != null) {
            TypeTableEntry type = typeTable.lookupEntry(template, true);
            typeId = type.m_ClassNumeration;
        }

        // A FIFO template must name a class in fifoClassNames; a template with a UID list is never
        // FIFO.
        if (template.m_MultipleUIDs == null) {
            isFifoSearch = template.m_FifoOrder;
            if (isFifoSearch && !fifoClassNames.contains(template.m_ClassName))
                throw new InvalidFifoTemplateException(template.m_ClassName);

        }
        else
            template.m_FifoOrder = false;

        ServerTransaction serverTxn = (ServerTransaction) txn;
        if (serverTxn != null) {
            serverTxn = getOrCreateTransaction(serverTxn, localXtnLeaseTime);
        }
        OperationResult result = new OperationResult();
        result.answer = emptyAnswer;
        Collection eHolders;

        // Take and read differ in the template operation (4 vs 2), in the filter
        // stages used before (13 vs 11) and after (14 vs 12), and in whether sync replication is
        // required.
        int templateOperation = take ? 4 : 2;

        // The template has no UID and a lease of 0; findEntries only scans the entries present now
        // and never waits.
        TemplateHolder aHolder = templateHolderFactory.createTemplateHolderWithModifiers(template
                , null
                , typeId
                , ExpirationTimer.toExpirationTime(0L /* lease */)
                , false
                , serverTxn
                , SystemTime.timeMillis()
                , templateOperation
                , null
                , null
                , template.m_ClassName == null
                , 0L /* event id */
                , null /* listener */
                , 0
                , returnOnlyUid /* return only uid */
                , readModifiers     /* modifiers */);


        // The UID list is copied only for a template without class. A classed template with UIDs
        // is searched like an ordinary template, with FIFO off and extended match codes kept.
        if (template.m_MultipleUIDs != null) {
            if (aHolder.m_IsNull)
                aHolder.m_MultipleUIDs = template.m_MultipleUIDs;
        } else
            aHolder.m_FifoTemplate = template.m_FifoOrder;

        // Extended match codes and range values are set only when the search is not by UIDs.
        if (extendedMatchCodes != null && aHolder.m_MultipleUIDs == null) {
            aHolder.m_ExtendedMatchCodes = extendedMatchCodes;
            aHolder.m_RangeValues = rangeValues;
        }

        aHolder.m_aHolder = result;
        aHolder.m_IsAnswerHolder = true;

        int stage = take ? FilterOperationCodes.BEFORE_TAKE_MULTIPLE : FilterOperationCodes.BEFORE_READ_MULTIPLE;

        if (filterManager.activeFilters[stage])
            filterManager.invokeFilters(stage, true, true, sc, aHolder);

        try {

            context = contextPool.acquire();
            // The context requires synchronous replication only for takes.
            if (syncReplication && take)
                context.syncReplicationRequired = true;

            // FIFO setup happens only with sequential FIFO transactions. It records the storage FIFO
            // position when the search starts.
            if (isSequentialFifoXtns()) {
                // The FIFO transaction number recorded at search start is what checkFifoSearch
                // later compares entry lock numbers against.
                if (aHolder.isFifoSearch()) {
                    context.prepareFifoSearch();
                    aHolder.setFifoXtnNumberOnSearchStart(storage.getLastFifoXtnNumber());
                    aHolder.setInitialFifoSearchActive();
                }
            }
            // findEntries returns the answer packets posted for each match, not the entry holders.
            eHolders = findEntries(context, aHolder, maxEntries);

            EntryPacket[] entries;


            // With returnOnlyUid the result is one packet holding all matched UIDs: two matches
            // give a one-element array whose packet carries both UIDs.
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
            stage = take ? FilterOperationCodes.AFTER_TAKE_MULTIPLE : FilterOperationCodes.AFTER_READ_MULTIPLE;

            if (filterManager.activeFilters[stage])
                for (Iterator iter = eHolders.iterator(); iter.hasNext(); )
                    filterManager.invokeFilters(stage, true, true, sc, (EntryPacket) iter.next());

            return entries;

        } catch (TemplateDeletedException e) {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, "Internal error. ", e);
            return null;
        } catch (SAException e) {
            throw new RemoteException("Failed to getCacheContext.", e);
        } finally {
            if (context != null) {
                try {
                    if (syncReplication && context.pendingDetails != null)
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
                     SpaceContext sc, long localXtnLeaseTime, short[] extendedMatchCodes, int readModifiers) throws UnusableEntryException, UnknownTypeException,
            TransactionException, RemoteException {
        int typeId = 0;
        OperationContext context = null;
        if (template.m_ClassName != null) {
            TypeTableEntry type = typeTable.lookupEntry(template, true);
            typeId = type.m_ClassNumeration;
        }


        // The transaction is used as given, without getOrCreateTransaction, so counting never
        // joins or registers it.
        ServerTransaction serverTxn = (ServerTransaction) txn;

        String e_uid = uidFactory.createUIDFromCounter();
        // A read template (operation 2) with its own counter UID; BEFORE_READ filters see it as
        // they would see a read.
        TemplateHolder aHolder = templateHolderFactory.createTemplateHolderWithModifiers(template
                , e_uid
                , typeId
                , ExpirationTimer.toExpirationTime(0L /* lease */)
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
                , false /* return only uid */
                , readModifiers     /* modifiers */);

        template.m_FifoOrder = false; //dont allow fifo

        if (extendedMatchCodes != null && aHolder.m_UidToOperateBy == null)
            aHolder.m_ExtendedMatchCodes = extendedMatchCodes;

        int stage = FilterOperationCodes.BEFORE_READ;
        if (filterManager.activeFilters[stage])
            filterManager.invokeFilters(stage, true, true, sc, aHolder);


        try {
            context = contextPool.acquire();

            // Counting itself is left to storage.countMatchingEntries with the template and
            // transaction.
            return storage.countMatchingEntries(context, aHolder, serverTxn);
        } catch (SAException e) {
            throw new InternalSpaceException(e.getMessage(), e);
        } finally {
            try {
                if (context != null)
                    contextPool.release(context);
            } catch (SAException e) {
                throw new InternalSpaceException(e.getMessage(), e);
            }
        }
    }

    public void remove(EntryPacket template, Transaction txn, SpaceContext sc,
                       short[] extendedMatchCodes, long localXtnLeaseTime) throws UnusableEntryException, UnknownTypeException,
            TransactionException, RemoteException {
        // A single-UID template becomes a non-blocking take through readOrTake; any other template
        // becomes a take-multiple without limit. Removed entries are not returned, and the space
        // context reaches only the multiple path.
        if (template.m_MultipleUIDs == null && template.m_EntryUID != null)
            readOrTake(template, txn, 0L, false, true
                    , null, 0, null, false
                    , extendedMatchCodes, false
                    , null, localXtnLeaseTime, 0);
        else
            readMultiple(template, txn, true /* take */, Integer.MAX_VALUE /* max entries */, sc,
                    false /* returnOnlyUid */, extendedMatchCodes, null /* range values */, localXtnLeaseTime, 0 /* read modifiers */);
    }

    /**
     * Find entry and replace it with the new one.
     */
    public AnswerPacket update(EntryPacket template, Transaction txn, long lease
            , long timeToWait, IJSpaceProxyListener listener
            , int proxyAnswerId, SpaceContext sc, boolean firstPhase,
                               boolean newRouter
            , RedoConfirmation redoConfirmation,
                               long localXtnLeaseTime, int modifier)
            throws UnusableEntryException, UnknownTypeException, TransactionException, RemoteException {
        // dataPathBlock false, so updateInContext resolves the transaction itself.
        return updateWithContext(template, txn, lease, timeToWait, listener,
                proxyAnswerId, sc, firstPhase,
                newRouter, redoConfirmation, localXtnLeaseTime, modifier, false);
    }

    private AnswerPacket updateWithContext(EntryPacket template, Transaction txn, long lease
            , long timeToWait, IJSpaceProxyListener listener
            , int proxyAnswerId, SpaceContext sc, boolean firstPhase,
                                           boolean newRouter
            , RedoConfirmation redoConfirmation,
                                           long localXtnLeaseTime, int modifiers, boolean dataPathBlock)
            throws UnusableEntryException, UnknownTypeException, TransactionException, RemoteException {
        // Same context handling as write: acquire failures become RemoteException, release
        // failures are only logged.
        OperationContext context = null;
        try {
            context = contextPool.acquire();
            return (updateInContext(context, template, txn, lease, timeToWait, listener,
                    proxyAnswerId, sc, firstPhase,
                    newRouter, redoConfirmation, localXtnLeaseTime, modifiers, dataPathBlock));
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
            , int proxyAnswerId, SpaceContext sc, boolean firstPhase,
                                        boolean newRouter
            , RedoConfirmation redoConfirmation,
                                        long localXtnLeaseTime, int modifiers, boolean dataPathBlock)
            throws UnusableEntryException, UnknownTypeException, TransactionException, RemoteException {
        // The UID is mandatory because an update targets exactly one entry; local-cache mode also
        // needs the caller's version.
        if (template.m_EntryUID == null)
            throw new DetailedUnusableEntryException("Update: UID must be supplied for updated entry.");

        if (localCacheMode) {
            if (template.m_VersionID == 0)
                throw new DetailedUnusableEntryException("Update: Local-Cache mode, versionID must be supplied for updated entry");
        }


        int typeId = typeTable.lookupEntry(template, false).m_ClassNumeration;
        ServerTransaction serverTxn = (ServerTransaction) txn;
        // dataPathBlock true means the caller already resolved the transaction, as updateMultiple
        // does.
        if (!dataPathBlock && serverTxn != null) {
            serverTxn = getOrCreateTransaction(serverTxn, localXtnLeaseTime);
        }


        String e_uid = null;
        if (timeToWait != 0) {
            e_uid = uidFactory.createUIDFromCounter();
        }

        OperationResult result = new OperationResult();
        result.answer = emptyAnswer;
        result.newRouter = newRouter;
        result.redoConfirmation = redoConfirmation;

        EntryHolder updatedEntry;
        String eUID = template.m_EntryUID;
        // A lease of 0 means expiration time 0, not toExpirationTime(0).
        long expirationTime = lease != 0 ? ExpirationTimer.toExpirationTime(lease) : 0;
        // The replacement holder is built without transaction. applyTemplateOperation later sets
        // its version and, when its expiration is 0, copies the entry's current expiration into
        // it.
        updatedEntry = entryHolderFactory.createEntryHolder(template, eUID, typeId, expirationTime, false,
                null, SystemTime.timeMillis());

        //filter OP_PRE_UPDATE
        if (!newRouter && filterManager.activeFilters[FilterOperationCodes.BEFORE_UPDATE])
            filterManager.invokeFilters(FilterOperationCodes.BEFORE_UPDATE, true, true, sc, updatedEntry);


        // Update template: operation 7, class number 0, bound to the entry UID, carrying the
        // replacement holder and the expected version, and expiring timeToWait ms from now.
        TemplateHolder aHolder = new TemplateHolder(template
                , e_uid
                , 0
                , ExpirationTimer.toExpirationTime(timeToWait)
                , false
                , serverTxn
                , SystemTime.timeMillis()
                , 7
                , null
                , null
                , template.m_ClassName == null
                , 0L    //eventId
                , listener
                , proxyAnswerId
                , false/* returnOnlyUid */
                , modifiers /* modifiers */);
        aHolder.m_UidToOperateBy = template.m_EntryUID;
        aHolder.m_UpdatedEntry = updatedEntry;
        aHolder.m_VersionID = template.m_VersionID;
        aHolder.m_aHolder = result;
        aHolder.m_IsAnswerHolder = true;

        // Matching runs in the caller's context rather than a new one.
        dispatcher.handleRead(context, result, aHolder);

        boolean fromClusteredProxy = false;
        synchronized (result) {
            try {
                // Same committed shortcut as readOrTake: a committed result with nothing posted
                // gets an empty answer, with useSCN true.
                if (result.committed && result.answer == emptyAnswer && result.error == null)
                    answerTemplate(aHolder, null /* original template */
                            , null /* sa */, true);
                // The wait mirrors readOrTake: each pass waits timeToWait minus the time already
                // spent. At timeout a clustered-proxy template goes to the cancel path, any other
                // gets an empty answer.
                if (timeToWait != 0) {
                    long startWaitTime = SystemTime.timeMillis();
                    long currentTime = 0;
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
                // Non-blocking updates run AFTER_UPDATE filters with the answered packet and the
                // requested one, unless the update came by replication.
                if (timeToWait == 0) {
                    if (result.answer != null) {
                        if (!newRouter && filterManager.activeFilters[FilterOperationCodes.AFTER_UPDATE])
                            filterManager.invokeFilters(FilterOperationCodes.AFTER_UPDATE, true, true, sc, new EntryPacket[]{result.answer.m_EntryPacket, template});
                    }
                    return (result.answer);
                } else {
                    //No answer packet returned yet
                    if (!fromClusteredProxy) {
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

        // Clustered-proxy timeout: same locked cleanup as readOrTake, the template lock taken
        // before the result monitor.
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
            if (waitingFor != null)
                entryCache.releaseLockObject(aHolder, true);
        }

    }

        public Object[] updateMultiple(EntryPacket []entries,
		Transaction txn,
		final long []leases,
		final SpaceContext sc,
		final boolean returnOnlyUids,
		final long localXtnLeaseTime,
		final int modifiers)
		throws UnusableEntryException, UnknownTypeException, TransactionException, RemoteException
	{
		// All UIDs and types are checked before any update, so one bad entry fails the call with
		// nothing changed.
		for (int i=0; i<entries.length; i++)
		{
			if (entries[i].m_EntryUID==null)
				throw new RuntimeException("updateMultiple: UID must be supplied for entry number " + i);

			typeTable.lookupEntry(entries[i], false);
		}

		final Object []returnValues = new Object[entries.length];
		final ServerTransaction st = (ServerTransaction) txn;

		OperationContext cntx = null;
		try
		{
			ServerTransaction xtn = st;
			if(st != null){
				xtn = getOrCreateTransaction(st, localXtnLeaseTime);
			}
			cntx = contextPool.acquire();
			if (syncReplication)
			{
				cntx.syncReplicationRequired = true;
			}
			// Under a transaction, all updates run inside the global lock after one check that the
			// transaction is known and active.
			if (xtn != null)
			{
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
						try
						{
							// Each entry is updated without waiting, with its own lease from
							// leases[i] and dataPathBlock true because the transaction was
							// resolved above.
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
								localXtnLeaseTime,
								modifiers,
								true);
						}
						catch (Exception ex)
						{
							// A failure is stored in place of that entry's result and the loop
							// continues, so the returned array mixes answer packets and exceptions
							// by position.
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
							localXtnLeaseTime,
							modifiers,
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
					if (syncReplication && cntx.pendingDetails != null) // replicate what the context collected
						performSyncReplication(cntx);
				}
				finally
				{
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
			short []extendedMatchCodes,
			long localXtnLeaseTime)
		throws UnusableEntryException, UnknownTypeException, TransactionException, RemoteException
	{
		// BEFORE_UPDATE filters see the pair (match template, new entry).
		if (filterManager.activeFilters[FilterOperationCodes.BEFORE_UPDATE])
		{
			EntryPacket []vector = new EntryPacket[2];
			vector[0] = updateEntry;
			vector[1] = newEntry;
			filterManager.invokeFilters(FilterOperationCodes.BEFORE_UPDATE, true, true, sc, vector);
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
			extendedMatchCodes,
			false,
			null,
			localXtnLeaseTime,
			0).m_EntryPacket;
		if (oldEntry == null)
			return null;

		// No UID is passed, so the new entry gets a fresh one; it is written under the same
		// transaction as the take.
		Object newEntryUid = write(newEntry, txn, leaseTime, false, null, null, sc, localXtnLeaseTime);

		if (filterManager.activeFilters[FilterOperationCodes.AFTER_UPDATE])
		{
			EntryPacket []vector = new EntryPacket[2];
			vector[0] = oldEntry;
			vector[1] = newEntry;
			filterManager.invokeFilters(FilterOperationCodes.AFTER_UPDATE, true, true, sc, vector);
		}

		// Result: the taken entry first, then the write result.
		Object []res = new Object[2];
		res[0] = oldEntry;
		res[1] = newEntryUid;
		return res;
	}

	// count number of objects in given type
	private SpaceRuntimeInfo countEntries(String []sortedSubClasses, TemplateHolder templateHolder)
	{
		ArrayList names = new ArrayList();
		ArrayList counts = new ArrayList();

		OperationContext cntx = null;
		int length = sortedSubClasses.length;
		try
		{
			cntx = contextPool.acquire();
			// The adapter count needs an SA context; one is taken from storage's pool when the
			// operation context has none yet.
			if (cntx.saContext == null)
				cntx.saContext = storage.saContextPool.acquire();

			for (int si=0; si < length; si++)
			{
				TypeTableEntry type = getTypeEntry(sortedSubClasses[si]);

				// must not return values for "inactive" types
				if (type != null && !type.m_Inactive)
				{
					// One adapter count per active class; unknown and inactive classes are left
					// out of both lists.
					int ct = storage.storageAdapter.count(cntx.saContext, templateHolder, new String[] { sortedSubClasses[si] });
					names.add(sortedSubClasses[si]);
					counts.add(Integer.valueOf(ct));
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

		// Template counts come from the in-memory templates and are aligned with the names list.
		return new SpaceRuntimeInfo(names, counts, countTemplates(names));
	}

	// number of templates in the cache of each class, index-aligned with classNames
	private ArrayList countTemplates(List classNames)
	{
		HashMap byClass = new HashMap();
		for (Iterator it = storage.getState().templates.values().iterator(); it.hasNext();)
		{
			// Deleted templates and templates without class are not counted. Templates A, A and B
			// with names [A, C] give counts [2, 0].
			TemplateHolder th = ((EntryWrapper) it.next()).template;
			if (th == null || th.m_Deleted || th.m_ClassName == null)
				continue;
			Integer n = (Integer) byClass.get(th.m_ClassName);
			byClass.put(th.m_ClassName, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
		}

		ArrayList counts = new ArrayList(classNames.size());
		for (int i = 0; i < classNames.size(); i++)
		{
			Integer n = (Integer) byClass.get(classNames.get(i));
			counts.add(n == null ? Integer.valueOf(0) : n);
		}
		return counts;
	}

	public SpaceRuntimeInfo getRuntimeInfo() {
		// Counting starts at the root class, so every class in the type table is included.
		return getClassRuntimeInfo(TypeTable2.objectClassName);
	}
	public SpaceRuntimeInfo getClassRuntimeInfo(String className)
	{
		ArrayList counts = new ArrayList();
		HashMap   entries = typeTable.getTypeTable();

		TypeTableEntry entryObject = (TypeTableEntry) entries.get(className);
		// Counts cover className and every class in its subclass name list, with the matching
		// class numbers.
		String classNames[]  = entryObject.m_SubClassesNames;
		int    classIndices[] = entryObject.m_SubClassesEnumeration;

		EntryPacket template = new EntryPacket();
		template.m_FieldsValues = new Object[0];
		// A template with no fields and the classless flag, operation 2, so every entry matches.
		TemplateHolder holder = new TemplateHolder(template,
						uidFactory.createUIDFromCounter(),
						0,
						ExpirationTimer.toExpirationTime(0L),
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
		OperationContext cntx = null;
		ISAdapterIterator entries_it  = null;
		// When entries are held in memory they are counted by iterating them here; otherwise
		// countEntries asks the adapter once per class.
		boolean useCache = storage.isCacheAdapter() || storage.m_CachePolicy == 1;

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
				// Runs of one class are counted: when the class changes the previous run is stored
				// and the new class resumes from its stored count. A, A, B, A gives A=2, then B=1,
				// then A resumes at 3 and is stored as 3 at the end.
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
					    cntMap.put(prevClassName, Integer.valueOf(prevClassCount));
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

				if (prevClassName != null)
				    cntMap.put(prevClassName, Integer.valueOf(prevClassCount));

				classNamesList = new ArrayList(classNames.length);

				// Every active class is listed, with 0 when no entry of it was seen.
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
							counts.add(Integer.valueOf(0));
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
			return new SpaceRuntimeInfo(classNamesList, counts, countTemplates(classNamesList));
		}

		return countEntries(classNames, holder);
	}


	/**
	 * Synchronized on the engine, so two drops never interleave.
	 */
	public synchronized void dropClass(String className)
		throws DropClassException
	{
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
		for (int i=0; i < childClasses.length; i++)
		{
			// The class itself appears in its own subclass name list and is skipped.
			if (childClasses[i].equals(className))
				continue;
		
			TypeTableEntry childType = (TypeTableEntry) types.get(childClasses[i]);
			if ( !childType.m_Inactive )
				throw new DropClassException("Drop class failed. " + className + " class has an active subclass = " + childClasses[i], className);
		}

		OperationContext dcCntx = null;
		try
		{
			dcCntx = contextPool.acquire();
			// Storage drops the data first; the type table entry is dropped only when that
			// succeeded.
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

	public int prepare(TransactionManager mgr, ServerTransaction xtnKey, boolean singleParticipant)
		throws UnknownTransactionException, RemoteException, ClusterException
	{
		return prepare2(mgr, xtnKey, singleParticipant);
	}

	public void commit(TransactionManager mgr, ServerTransaction xtnKey, boolean fromRecovery)
		throws UnknownTransactionException, RemoteException, ClusterException
	{
		commit2(mgr, xtnKey, fromRecovery);
	}

	public void abort(TransactionManager mgr, ServerTransaction xtnKey, boolean fromRecovery)
		throws UnknownTransactionException, RemoteException
	{
		// Plain abort: neither early expiration nor the external expiration path.
		abort(mgr, xtnKey, fromRecovery, false, false);
	}

	// xtnTypesMask 0 matches every type, xtnStateMask 4 matches every state
	public TransactionInfo[] getTransactions(int xtnTypesMask, int xtnStateMask)
		throws RemoteException
	{
		// Built under the global lock, so the statuses read are consistent with the table.
		ArrayList result = new ArrayList();
		synchronized (lock)
		{
			Iterator it = transactionTable.values().iterator();
			while (it.hasNext())
			{
				XtnInfo info = (XtnEntry) it.next();
				int xtnType;
				// Type 3 for a transaction whose id is an Xid, type 1 for other
				// GSServerTransaction ids and for a local manager, type 2 for any other manager.
				if (info.m_Transaction instanceof GSServerTransaction)
					xtnType = ((GSServerTransaction) info.m_Transaction).getId() instanceof Xid ? 3 : 1;
				else
					xtnType = info.m_Transaction.mgr instanceof LocalTransactionManager ? 1 : 2;

				if (xtnType != xtnTypesMask && xtnTypesMask != 0)
					continue;

				int xtnState = -1;
				// Statuses fold into reported states: 0 and 1 to 1, 2 and 3 to 3, 4 and 5 to 5, 6
				// to 8 to 6. Other statuses stay -1 and pass only the state mask 4.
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

				// Remaining time only for local transactions with a stored expiration. A lease of
				// 5000 set at time 1000 is stored as 6001 and reports 6001 - 3000 - 1 = 3000 at
				// time 3000; otherwise -1.
				long remainingTime = -1L;
				if (xtnType == 1)
				{
					Long expiration = (Long) localTxnExpirations.get(info.m_Transaction);
					if (expiration != null)
						remainingTime = expiration - SystemTime.timeMillis() - 1L;
				}
				result.add(new TransactionInfo(xtnType, xtnState, info.m_Transaction, remainingTime, info.m_startTime,
						storage.getXtnEntriesCount((Transaction) info.m_Transaction)));
			}
		}
		return (TransactionInfo[]) result.toArray(new TransactionInfo[result.size()]);
	}

	public List getLockedObjects(Transaction txn)
		throws RemoteException
	{
		List locks = new ArrayList();
		ISAdapterIterator activeTxnIter = null;
		OperationContext cntx = null;
		try
		{
			cntx = contextPool.acquire();

			synchronized (lock)
			{
				// Iterates the transaction's entries (mode 2) under the global lock. An entry
				// whose write lock belongs to this transaction is reported as lock type 2 with its
				// lock operation; any other as read lock type 1 with operation 2.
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
		// The event is built before the filter check; when filterNotifier rejects it nothing is
		// queued and the sequence number stays.
		RemoteEvent event = eventFactory.createEvent(th, eh, eventCode);

        if (filterNotifier.beforeNotify(erc, th)){

			NotificationEntry notifEntry =
					new NotificationEntry(th, event, notifierRetries, erc);
			eventQueue.dispatchTask(notifEntry);

				// The sequence number advances once per queued event.
				th.m_SequenceNumber++;
		}
	}


	private void setTransactionExpiration(ServerTransaction txn, long time)
	{
		// Only local-manager transactions get an expiration, stored as lease plus now plus 1, the
		// same form renewLease uses.
		if (!(txn.mgr instanceof LocalTransactionManager))
			return;

		localTxnExpirations.put(txn, Long.valueOf(time + SystemTime.timeMillis() + 1));
	}

	public boolean answerTemplate(TemplateHolder template, EntryPacket answer, Exception ex)
	{
		// Default overload: useSCN false, timestamp 0.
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

	
	/**
	 * Posts an answer or error to whoever waits for the template. Returns false when the answer is
	 * refused: a clustered-proxy template with nobody waiting, or a second non-null take answer
	 * for the same UID; applyTemplateOperation puts a taken entry back when that happens.
	 */
	public boolean answerTemplate(TemplateHolder template, EntryPacket answer, Exception ex, boolean useSCN, long timestamp)
	{
		EntryPacket internalAnswer = answer;
		// With returnOnlyUid only the UID and version are sent.
		if (answer != null)
			if (template.m_ReturnOnlyUid)
				internalAnswer = new EntryPacket(answer.m_EntryUID, answer.m_VersionID);


		OperationResult os = null;
		// optimization: no need to do sync operation if this is a "use once" template.
		boolean mayIgnore= template.m_ExpirationTime==0 || !template.isInsertedTemplate();

		// Non-blocking or never-inserted templates are answered by the searching thread itself, so
		// the result is written directly without locking or notify.
		if (mayIgnore)
		{
			os = template.m_aHolder;
			AnswerPacket ap = new AnswerPacket(internalAnswer, null, null, useSCN);
			os.error = ex;
			os.answer = ap;

			// optimization: remove from the answerHolder object the TemplateInfo reference.
			template.m_IsAnswerHolder = false;
			template.m_aHolder = null;

			return true;
		}

		// Several threads may try to answer an inserted template; under the template UID monitor
		// only the first sees m_IsAnswerHolder set, clears it and takes the holder.
		if (template.m_IsAnswerHolder)
		{
			synchronized (template.m_UID)  // need lock here
			{
				if (template.m_IsAnswerHolder && template.m_aHolder != null)
				{
					// check again under the lock
					template.m_IsAnswerHolder = false;
					os = template.m_aHolder;
				}
			}

			// The winner writes the answer under the holder's monitor and notifies the waiting
			// caller.
			if (os != null)
			{
				synchronized (os)
				{
					AnswerPacket ap = new AnswerPacket(internalAnswer, null, null, useSCN);
					os.error = ex;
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
			// A second non-null take answer for the same template UID is refused.
			// acquireOperationKey puts keys into the same table, which also makes later take
			// answers for a claimed key return false.
			if (internalAnswer != null)
			{
				synchronized(pendingAnswers)
				{
					if (!pendingAnswers.containsKey(template.m_UID))
					{
						long time = SystemTime.timeMillis();
						pendingAnswers.put(template.m_UID, Long.valueOf(time));
					}
					else
					{
						return false;
					}
				}
			}
		}

		// The answer is queued to the pending-answers pool with answerRetries attempts for
		// delivery.
		SpaceOperationResult sos = new SpaceOperationResult(template, internalAnswer, ex, answerRetries,answer);
		// The caller's timestamp is kept only with reinsertFailedEntries, for non-null answers to
		// these operations.
		if ( reinsertFailedEntries &&
		     (template.m_TemplateOperation == 4 ||
			 template.m_TemplateOperation == 5) && answer!=null)
		{
			sos.timestamp = timestamp;
		}
		pendingAnswersQueue.dispatchTask(sos);

		return true;
	}

	public void setAnswer(OperationResult os, AnswerPacket answer, LeaseProxy lp, EventRegistration evr, Exception ex)
	{
		// An error replaces the answer; otherwise answer, lease and registration are stored
		// together. The notify wakes the caller waiting on this object, such as registerNotify.
		synchronized (os)
		{
			if (ex != null)
			{
				os.error = ex;
			}
			else
			{
				os.answer = answer;
				os.lease = lp;
				os.registration = evr;
			}
			os.notify();
		}
	}
	/**
	 * Created lazily by getCompiledPattern; patternOrder keeps insertion order for eviction.
	 */
	private boolean patternCacheCreated;
	private Hashtable patternCache;
	private LinkedList patternOrder;


	/**
	 * For an inserted template answered through a proxy listener: checks the template is still
	 * live, probes the proxy through the pending-answers pool, and throws TemplateDeletedException
	 * whenever the template must not be used any more.
	 */
	public void waitForTemplateAnswer(OperationContext context, TemplateHolder template)
			throws TemplateDeletedException, InternalSpaceException, SAException
	{
		// proxy listeners are not waited on
		if ( template.m_ProxyListener instanceof JSpaceProxy.Listener || template.m_ProxyListener instanceof JSpaceClusteredProxy.Listener ) {
			return;
		}

		Object 			    entryLockObject = entryCache.getLockObject(template.m_UID, template, true);
		SpaceOperationResult operationResult;
		OperationResult answerHolder;

		try {
			synchronized ( entryLockObject ) {
				if ( template.m_Deleted ) {
					throw new TemplateDeletedException( template );
				}

				// Long.MAX_VALUE means no expiration. An expired template is removed and answered
				// empty before the failure.
				if ( template.m_ExpirationTime != Long.MAX_VALUE && template.m_ExpirationTime <= SystemTime.timeMillis() ) {
					removeTemplate(context, template, template.m_ExpirationTime, false, null);
					answerTemplate( template, null, null );
					throw new TemplateDeletedException( template );
				}

				// copy answer holder
				answerHolder = null;

				// A local thread still waiting on the holder needs no probe. A clustered-proxy
				// template without a holder counts as cancelled.
				if ( template.m_IsAnswerHolder ){
					synchronized ( template.m_UID ) { 
						answerHolder = template.m_aHolder;

					}
				}


				if ( answerHolder == null ) {
					if(isFromClusteredProxy(template))
						throw new TemplateDeletedException( template );
				}

				if ( answerHolder != null && (!isFromClusteredProxy(template)) ) {
					return;
				}


				// here we check if the template was canceled
				if(!isFromClusteredProxy(template )) {
					// A key already in pendingAnswers means an answer was posted or the client
					// claimed the operation through acquireOperationKey; the template is removed.
					synchronized(pendingAnswers) {
						if(pendingAnswers.containsKey(template.m_UID)) {
							removeTemplate(context, template, template.m_ExpirationTime, false, null);
							//this is not an error here -the client canceled the operation
							throw new TemplateDeletedException( template );
						}
					}
				}    	  

				// The probe is dispatched with answerRetries; its isDone and proxyAlive fields
				// report back.
				operationResult = new SpaceOperationResult(template, 
						null, null, answerRetries, true, null);

				pendingAnswersQueue.dispatchTask(operationResult);
			} // synchronized
			
			// release cache entry - do not hold it while blocking on wait
			entryCache.releaseLockObject(template.m_UID, true);
			entryLockObject=null;
			
			synchronized ( operationResult ) {
				if ( !operationResult.isDone ) {
					try {
						operationResult.wait(60000L);
					}
					catch ( InterruptedException ie ) {
						throw new InternalSpaceException( ie.getMessage(), ie );
					}
				}
			}

			entryLockObject = entryCache.getLockObject(template.m_UID, template, true);
			synchronized (entryLockObject){
				// Everything is checked again after the wait, since the template may have been
				// deleted, expired or claimed meanwhile.
				if ( template.m_Deleted )
					throw new TemplateDeletedException( template );

				if ( template.m_ExpirationTime != Long.MAX_VALUE && template.m_ExpirationTime <= SystemTime.timeMillis() ) {
					removeTemplate(context, template, template.m_ExpirationTime, false, null);
					answerTemplate( template, null, null );
					throw new TemplateDeletedException( template );
				}

				// here we check if the template was canceled
				if(!isFromClusteredProxy(template )) {
					synchronized(pendingAnswers) {
						if(pendingAnswers.containsKey(template.m_UID)) {
							removeTemplate(context, template, template.m_ExpirationTime, false, null);
							//this is not an error here -the client canceled the operation
							throw new TemplateDeletedException( template );
						}
					}
				}    	  

				// A proxy that did not confirm in time gets its template removed and answered with
				// RemoteException.
				if ( !operationResult.proxyAlive ) { // proxy did not answer in time
					removeTemplate(context, template, template.m_ExpirationTime, false, null);
					answerTemplate( template, null, new RemoteException( "take/update template and proxy not responding-abort operation." ) );
					throw new TemplateDeletedException( template );
				}
			}
		}
		finally {
			if (entryLockObject != null)
				entryCache.releaseLockObject(template.m_UID, true);
		}
	}

	/**
	 * Does the given entryHolder's fields match template's fields, skipping the field at index
	 */
	public boolean matchFieldsExceptIndex(EntryHolder entryHolder, TemplateHolder template, int index, boolean alreadyExclusive) {
		// null template
		if (template.m_IsNull) return true;

		// Extended match codes switch to matchExtendedFields.
		if (template.m_ExtendedMatchCodes != null)
			return matchExtendedFields(entryHolder, template, index, alreadyExclusive);

		int nFields = template.m_FieldsValues.length;

		if (nFields == 0)
			return true;

		Object[] fieldsValues;
		{
			// Unless the caller holds the entry exclusively or the entry is a shadow, the field
			// array reference is read under the entry UID monitor.
			boolean fromShallowCopy = (alreadyExclusive || entryHolder.m_Shadow);

			if (fromShallowCopy) {
				//this code is extracted to avoid synch 
				fieldsValues = entryHolder.m_FieldsValues;
			} else {
				synchronized (entryHolder.m_UID) {
					fieldsValues = entryHolder.m_FieldsValues;
				}
			}

		}
		
		// quickReject may rule the entry out before the field loop.
		if (EntryHolder.quickReject(fieldsValues, template))
			return false;
		
		// Only non-null template fields constrain; the field at index is skipped, and -1 skips
		// none. Template [5, null, "x"] with index 0 compares only field 2 with the entry's field
		// 2.
		for (int i = 0; i < index; i++) {
			if (template.m_FieldsValues[i] != null) {
				if (fieldsValues[i] == null)
					return false;

				if (!template.m_FieldsValues[i].equals(fieldsValues[i])) {
					return false;
				}
			}
		}

		for (int i = index + 1; i < nFields; i++) {
			if (template.m_FieldsValues[i] != null) {
				if (fieldsValues[i] == null)
					return false;

				if (!template.m_FieldsValues[i].equals(fieldsValues[i])) {
					return false;
				}
			}
		}

		return true;
	}

	// like matchFieldsExceptIndex, but the token field is compared with tokenValue
	public boolean matchFieldsExceptIndexWithToken(EntryHolder entryHolder, TemplateHolder template, int index, boolean alreadyExclusive, Object tokenValue) {

		// The field at the template's token number is compared with tokenValue instead of the
		// entry's value, and quickReject runs per field except that one. There is no null-template
		// or empty-template shortcut here.
		int nFields = template.m_FieldsValues.length;
		int myToken = template.getTokenFieldNumber();

		Object[] fieldsValues;
		{
			boolean fromShallowCopy = (alreadyExclusive || entryHolder.m_Shadow);

			if (fromShallowCopy) {
				//this code is extracted to avoid synch 
				fieldsValues = entryHolder.m_FieldsValues;
			} else {
				synchronized (entryHolder.m_UID) {
					fieldsValues = entryHolder.m_FieldsValues;
				}
			}

		}
		
		for (int i = 0; i < index; i++) {
			if (template.m_FieldsValues[i] != null) {
				if (fieldsValues[i] == null)
					return false;

				if (myToken != i)
					if (EntryHolder.quickReject(fieldsValues, template, i)) return false;

				if (myToken != i ? !template.m_FieldsValues[i].equals(fieldsValues[i]) : !template.m_FieldsValues[i].equals(tokenValue)) {
					return false;
				}
			}
		}

		for (int i = index + 1; i < nFields; i++) {
			if (template.m_FieldsValues[i] != null) {
				if (fieldsValues[i] == null)
					return false;

				if (myToken != i)
					if (EntryHolder.quickReject(fieldsValues, template, i)) return false;

				if (myToken != i ? !template.m_FieldsValues[i].equals(fieldsValues[i]) : !template.m_FieldsValues[i].equals(tokenValue)) {
					return false;
				}
			}
		}

		return true;
	}

	private boolean matchExtendedFields(EntryHolder entryHolder, TemplateHolder template, int index, boolean alreadyExclusive) {
		// null template
		if (template.m_IsNull) return true;

		int nFields = template.m_FieldsValues.length;

		if (nFields == 0)
			return true;

		Object[] fieldsValues;
		{
			boolean fromShallowCopy = (alreadyExclusive || entryHolder.m_Shadow);

			if (fromShallowCopy) {
				//this code is extracted to avoid synch 
				fieldsValues = entryHolder.m_FieldsValues;
			} else {
				synchronized (entryHolder.m_UID) {
					fieldsValues = entryHolder.m_FieldsValues;
				}
			}
		}
		
		// Codes 6 and 7 test only whether the entry field is null or not, whatever the template
		// value; other codes apply only when the template value is non-null.
		for (int i = 0; i < index; i++) {
				if (template.m_ExtendedMatchCodes[i] == 6) { // Null
					if (fieldsValues[i] != null)
						return false;
				
			} else if (template.m_ExtendedMatchCodes[i] == 7) { // Not null
				if (fieldsValues[i] == null)
					return false;
				
			} else if (template.m_FieldsValues[i] != null)	{
				if (fieldsValues[i] == null)
					return false;

				if (!matchFieldValue(entryHolder, fieldsValues, template, i))
					return false;
			}
		}

		for (int i = index + 1; i < nFields; i++) {
			if (template.m_ExtendedMatchCodes[i] == 6) { // Null
				if (fieldsValues[i] != null)
					return false;
				
			} else if (template.m_ExtendedMatchCodes[i] == 7) { // Not null
				if (fieldsValues[i] == null)
					return false;
				
			} else if (template.m_FieldsValues[i] != null) {
				if (fieldsValues[i] == null)
					return false;
				
				if (!matchFieldValue(entryHolder, fieldsValues, template, i))
					return false;
			}
		}

		return true;
	}

    // Match the field value using the matchCode according to the value type
	private boolean matchFieldValue(EntryHolder entryHolder, Object[] fieldsValues, TemplateHolder template, int fieldIndex) {
        if (template.m_FieldsValues[fieldIndex] == null)
            return true; // *

        if (fieldsValues[fieldIndex] == null)
            return false;

        if (template.m_ExtendedMatchCodes[fieldIndex] == 8 ) // regexp
        {
            return getCompiledPattern((String) template.m_FieldsValues[fieldIndex]).matcher((String) fieldsValues[fieldIndex]).matches();
        } else {
	        int compareResult = 0;

	        // For ordering codes compareTo runs once, as entry value compared to template value. A
	        // ClassCastException means no match when the template value is not an instance of the
	        // entry value's class, and is rethrown otherwise.
	        if (template.m_ExtendedMatchCodes[fieldIndex] != 1 && template.m_ExtendedMatchCodes[fieldIndex] != 0)
	        {
	            Comparable	fieldA = (Comparable) fieldsValues[fieldIndex];
	            Comparable	fieldB = (Comparable) template.m_FieldsValues[fieldIndex];

	            try { compareResult = fieldA.compareTo(fieldB); }
	            catch (ClassCastException ex)
		        {
		            if (!fieldA.getClass().isInstance(fieldB))
		                return false;
		            else
		                throw ex;
		        }
	        }

	        switch (template.m_ExtendedMatchCodes[fieldIndex])
	        {
		        case 0: // equals
		        {
			        if (EntryHolder.quickReject(fieldsValues, template, fieldIndex))
			            return false;
		        
                    return template.m_FieldsValues[fieldIndex].equals(fieldsValues[fieldIndex]);
                }
		        case 1: // not equals
		            return ! template.m_FieldsValues[fieldIndex].equals(fieldsValues[fieldIndex]);
		        // With a second bound in m_RangeValues, greater-than codes use it as an inclusive
		        // upper bound and less-than codes as an inclusive lower bound. Code 2 with
		        // template 10 and range 20: 15 and 20 match, 10 and 21 do not.
		        case 2: // greater than
		        {
		            if (template.m_RangeValues == null || template.m_RangeValues[fieldIndex] == null)
		                return compareResult > 0;
		            else
		            {
		                if (compareResult <= 0)
		                    return false;
	
		                // compare the value with the other range value according to the match code
		                return matchRangeValue(entryHolder, fieldsValues, template, fieldIndex);
		            }
		        }
		        case 3: // greater or equal
		        {
		            if (template.m_RangeValues == null || template.m_RangeValues[fieldIndex] == null)
		                return compareResult >= 0;
		            else
		            {
		                if (compareResult < 0)
		                    return false;
	
		                // compare the value with the other range value according to the match code
		                return matchRangeValue(entryHolder, fieldsValues, template, fieldIndex);
		            }
		        }
		        case 4: // less than
		        {
		            if (template.m_RangeValues == null || template.m_RangeValues[fieldIndex] == null)
		                return compareResult < 0;
		            else
		            {
		                if (compareResult >= 0)
		                    return false;
	
		                // compare the value with the other range value according to the match code
		                return matchRangeValue(entryHolder, fieldsValues, template, fieldIndex);
		            }
		        }
		        case 5: // less or equal
		        {
		            if (template.m_RangeValues == null || template.m_RangeValues[fieldIndex] == null)
		                return compareResult <= 0;
		            else
		            {
		                if (compareResult > 0)
		                    return false;
	
		                // compare the value with the other range value according to the match code
		                return matchRangeValue(entryHolder, fieldsValues, template, fieldIndex);
		            }
		        }
		        // Unknown codes never match.
		        default:
		            return false;
	        }
        }
    }

    private boolean matchRangeValue(EntryHolder entryHolder, Object[] fieldsValues, TemplateHolder template, int fieldIndex)
    {
        // Compares the entry value with the range value: codes 2 and 3 need it at most the bound,
        // codes 4 and 5 at least the bound.
        int compareResult;
		Comparable	fieldA = (Comparable) fieldsValues[fieldIndex];
		Comparable	fieldB = (Comparable) template.m_RangeValues[fieldIndex];

		compareResult = fieldA.compareTo(fieldB);

        switch (template.m_ExtendedMatchCodes[fieldIndex])
        {
	        case 2: // greater than
	        case 3: // greater or equal
		        return compareResult <= 0;
	        case 4: // less than
	        case 5: // less or equal
		        return compareResult >= 0;
	
	        default:
		        return false;
        }
    }

    /**
     * The cache is created on first use. patternCacheCreated is set only after both collections exist.
     */
    private Pattern getCompiledPattern(String regex) {
        if( !patternCacheCreated )
        {
            synchronized( this )
            {
                patternCache = new Hashtable();
                patternOrder = new LinkedList();
                patternCacheCreated = true;
            }
        }

        Pattern pattern = (Pattern) patternCache.get(regex);

        if (pattern == null) {
            // Compiling happens outside the lock; the second lookup under the cache monitor keeps
            // the first pattern stored when two threads compile the same regex.
            Pattern newPattern = Pattern.compile(regex);

            synchronized (patternCache) {
                pattern = (Pattern) patternCache.get(regex);

                if (pattern == null) {
                    // The oldest inserted regex is evicted only when the size already exceeds the
                    // limit, so the cache holds at most patternCacheSize + 1 patterns: with 300 it
                    // grows to 301 and stays there. Lookups do not refresh the order.
                    if (patternCache.size() > patternCacheSize) {
                        String oldestRegex = (String) patternOrder.removeFirst();
                        patternCache.remove(oldestRegex);
                    }

                    patternCache.put(regex, newPattern);
                    patternOrder.addLast(regex);
                    pattern = newPattern;
                }
            }
        }
        return pattern;
    }

	// Log all the type table entries
	public void logAllTypeEntries(String msg){
		for (TypeTableEntry typeTableEntry : (Collection<TypeTableEntry>) typeTable.getTypeTable().values())
			logTypeEntry(typeTableEntry);
	}

	public void logTypeEntry(TypeTableEntry typeTableEntry){
		// Failures while logging are caught and logged at SEVERE.
		try{
			if (logger.isLoggable(Level.INFO) ){
				logger.info("----------------------------------------------------" + 
						"Inactive : "		+ typeTableEntry.m_Inactive +
						"Class Name : "		+ typeTableEntry.m_ClassName);

				for (int i=0; i<typeTableEntry.m_SuperClassesNames.length; i++)
					logger.info("super class : " + typeTableEntry.m_SuperClassesNames[i]);

				for (int i=0; i<typeTableEntry.m_SubClassesNames.length; i++)
					logger.info("sub class : " + typeTableEntry.m_SubClassesNames[i]);
				logger.info("----------------------------------------------------");
			}
		} catch (Exception ex) {
			if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, "super class : "+typeTableEntry.m_SuperClassesNames
					+ "\nsub class : "+ typeTableEntry.m_SubClassesNames, ex);
		}
	}

	public void logTypeEntryWithMessage(TypeTableEntry typeTableEntry, String msg){
		if (logger.isLoggable(Level.INFO)){

			logger.info(msg  + "\nClass Name : "		+ typeTableEntry.m_ClassName);

			// An inactive type logs only its name and this marker.
			if (typeTableEntry.m_Inactive) {
				logger.info("In active true ...");
				return;
			}
			for (int i=0; i<typeTableEntry.m_FieldsNames.length; i++)
				logger.info("Field Name : " + typeTableEntry.m_FieldsNames[i]);

			for (int i=0; i<typeTableEntry.m_IndexedFields.length; i++)
				logger.info("Indexed Field : " + typeTableEntry.m_IndexedFields[i]);

			for (int i=0; i<typeTableEntry.m_FieldsTypes.length; i++)
				logger.info("Field Type : " + typeTableEntry.m_FieldsTypes[i]);

			logger.info("Tree Node : " + typeTableEntry.m_TreeNode);

			for (int i=0; i<typeTableEntry.m_SuperClassesEntries.size(); i++)
				logger.info("Superclasses Entry : " + typeTableEntry.m_SuperClassesEntries.get(i));


			for (int i=0; i<typeTableEntry.m_SubClassesBFSEntries.size(); i++)
				logger.info("Sub classes Entry : " + typeTableEntry.m_SubClassesBFSEntries.get(i));

			for (int i=0; i<typeTableEntry.m_SuperClassesNames.length; i++)
				logger.info("Super Classes Names : " + typeTableEntry.m_SuperClassesNames[i]);

			for (int i=0; i<typeTableEntry.m_SubClassesNames.length; i++)
				logger.info("Sub Classes Names : " + typeTableEntry.m_SubClassesNames[i]);

			logger.info("In active : " + typeTableEntry.m_Inactive);
		}
	}

	public static void logHolderDump(EntryHolder holder, String msg)
	{
		if (logger.isLoggable(Level.INFO)){
			logger.info(msg);
			// Template fields are dumped before the fields common to all holders.
			if ( holder instanceof TemplateHolder ) {
				logger.info("Start Dumping Template : ");
				TemplateHolder tempalteHolder = (TemplateHolder) holder;
				logger.info("Handback : " + tempalteHolder.m_Handback);
				logger.info("REListener : " + tempalteHolder.m_REListener);
				logger.info("SequenceNumber : " + tempalteHolder.m_SequenceNumber);
				logger.info("ProxyAnswerId : " + tempalteHolder.m_ProxyAnswerId);
				logger.info("IsNull : " + tempalteHolder.m_IsNull);
				logger.info("EventId : " + tempalteHolder.m_EventId);
				logger.info("TemplateOperation : " + tempalteHolder.m_TemplateOperation);


			}else{
				logger.info("Start Dumping Entry : ");
			}

			logger.info("UID "				+ holder.m_UID);
			logger.info("Class Name "		+ holder.m_ClassName);
			for(int i=0; i<holder.m_FieldsValues.length; i++)
				logger.info("Object " 		+ holder.m_FieldsValues[i]);

			logger.info("Expiration Time : " 				+ holder.m_ExpirationTime);
			logger.info("WriteLockOwner : "					+ holder.m_WriteLockOwner);
			if (holder.getReadLockOwners() != null)
				for(int i=0; i<holder.getReadLockOwners().size(); i++)
					logger.info("ReadLockOwners : "				+ holder.getReadLockOwners().get(i));

			logger.info("WriteLockOperation : " 			+ holder.m_WriteLockOperation);
			logger.info("XidOriginated : "					+ holder.m_XidOriginated);

			logger.info("Deleted : " 						+ holder.m_Deleted);
			logger.info("MaybeUnderXtn : " 					+ holder.m_MaybeUnderXtn);
			logger.info("SCN : " 							+ holder.m_SCN);
			logger.info("DeathTime : " 						+ holder.m_DeathTime);
		}
	}

	/**
	 * Settles a blocking operation that came back empty. True means an answer was already recorded
	 * for the key; false means the key is now claimed, and later take answers for it are refused
	 * by answerTemplate.
	 */
	public boolean acquireOperationKey(
			String operationKey, String sessionId) throws java.rmi.RemoteException {
		try {
			// A different sessionId means the caller's runUid came from an earlier engine run.
			if(!sessionId.equals(runUid))
				throw new RemoteException("Server restarted (or cleaned)");
			// a key already in the table is removed and reported as true
			if(pendingAnswers.remove(operationKey) != null) {
				return true;
			}
			//try to get the template from the engine
			TemplateHolder template = storage.getTemplateByUid(operationKey);
			if (template != null ) {
				Object 		entryLockObject = null;
				OperationContext context = null;
				try {
					// While the template still exists, the check and the claim happen under the
					// template lock and pendingAnswers, and the template is removed so it cannot
					// match afterwards.
					entryLockObject = entryCache.getLockObject(template.m_UID, template, true);
					synchronized ( entryLockObject ) {
						// have to check the pending answers table again
						synchronized(pendingAnswers) {
							if(pendingAnswers.remove(operationKey) != null)
								return true;

							pendingAnswers.put(operationKey,Long.valueOf(SystemTime.timeMillis()));
						}
						if (!template.m_Deleted) {
							context = contextPool.acquire();

							removeTemplate(context, template, template.m_ExpirationTime,
									false, null);

						}
						return false;
					}
				} finally {
					if (entryLockObject != null)
						entryCache.releaseLockObject(template.m_UID, true);
					if (context != null) {
						contextPool.release(context);				
					}
				}
			}
			// No template: the key toggles. An absent key becomes claimed (false), a present one
			// is consumed (true).
			synchronized(pendingAnswers) {
				if(pendingAnswers.remove(operationKey) == null) {
					pendingAnswers.put(operationKey,Long.valueOf(SystemTime.timeMillis()));
					return false;
				}
			} 
			return true;
		} catch (SAException se) {
			// Storage failures are rethrown unchecked.
			throw new RuntimeException( se);
		}
	}

	public TypeTableEntry getTypeEntry(String className){
		return (TypeTableEntry) typeTable.getTypeTable().get(className);
	}

	// shuts down all services and releases resources
	public void shutdownResources() {
		// Replication and mirroring stop first, then the pools, timer and filters, then storage
		// and concurrency control.
		if (replicator != null)  replicator.close();
		if (mirrorService != null)mirrorService.close();
		pendingAnswersQueue.shutdown();
		taskQueue.shutdown();
		if (fifoRecentEntries != null)
			fifoRecentEntries.shutdown();

		eventQueue.shutdown();
		expirationManager.shutdown();	    
		filterManager.shutdown();
		storage.shutdown();
		concurrencyControl.shutdown();
		JSpaceProxyUtil.converter.clean();

	}  
	
	public void logStoredListScan(IStoredList storedList, String msg)
	{
		if (logger.isLoggable(Level.INFO)){
			logger.info(msg);
			if(storedList == null){
				logger.info(">> storedList >> " + storedList);
				return;
			}
				
			ISLHolder list = null;
			try{
				// Each scanned holder's subject class is logged; the last holder is released in
				// the finally block.
				for (list=storedList.establishListScan(false); list!=null; list = storedList.next(list))
				{
					logger.info(list.getSubject().getClass().getName());
				}
			}
			finally{
				if (list!=null)
					list.release();
				}
		}
	}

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
        // The search covers the class and all its subclasses; a classless template uses the root
        // class's list.
        if (template.m_ClassName != null) {
            typeInfo = (TypeTableEntry) typeTable.getTypeTable().get(template.m_ClassName);
            cNames = typeInfo.m_SubClassesNames;
            cCodes = typeInfo.m_SubClassesEnumeration;
        } else {
            typeInfo = (TypeTableEntry) typeTable.getTypeTable().get(TypeTable2.objectClassName);
            cNames = typeInfo.m_SubClassesNames;
            cCodes = typeInfo.m_SubClassesEnumeration;
        }

        try {
            // scn 0 disables the SCN filter, which therefore applies only with fromSA.
            long scn = fromSA ? template.m_SCN : 0;
            long currentTime = SystemTime.timeMillis();

            // cache policy other than 1 (all in cache) and not memory only: scan through the storage iterator
            if (storage.m_CachePolicy != 1 && !storage.memoryOnly) {
                // Partial cache on persistent storage: the adapter iterator yields candidates, and
                // the first one executeOperation accepts is returned.
                iter = storage.makeEntriesIter(context, template, scn, currentTime, cCodes, cNames, false);
                if (iter != null) {
                    while (true) {
                        EntryHolder entry = (EntryHolder) iter.next();
                        if (entry == null)
                            break; //iterator exhausted

                        if (entry.m_Deleted)
                            continue;

                        try {
                            // The flag passed to executeOperation as works_on_original is also set
                            // when the template already has waiting-for links.
                            isNotifyInsteadOfWaitFor = (isNotifyInsteadOfWaitFor || template.m_HasWaitingFor);
                            executeOperation(context, template, entry, isNotifyInsteadOfWaitFor, isMemoryOnly, false, false);
                            return entry;
                        } catch (EntryDeletedException ede) {
                        } catch (NoMatchException nme) {
                        } catch (FifoException fe) {
                        } catch (TransactionConflictException e) {
                        } catch (TransactionNotActiveException tex) {
                            // Deleted, unmatched, FIFO-blocked and conflicting candidates are
                            // skipped; only the template's own transaction being no longer active
                            // ends the search with TransactionException.
                            if (tex.m_Xtn.equals(template.m_XidOriginated))
                                throw new TransactionException("Transaction not active : "
                                        + template.m_XidOriginated);
                        }
                    }
                }
                return null;
            }

            //fully in cache, search the indexes
            int startIndex = 0;
            // Non-FIFO searches start at a random subclass in [0, length - 2] and wrap around.
            // With 4 classes the start is 0, 1 or 2, and a start of 2 visits 2, 3, 0, 1.
            if (cNames.length > 1) {
                int maxValue = cNames.length - 1;
                //a FIFO search always starts from the first class
                if (!template.isFifoSearch())
                    startIndex = random.nextInt(maxValue);
            }

            //for each entry type (including subclasses of the class)
            for (int ii = 0; ii < cNames.length; ++ii) {
                if (startIndex >= cNames.length)
                    startIndex = 0;

                IStoredList sl = null;
                OrderedIndexScan indexScan = null;

                // Extended templates get either a stored list or an ordered index scan from
                // storage; plain templates get a stored list. Null means no candidate of that
                // class.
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
                    // Ordered index scan: the field at indexScan.indexVersion is not compared
                    // again. Unstable, deleted, excluded, older-SCN and expired entries are passed
                    // over.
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
                        indexScan.release();
                        return result;
                    }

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

                    if (scn != 0 && entry.m_SCN < scn) {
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
                        // Longer lists are scanned with direction flag true for non-FIFO templates
                        // and false for FIFO ones; the scan holder is always freed in the finally
                        // block.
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
                        sl.freeSLHolder(slHolder);
                    }

                    if (result != null)
                        return result;
                }

                startIndex++;
            }//end of for (each indexed type)

            return result; // must be null at this point
        } finally {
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

        // A template with waiting-for links is treated as locked on, which decides how
        // reportEntryNotInSpace answers it.
        canScanCache = (canScanCache || template.m_HasWaitingFor);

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

        // With fromSA, an entry older than the template's SCN counts as absent.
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

            return null;
        } catch (NoMatchException nme) {
            return null;
        } catch (FifoException fe) {
            return null;
        } catch (TransactionNotActiveException tnae) {
            // A transaction that is not active fails the call only when it is the template's own.
            if (template.m_XidOriginated != null) {
                if (tnae.m_Xtn.equals(template.m_XidOriginated))
                    throw new TransactionException("Transaction not active " + tnae.m_Xtn);
            }

            return null;
        }
        return entry;
    }

    private void reportEntryNotInSpace(OperationContext context, TemplateHolder template,
                                       boolean lockedOnTemplate, EntryDeletedException ede) {
        // The exception records whether the entry was deleted by the caller's own transaction.
        EntryNotInSpaceException eis = new EntryNotInSpaceException(template.m_UidToOperateBy,
                typeTable.getSpaceName(), ede != null ? ede.deletedByOwnTxn() : false);

        Object templateLock = null;
        try {
            // In locked mode the template is answered and removed under its lock, unless already
            // deleted; otherwise it is only answered and flagged deleted.
            if (lockedOnTemplate) {
                templateLock = entryCache.getLockObject(template.m_UID, template, true);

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
            // A storage failure while removing the template is dropped.
            return;
        } finally {
            if (templateLock != null)
                entryCache.releaseLockObject(template.m_UID, true);
        }

    }

    /**
     * Searching for up to maxResults entries by their type and optional other field values.
     *
     * @see SpaceEngine#findEntry(OperationContext, TemplateHolder, boolean, boolean, boolean)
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

                OperationResult temp = template.m_aHolder;//current ref
                EntryHolder eh = findEntryByUid(context, template, template.m_MultipleUIDs[i],
                        false, false, false);
                // The answer packet posted into the holder is collected, not the entry holder.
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

        final long currentTime = SystemTime.timeMillis();

        try {
            // cache policy other than 1 (all in cache) and not memory only: scan through the storage iterator
            if (storage.m_CachePolicy != 1 && !storage.memoryOnly) {
                // Same candidate sources as findEntry, without the SCN filter and collecting up to
                // maxResults.
                iter = storage.makeEntriesIter(context, template, 0, currentTime, cCodes, cNames, true);
                if (iter != null) {
                    while (true) {
                        EntryHolder entry = (EntryHolder) iter.next();
                        if (entry == null)
                            break; //iterator exhausted

                        if (entry.m_Deleted)
                            continue;

                        try {
                            OperationResult temp = template.m_aHolder; //reference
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
                                OperationResult temp = template.m_aHolder; //reference
                                executeOperation(context, template, entry, false, false, false, false);
                                received.add(temp.answer.m_EntryPacket);
                                //for next iteration...
                                template.m_Deleted = false;
                                template.m_aHolder = temp;
                                template.m_IsAnswerHolder = true;
                                if (received.size() >= maxResults) {
                                    // The index scan is released when the limit is reached inside
                                    // it.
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
                            OperationResult temp = template.m_aHolder; //reference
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
                                    OperationResult temp = template.m_aHolder; //reference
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

            return received;
        } finally {
            if (iter != null)
                iter.close();
        }
    }

    
  
/************
 * apply template command on entry
 * @throws EntryDeletedException 
 * @throws TransactionConflictException
 * @throws NoMatchException 
 * @throws SAException 
 * @throws TransactionNotActiveException 
 */
    public void executeOperation(OperationContext context, TemplateHolder template, EntryHolder entry, boolean works_on_original,
    		boolean useTemplateToTriggerListener,boolean checkEntryTimeXTN, boolean commitReplication)
    		throws TransactionConflictException,EntryDeletedException,TemplateDeletedException
    		,TransactionNotActiveException, SAException, NoMatchException, FifoException 
    {
      boolean prev_works_on_orig_val = works_on_original;
      Object entry_lock_obj = null;
      Object template_lock_obj = null;
      // Marked busy for the whole call; the finally block clears the mark and flushes pending sync
      // replication.
      context.processing = true; // Marks processing
      try {
		 // If subject is shadow, operate on base entry
      	String shadowUid = null;
	      // A shadow is replaced by its base entry found through m_OtherUpdateUid; the shadow UID
	      // is passed on so applyTemplateOperation can check the link still holds.
	      if (entry.m_Shadow) {
	      	shadowUid = entry.m_UID;
	      	entry = storage.getEntryHolderByUid(entry.m_OtherUpdateUid);
	      	if (entry == null) // The base entry is no longer available
	      	{
	      		throw entryDeletedException;
	      	}
	      }
	      
      // An update whose replacement has another class than the entry is answered with an error,
      // and the template ends.
      if (template.m_TemplateOperation == 7 && !(template.m_UpdatedEntry.m_ClassName.equals(entry.m_ClassName)))
          {
                answerTemplate(template, null, new RuntimeException(" Update: original entry and updated entry not from same class updated=" +      
                        template.m_UpdatedEntry.m_ClassName + " original=" + entry.m_ClassName) , 0);
                if ( works_on_original )
                	removeTemplate(context, template, SystemTime.timeMillis(),false, null);
                throw new TemplateDeletedException(template);
          }
      // With sync replication enabled on the space, pending details are flushed before a proxy
      // take or update on an inserted template is applied.
      if (space.syncReplicationEnabled && works_on_original && template.m_ProxyListener != null && (template.m_TemplateOperation == 4 || template.m_TemplateOperation == 5 || template.m_TemplateOperation == 7))
          performSyncReplication(context);
      // Entry-lock path. applyToEntry returns true when it finds the entry may be under a
      // transaction; the locks are then released and the work repeated under the global lock,
      // since this class never takes the global lock while holding an entry lock.
      if (!entry.m_MaybeUnderXtn && !template.m_MaybeUnderXtn)
          {
              try
              {
                  boolean entryUnderXtn;
                  // Cache policy 1 locks through the holder, other policies by UID only.
                  if (storage.m_CachePolicy == 1)
                      entry_lock_obj = entryCache.getLockObject(entry.m_UID, entry, true);
                  else
                      entry_lock_obj = entryCache.getLockObjectByUid((Object) entry.m_UID);

                  synchronized (entry_lock_obj)
                  {
                      if (prev_works_on_orig_val || useTemplateToTriggerListener)
                          {
                              template_lock_obj = entryCache.getLockObject(template.m_UID, template, true);
                              synchronized (template_lock_obj)
                              {
                                  entryUnderXtn = applyToEntry(context, template, entry, prev_works_on_orig_val, false, useTemplateToTriggerListener, checkEntryTimeXTN, commitReplication, shadowUid);
                              }
                          }
                      else
                  {
                          entryUnderXtn = applyToEntry(context, template, entry, prev_works_on_orig_val, false, useTemplateToTriggerListener, checkEntryTimeXTN, commitReplication, shadowUid);
                      }
                  }

                  if (template_lock_obj != null)
                      entryCache.releaseLockObject(template.m_UID, true);

                  entryCache.releaseLockObject(entry.m_UID, storage.m_CachePolicy == 1);    
                  entry_lock_obj = null;
                  template_lock_obj = null;

                  // the entry may be under transaction - apply again under the global lock
                  if (entryUnderXtn)
                      {
                          synchronized (lock)
                          {
                              if (storage.m_CachePolicy == 1)
                                  entry_lock_obj = entryCache.getLockObject(entry.m_UID, entry, true);
                              else
                                  entry_lock_obj = entryCache.getLockObjectByUid((Object) entry.m_UID);
                              synchronized (entry_lock_obj)
                              {
                                  if (prev_works_on_orig_val || useTemplateToTriggerListener)
                                      {
                                          template_lock_obj = entryCache.getLockObject(template.m_UID, template, true);
                                          synchronized (template_lock_obj)
                                          {
                                              applyToEntry(context, template, entry, prev_works_on_orig_val, true, useTemplateToTriggerListener, checkEntryTimeXTN, commitReplication, shadowUid);
                                          }
                                      }
                                  else
                                    applyToEntry(context, template, entry, prev_works_on_orig_val, true, useTemplateToTriggerListener, checkEntryTimeXTN, commitReplication, shadowUid);
                              }
                          }
                      }             
              }
              finally
              {
                if (template_lock_obj != null)
                    entryCache.releaseLockObject(template.m_UID, true);

                if (entry_lock_obj != null)
                	entryCache.releaseLockObject(entry.m_UID, storage.m_CachePolicy == 1);
              }
          }
      else
          {
              // Either side may be under a transaction: global lock, then entry lock, then
              // template lock.
              try
              {
                  synchronized (lock)
                  {
                    if (storage.m_CachePolicy == 1)
                        entry_lock_obj = entryCache.getLockObject(entry.m_UID, entry, true);
                    else
                        entry_lock_obj = entryCache.getLockObjectByUid((Object) entry.m_UID);

                        synchronized (entry_lock_obj)
                        {
                            if (prev_works_on_orig_val || useTemplateToTriggerListener)
                            {
                                template_lock_obj = entryCache.getLockObject(template.m_UID, template, true);
                                synchronized (template_lock_obj)
                                {
                                    applyToEntry(context, template, entry, prev_works_on_orig_val, true, useTemplateToTriggerListener, checkEntryTimeXTN, commitReplication, shadowUid);
                                }

                            }
                            else
                                applyToEntry(context, template, entry, prev_works_on_orig_val, true, useTemplateToTriggerListener, checkEntryTimeXTN, commitReplication, shadowUid);
                        }
                   }
              }
              finally
              {
                  if (template_lock_obj != null)
                      entryCache.releaseLockObject(template.m_UID, true);

                  if (entry_lock_obj != null)
                  	entryCache.releaseLockObject(entry.m_UID, storage.m_CachePolicy == 1);
              }
          }
      }
      finally
      {
    	  context.processing = false; // marks processing done
    	  // Details collected during the operation are replicated synchronously unless already
    	  // sent.
    	  if (context != null && syncReplication && context.pendingDetails != null && !context.replicationSent)
    		  performSyncReplication(context);
      }
    }


    /**
     * Applies the template on the entry, this may result actions like removing,
     * modifying etc...
     *
     * @param template              the template to apply
     * @param entry                 the entry to apply to
     * @param underGlobalLock       true if called under the global lock
     * @param useTemplateToTriggerListener so the template generates events for the registration, otherwise the entry will do it.
     * @throws FifoException
     * @return true if the entry may be under transaction and has to be applied under the global lock
     */
    public boolean applyToEntry(OperationContext context, TemplateHolder template, EntryHolder entry,
                             boolean works_on_original, boolean underGlobalLock, boolean useTemplateToTriggerListener,boolean checkEntryTimeXTN,boolean commitReplication, String shadowUid)
    throws TransactionConflictException,EntryDeletedException,TemplateDeletedException, TransactionNotActiveException
    		, SAException, NoMatchException, FifoException
    {
        if (underGlobalLock)
        {
            // checkEntryTimeXTN relaxes every deleted or missing-entry check below.
            if (entry.m_Deleted && !checkEntryTimeXTN)
                throw entryDeletedException;

            EntryHolder check_entry = entry;

            // A partial cache reads the entry again from storage; replicated modifying operations
            // use the cached holder instead. A missing entry counts as deleted unless
            // checkEntryTimeXTN is set and storage is persistent, in which case the original
            // holder is used.
            if (storage.m_CachePolicy != 1)
            {
                // if a change in entry can happen and it can be replicated 
                // get entry holder from cache only.
                if (shouldReplicate(template) && (template.m_TemplateOperation == 7 || template.m_TemplateOperation == 5 || template.m_TemplateOperation == 4))
                    check_entry = storage.getEntryHolderByUid(entry.m_UID);
                else
                    check_entry = storage.readEntry(context, entry);

	              if (check_entry == null && (!checkEntryTimeXTN || storage.memoryOnly))
	                  throw entryDeletedException;

	              if (check_entry != null && check_entry.m_Deleted && !checkEntryTimeXTN)
	                  throw entryDeletedException;

	              if (check_entry == null)
	            	  check_entry = entry;
            }

            // An entry under write lock operation 1 whose owner is rolled back or rolling back (7,
            // 6 or 8) counts as deleted.
            if (!checkEntryTimeXTN && check_entry.m_WriteLockOwner != null && (check_entry.m_WriteLockOperation == 1) )
            {
                XtnEntry original_trans = (XtnEntry)transactionTable.get(check_entry.m_WriteLockOwner);
                if (original_trans != null && (original_trans.m_Status == 7 ||
                		original_trans.m_Status == 6 ||
                		original_trans.m_Status == 8))
                    throw entryDeletedException;
            }
 
            // An entry taken (lock 4 or 5) by a committing or committed transaction (3, 4 or 5)
            // counts as deleted.
            if (!checkEntryTimeXTN && (check_entry.m_WriteLockOwner != null && (check_entry.m_WriteLockOperation == 4 || check_entry.m_WriteLockOperation == 5) ))
            {
                XtnEntry original_trans = (XtnEntry)transactionTable.get(check_entry.m_WriteLockOwner);
                if (original_trans != null && (original_trans.m_Status == 4 ||
                		original_trans.m_Status == 3 ||
                		original_trans.m_Status == 5) )
                    throw entryDeletedException;
            }

            // An expired entry is removed on the spot; the operation fails unless
            // checkEntryTimeXTN is set.
            if (check_entry.m_ExpirationTime <= SystemTime.timeMillis())
            {
                TypeTableEntry type_entry = (TypeTableEntry)typeTable.getTypeTable().get(check_entry.m_ClassName);
                processEntry(context, check_entry, check_entry.m_ExpirationTime, false, false, null, type_entry.m_Replicatable, true);
                if (!checkEntryTimeXTN)
                    throw entryDeletedException;
            }

            // Inserted templates are checked again for deletion and expiration under the lock;
            // expiration 0 never counts as expired here.
            if (works_on_original)
            {
                if (template.m_Deleted)
                    throw new TemplateDeletedException(template);
                // remove expired template before ending process
                if (template.m_ExpirationTime != 0 && template.m_ExpirationTime <= SystemTime.timeMillis() )
                {
                	removeTemplate(context, template, template.m_ExpirationTime, false, null);
            		answerTemplate(template, null, null);
                    throw new TemplateDeletedException(template);
                }
                applyTemplateOperation(context, template, check_entry, works_on_original, useTemplateToTriggerListener, commitReplication, shadowUid);
            }
            else
                applyTemplateOperation(context, template, check_entry, works_on_original, useTemplateToTriggerListener, commitReplication, shadowUid);
        }
        else
            {
                if (entry.m_Deleted && !checkEntryTimeXTN)
                    throw entryDeletedException;

                EntryHolder check_entry = entry;
                
                // Without the global lock the entry is read again from storage in every case.
                if (storage.m_CachePolicy != 1)
                {
                    check_entry = storage.readEntry(context, entry);

                    if (check_entry == null && (!checkEntryTimeXTN || storage.memoryOnly))
            	        throw entryDeletedException;

                    if (check_entry != null && check_entry.m_Deleted && !checkEntryTimeXTN)
            	        throw entryDeletedException;

                    if (check_entry == null)
                        check_entry = entry;
                }

                if (check_entry.m_ExpirationTime <= SystemTime.timeMillis())
                    {
                        TypeTableEntry type_entry = (TypeTableEntry)typeTable.getTypeTable().get(check_entry.m_ClassName);
                        processEntry(context, check_entry, check_entry.m_ExpirationTime, false, false, null, type_entry.m_Replicatable, true);
                        if (!checkEntryTimeXTN)
                            throw entryDeletedException;
                    }

               // A possibly transactional entry sends the caller back to repeat under the global
               // lock.
               if (check_entry.m_MaybeUnderXtn)
                   return true;

               if (works_on_original)
               {
                   if (template.m_Deleted)
                       throw new TemplateDeletedException(template);

                    // remove expired template before ending process
                    if (template.m_ExpirationTime != 0 && template.m_ExpirationTime <= SystemTime.timeMillis() )
	                {
	                	removeTemplate(context, template, template.m_ExpirationTime, false, null);
                		answerTemplate(template, null, null);
	                    throw new TemplateDeletedException(template);
	                }
                    applyTemplateOperation(context, template, check_entry, works_on_original, useTemplateToTriggerListener, commitReplication, shadowUid);
                }
               else
                   applyTemplateOperation(context, template, check_entry, works_on_original, useTemplateToTriggerListener, commitReplication, shadowUid);
            }

        return false;
    }



    /**
     * Scans the templates matching the entry, first in the entry's own index list
     * and then in the index lists of its super classes.
     *
     * @param entry             the entry to apply to
     * @param transaction        represents if Transaction scan is require, if true only non
     *                          transaction or transaction represents by this transactionHolder
     *                          will be examined
     * @param templateOperation represents the type of scan
     */
    public void scanTemplates(OperationContext context, EntryHolder entry, int[] indexes, ServerTransaction transaction, boolean useTemplate,
                              short templateModifier, int templateOperation,boolean checkExpirationXTN)
    throws EntryDeletedException, SAException
    {
        // a match scan serves the notify templates (READ lists), then the read/take templates
        // waiting for entries (WRITE lists)
        if (indexes == IndexKinds.MATCH_SCAN)
        {
            scanTemplates(context, entry, IndexKinds.READ, transaction, useTemplate, templateModifier, templateOperation, checkExpirationXTN);
            indexes = IndexKinds.WRITE;
        }

        // The entry's own index lists come first (class number 0, no class name);
        // pendingFifoTemplates is reset before any template is seen.
        IStoredList index_list = (IStoredList)storage.readIndexedEntries(context, 0, null, entry, indexes);
        context.pendingFifoTemplates = false; // Initial default value: no fifo templates waiting

        EntryReferenceCounter filterContext = null;
        // Only token index scans get a filter notifier context, released at the end.
        if (indexes == IndexKinds.TOKEN_INDEXES)
            filterContext = filterNotifier.createContext(entry);

        if( index_list != null && !index_list.isEmpty())
        {
            ISLHolder slh = null;
            try
            {
                boolean matchTemplateFifoXtnFlag;
                for (slh = index_list.establishListScan(false); slh != null; slh = index_list.next(slh))
                {
                    EntryWrapper templ_wrapper = (EntryWrapper)slh.getSubject();
                    if( templ_wrapper == null )
                    	continue;

                    TemplateHolder template = storage.getTemplateHolder(templ_wrapper);
                    if (template == null)
                        continue;
                    matchTemplateFifoXtnFlag = (template.m_TemplateOperation == 3 || template.m_TemplateOperation == 5 || template.m_TemplateOperation == 7);
                    // A template is considered when it is if-exists or update (3, 5, 7), when no
                    // transaction restricts the scan, when it belongs to that transaction, or when
                    // it is a non-transactional dirty read of operation 2.
                    if (matchTemplateFifoXtnFlag || transaction == null || transaction == template.m_XidOriginated ||
                    		(((allowDirtyRead || ReadTakeModifiers.isDirtyRead(template.m_OperationModifiers)) &&
                    				(template.m_XidOriginated == null && template.m_TemplateOperation == 2))))
                    {
                        // templateModifier 1 keeps only FIFO templates; 0 skips FIFO templates
                        // and, for templateOperation 0, records that FIFO templates are pending.
                        if (!template.m_FifoTemplate && templateModifier == 1)
                            continue;

                        if (template.m_FifoTemplate && templateModifier == 0)
                        {
                            if (templateOperation == 0)
                                context.pendingFifoTemplates = true;
                            continue;
                        }

                        switch (template.m_TemplateOperation)
                        {
                            // Notify templates filter on the notify type for the event code: take
                            // 5, write 3, lease expiration 6 and update 4.
                            case 6:
                            {
                                if (!NotifyModifiers.isTake(template.m_NotifyType) && templateOperation == 5)
                                    continue;

                                if (!NotifyModifiers.isWrite(template.m_NotifyType) && templateOperation == 3)
                                    continue;

                                if (!NotifyModifiers.isLeaseExpiration(template.m_NotifyType) && templateOperation == 6)
                                    continue;

                                if (!NotifyModifiers.isUpdate(template.m_NotifyType) && templateOperation == 4)
                                    continue;

                                synchronized (template)
                                {
                                    if (template.m_Deleted)
                                        continue;

                                    if (template.m_ExpirationTime <= SystemTime.timeMillis() && template.m_ExpirationTime != 0)
                                        continue;

                                    // A notify template under a transaction fires only while that
                                    // transaction is active.
                                    if (template.m_MaybeUnderXtn)
                                    {
                                        XtnEntry xtn_entry = (XtnEntry)transactionTable.get(template.m_XidOriginated);
                                        if (xtn_entry == null)
                                            continue;

                                        if (!xtn_entry.m_Active)
                                            continue;
                                    }
                                    //for notify templates read by a transaction - will not be replaced by new entries
                                    if (template.m_SCN > entry.m_SCN && (templateOperation == 3 && !checkExpirationXTN))
                                        continue;

                                    notifyTemplate(template, entry, templateOperation, filterContext);
                                }
                                break;
                            }

                            default:
                            {
                                try
                                {
                                    if (!(template.m_Deleted) && (template.m_ExpirationTime > SystemTime.timeMillis() || template.m_ExpirationTime == 0))
                                    {
                                        // A successful take template (operation 4) ends the whole
                                        // scan, since the entry is gone.
                                        executeOperation(context, template, entry, true, matchTemplateFifoXtnFlag, useTemplate, false);
                                        if (template.m_TemplateOperation == 4)
                                            return;
                                    }
                                }
                                catch (TemplateDeletedException ex)
                                {
                                    continue;
                                }
                                catch (NoMatchException ex)
                                {
                                    continue;
                                }
                                catch (FifoException ex)
                                {
                                    continue;
                                }
                                catch (TransactionConflictException ex) {
                                    continue;
                                }
                                catch (TransactionNotActiveException ex)
                                {
                                    continue;
                                }
                            }
                        }
                    }
                }
            }
            finally
            {
                if (slh != null)
                	slh.release();
            }
        }


        // Next come the index lists of each active superclass; the last element of
        // m_SuperClassesEntries is not scanned.
        List list = ((TypeTableEntry)typeTable.getTypeTable().get(entry.m_ClassName)).m_SuperClassesEntries;
        for (int i=0; i<(list.size()-1);i++)
        {
            TypeTableEntry superClassEntry = (TypeTableEntry)list.get(i);
            if (superClassEntry.m_Inactive)
                continue;
            Object availableIndexes = storage.readIndexedEntries(context, superClassEntry.m_ClassNumeration, superClassEntry.m_ClassName, entry, indexes);
            if (availableIndexes == null)
                continue;
            boolean isCompoundToken = false;
            ArrayList tokenListArr = null;
            int curPosInTokenListArr = 0;
            // if only one token exists there is no list in the list
            if (indexes.equals(IndexKinds.TOKEN_INDEXES) && context.getTokenList() != null && availableIndexes == context.getTokenList())
            {
                tokenListArr = context.getTokenList();
                availableIndexes = tokenListArr.get(0);
                if (availableIndexes instanceof String)
                    isCompoundToken = true;
                else
                    curPosInTokenListArr = 1;
            }
            if (!isCompoundToken)
            {
	            if (availableIndexes instanceof IStoredList)
	            {
	                index_list = (IStoredList)availableIndexes;
		            if( !index_list.isEmpty())  
		            {
		                // True means a take consumed the entry, so the scan ends.
		                if (scanTemplateList(context, index_list, useTemplate, transaction, entry, templateModifier, templateOperation, null, checkExpirationXTN, filterContext)) 
		                    
		                	    return;                    
		            }
	            }
	            else
	            {
	                IStoredList[] arr_indexes = (IStoredList[]) availableIndexes;
	                for (int c = 0; c < arr_indexes.length; c++)
	                {
	                    index_list = arr_indexes[c];
	                    if( !index_list.isEmpty())
	                    {
	                        if (scanTemplateList(context, index_list, useTemplate, transaction, entry, templateModifier, templateOperation, null, checkExpirationXTN, filterContext))
	                            
	                	            return;            
	                    }
	                }
	            }
            }
            if (tokenListArr != null)
            {
            	// the token list holds pairs of token key and index lists
            	int tokenListArrSize = tokenListArr.size();
            	// Pairs are read two at a time: position j holds the key and ++j its lists.
            	for (int j=curPosInTokenListArr; j < tokenListArrSize; j++)
            	{
            		Object tokenKey = tokenListArr.get(j);
            		availableIndexes = tokenListArr.get(++j);
            		if (availableIndexes instanceof IStoredList)
            		{
            			index_list = (IStoredList)availableIndexes;
                       if( !index_list.isEmpty()) 
                       {
                            if (scanTemplateList(context, index_list, useTemplate,transaction,entry,  templateModifier,templateOperation, tokenKey,
                                checkExpirationXTN, filterContext)) 
                                
                	            return;                
                       }
            		}
            		else
            		{
		                IStoredList[] arr_indexes = (IStoredList[]) availableIndexes;
		                for (int k = 0; k < arr_indexes.length; k++)
		                {
		                    index_list = arr_indexes[k];
		                    if( !index_list.isEmpty())
		                        if (scanTemplateList(context, index_list, useTemplate,transaction,entry,  templateModifier,templateOperation, tokenKey,
		                                             checkExpirationXTN, filterContext)) 
		                            
		                	            return;                
		                }
            		}
            	}
            }
        }
 
        filterNotifier.release(filterContext);
    }

    private boolean scanTemplateList(OperationContext context, IStoredList index_list, boolean useTemplate, ServerTransaction transaction, EntryHolder entry, short templateModifier, int templateOperation, Object tokenKey, boolean checkExpirationXTN, EntryReferenceCounter filterContext) throws EntryDeletedException, SAException 
    {
        ISLHolder slh = null;
        EntryWrapper templ_wrapper = null;
        try
        {
            boolean matchTemplateFifoXtnFlag;
            for (slh = index_list.establishListScan(false); slh != null; slh = index_list.next(slh))
            {
                templ_wrapper = (EntryWrapper)slh.getSubject();
                if( templ_wrapper == null )
                	continue;

                TemplateHolder template = storage.getTemplateHolder(templ_wrapper);
                if (template == null)
                    continue;
                matchTemplateFifoXtnFlag = (template.m_TemplateOperation == 3 || template.m_TemplateOperation == 5 || template.m_TemplateOperation == 7);
                if (matchTemplateFifoXtnFlag || transaction == null || transaction == template.m_XidOriginated ||
                		(((allowDirtyRead || ReadTakeModifiers.isDirtyRead(template.m_OperationModifiers)) &&
                				(template.m_XidOriginated == null && template.m_TemplateOperation == 2))))
                {
                    // token notify templates are matched only by token lists and vice versa
                    if (template.m_TemplateOperation == 6 && (template.isToken() ? tokenKey == null : tokenKey != null))
                        continue;

                    //index_list can now contain only the next template - check matching of FIFO templates
                    if (!template.m_FifoTemplate && templateModifier == 1)
                        continue;

                    if (template.m_FifoTemplate && templateModifier == 0)
                    {
                        if (templateOperation == 0)
                        {
                            // A FIFO template marks FIFO work pending only when it really matches
                            // the entry, by fields or by token.
                            if (tokenKey == null ? (template.m_UidToOperateBy != null || matchFieldsExceptIndex(entry, template, -1, false)) : matchFieldsExceptIndexWithToken(entry, template, -1, false, tokenKey))
                                context.pendingFifoTemplates = true;
                        }
                        continue;

                    }

                    switch (template.m_TemplateOperation)
                    {
                        case 6:
                        {
                            if (!NotifyModifiers.isTake(template.m_NotifyType) && templateOperation == 5)
                                continue;

                            if (!NotifyModifiers.isWrite(template.m_NotifyType) && templateOperation == 3)
                                continue;

                            if (!NotifyModifiers.isLeaseExpiration(template.m_NotifyType) && templateOperation == 6)
                                continue;

                            if (!NotifyModifiers.isUpdate(template.m_NotifyType) && templateOperation == 4)
                                continue;

                            synchronized (template)
                            {
                                if (template.m_Deleted)
                                    continue;

                                if (template.m_ExpirationTime <= SystemTime.timeMillis() && template.m_ExpirationTime != 0)
                                    continue;

                                if (template.m_MaybeUnderXtn)
                                {
                                    XtnEntry xtn_entry = (XtnEntry)transactionTable.get(template.m_XidOriginated);
                                    if (xtn_entry == null)
                                        continue;

                                    if (!xtn_entry.m_Active)
                                        continue;
                                }
                                //for notify templates read by a transaction - will not be replaced by new entries
                                if (template.m_SCN > entry.m_SCN && (templateOperation == 3 && !checkExpirationXTN))
                                    continue;

                                // Unlike the first loop in scanTemplates, notify templates here
                                // are also matched by fields or token before firing.
                                if (tokenKey == null)
                                {
                                    if (template.m_UidToOperateBy == null && !matchFieldsExceptIndex(entry, template, -1, false))
                                        continue;
                                }
                                else if (!matchFieldsExceptIndexWithToken(entry, template, -1, false, tokenKey))
                                    continue;

                                notifyTemplate(template, entry, templateOperation, filterContext);
                            }
                            break;
                        }

                        default:
                        {

                            try
                            {

                                if (!(template.m_Deleted) && (template.m_ExpirationTime > SystemTime.timeMillis() || template.m_ExpirationTime == 0))
                                    // execute template only if match possible
                                    if (template.m_UidToOperateBy != null || matchFieldsExceptIndex(entry, template, -1, false))
                                    {
                                        executeOperation(context, template, entry, true, matchTemplateFifoXtnFlag, useTemplate, false);
                                        if (template.m_TemplateOperation == 4)
                                            return true;
                                    }
                            }
                            catch (TemplateDeletedException ex)
                            {
                                continue;
                            }
                            catch (NoMatchException ex)
                            {
                                continue;
                            }
                            catch (FifoException ex)
                            {
                                continue;
                            }
                            catch (TransactionConflictException ex) {
                                continue;
                            }
                            catch (TransactionNotActiveException ex)
                            {
                                continue;
                            }
                        }
                    }
                }
            }
            // False: no take consumed the entry.
            return false;
        }
        finally
        {
            if (slh != null)
            	slh.release();
        }
    }
    /**
     * Shared instance thrown by checkFifoSearch.
     */
    private FifoException fifoError = new FifoException();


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

        // A template under a transaction needs that transaction known and active.
        if (template.m_XidOriginated != null) {
            xtnEntry = (XtnEntry) transactionTable.get(template.m_XidOriginated);
            if (xtnEntry == null || !xtnEntry.m_Active)
                throw new TransactionNotActiveException(template.m_XidOriginated);
        }

        // Through a shadow, the entry must still link to that shadow UID, and a template of the
        // transaction holding the entry's write lock cannot use it.
        if (otherUpdateUid != null) {
            if (entry.m_OtherUpdateUid == null || !entry.m_OtherUpdateUid.equals(otherUpdateUid))
                throw entryDeletedException;

            if (template.m_XidOriginated != null && template.m_XidOriginated.equals(entry.m_WriteLockOwner))
                throw entryDeletedException;
        }

        boolean matchedExceptIndex = true;
        // Fields are matched again only after an update (UID in updateTimes) or through a shadow;
        // otherwise the caller's match stands. A shadow mismatch is reported only after the lock
        // check.
        if (!template.m_IsNull && template.m_UidToOperateBy == null && template.m_FieldsValues.length > 0) {
            if (otherUpdateUid != null || updateTimes.containsKey(entry.m_UID)) {
                matchedExceptIndex = matchFieldsExceptIndex(entry, template, -1, true);
            }
        }

        if (otherUpdateUid == null) {
            if (matchedExceptIndex == false) {
                throw new NoMatchException(entry);
            }
        }

        // With sequential FIFO transactions a FIFO search may reject the entry; see
        // checkFifoSearch.
        if (isSequentialFifoXtns() && template.isFifoSearch())
            checkFifoSearch(context, entry, template);

        Exception conflict = checkLockConflict(entry, template);


        // A deleted entry is rethrown as is. On a transaction conflict a waiting template is
        // linked to the entry with linkWaitingFor, being written to storage first when this is not
        // its first check.
        if (conflict != null) {
            if (conflict instanceof EntryDeletedException) {
                throw (EntryDeletedException) conflict;
            } else {
                if (cheackMatch && !forceUpdate) {
                    if (firstCheck == false) {
                        storage.writeTemplate(context, template, false, null);
                        int templateWritten = 1;
                    }

                    linkWaitingFor(context, entry, template);
                }
                throw (TransactionConflictException) conflict;
            }
        }

        if (otherUpdateUid != null && matchedExceptIndex == false) {
            throw new NoMatchException(entry);
        }

        boolean fromRepl = false;
        RedoConfirmation redoConfirmation = null;

        TypeTableEntry typeEntry = (TypeTableEntry) typeTable.getTypeTable().get(entry.m_ClassName);
        String codeBase = typeEntry.m_CodeBase;

        boolean doReplicateNotify = shouldReplicate(template);

        switch (template.m_TemplateOperation) {
            case 2:
            case 3: {
                // Transactional reads lock the entry for the template's transaction.
                if (template.m_XidOriginated != null) {
                    storage.lockEntryForXtn(context, entry, template.m_XidOriginated, template.m_TemplateOperation, null, template.m_OperationModifiers);
                }

                // drop the waiting-for link of a template that waited in the cache for this entry
                if (forceUpdate || (template.isIfExist() && template.isInsertedTemplate())) {
                    storage.unlinkWaitingFor(context, entry, null, template, null);
                }

                if (firstCheck) {
                    removeTemplate(context, template, SystemTime.timeMillis(),
                            false, null);
                }

                // The answer lease is the remaining time, or Long.MAX_VALUE for an entry that
                // never expires: an expiration of now + 5000 answers 5000.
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
                // Takes by UID with a version above 0 must match the entry's version, except in
                // local-cache mode or when replicated.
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

                // Transactional takes report the remaining lease; others report 0.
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

                // The entry is locked for the template's transaction unless that transaction wrote
                // it.
                if (template.m_XidOriginated != null && (
                        entry.m_XidOriginated == null ||
                                !template.m_XidOriginated.equals(entry.m_XidOriginated))) {
                    storage.lockEntryForXtn(context, entry, template.m_XidOriginated, template.m_TemplateOperation, null, template.m_OperationModifiers);
                }

                if (forceUpdate || (template.isIfExist() && template.isInsertedTemplate())) {
                    storage.unlinkWaitingFor(context, entry, null, template, null);
                }

                OperationResult oper = null;
                // Replication flags are read only for non-blocking templates (expiration 0).
                if (template.m_ExpirationTime == 0) {
                    oper = template.m_aHolder;
                }
                // an operation that came by replication (OperationResult.newRouter)
                if (oper != null) {
                    fromRepl = oper.newRouter;
                    redoConfirmation = oper.redoConfirmation;
                }

                // the entry is removed before the template is answered
                boolean entryProcessed = false;
                // When serialRemoveSAEntries is on, entryProcessed is set even if the entry was not
                // removed because it came from another transaction. This prevents a second removal
                // after answering.
                if (serialRemoveSAEntries) {
                    if (template.m_XidOriginated == null || entry.m_XidOriginated != null
                            && template.m_XidOriginated.equals(entry.m_XidOriginated)) {
                        processEntry(context, entry, SystemTime.timeMillis(), false, fromRepl, redoConfirmation,
                                typeEntry.m_Replicatable, false);
                    }
                    entryProcessed = true;
                }

                boolean reinsertEntryAtomicTxn = false;
                // answerTemplate reports whether the answer was taken. If it was refused after the
                // entry was already removed, and reinsertFailedEntries is on, the entry is written back
                // under its own uid with its remaining lease. The type checksums are copied onto
                // the packet first. Any failure is wrapped in SAException.
                if (answerTemplate(template, answer, null, entry.m_ExpirationTime)) {
                    if ((template.m_XidOriginated == null || entry.m_XidOriginated != null
                            && template.m_XidOriginated.equals(entry.m_XidOriginated)) && !entryProcessed) {
                        processEntry(context, entry, SystemTime.timeMillis(), false, fromRepl, redoConfirmation,
                                typeEntry.m_Replicatable, false);
                    }
                } else if (entryProcessed && reinsertFailedEntries) {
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

                // Take notifications are queued unless the take came by replication and the
                // replicator does not trigger notify templates, or the entry was written back.
                boolean isTakeNotify = storage.hasTakeNotify();
                if ((!fromRepl || replicator.triggerNotifyTemplates) && !reinsertEntryAtomicTxn && isTakeNotify) {
                    EntryHolder callbackEntry;
                    // Transactional takes notify with a copy of the holder.
                    if (template.m_XidOriginated != null)
                        callbackEntry = entryHolderFactory.createEntryHolder(entry);
                    else
                        callbackEntry = entry;

                    // FIFO types with FIFO take templates also get recent-take data, marked to
                    // skip the main FIFO.
                    if (typeEntry.m_FifoSupported && storage.hasFifoTakeTemplates()) {
                        RecentFifoManager.FifoRecentEntryData fifoRecentTake = null;

                        fifoRecentTake = fifoRecentEntries.newTemplateFifoData(entry, 4, true, callbackEntry, template.m_XidOriginated);

                        fifoRecentTake.skipMainFifo = true;
                        fifoRecentEntries.storeAndNotify(fifoRecentTake);
                    }

                    EntryUpdateEvent takeNotifyEvent = new EntryUpdateEvent(entry, template.m_XidOriginated, callbackEntry);
                    taskQueue.dispatchTask(takeNotifyEvent);
                }

                break;
            }

            case 7: {
                // With a cache adapter or external data source, the value at the first indexed
                // position must be non-null and unchanged: original 42 and new 42 passes, new null
                // or 43 is answered with an error.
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

                // A replicated update whose version is not newer than the entry's was already
                // applied; it is answered empty and ends.
                if (template.m_VersionID > 0 && doReplicateNotify &&
                        template.m_VersionID <= entry.m_VersionID) {
                    answerTemplate(template, null, null, 0L);
                    throw templateDeletedError;
                }

                // Normally versions must be equal; in local-cache mode the template version must
                // be greater. Entry v5 with template v5 passes normally but conflicts in
                // local-cache mode.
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

                // Normally the new version is the entry's plus 1 (v5 becomes v6); local-cache mode
                // stores the caller's version.
                if (!localCacheMode)
                    template.m_UpdatedEntry.m_VersionID = entry.m_VersionID + 1;

                else
                    //when in local cache-mode - always set the given version
                    template.m_UpdatedEntry.m_VersionID = template.m_VersionID;

                // The answer is built from the field array the entry held before the update.
                final Object[] fieldsValues = entry.m_FieldsValues;
                boolean keepWriteLock = false;
                boolean hasWaitingFor = entry.m_HasWaitingFor;

                EntryHolder updatedEntry;
                if (template.m_XidOriginated != null) {
                    // the entry is already taken by this transaction
                    if (entry.m_WriteLockOwner != null &&
                            (entry.m_WriteLockOperation == 4
                                    || entry.m_WriteLockOperation == 5)
                            && template.m_XidOriginated.equals(entry.m_WriteLockOwner)
                    ) {
                        // keepWriteLock selects write-style rather than update-style FIFO handling
                        // below.
                        keepWriteLock = true;
                    }
                    // The update time is recorded so later matches check fields again, and the
                    // transaction is flagged as having updates for commit2 and abort.
                    updateTimes.put(entry.m_UID, Long.valueOf(SystemTime.timeMillis()));

                    xtnEntry.m_AnyUpdates = true;

                    updatedEntry = storage.lockEntryForXtn(context, entry, template.m_XidOriginated, template.m_TemplateOperation, template.m_UpdatedEntry, template.m_OperationModifiers);
                } else {
                    // Blocking templates read their holder under the template UID monitor, where
                    // answerTemplate clears it.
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
                        fromRepl = oper.newRouter;
                        redoConfirmation = oper.redoConfirmation;
                    }

                    updatedEntry = recordEntryUpdate(context, entry, template,
                            fromRepl, redoConfirmation, typeEntry.m_Replicatable);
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
                    storage.unlinkWaitingFor(context, entry, null, template, null);
                }


                if (firstCheck) {
                    removeTemplate(context, template, SystemTime.timeMillis(), false, null);
                }

                EntryHolder originalUpdatedEntryDup = null;
                // A replicated update whose replicator does not trigger notify templates sends no
                // copy; otherwise a copy of the updated holder goes with the events.
                boolean notTriggerTemplates = fromRepl == true && !replicator.triggerNotifyTemplates;
                if (!notTriggerTemplates) {
                    originalUpdatedEntryDup = entryHolderFactory.createEntryHolder(updatedEntry);
                }

                // FIFO types: write-style data (code 1) when the write lock is kept and write
                // templates exist, update-style (7) when update templates exist, otherwise plain
                // recent data for FIFO read templates.
                if (typeEntry.m_FifoSupported && storage.hasFifoTemplates()) {
                    RecentFifoManager.FifoRecentEntryData fifoRecentUpdate = null;

                    if (
                            (!keepWriteLock && storage.hasFifoUpdateTemplates()) ||
                                    (keepWriteLock && storage.hasFifoWriteTemplates())) {
                        fifoRecentUpdate = fifoRecentEntries.newTemplateFifoData(updatedEntry, keepWriteLock ? 1 : 7,
                                !notTriggerTemplates, originalUpdatedEntryDup, template.m_XidOriginated);
                        if (!storage.hasFifoReadTemplates())
                            fifoRecentUpdate.skipMainFifo = true;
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
                // The update event is queued only when read templates or update notifications
                // exist; FIFO scanning is pending unless the write lock is kept.
                if (storage.hasReadTemplates() || storage.hasUpdateNotify()) {
                    UpdateEvent updateEvent = entryTransformer.createUpdateEvent(updatedEntry, xtn, !notTriggerTemplates, originalUpdatedEntryDup);
                    updateEvent.fifoScanPending = !keepWriteLock;
                    updateEvent.isUpdate = true;
                    taskQueue.dispatchTask(updateEvent);
                }

                // Templates waiting for this entry are checked for whether they still match.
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

    private void checkFifoSearch(OperationContext context, EntryHolder entry, TemplateHolder template) throws FifoException {
        FifoXtnTracker.FifoXtnEntryInfo xtnInfo = null;

        // On the FIFO thread during the initial search, an entry whose transaction, write-lock, or
        // (for write-lock templates) read-lock number is after the search start is rejected.
        if (context.isFifoThread()) {
            if (template.isInitialFifoSearchActive()) {
                xtnInfo = storage.getFifoXtnEntryInfo(entry.m_UID);
                if (xtnInfo != null) {
                    if (FifoXtnTracker.isTimestampAfter(xtnInfo.getEntryXtnNumber(), template.getFifoXtnNumberOnSearchStart()) ||
                            FifoXtnTracker.isTimestampAfter(xtnInfo.getWriteLockXtnNumber(), template.getFifoXtnNumberOnSearchStart()) ||
                            template.isWriteLockOperation() && FifoXtnTracker.isTimestampAfter(xtnInfo.getReadLockXtnNumber(), template.getFifoXtnNumberOnSearchStart()))
                        throw fifoError;
                }
            }
        } else {
            // Other threads park the entry on the pending search object and reject it for now.
            if (template.isInitialFifoSearchActive() && template.getPendingFifoSearchObject() != null) {
                template.getPendingFifoSearchObject().addPendingEntry(entry, context.fifoClock);
                throw fifoError;
            }
        }

        // When the context asks, the current FIFO number is checked too: the search start must not
        // be after it, nor the entry's lock numbers.
        if (context.shouldCheckFifoXtns()) {
            long fifoNowTimestamp = context.fifoClock.getLastXtnNumber();
            if (FifoXtnTracker.isTimestampAfter(template.getFifoXtnNumberOnSearchStart(), fifoNowTimestamp))
                throw fifoError;
            xtnInfo = storage.getFifoXtnEntryInfo(entry.m_UID);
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
        if (entry.m_HasWaitingFor == false || entry.m_Deleted == true) {
            return;
        }

        TemplateIterator templateIter = null;

        EntryHolder origEntry = null;
        String origUidStr = null;

        if (pEntry == null)
            pEntry = storage.getPEntry(entry);
        // The link to the original update entry is read under the UID monitor.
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
                // Null templates, UID-bound templates and deleted ones are skipped.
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

    private ServerTransaction getOrCreateTransaction(
            ServerTransaction txn, long leaseTime) throws TransactionException, RemoteException {
        XtnEntry xtnEntry;

        synchronized (lock) {
            xtnEntry = (XtnEntry) transactionTable.get(txn);

            // Only status 0 transactions accept new operations; any later status throws.
            if (xtnEntry != null && xtnEntry.m_Status != 0) {
                throw new TransactionException("Transaction not active: " + txn.toString());
            }

            // The stored ServerTransaction is returned, so all callers share one key object.
            if (xtnEntry != null) {
                return xtnEntry.m_Transaction;
            }

            ServerTransaction realTxn;
            // An ExternalizableTransaction is replaced by a plain ServerTransaction with the same
            // manager and id before being stored.
            if (txn instanceof ExternalizableTransaction)
            {
                realTxn = new ServerTransaction(txn.mgr, txn.id);
            } else {
                realTxn = txn;
            }

            // Finite, non-zero leases start a local expiration.
            if (leaseTime != Long.MAX_VALUE && leaseTime != 0)
            {
                setTransactionExpiration(realTxn, leaseTime);
            }

            xtnEntry = new XtnEntry(realTxn, uidFactory.newId(null));

            // The space joins the transaction before registration; a join failure leaves it out of
            // both tables.
            try {
                xtnEntry.m_Transaction.join(space.getSpaceStub(), SystemTime.timeMillis());
            } catch (Exception e) {
                throw new RemoteException(e.getMessage(), e);
            }

            // hook new entry to transactions table
            transactionTable.put(realTxn, xtnEntry);
            // The transaction entry is also reachable in xtnIdTable by its uid string.
            xtnIdTable.put(xtnEntry.m_UIDStr, xtnEntry);

            return xtnEntry.m_Transaction;
        }//synchronized
    }


    public void processEntry(OperationContext context, EntryHolder entry, long currentTime,
                             boolean isWriteUpdate, boolean fromRepl,
                             RedoConfirmation redoConfirmation,
                             boolean replicatable, boolean isAlreadyPropagated)
            throws SAException {

        // isAlreadyPropagated serves as both localRepl and excAfterTxn, with notification allowed
        // and not from timeout.
        removeEntry(context, entry, currentTime, isWriteUpdate,
                fromRepl, redoConfirmation, replicatable,
                isAlreadyPropagated, isAlreadyPropagated, false, false);
    }
	
	/** Pool of Jini Marshalling/unmarshalling items. */
	public ResourcePool jfPool = new ResourcePool(StreamMarshObjectConvertor.getFactory(), 0, 100);
	
	public void removeEntry(OperationContext context, EntryHolder entryHolder,
			long updateKeepTime, boolean fromUpdate, boolean fromRepl,
			RedoConfirmation recoveryConfirm, boolean replicatable, 
			boolean localRepl, boolean excAfterTxn, boolean noNotify, boolean fromTimeout)
		throws SAException
	{
		// call filter before removal
		if ( filterManager.activeFilters[FilterOperationCodes.BEFORE_REMOVE])
			filterManager.invokeFilters(FilterOperationCodes.BEFORE_REMOVE,
					false, true, null, entryHolder);

		// Marked deleted before storage removal, so searches checking m_Deleted pass over it.
		entryHolder.m_Deleted = true;

		// in case that the entry is the second operation in
		// an update operation we mark the other operation deleted as well
		if(entryHolder.m_OtherUpdateUid != null)
		{
			// get the other entry and mark deleted
			EntryHolder otherEntry =
				storage.getEntryHolderByUid(entryHolder.m_OtherUpdateUid);
			if (otherEntry!= null)
				otherEntry.m_Deleted = true;
		}

		// Set the deletion time
		if (updateKeepTime == 0)
			entryHolder.m_DeathTime = SystemTime.timeMillis();
		else
			entryHolder.m_DeathTime = updateKeepTime;

		// Templates waiting for the entry are told through a WaitingNotification.
		if (entryHolder.m_HasWaitingFor){
			PEntry pe = storage.getPEntry(entryHolder);
		    WaitingNotification waitingNotification = new WaitingNotification(
		    		entryHolder, pe, null, null);
		    taskQueue.dispatchTask(waitingNotification);
		}

		// whether to replicate the remove operation if replicated.
		boolean replicateRemove = false;
		// Replicated only with a replicator, when full replication or a replicatable class applies, and
		// never for a removal that came by replication or after a transaction.
		if (replicator != null)
			replicateRemove = (replicator.fullReplication || replicatable)
			&& !fromRepl
			&& !excAfterTxn; 
		
		// Remove from space
		storage.removeEntry(context, entryHolder, replicateRemove, recoveryConfirm, localRepl, fromTimeout);

		// FIFO classes also drop their transaction-order record.
		if (storage.isFifoClass(entryHolder.m_ClassNumeration))
			storage.removeFifoXtnEntryInfo(entryHolder.m_UID);
		
		// call after removal filter
		try{
			// AFTER_REMOVE failures are logged and do not undo the removal.
			if ( filterManager.activeFilters[FilterOperationCodes.AFTER_REMOVE])
				filterManager.invokeFilters(FilterOperationCodes.AFTER_REMOVE,
						false, true, null, entryHolder);
		}catch (RuntimeException ex) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, "Failed AFTER_REMOVE filter.", ex);
			}
		}
		
		// Clients are notified only for local removals with notification allowed and enabled in
		// storage.
		if (localRepl && !noNotify && storage.isNotifyEnabled()){
			// notify clients of removed entry.
			taskQueue.dispatchTask(new TransactionEntryOperation(
					entryHolder, entryHolder.m_WriteLockOwner));
		}
	}

	private EntryHolder recordEntryUpdate(OperationContext context, EntryHolder entry,
			TemplateHolder template, boolean fromRepl, RedoConfirmation recoveryConfirm, boolean replicatable) 
	throws SAException
	{			
		// update update time hash table for update operations
		updateTimes.put(entry.m_UID, Long.valueOf(SystemTime.timeMillis()));

		// Replicated only with a replicator, for replicatable classes or full replication, and
		// never for an update that came by replication.
		boolean replicateUpdate = false;
		if(replicator != null)
			replicateUpdate = (replicator.fullReplication || replicatable) && !fromRepl;

		return storage.updateEntry(context, entry, template, replicateUpdate, recoveryConfirm);
	}

	public void removeTemplate(OperationContext context, TemplateHolder template,
			long updateKeepTime,
			boolean fromRepl,
			RedoConfirmation confirmRep)
	throws SAException
	{
		template.m_Deleted = true;

		// Set the deletion time
		if (updateKeepTime == 0)
			template.m_DeathTime = SystemTime.timeMillis();
		else
			template.m_DeathTime = updateKeepTime;

		if (template.m_HasWaitingFor){
			EntryWrapper ew = storage.getTemplateWrapper(template); 
			    WaitingNotification waitingNotification = new WaitingNotification(
			    		null, null, template, ew);
			    taskQueue.dispatchTask(waitingNotification);
		}
		
		// Template removal is replicated only when the replicator replicates notify templates and
		// the removal did not come by replication.
		boolean replicateTemplate = false;
		if(replicator != null)
			replicateTemplate = replicator.replicateNotifyTemplates && !fromRepl;

		storage.removeTemplate(context, template, replicateTemplate, confirmRep);
	}

	public void linkWaitingFor(OperationContext context, EntryHolder entryHolder, TemplateHolder templateHolder)
	throws SAException
	{
		storage.linkWaitingFor(context, entryHolder, templateHolder);
		// Both flags are set after the storage link; removeEntry, removeTemplate and
		// notifyWaitingTemplates read them.
		entryHolder.m_HasWaitingFor = true;
		templateHolder.m_HasWaitingFor = true;
	}

	/** 
	 * First phase of commiting the transaction formed by this engine. 
	 */
	public int prepare2(TransactionManager mgr, ServerTransaction transaction, boolean singleParticipant)
	throws UnknownTransactionException, RemoteException, ClusterException
	{
		XtnEntry xtnEntry = null;
		OperationContext context = null;
		
		try
		{
			long replTransactionSyncKey = -1L;
	    	long  fifoXtnNumber = FifoXtnTracker.UNSET_TIME;
			context = contextPool.acquire();
			synchronized (lock)
			{
				xtnEntry = (XtnEntry)transactionTable.get(transaction);

				// An unknown local transaction answers ABORTED; an unknown remote one throws.
				if (xtnEntry == null){
					if (mgr instanceof LocalTransactionManager)
						return TransactionManager.ABORTED;
					else
						throw new UnknownTransactionException();
				}
				if (!xtnEntry.m_Active)
					throw new UnknownTransactionException();

				// check of already preparing or prepared
				if (xtnEntry.m_Status == 2 ||
						xtnEntry.m_Status == 1 ||
						xtnEntry.m_Status == 3 ||
						xtnEntry.m_Status == 4 ||
						xtnEntry.m_Status == 5)
					return TransactionManager.PREPARED;

				if (xtnEntry.m_Status == 6 ||
						xtnEntry.m_Status == 7 ||
						xtnEntry.m_Status == 8)
					return TransactionManager.ABORTED;

				// Whether FIFO numbering applies is computed before the status changes.
				boolean transaction_participant = singleParticipant && storage.isXtnActive(transaction);
				
				// Status 1 and inactive while preparing, so no further operation joins.
				xtnEntry.m_Status = 1;
				xtnEntry.m_Active = false; // no operations on same xtn
				
				storage.createShadowEntries(context, transaction);
				
				if(singleParticipant  && xtnEntry.m_AnyUpdates)								
					performSyncReplication(context);
				
				xtnEntry.m_SingleParticipant = singleParticipant; 
				XtnInfo xtnInfo = null;
				MarshObject xno = null;

				// When the engine's active flag is off on persistent storage, the transaction
				// record is stored now through handleXtnTable.
				if (!active && !storage.memoryOnly)
				{
					xtnInfo = new XtnInfo(xtnEntry);
					StreamMarshObjectConvertor sfc = null; 
					try
					{
						sfc = (StreamMarshObjectConvertor)jfPool.acquire();
						xno = sfc.getMarshObject(xtnInfo);
					}
					finally
					{
						jfPool.release(sfc);
					}
					storage.handleXtnTable(context, xtnEntry.m_Transaction, xno, 1);
				}

				// A copy with status 2 and the prepared flag is marshalled for prepareXtn when the
				// flag is off or there are several participants.
				if ((!active || !singleParticipant) && !storage.memoryOnly)
				{
					if (xtnInfo == null)
						xtnInfo = new XtnInfo(xtnEntry);

					xtnInfo.m_Status = 2;
					xtnInfo.m_AlreadyPrepared = true;

					StreamMarshObjectConvertor sfc = null; 
					try
					{
						sfc = (StreamMarshObjectConvertor)jfPool.acquire();
						xno = sfc.getMarshObject(xtnInfo);
					}
					finally
					{
						jfPool.release(sfc);
					}
				}

				// prepareXtn returns the replication key to wait on, or -1.
				int type = active ? 1 : 2;
				replTransactionSyncKey = storage.prepareXtn(context, xtnEntry.m_Transaction, xno, type, xtnEntry.m_SingleParticipant, 1);
				
				if (isSequentialFifoXtns() && transaction_participant)
				{
		        	// The number is one past the last FIFO transaction number. If that overflows, e.g.
		        	// Long.MAX_VALUE + 1 wraps to Long.MIN_VALUE, it restarts at 1, so it is never
		        	// negative or UNSET_TIME.
		        	fifoXtnNumber = storage.getLastFifoXtnNumber()+1;
		        	if (fifoXtnNumber < 0)
		        		fifoXtnNumber = 1;
		        	storage.setFifoXtnNumber(transaction, fifoXtnNumber);
		        	dispatcher.releaseWriteLocks(context, transaction, xtnEntry, false);
				}	        	
				// Single participants restore their entries here; commit2 does it for the others.
				if (xtnEntry.m_SingleParticipant)
					dispatcher.restoreXtnEntries(context, transaction);	
				
				xtnEntry.m_Status = 2;
				xtnEntry.m_AlreadyPrepared = true; // Update memory structures.

				if (isSequentialFifoXtns() && transaction_participant && fifoXtnNumber != FifoXtnTracker.UNSET_TIME)
					storage.setLastFifoXtnNumber(fifoXtnNumber);
				if (isSequentialFifoXtns() && transaction_participant)
					dispatcher.collectFifoRecentData(context, transaction, xtnEntry, false);
			}
			//only if sync replication set, performs waiting for backup
			if(replTransactionSyncKey != -1 && this.replicator.isSyncOnCommit())
			{	
				
				try
				{
					replicator.waitForSyncOnCommit(replTransactionSyncKey);
				}
				catch(ClusterException ex)
				{
					// A backup failure reaches the client only with syncFailureFatal for a local
					// single-participant transaction; otherwise it is dropped.
					if (syncFailureFatal && mgr instanceof LocalTransactionManager && singleParticipant) {
						// error should be returned to the client
						throw ex;
					}
				}
			}
		}
		catch (IOException ex) {
			throw new InternalSpaceException(ex.toString(), ex);
		} 
		catch (SAException sa) {
			// A storage failure aborts the transaction (status 9 first) and answers ABORTED,
			// unless the space is in state 5, which throws RemoteException.
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, sa.toString(), sa);
			}

			// space is aborting
			if (space.getState() == 5)
				throw new RemoteException("Can not prepare transaction - space is aborting");

			xtnEntry.m_Status = 9; // prepare failed, abort the transaction 
			abort(mgr, transaction, false);
			return TransactionManager.ABORTED;

		} 
		finally
		{
			if (context != null){
				try{
					// Pending sync replication is flushed; a failure there is logged without
					// changing the prepare result.
					if (syncReplication && context.pendingDetails != null)
						performSyncReplication(context);
				}
				catch(RuntimeException re)
				{
					if (logger.isLoggable(Level.SEVERE)){
						logger.log(Level.SEVERE, "Failed to perform sync-replication on prepare transactionId: " + transaction, re);
					}
				}
				finally{						
					// Free the SA context back to pool.
					try {
						this.contextPool.release(context);
					} catch (SAException ex) {
						if (logger.isLoggable(Level.WARNING))
							logger.log(Level.WARNING, "Failed freeing SA Context from PrepareSA operation.", ex);
					}
				}
			}	
		}
		return TransactionManager.PREPARED;
	}
	 
	/**
	 * Commits under lock. An unknown local transaction returns quietly, an unknown remote one
	 * throws, and a rolled-back one always throws. Without fromRecovery an already committed
	 * transaction returns without any work.
	 */
	public void commit2(TransactionManager mgr, ServerTransaction  st, boolean fromRecovery)
	throws UnknownTransactionException, RemoteException
	{
		XtnEntry xtnEntry           = null;
		long cluster_commit_replication_op_number = -1L;
		OperationContext ctx = null;
		try
		{
			xtnEntry     = null;
			ctx = contextPool.acquire();
			
			// for local txns: remove expiration info for this txn
			if (mgr instanceof LocalTransactionManager)
				this.localTxnExpirations.remove(st);

			synchronized (lock)
			{
				xtnEntry =  (XtnEntry)transactionTable.get(st);

				if (xtnEntry == null) {
					if (mgr instanceof LocalTransactionManager)
						return;
					throw new UnknownTransactionException("Unknown Transaction "+st);
				}
					
				// rolled back or being rolled back
				if (xtnEntry.m_Status == 7 || xtnEntry.m_Status == 6 ||
					xtnEntry.m_Status == 8) {
					throw new UnknownTransactionException("Commit failed, transaction : " + st + " already rolled.");
				}
				// do nothing if xtn marked as commited
				if ( !fromRecovery && (xtnEntry.m_Status == 3 ||
						xtnEntry.m_Status == 4 ||
						xtnEntry.m_Status == 5) )
						 return;

				// FIFO numbering applies only to multi-participant transactions still active in
				// storage.
				final boolean recentFifos = !xtnEntry.m_SingleParticipant && storage.isXtnActive(st);

				// Multi-participant transactions with updates resolve their updated entries first.
				if (xtnEntry.m_AnyUpdates && !xtnEntry.m_SingleParticipant )
                        resolveTransactionEntries(ctx, st, true);

				XtnInfo tei = null;
				MarshObject xtnHandlerMarshedBuffer = null;

				// The status is written as 3 before phase 1 of commitXtn and as 4 after phase 2.
				// When the entry already holds 3, 4 or 5 (reachable only with fromRecovery),
				// this block is skipped and nothing is persisted again here.
				if ( (xtnEntry.m_Status != 3) &&
					 (xtnEntry.m_Status != 4) &&
					 (xtnEntry.m_Status != 5)  )
				{
					xtnEntry.m_CommitRollbackTimeStamp = SystemTime.timeMillis();

					try
					{
						// Replicated multi-participant commits go through prepareXtn (mode 2) and
						// yield a key to wait on; otherwise status 3 is stored through
						// handleXtnTable when persisting applies.
						if (replicator != null && !xtnEntry.m_SingleParticipant)
						{
							if (!storage.memoryOnly) {
								tei = new XtnInfo(xtnEntry);
								tei.m_Status = 3;
								StreamMarshObjectConvertor jsc = null;
								try
								{
									jsc = (StreamMarshObjectConvertor)convertorPool.acquire();
									xtnHandlerMarshedBuffer = jsc.getMarshObject(tei);
								}
								finally{    convertorPool.release(jsc);}
							}
							cluster_commit_replication_op_number  = storage.prepareXtn(ctx, xtnEntry.m_Transaction,
									xtnHandlerMarshedBuffer, 2, xtnEntry.m_SingleParticipant, 2);
						}
						else
							if (!active || !xtnEntry.m_SingleParticipant)
							{
								if (!storage.memoryOnly)
								{
									tei = new XtnInfo(xtnEntry);
									tei.m_Status = 3;
									StreamMarshObjectConvertor jsc = null;
									MarshObject xtnInfoMo;
									try
									{
										jsc = (StreamMarshObjectConvertor)convertorPool.acquire();
										xtnInfoMo = jsc.getMarshObject(tei);
									}
									finally{    convertorPool.release(jsc);}
									storage.handleXtnTable(ctx, xtnEntry.m_Transaction,
											xtnInfoMo, 2);
								}
							}

						// Multi-participant entries are restored here; single participants did it
						// in prepare2.
						if (!xtnEntry.m_SingleParticipant)
							dispatcher.restoreXtnEntries(ctx, st);
						xtnEntry.m_Status = 3;
					}
					catch (IOException ex)
					{
						throw new InternalSpaceException(ex.getMessage(), ex);
					}
				}
				
				long fifoXtnNumber = FifoXtnTracker.UNSET_TIME;
				// FIFO number: last plus 1, restarting at 1 on overflow, as in prepare2.
				if (isSequentialFifoXtns() && recentFifos)
				{
					//set fifoXtnNumber if needed
					fifoXtnNumber = storage.getLastFifoXtnNumber() + 1;
					// Overflow guard: a fifo position of Long.MAX_VALUE plus one wraps to
					// Long.MIN_VALUE, and the number then restarts at 1.
					if (fifoXtnNumber < 0)
						fifoXtnNumber = 1;
					
					storage.setFifoXtnNumber(st,fifoXtnNumber);
					dispatcher.releaseWriteLocks(ctx, st, xtnEntry, false /*commit*/);
				}

				// Phase 1 runs every time; phase 2 and status 4 follow only at status 3, so a
				// recovered transaction already at 4 or 5 runs phase 1 only.
				storage.commitXtn(ctx, xtnEntry.m_Transaction, 1,
						xtnEntry.m_SingleParticipant, xtnEntry.m_AnyUpdates);


				if (xtnEntry.m_Status == 3) //success state
				{
					storage.commitXtn(ctx, xtnEntry.m_Transaction, 2,
							xtnEntry.m_SingleParticipant, xtnEntry.m_AnyUpdates);
					try
					{
						if ((!active || !xtnEntry.m_SingleParticipant) && !storage.memoryOnly)
						{
							if (tei == null)
								tei = new XtnInfo(xtnEntry);
							tei.m_Status = 4;
							StreamMarshObjectConvertor jsc = null;
							MarshObject xtnInfoMo;
							try
							{
								jsc = (StreamMarshObjectConvertor)convertorPool.acquire();
								xtnInfoMo = jsc.getMarshObject(tei);
							}
							finally{    convertorPool.release(jsc);}
							storage.handleXtnTable(ctx, xtnEntry.m_Transaction, xtnInfoMo, 2);
						}
					}
					catch (IOException ex)
					{
						throw new InternalSpaceException(ex.getMessage(), ex);
					}
					xtnEntry.m_Status = 4; //sucess
				}
				
				// restore the fifo position if needed
				if (isSequentialFifoXtns() && recentFifos && fifoXtnNumber != FifoXtnTracker.UNSET_TIME)
					storage.setLastFifoXtnNumber(fifoXtnNumber);
				
				//dispatch write locks
				if (isSequentialFifoXtns() && recentFifos)
				 	dispatcher.collectFifoRecentData(ctx, st, xtnEntry, false /*commit*/);
				// crossXtnsNotifyFifo prepares recent FIFO data for every commit.
				if (crossXtnsNotifyFifo)
					dispatcher.prepareFifoRecentData(ctx, st, xtnEntry);
				
				// Sync-on-commit waits inside the global lock; failures are dropped.
				if (cluster_commit_replication_op_number != -1L)
					if (replicator.isSyncOnCommit()) 
					{
						try
						{
						replicator.waitForSyncOnCommit(cluster_commit_replication_op_number);
						}catch (ClusterException e){}
					}


			}//synchronized(...)
			
			// A TransactionWrapper task runs after the lock is released.
			taskQueue.dispatchTask(new TransactionWrapper(xtnEntry.m_Transaction));

		}
		catch (SAException e)
		{
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, e.toString(), e);

			// In space state 5 the failure becomes RemoteException; a transaction still prepared
			// is aborted (status 9) before InternalSpaceException is thrown.
			if (space.getState() == 5)
				throw new RemoteException("Can not commit transaction - space is aborting");

			if (xtnEntry.m_Status == 2)
                {
                 xtnEntry.m_Status = 9;
                 abort(mgr, st, fromRecovery);
                }
			throw new InternalSpaceException(e.getMessage() + " aborting transaction", e);
		}
		finally
		{
			if (ctx!= null)
			{
				try
				{ 
					if (syncReplication && ctx.pendingDetails != null)
					{
						try
						{
							performSyncReplication(ctx);
						}
						catch (RuntimeException ex)
						{
							if (logger.isLoggable(Level.SEVERE))
								logger.log(Level.SEVERE, "Failed to perform sync-replication on commit transactionId: " + st.id, ex);

						}
					}
				}
				finally
				{
					try
					{
						contextPool.release(ctx);
					}
					catch (SAException ex)
					{
						if (logger.isLoggable(Level.WARNING))
							logger.log(Level.WARNING, "Failed freeing SA Context from Commit operation.", ex);
					}
				}
			}
		}
	}
	
	public void abort(TransactionManager mgr, ServerTransaction  st, boolean fromRecovery, boolean earlyExpiration, boolean external)
	throws UnknownTransactionException, RemoteException
	{
		OperationContext ctx = null;
		try
		{
			
			ctx = contextPool.acquire();
			XtnEntry xtnEntry;
			
			synchronized (lock)
			{
				xtnEntry = (XtnEntry)transactionTable.get(st);
			
				// Unknown transaction: quiet for a local manager unless earlyExpiration, otherwise
				// UnknownTransactionException.
				if (xtnEntry == null)
				{
					//throw exception if not local mgr or if local but requires explicit notification
					if (!(mgr instanceof LocalTransactionManager) || earlyExpiration)
						throw new UnknownTransactionException();
					else
						return;
				}
				
				// external is the expiration path: it proceeds only when an expiration is still
				// stored and has passed.
				if (external)
				{
					// checking if expired in the meanwhile
					Long expTime = (Long)localTxnExpirations.get(st);
	
					if (expTime == null) {// txn has been removed from local expirations.
						return;
					}
	
					if (SystemTime.timeMillis() <= expTime.longValue())
						return;
				}
				
				boolean recentFifos = storage.isXtnActive(st);
				
				if (mgr instanceof LocalTransactionManager)
					this.localTxnExpirations.remove(st);
				
				// do nothing if xtn marked as commited or aborted
				if (!fromRecovery &&
					(xtnEntry.m_Status == 3 ||
					xtnEntry.m_Status == 4 ||
					xtnEntry.m_Status == 5 ||
					xtnEntry.m_Status == 6 ||
					xtnEntry.m_Status == 7 ||
					xtnEntry.m_Status == 8 ||
					(xtnEntry.m_SingleParticipant && (xtnEntry.m_Status == 2 || xtnEntry.m_Status == 1))) ) {
					return;
				}
				xtnEntry.m_Active = false;
	
				// Entries updated under the transaction are resolved in rollback mode.
				if (xtnEntry.m_AnyUpdates)
					resolveTransactionEntries(ctx, st, false);

				XtnInfo tei = null;
				MarshObject xtnInfoMo = null;
				
				long fifoXtnNumber = FifoXtnTracker.UNSET_TIME;
				
				if(isSequentialFifoXtns() && recentFifos)
				{
					//set fifoXtnNumber if needed
					fifoXtnNumber = storage.getLastFifoXtnNumber() + 1;
					
					if (fifoXtnNumber < 0)
						fifoXtnNumber = 1;
					
					storage.setFifoXtnNumber(st, fifoXtnNumber);
					
					dispatcher.releaseWriteLocks(ctx, st, xtnEntry, true /*rollback*/);
				}

				// The first pass sets status 6 and stores it when the transaction was prepared.
				if (xtnEntry.m_Status != 6 &&
					xtnEntry.m_Status != 7 &&
					xtnEntry.m_Status != 8) {
					
					xtnEntry.m_Status = 6;
					xtnEntry.m_CommitRollbackTimeStamp = SystemTime.timeMillis();
	
					if (xtnEntry.m_AlreadyPrepared == true) {
						if (!storage.memoryOnly) {
							StreamMarshObjectConvertor jsc = null;
							tei = new XtnInfo(xtnEntry);
							try
							{
								jsc = (StreamMarshObjectConvertor)convertorPool.acquire();
								xtnInfoMo  = jsc.getMarshObject(tei);
							}
							finally{    convertorPool.release(jsc);}
						}
						storage.handleXtnTable(ctx, xtnEntry.m_Transaction,
								xtnInfoMo, 2);
					}
				}
	
				boolean rollbackEntriesLater = true;
				
				// An unprepared transaction's entries are rolled back before the storage rollback,
				// a prepared one's after it.
				if (!xtnEntry.m_AlreadyPrepared)
				{
					dispatcher.rollbackEntries(ctx, st);
					rollbackEntriesLater = false;
					
				}

				// Storage rollback, then status 7, stored for prepared transactions.
				if (xtnEntry.m_Status != 7 && xtnEntry.m_Status != 8)
				{
					storage.rollbackXtn(ctx, xtnEntry.m_Transaction, xtnEntry.m_AlreadyPrepared, 1, xtnEntry.m_AnyUpdates);
				
					if (xtnEntry.m_AlreadyPrepared) {
						if (!storage.memoryOnly) {
							tei = new XtnInfo(xtnEntry);
							tei.m_Status = 7;
							StreamMarshObjectConvertor jsc = null;
							try
							{
								jsc = (StreamMarshObjectConvertor)convertorPool.acquire();
								xtnInfoMo  = jsc.getMarshObject(tei);
							}
							finally{    convertorPool.release(jsc);}
						}
						storage.handleXtnTable(ctx, xtnEntry.m_Transaction,
								xtnInfoMo, 2);
					}
					xtnEntry.m_Status = 7;
				}
					
				// restore the fifo position if needed
				if (isSequentialFifoXtns() && recentFifos && fifoXtnNumber != FifoXtnTracker.UNSET_TIME)
					storage.setLastFifoXtnNumber(fifoXtnNumber);
				
				if (isSequentialFifoXtns() && recentFifos)
					dispatcher.collectFifoRecentData(ctx, st, xtnEntry, true /*rollback*/);
				
				if (rollbackEntriesLater)
					dispatcher.rollbackEntries(ctx, st);
				
			}
			
			// An EngineXtnOperation task follows outside the lock.
			taskQueue.dispatchTask(new EngineXtnOperation(xtnEntry.m_Transaction));
			
		}
		catch (SAException e)
		{
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, e.toString(), e);
			
			throw new InternalSpaceException(e.getMessage(), e);
		}
		catch (IOException e)
		{
			throw new InternalSpaceException(e.getMessage(), e);
		}
		finally
		{
			try
			{
				if (ctx != null)
					contextPool.release(ctx);
			}
			catch (SAException e)
			{
				throw new InternalSpaceException(e.getMessage(), e);
			}
		}
	}
	
	public void cancelLease(TransactionManager mgr, ServerTransaction  st) throws UnknownLeaseException, RemoteException
	{
		if (!(mgr instanceof LocalTransactionManager))
			throw new RuntimeException("cancel local xtn lease: invalid transaction manager");
		LocalTransactionManager localMgr = (LocalTransactionManager)mgr;

		try
		{
			// Early-expiration mode, so an unknown transaction throws and is reported as
			// UnknownLeaseException.
			abort(mgr, st, false, true, false);
		}
		catch (UnknownTransactionException e)
		{
			throw new UnknownLeaseException(
				"cancel:unknown transaction at space-server transaction-id= " + st + " manager=" + localMgr.getManagerID());
		}
	}

	public void renewLease(TransactionManager mgr, ServerTransaction  st, long renewDuration)
		throws LeaseDeniedException, UnknownLeaseException, RemoteException
	{
		if (!(mgr instanceof LocalTransactionManager))
			throw new RuntimeException("renew local xtn lease: invalid transaction manager");
		LocalTransactionManager localMgr = (LocalTransactionManager)mgr;

		synchronized(lock)
		{
			XtnEntry xtnEntry = (XtnEntry)transactionTable.get(st);
			
			if (xtnEntry == null)
				throw new UnknownLeaseException(
					"renew:unknown transaction at space-server transaction-id= " + st + " manager=" + localMgr.getManagerID());
			
			if (! xtnEntry.m_Active)
				throw new LeaseDeniedException(
				  			"renew:transaction not active any more at space-server transaction-id= " + st + " manager=" + localMgr.getManagerID());
			
			// Non-positive, FOREVER, ANY or Long.MAX_VALUE durations remove the expiration; others
			// set now plus duration plus 1, so 10000 at time 50000 gives 60001.
			if (renewDuration <= 0 ||
				renewDuration == net.jini.core.lease.Lease.FOREVER ||
				renewDuration == net.jini.core.lease.Lease.ANY  ||
                renewDuration == Long.MAX_VALUE)
                localTxnExpirations.remove(st);
            else 
                localTxnExpirations.put(st, Long.valueOf(renewDuration + SystemTime.timeMillis() + 1));
		}
	}
   
   /**
    * Shared instances thrown without allocation; deletedEntryErrorQuiet is built with true.
    */
   private static final EntryDeletedException entryDeletedException;
   private static final EntryDeletedException  deletedEntryErrorQuiet;
   
   static
   {
      entryDeletedException = new EntryDeletedException();
      deletedEntryErrorQuiet = new EntryDeletedException(true);

   }

   /**
    * Resolve entries under transaction.
    *
    * Scans the entries locked by the transaction, locking each one.
    * Entries updated under the transaction get their time recorded in
    * the update times table and are handed to the storage for the
    * update processing under transaction.
    *
    * @param ctx  cache context of the scan.
    * @param tr   transaction whose entries are resolved.
    * @param readOpertion selects which write lock operations are processed.
    */
   private void resolveTransactionEntries(OperationContext ctx,
                                  ServerTransaction tr,
                                  boolean readOpertion)
                                 throws SAException
      {
      EntryHolder entry;                    /* last scanned entry */
      Object lockObject = null;              /* lock object */                    
      ISAdapterIterator it = null;
      
      try
      {
         /*
          * get iter from Entries Container
          * if iter is null - no operation required.
          */
         it = storage.makeXtnEntriesIter(ctx, tr, 2);
         // No iterator means nothing to resolve.
         if(it == null)
            return;
         
         /*
          * Main lock cycle with dirty check.
          * Deleted entries are skipped before locking.
          */
         for(entry = (EntryHolder)it.next();
             entry!= null;
             entry = (EntryHolder)it.next())
         {
            // Deleted entries are skipped without locking.
            if(entry.m_Deleted)
               continue;

        try
        {
            lockObject = null;
            if (storage.m_CachePolicy == 1)
            {
            	lockObject = entryCache.getLockObject(entry.m_UID, entry, true);
            }
            else
                lockObject = entryCache.getLockObjectByUid((Object) entry.m_UID);

            synchronized(lockObject)
            {
               //checking entry after lock
               if(entry.m_ExpirationTime <= SystemTime.timeMillis())
                  continue;

               if(entry.m_WriteLockOwner == null)
                  continue;

               //entry must belong to us
               if (!entry.m_WriteLockOwner.equals(tr))
                  continue;
               
               if(entry.m_WriteLockOperation == 2)
                  continue;
                  
               if(entry.m_WriteLockOperation == 3)
                  continue;
               
               // Commit mode: operation 1 is skipped, and entries with an update link are recorded
               // in updateTimes and handed to handleUnderXtnUpdate.
               if(readOpertion)
               {
                  if(entry.m_WriteLockOperation == 1)
                     continue;

                  if(entry.m_OtherUpdateUid != null)
                  {
                     //put entry to reupdate times table.
                     updateTimes.put(entry.m_UID, Long.valueOf(SystemTime.timeMillis()));
                     //process update under xtn scheme
                     storage.handleUnderXtnUpdate(ctx,tr,entry,readOpertion);
                  }
                  
                  continue;
               }               
               else
               {
                 // Rollback mode: only operations 7, 4 and 5 on entries this transaction did not
                 // create, and only those with an update link.
                 if(entry.m_WriteLockOperation != 7 &&
                    entry.m_WriteLockOperation != 4 &&
                    entry.m_WriteLockOperation != 5)
                 	continue;

                 // Did we originate the entry ?
                 if(entry.m_XidOriginated != null &&
                    entry.m_XidOriginated.equals(tr))
                    continue;

                  if(entry.m_OtherUpdateUid != null)
                  {
                     //put entry to reupdate times table.
                     updateTimes.put(entry.m_UID, Long.valueOf(SystemTime.timeMillis()));
                     //process update under xtn scheme
                     storage.handleUnderXtnUpdate(ctx,tr,entry,readOpertion);
                  }
               }
            } // End of synchronized
         }
         finally
         {
            //make sure we unlock the lock
            if(lockObject != null)
            {
               entryCache.releaseLockObject(entry.m_UID,
                            storage.m_CachePolicy == 1);
               lockObject = null;
            }
         }
         
      } //for interaction over entries in transaction
   }
      finally
      {
      	if (it != null)
      		it.close();
      }
   }
   
/**
 * Checks whether the locks held on the entry conflict with the operation of the template.
 * @param entry   entry to be checked with template
 * @param template input operation where locking done
 * @return null when there is no conflict, else the exception that describes it
 */
   public Exception checkLockConflict(EntryHolder entry , TemplateHolder template)
   {
      XtnEntry xtnEntry = null;
      int xtnStatus = 0;
      int entryOp = 0;
   
   // non exclusive template operations 2 and 3 check the write lock only
   if((template.m_TemplateOperation == 2 ||
       template.m_TemplateOperation == 3) &&
      !template.isExclusiveReadLockOperation())
   {
      if(entry.m_WriteLockOwner == null)
         return null;
         
      // An owner missing from the table means no conflict.
      xtnEntry = (XtnEntry) transactionTable.get(entry.m_WriteLockOwner);
      // the write lock owner may be missing from the transaction table
      if (xtnEntry == null)
         return null;
      xtnStatus = xtnEntry.m_Status;
      entryOp = entry.m_WriteLockOperation;
      if(template.m_XidOriginated == null) //template lock is non transactional
      {
         // Owners at 7, 8, or 6 before prepare count as rolled back; at 3, 4, 5, or 2 for a single
         // participant, as committed. A take lock of a rolled-back owner frees the entry, of a
         // committed owner deletes it.
         if((entryOp == 4 || entryOp == 5) &&
            (xtnStatus == 7 ||
             (xtnStatus == 6 && !xtnEntry.m_AlreadyPrepared) ||
             xtnStatus == 8))
            return null;

         if((entryOp == 4 || entryOp == 5) &&
            (xtnStatus == 4 || xtnStatus == 3 || xtnStatus == 5 ||
             (xtnStatus == 2 && xtnEntry.m_SingleParticipant)))
            return entryDeletedException;

         // Other lock operations never conflict once the owner is committed or rolled back.
         if(entryOp == 1 &&
            (xtnStatus == 4 || xtnStatus == 3 || xtnStatus == 5 ||
             (xtnStatus == 2 && xtnEntry.m_SingleParticipant)))
            return null;

         if((entryOp == 7 || entryOp == 2 || entryOp == 3) &&
            (xtnStatus == 4 || xtnStatus == 3 || xtnStatus == 5 ||
             (xtnStatus == 2 && xtnEntry.m_SingleParticipant)))
            return null;

         if((entryOp == 7 || entryOp == 2 || entryOp == 3) &&
            (xtnStatus == 7 ||
             (xtnStatus == 6 && !xtnEntry.m_AlreadyPrepared) ||
             xtnStatus == 8))
            return null;

         // dirty reads ignore the write lock
         boolean isDirtyReadOperaion = allowDirtyRead ||
			   ReadTakeModifiers.isDirtyRead(template.m_OperationModifiers);
         // Dirty reads pass only for read templates and non-blocking ones.
         if(isDirtyReadOperaion &&
            (template.m_TemplateOperation == 2 || template.m_ExpirationTime == 0L))
            return null;

         return new TransactionConflictException(entry.m_WriteLockOwner,
                                                template.m_XidOriginated);
      } //template not under xtn

      // same xtn in template and entry
      if(entry.m_WriteLockOwner.equals(template.m_XidOriginated))
      {
         // Within one transaction, an entry it took reads as quietly deleted; any other lock is
         // fine.
         if((entryOp == 4) ||
            (entryOp == 5))
         	return deletedEntryErrorQuiet;

         return null; //ok if same xtn
      }
      
      if((entryOp == 4 || entryOp == 5) &&
         (xtnStatus == 7 ||
          (xtnStatus == 6 && !xtnEntry.m_AlreadyPrepared) ||
          xtnStatus == 8))
         return null;

      if((entryOp == 4 || entryOp == 5) &&
         (xtnStatus == 4 || xtnStatus == 3 || xtnStatus == 5 ||
          (xtnStatus == 2 && xtnEntry.m_SingleParticipant)))
         return entryDeletedException;

      if(entryOp == 1 &&
         (xtnStatus == 4 || xtnStatus == 3 || xtnStatus == 5 ||
          (xtnStatus == 2 && xtnEntry.m_SingleParticipant)))
         return null;

      if((entryOp == 7 || entryOp == 2 || entryOp == 3) &&
         (xtnStatus == 4 || xtnStatus == 3 || xtnStatus == 5 ||
          (xtnStatus == 2 && xtnEntry.m_SingleParticipant)))
         return null;

      if((entryOp == 7 || entryOp == 2 || entryOp == 3) &&
         (xtnStatus == 7 ||
          (xtnStatus == 6 && !xtnEntry.m_AlreadyPrepared) ||
          xtnStatus == 8))
         return null;

      return new TransactionConflictException(entry.m_WriteLockOwner,
                                             template.m_XidOriginated);

   } //entry is write locked

   // other templates are checked only for operations 4, 5, 7 and exclusive read locks
   if(template.m_TemplateOperation != 5 &&
      template.m_TemplateOperation != 4 &&
      template.m_TemplateOperation != 7 &&
      !template.isExclusiveReadLockOperation())
      return null;

      List readLockOwners = entry.getReadLockOwners();
      if(entry.m_WriteLockOwner == null &&
         (readLockOwners == null || readLockOwners.isEmpty()))
         return null;

      // Read locks of other transactions still running, neither committed nor rolled back,
      // conflict; the template's own read lock does not.
      if (readLockOwners != null && !readLockOwners.isEmpty())
      {
      	int size = readLockOwners.size();
      	for (int i = 0; i < size; i++)
      	{
      		 ServerTransaction tr = (ServerTransaction)readLockOwners.get(i);
             xtnEntry = (XtnEntry) transactionTable.get(tr);
             if (xtnEntry != null)
             {
                xtnStatus = xtnEntry.m_Status;
                if(xtnStatus != 4 &&
                   xtnStatus != 3 &&
                   xtnStatus != 5 &&
                   !(xtnStatus == 2 && xtnEntry.m_SingleParticipant) &&
                   xtnStatus != 7 &&
                   !(xtnStatus == 6 && !xtnEntry.m_AlreadyPrepared) &&
                   xtnStatus != 8)
                {
                   if (template.m_XidOriginated == null)
                      return new TransactionConflictException(tr, template.m_XidOriginated);

                   if (!tr.equals(template.m_XidOriginated))
                      return new TransactionConflictException(tr, template.m_XidOriginated);
                }
             }
      	}
      }
      if(entry.m_WriteLockOwner == null)
         return null;

      xtnEntry = (XtnEntry) transactionTable.get(entry.m_WriteLockOwner);
      if (xtnEntry == null)
         return null;

      xtnStatus = xtnEntry.m_Status;
      entryOp = entry.m_WriteLockOperation; 

      // same xtn in template and entry
      if(template.m_XidOriginated != null &&
         entry.m_WriteLockOwner.equals(template.m_XidOriginated))
      {
         // Same transaction holding a take lock: takes fail quietly, and updates pass only with
         // the update-or-write modifier.
         if((entryOp != 4) &&
            (entryOp != 5))
            return null; //ok if same xtn

         // template operations 4 and 5 always fail quietly here
         if(template.m_TemplateOperation == 4 || template.m_TemplateOperation == 5)
            return deletedEntryErrorQuiet;

         return (UpdateModifiers.isUpdateOrWrite(template.m_OperationModifiers)) ? null : deletedEntryErrorQuiet;
      }

      // The remaining write-lock rules are the same as for reads above.
      if((entryOp == 4 || entryOp == 5) &&
         (xtnStatus == 7 ||
          (xtnStatus == 6 && !xtnEntry.m_AlreadyPrepared) ||
          xtnStatus == 8))
         return null;

      if((entryOp == 4 || entryOp == 5) &&
         (xtnStatus == 4 || xtnStatus == 3 || xtnStatus == 5 ||
          (xtnStatus == 2 && xtnEntry.m_SingleParticipant)))
         return entryDeletedException;

      if(entryOp == 1 &&
         (xtnStatus == 4 || xtnStatus == 3 || xtnStatus == 5 ||
          (xtnStatus == 2 && xtnEntry.m_SingleParticipant)))
         return null;

      if((entryOp == 7 || entryOp == 2 || entryOp == 3) &&
         (xtnStatus == 4 || xtnStatus == 3 || xtnStatus == 5 ||
          (xtnStatus == 2 && xtnEntry.m_SingleParticipant)))
         return null;

      if((entryOp == 7 || entryOp == 2 || entryOp == 3) &&
         (xtnStatus == 7 ||
          (xtnStatus == 6 && !xtnEntry.m_AlreadyPrepared) ||
          xtnStatus == 8))
         return null;

      return new TransactionConflictException(entry.m_WriteLockOwner,
                                             template.m_XidOriginated);
}

   /**
    * Runs the space filters for operation code 5.
    * @param spaceContext  space context
    * @throws RemoteException
    */
   public void performOperation(SpaceContext spaceContext) throws RemoteException
   {
       // Runs BEFORE_GETADMIN filters without checking the active flag; unchecked exceptions pass
       // through, checked ones become RemoteException.
       try
       {
           filterManager.invokeFilters(FilterOperationCodes.BEFORE_GETADMIN,
                   true,
                   true,
                   spaceContext,
                   (EntryHolder) null);
           return;
       }
       catch (RuntimeException rte)
       {
           throw rte;
       }
       catch (Exception ex)
       {
           throw new RemoteException( ex.getMessage(), ex );
       }

   }


   /**
    * Changes the replication state through the replicator.
    * Note: Invoking this method on a space which is not clustered or not a member
    *       of any replication group will fail.
    *
    * @param fromMemberName member name passed to the replicator.
    * @param active the new replication state.
    */
   public void changeReplicationState(String fromMemberName, boolean active)
   {
      // Needs a clustered space with a replicator.
      if (clusterPolicy == null)
      {
         throw new RuntimeException("changeReplicationState- space is not clustered.");
      }
      if (replicator == null)
      {
         throw new RuntimeException("changeReplicationState- space is not a member of any replication group.");
      }
      replicator.changeReplicationState(fromMemberName, active);
   }


   /**
    * Returns the replication status reported by the replicator.
    *
    * If this space is non clustered or is not a member of any replication
    * group an exception is thrown.
    */
   public Object[] getReplicationStatus()
   {
      // Same checks and messages as changeReplicationState.
      if (clusterPolicy == null)
      {
         throw new RuntimeException("changeReplicationState- space is not clustered.");
      }
      if (replicator == null)
      {
         throw new RuntimeException("changeReplicationState- space is not a member of any replication group.");
      }
      return replicator.getReplicationStatus();
   }


   /**
    * Leaves the replication group through the replicator. When the member is not
    * this space and belongs to this space's replication group, it is also removed
    * from the replication policy.
    *
    * @param fromMemberName The name of the member that leaves.
    * @param fromGroupName  The name of the replication group that fromMemberName is a
    *                       member of.
    */
   public void leaveReplicationGroup(String fromMemberName, String fromGroupName)
      throws RemoteException
   {
      if (clusterPolicy == null)
      {
         throw new RemoteException("leaveReplicationGroup- space is not clustered.");
      }
      synchronized (replicationLock)
      {
         if (replicator == null)
         {
            throw new RemoteException("leaveReplicationGroup- space is not a member of any replication group.");
         }

         replicator.leaveReplicationGroup(fromMemberName, fromGroupName);

         // Another member of this group is also dropped from the policy; names and URLs are
         // removed at the same index so the two lists stay aligned.
         if (!fromMemberName.equals(clusterPolicy.m_ReplicationPolicy.m_OwnMemberName)
             && clusterPolicy.m_ReplicationPolicy.m_ReplicationGroupName.equals(fromGroupName))
         {
            clusterPolicy.m_ReplicationPolicy.m_ReplMemberPolicyDescTable.remove(fromMemberName);
            int index = clusterPolicy.m_ReplicationPolicy.m_ReplicationGroupMembersNames.indexOf(fromMemberName);
            if (index >= 0)
            {
               clusterPolicy.m_ReplicationPolicy.m_ReplicationGroupMembersNames.remove(index);
               clusterPolicy.m_ReplicationPolicy.m_ReplicationGroupMembersURLs.remove(index);
            }
         }
      }
   }

   /**
    * Join the local space to an existing replication group
    * @param targetGroupName member name; when the space has no replicator yet it must be
    *                        this space's own "container:space" member name
    * @param replicationPolicy
    * @throws RemoteException
    */
   public void joinReplicationGroup(String targetGroupName, ReplicationPolicy replicationPolicy)
      throws RemoteException
   {
      if (clusterPolicy == null)
      {
         throw new RemoteException("joinReplicationGroup- space is not clustered.");
      }

      synchronized (replicationLock)
      {
         String myFullMemberName = new StringBuffer().append(space.containerName).append(":").append(space.spaceName).toString();
         // Without a replicator only this space's own name is accepted; the policy is marked
         // replicated and stored before the replicator is built, then sync_on_commit_exceptions is
         // read again.
         if (replicator == null)
         {
            if (!targetGroupName.equals(myFullMemberName))
            {
               throw new RuntimeException("joinReplicationGroup- space is not a member of any replication group.");
            }
            // create the replicator for this space
            clusterPolicy.m_Replicated = true;
            // The policy is set before the Replicator is built, because the constructor receives
            // clusterPolicy.
            clusterPolicy.m_ReplicationPolicy = replicationPolicy;

            replicator = new Replicator(this, clusterPolicy, false);

            String val = JProperties.getSpaceProperty(space.spaceName, "engine.sync_on_commit_exceptions", "false");
            if (val.equalsIgnoreCase("true"))
            {
               syncFailureFatal = true;
            }
         }
         else
         {
            // An existing replicator joins first, and the policy is replaced afterwards.
            replicator.joinReplicationGroup(targetGroupName, replicationPolicy);
            clusterPolicy.m_ReplicationPolicy = replicationPolicy;
         }
      }
   }

    /**
     * Get space security context at target space.
     * @param spaceContext space context
     * @exception RemoteException
     */
    public SecurityContext getSecurityContext(SpaceContext spaceContext)
        throws RemoteException
    {
        try {
            // run the filters of operation code 6 when they are enabled
            if (filterManager.activeFilters[FilterOperationCodes.BEFORE_AUTHENTICATION])
                    filterManager.invokeFilters(FilterOperationCodes.BEFORE_AUTHENTICATION,
                                          true,
                                          false,
                                          spaceContext,
                                          null);
           
            return spaceContext.m_SecurityContext;
        } // try
        catch (RuntimeException rte) {
            throw rte;
        } // catch
        catch (Exception ex) {
            throw new RemoteException( ex.getMessage(), ex );
        } // catch
    }

	public static class FifoSearchCodes
	{
		public static final short DEFAULT = 0;
		public static final short NOTIFY = 1;
		public static final short READ = 2;
	}

	public static class SearchReasonCodes
	{
		public static final int NONE = 0;
		public static final int EXPIRED = 1;
		public static final int LOCKED = 2;
		public static final int TRANSIENT = 3;
		public static final int NOT_FOUND = 4;
		public static final int TAKEN = 5;
		public static final int UNAVAILABLE = 6;
	}

	private SpaceCopyStatus copySpaceData(SpaceURL spaceUrl,
			String sourceMember,
			IRemoteJSpace remoteSpace,
			EntryPacket template,
			boolean bTransient,
			int nFetchSize,
			long timeout,
			short recoveryState)
	{
		ISpaceContent sp_content = null;
		boolean success = true;
		Replicator.RecoveryValidator validator = null;
		// A fetch size of 0 or less means 1000.
		nFetchSize = nFetchSize <= 0 ? 1000
				: nFetchSize;
		// recoveryState 1 is a mirror request: a recovery validator tracks each packet and is
		// marked finished at the end.
		boolean mirroRequest = recoveryState == 1;
		String targetSpace = space.memberName;
		SpaceCopyStatus status = new SpaceCopyStatus(recoveryState,
				targetSpace);
		try
		{
			status.setSourceMember(sourceMember, spaceUrl);
			if (remoteSpace == null)
				throw new InternalSpaceException(
						"Remote space for : " + spaceUrl
								+ " can not be null!");
			sp_content = remoteSpace.getSpacePump();
			sp_content.init(targetSpace,
					template,
					mirroRequest,
					bTransient);

			int filtered = 0;
			int numCopied = 0;

			if (mirroRequest)
			{
				validator = replicator.constructAndGetReplRecoveryValidator(sourceMember);
			}

			List notifys = new ArrayList();
			// Batches are pulled until a null or empty list; replication input filters run on each
			// batch first.
			while (true)
			{
				List dataReplicatables = sp_content.get(nFetchSize);
				if (dataReplicatables == null || dataReplicatables.size() == 0)
					break;

				// apply data replication filters:
				if (replicator != null)
					replicator.getReplicationFilterManager().filterInput(sourceMember, dataReplicatables, true);

				Iterator iter = dataReplicatables.iterator();
				while (iter.hasNext())
				{
					SyncPacket packet = (SyncPacket) iter.next();
					// Packets with op code 4 were filtered out and are only counted.
					if (packet.m_OpCode == 4)
					{ // was filtered:
						filtered++;
						continue;
					}
					status.setTotalBlockedEntriesByFilter(filtered);
					if (concurrencyControl.enabled)
						concurrencyControl.setEnabled(true);

					try
					{
						// Object type 1 packets are written with their UID and duration, as
						// replicated writes when a replicator exists; others are kept as notify
						// templates.
						if (packet.m_ObjectType == 1)
						{
							write(packet.m_Value,
									null,
									packet.m_Duration,
									replicator != null,
									null,
									packet.m_UID,
									null,
									0L);
							status.addWriteEntry(packet.m_Value.m_ClassName);
							// Progress is logged every nFetchSize entries: size 1000 logs at 1000,
							// 2000 and so on, saying copied for state 2 and recovered otherwise.
							if ((++numCopied % nFetchSize == 0) && (_logger.isLoggable(Level.INFO)))
								_logger.info("<" + targetSpace + "> space "
										+ (recoveryState == 2 ? "copied "
												: "recovered ") + numCopied
										+ " entries from <" + sourceMember
										+ "> space.");
						} else
						{
							notifys.add(packet);
						}
						if (mirroRequest)
							validator.onRecovered(packet);
					} catch (EntryAlreadyInSpaceException e)
					{
						status.addDublicateUID(packet.m_Value.m_ClassName,
								packet.m_Value.m_EntryUID);
					}
				}
			}

			// now add notifies:
			Iterator iter = notifys.iterator();
			while (iter.hasNext())
			{
				SyncPacket packet = (SyncPacket) iter.next();
				registerNotify(packet.m_Value,
						null,
						packet.m_RemoteListener,
						packet.m_Duration,
						packet.m_Handback,
						replicator != null,
						null,
						packet.m_UID,
						packet.m_NotifyType,
						null,
						packet.m_ExtendedMatchCodes,
						0L,
						packet.m_TokenField);
				status.addNotifyTemplate(packet.m_Value.m_ClassName);
			}

			if (mirroRequest)
				validator.markFinished();

			return status;
		} catch (Exception e)
		{
			success = false;
			status.setCauseException(e);
			if (_logger.isLoggable(Level.WARNING))
				_logger.log(Level.WARNING, status.toString(), e);
			return status;
		} finally
		{
			if (sp_content != null)
				try
				{
					sp_content.close();
				} catch (Exception e)
				{
					if (_logger.isLoggable(Level.FINE))
						_logger.log(Level.FINE,
								"Failed to close SpaceContent object for "
										+ typeTable.getSpaceName(),
								e);
				}
			if (success && _logger.isLoggable(Level.INFO))
				_logger.info(status.toString());
		}
	}

	/**
	 * Copies a remote space according to the input parameters.
	 */

	public SpaceCopyStatus recoverSpace(SpaceURL spaceUrl,
			EntryPacket template,
			boolean bTransient,
			int nFetchSize,
			long timeout,
			short recoveryState)
	{
		IRemoteJSpace remote = null;
		// Set space finder timeout:
		spaceUrl.setProperty("timeout", String.valueOf(timeout));
		String memberName = null;
		IDirectSpaceProxy bestSpaceProxy = null;

		try
		{
			bestSpaceProxy = (IDirectSpaceProxy) SpaceFinder.find(spaceUrl);
		} catch (FinderException e)
		{
			SpaceCopyStatus resStatus = new SpaceCopyStatus(recoveryState,
					space.memberName);
			resStatus.setCauseException(e);
			if (recoveryState == 1)
			{
				if (_logger.isLoggable(Level.WARNING))
					_logger.log(Level.WARNING,
							"Member: [" + space.memberName + "] failed to find an available member to recover from.",
							e);
			} else if (_logger.isLoggable(Level.FINE))
				_logger.log(Level.FINE, e.toString(), e);
			return resStatus;
		}
		memberName = bestSpaceProxy.getMemberName();
		remote = bestSpaceProxy.getRemoteJSpace();

		return copySpaceData(spaceUrl,
				memberName,
				remote,
				template,
				bTransient,
				nFetchSize,
				timeout,
				recoveryState);
	}

	public SpaceCopyStatus recoverNotifyTemplates(SpaceURL spaceUrl,
			long timeout,
			short recoveryState)
	{
		// Set space finder timeout:
		spaceUrl.setProperty("timeout", String.valueOf(timeout));
		IRemoteJSpace remote = null;
		String memberName = null;
		IDirectSpaceProxy bestSpaceProxy = null;

		try
		{
			bestSpaceProxy = (IDirectSpaceProxy) SpaceFinder.find(spaceUrl);
		} catch (FinderException e)
		{
			SpaceCopyStatus resStatus = new SpaceCopyStatus(recoveryState,
					space.memberName);
			resStatus.setCauseException(e);
			if (_logger.isLoggable(Level.WARNING))
				_logger.log(Level.WARNING,
						"Member: [" + space.memberName + "] failed to find an available member to recover notify templates from.",
						e);
			return resStatus;
		}
		memberName = bestSpaceProxy.getMemberName();
		remote = bestSpaceProxy.getRemoteJSpace();

		ISpaceContent sp_content = null;
		boolean success = true;
		String targetSpace = space.memberName;
		SpaceCopyStatus status = new SpaceCopyStatus(recoveryState,
				targetSpace);
		try
		{
			status.setSourceMember(memberName, spaceUrl);
			if (remote == null)
				throw new InternalSpaceException(
						"Remote space for : " + spaceUrl
								+ " can not be null!");
			sp_content = remote.getSpacePump();
			sp_content.initNotifyTemplates(true);

			int filtered = 0;

			List notifys = new ArrayList();
			while (true)
			{
				// Notify templates are fetched one packet per call and registered after all are
				// read; each registration is recorded in the status.
				List dataNotifyReplicatables = sp_content.get(1);
				if (dataNotifyReplicatables == null || dataNotifyReplicatables.size() == 0)
					break;

				Iterator iter = dataNotifyReplicatables.iterator();
				while (iter.hasNext())
				{
					SyncPacket packet = (SyncPacket) iter.next();
					if (packet.m_OpCode == 4)
					{ // was filtered:
						filtered++;
						continue;
					}
					status.setTotalBlockedEntriesByFilter(filtered);

					if (concurrencyControl.enabled)
						concurrencyControl.setEnabled(true);

					notifys.add(packet);
				}
			}

			// now add notifies:
			Iterator iter = notifys.iterator();
			while (iter.hasNext())
			{
				SyncPacket packet = (SyncPacket) iter.next();
				EventRegistration evReg = registerNotify(packet.m_Value,
						null,
						packet.m_RemoteListener,
						packet.m_Duration,
						packet.m_Handback,
						replicator != null,
						null,
						packet.m_UID,
						packet.m_NotifyType,
						null,
						packet.m_ExtendedMatchCodes,
						0L,
						packet.m_TokenField);
				status.addNotifyTemplate(packet.m_Value.m_ClassName, evReg);
			}


			return status;
		} catch (Exception e)
		{
			success = false;
			status.setCauseException(e);
			if (_logger.isLoggable(Level.WARNING))
				_logger.log(Level.WARNING, status.toString(), e);
			return status;
		} finally
		{
			if (sp_content != null)
				try
				{
					sp_content.close();
				} catch (Exception e)
				{
					if (_logger.isLoggable(Level.FINE))
						_logger.log(Level.FINE,
								"Failed to close SpaceContent object for "
										+ typeTable.getSpaceName(),
								e);
				}
			if (success && _logger.isLoggable(Level.INFO))
				_logger.info(status.toString());
		}
	}

	/**
	 * Applies a bulk of replicated packets received by the mirror service.
	 * Only non-transient packets of operations 0, 1 and 3 are applied; when a
	 * packet of an unknown type is met, the packets before it are applied and
	 * the exception is rethrown.
	 */
	public void consumeMirrorBulk(List packets, RedoConfirmation confirmation) throws UnknownTypeException
	{
		OperationContext context = null;
		List bulkItems = null;
		UnknownTypeException unknownTypeException = null;
		SyncPacket currentPacket = null;
		try
		{
			context = contextPool.acquire();
			try
			{
				Iterator iter = packets.iterator();
				while (iter.hasNext())
				{
					SyncPacket packet = (SyncPacket) iter.next();
					currentPacket = packet;
					// Only op codes 0, 1 and 3 of non-transient packets are kept.
					if (packet.m_OpCode != 0 && packet.m_OpCode != 3 && packet.m_OpCode != 1
							|| packet.m_Value.m_Transient)
						continue;

					// The type already in the table is used (the members send the class data only
					// until the mirror knows the class); an unknown class is resolved from the
					// packet, with true for op code 1.
					TypeTableEntry typeEntry = (TypeTableEntry) typeTable.getTypeTable().get(packet.m_Classname);
					if (typeEntry == null)
						typeEntry = typeTable.lookupEntry(packet.m_Value, packet.m_OpCode == 1);
					if (bulkItems == null)
						bulkItems = new ArrayList(packets.size());

					EntryHolder holder = entryHolderFactory.createEntryHolder(packet.m_Value,
							packet.m_UID,
							typeEntry.m_ClassNumeration,
							ExpirationTimer.toExpirationTime(packet.m_Duration),
							false,
							null,
							0L);
					BulkEntryImpl item;
					// Op codes 0 and 3 become bulk code 2, op code 1 bulk code 1.
					switch (packet.m_OpCode)
					{
						case 0:
						case 3:
							item = new BulkEntryImpl(holder, typeEntry, (short) 2);
							break;
						case 1:
							item = new BulkEntryImpl(holder, typeEntry, (short) 1);
							break;
						default:
							throw new InternalSpaceException(
									"Unsupported operation, expected one of IReplicationFilterEntry operations; received: "
											+ packet.m_OpCode);
					}
					bulkItems.add(item);
				}
			} catch (UnknownTypeException ex)
			{
				// An unknown type stops collection: the packet is attached to the exception, items
				// gathered so far are still applied, and it is rethrown afterwards.
				ex.setCauseEvent(currentPacket);
				if (_logger.isLoggable(Level.FINE))
					_logger.log(Level.FINE,
							"MirrorService-" + space.memberName
									+ " made an attempt to consume partial meta-data packet: ["
									+ ex.getUnknownClassName() + "] from ["
									+ confirmation.m_SpaceMemberName
									+ "]. Full packet will be requested.",
							ex);
				unknownTypeException = ex;
			}

			// With no items only the last processed key is recorded.
			if (bulkItems != null)
				storage.bulkOperations(context, bulkItems, confirmation);
			else
				storage.updateLastPacketProcessed(context,
						confirmation.m_SpaceMemberName,
						confirmation.m_LastKeyProcessed,
						false);

			if (unknownTypeException != null)
				throw unknownTypeException;
		} catch (SAException ex)
		{
			throw new InternalSpaceException("Mirror Service " + typeTable.getSpaceName()
					+ " failed to process bulk operation from "
					+ confirmation.m_SpaceMemberName + " space.", ex);
		} catch (UnusableEntryException ex)
		{
			throw new InternalSpaceException("Mirror Service " + typeTable.getSpaceName()
					+ " failed to process bulk operation from "
					+ confirmation.m_SpaceMemberName + " space.", ex);
		} finally
		{
			try
			{
				if (context != null)
					contextPool.release(context);
			} catch (SAException se)
			{
				if (_logger.isLoggable(Level.WARNING))
					_logger.log(Level.WARNING,
							"Failed freeing SA Context from bulk operation.",
							se);
			}
		}
	}


	/**
	 * Creates and initializes the stub handler of the given space.
	 */
	private void createStubHandler(String spaceName) throws RuntimeException
	{
		String stubHandlerClass = null;

		try
		{
			// The class comes from stub-handler or the default; any failure becomes
			// RuntimeException.
			stubHandlerClass = JProperties.getSpaceProperty(spaceName,
					"stub-handler",
					Constants.Engine.ENGINE_STUB_HANDLER_CLASS_DEFAULT);
			stubHandler = (IStubHandler) ClassLoaderUtil.loadClass(stubHandlerClass).newInstance();
			stubHandler.init(spaceName);
		} catch (Exception exc)
		{
			if (_logger.isLoggable(Level.INFO))
				_logger.log(Level.INFO,
						"Failed create stub for <"
								+ spaceName + "> space",
						exc);
			throw new RuntimeException(exc);
		}
	}

	public IStubHandler getStubHandler()
	{
		return stubHandler;
	}

	/**
	 * get the info about the class
	 */
	public BasicTypeInfo getClassTypeInfo(String className)
	{
		// A null class name throws; an unknown class returns null.
		if (className == null)
			throw new RuntimeException("getClassTypeInfo : invalid class name (null)");

		TypeTableEntry typeEntry = getTypeEntry(className);

		// extendedMatchClassNames is consulted only when allTypesIncluded is false.
		boolean isPublic = (allTypesIncluded ? true : extendedMatchClassNames.contains(className));
		return (typeEntry == null ? null : typeEntry.createBasicTypeInfo(isPublic));
	}

	private void configureImplicitIndexes(String spaceName, JSpaceImpl space)
	{
		int numImplicitIndexes = 0;

		String numImplIdx = JProperties.getSpaceProperty(spaceName,
				"number-implicit-indexes", "0");
		numImplIdx = numImplIdx.trim();

		try
		{
			numImplicitIndexes = Integer.parseInt(numImplIdx);

			// 0, the default, means 2 for memory-only storage and 1 otherwise; other values are
			// kept. "0" on memory-only storage gives 2, "3" gives 3.
			if (numImplicitIndexes == 0)
			{
				if (storage.memoryOnly)
					numImplicitIndexes = 2;
				else
					numImplicitIndexes = 1; //by default
			}

			space.numImplicitIndexes = numImplicitIndexes;
		} catch (Exception ex)
		{
			if (_logger.isLoggable(Level.SEVERE))
				_logger.log(Level.SEVERE,
						"Specified invalid number of implicit indexes: "
								+ numImplIdx,
						ex);

			throw new RuntimeException("Specified invalid number of implicit indexes: "
					+ numImplIdx + " " +
					JSpaceUtilities.getStackTrace(ex));
		}

		if (_logger.isLoggable(Level.FINE))
			_logger.fine("Specified number implicit of indexes: "
					+ numImplIdx + " for "
					+ spaceName + " space.");
	}

	private void configureSerializationType(String spaceName,
			JSpaceImpl space)
	{
		int serialzationMode;

		String strSerModel = JProperties.getSpaceProperty(spaceName,
				"serialization-type",
				Constants.Engine.ENGINE_SERIALIZATION_TYPE_DEFAULT);
		strSerModel = strSerModel.trim();

		try
		{
			serialzationMode = Integer.parseInt(strSerModel);
		} catch (Exception ex)
		{
			if (_logger.isLoggable(Level.SEVERE))
				_logger.log(Level.SEVERE,
						"Invalid serialization-type specified "
								+ strSerModel,
						ex);

			throw new RuntimeException("Invalid serialization-type specified "
					+ strSerModel + " " +
					JSpaceUtilities.getStackTrace(ex));
		}

		// Only 0 to 3 are accepted; anything else, like an unparsable value, ends construction.
		if (!(serialzationMode >= 0 &&
				serialzationMode <= 3))
		{
			if (_logger.isLoggable(Level.SEVERE))
				_logger.log(Level.SEVERE,
						"Invalid serialization-type specified "
								+ strSerModel);

			throw new RuntimeException("Invalid serialization-type specified "
					+ strSerModel);
		}//if

		space.serializationType = serialzationMode;//update JSpaceImpl class

		if (_logger.isLoggable(Level.FINE))
		{
			_logger.fine("Serialization-type specified: "
					+ strSerModel + " for "
					+ spaceName + " space.");
		}
	}//configureSerializationType


	/**
	 * test that the space is empty
	 */
	private boolean isSpaceEmpty() throws SAException
	{
		OperationContext context = null;
		TemplateHolder template = null;

		try
		{
			// A non-empty in-memory entries map answers false at once; otherwise the adapter is
			// asked for any entry of any class.
			if (storage.getState().entries != null && !storage.getState().entries.isEmpty())
				return false;

			EntryPacket entry = new EntryPacket();
			entry.m_FieldsValues = new Object[0];

			template = new TemplateHolder(entry,
					uidFactory.createUIDFromCounter(),
					0,   //TTL zero
					Long.MAX_VALUE,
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
			TypeTableEntry tte = (TypeTableEntry) typeTable.getTypeTable().get(TypeTable2.objectClassName);
			// All the sub classes are also interested of this read, so we create a list of all
			// the types who should be checked and pass them to matchEntry
			java.lang.String[] subclassesarr = tte.m_SubClassesNames;
			int[] int_subclassesarr = tte.m_SubClassesEnumeration;

			context = contextPool.acquire();

			// Get an iterator to the entries in all the object's tables
			ISAdapterIterator iterator = storage.makeEntriesIter(context,
					template,
					0L,
					SystemTime.timeMillis(),
					int_subclassesarr,
					subclassesarr,
					true);

			// check if the space is empty and inform the caller by returning "true"
			// or "false" accordingly

			if (iterator == null)
				return true;

			// One next() call is enough: a null first element means empty.
			Object e = iterator.next();

			iterator.close();
			return (e == null);
		} finally
		{
			if (context != null)
				contextPool.release(context);
		}
	}  //isSpaceEmpty


	public boolean isFromClusteredProxy(TemplateHolder template)
	{
		return template._isFromClusteredProxy;
	}


	public void performSyncReplication(OperationContext context)
	{
		// Pending details are taken and cleared, and replicationSent set, before dispatch, so
		// later calls from finally blocks do not send them twice.
		final Object pendingSyncObject = context.pendingDetails;
		context.pendingDetails = null;
		context.replicationSent = true;
		try
		{
			replicator.protocolAdaptor.dispatchAndGetReplies(pendingSyncObject, false);
		} catch (SyncReplicationClosedException ex)
		{
			if (_logger.isLoggable(Level.FINE))
				_logger.log(Level.FINE,
						"SyncReplication controller: " + space.spaceName
								+ " was already closed.",
						ex);
		} catch (Exception ex)
		{
			if (_logger.isLoggable(Level.SEVERE))
				_logger.log(Level.SEVERE, "Failed to perform sync-replication.", ex);
			if (ex instanceof RuntimeException)
				throw (RuntimeException) ex;
			throw new RuntimeException("Failed to perform Sync-Replication.", ex);
		}
	}//performSyncReplication

	public final boolean isPrimary()
	{
		return syncReplication;
	}


	public final boolean isRecovering()
	{
		return mirrorEnabled;
	}


	/**
	 * check if a specific entry is part of the partition handled by current member
	 * (only if it's a load-balanced cluster)
	 */
	public boolean isLocalPartition(EntryHolder eh, TypeTableEntry _typeEntry)
	{
		// An entry with no fields or a null first indexed value is never local; otherwise the load
		// balancer's partition for that value is compared with partitionId.
		if (eh.m_FieldsValues.length == 0)
			return false;

		if (eh.m_FieldsValues[_typeEntry._firstIndexesPos] == null)
			return false;


		int partitionOfEntry = (loadBalancer.getPartitionForKey(eh.m_FieldsValues[_typeEntry._firstIndexesPos],
				1));
		return partitionOfEntry == partitionId;
	}  //isLocalPartition


	/**
	 * @return true if this space is partitioned
	 */
	public boolean isPartitioned()
	{
		return partitionId != -1;
	}

	/**
	 * init and create action class load balancing
	 */
	private void initLoadBalancing()
	{
		// init load-balancing
		if (storage.isCentralDataSource() &&
				clusterPolicy != null &&
				clusterPolicy.m_LoadBalancingPolicy != null &&
				!clusterPolicy.isDynamicCluster())
		{
			String memberNameOnly;

			try
			{
				loadBalancer = (ILoadBalance) ClassLoaderUtil.loadClass(clusterPolicy.m_LoadBalancingPolicy.m_ImplementationClassName).newInstance();
			} catch (Exception ex)
			{
				throw new RuntimeException("ERROR - failed to create load-balancing policy handler.", ex);
			}

			try
			{
				// no shared-data area
				loadBalancer.init(clusterPolicy, null);
			} catch (ClusterException ex)
			{
				throw new RuntimeException("clustering problem during init of "
						+ clusterPolicy.m_LoadBalancingPolicy.m_ImplementationClassName, ex);
			}

			// get member-name of this space
			memberNameOnly = space.containerName + ":" + space.spaceName;
			partitionId = loadBalancer.getPartitionOfMember(memberNameOnly, 1);
			if (partitionId == -1)
				loadBalancer = null;
		}//if
	}//initLoadBalancing


	/**
	 * @return true if template/operation should be replicated.
	 */
	private boolean shouldReplicate(TemplateHolder template)
	{
		// All four must hold: a cache adapter, a central data source, an operation that came by
		// replication (the holder's newRouter flag), and a non-transient template.
		return storage.isCacheAdapter() && storage.isCentralDataSource() &&
				template.m_aHolder.newRouter && !template.m_Transient;
	}//shouldReplicate

	/**
	 * Disables (true) or re-enables (false) the redo log file.
	 */
	public void disableLogFile(boolean disable) throws RemoteException
	{
		// Setting the flag to the value it already has throws RemoteException.
		if (storage.redoLogDisabled && disable)
			throw new RemoteException("disableLogFile - Log is already disabled.");
		if (!storage.redoLogDisabled && !disable)
			throw new RemoteException("disableLogFile - Log is already re-enabled.");

		storage.redoLogDisabled = disable;
	}

	public boolean isSequentialFifoXtns()
	{
		return sequentialFifoXtns;
	}

	public final ConcurrencyControl getConcurrencyControl()
	{
		return concurrencyControl;
	}


	public List getReplicationFilters()
	{
		// Lists the filter managers present: the engine's, then the replicator's.
		List result = new LinkedList();
		if (filterManager != null)
			result.add(filterManager);
		if (replicator != null)
			result.add(replicator.getReplicationFilterManager());
		return result;
	}

}
