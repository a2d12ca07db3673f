package com.torvelio.javax.cache;

import java.util.Properties;

/**
 * Interface for Cache and Space to support the supports-inheritance and supports-versioning properties
 * 
 * 
 */
public interface CacheLifeCycleManager
{
    /**
     * This method is called during Cache/Space initialization and is used to get indication about the values of
     * supports-versioning property.
     * 
     * @return properties that were not consumed.
     * 
     */
    Properties init(String dbURL, String user, String password, Properties properties);

    /**
     * Names of the life cycle properties.
     */
    static interface LifeCycleProperty
    {
        /**
         * Property keys that init may find in its Properties argument. An implementation that acts
         * on one should leave it out of the returned Properties.
         */
        String SUPPORTS_VERSIONING = "supports-versioning";
        String SUPPORTS_INHERITANCE = "supports-inheritance";
    }

    /**
     * Called during the Cache/Space shutdown.
     */
    void shutdown();

    /**
     * Drops the table of the given class.
     * 
     * @param name
     *            name of the table.
     */
    void dropTable(String name);
}
