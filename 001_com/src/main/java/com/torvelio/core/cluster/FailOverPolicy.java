/*
 * A serializable holder of one group's fail-over settings, with group identity and member lists,
 * alternate groups and one FailOverPolicyDescription per operation kind. Alternate groups are
 * described by parallel arrays read by the same position. Every field except failBackEnabled is
 * public and is read or written directly, with no validation or defaults applied by this class. A
 * nested FailOverPolicyDescription carries the backup layout and policy code for one operation
 * kind.
 */
package com.torvelio.core.cluster;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The fail-over policy of a fail-over group: its members, backups per member, the alternate
 * groups used when the whole group fails, and the policy per operation (read, write, take,
 * notify), each falling back to the default one.
 */
public class FailOverPolicy implements Serializable {
    private static final long serialVersionUID = 1L;

    public String failOverGroupName;
    public List<String> failOverGroupMembersNames;
    /**
     * A raw List, unlike the typed member-names list above, so this class does not fix the type of
     * its elements.
     */
    public List failOverGroupMembersURLs;
    /** time in ms to look for a member before failing over */
    public long spaceFinderTimeout;

    /** names of the alternate groups, in the order they are tried */
    public String[] alterGroup;
    /** per alternate group: its load-balancing policy, member names and fail-over policy */
    public LoadBalancingPolicy[] m_AlternateLB;
    /**
     * Read by the same position as alterGroup: entry i of m_AlternateLB, of this array and of
     * m_AlternateFO all describe alterGroup[i], so the four arrays must keep the same length and
     * order.
     */
    public List[] m_AlternateGroupMemberNames;
    /**
     * Each alternate group's policy is itself a FailOverPolicy, so it can carry alternates and
     * backups of its own.
     */
    public FailOverPolicy[] m_AlternateFO;

    public FailOverPolicyDescription m_DefaultFOPolicy;
    public FailOverPolicyDescription m_ReadFOPolicy;
    public FailOverPolicyDescription m_WriteFOPolicy;
    public FailOverPolicyDescription m_TakeFOPolicy;
    public FailOverPolicyDescription m_NotifyFOPolicy;

    /** number of backups per logical member of a dynamic cluster */
    public int _numberOfBackups;

    /**
     * The only field not public; it starts false, so fail-back stays off until
     * setFailBackEnabled(true) is called.
     */
    private boolean failBackEnabled;

    public boolean isFailBackEnabled() {
        return failBackEnabled;
    }

    public void setFailBackEnabled(boolean failBackEnabled) {
        this.failBackEnabled = failBackEnabled;
    }

    /**
     * The fail-over policy of one kind of operation.
     */
    public static class FailOverPolicyDescription implements Serializable {
        private static final long serialVersionUID = 1L;

        /** the load balancer's policy code (fixed-by-hash, hash-based ...) */
        public int m_PolicyType;
        /** member name -> List of the names of its backups, in order */
        public Map m_BackupMemberNames;
        /** names of the members that only serve as backups */
        public List m_BackupOnly;
        public boolean m_DisableAlternateGroups;
    }
}
