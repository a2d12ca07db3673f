/*
 * Builds a query template whose ExternalEntry marks every named field for regular-expression
 * matching. Each argument constructor derives a class name and passes it to initRegExQuery. That
 * method builds the entry, then tries to instantiate the class to choose the object format and,
 * for a pojo class, the pojo returned by getObject. The no-argument constructor leaves the entry
 * null.
 */
package com.torvelio.core.client;

import com.torvelio.support.ClassLoaderUtil;

import net.jini.core.entry.Entry;

/**
 * Query template that matches each of the given fields of a class
 * by a regular expression.
 */

public class RegExQuery<T> implements Query
{
    private ExternalEntry entryObj;
    private boolean isExternalEntry ;
    private Object   pojo=null;
    
	public RegExQuery(String className, String[] fieldNames, String[] fieldTypes)
	{
		initRegExQuery(className, fieldTypes, fieldNames);
	}
	public RegExQuery(Entry entry,  String[] fieldNames, String[] fieldTypes)
	{
		String className;
		// An ExternalEntry carries its class name as data, so its own Java class would not name
		// the matched type.
		if (entry instanceof ExternalEntry)
			className = ((ExternalEntry)entry).getClassName();
		else
			className = entry.getClass().getName();
		initRegExQuery(className, fieldTypes, fieldNames);
	}
	public RegExQuery(Object pojo,String[] fieldNames,String[] fieldTypes)
	{
	    if(JSpaceProxyUtil.isPojo(pojo))
	    {
	        this.pojo=pojo;
	    }
		String className;
		if (pojo instanceof ExternalEntry)
			className = ((ExternalEntry)pojo).getClassName();
		else
			className = pojo.getClass().getName();
		initRegExQuery(className, fieldTypes, fieldNames);
	}

    public RegExQuery()
    {
        super();
    }

    private void initRegExQuery(String className, String[] fieldTypes, String[] fieldNames)
    {
        // The match-code array is sized from fieldNames, one code per field; a null fieldNames
        // fails here with NullPointerException.
        int count = fieldNames.length;
        short[] extendedMatchCodes = new short[count];
        entryObj = new ExternalEntry(className, fieldTypes, fieldNames);

        // every field is matched as a regular expression
        for (int i=0; i < count; i++)
        {
            extendedMatchCodes[i] = 8;
        }

        entryObj.setExtendedMatchCodes(extendedMatchCodes);

        try
        {
        	// If loading or instantiating fails, for example with no class or no public
        	// no-argument constructor, the catch only sets isExternalEntry and leaves
        	// _objectFormat unset.
        	Object newinstance=ClassLoaderUtil.loadClass(className).newInstance();
            if(JSpaceProxyUtil.isPojo(newinstance) )
            {
                isExternalEntry=true;
                this.pojo=newinstance;
                entryObj._objectFormat=1;
            }
            else
                entryObj._objectFormat=0;
        }
        catch (Exception e)
        {
            isExternalEntry = true;
        }
    }
 
    
	public ExternalEntry getExternalEntry()
	{
		return entryObj;
	}
	
	public boolean isExternalEntry(){
		
		return isExternalEntry;
	}


    public void setClassName(String className) {
    }


    public void setQuery(String sqlQuery) {
    }
    public Object getObject()
    {
        return pojo;
    }

}
