package com.torvelio.support;

import com.torvelio.examples.benchmark.IMapDriver;
import com.torvelio.map.IMap;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Map driver that delegates to the local {@link IMap} obtained from the {@link BenchmarkConfig}.
 */
public class DefaultMapDriver implements IMapDriver {

    /**
     * Static, so it is shared by all instances. Each init overwrites it, and every driver then
     * uses the map of the last config initialized.
     */
    public static IMap map;
    public BenchmarkConfig config;

    /**
     * @see IMapDriver#init(BenchmarkConfig)
     */
    public Object init(BenchmarkConfig config) throws Exception {
        // init must run before any other method; until then map and config may be null.
        this.config = config;
        DefaultMapDriver.map = this.config.localMap;
        return map;
    }

    /*
     * @see java.util.Map#size()
     */
    public int size() {
        return map.size();
    }

    /*
     * @see java.util.Map#isEmpty()
     */
    public boolean isEmpty() {
        return map.isEmpty();
    }

    /*
     * @see java.util.Map#containsKey(java.lang.Object)
     */
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    /*
     * @see java.util.Map#containsValue(java.lang.Object)
     */
    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    /*
     * @see java.util.Map#get(java.lang.Object)
     */
    public Object get(Object key) {
        // Passes the config's timeout (-t) to IMap.get together with the key.
        return map.get(key, config.timeout);
    }

    /**
     * Puts the value using the configured lease.
     */
    public Object putTimed(String key, Object value) {
        // The config's lease is passed with every put.
        return map.put(key, value, config.lease);
    }

    /*
     * @see java.util.Map#remove(java.lang.Object)
     */
    public Object remove(Object key) {
        return map.remove(key, config.timeout);
    }

    /*
     * @see java.util.Map#clear()
     */
    public void clear() {
        map.clear();
    }

    /*
     * @see java.util.Map#putAll(java.util.Map)
     */
    public void putAll(Map t) {
        map.putAll(t);
    }

    /*
     * @see java.util.Map#keySet()
     */
    public Set keySet() {
        return map.keySet();
    }

    /*
     * @see java.util.Map#values()
     */
    public Collection values() {
        return map.values();
    }

    /*
     * @see java.util.Map#entrySet()
     */
    public Set entrySet() {
        return map.entrySet();
    }

    /*
     * @see IMapDriver#put(Object, Object)
     */
    public Object put(Object key, Object value) {
        // Keys must be Strings; any other key type throws ClassCastException.
        return putTimed((String) key, value);
    }

}
