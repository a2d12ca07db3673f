/*
 * Routes operation codes for DataEventSession handles to their executers: code 1 goes to
 * Construct, 2 to AddListener and 3 to RemoveListener. One executer of each kind is created per
 * bundle and reused for every request. Destructing a session closes it.
 */
package com.mileren.serialization.pbs.executers.dataeventsession;

import com.mileren.events.DataEventSession;
import com.mileren.serialization.pbs.PbsInputStream;
import com.mileren.serialization.pbs.PbsOutputStream;
import com.mileren.serialization.pbs.executers.AbstractPbsExecutersBundle;
import com.mileren.serialization.pbs.executers.IPbsExecuter;
import com.torvelio.core.exception.SpaceUnavailableException;
import com.torvelio.core.exception.internal.PBSInternalSpaceException;

import java.rmi.RemoteException;

import net.jini.core.lease.UnknownLeaseException;

public class DataEventSessionBundle
	extends AbstractPbsExecutersBundle<DataEventSession>
{
	private static final byte CONSTRUCT = 1;
	private static final byte ADDLISTENER = 2;
	private static final byte REMOVELISTENER = 3;
	
	private final Construct construct = new Construct();
	private final AddListener addListener = new AddListener();
	private final RemoveListener removeListener = new RemoveListener();
	
	public DataEventSessionBundle(final byte bundleCode)
	{
		super(bundleCode);
	}

	@Override
	protected IPbsExecuter getExecuter(final byte operationCode)
	{
		switch (operationCode)
        {
			case CONSTRUCT : return construct;
			case ADDLISTENER : return addListener;
			case REMOVELISTENER : return removeListener;
			// Any other code is reported as an internal space exception instead of being ignored.
			default: throw new PBSInternalSpaceException("Operation code " + 
					operationCode + " unknown");
        }
	}

	@Override
	public void destruct(final DataEventSession instance, final long handleId, final PbsInputStream input, final PbsOutputStream output) 
	throws RemoteException, UnknownLeaseException
	{
        try 
        {
        	// A SpaceUnavailableException from close is swallowed so destruct still completes when
        	// the space is gone; other exceptions propagate.
        	instance.close();
		} 
        catch (SpaceUnavailableException e) {}
	}
}
