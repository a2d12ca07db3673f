/*
 * Steps through a result set handed in by the caller and returns the first column of each row,
 * read as bytes through the adapter's LOB handler and wrapped in a MarshObject, then null after
 * the last row. close closes the result set's statement, removes the iterator from the context's
 * iterator list and wakes threads blocked in waitForIterToClose; this iterator does not change
 * auto-commit.
 */
package com.torvelio.sadapter.GenericJDBC;

import com.torvelio.kernel.lrmi.MarshObject;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.core.sadapter.StorageAdapterContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Iterator over the serialized types read from the types table.
 */

public class SATypeTableIterator implements IJDBCStorageAdapterIterator
{
    public    StorageAdapterContext    m_context;                   
    private   ResultSet m_rs;
    private   boolean  m_closed;
    private JDBCStorageAdapter m_Sa;
    static private    Logger       _logger               = Logger.getLogger("com.mileren.persistent");
    
       
   /**
    * constructor
    */
    public SATypeTableIterator(StorageAdapterContext context,JDBCStorageAdapter sa, ResultSet rs) throws SAException
    {
        m_context = context; 
        // The caller's result set is read from its current position.
        m_rs            = rs;
        m_closed		  = false;
        m_Sa				 = sa;
    }
    
    public Object next() throws SAException	    
    {
        try
        {
            if(!m_rs.next())
                return null;

            // Column 1 is read through getLobHandler, so the adapter decides how the binary value
            // is fetched.
            byte[] bytes = m_Sa.getLobHandler().getBlobAsBytes(m_rs, 1);
            MarshObject answer = new MarshObject();
            // A fresh MarshObject is returned for each row.
            answer.setBytes(bytes); 
            return answer;
        } 
        catch (SQLException e)
        {
            throw new SAException(e);
        }
    }
    
    
    public void close() throws SAException
    {
        try
        { 
            // A second call does nothing.
            if (!m_closed)
            {
                // close current result set
                m_rs.getStatement().close();
                m_rs = null;
                
               ((JDBCStorageAdapterInternalContext)m_context.m_StorageAdapterInternalObject).m_IteratorsVector.remove(this);
                // Setting the flag and calling notifyAll under the monitor releases
                // waitForIterToClose.
                synchronized(this)
                {
                    m_closed = true;
                    notifyAll();
                }
                
                if ( _logger.isLoggable( Level.FINE ) ) 
                {
                    _logger.fine("Iterator closed ");
                }
            }
        }
        catch (SQLException e)
        {
            throw new SAException(e);
        }    
        
    }

    /**
     * Blocks until close runs; interrupts are swallowed and the wait repeats.
     */
    public void waitForIterToClose()
    { 
        synchronized(this)
        {
            if (!m_closed)
            {
                do
                {
                    try
                    {
                        wait();
                    } 
                    catch (InterruptedException ex){}
        
                }while (!m_closed);
          }
        }
    } 
}
