/*
 * Stand-in for org.jini.rio.entry.ComputeResourceUtilization (Rio; the old org.jini.rio packages are not
 * served by Maven Central): small working replacement written from its callers. A Jini attribute used
 * as a lookup template ("services that publish their resource utilization").
 */
package org.jini.rio.entry;

import net.jini.entry.AbstractEntry;

/**
 * Lookup attribute. Callers create it with no arguments to match every service that carries one;
 * it has no fields of its own, so any instance matches.
 */
public class ComputeResourceUtilization extends AbstractEntry {
    private static final long serialVersionUID = 1L;

    public ComputeResourceUtilization() {
    }
}
