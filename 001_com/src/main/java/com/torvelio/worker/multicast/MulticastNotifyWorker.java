/*
 * Subscribes to command entries in the space and turns registration commands into shared space
 * notify registrations, whose events land in a local EventQueueListener. A single run loop drains
 * that queue and routes each event by its registration ID to a NotifyRegistration. It then hands a
 * snapshot of all registrations to the dispatcher once a chunk size, a time interval or an
 * explicit flush is reached. Two Hashtables are shared between the notify callbacks and the run
 * loop: templates by template ID and registrations by event registration ID. init must run before
 * run, notify or close.
 */
package com.torvelio.worker.multicast;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.EntryArrivedRemoteEvent;
import com.torvelio.core.client.INotifyDelegatorFilter;
import com.torvelio.core.client.NotifyDelegatorMultiplexer;
import com.torvelio.core.client.NotifyModifiers;
import com.torvelio.core.client.RemoteEventAccessor;
import com.torvelio.kernel.log.JProperties;
import com.torvelio.kernel.time.SystemTime;
import com.torvelio.support.MulticastNotifyDispatcher;
import com.torvelio.support.NotifyRegistration;
import com.torvelio.worker.IPrivilegeWorker;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;

public class MulticastNotifyWorker implements IPrivilegeWorker,
		RemoteEventListener {
	/**
	 * Timeout in milliseconds (60 s) passed to space.write for every confirmation entry.
	 */
	private static final long WRITE_TIMEOUT = 60000L;

	public IJSpace space;
	public String workerName;

	public String groupId;

	public NotifyDelegatorMultiplexer notifyMultiplexer;
	public MulticastNotifyDispatcher dispatcher;
	/**
	 * Keyed by Long event registration ID. bufferEvent uses it to route incoming events, and the
	 * dispatcher receives its values.
	 */
	public Hashtable registrations;
	/**
	 * Keyed by template ID string, so that several commands for the same template share one
	 * NotifyRegistration.
	 */
	public Hashtable templates;

	public boolean closed = false;
	public Object closeLock = new Object();
	
	// All event processed here
	public EventQueueListener eventQueue;

	public long dispatchInterval;
	public int eventChunkSize;

	/**
	 * Count of events recorded since the last dispatch. Only the run loop changes it.
	 */
	public int bufferedEventCount;
	/**
	 * Set by flushEvents from any thread and cleared by run just before it dispatches.
	 */
	public boolean flushRequested;

	// embedded logger
	private static Logger logger = Logger.getLogger("com.mileren.worker.multicast");

	public void init(IJSpace space, String basicWorkerName, String groupId) throws Exception {
		this.space = space;
		// For example, basic name "notify" on a space named "s1" gives "notify-s1".
		this.workerName = basicWorkerName + '-' + space.getName();
		this.groupId = groupId;

		this.registrations = new Hashtable();
		this.templates = new Hashtable();
		this.eventQueue = new EventQueueListener();

		try {
			// Defaults are 10 events per chunk and a 100 ms interval. Any failure in this block is
			// logged and then passed on to the caller.
			final String eventChunkSize = JProperties.getSpaceProperty(space.getName(),
					"workers.MulticastNotifyWorker.chunk-event-size", "10");
			final String dispatchIntervalTime = JProperties.getSpaceProperty(space.getName(),
					"workers.MulticastNotifyWorker.interval-dispatch-time", "100");

			// A non-numeric property value throws NumberFormatException here, which is logged
			// below and rethrown from init.
			this.eventChunkSize = Integer.parseInt(eventChunkSize);
			this.dispatchInterval = Long.parseLong(dispatchIntervalTime);

			this.dispatcher = new MulticastNotifyDispatcher(space.getName(), basicWorkerName);

			int notifyModifiers = 9;
			// The command template carries operType NOTIFY_REGISTRATION, and this worker is the
			// listener, so matching commands arrive in notify.
			this.notifyMultiplexer = new NotifyDelegatorMultiplexer(this.space);
			
			// Subscribe to template commands notifications
			this.notifyMultiplexer.notify(new MulticastCommandEntry(MulticastCommandEntry.NOTIFY_REGISTRATION),
					/*txn*/null, /*listener*/this, Long.MAX_VALUE, /*handback*/null, false, notifyModifiers);

			if (logger.isLoggable(Level.INFO)) {
				logger.info("\n\t" + workerName
						+ " : Started " 
						+ "\n\t\tEventChunkSize : " + eventChunkSize
						+ "\n\t\tDispatchIntervalTime : " + dispatchIntervalTime
						+ " ms");
			}
		} catch (Exception e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, "Failed to initialize MulticastNotifyWorker : "
						+ basicWorkerName, e);
			}
			throw e;
		}
	}

	/** Cleanup method */
	public void close() {
		// Idempotent: only the first call does the shutdown.
		synchronized (this.closeLock) {
			if (this.closed)
				return;
			this.closed = true;

			// The multiplexer is closed first so that no new events arrive. flushEvents then puts
			// a marker that wakes a run loop blocked in pollEvent. After eventQueue.close,
			// pollEvent returns null at once.
			this.notifyMultiplexer.close();
			// Stop the receiver thread
			flushEvents();
			this.dispatcher.close();
			this.eventQueue.close();
			
			// Clean all resources
			this.registrations.clear();
			this.templates.clear();
		}
		
		if (logger.isLoggable(Level.INFO))
			logger.info(workerName + " closed successfully.");
	}

	private boolean isStopped() {
		synchronized (this.closeLock) {
			// An interrupted run thread also leaves the loop, even when close was never called.
			return this.closed || Thread.currentThread().isInterrupted();
		}
	}

	public void bufferEvent(EntryArrivedRemoteEvent eventPacket) {
		// An event whose ID matches no registration of this worker is dropped.
		NotifyRegistration notifyRegistration = (NotifyRegistration) this.registrations.get(Long.valueOf(eventPacket.getID()));
		
		if (notifyRegistration == null)
			return; // This event isn't belong to this space

		// Do filtering
		if (notifyRegistration.filters == null || notifyRegistration.filters.isEmpty()) {
			recordEvent(notifyRegistration, null, eventPacket);
		} else {
			// Each filter is tested separately, so one event can be recorded several times. With
			// three filters of which two pass, it is recorded twice and bufferedEventCount grows
			// by 2. A failing filter still records the event when hasNullFilters is true. An
			// exception in one filter is logged and the remaining filters still run.
			for (int i = 0; i < notifyRegistration.filters.size(); ++i) {
				NotifyRegistration.TemplateFilterEntry filter = (NotifyRegistration.TemplateFilterEntry) notifyRegistration.filters.get(i);
				try {
					if (filter.filter.process(eventPacket)) {
						recordEvent(notifyRegistration, filter.template, eventPacket);

						// Add template to acceptable list
						RemoteEventAccessor.addAcceptableFilterID(eventPacket, filter.template);
					} else {
						if (notifyRegistration.hasNullFilters())
							recordEvent(notifyRegistration, filter.template, eventPacket);
					}
				} catch (Exception e) {
					if (logger.isLoggable(Level.SEVERE))
						logger.log(Level.SEVERE, "Notify Filter catch exception.", e);
					else if (logger.isLoggable(Level.SEVERE))
						logger.log(Level.SEVERE, "Notify Filter caught exception:", e);
				}
			}
		}
	}
	
	private void recordEvent(NotifyRegistration notifyRegistration, String filterID, EntryArrivedRemoteEvent eventPacket) {
		notifyRegistration.recordArrivedEvent(filterID, eventPacket);
		this.bufferedEventCount++;

		if (logger.isLoggable(Level.FINE))
			logger.fine("BufferEventID - " + eventPacket.getID() + " TemplateID : "
					+ notifyRegistration.getTemplateId() + " FilterID : " + filterID);
	}

	/**
	 * Each pass waits at most dispatchInterval for one event. With the defaults of 10 and 100 ms,
	 * a dispatch happens at the tenth buffered event, or when at least one event is buffered and
	 * 100 ms have passed since the last dispatch. The timestamp is reset only on dispatch, so
	 * after a long idle period the first event is dispatched on the same pass.
	 */
	public void run() {
		long eventsReceivedTimeStamp = SystemTime.timeMillis();
		while (!isStopped()) {
			final EntryArrivedRemoteEvent event = eventQueue.pollEvent(dispatchInterval);
			if (event != null)
				bufferEvent(event);

			// if explicit dispatch was requested and there are any events
			boolean explicitDispatch = this.flushRequested && this.bufferedEventCount > 0;
			// if the eventChunkSize was reached
			boolean chunkSizeDispatch = this.bufferedEventCount >= this.eventChunkSize;
			// if the timeout was passed
			boolean timeoutDispatch = this.bufferedEventCount > 0
					&& SystemTime.timeMillis() - eventsReceivedTimeStamp >= this.dispatchInterval;

			try {
				if (explicitDispatch || chunkSizeDispatch || timeoutDispatch) {
					this.flushRequested = false;

					// Copies the values into an array so that the dispatcher does not iterate the
					// Hashtable while notify threads add or remove entries.
					NotifyRegistration[] snapshot = (NotifyRegistration[]) registrations.values().toArray(
							new NotifyRegistration[registrations.values().size()]);
					
					// dispatch
					this.dispatcher.dispatch(snapshot);
					
					// reset timestamp and count
					eventsReceivedTimeStamp = SystemTime.timeMillis();
					// Reached only when dispatch succeeds. After a failure the count and timestamp
					// stay as they were, so the next pass tries again.
					this.bufferedEventCount = 0;
				}
			} catch (Exception e) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Failed to dispatch "
							+ this.bufferedEventCount + " events.", e);
			}
		}
	}

	/**
	 * Wakeup the dispatcher thread.
	 */
	public void flushEvents() {
		// The flag is set before the marker is queued. pollEvent then returns null at once, and
		// the run loop sees flushRequested on that same pass.
		this.flushRequested = true;
		this.eventQueue.flush();
	}

	// delegation template
	public void notify(RemoteEvent event) throws UnknownEventException,
			RemoteException {
		// Every command event arriving here is cast to MulticastCommandEntry. A lease expiration
		// unregisters, and any other notify type registers. Failures are logged and not passed
		// back to the notifying space.
		EntryArrivedRemoteEvent eventPacket = (EntryArrivedRemoteEvent) event;
		try {
			MulticastCommandEntry commandEntry = (MulticastCommandEntry) eventPacket.getEntry();

			if (NotifyModifiers.isLeaseExpiration(eventPacket.getNotifyType()))
				handleLeaseExpiration(commandEntry);
			else
				registerTemplateIfNeed(commandEntry);
		} catch (Exception e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, "MulticastNotifyWorker catch Exception.", e);
		}
	}

	/**
	 * The reply carries the same command UUID as the request. With waitForDelete it polls up to 10
	 * times, 300 ms apart (about 3 s), until the reply can no longer be read. It returns even if
	 * the reply is still there.
	 */
	private void sendConfirmation(Integer operType, MulticastCommandEntry notifyCommand, Object replyObject, boolean waitForDelete) throws Exception {
		// Send registration notification confirmation
		final MulticastCommandEntry replyCommandTupple = MulticastCommandEntry.createCommand(operType, notifyCommand.getCommandUUID());
		replyCommandTupple.setReplyObject(replyObject);
		space.write(replyCommandTupple, /*txn*/null/*optimized*/, WRITE_TIMEOUT);
		
		if (waitForDelete) {
			// Wait from confirmation tupple to be taken
			for (int i = 10; i > 0; --i) { 
				if (space.read(replyCommandTupple, null/*txn*/, 0L) == null)
					break;
				Thread.sleep(300);
			}
		}
	}
	
	/**
	 * Releases one use of the shared registration. When it becomes idle, it is removed from both
	 * maps and its space lease is cancelled; a cancel failure is only logged at FINE. Otherwise
	 * just this command's filter is removed. A confirmation is sent even when the template ID is
	 * unknown.
	 */
	private void handleLeaseExpiration(MulticastCommandEntry cmdEntry) throws Exception {
		// notify template lease expired
		final String notifyTemplateID = cmdEntry.getTemplateID();
		final NotifyRegistration notifyRegistration = (NotifyRegistration) templates.get(notifyTemplateID);
		if (notifyRegistration != null) {
			synchronized (notifyRegistration) {
				// release previously acquired resource
				notifyRegistration.release();
				if (notifyRegistration.isIdle()) {
					final EventRegistration eventRegistration = notifyRegistration.getRegistration();
					templates.remove(notifyTemplateID);
					registrations.remove(Long.valueOf(eventRegistration.getID()));
					
					try {
						eventRegistration.getLease().cancel();
						if (logger.isLoggable(Level.FINE))
							logger.fine("NotifyTemplateID : " + notifyRegistration.getTemplateId() + " unregistered successfully.");
					} catch (Exception ex) {
						if (logger.isLoggable(Level.FINE))
							logger.log(Level.FINE, "Failed to cancel NotifyTemplateID : " + notifyRegistration.getTemplateId(), ex);
					}
				} else {
					notifyRegistration.removeFilter(cmdEntry.filterID);
				}
			}
		}

		// send confirmation
		final MulticastCommandEntry confitmationCommand = MulticastCommandEntry.createCommand(MulticastCommandEntry.NOTIFY_LEASE_CONFIRMATION, cmdEntry.uuid);
		// send conf no wait for delete
		sendConfirmation(MulticastCommandEntry.NOTIFY_LEASE_CONFIRMATION, confitmationCommand, null, false);
	}

	/**
	 * Registers eventQueue, not this worker, as the listener, so entry events go through the queue
	 * and the run loop. The registration is stored under the registrations lock in the same step,
	 * so bufferEvent can find its events. The reply is either the EventRegistration or the
	 * exception that stopped it.
	 */
	private Object registerWithSpace(NotifyRegistration notifyRegistration) throws RemoteException {
		final MulticastCommandEntry cmdEntry = notifyRegistration.getCommand();
		final Entry tmpl = cmdEntry.getNotifyTemplate();
		final int notifyModifiers = cmdEntry.getNotifyMask();
		final boolean isFifoTemplate = cmdEntry.isFifoTemplate();
		
		Object replyObject = null;
		try {
			EventRegistration eventRegistration = null;
			
			synchronized (this.registrations) {
				eventRegistration = this.notifyMultiplexer.notify(tmpl, null/*txn*/, eventQueue, Long.MAX_VALUE, null/*handback*/, isFifoTemplate, notifyModifiers);
				notifyRegistration.setRegistration(eventRegistration);
				this.registrations.put(Long.valueOf(eventRegistration.getID()), notifyRegistration);
			}
			
			replyObject = eventRegistration;
			
			if (logger.isLoggable(Level.FINE))
				logger.fine("NotifyTemplateID : " + notifyRegistration.getTemplateId() + " registered successfully.");
		} catch (Exception ex) {
			replyObject = ex;
		}

		return replyObject;
	}

	/**
	 * Looks up the template, and creates it under the templates lock only if a second lookup still
	 * misses, so concurrent commands share one NotifyRegistration. The loop repeats while no reply
	 * has been produced.
	 */
	public void registerTemplateIfNeed(MulticastCommandEntry cmdEntry)
			throws Exception {
		String templateID = cmdEntry.getTemplateID();
		String filterID = cmdEntry.getFilterID();
		INotifyDelegatorFilter filter = cmdEntry.getNotifyFilter();

		Object replyObject = null;
		
		while (replyObject == null) {
			NotifyRegistration notifyRegistration = (NotifyRegistration) templates.get(templateID);

			if (notifyRegistration == null) {
				synchronized (this.templates) {
					notifyRegistration = (NotifyRegistration) templates.get(templateID);
					if (notifyRegistration == null) {
						notifyRegistration = new NotifyRegistration(this.space, cmdEntry);
						templates.put(templateID, notifyRegistration);
					}
				}
			}

			synchronized (notifyRegistration) {
				// In case this is a cleared HashMap entry, we should lookup again.
				if (notifyRegistration.isIdle())
					continue;

				notifyRegistration.addFilter(filterID, filter);
				
				// The first command for a template registers with the space. Later ones acquire
				// the existing registration and get a registration from createRegistration
				// instead. Only those later ones wait for their confirmation entry to be taken.
				final boolean notifyRegistered = notifyRegistration.getRegistration() != null;
				
				if (!notifyRegistered) {
					replyObject = registerWithSpace(notifyRegistration);
				}
				else {
					// Acquire resource
					notifyRegistration.acquire();
					// flush all events before
					flushEvents();
					// Create dummy registration
					replyObject = notifyRegistration.createRegistration();
				}
				// Sent while the registration is still locked, so a lease expiration for the same
				// template cannot run in between.
				sendConfirmation(MulticastCommandEntry.NOTIFY_REGISTRATION_CONFIRMATION, cmdEntry, replyObject, notifyRegistered);
			}
		}
	}
	
}
