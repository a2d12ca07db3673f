/*
 * Iterates over the templates in an entry's waiting-for list, skipping positions whose subject is
 * null. next returns the template holder and nextTemplateCacheHolder the cache template itself;
 * both advance one shared cursor, so alternating them consumes a single sequence.
 */
package com.torvelio.core.cache;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.ISLHolder;
import com.torvelio.kernel.IStoredList;

public class WaitingForTemplatesIter extends SAIterBase
				implements ISAdapterIterator<TemplateHolder> {
	private IStoredList<PTemplate> m_Templates;
	private ISLHolder<PTemplate> m_Pos;
	private PTemplate m_CurrentTemplate;

	public WaitingForTemplatesIter(Context context, 
			EntryHolder entry, 
			PEntry pE,
			CacheManager cacheManager) 
	throws SAException {
        super(context, cacheManager);
		m_Templates = pE.getWaitingFor();
		// An entry with no list leaves m_Pos null, so every call returns null.
		if (m_Templates != null) {
			m_Pos = m_Templates.establishListScan(false);
		}
	}

	public TemplateHolder next()
	throws SAException {
		checkIfNext();
		return m_CurrentTemplate == null ? null : m_CurrentTemplate.m_TemplateHolder;
	}
	
	public PTemplate nextTemplateCacheHolder()
	throws SAException {
		checkIfNext();
		return m_CurrentTemplate;
	}
	
	private void checkIfNext() {
		for ( ; m_Pos != null; ) {
			PTemplate pTemplate = m_Pos.getSubject();
			if (pTemplate != null) {
				m_CurrentTemplate = pTemplate;
				// Advancing before returning lets the next call resume after this template.
				m_Pos = m_Templates.next(m_Pos);
				return;
			}
			m_Pos = m_Templates.next(m_Pos);
		}
		m_CurrentTemplate = null;
	}
    public void close() 
    throws SAException {
        if (m_Templates != null) {
            // Hands the cursor back to the list it came from; skipped when there was no list.
            m_Templates.freeSLHolder(m_Pos);
        }
        super.close();
    }
	
}
