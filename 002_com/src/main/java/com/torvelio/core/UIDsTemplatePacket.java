/*
 * A template packet that selects entries by UID and can also carry extended matching data:
 * per-field match codes, range values and range inclusion flags. When it is built from an external
 * entry, it copies those three arrays from the entry and then lets the proxy utility reorder the
 * match codes against this packet through its setters. During externalization the arrays are
 * written after the parent's fields and are read back in the same order.
 */
package com.torvelio.core;

import com.mileren.converter.ConversionException;
import com.torvelio.core.ITypeDescriptor.Type;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.JSpaceProxyUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import net.jini.core.entry.UnusableEntryException;

public class UIDsTemplatePacket extends UIDsEntryPacket implements ITemplatePacket {


	private short[] _extendedMatchCodes;
	private Object[] _rangeValues;
	public boolean[] _rangeValuesInclusion;

	
	public UIDsTemplatePacket(Type requestType, String[] uids, boolean returnOnlyUids) {
		super(requestType, uids, returnOnlyUids);
	}

	public UIDsTemplatePacket()
	{
		super();
	}
	
	public UIDsTemplatePacket(ExternalEntry ee, String className, String entryUID, Object[] fieldsdValues,  
			int versionID, long timeToLive, boolean isTransient, boolean noWriteLease,
			boolean fifo, ITypeDescriptor descriptor, Type objectType, boolean fullPacket) {
		super(ee, className, entryUID, fieldsdValues, versionID, timeToLive, isTransient, noWriteLease, fifo, descriptor, objectType, fullPacket);
		// init runs after the super call, so the packet's base fields are already set when the
		// match codes are ordered against it.
		init(ee, objectType);
	}

	private void init(ExternalEntry ee, Type objectType) {
		// A null entry leaves all three arrays null, so supportExtendedMatching returns false.
		if (ee == null)
			return;

		
		this._extendedMatchCodes = ee.m_ExtendedMatchCodes;
		this._rangeValues = ee.m_RangeValues;
		this._rangeValuesInclusion = ee.m_RangeValuesInclusion;
				
		try {
			JSpaceProxyUtil.orderExtendedMatchCodes(ee, this);
		} catch (UnusableEntryException e) {
			// The checked failure is rethrown as a ConversionException, so the constructor
			// declares no checked exception.
			throw new ConversionException(e);
		}
	}
	

	@Override
	public boolean supportExtendedMatching() {
		// This is true when any one of the three arrays is set, even if the other two are null.
		return _extendedMatchCodes != null  || _rangeValues != null || _rangeValuesInclusion != null;
	}

	@Override
	public short[] getExtendedMatchCodes() {
		return _extendedMatchCodes;
	}

	@Override
	public Object[] getRangeValues() {
		return _rangeValues;
	}

	@Override
	public boolean[] getRangeValuesInclusion() {
		return _rangeValuesInclusion;
	}

	@Override
	public void setExtendedMatchCodes(short[] orderedExtMatchCodes) {
		_extendedMatchCodes = orderedExtMatchCodes;
	}

	@Override
	public void setRangeValues(Object[] rangeValues) {
		_rangeValues = rangeValues;		
	}

	@Override
	public void setRangeValuesInclusion(boolean[] inclusions) {
		_rangeValuesInclusion = inclusions;		
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeObject(_extendedMatchCodes);
		out.writeObject(_rangeValues);
		out.writeObject(_rangeValuesInclusion);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		// The reads must follow the order used in writeExternal: the parent's state first, then
		// match codes, range values and inclusion flags.
		_extendedMatchCodes = (short[])in.readObject();
		_rangeValues = (Object[])in.readObject();
		_rangeValuesInclusion = (boolean[])in.readObject();
	}
	
	
}
