/*
 * Keeps rows in a LinkedHashMap keyed by what makes two rows the same: an ExternalEntry's UID, a
 * JoinedEntry's key string, or an IdentityKey for anything else. add, remove and contains all
 * compute that key the same way. That is what lets intersect and union match rows read by
 * different space calls. The map keeps first-insertion order, so iteration and toArray return rows
 * in the order they were added.
 */
package com.torvelio.jdbc;

import com.torvelio.core.client.ExternalEntry;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.jini.core.entry.Entry;

/**
 * The rows a condition read from the space, in reading order. Rows are ExternalEntries or, in
 * joins, JoinedEntries. Two entries read separately are the same row when their UIDs are equal,
 * so intersect and union work across reads; a row without UID is only equal to itself.
 */
public class ExternalEntrySet extends AbstractSet implements Serializable {

	private final LinkedHashMap rows = new LinkedHashMap();

	public ExternalEntrySet() {
	}

	public ExternalEntrySet(Entry[] entries) {
		if (entries != null)
			for (int i = 0; i < entries.length; i++)
				add(entries[i]);
	}

	public ExternalEntrySet(Object[] entries) {
		if (entries != null)
			for (int i = 0; i < entries.length; i++)
				add(entries[i]);
	}

	private static Object keyOf(Object row) {
		// An ExternalEntry without UID falls through to an IdentityKey, so two such entries are
		// never merged even if their fields are equal.
		if (row instanceof ExternalEntry && ((ExternalEntry) row).m_UID != null)
			return ((ExternalEntry) row).m_UID;
		if (row instanceof JoinedEntry)
			return ((JoinedEntry) row).getKey();
		return new IdentityKey(row);
	}

	public boolean add(Object row) {
		if (row == null)
			return false;
		Object key = keyOf(row);
		// On a duplicate, the row added first is kept; the new one is dropped and false returned.
		if (rows.containsKey(key))
			return false;
		rows.put(key, row);
		return true;
	}

	public boolean remove(Object row) {
		if (row == null)
			return false;
		return rows.remove(keyOf(row)) != null;
	}

	public boolean contains(Object row) {
		return row != null && rows.containsKey(keyOf(row));
	}

	public Iterator iterator() {
		return rows.values().iterator();
	}

	public int size() {
		return rows.size();
	}

	public void clear() {
		rows.clear();
	}

	/**
	 * Keeps the rows that are also in other and returns this set.
	 */
	public ExternalEntrySet intersect(Collection other) {
		// Any other collection is first rebuilt as a set, so its rows are keyed exactly as here.
		ExternalEntrySet that = other instanceof ExternalEntrySet ? (ExternalEntrySet) other : new ExternalEntrySet(other.toArray());
		for (Iterator it = rows.keySet().iterator(); it.hasNext();) {
			// Removing through the key set iterator removes the row from the map as well.
			if (!that.rows.containsKey(it.next()))
				it.remove();
		}
		return this;
	}

	/**
	 * Adds the rows of other not yet here and returns this set.
	 */
	public ExternalEntrySet union(Collection other) {
		if (other != null)
			for (Iterator it = other.iterator(); it.hasNext();)
				add(it.next());
		return this;
	}

	/**
	 * The rows as an array typed by its content: ExternalEntry[] when every row is an
	 * ExternalEntry, JoinedEntry[] for joins.
	 */
	public Object[] toArray() {
		boolean allExternal = true, allJoined = true;
		for (Iterator it = rows.values().iterator(); it.hasNext();) {
			Object row = it.next();
			allExternal &= row instanceof ExternalEntry;
			allJoined &= row instanceof JoinedEntry;
		}
		// An empty set passes both tests and gives an empty ExternalEntry[]; a mix of row kinds
		// gives Object[].
		if (allExternal)
			return rows.values().toArray(new ExternalEntry[rows.size()]);
		if (allJoined)
			return rows.values().toArray(new JoinedEntry[rows.size()]);
		return rows.values().toArray();
	}

	/**
	 * Identity key of a row that has no UID.
	 */
	private static final class IdentityKey implements Serializable {
		private final Object row;

		IdentityKey(Object row) {
			this.row = row;
		}

		public boolean equals(Object obj) {
			// Equal only for the very same row object, matching the identity hash below.
			return obj instanceof IdentityKey && ((IdentityKey) obj).row == row;
		}

		public int hashCode() {
			return System.identityHashCode(row);
		}
	}
}
