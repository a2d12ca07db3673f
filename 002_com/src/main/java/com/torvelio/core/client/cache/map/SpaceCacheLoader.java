/*
 * CacheLoader backed by an IJSpace: the constructor stores the space in _space, and load and
 * loadAll both return null for any keys given.
 */
package com.torvelio.core.client.cache.map;

import com.torvelio.core.IJSpace;
import com.torvelio.javax.cache.CacheLoader;

import java.util.Collection;
import java.util.Map;

public class SpaceCacheLoader implements CacheLoader {
    private IJSpace _space;

    public SpaceCacheLoader(IJSpace space) {
        _space = space;
    }

    public Object load(Object key) {
        return null;
    }

    public Map loadAll(Collection keys) {
        return null;
    }
}
