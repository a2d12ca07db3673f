/*
 * Defines the pluggable cluster load balancer. init is called first with the cluster policy and
 * the proxy, and builds the member groups that the later calls rely on. After that, single
 * operations are routed with selectMemberForOperation, multiple-object operations are split into a
 * MultiTargetsScatterInfo, and broadcasts are described by a LoadBalanceBroadcastInfo. Members and
 * keys can also be mapped to partitions. clean drops routing data that was cached per class.
 */
package com.torvelio.core.cluster;

import com.torvelio.core.IJSpace;

import java.util.List;

/**
 * A cluster load balancer: picks the member an operation goes to, by the load-balancing and
 * fail-over policies of the cluster. The implementation class is named by the load-balancing
 * policy and loaded by the clustered proxy and the space engine.
 */
public interface ILoadBalance {
    /**
     * Builds the member groups from the policy; returns the members the proxy opens in advance.
     */
    List init(ClusterPolicy clusterPolicy, IJSpace proxy) throws ClusterException;

    /**
     * Name of the member the operation goes to.
     */
    Object selectMemberForOperation(int operationCode, int operationType, Object operationParamter,
                                    String FIFOGroupingName, ScatterTarget st, BroadcastTarget bt,
                                    String lastSelectedMember);

    boolean isFixedOwnershipLBPolicy(int operationType);

    MultiTargetsScatterInfo getMultiObjectsScatterInfo(int operationCode, int operationType,
                                                       Object operationParamter, boolean combineTargets);

    /**
     * The returned info groups member names per target, each group in fail-over order, as
     * LoadBalanceBroadcastInfo lays them out.
     */
    LoadBalanceBroadcastInfo getLoadBalanceBroadcastInfo(int operationType);

    LoadBalanceBroadcastInfo setLoadBalanceBroadcastCondition(LoadBalancingPolicy.BroadcastCondition bc,
                                                              int operationType);

    int getPartitionOfMember(String memberName, int operationType);

    int getPartitionForKey(Object key, int operationType);

    /**
     * Forgets what was cached about the class's routing field (after the class was dropped), or
     * about all classes when className is null (after the space was cleaned).
     */
    void clean(String className);
}
