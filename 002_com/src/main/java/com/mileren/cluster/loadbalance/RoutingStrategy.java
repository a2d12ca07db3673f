/*
 * Base for a load balance group's routing policies. createPolicy compares the policy description's
 * type string with seven name constants and builds the matching subclass, passing it the
 * description, the group and the per-member properties. Any other name raises ClusterException.
 * Each instance keeps its Policy value, its group, an atomic index seeded at construction and a
 * volatile refresh flag that is set and read through accessors.
 */
package com.mileren.cluster.loadbalance;

import com.mileren.cluster.loadbalance.strategy.FixedByHash;
import com.mileren.cluster.loadbalance.strategy.HashBased;
import com.mileren.cluster.loadbalance.strategy.LocalSpace;
import com.mileren.cluster.loadbalance.strategy.Priority;
import com.mileren.cluster.loadbalance.strategy.RoundRobin;
import com.mileren.cluster.loadbalance.strategy.WeightedHash;
import com.mileren.cluster.loadbalance.strategy.WeightedRoundRobin;
import com.torvelio.core.cluster.ClusterException;
import com.torvelio.core.cluster.LoadBalancingPolicy;

import java.io.Serializable;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 * Routing policy of a load balance group, created from its policy name
 *
 */
public class RoutingStrategy implements Serializable {
    /**
     * POLICY_NONE has no name constant, so createPolicy never produces it.
     */
    public static enum Policy {
		POLICY_NONE
		, POLICY_RR
		, POLICY_FIXED_BY_HASH
		, POLICY_HASH_BASED
		, POLICY_WEIGHTED_RR
		, POLICY_WEIGHTED_HASH
		, POLICY_PRIORITY
                , POLICY_LOCAL_SPACE
	}

	private final Policy _policyType ;

	/**
	 * Public and atomic, so threads sharing this strategy can advance it without locking. The
	 * constructor sets its starting value.
	 */
	public final AtomicInteger _atomicIndex;

	private final LoadBalanceGroup _group;
	
	/**
	 * Volatile, so a change made by one thread is seen by others reading isNeedRefresh.
	 */
	private volatile boolean _needRefresh;
	
    public final static String RR_POLICY = "round-robin";
	public final static String FIXED_BY_HASH_POLICY = "fixed-by-hash";
	public final static String HASH_BASED_POLICY = "hash-based";
	public final static String WEIGHTED_RR_POLICY = "weighted-round-robin";
	public final static String WEIGHTED_HASH_POLICY = "weighted-hash";
	public final static String PRIORITY_POLICY = "select-by-priority";
	public final static String LOCAL_SPACE_POLICY = "local-space";

    public RoutingStrategy(LoadBalanceGroup gd, Policy policy) {
		_policyType = policy;
		_group = gd;
		// Integer.getInteger returns null when the system property is unset or not a parseable
		// integer.
		Integer firstIndex = Integer.getInteger("com.gs.loadbalance.round-robin.start-index");
		// Without the property, the start is a random value from 0 to Integer.MAX_VALUE-1. For
		// example, Math.random() returning 0.5 gives 1073741823.
		if (firstIndex == null)
			_atomicIndex = new AtomicInteger((int)(Math.random() * Integer.MAX_VALUE));
		else
			_atomicIndex = new AtomicInteger(firstIndex.intValue());
	}

    public static RoutingStrategy createPolicy(LoadBalancingPolicy.LoadBalancingPolicyDescription lbpd,
                                               LoadBalanceGroup gd, Map<String, Properties> clusterMembersProperties) throws ClusterException {

		// Uses an exact, case-sensitive match on the type string; a null type throws
		// NullPointerException here before any policy is tried.
		if (lbpd.m_PolicyType.equals(RR_POLICY))
		{
			return new RoundRobin(lbpd, gd, clusterMembersProperties);
		}
		else if (lbpd.m_PolicyType.equals(FIXED_BY_HASH_POLICY))
		{
			return new FixedByHash(lbpd, gd, clusterMembersProperties);
		}
		else if (lbpd.m_PolicyType.equals(HASH_BASED_POLICY))
		{
			return new HashBased(lbpd, gd, clusterMembersProperties);
		}
		else if (lbpd.m_PolicyType.equals(WEIGHTED_RR_POLICY))
		{
			return new WeightedRoundRobin(lbpd, gd, clusterMembersProperties);
		}
		else if (lbpd.m_PolicyType.equals(WEIGHTED_HASH_POLICY))
		{
			return new WeightedHash(lbpd, gd, clusterMembersProperties);
		}
		else if (lbpd.m_PolicyType.equals(PRIORITY_POLICY))
		{
			return new Priority(lbpd, gd, clusterMembersProperties);
		}
        else if (lbpd.m_PolicyType.equals(LOCAL_SPACE_POLICY))
        {
            return new LocalSpace(lbpd, gd, clusterMembersProperties);
        }

			throw new ClusterException(" invalid load balancing policy = "+ lbpd.m_PolicyType);
	}
	
	public void setNeedRefresh(boolean needRefresh) {
		_needRefresh = needRefresh;
	}

	public boolean isNeedRefresh() {
		return _needRefresh;
	}
	public Policy getPolicyType() {
		return _policyType;
	}

	public LoadBalanceGroup getGroup() {
		return _group;
	}

	/**
	 * Default answer for any member index.
	 */
	public boolean isPreopen(int memberIndex){
		return false;
	}

}
