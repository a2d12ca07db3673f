package com.torvelio.support;

import com.torvelio.core.EntryHolder;

import net.jini.core.transaction.server.ServerTransaction;

/**
 * Holds the before and after versions of an entry modified under a transaction.
 */
public class EntryUpdateEvent extends TransactionState {
    /**
     * the after version of the modified <tt>EntryHolder</tt>
     */
    public EntryHolder target;

    /**
     * The before version goes to the superclass; the null and 0L arguments are the same for every
     * update event.
     */
    public EntryUpdateEvent(EntryHolder prev, ServerTransaction mgr, EntryHolder now) {
        super(null, prev, mgr, 0L);
        target = now;
    }
}
