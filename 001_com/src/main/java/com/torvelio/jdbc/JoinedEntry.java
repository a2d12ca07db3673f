/*
 * Holds the entries that make one joined row, addressed by the position of their table in the
 * query. It derives from their UIDs the key that ExternalEntrySet uses to merge equal rows.
 */
package com.torvelio.jdbc;

import com.torvelio.core.client.ExternalEntry;

import java.io.Serializable;

/**
 * One row of a join: an entry per table of the query, in the order the tables are listed. A slot
 * stays null when the condition that made the row did not involve that table.
 */
public class JoinedEntry implements Serializable {

	private final ExternalEntry[] entries;

	public JoinedEntry(ExternalEntry[] entries) {
		this.entries = entries;
	}

	public ExternalEntry[] getEntries() {
		return entries;
	}

	public ExternalEntry getEntry(int tableIndex) {
		return entries[tableIndex];
	}

	/**
	 * The UIDs of the joined entries, so the same combination read twice gives the same key.
	 */
	public String getKey() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < entries.length; i++) {
			if (i > 0)
				sb.append('|');
			// Entries with UIDs u1, none and u3 give "u1||u3". An entry without UID uses its
			// identity hash, so it matches only itself.
			sb.append(entries[i] == null ? "" :
				(entries[i].m_UID != null ? entries[i].m_UID : "@" + System.identityHashCode(entries[i])));
		}
		return sb.toString();
	}
}
