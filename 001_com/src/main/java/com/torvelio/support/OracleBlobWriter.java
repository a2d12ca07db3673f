/*
 * Binds a byte array to a PreparedStatement parameter as a temporary BLOB, reaching the driver's
 * BLOB class through reflection so that it is needed only at run time. init must run first: it
 * loads the class, reads its duration and read-write mode constants, and resolves the four methods
 * that setBlobAsBytes calls in turn.
 */
package com.torvelio.support;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class OracleBlobWriter extends BlobHandler
{
	private static final String GET_STREAM_METHOD ="getBinaryOutputStream";
	private static final String OPEN_METHOD ="open";
	private static final String CREATE_TEMPORARY_METHOD ="createTemporary";
	private static final String BLOB_CLASS_NAME="oracle.sql.BLOB";
	private static final String DURATION_CALL_FIELD="DURATION_CALL";
	private static final String MODE_READWRITE_FIELD="MODE_READWRITE";
	
	private int durationCall;
	private Class blobClass;
	private int modeReadWrite;
	private  Method createTemporaryMethod;
	private 	Method openMethod;  
	private 	Method getBinaryOutputStreamMethod;
	private  Method closeMethod;
	
	
	
	 /** {@inheritDoc} */
     public void setBlobAsBytes(PreparedStatement ps,int paramIndex, byte[] content) throws SQLException 
     {       
		 Connection connection = ps.getConnection();
		 try 
		 {
			   	// Calls the static createTemporary with the statement's own connection, false for
			   	// the cache flag, and the call duration.
			   	Blob blob = (Blob)createTemporaryMethod.invoke(null,new Object[] {connection, Boolean.valueOf(false), Integer.valueOf(durationCall) }); 
			   	openMethod.invoke(blob,new Object[]{Integer.valueOf(modeReadWrite)});
			   	OutputStream out = ( OutputStream)getBinaryOutputStreamMethod.invoke(blob,new Object[] {});
			   	out.write(content,0,content.length);
			   	out.flush();
			   	// The stream and then the LOB are closed before the LOB is bound to the parameter.
			   	out.close();
			   	closeMethod.invoke(blob,new Object[] {});
			   	ps.setBlob(paramIndex, blob);
			}
		 	catch (Exception e) 
		 	{
		 		// Any failure, reflective or I/O, is rethrown as an SQLException with the original
		 		// message in its text.
		 		throw new SQLException("Could not create Oracle LOB - " + e.getMessage());
		 	}
															
      }
      public void init() throws Exception 
      {
  		// Throws if the driver class can't be loaded; until init succeeds, the method fields stay
  		// null.
  		blobClass = ClassLoaderUtil.loadClass(BLOB_CLASS_NAME);
  		durationCall = blobClass.getField(DURATION_CALL_FIELD).getInt(null);
  		modeReadWrite = blobClass.getField(MODE_READWRITE_FIELD).getInt(null);
  		
  		createTemporaryMethod= blobClass.getMethod(CREATE_TEMPORARY_METHOD,new Class[]{ Connection.class,boolean.class,int.class	});
  		openMethod= blobClass.getMethod(OPEN_METHOD,new Class[]{int.class});
  		getBinaryOutputStreamMethod= blobClass.getMethod(GET_STREAM_METHOD,(Class[]) null);
  		closeMethod= blobClass.getMethod( "close",(Class[]) null);
  		
      }
}
