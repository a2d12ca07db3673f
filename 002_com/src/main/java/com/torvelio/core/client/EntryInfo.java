/*
 * Holds an entry's space-side UID, version and time to live as public fields that are written with
 * default Java serialization.
 */
package com.torvelio.core.client;

import java.io.Serializable;

/**
 * The space-side identity of an entry: its UID, version and time to live. Entries that keep
 * their metadata (MetaDataEntry, POJOs with an EntryInfo property) hold one of these.
 */
public class EntryInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** the entry UID */
    public String m_UID;
    /** the entry version */
    public int    m_VersionID;
    /** the entry time to live */
    public long   m_TimeToLive;

    public EntryInfo(String uid, int versionID)
    {
        m_UID = uid;
        m_VersionID = versionID;
    }

    /**
     * The two-argument constructor leaves m_TimeToLive at 0. This one sets it after delegating.
     */
    public EntryInfo(String uid, int versionID, long timeToLive)
    {
        this(uid, versionID);
        m_TimeToLive = timeToLive;
    }

    public String toString()
    {
        return "EntryInfo[uid=" + m_UID + ", version=" + m_VersionID + ", ttl=" + m_TimeToLive + "]";
    }
}
