/*
 * Presents an EntryPacket as an ISpaceFilterEntry so that filters can read and change it.
 * Identity, class name, field values, transient flag, time to live and version are read straight
 * from the packet's fields. Field writes go into the packet's own value array. The type
 * description is handed to the base class.
 */
package com.torvelio.support;

import com.torvelio.core.EntryPacket;
import com.torvelio.core.IJSpace;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.filters.entry.ISpaceFilterEntry;

import java.rmi.MarshalledObject;
import java.util.Map;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;

/**
 * A thin wrapper to convert an EntryPacket instance to an implementation of ISpaceFilterEntry.
 *
 */
public class EntryPacketFilterEntry extends BaseReplicationEntry
        implements ISpaceFilterEntry {

    /**
     * Wrapped packet; getters read its fields directly and setters write into its value array, so
     * no field data is copied.
     */
    private final EntryPacket entryPacket;

    public EntryPacketFilterEntry(EntryPacket entryPacket, TypeTableEntry typeDesc) {
        super(typeDesc);
        this.entryPacket = entryPacket;
    }

    // Implementation of ISpaceFilterEntry
    @Override
    public MarshalledObject getHandback() {
        // Notify-related members have nothing to read from a packet: handback and map entry are
        // null and the notify type is 0.
        return null;
    }

    @Override
    public int getNotifyType() {
        return 0;
    }

    @Override
    public Map.Entry getMapEntry() {
        return null;
    }

    @Override
    public String getUID() {
        return entryPacket.m_EntryUID;
    }

    @Override
    public String getClassName() {
        return entryPacket.m_ClassName;
    }

    @Override
    public Object[] getFieldsValues() {
        // Returns the packet's own array, so changes made through it show up in the packet.
        return entryPacket.m_FieldsValues;
    }

    @Override
    public boolean isTransient() {
        return entryPacket.m_Transient;
    }

    @Override
    public long getTimeToLive() {
        return entryPacket.m_TimeToLive;
    }

    @Override
    public int getVersion() {
        return entryPacket.m_VersionID;
    }

    @Override
    public Object getFieldValue(String name) {
        // Resolves the name through the inherited getFieldPosition and reads that slot.
        return getFieldValue(getFieldPosition(name));
    }

    @Override
    public Object getFieldValue(int position) {
        return entryPacket.m_FieldsValues[position];
    }

    @Override
    public Object setFieldValue(String name, Object value) {
        return setFieldValue(getFieldPosition(name), value);
    }

    @Override
    public Object setFieldValue(int position, Object value) {
        // Overwrites the slot in place and returns what it held; a position outside the array
        // throws ArrayIndexOutOfBoundsException.
        Object prevValue = entryPacket.m_FieldsValues[position];
        entryPacket.m_FieldsValues[position] = value;
        return prevValue;
    }

    @Override
    public Entry getEntry(IJSpace space) throws UnusableEntryException {
        // Conversion to an Entry is left to the packet, using the given space.
        return entryPacket.getEntry(space);
    }

    @Override
    public ExternalEntry getExternalEntry(IJSpace space) throws UnusableEntryException {
        return entryPacket.getExternalEntry(space);
    }
}
