/*
 * A serializable snapshot of a member's replication progress, with public key fields and an
 * optional external cache loader class. It can be built empty, from a name and two keys, or copied
 * from another confirmation. isExternalDatabase is derived from whether a loader class is set.
 */
package com.torvelio.core.cluster;

import java.io.Serializable;

/**
 * The replication progress of one space member: the last redo key it processed and the last one
 * it confirmed. Returned by a target replicator to its source when a replication session starts.
 */
public class RedoConfirmation implements Serializable {
    private static final long serialVersionUID = 1L;

    public String m_SpaceMemberName;
    public long m_LastKeyProcessed;
    public long m_LastKeyConfirmed;
    public long m_LastTransientKeyConfirmed;

    /** class name of the target's external cache loader, null when it has none */
    private String externalCacheLoaderClass;

    /**
     * Leaves the member name and loader class null and all keys 0.
     */
    public RedoConfirmation() {
    }

    public RedoConfirmation(String spaceMemberName, long lastKeyProcessed, long lastKeyConfirmed) {
        m_SpaceMemberName = spaceMemberName;
        m_LastKeyProcessed = lastKeyProcessed;
        m_LastKeyConfirmed = lastKeyConfirmed;
    }

    /**
     * Copies every field, including the transient key and the loader class, which the
     * three-argument constructor it calls does not set.
     */
    public RedoConfirmation(RedoConfirmation other) {
        this(other.m_SpaceMemberName, other.m_LastKeyProcessed, other.m_LastKeyConfirmed);
        m_LastTransientKeyConfirmed = other.m_LastTransientKeyConfirmed;
        externalCacheLoaderClass = other.externalCacheLoaderClass;
    }

    public void setExternalCacheLoaderClass(String className) {
        externalCacheLoaderClass = className;
    }

    public String getExernalCacheLoaderClass() {
        return externalCacheLoaderClass;
    }

    /**
     * Any non-null loader class name counts, so there is no separate flag to keep in step.
     */
    public boolean isExternalDatabase() {
        return externalCacheLoaderClass != null;
    }

    /**
     * The transient key and the loader class are left out of this text.
     */
    public String toString() {
        return "RedoConfirmation[member=" + m_SpaceMemberName + ", lastKeyProcessed=" + m_LastKeyProcessed
                + ", lastKeyConfirmed=" + m_LastKeyConfirmed + "]";
    }
}
