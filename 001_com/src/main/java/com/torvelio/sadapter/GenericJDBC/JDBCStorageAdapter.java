/*
 * Stores a space's entries, notify templates, class type records, transactions and replication
 * redo log in relational tables reached through a JDBC driver that the class loads itself. init
 * reads jdbc.properties and types.properties and maps JDBC type codes to database type names. It
 * then sets the table prefix from the space's number, and either checks the existing tables and
 * reloads the directory, open transactions and member confirmations, or drops and recreates the
 * base tables. Callers work through a ConnectionHolder that initContext places in
 * ValueHolder.extra; it caches prepared statements per class and per purpose until closeContext.
 * Writes that must land together turn auto-commit off, run the row change, redo record,
 * confirmation key and log position on one connection, and commit once, while redo keys come from
 * lastCleanupTime under iterLock and confirmed keys trim the log.
 */
package com.torvelio.sadapter.GenericJDBC;
import com.torvelio.core.sadapter.IStorageAdapter;
import com.torvelio.sadapter.GenericJDBC.lob.ILobHandler;
import java.sql.Driver;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Logger;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.cluster.ReplicationPolicy;
import com.torvelio.core.cluster.ReplicationTransmissionPolicy;
import com.torvelio.core.sadapter.RecoveryFailedException;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.core.sadapter.WarmInitFailedException;
import com.torvelio.support.ColumnInfo;
import com.torvelio.support.JdbcRowMapper;
import com.torvelio.support.SpaceEngine;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import com.torvelio.core.XtnEntry;
import com.torvelio.kernel.ResourceLoader;
import com.torvelio.support.BlobHandler;
import com.torvelio.support.ClassLoaderUtil;
import com.torvelio.support.ConnectionHolder;
import com.torvelio.support.ValueHolder;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import net.jini.core.transaction.server.ServerTransaction;
import com.torvelio.core.EntryHolder;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.cache.PEntry;
import com.torvelio.kernel.lrmi.MarshObject;
import com.torvelio.support.ClassStatements;
import com.torvelio.support.NameIndexKey;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.kernel.time.SystemTime;
import com.torvelio.support.JdbcTemplateIterator;
import com.torvelio.support.JdbcStorageIterator;
import com.torvelio.support.JDBCIterator;
import com.torvelio.support.JdbcBlobIterator;
import com.torvelio.support.JdbcEntryIterator;
import com.torvelio.support.TemplateInfo;
import com.torvelio.support.JdbcEntryIterator2;
import java.util.List;
import com.torvelio.core.TypeTableEntry;
import java.util.StringTokenizer;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.cluster.SyncPacket;
import com.torvelio.support.StreamMarshObjectConvertor;
import com.torvelio.core.cluster.SyncPacketList;
import net.jini.space.InternalSpaceException;

/**
 * JDBC Storage Adapter.
 *
 * Storage adapter that keeps a space's state in a JDBC database. Each space's tables share the
 * prefix "JSPACES_<space number>_", and the number is looked up in JSPACES_1_0_NAMES by
 * container id and space name.
 *
 * JDBCStorageAdapter is responsible to implement the IStorageAdapter methods.
 * The goal of JDBCStorageAdapter is to provide database independent storage
 * support using JDBC.
 * This class contains methods for creating different tables using JDBC API,
 * insert statements into the table, updating individual table columns, select
 * statements which results to a resultset, delete from the table and some
 * transaction management methods.
 *
 * General JDBC Storage Adapter.
 *
 * A storage adapter that keeps entries, templates, class types and transactions in JDBC tables
 * named with m_Prefix.
 *
 * Storage adapter that keeps the redo log, per-member confirmations and the log position in JDBC
 * tables named with m_Prefix. Prepared statements are cached per ConnectionHolder. iterLock guards
 * lastCleanupTime, confirmationLock guards the keys inside RedoConfirmation objects, and readyTargets
 * guards its own contents and hasReplicationTargets.
 */
public class JDBCStorageAdapter implements IStorageAdapter{
    /*
     * Configuration parameters
     */

    private String driverClass;

    private String password;

    private String userName;

    private String databaseUrl;

    /**
     * Used as the database URL in shutDown, so a non-empty value makes shutDown open and then
     * close one connection to it; a null or empty value skips that step.
     */
    private String shutDownSqlCommand;

    //directory hash table
    public Hashtable m_DirectoryHash;

    /*
     * List of classes and their objects that are participating in the xtn
     */
    public Hashtable m_ClassesUnderXtnHash;

    //map of xtns
    public Hashtable m_XtnHashTable;

    //map of xtnId/xtnParticipants.
    public Hashtable m_XtnIdHashTable;

    /**
     * Maps each registered class number, as an Integer, to its class name. It is kept as the
     * inverse of m_serialClassName by registerSerialClass, ensureClassDirectory and dropClass, and
     * getSyncPacketsFromRedoLog uses it to turn a stored class number back into a name.
     */
    public Hashtable m_serialClassNumber;

    /**
     * Maps a class name to its Integer class number. The number goes into table names,
     * SA_DIRECTORY, FIELDS_NAMES and redo records, so a class keeps one number for the life of its
     * tables; dropClass removes both map entries together.
     */
    public Hashtable m_serialClassName;

    public String m_spaceName;

    //property set by the Engine for obj Id uniqueness
    public String m_containerId;

    //Engine object reference.
    public SpaceEngine m_Engine;

    /**
     * Table name prefix of the form JSPACES_<space number>_, for example JSPACES_7_ for space
     * number 7. init sets it before any per-space table is named, and every per-space SQL string
     * is built by appending a table name to it.
     */
    public String m_Prefix;

    /**
     * Result-set type taken from the rstype property in loadConfiguration: F gives forward-only, S
     * gives scroll-sensitive, and I, any other letter or no property gives scroll-insensitive.
     */
    public int resultSetType;

    /**
     * Space number read from JSPACES_1_0_NAMES; getSpaceNumber also stores it here each time it
     * finds the row.
     */
    private int spaceNumber;

    /**
     * Monitor for every read and write of lastCleanupTime, so two threads asking for a redo key
     * never receive the same number.
     */
    private Object iterLock = new Object();

    private Object statementLock = new Object();

    /**
     * Maps a java.sql.Types code (Integer) to the database's type name. loadTypesAndTables fills
     * it from the driver's type list, keeping the first name reported for each code, and then lets
     * types.properties replace entries.
     */
    public HashMap m_JDBCToDB = new HashMap();

    /*
     * Pre-defined common JDBC statements
     */
    public ConstantStatements m_constantStatements;

    /**
     * Longest table name allowed, from the driver metadata; a non-positive report becomes
     * Integer.MAX_VALUE. init copies it into m_constantStatements.TABLE_MAX_LENGTH, which
     * buildTableName reads.
     */
    private int tableMaxLength = 0;

    private int columnMaxLength = 0;

    /**
     * Index name limit from the IndexNameLength property. It stays 0 when unset, and index names
     * then fall back to the column name limit.
     */
    private int indexMaxLength = 0;

    // The name of the database product.
    private String dbProductName;

    // SQL type name mapped to "binary" in the types properties.
    private String binarySqlType;

    // SQL type name mapped to "longBinary" in the types properties.
    private String longBinarySqlType;

    private String dbDriverVersion;

    /**
     * Quote string wrapped around every field column name in generated SQL. It starts empty and
     * keeps that value when the driver reports null.
     */
    private String identifierQuote = "";

    /**
     * Highest redo key handed out. Warm init loads it from MAX(REDO_KEY), writeRedoLogRecord and
     * getReplicationFifoPosition pre-increment it so that from 41 the next record gets 42, and
     * clearRedoLog resets it to 0. It is read and written only under iterLock.
     */
    private long lastCleanupTime;

    /**
     * Guards the key fields inside the RedoConfirmation objects held in redoConfirmations, so a
     * reader sees a processed and a confirmed key from the same moment.
     */
    private Object confirmationLock = new Object();

    /**
     * Member name to RedoConfirmation for each other member this space replicates to, mirroring
     * the REDO_CONFIRM rows. init and joinReplicationGroup fill it, and leaveReplicationGroup
     * removes entries.
     */
    private Hashtable redoConfirmations;

    /**
     * Highest redo key already trimmed from REDO_LOG as far as this adapter knows. Warm init
     * starts it at the lowest confirmed key among kept members. handleConfirmedSyncPackets raises
     * it and deletes rows only when the group minimum passes it.
     */
    private long lastDeletedRedoKey;

    private Object redoLock = new Object();

    /**
     * Member name to ReplicationTransmissionPolicy for members currently ready to receive redo
     * records. It is created only when a replication policy is given, and it is the monitor that
     * orders changes to itself and to hasReplicationTargets.
     */
    private Hashtable readyTargets;

    /**
     * True when redo records should be written. It is set from leftMembers at the end of init and
     * from readyTargets when members join or leave; writeRedoLogRecord returns -1 without writing
     * while it is false.
     */
    private boolean hasReplicationTargets;

    private String ownMemberName;

    /**
     * Member name to policy, or to the name itself. init puts an entry for each other group member
     * and leaveReplicationGroup adds each member that leaves; confirmation calls for a member with
     * no RedoConfirmation but an entry here are ignored instead of failing.
     */
    private Hashtable leftMembers;

    /**
     * Starts true. When true, warm init creates absent redo tables and removes confirmation rows
     * of members no longer in the group; when false, those tables must already exist and a group
     * member without a row fails recovery.
     */
    private boolean redoEnabled=true;

    private int iterFlag;

    /**
     * SQL type code for Byte fields. init sets it to Types.TINYINT or Types.SMALLINT when the
     * database type name mapped for java.lang.Byte is one of those, and otherwise the initial
     * value stays.
     */
    private int byteSqlType = -2;

    private Hashtable classInfoCache = new Hashtable();

    /**
     * Complex-column handler created from ComplexColumnsHandlerClass in types.properties. When it
     * is null, every complex-column step in table creation, insert, update and remove is skipped.
     */
    private IComplexColumns complexColumns;

    /*
     * To cache Complex Columns data types
     */
    private HashMap complexColumnTypes;

    private String nativeDataType;

    private String existsCommand;

    /**
     * Copied from the replication policy's isReplicateOriginalState. When true, insert and update
     * redo records also store the serialized EntryPacket, and getSyncPacketsFromRedoLog reads it
     * back.
     */
    private boolean includeEntryPackets;

    private boolean referentialIntegrity;

    private boolean lobSupport;

    /**
     * Writes serialized object fields into blob parameters. Its class comes from lobHandlerClass
     * and defaults to BlobHandler.
     */
    private ILobHandler lobHandler;

    private Properties dbProperties;

    /*
     * Logger of persistent info. its name is "com.mileren.persistent"
     */
    private static Logger logger = Logger.getLogger("com.mileren.persistent");

    private Driver driver;
    /**
     * Text appended to CREATE TABLE statements. loadConfiguration sets it to a single space, or to
     * a space plus creationAppendString when that property is non-empty.
     */
    private String tableSuffix = "";
    public int m_state;

    /**
     * Taken from the engine in init when a replication policy is given. When true,
     * writeRedoLogRecord also adds a SyncPacket to the caller's ValueHolder for each record it
     * writes.
     */
    private boolean isPrimary ;

    /**
     * Serializes class registration in ensureClassDirectory so only one thread creates a class's
     * table and directory rows.
     */
    private Object                      configLock = new Object();
    /**
     * Set of class names returned by the complex-columns handler's init, stored with each name as
     * its own value.
     */
    private HashMap                     complexClassNames;
    private String                      complexHandlerClass;
    private String                      complexHandlerParam;
    /**
     * Set when the handler's class list contains java.lang.Object.
     */
    private boolean                     hasObjectClass;

    /**
     * Contents of jdbc.properties. Besides the connection settings, createTable reads per-class
     * keys of the form <class name>.creationAppendString from it.
     */
    private Properties jdbcProperties;

    /**
     * A hashtable of Vectors containing the ClassStatements objects of a specific class name.
     */
    private Hashtable classStatements = new Hashtable();
	private String driverName;

	private Object lock = new Object();

	private int classID = 0;	

	private Object cleanupLock = new Object();
	
    /**
     * Monitor for the first registration of a transaction in m_ClassesUnderXtnHash, so two threads
     * cannot each create a class list for the same transaction.
     */
    private Object 		xtnLock = new Object();

	/**
	 * Counter appended to table names that buildTableName cuts to the length limit. Each cut takes
	 * the next value, so cut names of different classes differ in their suffix.
	 */
	private int tableNameCounter;

	/**
	 * Field type names that processComplexColumns hands to the complex-columns handler; with
	 * complexAllColumns set, every field is handed over.
	 */
	private HashMap complexTypes;

	private boolean complexAllColumns;

	private Properties properties;
    /**
     * Database type name buildColumnsSql writes for indexed String and indexed enum columns;
     * loadTypesAndTables sets it.
     */
    private  String stringSqlType;

    private String driverClassName;
    public int classCounter;
    private int connectionCounter = 0;
    private String databaseName;
    private String schemaName;
    private String storageType;



    /**
     * Called once before any other method. It sets up the in-memory maps, loads configuration and
     * the driver, opens one connection in auto-commit mode, and prepares the tables for initMode:
     * 1 runs a cold init, 3 destroys, and any other value runs a warm init that must find the
     * space's tables already present. This connection serves only init and is closed in finally;
     * normal work uses connections from initContext.
     */
    public void init(Properties prop, SpaceEngine engine, String containerName, String spaceName, Hashtable xtnHash, Hashtable xtnIdHashTable, int initMode , ReplicationPolicy replPolicy) throws SAException
    {
        Connection conn = null ;

        PreparedStatement stm = null ;

        Statement statement = null ;
        Statement statement2 = null ;
        Statement jspaces_1_0_names = null ;
        ResultSet rs = null ;
        ResultSet rs2 = null ;
        ResultSet rsRedoConfirmation = null ;
        ResultSet rsLogPosition = null ;
        Statement columnNamesStatement = null ;
        Statement directoryStatement = null ;
        PreparedStatement insertToJSPACES_1_0_NAMES = null ;
        PreparedStatement selectFromRedoLogMax = null ;
        PreparedStatement selectFromRedoConfirm = null ;
        PreparedStatement insertToLogPositionTable = null ;

        Vector tableNamesTobeChecked = new Vector() ;


        ReplicationPolicy.ReplicationPolicyDescription replDescription = null ;


        try
        {
            m_Engine = engine;

            this.m_containerId = containerName;
            this.m_spaceName = spaceName;
            this.m_XtnHashTable = xtnHash;
            this.m_XtnIdHashTable = xtnIdHashTable ;

            m_DirectoryHash = new Hashtable();
            m_ClassesUnderXtnHash = new Hashtable() ;

            m_serialClassNumber = new Hashtable() ;
            m_serialClassName   = new Hashtable() ;

            // Directory of the configuration resources; jdbc.properties and types.properties are
            // both looked up under it.
            String StorageAdapterURL = prop.getProperty("persistent.StorageAdapterURL");

            redoConfirmations = new Hashtable() ;

            // Must run before loadDriver and getConnection, because it sets driverClass,
            // databaseUrl, userName and password, and it also prepares the LOB handler.
            loadConfiguration(StorageAdapterURL) ;

            // Declare the driver.
            loadDriver(driverClass);

            conn = getConnection();

            if (logger.isLoggable(Level.FINE)) logger.fine("Connection Initialized Successfully ");

            // Auto-commit is switched on so each DDL and DML statement in init takes effect at
            // once and later steps see the earlier tables and rows.
            if (!conn.getAutoCommit())
                conn.setAutoCommit(true);

            // names of the tables that already exist in the database
            Vector existingTables = loadTypesAndTables(conn ,StorageAdapterURL) ;


            //create the constant statements in case they were not set before
            if(m_constantStatements == null)
                m_constantStatements = new ConstantStatements(m_JDBCToDB, binarySqlType, longBinarySqlType, stringSqlType);




            // The driver's name length limits are copied into the shared statement constants,
            // which buildTableName, createIndexes and createFifoIndex read.
            m_constantStatements.TABLE_MAX_LENGTH = this.tableMaxLength ;



            m_constantStatements.COLUMN_MAX_LENGTH = this.columnMaxLength ;
            m_constantStatements.INDEX_MAX_LENGTH = this.indexMaxLength ;


            // set Byte SQL Type
            Integer JDBC_BYTE_TYPE = (Integer)JdbcRowMapper.sqlTypes.get("java.lang.Byte") ;

            // Example: if the database type name mapped for the Byte JDBC code is tinyint, the
            // case-blind comparison makes byteSqlType Types.TINYINT; a name such as NUMBER leaves
            // the field unchanged.
            String dbBYTETypeStr = (String)m_JDBCToDB.get(JDBC_BYTE_TYPE) ;

            if(dbBYTETypeStr != null)
            {
                if(dbBYTETypeStr.equalsIgnoreCase("TINYINT"))
                    this.byteSqlType = Types.TINYINT ;
                else
                if(dbBYTETypeStr.equalsIgnoreCase("SMALLINT"))
                    this.byteSqlType = Types.SMALLINT ;

            }

            // Replication bookkeeping exists only with a policy. Without one, leftMembers and
            // readyTargets stay null and hasReplicationTargets stays false.
            if (replPolicy != null)
            {
                // Policy description of this member; its replTransmissionPolicies adjust
                // leftMembers further down.
                replDescription = replPolicy.m_ReplMemberPolicyDescTable.get(replPolicy.m_OwnMemberName) ;

                this.leftMembers = new Hashtable() ;
                this.readyTargets = new Hashtable() ;
                this.ownMemberName = replPolicy.m_OwnMemberName ;

                isPrimary = m_Engine.isPrimary();
                includeEntryPackets = replPolicy.isReplicateOriginalState() ;

            }


            // 1 = cold init, 3 = destroy, anything else is a warm init
            if((initMode!= 1) && (initMode!= 3))
            {
                // Warm init: the space must already be registered, with the same serialization
                // mode, and every table must be present.
                if (logger.isLoggable(Level.INFO)) logger.info("*************  PERFORMS WARM INIT  ************* " + this.m_spaceName);

                try
                {
                    // getSpaceNumber throws SQLException when JSPACES_1_0_NAMES holds no row for
                    // this container and space, and that is reported as a failed warm start.
                    spaceNumber = getSpaceNumber(conn);
                }
                catch (SQLException sqle)
                {
                    throw new WarmInitFailedException(sqle.getMessage());
                }

                // Only cold init creates the sequences table, so its absence means no space was
                // ever initialized in this database.
                if(!existingTables.contains("JSPACES_SEQUENCES") && !existingTables.contains("jspaces_sequences") )
                    throw new WarmInitFailedException("Sequences are not exist ");

                // The registration row is read again here, and a row absent at this point is also
                // reported as a failed warm start.
                stm = conn.prepareStatement("SELECT SPACE_NUMBER FROM JSPACES_1_0_NAMES  WHERE CONTAINER_ID = ? AND SPACE_NAME = ? ");

                stm.setString(1, this.m_containerId);
                stm.setString(2, this.m_spaceName);

                rs = stm.executeQuery();

                if(rs.next())
                {
                    this.spaceNumber = rs.getInt("SPACE_NUMBER");
                }
                else
                    throw new WarmInitFailedException("Space number does not exist for space Name "+this.m_spaceName+ " and containerId "+this.m_containerId);


                // The serialization mode saved at cold init must equal the engine's current mode,
                // because stored blobs were written in the saved mode; a mismatch raises
                // RecoveryFailedException.
                int stored_serialization_type = readSerMode(conn);

                if(stored_serialization_type != m_Engine.space.serializationType)
                    throw new RecoveryFailedException(
                            "initialization problem for space "+this.m_spaceName+
                            " config serialization type is "+m_Engine.space.serializationType+
                            " but stored serialization type is "+stored_serialization_type) ;

                // From here on every table name is built from this prefix, for example
                // JSPACES_7_XTN_TABLE for space number 7.
                m_Prefix = "JSPACES_"+this.spaceNumber+"_" ;

                // Base tables every warm start needs. If any one is absent, init aborts with
                // WarmInitFailedException before the directory is read.
                tableNamesTobeChecked.add(m_Prefix + "XTN_TABLE");
                tableNamesTobeChecked.add(m_Prefix + "CLASS_TYPE_TABLE") ;
                tableNamesTobeChecked.add(m_Prefix+m_constantStatements.classNameOfNotifyNullTemplates);
                tableNamesTobeChecked.add(m_Prefix + "CLASS_NUMBER");
                tableNamesTobeChecked.add(m_Prefix + "SA_DIRECTORY") ;
                tableNamesTobeChecked.add(m_Prefix + "FIELDS_NAMES");
                tableNamesTobeChecked.add(m_Prefix + "CLASSES_UNDER_XTN") ;
                tableNamesTobeChecked.add(m_Prefix + "LOG_POSITION") ;
                // The redo tables are required up front only when redoEnabled is false, because
                // with it true they are created below if absent.
                if(replPolicy != null && !redoEnabled)
                {
                    tableNamesTobeChecked.add(m_Prefix + "REDO_CONFIRM")  ;
                    tableNamesTobeChecked.add(m_Prefix + "REDO_LOG")  ;
                }


                for(int i = 0 ; i < tableNamesTobeChecked.size() ; i++)
                {

                    String tableName = (String)tableNamesTobeChecked.get(i) ;
                    // Table names are matched only in all upper or all lower case, because
                    // databases report unquoted names in one of those forms. A mixed-case entry
                    // from loadTypesAndTables never matches, so the table counts as missing.
                    if(!existingTables.contains(tableName.toUpperCase()) && !existingTables.contains(tableName.toLowerCase()))
                    {
                        throw new WarmInitFailedException(tableName + " table does not exist ! ") ;
                    }
                }


                // Any failure while reloading state below is rethrown as RecoveryFailedException.
                try
                {
                    //load directory
                    loadDirectory(conn);

                    // Rebuilds m_ClassesUnderXtnHash from CLASSES_UNDER_XTN, so commit and
                    // rollback of transactions left open before the restart still find their
                    // classes.
                    loadClassesUnderXtn(conn);

                    // Every per-class table listed in SA_DIRECTORY must exist, compared in upper
                    // and lower case like the base tables.
                    Enumeration enumeration = m_DirectoryHash.elements() ;

                    while(enumeration.hasMoreElements())
                    {
                        ColumnInfo columInfo = (ColumnInfo)enumeration.nextElement() ;
                        String tableName = columInfo.tableName ;
                        if(!existingTables.contains(tableName.toUpperCase()) && !existingTables.contains(tableName.toLowerCase()))
                        {
                            throw new RecoveryFailedException(tableName + " does not exist ! ") ;
                        }

                    }

                    // LOG_POSITION must hold a row because updateLogPosition only updates and
                    // never inserts; cold init inserts that row.
                    insertToLogPositionTable = conn.prepareStatement("SELECT * FROM "+m_Prefix + "LOG_POSITION ");
                    rsLogPosition = insertToLogPositionTable.executeQuery() ;

                    if(!rsLogPosition.next())
                    {
                        throw new RecoveryFailedException("Warm start and log position table is empty ! ") ;
                    }

                    rsLogPosition.close();
                    rsLogPosition = null ;

                    insertToLogPositionTable.close() ;
                    insertToLogPositionTable = null ;

                    if (replPolicy != null)
                    {
                        if (redoEnabled)
                        {
                            //creating REDO_CONFIRMATION_LOG table if not exists
                            createTableIfNeeded(conn,existingTables,m_Prefix + "REDO_CONFIRM",m_constantStatements.createRedoConfirmTable,initMode) ;

                            //creating REDO_LOG table if not exists
                            createTableIfNeeded(conn,existingTables,m_Prefix + "REDO_LOG",m_constantStatements.createRedoLogTable,initMode) ;
                        }

                        //retrieve the highest redo key from the redo log
                        selectFromRedoLogMax = conn.prepareStatement(
                                "SELECT MAX(REDO_KEY) FROM " + m_Prefix + "REDO_LOG ");
                        // MAX(REDO_KEY) restores lastCleanupTime, so new redo keys continue after
                        // the highest stored one. On an empty log MAX yields SQL NULL and getLong
                        // returns 0.
                        rs2 = selectFromRedoLogMax.executeQuery();
                        if (rs2.next()) {
                            //warm init = set lastCleanupTime from DB
                            lastCleanupTime = rs2.getLong(1);
                        }

                        //load confirmation table
                        selectFromRedoConfirm = conn.prepareStatement(
                                "SELECT * FROM " + m_Prefix + "REDO_CONFIRM ");

                        rsRedoConfirmation = selectFromRedoConfirm.executeQuery();

                        //clean redo log from non replication members
                        boolean firstConfirmation = true ;

                        Vector toBeDeletedConfirmers = new Vector() ;
                        // Each confirmation row is either queued for deletion, when redoEnabled
                        // and its member is neither in the group nor this member, or loaded into
                        // redoConfirmations. lastDeletedRedoKey ends as the lowest
                        // LAST_K_CONFIRMED loaded, so rows confirming 40 and 25 give 25.
                        while (rsRedoConfirmation.next())
                        {
                            String memberName = rsRedoConfirmation.getString(
                                    "NODE_ID");
                            long lastKey = rsRedoConfirmation.getLong(
                                    "LAST_K_PROCESSED");
                            long lastConfirmedKey = rsRedoConfirmation.getLong(
                                    "LAST_K_CONFIRMED") ;


                            if(redoEnabled && !replPolicy.m_ReplicationGroupMembersNames.contains(memberName)
                                    && !memberName.equals(replPolicy.m_OwnMemberName) )
                            {
                                //delete its row from the confirm table
                                toBeDeletedConfirmers.add(memberName) ;
                            }
                            else
                            {
                                // set record to memory
                                redoConfirmations.put(memberName,
                                        new
                                        RedoConfirmation(memberName,
                                                lastKey ,
                                                lastConfirmedKey));

                                if (firstConfirmation)
                                {
                                    lastDeletedRedoKey = lastConfirmedKey ;
                                    firstConfirmation = false ;
                                }
                                else
                                {
                                    if(lastDeletedRedoKey > lastConfirmedKey)
                                        lastDeletedRedoKey = lastConfirmedKey ;

                                }

                            }


                        }


                        //close redoConfirmationResult set
                        if(rsRedoConfirmation != null)
                        {
                            rsRedoConfirmation.close() ;
                            rsRedoConfirmation = null ;
                        }

                        //close redoConfirmation statement
                        if(selectFromRedoConfirm != null)
                        {
                            selectFromRedoConfirm.close() ;
                            selectFromRedoConfirm = null ;
                        }


                        // The stale rows are deleted only after the result set was closed, with
                        // one DELETE execution per queued member name.
                        if(!toBeDeletedConfirmers.isEmpty())
                        {
                            //create delete prepared statement
                            selectFromRedoConfirm =
                                    conn.prepareStatement(
                                            "DELETE FROM " + m_Prefix +
                                            m_constantStatements.deleteFromConfirmTable);

                            for(int ii=0 ; ii<toBeDeletedConfirmers.size() ; ii++)
                            {
                                String memberName = (String)toBeDeletedConfirmers.get(ii) ;
                                selectFromRedoConfirm.setString(1, memberName);
                                selectFromRedoConfirm.executeUpdate() ;
                            }


                            //close toBeDeletedConfirmers's prepared statement
                            if(selectFromRedoConfirm != null)
                            {
                                selectFromRedoConfirm.close() ;
                                selectFromRedoConfirm = null ;
                            }

                        }





                        // Each group member other than this one that has no confirmation row gets
                        // a row with both keys 0. Because such a member has confirmed nothing,
                        // lastDeletedRedoKey drops to 0. With redoEnabled false, a member without
                        // a row fails recovery instead.
                        String insertToConfirmSql = "INSERT INTO " + m_Prefix +
                                m_constantStatements.insertToConfirmTable;
                        Iterator it = replPolicy.
                                m_ReplicationGroupMembersNames.
                                iterator();

                        while (it.hasNext())
                        {
                            String targetMemberName = (String)it.next();

                            if (!targetMemberName.equals(replPolicy.m_OwnMemberName))
                            {
                                if(redoConfirmations.containsKey(targetMemberName))
                                    continue ;

                                if (redoEnabled)
                                {
                                    if(selectFromRedoConfirm == null)
                                        selectFromRedoConfirm = conn.prepareStatement(insertToConfirmSql);



                                    selectFromRedoConfirm.setString(1, targetMemberName);
                                    selectFromRedoConfirm.setLong(2, 0L);
                                    selectFromRedoConfirm.setLong(3, 0L);

                                    selectFromRedoConfirm.executeUpdate();

                                    redoConfirmations.put(targetMemberName,
                                            new
                                            RedoConfirmation(targetMemberName, 0L, 0L));
                                    lastDeletedRedoKey = 0L;
                                }

                                else
                                {
                                    throw new RecoveryFailedException(
                                            targetMemberName +
                                            " does not exist in confirmations table! ");
                                }

                            }
                        }

                        //cleanup the log
                        if (lastCleanupTime > 1)
                        {
                            // Runs only when the log's highest key is above 1, so an empty or
                            // one-record log is left as it is.
                            fillRedoLogGaps(conn);
                        }

                        //register transmission policies for the other members
                        it = replPolicy.m_ReplicationGroupMembersNames.
                                iterator();

                        // leftMembers first gets a default transmission policy for each other
                        // member. The own description's policies then override them, removing a
                        // target whose transmission is disabled and replacing the default for the
                        // rest; policies with another source, or with this member as target, are
                        // ignored.
                        while (it.hasNext())
                        {
                            String memberName = (String)it.next();
                            if (!memberName.equals(replPolicy.m_OwnMemberName))
                            {
                                leftMembers.put(memberName,
                                        new ReplicationTransmissionPolicy(
                                        replPolicy.m_OwnMemberName, memberName));
                            }
                        }
                        if (replDescription.replTransmissionPolicies !=
                                null)
                        {
                            for (int i = 0;
                                 i <
                                 replDescription.replTransmissionPolicies.
                                 size(); i++)
                            {
                                ReplicationTransmissionPolicy policy =
                                        replDescription.
                                        replTransmissionPolicies.
                                        get(i);
                                if (policy.m_SourceSpace.equals(
                                        replPolicy.
                                        m_OwnMemberName) &&
                                        !policy.m_TargetSpace.equals(
                                        replPolicy.
                                        m_OwnMemberName))
                                {
                                    if (policy.m_DisableTransmission)
                                    {
                                        leftMembers.remove(policy.
                                                m_TargetSpace);
                                    }
                                    else
                                    {
                                        leftMembers.put(policy.
                                                m_TargetSpace, policy);
                                    }
                                }
                            }
                        }
                    }

                    // Without replication, mode 3 makes createTableIfNeeded drop REDO_CONFIRM and
                    // REDO_LOG if present and create nothing.
                    if(replPolicy == null)
                    {
                        createTableIfNeeded(conn,existingTables,m_Prefix + "REDO_CONFIRM",m_constantStatements.createRedoConfirmTable,3) ;
                        createTableIfNeeded(conn,existingTables,m_Prefix + "REDO_LOG",m_constantStatements.createRedoLogTable,3 ) ;
                    }

                }
                catch (Exception ex)
                {
                    throw new RecoveryFailedException(ex.getMessage(), ex);
                }
            }
            else
            {

                // Cold init (mode 1) or destroy (mode 3): the space is registered if needed and
                // every table it owns is dropped; cold init then recreates the base tables empty.
                if (logger.isLoggable(Level.INFO))
                {
                    if (initMode == 1)
                        logger.info("*************   PERFORMS COLD INIT  ************* " + this.m_spaceName);
                    else
                        logger.info("*************   PERFORMS DESTROY    ************* " + this.m_spaceName);
                }

                //parameter required by the insertToJspaceNamesTable prepared statement
                int spaceNumber = 0 ;
                // This local shadows the spaceNumber field and stays 0 unless a new number is
                // allocated below.
                statement = conn.createStatement() ;


                // The shared sequences table is created once per database and seeded with 1, so
                // the first space registered gets number 1.
                if(!existingTables.contains("JSPACES_SEQUENCES") && !existingTables.contains("jspaces_sequences") )
                {
                    statement.executeUpdate(m_constantStatements.createSpaceSequencesTable+tableSuffix);
                    //we must initialize the space sequences table
                    insertToJSPACES_1_0_NAMES = conn.prepareStatement(m_constantStatements.insertToSpaceSequencesTable);
                    insertToJSPACES_1_0_NAMES.setInt(1, 1);
                    insertToJSPACES_1_0_NAMES.executeUpdate();
                }

                try
                {
                    // When no names table exists yet, init allocates a number, creates the table,
                    // inserts this space's row, and reads the prefix back from the stored row.
                    if( !existingTables.contains("JSPACES_1_0_NAMES") && !existingTables.contains("jspaces_1_0_names") )
                    {
                        spaceNumber = nextSequenceNumber(conn );
                        jspaces_1_0_names = conn.createStatement() ;
                        jspaces_1_0_names.executeUpdate(m_constantStatements.createJspaceNamesTable+tableSuffix);
                        saveJspaceNames(conn, m_Engine.space.serializationType, false, spaceNumber);

                        this.m_Prefix = "JSPACES_"+getSpaceNumber(conn) + "_" ;
                    }
                    else
                    {
                        try
                        {
                            // When the names table exists, init reuses this space's registered
                            // number and rewrites its serialization mode. If there is no row,
                            // getSpaceNumber throws SQLException and the catch below allocates a
                            // new number and registers it, deleting any old row first.
                            this.m_Prefix = "JSPACES_"+getSpaceNumber(conn) + "_" ;

                            updateSerMode(conn,m_Engine.space.serializationType);
                        }
                        catch(SQLException sqle)
                        {
                            spaceNumber = nextSequenceNumber(conn);

                            saveJspaceNames(conn, m_Engine.space.serializationType, true, spaceNumber);

                            this.m_Prefix = "JSPACES_"+getSpaceNumber(conn) + "_" ;

                            if (logger.isLoggable(Level.FINE)) logger.fine("New record inserted to JSPACES_1_0_NAMES table");
                        }

                    }
                }
                catch (SQLException e)
                {
                    // Another user may create JSPACES_1_0_NAMES between the metadata check and
                    // CREATE TABLE. In that case the space is registered with the number already
                    // allocated, after deleting any row for this container and space.
                    if(e.getErrorCode() == m_constantStatements.TABLE_ALREADY_EXISTS)
                    {

                        if (logger.isLoggable(Level.INFO)) logger.info("Table jspaces_1_0_names was created by a different user ");
                        saveJspaceNames(conn, m_Engine.space.serializationType, true, spaceNumber);

                        this.m_Prefix = "JSPACES_"+getSpaceNumber(conn) + "_" ;

                        if (logger.isLoggable(Level.INFO)) logger.info("New record inserted to JSPACES_1_0_NAMES table");

                    }
                    else
                    {
                        throw new SQLException(e.toString());
                    }
                }

                directoryStatement = conn.createStatement();

                String SA_DirectoryName = m_Prefix + "SA_DIRECTORY" ;
                // On cold init or destroy, every table listed in the old directory is passed to
                // dropTable before the fixed tables are created. Reading uses
                // "statement" and cleanup uses "directoryStatement". Running another statement on
                // the same Statement would close directoryRs while it is still being read.
                if(existingTables.contains(SA_DirectoryName.toUpperCase()) || existingTables.contains(SA_DirectoryName.toLowerCase()))
                {
                    //load the directory if exists in order to delete all the tables represented in it
                    //including the table indicated by the directory

                    ResultSet directoryRs = statement.executeQuery(" SELECT TABLE_NAME FROM "+this.m_Prefix+"SA_DIRECTORY");

                    // All names are read into a list before any DROP runs, so the directory result
                    // set is fully consumed first; dropTable then ignores a listed table that no
                    // longer exists.
                    if(directoryRs.next())
                    {
                        Vector tables = new Vector() ;
                        tables.add(directoryRs.getString(1)) ;
                        while(directoryRs.next())
                        {
                            tables.add(directoryRs.getString(1)) ;
                        }

                        for(int i = 0 ; i < tables.size() ; i++)
                        {
                            String tableName = (String)tables.get(i) ;
                            dropTable(tableName , directoryStatement , initMode) ;
                        }
                    }

                    else
                    {
                        if (logger.isLoggable(Level.FINE)) logger.fine("Cold Init : SA_Directory table does not contain rows");
                    }
                }

                //creating SA_DIRECTORY table if not exists
                createTableIfNeeded(conn,existingTables,m_Prefix + "SA_DIRECTORY",m_constantStatements.createSADirectory,initMode) ;

                //creating CLASSES_UNDER_XTN table if not exists
                createTableIfNeeded(conn,existingTables,m_Prefix + "CLASSES_UNDER_XTN",m_constantStatements.createClassesUnderXtn,initMode) ;

                //create table "CLASS_TYPE" if not exist
                createTableIfNeeded(conn,existingTables,m_Prefix+"CLASS_TYPE_TABLE",m_constantStatements.createclassTypeTable,initMode) ;


                //creates Xtn table
                createTableIfNeeded(conn,existingTables,m_Prefix+"XTN_TABLE",m_constantStatements.createTransactionTable,initMode) ;


                //creates notify templates table
                createTableIfNeeded(conn,existingTables,m_Prefix+
                        m_constantStatements.classNameOfNotifyNullTemplates,
                        m_constantStatements.createNotifyNullTemplatesTable,
                        initMode) ;

                //create CLASS_NUMBER table
                createTableIfNeeded(conn,existingTables,m_Prefix+"CLASS_NUMBER",m_constantStatements.createClassNumberTable,initMode) ;

                //creating FIELD_NAMES table
                createTableIfNeeded(conn,existingTables,m_Prefix + "FIELDS_NAMES",m_constantStatements.createFieldsNamesTable,initMode) ;

                //creating LOG_POSITION table
                createTableIfNeeded(conn,existingTables,m_Prefix + "LOG_POSITION",m_constantStatements.createLogPositionTable,initMode) ;

                // For the base tables above, mode 1 drops any existing copy and creates it again,
                // while mode 3 only drops. Only cold init seeds LOG_POSITION with a single row
                // whose position is NULL, which getLogFilePosition returns as null.
                if(initMode == 1)
                {
                    // insert an empty row into the LOG POSITION TABLE.
                    insertToLogPositionTable = conn.prepareStatement(
                            "INSERT INTO " +
                            m_Prefix + m_constantStatements.insertToLogPositionTable);

                    insertToLogPositionTable.setNull(1, Types.VARCHAR);

                    insertToLogPositionTable.executeUpdate();

                    insertToLogPositionTable.close() ;
                    insertToLogPositionTable = null ;
                }

                // With replication the redo tables follow the same drop-and-create rules. Only
                // cold init writes a confirmation row with keys 0 for each other group member and
                // mirrors it in redoConfirmations.
                if (replPolicy != null)
                {

                    //creating REDO_CONFIRMATION_LOG table if not exists
                    createTableIfNeeded(conn,existingTables,m_Prefix + "REDO_CONFIRM",m_constantStatements.createRedoConfirmTable,initMode) ;

                    //creating REDO_LOG table if not exists
                    createTableIfNeeded(conn,existingTables,m_Prefix + "REDO_LOG",m_constantStatements.createRedoLogTable,initMode ) ;

                    if(initMode == 1)
                    {
                        //initialize confirmation table
                        selectFromRedoConfirm = conn.prepareStatement
                                                ("INSERT INTO " + m_Prefix +
                                                 m_constantStatements.insertToConfirmTable);


                        Iterator it = replPolicy.
                                m_ReplicationGroupMembersNames.
                                iterator();
                        while (it.hasNext())
                        {
                            String memberName = (String)it.next();
                            if (!memberName.equals(replPolicy.
                                    m_OwnMemberName))
                            {
                                selectFromRedoConfirm.setString(1, memberName);
                                selectFromRedoConfirm.setLong(2, 0L);
                                selectFromRedoConfirm.setLong(3, 0L);
                                selectFromRedoConfirm.executeUpdate();

                                redoConfirmations.put(memberName, new
                                        RedoConfirmation(memberName, 0L, 0L));
                            }
                        }

                        //register transmission policies for the other members
                        it = replPolicy.m_ReplicationGroupMembersNames.
                                iterator();

                        while (it.hasNext())
                        {
                            String memberName = (String)it.next();
                            if (!memberName.equals(replPolicy.m_OwnMemberName))
                            {
                                leftMembers.put(memberName,
                                        new ReplicationTransmissionPolicy(
                                                replPolicy.m_OwnMemberName, memberName));
                            }
                        }

                        if (replDescription.replTransmissionPolicies !=
                                null)
                        {
                            for (int i = 0;
                                 i <
                                 replDescription.replTransmissionPolicies.
                                 size(); i++)
                            {

                                ReplicationTransmissionPolicy policy =
                                        replDescription.
                                        replTransmissionPolicies.
                                        get(i);

                                if (policy.m_SourceSpace.equals(
                                        replPolicy.m_OwnMemberName) &&
                                        !policy.m_TargetSpace.equals(
                                        replPolicy.
                                        m_OwnMemberName))
                                {
                                    if (policy.m_DisableTransmission)
                                    {
                                        leftMembers.remove(policy.
                                               m_TargetSpace);
                                    }
                                    else
                                    {
                                        leftMembers.put(policy.
                                                m_TargetSpace, policy);
                                    }
                                }
                            }
                        }
                    }

                } //end of if(replPolicy != null)

                // Without replication, redo tables left from an earlier configuration are dropped
                // and none are created.
                if(replPolicy == null)
                {
                    createTableIfNeeded(conn,existingTables,m_Prefix + "REDO_CONFIRM",m_constantStatements.createRedoConfirmTable,3 ) ;
                    createTableIfNeeded(conn,existingTables,m_Prefix + "REDO_LOG",m_constantStatements.createRedoLogTable,3 ) ;
                }

            } //end of else


            // Here hasReplicationTargets is derived from leftMembers; joinReplicationGroup and
            // leaveReplicationGroup later derive it from readyTargets.
            if (replPolicy != null)
                hasReplicationTargets = !leftMembers.isEmpty();

            // The complex-columns handler is initialized last, after the directory and tables
            // exist, because in mode 2 it receives the complex attributes loaded from the
            // directory.
            if(this.complexColumns != null)
                initComplexColumns(initMode , this.driverClass , this.databaseUrl ,
                              this.userName , this.password);

            //for close connection tracebility
            if (logger.isLoggable(Level.FINE)) logger.fine("Connection in Init method closed");

        }
        catch (ClassNotFoundException ex)
        {
            throw new SAException(ex);
        }
        catch (SQLException ex)
        {
            if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, ex.toString(), ex);
            throw new SAException(ex);
        }
        catch (Exception e)
        {
            // Warm-init and recovery failures are rethrown unchanged, so callers can tell a failed
            // warm start from other errors; anything else is wrapped in SAException.
            if(e instanceof WarmInitFailedException)
                throw (WarmInitFailedException)e;
            else if(e instanceof RecoveryFailedException)
                throw (RecoveryFailedException)e ;
            else
                throw new SAException(e);


        }
        finally
        {
            // Every statement and result set opened in init is closed here, with the init
            // connection last. An SQLException while closing is thrown in place of any earlier
            // exception.
            try
            {
                if(directoryStatement != null)
                {
                    directoryStatement.close() ;
                }

                if(rs != null)
                {
                    rs.close() ;
                }

                if(rs2 != null)
                {
                    rs2.close() ;
                }

                if(rsRedoConfirmation != null)
                {
                    rsRedoConfirmation.close() ;
                }

                if(rsLogPosition != null)
                {
                    rsLogPosition.close() ;
                }

                if(statement != null)
                {
                    statement.close() ;
                }

                if(columnNamesStatement != null)
                {
                    columnNamesStatement.close() ;
                }

                if(stm != null)
                {
                    stm.close() ;
                }

                if(statement2!= null)
                {
                    statement2.close() ;
                }

                if(jspaces_1_0_names != null)
                {
                    jspaces_1_0_names.close() ;
                }

                if(stm != null)
                {
                    stm.close() ;
                }

                if(insertToJSPACES_1_0_NAMES != null)
                {
                    insertToJSPACES_1_0_NAMES.close() ;
                }

                if(selectFromRedoConfirm != null)
                {
                    selectFromRedoConfirm.close() ;
                }

                if(selectFromRedoLogMax != null)
                {
                    selectFromRedoLogMax.close() ;
                }

                if(insertToLogPositionTable != null)
                {
                    insertToLogPositionTable.close() ;
                }

                if(conn != null)
                {
                    conn.close() ;
                }
            }
            catch (SQLException e)
            {
                throw new SAException(e);
            }
        }
    }

        /**
         * Reads <resourceLocation>/jdbc.properties into jdbcProperties, copies the connection
         * settings, shutdown command, table suffix and result-set type into fields, and then
         * creates and initializes the LOB handler. An absent resource throws
         * FileNotFoundException, which is an IOException and is therefore caught and wrapped in
         * SAException.
         */
        private void loadConfiguration(String resourceLocation) throws Exception
       {
                jdbcProperties = new Properties();
                InputStream is = null;
                try {
                        String configResourceName = resourceLocation + "/"
                                        + "jdbc.properties";
                        is = ResourceLoader.getResourceStream(configResourceName);
                        if (is == null) {
                                throw new FileNotFoundException("Failed to find resource: "
                                                + configResourceName);
                        }

                        jdbcProperties.load(is);
                } catch (IOException e) {
                        throw new SAException(e);
                }

                driverClass = jdbcProperties.getProperty("driverClass");
                databaseUrl = jdbcProperties.getProperty("connectionUrl");
                userName = jdbcProperties.getProperty("userName");
                password = jdbcProperties.getProperty("password");

                shutDownSqlCommand = jdbcProperties.getProperty("shutDownSqlCommand");

                // suffix may be null or "" ==> tableSuffix is " "
                String cas = jdbcProperties.getProperty("creationAppendString");
                // Example: creationAppendString TABLESPACE T1 gives a tableSuffix of a space
                // followed by TABLESPACE T1, and an absent or empty property gives a single space,
                // so the suffix can be appended directly after a closing parenthesis.
                tableSuffix = " ";
                if ((cas != null) && (!cas.equals("")))
                        tableSuffix = " " + cas;
                
                // result-set-type: Forward, Insensitive or Sensitive
                String strRSType = jdbcProperties.getProperty("rstype");
                resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE; // code 1004
                if (strRSType != null) {
                        if (strRSType.equalsIgnoreCase("F")) // forward-only
                                resultSetType = ResultSet.TYPE_FORWARD_ONLY; // 1003
                        else if (strRSType.equalsIgnoreCase("I")) // insensitive
                                resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE; // 1004
                        else if (strRSType.equalsIgnoreCase("S")) // sensitive
                                resultSetType = ResultSet.TYPE_SCROLL_SENSITIVE; // 1005
                }
                
                // LOB classname
                Class defaultHandlerClass = BlobHandler.class;
                // The LOB handler class defaults to BlobHandler. It is created through its
                // no-argument constructor and initialized before any table work, because
                // setTypedParameter uses it for every object field.
                String clsName  = jdbcProperties.getProperty("lobHandlerClass", defaultHandlerClass.getName());
                Class cls = ClassLoaderUtil.loadClass(clsName);
                lobHandler = (ILobHandler) cls.newInstance();
                lobHandler.init();
              }
    
    /**
     * Runs the complex-columns handler's init with this adapter, the configured parameter, the
     * init mode, the collected attributes, the type map, container and space names and the
     * statement constants. The class names it returns are recorded in complexClassNames.
     */
    private void  initComplexColumns(int truncateReloadRecover,
                                   String driverClass,
                                   String databaseUrl,
                                   String userName,
                                   String password) 
    throws SQLException, SAException 
    {
        ComplexColumnAttributes[] proxyRegisterArgs = null;
                
        // collect the complex attributes of the cached types
        Vector proxiesToRegister = new Vector();
        // Complex attributes are collected only in mode 2, and only for types whose anyComplexColumns
        // flag is set. In every other case the handler receives null rather than an empty array.
        if (truncateReloadRecover == 2) {
            Enumeration cacheEntries = m_DirectoryHash.elements();
            while (cacheEntries.hasMoreElements()) {
                ColumnInfo td = (ColumnInfo)cacheEntries.nextElement();
                if (td.anyComplexColumns) {
                    for (int i = 0; i < td.complexAttributes.length; i++) {
                        if (td.complexAttributes[i] != null) 
                            proxiesToRegister.add(td.complexAttributes[i]);
                    }
                }
            }            
        }
        
        // if there were any, pass them to the handler
        if (proxiesToRegister.size() > 0) {
            // The collected attributes are copied into an array in the directory's enumeration
            // order.
            int regCount = proxiesToRegister.size();
            proxyRegisterArgs = new ComplexColumnAttributes[regCount];
            for (int i = 0; i < regCount; i++) {
                proxyRegisterArgs[i] = (ComplexColumnAttributes)proxiesToRegister.get(i);
            }
        }
        
        // init handler
        String[] sa = complexColumns.init(this, complexHandlerParam, truncateReloadRecover, proxyRegisterArgs, m_JDBCToDB, 
                                          m_containerId, m_spaceName, m_constantStatements); 
        // A null or empty class list from the handler counts as a failed configuration.
        if (sa == null) {
            throw new SAException("complex columns hook "+complexHandlerClass+" init method returned no classes");
        }
                
        if (sa.length == 0) {
            throw new SAException("complex columns hook "+complexHandlerClass+" init method returned no classes");
        }
                
        complexClassNames = new HashMap();
        for (int i = 0; i < sa.length; i++) {
            complexClassNames.put(sa[i],sa[i]);
            if (sa[i].equals("java.lang.Object"))
                hasObjectClass = true;
        }
    }


    /**
     ******************************************************************************
     * The shutdown method closes the complex columns handler, if any, and then
     * opens a connection using the configured shut-down SQL command, if one is
     * set.
     */
    public void shutDown() throws SAException {

        Connection connection = null;

        try {
	        // The complex-columns handler is closed first, even when no database shutdown command
	        // is configured.
	        if (complexColumns != null)
	            complexColumns.close();
            
            if (shutDownSqlCommand == null) // no DB shut-down command
                return;
            else if (shutDownSqlCommand.equals("")) // no DB shut-down command
                return;
            
            // The shutdown command is passed as the connection URL, so the command runs by opening
            // a connection with it. That connection is closed in finally and any close error is
            // ignored.
            connection = getConnection(shutDownSqlCommand, userName, password);

        } catch (Exception ex) {
            throw new SAException(ex);
        } finally {
            try {
                if (connection != null)
                    connection.close();
            } catch (Exception e) { }
        }
    }

    /**
     ******************************************************************************
     * The dropTable method generates a "DROP TABLE" SQL statement and sends it
     * to the database server. Note, that the database may generate an exception
     * indicating that it cannot drop the table because it does not exist.
     * 
     * @param tableName
     *            Contains the table name to be dropped.
     * @param statement
     *            Contains Connection's statement.
     */
    private void  dropTable(String tableName, Statement statement, int truncateReloadRecover) 
    throws SQLException 
    {
        try {
            statement.executeUpdate(("DROP TABLE " + tableName));
            
            if ( logger.isLoggable(Level.FINE) ) {
                logger.fine("Table " + tableName + " was just deleted ");
            }
        }

        catch (SQLException e) {
        	// Only the vendor error code held in TABLE_DOES_NOT_EXIST counts as success, which
        	// lets cold init drop directory tables that are already gone. Any other error is
        	// rethrown as a new SQLException with the first one as cause.
        	if ( e.getErrorCode() == m_constantStatements.TABLE_DOES_NOT_EXIST) {                                    
                if ( logger.isLoggable(Level.INFO) ) {               
                	logger.info("Table " + tableName + "is already deleted ");
                }
            } else {
                	SQLException e2 = new SQLException(e.getMessage());
                	e2.initCause(e);
                	throw e2;
            }
        }
    }
    
    
    /**
     ******************************************************************************
     * The loadTypesAndTables method retrieves DB specific types and loads them
     * into the m_JDBCToDB HashMap.
     * 
     * @param con
     *            Contains the database connection
     * @param secondaryCfgDir
     *            Contains the directory of the types configuration file
     */
     private Vector loadTypesAndTables(Connection con, String secondaryCfgDir) 
     throws SQLException, SAException 
     {
        ResultSet rs  = null;
        ResultSet rs2 = null;
        Vector tableList = new Vector();
        String type;
        String typeName;
        String fixedString   = "IndexedString"; 

        try {
        
            // The database product name and identifier quote come from the metadata of the init
            // connection.
            DatabaseMetaData dbMetaData = con.getMetaData();
            dbProductName = dbMetaData.getDatabaseProductName();
           
            identifierQuote = (dbMetaData.getIdentifierQuoteString() == null) ? 
                              identifierQuote: dbMetaData.getIdentifierQuoteString();
         
            // Get a list of  types and changing java type
            // with Database type.
            rs = dbMetaData.getTypeInfo();
            
            Integer t;
     
            // From the driver's type list, the first TYPE_NAME seen for each DATA_TYPE code is
            // kept, so a driver listing several names for one code maps it to the first.
            while(rs.next()){
                type = rs.getString("DATA_TYPE");
                t = Integer.valueOf(Integer.parseInt(type));
                if(!m_JDBCToDB.containsKey(t)){
                    typeName = rs.getString("TYPE_NAME");
                    m_JDBCToDB.put(t, typeName);
                }
            }
         
            Properties props = new Properties();
            InputStream fis = null;
            try{
                // types.properties overrides the driver mapping. Its keys are Java class names
                // such as java.lang.String and its values are database type names.
                fis = ResourceLoader.getResourceStream(secondaryCfgDir + '/' + "types.properties");
                props.load(fis);
            }
            catch(IOException e){
                throw new SAException(e);
            }

            Enumeration propNames = props.propertyNames();
            while(propNames.hasMoreElements()){
                type = (String) propNames.nextElement();
                String delimitedTypeName = props.getProperty(type);
                // These keys are settings rather than type overrides, and an empty value means
                // "keep the driver's type name". Every other key is looked up in
                // JdbcRowMapper.sqlTypes and replaces the driver mapping.
                if (type.equals(fixedString) ||
                    type.equals("IndexNameLength")    ||
                    type.equals("TableNameLength")  ||
                    type.equals("ColumnNameLength") ||
                    type.equals("ComplexColumnsHandlerClass") ||
                    type.equals("ComplexColumnsHandlerParam") ||
                    delimitedTypeName.equals("")) {
                        continue;
                    }
                // The Java class name becomes its JDBC code through JdbcRowMapper.sqlTypes, and
                // the configured name replaces that code's entry in m_JDBCToDB.
                t = (Integer)JdbcRowMapper.sqlTypes.get(type);
             
                // change JDBC type definition with database
                // definition type
                typeName = (String)m_JDBCToDB.get(t);
             
                m_JDBCToDB.put(t, delimitedTypeName);
            }
            
            // list the existing JSPACES tables
            String[] types = { "TABLE" };
            // Tables are listed by the JSPACES prefix in upper case first. The lower-case pattern
            // is tried only if none are found, for databases that store unquoted names in lower
            // case. init checks this list with toUpperCase and toLowerCase.
            rs2 = dbMetaData.getTables(null, null, "JSPACES%", types);
            while (rs2.next()) {
                tableList.add(rs2.getString("TABLE_NAME"));
            }
            
            if (tableList.size() == 0) {
                // try lower-case
                rs2 = dbMetaData.getTables(null, null, "jspaces%", types);
                while (rs2.next()) {
                    tableList.add(rs2.getString("TABLE_NAME"));
                }
            }
             
            // JDBC reports 0 when a limit is unknown. Any non-positive value becomes
            // Integer.MAX_VALUE, so the length checks never cut a name in that case.
            tableMaxLength = dbMetaData.getMaxTableNameLength();
            columnMaxLength = dbMetaData.getMaxColumnNameLength();
            
            if (tableMaxLength <= 0) 
                tableMaxLength = Integer.MAX_VALUE;
            if (columnMaxLength <= 0) 
                columnMaxLength = Integer.MAX_VALUE;
 
            // binary and longBinary are read directly from the properties and passed to
            // ConstantStatements as database type names.
            binarySqlType = props.getProperty("binary");
            longBinarySqlType = props.getProperty("longBinary");
            
            // stringSqlType takes the IndexedString type name and falls back to the java.lang.String
            // mapping when that is unset or empty.
            stringSqlType = props.getProperty(fixedString);
            if (stringSqlType == null) 
                stringSqlType = ""; 
            if (stringSqlType.equals("")) 
                stringSqlType = props.getProperty("java.lang.String");
             
            String numStr;
            
            if (tableMaxLength == 0) {
                numStr = props.getProperty("TableNameLength"); 
                if (numStr != null) {
                    if (!numStr.equals("")) {
                        int x = 0;
                        try {
                            x = Integer.parseInt(numStr);  // throws NumberFormatException
                            if (x > 0) tableMaxLength = x;
                        } catch (Exception e) {
                            // not a number: keep the current value
                        }
                    }
                }
            }
            
            if (columnMaxLength == 0) {
                numStr = props.getProperty("ColumnNameLength");
                if (numStr != null) {
                    if (!numStr.equals("")) {
                        int x = 0;
                        try {
                            x = Integer.parseInt(numStr);
                            if (x > 0)  columnMaxLength = x;
                        } catch (Exception e) {
                            // not a number: keep the current value
                        }
                    }
                }
            }
            // IndexNameLength has no driver fallback. An unset, empty, non-numeric or non-positive
            // value leaves indexMaxLength at 0, and createIndexes and createFifoIndex then use the
            // column name limit.
            numStr = props.getProperty("IndexNameLength");
            if (numStr != null) {
                if (!numStr.equals("")) {
                    int x = 0;
                    try {
                        x = Integer.parseInt(numStr);
                        if (x > 0)  indexMaxLength = x;
                    } catch (Exception e) {
                        // not a number: keep the current value
                    }
                }
            }
			
	        // if configured, create the complex columns handler
	        complexHandlerClass = props.getProperty("ComplexColumnsHandlerClass");
	        // The complex-columns handler is only instantiated here; initComplexColumns calls its
	        // init after init has prepared the tables. A failure to load or instantiate it aborts
	        // init.
	        if (complexHandlerClass != null && !complexHandlerClass.equals("")) {
	            // get optional init-params
	            complexHandlerParam = props.getProperty("ComplexColumnsHandlerParam");
	            try {
	                Class cls = ClassLoaderUtil.loadClass(complexHandlerClass);
	                complexColumns = (IComplexColumns) cls.newInstance();
	            } catch (Exception e) {
	                if ( logger.isLoggable(Level.SEVERE) ) {
	                    logger.log(Level.SEVERE, "Failed to realize complex-columns " +  
                                complexHandlerClass + ": newInstance() aborted", e);
	                }
	                throw new SAException("Failed to realize complex-cols handler " +  
                            complexHandlerClass + ": " + "newInstance() aborted", e);
	            }
	        }
            
            return tableList;
            
        } finally {
            
            if (rs != null) 
                rs.close();
            if (rs2 != null) 
                rs2.close();
        }
    }


    /**
     ******************************************************************************
     * The nextSequenceNumber method used to obtain a number from the database
     * SPACE_NUMBER table and increment it in it, so next bulk of requests can
     * obtain the next SPACE_NUMBER value. If another update interfered, it
     * sleeps a random time and tries again.
     * 
     * @param con
     *            Contains the database connection
     */
    private int nextSequenceNumber(Connection con) throws SQLException {
        // Allocates a space number without locking the row. It reads SPACE_NUMBER, increments it
        // in the table and reads it again; if the second read is exactly one more than the first,
        // the first value belongs to this caller. Otherwise another process incremented in
        // between, and the loop sleeps and tries again. Example: read 5, update, read 6 returns 5;
        // read 5, update, read 7 retries.
        ResultSet  rs = null;
        int currentSpaceNumber;
        Statement select = null;
        Statement st = null;

        try {
            select = con.createStatement();
            st     = con.createStatement();

            for (;;) {

                rs = select.executeQuery("SELECT SPACE_NUMBER FROM JSPACES_SEQUENCES ");
                rs.next();
                currentSpaceNumber = rs.getInt("SPACE_NUMBER");
                rs.close(); rs=null;

                st.executeUpdate("UPDATE JSPACES_SEQUENCES SET SPACE_NUMBER = SPACE_NUMBER + 1 ");

                rs = select.executeQuery("SELECT SPACE_NUMBER FROM JSPACES_SEQUENCES ");
                rs.next();
                int afterUpdateSpaceNumber = rs.getInt("SPACE_NUMBER");

                if (afterUpdateSpaceNumber == (currentSpaceNumber + 1) )  {
                    break;
                }

                if (rs != null) {
                    rs.close();
                    rs = null;
                }

                try {
                    // A random sleep of up to ten seconds spreads out concurrent retries, and an
                    // interrupt ends the allocation with SQLException.
                    Thread.sleep( (long) (Math.random() * 10000) );
                } catch(InterruptedException ie) {
                    throw new SQLException("InterruptedException at getSequenceNumber method");
                }
            } //endof for(;;)

            return currentSpaceNumber;

        } finally {
            if (rs != null)
                rs.close();
            if (select != null)
                select.close();
            if (st != null)
                st.close();
        }
    }
    /**
     ******************************************************************************
     * Retrieve seriazliation mode associated with our space and container.
     * 
     * @param con
     *            Contains the database connection
     */
    private int readSerMode(Connection con) throws SQLException
    {
        // Returns SER_MODE from the JSPACES_1_0_NAMES row for this container and space, which warm
        // init compares with the engine's mode.
        PreparedStatement ps = null;
        ResultSet   rs = null;

        try {
            ps = con.prepareStatement(m_constantStatements.selectJspaceNamesTableSerMode);
            ps.setString(1, m_containerId);
            ps.setString(2, m_spaceName);
            rs = ps.executeQuery();
            rs.next();
            int serialMode = rs.getInt("SER_MODE");
            rs.close(); rs = null;

            return serialMode;
        }
        finally {
            if (rs != null)
                rs.close();
            if (ps != null)
                ps.close();
        }
    }

    /**
     ******************************************************************************
     * Saving seriazliation mode associated with our space and container in the 
     * jspaceNames table.
     * 
     * @param con
     *            Contains the database connection
     * @param serMode
     *            Indicates space serialization mode
     * @param delTable
     *            Whether the existing row is deleted first
     * @param spaceNumber
     *            Contains the space number
     */
    private void saveJspaceNames(Connection con, int serMode, boolean delTable, int spaceNumber)
    throws SQLException
    {
        PreparedStatement ps = null;
        PreparedStatement ds = null;

        try {

            // With delTable set, the existing row for this container and space is removed first,
            // so the insert does not leave two rows for the pair.
            if (delTable) {
                ds = con.prepareStatement(m_constantStatements.deleteJspaceNamesTable);
                ds.setString(1, m_containerId);
                ds.setString(2, m_spaceName);
                ds.executeUpdate();
            }

            // Parameter order is container id, space name, space number, serialization mode.
            ps = con.prepareStatement(m_constantStatements.insertJspaceNamesTable);
            ps.setString(1, m_containerId);
            ps.setString(2, m_spaceName);
            ps.setInt   (3, spaceNumber);
            ps.setInt   (4, serMode);
            ps.executeUpdate();

        }
        finally {

            if (ps != null)
                ps.close();
            if (ds != null)
                ds.close();
        }
    }

    /**
     ******************************************************************************
     * Updating seriazliation mode associated with our space and container in the 
     * jspaceNames table.
     * 
     * @param con
     *            Contains the database connection
     * @param serMode
     *            Indicates space serialization mode
     */
    private void updateSerMode(Connection con, int serMode)
    throws SQLException
    {
        PreparedStatement ps = null;

        try {

            // Rewrites SER_MODE for this container and space, with parameters in the order mode,
            // container id, space name. A cold init or destroy thus records the engine's current
            // mode for the next warm start to check.
            ps = con.prepareStatement(m_constantStatements.updateJspaceNamesTableSerMode);

            ps.setInt   (1, serMode);
            ps.setString(2, m_containerId);
            ps.setString(3, m_spaceName);
            ps.executeUpdate();

        } finally {
            if (ps != null)
                ps.close();
        }
    }

    /**
     ****************************************************************************
     * The createTableIfNeeded method drops an existing table when needed and
     * sends a SQL CREATE TABLE statement to the database.
     * 
     * @param con
     *            Contains the database connection.
     * @param tableList
     *            A list naming all existing tables.
     * @param delimitedTypeName
     *            Contains the table name.
     * @param baseName
     *            Contains the table definition following the prefix.
     */
    private void createTableIfNeeded(Connection con, Vector tableList, 
            String delimitedTypeName, String baseName, int truncateReloadRecover) 
    throws SQLException 
    {
        // Decides by mode. An existing table is kept in mode 2 and dropped in modes 1 and 3, and a
        // table is then created in modes 1 and 2. So mode 1 recreates it empty, mode 2 creates it
        // only if absent, mode 3 only drops, and other modes do nothing. The CREATE statement is
        // m_Prefix plus baseName plus tableSuffix, so baseName carries the rest of the name and
        // the column list.
        Statement st = con.createStatement();
        try {
            // Existence comes from the list built at init, not from a new query, checked in both
            // upper and lower case.
            if ((tableList.contains(delimitedTypeName.toUpperCase()))  ||
                (tableList.contains(delimitedTypeName.toLowerCase()))     ) {
                // TABLE EXISTS
    
                if (truncateReloadRecover == 2) {
                    return;
                }                
                if ((truncateReloadRecover == 3)    ||
                    (truncateReloadRecover == 1)   ) {
                    dropTable(delimitedTypeName, st, truncateReloadRecover);
                }                
            }
            if ((truncateReloadRecover == 1) ||
                (truncateReloadRecover == 2)   ) {
                 
                st.executeUpdate("CREATE TABLE " + m_Prefix + baseName +tableSuffix);
                
                if ( logger.isLoggable(Level.FINE) ) {
                    logger.fine("Table " + delimitedTypeName + " created ");
                }
            }
        } finally {
            if (st != null)
                st.close();
        }
    }

    /**
     ******************************************************************************
     * The fillRedoLogGaps method checks the redo-log record keys up to
     * lastCleanupTime. In case there are any gaps, matching redo-log records
     * are inserted as no-op.
     * 
     * @param  con
     *            Contains the database connection
     */
    private void fillRedoLogGaps(Connection con) throws SQLException {
        // Makes the redo key sequence in the newest stretch of the log contiguous after a warm
        // start, since getSyncPacketsFromRedoLog stops at the first gap it meets.
        PreparedStatement selectLog = null;
        PreparedStatement insertLog = null;
        ResultSet   rs = null;
        int bufferWindow = 50;
        // Only a window of 50 keys below lastCleanupTime is checked. Example: lastCleanupTime 120
        // gives startRow 70 and an upper parameter of 121, while lastCleanupTime 30 gives startRow
        // 1.
        long startRow = lastCleanupTime > bufferWindow ? (lastCleanupTime-bufferWindow) : 1L;
        ArrayList<Long> rowBlanks = new ArrayList<Long>();

        try
        {
            //
            // select the redo-log records in the checked range
            //
            selectLog = con.prepareStatement("SELECT * FROM " + m_Prefix + m_constantStatements.selectFromRedoLogTable);
            selectLog.setLong(1,startRow);
            selectLog.setLong(2,lastCleanupTime+1);
            rs = selectLog.executeQuery();

            //
            //check REDO_KEYs for missing sequential numbers
            //
            long fs = 0;
            long rk = 0;
            // fs holds the previous key and stays 0 until the first row, so no gap is recorded
            // before the first key found. Example: keys 70, 71 and 74 record blanks 72 and 73.
            while (rs.next()) {
                rk = rs.getLong("REDO_KEY");
                if (fs > 0 && (fs + 1) < rk ) {
                    for (long i = fs + 1; i < rk ; i++) {
                        rowBlanks.add(Long.valueOf(i));
                    }
                }
                fs = rk;
            }

            //
            //fill holes recorded
            //
            if (rowBlanks.size() != 0) {
                // Each blank is written as a record with type byte 4, two zero ints, a null
                // VARCHAR, a zero notify type and no packet, so the key sequence becomes contiguous.
                insertLog = con.prepareStatement("INSERT INTO " + m_Prefix + m_constantStatements.insertToRedoLogTable);
                for (int i =0 ; i < rowBlanks.size() ; i++ ) {
                    insertLog.setLong(1,rowBlanks.get(i));
                    insertLog.setByte(2,(byte) 4);
                    insertLog.setInt(3,0);
                    insertLog.setInt(4,0);
                    insertLog.setNull(5,Types.VARCHAR);
                    insertLog.setInt(6,0);
                    insertLog.setNull(7,Types.BINARY);
                    insertLog.executeUpdate();
                } // for rowBlanks
            } // if ( rowBlanks.size != 0 )
          }
        finally
        {
            if (selectLog != null)
                selectLog.close();
            if (insertLog != null)
                insertLog.close();
        }
    }

    /* ==========================[TRANSACTION MANAGEMENT]======================================= */

    /**
     *****************************************************************************
     * The commit method commits the transaction in database, operate a recovery
     * of temporary entries when the anyUpdates
     * parameter is true.
     * 
     * @param tp
     *            Contains XtnData, Connection.
     * @param st
     *            Contains the ServerTransaction that need to be committed.
     * @param positionKey
     *            Contains the redo-log position key to store with the commit, or
     *            null when the call does not come from LogProcessor
     * @param anyUpdates
     *            Contains the transaction's any-updates flag (XtnEntry
     *            m_AnyUpdates); when true the temporary entries are handled too.
     */

    public void commit(ValueHolder tp, ServerTransaction st, String positionKey, boolean anyUpdates)
        throws SAException {
        // Ends a transaction in the database. Rows it marked with lock type 4 or 5 are deleted;
        // with anyUpdates, its rows with lock type 7 whose UID starts with '#' are deleted too;
        // then every remaining row it locked is released by clearing WRITE_XTN_ID and setting lock
        // type 0. The log position, if given, is written in the same database transaction before
        // one commit.
        PreparedStatement preparedDeleteLocks = null;
        PreparedStatement preparedSetXidNull = null;

        try {
            Connection connection = ((ConnectionHolder) (tp.extra)).connection;

            XtnEntry xtnEntry = (XtnEntry) m_XtnHashTable.get(st);
            String UIDStr = xtnEntry.m_UIDStr;

            // m_ClassesUnderXtnHash holds the class keys this transaction touched, filled by
            // registerXtnClass and updateWriteLock. No entry means there are no rows to change,
            // and only the log position is written, in auto-commit mode.
            Vector classUnderXtn = (Vector) m_ClassesUnderXtnHash.get(UIDStr);
            if (classUnderXtn == null) {
                
                if (positionKey != null) {
                    updateLogPosition(tp, positionKey, true);
                }
                return;
            }

            if (classUnderXtn.size() > 0) {
                applyAutoCommit(tp, false);

                // delete locked entries, set restored entries as "committed"
                Enumeration en_classUnderXtn = classUnderXtn.elements();
                while (en_classUnderXtn.hasMoreElements()) {
                    NameIndexKey dk = (NameIndexKey) en_classUnderXtn.nextElement();
                    ColumnInfo td = (ColumnInfo) m_DirectoryHash.get(dk);

                    // delete locked entries
                    String queryActualDelete = " DELETE FROM " + td.tableName
                            + " WHERE WRITE_XTN_ID = ? AND (TYPE_OF_WRITE_LOCK = 4 OR TYPE_OF_WRITE_LOCK = 5)";

                    // disconnect transaction as leasing or locking its
                    // entries
                    String queryActualUpdate = " UPDATE " + td.tableName
                            + " SET WRITE_XTN_ID = NULL, TYPE_OF_WRITE_LOCK = 0 WHERE WRITE_XTN_ID = ? ";

                    // for removal of temporary entries
                    // note, backup prefix is '#'
                    String queryTempDelete = " DELETE FROM " + td.tableName
                            + " WHERE WRITE_XTN_ID = ? AND TYPE_OF_WRITE_LOCK = 7 AND UID_STR LIKE '#%' ";

                    // The deletes must run before the release update, because they find their rows
                    // by WRITE_XTN_ID, which the update sets to NULL.
                    preparedDeleteLocks = connection.prepareStatement(queryActualDelete);
                    preparedDeleteLocks.setString(1, UIDStr);
                    preparedDeleteLocks.executeUpdate();
                    preparedDeleteLocks.close(); preparedDeleteLocks = null;

                    // if the case - delete the temporary entries
                    if (anyUpdates) {
                        // With anyUpdates, the '#'-prefixed rows are the copies prepare kept under
                        // a marked UID; committing drops them and keeps the new rows.
                        preparedDeleteLocks = connection.prepareStatement(queryTempDelete);
                        preparedDeleteLocks.setString(1, UIDStr);

                        preparedDeleteLocks.executeUpdate();
                        preparedDeleteLocks.close(); preparedDeleteLocks = null;
                    }

                    // disconnect xId
                    preparedSetXidNull = connection.prepareStatement(queryActualUpdate);
                    preparedSetXidNull.setString(1, UIDStr);

                    preparedSetXidNull.executeUpdate();
                    preparedSetXidNull.close(); preparedSetXidNull = null;
                } // end while over class under xtn

                if (positionKey != null) {
                    updateLogPosition(tp, positionKey, false);
                }
                // One commit covers every class table and the log position, so the database holds
                // either all of these changes or none of them.
                connection.commit();

            } else { // xtn with zero write-list entries
                // A registered transaction with an empty class list writes only the log position,
                // in auto-commit mode.
                if (positionKey != null) {
                    updateLogPosition(tp, positionKey,true);
                }
            }

        } catch (SQLException e) {
            throw new SAException(e);
        } finally {
            try {
                if (preparedDeleteLocks != null)
                    preparedDeleteLocks.close();
                if (preparedSetXidNull != null)
                    preparedSetXidNull.close();
            } catch (Exception e) {
            }
        }
    }

    
    /**
     *****************************************************************************
     * The rollback method rollsback the transaction in database, operate a 
     * recovery of temporary entries when the anyUpdates
     * parameter is true.
     * 
     * @param tp
     *            Contains XtnData, Connection.
     * @param st
     *            Contains the ServerTransaction that need to be rolled back.
     * @param positionKey
     *            Contains the redo-log position key to store with the rollback, or
     *            null when the call does not come from LogProcessor
     * @param anyUpdates
     *            Contains the transaction's any-updates flag (XtnEntry
     *            m_AnyUpdates); when true the temporary entries are handled too.
     */

    public void rollback(ValueHolder tp, ServerTransaction st, String positionKey, boolean anyUpdates) 
    throws SAException 
    {
        // Undoes a transaction's database changes. Rows it wrote with lock type 1 are deleted;
        // with anyUpdates, its new rows with lock type 7 and an unmarked UID are deleted and the
        // marked copies are renamed back; finally all its rows are released. As in commit,
        // everything is committed once, together with the log position.
        PreparedStatement preparedDeleteLocks = null;
        PreparedStatement preparedSetXidNull  = null;

        try {
            Connection connection = ((ConnectionHolder) (tp.extra)).connection;
            XtnEntry xtnEntry = (XtnEntry) m_XtnHashTable.get(st);
            String UIDStr = xtnEntry.m_UIDStr;

            Vector classUnderXtn = (Vector) m_ClassesUnderXtnHash.get(UIDStr);
            if (classUnderXtn == null) {
                
                if (positionKey != null) {
                    updateLogPosition(tp, positionKey, true);
                }
                return;
            }
            
            if (classUnderXtn.size() > 0) {
                applyAutoCommit(tp, false);

                // delete written, set taken entries as "committed"
                Enumeration en_classUnderXtn = classUnderXtn.elements();
                while (en_classUnderXtn.hasMoreElements()) {
                    NameIndexKey dk = (NameIndexKey) en_classUnderXtn.nextElement();
                    ColumnInfo td = (ColumnInfo) m_DirectoryHash.get(dk);

                    // delete written entries
                    String queryActualDelete = " DELETE FROM " + td.tableName
                            + " WHERE WRITE_XTN_ID = ? AND TYPE_OF_WRITE_LOCK = 1";

                    // disconnect transaction as leasing or locking its
                    // entries
                    String queryActualUpdate = " UPDATE " + td.tableName
                            + " SET WRITE_XTN_ID = NULL, TYPE_OF_WRITE_LOCK = 0 WHERE WRITE_XTN_ID = ? ";

                    //  for recovery of temporary entries
                    //  note, backup prefix is '#'
                    String queryTempOnly = " DELETE FROM " + td.tableName 
                            + " WHERE WRITE_XTN_ID = ? AND TYPE_OF_WRITE_LOCK = 7 AND UID_STR NOT LIKE '#%' ";
                
                    preparedDeleteLocks = connection.prepareStatement(queryActualDelete);
                    preparedDeleteLocks.setString(1, UIDStr);
                    preparedDeleteLocks.executeUpdate();
                    preparedDeleteLocks.close(); preparedDeleteLocks = null;
                    
                    // if the case - restore the backed-up temp entries 
                    if (anyUpdates)
                    {
                        // Example: prepare renamed row uid1 to #uid1 and inserted a new uid1. The
                        // new uid1 is deleted here first, so renaming #uid1 back cannot collide
                        // with it.
                        preparedDeleteLocks = connection.prepareStatement(queryTempOnly);
                        preparedDeleteLocks.setString(1, UIDStr);
                        
                        preparedDeleteLocks.executeUpdate();
                        preparedDeleteLocks.close(); preparedDeleteLocks = null;
                        
                        PreparedStatement ps2 = null;
                        ResultSet         rs2 = null;

                        // The marked rows of this transaction are collected into a list before any
                        // rename, so the result set is closed before the updates run.
                        String selectUID = "SELECT UID_STR FROM "+td.tableName+
                        " WHERE UID_STR LIKE '#%' AND WRITE_XTN_ID = ? ";
                        
                        ps2 = connection.prepareStatement(selectUID);
                        ps2.setString(1, UIDStr);
                        
                        rs2 = ps2.executeQuery();
                        
                        Vector ponts = new Vector();
                        while (rs2.next())
                        {
                            ponts.add(rs2.getString("UID_STR"));
                        }
                        rs2.close(); ps2.close();
                        
                        if (! ponts.isEmpty())
                        {
                            int len = ponts.size();
                            
                            ps2 = connection.prepareStatement("UPDATE "+td.tableName+
                            " SET UID_STR = ? WHERE UID_STR = ? ");
                            
                            // strip the '#' backup prefix
                            for (int i = 0; i < len; i++)
                            {
                                // substring(1) drops the single leading '#', turning #uid1 back
                                // into uid1.
                                String olUID = (String) ponts.get(i);
                                ps2.setString(1,olUID.substring(1));
                                ps2.setString(2,olUID);
                                ps2.executeUpdate();    
                            }
                            ps2.close(); 
                        }    
                    }
                    
                    // disconnect xId
                    preparedSetXidNull = connection.prepareStatement(queryActualUpdate);
                    preparedSetXidNull.setString(1, UIDStr);

                    preparedSetXidNull.executeUpdate();
                    preparedSetXidNull.close(); preparedSetXidNull = null;
                } // end while over class under xtn

                if (positionKey != null) {
                    updateLogPosition(tp, positionKey, false);
                }
                connection.commit();
                
            } else { // xtn with zero write-list entries
                if (positionKey != null) {
                    updateLogPosition(tp, positionKey, true);
                }
            }

        } catch (SQLException e) {
            throw new SAException(e);
        } finally {
            try {
                if (preparedDeleteLocks  != null)
                    preparedDeleteLocks.close();
                if (preparedSetXidNull != null)
                    preparedSetXidNull.close();
            } catch (Exception e) {}
        }
    }

    /* (non-Javadoc)
     *
     * @see
     * com.torvelio.core.sadapter.IStorageAdapter#prepare(com.torvelio.obf
     * .ValueHolder, net.jini.core.transaction.server.ServerTransaction,
     * java.util.ArrayList, boolean, boolean[], com.torvelio.kernel.lrmi.MarshObject,
     * int, boolean, java.lang.String)
     */
    public long prepare(ValueHolder connection,
                        ServerTransaction xtn,
                        ArrayList entriesList,
                        boolean insertWriteLockRecords,
                        boolean[] fullReplicatableOperations,
                        MarshObject marshObject,
                        int operation,
                        boolean singleParticipant,
                        String positionKey) throws SAException {
        // Writes a transaction's entries to the database and returns the last redo key written, or
        // -1 when nothing was logged. Entries whose holder is null or deleted, or that xtn has not
        // write-locked, are skipped in every pass. Class tables for inserts are registered first
        // because ensureClassDirectory commits on its own, and the data changes, redo records,
        // transaction row and log position then share one commit.
        try {
            int size = entriesList.size();
            long xtnTabSize = -1;

            // An empty list only records the log position, in auto-commit mode, and returns -1.
            if (size == 0)  //no entries
            {
                if (positionKey != null)
                    updateLogPosition(connection, positionKey, true);

                return xtnTabSize;
            }

            //update class directories for the entries being inserted
            PEntry pEntry;
            EntryHolder entryHolder;
            String className;
            for (int i = 0; i < entriesList.size(); i++) {
                pEntry = (PEntry) entriesList.get(i);
                entryHolder = pEntry.m_EntryHolder;
                if (entryHolder == null || pEntry.m_EntryHolder.m_Deleted)
                    continue;

                // Class directories are ensured only when insertWriteLockRecords is set and the
                // write-lock operation is 1, the only path here that can need a new table.
                if (entryHolder.getWriteLockTransaction() != null && entryHolder.getWriteLockTransaction().equals(xtn)) {
                    //we use here only a value holder - no need in schema
                    className = entryHolder.m_ClassName;
                    NameIndexKey dirKey = new NameIndexKey(className, 1);

                    //we update class directory only for insertions
                    if (insertWriteLockRecords && entryHolder.m_WriteLockOperation == 1)
                        ensureClassDirectory(connection, entryHolder, dirKey, null);
                }
            }

            //disable autocommit
            applyAutoCommit(connection, false);

            //from this moment we ALLOW commit
            //and from this moment we ALLOW rollback
            for (int i = 0; i < entriesList.size(); i++) {
                pEntry = (PEntry) entriesList.get(i);
                entryHolder = pEntry.m_EntryHolder;
                if (entryHolder == null || pEntry.m_EntryHolder.m_Deleted)
                    continue;

                // insertWriteLockRecords gates every data change; without it this loop writes
                // nothing, and only redo records, the transaction row and the position follow.
                if (entryHolder.getWriteLockTransaction() != null && entryHolder.getWriteLockTransaction().equals(xtn)
                        && insertWriteLockRecords) {

                    //we use here only a value holder - no need in schema
                    className = entryHolder.m_ClassName;
                    NameIndexKey dirKey = new NameIndexKey(className, 1);

                    //we register class name allocation before any modification
                    if (!singleParticipant) {
                        // With more than one participant the class is recorded under the
                        // transaction first, so commit or rollback can find it later.
                        registerXtnClass(connection, xtn, dirKey);
                    }

                    switch (entryHolder.m_WriteLockOperation) {
                        case 1:
                            // Operation 1 inserts the row. With several participants the row is
                            // then locked with type 1, which rollback deletes and commit releases.
                            insertEntry(connection, entryHolder, dirKey);

                            if (!singleParticipant)
                                updateWriteLock(connection, entryHolder, xtn, 1);
                            break;

                        case 7:
                            // For a single-participant transaction the row is rewritten in place. Otherwise the
                            // old row is kept under a marked UID and a new row is inserted.
                            if (singleParticipant)
                                updateEntry(connection, entryHolder, dirKey);
                            else {
                                // Sequence for several participants: lock the current row with
                                // type 7, rename its UID with the '#' prefix, insert the new row
                                // under the plain UID, and lock that row with type 7 too. Both
                                // rows then carry the transaction id, so commit deletes the '#'
                                // copy, while rollback deletes the new row and renames the copy
                                // back.
                                updateWriteLock(connection, entryHolder, xtn, 7);
                                markUidPending(connection, entryHolder, dirKey);
                                insertEntry(connection, entryHolder, dirKey);
                                updateWriteLock(connection, entryHolder, xtn, 7);
                            }
                            break;

                        // A transaction with more participants passes 4 for operation 4 and 5 for every other
                        // code reaching here. A single-participant transaction deletes the row instead, without
                        // committing or writing a redo record.
                        default:
                            /*updateWriteLock is not done for a single-participant transaction (singleParticipant == true) */
                            if (!singleParticipant)
                                updateWriteLock(connection, entryHolder, xtn,
                                        entryHolder.m_WriteLockOperation == 4 ? 4 : 5);
                            else
                                //we explicitly delete the entry from DB only for single-participant transactions
                                internalRemoveEntry(connection, entryHolder, false, null, false);

                            break;
                    }
                }
            }

            //write redo log records for entries
            if (fullReplicatableOperations != null) {
                // fullReplicatableOperations is indexed in step with entriesList, and a false slot
                // skips redo logging for that entry.
                for (int i = 0; i < entriesList.size(); i++) {
                    pEntry = (PEntry) entriesList.get(i);
                    entryHolder = pEntry.m_EntryHolder;
                    if (entryHolder == null || !fullReplicatableOperations[i] || pEntry.m_EntryHolder.m_Deleted)
                        continue;

                    if (entryHolder.getWriteLockTransaction() != null && entryHolder.getWriteLockTransaction().equals(xtn)) {

                        switch (entryHolder.m_WriteLockOperation) {
                            case 1:
                                // Redo operation codes written here are 0 for operation 1, 3 for
                                // operation 7 and 1 for anything else, and only the first two may
                                // carry the entry packet. Each call returns the key it wrote, so
                                // the method returns the last one, or -1 if no record was written.
                                xtnTabSize = writeRedoLogRecord(connection, (byte) 0, 1,
                                        entryHolder.m_UID, entryHolder.m_ClassName, -1
                                        , includeEntryPackets ? entryHolder : null);
                                break;

                            case 7:
                                xtnTabSize = writeRedoLogRecord(connection, (byte) 3, 1,
                                        entryHolder.m_UID, entryHolder.m_ClassName, -1
                                        , includeEntryPackets ? entryHolder : null);
                                break;

                            default:
                                xtnTabSize = writeRedoLogRecord(connection, (byte) 1, 1,
                                        entryHolder.m_UID, entryHolder.m_ClassName, -1);
                                break;
                        }
                    }
                }
            }

            // write transaction table
            if (marshObject != null)
                writeXtnTable(connection, xtn, marshObject, operation);

            // The transaction row and log position are written before the final commit, so they
            // become visible only together with the data.
            if (positionKey != null)
                updateLogPosition(connection, positionKey, false);

            //commit FINALLY!
            ((ConnectionHolder) connection.extra).connection.commit();
            return xtnTabSize;

        } catch (SQLException ex) {
            throw new SAException(ex);
        }
    } // prepare() end

    /*
    * This method marks UID field with pending prefix.
    */
    private void markUidPending(ValueHolder connection, EntryHolder entryHolder, NameIndexKey dirKey) throws SAException {
        // Renames the entry's row from uid to #uid, freeing the plain UID for the new row that
        // prepare inserts next. Transient entries have no row and are skipped.
        if (entryHolder.m_Transient)
            return;

        PreparedStatement update = null;
        ColumnInfo columnInfo;
        try {
            Connection con = ((ConnectionHolder) connection.extra).connection;
            // The class must already be registered, since tableName is read without a null check.
            columnInfo = (ColumnInfo) m_DirectoryHash.get(dirKey);

            StringBuffer stmt = new StringBuffer();

            stmt.append(" UPDATE ");
            stmt.append(columnInfo.tableName);
            stmt.append(" SET UID_STR  = ? ");
            stmt.append("WHERE UID_STR = ? ");

            update = con.prepareStatement(stmt.toString());

            StringBuffer newUid = new StringBuffer();
            newUid.append("#");
            newUid.append(entryHolder.m_UID);

            update.setString(1, newUid.toString());
            update.setString(2, entryHolder.m_UID);
            update.executeUpdate();

            update.close();
            update = null;
        } catch (SQLException ex) {
            throw new SAException(ex);
        } finally {
            try {
                if (update != null)
                    update.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * @see IStorageAdapter#insertEntry(ValueHolder, EntryHolder, boolean,
     * RedoConfirmation, String, long)
     */
    public void insertEntry(ValueHolder connection, EntryHolder entryHolder,
                            boolean shouldReplicate, RedoConfirmation redoConfirmation, String positionKey, long replicationFifoPosition) throws SAException {
        /** name and type of iSpace entry */
        String className = entryHolder.m_ClassName;

        /** Key for directory hashtable -(className, ENTRY) */
        NameIndexKey dirKey = new NameIndexKey(className, 1);

        // ensureClassDirectory runs before the auto-commit mode is chosen, because it may create
        // the class table and commits on its own.
        try {
            // ensure directory exists. If not - create it and write class header
            // (we use here only a value holder - no need in schema)
            ensureClassDirectory(connection, entryHolder, dirKey, null);

            //do we have complex-columns
            boolean complexCols = false;
            if (complexColumns != null)
                complexCols = ((ColumnInfo) m_DirectoryHash.get(dirKey)).anyComplexColumns;

            // Auto-commit is turned off only when more than one write must succeed together: a
            // redo record, a confirmation key, a log position, or complex-column rows. A plain
            // insert runs alone in auto-commit mode.
            if (shouldReplicate || redoConfirmation != null || complexCols || positionKey != null)
                applyAutoCommit(connection, false);
            else
                applyAutoCommit(connection, true);

            insertEntry(connection, entryHolder, dirKey);

            //save redo log in xtn
            if (shouldReplicate)
                writeRedoLogRecord(connection, (byte) 0, 1
                        , entryHolder.m_UID, entryHolder.m_ClassName, replicationFifoPosition
                        , includeEntryPackets ? entryHolder : null);

            // The confirmation key is written in the same database transaction as the row, so a
            // member's processed position advances only with the entry it refers to.
            if (redoConfirmation != null)
                setLastKeyProcessed(connection, redoConfirmation.m_SpaceMemberName, redoConfirmation.m_LastKeyProcessed, false);

            if (positionKey != null)
                updateLogPosition(connection, positionKey, false);

            if (shouldReplicate || redoConfirmation != null || complexCols || positionKey != null)
                ((ConnectionHolder) connection.extra).connection.commit();
        } catch (SQLException e) {
            // Rollback runs only when auto-commit is off, since in auto-commit mode the failing
            // statement left nothing pending; the exception names the entry UID.
            try {
                if (!((ConnectionHolder) connection.extra).connection.getAutoCommit()) {
                    rollbackConnection(connection);
                }
            } catch (SQLException ex) {
                throw new SAException(e);
            }

            throw new SAException("Failed inserting entry " + entryHolder.m_UID, e);
        }

    }

    /**
     * @see IStorageAdapter#insertEntries(ValueHolder, EntryHolder[], boolean[], String)
     */
    public void insertEntries(ValueHolder connection, EntryHolder[] entriesHolders,
                              boolean[] shouldReplicate, String positionKey)
            throws SAException {
        // Inserts several entries as one database transaction. Directories are ensured first for
        // every entry, transient or not, because that step commits on its own; then auto-commit is
        // turned off, and rows, redo records and the log position share one commit.
        try {


            //ensure directory for all entries
            //(we use here only a value holder - no need in schema).
            for (int i = 0; i < entriesHolders.length; i++) {
                /** Key for directory hashtable -(className, ENTRY) */
                NameIndexKey dirKey = new NameIndexKey(entriesHolders[i].m_ClassName, 1);

                ensureClassDirectory(connection, entriesHolders[i], dirKey, null);
            }

            //disable autocommit
            applyAutoCommit(connection, false);

            for (int i = 0; i < entriesHolders.length; i++) {
                EntryHolder entryHolder = entriesHolders[i];
                if (entryHolder.m_Transient)
                    continue;//we store only persistent objects

                Object[] fieldsValues = entryHolder.m_FieldsValues;
                // Field types come from the engine's type entry for the class, in the same order
                // as m_FieldsValues.
                String[] fieldsTypes = m_Engine.getTypeEntry(entryHolder.m_ClassName).m_FieldsTypes;

                /** Key for directory hashtable -(className, ENTRY) */
                NameIndexKey dirKey = new NameIndexKey(entryHolder.m_ClassName, 1);

                PreparedStatement stmt = null;
                ColumnInfo columnInfo = (ColumnInfo) m_DirectoryHash.get(dirKey);

                NameIndexKey nameIndexKey = new NameIndexKey(dirKey.name, dirKey.index);
                // The insert statement is prepared once per connection and class and cached in
                // that class's ClassStatements.
                ensureStatementCache(connection, nameIndexKey);
                ClassStatements statementCache = (ClassStatements) ((ConnectionHolder) connection.extra).statementCaches.get(nameIndexKey);
                if (statementCache.insertStatement != null) {
                    stmt = statementCache.insertStatement;
                } else {
                    String insertStmt = buildInsertEntrySql(dirKey, entryHolder);

                    stmt = ((ConnectionHolder) connection.extra).connection.prepareStatement(insertStmt);
                    statementCache.insertStatement = stmt;
                }

                setEntryParameters(connection, stmt, entryHolder);

                if (entryHolder.m_FieldsValues != null) {
                    int tempIndex = 0;
                    int indexInTemplate = 0;

                    // Each field starts right after the previous field's parameters. With
                    // getEntryArgumentsNum = N and fields String, object, Integer, the String
                    // takes N+1, the object takes N+2 for the blob and N+3 for its hash code, and
                    // the Integer takes N+4.
                    for (int j = 0; j < fieldsValues.length; j++) {
                        indexInTemplate += tempIndex;

                        tempIndex = setTypedParameter(stmt, fieldsValues[j],
                                indexInTemplate + m_constantStatements.getEntryArgumentsNum + 1, fieldsTypes[j]);
                    }

                    // Embedded complex columns come after all field parameters, in field order,
                    // matching the column order buildInsertEntrySql writes.
                    int complexIndex = indexInTemplate + tempIndex;

                    if (complexColumns != null && columnInfo.anyComplexColumns) {
                        for (int index = 0; index < fieldsValues.length; index++) {
                            if (columnInfo.complexAttributes[index] != null && columnInfo.complexAttributes[index].m_CColsHandlingMethod.m_EmbeddedColumnName != null) {
                                String colValue = null;

                                if (fieldsValues[index] != null) {
                                    colValue = complexColumns.newColumnValue(((ConnectionHolder) connection.extra).connection,
                                            columnInfo.complexAttributes[index],
                                            entryHolder.m_UID,
                                            fieldsValues[index],
                                            0,
                                            false);
                                }

                                if (colValue == null)
                                    stmt.setNull(
                                            complexIndex + m_constantStatements.getEntryArgumentsNum + 1,
                                            Types.VARCHAR
                                    );
                                else
                                    stmt.setString(
                                            complexIndex + m_constantStatements.getEntryArgumentsNum + 1,
                                            colValue
                                    );

                                complexIndex++;
                            }
                        }
                    }
                }

                stmt.executeUpdate();


                // Child-table values go to the handler with mode 1 only after the row exists.
                if (complexColumns != null && columnInfo.anyComplexColumns && columnInfo.keys != null) {
                    int size = columnInfo.keys.size();
                    for (int index = 0; index < size; index++) {
                        int keyIndex = ((Integer) columnInfo.keys.get(index)).intValue();
                        complexColumns.newColumnValue(
                                ((ConnectionHolder) connection.extra).connection,
                                columnInfo.complexAttributes[keyIndex],
                                entryHolder.m_UID,
                                fieldsValues[keyIndex],
                                1,
                                false
                        );
                    }
                }
            }

            //writes redo log records for each inserted entry
            if (shouldReplicate != null) {
                // shouldReplicate is indexed in step with entriesHolders, and transient entries
                // still get a redo record here when they are marked for replication.
                for (int i = 0; i < entriesHolders.length; i++)
                    if (shouldReplicate[i])
                        writeRedoLogRecord(connection, (byte) 0, 1,
                                entriesHolders[i].m_UID, entriesHolders[i].m_ClassName, -1
                                , includeEntryPackets ? entriesHolders[i] : null);
            }

            // The log position joins the same commit as the rows and redo records.
            if (positionKey != null)
                updateLogPosition(connection, positionKey, false);

            ((ConnectionHolder) connection.extra).connection.commit();
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("E N T R I E S   I N S E R T E D   S U C C E S S F U L L Y ! ");
            }
        } catch (SQLException ex) {
            try {
                if (!((ConnectionHolder) connection.extra).connection.getAutoCommit())
                    rollbackConnection(connection);
            } catch (SQLException t) {
                throw new SAException(ex);
            }

            throw new SAException(ex);
        }

    }

    /**
     * @see IStorageAdapter#updateEntry(ValueHolder, EntryHolder, boolean,
     * RedoConfirmation, String)
     */
    public void updateEntry(ValueHolder connection,
                            EntryHolder entryHolder, boolean shouldReplicate,
                            RedoConfirmation redoConfirmation, String positionKey) throws SAException {
        /** key for directory hashtable -(className, ENTRY) */
        NameIndexKey dirKey = new NameIndexKey(entryHolder.m_ClassName, 1);

        // Follows the same auto-commit and rollback rules as insertEntry, but creates no
        // directory, so the class must already be registered.
        try {

            //do we have complex columns
            boolean complexCols = false;

            if (complexColumns != null)
                complexCols = ((ColumnInfo) m_DirectoryHash.get(dirKey)).anyComplexColumns;

            if (shouldReplicate || redoConfirmation != null || complexCols || positionKey != null)
                applyAutoCommit(connection, false);
            else
                applyAutoCommit(connection, true);

            updateEntry(connection, entryHolder, dirKey);

            //save redo log in xtn
            if (shouldReplicate) {
                // Updates are logged with redo operation 3, carrying the entry packet when
                // includeEntryPackets is set.
                writeRedoLogRecord(connection, (byte) 3, 1,
                        entryHolder.m_UID, entryHolder.m_ClassName, -1
                        , includeEntryPackets ? entryHolder : null);
            }

            if (redoConfirmation != null)
                setLastKeyProcessed(connection, redoConfirmation.m_SpaceMemberName, redoConfirmation.m_LastKeyProcessed, false);

            if (positionKey != null)
                updateLogPosition(connection, positionKey, false);

            if (shouldReplicate || redoConfirmation != null || complexCols || positionKey != null)
                ((ConnectionHolder) connection.extra).connection.commit();

        } catch (SQLException e) {
            try {
                if (!((ConnectionHolder) connection.extra).connection.getAutoCommit()) {
                    rollbackConnection(connection);
                }
            } catch (SQLException ex) {
                throw new SAException(e);
            }

            throw new SAException("Failed inserting entry " + entryHolder.m_UID, e);
        }

    }

    /**
     * Ensures that the statement caches are created for this EntryHolder, also registers them, so they will
     * close while closing this ConnectionHolder.
     */
    private void ensureStatementCache(ValueHolder connection, NameIndexKey nameIndexKey) {
        // Each connection keeps its own ClassStatements per class key. The same object is also
        // listed under the class name in the adapter-wide classStatements table, so dropClass can
        // close every connection's statements for a class before dropping its table.
        ConnectionHolder connHolder = ((ConnectionHolder) connection.extra);
        if (!connHolder.statementCaches.containsKey(nameIndexKey)) {
            ClassStatements cs = new ClassStatements();
            connHolder.statementCaches.put(nameIndexKey, cs);
            // The Vector for a class name is created under the table's lock with a second lookup,
            // so two threads registering the same class share one Vector.
            Vector v = (Vector) classStatements.get(nameIndexKey.name);
            if (v == null) {
                synchronized (classStatements) {
                    v = (Vector) classStatements.get(nameIndexKey.name);
                    if (v == null) {
                        v = new Vector();
                        classStatements.put(nameIndexKey.name, v);
                    }
                }
            }
            v.add(cs);
        }
    }

    /**
     * Registers serial number for the given class and writes its directory record.
     */
    private void ensureClassDirectory(ValueHolder connection, EntryHolder entryHolder, NameIndexKey dirKey, ColumnInfo columnInfo)
            throws SQLException, SAException {
        // Makes sure a class is registered before its rows are written: it allocates a class
        // number if needed, creates the table, writes the SA_DIRECTORY and FIELDS_NAMES rows, and
        // commits. A null notify template of operation 6 uses the shared null-template class name
        // and the ColumnInfo the caller passes instead of a new table.
        String className = entryHolder.m_ClassName;
        TemplateHolder template = null;

        if (entryHolder instanceof TemplateHolder) {
            template = (TemplateHolder) entryHolder;
            if (template.m_IsNull && template.m_TemplateOperation == 6) {
                className = m_constantStatements.classNameOfNotifyNullTemplates;
            }
        }


        //try to check in the local cache
        if (!m_DirectoryHash.containsKey(dirKey)) {
            /** Lock on the directory table to disallow multiple schema changes */
            synchronized (configLock) {
                //check again
                if (m_DirectoryHash.containsKey(dirKey))
                    return;//was inserted - there will be no unregistering during space runtime

                // Auto-commit is turned off here and left off, so the class number row, directory
                // row and field name rows commit together below; each caller chooses its
                // auto-commit mode again afterwards.
                applyAutoCommit(connection, false);
                //register class NAME if not registered
                if (!m_serialClassName.containsKey(className)) {
                    synchronized (m_serialClassName) {
                        //check again
                        if (!m_serialClassName.containsKey(className)) {
                            //register serial number in memory
                            int serial;

                            // The null-template class uses the constant class number from
                            // ConstantStatements, and any other class gets MAX(CLASS_NUMBER) + 1
                            // from allocateClassNumber.
                            if (className.equals(m_constantStatements.classNameOfNotifyNullTemplates))
                                serial = m_constantStatements.classNumberOfNotifyNullTemplates;
                            else //allocate a NEW number for this class
                                serial = allocateClassNumber(connection, className);

                            Integer cNumObj = Integer.valueOf(serial);
                            m_serialClassName.put(className, cNumObj);
                            m_serialClassNumber.put(cNumObj, className);
                        }
                    }
                }


                if (template == null || !template.m_IsNull)
                    columnInfo = createTable(connection, entryHolder, dirKey);

                //write directory record
                updateSaDirectory(connection, columnInfo, 1);

                ((ConnectionHolder) connection.extra).connection.commit();

                // The directory entry appears in memory only after the commit, so a thread that
                // finds it through the unlocked check above works with committed tables.
                m_DirectoryHash.put(dirKey, columnInfo);
            }
        }
    }

    /**
     * @see IStorageAdapter#removeEntry(ValueHolder, EntryHolder, boolean,
     * RedoConfirmation, String, boolean)
     */
    public void removeEntry(ValueHolder connection,
                            EntryHolder entryHolder, boolean shouldReplicate,
                            RedoConfirmation redoConfirmation, String positionKey, boolean fromLeaseExpiration) throws SAException {
        // Deletes an entry row and optionally logs it. When a complex-columns handler is
        // configured, the class's ColumnInfo is read directly, so the class must be registered.
        try {
            //do we have complex columns
            boolean complexCols = false;

            if (complexColumns != null) {
                NameIndexKey dirKey = new NameIndexKey(entryHolder.m_ClassName, 1);
                complexCols = ((ColumnInfo) m_DirectoryHash.get(dirKey)).anyComplexColumns;
            }

            // Same rule as insertEntry: auto-commit is off only when a redo record, confirmation
            // key, log position or complex-column deletes must commit with the row.
            if (shouldReplicate || redoConfirmation != null || complexCols || positionKey != null)
                applyAutoCommit(connection, false);
            else
                applyAutoCommit(connection, true);

            internalRemoveEntry(connection, entryHolder, shouldReplicate, redoConfirmation, fromLeaseExpiration);

            if (positionKey != null)
                updateLogPosition(connection, positionKey, false);

            if (shouldReplicate || redoConfirmation != null || complexCols || positionKey != null)
                ((ConnectionHolder) connection.extra).connection.commit();
        } catch (SQLException e) {
            throw new SAException("Failed removing entry " + entryHolder.m_UID, e);
        }
    }

    /**
     * Removal without transaction control, also used by prepare for single-participant
     * transactions. It deletes the row by UID with a cached statement, writes a redo record if
     * asked, advances the confirmation key, and deletes child-table values.
     */
    public void internalRemoveEntry(ValueHolder connection,
                                    EntryHolder entryHolder, boolean shouldReplicate,
                                    RedoConfirmation redoConfirmation, boolean fromLeaseExpiration) throws SAException {
        String UID = entryHolder.m_UID;

        PreparedStatement statementDelete = null;
        try {
            /** Key for directory hashtable -(className, ENTRY) */
            NameIndexKey dirKey = new NameIndexKey(entryHolder.m_ClassName, 1);
            ColumnInfo columnInfo = (ColumnInfo) m_DirectoryHash.get(dirKey);
            String tblName = columnInfo.tableName;

            NameIndexKey nameIndexKey = new NameIndexKey(dirKey.name, dirKey.index);
            ensureStatementCache(connection, nameIndexKey);

            ConnectionHolder c = (ConnectionHolder) connection.extra;
            ClassStatements cs = (ClassStatements) c.statementCaches.get(nameIndexKey);
            int resultDel = 0;
            // Transient entries have no row, so resultDel stays 0 for them.
            if (!entryHolder.m_Transient) {
                if (cs.deleteStatement != null) {
                    statementDelete = cs.deleteStatement;
                } else {
                    StringBuffer stmt = new StringBuffer();

                    stmt.append(" DELETE FROM ").append(tblName);
                    stmt.append(" WHERE UID_STR = ? ");

                    statementDelete = c.connection.prepareStatement(stmt.toString());
                    cs.deleteStatement = statementDelete;

                }

                statementDelete.setString(1, UID);
                resultDel = statementDelete.executeUpdate();

            }
            //save redo log in xtn
            int operation;
            // A removal because a lease expired or was cancelled writes operation 5, any other 1.
            operation = fromLeaseExpiration ? 5 : 1;

            // A redo record is written only when a row was actually deleted or the entry is
            // transient, so a delete that matched no row writes no record.
            if (shouldReplicate && (resultDel > 0 || entryHolder.m_Transient)) {
                writeRedoLogRecord(connection, (byte) operation, 1, entryHolder.m_UID, entryHolder.m_ClassName, -1);
            }
            if (redoConfirmation != null)
                setLastKeyProcessed(connection, redoConfirmation.m_SpaceMemberName, redoConfirmation.m_LastKeyProcessed, false);

            if (!entryHolder.m_Transient && complexColumns != null && columnInfo.anyComplexColumns && columnInfo.keys != null) {
                for (int index = 0; index < columnInfo.keys.size(); index++) {
                    int keyIndex = ((Integer) columnInfo.keys.get(index)).intValue();

                    complexColumns.deleteColumnValue(
                            c.connection,
                            columnInfo.complexAttributes[keyIndex],
                            UID);
                }
            }
        } catch (SQLException e) {
            throw new SAException("Failed removing entry " + entryHolder.m_UID, e);
        }
    }

    /* (non-Javadoc)
     * @see com.torvelio.core.sadapter.IStorageAdapter#insertTemplate(com.torvelio.support.ValueHolder, com.torvelio.core.TemplateHolder, boolean, com.torvelio.core.cluster.RedoConfirmation, java.lang.String)
     */
    public void insertTemplate(ValueHolder connection,
                               TemplateHolder template, boolean shouldReplicate,
                               RedoConfirmation redoConfirmation, String positionKey) throws SAException {
        /** name and type of iSpace entry */
        String className = "";

        // Stores a notify template. A null template goes into the shared null-template table under
        // key index 5, with a ColumnInfo built here; any other template goes into its class's
        // template table under key index 3, which ensureClassDirectory creates. Redo records carry
        // the notify type but never an entry packet.
        String[] classTypes = null;

        /** value holders of the entry */
        Object[] fieldsValues = template.m_FieldsValues;

        //get class types of entryPacket if this is not notify_null template
        if (!template.m_IsNull) {
            // Field types are needed only for class templates; a null template stores no fields.
            classTypes = m_Engine.getTypeEntry(template.m_ClassName).m_FieldsTypes;
        }


        /** Key for directory hashtable -(className, ENTRY) */
        NameIndexKey dirKey = new NameIndexKey();

        PreparedStatement stmt = null;
        try {

            // handle notify templates with null template
            if (template.m_IsNull) {
                // The null template's ColumnInfo is built here. classNumber holds the fixed class
                // number, and no field columns are allowed.
                dirKey.name = m_constantStatements.classNameOfNotifyNullTemplates;
                dirKey.index = 5;
                className = m_constantStatements.classNameOfNotifyNullTemplates;
                ColumnInfo columnInfo = new ColumnInfo();
                columnInfo.name = className;
                columnInfo.classNumber = m_constantStatements.classNumberOfNotifyNullTemplates;
                columnInfo.fieldsNames = new String[0]; //fields are not stored
                columnInfo.objectType = dirKey.index;
                columnInfo.tableName = m_Prefix + className;

                // the null template uses the prepared column info
                ensureClassDirectory(connection, template, dirKey, columnInfo);
            }
            if (!template.m_IsNull) {
                dirKey.name = template.m_ClassName;
                dirKey.index = 3;

                // ensure that regular notify template is used
                ensureClassDirectory(connection, template, dirKey, null);
            }


            ColumnInfo classColumnInfo = (ColumnInfo) m_DirectoryHash.get(dirKey);

            // Unlike insertEntry, complex columns play no part here; auto-commit is off only for a
            // redo record, a confirmation key or a log position.
            if (shouldReplicate || redoConfirmation != null || positionKey != null)
                applyAutoCommit(connection, false);
            else
                applyAutoCommit(connection, true);

            if (template.m_IsNull) {
                if (!template.m_Transient)
                    insertNotifyNullTemplate(connection, template);

                // Null templates are logged with object type 5 and no class name, and
                // writeRedoLogRecord then stores the constant null-template class number.
                if (shouldReplicate) {
                    writeRedoLogRecord(connection, (byte) 0, 5,
                            template.m_UID, null, -1
                            , null, template.m_NotifyType);
                }

                if (redoConfirmation != null)
                    setLastKeyProcessed(connection, redoConfirmation.m_SpaceMemberName, redoConfirmation.m_LastKeyProcessed, false);
            }

            if (!template.m_IsNull) {
                NameIndexKey nameIndexKey = new NameIndexKey(dirKey.name, dirKey.index);
                ensureStatementCache(connection, nameIndexKey);
                ClassStatements statementCache = (ClassStatements) ((ConnectionHolder) connection.extra).statementCaches.get(nameIndexKey);
                if (!template.m_Transient) {
                    if (dirKey.index == 3) { //template according the class name of the notify template
                        if (statementCache.templateStatement != null) {
                            stmt = statementCache.templateStatement;
                        } else {
                            String insertStmt = buildInsertNotifyTemplateSql(dirKey, template);

                            stmt = ((ConnectionHolder) connection.extra).connection.prepareStatement(insertStmt);
                            statementCache.templateStatement = stmt;
                        }
                    }

                    int tempIndex = 0; // handle arrays
                    int indexInTemplate = 0; // handle arrays

                    // The template's own columns come first; field parameters start at
                    // getNotifyTemplateArgumentsNum + 1 and advance by one or two per field, as in
                    // insertEntries.
                    setTemplateParameters(stmt, template);

                    // A class whose template table has no field columns binds no field parameters.
                    if (classColumnInfo.fieldsNames.length > 0) {
                        for (int i = 0; i < fieldsValues.length; i++) {

                            indexInTemplate += tempIndex;

                            tempIndex = setTypedParameter(stmt, fieldsValues[i],
                                    indexInTemplate + (m_constantStatements.getNotifyTemplateArgumentsNum + 1),
                                    classTypes[i]);
                        }
                    }
                    stmt.executeUpdate();
                }
                if (shouldReplicate) {
                    writeRedoLogRecord(connection, (byte) 0, 3,
                            template.m_UID, template.m_ClassName, -1
                            , null, template.m_NotifyType);
                }

                if (redoConfirmation != null)
                    setLastKeyProcessed(connection, redoConfirmation.m_SpaceMemberName, redoConfirmation.m_LastKeyProcessed, false);

            }

            if (positionKey != null)
                updateLogPosition(connection, positionKey, false);

            if (shouldReplicate || redoConfirmation != null || positionKey != null)
                ((ConnectionHolder) connection.extra).connection.commit();
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("T E M P L A T E   I N S E R T E D    S U C C E S S F U L L Y  ! ");
            }
        } catch (SQLException e) {
            throw new SAException(e);
        }
    }

	/**
	 * updates the write-lock info
	 */
	private void updateWriteLock(ValueHolder h, EntryHolder entryHolder,
			ServerTransaction xtn, int lockOp) throws SAException {
		// Marks a row as locked by a transaction. It records the class under the transaction in
		// memory and in CLASSES_UNDER_XTN, then sets WRITE_XTN_ID and TYPE_OF_WRITE_LOCK on the
		// row by UID and copies the lock into the EntryHolder. Only lock types 1, 4, 5 and 7
		// change the row, and transient entries are skipped.
		if (entryHolder.m_Transient)
			return;
		
		String uidStr = entryHolder.m_UID;
		Connection con = ((ConnectionHolder)h.extra).connection;
		PreparedStatement stmt = null;
		
		// The transaction must be in m_XtnHashTable, and WRITE_XTN_ID stores its UID string.
		XtnEntry xtnEntry = (XtnEntry) m_XtnHashTable.get(xtn);
		String xtnUid = xtnEntry.m_UIDStr;
		
		try {
			ConnectionHolder ch = (ConnectionHolder)h.extra;
			NameIndexKey sk = new NameIndexKey(entryHolder.m_ClassName, 1);
			//init if necessary the class specific statements
			ensureStatementCache(h,sk);
			ClassStatements cs = (ClassStatements)ch.statementCaches.get(sk);
			
			// get column info
			NameIndexKey key = new NameIndexKey(entryHolder.m_ClassName, 1);
			ColumnInfo columnsInfo = (ColumnInfo) m_DirectoryHash.get(key);
			String tableName = columnsInfo.tableName;
			registerXtnClass(h, xtn, key);
			
			// check for default update operation
			Vector classesUnder = (Vector)m_ClassesUnderXtnHash.get(xtnUid);		
			// registerXtnClass creates the list with this key only for a transaction's first
			// class. Later classes are added here, with a second check under the list's lock so
			// two threads do not insert the same CLASSES_UNDER_XTN row.
			if (!classesUnder.contains(key))
			{
				synchronized (classesUnder)
				{
					if (!classesUnder.contains(key))
					{
						updateClassesUnderXtn(h,xtnUid, key, 1);
						classesUnder.add(key);
					}
				}
			}
							
				
			if (lockOp == 4 || 
				lockOp == 5 || 
				lockOp == 7 ||
				lockOp == 1)
					
			{

				if (cs.updateWriteLockStmt != null)  {
					stmt = cs.updateWriteLockStmt;
				}
				else {
				stmt = con
						.prepareStatement(" UPDATE " + tableName
								+ " SET WRITE_XTN_ID = ? , "
								+ "TYPE_OF_WRITE_LOCK = ? WHERE UID_STR = ? ");
				cs.updateWriteLockStmt = stmt;
				}
				
				stmt.setString(1, xtnUid);
				stmt.setInt(2, lockOp);
				stmt.setString(3, uidStr);
				
				stmt.executeUpdate();
				// The in-memory lock state is updated only after the row update succeeded.
				entryHolder.m_WriteLockOperation = lockOp;
				entryHolder.setWriteLockOwner(xtnEntry);
				entryHolder.m_MaybeUnderXtn=true;
			}
			
			
		} catch (SQLException ex) {
			// On failure all pending work on the connection is rolled back before the exception is
			// thrown.
			try {
				rollbackConnection(h);
			} catch (SQLException e) {
				throw new SAException(ex);
			}
			throw new SAException(ex);
		}
	}

	/**
	 * Removes a template from the SA given a template holder
	 */
	public void removeTemplate(ValueHolder h, TemplateHolder template,
			boolean shouldReplicate, RedoConfirmation redoFinalConfirmation,
			String positionKey) throws SAException {
		// Deletes a notify template row. A null template of operation 6 is deleted from the
		// null-template table by UID and logged with redo operation 5 and object type 5 only if a
		// row went away; other templates of operation 6 use key index 3 and their class's template
		// table. Auto-commit is off only when logging, a confirmation or a log position must
		// commit with the delete.
		String uidStr = template.m_UID;

		PreparedStatement stmt = null;
		Object rs = null;
		String checkNotifyTemplate = "";
		try {		
		if(!shouldReplicate && redoFinalConfirmation==null && positionKey==null)
			applyAutoCommit(h,true);
		else
		  applyAutoCommit(h,false);

		NameIndexKey key= new NameIndexKey();
		key.name = template.m_ClassName;

			if (template.m_IsNull
					&& template.m_TemplateOperation == 6) {
				int rows=deleteNotifyTemplate(h,template);
				if (shouldReplicate && rows>0)
					writeRedoLogRecord(h, (byte) 5, 
							   5, template.m_UID, null, -1L);
				if (redoFinalConfirmation!=null)
				      setLastKeyProcessed(h,redoFinalConfirmation.m_SpaceMemberName,
					    redoFinalConfirmation.m_LastKeyProcessed,false);
				
			} else if (template.m_TemplateOperation == 6) {

				key.index=3;
			}
		
			ConnectionHolder ch = (ConnectionHolder)h.extra;
			int rows=0;
			// For a null template the block below deletes nothing, so no second redo record is
			// written, and the repeated confirmation call finds the same key already stored and
			// returns without writing.
			if (!template.m_Transient) {				
				if (!template.m_IsNull) {
					NameIndexKey sk = new NameIndexKey(key.name, key.index);
					//init if necessary the class specific statements
					ensureStatementCache(h,sk);
					ClassStatements cs = (ClassStatements)ch.statementCaches.get(sk);
					NameIndexKey dkey = key;
					
					// remove entry from class table
					
					ColumnInfo columnInfo = (ColumnInfo) m_DirectoryHash
							.get(dkey);
					String tableName = columnInfo.tableName;
					if (cs.deleteStmt != null) {
						stmt = cs.deleteStmt;
					}
					else {
					String deleteUid = " DELETE FROM " + tableName
							+ " WHERE UID_STR = ? ";
					stmt = ((ConnectionHolder)h.extra).connection
							.prepareStatement(deleteUid);
					cs.deleteStmt = stmt;
					}
					
					stmt.setString(1, uidStr);				
					rows = stmt.executeUpdate();
				}
				
				// Only a delete that removed a row is logged.
				if (shouldReplicate && (rows>0 || template.m_Transient))
					writeRedoLogRecord(h, (byte) 5, 
							   3, template.m_UID, template.m_ClassName, -1L);
				
				if (redoFinalConfirmation!=null)
				      setLastKeyProcessed(h,redoFinalConfirmation.m_SpaceMemberName,
					    redoFinalConfirmation.m_LastKeyProcessed,false);
			
			}
			if (positionKey!=null)
				updateLogPosition(h,positionKey,false);
			if(shouldReplicate || redoFinalConfirmation!=null ||positionKey!=null )
				((ConnectionHolder)h.extra).connection.commit();		

				
		} catch (SQLException e) {
			throw new SAException(e);
		}

	}		

	/**
	 * Adds, updates or removes a class type record in the class type table
	 */
	public void handleTypeTable(ValueHolder h, String className,
			MarshObject marshObj, int operation) throws SAException {
		// Writes the class type table in auto-commit mode. Operation 1 inserts a class name with
		// its serialized type, 2 replaces the serialized type of a name, 3 deletes one name, and 4
		// deletes all rows.
		String sql = "";
		PreparedStatement stmt = null;
		try {
			applyAutoCommit(h,true);
			if (operation == 1)
			{
				sql = new StringBuffer().append("INSERT INTO ")
						.append(m_Prefix)
						.append(m_constantStatements.insertToTypeTable)
						.toString();
				stmt = ((ConnectionHolder)h.extra).connection.prepareStatement(sql);
				stmt.setString(1, className);
				stmt.setBytes(2, marshObj.getBytes());
			}
			else if (operation == 3)
			{
				sql = new StringBuffer().append("DELETE FROM ").append(m_Prefix)
						.append("CLASS_TYPE_TABLE WHERE CLASS_NAME  = ? ")
						.toString();
				stmt = ((ConnectionHolder)h.extra).connection.prepareStatement(sql);
				stmt.setString(1, className);
			}
			else if (operation == 2)
			{
				sql = new StringBuffer().append("UPDATE ").append(m_Prefix)
						.append(m_constantStatements.updateTypeTable)
						.toString();
				stmt = ((ConnectionHolder)h.extra).connection.prepareStatement(sql);
				stmt.setBytes(1, marshObj.getBytes());
				stmt.setString(2, className);
			}
			else if (operation == 4)
			{
				sql = new StringBuffer().append(" DELETE ").append(m_Prefix)
						.append("CLASS_TYPE_TABLE")
						.toString();
				stmt = ((ConnectionHolder)h.extra).connection.prepareStatement(sql);
			}
			stmt.executeUpdate();
		} catch (SQLException ex) {
			throw new SAException(ex);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
				throw new SAException(e);
			}
		}
	}

	/**
	 * Turns fifo support of a registered class on or off
	 */
	public void handleEnabledFifoClass(ValueHolder h, String className,
			boolean fifoEnabled) throws SAException {
		// Turns the FIFO index of a registered class on or off and records the flag in
		// SA_DIRECTORY. Unknown classes and unchanged settings return at once, and the in-memory
		// flag changes first so createFifoIndex reads the new value.
		NameIndexKey key = new NameIndexKey(className, 1);
		ColumnInfo columnInfo = (ColumnInfo) m_DirectoryHash.get(key);
		PreparedStatement stmt = null;
		// class is not registered
		if (columnInfo == null)
			return;
		// fifo state is unchanged
		if (columnInfo.supportFifo == fifoEnabled)
			return;
		try {
			applyAutoCommit(h,true);
			columnInfo.supportFifo = fifoEnabled;
			// When disabling, the index routine runs after the flag is cleared, so it drops the
			// index. When enabling, it runs after the flag is set, so it creates the index.
			if (!fifoEnabled)
				createFifoIndex(h, columnInfo);
			stmt = ((ConnectionHolder)h.extra).connection
					.prepareStatement(new StringBuffer().append("UPDATE ").append(m_Prefix)
							.append("SA_DIRECTORY SET SUPPORT_FIFO = ? WHERE CLASS_NAME = ? ")
							.append(" AND OBJECT_TYPE = ? ").toString());
			stmt.setInt(1, fifoEnabled ? 1 : 0);
			stmt.setString(2, columnInfo.name);
			stmt.setInt(3, columnInfo.objectType);
			stmt.executeUpdate();
			if (fifoEnabled)
				createFifoIndex(h, columnInfo);
		} catch (SQLException ex) {
			throw new SAException(ex);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				throw new SAException(e);
			}
		}
	}

	/**
	 * Writes to the transaction table, committing when a log position is given
	 */
	public void handleXtnTable(ValueHolder h,
			ServerTransaction serverTransaction, MarshObject marshObj,
			int operation, String positionKey) throws SAException {
		// With a log position, the transaction row and the position commit together; without one,
		// each statement commits alone.
		try {
			if (positionKey != null)
				applyAutoCommit(h,false);
			else
				applyAutoCommit(h,true);
			writeXtnTable(h, serverTransaction, marshObj, operation);
			if (positionKey != null)
				updateLogPosition(h,positionKey,false);
			if (positionKey != null)
				((ConnectionHolder)h.extra).connection.commit();
		} catch (SQLException ex) {
			throw new SAException(ex);
		}
	}

	/**
	 * Writes the transaction table using the caller's current auto-commit setting. Operation 1
	 * inserts the transaction UID with its serialized object, 2 updates the object, 3 deletes by
	 * UID, and 4 deletes all rows. Each statement is prepared once per connection and cached in
	 * its ConnectionHolder, and the transaction must be present in m_XtnHashTable.
	 */
	private void writeXtnTable(ValueHolder h,
			ServerTransaction serverTransaction, MarshObject marshObj, int operation) throws SAException 
			{
		String sql = "";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			 
			String xtnUid = ((XtnEntry)m_XtnHashTable.get(serverTransaction)).m_UIDStr;
		
			ConnectionHolder ch = (ConnectionHolder)h.extra;
			// add entry to xtn table
			if (operation == 1) 
			{
				if (ch.insertXtnStmt != null) {
					stmt = ch.insertXtnStmt;
				}
				else {
				sql = new StringBuffer().append("INSERT INTO ")
						.append(m_Prefix)
						.append(m_constantStatements.insertToTransactionTable)
						.toString();

				stmt = ch.connection.prepareStatement(sql);
				ch.insertXtnStmt = stmt;
				}
				stmt.setString(1, xtnUid);
				stmt.setBytes(2, marshObj.getBytes());
			} 
			// remove entry from xtn table
			else if (operation == 3) 
			{
				if (ch.deleteXtnStmt != null) {
					stmt = ch.deleteXtnStmt;
				}
				else {
				sql = new StringBuffer().append("DELETE FROM ").append(
						m_Prefix).append(
						"XTN_TABLE WHERE STR_XTN = ? ").toString();
 
				stmt = ch.connection.prepareStatement(sql);
				ch.deleteXtnStmt = stmt;
				}
				stmt.setString(1, xtnUid);				
				
			} 
			// update xtn table
			else if (operation == 2)
			{
				if (ch.updateXtnStmt != null) {
					stmt = ch.updateXtnStmt;
				}
				else {
				sql = new StringBuffer().append("UPDATE ").append(m_Prefix)
						.append(m_constantStatements.updateTransactionTable)
						.toString();

				stmt = ch.connection.prepareStatement(sql);
				ch.updateXtnStmt = stmt;
				}
				stmt.setBytes(1, marshObj.getBytes());
				stmt.setString(2, xtnUid);
				
			}
			else if (operation == 4)
			{
				if (ch.deleteAllXtnStmt != null) {
					stmt = ch.deleteAllXtnStmt;
				}
				else {
				sql = new StringBuffer().append("DELETE ").append(m_Prefix)
						.append("XTN_TABLE ")
						.toString();
				stmt = ch.connection.prepareStatement(sql);
				ch.deleteAllXtnStmt = stmt;
				}
			}
			stmt.executeUpdate();			
		} catch (SQLException ex) {
			throw new SAException(ex);
		}
			}
	

	/**
	 * Forgets a finished transaction: its CLASSES_UNDER_XTN rows are deleted and the log position
	 * written in one commit, and its class list is then removed from memory. Because the memory
	 * entry goes only after the commit, a failure leaves both copies in place.
	 */
	public void removeXtnRelatedInfo(ValueHolder h,
			ServerTransaction serverTransaction, String positionKey)
			throws SAException {
		Object rs = null;
		try {
			
			ConnectionHolder ch = (ConnectionHolder)h.extra;
			String xtnUid = ((XtnEntry)m_XtnHashTable.get(serverTransaction)).m_UIDStr;
			
			Vector classesUnder = (Vector) m_ClassesUnderXtnHash.get(xtnUid);

			// if there're are no classes under this transaction just return
			if (classesUnder == null) {
				if(positionKey!=null)
					updateLogPosition(h,positionKey,true);
				return;
			}
			
			applyAutoCommit(h,false);
			
			
			// removes the ClassesUnderXtnHash
			PreparedStatement stmt;
			String sql = "";
			if (ch.deleteClassesUnderXtnStmt != null) {
				stmt = ch.deleteClassesUnderXtnStmt;
			}
			else {
			sql = " DELETE FROM " + m_Prefix
					+ "CLASSES_UNDER_XTN WHERE XTN_STR = ? ";
			stmt = ch.connection.prepareStatement(sql);
				ch.deleteClassesUnderXtnStmt = stmt;
			}
			stmt.setString(1, xtnUid);
			stmt.executeUpdate();
			
			if (positionKey!=null)
			      updateLogPosition(h,positionKey,false);
			
			ch.connection.commit();
			
			// remove entry from xtnhashtable
			m_ClassesUnderXtnHash.remove(xtnUid);

			
		} catch (SQLException ex) {
		
			try {
				rollbackConnection(h);
			} catch (SQLException e) {
				throw new SAException(ex);
			}
				
			throw new SAException(ex);
		}
	}

	
	/**
	 * Removes a registered class entirely: its CLASS_NUMBER, FIELDS_NAMES, SA_DIRECTORY and
	 * CLASSES_UNDER_XTN rows, its entry and template tables, and its in-memory entries. Unknown
	 * class names return at once.
	 */
	public void dropClass(ValueHolder h, String className) throws SAException {
		Integer serialNumber = (Integer) m_serialClassName.get(className);
		
		// if wasn't found on the classTable it was not registered
		if (serialNumber == null ) 
			return;
				
		int serialInt = serialNumber.intValue();
		
		Object rs = null;
		PreparedStatement stmt = null;
		Object rs2 = null;		
		String sql = "";
		try {
			applyAutoCommit(h,false);
			sql = new StringBuffer().append(" DELETE FROM ").append(
					m_Prefix).append(m_constantStatements.deleteFromClassNumberTable).toString();
			stmt = ((ConnectionHolder)h.extra).connection.prepareStatement(sql); 
			stmt.setString(1,className);
			stmt.executeUpdate();			
			stmt.close();
			stmt = null;
			
			sql = new StringBuffer().append(" DELETE FROM ").append(
					m_Prefix).append(m_constantStatements.deleteFromFieldsNamesTable).toString();			
			stmt = ((ConnectionHolder)h.extra).connection.prepareStatement(sql); 
			// class serial_number replaces class name
			stmt.setInt(1,serialInt);
			stmt.executeUpdate();
			stmt.close();
			stmt = null;
			
			sql = new StringBuffer().append(" DELETE FROM ").append(
					m_Prefix).append(m_constantStatements.deleteFromSADirectory).toString();			
			stmt = ((ConnectionHolder)h.extra).connection.prepareStatement(sql); 
			stmt.setString(1,className);
			stmt.executeUpdate();	
			stmt.close();
			stmt = null;
						
			sql = new StringBuffer().append(" DELETE FROM ").append(
					m_Prefix).append(m_constantStatements.deleteFromClassesUnderXtnByClass).toString();			
			stmt = ((ConnectionHolder)h.extra).connection.prepareStatement(sql); 
			stmt.setString(1,className);
			stmt.executeUpdate();	
			stmt.close();
			stmt = null;
						
			
			NameIndexKey dataKey = new NameIndexKey(className,1);
			ColumnInfo dataColumnInfo = (ColumnInfo)m_DirectoryHash.get(dataKey); 
		
			// Cached statements of every connection for this class are closed before DROP TABLE,
			// since they were prepared against the table being dropped. closeCacheStatements also
			// sets them to null, so the next use prepares new ones.
			Vector css = (Vector)classStatements.get(className);
			
			if (css != null)
				for (int ind=0 ; ind < css.size() ; ind ++)
					closeCacheStatements((ClassStatements)css.get(ind));
				
			
			if (dataColumnInfo != null)				
			{
				Statement st = ((ConnectionHolder)h.extra).connection.createStatement(); 			
				sql = "DROP TABLE " + dataColumnInfo.tableName;
				st.executeUpdate(sql);
				st.close();
				st= null;
			}
			NameIndexKey notifyKey = new NameIndexKey(className,3);
			ColumnInfo notifyColumnInfo = (ColumnInfo)m_DirectoryHash.get(notifyKey); 
			
			if (notifyColumnInfo != null)
			{
				Statement st = ((ConnectionHolder)h.extra).connection.createStatement(); 			
				sql = "DROP TABLE " + notifyColumnInfo.tableName;
				st.executeUpdate(sql);
				st.close();
				st= null;
			}			
			
			
			if (dataColumnInfo != null){

			m_DirectoryHash.remove(dataKey);
			}
			if (notifyColumnInfo != null){
			
			m_DirectoryHash.remove(notifyKey);
			}
			m_serialClassName.remove(className);
			m_serialClassNumber.remove(serialNumber);
			((ConnectionHolder)h.extra).connection.commit();
		} catch (SQLException ex) {
			try {
				rollbackConnection(h);
			} catch (SQLException e) {
				throw new SAException(ex);
			}
		
			throw new SAException(ex.toString());
		}

	}	
	
	
	/**
	 * Returns an iterator over the serialized type records in CLASS_TYPE_TABLE. The iterator owns
	 * the result set and is listed in the connection's openIterators, so closeContext waits for
	 * it.
	 */
	public ISAdapterIterator makeClassTableIter(ValueHolder h) throws SAException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
				
		try {
			
			// create the select command
			String sql = new StringBuffer().append("SELECT TYPE_TABLE_OBJECT FROM ")
					.append(m_Prefix).append("CLASS_TYPE_TABLE").toString();
			// create the inner statement
			stmt = ((ConnectionHolder)h.extra).connection.prepareStatement(sql);
					
			rs = stmt.executeQuery();
			
			
			
			JdbcStorageIterator jsi= new JdbcStorageIterator(h,this,rs);
			((ConnectionHolder)h.extra).openIterators.add(jsi);
			return jsi;
		} catch (SQLException ex) {
			if (logger.isLoggable(Level.FINE)) {logger.log(Level.FINE, ex.toString(), ex);}
			throw new SAException(ex);
		}
	}

	/**
	 * Same pattern as makeClassTableIter, over the serialized transaction objects in XTN_TABLE.
	 */
	public ISAdapterIterator makeXtnTableIter(ValueHolder h) throws SAException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
					
			String prefix = m_Prefix;
			
			// creates the select command
			String sql = new StringBuffer().append("SELECT XTN_OBJECT FROM ")
					.append(prefix).append("XTN_TABLE").toString();
		
			stmt = ((ConnectionHolder)h.extra).connection.prepareStatement(sql);
			// create the inner statement
			rs = stmt.executeQuery();
			
			JdbcBlobIterator xtnSet= new JdbcBlobIterator(h,this,rs);
			((ConnectionHolder)h.extra).openIterators.add(xtnSet);
			return xtnSet;
		} catch (SQLException ex) {
			if (logger.isLoggable(Level.FINE)) {logger.log(Level.FINE, ex.toString(), ex);}
			throw new SAException(ex);
		}
	}
	
	/**
	 * Keeps only the given class names that have an entry table (key index 1), and returns null
	 * when none do. Otherwise the iterator receives the shared maps, the SCN and the lease bound,
	 * and is registered with the connection.
	 */
	public ISAdapterIterator makeEntriesIter(ValueHolder h,
			TemplateHolder firstTemplate, long SCN, long leaseFrom,
			String[] subClassNames, boolean isMemoryOnly) throws SAException {

		Vector classesNamesNew =new Vector();
		
		ColumnInfo columnInfo = null;
		for (int ind= 0 ; ind < subClassNames.length ; ind ++)
		{
			columnInfo = (ColumnInfo) m_DirectoryHash.get(
					new NameIndexKey(subClassNames[ind], 1 ));
			// just verfify that the class exists.
			if (columnInfo != null)
				classesNamesNew.add(subClassNames[ind]);
		}
		
		if (classesNamesNew.size() ==0)
			return null;
		
		// create the iterator
		JdbcEntryIterator2 jei = new JdbcEntryIterator2(h,m_Engine, this,
				classesNamesNew, firstTemplate,m_XtnHashTable,m_XtnIdHashTable,m_serialClassNumber,m_DirectoryHash,leaseFrom,SCN);
		((ConnectionHolder)h.extra).openIterators.add(jei);
		return jei;
	}

	/**
	 * Iterates over the templates of all registered template tables
	 */
	public ISAdapterIterator makeTemplatesIter(ValueHolder h) throws SAException {
		// Builds one SELECT per template table in the directory: the null-template table for key
		// index 5 and the class template table for index 3. Returns null when no template table is
		// registered.
		String sql = "";
		Vector selectCommands = new Vector();
		Vector templateInfos = new Vector();

		NameIndexKey key = null;
		ColumnInfo columnInfo = null;

		TemplateInfo templateInfo = null;
		sql = "";
		
		Object rs = null;

		for (Iterator iter = m_DirectoryHash.keySet().iterator(); iter.hasNext();) {
			key = (NameIndexKey) iter.next();
			
			// Ignore column info of data type 
			if ((key.index != 5) &&
				(key.index != 3))
				continue;

			columnInfo = (ColumnInfo) m_DirectoryHash.get(key);
		
			templateInfo = new TemplateInfo(columnInfo.classNumber,key.index);

			sql = (key.index == 5) ? 
					buildSelectAllSql(h):
					buildSelectSql(h, columnInfo);
			
			selectCommands.add(sql);
			templateInfos.add(templateInfo);			
		}// for

		if (selectCommands.size() == 0)
			return null;
		
		JdbcTemplateIterator jpsti = new JdbcTemplateIterator(h,m_Engine, this,
				selectCommands, templateInfos,m_XtnHashTable,m_XtnIdHashTable,m_serialClassNumber,m_DirectoryHash);
		((ConnectionHolder)h.extra).openIterators.add(jpsti);
		return jpsti;
	}

	/**
	 * Iterates over the expired entries of the given classes.
	 */
	public ISAdapterIterator makeExprEntriesIter(ValueHolder h,List classes) throws SAException {
		// Builds one expired-entries query per registered class and keeps each class's ColumnInfo
		// at the same position as its query. Unregistered classes are skipped, and null is
		// returned if none remain.
		Iterator iter = classes.iterator();
		Vector vcolumnInfo = new Vector();
		Vector selects = new Vector();
		String className;
		while (iter.hasNext()) {
			className = (String) iter.next();
			String sql = "";

			sql  = buildExpiredEntriesQuery(className);
			if (sql == null)
				continue; //class not in directory
				
			selects.add(sql);
			vcolumnInfo.add(m_DirectoryHash.get(new NameIndexKey(className,1)));
		}
		
		if (selects.size() == 0)
			return null;
		
		JdbcEntryIterator jpsti = new JdbcEntryIterator(h, m_Engine, this,
				selects, vcolumnInfo,m_DirectoryHash,m_XtnIdHashTable);
		((ConnectionHolder)h.extra).openIterators.add(jpsti);
		return jpsti;
	}
	
	/**
	 * Lists rows locked by a transaction across its class tables. opType 1 selects only rows with
	 * lock type 1, and any other opType selects every row carrying the transaction's id. Non-entry
	 * keys are skipped and each query is paired with its class number in dims. Returns null when
	 * the transaction has no classes or no entry tables.
	 */
	public ISAdapterIterator makeUnderXtnEntriesIter(ValueHolder h,
			ServerTransaction st, int opType) throws SAException {
		ISAdapterIterator iter = null;
				
		Vector tables = new Vector();
		Vector dims = new Vector();
		String tableName = "";
		int length = 0;
	
		NameIndexKey key = null;
		String xtnUid = ((XtnEntry)m_XtnHashTable.get(st)).m_UIDStr;
		Vector classesUnder = (Vector)m_ClassesUnderXtnHash.get(xtnUid);		
		if (classesUnder == null) 
			return null;
		
		Enumeration enumer = classesUnder.elements();
		
		if (opType == 1) 
		{
			// only data tables, selecting the entries whose write lock type is 1
			while (enumer.hasMoreElements()) 
			{
				key = (NameIndexKey)enumer.nextElement();
				if (key.index != 1)
					continue;

				tableName = ((ColumnInfo)m_DirectoryHash.get(key)).tableName;
				//since this is a table that holds the write lock entries
				//its a must the columnInfo!=null
				length = ((ColumnInfo)m_DirectoryHash.get(key)).classNumber;				
				
				tables.add(new StringBuffer().append("SELECT * FROM ").
										append(tableName).
										append(" WHERE WRITE_XTN_ID = ? AND TYPE_OF_WRITE_LOCK = 1")
										.toString());	
				
				dims.add(Integer.valueOf(length));
			}

		} 
		else 
		{
			// go over all data tables under the transaction
			while (enumer.hasMoreElements()) 
			{
				key = (NameIndexKey)enumer.nextElement();
				if (key.index != 1)
					continue;
				
				tableName = ((ColumnInfo)m_DirectoryHash.get(key)).tableName;
				length = ((ColumnInfo)m_DirectoryHash.get(key)).classNumber;
				
				tables.add(new StringBuffer().append("SELECT * FROM ").
										append(tableName).
										append(" WHERE WRITE_XTN_ID = ? ").
										toString());	
				
				dims.add(Integer.valueOf(length));
			}
		}
		
		if (tables.size() == 0)
			return null;

		iter =   (ISAdapterIterator)new JDBCIterator(h,xtnUid,m_Engine,this,tables,dims,opType,
                    m_XtnHashTable,m_XtnIdHashTable,m_serialClassNumber,m_DirectoryHash);
		((ConnectionHolder)h.extra).openIterators.add(iter);
		
		return iter;
	}

	/**
	 * Builds the query selecting the expired entries of a class
	 * 
	 * @param className
	 *            The class whose data table is queried
	 * @return the query, or null if the class is not registered
	 */
	private String buildExpiredEntriesQuery(String className)
	{
		NameIndexKey dkey = new NameIndexKey(className, 1);
		ColumnInfo columnInfo = (ColumnInfo) m_DirectoryHash.get(dkey);

		// check it is a registered class, if not continue
		if (columnInfo == null)
			return null;
		
		// The current time is written into the SQL as a literal, so the query reflects the moment
		// it was built; for example a clock value of 5000 gives WHERE EXPIRATION_TIME <= 5000.
		return new StringBuffer(" SELECT * FROM ")
				.append(columnInfo.tableName)
				.append(" WHERE EXPIRATION_TIME <= ")
				.append(SystemTime.timeMillis()) 
				.toString();
	}

    /**
     * Extend an entry's lease.
     */
    public void extendLeasePeriod(
        ValueHolder  holder,
        long         time,
        String       uid, 
        String       className,
        int          classId, 
        boolean      shouldReplicate,
        RedoConfirmation redoConfirmation,
        String       positionKey
        ) throws SAException
    {
        // Sets a new EXPIRATION_TIME on one row by UID, optionally logging redo operation 2 and
        // advancing the confirmation key and log position in the same commit. classId 5 selects
        // the null-template table; otherwise className with classId picks the directory entry.
        PreparedStatement statement = null;

        // Extra connection info
        ConnectionHolder extra = (ConnectionHolder) holder.extra;                                

        try
        {
            if( shouldReplicate || redoConfirmation != null
                || positionKey != null )
            {
                applyAutoCommit( holder, false );
            }
            else
            {
                applyAutoCommit( holder, true );
            }
                       
            ColumnInfo ci      = null;

            // notify templates use the null-templates table
            if( classId == 5 )
                ci = (ColumnInfo) m_DirectoryHash.get(new NameIndexKey(m_constantStatements.classNameOfNotifyNullTemplates, classId));
            else
                ci = (ColumnInfo) m_DirectoryHash.get(new NameIndexKey(className, classId));

            // A class without a table has nothing to update, so only the log position is written,
            // in auto-commit mode.
            if ( ci == null )
            {
                if( positionKey != null )
                {
                    // class is not stored; only record the log position
                    updateLogPosition( holder, positionKey, true );
                }

                return;
            }

            
            // Retrieve one class statements
            NameIndexKey nik = new NameIndexKey(className, classId);
                        
            // The statement cache is keyed by className and classId, so for classId 5 the key uses
            // the caller's class name rather than the null-template name.
            ensureStatementCache(holder, nik);

            ClassStatements cs = (ClassStatements)extra.statementCaches.get(nik);
                        
            if ( cs.updateExpiryStatement != null){        
            	statement = cs.updateExpiryStatement;
          }else{
            String sqlStatement =    " UPDATE "  + ci.tableName
                                    + " SET EXPIRATION_TIME"
                                        + " = ? "
                                    + " WHERE"
                                        + " UID_STR = ? " ;

            statement = ((ConnectionHolder)holder.extra).connection.prepareStatement(sqlStatement);
            
            cs.updateExpiryStatement = statement;
            
          }
            
            statement.setLong(1, time);
            statement.setString(2, uid);
            
            statement.executeUpdate();
            
            // extend-lease redo record
            if( shouldReplicate )
                writeRedoLogRecord( holder, (byte) 2, 
                                    classId, uid, className, -1L );

            if( redoConfirmation != null )
                setLastKeyProcessed( holder, redoConfirmation.m_SpaceMemberName, 
                                     redoConfirmation.m_LastKeyProcessed, false );

            if( positionKey != null )
                updateLogPosition( holder, positionKey, false );

            if( shouldReplicate || redoConfirmation != null
                || positionKey != null )
            {
                ((ConnectionHolder)holder.extra).connection.commit();
            }

        } catch (SQLException e)
        {
            throw new SAException(e);
        }
    }    

	/** Extract the Entry from the DB. */
	public EntryHolder getEntry(ValueHolder c, Object id, String className, EntryHolder template)
		throws SAException{
		try
		{
			// The id must be the UID string. A class without an entry table, or a UID without a
			// row, gives null.
			String uid = (String) id;

			return readEntry(c, uid, className);

		} catch (SQLException e)
		{
			throw new SAException(e);
		} catch (IOException e)
		{
			throw new SAException(e);
		} catch (ClassNotFoundException e)
		{
			throw new SAException(e);
		}

	}

	/**get the spaceNumber of the adapted space from the NAMES table*/
	private int getSpaceNumber(Connection conn) throws SQLException, WarmInitFailedException{
		PreparedStatement statement = null;
		ResultSet rs = null;
		try{
			statement = conn.prepareStatement(
				"SELECT SPACE_NUMBER FROM JSPACES_1_0_NAMES " +
				" WHERE CONTAINER_ID = ? AND SPACE_NAME = ? "
			);
			statement.setString(1, m_containerId);
			statement.setString(2, m_spaceName);
			rs = statement.executeQuery();
			// Stores the number in the spaceNumber field as well as returning it. Finding no row
			// ends in SQLException, which cold init uses to detect an unregistered space.
			if (rs.next()){
				int sn = rs.getInt("SPACE_NUMBER");
				this.spaceNumber = sn;
				return sn;
			}
			throw new SQLException(" Space number does not exist ");
		} finally{
			if (statement != null) statement.close();
			if (rs != null) rs.close();
		}
	}

	/** Initialize a connection for working with SAdapter and open it. */
	public ValueHolder initContext(ValueHolder holder) throws SAException 
    {
		// Each caller context gets its own ConnectionHolder, which every other method reaches
		// through ValueHolder.extra for the connection, the cached statements and the open
		// iterators.
		try 
        {
			// create & init cach holder
			holder.extra = new ConnectionHolder();
			((ConnectionHolder)holder.extra).init(this);
			
			return holder;
		} 
        catch (SQLException e) 
		{
			throw new SAException(e);
		}
	}

	/** Close connection.  */
	public void closeContext(ValueHolder context) throws SAException 
    {
		// Closes a caller context: it waits for each open iterator to close, closes every
		// per-connection and per-class cached statement, and then closes the connection.
		try{
			ConnectionHolder extra = (ConnectionHolder) context.extra;
			
			// close iterators
			Vector iterators = extra.openIterators;		
			if (!iterators.isEmpty()){
				// The iterators are enumerated from a copy, so removing each one from
				// openIterators does not disturb the loop.
				for ( Enumeration enum1 = new Vector(iterators).elements() ; enum1.hasMoreElements();){
					IJDBCStorageAdapterIterator itr = (IJDBCStorageAdapterIterator)enum1.nextElement();
					iterators.remove(itr);
					itr.waitForIterToClose();
				}
			}
			if (extra.insertClassesUnderXtnStatement != null)
				extra.insertClassesUnderXtnStatement.close();
			if (extra.deleteClassesUnderXtnStatement != null)
				extra.deleteClassesUnderXtnStatement.close();
			if (extra.deleteClassesUnderXtnStmt != null)
				extra.deleteClassesUnderXtnStmt.close();
			if (extra.deleteNotifyStatement != null)
				extra.deleteNotifyStatement.close();
			if (extra.insertXtnStmt != null)
				extra.insertXtnStmt.close();
			if (extra.deleteXtnStmt != null)
				extra.deleteXtnStmt.close();
			if (extra.deleteAllXtnStmt != null)
				extra.deleteAllXtnStmt.close();
			if (extra.updateXtnStmt != null)
				extra.updateXtnStmt.close();
			if (extra.insertNotifyStatement != null)
				extra.insertNotifyStatement.close();
			if (extra.redoLogStatement != null)
				extra.redoLogStatement.close();
			if (extra.selectRedoLogStatement != null)
				extra.selectRedoLogStatement.close();
			if (extra.deleteRedoRecordsStatement != null)
				extra.deleteRedoRecordsStatement.close();
			if (extra.updateLastKeyProcessedStatement != null)
				extra.updateLastKeyProcessedStatement.close();
			if (extra.updateLastKeyConfirmedStatement != null)
				extra.updateLastKeyConfirmedStatement.close();
			if (extra.updateLogPositionStatement != null)
				extra.updateLogPositionStatement.close();
			// close cached per-class statements
			if (extra.statementCaches != null){
				for ( Enumeration enum1 = extra.statementCaches.elements() ; enum1.hasMoreElements();)
					closeCacheStatements((ClassStatements)enum1.nextElement());
			}
			if (((ConnectionHolder)context.extra).connection != null)
				((ConnectionHolder)context.extra).connection.close();
			
		} catch (SQLException e){
			throw new SAException(e);
		} catch (InterruptedException e){
			throw new SAException(e);
		}
	}
	
	/**
	 * Closes each cached statement of one class and sets its field to null. A null field makes the
	 * next insert, update, delete or lock call prepare a new statement, which matters after
	 * dropClass has closed statements that connections still hold.
	 */
	private void closeCacheStatements(ClassStatements cs) throws SQLException{
		if (cs.selectStatement != null){
			cs.selectStatement.close();
			cs.selectStatement = null;
		}
		if (cs.fifoSelectStatement != null){
			cs.fifoSelectStatement.close();
			cs.fifoSelectStatement = null;
		}		
		if (cs.templateStatement != null){
			cs.templateStatement.close();
			cs.templateStatement = null;
		}	
		if (cs.updateExpiryStatement != null){
			cs.updateExpiryStatement.close();
			cs.updateExpiryStatement = null;
		}
		if (cs.insertStatement != null){
			cs.insertStatement.close();
			cs.insertStatement = null;
		}
		if (cs.updateStatement != null){
			cs.updateStatement.close();
			cs.updateStatement = null;
		}
		if (cs.statement != null){
			cs.statement.close();
			cs.statement = null;
		}
		if (cs.deleteStatement != null){
			cs.deleteStatement.close();
			cs.deleteStatement = null;
		}		
		if (cs.deleteStmt != null){
			cs.deleteStmt.close();
			cs.deleteStmt = null;
		}
		if (cs.updateWriteLockStmt != null){
			cs.updateWriteLockStmt.close();
			cs.updateWriteLockStmt = null;
		}
	}

    /**
     * Sets the common entry columns on the statement.
     */
    private void setEntryParameters(
        ValueHolder     holder,
        PreparedStatement statement,
        EntryHolder     e) throws SQLException{            
        
        // Binds the leading columns of an entry insert: UID, two NULLs, expiration time, SCN,
        // version id and order. Field parameters start after getEntryArgumentsNum of these.
        statement.setString(1, e.m_UID);
        statement.setNull(2, Types.VARCHAR);
        statement.setNull(3, Types.INTEGER);
        statement.setLong(4, e.m_ExpirationTime);
        statement.setLong(5, e.m_SCN);
        statement.setInt (6, e.m_VersionID);
        statement.setInt (7, e.m_Order);
    }
    
	/**
	 * Reads an entry from the Database, by its Uid
	 *
	 * @return deserialized Entry
	 *
	 * RETURN CODES:
	 * 1] null if object not found
	 *
	 * PARAMETERS:
	 * 1]String uid
	 **/
	private EntryHolder readEntry(ValueHolder holder, String uid, String className)
		throws ClassNotFoundException, SQLException, IOException {

		PreparedStatement 	statement 	= null;
        ResultSet    		result    	= null;

        try{
        	ColumnInfo ci = (ColumnInfo) m_DirectoryHash.get(new NameIndexKey(className, 1));
				
		    // No entry table registered means the entry cannot be stored, so null is returned.
		    if (ci == null)
		    	return null;
			
			String tn = ci.tableName;

            String sqlStatement;
            
            sqlStatement = new StringBuffer("SELECT * FROM ")
            		.append(tn)
            		.append(" WHERE UID_STR = ? ")
            		.toString();
           
    		// Extra info
    		Connection conn = ((ConnectionHolder)holder.extra).connection;

			statement = conn.prepareStatement(sqlStatement);
			
            statement.setString(1, uid);
			
			result = statement.executeQuery();

			// if nothing found, return null
			if (!(result.next())) 
				return null;
			
            // Row decoding is left to JdbcRowMapper, which also receives the directory and
            // transaction maps.
            return JdbcRowMapper.readEntry(this, result, className, m_Engine, m_DirectoryHash, m_XtnIdHashTable);
        }finally{
        	if (result != null)
        		result.close();
        	if (statement != null)
        		statement.close();
        }
	}
	
	/**
	 * register the Xtn-Class in the m_ClassesUnderXtnHash
	 */
	private void registerXtnClass(ValueHolder holder, ServerTransaction txn, NameIndexKey dk) throws SQLException {
		// Creates a transaction's class list on its first class. The CLASSES_UNDER_XTN row is
		// inserted before the map entry appears, with a second check under xtnLock. For a
		// transaction already present this method does nothing, and updateWriteLock adds further
		// classes.
		String xntUID = ((XtnEntry)m_XtnHashTable.get(txn)).m_UIDStr;
		if ( !m_ClassesUnderXtnHash.containsKey(xntUID) ){
			synchronized(xtnLock){
				if ( !m_ClassesUnderXtnHash.containsKey(xntUID) ){
					updateClassesUnderXtn(holder, xntUID, dk, 1);
					Vector<NameIndexKey> v = new Vector<NameIndexKey>();
					v.add(dk);
					m_ClassesUnderXtnHash.put(xntUID, v);
				}
			}
		}
	}

	private String buildSelectAllSql(ValueHolder aContext){
		return new StringBuffer().append("SELECT * FROM ").
						append( m_Prefix).append(m_constantStatements.classNameOfNotifyNullTemplates).toString();
	}
	
	/** Set parameters of a Template */
	private void setTemplateParameters(PreparedStatement statement, 
									   TemplateHolder t) 
		throws SQLException {
			// Binds the eight leading columns of a template insert: UID, expiration, SCN, event
			// id, sequence number, serialized listener, serialized handback or a NULL VARBINARY,
			// and notify type. insertNotifyNullTemplate binds the same eight in the same order.
			statement.setString(1, t.m_UID);
			statement.setLong(2, t.m_ExpirationTime);
			statement.setLong(3, t.m_SCN);
			statement.setLong(4, t.m_EventId);
			statement.setLong(5, t.m_SequenceNumber);
			statement.setBytes(6, JdbcRowMapper.serialize(t.m_REListener));
			if (t.m_Handback != null)
				statement.setBytes(7, JdbcRowMapper.serialize(t.m_Handback));
			else
				statement.setNull(7, Types.VARBINARY);
			statement.setInt(8, t.m_NotifyType);
	}
		
	/** Builds the SELECT statement for a template search.
	 * 
	 * RETURN CODES:
	 * 1] SELECT statement
	 */
	public String searchEntry(ValueHolder  holder, TemplateHolder template, String className, 
							  long scn, long currTime, ColumnInfo ci) {
		
		// classTypes
		String[] classTypes = (m_Engine.getTypeEntry(className)).m_FieldsTypes;
		// fieldNames
		String[] fieldNames = ci.fieldsNames;
		// fieldValues
		Object[] fieldValues = template.m_FieldsValues;
		// Stores the SQL Query
		StringBuffer searchStatement = new StringBuffer("SELECT * FROM ").append(ci.tableName); 	
		// Builds the SELECT for a template query against one class table. Each non-null template
		// field adds a condition, SCN and expiration bounds are added when non-zero, and FIFO
		// ordering is added when both the template and the class ask for it; the caller binds
		// parameters in the same order.
		StringBuffer whereStatement = new StringBuffer();
		
		if (!template.m_IsNull){
			// k walks the column names, which include one hash code column after each object
			// field, while i walks the template fields.
			int k = 0;		
			// pack WHERE statement
			for(int i = 0; i < fieldValues.length ; i++){
				int whereLength = whereStatement.length();
				if(fieldValues[i] != null ){
					if (whereStatement.length() > 0)
						whereStatement.append(" AND ");

				 // Without match codes every field is an equality. Mapped types and enums compare
				 // their own column; any other object compares its hash code column,
				 // fieldNames[k+1].
				 if ( template.m_ExtendedMatchCodes == null ){
						 // entry does not have extended matchcodes
					 if ( ((JdbcRowMapper.sqlTypes.containsKey(classTypes[i]))) || (JdbcRowMapper.isEnumType(classTypes[i])) )
			        	 whereStatement.append(" ( ").append( new StringBuffer().append(identifierQuote).append(fieldNames[k]).append(identifierQuote).toString()).append( " = ? ) ");
					 else
			        	 whereStatement.append(" ( ").append( new StringBuffer().append(identifierQuote).append(fieldNames[k+1]).append(identifierQuote).toString()).append( " = ? ) ");
				 }else{
					 switch (template.m_ExtendedMatchCodes[i]){
					 	// EQUALS
					 	case 0:
					 		if ( ((JdbcRowMapper.sqlTypes.containsKey(classTypes[i]))) || (JdbcRowMapper.isEnumType(classTypes[i])) )
					        	 whereStatement.append(" ( ").append( new StringBuffer().append(identifierQuote).append(fieldNames[k]).append(identifierQuote).toString()).append( " = ? ) ");
							 else
					        	 whereStatement.append(" ( ").append( new StringBuffer().append(identifierQuote).append(fieldNames[k+1]).append(identifierQuote).toString()).append( " = ? ) ");
					 		break;

					 	// NOT_EQUALS
					 	case 1:
					 		// For codes 1 to 7, only mapped types and enums get a condition. An
					 		// object field with such a code adds nothing, and the trailing AND is
					 		// removed below.
					 		if ( ((JdbcRowMapper.sqlTypes.containsKey(classTypes[i]))) || (JdbcRowMapper.isEnumType(classTypes[i])) )
						        	 whereStatement.append(" ( NOT ( ").append( new StringBuffer().append(identifierQuote).append(fieldNames[k]).append(identifierQuote).toString()).append( " = ? )) ");
					 		break;

					 	// GREATER_THAN
					 	case 2:
					 		if ( ((JdbcRowMapper.sqlTypes.containsKey(classTypes[i]))) || (JdbcRowMapper.isEnumType(classTypes[i])) )
					        	 whereStatement.append(" ( ").append( new StringBuffer().append(identifierQuote).append(fieldNames[k]).append(identifierQuote).toString()).append( " > ? ) ");
					 		break;

					 	// GREATER_EQUALS
					 	case 3:
					 		if ( ((JdbcRowMapper.sqlTypes.containsKey(classTypes[i]))) || (JdbcRowMapper.isEnumType(classTypes[i])) )
					        	 whereStatement.append(" ( ").append( new StringBuffer().append(identifierQuote).append(fieldNames[k]).append(identifierQuote).toString()).append( " >= ? ) ");
					 		break;

					 	// LESS_THAN
					 	case 4:
					 		if ( ((JdbcRowMapper.sqlTypes.containsKey(classTypes[i]))) || (JdbcRowMapper.isEnumType(classTypes[i])) )
					        	 whereStatement.append(" ( ").append( new StringBuffer().append(identifierQuote).append(fieldNames[k]).append(identifierQuote).toString()).append( " < ? ) ");
					 		break;

					 	// LESS_EQUALS
					 	case 5:
					 		if ( ((JdbcRowMapper.sqlTypes.containsKey(classTypes[i]))) || (JdbcRowMapper.isEnumType(classTypes[i])) )
					        	 whereStatement.append(" ( ").append( new StringBuffer().append(identifierQuote).append(fieldNames[k]).append(identifierQuote).toString()).append( " <= ? ) ");
					 		break;

					 	// IS_EQUALS with NULL
					 	case 6:
					 		if ( ((JdbcRowMapper.sqlTypes.containsKey(classTypes[i]))) || (JdbcRowMapper.isEnumType(classTypes[i])) )
					        	 whereStatement.append(" ( ").append( new StringBuffer().append(identifierQuote).append(fieldNames[k]).append(identifierQuote).toString()).append( " IS NULL ) ");
					 		break;

					 	// NOT_EQUALS with NULL
					 	case 7:
					 		if ( ((JdbcRowMapper.sqlTypes.containsKey(classTypes[i]))) || (JdbcRowMapper.isEnumType(classTypes[i])) )
					        	 whereStatement.append("( NOT ( ").append( new StringBuffer().append(identifierQuote).append(fieldNames[k]).append(identifierQuote).toString()).append( " IS NULL )) ");
					 		break;

					 		
						default: break;
					 }
				 }
				}
				// an " AND " with no clause after it is taken off again
				if (whereLength > 0 && whereStatement.length() == whereLength + " AND ".length())
					whereStatement.setLength(whereLength);
				// object fields take an extra column for the hash code
				if ( !(JdbcRowMapper.sqlTypes.containsKey(classTypes[i])) && !(JdbcRowMapper.isEnumType(classTypes[i])) )
					k++;
				// Example: fields String, object, Integer. The String uses fieldNames[0] and k
				// becomes 1; the object uses the hash column fieldNames[2] and k becomes 3; the
				// Integer uses fieldNames[3].
				k++;
			}// end for ...
			
		}// IF ( !IS_NULL ) ...
		// is SCN needed
		if (scn != 0l){
			// The SCN bound follows the field conditions, so its parameter comes after theirs, and
			// the expiration bound comes last.
			if ( whereStatement.length() > 0 )
				whereStatement.append(" AND ");
			whereStatement.append(" SCN <= ? ");					
		}
			
		// is time relevant
		if (currTime != 0l){
			if ( whereStatement.length() > 0 )
				whereStatement.append(" AND ");
			whereStatement.append(" EXPIRATION_TIME >= ? ");		
		}
		// pack resulting SELECT statement
		searchStatement.append(" WHERE ");
		searchStatement.append(whereStatement.toString());
		// FIFO ordering is added only when the template asks for it and the class supports FIFO.
		if(template.m_FifoTemplate && ci.supportFifo){
			searchStatement.append(m_constantStatements.orderByFifoString); 
		}
		
		return searchStatement.toString();
	}

	/** Inserts a template into the notify null templates table. */
	private void insertNotifyNullTemplate(ValueHolder holder, TemplateHolder template) throws SQLException{
		// Extra info
		ConnectionHolder extra = (ConnectionHolder) holder.extra;

		// The insert statement is prepared once per connection and kept in
		// ConnectionHolder.insertNotifyStatement.
		PreparedStatement statement;

		if (extra.insertNotifyStatement != null)
			statement = extra.insertNotifyStatement;
		else{
			String insertStatementString =
			" INSERT INTO " + m_Prefix
			+ m_constantStatements.insertNotifyNullTemplate;
			statement = extra.connection.prepareStatement(insertStatementString);
			extra.insertNotifyStatement = statement;
		}

		statement.setString(1, template.m_UID);
		statement.setLong(2, template.m_ExpirationTime);
		statement.setLong(3, template.m_SCN);
		statement.setLong(4, template.m_EventId);
		statement.setLong(5, template.m_SequenceNumber);
		statement.setBytes(6, JdbcRowMapper.serialize(template.m_REListener));
		if (template.m_Handback != null)
			statement.setBytes(7, JdbcRowMapper.serialize(template.m_Handback));
		else
			statement.setNull(7, Types.VARBINARY);
		statement.setInt(8, template.m_NotifyType);
		statement.executeUpdate();
	}

	private int deleteNotifyTemplate(ValueHolder holder, TemplateHolder template) throws SQLException{
		PreparedStatement statement = null;
		
		// Extra info
		ConnectionHolder extra = (ConnectionHolder) holder.extra;
		
		if (extra.deleteNotifyStatement != null)
			statement = extra.deleteNotifyStatement;
		else{
			String deleteStatementString =
			"DELETE FROM " + m_Prefix
			+ m_constantStatements.classNameOfNotifyNullTemplates
			+" WHERE UID_STR = ? " ;
			statement = ((ConnectionHolder)holder.extra).connection.prepareStatement(deleteStatementString);
			extra.deleteNotifyStatement = statement;
		}

		statement.setString(1,template.m_UID);
		// Returns the number of deleted rows, which removeTemplate uses to decide whether to write
		// a redo record.
		return statement.executeUpdate();				
		
	}
	
	/**
	 * True when tableIndex is exactly one more than currentTableIndex. buildColumnsSql calls it
	 * with a length and an index to find the last column, for example length 3 and index 2, and
	 * writes no trailing comma there.
	 */
	private boolean isConsecutive(int tableIndex, int currentTableIndex)
	{
	    if (tableIndex - currentTableIndex == 1)
		return true;
	    return false;
	}
	
	/** Construct SELECT statement without WHERE condition.
	 * 
	 * RETURN CODES:
	 * 1] SELECT statement
	 */
	private String buildSelectSql(ValueHolder  holder, ColumnInfo ci) {
		// Stores the SQL Query
		StringBuffer sql = new StringBuffer("SELECT * FROM ").append(ci.tableName);
		return sql.toString();
	}
    
	/**
	 * Sets value, depending on its class's name; other objects are stored
	 * serialized as a BLOB followed by their hash code.
	 * 
	 * PARAMETERS:
	 * 1] PreparedStatement pS
	 * 2] Object value  - java type
	 * 3] int fieldNo
	 * 4] String className
	 *
	 * @return number of parameters set
	 */
	private int setTypedParameter(PreparedStatement pS, Object value, int fieldNo, String className) 
		throws SQLException {

	    // Binds one field value and returns how many parameters it used: 1 for mapped types and
	    // enums, 2 for any other object, which is bound as a serialized blob through the LOB
	    // handler followed by its hashCode. The caller advances its index by the return value.
	    try
	    {
	     // Null values get a typed NULL, and a null object still fills both its blob and its hash
	     // code parameters.
	     if (value == null){
			 if ( className.equals( "java.lang.Boolean" ) )
			 	pS.setNull(fieldNo, Types.BIT);
			 else if ( className.equals( "java.lang.Byte" ) )
			 	pS.setNull(fieldNo, Types.TINYINT);
			 else if ( className.equals( "java.lang.Character" ) )
			 	pS.setNull(fieldNo, Types.CHAR);
			 else if ( className.equals( "java.lang.Integer" ) )
			 	pS.setNull(fieldNo, Types.INTEGER);
			 else if ( className.equals( "java.lang.Long" ) )
			 	pS.setNull(fieldNo, Types.BIGINT);
			 else if ( className.equals( "java.lang.Float" ) )
			 	pS.setNull(fieldNo, Types.REAL);
			 else if ( className.equals( "java.lang.Double" ) )
			 	pS.setNull(fieldNo, Types.DOUBLE);
			 else if ( className.equals( "java.lang.Short" ) )
			 	pS.setNull(fieldNo, Types.SMALLINT);
			 else if ( className.equals( "java.lang.String" ) )
			 	pS.setNull(fieldNo, Types.VARCHAR);
			 else if ( JdbcRowMapper.isEnumType(className ) )
			 	pS.setNull(fieldNo, Types.VARCHAR);
			 else{
			 	// NULL BLOB
			 	pS.setNull(fieldNo, Types.VARBINARY);
			 	pS.setNull(fieldNo + 1,Types.INTEGER);
			 	return 2;
			 }
		     return 1;
		 }

	     if ( className.equals( "java.lang.Boolean" ) )
	     	pS.setBoolean(fieldNo, (Boolean) value);
	     else if ( className.equals( "java.lang.Byte" ) )
	     	pS.setByte(fieldNo, (Byte) value);
	     else if ( className.equals( "java.lang.Character" ) )
	     	pS.setString(fieldNo, ((Character) value).toString());
	     else if ( className.equals( "java.lang.Integer" ) )
	     	pS.setInt(fieldNo, (Integer) value);
	     else if ( className.equals( "java.lang.Long" ) )
	     	pS.setLong(fieldNo, (Long) value);
	     else if ( className.equals( "java.lang.Float" ) )
	     	pS.setFloat(fieldNo, (Float) value);
	     else if ( className.equals( "java.lang.Double" ) )
	     	pS.setDouble(fieldNo, (Double) value);
	     else if ( className.equals( "java.lang.Short" ) )
	     	pS.setShort(fieldNo, (Short) value);
	     else if ( className.equals( "java.lang.String" ) )
	     	pS.setString(fieldNo, (String) value);
	     else if ( JdbcRowMapper.isEnumType(className ) )
	     	pS.setString(fieldNo, value.toString());
	     else{
            // Example: an object at parameter 9 fills 9 with its serialized bytes and 10 with
            // value.hashCode(), and the method returns 2.
            lobHandler.setBlobAsBytes(pS, fieldNo, JdbcRowMapper.serialize (value));
                pS.setInt(fieldNo + 1, value.hashCode());
            return 2;
	     }
	     return 1;

	    }
	    catch (Exception ex)
	    {
	        if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE,"Internal Error",ex);

	        // Any failure, serialization errors included, is logged and rethrown as SQLException
	        // with the cause attached.
	        SQLException sqlEx = new SQLException(ex.getMessage());
		    sqlEx.initCause(ex);
		    throw sqlEx;
	    }
	}	

    /**
	 * Allocates the next class number for the given class and records it
	 * in the class number table.
	 */
	private int allocateClassNumber(ValueHolder holder, String className)  throws SQLException
	{
	    // Gives a new class the number one above the highest in CLASS_NUMBER and records it. An
	    // empty table yields SQL NULL from MAX, read as 0, so the first class gets 1; with a
	    // maximum of 4 the next class gets 5. The adapter's monitor keeps two threads of this
	    // adapter from reading the same maximum.
	    int classNumber = 1;

	    ResultSet rsSP = null;
	    PreparedStatement pS = null;
	    PreparedStatement pS1 = null;


	    synchronized(this)
	    {
    	    try
    		{
    	        pS = ((ConnectionHolder)holder.extra).connection.prepareStatement(
        			    new StringBuffer().append("SELECT MAX(CLASS_NUMBER) FROM ")
        			    .append(m_Prefix)
        			    .append("CLASS_NUMBER")
    			       .toString()
        	    );

    	        rsSP = pS.executeQuery();

    	        if (rsSP.next())
    	        {
    	            classNumber = rsSP.getInt(1);
    		    classNumber++;
    	        }
                
    			rsSP.close();        
    	        rsSP = null;

                pS.close();
                pS = null;

    	        pS1 = ((ConnectionHolder)holder.extra).connection.prepareStatement(
        			    new StringBuffer().append("INSERT INTO ")
        			    .append( m_Prefix)
        			    .append(m_constantStatements.insertToClassNumberTable)
    			       .toString()
        	    );

        	    pS1.setString(1, className);
        	    pS1.setInt(2, classNumber);
            	pS1.executeUpdate();

    		}
    	    catch (SQLException e)
    		{
    	        throw e;
    		}
    	    finally
    		{
    	        if (rsSP != null) rsSP.close();
    	        if (pS != null) pS.close();
    	        if (pS1 != null) pS1.close();

    		}
		}
		
		return classNumber;
	}

	/** Construct SQL INSERT statement for a notify template of the given class.
	 *
	 * RETURN CODES:
	 * 1] String SQL INSERT statement
	 *
	 * PARAMETERS:
	 * 1] NameIndexKey directoryKey
	 */
	private String buildInsertNotifyTemplateSql(NameIndexKey dk, TemplateHolder t)
	{
	    // Builds INSERT INTO <template table>, then the constant column text, then a comma and
	    // quoted name for each field column, and a placeholder for every constant and field
	    // column. Example: field columns A and B with an empty identifierQuote give ,A,B and
	    // getNotifyTemplateArgumentsNum + 2 placeholders.
	    StringBuffer insertStatement = new StringBuffer();

		ColumnInfo tempci = (ColumnInfo) m_DirectoryHash.get(dk);

		String[] fieldsNames = tempci.fieldsNames;

		// Stores the columns to insert
		String namesValues = "";

		StringBuffer columnNames = new StringBuffer();

		int tn = m_constantStatements.getNotifyTemplateArgumentsNum;
		
		// Each column name gets a leading comma because it follows the fixed column list from
		// insertToNotifyTemplateTable. With no field names nothing is added.
		if ( fieldsNames.length != 0 ){
		    for (int i=0; i<fieldsNames.length; i++)
		    {
			columnNames.append(",").append( new StringBuffer().append(identifierQuote).append(fieldsNames[i]).append(identifierQuote).toString()) ;
		    }
		    namesValues = columnNames.toString();
		}
		
		String valuesString = buildParameterList(tn + fieldsNames.length);
		// compose INSERT INTO statement	    
		insertStatement
		    .append("INSERT INTO ")
		    .append(getTableName(dk))
		    .append( m_constantStatements.insertToNotifyTemplateTable)
		    .append(namesValues)
		    .append(" ) VALUES ( ")
		    .append(valuesString)
		    .append(" ) ");

		return insertStatement.toString();
	    }//end of method

	/**
	 * Builds the entry insert: constant columns from insertToEntryTable, then every stored field
	 * column including hash code columns, then embedded complex columns in field order, with one
	 * placeholder for each. Example: with getEntryArgumentsNum N, columns NAME, OBJ and its hash
	 * column, and one embedded column, there are N + 4 placeholders.
	 */
	private String buildInsertEntrySql(NameIndexKey directoryKey, EntryHolder entryHolder)
	{
		ColumnInfo ci = (ColumnInfo) m_DirectoryHash.get(directoryKey);
		String[] ce = ci.fieldsNames;
		int insertPartialLength;

		String columnsAsString = "";
		int entryArgumentsNum = m_constantStatements.getEntryArgumentsNum;
		int embeddedArgumentsNum = 0;
		// A class without field columns gets only the constant columns, and no embedded columns
		// are added in that case.
		if (ce.length != 0)
		{
			StringBuffer strBuf = new StringBuffer();
			for (int i = 0; i < ce.length; i++)
			{
				strBuf.append(",").append(identifierQuote + ce[i] + identifierQuote);
			}
			// add member column if it's embedded list
			if (ci.anyComplexColumns)
				for (int i=0; i<entryHolder.m_FieldsValues.length; i++)
				{
					if((ci.complexAttributes[i]!=null) && (ci.complexAttributes[i].m_CColsHandlingMethod.m_EmbeddedColumnName != null))
					{
						strBuf.append(",").append(identifierQuote+ ci.complexAttributes[i].m_CColsHandlingMethod.m_EmbeddedColumnName + identifierQuote);
						embeddedArgumentsNum++;
					}
				}

			columnsAsString = strBuf.toString();
			insertPartialLength = entryArgumentsNum + ce.length + embeddedArgumentsNum;
		}
		else
			insertPartialLength = entryArgumentsNum + embeddedArgumentsNum;

		String insertPartial = buildParameterList(insertPartialLength);

		StringBuffer sb = new StringBuffer("INSERT INTO ");
		sb.append(getTableName(directoryKey))
		  .append(m_constantStatements.insertToEntryTable)
		  .append(columnsAsString)
		  .append(" ) VALUES ( ")
		  .append(insertPartial)
		  .append(" ) ");

		return sb.toString();

	}

	/**
	 * Builds an update that sets every field column and embedded column with = ? between the
	 * constant update text and updateEntryCondition. updateEntry binds expiration and version
	 * first, then field and embedded values, and the UID last.
	 */
	private String buildUpdateEntrySql(NameIndexKey directoryKey, EntryHolder entryHolder)
	{
		ColumnInfo ci = (ColumnInfo) m_DirectoryHash.get(directoryKey);
		String[] ce = ci.fieldsNames;
		String columnsAsString = "";
		int embeddedArgumentsNum = 0;

		if (ce.length != 0)
		{
			StringBuffer strBuf = new StringBuffer();
			for (int i = 0; i < ce.length; i++)
			{
				strBuf.append(",").append(identifierQuote + ce[i] + identifierQuote);
				strBuf.append(" = ?");
			}

			// add member column if it's embedded list
			if (ci.anyComplexColumns)
				for (int i=0; i<entryHolder.m_FieldsValues.length; i++)
				{
					if((ci.complexAttributes[i]!=null) && (ci.complexAttributes[i].m_CColsHandlingMethod.m_EmbeddedColumnName != null))
					{
						strBuf.append(",").append(identifierQuote+ ci.complexAttributes[i].m_CColsHandlingMethod.m_EmbeddedColumnName + identifierQuote);
						strBuf.append(" = ?");
						embeddedArgumentsNum++;
					}
				}

			columnsAsString = strBuf.toString();
		}

		StringBuffer sb = new StringBuffer("UPDATE ");
		sb.append(getTableName(directoryKey))
			.append(m_constantStatements.updateEntryTable)
			.append(columnsAsString)
			.append(m_constantStatements.updateEntryCondition);

		return sb.toString();
	}

	/**
	 * Returns length comma-separated placeholders; for example 3 gives ? , ? ,  ?  and 0 gives an
	 * empty string.
	 */
	private String buildParameterList(int length)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++)
		{
			// don't add ', ' to the last parameter
			if (i == length - 1)
			{
				sb.append(" ? ");
			}
			else
			{
				sb.append("? , ");
			}
		}

		return sb.toString();

	}

	/**
	 * Table name of a registered directory key; the key must be present.
	 */
	private String getTableName(NameIndexKey directoryKey)
	{
		ColumnInfo columnInfo = (ColumnInfo) m_DirectoryHash.get(directoryKey);

		return columnInfo.tableName;
	}

	/**
	 * Action 1 inserts and action 3 deletes a (transaction UID, object type, class name) row in
	 * CLASSES_UNDER_XTN, with each statement prepared once per connection. It runs on the caller's
	 * auto-commit setting.
	 */
	private void updateClassesUnderXtn(ValueHolder valueHolder, String xtnStr,
			NameIndexKey directoryKey, int action) throws SQLException
	{
		PreparedStatement preparedStatement = null;
		ConnectionHolder connectionHolder = (ConnectionHolder) valueHolder.extra;

		if (action == 1)
		{
			if (connectionHolder.insertClassesUnderXtnStatement != null)
			{
				preparedStatement = connectionHolder.insertClassesUnderXtnStatement;
			}
			else
			{
				String strInsert = "INSERT INTO " + m_Prefix
						+ m_constantStatements.insertIntoClassesUnderXtn;

				preparedStatement = ((ConnectionHolder) valueHolder.extra).connection
						.prepareStatement(strInsert);
				connectionHolder.insertClassesUnderXtnStatement = preparedStatement;
			}

			preparedStatement.setString(1, xtnStr);
			preparedStatement.setInt(2, directoryKey.index);
			preparedStatement.setString(3, directoryKey.name);
		}
		else if (action == 3)
		{
			if (connectionHolder.deleteClassesUnderXtnStatement != null)
			{
				preparedStatement = connectionHolder.deleteClassesUnderXtnStatement;
			}
			else
			{
				String strDelete = "DELETE FROM " + m_Prefix + "CLASSES_UNDER_XTN WHERE "
						+ "XTN_STR = ? AND OBJECT_TYPE = ? AND CLASS_NAME = ? ";

				preparedStatement = ((ConnectionHolder) valueHolder.extra).connection
						.prepareStatement(strDelete);
				connectionHolder.deleteClassesUnderXtnStatement = preparedStatement;
			}

			preparedStatement.setString(1, xtnStr);
			preparedStatement.setInt(2, directoryKey.index);
			preparedStatement.setString(3, directoryKey.name);
		}

		preparedStatement.executeUpdate();
	}

	/**
	 * Both writes run on the caller's connection without committing; ensureClassDirectory commits
	 * them together.
	 */
	private void updateSaDirectory(ValueHolder valueHolder, ColumnInfo columnInfo, int action)
			throws SQLException
	{
		Connection conn = ((ConnectionHolder) valueHolder.extra).connection;
		String queryString = "";

		PreparedStatement saDirectoryPst = null;

		try
		{
			// Action 1 writes the class's directory row and then its field names. Action 3 removes
			// both. supportFifo is stored as 1 or 0.
			if (action == 1)
			{
				String insertString = "INSERT INTO " + m_Prefix + m_constantStatements.insertToSADirectory;

				saDirectoryPst = conn.prepareStatement(insertString);
				saDirectoryPst.setString(1, columnInfo.name);
				saDirectoryPst.setInt(2, columnInfo.objectType);
				saDirectoryPst.setString(3, columnInfo.tableName);
				saDirectoryPst.setInt(4, columnInfo.classNumber);
				saDirectoryPst.setInt(5, columnInfo.supportFifo == true ? 1 : 0);

				saDirectoryPst.executeUpdate();

				insertFieldsNames(valueHolder, columnInfo);
			}

			else if (action == 3)
			{
				queryString = "DELETE FROM " + m_Prefix + "SA_DIRECTORY WHERE CLASS_NAME = ? "
						+ " AND OBJECT_TYPE = ? ";

				saDirectoryPst = conn.prepareStatement(queryString);
				saDirectoryPst.setString(1, columnInfo.name);
				saDirectoryPst.setInt(2, columnInfo.objectType);
				saDirectoryPst.executeUpdate();

				deleteFieldsNames(valueHolder, columnInfo);
			}

		}
		finally
		{
			saDirectoryPst.close();
		}

	}

	/**
	 * Removes the FIELDS_NAMES rows of one class number and object type, on the caller's
	 * connection without committing.
	 */
	private void deleteFieldsNames(ValueHolder valueHolder, ColumnInfo columnInfo)
			throws SQLException
	{
		PreparedStatement st = null;
		try
		{
			String query = "DELETE FROM " + m_Prefix
					+ "FIELDS_NAMES WHERE CLASS_NUMBER = ? AND OBJECT_TYPE = ? ";
			st = ((ConnectionHolder) valueHolder.extra).connection.prepareStatement(query);
			// CLASS_NUMBER is matched against columnInfo.classNumber.
			st.setInt(1, columnInfo.classNumber);
			st.setInt(2, columnInfo.objectType);
			st.executeUpdate();

		}
		finally
		{
			if (st != null)
				st.close();
		}
	}

	/**
	 * Inserts one entry row with the cached per-class statement, binding leading, field and
	 * embedded complex values, and then passes child-table values to the handler. It does not
	 * commit and skips transient entries; on SQLException it rolls back only when auto-commit is
	 * off.
	 */
	private void insertEntry(ValueHolder valueHolder, EntryHolder entryHolder, NameIndexKey ek)
			throws SAException
	{
		if (entryHolder.m_Transient)
		{
			return;
		}
		String query = "";

		Object[] objArr = entryHolder.m_FieldsValues;
		String[] typesArr = m_Engine.getTypeEntry(entryHolder.m_ClassName).m_FieldsTypes;
		PreparedStatement insertPst = null;

		try
		{
			ColumnInfo columnInfo = (ColumnInfo) m_DirectoryHash.get(ek);

			NameIndexKey nik = new NameIndexKey(ek.name, ek.index);
			ensureStatementCache(valueHolder, nik);
			ClassStatements classStatements = (ClassStatements) (((ConnectionHolder) valueHolder.extra).statementCaches
					.get(nik));

			if (classStatements.insertStatement != null)
			{
				insertPst = classStatements.insertStatement;
			}
			else
			{
				String insertString = buildInsertEntrySql(ek, entryHolder);
				insertPst = ((ConnectionHolder) valueHolder.extra).connection
						.prepareStatement(insertString);
				classStatements.insertStatement = insertPst;
			}

			setEntryParameters(valueHolder, insertPst, entryHolder);

			int countLength =0;
			if (entryHolder.m_FieldsValues != null)
			{
				// offset of the current field's parameters past the fixed entry arguments
				int indexInTable =0;
				// [countLength]-number of parameters set for the previous field
				countLength = 0;

				// indexInTable sums the parameters earlier fields used, one or two each as
				// setTypedParameter returns, so each field lands on its own columns.
				for (int i = 0; i < objArr.length; i++)
				{
					indexInTable += countLength;

					countLength = setTypedParameter(insertPst, objArr[i], indexInTable
							+ m_constantStatements.getEntryArgumentsNum + 1, typesArr[i]);
				}

				indexInTable += countLength;

				// add member column if it's embedded list
				if((complexColumns!=null) && (columnInfo.anyComplexColumns))
				{
					for (int i=0; i<objArr.length; i++)
					{
						if((columnInfo.complexAttributes[i]!=null) && (columnInfo.complexAttributes[i].m_CColsHandlingMethod.m_EmbeddedColumnName != null))
						{
							String key = null;
							if(objArr[i]!=null) // put in column only if value!=null
							{
								key=complexColumns.newColumnValue(((ConnectionHolder) valueHolder.extra).connection, columnInfo.complexAttributes[i],
																				entryHolder.m_UID, objArr[i], 0, false);
							}
							// Embedded values follow immediately after the last field parameter.
							int index =  indexInTable+m_constantStatements.getEntryArgumentsNum+1;
							if(key==null)
								insertPst.setNull(index, Types.VARCHAR);
							else
								insertPst.setString(index, key);

							indexInTable++;
						}
					}
				}


			}

			// Child-table values need the row's UID to exist in the entry table, so they are
			// written after the insert.
			insertPst.executeUpdate();
			// child-table columns are passed to the complex columns handler after the row is written
			if((complexColumns!=null) && (columnInfo.anyComplexColumns))
			{
				if(columnInfo.keys != null)
				{
					int size = columnInfo.keys.size();
					for(int i=0; i<size; i++)
					{
						int index = ((Integer)columnInfo.keys.get(i)).intValue();
						complexColumns.newColumnValue(((ConnectionHolder) valueHolder.extra).connection, columnInfo.complexAttributes[index], entryHolder.m_UID, objArr[index],
																				1, false);
					}
				}
			}

		    if (logger.isLoggable(Level.FINE))
		    	logger.fine("E N T R Y   I N S E R T E D   S U C C E S S F U L L Y ! ");
		}
		catch (SQLException e)
		{

			try
			{
				if (!((ConnectionHolder) valueHolder.extra).connection.getAutoCommit())
					rollbackConnection(valueHolder);
			}
			catch (SQLException se)
			{
				throw new SAException(e);
			}

			throw new SAException("Failed inserting entry " + entryHolder.m_UID, e);
		}
	}

	/**
	 * Updates one entry row by UID with the cached per-class update statement; transient entries
	 * are skipped and nothing is committed here.
	 */
	private void updateEntry(ValueHolder valueHolder, EntryHolder entryHolder, NameIndexKey ek)
			throws SAException
	{
		if (entryHolder.m_Transient)
		{
			return;
		}
		String query = "";

		Object[] objArr = entryHolder.m_FieldsValues;
		String[] typesArr = m_Engine.getTypeEntry(entryHolder.m_ClassName).m_FieldsTypes;
		PreparedStatement updatePst = null;

		try
		{
			ColumnInfo columnInfo = (ColumnInfo) m_DirectoryHash.get(ek);

			NameIndexKey nik = new NameIndexKey(ek.name, ek.index);
			ensureStatementCache(valueHolder, nik);
			ClassStatements classStatements = (ClassStatements) (((ConnectionHolder) valueHolder.extra).statementCaches
					.get(nik));

			if (classStatements.updateStatement != null)
			{
				updatePst = classStatements.updateStatement;
			}
			else
			{
				String updateString = buildUpdateEntrySql(ek, entryHolder);
				updatePst = ((ConnectionHolder) valueHolder.extra).connection
						.prepareStatement(updateString);
				classStatements.updateStatement = updatePst;
			}

			// Parameters 1 and 2 are the expiration time and version id, and field parameters
			// start at updateEntryArgumentsNum + 1.
			updatePst.setLong(1, entryHolder.m_ExpirationTime);
			updatePst.setInt(2, entryHolder.m_VersionID);

			int indexInTable = 0;
			int countLength = 0;
			if (entryHolder.m_FieldsValues != null)
			{
				int countl = 0;
				for (int i = 0; i < objArr.length; i++)
				{
					indexInTable += countl;
					countl = setTypedParameter(updatePst, objArr[i], indexInTable
							+ m_constantStatements.updateEntryArgumentsNum + 1, typesArr[i]);
				}
				indexInTable += countl;

				// add member column if it's embedded list
				if((complexColumns!=null) && (columnInfo.anyComplexColumns))
				{
					for (int i=0; i<objArr.length; i++)
					{
						if((columnInfo.complexAttributes[i]!=null) && (columnInfo.complexAttributes[i].m_CColsHandlingMethod.m_EmbeddedColumnName != null))
						{
							String key = null;
							if(objArr[i]!=null) // put in column only if value!=null
							{
								key=complexColumns.newColumnValue(((ConnectionHolder) valueHolder.extra).connection, columnInfo.complexAttributes[i],
																				entryHolder.m_UID, objArr[i], 0, true);
							}
							int index =  indexInTable+m_constantStatements.updateEntryArgumentsNum+1;
							if(key==null)
								updatePst.setNull(index, Types.VARCHAR);
							else
								updatePst.setString(index, key);

							indexInTable++;
						}
					}
				}

			}

			// The UID goes into the last parameter, after fields and embedded values. Example:
			// with updateEntryArgumentsNum M and fields Integer, object, the Integer takes M+1,
			// the object M+2 and M+3, and the UID M+4.
			countLength = indexInTable;
			updatePst.setString(countLength + m_constantStatements.updateEntryArgumentsNum + 1,
					entryHolder.m_UID);

			// Child-table values are refreshed only when the update matched a row.
			if (updatePst.executeUpdate() > 0) {
				if ((complexColumns!= null) && (columnInfo.anyComplexColumns)) {
					if (columnInfo.keys != null) {
						int size = columnInfo.keys.size();
						for (int i = 0; i < size; i++) {
							int index = ((Integer) columnInfo.keys.get(i))
									.intValue();
							complexColumns
									.newColumnValue(
											((ConnectionHolder) valueHolder.extra).connection,
											columnInfo.complexAttributes[index],
											entryHolder.m_UID, objArr[index],
											1, true);
						}
					}
				}
			}


		    if (logger.isLoggable(Level.FINE))
		    	logger.fine("E N T R Y   UPDATED   S U C C E S S F U L L Y ! ");
		}
		catch (SQLException e)
		{

			try
			{
				if (!((ConnectionHolder) valueHolder.extra).connection.getAutoCommit())
					rollbackConnection(valueHolder);
			}
			catch (SQLException se)
			{
				throw new SAException(e);
			}

			throw new SAException("Failed inserting entry " + entryHolder.m_UID, e);
		}
	}

	/**
	 * Writes one FIELDS_NAMES row per column of the class, hash code columns included, with
	 * position i. A column whose name matches a complex attribute gets flag 1, its embedded column
	 * name or NULL, its child-table flag and position i; any other column gets 0, a single space
	 * and zeros.
	 */
	private void insertFieldsNames(ValueHolder valueHolder, ColumnInfo columnInfo)
			throws SQLException
	{
		PreparedStatement st = null;
		try
		{
			String insertStr = "INSERT INTO " + m_Prefix
					+ m_constantStatements.insertToFieldsNamesTable;

			st = ((ConnectionHolder) valueHolder.extra).connection.prepareStatement(insertStr);

			int classNumber = columnInfo.classNumber;
			HashMap m = null;
			// Complex attributes are looked up by column name, so m_ComplexColumnName must equal
			// the name in fieldsNames.
			if(columnInfo.anyComplexColumns)
			{
				m = new HashMap();
				for(int i=0; i<columnInfo.complexAttributes.length; i++)
					if(columnInfo.complexAttributes[i]!=null)
						m.put(columnInfo.complexAttributes[i].m_ComplexColumnName, columnInfo.complexAttributes[i]);
			}

			for (int i = 0; i < columnInfo.fieldsNames.length; i++)
			{
				st.setInt(1, classNumber);
				st.setInt(2, columnInfo.objectType);
				st.setInt(3, i);
				st.setString(4, columnInfo.fieldsNames[i]);

				ComplexColumnAttributes o=null;
				if(m != null)
					o=(ComplexColumnAttributes)m.get(columnInfo.fieldsNames[i]);

				if(o==null)
				{
					st.setInt(5, 0);
					st.setString(6, " ");
					st.setInt(7, 0);
					st.setInt(8,0);
				}
				else
				{
					st.setInt(5, 1);
					if(o.m_CColsHandlingMethod.m_EmbeddedColumnName != null)
						st.setString(6, o.m_CColsHandlingMethod.m_EmbeddedColumnName);
					else
						st.setNull(6, java.sql.Types.VARCHAR);

					if(o.m_CColsHandlingMethod.m_ChildTables)
						st.setInt(7, 1);
					else
						st.setInt(7, 0);

					st.setInt(8,i);
				}

				st.executeUpdate();
			}
		}
		finally
		{
			if (st != null)
				st.close();
		}

	}

	/**
	 * Cuts a name longer than maxLength to maxLength - 4 characters plus _i, and upper-cases every
	 * result. Example: a 40-character name with maxLength 30 and i 3 gives its first 26 characters
	 * followed by _3. Values of i above 999 become 0, which keeps the suffix within four
	 * characters.
	 */
	private String truncateName(String name, int i, int maxLength) {
		// suffix numbers above 999 are reset to 0
		if (i	> 999)
			i = 0;

		String resString = null;
		if (name.length() > maxLength) {
			resString = name.substring(0, maxLength-4)+"_"+i;
		}
		else
			resString = name;

		return resString.toUpperCase();
	}

	/**
	 * Example: com.x.OrderLine gives OrderLine, nine characters, which is cut to OrderLi; a last
	 * segment of eight characters or fewer is kept whole.
	 */
	private String getBaseName(String className) {

        StringTokenizer st = new StringTokenizer(className, ".");

        String lastName = className;
        while (st.hasMoreElements())
        {
            lastName = st.nextToken();
        }

        // the last name part ends up in the table name, so keep it short
        if (lastName.length() > 8) {
            lastName = lastName.substring(0, 7);
        }

        return lastName;
    }

	/**
	 * A table name is the prefix, the class number, _E_ or _N_, and the base name, upper-cased.
	 * Example: prefix JSPACES_7_, number 12 and entry class com.x.Person give
	 * JSPACES_7_12_E_PERSON. A name that is too long is cut to TABLE_MAX_LENGTH - 4 characters
	 * followed by _ and the next tableNameCounter value.
	 */
	private String buildTableName(String className, int i, int tableType) {

		String baseName = getBaseName(className);

				/*
				 * Suffixes were chosen to indicate that the ...E table is for
				 * entries and the ...N table is for notify templates
				 *
				 * The class number is inserted to differentiate between several entries
				 * that have the same base name but the fully qualified names are
				 * different.
				 */

		final String Entry_Suffix = "_E_";
		final String NotifyTemplate_Suffix = "_N_";

		String suffix = null;
		switch (tableType) {
			case 1:
				suffix = Entry_Suffix;
				break;
			case 3:
				suffix = NotifyTemplate_Suffix;
				break;
			default:
				break;
			}

		String res = m_Prefix + i + suffix + baseName;

		// some databases limit the length of table names
		if (m_constantStatements.TABLE_MAX_LENGTH > 0)
		{
			if (res.length() > m_constantStatements.TABLE_MAX_LENGTH) {
				tableNameCounter ++;
				res = res.substring(0, m_constantStatements.TABLE_MAX_LENGTH - 4) + "_" + tableNameCounter;
			}
		}

		return res.toUpperCase();
	}

	/**
	 * Creates the table for a class's entries or templates and returns its new ColumnInfo. The
	 * class number must already be in m_serialClassName. For entry tables the complex-columns
	 * handler may first be asked about each field, which shapes the column list; after CREATE
	 * TABLE the indexes are built and the handler is told the table exists.
	 */
	private ColumnInfo createTable(ValueHolder valueHolder, EntryHolder eh, NameIndexKey ek)
			throws SQLException, SAException
	{
		String query = "";
		String className = "";

		className = eh.m_ClassName;
		Statement st = null;
		Statement stPrev = null;
		ColumnInfo columnInfo = new ColumnInfo();
		columnInfo.name = className;

		TypeTableEntry typeTableEntry = m_Engine.getTypeEntry(eh.m_ClassName);

		ComplexColumnAttributes[] cColsHandlingMethods=null;
		Vector embeddedColumns=null;

		// The class must already have a serial number in m_serialClassName. It goes into the table
		// name and into columnInfo.classNumber.
		int classNumber = ((Integer) m_serialClassName.get(eh.m_ClassName)).intValue();

		String tablename;

		if (eh instanceof TemplateHolder)
		{
			columnInfo.objectType = 3;

			// Any '$' from a nested class name is replaced by S in the table name, here and for
			// entry tables below.
			tablename = buildTableName(className, classNumber,
					3).replace('$', 'S');

			// columnInfo.classNumber holds the class number. SA_DIRECTORY and
			// FIELDS_NAMES rows store it as such.
			columnInfo.classNumber = classNumber;
			columnInfo.tableName = tablename;

			String columnsString = buildColumnsSql(typeTableEntry.m_FieldsNames,
					typeTableEntry.m_FieldsTypes, typeTableEntry.m_IndexedFields, ek, columnInfo);

			if (!columnsString.equals(""))
			{
				String ntWithRows = m_constantStatements.createNotifyTemplateTable;
				query = "CREATE TABLE " + tablename + ntWithRows + columnsString + ")" + tableSuffix;
			}
			else
			{
				query = "CREATE TABLE " + tablename + m_constantStatements.NotifyTemplateWithNoFields + tableSuffix;

			}
		}
		else
		{
			columnInfo.objectType = 1;

			tablename = buildTableName(className, classNumber,
					1).replace('$', 'S');

			columnInfo.classNumber = classNumber;
			columnInfo.tableName = tablename;
			columnInfo.supportFifo = typeTableEntry.m_FifoSupported;

			String entryWithRows = m_constantStatements.createEntryTable;

			if(complexColumns!=null && typeTableEntry.m_FieldsNames.length > 0)
			{
				embeddedColumns = new Vector();
				cColsHandlingMethods=processComplexColumns(valueHolder, eh, columnInfo, 0, cColsHandlingMethods, tablename, embeddedColumns);
			}

			String columnsString = buildColumnsSql(typeTableEntry.m_FieldsNames, typeTableEntry.m_FieldsTypes,
											typeTableEntry.m_IndexedFields,
											ek, columnInfo, embeddedColumns);

			if (!columnsString.equals(""))
			{
				query = "CREATE TABLE " + tablename + entryWithRows + columnsString + ")";
			}
			else
			{
				query = "CREATE TABLE " + tablename + m_constantStatements.createEntryWithNoFields;
			}

			// A per-class key <class name>.creationAppendString in jdbc.properties replaces the
			// general suffix for entry tables.
			String creationAppendString = jdbcProperties.getProperty(eh.m_ClassName + "."
					+ "creationAppendString");

			if (creationAppendString != null)
				query += " " + creationAppendString;
			else
				query += " " + tableSuffix;
		}

		try
		{
			try {
				st = ((ConnectionHolder) valueHolder.extra).connection.createStatement();
				st.executeUpdate(query);
			}
			catch (SQLException se)
			{
				if (se.getErrorCode() != m_constantStatements.TABLE_ALREADY_EXISTS)
				{
					SQLException newEception=new SQLException(se.getMessage());
					newEception.initCause(se);
					throw newEception;
				}
				else
				{
					// If the table already exists it is dropped, ignoring any drop error, and
					// CREATE TABLE runs once more on the first statement.
					stPrev = ((ConnectionHolder) valueHolder.extra).connection.createStatement();

					try
					{
						stPrev.executeUpdate("DROP TABLE " + tablename);
					}
					catch (SQLException ve)
					{
					}

					st.executeUpdate(query);
				}
			}
			// building indexes bit
			createIndexes(valueHolder, columnInfo);

			// second pass for complex columns, after the table was created
			if (cColsHandlingMethods!=null)
			{
				processComplexColumns(valueHolder, eh, columnInfo, 1 , cColsHandlingMethods, tablename, embeddedColumns);
			}

		}
		finally
		{
			if (st != null)
				st.close();
			if (stPrev != null)
				stPrev.close();
		}

		return columnInfo;
	}


	/**
	 * Handles complex fields in two passes. Pass 0, before the table exists, asks the handler
	 * about each field chosen by complexAllColumns or complexTypes; each answer must name an
	 * embedded column or request child tables, and embedded names are upper-cased and collected
	 * for buildColumnsSql. Pass 1, after CREATE TABLE, stores the answers, notifies the handler
	 * for child-table fields, and records their positions in keys and embedded ones in parts.
	 */
	private ComplexColumnAttributes[] processComplexColumns(ValueHolder valueHolder, EntryHolder eh, ColumnInfo columnInfo, int pass,
														ComplexColumnAttributes[] cColsHandlingMethods, String tablename, Vector embeddedColumns) throws SQLException, SAException
	{
		TypeTableEntry tte = m_Engine.getTypeEntry(eh.m_ClassName);

		if(pass==0)
		{
			// first pass: ask the complex columns handler how each complex field is stored
			for (int i = 0; i < tte.m_FieldsNames.length; i++)
			{
				if ( complexAllColumns || complexTypes.containsKey(tte.m_FieldsTypes[i]) )
				{
					// The column name passed to the handler is cut by truncateName in the same way
					// buildColumnsSql cuts it.
					ComplexColumnAttributes newA= new ComplexColumnAttributes(tablename, tte.m_ClassName,  truncateName(tte.m_FieldsNames[i], i, m_constantStatements.COLUMN_MAX_LENGTH)
																				, tte.m_FieldsTypes[i]);
					ComplexColumnAttributes created=complexColumns.newTableColumn(((ConnectionHolder) valueHolder.extra).connection, newA, 0);
					if(created!=null)
					{
						if(created.m_CColsHandlingMethod==null)
							throw new SAException(" complex column- invalid handling info returned by  newTableColumn. column ="+created.m_ComplexColumnName+" entry ="+ created.m_EntryClassName);
						if( !((created.m_CColsHandlingMethod.m_EmbeddedColumnName!=null) || (created.m_CColsHandlingMethod.m_ChildTables==true)) )
							throw new SAException(" complex column- invalid handling info returned by  newTableColumn. column ="+created.m_ComplexColumnName+" entry ="+ created.m_EntryClassName);

						// The array is created lazily, so it stays null when the handler accepts
						// no field, and createTable then skips pass 1.
						if(cColsHandlingMethods==null)
							cColsHandlingMethods=new ComplexColumnAttributes[tte.m_FieldsNames.length];

						cColsHandlingMethods[i]=created;

						if(created.m_CColsHandlingMethod.m_EmbeddedColumnName != null)
						{
							created.m_CColsHandlingMethod.m_EmbeddedColumnName = created.m_CColsHandlingMethod.m_EmbeddedColumnName.toUpperCase();
							embeddedColumns.add(created.m_CColsHandlingMethod.m_EmbeddedColumnName);
						}
					}
				}
			}
		}

		if(pass==1)
		{
			// anyComplexColumns marks that the class has complex columns. insertEntry, updateEntry and
			// insertFieldsNames check it before touching complexAttributes.
			columnInfo.anyComplexColumns = true;
			columnInfo.complexAttributes = cColsHandlingMethods;

			// notify handler that tables were created
			for(int j =0; j<cColsHandlingMethods.length; j++)
			{
				if (cColsHandlingMethods[j]!=null)
				{
					if(cColsHandlingMethods[j].m_CColsHandlingMethod.m_ChildTables)
					{
						complexColumns.newTableColumn(((ConnectionHolder) valueHolder.extra).connection, cColsHandlingMethods[j], 1);
						if(columnInfo.keys==null)
							columnInfo.keys =  new Vector();
						columnInfo.keys.add(Integer.valueOf(j));
					}

					if(cColsHandlingMethods[j].m_CColsHandlingMethod.m_EmbeddedColumnName != null)
					{
						if(columnInfo.parts==null)
							columnInfo.parts =  new Vector();
						columnInfo.parts.add(Integer.valueOf(j));
					}
				}
			}
		}

		return cColsHandlingMethods;
	}


    /**
     * creates indexes for the indexed, non Boolean fields of a new type table
     */
    private void createIndexes(ValueHolder valueHolder, ColumnInfo newColInfo) throws SQLException
    {
        // Creates one index per indexed field except Booleans, walking the column names in step
        // with the fields. Mapped types and enums use one column and other objects two, and an
        // indexed object gets its index on its hash code column.
        Statement statement = null;
        try
        {
            //get fields types array
            String[] fieldsTypes = m_Engine.getTypeEntry(newColInfo.name).m_FieldsTypes;//the java types of all fields
            //if no fields , there is no index to create
            if(fieldsTypes.length == 0)
                return;
            Connection connection = ((ConnectionHolder)valueHolder.extra).connection;
            statement = connection.createStatement();
            // the fields mapping for column names
            String[] columnNames = newColInfo.fieldsNames;
            String tableName = newColInfo.tableName;
            boolean[] indexedFields = m_Engine.getTypeEntry(newColInfo.name).m_IndexedFields;
            int column = 0;
            int index = 0;
            //loop on the object fields, create an index for each indexed field
            for(int i = 0 ; i < fieldsTypes.length ; i++)
            {
                //pass on Boolean column - not allowed as index
                if(fieldsTypes[i].equals("java.lang.Boolean"))
                {
                    column++;
                    continue;
                }
                //non indexed fields only advance the column position; a BINARY field also has a hashcode column
                if(!indexedFields[i])
                {
                    if(!(JdbcRowMapper.sqlTypes.containsKey(fieldsTypes[i])
                            || JdbcRowMapper.isEnumType(fieldsTypes[i])))
                        column++;
                    column++;
                    continue;
                }
                StringBuffer sb;
                // tableName.substring(8) drops the first eight characters, JSPACES_; for example
                // table JSPACES_7_12_E_PERSON with counter 0 gives INDX_7_12_E_PERSON_0 before
                // truncation.
                String indexName = new StringBuffer("INDX_").append(tableName.substring(8)).append("_").append(index).toString();
                if(m_constantStatements.INDEX_MAX_LENGTH >0)
                    indexName = truncateName(indexName,index,m_constantStatements.INDEX_MAX_LENGTH);
                else
                    indexName = truncateName(indexName,index,m_constantStatements.COLUMN_MAX_LENGTH );
                if(JdbcRowMapper.sqlTypes.containsKey(fieldsTypes[i]) || JdbcRowMapper.isEnumType(fieldsTypes[i]))
                {
                    sb = new StringBuffer("CREATE INDEX ")
                                .append(indexName)
                                .append(" ON " ).append(tableName).append("(").append( new StringBuffer().append(identifierQuote).append(columnNames[column]).append(identifierQuote).toString()).append(")");
                    statement.executeUpdate(sb.toString());
                }
                else//BINARY column - index its hashcode column
                {
                    sb = new StringBuffer("CREATE INDEX ")
                                .append(indexName)
                                .append(" ON " ).append(tableName).append("(").append( new StringBuffer().append(identifierQuote).append(columnNames[column+1]).append(identifierQuote).toString()).append(")");
                    statement.executeUpdate(sb.toString());
                    column++;
                }
                // index counts only created indexes and numbers their names, while column follows
                // the table's column positions.
                index++;
                column++;
            }
            // supportFifo holds the SUPPORT_FIFO flag. The FIFO index is added only for FIFO classes
            // whose objectType is 1.
            if(newColInfo.supportFifo && newColInfo.objectType == 1)// support FIFO
            {
                createFifoIndex(valueHolder,newColInfo);
            }
        }
        finally
        {
            if(statement != null)
                statement.close();
        }
    }

    /**
     * creates the FIFO non unique index for the scn ,ent_order pair, or drops it when FIFO is not supported
     */
    private  void createFifoIndex(ValueHolder valueHolder, ColumnInfo newColInfo) throws SQLException
    {
        // Creates an index on SCN and ENT_ORDER named FINDX_ plus the table name after its first
        // eight characters, or drops that index when the class does not support FIFO.
        Statement statement = null;
        try
        {
            StringBuffer sb;
            Connection connection = ((ConnectionHolder)valueHolder.extra).connection;
            statement = connection.createStatement();
            String tableName = newColInfo.tableName;
            String indexName = new StringBuffer("FINDX_").append(tableName.substring(8)).toString();
            if(m_constantStatements.INDEX_MAX_LENGTH > 0)
                indexName = truncateName(indexName,0,m_constantStatements.INDEX_MAX_LENGTH);
            else
                indexName = truncateName(indexName,0,m_constantStatements.COLUMN_MAX_LENGTH);
            if (!newColInfo.supportFifo)
            {
                sb = new StringBuffer("DROP INDEX ").append(indexName).append(" ON ").append(tableName);
                statement.executeUpdate(sb.toString());
                return;
            }
            sb = new StringBuffer( "CREATE INDEX ")
                        .append(indexName)
                        .append(" ON " ).append(tableName).append("(").append(" SCN , ENT_ORDER ").append(")");
            statement.executeUpdate(sb.toString());
        }
        finally
        {
            if(statement != null)
                statement.close();
        }
    }

    /**
     * Variant without extra embedded columns, used for template tables.
     */
    private String  buildColumnsSql(String[] p_FieldsNames, String[] p_FieldsTypes, boolean[] p_IndexedFields, NameIndexKey directoryKey, ColumnInfo newColInfo) throws SAException
    {
        return buildColumnsSql(p_FieldsNames, p_FieldsTypes, p_IndexedFields, directoryKey, newColInfo, null);
    }

    /**
     * builds SQL fragment for entry Table
     */
    private String  buildColumnsSql(String[] p_FieldsNames, String[] p_FieldsTypes,boolean[] m_IndexedFields, NameIndexKey directoryKey, ColumnInfo newColInfo, Vector p_OptionalIndexes) throws SAException
    {
        // Builds the column list for CREATE TABLE and stores the matching column names in
        // newColInfo.fieldsNames, each cut to COLUMN_MAX_LENGTH by truncateName. Mapped Java types
        // use m_JDBCToDB, indexed Strings and indexed enums use stringSqlType, other enums the
        // VARCHAR type, and any other type BINARYTYPE followed by an INTEGER hash code column.
        String m_columnsSql = "";
        Vector columnsAllowedValues = new Vector();
        StringBuffer sb = new StringBuffer();

        if (p_FieldsNames == null) return "";
        // Names and types must pair one to one, and a length mismatch aborts table creation.
        if(p_FieldsNames.length != p_FieldsTypes.length)
        {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.severe("Number of types arguments is not equal to number of fields Names ");
            }
            throw new SAException("Number of arguments is different at fields Types and fields Names");
        }
        for (int i = 0; i < p_FieldsNames.length; i++)
        {
            String columnName = null;
            String dbType = "";
            columnName = truncateName(p_FieldsNames[i], i, m_constantStatements.COLUMN_MAX_LENGTH );
            sb.append(new StringBuffer().append(identifierQuote).append(columnName).append(identifierQuote).toString());
            columnsAllowedValues.add(columnName);

            if (JdbcRowMapper.sqlTypes.containsKey(p_FieldsTypes[i]))
            {
                Integer jdbcType = (Integer)JdbcRowMapper.sqlTypes.get(p_FieldsTypes[i]);
                dbType = (String)m_JDBCToDB.get(jdbcType);
                //indexed strings use the string SQL type
                if(m_IndexedFields[i] &&
                        p_FieldsTypes[i].equals("java.lang.String"))
                    dbType = stringSqlType;
            }
            else
                if(JdbcRowMapper.isEnumType(p_FieldsTypes[i]))
                    dbType = m_IndexedFields[i]
                            ?stringSqlType
                            :(String)m_JDBCToDB.get(Types.VARCHAR);
                else
                    dbType = m_constantStatements.BINARYTYPE;

            // A Java type mapped to no database type name aborts, with the Java type in the
            // message.
            if(dbType == null)
                throw new SAException(" ERROR - DB metadata doesn't contain SQL type for Java type =" + p_FieldsTypes[i]);

            sb.append(" ").append(dbType);
            if(dbType.equals(m_constantStatements.BINARYTYPE))
            {//create hashcode column
                sb.append(",");
                int maxLength = 20;
                // Hashcode column names over 20 characters are cut with substring; a 25-character
                // name keeps characters 5 to 19, 15 in all. The name added to fieldsNames below
                // uses the same cut, so the two stay equal. Names over 40 characters keep their
                // last 20 characters.
                if(columnName.length() > maxLength)
                    sb.append(new StringBuffer().append(identifierQuote).append(m_constantStatements.HASHCODEPREFIX).toString())
                    .append(new StringBuffer(columnName.substring(columnName.length() - maxLength, columnName.length() > 2 * maxLength ? columnName.length() : maxLength)).append(identifierQuote).toString())
                    .append(" ").append((String)m_JDBCToDB.get(new Integer(Types.INTEGER))).append(" ");
                else
                    sb.append( new StringBuffer().append( identifierQuote).append(m_constantStatements.HASHCODEPREFIX).toString() )
                    .append(new StringBuffer(columnName).append(identifierQuote).toString())
                    .append(" ")
                    .append((String)m_JDBCToDB.get(new Integer(Types.INTEGER))).append(" ");

                columnsAllowedValues.add( m_constantStatements.HASHCODEPREFIX +
                        (columnName.length() > 20?columnName.substring(columnName.length() - maxLength, columnName.length() > 2 * maxLength ? columnName.length() : maxLength):columnName));
            }
            if(!isConsecutive(p_FieldsNames.length,i))
                sb.append(",");
        }//for(int i = 0; i < p_FieldsNames.length; i++)

        //optional extra string columns
        if(p_OptionalIndexes != null && p_OptionalIndexes.size() > 0)
        {
            // Embedded complex columns are declared with the database type mapped for
            // java.lang.String and follow the field columns.
            sb.append(",");
            for (int i = 0 ; i < p_OptionalIndexes.size() ; i++)
            {
                String columnName =  (String)p_OptionalIndexes.get(i);
                sb.append(new StringBuffer().append( identifierQuote).append(columnName).append(identifierQuote).toString());
                Integer jdbcType = (Integer)JdbcRowMapper.sqlTypes.get("java.lang.String");
                String dbType = (String)m_JDBCToDB.get(jdbcType);
                sb.append(" ").append( dbType);
                if(!isConsecutive(p_OptionalIndexes.size(),i))
                    sb.append(",");


            } //for
        }//if(p_OptionalIndexes != null && p_OptionalIndexes.size() > 0)

        // fieldsNames must list columns in the same order as the SQL, each hashcode column right
        // after its field, because createIndexes finds columns by position. The optional string
        // columns are not listed. When p_FieldsNames is null this is never reached and
        // fieldsNames keeps its old value.
        newColInfo.fieldsNames = (String[])columnsAllowedValues.toArray(new String[columnsAllowedValues.size()]);

        m_columnsSql = sb.toString();
        return m_columnsSql;

    }

    /**
     * loads the internal SA_DIRECTORY database table into m_DirectoryHash,
     * together with the field names and complex column attributes of each class
     */
    private  void loadDirectory(Connection connection) throws SQLException,ClassNotFoundException,IOException
    {
        // Rebuilds the directory on warm init in three steps. SA_DIRECTORY rows become ColumnInfo
        // objects and class number registrations; with a complex-columns handler configured, the
        // serialized types in CLASS_TYPE_TABLE are read; then each class's FIELDS_NAMES rows give
        // its fieldsNames and, for complex columns, its ComplexColumnAttributes, keys and parts.
        PreparedStatement ds = null;//directory statement
        ResultSet drow = null;//directory result set
        PreparedStatement fs = null;//fields statement
        ResultSet frow = null;//fields result set
        PreparedStatement ts = null;//type statement
        ResultSet trow = null;//type result set
        try
        {
            ds = connection.prepareStatement(
                    new StringBuffer(" SELECT * FROM ")
                    .append(m_Prefix).append("SA_DIRECTORY ").toString());
            drow = ds.executeQuery();

            while(drow.next())
            {
                NameIndexKey directoryKey   = new NameIndexKey();
                directoryKey.name = drow.getString("CLASS_NAME");
                directoryKey.index = drow.getInt("OBJECT_TYPE");

                ColumnInfo newColInfo = new ColumnInfo();
                newColInfo.name = directoryKey.name;
                // SA_DIRECTORY values are held in these ColumnInfo fields: OBJECT_TYPE in
                // objectType, CLASS_NUMBER in classNumber, and SUPPORT_FIFO == 1 in supportFifo. The rest of
                // the adapter reads them back under these names.
                newColInfo.objectType = directoryKey.index ;
                newColInfo.tableName = drow.getString("TABLE_NAME");
                newColInfo.classNumber = drow.getInt("CLASS_NUMBER");
                newColInfo.supportFifo = (drow.getInt("SUPPORT_FIFO") == 1);
                m_DirectoryHash.put(directoryKey, newColInfo);
                //insert the each class name and class number
                registerSerialClass(newColInfo.name, newColInfo.classNumber);
            }

            // free the ResultSet
            if(drow != null)
            {
                drow.close();
                drow = null;
            }
            //get the TYPE_TABLE_OBJECTS map
            HashMap typeEntries = null;
            if(!m_DirectoryHash.isEmpty() && this.complexColumns != null)
            {
                typeEntries= new HashMap();
                ts = connection.prepareStatement(new StringBuffer("SELECT TYPE_TABLE_OBJECT FROM ").append(m_Prefix).append("CLASS_TYPE_TABLE").toString());
                trow = ts.executeQuery();
                while(trow.next())
                {
                    byte[] buff = trow.getBytes(1);
                    StreamMarshObjectConvertor marsh = null;
                    TypeTableEntry typeTableEntry = null;
                    try
                    {
                        // The converter is borrowed from the engine's pool and returned in
                        // finally.
                        marsh = (StreamMarshObjectConvertor)m_Engine.jfPool.acquire();
                        typeTableEntry = (TypeTableEntry)marsh.deserialize(buff);
                    }
                    finally
                    {
                        m_Engine.jfPool.release(marsh);
                    }
                    typeEntries.put(typeTableEntry.m_ClassName, typeTableEntry);
                }
                // free the ResultSet
                if(trow != null)
                {
                    trow.close();
                    trow = null;
                }
                // free the statement
                if(ts != null)
                {
                    ts.close();
                    ts = null;
                }
            }//if(!m_DirectoryHash.isEmpty() && complexColumns != null)
            //fill the column names per directory entry
            for (Enumeration enum1 = m_DirectoryHash.elements(); enum1.hasMoreElements();)
            {
                ColumnInfo newColInfo = (ColumnInfo)enum1.nextElement();
                if(frow != null)
                {
                    frow.close();
                    frow = null;
                }
                if(fs==null)
                    fs = connection.prepareStatement(
                            new StringBuffer(" SELECT * FROM ")
                            .append(m_Prefix).append("FIELDS_NAMES ")
                            .append("WHERE CLASS_NUMBER = ? AND OBJECT_TYPE = ? ORDER BY FIELD_POS ").toString());
                // Class number and object type select the field rows. ORDER BY FIELD_POS keeps
                // fieldsNames in field order.
                fs.setInt(1, newColInfo.classNumber);
                fs.setInt(2, newColInfo.objectType);
                frow = fs.executeQuery();
                Vector		fieldAllowedValues = new Vector();
                while (frow.next())
                {
                    String fieldName = frow.getString("FIELD_NAME");
                    fieldAllowedValues.add(fieldName);
                    // Without a handler, the complex flags in FIELDS_NAMES are ignored and only
                    // names are read.
                    if(this.complexColumns == null)
                        continue;
                    int CC_ISCCOL = frow.getInt("CC_ISCCOL");
                    if(CC_ISCCOL == 0)//not complex column
                        continue;
                    //If this the first complex field in the entry, init the CC atts' repository
                    TypeTableEntry typeTableEntry = (TypeTableEntry)typeEntries.get(newColInfo.name);
                    // The attribute array is sized to the number of fields in the stored type, and
                    // CC_TYPE_POS indexes both that array and the type's field types.
                    if(newColInfo.complexAttributes == null)
                    {
                        newColInfo.complexAttributes = new ComplexColumnAttributes[typeTableEntry.m_FieldsNames.length];
                    }
                    //mark the entry as having complex columns
                    newColInfo.anyComplexColumns = true;
                    ComplexColumnAttributes ccAttrib  = new ComplexColumnAttributes();
                    ccAttrib.m_EntryClassName = newColInfo.name;
                    ccAttrib.m_ComplexColumnName = fieldName;
                    int ccTypePos = frow.getInt("CC_TYPE_POS");
                    ccAttrib.m_ComplexColumnClassName = typeTableEntry.m_FieldsTypes[ccTypePos];
                    ccAttrib.m_EntryTableName = newColInfo.tableName;
                    ccAttrib.m_EntryUidCoumnName = "UID_STR";
                    ccAttrib.m_CColsHandlingMethod = new ComplexColumnAttributes.ComplexColsHandlingMethod();
                    ccAttrib.m_CColsHandlingMethod.m_ChildTables = frow.getInt("CC_CHILD") == 1;
                    if(ccAttrib.m_CColsHandlingMethod.m_ChildTables)
                    {
                        if(newColInfo.keys == null)
                        {
                            newColInfo.keys = new Vector();
                        }
                        newColInfo.keys.add(new Integer(ccTypePos));
                    }
                    // A NULL CC_COLNAME means no embedded column; wasNull is tested after the
                    // read.
                    String mapColumnName = frow.getString("CC_COLNAME");
                    if(frow.wasNull())
                        ccAttrib.m_CColsHandlingMethod.m_EmbeddedColumnName = null;
                    else
                        ccAttrib.m_CColsHandlingMethod.m_EmbeddedColumnName = mapColumnName;
                    if(ccAttrib.m_CColsHandlingMethod.m_EmbeddedColumnName !=  null)
                    {
                        if(newColInfo.parts == null)
                        {
                            newColInfo.parts = new Vector();
                        }
                        newColInfo.parts.add(new Integer(ccTypePos));
                    }
                    newColInfo.complexAttributes[ccTypePos] = ccAttrib;
                }//while (frow.next())
                int size = fieldAllowedValues.size();
                if (size > 0)
                {
                    newColInfo.fieldsNames = new String[size];
                    for (int i = 0; i < size; i++)
                    {
                        newColInfo.fieldsNames[i] = (String)fieldAllowedValues.get(i);
                    }
                }
                else
                    newColInfo.fieldsNames = new String[0];
            }//for (Enum
        }//try

        finally
        {
            if(ds != null)
                ds.close();
            if(drow != null)
                drow.close();
            if(fs != null)
                fs.close();
            if(frow != null)
                frow.close();
            if(trow != null)
                trow.close();
            if(ts != null)
                ts.close();
        }
    }

    /**
     * Registers in memory map the serial class number
     */
    private void registerSerialClass(String className, int classNumber)
    {
        // Writes both directions of the class name and number mapping.
        Integer number = new Integer(classNumber);
        m_serialClassName.put( className , number);
        m_serialClassNumber.put(number, className);
    }

    /**
     * loads the CLASSES_UNDER_XTN table into m_ClassesUnderXtnHash: each transaction with its class keys
     */
    private void  loadClassesUnderXtn(Connection connection) throws SAException
    {
        // Groups CLASSES_UNDER_XTN rows by transaction: the first column is the transaction key,
        // and each (class name, object type) is added at most once per transaction.
        PreparedStatement ds = null;//directory statement
        ResultSet drow = null;//directory result set
        try
        {
            try
            {
                ds = connection.prepareStatement(
                        new StringBuffer(" SELECT * FROM ")
                        .append(m_Prefix).append("CLASSES_UNDER_XTN").toString());
                drow = ds.executeQuery();
                while(drow.next())
                {
                    String xtnName = drow.getString(1);
                    NameIndexKey directoryKey = new NameIndexKey( drow.getString("CLASS_NAME"), drow.getInt("OBJECT_TYPE")      );
                    if(!m_ClassesUnderXtnHash.containsKey(xtnName))
                    {
                        Vector classes = new Vector();
                        classes.add(directoryKey);
                        m_ClassesUnderXtnHash.put(xtnName, classes);
                    }
                    else
                    {
                        Vector classes = (Vector)m_ClassesUnderXtnHash.get(xtnName);
                        if(!classes.contains(directoryKey))
                            classes.add(directoryKey);
                    }
                }//while(drow.next())
            }//try
            catch(SQLException sqle)
            {
                throw new SAException(sqle);
            }

        }//try
        finally
        {
            //close the RS besides the conn
            try
            {
                if(drow != null)
                    drow.close();
                if(ds != null)
                    ds.close();
            }
            catch(SQLException sqle)
            {
                throw new SAException(sqle);
            }
        }
    }//loadClassesUnderXtn


    /**
     * sets the auto commit mode of the connection only when it differs from the given value
     */
    private void applyAutoCommit(ValueHolder valueHolder, boolean value) throws SQLException
    {
        // Calls setAutoCommit only when the mode changes. By JDBC rules, changing the mode during
        // a transaction commits it, so switching to true also commits anything left pending on the
        // connection.
        ConnectionHolder connectionHolder = (ConnectionHolder)valueHolder.extra;
        Connection connection = connectionHolder.connection;

        if(connection.getAutoCommit() != value)
            connection.setAutoCommit(value);
    }

    /**
     * Rolls back all uncommitted work on the caller's connection, not only the last statement.
     */
    private void rollbackConnection(ValueHolder valueHolder) throws SQLException
    {
        Connection connection = ((ConnectionHolder)valueHolder.extra).connection;
        connection.rollback();
    }

    /**
     * returns a count of all the
     * objects in the store that match the given template
     * @param valueHolder values repository.
     * @param template that defines the exact query
     * @param fieldsNames the fields names
     * @return The number of objects in the store that match <b>template</b>
     */
    public int count(ValueHolder valueHolder, TemplateHolder template, String[] fieldsNames)throws SAException
    {
        // Counts matching entries by walking an entries iterator to its end. fieldsNames is passed
        // to makeEntriesIter as the list of class names, with SCN 0 and the current time as lease
        // bound; a null iterator means no registered class and gives 0. The iterator is closed in
        // finally.
        ISAdapterIterator entryIter = null;
        int entryCount = 0;

        try
        {
            long relativeExpiration = 0L;

            entryIter = makeEntriesIter(valueHolder, template, relativeExpiration,SystemTime.timeMillis(),
                    fieldsNames, true);

            if (entryIter == null) {
                return entryCount;
            }

            while (entryIter.next() != null)
                ++entryCount;
        }
        finally
        {
            if(entryIter != null)
                entryIter.close();
        }
        return entryCount;
    }

    /**
     * writes a REDO log record with notify type 0
     */
    private long writeRedoLogRecord(ValueHolder valueHolder, byte operation, int objectType, String UID, String className, long SCN, EntryHolder entryHolder) throws SAException
    {
        // Overload that writes notify type 0.
        return writeRedoLogRecord(valueHolder, operation, objectType, UID, className, SCN, entryHolder, 0);
    }

    /**
     * Overload without an entry holder, so no entry packet is stored.
     */
    private  long writeRedoLogRecord(
            ValueHolder valueHolder,
            byte operation,
            int m_ObjectType,
            String m_UID,           //written as NULL when operation is 4
            String m_Classname,     //The object class name
            long SCN) throws SAException
    {
        return writeRedoLogRecord(valueHolder, operation, m_ObjectType, m_UID, m_Classname, SCN, null);
    }

    /**
     * @param SCN the record position, or -1 to take the next one
     * @param p_NotifyType the notify type written to the record
     * @return the record position, or -1 when not ready
     * @throws SAException
     */
    private  long writeRedoLogRecord(ValueHolder valueHolder, byte operation, int m_ObjectType, String m_UID, String m_Classname,   long SCN, EntryHolder entryHolder, int p_NotifyType) throws SAException
    {
        // Without replication targets no record is written and -1 is returned; the flag is read
        // again under readyTargets before giving up.
        if (!hasReplicationTargets)
        {
            synchronized (readyTargets)
            {
                if (!hasReplicationTargets)
                    return -1;
            }// synch
        }

        // Appends one REDO_LOG row on the caller's connection and transaction and returns its key.
        // SCN -1 takes the next key from lastCleanupTime, and any other SCN is used as given.
        PreparedStatement ps = null;
        try
        {
            ConnectionHolder connectionHolder = (ConnectionHolder)valueHolder.extra;
            Connection connection = connectionHolder.connection;

            //get the directory entry; object type 5 and operation 4 do not use one
            NameIndexKey directoryKey = new NameIndexKey(m_Classname, m_ObjectType);
            ColumnInfo newColInfo = null;
            // Null-template records and operation 4 records have no directory entry, so no
            // ColumnInfo is looked up for them.
            if (m_ObjectType != 5 && operation != 4)
                newColInfo = (ColumnInfo)m_DirectoryHash.get(directoryKey);

            if (connectionHolder.redoLogStatement == null)
                connectionHolder.redoLogStatement = connection.prepareStatement(
                        new StringBuffer( "INSERT INTO ")
                        .append(m_Prefix)
                        .append(m_constantStatements.insertToRedoLogTable).toString());

            ps = connectionHolder.redoLogStatement;
            // Example: lastCleanupTime 41 with SCN -1 gives key 42, and lastCleanupTime becomes
            // 42.
            long scn = SCN;
            if(scn == -1)
                synchronized(iterLock)
                {
                    scn = ++lastCleanupTime;
                }
            ps.setLong(1, scn);
            ps.setByte(2, operation);
            // Column 3 holds the class number: 0 for operation 4, the constant null-template
            // number for object type 5, and otherwise the class's directory number.
            if(operation == 4)
                ps.setInt(3,0);
            else
                if(m_ObjectType == 5)
                    ps.setInt(3,m_constantStatements.classNumberOfNotifyNullTemplates);
                else
                    ps.setInt(3,newColInfo.classNumber);
            ps.setInt(4,m_ObjectType);
            if(operation == 4)
                ps.setNull(5, Types.VARCHAR);
            else
                ps.setString(5, m_UID);
            ps.setInt(6, p_NotifyType);

            EntryPacket entryPacket = null;
            // The stored packet carries the remaining lease instead of the absolute expiration:
            // expiration 10000 at time 4000 stores 6000, while Long.MAX_VALUE is kept as is.
            if (includeEntryPackets && (entryHolder != null) && (operation == 0 || operation == 3))
            {
                long leaseExpiration = entryHolder.m_ExpirationTime == Long.MAX_VALUE ?
                        entryHolder.m_ExpirationTime : entryHolder.m_ExpirationTime - SystemTime.timeMillis();
                entryPacket = new EntryPacket(
                        entryHolder.m_ClassName,
                        entryHolder.m_UID, null,
                        0, 0, 0, entryHolder.m_FieldsValues,
                        entryHolder.m_VersionID,
                        leaseExpiration,
                        false, entryHolder.m_Transient,
                        false, (short) 0);
                StreamMarshObjectConvertor marshObjectConvertor = null;
                byte[] buffer = null;
                try
                {
                    marshObjectConvertor = (StreamMarshObjectConvertor)m_Engine.jfPool.acquire();
                    buffer = marshObjectConvertor.getMarshObject(entryPacket).getBytes();
                }
                finally
                {
                    m_Engine.jfPool.release(marshObjectConvertor);
                }
                ps.setBytes(7, buffer);
            }
            else
            {
                ps.setNull(7, Types.BINARY);
            }

            // On a primary, a SyncPacket with the same key is added to the ValueHolder before the
            // insert runs. It gets an entry packet for operations 0 and 3 even when none is stored
            // in the table.
            if (isPrimary)
            {
                SyncPacket syncPacket = new SyncPacket(scn, operation);
                syncPacket.m_UID = m_UID;
                syncPacket.m_ObjectType = m_ObjectType;
                syncPacket.m_NotifyType = p_NotifyType;
                if(entryHolder != null)
                {
                    syncPacket.m_Classname = entryHolder.m_ClassName;
                }
                else
                    syncPacket.m_Classname = m_Classname;
                if (entryPacket == null && entryHolder != null && (operation == 0 || operation == 3))
                {
                    long leaseExpiration = entryHolder.m_ExpirationTime == Long.MAX_VALUE ?
                            entryHolder.m_ExpirationTime : entryHolder.m_ExpirationTime - SystemTime.timeMillis();
                    entryPacket = new EntryPacket(
                            entryHolder.m_ClassName,
                            entryHolder.m_UID, null,
                            0, 0, 0, entryHolder.m_FieldsValues,
                            entryHolder.m_VersionID,
                            leaseExpiration,
                            false, entryHolder.m_Transient,
                            false, (short) 0);
                }
                syncPacket.m_Value = entryPacket;
                valueHolder.addValue(syncPacket);
            }

            // The insert is not committed here; the caller's commit makes the record visible
            // together with the change it describes.
            ps.executeUpdate();
            return scn;
        }
        catch(IOException ioe)
        {
            throw new SAException(ioe);
        }
        catch(SQLException sqle)
        {
            throw new SAException(sqle);
        }

    }// writeRedoLogRecord
    /**
     * for position -1 returns the next SCN; otherwise writes a REDO log record with operation 4 at the given position
     */
    public long getReplicationFifoPosition(ValueHolder valueHolder, long position) throws SAException
    {
        // Position -1 only reserves the next redo key and returns it, or returns -1 when there are
        // no targets. Any other position writes a filler record with operation 4 at that key in
        // auto-commit mode and returns -1.
        if(position == -1)
        {
            if (!hasReplicationTargets)
            {
                synchronized (readyTargets)
                {
                    if (!hasReplicationTargets)
                        return -1;
                }// synch
            }

            synchronized(iterLock)
            {
                return ++lastCleanupTime;
            }
        }
        PreparedStatement ps = null;
        try
        {
            applyAutoCommit(valueHolder,true);
            Connection connection = ((ConnectionHolder)valueHolder.extra).connection;

            String sql =
                    new StringBuffer( "INSERT INTO ")
                    .append(m_Prefix)
                    .append(m_constantStatements.insertToRedoLogTable).toString();
            ps = connection.prepareStatement(sql);
            ps.setLong(1, position);
            ps.setByte(2, (byte) 4);
            ps.setInt(3,0);
            ps.setInt(4,0);
            ps.setNull(5, Types.VARCHAR);
            ps.setInt(6, 0);
            ps.setNull(7, Types.BINARY);
            ps.executeUpdate();
            return -1;
        }//try
        catch(SQLException sqle)
        {
            throw new SAException(sqle);
        }
        finally
        {
            try
            {
                if(ps != null)
                    ps.close();
            }
            catch(Exception e)
            {
                throw new SAException(e);
            }
        }

    }//getReplicationFifoPosition
    
   
    /**
     * Reads redo records from m_StartKey up to maxReplPacketFromRedoLog keys ahead and turns them
     * into SyncPackets, stopping at the first key that is not the next expected one. Returns null
     * when the start lies beyond the last key handed out or nothing was read.
     */
    public List getSyncPacketsFromRedoLog(ValueHolder extra, long m_StartKey,
            int maxReplPacketFromRedoLog) throws SAException
    {
        long maxCleanupTime;
        synchronized (iterLock)
        {
            maxCleanupTime = lastCleanupTime;
        }

        if (m_StartKey > maxCleanupTime)
            return null;

        SyncPacket syncPacket;
        byte operationType;
        SyncPacketList syncPackets = new SyncPacketList();
        long lastReturnedKey = 0;
        long keyReturned;
        ResultSet rs = null;
        try
        {

            ConnectionHolder ph = (ConnectionHolder) extra.extra;
            Connection c = ph.connection;   
            // The select statement is prepared once per connection and cached.
            if (ph.selectRedoLogStatement == null)
                ph.selectRedoLogStatement = c.prepareStatement( "SELECT * FROM "+ m_Prefix + m_constantStatements.selectFromRedoLogTable);

            PreparedStatement psSelectRedoLog = ph.selectRedoLogStatement;

            psSelectRedoLog.setLong(1, m_StartKey);
            psSelectRedoLog.setLong(2, m_StartKey + maxReplPacketFromRedoLog);
            rs = psSelectRedoLog.executeQuery();
            while (rs.next())
            {
                EntryPacket entryPacket = null;
                int notifyType = 0;
                String className = null;
                keyReturned = rs.getLong("REDO_KEY");

                // stop at the first gap in the redo key sequence
                if ((lastReturnedKey == 0 && keyReturned != m_StartKey)
                        || (lastReturnedKey != 0 && (keyReturned != lastReturnedKey + 1))
                        )
                    break;

                // Example: start 10 with rows 10, 11 and 13 returns packets for 10 and 11 only,
                // and a first row other than 10 returns nothing.
                lastReturnedKey = keyReturned;

                operationType = rs.getByte("REDO_OPERATION");
                String uid;
                int objectType;
                if (operationType == 4)
                    syncPacket = new SyncPacket(keyReturned, operationType);
                else
                {
                    uid = rs.getString("REDO_UID");
                    objectType = rs.getInt("REDO_OBJTYPE");

                    // for these object types the notify type is stored as well
                    if (objectType == 3
                            || objectType == 5)
                        notifyType = rs.getInt("REDO_NOTIFY_TYPE");

                    // Class names come back through the class number map; null-template records
                    // have none.
                    if (objectType != 5)
                    {
                        className = (String) m_serialClassNumber.get(Integer
                                .valueOf(rs.getInt("REDO_CLASSNUMBER")));
                    }

                    // The stored entry packet is read only for operations 0 and 3 when packets are
                    // kept, and a NULL column leaves it null.
                    if (includeEntryPackets &&
                    	objectType != 5 && 
                    	(operationType == 0 ||
                    	 operationType == 3))
                    {
                        byte[] entryPacketBytes = rs.getBytes("REDO_EPACKET");
                       
                        try {
                            if (!rs.wasNull())
                            {
                                StreamMarshObjectConvertor convertor = null;
                                try {
                                    convertor = (StreamMarshObjectConvertor) m_Engine.jfPool.acquire();
                                    entryPacket = (EntryPacket) convertor.deserialize(entryPacketBytes);
                                } finally {
                                    m_Engine.jfPool.release(convertor);
                                }
                            }

                        } catch (Exception ex) {
                            throw new SAException(ex.toString());
                        }

                    }

                    syncPacket =  new SyncPacket(keyReturned, operationType,uid,objectType,notifyType,className,entryPacket,0L);
                }


                syncPackets.add(syncPacket);

            }// while


        } catch (SQLException ex)
        {
            throw new SAException(ex);
        } finally
        {
            try
            {
                if (rs != null)
                    rs.close();

            } catch (SQLException ex)
            {
                throw new SAException(ex);
            }
        }

        return syncPackets.size() > 0 ? syncPackets : null;
    }

 
    /**
     * Records the last redo key a member has processed, first in REDO_CONFIRM and then in memory.
     * It runs in the caller's transaction without committing.
     */
    public void setLastKeyProcessed(ValueHolder extra,
            String memberName, long keyProcessed, boolean force)
            throws SAException
    {

        RedoConfirmation rc = (RedoConfirmation) redoConfirmations.get(memberName);
        if (rc == null)
        {
            // A member that left the group is ignored, and any other unknown member is a runtime
            // error.
            if (leftMembers.containsKey(memberName) )
                return;
  
            else
                throw new RuntimeException("space member " + memberName 
                        + " does not appear in the redoconfirmation of "
                        + ownMemberName);
        }
        
        if (rc.m_LastKeyProcessed == keyProcessed)
            return;

        // Keys may only move forward unless force is set: stored 50 and new 40 without force raise
        // SAException, while an equal key returns without writing.
        if (!force && 
               rc.m_LastKeyProcessed > keyProcessed )
        {
            throw new SAException("confirmation lastKeyProcessed conflict: newKey="+
                    keyProcessed+" original key=" +rc.m_LastKeyProcessed);
        }

        try
        {
            ConnectionHolder ph = (ConnectionHolder) extra.extra;
            Connection c = ph.connection;
            
            if (ph.updateLastKeyProcessedStatement == null)
                ph.updateLastKeyProcessedStatement = c.prepareStatement (
                        "UPDATE " + m_Prefix + m_constantStatements.updateLastKeyProcessed);

            PreparedStatement psUpdateLastKeyProcessed = ph.updateLastKeyProcessedStatement;

            psUpdateLastKeyProcessed.setLong(1, (keyProcessed));
            psUpdateLastKeyProcessed.setString(2, memberName);
            psUpdateLastKeyProcessed.executeUpdate();

            // Memory changes only after the database update succeeded.
            synchronized (confirmationLock)
            {
                rc.m_LastKeyProcessed = keyProcessed;
            }

            
        } catch (SQLException ex)
        {
            throw new SAException(ex);
        } 
    }

    /* (non-Javadoc)
     * @see com.torvelio.core.sadapter.IStorageAdapter#getRedoConfirmation(java.lang.String)
     */
    
    public RedoConfirmation getRedoConfirmation(ValueHolder extra, String m_SpaceMemberName)
    {
        Object clone;
        RedoConfirmation rc = (RedoConfirmation) redoConfirmations.get(m_SpaceMemberName);
        if (rc == null)
            return null;

        // A new RedoConfirmation is built under confirmationLock, so the caller gets both keys
        // from one moment and cannot change the stored object.
        synchronized (confirmationLock)
        {
            clone = new RedoConfirmation(rc.m_SpaceMemberName, rc.m_LastKeyProcessed, rc.m_LastKeyConfirmed);
        }

        return (RedoConfirmation)clone;
    }
    
   
    
    /* (non-Javadoc)
     * @see com.torvelio.core.sadapter.IStorageAdapter#updateLastPacketProcessed(java.lang.String, long, boolean ,String positionKey )
     */
   
    public void updateLastPacketProcessed(ValueHolder extra, String m_MemberName, long m_LastPacketProcessed,
            boolean force ,String positionKey)
        throws SAException
    {
        try {
        	ConnectionHolder ph = (ConnectionHolder) extra.extra;
        	Connection c = ph.connection;
        	
        	// With a log position, auto-commit is turned off and the update is committed
        	// explicitly; without one the update commits on its own.
        	if(positionKey != null )
        	  applyAutoCommit(extra,false);
        	else
        	  applyAutoCommit(extra,true);
        	
			setLastKeyProcessed(extra, m_MemberName, m_LastPacketProcessed, force);
			if(positionKey != null )
				 c.commit();
		} catch (SQLException ex) {
			throw new SAException(ex);
		}
		
		
    }
	
    /**
     * Records a member's confirmed redo key and trims REDO_LOG up to the lowest key confirmed by
     * every ready target, keeping the newest record. Unknown members are handled as in
     * setLastKeyProcessed.
     */
    public void handleConfirmedSyncPackets(ValueHolder extra, String m_SpaceMemberName,
            long keyConfirmed) throws SAException
    {
        boolean cleanTheFollowing = false;

        RedoConfirmation rc = (RedoConfirmation) redoConfirmations.get(m_SpaceMemberName);
        if (rc == null){
        	if (leftMembers.containsKey(m_SpaceMemberName) )
                return;
else
                throw new RuntimeException("redoconfirmation of " + m_SpaceMemberName
                        + " does not appear in " + ownMemberName);
        }
        
        // Key 0 confirms nothing.
        if (keyConfirmed == 0)
            return ;
        long maxCleanupTime;
        synchronized (iterLock)
        {
            maxCleanupTime = lastCleanupTime;
        }
        // The key must lie between the member's stored confirmation and the highest key handed
        // out; an equal key returns, and a key outside that range raises SAException.
        if (maxCleanupTime < keyConfirmed)
            throw new SAException(
                    "key to confirm > current redo log key current="
                            + maxCleanupTime + " requested key="
                            + keyConfirmed);         

        if (keyConfirmed == rc.m_LastKeyConfirmed)
            return ;
        if (keyConfirmed < rc.m_LastKeyConfirmed)
            throw new SAException(
                    "key to confirm < key already confirmed current="
                            + rc.m_LastKeyConfirmed + " requested key="
                            + keyConfirmed);


        try
        {
            ConnectionHolder ph = (ConnectionHolder) extra.extra;
            Connection c = ph.connection;
            applyAutoCommit(extra, false);

            if (ph.updateLastKeyConfirmedStatement == null)
                ph.updateLastKeyConfirmedStatement = c
                        .prepareStatement ("UPDATE " + m_Prefix + m_constantStatements.updateLastKeyConfirmed);

            PreparedStatement psUpdateLastKeyConfirmed = ph.updateLastKeyConfirmedStatement;

            psUpdateLastKeyConfirmed.setLong(1, (keyConfirmed));
            psUpdateLastKeyConfirmed.setString(2, m_SpaceMemberName);
            psUpdateLastKeyConfirmed.executeUpdate();

            synchronized (confirmationLock)
            {
                rc.m_LastKeyConfirmed = keyConfirmed;
            }


            // The confirmation is committed before trimming starts, so a trim failure does not
            // lose it.
            c.commit();


            if (redoConfirmations.isEmpty())
                return;

            long globConfirmed = 0;
            boolean first = true;
            synchronized (confirmationLock)
            {
                RedoConfirmation c1;
                // Only members in readyTargets count toward the minimum. Example: ready targets
                // that confirmed 80 and 100 give 80, while no ready target leaves it at 0 and
                // nothing is trimmed.
                for (Enumeration en = redoConfirmations.elements(); en
                        .hasMoreElements();)
                {
                    c1 = (RedoConfirmation) en.nextElement();
                    if (readyTargets.containsKey(c1.m_SpaceMemberName))
                    {
                        if (c1.m_LastKeyConfirmed < globConfirmed || first)
                            globConfirmed = c1.m_LastKeyConfirmed;
                        first = false;
                    }

                }


                //according to last confirmed packet, cleanup of the REDO_LOG
                if (lastDeletedRedoKey < globConfirmed)
                {
                    // Trimming happens only when the minimum passed lastDeletedRedoKey, and that
                    // check and update share confirmationLock so two threads do not both trim for
                    // the same advance.
                    lastDeletedRedoKey = globConfirmed;
                    cleanTheFollowing = true;
                }
            }

            if (!cleanTheFollowing)
                return;

            applyAutoCommit(extra, false);
            // We should never delete the last redo key, therefore decrement
            // the globConfirmed
            // if equals to maxCleanupTime
            if (globConfirmed == maxCleanupTime)
                --globConfirmed;
            // Example: maxCleanupTime 100 with a minimum of 100 trims up to 99, keeping row 100 so
            // a warm init still reads it through MAX(REDO_KEY); a minimum that becomes 0 trims
            // nothing.
            if (globConfirmed == 0)
                return;

            if (ph.deleteRedoRecordsStatement == null)
                ph.deleteRedoRecordsStatement = c
                        .prepareStatement (
                                "DELETE FROM " + m_Prefix + m_constantStatements.deleteSentRedoRecords);

            PreparedStatement psDeleteSentRedoRecords = ph.deleteRedoRecordsStatement;

            psDeleteSentRedoRecords.setLong(1, (globConfirmed));
            psDeleteSentRedoRecords.executeUpdate();

            c.commit();
        } 
        catch (SQLException ex)
        {
            try
            {
                throw ex;
            } catch (SQLException e)
            {
                throw new SAException(e);
            }
        }

    }

    /* (non-Javadoc)
     * @see com.torvelio.core.sadapter.IStorageAdapter#leaveReplicationGroup(java.lang.String, java.lang.String)
     */
    
    public void leaveReplicationGroup(ValueHolder extra, String m_MemberNameWhichLeaves,
            String toNotify , boolean recoveryMode)
        throws SAException
    {
        // Removes a member from replication: it leaves readyTargets, enters leftMembers, and is
        // dropped from redoConfirmations and REDO_CONFIRM. When no ready target remains, the whole
        // redo log is deleted and the key counter reset to 0 while the readyTargets lock is still
        // held.
        PreparedStatement ps = null;
        try
        {
        	applyAutoCommit(extra, true);
            Connection c = ( (ConnectionHolder) extra.extra).connection;

            synchronized (readyTargets)
            {
                readyTargets.remove(m_MemberNameWhichLeaves);
                hasReplicationTargets = !readyTargets.isEmpty();
                if (!hasReplicationTargets)
                    clearRedoLog(extra);
            }

            // add the leaving member to the 'removed members list' -
            //for handling the case where
            // a member removal is requested twice or so ....
            leftMembers.put(m_MemberNameWhichLeaves,m_MemberNameWhichLeaves);

            redoConfirmations.remove(m_MemberNameWhichLeaves);

            ps = c
                    .prepareStatement (
                            "DELETE FROM " + m_Prefix + m_constantStatements.deleteFromConfirmTable);
            ps.setString(1, m_MemberNameWhichLeaves);

            ps.executeUpdate();
            if (ps != null)
            {
                ps.close();
                ps = null;
            }
        } catch (SQLException ex)
        {
            throw new SAException(ex);
        } finally
        {
            try
            {
                if (ps != null)
                    ps.close();

            } catch (Exception e)
            {
                SAException se = new SAException(e);
            }
            ps = null;
        }
    }

    /* (non-Javadoc)
     * @see com.torvelio.core.sadapter.IStorageAdapter#joinReplicationGroup(java.lang.String)
     */
    
    public void joinReplicationGroup(ValueHolder extra, String m_MemberNameWhichJoins,
            ReplicationPolicy replPolicy , boolean recoveryMode)
        throws SAException
    {
        // Adds a member with a REDO_CONFIRM row and an in-memory confirmation with keys 0, then
        // makes it a ready target if it is in the group. This member's policy for it can disable
        // or replace the default transmission policy, and hasReplicationTargets is recomputed
        // under the same lock.
        PreparedStatement ps = null;
        try
        {
        	applyAutoCommit(extra, true);
            Connection c = ( (ConnectionHolder) extra.extra).connection;
            ps = c.prepareStatement ("INSERT INTO " + m_Prefix + m_constantStatements.insertToConfirmTable);

            ps.setString(1, m_MemberNameWhichJoins);
            ps.setLong(2, 0);
            ps.setLong(3, 0);
            ps.executeUpdate();

            if (ps != null)
            {
                ps.close();
                ps = null;
            }

            // add it also to the in memory structure:
            redoConfirmations.put(m_MemberNameWhichJoins, new RedoConfirmation(m_MemberNameWhichJoins,
                    0, 0));

            synchronized (readyTargets)
            {
                ReplicationPolicy.ReplicationPolicyDescription policy_desc = replPolicy.m_ReplMemberPolicyDescTable
                        .get(ownMemberName);

                // add the name of member to the ready list ONLY
                //if this is the new member
                Iterator iter = replPolicy.m_ReplicationGroupMembersNames
                        .iterator();
                while (iter.hasNext())
                {
                    String memberName = (String) iter.next();
                    if (m_MemberNameWhichJoins.equals(memberName))
                    {
                        readyTargets.put(memberName,
                                new ReplicationTransmissionPolicy(
                                        ownMemberName, memberName));
                        break;
                    }
                }

                if (policy_desc.replTransmissionPolicies != null)
                {
                    // check if we need to disable transmission for the newly joined member
                    for (int i = 0; i < policy_desc.replTransmissionPolicies
                            .size(); i++)
                    {
                        ReplicationTransmissionPolicy temp = policy_desc.replTransmissionPolicies
                                .get(i);

                        if (temp.m_SourceSpace.equals(ownMemberName) 
                            &&  temp.m_TargetSpace.equals(m_MemberNameWhichJoins))
                        {
                            if (temp.m_DisableTransmission)
                                readyTargets.remove(temp.m_TargetSpace);
                            else
                                readyTargets.put(temp.m_TargetSpace, temp);
                            break;
                        }
                    }
                }
                hasReplicationTargets = !readyTargets.isEmpty();
            }
        } catch (SQLException ex)
        {
            throw new SAException(ex);
        } finally
        {
            try
            {
                if (ps != null)
                    ps.close();

            } catch (Exception e)
            {
                throw new SAException(e);
            }
        }
    }

    /**
     * Deletes every REDO_LOG row and resets lastCleanupTime to 0 under iterLock, so the next
     * record gets key 1.
     */
    private void clearRedoLog(ValueHolder extra) throws SAException, SQLException
    {
        PreparedStatement ps=null;
        try {
        	Connection c = ( (ConnectionHolder) extra.extra).connection;
			ps = c.prepareStatement ("DELETE FROM " + m_Prefix + "REDO_LOG");
			ps.executeUpdate();
			synchronized(iterLock)
			{
		        lastCleanupTime = 0;
			}
			
		}finally{
			if(ps != null)
				ps.close();
		}
       
    }

   
    /* (non-Javadoc)
     * @see com.torvelio.core.sadapter.IStorageAdapter#getLastPacketNumberFromRedoLog()
     */
   
    public long getLastPacketNumberFromRedoLog(ValueHolder extra)
        throws SAException
    {
       
            // Highest redo key handed out, read under iterLock.
            long local;
            synchronized (iterLock)
            {
                local = lastCleanupTime;
            }
            return local;
      
    }

    /* (non-Javadoc)
     * @see com.torvelio.core.sadapter.IStorageAdapter#getLogFilePosition()
     */
    
    public String getLogFilePosition(ValueHolder extra) throws SAException
    {
        // Returns the first column of LOG_POSITION's row, or null when that value is SQL NULL as
        // after a cold init; an empty table raises SAException.
        ResultSet rs = null;
        String ret = null;
        
        PreparedStatement ps = null;
        
        try
        {
        	applyAutoCommit(extra, true);
            Connection c = ( (ConnectionHolder) extra.extra).connection;
            ps = c.prepareStatement ("SELECT * FROM "+m_Prefix+"LOG_POSITION");
            rs = ps.executeQuery();
            if (!rs.next()){
            	throw new SAException("getLogFilePosition: LOG POSITION FILE IS EMPTY !");
            }
            ret =   rs.getString(1);
            if(rs.wasNull()){
            	return null;
            }

        } catch (SQLException ex)
        {
            throw new SAException(ex);
        } finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                
                if(ps != null)
                	ps.close();

            } catch (SQLException ex)
            {
                throw new SAException(ex);
            }
        }

        return ret;
    }

    /* (non-Javadoc)
     * @see com.torvelio.core.sadapter.IStorageAdapter#updateLogFilePosition(java.lang.String)
     */
    
    public void updateLogFilePosition(ValueHolder extra, String logfilePos)
        throws SAException
    {
                // Updates the log position on its own, in auto-commit mode.
                updateLogPosition(extra, logfilePos,true);
    }

    /**
     * Updates the single LOG_POSITION row with a statement cached per connection. With ac true it
     * first turns auto-commit on, so the update commits alone; with false it joins the caller's
     * open transaction and commits with the caller's data.
     */
    private void updateLogPosition(ValueHolder extra, String logfilePos,boolean ac)
    throws SAException
    {
       PreparedStatement ps=null;
       try
       {
    	   if(ac)
    		   applyAutoCommit(extra, true);
           Connection c = ( (ConnectionHolder) extra.extra).connection;

           if( ((ConnectionHolder) extra.extra).updateLogPositionStatement == null)
        	 ((ConnectionHolder) extra.extra).updateLogPositionStatement =   c.prepareStatement("UPDATE "+m_Prefix+m_constantStatements.updateLogPosition);

           ps = ((ConnectionHolder) extra.extra).updateLogPositionStatement;
           ps.setString(1, logfilePos);
           ps.executeUpdate();
       } catch (SQLException ex)
       {
           throw new SAException(ex);
       } 
    }

    
    public void bulkOperations(ValueHolder extra, List entries,RedoConfirmation conf) throws SAException {

        
    }
    
    /**
     * Unknown members raise InternalSpaceException naming the cluster; the key is read under
     * confirmationLock.
     */
    public long getLastConfirmedRedoKey(String memberName )
    {
        RedoConfirmation confObj = (RedoConfirmation) redoConfirmations.get(memberName) ;
        if(confObj == null)
            throw new InternalSpaceException("An attempt to get last confirm key failed. " +
            "TargetSpace: [" + memberName + "]" + " is not part of the Cluster: [" + m_Engine.clusterPolicy.m_ClusterName +"]");
        synchronized (confirmationLock)
        {
            return confObj.m_LastKeyConfirmed;
        }
    }
       
 /**
  * LOB handler created by loadConfiguration and used by setTypedParameter for object fields.
  */
 public ILobHandler getLobHandler() {
		return lobHandler;
	}	
    /**
     * Creates the driver instance directly and keeps it, so connections are opened through
     * Driver.connect and not through DriverManager.
     */
    private void loadDriver(String driverName) throws ClassNotFoundException,InstantiationException,IllegalAccessException,SQLException {
    	driver = (Driver) ClassLoaderUtil.loadClass(driverName).newInstance();
    }

	/**
	 * An absent user name, password or URL is only logged at SEVERE, and the connect call still
	 * runs.
	 */
	public Connection getConnection(String databaseUrl, String userName, String password) throws SQLException {
		Properties props = new Properties();
		if(userName != null)
			props.put( "user", userName );
		else
			if(logger.isLoggable(Level.SEVERE))
				logger.severe("User name does not exist");
		if(password != null)
			props.put( "password", password );
		else
			if(logger.isLoggable(Level.SEVERE))
				logger.severe("Password does not exist");	
		if(databaseUrl == null)
			if(logger.isLoggable(Level.SEVERE))
				logger.severe("DataBase url does not exist");
			
		// By JDBC rules, Driver.connect returns null for a URL this driver does not accept.
		return driver.connect(databaseUrl, props);  
	}
	
	/**
	 * Connects with the settings read from jdbc.properties.
	 */
	public Connection getConnection() throws SQLException {
		return getConnection(databaseUrl, userName, password);
	}

}
