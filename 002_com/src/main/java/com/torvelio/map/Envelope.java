package com.torvelio.map;

import com.torvelio.core.client.ExternalEntry;

import java.util.Map;

/**
 * This class of object which is stored in Space.
 * It's wrapper for data objects to be stored in the Space.
 * 
 * The key, value and cache id are stored in the entry's field values.
 * 
 * 
 */
public class Envelope extends com.torvelio.core.client.ExternalEntry
						implements java.util.Map.Entry {
	
	public static final String ENVELOPE_CLASS_NAME;
	
	/**
	 * These are positions in m_FieldsValues. They must match the order of fieldNames and
	 * fieldTypes.
	 */
	public static final int KEY = 0;
	public static final int VALUE = 1;
	public static final int CACHE_ID = 2;

	private static final String[] fieldNames = {"key","value","cacheID"};
	private static final boolean[] INDEX_INDICATORS;
	private static final String[] fieldTypes;
	
	private static final Object[] NULL_VALUES; 
	
	static{
		ENVELOPE_CLASS_NAME = Envelope.class.getName();
		
		//fill fieldTypes
		fieldTypes = new String[] {
							Object.class.getName(),
							Object.class.getName(),
							String.class.getName()
		};

		// all fields have no index
		INDEX_INDICATORS = new boolean[] {false, false, false};
		
		// This is a template of three nulls, one for each field.
		NULL_VALUES = new Object[]{null, null, null};
	}
	
    public Envelope() throws CloneNotSupportedException {
    	// The template is cloned so that each Envelope gets its own array instead of the shared
    	// static one.
    	super(ENVELOPE_CLASS_NAME, NULL_VALUES.clone(), fieldNames, fieldTypes);
    	// All instances share this all-false array.
    	m_IndexIndicators = INDEX_INDICATORS;
    	// Every constructor marks the entry as replicatable.
    	this.m_Replicatable = true;
    }
	
	/**
	 * Constructor for Envelope object with given Key,Value, cache name
	 * @param key key
	 * @param value value
	 * @param cacheID cache id
	 */
	public Envelope(Object key, Object value, String cacheID){
		super(ENVELOPE_CLASS_NAME,new Object[]{key, value, cacheID}, fieldNames, fieldTypes);
    	m_IndexIndicators = INDEX_INDICATORS;
    	this.m_Replicatable = true;
	}
	
	
	/**
	 * Creates envelope object
	 * @param uid
	 * @param key
	 */
	public Envelope(String uid, Object key){
		// The value and cache id are null. The uid is set only after the fields are initialised.
		this(key, (Object)null, (String)null);
		m_UID = uid;
	}

	
	/**
	 * Creates envelope entry
	 * @param key
	 * @param value
	 */
	public Envelope(Object key, Object value){
		this(key, value, (String)null);
	}

	
	public String toString(){
		Object key = null;
		Object value = null;
		// Prints null key and value when the field array is not set.
		if(m_FieldsValues != null){
			key = m_FieldsValues[KEY];
			value = m_FieldsValues[VALUE];
		}
		
		return "key: "+key+" value: "+value;
	}
	
	/**
	 * gets key field
	 * @param exEntry Envelope object
	 * @return key field
	 */
	public static Object getKey(ExternalEntry exEntry) {
		// Reads by position from any ExternalEntry. The entry must have at least three field
		// values in Envelope order.
		return exEntry.m_FieldsValues[KEY];
	}
	
	/**
	 * gets value object
	 * @param exEntry Envelope object
	 * @return value field
	 */
	public static Object getValue(ExternalEntry exEntry) {
		return exEntry.m_FieldsValues[VALUE];
	}

	
	public static String getCacheID(ExternalEntry exEntry){
		// The cast fails if the third field holds a non-String value.
		return (String)exEntry.m_FieldsValues[CACHE_ID];
	}
	
	public Map.Entry getMapEntry(){
		return this;
	}

	//Implementation of java.util.Map.Entry interface
	public Object getKey(){
		return getKey(this);
	}

	/**
	 * Returns the previous key, the same way setValue returns the previous value.
	 */
	public Object setKey(Object newKey) {
		Object oldKey = getKey();
		m_FieldsValues[KEY] = newKey;
		return oldKey;
	}

	public Object getValue(){
		return getValue(this);
	}
	
	/**
	 * Returns the previous value, as Map.Entry.setValue requires.
	 */
	public Object setValue(Object newValue){
		Object oldValue = getValue();
		m_FieldsValues[VALUE] = newValue;
		return oldValue;
	}
	
}
