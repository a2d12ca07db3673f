/*
 * Update action that adds a new lease and a timeout to the result-carrying parameter action. Both
 * are fixed at construction.
 */
package com.torvelio.core.client.action;

import com.torvelio.core.client.ISpaceProxy;

import net.jini.core.transaction.Transaction;

/**
 * Update command
 * 
 *
 */
public class UpdateProxyAction extends AbstractResultParamProxyAction implements ResultProxyAction{
 
	/*
	 * new lease
	 */
	private long lease;
	/**
	 * timeout
	 */
	private long timeout;
	
	/**
	 * Lease precedes timeout, and both come before modifiers and the result type.
	 */
	public UpdateProxyAction(ISpaceProxy spaceProxy, Object param,
			Transaction transaction,  long lease, long timeout,
			int modifiers, ResultType resultType) {
		super(spaceProxy, param, transaction, modifiers, resultType);
		this.lease = lease;
		this.timeout = timeout;
	}
	
	public long getTimeout() {
		return timeout;
	}


	public long getLease() {
		return lease;
	}

}
