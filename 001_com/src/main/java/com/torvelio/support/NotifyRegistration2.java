/*
 * Carries one notify registration made under a transaction: the remote listener, its marshalled
 * object, whether the registration is persistent, and its redo confirmation, stored as public
 * fields on top of the base transaction state.
 */
package com.torvelio.support;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.cluster.RedoConfirmation;

import java.rmi.MarshalledObject;

import net.jini.core.event.RemoteEventListener;
import net.jini.core.transaction.server.ServerTransaction;

public class NotifyRegistration2 extends TransactionState
{
    public RemoteEventListener   listener;
    public MarshalledObject marshalledObject;
    public boolean          persistent;
    public RedoConfirmation redoConfirmation;

    public NotifyRegistration2(OperationResult operationResult,
                               EntryHolder eh, ServerTransaction st,
                               RemoteEventListener listener,
                               MarshalledObject marshalledObject,
                               boolean persistent,
                               RedoConfirmation redoConfirmation)
    {
        // The base receives 0L as its last argument, so that value is always zero for notify
        // registrations.
        super(operationResult, eh, st, 0L);
        this.listener         = listener;
        this.marshalledObject = marshalledObject;
        this.persistent       = persistent;
        this.redoConfirmation = redoConfirmation;
    }
}
