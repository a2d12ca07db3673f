/*
 * Stand-in for org.jini.rio.monitor.ProvisionMonitor (Rio; the old org.jini.rio packages are not served by
 * Maven Central): small working replacement written from its callers. The provisioning service's
 * interface as found in the lookup service; callers only ask it for its admin.
 */
package org.jini.rio.monitor;

import java.rmi.Remote;

import net.jini.admin.Administrable;

/** A provisioning service; getAdmin() gives its {@link DeployAdmin}. */
public interface ProvisionMonitor extends Remote, Administrable {
}
