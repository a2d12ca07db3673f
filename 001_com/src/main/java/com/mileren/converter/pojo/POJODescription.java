package com.mileren.converter.pojo;

import com.mileren.annotation.pojo.SpaceClass.IncludeProperties;
import com.mileren.annotation.pojo.SpaceProperty;
import com.mileren.annotation.pojo.SpaceProperty.IndexType;
import com.mileren.converter.ConversionException;
import com.mileren.converter.ConverterTracer;
import com.torvelio.core.client.ConverterExternalEntry;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.support.ClassLoaderUtil;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import java.beans.PropertyDescriptor;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * <pre>
 * This class is used to store the POJO possible properties.
 * 
 * Tip - boolean can be true or false or TRUE or anyone the results of valueOf(String) of boolean
 * </pre>
  */
public class POJODescription 
{
  /**
   * Stores the field names of the POJO
   */
  public List fieldNames = new ArrayList();
  /**
   * Stores the index names from the user defined ones
   */
  public List  fieldIndexs = new ArrayList();
  /**
   * Stores the primary keys field name list array
   */
  public List  fieldPks = new ArrayList();
  /**
   * Stores the primary auto generated keys field name list array
   */
  public List fieldAutoPkGen = new ArrayList();
  /**
   * Stores an ArrayList of the referenced classes by this class 
   */
  public List refClasses = new ArrayList();
  /**
   * Stores the type names of the fields.
   */
  public String[] fieldTypes = null;
  /**
   * Stores the POJO canonical name
   */
  public String name ;
  /**
   * Persist description is FIFO enable or not
   */
  public boolean fifo = false;
  /**
   * Whether indexes are inherited from the extended class or not
   */
  private boolean inheritIndexes = true;
  /**
   * Stores if the POJO can be replicated.
   */
  public boolean replicatable = true;
  /**
   * <pre>
   * The serialization mode for this class
   * The default value is 0
   * </pre>
   */
  public int serializationType = 0;
  /**
   * Whether the POJO can be persisted into an external data source
   */
  public boolean persistent = true;
  /**
   * <pre>
   * Field Inclusion mode
   * The default state is IMPLICIT
   * </pre>
   */
  public IncludeProperties fieldInclusion = IncludeProperties.IMPLICIT;
  /**
   * lease string, parsed by getTimetolive
   */
  public String timetoliveAsString = null;
  /**
   * The TTL of the POJO
   */
  public long timetoliveValue = Long.MAX_VALUE;
  /**
   * no write lease mode
   */
  public boolean noWriteLeaseMode = false;
  /**
   * Converter type, possible values are 'space' or 'map'
   */
  public String converterType = "space";
  /**
   * Stores the <field name, null value string> on all fields that were labeled using 
   * a defaultNullValue option.
   * <p> The null value string (saved as the value in this hashmap) will be converted to a 
   * primitive type object, according to the type of the field's read method. The null value will be checked to match the 
 * primitive type.
   */
  public Map defaultStringNullValueFields = new HashMap();
  /**
   * Stores the <field name, null value primitive type object>, that is to be used when converting the POJO to an EE.
   * <p> It will be generated from the <code>defaultStringNullValueFields</code> 
   * map.
   */
  public Map defaultPrimitiveNullValueFields = new HashMap();
  /**
   * Hash Bases Key flags
   */
  public List hashBasedKey = new ArrayList();
  /**
   * Version flag
   */
  public List versioned = new ArrayList();
  /**
   * The name of the field that is labeled as persist
   */
  public List persist = new ArrayList();
  /**
   * The name of the field that is labeled as routing
   */
  public List routing = new ArrayList();
  /**
   * exclude
   */
  public List exclude = new ArrayList();
  /**
   * LazyDeserialization fields - flags
   */
  public List lazyDeserialization = new ArrayList();
  /**
   * payload fields - flag
   */
  public List payload = new ArrayList();
  /**
   * serialization-type
   */
  public Map serializationTypeFields = new HashMap();
  
  // properties descriptors
  /**
   * Method properties descriptors.  The key is the property name, 
   * the value is a PropertyDescriptor object.
   */
  public HashMap propertiesDescriptors = new HashMap();
  /**
   * Bean descriptor objects array, each of which describes a properter of the class
   */
  public PropertyDescriptor[] propertyDescriptors;
    /**
     * Java POJO constructor
     */
    public Constructor beanConstructor;
    /**
     * Java POJO class
     */
    public Class  beanClass = null;
  
  /** External entity description. */
  public ExternalEntry externalEntry = null;

  //*****************************************************************************
  //gets sets funtions
  public List getFieldIndexs()   { return fieldIndexs; }
  public List getFieldNames()    { return fieldNames; }
  public List getFieldPks()      { return fieldPks; }

  /** adds a field index if it is BASIC */
  public void addFieldIndex( String indexType, String fieldName )
  {
      // An unrecognised index name makes IndexType.valueOf throw IllegalArgumentException. It is
      // caught and logged here, so the caller never sees a failure and the field simply stays
      // unindexed.
      try
      {
          // The name is trimmed and upper-cased first, so " basic " counts as BASIC. A null type,
          // or any valid type other than BASIC, adds nothing. A field appears in fieldIndexs at
          // most once.
          if ( indexType != null && IndexType.BASIC.equals( 
        		  IndexType.valueOf( indexType.trim().toUpperCase() ) ) )
              if( !fieldIndexs.contains( fieldName ) )
                  fieldIndexs.add( fieldName );
      }
      catch( IllegalArgumentException e )
      {
          if( ConverterTracer.getLogger().isLoggable(Level.SEVERE) )
              ConverterTracer.getLogger().log(Level.SEVERE, "Index value: {0} is not valid ", new Object[]{indexType} );
      
      }//catch   
  }

  /**
   * Add a primary key to the primary key list.
   * If keyName equals "true" this field will be added to the primary key list.
   * If keyName equals "false" the field is removed from the primary key list.
   */
  public void addFieldPk( String keyName, String fieldName )
  {
      //define if the field is a primary key or not
      if ( Boolean.parseBoolean( keyName ) )
      { //only add if not already there
          // parseBoolean treats only "true", in any case, as true. Null, "yes" and "1" all take
          // the removal branch below.
          if( !fieldPks.contains( fieldName ) )
          {
              // This contains check is what keeps fieldPks free of duplicates, because the
              // single-argument overload adds unconditionally.
              addFieldPk(fieldName);
          }
      }//if
      else if (!Boolean.parseBoolean(keyName))
      {
          // Removal touches fieldPks only. An index entry or field name added when the key was set
          // stays in place.
          fieldPks.remove(fieldName);
      }
  }

  /**
   * Add a primary key to the primary key list.
   * Also indexes it unless it is auto generated, and adds it to the field names.
   */
  public void addFieldPk(String fieldName)
  {
	  // There is no duplicate check here, so calling this overload twice for one field lists it
	  // twice.
	  fieldPks.add(fieldName);

      //if not autoGenerate add to the index list
      if ( !fieldAutoPkGen.contains( fieldName ) )
      {
          addFieldIndex( IndexType.BASIC.name(), fieldName );
      }
      // Every key is also recorded as a field name.
      addFieldName( fieldName );        
  }

  /** 
   * Set a field value of auto generate according to the field name. 
   * If keyName is true, fieldName will be added to the field-key list.<br>
   * If keyName is false, fieldName will be removed from the field-key list.
   *  
   * @param keyName
   * @param fieldName
   */
  public void addFieldAutoGenerate(String keyName, String fieldName)
  {
      //define if the field is a primary key or not
      if ( Boolean.parseBoolean( keyName ) && !fieldAutoPkGen.contains( fieldName ) ) 
      {        
          fieldAutoPkGen.add( fieldName );
          fieldIndexs.remove(fieldName);
      }
      else if (!Boolean.parseBoolean(keyName))
          fieldAutoPkGen.remove(fieldName);
  }
  
  /** 
   * Set a field value of hash-based key according to the field name. 
   * If keyName is true, fieldName will be added to the hash-based-keys list.<br>
   * If keyName is false, fieldName will be removed from the hash-based-keys list.
   *  
   * @param keyName
   * @param fieldName
   */
  public void addHashBasedKey(String keyName, String fieldName)
  {
      //define if the field is a hash-based key or not
      if (Boolean.parseBoolean(keyName) && !hashBasedKey.contains(fieldName))
          hashBasedKey.add(fieldName);
      else if (!Boolean.parseBoolean(keyName))
          hashBasedKey.remove(fieldName);
  }
  
  /**
   * add a veriosn flag to the field according to the fieldName 
   *  
   * @param fieldName
   */
  public void addVersioned(String fieldName)
  {
      //only one field is allowed to be labeled as versioned - however, the validation 
      //  check is all done in isValidPOJODescription() method
      if (!versioned.contains(fieldName))
          versioned.add(fieldName);
  }
  
  
  /**
   * add a persist flag to the field according to the fieldName 
   *  
   * @param fieldName
   */
  public void addPersist(String fieldName)
  {
      //only one field is allowed to be labeled as persist - however, the validation 
      //  check is all done in isValidPOJODescription() method
      if (!persist.contains(fieldName))
          persist.add(fieldName);
  }
  
  /**
   * add a routing flag (field) for the property 
   *  
   * @param fieldName
   */
  public void addRouting(String fieldName)
  {
      //only one field is allowed to be labeled as routing - however, the validation 
      //  check is all done in isValidPOJODescription() method
      if (!routing.contains(fieldName))
          routing.add(fieldName);
      
      // routing fields are indexed
      addFieldIndex(IndexType.BASIC.name(), fieldName);
      
      // add routings as property.
      addFieldName(fieldName);
  }

  /**
   * add a exclude flag (field) for the property 
   *  
   * @param fieldName
   */
  public void addExclude(String fieldName)
  {
      // The field is only recorded here. It leaves fieldNames in postProcess, so a later
      // addFieldName or addRouting for it is still undone.
      if (!exclude.contains(fieldName))
    	  exclude.add(fieldName);
  }
  
  /** 
   * Set a label to the field according to the fieldName. 
   * If keyName is true, fieldName will be added to the payload list.<br>
   * If keyName is false, fieldName will be removed from the payload list.
   *  
   * @param keyName
   * @param fieldName
   */
  public void addPayload(String keyName, String fieldName)
  {
      //define if the field is a payload or not
      if (Boolean.parseBoolean(keyName) && !payload.contains(fieldName))
          payload.add(fieldName);
      else if (!Boolean.parseBoolean(keyName))
          payload.remove(fieldName);
  }
  
  /** 
   * Set a LazyDeserialization flag to the field according to the fieldName. 
   * If keyName is true, fieldName will be added to the lazyDeserialization list.<br>
   * If keyName is false, fieldName will be removed from the LazyDeserialization list.
   *  
   * @param keyName
   * @param fieldName
   */
  public void addLazyDeserialization(String keyName, String fieldName)
  {
      //define if the field is a lazyDeserialization or not
      if (Boolean.parseBoolean(keyName) && !lazyDeserialization.contains(fieldName))
    	  lazyDeserialization.add(fieldName);
      else if (!Boolean.parseBoolean(keyName))
    	  lazyDeserialization.remove(fieldName);
  }
  
  /** 
   * Set a serialization type label to the field according to the fieldName. 
   * If type is 0 - this is default value and nothing will be added to the 
   * serializationType map.<br>
   * Otherwise, fieldName will be added to the serializationType map.<br>
   * @param type
   * @param fieldName
   */
  public void addSerializationTypeField(int type, String fieldName)
  {
	  // 0 is the default and is never stored, so passing 0 does not clear a non-zero type set
	  // earlier for the same field.
	  if ( type != 0 )
		  serializationTypeFields.put(fieldName, new Integer(type));
  }

  /** 
   * Set a default null value string to the field according to the fieldName. 
   * @param value
   * @param fieldName
   */
  public void addDefaultNullValueField(String value, String fieldName)
  {
    // A later call for the same field replaces the value. A null value is stored but skipped by
    // postProcess, so no primitive default results from it.
    defaultStringNullValueFields.put(fieldName, value);
  }
  
  /**
   * Return an Integer representing the serialization type label of the field accoring to its name. 
   * 
   * @param fieldName
   * @return the serialization type of the field, or 0 if none was set
   */
  public int getSerializationTypeField(String fieldName)
  {
	  // An absent field reads as 0, the same as the default, so "never set" and "set to 0" cannot
	  // be told apart.
	  Integer integer = (Integer)serializationTypeFields.get(fieldName);
	  if ( integer != null )
		  return integer.intValue();
	  return 0;
  }

  
  /**
   * adds a field name
   */
  public void addFieldName( String name )
  {
      // This keeps first-insertion order and at most one entry per name, using a linear contains
      // scan.
      if( !fieldNames.contains( name ) )
          fieldNames.add( name );
  }

  /**
   * adds a class ref
   */
  public void addClassRef( String name )
  {
      // Unlike addFieldName, this keeps duplicates.
      refClasses.add( name );
  }
  
  public String getName() { return name; }
  public void setName(String str) { this.name = str; }
  
  public boolean isReplicatable(){ return replicatable;}
  
  public void setReplicatable(boolean replicatable) {this.replicatable = replicatable;}
  
  /**
   * set the time to live value of the POJO
   *  
   * @param val
   */
  public void setTimetolive( final long val) {
      this.timetoliveValue = val;
  }
  
  /**
   * gets the time to live value of the POJO
   */
  public long getTimetolive()
  {
      // When the string is set, it takes precedence over the numeric value and is parsed once.
      // After this call it is null, so later calls return the cached number. A setTimetolive
      // followed by setTimetoliveAsString therefore ends with the string's value.
      if (timetoliveAsString != null)
      {
          try{
              // Long.parseLong does not trim, so " 5000" fails here and is handled below like any
              // other non-number.
              timetoliveValue = Long.parseLong(timetoliveAsString);
          }
          catch(NumberFormatException nfe){
              // A non-numeric string containing either marker means no expiry, so "Lease.FOREVER"
              // gives Long.MAX_VALUE. Any other text is logged, and timetoliveValue keeps its
              // previous value (Long.MAX_VALUE by default).
              if (timetoliveAsString.indexOf("Long.MAX_VALUE") != -1)
                  timetoliveValue = Long.MAX_VALUE;
              else if (timetoliveAsString.indexOf("Lease.FOREVER") != -1)
                  timetoliveValue = Long.MAX_VALUE;
              else
              {
                  if( ConverterTracer.getLogger().isLoggable(Level.SEVERE) )
                      ConverterTracer.getLogger().log(Level.SEVERE, "Failed to get timetolive value due to : {0}", 
                              JSpaceUtilities.getStackTrace(nfe));
              }//else   
          }//catch   
      }//if
      
      // the string has been parsed, so clear it
      timetoliveAsString = null;

      // return the TTL value
      return timetoliveValue;
  }
  
  /**
   * @return Constant used to determine whether properties without SpaceProperty annotation are excluded from the space.<br>
   * <code>IMPLICIT</code> property fields without SpaceProperty annotation will be automatically included in the space.
   * <code>EXPLICIT</code> property fields without SpaceProperty annotation will be automatically excluded 
   *                                      from space.
   * the default is <code>IMPLICIT</code>
   */
  public IncludeProperties getFieldInclusion()
  {
    return fieldInclusion;
  }
  
  /**
   * set whether property fields without {@link SpaceProperty SpaceProperty} annotation are included in the space.
   * the default is IMPLICIT
   */
  public void setFieldInclusion(IncludeProperties inclusion)
  {
      fieldInclusion = inclusion;
  }

  public String getFieldInclusionAsString()
  {
    return fieldInclusion.toString();
  }
  
  public void setFieldInclusionAsString(String value)
  {
      if (value != null)
      {
          // Matching ignores case and surrounding blanks, so " Explicit " selects EXPLICIT. An
          // unknown value is logged and leaves the mode unchanged. Null is ignored silently.
          if (value.trim().toLowerCase().equals(IncludeProperties.EXPLICIT.toString().toLowerCase()))
              fieldInclusion = IncludeProperties.EXPLICIT;
          else if (value.trim().toLowerCase().equals(IncludeProperties.IMPLICIT.toString().toLowerCase()))            
              fieldInclusion = IncludeProperties.IMPLICIT;
          else
              if( ConverterTracer.getLogger().isLoggable(Level.SEVERE) )
                  ConverterTracer.getLogger().log(Level.SEVERE, "Field Inclusion value: {0} is not valid ", new Object[]{value} );
      }
  }
  
  
  public boolean isPersistent() { return persistent; }
  public void    setPersistent(boolean isPersistent) { this.persistent = isPersistent; }


  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
	
    buffer.append("\nname = "+name + "\n");
    buffer.append("fieldNames = "+fieldNames + "\n");
    buffer.append("fieldPks = "+fieldPks + "\n");
    buffer.append("fieldAutoPkGen = "+fieldAutoPkGen + "\n");
    buffer.append("fieldIndexs = "+fieldIndexs + "\n");
    buffer.append("hashBasedKey = "+hashBasedKey + "\n");
    buffer.append("version = "+versioned + "\n");
    buffer.append("lazyDeserialization = "+lazyDeserialization + "\n");
    buffer.append("payload = "+payload + "\n");
    buffer.append("serializationTypeFields = "+serializationTypeFields + "\n");
    buffer.append("defaultNullValueFields = "+ defaultStringNullValueFields + "\n");
    buffer.append("refClasses = "+ refClasses + "\n");
    buffer.append("persist class = "+ persistent + "\n");
    buffer.append("persist instance = "+ persist + "\n");
    buffer.append("routing field name = "+ routing + "\n");
    // getTimetolive parses and clears timetoliveAsString, so printing this object has that side
    // effect.
    buffer.append("timetolive = "+ getTimetolive() + "\n");
    buffer.append("fifo = "+ fifo + "\n");
    buffer.append("inheritIndexes = "+ inheritIndexes + "\n");
    buffer.append("includeProperties = "+ fieldInclusion + "\n");
    buffer.append("replicate "+ replicatable + "\n");
    buffer.append("fieldTypes = "+ fieldTypes + "\n");
    buffer.append("mappingType = "+ converterType + "\n");
    buffer.append("serializationType = "+ serializationType + "\n");
    buffer.append("exclude = "+ exclude + "\n");
    return (buffer.toString());
  }


  public String[] getFieldTypes()
  {
    return fieldTypes;
  }
  
  /**
   * @param fieldTypes
   */
  public void setFieldTypes(String[] fieldTypes)
  {
    this.fieldTypes = fieldTypes;
  }

  /**
   * Returns the auto generated fields list
   */
  public List getFieldAutoGenerate()
  {
    return fieldAutoPkGen;
  }
  
  /**
   * Sets the auto generated fields list
   */
  public void setFieldAutoGenerate(List fieldAuto)
  {
      fieldAutoPkGen = fieldAuto;
  }

  
  /**
   * @return the refClasses
   */
  public List getRefClasses()
  {
    return refClasses;
  }


  /**
   * @param refClasses the refClasses to set
   */
  public void setRefClasses(List refClasses)
  {
    this.refClasses = refClasses;
  }

  /**
   * @return the fifo
   */
  public boolean isFifo()
  {
    return fifo;
  }


  /**
   * @param fifo the fifo to set
   */
  public void setFifo(boolean fifo)
  {
    this.fifo = fifo;
  }

  /**
   * @param fieldIndexs the fieldIndexs to set
   */
  public void setFieldIndexs(List fieldIndexs)
  {
    this.fieldIndexs = fieldIndexs;
  }

  /**
   * @param fieldNames the fieldNames to set
   */
  public void setFieldNames(List fieldNames)
  {
    this.fieldNames = fieldNames;
  }

  /**
   * @param fieldPks the fieldPks to set
   */
  public void setFieldPks(List fieldPks)
  {
    this.fieldPks = fieldPks;
  }
    
    /** Get a copy of the external entity description. */
    public ExternalEntry getExternalEntry( boolean verbose ) {
        // This returns a new ConverterExternalEntry rather than the stored one. The four arrays
        // are copied element by element, so the caller may change them without altering this
        // description's entry; other members are copied by assignment. It returns null when no
        // entry is set. The stored entry's field-name, type, superclass and index arrays must be
        // non-null, since their lengths are read.
        ExternalEntry extEntry;
        if ( externalEntry != null ) {
            extEntry = new ConverterExternalEntry(externalEntry.m_ClassName, null); 

            // Initialize _FieldsNames.
            extEntry.m_FieldsNames = new String[externalEntry.m_FieldsNames.length];
            System.arraycopy(externalEntry.m_FieldsNames, 0, extEntry.m_FieldsNames, 0, externalEntry.m_FieldsNames.length);

            extEntry.m_isFifo = externalEntry.m_isFifo;
            extEntry.m_isTransient = externalEntry.m_isTransient;
            extEntry.m_NOWriteLeaseMode = externalEntry.m_NOWriteLeaseMode;
            extEntry.setPrimaryKeyName(externalEntry.getPrimaryKeyName());
            extEntry._objectFormat = externalEntry._objectFormat;

            // Initialize _FieldsTypes.
            extEntry.m_FieldsTypes = new String[externalEntry.m_FieldsTypes.length];
            System.arraycopy(externalEntry.m_FieldsTypes, 0, extEntry.m_FieldsTypes, 0, externalEntry.m_FieldsTypes.length);

            // Initialize _SuperClassesNames.
            extEntry.m_SuperClassesNames = new String[externalEntry.m_SuperClassesNames.length];
            System.arraycopy(externalEntry.m_SuperClassesNames, 0, extEntry.m_SuperClassesNames, 0, externalEntry.m_SuperClassesNames.length);

            // Initialize m_IndexIndicators.
            extEntry.m_IndexIndicators = new boolean[externalEntry.m_IndexIndicators.length];
            System.arraycopy(externalEntry.m_IndexIndicators, 0, extEntry.m_IndexIndicators, 0, externalEntry.m_IndexIndicators.length);

            extEntry.m_Replicatable = externalEntry.m_Replicatable;
            extEntry.m_isTransient= externalEntry.m_isTransient;
            extEntry.m_TimeToLive = externalEntry.m_TimeToLive;
            
            extEntry.routingFieldName = externalEntry.routingFieldName; // + routing field
        } else
            extEntry = null;

        return extEntry;
    }

    /**
     * Get mapping type.
     */
    public String getConverterType()
    {
    	return converterType;
    }
    
    /**
     * set the property value of mappingType
     */
    public void setConverterType( String typeAsString )
    {
        if (typeAsString != null)
        {
            // Matching is case-insensitive and trimmed, so " MAP " selects "map". Any other value
            // is logged and the type stays as it was. Null is ignored.
            if (typeAsString.trim().toLowerCase().equals("map".toString().toLowerCase()))
            	converterType = "map";
            else if (typeAsString.trim().toLowerCase().equals("space".toString().toLowerCase()))
            	converterType = "space";
            else
                if( ConverterTracer.getLogger().isLoggable(Level.SEVERE) )
                    ConverterTracer.getLogger().log(Level.SEVERE, "Mapping type value: {0} is not valid ", new Object[]{typeAsString} );
        }
    }


    /** return the class serialization type
	 * @return int value matching one of the serialization type values
	 */
	public int getSerializationType() {
		return serializationType;
	}
	
	/**
	 * set the class serialization type
	 * @param serializationType int flag of the serialization type
	 */
	public void setSerializationType(int serializationType) 
	{
		  this.serializationType = serializationType;
	}

	public boolean isNoWriteLeaseMode()
	{
		return noWriteLeaseMode;
	}

	public void setNoWriteLeaseMode(boolean noWriteLeaseMode)
	{
		  this.noWriteLeaseMode = noWriteLeaseMode;
	}

	/**
	 * set the property value of timetoliveAsString
	 * 
	 */
    public void setTimetoliveAsString(String val)
    {
    	timetoliveAsString = val;
    }

    public String getTimetoliveAsString()
    {
    	return timetoliveAsString;
    }

	/**
	 * Check if there is an error in the pojo description flags
	 * @throws ConversionException - POJO description is not valid
	 */
	public void isValidPOJODescription()
	throws ConversionException
	{
		// All violations are gathered into one message, so a single ConversionException reports
		// every problem at once.
		StringBuffer strBuff = new StringBuffer(100);
		boolean foundProblem = false;
		
	    for ( Iterator ii = fieldPks.iterator(); ii.hasNext(); )
	    {
	        String field = (String)ii.next();
	        if( !fieldIndexs.contains( field ) &&
	            !fieldAutoPkGen.contains( field ) )
	        {
	            foundProblem = true;
	            strBuff.append("\nThe field : '").append( field ).append("' in '" ).append(
	            		name ).append("'").append(" class is declared as id but is not indexed. This will occur when the inherit index is set to false, please set it to true." );	
	        }
	    }
		
		for ( Iterator ii = fieldAutoPkGen.iterator(); ii.hasNext(); )
		{
			String field = (String)ii.next();
			if( !fieldPks.contains( field ) )
			{
				foundProblem = true;
				strBuff.append("\nInconsistent behavior, The field : '").append( field ).append("' in '" ).append(
						name ).append("'").append(" class declared as auto generated but not as primary key..");	
			}
		}
		
		// allow only a single field to be labeled as auto-pk-generated
		if( fieldAutoPkGen.size()>1 )
		{
			foundProblem = true;
			strBuff.append("\nOnly one field can be declared as auto generate, but the following fields were declared : '").append(fieldAutoPkGen);
		}
		
		// allow only a single field to be labeled as versioned
		if( versioned.size()>1 )
		{
			foundProblem = true;
			strBuff.append("\n Only one field can be declared as version, but the following fields were declared : '").append(versioned);
		}
		
		// allow only a single field to be labeled as persist
		if( persist.size()>1 )
		{
			foundProblem = true;
			strBuff.append("\n Only one field can be declared as persist, but the following fields were declared : '").append(persist);
		}
		
		// allow only a single field to be labeled as routing
		
		if( routing.size()>1 )
		{
			foundProblem = true;
			strBuff.append("\n Only one field can be declared as routing, but the following fields were declared : '").append(routing);
		}
		
		// Nothing happens when every check passes; this exception is the method's only result.
		if (foundProblem)
			throw new ConversionException(strBuff.toString());
	}
	
	public String getIndexingModeAsString()
	{
		return Boolean.toString(inheritIndexes);
	}

	public boolean getIndexingMode() { return inheritIndexes; }

    public void setIndexingMode(boolean b)
    {
        inheritIndexes = b;
    }
    
	public void setIndexingModeAsString(String val)
	{
		//todo - check correctness of string value
		if (val != null)
		{
			// parseBoolean makes every value other than "true" (any case) set inheritIndexes to
			// false, e.g. "yes" or "1".
			if (Boolean.parseBoolean(val.trim().toLowerCase()))
				inheritIndexes = true;
			else if (!Boolean.parseBoolean(val.trim().toLowerCase()))
				inheritIndexes = false;
			else
			{
				if( ConverterTracer.getLogger().isLoggable(Level.SEVERE) )
					ConverterTracer.getLogger().log(Level.SEVERE, "inherit indexes value: {0} is not valid ", new Object[]{val} );
			}
		}
	}
	
    /**
     * This is a shared zero-length array that requests the no-argument constructor. It is never
     * modified, so one instance serves every call.
     */
    private static final Class[] emptyParameterTypes = new Class[0];
    
    /**
     * Method to be invoked immediately after all properties are set.  Used to populate
     * the various other properties based on those set.
     */
    public void postProcess()
    {
        // Can we load the POJO ?
        if (beanClass == null)
            try {
                // The class is loaded only when none was assigned beforehand. A failure is
                // rethrown as ConversionException, which is unchecked since this method declares
                // no throws clause.
                beanClass = ClassLoaderUtil.loadClass(name);
            } catch (ClassNotFoundException e) {
                throw new ConversionException("Failed to load class ["+name+"]", e);
            }

        // does it have a default constructor ?
        try {
            // getDeclaredConstructor finds only a no-argument constructor declared by this class
            // itself, at any access level.
            beanConstructor = beanClass.getDeclaredConstructor(emptyParameterTypes);
        } catch (NoSuchMethodException e) {
        	throw new ConversionException("No default constructor defined for ["+beanClass+"]");
        }
        // This lets a private or package-private no-argument constructor be used for
        // instantiation.
        beanConstructor.setAccessible(true);
        
        propertyDescriptors = PropertyUtils.getPropertyDescriptors(beanClass);
        
        // add the name aliases and associate the index for location by name
        for (int i = 0; i < propertyDescriptors.length; i++) 
        {
            // Descriptors are indexed by property name for the lookups below. The "class" entry,
            // from getClass(), is dropped right after so it is never treated as a field.
            propertiesDescriptors.put(propertyDescriptors[i].getName(), propertyDescriptors[i]);
        }
        // remove the class property from the bean descriptor properties
        propertiesDescriptors.remove("class");
        
        // Now that the properties descriptors are all available
        // go over the string null values, get the PropertyDescriptor from the map
        // extract the primitive type, and convert the string value to that
        // object.
        for (Iterator iter = defaultStringNullValueFields.entrySet().iterator(); iter.hasNext();) 
        {
            Map.Entry entry = (Map.Entry)iter.next();
            // Null defaults are skipped, so addDefaultNullValueField with null leaves no entry in
            // defaultPrimitiveNullValueFields.
            if (entry.getValue() == null)
                continue;
            
            // Every key with a non-null value must name a bean property that has a getter.
            // Otherwise propDesc or its read method is null and this throws NullPointerException.
            PropertyDescriptor propDesc = (PropertyDescriptor)propertiesDescriptors.get(entry.getKey());
            // Conversion uses the getter's return type. An int getter with "-1" yields Integer -1.
            // An Integer getter fails, because "java.lang.Integer" is not a primitive name.
            Class fieldClass = propDesc.getReadMethod().getReturnType();
            
            //throws exception if primitive type is not an equivalent primitive type or there is some other problem
            Primitive primitive = new Primitive(fieldClass.getName(), (String)entry.getValue());
            // The Primitive holder is stored, not the boxed value, so readers must call
            // getValue().
            defaultPrimitiveNullValueFields.put(entry.getKey(), primitive);
        }
        
        //remove the exclude fields
        for ( Iterator ii = exclude.iterator(); ii.hasNext(); )
        {
    	    // This runs after all add* calls, so fields put back by addRouting or addFieldPk are
    	    // still excluded. Removal affects fieldNames only, not indexes or keys.
    	    String fieldToExclude = (String)ii.next();
    	    fieldNames.remove(fieldToExclude);
        }
        // remove the version fields from the field names
        for ( Iterator ii = versioned.iterator(); ii.hasNext(); )
        {
    	    // Version fields are kept out of the plain field names.
    	    String fieldToExclude = (String)ii.next();
    	    fieldNames.remove(fieldToExclude);
        }
        // remove the persist fields from the field names
        for ( Iterator ii = persist.iterator(); ii.hasNext(); )
        {
    	    // Persist fields are likewise kept out of the plain field names.
    	    String fieldToExclude = (String)ii.next();
    	    fieldNames.remove(fieldToExclude);
        }
    }

    
    
} // POJODescription
