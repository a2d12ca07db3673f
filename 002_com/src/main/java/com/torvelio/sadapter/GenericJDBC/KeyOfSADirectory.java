package com.torvelio.sadapter.GenericJDBC;

/**
 * The Key to the Directory Table, which holds information about the
 * tables of the different classes.
 */

public class KeyOfSADirectory {
	public String m_className;
	public int m_ObjectType; //Either from Entries_Table or Templates_Table
	public KeyOfSADirectory(){}
	
	public KeyOfSADirectory(String className,int ObjectType)
	{
		this.m_className =className;
		this.m_ObjectType=ObjectType;
	}

	/**
	 * Equal only when both class name and object type match; m_className must be non-null.
	 */
	public boolean equals(Object _key)
	{
		KeyOfSADirectory key=(KeyOfSADirectory)_key;
		if(m_className.equals(key.m_className)&& m_ObjectType==key.m_ObjectType)
			return true;
		else
			return false;
	}

	/**
	 * Consistent with equals, since equal keys share the same name and type.
	 */
	public int hashCode(){
		return m_className.hashCode()*m_ObjectType;
	}
}
