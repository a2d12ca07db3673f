/*
 * Presents a sync packet through the replication-filter entry interface. The getters and setters
 * read or write the packet's fields directly, so changes a filter makes land in the packet itself.
 * Properties that come from the packet's value fall back to null, 0 or false when there is no
 * value, and getMapEntry always returns null. Discarding is marked by overwriting the opcode with
 * 4.
 */
package com.torvelio.support;

import com.torvelio.core.IJSpace;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.cluster.IReplicationFilterEntry;
import com.torvelio.core.cluster.SyncPacket;

import java.rmi.MarshalledObject;
import java.util.Map;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;

public class SyncPacketFilterEntry extends BaseReplicationEntry implements IReplicationFilterEntry {
    /**
     * Every accessor reads and writes this packet live, so its state at call time is what callers
     * see.
     */
    private final SyncPacket packet;

    public SyncPacketFilterEntry(SyncPacket packet, TypeTableEntry typeTableEntry) {
        super(typeTableEntry);
        this.packet = packet;
    }

    public SyncPacket getPacket() {
        return packet;
    }

    @Override
    public byte getOpCode() {
        return packet.m_OpCode;
    }

    @Override
    public int getObjectType() {
        return packet.m_ObjectType;
    }

    @Override
    public MarshalledObject getHandback() {
        return packet.m_Handback;
    }

    @Override
    public int getNotifyType() {
        return packet.m_NotifyType;
    }

    @Override
    public Map.Entry getMapEntry() {
        return null;
    }

    @Override
    public String getUID() {
        return packet.m_UID;
    }

    @Override
    public String getClassName() {
        return packet.m_Classname;
    }

    @Override
    public Object[] getFieldsValues() {
        // With no packet value there are no field values, so null is returned rather than an empty
        // array.
        return packet.m_Value == null ? null : packet.m_Value.m_FieldsValues;
    }

    @Override
    public long getTimeToLive() {
        return packet.m_Duration;
    }

    @Override
    public int getVersion() {
        return packet.m_Value == null ? 0 : packet.m_Value.m_VersionID;
    }

    @Override
    public Object getFieldValue(String fieldName) {
        // The name is turned into a position by the inherited getFieldPosition, and the index
        // overload then reads from the packet.
        return getFieldValue(getFieldPosition(fieldName));
    }

    @Override
    public Object getFieldValue(int index) {
        return packet.getFieldValue(index);
    }

    @Override
    public Object setFieldValue(String fieldName, Object value) {
        return setFieldValue(getFieldPosition(fieldName), value);
    }

    @Override
    public Object setFieldValue(int index, Object value) {
        return packet.setFieldValue(index, value);
    }

    @Override
    public void setOpCode(byte opCode) {
        packet.m_OpCode = opCode;
    }

    @Override
    public boolean isTransient() {
        return packet.m_Value == null ? false : packet.m_Value.m_Transient;
    }

    @Override
    public void setFieldsValues(Object[] fieldsValues) {
        packet.setFieldsValues(fieldsValues);
    }

    @Override
    public void setTimeToLive(long timeToLive) {
        packet.m_Duration = timeToLive;
    }

    @Override
    public Entry getEntry(IJSpace space) throws UnusableEntryException {
        return packet.m_Value == null ? null : packet.m_Value.getEntry(space);
    }

    @Override
    public ExternalEntry getExternalEntry(IJSpace space) throws UnusableEntryException {
        return packet.m_Value == null ? null : packet.m_Value.getExternalEntry(space);
    }

    @Override
    public void discard() {
        // Discarding only rewrites the opcode, so getOpCode reports 4 afterwards and isDiscarded
        // turns true; nothing else in the packet changes.
        setOpCode((byte) 4);
    }

    @Override
    public boolean isDiscarded() {
        // Any packet whose opcode already equals 4 counts as discarded, whether or not discard was
        // called.
        return 4 == getOpCode();
    }
}
