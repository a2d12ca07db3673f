package com.torvelio.core.cache;

import com.torvelio.kernel.IObjectInfo;
import com.torvelio.kernel.IStoredList;
import com.torvelio.support.StoredListFactory;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;

/**
this class should include lists of PTemplate objects references.
PEntry should include back-references to all lists that includes it.
such approach guarantee constant time of delete entry from numerous lists.
backRefsVector can be build in PEntry ctor, and during adding it to cache
**/



public class PFieldMapEntry<K> {

	final public ConcurrentHashMap<Object, IStoredList<PEntry>> m_Entries;
	final public ConcurrentHashMap<Object, IStoredList<PTemplate>[]> m_RTTemplates;
	final public ConcurrentHashMap<Object, IStoredList<PTemplate>[]> m_NTemplates;
    public final IStoredList<PEntry> m_NullEntries;
    public final IStoredList<PTemplate> m_RTNullTemplates;
    public final IStoredList<PTemplate> m_NNullTemplates;
    public final OrderedIndex<K> m_OrderedIndex;
    /**
     * Present only when extended indexing and garbage collection are both requested, otherwise
     * null.
     */
    final ArrayList<IObjectInfo<OrderedIndex.OrderedIndexInfo<K>>> m_ExtendedIndexesGC;

    boolean m_AreAnyLogicallDelitions;

	/**
	 * Next indexed field of the same type in ascending field position, or null at the end of the
	 * chain.
	 */
	public PFieldMapEntry<K> m_Next;

	/**
	 * Position of this field in the type's field arrays.
	 */
	public int m_Pos;

    public PFieldMapEntry(boolean fifoGroupsMainIdx, boolean extendedIndexing, boolean useGarbageCollection) {
		m_Entries = new ConcurrentHashMap<Object, IStoredList<PEntry>>();
		m_RTTemplates = new ConcurrentHashMap<Object, IStoredList<PTemplate>[]>();
		m_NTemplates = new ConcurrentHashMap<Object, IStoredList<PTemplate>[]>();

        m_NullEntries = StoredListFactory.createStoredList(true /*entries*/, fifoGroupsMainIdx);
        m_RTNullTemplates = StoredListFactory.createStoredList(false /*templates*/, fifoGroupsMainIdx);
        m_NNullTemplates = StoredListFactory.createStoredList(false /*templates*/, fifoGroupsMainIdx);

        if (extendedIndexing) {
            // The ordered index receives this before m_ExtendedIndexesGC is assigned, so it must
            // not read that field while it is being constructed.
            m_OrderedIndex = new OrderedIndex<K>(this, fifoGroupsMainIdx);
            m_ExtendedIndexesGC = useGarbageCollection? new ArrayList<IObjectInfo<OrderedIndex.OrderedIndexInfo<K>>>() : null;
        }
        else {
            m_OrderedIndex = null;
            m_ExtendedIndexesGC = null;
        }
    }

    /** c'tor for tokenized unique templates, when the tokenized field is not indexed */
    public PFieldMapEntry(int tokenFieldNumber) {
        m_NTemplates = new ConcurrentHashMap<Object, IStoredList<PTemplate>[]>();
        m_NNullTemplates = StoredListFactory.createDefaultStoredList();
        m_Pos = tokenFieldNumber;

        m_NullEntries = null;
        m_Entries = null;
        m_RTTemplates = null;
        m_RTNullTemplates = null;
        m_OrderedIndex = null;
        m_ExtendedIndexesGC = null;
    }
}
