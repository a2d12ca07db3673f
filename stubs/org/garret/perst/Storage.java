/*
 * Stand-in for org.garret.perst.Storage (Perst embedded object database, not served by Maven Central):
 * small working replacement written from its callers (the Perst storage adapter in
 * com.torvelio.sadapter.GenericPA). An object database kept in one file.
 */
package org.garret.perst;

/**
 * An object database in one file: a root object, the objects reachable from it and the indexes
 * over them. Changes form a transaction that {@link #commit} writes to the file and
 * {@link #rollback} undoes. Made by {@link StorageFactory#createStorage}.
 */
public interface Storage {

    /**
     * Opens the database in the file at path, reading what was committed there; a missing or empty
     * file gives an empty database. pagePoolSize (the cache size of a paged store) is not used: the
     * whole database is held in memory.
     */
    void open(String path, long pagePoolSize);

    boolean isOpened();

    /** The root object, or null in a new database. */
    IPersistent getRoot();

    /** Makes obj (stored if new) the root object. */
    void setRoot(IPersistent obj);

    /** A new, empty index with keys of keyType (a class such as String.class or int.class). */
    Index createIndex(Class keyType, boolean unique);

    /** A new, empty index over objects of type, keyed by the named fields. */
    FieldIndex createFieldIndex(Class type, String[] fieldNames, boolean unique);

    /** The stored object with id oid, or null. */
    IPersistent getObjectByOID(int oid);

    /** Writes the database to its file, ending the transaction. */
    void commit();

    /** Undoes every change made since the last commit (or open). */
    void rollback();

    /** Commits what is pending and closes the database. */
    void close();

    /**
     * Sets a property. Known: "perst.serialize.transient.objects" and "perst.concurrent.iterator"; this
     * storage always serializes the non-persistent objects fields refer to and always gives iterators
     * that tolerate changes of the index, so both are recorded only.
     */
    void setProperty(String name, Object value);

    /** The class loader used to resolve stored classes when reading the file (null: the default). */
    void setClassLoader(ClassLoader loader);

    ClassLoader getClassLoader();
}
