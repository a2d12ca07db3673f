/*
 * Walks a ResultSet of transaction-table rows. Each next() call reads the row's first column as a
 * blob and wraps it in a MarshObject, and null is returned once the rows run out. close() closes
 * the result set's statement, removes this iterator from the internal context's m_IteratorsVector,
 * and then sets m_closed under this object's monitor, waking any thread blocked in
 * waitForIterToClose.
 */
package com.torvelio.sadapter.GenericJDBC;

import com.torvelio.kernel.lrmi.MarshObject;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.core.sadapter.StorageAdapterContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SAXtnTableIterator implements IJDBCStorageAdapterIterator {
	
	   /** 
	    The parent Space context
	    */ 
	    	    
	    private StorageAdapterContext		m_context;
	    
		private java.sql.ResultSet		  m_rs;
	    private boolean			              m_closed;
	    private JDBCStorageAdapter			   m_Sa;	    
	    /**	the logger for the StorageAdapter	*/		
		private static Logger _logger = Logger.getLogger("com.mileren.persistent");
		
	    /*------------------------------------------------------------------------------------*/

		/**
		 * constructor
		 */
	    public SAXtnTableIterator(StorageAdapterContext context, JDBCStorageAdapter sa, ResultSet rs) throws SAException		    	    	    	   
	    {
	        m_context 			= context;
			m_rs 				= rs;
	        m_closed  			= false;
			
			m_Sa				= sa;
			
	       	JDBCStorageAdapterInternalContext ic=(JDBCStorageAdapterInternalContext)m_context.m_StorageAdapterInternalObject;
	    }
	    /*------------------------------------------------------------------------------------*/

	    /**
	     * Implemented IIterator.next of the IJDBCStorageAdapterIterator interface
	     */
	    public Object next() throws SAException	    
	    {        
			String msg = "Catch exception during traveling with Iterator of StorageAdaptorTxnTable.";
			
			try
	    	{    	
				// The end of the rows is signalled by returning null, not by an exception.
				if (!m_rs.next())
					return null;
				
				MarshObject answer	= null;
				
		    	// The blob is read by column index 1, so the query that built the result set must
		    	// select it first.
		    	byte[] bytes = m_Sa.getLobHandler().getBlobAsBytes(m_rs, 1);
								
				answer = new MarshObject();
				answer.setBytes(bytes);
				return answer;
	    	}
	        catch (SQLException e) 
	        {
				if (_logger.isLoggable(Level.SEVERE)){
					_logger.log(Level.SEVERE, msg,e);
				}
	            throw new SAException(msg, e);
			}        
			
	    }
	    /**
	     * Implemented IIterator.terminate of the IJDBCStorageAdapterIterator interface
	     */
	    public void close() throws SAException
	    {
	    	try
	    	{
	    		
	            if (!m_closed) 
	            {
					// Closing the owning Statement also closes its ResultSet under JDBC rules.
					m_rs.getStatement().close();
	    			m_rs = null;
	    			
	    			JDBCStorageAdapterInternalContext ic = (JDBCStorageAdapterInternalContext)m_context.m_StorageAdapterInternalObject;
	    			ic.m_IteratorsVector.remove(this);
	    			
	                // m_closed is set and waiters are notified on the same monitor that
	                // waitForIterToClose waits on.
	                synchronized (this) {
						m_closed = true;
						this.notifyAll();
					}
		    		
					if (_logger.isLoggable(Level.FINE)){
						_logger.fine("Iterator closed ");
					}
	    		}
	    	}
	    	catch (SQLException e) 
	        {
	    		throw new SAException(e);
			}        
	    }
	    
	    public void waitForIterToClose() {
	        synchronized (this) {
				// The loop rechecks m_closed after every wakeup, and an InterruptedException just
				// continues the wait.
				while (!m_closed) {
					try {
						this.wait();
					} catch (InterruptedException ex) {
					}
				}
			}
		}
}
