/*
 * UpdateMultiple action that adds an array of new leases to the result-carrying parameter action.
 */
package com.torvelio.core.client.action;

import com.torvelio.core.client.ISpaceProxy;

import net.jini.core.transaction.Transaction;

/**
 * UpdateMultiple command
 * 
 *
 */
public class UpdateMultipleProxyAction extends AbstractResultParamProxyAction  implements ResultProxyAction {
	
	/**
	 * New leases
	 */
	private long[] leases;
	

	/**
	 * The leases array is stored by reference, not copied, so the caller's later changes show
	 * through getLeases.
	 */
	public UpdateMultipleProxyAction(ISpaceProxy spaceProxy, Object param,
			
			Transaction transaction, 
			
			long[] leases,
			 
			int modifiers,ResultType resultType) {
		super(spaceProxy, param, transaction, modifiers,resultType);
		this.leases = leases;
		
	}

	public long[] getLeases() {
		return leases;
	}

	
}
