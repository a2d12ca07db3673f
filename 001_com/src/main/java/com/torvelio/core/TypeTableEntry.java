package com.torvelio.core;

import com.torvelio.core.client.BasicTypeInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Type metadata for one class. The three transient fields (tree node, super and sub class entry
 * lists) are not serialized and come back null after deserialization, while the name and
 * enumeration caches are serialized.
 */
public class TypeTableEntry
    implements Serializable, Cloneable
{
	//serial version uid
	public static final long serialVersionUID = -5282742465307880555L;

	public final int          m_ClassNumeration;

	public String             m_ClassName;

	public String             m_CodeBase;

	public String[]           m_FieldsNames;

	public boolean[]           m_IndexedFields;
	public  String[] 			m_FieldsTypes;

	public int                m_SuperClassesChecksum;

	public int                m_FieldsNamesChecksum;

	public int                m_FieldsTypesChecksum;

	public transient TypeTreeNode       m_TreeNode;
	public transient List               m_SuperClassesEntries; // list of TypeTableEntry
	public String[]           m_SuperClassesNames;           // cache for collection of strings
	public int[]              m_SuperClassesEnumeration;     // cache for table of enumeration

	public transient List               m_SubClassesBFSEntries; //  list of TypeTableEntry
	public String[]           m_SubClassesNames;              // cache for set of strings
	public int[]              m_SubClassesEnumeration;        // cache for table of enumeration
	public boolean            m_Inactive;
	public boolean            m_Replicatable;
	// fifo support, indicates if the class is fifo order class.
	public boolean			  m_FifoSupported;
	// fifo finalization, indicates if the fifo preferences for this class type
	// are final.
	public boolean			  m_FifoFinalized;
	
	// position of the first index in the field names list
	public int _firstIndexesPos = 0;

    public short _objectFormat;

	/**
	 * The field arrays are taken from the packet by reference, so later changes to the packet's
	 * arrays show through here. m_Inactive stays false, and the super/sub caches and lists stay
	 * null until set elsewhere.
	 */
	public TypeTableEntry(int classNumeration,
                          EntryPacket ep)
	{
		m_ClassNumeration      = classNumeration;
		m_ClassName            = ep.m_ClassName;
		m_CodeBase             = ep.m_CodeBase;
		m_FieldsNames          = ep.m_FieldsNames;
		m_FieldsNamesChecksum  = ep.m_FieldsNamesChecksum;
		m_FieldsTypes          = ep.m_FieldsTypes;
		m_FieldsTypesChecksum  = ep.m_FieldsTypesChecksum;
		m_SuperClassesChecksum = ep.m_SuperClassesChecksum;
		m_IndexedFields        = ep.m_IndexIndicators;
		m_Replicatable         = ep.m_Replicatable;
        _objectFormat          = ep._objectFormat;

        // Must run after m_FieldsNames is assigned, since it searches that array.
        _firstIndexesPos = fetchFirstIndexPos(m_FieldsNames, ep._firstIndexName);


	}
	
	/**
	 * Returns the position of the first name equal to firstIndexName, e.g. names {"a","b","c"} and
	 * "b" give 1. It returns 0 when names are null, firstIndexName is null or nothing matches, so
	 * a miss looks the same as the first field. Every name must be non-null or equals throws
	 * NullPointerException.
	 */
	private int fetchFirstIndexPos(Object[] indexes, Object firstIndexName) {
		for (int i=0 ; indexes != null && i < indexes.length ; i++) {
			if (indexes[i].equals(firstIndexName)) 
				return i;
		}
		
		return 0;
	}



	///////////////////////////////////////////

	public TypeTableEntry(int classNumeration, String className)
	{
		// Placeholder entry: inactive, so createBasicTypeInfo returns null for it, with empty
		// rather than null caches and lists.
		m_ClassNumeration      = classNumeration;
		m_ClassName            = className;
		m_Inactive             = true;
		m_SubClassesBFSEntries = new ArrayList();

		m_SuperClassesEntries  = new ArrayList();
		m_SuperClassesNames    = new String[0];
		m_SubClassesNames      = new String[0];
		m_SuperClassesEnumeration
						       = new int[0];
		m_SubClassesEnumeration
							   = new int[0];
	}

	/**
	 * dumps classes's entry.
	 */
	private void dump()
	{
		StringBuffer str = new StringBuffer();
		str.append("ClassName: " + m_ClassName);
		str.append("\nCodeBase: " + m_CodeBase);
		str.append("\nm_FieldsNames: "
				+ arrayToString("m_FieldsNames", m_FieldsNames));
		str.append("\nm_FieldsTypes: "
				+ arrayToString("m_FieldsTypes", m_FieldsTypes));
		str.append("\nm_SuperClassesNames: "
				+ arrayToString("m_SuperClassesNames", m_SuperClassesNames));
		str.append("\nm_SuperClassesChecksum: " + m_SuperClassesChecksum);
		str.append("\nm_FieldsNamesChecksum: " + m_FieldsNamesChecksum);
		str.append("\nm_FieldsTypesChecksum: " + m_FieldsTypesChecksum);
		System.out.println("DUMP : m_ClassName " + str.toString());
	}

	/**
	 * @param arr
	 *            array of entry info.
	 * @return String representation of the array, for fast printouts of strings
	 *         arrays.
	 */
	private String arrayToString(String prefixTitle, String[] arr)
	{
		StringBuffer out = new StringBuffer();
		if( arr==null )
		{
			out.append("==========" + prefixTitle + "========== NULL " + arr);
			return out.toString();
		}
			
		out.append("==========" + prefixTitle + "==========");
		for (int i = 0; i < arr.length; ++i)
		{
			out.append("\n" + arr[i]);
		}

		out.append("\n===============");

		return out.toString();
	}

	/**
	 * Create a basic class info from this TypeTableEntry.
	 */
	public BasicTypeInfo createBasicTypeInfo(boolean isFull)
	{
		// Inactive entries expose no type info; callers must handle null.
		if (m_Inactive == true)
			return null;

        return new BasicTypeInfo(m_ClassName,
                m_CodeBase,
                m_SuperClassesNames,
                m_FieldsNames,
                m_FieldsTypes,
                m_IndexedFields,
                m_FifoSupported,
                m_Replicatable,
                m_SuperClassesChecksum,
                m_FieldsNamesChecksum,
                m_FieldsTypesChecksum,
                isFull, _objectFormat);


	}

	/**
	 * @param superClassNames
	 *            Collection of names of super classes including self.
	 * @return collection of names of super classes NOT including self
	 *         and the last entry.
	 */
	public String[] getStrictSuperClasses(String[] superClassNames)
	{
		// Needs at least two names: two give an empty array, fewer throw
		// NegativeArraySizeException. For example {"A","B","C","D"} gives {"B","C"}.
		String[] strictSuperClassNames = new String[superClassNames.length - 2];
		// excluding the first and the last entries
		for (int i = 0; i < strictSuperClassNames.length; i++)
		{
			strictSuperClassNames[i] = superClassNames[i + 1];// Skipping 0
			// cell, as it
			// stores
			// class name
			// which is not
			// needed.
		}

		return strictSuperClassNames;

	}

	public EntryPacket createFullMetaEntryPacket()
	{
        // Fails for a placeholder entry, whose empty super class names cannot pass
        // getStrictSuperClasses.
        EntryPacket ep = new EntryPacket(this.m_ClassName, null,
                this.m_CodeBase,
                getStrictSuperClasses(this.m_SuperClassesNames),
                this.m_FieldsNames,
                this.m_FieldsTypes,
                this.m_SuperClassesChecksum,
                this.m_FieldsNamesChecksum,
                this.m_FieldsTypesChecksum,
                null,
                0,
                0L,
                this.m_IndexedFields,
                this.m_Replicatable,
                this.m_FifoSupported, false, false, _objectFormat, getFirstIndexName());

		return ep;
	}

	/**
	 * @return clone of this type table entry.
	 */
	public Object clone()
	{
		try
		{
			// Shallow copy: arrays, lists and the tree node are shared with the original.
			return super.clone();
		} catch (CloneNotSupportedException ex)
		{
			// Not reachable while the class implements Cloneable.
			throw new InternalError();
		}
	}



    /**
     * Returns null only with no field names or an out of range position; otherwise the default
     * position 0 gives the first field name.
     */
    public String getFirstIndexName() {
        if (m_FieldsNames == null || _firstIndexesPos >= m_FieldsNames.length)
            return null;

        return m_FieldsNames[_firstIndexesPos];
    }

}
