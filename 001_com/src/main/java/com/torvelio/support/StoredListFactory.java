/*
 * Chooses a stored-list implementation: the indexed flag picks IndexedStoredList, and otherwise
 * RwlStoredList is used. The convenience methods fix sorted and returnInserted to false.
 */
package com.torvelio.support;

import com.torvelio.kernel.IStoredList;
import com.torvelio.kernel.RwlStoredList;

import edu.emory.mathcs.backport.java.util.concurrent.Callable;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class StoredListFactory {
    private static Logger log = Logger.getLogger("com.mileren.kernel");
    /**
     * Derived once at class load from the package of the imported Callable class: 1.5 if that
     * package is java.util.concurrent, else 1.4. The value is logged at CONFIG level.
     */
    private static final double specVersion;
    static {
        specVersion = Callable.class.getPackage().getName().equals("java.util.concurrent") ? 1.5 :
                1.4;
        if (log.isLoggable(Level.CONFIG))
            log.config("JAR Specification version recognized as: [" + specVersion + "]");
    }

    public static IStoredList createStoredList(boolean sorted, boolean returnInserted) {
        // Defaults to the non-indexed list.
        return createStoredList(sorted, returnInserted, false /* indexed */);
    }

    /**
     * The indexed flag selects IndexedStoredList or RwlStoredList (below 1.5 the same lists serve,
     * the older HashedObjectStore and LegacyStoredList being copies of them).
     */
    public static IStoredList createStoredList(boolean sorted, boolean returnInserted, boolean indexed) {
        // check JAR Specification version
        if (specVersion < 1.5)
            return (indexed) ? new IndexedStoredList(sorted, returnInserted) :
                    new RwlStoredList(sorted, returnInserted);

        // JAR Specification version is 1.5 or later
        return indexed ? new IndexedStoredList(sorted, returnInserted) : new RwlStoredList(sorted, returnInserted);
    }

    public static IStoredList createDefaultStoredList() {
        return createStoredList(false, false, false);
    }

    /**
     * Only the indexed choice varies; sorted and returnInserted are both false.
     */
    public static IStoredList createIndexedStoredList(boolean indexed) {
        return createStoredList(false, false, indexed);
    }

}
