package com.torvelio.core.cluster.dynamic.mapping;

import java.io.Serializable;
import java.util.AbstractList;

/**
 * This class creates a list of logic names according to these rules: For each
 * primary logic name <i>"N"</i>, create backup names up to a number of backups
 * <i>"B"</i>, so each name is "{@link N}_{@link B}" The list should be ordered
 * first by primary, and then by backups. For example, for _size = 3 & backups =
 * 3, list should like this: {0 , 1 , 2, 0_1 , 1_1 , 2_1 , 0_2 , 1_2 , 2_2 }
 */
public class LogicSpacesList extends AbstractList<String> implements Serializable {

	// Number of primaries.
	private final int _size;

	// Number of backups.
	private final int _backups;

	public LogicSpacesList(int size, int backups) {
		super();
		this._size = size;
		this._backups = backups;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.util.AbstractList#get(int)
	 */
	@Override
	public String get(int index) {

		// Primaries vary fastest. With _size 3, index 7 gives primary 1, backup 2, and so "1_2".
		// Backup 0 gets no suffix. _size must be nonzero.
		int primary = index % _size;
		int backup = index / _size;
		if (backup > 0)
			return primary + "_" + backup;

		return Integer.toString(primary);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.util.AbstractCollection#size()
	 */
	@Override
	public int size() {

		// _backups counts slot 0 too: _size 3 with _backups 3 gives 9 names, using backups 0
		// through 2.
		return _size * _backups;
	}

}
