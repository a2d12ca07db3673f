/*
 * Entry packet that stands for a group of entries by their UIDs, together with a flag telling
 * whether only UIDs should be returned. getObject wraps the stored UIDs in a new ExternalEntry,
 * and the class it reports matches that.
 */
package com.torvelio.core;

import com.torvelio.core.ITypeDescriptor.Type;
import com.torvelio.core.client.ExternalEntry;

import net.jini.core.entry.UnusableEntryException;

public class UIDsEntryPacket extends EntryPacket {
	
    public UIDsEntryPacket(Type requestType, String[] uids,
					boolean returnOnlyUids) {
		m_MultipleUIDs = uids;
		_returnOnlyUIDs = returnOnlyUids;
		// The request type passed in becomes the packet's object type.
		_objectType = requestType;
	}

    //for deserialization
    public UIDsEntryPacket() {
    }

    /**
     * Carries the entry's UIDs and the given packet values; the descriptor and fullPacket are not
     * used, as this packet keeps no type descriptor.
     */
    public UIDsEntryPacket(ExternalEntry ee, String className, String entryUID, Object[] fieldsdValues,
			int versionID, long timeToLive, boolean isTransient, boolean noWriteLease,
			boolean fifo, ITypeDescriptor descriptor, Type objectType, boolean fullPacket) {
		// A null ExternalEntry leaves the UIDs null and the return-only-UIDs flag false.
		this(objectType, ee == null ? null : ee.m_MultipleUIDs, ee != null && ee.m_ReturnOnlyUids);
		m_ClassName = className;
		m_EntryUID = entryUID;
		m_FieldsValues = fieldsdValues;
		m_VersionID = versionID;
		m_TimeToLive = timeToLive;
		m_Transient = isTransient;
		m_NOWriteLease = noWriteLease;
		m_FifoOrder = fifo;
	}
    
	/**
	 * No routing value is available, because the packet holds UIDs rather than a single entry's
	 * fields.
	 */
	public Object getRoutingFieldValue() {
		return null;
	}

	@Override
	public Object getObject() throws UnusableEntryException {
		return new ExternalEntry(m_MultipleUIDs);
	}

	@Override
	public Class<?> getObjectClass() throws ClassNotFoundException {
		return ExternalEntry.class;
	}

	/**
	 * Left empty, so descriptor updates do not change this packet.
	 */
	@Override
	public void updateTypeDescriptor(ITypeDescriptor desc, boolean override
			, boolean serializeTypeInfo ){}

}
