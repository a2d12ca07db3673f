package com.torvelio.sadapter.GenericJDBC;

import com.torvelio.core.XtnEntry;
import com.torvelio.core.sadapter.IStorageAdapter;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.ResourceLoader;
import com.torvelio.support.BlobHandler;
import com.torvelio.support.ClassLoaderUtil;
import com.torvelio.support.ConnectionHolder;
import com.torvelio.support.DirectoryKey;
import com.torvelio.support.JdbcEntryUtils;
import com.torvelio.support.TypeDescriptor;
import com.torvelio.support.ValueHolder;
import com.torvelio.sadapter.GenericJDBC.lob.ILobHandler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.transaction.server.ServerTransaction;

/**
 * 
 * JDBCStorageAdapter is responsible to implement the IStorageAdapter methods.
 * The goal of JDBCStorageAdapter is to provide database independent storage
 * support using JDBC.
 * 
 * This class contains methods for creating different tables using JDBC API,
 * insert statements into the table, updating individual table columns, select
 * statements which results to a resultset, delete from the table and some
 * transaction management methods.
 * 
 */
public class JDBCStorageAdapter
    implements IStorageAdapter
{
    private String dbUser;
    private String userName;
    private String password;
    private String databaseUrl;
    private String catalogName;
    private String tableSuffix;

    /**
     * m_DirectoryHash maps a DirectoryKey to the TypeDescriptor of a stored class.
     */
    public Hashtable                    m_DirectoryHash;

    /**
     * m_ClassesUnderXtnHash maps a transaction UID string to a Vector of DirectoryKeys touched by
     * that transaction.
     */
    public Hashtable                    m_ClassesUnderXtnHash;

    public Hashtable                    m_XtnHashTable;

    public String                       m_spaceName;

    public String                       m_containerId;

    public String                       m_Prefix;

    public int                          batchSize;

    private Object                      configLock = new Object();

    /**
     * Maps a java.sql.Types code (Integer) to the database type name used in DDL. Entries come
     * from driver metadata and are then overridden by types.properties.
     */
    public HashMap                      m_JDBCToDB = new HashMap();
    
    public ConstantStatements           m_constantStatements;

    private int                         pendingCount = 0;

    private int                         columnMaxLength = 0;

    private int                         indexMaxLength = 0;

    private String                      dbVersion;

    private String                      dbVendor;

    private String                      clusterName;

    private String                      dbProductName;
    
    private String                      identifierQuote = "";

    /**
     * Upper bound of the redo-log key range checked by fillRedoLogGaps.
     */
    private long                        lastCleanupTime;

    private IComplexColumns             complexColumns;
    private HashMap                     complexClassNames;
    private String                      complexHandlerClass;
    private String                      complexHandlerParam;
    private boolean                     hasObjectClass;

    private ILobHandler				lobHandler;

    private Properties jdbcProperties;
    
	private static Logger logger = Logger.getLogger("com.mileren.persistent");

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

                // dbUser receives the driver class name and catalogName the shut-down SQL command.
                dbUser = jdbcProperties.getProperty("driverClass");
                databaseUrl = jdbcProperties.getProperty("connectionUrl");
                userName = jdbcProperties.getProperty("userName");
                password = jdbcProperties.getProperty("password");

                catalogName = jdbcProperties.getProperty("shutDownSqlCommand");

                // suffix may be null or "" ==> tableSuffix is " "
                String cas = jdbcProperties.getProperty("creationAppendString");
                // The suffix always starts with a space so it can be appended straight after the
                // column list in CREATE TABLE.
                tableSuffix = " ";
                if ((cas != null) && (!cas.equals("")))
                        tableSuffix = " " + cas;
                
                // result-set-type: Forward, Insensitive or Sensitive
                String strRSType = jdbcProperties.getProperty("rstype");
                batchSize = ResultSet.TYPE_SCROLL_INSENSITIVE; // code 1004
                if (strRSType != null) {
                        if (strRSType.equalsIgnoreCase("F")) // forward-only
                                batchSize = ResultSet.TYPE_FORWARD_ONLY; // 1003
                        else if (strRSType.equalsIgnoreCase("I")) // insensitive
                                batchSize = ResultSet.TYPE_SCROLL_INSENSITIVE; // 1004
                        else if (strRSType.equalsIgnoreCase("S")) // sensitive
                                batchSize = ResultSet.TYPE_SCROLL_SENSITIVE; // 1005
                }
                
                // LOB classname
                Class defaultHandlerClass = BlobHandler.class;
                // The LOB handler defaults to BlobHandler. Any configured class needs a public
                // no-arg constructor and must implement ILobHandler, or the cast fails.
                String clsName  = jdbcProperties.getProperty("lobHandlerClass", defaultHandlerClass.getName());
                Class cls = ClassLoaderUtil.loadClass(clsName);
                lobHandler = (ILobHandler) cls.newInstance();
                lobHandler.init();
              }
    
    private void  initComplexColumns(int truncateReloadRecover,
                                   String logFilePrefix,
                                   String partitionId,
                                   String mirrorContainerId,
                                   String mirrorPartitionId) 
    throws SQLException, SAException 
    {
        ComplexColumnAttributes[] proxyRegisterArgs = null;
                
        // collect the complex attributes of the cached types
        Vector proxiesToRegister = new Vector();
        // Complex attributes are collected only in mode 2, and only for types whose primaryKey
        // flag is set. In every other case the handler receives null rather than an empty array.
        if (truncateReloadRecover == 2) {
            Enumeration cacheEntries = m_DirectoryHash.elements();
            while (cacheEntries.hasMoreElements()) {
                TypeDescriptor td = (TypeDescriptor)cacheEntries.nextElement();
                if (td.primaryKey) {
                    for (int i = 0; i < td.complexAttributes.length; i++) {
                        if (td.complexAttributes[i] != null) 
                            proxiesToRegister.add(td.complexAttributes[i]);
                    }
                }
            }            
        }
        
        // if there were any, pass them to the handler
        if (proxiesToRegister.size() > 0) {
            int regCount = proxiesToRegister.size();
            proxyRegisterArgs = new ComplexColumnAttributes[regCount];
            for (int i = 0; i < regCount; i++) {
                proxyRegisterArgs[i] = (ComplexColumnAttributes)proxiesToRegister.get(i);
            }
        }
        
        // init handler
        String[] sa = complexColumns.init(this, complexHandlerParam, truncateReloadRecover, proxyRegisterArgs, m_JDBCToDB, 
                                          m_containerId, m_spaceName, m_constantStatements); 
        // A null or empty class list from the handler is treated as a failed initialisation.
        if (sa == null) {
            throw new SAException("complex columns hook "+complexHandlerClass+" init method returned no classes");
        }
                
        if (sa.length == 0) {
            throw new SAException("complex columns hook "+complexHandlerClass+" init method returned no classes");
        }
                
        // complexClassNames maps each returned name to itself, acting as a set. Listing
        // java.lang.Object sets hasObjectClass.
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
	        if (complexColumns != null)
	            complexColumns.close();
            
            // A null or empty shut-down command means no connection is opened. The complex columns
            // handler has already been closed either way.
            if (catalogName == null) // no DB shut-down command
                return;
            else if (catalogName.equals("")) // no DB shut-down command
                return;
            
            // The shut-down command is passed where a connection URL is expected, and the
            // connection is only opened and then closed in finally.
            connection = getConnection(catalogName, userName, password);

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
        	if ( e.getErrorCode() == m_constantStatements.TABLE_DOES_NOT_EXIST) {                                    
                if ( logger.isLoggable(Level.INFO) ) {               
                	logger.info("Table " + tableName + "is already deleted ");
                } else {
                	SQLException e2 = new SQLException(e.getMessage());
                	e2.initCause(e);
                	throw e2;
                }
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
        
            DatabaseMetaData dbMetaData = con.getMetaData();
            dbProductName = dbMetaData.getDatabaseProductName();
           
            // identifierQuote keeps its default "" when the driver reports no quote string.
            identifierQuote = (dbMetaData.getIdentifierQuoteString() == null) ? 
                              identifierQuote: dbMetaData.getIdentifierQuoteString();
         
            // Get a list of  types and changing java type
            // with Database type.
            rs = dbMetaData.getTypeInfo();
            
            Integer t;
     
            // getTypeInfo may list several type names per JDBC type code. Only the first one
            // reported for each code is kept.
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
                // JdbcEntryUtils.sqlTypes and replaces the driver mapping.
                if (type.equals(fixedString) ||
                    type.equals("IndexNameLength")    ||
                    type.equals("TableNameLength")  ||
                    type.equals("ColumnNameLength") ||
                    type.equals("ComplexColumnsHandlerClass") ||
                    type.equals("ComplexColumnsHandlerParam") ||
                    delimitedTypeName.equals("")) {
                        continue;
                    }
                t = (Integer)JdbcEntryUtils.sqlTypes.get(type);
             
                // change JDBC type definition with database
                // definition type
                typeName = (String)m_JDBCToDB.get(t);
             
                m_JDBCToDB.put(t, delimitedTypeName);
            }
            
            // list the existing JSPACES tables
            String[] types = { "TABLE" };
            // The upper-case pattern is tried first. The lower-case pattern is used only when it
            // finds no tables, to cover databases that store identifiers in lower case.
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
             
            // pendingCount holds the maximum table-name length reported by the driver.
            pendingCount = dbMetaData.getMaxTableNameLength();
            columnMaxLength = dbMetaData.getMaxColumnNameLength();
            
            // The driver reports 0 when there is no known limit, so non-positive limits become
            // Integer.MAX_VALUE.
            if (pendingCount <= 0) 
                pendingCount = Integer.MAX_VALUE;
            if (columnMaxLength <= 0) 
                columnMaxLength = Integer.MAX_VALUE;
 
            dbVersion = props.getProperty("binary");
            dbVendor = props.getProperty("longBinary");
            
            // clusterName takes the IndexedString type name and falls back to the java.lang.String
            // mapping when that is unset or empty.
            clusterName = (String)props.getProperty(fixedString);
            if (clusterName == null) 
                clusterName = ""; 
            if (clusterName.equals("")) 
                clusterName = (String)props.getProperty("java.lang.String");
             
            String numStr;
            
            if (pendingCount == 0) {
                numStr = props.getProperty("TableNameLength"); 
                if (numStr != null) {
                    if (!numStr.equals("")) {
                        int x = 0;
                        try {
                            x = Integer.parseInt(numStr);  // throws NumberFormatException
                            if (x > 0) pendingCount = x;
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
            // indexMaxLength stays 0 unless IndexNameLength holds a positive integer. Non-numeric
            // values are ignored.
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
	        // The complex columns handler is created only when a non-empty class name is
	        // configured. A failed instantiation is logged at SEVERE and rethrown as SAException.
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
            
            // Both result sets are closed here even on the early SAException paths. rs2 is
            // reassigned by the lower-case retry, so only the last one is closed here.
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
        ResultSet  rs = null;
        int currentSpaceNumber;
        Statement select = null;
        Statement st = null;

        try {
            select = con.createStatement();
            st     = con.createStatement();

            // The read-increment-read check detects another writer bumping the counter in between.
            // Only an after-value of exactly the before-value plus one is accepted.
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
                    // The random back-off of 0 to 10 seconds spreads out competing retries.
                    Thread.sleep( (long) (Math.random() * 10000) );
                } catch(InterruptedException ie) {
                    // An interrupt during the back-off ends the retry loop as an SQLException.
                    throw new SQLException("InterruptedException at getSequenceNumber method");
                }
            } //endof for(;;)

            // The value returned is the one read before the increment, so the caller gets the old
            // number and the table keeps the next one.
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
        PreparedStatement ps = null;
        ResultSet   rs = null;

        try {
            // The row is keyed by container id, then space name, matching the parameter order of
            // the prepared statement.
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

            // Deleting first keeps a single row per container and space when the insert follows.
            if (delTable) {
                ds = con.prepareStatement(m_constantStatements.deleteJspaceNamesTable);
                ds.setString(1, m_containerId);
                ds.setString(2, m_spaceName);
                ds.executeUpdate();
            }

            // Parameter order is container id, space name, serialization mode, space number.
            ps = con.prepareStatement(m_constantStatements.insertJspaceNamesTable);
            ps.setString(1, m_containerId);
            ps.setString(2, m_spaceName);
            ps.setInt   (3, serMode);
            ps.setInt   (4, spaceNumber);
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

            ps = con.prepareStatement(m_constantStatements.updateJspaceNamesTableSerMode);

            // Parameter order here differs from the insert: mode first, then container id and
            // space name.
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
        Statement st = con.createStatement();
        try {
            // The existing-table check matches only the all-upper or all-lower form of the name,
            // since those are the forms listed by loadTypesAndTables.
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
            // Modes 1 and 2 create the table also when it did not exist before.
            if ((truncateReloadRecover == 1) ||
                (truncateReloadRecover == 2)   ) {
                 
                // The created name is m_Prefix plus baseName, while the existence check above uses
                // delimitedTypeName.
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
        PreparedStatement selectLog = null;
        PreparedStatement insertLog = null;
        ResultSet   rs = null;
        int bufferWindow = 50;
        // Worked example: with lastCleanupTime 120 the scan starts at key 70 (120 - 50) and the
        // upper bound is 121. With lastCleanupTime 30 it starts at key 1.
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
            // Gaps are found only between consecutive keys as they come back, so this relies on
            // the rows arriving in ascending REDO_KEY order. Keys below the first row returned are
            // never filled, because fs stays 0 until the first row is seen.
            while (rs.next()) {
                rk = rs.getLong("REDO_KEY");
                if (fs > 0 && (fs + 1) < rk ) {
                    // Worked example: keys 10, 11, 14 record the blanks 12 and 13.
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
                // Each blank is written as a record with type byte 4, two zero ints and a null
                // VARCHAR, so the key sequence becomes contiguous.
                insertLog = con.prepareStatement("INSERT INTO " + m_Prefix + m_constantStatements.insertToRedoLogTable);
                for (int i =0 ; i < rowBlanks.size() ; i++ ) {
                    insertLog.setLong(1,rowBlanks.get(i));
                    insertLog.setByte(2,(byte) 4);
                    insertLog.setInt(3,0);
                    insertLog.setInt(4,0);
                    insertLog.setNull(5,Types.VARCHAR);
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
     * of temporary entries, either with a positive value for the recovered
     * parameter, or a negative value.
     * 
     * @param tp
     *            Contains XtnData, Connection.
     * @param st
     *            Contains the ServerTransaction that need to be committed.
     * @param replicationTxId
     *            Contains the replication transaction reference UID (can be
     *            null)
     * @param recover
     *            Contains true if the temporary entries need to be recovered.
     *            false otherwise.
     */

    public void commit(ValueHolder tp, ServerTransaction st, String replicationTxId, boolean recover)
        throws SAException {
        PreparedStatement preparedDeleteLocks = null;
        PreparedStatement preparedSetXidNull = null;

        try {
            Connection connection = ((ConnectionHolder) (tp.extra)).connection;

            // The transaction must have an entry in m_XtnHashTable. Its UID string is the
            // WRITE_XTN_ID stored in the rows.
            XtnEntry xtnEntry = (XtnEntry) m_XtnHashTable.get(st);
            String UIDStr = xtnEntry.m_UIDStr;

            // A null list means the transaction wrote nothing tracked here. Only the log position
            // is updated, and nothing is committed on the connection.
            Vector classUnderXtn = (Vector) m_ClassesUnderXtnHash.get(UIDStr);
            if (classUnderXtn == null) {
                
                // The replication log position is still advanced when this transaction touched no
                // classes. Here true is passed, while the path that ends in connection.commit()
                // passes false.
                if (replicationTxId != null) {
                    updateLogPosition(tp, replicationTxId, true);
                }
                return;
            }

            // applyAutoCommit(tp, false) runs before the per-class statements so that they, and
            // the log position update, become durable together at connection.commit().
            if (classUnderXtn.size() > 0) {
                applyAutoCommit(tp, false);

                // delete locked entries, set restored entries as "committed"
                Enumeration en_classUnderXtn = classUnderXtn.elements();
                while (en_classUnderXtn.hasMoreElements()) {
                    DirectoryKey dk = (DirectoryKey) en_classUnderXtn.nextElement();
                    TypeDescriptor td = (TypeDescriptor) m_DirectoryHash.get(dk);

                    // delete locked entries
                    String queryActualDelete = " DELETE FROM " + td.typeName
                            + " WHERE WRITE_XTN_ID = ? AND (TYPE_OF_WRITE_LOCK = 4 OR TYPE_OF_WRITE_LOCK = 5)";

                    // disconnect transaction as leasing or locking its
                    // entries
                    String queryActualUpdate = " UPDATE " + td.typeName
                            + " SET WRITE_XTN_ID = NULL, TYPE_OF_WRITE_LOCK = 0 WHERE WRITE_XTN_ID = ? ";

                    // for removal of temporary entries
                    // note, backup prefix is '#'
                    String queryTempDelete = " DELETE FROM " + td.typeName
                            + " WHERE WRITE_XTN_ID = ? AND TYPE_OF_WRITE_LOCK = 7 AND UID_STR LIKE '#%' ";

                    preparedDeleteLocks = connection.prepareStatement(queryActualDelete);
                    preparedDeleteLocks.setString(1, UIDStr);
                    preparedDeleteLocks.executeUpdate();
                    // Each statement is closed and nulled right after use so the finally block
                    // does not close it twice.
                    preparedDeleteLocks.close(); preparedDeleteLocks = null;

                    // if the case - delete the temporary entries
                    if (recover) {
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

                if (replicationTxId != null) {
                    updateLogPosition(tp, replicationTxId, false);
                }
                connection.commit();

            } else { // xtn with zero write-list entries
                if (replicationTxId != null) {
                    updateLogPosition(tp, replicationTxId,true);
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
     * recovery of temporary entries, either with a positive value for the recovered
     * parameter, or a negative value.
     * 
     * @param tp
     *            Contains XtnData, Connection.
     * @param st
     *            Contains the ServerTransaction that need to be rolled back.
     * @param replicationTxId
     *            Contains the replication transaction reference UID (can be
     *            null)
     * @param recover
     *            Contains true if the temporary entries need to be recovered.
     *            false otherwise.
     */

    public void rollback(ValueHolder tp, ServerTransaction st, String replicationTxId, boolean recover) 
    throws SAException 
    {
        PreparedStatement preparedDeleteLocks = null;
        PreparedStatement preparedSetXidNull  = null;

        try {
            Connection connection = ((ConnectionHolder) (tp.extra)).connection;
            XtnEntry xtnEntry = (XtnEntry) m_XtnHashTable.get(st);
            String UIDStr = xtnEntry.m_UIDStr;

            Vector classUnderXtn = (Vector) m_ClassesUnderXtnHash.get(UIDStr);
            if (classUnderXtn == null) {
                
                if (replicationTxId != null) {
                    updateLogPosition(tp, replicationTxId, true);
                }
                return;
            }
            
            if (classUnderXtn.size() > 0) {
                applyAutoCommit(tp, false);

                // delete written, set taken entries as "committed"
                Enumeration en_classUnderXtn = classUnderXtn.elements();
                while (en_classUnderXtn.hasMoreElements()) {
                    DirectoryKey dk = (DirectoryKey) en_classUnderXtn.nextElement();
                    TypeDescriptor td = (TypeDescriptor) m_DirectoryHash.get(dk);

                    // delete written entries
                    String queryActualDelete = " DELETE FROM " + td.typeName
                            + " WHERE WRITE_XTN_ID = ? AND TYPE_OF_WRITE_LOCK = 1";

                    // disconnect transaction as leasing or locking its
                    // entries
                    String queryActualUpdate = " UPDATE " + td.typeName
                            + " SET WRITE_XTN_ID = NULL, TYPE_OF_WRITE_LOCK = 0 WHERE WRITE_XTN_ID = ? ";

                    //  for recovery of temporary entries
                    //  note, backup prefix is '#'
                    String queryTempOnly = " DELETE FROM " + td.typeName 
                            + " WHERE WRITE_XTN_ID = ? AND TYPE_OF_WRITE_LOCK = 7 AND UID_STR NOT LIKE '#%' ";
                
                    preparedDeleteLocks = connection.prepareStatement(queryActualDelete);
                    preparedDeleteLocks.setString(1, UIDStr);
                    preparedDeleteLocks.executeUpdate();
                    preparedDeleteLocks.close(); preparedDeleteLocks = null;
                    
                    // if the case - restore the backed-up temp entries 
                    if (recover)
                    {
                        preparedDeleteLocks = connection.prepareStatement(queryTempOnly);
                        preparedDeleteLocks.setString(1, UIDStr);
                        
                        preparedDeleteLocks.executeUpdate();
                        preparedDeleteLocks.close(); preparedDeleteLocks = null;
                        
                        PreparedStatement ps2 = null;
                        ResultSet         rs2 = null;

                        String selectUID = "SELECT UID_STR FROM "+td.typeName+
                        " WHERE UID_STR LIKE '#%' ";
                        
                        ps2 = connection.prepareStatement(selectUID);
                        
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
                            
                            ps2 = connection.prepareStatement("UPDATE "+td.typeName+
                            " SET UID_STR = ? WHERE UID_STR = ? ");
                            
                            // strip the '#' backup prefix
                            for (int i = 0; i < len; i++)
                            {
                                String olUID = (String) ponts.get(i);
                                // substring(1) drops exactly one leading character. For example,
                                // "#abc" becomes "abc".
                                ps2.setString(1,olUID.substring(1));
                                ps2.setString(2,olUID);
                                ps2.executeUpdate();    
                            }
                            ps2.close(); 
                        }    
                    }
                    
                    // disconnect xId
                    preparedSetXidNull = connection.prepareStatement(queryActualUpdate);
                    // Clearing WRITE_XTN_ID has to come after the deletes above, which select rows
                    // by that id.
                    preparedSetXidNull.setString(1, UIDStr);

                    preparedSetXidNull.executeUpdate();
                    preparedSetXidNull.close(); preparedSetXidNull = null;
                } // end while over class under xtn

                // false is passed here because connection.commit() follows. The paths that do not
                // commit the connection pass true.
                if (replicationTxId != null) {
                    updateLogPosition(tp, replicationTxId, false);
                }
                connection.commit();
                
            } else { // xtn with zero write-list entries
                if (replicationTxId != null) {
                    updateLogPosition(tp, replicationTxId, true);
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

}
