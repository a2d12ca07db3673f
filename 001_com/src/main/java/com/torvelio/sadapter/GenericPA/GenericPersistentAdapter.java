/*
 * Connects the space's storage-adapter calls to an IBasicPersistence back end whose class is named
 * in configuration. init reads the settings and creates the back end, then either recreates the
 * system tables (cold start) or reloads them into memory (warm start). Entry, template, lease and
 * transaction calls write rows into per-class tables. A class is registered on first use in the
 * classTypes map and the directory table, and a redo-log record keyed by a counter under
 * redoKeyLock may be appended. Replication bookkeeping lives in memory and in the confirm table:
 * per-member processed and confirmed keys, transmission policies and removed members. The lowest
 * confirmed key drives trimming of the redo log. Rows reach storage through flushIfDue, which goes
 * by operation count and elapsed time, while class definitions and log-file positions are flushed
 * at once.
 */
package com.torvelio.sadapter.GenericPA;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.XtnEntry;
import com.torvelio.core.cache.PEntry;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.cluster.ReplicationPolicy;
import com.torvelio.core.cluster.ReplicationTransmissionPolicy;
import com.torvelio.core.cluster.SyncPacket;
import com.torvelio.core.cluster.SyncPacketList;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.IStorageAdapter;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.core.sadapter.WarmInitFailedException;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.lrmi.MarshObject;
import com.torvelio.kernel.time.SystemTime;
import com.torvelio.support.ClassLoaderUtil;
import com.torvelio.support.MileRenHome;
import com.torvelio.support.SpaceEngine;
import com.torvelio.support.ValueHolder;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.transaction.server.ServerTransaction;
import net.jini.space.InternalSpaceException;

/** This class holds generic Persistent-Storage Adapter implementation,
 * receives operations from the cache and delegates them to the underlying persistent medium via IBasicPersistence interface.
 * Parameters prefixed by "persistent." describes specific adapter 's main attributes.
 */

public class GenericPersistentAdapter implements IStorageAdapter
{
    //table name to hold information about replication redo log deficit
    public static final String REDO_CONFIRM_TABLE = "REDO_CONFIRM";
    
    //table name to hold information about replication informations
    public static final String REDO_LOG_TABLE = "REDO_LOG";
    
    //class-table name to hold information about classes that already in the cache
    public static final String CLASS_TYPE_TABLE_NAME = "CLASS_TYPE_TABLE";
    
    //directory-table name to hold all tables names in this space
    public static final String SA_DIRECTORY_NAME = "SA_DIRECTORY";
    
    //transaction-table name to hold information about uncommited changes
    public static final String XTN_TABLE_NAME = "XTN_TABLE";
    
    //template-table name to hold all templates
    public static final String TEMPLATE_TABLE_NAME = "N_TEMPLATE";
    
    //log file position
    public static final String LOG_POSITION_TABLE_NAME = "LOG_POSITION";
    
    //an helper table to hold all classes under transaction
    public static final String CLASSES_UNDER_XTN_TABLE_NAME = "CLASSES_UNDER_XTN";
    
    //envelope class name
    public static final String ENVELOPE_CLASS_NAME = "com.torvelio.map.Envelope";
    
    //envelope UID field name
    public static final String UID_FIELD_NAME = "m_UID";
    /**
     * Key column name of the log-position table, used both as that table's first field name and as
     * its key when createLogPositionTable builds it.
     */
    public static final String UID_FIELD_CAMEL_NAME = "mUid";
    
    //represent the log file position uid
    public static final String LOG_POSITION_UID = "CurrentPosition";
    // the table references class name
    public static final String CLASS_NAME_FIELD = "class_name";
    
    /** number of extra system fields added to the user fields of each entry */
    public static final int EXTRA_SYSTEM_FIELDS = 7;
    
    /** offset of the lease expiration field from the end of the fields */
    public static final int TIMESTAMP_FIELD_OFFSET = 3;
    
    /** builtin operation defined in this adapter */
    public static final int OPERATION_ONE = 1;
    /** builtin operation defined in this adapter */
    public static final int OPERATION_ZERO = 0;
    /** builtin operation defined in this adapter */
    public static final int ACTION_INSERT = 1;
    /** builtin operation defined in this adapter */
    public static final int ACTION_UPDATE = 2;
    /** builtin operation defined in this adapter */
    public static final int ACTION_DELETE = 3;
    /** builtin operation defined in this adapter */
    public static final int ACTION_DELETE_ALL = 4;
    /** builtin operation defined in this adapter */
    public static final int OPERATION_FIVE = 5;
    /** builtin operation defined in this adapter */
    public static final int OPERATION_SIX = 6;
    
    /** engine reference */
    private SpaceEngine	engine;
    
    /** class name of the persistent adapter implementation */
    private String adapterType;
    
    /** the current peristent adapter implementation */
    private IBasicPersistence persistence;
    
    /** the general context holder */
    private ValueHolder context;
    
    /** transaction entries, keyed by transaction */
    private Hashtable transactionEntries;
    
    /** this table to hold entire space classes */
    private Hashtable classTypes;
    
    /** this table holds templates table entries */
    private Hashtable templateHolders;
    
    /** a table of all classNames (Vectors) that underXTN */
    private Hashtable xtnClassNames;
    
    /**
     * Monitor taken by registerXtnClass while it creates the first class-name list for a
     * transaction uid, so two callers for the same transaction do not both write the first
     * CLASSES_UNDER_XTN row.
     */
    private Object xtnLock = new Object();
    
    /** holds a replication redo confirmation informations */
    private Hashtable redoConfirmations;
    
    /** replication transmission policy descriptions */
    private Hashtable replicationTransmissionPolicies;
    
    /** config for removed members, if a conformation arrives, do nothing */
    private Hashtable removedMembers;
    
    /** last redo Log key that can be removed from RedoLog */
    private long lastTrimmedKey;
    
    /** own member name */
    private String ownMemberName;
    
    /** is sync packets enabled, relevant for primary spaces only */
    private boolean syncPacketsEnabled;
    
    /** this space maintain copy of original entry-data within replication redo log */
    private boolean replicateOriginalState;
    
    /** is replication enabled, true while there are replication targets */
    private boolean replicationEnabled;
    
    /** the last replication redo log key */
    private long redoLogKey;
    
    /** replication redo-log lock object */
    private Object redoKeyLock = new Object();
    
    /** redoConfirmations lock object */
    private Object confirmationLock = new Object();
    
    /** check point lock object */
    private Object checkPointLock = new Object();
    
    /** number of operations between flushes, a negative value disables it */
    private int syncObjectsLimit;
    
    /** the check point period for sync operation mechanism */
    private int checkPointPeriod;
    
    /** last time of sync to storage */
    private long lastCheckPointTime = -1;
    
    /** number of operations since the last flush */
    private int operationsSinceCheckPoint = -1;
    
    /** if sync upon commit is required */
    private boolean syncOnCommit = true;
    
    /**
     * Failures that are logged instead of thrown end up here at SEVERE level: flush errors,
     * redo-log trimming errors, transaction-class row writes, uid marking and quiet inserts.
     */
    private static Logger logger = Logger.getLogger("com.mileren.persistent");
    
    /**
     * Must run before any other call, since it fills engine, persistence, context and, through
     * cold or warm start, the classTypes map that nearly every other method reads. Settings and
     * back-end creation errors come out as SAException. A failed warm start comes out as
     * WarmInitFailedException, because the start-up calls sit outside the try block. The
     * transactionEntries table is kept by reference and later used to map a ServerTransaction to
     * its XtnEntry uid string.
     */
    public void init(Properties properties, SpaceEngine engine, String sf,
            String cn, Hashtable transactionEntries,
            Hashtable xtnIdTable,
            int initMode,
            ReplicationPolicy replicationPolicy)
    throws SAException
    {
        //holds the adapter properties
        Properties padProp = new Properties();
        
        String userName = null;
        String password = null;
        String datasource = null;
        ReplicationPolicy.ReplicationPolicyDescription replicationPolicyDescription = null;
        // These fields are set before the try block, so they hold their values even if reading the
        // settings fails and init throws.
        this.engine = engine;
        this.redoConfirmations = new Hashtable();
        this.transactionEntries = transactionEntries;
        this.xtnClassNames = new Hashtable();
        // A missing file, an unloadable adapter class or a non-numeric count or period all surface
        // here and are rethrown as an SAException wrapping the original exception.
        try
        {
            //try to load <space> specific properties
            String filesUrl = properties.getProperty("persistent.StorageAdapterURL");
            String fs = File.separator;
            
            // Builds <StorageAdapterURL><separator><sf>_<cn><separator>Pad.properties. For
            // example, URL /data with sf s1 and cn c2 on a slash-separated system gives
            // /data/s1_c2/Pad.properties. A missing URL property is appended as the text null, so
            // the path starts with null.
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append(filesUrl).append(fs);
            sBuffer.append(sf).append("_").append(cn);
            sBuffer.append(fs).append("Pad.properties");
            
            String padPath = sBuffer.toString();
            
            File padFile = new File(padPath);
            // Without the per-space file, the settings are read from the given properties under
            // the persistent. prefix, and that whole property set is handed to the back end. With
            // the file, unprefixed keys from the file are used and the file's properties go to the
            // back end instead.
            if (!padFile.exists())
            {
                adapterType        = properties.getProperty("persistent.AdapterType");
                // An absent or blank adapter type ends initialisation here, before any class is
                // loaded or any table touched.
                if(JSpaceUtilities.isEmpty(adapterType, true))
                    throw new SAException("Invalid persistent space configuration");
                
                datasource        	= properties.getProperty("persistent.DataBaseName");
                userName            = properties.getProperty("persistent.userName");
                password            = properties.getProperty("persistent.password");
                // The back end is created reflectively through its no-argument constructor. A
                // class that does not implement IBasicPersistence fails the cast and init throws.
                this.persistence	= (IBasicPersistence)ClassLoaderUtil.loadClass(adapterType).newInstance();
                // Sync_On_Commit defaults to true when absent. Boolean.valueOf yields true only
                // for the text true in any letter case, so any other value turns commit-time
                // syncing in prepare off.
                syncOnCommit = Boolean.valueOf(properties.getProperty("persistent.Sync_On_Commit") == null ? 
                        Boolean.TRUE.toString() : properties.getProperty("persistent.Sync_On_Commit")).booleanValue();
                String syncObjectsLimitString = properties.getProperty("persistent.Number_Sync_Objects");
                // A missing Number_Sync_Objects becomes -1, which flushIfDue treats as count-based
                // flushing switched off.
                this.syncObjectsLimit = Integer.parseInt(syncObjectsLimitString==null?"-1":syncObjectsLimitString);
                String checkPointPeriodString = properties.getProperty("persistent.Check_Point_Period");
                // A missing Check_Point_Period becomes -1, which turns time-based flushing off.
                // Otherwise it is compared with a difference of SystemTime.timeMillis() readings.
                this.checkPointPeriod = Integer.parseInt(checkPointPeriodString==null?"-1":checkPointPeriodString);
                padProp = properties;
            }
            else
            {
                // The file's properties replace the empty padProp, so the back end receives the
                // file contents rather than the global settings.
                padProp.load(new FileInputStream(padPath));
                adapterType        	= padProp.getProperty("AdapterType");
                datasource        	= padProp.getProperty("DataBaseName");
                userName            = padProp.getProperty("userName");
                password           	= padProp.getProperty("password");
                this.persistence	= (IBasicPersistence)ClassLoaderUtil.loadClass(adapterType).newInstance();
                syncOnCommit = Boolean.valueOf(padProp.getProperty("Sync_On_Commit") == null ?
                        Boolean.TRUE.toString() : padProp.getProperty("Sync_On_Commit")).booleanValue();
                String syncObjectsLimitString = padProp.getProperty("Number_Sync_Objects");
                this.syncObjectsLimit = Integer.parseInt(syncObjectsLimitString==null?"-1":syncObjectsLimitString);
                String checkPointPeriodString = padProp.getProperty("Check_Point_Period");
                this.checkPointPeriod = Integer.parseInt(checkPointPeriodString==null?"-1":checkPointPeriodString);
            }
            // Resolve the path if it starts with ${com.gs.home}
            datasource = resolveHomePath(datasource, padProp);
            // Without a replication policy, replicationTransmissionPolicies, removedMembers and
            // ownMemberName stay null, and replicationEnabled keeps its default false.
            if (replicationPolicy != null)
            {
                // The own member's description supplies the per-target transmission overrides
                // applied later by initReplicationGroup or initReplicationGroupWithLog.
                replicationPolicyDescription = replicationPolicy.m_ReplMemberPolicyDescTable.get(replicationPolicy.m_OwnMemberName);
                this.replicationTransmissionPolicies = new Hashtable();
                this.removedMembers = new Hashtable();
                this.ownMemberName = replicationPolicy.m_OwnMemberName;
                // Sync packets are queued on the context only if the engine reports itself primary
                // at init time; the flag is not re-read later.
                this.syncPacketsEnabled = this.engine.isPrimary();
                this.replicateOriginalState = replicationPolicy.isReplicateOriginalState();
            }
            
            // The holder is created once and reused for the adapter's lifetime. Its extra field is
            // what every later call casts to PersistentContext.
            if (this.context == null)
                this.context = new ValueHolder();
            
            // Initialize the persistence adapter with the given props.
            this.persistence.init(datasource, userName, password,
                    		false, padProp);
            
            // The context is initialised only after persistence.init, so the back end is ready
            // before initContext reaches it.
            this.initContext(this.context);
        }
        catch (Exception exc)
        {
            throw new SAException(exc);
        }
        
        //modes 1 and 3 start cold, any other mode starts warm
        if (initMode == 1 || initMode == 3){
            // Cold start drops and recreates the system tables. initReplicationGroup then inserts
            // a fresh zeroed confirmation row per other member into the new confirm table.
            this.initColdStart(this.context);
            /*
             * Initialize replication stuff if relevant
             */
            if (replicationPolicy != null)
                this.initReplicationGroup(replicationPolicy, (PersistentContext)this.context.extra, replicationPolicyDescription);
        }
        else{
            // Warm start fills classTypes from the directory and verifies the system tables. A
            // missing table throws WarmInitFailedException out of init.
            this.initWarmStart(this.context);
            /*
             * Initialize replication stuff if relevant
             */
            if (replicationPolicy != null){
                // The confirm table is loaded first, so members with stored confirmations already
                // sit in redoConfirmations and initReplicationGroupWithLog skips them. The redo
                // log is loaded second, so redoLogKey is restored before the gap check that needs
                // a key above 1.
                loadTable(this.context, REDO_CONFIRM_TABLE);
                loadTable(this.context, REDO_LOG_TABLE);
                this.initReplicationGroupWithLog(replicationPolicy, (PersistentContext)this.context.extra, replicationPolicyDescription);
            }
        }
        // Replication counts as enabled only while at least one target policy survives the
        // overrides. With all targets disabled, writeRedoLogRecord writes nothing.
        if (replicationPolicy != null)
            this.replicationEnabled = !this.replicationTransmissionPolicies.isEmpty();
    }//init
    
    /**
     * Passes the back-end context held in the holder's extra field to the back end and hands the
     * same holder back; a null holder is returned unchanged.
     */
    public ValueHolder initContext(ValueHolder context)
    throws SAException
    {
        if (context != null)
            this.persistence.initContext((PersistentContext)context.extra);
        
        return context;
    }
    
    /**
     * Closes the back-end context held in extra; initWarmStart calls this before reporting a
     * failed warm start.
     */
    public void closeContext(ValueHolder context)
    throws SAException
    {
        if (context != null)
            this.persistence.closeContext((PersistentContext)context.extra);
        return;
    }
    
    /**
     * Keeps the engine's type descriptions in the class-type table, one row per class name with
     * fields {name, value}; makeClassTableIter later reads field 1 back. Unlike most writes here,
     * this one is flushed before returning, and any failure, including a failed flush, is wrapped
     * in an SAException.
     */
    public void handleTypeTable(ValueHolder context,
            String name,
            MarshObject value,
            int action)
    throws SAException
    {
        
        PersistentContext pContext = (PersistentContext)context.extra;
        PersistentEntry pEntry = PersistentEntryPool.get();
        String tableName = CLASS_TYPE_TABLE_NAME;
        try
        {
            // An unknown action writes nothing, but the flush below still runs and commits
            // whatever the context already holds.
            switch(action)
            {
                case ACTION_INSERT:
                    //added an appropriate class 'd entry to the class table
                    Object[] fieldsValues = {name, value};
                    pEntry.setClazzName(tableName);
                    pEntry.setUID(name);
                    pEntry.setFieldsValues(fieldsValues);
                    pEntry.setClazzType(PAObjectTypes.SYS.intValue());
                    this.persistence.insert(pContext, pEntry);
                    break;
                    
                case ACTION_UPDATE:
                    //updated an appropriate class 'd entry to the class table
                    Object[] newFieldsValues = {name, value};
                    pEntry.setClazzName(tableName);
                    pEntry.setUID(name);
                    pEntry.setFieldsValues(newFieldsValues);
                    pEntry.setClazzType(PAObjectTypes.SYS.intValue());
                    this.persistence.update(pContext, pEntry);
                    break;
                    
                case ACTION_DELETE:
                    //removed an the class entry in the class table
                    this.persistence.delete(pContext, tableName,name);
                    break;
                    
                case ACTION_DELETE_ALL:
                    //removed all class entry in the class table
                    this.persistence.delete(pContext, tableName,null);
                    break;
                    
                default:
                    break;
            }//switch
            // a class definition does not go through the log file: it is committed at once, so
            // that a log replayed after a crash finds the classes of its entries
            this.persistence.flush(pContext);
        }
        catch (Exception sqlExc)
        {
            throw new com.torvelio.core.sadapter.SAException(sqlExc);
        }
        finally
        {
            // The pooled entry goes back to PersistentEntryPool on every path. It must not be
            // touched after release, because the pool may hand it to another caller.
            PersistentEntryPool.release(pEntry);
        }
    }//handleTypeTable
    
    /**
     * Keeps directory-table rows and the in-memory classTypes map in step. Insert and update rows
     * carry {name, classType}, delete removes by name, and delete-all passes a null uid. Nothing
     * is flushed here, so the row reaches storage with the next flush of the context.
     */
    private void writeClassDirectoryEntry(ValueHolder context,
            String name,
            Short classType,
            boolean fifoSupported,
            int action)
    throws SAException
    {
        
        PersistentContext pContext = (PersistentContext)context.extra;
        PersistentEntry pEntry = PersistentEntryPool.get();
        String tableName = SA_DIRECTORY_NAME;
        try
        {
            switch(action)
            {
                case ACTION_INSERT:
                    //added an appropriate class entry to the directory table
                    pEntry.setClazzName(tableName);
                    pEntry.setUID(name);
                    Object[] fieldsValues = {name, classType};
                    pEntry.setFieldsValues(fieldsValues);
                    pEntry.setClazzType(PAObjectTypes.SYS.intValue());
                    this.persistence.insert(pContext, pEntry);
                    // The map is changed only after the back-end call returns. A failed insert
                    // throws first and leaves classTypes as it was.
                    this.classTypes.put(name, classType);
                    break;
                    
                case ACTION_UPDATE:
                    //updated an appropriate class entry in the directory table
                    pEntry.setClazzName(tableName);
                    pEntry.setUID(name);
                    Object[] newFieldsValues = {name, classType};
                    pEntry.setFieldsValues(newFieldsValues);
                    pEntry.setClazzType(PAObjectTypes.SYS.intValue());
                    this.persistence.update(pContext, pEntry);
                    //update the class/type info
                    this.classTypes.remove(name);
                    this.classTypes.put(name, classType);
                    break;
                    
                case ACTION_DELETE:
                    //removed an the class entry in the class table
                    this.persistence.delete(pContext, tableName,name);
                    this.classTypes.remove(name);
                    break;
                    
                case ACTION_DELETE_ALL:
                    //removed all class entry in the class table
                    this.persistence.delete(pContext, tableName,null);
                    //clear the class/types table
                    this.classTypes.clear();
                    break;
                    
                default:
                    break;
            }//switch
        }
        catch (Exception exc)
        {
            throw new com.torvelio.core.sadapter.SAException(exc);
        }
        finally
        {
            PersistentEntryPool.release(pEntry);
        }
    }//writeClassDirectoryEntry
    
    /**
     * Stores one entry, then performs the replication and recovery bookkeeping that follows any
     * write, in this order: redo record, processed-key confirmation, log-file position, flush
     * check. Transient entries skip storage but still go through the other steps. The pooled
     * PersistentEntry is released in finally, even when the insert throws.
     */
    public void insertEntry(ValueHolder context,
            EntryHolder eh,
            boolean shouldReplicate,
            RedoConfirmation redoConfirmation,
            String positionKey,
            long redoLogKey)
    throws SAException
    {
        PersistentEntry pEntry = PersistentEntryPool.get();
        
        try
        {
            if (!eh.m_Transient)
            {
                // The type entry is fetched first for its FIFO flag, which registerClassType needs
                // if this is the class's first stored entry.
                TypeTableEntry tte = this.engine.getTypeEntry(eh.m_ClassName);
                
//              convert it to persistent
                pEntry.entryHolderToPersistentEntry(eh);
                
                // Registration runs before the insert, so the first entry of a class finds its
                // table already created and listed in the directory.
                registerClassType(context, eh.m_ClassName,tte.m_FifoSupported,PAObjectTypes.ENTRY);
                
//              add into the persistent storage
                persistence.insert((PersistentContext)context.extra, pEntry);
            }
            
            // A redoLogKey of -1 makes writeRedoLogRecord draw a fresh key; any other value is
            // used as the record key as given.
            if (shouldReplicate)
                writeRedoLogRecord(context, (byte)OPERATION_ZERO, OPERATION_ONE, eh.m_UID, eh.m_ClassName, redoLogKey, this.replicateOriginalState? eh : null, 0);
            
            // The confirmation advances the source member's last processed key; a key lower than
            // the stored one makes updateLastKeyProcessed throw.
            if (redoConfirmation != null)
                updateLastKeyProcessed(context, redoConfirmation.m_SpaceMemberName, redoConfirmation.m_LastKeyProcessed, false);
            
            // updateLogFilePosition flushes the context, so when a position key is given, the
            // insert and the redo record above are committed together with the new position.
            if (positionKey != null)
                updateLogFilePosition(context, positionKey);
            
            flushIfDue(context);
        }
        finally{
            PersistentEntryPool.release(pEntry);
        }
    }//insertEntry
    
    /**
     * Batch form of insertEntry for back ends that implement IMultipleOperations: every entry is
     * converted and registered, then all go to storage in one insert call. Redo records, the
     * optional confirmation, the position and the flush check follow, as in the single-entry path.
     */
    private void insertEntryBatch(ValueHolder context,
            EntryHolder[] eh,
            boolean[] shouldReplicate,
            RedoConfirmation redoConfirmation,
            String positionKey,
            long redoLogKey)
    throws SAException
    {
        PersistentEntry [] pEntries = new PersistentEntry[eh.length];

        // The first entry's transient flag decides for the whole batch, so the array is expected
        // to be either all transient or all stored.
        if (!eh[0].m_Transient)
        {
            
            // Fresh PersistentEntry objects are used instead of pooled ones, so the array holds
            // distinct instances through the batch insert and none has to be released afterwards.
            for (int i=0; i < eh.length; i++){
                TypeTableEntry tte = this.engine.getTypeEntry(eh[i].m_ClassName);
//              convert it to persistent
                PersistentEntry pEntry = new PersistentEntry();
                pEntry.entryHolderToPersistentEntry(eh[i]);
                pEntries[i] = pEntry;
                
                registerClassType(context, eh[i].m_ClassName, tte.m_FifoSupported, PAObjectTypes.ENTRY);
            }
//              add into the persistent storage
            ((IMultipleOperations)persistence).insert((PersistentContext)context.extra, pEntries);
        }
        
        // A null shouldReplicate means no redo records. Every entry gets the same redoLogKey, so
        // insertEntries passes -1 to get a fresh key per record.
        if (shouldReplicate != null){
            for (int i=0; i < eh.length; i++){
                if (shouldReplicate[i])
                    writeRedoLogRecord(context, (byte)OPERATION_ZERO, OPERATION_ONE, eh[i].m_UID, eh[i].m_ClassName, redoLogKey, this.replicateOriginalState? eh[i] : null, 0);
            }
        }
        
        if (redoConfirmation != null)
            updateLastKeyProcessed(context, redoConfirmation.m_SpaceMemberName, redoConfirmation.m_LastKeyProcessed, false);
        
        if (positionKey != null)
            updateLogFilePosition(context, positionKey);
        
        flushIfDue(context);
    }
    
    /**
     * Stores a notify template in the template table and logs it for replication with object type
     * 3 and the template's notify type. The redo key is always drawn fresh (-1), and transient
     * templates skip storage only.
     */
    public void insertTemplate(ValueHolder context,
            TemplateHolder th,
            boolean shouldReplicate,
            RedoConfirmation redoConfirmation,
            String positionKey)
    throws SAException
    {
        if (!th.m_Transient)
        {
            // The first template written after a cold start finds no template-table key in
            // classTypes, because cold start creates that table without registering it.
            // registerClassType then drops and recreates the still-empty table and records the
            // key. After a warm start, loadTable has already recorded it.
            this.registerClassType(context, th.m_ClassName,false, PAObjectTypes.N_TEMPLATE);
            writeTemplateEntry(context, th, ACTION_INSERT);
        }
        
        if (shouldReplicate)
            writeRedoLogRecord(context, (byte)OPERATION_ZERO, 3, th.m_UID, th.m_ClassName, -1, null, th.m_NotifyType);
        
        if (redoConfirmation != null)
            updateLastKeyProcessed(context, redoConfirmation.m_SpaceMemberName, redoConfirmation.m_LastKeyProcessed, false);
        
        if (positionKey != null)
            updateLogFilePosition(context, positionKey);
        
        flushIfDue(context);
    }//insertTemplate
    
    /**
     * Overwrites the stored row of an entry and logs the change with op 3. The class table must
     * already exist, since no registration happens here, and unlike insert and remove this path
     * does not call flushIfDue, so updates do not advance the operation count.
     */
    public void updateEntry(ValueHolder context,
            EntryHolder eh,
            boolean shouldReplicate,
            RedoConfirmation redoConfirmation,
            String positionKey)
    throws SAException
    {
        // The pooled entry is released in finally, so a failed update or redo write does not keep
        // it from the pool.
        PersistentEntry pEntry = PersistentEntryPool.get();
        try
        {
            if (!eh.m_Transient)
            {
                pEntry.entryHolderToPersistentEntry(eh);
                this.persistence.update((PersistentContext)context.extra, pEntry);
            }
            
            if (shouldReplicate)
                writeRedoLogRecord(context, (byte)3, OPERATION_ONE, eh.m_UID, eh.m_ClassName, -1, this.replicateOriginalState? eh : null, 0);
            
            if (redoConfirmation != null)
                updateLastKeyProcessed(context, redoConfirmation.m_SpaceMemberName, redoConfirmation.m_LastKeyProcessed, false);
            
            if (positionKey != null)
                updateLogFilePosition(context, positionKey);
        }
        finally{
            PersistentEntryPool.release(pEntry);
        }
    }//updateEntry
    
    /**
     * Reads one row by class and id and converts it to an EntryHolder only for classes registered
     * as ENTRY, or for the envelope class even when it is unregistered. Rows of system or template
     * tables, unknown classes and missing rows give null.
     */
    public com.torvelio.core.EntryHolder
            getEntry(ValueHolder context,
            Object id,
            String className,
            com.torvelio.core.EntryHolder template)
    throws SAException
    {
        
        com.torvelio.core.EntryHolder eh = null;
        PersistentMatchTemplate persistentTemplate = null;
        // The row is fetched before the class type is checked, so the back end is queried even for
        // classes that end up returning null.
        PersistentEntry pEntry = persistence.getEntry((PersistentContext)context.extra, className, id);
        Short classType = (Short)this.classTypes.get(className);
        // An unknown class or a missing row leads to the envelope check. For any class other than
        // the envelope class, such a lookup returns null.
        if ((classType == null) || (pEntry == null)){
//          try to return an envelope
            if (ENVELOPE_CLASS_NAME.equals(className) && (pEntry != null))
                eh = pEntry.persistentEntryToEntryHolder();
        }
        else{
//          get from the persistent storage
            if (classType.equals(PAObjectTypes.ENTRY))
                eh = pEntry.persistentEntryToEntryHolder();
        }
        // The class numeration is taken from the engine's type table, so the class must also be
        // known to the engine at this point.
        if (eh != null)
            eh.m_ClassNumeration = ((TypeTableEntry)this.engine.typeTable.getTypeTable().get(className)).m_ClassNumeration;
        
        return eh;
    }//getEntry
    
    /**
     * Deletes an entry's row and logs the removal. Lease expiry is recorded with op OPERATION_FIVE
     * instead of OPERATION_ONE, so receivers can tell the two apart. The confirmation, position
     * and flush-check steps follow, as in insertEntry.
     */
    public void removeEntry(ValueHolder context,
            com.torvelio.core.EntryHolder eh,
            boolean shouldReplicate,
            RedoConfirmation redoConfirmation,
            String positionKey,
            boolean fromLeaseExpiration)
    throws SAException
    {
        // Transient entries have no row, so the count stays 0 and the redo condition below relies
        // on the transient flag instead.
        long deleteCount = 0;
        if (!eh.m_Transient)
            deleteCount = this.persistence.delete((PersistentContext)context.extra, eh.m_ClassName, eh.m_UID);
        
        int repOp = fromLeaseExpiration ? OPERATION_FIVE : OPERATION_ONE;
        // For a stored entry the record is written only if a row was actually deleted. For
        // example, removing an entry whose row is already gone returns 0, and no redo record is
        // logged.
        if (shouldReplicate && ((deleteCount > 0) || eh.m_Transient))
            writeRedoLogRecord(context, (byte)repOp, OPERATION_ONE, eh.m_UID, eh.m_ClassName, -1, null, 0);
        
        if (redoConfirmation != null)
            updateLastKeyProcessed(context, redoConfirmation.m_SpaceMemberName, redoConfirmation.m_LastKeyProcessed, false);
        
        if (positionKey != null)
            updateLogFilePosition(context, positionKey);
        
        flushIfDue(context);
    }//removeEntry
    
    /**
     * Deletes a template row and logs the removal, with separate handling for null templates and
     * stored ones. Any failure, including the SAException thrown by helpers, is rewrapped in a new
     * SAException.
     */
    public void removeTemplate(ValueHolder context,
            TemplateHolder th,
            boolean shouldReplicate,
            RedoConfirmation redoConfirmation,
            String positionKey)
    throws SAException
    {
        try
        {
            // Null templates are deleted here and logged with object type OPERATION_FIVE and no
            // class name. Execution then continues below, where the second confirmation call finds
            // the key already stored and returns at once.
            if (th.m_IsNull)
            {
                long count = writeTemplateEntry(context, th, ACTION_DELETE);
                
                if (shouldReplicate && count > 0)
                    writeRedoLogRecord(context, (byte)OPERATION_FIVE, OPERATION_FIVE, th.m_UID, null, -1, null, 0);
                if (redoConfirmation != null)
                    updateLastKeyProcessed(context, redoConfirmation.m_SpaceMemberName, redoConfirmation.m_LastKeyProcessed, false);
            }
            
            int deleteCount = 0;
            // The m_IsNull test keeps a null template from being deleted a second time; for those,
            // deleteCount stays 0.
            if (!th.m_Transient && !th.m_IsNull)
                deleteCount = this.writeTemplateEntry(context, th, ACTION_DELETE);
            
            // A transient template has no stored row, so it is logged whenever shouldReplicate is set; a
            // stored one is logged only if a row was deleted.
            if (shouldReplicate && ((deleteCount > 0) || th.m_Transient))
                writeRedoLogRecord(context, (byte)OPERATION_FIVE, 3, th.m_UID, th.m_ClassName, -1, null, 0);
            
            if (redoConfirmation != null)
                updateLastKeyProcessed(context, redoConfirmation.m_SpaceMemberName, redoConfirmation.m_LastKeyProcessed, false);
            
            if (positionKey != null)
                updateLogFilePosition(context, positionKey);
            
            flushIfDue(context);
        }
        catch (Exception exc)
        {
            throw new SAException(exc);
        }
    }//removeTemplate
    
    /**
     * Reads every row of the class-type table, collects field 1 of each (the value stored by
     * handleTypeTable) into a Vector and returns an in-memory iterator over those values. An empty
     * table or a null back-end iterator yields an empty iterator, not null.
     */
    public ISAdapterIterator makeClassTableIter(ValueHolder context) throws SAException
    {
//      get from the persistent storage iterator of classesTypeEntries
        Iterator persistentIter;
        com.torvelio.core.EntryHolder entry = null;
        Vector types = new Vector();
        PersistentMatchTemplate persistentTemplate = null;
        
        persistentIter = this.persistence.getEntries((PersistentContext)context.extra, CLASS_TYPE_TABLE_NAME, null);
        
        if (persistentIter != null){
            if (persistentIter instanceof PAdapterIterator)
                ((PAdapterIterator)persistentIter).setEngine(engine);
            
            while (persistentIter.hasNext()){
                entry = (com.torvelio.core.EntryHolder)persistentIter.next();
                // Field 1 is the MarshObject written by handleTypeTable; field 0, the class name,
                // is not returned.
                types.add(entry.m_FieldsValues[1]);
            }
        }
        PAdapterIterator pAI = new PAdapterIterator(types.elements());
        pAI.setEngine(engine);
        return pAI;
    }//makeClassTableIter
    
    /**
     * Collects field 1 of every transaction-table row, the serialized transaction written by
     * handleXtnTable, into an in-memory iterator. Unlike makeClassTableIter, it returns null when
     * the back end gives no iterator.
     */
    public ISAdapterIterator makeXtnTableIter(ValueHolder context) throws SAException
    {
        PersistentEntry pEntry;
        PAdapterIterator persistentIter = null;
        Iterator iter;
        Vector entries = new Vector();
        PersistentMatchTemplate persistentTemplate = null;
        
        iter = this.persistence.getEntries((PersistentContext)context.extra, XTN_TABLE_NAME, null);
        if (iter != null){
            if (iter instanceof PAdapterIterator)
                ((PAdapterIterator)iter).setEngine(this.engine);
            
            while (iter.hasNext()){
                pEntry = (PersistentEntry)iter.next();
                entries.add(pEntry.getFieldsValues()[1]);
            }
            
            persistentIter = new PAdapterIterator(entries.elements());
            persistentIter.setEngine(this.engine);
        }
        return persistentIter;
    }//makeXtnTableIter
    
    /**
     * Rebuilds every stored template as a TemplateHolder. For the template table, the back end's
     * iterator yields Record objects carrying uid and field values, which are wrapped in a
     * PersistentEntry and converted. An empty table yields an empty iterator, not null.
     */
    public ISAdapterIterator makeTemplatesIter(ValueHolder context) throws SAException{
//      get from the persistent storage iterator of the stored templates
        Iterator persistentIter;
        Vector types = new Vector();
        PersistentEntry pEntry = null;
        
        persistentIter = this.persistence.getEntries((PersistentContext)context.extra, TEMPLATE_TABLE_NAME, null);
        
        if (persistentIter != null){
            if (persistentIter instanceof PAdapterIterator)
                ((PAdapterIterator)persistentIter).setEngine(engine);
            
            while (persistentIter.hasNext()){
                final Record rec = (Record)persistentIter.next();
                pEntry = new PersistentEntry((String)rec.uid, TEMPLATE_TABLE_NAME , rec.fieldValues);
                types.add(pEntry.persistentEntryToTemplateHolder());
            }
        }
        PAdapterIterator pAI = new PAdapterIterator(types.elements());
        pAI.setEngine(engine);
        return pAI;
    }//makeTemplatesIter
    
    /**
     * Builds one iterator over the stored entries of the given classes that match the template.
     * Each class registered as ENTRY contributes its own iterator, and the non-empty ones are
     * chained in a composite PAdapterIterator. With no contributing class the result is null.
     */
    public ISAdapterIterator makeEntriesIter(ValueHolder context,
            TemplateHolder th,
            long leaseFrom,
            long leaseTo,
            String[] entryClassNames,
            boolean addIndicator)
    throws SAException
    {
        PAdapterIterator retIter = null;
        
        PersistentContext pContext = (PersistentContext)context.extra;
        
        // A non-null template is matched field by field. inTemplate shares th's field, match-code
        // and range arrays, and only its class name changes from one listed class to the next.
        if (!th.m_IsNull){
            
            Vector templateIters = new Vector();
            com.torvelio.core.EntryHolder entry = null;
            TemplateHolder inTemplate = new TemplateHolder();
            
            String saveClassName = th.m_ClassName;
            inTemplate.m_ClassName = th.m_ClassName;
            inTemplate.m_FieldsValues = th.m_FieldsValues;
            inTemplate.m_ExtendedMatchCodes = th.m_ExtendedMatchCodes;
            inTemplate.m_FifoTemplate = th.m_FifoTemplate;
            inTemplate.m_RangeValues = th.m_RangeValues;
            int index = 0;
            //select entries from all tables related to am entryClassNames
            for (; index < entryClassNames.length; ++index){
                // Classes not registered as ENTRY are skipped, which covers unknown classes as
                // well as system and template tables.
                if (PAObjectTypes.ENTRY.equals((Short)this.classTypes.get(entryClassNames[index]))){
//                  add the class name from the entriesClassNames
                    inTemplate.m_ClassName = entryClassNames[index];
                    // A queryable back end filters in storage. Otherwise rows are filtered in
                    // memory, and only if th's own class is registered: a template with no
                    // non-null field takes selectEntriesUnmatched, any other takes selectEntries.
                    if (this.persistence instanceof IQueryblePersistentAdapter){
                        retIter = selectMatchingEntries(pContext, inTemplate, true);
                    }
                    else if (this.classTypes.get(th.m_ClassName) != null){
                        if (!hasNonNullFields(th))
                            retIter = selectEntriesUnmatched(pContext, inTemplate);
                        else
                            retIter = selectEntries(pContext, inTemplate);
                    }
                    // Iterators with no first element are dropped, so the composite chains only
                    // sources that have data.
                    if ((retIter != null) && retIter.hasNext()){
                        retIter.setEngine(this.engine);
                        templateIters.add(retIter);
                    }
                }
            }
            
            th.m_ClassName = saveClassName;
            // The composite PAdapterIterator takes the Vector of per-class iterators; an empty
            // Vector gives null instead.
            retIter = (templateIters.size() == 0) ? null : new PAdapterIterator(templateIters);
            if (retIter != null)
                retIter.setEngine(engine);
        }
        else
        {//null template: all entries of the given classes
            
            //try to get from each entry defined in entriesClassNames the iterator
            Vector entryIters = new Vector();
            // A null template means all rows of each listed ENTRY class, read unfiltered from the
            // back end.
            for (int i = 0; i < entryClassNames.length; ++i){
                if (PAObjectTypes.ENTRY.equals((Short)this.classTypes.get(entryClassNames[i]))){
                    Iterator persistentIter = this.persistence.getEntries(pContext, entryClassNames[i], null);
                    if(persistentIter instanceof PAdapterIterator)
                        ((PAdapterIterator)persistentIter).setEngine(engine);
                    if ((persistentIter != null) && persistentIter.hasNext()){
                        entryIters.add(persistentIter);
                    }
                }
            }
            retIter = (entryIters.size() == 0) ? null : new PAdapterIterator(entryIters);
            if (retIter != null)
                retIter.setEngine(engine);
        }
        return retIter;
    }//makeEntriesIter
    
    /**
     * Finds lease-expired entries of each listed class. Each class gets a template whose only set
     * field is the expiration slot, holding the current time with match code 5. The per-class
     * iterators are then chained in one PAdapterIterator, and an empty class list gives null.
     */
    public ISAdapterIterator makeExprEntriesIter(ValueHolder context, List entryClassNames) throws SAException{
        PAdapterIterator exprIter = null;
        TemplateHolder templateHolder = null;
        
        Iterator types = entryClassNames.iterator();
        long currentTime = SystemTime.timeMillis();
        Vector entryIters = new Vector();
        
        PersistentContext pContext = (PersistentContext)context.extra;
        
        while(types.hasNext()){
            String className = (String)types.next();
            templateHolder = new TemplateHolder();
            TypeTableEntry tte = this.engine.getTypeEntry(className);
            templateHolder.m_ClassName = className;
            // User fields plus the seven system fields give the row width. With 4 user fields that
            // is 11 slots, and the expiration slot is 11 - 3 = 8.
            int numFields = tte.m_FieldsNames.length + EXTRA_SYSTEM_FIELDS;
            
            templateHolder.m_FieldsValues = new Object[numFields];
            templateHolder.m_FieldsValues[numFields - TIMESTAMP_FIELD_OFFSET] = new Long(currentTime);
            templateHolder.m_ExtendedMatchCodes = new short[numFields];
            templateHolder.m_ExtendedMatchCodes[numFields - TIMESTAMP_FIELD_OFFSET] = 5;
            
            // Only a queryable back end produces a per-class iterator from the template. For
            // others, exprIter keeps its previous value before being added.
            if (this.persistence instanceof IQueryblePersistentAdapter){
                exprIter = selectEntriesByLease(pContext, templateHolder, currentTime);
            }
            entryIters.add(exprIter);
        }
        if (entryIters.size() > 0){
            exprIter = new PAdapterIterator(entryIters);
            exprIter.setEngine(engine);
        }
        else
            exprIter = null;
        
        return exprIter;
    }//makeExprEntriesIter
    
    /**
     * Sets a new expiration time on a stored template or entry. For templates, a holder carrying
     * only expiration, class name and uid is written through an update of the template row, with
     * no redo, confirmation or position step. For entries, the row is read, copied with the new
     * expiration and written back, followed by the redo record (op ACTION_UPDATE), the
     * confirmation and the position. A missing entry row changes nothing and skips all three. No
     * flush check runs here.
     */
    public void extendLeasePeriod(ValueHolder context,
            long expiration,
            String uid, String classname,
            int objectType,
            boolean shouldReplicate,
            RedoConfirmation redoConfirmation,
            String positionKey)
    throws SAException
    {
        PersistentEntry pEntry = null;
        Object[] fields;
        if ((objectType == PAObjectTypes.N_TEMPLATE.intValue()) ||
                (objectType == PAObjectTypes.N_NULL_TEMPLATE.intValue()))
        {
            TemplateHolder template = new TemplateHolder();
            template.m_ExpirationTime = expiration;
            template.m_ClassName = classname;
            template.m_UID = uid;
            this.writeTemplateEntry(context, template, ACTION_UPDATE);
        }
        else if (objectType == PAObjectTypes.ENTRY.intValue()){
            // The row width is computed from the engine's type entry. For example, 4 user fields
            // give 11 slots, and the expiration written below lands in slot 8.
            int numFields = this.engine.getTypeEntry(classname).m_FieldsNames.length + EXTRA_SYSTEM_FIELDS;
            
            pEntry = this.persistence.getEntry((PersistentContext)context.extra, classname, uid);
            if (pEntry != null){
                PersistentEntry newPEntry = PersistentEntryPool.get();
                try
                {
//              work on a copy of the persistent entry
                    newPEntry = new PersistentEntry(pEntry);
                    fields = newPEntry.getFieldsValues();
                    fields[numFields - TIMESTAMP_FIELD_OFFSET] = new Long(expiration);
                    newPEntry.setFieldsValues(fields);
//              try to update
                    this.persistence.update((PersistentContext)context.extra, newPEntry);
                }
                finally{
                    PersistentEntryPool.release(newPEntry);
                }
                if (shouldReplicate)
                    writeRedoLogRecord(context, (byte)ACTION_UPDATE, OPERATION_ONE, uid, classname, -1, null, 0);
                
                if (redoConfirmation != null)
                    updateLastKeyProcessed(context, redoConfirmation.m_SpaceMemberName, redoConfirmation.m_LastKeyProcessed, false);
                
                if (positionKey != null)
                    updateLogFilePosition(context, positionKey);
            }
        }
        return;
    }//extendLeasePeriod
    
    /**
     * Returns a snapshot of the member's confirmation record, built under confirmationLock, so the
     * caller gets a consistent pair of keys and cannot change the adapter's own record. An unknown
     * member gives null.
     */
    public RedoConfirmation getRedoConfirmation(ValueHolder context, String spaceMember)
    {
//      get the corresponding redo-confirmation record
        RedoConfirmation rc = (RedoConfirmation)this.redoConfirmations.get(spaceMember);
        if (rc == null)
            return null;
        else{
            RedoConfirmation clone;
            synchronized (this.confirmationLock) {
                clone = new RedoConfirmation(rc.m_SpaceMemberName,
                        rc.m_LastKeyProcessed,
                        rc.m_LastKeyConfirmed);
            }
            return clone;
        }
    }//getRedoConfirmation
    
    /**
     * Reads redo-log records starting at fromKey as a list of SyncPackets, at most limit of them.
     * Packets are built by toSyncPacket in key order. Any gap in the keys read makes the whole
     * call return null, as does a start beyond the last key or an empty result.
     */
    public List getSyncPacketsFromRedoLog(ValueHolder context, long fromKey, int limit)
    throws SAException
    {
        EntryHolder eh = null;
        long previousKey = 0;
        
        long localRedoLogKey = -1;
        synchronized (this.redoKeyLock) {
            // The current key is read once under the lock, and every later step uses this snapshot
            // while writers keep appending.
            localRedoLogKey = this.redoLogKey;
        }
        
        if (fromKey > localRedoLogKey)
            return null;
        
        Iterator iter;
        PAdapterIterator pAdapterIter;
        SyncPacketList syncPacketList = new SyncPacketList();
        try
        {
            // Requests fromKey through the current key when fewer than limit keys separate them,
            // otherwise limit keys. With current key 10 and fromKey 4, a limit of 100 requests
            // 4..10 (7 keys) and a limit of 3 requests 4, 5 and 6.
            final long remaining   = (localRedoLogKey - fromKey) < (long) limit ? (localRedoLogKey - fromKey + 1) : (long) limit;
            int iterSize = (int)remaining;
            Long[] keys =  new Long[iterSize];
            for (int i = 0; i < keys.length; i++)
                keys[i] = new Long(fromKey+i);
            
//                      get * from the persistent storage
            iter = this.persistence.getEntries((PersistentContext)context.extra, REDO_LOG_TABLE, keys);
            pAdapterIter = new PAdapterIterator(iter, REDO_LOG_TABLE);
            pAdapterIter.setEngine(engine);
//            while there is subsequents entries
            while (iter.hasNext()){
                eh = (EntryHolder)pAdapterIter.next();
                // A missing key makes toSyncPacket return null, and the whole call then returns
                // null, discarding packets already built. For example, rows 4, 5, 7 give null.
                SyncPacket pk = toSyncPacket(previousKey, fromKey, eh);
                if (pk == null)
                    return null;
                previousKey = pk.m_Key;
                syncPacketList.add(pk);
            }
        }catch (Exception e){
            throw new SAException(e);
        }
        return syncPacketList.size() > 0 ? syncPacketList : null;
    }//getSyncPacketsFromRedoLog
    
    /**
     * Records that a member confirmed redo records up to lastConfirmed, in the confirm table and
     * then in memory, and trims the redo log up to the lowest confirmed key among members that
     * still have a transmission policy. Invalid keys throw SAException. Storage failures after
     * validation are logged, not thrown.
     */
    public void handleConfirmedSyncPackets(ValueHolder context, String spaceMember, long lastConfirmed)
    throws SAException
    {
        //         get the corresponding redo-confirmation record
        RedoConfirmation rc = (RedoConfirmation)this.redoConfirmations.get(spaceMember);
        // A confirmation from a member removed by leaveReplicationGroup is ignored; one from a
        // member never known is treated as an internal error.
        if (rc == null){
            if (this.removedMembers.containsKey(spaceMember))
                return;
            else
                throw new RuntimeException("redo-confirmation of " + spaceMember + " does not appear in " + this.ownMemberName);
        }
        // A confirmation of 0 means nothing has been confirmed yet, so nothing is stored and
        // nothing is trimmed.
        if (lastConfirmed == 0)
            return;
        
        long localRedoLogKey;
        synchronized (this.redoKeyLock) {
            localRedoLogKey = this.redoLogKey;
        }
        // With stored confirmed key 5 and current redo key 10: a request of 12 throws, 5 returns
        // without change, 3 throws, and 8 is stored.
        if (localRedoLogKey < lastConfirmed)
            throw new SAException("key to confirm > current redo log key current=" +
                    localRedoLogKey + " requested key=" + lastConfirmed);
        else if (lastConfirmed == rc.m_LastKeyConfirmed)
            return;
        else if (lastConfirmed < rc.m_LastKeyConfirmed)
            throw new SAException("key to confirm < key already confirmed current=" +
                    rc.m_LastKeyConfirmed + " requested key=" + lastConfirmed);
        
        try
        {
            PersistentEntry pEntry = null;
            Object[] fields;
            PersistentContext pContext = (PersistentContext)context.extra;
            // Field 2 of the confirm row is LAST_K_CONFIRMED; field 1, the processed key, is left
            // as it is.
            pEntry = this.persistence.getEntry(pContext, REDO_CONFIRM_TABLE, spaceMember);
            try{
                fields = pEntry.getFieldsValues();
                fields[2] = new Long(lastConfirmed);
                pEntry.setFieldsValues(fields);
                this.persistence.update(pContext, pEntry);
            }
            finally{
                PersistentEntryPool.release(pEntry);
            }
            
            synchronized (this.confirmationLock) {
                // Memory is updated only after the row update succeeded, so a storage failure
                // leaves the old confirmed key in memory.
                rc.m_LastKeyConfirmed = lastConfirmed;
            }
            
//            trim the redo log
            if (this.redoConfirmations.isEmpty())
                return;
            long min = 0;
            boolean firstTime = true;
            boolean shouldTrim = false;
            synchronized (this.confirmationLock){
                
                // Members without a transmission policy, for example those whose transmission is
                // disabled, are left out so they do not hold trimming back. With A at 8, B at 5
                // and a policy-less C at 2, min is 5.
                for (Enumeration e = this.redoConfirmations.elements(); e.hasMoreElements(); ){
                    rc = (RedoConfirmation)e.nextElement();
                    //check if confirmation policy exists to this member
                    if (!this.replicationTransmissionPolicies.containsKey(rc.m_SpaceMemberName))
                        continue;
                    if (rc.m_LastKeyConfirmed < min || firstTime)
                        min = rc.m_LastKeyConfirmed;
                    firstTime = false;
                }
                
                // lastTrimmedKey moves only forward. A confirmation that does not raise the
                // minimum returns here without scanning the log.
                if (this.lastTrimmedKey < min)
                {
                    shouldTrim = true;
                    this.lastTrimmedKey = min;
                }
                if (!shouldTrim)
                    return;
                
                // The newest record is kept. If every counted member has confirmed up to the
                // current key, say 10, trimming stops at 9, while lastTrimmedKey already holds 10.
                if (min == localRedoLogKey)
                    --min;
                
                // A minimum of 0 means some counted member has confirmed nothing, so nothing is
                // removed.
                if (min == 0)
                    return;
                
                Object value = new Long(min);
                
                com.torvelio.core.EntryHolder entry = null;
                
                PAdapterIterator pAdapterIter = null;
                
                // The template matches the redo key column against min with match code 5. The key
                // is compared again in memory before each removal, so only keys up to min are
                // deleted whichever back-end path produced the rows.
                TemplateHolder trimTemplate = new TemplateHolder();
                trimTemplate.m_ClassName = REDO_LOG_TABLE;
                trimTemplate.m_FieldsValues = new Object[1];
                trimTemplate.m_FieldsValues[0] = value;
                
                trimTemplate.m_ExtendedMatchCodes = new short[1];
                trimTemplate.m_ExtendedMatchCodes[0] = 5;
                
                if (this.persistence instanceof IQueryblePersistentAdapter){
                    pAdapterIter = selectMatchingEntries(pContext, trimTemplate, true);
                }
                else
                    pAdapterIter = selectEntries(pContext, trimTemplate);
                
                if (pAdapterIter != null){
                    while(pAdapterIter.hasNext()){
                        entry = (com.torvelio.core.EntryHolder)pAdapterIter.next();
                        if ((Long)entry.m_FieldsValues[0] <= min)
                            pAdapterIter.remove();
                    }
                }
            }
        }
        catch (Exception e) {
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, e.toString(), e);
        }
    }//handleConfirmedSyncPackets
    
    /**
     * Stores the last packet a member processed. reInitialized is passed as the fromReplication
     * flag of updateLastKeyProcessed, which lets the processed key move backwards after a
     * re-initialisation.
     */
    public void updateLastPacketProcessed(ValueHolder context,
            String spaceMember,
            long lastPacketProcessed,
            boolean reInitialized,
            String positionKey) throws SAException{
        
        this.updateLastKeyProcessed(context, spaceMember, lastPacketProcessed, reInitialized);
    }//updateLastPacketProcessed
    
    /**
     * Removes a member from replication. Its transmission policy is dropped and, if it was the
     * last one, replication is switched off and the whole redo log is deleted. Its confirm row and
     * confirmation record are removed, and it is recorded in removedMembers so later confirmations
     * or processed-key updates for it return quietly.
     */
    public void leaveReplicationGroup(ValueHolder context, String spaceMember, String secondaryMember, boolean secondarySpaceAdded) throws SAException
    {
        // Switching replication off and clearing the redo log happen under the same monitor that
        // writeRedoLogRecord and getReplicationFifoPosition take to re-read replicationEnabled.
        synchronized (this.replicationTransmissionPolicies) {
            this.replicationTransmissionPolicies.remove(spaceMember);
            this.replicationEnabled = !this.replicationTransmissionPolicies.isEmpty();
            
            //if redo log is NOT enabled, delete all records
            if (!this.replicationEnabled)
                this.persistence.delete((PersistentContext)context.extra, REDO_LOG_TABLE, null);
        }
        
        this.persistence.delete((PersistentContext)context.extra, REDO_CONFIRM_TABLE, spaceMember);
        this.removedMembers.put(spaceMember, spaceMember); //config for removed members, if a conformation arrives, do nothing
        this.redoConfirmations.remove(spaceMember);
    }//leaveReplicationGroup
    
    /**
     * Adds a zeroed confirm row and confirmation record for a new member. No transmission policy
     * is added here, so replicationEnabled and log trimming are not affected by this call.
     */
    public void joinReplicationGroup(ValueHolder context,
            String spaceMember,
            ReplicationPolicy replicationPolicy,
            boolean replicateAllClasses)
    throws SAException{
        PersistentEntry pEntry = PersistentEntryPool.get();
        try
        {
            String tableName = REDO_CONFIRM_TABLE;
            pEntry.setClazzName(tableName);
            pEntry.setUID(spaceMember);
            pEntry.setClazzType(PAObjectTypes.SYS.intValue());
            pEntry.setFieldsValues(new Object[]{spaceMember, new Long(0), new Long(0)});
            
            this.persistence.insert((PersistentContext)context.extra, pEntry);
            this.redoConfirmations.put(spaceMember, new RedoConfirmation(spaceMember, 0, 0));
        }
        finally{
            PersistentEntryPool.release(pEntry);
        }
    }//joinReplicationGroup
    
    /**
     * Returns the position key stored by updateLogFilePosition in field 1 of the single position
     * row, or null when there is no row or only the start-up seed. Back-end failures are wrapped
     * in an SAException.
     */
    public String getLogFilePosition(ValueHolder context) throws SAException
    {
        String result = null;
        try{
            // a system table's row: getEntry hands out entries only
            final PersistentEntry pEntry = persistence.getEntry((PersistentContext)context.extra, LOG_POSITION_TABLE_NAME, LOG_POSITION_UID);
            // the seed "0" of createLogPositionTable: no record consumed yet
            if (pEntry != null && !"0".equals(pEntry.getFieldsValues()[1]))
                result = (String)pEntry.getFieldsValues()[1];
        }catch (final Exception ex){
            throw new SAException(ex);
        }
        return result;
    }  
    
    /**
     * Overwrites the single position row, keyed LOG_POSITION_UID, with {LOG_POSITION_UID,
     * positionKey}, then flushes the context. The row is updated, never inserted, so it depends on
     * the seed row that createLogPositionTable writes at cold start.
     */
    public void updateLogFilePosition(ValueHolder context, String positionKey) throws SAException
    {
        PersistentEntry pEntry = PersistentEntryPool.get();
        try
        {
            pEntry.setClazzName(LOG_POSITION_TABLE_NAME);
            pEntry.setUID(LOG_POSITION_UID);
            pEntry.setFieldsValues(new Object[]{LOG_POSITION_UID, positionKey});
            
            this.persistence.update((PersistentContext)context.extra, pEntry);
            // committed with the record it follows: a log file read to its end is deleted
            try{
                this.persistence.flush((PersistentContext)context.extra);
            }
            catch (Exception e) {
                throw new SAException(e);
            }
        }
        finally{
            PersistentEntryPool.release(pEntry);
        }
    }
    
    /**
     * Rewrites a class's directory row with four fields: name, ENTRY type, null and 1 or 0 for the
     * FIFO flag. The classTypes map is not changed, and nothing is flushed here.
     */
    public void handleEnabledFifoClass(ValueHolder context, String className, boolean val) throws SAException
    {
        PersistentEntry pEntry = PersistentEntryPool.get();
        try{
            Integer fifoSupported = val ? Integer.valueOf(1) : Integer.valueOf(0);
            pEntry.setClazzName(SA_DIRECTORY_NAME);
            pEntry.setUID(className);
            pEntry.setFieldsValues(new Object[]{className, PAObjectTypes.ENTRY, null, fifoSupported});
            pEntry.setClazzType(PAObjectTypes.SYS.intValue());
            this.persistence.update((PersistentContext)context.extra, pEntry);
        }
        finally{
            PersistentEntryPool.release(pEntry);
        }
        return;
    }
    
    /**
     * With -1, reserves and returns the next redo-log key, or returns -1 while replication is off.
     * For example, a counter at 41 becomes 42 and 42 is returned. With any other key, it inserts a
     * placeholder redo row at that key and returns -1. The placeholder has op ACTION_DELETE_ALL
     * and no class or entry data, the same shape recoverMissingRedoEntries uses for gaps, and
     * toSyncPacket turns such a row into a bare packet.
     */
    public long getReplicationFifoPosition(ValueHolder context, long currentFifoKey) throws SAException{
        if (currentFifoKey == -1)
        {
            // The unlocked read lets the common enabled case go on without the monitor; when it
            // reads false, the flag is checked again under the policies monitor before giving up.
            if (!this.replicationEnabled) {
                synchronized (this.replicationTransmissionPolicies) {
                    //if redo log was disabled after entering this block, just return....
                    if (!this.replicationEnabled)
                        return -1;
                }
            }
            
            synchronized (this.redoKeyLock) {
                return ++this.redoLogKey;
            }
        }
        else{
            PersistentEntry pEntry = PersistentEntryPool.get();
            try
            {
                String tableName = REDO_LOG_TABLE;
                
                pEntry.setClazzName(tableName);
                pEntry.setUID(new Long(currentFifoKey));
                pEntry.setClazzType(PAObjectTypes.SYS.intValue());
                pEntry.setFieldsValues(new Object[]{new Long(currentFifoKey), new Short((short)ACTION_DELETE_ALL), //operation
                        null,//className
                        new Integer(OPERATION_ZERO), //object type
                        "", //uid
                        new Integer(-1), //notify type
                        null // epacket
                });
                
                this.persistence.insert((PersistentContext)context.extra, pEntry);
                
            }
            finally
            {
                PersistentEntryPool.release(pEntry);
            }
        }
        return -1;
    }//getReplicationFifoPosition
    
    /**
     * Appends one redo-log record and returns its key, or -1 when replication is off. With
     * syncPacketsEnabled, it also queues a matching SyncPacket on the context. Records use the
     * column order built by createRedoLogTable: key, op, class name, object type, uid, notify type
     * and entry packet. Any failure is wrapped in an SAException, and the pooled row is released
     * in finally.
     */
    private long writeRedoLogRecord(ValueHolder context, byte op, int objType, String uid, String className, long key, EntryHolder eh, int notifyType)
    throws SAException
    {
        if (!this.replicationEnabled) {
            synchronized (this.replicationTransmissionPolicies) {
                //if redo log was disabled after entering this block, just return....
                if (!this.replicationEnabled)
                    return -1;
            }
        }
        
        long tk = -1;
        PersistentEntry pEntry = PersistentEntryPool.get();
        try
        {
            PersistentContext pContext = (PersistentContext)context.extra;
            String tableName = REDO_LOG_TABLE;
            
            // ACTION_DELETE_ALL records store no uid; toSyncPacket reads neither the uid nor any
            // other field beyond key and op for them.
            String nUid = (op == (byte)ACTION_DELETE_ALL) ? null : uid;
            long lKey = key;
            // Only -1 draws a new key, by pre-incrementing the shared counter under redoKeyLock;
            // any other value, including 0, is written as given.
            if (lKey == -1)
            {
                synchronized (this.redoKeyLock) {
                    lKey = (++this.redoLogKey);
                }
            }
            
            EntryPacket e = null;
            
            // The original entry state is kept only for ops OPERATION_ZERO and ACTION_DELETE, and
            // only when the space replicates original state and a holder was passed.
            if (this.replicateOriginalState && eh != null && (op == OPERATION_ZERO || op == ACTION_DELETE))
            {
                // The expiration is turned into time remaining. An entry expiring 5000 ms from now
                // gets 5000, and Long.MAX_VALUE (no expiry) is kept as it is.
                long xtnEnd = eh.m_ExpirationTime != Long.MAX_VALUE ?
                    eh.m_ExpirationTime - SystemTime.timeMillis() : eh.m_ExpirationTime;
                
                e = new EntryPacket(
                        eh.m_ClassName,
                        eh.m_UID,
                        null,
                        0,
                        0,
                        0,
                        eh.m_FieldsValues,
                        eh.m_VersionID,
                        xtnEnd,
                        false,
                        eh.m_Transient,
                        false,
                        (short)0);
                
            }
            
            pEntry.setClazzName(tableName);
            pEntry.setUID(new Long(lKey));
            pEntry.setClazzType(PAObjectTypes.SYS.intValue());
            pEntry.setFieldsValues(new Object[]{new Long(lKey), new Short(op), //operation
                    className, //className
                    new Integer(objType), //object type
                    nUid, //uid
                    new Integer(notifyType), //notify type
                    e // epacket
            });
            this.persistence.insert((PersistentContext)context.extra, pEntry);
            tk = lKey;
            
            // Packets are queued on the context holder through addValue; the packet's class name
            // comes from the holder when one is given, else from className.
            if (this.syncPacketsEnabled)
            {
                SyncPacket sp = new SyncPacket(lKey, op);
                sp.m_UID = uid;
                sp.m_ObjectType = objType;
                sp.m_NotifyType = notifyType;
                sp.m_Classname = eh != null ? eh.m_ClassName : className;
                
                // Without replicateOriginalState the packet still carries entry data for the same
                // two ops, built here only for the queued packet and not stored in the row.
                if (e == null && eh != null && (op == OPERATION_ZERO || op == ACTION_DELETE))
                {
                    long xtnEnd = eh.m_ExpirationTime != Long.MAX_VALUE ?
                        eh.m_ExpirationTime - SystemTime.timeMillis() : eh.m_ExpirationTime;
                    
                    e = new EntryPacket(
                            eh.m_ClassName,
                            eh.m_UID,
                            null,
                            0,
                            0,
                            0,
                            eh.m_FieldsValues,
                            eh.m_VersionID,
                            xtnEnd,
                            false,
                            eh.m_Transient,
                            false,
                            (short)0);
                }
                
                sp.m_Value = e;
                context.addValue(sp);
            }
        }
        catch (Exception exc)
        {
            throw new SAException(exc);
        }
        finally{
            PersistentEntryPool.release(pEntry);
        }
        return tk;
    }//writeRedoLogRecord
    
    /**
     * Deletes the entry's row only: no redo record, confirmation, position update or flush check.
     * prepare uses it for removals in a single-participant transaction.
     */
    public void internalRemoveEntry(ValueHolder context,
            EntryHolder eh,
            boolean transientEntries,
            RedoConfirmation redoConfirmation,
            boolean removeLease)
    throws SAException
    {
        this.persistence.delete((PersistentContext)context.extra, eh.m_ClassName, eh.m_UID);
    }//internalRemoveEntry
    
    public void shutDown() throws SAException
    {
        this.persistence.shutDown();
        return;
    }//shutDown
    
    /**
     * Forgets a class and drops its table. Unknown classes are ignored. The map entry and
     * directory row go first, then the back end drops the class table.
     */
    public void dropClass(ValueHolder context, String className) throws SAException{
        
        if (!this.classTypes.containsKey(className))
            return;
        
        PersistentContext pContext = (PersistentContext)context.extra;
        this.classTypes.remove(className); //remove this className from the known classes in DB.
        this.writeClassDirectoryEntry(context, className,null,false,ACTION_DELETE);
        
        this.persistence.dropClassTable(pContext, className);
        
        return;
    }//dropClass
    
    /**
     * Reads the redo counter under redoKeyLock, the lock every writer of the counter holds.
     */
    public long getLastPacketNumberFromRedoLog(ValueHolder context) throws SAException
    {
        synchronized (this.redoKeyLock) {
            return this.redoLogKey;
        }
    }//getLastPacketNumberFromRedoLog
    
    /**
     * Clears the CLASSES_UNDER_XTN rows of a finished transaction and its in-memory class-name
     * list. When no list exists for the transaction, only the log-file position, if given, is
     * stored.
     */
    public void removeXtnRelatedInfo(ValueHolder context,
            ServerTransaction xtn,
            String positionKey)
    throws SAException
    {
        XtnEntry xtnEntry = (XtnEntry)this.transactionEntries.get(xtn);
        String xtnUID = xtnEntry.m_UIDStr;
        Vector classNames = (Vector)this.xtnClassNames.get(xtnUID);
        PersistentContext pContext = (PersistentContext)context.extra;
        if (classNames == null)
        {
            if (positionKey != null)
                updateLogFilePosition(context, positionKey);
            return;
        }
        
        com.torvelio.core.EntryHolder entry = null;
        PAdapterIterator pAdapterIter = null;
        
        // The template matches the transaction uid in the table's first field with match code 0,
        // and every row the iterator returns is removed through it.
        TemplateHolder trimTemplate = new TemplateHolder();
        trimTemplate.m_ClassName = CLASSES_UNDER_XTN_TABLE_NAME;
        trimTemplate.m_FieldsValues = new Object[1];
        trimTemplate.m_FieldsValues[0] = xtnUID;
        
        trimTemplate.m_ExtendedMatchCodes = new short[1];
        trimTemplate.m_ExtendedMatchCodes[0] = 0;
        
        if (this.persistence instanceof IQueryblePersistentAdapter){
            pAdapterIter = selectMatchingEntries(pContext, trimTemplate, true);
        }
        else{
            pAdapterIter = selectEntries(pContext, trimTemplate);
        }
        if (pAdapterIter != null){
            while(pAdapterIter.hasNext()){
                entry = (com.torvelio.core.EntryHolder)pAdapterIter.next();
                pAdapterIter.remove();
            }
        }
        
        this.xtnClassNames.remove(xtnUID);
        
        return;
    }//removeXtnRelatedInfo
    
    /**
     * Stores, replaces or deletes a transaction's row in the transaction table. Rows carry
     * {transaction uid, serialized transaction}, which makeXtnTableIter reads back from field 1.
     * The transaction must be present in transactionEntries for its uid to be found, and failures
     * are wrapped in an SAException.
     */
    public void handleXtnTable(ValueHolder context,
            ServerTransaction xtn,
            MarshObject serializableXtn,
            int action,
            String positionKey)
    throws SAException
    {
        PersistentContext pContext = (PersistentContext)context.extra;
        PersistentEntry pEntry = PersistentEntryPool.get();
        String tableName = XTN_TABLE_NAME;
        try
        {
            String xtnUID = ((XtnEntry)this.transactionEntries.get(xtn)).m_UIDStr;
            switch(action)
            {
                case ACTION_INSERT:
                    //added an appropriate xtn name entry to the xtn table
                    Object[] fieldsValues = {xtnUID, serializableXtn};
                    pEntry.setClazzName(tableName);
                    pEntry.setFieldsValues(fieldsValues);
                    this.persistence.insert(pContext, pEntry);
                    break;
                    
                case ACTION_UPDATE:
                    //updated an appropriate xtn name entry to the xtn table
                    Object[] newFieldsValues = {xtnUID, serializableXtn};
                    pEntry.setClazzName(tableName);
                    pEntry.setFieldsValues(newFieldsValues);
                    this.persistence.update(pContext, pEntry);
                    break;
                    
                case ACTION_DELETE:
                    //removed the xtn entry in the xtn table
                    this.persistence.delete(pContext, tableName, xtnUID);
                    break;
                case ACTION_DELETE_ALL:
                    //removed all entries in the xtn table
                    this.persistence.delete(pContext, tableName, null);
                    break;
                default:
                    break;
            }//switch
        }
        catch (Exception exc)
        {
            throw new SAException(exc);
        }
        finally
        {
            PersistentEntryPool.release(pEntry);
        }
    }//handleXtnTable
    
    /* inserts multiple entries */
    public void insertEntries(ValueHolder context,
            com.torvelio.core.EntryHolder[] eh,
            boolean[] shouldReplicate,
            String positionKey)
    throws SAException
    {
        
        // If the first entry is transient, nothing happens at all, not even redo records. The
        // per-entry fallback needs a non-null shouldReplicate.
        if (!eh[0].m_Transient)
        {
            // A back end implementing IMultipleOperations gets a single batch insert with fresh
            // keys. Others get one insertEntry call per entry, each passing the same positionKey
            // and -1 as key.
            if (this.persistence instanceof IMultipleOperations){
                insertEntryBatch(context, eh, shouldReplicate, null, positionKey, -1);
            }
            else{
                int numberOfEntries = eh.length;
                for (int i=0; i < numberOfEntries; i++)
                    insertEntry(context, eh[i], shouldReplicate[i], null, positionKey, -1);
            }
        }
    }//insertEntries
    
    /**
     * Returns the stored entries of each class touched by a transaction. CLASSES_UNDER_XTN rows
     * whose first field is the transaction uid name the classes, and each class's rows are matched
     * in memory by a template carrying that uid. The result is a composite PAdapterIterator,
     * possibly empty, and null only when the back end returns no iterator.
     */
    public ISAdapterIterator makeUnderXtnEntriesIter(ValueHolder context, ServerTransaction xtn, int operationMode)
    throws SAException
    {
        PAdapterIterator retIter = null;
        com.torvelio.core.EntryHolder entry = null;
        Iterator persistentIter;
        Vector entryIters = new Vector();
        String xtnUID = ((XtnEntry)this.transactionEntries.get(xtn)).m_UIDStr;
        
        PersistentContext pContext = (PersistentContext)context.extra;
        
        persistentIter = this.persistence.getEntries(pContext, CLASSES_UNDER_XTN_TABLE_NAME, null);
        
        if (persistentIter instanceof PAdapterIterator)
            ((PAdapterIterator)persistentIter).setEngine(engine);
        
        if (persistentIter != null){
            while (persistentIter.hasNext()){
                entry = (com.torvelio.core.EntryHolder)persistentIter.next();
                if (!xtnUID.equals(entry.m_FieldsValues[0]))
                    continue;
                // the rows of the class that carry the transaction uid in their first system field,
                // and for operationMode 1 (written under it) lock type 1 in the second
                TypeTableEntry tte = this.engine.getTypeEntry((String)entry.m_FieldsValues[2]);
                TemplateHolder xtnTemplate = new TemplateHolder();
                xtnTemplate.m_ClassName = tte.m_ClassName;
                // With 4 user fields, the template has 11 slots: slot 4, the first system field,
                // holds the transaction uid, and for operationMode 1 slot 5 holds the text 1.
                xtnTemplate.m_FieldsValues = new Object[tte.m_FieldsNames.length + EXTRA_SYSTEM_FIELDS];
                xtnTemplate.m_FieldsValues[tte.m_FieldsNames.length] = xtnUID;
                if (operationMode == 1)
                    xtnTemplate.m_FieldsValues[tte.m_FieldsNames.length + 1] = String.valueOf(ACTION_INSERT);
                // selectEntries returns null for a class missing from classTypes; such classes
                // contribute nothing.
                PAdapterIterator classIter = selectEntries(pContext, xtnTemplate);
                if (classIter != null)
                    entryIters.add(classIter);
            }
            retIter = new PAdapterIterator(entryIters);
            retIter.setEngine(engine);
        }
        
        return retIter;
    }//makeUnderXtnEntriesIter
    
    /**
     * Applies a single-participant transaction to storage. It begins a back-end transaction when
     * supported, creates missing class tables, then inserts, updates or deletes each touched entry
     * that this transaction write-locked. Redo records for the flagged entries follow, and a
     * commit runs when syncOnCommit is set. The return value is the key of the last redo record
     * written, or -1. Any failure rolls the back-end transaction back and throws a new
     * SAException.
     */
    public long prepare(ValueHolder context,
            ServerTransaction xtn,
            ArrayList touchedEntries,
            boolean storeEntries,
            boolean[] shouldReplicate,
            MarshObject serializableXtn,
            int operationMode,
            boolean oneParticipant,
            String positionKey)
    throws SAException
    {
        long tk = -1;
        if (!oneParticipant)
            throw new com.torvelio.core.sadapter.SAException("Distributed transaction is not supported with the GenericPersistentAdatper !");
        try
        {
            // A transaction that touched nothing only stores the log-file position, if given, and
            // returns -1 without starting a back-end transaction.
            if (touchedEntries.size() == 0) {
                if (positionKey != null)
                    updateLogFilePosition(context, positionKey);
                return tk;
            }
//          starts a transaction
            if (this.persistence instanceof ITransactionalPersistentAdapter)
                ((ITransactionalPersistentAdapter)this.persistence).begin((PersistentContext)context.extra);
//          register proper classes on need and inserts all loaded entries to the DataBase
            for (int t = 0; t < touchedEntries.size(); ++t){
                com.torvelio.core.EntryHolder eh = ((PEntry)touchedEntries.get(t)).m_EntryHolder;
                if (eh != null){
                    if (eh.m_Deleted)
                        continue;
                    // Only entries whose write lock belongs to this transaction are stored, and
                    // only when storeEntries is set; deleted holders are skipped in both passes.
                    if (
                            (eh.m_WriteLockOwner != null) &&
                            (eh.m_WriteLockOwner.equals(xtn)) &&
                            (storeEntries)
                    ){
                        switch (eh.m_WriteLockOperation)
                        {
                            case 1: // write
                                registerClassType(context, eh.m_ClassName, false, PAObjectTypes.ENTRY);
                                break;
                        }
                    }
                }
            }
//          apply all transaction changes
            for (int t = 0; t < touchedEntries.size(); ++t){
                com.torvelio.core.EntryHolder eh = ((PEntry)touchedEntries.get(t)).m_EntryHolder;
                if (eh != null){
                    if (eh.m_Deleted)
                        continue;
                    
                    if (
                            (eh.m_WriteLockOwner != null) &&
                            (eh.m_WriteLockOwner.equals(xtn)) &&
                            (storeEntries)
                    ){
                        if (!oneParticipant)
                            this.registerXtnClass(context, xtn, eh.m_ClassName, PAObjectTypes.ENTRY);
                        
                        // Lock operation 1 inserts the entry, 7 updates it, and any other value
                        // deletes its row through internalRemoveEntry.
                        switch (eh.m_WriteLockOperation){
                            case 1: // write
                                // shouldReplicate is false here; the redo records for the whole
                                // transaction are written afterwards by commitTransactionEntries.
                                insertEntry(context,
                                        eh,
                                        /* shouldReplicate */ false,
                                        null,// replication
                                        null, // positionKey
                                        0 // long
                                );
                                if (!oneParticipant) // 2 phase commit
                                    updateXtnEntry(context, eh, xtn, ACTION_INSERT);
                                break;
                            case 7: // update
                                if (oneParticipant)
                                    updateEntry(context,
                                            eh,
                                            false,
                                            null,
                                            null);
                                else{
                                    updateXtnEntry(context, eh, xtn, 7);
                                    markEntryUid(context, eh);
                                    insertEntryQuietly(context, eh);
                                    updateXtnEntry(context, eh, xtn, 7);
                                }
                                
                                break;
                            default:
                                if (!oneParticipant) // 2 phase commit
                                    updateXtnEntry(context,
                                            eh,
                                            xtn,
                                            (eh.m_WriteLockOperation == 4) ?
                                                ACTION_DELETE_ALL:
                                                OPERATION_FIVE);
                                else{
                                    internalRemoveEntry(context,
                                            eh,
                                            false,
                                            null,
                                            false);
                                }
                                break;
                        }//switch
                    }
                }
            }//for
            // Redo records are written after every change has been applied, so the key returned is
            // the last one logged for this transaction.
            if (shouldReplicate != null) {//replication
                tk = commitTransactionEntries(context, xtn, touchedEntries, shouldReplicate);
            }
            
            // With syncOnCommit off, the back-end transaction stays open until commit() is called.
            // After a commit here, the flush counters restart, as after a flush.
            if(this.persistence instanceof ITransactionalPersistentAdapter && this.syncOnCommit){
	            ((ITransactionalPersistentAdapter)this.persistence).commit((PersistentContext)context.extra);
	            this.operationsSinceCheckPoint = 1;
	            this.lastCheckPointTime = SystemTime.timeMillis();
            }
        }catch (Exception e) {
            if(this.persistence instanceof ITransactionalPersistentAdapter){
                ((ITransactionalPersistentAdapter)this.persistence).rollback((PersistentContext)context.extra);
            }
            throw new com.torvelio.core.sadapter.SAException();
        }
        return tk;
    }//prepare
    
    /**
     * Commits the back-end transaction that prepare began; with syncOnCommit on, prepare has
     * already committed it.
     */
    public void commit(ValueHolder context, ServerTransaction xtn, String positionKey, boolean anyUpdates)
    throws SAException
    {
        if(this.persistence instanceof ITransactionalPersistentAdapter){
            ((ITransactionalPersistentAdapter)this.persistence).commit((PersistentContext)context.extra);
        }
        return;
    }//commit
    
    public void rollback(ValueHolder context, ServerTransaction xtn, String positionKey, boolean anyUpdates)
    throws SAException
    {
        // Undoes uncommitted back-end work; a back end without transaction support has nothing to
        // roll back.
        if(this.persistence instanceof ITransactionalPersistentAdapter){
            ((ITransactionalPersistentAdapter)this.persistence).rollback((PersistentContext)context.extra);
        }
        
        String xtnUID = ((XtnEntry)this.transactionEntries.get(xtn)).m_UIDStr;
        Vector classNames = ((Vector)this.xtnClassNames.get(xtnUID));
        
        if (classNames != null && classNames.size() > 0){
        }
        return;
    }//rollback
    
    /**
     * Counts stored entries matching the template. A null template asks the back end for the row
     * count of the first listed class, if that class is registered as ENTRY, and gives 0
     * otherwise. Any other template counts the items of makeEntriesIter until next() returns null.
     */
    public int count(ValueHolder context, TemplateHolder th, String entriesClassNames[])
    throws SAException{
        int count = 0;
        if (th.m_IsNull)
        {
            PersistentContext pContext = (PersistentContext)context.extra;
            if (PAObjectTypes.ENTRY.equals(this.classTypes.get(entriesClassNames[0])))
                count = this.persistence.getCount(pContext, entriesClassNames[0]);
        }
        else
        {
            ISAdapterIterator iter = null;
            com.torvelio.core.EntryHolder entry = null;
            iter = makeEntriesIter(context, th, 0, SystemTime.timeMillis(), entriesClassNames, true);
            if (iter != null)
            {
                while ((entry = (com.torvelio.core.EntryHolder)iter.next()) != null)
                    ++count;
            }
        }
        return count;
    }//count
    
    /**
     * Writes to or deletes from the template table according to action. Only ACTION_DELETE reports
     * the back end's delete count; every other action returns 0. Failures are wrapped in an
     * SAException.
     */
    private int writeTemplateEntry(ValueHolder context, TemplateHolder th, int action)
    throws SAException
    {
        int deleteCount = 0;
        PersistentContext pContext = (PersistentContext)context.extra;
        PersistentEntry pEntry = PersistentEntryPool.get();
        String tableName = TEMPLATE_TABLE_NAME;
        try
        {
            switch(action)
            {
                case ACTION_INSERT:
                    pEntry.templateHolderToPersistentEntry(th);
                    pEntry.setClazzName(tableName);
                    pEntry.setClazzType(PAObjectTypes.SYS.intValue());
                    this.persistence.insert(pContext, pEntry);
                    break;
                    
                case ACTION_UPDATE:
                    pEntry.templateHolderToPersistentEntry(th);
                    pEntry.setClazzName(tableName);
                    pEntry.setClazzType(PAObjectTypes.SYS.intValue());
                    this.persistence.update(pContext, pEntry);
                    break;
                    
                case ACTION_DELETE:
                    deleteCount = this.persistence.delete(pContext, tableName, th.m_UID);
                    break;
                    
                case ACTION_DELETE_ALL:
                    this.persistence.delete(pContext, tableName, null);
                    break;
                    
                default:
                    break;
            }//switch
        }
        catch (Exception exc)
        {
            throw new SAException(exc);
        }
        finally{
            PersistentEntryPool.release(pEntry);
        }
        
        return deleteCount;
    }//writeTemplateEntry
    
    /**
     * Creates the storage table and directory row for a class on its first write and records its
     * type in classTypes. Template types share one template table, which is created once under the
     * TEMPLATE_TABLE_NAME key and marked SYS.
     */
    private void registerClassType(ValueHolder context, String className, boolean fifoSupported, Short classType)
    throws SAException{
        //check and add entry class if required
        if ((!classType.equals(PAObjectTypes.N_TEMPLATE)) &&
                (!classType.equals(PAObjectTypes.N_NULL_TEMPLATE)))
        {
            if (!this.classTypes.containsKey(className))
            {
                PersistentContext pContext = (PersistentContext)context.extra;
                synchronized (className) {
                    // A caller that got here after another one registered the same class returns
                    // without creating the table again.
                    if (this.classTypes.containsKey(className))
                        return;
                    
                    // The table is created before the directory row, so a failed creation leaves
                    // no directory entry pointing at a missing table.
                    this.createClassTableFor(pContext, className);
                    this.writeClassDirectoryEntry(context, className, classType, fifoSupported,ACTION_INSERT);
                    this.classTypes.put(className,classType);
                }
            }
        }
        else{
            if (!this.classTypes.containsKey(TEMPLATE_TABLE_NAME)){
                this.createTemplateTable(context);
                this.classTypes.put(TEMPLATE_TABLE_NAME, PAObjectTypes.SYS);
            }
        }
        return;
    }//registerClassType
    
    /**
     * Builds the class table from the engine's type entry: user field names and types, per-field
     * index flags and the FIFO flag, with an m_UID key column of type String.
     */
    private void createClassTableFor(PersistentContext context, String name) throws SAException
    {
        TypeTableEntry tableEntry = this.engine.getTypeEntry(name);
        IBasicPersistence pads = this.persistence;
        String tn = tableEntry.m_ClassName;
        String[] fieldNames = tableEntry.m_FieldsNames;
        String[] fieldTypes = tableEntry.m_FieldsTypes;
        
        String defName = UID_FIELD_NAME;
        String defType = String.class.getName();
        boolean[] index = tableEntry.m_IndexedFields;
        boolean fifoSupported = tableEntry.m_FifoSupported;
        pads.createClassTable(context, tn, fieldNames, fieldTypes, defName, defType, index, fifoSupported);
    }//createClassTableFor
    
    /**
     * Recreates the template table with uid, class name and template object columns, keyed by
     * m_UID. A drop failure, for example because the table does not exist, is ignored. The table
     * is not entered in the directory, so warm start's loadTable registers its key itself.
     */
    private void createTemplateTable(ValueHolder context) throws SAException
    {
        boolean[] ki = null;
        String[] fieldNames = null;
        String[] fieldTypes = null;
        PersistentContext pContext = (PersistentContext)context.extra;
        fieldNames = new String[]{"uid", "className", "templateObject"};
        fieldTypes = new String[]{String.class.getName(), String.class.getName(), Object.class.getName()};
        ki = new boolean[]{false, false, false};
        String defName = "m_UID";
        String defType = String.class.getName();
        boolean isConsistent = false;
        //create
        try{
//          drop any existing table first
            this.persistence.dropClassTable(pContext, TEMPLATE_TABLE_NAME);
        }catch (Exception e){}
        this.persistence.createClassTable(pContext, TEMPLATE_TABLE_NAME, fieldNames, fieldTypes, defName, defType, ki, isConsistent);
    }//createTemplateTable
    
    /**
     * Recreates the log-position table and seeds it with the row {LOG_POSITION_UID, "0"}, which
     * updateLogFilePosition later overwrites. The table is then listed in the directory as SYS,
     * which warm start's loadTable requires.
     */
    private void createLogPositionTable(ValueHolder context) throws SAException
    {
        
        PersistentContext pContext = (PersistentContext)context.extra;
        String fieldNames[] = {UID_FIELD_CAMEL_NAME, "last_pos"};
        String typ[] = {String.class.getName(), String.class.getName()};
        boolean ki[] = {true, false};
        
        //create
        try{
//          drop any existing table first
            this.persistence.dropClassTable(pContext, LOG_POSITION_TABLE_NAME);
        }catch (Exception e){}
        
        this.persistence.createClassTable(pContext, LOG_POSITION_TABLE_NAME, fieldNames, typ, UID_FIELD_CAMEL_NAME, String.class.getName(), ki, false);
        
        //insert first entry
        PersistentEntry pEntry = PersistentEntryPool.get();
        try
        {
            pEntry.setClazzName(LOG_POSITION_TABLE_NAME);
            pEntry.setUID(LOG_POSITION_UID);
            pEntry.setFieldsValues(new Object[]{LOG_POSITION_UID, "0"});
            pEntry.setClazzType(PAObjectTypes.SYS.intValue());
            this.persistence.insert(pContext, pEntry);
        }
        finally{
            PersistentEntryPool.release(pEntry);
        }
        
        this.writeClassDirectoryEntry(context, LOG_POSITION_TABLE_NAME, PAObjectTypes.SYS,false,ACTION_INSERT);
    }//createLogPositionTable
    
    /**
     * Recreates the class-type table keyed by class name and lists it in the directory, which warm
     * start's loadTable checks for.
     */
    private void createClassTypeTable(ValueHolder context) throws SAException{
        String[] fieldsArray = null;
        String[] typeArray = null;
        boolean[] keyIndicators = null;
        PersistentContext pContext = (PersistentContext)context.extra;
        fieldsArray = new String[]{"class_name", "type_table_object"};
        typeArray = new String[]{String.class.getName(), Object.class.getName()};
        keyIndicators = new boolean[]{true, false};
        String keyName = "class_name";
        String keyType = String.class.getName();
        boolean isConsistent = false;
        //create
        try{
//          drop any existing table first
            this.persistence.dropClassTable(pContext, CLASS_TYPE_TABLE_NAME);
        }catch (Exception e){}
        this.persistence.createClassTable(pContext, CLASS_TYPE_TABLE_NAME, fieldsArray, typeArray, keyName, keyType, keyIndicators, isConsistent);
        //the classnames table itself register in the sys classes directory
        this.writeClassDirectoryEntry(context, CLASS_TYPE_TABLE_NAME,PAObjectTypes.SYS,false,ACTION_INSERT);
    }//createClassTypeTable
    
    /**
     * Recreates the directory table with name, object type and FIFO columns, then writes the
     * directory's own row, which warm start requires.
     */
    private void createSaDirectoryTable(ValueHolder context) throws SAException
    {
        String[] fieldsArray = null;
        String[] typeArray = null;
        boolean[] keyIndicators = null;
        PersistentContext pContext = (PersistentContext)context.extra;
        fieldsArray = new String[]{"class_name", "object_type","support_fifo"};
        typeArray = new String[]{String.class.getName(), Object.class.getName(), boolean.class.getName()};
        keyIndicators = new boolean[]{false, false};
        String keyName = "class_name";
        String keyType = String.class.getName();
        boolean isConsistent = false;
        //create
        try{
//          drop any existing table first
            this.persistence.dropClassTable(pContext, SA_DIRECTORY_NAME);
        }catch (Exception e){}
        this.persistence.createClassTable(pContext, SA_DIRECTORY_NAME, fieldsArray, typeArray, keyName, keyType, keyIndicators, isConsistent);
        
        //the directory table itself register in the sys classes directory
        this.writeClassDirectoryEntry(context, SA_DIRECTORY_NAME,PAObjectTypes.SYS,false,ACTION_INSERT);
    }//createSaDirectoryTable
    
    /**
     * Recreates the redo-log table, keyed by a Long redo key, with the seven columns that
     * writeRedoLogRecord fills in order; the class column holds the class name as a String. The
     * table is then listed in the directory.
     */
    private void createRedoLogTable(ValueHolder context) throws SAException{
        String[] fieldsArray = null;
        String[] typeArray = null;
        boolean[] keyIndicators = null;
        PersistentContext pContext = (PersistentContext)context.extra;
        fieldsArray = new String[]{"REDO_key", "REDO_operation", "REDO_classnumber", "REDO_objtype", "REDO_uid", "REDO_notify_type", "REDO_epacket"};
        typeArray = new String[]{Long.class.getName(), Short.class.getName(), String.class.getName(), Integer.class.getName(), String.class.getName(), Integer.class.getName(), Object.class.getName()};
        keyIndicators = new boolean[]{true, false};
        String keyName = "REDO_key";
        //      keyType
        String keyType = Long.class.getName();
        boolean isConsistent = false;
        //create
        try{
//          drop any existing table first
            this.persistence.dropClassTable(pContext, REDO_LOG_TABLE);
        }catch (Exception e){}
        this.persistence.createClassTable(pContext, REDO_LOG_TABLE, fieldsArray, typeArray, keyName, keyType, keyIndicators, isConsistent);
        //the redo log table itself register in the sys classes directory
        this.writeClassDirectoryEntry(context, REDO_LOG_TABLE,PAObjectTypes.SYS,false,ACTION_INSERT);
    }//createRedoLogTable
    
    /**
     * Recreates the confirm table, one row per member keyed by NODE_ID, with processed and
     * confirmed keys as Longs in fields 1 and 2, and lists it in the directory.
     */
    private void createRedoConfirmTable(ValueHolder context) throws SAException
    {
        String[] fieldsArray = null;
        String[] typeArray = null;
        boolean[] keyIndicators = null;
        PersistentContext pContext = (PersistentContext)context.extra;
        fieldsArray = new String[]{"NODE_ID", "LAST_K_PROCESSED", "LAST_K_CONFIRMED"};
        typeArray = new String[]{String.class.getName(), Long.class.getName(), Long.class.getName()};
        keyIndicators = new boolean[]{true, false};
        String keyName = "NODE_ID";
//      keyType
        String keyType = String.class.getName();
        boolean isConsistent = false;
        //create
        try{
//          drop any existing table first
            this.persistence.dropClassTable(pContext, REDO_CONFIRM_TABLE);
        }catch (Exception e){}
        
        this.persistence.createClassTable(pContext, REDO_CONFIRM_TABLE, fieldsArray, typeArray, keyName, keyType, keyIndicators, isConsistent);
        
//      register the redo confirm table itself in the sys classes directory
        this.writeClassDirectoryEntry(context, REDO_CONFIRM_TABLE,PAObjectTypes.SYS,false,ACTION_INSERT);
    }//createRedoConfirmTable
    
    /**
     * Recreates the table that links a transaction uid to the classes it touched. It is not listed
     * in the directory, and warm start's loadTable does not check for it.
     */
    private void createXtnClassTable(ValueHolder context) throws SAException{
        String[] fieldsArray = null;
        String[] typeArray = null;
        boolean[] keyIndicators = null;
        PersistentContext pContext = (PersistentContext)context.extra;
        fieldsArray = new String[]{"xtn_str", "object_type", "class_name"};
        typeArray = new String[]{String.class.getName(), Integer.class.getName(), String.class.getName()};
        keyIndicators = new boolean[]{true, false, false};
        String keyName = "xtn_str";
        //keyType
        String keyType = String.class.getName();
        boolean isConsistent = false;
        //create
        try{
//          drop any existing table first
            this.persistence.dropClassTable(pContext, CLASSES_UNDER_XTN_TABLE_NAME);
        }catch (Exception e){}
        this.persistence.createClassTable(pContext, CLASSES_UNDER_XTN_TABLE_NAME, fieldsArray, typeArray, keyName, keyType, keyIndicators, isConsistent);
    }//createXtnClassTable
    
    /**
     * Reads every row of a registered class and wraps them in a PAdapterIterator that applies the
     * template in memory; an unregistered class gives null.
     */
    private PAdapterIterator selectEntries(PersistentContext context, TemplateHolder template)
    throws SAException
    {
        PAdapterIterator retIter = null;
        Iterator persistentIter;
        if (this.classTypes.get(template.m_ClassName) != null)
        {
            persistentIter = this.persistence.getEntries(context, template.m_ClassName, null);
            
            if (persistentIter instanceof PAdapterIterator)
                ((PAdapterIterator)persistentIter).setEngine(engine);
            
            retIter = new PAdapterIterator(persistentIter, template);
            retIter.setEngine(engine);
        }//if
        return retIter;
    }//selectEntries
    
    /**
     * Like selectEntries, but returns null when the back end gives no iterator; makeEntriesIter
     * uses it for templates whose fields are all null.
     */
    private PAdapterIterator
    selectEntriesUnmatched(PersistentContext context, TemplateHolder template)
    throws SAException
    {
        PAdapterIterator retIter = null;
        Iterator persistentIter;
        if (this.classTypes.get(template.m_ClassName) != null)
        {
//          get from the persistent storage
            persistentIter = this.persistence.getEntries(context, template.m_ClassName, null);
            
            if (persistentIter != null){
                retIter = new PAdapterIterator(persistentIter, template);
                retIter.setEngine(engine);
            }
        }
        return retIter;
    }//selectEntriesUnmatched
    
    /**
     * Turns the template into a PersistentMatchTemplate for an in-storage select. allFields true
     * wraps the result with the full template, false with the class name only. A non-queryable
     * back end gives null.
     */
    private PAdapterIterator
    selectMatchingEntries(PersistentContext context,
            TemplateHolder template, boolean allFields)
    throws SAException
    {
        PAdapterIterator retIter = null;
        Iterator persistentIter;
        if (this.persistence instanceof IQueryblePersistentAdapter){
            Object[] fv = template.m_FieldsValues;
            short[] codes = template.m_ExtendedMatchCodes;
            Object[] ranges = template.m_RangeValues;
            PersistentMatchTemplate matchTemplate =
                new PersistentMatchTemplate(template.m_ClassName,
                fv,
                codes,
                ranges,
                template.m_FifoTemplate);
//          get from the persistent storage
            persistentIter = ((IQueryblePersistentAdapter)this.persistence).select(context, matchTemplate);
            
            if (persistentIter instanceof PAdapterIterator)
                ((PAdapterIterator)persistentIter).setEngine(engine);
            if (allFields){
                retIter = new PAdapterIterator(persistentIter, template);
                retIter.setEngine(engine);
            }
            else{
                retIter = new PAdapterIterator(persistentIter, template.m_ClassName);
                retIter.setEngine(engine);
            }
        }
        return retIter;
    }//selectMatchingEntries
    
    /**
     * Rebuilds storage from scratch: the back end's dropClassTable is called with a null name,
     * then every system table is created. The directory comes first, because each later table
     * writes its own row into it, and classTypes is reset beforehand because those writes also
     * fill it.
     */
    private void initColdStart(ValueHolder context) throws SAException{
        if (logger.isLoggable(Level.INFO))
            logger.info("***** Start in COLD mode *****");
        
        this.classTypes = new Hashtable();
        PersistentContext pContext = (PersistentContext)context.extra;
        
        this.persistence.dropClassTable(pContext, null);
        
        //create <sadirectory> table
        this.createSaDirectoryTable(context);
        
        //create <log position> table
        this.createLogPositionTable(context);
        
        //create <templates> table
        this.createTemplateTable(context);
        
        //create the <class_type> table
        this.createClassTypeTable(context);
        
//          create redo log table
        this.createRedoLogTable(context);
        
//          create redo confirmation table
        this.createRedoConfirmTable(context);
        
//          create <xtn_name, class_name> table
        this.createXtnClassTable(context);
        // the new tables are committed, so that a store never committed since is warm-started
        flushContext(context);
    }//initColdStart
    
    /**
     * Reloads the system tables into memory. The directory comes first, because the later checks
     * look up table names in the classTypes it fills. Any failure closes the context and throws
     * WarmInitFailedException, which init lets escape.
     */
    private void initWarmStart(ValueHolder context) throws SAException{
        
        try
        {
            if (logger.isLoggable(Level.INFO))
                logger.info("***** Start in WARM mode *****");
            
            PersistentContext pContext = (PersistentContext)context.extra;
            
            this.classTypes = new Hashtable();
            this.templateHolders = new Hashtable();
            
//          get all entries within <sadirectory> table :
            loadTable(context, SA_DIRECTORY_NAME);
            
//          get all entries within the <xtn_class_names> table :
            loadTable(context, CLASSES_UNDER_XTN_TABLE_NAME);
            
//          get all entries within the <templates> table
            loadTable(context, TEMPLATE_TABLE_NAME);
            
//          get all entries within the <xtn_name, object> table
            loadTable(context, XTN_TABLE_NAME);
            
//          get all entries within the <class_type> table
            loadTable(context, CLASS_TYPE_TABLE_NAME);
            
//          get all entries within the <log positions> table
            loadTable(context, LOG_POSITION_TABLE_NAME);
            
        }
        catch (Exception e)
        {
//          case persistent store can not be restored at a WARM mode
//          requires to restore at a COLD mode
            closeContext(context);
            if (logger.isLoggable(Level.INFO))
                logger.info("**** Can not start in a WARM mode *****");
//          if the classTypesTable is corrupted...  the warmStart is not possible
            throw new WarmInitFailedException("Can not start in a WARM mode");
        }
    }//initWarmStart
    
    /**
     * Reads one system table and applies it to memory according to its name: directory rows fill
     * classTypes, templates fill templateHolders, transaction-class rows fill xtnClassNames, the
     * redo log restores redoLogKey, and confirm rows restore redoConfirmations. The class-type and
     * position tables only have their directory entries checked. A missing directory entry throws,
     * and the SAException is turned into WarmInitFailedException.
     */
    private Iterator loadTable(ValueHolder context, String tableName)
    throws SAException
    {
        PersistentEntry pEntry = null;
        PersistentContext pContext = (PersistentContext)context.extra;
        Iterator tablesIter;
        try
        {
            tablesIter = this.persistence.getEntries(pContext, tableName, null);
            if(tablesIter instanceof PAdapterIterator)
                ((PAdapterIterator)tablesIter).setEngine(engine);
            
//          put all <sa_directory> table entries within the classNamesTable
            if (tableName.equals(SA_DIRECTORY_NAME))
            {
                com.torvelio.core.EntryHolder eh = null;
                while (tablesIter.hasNext())
                {
                    // Directory rows carry the class name in field 0 and its Short object type in
                    // field 1.
                    eh = (com.torvelio.core.EntryHolder)tablesIter.next();
//                  put class name and it's object type
                    this.classTypes.put(((String)eh.m_FieldsValues[0]), (Short)eh.m_FieldsValues[1]);
                }
//              if there is no <sa_directory> table within the DB
                if (!this.classTypes.containsKey(SA_DIRECTORY_NAME))
                    throw new SAException();
            }
            else if (tableName.equals(TEMPLATE_TABLE_NAME))
            {
//              put all N_TEMPLATE in the local table
                while (tablesIter.hasNext()){
                    final Record rec = (Record)tablesIter.next();
                    pEntry = new PersistentEntry((String)rec.uid, TEMPLATE_TABLE_NAME, rec.fieldValues);
                    TemplateHolder th = pEntry.persistentEntryToTemplateHolder();
                    this.templateHolders.put(th.m_UID, th);
                }
                // Recording the template key stops registerClassType from dropping and recreating
                // the template table on the next template write.
                this.classTypes.put(TEMPLATE_TABLE_NAME, PAObjectTypes.SYS);
            }
            else if (tableName.equals(CLASSES_UNDER_XTN_TABLE_NAME))
            {
                if (tablesIter != null){
                    com.torvelio.core.EntryHolder eh = null;
//                  load all classNames by there transactions
                    while (tablesIter.hasNext())
                    {
                        eh = (com.torvelio.core.EntryHolder)tablesIter.next();
                        String xtnUID = (String)eh.m_FieldsValues[0];
                        Vector classNames;
                        // Rows are grouped by transaction uid into lists of distinct class names.
                        // For example, rows (x1, A), (x1, A), (x1, B) give x1 -> [A, B].
                        if (!this.xtnClassNames.containsKey(xtnUID)){
//                          add new element to this.xtnClassNames table
                            classNames = new Vector();
                            classNames.add((String)eh.m_FieldsValues[2]);
                            this.xtnClassNames.put(xtnUID, classNames);
                        }
                        else{
                            classNames = (Vector)this.xtnClassNames.get(xtnUID);
                            if (!classNames.contains((String)eh.m_FieldsValues[2]))
                                classNames.add((String)eh.m_FieldsValues[2]);
                        }
                    }
                }
                
            }
            else if (tableName.equals(CLASS_TYPE_TABLE_NAME))
            {
//              if there is no <class_type> table within the DB
                if (!this.classTypes.containsKey(CLASS_TYPE_TABLE_NAME))
                    throw new SAException();
            }
            else if (tableName.equals(LOG_POSITION_TABLE_NAME)){
                if (!this.classTypes.containsKey(LOG_POSITION_TABLE_NAME))
                    throw new SAException();
            }
            else if (tableName.equals(REDO_LOG_TABLE))
            {
//              if there is no <replication log> table within the DB
                if (!this.classTypes.containsKey(REDO_LOG_TABLE))
                    throw new SAException();
                
                tablesIter = this.persistence.getEntries(pContext, tableName, null);
                
                if (tablesIter instanceof PAdapterIterator)
                    ((PAdapterIterator)tablesIter).setEngine(engine);
                
                com.torvelio.core.EntryHolder eh = null;
                // The key of the last row the back end returns becomes redoLogKey, so new records
                // continue from it; an empty log leaves the counter at its current value.
                while (tablesIter.hasNext())
                    eh = (com.torvelio.core.EntryHolder)tablesIter.next();
                
                if (eh != null)
                    this.redoLogKey = (Long)eh.m_FieldsValues[0];
            }
            else if (tableName.equals(REDO_CONFIRM_TABLE))
            {
//              if there is no <replication confirm> table within the DB
                if (!this.classTypes.containsKey(REDO_CONFIRM_TABLE))
                    throw new SAException();
                
                tablesIter = this.persistence.getEntries(pContext, tableName, null);
                
                if (tablesIter instanceof PAdapterIterator)
                    ((PAdapterIterator)tablesIter).setEngine(engine);
                
                com.torvelio.core.EntryHolder eh = null;
                while (tablesIter.hasNext())
                {
                    eh = (com.torvelio.core.EntryHolder)tablesIter.next();
                    if (eh != null)
                    {
                        String uid = (String)eh.m_FieldsValues[0];
                        long lst = (Long)eh.m_FieldsValues[1];
                        long lsc = (Long)eh.m_FieldsValues[2];
                        // The processed and confirmed keys come from fields 1 and 2 of each
                        // confirm row.
                        this.redoConfirmations.put(uid, new RedoConfirmation(uid, lst, lsc));
                    }
                }
            }
        }
        catch (SAException sae)
        {
            // Only SAException is mapped here; any other exception passes to initWarmStart, which
            // also ends in WarmInitFailedException.
            throw new WarmInitFailedException("Can not start in a WARM mode, since the table " + tableName + " NOT EXISTS");
        }
        return tablesIter;
    }//loadTable
    
    /**
     * Returns true at the first non-null field value; a template with no fields, or only null
     * ones, gives false.
     */
    private boolean hasNonNullFields(TemplateHolder th)
    {
        boolean nonNullField = false;
        for (int i = 0, limit = th.m_FieldsValues.length; i < limit; ++i)
        {
            if (th.m_FieldsValues[i] != null)
            {
                nonNullField = true;
                break;
            }
        }
        return nonNullField;
    }//hasNonNullFields
    
    /**
     * Inserts or deletes CLASSES_UNDER_XTN rows for a transaction; insert rows carry {transaction
     * uid, object type as Integer, class name}. Other actions do nothing, and back-end failures
     * are logged instead of thrown.
     */
    private void writeXtnClassEntry(ValueHolder context, String xtnStr, Short objectType, String className, int action)
    {
        PersistentContext pContext = (PersistentContext)context.extra;
        PersistentEntry pEntry = PersistentEntryPool.get();
        String tableName = CLASSES_UNDER_XTN_TABLE_NAME;
        Integer objType = Integer.valueOf(objectType.intValue());
        
        try
        {
            switch(action)
            {
                case ACTION_INSERT:
                    //added an appropriate class entry to the xtn classes table
                    Object[] fieldsValues = {xtnStr, objType, className};
                    pEntry.setClazzName(tableName);
                    pEntry.setFieldsValues(fieldsValues);
                    pEntry.setUID(xtnStr);
                    pEntry.setClazzType(PAObjectTypes.SYS.intValue());
                    this.persistence.insert(pContext, pEntry);
                    break;
                case ACTION_DELETE:
                    //removed an the xtnUID class entry in the class table
                    this.persistence.delete(pContext, tableName, xtnStr);
                    break;
                    
                default:
                    break;
            }
            
        }
        catch (Exception sqlExc)
        {
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, sqlExc.toString(), sqlExc);
        }
        finally
        {
            PersistentEntryPool.release(pEntry);
        }
    }//writeXtnClassEntry
    
    /**
     * Creates a transaction's class-name list with its first class and writes the matching row,
     * rechecking under xtnLock. Once the list exists, this method adds nothing; updateXtnEntry
     * adds later classes.
     */
    private void registerXtnClass(ValueHolder context, ServerTransaction xtn, String className, Short objectType)
    {
        String xtnUID = ((XtnEntry)this.transactionEntries.get(xtn)).m_UIDStr;
        Vector classNames;
        
        if (!this.xtnClassNames.containsKey(xtnUID))
        {
            synchronized (this.xtnLock) {
                if (!this.xtnClassNames.containsKey(xtnUID))
                {
                    this.writeXtnClassEntry(context, xtnUID, objectType, className, ACTION_INSERT);
                    //add new element to this.xtnClassNames table
                    classNames = new Vector();
                    classNames.add(className);
                    this.xtnClassNames.put(xtnUID, classNames);
                    
                    return;
                }
            }
        }
    }//registerXtnClass
    
    /**
     * Makes sure the transaction's class list and rows include the entry's class. For actions
     * ACTION_DELETE_ALL, OPERATION_FIVE and 7, it also rewrites the entry's row stamped with the
     * transaction uid and the action.
     */
    private void updateXtnEntry(ValueHolder context,
            EntryHolder eh,
            ServerTransaction xtn,
            int action)
    throws SAException
    {
        
        this.registerXtnClass(context, xtn, eh.m_ClassName, PAObjectTypes.ENTRY);
        
        XtnEntry xtnEntry = ((XtnEntry)this.transactionEntries.get(xtn));
        String xtnUID = xtnEntry.m_UIDStr;
        
        Vector classNames = ((Vector)this.xtnClassNames.get(xtnUID));
        if (!classNames.contains(eh.m_ClassName))
        {
            
            // The membership test is repeated under the list's monitor, so two callers adding the
            // same class write a single row.
            synchronized (classNames){
                if (!classNames.contains(eh.m_ClassName))
                {
                    this.writeXtnClassEntry(context, xtnUID, PAObjectTypes.ENTRY, eh.m_ClassName, ACTION_INSERT);
                    //add new element to this.xtnClassNames table
                    classNames.add(eh.m_ClassName);
                }
            }
        }
        
//      for these operations store the entry state under the transaction as well
        if ((action == ACTION_DELETE_ALL) || (action == OPERATION_FIVE) || (action == 7)){
            PersistentContext pContext = (PersistentContext)context.extra;
            PersistentEntry pEntry = null;
            try
            {
                pEntry = PersistentEntryPool.get();
                pEntry.entryHolderToPersistentEntry(eh, xtnUID, action);
                this.persistence.update(pContext, pEntry);
            }
            finally
            {
                PersistentEntryPool.release(pEntry);
            }
        }
    }//updateXtnEntry
    
    /**
     * Rewrites the entry's row under a uid prefixed with #, so "abc" becomes "#abc". Back-end
     * failures are logged, not thrown.
     */
    private void markEntryUid(ValueHolder context, EntryHolder eh){
        try{
            PersistentContext pContext = (PersistentContext)context.extra;
            PersistentEntry pEntry = null;
            try
            {
                pEntry = PersistentEntryPool.get();
                pEntry.entryHolderToPersistentEntry(eh);
//              replace old object uid with new object uid
                pEntry.setUID("#" + pEntry.getUID());
                this.persistence.update(pContext, pEntry);
            }
            finally
            {
                PersistentEntryPool.release(pEntry);
            }
        }catch (SAException sae)
        {
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, sae.toString(), sae);
        }
    }//markEntryUid
    
    /**
     * Stores the entry through insertEntry with key 0 and no confirmation or position.
     */
    private void insertEntryQuietly(ValueHolder context, EntryHolder eh){
        try{
            // shouldReplicate is false, so no redo record is written. Failures are only logged.
            insertEntry(context, eh, /* shouldReplicate */ false, null, null, 0L);
        }catch (SAException sae)
        {
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, sae.toString(), sae);
        }
    }
    /**
     * Writes one redo record per flagged entry: op OPERATION_ZERO for lock operation 1, op 3 for
     * 7, and OPERATION_ONE without entry data for any other. Each record gets a fresh key. The
     * return value is the last key written, or -1 when nothing was logged; for example, three
     * records keyed 11, 12 and 13 return 13.
     */
    private long commitTransactionEntries(ValueHolder context, ServerTransaction xtn,
            ArrayList touchedEntries, boolean[] shouldReplicate)
    throws SAException
    {
        PEntry pEntry;
        EntryHolder eh;
        long tk = -1;
        for (int t = 0; t < touchedEntries.size(); t++)
        {
            pEntry = (PEntry)touchedEntries.get(t);
            eh = pEntry.m_EntryHolder;
            // shouldReplicate is indexed in parallel with touchedEntries. Only entries that are flagged,
            // not deleted and write-locked by xtn are logged.
            if (eh != null && shouldReplicate[t] && !pEntry.m_EntryHolder.m_Deleted)
            {
                if (
                        (eh.m_WriteLockOwner != null) &&
                        (eh.m_WriteLockOwner.equals(xtn)))
                {
                    switch (eh.m_WriteLockOperation)
                    {
                        case 1 : // write
                            tk = writeRedoLogRecord(context, (byte)OPERATION_ZERO, OPERATION_ONE, eh.m_UID, eh.m_ClassName, -1, this.replicateOriginalState? eh : null, 0);
                            break;
                        case 7 : // update
                            tk = writeRedoLogRecord(context, (byte)3, OPERATION_ONE, eh.m_UID, eh.m_ClassName, -1, this.replicateOriginalState? eh : null, 0);
                            break;
                        default :
                            tk = writeRedoLogRecord(context, (byte)OPERATION_ONE, OPERATION_ONE, eh.m_UID, eh.m_ClassName, -1, null, 0);
                            break;
                    }
                }
            }
        }
        return tk;
    }//commitTransactionEntries
    
    /**
     * Stores the last redo key a member has processed in field 1 of its confirm row, then in
     * memory. With a stored key of 7: a new key of 7 returns at once, 5 throws unless
     * fromReplication is set (then 5 is stored), and 9 is stored. Unknown members throw a
     * RuntimeException unless they were removed.
     */
    private void updateLastKeyProcessed(ValueHolder context, String spaceMember, long lastKeyProcessed, boolean fromReplication)
    throws SAException
    {
        RedoConfirmation rc = (RedoConfirmation)this.redoConfirmations.get(spaceMember);
        if (rc == null)
            if (this.removedMembers.containsKey(spaceMember))
                return;
            else
                throw new RuntimeException("space member " + spaceMember + " does not appear in " +
                        "the redo-confirmation of " + this.ownMemberName);
        
        if (rc.m_LastKeyProcessed == lastKeyProcessed)
            return;
        else if (!fromReplication && rc.m_LastKeyProcessed > lastKeyProcessed)
            throw new SAException("confirmation lastKeyProcessed conflict: newKey=" + lastKeyProcessed +
                    " original key=" + rc.m_LastKeyProcessed);
        
        PersistentEntry pEntry = null;
        try
        {
            PersistentContext pContext = (PersistentContext)context.extra;
            pEntry = this.persistence.getEntry(pContext, REDO_CONFIRM_TABLE, spaceMember);
            Object[] fields = pEntry.getFieldsValues();
            fields[1] = new Long(lastKeyProcessed);
            pEntry.setFieldsValues(fields);
            this.persistence.update(pContext, pEntry);
            
            synchronized (this.confirmationLock) {
                rc.m_LastKeyProcessed = lastKeyProcessed;
            }
        }
        catch (Exception e) {
            throw new SAException(e);
        }
        finally{
            PersistentEntryPool.release(pEntry);
        }
    }//updateLastKeyProcessed
    
    /**
     * Turns one redo-log row into a SyncPacket and returns null on any gap. previousKey 0 means
     * this is the first row, which must equal fromKey; after that, each key must be one above the
     * previous. With fromKey 4, rows 4, 5, 6 pass, but a row 7 right after 5 gives null.
     */
    private SyncPacket toSyncPacket(long previousKey, long fromKey, EntryHolder eh)
    {
        long curKey = 0;
        EntryPacket e = null;
        String uid = null;
        String className = null;
        long key = 0;
        int objectType = 0;
        int notifyType = 0;
        curKey = (Long)eh.m_FieldsValues[0];
        if (previousKey == 0){
            if (curKey != fromKey)
                return null;
        }
        else if (curKey != (previousKey + 1))
            return null;
        key = curKey;
        byte op = ((Short)eh.m_FieldsValues[1]).byteValue();
        
        SyncPacket pk;
        
        // ACTION_DELETE_ALL rows, such as placeholders and filled gaps, become packets that carry
        // only key and op.
        if (op == ACTION_DELETE_ALL)
            pk = new SyncPacket(curKey, op);
        else{
            objectType = (Integer)eh.m_FieldsValues[3];
            uid = (String)eh.m_FieldsValues[4];
            // Object types 3 and OPERATION_FIVE read the notify type; OPERATION_FIVE rows carry no
            // class name, matching the null class written by removeTemplate.
            if ((objectType == 3) || (objectType == OPERATION_FIVE))
                notifyType = (Integer)eh.m_FieldsValues[5];
            if (objectType != OPERATION_FIVE)
                className = (String)eh.m_FieldsValues[2];
            
            // The stored entry packet is read only for entry records of ops OPERATION_ZERO and
            // ACTION_DELETE while the space replicates original state, the same condition under
            // which writeRedoLogRecord stores it.
            if (this.replicateOriginalState &&
                    objectType != OPERATION_FIVE &&
                    objectType != 3 &&
                    (op == OPERATION_ZERO || op == ACTION_DELETE))
            {
                e = (EntryPacket)eh.m_FieldsValues[6];
            }
            
            long xtnEnd = 0;
            pk = new SyncPacket(curKey, op, uid, objectType, notifyType, className, e, xtnEnd);
        }
        return pk;
    }//toSyncPacket
    
    /**
     * Fills holes among the most recent 50 redo keys with placeholder rows, so the gap checks of
     * toSyncPacket do not stop reading there. The window starts 50 below redoLogKey, or at 1 for
     * small keys: 120 starts at 70, 30 starts at 1. Holes are found between consecutive keys in
     * the order the back end returns them. For example, 70, 71, 74 leaves 72 and 73 missing.
     */
    private void recoverMissingRedoEntries(PersistentContext context)
    throws SAException
    {
        PersistentEntry pEntry = null;
        Iterator persistentIter;
        final int limit = 50;
        long lRedoLogKey = redoLogKey > limit ? redoLogKey - limit : 1;
        
        ArrayList missedKeys = new ArrayList();
        TemplateHolder trimTemplate = new TemplateHolder();
        
        long lastKey = 0;
        long fieldNumber = 0;
        
        PersistentMatchTemplate pt = new PersistentMatchTemplate(REDO_LOG_TABLE,
            new Object[]{new Long(lRedoLogKey)},
            new short[]{3},
            null,
            false);
        
        persistentIter = ((IQueryblePersistentAdapter)this.persistence).select(context, pt);
        
        if (persistentIter instanceof PAdapterIterator)
            ((PAdapterIterator)persistentIter).setEngine(engine);
        
        PAdapterIterator pAdapterIter = new PAdapterIterator(persistentIter, trimTemplate);
        pAdapterIter.setEngine(engine);
        
        while(pAdapterIter.hasNext())
        {//phase 1
            final EntryHolder eh = (EntryHolder)pAdapterIter.next();
            fieldNumber = (Long)eh.m_FieldsValues[0];
            if (lastKey > 0){
                if (lastKey + 1 < fieldNumber){
                    for (long i = lastKey + 1; i < fieldNumber; i++)
                        missedKeys.add(new Long(i));
                }//handle missing element
            }
            lastKey = fieldNumber;
        }//phase 1
        
        if (missedKeys.size() == 0){
            return ;
        }
//     add missing elements
        try{
            for (int i = 0; i < missedKeys.size(); i++){
                pEntry = PersistentEntryPool.get();
                pEntry.setClazzName(REDO_LOG_TABLE);
                pEntry.setUID((Long)missedKeys.get(i));
                pEntry.setClazzType(PAObjectTypes.SYS.intValue());
                // Filler rows use the same layout as the placeholder written by
                // getReplicationFifoPosition: op ACTION_DELETE_ALL, no class, empty uid, notify
                // type -1 and no entry packet.
                pEntry.setFieldsValues(new Object[]{(Long)missedKeys.get(i), new Short((short)ACTION_DELETE_ALL),
                        null,
                        new Integer(OPERATION_ZERO), //object type
                        "", //uid
                        new Integer(-1), //notify type
                        null // epacket
                });
                this.persistence.insert(context, pEntry);
                PersistentEntryPool.release(pEntry);
            }
        }finally{
            PersistentEntryPool.release(pEntry);
        }
    }//recoverMissingRedoEntries()
    
    /**
     * Cold-start replication set-up. A zeroed confirm row and record are written for each other
     * member. A default transmission policy is added per other member, and then the own
     * description's policies for this source override it: a disabled target is removed, any other
     * replaces the default.
     */
    private void initReplicationGroup(ReplicationPolicy replicationPolicy,
            PersistentContext context,
            ReplicationPolicy.ReplicationPolicyDescription replicationPolicyDescription)
    throws SAException{
        PersistentEntry pEntry = null;
        // 1. record redo-confirmations for all the current group members
        for (int i = 0; i < replicationPolicy.m_ReplicationGroupMembersNames.size(); i++)
        {
            String spaceMember = replicationPolicy.m_ReplicationGroupMembersNames.get(i);
            if (!spaceMember.equals(replicationPolicy.m_OwnMemberName)){
                try
                {
                    pEntry = PersistentEntryPool.get();
                    pEntry.setClazzName(REDO_CONFIRM_TABLE);
                    pEntry.setUID(spaceMember);
                    pEntry.setFieldsValues(new Object[]{spaceMember, new Long(0), new Long(0)});
                    pEntry.setClazzType(PAObjectTypes.SYS.intValue());
                    this.persistence.insert(context, pEntry);
                }
                finally{
                    PersistentEntryPool.release(pEntry);
                }
                this.redoConfirmations.put(spaceMember, new RedoConfirmation(spaceMember, 0, 0));
            }
        }
        
        // 2. populate target spaces keys
        for (Iterator i = replicationPolicy.m_ReplicationGroupMembersNames.iterator(); i.hasNext(); ){
            String targetSpace = (String)i.next();
            if (targetSpace.equals(replicationPolicy.m_OwnMemberName))
                continue;
            this.replicationTransmissionPolicies.put(targetSpace,
                    new ReplicationTransmissionPolicy(replicationPolicy.m_OwnMemberName, targetSpace));
        }
        
        if (replicationPolicyDescription.replTransmissionPolicies != null)
        {
            for (int i = 0; i < replicationPolicyDescription.replTransmissionPolicies.size(); i++)
            {
                ReplicationTransmissionPolicy rtp = replicationPolicyDescription.replTransmissionPolicies.get(i);
                
                if (rtp.m_SourceSpace.equals(replicationPolicy.m_OwnMemberName) &&
                        !rtp.m_TargetSpace.equals(replicationPolicy.m_OwnMemberName)){
                    if (rtp.m_DisableTransmission)
                        this.replicationTransmissionPolicies.remove(rtp.m_TargetSpace);
                    else
                        this.replicationTransmissionPolicies.put(rtp.m_TargetSpace, rtp);
                }
            }
        }
    }//initReplicationGroup
    
    /**
     * Warm-start replication set-up. Confirm rows are added only for members missing from the
     * reloaded confirmations, holes in the recent redo log are filled when redoLogKey is above 1,
     * and transmission policies are rebuilt as at cold start.
     */
    private void initReplicationGroupWithLog(ReplicationPolicy replicationPolicy,
            PersistentContext context,
            ReplicationPolicy.ReplicationPolicyDescription replicationPolicyDescription)
    throws SAException{
        PersistentEntry pEntry = null;
        // 1. record redo-confirmations for all the current group members
        for (int i = 0; i < replicationPolicy.m_ReplicationGroupMembersNames.size(); i++)
        {
            String spaceMember = replicationPolicy.m_ReplicationGroupMembersNames.get(i);
            if (!spaceMember.equals(replicationPolicy.m_OwnMemberName) &&
                    !this.redoConfirmations.containsKey(spaceMember)){
                
                pEntry = PersistentEntryPool.get();
                try
                {
                    pEntry.setClazzName(REDO_CONFIRM_TABLE);
                    pEntry.setUID(spaceMember);
                    pEntry.setFieldsValues(new Object[]{spaceMember, new Long(0), new Long(0)});
                    pEntry.setClazzType(PAObjectTypes.SYS.intValue());
                    this.persistence.insert(context, pEntry);
                    this.redoConfirmations.put(spaceMember, new RedoConfirmation(spaceMember, 0, 0));
                }
                finally{
                    PersistentEntryPool.release(pEntry);
                }
            }
        }
        
        //check for missing entries here...
        if (this.redoLogKey > 1)
            recoverMissingRedoEntries(context);
        
        // 2. populate target spaces keys
        for (Iterator i = replicationPolicy.m_ReplicationGroupMembersNames.iterator(); i.hasNext(); ){
            String targetSpace = (String)i.next();
            if (targetSpace.equals(replicationPolicy.m_OwnMemberName))
                continue;
            this.replicationTransmissionPolicies.put(targetSpace,
                    new ReplicationTransmissionPolicy(replicationPolicy.m_OwnMemberName, targetSpace));
        }
        
        if (replicationPolicyDescription.replTransmissionPolicies != null)
        {
            for (int i = 0; i < replicationPolicyDescription.replTransmissionPolicies.size(); i++)
            {
                ReplicationTransmissionPolicy rtp = replicationPolicyDescription.replTransmissionPolicies.get(i);
                
                if (rtp.m_SourceSpace.equals(replicationPolicy.m_OwnMemberName) &&
                        !rtp.m_TargetSpace.equals(replicationPolicy.m_OwnMemberName)){
                    if (rtp.m_DisableTransmission)
                        this.replicationTransmissionPolicies.remove(rtp.m_TargetSpace);
                    else
                        this.replicationTransmissionPolicies.put(rtp.m_TargetSpace, rtp);
                }
            }
        }
    }//initReplicationGroupWithLog
    
    /**
     * Runs the lease template as an in-storage select and wraps the result with newLease. A
     * non-queryable back end gives null.
     */
    public PAdapterIterator
    selectEntriesByLease(PersistentContext context, TemplateHolder template, long newLease)
    throws SAException
    {
        PAdapterIterator retIter = null;
        Iterator persistentIter;
        if (this.persistence instanceof IQueryblePersistentAdapter){
            Object[] fv = template.m_FieldsValues;
            short[] codes = template.m_ExtendedMatchCodes;
            Object[] ranges = template.m_RangeValues;
            PersistentMatchTemplate matchTemplate =
                new PersistentMatchTemplate(template.m_ClassName,
                fv,
                codes,
                ranges,
                template.m_FifoTemplate);
//            get from the persistent storage
            persistentIter = ((IQueryblePersistentAdapter)this.persistence).select(context, matchTemplate);
            if (persistentIter instanceof PAdapterIterator)
                ((PAdapterIterator)persistentIter).setEngine(engine);
            
            retIter = new PAdapterIterator(persistentIter, template, newLease);
            retIter.setEngine(engine);
        }
        return retIter;
    }//selectEntriesByLease
    
    /**
     * Flushes the context when either trigger fires, and each flush resets both the operation
     * counter (to 1) and the time mark. With a limit of 3, after a flush calls see 1, 2, 3, so
     * every third call flushes. The first flush waits until the fifth call, because the counter
     * starts at -1. The time mark also starts at -1, so the first call with a non-negative period
     * flushes at once.
     */
    private void flushIfDue(ValueHolder context)
    {
        if (this.syncObjectsLimit>=0)
            synchronized (this.checkPointLock) {
            if (this.operationsSinceCheckPoint >= this.syncObjectsLimit)
            {
                flushContext(context);
                this.operationsSinceCheckPoint = 1;
                this.lastCheckPointTime = SystemTime.timeMillis();
            }
            else
                this.operationsSinceCheckPoint++;
        }
        
        if (this.checkPointPeriod>=0)
            synchronized (this.checkPointLock) {
            if ( SystemTime.timeMillis() - this.lastCheckPointTime >= this.checkPointPeriod)
            {
                flushContext(context);
                this.operationsSinceCheckPoint = 1;
                this.lastCheckPointTime = SystemTime.timeMillis();
            }
        }
    }//flushIfDue
    
    /**
     * Flush failures are logged and swallowed, so callers such as flushIfDue and initColdStart
     * carry on as if the flush had happened.
     */
    private void flushContext(ValueHolder context)
    {
        try{
            PersistentContext pContext = (PersistentContext)context.extra;
            this.persistence.flush(pContext);
        }
        catch (Exception e) {
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, e.toString(), e);
        }
    }//flushContext
    
    /**
     * Replaces a leading ${com.gs.home} in the datasource by the home directory.
     */
    private String resolveHomePath(String datasource, Properties padProp)
    {
        String compoundSource = null;
        String newProp = null;
        String token = null;
        String homeKey = null;
        
        // For a datasource made of the home placeholder followed by /db/space, substring skips the
        // key's length plus three characters for the dollar sign and two braces, leaving /db/space
        // to append to the home directory. Any other datasource is returned unchanged.
        if (datasource.startsWith("${com.gs.home}"))
        {
            homeKey = "com.gs.home";
            token = datasource.substring(homeKey.length() + 3);
            String GSHomePath = MileRenHome.getHomeDir();
            compoundSource = GSHomePath + token;
        }
        else
        {
            compoundSource = datasource;
        }
        return compoundSource;
    }//resolveHomePath
    
    public void bulkOperations(ValueHolder context,
            List aDescription,
            RedoConfirmation redoConfirmation)
    throws SAException{
        // bulk operations are not handled by this adapter; nothing is done
    }
    
    /**
     * Returns a target's last confirmed redo key, read under confirmationLock. A target without a
     * confirmation record throws InternalSpaceException naming the cluster.
     */
    public long getLastConfirmedRedoKey(String targetSpace){
        RedoConfirmation rc = (RedoConfirmation)this.redoConfirmations.get(targetSpace);
        if (rc == null)
            throw new InternalSpaceException("An attempt to get last confirm key failed."
                    + " TargetSpace: [" + targetSpace
                    + "] is not part of the Cluster: [" + this.engine.clusterPolicy.m_ClusterName + "]");
        else
        {
            synchronized (this.confirmationLock) {
                return rc.m_LastKeyConfirmed;
            }
        }
    }//getLastConfirmedRedoKey
    
}//class GenericPersistentAdapter
