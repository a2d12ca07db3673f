/*
 * Holds a class's field names and types, identifier name, superclass names and a per-field index
 * flag, all fixed at construction.
 */
package com.mileren.hibernate;

/**
 * hold class metadata.
 * 
 *
 */
public class HibernateClassMetadata {
	private String[] fieldNames ;
	private String[] fieldTypes;
	private String idName;
	private String[] superClasses;

	private boolean[] indexesIndicator= null;
	
	public 	HibernateClassMetadata(String[] fieldNames,String[] fieldTypes,String idName,String[] superClasses)
	{
		this.fieldNames=fieldNames;
		this.fieldTypes= fieldTypes;
		this.idName=idName;
		this.superClasses=superClasses;
		// fieldNames must be non-null and non-empty: the flag array is sized from it and slot 0 is
		// set, so only the first field is marked indexed.
		indexesIndicator= new boolean[this.fieldNames.length];
		//flag first value as index ,others has not index;
		this.indexesIndicator[0]=true;
	}
	
	public String [] getFiledsNames()
	{
		return this.fieldNames;
	}
	
	public String[] getFiedsType()
	{
		return this.fieldTypes;
	}
	
	public String getIdName() {
		return idName;
	}
	public String[] getSuperClasses()
	{
		return this.superClasses;
	}
	/**
	 * The internal array itself is returned, so a caller's changes alter this object's flags.
	 */
	public boolean[] getIndexesIndicator() {
		return this.indexesIndicator;
	}
}
