/*
 * Wraps an entry as one bulk operation. getEntry returns the wrapper itself, and the operation
 * code is fixed at construction.
 */
package com.torvelio.sadapter.cache;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.javax.cache.CacheBulk;

public class CacheBulkEntry extends CacheEntry implements CacheBulk.BulkEntry {
	private final short _operation;  

	public CacheBulkEntry(EntryHolder entryHolder,
			TypeTableEntry typeTableEntry, short operation) {
		super(entryHolder, typeTableEntry);
		_operation = operation;
	}

	public Object getEntry() {
		return this;
	}

	public short getOperation() {
		return _operation;
	}

	/**
	 * Codes 1 and 2 print as ERASE and STORE; any other code prints UNKNOWN.
	 */
	public String toString() {
		String operation;
		
		if (_operation == 1)
			operation = "ERASE";
		else if (_operation == 2)
			operation = "STORE"; 
		else operation = "UNKNOWN";
		
		return "BulkEntry<Op: " + operation + ", " + super.toString() + ">";
	}
}
