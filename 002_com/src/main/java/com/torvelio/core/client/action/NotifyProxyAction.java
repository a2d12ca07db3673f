/*
 * Describes a listener registration. Besides the template and transaction, it keeps a lease
 * duration and a NotifyInfo that bundles the listener, handback and notify settings. The listener,
 * handback and trigger/replicate flags are read through from that NotifyInfo and are not copied.
 * After registering, the caller stores the EventRegistration with setEventRegistration, which also
 * passes it to a managed listener.
 */
package com.torvelio.core.client.action;

import com.mileren.events.GSEventRegistration;
import com.mileren.events.ManagedRemoteEventListener;
import com.mileren.events.NotifyInfo;
import com.torvelio.core.client.ISpaceProxy;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.transaction.Transaction;

public class NotifyProxyAction extends AbstractParamProxyAction {

	private NotifyInfo info;
	private  long lease;
	private EventRegistration eventRegistration;
	
	public NotifyProxyAction(ISpaceProxy spaceProxy, Object param,
			Transaction transaction, 
			RemoteEventListener listener,
			long lease,
			MarshalledObject  handback,
			int modifiers) {
		super(spaceProxy, param, transaction,modifiers);
		this.lease  = lease;
		info =  new NotifyInfo(listener, handback, modifiers);
	}
	
	/**
	 * Base modifiers come from info.getNotifyType(), so a null info throws NullPointerException
	 * before any field is set.
	 */
	public NotifyProxyAction(ISpaceProxy spaceProxy, Object param,
			Transaction transaction,long lease, NotifyInfo info) {
		super(spaceProxy, param, transaction, info.getNotifyType());
		this.lease = lease;
		this.info = info;
	}
	public EventRegistration getEventRegistration() {
		return eventRegistration;
	}
	public void setEventRegistration(EventRegistration eventRegistration) throws RemoteException {
		this.eventRegistration = eventRegistration;
		// A ManagedRemoteEventListener is initialised with the registration, which must then be a
		// GSEventRegistration or the cast throws ClassCastException. A RemoteException from init
		// propagates, after the field has already been assigned.
		if (info.getListener() instanceof ManagedRemoteEventListener )
			((ManagedRemoteEventListener)info.getListener()).init((GSEventRegistration)eventRegistration);
	}
	public RemoteEventListener getListener() {
		return info.getListener();
	}
	public long getLease() {
		return lease;
	}
	public MarshalledObject getHandback() {
		return info.getHandback();
	}
	public Boolean isTriggerNotify() {
		return info.getNotifyTemplate();
	}
	public Boolean isReplicateNotify() {
		return info.getReplicateTemplate();
	}
	public NotifyInfo getInfo() {
		return info;
	}
	


}
