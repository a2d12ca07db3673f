/*
 * Implements the shared part of a data event session. The six-argument addListener is left to
 * subclasses, and addToRenewalManagerIfNeccessary is the hook for handing their leases to renewal;
 * removal and close only stop renewal. Whether leases are renewed at all is fixed when the session
 * is built, from the config's auto-renew flag.
 */
package com.mileren.events;

import com.torvelio.core.IJSpace;

import java.rmi.RemoteException;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.lease.LeaseRenewalManager;

/**
 * Base of data event sessions: holds the space, transaction and configuration, and renews the
 * leases of the registrations when the configuration asks for automatic renewal.
 */
public abstract class BasicDataEventSession implements DataEventSession
{
    protected final IJSpace            _space;
    protected final Transaction        _tx;
    protected final EventSessionConfig _config;

    /**
     * Null when auto-renew was off at construction, which turns every renewal step in this class
     * into a no-op.
     */
    private LeaseRenewalManager        _renewalManager;

    protected BasicDataEventSession(IJSpace space, Transaction tx, EventSessionConfig config)
    {
        _space = space;
        _tx = tx;
        _config = config;
        if (config.isAutoRenew())
            _renewalManager = new LeaseRenewalManager();
    }

    public EventRegistration addListener(Object template, RemoteEventListener listener, long lease,
                                         NotifyActionType actionTypes)
            throws RemoteException, TransactionException
    {
        // Delegates with no handback and no filter to the subclass's full registration.
        return addListener(template, listener, lease, null, null, actionTypes);
    }

    /**
     * Hands the lease to the renewal manager when the session renews leases automatically.
     */
    protected void addToRenewalManagerIfNeccessary(Lease lease)
    {
        // A null lease is ignored. Expiration, duration and failure listener are read from the
        // config on each call, so config changes apply to later registrations.
        if (_renewalManager != null && lease != null)
            _renewalManager.renewUntil(lease, _config.getRenewExpiration(), _config.getRenewDuration(),
                    _config.getLeaseListener());
    }

    /**
     * Stops renewing the lease of the registration, if it is still renewed (close() stops all).
     */
    public void removeListener(EventRegistration registration) throws RemoteException, UnknownLeaseException
    {
        if (_renewalManager != null && registration.getLease() != null)
        {
            try
            {
                // Here UnknownLeaseException means the manager was no longer renewing this lease,
                // for example after close() cleared it, so it is swallowed.
                _renewalManager.remove(registration.getLease());
            }
            catch (UnknownLeaseException e)
            {
                // not renewed any more
            }
        }
    }

    /**
     * Stops renewing the leases of the session.
     */
    public void close() throws RemoteException, UnknownLeaseException
    {
        if (_renewalManager != null)
            _renewalManager.clear();
    }
}
