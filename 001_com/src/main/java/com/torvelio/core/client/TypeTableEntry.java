/*
 * Client-side description of one entry type. The constructor sets names, types, checksums,
 * reflection handles and an empty field-position map. Indexing flags, meta-data accessors, object
 * format and tokenized position are filled in later through public fields and setters. It also
 * remembers, in a synchronized weak map, which space stubs were already sent the full description.
 * isFirstTime and setFirstTime let a sender include the full description only once per stub.
 */
package com.torvelio.core.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The proxy's type information for one entry class (or one ExternalEntry class name): the
 * field names, types and checksums sent to the space, the reflection handles used to read and
 * write entries, and which space stubs already received the full type description.
 * Built by {@link JSpaceProxyUtil}.
 */
public class TypeTableEntry {

    /**
     * These public fields are set by the constructor but remain writable.
     */
    public String m_ClassName;
    public String m_CodeBase;
    /** the class and its super classes, most derived first */
    public String[] m_SuperClasses;
    public String[] m_FieldsNames;
    public String[] m_FieldsTypes;
    public int m_SuperClassesChecksum;
    public int m_FieldsNamesChecksum;
    public int m_FieldsTypesChecksum;

    /** the entry's public fields in m_FieldsNames order; null for an ExternalEntry type */
    public Field[] m_Fields;
    /** the entry class; null for an ExternalEntry type */
    public Class m_Class;

    /**
     * Not set by the constructor; this field, m_BasicTypes and _comparableFields stay null until
     * the builder fills them.
     */
    public boolean[] m_IndexedFields;
    public boolean[] m_BasicTypes;
    public boolean[] _comparableFields;
    /** names of fields that cannot be serialized */
    public List m_UnusableNoSerilFields;
    /** field name to position among the fields an ExternalEntry of this class carries */
    public Map m_ExternalEntryFieldsPositions;

    /** position of the first index (primary key or routing field), -1 when none */
    public int m_FirstDefinedIndex = -1;
    /**
     * Starts at 0 and is never changed here.
     */
    public int _firstIndexesPos = 0;
    public boolean m_IsReplicatable;
    public boolean m_IsFifo;

    /** the entry's meta-data accessors, when the class declares them */
    public Method m_GetUidMethod;
    public Method m_SetUidMethod;
    public Method m_GetEntryInfoMethod;
    public Method m_SetEntryInfoMethod;

    private short _objectFormat;
    /**
     * -1 means no tokenized field was registered.
     */
    private int _tokenizedFieldPosition = -1;

    /** space stubs that already received this type's full description */
    private final Map<Remote, Boolean> _sentTo = Collections.synchronizedMap(new WeakHashMap<Remote, Boolean>());

    public TypeTableEntry(String className, String codebase, String[] superClasses, String[] fieldsNames,
                          String[] fieldsTypes, int superClassesChecksum, int fieldsNamesChecksum,
                          int fieldsTypesChecksum, Field[] fields, Class clazz) {
        m_ClassName = className;
        m_CodeBase = codebase;
        m_SuperClasses = superClasses;
        m_FieldsNames = fieldsNames;
        m_FieldsTypes = fieldsTypes;
        m_SuperClassesChecksum = superClassesChecksum;
        m_FieldsNamesChecksum = fieldsNamesChecksum;
        m_FieldsTypesChecksum = fieldsTypesChecksum;
        m_Fields = fields;
        m_Class = clazz;
        // An empty map rather than null, so lookups need no null check even for entry classes.
        m_ExternalEntryFieldsPositions = new HashMap();
    }

    public String getClassName() {
        return m_ClassName;
    }

    public String getCodeBase() {
        return m_CodeBase;
    }

    public String[] getSuperClasses() {
        return m_SuperClasses;
    }

    public String[] getFieldsNames() {
        return m_FieldsNames;
    }

    public String[] getFieldsTypes() {
        return m_FieldsTypes;
    }

    public boolean[] getIndexedFields() {
        return m_IndexedFields;
    }

    public boolean isReplicatable() {
        return m_IsReplicatable;
    }

    public short getObjectFormat() {
        return _objectFormat;
    }

    public void setObjectFormat(short objectFormat) {
        _objectFormat = objectFormat;
    }

    /**
     * @return the name of the first index field (primary key or routing field), or null
     */
    public String getFirstIndexName() {
        // Example: names {"id", "name"} with m_FirstDefinedIndex 1 give "name"; an index of -1 or
        // 5, or null names, give null.
        if (m_FieldsNames == null || m_FirstDefinedIndex < 0 || m_FirstDefinedIndex >= m_FieldsNames.length)
            return null;
        return m_FieldsNames[m_FirstDefinedIndex];
    }

    /** @return the position of the field matched by tokens, -1 when none was registered */
    public int getTokenizedFieldPosition() {
        return _tokenizedFieldPosition;
    }

    public void setTokenizedFieldPosition(int tokenizedFieldPosition) {
        _tokenizedFieldPosition = tokenizedFieldPosition;
    }

    /**
     * @return true while the full type description was not yet sent to this space stub
     */
    public boolean isFirstTime(Remote spaceTargetStub) {
        // This check and setFirstTime are separate calls, so two threads may both see true; only
        // setFirstTime's return tells which one recorded the stub first.
        return !_sentTo.containsKey(spaceTargetStub);
    }

    /**
     * Records that the full type description was sent to this space stub.
     *
     * @return true if it was not recorded before
     */
    public boolean setFirstTime(Remote spaceTargetStub) {
        // put returns the previous value, which is null only for the first recording of this stub.
        return _sentTo.put(spaceTargetStub, Boolean.TRUE) == null;
    }
}
