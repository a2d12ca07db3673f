/*
 * Reads records in order from a series of log files named path plus file number, following a
 * shared MutableLogPosition that the writer advances. readRecord blocks on that position object
 * while the reader's position equals it, then reads the next serialized object. At end of file it
 * queues the file for deletion and opens the next number. seekPosition deletes earlier files and
 * skips records up to an offset. wakeUpReaders sets a flag and notifies waiters, after which
 * readRecord returns null.
 */
package com.torvelio.support;

import com.torvelio.kernel.logfile.LogFileException;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is responsible for reading the log file.
 * Readers wait for records to be written to the log file.
 */

public class LogFileReader
    extends LogFileSet
{
    /**
     * Stream over the log file that is currently open; openLogFile replaces it each time reading
     * moves to another file number.
     */
    private ObjectInputStream objectIn;
    /**
     * Shared with the writer and also used as the monitor: readers wait on it and wakeUpReaders
     * notifies on it.
     */
    private MutableLogPosition writePosition;
    private LogPosition currentRecord;
    /**
     * Once set, either by wakeUpReaders or by an interrupt during the wait, every later readRecord
     * returns null; nothing here resets it.
     */
    private boolean interrupted;
    /**
     * Files that have been fully read; they are deleted on a later successful read rather than at
     * the moment end of file is hit.
     */
    private ArrayList filesToDelete;
    
    private static final Logger LOGGER = Logger.getLogger("com.mileren.kernel");
    
	/**
	 * Creates a reader positioned at the current file of the given log state.
	 * @param mutableRedoLogState
	 * @param path
	 * @throws IOException
	 */
    public LogFileReader(MutableLogPosition mutableRedoLogState, String path) throws IOException
    {
        super( path );
        this.interrupted = false;
        this.filesToDelete = new ArrayList();
        writePosition = mutableRedoLogState;
        currentRecord = new LogPosition( this.path );
        // Reading starts at the writer's current file number.
        currentRecord.fileNumber = writePosition.getFileNumber();
        openLogFile( currentRecord.fileNumber );
        if ( LOGGER.isLoggable(Level.FINE) )        
            LOGGER.fine( "INIT LogInputFile - BasePath: " + path );
    }
    
    /**
     * Execute the cleanup logic of all files up to the current file. 
     * @param startIndex
     */
    private void cleanupOlderFiles( int startIndex )
    {
        if ( LOGGER.isLoggable(Level.FINE) )        
            LOGGER.fine( "Clean up recent files up to " + startIndex + " version." );
        
        ArrayList persistanceFiles = new ArrayList();
        collectFiles(persistanceFiles);        
        // Delete all files before startIndex
        for( Iterator it = persistanceFiles.iterator(); it.hasNext(); )
        {
            File nextLog = (File) it.next();
            // The file number is parsed from the name after prefix, so a suffix that is not an
            // integer throws NumberFormatException. The break relies on collectFiles returning
            // files in ascending order: with files 3, 4 and 5 and startIndex 5, files 3 and 4 are
            // deleted and the loop stops at 5.
            int fileNumber = Integer.parseInt(nextLog.getName().substring(prefix.length()) );
            if ( fileNumber >= startIndex )
                break;
            
            nextLog.delete();
            it.remove();
        }
    }
    
    /**
     * Open log file for reading according to the given file number.
     * @param fileNumber
     * @throws IOException
     */
	private void openLogFile( int fileNumber )
    	throws IOException
    {
        // Closes the previous stream before replacing it so the old file handle is released.
        if ( objectIn != null )
            closeCurrentFile();
        
    	file = new File( path + fileNumber );
    	try
    	{
    	    BufferedInputStream bufIs = new BufferedInputStream( new FileInputStream( file ) );
    	    // The ObjectInputStream constructor reads the stream header, so a missing or empty
    	    // file fails here and is rethrown as an IOException with the original cause attached.
    	    objectIn = new ObjectInputStream( bufIs );
            if ( LOGGER.isLoggable(Level.FINE) )        
                LOGGER.fine( "Starting to read next log " + file );
    	}
    	catch ( IOException ex )    
    	{
    		IOException wrapped = new IOException( "Unexpected error during initialize next path: " + file + ".  Make Cold Init." );
    		wrapped.initCause( ex );
    		throw wrapped;
    	}
    }
    
    /**
     * Set current position to the required position.
     * If Reached End of File, throw an exception.
     * @param position
     * @throws LogFileException 
     */
    public LogPosition seekPosition( String position )
    	throws LogFileException
    {
        if ( LOGGER.isLoggable(Level.FINE) )        
            LOGGER.fine( "Seek position: " + position );
        // LogPosition parses the string into a file number and an offset. The offset counts
        // records, not bytes, because it is reached by reading that many objects.
        currentRecord = new LogPosition( path, prefix, position );
        int reqFileNum = currentRecord.getFileNumber();
        long reqOffset = currentRecord.getOffset();
        
        // Cleanup runs before the file is opened, so files earlier than the target are deleted
        // even if the seek then fails.
        cleanupOlderFiles( reqFileNum );
        
        try
        {
            openLogFile( reqFileNum );
    		// Reach the right position
    		for( long i = 0; i <  reqOffset; i++ )
    		{
    		    objectIn.readObject();
    		}
    	}
        catch ( EOFException ex )
        {
        	throw new LogFileException( "Wrong position: " + position + " Reached end of file. Try recreate the space.", ex );
        }
    	catch ( Exception ex )
    	{
    		throw new LogFileException( "Unexpected error during seek position. Try recreate the space.", ex );
    	}
        return currentRecord;
    }
    
        
    /**
     * Read one record.
     * @return null is log was closed and thread was interrupted.
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public synchronized LogPosition readRecord( long timeout )
        throws IOException, ClassNotFoundException
    {
        /** Wait for new record. */
        while( !Thread.currentThread().isInterrupted() )
        {
            try
    		{
                // A cheap check is made without the lock, then repeated under writePosition's
                // monitor, so the position is known to be still equal when the wait begins.
                if ( currentRecord.isSamePosition( writePosition) )
                    synchronized ( writePosition )
                    {
                        if ( currentRecord.isSamePosition( writePosition ) )
                        {
                            try
                            {
                                // A timeout of 1 makes the call a non-blocking poll that returns
                                // null instead of waiting. Any other value is passed to
                                // Object.wait, where 0 means wait with no time limit.
                                if ( timeout ==  1 || interrupted)
                                    return null;
                                
                                // Free lock and wait. Then try again.
                                writePosition.wait( timeout );
                            }
                            catch ( InterruptedException ie )
                            {
                                if ( LOGGER.isLoggable(Level.FINEST) )        
                                    LOGGER.log(Level.FINEST, Thread.currentThread().getName() + " interrupted.",
                                           ie );
                                // Restores the thread's interrupt status so the loop condition and
                                // callers still see it.
                                Thread.currentThread().interrupt();
                                interrupted = true;
                                return null;
                            }                
                        }
                    }
                if ( interrupted )
                    return null;
                
                //if first invocation dont delete previous file
                if ( currentRecord.getData() != null )
                {
                    if ( filesToDelete.size() > 0 )
                        deleteReadFiles();     
                }
                
                // The same LogPosition object is returned on every call with its data replaced, so
                // a caller must copy what it needs before the next read.
                currentRecord.setData( objectIn.readObject() );
                return currentRecord;
                
            } 
            catch ( EOFException ex )
			{
                // At end of file the reader closes the file, queues it for deletion and opens the
                // number returned by advanceFile, then the loop retries the read. If the next file
                // cannot be opened, the IOException propagates.
                closeCurrentFile();
                filesToDelete.add( file );
				openLogFile( currentRecord.advanceFile() );
            }
        }
        return null;
    }
    
    private void deleteReadFiles()
    {
        if ( LOGGER.isLoggable(Level.FINE) )        
            LOGGER.fine( "Finished to read: " + file );
        
        for ( int i=0; i<filesToDelete.size(); ++i )
        {
            File fileToDelete = (File)filesToDelete.remove( i );
            fileToDelete.delete();
        }
    }
    
    /**
     * Close for reading.
     */
    public void closeCurrentFile()
    {
        try
        {
            // Close failures are swallowed so that closing never throws.
            if ( objectIn != null )
                objectIn.close();
        } 
        catch ( IOException e )
        {
        }
        if ( LOGGER.isLoggable(Level.FINE) )        
            LOGGER.fine( "Close the log file: " + file );
    }

    /**
     * Release all readers
     */
    public void wakeUpReaders()
    {
        // Notify all that were waiting for next record.
        synchronized ( writePosition )
        {
            // The flag is set under the monitor before notifyAll, so woken readers see it and
            // return null.
            interrupted = true;
            writePosition.notifyAll();
        }
        // After they are released - close the stream.
        synchronized ( this )
        {
            // Locking this after releasing writePosition makes the close wait for any reader still
            // inside the synchronized readRecord.
            closeCurrentFile();
        }
    }
}
