package com.torvelio.core;

import com.torvelio.core.ITypeDescriptor.Type;
import com.torvelio.core.client.ExternalEntry;

import net.jini.core.entry.UnusableEntryException;

/**
 * Packet carrying a set of UIDs rather than field values.
 */
public class UIDsEntryPacket extends EntryPacket {
	
    public UIDsEntryPacket(Type requestType, String[] uids,
					boolean returnOnlyUids) {
		m_MultipleUIDs = uids;
		_returnOnlyUIDs = returnOnlyUids;
		_objectType = requestType;
	}

    //for deserialization
    public UIDsEntryPacket() {
    }
    
	/**
	 * Holds no field values, so there is no routing value.
	 */
	public Object getRoutingFieldValue() {
		return null;
	}

	@Override
	public Object getObject() throws UnusableEntryException {
		// Always wraps the UID array in an ExternalEntry, whatever request type is stored.
		return new ExternalEntry(m_MultipleUIDs);
	}

	@Override
	public Class<?> getObjectClass() throws ClassNotFoundException {
		return ExternalEntry.class;
	}

	/**
	 * Does nothing with the descriptor.
	 */
	@Override
	public void updateTypeDescriptor(ITypeDescriptor desc, boolean override
			, boolean serializeTypeInfo ){}

}
