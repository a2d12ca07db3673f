/*
 * Holds the cluster configuration that one member receives, filled field by field by the cluster
 * XML reader and then passed around as a plain serializable value. The replication, load-balancing
 * and fail-over policies come only from groups that list this member, except m_ReplicationGroups,
 * which holds every group's replication policy. Dynamic-cluster sizing lives in _logicMembers and
 * _logicCopies, and the cache-loader flags keep their own defaults.
 */
package com.torvelio.core.cluster;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The cluster configuration of one space member: its cluster and member names, all members
 * with their properties, and the replication, load-balancing and fail-over policies that apply
 * to it. Filled from the cluster configuration and handed to the space, its proxies and tools.
 */
public class ClusterPolicy implements Serializable {
    private static final long serialVersionUID = 1L;

    public String m_ClusterName;
    /** name of the dist-cache configuration the cluster's members use */
    public String m_DCacheConfigName;
    /** name of this member in the cluster */
    public String m_ClusterGroupMember;
    /** names of all the cluster members */
    public List<String> m_AllClusterMemberList;
    /** member name -> Properties of that member (weight, priority ...) */
    public Map m_ClusterMembersProperties;

    /**
     * The XML reader sets this together with m_ReplicationPolicy, from the first group that both
     * replicates and contains this member.
     */
    public boolean m_Replicated;
    /** replication policy of this member's replication group, null when not replicated */
    public ReplicationPolicy m_ReplicationPolicy;
    /** the replication policies of all the cluster's replication groups */
    public List<ReplicationPolicy> m_ReplicationGroups;
    /**
     * Null when no group containing this member has a load-bal-policy; when several do, only the
     * first such group counts.
     */
    public LoadBalancingPolicy m_LoadBalancingPolicy;
    public FailOverPolicy m_FailOverPolicy;

    /**
     * Created eagerly, so readers never see null: both flags are false unless a cache-loader
     * element sets them.
     */
    public CacheLoaderConfig m_CacheLoaderConfig = new CacheLoaderConfig();
    public Properties m_jmsProperties;

    /** number of logical members and copies of a dynamic cluster; 0 for a static cluster */
    public int _logicMembers;
    public int _logicCopies;

    public ClusterPolicy() {
    }

    /**
     * Only a positive _logicMembers marks a dynamic cluster; _logicCopies is not consulted here.
     */
    public boolean isDynamicCluster() {
        return _logicMembers > 0;
    }

    public ReplicationPolicy getReplicationPolicy() {
        return m_ReplicationPolicy;
    }

    /**
     * Where the cluster members load and store their data: an external data source (cache loader),
     * possibly shared by all members (central data source).
     */
    public static class CacheLoaderConfig implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * The defaults come from static methods, so the XML reader can fall back to exactly these
         * values when a cache-loader value is absent.
         */
        public boolean externalDataSource = externalDataSourceDefault();
        public boolean centralDataSource = centralDataSourceDefault();

        public static boolean externalDataSourceDefault() {
            return false;
        }

        public static boolean centralDataSourceDefault() {
            return false;
        }
    }
}
