/*
 * Holds an entry's metadata in plain fields with no checks: setters store, getters return, and
 * makePersistent and makeTransient flip one flag. A new instance has no EntryInfo and all three
 * modes off until something sets them.
 */
package com.torvelio.core.client;

/**
 * Base class of entries that carry their space metadata (UID, version, time to live and the
 * FIFO, transient and NOWriteLease modes) with them. The proxy reads and sets it through
 * {@link IMetaDataEntry}.
 */
public class MetaDataEntry implements IMetaDataEntry
{
    private static final long serialVersionUID = 1L;

    private EntryInfo __entryInfo;
    private boolean   __isFifo;
    private boolean   __isTransient;
    private boolean   __isNOWriteLeaseMode;

    public MetaDataEntry()
    {
    }

    public void __setEntryInfo(EntryInfo entryInfo)
    {
        __entryInfo = entryInfo;
    }

    public EntryInfo __getEntryInfo()
    {
        return __entryInfo;
    }

    public void setFifo(boolean flag)
    {
        __isFifo = flag;
    }

    public boolean isFifo()
    {
        return __isFifo;
    }

    /**
     * makePersistent and makeTransient write the same flag, so the last call wins; there is no
     * separate persistent field.
     */
    public void makePersistent()
    {
        __isTransient = false;
    }

    public void makeTransient()
    {
        __isTransient = true;
    }

    public boolean isTransient()
    {
        return __isTransient;
    }

    public void setNOWriteLeaseMode(boolean isNOWriteLease)
    {
        __isNOWriteLeaseMode = isNOWriteLease;
    }

    public boolean isNOWriteLeaseMode()
    {
        return __isNOWriteLeaseMode;
    }
}
