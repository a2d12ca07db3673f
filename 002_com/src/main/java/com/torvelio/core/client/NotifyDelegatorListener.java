/*
 * Wraps a caller-supplied RemoteEventListener, gives each wrapper a fresh UUID string at
 * construction, and forwards incoming events to that listener. When a filter ID is set, events the
 * filter rejects are dropped instead.
 */
package com.torvelio.core.client;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.id.UuidFactory;

class NotifyDelegatorListener
    implements RemoteEventListener, Serializable

{
    /** logger for this class **/
    private static final Logger   _logger			= Logger.getLogger("com.mileren.core.notify");

	protected String m_Uuid;
	private RemoteEventListener m_UserSuppliedListener;
	protected String _filterID;

	protected NotifyDelegatorListener(RemoteEventListener theListener)
	{
		m_UserSuppliedListener = theListener;
		m_Uuid = UuidFactory.generate().toString();
	}

	public void notify(RemoteEvent theEvent)
		throws UnknownEventException, RemoteException
	{
		notifyEvent(theEvent);
	}

	
	private void notifyEvent(RemoteEvent theEvent)
		throws RemoteException, UnknownEventException
	{
		// With a filter ID set, the event must be an EntryArrivedRemoteEvent or the cast throws
		// ClassCastException, and a rejected event returns silently. Only the nested if belongs to
		// this test, so the lines below run for every event that passes or when no filter is set.
		if (_filterID != null) // callback filter
			if (!((EntryArrivedRemoteEvent)theEvent).isAcceptableByFilter(_filterID)) return;

			if (_logger.isLoggable(Level.FINER))
				_logger.entering(this.getClass().getName(), 
						         m_UserSuppliedListener.getClass().getName()+"#notify", 
						         new Object[] { theEvent} );

			m_UserSuppliedListener.notify(theEvent);

			// Exit is logged only when the listener's notify returns normally; an exception from
			// it skips this.
			if (_logger.isLoggable(Level.FINER))
				_logger.exiting( this.getClass().getName(), 
		                         m_UserSuppliedListener.getClass().getName()+"#notify");
	}

	String getUUID()
	{
		return m_Uuid;
	}

	public RemoteEventListener getRemoteEventListener()
	{
		return m_UserSuppliedListener;
	}

}
