package com.torvelio.core.cluster.startup;

import net.jini.lookup.LookupCache;

/**
 * FaultDetectionHandler base interface. Any fault detection mechanism must implement this
 * interface
 *
 * @see com.torvelio.core.cluster.startup.MileRenFaultDetectionHandler
 */
public interface FaultDetectionHandler {
    /**
     * setConfiguration
     *
     * @param configuration configuration
     */
    public void setConfiguration(String[] configuration);

    /**
     * register fault detection listener, in order to raise event, on service failure
     *
     * @param listener match listener
     */
    public void register(FaultDetectionListener listener);

    /**
     * unregister fault detection listener
     *
     * @param listener match listener
     */
    public void unregister(FaultDetectionListener listener);

    /**
     * add service to be monitored
     *
     * @param service       service object should be monitored
     * @param cache         cache lookup will be used in order to detect failure
     * @param registrarHash the service will be watched in order to detect failures
     * @throws java.lang.Exception in case of problem
     */
    public void monitor(Object service, Object registrarHash, LookupCache cache) throws Exception;

    /**
     * terminate detection mechanism
     */
    public void terminate();
}
