/*
 * Carries one notify event from a space to a listener, and writes and reads its own wire form by
 * hand. The space-side constructor fills the entry packet, the notify type and the space UUID,
 * which it takes from the proxy. No constructor sets the template UID, the replication flag, the
 * multicast template ID or the filter list; cloneEvent and readExternal copy these. After
 * deserialization the source is the fixed NO_SOURCE string and the transient proxy is empty, so
 * the receiver must call setSpaceProxy before getEntry or getExternalEntry, because both hand that
 * proxy to the packet to rebuild the entry.
 */
package com.torvelio.core.client;

import com.torvelio.core.EntryPacket;
import com.torvelio.core.IJSpace;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalledObject;
import java.util.ArrayList;
import java.util.List;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.event.RemoteEvent;
import net.jini.id.Uuid;

/**
 * The event a space sends to a notify listener: it carries the entry (as an EntryPacket) that
 * caused it and the notify type (NotifyModifiers: write, update, take, lease expiration).
 * The client side sets the space proxy (setSpaceProxy) so the entry can be rebuilt from the
 * packet by getEntry/getExternalEntry. The template UID is the key of the registration.
 */
public class EntryArrivedRemoteEvent extends RemoteEvent implements Externalizable
{
    private static final long serialVersionUID = 1L;

    /** source of an event built by deserialization; the space proxy is set by the receiver */
    private static final String NO_SOURCE = "EntryArrivedRemoteEvent";

    /** the space proxy used to rebuild the entry; not sent */
    protected transient IJSpace _spaceProxy;

    /** the entry that caused the event */
    protected EntryPacket _entryPacket;

    /** the notify type (NotifyModifiers) */
    protected int _notifyType;

    /** UID of the notify template, the key of the registration */
    protected String _templateUID;

    /** UUID of the space that raised the event */
    protected Uuid _spaceUuid;

    /** true if the operation that raised the event came through replication */
    protected boolean _fromReplication;

    /* multicast delivery (see RemoteEventAccessor) */
    String _multicastTemplateID;
    /**
     * A null list means the event is acceptable to every filter. A list, even an empty one, limits
     * acceptance to the IDs it holds.
     */
    List<String> _acceptableFilterIDs;

    /**
     * Used by deserialization and by subclasses.
     */
    public EntryArrivedRemoteEvent()
    {
        // EventObject refuses a null source, so the fixed NO_SOURCE string is passed here.
        // readExternal then sets every field that was written.
        super(NO_SOURCE, 0, 0, null);
    }

    public EntryArrivedRemoteEvent(IJSpace source, long eventID, long seqNum, MarshalledObject handback,
                                   EntryPacket entryPacket, int notifyType)
    {
        super(source, eventID, seqNum, handback);
        // The proxy is also kept in its own transient field because the source is not part of the
        // written form, and the packet needs the proxy to rebuild the entry.
        _spaceProxy = source;
        _entryPacket = entryPacket;
        _notifyType = notifyType;
        if (source != null)
            _spaceUuid = source.getReferentUuid();
    }

    /**
     * @return the entry that caused the event, as the class it was written with
     */
    public Entry getEntry() throws UnusableEntryException
    {
        return getEntry(false);
    }

    /**
     * @param isExternalEntry true to get the entry as an ExternalEntry
     */
    public Entry getEntry(boolean isExternalEntry) throws UnusableEntryException
    {
        if (isExternalEntry)
            return getExternalEntry();
        // If setSpaceProxy was not called after deserialization, _spaceProxy is still null here,
        // and that null is what the packet receives.
        return _entryPacket.getEntry(_spaceProxy);
    }

    public ExternalEntry getExternalEntry() throws UnusableEntryException
    {
        return _entryPacket.getExternalEntry(_spaceProxy);
    }

    public int getNotifyType()
    {
        return _notifyType;
    }

    /**
     * @return the key of the registration this event belongs to: the template UID
     */
    public String getKey()
    {
        // Same value as getTemplateUID. It is null until the template UID has been set.
        return _templateUID;
    }

    public String getTemplateUID()
    {
        return _templateUID;
    }

    public Uuid getSpaceUuid()
    {
        return _spaceUuid;
    }

    protected void setSpaceProxyUuid(Uuid spaceUuid)
    {
        _spaceUuid = spaceUuid;
    }

    public void setSpaceProxy(IJSpace spaceProxy)
    {
        _spaceProxy = spaceProxy;
    }

    void setSequenceNumber(long sequence)
    {
        // seqNum is RemoteEvent's protected field. This setter is package-private, so only classes
        // in this package can renumber an event.
        seqNum = sequence;
    }

    public boolean isFromReplication()
    {
        return _fromReplication;
    }

    /**
     * @return true if no filter list was set (no filters) or the given filter accepted the event
     */
    public boolean isAcceptableByFilter(String filterID)
    {
        // Example: with no list set, any ID gives true. With the list ["f1"], "f1" gives true and
        // "f2" gives false. With an empty list, every ID gives false.
        return _acceptableFilterIDs == null || _acceptableFilterIDs.contains(filterID);
    }

    /**
     * @return a copy of this event for another proxy and handback
     */
    public EntryArrivedRemoteEvent cloneEvent(IJSpace spaceProxy, MarshalledObject handback)
    {
        // The constructor derives _spaceUuid from the new proxy, but the line below overwrites it
        // with this event's UUID, so the copy keeps the original space identity. The entry packet
        // is shared, not copied.
        EntryArrivedRemoteEvent event = new EntryArrivedRemoteEvent(spaceProxy, eventID, seqNum, handback,
                _entryPacket, _notifyType);
        event._templateUID = _templateUID;
        event._spaceUuid = _spaceUuid;
        event._fromReplication = _fromReplication;
        event._multicastTemplateID = _multicastTemplateID;
        if (_acceptableFilterIDs != null)
            event._acceptableFilterIDs = new ArrayList<String>(_acceptableFilterIDs);
        return event;
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // The write order must match readExternal field for field. The source and the proxy are
        // not written.
        out.writeLong(eventID);
        out.writeLong(seqNum);
        out.writeObject(handback);
        out.writeObject(_entryPacket);
        out.writeInt(_notifyType);
        out.writeObject(_templateUID);
        out.writeObject(_spaceUuid);
        out.writeBoolean(_fromReplication);
        out.writeObject(_multicastTemplateID);
        // The list travels as an array. A null list is written as null, so after reading, "no
        // filter list" stays distinct from an empty list.
        out.writeObject(_acceptableFilterIDs == null ? null : _acceptableFilterIDs.toArray(new String[_acceptableFilterIDs.size()]));
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        eventID = in.readLong();
        seqNum = in.readLong();
        handback = (MarshalledObject) in.readObject();
        _entryPacket = (EntryPacket) in.readObject();
        _notifyType = in.readInt();
        _templateUID = (String) in.readObject();
        _spaceUuid = (Uuid) in.readObject();
        _fromReplication = in.readBoolean();
        _multicastTemplateID = (String) in.readObject();
        // An empty array becomes an empty list, not null. This keeps the "accept none" meaning of
        // an empty list.
        String[] filterIDs = (String[]) in.readObject();
        if (filterIDs != null)
        {
            _acceptableFilterIDs = new ArrayList<String>(filterIDs.length);
            for (String id : filterIDs)
                _acceptableFilterIDs.add(id);
        }
    }

    public String toString()
    {
        return getClass().getName() + "[id=" + eventID + ", seq=" + seqNum + ", notifyType=" + _notifyType
                + ", template=" + _templateUID + "]";
    }
}
