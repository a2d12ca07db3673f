/*
 * Count action that adds a primitive int result to the parameter base.
 */
package com.torvelio.core.client.action;

import com.torvelio.core.client.ISpaceProxy;

import net.jini.core.transaction.Transaction;

/**
 * Count command
 * 
 *
 */
public class CountProxyAction extends AbstractParamProxyAction {
	
	/**
	 * Reads 0 until setResult is called. It is separate from ResultProxyAction's Object result,
	 * which this class does not implement.
	 */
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
