/*
 * Runs one space member: the constructor registers the space's attributes as its space properties,
 * checks the licence key, builds a storage adapter and a SpaceEngine over it, may copy content
 * from a replication-group peer, exports itself through the stub handler the engine set on it and
 * starts the configured workers. Data operations check the volatile state and forward to the
 * engine, filling in the engine arguments the remote API lacks. POJO calls go instead through a
 * lazily built adapter over the in-JVM proxy. Admin calls read and change the shared
 * JSpaceAttributes, swap the engine on restart and keep the lookup State entry in step with start
 * and stop. shutdown undoes construction: pumps, workers, lookup registration, export, admin
 * proxy, engine, space properties.
 */
package com.torvelio.core;

import com.mileren.events.NotifyInfo;
import com.mileren.cluster.activeelection.ISpaceModeListener;
import com.mileren.cluster.activeelection.SpaceMode;
import com.sun.jini.start.LifeCycle;
import com.torvelio.core.admin.JSpaceAdminImpl;
import com.torvelio.core.admin.JSpaceAdminProxy;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.client.AbstractDirectSpaceProxy;
import com.torvelio.core.client.AbstractSpaceProxy;
import com.torvelio.core.client.BasicTypeInfo;
import com.torvelio.core.client.IJSpaceProxyListener;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.LookupFinder;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.TransactionInfo;
import com.torvelio.core.cluster.ClusterException;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.FailOverPolicy;
import com.torvelio.core.cluster.IReplicator;
import com.torvelio.core.exception.SpaceAlreadyStartedException;
import com.torvelio.core.exception.SpaceAlreadyStoppedException;
import com.torvelio.core.exception.SpaceStoppedException;
import com.torvelio.core.exception.StatisticsNotAvailable;
import com.torvelio.core.filters.FiltersInfo;
import com.torvelio.core.filters.StatisticsContext;
import com.torvelio.core.filters.StatisticsFilter;
import com.torvelio.core.sadapter.IStorageAdapter;
import com.torvelio.core.sadapter.MemorySA;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.jdbc.IQueryProcessor;
import com.torvelio.kernel.ResourceLoader;
import com.torvelio.kernel.log.JProperties;
import com.torvelio.map.Envelope;
import com.torvelio.support.ClassLoaderUtil;
import com.torvelio.support.LicenseVerifier;
import com.torvelio.support.SpaceEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;
import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.UnknownTransactionException;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.core.transaction.server.TransactionConstants;
import net.jini.core.transaction.server.TransactionManager;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;
import net.jini.lookup.JoinManager;
import net.jini.space.InternalSpaceException;

/**
 * A space: the remote space API over the space engine ({@link SpaceEngine}). It creates the
 * storage adapter the space's attributes name (the memory adapter unless the space is
 * persistent) and the engine, exports itself through the engine's stub handler and hands
 * clients a {@link JSpaceProxy}. Operation arguments the engine takes and the remote API lacks
 * are passed as null.
 */
public class JSpaceImpl extends AbstractRemoteJSpace
{
    /**
     * Start and shutdown are logged at INFO and worker failures at SEVERE; failures to close a
     * pump or to unexport are logged only at FINE.
     */
    private static final Logger logger = Logger.getLogger("com.mileren.core.common");

    /** a space pump not used for this long is closed */
    private static final long SPACE_PUMP_IDLE_TIME = 5 * 60 * 1000;

    // --- members the engine reads ---
    public String containerName;
    /**
     * Key under which JProperties holds this space's properties; every getSpaceProperty lookup in
     * this class uses it.
     */
    public String spaceName;
    /** "container:space" */
    public String memberName;
    /** name the space is known by in its cluster and in logs: "container:space" */
    public String serviceName;
    /** the stub handler the space is exported with; the engine creates it */
    public IStubHandler stubHandler;
    /**
     * Of this group only syncReplicationEnabled is assigned here; the others keep their Java
     * defaults (false, 0) unless other code sets them. serializationType and numImplicitIndexes
     * are handed to every proxy createProxy builds.
     */
    public boolean reliableTake;
    /**
     * True only for a clustered space whose replication policy says its own member replicates
     * synchronously; stays false otherwise.
     */
    public boolean syncReplicationEnabled;
    public int serializationType;
    public int numImplicitIndexes;
    public int hashCheckLevel;

    // --- members of the space and its subclasses ---
    /** the space's lookup registration (set by the directory service), or null */
    public JoinManager joinManager;
    /** the engine of this space */
    public SpaceEngine engine;
    /** the attributes the space was created with */
    public JSpaceAttributes spaceConfig;

    /**
     * These references are fixed at construction. A null clusterPolicy marks a space that is not
     * clustered, and createSpaceContent, restart and addSpaceModeListener branch on it.
     */
    protected final IJSpaceContainer container;
    protected final ClusterPolicy clusterPolicy;
    protected final SpaceURL spaceURL;
    protected final Properties customProperties;
    protected final LifeCycle lifeCycle;
    /**
     * Kept as given; getLicenseKey maps null to the empty string.
     */
    private final String licenseKey;
    /**
     * Generated for each instance, so two instances of the same space name have different
     * identities; it goes to every proxy and is returned by getUniqueID.
     */
    private final Uuid uuid = UuidFactory.generate();

    /**
     * volatile because checkStarted and getState read it without a lock while shutdown, start,
     * stop and restart write it from other threads. It stays STOPPED until the constructor has
     * exported the space.
     */
    private volatile int state = ISpaceState.STOPPED;

    /** proxy calling this object directly (in this JVM), and proxy holding the stub */
    private IJSpace embeddedProxy;
    /**
     * Each proxy is built on its first request and then reused; both are guarded by
     * getSpaceProxy's lock.
     */
    private IJSpace remoteProxy;

    /**
     * Built on the first POJO call by getPOJOAdapter and reused; guarded by that method's lock.
     */
    private IRemotePOJOSpace pojoAdapter;
    /**
     * Built once by getAdmin; shutdown unexports it if it exists.
     */
    private JSpaceAdminProxy adminProxy;

    /** open space pumps, closed when idle */
    private final List spacePumps = new ArrayList();

    /** the space workers started from the workers.<Name>.* space properties, closed at shutdown */
    private final List workers = new ArrayList();

    /**
     * Creates the space and its engine and exports it.
     *
     * @param containerName           the container's name
     * @param container               the container's proxy
     * @param spaceName               the space's name
     * @param requiresLRMIThreadPatch unused by the RMI transport
     * @param cp                      the cluster policy, or null for a space that is not clustered
     * @param sa                      the space's attributes (schema properties)
     * @param spaceURL                the URL the space was asked by, or null
     * @param customProperties        properties over the attributes, or null
     * @param licenseKey              the licence key the container was configured with, or null
     * @param lifeCycle               the service starter's life cycle, or null
     * @throws CreateException when the engine refuses the space (its licence message) or fails
     */
    public JSpaceImpl(String containerName, IJSpaceContainer container,
                      String spaceName, boolean requiresLRMIThreadPatch,
                      ClusterPolicy cp, JSpaceAttributes sa, SpaceURL spaceURL,
                      Properties customProperties, String licenseKey,
                      LifeCycle lifeCycle) throws CreateException, IOException,
            ConfigurationException
    {
        this.containerName = containerName;
        this.container = container;
        this.spaceName = spaceName;
        // Member and service names both start as "container:space"; for example, container "c1"
        // and space "s1" give "c1:s1".
        this.memberName = containerName + ":" + spaceName;
        this.serviceName = memberName;
        this.clusterPolicy = cp;
        this.spaceURL = spaceURL;
        this.customProperties = customProperties;
        this.licenseKey = licenseKey;
        this.lifeCycle = lifeCycle;

        // Without attributes an empty JSpaceAttributes is used. Otherwise the given object is
        // changed in place by the setters below, so the caller's instance also receives the custom
        // properties, the name and the cluster policy.
        spaceConfig = sa != null ? sa : new JSpaceAttributes();
        spaceConfig.setCustomProperties(customProperties);
        spaceConfig.setSpaceName(spaceName);
        // The cluster policy is set only for a clustered space; otherwise the attributes keep
        // whatever policy they already hold.
        if (cp != null)
            spaceConfig.setClusterPolicy(cp);
        if (cp != null && cp.m_ReplicationPolicy != null)
            syncReplicationEnabled = cp.m_ReplicationPolicy.isOwnerMemberHasSyncReplication();
        // Registered before the licence check and the engine are created, so that the
        // getSpaceProperty lookup below reads this space's values.
        JProperties.setSpaceProperties(spaceName, spaceConfig);

        try
        {
            // a local cache (engine.local_cache_mode) runs without the licence checks, as the engine does
            if (!"true".equalsIgnoreCase(JProperties.getSpaceProperty(spaceName, "engine.local_cache_mode", "false")))
                verifyLicense();
            // The storage adapter is built first. A persistent space asks the engine to rebuild
            // its indexes, and a clustered one (cp not null) asks for member recovery.
            engine = createEngine(createStorageAdapter(), spaceConfig.isPersistent(), cp != null);
        }
        catch (SecurityException e)
        {
            // the engine's licence check
            throw new CreateException(e.getMessage(), e);
        }
        // recoverFromGroupMember reads the replication policy without a null check, so it relies
        // on recoveryPending being set only for a space whose cluster policy has one.
        if (engine.recoveryPending)
            recoverFromGroupMember();

        try
        {
            // Must follow createEngine: exportSpace uses the stubHandler field, which the engine
            // creates.
            spaceStub = (IRemoteJSpace) exportSpace();
        }
        catch (RemoteException e)
        {
            // The engine's resources are released before failing, so a space that could not be
            // exported leaves no running engine behind.
            engine.shutdownResources();
            throw new CreateException("Failed to export space <" + memberName + ">: " + e, e);
        }
        // Set before the workers start, because each worker is handed an embedded proxy whose
        // calls must pass checkStarted.
        state = ISpaceState.STARTED;
        startWorkers();

        if (logger.isLoggable(Level.INFO))
            logger.info("Space <" + memberName + "> started.");
    }

    /**
     * Starts each worker whose workers.&lt;Name&gt;.enabled space property is true: an instance of
     * workers.&lt;Name&gt;.class (default the multicast notify worker), given the space and the
     * lookup groups, running on its own thread.
     */
    private void startWorkers()
    {
        // Keys are scanned in the attributes with the full prefix, but each value is read back
        // through JProperties using the key without the prefix.
        String prefix = JProperties.SPACE_CONFIG_PREFIX + "workers.";
        for (Iterator it = spaceConfig.stringPropertyNames().iterator(); it.hasNext();)
        {
            String key = (String) it.next();
            // ".enabled" is 8 characters, so the length test skips a key with an empty name:
            // prefix + "mail.enabled" passes, prefix + ".enabled" does not.
            if (!key.startsWith(prefix) || !key.endsWith(".enabled") || key.length() <= prefix.length() + 8)
                continue;
            // Strips the prefix and the suffix; prefix + "mail.enabled" gives the name "mail".
            String name = key.substring(prefix.length(), key.length() - ".enabled".length());
            if (!"true".equalsIgnoreCase(JProperties.getSpaceProperty(spaceName, "workers." + name + ".enabled", "false")))
                continue;
            try
            {
                // The class is loaded by name and created through its public no-argument
                // constructor. A class that is not an IPrivilegeWorker fails the cast and is
                // logged like any other failure.
                com.torvelio.worker.IPrivilegeWorker worker = (com.torvelio.worker.IPrivilegeWorker) ClassLoaderUtil.loadClass(
                        JProperties.getSpaceProperty(spaceName, "workers." + name + ".class",
                                "com.torvelio.worker.multicast.MulticastNotifyWorker")).newInstance();
                // Every worker gets the same cached embedded proxy, its own name and the lookup
                // groups ("public" when unset).
                worker.init(getSpaceProxy(true, null), name,
                        JProperties.getProperty("com.torvelio.core.container.directory_services.jini_lus.groups", "public"));
                // Each worker runs on a daemon thread named "<name>-<space>", so a running worker
                // never keeps the JVM alive.
                Thread thread = new Thread(worker, name + "-" + spaceName);
                thread.setDaemon(true);
                thread.start();
                // Only workers that got this far are listed, so shutdown closes exactly the
                // workers that started.
                workers.add(worker);
            }
            catch (Exception e)
            {
                // A failing worker stops neither the loop nor the space; the remaining workers are
                // still started.
                if (logger.isLoggable(Level.SEVERE))
                    logger.log(Level.SEVERE, "Failed to start worker <" + name + "> of space <" + memberName + ">", e);
            }
        }
    }

    /**
     * Checks the whole licence key (expiry, version, host, signature); a missing key is left to
     * the engine, which refuses it.
     *
     * @throws SecurityException (and CreateException) with the licence message when the key is refused
     */
    private void verifyLicense() throws CreateException
    {
        // getLicenseKey never returns null, so an unset key reaches the length test as "".
        String key = getLicenseKey();
        if (key.length() == 0)
            return;
        boolean valid;
        try
        {
            valid = new LicenseVerifier().verifyLicense(key);
        }
        catch (SecurityException e)
        {
            // Rethrown unchanged so that the constructor's SecurityException handler turns it into
            // a CreateException carrying the verifier's message.
            throw e;
        }
        catch (Exception e)
        {
            // Any other verifier failure becomes a CreateException whose message ends with the key
            // itself.
            throw new CreateException("Invalid License Key - " + e.getMessage() + " - \n" + key, e);
        }
        // A verifier that returns false instead of throwing is reported as a signature mismatch.
        if (!valid)
            throw new CreateException("Invalid License Key (signature does not match) - \n" + key);
    }

    /**
     * @return the storage adapter the attributes name: the persistent adapter class of a
     *         persistent space, else the memory adapter
     */
    protected IStorageAdapter createStorageAdapter() throws CreateException
    {
        String className = spaceConfig.getStorageAdapterClass();
        // The memory adapter is used when the space is not persistent, or when it is persistent
        // but names no adapter class or a blank one; a persistent space whose class is " " still
        // runs in memory.
        if (!spaceConfig.isPersistent() || className == null || className.trim().length() == 0)
            return new MemorySA();
        try
        {
            // The trimmed name is loaded and created through its public no-argument constructor.
            // Any failure, including a class that is not an IStorageAdapter, becomes a
            // CreateException naming the class and the member.
            return (IStorageAdapter) ClassLoaderUtil.loadClass(className.trim()).newInstance();
        }
        catch (Exception e)
        {
            throw new CreateException("Failed to create storage adapter <" + className + "> of space <"
                    + memberName + ">: " + e, e);
        }
    }

    /**
     * Creates the engine of this space.
     *
     * @param storageAdapter the storage adapter
     * @param rebuildIndexes rebuild from the stored content (persistent spaces)
     * @param memberRecovery recover the content from another cluster member
     */
    public SpaceEngine createEngine(IStorageAdapter storageAdapter, boolean rebuildIndexes, boolean memberRecovery)
            throws RemoteException, CreateException
    {
        // The engine receives this object itself; per the stubHandler field, it is the engine that
        // creates the stub handler on it. The same attributes object is passed along as well.
        return new SpaceEngine(this, containerName, spaceName, clusterPolicy, storageAdapter,
                rebuildIndexes, memberRecovery, spaceConfig);
    }

    /**
     * Exports this space through the engine's stub handler.
     *
     * @return the stub
     */
    public Remote exportSpace() throws RemoteException
    {
        // Valid only after createEngine; before that, stubHandler is null.
        return stubHandler.exportObject(this);
    }

    /**
     * @return a new pump over this space's content
     */
    public SpaceContent createSpaceContent() throws RemoteException
    {
        // A space that is not clustered passes no replication policy to the pump.
        return new SpaceContent(engine, clusterPolicy != null ? clusterPolicy.m_ReplicationPolicy : null);
    }

    /**
     * @return the licence key the container was configured with; "" when none was, which the
     *         engine refuses as an invalid key
     */
    public String getLicenseKey()
    {
        return licenseKey == null ? "" : licenseKey;
    }

    public ClusterPolicy getClusterPolicy()
    {
        return clusterPolicy;
    }

    public String getName()
    {
        return spaceName;
    }

    /**
     * Read without a lock, so the value may already have changed by the time the caller acts on
     * it.
     */
    public int getState()
    {
        return state;
    }

    public Uuid getUuid()
    {
        return uuid;
    }

    public IJSpaceContainer getContainer()
    {
        return container;
    }

    /**
     * Keeps the space's filter configuration with its attributes.
     */
    public void registerFilterConfig(FiltersInfo[] filtersInfo)
    {
        // Replaces the whole filter array, whereas updateSecurityRuntime appends to it.
        spaceConfig.setFiltersInfo(filtersInfo);
    }

    /**
     * The proxy of this space.
     *
     * @param embedded true: a proxy calling this object directly (this JVM); false: a proxy
     *                 holding the space's stub, for clients elsewhere
     * @param url      unused; the space's own URL is recorded
     */
    public synchronized IJSpace getSpaceProxy(boolean embedded, SpaceURL url) throws RemoteException
    {
        // Until exportSpace has set spaceStub, a request for a remote proxy falls through and gets
        // the embedded one.
        if (!embedded && spaceStub != null)
        {
            if (remoteProxy == null)
                remoteProxy = createProxy(spaceStub);
            return remoteProxy;
        }
        // Both proxies are created once and cached; the method's lock keeps two threads from
        // building two proxies of the same kind.
        if (embeddedProxy == null)
            embeddedProxy = createProxy(this);
        return embeddedProxy;
    }

    private IJSpace createProxy(IRemoteJSpace remoteSpace) throws RemoteException
    {
        // A proxy is secured only when the URL the space was asked by carries the SECURED
        // attribute; a space created without a URL never gives secured proxies.
        boolean secured = spaceURL != null && spaceURL.isAttributeSet(SpaceURL.SECURED);
        JSpaceProxy proxy = new JSpaceProxy(container, remoteSpace, uuid, containerName, spaceName,
                spaceConfig.getConnectionRetries(), secured, stubHandler, serializationType,
                numImplicitIndexes, spaceConfig);
        // Each proxy records getSpaceURL, which may have to look up the local host name.
        proxy.setURL(getSpaceURL());
        return proxy;
    }

    /**
     * @return the URL of this space: the one it was asked by, else jini://&lt;host&gt;/&lt;container&gt;/&lt;space&gt;
     * (the host of the container's jini:// URL)
     */
    public SpaceURL getSpaceURL() throws RemoteException
    {
        // The requested URL is reused only when it names this very space; a URL naming another
        // space falls through to building a new one.
        if (spaceURL != null && spaceName.equals(spaceURL.getSpaceName()))
            return spaceURL;
        String host;
        // the lookup host (and port) of the container's jini:// URL, else this machine
        if (spaceURL != null && spaceURL.isJiniProtocol() && !SpaceURL.ANY.equals(spaceURL.getHost()))
            host = spaceURL.getHost();
        else try
        {
            host = java.net.InetAddress.getLocalHost().getHostName();
        }
        catch (IOException e)
        {
            // If the local host name cannot be resolved, "localhost" is used.
            host = "localhost";
        }
        return parseURL(SpaceURL.JINI_PROTOCOL + "//" + host + "/" + containerName + "/" + spaceName);
    }

    private synchronized IRemotePOJOSpace getPOJOAdapter() throws RemoteException
    {
        // The adapter wraps the embedded proxy, so POJO calls reach this space in process; the
        // cast requires that proxy to be an AbstractSpaceProxy.
        if (pojoAdapter == null)
            pojoAdapter = new ExternalizableAdapter((AbstractSpaceProxy) getSpaceProxy(true, null));
        return pojoAdapter;
    }

    /**
     * Stops the engine and unexports the space.
     */
    public synchronized void shutdown()
    {
        // Set first so that checkStarted refuses client operations arriving while the rest is torn
        // down.
        state = ISpaceState.STOPPED;
        // An idle time of 0 closes every pump, in use or not.
        closeSpacePumps(0);
        for (Iterator it = workers.iterator(); it.hasNext();)
            ((com.torvelio.worker.IPrivilegeWorker) it.next()).close();
        workers.clear();
        // Set only when the space was registered with lookup services; otherwise there is no
        // registration to leave.
        if (joinManager != null)
        {
            // leaves the lookup services and stops the discovery the registration used
            net.jini.discovery.DiscoveryManagement discovery = joinManager.getDiscoveryManager();
            // The discovery manager is fetched before terminate and ended separately afterwards.
            joinManager.terminate();
            discovery.terminate();
            // Cleared so that a second shutdown skips this block.
            joinManager = null;
        }
        try
        {
            // A failed unexport is logged at FINE only; the admin proxy, the engine and the
            // properties are still released.
            if (stubHandler != null)
                stubHandler.unexportObject(this, true);
        }
        catch (RemoteException e)
        {
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, "Failed to unexport space <" + memberName + ">", e);
        }
        if (adminProxy != null)
            adminProxy.unexport();
        // engine is always set once the constructor has returned, because the constructor either
        // assigns it or throws.
        engine.shutdownResources();
        // Drops the properties registered by the constructor and setConfig, so a later space of
        // the same name starts from its own properties.
        JProperties.removeSpaceProperties(spaceName);
        if (logger.isLoggable(Level.INFO))
            logger.info("Space <" + memberName + "> shut down.");
    }

    private static ServerTransaction toServerTransaction(TransactionManager mgr, Object id)
    {
        // An id that is already a ServerTransaction passes through. A Number becomes a
        // ServerTransaction with its long value (Integer 5 gives id 5L). Anything else is wrapped
        // in a GSServerTransaction.
        if (id instanceof ServerTransaction)
            return (ServerTransaction) id;
        return id instanceof Number ? new ServerTransaction(mgr, ((Number) id).longValue()) : new com.torvelio.core.client.GSServerTransaction(mgr, id);
    }

    /**
     * A stopped space refuses the client operations with SpaceStoppedException, as the closed
     * replicator does (the space browser reads it as a stopped space).
     */
    private void checkStarted() throws SpaceStoppedException
    {
        // Only STOPPED is refused; any other state lets the operation through. Only the data
        // operations and ping call this check; lease, transaction and admin calls do not.
        if (state == ISpaceState.STOPPED)
            throw new SpaceStoppedException(memberName, "Space member [" + memberName + "] is stopped.");
    }

    private static RemoteException toRemote(ClusterException e)
    {
        // The ClusterException is kept as the cause, so the client can still unwrap it.
        return new RemoteException(e.getMessage(), e);
    }

    // ------------------------------------------------------------------
    // IRemoteJSpace
    // ------------------------------------------------------------------

    public Object write(EntryPacket entry, Transaction transaction, long lease, SpaceContext context, long localXtnLeaseTime)
            throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException
    {
        checkStarted();
        // The packet's own m_EntryUID goes to the engine with the write.
        return engine.write(entry, transaction, lease, false, null, entry.m_EntryUID, context, localXtnLeaseTime);
    }

    public AnswerPacket read(EntryPacket template, Transaction transaction, long timeout, boolean ifExists,
                             boolean take, IJSpaceProxyListener proxyListener, int proxyAnswerId, SpaceContext context,
                             boolean returnOnlyUid, long localXtnLeaseTime, int operationModifiers)
            throws UnusableEntryException, TransactionException, UnknownTypeException, RemoteException
    {
        checkStarted();
        // Extended match codes exist only on a TemplatePacket; a plain EntryPacket template is
        // matched without them.
        return engine.readOrTake(template, transaction, timeout, ifExists, take, proxyListener, proxyAnswerId,
                context, returnOnlyUid, template instanceof TemplatePacket ? ((TemplatePacket) template).m_ExtendedMatchCodes : null,
                false, null, localXtnLeaseTime, operationModifiers);
    }

    public EventRegistration notify(EntryPacket template, Transaction txn, RemoteEventListener listener, long lease,
                                    MarshalledObject handback, int nFIFOModifier, SpaceContext sc, long reccurent,
                                    int nNotifyType)
            throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException
    {
        checkStarted();
        // Any nonzero modifier marks the template FIFO, and the caller's packet is changed in
        // place.
        if (nFIFOModifier != 0)
            template.m_FifoOrder = true;
        // The lease is passed twice, once as the registration lease and again near the end, and -1
        // fills the last argument.
        return engine.registerNotify(template, txn, listener, lease, handback, false, null, null,
                nNotifyType, sc, null, lease, -1);
    }

    public EventRegistration notify(EntryPacket template, Transaction txn, long lease, SpaceContext sc,
                                    long fifoFromTimestamp, int nFIFOModifier, NotifyInfo notifyInfo)
            throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException
    {
        checkStarted();
        // In this overload FIFO order comes from the NotifyInfo, not from nFIFOModifier, which
        // instead goes into the engine's last argument.
        if (notifyInfo.isFifo())
            template.m_FifoOrder = true;
        // The listener is derived from the NotifyInfo rather than passed by the caller; the
        // handback, the template UID and the notify type also come from it.
        return engine.registerNotify(template, txn, com.torvelio.support.BatchNotifyListener.listenerOf(notifyInfo), lease,
                notifyInfo.getHandback(), false, null, notifyInfo.getTemplateUID(), notifyInfo.getNotifyType(), sc,
                template instanceof TemplatePacket ? ((TemplatePacket) template).m_ExtendedMatchCodes : null, lease,
                nFIFOModifier /* the proxy passes the template's token field here, -1 for none */);
    }

    public void snapshot(EntryPacket entry) throws UnusableEntryException, RemoteException
    {
        // The packet is only validated by the engine; nothing is stored and nothing is returned.
        engine.checkEntry(entry);
    }

    public void cancel(String resourceID, String classRepresentation, int nOpCode)
            throws UnknownLeaseException, RemoteException
    {
        // A lease is identified by its resource ID, class name and operation code together.
        engine.expirationManager.cancelLease(resourceID, classRepresentation, nOpCode, false, null);
    }

    public long renew(String resourceID, String classRepresentation, int nOpCode, long lease)
            throws LeaseDeniedException, UnknownLeaseException, RemoteException
    {
        // The requested duration is turned into an absolute expiration time for the engine.
        engine.expirationManager.renewLease(resourceID, classRepresentation, nOpCode,
                com.torvelio.support.ExpirationTimer.toExpirationTime(lease), false, null);
        // Returns the duration asked for, not one computed by the engine; a refused renewal throws
        // instead of returning.
        return lease;
    }

    public Exception[] cancelAll(String[] resourceIDs, String[] classRepresentations, int[] nOpCodes)
            throws RemoteException
    {
        // Per-lease failures come back in the array instead of being thrown.
        return engine.expirationManager.cancelLeases(resourceIDs, classRepresentations, nOpCodes);
    }

    public Object[] renewAll(String[] resourceIDs, String[] classRepresentations, int[] nOpCodes, long[] leaseTimes)
            throws RemoteException
    {
        // leaseTimes sets the count, so the other arrays must be at least as long.
        long[] expirations = new long[leaseTimes.length];
        for (int i = 0; i < leaseTimes.length; i++)
            expirations[i] = com.torvelio.support.ExpirationTimer.toExpirationTime(leaseTimes[i]);
        Object[] result = engine.expirationManager.renewLeases(resourceIDs, classRepresentations, nOpCodes, expirations);
        // granted durations, as renew returns them
        long[] granted = (long[]) result[1];
        // Each nonzero expiration is replaced by the duration asked for, and 0 stays 0. For
        // example, leaseTimes {60000, 30000} with engine values {t, 0} give {60000, 0}.
        for (int i = 0; i < granted.length; i++)
            if (granted[i] != 0)
                granted[i] = leaseTimes[i];
        // The array was changed in place inside result, so result[1] now holds durations.
        return result;
    }

    public void renewLocalXtn(TransactionManager mgr, long id, long lease)
            throws LeaseDeniedException, UnknownLeaseException, RemoteException
    {
        // A long id is treated as a ServerTransaction of the given manager.
        engine.renewLease(mgr, new ServerTransaction(mgr, id), lease);
    }

    public void cancelLocalXtn(TransactionManager mgr, long id) throws UnknownLeaseException, RemoteException
    {
        engine.cancelLease(mgr, new ServerTransaction(mgr, id));
    }

    public Exception[] cancelAllLocalXtn(TransactionManager mgr, long[] ids) throws RemoteException
    {
        // Every id is tried even after a failure. The result lists only the failures, in the order
        // they occurred, and is empty when every cancel succeeds.
        List failures = new ArrayList();
        for (int i = 0; i < ids.length; i++)
        {
            try
            {
                cancelLocalXtn(mgr, ids[i]);
            }
            catch (Exception e)
            {
                failures.add(e);
            }
        }
        return (Exception[]) failures.toArray(new Exception[failures.size()]);
    }

    public Object[] renewAllLocalXtn(TransactionManager mgr, long[] ids, long[] lease) throws RemoteException
    {
        List failures = new ArrayList();
        // granted keeps 0 for a failed id and the requested lease for a renewed one. For example,
        // ids {7, 8} and lease {1000, 2000} with 8 failing give granted {1000, 0} and one failure.
        long[] granted = new long[ids.length];
        for (int i = 0; i < ids.length; i++)
        {
            try
            {
                renewLocalXtn(mgr, ids[i], lease[i]);
                granted[i] = lease[i];
            }
            catch (Exception e)
            {
                failures.add(e);
            }
        }
        // Same shape as renewAll: the failures first, then the granted durations.
        return new Object[]{failures.toArray(new Exception[failures.size()]), granted};
    }

    /**
     * The id may be a ServerTransaction, a Number or any other object; toServerTransaction decides
     * the wrapping.
     */
    public void renewLocalXtn(TransactionManager mgr, Object id, long lease)
            throws LeaseDeniedException, UnknownLeaseException, RemoteException
    {
        engine.renewLease(mgr, toServerTransaction(mgr, id), lease);
    }

    public void cancelLocalXtn(TransactionManager mgr, Object id) throws UnknownLeaseException, RemoteException
    {
        engine.cancelLease(mgr, toServerTransaction(mgr, id));
    }

    /**
     * Same as the long[] version, with each id converted by toServerTransaction.
     */
    public Exception[] cancelAllLocalXtn(TransactionManager mgr, Object[] ids) throws RemoteException
    {
        List failures = new ArrayList();
        for (int i = 0; i < ids.length; i++)
        {
            try
            {
                cancelLocalXtn(mgr, ids[i]);
            }
            catch (Exception e)
            {
                failures.add(e);
            }
        }
        return (Exception[]) failures.toArray(new Exception[failures.size()]);
    }

    public Object[] renewAllLocalXtn(TransactionManager mgr, Object[] ids, long[] lease) throws RemoteException
    {
        List failures = new ArrayList();
        long[] granted = new long[ids.length];
        for (int i = 0; i < ids.length; i++)
        {
            try
            {
                renewLocalXtn(mgr, ids[i], lease[i]);
                granted[i] = lease[i];
            }
            catch (Exception e)
            {
                failures.add(e);
            }
        }
        return new Object[]{failures.toArray(new Exception[failures.size()]), granted};
    }

    /**
     * Removes every entry of the space.
     */
    public void clean(SpaceContext sc) throws RemoteException
    {
        checkStarted();
        try
        {
            // An empty EntryPacket is the template, with no transaction, no match codes and a
            // local transaction lease time of 0.
            engine.remove(new EntryPacket(), null, sc, null, 0);
        }
        catch (RemoteException e)
        {
            // A RemoteException passes unchanged; every other failure is wrapped with the member
            // name.
            throw e;
        }
        catch (Exception e)
        {
            throw new RemoteException("Failed to clean space <" + memberName + ">: " + e, e);
        }
    }

    public int count(EntryPacket tmpl, Transaction transaction, SpaceContext sc, long localXtnLeaseTime, int modifiers)
            throws UnusableEntryException, UnknownTypeException, TransactionException, RemoteException
    {
        checkStarted();
        return engine.count(tmpl, transaction, sc, localXtnLeaseTime, tmpl instanceof TemplatePacket ? ((TemplatePacket) tmpl).m_ExtendedMatchCodes : null, modifiers);
    }

    public void clear(EntryPacket tmpl, Transaction transaction, SpaceContext sc, long localXtnLeaseTime)
            throws UnusableEntryException, UnknownTypeException, TransactionException, RemoteException
    {
        checkStarted();
        engine.remove(tmpl, transaction, sc, tmpl instanceof TemplatePacket ? ((TemplatePacket) tmpl).m_ExtendedMatchCodes : null, localXtnLeaseTime);
    }

    public void ping() throws RemoteException
    {
        // Succeeds only when the space is not stopped; a stopped space answers with
        // SpaceStoppedException, so ping also serves as a state probe.
        checkStarted();
    }

    public Envelope readEnvelope(Envelope envelope) throws RemoteException, UnusableEntryException
    {
        // No started check here. Storage adapter failures (SAException) reach the client as a
        // RemoteException with the same message.
        try
        {
            return engine.readEnvelope(envelope);
        }
        catch (SAException e)
        {
            throw new RemoteException(e.getMessage(), e);
        }
    }

    public Object[] write(EntryPacket[] entries, Transaction txn, long lease, SpaceContext sc, long localXtnLeaseTime)
            throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException
    {
        checkStarted();
        return engine.writeMultiple(entries, txn, lease, sc, localXtnLeaseTime);
    }

    public EntryPacket[] readMultiple(EntryPacket entrytmpl, Transaction txn, boolean take, int maxResults,
                                      SpaceContext sc, boolean returnOnlyUids, long localXtnLeaseTime, int modifiers)
            throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException
    {
        checkStarted();
        // Besides match codes, a TemplatePacket can carry range values; a plain EntryPacket sends
        // neither.
        TemplatePacket tp = entrytmpl instanceof TemplatePacket ? (TemplatePacket) entrytmpl : null;
        return engine.readMultiple(entrytmpl, txn, take, maxResults, sc, returnOnlyUids, tp == null ? null : tp.m_ExtendedMatchCodes,
                tp == null ? null : tp.m_RangeValues, localXtnLeaseTime, modifiers);
    }

    public Object[] replace(EntryPacket template, EntryPacket newEntry, Transaction txn, long lease,
                            SpaceContext sc, boolean returnOnlyUid, long localXtnLeaseTime)
            throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException
    {
        checkStarted();
        return engine.updateReturningOld(template, newEntry, txn, lease, sc, returnOnlyUid, null, localXtnLeaseTime);
    }

    public AnswerPacket update(EntryPacket entry, Transaction tnx, long lease, long updatetimeout,
                               IJSpaceProxyListener listener, int proxyAnswerId, SpaceContext sc,
                               boolean returnOnlyUid, long localXtnLeaseTime, int updateModifiers)
            throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException
    {
        checkStarted();
        try
        {
            return engine.update(entry, tnx, lease, updatetimeout, listener, proxyAnswerId, sc, false, false, null,
                    localXtnLeaseTime, updateModifiers);
        }
        catch (com.torvelio.core.client.EntryNotInSpaceException e)
        {
            // update-or-write with no entry to update: the entry is written (the answer holds its lease)
            if (!com.torvelio.core.client.UpdateModifiers.isUpdateOrWrite(updateModifiers))
                throw e;
            // Writes the same packet under its own UID, with the transaction and the lease the
            // update was given.
            Object written = engine.write(entry, tnx, lease, false, null, entry.m_EntryUID, sc, localXtnLeaseTime);
            // Only a LeaseProxy result can be put into an AnswerPacket; any other write result
            // gives a null answer.
            if (!(written instanceof LeaseProxy))
                return null;
            AnswerPacket answer = new AnswerPacket();
            answer.m_leaseProxy = (LeaseProxy) written;
            return answer;
        }
    }

    public AnswerPacket update(EntryPacket entry, Transaction tnx, long lease, long updatetimeout,
                               IJSpaceProxyListener listener, int proxyAnswerId, SpaceContext sc,
                               boolean returnOnlyUid, long localXtnLeaseTime, boolean singleObject)
            throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException
    {
        checkStarted();
        // The modifiers are fixed at 0, so the update-or-write fallback of the other update never
        // applies here.
        return engine.update(entry, tnx, lease, updatetimeout, listener, proxyAnswerId, sc, false, false, null,
                localXtnLeaseTime, 0);
    }

    public Object[] updateMultiple(EntryPacket[] entries, Transaction tnx, long[] lease, SpaceContext sc,
                                   boolean returnOnlyUids, long localXtnLeaseTime, int modifiers)
            throws UnusableEntryException, UnknownTypeException, TransactionException, RemoteException
    {
        checkStarted();
        return engine.updateMultiple(entries, tnx, lease, sc, false, modifiers, 0);
    }

    // --- TransactionParticipant ---

    public int prepare(TransactionManager mgr, long id) throws UnknownTransactionException, RemoteException
    {
        // The cast selects the Object overload, and toServerTransaction then passes the
        // ServerTransaction through unchanged.
        return prepare(mgr, (Object) new ServerTransaction(mgr, id));
    }

    public void commit(TransactionManager mgr, long id) throws UnknownTransactionException, RemoteException
    {
        commit(mgr, (Object) new ServerTransaction(mgr, id));
    }

    public void abort(TransactionManager mgr, long id) throws UnknownTransactionException, RemoteException
    {
        abort(mgr, (Object) new ServerTransaction(mgr, id));
    }

    public int prepareAndCommit(TransactionManager mgr, long id) throws UnknownTransactionException, RemoteException
    {
        return prepareAndCommit(mgr, (Object) new ServerTransaction(mgr, id));
    }

    public void abort(TransactionManager mgr, Object id) throws UnknownTransactionException, RemoteException
    {
        engine.abort(mgr, toServerTransaction(mgr, id), false);
    }

    public void commit(TransactionManager mgr, Object id) throws UnknownTransactionException, RemoteException
    {
        try
        {
            // A ClusterException from the engine reaches the transaction manager as a
            // RemoteException.
            engine.commit(mgr, toServerTransaction(mgr, id), false);
        }
        catch (ClusterException e)
        {
            throw toRemote(e);
        }
    }

    public int prepare(TransactionManager mgr, Object id) throws UnknownTransactionException, RemoteException
    {
        try
        {
            return engine.prepare(mgr, toServerTransaction(mgr, id), false);
        }
        catch (ClusterException e)
        {
            throw toRemote(e);
        }
    }

    public int prepareAndCommit(TransactionManager mgr, Object id) throws UnknownTransactionException, RemoteException
    {
        // Two-phase in one call: only a PREPARED vote is committed and then reported as COMMITTED;
        // any other vote, such as NOTCHANGED or ABORTED, is returned as it is.
        int result = prepare(mgr, id);
        if (result == TransactionConstants.PREPARED)
        {
            commit(mgr, id);
            result = TransactionConstants.COMMITTED;
        }
        return result;
    }

    // --- the rest of IRemoteJSpace ---

    public boolean checkIfPendingAnswer(String answerUID, String runUID) throws RemoteException
    {
        // the handshake on the template UID: true when the engine has already posted an answer
        // (it is on its way); else the template is cancelled. runUID must be the engine's run UID.
        return engine.acquireOperationKey(answerUID, runUID);
    }

    /**
     * Checks the caller may administer the space (the admin filters of the engine).
     */
    public void getAdmin(SpaceContext sc) throws RemoteException
    {
        engine.performOperation(sc);
    }

    public SecurityContext setSecurityContext(SpaceContext sc) throws RemoteException
    {
        return engine.getSecurityContext(sc);
    }

    public IStubHandler getStubHandler() throws RemoteException
    {
        return stubHandler;
    }

    public void updateSecurityRuntime(FiltersInfo info) throws RemoteException
    {
        // Copies the current filters (none when null), appends the new one and stores a new array;
        // adding the same FiltersInfo twice keeps it twice.
        FiltersInfo[] current = spaceConfig.getFiltersInfo();
        List infos = new ArrayList();
        if (current != null)
            for (int i = 0; i < current.length; i++)
                infos.add(current[i]);
        infos.add(info);
        spaceConfig.setFiltersInfo((FiltersInfo[]) infos.toArray(new FiltersInfo[infos.size()]));
    }

    public IReplicator getReplicator() throws RemoteException
    {
        // The mirror service's stub is used when there is one, otherwise the replicator's stub,
        // and null for a space with neither.
        return engine.mirrorService != null ? engine.mirrorService.getStub() : engine.replicator == null ? null : engine.replicator.getStub();
    }

    /**
     * @return a new pump (exported) over the space's content; pumps idle for 5 minutes are closed
     */
    public ISpaceContent getSpacePump() throws RemoteException
    {
        // Every request first sweeps out pumps idle for SPACE_PUMP_IDLE_TIME (300000 ms), so the
        // list grows only by pumps still in use.
        closeSpacePumps(SPACE_PUMP_IDLE_TIME);
        SpaceContent content = createSpaceContent();
        synchronized (spacePumps)
        {
            // Listed before export, so a pump whose export fails is still closed by a later sweep
            // or by shutdown.
            spacePumps.add(content);
        }
        try
        {
            return content.getStub();
        }
        catch (RemoteException e)
        {
            // A RemoteException passes unchanged; any other export failure is wrapped.
            throw e;
        }
        catch (Exception e)
        {
            throw new RemoteException("Failed to export the space pump of <" + memberName + ">", e);
        }
    }

    /** Closes the pumps not used for idleTime ms (all of them for 0). */
    private void closeSpacePumps(long idleTime)
    {
        // One clock reading serves the whole sweep.
        long now = System.currentTimeMillis();
        synchronized (spacePumps)
        {
            for (Iterator it = spacePumps.iterator(); it.hasNext();)
            {
                SpaceContent content = (SpaceContent) it.next();
                // With idleTime 0 the test is false for every pump last used at or before now, so
                // all of them close. With 300000, a pump last used 120000 ms ago is kept.
                if (now - content.getLastUsageTime() < idleTime)
                    continue;
                // Removed before close, so a pump whose close throws is still dropped from the
                // list.
                it.remove();
                try
                {
                    content.close();
                }
                catch (Exception e)
                {
                    if (logger.isLoggable(Level.FINE))
                        logger.log(Level.FINE, "Failed to close a space pump of <" + memberName + ">", e);
                }
            }
        }
    }

    public String getUniqueID() throws RemoteException
    {
        return uuid.toString();
    }

    /**
     * @return null: this space is exported over RMI, which has no separate light socket
     */
    public InetSocketAddress getLightSocketAddress(String hostName) throws RemoteException
    {
        return null;
    }

    /**
     * @return null: the query processor runs in its own server (jdbc.QueryProcessor), not in the
     *         space
     */
    public IQueryProcessor getQueryProcessor() throws RemoteException
    {
        return null;
    }

    // ------------------------------------------------------------------
    // IRemotePOJOSpace: through a proxy of this space in this JVM
    // ------------------------------------------------------------------

    public LeaseContext write(Object entry, Transaction txn, long lease, int modifiers, SpaceContext sc)
            throws TransactionException, RemoteException
    {
        // The first POJO call builds the adapter, and every later one reuses it.
        return getPOJOAdapter().write(entry, txn, lease, modifiers, sc);
    }

    public LeaseContext[] writeMultiple(Object[] entries, Transaction txn, long lease, int modifiers, SpaceContext sc)
            throws TransactionException, RemoteException
    {
        return getPOJOAdapter().writeMultiple(entries, txn, lease, modifiers, sc);
    }

    public void oneWayWrite(Object entry, Transaction txn, long lease, int modifiers, SpaceContext sc)
            throws TransactionException, RemoteException
    {
        getPOJOAdapter().oneWayWrite(entry, txn, lease, modifiers, sc);
    }

    public void oneWayWriteMultiple(Object[] entries, Transaction txn, long lease, int modifiers, SpaceContext sc)
            throws TransactionException, RemoteException
    {
        getPOJOAdapter().oneWayWriteMultiple(entries, txn, lease, modifiers, sc);
    }

    public Object read(Object template, Transaction txn, long timeout, boolean ifExists, boolean take,
                       int modifiers, SpaceContext sc)
            throws UnusableEntryException, TransactionException, InterruptedException, RemoteException
    {
        return getPOJOAdapter().read(template, txn, timeout, ifExists, take, modifiers, sc);
    }

    public Object[] readMultiple(Object template, Transaction txn, int maxEntries, boolean take, int modifiers,
                                 SpaceContext sc)
            throws TransactionException, UnusableEntryException, RemoteException
    {
        return getPOJOAdapter().readMultiple(template, txn, maxEntries, take, modifiers, sc);
    }

    public Object update(Object entry, Transaction txn, long lease, long updateTimeout, int modifiers, SpaceContext sc)
            throws TransactionException, UnusableEntryException, RemoteException, InterruptedException
    {
        return getPOJOAdapter().update(entry, txn, lease, updateTimeout, modifiers, sc);
    }

    public Object[] updateMultiple(Object[] entries, Transaction txn, long[] lease, int modifiers, SpaceContext sc)
            throws UnusableEntryException, TransactionException, RemoteException
    {
        return getPOJOAdapter().updateMultiple(entries, txn, lease, modifiers, sc);
    }

    public EventRegistration notify(Object template, Transaction txn, RemoteEventListener listener, long lease,
                                    MarshalledObject handback, int modifiers, SpaceContext sc)
            throws TransactionException, RemoteException
    {
        return getPOJOAdapter().notify(template, txn, listener, lease, handback, modifiers, sc);
    }

    public void clear(Object template, Transaction txn, int modifiers, SpaceContext sc)
            throws RemoteException, TransactionException, UnusableEntryException
    {
        getPOJOAdapter().clear(template, txn, modifiers, sc);
    }

    public void oneWayClear(Object template, Transaction txn, int modifiers, SpaceContext sc)
            throws RemoteException, TransactionException, UnusableEntryException
    {
        getPOJOAdapter().oneWayClear(template, txn, modifiers, sc);
    }

    public int count(Object template, Transaction txn, int modifiers, SpaceContext sc)
            throws RemoteException, TransactionException, UnusableEntryException
    {
        return getPOJOAdapter().count(template, txn, modifiers, sc);
    }

    // ------------------------------------------------------------------
    // Administrable, IRemoteJSpaceAdmin, IInternalRemoteJSpaceAdmin, StatisticsAdmin
    // ------------------------------------------------------------------

    /**
     * @return the space's admin proxy (over an exported {@link JSpaceAdminImpl})
     */
    public synchronized Object getAdmin() throws RemoteException
    {
        // Created and exported on the first call under the lock, then reused; shutdown unexports
        // it.
        if (adminProxy == null)
            adminProxy = JSpaceAdminProxy.create(new JSpaceAdminImpl(this), stubHandler);
        return adminProxy;
    }

    public SpaceConfig getConfig() throws RemoteException
    {
        // A new SpaceConfig filled from the attributes, so adding or removing keys in it does not
        // change the running space's attributes.
        SpaceConfig config = new SpaceConfig(spaceName);
        config.putAll(spaceConfig);
        config.setClusterPolicy(spaceConfig.getClusterPolicy());
        config.setFiltersInfo(spaceConfig.getFiltersInfo());
        JSpaceAttributes dCache = spaceConfig.getDCacheProperties();
        if (dCache == null)
        {
            // none given: the space's dist-cache keys and the engine values the distributed cache overrides
            dCache = new JSpaceAttributes();
            for (Iterator it = spaceConfig.stringPropertyNames().iterator(); it.hasNext();)
            {
                String key = (String) it.next();
                if (key.startsWith("space-config.dist-cache."))
                    dCache.setProperty(key, spaceConfig.getProperty(key));
            }
            // The engine values are stored as strings; for example, a cache manager size of 100000
            // is set as "100000".
            dCache.setCacheManagerSize(String.valueOf(spaceConfig.getCacheManagerSize()));
            dCache.setCachePolicy(spaceConfig.getCachePolicy());
            dCache.setEngineMemoryUsageEnabled(String.valueOf(spaceConfig.isEngineMemoryUsageEnabled()));
            dCache.setEngineMemoryUsageHighPercentageRatio(String.valueOf(spaceConfig.getEngineMemoryUsageHighPercentageRatio()));
            dCache.setEngineMemoryUsageLowPercentageRatio(String.valueOf(spaceConfig.getEngineMemoryUsageLowPercentageRatio()));
            dCache.setEngineMemoryUsageEvictionBatchSize(String.valueOf(spaceConfig.getEngineMemoryUsageEvictionBatchSize()));
        }
        // Set only on the copy; spaceConfig does not gain the dist-cache properties built here.
        config.setDCacheProperties(dCache);
        return config;
    }

    /**
     * Sets the space's attributes; the engine reads the new values where it reads them per
     * operation, the rest at the next restart.
     */
    public void setConfig(JSpaceAttributes attributes) throws RemoteException
    {
        // A merge: keys absent from attributes keep their current values, and the filters change
        // only when the new attributes carry some.
        spaceConfig.putAll(attributes);
        if (attributes.getFiltersInfo() != null)
            spaceConfig.setFiltersInfo(attributes.getFiltersInfo());
        // Registered again so that JProperties lookups by space name see the merged values.
        JProperties.setSpaceProperties(spaceName, spaceConfig);
    }

    public SpaceRuntimeInfo getRuntimeInfo() throws RemoteException
    {
        return engine.getRuntimeInfo();
    }

    public SpaceRuntimeInfo getRuntimeInfo(String className) throws RemoteException
    {
        return engine.getClassRuntimeInfo(className);
    }

    public BasicTypeInfo getClassTypeInfo(String className) throws RemoteException
    {
        return engine.getClassTypeInfo(className);
    }

    public void start() throws SpaceAlreadyStartedException, RemoteException
    {
        // Only the state and the lookup State entry change; the engine keeps running while the
        // space is stopped and is rebuilt only by restart.
        if (state == ISpaceState.STARTED)
            throw new SpaceAlreadyStartedException("Space <" + memberName + "> is already started");
        state = ISpaceState.STARTED;
        advertiseState();
    }

    public void stop() throws SpaceAlreadyStoppedException, RemoteException
    {
        if (state == ISpaceState.STOPPED)
            throw new SpaceAlreadyStoppedException("Space <" + memberName + "> is already stopped");
        // Once stopped, checkStarted refuses client operations, while the space stays exported and
        // answers admin calls.
        state = ISpaceState.STOPPED;
        advertiseState();
    }

    /** The space's State entry in the lookup services follows its state (replicators look members up by it). */
    private void advertiseState() throws RemoteException
    {
        // The State() template selects the registered State entry to replace, and the replacement
        // holds the current state; without a lookup registration nothing is advertised.
        if (joinManager != null)
            joinManager.modifyAttributes(new Entry[] { new com.torvelio.lookup.entry.State() },
                    new Entry[] { new com.torvelio.lookup.entry.State(state) });
    }

    /**
     * Replaces the engine by a new one over a new storage adapter (a memory space restarts
     * empty; a persistent one reloads its content).
     */
    public synchronized void restart() throws RemoteException
    {
        // The pumps are closed first because they were built over the engine that is about to be
        // replaced.
        closeSpacePumps(0);
        // The old engine is released before the new one is made, and the state becomes ABORTED if
        // creation fails.
        engine.shutdownResources();
        try
        {
            // The choices match construction: a persistent space rebuilds its indexes and a
            // clustered one asks for member recovery. The stub and the proxies stay, because the
            // export belongs to this object, not to the engine.
            engine = createEngine(createStorageAdapter(), spaceConfig.isPersistent(), clusterPolicy != null);
        }
        catch (CreateException e)
        {
            state = ISpaceState.ABORTED;
            throw new RemoteException("Failed to restart space <" + memberName + ">: " + e.getMessage(), e);
        }
        catch (SecurityException e)
        {
            state = ISpaceState.ABORTED;
            throw new RemoteException("Failed to restart space <" + memberName + ">: " + e.getMessage(), e);
        }
        // A restart also leaves a stopped space started.
        state = ISpaceState.STARTED;
    }

    public void dropClass(String className) throws DropClassException, RemoteException
    {
        engine.dropClass(className);
    }

    public SpaceCopyStatus spaceCopy(String spaceUrl, Entry template, boolean includeNotifyTemplates, int chunkSize)
            throws RemoteException
    {
        // An Entry template is converted to a packet by the embedded proxy; a null template is
        // passed on as null.
        EntryPacket packet = template == null ? null
                : ((AbstractDirectSpaceProxy) getSpaceProxy(true, null)).constructEntryPacketFromEntry(template);
        SpaceURL url = parseURL(spaceUrl);
        // The lookup timeout here is always LookupFinder's default.
        long timeout = LookupFinder.DEFAULT_TIMEOUT;
        SpaceCopyStatus status = engine.recoverSpace(url, packet, false, chunkSize, timeout, (short) 2);
        // Notify templates are copied only when asked for and only if the entry copy reported no
        // cause exception; they are added to the same status.
        if (includeNotifyTemplates && status.getCauseException() == null)
            status.addNotifyTemplates(engine.recoverNotifyTemplates(parseURL(spaceUrl), timeout, (short) 2));
        return status;
    }

    public SpaceCopyStatus spaceCopy(String spaceUrl, EntryPacket template, boolean isOverride, int timeout)
            throws RemoteException
    {
        // Copies in fixed chunks of 1000 entries per call, with the caller's timeout.
        return engine.recoverSpace(parseURL(spaceUrl), template, false, SPACE_COPY_CHUNK, timeout, (short) 2);
    }

    /** entries fetched per call while copying a space */
    private static final int SPACE_COPY_CHUNK = 1000;

    /**
     * Start-up recovery: copies the entries of the first other member of the replication group
     * that is running (found with create=false, so that none is started for it).
     */
    private void recoverFromGroupMember()
    {
        com.torvelio.core.cluster.ReplicationPolicy rp = clusterPolicy.m_ReplicationPolicy;
        // Names and URLs are parallel lists: index i in one belongs to index i in the other.
        for (int i = 0; i < rp.m_ReplicationGroupMembersNames.size(); i++)
        {
            // Skips this member itself and any member without a URL. For example, members [A, B,
            // C] with own member B try A, and then C only if A fails.
            if (rp.m_ReplicationGroupMembersNames.get(i).equals(rp.m_OwnMemberName) || rp.m_ReplicationGroupMembersURLs.get(i) == null)
                continue;
            // Cloned so that the policy's own URL keeps its CREATE setting.
            SpaceURL url = (SpaceURL) rp.m_ReplicationGroupMembersURLs.get(i).clone();
            url.setProperty(SpaceURL.CREATE, "false");
            // The first copy without a cause exception ends the search; if every member fails,
            // start-up goes on with no recovered content and no error raised.
            if (engine.recoverSpace(url, null, false, SPACE_COPY_CHUNK, LookupFinder.DEFAULT_TIMEOUT, (short) 1)
                    .getCauseException() == null)
                return;
        }
    }

    private static SpaceURL parseURL(String url) throws RemoteException
    {
        try
        {
            // A malformed URL becomes a RemoteException that names it.
            return SpaceFinder.verifyURL(url);
        }
        catch (MalformedURLException e)
        {
            throw new RemoteException("Wrong space URL <" + url + ">: " + e.getMessage(), e);
        }
    }

    public Object[] getReplicationStatus() throws RemoteException
    {
        return engine.getReplicationStatus();
    }

    public void changeReplicationState(String memberName, boolean state) throws RemoteException
    {
        // The parameter hides the field, so the member named by the caller is passed, not this
        // space.
        engine.changeReplicationState(memberName, state);
    }

    /**
     * Unexports the space; clients reach it no more.
     */
    public void disableStub() throws RemoteException
    {
        // Unlike shutdown, this leaves the engine, the state and the lookup registration as they
        // are; an unexport failure propagates to the caller.
        stubHandler.unexportObject(this, true);
    }

    /**
     * @return the cluster configuration the space was created with (its cluster policy's XML)
     */
    public byte[] getClusterConfigFile() throws RemoteException
    {
        String url = spaceConfig.getClusterConfigURL();
        // A missing configuration URL or a resource that cannot be found gives null instead of an
        // error.
        InputStream in = url == null ? null : ResourceLoader.getResourceStream(url);
        if (in == null)
            return null;
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads in 4096-byte blocks until read returns -1 at the end of the stream.
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            return out.toByteArray();
        }
        catch (IOException e)
        {
            throw new RemoteException("Failed to read cluster configuration <" + url + ">", e);
        }
        finally
        {
            try
            {
                // The stream is closed whether or not reading succeeds, and a failure to close it
                // is ignored.
                in.close();
            }
            catch (IOException e)
            {
                // nothing to do
            }
        }
    }

    /**
     * Writes the space's cluster configuration file (a file on this machine).
     */
    public void setClusterConfigFile(byte[] xmlBytes) throws RemoteException
    {
        String url = spaceConfig.getClusterConfigURL();
        URL fileURL = url == null ? null : ResourceLoader.getResourceURL(url);
        // Only a resource that resolves to a file: URL can be written; a configuration found
        // inside a jar or over the network is refused.
        if (fileURL == null || !"file".equals(fileURL.getProtocol()))
            throw new RemoteException("Space <" + memberName + "> has no cluster configuration file");
        try
        {
            // toURI turns the URL into a path, so escapes such as %20 are decoded; the file is
            // overwritten, not appended to.
            FileOutputStream out = new FileOutputStream(new File(fileURL.toURI()));
            try
            {
                out.write(xmlBytes);
            }
            finally
            {
                // Closed even when the write fails; any failure, including a bad URI, is wrapped
                // in a RemoteException.
                out.close();
            }
        }
        catch (Exception e)
        {
            throw new RemoteException("Failed to write cluster configuration <" + url + ">", e);
        }
    }

    public TransactionInfo[] getTransactionsInfo(int xtnTypesMask, int xtnStateMask) throws RemoteException
    {
        return engine.getTransactions(xtnTypesMask, xtnStateMask);
    }

    public List getLockedObjects(Transaction txn) throws RemoteException
    {
        return engine.getLockedObjects(txn);
    }

    /**
     * A member's mode is fixed by its cluster policy and never changes, so the listener is
     * never called: the mode returned stays the space's mode.
     *
     * @return NONE for a space that is not clustered, BACKUP for a member listed among the
     *         fail-over policy's backup-only members, else PRIMARY
     */
    public SpaceMode addSpaceModeListener(ISpaceModeListener listener) throws RemoteException
    {
        if (clusterPolicy == null)
            return SpaceMode.NONE;
        FailOverPolicy fo = clusterPolicy.m_FailOverPolicy;
        // Every link of the fail-over chain is null-checked, so a policy without a default
        // fail-over policy or without a backup list makes the member PRIMARY.
        boolean backup = fo != null && fo.m_DefaultFOPolicy != null && fo.m_DefaultFOPolicy.m_BackupOnly != null
                && fo.m_DefaultFOPolicy.m_BackupOnly.contains(clusterPolicy.m_ClusterGroupMember);
        return backup ? SpaceMode.BACKUP : SpaceMode.PRIMARY;
    }

    /**
     * Nothing to remove: see addSpaceModeListener.
     */
    public void removeSpaceModeListener(ISpaceModeListener listener) throws RemoteException
    {
    }

    /**
     * Statistics are gathered by the statistics filter; a space without it has none.
     */
    public boolean isStatisticsAvailable() throws RemoteException
    {
        return statisticsFilter() != null;
    }

    public Map getStatistics() throws StatisticsNotAvailable, RemoteException
    {
        return gatheringFilter().getStatistics();
    }

    public StatisticsContext getStatistics(Integer operationCode) throws StatisticsNotAvailable, RemoteException
    {
        // The map is keyed by operation code; a code with no entry gives null rather than an
        // exception.
        return (StatisticsContext) gatheringFilter().getStatistics().get(operationCode);
    }

    public void setStatisticsSamplingRate(Long rate) throws StatisticsNotAvailable, RemoteException
    {
        // rate is unboxed, so it must not be null.
        gatheringFilter().setSamplingRate(rate.longValue());
    }

    /** the statistics filter of the engine, or null */
    private StatisticsFilter statisticsFilter()
    {
        // Null when the engine or its filter manager is absent, so no statistics are reported
        // before the engine exists.
        return engine == null || engine.filterManager == null ? null : engine.filterManager.statisticsFilter;
    }

    private StatisticsFilter gatheringFilter() throws StatisticsNotAvailable
    {
        StatisticsFilter filter = statisticsFilter();
        // A missing filter becomes StatisticsNotAvailable, so the statistics methods never return
        // a null map.
        if (filter == null)
            throw new StatisticsNotAvailable("Space <" + memberName + "> gathers no statistics");
        return filter;
    }
}
