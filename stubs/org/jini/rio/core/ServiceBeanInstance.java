/*
 * Stand-in for org.jini.rio.core.ServiceBeanInstance (Rio; the old org.jini.rio packages are not served by
 * Maven Central): small working replacement written from its callers. Only passed through
 * ServiceProvisionListener.succeeded; no member of it is called.
 */
package org.jini.rio.core;

import java.io.Serializable;

/** A provisioned service instance, as sent to ServiceProvisionListener.succeeded. */
public class ServiceBeanInstance implements Serializable {
    private static final long serialVersionUID = 1L;
}
