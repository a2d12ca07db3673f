/*
 * Wraps an EntryHolder for the cache and carries the per-entry state kept beside it. Back
 * references and the stable flag are set by the three-argument constructor. The list of waiting
 * templates is created lazily. Only m_EntryHolder is serialized; every other field is transient.
 */
package com.torvelio.core.cache;

import com.torvelio.core.EntryHolder;
import com.torvelio.kernel.IObjectInfo;
import com.torvelio.kernel.IStoredList;
import com.torvelio.support.StoredListFactory;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class represents PEntry object - entry to process , based on EntryHolder.
 */

public class PEntry implements Serializable {
	static final long serialVersionUID = 3521908341294522947L;
	public EntryHolder m_EntryHolder;
	private transient ArrayList<IObjectInfo> m_BackRefs;

	//lazy allocated
	private transient volatile IStoredList<PTemplate> m_WaitingFor;
	public transient LRUCell<PEntry> m_LRUCell;
	public transient volatile boolean m_UnStable;

	public PEntry(EntryHolder need2Process) {
		m_EntryHolder = need2Process;
	}
	/**
	 * The back-reference list is sized from numOfBackRefs; the one-argument constructor leaves it
	 * null.
	 */
	public PEntry(EntryHolder need2Process, int numOfBackRefs, boolean entryUnStable) {
		m_EntryHolder = need2Process;
		m_BackRefs = new ArrayList<IObjectInfo>(numOfBackRefs);
		m_UnStable=entryUnStable;
	}
	public ArrayList<IObjectInfo> getBackRefs(){return m_BackRefs;}

    public IStoredList<PTemplate> getWaitingFor() {return m_WaitingFor;}

	/**
	 * Double-checked creation on a volatile field, so concurrent callers all get the same list.
	 */
	public IStoredList<PTemplate> initWaitingFor() {
		if (m_WaitingFor == null)
		synchronized (this) {
		if (m_WaitingFor == null)
			m_WaitingFor = StoredListFactory.createIndexedStoredList(true);
		}

		return m_WaitingFor;
	}


    /**
     * Returns 0 without creating the list when it was never initialized.
     */
    public int getWaitingForSize() {
        if (m_WaitingFor == null) {
            synchronized (this) {
                if (m_WaitingFor == null)
                    return 0;
            }
        }
        if (m_WaitingFor.isEmpty())
            return 0;
        return m_WaitingFor.size();
    }
}
