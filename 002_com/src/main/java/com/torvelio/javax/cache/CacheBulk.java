package com.torvelio.javax.cache;

import java.util.List;

/**
 * Bulk store/erase messages.
 * 
 */
public interface CacheBulk
{
    /**
     * Operation codes that BulkEntry.getOperation() returns.
     */
    static final short ERASE = 1;
    static final short STORE = 2;

    /**
     * Bulk store/erase pojos.
     * 
     * @param entries to store/erase
     */
    void store(List<BulkEntry> entries);

    /**
     * A single pojo and whether it is stored or erased.
     */
    public static interface BulkEntry
    {
        Object getEntry();

        short getOperation();
    }
}
