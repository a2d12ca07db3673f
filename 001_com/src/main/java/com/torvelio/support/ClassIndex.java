/*
 * Groups the index structures for one field of a class: hash maps from a field value to matching
 * entries, to read/take templates and to notify templates, plus stored lists for entries with a
 * null value and for templates with no value. There are two ways to build it. The full constructor
 * builds every map and list, and can optionally add an OrderedIndex over this index and an entry
 * list. The light constructor builds only the notify side for a given field position. All fields
 * are public and are filled directly by the code that uses the index.
 */
package com.torvelio.support;

import com.torvelio.kernel.IStoredList;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;

/**
 * Holds the index of one field of a class: maps from the field value to entries, read/take
 * templates and notify templates, stored lists and an optional ordered key store.
 */

public class ClassIndex {
	/** field value -> stored list of the entries with that value */
	public ConcurrentHashMap entriesByValue;
	/** field value -> lists of the read/take (non-notify) templates with that value */
	public ConcurrentHashMap readTemplatesByValue;
	/** field value -> lists of the notify templates with that value */
	public ConcurrentHashMap notifyTemplatesByValue;

	/** entries whose value in this field is null */
	public IStoredList nullValueEntries;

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

	/** position of the indexed field in the class's field values */
	public int fieldPosition;

	/**
	 * Builds all three maps and the three lists, passing orderByFifo on to each. The entry list is
	 * created only when a key store is also requested, so createEntryList on its own leaves
	 * entryList null.
	 */
	public ClassIndex(boolean orderByFifo, boolean createKeyStore,
			boolean createEntryList) {
		entriesByValue = new ConcurrentHashMap();
		readTemplatesByValue = new ConcurrentHashMap();
		notifyTemplatesByValue = new ConcurrentHashMap();

		// The entry list gets true as the first factory argument and the two template lists get
		// false; what that flag selects is decided inside StoredListFactory.
		nullValueEntries = StoredListFactory.createStoredList(true, orderByFifo);
		secondaryReadList = StoredListFactory.createStoredList(false, orderByFifo);
		secondaryWriteList = StoredListFactory.createStoredList(false, orderByFifo);

		if (createKeyStore) {
			keyStore = new OrderedIndex(this, orderByFifo);

			if (createEntryList)
				entryList = new ArrayList();
		}

	}

	/**
	 * Builds only the notify map and secondaryWriteList. entriesByValue, readTemplatesByValue,
	 * nullValueEntries, secondaryReadList and keyStore stay null, so an index built this way must
	 * not be used for entries or read/take templates.
	 */
	public ClassIndex(int fieldPosition) {
		notifyTemplatesByValue = new ConcurrentHashMap();
		secondaryWriteList = StoredListFactory.createDefaultStoredList();

		this.fieldPosition = fieldPosition;
	}

}
