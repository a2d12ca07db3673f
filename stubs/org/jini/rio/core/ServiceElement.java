/*
 * Stand-in for org.jini.rio.core.ServiceElement (Rio; the old org.jini.rio packages are not served by
 * Maven Central): small working replacement written from its callers. Only passed through
 * ServiceProvisionListener.failed; no member of it is called.
 */
package org.jini.rio.core;

import java.io.Serializable;

/** Description of a service to provision, as sent to ServiceProvisionListener.failed. */
public class ServiceElement implements Serializable {
    private static final long serialVersionUID = 1L;
}
