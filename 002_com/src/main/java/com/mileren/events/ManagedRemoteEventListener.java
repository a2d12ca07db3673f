package com.mileren.events;

import java.rmi.RemoteException;

import net.jini.core.event.RemoteEventListener;

/**
 * A remote event listener that is told when its registration starts and ends, and that says
 * which optional delivery features it supports.
 */
public interface ManagedRemoteEventListener extends RemoteEventListener
{
    /**
     * Optional delivery features.
     */
    enum Feature
    {
        /** the listener accepts batches of events */
        BATCH
    }

    /**
     * Called once the registration the listener was registered with is known.
     */
    void init(GSEventRegistration registration) throws RemoteException;

    /**
     * Called when the registration ends (lease cancelled or expired).
     */
    void shutdown(GSEventRegistration registration) throws RemoteException;

    /**
     * @return true if the listener supports the given feature.
     */
    boolean supports(Feature feature) throws RemoteException;
}
