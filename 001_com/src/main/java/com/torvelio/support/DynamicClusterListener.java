/*
 * Tracks space services as a discovery listener and keeps the dynamic cluster manager's set of
 * physical members in step with them. When a space is added, its remote stub and a wildcard-host
 * URL built from its container and space names are wrapped in a load-balancing proxy holder and
 * registered under the discovery uid. Removal events and fault-detection failures both end in
 * removePhysical on the same manager; the failure path builds its key as "container:space". Change
 * events are only logged.
 */
package com.torvelio.support;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.client.IDirectSpaceProxy;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.core.client.lus.AbstractServiceDiscoveryListener;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.cluster.dynamic.mapping.DynamicClusterManager;
import com.torvelio.core.cluster.startup.FaultDetectionListener;

import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;

public class DynamicClusterListener extends AbstractServiceDiscoveryListener implements FaultDetectionListener
{
    private static Logger    logger          = Logger.getLogger("com.mileren.core.cluster.dynamic");
    private ListenerRegistry listenerRegistry= new ListenerRegistry();
    private final DynamicClusterManager clusterManager;
    
    public DynamicClusterListener(String spaceName, Class[] clusterTypes,
            Entry[] lookupAttributes, DynamicClusterManager clusterManager) 
    {
        super(spaceName, clusterTypes, lookupAttributes);
        this.clusterManager = clusterManager;
        // Field initializers run after the super constructor and before this body, so
        // listenerRegistry already exists when the listener registers itself here.
        listenerRegistry.register(this);
    }

    @Override
    public void serviceAdded(String uid, IJSpace space, ServiceID id) 
    {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(uid + " Added");
        }

        try{
            
            // Assumes the discovered proxy is a direct space proxy; a ClassCastException, like any
            // other failure in this block, lands in the catch below.
            IRemoteJSpace remoteSpace = ((IDirectSpaceProxy)space).getRemoteJSpace();
            SpaceURL url = SpaceURLParser.parseURL("jini://*/" + space.getContainer().getName() + "/" + space.getName());
            JSpaceClusteredProxy.LBProxyHolder holder = new JSpaceClusteredProxy.LBProxyHolder(uid, url, remoteSpace);
            clusterManager.addPhysical(uid, holder);
        }catch (Exception ex){
            // The failure is swallowed and logged only when FINE is enabled, so the member simply
            // stays out of the cluster manager.
            logError(ex);
        }
    }

    @Override
    public void serviceChanged(String uid, IJSpace obj, ServiceID id) 
    {
        if (logger.isLoggable(Level.FINE))
            logger.fine(uid + " Changed");
    }

    @Override
    public void serviceRemoved(String uid, IJSpace lus, ServiceID id) 
    {
        removeService(uid, lus);
    }
    
    private void logError(Exception ex) {
        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, ex.getMessage(), ex);
    }

    
    /**
     * Only RemoteException is caught; a proxy that isn't an IJSpace makes the cast throw
     * ClassCastException to the caller. For container "c1" and space "s" the key removed is
     * "c1:s".
     */
    public void serviceFailure(Object proxy, Object failure) 
    {
        IJSpace space = (IJSpace) proxy;
        try {
            String uid = space.getContainer().getName() + ':' + space.getName();
            removeService(uid, (IJSpace)proxy);
        }
        catch (RemoteException ex){
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, ex.toString(), ex);
        }
    }
    
    private void removeService(String uid, IJSpace proxy){
        if (logger.isLoggable(Level.FINE))
            logger.fine(uid + " removed");
        clusterManager.removePhysical(uid);
    }
}
