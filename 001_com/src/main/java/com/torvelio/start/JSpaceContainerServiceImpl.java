/*
 * Defines a service class for a container that holds a name, proxy, exporter, join manager and
 * lookup groups. Its constructor only loads a configuration from the given options and keeps
 * nothing from it.
 */
package com.torvelio.start;

import com.sun.jini.start.LifeCycle;

import java.io.IOException;
import java.rmi.Remote;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.config.ConfigurationProvider;
import net.jini.export.Exporter;
import net.jini.lookup.JoinManager;

public class JSpaceContainerServiceImpl {
    private static final String containerConfigPackage = "com.mileren.start.container";
    private static final String containerName = "JSpace Container";

    // Service variables
    private String serviceName;
    private Remote exportedProxy;
    private Exporter exporter;
    private JoinManager joinManager;
    private String[] lookupGroups;

    public JSpaceContainerServiceImpl(String[] configOptions, LifeCycle lifecycle) throws IOException, ConfigurationException {
        // The configuration object is local and is never stored, so every field keeps its default
        // null.
        Configuration config = ConfigurationProvider.getInstance(configOptions, this.getClass().getClassLoader());

    }

    
    
}
