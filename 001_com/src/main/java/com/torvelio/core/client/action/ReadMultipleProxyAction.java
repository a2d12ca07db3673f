/*
 * ReadMultiple action that adds a cap on the number of returned results to the result-carrying
 * parameter action.
 */
package com.torvelio.core.client.action;

import com.torvelio.core.client.ISpaceProxy;

import net.jini.core.transaction.Transaction;

/**
 * ReadMultiple command
 * 
 *
 */
public class ReadMultipleProxyAction extends AbstractResultParamProxyAction implements ResultProxyAction {
	
	/**
	 * max num of results 
	 */ 
	private int maxEntries;

	/**
	 * maxEntries is stored as given with no range check. Everything else is passed to the base
	 * unchanged.
	 */
	public ReadMultipleProxyAction(ISpaceProxy spaceProxy, Object param,
			Transaction transaction,
			int maxEntries,int modifiers,ResultType resultType) {
		super(spaceProxy, param, transaction, modifiers,resultType);
		this.maxEntries = maxEntries;
	}


	public int getMaxEntries() {
		return maxEntries;
	}

}
