/*
 * Routes space operations to the members of a cluster. The action listeners installed by
 * initializeActionManager call the per-member operations, each of which loops:
 * prepareForMethodCall picks a member, the remote call runs, and handleFailedMethod marks the
 * member failed, until one answers or none is left. ensureClusterInit lazily builds the member URL
 * table, the failed-member map and the load balancer, and must run before any routing. Broadcasts
 * are decided by isBroadcastingPossible and run by broadcastMain. Multiple writes and updates are
 * split by the prepareForScattering methods and joined by the gather methods. Local transactions
 * stay pinned to their first member.
 */
package com.torvelio.core.cluster;

import com.mileren.events.GSEventRegistration;
import com.mileren.events.ManagedRemoteEventListener;
import com.mileren.events.NotifyInfo;
import com.mileren.lrmi.RemoteStub;
import com.mileren.util.ClassUtils;
import com.torvelio.core.AnswerPacket;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.IStubHandler;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.LeaseContext;
import com.torvelio.core.LeaseProxy;
import com.torvelio.core.SecurityContext;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.TemplatePacket;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.AbstractDirectSpaceProxy;
import com.torvelio.core.client.Answer;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.ExternalizableTransaction;
import com.torvelio.core.client.GSServerTransaction;
import com.torvelio.core.client.IJSpaceProxyListener;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.Modifiers;
import com.torvelio.core.client.ProxyActionManager;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.common.PostConverterProxyActionListener;
import com.torvelio.core.client.action.common.PreConvertProxyActionListener;
import com.torvelio.core.client.action.common.QueryResolverActionListener;
import com.torvelio.core.cluster.action.ClusterSpaceCancelAllLeaseActionListener;
import com.torvelio.core.cluster.action.ClusterSpaceCancelLeaseActionListener;
import com.torvelio.core.cluster.action.ClusterSpaceCleanActionListener;
import com.torvelio.core.cluster.action.ClusterSpaceClearActionListener;
import com.torvelio.core.cluster.action.ClusterSpaceCountActionListener;
import com.torvelio.core.cluster.action.ClusterSpaceNotifyActionListener;
import com.torvelio.core.cluster.action.ClusterSpacePingActionListener;
import com.torvelio.core.cluster.action.ClusterSpaceReadActionListener;
import com.torvelio.core.cluster.action.ClusterSpaceReadIfExistsActionListener;
import com.torvelio.core.cluster.action.ClusterSpaceReadMultipleActionListener;
import com.torvelio.core.cluster.action.ClusterSpaceRenewAllLeaseActionListener;
import com.torvelio.core.cluster.action.ClusterSpaceRenewLeaseActionListener;
import com.torvelio.core.cluster.action.ClusterSpaceReplaceActionListener;
import com.torvelio.core.cluster.action.ClusterSpaceSnapshotActionListener;
import com.torvelio.core.cluster.action.ClusterSpaceTakeActionListener;
import com.torvelio.core.cluster.action.ClusterSpaceTakeIfExistsActionListener;
import com.torvelio.core.cluster.action.ClusterSpaceTakeMultipleActionListener;
import com.torvelio.core.cluster.action.ClusterSpaceTwoEntryUpdateActionListener;
import com.torvelio.core.cluster.action.ClusterSpaceUpdateActionListener;
import com.torvelio.core.cluster.action.ClusterSpaceUpdateMultipleActionListener;
import com.torvelio.core.cluster.action.ClusterSpaceWriteActionListener;
import com.torvelio.core.cluster.action.ClusterSpaceWriteMultipleActionListener;
import com.torvelio.core.cluster.dynamic.DynamicLoadBalanceImpl;
import com.torvelio.core.cluster.dynamic.NotLogicOwnerException;
import com.torvelio.core.cluster.dynamic.kernel.IDynamicRemoteJSpace;
import com.torvelio.core.lease.ClusterProxyLease;
import com.torvelio.core.lease.ClusterProxyNotifyLease;
import com.torvelio.core.lease.ClusterProxyWriteLease;
import com.torvelio.kernel.IConsumerObject;
import com.torvelio.kernel.WorkingGroup;
import com.torvelio.kernel.time.SystemTime;
import com.torvelio.map.Envelope;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.MarshalException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.rmi.UnknownHostException;
import java.rmi.UnmarshalException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.id.Uuid;
import net.jini.space.InternalSpaceException;

/**
 * Proxy to a clustered space: it routes each operation to a member of the cluster through the
 * cluster policy's load balancer. This part holds what the rest of the program reaches of it:
 * the cluster policy and load balancer, the member proxies by name, the member each transaction
 * was routed to, and the types the cluster operations share. The operation chains are the
 * core.cluster.action listeners; they call the per-member operations below (readBasic,
 * countBasic ...), which pick the member through the load balancer, fail over to the next member
 * when one stops answering, and run broadcasts over all the targets of the broadcast info.
 */
public class JSpaceClusteredProxy extends AbstractDirectSpaceProxy {
    private static final long serialVersionUID = 1L;

    /** the cluster policy the proxy routes by */
    protected ClusterPolicy _clusterPolicy;

    /** the load balancer built from the cluster policy */
    protected transient ILoadBalance _loadBalancer;

    /** member proxies by member name, in the cluster's member order */
    protected final Map<String, LBProxyHolder> _memberProxies =
            Collections.synchronizedMap(new LinkedHashMap<String, LBProxyHolder>());

    /** the member each open transaction was routed to */
    private transient Map<Transaction, XtnProxyHolder> _xtnProxies;

    /**
     * The load balancer and member tables are left unbuilt here. They come from init or from the
     * first call that needs routing.
     */
    public JSpaceClusteredProxy(IJSpaceContainer containerProxy, IRemoteJSpace spaceStub, Uuid uuid,
                                   String containerName, String spaceName, boolean securedSpace,
                                   IStubHandler stubHandler, int serializationType, int implicitNumOfIndexes,
                                   JSpaceAttributes spaceAttributes, ClusterPolicy clusterPolicy) {
        super(containerProxy, spaceStub, uuid, containerName, spaceName, securedSpace, stubHandler,
                serializationType, implicitNumOfIndexes, spaceAttributes);
        _clusterPolicy = clusterPolicy;
    }

    public ClusterPolicy getClusterPolicy() {
        return _clusterPolicy;
    }

    public ILoadBalance getLoadBalancer() {
        // The balancer is built on first access. With no cluster policy it stays whatever
        // setLoadBalancer gave, possibly null.
        if (_loadBalancer == null && _clusterPolicy != null)
            ensureClusterInit();
        return _loadBalancer;
    }

    public void setLoadBalancer(ILoadBalance loadBalancer) {
        // A balancer set before ensureClusterInit runs is kept, because that method creates one
        // only when none is set; the member URL table is still built.
        _loadBalancer = loadBalancer;
    }

    /**
     * @return the broadcast condition the load balancer applies to the operation type
     */
    public LoadBalancingPolicy.BroadcastCondition getLoadBalanceBroadcastCondition(int operationType) {
        // Reads _loadBalancer directly, without ensureClusterInit, so the balancer must already
        // exist from init or getLoadBalancer. A type with no broadcast info gives null.
        LoadBalanceBroadcastInfo info = _loadBalancer.getLoadBalanceBroadcastInfo(operationType);
        return info == null ? null : info.getDependsOn();
    }

    /**
     * Changes the broadcast condition of the operation type.
     *
     * @return the broadcast info now in force
     */
    public LoadBalanceBroadcastInfo setLoadBalanceBroadcastCondition(LoadBalancingPolicy.BroadcastCondition condition,
                                                                     int operationType) {
        // Delegates to the balancer, which holds the per-type broadcast infos.
        // isBroadcastingPossible and getLeaseBroadcastInfo read those infos anew on every call.
        return _loadBalancer.setLoadBalanceBroadcastCondition(condition, operationType);
    }

    /** Adds (or replaces) the proxy of a cluster member. */
    public void addMemberProxy(LBProxyHolder holder) {
        // Keyed by member name, so a second holder for the same member replaces the first. The
        // LinkedHashMap keeps the member's original position on replacement.
        _memberProxies.put(holder.m_MemberName, holder);
    }

    /**
     * @return the remote space of the named member (found at its URL when not connected yet), or
     *         null when the member is unknown or cannot be reached
     */
    public IRemoteJSpace getTargetSpaceProxyByMemberName(String memberName) {
        // ensureClusterInit must come first, because connectMember reads _memberURLs and
        // ensureClusterInit is what builds it.
        ensureClusterInit();
        return connectMember(memberName);
    }

    /**
     * @return the remote spaces of all known members
     */
    public IRemoteJSpace[] getTargetSpaceMemberProxies() {
        // Members whose m_rj was cleared by memberFailed are skipped. The array holds only the
        // members the proxy currently holds a remote space for.
        ArrayList<IRemoteJSpace> result = new ArrayList<IRemoteJSpace>();
        // Iterating a synchronized map needs its lock. Without it, a concurrent addMemberProxy
        // could break the iteration.
        synchronized (_memberProxies) {
            for (LBProxyHolder holder : _memberProxies.values())
                if (holder.m_rj != null)
                    result.add(holder.m_rj);
        }
        return result.toArray(new IRemoteJSpace[result.size()]);
    }

    /**
     * Records the member a transaction was routed to; its later operations, prepare, commit and
     * abort go to the same member.
     */
    public void setTargetSpaceForTransaction(Transaction txn, LBProxyHolder member) {
        synchronized (this) {
            // The table is created lazily as a WeakHashMap, so a transaction no longer referenced
            // elsewhere drops out without an explicit remove.
            if (_xtnProxies == null)
                _xtnProxies = new WeakHashMap<Transaction, XtnProxyHolder>();
            // Only the member name and remote space are kept; the holder's URL is not stored.
            _xtnProxies.put(txn, new XtnProxyHolder(member.m_MemberName, member.m_rj));
        }
    }

    /**
     * @param txn    the transaction
     * @param remove true when the transaction ends: the routing is forgotten
     * @return the remote space of the member the transaction was routed to, or null when it
     *         was routed nowhere yet
     */
    public IRemoteJSpace getTargetSpaceForTransaction(Transaction txn, boolean remove) {
        // Uses the same lock as setTargetSpaceForTransaction and prepareForMethodCall, since a
        // WeakHashMap is not thread-safe on its own.
        synchronized (this) {
            if (_xtnProxies == null)
                return null;
            XtnProxyHolder holder = remove ? _xtnProxies.remove(txn) : _xtnProxies.get(txn);
            return holder == null ? null : holder.m_rj;
        }
    }

    // ---- operations of the cluster action listeners and broadcast packets ----

    /** ms a member that failed is left out before it is tried again */
    private static final long MEMBER_RETRY_INTERVAL = 5000;
    /** threads of the worker group running the parallel parts of broadcasts and scatters */
    private static final int PARALLEL_MIN_THREADS = 2;
    /**
     * getParallelProxyWG passes both thread bounds when it first creates the worker group.
     */
    private static final int PARALLEL_MAX_THREADS = 64;

    /**
     * true: a take with a timeout registers the proxy's listener with the space even without a
     * transaction, so the space can check the proxy is alive before it removes the entry.
     */
    public boolean m_VerifyProxyAliveBeforeTake;

    /** the member names and their URLs, from the load-balancing and fail-over policies */
    private transient Map<String, Object> _memberURLs;
    /** the members found failed, with the time they failed */
    private transient Map<String, Long> _failedMembers;
    /**
     * createAnswer fills this table by answer id, and internalRead removes each answer once its
     * result is known. The Listener made in createListener is built over this same table.
     */
    private transient Hashtable<Integer, Answer> _answerTable;
    /**
     * Incremented under the proxy's lock in createAnswer, so the first id is 1. That leaves 0 as
     * the id internalRead sends when no answer is registered.
     */
    private transient int _answerId;
    private transient Listener _listener;
    /**
     * The exported stub of _listener, made once and reused for every member outside this JVM.
     */
    private transient IJSpaceProxyListener _exportedListener;
    /**
     * Created and started on first use by getParallelProxyWG.
     */
    private transient WorkingGroup<IExecutionPacket> _parallelProxyWG;
    /**
     * Created in ensureClusterInit and handed out through getSequentialBroadcastRR.
     */
    private transient AtomicInteger _sequentialBroadcastRR;
    /** lease groups of one member each, when the load balancer has no broadcast info */
    private transient LoadBalanceBroadcastInfo _memberLeaseInfo;

    /**
     * The clustered proxy of a space member: it keeps the member's settings and reaches the
     * other members through the member's cluster policy.
     *
     * @param memberProxy    the member's own proxy
     * @param spaceAttributes the member's space attributes
     */
    public static JSpaceClusteredProxy create(AbstractDirectSpaceProxy memberProxy, JSpaceAttributes spaceAttributes,
                                              ClusterPolicy clusterPolicy) {
        String spaceName = memberProxy.getName();
        String memberName = memberProxy.getMemberName();
        // The member name must end with the space name preceded by one separator character.
        // Example: member name "node1.sp" with space name "sp" gives 8 - 2 - 1 = 5 characters, so
        // the container name is "node1".
        String containerName = memberName.substring(0, memberName.length() - spaceName.length() - 1);
        // The clustered proxy shares the member proxy's remote space, uuid and stub handler. That
        // is why connectMember reaches this proxy's own member through getRemoteJSpace.
        JSpaceClusteredProxy proxy = new JSpaceClusteredProxy(memberProxy.getContainer(), memberProxy.getRemoteJSpace(),
                memberProxy.getReferentUuid(), containerName, spaceName, memberProxy.isSecured(),
                memberProxy.getStubHandler(), memberProxy.getSerializationType(),
                memberProxy.getImplicitNumOfIndexes(), spaceAttributes, clusterPolicy);
        // URL and finder URL are copied after construction because the constructor takes neither.
        proxy.setURL(memberProxy.getURL());
        proxy.setFinderURL(memberProxy.getFinderURL());
        return proxy;
    }

    /**
     * The single-space chains with the cluster listeners in place of the single-space ones. The
     * pre-converter does not hand Externalizable objects through as they are: a clustered proxy
     * always routes entry packets.
     */
    @Override
    protected void initializeActionManager(ProxyActionManager actionManager) {
        // Chains that take a template start with QueryResolverActionListener and a READ
        // pre-converter. Chains that return entries end with a PostConverterProxyActionListener.
        // Clean, ping, replace, two-entry update and the four lease chains hold only their cluster
        // listener.
        actionManager.setCleanActionListeners(new ProxyActionListener[]{new ClusterSpaceCleanActionListener()});

        actionManager.setClearActionListeners(new ProxyActionListener[]{new QueryResolverActionListener(),
                new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ, false),
                new ClusterSpaceClearActionListener()});

        actionManager.setCountActionListeners(new ProxyActionListener[]{new QueryResolverActionListener(),
                new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ, false),
                new ClusterSpaceCountActionListener()});

        actionManager.setNotifyActionListeners(new ProxyActionListener[]{new QueryResolverActionListener(),
                new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ, false),
                new ClusterSpaceNotifyActionListener()});

        actionManager.setPingActionListeners(new ProxyActionListener[]{new ClusterSpacePingActionListener()});

        actionManager.setReadActionListeners(new ProxyActionListener[]{new QueryResolverActionListener(),
                new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ, false),
                new ClusterSpaceReadActionListener(),
                new PostConverterProxyActionListener()});

        actionManager.setReadIfExistsActionListeners(new ProxyActionListener[]{new QueryResolverActionListener(),
                new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ, false),
                new ClusterSpaceReadIfExistsActionListener(),
                new PostConverterProxyActionListener()});

        actionManager.setReadMultipleActionListeners(new ProxyActionListener[]{new QueryResolverActionListener(),
                new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ, false),
                new ClusterSpaceReadMultipleActionListener(),
                new PostConverterProxyActionListener()});

        actionManager.setReplaceActionListeners(new ProxyActionListener[]{new ClusterSpaceReplaceActionListener()});

        actionManager.setSnapshotActionListener(new ProxyActionListener[]{new QueryResolverActionListener(),
                new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ, false),
                new ClusterSpaceSnapshotActionListener()});

        actionManager.setTakeActionListener(new ProxyActionListener[]{new QueryResolverActionListener(),
                new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ, false),
                new ClusterSpaceTakeActionListener(),
                new PostConverterProxyActionListener()});

        actionManager.setTakeIfExistsActionListener(new ProxyActionListener[]{new QueryResolverActionListener(),
                new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ, false),
                new ClusterSpaceTakeIfExistsActionListener(),
                new PostConverterProxyActionListener()});

        actionManager.setTakeMultipleActionListeners(new ProxyActionListener[]{new QueryResolverActionListener(),
                new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ, false),
                new ClusterSpaceTakeMultipleActionListener(),
                new PostConverterProxyActionListener()});

        actionManager.setTwoEntryUpdateActionListeners(new ProxyActionListener[]{new ClusterSpaceTwoEntryUpdateActionListener()});

        // Update and write chains have no query resolver. They use the UPDATE or WRITE conversion
        // type in both their pre-converter and their post-converter.
        actionManager.setUpdateActionListeners(new ProxyActionListener[]{
                new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.UPDATE, false),
                new ClusterSpaceUpdateActionListener(),
                new PostConverterProxyActionListener(PostConverterProxyActionListener.ConvertOpType.UPDATE)});

        actionManager.setUpdateMultipleActionListeners(new ProxyActionListener[]{
                new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.UPDATE, false),
                new ClusterSpaceUpdateMultipleActionListener(),
                new PostConverterProxyActionListener(PostConverterProxyActionListener.ConvertOpType.UPDATE)});

        actionManager.setWriteActionListeners(new ProxyActionListener[]{
                new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.WRITE, false),
                new ClusterSpaceWriteActionListener(),
                new PostConverterProxyActionListener(PostConverterProxyActionListener.ConvertOpType.WRITE)});

        actionManager.setWriteMultipleActionListenres(new ProxyActionListener[]{
                new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.WRITE, false),
                new ClusterSpaceWriteMultipleActionListener(),
                new PostConverterProxyActionListener(PostConverterProxyActionListener.ConvertOpType.WRITE)});

        actionManager.setRenewLeaseActionListeners(new ProxyActionListener[]{new ClusterSpaceRenewLeaseActionListener()});
        actionManager.setCancelLeaseActionListeners(new ProxyActionListener[]{new ClusterSpaceCancelLeaseActionListener()});
        actionManager.setRenewAllLeaseActionListeners(new ProxyActionListener[]{new ClusterSpaceRenewAllLeaseActionListener()});
        actionManager.setCancelAllLeaseActionListeners(new ProxyActionListener[]{new ClusterSpaceCancelAllLeaseActionListener()});
    }

    /**
     * Creates the answer table, and the load balancer named by the cluster policy (the default
     * one when it names none), which gets the member list from the policy.
     */
    protected void init() {
        // The table is created fresh here. createAnswer and createListener also create it when it
        // is missing, so they work even when init has not run.
        _answerTable = new Hashtable<Integer, Answer>();
        ensureClusterInit();
    }

    private synchronized void ensureClusterInit() {
        // _memberURLs is assigned last and serves as the done flag. If creating the load balancer
        // throws, the next call starts the whole setup over.
        if (_memberURLs != null)
            return;
        // A synchronized map, because memberFailed, retryFailedMembers and the routing checks
        // reach it from caller threads and worker-group threads alike.
        _failedMembers = Collections.synchronizedMap(new HashMap<String, Long>());
        _sequentialBroadcastRR = new AtomicInteger();
        Map<String, Object> urls = new HashMap<String, Object>();
        LoadBalancingPolicy lbp = _clusterPolicy.m_LoadBalancingPolicy;
        FailOverPolicy fop = _clusterPolicy.m_FailOverPolicy;
        // Members are gathered from the load-balancing group first, then the fail-over group, then
        // each alternate load-balancing policy. addMemberURLs keeps the first URL seen for a name,
        // so earlier sources win.
        if (lbp != null)
            addMemberURLs(urls, lbp.loadBalanceGroupMembersNames, lbp.loadBalanceGroupMembersURLs);
        if (fop != null) {
            addMemberURLs(urls, fop.failOverGroupMembersNames, fop.failOverGroupMembersURLs);
            if (fop.m_AlternateLB != null)
                for (LoadBalancingPolicy alternate : fop.m_AlternateLB)
                    if (alternate != null)
                        addMemberURLs(urls, alternate.loadBalanceGroupMembersNames, alternate.loadBalanceGroupMembersURLs);
        }
        if (_loadBalancer == null) {
            String className = lbp == null ? null : lbp.m_ImplementationClassName;
            try {
                // An empty or missing class name gives LoadBalanceImpl. Otherwise the named class
                // is loaded through this class's loader and built with its public no-argument
                // constructor.
                ILoadBalance lb = (className == null || className.length() == 0)
                        ? new LoadBalanceImpl()
                        : (ILoadBalance) Class.forName(className, true, JSpaceClusteredProxy.class.getClassLoader()).newInstance();
                // The balancer is assigned to _loadBalancer only after init succeeds, so a failed
                // init leaves no half-initialised balancer in place.
                lb.init(_clusterPolicy, this);
                _loadBalancer = lb;
            } catch (Exception e) {
                // Any construction or init failure becomes the runtime InternalSpaceException.
                // _memberURLs stays null, so a later call retries the whole setup.
                throw new InternalSpaceException("Failed to create the load balancer of cluster <"
                        + _clusterPolicy.m_ClusterName + ">: " + e, e);
            }
        }
        _memberURLs = urls;
    }

    private static void addMemberURLs(Map<String, Object> urls, List<String> names, List memberURLs) {
        // Names and URLs are paired by index, and the loop stops at the shorter list. Null URLs
        // are skipped, and a name already present is never overwritten. Example: names [a, b, c]
        // with URLs [u1, null] add only a to u1.
        if (names == null || memberURLs == null)
            return;
        for (int i = 0; i < names.size() && i < memberURLs.size(); i++)
            if (memberURLs.get(i) != null && !urls.containsKey(names.get(i)))
                urls.put(names.get(i), memberURLs.get(i));
    }

    /**
     * The remote space of a member: this proxy's own space for its member, else the space found
     * at the member's URL. The space found is kept for later calls.
     *
     * @return null when the member cannot be reached
     */
    private IRemoteJSpace connectMember(String memberName) {
        // A cached holder with a live m_rj skips the lookup. memberFailed clears m_rj, which
        // forces a new lookup on the next use.
        LBProxyHolder holder = _memberProxies.get(memberName);
        if (holder != null && holder.m_rj != null)
            return holder.m_rj;
        IRemoteJSpace rj = null;
        SpaceURL spaceURL = null;
        // The proxy's own member is never looked up through the finder; it is reached through the
        // proxy's own remote space and URL.
        if (memberName.equals(_clusterPolicy.m_ClusterGroupMember)) {
            rj = getRemoteJSpace();
            spaceURL = getURL();
        } else {
            Object url = _memberURLs.get(memberName);
            if (url == null)
                return null;
            try {
                // A URL entry may be a SpaceURL, or any object whose string form
                // SpaceFinder.verifyURL accepts.
                spaceURL = url instanceof SpaceURL ? (SpaceURL) url : SpaceFinder.verifyURL(url.toString());
                Object found = SpaceFinder.find(spaceURL);
                // The finder may return a full proxy or a bare remote space. Any other result
                // leaves rj null, and the member then counts as unreachable.
                if (found instanceof AbstractDirectSpaceProxy)
                    rj = ((AbstractDirectSpaceProxy) found).getRemoteJSpace();
                else if (found instanceof IRemoteJSpace)
                    rj = (IRemoteJSpace) found;
            } catch (Exception e) {
                // Lookup failures are not thrown. The caller sees null and treats the member as
                // failed.
                return null;
            }
        }
        // Only reachable members are cached, under a new holder that replaces any stale one for
        // the name.
        if (rj != null)
            addMemberProxy(new LBProxyHolder(memberName, spaceURL, rj));
        return rj;
    }

    /**
     * Marks a member failed: the load balancer leaves it out until it answers again.
     */
    private void memberFailed(String memberName) {
        // Clearing m_rj forces connectMember to look the member up again the next time it is used.
        LBProxyHolder holder = _memberProxies.get(memberName);
        if (holder != null)
            holder.m_rj = null;
        synchronized (_failedMembers) {
            // The failure time starts the retry interval that retryFailedMembers checks against
            // MEMBER_RETRY_INTERVAL.
            _failedMembers.put(memberName, SystemTime.timeMillis());
        }
        // The balancer is told only when it is a LoadBalanceImpl. Broadcast and scatter routing
        // avoid the member through the failed-member map in every case.
        if (_loadBalancer instanceof LoadBalanceImpl)
            ((LoadBalanceImpl) _loadBalancer).setMemberAvailability(memberName, false, false);
    }

    /**
     * Tries the failed members again (those failed for longer than the retry interval, or all of
     * them when force is set) and gives back to the load balancer the ones that answer.
     *
     * @return true when a member came back
     */
    private boolean retryFailedMembers(boolean force) {
        // Candidates are copied out under the lock, so the slow connect and ping calls run without
        // holding it.
        List<String> candidates = new ArrayList<String>();
        long now = SystemTime.timeMillis();
        synchronized (_failedMembers) {
            // Example: a member that failed at 10 000 ms is skipped at 14 000 ms, since 4 000 is
            // below 5 000. It is retried from 15 000 ms on. With force it is retried at once.
            for (Map.Entry<String, Long> e : _failedMembers.entrySet())
                if (force || now - e.getValue() >= MEMBER_RETRY_INTERVAL)
                    candidates.add(e.getKey());
        }
        boolean back = false;
        for (String memberName : candidates) {
            IRemoteJSpace rj = connectMember(memberName);
            boolean alive = false;
            if (rj != null) {
                try {
                    // A successful connect is not enough: the member must also answer a ping
                    // before it counts as back.
                    rj.ping();
                    alive = true;
                } catch (RemoteException e) {
                    // A failed ping drops the cached remote space, so the next attempt looks the
                    // member up again.
                    LBProxyHolder holder = _memberProxies.get(memberName);
                    if (holder != null)
                        holder.m_rj = null;
                }
            }
            // A member still down gets its failure time reset to now, which restarts its retry
            // interval.
            synchronized (_failedMembers) {
                if (alive)
                    _failedMembers.remove(memberName);
                else
                    _failedMembers.put(memberName, now);
            }
            if (alive) {
                // Only a member that answered is given back to the balancer. A true return lets
                // prepareForMethodCall run its selection once more.
                if (_loadBalancer instanceof LoadBalanceImpl)
                    ((LoadBalanceImpl) _loadBalancer).setMemberAvailability(memberName, true, false);
                back = true;
            }
        }
        return back;
    }

    /**
     * @return true when the transaction is a local transaction of this proxy: it lives on the one
     *         member its first operation was routed to
     */
    private static boolean isLocalTransaction(Transaction txn) {
        // Only transactions whose manager is a LocalTransactionManager count. Transactions of any
        // other manager are neither pinned to a member nor kept out of broadcasts.
        return txn instanceof ServerTransaction && ((ServerTransaction) txn).mgr instanceof LocalTransactionManager;
    }

    /**
     * Picks the member of the operation into pmd (rj, memberName, localXtnLeaseTime): the first
     * member not failed of the broadcast target when pmd has one, the member of the scatter target when it
     * has one, the member a local transaction was routed to, else the load balancer's choice.
     * A local transaction is routed to the member of its first operation (in a dynamic cluster, to its
     * logical partition too).
     *
     * @throws RemoteException when no member of the cluster (or of the target) is available
     */
    public void prepareForMethodCall(int operation, int operationType, Transaction txn, Object entry, ProxyMethodData pmd)
            throws RemoteException, TransactionException {
        // Routing needs the member table and the balancer, so setup runs here even if init was
        // never called.
        ensureClusterInit();
        // Calls with a broadcast target are not treated as local-transaction calls. They go to the
        // target's group rather than to the transaction's member.
        boolean localXtn = isLocalTransaction(txn) && pmd.broadcast_target == null;
        // The check runs on every call under a local transaction. A transaction belonging to
        // another proxy fails here, before any routing.
        pmd.localXtnLeaseTime = localXtn ? checkLocalXtnValidityAndGetLease((ServerTransaction) txn) : 0;
        if (localXtn) {
            synchronized (this) {
                // A transaction already routed keeps its member, skipping the balancer and the
                // failed-member retry entirely.
                XtnProxyHolder holder = _xtnProxies == null ? null : _xtnProxies.get(txn);
                if (holder != null) {
                    pmd.rj = holder.m_rj;
                    pmd.memberName = holder.m_MemberName;
                    return;
                }
            }
        }
        // Failed members whose interval has passed are retried before selection, so the balancer
        // can pick them again.
        if (!_failedMembers.isEmpty())
            retryFailedMembers(false);
        boolean retried = false;
        // Each pass selects a member. An unreachable member is marked failed and the loop selects
        // again, until a member connects or none is left. A forced retry of all failed members is
        // tried once, the first time the selection comes back empty.
        while (true) {
            Object selected;
            // A broadcast target picks the first live member of its group, unless the dynamic
            // balancer chooses. A scatter target whose member has not failed goes to that member.
            // Everything else goes to the balancer, including a scatter target whose member has
            // failed.
            if (pmd.broadcast_target != null)
                selected = _loadBalancer instanceof DynamicLoadBalanceImpl
                        ? _loadBalancer.selectMemberForOperation(operation, operationType, entry, null, null,
                        pmd.broadcast_target, null)
                        : selectTargetMember(pmd.broadcast_target);
            else if (pmd.m_ScatterTarget != null && _failedMembers.get(pmd.m_ScatterTarget.getTargetName()) == null)
                selected = _loadBalancer instanceof DynamicLoadBalanceImpl
                        ? _loadBalancer.selectMemberForOperation(operation, operationType, entry, null,
                        pmd.m_ScatterTarget, null, null)
                        : pmd.m_ScatterTarget.getTargetName();
            else
                selected = _loadBalancer.selectMemberForOperation(operation, operationType, entry, null,
                        null, null, null);
            // a dynamic cluster's logical partition, sent with the packets to the member holding it
            int logicID = -1;
            // A dynamic balancer returns an LBMember. It is unwrapped into its name, and its
            // logical partition is kept for logicRouted.
            if (selected instanceof DynamicLoadBalanceImpl.LBMember) {
                logicID = ((DynamicLoadBalanceImpl.LBMember) selected).getLogicID();
                selected = ((DynamicLoadBalanceImpl.LBMember) selected).getMemeberName();
            }
            String memberName = (String) selected;
            // Null means no member can serve. If one forced retry brings a member back, selection
            // runs again. Otherwise the RemoteException propagates straight out of readBasic and
            // the other loops, since they call this outside their try.
            if (memberName == null) {
                if (!retried && retryFailedMembers(true)) {
                    retried = true;
                    continue;
                }
                throw new RemoteException("No available member in cluster <" + _clusterPolicy.m_ClusterName + "> for "
                        + LoadBalancingPolicy.getOperationName(operation)
                        + (pmd.broadcast_target != null ? " (target " + pmd.broadcast_target.getTargetNumber() + ")" : ""));
            }
            IRemoteJSpace rj = connectMember(memberName);
            // An unreachable member is marked failed before the next pass, so selectTargetMember
            // and a LoadBalanceImpl skip it.
            if (rj == null) {
                memberFailed(memberName);
                continue;
            }
            // logicID -1 means no partition. Otherwise every packet passed through the returned
            // space carries the partition id.
            pmd.rj = logicID == -1 ? rj : logicRouted(rj, logicID);
            pmd.memberName = memberName;
            // The first member chosen under a local transaction is recorded, so the transaction's
            // later calls return early above.
            if (localXtn)
                setTargetSpaceForTransaction(txn, new LBProxyHolder(memberName, null, pmd.rj));
            return;
        }
    }

    /**
     * The member's remote space, whose calls carry the logical partition in their entry and
     * template packets.
     */
    private static IRemoteJSpace logicRouted(final IRemoteJSpace rj, final int logicID) {
        // A dynamic proxy over IDynamicRemoteJSpace forwards every call to rj. Before forwarding
        // it stamps _logicID on each EntryPacket or EntryPacket[] argument, changing the caller's
        // packets in place.
        return (IRemoteJSpace) Proxy.newProxyInstance(IDynamicRemoteJSpace.class.getClassLoader(),
                new Class[]{IDynamicRemoteJSpace.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (args != null)
                            for (Object arg : args)
                                if (arg instanceof EntryPacket)
                                    ((EntryPacket) arg)._logicID = logicID;
                                else if (arg instanceof EntryPacket[])
                                    for (EntryPacket packet : (EntryPacket[]) arg)
                                        packet._logicID = logicID;
                        try {
                            return method.invoke(rj, args);
                        } catch (InvocationTargetException e) {
                            // The member's own exception is rethrown unwrapped, so the callers'
                            // catch of RemoteException and handleFailedMethod still see its real
                            // type.
                            throw e.getCause();
                        }
                    }
                });
    }

    /**
     * @return the first member of the broadcast target's group (the member and the members
     *         replicating it, in fail-over order) not found failed, null when all failed
     */
    private String selectTargetMember(BroadcastTarget target) {
        // The order of getTargetGroup decides the preference. The first name not in the failed map
        // wins even if it was never connected; connectMember checks reachability afterwards.
        for (Object memberName : target.getTargetGroup())
            if (!_failedMembers.containsKey(memberName))
                return (String) memberName;
        return null;
    }

    /**
     * The replication groups that leases of the operation type (1 write, 6 notify) are renewed
     * and cancelled in: the load balancer's broadcast info of the type. Writes have none, and
     * none is built when broadcast is disabled: then the read groups are used (a member with the
     * members replicating it), else one group per member of the load-balancing group.
     */
    public LoadBalanceBroadcastInfo getLeaseBroadcastInfo(int operationType) {
        // Three fallbacks in turn: the type's own broadcast info, then the read type's (2), then a
        // cached per-member info. Example: members [a, b, c] with no infos give three groups of
        // one member each, in member order.
        ensureClusterInit();
        LoadBalanceBroadcastInfo info = _loadBalancer.getLoadBalanceBroadcastInfo(operationType);
        // The read type is not looked up a second time when it was the type asked for.
        if (info == null && operationType != 2)
            info = _loadBalancer.getLoadBalanceBroadcastInfo(2);
        if (info == null) {
            // The per-member info is built once under the proxy lock and cached, so every lease
            // renew and cancel sees the same grouping.
            synchronized (this) {
                if (_memberLeaseInfo == null) {
                    List<ArrayList> groups = new ArrayList<ArrayList>();
                    // A load-balancing policy with member names is needed here. Its member order
                    // fixes the group order.
                    List<String> names = _clusterPolicy.m_LoadBalancingPolicy.loadBalanceGroupMembersNames;
                    for (String memberName : names) {
                        ArrayList<String> group = new ArrayList<String>();
                        group.add(memberName);
                        groups.add(group);
                    }
                    _memberLeaseInfo = new LoadBalanceBroadcastInfo(groups,
                            LoadBalancingPolicy.BroadcastCondition.BROADCAST_DISABLED);
                }
                info = _memberLeaseInfo;
            }
        }
        return info;
    }

    /**
     * Handles a remote call that failed on pmd's member. A member that cannot be reached is
     * marked failed, so the caller's next prepareForMethodCall picks the next member; any other
     * remote failure is the operation's own and is thrown. A local transaction routed to the
     * failed member cannot go on elsewhere.
     */
    public void handleFailedMethod(ProxyMethodData pmd, Transaction txn, RemoteException ex)
            throws RemoteException, TransactionException {
        // The member name is captured before pmd is cleared below, because memberFailed still
        // needs it.
        String memberName = pmd.memberName;
        // a dynamic cluster's partition moved to another member: the load balancer takes the
        // cluster's map again, and the next call goes to the member holding the partition now
        // (a remote member's exception comes wrapped in a ServerException)
        Throwable moved = ex instanceof ServerException ? ex.detail : ex;
        // A moved partition is not a member failure. The new owner's holder is added, the balancer
        // is re-initialised, and the method returns normally so the caller's loop routes again.
        if (moved instanceof NotLogicOwnerException && _loadBalancer instanceof DynamicLoadBalanceImpl) {
            if (((NotLogicOwnerException) moved).getOwner() != null)
                addMemberProxy(((NotLogicOwnerException) moved).getOwner());
            try {
                _loadBalancer.init(_clusterPolicy, this);
            } catch (ClusterException e) {
                // A ClusterException from re-initialising is turned into a RemoteException. Thrown
                // from the caller's catch block, it ends the operation.
                throw new RemoteException(e.getMessage(), e);
            }
            return;
        }
        // A failure that is not a connection failure belongs to the operation itself. It is
        // rethrown with pmd still routed to the member.
        if (!isMemberFailure(ex))
            throw ex;
        // pmd is cleared before any throw, so a retry never reuses the failed member's space.
        pmd.rj = null;
        pmd.memberName = null;
        // Without a member name nothing can be marked failed, so the failure is rethrown.
        if (memberName == null)
            throw ex;
        memberFailed(memberName);
        // A local transaction pinned to the failed member loses its routing and ends with
        // TransactionException, because its work lives only on that member. A transaction pinned
        // elsewhere, or a broadcast call, returns normally and retries.
        if (isLocalTransaction(txn) && pmd.broadcast_target == null) {
            synchronized (this) {
                XtnProxyHolder holder = _xtnProxies == null ? null : _xtnProxies.get(txn);
                if (holder != null && holder.m_MemberName.equals(memberName)) {
                    _xtnProxies.remove(txn);
                    throw new TransactionException("Cluster member <" + memberName
                            + "> of the transaction failed: " + ex.getMessage());
                }
            }
        }
    }

    private static boolean isMemberFailure(RemoteException ex) {
        // Connection-level RMI failures mean the member is gone. Marshalling failures count only
        // when their cause is an IOException; any other cause stays the operation's own failure.
        if (ex instanceof ConnectException || ex instanceof ConnectIOException || ex instanceof NoSuchObjectException
                || ex instanceof UnknownHostException)
            return true;
        if (ex instanceof UnmarshalException || ex instanceof MarshalException)
            return ex.detail instanceof IOException;
        return false;
    }

    /**
     * @return any member that answers a ping, or null when none does
     */
    public IRemoteJSpace findAnyAvailableSpace() {
        ensureClusterInit();
        // Candidates are tried in order: this proxy's own member, then the cluster's full member
        // list, then the URL table. A name listed twice is simply tried again.
        List<String> names = new ArrayList<String>();
        if (_clusterPolicy.m_ClusterGroupMember != null)
            names.add(_clusterPolicy.m_ClusterGroupMember);
        if (_clusterPolicy.m_AllClusterMemberList != null)
            names.addAll(_clusterPolicy.m_AllClusterMemberList);
        names.addAll(_memberURLs.keySet());
        for (String memberName : names) {
            // Members already known to have failed are skipped without a ping.
            if (_failedMembers.containsKey(memberName))
                continue;
            IRemoteJSpace rj = connectMember(memberName);
            if (rj == null)
                continue;
            try {
                rj.ping();
                return rj;
            } catch (RemoteException e) {
                // A member that does not answer is marked failed, so later routing avoids it.
                memberFailed(memberName);
            }
        }
        return null;
    }

    /**
     * Decides whether the operation is broadcast to all the targets of the operation type's
     * broadcast info, and when it is sets pmd up for broadcastMain. No broadcast when the info
     * has one target, under a local transaction (it lives on one member), or when the condition
     * is BROADCAST_DISABLED. ALWAYS_BROADCAST broadcasts. BROADCAST_IF_NULL_VALUES broadcasts
     * when the template gives the hash-based policy no routing value (no template, or a null
     * routing field), and always under the other policies, which do not route by value.
     * Take operations run one target after the other (so no more entries are taken than asked),
     * the others in parallel, except a single read without timeout, which stops at the first
     * target that has a match.
     */
    public void isBroadcastingPossible(int operation, int operationType, Object template, Transaction txn,
                                       long timeout, ProxyMethodData pmd, int scatterSize)
            throws RemoteException, TransactionException, UnusableEntryException {
        ensureClusterInit();
        // Every early return leaves pmd untouched, so the caller routes the operation to a single
        // member.
        if (isLocalTransaction(txn))
            return;
        LoadBalanceBroadcastInfo info;
        // A balancer that throws a RuntimeException for the type's broadcast info means no
        // broadcast.
        try {
            info = _loadBalancer.getLoadBalanceBroadcastInfo(operationType);
        } catch (RuntimeException e) {
            return;
        }
        // With one target or none there is nothing to broadcast to.
        if (info == null || info.getNumOfTargets() <= 1)
            return;
        boolean broadcast;
        // A null condition is treated as BROADCAST_IF_NULL_VALUES.
        LoadBalancingPolicy.BroadcastCondition condition = info.getDependsOn() != null
                ? info.getDependsOn() : LoadBalancingPolicy.BroadcastCondition.BROADCAST_IF_NULL_VALUES;
        switch (condition) {
            case ALWAYS_BROADCAST:
                broadcast = true;
                break;
            case BROADCAST_IF_NULL_VALUES:
                // Without a template, or under a policy that does not route by value, every target
                // is asked.
                if (template == null || !_loadBalancer.isFixedOwnershipLBPolicy(operationType))
                    broadcast = true;
                else {
                    // A new String object is a sentinel that nothing else can be identical to. The
                    // == test below is true only when the balancer handed back this exact object
                    // as its no-routing-value answer.
                    String noValue = new String("no routing value");
                    Object selected = _loadBalancer.selectMemberForOperation(operation, operationType, template, null,
                            null, null, noValue);
                    broadcast = selected == noValue;
                }
                break;
            default:
                broadcast = false;
        }
        if (!broadcast)
            return;
        BroadcastControl bcc = new BroadcastControl();
        bcc.cTargets = info.getNumOfTargets();
        bcc.broad_cast_info = info;
        // Operation 8 runs in parallel even though it is of the take type. Other take-type
        // operations always run one target after the other. Any other operation runs in parallel
        // for operation 6, or when scatterSize is not 1, or when a timeout is set.
        bcc.isParallel = operation == 8 || (operationType != 4 && (operation == 6 || scatterSize != 1 || timeout != 0));
        // pmd now carries the control, the info and the template that broadcastMain and the
        // broadcast packets read.
        pmd.set_active_broadcasting();
        pmd.boradcast_control = bcc;
        pmd.broad_cast_info = info;
        pmd.broadcast_template = template;
    }

    /**
     * Runs a broadcast set up by isBroadcastingPossible. In parallel the other targets' copies
     * of the packet go to the parallel worker group and the last target runs in this thread;
     * sequentially the packet runs the targets one after the other. A broadcast notify returns a
     * registration whose cluster lease holds every member's registration.
     */
    public Object broadcastMain(BroadcastExcecutionPacket packet, ProxyMethodData pmd)
            throws UnusableEntryException, TransactionException, InterruptedException, RemoteException {
        BroadcastControl bcc = pmd.boradcast_control;
        if (bcc.isParallel) {
            // One coordinator slot per target. The calling thread takes the last number, cTargets
            // - 1. Example: with 4 targets, the caller runs target 3 while targets 0 to 2 go to
            // the worker group.
            bcc.parallelCoordinator = new ParallelOperationsCoordinator(bcc.cTargets);
            BroadcastTarget own = new BroadcastTarget(pmd.broad_cast_info, bcc.cTargets - 1);
            pmd.setBroadcastTarget(own);
            packet.setBroadcastTarget(own);
            Object ownResult = packet.broadcastParallelRequests(this, pmd);
            // The caller's own result is reported like any other part. The coordinator's count
            // therefore reaches cTargets only after this target has finished too.
            bcc.parallelCoordinator.reportTermination(ownResult, own.getTargetNumber());
        }
        // getResults runs in both modes and collects the results the way the packet's mode needs.
        Object result = packet.getResults(this, pmd);
        // Only a broadcast notify's registration is rebuilt, so that its lease reaches every
        // member's registration.
        if (packet instanceof NotifyBroadcastPacket && result instanceof GSEventRegistration)
            result = withMemberRegistrations((GSEventRegistration) result, bcc);
        return result;
    }

    /**
     * Replaces the cluster lease of a broadcast registration by one that keeps the lease UID of
     * the registration made on each target, so renew and cancel reach every member's
     * registration.
     */
    private GSEventRegistration withMemberRegistrations(GSEventRegistration eventReg, BroadcastControl bcc) {
        // The registration is returned unchanged when the lease is not a cluster notify lease, or
        // when no target recorded a registration. notifyBasic records registrations only under a
        // broadcast target.
        if (!(eventReg.getLease() instanceof ClusterProxyNotifyLease) || bcc.memberRegistrations == null)
            return eventReg;
        ClusterProxyNotifyLease lease = (ClusterProxyNotifyLease) eventReg.getLease();
        TreeMap<Integer, String> memberUIDs = new TreeMap<Integer, String>();
        // The synchronized map must be locked while it is iterated, since parallel targets put
        // into it.
        synchronized (bcc.memberRegistrations) {
            for (Map.Entry<Integer, GSEventRegistration> e : bcc.memberRegistrations.entrySet())
                if (e.getValue().getLease() instanceof LeaseProxy)
                    memberUIDs.put(e.getKey(), ((LeaseProxy) e.getValue().getLease()).getUID());
        }
        // Target numbers serve as group numbers and come out ascending from the TreeMap. Example:
        // registrations from targets 2 and 0 give groupNumbers [0, 2].
        int[] groupNumbers = new int[memberUIDs.size()];
        int i = 0;
        for (Integer groupNumber : memberUIDs.keySet())
            groupNumbers[i++] = groupNumber;
        // The lowest-numbered target's own lease becomes the base lease. The original cluster
        // lease is used when that registration has no LeaseProxy.
        GSEventRegistration first = bcc.memberRegistrations.get(memberUIDs.isEmpty() ? 0 : memberUIDs.firstKey());
        LeaseProxy firstLease = first != null && first.getLease() instanceof LeaseProxy ? (LeaseProxy) first.getLease() : lease;
        // The cast holds because notifyBasic wrapped the listener into a
        // ManagedRemoteEventListener before storing the info in the control.
        ClusterBroadcastNotifyLease clusterLease = new ClusterBroadcastNotifyLease(
                (ManagedRemoteEventListener) bcc.notifyInfo.getListener(), firstLease, this, lease.getOperation(),
                groupNumbers, memberUIDs);
        // eventReg's id, source, sequence number, template id and space UID are kept; only the
        // lease is replaced. The lease is then pointed back at the new registration.
        GSEventRegistration reg = new GSEventRegistration(eventReg.getID(), eventReg.getSource(), clusterLease,
                eventReg.getSequenceNumber(), eventReg.getTemplateID(), eventReg.getSpaceUID());
        clusterLease.setEventRegistration(reg);
        return reg;
    }

    /**
     * @return the UID of the lease on the members of the replication group: the member's own
     *         registration for a broadcast notify, else the lease's UID
     */
    public static String getLeaseUID(ClusterProxyLease lease, int groupNumber) {
        // Falls back to the cluster lease's own UID when the lease is not a broadcast notify
        // lease, or when the group made no registration.
        if (lease instanceof ClusterBroadcastNotifyLease) {
            String uid = ((ClusterBroadcastNotifyLease) lease).getUID(groupNumber);
            if (uid != null)
                return uid;
        }
        return lease.getUID();
    }

    public AtomicInteger getSequentialBroadcastRR() {
        // The counter is built by ensureClusterInit, so the first caller may trigger full cluster
        // setup.
        if (_sequentialBroadcastRR == null)
            ensureClusterInit();
        return _sequentialBroadcastRR;
    }

    /**
     * The worker group that runs the parallel parts of broadcasts and scatters through this
     * proxy.
     */
    public synchronized WorkingGroup<IExecutionPacket> getParallelProxyWG() {
        // The worker group is created once under the proxy's lock and started at once. Each queued
        // packet runs on a worker thread through execute with this proxy.
        if (_parallelProxyWG == null) {
            _parallelProxyWG = new WorkingGroup<IExecutionPacket>(new IConsumerObject<IExecutionPacket>() {
                public void dispatch(IExecutionPacket packet) {
                    packet.execute(JSpaceClusteredProxy.this);
                }

                public void cleanUp() {
                }
            }, "ClusteredProxy-" + getName(), PARALLEL_MIN_THREADS, PARALLEL_MAX_THREADS, 60000);
            _parallelProxyWG.start();
        }
        return _parallelProxyWG;
    }

    /**
     * The template packet for the member: ExternalEntry templates keep their extended match
     * codes.
     */
    private EntryPacket templatePacket(IRemoteJSpace rj, Object template) throws UnusableEntryException {
        // ExternalEntry templates use the external-entry converter and, when extended, get their
        // match codes ordered into the template packet. Any other template must be an Entry, or
        // the cast throws ClassCastException.
        if (template instanceof ExternalEntry) {
            ExternalEntry ee = (ExternalEntry) template;
            EntryPacket packet = getEntryPacketFromExternalEntry(rj, ee, true);
            if (ee.isExtended())
                _proxyUtil.orderAndAssign(ee, (TemplatePacket) packet);
            return packet;
        }
        return getEntryPacketFromEntry(rj, (Entry) template, true);
    }

    /**
     * Reads or takes one entry from one member (the broadcast target's when broadcasting),
     * failing over to the next member while members fail.
     *
     * @return the entry, null when the member has no match
     */
    public Object readBasic(Object template, Transaction txn, long timeout, ProxyMethodData pmd, boolean ifExists,
                            boolean take, int modifiers, boolean isExternalizable)
            throws UnusableEntryException, TransactionException, InterruptedException, RemoteException {
        // The operation code depends on both take and ifExists. The operation type passed to
        // prepareForMethodCall is only 4 for takes or 2 for reads.
        int operation = take ? (ifExists ? 5 : 4) : (ifExists ? 3 : 2);
        // Each pass routes anew. A connection failure marks the member failed in
        // handleFailedMethod, and the next pass picks another member; any other failure leaves the
        // loop by exception.
        while (true) {
            prepareForMethodCall(operation, take ? 4 : 2, txn, template, pmd);
            try {
                return internalRead(pmd.rj, template, txn, timeout, ifExists, take, modifiers, pmd.localXtnLeaseTime);
            } catch (RemoteException ex) {
                handleFailedMethod(pmd, txn, ex);
            }
        }
    }

    private Object internalRead(IRemoteJSpace rj, Object template, Transaction txn, long timeout, boolean ifExists,
                                boolean take, int modifiers, long localXtnLeaseTime)
            throws UnusableEntryException, TransactionException, InterruptedException, RemoteException {
        EntryPacket packet = templatePacket(rj, template);
        boolean isExternalEntry = template instanceof ExternalEntry;
        boolean returnOnlyUID = isExternalEntry && ((ExternalEntry) template).m_ReturnOnlyUids;
        // FIFO may come from the template or from the modifiers. The |= keeps a FIFO template FIFO
        // even when the modifiers do not ask for it.
        packet.m_FifoOrder |= Modifiers.isFifo(modifiers);
        // Takes need write permission and reads need read permission.
        SpaceContext sc = checkPermission(take ? 'W' : 'R');
        Answer answer = null;
        IJSpaceProxyListener listener = null;
        // An answer and a listener are registered only when the space may answer later. That is a
        // read or take with a timeout, or a take without a transaction when
        // m_VerifyProxyAliveBeforeTake is set.
        if (timeout != 0 || (take && m_VerifyProxyAliveBeforeTake && txn == null)) {
            answer = createAnswer();
            listener = createListener(rj);
        }
        AnswerPacket answerPacket;
        try {
            try {
                answerPacket = rj.read(packet, txn, timeout, ifExists, take, listener,
                        answer == null ? 0 : answer.m_AnswerId, sc, returnOnlyUID, localXtnLeaseTime, modifiers);
            } catch (UnknownTypeException e) {
                // When the member does not know the type yet, fillEntryPacket completes the packet
                // and it is sent once more. A second UnknownTypeException becomes
                // InternalSpaceException.
                fillEntryPacket(packet);
                answerPacket = rj.read(packet, txn, timeout, ifExists, take, listener,
                        answer == null ? 0 : answer.m_AnswerId, sc, returnOnlyUID, localXtnLeaseTime, modifiers);
            }
        } catch (UnknownTypeException e) {
            throw new InternalSpaceException(e.toString(), e);
        } catch (RemoteException e) {
            // A remote failure drops the registered answer before rethrowing, so the table keeps
            // no answers for calls that failed.
            if (answer != null)
                _answerTable.remove(answer.m_AnswerId);
            throw e;
        }
        EntryPacket result = null;
        // With no answer registered, or no reply, the immediate result is final. An immediate
        // match is final too, as is an ifExists call with no conflicting transaction. Otherwise
        // the match is awaited from the member.
        if (answer == null || answerPacket == null) {
            result = answerPacket == null ? null : answerPacket.m_EntryPacket;
        } else if (answerPacket.m_EntryPacket != null || (ifExists && !answerPacket.m_ConflictingXtn)) {
            result = answerPacket.m_EntryPacket;
        } else {
            result = waitForAnswer(rj, answer, answerPacket, timeout, take, txn);
        }
        // The answer leaves the table once the result is known.
        if (answer != null)
            _answerTable.remove(answer.m_AnswerId);
        if (result == null)
            return null;
        // The packet is turned back into the template's class, or into an external entry for an
        // ExternalEntry template.
        return _proxyUtil.getEntry(result, isExternalEntry, isOptimisticLockingEnabled(), ClassUtils.getClass(template));
    }

    /**
     * Waits for the member to deliver the match of a read or take that was left waiting in the
     * space. A take still unanswered may have removed the entry already: the member is asked
     * whether the answer is still on its way, and then waited for a little longer.
     */
    private EntryPacket waitForAnswer(IRemoteJSpace rj, Answer answer, AnswerPacket answerPacket, long timeout,
                                      boolean take, Transaction txn)
            throws UnusableEntryException, TransactionException, InterruptedException, RemoteException {
        long start = SystemTime.timeMillis();
        synchronized (answer) {
            // DUMMY_PACKET means no answer yet. The wait is skipped when the answer arrived
            // between the remote call and taking this lock.
            if (answer.m_EntryPacket == JSpaceProxy.DUMMY_PACKET && answer.m_Exception == null) {
                // The wait runs slightly past the timeout: 1 ms more in an embedded space, 50 ms
                // more otherwise. Example: a 1 000 ms remote timeout waits 1 050 ms. For
                // Long.MAX_VALUE the sum overflows negative, and both that and the timeout test
                // give an unbounded wait.
                long timeToWait = timeout + (isEmbedded() ? 1 : 50);
                answer.wait(timeToWait < 0 || timeout == Long.MAX_VALUE ? Long.MAX_VALUE : timeToWait);
            }
            if (answer.m_Exception != null)
                throwAnswerException(answer.m_Exception);
            if (answer.m_EntryPacket != JSpaceProxy.DUMMY_PACKET)
                return answer.m_EntryPacket;
            // A read that found nothing in time is simply empty. Only a take needs the pending
            // check, since the member may already have removed the entry.
            if (!take)
                return null;
            answer.m_CheckIfPendingAnswer = true;
        }
        // The remote check runs outside the answer's lock, so a late answer can still be delivered
        // and wake the waiter meanwhile.
        boolean pending = rj.checkIfPendingAnswer(answerPacket.m_TemplateUID, answerPacket.m_RunUID);
        synchronized (answer) {
            answer.m_CheckIfPendingAnswer = false;
            if (answer.m_EntryPacket == JSpaceProxy.DUMMY_PACKET && answer.m_Exception == null && pending)
                answer.wait(JSpaceProxy.WAIT_FOR_REMOVED_ENTRY);
            if (answer.m_Exception != null)
                throwAnswerException(answer.m_Exception);
            if (answer.m_EntryPacket != JSpaceProxy.DUMMY_PACKET)
                return answer.m_EntryPacket;
            // Under a transaction, a pending answer that never came means the take may have
            // removed an entry that never reached the caller. That case is reported as
            // RemoteException; without a transaction the take returns null.
            if (pending && txn != null)
                throw new RemoteException("Entry was deleted but client timeout expired - possible entry lost (template UID="
                        + answerPacket.m_TemplateUID + ", waited " + (SystemTime.timeMillis() - start) + " ms)");
            return null;
        }
    }

    private static void throwAnswerException(Exception ex)
            throws UnusableEntryException, TransactionException, InterruptedException, RemoteException {
        // Each exception is rethrown with its own type where the throws clause allows. Checked
        // exceptions of any other type are wrapped in InternalSpaceException.
        if (ex instanceof UnusableEntryException)
            throw (UnusableEntryException) ex;
        if (ex instanceof TransactionException)
            throw (TransactionException) ex;
        if (ex instanceof InterruptedException)
            throw (InterruptedException) ex;
        if (ex instanceof RemoteException)
            throw (RemoteException) ex;
        if (ex instanceof RuntimeException)
            throw (RuntimeException) ex;
        throw new InternalSpaceException(ex.toString(), ex);
    }

    /**
     * Reads or takes up to maxEntries entries from one member, failing over while members fail.
     */
    public Object[] readMultipleBasic(Object template, Transaction txn, int maxEntries, boolean take, ProxyMethodData pmd,
                                      int modifiers, boolean isExternalizable)
            throws UnusableEntryException, TransactionException, RemoteException {
        while (true) {
            // Operation codes 11 and 10 stand for take and read; the routing and fail-over follow
            // readBasic.
            prepareForMethodCall(take ? 11 : 10, take ? 4 : 2, txn, template, pmd);
            try {
                EntryPacket packet = templatePacket(pmd.rj, template);
                boolean isExternalEntry = template instanceof ExternalEntry;
                boolean returnOnlyUids = isExternalEntry && ((ExternalEntry) template).m_ReturnOnlyUids;
                SpaceContext sc = checkPermission(take ? 'W' : 'R');
                EntryPacket[] packets;
                try {
                    try {
                        packets = pmd.rj.readMultiple(packet, txn, take, maxEntries, sc, returnOnlyUids,
                                pmd.localXtnLeaseTime, modifiers);
                    } catch (UnknownTypeException e) {
                        fillEntryPacket(packet);
                        packets = pmd.rj.readMultiple(packet, txn, take, maxEntries, sc, returnOnlyUids,
                                pmd.localXtnLeaseTime, modifiers);
                    }
                } catch (UnknownTypeException e) {
                    throw new InternalSpaceException(e.toString(), e);
                }
                // A null reply becomes an empty array, so callers never receive null.
                if (packets == null)
                    packets = new EntryPacket[0];
                Entry[] entries = new Entry[packets.length];
                for (int i = 0; i < entries.length; i++)
                    entries[i] = _proxyUtil.getEntry(packets[i], isExternalEntry, isOptimisticLockingEnabled(),
                            ClassUtils.getClass(template));
                return entries;
            } catch (RemoteException ex) {
                handleFailedMethod(pmd, txn, ex);
            }
        }
    }

    /**
     * Counts the matching entries of one member, failing over while members fail.
     */
    public int countBasic(Object template, Transaction txn, ProxyMethodData pmd, int modifiers)
            throws UnusableEntryException, TransactionException, RemoteException {
        while (true) {
            // The same route, call and fail-over loop as readBasic, with no timeout or answer. A
            // member failure during the count retries and counts on another member instead.
            prepareForMethodCall(7, 2, txn, template, pmd);
            try {
                EntryPacket packet = templatePacket(pmd.rj, template);
                SpaceContext sc = checkPermission('R');
                try {
                    try {
                        return pmd.rj.count(packet, txn, sc, pmd.localXtnLeaseTime, modifiers);
                    } catch (UnknownTypeException e) {
                        fillEntryPacket(packet);
                        return pmd.rj.count(packet, txn, sc, pmd.localXtnLeaseTime, modifiers);
                    }
                } catch (UnknownTypeException e) {
                    throw new InternalSpaceException(e.toString(), e);
                }
            } catch (RemoteException ex) {
                handleFailedMethod(pmd, txn, ex);
            }
        }
    }

    /**
     * Removes the matching entries of one member, failing over while members fail.
     */
    public void clearBasic(Object template, Transaction txn, ProxyMethodData pmd)
            throws UnusableEntryException, TransactionException, RemoteException {
        while (true) {
            // Routed with the take type (4), and needs write permission.
            prepareForMethodCall(8, 4, txn, template, pmd);
            try {
                EntryPacket packet = templatePacket(pmd.rj, template);
                SpaceContext sc = checkPermission('W');
                try {
                    try {
                        pmd.rj.clear(packet, txn, sc, pmd.localXtnLeaseTime);
                    } catch (UnknownTypeException e) {
                        fillEntryPacket(packet);
                        pmd.rj.clear(packet, txn, sc, pmd.localXtnLeaseTime);
                    }
                } catch (UnknownTypeException e) {
                    throw new InternalSpaceException(e.toString(), e);
                }
                return;
            } catch (RemoteException ex) {
                handleFailedMethod(pmd, txn, ex);
            }
        }
    }

    /**
     * Registers the notify template on one member, failing over while members fail. The
     * listener is wrapped and exported once (the notify info then carries the wrapper), so every
     * member of a broadcast calls the same listener. Under a broadcast the registration is kept
     * under its target number for broadcastMain.
     */
    public GSEventRegistration notifyBasic(Entry template, Transaction txn, ProxyMethodData pmd, NotifyInfo info,
                                           long lease) throws TransactionException, RemoteException {
        // Wrapping happens under the info's lock. Parallel broadcast targets that share one
        // NotifyInfo therefore wrap and export its listener only once.
        synchronized (info) {
            if (!(info.getListener() instanceof ManagedRemoteEventListener))
                info.setListener(getListenerExporter().wrapAndExport(info.getListener(), info, template, this));
        }
        while (true) {
            prepareForMethodCall(6, 6, txn, template, pmd);
            try {
                EntryPacket packet;
                try {
                    packet = templatePacket(pmd.rj, template);
                } catch (UnusableEntryException e) {
                    // A conversion failure becomes a RemoteException. handleFailedMethod rethrows
                    // it, since it is not a connection failure.
                    throw new RemoteException(e.toString(), e);
                }
                SpaceContext sc = checkPermission('R');
                GSEventRegistration reg;
                try {
                    try {
                        reg = (GSEventRegistration) pmd.rj.notify(packet, txn, lease, sc, pmd.localXtnLeaseTime, -1, info);
                    } catch (UnknownTypeException e) {
                        fillEntryPacket(packet);
                        reg = (GSEventRegistration) pmd.rj.notify(packet, txn, lease, sc, pmd.localXtnLeaseTime, -1, info);
                    }
                } catch (UnknownTypeException e) {
                    throw new InternalSpaceException(e.toString(), e);
                } catch (UnusableEntryException e) {
                    throw new RemoteException(e.toString(), e);
                }
                BroadcastControl bcc = pmd.boradcast_control;
                // Only broadcast calls with a target record their registration, keyed by target
                // number, for withMemberRegistrations to collect.
                if (bcc != null && pmd.broadcast_target != null && reg != null) {
                    // The map is created under the control's lock so all parallel targets share
                    // one map. Puts then go through the synchronized map itself.
                    synchronized (bcc) {
                        if (bcc.memberRegistrations == null)
                            bcc.memberRegistrations = Collections.synchronizedMap(new HashMap<Integer, GSEventRegistration>());
                        bcc.notifyInfo = info;
                    }
                    bcc.memberRegistrations.put(pmd.broadcast_target.getTargetNumber(), reg);
                }
                return reg;
            } catch (RemoteException ex) {
                handleFailedMethod(pmd, txn, ex);
            }
        }
    }

    /**
     * Splits a multiple write over the members the hash-based policy routes the entries to: the
     * parts of all targets but the last are queued to the parallel worker group, the last one is
     * left in pmd for the calling thread.
     *
     * @return the number of targets; 0 when the policy does not scatter, or under a local
     *         transaction (it lives on one member)
     */
    public int WriteMultiple_prepareForScattering(ProxyMethodData pmd, Object[] entries, Transaction txn, long lease,
                                                  boolean isExternalizable) throws RemoteException {
        if (isLocalTransaction(txn))
            return 0;
        // scatterInfo returns null when the policy does not split the entries, and throws when it
        // has no target at all.
        MultiTargetsScatterInfo msi = scatterInfo(9, 1, entries);
        if (msi == null)
            return 0;
        int size = msi.getTargets().size();
        // Example: with 3 targets, parts 0 and 1 are queued to the worker group and part 2 stays
        // in pmd. With 1 target nothing is queued and no coordinator is made.
        if (size > 1) {
            pmd.m_ParallelOperationsCoordinator = new ParallelOperationsCoordinator(size);
            for (int t = 0; t < size - 1; t++)
                getParallelProxyWG().enqueueBlocked(new WriteMParallelExcecutionPacket(txn, pmd.m_ParallelOperationsCoordinator,
                        entries, lease, new ScatterTarget(msi, t), isExternalizable));
        }
        pmd.m_ScatterTarget = new ScatterTarget(msi, size - 1);
        return size;
    }

    /**
     * Same as WriteMultiple_prepareForScattering, for a multiple update.
     */
    public int updateMultiple_prepareForScattering(ProxyMethodData pmd, Object[] entries, Transaction txn, long[] leases,
                                                   int updateModifiers, boolean isExternalizable) throws RemoteException {
        if (isLocalTransaction(txn))
            return 0;
        // Same steps as the write scatter, with the multiple-update operation code and the leases
        // and update modifiers passed to each part.
        MultiTargetsScatterInfo msi = scatterInfo(13, 1, entries);
        if (msi == null)
            return 0;
        int size = msi.getTargets().size();
        if (size > 1) {
            pmd.m_ParallelOperationsCoordinator = new ParallelOperationsCoordinator(size);
            for (int t = 0; t < size - 1; t++)
                getParallelProxyWG().enqueueBlocked(new UpdateMParallelExcecutionPacket(txn, pmd.m_ParallelOperationsCoordinator,
                        entries, leases, new ScatterTarget(msi, t), updateModifiers, isExternalizable));
        }
        pmd.m_ScatterTarget = new ScatterTarget(msi, size - 1);
        return size;
    }

    private MultiTargetsScatterInfo scatterInfo(int operation, int operationType, Object[] entries) throws RemoteException {
        ensureClusterInit();
        // Failed members due for a retry are retried first, so the scatter can include them.
        if (!_failedMembers.isEmpty())
            retryFailedMembers(false);
        // The balancer takes an Entry array, so every object must be an Entry; any other type
        // fails the cast.
        Entry[] array = new Entry[entries.length];
        for (int i = 0; i < entries.length; i++)
            array[i] = (Entry) entries[i];
        MultiTargetsScatterInfo msi = _loadBalancer.getMultiObjectsScatterInfo(operation, operationType, array, false);
        // An empty target list means no member can take any entry. It is reported as
        // RemoteException rather than splitting the entries into nothing.
        if (msi != null && msi.getTargets().isEmpty())
            throw new RemoteException("No available member in cluster <" + _clusterPolicy.m_ClusterName + "> for "
                    + LoadBalancingPolicy.getOperationName(operation));
        return msi;
    }

    /**
     * @return the positions of the entries that go to the scatter target, all of them without one
     */
    private static int[] positionsOf(ScatterTarget target, int count) {
        // With no scatter target, the whole array goes to one member.
        if (target == null) {
            int[] all = new int[count];
            for (int i = 0; i < count; i++)
                all[i] = i;
            return all;
        }
        int[] targets = target.getMultiTargetsScatterInfo().get_mTargetsForObjects();
        // Two passes over the array: one to size the result and one to fill it. Example: targets
        // per entry [1, 0, 1] with target number 1 give positions [0, 2].
        int n = 0;
        for (int i = 0; i < count; i++)
            if (targets[i] == target.getTargetNumber())
                n++;
        int[] positions = new int[n];
        n = 0;
        for (int i = 0; i < count; i++)
            if (targets[i] == target.getTargetNumber())
                positions[n++] = i;
        return positions;
    }

    /**
     * Writes the entries (those of the scatter target when there is one) to one member, failing
     * over while members fail.
     *
     * @return one lease per entry, at the entries' positions (null where another target wrote)
     */
    public LeaseContext[] writeMultiple_main(Object[] entries, Transaction txn, long lease, ProxyMethodData pmd,
                                             ScatterTarget target, ParallelOperationsCoordinator poc,
                                             boolean isExternalizable)
            throws TransactionException, RemoteException {
        // A parallel part may arrive without pmd and gets its own. The scatter target is set here,
        // so prepareForMethodCall routes to that target's member.
        if (pmd == null)
            pmd = new ProxyMethodData();
        pmd.m_ScatterTarget = target;
        int[] positions = positionsOf(target, entries.length);
        Entry[] part = new Entry[positions.length];
        for (int i = 0; i < positions.length; i++) {
            // Null entries are rejected before any remote call, and the error reports their
            // position in the full array.
            if (entries[positions[i]] == null)
                throw new IllegalArgumentException("entry number " + positions[i] + " is null");
            part[i] = (Entry) entries[positions[i]];
        }
        LeaseContext[] leases = new LeaseContext[entries.length];
        // A target that has no entries returns an all-null array without contacting any member.
        if (part.length == 0)
            return leases;
        while (true) {
            // The balancer is given this part, not the whole array.
            prepareForMethodCall(9, 1, txn, part, pmd);
            try {
                EntryPacket[] packets = new EntryPacket[part.length];
                for (int i = 0; i < part.length; i++) {
                    // Packets are rebuilt on every pass, because rj can change after a fail-over.
                    packets[i] = getEntryPacketFromEntry(pmd.rj, part[i], false);
                    if (packets[i].m_ClassName == null)
                        throw new IllegalArgumentException("Cannot write null-class Entry- entry number " + positions[i]);
                }
                SpaceContext sc = checkPermission('W');
                Object[] results;
                try {
                    try {
                        results = pmd.rj.write(packets, txn, lease, sc, pmd.localXtnLeaseTime);
                    } catch (UnknownTypeException e) {
                        for (EntryPacket packet : packets)
                            fillEntryPacket(packet);
                        results = pmd.rj.write(packets, txn, lease, sc, pmd.localXtnLeaseTime);
                    }
                } catch (UnknownTypeException e) {
                    throw new InternalSpaceException(e.toString(), e);
                } catch (UnusableEntryException e) {
                    throw new InternalSpaceException(e.toString(), e);
                }
                // A null reply leaves every lease null.
                if (results == null)
                    return leases;
                // The member's write group number is looked up once for all the leases. A negative
                // number leaves the leases unwrapped.
                int groupNumber = writeGroupNumberOf(pmd.memberName);
                // Results are matched to the part by index and stored at the entries' original
                // positions, so the gather step can merge the targets' arrays.
                for (int i = 0; i < results.length && i < part.length; i++) {
                    LeaseContext result = (LeaseContext) _proxyUtil.getWriteResult(part[i], packets[i], results[i], pmd.rj,
                            isEmbedded(), isOptimisticLockingEnabled());
                    // Wrapping the lease with its group number lets renew and cancel reach the
                    // group that wrote the entry.
                    if (result instanceof LeaseProxy && groupNumber >= 0)
                        result = new ClusterProxyWriteLease((LeaseProxy) result, this, groupNumber);
                    leases[positions[i]] = result;
                }
                return leases;
            } catch (RemoteException ex) {
                handleFailedMethod(pmd, txn, ex);
            }
        }
    }

    private int writeGroupNumberOf(String memberName) {
        return getLeaseBroadcastInfo(1).getGroupNumberOf(memberName);
    }

    /**
     * Waits for the parts of a scattered multiple write and puts their leases together at the
     * entries' positions. The first failure of a part is thrown.
     */
    public LeaseContext[] writeMultiple_gather(Object[] entries, ProxyMethodData pmd)
            throws TransactionException, RemoteException {
        Object[] parts;
        try {
            // Each part's array is null except at that part's positions, and merging keeps the
            // non-null values. Example: [L0, null, L2] and [null, L1, null] merge into [L0, L1,
            // L2].
            parts = gather(pmd.m_ParallelOperationsCoordinator);
        } catch (UnusableEntryException e) {
            // This method does not declare UnusableEntryException, so a part's
            // UnusableEntryException is wrapped.
            throw new InternalSpaceException(e.toString(), e);
        }
        LeaseContext[] leases = new LeaseContext[entries.length];
        for (Object part : parts)
            if (part != null)
                for (int i = 0; i < leases.length; i++)
                    if (((Object[]) part)[i] != null)
                        leases[i] = (LeaseContext) ((Object[]) part)[i];
        return leases;
    }

    /**
     * Updates the entries (those of the scatter target when there is one) on one member,
     * failing over while members fail.
     *
     * @return one result per entry, at the entries' positions (null where another target
     *         updated)
     */
    public Object[] updateMultipleBasic(Object[] entries, Transaction txn, long[] leases, ProxyMethodData pmd,
                                        ScatterTarget target, ParallelOperationsCoordinator poc, int updateModifiers,
                                        boolean isExternalizable)
            throws TransactionException, UnusableEntryException, RemoteException {
        if (pmd == null)
            pmd = new ProxyMethodData();
        pmd.m_ScatterTarget = target;
        int[] positions = positionsOf(target, entries.length);
        Entry[] part = new Entry[positions.length];
        long[] partLeases = new long[positions.length];
        for (int i = 0; i < positions.length; i++) {
            part[i] = (Entry) entries[positions[i]];
            // Each entry's lease moves into the part with the entry, by the same positions.
            partLeases[i] = leases[positions[i]];
        }
        Object[] results = new Object[entries.length];
        if (part.length == 0)
            return results;
        while (true) {
            prepareForMethodCall(13, 1, txn, part, pmd);
            try {
                EntryPacket[] packets = new EntryPacket[part.length];
                boolean[] isExternalEntry = new boolean[part.length];
                for (int i = 0; i < part.length; i++) {
                    isExternalEntry[i] = part[i] instanceof ExternalEntry;
                    // ExternalEntry and Entry use different converters. The choice is kept per
                    // entry so the results are converted back the same way.
                    packets[i] = isExternalEntry[i]
                            ? getEntryPacketFromExternalEntry(pmd.rj, part[i], true)
                            : getEntryPacketFromEntry(pmd.rj, part[i], true);
                }
                SpaceContext sc = checkPermission('W');
                Object[] returned;
                try {
                    try {
                        returned = pmd.rj.updateMultiple(packets, txn, partLeases, sc, false, pmd.localXtnLeaseTime,
                                updateModifiers);
                    } catch (UnknownTypeException e) {
                        for (EntryPacket packet : packets)
                            fillEntryPacket(packet);
                        returned = pmd.rj.updateMultiple(packets, txn, partLeases, sc, false, pmd.localXtnLeaseTime,
                                updateModifiers);
                    }
                } catch (UnknownTypeException e) {
                    throw new InternalSpaceException(e.toString(), e);
                }
                if (returned == null)
                    return results;
                for (int i = 0; i < returned.length && i < part.length; i++) {
                    // Only EntryPacket results are converted back; anything else the member
                    // returned is passed on as it is.
                    if (returned[i] instanceof EntryPacket)
                        results[positions[i]] = _proxyUtil.getUpdateResult((EntryPacket) returned[i], packets[i], part[i],
                                isExternalEntry[i], false, -1, isOptimisticLockingEnabled());
                    else
                        results[positions[i]] = returned[i];
                }
                return results;
            } catch (RemoteException ex) {
                handleFailedMethod(pmd, txn, ex);
            }
        }
    }

    /**
     * Waits for the parts of a scattered multiple update and puts their results together at the
     * entries' positions. The first failure of a part is thrown.
     */
    public Object[] updateMultiple_gather(Object[] entries, ProxyMethodData pmd)
            throws TransactionException, UnusableEntryException, RemoteException {
        // Merges the same way as writeMultiple_gather. A part's UnusableEntryException is thrown
        // as it is, since this method declares it.
        Object[] parts = gather(pmd.m_ParallelOperationsCoordinator);
        Object[] results = new Object[entries.length];
        for (Object part : parts)
            if (part != null)
                for (int i = 0; i < results.length; i++)
                    if (((Object[]) part)[i] != null)
                        results[i] = ((Object[]) part)[i];
        return results;
    }

    /**
     * @return the results of all the parts, by target number
     */
    private static Object[] gather(ParallelOperationsCoordinator poc)
            throws TransactionException, UnusableEntryException, RemoteException {
        Object[] parts;
        try {
            // Blocks until every part has reported or the coordinator is cancelled. An
            // interruption restores the thread's interrupt flag and becomes RemoteException.
            parts = poc.awaitAll();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RemoteException("Interrupted while gathering the results of the members", e);
        }
        // The first exception in target order is thrown, not the first one to arrive.
        for (Object part : parts) {
            if (part instanceof Exception) {
                try {
                    throwAnswerException((Exception) part);
                } catch (InterruptedException e) {
                    throw new RemoteException(e.toString(), e);
                }
            }
        }
        return parts;
    }

    // ---- the proxy's own answer table and listener ----

    /**
     * Registers an answer for a read or take left waiting in a member's space.
     */
    public Answer createAnswer() {
        Answer answer;
        // Only the id counter needs the proxy's lock; a Hashtable put is synchronized on its own.
        synchronized (this) {
            if (_answerTable == null)
                _answerTable = new Hashtable<Integer, Answer>();
            answer = new Answer(++_answerId, JSpaceProxy.DUMMY_PACKET);
        }
        _answerTable.put(answer.m_AnswerId, answer);
        return answer;
    }

    public Hashtable<Integer, Answer> getAnswerTable() {
        return _answerTable;
    }

    /**
     * The listener the member delivers late answers to: the local object for a member space in
     * this JVM, else the listener exported once through the stub handler.
     */
    public IJSpaceProxyListener createListener(IRemoteJSpace rj) throws RemoteException {
        synchronized (this) {
            if (_answerTable == null)
                _answerTable = new Hashtable<Integer, Answer>();
            if (_listener == null)
                _listener = new Listener(_answerTable);
            // A member in this JVM gets the plain listener object. Remote members get one exported
            // stub, made the first time it is needed and reused after.
            if (RemoteStub.isCollocatedStub(rj))
                return _listener;
            if (_exportedListener == null)
                _exportedListener = (IJSpaceProxyListener) m_StubHandler.exportObject(_listener);
            return _exportedListener;
        }
    }

    protected SpaceContext _setSecurityContext(SecurityContext securityContext) throws RemoteException {
        SpaceContext spaceContext = new SpaceContext();
        spaceContext.setSecurityContext(securityContext);
        // Without a security context, an empty space context is returned and the member is not
        // called.
        if (securityContext == null)
            return spaceContext;
        SecurityContext newSecurityContext = null;
        // The context is sent to the proxy's own remote space only when security is enforced.
        // Without enforcement, or when that call returns null, all operations are disabled on the
        // context.
        if (m_EnforceSecurity)
            newSecurityContext = getRemoteJSpace().setSecurityContext(spaceContext);
        if (newSecurityContext == null)
            spaceContext.getSecurityContext().disableAllOperations();
        else
            spaceContext.setSecurityContext(newSecurityContext);
        return spaceContext;
    }

    /**
     * The envelope is read from any available member.
     */
    public Envelope readEnvelope(Envelope env) throws RemoteException, UnusableEntryException {
        beforeSpaceAction(null);
        // Any member that answers a ping will do; no load-balancing decision is made.
        IRemoteJSpace rj = findAnyAvailableSpace();
        if (rj == null)
            throw new RemoteException("No available member in cluster <" + _clusterPolicy.m_ClusterName + ">");
        return rj.readEnvelope(env);
    }

    /**
     * The lease of a local transaction of this proxy (an ExternalizableTransaction carries its
     * own).
     */
    public long checkLocalXtnValidityAndGetLease(ServerTransaction tx) throws TransactionException {
        if (tx instanceof ExternalizableTransaction)
            return ((ExternalizableTransaction) tx).getLease();
        LocalTransactionManager mgr = (LocalTransactionManager) tx.mgr;
        IJSpace ijs = mgr.getProxy();
        // Hash codes are compared: the transaction's manager must be over a proxy whose hash code
        // equals this proxy's.
        if (ijs.hashCode() != this.hashCode())
            throw new TransactionException("JSpaceClusteredProxy: Wrong call to Local Transaction." +
                    " Using Actual SpaceProxy: " + this +
                    " | Expected LocalTransactionManager SpaceProxy: " + mgr.getProxy());
        // A GSServerTransaction's id comes from getId(); any other server transaction uses its id
        // field.
        if (tx instanceof GSServerTransaction)
            return mgr.checkActiveAndGetTimeLimt(((GSServerTransaction) tx).getId());
        return mgr.checkActiveAndGetTimeLimt(tx.id);
    }

    @Override
    public boolean equals(Object obj) {
        // Only clustered proxies can be equal; among them the superclass decides.
        if (obj instanceof JSpaceClusteredProxy)
            return super.equals(obj);
        return false;
    }

    /**
     * A cluster member's proxy: its member name, URL and remote space.
     */
    public static class LBProxyHolder implements Serializable {
        private static final long serialVersionUID = 1L;

        public final String m_MemberName;
        public final SpaceURL m_SpaceURL;
        /**
         * Not final: memberFailed and retryFailedMembers set it to null to force a new lookup.
         */
        public IRemoteJSpace m_rj;

        public LBProxyHolder(String memberName, SpaceURL spaceURL, IRemoteJSpace rj) {
            m_MemberName = memberName;
            m_SpaceURL = spaceURL;
            m_rj = rj;
        }

        @Override
        public String toString() {
            return m_MemberName + " (" + m_SpaceURL + ")";
        }
    }

    /**
     * The member a transaction was routed to.
     */
    public static class XtnProxyHolder implements Serializable {
        private static final long serialVersionUID = 1L;

        public final String m_MemberName;
        public final IRemoteJSpace m_rj;

        public XtnProxyHolder(String memberName, IRemoteJSpace rj) {
            m_MemberName = memberName;
            m_rj = rj;
        }
    }

    /**
     * Shared state of one broadcast operation over the members (set up by the cluster operations).
     */
    public static class BroadcastControl implements Serializable {
        private static final long serialVersionUID = 1L;
        /** the targets run in parallel (else one after the other) */
        public boolean isParallel;
        /** number of targets */
        public int cTargets;
        /**
         * transient, so serialized copies of the control carry no coordinator.
         */
        public transient ParallelOperationsCoordinator parallelCoordinator;
        public LoadBalanceBroadcastInfo broad_cast_info;
        /** a broadcast notify: the registration made on each target, by target number */
        transient Map<Integer, GSEventRegistration> memberRegistrations;
        /**
         * The notify info whose wrapped listener withMemberRegistrations puts into the cluster
         * lease.
         */
        transient NotifyInfo notifyInfo;
    }

    /**
     * Coordinates the parts of an operation run on several members in parallel (set up by the
     * cluster operations): each part reports its result (or failure) under its target number,
     * and the caller takes the results as they arrive or waits for all of them. After cancel the
     * parts still running report into nothing.
     */
    public static class ParallelOperationsCoordinator {
        /**
         * Stands in for null in the queue, since LinkedBlockingQueue rejects null elements.
         */
        private static final Object NULL_RESULT = new Object();

        private final int _parts;
        private final Object[] _results;
        private final LinkedBlockingQueue<Object> _arrived = new LinkedBlockingQueue<Object>();
        /**
         * Counts every report, whether its target number is in range or not; awaitAll returns once
         * the count reaches _parts.
         */
        private int _reported;
        /**
         * volatile, so reportTermination and awaitAll see a cancel without any further locking.
         */
        private volatile boolean _cancelled;

        public ParallelOperationsCoordinator(int parts) {
            _parts = parts;
            _results = new Object[parts];
        }

        /**
         * Reports the result of the part run against the target.
         */
        public void reportTermination(Object result, int targetNumber) {
            reportTermination(result, targetNumber, false);
        }

        /**
         * Reports the result of the part run against the target; instantly is set by the
         * calling thread for its own part, which it reports without having waited for the
         * others.
         */
        public void reportTermination(Object result, int targetNumber, boolean instantly) {
            // Reports that arrive after cancel are dropped, neither stored nor queued.
            if (_cancelled)
                return;
            synchronized (this) {
                // An out-of-range target number still counts as a report but stores no result.
                if (targetNumber >= 0 && targetNumber < _parts)
                    _results[targetNumber] = result;
                _reported++;
                notifyAll();
            }
            // Results are queued after the lock is released. getNextResult takes them in arrival
            // order, whatever their target numbers.
            _arrived.add(result == null ? NULL_RESULT : result);
        }

        /**
         * @return the next result reported (null for a part that found nothing), waiting for it
         */
        public Object getNextResult() throws InterruptedException {
            Object result = _arrived.take();
            return result == NULL_RESULT ? null : result;
        }

        /**
         * @return the results of all the parts, by target number, after all reported
         */
        public synchronized Object[] awaitAll() throws InterruptedException {
            // The loop guards against spurious wakeups. cancel also ends the wait, leaving missing
            // parts null in the returned copy.
            while (_reported < _parts && !_cancelled)
                wait();
            // A copy, so later reports do not change the array the caller holds.
            return _results.clone();
        }

        public void cancel() {
            _cancelled = true;
            // Clearing the queue drops results not yet taken. notifyAll wakes the threads blocked
            // in awaitAll so they return.
            _arrived.clear();
            synchronized (this) {
                notifyAll();
            }
        }
    }

    /**
     * What one cluster operation carries through its calls: the member it was routed to and its
     * remote space, the local transaction's lease, and the broadcast or scatter state.
     */
    public static class ProxyMethodData {
        public IRemoteJSpace rj;
        public String memberName;
        public long localXtnLeaseTime;
        public BroadcastControl boradcast_control;
        public BroadcastTarget broadcast_target;
        public LoadBalanceBroadcastInfo broad_cast_info;
        public Object broadcast_template;
        public ScatterTarget m_ScatterTarget;
        public ParallelOperationsCoordinator m_ParallelOperationsCoordinator;
        private boolean _activeBroadcast;

        public boolean is_active_broadcast() {
            return _activeBroadcast;
        }

        public void set_active_broadcasting() {
            _activeBroadcast = true;
        }

        /**
         * Routes the calls to the members of the target (lease renew and cancel per replication
         * group).
         */
        public void setBroadcastTarget(BroadcastTarget target) {
            broadcast_target = target;
            // The broadcast info follows the target, and a null target clears both.
            broad_cast_info = target == null ? null : target.get_mLoadBalanceBroadcastInfo();
        }
    }

    /**
     * Receiver of the members' asynchronous answers, the same as a single space proxy's.
     */
    public static class Listener extends JSpaceProxy.Listener {
        protected Listener(java.util.Hashtable<Integer, Answer> answerTable) throws java.rmi.RemoteException {
            // createListener builds it over the proxy's answer table, the same table createAnswer
            // fills.
            super(answerTable);
        }
    }
}
