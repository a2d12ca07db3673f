/*
 * Delegator listener that adds batch delivery to the LRMI notify delegator it extends and inherits
 * the rest.
 */
package com.mileren.events.batching;

import com.torvelio.core.lrmi.LRMINotifyDelegatorListener;

import java.rmi.RemoteException;

import net.jini.core.event.UnknownEventException;

public class LRMIBatchNotifyDelegatorListener extends LRMINotifyDelegatorListener implements BatchRemoteEventListener

{
    public LRMIBatchNotifyDelegatorListener(BatchRemoteEventListener directObjRef, BatchRemoteEventListener dynamicProxy) {
        super(directObjRef, dynamicProxy);
    }

    /**
     * Passes the batch unchanged to getProxy(), which must be a BatchRemoteEventListener or the
     * cast throws ClassCastException.
     */
    public void notifyBatch(BatchRemoteEvent theEvents) throws UnknownEventException, RemoteException {
        ((BatchRemoteEventListener) getProxy()).notifyBatch(theEvents);
    }
}
