/*
 * Wraps an existing server transaction as a TransactionState, leaving the other three constructor
 * arguments null or zero.
 */
package com.torvelio.support;

import net.jini.core.transaction.server.ServerTransaction;

/**
 * here we store exsisting transaction
 */
public class TransactionWrapper extends TransactionState{
	public TransactionWrapper(ServerTransaction servertrasaction) {
		super(null, null, servertrasaction, 0);
	}
}
