/*
 * Stand-in for org.jini.rio.monitor.DeployAdmin (Rio; the old org.jini.rio packages are not served by
 * Maven Central): small working replacement written from its callers. Only handed on (to an external
 * deployer found by reflection); no member of it is called.
 */
package org.jini.rio.monitor;

import java.rmi.Remote;

/** The deployment admin of a {@link ProvisionMonitor}. */
public interface DeployAdmin extends Remote {
}
