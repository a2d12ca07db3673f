/*
 * Extends EntryPacket's externalized form with three optional arrays for extended matching. Both
 * constructors pass the entry fields to EntryPacket and store the arrays by reference, without
 * copying. writeExternal appends the arrays after the superclass data, and readExternal must
 * consume them in exactly that order.
 */
package com.torvelio.core;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * An EntryPacket used as a template with extended matching: per field a match code (equal,
 * not equal, greater, less, ..., null, not null, regular expression), and for range matches the
 * range values and whether each range bound is inclusive.
 */
public class TemplatePacket extends EntryPacket
{
	private static final long serialVersionUID = 1L;

	/**
	 * Public and mutable: callers may read or replace these arrays directly, and a later change to
	 * an array passed to a constructor is seen here.
	 */
	public short[] m_ExtendedMatchCodes;
	public Object[] m_RangeValues;
	public boolean[] m_RangeValuesInclusion;

	// Externalizable constructor
	public TemplatePacket()
	{
	}

	public TemplatePacket(String className, String entryUID, String codebase, int superClassesChecksum,
			int fieldsNamesChecksum, int fieldsTypesChecksum, Object[] fieldsValues, int versionID,
			long timeToLive, boolean fifoOrder, boolean isTransient, boolean noWriteLease, short objectFormat,
			short[] extendedMatchCodes, Object[] rangeValues, boolean[] rangeValuesInclusion)
	{
		super(className, entryUID, codebase, superClassesChecksum, fieldsNamesChecksum, fieldsTypesChecksum,
				fieldsValues, versionID, timeToLive, fifoOrder, isTransient, noWriteLease, objectFormat);
		m_ExtendedMatchCodes = extendedMatchCodes;
		m_RangeValues = rangeValues;
		m_RangeValuesInclusion = rangeValuesInclusion;
	}

	public TemplatePacket(String className, String entryUID, String codebase, String[] superClasses,
			String[] fieldsNames, String[] fieldsTypes, int superClassesChecksum, int fieldsNamesChecksum,
			int fieldsTypesChecksum, Object[] fieldsValues, int versionID, long timeToLive,
			boolean[] indexIndicators, boolean replicatable, boolean fifoOrder, boolean isTransient,
			boolean noWriteLease, short objectFormat, String firstIndexName,
			short[] extendedMatchCodes, Object[] rangeValues, boolean[] rangeValuesInclusion)
	{
		super(className, entryUID, codebase, superClasses, fieldsNames, fieldsTypes, superClassesChecksum,
				fieldsNamesChecksum, fieldsTypesChecksum, fieldsValues, versionID, timeToLive, indexIndicators,
				replicatable, fifoOrder, isTransient, noWriteLease, objectFormat, firstIndexName);
		m_ExtendedMatchCodes = extendedMatchCodes;
		m_RangeValues = rangeValues;
		m_RangeValuesInclusion = rangeValuesInclusion;
	}

	/**
	 * The entry packet form first, then the match codes, range values and inclusion flags, each
	 * preceded by whether it is present.
	 */
	public void writeExternal(ObjectOutput out) throws IOException
	{
		super.writeExternal(out);
		// Each array is preceded by a presence flag, so null and empty stay distinct. Null writes
		// only false, while an empty array writes true and a length of 0. For codes {1, 3} the
		// stream gets true, 2, 1, 3.
		out.writeBoolean(m_ExtendedMatchCodes != null);
		if (m_ExtendedMatchCodes != null)
		{
			out.writeInt(m_ExtendedMatchCodes.length);
			for (int i = 0; i < m_ExtendedMatchCodes.length; i++)
				out.writeShort(m_ExtendedMatchCodes[i]);
		}
		out.writeBoolean(m_RangeValues != null);
		if (m_RangeValues != null)
			out.writeObject(m_RangeValues);
		out.writeBoolean(m_RangeValuesInclusion != null);
		if (m_RangeValuesInclusion != null)
		{
			out.writeInt(m_RangeValuesInclusion.length);
			for (int i = 0; i < m_RangeValuesInclusion.length; i++)
				out.writeBoolean(m_RangeValuesInclusion[i]);
		}
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		super.readExternal(in);
		// Must mirror writeExternal field for field, since a mismatch in order or type shifts
		// every later read. An array marked absent is left as it was, which is null after the
		// no-arg constructor.
		if (in.readBoolean())
		{
			// The array is sized from the length in the stream before its elements are read.
			m_ExtendedMatchCodes = new short[in.readInt()];
			for (int i = 0; i < m_ExtendedMatchCodes.length; i++)
				m_ExtendedMatchCodes[i] = in.readShort();
		}
		if (in.readBoolean())
			m_RangeValues = (Object[]) in.readObject();
		if (in.readBoolean())
		{
			m_RangeValuesInclusion = new boolean[in.readInt()];
			for (int i = 0; i < m_RangeValuesInclusion.length; i++)
				m_RangeValuesInclusion[i] = in.readBoolean();
		}
	}
}
