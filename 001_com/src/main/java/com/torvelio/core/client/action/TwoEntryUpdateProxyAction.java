/*
 * Update action that pairs a template entry with its updated entry, plus a transaction, lease,
 * timeout and modifier flags, all fixed at construction with getters only. It extends the bare
 * proxy action rather than the parameter base. It therefore keeps its own transaction and
 * modifiers and has no param, query type or result type. The single Entry result is the only field
 * with a setter.
 */
package com.torvelio.core.client.action;

import com.torvelio.core.client.ISpaceProxy;

import net.jini.core.entry.Entry;
import net.jini.core.transaction.Transaction;

/**
 * TwoEntryUpdate command
 * 
 *
 */
public class TwoEntryUpdateProxyAction extends AbstractProxyAction implements ProxyAction {
	
	private Entry template,updatedEntry;
	
	private long lease,timeout;
	
	/**
	 * the operation's transaction
	 */
	private Transaction transaction;
	
	/**
	 *  modifier flags
	 */
	private int modifiers;

	/**
	 * Keep result
	 */
	private Entry result;
	
	public TwoEntryUpdateProxyAction(ISpaceProxy spaceProxy,Entry template,Entry updatedEntry,Transaction transaction, long lease, long timeout, int modifiers) {
		super(spaceProxy);
		this.template = template;
		this.updatedEntry = updatedEntry;
		this.transaction = transaction;
		this.lease = lease;
		this.timeout = timeout;
		this.modifiers = modifiers;
	}
	
	public Entry getTemplate() {
		return template;
	}

	public Entry getUpdatedEntry() {
		return updatedEntry;
	}

	public Transaction getTransaction() {
		return transaction;
	}

	public long getTimeout() {
		return timeout;
	}

	public int getModifiers() {
		return modifiers;
	}
	
	public long getLease() {
		return lease;
	}

	
	/**
	 * Null until setResult is called.
	 */
	public Entry getResult() {
		return result;
	}

	public void setResult(Entry result) {
		this.result = result;
	}


}
