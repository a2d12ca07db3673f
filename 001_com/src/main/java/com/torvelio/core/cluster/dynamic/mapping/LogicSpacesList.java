package com.torvelio.core.cluster.dynamic.mapping;

import java.io.Serializable;
import java.util.AbstractList;

/**
 * List of logic space names: "primary_backup" for a backup,
 * otherwise the primary name
 */
public class LogicSpacesList extends AbstractList implements Serializable {
	private final int _size;
	private final int _backups;

	public LogicSpacesList(int size,int backups) {
		_size = size;
		_backups = backups;
	}

	/**
	 * For example, with size 4, index 5 gives primary 1 and backup 1, so "1_1"; index 4 gives "1".
	 */
	public String get(int index) {
		
		// A zero remainder of the size means a primary
		// Otherwise it is for a backup
		int primary = index / _size;
		int backup = index % _size;

		if (backup > 0)
			return new StringBuffer().append(primary).append("_").append(backup).toString();
		
		return Integer.toString(primary);
	}

	public int size() {
		// Holds size times backups entries.
		return _size * _backups;
	}
}
