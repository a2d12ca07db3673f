/*
 * Walks a JDBC result set and returns the BLOB in column 1 of each row as a MarshObject, reading
 * it through the adapter's LOB handler. close releases the statement and removes the iterator from
 * the ConnectionHolder kept in the owner's extra field. It also wakes any thread blocked in
 * waitForIterToClose, which lets other code wait until an open iterator is done.
 */
package com.torvelio.support;

import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.lrmi.MarshObject;
import com.torvelio.sadapter.GenericJDBC.IJDBCStorageAdapterIterator;
import com.torvelio.sadapter.GenericJDBC.JDBCStorageAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * JDBC iterator that returns the BLOB column of each result row
 * wrapped in a MarshObject.
 */
public class JdbcBlobIterator implements IJDBCStorageAdapterIterator
{

	private ValueHolder owner;
	private ResultSet resultSet;
    private boolean closed;

    private JDBCStorageAdapter adapter;
    
	/** 
	 * Logger for this class.
	 */	
	private static Logger logger = Logger.getLogger("com.mileren.persistent");	
	
	public JdbcBlobIterator(ValueHolder owner, JDBCStorageAdapter adapter, ResultSet resultSet) throws SAException
	{
        this.owner = owner;
        this.resultSet = resultSet;
        closed = false;
        this.adapter = adapter;
        ConnectionHolder cwh =
            (ConnectionHolder) this.owner.extra;
	}
	
	public Object next() throws SAException
	{
	    try
        {
	        // Returns null once the rows are exhausted, so callers stop on null rather than on an
	        // exception.
	        if (!resultSet.next())
                return null;
            
            byte[] byteArray = adapter.getLobHandler().getBlobAsBytes(resultSet, 1);
            
            MarshObject mo = new MarshObject();
            mo.setBytes(byteArray);
            return mo;
        }
        catch ( SQLException ex )
        {
            String errorMsg = "Catch exception during traveling with Iterator of StorageAdaptorTxnTable.";
            if ( logger.isLoggable( Level.SEVERE ) )
                logger.log( Level.SEVERE, errorMsg, ex );
            
            throw new SAException( errorMsg, ex );
        }
	}

	public void close() throws SAException
	{
		try
		{
			// Calls after the first one do nothing, since the statement is already closed and the
			// holder entry already removed.
			if (!closed)
			{
	            resultSet.getStatement().close();
				resultSet = null;
				ConnectionHolder cwh =
					(ConnectionHolder) owner.extra;
				cwh.openIterators.remove(this);
				synchronized (this)
				{
					// The flag is set under this object's monitor, the same one waitForIterToClose
					// waits on, so a waiter cannot check the flag and then miss the notify.
					closed = true;
					// wake up threads that wait for iterator
					notifyAll();
				}
				if (logger.isLoggable(Level.FINE))
    	       		logger.fine("Iterator closed ");
			}
		}
		catch (SQLException e)
		{
			throw new SAException(e);
		}
	}
	
	public void waitForIterToClose()
	{
		synchronized (this)
		{
			while (!closed)
			{
				try
				{
					wait();
				}
				catch (InterruptedException e)
				{
					// ignore this - will exit if closed
				}
			}
		}
	}


}
