package com.torvelio.sadapter.GenericPA;

import org.garret.perst.Index;
import org.garret.perst.Persistent;

/**
 * {@link Persistent} class</br>
 * 
 * holds the central and the secondary index tables.
 */
public class Indexes  extends Persistent {
	/*--------- Class Members ----------*/
	// central index table
	Index indexTable;
	// secondary index table
	Index secondaryIndexTable;
}
