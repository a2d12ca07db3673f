package com.torvelio.core.cluster.startup;

/**
 * Told by a FaultDetectionHandler when a monitored service fails.
 */
public interface FaultDetectionListener {
    /**
     * @param service   the failed service (its proxy)
     * @param serviceID the id the service was registered under with the handler
     */
    void serviceFailure(Object service, Object serviceID);
}
