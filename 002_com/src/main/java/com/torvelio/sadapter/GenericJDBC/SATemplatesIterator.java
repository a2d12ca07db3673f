/*
 * Runs a list of template queries in order and returns one TemplateHolder per row, skipping rows
 * for which SAUtilities.getTemplate gives null, then null at the end. m_vectorOfResults holds the
 * SQL and m_vectorOfDetails the class number and object type at the same index, and
 * m_serialClassNumber turns the class number into a class name. Statements are cached in the
 * context's m_PreparedStatementsHash, keyed by class name and object type. The
 * m_selectTemplatesUsed flag marks a cached statement as taken, so an iterator that holds one must
 * release it in closeResultSet rather than close it. As with the expired-entries iterator, the
 * constructor turns auto-commit off and close restores it.
 */
package com.torvelio.sadapter.GenericJDBC;

import com.torvelio.core.JSpaceEngine;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.core.sadapter.StorageAdapterContext;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Iterator over the templates stored by the JDBC storage adapter.
 */

public class SATemplatesIterator implements IJDBCStorageAdapterIterator
{
    public  JSpaceEngine m_Engine;
    /**
     * Maps class numbers from m_vectorOfDetails to class names.
     */
    public  Hashtable<Integer,String>                             m_serialClassNumber;               
    public  Hashtable<KeyOfSADirectory,ValueOfSADirectory>                             m_DirectoryHash;        

    private ResultSet m_rs;
    private StorageAdapterContext m_Context;
    /**
     * Template decoded from the current row; next returns it.
     */
    private TemplateHolder m_currentTemplate;
    private Vector<String>       m_vectorOfResults;
    private Vector<ClassNumberAndObjectType>       m_vectorOfDetails;
    /**
     * Index shared by m_vectorOfResults and m_vectorOfDetails.
     */
    private int  m_currentString;
    private boolean      m_closed;
    /**
     * Together with m_currentObjectType, this forms the cache key of the statement in use, so
     * closeResultSet can find the entry to release.
     */
    private String m_currentClassName;
    private int    m_currentObjectType;
    /**
     * True while m_rs comes from a cached statement; it decides whether closeResultSet releases
     * the statement or closes it.
     */
    private boolean      m_usingPreparedStatement;
    private boolean      m_OriginalAutoCommitMode;
    private JDBCStorageAdapter m_Sa;
    private final static	Logger       _logger               = Logger.getLogger("com.mileren.persistent");
   
       
   /**
    * constructor
    */
    public SATemplatesIterator(StorageAdapterContext context,
                               JSpaceEngine engine,
                               JDBCStorageAdapter sa,
                               Vector<String> vectorOfResults,
                               Vector<ClassNumberAndObjectType> vectorOfDetails,
                               Hashtable<Integer,String>  serialClassNumber,  
                               Hashtable<KeyOfSADirectory,ValueOfSADirectory> DirectoryHash) throws SAException
    {
        m_Engine = engine;
        m_Context = context;
        m_serialClassNumber = serialClassNumber;               
        m_DirectoryHash = DirectoryHash;         
        m_vectorOfResults = vectorOfResults;      
        m_vectorOfDetails = vectorOfDetails;
        m_closed		  = false;
        m_currentClassName = null;
        m_currentObjectType = 0;
        m_Sa   = sa;
        JDBCStorageAdapterInternalContext jdbcAdapterInternalContext = (JDBCStorageAdapterInternalContext)m_Context.m_StorageAdapterInternalObject;
   
        try 
        {
            m_OriginalAutoCommitMode = jdbcAdapterInternalContext.m_ConnectionToStorageAdapter.getAutoCommit(); 
            // Disabled here and restored in close, from the value saved just above.
            jdbcAdapterInternalContext.m_ConnectionToStorageAdapter.setAutoCommit(false);  
        }
        catch(SQLException ex)
        {
            throw new SAException(ex);
        }        
    }
    
    
    
    public Object next() throws SAException	    
    {
        try
        {
            //no more results
            if ( !nextMatchEntry() )
                return null;    
            
            // Holds the template that nextMatchEntry stored for the row it stopped on.
            return m_currentTemplate;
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
    
    
    public void close() throws SAException
    {
        try
        { 
            // A second close does nothing.
            if (!m_closed)
            {
                // close current result set
                if ( m_rs != null)
                    closeResultSet();
                
                ((JDBCStorageAdapterInternalContext)m_Context.m_StorageAdapterInternalObject).m_IteratorsVector.remove(this);
                
                // Wakes threads blocked in waitForIterToClose.
                synchronized(this)
                {
                    m_closed = true;
                    notifyAll();
                }
                
                if ( _logger.isLoggable( Level.FINE ) ) 
                    _logger.fine("Templates Iterator closed ");

                JDBCStorageAdapterInternalContext jdbcAdapterInternalContext = (JDBCStorageAdapterInternalContext)m_Context.m_StorageAdapterInternalObject;
                jdbcAdapterInternalContext.m_ConnectionToStorageAdapter.setAutoCommit(m_OriginalAutoCommitMode); 
            }
        }
        catch (SQLException e)
        {
            throw new SAException(e);
        }    
    }
    

    
    
    // closes the current result set; a cached prepared statement is released for reuse instead of closed
    private void  closeResultSet() throws SQLException
    {
        // A statement prepared only for this iterator, not cached, is closed outright, and its
        // result set with it.
        if (!m_usingPreparedStatement)
        {
            m_rs.getStatement().close();
            m_rs = null;
            return;
        }
        
        JDBCStorageAdapterInternalContext jdbcAdapterInternalContext = (JDBCStorageAdapterInternalContext)m_Context.m_StorageAdapterInternalObject;
        // The key is rebuilt from the class name and type recorded in getRs when the cached
        // statement was taken.
        PreparedStatementsKey           pStmtKey     = new PreparedStatementsKey(m_currentClassName,m_currentObjectType);
        PreparedStatementsValue         pStmtValue   = jdbcAdapterInternalContext.m_PreparedStatementsHash.get(pStmtKey);
        
        // Clearing the flag lets the next getRs for this key reuse the statement; only the result
        // set is closed, while the statement stays open in the cache.
        pStmtValue.m_selectTemplatesUsed = false;
        m_rs.close();
        m_rs = null;
        // Reset so that the next query starts out treated as uncached.
        m_usingPreparedStatement = false;
    
    }
    
    
    
    /**
     * Keeps advancing until getTemplate returns a template. Example: if rows 1 and 2 decode to
     * null and row 3 decodes, rows 1 and 2 are skipped and row 3 is kept in m_currentTemplate.
     */
    private boolean nextMatchEntry() throws SQLException, IOException, ClassNotFoundException 
    {
        String className;
        int objectType;
        boolean next = checkIfNext();
        
        while (next)
        {
            ClassNumberAndObjectType cNumberDetails = m_vectorOfDetails.get(m_currentString);
            // Class details are read at m_currentString, which checkIfNext may have moved to a
            // later query.
            className = m_serialClassNumber.get(cNumberDetails.m_ClassNumber);
            
            objectType = cNumberDetails.m_ObjectType;
            m_currentTemplate = SAUtilities.getTemplate(m_Sa,m_rs,className,objectType,(Hashtable<KeyOfSADirectory,ValueOfSADirectory>)m_DirectoryHash,m_Engine);
            
            if (m_currentTemplate != null)
                 return true;
            
            next = checkIfNext();
        }
        
        return false;
    }
    

    
    //check if next result is ready
    private boolean checkIfNext() throws SQLException
    {
        boolean nextExist;

        if (m_rs == null)
            m_rs = getRs();
        
        nextExist = m_rs.next();

        if (nextExist == true)
            return true;
        else
        {
            //current result set exhausted, execute next query
            closeResultSet();
            
            // Moves to the next query only after the old result set has been closed or released.
            m_currentString++;
            
            // Example: with queries 0, 1 and 2, where 1 is empty, query 1's statement is closed or
            // released and query 2 is tried.
            while (m_currentString < m_vectorOfResults.size())
            {
                m_rs = getRs();
                nextExist = m_rs.next();
        
                if (nextExist == true)
                    return true;
                else
                {
                    closeResultSet();
                    m_currentString++;
                    continue;
                }	                
            }
        }       
        
        // Reached with m_rs null and m_currentString equal to the number of queries.
        return false;
    }
    
    
    //gets a new ResultSet according to query from m_vectorOfResults[m_currentString] 
   private ResultSet getRs() throws SQLException 
    {
        int objectType      = m_vectorOfDetails.get(m_currentString).m_ObjectType;
        int classNumber     = m_vectorOfDetails.get(m_currentString).m_ClassNumber;
        String className	= m_serialClassNumber.get(classNumber);
        boolean doPrepare   = false;
        PreparedStatement p = null;

        // Create a PreparedStatement
        JDBCStorageAdapterInternalContext jdbcAdapterInternalContext = (JDBCStorageAdapterInternalContext)m_Context.m_StorageAdapterInternalObject;
        PreparedStatementsKey   pStmtKey       = new PreparedStatementsKey(className,objectType);
        // An empty cache entry is created the first time a class name and object type pair is
        // seen.
        if (!jdbcAdapterInternalContext.m_PreparedStatementsHash.containsKey(pStmtKey))
            jdbcAdapterInternalContext.m_PreparedStatementsHash.put(pStmtKey,new PreparedStatementsValue());

        PreparedStatementsValue pStmtValue     = jdbcAdapterInternalContext.m_PreparedStatementsHash.get(pStmtKey);

        // && binds tighter than ||, so a new statement is needed when the cached one is taken by
        // another iterator, none is cached yet, or the cached SQL differs from this query's SQL.
        if (pStmtValue.m_selectTemplatesUsed||(pStmtValue.m_selectTemplates == null)||
            (pStmtValue.m_selectTemplatesString != null)&&(!pStmtValue.m_selectTemplatesString.equals(m_vectorOfResults.get(m_currentString))))
            doPrepare = true;

        if (doPrepare)
        {
            p = jdbcAdapterInternalContext.m_ConnectionToStorageAdapter.prepareStatement(m_vectorOfResults.get(m_currentString));

            // If the cached statement was free but missing or stale, the new one replaces it and
            // is marked taken. If it was taken, p stays private to this iterator and
            // m_usingPreparedStatement stays false, so closeResultSet closes it.
            if (!pStmtValue.m_selectTemplatesUsed)//should keep new prepared statement
            {
                m_usingPreparedStatement = true;
                pStmtValue.m_selectTemplatesUsed = true;

                // The stale cached statement is closed before it is replaced.
                if (pStmtValue.m_selectTemplates != null)
                    pStmtValue.m_selectTemplates.close();

                pStmtValue.m_selectTemplates = p;
                pStmtValue.m_selectTemplatesString = m_vectorOfResults.get(m_currentString);
                m_currentClassName = className;
                m_currentObjectType = objectType;
            }
        }
         else //use prepared statement
        {
             // Reuse path: the cached statement, already prepared with the same SQL, is claimed
             // for this iterator.
             pStmtValue.m_selectTemplatesUsed = true;
             m_usingPreparedStatement = true;
             p = pStmtValue.m_selectTemplates;
             m_currentClassName = className;
             m_currentObjectType = objectType;
        }

        // Cached and private statements are executed the same way; only closeResultSet treats them
        // differently.
        ResultSet rs = p.executeQuery();
        return rs;
    }

    
    /**
     * Waits until close sets m_closed; interrupts are swallowed, so only close ends the wait.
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
