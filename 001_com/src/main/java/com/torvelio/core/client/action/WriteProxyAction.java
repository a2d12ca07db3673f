/*
 * Write action that adds a lease duration, a timeout and a LeaseContext slot to the parameter
 * action.
 */
package com.torvelio.core.client.action;

import com.torvelio.core.LeaseContext;
import com.torvelio.core.client.ISpaceProxy;

import net.jini.core.transaction.Transaction;

/**
 * Write command
 * 
 *
 */
public class WriteProxyAction extends AbstractParamProxyAction {
	
	private long lease;
	/**
	 * timeout
	 */
	private long timeout;
	/**
	 * On write LeaseContext is returned
	 */
	private LeaseContext leaseContext;
	
	/**
	 * Lease and timeout are given before modifiers. leaseContext is left null until
	 * setLeaseContext fills it.
	 */
	public WriteProxyAction(ISpaceProxy spaceProxy, Object param,Transaction transaction,long lease,long timeout,int modifiers) {
		super(spaceProxy, param, transaction, modifiers);
		
		this.lease = lease;
		this.timeout = timeout;
	}

	public long getTimeout() {
		return timeout;
	}

	public long getLease() {
		return lease;
	}

	public LeaseContext getLeaseContext() {
		return leaseContext;
	}

	public void setLeaseContext(LeaseContext leaseContext) {
		this.leaseContext = leaseContext;
	}

}
