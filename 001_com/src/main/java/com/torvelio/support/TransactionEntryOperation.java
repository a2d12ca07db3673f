package com.torvelio.support;

import com.torvelio.core.EntryHolder;

import net.jini.core.transaction.server.ServerTransaction;

/*
 * Transaction state for a single entry holder under a server transaction.
 */
public class TransactionEntryOperation  extends TransactionState
{
	 public TransactionEntryOperation(EntryHolder entryHolder, ServerTransaction txn)
	 {
		 // Only the entry holder and transaction are supplied; the other base arguments are null
		 // and 0L.
		 super(null, entryHolder, txn, 0L);
	 }
}
