/*
 * Notify action that carries, besides the template, transaction and modifiers, the remote listener
 * to call, a lease duration and a marshalled handback object. The listener, lease and handback are
 * fixed at construction and have getters only. The EventRegistration stays null until
 * setEventRegistration stores it.
 */
package com.torvelio.core.client.action;

import com.torvelio.core.client.ISpaceProxy;

import java.rmi.MarshalledObject;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.transaction.Transaction;

/**
 * Notify command
 * 
 *
 */
public class NotifyProxyAction extends AbstractParamProxyAction {
	
	private RemoteEventListener listener;
	
	private long lease;
	
	private MarshalledObject handback;

	/**
	 * Registration of the notify listener
	 */
	private EventRegistration eventRegistration;
	
	/**
	 * The argument order differs from the base: listener, lease and handback sit between
	 * transaction and modifiers.
	 */
	public NotifyProxyAction(ISpaceProxy spaceProxy, Object param,
			Transaction transaction,
			RemoteEventListener listener,
			long lease,MarshalledObject handback, int modifiers) {
		super(spaceProxy, param, transaction, modifiers);
		this.listener = listener;
		this.lease = lease;
		this.handback = handback;
		
	}

	public EventRegistration getEventRegistration() {
		return eventRegistration;
	}

	public void setEventRegistration(EventRegistration eventRegistration) {
		this.eventRegistration = eventRegistration;
	}

	public RemoteEventListener getListener() {
		return listener;
	}

	public long getLease() {
		return lease;
	}

	public MarshalledObject getHandback() {
		return handback;
	}
	

}
