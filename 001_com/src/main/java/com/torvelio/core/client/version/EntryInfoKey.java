package com.torvelio.core.client.version;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * A weak-reference key class that saves the hashcode of the raw
 * instance.
 */
public class EntryInfoKey extends WeakReference {
    /**
     * holds the original hashCode
     */
    public int _hashCode;

    /**
     * The identity hash is captured now, so the key stays in the same bucket after the referent is
     * collected and get() returns null.
     */
    public EntryInfoKey(Object referent, ReferenceQueue q) {
        super(referent, q);
        initHashCode(referent);
    }

    public EntryInfoKey(Object referent) {
        super(referent);
        initHashCode(referent);
    }

    private void initHashCode(Object referent) {
        _hashCode = System.identityHashCode(referent);
    }

    /**
     * compares the objects
     */
    @Override
    public boolean equals(Object obj) {
        // Identity comparison, consistent with the identity hash, so distinct objects that are
        // equal() get separate keys.
        return ((EntryInfoKey) obj).get() == get();
    }

    /**
     * returns the object hash code
     */
    @Override
    public int hashCode() {
        return _hashCode;
    }
}
