package com.mileren.events;

import com.torvelio.core.client.INotifyDelegatorFilter;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.transaction.TransactionException;

/**
 * A session that registers listeners for notifications of a space, all with the session's
 * configuration and transaction.
 */
public interface DataEventSession
{
    /**
     * Registers the listener for the given operations on entries matching the template
     * (an Entry or a POJO).
     */
    EventRegistration addListener(Object template, RemoteEventListener listener, long lease,
                                  MarshalledObject handback, INotifyDelegatorFilter filter,
                                  NotifyActionType actionTypes)
            throws RemoteException, TransactionException;

    /**
     * Registers the listener with no handback and no filter.
     */
    EventRegistration addListener(Object template, RemoteEventListener listener, long lease,
                                  NotifyActionType actionTypes)
            throws RemoteException, TransactionException;

    /**
     * Ends the given registration of this session.
     */
    void removeListener(EventRegistration registration) throws RemoteException, UnknownLeaseException;

    /**
     * Ends all registrations of this session.
     */
    void close() throws RemoteException, UnknownLeaseException;
}
