/*
 * Read action that adds a timeout to the result-carrying parameter action.
 */
package com.torvelio.core.client.action;

import com.torvelio.core.client.ISpaceProxy;

import net.jini.core.transaction.Transaction;

/**
 * Read command
 * 
 *
 */
public class ReadProxyAction extends AbstractResultParamProxyAction implements ResultProxyAction {
	private long timeout;
	
	/**
	 * The timeout comes before modifiers here, and it is stored as given with no check.
	 */
	public ReadProxyAction(ISpaceProxy spaceProxy, Object param,
			Transaction transaction,
			long timeout,int modifiers,ResultType resultType) {
		super(spaceProxy, param, transaction,modifiers,resultType);
		this.timeout = timeout;
	}

	
	public long getTimeout() {
		return timeout;
	}

}
