/*
 * Param action with an int result slot. Unlike the Object slot of result actions, the count starts
 * at zero until setResult stores a value.
 */
package com.torvelio.core.client.action;

import com.torvelio.core.client.ISpaceProxy;

import net.jini.core.transaction.Transaction;

public class CountProxyAction extends AbstractParamProxyAction{

	private int result;
	public CountProxyAction(ISpaceProxy spaceProxy, Object param,
			Transaction transaction, int modifiers) {
		super(spaceProxy, param, transaction, modifiers);
	
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
