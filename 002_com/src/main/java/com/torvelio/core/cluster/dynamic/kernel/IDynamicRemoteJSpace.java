/*
 * Remote interface that DynamicJSpaceImpl implements. A joining space calls getLogicMap on a
 * cluster leader through it, and changeMapping goes through it as well; both may throw
 * RemoteException.
 */
package com.torvelio.core.cluster.dynamic.kernel;

import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.cluster.dynamic.mapping.DynamicClusterManager;

import java.rmi.RemoteException;

/** Remote interface for JSpace. */
public interface IDynamicRemoteJSpace  extends IRemoteJSpace
{

    public DynamicClusterManager getLogicMap() throws RemoteException ;
	public boolean changeMapping(String serviceName,String containerName,Integer logicalID, int oldLogicalID) throws RemoteException ;

}
