package com.torvelio.support;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.sadapter.GenericJDBC.IJDBCStorageAdapterIterator;
import com.torvelio.sadapter.GenericJDBC.JDBCStorageAdapter;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Iterates over the entries returned by a sequence of JDBC queries.
 */
public class JdbcEntryIterator implements IJDBCStorageAdapterIterator
{

	private ValueHolder context;
	private SpaceEngine typeTable;
	public Hashtable directoryTable;
	public Hashtable xtnTable;
	private int index;
	private Vector queries;
	private Vector typeEntries;
	private ResultSet resultSet;
	private boolean closed;
	private boolean autoCommit;
	private JDBCStorageAdapter storageAdapter;
    /**
     * Connection auto-commit state captured in the constructor and put back by close().
     */
    private static Logger _logger = Logger.getLogger("com.mileren.persistent");
	
	/**
	 * Create a JdbcEntryIterator.
	 *
	 */
	public JdbcEntryIterator(ValueHolder vh, SpaceEngine typeTable, 
							 JDBCStorageAdapter storageAdapter, Vector queries, 
							 Vector typeEntries, Hashtable directoryTable, Hashtable xtnTable) throws SAException
	{
		this.context = vh;
		this.typeTable = typeTable;
		this.queries = queries;
		this.typeEntries = typeEntries;
		this.directoryTable = directoryTable;
		this.xtnTable = xtnTable;
		this.closed = false;
		this.storageAdapter = storageAdapter;

		// context.extra must hold a ConnectionHolder, or the cast fails.
		ConnectionHolder ch = (ConnectionHolder)context.extra;
		try
		{
			// The caller's auto-commit setting is saved here so close() can restore it.
			// Auto-commit stays off for as long as the iterator is open.
			this.autoCommit = ch.connection.getAutoCommit();
			ch.connection.setAutoCommit(false);
		}
		catch (SQLException e)
		{
			throw new SAException(e);
		}
	}
	
	/**
	 * Returns null once every query's rows have been read.
	 */
	public Object next() throws SAException
	{
		try
		{
			// Rows come from queries[index] and are typed by typeEntries[index], so the two
			// vectors must line up one to one.
			if (!advanceToNextRow())
			{
				// exhausted
				return null;
			}
			return buildEntryHolder();
		}
		catch (IOException e)
		{
			 throw  new SAException(e);
		}
		catch (ClassNotFoundException e)
		{
			 throw  new SAException(e);
		}
		catch (SQLException e)
		{
			 throw  new SAException(e);
		}
	}

	public void close() throws SAException
	{
		try
		{
			if (!closed)
			{
				if (resultSet != null)
				{
					
					// The statement is closed through the result set because openResultSet keeps
					// no other reference to it.
					resultSet.getStatement().close();
					resultSet = null;
			}
				((ConnectionHolder)context.extra).openIterators.remove(this);
				// Setting closed and notifying under the monitor wakes any thread blocked in
				// waitForIterToClose.
				synchronized(this)
				{
					closed = true;
					notifyAll();
				}
				
				if (_logger.isLoggable(Level.FINE))
					_logger.fine("Iterator closed ");
				
				((ConnectionHolder)context.extra).connection.setAutoCommit(autoCommit);
		 }
		}
		catch (SQLException e)
		{
			 throw  new SAException(e);
		}
	}
	
	/**
	 * Move to the next row in the results. Return false if there are no more
	 * rows.
	 *
	 */
	private boolean advanceToNextRow() throws SQLException
	{
		// first time
		if (resultSet == null)
		{
			// index starts at 0, so the first call opens the first query.
			resultSet = openResultSet();
		}

		// anything left in this result set?
		if (resultSet.next())
		{
			// yes
			return true;
		}

		// else close current one
		resultSet.getStatement().close();
		resultSet = null;

		// move to next
		index++;
		// Queries that return no rows are closed and skipped until one has a row or the list runs
		// out.
		while (index < queries.size())
		{
			// open this one
			resultSet = openResultSet();

			// anything to this one?
			if (resultSet.next())
			{
				// yes
				return true;
			}

			// else close current one
			resultSet.getStatement().close();
			resultSet = null;

			// move to next
			index++;
		}
		return false;
	}
	
	/**
	 * Build an EntryHolder for the current result set, based on the index into
	 * the query vector.
	 *
	 */
	private EntryHolder buildEntryHolder() throws SQLException, IOException, ClassNotFoundException
	{
		//Type entry for the type read
		ColumnInfo entry = (ColumnInfo)typeEntries.get(index);
		Object tEntry = null;

		EntryHolder eh;
		// An objectType of 1 is read as an entry; any other value is read as a template and passed on
		// to readTemplate.
		if (entry.objectType == 1)
		{
			eh = JdbcRowMapper.readEntry(storageAdapter,resultSet, 
								   entry.name,
								   typeTable,directoryTable, xtnTable);
		}
		else
		{
			eh = JdbcRowMapper.readTemplate(storageAdapter,resultSet, 
									  entry.name, entry.objectType,
									  directoryTable, xtnTable, typeTable);

		}
		return eh;
	}

	
	/**
	 * Open a result set based on the index into queries.
	 *
	 */
	private ResultSet openResultSet() throws SQLException
	{
		return ((ConnectionHolder)context.extra)
			.connection.prepareStatement((String)queries.get(index), 
			 		storageAdapter.resultSetType,
			 	 	ResultSet.CONCUR_READ_ONLY).executeQuery();		
	}
	
	/**
	 * Blocks until this iterator has been closed.
	 */
	public void waitForIterToClose()
	{
		synchronized (this)
		{
			// An interrupt does not end the wait; only closed becoming true does.
			while(!closed)
			{
				try
				{
					wait();
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	}
	
	
}
