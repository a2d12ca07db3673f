/*
 * Builds the serializable value passed to a RemoteAnt service's submit. All fields are final and
 * set once, so the descriptor is fixed before it is sent.
 */
package com.mileren.ant;

import java.io.Serializable;
import java.util.Properties;

/**
 * What a RemoteAnt service is asked to run: the Ant file (a URL or a path on the service's
 * host), the target (null for the file's default target), properties to set, and whether the
 * build inherits the service's own properties (as Ant's inheritAll).
 */
public class TaskDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String antFile;
    public final String target;
    /**
     * The Properties object is kept as given, so changes made to it before the descriptor is sent
     * go along too.
     */
    public final Properties properties;
    public final boolean inheritAll;

    public TaskDescriptor(String antFile, String target, Properties properties, boolean inheritAll) {
        this.antFile = antFile;
        this.target = target;
        this.properties = properties;
        this.inheritAll = inheritAll;
    }

}
