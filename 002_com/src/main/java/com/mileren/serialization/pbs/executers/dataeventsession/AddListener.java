/*
 * Reads a listener registration request from the PBS input stream, registers a callback listener
 * with the DataEventSession stored under handleId, and writes the resulting registration back. The
 * stored registration's handle is written first, then its id, its sequence number, and an optional
 * lease. The inner listener forwards each event the session delivers to the caller's callback,
 * identified by a callback handle and an app domain id.
 */
package com.mileren.serialization.pbs.executers.dataeventsession;

import com.mileren.events.DataEventSession;
import com.mileren.events.NotifyActionType;
import com.mileren.serialization.pbs.PbsEntryFormatter;
import com.mileren.serialization.pbs.PbsInputStream;
import com.mileren.serialization.pbs.PbsOutputStream;
import com.mileren.serialization.pbs.commands.DispatcherObjectProxy;
import com.mileren.serialization.pbs.commands.eventscallbacks.Notify;
import com.mileren.serialization.pbs.executers.IPbsExecuter;
import com.mileren.serialization.pbs.executers.PbsExecuter;

import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.core.lease.Lease;
import net.jini.core.transaction.TransactionException;

public class AddListener
	implements IPbsExecuter
{
    protected static Logger _logger = Logger.getLogger("com.mileren.bridge.pbsexecuter");
	
	public void execute(final PbsInputStream input, final PbsOutputStream output, final long handleId) 
	throws RemoteException, TransactionException
	{
		// The session must already have been created by Construct and stored under this handle.
		final DataEventSession evtSession = PbsExecuter.DataEventSessionBundle.getInstance(handleId);
		// Fields are read in the fixed order the caller wrote them: callback handle, app domain
		// id, template, lease expiry, notification modifier; reading them in any other order
		// desynchronizes the stream.
		final long callbackHandleId = input.readLong();
		final int contextAppDomainId = input.readInt();		
		final Object template = PbsEntryFormatter.readPbsTemplate(input);		
		final long leaseExpire = input.readLong();
        final int notificationType = input.readInt();
        
        // Converts the integer modifier sent by the caller into the action types the session
        // filters notifications on.
        final NotifyActionType actionTypes = NotifyActionType.fromModifier(notificationType);
		
        final EventRegistration eventRegistration = 
        evtSession.addListener(template, 
        		new DispatcherCallbackRemoteEventListener(callbackHandleId, contextAppDomainId),
        		leaseExpire,
        		actionTypes);  
        
	    // Storing the registration writes its handle to the output first; RemoveListener later
	    // finds the registration by that handle.
	    PbsExecuter.EventRegistrationBundle.addInstance(eventRegistration,output);
		
		output.writeLong(eventRegistration.getID());
	    output.writeLong(eventRegistration.getSequenceNumber());
	    final Lease lease = eventRegistration.getLease();
	    // A boolean flag comes before the lease so the reader knows whether lease data follows; a
	    // null lease writes only false.
	    if (lease != null)
	    {
	    	output.writeBoolean(true);
	    	PbsExecuter.LeaseBundle.addAndSerializeLease(output, lease);
	    }
	    else
	    	output.writeBoolean(false);
	}
	
	
	/**
	 * Listener handed to the session, where each notify is forwarded to the caller-side callback
	 * named by the handle and app domain id given to the superclass.
	 */
	private class DispatcherCallbackRemoteEventListener
		 extends DispatcherObjectProxy
		 implements RemoteEventListener
	{		
		public DispatcherCallbackRemoteEventListener(final long returnHandleId, final int contextAppDomainId)
		{
			super((byte)3, returnHandleId, contextAppDomainId);
		}
		
		public void notify(RemoteEvent remoteEvent)
			 throws UnknownEventException, RemoteException
		{
			try
			{
				
    			final boolean callbackActive = Notify.execute(this, remoteEvent);

    			// A false result means the callback target is no longer active, so the event is
    			// dropped and only logged, not reported as an error.
    			if (!callbackActive)
    			{
    				if (_logger.isLoggable(Level.FINEST))
    					_logger.log(Level.FINEST, "Callback of DataEventSession notification is inactive, handle id: " + getHandleId());
    			}
			}
			catch (Exception e)
			{
				if (_logger.isLoggable(Level.FINEST))
					_logger.log(Level.FINEST, "Callback of RemoteEventListener failed, handle id: " + getHandleId() + " - " + e);

				// Any dispatch failure is rethrown as RemoteException so the session sees the
				// delivery as failed.
				throw new RemoteException("Error while dispatching event", e);
			}
		}
	}
}
