package com.torvelio.core.client;

import net.jini.core.entry.Entry;

/**
 * 
 * IMetaDataEntry is implemented by internal J-Spaces Entry objects.
 */

public interface IMetaDataEntry extends Entry {
    /**
     * internal use only
     */
    void __setEntryInfo(EntryInfo entryInfo);

    /**
     * internal use only
     */
    EntryInfo __getEntryInfo();

    /**
     * Set Level of ordering-setter method per entry.
     * 
     * @param flag Val: true/false
     */
    void setFifo(boolean flag);

    /**
     * Level of ordering.
     * 
     * @return true: Level of ordering is FIFO/WEAK_FIFO; false: NON_FIFO
     */
    boolean isFifo();

    /**
     * Set Replication Level of a persistent Object usage.
     */
    void makePersistent();

    /**
     * Set Replication level on FULL_REPLICATE(NonPersistent) -> just the time the object resides in the space.
     */
    void makeTransient();

    /**
     * Replication Level of entry makePersistent/makeTransient.
     * 
     * @return true: Replication Level of entry-NonPersistent/FULL_REPLICATE(1 way full Replication); false:
     *         Replication Level of entry-Persistent
     */
    boolean isTransient();

    /**
     * Set lease mode of entry usage either to write or not.
     */
    void setNOWriteLeaseMode(boolean isNOWriteLease);

    /**
     * Lease mode of entry either write or not.
     * 
     * @return true: NO_WRITE_LEASE lease mode; false: WRITE_LEASE lease mode
     */
    boolean isNOWriteLeaseMode();
}
