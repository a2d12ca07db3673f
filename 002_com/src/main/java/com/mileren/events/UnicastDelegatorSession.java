/*
 * Keeps one notify delegator per listener registration on a space, on top of the lease handling of
 * the base session. addListener builds the delegator, passes its lease on for renewal and records
 * it under its registration. removeListener and close first undo the base session's bookkeeping
 * and then close the matching delegators, so the map and the base session stay in step.
 */
package com.mileren.events;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.INotifyDelegatorFilter;
import com.torvelio.core.client.NotifyDelegator;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

public final class UnicastDelegatorSession extends BasicDataEventSession {
    
    /**
     * Maps each registration returned by addListener to the delegator that produced it; entries
     * leave only through removeListener or close.
     */
    private Map<EventRegistration, NotifyDelegator> delegators = new HashMap<EventRegistration, NotifyDelegator>();
    
    UnicastDelegatorSession(IJSpace space, Transaction tx, EventSessionConfig config) {
        super(space, tx, config);
    }
    
    public EventRegistration addListener(Object template, RemoteEventListener listener, long lease, MarshalledObject handback, INotifyDelegatorFilter filter, NotifyActionType actionTypes) 
    throws RemoteException, TransactionException{
        // The action types collapse to their modifier value, and the session config travels with
        // the listener info into the delegator.
        NotifyInfo info = new NotifyInfo(listener, handback, actionTypes.getModifier(), _config, filter);
        
        NotifyDelegator delegator = new NotifyDelegator(_space, template, _tx, lease, info);
        
        EventRegistration registration = delegator.getEventRegistration();
        
        addToRenewalManagerIfNeccessary(registration.getLease());
        
        delegators.put(delegator.getEventRegistration(), delegator);
        
        return registration;
    }
    
    public void removeListener(EventRegistration registration) 
    throws RemoteException, UnknownLeaseException {
        super.removeListener(registration);
        
        // The registration must be one returned by addListener on this session and not yet
        // removed, since the delegator found here is closed without a null check.
        NotifyDelegator delegator = delegators.remove(registration);
        delegator.close();
    }
    
    public void close()
    throws RemoteException, UnknownLeaseException {
        super.close();
        
        Iterator<EventRegistration> regs = delegators.keySet().iterator();
        while (regs.hasNext()){
            EventRegistration reg = regs.next();
            super.removeListener(reg);
            
            NotifyDelegator delegator = delegators.get(reg);
            delegator.close();
            
            // Removing through the iterator drops each entry without breaking the ongoing
            // iteration, so the map ends empty.
            regs.remove();
        }
    }

}
