/*
 * Converts a value supplied in a query to the Java type that a space class declares for a field,
 * and fetches that class's type information from the space admin. cast finds the field's type name
 * in the parallel name and type arrays of BasicTypeInfo. It then parses the value's string form
 * into that type. Every failure becomes an SQLException with the same SQL state and vendor code.
 */
package com.torvelio.jdbc;

import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.client.BasicTypeInfo;
import com.torvelio.jdbc.driver.Blob;
import com.torvelio.jdbc.driver.Clob;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *	Utility Class.
 */
public class SQLUtil  {

    
	/**
     * Tries to cast the given object to the type of the given field.
     * If the required field can't be parsed or the field doesn't exist, will throw SQLException.
     * Note: If the Required value is a null value, the field type is not checked and it is returned as is.
     * @param objTypeInfo - the BasicTypeInfo to cast the field.
     * @param fieldName - the field name to extract.
     * @param objectToCompare - required value.
     * @return - object of running field type according to the class' specified <fieldName> 
     * encapsulating the value <objectToCompare>
     */
    public static Object cast(BasicTypeInfo objTypeInfo, String fieldName, Object objectToCompare) throws SQLException
    {
    	// Null skips even the field lookup, so a null for an unknown field is not an error.
    	if (objectToCompare == null)
    		return objectToCompare;
    	try {
    		// Linear search over the parallel arrays with exact, case-sensitive matching. A name
    		// that is absent runs past the end, and the catch below reports the index exception as
    		// a missing column.
    		int nIndex=0;
	    	//get the index of the field name in the list of the table fields
	    	for(; !objTypeInfo.m_FieldsNames[nIndex].equals(fieldName); nIndex++);
	    	//get here the field type.	
	    	String fieldTypeName = objTypeInfo.m_FieldsTypes[nIndex];
	    	//if the value is already of the field type, do nothing:
	    	if (fieldTypeName.equals(objectToCompare.getClass().getName()))
				return objectToCompare;
	    	
	   		// Numbers are parsed from toString(): "42" for an Integer field becomes 42, while
	   		// "4.2" throws NumberFormatException, which surfaces as an SQLException with that
	   		// cause.
	   		if( fieldTypeName.equals( Long.class.getName() ) )
				return Long.valueOf(objectToCompare.toString());
	    	if( fieldTypeName.equals( Integer.class.getName() ) )
				return Integer.valueOf(objectToCompare.toString());
	    	if( fieldTypeName.equals( Short.class.getName()) )
				return Short.valueOf(objectToCompare.toString());
	    	if( fieldTypeName.equals( Double.class.getName()) )
				return Double.valueOf(objectToCompare.toString());
	    	if( fieldTypeName.equals( Float.class.getName()) )
				return Float.valueOf(objectToCompare.toString());
	    	//handle date, time, timestamp
	    	if( fieldTypeName.equals( Time.class.getName()) )
			{
	        	// parse with a ParsePosition returns null instead of throwing, hence the explicit
	        	// check; it may also stop before the end of the string, so trailing text is
	        	// ignored.
	        	SimpleDateFormat formatter = new SimpleDateFormat(QPConstants.TIME_FORMAT);		    		        	
	        	Date date = formatter.parse(objectToCompare.toString(),new ParsePosition(0));
	        	if (date == null)
	        		throw new SQLException("Wrong Time format,expected format=["+QPConstants.TIME_FORMAT+"]" ,
			    			"GSP", -132);
	        	return new java.sql.Time(date.getTime());
	    	}						
	    	if( fieldTypeName.equals( Timestamp.class.getName()) )
	    	{
	        	SimpleDateFormat formatter = new SimpleDateFormat(QPConstants.DATETIME_FORMAT);
	        	Date date = formatter.parse(objectToCompare.toString(),new ParsePosition(0));
	        	if (date == null)
	        		throw new SQLException("Wrong Timestamp format,expected format=["+QPConstants.DATETIME_FORMAT+"]" ,
			    			"GSP", -132);		        	
	        	return new java.sql.Timestamp(date.getTime());
	    	}		
	    		
	    	// Both java.sql.Date and java.util.Date fields get a java.sql.Date, which is a
	    	// subclass of java.util.Date.
	    	if( fieldTypeName.equals( java.sql.Date.class.getName()) || 
	    			fieldTypeName.equals(Date.class.getName()))
	    	{
	        	SimpleDateFormat formatter = new SimpleDateFormat(QPConstants.DATE_FORMAT);
	        	Date date = formatter.parse(objectToCompare.toString(),new ParsePosition(0));
	        	if (date == null)
	        		throw new SQLException("Wrong Date format,expected format=["+QPConstants.DATE_FORMAT+"]" ,
			    			"GSP", -132);
	        	return new java.sql.Date(date.getTime());
	    	}
	    		
	    	if( fieldTypeName.equals( String.class.getName() ) )
				return String.valueOf(objectToCompare);
	    	if( fieldTypeName.equals( Boolean.class.getName() ) )
				return Boolean.parseBoolean(objectToCompare.toString());
	    	if( fieldTypeName.equals( Byte.class.getName() ) )
				return Byte.valueOf((Byte.parseByte(objectToCompare.toString())));
	    	if( fieldTypeName.equals( BigDecimal.class.getName() ) )
				return new java.math.BigDecimal(objectToCompare.toString());
	    	if( fieldTypeName.equals( Blob.class.getName() ) )
				return new Blob(objectToCompare.toString().getBytes());
	    	if( fieldTypeName.equals( Clob.class.getName() ) )
				return new Clob(objectToCompare.toString());
			    		
    	}
		catch (RuntimeException e)
		{
			// Only runtime failures are wrapped here; the date SQLExceptions above are not
			// RuntimeExceptions and pass through unchanged.
			SQLException exc =new SQLException("Column "+ fieldName + " can't be converted or not exist", "GSP",
					-132);
			exc.initCause(e);
    		throw exc;
		}
    	
    	// Reached only when the field type matches none of the branches above.
    	throw new SQLException("Wrong data format." ,
    			"GSP", -132);
   }    

    /**
     * The type info the space keeps for the class, or null when the space has no such class.
     */
    public static BasicTypeInfo getClassTypeInfo(IJSpace space, String className) throws RemoteException
    {
        // The admin is cast to IRemoteJSpaceAdmin, so an admin of another type throws
        // ClassCastException.
        return ((IRemoteJSpaceAdmin) space.getAdmin()).getClassTypeInfo(className);
    }
}
