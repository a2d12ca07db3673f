package com.torvelio.jca;

import com.mileren.events.DataEventSession;
import com.mileren.events.EventSessionConfig;
import com.mileren.events.EventSessionFactory;
import com.mileren.events.NotifyActionType;
import com.torvelio.core.IJSpace;
import com.torvelio.core.LeaseContext;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;

import java.rmi.RemoteException;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;
import javax.resource.cci.ResourceWarning;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

/**
 * @see javax.resource.cci.Interaction
 */
public class JSInteraction implements Interaction
{
   private final GSConnection connection ;
   
   // function names:
   public static final String TAKE_OPERATION = "TAKE" ;
   public static final String NOTIFY_OPERATION = "NOTIFY" ;
   public static final String WRITE_OPERATION = "WRITE" ;
   public static final String READ_OPERATION = "READ" ;
   public static final String SNAPSHOT_OPERATION = "SNAPSHOT" ;
   public static final String CLEAR_OPERATION = "CLEAR" ;
   public static final String CLEAN_OPERATION = "CLEAN" ;
   public static final String COUNT_OPERATION = "COUNT" ;
   public static final String INSTANCE_COUNT_OPERATION = "INSTANCE_COUNT" ;
   
   /**
    * Error code of the ResourceException returned by this class' methods
    * when a TransactionException occurs.
    */
   public static final String EXCEPTIONTYPE_TX = "EXCEPTIONTYPE_TX";
   
   /**
    * Error code of the ResourceException returned by this class' methods
    * when a RemoteException occurs.
    */
   public static final String EXCEPTIONTYPE_REMOTEEXCEPTION = "EXCEPTIONTYPE_REMOTEEXCEPTION";
   
   /*-------------------------JSInteraction CONSTRUCTOR-----------------------------
    * Parameters: connection - the GSConnection (MileRen Connection) which this 
    * 			   Interaction will be associated with.
    * -------------------------------------------------------------------------------*/
   public JSInteraction(GSConnection connection) {
   // Every operation reaches the space through this connection's managed connection, so the
   // interaction holds no state of its own.
   this.connection = connection ;
   } 
   
   public void clearWarnings() throws ResourceException
   {
   // Note: MileRen does not support any warnings at this point.   
   }
   
   public ResourceWarning getWarnings() throws ResourceException
   {   
      // Note: MileRen does not support any warnings at this point.
   return null ;
   }

   public String getSpaceURL() throws ResourceException
   { 
   GSManagedConnection gmc = getGSConnection().getManagedConnection() ;
   // The URL comes from the managed connection behind the current GSConnection, not from this
   // interaction.
   return gmc.getJavaSpaceURL();
   }
   
   /*-----------------------------------close()--------------------------------------
    * Does nothing: this Interaction holds no resources of its own, and the 
    * connection is not touched.
    * -------------------------------------------------------------------------------*/
   public void close() throws ResourceException
   {
   }

   
   /**
    * Execute the function <code>ispec.FunctionName</code>.
    * If ispec.FunctionName = WRITE_OPERATION, writes the pojo to the space
    * If ispec.FunctionName = READ_OPERATION, reads a matching pojo from the space
    * If ispec.FunctionName = SNAPSHOT_OPERATION, takes a snapshot of the pojo
    * If ispec.FunctionName = NOTIFY_OPERATION, registers the listener for matching writes
    * if ispec.FunctionName = TAKE_OPERATION, takes a matching pojo from the space
    * If ispec.FunctionName = CLEAN_OPERATION, cleans the space
    * If ispec.FunctionName = COUNT_OPERATION, counts the matching entries
    * If ispec.FunctionName = CLEAR_OPERATION, clears the matching entries
    * 
    * @param ispec - the {@link InteractionSpec} 
    * @param pojo - the input record
    * @return the result Record, if received. Record may be null if the function <code>ispec.getFunctionName()</code>
    * does not return results.
    * @throws ResourceException
    */
   public Record execute(InteractionSpec ispec, Record pojo) throws ResourceException
   {
   GSManagedConnection.log("JSInteraction:execute(), the InteractionSpec:" + ispec + ", record:" + pojo);
   
   // check the validity of ispec
   if (!(ispec instanceof GSInteractionSpec))
      throw new IllegalArgumentException("You must use a GSInteractionSpec! " + ispec );
   
   // check the validity of pojo
   if (!(pojo instanceof GSRecordPojo))
      throw new IllegalArgumentException("You must use a GSRecordPojo! " + pojo );

   // Build the received spec and pojo
   GSInteractionSpec gsis = (GSInteractionSpec)ispec;
   GSRecordPojo gspojo = (GSRecordPojo) pojo;
   
   // handle the appropriate function
   GSManagedConnection.log("JSInteraction:execute(" + gsis.getFunctionName() + ")");
   // A null function name makes this equals() call throw NullPointerException. Each branch returns
   // a fresh GSRecordPojo with only the field for that operation set.
   if (gsis.getFunctionName().equals(WRITE_OPERATION))
      {
      // The timeout is passed to the space unchanged. The record returned carries only the lease
      // of the written object.
      LeaseContext lease = write(gspojo.getPojo(),gspojo.getTimeout());
      
      // handle return value
      GSRecordPojo recordPojo = new GSRecordPojo() ;
      recordPojo.setLease(lease);
      return recordPojo ;
      }
   else
   if (gsis.getFunctionName().equals(READ_OPERATION))
      {
   	  // Read, take and write all use their isTx = true overloads here, so they join the
   	  // connection's current transaction when it exists.
   	  Object result = read(gspojo.getPojo(),gspojo.getTimeout());
      
      // handle return value
      GSRecordPojo recordPojo = new GSRecordPojo() ;
      recordPojo.setPojo(result);
   	  return recordPojo ;
      }
   else
   if (gsis.getFunctionName().equals(SNAPSHOT_OPERATION))
      {
   	  Object result = snapshot(gspojo.getPojo());
      
      // handle return value
      GSRecordPojo recordPojo = new GSRecordPojo() ;
      recordPojo.setPojo(result);
   	  return recordPojo ;
      }
   else
   if (gsis.getFunctionName().equals(NOTIFY_OPERATION))
   {
   	  // The record's listener is required here; the timeout in the record is not used for notify.
   	  EventRegistration evreg = notify(gspojo.getPojo(),gspojo.getListener());
   	  
      // handle return value
      GSRecordPojo recordPojo = new GSRecordPojo() ;
      recordPojo.setEventRegistration(evreg);
   	  return recordPojo;
   }
   else   
   if (gsis.getFunctionName().equals(TAKE_OPERATION))
      {
      Object result = take(gspojo.getPojo(),gspojo.getTimeout());
      
      // handle return value
      GSRecordPojo recordPojo = new GSRecordPojo() ;
      recordPojo.setPojo(result);
   	  return recordPojo ;
      }
   else
   if (gsis.getFunctionName().equals(CLEAN_OPERATION))
   {
   	  // CLEAN and CLEAR produce no result, so execute() returns null for them rather than an empty
   	  // record.
   	  clean();
   	  return null;
   }
   else
   if (gsis.getFunctionName().equals(COUNT_OPERATION))
   {
   	  // Counts under the current transaction, so COUNT fails when the connection holds no
   	  // transaction.
   	  int pojocount = count(gspojo.getPojo());
   	  
      // handle return value
      GSRecordPojo recordPojo = new GSRecordPojo() ;
      recordPojo.setCount(pojocount);
   	  return recordPojo;
   }
   else
   if (gsis.getFunctionName().equals(CLEAR_OPERATION))
   {
   	  clear(gspojo.getPojo());
   	  return null;
   }
   else
   throw new IllegalArgumentException("Invalid function name: should be " +
   		   "TAKE, WRITE, READ , NOTIFY ,  CLEAR , or CLEAN");
   }

   /**
    * Only the Record-returning execute() is supported; this variant always throws.
    */
   public boolean execute(InteractionSpec spec, Record input, Record output)
      throws ResourceException
   { throw new ResourceException("You can only use the execute method that returns a Record"); }

   /**
    * Returns the connection passed to the constructor.
    */
   public Connection getConnection()
   { return connection ; }
   
   /*---------------------------------take()---------------------------------------
    * This method performs the take using the template given within the current
    * transaction.
    * Returns the taken entry. Throws ResourceException if failed. 
    * -------------------------------------------------------------------------------*/
   public Object take(Object tmpl, long timeout) throws ResourceException {
   // Defaults to transactional mode; see the three-argument overload for what happens when no
   // transaction exists.
   return take(tmpl,true,timeout);
   }
   
   /*---------------------------------take()---------------------------------------
    * This method performs the take using the template given.
    * If isTx = true, tries a take within Transaction.
    * If isTx = false, tries a take without a transaction.
    * Returns the taken entity. Throws ResourceException if failed. 
    * -------------------------------------------------------------------------------*/
   public Object take(Object tmpl, boolean isTx, long timeout) throws ResourceException {
   GSManagedConnection.log("JSInteraction:take()");
   Object entry=null;

   // get the connection objects
   GSManagedConnection gmc = connection.getManagedConnection() ;
   
   try {
   	// The transaction is looked up on each call, so an interaction follows whatever transaction
   	// its connection holds at that moment.
   	Transaction.Created jiniTx = null;
	// isTx only asks for the current transaction. If the managed connection holds none, the take
	// below runs with a null transaction instead of failing.
	if (isTx) jiniTx = gmc.getJiniTx() ;
	IJSpace jsproxy = gmc.getSpace();
   	if (jiniTx == null)
       {
   		entry = jsproxy.take(tmpl,null,timeout);
       }
   	else
       {
    	entry = jsproxy.take(tmpl,jiniTx.transaction,timeout);
       }
   } catch (Exception e) {
       throw handleException(e,"take",gmc);
   }
   
   return entry;
   } // end of take(Object tmpl, boolean isTx) 
   
   public Object takeIfExists(Object tmpl, long timeout) throws ResourceException {
   return takeIfExists(tmpl,true,timeout);
   }
   
   /*------------------------takeIfExists()---------------------------------------
    * This method performs the takeIfExists using the template given.
    * If isTx = true, tries a takeIfExists within Transaction.
    * If isTx = false, tries a takeIfExists without a transaction.
    * Returns the taken entity. Throws ResourceException if failed. 
    * -------------------------------------------------------------------------------*/
   public Object takeIfExists(Object tmpl, boolean isTx, long timeout) throws ResourceException {
   GSManagedConnection.log("JSInteraction:takeIfExists(), the pojo is: " + tmpl + ", isTx: " + isTx);
   Object entry=null;

   // get the connection objects
   GSManagedConnection gmc = connection.getManagedConnection() ;
   
   try {
   	Transaction.Created jiniTx = null;
	// Same fallback as take(): with no current transaction, takeIfExists runs with a null
	// transaction.
	if (isTx) jiniTx = gmc.getJiniTx() ;
	IJSpace jsproxy = gmc.getSpace();
   	if (jiniTx == null)
       {
   		entry = jsproxy.takeIfExists(tmpl,null,timeout);
       }
   	else
       {
    	entry = jsproxy.takeIfExists(tmpl,jiniTx.transaction,timeout);
       }
   } catch (Exception e) {
       throw handleException(e,"takeIfExists",gmc);
   }
   
   return entry;
   } // end of takeIfExists(Object tmpl, boolean isTx) 
   
   public Object read(Object tmpl, long timeout) throws ResourceException {
   return read(tmpl,true,timeout);
   }
   
   /*-----------------------------read()--------------------------------------------
    * This method performs the read using the template given.
    * If (isTx == false), does a plain read (no transaction).
    * Returns the read entry. Throws ResourceException if failed. 
    * -------------------------------------------------------------------------------*/
   public Object read(Object tmpl, boolean isTx, long timeout) throws ResourceException {
   GSManagedConnection.log("JSInteraction:read(), the pojo is: " + tmpl + ", isTx is: " + isTx);
   Object entry=null;

   // get the connection objects
   GSManagedConnection gmc = connection.getManagedConnection() ;
   
   try {
   	Transaction.Created jiniTx = null;
	// Same fallback as take(): with no current transaction, the read runs with a null transaction.
	if (isTx) jiniTx = gmc.getJiniTx() ;
	IJSpace jsproxy = gmc.getSpace();
   	if (jiniTx == null) // read if no transaction
   	   entry = jsproxy.read(tmpl,null,timeout);
   	else
       entry = jsproxy.read(tmpl,jiniTx.transaction,timeout);
   } catch (Exception e) {
       throw handleException(e,"read",gmc);
   }
   
   return entry;
   } // end of read(Object tmpl, boolean isTx) 
   
   public Object readIfExists(Object tmpl, long timeout) throws ResourceException {
   return readIfExists(tmpl,true,timeout);
   }
   
   /*-----------------------------readIfExists()--------------------------------------------
    * This method performs the readIfExists using the template given.
    * If (isTx == true), reads the entity only if exists within transaction.
    * Returns the readIfExists entry. Throws ResourceException if failed. 
    * -------------------------------------------------------------------------------*/
   public Object readIfExists(Object tmpl, boolean isTx, long timeout) throws ResourceException {
   GSManagedConnection.log("JSInteraction:readIfExists(), the pojo is: " + tmpl + ", isTx: " + isTx);
   Object entry=null;

   // get the connection objects
   GSManagedConnection gmc = connection.getManagedConnection() ;
   
   try {
   	Transaction.Created jiniTx = null;
	// Same fallback as take(): with no current transaction, readIfExists runs with a null
	// transaction.
	if (isTx) jiniTx = gmc.getJiniTx() ;
	IJSpace jsproxy = gmc.getSpace();
   	if (jiniTx == null) // read if no transaction
   	   entry = jsproxy.readIfExists(tmpl,null,timeout);
   	else
       entry = jsproxy.readIfExists(tmpl,jiniTx.transaction,timeout);
   } catch (Exception e) {
       throw handleException(e,"readIfExists",gmc);
   }
   
   return entry;
   } // end of readIfExists(Object tmpl, boolean isTx) 
   
   /*-----------------------------snapshot()-----------------------------------------
    * This method performs the snapshot using the template given.
    * Returns the snapshot. Throws ResourceException if failed. 
    * -------------------------------------------------------------------------------*/
   public Object snapshot(Object pojo) throws ResourceException {
   Object entry=null;

   // get the connection objects
   GSManagedConnection gmc = connection.getManagedConnection() ;
   
   // The snapshot is never taken under a transaction, whatever the connection holds.
   try {
   	IJSpace jsproxy = gmc.getSpace();
	entry = jsproxy.snapshot(pojo);
   } catch (Exception e) {
       throw handleException(e,"snapshot",gmc);
   }
   
   return entry;
   }
   
   public LeaseContext write(Object pojo, long timeout) throws ResourceException 
   { return write(pojo,true,timeout); }
   
   /*------------------------------------write()-------------------------------------
    * This method performs the write using the pojo given.
    * Returns the LeaseContext of the written entity. Throws ResourceException if 
    * failed.
    *    -------------------------------------------------------------------------------*/
   public LeaseContext write(Object pojo, boolean isTx, long timeout) throws ResourceException 
   {
   GSManagedConnection.log("JSInteraction:write(), the pojo is: " + pojo + ", isTx: " + isTx);
   LeaseContext lease = null ;
   
   // get the connection objects
   GSManagedConnection gmc = connection.getManagedConnection() ;
   
   try {
   	Transaction.Created jiniTx = null;
	// Same fallback as take(): with no current transaction, the write runs with a null
	// transaction.
	if (isTx) jiniTx = gmc.getJiniTx() ;
	IJSpace jsproxy = gmc.getSpace();
   	if (jiniTx == null)
   	    lease = jsproxy.write(pojo,null,timeout);
   	else
   	    lease = jsproxy.write(pojo,jiniTx.transaction,timeout);
   } catch (Exception e) {
       throw handleException(e,"write",gmc);
   }
   
   return lease;
   } // end of write()
   
   /*------------------------------------notify()-------------------------------------
    * This method registers a notification for Write 
    * operations on this space and delivers a notification to the RemoteEventListener.
    * (Using a FIFO data event session)
    * @param tmpl the template object to be matched
    * @param listener the {@link RemoteEventListener} that will be notified in case of 
    * a matching write operation.
    * @return the EventRegistration
    * -------------------------------------------------------------------------------*/
   public EventRegistration notify(Object tmpl, RemoteEventListener listener)
   		   throws ResourceException {
   GSManagedConnection.log("JSInteraction:notify(), the pojo is:" + tmpl + ", RemoteEventListener is:" + listener);
   EventRegistration reg = null ;
   
   // get the connection objects
   GSManagedConnection gmc = connection.getManagedConnection() ;
   
   try {
	IJSpace jsproxy = gmc.getSpace();
    EventSessionFactory factory = EventSessionFactory.getFactory(jsproxy);
    EventSessionConfig config = new EventSessionConfig();
    // The session delivers events in FIFO order. Each call builds its own session, and the
    // listener is registered with a Long.MAX_VALUE lease and only for write notifications.
    config.setFifo(true);
    DataEventSession session = factory.newDataEventSession(config, null);
    // The two nulls are the transaction and handback; the registration is therefore not bound to
    // the current transaction.
    reg = session.addListener(tmpl,listener,Long.MAX_VALUE,null,null,NotifyActionType.NOTIFY_WRITE);
       
   } catch (Exception e) {
       throw handleException(e,"notify",gmc);
   }
   
   return reg;
   } // end of notify()
   
	/** returns the GSConnection */
   protected GSConnection getGSConnection() {
   return connection ;
   }
   
   /**-------------------------------clean()--------------------------------
    * Cleans the space through the space proxy.
    * -----------------------------------------------------------------------*/
   public void clean() throws ResourceException   {
   	GSManagedConnection gmc = getGSConnection().getManagedConnection() ;
   	IJSpace jsproxy = gmc.getSpace() ;
   	
   	try {
   		// Clean never runs under a transaction, whatever the connection holds.
   		jsproxy.clean();
   	} catch (Exception e) {
   		throw handleException(e,"clean",gmc);
   	}
   	
   }  
   
   /**-------------------------------clear()--------------------------------
    * Clears the entries matching the template, under the current transaction.
    * -----------------------------------------------------------------------*/
   public void clear(Object template) throws ResourceException   {
   	// Defaults to transactional mode, falling back to no transaction when none is present.
   	clear(template,true);
   }  
   
   /**-------------------------------clear()--------------------------------
    * Clears the entries matching the template.
    * If isTx is true, clears under the current transaction (if any);
    * otherwise clears without a transaction.
    * -----------------------------------------------------------------------*/
   public void clear(Object template, boolean isTx) throws ResourceException   {
   	GSManagedConnection gmc = getGSConnection().getManagedConnection() ;
   	IJSpace jsproxy = gmc.getSpace() ;
   	
   	try {
   		Transaction.Created jiniTx = null;
   		// With isTx true but no current transaction, entries are cleared with a null transaction.
   		if (isTx) 	jiniTx = gmc.getJiniTx() ;
   		if (jiniTx == null)
   		    jsproxy.clear(template,null);
   		else
   		    jsproxy.clear(template,jiniTx.transaction);
   	} catch (Exception e) {
   		throw handleException(e,"clear",gmc);
   	}
   	
   }  
   
   public int count(Object template) throws ResourceException   {
   // Defaults to transactional mode, so this overload fails when the connection holds no
   // transaction.
   return count(template,true);
   }  
   
   /**-------------------------------count()------------------------------------------------
    * Returns the number of entries matching the template.
    * If isTx is true, the operation will count under the current transaction, and fails
    * if there is none. If false, regular count() will be performed.
    * --------------------------------------------------------------------------------------*/
   public int count(Object template, boolean isTx) throws ResourceException   {
   GSManagedConnection.log("JSInteraction:count(), the pojo is:" + template + ", isTx is:" + isTx);
   	GSManagedConnection gmc = getGSConnection().getManagedConnection() ;
   	IJSpace jsproxy = gmc.getSpace() ;
   	int count = 0;
   	
   	try {
   		Transaction.Created jiniTx = null;
   		// Unlike read, take, write and clear, count with isTx = true refuses to fall back to a
   		// non-transactional count when no transaction is present.
   		if (isTx)    {
   			jiniTx = gmc.getJiniTx() ;
   			if (jiniTx == null)
		   		throw handleException(new TransactionException("Transaction cannot be NULL."),"count",gmc);
   			count = jsproxy.count(template,jiniTx.transaction);
   		}
   		else
   			count = jsproxy.count(template,null);
   		
   	} catch (Exception e) {
   		throw handleException(e,"count",gmc);
   	}

   return count;
   }  

   /**
    * Get an interface to perform IRemoteJSpaceAdmin administration
    * @return IRemoteJSpaceAdmin
    * @throws ResourceException
    */
   public IRemoteJSpaceAdmin getSpaceAdmin() throws ResourceException
   {
   GSManagedConnection gmc =
   getGSConnection().getManagedConnection() ;
   
   try {
        IJSpace jsproxy = gmc.getSpace() ;
        // The object returned by getAdmin() is cast, so a ClassCastException here ends in the
        // RuntimeException branch of handleException and reports a connection error.
        return (IRemoteJSpaceAdmin)jsproxy.getAdmin();
   }
   catch (Exception e) {
       throw handleException(e,"getAdmin",gmc);
   }
   }

   /** @see IJSpace#isSecured() */
   public boolean isSecured() 
   throws ResourceException
   {
   	GSManagedConnection gmc =
   	getGSConnection().getManagedConnection() ;

   	try {
   		IJSpace jsproxy = gmc.getSpace() ;
   		return jsproxy.isSecured();
   	}
   	catch (Exception e) {
   		throw handleException(e,"isSecured",gmc);
   	}
   }
      
   // *************************** HELPER METHODS ****************************
   /**------------------------------handleException()-----------------------------------
    * Handles the result Exception from a specific function (op).
    * First, catches the type of exception.
    * Then, creates a ResourceException, as required from this Interaction.
    * @return ResourceException (I create, but the user throws it.)
    * For a RuntimeException, also reports a connection error on the 
    * GSManagedConnection used.
    * 
    * NOTE: 
    * MileRen - Exception handling in JCA:
    * Send back ResourceException always, with different strings.
    * 
    * NOTE: the throwing of the ResourceException will be pushed
    * to the connection handle or eventually to the application
    * @param ex The Exception
    * @param op The function name in which the Exception happened
    * @param gmc The GSManagedConnection used
    * @throws ResourceException
    * ---------------------------------------------------------------------------------*/
   protected ResourceException handleException(Exception ex, String op, GSManagedConnection gmc) throws ResourceException  {
   	
	   // TransactionException and RemoteException are checked exceptions, so they can never reach
	   // the RuntimeException branch. Only a RuntimeException reports a connection error to the
	   // managed connection. Transactional and remote failures leave that connection untouched.
	   if (ex instanceof TransactionException) 	{
   		TransactionException e = (TransactionException)ex;
   		return new ResourceException("TransactionException in "+op+" - "+e,EXCEPTIONTYPE_TX);
	   }
	   if (ex instanceof RemoteException)  {
   		RemoteException e = (RemoteException)ex;
   		return new ResourceException("RemoteException in "+op+" - "+e,EXCEPTIONTYPE_REMOTEEXCEPTION);
	   } 
	   if (ex instanceof RuntimeException) {
   		RuntimeException re = (RuntimeException)ex;
   		// Reports the failure to the managed connection before the wrapped exception is returned.
   		// Callers then throw what this method returns, which is why every call site reads "throw
   		// handleException(...)".
   		gmc.connectionErrorOccurred(re);
   		return new ResourceException("RuntimeException in:" + op + " - " + re);
	   }
   	
	   // Any other exception is returned as a simple ResourceException
	   // carrying the message of the original exception.
	   else {
   			// This ResourceException carries only the original message, with no operation name and
   			// no error code, so callers cannot tell it apart by getErrorCode().
   			return new ResourceException(ex.getMessage());
	   }
    
   } // end of handleException()
   
   
   
}
