/*
 * Buffers storage adapter operations through a log file so that callers only append while a
 * separate thread applies them. Each public log method packs its arguments into a LogRecord and
 * appends it with writeRecord on the caller's thread. The low-priority consumer thread started by
 * start runs run, which reads records in order and hands each to consumeRecord; consumeRecord
 * calls the matching storage adapter method with the record's position key, or skips it and only
 * moves the log position forward. init must run before start; in mode 2 it first replays every
 * record after the position stored by the adapter. The two threads share consumeError, which the
 * consumer sets and every log method checks. They also share the skippedUids table, filled by
 * skipped inserts and read by later update, lease and remove records.
 */
package com.torvelio.support;

import com.torvelio.core.Constants;
import com.torvelio.core.EntryHolder;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.XtnEntry;
import com.torvelio.core.XtnInfo;
import com.torvelio.core.cache.PEntry;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.sadapter.IStorageAdapter;
import com.torvelio.core.sadapter.RecoveryFailedException;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.log.JProperties;
import com.torvelio.kernel.logfile.ILogFile;
import com.torvelio.kernel.logfile.LogFileException;
import com.torvelio.kernel.lrmi.MarshObject;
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
 * LogProcessor writes storage adapter operations to a log file and a consumer
 * thread reads them back and performs them on the storage adapter.
 */

public class LogProcessor implements Constants.LogBuffer, Runnable {
    //IStorageAdapter
    private IStorageAdapter storageAdapter;
    //service ref
    private SpaceEngine engine;
    //space cache ref
    private CacheEngine spaceCache;
    //log file impl. class
    private ILogFile logFile;
    /**
     * is shutdown activated
     */
    private boolean shutdown;

    /**
     * Monitor for the shutdown flag; shutdown sets the flag and closes the log file inside it, and
     * isStopping reads the flag inside it so the consumer thread sees the change.
     */
    private Object lock;
    //last consume error set by consumer thread
    private SAException consumeError;
    //container for log factory params(space properties)
    private Properties logProperties;
    //a space name associated with this logger
    private String spaceName;
    //storage adapter mode - cold or recovery
    private int mode;
    //list of skipped operations uids
    private Hashtable skippedUids;

    //list of class names for which descriptors are known
    private Hashtable knownEntryClassNames;
    /**
     * Template class names already passed to the adapter, kept apart from entry class names;
     * values equal keys, so Hashtable.contains, which compares values, gives the same answer as
     * containsKey.
     */
    private Hashtable knownTemplateClassNames;
    /**
     * log consumer thread
     */
    private Thread consumerThread;
    /**
     * Shared static logger; debug output is guarded by isLoggable checks so message strings are
     * built only when the level is enabled.
     */
    final private static Logger logger = Logger.getLogger("com.mileren.persistent");

    /**
     * a single logged operation with its arguments
     */
    static class LogRecord implements Serializable {
        //serialization ID
        public final static long serialVersionUID = 8712963474876248754L;
        //operatations type constants
        public final static int COMMIT_OPERATION = 0;
        /**
         * Each value selects one case in consumeRecord; a record carrying any other value makes
         * consumeRecord throw SAException, which stops the consumer thread.
         */
        public final static int EXTEND_LEASE_OPERATION = 1;
        public final static int INSERT_ENTRY_OPERATION = 2;
        public final static int INSERT_ENTRIES_OPERATION = 3;
        public final static int INSERT_TEMPLATE_OPERATION = 4;
        public final static int PREPARE_OPERATION = 5;
        public final static int REMOVE_ENTRY_OPERATION = 6;
        public final static int REMOVE_TEMPLATE_OPERATION = 7;
        public final static int REMOVE_XTN_INFO_OPERATION = 8;
        public final static int ROLLBACK_OPERATION = 9;
        public final static int UPDATE_LAST_SYNC_PACKET_OPERATION = 10;
        public final static int HANDLE_XTN_TABLE_OPERATION = 11;
        public final static int UPDATE_OPERATION = 12;

        //operation type set by constructor
        public int operationType;

        //fields used in differerent operation types
        //EntryHolder 
        public EntryHolder entryHolder;
        //Connection holder
        public ValueHolder context;
        //Transaction;
        public ServerTransaction xtn;
        //if the redo log should be updated
        public boolean updateRedoLog;
        //if started by lease expiration
        public boolean fromLeaseExpiration;
        /**
         * When non-null, consumeRecord skips its pinning and cache-policy checks for lease,
         * insert, update and template inserts and passes this value to the adapter unchanged.
         */
        public RedoConfirmation remoteKeyToProcess;
        //update redo log boolean for internal entries operation
        public boolean[] updateRedoLogs;
        //xtn entry
        public MarshObject saveXtnEntry;
        //what operation to perform (Add,Update,Delete) from XtnEntry
        public int saveXtnEntryOperation;
        //internal xtn only - array of entries changed in xtn
        public ArrayList locked_entries;
        //internal xtn only - original user operation
        public boolean storeEntries;
        //internal xtn only - is single or muldi part xtn
        public boolean singleParticipant;
        //internal xtn only - number of sync entries added by createXtn
        public int syncPacketsAdded;
        //internal xtn only - the Uid

        public String xtnUid;
        //lease expiration time (in milliseconds) of an extend-lease record
        public long time;
        //uid of entry
        public String uid;
        //class name - used as key
        public String classname;
        //SA Object type
        public int SAObjectType;

        /**
         * These three fields are filled only for UPDATE_LAST_SYNC_PACKET records and go straight
         * to updateLastPacketProcessed.
         */
        public String spaceMemberName;
        public long lastKeyProcessed;
        public boolean reInitialized;
        //array of entries to insert
        public EntryHolder[] entryHolders;
        //template holder
        public TemplateHolder templateInfo;
        //the marshalled notify listener
        public MarshalledObject notifyListener;
        /**
         * Set by logCommit and logRollback and passed through to the adapter's commit or rollback.
         */
        public boolean anyUpdates;

        /**
         * Only LogProcessor builds records; fields other than the type keep their Java defaults
         * (null, false, 0) unless the log method sets them.
         */
        private LogRecord(int operationType) {
            this.operationType = operationType;
        }

        /**
         * Prints only the numeric type, e.g. "Operation type: 6" for a remove record, so arguments
         * stay out of log output.
         */
        public String toString() {
            return "Operation type: " + operationType;
        }
    }

    /**
     * Constructs a LogProcessor for a give space name, using properties.
     *
     * @throws LogFileException is thrown in a problem occure.
     */
    public LogProcessor(String spaceName, int mode, SpaceEngine engine, IStorageAdapter storageAdapter, CacheEngine spaceCache)
            throws LogFileException {
        // The constructor only stores collaborators and builds the settings map; no file is opened
        // until init hands logProperties to the log file.
        this.mode = mode;
        this.spaceName = spaceName;
        this.storageAdapter = storageAdapter;
        this.engine = engine;
        this.spaceCache = spaceCache;

        // Tables start empty each time the processor is built, so skipped uids and known class
        // names are not carried across restarts.
        lock = new Object();
        skippedUids = new Hashtable();
        knownEntryClassNames = new Hashtable();
        knownTemplateClassNames = new Hashtable();
        logProperties = new Properties();


        // The ILogFile implementation is chosen by space property and falls back to
        // LOGFILE_CLASS_IMPL_DEFAULT from Constants.LogBuffer.
        String logFileClassImpl =
                JProperties.getSpaceProperty(spaceName, "sa-log-file.class-impl",
                        LOGFILE_CLASS_IMPL_DEFAULT);

        try {
            // Any failure to load or instantiate the class, including a class that does not
            // implement ILogFile, is wrapped into LogFileException with the cause kept.
            logFile = (ILogFile) ClassLoaderUtil.loadClass(logFileClassImpl).newInstance();
        } catch (Exception e) {
            throw new LogFileException(e.getMessage(), e);
        }

        // Unless overridden, logs go under the home directory in logs/sa-log.
        String homeDir = MileRenHome.getHomeDir();
        String logDir =
                JProperties.getSpaceProperty(spaceName, "sa-log-file.log-dir",
                        homeDir + "/logs/sa-log");

        // The remaining settings are read as strings and stored as strings; the log file
        // implementation parses them.
        String baseName =
                JProperties.getSpaceProperty(spaceName, "sa-log-file.base-name", "./giga-log.");
        String maxOperations =
                JProperties.getSpaceProperty(spaceName, "sa-log-file.max-log-oper", "10000");
        String syncIntervalOperations =
                JProperties.getSpaceProperty(spaceName, "sa-log-file.sync-interval-oper", "100");
        String syncIntervalMs =
                JProperties.getSpaceProperty(spaceName, "sa-log-file.sync-interval-ms", "5000");

        // Each space gets its own subdirectory; e.g. logDir "/h/logs/sa-log", space "s" and the
        // default base name give "/h/logs/sa-log/s/./giga-log." on a "/" separator.
        String logDirPath = logDir + File.separator + spaceName;
        String basePath = logDirPath + File.separator + baseName;

        // These keys are the contract with ILogFile.init; the warm path of init also reads
        // "base-path" back to build a start position.
        logProperties.put("base-path", basePath);
        logProperties.put("max-operations", maxOperations);
        logProperties.put("sync-interval-operations", syncIntervalOperations);
        logProperties.put("sync-intr-ms", syncIntervalMs);

        if (logger.isLoggable(Level.FINE))
            logger.fine("LogFile impl-class: " + logFileClassImpl
                    + "\nbasePath: " + basePath);
    }

    /**
     * Initializes the log file using the mode given at construction.
     */
    public void init()
            throws LogFileException, SAException {
        // Uses the mode given to the constructor.
        init(mode);
    }

    /**
     * Initializes the log file; in recovery mode the pending log records are replayed.
     */
    public void init(int mode)
            throws LogFileException, SAException {
        ValueHolder context = null;
        try {
            // Mode 2 replays the log, mode 1 passes 1 to the log file, and every other value
            // passes 3.
            if (mode == 2) {
                //warm init - replay the log from the last consumed position
                if (logger.isLoggable(Level.FINE))
                    logger.fine("****  LogProcessor: START WARM INIT ***" + spaceName);
                try {
                    // The log file must be initialised before the adapter is asked where
                    // consumption last stopped, since seek follows right after.
                    logFile.init(2, logProperties);
                    // A pooled adapter context is taken only on this path; the finally block below
                    // returns it whether replay succeeds or fails.
                    context = spaceCache.saContextPool.acquire();
                    String logFilePosition = storageAdapter.getLogFilePosition(context);
                    // With no stored position the replay starts from base path plus "0#0", e.g.
                    // "/h/logs/sa-log/s/./giga-log.0#0".
                    if (logFilePosition == null) {
                        //beginning of the log
                        String basePath = (String) logProperties.get("base-path");
                        logFilePosition = basePath + "0#0";
                    }
                    if (logger.isLoggable(Level.FINE))
                        logger.fine("SpaceName: " + spaceName + " Last log position: " + logFilePosition);
                    // The log file is positioned at the stored key before reading, so only records
                    // after that point are read back.
                    logFile.seek(logFilePosition);
                    // The same argument 1 is used by the first read in run; replay stops at the
                    // first read that returns no position or no data.
                    LogPosition logPosition = logFile.readNext(1);
                    while (logPosition != null && logPosition.getData() != null) {
                        // Replaying with recovering true turns off pinning and cache checks,
                        // unpinning and replicator notifications in consumeRecord, and makes
                        // prepare records rebuild transaction table entries.
                        consumeRecord(context, logPosition, true);
                        logPosition = logFile.readNext(1);
                    }
                } catch (Exception e) {
                    // Any replay failure closes the log file before the RecoveryFailedException is
                    // thrown, so a failed warm start leaves no file open.
                    if (logFile != null) //close io resources
                        logFile.close();
                    throw new RecoveryFailedException("Log file recovery failed for "
                            + spaceName + " space.", e);
                }
                if (logger.isLoggable(Level.FINE))
                    logger.fine("****  LogProcessor: FINISH WARM INIT ***" + spaceName);
            }
            //cold init
            else
            if (mode == 1) {
                if (logger.isLoggable(Level.FINE))
                    logger.fine("****  LogFile: COLD INIT ***" + spaceName);
                // Cold start replays nothing; records left in the log are not read at this point.
                logFile.init(1, logProperties);
            } else {
                logFile.init(3, logProperties);
            }
        } catch (IOException e) {
            if (logFile != null) //close io resources
                logFile.close();
            throw new LogFileException("INIT FAILED: " +
                    JSpaceUtilities.getStackTrace(e) + ". Try recreate the " + spaceName + " space.");
        } finally {
            // Context is non-null only after the warm branch acquired it.
            if (context != null)
                spaceCache.saContextPool.release(context);
        }
    }

    /**
     * Also true when the calling thread is interrupted, so interrupting the consumer makes its
     * loops exit at their next check.
     */
    private boolean isStopping() {
        synchronized (lock) {
            return shutdown || Thread.currentThread().isInterrupted();
        }
    }


    /**
     * Closes the log file and waits for the consumer thread to end.
     */
    public void shutdown() {
        if (logger.isLoggable(Level.INFO))
            logger.info("Started to shutdown LogProcessor: " + spaceName + " ...");

        // Flag and close happen together under the lock, so a second call returns at once without
        // closing twice.
        synchronized (lock) {
            if (shutdown)
                return;

            shutdown = true;
            logFile.close();
        }

        //wait for consumer thread death
        try {
            // The join runs outside the lock; holding it would block the consumer's isStopping
            // call and the join would never end.
            if (consumerThread != null)
                consumerThread.join();
        } catch (InterruptedException e) {
            //ignore
        }

        if (logger.isLoggable(Level.INFO))
            logger.info("LogProcessor: " + spaceName + " shutdown successfully.");
    }

    /**
     * Start consumer thread.
     */
    public void start() {
        // The thread is created only on the first call and named "LogProcessor-" plus the space
        // name.
        if (consumerThread == null) {
            consumerThread = new Thread(this);
            consumerThread.setName("LogProcessor-" + spaceName);
            consumerThread.setPriority(Thread.MIN_PRIORITY);
        }
        consumerThread.start();
    }

    /**
     * Main consumer thread, reads the log and invoke SA methods to perform the Space operations.
     */
    public void run() {
        ValueHolder context = null;
        try {
            // One context is held while records keep arriving and reused for each consumeRecord
            // call.
            context = spaceCache.saContextPool.acquire();
            while (!isStopping()) {
                LogPosition logPosition = logFile.readNext(1);
                // Entered when the quick read finds nothing; the context is returned to the pool
                // before waiting so an idle consumer does not hold it.
                while (logPosition == null || logPosition.getData() == null) {
                    //release the connection while waiting for new records
                    if (context != null) {
                        spaceCache.saContextPool.release(context);
                        context = null;
                    }

                    // Long.MAX_VALUE is passed only for this waiting read.
                    logPosition = logFile.readNext(Long.MAX_VALUE);
                    // Stop is checked after every wait; the return leaves through the finally
                    // block with no context held.
                    if (isStopping())
                        return;

                    // A context is taken again only after a read, so it is acquired once per idle
                    // period, not on each pass of the wait loop.
                    if (context == null) { //got connection 
                        context = spaceCache.saContextPool.acquire();
                    }
                }
                // Normal consumption passes recovering false, so cache checks, unpinning and
                // replicator notifications apply.
                consumeRecord(context, logPosition, false);
            }
        } catch (IOException e) {
            consumeError = new SAException("Failed to updated last consumed log position", e);
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, "Failed to updated last consumed log position", e);
        } catch (SAException e) {
            consumeError = e;
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, "Consume error", e);
        } finally {
            // A failure to release the context is ignored so it cannot replace the exception
            // already recorded.
            try {
                if (context != null)
                    spaceCache.saContextPool.release(context);
            } catch (SAException e) {
                ;
            }
        }
    }

    /**
     * Every branch passes positionKey to the adapter; a skipped record still calls
     * updateLogFilePosition, so the position given to the adapter advances past every record,
     * performed or not.
     */
    private void consumeRecord(ValueHolder context, LogPosition logPosition, boolean recovering)
            throws SAException, IOException {
        LogRecord logRecord = (LogRecord) logPosition.getData();
        String positionKey = logPosition.getPositionKey();
        switch (logRecord.operationType) {

            case LogRecord.COMMIT_OPERATION:
                // Commit and rollback records are always performed, with no cache or skip checks.
                storageAdapter.commit(context, logRecord.xtn, positionKey, logRecord.anyUpdates);
                break;
            case LogRecord.EXTEND_LEASE_OPERATION:
                // Checks run only for local records (no remote key) outside recovery. With
                // pinning, a forced-pinned entry or a template missing from the cache is skipped.
                // With cache policy 1, an entry or template missing from the cache is skipped.
                // SAObjectType 1 selects the entry checks, any other value the template checks.
                boolean valid_extendLease = true;
                //is it an operation marked by flush policy for execution
                if (logRecord.remoteKeyToProcess == null && !recovering) {
                    if (spaceCache.pinningEnabled) {
                        //extend lease on entry
                        if (logRecord.SAObjectType == 1) {
                            if (spaceCache.isPinForced(logRecord.uid))
                                valid_extendLease = false;
                        } else
                        //extend lease by template 
                        if (!spaceCache.getState().templates.containsKey(logRecord.uid))
                            valid_extendLease = false;
                    }
                    //with LRU policy skip objects that are not in cache
                    if (spaceCache.m_CachePolicy == 1) {
                        if (logRecord.SAObjectType == 1) {
                            if (!spaceCache.getState().entries.containsKey(logRecord.uid))
                                valid_extendLease = false;
                        }
                        //extend lease by template 
                        else
                        if (!spaceCache.getState().templates.containsKey(logRecord.uid))
                            valid_extendLease = false;
                    }
                }
                // Applies in every mode, including recovery: a lease on a uid whose insert was
                // skipped is never extended.
                if (skippedUids.containsKey(logRecord.uid))
                    valid_extendLease = false;

                //either EntryHolder or TemplateInfo uid is set
                if (valid_extendLease) {
                    storageAdapter.extendLeasePeriod(context, logRecord.time,
                            logRecord.uid,
                            logRecord.classname,
                            logRecord.SAObjectType,
                            logRecord.updateRedoLog,
                            logRecord.remoteKeyToProcess,
                            positionKey);
                    // The replicator is told of one redo log change only when the operation was
                    // performed and the record asked for it.
                    if (logRecord.updateRedoLog && !recovering)
                        engine.replicator.redoLogUpdated(1);
                } else
                    storageAdapter.updateLogFilePosition(context,
                            positionKey);
                // Unpinning applies only to entries (SAObjectType 1), and happens whether the
                // lease was extended or skipped.
                if (spaceCache.pinningEnabled && !recovering) {
                    if (logRecord.SAObjectType == 1)
                        spaceCache.unpinEntry(logRecord.uid);
                }
                break;
            case LogRecord.INSERT_ENTRY_OPERATION:
                // Same filtering as lease records: local records outside recovery are skipped when
                // the entry is forced-pinned or, with cache policy 1, absent from engine.storage's
                // entries.
                boolean valid_insertEntry = true;
                if (logRecord.remoteKeyToProcess == null && !recovering) {
                    if (spaceCache.pinningEnabled) {
                        if (spaceCache.isPinForced(logRecord.entryHolder.m_UID)) {
                            valid_insertEntry = false;
                        }
                    }
                    //either cache has no space - or object is not in cache
                    if (spaceCache.m_CachePolicy == 1) {
                        if (!engine.storage.getState().entries.containsKey(logRecord.entryHolder.m_UID)) {
                            valid_insertEntry = false;
                        }
                    }
                }

                // The first record seen for a class name is always inserted, overriding the checks
                // above, so the adapter sees each class at least once during this processor's
                // life.
                if (!knownEntryClassNames.contains(logRecord.entryHolder.m_ClassName)) {
                    //we should do reflection for class
                    valid_insertEntry = true;
                    knownEntryClassNames.put(logRecord.entryHolder.m_ClassName, logRecord.entryHolder.m_ClassName);
                }

                if (valid_insertEntry) {
                    storageAdapter.insertEntry(context,
                            logRecord.entryHolder,
                            logRecord.updateRedoLog,
                            logRecord.remoteKeyToProcess,
                            positionKey,
                            -1);
                    if (logRecord.updateRedoLog && !recovering)
                        engine.replicator.redoLogUpdated(1);
                } else {
                    //add uid to skipped- later operations on it are skipped too
                    skippedUids.put(logRecord.entryHolder.m_UID, logRecord.entryHolder.m_UID);
                    storageAdapter.updateLogFilePosition(context, positionKey);
                }

                // The entry is unpinned after both the insert and the skip, so the pin does not
                // outlive its record.
                if (spaceCache.pinningEnabled && !recovering)
                    spaceCache.unpinEntry(logRecord.entryHolder.m_UID);
                break;

            case LogRecord.UPDATE_OPERATION:
                // Same cache filters as insert, but the cache-policy check reads spaceCache's
                // entries; unlike insert, there is no class-name override.
                boolean valid_updateEntry = true;
                if (logRecord.remoteKeyToProcess == null && !recovering) {
                    if (spaceCache.pinningEnabled) {
                        if (spaceCache.isPinForced(logRecord.entryHolder.m_UID)) {
                            valid_updateEntry = false;
                        }
                    }
                    //update cache - only if entry is in cache
                    if (spaceCache.m_CachePolicy == 1) {
                        if (!spaceCache.getState().entries.containsKey(logRecord.entryHolder.m_UID)) {
                            valid_updateEntry = false;
                        }
                    }
                }
                //update operation not occuring if initial insert was impossible
                if (skippedUids.containsKey(logRecord.entryHolder.m_UID)) {
                    valid_updateEntry = false;
                }
                // E.g. entry "u" skipped at insert: skippedUids holds "u", so this record only
                // advances the position.
                if (valid_updateEntry) {
                    storageAdapter.updateEntry(context,
                            logRecord.entryHolder,
                            logRecord.updateRedoLog,
                            logRecord.remoteKeyToProcess,
                            positionKey);
                    if (logRecord.updateRedoLog && !recovering)
                        engine.replicator.redoLogUpdated(1);
                } else
                    storageAdapter.updateLogFilePosition(context, positionKey);

                if (spaceCache.pinningEnabled && !recovering)
                    spaceCache.unpinEntry(logRecord.entryHolder.m_UID);
                break;

            // Removing from skippedUids here keeps the table from growing: once the skipped
            // entry's remove record is consumed, its uid is no longer needed.
            case LogRecord.REMOVE_ENTRY_OPERATION:
                // The delete time is put before the skip check, so it is recorded for skipped
                // removals too.
                if (spaceCache.usesCache())
                    engine.recentDeletes.put(logRecord.entryHolder.m_UID,
                            new Long(SystemTime.timeMillis()));
                boolean valid_removeEntry = true;
                // A remove of an entry whose insert was skipped is not sent to the adapter, since
                // the adapter never received that entry.
                if (skippedUids.containsKey(logRecord.entryHolder.m_UID)) {
                    skippedUids.remove(logRecord.entryHolder.m_UID);
                    valid_removeEntry = false;
                }

                if (valid_removeEntry) {
                    storageAdapter.removeEntry(context,
                            logRecord.entryHolder,
                            logRecord.updateRedoLog,
                            logRecord.remoteKeyToProcess,
                            positionKey,
                            logRecord.fromLeaseExpiration);
                } else
                    storageAdapter.updateLogFilePosition(context, positionKey);
                // Unlike inserts and updates, the replicator is notified whether the remove was
                // performed or skipped.
                if (logRecord.updateRedoLog && !recovering)
                    engine.replicator.redoLogUpdated(1);

                if (spaceCache.pinningEnabled && !recovering) {
                    spaceCache.unpinEntry(logRecord.entryHolder.m_UID);
                }
                break;
            case LogRecord.REMOVE_TEMPLATE_OPERATION:
                // Templates skipped at insert are tracked in the same uid table, so their removal
                // is skipped the same way and the uid is cleared.
                boolean valid_removeTemplate = true;
                if (skippedUids.containsKey(logRecord.templateInfo.m_UID)) {
                    skippedUids.remove(logRecord.templateInfo.m_UID);
                    valid_removeTemplate = false;
                }
                if (valid_removeTemplate) {
                    storageAdapter.removeTemplate(context,
                            logRecord.templateInfo,
                            logRecord.updateRedoLog,
                            logRecord.remoteKeyToProcess,
                            positionKey);
                } else
                    storageAdapter.updateLogFilePosition(context, positionKey);
                if (logRecord.updateRedoLog && !recovering)
                    engine.replicator.redoLogUpdated(1);
                break;

            case LogRecord.HANDLE_XTN_TABLE_OPERATION:
                // The adapter call runs first; only afterwards is the transaction dropped from the
                // engine's tables for operation 3.
                storageAdapter.handleXtnTable(context, logRecord.xtn, logRecord.saveXtnEntry, logRecord.saveXtnEntryOperation, positionKey);
                //delete operation
                if (logRecord.saveXtnEntryOperation == 3) {
                    // Both tables are cleared together, keyed by transaction and by uid string, so
                    // neither keeps a transaction the other has lost; a transaction already gone
                    // is ignored.
                    XtnInfo xtnInfo = (XtnInfo) engine.transactionTable.get(logRecord.xtn);
                    if (xtnInfo != null) {
                        engine.xtnIdTable.remove(xtnInfo.m_UIDStr);
                        engine.transactionTable.remove(logRecord.xtn);
                    }
                }
                break;
            case LogRecord.INSERT_ENTRIES_OPERATION:
                boolean valid_insertEntries = true;
                EntryHolder[] holders = logRecord.entryHolders;

                // Batch filtering depends on there being no replicator, a different condition from
                // the single-entry insert, and is skipped during recovery.
                if (engine.replicator == null && !recovering) {
                    //num of objects to insert
                    int size = logRecord.entryHolders.length;
                    // includeArr marks which holders survive and size counts them down from the
                    // batch length.
                    boolean[] includeArr = new boolean[size];
                    for (int i = 0; i < logRecord.entryHolders.length; i++) {
                        includeArr[i] = true;
                        if (spaceCache.pinningEnabled) {
                            // With pinning, a holder with a new class name is registered and kept,
                            // and continue also bypasses its cache-policy check; without pinning
                            // no class-name check is made.
                            if (!knownEntryClassNames.contains(logRecord.entryHolders[i].m_ClassName)) {
                                knownEntryClassNames.put(logRecord.entryHolders[i].m_ClassName, logRecord.entryHolders[i].m_ClassName);
                                continue;
                            } else if (spaceCache.isPinForced(logRecord.entryHolders[i].m_UID)) {
                                includeArr[i] = false;
                                size--;
                                skippedUids.put(logRecord.entryHolders[i].m_UID,
                                        logRecord.entryHolders[i].m_UID);
                            }
                        }
                        //skip objects that are not in cache
                        if (spaceCache.m_CachePolicy == 1) {
                            // includeArr[i] is tested first so a holder already excluded by
                            // pinning is not counted twice.
                            if (includeArr[i] && !engine.storage.getState().entries.containsKey(logRecord.entryHolders[i].m_UID)) {
                                includeArr[i] = false;
                                size--;
                                skippedUids.put(logRecord.entryHolders[i].m_UID,
                                        logRecord.entryHolders[i].m_UID);
                            }
                        }
                    }

                    // When every holder was filtered out nothing is inserted and only the position
                    // advances.
                    if (size == 0)
                        valid_insertEntries = false;

                    // The compaction preserves order; e.g. four holders with includeArr
                    // [true,false,true,false] give size 2 and holders = [h0, h2]. When nothing was
                    // dropped, the logged array is sent as is.
                    if (valid_insertEntries && size < logRecord.entryHolders.length) {
                        int currentPosition = 0;
                        holders = new EntryHolder[size];
                        for (int i = 0; i < includeArr.length; i++) {
                            if (includeArr[i])
                                holders[currentPosition++] = logRecord.entryHolders[i];
                        }
                    }
                }

                // insert entries into the DB
                if (valid_insertEntries) {
                    storageAdapter.insertEntries(context,
                            holders,
                            logRecord.updateRedoLogs,
                            positionKey);

                    // Counts true flags; e.g. [true,false,true] gives 2, reported in one
                    // redoLogUpdated call.
                    int updateRedoLogsCounter = 0;
                    for (int i = 0; i < logRecord.updateRedoLogs.length; i++)
                        updateRedoLogsCounter += logRecord.updateRedoLogs[i] ? 1 : 0;
                    if (updateRedoLogsCounter > 0 && !recovering)
                        engine.replicator.redoLogUpdated(updateRedoLogsCounter);
                } else {
                    storageAdapter.updateLogFilePosition(context, positionKey);
                }

                // Unpinning walks the full logged array, so skipped holders are unpinned as well.
                if (spaceCache.pinningEnabled && !recovering) {
                    for (int i = 0; i < logRecord.entryHolders.length; i++)
                        spaceCache.unpinEntry(logRecord.entryHolders[i].m_UID);
                }
                break;
            case LogRecord.INSERT_TEMPLATE_OPERATION:
                boolean valid_insertTemplate = true;
                // Local templates outside recovery are skipped when no longer in the cache's
                // template table.
                if (!recovering && logRecord.remoteKeyToProcess == null) {
                    if (!spaceCache.getState().templates.containsKey(logRecord.templateInfo.m_UID))
                        valid_insertTemplate = false;
                }
                //check that descriptor stored   
                if (logRecord.templateInfo.m_ClassName != null) {
                    if (!knownTemplateClassNames.contains(logRecord.templateInfo.m_ClassName)) {
                        //we should do reflection for class
                        valid_insertTemplate = true;
                        knownTemplateClassNames.put(logRecord.templateInfo.m_ClassName, logRecord.templateInfo.m_ClassName);
                    }
                }
                if (valid_insertTemplate) {
                    //deserialize the listener of a notify template
                    try {
                        // Only operation 6 templates carry a marshalled listener, built in
                        // logInsertTemplate; it is unpacked here before the adapter sees the
                        // holder.
                        if (logRecord.templateInfo.m_TemplateOperation == 6) {
                            logRecord.templateInfo.m_REListener =
                                    (RemoteEventListener) logRecord.notifyListener.get();
                        }
                    } catch (ClassNotFoundException e) {
                        // A listener class that cannot be loaded surfaces as IOException, which
                        // stops the consumer thread or fails warm recovery.
                        throw new IOException("Failed to deserialize notify listener: " + e.getMessage());
                    }

                    storageAdapter.insertTemplate(context,
                            logRecord.templateInfo,
                            logRecord.updateRedoLog,
                            logRecord.remoteKeyToProcess,
                            positionKey);
                    if (logRecord.updateRedoLog && !recovering)
                        engine.replicator.redoLogUpdated(1);
                } else {
                    // The uid is remembered so a later remove record for this template is skipped.
                    storageAdapter.updateLogFilePosition(context, positionKey);
                    skippedUids.put(logRecord.templateInfo.m_UID, logRecord.templateInfo.m_UID);
                }
                break;
            case LogRecord.PREPARE_OPERATION:
                //on recovery the xtn must be added to the tables
                if (recovering) {
                    // The uid string stored at log time lets recovery rebuild a transaction entry;
                    // an existing entry is kept, so replaying the same transaction twice adds
                    // nothing.
                    XtnInfo tmpXntInfo = new XtnInfo(logRecord.xtn, logRecord.xtnUid);
                    XtnEntry tmpXtnEntry = new XtnEntry(tmpXntInfo);
                    if (!engine.transactionTable.containsKey(tmpXtnEntry.m_Transaction)) {
                        engine.transactionTable.put(tmpXtnEntry.m_Transaction, tmpXtnEntry);
                        engine.xtnIdTable.put(tmpXtnEntry.m_UIDStr, tmpXtnEntry);
                    }
                }
                storageAdapter.prepare(context,
                        logRecord.xtn,
                        logRecord.locked_entries,
                        logRecord.storeEntries,
                        logRecord.updateRedoLogs,
                        logRecord.saveXtnEntry,
                        logRecord.saveXtnEntryOperation,
                        logRecord.singleParticipant,
                        positionKey);

                //in replication links case- make sure each sync packet is sent
                if (logRecord.syncPacketsAdded > 0 && !recovering)
                    engine.replicator.redoLogUpdated(logRecord.syncPacketsAdded);

                if (spaceCache.pinningEnabled && !recovering
                        && logRecord.storeEntries) {
                    // Only entries whose write lock is held by this transaction are unpinned; null
                    // slots and entries locked by others are left as they are.
                    for (int i = 0; i < logRecord.locked_entries.size(); i++) {
                        PEntry pEntry = (PEntry) logRecord.locked_entries.get(i);
                        if (pEntry != null) {
                            if (pEntry.m_EntryHolder.m_WriteLockOwner != null
                                    && pEntry.m_EntryHolder.m_WriteLockOwner.equals(logRecord.xtn)) {
                                spaceCache.unpinEntry(pEntry.m_EntryHolder.m_UID);
                            }
                        }
                    }
                }
                break;
            case LogRecord.REMOVE_XTN_INFO_OPERATION:
                // These three record types are always performed, with no cache or skip checks.
                storageAdapter.removeXtnRelatedInfo(context, logRecord.xtn, positionKey);
                break;

            case LogRecord.ROLLBACK_OPERATION:
                storageAdapter.rollback(context, logRecord.xtn, positionKey, logRecord.anyUpdates);
                break;
            case LogRecord.UPDATE_LAST_SYNC_PACKET_OPERATION:
                storageAdapter.updateLastPacketProcessed(context,
                        logRecord.spaceMemberName,
                        logRecord.lastKeyProcessed,
                        logRecord.reInitialized,
                        positionKey);
                break;
            default: //should never happen
                throw new SAException("Unknown log operation:"
                        + logRecord.operationType);
        }

        if (logger.isLoggable(Level.FINE))
            logger.fine("Last consume result: " + logPosition
                    + " operation type: " + logRecord.operationType);
    }

    /**
     * Writes a record to the log.
     *
     * @param logRecord contains the SA operation arguments.
     */
    private void writeRecord(LogRecord logRecord)
            throws SAException {
        // Runs on the caller's thread; the record is only appended, and the adapter sees it later
        // when the consumer reads it.
        try {
            logFile.write(logRecord);
        } catch (LogFileException e) {
            throw new SAException(e);
        }
    }

    /**
     * Defines storage adapter operetion to log.
     *
     * @param xtn is the server transaction
     * @throws SAException in a problem occure.
     */
    public void logRemoveXtnInfo(ServerTransaction xtn)
            throws SAException {
        // Every log method starts with this check: once the consumer has stopped on an error, each
        // later call throws that same exception and writes nothing.
        if (consumeError != null)
            throw consumeError;
        //log operation
        LogRecord logRecord = new LogRecord(LogRecord.REMOVE_XTN_INFO_OPERATION);
        logRecord.xtn = xtn;
        writeRecord(logRecord);
    }

    /**
     * Defines storage adapter operetion to log.
     *
     * @param xtn                     the server transaction
     * @param locked_entries          set of locked entries
     * @param storeEntries            if the original operation is store or not.
     * @param updateRedoLogs          redo log update flags
     * @param saveXtnEntry            xtn binary
     * @param singleParticipant       is single phase xtn
     * @param syncPacketsAdded        num of sync entries put into memory
     * @throws SAException
     */
    public void logPrepare(ServerTransaction xtn, ArrayList locked_entries, boolean storeEntries,
                           boolean updateRedoLogs[], MarshObject saveXtnEntry,
                           int saveXtnEntryOperation,
                           boolean singleParticipant,
                           int syncPacketsAdded)
            throws SAException {
        if (consumeError != null)
            throw consumeError;
        //log operation
        LogRecord logRecord = new LogRecord(LogRecord.PREPARE_OPERATION);
        logRecord.xtn = xtn;
        logRecord.locked_entries = locked_entries;
        logRecord.storeEntries = storeEntries;
        logRecord.updateRedoLogs = updateRedoLogs;
        logRecord.saveXtnEntry = saveXtnEntry;
        logRecord.saveXtnEntryOperation = saveXtnEntryOperation;
        logRecord.singleParticipant = singleParticipant;
        logRecord.syncPacketsAdded = syncPacketsAdded;
        //get the uid from the table
        logRecord.xtnUid = ((XtnEntry) engine.transactionTable.get(xtn)).m_UIDStr;

        writeRecord(logRecord);
    }

    /**
     * anyUpdates is stored as given and passed through to the adapter's commit.
     */
    public void logCommit(ServerTransaction xtn, boolean anyUpdates)
            throws SAException {
        if (consumeError != null)
            throw consumeError;
        //log operation
        LogRecord logRecord = new LogRecord(LogRecord.COMMIT_OPERATION);
        logRecord.xtn = xtn;
        logRecord.anyUpdates = anyUpdates;
        writeRecord(logRecord);
    }

    /**
     * Mirrors logCommit with the rollback type, so the consumer calls rollback with the same
     * arguments.
     */
    public void logRollback(ServerTransaction xtn, boolean anyUpdates)
            throws SAException {
        if (consumeError != null)
            throw consumeError;
        //log operation
        LogRecord logRecord = new LogRecord(LogRecord.ROLLBACK_OPERATION);
        logRecord.xtn = xtn;
        logRecord.anyUpdates = anyUpdates;
        writeRecord(logRecord);
    }

    /**
     * leaseExpiration is an absolute time in milliseconds; a non-null confirm stored as
     * remoteKeyToProcess turns off the consumer's cache filters for this record.
     */
    public void logExtendLease(long leaseExpiration, String uid, String classname, int SAObjectType, boolean updateRedoLog,
                               RedoConfirmation confirm)
            throws SAException {
        if (consumeError != null)
            throw consumeError;
        //log operation
        LogRecord logRecord = new LogRecord(LogRecord.EXTEND_LEASE_OPERATION);
        logRecord.time = leaseExpiration;
        logRecord.uid = uid;
        logRecord.classname = classname;
        logRecord.SAObjectType = SAObjectType;
        logRecord.updateRedoLog = updateRedoLog;
        logRecord.remoteKeyToProcess = confirm;

        writeRecord(logRecord);
    }

    /**
     * Synchronisation progress records are never filtered by the consumer.
     */
    public void logUpdateLastPacket(String spaceMemberName, long lastKeyProcessed, boolean reInitialized)
            throws SAException {
        if (consumeError != null)
            throw consumeError;
        //log operation
        LogRecord logRecord = new LogRecord(LogRecord.UPDATE_LAST_SYNC_PACKET_OPERATION);
        logRecord.spaceMemberName = spaceMemberName;
        logRecord.lastKeyProcessed = lastKeyProcessed;
        logRecord.reInitialized = reInitialized;
        writeRecord(logRecord);
    }

    /**
     * A null remoteKeyToProcess lets the consumer apply its pinning and cache filters to this
     * entry.
     */
    public void logInsertEntry(EntryHolder entryHolder, boolean updateRedoLog, RedoConfirmation remoteKeyToProcess)
            throws SAException {
        if (consumeError != null)
            throw consumeError;
        //log operation
        LogRecord logRecord = new LogRecord(LogRecord.INSERT_ENTRY_OPERATION);
        logRecord.entryHolder = entryHolder;
        logRecord.updateRedoLog = updateRedoLog;
        logRecord.remoteKeyToProcess = remoteKeyToProcess;
        writeRecord(logRecord);
    }

    /**
     * The consumer counts the true values in updateRedoLogs to decide how many redo log updates to
     * report.
     */
    public void logInsertEntries(EntryHolder[] entryHolders, boolean updateRedoLogs[])
            throws SAException {
        if (consumeError != null)
            throw consumeError;
        //log operation
        LogRecord logRecord = new LogRecord(LogRecord.INSERT_ENTRIES_OPERATION);
        logRecord.entryHolders = entryHolders;
        logRecord.updateRedoLogs = updateRedoLogs;

        writeRecord(logRecord);
    }

    /**
     * The listener is stored as a MarshalledObject because the consumer unpacks it with get()
     * before inserting the template.
     */
    public void logInsertTemplate(TemplateHolder templateInfo, boolean updateRedoLog, RedoConfirmation remoteKeyToProcess)
            throws SAException {
        if (consumeError != null)
            throw consumeError;
        //log operation
        LogRecord logRecord = new LogRecord(LogRecord.INSERT_TEMPLATE_OPERATION);
        logRecord.templateInfo = templateInfo;
        //marshal the listener of a notify template
        try {
            if (templateInfo.m_TemplateOperation == 6)
                logRecord.notifyListener = new MarshalledObject(templateInfo.m_REListener);
            logRecord.remoteKeyToProcess = remoteKeyToProcess;
            writeRecord(logRecord);
        } catch (IOException e) {
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, "Failed to serialize notify listener. ", e);
        }
    }

    /**
     * fromLeaseExpiration is passed through to removeEntry, and the consumer records the delete
     * time first whenever the cache is in use.
     */
    public void logRemoveEntry(EntryHolder entryHolder, boolean updateRedoLog, RedoConfirmation remoteKeyToProcess, boolean fromLeaseExpiration)
            throws SAException {
        if (consumeError != null)
            throw consumeError;
        //log operation
        LogRecord logRecord = new LogRecord(LogRecord.REMOVE_ENTRY_OPERATION);
        logRecord.entryHolder = entryHolder;
        logRecord.updateRedoLog = updateRedoLog;
        logRecord.remoteKeyToProcess = remoteKeyToProcess;
        logRecord.fromLeaseExpiration = fromLeaseExpiration;
        writeRecord(logRecord);
    }

    /**
     * A remove of a template whose insert was skipped is itself skipped by the consumer.
     */
    public void logRemoveTemplate(TemplateHolder templateInfo, boolean updateRedoLog, RedoConfirmation remoteKeyToProcess)
            throws SAException {
        if (consumeError != null)
            throw consumeError;
        //log operation
        LogRecord logRecord = new LogRecord(LogRecord.REMOVE_TEMPLATE_OPERATION);
        logRecord.templateInfo = templateInfo;
        logRecord.updateRedoLog = updateRedoLog;
        logRecord.remoteKeyToProcess = remoteKeyToProcess;

        writeRecord(logRecord);
    }

    /**
     * The consumer removes the transaction from the engine's tables after performing operation 3.
     */
    public void logHandleXtnTable(ServerTransaction xtn, MarshObject saveXtnEntry, int saveXtnEntryOperation)
            throws SAException {
        if (consumeError != null)
            throw consumeError;
        LogRecord logRecord = new LogRecord(LogRecord.HANDLE_XTN_TABLE_OPERATION);
        logRecord.saveXtnEntry = saveXtnEntry;
        logRecord.saveXtnEntryOperation = saveXtnEntryOperation;
        logRecord.xtn = xtn;

        writeRecord(logRecord);
    }

    /**
     * The consumer skips this update if the entry's insert was skipped, or if local filters fail.
     */
    public void logUpdateEntry(EntryHolder entryHolder, boolean updateRedoLog, RedoConfirmation remoteKeyToProcess)
            throws SAException {
        if (consumeError != null)
            throw consumeError;
        //log operation
        LogRecord logRecord = new LogRecord(LogRecord.UPDATE_OPERATION);
        logRecord.entryHolder = entryHolder;
        logRecord.updateRedoLog = updateRedoLog;
        logRecord.remoteKeyToProcess = remoteKeyToProcess;

        writeRecord(logRecord);
    }

}
