package com.torvelio.tools.spacebrowser;

import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.LostConnectionException;

import java.rmi.RemoteException;

import net.jini.core.lookup.ServiceID;
import net.jini.id.ReferentUuid;
import net.jini.id.Uuid;

/**
 * The 'SecureSpaceNode' class implements a Space node element.
 */
public class SecureSpaceNode {

	//space names
	private String spaceName;
	private String containerName;
	private IJSpace spaceProxy;
	/**
	 * New nodes start in state 1.
	 */
	private int spaceState = 1;
	private ServiceID _serviceID;
	
	/**
	 * The proxy must implement ReferentUuid, or the cast throws ClassCastException. The ServiceID
	 * is built from the Uuid bits so it matches the proxy's identity.
	 */
	public SecureSpaceNode(String containerName,IJSpace spaceProxy)
	{
		this.spaceName = spaceProxy.getName();
	  this.containerName = containerName;
	  this.spaceProxy = spaceProxy;
	  Uuid referentUuid = ((ReferentUuid)spaceProxy).getReferentUuid();
      _serviceID = new ServiceID(referentUuid.getMostSignificantBits(),
              referentUuid.getLeastSignificantBits());	
	}


	public IJSpace getSpaceProxy() {
		return spaceProxy;
	}
	
	public String getContainerName() {
		return containerName;
	}
	
	public String getSpaceName() {
		return spaceName;
	}
	
	/**
	 * Pings the space on every call, so rendering the node can throw LostConnectionException,
	 * which wraps the RemoteException.
	 */
	public String toString()
	{
		try {
			spaceProxy.ping();
		} catch (RemoteException ex) {
			throw new LostConnectionException(ex);
		}

		return spaceName;
	}


	/**
	 * @return Returns the space state.
	 */
	public int getState() {
		return spaceState;
	}
	/**
	 * @param state The space state to set.
	 */
	public void setState(int state) {
		this.spaceState = state;
	}
	
	/**
	 * Returns the space proxy ServiceID
	 * @return ServiceID
	 */
    public ServiceID getServiceID()
    {
    	return _serviceID;	
    }
    
}//SecureSpaceNode
