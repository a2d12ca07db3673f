package com.torvelio.worker.multicast;

import com.torvelio.core.EntryPacket;
import com.torvelio.core.client.EntryArrivedRemoteEvent;
import com.torvelio.core.client.RemoteEventAccessor;

import edu.emory.mathcs.backport.java.util.concurrent.LinkedBlockingQueue;
import edu.emory.mathcs.backport.java.util.concurrent.TimeUnit;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReadWriteLock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReentrantReadWriteLock;

import java.rmi.RemoteException;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;

/** A simple local events queue.
 * 
 */
public class EventQueueListener implements RemoteEventListener {
	
	/**
	 * Holds the delivered events plus FlushRemoteEvent markers. The queue is unbounded, so add
	 * never blocks.
	 */
	private final LinkedBlockingQueue queue;
	public ReadWriteLock lock = new ReentrantReadWriteLock();
	public boolean closed = false;
	
	public EventQueueListener() {
		queue = new LinkedBlockingQueue();
	}

	/** {@inheritDoc} */
	public void notify(RemoteEvent event) throws UnknownEventException, RemoteException {
		// Every event delivered here must be an EntryArrivedRemoteEvent; any other type throws
		// ClassCastException. Command entries are dropped before the lock is taken.
		final EntryPacket context = RemoteEventAccessor.getEventContextPacket((EntryArrivedRemoteEvent) event);
		// Ignore multicast internal commands
		if (MulticastCommandEntry.MULTICAST_COMMAND_CLASSNAME.equals(context.m_ClassName))
			return;
		
		try {
			// Readers share the lock, but close takes the write lock. So no event is added after
			// close has cleared the queue.
			lock.readLock().lock();
			if (closed)
				return;
			
			queue.add(event);
		} finally {
			lock.readLock().unlock();
		}
	}
	
	/** Notify the worker that it should process all events now */
	public void flush() {
		queue.add(new FlushRemoteEvent());
	}

	/** Poll the queue for events.
	 * 
	 * @param timeout - the maximum time to wait for event in MILLISECONDS.
	 * @return{@link EntryArrivedRemoteEvent}
	 */
	public EntryArrivedRemoteEvent pollEvent(long timeout) {
		try {
			lock.readLock().lock();
			if (closed)
				return null;
			
			// The read lock is held while waiting, so close() is blocked for up to timeout ms. A
			// FlushRemoteEvent ends the wait early and is reported as null, the same as a timeout.
			final RemoteEvent event = (RemoteEvent) queue.poll(timeout, TimeUnit.MILLISECONDS);
			if (event instanceof FlushRemoteEvent)
				return null;
			
			return (EntryArrivedRemoteEvent) event;
			
		} catch (InterruptedException e) {
			return null;
		} finally {
			lock.readLock().unlock();
		}
	}
	
	public void close() {
		try {
			lock.writeLock().lock();
			closed = true;
			// Events still queued are dropped, not delivered.
			queue.clear();
		} finally {
			lock.writeLock().unlock();
		}
	}

	/** A marker that tells the poller that it should process all current events */
	public static final class FlushRemoteEvent extends RemoteEvent {
		private final static String EMPTY_STRING = "";

		/**
		 * Constructor.
		 */
		public FlushRemoteEvent() {
			// EventObject rejects a null source, so a non-empty source object is required here.
			// pollEvent checks only the marker's type.
			super(EMPTY_STRING, 0, 0, null);
		}
	}
}
