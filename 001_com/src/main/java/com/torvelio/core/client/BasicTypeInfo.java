/*
 * Serializable carrier of one class's type metadata as a space reports it. Public mutable fields
 * hold names, codebase, field descriptions, flags and checksums exactly as passed in. Extended
 * indexing and object format are final and readable only through getters. The class computes
 * nothing; the checksums and flags come from whoever builds it.
 */
package com.torvelio.core.client;

import java.io.Serializable;

/**
 * The type metadata of one class as the space admin reports it (getClassTypeInfo): class name,
 * codebase, super classes, field names and types, indexed fields, FIFO and replication flags,
 * the metadata checksums, whether extended indexing (extended matching) applies to the class,
 * and the object format (Entry or POJO).
 */
public class BasicTypeInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * These public fields are assigned once by the constructor but stay writable by any holder.
     */
    public String    m_ClassName;
    public String    m_CodeBase;
    public String[]  m_SuperClasses;
    /**
     * The arrays are kept as passed, with no copy and no check that names, types and indexed flags
     * have the same length.
     */
    public String[]  m_FieldsNames;
    public String[]  m_FieldsTypes;
    public boolean[] m_IndexedFields;
    public boolean   m_IsFifo;
    public boolean   m_IsReplicatable;
    /**
     * Stored as given; nothing here recomputes or checks the checksums against the arrays.
     */
    public int       m_SuperClassesChecksum;
    public int       m_FieldsNamesChecksum;
    public int       m_FieldsTypesChecksum;

    /**
     * Final, unlike the public fields, so it can be set only through the constructor.
     */
    private final boolean _extendedIndexing;
    /**
     * A format code passed in by the builder; no values for it are defined here.
     */
    private final short   _objectFormat;

    public BasicTypeInfo(String className, String codeBase, String[] superClasses, String[] fieldsNames,
                         String[] fieldsTypes, boolean[] indexedFields, boolean isFifo, boolean isReplicatable,
                         int superClassesChecksum, int fieldsNamesChecksum, int fieldsTypesChecksum,
                         boolean extendedIndexing, short objectFormat)
    {
        m_ClassName = className;
        m_CodeBase = codeBase;
        m_SuperClasses = superClasses;
        m_FieldsNames = fieldsNames;
        m_FieldsTypes = fieldsTypes;
        m_IndexedFields = indexedFields;
        m_IsFifo = isFifo;
        m_IsReplicatable = isReplicatable;
        m_SuperClassesChecksum = superClassesChecksum;
        m_FieldsNamesChecksum = fieldsNamesChecksum;
        m_FieldsTypesChecksum = fieldsTypesChecksum;
        _extendedIndexing = extendedIndexing;
        _objectFormat = objectFormat;
    }

    /**
     * Returns the internal array itself, so changing it changes this object.
     */
    public String[] getFieldsNames()
    {
        return m_FieldsNames;
    }

    public String[] getFieldsTypes()
    {
        return m_FieldsTypes;
    }

    /**
     * @return true if extended matching (extended indexing) applies to this class
     */
    public boolean isExtendedIndexing()
    {
        return _extendedIndexing;
    }

    public short getObjectFormat()
    {
        return _objectFormat;
    }
}
