package com.torvelio.core.cluster.sync_replication;

import com.torvelio.kernel.ManagedRunnable;
import com.torvelio.kernel.time.SystemTime;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The AckController acts as a message loop, maintaining each replication
 * message registered with an AckEntry, and regularly sending ACK messages to
 * the sender that confirm receipt of the message. Each AckEntry within the
 * registered messages is uniquely identified by a UUID.
 */
class AckEventController extends ManagedRunnable implements Runnable {
	private static final Logger _logger = Logger
			.getLogger("com.mileren.core.cluster.sync_replication");

	/**
	 * Keyed by the request's eventUID. An entry stays until sendReply removes it.
	 */
	private Map<String, AckEntry> _ackEventTable;
	
	private long m_AckIntervalTime;
	
	private MulticastEventManager m_EventManager;

	private Thread m_AckThread;
	
	private DatagramSocket _replySocket;

	/**
	 * Holds the reply event that is resent while waiting. Its mutable fields are changed only
	 * under the entry's own monitor.
	 */
	private static final class AckEntry {

		/* timestamp that indicates the time the entry was registered */
		long ackTimeStampRegistration;
		boolean isConsumed;
		long eventID;
		MulticastEvent event;

		AckEntry(MulticastEvent event) {
			ackTimeStampRegistration = SystemTime.timeMillis();
			this.eventID = event.seqNum;
			this.event = event;
		}
	}

	AckEventController(long ackIntervalTime, MulticastEventManager eventManager, DatagramSocket replySocket) {
		m_AckIntervalTime = ackIntervalTime;
		m_EventManager = eventManager;
		_ackEventTable = new ConcurrentHashMap();
		_replySocket = replySocket;
	}

	/**
	 * Start the message processing loop thread.
	 */
	public void start() {
		// Daemon, so this thread does not keep the JVM alive.
		m_AckThread = new Thread(this, m_EventManager.getName() + "-MulticastHeartBeatController");
		m_AckThread.setDaemon(true);
		m_AckThread.start();
	}
	
	/* (non-Javadoc)
	 * @see com.torvelio.kernel.ManagedRunnable#waitWhileFinish()
	 */
	@Override
	protected void waitWhileFinish() {		
	}




	/**
	 * Shuts down this controller.
	 */
	void stop() {
		requestShutdown();
	}

	public void run() {
		// An entry is ACKed only once it is at least one interval old, then on every pass. For
		// example, with a 100 ms interval and registration at t=0, the first ACK goes out on the
		// first pass at t>=100.
		while (!shouldShutdown()) {			
			//fire ACK for each replication entry for a registered period.
			if (!_ackEventTable.isEmpty()) 
			{
				long timeNow = SystemTime.timeMillis();
				for (AckEntry ackEntry : _ackEventTable.values()) {
					synchronized(ackEntry)
					{
						// sendReply removes the entry before marking it consumed, so this loop may
						// still hold it. The flag stops a stale ACK from being sent.
						if (ackEntry.isConsumed)
							continue;
						if (timeNow - ackEntry.ackTimeStampRegistration >= m_AckIntervalTime)
							sendACKMessage(ackEntry.event);
					}
				}
			}

			
			try
			{
				Thread.sleep(m_AckIntervalTime);
			}
			catch(InterruptedException ie)
			{
				if (_logger.isLoggable(Level.FINEST))
					_logger.log(Level.FINEST, Thread.currentThread().getName() + " interrupted.", ie);

				// The interrupt flag is restored and the loop ends; the thread stops.
				Thread.currentThread().interrupt();		
				break;
			}
		}
	}

	/**
	 * Sends the given event to its sender address and port through the
	 * reply socket. If an exception does occur during the send operation,
	 * the exception will be logged.
	 */
	protected void sendACKMessage(MulticastEvent ackEvent) {
		InetAddress senderAddress = ackEvent.getAddress();
		int port = ackEvent.getPort();
		try {
			m_EventManager.send(_replySocket, senderAddress, port, ackEvent);
		} catch (Exception ex) {
			// A failed send is only logged. The next pass tries again while the entry stays
			// registered.
			if (_logger.isLoggable(Level.FINE))
				_logger.log(Level.FINE, m_AckThread.getName()
						+ " Failed to send ACK-" + ackEvent, ex);
		}
	}
	
	/**
	 * Registers the given replication message associated with the given UUID,
	 * which will keep on ACKing to the given sender address and port for a
	 * period.
	 */
	public void registerRequest(MulticastEvent reqEvent) {
		// Asynchronous and one-way requests are never registered, so they get no ACKs.
		if (reqEvent.isAsyncMode || reqEvent.isOneWay)///any ACK from those should be ignored
			return;

		// event type 2 is an ACK
		MulticastEvent ackEvent = m_EventManager.m_EventFactory.newReply((short) 2, reqEvent.eventUID, reqEvent._address, reqEvent._port);

		AckEntry ackEntry = new AckEntry(ackEvent);
		// A repeated eventUID replaces the existing entry and restarts its timer.
		_ackEventTable.put(reqEvent.eventUID, ackEntry);
		
		if (_logger.isLoggable(Level.FINE))
	        _logger.fine("MulticastHeartBeatController registered - " + reqEvent);
	}

	/**
	 * Unregisters the subscription based on a reply message, which will no
	 * longer send ACKs.
	 */
	public void sendReply(MulticastEvent replyEvent) {
		// Removing first stops further ACK passes. An unknown or already removed UID sends
		// nothing.
		AckEntry ackEntry = _ackEventTable.remove(replyEvent.eventUID);
		
		if (ackEntry == null)
		{
			if (_logger.isLoggable(Level.FINE))
		        _logger.fine("MulticastHeartBeatController InternalError: Already unregistered " + replyEvent);
			return;
		}
		
		//flag as read, event type 3 is a reply
		synchronized(ackEntry)
		{
			ackEntry.isConsumed = true;
			// The same event object becomes the reply. It is changed under the lock so the loop
			// never sends a half-updated event.
			ackEntry.event.eventType = 3;
			ackEntry.event.eventObj = replyEvent.eventObj; 
		}
		
		// The reply is sent once, outside the lock.
		sendACKMessage(ackEntry.event);
		
		if (_logger.isLoggable(Level.FINE))
	        _logger.fine("MulticastHeartBeatController unregistered - " + replyEvent);
	}
}
