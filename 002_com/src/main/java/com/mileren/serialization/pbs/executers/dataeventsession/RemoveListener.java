/*
 * Unregisters a listener. It reads the registration handle and takes that registration out of the
 * registration bundle, then removes it from the session stored under handleId, and finally
 * destructs the registration with the same streams.
 */
package com.mileren.serialization.pbs.executers.dataeventsession;

import com.mileren.events.DataEventSession;
import com.mileren.serialization.pbs.PbsInputStream;
import com.mileren.serialization.pbs.PbsOutputStream;
import com.mileren.serialization.pbs.executers.IPbsExecuter;
import com.mileren.serialization.pbs.executers.PbsExecuter;

import net.jini.core.event.EventRegistration;

public class RemoveListener
	implements IPbsExecuter
{
	public void execute(final PbsInputStream input, final PbsOutputStream output, final long handleId) 
		throws Exception	
    {
		final long eventRegistrationHandleId = input.readLong();
        // The registration leaves the registry before the session call, and the object returned
        // here is used for both removeListener and destruct.
        final EventRegistration eventRegistration = 
        		PbsExecuter.EventRegistrationBundle.removeInstance(eventRegistrationHandleId);
        
        final DataEventSession eventSession = PbsExecuter.DataEventSessionBundle.getInstance(handleId);
        
        eventSession.removeListener(eventRegistration);
        
        PbsExecuter.EventRegistrationBundle.destruct(eventRegistration, eventRegistrationHandleId, 
        		input, output);
    }
}
