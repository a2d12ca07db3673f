package com.mileren.converter.pojo;

import com.mileren.annotation.pojo.SpaceClass;
import com.mileren.annotation.pojo.SpaceProperty;
import com.mileren.converter.ConversionException;
import com.mileren.converter.ConverterTracer;
import com.torvelio.core.client.ConverterExternalEntry;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.support.ClassLoaderUtil;
import com.torvelio.kernel.JSpaceUtilities;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import java.beans.PropertyDescriptor;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * A POJODescription is the metadata definition of a POJO class used by the
 * converter: its fields, ids, indexes and class level settings.
 * It is completed by postProcess(), which loads the class and its
 * property descriptors.
 **/ 
public class POJODescription
{
	/**
	 * All the field names.
	 */
    public List<String> fieldNames  = new ArrayList<String>();

    /** All indexed fields. */
    public List<String> fieldIndexs = new ArrayList<String>();
    
    /** All id fields. */
    public List<String> fieldPks   = new ArrayList<String>();

    /** All auto-generated (id) fields. */
    public List<String> fieldAutoPkGen = new ArrayList<String>();
    
    /** Any user defined ref class. */
    public List<String> refClasses= new ArrayList<String>();
    
    /**
     * The type name of each field, in the order of fieldNames.
     * Filled by postProcess().
     */
    public String[] fieldTypes = null;

    /** The POJO class name which this POJODescription is the descriptor of. */
    public String name;
    
     /** 
     * if this POJODescription class is FIFO, FIFO mode is enabled. 
     * default is false
     **/
    public boolean fifo = false;
    
    /**
     * Whether the indexes set in the super class are inherited.
     * default is true
     **/
    private boolean indexingMode = true;
    
    /** POJO class should be replicated or not.
     * default is true
     * **/
    public boolean replicatable = true;
    
    /**
     * The default serialization type to use.
     * Default : 0
     */
    public int serializationType = 0;

    /** 
     * POJO class should be persisted or not.
     * default is true
     **/
    public boolean persistent = true;
    
    /**
     * Whether properties are included explicitly or implicitly.
     * default is IMPLICIT
     */
    public SpaceClass.IncludeProperties fieldInclusion = SpaceClass.IncludeProperties.IMPLICIT;
    
    /** 
     * remember the timetolive as a String; it is parsed into
     * timetoliveValue by getTimetolive().
     * ex :
     *   <definition>
     *      <timeToLive>Long.MAX_VALUE</timeToLive>
     *      ...
     *   </definition>
     *
     * default is null
    **/
    public String timetoliveAsString  = null;

    /**
     * stores the timetolive in ms.
     **/
    public long timetoliveValue = Long.MAX_VALUE;
    
     /**
      * if true the lease of the entry is not written inside the entry
      */
     public boolean noWriteLeaseMode = false;
    
     /** converter managed: Map or Space.
     * default is Space**/
    public String converterType = "space";
    
    /**
     * The <Field,Value> map of Fields which 
     * should have their null value replaced.
     * This is used in order to track the fields that require default
     * null values.
     * FIELD is the field name
     * VALUE is its default null value 
     */
    public Map<String,String> defaultStringNullValueFields = new HashMap<String,String>();
    
    /**
     * The <Field,Primitive> map of Fields which
     * should have their null value replaced.
     * The Field classes not yet loaded thus this is only populated by
     * postProcess.
     * FIELD is the field name
     * VALUE is its default null value
     */
    public Map<String,Primitive> defaultPrimitiveNullValueFields = new HashMap<String,Primitive>();

    /** all hashBasedKey */
    public ArrayList<String> hashBasedKey = new ArrayList<String>();
    
    /** target FIELD of the versioned element. */
    public ArrayList<String> versioned = new ArrayList<String>();
    
    /** target FIELD of the persist. */
    public ArrayList<String> persist = new ArrayList<String>();
    
    /** target FIELD of the routing */
    public ArrayList<String> routing = new ArrayList<String>();
    
    /**
     * Fields to drop; postProcess removes them from fieldNames.
     */
    public ArrayList<String> exclude = new ArrayList<String>();

    /**
     * Fields are added with "true" through addLazyDeserialization and removed with any other
     * value.
     */
    public ArrayList<String> lazyDeserialization = new ArrayList<String>();
    
    /**
     * Fields are added with "true" through addPayload and removed with any other value.
     */
    public ArrayList<String> payload = new ArrayList<String>();
    
    /**
     * <FIELD FIELD_SERIALIZATION_TYPE_VALUE> map of all Fields which have their
     * custom serialization type to use.
     */
    public Map<String,Integer> serializationTypeFields = new HashMap<String,Integer>();
    
    /**
     * all beans property descriptors( fields getters/setters names ) [key:name value: PropertyDescriptor]
     **/
    public HashMap<String,PropertyDescriptor> propertiesDescriptors = new HashMap<String,PropertyDescriptor>();
        
    /** the property descriptor array. */
    public PropertyDescriptor[] propertyDescriptors;

    /**
     * The external entry which getExternalEntry() returns a copy of. 
     */
    public ExternalEntry externalEntry = null;
    
    /**
     * The POJO bean class, used when creating new instances (via constructor).
     */
    public Class beanClass = null;

    /**
     * The POJO bean constructor, used when creating new instances. 
     */
    public Constructor beanConstructor;
    
    
    /**
     * Returns the indexType.
     * 
     * @return a List<String> (the property names)
     */
    public List<String> getFieldIndexs()
    {
        // This returns the live list, so changes made by callers alter this description.
        return fieldIndexs;
    }
    
    /**
     * Returns the field names.
     * 
     * @return a List<String>
     */
    public List<String> getFieldNames()
    {
        return fieldNames;
    }

    /**
     * Returns the field primary keys (may be more than one).
     * 
     * @return a List<String>
     */
    public List<String> getFieldPks()
    {
        return fieldPks;
    }

    /**
     * Adds a field to the indexed fields if the index is "BASIC" 
     * and the field has not already been added.
     **/
    public void addFieldIndex( String index, String fieldName)
    {
        try {
            // Only the BASIC index type adds the field; other valid IndexType names are accepted
            // and ignored. The name is trimmed and upper-cased, so " basic " matches. A null index
            // does nothing.
            if( index != null && 
                SpaceProperty.IndexType.BASIC.equals( SpaceProperty.IndexType.valueOf(index.trim().toUpperCase()))) {
	            if( !fieldIndexs.contains(fieldName))
	            	fieldIndexs.add( fieldName);
            }
        }catch (IllegalArgumentException e) {
            // An unknown index name makes valueOf throw. The error is logged and swallowed,
            // leaving fieldIndexs unchanged.
            if( ConverterTracer.getLogger().isLoggable(Level.SEVERE))
            	ConverterTracer.getLogger().log(Level.SEVERE, "Index value: {0} is not valid ", new Object[] {index}); 
        }
    }

    /**
     * Adds a fieldPk to the list of field primary keys if the isPk String 
     * is true and this fieldPk has not already been added.
     **/
    public void addFieldPk( String isPk, String fieldName)
    {
        // Boolean.parseBoolean is true only for "true" in any case. Null or any other text counts
        // as false and removes the field from the ids, but leaves its index and field name in
        // place.
        if( Boolean.parseBoolean(isPk) && !fieldPks.contains(fieldName) ) {
            addFieldPk(fieldName);
        }else if(!Boolean.parseBoolean(isPk))
        	fieldPks.remove(fieldName);
    }
    
    /**
     * Adds a fieldPk to the list of field primary keys. 
     * Also indexes the field if it is not auto-generated. 
     **/
    public void addFieldPk( String fieldName)
    {
        fieldPks.add( fieldName);
    	if( !fieldAutoPkGen.contains( fieldName))
    			addFieldIndex( SpaceProperty.IndexType.BASIC.name(), fieldName);
    	addFieldName( fieldName);
    }
    
    /**
     * Adds auto generate fieldPk to the list of fieldPk if 
     * isAutoIncrement is true and that fieldPk has not 
     * already been added.
     **/
    public void addFieldAutoGenerate( String isAutoIncrement, String fieldName)
    {
        if( Boolean.parseBoolean(isAutoIncrement) && !fieldAutoPkGen.contains(fieldName)) {
        	fieldAutoPkGen.add( fieldName);
        	//remove the index if it has were previously set
            fieldIndexs.remove( fieldName);
            
        }else if(!Boolean.parseBoolean(isAutoIncrement))
        	fieldAutoPkGen.remove(fieldName);
    }
    
    /**
     * Adds a field to the hash based keys if 
     * isHashBasedKey is true and that field has not 
     * already been added.
     **/
    public void addHashBasedKey( String isHashBasedKey, String fieldName)
    {
        if( Boolean.parseBoolean(isHashBasedKey) && !hashBasedKey.contains(fieldName)) {
            hashBasedKey.add( fieldName);
        }else if(!Boolean.parseBoolean(isHashBasedKey))
        	hashBasedKey.remove(fieldName);
    }
    
    /**
     * Adds the field which represents this entry's version. 
     **/
    public void addVersioned(  String fieldName)
    {
        // Duplicates are ignored, and more than one distinct field fails isValidPOJODescription.
        // The field is not added to fieldNames, and postProcess removes it from fieldNames if it
        // is there.
        if(!versioned.contains(fieldName)) {
        	versioned.add( fieldName);
        }
    }

    /**
     * Adds the field which represents this entry's persist property. 
     */
    public void addPersist( String fieldName)
    {
        // Duplicates are ignored, and more than one distinct field fails isValidPOJODescription.
        // postProcess removes the field from fieldNames.
        if(!persist.contains(fieldName)) {
            persist.add( fieldName);
        }
    }

    /**
     * Adds the field which represents this entry's routing property. 
     **/
    public void addRouting( String fieldName)
    {
        if(!routing.contains(fieldName)) {
        	routing.add( fieldName);
        }
            // A routing field is always given a BASIC index and listed in fieldNames, even if it
            // was already in routing. Both calls ignore duplicates.
            addFieldIndex( SpaceProperty.IndexType.BASIC.name(), fieldName);
            addFieldName( fieldName);
    }
    
    /**
     * Adds a field to be excluded. 
     **/
    public void addExclude( String fieldName)
    {
        // Excluded fields stay in fieldNames until postProcess removes them.
        if(!exclude.contains(fieldName)) {
        	exclude.add( fieldName);
        }
    }
    
    /**
     * Sets the field which represents this entry's payload property. 
     */
    public void addPayload( String isPayload, String fieldName)
    {
        if( Boolean.parseBoolean(isPayload) && !payload.contains(fieldName)) {
        	payload.add( fieldName);
        }else if(!Boolean.parseBoolean(isPayload)){
        	payload.remove(fieldName);
        }
    }
    
    /**
     * Sets the field which represents this entry's lazy property. 
     */
    public void addLazyDeserialization( String isLazyDeserialization, String fieldName)
    {
        if( Boolean.parseBoolean(isLazyDeserialization) && !lazyDeserialization.contains(fieldName)) {
        	lazyDeserialization.add( fieldName);
        }else if(!Boolean.parseBoolean(isLazyDeserialization)){
        	lazyDeserialization.remove(fieldName);
        }
    }
    
    /**
     * Adds a field's serialization type which will be used
     * instead of the default serialization. A type of 0 is ignored.
     * @param serializationTypeField the serialization type
     * @param fieldName the name of the field
     */
    public void addSerializationTypeField(int serializationTypeField, String fieldName)
    {
        // Zero means no custom type, the same value getSerializationTypeField returns for an
        // absent field. A stored type therefore cannot be reset to 0 this way.
        if(serializationTypeField != 0)
        	serializationTypeFields.put(fieldName, Integer.valueOf( serializationTypeField));
    }
    
    /**
     * Adds a field's default null values.
     * @param defaultNullValue the default null value
     * @param fieldName the name of the field
     */
    public void addDefaultNullValueField(String defaultNullValue ,String fieldName)
    {            
        // This overwrites any earlier default for the field. The string becomes a Primitive only
        // in postProcess, once the field's type is known.
        defaultStringNullValueFields.put(fieldName, defaultNullValue);
    }
    
    /**
     * Gets the serialization field type 
     * if exists in the map of custom field serialization types .
     * @param fieldName the field name
     * @return the serialization type, 0 if none is set
     */
    public int getSerializationTypeField(String fieldName)
    {
        int retValue = 0;
        Integer st = serializationTypeFields.get(fieldName);
        if( st != null)
        	retValue = st.intValue();
        else
           retValue = 0;
            
        return retValue;
    }
    
    /**
     * add a field name to the field names list, if it is not already in it.
     **/
    public void addFieldName( String name)
    {
        // Insertion order is kept and duplicates are skipped. This order fixes the index of each
        // field in fieldTypes.
        if( !fieldNames.contains( name))
        	fieldNames.add( name);
    }

    /**
     * Adds a referenced class name.
     **/
    public void addClassRef( String classRef)
    {
    	// There is no duplicate check, so repeated names are kept.
    	refClasses.add( classRef);
    }
    
    /**
     * @return the class name.
     **/
    public String getName()
    {
        return name;
    }

    /**
     * Sets the class name.
     * @param name The name to set
     */
    public void setName(String name)
    {
    	this.name = name;
    }

    /**
     * @return true or false.
     */
    public boolean isReplicatable()
    {
        return replicatable;
    }

    /**
     * default is true.
     * @param replicate The replicate to set
     */
    public void setReplicatable(boolean replicate)
    {
    	this.replicatable = replicate;
    }
    
    /** 
     * @param timetolive The timetolive in ms.
     **/
    public void setTimetolive(long timetolive)
    {
    	// A pending timetoliveAsString still wins, because the next getTimetolive parses it over
    	// this value.
    	timetoliveValue = timetolive;
    }

    /** 
     * Parses the timetolive string, if any, into a long value.
     * @return the timetolive in ms.
     **/
    public long getTimetolive()
    {
        // Only a pending string is parsed. Without one, the value from setTimetolive or the
        // default Long.MAX_VALUE is returned.
        if( timetoliveAsString != null){
            try{
            //if there is a number just parse it
                timetoliveValue = Long.parseLong(timetoliveAsString);
            
            }catch ( NumberFormatException e){
            //if it is a String, check if it is one of the known value
                if( timetoliveAsString.indexOf("Long.MAX_VALUE") != -1){
                	// Any string containing "Long.MAX_VALUE" or "Lease.FOREVER" maps to
                	// Long.MAX_VALUE. Long.parseLong does not trim, so " 60000" ends up here,
                	// matches neither, and is only logged.
                	timetoliveValue = Long.MAX_VALUE;
                }else if ( timetoliveAsString.indexOf("Lease.FOREVER") != -1){
                	timetoliveValue = Long.MAX_VALUE;
                }else{
                    // An unrecognised string is logged, and the earlier timetoliveValue is kept.
                    if( ConverterTracer.getLogger().isLoggable(Level.SEVERE))
                    	ConverterTracer.getLogger().log(Level.SEVERE, "Failed to get timetolive value due to : {0}"
                            ,JSpaceUtilities.getStackTrace(e));
                }
            }
        }
    //in any case forget the string but keep the correct value in [ms].
        timetoliveAsString =null;
        // The string was cleared above, so later calls return this cached value until a new string
        // is set.
        return timetoliveValue;
    }
    
	/**
	 * @return the fieldInclusion
	 */
	public SpaceClass.IncludeProperties getFieldInclusion() 
	{
		return fieldInclusion;
	}

	/**
	 * @param fieldInclusion the fieldInclusion to set
	 */
	public void setFieldInclusion(SpaceClass.IncludeProperties fieldInclusion) 
	{
		this.fieldInclusion = fieldInclusion;
	}	
	
	/**
	 * @return IMPLICIT/EXPLICIT as a string
	 */
	public String getFieldInclusionAsString() 
	{
		return fieldInclusion.toString();
	}

	/**
	 * @param fieldInclusion a String that is matched with the 
	 * SpaceClass.IncludeProperties values. if a match 
	 * is found, the value is set.
	 */
	public void setFieldInclusionAsString( String fieldInclusion) 
	{
        if(fieldInclusion != null ) {
            // The value is matched, trimmed and case-insensitively, against each constant's
            // toString. Null is ignored, and an unknown value is logged, leaving the current
            // setting.
            if( fieldInclusion.trim().toLowerCase().equals( SpaceClass.IncludeProperties.EXPLICIT.toString().toLowerCase()) ){
                this.fieldInclusion = SpaceClass.IncludeProperties.EXPLICIT;
            }
            else if ( fieldInclusion.trim().toLowerCase().equals( SpaceClass.IncludeProperties.IMPLICIT.toString().toLowerCase()) ){
                this.fieldInclusion = SpaceClass.IncludeProperties.IMPLICIT;
            }else{
                if( ConverterTracer.getLogger().isLoggable(Level.SEVERE))
                	ConverterTracer.getLogger().log(Level.SEVERE, "Field Inclusion value: {0} is not valid ",
                	  new Object[] {fieldInclusion});
            }
        }
	}
	/**
	 * @return the persistent
	 */
	public boolean isPersistent() 
	{
		return persistent;
	}

	/**
	 * @param persistent the persistent to set
	 */
	public void setPersistent(boolean persistent) 
	{
		this.persistent = persistent;
	}	
	
	/**
     * @return the class description as a String.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer( "\nname = "+ name + "\n");
            sb.append( "fieldNames = "+ fieldNames + "\n");
            sb.append( "fieldPks = "+ fieldPks + "\n");
            sb.append( "fieldAutoPkGen = "+ fieldAutoPkGen + "\n");
            sb.append( "fieldIndexs = "+ fieldIndexs + "\n");
            sb.append( "hashBasedKey = "+ hashBasedKey + "\n");
            sb.append( "version = "+ versioned + "\n");
            sb.append( "lazyDeserialization = "+ lazyDeserialization + "\n");
            sb.append( "payload = "+ payload + "\n");
            sb.append( "serializationTypeFields = "+ serializationTypeFields + "\n");            
            sb.append( "defaultNullValueFields = "+ defaultStringNullValueFields + "\n");
            sb.append( "refClasses = "+ refClasses + "\n");
            sb.append( "persist class = "+ persistent + "\n");
            sb.append( "persist instance = "+ persist + "\n");
            sb.append( "routing field name = "+ routing + "\n");
            // getTimetolive parses and clears timetoliveAsString, so printing a description
            // changes its state.
            sb.append( "timetolive = "+ getTimetolive() + "\n");
            sb.append( "fifo = "+ fifo + "\n");
            sb.append( "inheritIndexes = "+ indexingMode + "\n");
            sb.append( "includeProperties = "+ fieldInclusion + "\n");
            sb.append( "replicate "+ replicatable + "\n");
            sb.append( "fieldTypes = "+ fieldTypes + "\n");
            sb.append( "mappingType = "+ converterType + "\n");
            sb.append( "serializationType = "+ serializationType + "\n");
            sb.append( "exclude = "+ exclude + "\n");
        return sb.toString();
    }

    /**
     * @return the string type of each fields.
     */
    public String[] getFieldTypes()
    {
        return fieldTypes;
    }

    /**
     * @param fieldTypes The fieldTypes to set.
     */
    public void setFieldTypes( String[] fieldTypes)
    {
    	this.fieldTypes = fieldTypes;
    }

    /**
     * @return the list of auto generating primary keys.
     **/
    public List<String> getFieldAutoGenerate()
    {
        return fieldAutoPkGen;
    }

    /**
     * @param fieldAutoPkGen The auto generated fields to set.
     */
    public void setFieldAutoGenerate(List<String> fieldAutoPkGen)
    {
    	this.fieldAutoPkGen = fieldAutoPkGen;
    }

    /**
     * @return the ref classes.
     */
    public List<String> getRefClasses()
    {
        return refClasses;
    }

    /**
     * @param refClasses The refClasses to set
     */
    public void setRefClasses(List<String> refClasses)
    {
    	this.refClasses = refClasses;
    }

    /**
     * @return Returns the fifo.
     */
    public boolean isFifo()
    {
        return fifo;
    }

    /**
     * @param fifo The fifo to set.
     */
    public void setFifo(boolean fifo)
    {
    	this.fifo = fifo;
    }

    /**
     * Set the indexType.
     * @param indexType The indexType to set
     */
    public void setFieldIndexs(List<String> indexType)
    {
    	this.fieldIndexs = indexType;
    }
    
    /**
     * @param fieldNames The fieldNames to set
     */
    public void setFieldNames(List<String> fieldNames)
    {
    	// The list is kept as given, not copied.
    	this.fieldNames = fieldNames;
    }

    /**
     * @param fieldPks The fieldPks to set.
     */
    public void setFieldPks(List<String> fieldPks)
    {
    	this.fieldPks = fieldPks;
    }
    
    /**
     * Returns a copy of the stored external entry, or null if none is set.
     * @param isFullMetaData not used. 
     */
    public ExternalEntry getExternalEntry(boolean isFullMetaData)
    {
        ExternalEntry newEE = null;

        if( externalEntry != null) {
        // copy the stored entry's metadata into a new entry
            newEE = new ConverterExternalEntry( externalEntry.m_ClassName, null);

            newEE.m_FieldsNames   = new String[ externalEntry.m_FieldsNames.length];
                System.arraycopy( externalEntry.m_FieldsNames, 0, newEE.m_FieldsNames, 0, externalEntry.m_FieldsNames.length);

            newEE.m_isFifo          = externalEntry.m_isFifo;
            newEE.m_isTransient     = externalEntry.m_isTransient;
            newEE.m_NOWriteLeaseMode= externalEntry.m_NOWriteLeaseMode;
            newEE.setPrimaryKeyName(externalEntry.getPrimaryKeyName());
            newEE._objectFormat     = externalEntry._objectFormat;

            newEE.m_FieldsTypes = new String[ externalEntry.m_FieldsTypes.length];
                System.arraycopy( externalEntry.m_FieldsTypes, 0, newEE.m_FieldsTypes, 0, externalEntry.m_FieldsTypes.length);

            newEE.m_SuperClassesNames = new String[ externalEntry.m_SuperClassesNames.length];
                System.arraycopy( externalEntry.m_SuperClassesNames, 0, newEE.m_SuperClassesNames, 0, externalEntry.m_SuperClassesNames.length);

            newEE.m_IndexIndicators = new boolean[ externalEntry.m_IndexIndicators.length];
                System.arraycopy( externalEntry.m_IndexIndicators, 0, newEE.m_IndexIndicators, 0, externalEntry.m_IndexIndicators.length);
            newEE.m_Replicatable    = externalEntry.m_Replicatable;
            newEE.m_isTransient     = externalEntry.m_isTransient;
            newEE.m_TimeToLive      = externalEntry.m_TimeToLive;
            newEE.routingFieldName	= externalEntry.routingFieldName;
        }
        return newEE;
    }

	/**
	 * @return the converterType (map or space) as String
	 */
	public String getConverterType() 
	{
		return converterType;
	}
	
	/**
	 * @param converterType the converterType (map or space) as String
	 */
	public void setConverterType(String converterType) 
	{
        if(converterType != null ) {
            // The canonical lower-case name is stored whatever the input case, so " MAP " becomes
            // "map". Null is ignored; any other value is logged and the current type kept.
            if( converterType.trim().toLowerCase().equals( "map".toString().toLowerCase()) ){
                this.converterType = "map";
            }
            else if ( converterType.trim().toLowerCase().equals( "space".toString().toLowerCase()) ){
                this.converterType = "space";
            }else{
                if( ConverterTracer.getLogger().isLoggable(Level.SEVERE))
                	ConverterTracer.getLogger().log(Level.SEVERE, "Mapping type value: {0} is not valid "
                                    ,new Object[] {converterType});
            }
        }
	}

	/**
	 * @return the serializationType
	 */
	public int getSerializationType() 
	{
		return serializationType;
	}

	/**
	 * @param serializationType the serializationType to set
	 */
	public void setSerializationType(int serializationType) 
	{
		this.serializationType = serializationType;
	}

	/**
	 * @return the noWriteLeaseMode
	 */
	public boolean isNoWriteLeaseMode() 
	{
		return noWriteLeaseMode;
	}

	/**
	 * @param noWriteLeaseMode the noWriteLeaseMode to set
	 */
	public void setNoWriteLeaseMode(boolean noWriteLeaseMode) 
	{
		this.noWriteLeaseMode = noWriteLeaseMode;
	}

	/**
	 * @param timetoliveAsString the timetoliveAsString to set
	 */
	public void setTimetoliveAsString(String timetoliveAsString) 
	{
		this.timetoliveAsString = timetoliveAsString;
	}

	/**
	 * @return the timetoliveAsString
	 */
	public String getTimetoliveAsString() 
	{
		return timetoliveAsString;
	}

    /**
     * Verifies that the descriptor is correctly written. 
     * @throws ConversionException On some inconsistency.
     */
    public void isValidPOJODescription() throws ConversionException
    {
        StringBuffer sb = new StringBuffer(100);
        boolean isError = false;
        for (String fieldPk : fieldPks) {
            if (!fieldIndexs.contains(fieldPk)
                    && !fieldAutoPkGen.contains(fieldPk)) {
                isError = true;
                sb
                        .append("\nThe field : '")
                        .append(fieldPk)
                        .append("' in '")
                        .append(name)
                        .append("'")
                        .append(" class is declared as id but is not indexed. This will occur when the inherit index is set to false, please set it to true.");
            }
        }
        for (String fieldAutoPk : fieldAutoPkGen) {
            if (!fieldPks.contains(fieldAutoPk)) {
                isError = true;
                sb
                        .append("\nInconsistent behavior, The field : '")
                        .append(fieldAutoPk).append("' in '").append(name)
                        .append("'").append(" class declared as auto generated but not as primary key..");
            }
        }
        if (fieldAutoPkGen.size() > 1) {
            isError = true;
                sb.append("\nOnly one field can be declared as auto generate, but the following fields were declared : '"
                        + fieldAutoPkGen);
        }
        if (versioned.size() > 1) {
            isError = true;
                sb.append("\n Only one field can be declared as version, but the following fields were declared : '"
                        + versioned);
        }
        if (persist.size() > 1) {
            isError = true;
                sb.append("\n Only one field can be declared as persist, but the following fields were declared : '"
                        + persist);
        }
        if (routing.size() > 1) {
            isError = true;
                sb.append("\n Only one field can be declared as routing, but the following fields were declared : '"
                                + routing);
        }

        if(isError)
            throw new ConversionException( sb.toString());
    }

    /**
     * @return the inheritIndexes as a String.
     */
    public String getIndexingModeAsString()
    {
        return Boolean.toString(indexingMode);
    }
    
    /**
     * @return the indexingMode as a boolean.
     */
    public boolean getIndexingMode()
    {
        return indexingMode;
    }

    /**
     * @param indexingMode The indexingMode to set
     */
    public void setIndexingMode(boolean indexingMode)
    {
    	this.indexingMode = indexingMode;
    }

    /**
     * @param indexingMode The indexingMode to set, as a String.
     */
    public void setIndexingModeAsString(String indexingMode)
    {
        if(indexingMode != null ) {
            // Only "true" in any case, after trimming, sets true; any other non-null text sets
            // false. Null leaves the mode unchanged.
            if( Boolean.parseBoolean(indexingMode.trim())) {
                this.indexingMode = true;
            }
            else if(!Boolean.parseBoolean(indexingMode.trim())) {
                this.indexingMode = false;
            }else {
                if( ConverterTracer.getLogger().isLoggable(Level.SEVERE))
                	ConverterTracer.getLogger().log(Level.SEVERE, "inherit indexes value: {0} is not valid "
                            ,new Object[] {indexingMode});
            }
        }
    }
    
    /**
     * empty params list used to look up the default constructor 
     * of the bean class.
     */
    private final static Class[] EMPTY_CLASS_ARRAY = {};
    
    /**
     * Sets things up after the parsing :
     * - load the POJO class
     * - get the property descriptors
     * - set the defaultNullsField properly. 
     */
    public void postProcess()
    {
        // A class already set on beanClass is used as is, so a second call skips loading.
        // ConversionException is thrown from a method with no throws clause, so it is unchecked.
        if( beanClass == null){
            try {
            	beanClass = ClassLoaderUtil.loadClass(name);
            }catch (ClassNotFoundException e) {
                throw new ConversionException( new StringBuffer().
                    append("Failed to load class [").append(name).append("]").toString(), e);
            }
        }
        //Get the default constructor of the bean class
        try {
            // Only a no-argument constructor declared by the class itself is accepted, whatever
            // its access; an inherited one does not count.
            beanConstructor = beanClass.getDeclaredConstructor(EMPTY_CLASS_ARRAY);
        } catch (NoSuchMethodException e) {
            throw new ConversionException(
                    new StringBuffer().
                        append("No default constructor defined for [").
                        append(beanClass).append("]").toString());
        }
        // This lets a private or package-private no-argument constructor be used to create
        // instances.
        beanConstructor.setAccessible(true);
        
        //get the properties descriptors.
        propertyDescriptors = PropertyUtils.getPropertyDescriptors(beanClass);
                
        //store the properties descriptors in a hashMap
        //to have a quick access (array is also needed for other purposes).
        for( int index =0; index < propertyDescriptors.length; index++ ) {
            propertiesDescriptors.put( propertyDescriptors[ index].getName(),propertyDescriptors[ index]);
        }
        // PropertyUtils reports getClass() as a property named "class". It is dropped so it is
        // never treated as a POJO field.
        propertiesDescriptors.remove( "class");

        PropertyDescriptor pd;
        Class type;
        Primitive primitive;
        //set the default primitive null values (primitive objects holding the
        // String values which had been set earlier).
        for(Map.Entry<String,String> entry : defaultStringNullValueFields.entrySet())
        {
            // A null default means none and is skipped, so no Primitive is built for it.
            if( entry.getValue() == null) {
                continue;
            }
            pd = propertiesDescriptors.get( entry.getKey());
            // Each field given a non-null default must have a bean property with a getter, or pd
            // or its read method is null and this throws NullPointerException. The getter's return
            // type must be a primitive, since Primitive rejects any other type with a
            // ConversionException.
            type = pd.getReadMethod().getReturnType();
            primitive = new Primitive( type.getName(), entry.getValue());
            defaultPrimitiveNullValueFields.put( entry.getKey(), primitive);
        }

        // These removals run after the default null values are resolved, so an excluded field can
        // still have an entry in defaultPrimitiveNullValueFields.
        for (String fieldName : exclude)
            fieldNames.remove(fieldName);

        for(String fieldName:versioned)
            fieldNames.remove(fieldName);

        for(String fieldName:persist)
            fieldNames.remove(fieldName);

        // This array is sized only after the excluded, versioned and persist fields are removed,
        // so fieldTypes[i] is the type of fieldNames.get(i). Example: fieldNames [id, name, ver]
        // with ver versioned gives a fieldTypes of length 2.
        fieldTypes = new String[ fieldNames.size()];

        PropertyDescriptor descriptor;
        Class clazz;

        for( int i=0; i < fieldNames.size(); i++ ) {
            descriptor = propertiesDescriptors.get( fieldNames.get( i));
            // A field with no matching bean property, or a property with no type, leaves a null
            // slot in fieldTypes rather than failing.
            if(descriptor != null) {
                clazz = descriptor.getPropertyType();
                if( clazz != null)
                    fieldTypes[ i] = clazz.getName();
            }
        }
    }
}
