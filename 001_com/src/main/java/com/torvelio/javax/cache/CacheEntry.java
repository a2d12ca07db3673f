package com.torvelio.javax.cache;

import java.util.Map;

/**
 * A CacheEntry is a {@link java.util.Map.Entry Map.Entry} with annotation providing meta data.
 * 
 */
public interface CacheEntry extends Map.Entry{

    /**  Get the version number for this entry.
     * @return Version number for this entry. */
    public long getVersion();
    
}
