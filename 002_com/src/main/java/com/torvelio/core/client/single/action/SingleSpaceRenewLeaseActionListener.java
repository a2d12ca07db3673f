/*
 * Renews one lease for the action's duration. onAction takes the proxy from the action, renew
 * sends the lease's UID, class name and object type to the remote space, and the returned duration
 * is stored as the only element of a result list.
 */
package com.torvelio.core.client.single.action;

import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.RenewLeaseProxyAction;
import com.torvelio.core.lease.SingleProxyLease;

import java.rmi.RemoteException;
import java.util.ArrayList;

import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;

public class SingleSpaceRenewLeaseActionListener implements ProxyActionListener<RenewLeaseProxyAction> {
	@Override
	public void onAction(RenewLeaseProxyAction action) throws Exception {
		JSpaceProxy proxy = (JSpaceProxy)action.getSpaceProxy();
		final long duration = renew(proxy, action.getLease(), action.getDuration());
		ArrayList<Long> result = new ArrayList<Long>();
		result.add(duration);
		action.setResults(result);
	}

	/**
	 * Requires a SingleProxyLease, since any other Lease fails at the cast; it returns whatever
	 * duration the remote space grants.
	 */
	protected long renew(JSpaceProxy proxy, Lease lease, long duration) throws RemoteException,
			UnknownLeaseException, LeaseDeniedException {
		SingleProxyLease theLease = (SingleProxyLease)lease;
		return proxy.getRemoteJSpace().renew(theLease.getUID(), theLease.getClassname(), theLease.getObjectType(), duration);
	}
}
