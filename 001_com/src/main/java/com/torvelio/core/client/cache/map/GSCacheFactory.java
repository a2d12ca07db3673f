/*
 * Builds MapCache instances over a space found by URL, reusing one space per URL across calls.
 * createCache reads settings from the env map: a remembered space is pinged and dropped if the
 * ping throws, an eviction class is loaded by name, and string flags and a size limit are parsed.
 * Synchronization keeps the shared URL-to-space map consistent between callers.
 */
package com.torvelio.core.client.cache.map;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.javax.cache.Cache;
import com.torvelio.javax.cache.CacheException;
import com.torvelio.javax.cache.CacheFactory;
import com.torvelio.javax.cache.EvictionStrategy;
import com.torvelio.map.eviction.NoneEvictionStrategy;
import com.torvelio.support.ClassLoaderUtil;

import java.util.HashMap;
import java.util.Map;

public class GSCacheFactory
        implements CacheFactory {
    /**
     * A space is stored after a successful find, and replaced when its ping fails and a new find
     * succeeds.
     */
    private HashMap spacesByUrl = new HashMap();

    public synchronized Cache createCache(Map env)
            throws CacheException {

        String url = (String) env.get("com.gs.url");

        IJSpace space = (IJSpace) spacesByUrl.get(url);
        if (space != null) {
            // verify space
            try {
                space.ping();
            } catch (Exception ex) {
                space = null;
            }
        }

        EvictionStrategy eviction;
        try {
            String evictionClass = (String) env.get("com.gs.EvictionStrategy");
            // Any exception while loading, instantiating or casting falls back to
            // NoneEvictionStrategy rather than failing creation.
            eviction = (EvictionStrategy) ClassLoaderUtil.loadClass(evictionClass).newInstance();
        } catch (Exception ex) {
            eviction = new NoneEvictionStrategy();
        }

        try {
            if (space == null) {
                space = (IJSpace) SpaceFinder.find(url);
                spacesByUrl.put(url, space);
            }

            // Boolean.valueOf gives true only for a case-insensitive "true"; an absent key gives
            // false.
            boolean multicastNotify = Boolean.valueOf((String) env.get("com.gs.multicastnotify"));
            boolean putFirst = Boolean.valueOf((String) env.get("com.gs.putFirst"));
            boolean pushMode = Boolean.valueOf((String) env.get("com.gs.pushMode"));

            String sizeLimitStr = (String) env.get("com.gs.sizeLimit");
            int sizeLimit = Integer.MAX_VALUE;
            if (sizeLimitStr != null) {
                // Without the key the limit stays Integer.MAX_VALUE; a non-numeric value throws
                // and is wrapped below.
                sizeLimit = Integer.parseInt(sizeLimitStr);
            }

            // update mode: 2 when push mode is on, otherwise 1
            return new MapCache(space,
                    true,
                    pushMode ? 2 : 1,
                    eviction,
                    multicastNotify,
                    putFirst,
                    sizeLimit,
                    0,
                    url);
        } catch (Exception ex) {
            throw new CacheException("Fail to create cache", ex);
        }
    }

}
