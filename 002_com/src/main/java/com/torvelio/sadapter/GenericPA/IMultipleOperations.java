package com.torvelio.sadapter.GenericPA;

import com.torvelio.core.sadapter.SAException;

/**
 * This interface is designed to insert and delete array of PersistentEntries in
 * one operation.
 */
public interface IMultipleOperations
{
    /**
      * Insert an Arrays of entries to the data source.
      */
    public void insert(PersistentContext ec, PersistentEntry[] entries) throws
        SAException;
    /**
     * Delete array of entries from data source.
     */
    public int delete(PersistentContext context,
                      String className,
                      Object[] UIDs) throws SAException;

}
