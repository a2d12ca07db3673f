/*
 * Result action that adds a maxEntries limit, set once by the constructor and read afterwards. The
 * matching objects go into the inherited Object result slot.
 */
package com.torvelio.core.client.action;

import com.torvelio.core.client.ISpaceProxy;

import net.jini.core.transaction.Transaction;

public class ReadMultipleProxyAction extends AbstractResultParamProxyAction implements  ResultProxyAction{

	private int maxEntries;
	public ReadMultipleProxyAction(ISpaceProxy spaceProxy, Object param,Transaction transaction,int maxEntries,
			int modifiers,ResultType resultType ) {
		super(spaceProxy, param, transaction, modifiers,resultType);
		this.maxEntries = maxEntries;
	}

	/**
	 * @return the maxEntries
	 */
	public int getMaxEntries() {
		return maxEntries;
	}
}
