package com.torvelio.core;

import java.io.Serializable;
import java.util.List;

/**
 * Type table entry. The type table entry contains all the available information for each type in the system.
 */

@Deprecated
public class TypeTableEntry implements Serializable
{
    /**
     * A fixed serialVersionUID keeps the serialized form compatible. Changing it makes previously
     * serialized entries fail to deserialize.
     */
    final static long serialVersionUID = -5282742465307880555L;
    // class numeration and name
    public int m_ClassNumeration;
    public String m_ClassName;

    // codebase for reloading purposes
    public String m_CodeBase;
    public String[] m_FieldsNames;
    public boolean[] m_IndexedFields;
    public String[] m_FieldsTypes;
    public int m_SuperClassesChecksum, m_FieldsNamesChecksum, m_FieldsTypesChecksum;

    // ancestors & subclasses management 
    public transient TypeTreeNode m_TreeNode;		// Reference to the Node 
    /**
     * Transient links are not serialized and are null after deserialization. Only the name and
     * enumeration arrays carry the hierarchy across.
     */
    public transient List<TypeTableEntry> m_SuperClassesEntries;
    public String[] m_SuperClassesNames;
    public int []  m_SuperClassesEnumeration;
    public transient List<TypeTableEntry> m_SubClassesBFSEntries;
    public String[] m_SubClassesNames;
    public int[] m_SubClassesEnumeration;

    // flags
    public boolean m_Inactive;
    public boolean m_Replicatable;
    public boolean m_FifoSupported;
    public boolean m_FifoFinalized;
    public int _firstIndexesPos;
    public short _objectFormat;
}
