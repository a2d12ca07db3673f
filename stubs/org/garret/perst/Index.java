/*
 * Stand-in for org.garret.perst.Index (Perst embedded object database, not served by Maven Central):
 * small working replacement written from its callers (the Perst storage adapter in
 * com.torvelio.sadapter.GenericPA). An index whose keys are given with each object.
 */
package org.garret.perst;

import java.util.List;

/**
 * Index from keys given by the caller to stored objects; made by {@link Storage#createIndex}. Keys of
 * any kind are accepted (see {@link Key} for their order); a String stands for new Key(string).
 */
public class Index extends GenericIndex {
    private static final long serialVersionUID = 1L;

    Index(boolean unique) {
        super(unique);
    }

    /** Adds obj under key (storing obj if it is new). False, and nothing added, if the index is unique and key is taken. */
    public boolean put(Key key, IPersistent obj) {
        return insert(key, obj);
    }

    public boolean put(String key, IPersistent obj) {
        return insert(new Key(key), obj);
    }

    /** The object under key, or null. In a non-unique index with several objects under key: StorageError KEY_NOT_UNIQUE. */
    public IPersistent get(Key key) {
        List<IPersistent> l = lookup(key);
        if (l.isEmpty())
            return null;
        if (l.size() > 1)
            throw new StorageError(StorageError.KEY_NOT_UNIQUE, key.toString());
        return l.get(0);
    }

    public IPersistent get(String key) {
        return get(new Key(key));
    }

    /** Removes and returns the (first) object under key; StorageError KEY_NOT_FOUND if there is none. */
    public IPersistent remove(Key key) {
        synchronized (storage()) {
            List<IPersistent> l = lookup(key);
            if (l.isEmpty() || !removeEntry(key, l.get(0)))
                throw new StorageError(StorageError.KEY_NOT_FOUND, key.toString());
            return l.get(0);
        }
    }

    public IPersistent remove(String key) {
        return remove(new Key(key));
    }

    /** Removes obj from under key; StorageError KEY_NOT_FOUND if it is not there. */
    public void remove(Key key, IPersistent obj) {
        if (!removeEntry(key, obj))
            throw new StorageError(StorageError.KEY_NOT_FOUND, key.toString());
    }

    public void remove(String key, IPersistent obj) {
        remove(new Key(key), obj);
    }
}
