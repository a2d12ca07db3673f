/*
 * Singleton finder that turns space URLs into map-style caches on top of SpaceFinder. The static
 * find overloads parse the URLs with prepareUrl, take the custom properties of the last URL and
 * call internalFind on the single instance. _find obtains the space, from the superclass lookup
 * when none is given, and wraps it: with useLocalCache=true in a MapCache configured from
 * properties under "<spaceName>_DCache", otherwise in a GSMapImpl. main finds a cache from a
 * command-line URL.
 */
package com.torvelio.map;

import com.torvelio.core.Constants;
import com.torvelio.core.IJSpace;
import com.torvelio.core.client.FinderException;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.core.client.cache.map.MapCache;
import com.torvelio.javax.cache.EvictionStrategy;
import com.torvelio.kernel.log.JProperties;
import com.torvelio.map.eviction.AbstractEvictionStrategy;
import com.torvelio.map.eviction.NoneEvictionStrategy;
import com.torvelio.support.ClassLoaderUtil;
import com.sun.jini.start.LifeCycle;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A cache finder.
 */

public class CacheFinder extends SpaceFinder {
    // //////////////////////////////////////////////////////
    /**
     * The only instance. *
     */
    static private CacheFinder instance;
    static {
        // Created eagerly; every static find goes through this one instance.
        instance = new CacheFinder();
    }

    /**
     * Make constructor private to avoid object instantiation
     */
    private CacheFinder() {}

    /**
     * The cast on null picks the (String, Properties) overload instead of the (String, IJSpace)
     * one.
     */
    static public Object find(String clusteredURL) throws FinderException {
        return find(clusteredURL, (Properties) null);
    }

    /**
     * Finds a cache for the given url list.
     */
    static public Object find(String[] urlList) throws FinderException {
        SpaceURL[] urls = prepareUrl(urlList, null);
        // Properties come from the last URL only; with three URLs, urls[2] supplies them for all.
        Properties props = urls[urls.length - 1].getCustomProperties();
        return instance.internalFind(urls, null, props);
    }

    /**
     * Finds a cache for the given url and properties.
     */
    static public Object find(String url, Properties props) throws FinderException {
        SpaceURL[] urls = prepareUrl(url, props);
        // The caller's props are replaced by the parsed URL's custom properties, so they reach
        // internalFind only through prepareUrl.
        props = urls[urls.length - 1].getCustomProperties();
        return instance.internalFind(urls, null, props);
    }

    /**
     * Finds a cache for the given url on top of the given space.
     */
    static public Object find(String url, IJSpace space) throws FinderException {
        // Passing a space makes _find skip the superclass lookup and only load cache
        // configuration.
        SpaceURL[] urls = prepareUrl(url, null);
        Properties props = urls[urls.length - 1].getCustomProperties();
        return instance.internalFind(urls, space, props);
    }

    // **************************************************************************
    // Internal below
    // **************************************************************************

    /**
     * 
     * @return a MapCache if useLocalCache is set to true, otherwise a GSMapImpl.
     */
    @Override
    public final Object _find(SpaceURL proxyURL, IJSpace result, Properties props, LifeCycle notify)
            throws FinderException {

        try {
            // Defaults to "false", so a URL without the flag takes the GSMapImpl branch.
            String useLocalCache = proxyURL.getProperty("useLocalCache",
                    Boolean.FALSE.toString());
            
            // in case of reference cache scenario or client side cache scenario
            // we set lease = 0 as default
            if (proxyURL.getProperty("NOWriteLease") == null)
                proxyURL.setProperty("NOWriteLease", Boolean.TRUE.toString());

            // NOWriteLease has already been defaulted to true in the URL; a space found here is
            // also switched to NOWriteLease mode, while a supplied space only gets its cache
            // config loaded.
            if (result == null) {
                result = (IJSpace) super._find(proxyURL,
                                                 result, props, notify);                
                result.setNOWriteLeaseMode(true);
            } else {
                loadCacheConfig(proxyURL, result, props);
            }

            String spaceName = result.getName();
            // For a space named "mySpace" this gives "mySpace_DCache", the name every property
            // lookup below uses.
            String cacheName = spaceName + "_DCache";

            // Case is ignored, so "TRUE" or "True" also select MapCache.
            if (useLocalCache.equalsIgnoreCase(Boolean.TRUE.toString())) {
                // Defaults when unset: put-first true, multicast-notify false, compression 0,
                // versioned false; Boolean.valueOf yields false for any text other than "true" in
                // any case.
                boolean putFirst = Boolean.valueOf(JProperties.getSpaceProperty(cacheName,
                                                                                   "dist-cache.put-first",
                                                                                   "true"));
                boolean multicastNotify = Boolean.valueOf(JProperties.getSpaceProperty(cacheName,
                                                                                          "dist-cache.multicast-notify",
                                                                                          "false"));
                // A non-numeric value throws NumberFormatException, which the outer catch wraps
                // into a FinderException.
                int compression = Integer.valueOf(JProperties.getSpaceProperty(cacheName,
                                                                                    "dist-cache.compression",
                                                                                    "0"));

                boolean versioned = Boolean.valueOf(JProperties.getSpaceProperty(cacheName,
                                                                                      "dist-cache.versioned",
                                                                                      "false"));

                EvictionStrategy evictionStrategy;

                try {
                    String evictionStrategyClassName = JProperties.getSpaceProperty(cacheName,
                                                                                       "dist-cache.eviction-strategy",
                                                                                       "com.torvelio.map.eviction.FIFOEvictionStrategy");
                    // Defaults to the FIFO strategy; newInstance needs an accessible no-arg
                    // constructor, and only ClassNotFoundException falls back below, other
                    // failures go to the outer catch.
                    Class evictionStrategyClass = ClassLoaderUtil.loadClass(evictionStrategyClassName);
                    evictionStrategy = (EvictionStrategy) evictionStrategyClass.newInstance();
                    
                    // if the evictionStrategy is an AbstractEvictionStrategy,
                    // initiate the eviction batch size from the space properties 
                    if (evictionStrategy instanceof AbstractEvictionStrategy){
                    	String evictionBatchSizeVal = JProperties.getSpaceProperty(cacheName,
                                "engine.memory_usage.eviction_batch_size",
                                "500");
                        // Default 500; applied only when the strategy extends
                        // AbstractEvictionStrategy.
                        int evictionBatchSize = Integer.parseInt(evictionBatchSizeVal);
                        ((AbstractEvictionStrategy)evictionStrategy).setBatchSize(evictionBatchSize);
                    }
                    

                } catch (ClassNotFoundException ex) {
                    Logger logger = Logger.getLogger("com.mileren.client");
                    if (logger.isLoggable(Level.WARNING))
                        logger.log(Level.WARNING,
                                   "Failed to find eviction strategy implementation using NoneEvictionStrategy.",
                                   ex);
                    // An unknown class name leaves the cache without eviction rather than failing
                    // the find.
                    evictionStrategy = new NoneEvictionStrategy();
                }

                // Default 100000 entries when the property is unset.
                int cacheSize = Integer.valueOf(JProperties.getSpaceProperty(cacheName,
                                                                                  "engine.cache_size",
                                                                                  "100000"));

                int lockingType;

                // An updateMode given in the URL overrides the dist-cache.update-mode property and
                // its Constants default.
                String updateMode = proxyURL.getProperty("updateMode");

                if (updateMode == null) // try to find in client properties
                    lockingType = Integer.valueOf(JProperties.getSpaceProperty(cacheName,
                                                                     "dist-cache.update-mode",
                                                                     Constants.DCache.UPDATE_MODE_DEFUALT)).intValue();
                else
                // the client sent it in the url
                {
                    // Must be an integer string; otherwise the NumberFormatException becomes a
                    // FinderException.
                    lockingType = Integer.valueOf(updateMode).intValue();
                }

                // Keeps the space's optimistic locking in step with the versioned flag handed to
                // MapCache.
                result.setOptimisticLocking(versioned);
               
                return new MapCache(result,
                                     versioned,
                                     lockingType,
                                     evictionStrategy,
                                     multicastNotify,
                                     putFirst,
                                     cacheSize,
                                     compression,
                                     proxyURL.getURL());

            } // end useLocalCache equalsIgnoreCase
            else {

                // The value read here, default 0, is passed to GSMapImpl as its second constructor
                // argument.
                int fetchSize = Integer.valueOf(JProperties.getSpaceProperty(cacheName,
                                                                                  "dist-cache.compression",
                                                                                  "0"));

                
                return new GSMapImpl(result, fetchSize);
            }
        } catch (FinderException fe) {
            // Rethrown as is so it is not wrapped twice; any other exception is wrapped keeping
            // its message as cause text.
            throw fe;

        } catch (Exception e) {
            throw new FinderException(e.getMessage(), e);
        }
    }

    /**
     * Loads the cache configuration properties for the given space.
     */
    @Override
    public Object initCacheProperties(IJSpace space, Properties props, SpaceURL url)
            throws Exception {
        // Returns the same space it was given, after its cache configuration is loaded.
        loadCacheConfig(url, space, props);

        return space;
    }

    static public void main(String[] args) throws FinderException {
        // With no arguments, usage is printed and the process exits with -1; otherwise only the
        // first argument is used and the found cache is discarded.
        if (args.length <= 0) {
            SpaceURLParser.printUsage();
            System.exit(-1);
        }

        find(args[0]);
    }

}
