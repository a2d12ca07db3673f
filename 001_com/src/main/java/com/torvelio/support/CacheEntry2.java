/*
 * Adapts an EntryHolderWrapper to Map.Entry for data-source calls, reading key and value straight
 * from the holder's field array at the Envelope key and value positions. getMapEntry offers this
 * view only for entries of the Envelope class.
 */
package com.torvelio.support;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.IGSEntry;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.map.Envelope;

import java.util.Map;

/**
 * Entry handed to an external data source (CacheAdapter): the entry is both key and value of
 * the loader/store calls. An entry of the map API (Envelope) answers getMapEntry with its key and
 * value, any other entry with null.
 */
public class CacheEntry2 extends EntryHolderWrapper implements Map.Entry
{
	public CacheEntry2(EntryHolder entryHolder, TypeTableEntry typeDesc)
	{
		super(entryHolder, typeDesc);
	}

	public Map.Entry getMapEntry()
	{
		return Envelope.ENVELOPE_CLASS_NAME.equals(holder.m_ClassName) ? this : null;
	}

	// Map.Entry over an Envelope's key and value fields
	public Object getKey()
	{
		// Not checked against the class: on a non-Envelope entry this returns whatever field is at
		// that position, or throws when the array is shorter.
		return holder.m_FieldsValues[Envelope.KEY];
	}

	public Object getValue()
	{
		return holder.m_FieldsValues[Envelope.VALUE];
	}

	public Object setValue(Object value)
	{
		// Goes through the wrapper's positional setter and returns what that setter returns.
		return setFieldValue(Envelope.VALUE, value);
	}

	public String toString()
	{
		return toLogString(this);
	}

	/** @return class name, UID and version of the entry, for logs */
	public static String toLogString(IGSEntry entry)
	{
		// Null-safe, so it can be used on any entry in log lines.
		if (entry == null)
			return "null";
		return "Entry<" + entry.getClassName() + ", uid=" + entry.getUID() + ", version=" + entry.getVersion() + ">";
	}
}
