package com.torvelio.core;

import com.torvelio.core.client.SpaceURL;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * As a java.rmi.Remote interface every method declares RemoteException, including ones that look
 * local, such as getName and isEmbedded, so callers must handle it. getSpace and getClusteredSpace
 * take a create flag. When it is false, a name that is not bound has no space to return, and
 * NoSuchNameException is the checked exception both declare for the lookup. getClusteredSpace is
 * declared to return IJSpace even though its javadoc speaks of IClusteredSpace, so callers must
 * cast.
 */
public interface IJSpaceContainer extends Remote
{
	/**
	 * Create a new space.	 
	 * @return the space created in the container
	 */
	public IJSpace createSpace(String name, 
                               JSpaceAttributes props) 
			throws com.torvelio.core.CreateException, RemoteException; 

	/**
	 * This method deletes a space from a space container.  
	 */
	public void destroySpace(String name) 
		throws com.torvelio.core.DestroyedFailedException, RemoteException;

	/**
	 * Returns the attributes requested for the given name, or <code>null</code> 
	 * if none exists. 
	 */
	public JSpaceAttributes getSpaceAttributes(String name) 
		throws com.torvelio.core.NoSuchNameException, RemoteException; 

	/**
	 * Retrieves a list of names bound in this container. 
	 */
	public String[] getSpaceNames() throws RemoteException;  	
	
	/**
	 * @return the container name.
	 */
	public String getName() throws RemoteException;  	

	/**
	 * return IJSpace or IClusteredSpace implementation depends on space configuration
	 *
     * Retrieves a named object implementing the space. 
     * If there is no space with the specified name, and if <code>create</code> 
     * is <code>true</code>, then a new space is created and bound to that name. 
     * @see #createSpace
     * @param spaceName the name bound in this container
     * @param create If <code>true</code> and a space does not exist matching the 
     * given name, then one is created and bound to that name.
     * @return IJSpace         the space entry
	 */
	public IJSpace getSpace(String spaceName, boolean create) 
	   throws com.torvelio.core.NoSuchNameException, RemoteException;

	/**
	 * return IClusteredSpace implementation, will throw exception if space not clustered
	 *
     * Retrieves a named object implementing the space. 
     * If there is no space with the specified name, and if <code>create</code> 
     * is <code>true</code>, then a new space is created and bound to that name. 
     * @see #createSpace
     * @param spaceName the name bound in this container
     * @param create If <code>true</code> and a space does not exist matching the 
     * given name, then one is created and bound to that name.
     * @return IClusteredSpace         the space entry
	 */
	public IJSpace getClusteredSpace(String spaceName, boolean create) 
		throws com.torvelio.core.NoSuchNameException, RemoteException;

    
    /**
	 * Shutdown a space container.
	 */
	public void shutdown() throws RemoteException;

	/**
	 * return true - if embedded space
	 * return false - if remote from client machine to server machine
	 */
	public boolean isEmbedded() throws RemoteException;

	/**
     * return the URL for this Container 
     * can be "/./myContainer" or 
     *     "jini://host:port/myContainer" or 
     *     "jrmp://host:port/myContainer".
     **/
	public SpaceURL getURL() throws RemoteException;
	
    /**
     * Checks whether this container is alive.
     */
    public void ping() throws RemoteException;	 	
      	
}
