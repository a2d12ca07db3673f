/*
 * Appends serialized objects to numbered files named prefix + version in the log directory. It
 * rolls to a new file after maxOperations writes and forces data to disk after maxUnsynced writes.
 * A daemon thread also forces a sync when unsynced writes have waited through an interval with no
 * sync. The shared MutableLogPosition takes the file number and, after every write, the offset
 * inside the file; both are updated under its monitor. Callers construct the log, call
 * initExisting or initCold to open the first file and start the thread, then write, then close.
 */
package com.torvelio.support;

import com.torvelio.kernel.time.SystemTime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Object log writes serialized objects to a series of numbered log files.
 */
public class ObjectLog extends LogFileSet
{
    private FileOutputStream		    fileStream;
    private ObjectOutputStream	        objectStream;
    /**
     * Number of the open file, taken from versionHolder.advanceFile.
     */
    private int  					    version;
    /**
     * Writes in the open file; reset to zero when a new file opens.
     */
    private int						    operationCount;
    private int							maxOperations;
    private int							maxUnsynced;

    private MutableLogPosition  	    versionHolder;

    /**
     * Set by the sync thread when a background sync fails; the next write throws it.
     */
    private IOException				    writeError;
    private int							unsyncedCount;
    /**
     * Compared by the sync thread between rounds to tell whether any sync happened in the
     * meantime.
     */
    private long						lastSyncTime;
    private long						syncInterval;
    private SyncThread					syncThread;

    private final static Logger LOGGER = Logger.getLogger("com.mileren.kernel");

    public ObjectLog(String basePath, MutableLogPosition versionHolder, int maxOperations, int maxUnsynced, long syncInterval)
            throws IOException
    {
        super(basePath);
        this.versionHolder = versionHolder;
        this.maxOperations = maxOperations;
        this.maxUnsynced = maxUnsynced;
        this.syncInterval = syncInterval;
    }


    /**
     * initExisting() called when the system already contains valid log
     *
     * Collects the existing log files, records the highest version in the version holder
     * and starts a new log.
     *
     * @throws IOException
     *
     */
    public void initExisting() throws IOException
    {
        this.version = collectFiles(null);

        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.fine("WARM INIT: the higher log version is " + this.version);

        // The holder gets the highest existing number before openNewLog advances it, so the new
        // file continues the sequence.
        versionHolder.setFileNumber(this.version);

        openNewLog();
        startSyncThread();
    }

    /**
     * Initialize a cold init.
     * Cleanup the directory and start a new log
     */
    public void initCold() throws IOException
    {
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.fine("COLD INIT: Destroy all log represents with: "+ this.prefix +" basePath.");
        deleteAll();
        versionHolder.setFileNumber(-1);
        openNewLog();
        startSyncThread();
    }

    private void startSyncThread()
    {
        syncThread = new SyncThread(syncInterval);
        syncThread.start();
    }

    public void destroy() throws IOException
    {
        if( LOGGER.isLoggable(Level.FINE) )
            LOGGER.fine("DESTROY INIT: Delete " + this.dir + " base directory and all log represents with: "+ this.prefix +" basePath.");

        deleteAll();
        // File.delete removes only an empty directory, so it must follow deleteAll.
        dir.delete();
    }


    private void openNewLog() throws IOException
    {
        // Null only for the first file. Otherwise the old file is flushed and forced to disk
        // before it is closed, so nothing buffered is lost at rollover.
        if (objectStream != null) {
            //Sync old version and close stream
            objectStream.flush();
            syncToDisk();
            closeStream();
        }
        //create new representor
        synchronized(versionHolder)
        {
            version = versionHolder.advanceFile() ;
        }
        String fn = prefix + version;
        this.file = new File(dir, fn);

        if(LOGGER.isLoggable(Level.FINE))
            LOGGER.fine("Starting log " + file + " after " + this.operationCount + " operations.");

        this.fileStream = new FileOutputStream(file);
        // The ObjectOutputStream constructor writes a stream header at once, so each file can be
        // read on its own with a fresh ObjectInputStream.
        this.objectStream = new ObjectOutputStream(this.fileStream);
        operationCount = 0;
    }



    /**
     * write()<BR>
     * Writes the object to the current log.
     * @param obj - the object to write
     */
    public synchronized void write (Object obj) throws IOException
    {
        this.objectStream.writeObject( obj );
        afterWrite();

    }


    /**
     * Flushes the written object, rolls over or syncs the log as needed
     * and updates the versionHolder with the operation offset.
     */
    private synchronized void afterWrite() throws IOException
    {
        //check if prev op succeeded
        if (writeError != null)
            throw writeError;

        objectStream.flush();


        //if exceeded number of maximum operation per log, reset increment counter and start new log
        if (++this.operationCount >= this.maxOperations)
        {
            openNewLog();
        }
        else
        {
            if(++this.unsyncedCount >= this.maxUnsynced)
            {
                syncToDisk();
            }
            else
            {
                // Clears the stream's table of already written objects on writes that neither roll
                // nor sync. A later write of the same object is then written in full again instead
                // of as a reference to an earlier one.
                objectStream.reset();
            }

        }
        // The offset is published under the holder's monitor, and notify wakes one thread waiting
        // on it.
        synchronized(versionHolder)
        {
            versionHolder.setOffset(this.operationCount);
            versionHolder.notify();
        }

    }


    /**
     * Syncs the data to the disk
     */
    private synchronized void syncToDisk() throws IOException
    {
        // Forces the operating system's buffers to the device. Resetting the counter and stamping
        // the time show the sync thread that a sync took place.
        fileStream.getFD().sync();
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.fine("Force all data to the disk.");
        this.unsyncedCount = 0;
        lastSyncTime = SystemTime.timeMillis();
    }


    /**
     * closeStream()<BR>
     *
     * @throws IOException
     */
    private void closeStream() throws IOException
    {
        if (this.objectStream != null)
        {
            this.objectStream.close();

        }

        if(LOGGER.isLoggable(Level.FINE))
            LOGGER.fine("Close " + this.file + " log.");

    }


    /**
     * Flush the data & close the file
     */
    public void close()
    {
        // Stops and joins the sync thread before taking this lock. That thread locks this same
        // object for its syncs, so joining while holding the lock could wait forever.
        if( syncThread != null )
            syncThread.stop();
        synchronized (this)
        {
            try
            {
                if (this.fileStream != null)
                    syncToDisk();

            }
            catch (IOException e)
            {
                if(LOGGER.isLoggable(Level.FINE))
                    LOGGER.fine("Sync Failed: "+e.getMessage());
            }
            finally
            {
                try
                {
                    // Closing the object stream also closes the file stream beneath it. Close
                    // errors are ignored so that close itself never throws.
                    closeStream();
                }
                catch(Exception ex)
                {
                }
            }
        }
    }

    public String toString()
    {
        return this.file.getPath();
    }

    /**
     * Every interval, forces unsynced writes to disk when no sync has happened since the previous
     * round. A write not covered by a later sync therefore reaches the disk within about two
     * intervals.
     */
    private class SyncThread implements Runnable
    {
        private long lastSeenCount;
        private long interval;
        private boolean stopped = false;
        private Thread thread;

        private SyncThread(long interval)
        {
            this.interval = interval;

            if(getLogger().isLoggable(Level.FINE))
                getLogger().fine("SyncThread: Sync interval time is " + this.interval);
        }

        public void start()
        {
            if (thread == null)
            {
                thread = new Thread(this);
                thread.setName("SyncThread");
                thread.setDaemon(true);
            }
            thread.start();
        }

        public void run()
        {
            while(!Thread.currentThread().isInterrupted())
            {
                try
                {
                    synchronized(SyncThread.this)
                    {
                        if (isStopped())
                            break;
                        // Waits on its own monitor, so stop's notifyAll cuts the wait short. The
                        // stop flag is checked both before and after waiting.
                        SyncThread.this.wait(this.interval);

                        if (isStopped())
                            break;
                    }
                }
                catch (InterruptedException ie)
                {
                    if (getLogger().isLoggable(Level.FINEST))
                        getLogger().log(Level.FINEST, Thread.currentThread().getName() + " interrupted.", ie);

                    // Restores the interrupt flag, so the loop condition also sees the
                    // interruption.
                    Thread.currentThread().interrupt();
                    break;
                }
                try
                {
                    // Locks the same object as write and syncToDisk, so a background sync never
                    // runs in the middle of a write.
                    synchronized (owner)
                    {
                        //Check if objectLog has unsyncedItems and last seen sync time equal to last sync time (unchanged)
                        if ((getUnsyncedCount(owner) > 0) && (this.lastSeenCount == getLastSyncTime(owner)))
                        {
                            // Some of the entries needs to be written to disk.
                            syncNow(owner);

                        }
                        else
                        {
                            // Remembers the sync time seen this round. If it is unchanged next
                            // round and writes are pending, that round forces the sync.
                            this.lastSeenCount = getLastSyncTime(owner);
                        }
                    }
                }
                catch (IOException e)
                {
                    // The writer thread cannot see this exception directly, so it is stored for
                    // the next write to throw.
                    setWriteError(owner,e);
                }
            }
            if(getLogger().isLoggable(Level.FINE))
                getLogger().fine("SyncThread Shutdowned successfully.");
        }
        private synchronized boolean isStopped()
        {
            return stopped;
        }

        /**
         * Sets the flag and wakes run under the monitor, then waits for the thread to finish; an
         * interrupted join is ignored.
         */
        public void stop()
        {
            synchronized(this)
            {
                stopped = true;
                this.notifyAll();

                if(getLogger().isLoggable(Level.FINE))
                    getLogger().fine("SyncThread: Terminate the process.");
            }

            try
            {
                if(thread != null)
                    thread.join();
            }
            catch (InterruptedException ie)
            {
            }
        }

        /**
         * The enclosing log, used as the lock shared with its synchronized write path.
         */
        public final ObjectLog owner= ObjectLog.this;
    }

    public static Logger getLogger ()
    {
        return LOGGER;
    }

    public static int getUnsyncedCount(ObjectLog ol)
    {
        return ol.unsyncedCount;
    }

    public static long getLastSyncTime(ObjectLog ol)
    {
        return ol.lastSyncTime;
    }

    public static void syncNow(ObjectLog ol) throws IOException
    {
        ol.syncToDisk();
    }

    public static IOException setWriteError(ObjectLog ol, IOException ioe)
    {
        ol.writeError = ioe;
        return ioe;
    }



}
