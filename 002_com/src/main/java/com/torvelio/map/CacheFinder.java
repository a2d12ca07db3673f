package com.torvelio.map;

import com.mileren.client.cache.AbstractSpaceCache;
import com.torvelio.core.Constants;
import com.torvelio.core.IJSpace;
import com.torvelio.core.client.FinderException;
import com.torvelio.core.client.ISpaceProxy;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.core.client.cache.map.MapCache;
import com.torvelio.javax.cache.EvictionStrategy;
import com.torvelio.support.ClassLoaderUtil;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.log.JProperties;
import com.torvelio.map.eviction.AbstractEvictionStrategy;
import com.torvelio.map.eviction.NoneEvictionStrategy;
import com.sun.jini.start.LifeCycle;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This finder creates a map cache on top of a space. The returned
 * Object is either a {@link com.torvelio.core.client.cache.map.MapCache} or a {@link com.torvelio.map.GSMapImpl}.
 * 
 */
public class CacheFinder extends SpaceFinder{

	/** singleton interface */
	private static CacheFinder cacheFinder = new CacheFinder();

	/** 
	 * private constructor - to enforce Singleton 
	 */
	private CacheFinder() { }

	/**
	 * Locates the specified <code>Space</code> and creates a map cache on it.
	 * 
	 * @param url
	 *            the <code>String</code> representation of the URL of the <code>Space</code>
	 *            requested. example: //host:port/local-container/mySpace <br>
	 *            SpaceURL-specific options can be specified.
	 * 
	 * @return a {@link com.torvelio.core.client.cache.map.MapCache} or a {@link com.torvelio.map.GSMapImpl} reference.
	 * 
	 * @throws FinderException
	 *             if an error occurs trying to locate the <code>Space</code>.
	 */
	public static Object find(String url) throws FinderException {
		// Delegates with no custom properties.
		return find(url, (Properties) null);
	}

	/**
	 * Locates a <code>Space</code> from the given array of URLs and creates a map cache on it.
	 * 
	 * @param urlArray
	 *            the <code>String</code> representation of an array of URLs. Format:
	 *            //host:port/local-container/mySpace . SpaceURL-specific options can also be
	 *            specified.
	 * 
	 * @return a {@link com.torvelio.core.client.cache.map.MapCache} or a {@link com.torvelio.map.GSMapImpl} reference.
	 *  
	 * @throws FinderException
	 *             if an error occurs trying to locate the <code>Space</code>.
	 */
	public static Object find(String[] urlArray) throws FinderException {
		// Assumes prepareUrl returns at least one URL. Only the last URL's custom properties are
		// passed on.
		SpaceURL[] spaceURLArray = prepareUrl(urlArray, null);
		/* get the last custom properties */
		Properties props = spaceURLArray[spaceURLArray.length - 1].getCustomProperties();
		return cacheFinder.internalFind(spaceURLArray, null ,props);
	}

	/**
	 * Locates the specified <code>Space</code> and creates a map cache on it.
	 * 
	 * @param url
	 *            the <code>String</code> representation of this URL. format: //host:port/local-container/mySpace. <br>
	 *            The <code>spaceURL</code> options can be specified together with the URL, as
	 *            name-value pairs. For example:
	 * <pre>
	 *            "/./mySpace?locators=host1:port1,host2:port2&secured=true"
	 * </pre>
	 * 
	 * @param customProperties
	 *            Custom Properties, such as login, password, timeout, etc.
	 * 
	 * @return a {@link com.torvelio.core.client.cache.map.MapCache} or a {@link com.torvelio.map.GSMapImpl} reference.
	 *  
	 * @throws FinderException
	 *             if an error occurs trying to locate the <code>Space</code>.
	 */
	public static Object find(String url, Properties customProperties) throws FinderException {
		// Only the custom properties of the last URL in the prepared array are passed to
		// internalFind.
		SpaceURL[] spaceURLArray = prepareUrl(url, customProperties);
		/* get the last custom properties */
		Properties props = spaceURLArray[spaceURLArray.length - 1].getCustomProperties();
		return cacheFinder.internalFind(spaceURLArray, null, props);
	}

	/**
	 * Creates a cache instance on the existing Space.
	 * 
	 * @param url
	 *            the <code>String</code> representation of this
	 *            URL. format: //host:port/local-container/mySpace. SpaceURL options can be specified as Custom Properties for
	 *            the Space<br>.
	 *            
	 * @param space 
	 * 			  IJspace instance
	 * 
	 * @return a {@link com.torvelio.core.client.cache.map.MapCache} or a {@link com.torvelio.map.GSMapImpl} reference.
	 *  
	 * @throws FinderException
	 *             if an error occurs trying to locate the <code>Space</code>.
	 */
	public static Object find(String url, IJSpace space) throws FinderException {
		// The given space is used as it is, so no lookup is done. Custom properties come only from
		// the URL.
		SpaceURL[] spaceURLArray = prepareUrl(url, null);
		/* get the last custom properties */
		Properties props = spaceURLArray[spaceURLArray.length - 1].getCustomProperties();
		return cacheFinder.internalFind(spaceURLArray, space , props);
	}

	/**
	 * Locates the specified <code>Space</code> using the space finder URL
	 * and creates a map cache on it.
	 * 
	 * @param spaceURL 
	 * 		  the <code>SpaceURL</code> object, representing the URL of the 
	 * 		  <code>Space</code> requested. example: //host:port/local-container/mySpace
	 * 
	 * @param spaceRef 
	 * 		  the Space's reference. If it is not null, it is used 
	 * 		  instead of looking up a <code>Space</code>.
	 * 
	 * @param lifeCycle 
	 * 		  the life cycle passed on to the space lookup.
	 * 
	 * @return a {@link com.torvelio.core.client.cache.map.MapCache} or a {@link com.torvelio.map.GSMapImpl} reference.
	 *  
	 * @throws FinderException
	 *             if an error occurs trying to locate the <code>Space</code>.
	 */
	public static Object find(SpaceURL spaceURL,
			IJSpace spaceRef,
			LifeCycle lifeCycle)
	throws FinderException {
		// Skips prepareUrl and calls _find directly, using the URL object's own custom properties.
		return cacheFinder._find(spaceURL, spaceRef, spaceURL.getCustomProperties(), lifeCycle);
		
	}

	/* (non-Javadoc)
	 * @see com.torvelio.core.client.SpaceFinder#_find(com.torvelio.core.client.SpaceURL, com.torvelio.core.IJSpace, java.util.Properties, com.sun.jini.start.LifeCycle)
	 */
	protected final Object _find(SpaceURL su,
								IJSpace spaceRef,
								Properties customProperties,
								LifeCycle lifecycle) throws FinderException {
		
		try {									
			
			// This is read before any lookup. Only a case-insensitive "true" selects MapCache; any
			// other value gives GSMapImpl.
			String useLocalCache = su.getProperty("useLocalCache", String.valueOf(false));
			
			/* default to no write lease unless specified. */
			String noWriteLeasePropStr = su.getProperty("NOWriteLease");
			// An explicit NOWriteLease value in the URL is kept. It is set to true only when
			// absent, before su reaches the lookup below.
			if (noWriteLeasePropStr == null)
				su.setProperty("NOWriteLease", Boolean.TRUE.toString());

			
			// A space found by lookup is always switched to no-write-lease mode, even if the URL
			// set NOWriteLease to false.
			if (spaceRef == null) {
				// create new space instance
				spaceRef = (IJSpace)super._find(su, spaceRef, customProperties, lifecycle);
				spaceRef.setNOWriteLeaseMode(true);
			}
			else {
				
				
				/*
				 * loads local space properties, 
				 * updates the space proxy's space config props. */
				final String containerName = spaceRef.getContainer().getName();
				// A space reference that was passed in only gets its cache config loaded. Its
				// write-lease mode is left unchanged.
				loadCacheConfig(su, spaceRef, containerName, customProperties);
			}
		
			/* Name of the distributed cache space used to look up its properties */
			final String dCacheSpaceName =spaceRef.getName() + "_DCache";
			final String containerName = spaceRef.getContainer().getName();
			final String cacheSpaceFullName = JSpaceUtilities.createFullSpaceName(containerName, dCacheSpaceName);
			
			if (useLocalCache.equalsIgnoreCase(Boolean.TRUE.toString())){
				boolean putFirst = true;
				// Defaults to true when the property is not set.
				putFirst = Boolean.parseBoolean(JProperties.getSpaceProperty(cacheSpaceFullName, "dist-cache.put-first", String.valueOf(putFirst)));
				
				boolean multicastNotify = Boolean.parseBoolean(JProperties.getSpaceProperty(cacheSpaceFullName, "dist-cache.multicast-notify", String.valueOf(false)));
				
				// The value must be an integer. A NumberFormatException ends up wrapped in a
				// FinderException by the outer catch.
				int compression = Integer.parseInt(JProperties.getSpaceProperty(cacheSpaceFullName, "dist-cache.compression", "0"));
				
				
				/*
				 * Uses optimistic locking/ uses long version in object lookup 
				 */
				boolean optimisticLocking = Boolean.valueOf(JProperties.getSpaceProperty(cacheSpaceFullName, "dist-cache.versioned", "false")).booleanValue();
	            
				EvictionStrategy evictionStrategy = null;
				try {
					//load the class eviction policy
					// Set eviction strategy implementation and batch size
					String evictionStrategyName = JProperties.getSpaceProperty(cacheSpaceFullName, "dist-cache.eviction-strategy", "com.torvelio.map.eviction.FIFOEvictionStrategy");
	
	 				// The strategy class is loaded by name and built with its no-argument
	 				// constructor. Only ClassNotFoundException falls back below. Instantiation
	 				// errors and ClassCastException reach the outer catch and become a
	 				// FinderException.
	 				evictionStrategy = (EvictionStrategy)ClassLoaderUtil.loadClass(evictionStrategyName).newInstance();
	 				// The batch size (default 500) is applied only to AbstractEvictionStrategy
	 				// subclasses. Other strategies ignore it.
	 				if (evictionStrategy instanceof AbstractEvictionStrategy) {
	 					String evictionBatchSize = JProperties.getSpaceProperty(cacheSpaceFullName, 
	 																		 "engine.memory_usage.eviction_batch_size", 
	 																		 "500");
	 					((AbstractEvictionStrategy)evictionStrategy).setBatchSize(Integer.parseInt(evictionBatchSize));
	 				}
				} catch (ClassNotFoundException e) {
					Logger logger = Logger.getLogger("com.mileren.common.spacefinder");
					
					if (logger.isLoggable(Level.WARNING))
						logger.log(Level.WARNING, "Failed to find eviction strategy implementation using NoneEvictionStrategy.", e);
					evictionStrategy = new NoneEvictionStrategy();
				}
				
				
				// Defaults to 100000 when not configured.
				int cacheSize = Integer.parseInt(JProperties.getSpaceProperty(cacheSpaceFullName, "engine.cache_size", "100000"));
				/* checks for update mode */
				String updateModeTmp = su.getProperty("updateMode");
				/*
				 * The update mode given in the URL overrides the space configuration
				 */
				int updateMode = updateModeTmp == null? 
						Integer.parseInt(JProperties.getSpaceProperty(cacheSpaceFullName, "dist-cache.update-mode", Constants.DCache.UPDATE_MODE_DEFUALT)):
						Integer.parseInt(updateModeTmp);
				
				
				// The proxy and the MapCache get the same optimistic-locking flag, so they agree
				// on versioned lookups.
				spaceRef.setOptimisticLocking(optimisticLocking);
				
				return new MapCache(spaceRef, optimisticLocking, updateMode, evictionStrategy,
								multicastNotify, putFirst, cacheSize, compression, su.getURL());
			}
			else {
				/* No local cache requested: a plain map over the space. */
	            int compression = Integer.parseInt(JProperties.getSpaceProperty(cacheSpaceFullName, "dist-cache.compression", "0"));
	            // Compression is read from the same property as in the local-cache branch.
	            return new GSMapImpl(spaceRef, compression);
			}
		} catch(FinderException fe) {
			// Rethrown as is, so it is not wrapped a second time below.
			throw fe;
		} catch (Exception ex) {
			// Any other failure, including number parsing errors, becomes a FinderException that
			// keeps the original as its cause.
			throw new FinderException(ex.toString(), ex);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.torvelio.core.client.SpaceFinder#initCacheProperties(com.torvelio.core.client.ISpaceProxy, java.util.Properties, com.torvelio.core.client.SpaceURL)
	 */
	protected Object initCacheProperties(final ISpaceProxy spaceRef, final Properties customProperties, final SpaceURL su) throws Exception {
		// Loads the cache config into the proxy's space config and returns the same proxy.
		final String containerName = spaceRef.getContainer().getName();
		//fill the space config props
		loadCacheConfig(su, spaceRef, containerName, customProperties);
		return spaceRef;
	}


	
	/**
	 * Main method.
	 * @param args
	 */
	public static void main(String[] args) throws FinderException {
		// With no arguments, prints the URL usage and exits without a lookup.
		if (args.length <= 0) {
			SpaceURLParser.printUsage();
			return;
		}
		
		// Only the first argument is used as the URL.
		Object map = CacheFinder.find(args[0]);
		if (map != null) {
			final Logger logger = Logger.getLogger("com.mileren.common.spacefinder");
			// Nothing is logged unless FINE is enabled for the spacefinder logger.
			if (logger.isLoggable(Level.FINE)){
				if (map instanceof IJSpace){
					logger.log(Level.FINE, "Found space: " + map + " using this SpaceURL: " + ((IJSpace)map).getFinderURL() + ". \n " +
							"The found space initialized using this SpaceURL: " + 
										((IJSpace)map).getURL());
				}
				else if (map instanceof AbstractSpaceCache) {
		
					((AbstractSpaceCache)map).getFinderURL();
					
					logger.log(Level.FINE, "Found space: " + map);
				}
			}
		}
	}
}
