package com.torvelio.support;

import com.torvelio.kernel.IStoredList;

import edu.emory.mathcs.backport.java.util.concurrent.Callable;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class StoredListFactory {
    private static Logger log = Logger.getLogger("com.mileren.kernel");
    /**
     * Fixed once at class load. It is 1.5 when the Callable class in use lives in
     * java.util.concurrent, and 1.4 otherwise.
     */
    private static final double specVersion;
    static {
        specVersion = ((new Callable[0]).getClass()).getComponentType().getPackage().getName().equals("java.util.concurrent") ? 1.5 :
                1.4;
        if (log.isLoggable(Level.CONFIG))
            log.config("JAR Specification version recognized as: [" + specVersion + "]");
    }

    public static IStoredList createStoredList(boolean sorted, boolean returnInserted) {
        return createStoredList(sorted, returnInserted, false /* indexed */);
    }

    /**
     * Below 1.5 the indexed flag selects HashedObjectStore or LegacyStoredList. Otherwise it
     * selects IndexedStoredList or BaseStoredList.
     */
    public static IStoredList createStoredList(boolean sorted, boolean returnInserted, boolean indexed) {
        // check JAR Specification version
        if (specVersion < 1.5)
            return (indexed) ? new HashedObjectStore(sorted, returnInserted) :
                    new LegacyStoredList(sorted, returnInserted);

        // JAR Specification version is 1.5 or later
        return indexed ? new IndexedStoredList(sorted, returnInserted) : new BaseStoredList(sorted, returnInserted);
    }

    public static IStoredList createDefaultStoredList() {
        return createStoredList(false, false, false);
    }

    public static IStoredList createIndexedStoredList(boolean indexed) {
        return createStoredList(false, false, indexed);
    }

}
