/*
 * Notify-registration lease whose cancel first cancels through the superclass and then shuts down
 * the listener. It passes that listener whatever registration setEventRegistration stored, which
 * is null if that method was never called.
 */
package com.torvelio.core.lease;

import com.mileren.events.GSEventRegistration;
import com.mileren.events.ManagedRemoteEventListener;
import com.torvelio.core.LeaseProxy;
import com.torvelio.core.client.AbstractDirectSpaceProxy;

import java.rmi.RemoteException;

import net.jini.core.lease.UnknownLeaseException;

/**
 * Lease of a notify registration made through a single-space proxy. Cancelling it also shuts down
 * the managed listener the events went to. The listener and registration are transient, so after
 * deserialization cancel only cancels the lease.
 */
public class SingleProxyNotifyLease extends SingleProxyLease {
    private transient ManagedRemoteEventListener _listener;
    private transient GSEventRegistration _reg;

    // Externalizable constructor
    public SingleProxyNotifyLease() {
    }

    public SingleProxyNotifyLease(LeaseProxy lease, AbstractDirectSpaceProxy proxy,
                                  ManagedRemoteEventListener listener) {
        super(lease, proxy);
        _listener = listener;
    }

    @Override
    public void cancel()
            throws UnknownLeaseException, RemoteException {
        // If the superclass cancel throws, the method leaves before the listener is shut down.
        super.cancel();
        // The listener is null after deserialization because the field is transient, and also
        // after the no-arg constructor, so in those cases only the lease is cancelled.
        if (_listener != null)
            _listener.shutdown(_reg);
    }

    /**
     * @param registration the registration that holds this lease, handed to the listener on cancel
     */
    public void setEventRegistration(GSEventRegistration registration) {
        this._reg = registration;
    }
}
