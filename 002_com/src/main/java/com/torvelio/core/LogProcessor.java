/*
 * Decouples space operations from the storage adapter through a durable log. The public operation
 * methods each build a LogRecord and append it to an ILogFile. A separate low-priority thread,
 * started by start(), reads the records back in order and applies each one to the IStorageAdapter
 * through consume. It passes along every record's position key so the adapter can store how far it
 * has consumed. init must run before start, and in warm mode it replays the records after that
 * stored position on the calling thread. A failure in the consumer thread is kept in m_SAException
 * and rethrown by every later write call; shutdown sets a flag, closes the log file and joins the
 * thread.
 */
package com.torvelio.core;

import com.torvelio.kernel.lrmi.MarshObject;
import com.torvelio.core.cache.CacheManager;
import com.torvelio.core.cache.PEntry;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.sadapter.IStorageAdapter;
import com.torvelio.core.sadapter.RecoveryFailedException;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.core.sadapter.StorageAdapterContext;
import com.torvelio.support.ClassLoaderUtil;
import com.torvelio.support.MileRenHome;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.log.JProperties;
import com.torvelio.kernel.logfile.ILogFile;
import com.torvelio.kernel.logfile.LogFileException;
import com.torvelio.support.LogPosition;
import com.torvelio.kernel.time.SystemTime;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.event.RemoteEventListener;
import net.jini.core.transaction.server.ServerTransaction;

/**
 * This class is responsible for processing log records operations from log
 * file. It runs in a thread separate from the {@link JSpaceEngine}.
 *
 */
public class LogProcessor
	implements Constants.LogBuffer, Runnable
{

    /**
     * Adapter that receives every replayed operation; it is called only from consume and from
     * init, never directly by the writer methods.
     */
    private IStorageAdapter m_SA;
    private JSpaceEngine m_Engine;
    private CacheManager m_CacheManager;
    private ILogFile m_LogFile;

    /**
     * Guarded by m_ShutdownMonitor: shutdown sets it and the consumer thread reads it through
     * shouldShutdown.
     */
    private boolean m_ShouldShutdown;
    private Object m_ShutdownMonitor;
    /**
     * First failure raised in run; nothing in this class clears it, so once set every writer
     * method throws it instead of appending.
     */
    private SAException m_SAException;
    /**
     * Settings handed to m_LogFile.init; filled in the constructor from space properties.
     */
    private Properties m_Properties;
    private String m_SpaceName;
    /**
     * Mode used by the no-argument init: 2 replays the log, 1 is cold, and any other value opens
     * the log in mode 3.
     */
    private int INIT_MODE;

    /**
     * Uids, stored as both key and value, whose insert or lease record was not passed to the
     * adapter; later update and lease records for them are skipped, and remove records are skipped
     * and drop the uid.
     */
    private Hashtable<String,String> m_Transparent;

    /**
     * Entry class names already seen by consume. Hashtable.contains tests values, and because each
     * value equals its key this acts as a key test; the first entry of an unseen class is sent to
     * the adapter even if the cache filters would skip it.
     */
    private Hashtable<String,String> m_SAEclasses;
    /**
     * Same first-seen tracking as m_SAEclasses, but for template class names.
     */
    private Hashtable<String,String> m_SATclasses;

    /**
     * Consumer thread, created on the first call to start.
     */
    private Thread threadRunner;

    private static final Logger _logger = Logger.getLogger("com.mileren.persistent");

    /**
     * One serializable record type for all operations: each writer method sets only the fields its
     * operation needs, and consume reads back the same fields by operationType.
     */
    static class LogRecord
        implements Serializable
    {
        /**
         * Stream identifier for Java serialization of this class; records serialized under another
         * value fail to deserialize.
         */
        static final long serialVersionUID = 8712963474876248754L;

        /**
         * Codes stored in each record and dispatched by the switch in consume; a code with no case
         * makes consume throw SAException.
         */
        final static int COMMIT_OPERATION                = 0;
        final static int EXTEND_LEASE_OPERATION          = 1;
        final static int INSERT_ENTRY_OPERATION          = 2;
        final static int INSERT_ENTRIES_OPERATION        = 3;
        final static int INSERT_TEMPLATE_OPERATION       = 4;
        final static int PREPARE_OPERATION               = 5;
        final static int REMOVE_ENTRY_OPERATION          = 6;
        final static int REMOVE_TEMPLATE_OPERATION       = 7;
        final static int REMOVE_XTN_INFO_OPERATION       = 8;
        final static int ROLLBACK_OPERATION              = 9;
        final static int UPDATE_LAST_SYNC_PACKET_OPERATION = 10;
        final static int HANDLE_XTN_TABLE_OPERATION      = 11;
        final static int UPDATE_OPERATION                = 12;

        int operationType;
        EntryHolder entryHolder;
        StorageAdapterContext context;
        ServerTransaction xtn;
        boolean updateRedoLog;
        boolean fromLeaseExpiration;
        /**
         * When non-null, consume skips the cache-based filtering for insert, update, lease and
         * template records and sends them to the adapter.
         */
        RedoConfirmation remoteKeyToProcess;
        /**
         * Per-entry flags: for INSERT_ENTRIES consume counts the true values to notify the
         * replicator, and for PREPARE they are passed to the adapter unchanged.
         */
        boolean[] updateRedoLogs;
        MarshObject saveXtnEntry;
        int saveXtnEntryOperation;
        ArrayList<PEntry> locked_entries;
        boolean storeEntries;
        boolean singleParticipant;
        int syncPacketsAdded;
        String xtnUid;

        /**
         * Fields used only by lease records; the uid also keys the m_Transparent lookup in
         * consume.
         */
        long time;
        String uid;
        String classname;
        int SAObjectType;

        /**
         * Fields used only by UPDATE_LAST_SYNC_PACKET records.
         */
        String spaceMemberName;
        long   lastKeyProcessed;
        boolean reInitialized;

        /**
         * Entries of an INSERT_ENTRIES record, possibly filtered before the adapter call.
         */
        EntryHolder[] entryHolders;

        TemplateHolder templateInfo;
        /**
         * Listener of a notify template, wrapped in a MarshalledObject by insertTemplate and
         * unwrapped by consume.
         */
        MarshalledObject notifyListener;

        /**
         * Passed through to the adapter's commit or rollback.
         */
        boolean anyUpdates;

        /**
         * Set by lease and sync-packet records only.
         */
        public boolean isTransient;


        /**
         * Private, so only the outer class creates records; it fixes the operation type and leaves
         * every other field at its default until the writer fills it.
         */
        private LogRecord(int operationType)
        {
            this.operationType = operationType;
        }

        public String toString()
        {
            return "Operation type: " + operationType;
        }
    }


    /**
     * This constructor for LogProcessor
     *
     * @param spaceName
     *            - name of Space
     * @param initMode
     *            - init mode
     * @param engine
     *            - space engine
     * @param sa
     *            - base storage adapter
     * @param cm
     *            - Cache manager
     * @throws LogFileException
     */

    public LogProcessor(String spaceName, int initMode, JSpaceEngine engine, IStorageAdapter sa, CacheManager cm)
            throws LogFileException
    {
        // Only stores collaborators and settings; the log file is opened later by init.
        this.INIT_MODE = initMode;
        m_SpaceName = spaceName;
        m_SA = sa;
        m_Engine = engine;
        m_CacheManager = cm;
        m_ShutdownMonitor = new Object();

        m_Transparent = new Hashtable<String,String>();

        m_SAEclasses= new Hashtable<String,String>();

        m_SATclasses= new Hashtable<String,String>();

        m_Properties = new Properties();

        // Property lookups use the engine's full space name, while the directory below uses the
        // short spaceName argument.
        String fullSpaceName = engine.getFullSpaceName();

        // Implementation class of ILogFile; LOGFILE_CLASS_IMPL_DEFAULT comes from
        // Constants.LogBuffer.
        String logImplClass = JProperties.getSpaceProperty(fullSpaceName, "sa-log-file.class-impl", LOGFILE_CLASS_IMPL_DEFAULT);

        try
        {
            // Reflective creation needs an accessible no-argument constructor; any failure,
            // including a bad class name or a class that is not an ILogFile, is wrapped in
            // LogFileException.
            m_LogFile = (ILogFile) ClassLoaderUtil.loadClass(logImplClass).newInstance();
        }
        catch (Exception ex)
        {
            throw new LogFileException(ex.getMessage(), ex);
        }

        String gsHomeDir = MileRenHome.getHomeDir();
        String logDir = JProperties.getSpaceProperty(fullSpaceName, "sa-log-file.log-dir", gsHomeDir + "/logs/sa-log");
        String baseName = JProperties.getSpaceProperty(fullSpaceName, "sa-log-file.base-name", "./giga-log.");
        // Numeric settings are kept as strings and passed through unparsed; parsing them is left
        // to the log file implementation.
        String maxOper = JProperties.getSpaceProperty(fullSpaceName, "sa-log-file.max-log-oper", "10000");
        String syncIntrOper = JProperties.getSpaceProperty(fullSpaceName, "sa-log-file.sync-interval-oper", "100");
        String maxIntrMs = JProperties.getSpaceProperty(fullSpaceName, "sa-log-file.sync-interval-ms", "5000");

        // Example: for space "mySpace" with default base name, basePath is logDir + separator +
        // "mySpace" + separator + "./giga-log.".
        String baseDir = logDir + File.separator + spaceName;
        String basePath = baseDir + File.separator + baseName;

        // These four keys are the whole of what m_LogFile.init receives.
        m_Properties.put("base-path", basePath);
        m_Properties.put("max-operations", maxOper);
        m_Properties.put("sync-interval-operations", syncIntrOper);
        m_Properties.put("sync-intr-ms", maxIntrMs);

        if (_logger.isLoggable(Level.FINE))
        {
            _logger.fine("LogFile impl-class: " + logImplClass + "\nbasePath: " + basePath);
        }
    }

    /**
     * Call default init method.
     *
     * @throws LogFileException
     * @throws SAException
     */
    public void init()
            throws LogFileException, SAException
    {
        // Delegates with the mode given to the constructor.
        init(INIT_MODE);
    }

    /**
     * Methods performs LogFile init with specified mode.
     *
     * @param initMode
     * @throws LogFileException
     * @throws SAException
     */
    public void init(int initMode)
            throws LogFileException, SAException
    {
        // A storage context is borrowed only in warm mode; the finally block returns it whichever
        // way the method exits.
        StorageAdapterContext saContext = null;

        try
        {
            // warm init: replay the log from the last consumed position
            if (initMode == 2)
            {
                if (_logger.isLoggable(Level.FINE))
                {
                    _logger.fine("****  LogProcessor: START WARM INIT ***" + m_SpaceName);
                }

                try
                {
                    // The log must be opened in mode 2 before seek so the records written before
                    // the restart can be read back.
                    m_LogFile.init(2, m_Properties);
                    saContext = m_CacheManager.m_SAContextFactory.getContext();
                    // Position key the adapter stored with the last record it consumed. When it is
                    // null, replay starts from basePath + "0#0"; with basePath ending in
                    // "giga-log." that is "giga-log.0#0".
                    String lastKeyProcessed = m_SA.getLogFilePosition(saContext);
                    if (lastKeyProcessed == null)
                    {
                        String basePath = (String) m_Properties.get("base-path");
                        lastKeyProcessed = basePath + "0#0";
                    }

                    if (_logger.isLoggable(Level.FINE))
                    {
                        _logger.fine("SpaceName: " + m_SpaceName + " Last log position: " + lastKeyProcessed);
                    }

                    m_LogFile.seek(lastKeyProcessed);

                    LogPosition logResult = m_LogFile.readNext(1L);

                    // Replays until the first null result or record with null data. With
                    // inWarmInit true, consume drops the cache filters, replicator notifications
                    // and pinned resets, and PREPARE re-registers its transaction.
                    while (logResult != null && logResult.getData() != null)
                    {
                        consume(saContext, logResult, true);
                        logResult = m_LogFile.readNext(1L);
                    }

                }
                catch (Exception ex)
                {
                    // Any failure during replay, including one from consume, closes the log and is
                    // rethrown as RecoveryFailedException, so a partial replay is not followed by
                    // normal start.
                    if (m_LogFile != null)
                        m_LogFile.close();

                    throw new RecoveryFailedException("Log file recovery failed for "
                            + m_SpaceName
                            + " space.", ex);
                }

                if (_logger.isLoggable(Level.FINE))
                {
                    _logger.fine("****  LogProcessor: FINISH WARM INIT ***" + m_SpaceName);
                }
            }
            // cold init
            else if (initMode == 1)
            {
                if (_logger.isLoggable(Level.FINE))
                {
                    _logger.fine("****  LogFile: COLD INIT ***" + m_SpaceName);
                }
                // Mode 1 opens the log without replay; modes other than 1 and 2 fall through to
                // the final branch, which passes 3.
                m_LogFile.init(1, m_Properties);
            }
            else
                m_LogFile.init(3, m_Properties);
        }
        catch (IOException ex)
        {
            // Replay failures were already converted above, so this catch sees IOException from
            // the cold and mode-3 init calls; the log is closed and the stack trace text goes into
            // the message.
            if (m_LogFile != null)
                m_LogFile.close();

            // Exception caught, failed to initialize
            throw new LogFileException("INIT FAILED: " + JSpaceUtilities.getStackTrace(ex) +
                    ". Try recreate the " + m_SpaceName + " space.");
        }
        finally
        {
            // Returns the context borrowed for warm replay even when replay or init failed.
            if (saContext != null)
            {
                m_CacheManager.m_SAContextFactory.freeContext(saContext);
            }
        }
    }

    /**
     * Check if should shutdown or interrupted
     *
     */
    private boolean shouldShutdown()
    {
        // Reads the flag under the same monitor shutdown writes it with, and also ends the loop
        // when the consumer thread has been interrupted.
        synchronized (m_ShutdownMonitor)
        {
            return m_ShouldShutdown || Thread.currentThread().isInterrupted();
        }
    }


    /**
     * Shutdown LogProcessor.
     *
     */
    public void shutdown()
    {
        if (_logger.isLoggable(Level.INFO))
        {
            _logger.info("Started to shutdown LogProcessor: " + m_SpaceName + " ...");
        }

        synchronized (m_ShutdownMonitor)
        {
            // A second call returns at once, so shutdown can be called more than once without
            // closing the log again.
            if (m_ShouldShutdown)
                return;

            m_ShouldShutdown = true;

            m_LogFile.close(); // notify block on read
        }

        try
        {
            // Waits for run to return; if this wait is interrupted the method stops waiting and
            // finishes without rethrowing.
            if (threadRunner != null)
                threadRunner.join();
        }
        catch (InterruptedException ex)
        {
        }

        if (_logger.isLoggable(Level.INFO))
        {
            _logger.info("LogProcessor: " + m_SpaceName + " shutdown successfully.");
        }
    }

    /** start consume LogProcessor. */
    public void start()
    {
        // The thread object is created only once; a second start call reaches Thread.start on the
        // same thread, which throws IllegalThreadStateException, so start must be called at most
        // once.
        if ( threadRunner == null)
        {
            threadRunner = new Thread(this);
            threadRunner.setName("LogProcessor-" + m_SpaceName);
            threadRunner.setPriority(Thread.MIN_PRIORITY);
        }
        threadRunner.start();
    }

    /** Main run for LogFile. */
    public void run()
    {
        StorageAdapterContext saContext = null;
        try
        {
            // One context is held while records keep arriving, so a burst of records shares it.
            saContext = m_CacheManager.m_SAContextFactory.getContext();

            while (!shouldShutdown())
            {
                // First tries to read the next record with a bound of 1; the inner loop is entered
                // only if nothing was returned.
                LogPosition logResult = m_LogFile.readNext(1L);

                // While nothing is available, the context is freed before the read with bound
                // Long.MAX_VALUE, so no context is held while idle. After the read returns,
                // shutdown is checked before a fresh context is taken.
                while (logResult == null || logResult.getData() == null)
                {
                    if ( saContext != null)
                    {
                        m_CacheManager.m_SAContextFactory.freeContext(saContext);
                        saContext = null;
                    }
                    logResult = m_LogFile.readNext(Long.MAX_VALUE);

                    // Returning here still passes through finally; saContext is null at this
                    // point, so nothing is freed twice.
                    if (shouldShutdown())
                        return;
					if ( saContext == null)
						saContext = m_CacheManager.m_SAContextFactory.getContext();
                }

                // Consumes outside warm init, so cache filters, replicator notices and pinned
                // resets all apply.
                consume(saContext, logResult, false);
            }
        }
        catch (IOException ex)
        {
            // The thread ends after storing the failure; each later writer call rethrows it.
            m_SAException = new SAException("Failed to updated last consumed log position", ex);

            if (_logger.isLoggable(Level.SEVERE))
            {
                _logger.log(Level.SEVERE, "Failed to updated last consumed log position", ex);
            }
        }
        catch (SAException ex)
        {
            m_SAException = ex;

            if (_logger.isLoggable(Level.SEVERE))
            {
                _logger.log(Level.SEVERE, "Consume error", ex);
            }
        }
        finally
        {
            try
            {
                // A failure to return the context is ignored, so it cannot replace the stored
                // consumer error.
                if (saContext != null)
                    m_CacheManager.m_SAContextFactory.freeContext(saContext);
            }
            catch (SAException ex)
            {
            }
        }
    }

    /**
     * Consume SA log records.
     */
    private void consume(StorageAdapterContext saContext,
            LogPosition logResult,
            boolean inWarmInit)
            throws SAException, IOException
    {
        // The data must be a LogRecord written by writeToLogFile, or the cast throws
        // ClassCastException.
        LogRecord logRecord = (LogRecord) logResult.getData();
        // Each case passes this key to the adapter, either with the operation or alone through
        // updateLogFilePosition when the operation is skipped. The stored position therefore
        // advances for every record, and getLogFilePosition in warm init resumes after it.
        String logReadPosition = logResult.getPositionKey();

        switch (logRecord.operationType)
        {
            case LogRecord.COMMIT_OPERATION:
                {
                    m_SA.commit(saContext, logRecord.xtn, logReadPosition, logRecord.anyUpdates);
                    break;
                }

            case LogRecord.EXTEND_LEASE_OPERATION:
                {
                    // The cache filters apply only to local records (remoteKeyToProcess null)
                    // outside warm init; replayed and remote leases reach the adapter unless their
                    // uid is in m_Transparent.
                    boolean needSA = true;

                    if (logRecord.remoteKeyToProcess == null && !inWarmInit)
                    {
                        // With a pinned log, an entry lease is dropped when its uid has a pinned
                        // delete pending, and a template lease when the template is no longer in
                        // the root template table.
                        if (m_CacheManager.m_IsPinnedLog)
                        {
                            // object type 1 is an entry, otherwise a template
                            if (logRecord.SAObjectType == 1)
                            {
                                if (m_CacheManager.isPinnedDelete(logRecord.uid))
                                    needSA = false;
                            }
                            else
                            {
                                if (!m_CacheManager.getM_Root().m_Templates.containsKey(logRecord.uid))
                                    needSA = false;
                            }
                        }

                        // Under cache policy 1, a lease is dropped when its entry or template is
                        // absent from the cache root.
                        if (m_CacheManager.m_CachePolicy == 1)
                        {
                            if (logRecord.SAObjectType == 1)
                            {

                                if (!m_CacheManager.getM_Root().m_Entries.containsKey(logRecord.uid))
                                    needSA = false;
                            }
                            else
                            {
                                if (!m_CacheManager.getM_Root().m_Templates.containsKey(logRecord.uid))
                                    needSA = false;
                            }
                        }
                    }

                    // Checked in every mode: a uid whose insert never reached the adapter gets no
                    // lease update there.
                    if (m_Transparent.containsKey(logRecord.uid))
                    {
                        needSA = false;
                    }

                    if (needSA)
                    {
                        m_SA.extendLeasePeriod(saContext,
                                logRecord.time,
                                logRecord.uid,
                                logRecord.classname,
                                logRecord.SAObjectType,
                                logRecord.updateRedoLog,
                                logRecord.remoteKeyToProcess,
                                logReadPosition,
                                logRecord.isTransient);
                        // The replicator is told of one added redo packet only when the adapter
                        // call ran and this is not warm replay.
                        if (logRecord.updateRedoLog && !inWarmInit)
                        {
                            m_Engine.m_Replicator.redoLogUpdated(1);
                        }
                    }
                    else
                        m_SA.updateLogFilePosition(saContext, logReadPosition);

                    // Only entry leases reset the pinned state; template leases do not.
                    if (m_CacheManager.m_IsPinnedLog && !inWarmInit)
                    {

                        if (logRecord.SAObjectType == 1)
                            m_CacheManager.resetPinnedEntry(logRecord.uid);
                    }

                    break;
                }

            case LogRecord.INSERT_ENTRY_OPERATION:
                {
                    boolean needSA = true;

                    // Same local-only filter as leases: a pending pinned delete or, under cache
                    // policy 1, an entry missing from the cache root skips the adapter insert.
                    if (logRecord.remoteKeyToProcess == null && !inWarmInit)
                    {
                        if (m_CacheManager.m_IsPinnedLog)
                        {
                            if (m_CacheManager.isPinnedDelete(logRecord.entryHolder.m_UID))
                                needSA = false;
                        }

                        if (m_CacheManager.m_CachePolicy == 1)
                        {
                            if (!m_Engine.m_CacheManager.getM_Root().m_Entries.containsKey(logRecord.entryHolder.m_UID))
                                needSA = false;
                        }
                    }

                    // Overrides the filters: the first entry of a class not yet seen always
                    // reaches the adapter. Example: the first class-A entry with a pending pinned
                    // delete is inserted, and a later class-A entry in the same state is skipped.
                    if (!m_SAEclasses.contains(logRecord.entryHolder.m_ClassName))
                    {
                        needSA = true;
                        m_SAEclasses.put(logRecord.entryHolder.m_ClassName, logRecord.entryHolder.m_ClassName);
                    }

                    if (needSA)
                    {
                        m_SA.insertEntry(saContext,
                                logRecord.entryHolder,
                                logRecord.updateRedoLog,
                                logRecord.remoteKeyToProcess,
                                logReadPosition, -1L);
                        if (logRecord.updateRedoLog && !inWarmInit)
                            m_Engine.m_Replicator.redoLogUpdated(1);
                    }
                    else
                    {
                        // Remembering the skipped uid makes the matching remove skip the adapter
                        // and drop the uid, and makes update and lease records skip it.
                        m_Transparent.put(logRecord.entryHolder.m_UID, logRecord.entryHolder.m_UID);
                        m_SA.updateLogFilePosition(saContext, logReadPosition);
                    }

                    // Resets the pinned state even when the insert was skipped.
                    if (m_CacheManager.m_IsPinnedLog && !inWarmInit)
                    {
						m_CacheManager.resetPinnedEntry(logRecord.entryHolder.m_UID);
                    }
                    break;
                }

            case LogRecord.INSERT_ENTRIES_OPERATION:
                {
                    boolean needSA = true;
                    EntryHolder[] eHolders = logRecord.entryHolders;


                   // Filter out entries that need no insert, only when there is no replicator
                    if (m_Engine.m_Replicator == null && !inWarmInit)
                    {
                        // num_insert starts at the batch size and drops by one for each entry
                        // marked false.
                        int num_insert = logRecord.entryHolders.length;
                        boolean[] inserts = new boolean[num_insert];
                        int pos = 0;

                        for ( int epos = 0; epos < logRecord.entryHolders.length; epos++ )
                        {
                            inserts[epos]= true;

                            if (m_CacheManager.m_IsPinnedLog)
                            {
                                // The first entry of an unseen class stays marked true, and
                                // continue also skips the cache-policy check for it.
                                if (!m_SAEclasses.contains(logRecord.entryHolders[epos].m_ClassName))
                                {
                                    m_SAEclasses.put(logRecord.entryHolders[epos].m_ClassName, logRecord.entryHolders[epos].m_ClassName);
                                    continue;
                                }
                                else if (m_CacheManager.isPinnedDelete(logRecord.entryHolders[epos].m_UID))
                                {
                                    inserts[epos] = false;
                                    num_insert--;
                                    m_Transparent.put(logRecord.entryHolders[epos].m_UID, logRecord.entryHolders[epos].m_UID);
                                }
                            }

                            // Testing inserts[epos] first keeps an entry already skipped by the
                            // pinned check from being counted twice.
                            if (m_CacheManager.m_CachePolicy == 1)
                            {
                                if (inserts[epos] && !m_Engine.m_CacheManager.getM_Root().m_Entries.containsKey(logRecord.entryHolders[epos].m_UID))
                                {
                                    inserts[epos] = false;
                                    num_insert--;
                                    m_Transparent.put(logRecord.entryHolders[epos].m_UID, logRecord.entryHolders[epos].m_UID);
                                }
                            }
                        }

                        // When every entry is skipped only the position is stored; when some are,
                        // the kept ones are copied in order. Example: three holders with the
                        // second skipped gives inserts {true,false,true}, num_insert 2, eHolders
                        // [h0,h2].
                        if (num_insert == 0)
                            needSA = false;
                        else if ( needSA && num_insert < logRecord.entryHolders.length)
                        {
                            pos = 0;
                            eHolders = new EntryHolder[num_insert];
                            for ( int k = 0; k < inserts.length; k++ )
                            {
                                if ( inserts[k])
                                    eHolders[pos++] = logRecord.entryHolders[k];
                            }
                        }
                    }

                    //If at least one insert requested do it
                    if (needSA)
                    {
                        // When nothing was filtered, eHolders is still the record's own array.
                        m_SA.insertEntries(saContext, eHolders, logRecord.updateRedoLogs, logReadPosition);
                        //count syncpackets stored
                        int numOfAddedSyncPackets = 0;
                        // Counts true flags; example {true,false,true} gives 2 redo packets
                        // reported to the replicator.
                        for ( int i = 0; i < logRecord.updateRedoLogs.length; i++ )
                        {
                            numOfAddedSyncPackets += (logRecord.updateRedoLogs[i] ? 1 : 0);
                        }

                        if (numOfAddedSyncPackets > 0 && !inWarmInit)
                            m_Engine.m_Replicator.redoLogUpdated(numOfAddedSyncPackets);
                    }
                    else   // No inserts , just advance position
                    {
                        m_SA.updateLogFilePosition(saContext, logReadPosition);
                    }

                    // Resets the pinned state of every holder in the record, including the skipped
                    // ones.
                    if (m_CacheManager.m_IsPinnedLog && !inWarmInit)
                    {
                        for (int i = 0; i < logRecord.entryHolders.length; i++)
                        {
                            m_CacheManager.resetPinnedEntry(logRecord.entryHolders[i].m_UID);
                        }
                    }

                    break;
                }

            case LogRecord.INSERT_TEMPLATE_OPERATION:
                {
                    boolean needSA = true;
                    // Templates use only the root-table check, not the pinned or cache-policy
                    // checks, and only for local records outside warm init.
                    if (!inWarmInit)
                    {
                        if (logRecord.remoteKeyToProcess == null
                                && !m_CacheManager.getM_Root().m_Templates.containsKey(logRecord.templateInfo.m_UID))
                            needSA = false;
                    }

                    // A template with a null class name never forces the insert; an unseen
                    // non-null class name always does.
                    if (logRecord.templateInfo.m_ClassName != null
                            && !m_SATclasses.contains(logRecord.templateInfo.m_ClassName))
                    {
                        needSA = true;
                        m_SATclasses.put(logRecord.templateInfo.m_ClassName, logRecord.templateInfo.m_ClassName);
                    }

                    if (needSA)
                    {
                        // The adapter receives a NotifyTemplateHolder, so templateInfo must be one
                        // or this cast throws ClassCastException.
                        NotifyTemplateHolder notifyTemplate = (NotifyTemplateHolder) logRecord.templateInfo;
                        try
                        {
                            // operation 6 is a notify template carrying a listener
                            if (logRecord.templateInfo.m_TemplateOperation == 6)
                            {
                                // Unwrapping can fail on a missing listener class; that is
                                // rethrown as IOException, which stops the consumer thread through
                                // run's catch.
                                notifyTemplate.setREListener((RemoteEventListener) logRecord.notifyListener.get());
                            }
                        }
                        catch (ClassNotFoundException ex)
                        {
                            throw new IOException("Failed to deserialize notify listener: " + ex.getMessage());
                        }

                        m_SA.insertTemplate(saContext, notifyTemplate, logRecord.updateRedoLog, logRecord.remoteKeyToProcess, logReadPosition);

                        if (logRecord.updateRedoLog && !inWarmInit)
                            m_Engine.m_Replicator.redoLogUpdated(1);
                    }
                    else
                    {
                        // The template uid is remembered so its remove record skips the adapter.
                        m_SA.updateLogFilePosition(saContext, logReadPosition);
                        m_Transparent.put(logRecord.templateInfo.m_UID, logRecord.templateInfo.m_UID);
                    }
                    break;
                }

            case LogRecord.PREPARE_OPERATION:
                {
                    // During replay the transaction is registered again under the uid saved by
                    // prepare, so later records for it find it in the transaction table.
                    if (inWarmInit)
                        m_Engine.getTransactionHandler().addTransaction(new XtnEntry(logRecord.xtn, logRecord.xtnUid));

                    m_SA.prepare(saContext,
                            logRecord.xtn,
                            logRecord.locked_entries,
                            logRecord.storeEntries,
                            logRecord.updateRedoLogs,
                            logRecord.saveXtnEntry,
                            logRecord.saveXtnEntryOperation,
                            logRecord.singleParticipant,
                            logReadPosition);

                    // syncPacketsAdded was computed by the caller of prepare; it is not derived
                    // from updateRedoLogs here.
                    if (logRecord.syncPacketsAdded > 0 && !inWarmInit)
                        m_Engine.m_Replicator.redoLogUpdated(logRecord.syncPacketsAdded);

                    // Only non-null locked entries whose write lock is held by this same
                    // transaction have their pinned state reset, and only when storeEntries is
                    // set.
                    if (m_CacheManager.m_IsPinnedLog && !inWarmInit && logRecord.storeEntries)
                    {
                        for (int i = 0; i < logRecord.locked_entries.size(); i++)
                        {
                            PEntry pEntry = logRecord.locked_entries.get(i);
                            if (pEntry != null)
                            {
                                if (pEntry.m_EntryHolder.getWriteLockTransaction() != null
                                        && pEntry.m_EntryHolder.getWriteLockTransaction().equals(logRecord.xtn))
                                    m_CacheManager.resetPinnedEntry(pEntry.m_EntryHolder.m_UID);
                            }
                        }
                    }

                    break;
                }

            case LogRecord.REMOVE_ENTRY_OPERATION:
                {
                    // The recent-delete timestamp is recorded before the adapter call, during
                    // replay too.
                    if (m_CacheManager.useRecentDeletes())
                        m_Engine.m_RecentDeletes.put(logRecord.entryHolder.m_UID, new Long(SystemTime.timeMillis()));

                    boolean needSA = true;
                    // A uid in m_Transparent was never inserted in the adapter; it is removed here
                    // so the table holds no stale uid.
                    if (m_Transparent.containsKey(logRecord.entryHolder.m_UID))
                    {
                        m_Transparent.remove(logRecord.entryHolder.m_UID);
                        needSA = false;
                    }

                    if (needSA)
                    {
                        m_SA.removeEntry(saContext, logRecord.entryHolder, logRecord.updateRedoLog,
                                logRecord.remoteKeyToProcess, logReadPosition, logRecord.fromLeaseExpiration);
                    }

                    else
                    {
                        m_SA.updateLogFilePosition(saContext, logReadPosition);
                    }
                    // Unlike the insert cases, the replicator is notified from the record's flag
                    // even when the adapter removal was skipped.
                    if (logRecord.updateRedoLog && !inWarmInit)
                    {
                        m_Engine.m_Replicator.redoLogUpdated(1);
                    }


                    if (m_CacheManager.m_IsPinnedLog && !inWarmInit)
                        m_CacheManager.resetPinnedEntry(logRecord.entryHolder.m_UID);


                    break;
                }

            case LogRecord.REMOVE_TEMPLATE_OPERATION:
                {
                    boolean needSA = true;
                    // Same m_Transparent rule as entry removal, applied to the template uid.
                    if (m_Transparent.containsKey(logRecord.templateInfo.m_UID))
                    {
                        m_Transparent.remove(logRecord.templateInfo.m_UID);
                        needSA = false;
                    }
                    if (needSA)
                    {
                        // Removal also casts to NotifyTemplateHolder, so removeTemplate callers
                        // must pass one.
                        m_SA.removeTemplate(saContext, (NotifyTemplateHolder) logRecord.templateInfo, logRecord.updateRedoLog,
                                logRecord.remoteKeyToProcess, logReadPosition);
                    }
                    else
                    {
                        m_SA.updateLogFilePosition(saContext, logReadPosition);
                    }
                    if (logRecord.updateRedoLog && !inWarmInit)
                    {
                        m_Engine.m_Replicator.redoLogUpdated(1);
                    }

                    break;
                }

            case LogRecord.REMOVE_XTN_INFO_OPERATION:
                {
                    // Transaction cleanup, commit, rollback and sync-packet records reach the
                    // adapter in every mode, with no filtering.
                    m_SA.removeXtnRelatedInfo(saContext, logRecord.xtn, logReadPosition);

                    break;
                }

            case LogRecord.ROLLBACK_OPERATION:
                {
                    m_SA.rollback(saContext, logRecord.xtn, logReadPosition, logRecord.anyUpdates);

                    break;
                }

            case LogRecord.UPDATE_LAST_SYNC_PACKET_OPERATION:
                {
                    m_SA.updateLastPacketProcessed(saContext,
                            logRecord.spaceMemberName,
                            logRecord.lastKeyProcessed,
                            logRecord.reInitialized,
                            logReadPosition,
                            logRecord.isTransient);

                    break;
                }

            case LogRecord.HANDLE_XTN_TABLE_OPERATION:
                {
                    // The table change is applied by the adapter first; the in-memory transaction
                    // handler is updated after it.
                    m_SA.handleXtnTable(saContext, logRecord.xtn, logRecord.saveXtnEntry, logRecord.saveXtnEntryOperation, logReadPosition);

                    // operation 3 removes the transaction from the table
                    if (logRecord.saveXtnEntryOperation == 3)
                    {
                        // For operation 3 the transaction is also removed from the handler, and
                        // only when it is still in the table; this runs during replay too.
                        XtnEntry xtnInfo = (XtnEntry) m_Engine.getTransactionHandler().getXtnTable().get(logRecord.xtn);
                        if (xtnInfo != null)
                        {
                            m_Engine.getTransactionHandler().removeTransaction(xtnInfo);
                        }
                    }
                    break;
                }

            case LogRecord.UPDATE_OPERATION:
                {
                    boolean needSA = true;

                    // Same local-only filters as a single insert, but with no first-seen class
                    // override.
                    if (logRecord.remoteKeyToProcess == null && !inWarmInit)
                    {
                        if (m_CacheManager.m_IsPinnedLog)
                        {
                            if (m_CacheManager.isPinnedDelete(logRecord.entryHolder.m_UID))
                                needSA = false;
                        }

                        if (m_CacheManager.m_CachePolicy == 1)
                        {

                            if (!m_CacheManager.getM_Root().m_Entries.containsKey(logRecord.entryHolder.m_UID))
                                needSA = false;
                        }
                    }

                    // An entry never inserted in the adapter gets no update there; its uid stays
                    // in m_Transparent for the remove record.
                    if (m_Transparent.containsKey(logRecord.entryHolder.m_UID))
                        needSA = false;

                    if (needSA)
                    {
                        m_SA.updateEntry(saContext,
                                logRecord.entryHolder,
                                logRecord.updateRedoLog,
                                logRecord.remoteKeyToProcess,
                                logReadPosition);
                        if (logRecord.updateRedoLog && !inWarmInit)
                            m_Engine.m_Replicator.redoLogUpdated(1);
                    }
                    else
                        m_SA.updateLogFilePosition(saContext, logReadPosition);

                    if (m_CacheManager.m_IsPinnedLog && !inWarmInit)
                        m_CacheManager.resetPinnedEntry(logRecord.entryHolder.m_UID);

                    break;
                }

            default:
                // Thrown out of consume, this stops the consumer thread, or fails warm init as
                // RecoveryFailedException.
                throw new SAException("Unknown log operation:" + logRecord.operationType);
        }

        if (_logger.isLoggable(Level.FINE))
        {
            _logger.fine("Last consume result: "
                    + logResult
                    + " operation type: "
                    + logRecord.operationType);
        }

    }

    /**
     * Writes the record to the log file.
     *
     * @param logRecord
     * @throws SAException if the log file write fails
     */
    private void writeToLogFile(LogRecord logRecord)
            throws SAException
    {
        // Records are applied by consume in the order they are appended here.
        try
        {
            m_LogFile.write(logRecord);
        }
        catch (LogFileException ex)
        {
            throw new SAException(ex);
        }
    }

    public void removeXtnRelatedInfo(ServerTransaction xtn)
            throws SAException
    {
        // Each writer first rethrows the stored consumer failure, so no record is appended once
        // the consumer thread has stopped.
        if (m_SAException != null)
            throw m_SAException;

        LogRecord logRecord = new LogRecord(LogRecord.REMOVE_XTN_INFO_OPERATION);
        logRecord.xtn = xtn;

        writeToLogFile(logRecord);
    }

    public void prepare(ServerTransaction xtn,
            ArrayList<PEntry> locked_entries, boolean storeEntries,
            boolean[] updateRedoLog, MarshObject saveXtnEntry, int saveXtnEntryOperation,
            boolean singleParticipant, int syncPacketsAdded)
            throws SAException
    {
        if (m_SAException != null)
            throw m_SAException;

        LogRecord logRecord = new LogRecord(LogRecord.PREPARE_OPERATION);
        logRecord.xtn = xtn;
        logRecord.locked_entries = locked_entries;
        logRecord.storeEntries = storeEntries;
        logRecord.updateRedoLogs = updateRedoLog;
        logRecord.saveXtnEntry = saveXtnEntry;
        logRecord.saveXtnEntryOperation = saveXtnEntryOperation;
        logRecord.singleParticipant = singleParticipant;
        logRecord.syncPacketsAdded = syncPacketsAdded;
        // The transaction must already be in the handler's table; otherwise get returns null and
        // reading m_UIDStr throws NullPointerException. The saved uid lets PREPARE re-register the
        // transaction on replay.
        logRecord.xtnUid = ((XtnEntry) m_Engine.getTransactionHandler().getXtnTable().get(xtn)).m_UIDStr;

        writeToLogFile(logRecord);
    }

    public void commit(ServerTransaction xtn,
            boolean anyUpdates)
            throws SAException
    {
        if (m_SAException != null)
            throw m_SAException;

        // anyUpdates is passed through unchanged to the adapter's commit.
        LogRecord logRecord = new LogRecord(LogRecord.COMMIT_OPERATION);
        logRecord.xtn = xtn;
        logRecord.anyUpdates = anyUpdates;

        writeToLogFile(logRecord);
    }

    public void rollback(ServerTransaction xtn,
            boolean anyUpdates)
            throws SAException
    {
        if (m_SAException != null)
            throw m_SAException;

        LogRecord logRecord = new LogRecord(LogRecord.ROLLBACK_OPERATION);
        logRecord.xtn = xtn;
        logRecord.anyUpdates = anyUpdates;

        writeToLogFile(logRecord);
    }

    public void extendLeasePeriod(long time, String uid,
            String classname, int SAObjectType,
            boolean updateRedoLog, RedoConfirmation remoteKeyToProcess,
            boolean isTransient)
            throws SAException
    {
        if (m_SAException != null)
            throw m_SAException;

        // SAObjectType 1 marks an entry lease for the filters in consume; any other value is
        // treated as a template.
        LogRecord logRecord = new LogRecord(LogRecord.EXTEND_LEASE_OPERATION);
        logRecord.time = time;
        logRecord.uid = uid;
        logRecord.classname = classname;
        logRecord.SAObjectType = SAObjectType;
        logRecord.updateRedoLog = updateRedoLog;
        logRecord.remoteKeyToProcess = remoteKeyToProcess;
        logRecord.isTransient = isTransient;

        writeToLogFile(logRecord);
    }

    public void updateLastPacketProcessed(String spaceMemberName,
            long lastKeyProcessed,
            boolean isTransient,
            boolean reInitialized)
            throws SAException
    {
        if (m_SAException != null)
            throw m_SAException;

        // The arguments arrive as isTransient then reInitialized; both are stored by name, so the
        // order matches consume's adapter call.
        LogRecord logRecord = new LogRecord(LogRecord.UPDATE_LAST_SYNC_PACKET_OPERATION);
        logRecord.spaceMemberName = spaceMemberName;
        logRecord.lastKeyProcessed = lastKeyProcessed;
        logRecord.reInitialized = reInitialized;
        logRecord.isTransient = isTransient;

        writeToLogFile(logRecord);
    }

    public void insertEntry(EntryHolder entryHolder,
            boolean updateRedoLog,
            RedoConfirmation remoteKeyToProcess)
            throws SAException
    {
        if (m_SAException != null)
            throw m_SAException;

        // remoteKeyToProcess decides whether consume applies the cache filters to this insert.
        LogRecord logRecord = new LogRecord(LogRecord.INSERT_ENTRY_OPERATION);
        logRecord.entryHolder = entryHolder;
        logRecord.updateRedoLog = updateRedoLog;
        logRecord.remoteKeyToProcess = remoteKeyToProcess;

        writeToLogFile(logRecord);
    }

    public void insertEntries(EntryHolder[] entryHolders,
            boolean[] updateRedoLogs)
            throws SAException
    {
        if (m_SAException != null)
            throw m_SAException;

        // No per-entry filtering happens here; it is done in consume, and only when the engine has
        // no replicator.
        LogRecord logRecord = new LogRecord(LogRecord.INSERT_ENTRIES_OPERATION);
        logRecord.entryHolders = entryHolders;
        logRecord.updateRedoLogs = updateRedoLogs;

        writeToLogFile(logRecord);
    }

    public void insertTemplate(NotifyTemplateHolder templateInfo,
            boolean updateRedoLog, RedoConfirmation remoteKeyToProcess)
            throws SAException
    {
        if (m_SAException != null)
            throw m_SAException;

        LogRecord logRecord = new LogRecord(LogRecord.INSERT_TEMPLATE_OPERATION);
        logRecord.templateInfo = templateInfo;
        logRecord.updateRedoLog = updateRedoLog;

        try
        {
            // operation 6 is a notify template carrying a listener
            if (templateInfo.m_TemplateOperation == 6)
            {
                // The listener is wrapped so the record holds a serializable form; consume unwraps
                // it before the adapter call.
                logRecord.notifyListener = new MarshalledObject(templateInfo.getREListener());
            }
            logRecord.remoteKeyToProcess = remoteKeyToProcess;


            writeToLogFile(logRecord);
        }
        catch (IOException ex)
        {
            // If wrapping or writing throws IOException, no record is appended and the method
            // returns normally, logging only at FINE.
            if (_logger.isLoggable(Level.FINE))
            {
                _logger.log(Level.FINE, "Failed to serialize notify listener. ", ex);
            }
        }
    }

    public void removeEntry(EntryHolder entryHolder, boolean updateRedoLog,
            RedoConfirmation remoteKeyToProcess, boolean fromLeaseExpiration)
            throws SAException
    {
        if (m_SAException != null)
            throw m_SAException;

        LogRecord logRecord = new LogRecord(LogRecord.REMOVE_ENTRY_OPERATION);
        logRecord.entryHolder = entryHolder;
        logRecord.updateRedoLog = updateRedoLog;
        logRecord.remoteKeyToProcess = remoteKeyToProcess;
        logRecord.fromLeaseExpiration = fromLeaseExpiration;

        writeToLogFile(logRecord);
    }

    public void removeTemplate(TemplateHolder templateHolder,
            boolean updateRedoLog, RedoConfirmation remoteKeyToProcess)
            throws SAException
    {
        if (m_SAException != null)
            throw m_SAException;

        // The holder is declared as TemplateHolder, but consume casts it to NotifyTemplateHolder,
        // so it must be one.
        LogRecord logRecord = new LogRecord(LogRecord.REMOVE_TEMPLATE_OPERATION);
        logRecord.templateInfo = templateHolder;
        logRecord.updateRedoLog = updateRedoLog;
        logRecord.remoteKeyToProcess = remoteKeyToProcess;

        writeToLogFile(logRecord);
    }

    public void handleXtnTable(ServerTransaction key,
            MarshObject XtnSerialized,
            int operation)
            throws SAException
    {
        if (m_SAException != null)
            throw m_SAException;

        // Operation 3 makes consume also remove the transaction from the engine's transaction
        // handler.
        LogRecord logRecord = new LogRecord(LogRecord.HANDLE_XTN_TABLE_OPERATION);
        logRecord.saveXtnEntry = XtnSerialized;
        logRecord.saveXtnEntryOperation = operation;
        logRecord.xtn = key;

        writeToLogFile(logRecord);

    }

    public void updateEntry(EntryHolder updatedEntry,
            boolean updateRedoLog,
            RedoConfirmation remoteKeyToProcess)
            throws SAException
    {
        if (m_SAException != null)
            throw m_SAException;

        // Skipped in consume when the entry's uid is in m_Transparent or fails the local cache
        // filters.
        LogRecord logRecord = new LogRecord(LogRecord.UPDATE_OPERATION);
        logRecord.entryHolder = updatedEntry;
        logRecord.updateRedoLog = updateRedoLog;
        logRecord.remoteKeyToProcess = remoteKeyToProcess;

        writeToLogFile(logRecord);
    }
}
