package com.torvelio.kernel;

/**
 * Holder object, which is one location in the the StoredList from which objects
 * of the list can be fetched.
 *
 */
public interface ISLHolder {
    /**
     * Set the object to return. This object can be either the subject from the
     * list, or its corresponding IObjectInfo container.
     */
    void setSubject(Object obj);

    /**
     * Get the object that was set in setSubject().
     */
    Object getSubject();

    /**
     * Call when holder is done using me.
     */
    void release();
}
