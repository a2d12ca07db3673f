/*
 * Forwards notify, init, shutdown and supports to the listener getProxy picks: the direct object
 * while it is present, or the stub once the transient field has been lost in serialization. When
 * that target is not a ManagedRemoteEventListener, init and shutdown are skipped and supports
 * answers false. Identity rests on the stub only, so a delegator and its deserialized copy compare
 * equal and hash alike.
 */
package com.torvelio.core.lrmi;

import com.mileren.events.GSEventRegistration;
import com.mileren.events.ManagedRemoteEventListener;

import java.io.Serializable;
import java.rmi.RemoteException;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;

/**
 * The listener a client hands to the space for a notify registration. It holds the client's
 * listener object and the stub it was exported under. While it stays in the client's VM (an
 * embedded space) the calls go to the listener object directly; the object reference is not
 * serialized, so in a remote space the calls go back to the client through the stub.
 */
public class LRMINotifyDelegatorListener implements ManagedRemoteEventListener, Serializable
{
    private static final long serialVersionUID = 1L;

    /** the listener object, in the VM that created this delegator only */
    private transient RemoteEventListener _directObjRef;

    /** the exported stub of the listener */
    private final RemoteEventListener _dynamicProxy;

    public LRMINotifyDelegatorListener(RemoteEventListener directObjRef, RemoteEventListener dynamicProxy)
    {
        _directObjRef = directObjRef;
        _dynamicProxy = dynamicProxy;
    }

    /**
     * @return the listener the calls go to: the object itself in the VM that created this
     *         delegator, its stub elsewhere
     */
    public RemoteEventListener getProxy()
    {
        // The transient field is null in any deserialized copy, so this switches to the stub
        // without needing a flag; a copy in another VM always goes through _dynamicProxy.
        return _directObjRef != null ? _directObjRef : _dynamicProxy;
    }

    public void notify(RemoteEvent theEvent) throws UnknownEventException, RemoteException
    {
        getProxy().notify(theEvent);
    }

    public void init(GSEventRegistration registration) throws RemoteException
    {
        RemoteEventListener target = getProxy();
        // A plain RemoteEventListener has no lifecycle, so the call is dropped instead of failing.
        if (target instanceof ManagedRemoteEventListener)
            ((ManagedRemoteEventListener) target).init(registration);
    }

    public void shutdown(GSEventRegistration registration) throws RemoteException
    {
        RemoteEventListener target = getProxy();
        if (target instanceof ManagedRemoteEventListener)
            ((ManagedRemoteEventListener) target).shutdown(registration);
    }

    public boolean supports(Feature feature) throws RemoteException
    {
        RemoteEventListener target = getProxy();
        return target instanceof ManagedRemoteEventListener && ((ManagedRemoteEventListener) target).supports(feature);
    }

    /**
     * Two delegators are equal when they lead to the same exported listener.
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof LRMINotifyDelegatorListener))
            return false;
        RemoteEventListener other = ((LRMINotifyDelegatorListener) obj)._dynamicProxy;
        // Stubs are compared, not direct objects, because the direct reference is absent in
        // copies; two null stubs count as equal.
        return _dynamicProxy == null ? other == null : _dynamicProxy.equals(other);
    }

    public int hashCode()
    {
        // Kept in step with equals: it uses only the stub, giving 0 when the stub is null.
        return _dynamicProxy == null ? 0 : _dynamicProxy.hashCode();
    }
}
