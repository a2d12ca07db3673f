/*
 * Stand-in for org.garret.perst.StorageFactory (Perst embedded object database, not served by Maven
 * Central): small working replacement written from its callers (the Perst storage adapter in
 * com.torvelio.sadapter.GenericPA). Creates storages.
 */
package org.garret.perst;

public class StorageFactory {

    private static final StorageFactory INSTANCE = new StorageFactory();

    protected StorageFactory() {
    }

    public static StorageFactory getInstance() {
        return INSTANCE;
    }

    /** A new, not yet opened storage. */
    public Storage createStorage() {
        return new FileStorage();
    }
}
