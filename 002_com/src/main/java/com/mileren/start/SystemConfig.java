/*
 * Holds one process-wide SystemConfig. getInstance(args) replaces it with a configuration read
 * from args on every call, while getInstance() returns the last one or lazily creates an empty
 * one. Both methods are synchronized on the class, so neither sees the shared field half replaced
 * by the other.
 */
package com.mileren.start;

import java.util.Properties;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.config.ConfigurationProvider;
import net.jini.config.EmptyConfiguration;

/**
 * The configuration a tool starts with: a Jini configuration read from the files (and
 * overrides) given on its command line, or an empty one when none is given.
 */
public class SystemConfig {
    private static SystemConfig instance;

    private final Configuration configuration;

    private SystemConfig(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * Reads the configuration named by args (a configuration file, then overrides) and makes it
     * the current one.
     */
    public static synchronized SystemConfig getInstance(String[] args) throws ConfigurationException {
        // Null or empty args give the empty configuration without calling ConfigurationProvider;
        // otherwise a ConfigurationException from the provider propagates before the assignment,
        // and the previous instance is kept.
        Configuration config = (args == null || args.length == 0)
                ? EmptyConfiguration.INSTANCE
                : ConfigurationProvider.getInstance(args);
        instance = new SystemConfig(config);
        return instance;
    }

    /**
     * The current configuration; an empty one when none was read yet.
     */
    public static synchronized SystemConfig getInstance() {
        if (instance == null)
            instance = new SystemConfig(EmptyConfiguration.INSTANCE);
        return instance;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    /** The product's directories, see {@link Locator#deriveDirectories(Class)}. */
    public Properties getSystemDirectories() {
        // SystemConfig.class is passed, so the library directory follows the jar this class was
        // loaded from.
        return Locator.deriveDirectories(SystemConfig.class);
    }
}
