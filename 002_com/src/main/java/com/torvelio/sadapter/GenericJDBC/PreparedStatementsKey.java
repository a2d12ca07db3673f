package com.torvelio.sadapter.GenericJDBC;

/**
 * Key to the Hash Table of the PreparedStatements.
 *
 */


public class PreparedStatementsKey {
	public String m_className;
	public int m_ObjectType; //Either from Entries_Table or Templates_Table
	
	public PreparedStatementsKey(String className, int ObjectType)
	{
		this.m_className =className;
		this.m_ObjectType=ObjectType;
	}

	/**
	 * Equal only when both class name and object type match; m_className must be non-null.
	 */
	public boolean equals(Object _key)
	{
		PreparedStatementsKey key=(PreparedStatementsKey)_key;
		if(m_className.equals(key.m_className)&& m_ObjectType==key.m_ObjectType)
			return true;
		else
			return false;
	}

	/**
	 * Consistent with equals, since equal keys share name and type.
	 */
	public int hashCode(){
		return m_className.hashCode()*m_ObjectType;
	}
}
