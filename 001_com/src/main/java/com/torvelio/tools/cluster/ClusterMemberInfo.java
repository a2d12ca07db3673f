/*
 * Describes one cluster member as the cluster tools hold it. Identity fields are set at
 * construction and a few can be changed through setters; replication settings are attached later
 * through createClusterMemberAttributes. Members compare and hash by name alone, so they can be
 * kept in sets and lists keyed by member. Clones are shallow and share the parameter rows, URL and
 * replication objects with the original.
 */
package com.torvelio.tools.cluster;

import com.torvelio.core.client.SpaceURL;

import java.util.List;
import java.util.Vector;

import net.jini.core.lookup.ServiceID;

/**
 * One member of a cluster as the cluster wizard and the cluster viewer show it: its name and URL,
 * cluster and group, parameters (rows of {name, value}), whether it is a backup or the mirror, the
 * service ID of the running space, and its replication settings (transmission matrix, filters,
 * recovery).
 */
public class ClusterMemberInfo implements Cloneable
{
    /** column names of the member parameter table */
    public static Vector paramColNames = new Vector();

    static
    {
        paramColNames.add(ResourcesInfo.PARAM_NAME);
        paramColNames.add(ResourcesInfo.PARAM_VALUE);
    }

    public String memberName;
    public SpaceURL memberURL;
    /** parameter rows, each a Vector {name, value}; null when there are none */
    public Vector paramData;
    public boolean isBackup;

    /** the member's transmission matrix rows (ReplicationTransmissionPolicy), null when none */
    public List m_replTransmissionPolicies;
    public ReplFilters m_replFilters;
    public ReplRecovery m_replRecovery;

    private String clusterName;
    private String groupName;
    private ServiceID spaceID;
    private boolean isMirror;

    /**
     * Main constructor; the other constructors delegate here with defaults for what they omit.
     */
    public ClusterMemberInfo(String memberName, SpaceURL memberURL, String clusterName, String groupName,
            Vector paramData, boolean isBackup, ServiceID spaceID, boolean isMirror)
    {
        this.memberName = memberName;
        this.memberURL = memberURL;
        this.clusterName = clusterName;
        this.groupName = groupName;
        this.paramData = paramData;
        this.isBackup = isBackup;
        this.spaceID = spaceID;
        this.isMirror = isMirror;
    }

    public ClusterMemberInfo(String memberName, SpaceURL memberURL, String clusterName, String groupName,
            Vector paramData, ServiceID spaceID)
    {
        // Neither a backup nor the mirror.
        this(memberName, memberURL, clusterName, groupName, paramData, false, spaceID, false);
    }

    public ClusterMemberInfo(String memberName, SpaceURL memberURL, String clusterName, String groupName,
            ServiceID spaceID, boolean isMirror)
    {
        // No parameter rows, and not a backup.
        this(memberName, memberURL, clusterName, groupName, null, false, spaceID, isMirror);
    }

    /** Sets the member's replication settings: transmission matrix rows, filters and recovery. */
    public void createClusterMemberAttributes(List replTransmissionPolicies, ReplFilters replFilters,
            ReplRecovery replRecovery)
    {
        // The list and objects are stored as given, not copied, so later changes made by the
        // caller show here.
        m_replTransmissionPolicies = replTransmissionPolicies;
        m_replFilters = replFilters;
        m_replRecovery = replRecovery;
    }

    public String getClusterName()
    {
        return clusterName;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    public ServiceID getSpaceID()
    {
        return spaceID;
    }

    public void setSpaceID(ServiceID spaceID)
    {
        this.spaceID = spaceID;
    }

    public boolean isMirror()
    {
        return isMirror;
    }

    public Object clone()
    {
        try
        {
            // Object.clone copies the fields, so the clone shares every object they refer to.
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // Not reached in practice, since the class implements Cloneable.
            throw new InternalError(e.toString());
        }
    }

    /** Members are the same member when their names are equal. */
    public boolean equals(Object obj)
    {
        // Two members with the same name but different URLs or clusters are equal, and so are two
        // members with null names.
        if (this == obj)
            return true;
        if (!(obj instanceof ClusterMemberInfo))
            return false;
        String other = ((ClusterMemberInfo) obj).memberName;
        return memberName == null ? other == null : memberName.equals(other);
    }

    public int hashCode()
    {
        // Matches equals: equal names give equal hash codes, and a null name gives 0.
        return memberName == null ? 0 : memberName.hashCode();
    }

    public String toString()
    {
        // May be null when memberName is null.
        return memberName;
    }

    /** The member's input and output replication filters. */
    public static class ReplFilters
    {
        public String inputReplicationFilterClassName;
        public String inputReplicationFilterParamUrl;
        public String outputReplicationFilterClassName;
        public String outputReplicationFilterParamUrl;

        /**
         * Leaves all four class names and parameter URLs null.
         */
        public ReplFilters()
        {
        }

        public ReplFilters(String inputClassName, String inputParamUrl, String outputClassName,
                String outputParamUrl)
        {
            // Input settings come first, then output, in the order of the parameters.
            inputReplicationFilterClassName = inputClassName;
            inputReplicationFilterParamUrl = inputParamUrl;
            outputReplicationFilterClassName = outputClassName;
            outputReplicationFilterParamUrl = outputParamUrl;
        }
    }

    /** Whether the member recovers its data at start-up, and from which member. */
    public static class ReplRecovery
    {
        public boolean recoveryEnabled;
        public String sourceMemberRecovery;

        public ReplRecovery(boolean recoveryEnabled, String sourceMemberRecovery)
        {
            // sourceMemberRecovery names the member to recover from; it is kept as given even when
            // recovery is disabled.
            this.recoveryEnabled = recoveryEnabled;
            this.sourceMemberRecovery = sourceMemberRecovery;
        }
    }
}
