package com.torvelio.kernel;

/**
 * Interface for objects in a StoredList.
 *
 */
public interface IObjectInfo {
    /**
     * Set an object to be maintained in the StoredList
     */
    void setSubject(Object obj);

    /**
     * @return the object that is maintained in the StoredList.
     */
    Object getSubject();
}
