/*
 * Presents a replication sync packet as a filter entry by forwarding reads and writes to the
 * wrapped packet, so changing the operation, field values or time-to-live here changes the packet
 * itself. The type table entry passed in goes to the superclass and is applied to the packet's
 * value before its object is built. Notify details, field values and version fall back to null or
 * zero when the packet lacks them.
 */
package com.torvelio.core.cluster;

import com.mileren.events.NotifyInfo;
import com.torvelio.core.AbstractEntryType;
import com.torvelio.core.IEntryPacket;
import com.torvelio.core.IJSpace;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.ISpaceProxy;
import com.torvelio.core.server.TypeTableEntry;

import java.rmi.MarshalledObject;
import java.util.Map;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;

public class ReplicationFilterEntryImpl
        extends AbstractEntryType
        implements IReplicationFilterEntry {
    private final SyncPacket _syncPacket;

    public ReplicationFilterEntryImpl(SyncPacket syncPacket, TypeTableEntry typeTableEntry) {
        super(typeTableEntry);
        _syncPacket = syncPacket;
    }

    public IReplicationPacket getSyncPacket() {
        return _syncPacket;
    }

    public byte getOpCode() {
        // A NOTIFY operation is reported as the WRITE opcode, while getOperationType still returns
        // NOTIFY.
        ReplicationOperationType op = getOperationType();
        return (op == ReplicationOperationType.NOTIFY ? ReplicationOperationType.WRITE : op).getOpCode();
    }

    public ReplicationOperationType getOperationType() {
        return _syncPacket.getOperation();
    }

    public void setOperationType(ReplicationOperationType opCode) {
        _syncPacket.setOperation(opCode);
    }

    public int getObjectType() {
        return _syncPacket.m_ObjectType;
    }

    public MarshalledObject getHandback() {
        // The handback is null when the packet carries no notify info.
        NotifyInfo notifyInfo = _syncPacket.getNotifyInfo();
        return notifyInfo != null ? notifyInfo.getHandback() : null;
    }

    public int getNotifyType() {
        NotifyInfo notifyInfo = _syncPacket.getNotifyInfo();
        // Zero stands for no notify info.
        return notifyInfo != null ? notifyInfo.getNotifyType() : 0;
    }

    public Map.Entry getMapEntry() {
        return null;
    }

    public String getUID() {
        return _syncPacket.getUid();
    }

    public String getClassName() {
        return _syncPacket.m_Classname;
    }

    public Object[] getFieldsValues() {
        return _syncPacket.getValue() == null ? null : _syncPacket.getValue().getFieldValues();
    }

    public long getTimeToLive() {
        return _syncPacket.m_Duration;
    }

    public int getVersion() {
        return _syncPacket.getValue() == null ? 0 : _syncPacket.getValue().getVersion();
    }

    public Object getFieldValue(String name) {
        // The superclass turns the name into a position, then the index overload reads from the
        // packet.
        return getFieldValue(getFieldPosition(name));
    }

    public Object getFieldValue(int index) {
        return _syncPacket.getFieldValue(index);
    }

    public Object setFieldValue(String name, Object value) {
        return setFieldValue(getFieldPosition(name), value);
    }

    public Object setFieldValue(int index, Object value) {
        return _syncPacket.setFieldValue(index, value);
    }

    public void setOpCode(byte opCode) {
        // Because getOpCode maps NOTIFY to WRITE, calling setOpCode(getOpCode()) on a notify
        // packet turns its operation into WRITE.
        setOperationType(ReplicationOperationType.fromByte(opCode));
    }

    public boolean isTransient() {
        return _syncPacket.isTransient();
    }

    public void setFieldsValues(Object[] values) {
        _syncPacket.setFieldsValues(values);
    }

    public void setTimeToLive(long ttl) {
        _syncPacket.m_Duration = ttl;
    }

    @Deprecated
    public Entry getEntry(IJSpace space)
            throws UnusableEntryException {
        return (Entry) getObject(space);
    }

    public Object getObject(IJSpace space)
            throws UnusableEntryException {
        final IEntryPacket value = _syncPacket.getValue();
        if (value != null) {
            // The descriptor is refreshed from this entry's type table entry before the object is
            // built from the packet value.
            value.updateTypeDescriptor(_typeTableEntry, false, false);
            return value.getObject();
        }
        // Value is null here, so a packet with no value yields null.
        return value;
    }

    public ExternalEntry getExternalEntry(IJSpace space)
            throws UnusableEntryException {
        final IEntryPacket value = _syncPacket.getValue();
        // The space must be an ISpaceProxy, otherwise the cast throws ClassCastException; a
        // missing value gives null without touching the space.
        return value == null ? null : ((ISpaceProxy) space).getDirectProxy().getTypeManager().getExternalEntry(value);
    }

    public void discard() {
        // Discarding only rewrites the packet's operation, which isDiscarded later reads back.
        setOperationType(ReplicationOperationType.DISCARD);
    }

    public boolean isDiscarded() {
        return ReplicationOperationType.DISCARD == getOperationType();
    }


}
