package com.torvelio.core.client.action;

import net.jini.core.transaction.Transaction;

/**
 * A proxy action carried out under a transaction.
 */
public interface TransactionalProxyAction extends ProxyAction {

	/**
	 * @return the transaction the action runs under, or null
	 */
	public Transaction getTransaction();

	/**
	 * @param txn the transaction the action runs under
	 */
	public void setTransaction(Transaction txn);
}
