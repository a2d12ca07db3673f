/*
 * Wraps the space lease of a written notify-registration command entry and exposes it as the Lease
 * of the caller's event registration. Every Lease method first calls isLeaseValid, which fails
 * when the transient template context is missing, as in a deserialized copy, and then forwards to
 * the wrapped lease. cancel and renew also update the shared MulticastTemplateContext, so the
 * receiver stops or keeps delivering events for that template. cancel additionally waits for the
 * space to confirm that the notification is gone.
 */
package com.torvelio.core.client;

import com.torvelio.worker.multicast.MulticastCommandEntry;

import java.io.Serializable;
import java.rmi.RemoteException;

import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.LeaseMap;
import net.jini.core.lease.UnknownLeaseException;

/**
 * MulticastLeaseProxy acts as a Multicast notify command template object. 
 * The lease is active while the Notification is active in the space. 
 * Canceling the lease will unregister the notification event only while 
 * leaseRenewal will extend its life in the space. 
 * MulticastLeaseProxy is not fully serializable. Serialized copy will be 
 * invalid.
 * 
 */
public class MulticastLeaseProxy implements Lease, Serializable {

    /**
     * Lease returned when the command entry was written to the space. Being transient, it is lost
     * on serialization along with the context.
     */
    public transient Lease _commandTemplateLease;
    /**
     * Null in a deserialized copy because it is transient; isLeaseValid checks this field before
     * every operation.
     */
    public transient MulticastTemplateContext _templateContext;
    
    /**
     * Milliseconds that cancel waits to take the confirmation entry from the space.
     */
    public static final long LEASE_CONFIRMATION_TIMEOUT = 5000;
    

    public MulticastLeaseProxy(
            Lease commandTemplateLease ,
            MulticastTemplateContext templateContext) {
        
        _templateContext = templateContext;
        _commandTemplateLease = commandTemplateLease;
    }
    
    /**
     * @see net.jini.core.lease.Lease#getExpiration()
     */
    public long getExpiration() {
        isLeaseValid();
        return  _commandTemplateLease.getExpiration();
    }

    /**
     * @see net.jini.core.lease.Lease#cancel()
     */
    public void cancel() throws UnknownLeaseException, RemoteException {
        isLeaseValid();
        
        // Expires the local context first by setting its absExprTime to 0. The next incoming event
        // for this template then makes isValid throw and the receiver drops the context, even if
        // the remote cancel below fails.
        _templateContext.cancelLease();
        
        _commandTemplateLease.cancel();
        
        //take notify_lease_confirmation entry from the space to ensure
        //that notification was deleted.
        MulticastCommandEntry cmdEntry = MulticastCommandEntry.createCommand(
                MulticastCommandEntry.NOTIFY_LEASE_CONFIRMATION,_templateContext.commandEntry.uuid);
        
        try {
            // A null take means no confirmation arrived within 5000 ms. The UnknownLeaseException
            // thrown here is caught by the catch below and rethrown wrapped in a RemoteException,
            // as is any failure of the take itself.
            if (_templateContext.spaceProxy.take(cmdEntry,null, LEASE_CONFIRMATION_TIMEOUT) == null)
                throw new UnknownLeaseException("Template " + 
                        _templateContext.getEventRegistration().getID() + " was already canceled or expired.");
        } catch (Exception e) {
            throw new RemoteException("Failed to cancel template lease EventID : "+
                    _templateContext.getEventRegistration().getID(),e);
        }
    }

    /**
     * @see net.jini.core.lease.Lease#renew(long)
     */
    public void renew(long duration) 
    throws LeaseDeniedException, UnknownLeaseException, RemoteException {
        isLeaseValid();
        // Renews remotely first. The local expiry moves only if renew does not throw, so a denied
        // renewal leaves the context expiring at its old time; setLease then computes now plus
        // duration.
        _commandTemplateLease.renew(duration);
        _templateContext.setLease(duration);
    }

    /**
     * @see net.jini.core.lease.Lease#setSerialFormat(int)
     */
    public void setSerialFormat(int format) {
        isLeaseValid();
        _commandTemplateLease.setSerialFormat(format);
    }

    /**
     * @see net.jini.core.lease.Lease#getSerialFormat()
     */
    public int getSerialFormat() {
        isLeaseValid();
        return _commandTemplateLease.getSerialFormat();
    }

    /**
     * @see net.jini.core.lease.Lease#createLeaseMap(long)
     */
    public LeaseMap createLeaseMap(long duration) {
        isLeaseValid();
        return _commandTemplateLease.createLeaseMap(duration);
    }

    /**
     * @see net.jini.core.lease.Lease#canBatch(net.jini.core.lease.Lease)
     */
    public boolean canBatch(Lease lease) {
        isLeaseValid();
        return _commandTemplateLease.canBatch(lease);
    }
    
    /**
     * Returns nothing; it throws UnsupportedOperationException when the template context is null,
     * which stops every Lease method on a deserialized copy.
     */
    private void isLeaseValid() {
        if (_templateContext == null)
            throw new UnsupportedOperationException("MulticastNotifyDelegator template lease doesn't support serialization." +
                    "( The Lease is valid only in VM where MulticastNotifyDelegator was initialized. )");
    }
    
    /**
     * Returns the wrapped command-entry lease directly, without the context check that the Lease
     * methods apply.
     */
    public Lease getMulticastCommandLease() {
        return _commandTemplateLease;
    }
    
}
