package com.torvelio.javax.cache;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Cache represents a memory space for keeping objects.<br/> 
 * Cache already populated with transient information or even with
 * persistent information. Cache may get data from cache loader
 */
public interface Cache extends Map
{
    /**
     * Returns a read-only map based on the collection of keys passed as argument.
     * If there are no mappings for the keys in memory. this call
     * load them from a cache loader/store.
     *
     * @param keys  Collection of keys to retrieve. 
     * @return Map object. 
     * @throws CacheException in case of any exception while getting from cache loader
     */    	
	Map getAll(Collection keys) throws CacheException;
	
	/**
     * Loads corresponding value to the key from a cache loader/store.
     * This method, do nothing if matching value is not found in cloader/store.
     * 
     * @param key
     * @throws CacheException in case of any exception while loading the object
     */
	void load(Object key) throws CacheException;
	
    /**
     * Loads corresponding values to the keys from a cache loader/store.
     * This method, do nothing if matching values not are found in cloader/store.
     * 
     * @param keys 
     * @throws CacheException in case of any exception while loading the objects
     */
	void loadAll(Collection keys) throws CacheException;
	
    /**
     * Returns a Set view of the keys, which is backed by the map. 
     * Note: the set can be stale, however it doesn't contain duplicates! 
     * @return the Set view of the keys contained in the cache. 
     */
	Set keySet();

	/**
     * Returns a Collection view of the values contained in the cache.  
     * Note that the values collection doesn't contain duplicates, 
     * however some values may not be able to be retrieved at this present moment. 
     *
     * @return the Collection view of the values contained in this map 
     */
	Collection values();

	/**
     * Returns a Set view of the entries contained in the map. Note: the set can be stale  
     * and can't be dynamically updated.  
     *
     * @return a Set view of the entries contained in the map 
     */
	Set entrySet();
	
	/**
     * Compares the specified Object with this Map for equality. Returns true if the given Object is also a Map
     * and the two Maps represent the same mappings. 
     * More formally, two Maps t1 and t2 represent the same mappings if t1.entrySet().equals(t2.entrySet()). 
     * This ensures that the
     * equals method works properly across different implementations of the Map interface. 
     *
     * @param object  Object to be compared for equality with this Map. 
     * @return true if the specified Object is equal to this Map 
     */
    boolean equals(Object object);

    /**
     * Returns the hash code value for this Map. Note: unlike results of map.entrySet().hashCode(), 
     * the hash code value which is returned by this method is not calculated - so expect it to be random.  
     * Not that the hash code may be not valid and should not be trusted, if the size of the map is unlimited.
     *
     * @return the hash code value for this Map. 
     */
    int hashCode();

    
	/**
     * Returns true if key found in cache.
     *
     * @param key  key to locate 
     * @return true if key found 
     */
    boolean containsKey(Object key);
	
    /**
     * Returns true if value found in cache.
     *
     * @param value  value to locate 
     * @return true if value found 
     */
    boolean containsValue(Object value);

    
	/**
     * Returns the value for the given key. Note that <code>null</code> is a valid value. 
     *
     * @param key  key to use to get the value. 
     * @return the value mapped to the key. 
     */
    Object get(Object key);

    /**
     * Returns the cache entry object for the given key.
     *
     * @param key  key to use to get the cache entry. 
     * @return the cache entry mapped to the key. 
     */
    CacheEntry getCacheEntry(Object key);
    
	/**
     * Stores the value in cache.
     *
     * @param key 
	 * @param value to cache 
	 */
    Object put(Object key, Object value);

    
	/**
     * Removes the key and its corresponding value from cache. 
     *
     * @param key  to remove 
     * @return the value mapped to the key. 
     */
    Object remove(Object key);

        
    /**
     * Returns true if the cache contains no elements. 
     *
     * @return true if this Map contains no elements 
     */
    boolean isEmpty();
    
    /**
     * Returns the number of elements in the cache.<br/>
     * Note: The method is defined to return an int, not a long. 
     * Unlimited number of elements may be present in the cache, 
     * this call is not able to represent it properly.
     * 
     * @return the number of elements this cache contains 
     */
    int size();
    

    /**
     * Removes all mappings from this cache. 
     */
    void clear();
    

	/**
     * Copies all the mappings from the specified Map to this cache. 
     * These mappings will replace any mappings that this Map had for any of the keys in the given map. 
     * 
     * @param map  Map to copy into this cache 
     */
    void putAll(Map map );

    /**
     * Removes given key from cache, forcing Cache Implementation to evict any in 
     * memory copies of entity. If the key is not in cache an exception is not thrown.
     * 
     * @param key
     * @return true if key was evicted 
     */
	boolean evict(Object key);

	/**
     * Peek a value object from the cache without updating the last-touch time.
     *  
     * @param key key of the object to return
     * @return the value object in the cache which matches the key, 
     * null if no value found.
     */
    Object peek(Object key);

    /**
     * Add listener to cache.
     * 
     * @param cacheListener
     */
	void addListener(CacheListener cacheListener);
	
	/**
     * Remove listener from cache.
     * 
     * @param cacheListener
     */
	void removeListener(CacheListener cacheListener);
}
