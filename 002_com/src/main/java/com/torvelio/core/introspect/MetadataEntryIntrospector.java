/*
 * Adapts entries that carry their own metadata, so every flag is read from and written to the
 * entry object itself rather than fixed per class. FIFO, no-write-lease and transient state go
 * through the entry's own accessors, while UID, version and time-to-live live in an EntryInfo
 * object attached to the entry. fromObject turns an entry into a packet. Externalizable types are
 * handed to the packet factories whole. For other types the introspector gathers the metadata and
 * field values and builds a full packet, using the template factory when isTemplate is set and the
 * entry factory otherwise.
 */
package com.torvelio.core.introspect;

import com.mileren.converter.ConversionException;
import com.torvelio.core.EntryPacketFactory;
import com.torvelio.core.IEntryPacket;
import com.torvelio.core.ITypeDescriptor;
import com.torvelio.core.TemplatePacketFactory;
import com.torvelio.core.client.EntryInfo;
import com.torvelio.core.client.IMetaDataEntry;

import java.io.Externalizable;

import net.jini.core.entry.UnusableEntryException;

public class MetadataEntryIntrospector<T extends IMetaDataEntry> extends
		EntryIntrospector<T> {
	static final long serialVersionUID = 1L;

	public MetadataEntryIntrospector() {
		super();
	}

	public MetadataEntryIntrospector(Class<T> clz, boolean versioned)
			throws NoSuchMethodException {
		super(clz, versioned);
	}

	@Override
	public boolean isFifo(T object) {
		return object.isFifo();
	}

	@Override
	public boolean setFifo(T object, boolean fifo) {
		object.setFifo(fifo);
		return true;
	}

	@Override
	public boolean isNoWriteLease(T target) {
		return target.isNOWriteLeaseMode();
	}

	@Override
	public boolean setNoWriteLease(T target, boolean noWriteLease) {
		target.setNOWriteLeaseMode(noWriteLease);
		return true;
	}

	@Override
	public boolean isTransient(T target) {
		return target.isTransient();
	}

	/**
	 * The entry has no plain boolean setter, so the flag is turned into a makeTransient or
	 * makePersistent call.
	 */
	@Override
	public boolean setTransient(T target, boolean isTransient) {
		if (isTransient)
			target.makeTransient();
		else
			target.makePersistent();
		return true;
	}

	@Override
	public long getTimeToLive(T target) {
		final EntryInfo info = target.__getEntryInfo();
		// An entry with no EntryInfo reports a TTL of 0. setTimeToLive below returns false in the
		// same case, because there is nothing to store the value in.
		return info != null ? info.m_TimeToLive : 0;
	}

	@Override
	public boolean setTimeToLive(T target, long ttl) {
		final EntryInfo info = target.__getEntryInfo();
		if (info == null)
			return false;
		info.m_TimeToLive = ttl;
		return true;
	}

	@Override
	public EntryInfo getEntryInfo(T target) {
		return target.__getEntryInfo();
	}

	@Override
	public void setEntryInfo(T target, String uid, int version, long ttl) {
		target.__setEntryInfo(new EntryInfo(uid, version, ttl));
	}

	@Override
	public IEntryPacket fromObject(final T object,
			final ITypeDescriptor typeDesc,
			final boolean ignoreAutoGeneratePK, final boolean fullPacket,
			final boolean isTemplate) {
		// Externalizable entries do their own serialization, so no UID, version or field values
		// are extracted here.
		if (typeDesc.getObjectType().isExternalizable()) {
			return isTemplate ? TemplatePacketFactory
					.createFullExternalizablePacket((Externalizable) object,
							typeDesc,
							ITypeDescriptor.Type.EXTERNALIZABLE_METADATA_ENTRY,
							fullPacket): EntryPacketFactory
					.createFullExternalizablePacket((Externalizable) object,
							typeDesc,
							ITypeDescriptor.Type.EXTERNALIZABLE_METADATA_ENTRY,
							fullPacket);
		}
		int versionID = 0;
		long ttl = 0;

		String uid = getUID(object, isTemplate);
		EntryInfo entry_info = getEntryInfo(object);
		// Whenever EntryInfo is present, its UID replaces the one from getUID, and its version and
		// TTL replace the defaults of 0.
		if (entry_info != null) {
			uid = entry_info.m_UID;
			versionID = entry_info.m_VersionID;
			ttl = entry_info.m_TimeToLive;
		}

		final boolean isTransient = isTransient(object);
		final boolean isNOWriteLeaseMode = isNoWriteLease(object);
		final boolean fifo = isFifo(object);

		try {
			Object[] fieldsValues = getValues(object);
			// The field values are passed through the type descriptor's serialization step before
			// they go into the packet.
			typeDesc.serializedValues(fieldsValues);
			return isTemplate ? TemplatePacketFactory
					.createFullPacket(object, uid, typeDesc, fieldsValues,
							versionID, ttl, fifo, isTransient,
							isNOWriteLeaseMode, 0, fullPacket): EntryPacketFactory
					.createFullPacket(object, uid, typeDesc, fieldsValues,
							versionID, ttl, fifo, isTransient,
							isNOWriteLeaseMode, 0, fullPacket);

		} catch (UnusableEntryException e) {
			// getValues reports failure with a checked UnusableEntryException, which is rethrown
			// here as a ConversionException.
			throw new ConversionException(e);
		}

	}

}
