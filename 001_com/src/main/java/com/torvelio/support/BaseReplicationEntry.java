/*
 * Answers every type-level IGSEntry question from the TypeTableEntry given at construction.
 * Values, UID, lease, version and notify data are left to the subclass. Lookups by name go through
 * getFieldPosition, so getFieldType and isIndexedField throw the same IllegalArgumentException for
 * an unknown name. getObject chooses between the converter and the subclass's getEntry by the
 * type's object format.
 */
package com.torvelio.support;

import com.torvelio.core.IGSEntry;
import com.torvelio.core.IJSpace;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.JSpaceProxyUtil;

import java.rmi.MarshalledObject;
import java.util.Map;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;

/**
 * IGSEntry view of a space entry whose type is described by a TypeTableEntry: the type answers
 * the class-level questions (field names and types, indexes, FIFO, codebase...), the subclass
 * holds the entry's values (EntryHolderWrapper over an EntryHolder, EntryPacketFilterEntry over
 * an EntryPacket).
 */
public abstract class BaseReplicationEntry implements IGSEntry
{
	/**
	 * The getters below return this descriptor's arrays themselves, not copies, so changing a
	 * returned array changes the descriptor.
	 */
	protected final TypeTableEntry typeDesc;

	protected BaseReplicationEntry(TypeTableEntry typeDesc)
	{
		this.typeDesc = typeDesc;
	}

	public abstract Map.Entry getMapEntry();

	public abstract String getUID();

	public abstract String getClassName();

	public abstract Object[] getFieldsValues();

	public abstract boolean isTransient();

	public abstract long getTimeToLive();

	public abstract int getVersion();

	public abstract Object getFieldValue(String name);

	public abstract Object getFieldValue(int position);

	public abstract Object setFieldValue(String name, Object value);

	public abstract Object setFieldValue(int position, Object value);

	public abstract Entry getEntry(IJSpace space) throws UnusableEntryException;

	public abstract ExternalEntry getExternalEntry(IJSpace space) throws UnusableEntryException;

	public abstract MarshalledObject getHandback();

	public abstract int getNotifyType();

	public short getFormat()
	{
		return typeDesc._objectFormat;
	}

	public String[] getSuperClassesNames()
	{
		return typeDesc.m_SuperClassesNames;
	}

	public String getCodebase()
	{
		return typeDesc.m_CodeBase;
	}

	public String[] getFieldsNames()
	{
		return typeDesc.m_FieldsNames;
	}

	public String[] getFieldsTypes()
	{
		return typeDesc.m_FieldsTypes;
	}

	public boolean[] getIndexIndicators()
	{
		return typeDesc.m_IndexedFields;
	}

	/**
	 * The type keeps no primary key of its own; the first indexed field (the one entry UIDs are
	 * made from) stands for it. Null when the type has no indexed field.
	 */
	public String getPrimaryKeyName()
	{
		// Example: indexes {false, true, true} with first-index position 1 give the name of field
		// 1. A position of -1, one out of range, or one pointing at an unindexed field gives null.
		boolean[] indexed = typeDesc.m_IndexedFields;
		int pos = typeDesc._firstIndexesPos;
		if (indexed == null || pos < 0 || pos >= indexed.length || !indexed[pos])
			return null;
		return typeDesc.m_FieldsNames[pos];
	}

	public boolean isFifo()
	{
		return typeDesc.m_FifoSupported;
	}

	public boolean isReplicatable()
	{
		return typeDesc.m_Replicatable;
	}

	/**
	 * @throws IllegalArgumentException if the type has no field of that name
	 */
	public int getFieldPosition(String name)
	{
		String[] names = typeDesc.m_FieldsNames;
		// Linear scan with case-sensitive equals; the first matching name wins.
		for (int i = 0; i < names.length; i++)
			if (names[i].equals(name))
				return i;
		throw new IllegalArgumentException("Field name " + name + " is not a field of " + typeDesc.m_ClassName);
	}

	public String getFieldType(String name)
	{
		// The types array, like the index array in isIndexedField, is read at the position found
		// in the names array.
		return typeDesc.m_FieldsTypes[getFieldPosition(name)];
	}

	public boolean isIndexedField(String name)
	{
		return typeDesc.m_IndexedFields[getFieldPosition(name)];
	}

	/**
	 * Builds the object this entry stands for: a POJO for the POJO format (1), else an Entry.
	 */
	public Object getObject(IJSpace space) throws UnusableEntryException
	{
		// Format is compared with the number 1; every other format, unknown ones included, goes to
		// the subclass's getEntry.
		if (getFormat() == 1)
			return JSpaceProxyUtil.converter.toPojoFromIGSEntry(this);
		return getEntry(space);
	}
}
