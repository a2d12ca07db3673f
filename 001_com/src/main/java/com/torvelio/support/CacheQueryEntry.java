package com.torvelio.support;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.IJSpace;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.javax.cache.CacheQuery;

import net.jini.core.entry.UnusableEntryException;

/**
 * Cache entry that can also act as a cache query. The query object is optional.
 */
public class CacheQueryEntry extends CacheEntry2 implements CacheQuery {
	private Object query;
	// class queried when it is not the template's own class (a subclass), or null
	private String className;

	public CacheQueryEntry(EntryHolder eh, TypeTableEntry typeTableEntry) {
		super(eh, typeTableEntry);
	}

	public CacheQueryEntry(EntryHolder eh, TypeTableEntry typeTableEntry, Object query) {
		this(eh, typeTableEntry);
		this.query = query;
	}
	
	/** queries the given class (a subclass of the template's class) instead of the template's */
	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassName() {
		return (className == null) ? super.getClassName() : className;
	}

	public Object getQuery() {
		// Without an explicit query, the entry itself is the query.
		return (query == null) ? this : query;
	}

	public ExternalEntry getExternalEntry(IJSpace space) throws UnusableEntryException {		
		ExternalEntry externalEntry = new ExternalEntry(getClassName(), getFieldsValues(), getFieldsNames(),getFieldsTypes());
		externalEntry.m_SuperClassesNames  = getSuperClassesNames();
		externalEntry.m_IndexIndicators = getIndexIndicators();
		externalEntry.m_PrimaryKeyName = getPrimaryKeyName();
		externalEntry._objectFormat   = getFormat();
        // holder must be a TemplateHolder here, or the cast throws ClassCastException.
        externalEntry.m_ExtendedMatchCodes = ((TemplateHolder)holder).m_ExtendedMatchCodes;
        externalEntry.m_RangeValues   = ((TemplateHolder)holder).m_RangeValues;
		externalEntry.m_isFifo =isFifo();
		externalEntry.m_isTransient = isTransient();
		externalEntry.m_VersionID   = getVersion();
		return externalEntry;
	}
	
	public String toString() {
		// Shows the query when there is one, so logs show what was asked for.
		return (query==null) ? super.toString() : query.toString();
	}
}
