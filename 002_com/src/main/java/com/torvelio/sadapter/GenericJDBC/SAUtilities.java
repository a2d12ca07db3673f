/*
 * Moves space entries and notify templates between Java objects and JDBC rows. Objects are turned
 * into bytes and back with Java serialization. Typed column values are read into a field-value
 * array, and field values are bound to a PreparedStatement, chosen by the field's type name.
 * getEntry and getTemplate take field types from the engine's type table and column names from the
 * directory hash, then call getDynamicParameters once per field. Field types that are neither in
 * m_JavaToJDBC nor enums are read as serialized blobs. The static m_JavaToJDBC map is filled once
 * at class load and is the shared test for whether a field uses one column or two.
 */
package com.torvelio.sadapter.GenericJDBC;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.JSpaceEngine;
import com.torvelio.core.NotifyTemplateHolder;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.XtnEntry;
import com.torvelio.support.ClassLoaderUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.MarshalledObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.event.RemoteEventListener;
import net.sf.retrotranslator.runtime.java.lang._Class;

public class SAUtilities {

	/**	Map of Java Types and their JDBC equivalent  */
	public static HashMap<String,Integer> m_JavaToJDBC	= new	HashMap<String,Integer>();

	/**	Our Logger  */
	private static Logger _logger = Logger.getLogger("com.mileren.persistent");
/**
     	* Initialize types
     	*/
    	static 
    	{
        	// Holds String and the eight primitive wrappers. Any other type name, for example
        	// "java.util.Date", counts as non-basic unless isEnum says it is an enum.
        	m_JavaToJDBC.put("java.lang.String", Integer.valueOf(Types.VARCHAR));
        	m_JavaToJDBC.put("java.lang.Boolean",Integer.valueOf(Types.BIT));
        	m_JavaToJDBC.put("java.lang.Byte",Integer.valueOf(Types.TINYINT));
        	m_JavaToJDBC.put("java.lang.Short",Integer.valueOf(Types.SMALLINT));
        	m_JavaToJDBC.put("java.lang.Integer",Integer.valueOf(Types.INTEGER));
        	m_JavaToJDBC.put("java.lang.Long",Integer.valueOf(Types.BIGINT));
        	m_JavaToJDBC.put("java.lang.Float",Integer.valueOf(Types.REAL));
        	m_JavaToJDBC.put("java.lang.Double",Integer.valueOf(Types.DOUBLE));
        	m_JavaToJDBC.put("java.lang.Character",Integer.valueOf(Types.CHAR));
    	}
    /**
	 * gets Bytes  (byte[]) return from the  Object
	 * @param obj Object
	 * @return the Object converted to byte[]
	 */
	public static byte[] getBytesFromObject(Object obj)
	{
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		byte[] bytes = null;
		try 
		{
			bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			// The flush pushes buffered block data into bos before toByteArray copies it; without
			// it the array could be truncated.
			oos.flush();
			bytes = bos.toByteArray();
			
			oos.close();
			bos.close();
		} catch (IOException e) 
		{						
			if (_logger.isLoggable(Level.SEVERE)){
				_logger.log(Level.SEVERE, "Internal Error,", e);
			}
		}	
		return (bytes);
	}
	/**
	 * gets Object-class return from bytes  (byte[])
	 * @param bytes byte[]
	 * @return  the Bytes (byte[]) converted to Object-class 
	 * @throws ClassNotFoundException 
	 */
	public static Object getObjectFromBytes(byte [] bytes) throws ClassNotFoundException
	{
		ObjectInputStream ois = null;
		ByteArrayInputStream bais = null;
		
		Object obj = null;
		try 
		{
			bais = new ByteArrayInputStream(bytes);
			ois = new ObjectInputStream(bais);
			// A ClassNotFoundException from readObject reaches the caller, but an IOException from
			// corrupt or truncated bytes is logged and the method returns null.
			obj = ois.readObject();
			
			ois.close();
			bais.close();
			
		} catch (IOException e) 
		{			
			if (_logger.isLoggable(Level.SEVERE)){
				_logger.log(Level.SEVERE, "Internal Error", e);
			}
		}	
		return (obj);
	}
	/**
	 * reads the column fieldName from the ResultSet according to dataType
	 * and stores the value (or null) in m[index]
	 * @param sa JDBCStorageAdapter
	 * @param r ResultSet
	 * @param dataType String
	 * @param fieldName String
	 * @param m Object[]
	 * @param index int
	 * @return  Object[] m
	 * @throws ClassNotFoundException 
	 */
	public static Object[] getDynamicParameters(JDBCStorageAdapter sa, ResultSet r,String dataType,String fieldName, Object[] m, int index) throws SQLException, ClassNotFoundException
	{
			/*--- Boolean ---*/
			if (dataType.equals("java.lang.Boolean"))	
			{
				// Each getter is followed by wasNull because primitive getters return 0 or false
				// for SQL NULL. For example, a NULL INTEGER column gives getInt 0 and wasNull
				// true, so m[index] becomes null rather than 0.
				Boolean b = r.getBoolean(fieldName);
				if (r.wasNull())
				{
					m[index] = null;
				}
				else
				{
					m[index] = b;
				}
			}
			else if (dataType.equals("java.lang.Byte"))	
			{
				Byte b	=	Byte.valueOf(r.getByte(fieldName));
				if (r.wasNull())
				{
					m[index] = null;
				}
				else
				{
					m[index] = b;
				}
			}
			else if (dataType.equals("java.lang.Character"))	
			{
				String s = r.getString(fieldName);
				if (r.wasNull())
				{
					m[index] = null;
				}
				else
				{
					// The value is stored as a string and only its first character is kept. An
					// empty non-null string makes charAt(0) throw StringIndexOutOfBoundsException.
					Character c = Character.valueOf(s.charAt(0));
					m[index] = c;
				}
			}
			/*--- Integer ---*/
			else if (dataType.equals("java.lang.Integer"))
			{
				Integer i = Integer.valueOf(r.getInt(fieldName));
				if (r.wasNull())
				{
					m[index] = null;
				}
				else
				{
					m[index] = i;
				}
			}
			/*--- Long ---*/
			else if (dataType.equals("java.lang.Long"))
			{
				Long l = Long.valueOf(r.getLong(fieldName));
				if (r.wasNull())
				{
					m[index] = null;
				}
				else
				{
					m[index] = l;
				}
			}
			/*--- Float ---*/
			else if (dataType.equals("java.lang.Float"))
			{
				Float f = Float.valueOf(r.getFloat(fieldName));
				if (r.wasNull())
				{
					m[index] = null;
				}
				else
				{	
					m[index] = f;
				}
			}
			/*--- Double ---*/
			else if (dataType.equals("java.lang.Double"))
			{
				Double d = Double.valueOf(r.getDouble(fieldName));
				if (r.wasNull())
				{
					m[index] = null;
				}
				else
				{
					m[index] = d;
				}
			}
			/*--- Short ---*/
			else if (dataType.equals("java.lang.Short"))
			{
				Short s = Short.valueOf(r.getShort(fieldName));
				if (r.wasNull())
				{	
					m[index] = null;
				}
				else
				{
					m[index] = s;	
				}
			}	
			/*--- String ---*/
			else 	if (dataType.equals("java.lang.String"))
			{
				String s = r.getString(fieldName);
			
				if (r.wasNull())
					m[index] = null;
				else
					m[index] = s;	
			}
			else if (isEnum(dataType)){
				
				// An enum column holds the constant's name, which is turned back into a constant
				// of the loaded class. This pairs with setDynamicParamToSelect, which writes
				// valueObj.toString().
				String s = r.getString(fieldName);
				if (r.wasNull())
				{
					m[index] = null;
				}
				else{
					Class enumClass=ClassLoaderUtil.loadClass(dataType);
					m[index]= net.sf.retrotranslator.runtime.java.lang.Enum_.valueOf(enumClass, s);
				}
				
			}
			else
			{
				// Every remaining type is read as a blob through the adapter's LOB handler and
				// deserialized. wasNull is checked after the blob read, so a NULL column leaves
				// m[index] null and nothing is deserialized.
				byte[] bytes	=	sa.getLobHandler().getBlobAsBytes(r, fieldName);
				if (r.wasNull())
				{
					m[index] = null;
				}
				else
				{
					Object mObj = getObjectFromBytes(bytes);
					m[index] = mObj;
				}
			}
		
		// The same array that was passed in is returned after one slot is filled, so callers can
		// keep reusing it across fields.
		return m;
	}
	/**
	 * set PreparedStatement's query by methods of PreparedStatement
	 *  with the numParameter that eqivalents to  
	 * numeric of the field with the value valueObj 
	 * @param pstmt PreparedStatement
	 * @param valueObj Object
	 * @param param int 
	 * @param dataType String
	 */
	public static void setDynamicParamToSelect(PreparedStatement pstmt,Object valueObj,int param,String dataType) throws SQLException
	{
		try
		{
			// valueObj is cast to the wrapper named by dataType. A mismatch throws
			// ClassCastException, which the catch below turns into an SQLException.
			if (dataType.equals("java.lang.Boolean"))	
			{
				if (valueObj  == null)
				{				
					pstmt.setNull (param,Types.INTEGER);	
				}
				else
				{		
					pstmt.setBoolean(param,((Boolean)valueObj).booleanValue());
				}		
			}
			else if (dataType.equals("java.lang.Byte"))	
			{
				if (valueObj  == null)
				{				
					pstmt.setNull (param,Types.BINARY);	
				}
				else
				{		
					pstmt.setByte(param,((Byte)valueObj).byteValue());
				}		
			}
			else if (dataType.equals("java.lang.Character"))	
			{
				if (valueObj  == null)
				{				
					pstmt.setNull (param,Types.CHAR);	
				}
				else
				{		
					// A Character is bound as a one-character string, matching the charAt(0) read
					// in getDynamicParameters.
					pstmt.setString(param,((Character)valueObj).toString());
				}		
			}
			/*--- Integer ---*/
			else if (dataType.equals("java.lang.Integer"))
			{
				if (valueObj  == null)
				{				
					pstmt.setNull (param,Types.INTEGER);	
				}
				else
				{		
					pstmt.setInt(param,((Integer)valueObj).intValue());
				}		
			}
			/*--- Long ---*/
			else if (dataType.equals("java.lang.Long"))
			{
				if (valueObj  == null)
				{				
					pstmt.setNull (param,Types.DOUBLE);	
				}
				else
				{		
					pstmt.setLong(param,((Long)valueObj).longValue());
				}		
			}
			/*--- Float ---*/
			else if (dataType.equals("java.lang.Float"))
			{
				if (valueObj  == null)
				{				
					pstmt.setNull (param,Types.FLOAT);	
				}
				else
				{		
					pstmt.setFloat(param,((Float)valueObj).floatValue());
				}		
			}
			/*--- Double ---*/
			else if (dataType.equals("java.lang.Double"))
			{
				if (valueObj  == null)
				{				
					pstmt.setNull (param,Types.DOUBLE);	
				}
				else
				{		
					pstmt.setDouble(param,((Double)valueObj).doubleValue());
				}		
			}
			/*--- Short ---*/
			else if (dataType.equals("java.lang.Short"))
			{
				if (valueObj  == null)
				{				
					pstmt.setNull (param,Types.SMALLINT);	
				}
				else
				{		
					pstmt.setShort(param,((Short)valueObj).shortValue());
				}		
			}
			/*--- String ---*/
			else if (dataType.equals("java.lang.String"))
			{
				if (valueObj  == null)
				{
					pstmt.setNull(param,Types.VARCHAR);	
				}
				else
				{
					pstmt.setString(param,(String)valueObj);
				}		
			}	
			else if (isEnum(dataType)){
				if (valueObj  == null)
				{
					pstmt.setNull(param,Types.VARCHAR);	
				}
				else{
					pstmt.setString(param,valueObj.toString());
				}
			}
			/*--- other types: matched by hash code ---*/
			else 
			{
				if (valueObj  == null)
				{
					pstmt.setNull(param,Types.INTEGER);	
				}
				else
				{
					// The parameter is the object's hashCode, so any two values with equal hash
					// codes bind the same int.
					pstmt.setInt(param,valueObj.hashCode());
				}		
			}
			
		} 
		catch (Exception e) {
			if (_logger.isLoggable(Level.SEVERE)){
				_logger.log(Level.SEVERE, "Internal Error", e);
			}
			// Every exception from the binding, including ClassCastException, is logged and
			// rethrown as an SQLException, with the original exception kept as its cause.
			SQLException sx =  new SQLException(e.getMessage());
		    sx.initCause(e);
		    throw sx;			
		}
	}

	/**
	 * Get EntryHolder from the current ResultSet row and the ClassName
	 * @param rs ResultSet
	 * @param className String
	 * @return EntryHolder
	 * @throws ClassNotFoundException 
	 */ 
	public static EntryHolder getEntry(JDBCStorageAdapter sa, ResultSet rs, String className, JSpaceEngine engine, Hashtable<KeyOfSADirectory, ValueOfSADirectory> directoryHash,  Map<String, XtnEntry> xtnIdHashTable) throws ClassNotFoundException, SQLException
	{
		long expTimeAsLong = 0;
		long sCN = 0;
		EntryHolder newEntry	=	null;	
		TypeTableEntry tte = engine.getTypeTableEntry(className);
		/* get the field's names by className from sa directory */
		String[] fieldsNames = directoryHash.get(new KeyOfSADirectory(className,1)).m_fieldsNames;		
		// Column names come from the directory entry keyed by (className, 1), and field types come
		// from the engine's type table. The two arrays are walked together in the loop below.
		String[] dataType	=	engine.getTypeTableEntry(className).m_FieldsTypes;
								
		newEntry = new EntryHolder();
															
		newEntry.m_ClassName	=	className;											 
		newEntry.m_UID			= 	rs.getString("UID_STR");
		// A NULL WRITE_XTN_ID means no write lock. Otherwise the owner is looked up in
		// xtnIdHashTable; an id missing from that table leaves the owner unset, although
		// TYPE_OF_WRITE_LOCK is still read.
		String writeXtnStr = rs.getString("WRITE_XTN_ID");
		if (rs.wasNull())
			newEntry.setWriteLockOwner(null);
		else
		{
			XtnEntry xtnEntry = xtnIdHashTable.get(writeXtnStr);
			if ( xtnEntry != null)
				newEntry.setWriteLockOwner(xtnEntry);
			newEntry.m_WriteLockOperation = rs.getInt("TYPE_OF_WRITE_LOCK");
		}
		expTimeAsLong	= 	rs.getLong("EXPIRATION_TIME");
		newEntry.m_ExpirationTime = expTimeAsLong;
		sCN = rs.getLong("SCN");
		newEntry.m_SCN	= sCN;
		
		// m_MaybeUnderXtn follows the resolved owner, so a transaction id missing from
		// xtnIdHashTable gives false.
		if (newEntry.getWriteLockTransaction() != null)
		    newEntry.m_MaybeUnderXtn = true;
		else
		    newEntry.m_MaybeUnderXtn = false;	
		
		newEntry.m_VersionID = rs.getInt("VERSION_ID");
		
		newEntry.m_Order = rs.getInt("ENT_ORDER");
		
		/* creates a Object[] of the data for Entry by the dataType and the values 	*/
		/* from fieldsNames; non-basic types occupy an extra column					*/
		int size	= dataType.length;	
		Object[] m	= new Object[size];
		// i indexes types and values and k indexes column names, and k advances once more for each
		// non-basic, non-enum field. For types [String, Date, Integer] and names [a, b, b2, c],
		// the reads are i=0 from a, i=1 from b with k skipping b2, and i=2 from c.
		for (int i=0, k=0; i<size; i++,k++)
		{		
			String fieldName = fieldsNames[k];
						
			m = getDynamicParameters(sa, rs,dataType[i],fieldName,m, i);
		
			if(!m_JavaToJDBC.containsKey(dataType[i]) && !isEnum(dataType[i]))	
				k++;	
		}
		if (tte != null)
			newEntry.m_ClassNumeration = tte.m_ClassNumeration;
		
		newEntry.m_FieldsValues	=   m; 
				
		return newEntry;
	}
	
 	/**
	 * Get NotifyTemplateHolder from the current ResultSet row
	 * @param rs ResultSet
	 * @param className String
	 * @return NotifyTemplateHolder
	 * @throws ClassNotFoundException 
	 * @throws IOException 
	 */ 
	public static NotifyTemplateHolder getTemplate(JDBCStorageAdapter sa, ResultSet rs,String className,int objectType, Hashtable<KeyOfSADirectory, ValueOfSADirectory> directoryHash, JSpaceEngine engine) throws ClassNotFoundException, SQLException, IOException
	{
		// Unlike getEntry, template rows also carry listener and event columns, and the field
		// columns come from the directory entry keyed by (className, objectType).
		TypeTableEntry tte = engine.getTypeTableEntry(className);
		
		NotifyTemplateHolder temp =	new NotifyTemplateHolder(); 
		String[] dataTypes	=	null;
		String[] fieldsFromDirectory = null;
		/* for MatchAll (object type 5) - fields are empty */
		if (objectType != 5)
		{
			/* fields from directory */
			KeyOfSADirectory templateKey = new KeyOfSADirectory(className,objectType);
			dataTypes	=  engine.getTypeTableEntry(templateKey.m_className).m_FieldsTypes;
			fieldsFromDirectory = directoryHash.get(templateKey).m_fieldsNames;
		}
		temp.m_ClassName = className;											 
		temp.m_UID 		= rs.getString("UID_STR");
		temp.m_ExpirationTime = rs.getLong("EXPIRATION_TIME");
		temp.m_SCN = rs.getLong("SCN");	
		temp.m_EventId = rs.getInt("EVENT_ID");
		temp.setSequenceNumber(rs.getInt("SEQUENCE_NUMBER"));
		temp.setNotifyType(rs.getInt("NOTIFY_TYPE"));
		
		byte[] reListener	= rs.getBytes("REMOTE_EVENT_LISTENER");
		// The listener bytes are deserialized without a wasNull check. The handback, by contrast,
		// is set to null when its column is NULL.
		temp.setREListener((RemoteEventListener)getObjectFromBytes(reListener));
		
		byte[] handBack	= rs.getBytes("HAND_BACK");
		if (!rs.wasNull())
			temp.setHandback((MarshalledObject)getObjectFromBytes(handBack));
		else
			temp.setHandback(null);
				
		temp.m_TemplateOperation = 6;

		// For object type 5 no field types or column names are loaded. m_FieldsValues stays unset
		// and the class name is cleared.
		if (objectType == 5)
		{
			temp.m_IsNull = true;
			temp.m_ClassName = null;
			temp.m_ClassNumeration = 0;
		}
		else
		{	
			temp.m_IsNull = false;
						
			int size	= dataTypes.length;	
			Object[] m	= new Object[size];
			// This is the same column-skipping walk as in getEntry: each non-basic, non-enum field
			// consumes two entries of fieldsFromDirectory.
			for ( int i=0,k=0; i<size; i++,k++)
			{     
				String fieldName = fieldsFromDirectory[k];
				m = getDynamicParameters(sa, rs,dataTypes[i],fieldName,m,i);
				if(!m_JavaToJDBC.containsKey(dataTypes[i]) && !isEnum(dataTypes[i]))	
					k++;
			}
			temp.m_FieldsValues = m;
		}
		// This runs for object type 5 too, so a found type table entry replaces the 0 assigned
		// above.
		if (tte != null)
			temp.m_ClassNumeration = tte.m_ClassNumeration;
				
		return temp;
	}	
	/**
	 * return if type is Enum
	 * 
	 */ 
	public static boolean isEnum(String type)
	{
		try
		{
			// Any type name that cannot be loaded returns false, which sends it to the blob branch
			// in getDynamicParameters. The class is loaded again on every call.
			Class c = ClassLoaderUtil.loadClass(type);
			return _Class.isEnum(c);
		}
		catch (ClassNotFoundException e)
		{
			return false;
		}
	}
	
}
