package com.torvelio.jdbc;

import com.torvelio.core.IJSpace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.transaction.Transaction;

/**
 * Works off the waiting requests of one session: each statement is parsed, checked and run on the
 * space, and its ResponsePacket is written back serialized on the session's channel. In embedded
 * mode (no channel) handleEmbeddedRequests returns the packet instead. Statements run on the
 * cluster view the session chose, else on the cluster view of the space when the processor has
 * one.
 */
public class QueryHandler implements Runnable {

	private final SocketChannel channel;
	private final SocketSession session;
	private final IJSpace space;
	/** Type infos of the tables, shared by all sessions of the processor. */
	private final Hashtable tableInfos;
	private static Logger logger = Logger.getLogger("com.mileren.persistent");

	public QueryHandler(SocketChannel channel, SocketSession session, IJSpace spaceCluster,
						IJSpace spaceRegular, Hashtable tableInfos) {
		this.channel = channel;
		this.session = session;
		this.space = spaceCluster != null ? spaceCluster : spaceRegular;
		this.tableInfos = tableInfos;
	}

	/**
	 * Handles the session's requests until none waits, then frees the session for the next
	 * handler.
	 */
	public void run() {
		while (true) {
			RequestPacket request;
			synchronized (session) {
				request = session.nextPacket();
				if (request == null) {
					session.setCurrentlyHandled(false);
					return;
				}
			}
			ResponsePacket response = handleEmbeddedRequests(request);
			try {
				writeResponse(response);
			} catch (IOException e) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "QueryHandler: failed to send the response", e);
				session.closeSession();
				try {
					channel.close();
				} catch (IOException e1) {
					// the channel is dropped either way
				}
			}
		}
	}

	private void writeResponse(ResponsePacket response) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(response);
		oos.flush();
		ByteBuffer bb = ByteBuffer.wrap(bos.toByteArray());
		synchronized (channel) {
			while (bb.hasRemaining()) {
				if (channel.write(bb) == 0)
					Thread.yield();
			}
		}
	}

	/**
	 * Handles one request and returns its response; a failure is returned in the packet's
	 * exception.
	 */
	public ResponsePacket handleEmbeddedRequests(RequestPacket request) {
		ResponsePacket response = new ResponsePacket();
		long start = System.currentTimeMillis();
		try {
			switch (request.getType()) {
				case RequestPacket.COMMIT:
					session.commit();
					response.setIntResult(0);
					break;
				case RequestPacket.ROLLBACK:
					session.rollback();
					response.setIntResult(0);
					break;
				case RequestPacket.SET_AUTO_COMMIT:
					session.setAutoCommit(request.isAutoCommit());
					response.setIntResult(0);
					break;
				case RequestPacket.SET_USE_SINGLE_SPACE:
					session.setSpaceCluster(request.isUseSingleSpace() ? null
							: space.getContainer().getClusteredSpace(space.getName(), false));
					response.setIntResult(0);
					break;
				default:
					response = executeStatement(request);
			}
		} catch (SQLException e) {
			response.setException(e);
		} catch (Exception e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, e.getMessage(), e);
			SQLException se = new SQLException("Failed to handle request: " + e.getMessage(), "GSP", -100);
			se.initCause(e);
			response.setException(se);
		}
		if (QueryProcessor.TRACE_EXEC_TIME && logger.isLoggable(Level.INFO))
			logger.info("QueryHandler: [" + request + "] took " + (System.currentTimeMillis() - start) + " ms");
		return response;
	}

	private ResponsePacket executeStatement(RequestPacket request) throws Exception {
		IJSpace space = session.getSpaceCluster() != null ? session.getSpaceCluster() : this.space;
		Query query = ParserManager.getInstance(true).handleStatement(request.getStatement(), space, tableInfos);
		query.setSession(session);
		if (query instanceof AbstractDMLQuery && request.getPreparedValues() != null)
			((AbstractDMLQuery) query).setPreparedValues(request.getPreparedValues());
		Transaction txn = session.getTransaction();
		return query.executeOnSpace(space, txn, tableInfos);
	}
}
