/*
 * Iterates over the entries in a template's waiting-for list, skipping positions whose subject is
 * null. next returns the entry holder and nextEntryCacheHolder the cache entry itself; both
 * advance the same cursor, so mixing them consumes one sequence.
 */
package com.torvelio.core.cache;

import com.torvelio.core.TemplateHolder;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.ISLHolder;
import com.torvelio.kernel.IStoredList;

public class WaitingForEntriesIter extends SAIterBase
	implements ISAdapterIterator {
	private IStoredList<PEntry> m_Entries;
	private ISLHolder<PEntry> m_Pos;
	private PEntry m_CurrentEntry;

	public WaitingForEntriesIter(Context context, 
			TemplateHolder template, 
			PTemplate templateCH,
			CacheManager cacheManager) 
	throws SAException {
        super(context, cacheManager);
		m_Entries = templateCH.m_WaitingFor;  
		// A template with no list leaves m_Pos null, so every call returns null.
		if (m_Entries != null) {
			m_Pos = m_Entries.establishListScan(false); 
		}
	}

	public Object next()
	throws SAException {
		checkIfNext();
		return m_CurrentEntry == null ? null : m_CurrentEntry.m_EntryHolder;
	}
	
	public PEntry nextEntryCacheHolder()
	throws SAException {
		checkIfNext();
		return m_CurrentEntry;
	}
	
	private void checkIfNext() {
		for ( ; m_Pos != null; ) {
			PEntry pEntry = m_Pos.getSubject();
			if (pEntry != null) {
				m_CurrentEntry = pEntry;
				// Advancing before returning lets the next call resume after this entry.
				m_Pos = m_Entries.next(m_Pos);
				return;
			}
			m_Pos = m_Entries.next(m_Pos);
		}
		m_CurrentEntry = null;
	}
    public void close() 
    throws SAException {
        if (m_Entries != null) {
            // Hands the cursor back to the list it came from; skipped when there was no list.
            m_Entries.freeSLHolder(m_Pos);
        }
        super.close();
    }
	
}
