/*
 * Persistent record holding a unique id, an array of field values and an integer type code.
 */
package com.torvelio.sadapter.GenericPA;

import org.garret.perst.Persistent;

public class Record extends Persistent {
	Object uid;

	Object[] fieldValues;

	int type;

	public Record(Object uid, Object[] fieldValues,int type) {
		this.uid = uid;
		this.fieldValues = fieldValues;
		this.type = type;
	}

	public Record() {
	}
}
