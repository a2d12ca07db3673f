/*
 * Listener that adds batch delivery to the externalizable notify listener it extends and inherits
 * everything else from it.
 */
package com.mileren.events.batching;

import com.torvelio.core.lrmi.ExternalizableNotifyEventListener;

import java.rmi.RemoteException;

import net.jini.core.event.UnknownEventException;

/**
 * Externalizable notify listener that forwards batch notifications to its proxy.
 */

public class ExternalizableBatchNotifyEventListener
        extends ExternalizableNotifyEventListener implements BatchRemoteEventListener {

    public ExternalizableBatchNotifyEventListener(BatchRemoteEventListener directObjRef, BatchRemoteEventListener dynamicProxy, Class externClass, boolean isExternalEntry, boolean isVersion) {
        super(directObjRef, dynamicProxy, externClass, isExternalEntry, isVersion);
    }


    /**
     * Relies on getProxy() returning a BatchRemoteEventListener, as the constructor's argument
     * types suggest; any other proxy type makes the cast throw ClassCastException.
     */
    public void notifyBatch(BatchRemoteEvent theEvents) throws UnknownEventException, RemoteException {
        ((BatchRemoteEventListener)getProxy()).notifyBatch(theEvents);
    }

}
