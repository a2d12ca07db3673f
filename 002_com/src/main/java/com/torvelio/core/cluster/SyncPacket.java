/*
 * Carries one replicated space operation between spaces and writes it to a compact, flag-driven
 * binary form. The constructors set the operation fields and work out the transient flag, taking
 * it from the entry value when there is one and otherwise, in the notify-aware constructor, from
 * the object type or a lease-extension daemon flag. writeExternal and readExternal must stay in
 * step: presence booleans precede optional strings and the value, and the opcode decides whether
 * duration and notify data follow. The field accessors delegate to the EntryPacket and report a
 * missing value as IllegalStateException.
 */
package com.torvelio.core.cluster;

import com.mileren.events.NotifyInfo;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.NotifyTemplateHolder;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * This class represents data packet used for synchronous replication between JavaSpaces. Holds
 * information about object operation such as write, update, lease expiration and take.
 */
public class SyncPacket implements Externalizable, Cloneable {
	private static final long serialVersionUID = -6811172611090686026L;

	public long m_Key;
	public ReplicationOperationType m_OpCode;
	public String m_UID;

	public int m_ObjectType;
	public String m_Classname;
	private EntryPacket m_Value;
	public long m_Duration;
	/**
	 * -1 means no token; only another value is written, behind a true presence flag.
	 */
	public int m_TokenField = -1;
	public NotifyInfo _notifyInfo;

	// transient flag is replaced if not null out
	// of m_value object data
	private boolean _transient;

	public SyncPacket(long key, ReplicationOperationType opCode, String uid,
			int objectType, String classname, EntryPacket value, long Duration) {
		m_Key = key;
		m_OpCode = opCode;
		m_UID = uid;
		m_ObjectType = objectType;
		m_Classname = classname;
		m_Value = value;
		m_Duration = Duration;
		// With no value the packet is not transient.
		_transient = value != null ? value.m_Transient : false;
	}

	public SyncPacket(long key, ReplicationOperationType opCode, String uid,
			int objectType, String classname, EntryPacket value,
			long Duration, NotifyTemplateHolder notifyTemplate, boolean start_stop_daemon) {
		m_Key = key;
		m_OpCode = opCode;
		m_UID = uid;
		m_ObjectType = objectType;
		m_Classname = classname;
		m_Value = value;
		m_Duration = Duration;
		_notifyInfo = notifyTemplate != null ? notifyTemplate.getNotifyInfo() : null;
		// object types 5 and 3 are template types
		boolean nonObjectTransients = (objectType == 5 || objectType == 3);
		// An EXTEND_LEASE with the daemon flag set counts as transient even without a value.
		boolean start_stop_transient = (opCode == ReplicationOperationType.EXTEND_LEASE && start_stop_daemon);
		// The value's own flag wins when a value exists; with a null value, object type 3 gives
		// true, as does EXTEND_LEASE with start_stop_daemon set.
		_transient = value != null ? value.m_Transient : (nonObjectTransients || start_stop_transient);
	}
	
	/**
	 * Leaves every other field at its default; m_OpCode must be non-null before writeExternal,
	 * which reads its opcode.
	 */
	public SyncPacket(long key, ReplicationOperationType opCode) {
		m_Key = key;
		m_OpCode = opCode;
	}

	/**
	 * Public no-argument constructor needed so Externalizable deserialization can build an
	 * instance before readExternal.
	 */
	public SyncPacket() {
	}

	/**
	 * @return Returns the value.
	 */
	public EntryPacket getValue() {
		return m_Value;
	}

	/**
	 * @param value
	 *            The value to set.
	 */
	public void setValue(EntryPacket value) {
		m_Value = value;
		// A null value leaves the previous transient flag unchanged.
		if (value != null) _transient = value.m_Transient;
	}

	public void setTransient(boolean transientPacket) {
		_transient = transientPacket;
	}

	public NotifyInfo getNotifyInfo() {
		return _notifyInfo;
	}

	public void setNotifyInfo(NotifyInfo notifyInfo) {
		this._notifyInfo = notifyInfo;
	}

	public boolean isTransient() {
		return _transient;
	}

	/**
	 * The field order here must match readExternal exactly; any change to one side needs the same
	 * change to the other.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeLong(m_Key);
		out.writeByte(m_OpCode.getOpCode());

		// A DISCARD packet stops after key and opcode, 8 + 1 = 9 bytes, and the transient flag is
		// not written.
		if (m_OpCode == ReplicationOperationType.DISCARD) {
			return;
		}

		if (m_UID != null) {
			out.writeBoolean(true);
			out.writeUTF(m_UID);
		} else
			out.writeBoolean(false);

		out.writeInt(m_ObjectType);

		if (m_Classname != null) {
			out.writeBoolean(true);
			out.writeUTF(m_Classname);
		} else
			out.writeBoolean(false);

		if (m_Value != null) {
			out.writeBoolean(true);
			m_Value.writeExternal(out);
		} else
			out.writeBoolean(false);

		// TAKE and LEASE_EXPIRATION packets carry no duration.
		if (m_OpCode != ReplicationOperationType.TAKE
				&& m_OpCode != ReplicationOperationType.LEASE_EXPIRATION)
			out.writeLong(m_Duration);

		if(m_OpCode == ReplicationOperationType.NOTIFY){
			out.writeObject(_notifyInfo);

			if (m_TokenField != -1) {
				out.writeBoolean(true);
				out.writeInt(m_TokenField);
			}
			else{
				out.writeBoolean(false);
			}
		}
		// Written last for every opcode except DISCARD, so readExternal reads it after all
		// optional parts.
		out.writeBoolean(_transient);
	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		m_Key = in.readLong();
		m_OpCode = ReplicationOperationType.fromByte(in.readByte());

		if (m_OpCode == ReplicationOperationType.DISCARD) {
			return;
		}

		if (in.readBoolean())
			m_UID = in.readUTF();

		m_ObjectType = in.readInt();

		if (in.readBoolean())
			m_Classname = in.readUTF();

		// A fresh EntryPacket is created, then filled from the stream.
		if (in.readBoolean()) {
			m_Value = new EntryPacket();
			m_Value.readExternal(in);
		}

		if (m_OpCode != ReplicationOperationType.TAKE
				&& m_OpCode != ReplicationOperationType.LEASE_EXPIRATION)
			m_Duration = in.readLong();

		if(m_OpCode == ReplicationOperationType.NOTIFY){
			_notifyInfo = (NotifyInfo) in.readObject();
			if (in.readBoolean()) {
					m_TokenField = in.readInt();
			}
		}
		
		_transient = in.readBoolean();
	}

	/**
	 * super.clone copies fields shallowly; only the value is cloned again, so the copy shares
	 * _notifyInfo with the original.
	 */
	public Object clone() {
		try {
			SyncPacket pkt = (SyncPacket) super.clone();
			if (m_Value != null)
				pkt.m_Value = (EntryPacket) m_Value.clone();
			return pkt;
		} catch (CloneNotSupportedException e) // never happens
		{
			throw new InternalError();
		}
	}

	public Object getFieldValue(int index) {
		try {
			// A NullPointerException raised anywhere in this call, including when m_Value is null,
			// is rethrown as IllegalStateException with the original as its cause.
			return m_Value.getFieldValue(index);
		} catch (NullPointerException ex) {
			IllegalStateException ase =
					new IllegalStateException ("The synchronization data was not properly set");
			ase.initCause(ex);
			throw ase;
		}
	}

	public Object setFieldValue(int index, Object value) {
		try {
			return m_Value.setFieldValue(index, value);
		} catch (NullPointerException ex) {
			IllegalStateException ase =
					new IllegalStateException ("The synchronization data was not properly set");
			ase.initCause(ex);
			throw ase;
		}
	}

	/**
	 * Replaces the value's field array with the caller's array itself and returns that same array.
	 */
	public Object setFieldsValues(Object[] val) {
		try {
			m_Value.m_FieldsValues = val;
			return val;
		} catch (NullPointerException ex) {
			IllegalStateException ase =
					new IllegalStateException ("The synchronization data was not properly set");
			ase.initCause(ex);
			throw ase;
		}
	}
}
