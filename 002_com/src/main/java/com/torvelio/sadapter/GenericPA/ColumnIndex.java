package com.torvelio.sadapter.GenericPA;

import org.garret.perst.FieldIndex;
import org.garret.perst.Persistent;

/**
 * {@link Persistent} class </br>
 * 
 * mapping between (keys) fieldIndex(ColumnNr) and name(className).
 */
public class ColumnIndex extends Persistent {
	/*--------- Class Members ----------*/
	int field_number;
	/**
	 * One record ties this index to the column number and the class name beside it.
	 */
	FieldIndex fieldIndex;
	String className;
}
