/*
 * A serializable description of one replication group as seen from m_OwnMemberName, filled through
 * public fields. Most settings are plain values; the few with accessors are communication mode,
 * original state, redo-log capacity and mirror config. The only computed answer is
 * isOwnerMemberHasSyncReplication. It looks up this member in m_ReplMemberPolicyDescTable and
 * prefers that member's transmission matrix over m_ReplicationMode. The nested description finds
 * the matrix entry for a target member, and MirrorServiceConfig holds the mirror channel's
 * settings.
 */
package com.torvelio.core.cluster;

import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.cluster.sync_replication.SyncReplPolicy;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The replication policy of one replication group, as seen by one of its members: the group's
 * members, the replication mode and its timing, and per member a description of its transmission
 * matrix, recovery and filters.
 */
public class ReplicationPolicy implements Serializable {
    private static final long serialVersionUID = 1L;

    public String m_OwnMemberName;
    public String m_ReplicationGroupName;
    public List<String> m_ReplicationGroupMembersNames;
    public List<SpaceURL> m_ReplicationGroupMembersURLs;
    /** member name -> ReplicationPolicyDescription of that member */
    public Map<String, ReplicationPolicyDescription> m_ReplMemberPolicyDescTable;

    /** 0: the entries of all classes are replicated; 1: only those of replicatable classes */
    public int m_PolicyType;
    /** replication mode: sync, async, sync-rec-ack or async-rec-ack; rec-ack modes replicate
     * one-way and receive acknowledgements as heart-beats */
    public String m_ReplicationMode;
    public boolean m_Recovery;

    public boolean m_SyncOnCommit;
    public long m_SyncOnCommitTimeout;

    public int m_ReplicationChunkSize;
    public long m_ReplicationIntervalMillis;
    public int m_ReplicationIntervalOperations;

    public long m_SpaceFinderTimeout;
    public long m_SpaceFinderReportInterval;

    public boolean m_ReplicateNotifyTemplates;
    public boolean m_TriggerNotifyTemplates;

    public SyncReplPolicy m_SyncReplPolicy;

    /** unicast or multicast */
    public String m_CommunicationMode = "unicast";
    /** replicated updates carry the entry's state before the update too */
    public boolean m_ReplicateOriginalState;
    /** the number of packets the redo log may hold; -1 for no limit */
    public long m_MaxRedoLogCapacity = -1;
    /** the group's mirror service, null when it has none */
    public MirrorServiceConfig m_MirrorServiceConfig;

    /**
     * Fields are assigned directly after construction, so the only defaults are those in the field
     * initializers.
     */
    public ReplicationPolicy() {
    }

    public String getCommunicationMode() {
        return m_CommunicationMode;
    }

    public boolean isMulticast() {
        // The constant is compared against the field, so a null mode gives false rather than
        // NullPointerException. Case is ignored: "MultiCast" gives true, while the default
        // "unicast" gives false.
        return "multicast".equalsIgnoreCase(m_CommunicationMode);
    }

    public boolean isReplicateOriginalState() {
        return m_ReplicateOriginalState;
    }

    public long getMaxRedoLogCapacity() {
        return m_MaxRedoLogCapacity;
    }

    public MirrorServiceConfig getMirrorServiceConfig() {
        return m_MirrorServiceConfig;
    }

    /**
     * True when this member replicates synchronously to at least one other member of the group:
     * by its transmission matrix where it has one, else by the group's replication mode.
     */
    public boolean isOwnerMemberHasSyncReplication() {
        // A null table or no entry for m_OwnMemberName leaves desc null, and the answer then comes
        // from the mode check below.
        ReplicationPolicyDescription desc = m_ReplMemberPolicyDescTable == null ? null
                : m_ReplMemberPolicyDescTable.get(m_OwnMemberName);
        // Once the member has a matrix, the matrix alone decides: false is returned when no entry
        // qualifies, even if m_ReplicationMode is sync.
        if (desc != null && desc.replTransmissionPolicies != null) {
            for (ReplicationTransmissionPolicy policy : desc.replTransmissionPolicies) {
                // Only entries whose source is this member, whose transmission is enabled and
                // which are sync count; m_SourceSpace must not be null. Example: own member A with
                // entries A->B async and A->C sync gives true.
                if (policy.m_SourceSpace.equals(m_OwnMemberName) && !policy.m_DisableTransmission
                        && policy.isSyncReplication())
                    return true;
            }
            return false;
        }
        // A prefix test: "sync" and "sync-rec-ack" give true, while "async" and "async-rec-ack"
        // give false because they start with "a"; a null mode gives false.
        return m_ReplicationMode != null && m_ReplicationMode.startsWith("sync");
    }

    /**
     * The replication settings of one member of the group.
     */
    public static class ReplicationPolicyDescription implements Serializable {
        private static final long serialVersionUID = 1L;

        /** transmission matrix entries of this member, null when it has none */
        public List<ReplicationTransmissionPolicy> replTransmissionPolicies;
        /** whether the member recovers its data from another group member at start-up */
        public boolean memberRecovery;
        /** member to recover from, null for the first available one */
        public String sourceMemberRecovery;

        /**
         * The class name and parameter URL come in pairs per direction; the URL is what
         * IReplicationFilter.init receives.
         */
        public String inputReplicationFilterClassName;
        public String inputReplicationFilterParamUrl;
        public String outputReplicationFilterClassName;
        public String outputReplicationFilterParamUrl;
        /**
         * activeWhenBackup starts true and shutdownSpaceOnInitFailure starts false, so a
         * description built without setting them keeps those values.
         */
        public boolean activeWhenBackup = true;
        public boolean shutdownSpaceOnInitFailure;

        /**
         * Returns the transmission matrix entry towards the given target member, or null.
         */
        public ReplicationTransmissionPolicy getTargetTransmissionMatrix(String targetMemberName) {
            // A null matrix gives null. Otherwise the first entry whose target matches is
            // returned, so a later duplicate is never reached, and m_TargetSpace must not be null.
            if (replTransmissionPolicies == null)
                return null;
            for (ReplicationTransmissionPolicy policy : replTransmissionPolicies) {
                if (policy.m_TargetSpace.equals(targetMemberName))
                    return policy;
            }
            return null;
        }
    }

    /**
     * Settings of the channel that replicates the group's operations to a mirror service.
     */
    public static class MirrorServiceConfig implements Serializable {
        private static final long serialVersionUID = 1L;

        public String serviceURL;
        public int bulkSize;
        public long intervalMillis;
        public int intervalOpers;
    }
}
