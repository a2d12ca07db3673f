package com.torvelio.jdbc.parser;

/**
 * tableName stays null and columnIndexInTable stays -1 until the setters are called.
 */
public class ColumnNode extends ValueNode {
	private String name;
	private String tableName = null;
	private int columnIndexInTable = -1;
	public ColumnNode(String name)
	{
		this.name = name;
	}	
	public String getName()
	{
		return name;
	}
	
    public String getTableName() {
        return tableName;
    }
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
    public int getColumnIndexInTable() {
        return columnIndexInTable;
    }
    public void setColumnIndexInTable(int columnIndexInTable) {
        this.columnIndexInTable = columnIndexInTable;
    }	
}
