package com.torvelio.core.client;

import java.util.EventListener;

import net.jini.core.transaction.Transaction;

/* 
 * This listener notifies about asynchronic action.
 */
public interface ActionListener extends EventListener 
{
    /**
     * Called before each space operation of the proxy.
     *
     * @param transaction the transaction the operation was called with (may be null)
     */
    public void action(Transaction transaction);
}
