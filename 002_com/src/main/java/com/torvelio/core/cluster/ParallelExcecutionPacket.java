/*
 * Holds the fixed context that one part of a scattered multiple write or update needs. The
 * constructor sets the operation code, transaction, shared coordinator and externalizable flag
 * once. The getters expose them unchanged to the code that runs the part.
 */
package com.torvelio.core.cluster;

import net.jini.core.transaction.Transaction;

/**
 * Base class for the parts of an operation scattered over several members in parallel (multiple
 * write, multiple update): each part runs against one scatter target and reports its result to the
 * coordinator shared by the parts.
 */
public abstract class ParallelExcecutionPacket implements IExecutionPacket {

	/**
	 * Fixed at construction.
	 */
	private final int operation;
	/**
	 * May be null when the operation runs outside a transaction; every part carries the same one.
	 */
	private final Transaction transaction;
	/**
	 * Shared by all parts of one parallel operation.
	 */
	private final JSpaceClusteredProxy.ParallelOperationsCoordinator coordinator;
	/**
	 * Fixed per operation; subclasses read it through isExternalizable when sending entries.
	 */
	private final boolean _IsExternalizable;

	/***
	 *
	 * @param operation The operation code of the scattered operation.
	 * @param transaction The transaction context of the operation.
	 * @param coordinator The coordinator object of the group of parallel operations.
	 * @param isExternalizable the entries are sent as externalizable objects
	 */
	protected ParallelExcecutionPacket(int operation, Transaction transaction,
									   JSpaceClusteredProxy.ParallelOperationsCoordinator coordinator,
									   boolean isExternalizable)
	{
		this.operation = operation;
		this.transaction = transaction;
		this.coordinator = coordinator;
		this._IsExternalizable = isExternalizable;
	}

	/***
	 * Returns the operation code.
	 */
	public int getOperation() {
		return operation;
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

	/**
	 * True when the entries are sent as externalizable objects rather than in their plain form.
	 */
	public boolean isExternalizable() {
		return _IsExternalizable;
	}
}
