/*
 * Cancels a single lease: onAction takes the proxy from the action and hands the lease to cancel,
 * which sends the lease's UID, class name and object type to the remote space.
 */
package com.torvelio.core.client.single.action;

import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.action.CancelLeaseProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.lease.SingleProxyLease;

import java.rmi.RemoteException;

import net.jini.core.lease.Lease;
import net.jini.core.lease.UnknownLeaseException;

public class SingleSpaceCancelLeaseActionListener implements ProxyActionListener<CancelLeaseProxyAction> {

	@Override
	public void onAction(CancelLeaseProxyAction action) throws Exception {
		JSpaceProxy proxy = (JSpaceProxy)action.getSpaceProxy();
		cancel(proxy, action.getLease());
	}
	
    /**
     * The lease must be a SingleProxyLease; any other Lease fails at the cast before the remote
     * space is contacted.
     */
    private void cancel(JSpaceProxy proxy, Lease lease) throws RemoteException, UnknownLeaseException {
    	SingleProxyLease theLease = (SingleProxyLease)lease;
    	proxy.getRemoteJSpace().cancel(theLease.getUID(), theLease.getClassname(), theLease.getObjectType());
    }
}
