/*
 * Builds a DataEventSession for a space and stores it under a new handle. It reads, in order, the
 * space handle, a session config, and a nullable transaction handle, resolving each handle through
 * the executer bundles. The config reader applies optional blocks only when their flag is set, and
 * it can install a lease listener that forwards renewal events to the caller's callback.
 */
package com.mileren.serialization.pbs.executers.dataeventsession;

import com.mileren.events.DataEventSession;
import com.mileren.events.EventSessionConfig;
import com.mileren.events.EventSessionFactory;
import com.mileren.serialization.pbs.PbsInputStream;
import com.mileren.serialization.pbs.PbsOutputStream;
import com.mileren.serialization.pbs.commands.DispatcherObjectProxy;
import com.mileren.serialization.pbs.commands.leaselistenercallbacks.Notify;
import com.mileren.serialization.pbs.executers.IPbsExecuter;
import com.mileren.serialization.pbs.executers.PbsExecuter;
import com.torvelio.core.IJSpace;

import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.transaction.Transaction;
import net.jini.lease.LeaseListener;
import net.jini.lease.LeaseRenewalEvent;

public class Construct 
	implements IPbsExecuter
{
    protected static Logger _logger = Logger.getLogger("com.mileren.bridge.pbsexecuter");
	
	public void execute(final PbsInputStream input, final PbsOutputStream output, final long handleId) 
	throws RemoteException
	{
		final long spaceHandleId = input.readLong();
		// The space proxy must have been stored earlier under spaceHandleId.
		final IJSpace space = PbsExecuter.ISpaceProxyBundle.getInstance(spaceHandleId).getProxy(); 
		final EventSessionConfig eventSessionConfig = deserializeSessionConfig(input);
		// The caller may send no transaction handle, and the value is passed as is to the
		// transaction lookup.
		final Long transactionHandleId = input.readNullableLong();
		final Transaction tx = PbsExecuter.TransactionBundle.getInstance(transactionHandleId);

		final EventSessionFactory factory = EventSessionFactory.getFactory(space);
        
        final DataEventSession evtSession = factory.newDataEventSession(eventSessionConfig, tx);
        
        // Stores the session and writes its handle to the output; AddListener and RemoveListener
        // later find the session by that handle.
        PbsExecuter.DataEventSessionBundle.addInstance(evtSession, output);   
	}
	
	/**
	 * deserialize an EventSessionConfig from an input stream
	 */
	private EventSessionConfig deserializeSessionConfig(final PbsInputStream input)
	{
		// Starts from a default config, and each section below overrides a setting only when the
		// stream says it was sent, so omitted sections keep the defaults.
		final EventSessionConfig config = new EventSessionConfig();

		final boolean autoRenew = input.readBoolean();
    	// When the flag is true, five values follow in order: duration, expiration, RTT, callback
    	// handle, app domain id; setAutoRenew takes expiration before duration.
    	if (autoRenew)
    	{
    		final long autoRenewDuration = input.readLong();
    		final long autoRenewExpiration = input.readLong();
    		final long autoRenewRTT = input.readLong();
    		final long renewalCallbackHandleId = input.readLong();
    		final int contextAppDomainId = input.readInt();
    		final DispatcherCallbackLeaseListener listener = 
    			new DispatcherCallbackLeaseListener(renewalCallbackHandleId, contextAppDomainId);
    		config.setAutoRenew(true, listener, autoRenewExpiration, autoRenewDuration, autoRenewRTT);
    	}
    
    	final boolean batch = input.readBoolean();
    	// When the flag is set, batch size (int) and batch time (long) follow; otherwise batching
    	// stays at its default.
    	if (batch)
    	{
    		final int batchSize = input.readInt();
    		final long batchTime = input.readLong();
    		config.setBatch(batchSize, batchTime);
    	}
    	
    	final String comTypeName = input.readString();
    	// Enum.valueOf is case-sensitive and throws IllegalArgumentException when the name matches
    	// no ComType constant.
    	config.setComType(Enum.valueOf(EventSessionConfig.ComType.class, comTypeName));
    	
    	final boolean fifo = input.readBoolean();
    	config.setFifo(fifo);
    	
    	// Null means the caller left the setting unspecified, so the config default is kept; the
    	// same holds for the trigger flag below.
    	final Boolean replicateNotifyTemplate = input.readNullableBoolean();
    	if (replicateNotifyTemplate != null)
    		config.setReplicateNotifyTemplate(replicateNotifyTemplate);
    	
    	final Boolean triggerNotifyTemplate = input.readNullableBoolean();
    	if (triggerNotifyTemplate != null)
    		config.setTriggerNotifyTemplate(triggerNotifyTemplate);
    	
		return config;
	}
	
	/**
	 * Installed as the auto-renew listener, it forwards lease renewal events to the caller's
	 * callback named by the handle and app domain id.
	 */
	private class DispatcherCallbackLeaseListener
	 extends DispatcherObjectProxy
	 implements LeaseListener
	{		
		public DispatcherCallbackLeaseListener(final long handleId, final int contextAppDomainId)
		{
			super((byte)5, handleId, contextAppDomainId);
		}

		public void notify(LeaseRenewalEvent renewlEventArgs) 
		{
			// Dispatch callback notification
			try
			{
				
    			final boolean callbackActive = Notify.execute(this, renewlEventArgs);

    			// An inactive callback target is not an error; the event is dropped and only
    			// logged.
    			if (!callbackActive)
    			{
    				if (_logger.isLoggable(Level.FINEST))
    					_logger.log(Level.FINEST, "Callback of LeaseRenewalFailedEvent notification is inactive, handle id: " + getHandleId());
    			}
			}
			catch (Exception e)
			{
				// Failures are logged and swallowed rather than rethrown, since
				// LeaseListener.notify declares no checked exceptions.
				if (_logger.isLoggable(Level.FINEST))
					_logger.log(Level.FINEST, "Callback of LeaseRenewalFailedEvent failed, handle id: " + getHandleId()+ " - " + e);
			}
		}
	}
}
