package com.torvelio.support;

import com.torvelio.core.cluster.JSpaceClusteredProxy;

import net.jini.core.transaction.Transaction;

/***
 * ParallelOperation is abstract base class for parallel space operations.
 */
abstract public class ParallelOperation {

	/**
	 * The fields are public and can be changed directly; the getters return whatever is currently
	 * stored.
	 */
	public int operationId;
	public Transaction transaction;
	/**
	 * Shared by all operations in one parallel group, while operationId tells them apart within
	 * the group.
	 */
	public JSpaceClusteredProxy.ParallelOperationsCoordinator coordinator;
	
	/***
	 * 
	 * @param operationId The ordinal number of the operation.
	 * @param transaction The transaction context of the operation.
	 * @param coordinator The coordinator object of the group of parallel operations.
	 */
	public ParallelOperation(int operationId, Transaction transaction, JSpaceClusteredProxy.ParallelOperationsCoordinator coordinator)
	{
		this.operationId = operationId;
		this.transaction = transaction;
		this.coordinator = coordinator;
	}

	/***
	 * Returns the operation ordinal number in the parallel group of operations.
	 * 
	 * @return the operationId
	 */
	public int getOperationId() {
		return operationId;
	}
	
	/***
	 * Returns the transaction context of the operation.
	 * 
	 * @return the transaction
	 */
	public Transaction getTransaction() {
		return transaction;
	}

	/***
	 * Returns the coordinator object of the group of parallel operations.
	 * 
	 * @return the coordinator
	 */
	public JSpaceClusteredProxy.ParallelOperationsCoordinator getCoordinator() {
		return coordinator;
	}
	
}
