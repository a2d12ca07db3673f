/*
 * Result action that adds a long timeout, set once by the constructor with no setter. Its outcome
 * goes into the inherited Object result slot.
 */
package com.torvelio.core.client.action;

import com.torvelio.core.client.ISpaceProxy;

import net.jini.core.transaction.Transaction;

public class ReadProxyAction extends AbstractResultParamProxyAction implements  ResultProxyAction {

	
	private long timeout;
	
	public ReadProxyAction(ISpaceProxy spaceProxy, Object param,Transaction transaction,long timeout,
			int modifiers,ResultType resultType ) {
		super(spaceProxy, param,transaction, modifiers,resultType);
		this.timeout = timeout;
	}

	public long getTimeout() {
		return timeout;
	}

	
}
