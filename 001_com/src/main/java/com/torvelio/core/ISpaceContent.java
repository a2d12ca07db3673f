package com.torvelio.core;

import com.torvelio.core.sadapter.SAException;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Extends privilages to external entities to pull initial content from space 
 * (like database)
 * 
 */
public interface ISpaceContent extends Remote
{
	/**
	 * Initialise the SpaceCache
	 * In this case it is used to populate the space from another initial source,
	 * such as a database.
	 * 
	 * @param spaceName the Space name
	 * @param entryPacket the entry packet to initialise from
	 * @param cacheJustCount whether only the count is cached
	 * @param initNotifyTemplates whether notify templates are initialised too
	 */
	
	public void init(String	spaceName,
             EntryPacket entryPacket, 
             boolean cacheJustCount,
             boolean initNotifyTemplates	) throws RemoteException, SAException, Exception;
    
    
    /**
     * Initialise the NotifyTemplates list
     * In this case it is used to populate the space notify templates from an
     * initial data source, such as a database.
     * 
     * @param recoveryMode whether running in recovery mode
     */ 
    public void initNotifyTemplates(boolean recoveryMode) throws RemoteException, SAException, Exception;
	
	
	/**
	 * Pulls content in batches after init. The close javadoc says close is the call-back once get
	 * is definitely over, so close must come after the last get.
	 */
	public List get(int batchSize) throws RemoteException, SAException, Exception;
	
	/**
	 * close all open resources and
	 * notify (call-back method) when get is definitely over
	 * and the class content will no longer be required
	 */
	public void close() throws RemoteException, SAException, Exception;
	
	/**
	 * mark if the initial population is from a non persistent backup source
	 * @return true if the initial population is from a non persistent backup source
	 */
	public boolean isPersistent() throws RemoteException;
}
