/*
 * Turns space discovery and fault-detection events into updates of the dynamic cluster mapping. An
 * added space becomes a load-balancer proxy holder and is registered as a physical under its
 * discovered name. A removed or failed space is removed from the mapping by name. Change events
 * are only logged.
 */
package com.torvelio.core.cluster.dynamic.monitor;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.client.IDirectSpaceProxy;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.core.client.lus.AbstractServiceDiscoveryListener;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.cluster.dynamic.mapping.DynamicClusterManager;
import com.torvelio.core.cluster.startup.FaultDetectionListener;
import com.torvelio.core.cluster.startup.MileRenFaultDetectionHandler;

import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;

/**
 * discover the discover/reject events and sends them to the DynamicClusterManager
 */
public class DynamicListener extends AbstractServiceDiscoveryListener implements FaultDetectionListener
{
    private static Logger _logger = Logger.getLogger("com.mileren.core.cluster.dynamic");
    private MileRenFaultDetectionHandler _faultDetection;

    private final DynamicClusterManager _map;

    public DynamicListener(String serviceName,
                           Class[] classes,
                           Entry[] serviceAttributes, DynamicClusterManager map) {
        super(serviceName, classes, serviceAttributes);
        // Registering this listener lets the handler report failures through serviceFailure, which
        // removes the failed physical.
        _faultDetection = new MileRenFaultDetectionHandler();
        _map = map;
        _faultDetection.register(this);
    }

    public void serviceAdded(String fullName, IJSpace space, ServiceID id)
    {
        if (_logger.isLoggable(Level.FINE))
            _logger.fine(fullName + " Added");

        try {
            // The discovered space must be a direct proxy; if it is not, the cast fails, the
            // exception is caught below, and nothing is added.
            IRemoteJSpace remote = ((IDirectSpaceProxy)space).getRemoteJSpace();
            String memberUrl = "jini://*/"+space.getContainer().getName()+"/"+space.getName();
            SpaceURL memberSpaceURL = SpaceURLParser.parseURL(memberUrl );

            JSpaceClusteredProxy.LBProxyHolder ph = new JSpaceClusteredProxy.LBProxyHolder(fullName, memberSpaceURL, remote);

            _map.addPhysical(fullName, ph);


        } catch (Exception e)
        {
            // Any failure while building the holder is logged only at FINE level, and the physical
            // is left out of the mapping.
            logException(e);
        }
    }

    public void serviceChanged(String fullName, IJSpace space, ServiceID id)
    {
        if (_logger.isLoggable(Level.FINE))
            _logger.fine(fullName + " Changed");
    }

    public void serviceRemoved(String fullName, IJSpace space, ServiceID id)
    {
       // Only the name is used for removal.
       spaceRemoved(fullName, space);
    }

    private void logException(Exception e)
    {
        if (_logger.isLoggable(Level.FINE))
            _logger.log(Level.FINE, e.getMessage(), e);
    }


    public void serviceFailure(Object service, Object serviceID)
    {

        IJSpace space = (IJSpace) service;
        try {
            // The key is the container name, a colon, then the space name; container "c1" and
            // space "s1" give "c1:s1".
            String name = space.getContainer().getName() + ':' + space.getName();
            spaceRemoved(name, (IJSpace) service);
        } catch (RemoteException e)
        {
            // A RemoteException while reading the container name is logged, and no removal
            // happens.
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, e.toString(), e);
        }
    }

    private void spaceRemoved(String fullName, IJSpace space)
    {
        if (_logger.isLoggable(Level.FINE))
            _logger.fine(fullName + " removed");

        // The physical is removed by name alone; the space argument is not used.
        _map.removePhysical(fullName);

    }
}
