/*
 * WriteMultiple action that adds a single lease duration and a LeaseContext array to the parameter
 * action.
 */
package com.torvelio.core.client.action;

import com.torvelio.core.client.ISpaceProxy;

import com.torvelio.core.LeaseContext;
import net.jini.core.transaction.Transaction;

/**
 * WriteMultiple command
 * 
 *
 */
public class WriteMultipleProxyAction extends AbstractParamProxyAction {
	
	private long lease;

	/**
	 * The constructor does not set this field, so it stays null until setLeaseContext is called.
	 */
	private LeaseContext[] leaseContext;

	public WriteMultipleProxyAction(ISpaceProxy spaceProxy, Object param,
			
			Transaction transaction, 
			
			long lease, int modifiers) {
		super(spaceProxy, param, transaction, modifiers);
		this.lease = lease;
		
	}

	public long getLease() {
		return lease;
	}

	public LeaseContext[] getLeaseContext() {
		return leaseContext;
	}

	public void setLeaseContext(LeaseContext[] leaseContext) {
		this.leaseContext = leaseContext;
	}

	
	
}
