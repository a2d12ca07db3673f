/*
 * Carries one lease next to the space proxy; the lease is set once in the constructor and is only
 * read afterwards.
 */
package com.torvelio.core.client.action;

import com.torvelio.core.client.AbstractSpaceProxy;

import net.jini.core.lease.Lease;

public class CancelLeaseProxyAction extends AbstractProxyAction{
	
	private Lease _lease;
	public CancelLeaseProxyAction(AbstractSpaceProxy proxy,Lease lease) {
		super(proxy);
		this._lease = lease;
	}
	/**
	 * @return the _lease
	 */
	public Lease getLease() {
		return _lease;
	}
	

	
}
