/*
 * Adapts a BulkDataItem to a bulk entry by translating its operation code. getEntry returns the
 * item, not the adapter.
 */
package com.torvelio.sadapter.cache;

import com.torvelio.javax.cache.CacheBulk;
import com.torvelio.sadapter.datasource.BulkDataItem;

public class CacheBulkItem implements CacheBulk.BulkEntry {
	private BulkDataItem _item; 

	public CacheBulkItem(BulkDataItem item) {
		_item = item;
	}

	public Object getEntry() {
		return _item;
	}

	// maps the data item operation onto a bulk entry operation (1 = erase, 2 = store, 0 = unknown)
	public short getOperation() {
		// Item operations 2 and 3 both become store, so an item with operation 3 reports 2 and
		// prints as STORE.
		switch (_item.getOperation()) {
		case 1:
			return 1;
		case 2:
		case 3:
			return 2;
			
		default:
			return 0;
		}
	}

	public String toString() {
		String operation;
		
		if (getOperation() == 1)
			operation = "ERASE";
		else if (getOperation() == 2)
			operation = "STORE";
		else
			operation = "UNKNOWN";
		
		return "BulkEntry<Op: " + operation + ", " + _item.toString() + ">";
	}
}
