package com.torvelio.sadapter.GenericJDBC;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.cluster.ReplicationPolicy;
import com.torvelio.core.cluster.ReplicationTransmissionPolicy;
import com.torvelio.core.sadapter.IStorageAdapter;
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
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

    /**
     * Storage adapter that keeps a space's state in a JDBC database. Each space's tables share the
     * prefix "JSPACES_<space number>_", and the number is looked up in JSPACES_1_0_NAMES by
     * container id and space name.
     */
    public class JDBCStorageAdapter implements IStorageAdapter

{

    private String dbUser ;
    private String userName ;
    private String password;
    private String databaseUrl;
    private String catalogName ;
    private String tableSuffix;

    public Hashtable m_DirectoryHash;
    public Hashtable m_ClassesUnderXtnHash ;

    public Hashtable m_XtnHashTable;
    public Hashtable m_XtnIdHashTable;

    public Hashtable m_serialClassNumber ;
    public Hashtable m_serialClassName   ;

    public String m_spaceName;
    public String m_containerId;
    public SpaceEngine m_Engine;
    public String m_Prefix;
    public int m_state;
    private int spaceNumber;

    //a hash map that translats between java types and database types
    public HashMap m_JDBCToDB = new HashMap();

    public ConstantStatements m_constantStatements ;


    private int pendingCount = 0 ;
    private int columnMaxLength = 0 ;
    private int indexMaxLength = 0 ;

    private String dbProductName ;
    private String dbVersion ;
    private String dbVendor ;

    private long lastCleanupTime ;
    private Hashtable redoConfirmations ;
    private long lastDeletedRedoKey ;

    private Hashtable leftMembers ;
    private boolean hasReplicationTargets;
    private String ownMemberName ;

    private Hashtable readyLock ;
    private boolean redoEnabled = true ;   // flag enabled replication
    private int byteSqlType = Types.BINARY ;  // Byte Database Type

    private IComplexColumns complexColumns ;

    private boolean includeEntryPackets ;

    private boolean engineFlag ;



    static private Logger logger = Logger.getLogger("com.mileren.persistent");



    /**
     * Opens a connection, then either recovers (warm init) or creates or rebuilds the tables (cold
     * init or destroy), and sets up the redo confirmation state when a replication policy is
     * given. initMode 1 is cold init, 3 is destroy, and any other value is warm init. The
     * connection is always closed in the finally block.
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


        IColumnEncodingFactory factory = null ;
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

            String StorageAdapterURL = prop.getProperty("persistent.StorageAdapterURL");

            redoConfirmations = new Hashtable() ;

            parseUrl(StorageAdapterURL) ;

            // Declare the driver.
            loadDriver(dbUser);

            conn = getConnection();

            if (logger.isLoggable(Level.FINE)) logger.fine("Connection Initialized Successfully ");

            // Auto-commit is forced on because nothing in this method commits. Each CREATE, INSERT
            // and DELETE below is committed as soon as it runs.
            if (!conn.getAutoCommit())
                conn.setAutoCommit(true);

            // names of the tables that already exist in the database
            Vector existingTables = readTableNames(conn ,StorageAdapterURL) ;


            //create the constant statements in case they were not set before
            if(m_constantStatements == null)
                m_constantStatements = new ConstantStatements(m_JDBCToDB, dbProductName, dbVersion, dbVendor);




            m_constantStatements.TABLE_MAX_LENGTH = this.pendingCount ;



            m_constantStatements.COLUMN_MAX_LENGTH = this.columnMaxLength ;
            m_constantStatements.INDEX_MAX_LENGTH = this.indexMaxLength ;


            // set Byte SQL Type
            Integer JDBC_BYTE_TYPE = (Integer)JdbcRowMapper.sqlTypes.get("java.lang.Byte") ;

            // The byte type stays BINARY unless the mapped database type name is TINYINT or
            // SMALLINT, compared ignoring case. Any other name, or no mapping at all, leaves
            // BINARY.
            String dbBYTETypeStr = (String)m_JDBCToDB.get(JDBC_BYTE_TYPE) ;

            if(dbBYTETypeStr != null)
            {
                if(dbBYTETypeStr.equalsIgnoreCase("TINYINT"))
                    this.byteSqlType = Types.TINYINT ;
                else
                if(dbBYTETypeStr.equalsIgnoreCase("SMALLINT"))
                    this.byteSqlType = Types.SMALLINT ;

            }

            if (replPolicy != null)
            {
                replDescription = (ReplicationPolicy.ReplicationPolicyDescription)replPolicy.m_ReplMemberPolicyDescTable.get(replPolicy.m_OwnMemberName) ;

                this.leftMembers = new Hashtable() ;
                this.readyLock = new Hashtable() ;
                this.ownMemberName = replPolicy.m_OwnMemberName ;

                engineFlag = m_Engine.isPrimary();
                includeEntryPackets = replPolicy.isReplicateOriginalState() ;

            }


            // 1 = cold init, 3 = destroy, anything else is a warm init
            if((initMode!= 1) && (initMode!= 3))
            {
                if (logger.isLoggable(Level.INFO)) logger.info("*************  PERFORMS WARM INIT  ************* " + this.m_spaceName);

                try
                {
                    // A failed lookup here means the space cannot be recovered. It is reported as
                    // WarmInitFailedException carrying only the SQL message.
                    spaceNumber = getSpaceNumber(conn);
                }
                catch (SQLException sqle)
                {
                    throw new WarmInitFailedException(sqle.getMessage());
                }

                if(!existingTables.contains("JSPACES_SEQUENCES") && !existingTables.contains("jspaces_sequences") )
                    throw new WarmInitFailedException("Sequences are not exist ");

                stm = conn.prepareStatement("SELECT SPACE_NUMBER FROM JSPACES_1_0_NAMES  WHERE CONTAINER_ID = ? AND SPACE_NAME = ? ");

                stm.setString(1, this.m_containerId);
                stm.setString(2, this.m_spaceName);

                rs = stm.executeQuery();

                // The row read here supplies the number used for the prefix. No matching row means
                // there is nothing to warm-start from.
                if(rs.next())
                {
                    this.spaceNumber = rs.getInt("SPACE_NUMBER");
                }
                else
                    throw new WarmInitFailedException("Space number does not exist for space Name "+this.m_spaceName+ " and containerId "+this.m_containerId);


                int stored_serialization_type = getStoredSerializationType(conn);

                // Stored entries can only be read back with the serialization type they were
                // written with, so a mismatch aborts recovery. This exception is thrown outside
                // the inner try and reaches the caller unchanged.
                if(stored_serialization_type != m_Engine.config.serializationType)
                    throw new RecoveryFailedException(
                            "initialization problem for space "+this.m_spaceName+
                            " config serialization type is "+m_Engine.config.serializationType+
                            " but stored serialization type is "+stored_serialization_type) ;

                // For example, space number 7 gives the prefix "JSPACES_7_" and the table
                // JSPACES_7_XTN_TABLE.
                m_Prefix = "JSPACES_"+this.spaceNumber+"_" ;

                tableNamesTobeChecked.add(m_Prefix + "XTN_TABLE");
                tableNamesTobeChecked.add(m_Prefix + "CLASS_TYPE_TABLE") ;
                tableNamesTobeChecked.add(m_Prefix+m_constantStatements.classNameOfNotifyNullTemplates);
                tableNamesTobeChecked.add(m_Prefix + "CLASS_NUMBER");
                tableNamesTobeChecked.add(m_Prefix + "SA_DIRECTORY") ;
                tableNamesTobeChecked.add(m_Prefix + "FIELDS_NAMES");
                tableNamesTobeChecked.add(m_Prefix + "CLASSES_UNDER_XTN") ;
                tableNamesTobeChecked.add(m_Prefix + "LOG_POSITION") ;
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
                    // from readTableNames never matches, so the table counts as missing.
                    if(!existingTables.contains(tableName.toUpperCase()) && !existingTables.contains(tableName.toLowerCase()))
                    {
                        throw new WarmInitFailedException(tableName + " table does not exist ! ") ;
                    }
                }


                // Any exception in this block, including a RecoveryFailedException thrown inside
                // it, is rethrown as a new RecoveryFailedException that keeps the original as its
                // cause.
                try
                {
                    //load directory
                    loadDirectory(conn);

                    loadClassesUnderXtn(conn);

                    Enumeration enumeration = m_DirectoryHash.elements() ;

                    while(enumeration.hasMoreElements())
                    {
                        ColumnInfo columInfo = (ColumnInfo)enumeration.nextElement() ;
                        String typeName = columInfo.typeName ;
                        // Every class recorded in the directory must still have its own table, or
                        // the recovered directory would point at missing data.
                        if(!existingTables.contains(typeName.toUpperCase()) && !existingTables.contains(typeName.toLowerCase()))
                        {
                            throw new RecoveryFailedException(typeName + " does not exist ! ") ;
                        }

                    }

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
                            createTableIfMissing(conn,existingTables,m_Prefix + "REDO_CONFIRM",m_constantStatements.createRedoConfirmTable,initMode) ;

                            //creating REDO_LOG table if not exists
                            createTableIfMissing(conn,existingTables,m_Prefix + "REDO_LOG",m_constantStatements.createRedoLogTable,initMode) ;
                        }

                        //retrieve the highest redo key from the redo log
                        selectFromRedoLogMax = conn.prepareStatement(
                                "SELECT MAX(REDO_KEY) FROM " + m_Prefix + "REDO_LOG ");
                        rs2 = selectFromRedoLogMax.executeQuery();
                        // MAX over an empty REDO_LOG still returns one row holding SQL NULL.
                        // getLong turns that into 0, so lastCleanupTime is 0 for an empty log.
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
                        while (rsRedoConfirmation.next())
                        {
                            String memberName = rsRedoConfirmation.getString(
                                    "NODE_ID");
                            long lastKey = rsRedoConfirmation.getLong(
                                    "LAST_K_PROCESSED");
                            long lastConfirmedKey = rsRedoConfirmation.getLong(
                                    "LAST_K_CONFIRMED") ;


                            // When redo is enabled, confirmation rows of nodes that are neither
                            // group members nor this member are deleted. With redo disabled, every
                            // row is kept in memory.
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

                                // This keeps lastDeletedRedoKey at the smallest LAST_K_CONFIRMED
                                // among the retained members. For example, rows confirmed at 120,
                                // 80 and 95 give 80. If no row is retained, the field keeps its
                                // previous value.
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


                        // Names are collected first, so the DELETE on REDO_CONFIRM runs only after
                        // the SELECT cursor on that same table has been closed.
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





                        // The ConstantStatements fragments are appended directly after the prefix,
                        // so each must begin with the unprefixed table name. For example, "INSERT
                        // INTO JSPACES_7_" followed by the fragment.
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
                                // A member that already has a row keeps its recorded progress and
                                // is not reset to 0.
                                if(redoConfirmations.containsKey(targetMemberName))
                                    continue ;

                                if (redoEnabled)
                                {
                                    // The INSERT is prepared only when some group member lacks a
                                    // confirmation row. It reuses the variable that held the
                                    // SELECT and DELETE, which are both closed by now.
                                    if(selectFromRedoConfirm == null)
                                        selectFromRedoConfirm = conn.prepareStatement(insertToConfirmSql);



                                    selectFromRedoConfirm.setString(1, targetMemberName);
                                    selectFromRedoConfirm.setLong(2, 0L);
                                    selectFromRedoConfirm.setLong(3, 0L);

                                    selectFromRedoConfirm.executeUpdate();

                                    redoConfirmations.put(targetMemberName,
                                            new
                                            RedoConfirmation(targetMemberName, 0L, 0L));
                                    // A newly added member has confirmed nothing. Resetting the
                                    // minimum confirmed key to 0 keeps every existing redo entry
                                    // from being treated as delivered to all members.
                                    lastDeletedRedoKey = 0L;
                                }

                                else
                                {
                                    // With redo disabled, missing confirmation rows are not
                                    // created, so a group member without a row fails recovery.
                                    throw new RecoveryFailedException(
                                            targetMemberName +
                                            " does not exist in confirmations table! ");
                                }

                            }
                        }

                        //cleanup the log
                        if (lastCleanupTime > 1)
                        {
                            trimRedoLog(conn);
                        }

                        //register transmission policies for the other members
                        it = replPolicy.m_ReplicationGroupMembersNames.
                                iterator();

                        // Every other group member first gets a default transmission policy.
                        // Explicit policies from this member's description then replace that
                        // default, or remove the member when transmission is disabled. The
                        // defaults must come first or the overrides would be lost.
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
                                ReplicationTransmissionPolicy policy = (
                                        ReplicationTransmissionPolicy)
                                        replDescription.
                                        replTransmissionPolicies.
                                        get(i);
                                // Only policies whose source is this member and whose target is
                                // another member affect leftMembers.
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

                    if(replPolicy == null)
                    {
                        createTableIfMissing(conn,existingTables,m_Prefix + "REDO_CONFIRM",m_constantStatements.createRedoConfirmTable,3) ;
                        createTableIfMissing(conn,existingTables,m_Prefix + "REDO_LOG",m_constantStatements.createRedoLogTable,3 ) ;
                    }

                }
                catch (Exception ex)
                {
                    throw new RecoveryFailedException(ex.getMessage(), ex);
                }
            }
            else
            {

                if (logger.isLoggable(Level.INFO))
                {
                    if (initMode == 1)
                        logger.info("*************   PERFORMS COLD INIT  ************* " + this.m_spaceName);
                    else
                        logger.info("*************   PERFORMS DESTROY    ************* " + this.m_spaceName);
                }

                //parameter required by the insertToJspaceNamesTable prepared statement
                int spaceNumber = 0 ;
                statement = conn.createStatement() ;


                // The sequences table is created once per database and seeded with the value 1.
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
                    if( !existingTables.contains("JSPACES_1_0_NAMES") && !existingTables.contains("jspaces_1_0_names") )
                    {
                        spaceNumber = nextSpaceNumber(conn );
                        jspaces_1_0_names = conn.createStatement() ;
                        jspaces_1_0_names.executeUpdate(m_constantStatements.createJspaceNamesTable+tableSuffix);
                        insertSpaceName(conn, spaceNumber, false , m_Engine.config.serializationType);

                        this.m_Prefix = "JSPACES_"+getSpaceNumber(conn) + "_" ;
                    }
                    else
                    {
                        // Once the names table exists, an SQLException from this block is taken to
                        // mean the container and space have no row yet, and a new space number is
                        // allocated and registered.
                        try
                        {
                            this.m_Prefix = "JSPACES_"+getSpaceNumber(conn) + "_" ;

                            verifySerializationType(conn,m_Engine.config.serializationType);
                        }
                        catch(SQLException sqle)
                        {
                            spaceNumber = nextSpaceNumber(conn);

                            insertSpaceName(conn, spaceNumber, true , m_Engine.config.serializationType);

                            this.m_Prefix = "JSPACES_"+getSpaceNumber(conn) + "_" ;

                            if (logger.isLoggable(Level.FINE)) logger.fine("New record inserted to JSPACES_1_0_NAMES table");
                        }

                    }
                }
                catch (SQLException e)
                {
                    // The names table can be created by another process between the table listing
                    // and the CREATE above. In that case this space is just registered in the
                    // existing table. Any other error code is rethrown as a new SQLException that
                    // carries only the text, and the outer catch wraps it in SAException.
                    if(e.getErrorCode() == m_constantStatements.TABLE_ALREADY_EXISTS)
                    {

                        if (logger.isLoggable(Level.INFO)) logger.info("Table jspaces_1_0_names was created by a different user ");
                        insertSpaceName(conn, spaceNumber, true , m_Engine.config.serializationType);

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
                // cleanupDirectoryTable before the fixed tables are created. Reading uses
                // "statement" and cleanup uses "directoryStatement". Running another statement on
                // the same Statement would close directoryRs while it is still being read.
                if(existingTables.contains(SA_DirectoryName.toUpperCase()) || existingTables.contains(SA_DirectoryName.toLowerCase()))
                {
                    //load the directory if exists in order to delete all the tables represented in it
                    //including the table indicated by the directory

                    ResultSet directoryRs = statement.executeQuery(" SELECT TABLE_NAME FROM "+this.m_Prefix+"SA_DIRECTORY");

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
                            cleanupDirectoryTable(tableName , directoryStatement , initMode) ;
                        }
                    }

                    else
                    {
                        if (logger.isLoggable(Level.FINE)) logger.fine("Cold Init : SA_Directory table does not contain rows");
                    }
                }

                //creating SA_DIRECTORY table if not exists
                createTableIfMissing(conn,existingTables,m_Prefix + "SA_DIRECTORY",m_constantStatements.createSADirecrory,initMode) ;

                //creating CLASSES_UNDER_XTN table if not exists
                createTableIfMissing(conn,existingTables,m_Prefix + "CLASSES_UNDER_XTN",m_constantStatements.createClassesUndexXtn,initMode) ;

                //create table "CLASS_TYPE" if not exist
                createTableIfMissing(conn,existingTables,m_Prefix+"CLASS_TYPE_TABLE",m_constantStatements.createclassTypeTable,initMode) ;


                //creates Xtn table
                createTableIfMissing(conn,existingTables,m_Prefix+"XTN_TABLE",m_constantStatements.createTransactionTable,initMode) ;


                //creates notify templates table
                createTableIfMissing(conn,existingTables,m_Prefix+
                        m_constantStatements.classNameOfNotifyNullTemplates,
                        m_constantStatements.createNotifyNullTemplatesTable,
                        initMode) ;

                //create CLASS_NUMBER table
                createTableIfMissing(conn,existingTables,m_Prefix+"CLASS_NUMBER",m_constantStatements.createClassNumberTable,initMode) ;

                //creating FIELD_NAMES table
                createTableIfMissing(conn,existingTables,m_Prefix + "FIELDS_NAMES",m_constantStatements.createFieldsNamesTable,initMode) ;

                //creating LOG_POSITION table
                createTableIfMissing(conn,existingTables,m_Prefix + "LOG_POSITION",m_constantStatements.createLogPositionTable,initMode) ;

                // Only cold init writes the single LOG_POSITION row, with a NULL value. A later
                // warm init fails with RecoveryFailedException if that table has no rows.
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

                if (replPolicy != null)
                {

                    //creating REDO_CONFIRMATION_LOG table if not exists
                    createTableIfMissing(conn,existingTables,m_Prefix + "REDO_CONFIRM",m_constantStatements.createRedoConfirmTable,initMode) ;

                    //creating REDO_LOG table if not exists
                    createTableIfMissing(conn,existingTables,m_Prefix + "REDO_LOG",m_constantStatements.createRedoLogTable,initMode ) ;

                    // Only cold init seeds REDO_CONFIRM, with keys (0, 0) for every group member
                    // except this one. Destroy creates the redo tables but leaves them empty.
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

                                ReplicationTransmissionPolicy policy = (
                                        ReplicationTransmissionPolicy)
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

                if(replPolicy == null)
                {
                    createTableIfMissing(conn,existingTables,m_Prefix + "REDO_CONFIRM",m_constantStatements.createRedoConfirmTable,3 ) ;
                    createTableIfMissing(conn,existingTables,m_Prefix + "REDO_LOG",m_constantStatements.createRedoLogTable,3 ) ;
                }

            } //end of else


            // Stays false when there is no replication policy. With a policy, it is true only if
            // at least one member is left after the disabled transmissions are removed.
            if (replPolicy != null)
                hasReplicationTargets = !leftMembers.isEmpty();

            if(this.complexColumns != null)
                registerSpace(initMode , this.dbUser , this.databaseUrl ,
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
            // Warm-init and recovery failures are rethrown as their own types so callers can tell
            // them apart. Every other exception is wrapped in SAException.
            if(e instanceof WarmInitFailedException)
                throw (WarmInitFailedException)e;
            else if(e instanceof RecoveryFailedException)
                throw (RecoveryFailedException)e ;
            else
                throw new SAException(e);


        }
        finally
        {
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

                // The connection is closed last, after all statements and result sets.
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

}
