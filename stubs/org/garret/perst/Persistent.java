/*
 * Stand-in for org.garret.perst.Persistent (Perst embedded object database, not served by Maven Central):
 * small working replacement written from its callers (the Perst storage adapter in
 * com.torvelio.sadapter.GenericPA). Base class of the objects the storage keeps.
 */
package org.garret.perst;

/**
 * Base class of stored objects. Subclasses are saved with Java serialization, so their fields must
 * be Serializable (or transient).
 */
public class Persistent implements IPersistent {
    private static final long serialVersionUID = 1L;

    /** Id in the storage, 0 while not stored. Saved with the object. */
    int oid;

    /** The storage holding this object; set when stored and again after loading. */
    transient FileStorage storage;

    public Persistent() {
    }

    public int getOid() {
        return oid;
    }

    public void modify() {
        FileStorage s = storage;
        if (s != null && oid != 0)
            s.modified(this);
    }

    public void deallocate() {
        FileStorage s = storage;
        if (s != null && oid != 0)
            s.deallocate(this);
    }
}
