package com.torvelio.core.client;

import java.util.EventListener;

/* 
 * This listener notifies about asynchronic action.
 */
public interface ActionListener extends EventListener 
{
    /**
     * Takes no arguments, so the listener receives no details of the action.
     */
    public void action();
}
