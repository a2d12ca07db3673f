package com.torvelio.sadapter.GenericJDBC;

import java.util.Vector;

/** 
 * Class with info needed to create a new StorageAdapaterDirectory Info object 
 */
public class ValueOfSADirectory
{
	/*------------ variables definition*/
	 
	/**Object type constant */
	public int m_objectType;
	
	/**the class name */
	public String m_className;
	
	/**contains names of the table used by Space engine */
	public String m_tableName;
				
	/**contains Fields Names of the fields*/
	public String[] m_fieldsNames;
	
	/**the class number according to meta data */
	public int m_ClassNumber;
	
	/**true if the class supports fifo */
	public boolean m_SupportFifo;
	
	/**true if the class has any COMPLEX column */
	public boolean m_AnyComplexColumns;
	
	/**Hold according column  names and types to the Space field index (all columns under m_tableName **/
	public ComplexColumnAttributes[] m_ComplexCols;
	
	/**Holds according to m_ComplexCols the update statements before insert operation  */
	public Vector<Integer> m_CColsBeforeInsertOps;
	
	/**Holds according to m_ComplexCols update statements after insert operation  */
	public Vector<Integer> m_CColsAfterInsertOps;
		
	/*------------ constructors */
	public ValueOfSADirectory()
	{
		
	}
	/**
	 * Only the naming fields are set. The complex-column data stays null and m_SupportFifo and
	 * m_AnyComplexColumns stay false.
	 */
	public ValueOfSADirectory(String className, int objectType, String tableName, String[] fieldsNames, int classNumber)
	{
		m_className 	= className;
		m_objectType 	= objectType; 
		m_tableName 	= tableName;
		// The array is kept as given, not copied. It may hold one extra name after each non-basic
		// field, so its length can exceed the field count.
		m_fieldsNames 	= fieldsNames; 
		m_ClassNumber	= classNumber;
	}
}
