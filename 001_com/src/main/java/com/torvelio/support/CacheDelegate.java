/*
 * Wraps one externally named class behind five cache interfaces, forwarding each call to that
 * single instance. The constructor instantiates the class once and keeps a typed reference for
 * each interface the instance implements, and null for each one it does not, so every non-null
 * field points to the same object. Callers ask the has* methods which capabilities exist before
 * calling the matching methods, because a method whose field is null throws NullPointerException.
 * Each forwarded call logs entry, and calls that return a value also log exit, both only when
 * FINER is enabled.
 */
package com.torvelio.support;

import com.torvelio.javax.cache.CacheBulk;
import com.torvelio.javax.cache.CacheIterator;
import com.torvelio.javax.cache.CacheIteratorFactory;
import com.torvelio.javax.cache.CacheLifeCycleManager;
import com.torvelio.javax.cache.CacheLoader;
import com.torvelio.javax.cache.CacheQuery;
import com.torvelio.javax.cache.CacheStore;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CacheDelegate implements CacheLoader, CacheStore,
		CacheIteratorFactory, CacheBulk, CacheLifeCycleManager {

	private static final Logger LOGGER = Logger.getLogger("com.mileren.persistent");
	/**
	 * Null when the loaded instance does not implement CacheLoader; the next four fields follow
	 * the same rule for their own interfaces.
	 */
	private final CacheLoader loader;
	private final CacheStore storer;
	private final CacheIteratorFactory iterator_factory;
	private final CacheBulk bulk;
	private final CacheLifeCycleManager lifecycle_manager;

	/**
	 * Throws the reflective exceptions when the class cannot be found or instantiated;
	 * Class.newInstance needs an accessible no-argument constructor.
	 */
	public CacheDelegate(String external_class_name)
			throws ClassNotFoundException, InstantiationException,
			IllegalAccessException {

        if (LOGGER.isLoggable(Level.FINER))
                LOGGER.entering(CacheDelegate.class.getName(), "Constructor", external_class_name);
        // One instance fills every role, so any state it holds is shared across load, store,
        // iteration, bulk and lifecycle calls.
        final Object o = ClassLoaderUtil.loadClass(external_class_name).newInstance();


		// init all external interfaces
        if (o instanceof CacheLoader)
        {
            loader = (CacheLoader) o;
        }
        else
        {
            loader = null;
        }


        if (o instanceof CacheStore)
        {
            storer = (CacheStore) o;
        }
        else
        {
            storer = null;
        }


        if (o instanceof CacheIteratorFactory)
        {
            iterator_factory = (CacheIteratorFactory) o;
        }
        else
        {
            iterator_factory = null;
        }


        if (o instanceof CacheBulk)
        {
        	bulk = (CacheBulk) o;
        }
        else
        {
            bulk = null;
        }


        if (o instanceof CacheLifeCycleManager)
        {
        	lifecycle_manager = (CacheLifeCycleManager) o;
        }
        else
        {
            lifecycle_manager = null;
        }


		// The guard keeps the summary string and its five has* checks from being built when FINER
		// logging is off.
		if (LOGGER.isLoggable(Level.FINER))
				LOGGER.finer(("\n\t " +
					"Cache Storage <" + external_class_name + "> Loaded" +
					"\n\t\t " + CacheLifeCycleManager.class.getSimpleName() + "     : " +
					(hasLifeCycleManager() ? "Implemented" : " - ") +
					"\n\t\t " + CacheLoader.class.getSimpleName() + "               : " +
					(hasLoader() ? "Implemented" : "-") +
					"\n\t\t " + CacheStore.class.getSimpleName() + "                : " +
					(hasStore() ? "Implemented" : "-") +
					"\n\t\t " + CacheIteratorFactory.class.getSimpleName() + "      : " +
					(hasIteratorFactory() ? "Implemented" : "-") +
					"\n\t\t " + CacheBulk.class.getSimpleName() + "                 : " +
					(hasBulk() ? "Implemented" : "-") +
					"\n").toString());
	}

	public boolean hasLoader() {
		return loader != null;
	}

	public boolean hasStore() {
		return storer != null;
	}

	public boolean hasIteratorFactory() {
		return iterator_factory != null;
	}

	public boolean hasBulk() {
		return bulk != null;
	}

	public boolean hasLifeCycleManager() {
		return lifecycle_manager != null;
	}

	// CacheLoader interface

	public Object load(Object key) {
        if (LOGGER.isLoggable(Level.FINER))
                LOGGER.entering(CacheDelegate.class.getName(), "CacheLoader#load", key);
        // Requires hasLoader(); with no loader this dereference throws NullPointerException, and
        // loadAll has the same precondition.
        final Object o = loader.load(key);
        if (LOGGER.isLoggable(Level.FINER))
                LOGGER.exiting(CacheDelegate.class.getName(), "CacheLoader#load", o);
        return o;
	}

	public Map loadAll(Collection keys) {
        if (LOGGER.isLoggable(Level.FINER))
                LOGGER.entering(CacheDelegate.class.getName(), "CacheLoader#loadAll", keys);
        final Map o = loader.loadAll(keys);
        if (LOGGER.isLoggable(Level.FINER))
                LOGGER.exiting(CacheDelegate.class.getName(), "CacheLoader#loadAll", o);
        return o;
	}

	// CacheStore interface

	public void erase(Object key) {
        if (LOGGER.isLoggable(Level.FINER))
                LOGGER.entering(CacheDelegate.class.getName(), "CacheStore#erase", key);
        // Requires hasStore(), as do eraseAll, store and storeAll; these return nothing, so only
        // entry is logged.
        storer.erase(key);
	}

	public void eraseAll(Collection keys) {
        if (LOGGER.isLoggable(Level.FINER))
                LOGGER.entering(CacheDelegate.class.getName(), "CacheStore#eraseAll", keys);
        storer.eraseAll(keys);
	}

	public void store(Object key, Object value) {
        if (LOGGER.isLoggable(Level.FINER))
                LOGGER.entering(CacheDelegate.class.getName(), "CacheStore#store", new Object[] { key, value } );
        storer.store(key, value);
	}

	public void storeAll(Map entries) {
        if (LOGGER.isLoggable(Level.FINER))
                LOGGER.entering(CacheDelegate.class.getName(), "CacheStore#storeAll", entries);
        storer.storeAll(entries);
	}

	// CacheIteratorFactory interface

	public CacheIterator iterator(CacheQuery query) {
        if (LOGGER.isLoggable(Level.FINER))
                LOGGER.entering(CacheDelegate.class.getName(), "CacheIteratorFactory#iterator", query);
        // Requires hasIteratorFactory(); the iterator comes from the wrapped instance and is
        // returned as is.
        final CacheIterator o = iterator_factory.iterator(query);
        if (LOGGER.isLoggable(Level.FINER))
                LOGGER.exiting(CacheDelegate.class.getName(), "CacheIteratorFactory#iterator", o);
        return o;
	}

	// CacheBulk interface

	public void store(List values) {
        if (LOGGER.isLoggable(Level.FINER))
                LOGGER.entering(CacheDelegate.class.getName(), "CacheBulk#store", values);
        // This List overload goes to the bulk interface, apart from store(key, value) on
        // CacheStore, and requires hasBulk().
        bulk.store(values);
	}

	// CacheLifeCycleManager interface

	public Properties init(String spaceName, String containerName,
			String spaceURL, Properties restrictions) {
        if (LOGGER.isLoggable(Level.FINER))
                LOGGER.entering(CacheDelegate.class.getName(), "CacheLifeCycleManager#init", new Object[] { containerName, spaceURL, restrictions } );
        // Requires hasLifeCycleManager(), as do shutdown and dropTable; the Properties from the
        // wrapped instance are returned as is.
        final Properties o = lifecycle_manager.init(spaceName, containerName, spaceURL, restrictions);
        if (LOGGER.isLoggable(Level.FINER))
                LOGGER.exiting(CacheDelegate.class.getName(), "CacheLifeCycleManager#init", o);
        return o;
	}

	public void shutdown() {
        if (LOGGER.isLoggable(Level.FINER))
                LOGGER.entering(CacheDelegate.class.getName(), "CacheLifeCycleManager#shutdown");
        lifecycle_manager.shutdown();
	}

	public void dropTable(String typeName) {
        if (LOGGER.isLoggable(Level.FINER))
                LOGGER.entering(CacheDelegate.class.getName(), "CacheLifeCycleManager#dropTable");
        lifecycle_manager.dropTable(typeName);
	}
}
