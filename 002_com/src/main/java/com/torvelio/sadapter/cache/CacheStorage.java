/*
 * Loads a storage class by name, creates one instance and exposes it through five cache
 * interfaces: loader, store, iterator factory, bulk and life-cycle manager. The constructor tests
 * the instance against each interface. It keeps a typed reference for each interface the instance
 * implements and leaves the others null, and the can* methods report which references are set.
 * Every interface method logs entry at FINER and forwards the call to the matching reference;
 * where a value is returned, it also logs the exit with that value. Callers should check the
 * matching can* method first, because a call on an interface the instance lacks dereferences a
 * null field.
 */
package com.torvelio.sadapter.cache;

import com.torvelio.javax.cache.CacheBulk;
import com.torvelio.javax.cache.CacheIterator;
import com.torvelio.javax.cache.CacheIteratorFactory;
import com.torvelio.javax.cache.CacheLifeCycleManager;
import com.torvelio.javax.cache.CacheLoader;
import com.torvelio.javax.cache.CacheQuery;
import com.torvelio.javax.cache.CacheStore;
import com.torvelio.support.ClassLoaderUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CacheStorage implements CacheLoader, CacheStore, 
	CacheIteratorFactory, CacheBulk, CacheLifeCycleManager {

	private static final Logger _logger = Logger.getLogger("com.mileren.persistent");

	/**
	 * Each of these five references is either the loaded instance cast to that interface, or null
	 * when the instance does not implement it.
	 */
	private final CacheLoader _saCacheLoader;
	private final CacheStore _saCacheStore;
	private final CacheIteratorFactory _saCacheIteratorFactory;
	private final CacheBulk _saCacheBulk;
	private final CacheLifeCycleManager _saCacheLifeCycleManager;
	
	/**
	 * className must name a class that ClassLoaderUtil can load and that has an accessible
	 * no-argument constructor; lookup and instantiation errors pass to the caller unchanged.
	 */
	protected CacheStorage(String className)
					throws ClassNotFoundException, InstantiationException,
							IllegalAccessException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CacheStorage.class.getName(), "Constructor", className);
		}

		// Only one instance is created, and all non-null references point to it, so one object
		// serves every interface it implements.
		Class clazz = ClassLoaderUtil.loadClass(className);
		Object saStorage =  clazz.newInstance();
		
		if (saStorage instanceof CacheLoader)
			_saCacheLoader = (CacheLoader)saStorage;
		else _saCacheLoader = null;
		
		if (saStorage instanceof CacheStore)
			_saCacheStore = (CacheStore)saStorage;
		else _saCacheStore = null;
		
		if (saStorage instanceof CacheIteratorFactory)
			_saCacheIteratorFactory = (CacheIteratorFactory)saStorage;
		else _saCacheIteratorFactory = null;
		
		if (saStorage instanceof CacheBulk)
			_saCacheBulk = (CacheBulk)saStorage;
		else _saCacheBulk = null;
		
		if (saStorage instanceof CacheLifeCycleManager)
			_saCacheLifeCycleManager = (CacheLifeCycleManager) saStorage;
		else _saCacheLifeCycleManager = null;
				
		// Lists, for each of the five interfaces, whether the loaded class implements it.
		if (_logger.isLoggable(Level.FINER)) {
			_logger.finer(
				new StringBuffer()					
					.append("\n\t Cache Storage <").append(className).append("> Loaded")
					.append("\n\t\t ").append(CacheLifeCycleManager.class.getSimpleName()).append("     : ").append(canManageLifeCycle() ? "Implemented" : " - ")
					.append("\n\t\t ").append(CacheLoader.class.getSimpleName()).append("               : ").append(canLoad() ? "Implemented" : "-")
					.append("\n\t\t ").append(CacheStore.class.getSimpleName()).append("                : ").append(canStore() ? "Implemented" : "-")
					.append("\n\t\t ").append(CacheIteratorFactory.class.getSimpleName()).append("      : ").append(canIterate() ? "Implemented" : "-")
					.append("\n\t\t ").append(CacheBulk.class.getSimpleName()).append("                 : ").append(canBulk() ? "Implemented" : "-").append("\n")
					.toString());
		}
	}
	
	/**
	 * Each can* method tells whether the matching delegate exists; the forwarding methods below do
	 * not check this themselves.
	 */
	public boolean canLoad() {
		return _saCacheLoader != null;
	}

	public boolean canStore() {
		return _saCacheStore != null;
	}

	public boolean canIterate() {
		return _saCacheIteratorFactory != null;
	}

	public boolean canBulk() {
		return _saCacheBulk != null;
	}
	
	public boolean canManageLifeCycle() {
		return _saCacheLifeCycleManager != null;
	}

	/** implementation of CacheLoader ********************************/
	public Object load(Object key) {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CacheStorage.class.getName(), "CacheLoader#load", key);
		}

		// Returns exactly what the delegate returns.
		Object result = _saCacheLoader.load(key);

		if (_logger.isLoggable(Level.FINER)) {
			_logger.exiting(CacheStorage.class.getName(), "CacheLoader#load", result);
		}

		return result;
	}

	public Map loadAll(Collection keys) {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CacheStorage.class.getName(), "CacheLoader#loadAll", keys);
		}

		Map result = _saCacheLoader.loadAll(keys);
	
		if (_logger.isLoggable(Level.FINER)) {
			_logger.exiting(CacheStorage.class.getName(), "CacheLoader#loadAll", result);
		}

		return result;
	}

	/** implementation of CacheStore ********************************/
	public void erase(Object key) {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CacheStorage.class.getName(), "CacheStore#erase", key);
		}

		// Void operations log only the entry, since there is no result to log on exit.
		_saCacheStore.erase(key);
	}

	public void eraseAll(Collection keys) {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CacheStorage.class.getName(), "CacheStore#eraseAll", keys);
		}
		
		_saCacheStore.eraseAll(keys);
	}

	public void store(Object key, Object value) {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CacheStorage.class.getName(), "CacheStore#store", new Object[] {key, value});
		}
		
		_saCacheStore.store(key, value);
	}

	public void storeAll(Map map) {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CacheStorage.class.getName(), "CacheStore#storeAll", map);
		}
		
		_saCacheStore.storeAll(map);
	}
	
	/** implementation of CacheIteratorFactory */
	public CacheIterator iterator(CacheQuery query) {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CacheStorage.class.getName(), "CacheIteratorFactory#iterator", query);
		}
		
		CacheIterator result = _saCacheIteratorFactory.iterator(query);
		
		if (_logger.isLoggable(Level.FINER)) {
			_logger
					.exiting(CacheStorage.class.getName(), "CacheIteratorFactory#iterator", result);
		}
		
		return result;
	}
	
	/** implementation of CacheBulk ********************************/
	public void store(List<CacheBulk.BulkEntry> bulk) {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CacheStorage.class.getName(), "CacheBulk#store", bulk);
		}
		
		_saCacheBulk.store(bulk);
	}

	/** implementation of CacheLifeCycleManager *****************************/
	public Properties init(String dbURL, String user, String password,
			Properties connectionProperties) {
		if (_logger.isLoggable(Level.FINER)) {
			// The password is logged as asterisks and dbURL is left out of the log, though the
			// delegate receives both unchanged.
			_logger.entering(CacheStorage.class.getName(), "CacheLifeCycleManager#init", new Object[] {user, "********", connectionProperties});
		}
		
		// The Properties from the delegate are returned as they are and logged on exit.
		Properties result = _saCacheLifeCycleManager.init(dbURL, user, password, connectionProperties);
		
		if (_logger.isLoggable(Level.FINER)) {
			_logger.exiting(CacheStorage.class.getName(), "CacheLifeCycleManager#init", result);
		}
		
		return result;
	}

	public void shutdown() {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CacheStorage.class.getName(), "CacheLifeCycleManager#shutdown");
		}
		
		_saCacheLifeCycleManager.shutdown();
	}

	public void dropTable(String tableName) {
		if (_logger.isLoggable(Level.FINER)) {
			// Only the method name is logged here, not the table name.
			_logger.entering(CacheStorage.class.getName(), "CacheLifeCycleManager#dropTable");
		}
		
		_saCacheLifeCycleManager.dropTable(tableName);
	}
	
}
