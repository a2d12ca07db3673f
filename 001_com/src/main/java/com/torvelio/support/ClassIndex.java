package com.torvelio.support;

import com.torvelio.kernel.IStoredList;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;

/**
 * Holds the indexes of a class: uid, class and template maps, stored lists
 * and an optional ordered key store.
 */

public class ClassIndex {
	/** hash with template uid */
	public ConcurrentHashMap uidMap;
	/** hashtable with class hashcode */
	public ConcurrentHashMap classMap;
	/** key hashcode based on modifiers */
	public ConcurrentHashMap templateMap;

	/** object primary dictionary. */
	public IStoredList primaryList;

	/** read/take templates with no value in this field */
	public IStoredList secondaryReadList;

	/** notify templates with no value in this field */
	public IStoredList secondaryWriteList;

	/** ordered store of entries */
	public OrderedIndex keyStore;

	/** hold children entries; if null, none were created */
	public ArrayList entryList;

	/**
	 * indicates if given class contains index field(s)
	 */
	public boolean indexed;

	/**
	 * holds reference to the parent classIndex
	 */
	public ClassIndex parent;

	public int poolIndex;

	public ClassIndex(boolean orderByFifo, boolean createKeyStore,
			boolean createEntryList) {
		uidMap = new ConcurrentHashMap();
		classMap = new ConcurrentHashMap();
		templateMap = new ConcurrentHashMap();

		primaryList = StoredListFactory.createStoredList(true, orderByFifo);
		secondaryReadList = StoredListFactory.createStoredList(false, orderByFifo);
		secondaryWriteList = StoredListFactory.createStoredList(false, orderByFifo);

		if (createKeyStore) {
			keyStore = new OrderedIndex(this, orderByFifo);

			if (createEntryList)
				entryList = new ArrayList();
		}

	}

	public ClassIndex(int poolIndex) {
		templateMap = new ConcurrentHashMap();
		secondaryWriteList = StoredListFactory.createDefaultStoredList();

		this.poolIndex = poolIndex;
	}

}
