/*
 * Keeps a local space filled with the entries of a remote space that match a set of view
 * templates, and serves client operations through listeners installed on a proxy action manager.
 * The constructor reads tuning properties and configures both spaces. It then calls
 * loadViewEntries, which registers one notification per template, keeps each registration lease
 * renewed and copies the current matching remote entries into the local space through cache.
 * Remote events arrive at notify(RemoteEvent) and either update or remove the local copy. When a
 * lease renewal fails, notify(LeaseRenewalEvent, long) releases the registrations, reconnects,
 * cleans the local space and reloads, with renewCounter marking which load generation a failure
 * belongs to.
 */
package com.torvelio.core.client.view;

import com.torvelio.core.DropClassException;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.IStubHandler;
import com.torvelio.core.LeaseProxy;
import com.torvelio.core.SecurityContext;
import com.torvelio.core.SpaceSecurityException;
import com.torvelio.core.client.AbstractDirectSpaceProxy;
import com.torvelio.core.client.AbstractSpaceProxy;
import com.torvelio.core.client.CacheException;
import com.torvelio.core.client.EntryArrivedRemoteEvent;
import com.torvelio.core.client.EntryInfo;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.FinderException;
import com.torvelio.core.client.IDirectSpaceProxy;
import com.torvelio.core.client.ISpaceProxy;
import com.torvelio.core.client.JSpaceProxyUtil;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.NotifyDelegator;
import com.torvelio.core.client.ProxyActionManager;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.TypeTableEntry;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.common.PostConverterProxyActionListener;
import com.torvelio.core.client.action.common.PreConvertProxyActionListener;
import com.torvelio.core.client.view.action.ViewSpaceCleanActionListener;
import com.torvelio.core.client.view.action.ViewSpaceClearActionListener;
import com.torvelio.core.client.view.action.ViewSpaceCountActionListener;
import com.torvelio.core.client.view.action.ViewSpaceNotifyActionListener;
import com.torvelio.core.client.view.action.ViewSpacePingActionListener;
import com.torvelio.core.client.view.action.ViewSpaceReadActionListener;
import com.torvelio.core.client.view.action.ViewSpaceReadIfExistsActionListener;
import com.torvelio.core.client.view.action.ViewSpaceReadMultipleActionListener;
import com.torvelio.core.client.view.action.ViewSpaceReplaceActionListener;
import com.torvelio.core.client.view.action.ViewSpaceSnapshotActionListener;
import com.torvelio.core.client.view.action.ViewSpaceTakeActionListener;
import com.torvelio.core.client.view.action.ViewSpaceTakeIfExistsActionListener;
import com.torvelio.core.client.view.action.ViewSpaceTakeMultipleActionListener;
import com.torvelio.core.client.view.action.ViewSpaceTwoEntryUpdateActionListener;
import com.torvelio.core.client.view.action.ViewSpaceUpdateActionListener;
import com.torvelio.core.client.view.action.ViewSpaceUpdateMultipleActionListener;
import com.torvelio.core.client.view.action.ViewSpaceWriteActionListener;
import com.torvelio.core.client.view.action.ViewSpaceWriteMultipleActionListener;
import com.torvelio.kernel.log.JProperties;
import com.torvelio.kernel.time.SystemTime;

import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicLong;

import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.server.TransactionManager;
import net.jini.id.Uuid;
import net.jini.lease.LeaseRenewalEvent;
import net.jini.lease.LeaseRenewalManager;

/**
 * LocalSpaceView is the local DCache view of the remote space. The local view
 * represents a subset of the space defined by a View.
 *
 */
public class LocalSpaceView
        extends AbstractSpaceProxy
        implements ISpaceProxy, RemoteEventListener {

    private final static Logger logger = Logger.getLogger("com.mileren.client");

    /**
     * Number of reconnection attempts, replaced in the constructor by the
     * dist-cache.retry-connections property when it is set.
     */
    public static final int DEFAULT_MAX_CONNECTION_RETRY = 3;

    private int maxConnectionRetry = DEFAULT_MAX_CONNECTION_RETRY;

    /**
     * Milliseconds slept after each FinderException while reconnecting; the
     * dist-cache.delay-between-retries property replaces it.
     */
    private long retryDelay = 5000;

    /**
     * The local space holds the cached copies; remoteSpace is reassigned when a reconnection looks
     * the space up again.
     */
    private IJSpace localSpace;
    private IJSpace remoteSpace;

    /**
     * Both thread limits are read from the engine.min_threads and engine.max_threads properties in
     * the constructor.
     */
    private int minThreads = 4;
    private int maxThreads = 64;

    //remote view
    private final View[] views;

    /**
     * Index-aligned with views: slot i holds the notification registration and lease renewal
     * manager for views[i], and each loadViewEntries call overwrites every slot.
     */
    private final NotifyDelegator[] notifyDelegators;
    private final LeaseRenewalManager[] leaseRenewalManagers;

    /**
     * Lease length in milliseconds (60 000) requested for each registration and used as the
     * renewal step.
     */
    private static final long leaseDuration = 60 * 1000;

    /**
     * Obtained once for the local space; a reconnection does not replace it.
     */
    private final LocalTransactionManager transactionManager;

    /**
     * Unique ID of the remote space, refreshed when the space is found again and shown by
     * toString.
     */
    private String cacheId;
    //remote space URL, used to look the space up again after a failure
    private String spaceUrl;
    /**
     * Load generation number; a renewal failure carrying a smaller number than the current value
     * is ignored.
     */
    private final AtomicLong renewCounter = new AtomicLong();

    /**
     * cacheName is kept as spaceUrl and later passed to SpaceFinder.find. The versionable argument
     * takes precedence over the dist-cache.versioned property; when both are null, optimistic
     * locking on the remote space is off.
     */
    public LocalSpaceView(IJSpace localSpace, IJSpace remoteSpace,
                          String cacheName, String versionable, View[] views)
            throws RemoteException, TransactionException, UnusableEntryException {
        JSpaceProxyUtil.setDcacheMode();
        this.localSpace = localSpace;
        this.remoteSpace = remoteSpace;
        this.spaceUrl = cacheName;

        // The cast requires getInstance to return a LocalTransactionManager for this local space.
        this.transactionManager =
                (LocalTransactionManager) LocalTransactionManager.getInstance(localSpace);

        // A null or empty view array throws CacheException before any registration is made.
        if (views == null || views.length == 0) {
            throw new CacheException("View templates must be provided when LocalSpaceView is created");
        } else {
            this.views = views;
        }

        notifyDelegators = new NotifyDelegator[this.views.length];
        leaseRenewalManagers = new LeaseRenewalManager[this.views.length];

        String localSpaceName = localSpace.getName();

        String versionableValue = versionable;
        if (versionableValue == null)
            versionableValue = JProperties.getSpaceProperty(localSpaceName, "dist-cache.versioned", null);

        String retryString = JProperties.getSpaceProperty(localSpaceName, "dist-cache.retry-connections", null);
        String retryDelayString = JProperties.getSpaceProperty(localSpaceName, "dist-cache.delay-between-retries", null);
        String minThreadsString = JProperties.getSpaceProperty(localSpaceName, "engine.min_threads", null);
        String maxThreadsString = JProperties.getSpaceProperty(localSpaceName, "engine.max_threads", null);

        // A property that is not a number makes the constructor throw NumberFormatException.
        maxConnectionRetry = retryString != null ? Integer.parseInt(retryString) : maxConnectionRetry;
        retryDelay = retryDelayString != null ? Long.parseLong(retryDelayString) : retryDelay;
        minThreads = minThreadsString != null ? Integer.parseInt(minThreadsString) : minThreads;
        maxThreads = maxThreadsString != null ? Integer.parseInt(maxThreadsString) : maxThreads;

        // Boolean.parseBoolean gives true only for "true" in any case, so a value such as "yes"
        // turns versioning off.
        boolean versionedValue = versionableValue != null ? Boolean.parseBoolean(versionableValue) : false;
        this.remoteSpace.setOptimisticLocking(versionedValue);
        this.remoteSpace.setNOWriteLeaseMode(false);

        // Unlike the remote space, the local space always runs with optimistic locking and without
        // write leases, whatever the versioning setting.
        this.localSpace.setNOWriteLeaseMode(true);
        this.localSpace.setOptimisticLocking(true);

        IJSpace remSpaceRef = this.remoteSpace;
        // The remote proxy must be an IDirectSpaceProxy, or this cast fails and the constructor
        // throws.
        cacheId = ((IDirectSpaceProxy) remSpaceRef).getRemoteJSpace().getUniqueID();

        // Loading runs last, so every field is set before the first remote event can arrive.
        loadViewEntries();
    }

    /**
     * Each operation gets a chain of listeners. Read, take, update and write operations, including
     * their if-exists and multiple forms, place the view listener between a pre-converter and a
     * post-converter; the remaining operations use the view listener alone. Read and take use the
     * READ conversion type with a default post-converter, while update and write pass their own
     * type to both converters.
     */
    public void initializeActionManager(ProxyActionManager proxyActionManager) {
        proxyActionManager.setCleanActionListeners(new ProxyActionListener[]{new ViewSpaceCleanActionListener()});
        proxyActionManager.setClearActionListeners(new ProxyActionListener[]{new ViewSpaceClearActionListener()});
        proxyActionManager.setCountActionListeners(new ProxyActionListener[]{new ViewSpaceCountActionListener()});
        proxyActionManager.setNotifyActionListeners(new ProxyActionListener[]{new ViewSpaceNotifyActionListener()});
        proxyActionManager.setPingActionListeners(new ProxyActionListener[]{new ViewSpacePingActionListener()});
        proxyActionManager.setReadActionListeners(new ProxyActionListener[]{new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ, false), new ViewSpaceReadActionListener(), new PostConverterProxyActionListener()});
        proxyActionManager.setReadIfExistsActionListeners(new ProxyActionListener[]{new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ, false), new ViewSpaceReadIfExistsActionListener(), new PostConverterProxyActionListener()});
        proxyActionManager.setReadMultipleActionListeners(new ProxyActionListener[]{new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ, false), new ViewSpaceReadMultipleActionListener(), new PostConverterProxyActionListener()});
        proxyActionManager.setReplaceActionListeners(new ProxyActionListener[]{new ViewSpaceReplaceActionListener()});
        proxyActionManager.setSnapshotActionListener(new ProxyActionListener[]{new ViewSpaceSnapshotActionListener()});
        proxyActionManager.setTakeActionListener(new ProxyActionListener[]{new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ, false), new ViewSpaceTakeActionListener(), new PostConverterProxyActionListener()});
        proxyActionManager.setTakeIfExistsActionListener(new ProxyActionListener[]{new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ, false), new ViewSpaceTakeIfExistsActionListener(), new PostConverterProxyActionListener()});
        proxyActionManager.setTakeMultipleActionListeners(new ProxyActionListener[]{new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ, false), new ViewSpaceTakeMultipleActionListener(), new PostConverterProxyActionListener()});
        proxyActionManager.setTwoEntryUpdateActionListeners(new ProxyActionListener[]{new ViewSpaceTwoEntryUpdateActionListener()});
        proxyActionManager.setUpdateActionListeners(new ProxyActionListener[]{new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.UPDATE, false), new ViewSpaceUpdateActionListener(), new PostConverterProxyActionListener(PostConverterProxyActionListener.ConvertOpType.UPDATE)});
        proxyActionManager.setUpdateMultipleActionListeners(new ProxyActionListener[]{new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.UPDATE, false), new ViewSpaceUpdateMultipleActionListener(), new PostConverterProxyActionListener(PostConverterProxyActionListener.ConvertOpType.UPDATE)});
        proxyActionManager.setWriteActionListeners(new ProxyActionListener[]{new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.WRITE, false), new ViewSpaceWriteActionListener(), new PostConverterProxyActionListener(PostConverterProxyActionListener.ConvertOpType.WRITE)});
        proxyActionManager.setWriteMultipleActionListenres(new ProxyActionListener[]{new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.WRITE, false), new ViewSpaceWriteMultipleActionListener(), new PostConverterProxyActionListener(PostConverterProxyActionListener.ConvertOpType.WRITE)});


    }

    public IJSpace getRemoteSpace() {
        return remoteSpace;
    }

    public IJSpace getLocalSpace() {
        return localSpace;
    }

    /**
     * @return Returns the cacheId.
     */
    public String getCacheId() {
        return cacheId;
    }

    /**
     * Registers for notifications on each view template, keeps the
     * registration leases renewed and fills the local space with the
     * matching remote entries.
     */
    private void loadViewEntries()
            throws RemoteException, TransactionException, UnusableEntryException {
        // The counter is advanced before the listener is built, so the listener carries this
        // load's generation number.
        long lastRenewCounter = renewCounter.incrementAndGet();

        // One listener is shared by all leases of this load.
        LeaseRenewListener renewListener =
                new LeaseRenewListener(this, lastRenewCounter);

        // The registration is made before readMultiple reads the snapshot, so a change made while
        // the snapshot is read still reaches notify; cache uses update, so an entry that arrives
        // both ways is overwritten rather than stored twice.
        for (int i = 0; i < views.length; i++) {
            // 7 is the notify type mask of the registration
            notifyDelegators[i] =
                    new NotifyDelegator(remoteSpace, views[i], null, this, leaseDuration, null, true, 7);

            Lease lease = notifyDelegators[i].getEventRegistration().getLease();

            leaseRenewalManagers[i] = new LeaseRenewalManager();
            // Renews until Lease.FOREVER in steps of leaseDuration, and reports a failed renewal
            // to renewListener.
            leaseRenewalManagers[i].renewUntil(lease, Lease.FOREVER, leaseDuration, renewListener);

            // Integer.MAX_VALUE with no transaction reads every remote entry currently matching
            // this template.
            Entry[] entries = remoteSpace.readMultiple(views[i], null, Integer.MAX_VALUE);
            for (Entry entry : entries)
                cache(entry);
        }
    }

    /**
     * Notify types 1 and 2 update the local copy, types 4 and 8 take it from the local space with
     * a zero timeout, and any other type is ignored. The cast sits outside the try, so an event of
     * another class throws ClassCastException to the caller, while failures inside the try are
     * only logged at FINE.
     */
    public void notify(RemoteEvent theEvent) {
        //from remote
        EntryArrivedRemoteEvent event = (EntryArrivedRemoteEvent) theEvent;
        try {
            ExternalEntry entry = event.getExternalEntry();
            switch (event.getNotifyType()) {
                case 1:
                case 2:
                    cache(entry);
                    break;
                case 4:
                case 8:
                    localSpace.take(entry, null, 0);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, "takeLocals: ", e);
        }
    }

    /**
     * Takes the matching local copy with no transaction and a zero timeout; any failure is logged
     * at FINE and not rethrown.
     */
    public void takeLocal(ExternalEntry entry) {
        try {
            localSpace.take(entry, null, 0);
        } catch (Exception e) {
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, "takeLocals: ", e);
        }
    }

    /**
     * An ExternalEntry supplies its UID, version and time-to-live directly. Any other object is
     * looked up by class name in the type table of the remote proxy, which must be an
     * AbstractDirectSpaceProxy, and must itself be an Entry for the final cast to succeed.
     */
    public EntryInfo getEntryInfo(Object o) {
        if (o instanceof ExternalEntry) {
            ExternalEntry entry = (ExternalEntry) o;
            return new EntryInfo(entry.m_UID, entry.m_VersionID, entry.m_TimeToLive);
        }

        IJSpace remSpaceRef = remoteSpace;
        AbstractDirectSpaceProxy proxy = (AbstractDirectSpaceProxy) remSpaceRef;
        TypeTableEntry info = proxy._proxyUtil.isTypeInfo(o.getClass().getName());
        return JSpaceProxyUtil.getEntryInfo((Entry) o, info);
    }

    /**
     * Writes or overwrites the local copy with the entry's own time-to-live and a zero timeout, so
     * the cached copy expires along with the remote one.
     */
    public void cache(Object entry) {
        EntryInfo entryInfo = getEntryInfo(entry);

        // Failures are swallowed because a notify thread and the reconnection thread can touch the
        // same entry at once.
        try {
            // 4096: update modifiers of the local update
            localSpace.update(entry, null,
                    entryInfo.m_TimeToLive, 0, 4096);
        } catch (Exception e) {
            //this can happen because of notify thread concurrent to the
            // failover thread
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, "cache(): Ignore because of notify concurrency", e);
        }
    }

    /**
     * The result is index-aligned with the input, and an empty array gives an empty array.
     */
    public String[] stripUIDsFromEntries(Entry[] entries) {
        String[] retArray = new String[entries.length];
        for (int i = 0; i < entries.length; i++) {
            EntryInfo entryInfo = getEntryInfo(entries[i]);
            retArray[i] = entryInfo.m_UID;
        }
        return retArray;
    }

    /**
     * Called when a lease renewal fails. The method is synchronized, so only one reconnection runs
     * at a time. For example, the first load sets the counter to 1; when its failure reloads, the
     * counter becomes 2, so a second failure event still carrying 1 returns at once.
     */
    synchronized public void notify(LeaseRenewalEvent event, long renewCount) {
        if (renewCounter.get() > renewCount) {
            //other thread is already handling this
            //ignore event
            return;
        }

        if (logger.isLoggable(Level.FINE))
            logger.fine("LRM: Failed to renew lease.");

        try {
            Lease lease = event.getLease();
            if (logger.isLoggable(Level.FINE)) {
                LeaseProxy leaseProxy = (LeaseProxy) lease;

                logger.fine("LeaseRenewalEvent: \n" +
                        " class name: " + leaseProxy.getClassname() +
                        "\n uid: " + leaseProxy.getUID() +
                        "\n expiration: " + leaseProxy.getExpiration() +
                        "\n left " + (SystemTime.timeMillis() - leaseProxy.getExpiration()) +
                        "\n event cause: " + event.getException() + "\n"
                );
            }

            // Releases the old registrations first, so they stop renewing and delivering events
            // before new ones are made.
            releaseResources();

            boolean connected = false;
            int count = 0;
            boolean pingFailed = false;

            // The first attempt pings the current proxy. A RemoteException sets pingFailed, so
            // later attempts look the space up through SpaceFinder, and it resets count to 0,
            // which gives the lookup a full budget. With the default of 3, a failed ping is
            // followed by up to three lookups, each failure sleeping retryDelay (5000 ms).
            while (!connected && count++ < maxConnectionRetry) {
                try {
                    if (!pingFailed) {
                        remoteSpace.ping();
                    } else {
                        // The versioning setting of the old proxy is copied to the new one, and
                        // cacheId is refreshed from the space that was found.
                        boolean versioned = remoteSpace.isOptimisticLockingEnabled();
                        remoteSpace = (IJSpace) SpaceFinder.find(spaceUrl);
                        remoteSpace.setOptimisticLocking(versioned);
                        remoteSpace.setNOWriteLeaseMode(false);
                        cacheId = ((IDirectSpaceProxy) remoteSpace).getRemoteJSpace().getUniqueID();
                    }
                    connected = true;
                } catch (FinderException fe) {
                    if (logger.isLoggable(Level.FINE))
                        logger.log(Level.FINE, "SpaceFinder Retry: " + count, fe);
                    Thread.sleep(retryDelay);
                } catch (RemoteException e) {
                    count = 0;

                    pingFailed = true;
                    if (logger.isLoggable(Level.FINE))
                        logger.log(Level.FINE, "Ping failed to : " + spaceUrl, e);
                }
            }

            // This CacheException, like an InterruptedException from the sleep, is caught by the
            // outer catch and only logged, which leaves the view with no registrations.
            if (!connected)
                throw new CacheException("_remoteSpace [" + spaceUrl +
                        "] is not accessible. Giving up after trying " + maxConnectionRetry + " times.");

            // Cleaning removes the stale local copies before the reload writes fresh ones.
            localSpace.clean();
            loadViewEntries();

            if (logger.isLoggable(Level.FINE))
                logger.fine("Reinitialized successfully.");
        } catch (Exception e) {
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, "Failed to initialize space", e);
        }
    }

    /**
     * This method and the settings that follow act on the current remote proxy, so after a
     * reconnection they reflect the space that was found again.
     */
    public String getName() {
        return remoteSpace.getName();
    }

    public Object getAdmin()
            throws RemoteException {
        return remoteSpace.getAdmin();
    }

    public void setSecurityContext(SecurityContext securityContext)
            throws SpaceSecurityException, RemoteException {
        remoteSpace.setSecurityContext(securityContext);
    }

    public boolean isSecured() {
        return remoteSpace.isSecured();
    }

    public void setOptimisticLocking(boolean versionChecks) {
        remoteSpace.setOptimisticLocking(versionChecks);
    }

    public boolean isOptimisticLockingEnabled() {
        return remoteSpace.isOptimisticLockingEnabled();
    }

    public boolean isEmbedded() {
        return remoteSpace.isEmbedded();
    }

    public TransactionManager getTransactionManager() {
        return transactionManager;
    }

    public String toString() {
        return localSpace.getName() + "-ID" + cacheId;
    }

    public void setFifo(boolean fifo) {
        remoteSpace.setFifo(fifo);
    }

    public boolean isFifo() {
        return remoteSpace.isFifo();
    }

    /**
     * Does nothing: the remote write-lease mode stays as the constructor set it, and the local
     * space stays in no-write-lease mode.
     */
    public void setNOWriteLeaseMode(boolean noWriteLeaseMode) {
    }

    public boolean isNOWriteLeaseMode() {
        return remoteSpace.isNOWriteLeaseMode();
    }

    public void dropClass(String className)
            throws RemoteException, DropClassException {
        remoteSpace.dropClass(className);
    }

    public IStubHandler getStubHandler() {
        return remoteSpace.getStubHandler();
    }

    public Uuid getReferentUuid() {
        return remoteSpace.getReferentUuid();
    }

    public IJSpaceContainer getContainer() {
        return remoteSpace.getContainer();
    }

    public void setDefaultTransaction(Transaction txn) {
        remoteSpace.setDefaultTransaction(txn);
    }

    /**
     * The update and read/take modifiers go to the local space, unlike the remote-facing settings
     * above.
     */
    public int setUpdateModifiers(int updateModifiers) {
        return localSpace.setUpdateModifiers(updateModifiers);
    }

    public int getUpdateModifiers() {
        return localSpace.getUpdateModifiers();
    }

    public int setReadTakeModifiers(int readTakeModifiers) {
        return localSpace.setReadTakeModifiers(readTakeModifiers);
    }

    public int getReadTakeModifiers() {
        return localSpace.getReadTakeModifiers();
    }

    /**
     * Releases the registrations and renewal managers when the object is collected, then runs the
     * superclass finalizer.
     */
    public void finalize() throws Throwable {
        releaseResources();

        super.finalize();
    }

    /**
     * Releases references and space resources.
     */
    private void releaseResources() {
        // Release lease renewal managers
        for (LeaseRenewalManager leaseRenewalManager : leaseRenewalManagers)
            leaseRenewalManager.clear();


        // Each delegator is closed so that its registration no longer delivers events to this
        // view.
        if (notifyDelegators != null) {
            //close notifications registrations
            for (NotifyDelegator notifyDelegator : notifyDelegators)
                notifyDelegator.close();
        }
    }

    /**
     * Returns the URL of the current remote proxy, which changes if a reconnection finds the space
     * again.
     */
    @Override
    public SpaceURL getURL() {
        return remoteSpace.getURL();
    }
}
