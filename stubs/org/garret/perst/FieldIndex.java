/*
 * Stand-in for org.garret.perst.FieldIndex (Perst embedded object database, not served by Maven Central):
 * small working replacement written from its callers (the Perst storage adapter in
 * com.torvelio.sadapter.GenericPA). An index keyed by fields of the objects themselves.
 */
package org.garret.perst;

import java.lang.reflect.Field;
import java.util.Iterator;

/**
 * Index over objects of one class, keyed by the values of some of their fields (a compound key
 * when there are several, compared field by field); made by {@link Storage#createFieldIndex}.
 * An object's key is read when it is put; change key fields only while the object is out of the
 * index.
 */
public class FieldIndex extends GenericIndex {
    private static final long serialVersionUID = 1L;

    private final Class<?> type;
    private final String[] fieldNames;
    private transient Field[] fields;

    FieldIndex(Class<?> type, String[] fieldNames, boolean unique) {
        super(unique);
        this.type = type;
        this.fieldNames = fieldNames.clone();
        fields();
    }

    private synchronized Field[] fields() {
        if (fields == null) {
            Field[] f = new Field[fieldNames.length];
            for (int i = 0; i < f.length; i++) {
                f[i] = findField(type, fieldNames[i]);
                if (f[i] == null)
                    throw new StorageError(StorageError.NO_SUCH_FIELD, type.getName() + "." + fieldNames[i]);
                f[i].setAccessible(true);
            }
            fields = f;
        }
        return fields;
    }

    private static Field findField(Class<?> c, String name) {
        for (; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    /** The key obj has in this index: its indexed fields' values. */
    Key keyOf(IPersistent obj) {
        if (!type.isInstance(obj))
            throw new StorageError(StorageError.NOT_PERSISTENT_CLASS,
                    obj.getClass().getName() + " is not a " + type.getName());
        Field[] f = fields();
        Object[] values = new Object[f.length];
        try {
            for (int i = 0; i < f.length; i++)
                values[i] = f[i].get(obj);
        } catch (IllegalAccessException e) {
            throw new StorageError(StorageError.NO_SUCH_FIELD, e);
        }
        return new Key(values);
    }

    /** Adds obj under the key its fields give (storing obj if it is new). False if the index is unique and the key is taken. */
    public boolean put(IPersistent obj) {
        return insert(keyOf(obj), obj);
    }

    /**
     * Removes obj; StorageError KEY_NOT_FOUND if it is not in the index. Found under the key its
     * fields give, or, if they were changed since it was put, by looking through the index.
     */
    public void remove(IPersistent obj) {
        synchronized (storage()) {
            if (removeEntry(keyOf(obj), obj))
                return;
            for (Iterator it = iterator(); it.hasNext();) {
                if (it.next() == obj) {
                    it.remove();
                    return;
                }
            }
        }
        throw new StorageError(StorageError.KEY_NOT_FOUND, String.valueOf(obj));
    }
}
