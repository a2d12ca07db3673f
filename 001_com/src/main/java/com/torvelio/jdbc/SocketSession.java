package com.torvelio.jdbc;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.LocalTransactionManager;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionFactory;

/**
 * State of one client of the query processor: the requests waiting to be handled, whether a
 * handler is working on them, and the transaction of the current unit of work when auto-commit is
 * off. In auto-commit mode every statement runs without a transaction.
 */
public class SocketSession {

	private final LocalTransactionManager transactionManager;
	private final LinkedList packets = new LinkedList();
	private boolean currentlyHandled = false;
	private boolean autoCommit = QueryProcessor.AUTO_COMMIT;
	private Transaction transaction = null;
	/** The cluster view statements of this session run on, or null for the processor's space. */
	private IJSpace spaceCluster = null;
	private static Logger logger = Logger.getLogger("com.mileren.persistent");

	public SocketSession(LocalTransactionManager transactionManager) {
		this.transactionManager = transactionManager;
	}

	public void addPacket(RequestPacket packet) {
		synchronized (packets) {
			packets.addLast(packet);
		}
	}

	/**
	 * The oldest waiting request, or null when none waits.
	 */
	public RequestPacket nextPacket() {
		synchronized (packets) {
			return packets.isEmpty() ? null : (RequestPacket) packets.removeFirst();
		}
	}

	public boolean hasPackets() {
		synchronized (packets) {
			return !packets.isEmpty();
		}
	}

	public boolean isCurrentlyHandled() {
		return currentlyHandled;
	}

	public void setCurrentlyHandled(boolean currentlyHandled) {
		this.currentlyHandled = currentlyHandled;
	}

	public boolean isAutoCommit() {
		return autoCommit;
	}

	/**
	 * Turning auto-commit on commits the open transaction, as JDBC does.
	 */
	public void setAutoCommit(boolean autoCommit) throws Exception {
		if (autoCommit && !this.autoCommit)
			commit();
		this.autoCommit = autoCommit;
	}

	public IJSpace getSpaceCluster() {
		return spaceCluster;
	}

	public void setSpaceCluster(IJSpace spaceCluster) {
		this.spaceCluster = spaceCluster;
	}

	/**
	 * The transaction statements of this session run under: null in auto-commit mode, else the
	 * open one, created on first use.
	 */
	public synchronized Transaction getTransaction() throws Exception {
		if (autoCommit)
			return null;
		if (transaction == null)
			transaction = TransactionFactory.create(transactionManager, QPConstants.TRANSACTION_TIMEOUT).transaction;
		return transaction;
	}

	public synchronized void commit() throws Exception {
		if (transaction != null) {
			Transaction t = transaction;
			transaction = null;
			t.commit();
		}
	}

	public synchronized void rollback() throws Exception {
		if (transaction != null) {
			Transaction t = transaction;
			transaction = null;
			t.abort();
		}
	}

	/**
	 * Drops the waiting requests and rolls back the open transaction.
	 */
	public void closeSession() {
		synchronized (packets) {
			packets.clear();
		}
		try {
			rollback();
		} catch (Exception e) {
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, "Failed to roll back the session's transaction", e);
		}
	}
}
