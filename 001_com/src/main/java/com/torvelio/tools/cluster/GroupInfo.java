/*
 * Data holder the cluster tools pass between panels: a group's name, its members and three
 * optional settings blocks, all in public fields that callers read and write directly. The nested
 * ReplicationInfo keeps every numeric setting as text, so values move to and from text fields
 * unchanged. LoadBalancingInfo holds one LoadBalancingPolicyDescription per kind of operation,
 * plus a few flags and pool sizes reached through accessors. Nothing is checked or copied here:
 * callers own the arrays and vectors they store.
 */
package com.torvelio.tools.cluster;

import com.torvelio.core.cluster.FailOverPolicy;

import java.util.Vector;

/**
 * One group of a cluster as the cluster wizard and the cluster viewer show it: its name, members,
 * and its replication, load-balancing and fail-over settings (each null when the group has none).
 */
public class GroupInfo
{
    public String groupName;
    /**
     * The constructor does not set this, so it stays null until a caller assigns the members
     * array.
     */
    public ClusterMemberInfo[] groupMembers;
    public ReplicationInfo repInfo;
    public LoadBalancingInfo loadBalInfo;
    public FailOverPolicy failOverInfo;

    /**
     * Set only by the constructor and there is no setter, so a group keeps the cluster name it was
     * built with.
     */
    private String clusterName;

    public GroupInfo(ReplicationInfo repInfo, LoadBalancingInfo loadBalInfo, FailOverPolicy failOverInfo,
            String groupName, String clusterName)
    {
        this.repInfo = repInfo;
        this.loadBalInfo = loadBalInfo;
        this.failOverInfo = failOverInfo;
        this.groupName = groupName;
        this.clusterName = clusterName;
    }

    public String getClusterName()
    {
        return clusterName;
    }

    /**
     * Returns the group name as it is, so lists and combo boxes holding GroupInfo objects show the
     * name.
     */
    public String toString()
    {
        return groupName;
    }

    /** The group's replication settings, numbers kept as the text the wizard shows. */
    public static class ReplicationInfo
    {
        /** 0 full replication, 1 partial replication */
        public int m_PolicyType;
        /** sync, async, sync-rec-ack or async-rec-ack */
        public String m_ReplicationMode;
        public boolean m_MemoryRecovery;
        public boolean m_ReplicateNotifyTemplates;
        public boolean m_TriggerNotifyTemplates;
        public boolean m_ReplicateOriginalState;
        public boolean m_SyncOnCommit;
        /** true when the members carry their own transmission matrix */
        public boolean m_TransmissionMatrix;
        /**
         * These are kept as entered text and never parsed here; the replication panel stores them
         * trimmed and possibly empty, and it treats null or the text "null" as not set.
         */
        public String m_SpaceFinderTimeout;
        public String m_ReplFindReportInterval;
        public String m_SyncOnCommitTimeOut;
        public String m_ReplicationChunkSize;
        public String m_ReplicationIntervalMillis;
        public String m_ReplicationIntervalOperations;
        public String m_CommunicationMode;
        public String m_RedoLogCapacity;
        public String m_RecoveryChunkSize;
        public String m_TodoQueueTimeout;
        public String m_MinUnicastWorkingThreads;
        public String m_MaxUnicastWorkingThreads;
        public String m_MinMulticastWorkingThreads;
        public String m_MaxMulticastWorkingThreads;
        public String m_IpGroup;
        public String m_Port;
        public String m_TTL;
    }

    /** The group's load-balancing settings: implementation, options and one policy per operation. */
    public static class LoadBalancingInfo
    {
        public String m_ImplementationClassName;
        public LoadBalancingPolicyDescription m_WriteOperationsPolicy;
        public LoadBalancingPolicyDescription m_ReadOperationsPolicy;
        public LoadBalancingPolicyDescription m_TakeOperationsPolicy;
        public LoadBalancingPolicyDescription m_NotifyOperationsPolicy;
        public LoadBalancingPolicyDescription m_DefaultPolicy;

        /**
         * Unlike the policies, these four are reached through accessors; the ints stay 0 and the
         * booleans false until they are set.
         */
        private boolean applyOwnership;
        private boolean disableParallelScattering;
        private int proxyBroadcastThreadpoolMinSize;
        private int proxyBroadcastThreadpoolMaxSize;

        public boolean isApplyOwnership()
        {
            return applyOwnership;
        }

        public void setApplyOwnership(boolean applyOwnership)
        {
            this.applyOwnership = applyOwnership;
        }

        public boolean isDisableParallelScattering()
        {
            return disableParallelScattering;
        }

        public void setDisableParallelScattering(boolean disableParallelScattering)
        {
            this.disableParallelScattering = disableParallelScattering;
        }

        public int getProxyBroadcatThreadpoolMinSize()
        {
            return proxyBroadcastThreadpoolMinSize;
        }

        public void setProxyBroadcatThreadpoolMinSize(int size)
        {
            proxyBroadcastThreadpoolMinSize = size;
        }

        public int getProxyBroadcatThreadpoolMaxSize()
        {
            return proxyBroadcastThreadpoolMaxSize;
        }

        public void setProxyBroadcatThreadpoolMaxSize(int size)
        {
            proxyBroadcastThreadpoolMaxSize = size;
        }

        /** One operation's policy: its type, parameter rows ({name, value}) and broadcast condition. */
        public static class LoadBalancingPolicyDescription
        {
            public String m_PolicyType;
            public Vector m_paramTable;
            /**
             * Null until setBroadcastCondition is called.
             */
            private String broadcastCondition;

            public String getBroadcastCondition()
            {
                return broadcastCondition;
            }

            public void setBroadcastCondition(String broadcastCondition)
            {
                this.broadcastCondition = broadcastCondition;
            }
        }
    }
}
