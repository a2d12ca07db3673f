/*
 * Describes one stored type (its class name, superclass names, properties, identifier and routing
 * field) and gives per-object accessors that read or write entry metadata and field values. Most
 * of these accessors take a Type, which says how the object passed in is represented. toObject and
 * fromObject convert between such objects and IEntryPacket. The nested Type enum names each
 * representation and maps it to and from a one-byte code.
 */
package com.torvelio.core;

import com.torvelio.core.client.EntryInfo;

import java.io.Externalizable;
import java.lang.reflect.InvocationTargetException;
import java.rmi.Remote;

import net.jini.core.entry.UnusableEntryException;

/**
 * <p>
 * The ITypeDescriptor is an internal representation of a given type.
 * </p>
 * 
 *
 */

public interface ITypeDescriptor extends Externalizable
{
	/**
	 * Both sentinels are negative and differ from each other, so neither can be confused with a
	 * real field index, which is zero or more, or with the other sentinel.
	 */
	public static final int ROUTING_NOT_SET = -2;
	public static final int NO_FIELD = -1;

	public String getClassName();
	public String[] getSuperClassesNames();
	public String[] getRestrictSuperClassesNames();
	public String getRoutingFieldName();
	public int getRoutingFieldIndex();
	public Identifier getIdentifier();
   	public Property[] getProperties();
   	public boolean isReplicatable();
   	public boolean isFifo();
   	public int getSuperClassesChecksum();
   	public int getPropertiesChecksum();
	public String getCodeBase();
	public String getFirstIndexName();
	public Type getObjectType();
	public boolean isExtendedIndexing();
   
	public boolean setUID(Object entry, String uid, Type type);
   	public String getUID(Object entry, Type type, boolean generate);
   	
   	public boolean setVersion(Object entry, int version, Type type);
   	public int getVersion(Object entry, Type type);
   	
   	public boolean isFifo(Object entry, Type type);
   	public boolean setFifo(Object entry, boolean isFifo, Type type);
   	
   	public boolean isTransient(Object entry, Type type);
   	public boolean setTransient(Object entry, boolean isTransient, Type type);
   	
   	public long getTimeToLive(Object entry, Type type);
   	public boolean setTimeToLive(Object entry, long expiresTime, Type type);
   	
   	public boolean isNoWriteLease(Object entry, Type type);
   	public boolean setNoWriteLease(Object entry, boolean noWriteLease, Type type);
   	
	/**
	 * These value accessors, like getRoutingFieldValue below, declare UnusableEntryException, so
	 * callers must handle an object whose fields cannot be read or written.
	 */
	public Object[] getValues(Object entry, Type type) throws UnusableEntryException;
	public void setValues(Object entry, Object[] values, Type type) throws UnusableEntryException;
	public Object getValue(Object entry, int index, Type type) throws UnusableEntryException;
	public void setValue(Object entry, Object value, int index, Type type) throws UnusableEntryException;
	public Object getRoutingFieldValue(Object entry, Type type) throws UnusableEntryException;
	
	public void serializedValues(Object[] firstFields);
	
	public Object[] deserializaedValues(Object[] values);

	public Object toObject(IEntryPacket entry);
	public Object toObject(IEntryPacket entry, Type type);
	public IEntryPacket fromObject(Object pojo, boolean isTemplate, boolean isReturnUid, boolean pojoAsString);
	
	public int getSerializationType();

	public int getTokenizedFieldIndex();
	public void setTokenizedFieldIndex(int pathId);
	
	public void setEntryInfo(Object entry, String uid, int version, long timeToLive, Type type);
	public EntryInfo getEntryInfo(Object entry, Type type);
	
	public void setFirstDefinedIndex(int firstDefinedIndex);
	public int getFirstDefinedIndex();
	
	public Object newInstance(Type type) throws InstantiationException, IllegalAccessException, InvocationTargetException;
	
	public Class<?> getType(Type type);
	
	public boolean hasEnoughInfo(Object entry);
	
	public void setEnoughInfo();

	public boolean isInactive();

	public boolean isFirstTime(Remote proxyId);
	
	public boolean setFirstTime(Remote proxyId);
	
	/**
	 * ITypeDescriptor.Property represents a single field in a given entry.
	 */
	public interface Property
	{
		   public String getName();
		   public String getType();
		   public boolean isIndex();
		   public boolean isPrimitive();
		   public boolean isComparable();
	}

	public interface Identifier
	   extends Property
	{
	   public boolean isAutoGenPk();
	}
	
	/**
	 * The byte code of each constant is its ordinal, so inserting, removing or reordering
	 * constants changes every later code and breaks fromByte for bytes produced before the change.
	 */
	public enum Type
    {
        ENTRY,
        POJO,
        EXTERNAL_ENTRY,
        METADATA_ENTRY,
        EXTERNALIZABLE_ENTRY,
        EXTERNALIZABLE_POJO,
        EXTERNALIZABLE_METADATA_ENTRY,
        PBS_ENTRY;
        
        public byte getTypeCode()
        {
            // For example, PBS_ENTRY, the eighth constant, gives code 7, and fromByte(7) returns
            // PBS_ENTRY again.
            return (byte) this.ordinal();
        }
        
        public static Type fromByte(byte type)
        {
            // The byte indexes the array directly, so any value outside 0 to 7, negative bytes
            // included, throws ArrayIndexOutOfBoundsException instead of returning null.
            return _values[type];
        }
        
        // cached copy of values() for lookup by type code
        private static final Type[] _values;
        
        /**
         * values() returns a new array on every call, so copying it once here keeps fromByte from
         * allocating. This block runs after all constants exist, so the copy is complete.
         */
        static
        {
            Type[] orig = values();
            _values = new Type[orig.length];
            System.arraycopy(orig, 0, _values, 0, orig.length);
        }

        /**
         * EXTERNAL_ENTRY and PBS_ENTRY are the only constants that are virtual. They are not
         * matched by isEntry, isPojo, isExternalizable or isMetaDataEntry.
         */
        public boolean isVirtualEntry()
        {
            return this == EXTERNAL_ENTRY || this == PBS_ENTRY;
        }
        
        public boolean isPojo()
        {
            return this == POJO || this == EXTERNALIZABLE_POJO;
        }
        
        /**
         * The categories overlap. EXTERNALIZABLE_POJO is also true for isPojo, and
         * EXTERNALIZABLE_ENTRY is also true for isEntry.
         */
        public boolean isExternalizable()
        {
            return this == EXTERNALIZABLE_ENTRY || this == EXTERNALIZABLE_METADATA_ENTRY || this == EXTERNALIZABLE_POJO;
        }
        
        public boolean isEntry()
        {
            return this == ENTRY || this == EXTERNALIZABLE_ENTRY;
        }
        
        /**
         * METADATA_ENTRY is false for isEntry, so code that checks only isEntry skips metadata
         * entries.
         */
        public boolean isMetaDataEntry()
        {
            return this == METADATA_ENTRY || this == EXTERNALIZABLE_METADATA_ENTRY;
        }
    };
}
