package com.torvelio.support;

import com.torvelio.sadapter.GenericJDBC.ComplexColumnAttributes;

import java.util.Vector;

/**
 * The JDBC storage adapter's directory entry of one class (its SA_DIRECTORY row: object type, table
 * name, class number, FIFO support, field names and complex-column data). The no-arg constructor
 * leaves every field at its default: null, 0 or false.
 */
public class ColumnInfo
{
	public String name;
	public String tableName;
	public String[] fieldsNames;
	public int objectType;
	public int classNumber;
	public boolean supportFifo;
	public boolean anyComplexColumns;
	public ComplexColumnAttributes[] complexAttributes;
	
	public Vector parts;
	public Vector keys;

	public ColumnInfo()
	{
		
	}
	
	public ColumnInfo(String name, int objectType, String tableName, String[] fieldsNames, int classNumber)
	{
		this.name = name;
		this.objectType = objectType;
		this.tableName = tableName;
		this.fieldsNames = fieldsNames;
		this.classNumber = classNumber;
	}
	
	
}
