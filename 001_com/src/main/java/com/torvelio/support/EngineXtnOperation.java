/*
 * Wraps a rolled-back transaction as a processor task, passing only the transaction to
 * TransactionState, with null for the first two arguments and 0 for the last.
 */
package com.torvelio.support;

import net.jini.core.transaction.server.ServerTransaction;

/**
 * Processor task for a transaction the engine rolled back (serverTransaction): the dispatcher
 * releases what the transaction still holds and answers the templates that waited on it.
 */
public class EngineXtnOperation extends TransactionState
{
	public EngineXtnOperation(ServerTransaction transaction)
	{
		super(null, null, transaction, 0L);
	}
}
