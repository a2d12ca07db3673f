package com.torvelio.core;

import com.torvelio.core.client.ExternalEntry;

import java.io.Serializable;
import java.util.Map;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;

/**
 * Implementations are Serializable, so every non-transient field they hold must itself be
 * serializable for an entry to be passed by value between processes.
 */
public interface IGSEntry extends Serializable {
    /**
     * !!!
     * WARNING CALL THIS METHODS ONLY IF YOU KNOW WHAT YOU ARE TRYING TO ACCOMPLISH
     *
     * Entry Operation Methods
     * *
     */

    Map.Entry getMapEntry();

    short getFormat();

    /**
     * get this entry UID
     */
    String getUID();

    /**
     * get the entry className
     */
    String getClassName();


    /**
     * get super classes names
     */
    String[] getSuperClassesNames();

    /**
     * get the entry codebase
     */
    String getCodebase();

    /**
     * @return the entry field names
     */
    String[] getFieldsNames();

    /**
     * @return the entry field types
     */
    String[] getFieldsTypes();

    /**
     * @return the entry contents
     */
    Object[] getFieldsValues();

    /**
     * return an indicator array. if true, the field is indexed. else not indexed
     */
    boolean[] getIndexIndicators();

     /**
     * @return the name of the Primary Key
     */
    String getPrimaryKeyName();

    /**
     * @return true if fifo entry
     */
    boolean isFifo();

    /**
     * @return true if transient entry
     */
    boolean isTransient();

    /**
     * @return true if this entry is replicatable.
     */
    boolean isReplicatable();

    /**
     * get the entry TimeToLive
     */
    long getTimeToLive();

    /**
     * get the entry version number
     */
    int getVersion();

    /**
     * Get the position index of the specified field
     *
     * @param name the field name
     * @throws IllegalArgumentException if the field name is not exist in this entry
     */
    int getFieldPosition(String name);

    /**
     * Get the value of the specified field
     *
     * @param name the field name
     * @throws IllegalArgumentException if the field name is not exist in this entry
     * @throws IllegalStateException    if this operation is not allow (pojo base entry)
     * @see IGSEntry#getFieldValue(int)
     */
    Object getFieldValue(String name) throws IllegalArgumentException, IllegalStateException;

    /**
     * Get the value of the specified field position
     *
     * @param pos the field position
     * @throws IllegalArgumentException if the field position is invalid
     * @throws IllegalStateException    if this operation is not allow (pojo base entry)
     * @see IGSEntry#getFieldPosition
     */
    Object getFieldValue(int pos) throws IllegalArgumentException, IllegalStateException;

    /**
     * Set the field value by the specified field name
     *
     * @param name  the field name
     * @param value the new value
     * @return the old value
     * @throws IllegalArgumentException if input not supported (null value on non-pkey field,
     *                                  unmatch type, ...)
     * @throws IllegalStateException    if this operation is not allow (pojo base entry)
     */
    Object setFieldValue(String name, Object value) throws IllegalArgumentException, IllegalStateException;

    /**
     * Set the field value by the specified field position
     *
     * @param pos   the field position
     * @param value the new value
     * @return the old value
     * @throws IllegalArgumentException if input not supported (null value on non-pkey field,
     *                                  unmatch type, ...)
     * @throws IllegalStateException    if this operation is not allow (pojo base entry)
     */
    Object setFieldValue(int pos, Object value) throws IllegalArgumentException, IllegalStateException;

    /**
     * Get the field type by the specified field name
     *
     * @param name the field name
     * @return the field type
     * @throws IllegalArgumentException if the field name is not exist in this entry
     * @throws IllegalStateException    if this operation is not allow (pojo base entry)
     */
    String getFieldType(String name) throws IllegalArgumentException, IllegalStateException;

    /**
     * Check if the field is indexed
     *
     * @param name the field name
     * @return true if the field is indexed
     * @throws IllegalArgumentException if the field name is not exist in this entry
     * @throws IllegalStateException    if this operation is not allow (pojo base entry)
     */
    boolean isIndexedField(String name) throws IllegalArgumentException, IllegalStateException;


    /**
     * Rebuilds this entry as a Jini Entry in the context of the given space;
     * UnusableEntryException reports that the stored form could not be turned into a usable Entry.
     */
    Entry getEntry(IJSpace spaceImpl)
            throws UnusableEntryException;


    /**
     * Counterpart of getEntry that yields an ExternalEntry instead, failing with the same checked
     * exception.
     */
    ExternalEntry getExternalEntry(IJSpace spaceImpl)
            throws UnusableEntryException;


    /**
     * Counterpart for plain objects. The return type is Object, so the caller casts, and a wrong
     * cast fails only at run time with ClassCastException.
     */
    Object getObject(IJSpace spaceImpl)
            throws UnusableEntryException;
}
