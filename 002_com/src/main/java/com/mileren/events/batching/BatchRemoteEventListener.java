package com.mileren.events.batching;

import java.rmi.RemoteException;

import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;

/**
 * A remote event listener that also receives events in batches.
 */
public interface BatchRemoteEventListener extends RemoteEventListener
{
    /**
     * Receives a batch of events, in the order they were raised.
     */
    void notifyBatch(BatchRemoteEvent theEvents) throws UnknownEventException, RemoteException;
}
