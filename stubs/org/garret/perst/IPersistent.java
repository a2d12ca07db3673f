/*
 * Stand-in for org.garret.perst.IPersistent (Perst embedded object database, not served by Maven Central):
 * small working replacement written from its callers (the Perst storage adapter in
 * com.torvelio.sadapter.GenericPA). An object the storage keeps.
 */
package org.garret.perst;

import java.io.Serializable;

/** An object stored in a {@link Storage}. Implemented by {@link Persistent}. */
public interface IPersistent extends Serializable {

    /** The object's id in its storage: 0 until it is first stored (put into an index or set as root). */
    int getOid();

    /** Tells the storage that fields of this object were changed in the current transaction. */
    void modify();

    /** Removes the object from its storage; its id becomes 0. It must no longer be in any index. */
    void deallocate();
}
