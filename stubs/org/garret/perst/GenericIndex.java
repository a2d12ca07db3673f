/*
 * Stand-in for the common part of org.garret.perst.Index and FieldIndex (Perst embedded object database,
 * not served by Maven Central): small working replacement written from its callers (the Perst storage
 * adapter in com.torvelio.sadapter.GenericPA). A sorted map from keys to stored objects.
 */
package org.garret.perst;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.NoSuchElementException;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Sorted index kept in the storage with the objects it points to. A unique index holds one object
 * per key. Range searches take two bounds (null for open), each inclusive or not as its Key says.
 * Iterators work on a copy of the range, so the index may change while one is used; their
 * remove() takes the current object out of the index.
 * <p>
 * exclusiveLock/sharedLock/unlock are a read-write lock for callers that coordinate whole
 * operations on it; the index's own methods are safe to call from several threads in any case.
 */
public abstract class GenericIndex extends Persistent {
    private static final long serialVersionUID = 1L;

    public static final int ASCENT_ORDER = 0;
    public static final int DESCENT_ORDER = 1;

    final boolean unique;
    /**
     * The whole index is a TreeMap held in memory and serialized with the rest of the image on
     * commit, not a B-tree kept in pages of the database file as in Perst.
     */
    final TreeMap<Key, ArrayList<IPersistent>> map = new TreeMap<Key, ArrayList<IPersistent>>();
    int count;
    private transient ReentrantReadWriteLock lock;

    GenericIndex(boolean unique) {
        this.unique = unique;
    }

    FileStorage storage() {
        if (storage == null)
            throw new StorageError(StorageError.STORAGE_NOT_OPENED, "index is not in an open storage");
        return storage;
    }

    /** Adds obj under key, storing obj first if needed. False if the index is unique and key is taken. */
    boolean insert(final Key key, final IPersistent obj) {
        final FileStorage s = storage();
        synchronized (s) {
            ArrayList<IPersistent> list = map.get(key);
            if (list != null && unique && !list.isEmpty())
                return false;
            s.makePersistent(obj);
            if (list == null) {
                list = new ArrayList<IPersistent>(1);
                map.put(key, list);
            }
            list.add(obj);
            count++;
            s.logUndo(new Runnable() {
                public void run() {
                    detach(key, obj);
                }
            });
            return true;
        }
    }

    /** Takes obj out from under key (without undo logging); false if it is not there. */
    private boolean detach(Key key, IPersistent obj) {
        ArrayList<IPersistent> list = map.get(key);
        if (list == null)
            return false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == obj) {
                list.remove(i);
                if (list.isEmpty())
                    map.remove(key);
                count--;
                return true;
            }
        }
        return false;
    }

    /** Takes obj out from under key, logging the undo; false if it is not there. */
    boolean removeEntry(Key key, final IPersistent obj) {
        final FileStorage s = storage();
        synchronized (s) {
            Map.Entry<Key, ArrayList<IPersistent>> e = map.ceilingEntry(key);
            if (e == null || e.getKey().compareTo(key) != 0)
                return false;
            final Key stored = e.getKey();
            if (!detach(stored, obj))
                return false;
            s.logUndo(new Runnable() {
                public void run() {
                    reattach(stored, obj);
                }
            });
            return true;
        }
    }

    private void reattach(Key key, IPersistent obj) {
        ArrayList<IPersistent> list = map.get(key);
        if (list == null) {
            list = new ArrayList<IPersistent>(1);
            map.put(key, list);
        }
        list.add(obj);
        count++;
    }

    /** Objects under exactly key. */
    List<IPersistent> lookup(Key key) {
        synchronized (storage()) {
            ArrayList<IPersistent> list = map.get(key);
            return list == null ? Collections.<IPersistent>emptyList() : new ArrayList<IPersistent>(list);
        }
    }

    /** The (key, object) pairs between from and till, in key order. */
    private List<Object[]> range(Key from, Key till) {
        synchronized (storage()) {
            NavigableMap<Key, ArrayList<IPersistent>> sub;
            if (from != null && till != null) {
                int c = from.compareTo(till);
                if (c > 0 || (c == 0 && !(from.inclusive && till.inclusive)))
                    return new ArrayList<Object[]>();
                sub = map.subMap(from, from.inclusive, till, till.inclusive);
            } else if (from != null) {
                sub = map.tailMap(from, from.inclusive);
            } else if (till != null) {
                sub = map.headMap(till, till.inclusive);
            } else {
                sub = map;
            }
            List<Object[]> out = new ArrayList<Object[]>();
            for (Map.Entry<Key, ArrayList<IPersistent>> e : sub.entrySet())
                for (IPersistent o : e.getValue())
                    out.add(new Object[] {e.getKey(), o});
            return out;
        }
    }

    /** The objects whose keys lie between from and till (null: no bound), in ascending key order. */
    public IPersistent[] get(Key from, Key till) {
        List<Object[]> r = range(from, till);
        IPersistent[] out = new IPersistent[r.size()];
        for (int i = 0; i < out.length; i++)
            out[i] = (IPersistent) r.get(i)[1];
        return out;
    }

    /** Iterator over the objects whose keys lie between from and till, in ASCENT_ORDER or DESCENT_ORDER. */
    public Iterator iterator(Key from, Key till, int order) {
        final List<Object[]> r = range(from, till);
        if (order == DESCENT_ORDER)
            Collections.reverse(r);
        return new Iterator() {
            private int next;
            private Object[] current;

            public boolean hasNext() {
                return next < r.size();
            }

            public Object next() {
                if (next >= r.size())
                    throw new NoSuchElementException();
                current = r.get(next++);
                return current[1];
            }

            public void remove() {
                if (current == null)
                    throw new IllegalStateException();
                removeEntry((Key) current[0], (IPersistent) current[1]);
                current = null;
            }
        };
    }

    /** Iterator over all objects in ascending key order. */
    public Iterator iterator() {
        return iterator(null, null, ASCENT_ORDER);
    }

    /** Number of objects in the index. */
    public int size() {
        synchronized (storage()) {
            return count;
        }
    }

    /** Removes every object from the index (the objects stay in the storage). */
    public void clear() {
        final FileStorage s = storage();
        synchronized (s) {
            final TreeMap<Key, ArrayList<IPersistent>> old = new TreeMap<Key, ArrayList<IPersistent>>(map);
            final int oldCount = count;
            map.clear();
            count = 0;
            s.logUndo(new Runnable() {
                public void run() {
                    map.clear();
                    map.putAll(old);
                    count = oldCount;
                }
            });
        }
    }

    private synchronized ReentrantReadWriteLock lock() {
        if (lock == null)
            lock = new ReentrantReadWriteLock();
        return lock;
    }

    /** Waits until no other thread holds the lock in any mode, then holds it exclusively. */
    public void exclusiveLock() {
        lock().writeLock().lock();
    }

    /** Waits until no other thread holds the lock exclusively, then holds it shared. */
    public void sharedLock() {
        lock().readLock().lock();
    }

    /** Releases the lock taken last by this thread (the exclusive one first, if held). */
    public void unlock() {
        ReentrantReadWriteLock l = lock();
        if (l.isWriteLockedByCurrentThread())
            l.writeLock().unlock();
        else if (l.getReadHoldCount() > 0)
            l.readLock().unlock();
        else
            throw new AssertionFailed("unlock() by a thread that holds no lock on the index");
    }
}
