/*
 * Walks the template lists of a sequence of classes and yields, one per call to next, each
 * template that passes the transaction, SCN and lease filters and raw-matches the given entry.
 * checkIfNext moves from class to class, getTemplates loads each class's candidate lists, and
 * findMatch scans them with the single cursor m_Pos, so progress is kept between calls; close
 * releases that cursor.
 */
package com.torvelio.core.cache;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.ISLHolder;
import com.torvelio.kernel.IStoredList;

import net.jini.core.transaction.server.ServerTransaction;

/** 
 * Iterates, class by class, over the templates that match the given entry
 * and pass the transaction, SCN and lease filters.
 */
public class TemplatesIter extends SAIterBase
	implements ISAdapterIterator<TemplateHolder> {
	/**
	 * Only its length is read: it bounds the class loop and includes the extra trailing slot added
	 * by the constructor.
	 */
	private String [] m_Classes;
	/**
	 * Class indexes looked up in the root's class enumeration, parallel to m_Classes;
	 * m_CurrentClass indexes both arrays.
	 */
	private int [] m_ClassEnumeration;
	private int m_CurrentClass;
	/**
	 * Candidate lists of the current class, null until the first call to next, which is how
	 * checkIfNext detects its first call; m_Index picks the list m_Pos is scanning.
	 */
	private IStoredList<PTemplate> [] m_Templates;
	private int m_Index;
	private ISLHolder<PTemplate> m_Pos;
	
	private EntryHolder m_Entry;
	private int [] m_SpaceOperations;
	private ServerTransaction m_XtnFilter;
	/**
	 * Zero disables the SCN filter; otherwise a template passes only if its SCN is at most this
	 * value, so with 50 an SCN of 50 passes and 51 fails.
	 */
	private long m_SCNFilter;
	/**
	 * Zero disables the lease filter; otherwise the expiration time must be strictly greater, so
	 * with 1000 an expiration of 1000 fails and 1001 passes.
	 */
	private long m_LeaseFilter;
	private PTemplate m_CurrentTemplate;
	/**
	 * One-slot array reused to wrap a single list from getTemplatesMinIndex, so findMatch can
	 * always treat m_Templates as an array.
	 */
	private IStoredList<PTemplate> [] m_SingleSVec;
		
	public TemplatesIter(Context context, 
									   EntryHolder entry,
									   int [] SpaceOperations,
									   ServerTransaction XtnFilter,
									   long SCNFilter,
									   long LeaseFilter,
									   int [] ClassEnumeration,
									   String [] Classes,
									   CacheManager cacheManager)
	throws SAException {
        super(context, cacheManager);
        m_Entry = entry;
		m_SpaceOperations = SpaceOperations;
		m_SCNFilter = SCNFilter;
		m_LeaseFilter = LeaseFilter;
		// Both copies get one extra slot, a fixed class name with enumeration value 0, so the
		// class loop also visits that entry after the given classes.
		m_Classes = new String[Classes.length + 1];
		System.arraycopy(Classes, 0, m_Classes, 0, Classes.length);
		m_Classes[Classes.length] = "com.torvelio.core.cache.NullClass";
		m_ClassEnumeration = new int[Classes.length + 1];
		System.arraycopy(ClassEnumeration, 0, m_ClassEnumeration, 0, Classes.length);
		m_ClassEnumeration[Classes.length] = 0;
		m_XtnFilter = XtnFilter;
	}

	public TemplateHolder next()
	throws SAException {
		checkIfNext();
		return m_CurrentTemplate == null ? null : m_CurrentTemplate.m_TemplateHolder;
	}
	
	private void checkIfNext()
	throws SAException {
		// Once every class has been passed, later calls return null at once without rescanning.
		if (m_CurrentClass >= m_Classes.length) {
			m_CurrentTemplate = null;
			return;
		}
		if (m_Templates == null) {
			// First call: find the first class with a known type; the loop breaks without
			// incrementing, so a failed findMatch below moves on to the next class.
			while (m_CurrentClass < m_Classes.length) {
				int currentClass = m_ClassEnumeration[m_CurrentClass];
				PType pType = m_CacheManager.getM_Root().m_ClassEnumeration.get(currentClass);
				if (pType != null) {
					getTemplates(pType);
					break;
				}
				m_CurrentClass++;
			}
			if (m_Templates == null) {
				m_CurrentTemplate = null;
				return;
			}
			if (m_Templates.length > 0) {
				if (m_Pos != null) {
                    m_Pos.release();
				}
				m_Pos = m_Templates[0].establishListScan(false);
			}
		}
		if (findMatch()) {
            return;
		}
		// The current class is exhausted; try each following class that has a type and scan its
		// lists in turn.
		m_CurrentClass++;
		while (m_CurrentClass < m_Classes.length) {
			int currentClass = m_ClassEnumeration[m_CurrentClass];
			PType pType = m_CacheManager.getM_Root().m_ClassEnumeration.get(currentClass);
			if (pType != null) {
				getTemplates(pType);
				if (m_Templates.length > 0) {
					if (m_Pos != null) {
                        m_Pos.release();
					}
					m_Pos = m_Templates[0].establishListScan(false);
				}
				if (findMatch()) {
                    return;
				}
			}
			m_CurrentClass++;
		}
		m_CurrentTemplate = null;
	}
	
	private boolean findMatch() {
		for ( ; m_Index < m_Templates.length; ++m_Index) {
			// Walks the current list; every filter must hold, and the entry match runs last.
			for ( ; m_Pos != null; ) {
				PTemplate pTemplate = m_Pos.getSubject();
				if (pTemplate != null &&
						!pTemplate.m_UnStable &&
						!pTemplate.m_TemplateHolder.m_Deleted &&
						(m_XtnFilter == null ||
						 (pTemplate.m_TemplateHolder.getXidOriginatedTransaction() != null && 
								 pTemplate.m_TemplateHolder.getXidOriginatedTransaction().equals(
														  m_XtnFilter))
							) &&
						(m_SCNFilter == 0 || pTemplate.m_TemplateHolder.m_SCN <= m_SCNFilter) &&
						(m_LeaseFilter == 0 || pTemplate.m_TemplateHolder.m_ExpirationTime > m_LeaseFilter) &&
						match(pTemplate)) {
						m_CurrentTemplate = pTemplate;
						// The cursor moves past the hit and m_Index stays unchanged, so the next
						// call resumes in the same list right after it.
						m_Pos = m_Templates[m_Index].next(m_Pos);
						return true;
				}
				m_Pos = m_Templates[m_Index].next(m_Pos);
			}
            // Once a list is spent, open a scan on the next one so the outer loop continues there.
            if (m_Index + 1 < m_Templates.length) {
                if (m_Pos != null) {
                    m_Pos.release();
                }
                m_Pos = m_Templates[m_Index + 1].establishListScan(false);
            }
		}
		return false;
	}
	
	private boolean match(PTemplate pTemplate) {
		return m_CacheManager.m_Engine.rawMatch(m_Entry,
				pTemplate.m_TemplateHolder, -1, false);
	}
    
    private void getTemplates(PType templateType) {
        // The result is null, a single list or an array of lists; null becomes an empty array, so
        // findMatch finds nothing and the class is skipped.
        Object res = m_CacheManager.getTemplatesMinIndex(m_Context, templateType, m_Entry, m_SpaceOperations);
        if (res == null) {
            m_Templates = new IStoredList[0];
        } else {
            if (res instanceof IStoredList) {
                if (m_SingleSVec == null) {
                    m_SingleSVec = new IStoredList[1]; 
                }
                m_SingleSVec[0] = (IStoredList<PTemplate>)res;
                m_Templates = m_SingleSVec;
            } else {
                m_Templates = (IStoredList<PTemplate>[])res;
            }
            m_Index = 0;
        }
    }
    
    public void close() 
    throws SAException {
        // Releases a cursor left open by an unfinished scan before the base close.
        if (m_Pos != null) {
            m_Pos.release();
        }
        super.close();
    }
}
