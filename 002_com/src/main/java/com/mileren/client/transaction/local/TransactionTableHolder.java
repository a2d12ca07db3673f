/*
 * Supplies one shared SelfCleaningTable that maps transactions to XtnProxyHolder values. The
 * holder keeps only a weak reference to the table, so the table can be garbage-collected once no
 * caller holds it, and the next getInstance call then builds a new empty one.
 */
package com.mileren.client.transaction.local;

import com.mileren.util.collections.SelfCleaningTable;
import com.torvelio.core.cluster.JSpaceClusteredProxy;

import java.lang.ref.WeakReference;

import net.jini.core.transaction.Transaction;

/**
 * helper class to keep weak reference to SelfCleaningTable
 */
public class TransactionTableHolder {
    /**
     * Because this reference is weak, the holder alone does not keep the table alive; it stays
     * null until the first getInstance call.
     */
    private static WeakReference<SelfCleaningTable<Transaction, JSpaceClusteredProxy.XtnProxyHolder>> weakVersionTable;

    private TransactionTableHolder() {
    }

    public static synchronized SelfCleaningTable<Transaction, JSpaceClusteredProxy.XtnProxyHolder> getInstance() {
        SelfCleaningTable<Transaction, JSpaceClusteredProxy.XtnProxyHolder> versionTable = weakVersionTable == null ? null : weakVersionTable.get();

        // This branch covers both the first call and a table that has already been collected.
        // Synchronization makes concurrent callers receive the same new instance.
        if (versionTable == null)
        {
            versionTable=new SelfCleaningTable<Transaction, JSpaceClusteredProxy.XtnProxyHolder>();
            weakVersionTable = new WeakReference<SelfCleaningTable<Transaction, JSpaceClusteredProxy.XtnProxyHolder>>(versionTable);
        }

        return versionTable;
    }

}
