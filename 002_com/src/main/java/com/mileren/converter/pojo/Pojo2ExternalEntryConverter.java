/*
 * Converts plain Java objects to space entries and back. Each class gets a POJODescription, looked
 * up by class name: it is read from an XML descriptor when one loads, otherwise built from the
 * class's bean properties and space annotations, and then registered in the configuration's
 * external-entry map. toEntry reads each described property through its getter and computes a UID
 * from the primary-key fields. It then fills a ConverterExternalEntry template with the values,
 * version and persistence, or builds an Envelope when the converter type is "map".
 * toPojoFromIGSEntry goes the other way: it creates an instance through the description's
 * no-argument constructor, calls each setter in the description's field order, then copies UID,
 * version, persistence and fifo state back. Each description caches its template after
 * createExternalEntry first builds it, and clean() drops those caches.
 */
package com.mileren.converter.pojo;

import com.mileren.annotation.pojo.SpaceClass;
import com.mileren.annotation.pojo.SpaceExclude;
import com.mileren.annotation.pojo.SpaceId;
import com.mileren.annotation.pojo.SpacePersist;
import com.mileren.annotation.pojo.SpaceProperty;
import com.mileren.annotation.pojo.SpaceRouting;
import com.mileren.annotation.pojo.SpaceVersion;
import com.mileren.converter.ConversionException;
import com.mileren.converter.ConverterTracer;
import com.mileren.converter.IPojoToEntryConverter;
import com.mileren.serialization.pbs.MarshalledExternalEntry;
import com.mileren.serialization.pbs.PortableStreamFormatter;
import com.torvelio.core.IGSEntry;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.client.ClientUIDHandler;
import com.torvelio.core.client.ConverterExternalEntry;
import com.torvelio.core.client.EntryInfo;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.IMetaDataEntry;
import com.torvelio.support.ClassLoaderUtil;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.map.Envelope;

import edu.emory.mathcs.backport.java.util.Collections;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import net.jini.core.entry.Entry;

import java.beans.PropertyDescriptor;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * Builds on ConverterHelper, from which it inherits the configuration field and
 * getPOJODescriptorsMap. Every public conversion path resolves a POJODescription through
 * getPOJODescription before it touches the object, so the first call for a class also pays the
 * cost of building its description.
 */
public class Pojo2ExternalEntryConverter
        extends ConverterHelper
        implements IPojoToEntryConverter {

    /**
     * Set together with realSpace by setSpace and handed back unchanged by getSpace.
     */
    private com.torvelio.core.IJSpace space;

    private IRemoteJSpace remoteJSpace = null;

    /**
     * Holds the same reference as space after setSpace. It is protected so subclasses can reach
     * it.
     */
    protected com.torvelio.core.IJSpace realSpace;

    /**
     * Relies on ConverterHelper's no-argument constructor for every default, including how
     * property setters are invoked.
     */
    public Pojo2ExternalEntryConverter() {
    }

    /**
     * constructor
     *
     * @param isInvokePropSet true if Java Bean Property Set operations should be invoked.
     */
    public Pojo2ExternalEntryConverter(boolean isInvokePropSet) {
        // The flag is passed straight to ConverterHelper; no method in this class reads it.
        super(isInvokePropSet);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mileren.converter.IPojoToEntryConverter#toEntry(java.lang.Object)
     */
    public IGSEntry toEntry(Object pojo) {
        return this.toEntry(pojo, false);
    }

    /**
     * @param pojo        POJO to convert to Envelope
     * @param propertyMap the BeanUtils return map value
     * @return converted entry according the POJO descriptor
     */
    private IGSEntry toMapEntry(Object pojo, POJODescription pojoDescription, Map<String, Object> propertyMap) {
        // Requires exactly one primary key. The Envelope is keyed by that property's value and
        // wraps the whole object; a null pojo skips everything and yields null.
        Envelope entry = null;
        Object value = null;
        String fieldName = null;
        if (pojo != null) {
            // Zero keys and several keys fail with different messages. For example, fieldPks [a,
            // b] reaches the second throw, whose message lists both names.
            if (pojoDescription.fieldPks.size() != 1) {
                if (pojoDescription.fieldPks.size() == 0)
                    throw new ConversionException("The POJO '" + pojoDescription.getName()
                            + "'  requires one primary key field, but actually, it does not define a primary key.'");
                throw new ConversionException("The POJO '" + pojoDescription.getName()
                        + "'  requires only one primary key field, but actually, it defines more than one primary key: '"
                        + pojoDescription.fieldPks + "'");
            }

            //get the primary key field name
            fieldName = pojoDescription.fieldPks.get(0);

            // The key value comes from the map toEntry has already filled from every described
            // property, not from a second getter call. A null key value is handed to the Envelope
            // as it is.
            value = propertyMap.get(fieldName);

            entry = new Envelope(value, pojo);
            //set the primary key name
            entry.setPrimaryKeyName(fieldName);
            // Map-form entries carry no superclass names and start at version 1. The space form
            // instead takes superclasses from refClasses and its version from EntryInfo or a
            // version property.
            entry.setSuperClassesNames(new String[0]);
            entry.setVersionID(1);
        }
        return entry;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mileren.converter.IPojoToEntryConverter#toEntry(java.lang.Object, boolean)
     */
    public IGSEntry toEntry(Object pojo, boolean isIgnoreGenerateAutoPK) {
        // The level check keeps the log call, and the formatting of the object, off the normal
        // path when FINE is disabled.
        if (ConverterTracer.getLogger().isLoggable(Level.FINE))
            ConverterTracer.getLogger().log(Level.FINE, "The POJO name to be convert is: {0}", pojo);
        // A null object converts to null before any description is looked up or created.
        if (pojo == null)
            return null;
        Map<String, Object> propertyMap = null;
        String className = null;
        ExternalEntry ee = null; // entry;
        String[] fieldNames = null;
        Object[] fieldValues = null;

        try {
            Class pojoClass = pojo.getClass();
            className = pojoClass.getName();
            // get the POJO description object (from file or by annotations)
            POJODescription pojoDescription = getPOJODescription(pojoClass, className);
            // The map form walks this descriptor array. The space form instead looks properties up
            // by name in propertiesDescriptors, and both come from the same description.
            PropertyDescriptor[] propertyMetaDatas = pojoDescription.propertyDescriptors;
            // Sized at twice the property count, which leaves headroom under HashMap's default
            // load factor so the map never grows while it is filled.
            propertyMap = new HashMap<String, Object>(propertyMetaDatas.length * 2);

            // converterType comes from the XML descriptor or from @SpaceClass mappingType. Only
            // "map" and "space" are handled; any other value reaches the throw at the end of this
            // chain.
            if (pojoDescription.converterType.equals("map")) {
                //read the pojo's properties (its fields corespond to the property names) 
                for (int ww = 0; ww < propertyMetaDatas.length; ww++) {
                    // Every described property is read through its getter. A property without a
                    // getter fails here, and the outer catch wraps that failure as a
                    // ConversionException.
                    propertyMap.put(propertyMetaDatas[ww].getName(),
                            propertyMetaDatas[ww].getReadMethod().invoke(pojo, (Object[]) null));
                }

                //create the map entry and return it                              
                return toMapEntry(pojo, pojoDescription, propertyMap);
            } else if (pojoDescription.converterType.equals("space")) {
                // The cached template without full metadata. The code treats null as "not built
                // yet", which is the state before the first conversion of the class and again
                // after clean().
                ee = pojoDescription.getExternalEntry(false); //without meta data                   

                // reuse the pre-created external entry, create it on first use
                boolean createdExternal = false;
                if (ee == null) {
                    // The first conversion of a class builds the template from this very instance.
                    // That step also fixes field types through BeanUtils when the description has
                    // none yet.
                    ee = createExternalEntry(pojoDescription, pojo);
                    createdExternal = true;
                }


                //store a reference to the attached object
                ((ConverterExternalEntry) ee).setAttachObject(pojo);

                // A description that arrives without a bean class takes it from the first instance
                // converted.
                if (pojoDescription.beanClass == null)
                    pojoDescription.beanClass = pojoClass;

                // Names are taken from the template cached on the description rather than from ee.
                // Their order therefore matches the array createExternalEntry stored, which is the
                // same order the values array must follow.
                fieldNames = pojoDescription.externalEntry.getFieldsNames(); //not null
                // One value slot per template field, filled below in exactly the same order.
                fieldValues = new Object[fieldNames.length];

                // Stays null when the description has no primary key, so the entry is written
                // without a UID from this converter.
                String uid = null;
                List<String> pks = pojoDescription.fieldPks;
                // Key values go into propertyMap first because generateUID reads them from that
                // map, not from the object.
                if (pks != null && pks.size() > 0) {
                    // resolve the primary key values and generate the uid
                    for (String name : pks) {
                        PropertyDescriptor propMetaData = null;
                        propMetaData = pojoDescription.propertiesDescriptors.get(name);
                        // A key named in the description but lacking a bean property fails with
                        // the missing-accessor message, before any value is read.
                        if (propMetaData == null)
                            throw new ConversionException("A getter or setter method for member '" + name
                                    + "' is missing in POJO '" + className + "'");

                        //resolve the pk
                        Object value = propMetaData.getReadMethod().invoke(pojo, (Object[]) null);
                        propertyMap.put(name, value);

                    }
                    // For example, a class with a single non-auto key id=42 gets the UID that
                    // ClientUIDHandler builds from the text "42" and the class name.
                    uid = generateUID(pojoDescription, propertyMap, pojo, isIgnoreGenerateAutoPK);

                    List<String> autoPk = pojoDescription.fieldAutoPkGen;
                    if (!isIgnoreGenerateAutoPK && autoPk.size() > 0) {
                    }
                }

                boolean existAutoKey = pojoDescription.fieldAutoPkGen.size() > 0;

                for (int count = 0; count < fieldNames.length; count++) {
                    PropertyDescriptor propMetaData = null;
                    String pojoFieldName = fieldNames[count];
                    propMetaData = pojoDescription.propertiesDescriptors.get(pojoFieldName);
                    // Every template field must have a matching bean property. Otherwise the
                    // conversion stops here with the same missing-accessor message used for keys.
                    if (propMetaData == null)
                        throw new ConversionException("A getter or setter method for member '" + pojoFieldName
                                + "' is missing in POJO '" + className + "'");

                    // the auto generated field is not read from the POJO
                    Object value = (existAutoKey && pojoDescription.fieldAutoPkGen.get(0).equals(pojoFieldName))
                            ? null : propMetaData.getReadMethod().invoke(pojo, (Object[]) null);

                    // getToEntryPropertyValue turns a value equal to the property's configured
                    // null marker into null. For example, an int property with marker -1 that
                    // reads -1 is stored as null, while 0 is stored as 0.
                    fieldValues[count] = getToEntryPropertyValue(value, pojoFieldName, pojoDescription);
                }

                // Values and UID are written directly into the template's public fields, replacing
                // whatever the previous conversion left there.
                ee.m_FieldsValues = fieldValues;
                ee.m_UID = uid;

                // If this is not autogenerate
                if (isIgnoreGenerateAutoPK && pojoDescription.getFieldPks().size() > 0
                        && pojoDescription.getFieldAutoGenerate().size() == 0) {
                    ((ConverterExternalEntry) ee).setGeneratedUid(ee.m_UID);
                    // With the ignore flag set and only plain (non-auto) keys, the computed UID is
                    // kept aside as the generated UID, and the entry itself goes out with none.
                    ee.m_UID = null;
                }

                // Objects that are Entry instances may already carry a UID. A non-empty one
                // replaces the UID computed above.
                if (pojo instanceof Entry) {
                    String pojoUid = getEntryUID((Entry) pojo);
                    if (pojoUid != null && pojoUid.length() != 0)
                        ee.setUID(pojoUid);
                    // A version preset in the object's EntryInfo is applied here. A described
                    // version property, handled next, overrides it again.
                    if (pojo instanceof IMetaDataEntry) {
                        EntryInfo pojoEntryInfo = ((IMetaDataEntry) pojo).__getEntryInfo();
                        if (pojoEntryInfo != null)//has the pre defined version
                            ee.setVersionID(pojoEntryInfo.m_VersionID);
                    }
                }
                // check if has Version field and it not by __getEntryInfo
                if (pojoDescription.versioned.size() == 1) {
                    // The cast to Integer turns a non-integer property into a ClassCastException,
                    // which is reported with the type message. A null Integer is reported with the
                    // same message.
                    try {
                        PropertyDescriptor propMetaData = pojoDescription.propertiesDescriptors
                                .get(pojoDescription.versioned.get(0));
                        Integer versionId = (Integer) propMetaData.getReadMethod().invoke(pojo, (Object[]) null);
                        if (versionId == null) {
                            throw new ConversionException("The version field '" + pojoDescription.versioned.get(0)
                                    + "' must be of type 'int'.");
                        }

                        // For example, a version property returning 3 sets the entry version to 3,
                        // whatever EntryInfo held.
                        ee.setVersionID(versionId);
                    }
                    catch (ClassCastException cce) {
                        throw new ConversionException("The version field '" + pojoDescription.versioned.get(0)
                                + "' must be of type 'int'.", cce);
                    }
                }
                // check if has Persist field and it not by __getEntryInfo
                if (pojoDescription.persist.size() == 1) {
                    try {
                        PropertyDescriptor propMetaData = pojoDescription.propertiesDescriptors
                                .get(pojoDescription.persist.get(0));
                        // The persist property is inverted: a getter returning true makes the
                        // entry non-transient, and false makes it transient. A non-Boolean result
                        // is reported with the type message.
                        ee.m_isTransient = !((Boolean) propMetaData.getReadMethod().invoke(pojo, (Object[]) null)).booleanValue();
                    }
                    catch (ClassCastException cce) {
                        throw new ConversionException("The persist field '" + pojoDescription.persist.get(0)
                                + "' must be of type 'boolean'.", cce);
                    }
                }

                // The field dump is built only when FINE is loggable, since
                // printExternalEntryContent walks every field.
                if (ConverterTracer.getLogger().isLoggable(Level.FINE))
                    ConverterTracer.getLogger().log(Level.FINE, "ExternalEntry after converter is: {0}",
                            printExternalEntryContent(ee));

                return ee;
            } else {
                // Unknown converter types end here, still inside the try, so the catch below
                // rethrows this exception without wrapping it again.
                throw new ConversionException("The '" + pojoDescription.converterType
                        + "' is not declared, please check your's gs xml file for POJO " + pojoDescription.name);
            }
        }
        catch (Throwable e) {
            // Every failure is logged at SEVERE with its stack trace. A ConversionException then
            // passes through unchanged, and anything else, including reflection errors from the
            // getters, is wrapped.
            if (ConverterTracer.getLogger().isLoggable(Level.SEVERE))
                ConverterTracer.getLogger().log(Level.SEVERE, "Failed to convert the POJO to Entry due to : {0}",
                        JSpaceUtilities.getStackTrace(e));
            if (e instanceof ConversionException)
                throw (ConversionException) e;
            throw new ConversionException("Failed to convert the Entry to POJO", e);
        }
    }


    /**
     * Null stays null. A value equal to the field's configured marker also becomes null, which
     * lets primitive properties, which cannot hold null, express "no value" in the entry.
     */
    private Object getToEntryPropertyValue(Object value, String pojoFieldName, POJODescription pojoDescription) {
        if (value == null)
            return value;

        Primitive typeValue = pojoDescription.defaultPrimitiveNullValueFields.get(pojoFieldName);
        if (typeValue != null && value.equals(typeValue.getValue()))
            return null;

        return value;
    }

    /**
     * The inverse of getToEntryPropertyValue: a null coming from the entry becomes the marker
     * value, so a primitive setter receives a number rather than null. Non-null values pass
     * through unchanged.
     */
    private Object getToPOJOPropertyValue(Object value, String pojoFieldName, String pojoFieldType
            , POJODescription pojoDescription) {
        Primitive typeValue = pojoDescription.defaultPrimitiveNullValueFields.get(pojoFieldName);
        if (value == null && typeValue != null)
            return typeValue.getValue();

        return value;
    }


    /**
     * Create external entry to be stored in the <code>JavaSpace</code>.
     *
     * @param pojo inspected plain old java object (POJO).
     * @return external entry object.
     * @throws ConversionException if conversion failed.
     */
    private ExternalEntry createExternalEntry(POJODescription pojoDescription, Object pojo) throws Throwable {
        // Builds the values-free template for a class, holding names, types, index flags and
        // class-level settings. The template is stored on the description, and its full-metadata
        // view is returned.
        String className = pojoDescription.name;
        List<String> listFieldNames = pojoDescription.fieldNames;
        // The order of this array fixes the position of every value in the entry. toEntry and
        // toPojoFromIGSEntry both index values by this same order.
        String[] fieldNames = new String[listFieldNames.size()];
        listFieldNames.toArray(fieldNames);
        // indexIndicators[i] ends up true exactly when fieldNames[i] appears in fieldIndexs.
        boolean indexIndicators[] = new boolean[fieldNames.length];
        String[] fieldTypes = pojoDescription.fieldTypes;
        if (fieldTypes == null)
            fieldTypes = new String[fieldNames.length];
        int count = 0;

        // Types are resolved once. If the description has none, they are read through BeanUtils
        // from this instance and stored back, so later templates reuse them without another
        // instance.
        boolean needBeanUtils = pojoDescription.fieldTypes == null;
        List<String> indexes = pojoDescription.fieldIndexs;

        for (String fieldName : fieldNames) {
            if (needBeanUtils) {
                try {
                    // getPropertyType returns null for a property BeanUtils cannot find. Calling
                    // getName on that null throws NullPointerException, which is reported as a
                    // missing accessor.
                    fieldTypes[count] = PropertyUtils.getPropertyType(pojo, fieldName).getName();
                }
                catch (NullPointerException npe) {
                    throw new ConversionException("A getter or setter method for member '"
                            + fieldName + "' is missing in POJO '" + className + "'");
                }
            }
            indexIndicators[count] = (indexes.contains(fieldName));
            count++;
        }
        if (needBeanUtils)
            pojoDescription.fieldTypes = fieldTypes;

        // Created as a ConverterExternalEntry so toEntry can later attach the source object and a
        // generated UID to it through that subtype's setters.
        ExternalEntry ee = new ConverterExternalEntry(className, null, fieldNames);
        ee.m_FieldsTypes = fieldTypes;
        ee.m_IndexIndicators = indexIndicators;
        ee.m_Replicatable = pojoDescription.replicatable;
        // Transience is the negation of the description's persistent flag, matching how the
        // persist property is inverted in toEntry.
        ee.m_isTransient = !pojoDescription.persistent;

        // Lease, fifo and no-write-lease settings are class-wide and come only from the
        // description, never from the instance.
        ee.m_TimeToLive = pojoDescription.getTimetolive();
        ee.m_isFifo = pojoDescription.fifo;
        ee.m_NOWriteLeaseMode = pojoDescription.isNoWriteLeaseMode();

        //handle pk field 
        if (pojoDescription.fieldPks.size() > 0)
            ee.setPrimaryKeyName(pojoDescription.fieldPks.get(0));

        //handle routing field 
        if (pojoDescription.routing.size() > 0)
            ee.setRoutingFieldName(pojoDescription.routing.get(0));

        //update the super classes to this ee       
        List<String> listRefClasses = pojoDescription.refClasses;
        // On the annotation path refClasses lists superclass names nearest first, as produced by
        // getSuperClasses. They are copied into the entry as its super-class list.
        String[] superClasses = new String[listRefClasses.size()];
        listRefClasses.toArray(superClasses);
        ee.m_SuperClassesNames = superClasses;

        // object format: 0 for Entry, 1 for POJO
        if (pojo instanceof Entry)
            ee._objectFormat = 0;
        else
            ee._objectFormat = 1;

        // The template must be cached before returning, because toEntry reads
        // pojoDescription.externalEntry directly right after this call.
        pojoDescription.externalEntry = ee;
        return pojoDescription.getExternalEntry(true); //make full copy
    }

    /**
     * <code>generateUID</code> generates Universally Unique Identifier (UID)
     * for the entry. the UID is generated according next method:
     *  (1) if the entry has one 'strong' id field, it's value converted to String and generates
     * UID String according to the entry class name and the id value.
     * otherwise, the UID is generated according next parameters, according this order:
     * "{entry_class_name}[autogen_id_field_1]...[autogen_id_field_n][id_field_1]...[id_field_m]"
     * <p/>
     * <code>Field name: [fieldName] is declared as primary key and as auto-generated must be
     * from type java.lang.String. </code>
     * <code>Field name: [fieldName] is declared as primary key and as auto-generated. It must be null before
     * writing an operation. </code>
     * <code>Field name: [fieldName] is declared as primary key and can't be null before the writing operation. </code>
     *
     * @param pojoDescription   container for pojo attributes
     * @param propertyValuesMap map of values of the pojo properties.
     * @param pojo              the POJO instance associated with the <code>process()</code> stack.
     * @return UID String.
     * @throws Throwable if one of the ids has no accessors.
     * @throws Throwable if the value of one of the ids is null.
     */
    private String generateUID(POJODescription pojoDescription, Map<String, Object> propertyValuesMap, Object pojo,
                               boolean isIgnoreGenerateAutoPK)
            throws Throwable {
        if (pojoDescription.fieldPks.size() == 1) {
            if (pojoDescription.fieldAutoPkGen.size() == 1) { //auto gen
                StringBuffer uid = new StringBuffer();
                generateAutoUID(uid, pojoDescription, propertyValuesMap, pojo, isIgnoreGenerateAutoPK);
                // An empty buffer is reported as null rather than as an empty UID, so the caller
                // sees "no UID".
                if (uid.length() == 0)
                    return null;
                return uid.toString();
            } else
            //as entry pk field
            {
                String pkField = pojoDescription.fieldPks.get(0);
                Object value = propertyValuesMap.get(pkField);
                if (value != null) {
                    String pkValue = value.toString();

                    // The capacity is only a sizing hint: the class name plus the value plus 10
                    // spare characters.
                    StringBuffer uid = new StringBuffer(pojoDescription.name.length() + pkValue.length() + 10);

                    ClientUIDHandler.createUIDFromName(uid, pkValue, pojoDescription.name);
                    if (uid.length() == 0)
                        return null;
                    return uid.toString();
                } else if (!isIgnoreGenerateAutoPK)
                    throw new ConversionException("Field name: " + pkField
                            + " is declared as primary key and can't be null" + " before the writing operation.");
            }
        }

        //as hash auto gen
        StringBuffer uidHash = new StringBuffer();
        StringBuffer uid = new StringBuffer();

        //field to gen the hash key
        ArrayList<String> prime = new ArrayList<String>(pojoDescription.fieldPks); //copy
        //field that will be manual generated pojo
        ArrayList<String> gen = new ArrayList<String>(pojoDescription.fieldAutoPkGen); //copy

        // concatenates (not delimited) the key values to generate the UID hash key.
        if (gen.size() < prime.size()) {
            //remove all the pks that ain't auto manual pk
            prime.removeAll(gen);
            // generate a UID via fields with @SpaceId
            for (String pkField : prime) {
                // A null key value is skipped when the ignore flag is set, so the hash text is
                // built from the remaining values only. Without the flag, it aborts the
                // conversion.
                Object value = propertyValuesMap.get(pkField);
                if (value != null) {
                    uidHash.append(value.toString());
                } else if (!isIgnoreGenerateAutoPK)
                    throw new ConversionException("Field name: " + pkField
                            + " is declared as primary key and can't be null" + " before the writing operation.");
            }
        }
        //there are auto generated keys, all of them must be part of a PK
        if (gen.size() > 0) {
            List<String> diff = new ArrayList<String>(gen);
            diff.removeAll(pojoDescription.fieldPks);
            if (diff.size() != 0)
                throw new ConversionException("Inconsistent behavior, " + diff + " fields are declared as auto generated but not as primary key.");

            generateAutoUID(uid, pojoDescription, propertyValuesMap, pojo, isIgnoreGenerateAutoPK);
        }
        if (uidHash.length() != 0) {
            // generate uid
            ClientUIDHandler.createUIDFromName(uid, uidHash.toString(), pojoDescription.name);
        }
        // As in the single-key path, an empty result is reported as null.
        if (uid.length() == 0)
            return null;
        return uid.toString();
    }

    /**
     * Convert {@link Entry} object to POJO.
     *
     * @param entry object to convert to plain old java object (POJO).
     * @return Object converted POJO.
     * @ ConverterException Throws if fail to convert to POJO.
     */
    public Object toPojo(Entry entry) {
        // The cast runs outside toPojoFromIGSEntry's error handling, so a non-ExternalEntry
        // argument fails with a plain ClassCastException.
        return toPojoFromIGSEntry((ExternalEntry) entry);
    }

    /**
     * Convert {@link IGSEntry} object to POJO.
     *
     * @param igsEntry object to convert to plain old java object (POJO).
     * @return Object converted POJO.
     * @ ConverterException Throws if fail to convert to POJO.
     */
    public Object toPojoFromIGSEntry(IGSEntry igsEntry) {
        // A null entry converts to null without any lookup or logging.
        if (igsEntry == null)
            return null;

        try {
            // Map-form entries are rejected outright. Only the "space" form can be turned back
            // into an object.
            if (igsEntry instanceof Envelope)
                throw new ConversionException("The toPojo() method doesn't support the converter-type value 'MAP(Envelope)'.");

            String className = igsEntry.getClassName();
            // Looked up by name only. On the annotation path the class is loaded through
            // ClassLoaderUtil, and a ClassNotFoundException is reported below.
            POJODescription pojoDescription = getPOJODescription(null, className);

            //decide which Entry format needed, depend on how the pojo defined.
            if (pojoDescription.converterType.equals("space")) {

                // beanConstructor must be callable with no arguments. An InstantiationException
                // from it is mapped below to the "no default constructor" message.
                Object pojo = pojoDescription.beanConstructor.newInstance((Object[]) null);

                List<String> fnames = pojoDescription.getFieldNames(); //cannot be null!
                // Values are indexed by the description's field order, so this relies on the entry
                // having been built with the same field list as this description.
                Object[] fvalues = igsEntry.getFieldsValues();
                String[] ftypes = pojoDescription.getFieldTypes(); //cannot be null!

                //debug
                List<String> fieldnamesList = new ArrayList<String>(pojoDescription.fieldNames);

                // Fields with no bean property are skipped without error. Every other field is
                // mapped back from its null marker and then written through its setter.
                for (int qq = 0; qq < fnames.size(); qq++) {
                    String fName = fnames.get(qq);
                    PropertyDescriptor propMetaData = pojoDescription.propertiesDescriptors
                            .get(fName);
                    if (propMetaData != null) {
                        Object value = getToPOJOPropertyValue(fvalues[qq], fName
                                , ftypes[qq], pojoDescription);
                        propMetaData.getWriteMethod().invoke(pojo, new Object[]{value});
                    }
                }

                // The mismatch check runs only at FINEST and only logs. It never changes the
                // object that was built above.
                if (ConverterTracer.getLogger().isLoggable(Level.FINEST)) {
                    //debug
                    List<String> fieldnamesListCopy = new ArrayList<String>(fieldnamesList);

                    //check for mismatches between the pojo descriptor fields
                    //and the entry fields
                    boolean notDefinedFields = false;
                    for (int qq = 0; qq < fnames.size(); qq++) {
                        String fName = fnames.get(qq);
                        if (fieldnamesListCopy.contains(fName))
                            //success
                            fieldnamesListCopy.remove(fName);
                        else {
                            notDefinedFields = true;
                            ConverterTracer.getLogger().log(Level.FINEST,
                                    "The following field :{0} are exist in IGSEntry meta data but not in POJO {1}: ",
                                    new Object[]{fName, className});
                        }
                    }
                    if (!fieldnamesListCopy.isEmpty()) {
                        notDefinedFields = true;
                        ConverterTracer.getLogger().log(Level.FINEST,
                                "The following fields < {0} > does not exist in IGSEntry < {1} >",
                                new Object[]{fieldnamesList, fnames});
                    }

                    if (notDefinedFields)
                        ConverterTracer.getLogger().log(Level.FINEST, "Due to mismatch of fields "
                                + "the POJO was converted partially. Please check the Entry meta data.");
                }

                // update the POJO the properties of IGSEntry
                // example, The UID, the version and etc
                updatePOJOFromIGSEntry(igsEntry, pojo, pojoDescription);
                return pojo;
            } else {
                throw new ConversionException("The '" + pojoDescription.converterType
                        + "' is not declared, please check your's gs xml file for POJO " + pojoDescription.name);
            }
        }
        catch (Throwable ex) {
            // Known reflection failures get extra hints about the classpath or a missing default
            // constructor. Everything else is wrapped with the entry's class name.
            if (ConverterTracer.getLogger().isLoggable(Level.SEVERE))
                ConverterTracer.getLogger().log(Level.SEVERE,
                        "Failed to convert the Entry to POJO :"
                                + igsEntry.getClassName() + " due to : {0}", JSpaceUtilities.getStackTrace(ex));
            if (ex instanceof ConversionException)
                throw (ConversionException) ex;
            if (ex instanceof ClassNotFoundException)
                throw new ConversionException("Failed to convert the Entry to POJO :"
                        + igsEntry.getClassName() + ", probably the POJO is not set in the classpath.", ex);
            // Raised by beanConstructor.newInstance above, which runs outside getPOJODescription's
            // own wrapping.
            if (ex instanceof InstantiationException)
                throw new ConversionException("Failed to convert the Entry to POJO :"
                        + igsEntry.getClassName() + ", probably the POJO has no default constructor.", ex);
            if (ex instanceof IllegalArgumentException)
                throw new ConversionException("Failed to convert the Entry to POJO :"
                        + igsEntry.getClassName(), ex);
            if (ex instanceof InvocationTargetException)
                throw new ConversionException("Failed to convert the Entry to POJO :"
                        + igsEntry.getClassName(), ex);
            throw new ConversionException("Failed to convert the Entry to POJO :"
                    + igsEntry.getClassName(), ex);
        }
    }

    /**
     * Set special corresponded field values from the Entry if needed by the Space stack.
     * For example, 'version' field for ExternalEntry...
     *
     * @param igsEntry       IGSEntry
     * @param pojo            the POJO instance associated with the <code>process()</code> stack.
     * @param pojoDescription container for pojo attributes
     * @throws IllegalAccessException    java.lang.IllegalAccessException.
     * @throws IllegalArgumentException  java.lang.IllegalArgumentException.
     * @throws InvocationTargetException if an error occurred with the setter method.
     */
    private void setEntryPramaters(IGSEntry igsEntry, Object pojo, POJODescription pojoDescription)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        // get the versionID
        int versionID = igsEntry.getVersion();
        // get the persist mode
        boolean persist = !igsEntry.isTransient();
        // get the UID
        String uid = igsEntry.getUID();
        // The UID and version go into the object's EntryInfo or its __setEntryUid method first.
        // Fifo and transience for IMetaDataEntry objects follow, then the described version and
        // persist properties.
        updatePOJOWithEntryInfo(pojo, uid, versionID);

        if (pojo instanceof IMetaDataEntry) {
            ((IMetaDataEntry) pojo).setFifo(igsEntry.isFifo());
            //set the meta data of MetaDataEntry
            if (igsEntry.isTransient())
                ((IMetaDataEntry) pojo).makeTransient();
        }

        // set versionID
        // update the pojo with the new version - according to what came from the Space.
        if (pojoDescription.versioned.size() == 1) {
            // The version held by the space entry overwrites the object's version property,
            // keeping the two in step after a read.
            PropertyDescriptor propMetaData = pojoDescription.propertiesDescriptors
                    .get(pojoDescription.versioned.get(0));
            propMetaData.getWriteMethod().invoke(pojo, new Object[]{Integer.valueOf(versionID)});
        }

        // set persistency
        if (pojoDescription.persist.size() == 1) {
            PropertyDescriptor propMetaData = pojoDescription.propertiesDescriptors
                    .get(pojoDescription.persist.get(0));
            // The persist property receives the inverse of the entry's transient flag, mirroring
            // the inversion done in toEntry.
            propMetaData.getWriteMethod().invoke(pojo, new Object[]{persist});
        }
    }

    /**
     * IMetaDataEntry objects get an EntryInfo, created only if absent, with both UID and version
     * overwritten. Other Entry types get only the UID, through a public __setEntryUid(String)
     * method when the class has one. Plain objects are left alone.
     */
    private void updatePOJOWithEntryInfo(Object pojo, String uid, int versionID) {
        try {
            if (pojo instanceof IMetaDataEntry) {
                // When EntryInfo already exists, the same object is updated in place instead of
                // being replaced.
                if (((IMetaDataEntry) pojo).__getEntryInfo() == null) {
                    ((IMetaDataEntry) pojo).__setEntryInfo(new EntryInfo(uid, versionID));
                }
                ((IMetaDataEntry) pojo).__getEntryInfo().m_VersionID = versionID;
                ((IMetaDataEntry) pojo).__getEntryInfo().m_UID = uid;
            } else if (pojo instanceof Entry) {
                java.lang.reflect.Method setUid = null;
                try {
                    Class pojoClass = pojo.getClass();
                    setUid = pojoClass.getMethod("__setEntryUid",
                            new Class[]{String.class});
                } catch (NoSuchMethodException tryToRunAnnotated) {
                }

                // A class without __setEntryUid is left unchanged; getMethod only finds public
                // methods.
                if (setUid != null) {
                    setUid.invoke(pojo, uid);
                }
            }
        } catch (Exception e) {
            // Any reflection failure, including one thrown by __setEntryUid itself, surfaces as a
            // ConversionException.
            throw new ConversionException(
                    "Failed to update the POJO instance Entry with the EntryInfo due to an exception.", e);
        }

    }

    /**
     * Update the POJO instance with all the parameters that originate from the space under IGSEntry.
     * <p/>
     * <b>The parameters:</b> <br>
     * <td>1.</td> UID of the POJO. <br>
     * <td>2.</td> EntryInfo for the POJO(MetaDataPojo) - versionID and UID. <br>
     * <td>3.</td> Auto generated UID fields. <br>
     *
     * @param igsEntry        The entry kept in the space.
     * @param pojo            the POJO instance associated with the <code>process()</code> stack.
     * @param pojoDescription container for pojo attributes
     * @throws ConversionException ConversionException.
     */
    public void updatePOJOFromIGSEntry(IGSEntry igsEntry, Object pojo, POJODescription pojoDescription)
            throws ConversionException {
        try {
            // get the UID from the ee object
            updatePojoWithAutoUID(pojo, igsEntry.getUID(), pojoDescription);

            // set the entry parameters:
            // the versionID, persist mode, fifo state and the EntryInfo object.
            setEntryPramaters(igsEntry, pojo, pojoDescription);
        }
        catch (Throwable ex) {
            if (ex instanceof ConversionException)
                throw (ConversionException) ex;
            throw new ConversionException(
                    "Failed to update the POJO with the parameters that originate from the space under IGSEntry due to an exception.",
                    ex);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mileren.converter.IPojoToEntryConverter#updatePOJOFromIGSEntry(com.torvelio.core.IGSEntry, java.lang.Object)
     */
    public void updatePOJOFromIGSEntry(IGSEntry igsEntry, Object pojo) throws ConversionException {
        // Resolves the description from the object's own class, building it on first use when
        // neither the cache nor an XML descriptor has one.
        updatePOJOFromIGSEntry(igsEntry, pojo,
                getPOJODescription(pojo.getClass(), pojo.getClass().getName()));
    }


    /**
     * Create UniqueID according to field that are defined as:
     * =========================
     * 1.  PK = true, isAuto = true
     * <p/>
     * @SpaceProperty(autoGenerate=true,  nullValue="null")
     * public String  getSampleString()...
     * <p/>
     * ====================
     * 2.  set=dynamic-new , isAuto = true
     */
    private void generateAutoUID(StringBuffer uid, POJODescription pojodesc, Map values, Object pojo,
                                 boolean isIgnoreGenerateAutoPK)
            throws Throwable {
        String fieldValue = null;
        List<String> autoPk = pojodesc.fieldAutoPkGen;
        for (String aggreggatedField : autoPk) {
            fieldValue = null;
            // The type is read from the live object. A missing property yields null, which fails
            // this String test and throws the type message.
            if (String.class.equals(PropertyUtils.getPropertyType(pojo, aggreggatedField))) {
                // Reads from the map that toEntry filled with primary-key values. An auto key that
                // is not also a primary key is absent from that map and reads as null.
                fieldValue = (String) values.get(aggreggatedField);

                // check if the entry is during a operateByKey() call, and in such a case, is a OK if the UID
                // is not null.
                if (fieldValue != null && isIgnoreGenerateAutoPK)
                    uid.append(fieldValue);

                    // else check if the write/writeMultiple operations
                    // (throw exception if the UID field is not null)
                else if (!isIgnoreGenerateAutoPK) {
                    if (fieldValue == null) {
                        String genUID = "";
                        if (remoteJSpace == null) {
                        }

                        uid.append(genUID);
                    } else
                        throw new ConversionException("Field name: " + aggreggatedField
                                + " is declared as primary key and as auto-generated."
                                + " It must be null before writing an operation.");
                }
            } else
                throw new ConversionException("Field name: " + aggreggatedField
                        + " is declared as primary key and as auto-generated must be from type java.lang.String.");
        }

    }

    public void setSpace(com.torvelio.core.IJSpace space) {
        // Both fields receive the same reference.
        this.space = space;
        this.realSpace = space;
    }

    public com.torvelio.core.IJSpace getSpace() {
        return this.space;
    }

    public void updatePojoWithAutoUID(Object pojo, String UID, POJODescription pojoDescription)
            throws Throwable {
        List<String> autoPk = pojoDescription.fieldAutoPkGen;
        int size = autoPk.size();
        for (int i = 0; i < size; i++) {
            String aggreggatedField = autoPk.get(i);
            String fieldValue = (String) PropertyUtils.getProperty(pojo, aggreggatedField);
            if (fieldValue == null || fieldValue.equals("")) {
                // For example, with UID "U1", a key holding "" becomes "U1", while one holding
                // "A7" stays "A7".
                PropertyUtils.setProperty(pojo, aggreggatedField, UID);
            }
        }
    }

    private POJODescription getPOJODescription(Class pojoClass, String className) {
        // Lookup order is the cached map, then an XML descriptor, then annotations; the first
        // non-null result is returned.
        POJODescription pojoDescription = getPOJODescriptorsMap().get(className);
        if (pojoDescription != null) {    //already created/found
            return pojoDescription;
        }

        if (ConverterTracer.getLogger().isLoggable(Level.FINE))
            ConverterTracer.getLogger().log(Level.FINE,
                    "Trying to load gs.xml file for class name : {0} .", className);

        // pojoClass may be null when only a name is known, as in toPojoFromIGSEntry. The
        // annotation builder then loads the class by name.
        pojoDescription = getPOJODescriptionFromXml(pojoClass, className);

        if (pojoDescription != null)
            return pojoDescription;

        try {
            if (ConverterTracer.getLogger().isLoggable(Level.FINE))
                ConverterTracer.getLogger().log(Level.FINE,
                        "Using annotations declaration for class name : {0} .", className);

            return getPOJODescriptionFromAnnotations(pojoClass, className);
        }
        catch (Exception e) {
            // Checked failures become ConversionException. The InstantiationException case comes
            // from creating an instance of the class in the annotation builder.
            if (e instanceof ConversionException)
                throw (ConversionException) e;
            if (e instanceof InstantiationException)
                throw new ConversionException("Failed to convert the Entry to POJO, probably the POJO has no default constructor.", e);
            throw new ConversionException("Failed to get a description of :" + className, e);
        }
    }

    private POJODescription getPOJODescriptionFromXml(Class pojoClass, String className) throws ConversionException {
        if (ConverterTracer.getLogger().isLoggable(Level.FINE))
            ConverterTracer.getLogger().log(Level.FINE,
                    "Trying to load gs.xml file of : {0} from the class file directory.", className);


        // A ConversionException while loading the descriptor is only logged at FINE and treated as
        // "no descriptor", so the caller falls back to annotations.
        POJODescription pojoDescription = null;
        try {
            // load from JBean XML file */
            pojoDescription = configuration.getPOJODescription(className);
        }
        catch (ConversionException ce) {
            if (ConverterTracer.getLogger().isLoggable(Level.FINE))
                ConverterTracer.getLogger().log(Level.FINE,
                        "Failed to load gs.xml file of : {0} from the class file directory.", className);
        }

        if (pojoDescription != null) {
            try {
                // Only the first referenced class is merged. Its description is resolved through
                // the same lookup, possibly recursively, post-processed, and combined with this
                // one by unionPojoDescription.
                if (!pojoDescription.getRefClasses().isEmpty()) {
                    String refClassName = pojoDescription.getRefClasses().get(0);
                    POJODescription pojoDescriptionRef = getPOJODescription(null, refClassName);
                    pojoDescriptionRef.postProcess();
                    unionPojoDescription(pojoDescription, pojoDescriptionRef);
                }

                // fillNext receives a new list of all descriptions currently in the map, together
                // with the map itself.
                fillNext(pojoDescription, new ArrayList<POJODescription>(configuration.getExternalEntryMap().values()),
                        configuration.getExternalEntryMap());

                // postProcess runs last, after merging, and the finished description is registered
                // under its class name.
                pojoDescription.postProcess();
                configuration.getExternalEntryMap().put(pojoDescription.name, pojoDescription);
            }
            catch (Exception e) {
                // Any failure while merging or post-processing is wrapped, so a descriptor that
                // loaded but cannot be completed does not fall back to annotations.
                throw new ConversionException(e);
            }
        }
        return pojoDescription;
    }

    private POJODescription getPOJODescriptionFromAnnotations(Class pojoClass, String className) throws Exception {
        // Builds a description from bean properties and space annotations, merging settings from
        // the nearest superclass, and registers it for later lookups.
        POJODescription pojoDescription = new POJODescription();

        Object pojo = null;
        Map<String, Object> propertyMap = null;
        if (pojoClass == null)
            pojoClass = ClassLoaderUtil.loadClass(className);
        int modifiers = pojoClass.getModifiers();

        // Abstract classes are not instantiated. The interface checks further down then inspect
        // declared interfaces instead of a live object.
        if (!Modifier.isAbstract(modifiers)) {
            pojo = pojoClass.newInstance();
        }
        PropertyDescriptor[] propertyMetaDatas = PropertyUtils
                .getPropertyDescriptors(pojoClass);
        propertyMap = new HashMap<String, Object>(propertyMetaDatas.length * 2);

        // keep only the properties declared by this class
        for (int aa = 0; aa < propertyMetaDatas.length; aa++) {
            // PropertyUtils also returns inherited properties. A property is kept only when its
            // getter or its setter is declared by this class itself; the rest come in through the
            // superclass description.
            if ((propertyMetaDatas[aa].getReadMethod() == null
                    || propertyMetaDatas[aa].getReadMethod().getDeclaringClass() != pojoClass)
                    && (propertyMetaDatas[aa].getWriteMethod() == null
                    || propertyMetaDatas[aa].getWriteMethod().getDeclaringClass() != pojoClass)) {
                continue;
            }
            propertyMap.put(propertyMetaDatas[aa].getName(),
                    propertyMetaDatas[aa]);
        }
        pojoDescription.name = className;
        pojoDescription.beanClass = pojoClass;
        propertyMap.remove("class"); //remove the "class" property

        // Class-level settings such as fifo, persistence, mapping type and field inclusion come
        // from @SpaceClass only when it is present.
        SpaceClass spaceClass = (SpaceClass) pojoClass.getAnnotation(SpaceClass.class);
        if (spaceClass != null)
            initPojoDescriptionByAnnotation(pojoDescription, spaceClass);

        // Superclass names, nearest first and without Object, are used both for inheritance below
        // and as the entry's super-class list.
        List<String> superClasses = getSuperClasses(pojoClass);
        pojoDescription.refClasses = superClasses;

        String classRef = null;
        if (superClasses != null && superClasses.size() > 0) {
            classRef = superClasses.get(0);
        }
        //check if has refernce property in super class
        POJODescription pojoDescriptionRef = null;
        // The nearest superclass's description is resolved first, recursing up the chain. Its
        // field names and per-field settings are copied in before this class's own properties are
        // added.
        if (classRef != null) {
            pojoDescriptionRef = getPOJODescription(null, classRef);
            pojoDescription.fieldNames.addAll(pojoDescriptionRef.fieldNames);
            pojoDescription.hashBasedKey.addAll(pojoDescriptionRef.hashBasedKey);
            pojoDescription.versioned.addAll(pojoDescriptionRef.versioned);
            pojoDescription.persist.addAll(pojoDescriptionRef.persist);
            pojoDescription.routing.addAll(pojoDescriptionRef.routing);
            pojoDescription.exclude.addAll(pojoDescriptionRef.exclude);
            pojoDescription.payload.addAll(pojoDescriptionRef.payload);
            pojoDescription.lazyDeserialization.addAll(pojoDescriptionRef.lazyDeserialization);
            pojoDescription.defaultStringNullValueFields.putAll(pojoDescriptionRef.defaultStringNullValueFields);
            pojoDescription.serializationTypeFields.putAll(pojoDescriptionRef.serializationTypeFields);
            for (String pks : pojoDescriptionRef.fieldNames) {
            }
        }

        // Candidates are this class's own property names, in HashMap order until they are sorted
        // below.
        List<String> fieldNames = new ArrayList<String>(propertyMap.keySet());

        List<String> removeFields = new ArrayList<String>();

        for (String pojoField : fieldNames) {

            java.lang.reflect.Method method = ((PropertyDescriptor) propertyMap.get(pojoField)).getReadMethod();
            // The annotation pass records keys, indexes, version, persist, exclude, routing and
            // null markers for the property, and reports whether any of those annotations was
            // present. With EXPLICIT inclusion, unannotated properties are dropped from the
            // fields.
            boolean initField = initPojoDescriptionByMetaDataFieldAnnotation(pojoDescription, method, pojoField);
            if (!initField && pojoDescription.getFieldInclusion() == SpaceClass.IncludeProperties.EXPLICIT)
                removeFields.add(pojoField);
        }

        fieldNames.removeAll(removeFields);

        if (pojo != null) {
            // A live IMetaDataEntry supplies fifo, persistence and lease mode from its own
            // getters. The properties named fifo, transient and NOWriteLeaseMode are then removed
            // from the entry fields.
            if (pojo instanceof IMetaDataEntry) {
                //update the metadata of fifo/non blocking
                pojoDescription.setFifo(((IMetaDataEntry) pojo).isFifo());
                pojoDescription.setPersistent(!((IMetaDataEntry) pojo).isTransient());
                pojoDescription.setNoWriteLeaseMode(((IMetaDataEntry) pojo).isNOWriteLeaseMode());
                fieldNames.remove("fifo");
                fieldNames.remove("transient");
                fieldNames.remove("NOWriteLeaseMode");
            }

            // If the class has a public __getSpaceIndexedFields method, every name it returns
            // becomes an index, and the first one also becomes a primary key unless it already is
            // one.
            if (pojo instanceof IMetaDataEntry || pojo instanceof Entry) {
                java.lang.reflect.Method getIndexed = null;
                try {
                    getIndexed = pojo.getClass().getMethod("__getSpaceIndexedFields", (Class[]) null);
                } catch (NoSuchMethodException tryToRunAnnotated) {
                }

                if (getIndexed != null) {
                    String[] fieldIndexNames = (String[]) getIndexed.invoke(pojo, (Object[]) null);
                    // A null array returned by that method adds nothing.
                    for (int qq = 0; fieldIndexNames != null && qq < fieldIndexNames.length; qq++) {
                        String indexName = fieldIndexNames[qq];
                        if (!pojoDescription.fieldIndexs.contains(indexName))
                            pojoDescription.fieldIndexs.add(indexName);
                        //the first is the pk as well
                        if (qq == 0 && !pojoDescription.fieldPks.contains(indexName))
                            pojoDescription.fieldPks.add(indexName);


                    }
                }
            }
        } else {
            //we dont have a live instance of this class, lets inspect if this instnace is
            //extend IMeta or Entry
            List<Class> listInterfaces = new ArrayList<Class>();
            // Without an instance, the interfaces of this class and of every superclass in
            // refClasses are collected. getInterfaces reports only directly declared interfaces,
            // not those inherited through other interfaces.
            Collections.addAll(listInterfaces, pojoClass.getInterfaces());

            for (String classRefName : pojoDescription.getRefClasses()) {
                //load this class
                Class clazz = ClassLoaderUtil.loadClass(classRefName);
                Collections.addAll(listInterfaces, clazz.getInterfaces());
            }
            // The same three metadata properties are dropped as in the live-instance branch when
            // IMetaDataEntry is among the collected interfaces.
            if (listInterfaces.contains(IMetaDataEntry.class)) {
                fieldNames.remove("fifo");
                fieldNames.remove("transient");
                fieldNames.remove("NOWriteLeaseMode");
            }
        }

        //add the ref class property to the pojo map
        //to verify if pojoDescription.fieldPks is defined
        if (pojoDescriptionRef != null) {
            // Key fields are inherited only when this class declares none, and in that case the
            // auto-generation settings come with them. Indexes are inherited when none are
            // declared here or when inheritIndexes is set.
            if (pojoDescription.fieldPks.isEmpty()) {
                pojoDescription.fieldAutoPkGen.addAll(pojoDescriptionRef.fieldAutoPkGen);
                pojoDescription.fieldPks.addAll(pojoDescriptionRef.fieldPks);
            }

            if (pojoDescription.fieldIndexs.isEmpty() || pojoDescription.getIndexingMode()) {
                pojoDescription.fieldIndexs.addAll(pojoDescriptionRef.fieldIndexs);
            }
        }
        // Sorting by String.compareTo gives this class's own fields a fixed alphabetical order,
        // independent of HashMap iteration. For example, price, id and name become id, name,
        // price.
        java.util.Collections.sort(fieldNames, new Comparator<String>() {
            public int compare(String f1, String f2) {
                return (f1.compareTo(f2));
            }
        });

        // First we put the fields declared in deeper classes
        fieldNames.removeAll(pojoDescription.fieldNames);
        // Names already inherited were removed first, so a property redeclared in this class keeps
        // its superclass position and is not listed twice.
        pojoDescription.fieldNames.addAll(fieldNames);

        if (ConverterTracer.getLogger().isLoggable(Level.FINE)) {
            if (ConverterTracer.getLogger().isLoggable(Level.FINEST))
                ConverterTracer.getLogger().log(Level.FINEST, "The annotation structure of class {0} is : {1} ",
                        new Object[]{className, pojoDescription});
        }
        // Validation runs on the merged description before postProcess derives the remaining data.
        pojoDescription.isValidPOJODescription();
        //this method evaluate data such as field types...
        pojoDescription.postProcess();
        // Registered under the class name in the configuration's external-entry map, the same map
        // that clean() and getDescribedClasses() walk.
        configuration.getExternalEntryMap().put(pojoDescription.name, pojoDescription);
        return pojoDescription;
    }

    /**
     * initi pojoDescription by evaluating the annotation that defined on fields
     */
    private boolean initPojoDescriptionByMetaDataFieldAnnotation(
            POJODescription pojoDescription
            , java.lang.reflect.Method method, String fieldName) {
        // The six space annotations are read from the property's getter only, so annotations
        // placed on a setter are not seen here.
        boolean isDeclaredAnnotation = false;

        SpaceProperty spaceField = method.getAnnotation(SpaceProperty.class);
        // Each annotation lookup is logged at FINE. The message string is concatenated only when
        // that level is enabled.
        if (ConverterTracer.getLogger().isLoggable(Level.FINE))
            ConverterTracer.getLogger().log(Level.FINE, "initPojoDescriptionByMetaDataFieldAnnotation , SpaceField = " + spaceField);
        if (ConverterTracer.getLogger().isLoggable(Level.FINE))
            ConverterTracer.getLogger().log(Level.FINE, "initPojoDescriptionByMetaDataFieldAnnotation , method name = " + method.getName());

        SpaceId id = method.getAnnotation(SpaceId.class);
        if (ConverterTracer.getLogger().isLoggable(Level.FINE))
            ConverterTracer.getLogger().log(Level.FINE, "initPojoDescriptionByMetaDataFieldAnnotation , id = " + id);
        if (ConverterTracer.getLogger().isLoggable(Level.FINE))
            ConverterTracer.getLogger().log(Level.FINE, "initPojoDescriptionByMetaDataFieldAnnotation , method name = " + method.getName());

        SpaceVersion version = method.getAnnotation(SpaceVersion.class);
        if (ConverterTracer.getLogger().isLoggable(Level.FINE))
            ConverterTracer.getLogger().log(Level.FINE, "initPojoDescriptionByMetaDataFieldAnnotation , spaceVersion = " + version);
        if (ConverterTracer.getLogger().isLoggable(Level.FINE))
            ConverterTracer.getLogger().log(Level.FINE, "initPojoDescriptionByMetaDataFieldAnnotation , method name = " + method.getName());

        SpacePersist persist = method.getAnnotation(SpacePersist.class);
        if (ConverterTracer.getLogger().isLoggable(Level.FINE))
            ConverterTracer.getLogger().log(Level.FINE, "initPojoDescriptionByMetaDataFieldAnnotation , persist = " + persist);
        if (ConverterTracer.getLogger().isLoggable(Level.FINE))
            ConverterTracer.getLogger().log(Level.FINE, "initPojoDescriptionByMetaDataFieldAnnotation , method name = " + method.getName());


        SpaceRouting routing = method.getAnnotation(SpaceRouting.class);
        if (ConverterTracer.getLogger().isLoggable(Level.FINE))
            ConverterTracer.getLogger().log(Level.FINE, "initPojoDescriptionByMetaDataFieldAnnotation , routing = " + routing);
        if (ConverterTracer.getLogger().isLoggable(Level.FINE))
            ConverterTracer.getLogger().log(Level.FINE, "initPojoDescriptionByMetaDataFieldAnnotation , method name = " + method.getName());


        SpaceExclude exclude = method.getAnnotation(SpaceExclude.class);
        if (ConverterTracer.getLogger().isLoggable(Level.FINE))
            ConverterTracer.getLogger().log(Level.FINE, "initPojoDescriptionByMetaDataFieldAnnotation , exclude = " + exclude);
        if (ConverterTracer.getLogger().isLoggable(Level.FINE))
            ConverterTracer.getLogger().log(Level.FINE, "initPojoDescriptionByMetaDataFieldAnnotation , method name = " + method.getName());

        //SpaceField may be null
        if (id != null) {
            isDeclaredAnnotation = true;
            //force index type, PK must be indexed.
            pojoDescription.fieldPks.add(fieldName);
            // A primary key always gets a basic index, and its auto-generate flag is passed as the
            // text "true" or "false".
            pojoDescription.addFieldIndex(SpaceProperty.IndexType.BASIC.name(), fieldName);
            pojoDescription.addFieldAutoGenerate(Boolean.toString(id.autoGenerate()), fieldName);
        } else {
            pojoDescription.addFieldPk("false", fieldName);
        }
        if (version != null) {
            isDeclaredAnnotation = true;
            pojoDescription.addVersioned(fieldName);
        }
        if (persist != null) {
            isDeclaredAnnotation = true;
            pojoDescription.addPersist(fieldName);
        }
        if (exclude != null) {
            isDeclaredAnnotation = true;
            pojoDescription.addExclude(fieldName);
        }
        if (routing != null) {
            isDeclaredAnnotation = true;
            // A routing property is indexed as well, with the same basic index type as a key.
            pojoDescription.routing.add(fieldName);
            pojoDescription.addFieldIndex(SpaceProperty.IndexType.BASIC.name(), fieldName);
        }
        if (spaceField != null) {
            isDeclaredAnnotation = true;
            // The index type from @SpaceProperty is passed by name and may add an index to a
            // property that a key or routing annotation already indexed.
            pojoDescription.addFieldIndex(spaceField.index().toString(), fieldName);
            String defaultNullValue = spaceField.nullValue();
            // A nullValue made only of spaces counts as "no marker" and is passed as null. For
            // example, " " becomes null, while "-1" is kept.
            defaultNullValue = defaultNullValue.trim().equals("") ? null : defaultNullValue;
            pojoDescription.addDefaultNullValueField(defaultNullValue, fieldName);
        }

        // True when any of the six annotations was present, including @SpaceExclude. The caller
        // uses this result for EXPLICIT field inclusion.
        return isDeclaredAnnotation;
    }

    private void initPojoDescriptionByDefaultValue(POJODescription pojoDescription) {
        if (ConverterTracer.getLogger().isLoggable(Level.FINE))
            ConverterTracer.getLogger().log(Level.FINE, "initPojoDescriptionByDefaultValue");
        // default value , may be changed by the SpaceClass annotation

        pojoDescription.fifo = false;
        pojoDescription.persistent = true;
        pojoDescription.replicatable = false;
        pojoDescription.timetoliveValue = Long.MAX_VALUE;
        pojoDescription.serializationType = 0;
        pojoDescription.setIndexingMode(false);
    }

    private void initPojoDescriptionByAnnotation(POJODescription pojoDescription, SpaceClass spaceClass) {
        // Copies the @SpaceClass settings. mappingType becomes the converterType that toEntry and
        // toPojoFromIGSEntry switch on.
        if (spaceClass != null) {
            if (ConverterTracer.getLogger().isLoggable(Level.FINE))
                ConverterTracer.getLogger().log(Level.FINE, "Annotation : {0} ", spaceClass);
            pojoDescription.fifo = spaceClass.fifo();
            pojoDescription.persistent = spaceClass.persist();
            pojoDescription.replicatable = spaceClass.replicate();
            pojoDescription.converterType = spaceClass.mappingType();
            pojoDescription.setIndexingMode(spaceClass.inheritIndexes());
            pojoDescription.setFieldInclusion(spaceClass.includeProperties());
        }
    }

    public static List<String> getSuperClasses(Class aClass) {
        // Walks up from the direct superclass and stops before Object, so the list is
        // nearest-first and excludes both the class itself and Object. For example, C extends B
        // extends A gives [B, A].
        List<String> classes = new ArrayList<String>();
        for (Class c = aClass.getSuperclass(); c != null; c = c
                .getSuperclass()) {
            if (c
                    == Object.class) {
                break;
            }
            try {
                classes.add(c.getName());
            }
            catch (ClassCastException ccex) {
                return classes;
            }
        }
        return classes;
    }

    private static String printExternalEntryContent(ExternalEntry extEntry) {
        // Builds a multi-line debug dump with one block per value. The name, type and index arrays
        // are read at the same position and skipped when null or empty.
        StringBuffer strBuf = new StringBuffer();
        if (extEntry != null) {
            String className = extEntry.getClassName();
            Object[] values = extEntry.getFieldsValues();
            String[] fieldNames = extEntry.getFieldsNames();
            String[] fieldTypes = extEntry.getFieldsTypes();
            boolean[] fieldIndexIndicators = extEntry.getIndexIndicators();

            strBuf.append("\n\t ClassName: ").append(className);

            for (int i = 0; i < values.length; i++) {
                strBuf.append('\n');

                if (fieldNames != null && fieldNames.length > 0)
                    strBuf.append(" \n\t Field Name:  ").append(fieldNames[i]);
                if (fieldTypes != null && fieldTypes.length > 0)
                    strBuf.append(" \n\t Field Type:  ").append(fieldTypes[i]);
                if (values != null && values.length > 0)
                    strBuf.append(" \n\t Field Value: ").append(values[i]);
                if (fieldIndexIndicators != null && fieldIndexIndicators.length > 0)
                    strBuf.append(" \n\t Field Indexed: ").append(fieldIndexIndicators[i]);
            }
        }
        return strBuf.toString();
    }

    /* (non-Javadoc)
     * @see com.mileren.converter.pojo.ConverterHelper#getPojoOrEntryPk(java.lang.Object)
     */
    public String getPojoOrEntryPk(Object object) {
        // Entries answer with their stored UID. Plain objects answer with the first primary key's
        // value as text, or null when there is no key or its value is null; for example, id=42
        // gives "42" without going through ClientUIDHandler.
        try {
            //if is inherited from entry
            if (object instanceof Entry)
                return getEntryUID((Entry) object);

            //else- pojo(not inherited from entry)
            POJODescription pojoDesc = getPOJODescription(null, object.getClass().getName());
            List<String> pks = pojoDesc.getFieldPks();

            //only if we have pk, set the uid
            Object pkValue = pks.size() > 0 ? PropertyUtils.getProperty(
                    object, pks.get(0)) : null;
            return pkValue != null ? pkValue.toString() : null;
        }
        catch (Exception e) {
            throw new ConversionException(
                    "Failed to check if the Object has primary key and auto generate due to an exception.", e);
        }
    }

    @Override
    public void clean() {
        // Drops every cached template so the next conversion of each class rebuilds it through
        // createExternalEntry. The descriptions themselves stay registered.
        for (POJODescription pojoDescription : getConfiguration().getExternalEntryMap().values())
            pojoDescription.externalEntry = null;
    }

    public List<ExternalEntry> getDescribedClasses() throws Throwable {
        // Returns one template per registered description, building a missing one from a fresh
        // instance made with the bean class's no-argument constructor.
        List<ExternalEntry> returnVal = new ArrayList<ExternalEntry>();
        for (POJODescription pojoDescription : configuration.getExternalEntryMap().values()) {
            ExternalEntry ee = pojoDescription.getExternalEntry(false);
            if (ee == null) {
                ee = createExternalEntry(pojoDescription, pojoDescription.beanClass.newInstance());
            }
            returnVal.add(ee);
        }
        return returnVal;
    }

    public ExternalEntry getExternalEntry(ExternalEntry assignedObject, boolean fullMetaData) throws ClassNotFoundException {
        // Returns the class template with the given object's values attached, building the
        // template first if it is missing. The values array is assigned by reference.
        POJODescription pd = getPOJODescription(null, assignedObject.m_ClassName);
        ExternalEntry externalEntry = pd.getExternalEntry(fullMetaData);
        if (externalEntry == null) {
            try {
                createExternalEntry(pd, pd.beanConstructor.newInstance((Object[]) null));
            }
            catch (Throwable t) {
                if (t instanceof ConversionException)
                    throw (ConversionException) t;
                throw new ConversionException("Failed to create the entry template of :" + assignedObject.m_ClassName, t);
            }
            // Read again after createExternalEntry so the requested fullMetaData setting is
            // honoured for the newly built template.
            externalEntry = pd.getExternalEntry(fullMetaData);
        }
        // fill the values which are known to us.
        externalEntry.m_FieldsValues = assignedObject.m_FieldsValues;
        return externalEntry;

    }

    public String getEntryUID(Entry obj) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        // The UID source depends on the type. IMetaDataEntry uses its EntryInfo; ExternalEntry
        // uses m_UID, unmarshalling a MarshalledExternalEntry and reading m_UID again when it is
        // still null; anything else uses a public no-argument __getEntryUid when present. The
        // result is null when none of these applies.
        String uid = null;

        // get the UID from the entry object if it is a MetaData Entry
        if (obj instanceof IMetaDataEntry) {
            EntryInfo pojoEntryInfo = ((IMetaDataEntry) obj).__getEntryInfo();
            if (pojoEntryInfo != null && pojoEntryInfo.m_UID != null)
                uid = pojoEntryInfo.m_UID;
        } else if (obj instanceof ExternalEntry) {
            ExternalEntry ee = ((ExternalEntry) obj);
            uid = ee.m_UID;

            if (uid == null && ee instanceof MarshalledExternalEntry) {
                // unmarshal to obtain the UID
                PortableStreamFormatter.unmarsh((MarshalledExternalEntry) ee);
                uid = ee.m_UID;
            }
        } else {
            try {
                java.lang.reflect.Method getUid = obj.getClass().getMethod("__getEntryUid", (Class[]) null);
                uid = (String) getUid.invoke(obj, (Object[]) null);
            } catch (NoSuchMethodException tryToRunAnnotated) {
            }
        }
        return uid;
    }

    public Object getPOJOHashValue(Object value) {
        // Chooses the routing value: the routing property if one is described, otherwise the first
        // indexed field. It throws when neither exists.
        if (ConverterTracer.getLogger().isLoggable(Level.FINE))
            ConverterTracer.getLogger().log(Level.FINE, "Try to get Routing value from {0}", value);
        Class pojoClass = value.getClass();

        // get the POJO description object (from file or by annotations)
        POJODescription pojoDescription = getPOJODescription(pojoClass, pojoClass.getName());

        PropertyDescriptor routingMetadata = null;
        String routingFieldName = null;
        if (pojoDescription.routing.size() > 0)
            routingFieldName = pojoDescription.routing.get(0);
        else if (pojoDescription.fieldIndexs.size() > 0)
            routingFieldName = pojoDescription.fieldIndexs.get(0);
        else
            throw new RuntimeException("Class: " + value.getClass().getName() + ", problem: no explicit index defined");


        // The chosen field must have a bean property. Otherwise the missing-accessor message names
        // the routing field.
        routingMetadata = pojoDescription.propertiesDescriptors.get(routingFieldName);
        if (routingMetadata == null)
            throw new ConversionException("A getter or setter method for routing field '"
                    + routingFieldName + "' is missing in POJO '" + value.getClass().getName() + "'");

        try {
            //resolve routing field value
            Object routing = routingMetadata.getReadMethod().invoke(value, (Object[]) null);
            // The raw value goes through the null-marker rule, so a value equal to the field's
            // marker is returned as null.
            return getToEntryPropertyValue(routing, routingFieldName, pojoDescription);
        }
        catch (Exception e) {
            throw new ConversionException("Failed to get routing field", e);
        }
    }

    public void setPOJOEntryInfo(Object pojo, String uniqueID, Object currentEntry) {
        if (ConverterTracer.getLogger().isLoggable(Level.FINE))
            ConverterTracer.getLogger().log(Level.FINE, "Try to set EntryInfo in POJO: {0}", pojo);
        Class pojoClass = pojo.getClass();

        // get the POJO description object (from file or by annotations)
        POJODescription pojoDescription = getPOJODescription(pojoClass, pojoClass.getName());

        // set uid field
        PropertyDescriptor uidMd = null;
        if (uniqueID != null && pojoDescription.fieldAutoPkGen.size() > 0) {
            String uidField = pojoDescription.fieldAutoPkGen.get(0);

            uidMd = pojoDescription.propertiesDescriptors.get(uidField);
            if (uidMd == null)
                throw new ConversionException("A setter method for uid field '"
                        + uidField + "' is missing in POJO '" + pojo.getClass().getName() + "'");
        }
        PropertyDescriptor versionMd;
        try {
            //set uid
            if (uidMd != null)
                uidMd.getWriteMethod().invoke(pojo, new String[]{uniqueID});

            // set versionID
            // update the pojo with the new version - according to what came from the Space.
            if (pojoDescription.versioned.size() == 1) {
                versionMd = pojoDescription.propertiesDescriptors
                        .get(pojoDescription.versioned.get(0));
                // currentEntry is read through this class's version getter, so it must be an
                // instance of a compatible class.
                int versionId = 1;
                if (currentEntry != null)
                    versionId = ((Integer) versionMd.getReadMethod()
                            .invoke(currentEntry, (Object[]) null)).intValue() + 1;

                versionMd.getWriteMethod().invoke(pojo, Integer.valueOf(versionId));
            }
        }
        catch (Throwable e) {
            throw new ConversionException("Failed to set pojo EntryInfo", e);
        }


    }

    public int getPojoVersion(Object pojo) {
        Class pojoClass = pojo.getClass();
        POJODescription pojoDescription = getPOJODescription(pojoClass, pojoClass.getName());
        PropertyDescriptor versionMd;

        // Classes without exactly one version property report 0.
        if (pojoDescription.versioned.size() == 1 && pojo != null) {
            versionMd = pojoDescription.propertiesDescriptors
                    .get(pojoDescription.versioned.get(0));
            try {
                return (Integer) versionMd.getReadMethod()
                        .invoke(pojo, (Object[]) null);
            }

            catch (Throwable e) {
                throw new ConversionException("Failed to get pojo version", e);
            }

        }
        return 0;
    }

    public void setPOJOVersion(Object pojo, int version) {
        // Does nothing unless exactly one version property is described; otherwise the given
        // version is written through its setter.
        Class pojoClass = pojo.getClass();
        POJODescription pojoDescription = getPOJODescription(pojoClass, pojoClass.getName());
        PropertyDescriptor versionMd;

        // set versionID
        // update the pojo with the new version - according to what came from the Space.
        if (pojoDescription.versioned.size() != 1)
            return;
        versionMd = pojoDescription.propertiesDescriptors
                .get(pojoDescription.versioned.get(0));
        try {
            versionMd.getWriteMethod().invoke(pojo, Integer.valueOf(version));
        }
        catch (Throwable e) {
            throw new ConversionException("Failed to set pojo version", e);
        }
    }

    /* (non-Javadoc)
     * @see com.mileren.converter.pojo.ConverterHelper#needUid(java.lang.Object)
     */
    public boolean needUid(Object pojo) {
        // get the POJO description object (from file or by annotations)
        POJODescription pojoDescription = getPOJODescription(pojo.getClass(), pojo.getClass().getName());
        // True only for a class with a single primary key whose getter currently returns null.
        // Composite and keyless classes answer false.
        PropertyDescriptor propMetaData;

        //it is possible to write only one pk field
        if (pojoDescription.fieldPks.size() == 1) {
            //resolve pk map
            String pkFieldName = pojoDescription.fieldPks.get(0);
            propMetaData = pojoDescription.propertiesDescriptors
                    .get(pkFieldName);
            try {
                // Passing a null argument array calls the no-argument getter.
                return propMetaData.getReadMethod().invoke(pojo,
                        (String[]) null)
                        == null;
            }
            catch (Exception e) {
                throw new ConversionException("fail to invoke:" + propMetaData.getReadMethod()
                        + " on " + pojo);
            }
        }
        return false;
    }

    public String createUid(Object pojo)
            throws ConversionException {
        POJODescription desc = getPOJODescription(pojo.getClass(), pojo.getClass().getName());
        if (desc.fieldAutoPkGen.size() == 1) {
            PropertyDescriptor pd = desc.propertiesDescriptors.get(desc
                    .fieldAutoPkGen.get(0));
            try {
                return (String) pd.getReadMethod().invoke(pojo, (String[]) null);
            }
            catch (Exception e) {
                throw new ConversionException("fail to invoke:" + pd.getReadMethod() + " on " + pojo);
            }
        } else if (desc.fieldPks.size() == 1) {
            // A plain key whose value is null falls through to the final throw instead of
            // returning a UID.
            PropertyDescriptor pd = desc.propertiesDescriptors.get(desc.fieldPks.get(0));
            try {
                Object uid = pd.getReadMethod().invoke(pojo, (String[]) null);
                if (uid != null) {
                    String fieldValueStr = uid.toString();
                    StringBuffer nameBuf = new StringBuffer(desc.name.length() + fieldValueStr.length() + 10);
                    ClientUIDHandler.createUIDFromName(nameBuf, fieldValueStr, desc.name);
                    return nameBuf.toString();
                }
            }
            catch (Exception e) {
                throw new ConversionException("fail to invoke:" + pd.getReadMethod() + " on " + pojo);
            }
        }
        throw new ConversionException("Pojo has to define @SpaceId in one pk field");
    }

    public long getTimeToLive(Object pojo) {
        // The object is not inspected; every object reports Long.MAX_VALUE.
        return Long.MAX_VALUE;
    }


}
