package com.torvelio.core.cluster.dynamic.kernel;

import com.torvelio.core.CreateException;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.JSpaceImpl;
import com.torvelio.core.SpaceContent;
import com.torvelio.core.client.IDirectSpaceProxy;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.dynamic.mapping.DynamicClusterManager;
import com.torvelio.core.sadapter.IStorageAdapter;
import com.torvelio.support.DynamicClusterSpace;
import com.torvelio.support.SpaceEngine;
import com.torvelio.support.SpaceJoinHandler;
import com.sun.jini.start.LifeCycle;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;

/**
 * Extends JSpaceImpl to add new functionality to support dynamic partition.
 */
public class DynamicJSpaceImpl extends JSpaceImpl implements IDynamicRemoteJSpace {
	private static Logger _logger = Logger.getLogger("com.mileren.core.cluster.dynamic");

	public DynamicJSpaceImpl(String containerName, IJSpaceContainer container,
			String spaceName, boolean requiresLRMIThreadPatch,
			ClusterPolicy cp, JSpaceAttributes sa, SpaceURL spaceURL,
			Properties customProperties, String configArgs,
			LifeCycle lifeCycle) throws CreateException, IOException,
			ConfigurationException {
		super(containerName, container, spaceName, requiresLRMIThreadPatch, cp,
				sa, spaceURL, customProperties, configArgs, lifeCycle);
	}

	/**
	 * Joins the cluster by fetching the mapping from an existing leader space. When no leader is
	 * found, the engine is initialized with a null map. Called by the container once the space is
	 * registered in the lookup services (joinManager set); without a registration the space
	 * starts its own cluster.
	 */
	public void joinCluster() {
		if (joinManager == null) {
			((DynamicClusterSpace)engine).initCluster(null);
			return;
		}
		// look for a leader space to take the cluster map from
		SpaceJoinHandler sjh = new SpaceJoinHandler(this, joinManager);

		DynamicClusterManager logicMap = null;
		IJSpace leader = null;
		boolean loop = true;

		// Retries as long as a leader is found but fetching its map fails remotely. Stops when no
		// leader is found or a map has been fetched.
		while (loop) {
			leader = sjh.findSpace();

			if (leader == null) {
				if (_logger.isLoggable(Level.FINE)) {
					_logger.fine("Didn't find a leader");
				}

				break;
			}

			try {
				if (_logger.isLoggable(Level.FINE)) {
					_logger.fine("Leader Found =" + leader.getContainer().getName()
							+ ":" + leader.getName());
				}
				// Assumes the leader proxy is a direct proxy whose remote side is a dynamic space;
				// any other type throws ClassCastException.
				IRemoteJSpace remote = ((IDirectSpaceProxy) leader).getRemoteJSpace();

				logicMap = ((IDynamicRemoteJSpace) remote).getLogicMap();
				loop = false;
			} catch (RemoteException e) {
				if (_logger.isLoggable(Level.FINE)) {
					_logger.log(Level.FINE, e.getMessage(), e);
				}
			}
		}

		//initialize space engine with cluster map if any exists
		((DynamicClusterSpace)engine).initCluster(logicMap);

		// The join handler starts (registers Active) only after the lookup and once the map is
		// set, whether or not a map was taken: spaces that find this one Active fetch its map.
		sjh.start();
	}
	
	/**
	 * Return my logicalMap list 
	 */
	public DynamicClusterManager getLogicMap() {
		return ((DynamicClusterSpace)engine).getClusterManager();
	}
	
	/**
	 * Changes the mapping of a logic space copy from one physical space to another.
	 */
	public boolean changeMapping(String fromName, String toName,
			Integer logicID, int backupNum) {
		return ((DynamicClusterSpace)engine).clusterManager.changeMapping(fromName, toName, logicID, backupNum);
	}

	/**
	 * Create new DynamicSpaceContent.
	 * 
	 */
	public SpaceContent createSpaceContent() throws RemoteException {
		return new DynamicSpaceContent((DynamicClusterSpace) engine,
				engine.clusterPolicy.m_ReplicationPolicy);
	}

	/**
	 * Exports the remote proxy to the caller client.
	 */

	public Remote exportSpace() throws RemoteException {
		// Exports this object, so remote callers also reach the IDynamicRemoteJSpace methods.
		return stubHandler.exportObject(this);
	}

	/**
	 * The casts of engine in this class expect the DynamicClusterSpace built here.
	 */
	public SpaceEngine createEngine(IStorageAdapter actualInternalAdapter,
			boolean destroyOnExit, boolean disconnectOnExceptionOnTxnCommit)
			throws RemoteException, CreateException {
		return new DynamicClusterSpace(this, containerName, getName(),
				getClusterPolicy(), actualInternalAdapter, destroyOnExit,
				disconnectOnExceptionOnTxnCommit, spaceConfig);
	}

}
