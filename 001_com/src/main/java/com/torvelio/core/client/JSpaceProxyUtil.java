/*
 * Converts between space entries and the EntryPacket wire form on the client side, and keeps a
 * per-instance cache of TypeTableEntry metadata keyed by class name. Outbound, buildEntryPacket
 * reads public non-static, non-final, non-transient fields reflectively in canonical order
 * (base-class fields first, each level sorted by name) and serializes non-basic values according
 * to serializationType. Inbound, getEntry and getExternalEntry rebuild the objects and deserialize
 * the values the same way. Type metadata comes from the entry's class, from an ExternalEntry's own
 * metadata or from the space admin, and must be cached before a regular entry's packet is built.
 * UIDs and versions travel through IMetaDataEntry, reflective __get/__set methods, or a static
 * SpaceVersionTable shared by all instances.
 */
package com.torvelio.core.client;

import com.mileren.converter.ConverterTracer;
import com.mileren.converter.IPojoToEntryConverter;
import com.mileren.converter.pojo.Pojo2ExternalEntryConverter;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.IGSEntry;
import com.torvelio.core.TemplatePacket;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.LeaseProxy;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.client.version.space.SpaceVersionTable;
import com.torvelio.kernel.lrmi.CompressedMarshObjectConvertor;
import com.torvelio.kernel.lrmi.MarshObject;
import com.torvelio.map.Envelope;
import com.torvelio.support.ClassLoaderUtil;
import com.torvelio.support.LeaseHelper;
import com.torvelio.kernel.pool.ResourcePool;
import com.torvelio.support.StreamMarshObjectConvertor;

import java.io.Externalizable;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.logging.Level;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.lease.Lease;
import net.jini.space.InternalSpaceException;

public final class JSpaceProxyUtil {
    /**
     * Cache of type metadata keyed by class name, one per instance. Single gets and puts rely on
     * Hashtable's own locking. The check-then-build sequences in getTypeInfo and reloadTypeInfo
     * also hold the table's monitor, so two threads don't build the same type at once.
     */
    private final Hashtable typeInfoTable = new Hashtable();
    /**
     * Static, so shared by every instance. serializeFieldValue and deSerializeFieldValue acquire
     * one convertor per value and give it back in a finally block.
     */
    public static final ResourcePool _compressedConvertorPool;
    public static final ResourcePool _convertorPool;
    /**
     * Object's own hashCode and equals, kept to recognise field types that inherit them instead of
     * overriding them. Method.equals compares declaring class, name and parameter types.
     */
    private static final Method objectHashCodeMethod;
    private static final Method objectEqualsMethod;
    
    /**
     * The space this instance serves; buildExternalTypeTableEntry falls back to its admin for
     * class metadata.
     */
    public final IJSpace space;
    /**
     * serializationType - set the serialization type of the fields of the Entry 
     * 0 - NO SERIALIZATION
     * 1 - JAVA NIO SERIALISATION
     * 2 - JAVA SERIALIZATION 
     * 3 - COMPRESSED JAVA NIO SERIALIZATION
     **/ 
    public final int serializationType;
    /**
     * How many String, Integer or Long fields are indexed automatically when a type declares no
     * indexes. Zero or less turns auto indexing off.
     */
    public final int autoIndexCount;
    /**
     * Fallback store for entry versions. getEntryInfo and setEntryInfo use it when an entry is
     * neither an IMetaDataEntry nor has __getEntryInfo/__setEntryInfo. It is static, so all
     * instances share it.
     */
    private final static SpaceVersionTable versionTable = new SpaceVersionTable();
    /**
     * Static, so once setDcacheMode runs, every instance in the JVM records versions on the
     * entries it returns.
     */
    private static boolean dcacheMode = false;
    /**
     * Set once the proxy switched optimistic locking on: versions are then recorded for every
     * entry returned, as in dcache mode.
     */
    private boolean optimisticLocking = false;

    /**
     * Empty parameter list used to look up the no-arg constructor in ensureValidClass.
     */
    private static final Class[] NO_ARG_TYPES = new Class[] {};
    // static, final and transient fields are not part of an Entry
    private static final int IGNORED_FIELD_MODIFIERS = Modifier.STATIC | Modifier.FINAL | Modifier.TRANSIENT;
    /**
     * Shared POJO-to-entry converter. getEntryObject and copyVersion use it, and the static block
     * points it at MAPPING_DIRECTORY.
     */
    public final static IPojoToEntryConverter converter = new Pojo2ExternalEntryConverter(true);
    private final static String MAPPING_DIRECTORY = "/config/mapping";

    static {
    	 _compressedConvertorPool = new ResourcePool(CompressedMarshObjectConvertor.getFactory() , 0 ,  100);
         _convertorPool = new ResourcePool(StreamMarshObjectConvertor.getFactory() , 0, 100);
         try {
        	 // Object always declares these methods, so this catch can't really be reached. It is
        	 // still turned into an error because a static initialiser can't throw checked
        	 // exceptions.
        	 objectHashCodeMethod = Object.class.getMethod("hashCode" , (Class[] ) null);
        	 objectEqualsMethod = Object.class.getMethod("equals" , new Class[]{Object.class});
         }catch(NoSuchMethodException e){
        	 throw new NoSuchMethodError(e.getMessage());
         }
         // A failure while reading the mapping files is only logged: a warning, plus the cause at
         // FINE level. Class initialisation still completes.
         try{
        	 ((Pojo2ExternalEntryConverter)converter).setMappingDirectoryLocations( new String[] { MAPPING_DIRECTORY } );
         }catch(Throwable t){
        	 if(ConverterTracer.getLogger().isLoggable(Level.WARNING))
        	    ConverterTracer.getLogger().log(Level.WARNING , "Failed to parse *.gs.xml files from folder '" + MAPPING_DIRECTORY + "' for more information set logger '" + ConverterTracer.getLogger().getName() + "' level to FINE.");
        	 if(ConverterTracer.getLogger().isLoggable(Level.FINE))
        	    ConverterTracer.getLogger().log(Level.FINE , "Failed to parse *.gs.xml files from folder '" + MAPPING_DIRECTORY + "': " , t); 
         }
    }

    /**
     * serializationType is not checked here. A value outside 0 to 3 only fails, with a
     * RuntimeException, when the first non-basic field value is serialized or deserialized.
     */
    public JSpaceProxyUtil(IJSpace space , int serializationType , int autoIndexCount) {
        this.space = space;
        this.serializationType = serializationType;
        this.autoIndexCount = autoIndexCount;
    }


    // Informs client the type of entry he is using.
    public TypeTableEntry getTypeInfo(String className, String codebase, Entry entry) {
    	// Form without a remote space. A RemoteException from building the type is swallowed and
    	// null is returned, so callers must handle a null result.
    	try{
    	   return getTypeInfo(className , codebase , entry , null);
    	}catch(RemoteException e){
    		return null;
    	}
    }
    /**
     * Returns the cached type for className and builds it when it is absent. A cached type whose
     * class is null was built from ExternalEntry metadata. It is also rebuilt when a regular entry
     * asks for it, so that its class and fields become known. A null className gives null.
     */
    public TypeTableEntry getTypeInfo(String className, String codebase, Entry entry , IRemoteJSpace space)
            throws java.rmi.RemoteException
    {
        if (className == null)
            return (null);

        // The entry may be null: buildTypeTableEntry then loads the class by className and
        // codebase.
        TypeTableEntry typeTableEntry = (TypeTableEntry) typeInfoTable.get(className);
        boolean isExternalEntry = entry instanceof ExternalEntry;

        // The first check runs without the lock, which keeps the common cached case cheap. The
        // same test is repeated under the lock because another thread may have built the type in
        // between.
        if (typeTableEntry == null || (typeTableEntry.m_Class == null && !isExternalEntry)) {
            synchronized (typeInfoTable) {
                typeTableEntry = (TypeTableEntry) typeInfoTable.get(className);
                if (typeTableEntry == null || (typeTableEntry.m_Class == null && !isExternalEntry)) {
                    // An ExternalEntry gets here only when nothing is cached, because the
                    // class-null half of the test above excludes ExternalEntry.
                    if (isExternalEntry) {
                        typeTableEntry = buildExternalTypeTableEntry(entry, codebase, space);
                    } else {
                        //build a client information based on the entry
                        TypeTableEntry incomingTypeEntry = buildTypeTableEntry(entry, className, codebase);

                        //exists in the table?
                        if (typeTableEntry != null) {
                            // The cached type came from ExternalEntry metadata. It is filled in
                            // place, keeping its index flags, object format and other settings. It
                            // is already in the table, so no put is needed.
                            typeTableEntry.m_Class = incomingTypeEntry.m_Class;
                            typeTableEntry.m_Fields = incomingTypeEntry.m_Fields;

                            // A codebase already known from the external metadata wins; the
                            // class's codebase only fills a missing one.
                            if (typeTableEntry.m_CodeBase == null)
                                typeTableEntry.m_CodeBase = incomingTypeEntry.m_CodeBase;
                            return (typeTableEntry);
                        }
                        typeTableEntry = incomingTypeEntry;
                    }
                    typeInfoTable.put(className, typeTableEntry);
                }
            }
        }
        return typeTableEntry;
    }


     /**
      * deletes the Class Definition from the Proxy's own Table
     *
     * @param className
      */
    public TypeTableEntry deleteClassDefinitionFromProxy(String className)
    {
        // The next getTypeInfo call for this name builds the type again from scratch. Returns the
        // removed entry, or null when none was cached.
        TypeTableEntry typeTableEntry = (TypeTableEntry)(typeInfoTable.remove(className));

        return (typeTableEntry);
    }

    /**
     * Checks if definition of the given class is in the Proxy's own Table
     *
     * @param className
     * @return {@link TypeTableEntry}
     */
    public TypeTableEntry isTypeInfo(String className)
    {
        if (className == null)
            return null;

        // Only looks and never builds. getExternalEntry uses it to decide whether metadata has to
        // be supplied.
        TypeTableEntry typeTableEntry = (TypeTableEntry)(typeInfoTable.get(className));

        return (typeTableEntry);
    }

    /**
     * Turns a regular entry into a packet; an ExternalEntry goes to
     * buildEntryPacketFromExternalEntry instead. The class's type must already be cached, since
     * this lookup doesn't build it. Values are taken in m_Fields order, so the packet's names,
     * types and values line up with the type's positions.
     */
    public EntryPacket buildEntryPacket(Entry entry)
    {
        TypeTableEntry typeTableEntry;
        if (entry instanceof ExternalEntry) {
            typeTableEntry = (TypeTableEntry) typeInfoTable.get(((ExternalEntry)entry).m_ClassName);
            return buildEntryPacketFromExternalEntry((ExternalEntry)entry, typeTableEntry);
        }
        else {
            typeTableEntry = (TypeTableEntry) typeInfoTable.get(entry.getClass().getName());
        }
        Object[] values = null;
        EntryPacket entryPacket;
        //set the values of the entry
        int j = 0;
        int version = 0;
        Field[] fld = typeTableEntry.m_Fields;

        Class baseClass = typeTableEntry.m_Class;
        String baseClassName = typeTableEntry.m_ClassName;
        String codebase = typeTableEntry.m_CodeBase;
        // The UID from __getEntryUID is a first guess. The EntryInfo below, when present,
        // overrides both the UID and the version.
        String uid = getEntryUid(entry, typeTableEntry);
        // A regular entry always leaves this path with expiration 0 and, further down, with fifo
        // false.
        long expirationTime = 0;
		boolean isTransient = false;
		boolean noWriteLease = false;
        EntryInfo entryInfo = getEntryInfo(entry, typeTableEntry);

        if (entryInfo != null) {
            uid = entryInfo.m_UID;
            version = entryInfo.m_VersionID;
        }

        // An IMetaDataEntry carries its own transient and no-write-lease flags; other entries keep
        // both false.
        if (entry instanceof IMetaDataEntry)
        {
            IMetaDataEntry metaDataEntry = (IMetaDataEntry)entry;

            isTransient = metaDataEntry.isTransient();
            noWriteLease = metaDataEntry.isNOWriteLeaseMode();
        }

        try {
            Object temp = null;
            ArrayList fieldTypes = new ArrayList();
            ArrayList fieldNames = new ArrayList();
            ArrayList fieldValues = new ArrayList();

            int fIndex = 0;
            for (j = 0; j < fld.length; j++) {
                // m_Fields holds only fields that passed this test when the type was built. fIndex
                // therefore moves with j and indexes m_BasicTypes by field position.
                if (isSerializableField(fld[j])) {
                    temp = fld[j].get(entry);
                    fieldTypes.add(fld[j].getType().getName());
                    fieldNames.add(fld[j].getName());
	    			
	    		      // Null is stored as is. Only non-null values go through serializeFieldValue,
	    		      // and basic types come back unchanged from it.
	    		      if (temp == null)
	    			     fieldValues.add(null);
	    		      else
	    			     fieldValues.add(serializeFieldValue(temp, serializationType, typeTableEntry.m_BasicTypes[fIndex]));
	    	          
	    		      ++fIndex;
                }
            }
            
            String[] fTypes = (String[]) fieldTypes.toArray(new String[fieldTypes.size()]);
            String[] fNames = (String[]) fieldNames.toArray(new String[fieldNames.size()]);
            Object[] fValues = new Object[fieldValues.size()];
            values = fieldValues.toArray(fValues);
            ArrayList superClasses = new ArrayList();

            // Super class names run from the direct parent upward and stop before
            // java.lang.Object. Example: for C extends B extends A, the array is {B, A}.
            for (Class clazz = baseClass.getSuperclass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
                try {
                    String superClassName = clazz.getName();
                    superClasses.add(superClassName);
                } catch (ClassCastException ce) {
                    break;
                }
            }
            // The same super class list buildTypeTableEntry computes, recomputed here from the
            // cached class.
            String s[] = (String[])superClasses.toArray(new String[superClasses.size()]);

            // The three checksums let the receiving side compare super classes, field names and
            // field types through one int each. Each is the 31-based hash of its String array.
            entryPacket = new EntryPacket(
                    baseClassName,
                    uid,
                    codebase,
                    s,
                    fNames,
                    fTypes,
                    getCheckSum(s),
                    getCheckSum(fNames),
                    getCheckSum(fTypes),
                    values,
                    version,
                    expirationTime,
                    typeTableEntry.m_IndexedFields,
                    typeTableEntry.m_IsReplicatable,
                    false,
                    isTransient,
                    noWriteLease,
                    typeTableEntry.getObjectFormat(),
    				typeTableEntry.getFirstIndexName());

        } catch (IllegalAccessException e) {
            // j still holds the index of the field that failed, so the message names that field.
            throw new IllegalArgumentException("Couldn't access field " + fld[j]);
        } catch (java.io.IOException f) {
            throw new java.lang.InternalError("Internal Error: " + f);
        }
        return entryPacket;
    }


    /**
     * Does nothing for a class without __setEntryUID. Any reflective failure, including an
     * exception thrown by the method itself, becomes an InternalSpaceException.
     */
    public static void setEntryUid(String uid, Entry entry, TypeTableEntry typeTableEntry) {
    	try {
    		if (typeTableEntry.m_SetUidMethod != null) {
    			Object args[] = new Object[1];
    			args[0] = uid;
    			typeTableEntry.m_SetUidMethod.invoke(entry, args);
    		}
    	} catch (Exception ex) {
    		throw new InternalSpaceException("Fail to invoke __setEntryUid() UID: " + uid + " for Entry: " + entry.getClass() , ex);
    	}
    }
    
    /**
     * Three places to store the info, tried in order: IMetaDataEntry's own setter, a public
     * __setEntryInfo found when the type was built, otherwise the static version table.
     */
    public static void setEntryInfo(EntryInfo EntryInfo, Entry entry, TypeTableEntry typeTableEntry) {
    	if ( entry instanceof IMetaDataEntry ) {
    		((IMetaDataEntry)entry).__setEntryInfo(EntryInfo);
    		return ;
    	}
    	
    	try {
    		if (typeTableEntry.m_SetEntryInfoMethod != null) {
    			Object args[] = new Object[1];
    			args[0] = EntryInfo;
    			typeTableEntry.m_SetEntryInfoMethod.invoke(entry, args);

    		}
    		else {
    			// setting version in table
    			versionTable.setEntryVersion(entry, EntryInfo);
    		}
    	} catch (Exception ex) {
    		throw new InternalSpaceException("Fail to invoke __setEntryInfo() UID: " + EntryInfo + " for Entry: " + entry.getClass() , ex);
    	}
    }
    
    /**
     * Returns null when the class has no __getEntryUID. A failing call is wrapped in
     * InternalSpaceException.
     */
    public static String getEntryUid(Entry entry, TypeTableEntry typeTableEntry) {
        if (typeTableEntry.m_GetUidMethod != null) {
        	try {
        		Object result = typeTableEntry.m_GetUidMethod.invoke(entry, (Object[]) null);
        		return (String)result;
        	} catch(Exception ex) {
        		throw new InternalSpaceException("Fail to invoke __getEntryUID() for Entry: " + entry.getClass() , ex);
        	}
        } else {
        	return (null);
        }
    }
    
    /**
     * Mirror of setEntryInfo: IMetaDataEntry first, then __getEntryInfo, then the static version
     * table.
     */
    public static EntryInfo getEntryInfo(Entry entry, TypeTableEntry typeTableEntry) {
    	if ( entry instanceof IMetaDataEntry )
    		return ((IMetaDataEntry)entry).__getEntryInfo();

    	try {
    		if (typeTableEntry.m_GetEntryInfoMethod != null) {
    			return (EntryInfo)typeTableEntry.m_GetEntryInfoMethod.invoke(entry, (Object[]) null);
    		} else {
    			return versionTable.getEntryVersion(entry);
    		}
    	} catch(Exception  ex) {
    		throw new InternalSpaceException("Fail to invoke __getEntryInfo() for Entry: " + entry.getClass() , ex);
    	}
    }
    
    /**
     * Lookup only, by the ExternalEntry's class name or the object's runtime class. Returns null
     * if the type was never cached.
     */
    public TypeTableEntry getTypeInfo(Entry entry)
    {
        TypeTableEntry typeTableEntry = null;
        String classname = null;
        if (entry instanceof ExternalEntry) {
            classname = ((ExternalEntry)entry).getClassName();
        }
        else {
            classname = entry.getClass().getName();
        }
        typeTableEntry = (TypeTableEntry) typeInfoTable.get(classname);
        return typeTableEntry;
    }


    /**
     * Applies a write's result to the caller's entry. The third argument is either a String UID or
     * a LeaseProxy. A LeaseProxy is first attached to remoteSpace and then supplies the UID.
     * Returns the lease proxy, or null when a plain UID was passed.
     */
    public Lease getWriteResult(Entry entry,
                                EntryPacket entryPacket,
                                Object uid /* String or LeaseProxy*/,
                                IRemoteJSpace remoteSpace,
                                boolean isUidFifoGroupingIndexPathActive,
                                boolean getEntryLease)
            throws java.rmi.RemoteException {
        LeaseProxy leaseProxy = null;
        String entryUid;
        if (uid instanceof String){
        	entryUid = (String) uid;
        }else{
            leaseProxy = (LeaseProxy)uid;//in this case this is not UID !(could be LeaseProxy)
            LeaseHelper.attach(leaseProxy , remoteSpace);
            entryUid = leaseProxy.getUID();
        }

        // EntrySnapshot objects are left untouched; only the lease goes back.
        if (entry instanceof EntrySnapshot) {
            return (leaseProxy);
        }

        // set version, UID into the entry so that it is passed back to the
        // application layer on return from operation
        else if (entry instanceof ExternalEntry) {
            ExternalEntry externalEntry = (ExternalEntry)entry;
            externalEntry.m_UID = entryUid;
            externalEntry.m_VersionID = entryPacket.m_VersionID;
        }
        else {
            TypeTableEntry typeTableEntry = (TypeTableEntry) typeInfoTable.get(entryPacket.m_ClassName);

            // A packet without a UID means the space assigned one. The UID goes into the entry.
            // The EntryInfo goes in as well when versions are tracked: the class takes EntryInfo,
            // a lease was asked for, dcache mode is on, or optimistic locking is on.
            if(entryPacket.m_EntryUID == null) {
                if(typeTableEntry.m_SetEntryInfoMethod != null || getEntryLease || dcacheMode || optimisticLocking)
                    setEntryInfo(new EntryInfo(entryUid , entryPacket.m_VersionID), entry, typeTableEntry);
                setEntryUid(entryUid, entry, typeTableEntry);
            }
            else {
                // An entry that already had a UID keeps its info, except that a version of 0 is
                // raised to 1.
                EntryInfo info = getEntryInfo(entry, typeTableEntry);
                if(info != null && info.m_VersionID == 0)
                    info.m_VersionID = 1;
            }
        }

        return leaseProxy;
    }


    /**
     * Applies an update's result. The returned packet carries the new version and time to live,
     * and both go onto the caller's object. The entry built from the packet is returned with its
     * version one lower, which is the state before the update. Example: a packet of version 5 sets
     * the caller's object to 5 and returns an entry of version 4. With no packet, a match-by-id
     * ExternalEntry gets version 1 and the timeout as its time to live, and null is returned.
     */
    public Entry getUpdateResult(EntryPacket entryPacket, Entry preModificationUpdatedObject, boolean isExternalEntry, boolean operation_has_only_match_by_id, long timeout, boolean getEntryLease)
            throws UnusableEntryException {
        Entry updatedObject = null;

    	if( entryPacket != null && entryPacket != JSpaceProxy.DUMMY_PACKET) {
            if(isExternalEntry) {
                ((ExternalEntry)preModificationUpdatedObject).m_VersionID = entryPacket.m_VersionID;
                ((ExternalEntry)preModificationUpdatedObject).m_TimeToLive = entryPacket.m_TimeToLive;
            }
            else {
                // The class is expected to be cached already, since the update packet was built
                // from it.
                TypeTableEntry typeTableEntry = (TypeTableEntry) typeInfoTable.get(entryPacket.m_ClassName);
                if(typeTableEntry.m_SetEntryInfoMethod != null || getEntryLease || dcacheMode || optimisticLocking)
                    setEntryInfo(new EntryInfo(entryPacket.m_EntryUID , entryPacket.m_VersionID , entryPacket.m_TimeToLive), preModificationUpdatedObject, typeTableEntry);
            }
            // The decrement changes the packet itself, so callers must not read its version
            // afterwards expecting the new one.
            entryPacket.m_VersionID--;//the new packet is for the new incremented version but
            //we need to return the old version
            updatedObject =  getEntry(entryPacket, isExternalEntry, getEntryLease);
        } else if (operation_has_only_match_by_id && isExternalEntry) {
            ((ExternalEntry)preModificationUpdatedObject).m_VersionID = 1;
            ((ExternalEntry)preModificationUpdatedObject).m_TimeToLive = timeout;
        }

        return updatedObject;
    }



    // construct entry packet for ExternalEntry
    public EntryPacket buildEntryPacketFromExternalEntry(ExternalEntry externalEntry,
                                                         TypeTableEntry typeTableEntry) {
        // Super classes, field names and field types come from the cached type, not from the
        // entry. The entry supplies the UID, version, fifo, transient and no-write-lease flags,
        // and expiration is 0.
        String uid = externalEntry.m_UID;

        String className = externalEntry.m_ClassName;

        String codebase = typeTableEntry.m_CodeBase;

        String s[] = typeTableEntry.m_SuperClasses;

        String fieldsNames[] = typeTableEntry.m_FieldsNames;
        String fieldsTypes[] = typeTableEntry.m_FieldsTypes;

        // Values are rearranged into the type's field order, so they line up with fieldsNames and
        // fieldsTypes.
        Object entryValues[] = getExternalEntryValues(externalEntry, typeTableEntry);
        return new EntryPacket(
                className,
                uid,
                codebase,
                s,
                fieldsNames,
                fieldsTypes,
                getCheckSum(s),
                getCheckSum(fieldsNames),
                getCheckSum(fieldsTypes),
                entryValues,
                externalEntry.m_VersionID,
                0,
                typeTableEntry.m_IndexedFields,
                typeTableEntry.m_IsReplicatable,
                externalEntry.m_isFifo,
                externalEntry.m_isTransient,
                externalEntry.m_NOWriteLeaseMode,
                typeTableEntry.getObjectFormat(),
				typeTableEntry.getFirstIndexName());

    }


    /**
     * Rebuilds a regular entry from packet parts. The class needs a public no-arg constructor, and
     * each value is deserialized and set on the field at the same position in m_Fields. Field
     * failures don't stop the loop. They are collected and reported together in one
     * UnusableEntryException, which also carries the partly filled entry.
     */
    public Entry getEntry(String className,
                          String codebase,
                          Object[] fieldsValues,
                          String uid,
                          int versionID,
                          long expirationTime,
                          boolean fifo,
			              boolean isTransient,
			              boolean getEntryLease)
        throws UnusableEntryException {
        try {
            Entry entry;
            ArrayList nameFailures = null;
            ArrayList reasonFailures = null;

            // A null entry means a missing type is built by loading the class from className and
            // codebase.
            TypeTableEntry typeTableEntry = getTypeInfo(className, codebase, null);
            // A cached type without a class came from ExternalEntry metadata. It is rebuilt from
            // the class loaded by name and keeps its format, first index, fifo and replication
            // settings.
            if (typeTableEntry.m_Class == null) {
                try {
                    typeTableEntry = reloadTypeInfo(typeTableEntry);

                } catch (Exception e) {
                    throw new UnusableEntryException(e);
                }
            }
            // newInstance runs the public no-arg constructor that ensureValidClass demanded when
            // the type was built.
            entry = (Entry) typeTableEntry.m_Class.newInstance();

            Field[] fields = typeTableEntry.m_Fields;
            // The loop runs over the class's fields, not the packet's values. A packet with more
            // values leaves the extra ones unread. A packet with fewer values makes each missing
            // field fail with the error below.
            for (int index = 0; index < fields.length; ++index) {
                Throwable failure = null;
                try {
    		      Object sValue = fieldsValues[index];
    		      if(sValue != null)
    		        sValue =  deSerializeFieldValue(sValue, serializationType, typeTableEntry.m_BasicTypes[index]);
    		      
                    // sValue was deserialized with the same basic flag the sender used, so the
                    // field gets back its original object.
                    fields[index].set(entry, sValue);
                }
                catch (ArrayIndexOutOfBoundsException ex) {
                    // the packet carries fewer values than the class has fields
                    failure = new IncompatibleClassChangeError("Field " + fields[index].getName() + " was added to the class " + fields[index].getDeclaringClass().getName() + " after EntryPacket construction").fillInStackTrace();
                }
                catch (IllegalAccessException e) {
                    failure = e;
                }
                catch (ClassNotFoundException e) {
                    failure = e;
                }
                catch (RemoteException e) {
                    failure = e;
                }

                // Failure lists are created lazily, so the common case allocates nothing.
                if (failure != null) {
                    if (nameFailures == null) {
                        nameFailures = new ArrayList(fields.length);
                        reasonFailures = new ArrayList(fields.length);
                    }
                    nameFailures.add(fields[index].getName());
                    reasonFailures.add(failure);
                }
            }

            // The partly built entry goes with the exception, so a caller can still read the
            // fields that did load.
            if (nameFailures != null) {
                String[] s = (String[])nameFailures.toArray(new String[nameFailures.size()]);
                Throwable[] reasons = (Throwable[])reasonFailures.toArray(new Throwable[s.length]);
                throw new UnusableEntryException(entry, s, reasons);
            }

            // If the Entry supports __setEntryUID(), pass the UID to it
            if (typeTableEntry.m_SetUidMethod != null)
                setEntryUid(uid, entry, typeTableEntry);
            // Versions are stored whenever they are tracked for any reason: the class accepts
            // EntryInfo, a lease was requested, dcache mode is on, or optimistic locking is on.
            if(typeTableEntry.m_SetEntryInfoMethod != null
               || getEntryLease
               || dcacheMode
               || optimisticLocking)
                setEntryInfo(new EntryInfo(uid, versionID, expirationTime), entry, typeTableEntry);
            // An IMetaDataEntry gets the packet's fifo flag. It is made transient only when the
            // packet says so; a false flag doesn't undo anything.
            if (entry instanceof IMetaDataEntry)
            {
                IMetaDataEntry metaDataEntry = (IMetaDataEntry)entry;


                metaDataEntry.setFifo(fifo);

                if (isTransient)
                    metaDataEntry.makeTransient();

            }
            return entry;
        } catch (InstantiationException e) {
            // Instantiation, access and runtime failures become UnusableEntryException. An
            // IOException while deserializing becomes an InternalError with the cause attached.
            throw new UnusableEntryException(e);
        } catch (IllegalAccessException e) {
            throw new UnusableEntryException(e);
        } catch (RuntimeException e) {
	     e.printStackTrace();
            throw new UnusableEntryException(e);
        } catch (java.io.IOException e) {
	     e.printStackTrace();
            InternalError error = new InternalError("Internal Error ");
            error.initCause(e);
            throw error;
        }
    }


    // entryPacket --> Entry
    public Entry getEntry(EntryPacket entry_packet, boolean isExternalEntry, boolean getEntryLease)
            throws UnusableEntryException{
    	 
        try {
			// Any RemoteException from the external path turns into a null result here.
			return getEntry(entry_packet , isExternalEntry , getEntryLease  , (IRemoteJSpace) null);
		} catch (RemoteException e) {
			 return (null);
		}
    }
    /**
     * Dispatches on the packet. A class name together with isExternalEntry false rebuilds the real
     * class. A missing class name (an id-only template) or isExternalEntry true yields an
     * ExternalEntry, and space is used only on that path, to fetch metadata.
     */
    public Entry getEntry(EntryPacket entry_packet, boolean isExternalEntry, boolean getEntryLease , IRemoteJSpace space)
    throws UnusableEntryException, RemoteException {
        if(entry_packet == null)
            return null;

        Entry entry = null;

        if (entry_packet.m_ClassName != null && !isExternalEntry) {
            Object fieldsValues[] = entry_packet.m_FieldsValues;
            entry = getEntry(entry_packet.m_ClassName,
                    entry_packet.m_CodeBase,
                    fieldsValues,
                    entry_packet.m_EntryUID,
                    entry_packet.m_VersionID,
                    entry_packet.m_TimeToLive,
                    entry_packet.m_FifoOrder,
				    entry_packet.m_Transient,
				    getEntryLease);

        } else {
        	entry = getExternalEntryFromPacket(entry_packet, space);
        }
        return entry;
    }


    /**
     * Reloads the TypeTableEntry into the TypeInfoTable in the client,
     * loading the class again by its name.
     *
     * @param entry_type_info
     * @return TypeTableEntry - The reloaded TypeTableEntry
     * @throws Exception
     */
	private TypeTableEntry reloadTypeInfo(TypeTableEntry entry_type_info) throws Exception
	{
		TypeTableEntry newTypeTableEntry = null;
		Entry entry = null;
		try
		{
			// create a new instance of the Entry via the classloader
            entry = (Entry)ClassLoaderUtil.loadClass(entry_type_info.m_ClassName).newInstance();

			// Remove and rebuild happen while holding the table's monitor. Hashtable's own get and
			// put lock that same monitor, so no other thread sees the class missing in between.
			// getTypeInfo takes the monitor again, which Java allows. After the remove,
			// getTypeInfo builds a full type from the new instance. The settings below are copied
			// from the old type because the rebuild can't know them.
			synchronized (typeInfoTable) {
				typeInfoTable.remove(entry_type_info.m_ClassName);

				newTypeTableEntry = getTypeInfo(entry_type_info.m_ClassName , entry_type_info.m_CodeBase , entry);
				newTypeTableEntry.setObjectFormat(entry_type_info.getObjectFormat());
				newTypeTableEntry.m_FirstDefinedIndex = entry_type_info.m_FirstDefinedIndex;
				newTypeTableEntry. m_IsFifo = entry_type_info.m_IsFifo;
				newTypeTableEntry.m_IsReplicatable = entry_type_info.m_IsReplicatable;
			}
			return newTypeTableEntry;
		}
		catch (Exception ex)
		{
			// The exception is printed and rethrown unchanged; getEntry wraps it in
			// UnusableEntryException.
			ex.printStackTrace();
			throw ex;
		}
	}



    // uid, isTransient, metadata from server
	public ExternalEntry getExternalEntry(String className, String codebase, String[] multipleIDs, String uid, Object[] fieldsValues, int versionID, long expirationTime,
	                                      boolean isTransient, String[] m_FieldsTypes, String[] m_FieldsNames, String[] m_SuperClassesNames,
	                                      boolean[] m_IndexIndicators, boolean m_Replicatable, short object_type, String firstIndexName, boolean isFifo)
	        throws UnusableEntryException {
	    // Form without a remote space. A RemoteException from the other overload is swallowed and
	    // null is returned.
	    try {
	        return getExternalEntry(className, codebase, multipleIDs, uid, fieldsValues, versionID, expirationTime,
	                isTransient, m_FieldsTypes,
	                m_FieldsNames, m_SuperClassesNames, m_IndexIndicators,
	                m_Replicatable, object_type, firstIndexName, isFifo, null);
	    }catch(RemoteException e){
	        return null;
	    }
	}

    /**
     * Rebuilds an ExternalEntry from packet parts. The metadata passed in is used only when the
     * type isn't cached: it is placed on the entry so that a type can be built from it. Afterwards
     * the cached type's names, types, super classes, format and primary key overwrite whatever the
     * caller passed, and values are deserialized by position.
     */
    public ExternalEntry getExternalEntry(String className, String codebase, String[] multipleIDs, String uid, Object[] fieldsValues, int versionID, long expirationTime,
            boolean isTransient , String[] m_FieldsTypes , String[] m_FieldsNames , String[] m_SuperClassesNames, boolean[] m_IndexIndicators, boolean m_Replicatable , short object_type , String firstIndexName , boolean isFifo , IRemoteJSpace space)
            throws UnusableEntryException , RemoteException{
    	// With no class name, the packet was an id-only template: a list of UIDs, or a single UID.
    	if (className == null) {
    		// ExternalEntry as a template is new ExternalEntry(multipleIDs) or
    		// new Externalentry(uid)

    		if (multipleIDs != null){
    			return new ExternalEntry(multipleIDs);
    		}
    		else{
    			return new ExternalEntry(uid);
    		}
    	}

    	// The value array is sized from fieldsValues, which must therefore be non-null here.
    	ExternalEntry externalEntry = new ExternalEntry(className, new Object[fieldsValues.length]);
    	externalEntry.m_UID = uid;
    	externalEntry.m_VersionID = versionID;
    	externalEntry.m_TimeToLive = expirationTime;
    	externalEntry.m_isTransient = isTransient;
    	externalEntry.m_isFifo = isFifo;

    	// A cached type wins over the metadata supplied with the packet.
    	TypeTableEntry typeTableEntry = isTypeInfo(externalEntry.m_ClassName);

    	if (typeTableEntry == null) {

    		externalEntry.m_FieldsTypes = m_FieldsTypes;
    		externalEntry.m_FieldsNames = m_FieldsNames;
    		externalEntry.m_SuperClassesNames = m_SuperClassesNames;
    		externalEntry.m_IndexIndicators = m_IndexIndicators;
    		externalEntry.m_Replicatable = m_Replicatable;
    		externalEntry._objectFormat = object_type;
    		externalEntry.m_PrimaryKeyName = firstIndexName;
    		
    		try{    		   
                typeTableEntry = getTypeInfo(externalEntry.m_ClassName, codebase, externalEntry , space);
    		}catch(RemoteException e){
    			// With no space given, a RemoteException is swallowed. typeTableEntry then stays
    			// null and the unknown-type error below follows.
    			if(space != null)//is not the direct representing of the client space
    			   throw e;
    		}
    		if(typeTableEntry == null)
                throw new UnusableEntryException(new UnknownTypeException(
                        "Metadata is unknown. Execute snapshot() before working with desired ExternalEntry class.",
                        externalEntry.m_ClassName));
    	}

    	// These are overwritten even when the type was just built from the supplied metadata, so
    	// the entry always shows the cached view.
    	externalEntry.m_FieldsNames = typeTableEntry.m_FieldsNames;
    	externalEntry.m_FieldsTypes = typeTableEntry.m_FieldsTypes;
    	externalEntry.m_SuperClassesNames = typeTableEntry.m_SuperClasses;
    	externalEntry._objectFormat = typeTableEntry.getObjectFormat();
    	externalEntry.m_PrimaryKeyName = typeTableEntry.getFirstIndexName();

    	try {
    		int index = 0;
    		// Values are assumed to be in the type's field order, since m_BasicTypes is indexed by
    		// the same position.
    		for (index = 0; index < fieldsValues.length; index++) {
    		   Object sValue = fieldsValues[index];
    		   if(sValue == null)
    			   externalEntry.m_FieldsValues[index] = null;
    		   else
			      externalEntry.m_FieldsValues[index] = deSerializeFieldValue(sValue, serializationType, typeTableEntry.m_BasicTypes[index]);
    		}
    		return externalEntry;
    	} catch (java.io.IOException e) {
    		e.printStackTrace();
    		throw new java.lang.InternalError("Internal Error: " + e);

    	} catch (java.lang.ClassNotFoundException e) {
    		e.printStackTrace();
    		UnusableEntryException u = new UnusableEntryException(e);
    		u.initCause(e);
    		throw u;
    	}
    }

    /**
     * Construct ExternalEntry
     *
     * @param entry_packet
     * @param space - 
     * @return Entry
     * @throws UnusableEntryException
     * @throws RemoteException 
     */
    private Entry getExternalEntryFromPacket(EntryPacket entry_packet , IRemoteJSpace space)
            throws UnusableEntryException , RemoteException{
        Entry entry = null;

        if (entry_packet == null)
            return (null);

        entry = getExternalEntry(entry_packet.m_ClassName,
                entry_packet.m_CodeBase,
                entry_packet.m_MultipleUIDs,
                entry_packet.m_EntryUID,
                entry_packet.m_FieldsValues,
                entry_packet.m_VersionID,
                entry_packet.m_TimeToLive,
                entry_packet.m_Transient,
                entry_packet.m_FieldsTypes,
                entry_packet.m_FieldsNames,
                entry_packet.m_SuperClasses,
                entry_packet.m_IndexIndicators,
                entry_packet.m_Replicatable,
                entry_packet._objectFormat,
                entry_packet._firstIndexName,
                entry_packet.m_FifoOrder,
                space);

        return (entry);
    }

    // Construct object array from entry
    public Object[] getEntryValues(Entry entry, TypeTableEntry typeTableEntry) {
        // A regular entry's values in m_Fields order, serialized as for a packet; nulls stay null.
        if (entry instanceof ExternalEntry)
            return getExternalEntryValues((ExternalEntry)entry, typeTableEntry);

        Object preValues[] = null;

        //set the values of the entry
        int j = 0;
        Field[] fld = typeTableEntry.m_Fields;
        try {
            Object temp = null;
            preValues = new Object[fld.length];
            for (j = 0; j < fld.length; j++) {
                temp = fld[j].get(entry);
                if(temp != null)
	    	          preValues[j] = serializeFieldValue(temp, serializationType, typeTableEntry.m_BasicTypes[j]);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Couldn't access field " + fld[j]);
        } catch (java.io.IOException q) {
            throw new java.lang.InternalError("Internal Error: " + q);
        }


        return preValues;
    }

    public Object[] getExternalEntryValues(ExternalEntry exEntry, TypeTableEntry typeTableEntry) {
        /**
         *  The ExternalEntry consists of FieldNames and FieldValues  . The TypeTable consists
         *  of ALL fields of the class , regardless of user initialiozed field or not. To build
         *  the ExternalEntryPacket we iterate over the class fields and set the non-initialized
         *  to null, we ignore all null iniatialized fields of the user.
         */

        ExternalEntry externalEntry = exEntry;
        String fieldsNames[] = externalEntry.m_FieldsNames;//user defined fields; subset of TypeTableEntry.m_FieldsNames
        Object entryValues[] = new Object[typeTableEntry.m_FieldsNames.length]; //all fields of the ExternalEntry
        Object fieldsValues[] = externalEntry.m_FieldsValues; //user defined values;subset of TypeTableEntry.m_FieldsNames

        // No values at all gives an all-null array with one slot per field of the type.
        if(fieldsValues == null)
        {
            return entryValues;
        }
        if (fieldsNames == null) { // old way: all fields' values in fields' order
            try {
                int i;
                for (i = 0; i < fieldsValues.length; i++) {
                    if(fieldsValues[i] != null)
	                     entryValues[i] = serializeFieldValue(fieldsValues[i], serializationType, typeTableEntry.m_BasicTypes[i]);
                }
            } catch (java.io.IOException q) {

                throw new java.lang.InternalError("Internal Error: " + q);
            }
            return entryValues;
        }


        // use fieldNames to adjust whose entry value goes where in the entry

        if(fieldsNames.length == 0)
        {
            // Field names that are given but empty also give an all-null result, whatever values
            // were supplied.
            return entryValues;
        }

        // Each supplied name needs exactly one value, since position i of both arrays belongs to
        // the same field.
        if(fieldsNames.length != externalEntry.m_FieldsValues.length){
            throw new RuntimeException("ExternalEntry problem, number of fieldsNames != number of values supplied class=" + externalEntry.m_ClassName);
        }


        // Each user value goes to its field's position in the type. Example: type fields {a, b,
        // c}, user names {c, a} and values {3, 1} give {1, null, 3}. A name the type doesn't know
        // is rejected.
        int index = -1;
        try {
            for (int i = 0; i < fieldsNames.length; ++i) {

                Integer currUserIndexInteger =  (Integer)typeTableEntry.m_ExternalEntryFieldsPositions.get(fieldsNames[i]);
                if(currUserIndexInteger == null){//the ExternalEntry field is not valid in the metadata for this class.
                    throw new IllegalArgumentException("ExternalEntry field was not part of metadata fieldname=" + fieldsNames[i]);
                }
                int currUserIndex = currUserIndexInteger.intValue();

                index = currUserIndex;
                if(externalEntry.m_FieldsValues[i] != null)
                    entryValues[index] = serializeFieldValue(externalEntry.m_FieldsValues[i], serializationType, typeTableEntry.m_BasicTypes[index]);
    	      
            }
        } catch (java.io.IOException q) {
            throw new java.lang.InternalError("Internal Error: " + q);
        }

        return entryValues;
    }
    
    /**
     * Basic types (java.lang.* other than Object and Class) pass through unchanged whatever the
     * mode. Otherwise mode 0 returns the object itself. Modes 1 and 3 turn it into a MarshObject
     * through a pooled convertor, with 3 compressed. Mode 2 wraps it in a MarshalledObject. The
     * value must be read back with deSerializeFieldValue using the same mode and basic flag.
     */
    public static Object serializeFieldValue(Object value, int serializationType, boolean isBasicType)
    throws IOException {
	
	if(isBasicType)
		return value; // No serialization for basic types
	
	switch (serializationType) {
    case 0: // no serialization
    	return value;
    case 1: // java NIO serialization
        // The convertor goes back to the pool in finally, even when marshalling throws.
        StreamMarshObjectConvertor soc = (StreamMarshObjectConvertor)_convertorPool.acquire();
        try {
            return soc.getMarshObject(value);
        } finally {
            _convertorPool.release(soc);
        }
    case 2: // java serialization
        return new MarshalledObject(value);
    case 3: // compressed java NIO serialization
        CompressedMarshObjectConvertor cmoc = (CompressedMarshObjectConvertor)_compressedConvertorPool.acquire();
        try {
            return cmoc.getMarshObject(value);
        } finally {
            _compressedConvertorPool.release(cmoc);
        }
    default:
        throw new RuntimeException("Invalid serialization type value : " + serializationType);
}

	
    }
    
    /**
     * Inverse of serializeFieldValue. Modes 1 and 3 expect a MarshObject and mode 2 expects a
     * MarshalledObject, so the value must have been produced under the same serializationType.
     */
    public static Object deSerializeFieldValue(Object value, int serializationType, boolean isBasicType)
    throws ClassNotFoundException,IOException {
	
       if(isBasicType)
    	   return value; // No serialize on Basic types
       
    	switch (serializationType) {
        case 0: // no serialization
        	return value;
        case 1: // java NIO serialization
            StreamMarshObjectConvertor soc = (StreamMarshObjectConvertor)_convertorPool.acquire();
            try {
                return soc.getObject((MarshObject) value);
            } finally {
                _convertorPool.release(soc);
            }
        case 2: // java serialization
        	// A value that isn't a MarshalledObject means the sender used another mode, and this
        	// is reported as IllegalArgumentException.
        	try{
                return ((MarshalledObject)value).get();
        	}
        	catch(ClassCastException e)
        	{
        		throw new IllegalArgumentException("Wrong serialization type. All clustered spaces should have the same serialization type.");
        	}
        case 3: // compressed java NIO serialization
            CompressedMarshObjectConvertor cmoc = (CompressedMarshObjectConvertor)_compressedConvertorPool.acquire();
            try {
                return  cmoc.getObject((MarshObject) value);
            } finally {
                _compressedConvertorPool.release(cmoc);
            }	
        default:
            throw new RuntimeException("Invalid Serialization Type : " + serializationType);
    }
	
    }


    /**
     * Builds type metadata from a real class: the entry's class when an entry is given, otherwise
     * the class loaded by className and codebase. The kept fields define every positional array:
     * names, types, basic and comparable flags, index flags, and the name-to-position map. It then
     * resolves indexes and the optional reflective UID and EntryInfo accessors.
     */
    private TypeTableEntry buildTypeTableEntry(Entry entry, String className, String codebase) {
        Field[] fields;
        Class baseClass = null;
        Field[] tmpFields;
        int index = 0;
        int f = 0;

        if ( entry == null )
        {
            // No entry given - load the class by its name and codebase
            try {
                baseClass = ClassLoaderUtil.loadClassWithCodebase(codebase, className,null);
            } catch (Exception e) {
		throw new InternalSpaceException(
			"Class not found or incorrect ClassLoader for " +
			className + '\n' +
			"Class Codebase: " + codebase + '\n' +
			"To solve the problem: \n" +
			"1. Check codebase property -Djava.rmi.server.codebase.\n" +
			"2. If using ExternalEntry - Make sure you call " +
			"com.torvelio.core.client.EntryArrivedRemoteEvent.getEntry(true).\n" +
			"3. If using C++/C# API try to call the following before creating C++/C# thread. \n" +
			" Thread.currentThread().setContextClassLoader( ClassLoader.getSystemClassLoader()"
			, e);
            }
        }
        else
            baseClass = entry.getClass();

        // Check that class is "valid" and suits all the client's needs
        ensureValidClass(baseClass);

        // Canonical order fixes each field's position in every packet, so both sides of a packet
        // must use this order.
        fields = getCanonicalSortedFields(baseClass);
        tmpFields = new Field[fields.length];

        ArrayList types = new ArrayList();
        ArrayList names = new ArrayList();
        HashMap externalEntryFields = new HashMap();
        ArrayList tempUnusableNoSerilFields = new ArrayList();//fields which do not override equals or hashCode: unusable as indexes in no serialization mode.
        int externalPos = 0;
        for (int i = 0; i < fields.length; i++) {
                // Skip static, final and transient fields
                if (!isSerializableField(fields[i])) {
                    continue;
                }
                // With no serialization, values are held as objects. A field type that inherits
                // Object's hashCode or equals is therefore recorded as unusable for indexing.
                // Fields declared by Envelope, arrays, basic types and Class are exempt from this
                // check.
                if(serializationType == 0){
                    Class compareClass = fields[i].getType();
                    Class parentClass = fields[i].getDeclaringClass();
                    if(parentClass != Envelope.class && !compareClass.isArray() && !isBasicType(compareClass.getName()) && compareClass != Class.class ) //dont check artifical wrapper class
                    {
                        try{
                            Method m1 = compareClass.getMethod("hashCode", (Class[])null);
                            Method m2 = compareClass.getMethod("equals", new Class[]{Object.class});
                            // getMethod returns Object's method when the type doesn't override it,
                            // so equality with the stored Object method means "not overridden".
                            // Either one being inherited is enough.
                            if(m1.equals(objectHashCodeMethod) || m2.equals(objectEqualsMethod))
                                tempUnusableNoSerilFields.add(fields[i]);
                        }catch(NoSuchMethodException dontCare){
                        }
                    }
                }
                 
                types.add(fields[i].getType().getName());
                names.add(fields[i].getName());
                // Positions count only kept fields, so each one matches the index into the fields,
                // names and types built here.
                externalEntryFields.put(fields[i].getName(), Integer.valueOf(externalPos++));
                tmpFields[f++] = fields[i];
        }


        String[] fTypes = (String[]) types.toArray(new String[types.size()]);
        String[] fNames = (String[]) names.toArray(new String[names.size()]);
        // Trims the field array to the number of kept fields.
        fields = new Field[f];

        System.arraycopy(tmpFields, 0, fields, 0, fields.length);
        tmpFields = null;

        ArrayList superClassNames = new ArrayList();

        // Same super class walk as in buildEntryPacket: direct parent upward, excluding
        // java.lang.Object.
        for (Class clazz = baseClass.getSuperclass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                String className1 = clazz.getName();
                superClassNames.add(className1);
            } catch (ClassCastException ce) {
                break;
            }
        }

        String[] superClasses = (String[]) superClassNames.toArray(new String[superClassNames.size()]);

        TypeTableEntry typeTableEntry = new TypeTableEntry(className,
                codebase,
                superClasses,
                fNames,
                fTypes,
                getCheckSum(superClasses),
                getCheckSum(fNames),
                getCheckSum(fTypes),
                fields,
                baseClass);
        // Flags are stored by position. Example: field types {java.lang.String, java.util.Date}
        // give basic flags {true, false}. Comparable follows the real field type, so a Date field
        // is comparable too.
        typeTableEntry.m_BasicTypes = new boolean[fTypes.length];
        typeTableEntry._comparableFields = new boolean[fTypes.length];
        typeTableEntry.m_ExternalEntryFieldsPositions = externalEntryFields;
        typeTableEntry.m_UnusableNoSerilFields =  tempUnusableNoSerilFields;
        for(int j1 = 0; j1 < fTypes.length; j1++ ) {
            typeTableEntry.m_BasicTypes[j1] = isBasicType(fTypes[j1]);
            typeTableEntry._comparableFields[j1] = Comparable.class.isAssignableFrom(fields[j1].getType());
        }
        typeTableEntry.m_IndexedFields = new boolean[fNames.length];
        // With no entry (class loaded by name) this is false, since instanceof on null is false.
        typeTableEntry.m_IsReplicatable = entry instanceof IReplicatable;

        /* Look for the indexed fields declared by __getSpaceIndexedFields() */
        boolean doesHaveIndexedClause = false;

        try {

            // __getSpaceIndexedFields is looked up among public methods, inherited ones included.
            // A static method is called without an instance. A non-static one draws a warning and
            // is called on the entry.
            Method m = baseClass.getMethod("__getSpaceIndexedFields" , (Class[])null);
            String indexes[];

            if(Modifier.isStatic(m.getModifiers())){
                indexes = (String[])m.invoke(null);
            }else{
                System.err.println("com.torvelio.core.client.JSpaceProxyUtil WARNING: Entry Class: " +
                        baseClass.getName() + " contains a Non-Static, overloaded " +
                        "__getSpaceIndexedFields() method. Such method needs to be defined with a Static " +
                        "modifier." );
                indexes = (String[])m.invoke(entry);
            }

            // Names outside the kept fields only produce a warning. The first valid name sets
            // m_FirstDefinedIndex, so the order of the returned array matters. Example: {"b", "a"}
            // with fields {a, b} makes position 1 the first index.
            for (index = 0; index < indexes.length; index++) {
                Integer pos = (Integer)externalEntryFields.get(indexes[index]);

                if(pos == null){ //the SPACE_INDEXED field is not a valid field in the metadata for this class;
                    System.err.println("com.torvelio.core.client.JSpaceProxyUtil WARNING: field "+indexes[index] + " is not found or not usuable in class: "+className + " although it is returned from __getSpaceIndexedFields()");
                }
                else
                {
                    int pos1 = pos.intValue();
                    // In mode 0, an indexed field whose type doesn't override equals and hashCode
                    // stops the build, and the type is not cached.
                    if (serializationType == 0 && typeTableEntry.m_UnusableNoSerilFields.contains(fields[pos1]))
                    {
                        String message = "\n The Indexed field: " + indexes[index] +
                                         "\n Must implement equals() and hashCode() methods when using 'No Serializaton' mode.";
                        throw new IllegalArgumentException(message);
                    }

                    typeTableEntry.m_IndexedFields[pos1] = true;

                    if (!doesHaveIndexedClause)
                    {
                        typeTableEntry.m_FirstDefinedIndex = pos1;
                        doesHaveIndexedClause = true;
                    }
                }
            }
        } catch (NoSuchMethodException e) {
            // ignore and continue execution since there's not such method - fields indexes were not defined.
            if (autoIndexCount > 0)
            {
                // Auto indexing for a class without an index method. The first autoIndexCount
                // fields, in canonical order, whose type is String, Integer or Long are indexed,
                // and the first of them becomes m_FirstDefinedIndex. Example: autoIndexCount 2
                // with fields {Date d, String n, Integer i, Long l} indexes n and i, and the first
                // index is 1.
                int indexesToSet = autoIndexCount;
                for (index = 0; index < fields.length && indexesToSet > 0; ++index)
                {
                    Class fieldClass = fields[index].getType();
                    if (fieldClass.getName().equalsIgnoreCase(String.class.getName()) ||
                            fieldClass.getName().equalsIgnoreCase(Integer.class.getName()) ||
			                fieldClass.getName().equalsIgnoreCase(Long.class.getName()))
                    {
                        typeTableEntry.m_IndexedFields[index] = true;
                        --indexesToSet;
                        if (!doesHaveIndexedClause)
                        {
                            typeTableEntry.m_FirstDefinedIndex = index;
                            doesHaveIndexedClause = true;
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // A failing call to __getSpaceIndexedFields becomes a RuntimeException that keeps the
            // cause.
            throw new RuntimeException(e.getMessage() , e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getMessage() , e);
        }


        /* Trying to get the setEntryUid() mehtod - check if supported */
        try {
            // Each accessor is optional. A null method makes getEntryUid, setEntryUid,
            // getEntryInfo and setEntryInfo fall back as described there. Only public methods are
            // found.
            typeTableEntry.m_SetUidMethod = baseClass.getMethod("__setEntryUID", new Class[]{String.class});
        } catch (NoSuchMethodException e) {
            // ignore and continue execution since there's no setEntryUID() method
        }

        /* Trying to get the getEntryUid() mehtod - check if supported */
        try {
            typeTableEntry.m_GetUidMethod = baseClass.getMethod("__getEntryUID", (Class[]) null);
        } catch (NoSuchMethodException e) {
            // ignore and continue execution since there's no getEntryUID() method
        }

        /* Trying to get the setEntryInfo() method - check if supported */
        try {
            typeTableEntry.m_SetEntryInfoMethod = baseClass.getMethod("__setEntryInfo", new Class[]{EntryInfo.class});
        } catch (NoSuchMethodException e) {
            // ignore and continue execution since there's no setEntryInfo() method
        }

        /* Trying to get the getEntryInfo() mehtod - check if supported */
        try {
            typeTableEntry.m_GetEntryInfoMethod = baseClass.getMethod("__getEntryInfo", (Class[]) null);
        } catch (NoSuchMethodException e) {
            // ignore and continue execution since there's no getEntryInfo() method
        }

        return typeTableEntry;
    }

    /**
     * Builds the external type table entry by reading the supplied type from the space or from the
     * external entry and caches it on the client.
     */
    private TypeTableEntry buildExternalTypeTableEntry(Entry entry, String codebase , IRemoteJSpace space) throws RemoteException {
        // The result has no Java class or fields behind it. Positions come from the field-name
        // order of whichever metadata is used.
        ExternalEntry externalEntry = (ExternalEntry) entry;
        BasicTypeInfo basicTypeInfo = null;
        TypeTableEntry typeTableEntry;
        String[] superClassesNames = null;

        if (externalEntry.m_ClassName == null) {
            throw new RuntimeException("ExternalEntry problem, Class Name is NULL.");
        }

        String[] m_FieldsNames = externalEntry.m_FieldsNames;
        String[] m_FieldsTypes = externalEntry.m_FieldsTypes;
        boolean[] m_IndexIndicators = externalEntry.m_IndexIndicators;

        // The entry's format is the default; server metadata replaces it when fetched.
        short object_type = externalEntry.getFormat();

        int superClassesChecksum = 0;
        int fieldsNamesChecksum = 0;
        int fieldsTypesChecksum = 0;
        
        if(m_FieldsNames == null || m_FieldsTypes == null)
        {

            // A supplied remote space is used as its admin. On failure, the same call is tried
            // once more unless that admin is this instance's own. If the retry also fails, the
            // first exception propagates. If it is the instance's own admin, the failure is
            // dropped and basicTypeInfo stays null.
            if (space != null) // Case when a space instance is supplied
            {
                IRemoteJSpaceAdmin admin = (IRemoteJSpaceAdmin)space;
                try
                {
                    basicTypeInfo = admin.getClassTypeInfo(externalEntry.m_ClassName);
                }
                catch ( RemoteException ex )
                {
                    if ( admin != this.space.getAdmin())
                    {
                        try
                        {
                            basicTypeInfo =   admin.getClassTypeInfo(externalEntry.m_ClassName);
                        }
                        catch ( RemoteException ex2 ){
                            throw ex;
                        }
                    }
                }
            }
            else // Case when we use internal space instance
            {
                // Without a remote space, this instance's own admin is asked, and a failure is
                // only printed.
                try
                {
                    basicTypeInfo = ((IRemoteJSpaceAdmin)this.space.getAdmin()).getClassTypeInfo(externalEntry.m_ClassName);
                }
                catch ( RemoteException ex )
                {
                    ex.printStackTrace();
                }
            }
            // Server metadata wins, including its checksums and object format. Its codebase fills
            // in only when the caller had none.
            if(basicTypeInfo != null)
            {
                m_FieldsNames = basicTypeInfo.m_FieldsNames;
                m_FieldsTypes = basicTypeInfo.m_FieldsTypes;
                m_IndexIndicators = basicTypeInfo.m_IndexedFields;
                superClassesNames = basicTypeInfo.m_SuperClasses;

                superClassesChecksum = basicTypeInfo.m_SuperClassesChecksum;
                fieldsNamesChecksum = basicTypeInfo.m_FieldsNamesChecksum;
                fieldsTypesChecksum = basicTypeInfo.m_FieldsTypesChecksum;
                object_type =  basicTypeInfo.getObjectFormat();
                if(codebase == null)
                    codebase = basicTypeInfo.m_CodeBase;
            }
            else{
                // With no metadata anywhere, missing names become an empty array and missing types
                // an array of nulls as long as the names. The length check below then passes, and
                // the field-type check further down decides.
                m_FieldsNames = m_FieldsNames == null ? new String[0] : m_FieldsNames;
                m_FieldsTypes = m_FieldsTypes == null ? new String[m_FieldsNames.length] : m_FieldsTypes;
            }
            
        }
	    
        // Every field name needs a type at the same position.
        if (m_FieldsNames.length != m_FieldsTypes.length) {
            throw new RuntimeException("ExternalEntry : " + externalEntry.m_ClassName + " field types and field names size mismatch.");
        }

        if(basicTypeInfo == null)
        {

            if (externalEntry.m_SuperClassesNames != null
                    && externalEntry.m_SuperClassesNames.length > 0) {
                // Checking if object type is inserted, if inserted,
                // we will throw it out.
                if (externalEntry.m_SuperClassesNames[0].equals("java.lang.Object")) {
                    // A leading java.lang.Object is dropped. Example: {java.lang.Object, Base}
                    // becomes {Base}, while a list that doesn't start with Object is kept as is.
                    superClassesNames = new String[externalEntry.m_SuperClassesNames.length - 1];

                    for (int i = 0; i < superClassesNames.length; i++) {
                        superClassesNames[i] = externalEntry.m_SuperClassesNames[i + 1];
                    }
                } else {
                    superClassesNames = externalEntry.m_SuperClassesNames;
                }
            } else {
                superClassesNames = new String[0];
            }

            // This checks the entry's own types, not the defaulted array above. An entry without
            // types is rejected even when names were given.
            if (externalEntry.m_FieldsTypes == null) {
                throw new IllegalArgumentException("Insufficient field-type information in ExternalEntry for class: " +
                                                   externalEntry.m_ClassName + ";\n" +
                                                   "To appropriately introduce the ExternalEntry, construct it with it's field-types"
                                                   +
                                                   " or use the ExternalEntry.setFieldsTypes(String[]) method.");
            }

            // Without server metadata, the checksums are computed locally, the same way
            // buildTypeTableEntry does.
            superClassesChecksum = getCheckSum(superClassesNames);
            fieldsNamesChecksum = getCheckSum(m_FieldsNames);
            fieldsTypesChecksum = getCheckSum(m_FieldsTypes);
        }
        // Class and fields are null, which marks this type as built from external metadata.
        // getTypeInfo and getEntry rebuild it when a real class is needed.
        typeTableEntry = new TypeTableEntry(externalEntry.m_ClassName,
                codebase, superClassesNames, m_FieldsNames, m_FieldsTypes,
                superClassesChecksum, fieldsNamesChecksum,
                fieldsTypesChecksum, null, null);
        // No unusable fields are recorded here, so the no-serialization index check doesn't apply
        // to external types.
        typeTableEntry.m_UnusableNoSerilFields =  new ArrayList();
        typeTableEntry.m_BasicTypes = new boolean[m_FieldsTypes.length];
        typeTableEntry._comparableFields = new boolean[m_FieldsTypes.length];
        typeTableEntry.setObjectFormat(object_type);
        
        // Only java.lang.Boolean fields come out comparable here; every other type, basic or not,
        // is marked not comparable.
        for (int i = 0; i < m_FieldsTypes.length; ++i) {
            boolean basicType = isBasicType(m_FieldsTypes[i]);
            typeTableEntry.m_BasicTypes[i] = basicType;
            typeTableEntry._comparableFields[i] = basicType && (m_FieldsTypes[i].equals("java.lang.Boolean")
                    && Comparable.class.isAssignableFrom(Boolean.class));
        }

        // Index flags come from the server first, then from the entry, otherwise all are false.
        if (m_IndexIndicators == null) {
            typeTableEntry.m_IndexedFields = (externalEntry.m_IndexIndicators != null) ? externalEntry.m_IndexIndicators : new boolean[m_FieldsTypes.length];
        } else {
            typeTableEntry.m_IndexedFields = m_IndexIndicators;
        }

	    boolean doesHaveIndexedClause=false;
        // The routing field name, or failing that the primary key name, picks the first index
        // outright. With neither, the first true index flag picks it. With no flags set either,
        // doesHaveIndexedClause stays false.
        String primaryKeyOrRoutingName = externalEntry.getRoutingFieldName() == null ? externalEntry.getPrimaryKeyName() : externalEntry.getRoutingFieldName();
        if(primaryKeyOrRoutingName == null){
            for(int j=0;j<typeTableEntry.m_IndexedFields.length;j++){
                if ((typeTableEntry.m_IndexedFields[j])) {
                    doesHaveIndexedClause = true;
                    typeTableEntry.m_FirstDefinedIndex = j;
                    break;
                }
            }
        }
        else{
            typeTableEntry.m_FirstDefinedIndex = externalEntry.getFieldPosition(primaryKeyOrRoutingName);
            doesHaveIndexedClause = true;
        }

	    // Auto indexing applies only when no first index was found, and here it leaves
	    // m_FirstDefinedIndex unset. Example: autoIndexCount 2 with types {Date, String, Integer}
	    // looks only at positions 0 and 1, so only the String field is indexed.
	    if (!doesHaveIndexedClause&& autoIndexCount > 0)
	    {
	        int autoIndexesLeft = autoIndexCount;
	        // only the first autoIndexCount fields are candidates for auto indexing
	        for (int j = 0; j < typeTableEntry.m_IndexedFields.length && autoIndexesLeft>0 ; ++j, --autoIndexesLeft)
	        {
	            if (typeTableEntry.m_FieldsTypes[j].equalsIgnoreCase(String.class.getName()) ||
			            typeTableEntry.m_FieldsTypes[j].equalsIgnoreCase(Integer.class.getName()) ||
			            typeTableEntry.m_FieldsTypes[j].equalsIgnoreCase(Long.class.getName())
			            )
		        {

	                typeTableEntry.m_IndexedFields[j] = true;
		        }
	        }//for
	    }

        // Replication follows the entry's own flag, even when the server supplied the rest.
        typeTableEntry.m_IsReplicatable = externalEntry.m_Replicatable;

        // The name-to-position map that getExternalEntryValues and the ordering methods rely on.
        for (int ii = 0; ii < m_FieldsNames.length; ++ii){
            typeTableEntry.m_ExternalEntryFieldsPositions.put(m_FieldsNames[ii], Integer.valueOf(ii));
        }

        return typeTableEntry;
    }


    /**
     * Checks method's arguments for NULL to reliably calculate a checksum.
     *
     * @param table Contains user's required searched field's types, field's names or super classes.
     * @return The checksum of the given table.
     */
    public static int getCheckSum(String[] table) {
        // null gives 0, and so does an empty array. Example: {"a", "b"} gives 31*97 + 98 = 3105.
        return (table == null) ? 0 : hashCode(table);
    }



    /**
     * Checks if an Entry's calss field is serializable
     *
     * @param field
     * @return just boolean result
     * @exception IllegalArgumentException Primitive fields not allowed in an Entry class
     */
    private static boolean isSerializableField(Field field) {
        // The modifier check comes first, so a static or final primitive is skipped, not rejected.
        // Example: public static int X is skipped, while public int x throws.
        if ((field.getModifiers() & IGNORED_FIELD_MODIFIERS) != 0)
            return false;
        if (field.getType().isPrimitive())
            throw new IllegalArgumentException("Primitive fields not allowed in an Entry. " + "Cause primitive field: [ " + field + "]");
        return true;
    }

    /**
     * Checks if an Entry's field is of basic type = primitive fields except Objects
     * basic fields :all primitive + java.lang.*
     * @param fieldTypeName
     * @return boolean fieldTypeName is basic
     */
    static public boolean isBasicType(String fieldTypeName) {
        // A java.lang. prefix makes a type basic, except Object and Class. Example:
        // java.lang.Integer is basic; java.util.Date and java.lang.Object are not.
        return	(fieldTypeName.equals("java.lang.Object") || fieldTypeName.equals("java.lang.Class") ) ? false : fieldTypeName.startsWith("java.lang.");
    }

    /**
     * Help method for fast hashcode calclulate string from the field names and
     * string from the field types.
     *
     * @param str
     * String from field name or type
     * @return hashcode of the string
     */
    public static int hashCode(String str) {
        // Same formula as String.hashCode: h = 31*h + c for each char. Example: "ab" gives 31*97 +
        // 98 = 3105.
        int h = 0;
        int off = 0;
        char val[] = str.toCharArray();
        int len = val.length;

        for (int i = 0; i < len; i++) {
            h = 31*h + val[off++];
        }
        return h;
    }

    /**
     * Combines the element hashes with the same multiplier of 31. A null element throws
     * NullPointerException in hashCode(String).
     */
    public static int hashCode(String[] strings) {
        int h = 0;
        int off = 0;
        int len = strings.length;

        for (int i = 0; i < len; i++) {
            h = 31*h + hashCode(strings[off++]);
        }
        return h;
    }

    /**
     * Builds the public fields recursively in a fixed order: Object's first, then the fields newly
     * visible at each subclass level, each level sorted by name. Example: Base {z, a} and Child
     * extends Base {m, b} give {a, z, b, m}. Packet positions depend on this order.
     */
    public static Field[] getCanonicalSortedFields(Class clasz) {
        if (clasz.equals(Object.class)) {
            Field[] fields = clasz.getFields();
            sortClassFields(fields);
            return fields;
        }
        // First handle base class
        Field[] baseFields = getCanonicalSortedFields(clasz.getSuperclass());
        // Now handle "my own" fields
        Field[] fields = clasz.getFields();

        // Remove all "base" fields from "my" fields
        HashSet baseFieldsSet = new HashSet();
        for (int i = 0; i < baseFields.length; i++) {
            baseFieldsSet.add(baseFields[i]);
        }
        // A subclass's getFields includes every public field its base exposes, and Field.equals
        // matches them, so subtracting the counts leaves exactly the room for the new fields.
        Field[] myFields = new Field[fields.length - baseFields.length];
        int idx = 0;
        for (int i = 0; i < fields.length; i++) {
            if (!baseFieldsSet.contains(fields[i])) {
                myFields[idx] = fields[i];
                idx++;
            }
        }
        sortClassFields(myFields);
        // Finally - copy and return
        Field[] retVal = new Field[baseFields.length + myFields.length];
        System.arraycopy(baseFields, 0, retVal, 0, baseFields.length);
        System.arraycopy(myFields, 0, retVal, baseFields.length, myFields.length);

        return retVal;
    }

    /**
     * Sorting fields by name
     * Sorting uses the comparator of type java.util.Comparator, that takes
     * Field Object as parameter.
     * @param fields
     */
    public static void sortClassFields(Field[] fields) {
        // Compares by name only, so sorting is stable across JVMs whatever order getFields
        // returns.
        class FieldsComparator implements Comparator {
            public int compare(Object o1, Object o2) {
                return ((Field) o1).getName()
                        .compareTo(((Field) o2).getName());
            }
        }

        Arrays.sort(fields, new FieldsComparator());
    }


    /**
     * Ensures that the given class is "valid" for an Entry
     * @param clasz
     */
    public static void ensureValidClass(Class clasz) {
        // Requires a public class with a public no-arg constructor. A non-public class is rejected
        // right away. A missing constructor or a SecurityException leads to the generic no-arg
        // error, or to a specific message for TokenQuery.
        boolean hasPublicNoArgConstructor = false;
        try {
            if (!Modifier.isPublic(clasz.getModifiers()))
                throw new IllegalArgumentException("entry class " +
                        clasz.getName() + " not public");

            Constructor publicNoArgConstructor =
                clasz.getConstructor(NO_ARG_TYPES);
            hasPublicNoArgConstructor =
                Modifier.isPublic(
                    publicNoArgConstructor.getModifiers());
        } catch (NoSuchMethodException ex) {
        } catch (SecurityException ex) {
        }

        if (!hasPublicNoArgConstructor) {
	    if(clasz.equals(TokenQuery.class))
	          throw new IllegalArgumentException("TokenQuery is only applicable for Notify operations.");
	    
            throw new IllegalArgumentException(
                "entry class " + clasz.getName() +
                " needs public no-arg constructor");
        }
    }


    /**
     * Match codes 0 and 1 need no ordering and always pass. Any other code needs a comparable
     * field type, a null value, or a value whose class implements Comparable.
     */
    private static boolean isComparableValue(boolean isComparableField, short matchCode, Object value) {
        if(matchCode == 0 || matchCode == 1 )
            return true;
        if(isComparableField)
            return true;
        if(value == null)
            return true; //for compatibility with previous impl for null returns ok :comparison will throw null ptr.
        return Comparable.class.isAssignableFrom(value.getClass());
    }

    /**
     * Moves the user's per-field match codes into the type's field order, and fields the user
     * didn't name get code 0. Example: type fields {a, b, c}, user names {c, a} and codes {2, 0}
     * give {0, 0, 2}. Every name must be in the cached type. One value that can't be compared
     * under its code fails the whole template.
     */
    public short[] getOrderedExtMatchCodes(short[] extMathCodes , ExternalEntry externalEntry)
    throws UnusableEntryException {
        TypeTableEntry typeTableEntry = (TypeTableEntry) typeInfoTable.get(externalEntry.m_ClassName);
        short[]  matchCodes = new short[typeTableEntry.m_FieldsNames.length];

        for(int i = 0 ;  i < externalEntry.m_FieldsNames.length; i++){
            int currUserIndex = ((Integer)typeTableEntry.m_ExternalEntryFieldsPositions.get(externalEntry.m_FieldsNames[i])).intValue();
            matchCodes[currUserIndex] = extMathCodes[i];
            boolean comparable = isComparableValue(typeTableEntry._comparableFields[currUserIndex],  extMathCodes[i],  externalEntry.m_FieldsValues[i]);
            if(!comparable)
                throw new UnusableEntryException(new ClassCastException("The Entry " + externalEntry.m_FieldsNames[i]
                + " field prevents it from being compared - it should implement the java.lang.Comparable interface." +
                "\n\t[ Entry Class: " + externalEntry.m_ClassName + "\n\t" +
                 "  Field Name: " + externalEntry.m_FieldsNames[i] + "\n\t" +
                 "  Field Type: " + externalEntry.m_FieldsTypes[i]  + "\n\t"+
                 "  Field Value Type: " + externalEntry.m_FieldsValues[i].getClass()+ " ]\n"));
        }
        return matchCodes;
    }

    /**
     * Same reordering for range values. Unnamed fields and null values stay null.
     */
    public Object[] getOrderedExtRangeValues(Object[] values , ExternalEntry externalEntry){
        TypeTableEntry typeTableEntry = (TypeTableEntry) typeInfoTable.get(externalEntry.m_ClassName);
        Object[]  orderedValues = new Object[typeTableEntry.m_FieldsNames.length];

        for(int i = 0 ;  i < externalEntry.m_FieldsNames.length; i++){
            if(values[i] != null)
              orderedValues[((Integer)typeTableEntry.m_ExternalEntryFieldsPositions.get(externalEntry.m_FieldsNames[i])).intValue()] = values[i];
        }
        return orderedValues;
    }

    public static void setSecurityMode(IDirectSpaceProxy proxy, boolean active) {
        proxy.setSecured(active);
    }
    
    /**
     * Static and only ever set to true here, so it affects every instance for the rest of the
     * JVM's life.
     */
    public static void setDcacheMode() {
        dcacheMode = true;
    }
    
    public static boolean isDcacheMode() {
        return dcacheMode;
    }
    
    /**
     * null is not a POJO. An Object[] whose first element is an Entry is rejected outright. An
     * Entry or an Entry[] is not a POJO. Anything else counts as one, including an empty Object[]
     * or other arrays.
     */
    public static boolean isPojo(Object obj) {
    	if(obj != null)
    	{	
    	  if(obj.getClass() == Object[].class && ((Object[])obj).length > 0 && ((Object[])obj)[0] instanceof Entry)
    		  throw new IllegalArgumentException("When using Batch multiple operations with Entry objects, please create arrays of Entries (Entry[]) instead array of Objects (Object[]).");
    	
    	  if(obj instanceof Entry)
    		 return false;
    	
          if(obj.getClass().isArray() && obj instanceof Entry[])
             return false;
          
          return true;
    	}
    	
    	return false;
    }
    
    /**
     * Returns the object in externalizable form, or null. An Externalizable or an Externalizable[]
     * is returned as is. A ConverterExternalEntry[] whose first attached object is Externalizable
     * becomes a new array of the attached objects. Only the first element is checked, so every
     * element's attachment must be Externalizable or the cast fails.
     */
    public static Object getExternalizablePojo(Object object) {
    	
    	if(object == null)
    		return null;
    	
    	if(object.getClass().isArray())
    	{
    		if(object instanceof Externalizable[])
    		{
    		   return object;
    		}
    		else if(object instanceof ConverterExternalEntry[] && ((ConverterExternalEntry[])object).length > 0 && ((ConverterExternalEntry[])object)[0].getAttachObject() instanceof Externalizable)
    		{
    		   ConverterExternalEntry[] cees = (ConverterExternalEntry[])object;
    		   Externalizable[] exts = new Externalizable[cees.length];
    		   
    		   for(int i = 0; i < cees.length; i++)
    		   {
    			   exts[i] = (Externalizable)cees[i].getAttachObject();
    		   }
    		   
    		   return exts;
    		}
    	}
    	else
    	{
    		if(object instanceof Externalizable)
    			return object;
    	}
    	
    	return null;
    }
    
    /**
     * From now on versions are recorded for the entries this proxy writes and returns, so
     * updates can be checked against them (optimistic locking).
     */
    public void enableOptimisticLocking() {
        // Only this instance is affected, unlike the static dcache flag.
        optimisticLocking = true;
    }

    /**
     * Builds the entry of a packet. When the packet is of the caller's template class, that class
     * (from the caller's class loader) defines the entry's type.
     *
     * @param entryClass the caller's template class, or null
     */
    public Entry getEntry(EntryPacket entry_packet, boolean isExternalEntry, boolean isVersioned, Class entryClass)
            throws UnusableEntryException {
        // Once primed, the cached type carries the caller's class, so the getEntry below doesn't
        // load the class by name.
        primeTypeInfo(entry_packet, isExternalEntry, entryClass);
        return getEntry(entry_packet, isExternalEntry, isVersioned);
    }

    /**
     * Same as {@link #getEntry(EntryPacket, boolean, boolean, Class)}, reading ExternalEntry type
     * information from the given space.
     */
    public Entry getEntry(EntryPacket entry_packet, boolean isExternalEntry, boolean isVersioned,
                          IRemoteJSpace space, Class entryClass)
            throws UnusableEntryException, RemoteException {
        primeTypeInfo(entry_packet, isExternalEntry, entryClass);
        return getEntry(entry_packet, isExternalEntry, isVersioned, space);
    }

    /**
     * Primes only when all of these hold: a packet, a regular entry, an Entry class whose name
     * equals the packet's class name, and no cached type yet. Instantiating the class supplies the
     * entry that getTypeInfo builds from, and any failure is ignored.
     */
    private void primeTypeInfo(EntryPacket entry_packet, boolean isExternalEntry, Class entryClass) {
        if (entry_packet == null || isExternalEntry || entryClass == null || !Entry.class.isAssignableFrom(entryClass)
                || !entryClass.getName().equals(entry_packet.m_ClassName) || isTypeInfo(entry_packet.m_ClassName) != null)
            return;
        try {
            getTypeInfo(entry_packet.m_ClassName, entry_packet.m_CodeBase, (Entry) entryClass.newInstance());
        } catch (Exception e) {
            // The class is loaded by name then, as without a template class.
        }
    }

    /**
     * @return the object the packet stands for: a POJO for a packet of POJO format, else its Entry
     */
    public Object getEntryObject(EntryPacket entry_packet, boolean isVersioned)
            throws UnusableEntryException {
        // Format 1 is built as an ExternalEntry and converted to a POJO; any other format becomes
        // a regular entry.
        if (entry_packet == null)
            return null;
        if (entry_packet._objectFormat == 1)
            return converter.toPojoFromIGSEntry((ExternalEntry) getEntry(entry_packet, true, isVersioned));
        return getEntry(entry_packet, false, isVersioned);
    }

    /**
     * Builds the entry an IGSEntry describes; its field values are in this proxy's serialization form.
     */
    public Entry getEntry(IGSEntry entry, boolean isVersioned)
            throws UnusableEntryException {
        // Values are passed straight through, so they must already be in this instance's
        // serialization form.
        return getEntry(entry.getClassName(), entry.getCodebase(), entry.getFieldsValues(), entry.getUID(),
                entry.getVersion(), entry.getTimeToLive(), entry.isFifo(), entry.isTransient(), isVersioned);
    }

    /**
     * Builds the entry an IGSEntry describes whose field values are in the given serialization
     * form (0 = plain objects, as a space filter sees them).
     */
    public Entry getEntry(IGSEntry entry, boolean isVersioned, int valuesSerializationType)
            throws UnusableEntryException {
        // The same form needs no conversion. Otherwise each value is decoded from the given form
        // and re-encoded in this instance's form, because the getEntry below decodes with
        // serializationType. Example: plain values (0) going into an instance using mode 2 are
        // wrapped in MarshalledObject here and unwrapped there. Basic types pass through both
        // steps unchanged.
        if (valuesSerializationType == serializationType)
            return getEntry(entry, isVersioned);
        Object[] values = entry.getFieldsValues();
        if (values != null) {
            // Builds the type when it is missing, loading the class by name, so that basic flags
            // are known.
            TypeTableEntry typeTableEntry = getTypeInfo(entry.getClassName(), entry.getCodebase(), null);
            Object[] converted = new Object[values.length];
            try {
                for (int i = 0; i < values.length; i++) {
                    // A position beyond m_BasicTypes, or a type without flags, is treated as
                    // non-basic.
                    boolean basic = typeTableEntry.m_BasicTypes != null && i < typeTableEntry.m_BasicTypes.length
                            && typeTableEntry.m_BasicTypes[i];
                    converted[i] = serializeFieldValue(deSerializeFieldValue(values[i], valuesSerializationType, basic),
                            serializationType, basic);
                }
            } catch (Exception e) {
                throw new UnusableEntryException(e);
            }
            values = converted;
        }
        return getEntry(entry.getClassName(), entry.getCodebase(), values, entry.getUID(),
                entry.getVersion(), entry.getTimeToLive(), entry.isFifo(), entry.isTransient(), isVersioned);
    }

    /**
     * The result of an update: records the new version on the caller's object and returns the
     * entry as it was before the update (null when there was none). When an update-or-write wrote
     * the entry instead, the caller's object gets the written UID and version 1.
     *
     * @param entryPacket  the packet the space returned (null or the dummy packet when none)
     * @param updatePacket the packet that was sent
     */
    public Entry getUpdateResult(EntryPacket entryPacket, EntryPacket updatePacket, Entry preModificationUpdatedObject,
                                 boolean isExternalEntry, boolean isUpdateOrWrite, long lease, boolean isVersioned)
            throws UnusableEntryException {
        // The dummy packet counts as no result, just like null.
        boolean noResult = entryPacket == null || entryPacket == JSpaceProxy.DUMMY_PACKET;
        // An update-or-write of a regular entry that found nothing wrote the entry instead. When
        // versions are tracked, the caller's object gets the sent packet's UID, version 1 and the
        // lease as its expiration. Null is returned because there was no prior entry.
        if (noResult && isUpdateOrWrite && !isExternalEntry && updatePacket != null && preModificationUpdatedObject != null) {
            TypeTableEntry typeTableEntry = (TypeTableEntry) typeInfoTable.get(updatePacket.m_ClassName);
            if (typeTableEntry != null && (typeTableEntry.m_SetEntryInfoMethod != null || isVersioned || dcacheMode || optimisticLocking))
                setEntryInfo(new EntryInfo(updatePacket.m_EntryUID, 1, lease), preModificationUpdatedObject, typeTableEntry);
            return null;
        }
        // Otherwise the other overload handles it, with isUpdateOrWrite as its match-by-id flag
        // and lease as its timeout.
        return getUpdateResult(entryPacket, preModificationUpdatedObject, isExternalEntry, isUpdateOrWrite, lease, isVersioned);
    }

    /**
     * Copies the version of one object (Entry, ExternalEntry or POJO) onto another.
     */
    public void copyVersion(Object source, Object target) {
        // The version comes from an ExternalEntry's field, an Entry's EntryInfo, or the converter
        // for POJOs. An Entry source with no cached type or no EntryInfo leaves the target
        // unchanged.
        if (source == null || target == null)
            return;
        int version;
        if (source instanceof ExternalEntry)
            version = ((ExternalEntry) source).m_VersionID;
        else if (source instanceof Entry) {
            TypeTableEntry sourceType = getTypeInfo((Entry) source);
            EntryInfo info = sourceType == null ? null : getEntryInfo((Entry) source, sourceType);
            if (info == null)
                return;
            version = info.m_VersionID;
        } else
            version = ((Pojo2ExternalEntryConverter) converter).getPojoVersion(source);

        // An existing EntryInfo on the target is changed in place. Otherwise a new one is stored
        // with the target's UID from __getEntryUID, which may be null. An Entry target whose type
        // isn't cached is skipped.
        if (target instanceof ExternalEntry)
            ((ExternalEntry) target).m_VersionID = version;
        else if (target instanceof Entry) {
            TypeTableEntry targetType = getTypeInfo((Entry) target);
            if (targetType == null)
                return;
            EntryInfo info = getEntryInfo((Entry) target, targetType);
            if (info != null)
                info.m_VersionID = version;
            else
                setEntryInfo(new EntryInfo(getEntryUid((Entry) target, targetType), version), (Entry) target, targetType);
        } else
            ((Pojo2ExternalEntryConverter) converter).setPOJOVersion(target, version);
    }

    /**
     * Puts the ExternalEntry's extended match codes and range values into the template packet, in
     * the type's field order.
     */
    public void orderAndAssign(ExternalEntry externalEntry, TemplatePacket templatePacket)
            throws UnusableEntryException {
        // There is nothing to order for id-only templates or ExternalEntries without field names.
        if (externalEntry.m_ClassName == null || externalEntry.m_FieldsNames == null || externalEntry.m_FieldsNames.length == 0)
            return;
        if (externalEntry.m_ExtendedMatchCodes != null)
            templatePacket.m_ExtendedMatchCodes = getOrderedExtMatchCodes(externalEntry.m_ExtendedMatchCodes, externalEntry);
        if (externalEntry.m_RangeValues != null)
            templatePacket.m_RangeValues = getOrderedExtRangeValues(externalEntry.m_RangeValues, externalEntry);
        // Inclusion flags follow the same name-to-position mapping as the match codes and range
        // values.
        if (externalEntry.m_RangeValuesInclusion != null) {
            TypeTableEntry typeTableEntry = (TypeTableEntry) typeInfoTable.get(externalEntry.m_ClassName);
            boolean[] inclusion = new boolean[typeTableEntry.m_FieldsNames.length];
            // The loop is bounded by both arrays, so a shorter inclusion array leaves the
            // remaining positions false.
            for (int i = 0; i < externalEntry.m_FieldsNames.length && i < externalEntry.m_RangeValuesInclusion.length; i++)
                inclusion[((Integer) typeTableEntry.m_ExternalEntryFieldsPositions.get(externalEntry.m_FieldsNames[i])).intValue()] =
                        externalEntry.m_RangeValuesInclusion[i];
            templatePacket.m_RangeValuesInclusion = inclusion;
        }
    }

    /**
     * @return true for an object that travels in its own externalizable form: an Externalizable
     *         POJO (not an Entry), or an array of them
     */
    public static boolean isExternalizable(Object object) {
        // Short-circuits: null and Entries never reach getExternalizablePojo, and an Object[]
        // starting with an Entry still throws in isPojo.
        return isPojo(object) && getExternalizablePojo(object) != null;
    }

    public void clear() {
    	// Drops all cached types. Later lookups rebuild them on demand, and a regular entry's type
    	// must be cached again through getTypeInfo before buildEntryPacket is called.
    	this.typeInfoTable.clear();
    }

}
