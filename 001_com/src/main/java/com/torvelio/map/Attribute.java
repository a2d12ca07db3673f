/*
 * Immutable name and value pair; toString gives name=value, for example "region=5", and a null
 * value prints as "region=null". equals is not overridden, so two attributes with equal name and
 * value are different objects to collections.
 */
package com.torvelio.map;

import java.io.Serializable;

/**
 * A named value attached to a cache entry (see
 * {@link com.torvelio.core.client.cache.map.BaseCacheEntry#getAttributes()}), by which entries
 * can be found and invalidated together.
 */
public class Attribute implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final Object value;

    public Attribute(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public String toString() {
        return name + "=" + value;
    }
}
