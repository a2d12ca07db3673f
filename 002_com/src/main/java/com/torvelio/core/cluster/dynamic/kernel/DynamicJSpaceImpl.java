/*
 * Space implementation that joins a dynamic cluster while it is being constructed. The constructor
 * asks DynamicClusterJoin for a leader. With no leader it goes on with a null map; with a leader
 * it fetches the leader's logic map over IDynamicRemoteJSpace. It then marks the join active and
 * passes the map to the engine's setLogicMap. createEngine and createSpaceContent supply the
 * dynamic engine and content that the casts in this class rely on.
 */
package com.torvelio.core.cluster.dynamic.kernel;

import com.torvelio.core.CreateException;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.JSpaceEngine;
import com.torvelio.core.JSpaceImpl;
import com.torvelio.core.SpaceContent;
import com.torvelio.core.client.IDirectSpaceProxy;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.dynamic.mapping.DynamicClusterManager;
import com.torvelio.core.cluster.dynamic.monitor.DynamicClusterJoin;
import com.sun.jini.start.LifeCycle;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;

public class DynamicJSpaceImpl extends JSpaceImpl implements IDynamicRemoteJSpace 
{

	private static Logger _logger = Logger.getLogger("com.mileren.core.cluster.dynamic");

	
	/**
	 * Creates the space and fetches the logic map from the cluster leader, if one is found.
	 */
	public DynamicJSpaceImpl(String containerName,
			IJSpaceContainer container, String spaceName, boolean newContainer,
			ClusterPolicy clusterPolicy, JSpaceAttributes jsa, SpaceURL url,
			Properties customProperties, String licenseKey, LifeCycle lifecycle)
			throws CreateException, IOException, ConfigurationException 
	{
		super(containerName, container, spaceName, newContainer, clusterPolicy,
				jsa, url, customProperties, licenseKey, lifecycle);
		DynamicClusterJoin join=new DynamicClusterJoin( this, m_joinManager, containerName);
		DynamicClusterManager cMap=null;
        // Loops until either no leader is found or a leader's map is fetched; a RemoteException
        // starts a new join instead of failing construction.
        while (true)
		{
			IJSpace leader=join.join();
			if (leader==null)
			{
				if (_logger.isLoggable(Level.FINE))
					_logger.fine("Didn't find a leader");
			    break; 
			}
			try
			{
				if (_logger.isLoggable(Level.FINE))
					_logger.fine("Leader Found ="+leader.getContainer().getName()+":"+leader.getName());
				// A leader proxy that is not an IDirectSpaceProxy, or whose remote space is not
				// dynamic, throws ClassCastException out of the constructor.
				IDynamicRemoteJSpace remoteSpace = (IDynamicRemoteJSpace) ((IDirectSpaceProxy)leader).getRemoteJSpace();
				cMap=remoteSpace.getLogicMap();
				break;
			}
			catch (RemoteException ex)
			{
				
				if (_logger.isLoggable(Level.FINE))
					_logger.log(Level.FINE, ex.getMessage(), ex);
			}
		}
        // Runs after the loop in both outcomes, before the map is handed to the engine.
        join.setActive();
      ((DynamicJSpaceEngine)this.m_Engine).setLogicMap(cMap);    
    }

	public DynamicClusterManager getLogicMap() 
	{
		return (((DynamicJSpaceEngine)m_Engine).getLogicMap());
	}
	public boolean changeMapping(String serviceName,String containerName,Integer logicalID,int oldLogicalID)
	{
		// Uses the engine's manager field directly, so it depends on setLogicMap having assigned
		// it.
		return ((DynamicJSpaceEngine)m_Engine)._clusterManager.changeMapping(serviceName,containerName,logicalID,oldLogicalID);
	}

	@Override
	protected SpaceContent createSpaceContent() throws RemoteException 
	{
		return new DynamicSpaceContent((DynamicJSpaceEngine)m_Engine, m_Engine.m_ClusterPolicy.m_ReplicationPolicy);
	}

	@Override
	protected Remote exportStub() throws RemoteException 
	{
		return m_StubHandler.exportObject(this);
	}

	@Override
	protected JSpaceEngine createEngine() throws RemoteException, CreateException 
	{
		// Persistent spaces use the configured storage adapter class; all others fall back to the
		// in-memory adapter.
		String saClassName = m_JSpaceAttr.isPersistent() ?	m_JSpaceAttr.getStorageAdapterClass() :	
				   															"com.torvelio.core.sadapter.MemorySA";
		        
		return new DynamicJSpaceEngine(this, m_ContainerName, getName(),getClusterPolicy(), saClassName);
	}

}
