/*
 * Part of the stand-in for org.garret.perst (Perst embedded object database, not served by Maven
 * Central): small working replacement written from its callers (the Perst storage adapter in
 * com.torvelio.sadapter.GenericPA). The Storage implementation: Java serialization of the whole
 * object table to one file on commit, an undo log for rollback.
 */
package org.garret.perst;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The database lives in memory: an object table (id to object) and the root. commit() writes the
 * table and root with Java serialization to a temporary file that then replaces the database file,
 * so the file always holds the last committed state. Within a transaction every change made through
 * this API (objects stored or deallocated, index entries added or removed, the root set) is logged
 * with its undo; rollback() runs the undos newest first and then gives objects marked with modify()
 * back the field values they had at the last commit, read from the file. So objects the caller
 * holds stay the live ones after a rollback.
 */
class FileStorage implements Storage {

    private static final String MAGIC = "perst-stand-in/1";

    /** What the file holds. */
    private static final class Image implements Serializable {
        private static final long serialVersionUID = 1L;
        int nextOid = 1;
        IPersistent root;
        HashMap<Integer, Persistent> objects = new HashMap<Integer, Persistent>();
    }

    private String path;
    private Image image;
    private final Map<String, Object> properties = new HashMap<String, Object>();
    private ClassLoader classLoader;
    private final List<Runnable> undo = new ArrayList<Runnable>();
    private final Set<Persistent> modified = Collections.newSetFromMap(new IdentityHashMap<Persistent, Boolean>());
    private boolean dirty;

    FileStorage() {
    }

    private void checkOpen() {
        if (image == null)
            throw new StorageError(StorageError.STORAGE_NOT_OPENED);
    }

    /**
     * The pagePoolSize argument is ignored, and the whole database is read into memory at once; in
     * Perst this sets the size of the page cache, and objects are loaded from the file page by
     * page as they are reached.
     */
    public synchronized void open(String path, long pagePoolSize) {
        if (image != null)
            throw new StorageError(StorageError.STORAGE_ALREADY_OPENED);
        File f = new File(path);
        Image img;
        try {
            img = f.length() > 0 ? read(f) : new Image();
        } catch (IOException e) {
            throw new StorageError(StorageError.FILE_ACCESS_ERROR, e);
        } catch (ClassNotFoundException e) {
            throw new StorageError(StorageError.FILE_ACCESS_ERROR, e);
        }
        for (Persistent p : img.objects.values())
            p.storage = this;
        this.path = path;
        this.image = img;
        undo.clear();
        modified.clear();
        // a store once opened is a valid (empty) database on disk
        dirty = f.length() == 0;
        commit();
    }

    public synchronized boolean isOpened() {
        return image != null;
    }

    private Image read(File f) throws IOException, ClassNotFoundException {
        InputStream in = new BufferedInputStream(new FileInputStream(f));
        try {
            ObjectInputStream ois = new ObjectInputStream(in) {
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    ClassLoader cl = classLoader;
                    if (cl != null) {
                        try {
                            return Class.forName(desc.getName(), false, cl);
                        } catch (ClassNotFoundException e) {
                            // fall back to the default resolution
                        }
                    }
                    return super.resolveClass(desc);
                }
            };
            Object magic = ois.readObject();
            if (!MAGIC.equals(magic))
                throw new IOException(f + " is not a database file of this storage");
            return (Image) ois.readObject();
        } finally {
            in.close();
        }
    }

    public synchronized IPersistent getRoot() {
        checkOpen();
        return image.root;
    }

    public synchronized void setRoot(IPersistent obj) {
        checkOpen();
        if (obj != null)
            makePersistent(obj);
        final IPersistent old = image.root;
        image.root = obj;
        logUndo(new Runnable() {
            public void run() {
                image.root = old;
            }
        });
    }

    /**
     * keyType is ignored, so one index takes keys of any kind side by side (ordered as Key
     * describes); in Perst the index is fixed to this key type, and a key of another type gives
     * StorageError INCOMPATIBLE_KEY_TYPE.
     */
    public synchronized Index createIndex(Class keyType, boolean unique) {
        checkOpen();
        Index idx = new Index(unique);
        makePersistent(idx);
        return idx;
    }

    public synchronized FieldIndex createFieldIndex(Class type, String[] fieldNames, boolean unique) {
        checkOpen();
        FieldIndex idx = new FieldIndex(type, fieldNames, unique);
        makePersistent(idx);
        return idx;
    }

    public synchronized IPersistent getObjectByOID(int oid) {
        checkOpen();
        return image.objects.get(Integer.valueOf(oid));
    }

    /** Stores obj if it is not stored yet: gives it the next id and enters it in the object table. */
    synchronized void makePersistent(IPersistent obj) {
        checkOpen();
        if (!(obj instanceof Persistent))
            throw new StorageError(StorageError.NOT_PERSISTENT_CLASS, obj.getClass().getName());
        final Persistent p = (Persistent) obj;
        if (p.oid != 0 && p.storage == this)
            return;
        if (p.oid != 0 && p.storage != null)
            throw new AssertionFailed("object " + p.oid + " belongs to another storage");
        final int oid = image.nextOid++;
        if (image.objects.containsKey(Integer.valueOf(oid)))
            throw new AssertionFailed("object id " + oid + " is in use");
        p.oid = oid;
        p.storage = this;
        image.objects.put(Integer.valueOf(oid), p);
        logUndo(new Runnable() {
            public void run() {
                image.objects.remove(Integer.valueOf(oid));
                p.oid = 0;
            }
        });
    }

    synchronized void deallocate(final Persistent p) {
        checkOpen();
        final int oid = p.oid;
        if (image.objects.remove(Integer.valueOf(oid)) == null)
            return;
        p.oid = 0;
        modified.remove(p);
        logUndo(new Runnable() {
            public void run() {
                p.oid = oid;
                image.objects.put(Integer.valueOf(oid), p);
            }
        });
    }

    synchronized void modified(Persistent p) {
        checkOpen();
        modified.add(p);
        dirty = true;
    }

    synchronized void logUndo(Runnable r) {
        undo.add(r);
        dirty = true;
    }

    /**
     * Every commit rewrites the whole object table, so a stored object changed without modify() is
     * still saved here; Perst writes only changed pages, and a change not marked with modify() is
     * not saved by its commit.
     */
    public synchronized void commit() {
        checkOpen();
        if (!dirty)
            return;
        File target = new File(path);
        File tmp = new File(target.getPath() + ".tmp");
        try {
            FileOutputStream fos = new FileOutputStream(tmp);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(fos));
                oos.writeObject(MAGIC);
                oos.writeObject(image);
                oos.flush();
                fos.getFD().sync();
            } finally {
                fos.close();
            }
            try {
                Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            tmp.delete();
            throw new StorageError(StorageError.FILE_ACCESS_ERROR, e);
        }
        undo.clear();
        modified.clear();
        dirty = false;
    }

    public synchronized void rollback() {
        checkOpen();
        for (int i = undo.size() - 1; i >= 0; i--)
            undo.get(i).run();
        undo.clear();
        List<Persistent> changed = new ArrayList<Persistent>();
        for (Persistent p : modified)
            if (p.oid != 0)
                changed.add(p);
        modified.clear();
        if (!changed.isEmpty()) {
            File f = new File(path);
            if (f.length() > 0) {
                Image committed;
                try {
                    committed = read(f);
                } catch (Exception e) {
                    throw new StorageError(StorageError.FILE_ACCESS_ERROR, e);
                }
                for (Persistent p : changed) {
                    Persistent old = committed.objects.get(Integer.valueOf(p.oid));
                    if (old != null && old.getClass() == p.getClass())
                        restoreFields(p, old);
                }
            }
        }
        dirty = false;
    }

    /** Gives live the field values of its committed copy old; stored objects old refers to are replaced by the live ones. */
    private void restoreFields(Persistent live, Persistent old) {
        for (Class<?> c = live.getClass(); c != Persistent.class && c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m))
                    continue;
                try {
                    f.setAccessible(true);
                    Object v = f.get(old);
                    if (v instanceof Persistent && ((Persistent) v).oid != 0) {
                        Persistent same = image.objects.get(Integer.valueOf(((Persistent) v).oid));
                        if (same != null)
                            v = same;
                    }
                    f.set(live, v);
                } catch (IllegalAccessException e) {
                    throw new StorageError(StorageError.FILE_ACCESS_ERROR, e);
                }
            }
        }
    }

    public synchronized void close() {
        checkOpen();
        commit();
        image = null;
        path = null;
    }

    /**
     * The value is kept but never read, so no property changes how this stub behaves; in Perst,
     * properties tune the storage, for example its object cache.
     */
    public synchronized void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public synchronized void setClassLoader(ClassLoader loader) {
        this.classLoader = loader;
    }

    public synchronized ClassLoader getClassLoader() {
        return classLoader;
    }
}
