/*
 * Replace action that puts its template entry into the base param slot and keeps the new entry, a
 * lease and an Object array result here.
 */
package com.torvelio.core.client.action;

import com.torvelio.core.client.ISpaceProxy;

import net.jini.core.entry.Entry;
import net.jini.core.transaction.Transaction;

public class ReplaceProxyAction extends AbstractParamProxyAction {
	
	private Entry newEntry;
	
	private long lease;
	
	private Object[] result;

	public ReplaceProxyAction(ISpaceProxy spaceProxy, Entry entry,Entry newEntry,
			Transaction transaction,
			
			long lease,int modifiers) {
		super(spaceProxy, entry, transaction, modifiers);
		this.newEntry = newEntry;
		this.lease = lease;
	}

	/**
	 * Casts the base param back to Entry. If setParam has stored a non-Entry object, this throws
	 * ClassCastException.
	 */
	public Entry getTemplate()
	{
		return (Entry) getParam();
	}
	public Entry getNewEntry() {
		return newEntry;
	}

	public long getLease() {
		return lease;
	}
	
	public Object[] getResult() {
		return result;
	}

	public void setResult(Object[] result) {
		this.result = result;
	}
}
