/*
 * Walks a list of SQL queries one after another, turning each row into an entry or template holder
 * through SAUtilities, and returns null once every query is exhausted. m_vectorOfResults and
 * m_valuesVector are read in parallel: the index m_currentString picks both the SQL text and the
 * ValueOfSADirectory that describes the rows it returns. The constructor saves the connection's
 * auto-commit mode and turns it off. close restores that mode, closes the open statement, removes
 * the iterator from the context's iterator list and wakes any thread blocked in
 * waitForIterToClose. Callers therefore need close after iterating to get the saved auto-commit
 * mode back.
 */
package com.torvelio.sadapter.GenericJDBC;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.JSpaceEngine;
import com.torvelio.core.XtnEntry;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.core.sadapter.StorageAdapterContext;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements IJDBCStorageAdapterIterator and returns expired entries iterator
 */

public class SAExpiredEntriesIter implements IJDBCStorageAdapterIterator
{
    /**
     * Gives access to the shared connection through its internal object, cast to
     * JDBCStorageAdapterInternalContext wherever it is used.
     */
    private    StorageAdapterContext  m_context;
    private    JSpaceEngine m_engine;
    public         Hashtable        m_DirectoryHash; 
    public         Map<String,XtnEntry>      m_XtnIdHashTable;
    /**
     * Index of the query being read, shared by m_vectorOfResults and m_valuesVector; it starts at
     * 0 and only grows.
     */
    private    int  m_currentString;
    /**
     * SQL strings, run in order.
     */
    private    Vector       m_vectorOfResults;
    /**
     * One ValueOfSADirectory per query, at the same index as its SQL string.
     */
    private    Vector       m_valuesVector;
    /**
     * Null before the first query runs and after a query's rows are used up.
     */
    private    ResultSet m_rs;
    /**
     * Written only inside synchronized(this) in close; waitForIterToClose waits for it to turn
     * true.
     */
    private    boolean      m_closed;
    /**
     * Auto-commit mode found on the connection before this iterator changed it.
     */
    private    boolean      m_OriginalAutoCommitMode;
    private JDBCStorageAdapter m_Sa;
    static private    Logger       _logger               = Logger.getLogger("com.mileren.persistent");


    /**
     * constructor
     */

          
    public SAExpiredEntriesIter(StorageAdapterContext context,JSpaceEngine engine,JDBCStorageAdapter sa,Vector vectorOfResults,Vector valuesVector,Hashtable DirectoryHash,Map<String,XtnEntry> XtnIdHashTable) throws SAException
    {
        m_context = context;
        m_engine = engine;
        m_vectorOfResults = vectorOfResults;
        m_valuesVector = valuesVector;
        m_DirectoryHash = DirectoryHash;
        m_XtnIdHashTable = XtnIdHashTable;
        m_closed		  = false;
        m_Sa   = sa;
        JDBCStorageAdapterInternalContext jdbcAdapterInternalContext = (JDBCStorageAdapterInternalContext)m_context.m_StorageAdapterInternalObject;
   
        try 
        {
            // The mode is saved before it is disabled so that close can put the connection back as
            // it found it.
            m_OriginalAutoCommitMode = jdbcAdapterInternalContext.m_ConnectionToStorageAdapter.getAutoCommit(); 
            jdbcAdapterInternalContext.m_ConnectionToStorageAdapter.setAutoCommit(false);  
        }
        catch(SQLException ex)
        {
            throw new SAException(ex);
        }        
    }
    
    
     /**
     * get next object from Iterator
     */
    public Object next() throws SAException	    
    {
        try
        {

            // The cursor is advanced before decoding so that getObject reads the row just reached;
            // false means every query is exhausted.
            if ( !checkIfNext() )
            {
                return null;    
            }
            EntryHolder entry =  getObject();

            return entry;
            
        } 
        catch (IOException e)
        {
            throw new SAException(e);
        } 
        catch (ClassNotFoundException e)
        {
            throw new SAException(e);
        }
        catch (SQLException e)
        {
            throw new SAException(e);
        }
    }
    
  

    /**
     * Closes the iterator and restores the original auto-commit mode.
     */
     public void close() throws SAException
     {
        try
        { 
            
            // Makes close idempotent: a second call does nothing.
            if (!m_closed)
            {  
                
                // close current result set
                if ( m_rs != null)
                {
                    // Closing the statement releases the one prepared in getRs, and JDBC closes
                    // its result set with it.
                    m_rs.getStatement().close();
                    m_rs = null;
                }
                ((JDBCStorageAdapterInternalContext)m_context.m_StorageAdapterInternalObject).m_IteratorsVector.remove(this);
                
                // notifyAll under the same monitor wakes threads in waitForIterToClose.
                synchronized(this)
                {
                    m_closed = true;
                    notifyAll();
                }
                
                if ( _logger.isLoggable( Level.FINE ) ) 
                {
                    _logger.fine("Iterator closed ");
                }
                
                JDBCStorageAdapterInternalContext jdbcAdapterInternalContext = (JDBCStorageAdapterInternalContext)m_context.m_StorageAdapterInternalObject;
                // The saved mode is restored only after the statement has been closed.
                jdbcAdapterInternalContext.m_ConnectionToStorageAdapter.setAutoCommit(m_OriginalAutoCommitMode);                 
            }
        }
        catch (SQLException e)
        {
            throw new SAException(e);
        }    
     }
                
     
   
    //check if next result is ready
    private boolean checkIfNext() throws SQLException
    {
        boolean nextExist;

        // The first query is run lazily, on the first call.
        if (m_rs == null)
            m_rs = getRs();
        
        nextExist = m_rs.next();

        if (nextExist == true)
            return true;
        else
        {
            //current result set exhausted, execute next query
            m_rs.getStatement().close();
            m_rs = null;
            // Example: with three queries, if query 0 has no more rows and query 1 returns none,
            // this moves to 1, closes it, then tries 2.
            m_currentString++;
            
            while (m_currentString < m_vectorOfResults.size())
            {
                m_rs = getRs();
                nextExist = m_rs.next();
        
                if (nextExist == true)
                    return true;
                else
                {
                    m_rs.getStatement().close();
                    m_rs = null;
                    m_currentString++;
                    continue;
                }        
            }
        }       
        
        // Reached when no remaining query had a row; m_rs is null and m_currentString equals the
        // query count.
        return false;
    }
    
    
    //gets objects from m_rs result set
    private EntryHolder getObject()  throws SQLException,IOException,ClassNotFoundException
    {
        // Uses the same index as the query that produced m_rs, so the class name and object type
        // match the current row.
        ValueOfSADirectory value = (ValueOfSADirectory)m_valuesVector.get(m_currentString);
        EntryHolder newEntry = null;        

        // object type 1 is an entry, anything else is a template
        if (value.m_objectType == 1)
            newEntry = SAUtilities.getEntry(m_Sa,m_rs,value.m_className,m_engine,m_DirectoryHash,m_XtnIdHashTable);
        else
            newEntry = SAUtilities.getTemplate(m_Sa,m_rs,value.m_className,value.m_objectType,m_DirectoryHash,m_engine);
        
        return newEntry;
    }
    
        
    
    //gets a new ResultSet according to query from m_vectorOfResults[m_currentString] 
    private ResultSet getRs() throws SQLException 
    {
        // Create a PreparedStatement
        PreparedStatement p = ((JDBCStorageAdapterInternalContext)m_context.m_StorageAdapterInternalObject).m_ConnectionToStorageAdapter.prepareStatement((String)m_vectorOfResults.get(m_currentString),
                                                        m_Sa.getRSTYpe(),
                                                        ResultSet.CONCUR_READ_ONLY);   

        // Each call prepares a new statement using m_Sa.getRSTYpe() and read-only concurrency; it
        // is closed in checkIfNext once exhausted, or in close.
        ResultSet rs = p.executeQuery();
        return rs;    
    }

      
    /**
     * Blocks the caller until close runs; an interrupt is swallowed and the loop waits again, so
     * only close releases it.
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
