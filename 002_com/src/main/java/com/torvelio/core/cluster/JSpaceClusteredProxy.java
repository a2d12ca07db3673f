package com.torvelio.core.cluster;

import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.IStubHandler;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.client.AbstractDirectSpaceProxy;
import com.torvelio.core.client.Answer;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.SpaceURL;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.jini.core.transaction.Transaction;
import net.jini.id.Uuid;

/**
 * Proxy to a clustered space: it routes each operation to a member of the cluster through the
 * cluster policy's load balancer. This part holds what the rest of the program reaches of it:
 * the cluster policy and load balancer, the member proxies by name, the member each transaction
 * was routed to, and the types the cluster operations share. The operation chains (the
 * core.cluster.action listeners) are registered by the concrete clustered proxy.
 */
public abstract class JSpaceClusteredProxy extends AbstractDirectSpaceProxy {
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

    protected JSpaceClusteredProxy(IJSpaceContainer containerProxy, IRemoteJSpace spaceStub, Uuid uuid,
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
        return _loadBalancer;
    }

    public void setLoadBalancer(ILoadBalance loadBalancer) {
        _loadBalancer = loadBalancer;
    }

    /**
     * @return the broadcast condition the load balancer applies to the operation type
     */
    public LoadBalancingPolicy.BroadcastCondition getLoadBalanceBroadcastCondition(int operationType) {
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
        return _loadBalancer.setLoadBalanceBroadcastCondition(condition, operationType);
    }

    /** Adds (or replaces) the proxy of a cluster member. */
    public void addMemberProxy(LBProxyHolder holder) {
        _memberProxies.put(holder.m_MemberName, holder);
    }

    /**
     * @return the remote space of the named member, or null when the member is unknown
     */
    public IRemoteJSpace getTargetSpaceProxyByMemberName(String memberName) {
        LBProxyHolder holder = _memberProxies.get(memberName);
        return holder == null ? null : holder.m_rj;
    }

    /**
     * @return the remote spaces of all known members
     */
    public IRemoteJSpace[] getTargetSpaceMemberProxies() {
        ArrayList<IRemoteJSpace> result = new ArrayList<IRemoteJSpace>();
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
            if (_xtnProxies == null)
                _xtnProxies = new WeakHashMap<Transaction, XtnProxyHolder>();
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
        synchronized (this) {
            if (_xtnProxies == null)
                return null;
            XtnProxyHolder holder = remove ? _xtnProxies.remove(txn) : _xtnProxies.get(txn);
            return holder == null ? null : holder.m_rj;
        }
    }

    /**
     * A cluster member's proxy: its member name, URL and remote space.
     */
    public static class LBProxyHolder implements Serializable {
        private static final long serialVersionUID = 1L;

        public final String m_MemberName;
        public final SpaceURL m_SpaceURL;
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
    }

    /**
     * Coordinates the parts of an operation run on several members in parallel (set up by the
     * cluster operations).
     */
    public static class ParallelOperationsCoordinator {
    }

    /**
     * Receiver of the members' asynchronous answers, the same as a single space proxy's.
     */
    public static class Listener extends JSpaceProxy.Listener {
        protected Listener(java.util.Hashtable<Integer, Answer> answerTable) throws java.rmi.RemoteException {
            super(answerTable);
        }
    }
}
