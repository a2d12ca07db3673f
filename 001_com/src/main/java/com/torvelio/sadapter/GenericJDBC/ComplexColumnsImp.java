/*
 * Stores the complex column values of space entries (collections, object arrays and objects of
 * user classes) in extra child tables over JDBC. init opens a connection with auto-commit off,
 * builds the Java-to-SQL type map from the driver's type table, derives the mapper and directory
 * table names from the space number, and can drop every mapped table. newTableColumn decides which
 * columns get child tables; newColumnValue, in the after-operation call, walks a value, creates
 * and registers tables on first use and inserts rows; deleteColumnValue removes the rows keyed by
 * an entry uid. Reflection results, table existence, generated SQL and resolved names are kept in
 * per-instance HashMaps, and every created table is recorded in the mapper table so deletes and
 * cold starts can find it. Every other call depends on state that init sets, so init must run
 * first.
 */
package com.torvelio.sadapter.GenericJDBC;

import com.torvelio.core.client.JSpaceProxyUtil;
import com.torvelio.support.ClassLoaderUtil;
import com.torvelio.support.NameClassPair;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.rmi.MarshalledObject;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One instance owns one connection and a set of HashMap and ArrayList caches that are read and
 * written with no locking, so an instance serves one caller at a time.
 */
public class ComplexColumnsImp
    implements IComplexColumns {
    /**
     * reference to jdbc types definitions (Key= java.sql.Types code, value= SQL type name)
     */
    private static HashMap jdbcToDB = null;

    /**
     * Compared with Class.getName() results and with the class names carried in column attributes;
     * VECTOR, ARRAYLIST, SET, LIST and COLLECTION seed collectionTypeNames in
     * initializeTypeMappings.
     */
    private static final String VECTOR_CLASS_NAME = "java.util.Vector";
    private static final String HASHTABLE_CLASS_NAME = "java.util.Hashtable";
    private static final String HASHMAP_CLASS_NAME = "java.util.HashMap";
    private static final String ARRAYLIST_CLASS_NAME = "java.util.ArrayList";
    private static final String LINKEDLIST_CLASS_NAME = "java.util.LinkedList";
    private static final String STACK_CLASS_NAME = "java.util.Stack";
    private static final String TREEMAP_CLASS_NAME = "java.util.TreeMap";
    private static final String TREESET_CLASS_NAME = "java.util.TreeSet";
    private static final String HASHSET_CLASS_NAME = "java.util.HashSet";
    private static final String ABSTRACT_COLLECTION_CLASS_NAME = "java.util.AbstractCollection";
    private static final String ABSTRACT_LIST_CLASS_NAME = "java.util.AbstractList";
    private static final String ABSTRACT_MAP_CLASS_NAME = "java.util.AbstractMap";
    private static final String ABSTRACT_SEQUENTIAL_LIST_CLASS_NAME = "java.util.AbstractSequentialList";
    private static final String ABSTRACT_SET_CLASS_NAME = "java.util.AbstractSet";
    private static final String DICTIONARY_CLASS_NAME = "java.util.Dictionary";
    private static final String COLLECTION_CLASS_NAME = "java.util.Collection";
    private static final String SET_CLASS_NAME = "java.util.Set";
    private static final String MAP_CLASS_NAME = "java.util.Map";
    private static final String LIST_CLASS_NAME = "java.util.List";
    private static final String SORTED_MAP_CLASS_NAME = "java.util.SortedMap";
    private static final String SORTED_SET_CLASS_NAME = "java.util.SortedSet";

    /**
     * The wrapper, String and date names double as valueType keys in setStatementParam and as keys
     * of jdbcTypeByClassName.
     */
    private static final String OBJECT_CLASS_NAME = "java.lang.Object";
    private static final String BOOLEAN_CLASS_NAME = "java.lang.Boolean";
    private static final String LONG_CLASS_NAME = "java.lang.Long";
    private static final String INTEGER_CLASS_NAME = "java.lang.Integer";
    private static final String FLOAT_CLASS_NAME = "java.lang.Float";
    private static final String STRING_CLASS_NAME = "java.lang.String";
    private static final String SHORT_CLASS_NAME = "java.lang.Short";
    private static final String DOUBLE_CLASS_NAME = "java.lang.Double";

    private static final String SQL_TIMESTAMP_CLASS_NAME = "java.sql.Timestamp";
    private static final String SQL_DATE_CLASS_NAME = "java.sql.Date";
    private static final String UTIL_DATE_CLASS_NAME = "java.util.Date";
    private static final String SQL_TIME_CLASS_NAME = "java.sql.Time";
    private static final String BYTE_CLASS_NAME = "java.lang.Byte";
    private static final String CHARACTER_CLASS_NAME = "java.lang.Character";

    /**
     * Keys inside the per-table maps held in structureInfoCache and referenceInfoCache; EXISTS_KEY
     * is only ever a map key, so its trailing space never reaches SQL.
     */
    private static final String INSERT_STATEMENT_KEY = "INSERT_STATEMENT";
    private static final String COLS_INFO_KEY = "COLS_INFO";
    private static final String METHODS_INFO_KEY = "METHODS_INFO";
    private static final String FIELDS_INFO_KEY = "FIELDS_INFO";
    private static final String EXISTS_KEY = "EXISTS ";
    private static final String JSPACES_PREFIX = "JSPACES";

    private static final String CREATE_TABLE_SQL = "CREATE TABLE ";
    private static final String INSERT_INTO_SQL = "INSERT INTO ";
    private static final String CREATE_INDEX_SQL = "CREATE INDEX ";

    /**
     * First column of every object table: the uid of the owning entry, or a derived key such as
     * uid_2 for a collection element.
     */
    private static final String UID_COLUMN = "UID_STR";
    private static final char UNDERSCORE_CHAR = '_';
    private static final String UNDERSCORE = "_";

    private static final String DROP_TABLE_SQL = "DROP TABLE ";
    private static final String DELETE_FROM_SQL = "DELETE FROM ";
    private static final String ALTER_TABLE_SQL = "ALTER TABLE ";

    /**
     * Static defaults that initializeTypeMappings overwrites with the driver's own names; being
     * static, the latest init sets them for all instances.
     */
    private static String varcharType = "VARCHAR(255)";
    private static String integerType = "INTEGER";

    /**
     * Stored as TABLE_TYPE in the mapper table and also used to pick a cache: mode 0 reads and
     * writes structureInfoCache, any other mode referenceInfoCache.
     */
    private static final String MAPPER_SUFFIX = "MAPPER";
    private static final int MODE_BEFORE_OPERATION = 0;
    private static final int MODE_AFTER_OPERATION = 1;
    private static final int MODE_CHILD_ONLY = 2;

    /**
     * Columns of the collection link table built by createEntryTable: KEY_UID holds the owner uid,
     * VAL_UID the element key, GS_CLASS the table of the element's class, GS_SEQUENCE the
     * position.
     */
    private static final String KEY_UID_COLUMN = "KEY_UID";
    private static final String VAL_UID_COLUMN = "VAL_UID";

    private static final String GS_CLASS_COLUMN = "GS_CLASS";
    private static final String GS_SEQUENCE_COLUMN = "GS_SEQUENCE";

    /**
     * Placed between the prefix plus space number and the class part of generated names; with
     * space number 4 the mapper table is the prefix followed by _4_E_MAPPER.
     */
    private static final String ENTRY_INFIX = "_E_";

    /**
     * Returned from init as is, so the caller holds this shared static array itself.
     */
    private static final String[] supportedClassNames = { OBJECT_CLASS_NAME, VECTOR_CLASS_NAME, HASHTABLE_CLASS_NAME, HASHMAP_CLASS_NAME, ARRAYLIST_CLASS_NAME };

    /**
     * Opened once by openConnection with auto-commit off and released by close; most DDL and
     * directory writes go through it rather than the connection passed to a call.
     */
    private Connection connection = null;
    /**
     * Type names whose fields and getters are left out of every column list; filled in
     * initializeTypeMappings.
     */
    private final ArrayList ignoredTypeNames = new ArrayList();
    private String spaceName = null;
    /**
     * Stays 0 until loadSpaceId finds a row; every generated table name includes it.
     */
    private int spaceId = 0;
    /**
     * Java class name (including primitive names such as "int") to the driver's SQL type name,
     * read by getJdbcTypeName for column DDL.
     */
    private final HashMap jdbcTypeByClassName = new HashMap();
    private String directoryTableName = "";
    private final int maxDepth = 2;

    /**
     * Keyed by table name or by the SQL form of a class name; each value is a HashMap holding any
     * of the EXISTS, INSERT_STATEMENT, COLS_INFO, METHODS_INFO and FIELDS_INFO entries.
     */
    private final HashMap structureInfoCache = new HashMap();
    private final HashMap referenceInfoCache = new HashMap();
    /**
     * Memo of toSqlName: dotted class name to its upper-case underscore form.
     */
    private final HashMap tableNameCache = new HashMap();
    /**
     * Class names and class_column titles mapped to the table names resolved for them, filled from
     * directory lookups, new registrations and the collection and array name helpers.
     */
    private final HashMap entryTableByClassName = new HashMap();
    private final ArrayList createdTableNames = new ArrayList();
    /**
     * Full DDL texts already attempted, so each unique-key or index statement is tried at most
     * once per instance.
     */
    private final ArrayList uniqueKeyStatements = new ArrayList();
    private final ArrayList indexStatements = new ArrayList();
    /**
     * Table names known to have a directory row; only positive results are recorded.
     */
    private final ArrayList existingTableNames = new ArrayList();
    /**
     * Class names known to be collections; grows as isCollectionClassName instantiates new
     * classes.
     */
    private final ArrayList collectionTypeNames = new ArrayList();
    private String tablePrefix = "";
    private String mapperTableName = "";

    private String insertMapperSql = "";
    private String insertDirectorySql;

    private ConstantStatements constants = null;
    
    private static final Logger logger = Logger.getLogger("com.mileren.persistent");

    
    /**
     * initialize the TypeMapping.
     */
    public String[] init(JDBCStorageAdapter storageAdapter, String initParam, int storageAdapterInitMode, ComplexColumnAttributes[] cCols, HashMap jdbcToDB,
        String containerName, String spaceName, ConstantStatements constants) throws SQLException {
        // jdbcToDB is static, so this assignment replaces the type table for every instance, not
        // just this one.
        this.jdbcToDB = jdbcToDB;
        this.spaceName = spaceName;
        this.constants = constants;
        if (logger.isLoggable(Level.INFO)) logger.info("**** Space:" + spaceName + " - TABLE_MAX_LENGTH:" + constants.getTABLE_MAX_LENGTH());
        
        // The order matters. loadSpaceId needs the connection, and ensureMapperTable needs the
        // mapper name and column types set by initializeTypeMappings. Any failure is logged and
        // thrown to the caller as an SQLException.
        try {
            openConnection(storageAdapter);
            initializeTypeMappings();
            ensureMapperTable();
        }
        catch (Exception e) {
            if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, e.toString(), e);
            // SQLExceptions pass through unchanged; any other failure, such as
            // ClassNotFoundException from openConnection, is wrapped with the original as its
            // cause.
            if (e instanceof SQLException) throw (SQLException) e;
            throw new SQLException(e.toString(), e);
        }

        if (logger.isLoggable(Level.FINE)) logger.fine("init - initParam" + initParam + " - initMode:" + storageAdapterInitMode + " - space Name:" + spaceName
            + " - cCols:" + cCols);
        // cCols is only logged here; a null array is skipped.
        if (cCols != null) {
            for (int i = 0; i < cCols.length; i++) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("cCols[" + i + "].m_CColsHandlingMethod:" + cCols[i].m_CColsHandlingMethod);
                    logger.fine("cCols[" + i + "].m_ComplexColumnClassName:" + cCols[i].m_ComplexColumnClassName);
                    logger.fine("cCols[" + i + "].m_ComplexColumnName:" + cCols[i].m_ComplexColumnName);
                    logger.fine("cCols[" + i + "].m_EntryClassName:" + cCols[i].m_EntryClassName);
                    logger.fine("cCols[" + i + "].m_EntryTableName:" + cCols[i].m_EntryTableName);
                    logger.fine("cCols[" + i + "].m_EntryUidCoumnName:" + cCols[i].m_EntryUidCoumnName);
                }
            }
        }

        //COLD
        if (storageAdapterInitMode == 1) {
            if (logger.isLoggable(Level.FINE)) logger.fine("init - StorageAdapterInitMode.COLD");
            // Modes 1 and 3 both drop every table listed in the mapper table; this runs after the
            // try block because clearTables reads mapperTableName and the mapper table that
            // ensureMapperTable has just made sure of. Mode 2 keeps all data.
            clearTables();
        }
        //DESTROY
        if (storageAdapterInitMode == 3) {
            if (logger.isLoggable(Level.FINE)) logger.fine("init - StorageAdapterInitMode.DESTROY");
            clearTables();
        }

        //WARM
        if (storageAdapterInitMode == 2) {
            if (logger.isLoggable(Level.FINE)) logger.fine("init - StorageAdapterInitMode.WARM");
        }

        return supportedClassNames;
    }

    /**
     * handle a new complex column which is passed to the IComplexColumns interface. Returns the attributes marked
     * for child table handling, or null if the column is not handled here.
     */

    public ComplexColumnAttributes newTableColumn(Connection con, ComplexColumnAttributes colAttributes, int callMode) throws SQLException {
        if (logger.isLoggable(Level.FINE)) logger.fine("newTableColumn - Con:" + con + " - colAttributes :" + colAttributes.m_EntryClassName + ":" + colAttributes.m_ComplexColumnName
            + " - callMode:" + callMode);
        // A '$' after the first character marks a nested class name such as a.B$C; such columns
        // are not handled here.
        if (isInnerClassName(colAttributes.m_ComplexColumnClassName)) return null;

        if (callMode == CALLMODE_AFTER_OPERATION && logger.isLoggable(Level.FINE)) logger.fine("newTableColumn - CALLMODE_AFTER_OPERATION");
        if (callMode == CALLMODE_BEFORE_OPERATION && logger.isLoggable(Level.FINE)) logger.fine("newTableColumn - CALLMODE_BEFORE_OPERATION");

        // A fresh handling method is set before any test, so it is replaced even on the path that
        // later returns null.
        colAttributes.m_CColsHandlingMethod = new ComplexColumnAttributes.ComplexColsHandlingMethod();
        // if the passed complexColumn is a Collection - we will use a child Table for each CCol
        if (isCollectionClassName(colAttributes.m_ComplexColumnClassName)) {
            colAttributes.m_CColsHandlingMethod.m_ChildTables = true;
            return colAttributes;
        }

        // if the passed complexColumn is an array of type that can be mapped we will use a child table for this ComplexColumn
        if (isArrayClassName(colAttributes.m_ComplexColumnClassName)) {
            // Only arrays whose element type is a user class qualify: "[Lshop.Order;" reduces to
            // "shop.Order" and passes, "[I" reduces to "I" and fails.
            if (isArrayOfMappableType(colAttributes.m_ComplexColumnClassName)) {
                colAttributes.m_CColsHandlingMethod.m_ChildTables = true;
                return colAttributes;
            }
            else
                return null;
        }

        // The whole class name goes through the package test, so any class outside the excluded
        // roots, e.g. shop.Order, gets child tables.
        if (isUserPackageName(colAttributes.m_ComplexColumnClassName)) {
            colAttributes.m_CColsHandlingMethod.m_ChildTables = true;
            return	colAttributes;
        }
        return null;
    }

    /**
     * stores the value of a complex column in its child tables after the entry was written.
     */
    public String newColumnValue(Connection con, ComplexColumnAttributes colAttributes, String entryUid, Object col2Serialize, int callMode, boolean writeOnly)
        throws SQLException {
        Object columnValue = null;
        // Serialized values are unpacked first; if get() fails the value stays null and nothing is
        // written.
        if ((col2Serialize instanceof MarshalledObject)) {
            MarshalledObject mObj = (MarshalledObject) col2Serialize;
            try {
                columnValue = mObj.get();
            }
            catch (Exception e) {
                if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, e.toString(), e);
            }

        }
        else {
            columnValue = col2Serialize;
        }

        if (logger.isLoggable(Level.FINE)) logger.fine("newColumnValue - Con:" + con + " - colAttributes:" + colAttributes + " - EntryUid:" + entryUid + " - columnValue:" + columnValue
            + " - callMode:" + callMode);
        if (callMode == CALLMODE_AFTER_OPERATION) {
            if (logger.isLoggable(Level.FINE)) logger.fine("newColumnValue - CALLMODE_AFTER_OPERATION");
            
            // Always 0 here, so the helpers never take their MODE_CHILD_ONLY early return on this
            // path.
            int mode = 0;
            if (columnValue == null) return null;

            if (columnValue.getClass().isPrimitive()) return null;
            
            if (logger.isLoggable(Level.FINE)) logger.fine("check attribute:" + colAttributes.m_ComplexColumnName + " type:" + colAttributes.m_ComplexColumnClassName + " value:"
                + columnValue.toString());
            
            // Tested on the runtime class, not the declared one: collection first, then array,
            // then user class; any other value writes nothing.
            if (isCollectionClassName(columnValue.getClass().getName())) {
                if (logger.isLoggable(Level.FINE)) logger.fine("Found collection:" + colAttributes.m_ComplexColumnClassName);
                insertCollectionElements((Collection) columnValue, entryUid, colAttributes.m_EntryTableName, colAttributes.m_ComplexColumnName, UID_COLUMN, 0, mode, con);
            }
            else if (columnValue.getClass().isArray()) {
                if (logger.isLoggable(Level.FINE)) logger.fine("Found array:" + colAttributes.m_ComplexColumnClassName);
                insertArrayElements((Object[]) columnValue, entryUid, colAttributes.m_EntryTableName, colAttributes.m_ComplexColumnName, UID_COLUMN, 0, mode, con);
            }
            else if (isUserDefinedObject(columnValue)) {
                if (logger.isLoggable(Level.FINE)) logger.fine("Found Reference:" + colAttributes.m_ComplexColumnClassName);
                // The object becomes one row of its class table with UID_STR = entryUid and
                // GS_SEQUENCE 0.
                insertReferenceValue(columnValue, entryUid, colAttributes.m_EntryTableName, colAttributes.m_ComplexColumnName, UID_COLUMN, 0, mode, con);
            }

        }

        if (callMode == CALLMODE_BEFORE_OPERATION) {
            if (logger.isLoggable(Level.FINE)) logger.fine("newColumnValue - CALLMODE_BEFORE_OPERATION");
        }

        // Every path returns null; the child rows are the only output.
        return null;
    }

    /**
     * handle the delete of a row based on the entry uid
     */
    public void deleteColumnValue(Connection con, ComplexColumnAttributes colAttributes, String entryUid) throws SQLException {
        if (logger.isLoggable(Level.FINE)) logger.fine("deleteColumnValue - Con:" + con + " - colAttributes:" + colAttributes + " - entryUid:" + entryUid);

        if (logger.isLoggable(Level.FINE)) logger.fine("AFTER_REMOVE operation");

        // step 1 - remove complex col from child table
        // step 2 - remove entry from table like before
        boolean needsDelete = false;
        // Defaults apply when no branch matches, and then needsDelete stays false and nothing is
        // removed.
        int mode = 0;
        String keyColumn = UID_COLUMN;
        Vector tableNames = null;

        // Collection tables are keyed by KEY_UID, and object tables by UID_STR. The child tables
        // are the ones registered in the mapper table under the entry table as parent: the
        // collection tables for a collection, the array and object tables for an array.
        if (isCollectionClassName(colAttributes.m_ComplexColumnClassName)) {
            keyColumn = KEY_UID_COLUMN;
            tableNames = getChildTableNames(colAttributes.m_EntryTableName, MODE_CHILD_ONLY);
            needsDelete = true;
            mode = MODE_CHILD_ONLY;
        }
        else if (isArrayClassName(colAttributes.m_ComplexColumnClassName)) {
            // child tables registered for the entry table hold the array elements
            tableNames = getChildTableNames(colAttributes.m_EntryTableName, MODE_AFTER_OPERATION);
            // Object tables registered with type 1 (array element tables) and type 0 (referenced
            // class tables) under the same parent are merged into one list.
            tableNames.addAll(getChildTableNames(colAttributes.m_EntryTableName, MODE_BEFORE_OPERATION));
            needsDelete = true;
            // Mode 1 makes deleteEntryRows skip the link-row walk and delete directly by UID_STR.
            mode = MODE_AFTER_OPERATION;
        }
        else if (isUserPackageName(colAttributes.m_ComplexColumnName)) {
            // Search for other user classes that are mapped to another table 
            tableNames = new Vector();
            // getEntryTableName returns a generated name when no directory row exists, so the
            // delete can target a table that was never created.
            tableNames.add(this.getEntryTableName(colAttributes.m_ComplexColumnClassName));
            needsDelete = true;
            mode = MODE_BEFORE_OPERATION;
        }

        if (needsDelete) {
            if (logger.isLoggable(Level.FINE)) logger.fine("Delete Rows for " + colAttributes.m_EntryTableName + "$" + colAttributes.m_ComplexColumnName + " type:"
                + colAttributes.m_ComplexColumnClassName + " Entry class name:" + colAttributes.m_EntryClassName + " table Name:" + tableNames);
            
            // Every listed table receives one DELETE keyed on keyColumn with the entry uid bound
            // as its parameter.
            int size = tableNames.size();
            for (int i = 0; i < size; i++)
                deleteEntryRows((String)tableNames.get(i), keyColumn, entryUid, mode, con);
        }
    }

    /**
     * Removes the rows of one child table for an entry; in child-only mode it first removes the
     * object rows that the link rows point at.
     */
    private void deleteEntryRows(String tableName, String keyColumn, String entryUid, int callMode, Connection con) throws SQLException {
        int deleted = 0;
        String deleteSql = DELETE_FROM_SQL + tablePrefix + tableName + " WHERE " + keyColumn + " = ?";

        if (callMode == MODE_CHILD_ONLY) {
            int deletedChilds = 0;
            // Each link row names the element's table in GS_CLASS and its row key in VAL_UID, e.g.
            // (T_ORDER, e1_2) leads to DELETE FROM T_ORDER WHERE UID_STR = 'e1_2'.
            String selectSql = "select GS_CLASS,VAL_UID from " + tablePrefix + tableName + " where " + keyColumn + " = ?";
            ArrayList al = new ArrayList();
            try {
                // The select runs on the field connection while the deletes run on con.
                PreparedStatement statement = connection.prepareStatement(selectSql);
                statement.setString(1, entryUid);
                ResultSet rs = statement.executeQuery();
                while (rs.next()) {
                    al.add(rs.getString(1));
                    deletedChilds += executeUpdateStatement(DELETE_FROM_SQL + rs.getString(1) + " WHERE " + UID_COLUMN + " = ?", rs.getString(2), con);
                }
                rs.close();
                statement.close();
            } catch (SQLException e) {
                if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE,e.toString(),e);
            }
            if (logger.isLoggable(Level.FINE)) logger.fine("Delete " + deletedChilds + " Child Rows from Tables:" + al + " for entry " + entryUid);
        }

        // No commit is issued here; whether the deletes persist depends on how con is committed.
        deleted = executeUpdateStatement(deleteSql, entryUid, con);
        if (logger.isLoggable(Level.FINE)) logger.fine("Delete " + deleted + " Rows from Table:" + tableName + " for entry " + entryUid + " OK!");

    }

    public void close() throws SQLException {
        if (logger.isLoggable(Level.FINE)) logger.fine("close mapping connection");
        // Resetting to null lets a later openConnection fetch a new connection.
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    private boolean isArrayClassName(String name) {
        // JVM names of array classes begin with '[', e.g. "[Lshop.Order;" or "[I".
        return name.startsWith("[");
    }

    private boolean isArrayOfMappableType(String className) {
        if (!isArrayClassName(className)) return false;

        // All leading '[' are removed, and an object element type loses its 'L' and ';', before
        // the rest is tested.
        String typeName = className.substring(className.lastIndexOf('[') + 1, className.length());
        if (typeName.startsWith("L") && typeName.endsWith(";")) typeName = typeName.substring(1, typeName.length() - 1);

        if (isCollectionClassName(typeName)) return false;

        return isUserPackageName(typeName);
    }

    /**
     * Answers from the cache first; otherwise loads the class and calls its no-arg constructor, so
     * constructors run as a side effect. Interfaces, abstract classes, classes without a no-arg
     * constructor and unknown names return false, and negative answers are not cached, so they are
     * re-tried on every call.
     */
    private boolean isCollectionClassName(String className) {
        if (collectionTypeNames.contains(className)) return true;
        try {
            Object obj = ClassLoaderUtil.loadClass(className).newInstance();
            if (obj instanceof Collection) {
                collectionTypeNames.add(className);
                return true;
            }
            return false;
        }
        catch (ClassNotFoundException cnf) {
            return false;
        }
        catch (IllegalAccessException e) {
            return false;
        }
        catch (InstantiationException e) {
            return false;
        }
    }

    /**
     * Runs DDL or unparameterised SQL; the statement is closed even when execution fails, and the
     * commit happens only after success and only when callCommit is set.
     */
    private int executeUpdateStatement(String sql, Connection con, boolean callCommit) throws SQLException {
        Statement statement = con.createStatement();
        int update;
        try {
            update = statement.executeUpdate(sql);
        } finally {
            statement.close();
        }
        if (callCommit) con.commit();
        if (logger.isLoggable(Level.FINE)) logger.fine(sql + " OK!");

        return update;
    }

    // runs an update whose single parameter is bound to the given value
    private int executeUpdateStatement(String sql, String value, Connection con) throws SQLException {
        // Binds exactly one String parameter; commits nothing.
        PreparedStatement statement = con.prepareStatement(sql);
        try {
            statement.setString(1, value);
            int update = statement.executeUpdate();
            if (logger.isLoggable(Level.FINE)) logger.fine(sql + " OK!");

            return update;
        } finally {
            statement.close();
        }
    }

    /**
     * drop all tables
     * @throws SQLException
     */
    private void clearTables() throws SQLException {
        // Every table name recorded in the mapper table is dropped, each with its own commit.
        String selectSql = "select Table_Name from " + mapperTableName;
        Statement selectStatement = connection.createStatement();
        ResultSet rs = selectStatement.executeQuery(selectSql);

        while (rs.next()) {
            // A failed drop, e.g. of a table already gone, is logged at FINE and the loop moves on
            // to the next name.
            try {
                executeUpdateStatement(DROP_TABLE_SQL + rs.getString(1), connection, true);
            } catch (Exception e) {
                if (logger.isLoggable(Level.FINE)) logger.fine(DROP_TABLE_SQL + rs.getString(1) + " Not OK!");
            }
            if (logger.isLoggable(Level.FINE)) logger.fine(DROP_TABLE_SQL + rs.getString(1) + " OK!");
        }

        rs.close();
        // Afterwards the mapper table is empty but still exists.
        executeUpdateStatement(DELETE_FROM_SQL + mapperTableName, connection, true);
        // The caches are emptied so later writes probe the database again and recreate the tables
        // on demand.
        entryTableByClassName.clear();
        tableNameCache.clear();
        structureInfoCache.clear();
        referenceInfoCache.clear();
        createdTableNames.clear();
        uniqueKeyStatements.clear();
        indexStatements.clear();
        if (logger.isLoggable(Level.FINE)) logger.fine(mapperTableName + " Cleared!");
    }

    /**
     * maps the JDBC type definitions, as provided by the JDBC-Driver
     * type-names to the Java class-names and builds the names of the
     * mapper and directory tables.
     */
    private void initializeTypeMappings() {
        // The five names seeded below make the size exceed one, so the mappings are built once per
        // instance.
        if (collectionTypeNames.size() > 1) return;

        collectionTypeNames.add(VECTOR_CLASS_NAME);
        collectionTypeNames.add(ARRAYLIST_CLASS_NAME);
        collectionTypeNames.add(SET_CLASS_NAME);
        collectionTypeNames.add(LIST_CLASS_NAME);
        collectionTypeNames.add(COLLECTION_CLASS_NAME);

        ignoredTypeNames.add("java.lang.Class");
        ignoredTypeNames.add("java.util.Comparator");

        // Values come from the driver table keyed by java.sql.Types codes; a code the table lacks
        // stores null, and getJdbcTypeName then falls back to varcharType.
        jdbcTypeByClassName.put("java.lang.String", jdbcToDB.get(new Integer(Types.VARCHAR)));
        jdbcTypeByClassName.put("java.lang.Integer", jdbcToDB.get(new Integer(Types.INTEGER)));

        varcharType = (String) jdbcToDB.get(new Integer(Types.VARCHAR));
        integerType = (String) jdbcToDB.get(new Integer(Types.INTEGER));

        jdbcTypeByClassName.put(LONG_CLASS_NAME, jdbcToDB.get(new Integer(Types.BIGINT)));
        jdbcTypeByClassName.put(FLOAT_CLASS_NAME, jdbcToDB.get(new Integer(Types.FLOAT)));

        jdbcTypeByClassName.put(BOOLEAN_CLASS_NAME, jdbcToDB.get(new Integer(Types.BIT)));
        jdbcTypeByClassName.put(BYTE_CLASS_NAME, jdbcToDB.get(new Integer(Types.TINYINT)));
        jdbcTypeByClassName.put(SHORT_CLASS_NAME, jdbcToDB.get(new Integer(Types.SMALLINT)));
        jdbcTypeByClassName.put(DOUBLE_CLASS_NAME, jdbcToDB.get(new Integer(Types.DOUBLE)));
        jdbcTypeByClassName.put(CHARACTER_CLASS_NAME, jdbcToDB.get(new Integer(Types.CHAR)));

        // Map Date/Time Fields
        jdbcTypeByClassName.put(SQL_DATE_CLASS_NAME, jdbcToDB.get(new Integer(Types.DATE)));
        jdbcTypeByClassName.put(SQL_TIME_CLASS_NAME, jdbcToDB.get(new Integer(Types.TIME)));
        jdbcTypeByClassName.put(UTIL_DATE_CLASS_NAME, jdbcToDB.get(new Integer(Types.DATE)));
        jdbcTypeByClassName.put(SQL_TIMESTAMP_CLASS_NAME, jdbcToDB.get(new Integer(Types.TIMESTAMP)));

        // Primitive names are needed because Field.getType() on an int field returns int.class,
        // whose name is "int".
        jdbcTypeByClassName.put("float", jdbcToDB.get(new Integer(Types.FLOAT)));
        jdbcTypeByClassName.put("boolean", jdbcToDB.get(new Integer(Types.BIT)));
        jdbcTypeByClassName.put("byte", jdbcToDB.get(new Integer(Types.TINYINT)));
        jdbcTypeByClassName.put("short", jdbcToDB.get(new Integer(Types.SMALLINT)));
        jdbcTypeByClassName.put("double", jdbcToDB.get(new Integer(Types.DOUBLE)));
        jdbcTypeByClassName.put("char", jdbcToDB.get(new Integer(Types.CHAR)));
        jdbcTypeByClassName.put("int", jdbcToDB.get(new Integer(Types.INTEGER)));
        jdbcTypeByClassName.put("long", jdbcToDB.get(new Integer(Types.BIGINT)));

        // Needs the open connection, and must precede the names below, which embed the space
        // number.
        spaceId = loadSpaceId();
        
        mapperTableName = JSPACES_PREFIX + '_' + spaceId + ENTRY_INFIX + MAPPER_SUFFIX;
        // The three placeholders follow the mapper columns made by ensureMapperTable: TABLE_NAME,
        // PARENT_TABLE_NAME, TABLE_TYPE.
        insertMapperSql = INSERT_INTO_SQL + mapperTableName + " VALUES (?,?,?)"; // 3 params 
        
        directoryTableName = JSPACES_PREFIX + '_' + spaceId + '_' + "SA_DIRECTORY";
        // Five placeholders, filled by insertDirectoryEntry in order: title, type, table name,
        // class number and a constant 0.
        insertDirectorySql = INSERT_INTO_SQL + directoryTableName + " VALUES (?,?,?,?,?)"; // 5 params
    }

    private int loadSpaceId() {
        // A number already loaded is reused without a query.
        if (spaceId > 0) return spaceId;
        
        String selectSql = "select SPACE_NUMBER from " + "jspaces_1_0_names" + " where SPACE_NAME = ?";
        
        if (logger.isLoggable(Level.FINE)) logger.fine(selectSql);
        
        // The local shadows the field; it stays 0 when no row matches or the query fails, and with
        // several rows the last one wins.
        int spaceId = 0;
        
        try {
            PreparedStatement statement = connection.prepareStatement(selectSql);
            statement.setString(1, spaceName);
            ResultSet rs = statement.executeQuery();
            while (rs.next()) {
                spaceId = rs.getInt(1);
                if (logger.isLoggable(Level.FINE)) logger.fine("Space ID " + spaceName + ":" + spaceId);
            }
            rs.close();
            statement.close();
        } catch (SQLException e) {
            if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, e.toString(),e);
        }

        return spaceId;
    }

    /******************************************************************** 
     * * M E T A  U T I L I T Y **
     *******************************************************************/

    private void openConnection(JDBCStorageAdapter storageAdapter) throws SQLException, ClassNotFoundException {
        // Repeated calls reuse the existing connection.
        if (connection != null) return;
        connection = storageAdapter.getConnection();
        // With auto-commit off, work on this connection persists only at the explicit commit calls
        // in this class.
        connection.setAutoCommit(false);
    }

    /**
     * Determines whether or not the specified class is neither an array nor a collection.
     * 
     * @param clazz
     *            the class to check
     * @return <code>true</code> if the class is not an array and not a collection,
     *         <code>false</code> otherwise.
     */
    private boolean isNonCollectionClass(Class clazz) {
        // User class types also count as non-collection, so such a field becomes an ordinary
        // column whose value setStatementParam binds as its hashCode.
        return (!clazz.isArray() && !isCollectionClassName(clazz.getName()));
    }

    /**
     * Determines the name of a table for the corresponding class. Utilized when referencing an object collection
     * property.
     * 
     * @param entryClassName
     * @param referenceName
     * @return the name of the table (in accordance with RDBMS naming conventions) needed to hold the data of the
     *         collection.
     * @throws SQLException
     */
    public String getCollectionTableName(String entryClassName, String referenceName) throws SQLException {
        // Key is table plus column, e.g. "T_X" and "items" give "T_X_items", which is generated as
        // "T_X_ITEMS"; caching the generated name returns it again even before any directory row
        // exists.
        String table = findTableNameByClass(entryClassName + UNDERSCORE + referenceName);
        if (table == null) {
            table = getUniqueTableName(entryClassName + UNDERSCORE + referenceName);
            entryTableByClassName.put(entryClassName + UNDERSCORE + referenceName, table);
        }
        return table;
    }

    /**
     * Determines the name of the table used to store the elements of an object array corresponding to a field in the
     * specified object.
     * 
     * @param entryTypeName
     *            the type of the referencing object
     * @param arrayName
     *            the name of the referenced property
     * @return the name of the table
     * @throws SQLException
     */
    public String getArrayTableName(String entryTypeName, String arrayName) throws SQLException {
        // Same lookup as getCollectionTableName; the cache keeps every element of one array column
        // in a single table.
        String table = findTableNameByClass(entryTypeName + UNDERSCORE + arrayName);
        if (table == null) {
            table = getUniqueTableName(entryTypeName + UNDERSCORE + arrayName);
            entryTableByClassName.put(entryTypeName + UNDERSCORE + arrayName, table);
        }
        return table;
    }

    /**
     * Determines the name of the table used to store the map of the specified object corresponding to a map property.
     * 
     * @param entryTypeName
     * @param mapName
     * @throws SQLException
     */
    public String getMapTableName(String entryTypeName, String mapName) throws SQLException {
        String table = findTableNameByClass(entryTypeName + UNDERSCORE + mapName);
        // A generated map table name is not cached, so each call repeats the directory query.
        if (table == null) { return getUniqueTableName(entryTypeName + UNDERSCORE + mapName); }
        return table;
    }

    public String getEntryTableName(String className) throws SQLException {
        String table = findTableNameByClass(className);
        // E.g. space 4 and "shop.Order" give the prefix followed by _4_E_SHOP_ORDER, shortened by
        // getUniqueTableName when too long; this generated name is not cached here.
        if (table == null) { return getUniqueTableName(JSPACES_PREFIX + '_' + spaceId + ENTRY_INFIX + toSqlName(className)); }
        return table;
    }

    /**
     * Records a created table so clearTables can drop it and getChildTableNames can find it by
     * parent and type; commits at once on the field connection.
     */
    private void insertMapperEntry(String tableName, String parentName, int tableType) throws SQLException {
        if (logger.isLoggable(Level.FINE)) logger.fine(insertMapperSql);
        PreparedStatement statement = connection.prepareStatement(insertMapperSql);
        setStatementParam(statement, tableName, 1, STRING_CLASS_NAME);
        setStatementParam(statement, parentName, 2, STRING_CLASS_NAME);
        setStatementParam(statement, new Integer( tableType), 3, INTEGER_CLASS_NAME);
        statement.executeUpdate();
        statement.close();
        connection.commit();
    }
    
    private void ensureMapperTable() throws SQLException {
        // Existence is probed with a SELECT COUNT(*) that fails when the table is missing; a
        // positive result is cached in structureInfoCache.
        if (tableExists(mapperTableName, 0)) return;
        String sql = CREATE_TABLE_SQL + mapperTableName + " (TABLE_NAME " + varcharType + ", PARENT_TABLE_NAME " + varcharType + " ,TABLE_TYPE " + integerType + " )";
        executeUpdateStatement(sql, connection, true);
    }

    /**
     * Chooses the JDBC setter from the declared type name, not from obj; an obj of another class
     * raises an uncaught ClassCastException, while SQLExceptions are logged and swallowed, so a
     * failed bind surfaces only when the statement runs.
     */
    private void setStatementParam(PreparedStatement statement, Object obj, int index, String valueType) {
        try {
            if (valueType.equals(BOOLEAN_CLASS_NAME) || valueType.equals("boolean")) {
                if (obj == null) {
                    statement.setNull(index, Types.INTEGER);
                }
                else {
                    statement.setBoolean(index, ((Boolean) obj).booleanValue());
                }
            }
            else if (valueType.equals(BYTE_CLASS_NAME) || valueType.equals("byte")) {
                if (obj == null) {
                    statement.setNull(index, Types.TINYINT);
                }
                else {
                    statement.setByte(index, ((Byte) obj).byteValue());
                }
            }
            else if (valueType.equals(CHARACTER_CLASS_NAME) || valueType.equals("char")) {
                if (obj == null) {
                    statement.setNull(index, Types.CHAR);
                }
                else {
                    // A Character is stored as a one-character string.
                    statement.setString(index, ((Character) obj).toString());
                }
            }
            else if (valueType.equals(INTEGER_CLASS_NAME) || valueType.equals("int")) {
                if (obj == null) {
                    statement.setNull(index, Types.INTEGER);
                }
                else {
                    statement.setInt(index, ((Integer) obj).intValue());
                }
            }
            else if (valueType.equals(LONG_CLASS_NAME) || valueType.equals("long")) {
                if (obj == null) {
                    statement.setNull(index, Types.DOUBLE);
                }
                else {
                    statement.setLong(index, ((Long) obj).longValue());
                }
            }
            else if (valueType.equals(FLOAT_CLASS_NAME) || valueType.equals("float")) {
                if (obj == null) {
                    statement.setNull(index, Types.FLOAT);
                }
                else {
                    statement.setFloat(index, ((Float) obj).floatValue());
                }

            }

            else if (valueType.equals(DOUBLE_CLASS_NAME) || valueType.equals("double")) {
                if (obj == null) {
                    statement.setNull(index, Types.DOUBLE);
                }
                else {
                    statement.setDouble(index, ((Double) obj).doubleValue());
                }
            }
            else if (valueType.equals(SHORT_CLASS_NAME) || valueType.equals("short")) {
                if (obj == null) {
                    statement.setNull(index, Types.SMALLINT);
                }
                else {
                    statement.setShort(index, ((Short) obj).shortValue());
                }
            }
            else if (valueType.equals(STRING_CLASS_NAME)) {
                if (obj == null) {
                    statement.setNull(index, Types.VARCHAR);
                }
                else {
                    statement.setString(index, (String) obj);
                }
            }
            else if (valueType.equals(SQL_TIME_CLASS_NAME)) {
                if (obj == null) {
                    statement.setNull(index, Types.TIME);
                }
                else {
                    statement.setTime(index, (Time) obj);
                }
            }
            else if (valueType.equals(SQL_DATE_CLASS_NAME)) {
                if (obj == null) {
                    statement.setNull(index, Types.DATE);
                }
                else {
                    statement.setDate(index, (Date) obj);
                }
            }

            else if (valueType.equals(SQL_TIMESTAMP_CLASS_NAME)) {
                if (obj == null) {
                    statement.setNull(index, Types.TIMESTAMP);
                }
                else {
                    statement.setTimestamp(index, (Timestamp) obj);
                }
            }
            else if (valueType.equals(UTIL_DATE_CLASS_NAME)) {
                if (obj == null) {
                    statement.setNull(index, Types.DATE);
                }
                else {
                    // java.util.Date is converted to java.sql.Date keeping the same millisecond
                    // value.
                    java.util.Date date = (java.util.Date) obj;
                    statement.setDate(index, new Date(date.getTime()));
                }
            }

            else {
                // default
                if (obj == null) {
                    statement.setNull(index, Types.INTEGER);
                }
                else {
                    // Any other type, including user classes, is stored as its hashCode in an
                    // integer parameter.
                    statement.setInt(index, obj.hashCode());
                }
            }
        }
        catch (SQLException e) {
            if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, e.toString(), e);
        }
    }

    private boolean tableExists(String tableName, int mode) {
        // Only positive results are cached, so a missing table is probed again on every call and
        // any SQLException counts as missing.
        HashMap map = mode == 0 ? structureInfoCache : referenceInfoCache;
        if (!map.containsKey(tableName)) {
            String countSql = "SELECT COUNT(*) FROM  " + tablePrefix + tableName;
            try {
                Statement statement = connection.createStatement();
                ResultSet rs = statement.executeQuery(countSql);
                rs.close();
                statement.close();
                HashMap table = new HashMap();
                table.put(EXISTS_KEY, Boolean.TRUE);
                map.put(tableName, table);
                return true;
            } catch (SQLException e) {
                return false;
            }
        }
        // An entry made by the reflection caches under the same key but without EXISTS_KEY yields
        // false without probing.
        return ((HashMap) map.get(tableName)).containsKey(EXISTS_KEY);
    }

    /**
     * E.g. java.lang.Long gives the driver's BIGINT name; an unmapped type such as shop.Address
     * gives varcharType.
     */
    private String getJdbcTypeName(Class jsType) {
        String typeName = jsType.getName();
        try {
            String jdbcType = (String) jdbcTypeByClassName.get(typeName);
            if (jdbcType == null) throw new IllegalArgumentException(typeName);
            return jdbcType;
        }
        catch (Exception e) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("did not found translation for " + typeName);
                logger.fine(jdbcTypeByClassName.toString());
            }
            return varcharType; //Default
        }
    }

    /**
     * Writes one row for an object: the entry uid and level first, then its scalar values in the
     * same order as the columns and placeholders built for its table; no commit here.
     */
    private void insertFieldValues(Object entryValue, String tableName, String entryUid, int level, int callMode, Connection con) throws SQLException {
        String insertSql = buildInsertStatement(entryValue, callMode, tablePrefix + tableName);
        NameClassPair[] columnInfos = getColumnInfos(entryValue.getClass());
        Object[] columnValues = getColumnValues(entryValue);

        // A mismatch is only logged; binding still proceeds by index.
        if (columnInfos.length != columnValues.length) {
            if (logger.isLoggable(Level.SEVERE)) logger.severe("******  CRITICAL ERROR - FIELDS COUNT DIFFERENT FROM VALUES COUNT!");
        }
        try {
            PreparedStatement statement = con.prepareStatement(insertSql);
            setStatementParam(statement, entryUid, 1, STRING_CLASS_NAME);
            setStatementParam(statement, new Integer(level), 2, INTEGER_CLASS_NAME);
            // Parameters 1 and 2 fill UID_STR and GS_SEQUENCE. The entry uid goes in the first and
            // the nesting level or element index in the second. Each non-collection column of
            // getColumnInfos is bound at the next position, starting at 3.
            int paramIndex = 3;
            for (int i = 0; i < columnInfos.length; i++) {
                if (isNonCollectionClass(columnInfos[i].type)) {
                    // Bound by declared type, e.g. an int field uses the "int" branch and setInt.
                    setStatementParam(statement, columnValues[i], paramIndex++, columnInfos[i].type.getName());
                }
                else {
                    // Special collection types are not stored in this table:
                    Object referenceValue = columnValues[i];
                    // Collection and array columns get no placeholder in buildInsertStatement
                    // either, so skipping them keeps paramIndex aligned.
                    if (referenceValue == null) continue;
                    if (isCollectionClassName(referenceValue.getClass().getName())) {
                        // 1. Collection
                    }
                    else if (referenceValue.getClass().isArray()) {
                        // 2. Array
                    }
                    else {
                        // 3. Java bean reference!
                    }
                }
            }

            statement.executeUpdate();
            statement.close();
        }
        catch (SQLException e) {
            if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, e.toString(), e);
            // Logged and rethrown so the caller sees the failed insert.
            throw e;
        }
    }

    private String getTableNameForClass(Class clazz) {
        // Serves as the key of the reflection entries in structureInfoCache.
        return toSqlName(clazz.getName());
    }

    private String toSqlName(String name) {
        if (tableNameCache.containsKey(name)) return (String) tableNameCache.get(name);
        // E.g. "shop.Order" becomes "SHOP_ORDER".
        String sqlName = name.replace('.', UNDERSCORE_CHAR).toUpperCase();
        tableNameCache.put(name, sqlName);
        return sqlName;
    }

    /**
     * Creates a collection link table once; mode 2 puts its existence in referenceInfoCache, and
     * the table is registered in the mapper table with type 2 under entryClassName.
     */
    private void createEntryTable(String entryClassName, String tableName, String keyColumnName, String valColumnName) throws SQLException {
        if (tableExists(tableName, 2)) return;
        String ddl = CREATE_TABLE_SQL + tablePrefix + tableName + " (" + KEY_UID_COLUMN + " " + varcharType + "," + GS_SEQUENCE_COLUMN + " " + integerType + " , " + VAL_UID_COLUMN + " " + varcharType
            + " , " + GS_CLASS_COLUMN + " " + varcharType;
        ddl += ")";
        // Tried once per statement text; a failure is logged at FINE and ignored.
        addUniqueKey(entryClassName, keyColumnName);
        if (logger.isLoggable(Level.FINE)) logger.fine(ddl);
        executeUpdateStatement(ddl, connection, true);

        if (logger.isLoggable(Level.INFO)) logger.info(ddl + " OK!");
        
        // createIndex remembers the full statement, which includes the table name, so each link
        // table gets its own attempt.
        createIndex(tableName, "ind1", KEY_UID_COLUMN);
        createIndex(tableName, "ind2", VAL_UID_COLUMN);

        // update Cache
        Object table = null;
        // Marking the table here lets later tableExists calls with mode 2 answer without probing.
        if (referenceInfoCache.containsKey(tableName)) 
            table = (HashMap) referenceInfoCache.get(tableName); 
        else 
            table = new HashMap();
        
        ((HashMap) table).put(EXISTS_KEY, Boolean.TRUE);
        referenceInfoCache.put(tableName, table);
        // Type 2 is what deleteColumnValue asks for when it deletes collection rows.
        insertMapperEntry(tableName, entryClassName, MODE_CHILD_ONLY);
    }

    /**
     * Builds an object table once: UID_STR and GS_SEQUENCE, then one column per scalar field or
     * getter, named as it stands (a getter gives e.g. getTotal), typed by getJdbcTypeName.
     */
    private void createObjectTable(Object entry, String tableName, String parentEntryName, String idColumn, int callMode) throws SQLException {
        if (tableExists(tableName, callMode)) return;
        NameClassPair[] columnInfos = getColumnInfos(entry.getClass());
        StringBuffer columnNames = new StringBuffer("");
        for (int i = 0; i < columnInfos.length; i++) {
            if (isNonCollectionClass(columnInfos[i].type)) {
                columnNames.append(columnInfos[i].name + " " + getJdbcTypeName(columnInfos[i].type) + ", ");
            }
        }
        String cols = columnNames.toString();
        // Removes the trailing ", " left by the loop.
        if (cols.length() > 0) cols = cols.substring(0, cols.length() - 2);
        String columns = UID_COLUMN + " " + varcharType + " ," + GS_SEQUENCE_COLUMN + " " + integerType + "," + cols; 
        String ddl = CREATE_TABLE_SQL + tablePrefix + tableName + " (" + columns + " ) ";
        if (logger.isLoggable(Level.FINE)) logger.fine(ddl);
        executeUpdateStatement(ddl, connection, true);
        if (logger.isLoggable(Level.INFO)) logger.info(ddl + " OK!");

        createIndex(tablePrefix + tableName, UID_COLUMN, UID_COLUMN);
        // Tried once per parent and column pair; failures are ignored inside addUniqueKey.
        addUniqueKey(parentEntryName, idColumn);

        Object table = null;
        // The same cache choice as tableExists, so a later probe with this callMode finds the
        // entry.
        HashMap map = (callMode == 0 ? structureInfoCache : referenceInfoCache);
        
        if (map.containsKey(tableName))
            table = (HashMap) map.get(tableName); 
        else 
            table = new HashMap();

        ((HashMap) table).put(EXISTS_KEY, Boolean.TRUE);
        map.put(tableName, table);
        // callMode becomes TABLE_TYPE: 0 for referenced class tables, 1 for array element tables.
        insertMapperEntry(tableName, parentEntryName, callMode);
    }

    private void insertCollectionElements(Collection collection, String entryUid, String entryClassName, String columnName, String idColumn, int level, int callMode, Connection con) throws SQLException {
        // The public caller always passes 0, so this return applies only to direct calls with mode
        // 2.
        if (callMode == MODE_CHILD_ONLY) return;
        Iterator values = collection.iterator();
        // Incremented before the null check, so nulls still use a position: [a, null, b] gives a
        // index 1 and b index 3.
        int index = 0;
        // One link table per entry table and column pair, shared by all entries.
        String tableName = getCollectionTableName(entryClassName, columnName);
        while (values.hasNext()) {
            ++index;
            Object referenceValue = values.next();
            if (referenceValue == null) continue;
            if (referenceValue.getClass().isPrimitive())
                continue;
            else if (isCollectionClassName(referenceValue.getClass().getName())) {
                // A nested collection recurses with uid_index as its owner uid, so with owner e1
                // the elements of the second item get keys such as e1_2_1.
                createEntryTable(entryClassName, tableName, idColumn, KEY_UID_COLUMN);
                // isTableRegistered makes this a no-op after the first registration of the table.
                insertDirectoryEntry(referenceValue.getClass().getName() + '$' + columnName, new Integer(7), tableName, new Integer(1000));
                insertCollectionElements((Collection) referenceValue, entryUid + "_" + index, entryClassName, columnName, idColumn, index, callMode, con);
            }
            else {
                if (logger.isLoggable(Level.FINE)) logger.fine("======= Mapping object collection");
                String key = entryUid + '_' + index;
                createEntryTable(entryClassName, tableName, idColumn, KEY_UID_COLUMN);
                insertDirectoryEntry(referenceValue.getClass().getName() + '$' + columnName, new Integer(7), tableName, new Integer(1000));
                // Four values in the link table's column order: KEY_UID, GS_SEQUENCE, VAL_UID,
                // GS_CLASS.
                String insertSql = INSERT_INTO_SQL + tablePrefix + tableName + " VALUES(?,?,?,?)";

                if (logger.isLoggable(Level.FINE)) {
                    logger.fine(insertSql);
                    logger.fine("&&&&& Inserting Value:" + entryUid + " key: " + key);
                }

                PreparedStatement statement = con.prepareStatement(insertSql);
                setStatementParam(statement, entryUid, 1, STRING_CLASS_NAME);
                setStatementParam(statement, new Integer ( index), 2, INTEGER_CLASS_NAME);
                setStatementParam(statement, key, 3, STRING_CLASS_NAME);
                // GS_CLASS holds the table of the element's class; deleteEntryRows later uses it
                // as a table name.
                String entryClassTableName = getEntryTableName(referenceValue.getClass().getName());
                setStatementParam(statement, entryClassTableName, 4, STRING_CLASS_NAME);
                statement.executeUpdate();
                statement.close();
                // Each element's link row is committed on con before its object row is written.
                con.commit();
                // Elements that are not user objects, such as Strings, keep their link row but get
                // no object row, because insertReferenceValue checks isUserDefinedObject.
                insertReferenceValue(referenceValue, key, tableName, KEY_UID_COLUMN, VAL_UID_COLUMN, index, callMode, con);
            }
        }
    }

    private void insertReferenceValue(Object referenceValue, String entryUid, String entryClassName, String keyColumn, String valColumn, int level, int callMode, Connection con) throws SQLException {
        if (callMode == MODE_CHILD_ONLY) return;
        // All references to one class share a single table named after that class.
        if (isUserDefinedObject(referenceValue)) { //Reference to Other UserDefinedObject in another Table
            String referenceTableName = getEntryTableName(referenceValue.getClass().getName());
            // The table is created and registered in the directory only the first time it is
            // missing.
            if (!tableExists(referenceTableName, 0)) {
                createObjectTable(referenceValue, referenceTableName, entryClassName, valColumn, 0);
                insertDirectoryEntry(referenceValue.getClass().getName(), new Integer(6), referenceTableName, new Integer(1000));
            }
            // level becomes GS_SEQUENCE of the object row.
            insertUserObject(referenceValue, entryUid, referenceTableName, level, 0, con);
        }
    }

    private void addUniqueKey(String tableName, String column) throws SQLException {
        // The statement text serves as the memo key, so different tables or columns get separate
        // attempts.
        String alterTable = ALTER_TABLE_SQL + tableName + " ADD UNIQUE (" + column + ")";
        if (uniqueKeyStatements.contains(alterTable)) return;
        if (logger.isLoggable(Level.FINE)) logger.fine(alterTable);
        try {
            executeUpdateStatement(alterTable, connection, true);
        } catch (Exception e) {
            if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, "failed adding Unique Key " + column + " to table " + tableName, e);
        }
        // Recorded even after a failure, e.g. a constraint that already exists from an earlier
        // run, so it is never retried.
        uniqueKeyStatements.add(alterTable);
    }

    private void createIndex(String tableName, String indexName, String column) throws SQLException {
        // Same once-only rule as addUniqueKey, keyed by the full statement text.
        String CreateIndex = CREATE_INDEX_SQL + indexName + " ON " + tablePrefix + tableName + " (" + column + ')';
        if (indexStatements.contains(CreateIndex)) return;
        if (logger.isLoggable(Level.FINE)) logger.fine(CreateIndex);
        try {
            executeUpdateStatement(CreateIndex, connection, true);
        } catch (Exception e) {
            if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, "failed adding Index " + column + " to table " + tableName, e);
        }
        indexStatements.add(CreateIndex);
    }

    private void insertArrayElements(Object[] array, String entryUid, String entryClassName, String columnName, String idColumn, int level, int callMode, Connection con)
        throws SQLException {
        if (callMode == MODE_CHILD_ONLY) return;
        // Resolved at the first object element and reused for the rest of this array.
        String tableName = null;
        for (int i = 0; i < array.length; i++) {
            Object referenceValue = array[i];
            if (referenceValue == null) continue;

            if (referenceValue.getClass().isPrimitive())
                continue;
            else if (referenceValue.getClass().isArray()) {
                // A nested array recurses under the same entry uid and table; its elements take
                // their own positions.
                insertArrayElements((Object[]) referenceValue, entryUid, entryClassName, columnName, idColumn, i, callMode, con);
            }
            else if (isCollectionClassName(referenceValue.getClass().getName())) {
                // A collection inside an array goes to the collection link table for the same
                // column.
                insertCollectionElements((Collection) referenceValue, entryUid, entryClassName, columnName, idColumn, i, callMode, con);
            }
            else {
                if (logger.isLoggable(Level.FINE)) logger.fine("======= Mapping object array");
                if (tableName == null) {
                    tableName = getArrayTableName(entryClassName, columnName);
                    // Mode 1 probes referenceInfoCache, the same cache createObjectTable fills for
                    // this mode.
                    if (!tableExists(tableName, MODE_AFTER_OPERATION)) {
                        createObjectTable(referenceValue, tableName, entryClassName, UID_COLUMN, MODE_AFTER_OPERATION);
                        insertDirectoryEntry(referenceValue.getClass().getName() + '$' + columnName, new Integer(6), tableName, new Integer(1000));
                    }
                }
                // GS_SEQUENCE is the zero-based array position: [x, null, y] gives x 0 and y 2,
                // unlike the one-based collection indexes.
                insertUserObject(referenceValue, entryUid, tableName, i, MODE_AFTER_OPERATION, con);
            }
        }
    }

    private boolean isInnerClassName(String className) {
        // indexOf > 0 means a '$' in first position does not count.
        return (className.indexOf('$') > 0);
    }

    private boolean isUserDefinedObject(Object object) {
        if (object == null)
            return false;
        
        // Tests the package name, whereas newTableColumn runs the same check on the whole class
        // name.
        String packageName = object.getClass().getPackage().getName();
        return isUserPackageName(packageName);
    }

    /**
     * Rejects empty names, single-character names such as the primitive code "I", the platform and
     * library roots, and the package root of this class; everything else counts as user code.
     */
    private boolean isUserPackageName(String packageName) {
        if (packageName.equals(""))
            return false;
        
        if (packageName.length() == 1)
                return false;
        
        if (packageName.startsWith("java."))
                return false;
        
        if (packageName.startsWith("com.torvelio."))
                return false;

        if (packageName.startsWith("com.sun."))
                return false;
        
        if (packageName.startsWith("sun."))
                return false;
        
        if (packageName.startsWith("org."))
                return false;
        
        if (packageName.startsWith("javax."))
                return false;
        
        return true;
    }
    
    private void insertUserObject(Object referenceObject, String entryUid, String tableName, int level, int callMode, Connection con) throws SQLException {
        // Values that are not user objects produce no row.
        if (!isUserDefinedObject(referenceObject)) return;
        insertFieldValues(referenceObject, tableName, entryUid, level, callMode, con);
    }

    /**
     * Returns the bean getters of a class, sorted by name and cached under its SQL name; an
     * introspection failure caches an empty array.
     */
    private Method[] getGetterMethods(Class clazz) {
        Object table = null;
        String tableName = getTableNameForClass(clazz);
        if (structureInfoCache.containsKey(tableName)) {
            table = (HashMap) structureInfoCache.get(tableName);
            if (((HashMap) table).containsKey("METHODS_INFO")) return (Method[]) ((HashMap) table).get("METHODS_INFO");
        }
        else {
            table = new HashMap();
        }
        ArrayList result = new ArrayList();
        try {
            BeanInfo beanInfo = Introspector.getBeanInfo(clazz);
            PropertyDescriptor[] props = beanInfo.getPropertyDescriptors();
            for (int i = 0; i < props.length; i++) {
                Method method = props[i].getReadMethod();
                if (method != null) {
                    if (logger.isLoggable(Level.FINE)) logger.fine("found method " + method.getName());
                    // The bean property "class" from getClass() returns java.lang.Class, which is
                    // in ignoredTypeNames, so it is dropped.
                    if (!ignoredTypeNames.contains(method.getReturnType().getName())) result.add(method);
                } // Classes to be ignored...
            }
        } catch (IntrospectionException ex) {
            if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, ex.toString(), ex);
        }
        Method[] methods = new Method[result.size()];
        for (int i = 0; i < methods.length; i++)
            methods[i] = (Method) result.get(i);
        // Sorting fixes a stable getter order, which column lists and value arrays both depend on.
        sortMethodsByName(methods);
        ((HashMap) table).put("METHODS_INFO", methods);
        structureInfoCache.put(tableName, table);
        return methods;
    }

    /**
     * Collects the name and type of the fields of the given class and its super classes, followed by those of its
     * getter methods.
     *
     * @return An array of name and type pairs of the fields and methods.
     */
    private NameClassPair[] getColumnInfos(Class clazz) {
        Object table = null;
        String tableName = getTableNameForClass(clazz);
        if (structureInfoCache.containsKey(tableName)) {
            table = (HashMap) structureInfoCache.get(tableName);
            if (((HashMap) table).containsKey(COLS_INFO_KEY))
                return (NameClassPair[]) ((HashMap) table).get(COLS_INFO_KEY);
        }
        else {
            table = new HashMap();
        }

        // Fields first, then getters; getColumnValues uses the same order so that indexes pair up.
        Field[] fields = getAllFields(clazz);
        NameClassPair[] ff = new NameClassPair[fields.length];
        for (int i = 0; i < ff.length; i++) {
            ff[i] = new NameClassPair(fields[i].getName(), fields[i].getType());
        }

        Method[] methods = getGetterMethods(clazz);
        NameClassPair[] mm = new NameClassPair[methods.length];

        for (int i = 0; i < mm.length; i++) {
            mm[i] = new NameClassPair(methods[i].getName(), methods[i].getReturnType());
        }

        NameClassPair[] result = new NameClassPair[ff.length + mm.length];
        System.arraycopy(ff, 0, result, 0, ff.length);
        System.arraycopy(mm, 0, result, ff.length, mm.length);
        ((HashMap) table).put(COLS_INFO_KEY, result);
        structureInfoCache.put(tableName, table);
        return result;
    }

    /**
     * builds a parametrized insert for the columns of the given object
     *
     * @param entryObject - the object whose columns are inserted
     * @param callMode    - selects the cache the statement is kept in
     * @param tableName   - the table to insert into
     * @return returns a SQL string with placeholder (?) for all columns
     */
    private String buildInsertStatement(Object entryObject, int callMode, String tableName) {
        Object table = null;
        // The key is the table name as passed, which insertFieldValues has already prefixed with
        // tablePrefix.
        HashMap map = callMode == 0 ? structureInfoCache : referenceInfoCache;
        if (map.containsKey(tableName)) {
            table = (HashMap) map.get(tableName);
            if (((HashMap) table).containsKey(INSERT_STATEMENT_KEY))
                return ((HashMap) table).get(INSERT_STATEMENT_KEY).toString();
        }
        else {
            table = new HashMap();
        }
        // build the columns string
        String columns = "";
        StringBuffer questionMarks = new StringBuffer("");
        String insertString = "";

        NameClassPair[] colsInfos = getColumnInfos(entryObject.getClass());
        // Only scalar columns receive a placeholder, the same filter createObjectTable uses for
        // its columns.
        for (int i = 0; i < colsInfos.length; i++) {
            if (isNonCollectionClass(colsInfos[i].type)) {
                columns += (colsInfos[i].name) + ',';
                questionMarks.append("?,");
            }
        }

        // Only the placeholder count reaches the SQL: with no column list the values bind by table
        // column position, which createObjectTable lays out as UID_STR, GS_SEQUENCE, then the
        // scalar columns in this order.
        columns = UID_COLUMN + ',' + GS_SEQUENCE_COLUMN + ',' + columns;
        // E.g. two scalar columns give "?,?," then "?," and "?", four placeholders in all.
        questionMarks.append("?,");
        questionMarks.append("?");
        if (columns.length() > 0) columns.substring(0, columns.length() - 1);
        insertString = INSERT_INTO_SQL + " " + tablePrefix + tableName;
        insertString = insertString + " VALUES (" + questionMarks.toString() + ")";
        if (logger.isLoggable(Level.FINE)) logger.fine(insertString);
        ((HashMap) table).put(INSERT_STATEMENT_KEY, insertString);
        map.put(tableName, table);
        return insertString;
    }

    /**
     * build an array containing all values to be inserted to the newly created child table
     *
     * @param entryValue - the object whose field and getter values are read
     * @return returns a new Object array containing all values to be inserted
     */
    private Object[] getColumnValues(Object entryValue) {
        // Returns the field values followed by the getter values, the layout getColumnInfos uses
        // for names and types.
        Class clazz = entryValue.getClass();
        Method[] methods = getGetterMethods(clazz);
        Object[] methodValues = new Object[methods.length];

        for (int i = 0; i < methods.length; i++) {
            try {
                // A getter that throws leaves null at its index, which is then bound as SQL NULL.
                methodValues[i] = methods[i].invoke(entryValue, null);
            } catch (Exception ex) {
                if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, ex.toString(), ex);
            }
        }
        Field[] fields = getAllFields(clazz);
        Object[] fieldValues = new Object[fields.length];
        for (int i = 0; i < fields.length; i++) {
            try {
                // Private fields can be read because getAllFields has already made them
                // accessible.
                fieldValues[i] = fields[i].get(entryValue);
            } catch (Exception ex) {
                if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, ex.toString(), ex);
            }
        }

        Object[] values = new Object[fieldValues.length + methodValues.length];
        System.arraycopy(fieldValues, 0, values, 0, fieldValues.length);
        System.arraycopy(methodValues, 0, values, fieldValues.length, methodValues.length);
        return values;
    }

    private ArrayList getDeclaredUsefulFields(Class clazz) {
        ArrayList result = new ArrayList();
        // Includes static and private fields; only the ignored types are filtered out.
        Field[] fields = clazz.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            if (!(ignoredTypeNames.contains(fields[i].getType().getName()))) {
                result.add(fields[i]);
            }
        }
        return result;
    }

    /**
     * Collects the usable fields of a class and of every superclass, makes them accessible and
     * sorts them, caching the result under the class's SQL name.
     */
    private Field[] getAllFields(Class clazz) {
        Object table = null;
        String tableName = getTableNameForClass(clazz);
        if (structureInfoCache.containsKey(tableName)) {
            table = (HashMap) structureInfoCache.get(tableName);
            if (((HashMap) table).containsKey(FIELDS_INFO_KEY))
                return (Field[]) ((HashMap) table).get(FIELDS_INFO_KEY);
        }
        else {
            table = new HashMap();
        }

        ArrayList tmpFields = new ArrayList();
        ArrayList tmpVector = getDeclaredUsefulFields(clazz);

        //Add Field to a field list to be returned    
        ArrayList superClazzes = getSuperclasses(clazz);
        int nClazzes = superClazzes.size();
        for (int i = 0; i < nClazzes; i++) {
            Class superClazz = (Class) superClazzes.get(i);
            ArrayList tmpSuperVector = getDeclaredUsefulFields(superClazz);
            if (tmpSuperVector.size() > 0) {
                int tmpElementCount = tmpSuperVector.size();
                for (int j = 0; j < tmpElementCount; j++) {
                    tmpVector.add(tmpSuperVector.get(j));
                }
            }
        }
        int nFields = tmpVector.size();
        Field[] ff = new Field[nFields];
        for (int i = 0; i < nFields; i++) {
            ff[i] = (Field) tmpVector.get(i);
            // Needed so getColumnValues can read private fields.
            ff[i].setAccessible(true);
        }

        JSpaceProxyUtil.sortClassFields(ff);
        ((HashMap) table).put(FIELDS_INFO_KEY, ff);
        structureInfoCache.put(tableName, table);
        return ff;
    }

    /**
     * E.g. Order extends Base gives [Base, Object]; the loop ends when getSuperclass returns null
     * above Object.
     */
    private static ArrayList getSuperclasses(Class clazz) {
        ArrayList superClasses = new ArrayList();
        while (true) {
            Class superClazz = clazz.getSuperclass();
            if (superClazz == null) return superClasses;
            if (superClazz == Class.class) break;
            superClasses.add(superClazz);
            clazz = superClazz;
        }
        return superClasses;
    }

    private static void sortMethodsByName(Method[] methods) {
        class MethodComparator implements Comparator {
            public int compare(Object o1, Object o2) {
                Method m1, m2;
                m1 = (Method) o1;
                m2 = (Method) o2;
                // Plain String order, e.g. getAmount before getName.
                return (m1.getName().compareTo(m2.getName()));
            }
        }
        Arrays.sort(methods, new MethodComparator());
    }

    /**
     * stores a new table-information-record in the JSpaces-Directory-Table
     *
     * @param tableTitle - the tile (className$fieldName) of the table.
     * @param type - the core-type of the table.
     * @param tableName - the SQL-name of the table.
     * @param classNumber - stored in the fourth column of the record, CLASS_NUMBER
     * @throws SQLException - if an exception occurs while storing the data
     */
    private void insertDirectoryEntry(String tableTitle, Integer type, String tableName, Integer classNumber) throws SQLException {
        // Registers a table once; later calls see it through existingTableNames or the directory
        // query.
        if (isTableRegistered(tableName)) return;

        if (logger.isLoggable(Level.FINE)) logger.fine(insertDirectorySql);
        PreparedStatement statement = connection.prepareStatement(insertDirectorySql);
        setStatementParam(statement, tableTitle, 1, STRING_CLASS_NAME);
        setStatementParam(statement, type, 2, INTEGER_CLASS_NAME);
        setStatementParam(statement, tableName, 3, STRING_CLASS_NAME);
        setStatementParam(statement, classNumber, 4, INTEGER_CLASS_NAME);
        // The fifth value is always 0.
        setStatementParam(statement,new Integer ( 0), 5, INTEGER_CLASS_NAME);
        statement.executeUpdate();
        statement.close();
        connection.commit();

        // Caching the title lets findTableNameByClass answer for this class or column without a
        // query.
        entryTableByClassName.put(tableTitle, tableName);
        existingTableNames.add(tableName);
    }

    /**
     * provides a unique name of a table for use in the SQL DDL statements. which is based on the one provided in this
     * method.
     *
     * @param className - the dot-notated name of the table's representing class.
     * @return the uniquely generated name of the table based on the given className.
     */
    private String getUniqueTableName(String className) throws SQLException {
        // Names within TABLE_MAX_LENGTH are only normalised; longer ones are cut to
        // TABLE_MAX_LENGTH - 4 characters plus _n, trying n = 1, 2, ... until the directory has no
        // such name. With a limit of 30, a 40-character name gives 26 characters plus "_1".
        String newTableName = className;
        int cnt = 0;
        if (className.length() > constants.getTABLE_MAX_LENGTH()) {
            do {
                newTableName = className.substring(0, (constants.getTABLE_MAX_LENGTH() - 4)) + UNDERSCORE
                    + ++cnt;
            }while (isTableRegistered(newTableName.replace('.', UNDERSCORE_CHAR).toUpperCase()));
        }
        // Dots become underscores and letters upper case, the form stored in the directory.
        newTableName = newTableName.replace('.', UNDERSCORE_CHAR).toUpperCase();
        return newTableName;
    }

    /**
     * checks whether the specified table is registered in the JSpaces-Directory-Table
     *
     * @param tableName - to be inspected
     * @return <CODE>true</CODE> if the table is registered, otherwise <CODE>false</CODE> .
     * @throws SQLException - if the query fails.
     */
    private boolean isTableRegistered(String tableName) throws SQLException {

        // Only positive answers are cached; a name not yet registered is queried every time.
        if (existingTableNames.contains(tableName)) return true;
        String existingName = null;
        String selectSql = "select TABLE_NAME from " + directoryTableName + " where " + "TABLE_NAME" +" = ?";
        PreparedStatement statement = connection.prepareStatement(selectSql);
        statement.setString(1, tableName);
        ResultSet rs = statement.executeQuery();
        // With several rows the last one wins; any row counts as registered.
        while (rs.next()) {
            existingName = rs.getString(1);
        }
        rs.close();
        statement.close();
        if (existingName != null) existingTableNames.add(existingName);
        return existingName != null;
    }

    /**
     * finds the table-name registered in the JSpaces-Directory-Table for the given className.
     *
     * @param className - the name of the class to be inspected.
     * @return the name of the table, or null if none is registered.
     * @throws SQLException - if the query fails.
     */
    private String findTableNameByClass(String className) throws SQLException {

        // Looks the class up first in entryTableByClassName and then by CLASS_NAME in the
        // directory; only found names are cached.
        if (className == null) return null;
        if (entryTableByClassName.containsKey(className)) return ((String) entryTableByClassName.get(className)).toString();

        String tableName = null;
        String selectSql = "select TABLE_NAME from " + directoryTableName + " where " + "CLASS_NAME" +" = ?";
        PreparedStatement statement = connection.prepareStatement(selectSql);
        statement.setString(1, className);
        ResultSet rs = statement.executeQuery();
        while (rs.next()) {
            tableName = rs.getString(1);
        }
        rs.close();
        statement.close();
        if (tableName != null) entryTableByClassName.put(className, tableName);
        return tableName;
    }

    /**
     * provides the names of the child tables registered in the mapper table for the given parent table and table
     * type (the TABLE_TYPE stored with each table).
     *
     * @return a Vector containing the table-names.
     * @throws SQLException - if the query fails.
     */
    private Vector getChildTableNames(String parentTableName, int tableType) throws SQLException {
        // A new Vector on each call, so callers can append to it, as deleteColumnValue does.
        Vector childTables = new Vector();
        String selectSql = "select TABLE_NAME from " + mapperTableName + " where " + "PARENT_TABLE_NAME" +" = ? and TABLE_TYPE = ?";
        PreparedStatement statement = connection.prepareStatement(selectSql);
        statement.setString(1, parentTableName);
        statement.setInt(2, tableType);
        ResultSet rs = statement.executeQuery();
        while (rs.next()) {
            childTables.add(rs.getString(1));
        }
        rs.close();
        statement.close();
        return childTables;
    }

}
