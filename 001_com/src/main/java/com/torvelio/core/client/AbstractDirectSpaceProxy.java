/*
 * Client-side proxy base that sends space operations to a remote space, turns user entries into
 * EntryPacket objects and back, applies security contexts and permission checks, and runs
 * SQL-style and regex queries through a parser. The constructor checks its arguments, fills the
 * fields and calls preInitializeProxy and initilize to create the locks and the JSpaceProxyUtil
 * type cache. The heavier setup in abstractProxyInit (subclass init plus the parser manager) waits
 * until the first setSecurityContext or beforeSpaceAction call. Per-proxy modes (fifo,
 * no-write-lease, optimistic locking), the type cache and a lazily set space context are shared by
 * all operations. After deserialization, readObject rebuilds the transient locks and cache and
 * marks the copy as not collocated. Subclasses supply init, _setSecurityContext, readEnvelope and
 * checkLocalXtnValidityAndGetLease.
 */
package com.torvelio.core.client;

import com.torvelio.core.DropClassException;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.IGSEntry;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.IStubHandler;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.SecurityContext;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.SpaceSecurityException;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.JSpaceAdminProxy;
import com.torvelio.core.service.Service;
import com.torvelio.jdbc.AbstractDMLQuery;
import com.torvelio.jdbc.ParserManager;
import com.torvelio.jdbc.QPConstants;
import com.torvelio.jdbc.ResponsePacket;
import com.torvelio.jdbc.ResultEntry;
import com.torvelio.map.Envelope;
import com.torvelio.support.LeaseHelper;
import com.torvelio.support.DesCipher;
import com.torvelio.support.Preconditions;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.rmi.RemoteException;
import java.rmi.server.RMIClassLoader;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.admin.Administrable;
import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.id.ReferentUuid;
import net.jini.id.Uuid;
import net.jini.space.InternalSpaceException;

/**
 * Common base class of the direct space proxies. This class extends the {@link AbstractSpaceProxy}.
 */
public abstract class AbstractDirectSpaceProxy extends AbstractSpaceProxy
        implements IDirectSpaceProxy, Service, ReferentUuid, java.io.Serializable, ActionMaker {
    /**
     * Required for serialization.
     */
    private static final long serialVersionUID = 8175102445636269461L;

    /**
     * Used only for the FINE message written when first-time type registration fails in
     * getEntryPacket.
     */
    private static final Logger _logger = Logger.getLogger("com.mileren.client");
    /**
     * The host space UUID.
     */
    public final Uuid _uuid;
    /**
     * Computed once from _uuid in the constructor, so hashCode agrees with equals, which compares
     * only _uuid.
     */
    private int _hashCode;

    /**
     * The remote JSpace Implementor itself.
     */
    public IRemoteJSpace m_RemoteJSpace;

    /**
     * Embedded space inside the proxy. Used for embedded or remote_override access.
     */
    transient public IJSpace _embeddedProxy;

    /**
     * True if proxy with embedded space.
     */
    public boolean m_IsCollocated;

    /**
     * True if optimistic locking is enabled.
     */
    public boolean m_IsVersioned = false;

    /**
     * True if fifo proxy mode.
     */
    public boolean m_FifoProxy;

    /**
     * True if writes through this proxy return no lease.
     */
    public boolean m_NOWriteLeaseMode;

    /**
     * The serialization type
     */
    public final int m_SerializationType;

    /**
     * The number of implicit indexes.
     */
    public final int m_ImplicitNumOfIndexes;

    /**
     * Enforce Security
     */
    public boolean m_EnforceSecurity;

    /**
     * Container's name to which this space belongs.
     */
    public String m_ContainerName;

    /**
     * All spaces members have unique names.
     */
    public String m_SpaceName;

    /**
     * The customized user StubHandler.
     */
    public IStubHandler m_StubHandler;

    // init lock
    transient public boolean m_Initialized_Proxy = false;
    /**
     * Set after the synchronized block in abstractProxyInit and read without the lock as a fast
     * path; a false reading only sends the caller into the lock, where m_Initialized_Proxy decides
     * whether init runs.
     */
    transient public boolean m_Initialized_Proxy_Completed = false;
    /**
     * These lock objects are transient, so readObject must recreate them through initilize;
     * without that, the synchronized blocks would get a null monitor and throw.
     */
    transient public Object m_SpaceInitializeLock;
    /**
     * Set after the first attempt to read credentials from system properties in checkPermission,
     * so that lookup runs at most once per proxy instance unless it fails.
     */
    transient public boolean m_CheckedSystemProperties;
    /**
     * Read under m_SpaceContextLock by getSpaceContext; null means no context is known yet, which
     * makes checkPermission try system properties and then the anonymous user.
     */
    transient public SpaceContext m_SpaceContext;
    transient public Object m_SpaceContextLock;
    transient public Object m_RemoteJSpaceLock;
    /**
     * Both are created in initParserManager during abstractProxyInit; the cache table is handed to
     * every handleStatement, validateQuery and executeOnSpace call made by this proxy.
     */
    transient public ParserManager m_ParserManager;
    transient public Hashtable m_ParserCacheHash;
    /**
     * Used by beforeSpaceAction in place of any null transaction passed to an operation.
     */
    public Transaction m_defaultTxn = null;
    /**
     * Created on the first secured setSecurityContext call and then reused for every later
     * password.
     */
    transient public DesCipher m_encrypter;

    /**
     * When set, beforeSpaceAction calls its action() before each operation that goes through it.
     */
    public ActionListener _actionListener = null;

    /**
     * Handed out unchanged by getContainer.
     */
    public IJSpaceContainer m_ContainerProxy;

    //attached set modifiers
    transient public int m_UpdateProxyModifiers;
    /**
     * Both modifier fields are only stored and returned here; setUpdateModifiers alone checks its
     * value.
     */
    transient public int m_ReadTakeProxyModifiers;


    /**
     * Retry delay: {@value AbstractDirectSpaceProxy#DELAY_RETRY_TIME} milli-seconds plus a random
     * number of milli-seconds below {@value AbstractDirectSpaceProxy#DELAY_RETRY_TIME}.
     */
    public final static Random _randomRetry = new Random();
    public final static int DELAY_RETRY_TIME = 1000;

    /**
     * This field holds the value of the Java system property <code>java.rmi.server.codebase</code>.
     */
    public static final String _codebase = System.getProperty("java.rmi.server.codebase");
    /**
     * Captured from the system property when the proxy is built and kept in the serialized proxy,
     * since the field is neither static nor transient; preInitializeProxy writes it back into the
     * system properties when it is non-null.
     */
    public final String _timeProvider = System.getProperty("com.gs.time-provider");
    /**
     * Set in abstractProxyInit when either of two boolean system properties is true; when true,
     * getEntryPacket sends the full packet of a type to the remote space through snapshot on first
     * use.
     */
    private boolean _isOneWay;
    /**
     * Built as container name, colon, space name, the same text toString returns.
     */
    public final String _memberName;
    public JSpaceAttributes _spaceAttributes;
    /**
     * Transient, so a deserialized proxy starts with a new, empty type cache built by initilize.
     */
    transient public JSpaceProxyUtil _proxyUtil;
    public SpaceURL _spaceURL;

    public AbstractDirectSpaceProxy(IJSpace embeddedProxy, IJSpaceContainer containerProxy,
                                    IRemoteJSpace remoteJSpace, Uuid spaceUuid, String containerName,
                                    String spaceName, boolean isClollocated,
                                    boolean isSecured, IStubHandler stubHandler,
                                    int serializationType,
                                    int implicitNumOfIndexes, JSpaceAttributes spaceAttributes) {
        // Both checks run before any field is set, so a null server or UUID fails construction
        // without leaving a partly filled proxy.
        Preconditions.checkNotNull(remoteJSpace, "server cannot be null");
        Preconditions.checkNotNull(spaceUuid, "uuid cannot be null");
        _uuid = spaceUuid;
        // Cached here because _uuid is final and never changes.
        this._hashCode = _uuid.hashCode();
        this._embeddedProxy = embeddedProxy;
        this.m_ContainerProxy = containerProxy;
        m_RemoteJSpace = remoteJSpace;
        m_ContainerName = containerName;
        m_SpaceName = spaceName;
        this.m_IsCollocated = isClollocated;
        // These two must be assigned before initilize below, which passes them to the
        // JSpaceProxyUtil constructor.
        this.m_SerializationType = serializationType;
        this.m_ImplicitNumOfIndexes = implicitNumOfIndexes;
        this._spaceAttributes = spaceAttributes;

        this.m_EnforceSecurity = isSecured;
        this.m_StubHandler = stubHandler;

        // initialization of lazy-initialized fields
        preInitializeProxy();
        // Creates the locks and the type cache; abstractProxyInit is not called here, so the
        // parser manager and subclass init wait for the first operation.
        initilize();

        // Assigned last, after both names have been stored above.
        _memberName = m_ContainerName + ":" + m_SpaceName;
    }

    /**
     * {@inheritDoc}
     *
     * Returns the local embedded JSpace proxy.
     */
    public IJSpace getEmbeddedProxy() {
        // A collocated proxy returns itself; otherwise the transient field is returned, which is
        // null after deserialization unless it is set again.
        return m_IsCollocated ? this : _embeddedProxy;
    }

    /**
     * {@inheritDoc}
     */
    public Uuid getReferentUuid() {
        return _uuid;
    }

    /**
     * Sets enforce security flag.
     */
    public void setSecured(boolean secured) {
        m_EnforceSecurity = secured;
    }

    /**
     * {@inheritDoc}
     */
    public String getMemberName() {
        return _memberName;
    }

    /**
     * Sets security Context. This method is called to set SecurityContext object into the space or
     * Space Server.
     *
     * @param secContext the security context to set into the space
     * @exception RemoteException RemoteException
     * @see SecurityContext
     */
    public void setSecurityContext(SecurityContext secContext) throws RemoteException {

        // ---------- init lazy initialized parameters
        if (!m_Initialized_Proxy_Completed) {
            // Lazy setup runs first, even for a non-secured space, so the parser manager and
            // subclass init exist before any context is handled.
            abstractProxyInit();
        }
        // ---------- init lazy initialized parameters

        if (!isSecured())
            return;

        // Checked only for secured spaces; on a non-secured space a null context was already
        // accepted by the early return above.
        if (secContext == null)
            throw new SpaceSecurityException("setSecurityContext: SecurityContext is null.");

        // create encrypter
        if (m_encrypter == null) {
            // Created only on first need and kept for later calls.
            m_encrypter = DesCipher.getDefault();
        }

        // Username, password and implementor context are copied out so that a new context is built
        // and the caller's object is not changed.
        String sUserName = secContext.getUsername();
        String sPassword = secContext.getPassword();
        Object implementorContext = secContext.getImplementorContext();


        // check if can encrypt the password
        if (!secContext.isEncrypted() &&
                !"ANONYMOUS".equals(sUserName)) {
            // encrypt password into new SecurityContext
            sPassword = m_encrypter.encryptString(sPassword);
        }

        // Unless the incoming context is already marked encrypted or its user is ANONYMOUS, the
        // password has just been encrypted; the new context is always marked encrypted, so passing
        // it through here again will not encrypt it twice.
        SecurityContext newSecurityContext = new SecurityContext(sUserName, sPassword);
        newSecurityContext.setImplementorContext(implementorContext);
        newSecurityContext.setEncrypted(true);

        // The subclass applies the re-built context; checkPermission calls getSpaceContext right
        // after this to pick up the result.
        this._setSecurityContext(newSecurityContext);
    }

    /**
     * Receives only contexts built by setSecurityContext, which always carry the encrypted flag.
     */
    public abstract void _setSecurityContext(SecurityContext secContext) throws RemoteException;

    /**
     * Double-checked setup: m_Initialized_Proxy, tested under m_SpaceInitializeLock, makes init
     * and initParserManager run once even when several threads arrive together; a thread that
     * waited on the lock sees the flag and returns.
     */
    public void abstractProxyInit() {
        synchronized (m_SpaceInitializeLock) {
            if (m_Initialized_Proxy)
                return;

            // start init ---------------------------
            // customizations
            _isOneWay = Boolean.getBoolean("com.gs.onewaywrite") ||
                    Boolean.getBoolean("com.gs.onewayupdate");

            // Runs before initParserManager; both run under the lock, and m_Initialized_Proxy is
            // set only after both finish, so an exception here leaves the proxy uninitialized and
            // the next call tries again.
            init();
            initParserManager();

            m_Initialized_Proxy = true;
        }
        // Set outside the lock; callers that still see false just enter abstractProxyInit and
        // return at once.
        m_Initialized_Proxy_Completed = true;
    }

    /**
     * Called only from the constructor, before initilize.
     */
    public void preInitializeProxy() {
        // propagate the time provider class into the system properties
        try {
            if (_timeProvider != null)
                System.setProperty("com.gs.time-provider", _timeProvider);
        } catch (SecurityException e) {
            // A refusal to set the property is printed and ignored, so construction goes on.
            e.printStackTrace();
        }
    }

    /**
     * Subclass setup hook, called once from abstractProxyInit while holding m_SpaceInitializeLock.
     */
    abstract public void init();

    /**
     * Subclass hook that reads an envelope matching the given one.
     */
    public abstract Envelope readEnvelope(Envelope envelope) throws RemoteException, UnusableEntryException;

    /**
     * Returns without change when any space context exists, so an existing user is never replaced
     * by the anonymous one.
     */
    public void setAnonymusSecurityContext() throws RemoteException {
        if (getSpaceContext() != null)
            return;

        // set anonymous user
        SecurityContext secContext = new SecurityContext("ANONYMOUS", "ANONYMOUS");
        // Passed through setSecurityContext, which leaves the ANONYMOUS password unencrypted.
        setSecurityContext(secContext);
    }

    public void clean() throws RemoteException {
        // Needs 'W' permission; on a non-secured space the context is null and is passed to the
        // remote clean as null.
        SpaceContext spaceContext = checkPermission('W');

        // clean the remote jspace
        getRemoteJSpace().clean(spaceContext);

        // clean the proxy
        directClean();

    }

    /**
     * {@inheritDoc} Cleaning the Proxy runtime data.
     */
    public void directClean() {
        // Clears only proxy-side state; clean calls this after the remote clean, while directClean
        // on its own leaves the space untouched. The null check covers a proxy whose lazy setup
        // has not run yet.
        _proxyUtil.clear();

        if (m_ParserManager != null)
            m_ParserManager.clean();
    }

    /**
     * Reads the reference under m_RemoteJSpaceLock; constructEntryPacketFromEntry and getAdmin
     * read the field directly instead.
     */
    public IRemoteJSpace getRemoteJSpace() {
        synchronized (m_RemoteJSpaceLock) {
            return m_RemoteJSpace;
        }
    }

    /**
     * Default deserialization restores the non-transient fields; the transient ones arrive as
     * null, false or zero and are rebuilt below.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // Perform the default deserialization first
        in.defaultReadObject();

        // Forced to false because the transient embedded proxy does not travel with the copy.
        m_IsCollocated = false;

        // Recreates the locks and a fresh type cache; the lazy setup flags arrive false, so the
        // first operation on the copy runs abstractProxyInit again.
        initilize();
    }

    /**
     * Shared by the constructor and readObject, so both paths produce the same locks and type
     * cache.
     */
    private void initilize() {
        //Init local locks
        m_SpaceContextLock = new Object();
        m_SpaceInitializeLock = new Object();
        m_RemoteJSpaceLock = new Object();

        // Uses the final serialization type and index count, which are set in the constructor and
        // restored by deserialization before this runs.
        _proxyUtil = new JSpaceProxyUtil(this, m_SerializationType, m_ImplicitNumOfIndexes);
    }

    /**
     * Drop the specified class (if is not used).
     *
     * @param className the name of the class to delete from the type table.
     * @exception DropClassException If one space failed to drop locally.
     * @exception RemoteException For distributed clients.
     */
    public void dropClass(String className)
            throws RemoteException, DropClassException {

        // check permission and execute action.
        ((IRemoteJSpaceAdmin) getAdmin()).dropClass(className);

        // Delete the class definition from the proxy
        _proxyUtil.deleteClassDefinitionFromProxy(className);
    }

    /**
     * Gets the name of this space in the container.
     *
     * @return the name of the space.
     */
    public String getName() {
        // The unqualified space name; getMemberName and toString add the container prefix.
        return m_SpaceName;
    }

    /**
     * Returns <code>true</code> in case the space is secured, <code>false</code> otherwise.
     *
     * @return <code>true</code> in case the space is secured, <code>false</code> otherwise.
     */
    public boolean isSecured() {
        // Reflects the constructor flag or the last setSecured call; checkPermission and
        // setSecurityContext do nothing security-related when it is false.
        return m_EnforceSecurity;
    }

    /**
     * Gets the space context. This method is called to set SecurityContext object into the space
     * context.
     *
     * @return SpaceContext existed spc context.
     * @see SpaceContext
     **/
    public SpaceContext getSpaceContext() {
        // Synchronized so that a context set by another thread is read consistently.
        synchronized (m_SpaceContextLock) {
            return m_SpaceContext;
        }
    }


    /**
     * Check permission before operation invocation.
     *
     * @param operationType the permission character of the operation type.
     * @return new spaceContext in case of SECURED System.
     */
    public SpaceContext checkPermission(char operationType) throws RemoteException {
        // Non-secured spaces return null, and callers pass that null on to the remote calls.
        if (!isSecured()) {
            //in case of non SECURED space, no need to use spaceContext, since not needed.
            return null;
        }


        // get the SpaceContext
        SpaceContext spaceContext = getSpaceContext();
        // A context is found in this order: one already stored, then the security system
        // properties (tried once), then the anonymous user.
        if (spaceContext == null) {
            //if space context not via proxy, look into vm system properties.

            //ATTEMPT 1: userid, password are set from system properties
            if (!m_CheckedSystemProperties) {

                // Only a user id property starts this path; the password property may be missing,
                // in which case null is passed as the password.
                String sUserName = System.getProperty("com.gs.security.userid");
                if (sUserName != null) {
                    String sPassword = System.getProperty("com.gs.security.password");
                    //create a new thin secContext
                    SecurityContext secContext = new SecurityContext(sUserName, sPassword);
                    // set this user into the proxy
                    try {
                        setSecurityContext(secContext);
                        spaceContext = getSpaceContext();
                    } catch (RemoteException ex) {
                        // The failure is printed and rethrown before m_CheckedSystemProperties is
                        // set, so the next call reads the properties again.
                        System.out.println("ERROR SetSecurityContext failed during proxy initialization for user=" + sUserName);
                        throw ex;
                    }
                }
                // Set even when no user id property exists, so later calls skip straight to the
                // anonymous fallback.
                m_CheckedSystemProperties = true;
            }
        }
        if (spaceContext == null) {
            //Auto-configure the anonymous user by default
            try {
                // Any failure, including a RemoteException, is wrapped into
                // SpaceSecurityException, so callers see a single exception type here.
                setAnonymusSecurityContext();
            } catch (Exception e) {
                throw new SpaceSecurityException("setSecurityContext() failed for anonymous user", e);
            }
            spaceContext = getSpaceContext();
        }

        // The permission string holds one character per allowed operation type; a null string
        // allows every operation.
        String contextPermission = spaceContext.m_SecurityContext.getPermissions();
        if (contextPermission == null) {
            //no permission list: all operations are allowed
            return spaceContext;
        }

        // Example: permissions "RW" with operation 'A' gives indexOf -1 and the call fails, while
        // 'W' is found at index 1 and the context is returned.
        if (contextPermission.indexOf(operationType) == -1)
            throw new SpaceSecurityException("No local-permission for operation type: " + operationType + ". Operation aborted.");

        return spaceContext;
    }

    /**
     * {@inheritDoc}
     */
    public void setNOWriteLeaseMode(boolean noWriteLease) {
        // Read by the packet builders and write methods when an entry gives no no-write-lease
        // preference of its own, and always wins when true.
        m_NOWriteLeaseMode = noWriteLease;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isNOWriteLeaseMode() {
        return m_NOWriteLeaseMode;
    }

    /**
     * {@inheritDoc}
     */
    public void setOptimisticLocking(boolean versioned) {
        // When false, getEntryPacket sends version 0 whatever version the entry carries.
        m_IsVersioned = versioned;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isOptimisticLockingEnabled() {
        return m_IsVersioned;
    }

    public boolean isEmbedded() {
        // Same flag getEmbeddedProxy uses to decide whether to return this proxy.
        return m_IsCollocated;
    }

    /**
     * Sets fifo proxy mode.
     */
    public void setFifo(boolean fifo) {
        // When true, the packet builders mark packets fifo whatever the entry says, and
        // writeExternalizableEntry sets bit 0x800.
        m_FifoProxy = fifo;
    }

    /**
     * Return true if fifo proxy
     */
    public boolean isFifo() {
        return m_FifoProxy;
    }

    public Entry getEntryFromExternalEntry(Entry entryToCheck) throws UnusableEntryException {
        // The entry is first turned into a packet through getGSEntry and then rebuilt as a user
        // object (false = not the external form), keeping version data only when optimistic
        // locking is on.
        EntryPacket packet = getGSEntry(entryToCheck);
        return _proxyUtil.getEntry(packet, false, m_IsVersioned);
    }

    public Entry getEntry(EntryPacket entryPacket) throws UnusableEntryException {
        // The false flag asks the type cache for the user class form, not an ExternalEntry.
        return _proxyUtil.getEntry(entryPacket, false, m_IsVersioned);
    }

    public ExternalEntry getExternalEntry(EntryPacket entryPacket) throws UnusableEntryException {
        // The true flag asks for the ExternalEntry form, which the cast depends on.
        return (ExternalEntry) _proxyUtil.getEntry(entryPacket,
                true, m_IsVersioned);
    }


    public Entry getEntry(IGSEntry entryData) throws UnusableEntryException {
        // Unpacks the IGSEntry into the positional form that the type cache expects; the entry's
        // own codebase is passed along.
        return _proxyUtil.getEntry(entryData.getClassName(), entryData.getCodebase(),
                entryData.getFieldsValues(), entryData.getUID(),
                entryData.getVersion(), entryData.getTimeToLive(),
                entryData.isFifo(), entryData.isTransient(),
                m_IsVersioned);
    }

    public Entry getEntry(ExternalEntry entryData) throws UnusableEntryException {
        // An ExternalEntry gives no codebase here, so null is passed in its place.
        return _proxyUtil.getEntry(entryData.getClassName(), (String) null,
                entryData.getFieldsValues(),
                entryData.getUID(), entryData.getVersionID(), entryData.getTimeToLive(),
                entryData.isFifo(), entryData.isTransient(), m_IsVersioned);
    }


    public ExternalEntry getExternalEntry(IGSEntry entryData) throws UnusableEntryException {
        // Unlike getEntry, this passes the full type metadata (field types and names,
        // superclasses, index flags, format, primary key) from the IGSEntry.
        return _proxyUtil.getExternalEntry(entryData.getClassName(), entryData.getCodebase(),
                null, entryData.getUID(),
                entryData.getFieldsValues(), entryData.getVersion(),
                entryData.getTimeToLive(), entryData.isTransient(),
                entryData.getFieldsTypes(), entryData.getFieldsNames(),
                entryData.getSuperClassesNames(), entryData.getIndexIndicators(),
                entryData.isReplicatable(), entryData.getFormat(), entryData.getPrimaryKeyName(),
                entryData.isFifo());
    }


    /**
     * Fills a packet that only has a class name with type metadata from this proxy's cache; a
     * class this proxy has not yet cached raises InternalSpaceException, so the type must be
     * introduced first.
     */
    public void fillEntryPacket(EntryPacket packet) {
        //fill the needed field info
        TypeTableEntry ti = _proxyUtil.isTypeInfo(packet.m_ClassName);
        if (ti == null)
            throw new InternalSpaceException(m_SpaceName + " TypeTableEntry not found for : " + packet.m_ClassName);

        packet.m_FieldsNames = ti.m_FieldsNames;
        packet.m_FieldsTypes = ti.m_FieldsTypes;
        packet.m_SuperClasses = ti.m_SuperClasses;
        packet.m_CodeBase = ti.m_CodeBase;
        packet.m_IndexIndicators = ti.m_IndexedFields;
        packet.m_Replicatable = ti.m_IsReplicatable;
        packet._firstIndexName = ti.getFirstIndexName();
        packet._objectFormat = ti.getObjectFormat();
    }


    public EntryPacket getGSEntry(net.jini.core.entry.Entry entryToCheck) {
        // A null entry gives an empty packet, not an exception.
        if (entryToCheck == null)
            return new EntryPacket();

        EntryPacket packet;
        if (entryToCheck instanceof EntrySnapshot) {
            // A snapshot already holds values; the packet it returns is filled with metadata from
            // the type cache.
            packet = ((EntrySnapshot) entryToCheck).getEntryPacket();
            TypeTableEntry ti = _proxyUtil.isTypeInfo(packet.m_ClassName);
            packet.m_CodeBase = ti.getCodeBase();
            packet.m_SuperClasses = ti.getSuperClasses();
            packet.m_FieldsNames = ti.getFieldsNames();
            packet.m_FieldsTypes = ti.getFieldsTypes();
            packet.m_IndexIndicators = ti.getIndexedFields();
            packet.m_Replicatable = ti.isReplicatable();
            packet._objectFormat = ti.getObjectFormat();
            packet._firstIndexName = ti.getFirstIndexName();
            return packet;
        }
        // allocate an EntryPacket
        packet = _proxyUtil.buildEntryPacket(entryToCheck);

        // Proxy modes can only switch these flags on; when a mode is off, the IMetaDataEntry
        // branch below lets the entry decide. Example: proxy fifo off and entry isFifo true gives
        // m_FifoOrder true; proxy fifo on keeps it true whatever the entry says.
        if (m_FifoProxy)
            packet.m_FifoOrder = m_FifoProxy;

        if (m_NOWriteLeaseMode)
            packet.m_NOWriteLease = m_NOWriteLeaseMode;

        //check if the sepcified entryObject implements IMetaDataEntry
        if (entryToCheck instanceof IMetaDataEntry) {
            IMetaDataEntry metaEntry = (IMetaDataEntry) entryToCheck;
            if (!this.m_FifoProxy)
                packet.m_FifoOrder = metaEntry.isFifo();
            if (!this.m_NOWriteLeaseMode)
                packet.m_NOWriteLease = metaEntry.isNOWriteLeaseMode();
        }

        return packet;
    }

    /**
     * Main conversion from an entry and its cached type info to a wire packet; a null entry or
     * type info gives an empty packet.
     */
    public EntryPacket getEntryPacket(IRemoteJSpace remoteJSpace, Entry entry, TypeTableEntry ti, boolean isCheckClassLoading, boolean firstTime) {
        if (entry == null || ti == null)
            return new EntryPacket();

        // Defaults: no UID, version 0, non-transient, and fifo and no-write-lease taken from the
        // proxy modes; the branches below replace them with values from the entry.
        String uid = null;
        int ver = 0;

        boolean fifo = this.m_FifoProxy;
        boolean xtnl = false;
        boolean noWriteLease = this.m_NOWriteLeaseMode;

        if (entry instanceof ExternalEntry) {
            // An ExternalEntry carries its UID, version and flags in plain fields, so no
            // reflection on the type is needed.
            ExternalEntry extEntry = (ExternalEntry) entry;
            uid = extEntry.m_UID;
            ver = extEntry.m_VersionID;

            if (!this.m_FifoProxy)
                fifo = extEntry.m_isFifo;
            xtnl = extEntry.m_isTransient;

            if (!this.m_NOWriteLeaseMode)
                noWriteLease = extEntry.m_NOWriteLeaseMode;
        } else {
            // UID from the entry's UID getter
            if (ti.m_GetUidMethod != null)
                uid = JSpaceProxyUtil.getEntryUid(entry, ti);

            // Get entry info
            //check for versioned mode and extract the version id from the entry
            if (ti.m_GetEntryInfoMethod != null || m_IsVersioned) {
                // Read when the type exposes an entry info method or versioning is on; a non-null
                // result replaces any UID taken from the UID getter just above.
                EntryInfo entryInfo = JSpaceProxyUtil.getEntryInfo(entry, ti);
                if (entryInfo != null) {
                    uid = entryInfo.m_UID;
                    ver = entryInfo.m_VersionID;
                }
            }

            //check if the sepcified entryObject implements IMetaDataEntry
            if (entry instanceof IMetaDataEntry) {
                IMetaDataEntry metaEntry = (IMetaDataEntry) entry;
                // The transient flag always comes from the metadata, while fifo and no-write-lease
                // come from it only when the matching proxy mode is off.
                xtnl = metaEntry.isTransient();
                if (!this.m_FifoProxy)
                    fifo = metaEntry.isFifo();
                if (!this.m_NOWriteLeaseMode)
                    noWriteLease = metaEntry.isNOWriteLeaseMode();
            }

        }

        // Example: an ExternalEntry with m_VersionID 5 sent through a proxy without optimistic
        // locking goes out with version 0.
        if (!m_IsVersioned)
            ver = 0;

        // get all Entry's values.
        Object[] values = _proxyUtil.getEntryValues(entry, ti);
        //Check for valid native serialization. In case UID is specified,
        //no need to check the values
        if (m_SerializationType == 0 && uid == null
                && !ti.m_UnusableNoSerilFields.isEmpty()) {
            // Runs only for serialization type 0, no UID and a type with fields listed in
            // m_UnusableNoSerilFields; each non-null value, when isCheckClassLoading is on and its
            // declared field type is not Object, fails if its field is in that set. Null values
            // and Object-typed fields pass.
            for (int i = 0; i < values.length; i++) {
                if (values[i] != null && isCheckClassLoading) {
                    Class fieldType = ti.m_Fields[i].getType();
                    Class Object_class = Object.class;

                    if (fieldType != Object_class) {    //this check is vital for the 'usable' check
                        if (ti.m_UnusableNoSerilFields.contains(ti.m_Fields[i])) {
                            String msg = "\n Entry class: " + ti.getClassName()
                                    + "\n Field name: " + ti.m_Fields[i].getName()
                                    + "\n must implement equals() and hashCode() methods when using 'Native Serialization' mode.";
                            throw new IllegalArgumentException(msg);
                        }
                    }
                }
            }
        }

        // type already registered: send the checksums only
        if (!ti.isFirstTime(remoteJSpace) && !firstTime) {
            // Short form for a type already registered with this remote space: class name,
            // checksums and values only, with no codebase, field names or types.
            return new EntryPacket(ti.getClassName(),
                    uid,
                    null,
                    ti.m_SuperClassesChecksum,
                    ti.m_FieldsNamesChecksum,
                    ti.m_FieldsTypesChecksum,
                    values,
                    ver,
                    0,
                    fifo,
                    xtnl,
                    noWriteLease,
                    ti.getObjectFormat()
            );
        }

        // Locking on the type info lets one thread build and register the full packet per type;
        // the check is repeated inside because another thread may have registered the type while
        // this one waited.
        synchronized (ti) {

            if (!ti.isFirstTime(remoteJSpace) && !firstTime) {
                return new EntryPacket(ti.getClassName(),
                        uid,
                        null,
                        ti.m_SuperClassesChecksum,
                        ti.m_FieldsNamesChecksum,
                        ti.m_FieldsTypesChecksum,
                        values,
                        ver,
                        0,
                        fifo,
                        xtnl,
                        noWriteLease,
                        ti.getObjectFormat()
                );
            }

            // Full form: all type metadata plus the same checksums the short form uses.
            EntryPacket res = new EntryPacket(ti.getClassName(),
                    uid,
                    ti.getCodeBase(),
                    ti.getSuperClasses(),
                    ti.getFieldsNames(),
                    ti.getFieldsTypes(),
                    ti.m_SuperClassesChecksum,
                    ti.m_FieldsNamesChecksum,
                    ti.m_FieldsTypesChecksum,
                    values,
                    ver,
                    0,
                    ti.getIndexedFields(),
                    ti.isReplicatable(),
                    fifo,
                    xtnl,
                    noWriteLease,
                    ti.getObjectFormat(),
                    ti.getFirstIndexName()
            );

            // register first time
            try {
                // The snapshot goes out only in one-way mode; either way the type is then marked
                // as registered for this remote space, so later packets use the short form.
                if (_isOneWay) {
                    remoteJSpace.snapshot(res);
                }

                // Skipped when snapshot throws, so the type stays unregistered and the next packet
                // for it is built in full again.
                ti.setFirstTime(remoteJSpace);
            } catch (Exception ex) {
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.fine(m_SpaceName + " space RegisterFirstTime [" + ti.getClassName() + "] -> Snapshot operation failed. Space might be failed down or proxy handles died RemoteSpace stub. Reason: " + ex);
                }

                // A remote failure is logged and the full packet is still returned; runtime
                // exceptions are rethrown and checked ones are wrapped in RuntimeException.
                if (ex instanceof RemoteException) {
                    // a remote failure is only logged
                } else if (ex instanceof RuntimeException)
                    throw (RuntimeException) ex;
                else
                    throw new RuntimeException(m_SpaceName + " space RegisterFirstTime [" + ti.getClassName() + "] -> Snapshot operation failed", ex);
            }

            return res;
        }
    }

    // [master] EntryPacket -> helper method.
    public final EntryPacket getEntryPacketFromEntry(IRemoteJSpace remoteJSpace, Entry entry, boolean isCheckClassLoading) {
        // firstTime false lets a registered type use the short checksum form.
        return getEntryPacketFromEntry(remoteJSpace, entry, isCheckClassLoading, false);
    }

    // [master] EntryPacket -> helper method.
    public final EntryPacket getEntryPacketFromEntry(IRemoteJSpace remoteJSpace, Entry entry, boolean isCheckClassLoading, boolean firstTime) {
        // Routes by kind: null gives an empty packet, ExternalEntry goes to the external path,
        // EntrySnapshot returns its stored packet unchanged, and anything else is looked up in the
        // type cache by class name.
        if (entry == null)
            return new EntryPacket();

        if (entry instanceof ExternalEntry)
            return getEntryPacketFromExternalEntry(remoteJSpace, entry, isCheckClassLoading, firstTime);

        if (entry instanceof EntrySnapshot)
            return ((EntrySnapshot) entry).getEntryPacket();

        Class entryClass = entry.getClass();
        String className = entryClass.getName();

        // Get entry Type Info
        TypeTableEntry ti = _proxyUtil.isTypeInfo(className);

        // Cached info is reused only when it holds a loaded class; otherwise getTypeInfo is called
        // with the class's RMI codebase annotation and the entry itself.
        if (ti != null && ti.m_Class != null)
            return getEntryPacket(remoteJSpace, entry, ti, isCheckClassLoading, firstTime);

        ti = _proxyUtil.getTypeInfo(className, RMIClassLoader.getClassAnnotation(entryClass), entry);

        return getEntryPacket(remoteJSpace, entry, ti, isCheckClassLoading, firstTime);

    }

    // [master] EntryPacket -> helper method.
    public final EntryPacket getEntryPacketFromExternalEntry(IRemoteJSpace spaseRoot, Entry entry, boolean isCheckClassLoading) {
        // firstTime false, as in the matching Entry overload.
        return getEntryPacketFromExternalEntry(spaseRoot, entry, isCheckClassLoading, false);
    }

    // [master] EntryPacket -> helper method.
    public final EntryPacket getEntryPacketFromExternalEntry(IRemoteJSpace spaseRoot, Entry entry, boolean isCheckClassLoading, boolean firstTime) {
        if (entry == null)
            return new EntryPacket();

        ExternalEntry extEntry = (ExternalEntry) entry;
        String className = extEntry.m_ClassName;

        // An ExternalEntry without a class name is a UID-only template. Example: m_UID set gives a
        // (UID, version) packet; m_MultipleUIDs with length 0 falls through to an empty packet.
        if (className == null) {
            if (extEntry.m_UID != null)
                return new EntryPacket(extEntry.m_UID, extEntry.m_VersionID);

            if (extEntry.m_MultipleUIDs != null && extEntry.m_MultipleUIDs.length > 0) {
                return new EntryPacket(extEntry.m_MultipleUIDs);
            }

            return new EntryPacket();
        }

        // Get entry Type Info
        TypeTableEntry ti = _proxyUtil.isTypeInfo(className);

        // Unlike the Entry path, any cached info is reused here, whether or not it holds a loaded
        // class.
        if (ti != null)
            return getEntryPacket(spaseRoot, entry, ti, isCheckClassLoading, firstTime);

        // Unknown external types are resolved with this JVM's codebase system property, which may
        // be null.
        ti = _proxyUtil.getTypeInfo(className, _codebase, entry);

        return getEntryPacket(spaseRoot, entry, ti, isCheckClassLoading, firstTime);
    }


    // generate entry packet
    public EntryPacket constructEntryPacketFromEntry(Entry obj) {
        // Reads m_RemoteJSpace directly, not through the locked getter, and always turns
        // class-loading checks on.
        return getEntryPacketFromEntry(this.m_RemoteJSpace, obj, true);
    }


    public int getImplicitNumOfIndexes() {
        return m_ImplicitNumOfIndexes;
    }

    public int getSerializationType() {
        return m_SerializationType;
    }

    public Object getAdmin() throws RemoteException {
        // Needs 'A' permission before any remote call.
        SpaceContext spaceContext = checkPermission('A');

        IRemoteJSpace xproxy = getRemoteJSpace();
        // A null remote reference is reported as RemoteException naming the member.
        if (xproxy == null)
            throw new RemoteException("Admin object is not available. Space: " + m_ContainerName + ":" + m_SpaceName + " might be down.");

        // Check that the CL has ADMIN permission
        xproxy.getAdmin(spaceContext);

        // The admin object comes from casting the remote reference to Administrable, so the remote
        // stub must implement it.
        Object retObj = ((Administrable) m_RemoteJSpace).getAdmin();
        // A JSpaceAdminProxy gets a back reference to this proxy; other admin objects are returned
        // unchanged.
        if (retObj instanceof JSpaceAdminProxy) {
            ((JSpaceAdminProxy) retObj).setSpace(this);
        }

        return retObj;
    }

    /**
     * The QPConstants fields are static, so these values come from whichever proxy in the JVM last
     * ran its lazy setup.
     */
    private void initParserManager() {
        //set the QueryParser properties
        QPConstants.SPACE_READ_LEASE = _spaceAttributes.getQpSpaceReadLeaseTime();
        QPConstants.SPACE_WRITE_LEASE = _spaceAttributes.getQpSpaceWriteLeaseTime();
        QPConstants.TRANSACTION_TIMEOUT = _spaceAttributes.getQpTransactionTimeout();
        QPConstants.PARSER_CASE_SENSETIVITY = _spaceAttributes.isQPParserCaseSensetivity();

        QPConstants.DATE_FORMAT = _spaceAttributes.getQpDateFormat();
        QPConstants.DATETIME_FORMAT = _spaceAttributes.getQpDateTimeFormat();
        QPConstants.TIME_FORMAT = _spaceAttributes.getQpTimeFormat();

        // Each proxy gets its own parse cache table, while the parser manager comes from the
        // shared getInstance call.
        m_ParserManager = ParserManager.getInstance(true);
        m_ParserCacheHash = new Hashtable();
    }


    /**
     * Forces the static case-sensitivity flag to true and runs beforeSpaceAction on every call, so
     * a query can be prepared before any other operation has triggered the lazy setup.
     */
    private com.torvelio.jdbc.Query prepareStatement(Entry template, String queryExp, Transaction xtn) throws SQLException {
        com.torvelio.jdbc.Query expQuery = null;

        QPConstants.PARSER_CASE_SENSETIVITY = true; //as requested sensetivity
        beforeSpaceAction(xtn);

        //assign the statement with the query string and build the query class
        //prepare the query to be executed using PreparedState
        if (queryExp == null || queryExp.length() == 0 || queryExp.indexOf("?") >= 0) {  //protection against embedding 'null' sql-text implicitly
            //clone ORIG-PreparedQuery
            expQuery = (AbstractDMLQuery) ((AbstractDMLQuery) m_ParserManager.handleStatement(queryExp, this, m_ParserCacheHash)).clone();
            String[] qTemplatePreparedFName;
            Object[] qTemplatePreparedFValues;
            // An ExternalEntry gives names and values directly; any other template is cast to
            // SQLQuery and its wrapped entry is turned into a packet through getGSEntry.
            if (template instanceof ExternalEntry) {
                qTemplatePreparedFName = ((ExternalEntry) template).getFieldsNames();
                qTemplatePreparedFValues = ((ExternalEntry) template).getFieldsValues();
            } else {
                EntryPacket eP = getGSEntry(((SQLQuery) template).getEntry());
                qTemplatePreparedFName = eP.m_FieldsNames;
                qTemplatePreparedFValues = eP.m_FieldsValues;
            }
            //prepare query clone
            ((AbstractDMLQuery) expQuery).setTemplatePreparedValues(qTemplatePreparedFName, qTemplatePreparedFValues);
        } else {
            //since SQL-text constant over n-invocations, PARSER-CACHING is needed !
            expQuery = (com.torvelio.jdbc.Query) m_ParserManager.handleStatement(queryExp, this, m_ParserCacheHash);
        }//else

        return expQuery;
    }

    private ResponsePacket executeSqlStatment(com.torvelio.jdbc.Query query, Transaction xtn) throws SQLException {
        ResponsePacket response = null;

        // Runs with the caller's transaction as given; the default substitution in
        // beforeSpaceAction only affects its return value, which prepareStatement does not use.
        response = query.executeOnSpace(this, xtn, m_ParserCacheHash);

        return response;
    }

    /**
     * Stored procedures use their expression verbatim; otherwise the text is action, " from ",
     * class name, an optional rownum limit and the expression. Example: "select *", class Person,
     * maxRows 10, expression "age>5" with hasWhereClause() true gives "select * from Person where
     * rownum<=10 and age>5"; with Integer.MAX_VALUE it gives "select * from Person where age>5".
     */
    private String buildQuery(String action, SQLQuery sqlQuery, int maxRows) {
        String query;

        if (sqlQuery.isStoredProcedure()) {
            query = sqlQuery.m_Expression;
        } else {
            StringBuffer sb = new StringBuffer(action + " from ");

            sb.append(sqlQuery.m_ClassName);

            // maxRows 1 gives "rownum=1", any smaller value up to Integer.MAX_VALUE - 1 gives
            // "rownum<=n", and Integer.MAX_VALUE adds no limit.
            if (maxRows == 1)
                sb.append(" where rownum=1");
            else if (maxRows < Integer.MAX_VALUE)
                sb.append(" where rownum<=" + maxRows);

            //in case expression is specified in sql-query, add it
            if (sqlQuery.m_Expression != null && sqlQuery.m_Expression.length() != 0) {
                // With a limit already written, the expression is joined with " and "; without one
                // it needs its own " where ". When hasWhereClause() is false the expression is
                // simply appended after a space.
                if (sqlQuery.hasWhereClause()) {
                    if (maxRows == Integer.MAX_VALUE)
                        sb.append(" where ");
                    else
                        sb.append(" and ");
                } else {
                    sb.append(" ");
                }

                sb.append(sqlQuery.m_Expression);
            }

            query = sb.toString();
        }

        return query;
    }

    /**
     * get EntryArray by sql template
     *
     * @param action <b>"select *", "select count(*)" or "delete"</b>
     */
    public Object executeSQLQuery(String action, SQLQuery template, Transaction xtn, int maxRows, boolean isGetResultValue) throws RemoteException {
        // Introduces the template's type first, so the type cache holds the class before the text
        // is parsed.
        introduceTemplate(template);

        String queryStr = null;
        try {
            queryStr = buildQuery(action, template, maxRows);

            com.torvelio.jdbc.Query query;

            query = prepareStatement(template, queryStr, xtn);

            // Only DML queries that return entries have array conversion turned off; value queries
            // such as count keep the default.
            if (query instanceof AbstractDMLQuery && !isGetResultValue)
                ((AbstractDMLQuery) query).setConvertResultToArray(false);

            ResponsePacket response = executeSqlStatment(query, xtn);
            //if exception not null then throw such exception
            if (response.getException() != null)
                throw response.getException();

            ResultEntry resultEntry = response.getResultEntry();
            Object[][] fieldValues = null;
            if (resultEntry != null)
                fieldValues = resultEntry.getFieldValues();

            // Value queries return the first column of the first row; countSQL relies on this for
            // count(*).
            if (isGetResultValue && fieldValues != null)
                return fieldValues[0][0];

            Entry[] resultEntryArr = new Entry[0];
            Collection resultSet = response.getResultSet();

            // The result set is used first; otherwise an ExternalEntry is built per row from the
            // selected names and values, using the class name and field types from the template's
            // type info.
            if (resultSet != null)
                resultEntryArr = (Entry[]) resultSet.toArray(resultEntryArr);
            else if (fieldValues != null) {
                //build resultArr from searched ResultSet of values
                resultEntryArr = new Entry[fieldValues.length];
                TypeTableEntry typeDesc = _proxyUtil.getTypeInfo(template.getEntry());
                for (int i = 0; i < resultEntryArr.length; i++) {
                    //ResultSet has at least ONE field specified
                    resultEntryArr[i] = new ExternalEntry(typeDesc.m_ClassName, //classname of superclass
                            fieldValues[i], //the 'select' field-values
                            resultEntry.getFieldNames(), //the 'select' field-names
                            typeDesc.m_FieldsTypes); //the 'select' field-types
                }
            }

            // Rows go back to user objects one by one unless the template itself is in external
            // form.
            if (!template.isExternalEntry()) {
                Entry[] entries = new Entry[resultEntryArr.length];
                for (int i = 0; i < entries.length; i++) {
                    entries[i] = getEntryFromExternalEntry(resultEntryArr[i]);
                }
                resultEntryArr = entries;
            }
            return resultEntryArr;
        } catch (Exception e) {
            throw new RemoteException("Failed to execute SQLQuery : [" + queryStr + "]", e);
        }
    }


    /**
     * implementation readSQLTemplate
     */

    public Entry readSQLTemplate(SQLQuery template, Transaction xtn) throws RemoteException {
        // maxRows 1 makes buildQuery add "rownum=1"; no match gives null, not an exception.
        Entry[] resultEntry = (Entry[]) executeSQLQuery("select *", template, xtn, 1 /*maxResults*/, false);
        if (resultEntry.length == 0)
            return null;
        return resultEntry[0];
    }


    /**
     * implementation getSQLTemplate
     */

    public Entry getSQLTemplate(SQLQuery template, Transaction xtn) throws RemoteException {
        String queryStr = null;

        // As in executeSQLQuery, the type is introduced before the text is parsed.
        introduceTemplate(template);

        try {
            // No row limit, since this builds a notify template rather than reading entries.
            queryStr = buildQuery("select *", template, Integer.MAX_VALUE);
            com.torvelio.jdbc.Query query;

            query = prepareStatement(template, queryStr, xtn);

            ((AbstractDMLQuery) query).setNotifyQuery(true);      //SQLQuery-for-Notify-Mode
            ((AbstractDMLQuery) query).setConvertResultToArray(false);  //DON'T ResultSet -> Entry[], NO-NEED
            // Validation runs after the notify and conversion settings are applied and before
            // execution.
            query.validateQuery(this, m_ParserCacheHash); //preValidation Override

            ResponsePacket response = executeSqlStatment(query, xtn);
            //if exception not null then throw such exception
            if (response.getException() != null)
                throw response.getException();


            // Returns the first entry of the raw result set without converting it back to a user
            // object.
            Entry[] resultEntry = (Entry[]) response.getResultSet().toArray(new Entry[0]);

            if (resultEntry == null || resultEntry.length == 0)
                return null;
            return resultEntry[0];
        } catch (Exception e) {
            throw new RemoteException("Failed to execute SQLQuery : [" + queryStr + "]", e);
        }
    }

    /**
     * Introduce the template to space.
     *
     * @param template
     * @throws RemoteException
     */
    private void introduceTemplate(SQLQuery template)
            throws RemoteException {
        //introduce the template class if required
        if (_proxyUtil.isTypeInfo(template.m_ClassName) != null)
            return;

        // The template's object is preferred over its entry; without either, the type cannot be
        // introduced and the call fails.
        Object entry = template.getObject() != null
                ? template.getObject() : template.getEntry();
        if (entry == null) {
            throw new IllegalArgumentException(
                    "Insufficient field-type information in ExternalEntry for class: " + template.m_ClassName
                            + ";\nTo appropriately introduce the ExternalEntry, construct it with it's field-names and field-types.");
        }

        // Reached only when the type is not yet cached; the object or entry, not the SQLQuery, is
        // passed to snapshot.
        snapshot(entry);
    }

    /**
     * JDBC selectCount implementation
     */

    public int countSQL(SQLQuery template, Transaction xtn) throws RemoteException {

        // No row limit and the value path, so the result is the single count cell unboxed from
        // Integer.
        return (Integer) executeSQLQuery("select count(*)", template, xtn, Integer.MAX_VALUE, true);
    }

    public Entry[] readMultSQLTemplate(SQLQuery template, Transaction xtn, int maxEntries)
            throws RemoteException {
        // maxEntries becomes the rownum limit; Integer.MAX_VALUE means no limit.
        return (Entry[]) executeSQLQuery("select *", template, xtn, maxEntries, false);
    }


    public Entry[] takeMultSQLTemplate(SQLQuery template, Transaction xtn, int maxEntries)
            throws RemoteException {
        // The "delete" action removes the matched rows and returns them, which is how take is done
        // through SQL.
        return (Entry[]) executeSQLQuery("delete", template, xtn, maxEntries, false);
    }

    /**
     * implementation takeSQLTemplate
     */

    public Entry takeSQLTemplate(SQLQuery template, Transaction xtn) throws RemoteException {

        // Same as readSQLTemplate but removing the match; no match gives null.
        Entry[] resultEntry = (Entry[]) executeSQLQuery("delete", template, xtn, 1 /*maxResults*/, false);
        if (resultEntry.length == 0)
            return null;

        return resultEntry[0];
    }

    /**
     * Runs on the template's external form and converts each result back unless the template
     * itself is external; a null result array is returned as is.
     */
    public Entry[] readMultRegExQuery(RegExQuery template, Transaction txn, boolean take, int maxEntries) throws RemoteException, TransactionException, UnusableEntryException {
        Entry[] entries;
        if (take)
            entries = takeMultiple(template.getExternalEntry(), txn, maxEntries);
        else
            entries = readMultiple(template.getExternalEntry(), txn, maxEntries);

        if (entries != null && !template.isExternalEntry()) {
            for (int i = 0; i < entries.length; i++) {
                entries[i] = getEntryFromExternalEntry(entries[i]);
            }
        }
        return entries;
    }

    public Entry readRegExQuery(RegExQuery template, Transaction txn, long timeout, boolean ifExists, boolean take) throws RemoteException, UnusableEntryException, TransactionException, InterruptedException {
        Entry result = null;
        // The two flags pick one of read, readIfExists, take or takeIfExists, all on the
        // template's external form.
        if (!ifExists && !take) {
            result = read(template.getExternalEntry(), txn, timeout);
        } else if (ifExists && !take) {
            result = readIfExists(template.getExternalEntry(), txn, timeout);
        } else if (!ifExists && take) {
            result = take(template.getExternalEntry(), txn, timeout);
        } else if (ifExists && take) {
            result = takeIfExists(template.getExternalEntry(), txn, timeout);
        }
        // Conversion runs even when result is null.
        if (!template.isExternalEntry()) {
            result = getEntryFromExternalEntry(result);
        }
        return result;
    }

    /**
     * Subclass hook that validates a local transaction and returns its lease.
     */
    abstract public long checkLocalXtnValidityAndGetLease(ServerTransaction xtnInternal) throws TransactionException;


    public Lease writeExternalizableEntry(IRemoteJSpace remoteJSpace, Object entry, Transaction txn, long lease, int modifiers)
            throws RemoteException, TransactionException {
        // Chosen once by runtime type; the same flag decides whether the entry is handed to
        // LeaseHelper.wrapLease below.
        final boolean isMetaData;
        if (entry instanceof IMetaDataEntry)
            isMetaData = true;
        else
            isMetaData = false;

        boolean isNoWriteLease = false;
        // Metadata entries without entry info take fifo and no-write-lease from both the entry and
        // the proxy and set bit 0x80; all other entries use only the proxy modes and set bit 2.
        // Example: a plain entry on a fifo proxy with modifiers 0 ends with 0x800 | 0x400 = 0xC00.
        if (isMetaData && !(((IMetaDataEntry) entry).__getEntryInfo() != null)) {
            final IMetaDataEntry metaEntry = (IMetaDataEntry) entry;
            if (metaEntry.isFifo() || this.isFifo())
                modifiers |= 0x800;

            // In this branch only the entry's own flag decides whether null is returned below;
            // proxy no-write-lease mode still sets 0x80.
            isNoWriteLease = metaEntry.isNOWriteLeaseMode();

            if (isNoWriteLease || this.isNOWriteLeaseMode() || Modifiers.isNoReturnValue(modifiers))
                modifiers |= 0x80;

        } else {
            isNoWriteLease = isNOWriteLeaseMode();
            if (isNoWriteLease)
                modifiers |= 2;
            if (isFifo())
                modifiers |= 0x800;
        }

        // externalizable entry modifier
        modifiers |= 0x400;

        // The write always reaches the remote space; isNoWriteLease only decides whether the
        // caller gets the wrapped lease or null.
        final Lease xtnlLease = LeaseHelper.wrapLease(
                remoteJSpace.write(entry, txn, lease, modifiers)
                , remoteJSpace
                , isMetaData ? (IMetaDataEntry) entry : null
        );

        if (isNoWriteLease)
            return null;

        return xtnlLease;
    }

    public Lease[] writeExternalizableEntry(IRemoteJSpace remoteJSpace, Object[] entries, Transaction txn, long lease, int modifiers)
            throws RemoteException, TransactionException {
        final boolean isMetaData;
        // Decided by the array's runtime type, not its elements: an Object[] holding metadata
        // entries takes the non-metadata path.
        if (entries instanceof IMetaDataEntry[])
            isMetaData = true;
        else
            isMetaData = false;

        // Unlike the single-entry method, only the proxy mode is used here and fifo comes only
        // from the proxy.
        boolean isNoWriteLease = isNOWriteLeaseMode();

        if (isMetaData) {
            if (isNoWriteLease || Modifiers.isNoReturnValue(modifiers))
                modifiers |= 0x80;
        } else {
            if (isNoWriteLease)
                modifiers |= 2;
        }

        if (isFifo())
            modifiers |= 0x800;


        // externalizable entry modifier
        modifiers |= 0x400;

        final Lease[] xtnlLeases = LeaseHelper.wrapLease(
                remoteJSpace.writeMultiple(entries, txn, lease, modifiers)
                , remoteJSpace
                , isMetaData ? (IMetaDataEntry[]) entries : null
        );

        // null replaces the whole array, not each lease.
        if (isNoWriteLease)
            return null;

        return xtnlLeases;
    }

    public IStubHandler getStubHandler() {
        return m_StubHandler;
    }

    public void setDefaultTransaction(Transaction txn) {
        this.m_defaultTxn = txn;
    }

    public IJSpaceContainer getContainer() {
        return m_ContainerProxy;
    }

    public static long getRandomRetryDelay() {
        // nextInt(1000) returns 0 to 999, so the delay is 1000 to 1999 ms; for example, 437 gives
        // 1437 ms.
        return DELAY_RETRY_TIME + _randomRetry.nextInt(DELAY_RETRY_TIME/*max bound*/);
    }

    public void setActionListener(ActionListener actionListener) {
        this._actionListener = actionListener;
    }

    public void sleepBeforeRetry() throws InterruptedException {
        // Each retry draws a new random delay, which spreads out retries from many clients.
        Thread.sleep(getRandomRetryDelay());
    }

    /**
     * Runs the lazy setup, notifies the listener and returns the transaction to use: a null
     * argument is replaced by m_defaultTxn, which may also be null.
     */
    public Transaction beforeSpaceAction(Transaction xtn) {
        if (!m_Initialized_Proxy_Completed) {
            abstractProxyInit();
        }

        if (_actionListener != null)
            _actionListener.action();    //notify the action listener

        return xtn == null ? m_defaultTxn : xtn;

    }

    /**
     * Handles TokenizedTemplate by it's tokenizer filed. 1. Gets the TokenQuery tokenizer field
     * name 2. If tokenizer field name is contained in the TypeTableEntry, then the corresponding
     * position is set in the TypeTableEntry field 'tokenizedFieldPosition', For the next 'calls' of
     * this method the position will be retrived. 3. 'tokenizedFieldPosition is filled with
     * position, only if one tokenized field exist inside the class TT-entry. 4. return position of
     * the tokenizer field.
     *
     * @return position of the tokenized field.
     */
    public int handleTokenizedTemplate(TokenQuery query, Entry template) {
        String tokenFName = query.getTokenizedFieldName();
        //		get these fields from the  type

        String classCodeBase;
        String className;

        // ExternalEntry templates resolve with this JVM's codebase property; other templates use
        // their class's RMI codebase annotation.
        classCodeBase = _codebase;
        if (template instanceof ExternalEntry) {
            className = ((ExternalEntry) template).m_ClassName;
        } else {
            classCodeBase = RMIClassLoader.getClassAnnotation(template.getClass());
            className = template.getClass().getName();
        }
        //build TableTypeEntry for this externalEntry  as a first introduction of this field
        TypeTableEntry ti =
                _proxyUtil.getTypeInfo(className, classCodeBase, template);

        String[] fieldsNames = null;
        int index = -1;

        // Null field names leave index at -1, which ends in the "does not contain" exception
        // below.
        fieldsNames = ti.getFieldsNames();
        if (fieldsNames != null) {
            // it is thus faster to detect whether there is one tokenized field and what is it's position.
            // otherwise if there are a few fields, check what field is named with tokenFName.
            index = ti.getTokenizedFieldPosition();

            for (int i = 0; index == -1 && i < fieldsNames.length; i++) {
                if (fieldsNames[i].equalsIgnoreCase(tokenFName)) {
                    String type = ti.m_FieldsTypes[i];
                    if (!type.equals(String.class.getName())) {
                        throw new InternalSpaceException("TokenQuery's tokenizer field '"
                                + tokenFName
                                + "' must be of type java.lang.String");
                    }
                    index = i;
                    ti.setTokenizedFieldPosition(index);
                }
            }
        }
        // The exact-case check rejects a cached position whose field name differs from the one
        // asked for. Example: position cached for "title" while a later query asks for "body"
        // throws here.
        if (index == -1) {
            throw new InternalSpaceException("TokenQuery's entry '"
                    + template.getClass().getName()
                    + "' does not contain '"
                    + tokenFName
                    + "' field");
        } else if (!fieldsNames[index].equals(tokenFName)) {
            throw new InternalSpaceException("TokenQuery allows only one tokenized field per class");
        }

        return index;
    }

    /**
     * set UpdateModifiers (attached to the current proxy)
     */
    public int setUpdateModifiers(int updateModifiers) {
        // Partial update is rejected only together with update-or-write; the previous value is
        // returned so the caller can restore it.
        if (UpdateModifiers.isUpdateOrWrite(updateModifiers) && UpdateModifiers.isPartialUpdate(updateModifiers))
            throw new RuntimeException("setUpdateMode:invalid update modifiers- PARTIAL Update cannot be specified with UPDATE_OR_WRITE ");

        final int oldUpdateModifiers = this.m_UpdateProxyModifiers;
        this.m_UpdateProxyModifiers = updateModifiers;
        return oldUpdateModifiers;
    }

    public int getUpdateModifiers() {
        return m_UpdateProxyModifiers;
    }

    /**
     * No check is done; the old value is returned for restoring.
     */
    public int setReadTakeModifiers(int readModifiers) {
        int oldProxyReadModifiers = this.m_ReadTakeProxyModifiers;
        this.m_ReadTakeProxyModifiers = readModifiers;
        return oldProxyReadModifiers;
    }

    public int getReadTakeModifiers() {
        return m_ReadTakeProxyModifiers;
    }

    public SpaceURL getURL() {
        return _spaceURL;
    }

    public void setURL(SpaceURL spaceURL) {
        this._spaceURL = spaceURL;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;

        // Any two direct proxies for the same space UUID are equal, whatever their subclass, modes
        // or security context.
        if (obj instanceof AbstractDirectSpaceProxy)
            return _uuid.equals(((AbstractDirectSpaceProxy) obj)._uuid);

        return false;
    }

    @Override
    public int hashCode() {
        return _hashCode;
    }

    @Override
    public String toString() {
        // Same text as getMemberName, built fresh on each call.
        return m_ContainerName + ":" + m_SpaceName;
    }


}
