package com.torvelio.javax.cache;

import com.torvelio.core.IGSEntry;

/**
 * Converter of J-Spaces objects (AbtractEntry, ...) to POJOs and vice versa.
 */
public interface IConverter {   

    /**
     * Converts entry to POJO.
     */
    public Object toObject(IGSEntry e);
    
    /**
     * Converts POJO to entry.
     */
    public IGSEntry toIGSEntry(Object obj);
}
