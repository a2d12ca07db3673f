/*
 * Holds an entry's identity, type description and field values in public fields, and turns them
 * into a compact stream form. The constructors each fill a different subset of those fields.
 * buildFlags records in one int which optional parts are present. writeExternal writes that int
 * and then each present part in a fixed order, and readExternal reads the int and consumes the
 * same parts in the same order, so the two methods must always change together. Field values
 * switch to a sparse index-and-value layout when most of them are null, and the getEntry-style
 * methods hand the packet to a space proxy to rebuild user objects.
 */
package com.torvelio.core;

import com.mileren.client.cache.AbstractSpaceCache;

import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.IDirectSpaceProxy;
import com.torvelio.core.client.JSpaceProxyUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.StreamCorruptedException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;

/**
 * 
 * EntryPacket is Externalizable Entry used for transmission over network.
 *
 */
public class EntryPacket implements Externalizable, Cloneable
{
    private static final long serialVersionUID = 1L;
    /**
     * When null, neither the UID, the version nor the time to live is written, because all three
     * sit under the ENTRY_UID flag.
     */
    public String               m_EntryUID;
    public String               m_ClassName;
    public String               m_CodeBase;
    public String[]             m_SuperClasses;
    public String[]             m_FieldsNames;
    public String[]             m_FieldsTypes;
    public boolean[]            m_IndexIndicators;
    public boolean              m_Replicatable;
    public boolean              m_FifoOrder;
    public boolean              m_Transient;
    public Object []            m_FieldsValues;
    public int                  m_VersionID;
    /**
     * Zero means no time to live: the TIME_TO_LIVE bit stays clear and nothing is written, so a
     * reader leaves it at 0.
     */
    public long                 m_TimeToLive;
    /**
     * Sent only when m_ClassName is null; a packet that has a class name leaves these UIDs out of
     * the stream.
     */
    public String[]             m_MultipleUIDs;
    public int                  m_SuperClassesChecksum;
    public int                  m_FieldsNamesChecksum;
    public int                  m_FieldsTypesChecksum;
    public String               _firstIndexName;
    public boolean              m_NOWriteLease;
    /**
     * Written only together with the field names, so a packet read back without names keeps format
     * 0.
     */
    public short                _objectFormat;
    /**
     * -1 marks an unset value; any other value sets LOGIC_ID and is appended as the last int of
     * the stream.
     */
    public int 					_logicID = -1;
    /**
     * Carried only as a flag bit, with no stream data of its own.
     */
    public boolean              _isFromClusteredProxy;
    
    
    /**
     * 
     * @param className
     * @param entryUID
     * @param codebase
     * @param superClassesChecksum
     * @param fieldsNamesChecksum
     * @param fieldsTypesChecksum
     * @param fieldsdValues
     * @param versionID
     * @param timeToLive
     * @param fifoOrder
     * @param isTransient
     * @param noWriteLease
     * @param objectFormat
     */
    public EntryPacket(String className, String entryUID, String codebase, int superClassesChecksum, int fieldsNamesChecksum
            , int fieldsTypesChecksum, Object []  fieldsdValues, int versionID, long timeToLive, boolean fifoOrder
            , boolean isTransient, boolean noWriteLease, short objectFormat)
    {
	// Leaves the super class, field name, type and index arrays null, so a packet built this way
	// streams checksums and values but no schema.
	m_ClassName = className;
	m_EntryUID  = entryUID;
	m_CodeBase  = codebase;
	m_SuperClassesChecksum = superClassesChecksum;
	m_FieldsNamesChecksum  = fieldsNamesChecksum;
	m_FieldsTypesChecksum  = fieldsTypesChecksum;
	m_FieldsValues = fieldsdValues;
	m_VersionID = versionID;
	m_TimeToLive = timeToLive;
	m_FifoOrder = fifoOrder;
	m_Transient = isTransient;
	m_NOWriteLease = noWriteLease;
	_objectFormat = objectFormat;
    }

    /**
     * 
     * @param className
     * @param entryUID
     * @param codebase
     * @param superClasses
     * @param fieldsNames
     * @param fieldsTypes
     * @param superClassesChecksum
     * @param fieldsNamesChecksum
     * @param fieldsTypesChecksum
     * @param fieldsdValues
     * @param versionID
     * @param timeToLive
     * @param indexIndicators
     * @param replicatable
     * @param fifoOrder
     * @param isTransient
     * @param noWriteLease
     * @param objectFormat
     * @param firstIndexName
     */
    public EntryPacket(String className, String entryUID, String codebase, String []  superClasses, String []  fieldsNames,
	    String []  fieldsTypes, int superClassesChecksum, int fieldsNamesChecksum
	    , int fieldsTypesChecksum, Object []  fieldsdValues, int versionID, long timeToLive
	    , boolean [] indexIndicators, boolean replicatable, boolean fifoOrder, boolean isTransient, boolean noWriteLease, short objectFormat, String firstIndexName)
    {
	// Fills the shared fields first, then adds the schema arrays that make writeExternal emit the
	// names and super class sections.
	this(className, entryUID, codebase, superClassesChecksum, fieldsNamesChecksum, fieldsTypesChecksum, 
	        fieldsdValues, versionID, timeToLive, fifoOrder, isTransient, noWriteLease, objectFormat);
	m_SuperClasses = superClasses;
	// m_FieldsTypes and m_IndexIndicators are indexed by m_FieldsNames.length when written, so
	// they must be at least as long as the names.
	m_FieldsNames  = fieldsNames;
	m_FieldsTypes  = fieldsTypes;
	m_IndexIndicators = indexIndicators;
	m_Replicatable    = replicatable;
	_firstIndexName = firstIndexName;
    }

    /**
     * 
     * @param entryUID
     * @param versionID
     */
    public EntryPacket(String entryUID, int versionID)
    {
	// With no class name and no values, the stream for this packet carries just the flags, the UID
	// and the version.
	m_EntryUID  = entryUID;
	m_VersionID = versionID;
    }
    /**
     * 
     * @param multipleUIDs
     */
    public EntryPacket(String [] multipleUIDs)
    {
	// m_ClassName stays null here, which is the only case in which the UID array is written.
	m_MultipleUIDs = multipleUIDs;
    }

    /**
     * EntryPacket representing every non-user info of the entry.
     * 
     * @param entry initialize the ep from
     */
    public EntryPacket(IGSEntry entry)
    {
	// Copies everything from the entry except the codebase and the no-write-lease setting, which
	// are forced to null and false below; _logicID keeps -1.
	m_ClassName = entry.getClassName();
	m_EntryUID = entry.getUID();
	// Each checksum is computed from the same array that is stored a few lines below, so names and
	// checksums come from one source.
	m_SuperClassesChecksum  = JSpaceProxyUtil.getCheckSum(entry.getSuperClassesNames());
	m_FieldsNamesChecksum   = JSpaceProxyUtil.getCheckSum(entry.getFieldsNames());
	m_FieldsTypesChecksum   = JSpaceProxyUtil.getCheckSum(entry.getFieldsTypes());
	m_FieldsValues = entry.getFieldsValues();
	m_TimeToLive = entry.getTimeToLive();
	m_Transient = entry.isTransient();
	m_FifoOrder = entry.isFifo();
	m_SuperClasses = entry.getSuperClassesNames();
	m_FieldsNames = entry.getFieldsNames();
	m_FieldsTypes = entry.getFieldsTypes();
	m_IndexIndicators = entry.getIndexIndicators();
	m_Replicatable  = entry.isReplicatable();
	m_VersionID = entry.getVersion();
	_objectFormat = entry.getFormat();
	_firstIndexName = entry.getPrimaryKeyName();
	m_CodeBase = null;
	m_NOWriteLease = false;
    }
    

    /**
     * Public no-argument constructor, needed by Externalizable to create the instance before
     * readExternal fills it.
     */
    public EntryPacket()
    {
    }

    private void writePrimitiveObject(ObjectOutput out,Object obj,int indexField)
    throws IOException
    {
        try
        {
            // Only an IOException from writing the value is wrapped; the message names the class
            // and, when known, the field name and the value's runtime class.
            out.writeObject(obj);
        }
        catch (IOException ex)
        {
            // The extra lines are added only when the name or value array holds a non-null entry
            // at this index.
            String fieldName = "" /*N/A*/, fieldValue = "";
            if (m_FieldsNames != null && m_FieldsNames[indexField] != null)
                fieldName = "\nField Name      : " + m_FieldsNames[indexField];
            if (m_FieldsValues != null && m_FieldsValues[indexField] != null)
                fieldValue = "\nField Type     : " + m_FieldsValues[indexField].getClass().getName();
            
            throw new EntrySerializationException("Failed to serialize Entry field." +
                    "\nEntry Classname : " + m_ClassName +
                    fieldValue + fieldName,
                    ex);
        }


    }
    
    private Object readPrimitiveObject(ObjectInput in, int indexField)
    throws IOException, ClassNotFoundException
    {
        try
        {
            // When called from readExternal, the values are read before the names, so the name
            // line appears only if m_FieldsNames was already set on this object.
            return in.readObject();
        }
        catch (IOException ex)
        {
            String fieldName = "" /*N/A*/, fieldValue = "";
            if (m_FieldsNames != null && m_FieldsNames[indexField] != null)
                fieldName = "\nField Name      : " + m_FieldsNames[indexField];
            if (m_FieldsValues != null && m_FieldsValues[indexField] != null)
                fieldValue = "\nField Type     : " + m_FieldsValues[indexField].getClass().getName();
            
            throw new EntrySerializationException("Failed to deserialize Entry field." +
                    "\nEntry Classname : " + m_ClassName +
                    fieldValue + fieldName,
                    ex);
        }
    } 

    private static int checkRange(int value, int min, int max, String what)
    throws StreamCorruptedException
    {
        // Turns a negative length or an out-of-range count or index read from the stream into a
        // StreamCorruptedException that names what was being read.
        if (value < min || value > max)
            throw new StreamCorruptedException("Invalid " + what + ": " + value);
        return value;
    }

    /**
     * Bit positions in the leading flags int; each marks an optional section or a boolean setting,
     * and writer and reader must test the same bits.
     */
    private final static class BitMap
    {
        private final static int ENTRY_UID = 1<<28;
        private final static int TIME_TO_LIVE = 1<<29;
        private final static int CLASSNAME = 1<<30;
        /**
         * 1<<31 is the sign bit, so the flags of a packet with a codebase are negative; the &
         * tests still work because they only compare against zero.
         */
        private final static int CODE_BASE = 1<<31;
        private final static int FIFO_ORDER = 1<<24;
        private final static int TRANSIENT = 1<<25;
        private final static int NO_WRITE_LEASE = 1<<26;
        private final static int FIELDS_VALUES = 1<<27;
        
        private final static int FIELDS_NAMES = 1<<20;
        private final static int REPLICATABLE = 1<<21;
        private final static int SUPER_CLASSES = 1<<22;
        private final static int MULTIPLE_UIDS = 1<<23;
        
        private final static int FIRST_INDEX = 1<<16;
        private final static int LOGIC_ID = 1<<17;
        private final static int CLUSTER_PROXY_CALL = 1<<18;
        
    }
    
    private int buildFlags()
    {
        int flags=0;
        if (m_EntryUID != null)
        {
            flags|=BitMap.ENTRY_UID;
        }
        if (m_TimeToLive != 0)
        {
            flags|=BitMap.TIME_TO_LIVE;
        }
        if (m_ClassName != null)
        {
            flags|=BitMap.CLASSNAME;
        }
        if (m_CodeBase != null)
        {
            flags|=BitMap.CODE_BASE;
        }
        if (m_FifoOrder)
        {
            flags|=BitMap.FIFO_ORDER;
        }
        if (m_Transient)
        {
            flags|=BitMap.TRANSIENT;
        }
        if (m_NOWriteLease)
        {
            flags|=BitMap.NO_WRITE_LEASE;
        }
        if (m_FieldsValues != null)
        {
            flags|=BitMap.FIELDS_VALUES;
        }
        if (m_FieldsNames != null)
        {
            flags|=BitMap.FIELDS_NAMES;
        }
        if (m_Replicatable)
        {
            flags|=BitMap.REPLICATABLE;
        }
        if (m_SuperClasses!=null)
        {
            flags|=BitMap.SUPER_CLASSES;
        }
        // Mirrors the write and read sides, where the UID array is handled only when there is no
        // class name.
        if (m_MultipleUIDs!=null && m_ClassName==null)
        {
            flags|=BitMap.MULTIPLE_UIDS;
        }
        if (_firstIndexName != null)
        {
            flags|=BitMap.FIRST_INDEX;
        }
        if (_logicID != -1)
        {
            flags|=BitMap.LOGIC_ID;
        }
        if (_isFromClusteredProxy)
        {
            flags|=BitMap.CLUSTER_PROXY_CALL;
        }
        return flags;
    }
    
    
    /* (non-Javadoc)
     * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
     */
    public void writeExternal(ObjectOutput out) throws IOException
    {
        try
        {
            // The flags go first so readExternal knows which of the following sections to consume;
            // the order of sections below must match readExternal exactly.
            out.writeInt(buildFlags());
            if (m_EntryUID != null)
            {
                out.writeUTF(m_EntryUID);
                out.writeInt(m_VersionID);
                
                // Time to live is nested under the UID, so a packet with a TTL but no UID writes
                // neither.
                if (m_TimeToLive != 0)
                {
                    out.writeLong(m_TimeToLive);
                }
                
            }
    	    if (m_ClassName!=null)
    	    {
    	        out.writeUTF(m_ClassName);
    	        // The codebase is likewise nested under the class name, while the three checksums
    	        // are always written with a class name.
    	        if (m_CodeBase != null)
    	        {
    	            out.writeUTF(m_CodeBase);
    	        }
    	        out.writeInt(m_SuperClassesChecksum);
                out.writeInt(m_FieldsNamesChecksum);
                out.writeInt(m_FieldsTypesChecksum);
    	    }
            if (m_FieldsValues != null)
            {
                int size = m_FieldsValues.length;
                out.writeInt(size);
                int numNonNullFields=0;
                boolean compressedMode = false;
                // Arrays of 3 or fewer values always use the dense layout and write no mode
                // boolean.
                if (size > 3) //0,1 byte if null happens need to be pushed inside
                { 
                    for (int i=0;i<size;i++)
                    {
                        if (m_FieldsValues[i] != null)
                            numNonNullFields++;
                    }
                    // Sparse mode is chosen when fewer than half the values, by integer division,
                    // are non-null: size 8 with 3 non-null gives 3 < 4 and goes sparse, while size
                    // 5 with 2 non-null gives 2 < 2, false, and stays dense.
                    if (numNonNullFields < size / 2)
                    {
                        compressedMode=true;
                    }   
                    // The mode boolean is written for every array longer than 3, even a dense one;
                    // in sparse mode the non-null count follows it.
                    out.writeBoolean(compressedMode);
                    if (compressedMode)
                    {
                        out.writeInt(numNonNullFields);
                    }
                }
                for (int i=0;i<size;i++)
                {
                    if (m_FieldsValues[i] != null)
                    {
                        if (compressedMode)
                        {
                            // In sparse mode each present value is preceded by its index, and null
                            // slots write nothing at all.
                            out.writeInt(i);
                        }
                        this.writePrimitiveObject(out, m_FieldsValues[i],i);
                        
                    }
                    else
                    {
                        // a null field is written as a null object, which readExternal reads back
                        if (!compressedMode)
                            out.writeObject(null);
                    }
                }
            }   
            if (m_FieldsNames!=null)
            {
                // Names, types and index flags go out as three runs of the same length, taken from
                // m_FieldsNames.
                out.writeInt(m_FieldsNames.length);
                for (int i=0;i<m_FieldsNames.length;i++)
                    out.writeUTF(m_FieldsNames[i]);
                for (int i=0;i<m_FieldsNames.length;i++)
                    out.writeUTF(m_FieldsTypes[i]);
                for (int i=0;i<m_FieldsNames.length;i++)
                    out.writeBoolean(m_IndexIndicators[i]);
                out.writeShort(_objectFormat);
                // The first index name sits inside the names section, so readExternal reads it
                // back only when that section is present.
                if (_firstIndexName != null)
                {
                    out.writeUTF(_firstIndexName);
                }
            }   
            // Super classes are written only together with a class name, matching the test in
            // readExternal.
            if (m_ClassName!=null && m_SuperClasses!=null)
            {
                out.writeInt(m_SuperClasses.length);
                for (int i=0;i<m_SuperClasses.length;i++)
                    out.writeUTF(m_SuperClasses[i]);
            }
            if (m_MultipleUIDs!=null && m_ClassName==null)
            {
                // Written as one serialized array object rather than as separate UTF strings.
                out.writeObject(m_MultipleUIDs);
            }
            if (_logicID != -1)
            {
            		out.writeInt(_logicID);
            }
            
    	    
        }
        catch (EntrySerializationException es)
        {
            // Rethrown unchanged because it is itself a RuntimeException and the catch below would
            // otherwise wrap it again, hiding the field-level message.
            throw es;        
        }        
        catch (Exception ex)
        {
            // Any other failure is wrapped with the class name, or "." when there is none.
            String className = m_ClassName == null ? "." : m_ClassName;
            throw new EntrySerializationException("Failed to serialize Entry " +  className,ex);
        }
    }

    
    /* (non-Javadoc)
     * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
     */
    public void readExternal(ObjectInput in) throws IOException,
	    ClassNotFoundException
    {
        try
        {
            // Sections are consumed in the order writeExternal produced them; each bit tested here
            // corresponds to a section written there.
            int flags = in.readInt();
            if ((flags&BitMap.ENTRY_UID )!=0)
            {
                m_EntryUID = in.readUTF();
                m_VersionID = in.readInt();
            
                if ((flags&BitMap.TIME_TO_LIVE)!=0)
                {
                    m_TimeToLive = in.readLong();
                }
    	    }
            if ((flags&BitMap.CLASSNAME )!=0)
            {    
                m_ClassName = in.readUTF();
                if ((flags&BitMap.CODE_BASE )!=0)
                {    
                    m_CodeBase = in.readUTF();
                }                            
                m_SuperClassesChecksum = in.readInt();
                m_FieldsNamesChecksum =  in.readInt();
                m_FieldsTypesChecksum =  in.readInt();
            }
            // These settings travel only as flag bits and are taken straight from them.
            m_FifoOrder = (flags&BitMap.FIFO_ORDER)!=0;
            m_Transient = (flags&BitMap.TRANSIENT)!=0;
            m_NOWriteLease = (flags&BitMap.NO_WRITE_LEASE)!=0;
            _isFromClusteredProxy = (flags&BitMap.CLUSTER_PROXY_CALL)!=0;
            if ((flags&BitMap.FIELDS_VALUES )!=0)
            {    
    	        // The length read from the stream is checked before the array is allocated.
    	        int size = checkRange(in.readInt(), 0, Integer.MAX_VALUE, "fields values size");
                m_FieldsValues = new Object[size];
                int numNonNullFields=0;
                boolean compressedMode = false;
                if (size > 3) //0,1 byte if null happens need to be pushed inside
                { 
                    // The mode boolean exists only for arrays longer than 3, matching the writer.
                    compressedMode = in.readBoolean();
                    if (compressedMode)
                        numNonNullFields = checkRange(in.readInt(), 0, size, "non-null fields count");
                }
                if (compressedMode)
                {
                    for (int i=0;i<numNonNullFields;i++)
                    {
                        // Each sparse index must fall inside the array; a repeated index
                        // overwrites the earlier value and leaves some other slot null.
                        int indx = checkRange(in.readInt(), 0, size - 1, "field index");
                        m_FieldsValues[indx] = readPrimitiveObject(in,indx);
                    }
                }
                else
                {
                    for (int i=0;i<size;i++)
                    {
                        // Dense mode reads exactly size objects, including the nulls the writer
                        // emitted for empty slots.
                        m_FieldsValues[i] = readPrimitiveObject(in,i);
                    }
                }
            }                
            if ((flags&BitMap.FIELDS_NAMES)!=0)
            {    
    	        int size = checkRange(in.readInt(), 0, Integer.MAX_VALUE, "fields names size");
                m_FieldsNames = new String[size];
                for (int i=0;i<size;i++)
                    m_FieldsNames[i] = in.readUTF();
                m_FieldsTypes = new String[size];
                for (int i=0;i<size;i++)
                    m_FieldsTypes[i] = in.readUTF();
                m_IndexIndicators = new boolean[size];
                for (int i=0;i<m_FieldsNames.length;i++)
                    m_IndexIndicators[i] = in.readBoolean();
                // The format is present in the stream only alongside the names.
                _objectFormat = in.readShort();
                if ((flags&BitMap.FIRST_INDEX) !=0 )
                {
                    _firstIndexName = in.readUTF();
                }
            }   
            // Depends on the class name read above; the writer applies the same rule, so the bit
            // and its data stay in step.
            if (m_ClassName!=null && (flags&BitMap.SUPER_CLASSES)!=0)
            {    
    	        int size = checkRange(in.readInt(), 0, Integer.MAX_VALUE, "super classes size");
                m_SuperClasses = new String[size];
                for (int i=0;i<size;i++)
                    m_SuperClasses[i] = in.readUTF();
            }
            m_Replicatable = (flags&BitMap.REPLICATABLE)!=0;
            if ((flags&BitMap.MULTIPLE_UIDS)!=0)
            {
                // The cast expects the writer's String[]; any other type raises
                // ClassCastException, which the catch below wraps.
                m_MultipleUIDs = (String[]) in.readObject();
            }
            if ((flags&BitMap.LOGIC_ID)!=0)
            {
            		_logicID = in.readInt();
            }
            
    	        
        }
        catch (EntrySerializationException es)
        {
            throw es;        
        }        
        catch (Exception ex)
        {
            String className = m_ClassName != null ? m_ClassName : ".";
            throw new EntrySerializationException("Failed to deserialize Entry " +  className,ex);     
        }
    }
    
    /**
     * Gets value field by index
     * @param index field index
     */
    public Object getFieldValue(int index)
    {
    	try
    	{
            // A null array or an out-of-range index is turned into IllegalStateException, with the
            // original exception as its cause.
            return m_FieldsValues[index];
    	}
    	catch(Exception e)
    	{
            IllegalStateException e1 = new IllegalStateException("The field values array was not properly set");
            e1.initCause(e);
            throw e1;
    	}
    }
    
    /**
     * Sets value of a field by its index. 
     * @param index field index.
     * @param value value to set.
     * @return old value.
     */
    public Object setFieldValue(int index, Object value)
    {
        try
        {
            // Returns the previous value so a caller can restore it, and fails the same way
            // getFieldValue does.
            final Object oldValue = m_FieldsValues[index]; 
            m_FieldsValues[index] = value;
            return oldValue;
        }
        catch(Exception e)
        {
            IllegalStateException e1 = new IllegalStateException("The field values array was not properly set");
            e1.initCause(e);
            throw e1;
        }
    }
    
    /**
     * Gets Regular Entry.
     */
    public Entry getEntry(IJSpace space) throws UnusableEntryException 
    {
        // The direct proxy does the conversion to a user entry; this packet is passed to it as is.
        return getIDirectSpaceProxy(space).getEntry(this);
    }
    
    /**
     * Gets Type Info.
     */
    public com.torvelio.core.client.TypeTableEntry getTypeInfo(IJSpace space) 
    {
        IDirectSpaceProxy directProxy = getIDirectSpaceProxy(space);
        // Looks up type information by class name alone, so m_ClassName must be set.
        return directProxy.getTypeInfo(m_ClassName);
    }    
    
    /**
     * Gets Entry object.
     */
    public Object getEntryObject(IJSpace space) throws UnusableEntryException
    {
        return getIDirectSpaceProxy(space).getEntryObject(this);
    }
    
    /**
     * Gets ExternalEntry.
     */
    public ExternalEntry getExternalEntry(IJSpace space) throws UnusableEntryException
    {
        return getIDirectSpaceProxy(space).getExternalEntry(this);
    }
    
    private IDirectSpaceProxy getIDirectSpaceProxy(IJSpace space)
    {
        // A cache wrapper is unwrapped to its local space first; anything else must already be an
        // IDirectSpaceProxy, or the cast throws ClassCastException.
        if (space instanceof AbstractSpaceCache)
        {
            AbstractSpaceCache cache = (AbstractSpaceCache) space;
            space = cache.getLocalSpace();
        }
        return (IDirectSpaceProxy)space;
    }
    
    /**
     * optimizes entry packet for transmitting as ExternalDataSourceEvent
     */
    public void fillExternalDataSourceEvent(TypeTableEntry tte)
    {
	// Keeps a same-length array holding only the value at the type's first index position and
	// clears all the others. With 6 fields and one value kept, 1 < 3, so writeExternal goes sparse
	// and sends a single index and value.
	if (m_FieldsValues != null && m_FieldsValues.length > 0)
	{
	    Object[] primaryKey = new Object[m_FieldsValues.length];

	    primaryKey[tte._firstIndexesPos] = m_FieldsValues[tte._firstIndexesPos];
	    m_FieldsValues = primaryKey;
	}

	// The checksums are taken from the type entry whether or not any values were present.
	m_SuperClassesChecksum = tte.m_SuperClassesChecksum;
	m_FieldsNamesChecksum = tte.m_FieldsNamesChecksum;
	m_FieldsTypesChecksum = tte.m_FieldsTypesChecksum;
    }
    
    public Object clone()
    {
        try
        {
            // super.clone copies fields shallowly, and only the values array is copied here.
            // setFieldValue on a clone therefore leaves the original untouched, while the other
            // arrays and the value objects stay shared.
            EntryPacket packet = (EntryPacket) super.clone();
            if (m_FieldsValues != null) {
                packet.m_FieldsValues = m_FieldsValues.clone();
            }
            return packet;
        }
        catch (CloneNotSupportedException e)
        {
            // this shouldn't happen, since we are Cloneable
            throw new InternalError();
        }
    }
    
}
