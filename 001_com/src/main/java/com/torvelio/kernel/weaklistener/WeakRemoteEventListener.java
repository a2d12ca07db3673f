package com.torvelio.kernel.weaklistener;

import java.lang.ref.WeakReference;
import java.rmi.RemoteException;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;

/**
 * A remote event listener that holds its delegate only weakly and drops
 * events once the delegate has been collected.
 */
public class WeakRemoteEventListener extends WeakReference implements RemoteEventListener{

	public WeakRemoteEventListener( RemoteEventListener referent ) {
		super( referent );
	}
	
	/* (non-Javadoc)
	 * @see net.jini.core.event.RemoteEventListener#notify(net.jini.core.event.RemoteEvent)
	 */
	public void notify(RemoteEvent theEvent) throws UnknownEventException, RemoteException {
		// get() returns null once the delegate has been garbage collected, and the event is then
		// dropped silently instead of raising an error.
		final RemoteEventListener li = (RemoteEventListener)get();
		if( li != null ){
			li.notify( theEvent );
		}
	}
}
