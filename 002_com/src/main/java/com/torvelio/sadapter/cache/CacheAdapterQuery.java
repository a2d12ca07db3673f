/*
 * Wraps a template entry as a cache query for the storage layer. It can also carry an underlying
 * query object, which getQuery and toString return in place of the wrapper.
 */
package com.torvelio.sadapter.cache;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.IJSpace;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.javax.cache.CacheQuery;

import net.jini.core.entry.UnusableEntryException;

public class CacheAdapterQuery extends CacheEntry implements CacheQuery {
	private Object _underlyingQuery;

	public CacheAdapterQuery(EntryHolder entryHolder,
			TypeTableEntry typeTableEntry) {
		super(entryHolder, typeTableEntry);
	}

	public CacheAdapterQuery(EntryHolder entryHolder,
			TypeTableEntry typeTableEntry, Object underlyingQuery) {
		this(entryHolder, typeTableEntry);
		_underlyingQuery = underlyingQuery;
	}

	/**
	 * Without an underlying query, the wrapper itself serves as the query.
	 */
	public Object getQuery() {
		if (_underlyingQuery == null)
			return this;
			
		return _underlyingQuery;
	}

	/**
	 * Copies the entry's class, fields and metadata into a new ExternalEntry. The match codes and
	 * range values come from _entryHolder cast to TemplateHolder, so the query must have been
	 * built from a TemplateHolder; any other holder throws ClassCastException.
	 */
	public ExternalEntry getExternalEntry(IJSpace space)
		throws UnusableEntryException {
			
		ExternalEntry ee = new ExternalEntry(
			getClassName(),
			getFieldsValues(),
			getFieldsNames(),
			getFieldsTypes());

		ee.m_SuperClassesNames = getSuperClassesNames();
		ee.m_IndexIndicators = getIndexIndicators();
		ee.m_PrimaryKeyName = getPrimaryKeyName();
		ee._objectFormat = getFormat();
		ee.m_ExtendedMatchCodes = ((TemplateHolder) _entryHolder).m_ExtendedMatchCodes;
		ee.m_RangeValues = ((TemplateHolder) _entryHolder).m_RangeValues;
		ee.m_RangeValuesInclusion = ((TemplateHolder) _entryHolder).m_RangeValuesInclusion;
		ee.m_isFifo = isFifo();
		ee.m_isTransient= isTransient();
		ee.m_VersionID = getVersion();

		return ee;
	}

	public String toString() {
		if (_underlyingQuery == null)
			return super.toString();
		
		return _underlyingQuery.toString();
	}
}
