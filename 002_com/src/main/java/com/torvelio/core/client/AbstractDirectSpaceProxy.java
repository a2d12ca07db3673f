/*
 * Client-side base proxy that turns entries and SQL-style templates into packets for a remote
 * space stub and checks local permissions before operations. A newly built or deserialized proxy
 * first rebuilds its transient members in initilize. The one-time setup (subclass init and
 * query-parser settings) runs lazily through abstractProxyInit, which the security and action
 * entry points call while the completion flag is still false. A security context is taken from the
 * current thread first, then from the proxy, then from a system-property user, and finally an
 * anonymous user is set. Entry packets carry the full type description only the first time a type
 * reaches a given stub; after that they carry only checksums. Identity, equality and hashing all
 * come from the Uuid.
 */
package com.torvelio.core.client;

import com.mileren.converter.pojo.Pojo2ExternalEntryConverter;
import com.mileren.lrmi.RemoteStub;
import com.mileren.serialization.pbs.MarshalledExternalEntry;
import com.mileren.serialization.pbs.PortableStreamFormatter;
import com.mileren.util.Assert;
import com.mileren.util.ClassUtils;
import com.torvelio.core.DropClassException;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.IGSEntry;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.IStubHandler;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.LeaseContext;
import com.torvelio.core.LeaseInitializer;
import com.torvelio.core.NoSuchNameException;
import com.torvelio.core.SecurityContext;
import com.torvelio.core.SeralizationTypes;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.SpaceSecurityException;
import com.torvelio.core.TemplatePacket;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.JSpaceAdminProxy;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.exception.internal.ProxyInternalSpaceException;
import com.torvelio.core.service.Service;
import com.torvelio.jdbc.AbstractDMLQuery;
import com.torvelio.jdbc.ParserManager;
import com.torvelio.jdbc.QPConstants;
import com.torvelio.jdbc.ResponsePacket;
import com.torvelio.jdbc.ResultEntry;
import com.torvelio.support.DesCipher;
import com.torvelio.kernel.IConsumerObject;
import com.torvelio.kernel.WorkingGroup;
import com.torvelio.kernel.log.JProperties;
import com.torvelio.map.Envelope;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.RMIClassLoader;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.admin.Administrable;
import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.id.ReferentUuid;
import net.jini.id.Uuid;

/**
 * An abstract implementation of the 'Direct Space Access' Space Proxy.
 */
public abstract class AbstractDirectSpaceProxy
        extends AbstractSpaceProxy
        implements IDirectSpaceProxy, Service, ReferentUuid, Serializable {
    /**
     * Fixed stream identifier, because proxies are serialized and read back through readObject on
     * the receiving side.
     */
    private static final long serialVersionUID = 8175102445636269461L;
    /**
     * Used for the SEVERE report when the system-property user cannot be set and for the FINE
     * report when registering a type by snapshot fails.
     */
    private static final Logger _logger = Logger.getLogger("com.mileren.client");
    /**
     * Represent the remote stub Uuid
     */
    protected final Uuid _uuid;

    /**
     * Hash code value
     */
    private int _hashCode;
    /**
     * Stub to the remote JavaSpace.
     */
    protected IRemoteJSpace m_RemoteJSpace;
    /**
     * Start as collocated and re-checked on deserialization.
     */
    protected transient boolean m_IsCollocated;
    /**
     * versioned proxy modifier.
     */
    protected boolean m_IsVersioned=false;

    /**
     * When true, every packet is forced to FIFO order and the entry's own FIFO flag is ignored;
     * writeExternalizableEntry also ORs 0x800 into the modifiers.
     */
    protected boolean m_FifoProxy;
    /**
     * When true, the entry's own flag is ignored in the same way, writeExternalizableEntry ORs
     * 0x80 into the modifiers, and the returned lease contexts are nulled.
     */
    protected boolean m_NOWriteLeaseMode;
    /**
     * Serialization type used when building entry packets.
     */
    protected final int m_SerializationType;

    /**
     * If and how to create default indexes.
     */
    protected final int m_ImplicitNumOfIndexes;

    /**
     * enforce security.
     **/
    protected boolean m_EnforceSecurity;

    /**
     * Set the first time any thread installs a thread-level context. Until then getSpaceContext
     * skips the ThreadLocal lookup. Nothing in this class sets it back to false, so it stays true
     * for the proxy's lifetime.
     */
    private boolean _threadContextIsSet = false;

    /**
     * ThreadLocal security context.
     **/
    private transient ThreadLocal<SpaceContext> _threadContext =
            new ThreadLocal<SpaceContext>();


    /**
     * space container name.
     **/
    protected String m_ContainerName;

    /**
     * space name.
     **/
    protected String m_SpaceName;
    // stub handler of this proxy
    protected IStubHandler m_StubHandler;
    /**
     * flag indicates if this Proxy initialized
     */
    protected transient boolean m_Initialized_Proxy;

    /**
     * flag indicates if this Proxy initialization completed
     */
    protected transient boolean m_Initialized_Proxy_Completed;

    /**
     * lock for abstractProxyInit
     */
    protected transient Object m_SpaceInitializeLock;

    /**
     * was space's security properties checked
     */
    protected transient boolean m_CheckedSystemProperties;

    /**
     * Proxy level space context.
     */
    protected transient volatile SpaceContext m_SpaceContext;

    /**
     * lock object for remoteJspace
     */
    protected transient Object m_RemoteJSpaceLock;

    /**
     * current and only ParserManager
     */
    protected transient ParserManager m_ParserManager;

    /**
     * current and only ParserCacheHash
     */
    protected transient Hashtable<String, BasicTypeInfo> m_ParserCacheHash;

    /**
     * default Transaction per proxy
     */
    private Transaction m_defaultTxn = null;

    /**
     * supports transaction per thread during operations
     */
    private boolean _supportsContextTansaction = false;

    /**
     * common context transactions
     */
    private transient ThreadLocal<Transaction.Created> _contextTransactions;

    /**
     * DesCipher instance
     */
    protected transient DesCipher m_encrypter;

    // Action Listener per Proxy.
    protected transient ActionListener _actionListener = null;

    /**
     * Container used by getContainer and by getClusterMember and getClusteredSpace to obtain
     * sibling proxies for the same space name.
     */
    protected IJSpaceContainer m_ContainerProxy;

    /**
     * Defines the default update mode for modifying entries: UpdateModifiers.UPDATE_ONLY
     * UpdateModifiers.WRITE_ONLY UpdateModifiers.UPDATE_OR_WRITE
     **/
    protected transient int m_UpdateProxyModifiers;
    /**
     * Read modifiers on proxy: ReadModifiers.DIRTY_READ ...
     */
    protected transient int m_ReadProxyModifiers;

    /**
     * One generator shared by every proxy in the JVM, used only to add jitter to retry delays.
     */
    protected static final Random _randomRetry = new Random();
    /**
     * Base delay in milliseconds. getRandomRetryDelay adds up to one more base period to it.
     */
    protected final static int DELAY_RETRY_TIME = 1000;

    /**
     * java.rmi.server.codebase value.
     **/
    protected static final String _codebase = System.getProperty("java.rmi.server.codebase");
    /**
     * Read from the system property when the object is constructed. Because the field is
     * serialized with the proxy, a deserialized copy keeps the constructing JVM's value.
     * preInitializeProxy writes it back as a system property.
     */
    protected final String _timeProvider = System.getProperty("com.gs.time-provider");

    // set from the one-way write/update system properties
    private boolean _isOneWay;
    /**
     * Built once as "container:space". For example, container "c1" and space "s" give "c1:s". It
     * is the key for the per-member thread-pool size properties read in initilize.
     */
    final String _memberName;

    /**
     * Source of the query-parser lease, timeout, case and date-format settings that
     * initParserManager copies into QPConstants.
     */
    protected JSpaceAttributes _spaceAttributes;
    /**
     * Holds the per-type cache that every packet conversion uses. It is transient and rebuilt by
     * initilize, so a deserialized proxy starts with an empty type cache.
     */
    public transient JSpaceProxyUtil _proxyUtil;

    /**
     * Set externally. getURL returns it unchanged.
     */
    protected SpaceURL _spaceURL;
    /**
     * setProxyProperties copies this URL onto sibling proxies obtained from the container.
     */
    protected SpaceURL _finderURL;

    /**
     * False on a newly constructed proxy and set to true in readObject, so isMarshalled reports
     * whether this instance came from a stream.
     */
    protected boolean _isMarshalled=false;
    /**
     * Notification worker pool. It is recreated in initilize with sizes taken from the member's
     * properties.
     */
    protected transient WorkingGroup<Runnable> _threadPool;
    /**
     * A new exporter is created each time initilize runs, so a deserialized proxy never shares one
     * with its source.
     */
    protected transient RemoteEventListenerExporter _listenerExporter;


    /**
     * Constructor.
     */
    protected AbstractDirectSpaceProxy(IJSpaceContainer containerProxy,
                                       IRemoteJSpace spaceStub,
                                       Uuid uuid,
                                       String containerName,
                                       String spaceName,
                                       boolean securedSpace,
                                       IStubHandler stubHandler,
                                       int serializationType,
                                       int implicitNumOfIndexes,
                                       JSpaceAttributes spaceAttributes) {
        // Both checks run before any field is assigned, so a null stub or uuid fails construction
        // outright.
        Assert.notNull(spaceStub, "server cannot be null");
        Assert.notNull(uuid, "uuid cannot be null");

        _uuid = uuid;
        // The hash is cached from the uuid so that hashCode agrees with equals, which compares
        // uuids only.
        _hashCode = uuid.hashCode();
        m_ContainerProxy = containerProxy;
        m_RemoteJSpace = spaceStub;
        m_ContainerName = containerName;
        m_SpaceName = spaceName;
        _memberName = containerName + ":" + spaceName;
        m_SerializationType = serializationType;
        m_ImplicitNumOfIndexes = implicitNumOfIndexes;
        _spaceAttributes = spaceAttributes;

        m_EnforceSecurity = securedSpace;
        m_StubHandler = stubHandler;
        // Assumed collocated when built here. readObject recomputes this from the stub after
        // deserialization.
        m_IsCollocated = true;

        // Runs before initilize, so the time-provider property is republished before any transient
        // machinery is created.
        preInitializeProxy();
        
        // Must run after m_SerializationType, m_ImplicitNumOfIndexes and _memberName are set,
        // because it builds JSpaceProxyUtil from the first two and reads pool sizes keyed by the
        // third. readObject calls it again because transient fields are not restored.
        initilize();
    }

    /**
     * Subclass hook. abstractProxyInit calls it at most once per proxy instance, under
     * m_SpaceInitializeLock and before the parser is initialized.
     */
    protected abstract void init();

    // get set security context of a user .
    protected abstract SpaceContext _setSecurityContext(SecurityContext remoteUserId)
            throws RemoteException;

    public abstract Envelope readEnvelope(Envelope template)
            throws RemoteException, UnusableEntryException;

    /**
     * Returns the same uuid that drives equals and hashCode.
     */
    @Override
    public Uuid getReferentUuid() {
        return _uuid;
    }

    /**
     * When false, checkPermission returns null and initSecurityContext returns null, so no
     * security context is ever installed.
     */
    public void setSecured(boolean isSecured) {
        m_EnforceSecurity = isSecured;
    }

    @Override
    public WorkingGroup<Runnable> getThreadPool(){
        return _threadPool;
    }
    
    @Override
    public RemoteEventListenerExporter getListenerExporter(){
        return _listenerExporter;
    }
    
    /**
     * Plain cache lookup that may return null for an unknown type, which is why fillEntryPacket
     * tests the result.
     */
    public TypeTableEntry getTypeInfo(String typeName){
        return _proxyUtil.isTypeInfo(typeName);
    }

    public IDirectSpaceProxy getDirectProxy() {
        return this;
    }

    public String getMemberName() {
        return _memberName;
    }

    /**
     * Set a thread level security context. Used to execute operations according to a security
     * permissions.
     *
     * @param remoteUserId security context object containing user's authentication details
     */
    public void setThreadSecurityContext(SecurityContext remoteUserId)
            throws SpaceSecurityException, RemoteException {

        // A null argument removes only the calling thread's context. That thread then falls back
        // to the proxy-level context in getSpaceContext.
        if (remoteUserId == null) {
            _threadContext.remove();
            return;
        }

        SpaceContext context = null;
        // An already initialized context is wrapped as it is, with no round trip to the space and
        // no password handling.
        if (remoteUserId.isInitialized()) {
            context = new SpaceContext();
            context.setSecurityContext(remoteUserId);
        } else {
            // Otherwise the credentials are rebuilt with an encrypted password. A null result
            // means the proxy is not secured, so nothing is installed for the thread.
            remoteUserId = initSecurityContext(remoteUserId);
            if (remoteUserId == null)
                return;

            // The subclass resolves the context against the space. Marking it initialized lets a
            // caller reuse it later through the cheap branch above.
            context = _setSecurityContext(remoteUserId);

            // Set state as initialized.
            context.getSecurityContext().setInitialized(true);
        }
        // The flag is raised before the ThreadLocal is filled so that getSpaceContext starts
        // consulting the ThreadLocal from now on.
        _threadContextIsSet = true;
        _threadContext.set(context);
    }

    /**
     * Set a client level security context. Used to execute operations according to a security
     * permissions..
     *
     * @param remoteUserId security context object containing user's authentication details
     */
    public void setSecurityContext(SecurityContext remoteUserId)
            throws RemoteException {
        // Same credential preparation as the thread-level path, but the result becomes the
        // proxy-wide default for every thread that has no context of its own.
        remoteUserId = initSecurityContext(remoteUserId);
        if (remoteUserId == null)
            return;

        SpaceContext context = _setSecurityContext(remoteUserId);
        context.getSecurityContext().setInitialized(true);

        // m_SpaceContext is volatile, so other threads see the new context on their next
        // getSpaceContext call.
        m_SpaceContext = context;
    }

    private SecurityContext initSecurityContext(SecurityContext remoteUserIdentity) {
        // Completes the one-time initialization first, because subclass init must have run before
        // the space is contacted.
        if (!m_Initialized_Proxy_Completed)
            abstractProxyInit();

        if (!isSecured())
            return null;

        // Only reached on a secured proxy, where a missing identity is an error rather than a
        // no-op.
        if (remoteUserIdentity == null)
            throw new SpaceSecurityException("setSecurityContext: SecurityContext is null.");

        // Created lazily and transient, so a deserialized proxy creates its cipher again on first
        // use.
        if (m_encrypter == null)
            m_encrypter = DesCipher.getDefault();

        String userName = remoteUserIdentity.getUsername();
        String password = remoteUserIdentity.getPassword();
        // keep the implementor context in the new security context
        Object implementorContext = remoteUserIdentity.getImplementorContext();
        // A user such as "bob" with an unencrypted password has the password encrypted. The user
        // "ANONYMOUS", or an identity already flagged encrypted, keeps its password unchanged,
        // which prevents double encryption.
        if (!remoteUserIdentity.isEncrypted() && !"ANONYMOUS".equals(userName))
            password = m_encrypter.encryptString(password);

        // A fresh object is returned instead of changing the caller's. It carries over the
        // implementor context and is flagged encrypted so that a later pass will not encrypt it
        // again.
        remoteUserIdentity = new SecurityContext(userName, password);
        remoteUserIdentity.setImplementorContext(implementorContext);
        remoteUserIdentity.setEncrypted(true);
        return remoteUserIdentity;
    }

    /**
     * Proxy Initialization, performed once: reads the one-way mode, runs the subclass init and
     * initializes the parser.
     */
    public void abstractProxyInit() {
        // m_Initialized_Proxy is the real guard and is read only under the lock. The completion
        // flag that callers test without the lock is a fast path that may still be false while
        // initialization runs.
        synchronized (m_SpaceInitializeLock) {
            if (m_Initialized_Proxy)
                return;
            
            // Boolean.getBoolean is true only when the property text equals "true", ignoring case.
            // Either property turns on one-way mode, which makes getEntryPacket send a snapshot
            // before marking a type registered.
            _isOneWay = Boolean.getBoolean("com.gs.onewaywrite") 
                        || Boolean.getBoolean("com.gs.onewayupdate");
            init();

            // init Parser
            initParserManager();

            // Set only after init and the parser setup both succeed. If either throws, the lock is
            // released with the flag still false and the next caller tries again.
            m_Initialized_Proxy = true;
        }

        // Set outside the lock once the work is done. Callers that still see false just enter,
        // find m_Initialized_Proxy true and return.
        m_Initialized_Proxy_Completed = true;
    }

    
    /**
     * Writes the captured time-provider value back as a system property when one was present. A
     * SecurityException from a restricted environment is printed rather than thrown, so
     * construction continues.
     */
    protected void preInitializeProxy() {
        try {
            if(_timeProvider != null)
                System.setProperty("com.gs.time-provider", _timeProvider);
        } catch (SecurityException se) {
            se.printStackTrace();
        }
    }

    /**
     * setSecurityContext sets anonymous user with anonymous permissions.
     */
    protected void setAnonymusSecurityContext()
            throws RemoteException {
        // Does nothing if either a thread-level or a proxy-level context already exists. On an
        // unsecured proxy the call below installs nothing.
        if (getSpaceContext() != null)
            return; // context already set

        setSecurityContext(new SecurityContext("ANONYMOUS", "ANONYMOUS"));
    }

    /**
     * clean the space from all entries .
     */
    public void clean()
            throws RemoteException {
        // Needs write permission. sc is null when the proxy is unsecured. Local caches are cleared
        // only after the remote clean returns, so a failed remote call leaves them untouched.
        SpaceContext sc = checkPermission('W');
        getRemoteJSpace().clean(sc);
        directClean();
    }//clean()

    /**
     * Clears local state only, with no remote call: cached type info, the parser state and cache,
     * and, for a clustered proxy with a load balancer, its state (passing null here, whereas
     * directDropClass passes a class name).
     */
    public void directClean() {
        _proxyUtil.clear();
        if (m_ParserManager != null)
            m_ParserManager.clean();
        if (m_ParserCacheHash != null)
            m_ParserCacheHash.clear();

        if (this instanceof JSpaceClusteredProxy && ((JSpaceClusteredProxy) this).getLoadBalancer() != null)
            ((JSpaceClusteredProxy) this).getLoadBalancer().clean(null);
    }

    /**
     * Reads the stub under m_RemoteJSpaceLock, so the lock object must exist; readObject therefore
     * calls initilize before this method.
     */
    public IRemoteJSpace getRemoteJSpace() {
        synchronized (m_RemoteJSpaceLock) {
            return m_RemoteJSpace;
        }
    }

    /**
     * custom deserialization that ensures init of other non-serializable members
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Restores the non-transient fields (uuid, names, stub, serialization settings). All
        // transient members are still null at this point.
        in.defaultReadObject();
        // Must precede the collocation check that follows, because getRemoteJSpace synchronizes on
        // m_RemoteJSpaceLock, which initilize creates.
        initilize();
        // Marks this copy as received from a stream. Collocation is then recomputed from the
        // restored stub, since the receiving JVM may or may not host the space.
        _isMarshalled=true;//mark this proxy as marshalled
        /**
         * basically we do not know if the space stub new collocated or not
         * in this VM.
         */
        m_IsCollocated = RemoteStub.isCollocatedStub(getRemoteJSpace());
    }


    protected boolean isMarshalled(){
        return _isMarshalled;
    }
    /**
     * initializes the non-serialized members
     */
    private void initilize() {
        // Field initializers do not run when an object is deserialized, so the transient
        // ThreadLocal is null on that path. On the constructor path it already exists and is kept.
        if (_threadContext == null)
            _threadContext = new ThreadLocal<SpaceContext>();
        m_SpaceInitializeLock = new Object();
        m_RemoteJSpaceLock = new Object();
        // A new per-proxy store, so context transactions set on one proxy instance are never
        // visible to another.
        _contextTransactions = new ThreadLocal<Transaction.Created>();
        
        // A new cache: after deserialization every type is treated as unregistered, so its first
        // packet to each stub again carries the full description.
        _proxyUtil = new JSpaceProxyUtil(this, m_SerializationType, m_ImplicitNumOfIndexes);
        
        // Sizes come from the member's properties, with defaults of 20 maximum and 10 minimum
        // threads. Integer.valueOf throws NumberFormatException if a configured value is not
        // numeric.
        int maxThreadPoolSize = Integer.valueOf(JProperties.getSpaceProperty(getMemberName(), "proxy.notify.maxThreadPoolSize", "20"));
        int minThreadPoolSize = Integer.valueOf(JProperties.getSpaceProperty(getMemberName(), "proxy.notify.minThreadPoolSize", "10"));
        // Each queued task is handed to ClientConsumerObject, which runs it on the worker thread
        // that dequeued it.
        _threadPool = new WorkingGroup<Runnable>(new ClientConsumerObject(), "client-threadpool", minThreadPoolSize, maxThreadPoolSize, 60000);
        _listenerExporter = new RemoteEventListenerExporter();
    }


    /**
     * Pool consumer that runs each task inline on the calling worker thread and keeps no state, so
     * cleanUp has nothing to release.
     */
    private static class ClientConsumerObject implements IConsumerObject<Runnable> {

        public void dispatch(Runnable task) {
            task.run();
        }

        public void cleanUp() {
        }
    }

    /**
     * drop a class of entries .
     */
    public void dropClass(String className)
            throws RemoteException, DropClassException {
        // getAdmin(true) enforces administration permission. The local class state is dropped only
        // after the remote drop returns without an exception.
        IRemoteJSpaceAdmin admin = (IRemoteJSpaceAdmin) getAdmin();

        admin.dropClass(className);
        directDropClass(className);
    }

    /**
     * Local-only removal of one class: its parser cache entry, its cached type definition and, for
     * a clustered proxy, the load balancer's state for that class name.
     */
    public void directDropClass(String className) {
        if (m_ParserCacheHash != null)
            m_ParserCacheHash.remove(className);

        _proxyUtil.deleteClassDefinitionFromProxy(className);

        if (this instanceof JSpaceClusteredProxy && ((JSpaceClusteredProxy) this).getLoadBalancer() != null)
            ((JSpaceClusteredProxy) this).getLoadBalancer().clean(className);
    }

    public String getName() {
        return m_SpaceName;
    }

    public boolean isSecured() {
        return m_EnforceSecurity;
    }

    /**
     * Retrieve the SpaceContext: the thread level context if set, otherwise the proxy level
     * context.
     */
    protected SpaceContext getSpaceContext() {
        // extract security info from proxy or thread
        if (_threadContextIsSet) {
            // A thread-level context takes precedence over the proxy-level one. The ThreadLocal is
            // read only once some thread has set one.
            SpaceContext sc = _threadContext.get();
            if (sc != null)
                return sc;
        }
        return m_SpaceContext;
    }


    /**
     * Used by checkPermission to discard the proxy context when setting the anonymous user fails.
     */
    protected void setSpaceContext(SpaceContext spaceContext) {
        m_SpaceContext = spaceContext;
    }

    /**
     * Unsecured proxies return null. Otherwise a context is resolved from the thread, the proxy,
     * the system-property user or an anonymous user, in that order, and then checked against its
     * local permission letters.
     */
    public SpaceContext checkPermission(char operationType)
            throws RemoteException {
        // Let's see if this proxy is in secure mode...
        if (!isSecured())
            return null;

        //
        // let's check again if the security context was set or not
        //

        SpaceContext sc = getSpaceContext();
        // System-property credentials are tried only while no context exists, and only once per
        // proxy, since the flag below is never cleared.
        if (sc == null) {
            // if "com.gs.security.userid" was also set into SystemProperties
            // lets map it to securityContext
            if (!m_CheckedSystemProperties) {
                String userId = System.getProperty("com.gs.security.userid");
                if (userId != null) {
                    String password = System.getProperty("com.gs.security.password");
                    SecurityContext sct = new SecurityContext(userId, password);
                    try {
                        setSecurityContext(sct);
                        sc = getSpaceContext();
                    } catch (RemoteException ex) {
                        if (_logger.isLoggable(Level.SEVERE))
                            _logger.log(Level.SEVERE, "SetSecurityContext failed during proxy initialization" +
                                    " for user=" + userId, ex);
                        // Rethrown before the flag is set, so a later call tries the
                        // system-property user again.
                        throw ex;
                    }
                }
                // Recorded even when no user id property exists, so an absent property is not
                // looked up on every call.
                m_CheckedSystemProperties = true; /* don't need to check it again */
            }
        }

        // Anonymous fallback. Any failure clears the proxy-level context and surfaces as a
        // SpaceSecurityException.
        if (sc == null) {
            // set anonymous user
            try {
                setAnonymusSecurityContext();
            } catch (Exception e) {
                setSpaceContext(null);
                throw new SpaceSecurityException("setSecurityContext() failed for anonymous user", e);
            }
            sc = getSpaceContext();
        }

        // Permissions are a string of operation letters, and null allows everything. For example,
        // "R" with operationType 'W' gives indexOf -1 and throws with the Write/Take text, while
        // 'R' returns sc. A letter other than A, R or W leaves the operation name empty.
        String permissions = sc.m_SecurityContext.getPermissions();
        if (permissions == null) {
            // no local permissions defined, the operation is allowed.
            return sc;

        } else if (permissions.indexOf(operationType) == -1) {
            // no local-permission to perform this operation
            String operationName = "";
            switch (operationType) {
                case 'A':
                    operationName = "Administration (Access to the administrative API of a space node)";
                    break;
                case 'R':
                    operationName = "Read (Read access to the space)";
                    break;
                case 'W':
                    operationName = "Write/Take (Access to perform destructive operations on the space)";
                    break;
            }

            throw new SpaceSecurityException("No local-permission for " + operationName + " operations. Operation aborted.");
        }

        return sc;
    }


    public void setNOWriteLeaseMode(boolean nOWriteLeaseMode) {
        m_NOWriteLeaseMode = nOWriteLeaseMode;
    }


    public boolean isNOWriteLeaseMode() {
        return m_NOWriteLeaseMode;
    }


    /**
     * Enabling also turns on optimistic locking in the type utility. Disabling clears only this
     * flag, which then forces version IDs to 0 in getEntryPacket and is passed to every
     * conversion.
     */
    public void setOptimisticLocking(boolean isVersioned) {
        m_IsVersioned = isVersioned;
        if ( isVersioned )
            _proxyUtil.enableOptimisticLocking();
    }


    public boolean isOptimisticLockingEnabled() {
        return m_IsVersioned;
    }

    /**
     * Returns true if the space is collocated with this proxy.
     */
    public boolean isEmbedded() {
        // Set to true at construction and recomputed from the stub in readObject.
        return m_IsCollocated;
    }


    public void setFifo(boolean fifo) {
        m_FifoProxy = fifo;
    }

    public boolean isFifo() {
        return m_FifoProxy;
    }

    /**
     * Get an Entry from an ExternalEntry
     *
     * @param entry ExternalEntry form
     * @return a native entry.
     * @throws UnusableEntryException
     */
    public net.jini.core.entry.Entry getEntryFromExternalEntry(net.jini.core.entry.Entry entry)
            throws UnusableEntryException {
        // Goes through a packet first, then rebuilds an object of the entry's own class. For an
        // ExternalEntry that class is ExternalEntry itself.
        EntryPacket ep = getGSEntry(entry);

        return _proxyUtil.getEntry(ep, false, m_IsVersioned, ClassUtils.getClass(entry));
    }

    public net.jini.core.entry.Entry getEntry(EntryPacket entryPacket)
            throws UnusableEntryException {
        // No target class is given, so the packet's own class name decides the result type. false
        // requests the native form.
        return _proxyUtil.getEntry(entryPacket, false, m_IsVersioned, (Class) null);
    }

    public Object getEntryObject(EntryPacket entryPacket)
            throws UnusableEntryException {
        return _proxyUtil.getEntryObject(entryPacket, m_IsVersioned);
    }


    public ExternalEntry getExternalEntry(EntryPacket entryPacket)
            throws UnusableEntryException {
        // true requests the external form, which is why the result can be cast to ExternalEntry.
        return (ExternalEntry) _proxyUtil.getEntry(entryPacket, true, m_IsVersioned, (Class) null);
    }


    public net.jini.core.entry.Entry getEntry(IGSEntry entry, boolean filterEntry)
            throws UnusableEntryException {

        // true uses the single-argument conversion, and false uses the filtered conversion with a
        // filter of 0.
        return filterEntry ? getEntry(entry) : getEntry(entry, 0);
    }


    public net.jini.core.entry.Entry getEntry(IGSEntry entry)
            throws UnusableEntryException {
        return _proxyUtil.getEntry(entry, m_IsVersioned);
    }

    public net.jini.core.entry.Entry getEntry(IGSEntry entry, int filter)
            throws UnusableEntryException {
        return _proxyUtil.getEntry(entry, m_IsVersioned, filter);
    }

    public ExternalEntry getExternalEntry(IGSEntry entry)
            throws UnusableEntryException {
        // Copies every metadata item of the IGSEntry into an external entry. The third argument is
        // always null here.
        return _proxyUtil.getExternalEntry(entry.getClassName(), entry.getCodebase(),
                null, entry.getUID(), entry.getFieldsValues(), entry.getVersion(),
                entry.getTimeToLive(), entry.isTransient(), entry.getFieldsTypes(),
                entry.getFieldsNames(), entry.getSuperClassesNames(),
                entry.getIndexIndicators(), entry.isReplicatable(),
                entry.getFormat(), entry.getPrimaryKeyName(), entry.isFifo());
    }

    /**
     * Fills the packet's type information from the cached type info.
     */
    public void fillEntryPacket(EntryPacket ep) {
        // The type must already be cached. Otherwise this method throws rather than sending a
        // packet without field names and types.
        TypeTableEntry tte = _proxyUtil.isTypeInfo(ep.m_ClassName);
        if (tte == null)
            throw new ProxyInternalSpaceException(m_SpaceName + " TypeTableEntry not found for : " + ep.m_ClassName);

        ep.m_FieldsNames = tte.m_FieldsNames;
        ep.m_FieldsTypes = tte.m_FieldsTypes;
        ep.m_SuperClasses = tte.m_SuperClasses;
        ep.m_CodeBase = tte.m_CodeBase;
        ep.m_IndexIndicators = tte.m_IndexedFields;
        ep.m_Replicatable = tte.m_IsReplicatable;
        ep._firstIndexName = tte.getFirstIndexName();
        ep._objectFormat = tte.getObjectFormat();
    }


    /**
     * Converts the given entry to GSEntry.
     *
     * @param entry
     */
    public EntryPacket getGSEntry(net.jini.core.entry.Entry entry) {
        // A null entry yields an empty packet, never null, so callers need no null check.
        if (entry == null)
            return new EntryPacket();

        // A snapshot already holds a packet. Only its type-level description is refreshed from the
        // cached type info, and the packet is returned without building a new one.
        if (entry instanceof EntrySnapshot) {
            EntrySnapshot es = (EntrySnapshot) entry;
            EntryPacket ep = es.getEntryPacket();
            TypeTableEntry tableEntry = _proxyUtil.isTypeInfo(ep.m_ClassName);
            ep.m_CodeBase = tableEntry.getCodeBase();
            ep.m_SuperClasses = tableEntry.getSuperClasses();
            ep.m_FieldsNames = tableEntry.getFieldsNames();
            ep.m_FieldsTypes = tableEntry.getFieldsTypes();
            ep.m_IndexIndicators = tableEntry.getIndexedFields();
            ep.m_Replicatable = tableEntry.isReplicatable();
            ep._objectFormat = tableEntry.getObjectFormat();
            ep._firstIndexName = tableEntry.getFirstIndexName();

            return ep;
        }

        // For other entries the utility builds the packet. Proxy-wide FIFO and no-write-lease
        // settings can only force these flags on, never off.
        EntryPacket packet = _proxyUtil.buildEntryPacket(entry);
        if (m_FifoProxy)
            packet.m_FifoOrder = m_FifoProxy;

        if (m_NOWriteLeaseMode)
            packet.m_NOWriteLease = m_NOWriteLeaseMode;

        // Per-entry metadata counts only where the proxy flag is false. For example, proxy FIFO
        // off and entry isFifo() true gives a FIFO packet, while proxy FIFO on stays FIFO whatever
        // the entry says.
        if (entry instanceof IMetaDataEntry) {
            //get the transient and fifo info
            IMetaDataEntry metaDataEntry = (IMetaDataEntry) entry;

            if (!m_FifoProxy)
                packet.m_FifoOrder = metaDataEntry.isFifo();

            if (!m_NOWriteLeaseMode)
                packet.m_NOWriteLease = metaDataEntry.isNOWriteLeaseMode();
        }

        return packet;
    }

    /**
     * Builds an entry packet for the given entry. The first packet of a type per space stub (or a
     * forced one) carries the full type description, later ones carry only the checksums.
     */
    private EntryPacket getEntryPacket(IRemoteJSpace spaceTargetStub, final net.jini.core.entry.Entry entry, TypeTableEntry typeInfo,
                                       boolean checkUnusableSerilFields, boolean forceFullPacket) {
        // Returns an empty packet instead of failing when the entry or its type info is missing.
        if (entry == null || typeInfo == null) {
            return new EntryPacket();
        }

        String uid = null;
        // The proxy-wide flags are the defaults. Each is replaced by the entry's own value below
        // only when the proxy flag is false.
        boolean fifoOrder = m_FifoProxy; //get from proxy property
        boolean isTransient = false;
        boolean isNOWriteLeaseMode = m_NOWriteLeaseMode; //get from proxy property
        int versionID = 0;
        ExternalEntry ee = null;
        // cluster ee with match options
        if (entry instanceof ExternalEntry) {
            // An ExternalEntry supplies its own uid, version and transient flag, with no
            // reflection over a user class.
            ee = (ExternalEntry) entry;
            uid = ee.m_UID;
            versionID = ee.m_VersionID;

            if (!m_FifoProxy) // if Use proxy fifo property else use entry fifo property
                fifoOrder = ee.m_isFifo;

            isTransient = ee.m_isTransient;

            if (!m_NOWriteLeaseMode) // if Use proxy NOWriteLease property else use entry NOWriteLease property
                isNOWriteLeaseMode = ee.m_NOWriteLeaseMode;
        } else {
            // FOR user uid
            if (typeInfo.m_GetUidMethod != null) {
                // For a user class, the uid comes from the type's uid getter when one is defined.
                uid = JSpaceProxyUtil.getEntryUid(entry, typeInfo);
            }

            // FOR VERSION
            if ((typeInfo.m_GetEntryInfoMethod != null || m_IsVersioned)) {
                // Entry info, when present, overrides the uid found above and supplies the
                // version.
                EntryInfo entry_info = _proxyUtil.getEntryInfo(entry, typeInfo);
                if (entry_info != null) {
                    uid = entry_info.m_UID;
                    versionID = entry_info.m_VersionID;
                }
            }

            if (entry instanceof IMetaDataEntry) {
                IMetaDataEntry metaDataEntry = (IMetaDataEntry) entry;

                isTransient = metaDataEntry.isTransient();

                if (!m_FifoProxy)  // if Use proxy fifo property else use entry fifo property
                    fifoOrder = metaDataEntry.isFifo();

                if (!m_NOWriteLeaseMode) // if Use proxy NOWriteLease property else use entry NOWriteLease property
                    isNOWriteLeaseMode = metaDataEntry.isNOWriteLeaseMode();
            }

        }

        // Versions are sent only on a versioned proxy. For example, an ExternalEntry with
        // m_VersionID 5 goes out with 0 when optimistic locking is off.
        if (!m_IsVersioned)
            versionID = 0;

        // extract fields
        Object[] fieldValues = _proxyUtil.getEntryValues(entry, typeInfo);

        // Only for native serialization, with no uid, and only when the type has fields flagged
        // unusable. Any non-null value in such a field not declared as Object is rejected before
        // the packet is built.
        if (m_SerializationType == SeralizationTypes.Native_Serialization &&
                uid == null && !typeInfo.m_UnusableNoSerilFields.isEmpty())
        {
            for (int fieldPos = 0; fieldPos < fieldValues.length; ++fieldPos) {
                if (fieldValues[fieldPos] != null &&
                        checkUnusableSerilFields) {
                    Class type = typeInfo.m_Fields[fieldPos].getType();
                    if (type != Object.class &&

                            typeInfo.m_UnusableNoSerilFields.contains(typeInfo.m_Fields[fieldPos])) {
                        String unusableFields = "\n Entry class: " + typeInfo.getClassName() +
                                "\n Field name: " +
                                typeInfo.m_Fields[fieldPos].getName() +
                                "\n must implement equals() and hashCode() methods when using 'Native Serialization' mode.";

                        throw new IllegalArgumentException(unusableFields);
                    }// if
                }// if
            }// for i
        }//if(m_SerializationType ...)

        // Fast path when the type is already registered for this stub and a full packet is not
        // forced. The packet carries checksums and no codebase. Entries with extended match codes
        // become TemplatePackets so that range values travel too.
        if (!typeInfo.isFirstTime(spaceTargetStub) && !forceFullPacket) {
            if (ee != null && ee.m_ExtendedMatchCodes != null)
                return new TemplatePacket(typeInfo.getClassName(),
                        uid,
                        null,
                        typeInfo.m_SuperClassesChecksum,
                        typeInfo.m_FieldsNamesChecksum,
                        typeInfo.m_FieldsTypesChecksum,
                        fieldValues,
                        versionID,
                        0L,
                        fifoOrder,
                        isTransient, isNOWriteLeaseMode, typeInfo.getObjectFormat(),
                        ee.m_ExtendedMatchCodes,
                        ee.m_RangeValues,
                        ee.m_RangeValuesInclusion);
            
            return new EntryPacket(typeInfo.getClassName(),
                    uid,
                    null,
                    typeInfo.m_SuperClassesChecksum,
                    typeInfo.m_FieldsNamesChecksum,
                    typeInfo.m_FieldsTypesChecksum,
                    fieldValues,
                    versionID,
                    0L,
                    fifoOrder,
                    isTransient, isNOWriteLeaseMode, typeInfo.getObjectFormat());
        }
        //This branch of  code will be reached just once per the entry type per client
        EntryPacket packet;
        // The slow path locks the shared type info and checks again, because another thread may
        // have registered the type while this one waited.
        synchronized (typeInfo) {
            if (!typeInfo.isFirstTime(spaceTargetStub) && !forceFullPacket) {
                if (ee != null && ee.m_ExtendedMatchCodes != null)
                    return new TemplatePacket(typeInfo.getClassName(),
                            uid,
                            null,
                            typeInfo.m_SuperClassesChecksum,
                            typeInfo.m_FieldsNamesChecksum,
                            typeInfo.m_FieldsTypesChecksum,
                            fieldValues,
                            versionID,
                            0L,
                            fifoOrder,
                            isTransient, isNOWriteLeaseMode, typeInfo.getObjectFormat(),
                            ee.m_ExtendedMatchCodes,
                            ee.m_RangeValues,
                            ee.m_RangeValuesInclusion);
                
                return new EntryPacket(typeInfo.getClassName(),
                        uid,
                        null,
                        typeInfo.m_SuperClassesChecksum,
                        typeInfo.m_FieldsNamesChecksum,
                        typeInfo.m_FieldsTypesChecksum,
                        fieldValues,
                        versionID,
                        0L,
                        fifoOrder,
                        isTransient, isNOWriteLeaseMode, typeInfo.getObjectFormat());
            }

            // The full packet carries the codebase, names, types, index flags and replication flag
            // that a stub needs to learn the type.
            EntryPacket entryPacket = null;
            if (ee != null && ee.m_ExtendedMatchCodes != null)
                entryPacket = new TemplatePacket(typeInfo.getClassName(),
                        uid,
                        typeInfo.getCodeBase(),
                        typeInfo.getSuperClasses(),
                        typeInfo.getFieldsNames(),
                        typeInfo.getFieldsTypes(),
                        typeInfo.m_SuperClassesChecksum,
                        typeInfo.m_FieldsNamesChecksum,
                        typeInfo.m_FieldsTypesChecksum,
                        fieldValues,
                        versionID,
                        0L,
                        typeInfo.getIndexedFields(),
                        typeInfo.isReplicatable(),
                        fifoOrder,
                        isTransient, isNOWriteLeaseMode, typeInfo.getObjectFormat(),
                        typeInfo.getFirstIndexName(),
                        ee.m_ExtendedMatchCodes,
                        ee.m_RangeValues,
                        ee.m_RangeValuesInclusion);
            else
                entryPacket = new EntryPacket(typeInfo.getClassName(),
                        uid,
                        typeInfo.getCodeBase(),
                        typeInfo.getSuperClasses(),
                        typeInfo.getFieldsNames(),
                        typeInfo.getFieldsTypes(),
                        typeInfo.m_SuperClassesChecksum,
                        typeInfo.m_FieldsNamesChecksum,
                        typeInfo.m_FieldsTypesChecksum,
                        fieldValues,
                        versionID,
                        0L,
                        typeInfo.getIndexedFields(),
                        typeInfo.isReplicatable(),
                        fifoOrder,
                        isTransient, isNOWriteLeaseMode, typeInfo.getObjectFormat(),
                        typeInfo.getFirstIndexName());
            
            // In one-way mode the full packet is first sent through snapshot. setFirstTime then
            // records the stub, so later calls for this type and stub take the fast path.
            try {
                //for 1st time send query packet with all table information

                //in oneway mode the type is registered first by a snapshot operation
                if (_isOneWay)
                    spaceTargetStub.snapshot(entryPacket);

                typeInfo.setFirstTime(spaceTargetStub);
            } catch (Exception e) {
                // On failure setFirstTime has not run, so the next call builds a full packet
                // again. A RemoteException is only logged and the full packet is still returned;
                // other exceptions propagate, with checked ones wrapped.
                if (_logger.isLoggable(Level.FINE))
                    _logger.fine(m_SpaceName + " space RegisterFirstTime [" + typeInfo.getClassName() +
                            "] -> Snapshot operation failed" +
                            ". Space might be failed down or proxy handles died RemoteSpace stub." +
                            " Reason: " + e);

                //Any internal exception might be handled as RuntimeException
                if            (e instanceof RemoteException)
                    ;//let failover mechanism handle it

                else //WE HAVE A SNAPSHOT PROBLEM REPORT IT!!
                if            (e instanceof RuntimeException)
                    throw (RuntimeException) e;
                else
                    throw new RuntimeException(m_SpaceName + " space RegisterFirstTime [" + typeInfo.getClassName() + "] -> Snapshot operation failed", e);
            }

            //return the query packet
            packet = entryPacket;
        }
        // The full packet is returned whether or not registration succeeded.
        return packet;
    }


    /**
     * Builds an entry packet for the given entry, registering its type info if needed.
     */
    public final EntryPacket getEntryPacketFromEntry(IRemoteJSpace spaceTargetStub, final net.jini.core.entry.Entry entry, boolean checkUnusableSerilFields) {
        // Shorthand for the overload below with forceFullPacket false.
        return getEntryPacketFromEntry(spaceTargetStub, entry, checkUnusableSerilFields, false);
    }

    /**
     * Builds an entry packet for the given entry, registering its type info if needed.
     */
    public final EntryPacket getEntryPacketFromEntry(IRemoteJSpace spaceTargetStub, final net.jini.core.entry.Entry entry, boolean checkUnusableSerilFields, boolean forceFullPacket) {
        // Null gives an empty packet. Externals take their own path, and snapshots return their
        // stored packet unchanged, without the type refresh that getGSEntry applies.
        if (entry == null)
            return new EntryPacket();

        if (entry instanceof ExternalEntry)
            return getEntryPacketFromExternalEntry(spaceTargetStub, entry, checkUnusableSerilFields, forceFullPacket);

        if (entry instanceof EntrySnapshot)
            return ((EntrySnapshot) entry).getEntryPacket();

        Class cl = entry.getClass();
        String className = cl.getName();
        TypeTableEntry tte = _proxyUtil.isTypeInfo(className);
        // Cached type info is reused only when it holds a loaded Class. Otherwise it is built
        // using the class's RMI codebase annotation.
        if (tte != null && tte.m_Class != null) {
            return getEntryPacket(spaceTargetStub, entry, tte, checkUnusableSerilFields, forceFullPacket);
        }
        return getEntryPacket(spaceTargetStub, entry, _proxyUtil.getTypeInfo(className, RMIClassLoader.getClassAnnotation(cl), entry), checkUnusableSerilFields, forceFullPacket);
    }

    public final EntryPacket getEntryPacketFromExternalEntry(IRemoteJSpace spaceTargetStub, final net.jini.core.entry.Entry entry, boolean checkUnusableSerilFields) {
        return getEntryPacketFromExternalEntry(spaceTargetStub, entry, checkUnusableSerilFields, false);
    }

    public final EntryPacket getEntryPacketFromExternalEntry(IRemoteJSpace spaceTargetStub, final net.jini.core.entry.Entry entry, boolean checkUnusableSerilFields, boolean forceFullPacket) {
        if (entry == null)
            return new EntryPacket();

        // A marshalled entry is unmarshalled in place before its fields are read.
        if (entry instanceof MarshalledExternalEntry)
            PortableStreamFormatter.unmarsh((MarshalledExternalEntry) entry);
        ExternalEntry externalEntry = (ExternalEntry) entry;
        // An entry without a class name becomes a UID-only packet. For example, m_UID "u1" gives a
        // packet with that uid and its version; otherwise a non-empty m_MultipleUIDs array is
        // used; otherwise the packet is empty.
        if (externalEntry.m_ClassName == null) {
            if (externalEntry.m_UID != null)
                return new EntryPacket(externalEntry.m_UID, externalEntry.m_VersionID);
            else if (externalEntry.m_MultipleUIDs != null && externalEntry.m_MultipleUIDs.length > 0)
                return new EntryPacket(externalEntry.m_MultipleUIDs);
            else
                return new EntryPacket();
        }
        TypeTableEntry tte = _proxyUtil.isTypeInfo(externalEntry.m_ClassName);
        if (tte != null)
            return getEntryPacket(spaceTargetStub, externalEntry, tte, checkUnusableSerilFields, forceFullPacket);
        // Unknown external types are described with the JVM-wide codebase property, since there is
        // no class to annotate.
        return getEntryPacket(spaceTargetStub, externalEntry, _proxyUtil.getTypeInfo(externalEntry.m_ClassName, _codebase, externalEntry), checkUnusableSerilFields, forceFullPacket);
    }

    /**
     * Builds an entry packet for the given entry against this proxy's remote space.
     */
    public EntryPacket constructEntryPacketFromEntry(net.jini.core.entry.Entry entry) {
        // Targets the proxy's own stub and always enables the unusable-field check.
        return getEntryPacketFromEntry(m_RemoteJSpace, entry, true);
    }

    public int getImplicitNumOfIndexes() {
        return m_ImplicitNumOfIndexes;
    }


    public int getSerializationType() {
        return m_SerializationType;
    }


    /**
     * Returns the space admin object, checking the admin permission.
     */
    public Object getAdmin()
            throws RemoteException {
        // This variant enforces administration permission and also asks the space to check it.
        return getAdmin(true);
    }

    public Object getPrivilegedAdmin()
            throws RemoteException {
        // Skips both the local permission check and the server-side check.
        return getAdmin(false);
    }

    private Object getAdmin(boolean checkPermissions)
            throws RemoteException {
        SpaceContext sc = null;
        if (checkPermissions)
            sc = checkPermission('A');

        Object spaceAdmin = null;
        IRemoteJSpace rj = getRemoteJSpace();
        // A missing stub is reported as a RemoteException naming the container and space.
        if (rj == null)
            throw new RemoteException("Admin object is not available. Space: " +
                    m_ContainerName + ":" + m_SpaceName + " might be down.");

        if (checkPermissions) {
            // Server-side permission check using the resolved context. The returned object is not
            // used.
            rj.getAdmin(sc);
        }

        // The admin object is taken from the stub field, which must implement Administrable or a
        // ClassCastException follows.
        spaceAdmin = ((Administrable) m_RemoteJSpace).getAdmin();

        // Gives the admin proxy a back-reference to this proxy.
        if (spaceAdmin instanceof JSpaceAdminProxy)
            ((JSpaceAdminProxy) spaceAdmin).setSpace(this);

        return spaceAdmin;
    }


    private void initParserManager() {
        // QPConstants fields are static, so these settings are shared by every proxy in the JVM
        // and hold the values of whichever proxy initialized last.
        QPConstants.SPACE_READ_LEASE = _spaceAttributes.getQpSpaceReadLeaseTime();
        QPConstants.SPACE_WRITE_LEASE = _spaceAttributes.getQpSpaceWriteLeaseTime();
        QPConstants.TRANSACTION_TIMEOUT = _spaceAttributes.getQpTransactionTimeout();
        QPConstants.PARSER_CASE_SENSETIVITY = _spaceAttributes.isQPParserCaseSensetivity();
        QPConstants.DATE_FORMAT = _spaceAttributes.getQpDateFormat();
        QPConstants.DATETIME_FORMAT = _spaceAttributes.getQpDateTimeFormat();
        QPConstants.TIME_FORMAT = _spaceAttributes.getQpTimeFormat();

        // Initializing ParserManager and the Parser cache
        m_ParserManager = ParserManager.getInstance(true);
        // Per-proxy parser cache. directClean empties it and directDropClass removes a single
        // class from it.
        m_ParserCacheHash = new Hashtable<String, BasicTypeInfo>();
    }

    private com.torvelio.jdbc.Query prepareStatement(SQLQuery template,
                                                     String sqlQuery,
                                                     Transaction txn)
            throws SQLException {
        // Sets parser case sensitivity to true for the whole JVM before every statement,
        // overriding the value copied in initParserManager.
        QPConstants.PARSER_CASE_SENSETIVITY = true;
        // Called before the parser is used because it runs abstractProxyInit, which creates
        // m_ParserManager.
        txn = beforeSpaceAction(txn);

        com.torvelio.jdbc.Query query = m_ParserManager.handleStatement(sqlQuery, this, m_ParserCacheHash);

        //check if the statment is prepared
        if (sqlQuery != null && sqlQuery.length() != 0 && sqlQuery.indexOf('?') < 0)
            return query;

        // Reached only for an empty or null statement or one containing '?', and the cast assumes
        // a DML query.
        AbstractDMLQuery dmlQuery = (AbstractDMLQuery) query;
        // Explicit parameters win. Otherwise the template entry's field names and values are bound
        // in their packet order, for example names [name, age] with values ["a", null].
        if (template.hasParameters())
            dmlQuery.setPreparedValues(template.getParameters());
        else {
            // map template values to query
            Entry dataEntry = template.getEntry();
            EntryPacket ep = getGSEntry(dataEntry);

            String[] fieldNames = ep.m_FieldsNames;
            Object[] fieldValues = ep.m_FieldsValues;

            dmlQuery.setTemplatePreparedValues(fieldNames, fieldValues);
        }

        return dmlQuery;
    }


    private ResponsePacket executeSqlStatment(com.torvelio.jdbc.Query query,
                                              Transaction txn)
            throws SQLException {
        return query.executeOnSpace(this, txn, m_ParserCacheHash);
    }


    private String buildQuery(String queryPrefix, SQLQuery template, int rows) {
        // Stored procedures are sent exactly as given, with no prefix or row limit.
        if (template.isStoredProcedure())
            return template.getQuery();

        StringBuffer sqlQuery = new StringBuffer(queryPrefix).append(" from ");

        sqlQuery.append(template.getClassName());

        // For example, "select *", class Person, rows 5 and a where clause "age > ?" give "select
        // * from Person where rownum<=5 and age > ?". With rows 1 the limit reads "rownum=1", and
        // with Integer.MAX_VALUE there is no limit and the condition follows "where".
        if (rows == 1)
            sqlQuery.append(" where rownum=1");
        else if (rows < Integer.MAX_VALUE)
            sqlQuery.append(" where rownum<=").append(rows);

        // A null expression appends nothing after the class name or row limit.
        if (!template.isNullExpression()) {
            // Without a where clause the query text is appended after a single space, with no
            // keyword.
            if (template.hasWhereClause())
                if (rows == Integer.MAX_VALUE)
                    sqlQuery.append(" where ");
                else
                    sqlQuery.append(" and ");

            else
                sqlQuery.append(' ');

            sqlQuery.append(template.getQuery());
        }
        return sqlQuery.toString();
    }

    /**
     * Builds and executes an SQL query for the given template.
     *
     * @param queryPrefix the statement prefix, e.g. "select *"
     * @param template the SQL query template
     * @param txn a transaction context
     * @param maxEntries maximum entries to return
     * @param aggregate whether the first result value is returned
     * @param readModifier read modifiers of the query
     * @throws RemoteException if the query failed
     */
    public Object executeSQLQuery(String queryPrefix,
                                  SQLQuery template,
                                  Transaction txn,
                                  int maxEntries,
                                  boolean aggregate,
                                  int readModifier)
            throws RemoteException {
        //register template if it not already registered
        introduceTemplate(template);

        // Kept outside the try so the failure message can show the built query text. The template
        // registration above runs outside the try, so its exceptions are not wrapped.
        String queryStr = null;

        try {
            queryStr = buildQuery(queryPrefix, template, maxEntries);
            com.torvelio.jdbc.Query query = prepareStatement(template, queryStr, txn);
            // The read modifier applies only to DML queries. Non-aggregate calls disable array
            // conversion of the result.
            if (query instanceof AbstractDMLQuery) {
                ((AbstractDMLQuery) query).setReadModifier(readModifier);
                if (!aggregate)
                    ((AbstractDMLQuery) query).setConvertResultToArray(false);
            }

            ResponsePacket rPacket = executeSqlStatment(query, txn);
            // Errors are carried inside the response packet and rethrown here, then wrapped by the
            // catch into a RemoteException that includes the query text.
            if (rPacket.getException() != null)
                throw rPacket.getException();

            ResultEntry res = rPacket.getResultEntry();

            Object[][] values = null;

            if (res != null)
                values = res.getFieldValues();

            // Aggregates return the first cell. For example, count(*) over 42 matches gives 42 in
            // values[0][0], which countSQL casts to Integer.
            if (aggregate && values != null)
                return values[0][0];

            Entry[] result = new Entry[0];

            // A result set is preferred. Otherwise each row is rebuilt as an ExternalEntry using
            // the template's class name and field types with the returned field names.
            Collection<ExternalEntry> resultSet = rPacket.getResultSet();
            if (resultSet != null) {
                result = resultSet.toArray(result);
            } else if (values != null) {
                result = new Entry[values.length];
                TypeTableEntry tte = _proxyUtil.getTypeInfo(template.getEntry());
                for (int i = 0; i < result.length; i++)
                    result[i] = new ExternalEntry(tte.m_ClassName, values[i], res.getFieldNames(), tte.m_FieldsTypes);
            }

            // Results are converted back to user objects unless the template itself is external.
            // Marshalled templates get marshalled results.
            if (!template.isExternalEntry()) {
                for (int i = 0; i < result.length; i++)
                    result[i] = getEntryFromExternalEntry(result[i]);

            } else if (template.getEntry() instanceof MarshalledExternalEntry) {
                for (int i = 0; i < result.length; i++)
                    result[i] = new MarshalledExternalEntry((ExternalEntry) result[i]);
            }

            return result;
        } catch (Exception e) {
            throw new RemoteException("Failed to execute SQLQuery : [" + queryStr + "]", e);
        }
    }


    /**
     * reads an entry using the <code>template</code> as a template and matching the criteria
     * specified in the query. If a matching entry is not found, null is returned .
     *
     * @param template a query/template for matching an entry.
     * @param txn a transaction context.
     * @return entry.
     */
    public Entry readSQLTemplate(SQLQuery template,
                                 Transaction txn,
                                 int readModifier)
            throws RemoteException {
        // A one-row query. An empty result maps to null.
        Entry[] result = (Entry[]) executeSQLQuery("select *", template, txn, 1, false, readModifier);
        if (result.length == 0) return null;

        return result[0];
    }

    /**
     * return an ExternalEntry Class object (reflection) using the template as a query match
     */
    public ExternalEntry getSQLTemplate(SQLQuery template,
                                        Transaction txn)
            throws RemoteException {
        //register template if it not already registered
        introduceTemplate(template);

        String queryStr = null;

        try {
            // Build-only query with no row limit. The statement is validated and executed, and the
            // first result, if any, describes the template's type.
            queryStr = buildQuery("select *", template, Integer.MAX_VALUE);
            com.torvelio.jdbc.Query query = prepareStatement(template, queryStr, txn);
            ((AbstractDMLQuery) query).setBuildOnly(true);
            ((AbstractDMLQuery) query).setConvertResultToArray(false);

            query.validateQuery(this, m_ParserCacheHash);

            ResponsePacket rPacket = executeSqlStatment(query, txn);
            if (rPacket.getException() != null)
                throw rPacket.getException();
            Collection<ExternalEntry> resultSet = rPacket.getResultSet();

            ExternalEntry[] resultArray = resultSet.toArray(new ExternalEntry[resultSet.size()]);

            if (resultArray == null || resultArray.length == 0)
                return null;

            // The returned wrapper mirrors the template's own form: marshalled, converter or plain
            // external entry.
            if (template.getEntry() instanceof MarshalledExternalEntry)
                return new MarshalledExternalEntry(resultArray[0]);

            if (resultArray[0] != null && template.getObject() != null &&
                    template.getObject() instanceof ConverterExternalEntry)
                return new ConverterExternalEntry(resultArray[0]);

            return resultArray[0];
        } catch (Exception e) {
            throw new RemoteException("Failed to execute SQLQuery : [" + queryStr + "]", e);
        }
    }

    private void introduceTemplate(SQLQuery template) throws RemoteException {
        // An unknown type is registered by snapshot before querying. The template's object is
        // preferred over its entry, and having neither is an argument error.
        if (_proxyUtil.isTypeInfo(template.getClassName()) == null) {
            Object o = template.getObject() != null ? template.getObject() : template.getEntry();
            if (o == null)
                throw new IllegalArgumentException("Insufficient field-type information in ExternalEntry " +
                        "for class: " + template.getClassName() + ";\n" +
                        "To appropriately introduce the ExternalEntry, construct it with it's field-names " +
                        "and field-types.");
            snapshot(o);
        }
    }


    /**
     * reads an entry using the query as a template and return only the count the match the query
     * criteria
     */
    public int countSQL(SQLQuery template,
                        Transaction txn,
                        int readModifier)
            throws RemoteException {
        // Unlimited rows, so no rownum clause is added. aggregate true makes the count cell the
        // result.
        return ((Integer) executeSQLQuery("select count(*)", template, txn, Integer.MAX_VALUE, true, readModifier)).intValue();
    }


    /**
     * reads multiple entries using the query as a template and matching the criteria specified in
     * the query. If a matching entries not are not found, empty array is returned .
     *
     * @param template a query/template for matching an entry.
     * @param txn a transaction context.
     * @param maxEntries maximum entries to return
     * @return Entry[].
     */
    public Entry[] readMultSQLTemplate(SQLQuery template,
                                       Transaction txn,
                                       int maxEntries,
                                       int readModifier)
            throws RemoteException {
        // Same path as readSQLTemplate but limited to maxEntries rows and always returning an
        // array.
        return (Entry[]) executeSQLQuery("select *", template, txn, maxEntries, false, readModifier);
    }


    /**
     * gets an entries using the query as a template and matching the criteria specified in the
     * query. If a matching entry is not found, null is returned . If exist remove from the space
     * and return that entry.
     */
    public Entry[] takeMultSQLTemplate(SQLQuery template,
                                       Transaction transaction,
                                       int maxEntries)
            throws RemoteException {
        // Take is expressed as a "delete" statement with read modifier 0.
        return (Entry[]) executeSQLQuery("delete", template, transaction, maxEntries, false, 0);
    }


    /**
     * gets an entry using the query as a template and matching the criteria specified in the query.
     * If a matching entry is not found, null is returned . If exist remove from the space and
     * return that entry.
     */
    public Entry takeSQLTemplate(SQLQuery template,
                                 Transaction transaction)
            throws RemoteException {
        // One-row delete. An empty result maps to null.
        Entry[] result = (Entry[]) executeSQLQuery("delete", template, transaction, 1, false, 0);
        if (result.length == 0) return null;

        return result[0];
    }


    public Entry[] readMultRegExQuery(RegExQuery entry,
                                      Transaction txn,
                                      boolean isTake,
                                      int maxEntries,
                                      int modifiers)
            throws RemoteException, TransactionException,
            UnusableEntryException {
        // Runs the query's external entry through the multiple read or take path, then converts
        // results back to user objects unless the query was external.
        Entry[] result;
        if (isTake)
            result = takeMultiple(entry.getExternalEntry(), txn, maxEntries, modifiers);
        else
            result = readMultiple(entry.getExternalEntry(), txn, maxEntries, modifiers);

        if (result != null && !entry.isExternalEntry()) {
            for (int i = 0; i < result.length; i++)
                result[i] = getEntryFromExternalEntry(result[i]);
        }

        return result;
    }


    public Entry readRegExQuery(RegExQuery entry,
                                Transaction txn,
                                long timeOut,
                                boolean isIfExists,
                                boolean isTake,
                                int modifiers)
            throws RemoteException, UnusableEntryException,
            TransactionException, InterruptedException {
        Entry result = null;

        // The two flags select one of read, readIfExists, take or takeIfExists, and all four use
        // the query's external entry.
        if (!isIfExists && !isTake)
            result = read(entry.getExternalEntry(), txn, timeOut, modifiers);
        else if (isIfExists && !isTake)
            result = readIfExists(entry.getExternalEntry(), txn, timeOut, modifiers);
        else if (!isIfExists && isTake)
            result = take(entry.getExternalEntry(), txn, timeOut, modifiers);
        else if (isIfExists && isTake)
            result = takeIfExists(entry.getExternalEntry(), txn, timeOut, modifiers);

        if (result != null && !entry.isExternalEntry())
            result = getEntryFromExternalEntry(result);

        return result;
    }


    public abstract long checkLocalXtnValidityAndGetLease(ServerTransaction st)
            throws TransactionException;

    public LeaseContext[] writeExternalizableEntry(IRemoteJSpace remoteSpace,
                                                   Object[] entries,
                                                   Transaction txn,
                                                   long lease,
                                                   int modifiers,
                                                   SpaceContext sc)
            throws RemoteException, TransactionException {
        // Proxy-wide no-write-lease and FIFO modes each OR a fixed bit into the caller's
        // modifiers, and 0x400 is always added in the call below.
        boolean isNoWriteLease = isNOWriteLeaseMode();
        if (isNoWriteLease) {
            modifiers |= 0x80;
        }
        if (isFifo()) {
            modifiers |= 0x800;
        }
        LeaseContext[] leaseObjs;
        leaseObjs = remoteSpace.writeMultiple(entries, txn, lease,
                modifiers | 0x400, sc);
        // A null reply yields an array of nulls of the same length as the input.
        if (leaseObjs == null)
            return new LeaseContext[entries.length];

        // Each written object receives its server result. Metadata entries get their lease
        // initialized, plain objects that are not Entries get uid and object through the
        // converter, and ExternalEntries get the uid and version 1.
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] instanceof IMetaDataEntry)
                LeaseInitializer.initializeWriteResult(leaseObjs[i], remoteSpace, (IMetaDataEntry) entries[i]);
            else if (!(entries[i] instanceof Entry))
                ((Pojo2ExternalEntryConverter) JSpaceProxyUtil.converter).setPOJOEntryInfo(entries[i], leaseObjs[i].getUID(), leaseObjs[i].getObject());
            else if (entries[i] instanceof ExternalEntry) {
                ((ExternalEntry) entries[i]).m_UID = leaseObjs[i].getUID();
                ((ExternalEntry) entries[i]).m_VersionID = 1;
            }
        }

        // In no-write-lease mode the contexts are used above for the UIDs and then nulled, so the
        // caller gets only nulls.
        if (isNoWriteLease)
            Arrays.fill(leaseObjs, null);
        return leaseObjs;
    }


    public IStubHandler getStubHandler() {
        return m_StubHandler;
    }

    /**
     * beforeSpaceAction uses this transaction whenever an operation passes null.
     */
    public void setDefaultTransaction(Transaction txn) {
        m_defaultTxn = txn;
    }

    public IJSpaceContainer getContainer() {
        return m_ContainerProxy;
    }

    public IJSpace getClusterMember()
            throws NoSuchNameException, RemoteException {
        // Non-clustered proxy for the same space name. It inherits the security context and finder
        // URL.
        IJSpace retVal = getContainer().getSpace(getName(), false);
        setProxyProperties(retVal);
        return retVal;
    }

    public IJSpace getClusteredSpace()
            throws NoSuchNameException, RemoteException {
        // Clustered proxy for the same space name, set up the same way as getClusterMember.
        IJSpace retVal = getContainer().getClusteredSpace(getName(), false);
        setProxyProperties(retVal);
        return retVal;
    }

    private void setProxyProperties(IJSpace proxy) throws RemoteException {
        // Only the proxy-level context is copied. A thread-level context set on this proxy does
        // not carry over.
        SpaceContext spaceContext = m_SpaceContext;
        if (spaceContext != null && spaceContext.m_SecurityContext != null)
            proxy.setSecurityContext(spaceContext.m_SecurityContext);

        if (proxy instanceof AbstractDirectSpaceProxy)
            ((AbstractDirectSpaceProxy) proxy).setFinderURL(getFinderURL());

    }

    /**
     * returns a retry delay of at least 1000 and less than 2000 milliseconds
     */
    public static long getRandomRetryDelay() {
        // nextInt(1000) yields 0 to 999, so the delay is 1000 to 1999 ms; a draw of 250 gives
        // 1250.
        return _randomRetry.nextInt(DELAY_RETRY_TIME) + DELAY_RETRY_TIME;
    }

    public void setActionListener(ActionListener actionListener) {
        _actionListener = actionListener;
    }

    /**
     * An interrupt during the sleep surfaces as InterruptedException to the retrying caller.
     */
    protected void sleepBeforeRetry()
            throws InterruptedException {
        // Wait 1-2 seconds before retrying
        java.lang.Thread.sleep(getRandomRetryDelay());
    }


    /**
     * Ensures initialization, then notifies the listener with the transaction exactly as passed,
     * which may be null.
     */
    public Transaction beforeSpaceAction(Transaction transaction) {
        //apply switch to real context if not ready in constructor
        if (!m_Initialized_Proxy_Completed)
            abstractProxyInit();

        if (_actionListener != null)
            _actionListener.action(transaction);

        // Resolution order: the explicit transaction, then the proxy default, then the calling
        // thread's context transaction, which is considered only after setContextTansaction has
        // been called once on this proxy.
        if (transaction == null) {
            transaction = m_defaultTxn;
            if (transaction == null && _supportsContextTansaction) {
                Transaction.Created createTx = _contextTransactions.get();
                if (createTx != null)
                    transaction = createTx.transaction; // retrive the internal transaction object
            }
        }

        return transaction;
    }

    //Returns fields position that is being tokenized or -1 if no tokenized field
    public int handleTokenizedTemplate(TokenQuery tokenTemplate, Entry template) {
        String tokenizedFieldName = tokenTemplate.getTokenizedFieldName();
        // External entries use the JVM-wide codebase, while class-based entries use their class's
        // RMI annotation.
        String codebase = _codebase;
        String className;
        if (template instanceof ExternalEntry)
            className = ((ExternalEntry) template).m_ClassName;
        else {
            Class clazz = template.getClass();
            codebase = RMIClassLoader.getClassAnnotation(clazz);
            className = clazz.getName();
        }

        // Build (if needed) and cache method for future reference
        TypeTableEntry typeInfo = _proxyUtil.getTypeInfo(className,
                codebase, template);
        int tokenizedFieldPosition = -1;
        String[] fieldsNames = typeInfo.getFieldsNames();
        if (fieldsNames != null) {
            // A cached position is reused and the search loop is skipped. Otherwise the first
            // case-insensitive name match is taken, it must be a String field, and its position is
            // cached on the type.
            tokenizedFieldPosition = typeInfo.getTokenizedFieldPosition();
            for (int i = 0; tokenizedFieldPosition == -1 && i < fieldsNames.length; i++) {
                if (fieldsNames[i].equalsIgnoreCase(tokenizedFieldName)) {
                    // make sure that field is String
                    String s = typeInfo.m_FieldsTypes[i];
                    if (!s.equals(String.class.getName()))
                        throw new ProxyInternalSpaceException(
                                "TokenQuery's tokenizer field '"
                                        + tokenizedFieldName
                                        + "' must be of type java.lang.String");
                    tokenizedFieldPosition = i;
                    typeInfo.setTokenizedFieldPosition(tokenizedFieldPosition);
                }
            }
        }
        // No matching field means the query cannot run on this type.
        if (tokenizedFieldPosition == -1)
            throw new ProxyInternalSpaceException(
                    "TokenQuery's entry '"
                            + template.getClass().getName()
                            + "' does not contain '"
                            + tokenizedFieldName
                            + "' field");

        // Validate that we do not have more than one tokenized field per class
        // This check is valid due to the fact the cache maps one TypeInfo
        // per one class
        if (!fieldsNames[tokenizedFieldPosition].equals(tokenizedFieldName)) {
            // Exact-case check after the lookup. For example, a cached position for "body" queried
            // with "title" fails here, and so does "Body" against a field named "body".
            throw new ProxyInternalSpaceException(
                    "TokenQuery allows only one tokenized field per class");
        }
        return tokenizedFieldPosition;
    }


    public int setUpdateModifiers(int newUpdateModifier) {
        // Partial update combined with update-or-write is rejected. The previous mode is returned
        // so that a caller can restore it.
        if (UpdateModifiers.isUpdateOrWrite(newUpdateModifier)) {
            if (UpdateModifiers.isPartialUpdate(newUpdateModifier)) {
                String msg = "setUpdateMode:invalid update modifiers- PARTIAL Update cannot be specified with UPDATE_OR_WRITE ";
                throw new RuntimeException(msg);
            }
        }
        int originalMode = m_UpdateProxyModifiers;
        m_UpdateProxyModifiers = newUpdateModifier;
        return originalMode;
    }

    public int getUpdateModifiers() {
        return m_UpdateProxyModifiers;
    }

    /**
     * Alias that shares the single read-modifier value.
     */
    public int setReadTakeModifiers(int newReadModifier) {
        return setReadModifiers(newReadModifier);
    }

    /**
     * Returns the previous value so that a caller can restore it afterwards.
     */
    public int setReadModifiers(int newReadModifier) {
        int originalMode = m_ReadProxyModifiers;
        m_ReadProxyModifiers = newReadModifier;
        return originalMode;
    }

    public int getReadTakeModifiers() {
        return getReadModifiers();
    }

    public int getReadModifiers() {
        return m_ReadProxyModifiers;
    }


    public SpaceURL getFinderURL() {
        return _finderURL;
    }

    public void setFinderURL(SpaceURL _finderurl) {
        this._finderURL = _finderurl;
    }

    public SpaceURL getURL() {
        return _spaceURL;
    }

    public void setURL(SpaceURL spaceURL) {
        this._spaceURL=spaceURL;
    }

    public void setContextTansaction(Transaction.Created contextTansaction) {
        // Turns on context-transaction lookup for the whole proxy, and nothing here turns it off.
        // The transaction itself is stored for the calling thread only.
        _supportsContextTansaction = true;
        _contextTransactions.set(contextTansaction);
    }

    /**
     * Returns only the calling thread's value, or null if this thread never set one.
     */
    public Transaction.Created getContextTransaction() {
        return _contextTransactions.get();
    }

    /**
     * Equality rests on the uuid alone, so a proxy and a deserialized copy of it compare equal.
     */
    public boolean equals(Object obj){
        if(obj == this)
            return true;
        if(obj instanceof AbstractDirectSpaceProxy)
            return _uuid.equals(((AbstractDirectSpaceProxy)obj)._uuid);
        
        return false;
    }
    
    /**
     * Returns the value cached from the uuid in the constructor, so it stays consistent with
     * equals.
     */
    public int hashCode(){
        return _hashCode;
    }
    
    /**
     * Same "container:space" text as the member name.
     */
    public String toString(){
        return m_ContainerName+":"+m_SpaceName;
    }
}//AbstractDirectSpaceProxy
