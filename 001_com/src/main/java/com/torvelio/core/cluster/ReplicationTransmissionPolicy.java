/*
 * Describes one source-to-target replication channel and answers which protocol adaptor class it
 * uses. The constructors either take the flags directly or derive them from a group
 * ReplicationPolicy. In that case the mirror flag is decided once, by matching the target name
 * against the mirror's service URL.
 */
package com.torvelio.core.cluster;

import com.torvelio.core.cluster.sync_replication.MulticastProtocolAdaptor;
import com.torvelio.core.cluster.sync_replication.UnicastProtocolAdaptor;

import java.io.Serializable;

/**
 * How one member of a replication group replicates to another (one entry of the transmission
 * matrix): which operations it transmits, sync or async, one-way, sync-on-commit.
 */
public class ReplicationTransmissionPolicy implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public String m_SourceSpace;
    public String m_TargetSpace;
    /**
     * Codes of the transmitted operations: 'W' write/update, 'T' take, 'N' notify; null transmits
     * all of them.
     */
    public String m_RepTransmissionOperations;
    public boolean m_SyncOnCommit;
    public boolean m_DisableTransmission;

    private boolean syncReplication;
    private boolean oneWayReplication;
    /** unicast or multicast */
    public String m_CommunicationMode = "unicast";
    /** the target is the group's mirror service */
    public boolean m_MirrorConnector;

    /**
     * Leaves both replication flags false, the operations null and the mode "unicast"; every other
     * constructor starts here.
     */
    public ReplicationTransmissionPolicy(String sourceSpace, String targetSpace) {
        m_SourceSpace = sourceSpace;
        m_TargetSpace = targetSpace;
    }

    public ReplicationTransmissionPolicy(String sourceSpace, String targetSpace, String repTransmissionOperations,
                                         boolean syncOnCommit, boolean disableTransmission) {
        this(sourceSpace, targetSpace);
        m_RepTransmissionOperations = repTransmissionOperations;
        m_SyncOnCommit = syncOnCommit;
        m_DisableTransmission = disableTransmission;
    }

    public ReplicationTransmissionPolicy(String sourceSpace, String targetSpace, String repTransmissionOperations,
                                         boolean syncOnCommit, String communicationMode, boolean disableTransmission) {
        this(sourceSpace, targetSpace, repTransmissionOperations, syncOnCommit, disableTransmission);
        // Runs after the delegated constructor, so a null argument replaces the "unicast" default
        // with null; getProtocolAdaptorClass still answers unicast for it.
        m_CommunicationMode = communicationMode;
    }

    /**
     * A transmission entry with the group's settings.
     */
    public ReplicationTransmissionPolicy(String sourceSpace, String targetSpace, ReplicationPolicy groupPolicy) {
        this(sourceSpace, targetSpace);
        m_SyncOnCommit = groupPolicy.m_SyncOnCommit;
        String mode = groupPolicy.m_ReplicationMode;
        // Derived from the start and end of the mode string: "sync-rec-ack" gives sync and
        // one-way, "sync" gives sync only, and "async" gives neither because it does not start
        // with "sync"; a null mode gives neither.
        syncReplication = mode != null && mode.startsWith("sync");
        oneWayReplication = mode != null && mode.endsWith("rec-ack");
        m_CommunicationMode = groupPolicy.getCommunicationMode();
        ReplicationPolicy.MirrorServiceConfig mirror = groupPolicy.getMirrorServiceConfig();
        // Colons in the target name become slashes before the search, so a target "host:space" is
        // a mirror when the URL contains "host/space"; thanks to the short-circuit, targetSpace is
        // only dereferenced when a mirror URL exists.
        m_MirrorConnector = mirror != null && mirror.serviceURL != null && mirror.serviceURL.indexOf(targetSpace.replace(':', '/')) != -1;
    }

    public boolean isSyncReplication() {
        return syncReplication;
    }

    public void setSyncReplication(boolean syncReplication) {
        this.syncReplication = syncReplication;
    }

    public boolean isOneWayReplication() {
        return oneWayReplication;
    }

    public void setOneWayReplication(boolean oneWayReplication) {
        this.oneWayReplication = oneWayReplication;
    }

    public String getCommunicationMode() {
        return m_CommunicationMode;
    }

    /**
     * Class name of the sync-replication protocol adaptor this channel uses.
     */
    public String getProtocolAdaptorClass() {
        // Compared without case, so "MULTICAST" also selects the multicast adaptor; any other
        // value, null included, selects unicast.
        return "multicast".equalsIgnoreCase(m_CommunicationMode)
                ? MulticastProtocolAdaptor.class.getName() : UnicastProtocolAdaptor.class.getName();
    }

    public String getTargetName() {
        return m_TargetSpace;
    }

    /**
     * True when the target is the mirror service of the group.
     */
    public boolean isMirrorConnector() {
        return m_MirrorConnector;
    }

    /**
     * A copy of this policy (all its fields are values).
     */
    @Override
    public Object clone() {
        try {
            // Every field is a String or a primitive, so the shallow copy from Object.clone shares
            // nothing the copy could change.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen because the class implements Cloneable; it is turned into an error
            // instead of a checked exception.
            throw new InternalError(e.toString());
        }
    }
}
