/*
 * Holds the state of one read or take request on top of TransactionState. init passes the template
 * and transaction to initOperation and records the template and ifExists; clear resets those
 * fields and pendingFlag to their defaults.
 */
package com.torvelio.support;

import com.torvelio.core.EntryHolder;

import net.jini.core.transaction.server.ServerTransaction;

public class ReadTakeOperation
    extends TransactionState
{
    public boolean      pendingFlag;
    public boolean      ifExists;
    public EntryHolder  template;

    public void init (EntryHolder template,
                                     ServerTransaction transaction,
                                     boolean ifExists,
                                     EntryHolder sl)
    {
        super.initOperation(null,template,transaction,0);
            this.ifExists   = ifExists;
            this.template   = template;
    }

    public void clear ()
    {
        super.clear();
        this.ifExists   = false;
        this.template   = null;
        this.pendingFlag= false;
    }
}
