package com.torvelio.core;

import com.torvelio.core.client.ExternalEntry;

import java.util.Map;

/**
 * IGSEntry is the interface of the encapsulated Entry class.
 */

public interface IGSEntry 
{
    /** Provides a map of entry's UID as key and additional data as value.  */
    public Map.Entry getMapEntry();
    
	/**
	 * Returns entry's format.
	 */
	public short getFormat();
    
    /**
     * Returns entry's UID.
     */
    public String getUID();

    /**
     * Returns entry's class name.
     */
    public String getClassName();
    
    /**
     * Returns entry's super classes names.
     */
    public String[] getSuperClassesNames();
    
    /**
     * Returns entry's class codeBase, this value is set 
     * only for entries that have been dynamically created by the space.
     * otherwise the returned value is null.
     */
    public String getCodebase();

    /**
     * Returns an array containing the entry's field names.
     */
    public String[] getFieldsNames();

    /**
     * Returns an array containing the entry's field types.
     */
    public String[] getFieldsTypes();

    /**
     * Returns an array containing the entry's field values.
     */
    public Object[] getFieldsValues();
    
    /**
	 * Returns an array containing the entry's field indicators. 
	 * True for values to be indexed, false otherwise.
	 */
    public boolean[] getIndexIndicators();
    
    /**
     * Returns the primary property name, null if none.
     */
    public String  getPrimaryKeyName();

    /**
     * Returns true if this entry is a fifo entry. 
     */
    public boolean isFifo();

    /**
     * Returns true if this is a Transient entry. 
     */
    public boolean isTransient();
    
    /**
     * Returns true if this is a replicateable entry. 
     */
    public boolean isReplicatable();
    
    /**
     * Returns the expiration time of the entry. 
     */
    public long getTimeToLive();

    /**
     * Returns version of the entry. 
     */
    public int getVersion();
    
    /**
     * Returns the field position by its name.
     */
    public int getFieldPosition(String name);
    
    /**
     * Returns the field value by its name.
     */
    public Object getFieldValue(String fieldName)
                throws IllegalArgumentException, IllegalStateException;

    /**
     * Returns the field value by its position.
     */
    public Object getFieldValue(int fieldPos)
                throws IllegalArgumentException, IllegalStateException;
    
    /**
     * Sets the field value by its name. Returns 
     * previous value of the field.
     */
    public Object setFieldValue(String name, Object value)
    throws IllegalArgumentException, IllegalStateException;
    
    /**
     * Sets the field value by its position. 
     */
    public Object setFieldValue(int pos, Object value)
    throws IllegalArgumentException, IllegalStateException;

    /**
     * Returns the field type by its name.
     */
    public String getFieldType(String fieldName)
    throws IllegalArgumentException, IllegalStateException;

    /**
	 * Returns true if the given field is indexed, false otherwise 
	 */   
    public boolean isIndexedField(String fieldName)
    throws IllegalArgumentException, IllegalStateException;
       
    /**
     * Creates a new Entry object
     */
    public net.jini.core.entry.Entry getEntry(
     IJSpace space) throws net.jini.core.entry.UnusableEntryException;

    /**
     * Creates a new ExternalEntry object
     */
    public ExternalEntry getExternalEntry(
     IJSpace space) throws net.jini.core.entry.UnusableEntryException;

    /**
     * Creates a new Object
     */
    public Object getObject(
     IJSpace space) throws net.jini.core.entry.UnusableEntryException;
}
