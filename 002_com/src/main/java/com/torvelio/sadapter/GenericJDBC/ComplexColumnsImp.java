/*
 * Persists the complex columns of entries (collections, object arrays and references to user-class
 * objects) into child tables over its own JDBC connection. init must run first: it takes the
 * connection, fills the Java-to-SQL type map, derives the space-numbered mapper and SA directory
 * table names and creates the mapper table. After an operation, newColumnValue sends a value
 * through mapCollection, mapArray and mapReference, which create missing tables, record them and
 * insert rows read by reflection from fields and getters. deleteColumnValue finds child tables in
 * the mapper table and deletes the entry's rows, while per-table maps cache existence, field lists
 * and insert SQL.
 */
package com.torvelio.sadapter.GenericJDBC;

import com.torvelio.core.client.JSpaceProxyUtil;
import com.torvelio.support.ClassLoaderUtil;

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
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each instance holds one mapping connection and the caches below. The static java2SqlMap and the
 * two SQL type name fields are shared by all instances and replaced whenever an instance
 * initialises.
 */
public class ComplexColumnsImp implements IComplexColumns {

    /**
     * Shared by every instance. Each init call replaces it with the map passed in, and
     * initCollectionsList reads it to fill JavaSQLConvertor and the SQL type names.
     */
    private static HashMap<Integer,String> java2SqlMap = null;

    private final static String DOMAIN_VECTOR = "java.util.Vector";
    private final static String DOMAIN_HASHTABLE = "java.util.Hashtable";
    private final static String DOMAIN_HASHMAP = "java.util.HashMap";
    private final static String DOMAIN_ARRAYLIST = "java.util.ArrayList";
    private final static String DOMAIN_COLLECTION = "java.util.Collection";
    private final static String DOMAIN_SET = "java.util.Set";
    private final static String DOMAIN_LIST = "java.util.List";
    private static final String DOMAIN_JAVA_LANG_OBJECT = "java.lang.Object";
    private static final String DOMAIN_JAVA_LANG_BOOLEAN = "java.lang.Boolean";
    private static final String DOMAIN_JAVA_LANG_LONG = "java.lang.Long";
    private static final String DOMAIN_JAVA_LANG_INTEGER = "java.lang.Integer";
    private static final String DOMAIN_JAVA_LANG_FLOAT = "java.lang.Float";
    private static final String DOMAIN_JAVA_LANG_STRING = "java.lang.String";
    private static final String DOMAIN_JAVA_LANG_SHORT = "java.lang.Short";
    private static final String DOMAIN_JAVA_LANG_DOUBLE = "java.lang.Double";
    private static final String DOMAIN_JAVA_SQL_TIMESTAMP = "java.sql.Timestamp";
    private static final String DOMAIN_JAVA_SQL_DATE = "java.sql.Date";
    private static final String DOMAIN_JAVA_UTIL_DATE = "java.util.Date";
    private static final String DOMAIN_JAVA_SQL_TIME = "java.sql.Time";
    private static final String DOMAIN_JAVA_LANG_BYTE = "java.lang.Byte";
    private static final String DOMAIN_JAVA_LANG_CHARACTER = "java.lang.Character";
    /**
     * These are keys of the inner maps in tablesInfo and linkTablesInfo, naming the cached insert
     * SQL, the FieldInfo list, the sorted getter list and the Field list. EXISTS below marks a
     * table known to exist.
     */
    private static final String INSERT_STATEMENT = "INSERT_STATEMENT";
    private static final String COLS_INFO = "COLS_INFO";
    private static final String METHODS_INFO = "METHODS_INFO";
    private static final String FIELDS_INFO = "FIELDS_INFO";
    private static final String EXISTS="EXISTS ";
    private static final String JSPACES = "JSPACES";
    private static final String CREATE_TABLE = "CREATE TABLE ";
    private static final String INSERT_INTO = "INSERT INTO ";
    private static final String CREATE_INDEX = "CREATE INDEX ";
    /**
     * UID_STR is the column holding the owning row id in array and reference tables. GS_SEQUENCE
     * holds the element position or key passed down by the mapping methods.
     */
    private static final String UID_STR = "UID_STR";
    private static final char DOT_REPLACMENT ='_';
    private static final String UNDER_SCORE ="_";
    private static final String DROP_TABLE ="DROP TABLE ";
    private static final String DELETE_FROM ="DELETE FROM ";
    private static final String ALTER_TABLE ="ALTER TABLE ";

    /**
     * These static defaults are overwritten by initCollectionsList with the VARCHAR and INTEGER
     * type names from java2SqlMap. Because they are static, a later init on another instance
     * changes them for all instances.
     */
    private static String SQLTYPE_VARCHAR = "VARCHAR(255)";
    private static String SQLTYPE_INTEGER = "INTEGER";
    private static final String MAPPER_TABLE = "MAPPER";//mapping table name suffix
    /**
     * These values are stored in the mapper table's TABLE_TYPE column. Reference tables are
     * tracked in tablesInfo and the other two kinds in linkTablesInfo.
     */
    private static final int MAPPING_REFERENCE = 0;
    private static final int MAPPING_ARRAY = 1;
    private static final int MAPPING_COLLECTION = 2;
    /**
     * These are the link table columns. KEY_UID is the parent row id, VAL_UID the generated child
     * row id, and GS_CLASS the name of the table that holds the child row.
     */
    private static final String KeyCol = "KEY_UID";
    private static final String ValueCol = "VAL_UID";
    private static final String ClassCol = "GS_CLASS";
    private static final String SEQUENCE = "GS_SEQUENCE";
    /**
     * This prefix is placed between the space part and the class part. For space 3 the mapper
     * table is JSPACES_3_E_MAPPER, and a reference table for class a.b.Item is
     * JSPACES_3_E_A_B_ITEM.
     */
    private static final String TABLE_PREFIX = "_E_";//prefix for all tables

    /**
     * init returns this same array to the caller on every call.
     */
    private final static String[] collections = new String[]{
            "java.lang.Object",
            "java.util.Vector",
            "java.util.Hashtable",
            "java.util.HashMap",
            "java.util.ArrayList"
    };

    /**
     * getConnection opens this once with auto-commit off. DDL statements and mapper and directory
     * rows are therefore committed explicitly right after they run.
     */
    private Connection dbconnection = null;//connection to the DB


    /**
     * Fields and getters whose type name is listed here are left out of the column and value
     * lists. initCollectionsList fills it with Class and Comparator.
     */
    private final ArrayList<String> invalidClasses = new ArrayList<String>();//"java.lang.Class","java.util.Comparator"
    private String spaceName = null;//space name
    private int spaceNumber = 0;//space number
    /**
     * Maps a Java class name or primitive keyword to the SQL type name taken from java2SqlMap.
     * getSQLType falls back to SQLTYPE_VARCHAR for any name that is not listed.
     */
    private final HashMap<String,String> JavaSQLConvertor = new HashMap<String, String>();//convert from java to sql data types

    //name of the SA directory meta table
    private String SA_DIRECTORY_TABLE_NAME = "";
    /**
     * This is the recursion depth at which mapCollection, mapArray and mapReference stop. Each of
     * them returns at once when its level argument equals this value.
     */
    private static final int maxLevels = 2;


    /**
     * Keyed by table name. The inner map also holds the METHODS_INFO, COLS_INFO and FIELDS_INFO
     * caches under class-derived names, and the EXISTS flag and insert SQL for reference tables.
     */
    final private HashMap<String,HashMap<String, Object>> tablesInfo = new HashMap<String, HashMap<String, Object>>();//HashMap:key=tableName,value=another HashMap :key=FIELD_INFO,value.
    /**
     * Has the same shape as tablesInfo but covers array and collection tables. isTableExists and
     * getInsertStatement choose between the two maps by mapping type.
     */
    final private HashMap<String,HashMap<String, Object>> linkTablesInfo = new HashMap<String, HashMap<String, Object>>();
    /**
     * Cache for getTableNamefromClassName, so each class name is converted only once.
     */
    final private HashMap<String,String> class2TableMap = new HashMap<String, String>();//map class name to table name
    /**
     * Caches SA directory lookups from a class name, or from a parent-table-and-column key, to a
     * table name. getArrayTableName and getLinkTableName also store generated names here before
     * any directory row exists.
     */
    final private HashMap<String,String> class2TableSAList = new HashMap<String, String>();//map class name to table name
    final private ArrayList<String> alterTablesList = new ArrayList<String>();
    /**
     * Each ALTER TABLE ... ADD UNIQUE string is recorded after its first attempt, whether or not
     * it succeeded. addUniqeKey therefore never repeats it until dropMapperTables clears the list.
     */
    final private ArrayList<String> uniqeTablesList = new ArrayList<String>();//array of addUniq statements
    /**
     * Each CREATE INDEX string is recorded after its first attempt, whether or not it succeeded.
     * addIndex skips strings already recorded.
     */
    final private ArrayList<String> indexList = new ArrayList<String>();//array of addIndex statements
    /**
     * Holds table names known to be in the SA directory. Only positive lookups are cached, and
     * dropMapperTables does not clear this list.
     */
    final private ArrayList<String> SATablesList = new ArrayList<String>();//array of SA_DIRECTORY table names
    /**
     * Holds the names of known collection types. initCollectionsList seeds the interfaces, and
     * isCollection adds any class it instantiates and finds to be a Collection.
     */
    final private ArrayList<String> collectionsList = new ArrayList<String>();


    /**
     * This prefix is prepended to table names in most of the SQL built below.
     */
    private String preFixTableName = "";
    /**
     * initCollectionsList sets these from the space number. The mapper and SA directory SQL below
     * relies on init having run first.
     */
    private String mapperTableName = "";
    private String MAPPER_TABLE_INSERT_STEATMENT= "";
    private String SA_DIRECTORY_TABLE_INSERT_STEATMENT ;
    /**
     * Supplies the table name length limit that generateTableName uses and that init logs.
     */
    private ConstantStatements m_constantstatements = null;

    private static final Logger _logger;

    static {
        _logger = Logger.getLogger("com.mileren.persistent");
    }

    /**
     * Opens the mapping connection, prepares the mapper meta table and
     * drops the mapped tables on cold or destroy init.
     */
    public String[] init(final JDBCStorageAdapter sa, final String initParam, final int initMode, final ComplexColumnAttributes[] cCols,
                         HashMap<Integer,String> java2sqlMap, String containername, String spacename, ConstantStatements m_constantstatements) throws SQLException {
        // The map is stored in the static field before initCollectionsList reads it inside the try
        // block below.
        java2SqlMap = java2sqlMap;
        spaceName = spacename;
        this.m_constantstatements = m_constantstatements ;
        if (_logger.isLoggable(Level.INFO))
        {
            _logger.info("**** Space:"+spacename+" - TABLE_MAX_LENGTH:"+m_constantstatements.getTABLE_MAX_LENGTH());
        }
        // Order matters here. The connection must exist before initCollectionsList reads the space
        // number. initCollectionsList sets the SQL type names and mapperTableName that
        // createMapperMetaTable uses. A failure is logged and thrown to the caller as an
        // SQLException.
        try {
            getConnection(sa);
            initCollectionsList();
            createMapperMetaTable();
        } catch (Exception e) {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, e.toString(), e);
            // An SQLException is rethrown unchanged. Any other failure, such as a
            // ClassNotFoundException from the adapter, is wrapped into a new SQLException that
            // carries only its text.
            if (e instanceof SQLException)
                throw (SQLException) e;
            throw new SQLException(e.toString());
        }


        if (_logger.isLoggable(Level.FINE))
            _logger.fine("init - initParam" + initParam + " - initMode:" + initMode + " - space Name:" + spacename + " - cCols:" + cCols);


        // This loop only logs the attributes and does not change them.
        if (cCols != null) {
            for (int i = 0; i < cCols.length; i++) {
                if (_logger.isLoggable(Level.FINE))
                {
                    _logger.fine("cCols[" + i + "].m_CColsHandlingMethod:" + cCols[i].m_CColsHandlingMethod);
                    _logger.fine("cCols[" + i + "].m_ComplexColumnClassName:" + cCols[i].m_ComplexColumnClassName);
                    _logger.fine("cCols[" + i + "].m_ComplexColumnName:" + cCols[i].m_ComplexColumnName);
                    _logger.fine("cCols[" + i + "].m_EntryClassName:" + cCols[i].m_EntryClassName);
                    _logger.fine("cCols[" + i + "].m_EntryTableName:" + cCols[i].m_EntryTableName);
                    _logger.fine("cCols[" + i + "].m_EntryUidCoumnName:" + cCols[i].m_EntryUidCoumnName);
                }
            }
        }

        // Init modes 1 and 3 both drop every table listed in the mapper table and clear the
        // caches. Mode 2 keeps the tables, and any other value does nothing here.
        if (initMode == 1) {
            if (_logger.isLoggable(Level.FINE))
                _logger.fine("init - StorageAdapterInitMode.COLD");
            dropMapperTables();
        }

        if (initMode == 3) {
            if (_logger.isLoggable(Level.FINE))
                _logger.fine("init - StorageAdapterInitMode.DESTROY");
            dropMapperTables();

        }


        if (initMode == 2) {
            if (_logger.isLoggable(Level.FINE))
                _logger.fine("init - StorageAdapterInitMode.WARM");
        }

        // The same static array is returned on every call.
        return collections;
    }

    /**
     * Marks collection, user class array and user class columns for child table handling.
     */
    public ComplexColumnAttributes newTableColumn(Connection Con, ComplexColumnAttributes colAttributes, int callMode) throws SQLException {
        if (_logger.isLoggable(Level.FINE))
            _logger.fine("newTableColumn - Con:" + Con + " - colAttributes :" + colAttributes.m_EntryClassName + ":" + colAttributes.m_ComplexColumnName + " - callMode:" + callMode);

        // A class name with '$' after its first character, such as Outer$Inner, gets no child
        // table handling.
        if (isInnerClass(colAttributes.m_ComplexColumnClassName))
            return null;


        // callMode is only logged. The result does not depend on it.
        if (callMode == 1) {
            if (_logger.isLoggable(Level.FINE))
                _logger.fine("newTableColumn - CALLMODE_AFTER_OPERATION");
        }

        if (callMode == 0) {
            if (_logger.isLoggable(Level.FINE))
                _logger.fine("newTableColumn - CALLMODE_BEFORE_OPERATION");
        }

        // A fresh handling-method object replaces whatever the caller set, even on the paths below
        // that return null.
        colAttributes.m_CColsHandlingMethod = new ComplexColumnAttributes.ComplexColsHandlingMethod();


        if (isCollection(colAttributes.m_ComplexColumnClassName)) {

            colAttributes.m_CColsHandlingMethod.m_ChildTables = true;
            return colAttributes;
        } else if (isArray(colAttributes.m_ComplexColumnClassName)) {
            if (isUserClassArray(colAttributes.m_ComplexColumnClassName)) {
                colAttributes.m_CColsHandlingMethod.m_ChildTables = true;
                return colAttributes;
            } else
                return null;

        } else if (isUserClass(colAttributes.m_ComplexColumnClassName)) {

            colAttributes.m_CColsHandlingMethod.m_ChildTables = true;

            return colAttributes;
        }

        return null;
    }


    /**
     * Maps the value of a complex column into its child tables after the operation.
     */
    public String newColumnValue(Connection dbcon, ComplexColumnAttributes colAttributes, String EntryUid, Object columnValue, int callMode, boolean updateMode) throws SQLException {
        Object o = null;

        // A MarshalledObject is unwrapped first. If get fails, the error is logged, o stays null
        // and nothing is mapped.
        if (columnValue instanceof MarshalledObject) {
            MarshalledObject mo = (MarshalledObject) columnValue;
            try {
                o = mo.get();
            } catch (Exception e) {
                if (_logger.isLoggable(Level.SEVERE))
                    _logger.log(Level.SEVERE, e.toString(), e);


            }
        } else
            o = columnValue;

        if (_logger.isLoggable(Level.FINE))
            _logger.fine("newColumnValue - Con:" + dbcon + " - colAttributes:" + colAttributes + " - EntryUid:" + EntryUid + " - columnValue:" + o + " - callMode:" + callMode);

        // Mapping happens only in the after-operation call; the before-operation call only logs.
        // The method returns null in every case.
        if (callMode == 1) {
            if (_logger.isLoggable(Level.FINE))
                _logger.fine("newColumnValue - CALLMODE_AFTER_OPERATION");

            // Top-level mapping starts at depth 0. The entry's table, column and uid become the
            // parent of the child rows, and MAPPING_REFERENCE (0) is passed as the sequence key.
            int level = 0;

            if (o != null && !o.getClass().isPrimitive()) {
                if (_logger.isLoggable(Level.FINE))
                    _logger.fine("check attribute:" + colAttributes.m_ComplexColumnName + " type:" + colAttributes.m_ComplexColumnClassName + " value:" + o.toString());

                // The runtime class decides the branch, so a column declared as Object that holds
                // an ArrayList goes to mapCollection. Collections are tested before arrays and
                // user classes.
                if (isCollection(o.getClass().getName())) {
                    if (_logger.isLoggable(Level.FINE))
                        _logger.fine("Found collection:" + colAttributes.m_ComplexColumnClassName);
                    mapCollection((Collection) o, EntryUid, colAttributes.m_EntryTableName, colAttributes.m_ComplexColumnName, UID_STR, MAPPING_REFERENCE, level, dbcon);
                } else if (o.getClass().isArray()) {
                    if (_logger.isLoggable(Level.FINE))
                        _logger.fine("Found array:" + colAttributes.m_ComplexColumnClassName);
                    mapArray((Object[]) o, EntryUid, colAttributes.m_EntryTableName, colAttributes.m_ComplexColumnName, UID_STR, MAPPING_REFERENCE, level, dbcon);
                } else if (isUserClass(o)) {
                    if (_logger.isLoggable(Level.FINE))
                        _logger.fine("Found Reference:" + colAttributes.m_ComplexColumnClassName);
                    mapReference(o, EntryUid, colAttributes.m_EntryTableName, colAttributes.m_ComplexColumnName, UID_STR, MAPPING_REFERENCE, level, dbcon);
                }

            }
        }

        if (callMode == 0) {
            if (_logger.isLoggable(Level.FINE))
                _logger.fine("newColumnValue - CALLMODE_BEFORE_OPERATION");


        }


        return null;
    }

    /**
     * Deletes the child rows of a complex column for the given entry.
     */
    public void deleteColumnValue(Connection Con, ComplexColumnAttributes colAttributes, String entryUid) throws SQLException {

        if (_logger.isLoggable(Level.FINE))
            _logger.fine("deleteColumnValue - Con:" + Con + " - colAttributes:" + colAttributes + " - entryUid:" + entryUid);

        if (_logger.isLoggable(Level.FINE))
            _logger.fine("AFTER_REMOVE operation");

        // These stay false when the column class matches no branch, and then nothing is deleted.
        boolean deleteRows = false;
        int mode = 0;
        String uidFldName = UID_STR;
        ArrayList<String> tableName = null;

        // Child tables come from the mapper table by parent table name. For a collection only the
        // link tables are taken; for an array every array and reference table recorded for the
        // entry's table is cleared for this entry, not just the one for this column. Collection
        // link tables are matched on KEY_UID, array and reference tables on UID_STR.
        if (isCollection(colAttributes.m_ComplexColumnClassName)) {
            uidFldName = KeyCol;
            tableName = getChildTablesFromParentTableName(colAttributes.m_EntryTableName, MAPPING_COLLECTION);
            deleteRows = true;
            mode = MAPPING_COLLECTION;
        }
        else if (isArray(colAttributes.m_ComplexColumnClassName)) {
            tableName = getChildTablesFromParentTableName(colAttributes.m_EntryTableName, MAPPING_ARRAY);
            tableName.addAll(getChildTablesFromParentTableName(colAttributes.m_EntryTableName, MAPPING_REFERENCE));
            deleteRows = true;
            mode = MAPPING_ARRAY;
        } else if (isUserClass(colAttributes.m_ComplexColumnName)) {
            // This branch tests the column name with isUserClass, then clears only the one
            // reference table derived from the column's class name.
            tableName = new ArrayList<String>();
            tableName.add(getReferenceTableName(colAttributes.m_ComplexColumnClassName));
            deleteRows = true;
            mode = MAPPING_REFERENCE;
        }
        if (deleteRows) {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine("Delete Rows for " + colAttributes.m_EntryTableName + "$" + colAttributes.m_ComplexColumnName + " type:" + colAttributes.m_ComplexColumnClassName + " Entry class name:" + colAttributes.m_EntryClassName + " table Name:" + tableName);
            }
            if (tableName != null) {
                for (String name : tableName) {
                    deleteEntryChildRows(name, uidFldName, entryUid, mode, Con);
                }
            }
        }

    }


    /**
     * Deletes one entry's rows from one child table. For a link table it first reads each row's
     * GS_CLASS and VAL_UID and deletes the child row where UID_STR equals VAL_UID. For example, a
     * link row (E7, 3, E7_3, JSPACES_3_E_A_B_ITEM) leads to DELETE FROM JSPACES_3_E_A_B_ITEM WHERE
     * UID_STR = 'E7_3'. Errors in that phase are logged, not thrown, so the link rows are still
     * removed below.
     */
    private void deleteEntryChildRows(String tableName, String uidColName, String id, int mode, Connection _connection) throws SQLException {
        if (mode == MAPPING_COLLECTION) {
            int childrows = 0;
            String selectSQL = "select GS_CLASS,VAL_UID from " + preFixTableName + tableName + " where " + uidColName + " = ?";
            ArrayList<String> clazzes = new ArrayList<String>();

            try {
                // The select runs on the mapping connection, while the deletes use the caller's
                // connection. Neither is committed here.
                PreparedStatement stmt = dbconnection.prepareStatement(selectSQL);
                stmt.setString(1, id);
                ResultSet rs = stmt.executeQuery();

                while (rs.next()) {
                    clazzes.add(rs.getString(1));//GS_CLASS
                    String deleteSQL = DELETE_FROM + rs.getString(1) + " WHERE " + UID_STR + " = ?";
                    childrows += callExecuteStatement(deleteSQL, rs.getString(2), _connection);//VAL_UID
                }

                rs.close();
            } catch (SQLException e) {
                if (_logger.isLoggable(Level.SEVERE))
                    _logger.log(Level.SEVERE, e.toString(), e);
            }
            if (_logger.isLoggable(Level.FINE))
                _logger.fine("Delete " + childrows + " Child Rows from Tables:" + clazzes + " for entry " + id);
        }
        // This delete runs for every mode. uidColName is KEY_UID for link tables and UID_STR
        // otherwise.
        String deleteSQL = DELETE_FROM + preFixTableName + tableName + " WHERE " + uidColName + " = ?";
        int rows = callExecuteStatement(deleteSQL, id, _connection);


        if (_logger.isLoggable(Level.FINE))
            _logger.fine("Delete " + rows + " Rows from Table:" + tableName + " for entry " + id + " OK!");
    }

    /**
     * Closes the mapping connection.
     *
     * @throws java.sql.SQLException if an SQL error occurs.
     */
    public void close() throws SQLException {
        if (_logger.isLoggable(Level.FINE))
            _logger.fine("close mapping connection");
        // Once the field is null, repeated calls do nothing. A later init would then take a new
        // connection from the adapter.
        if (dbconnection != null) {
            dbconnection.close();
            dbconnection = null;
        }
    }

    private boolean isArray(String classtype) {
        return classtype.startsWith("[");
    }

    /**
     * Returns true only for arrays whose innermost element class passes isUserClass and is not a
     * collection. Nesting depth does not matter, so [[Lpkg.Item; also passes.
     */
    private boolean isUserClassArray(String classtype) {
        if (!isArray(classtype))
            return false;

        // All leading "[" are removed, and for object arrays also the "L" and ";" around the class
        // name. For "[I" the rest is "I", which isUserClass rejects for having one character.
        String clazzName = classtype.substring(classtype.lastIndexOf('[') + 1, classtype.length());
        if (clazzName.startsWith("L") && clazzName.endsWith(";"))
            clazzName = clazzName.substring(1, clazzName.length() - 1);
        if (isCollection(clazzName))
            return false;
        else
            return isUserClass(clazzName);

    }

    /**
     * Cached names are answered at once. Otherwise the class is loaded and instantiated through
     * its no-argument constructor, and it counts only if the instance is a Collection. Interfaces
     * and classes without such a constructor fail to instantiate and give false, which is why the
     * collection interfaces are seeded into the list.
     */
    private boolean isCollection(String classtype) {
        if (collectionsList.contains(classtype))
            return true;

        try {
            Class cl = ClassLoaderUtil.loadClass(classtype);
            Object o = cl.newInstance();

            if (!(o instanceof Collection))
                return false;
            else {
                // Positive results are cached. Negative ones load and instantiate the class again
                // on every call.
                collectionsList.add(classtype);
                return true;
            }

        } catch (ClassNotFoundException e) {
            return false;
        } catch (IllegalAccessException e) {
            return false;
        } catch (InstantiationException e) {
            return false;
        }
    }


    /**
     * Runs one DDL or update string on a plain Statement. The statement is closed even when the
     * update fails, and commit happens only after a successful update when asked for.
     */
    private int callExecuteStatement(String statementStr, Connection dbconnection, boolean commit) throws SQLException {
        Statement stmt = null;

        stmt = dbconnection.createStatement();
        int rows;
        try {
            rows = stmt.executeUpdate(statementStr);
        } finally {
            stmt.close();
        }
        if (commit)
            dbconnection.commit();

        if (_logger.isLoggable(Level.FINE))
            _logger.fine(statementStr + " OK!");

        return rows;
    }

    //executes an update with a single string parameter, without commit
    private int callExecuteStatement(String statementStr, String param, Connection dbconnection) throws SQLException {
        PreparedStatement stmt = dbconnection.prepareStatement(statementStr);
        int rows;
        try {
            stmt.setString(1, param);
            rows = stmt.executeUpdate();
        } finally {
            stmt.close();
        }

        if (_logger.isLoggable(Level.FINE))
            _logger.fine(statementStr + " OK!");

        return rows;
    }


    /**
     * Drops every table listed in the mapper table, committing after each drop. A failed drop is
     * logged and the loop goes on. The mapper rows are then deleted and the per-table caches
     * cleared, so tables, keys and indexes are created anew on the next write. SA directory rows,
     * SATablesList and collectionsList are kept.
     */
    private void dropMapperTables() throws SQLException {
        String sqlString = "select Table_Name from " + mapperTableName;
        Statement stmt = null;

        stmt = dbconnection.createStatement();
        // The result set stays open while each drop runs on its own Statement of the same
        // connection. If reading it fails, the exception propagates and no cache is cleared.
        ResultSet rs = stmt.executeQuery(sqlString);

        while (rs.next()) {
            try {
                callExecuteStatement(DROP_TABLE + rs.getString(1), dbconnection, true);
            } catch (Exception e) {
                if (_logger.isLoggable(Level.FINE))
                    _logger.fine(DROP_TABLE + rs.getString(1) + " Not OK!");
            }
            if (_logger.isLoggable(Level.FINE))
                _logger.fine(DROP_TABLE + rs.getString(1) + " OK!");
        }
        rs.close();
        // The mapper rows are emptied only after every listed table has been tried.
        String deleteSQL = DELETE_FROM + mapperTableName;
        callExecuteStatement(deleteSQL, dbconnection, true);

        class2TableSAList.clear();
        class2TableMap.clear();
        tablesInfo.clear();
        linkTablesInfo.clear();
        alterTablesList.clear();
        uniqeTablesList.clear();
        indexList.clear();

        if (_logger.isLoggable(Level.FINE))
            _logger.fine(mapperTableName + " Cleared!");
    }

    /**
     * Runs once per instance. After the first call the list holds five names, so later calls
     * return at once.
     */
    private void initCollectionsList() {
        if (collectionsList.size() > 1)
            return;

        collectionsList.add(DOMAIN_VECTOR);
        collectionsList.add(DOMAIN_ARRAYLIST);
        collectionsList.add(DOMAIN_SET);
        collectionsList.add(DOMAIN_LIST);
        collectionsList.add(DOMAIN_COLLECTION);

        invalidClasses.add("java.lang.Class");
        invalidClasses.add("java.util.Comparator");


        // Wrapper and primitive names map to the same SQL type, so Integer and int fields get
        // identical columns. java.util.Date maps to the DATE type, like java.sql.Date.
        JavaSQLConvertor.put(DOMAIN_JAVA_LANG_STRING, java2SqlMap.get(Types.VARCHAR));
        JavaSQLConvertor.put(DOMAIN_JAVA_LANG_INTEGER, java2SqlMap.get(Types.INTEGER));

        SQLTYPE_VARCHAR = java2SqlMap.get(Types.VARCHAR);
        SQLTYPE_INTEGER = java2SqlMap.get(Types.INTEGER);

        JavaSQLConvertor.put(DOMAIN_JAVA_LANG_LONG, java2SqlMap.get(Types.BIGINT));
        JavaSQLConvertor.put(DOMAIN_JAVA_LANG_FLOAT, java2SqlMap.get(Types.FLOAT));
        JavaSQLConvertor.put(DOMAIN_JAVA_LANG_BOOLEAN, java2SqlMap.get(Types.BIT));
        JavaSQLConvertor.put(DOMAIN_JAVA_LANG_BYTE, java2SqlMap.get(Types.TINYINT));
        JavaSQLConvertor.put(DOMAIN_JAVA_LANG_SHORT, java2SqlMap.get(Types.SMALLINT));
        JavaSQLConvertor.put(DOMAIN_JAVA_LANG_DOUBLE, java2SqlMap.get(Types.DOUBLE));
        JavaSQLConvertor.put(DOMAIN_JAVA_LANG_CHARACTER, java2SqlMap.get(Types.CHAR));
        JavaSQLConvertor.put(DOMAIN_JAVA_SQL_DATE, java2SqlMap.get(Types.DATE));
        JavaSQLConvertor.put(DOMAIN_JAVA_SQL_TIME, java2SqlMap.get(Types.TIME));
        JavaSQLConvertor.put(DOMAIN_JAVA_UTIL_DATE, java2SqlMap.get(Types.DATE));
        JavaSQLConvertor.put(DOMAIN_JAVA_SQL_TIMESTAMP, java2SqlMap.get(Types.TIMESTAMP));

        JavaSQLConvertor.put("float", java2SqlMap.get(Types.FLOAT));
        JavaSQLConvertor.put("boolean", java2SqlMap.get(Types.BIT));
        JavaSQLConvertor.put("byte", java2SqlMap.get(Types.TINYINT));
        JavaSQLConvertor.put("short", java2SqlMap.get(Types.SMALLINT));
        JavaSQLConvertor.put("double", java2SqlMap.get(Types.DOUBLE));
        JavaSQLConvertor.put("char", java2SqlMap.get(Types.CHAR));
        JavaSQLConvertor.put("int", java2SqlMap.get(Types.INTEGER));
        JavaSQLConvertor.put("long", java2SqlMap.get(Types.BIGINT));

        // For example, space number 3 gives the mapper table JSPACES_3_E_MAPPER and the SA
        // directory table JSPACES_3_SA_DIRECTORY. The directory insert takes five values and the
        // mapper insert three.
        spaceNumber = getSpaceNumber();
        mapperTableName = JSPACES + UNDER_SCORE + spaceNumber + TABLE_PREFIX + MAPPER_TABLE;

        MAPPER_TABLE_INSERT_STEATMENT = INSERT_INTO + mapperTableName + " VALUES (?,?,?)";
        SA_DIRECTORY_TABLE_NAME = JSPACES + UNDER_SCORE + spaceNumber + UNDER_SCORE + "SA_DIRECTORY";
        SA_DIRECTORY_TABLE_INSERT_STEATMENT = INSERT_INTO + SA_DIRECTORY_TABLE_NAME + " VALUES (?,?,?,?,?)";
    }

    /**
     * Looks the space up by name in the names table. The last matching row wins, and no row or an
     * SQL error gives 0. Only values above 0 count as initialised, so a 0 result is looked up
     * again on the next call.
     */
    private int getSpaceNumber() {
        if (spaceNumber > 0) //already initialized
            return spaceNumber;


        //this is the meta table name
        String SPACE_NAMES_TABLE = "jspaces_1_0_names";

        String SpaceIDSQL = "select SPACE_NUMBER from " + SPACE_NAMES_TABLE + " where SPACE_NAME = ?";
        if (_logger.isLoggable(Level.FINE))
            _logger.fine(SpaceIDSQL);

        PreparedStatement stmt = null;
        int spaceID = 0;
        try {
            stmt = dbconnection.prepareStatement(SpaceIDSQL);
            stmt.setString(1, spaceName);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                spaceID = rs.getInt(1);
                if (_logger.isLoggable(Level.FINE))
                    _logger.fine("Space ID " + spaceName + ":" + spaceID);
            }
            rs.close();
        } catch (SQLException e) {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, e.toString(), e);
        }

        return spaceID;
    }

    /**
     * Only the first call takes a connection from the adapter. Auto-commit is turned off so that
     * commits happen exactly where the methods below call them.
     */
    private void getConnection(JDBCStorageAdapter sa) throws SQLException, ClassNotFoundException {
        if (dbconnection != null)//already initialized
            return;

        dbconnection = sa.getConnection();

        dbconnection.setAutoCommit(false);
    }


    /**
     * True for anything bound as a single column: primitives, wrappers, strings and dates, and
     * also user-class fields, which setDynamicParameters stores by hashCode. Arrays and
     * collections are excluded.
     */
    private boolean isSingleObject(Class clazz) {
        return (!clazz.isArray() && !isCollection(clazz.getName()));
    }


    /**
     * The key is the parent table and column joined by '_', so ORDERS and items give ORDERS_items.
     * A hit in the SA directory is used as it is. Otherwise the name is generated as ORDERS_ITEMS
     * and cached under the key, in memory only.
     */
    String getArrayTableName(String parentTableName, String parentTableColName) throws SQLException {
        String ret = getClassTableNameFromSA_Directory(parentTableName + UNDER_SCORE + parentTableColName);
        if (ret == null) {
            ret = generateTableName(parentTableName + UNDER_SCORE + parentTableColName);
            class2TableSAList.put(parentTableName + UNDER_SCORE + parentTableColName, ret);
        }
        return ret;

    }

    /**
     * Uses the same lookup and in-memory caching as getArrayTableName, here for collection link
     * tables.
     */
    String getLinkTableName(String parentTableName, String parentTableColName) throws SQLException {
        String ret = getClassTableNameFromSA_Directory(parentTableName + UNDER_SCORE + parentTableColName);
        if (ret == null) {
            ret = generateTableName(parentTableName + UNDER_SCORE + parentTableColName);
            class2TableSAList.put(parentTableName + UNDER_SCORE + parentTableColName, ret);
        }
        return ret;
    }

    /**
     * Works like getLinkTableName, except that a generated name is not cached, so each miss
     * queries the SA directory again.
     */
    String getCollctionTableName(String entryName, String attribName) throws SQLException {
        String ret = getClassTableNameFromSA_Directory(entryName + UNDER_SCORE + attribName);
        if (ret == null)
            return generateTableName(entryName + UNDER_SCORE + attribName);
        else
            return ret;
    }

    /**
     * Reference tables are found by class name. When the class is not in the SA directory,
     * a.b.Item in space 3 becomes JSPACES_3_E_A_B_ITEM, shortened by generateTableName if it is
     * too long.
     */
    String getReferenceTableName(String clazz) throws SQLException {
        String ret = getClassTableNameFromSA_Directory(clazz);
        if (ret == null)
            return generateTableName(JSPACES + UNDER_SCORE + spaceNumber + TABLE_PREFIX + getTableNamefromClassName(clazz));
        else
            return ret;
    }

    /**
     * Records a newly created table with its parent and mapping type in the mapper table and
     * commits at once. dropMapperTables and getChildTablesFromParentTableName read these rows.
     */
    private void addNewTableToList(String tableName, String parentTableName, int type) throws SQLException {
        if (_logger.isLoggable(Level.FINE))
            _logger.fine(MAPPER_TABLE_INSERT_STEATMENT);

        PreparedStatement stmnt = dbconnection.prepareStatement(MAPPER_TABLE_INSERT_STEATMENT);

        setDynamicParameters(stmnt, tableName, 1, "java.lang.String");
        setDynamicParameters(stmnt, parentTableName, 2, "java.lang.String");
        // The mapping type is boxed to Integer and bound with setInt.
        setDynamicParameters(stmnt, type, 3, "java.lang.Integer");

        stmnt.executeUpdate();
        dbconnection.commit();

    }

    /**
     * The existence probe caches its result in tablesInfo under the mapper table name. The
     * TABLE_NAME, PARENT_TABLE_NAME and TABLE_TYPE columns match the three-value mapper insert.
     */
    private void createMapperMetaTable() throws SQLException {
        if (isTableExists(mapperTableName, MAPPING_REFERENCE))
            return;

        String sqlString = CREATE_TABLE + mapperTableName + " (TABLE_NAME " + SQLTYPE_VARCHAR
                + ", PARENT_TABLE_NAME " + SQLTYPE_VARCHAR + " ,TABLE_TYPE " + SQLTYPE_INTEGER + " )";
        callExecuteStatement(sqlString, dbconnection, true);
    }

    /**
     * Chooses the setter from the Java type name, wrapper or primitive. A null value binds setNull
     * with the SQL type picked in its branch. Any other type name binds the value's hashCode as an
     * int, so a user-class field stores only its hash. An SQLException is logged and swallowed,
     * which leaves that parameter unset.
     */
    private void setDynamicParameters(PreparedStatement pstmt, Object valueObj, int param, String dataType) {
        try {

            if (dataType.equals(DOMAIN_JAVA_LANG_BOOLEAN) || dataType.equals("boolean")) {
                if (valueObj == null)
                    pstmt.setNull(param, Types.INTEGER);
                else
                    pstmt.setBoolean(param, ((Boolean) valueObj).booleanValue());
            } else if (dataType.equals(DOMAIN_JAVA_LANG_BYTE) || dataType.equals("byte")) {
                if (valueObj == null)
                    pstmt.setNull(param, Types.BINARY);
                else
                    pstmt.setByte(param, ((Byte) valueObj).byteValue());
            } else if (dataType.equals(DOMAIN_JAVA_LANG_CHARACTER) || dataType.equals("char")) {
                if (valueObj == null)
                    pstmt.setNull(param, Types.CHAR);
                else
                    pstmt.setString(param, ((Character) valueObj).toString());
            } else if (dataType.equals(DOMAIN_JAVA_LANG_INTEGER) || dataType.equals("int")) {
                if (valueObj == null)
                    pstmt.setNull(param, Types.INTEGER);
                else
                    pstmt.setInt(param, ((Integer) valueObj).intValue());
            } else if (dataType.equals(DOMAIN_JAVA_LANG_LONG) || dataType.equals("long")) {
                if (valueObj == null)
                    pstmt.setNull(param, Types.DOUBLE);
                else
                    pstmt.setLong(param, ((Long) valueObj).longValue());
            } else if (dataType.equals(DOMAIN_JAVA_LANG_FLOAT) || dataType.equals("float")) {
                if (valueObj == null)
                    pstmt.setNull(param, Types.FLOAT);
                else
                    pstmt.setFloat(param, ((Float) valueObj).floatValue());
            } else if (dataType.equals(DOMAIN_JAVA_LANG_DOUBLE) || dataType.equals("double")) {
                if (valueObj == null)
                    pstmt.setNull(param, Types.DOUBLE);
                else
                    pstmt.setDouble(param, ((Double) valueObj).doubleValue());
            } else if (dataType.equals(DOMAIN_JAVA_LANG_SHORT) || dataType.equals("short")) {
                if (valueObj == null)
                    pstmt.setNull(param, Types.SMALLINT);
                else
                    pstmt.setShort(param, ((Short) valueObj).shortValue());
            } else if (dataType.equals(DOMAIN_JAVA_LANG_STRING)) {
                if (valueObj == null)
                    pstmt.setNull(param, Types.VARCHAR);
                else
                    pstmt.setString(param, (String) valueObj);
            } else if (dataType.equals(DOMAIN_JAVA_SQL_TIME)) {
                if (valueObj == null)
                    pstmt.setNull(param, Types.TIME);
                else
                    pstmt.setTime(param, (java.sql.Time) valueObj);
            } else if (dataType.equals(DOMAIN_JAVA_SQL_DATE)) {
                if (valueObj == null)
                    pstmt.setNull(param, Types.DATE);
                else
                    pstmt.setDate(param, (java.sql.Date) valueObj);
            } else if (dataType.equals(DOMAIN_JAVA_SQL_TIMESTAMP)) {
                if (valueObj == null)
                    pstmt.setNull(param, Types.TIMESTAMP);
                else
                    pstmt.setTimestamp(param, (java.sql.Timestamp) valueObj);
            } else if (dataType.equals(DOMAIN_JAVA_UTIL_DATE)) {
                if (valueObj == null)
                    pstmt.setNull(param, Types.DATE);
                else {
                    // The java.util.Date is converted to a java.sql.Date built from its
                    // millisecond value.
                    java.util.Date dateutil = (java.util.Date) valueObj;
                    Date datesql = new Date(dateutil.getTime());
                    pstmt.setDate(param, datesql);
                }
            } else {
                if (valueObj == null)
                    pstmt.setNull(param, Types.INTEGER);
                else
                    pstmt.setInt(param, valueObj.hashCode());
            }
        } catch (SQLException e) {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, e.toString(), e);
        }
    }

    /**
     * Reference tables are looked up in tablesInfo, array and collection tables in linkTablesInfo.
     * An unknown name is probed with SELECT COUNT(*): success caches the EXISTS flag, while
     * failure returns false without caching, so the next call probes again. A cached entry without
     * EXISTS, such as a class's field cache, returns false with no probe.
     */
    private boolean isTableExists(String tableName, int mappingType) {
        HashMap<String, Object> metaInfo = null;
        HashMap<String,HashMap<String, Object>> tablinfo = null;

        if (mappingType == MAPPING_REFERENCE)
            tablinfo = tablesInfo;
        else//MAPPING_ARRAY, MAPPING_COLLECTION
            tablinfo = linkTablesInfo;

        if (!tablinfo.containsKey(tableName)) {
            // The count itself is never read. Only whether the query runs matters.
            String sqlStr = "SELECT COUNT(*) FROM  " + preFixTableName + tableName;
            try {
                Statement stmt = dbconnection.createStatement();
                ResultSet rs = stmt.executeQuery(sqlStr);
                rs.close();
                metaInfo = new HashMap<String, Object>();
                metaInfo.put(EXISTS, Boolean.TRUE);
                tablinfo.put(tableName, metaInfo);

            } catch (SQLException e) {
                return false;
            }

            return true;
        } else
            return tablinfo.get(tableName).containsKey(EXISTS);

    }

    /**
     * Unknown names, including user classes, become SQLTYPE_VARCHAR. For example, java.lang.Long
     * maps to whatever java2SqlMap gives for BIGINT.
     */
    private String getSQLType(Class clazz) {
        String fldType = clazz.getName();
        try {
            String sqlType = JavaSQLConvertor.get(fldType);
            if (sqlType != null)
                return sqlType;
        } catch (Exception e) {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine("did not found translation for " + fldType);
                _logger.fine(JavaSQLConvertor.toString());

            }
        }

        return SQLTYPE_VARCHAR;
    }


    /**
     * Inserts one row for o. Parameter 1 is the owning row id (UID_STR), parameter 2 the sequence
     * key, and each single-object field or getter value follows from parameter 3 on. Both arrays
     * come from the same cached field and getter lists, fields first, so values[i] matches
     * fieldsinfo[i]. No commit is issued here.
     */
    private void write(Object o, String tableName, String id, int key, int mode, Connection dbcon) throws SQLException {


        String insertSteatment = getInsertStatement(o, mode, preFixTableName + tableName);
        FieldInfo[] fieldsinfo = getClassFieldsInfo(o.getClass());
        Object[] values = getObjectValues(o);

        // A mismatch is only logged, and binding then continues by index.
        if (fieldsinfo.length != values.length) {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.severe("******  CRITICAL ERROR - FIELDS COUNT DIFFERENT FROM VALUES COUNT!");
        }


        try {

            PreparedStatement stmnt = dbcon.prepareStatement(insertSteatment);
            setDynamicParameters(stmnt, id, 1, "java.lang.String");
            setDynamicParameters(stmnt, key, 2, "java.lang.Integer");

            // Only single-object values take parameters, matching the placeholders counted in
            // getInsertStatement. Nested values bind none, whether null or not.
            int param = 3;
            for (int i = 0; i < fieldsinfo.length; i++) {
                if (isSingleObject(fieldsinfo[i].fieldType)) {
                    setDynamicParameters(stmnt, values[i], param++, fieldsinfo[i].fieldType.getName());
                } else //nested obj
                {
                    Object tempObject = values[i];
                    if (tempObject == null)
                        continue;

                    if (isCollection(tempObject.getClass().getName())) {

                    } else if (tempObject.getClass().isArray()) {

                    } else {

                    }
                }
            }

            try {
                // The statement is closed even when the insert fails. The SQLException is then
                // logged and rethrown.
                stmnt.executeUpdate();
            } finally {
                stmnt.close();
            }
        } catch (SQLException e) {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, e.toString(), e);
            throw e;
        }
    }

    private String getTableNamefromClassName(Class clazz) {
        String className = clazz.getName();
        return getTableNamefromClassName(className);
    }

    /**
     * For example, a.b.Item becomes A_B_ITEM. The result is cached in class2TableMap and is the
     * key for the field and getter caches in tablesInfo.
     */
    private String getTableNamefromClassName(String className) {
        if (class2TableMap.containsKey(className))
            return class2TableMap.get(className);

        String tableName = className;
        tableName = tableName.replace('.', DOT_REPLACMENT);
        tableName = tableName.toUpperCase();
        class2TableMap.put(className, tableName);
        return tableName;
    }

    /**
     * Creates a link table with KEY_UID, GS_SEQUENCE, VAL_UID and GS_CLASS columns unless it
     * already exists. It then indexes KEY_UID and VAL_UID, marks the table as existing in
     * linkTablesInfo and records it in the mapper table as MAPPING_COLLECTION.
     */
    private void createLinkTable(String parentTableName, String tableName, String primaryColName, String foreignColName) throws SQLException {

        if (isTableExists(tableName, MAPPING_COLLECTION))
            return;

        String sqlLinkTable = CREATE_TABLE + preFixTableName + tableName + " (" + KeyCol + " " + SQLTYPE_VARCHAR + ","
                + SEQUENCE + " " + SQLTYPE_INTEGER + " , " + ValueCol + " " + SQLTYPE_VARCHAR + " , " + ClassCol + " " + SQLTYPE_VARCHAR;

        String statement = sqlLinkTable + ")";//create the table...

        // Runs before the CREATE and targets the parent table's primary column. addUniqeKey only
        // logs a failure.
        addUniqeKey(parentTableName, primaryColName);//for FK

        if (_logger.isLoggable(Level.FINE))
            _logger.fine(statement);

        callExecuteStatement(statement, dbconnection, true);

        if (_logger.isLoggable(Level.INFO))
            _logger.info(statement + " OK!");

        // The index names ind1 and ind2 are the same for every link table. addIndex logs a failed
        // CREATE INDEX and records the attempt either way.
        addIndex(tableName, "ind1", KeyCol);//for FK
        addIndex(tableName, "ind2", ValueCol);//for FK

        //record the table in the meta cache
        HashMap<String, Object> metaInfo = null;
        if (linkTablesInfo.containsKey(tableName)) {
            metaInfo = linkTablesInfo.get(tableName);
        } else
            metaInfo = new HashMap<String, Object>();


        // Reuses any meta map already cached under this name, so earlier cached entries such as
        // the insert SQL are kept.
        metaInfo.put(EXISTS, Boolean.TRUE);
        linkTablesInfo.put(tableName, metaInfo);


        addNewTableToList(tableName, parentTableName, MAPPING_COLLECTION);
    }


    /**
     * Builds the columns UID_STR and GS_SEQUENCE, then one column per single-object field and
     * getter of o's class. For example, a class with a String field name and a getter getName()
     * gets the columns name and getName, both of the VARCHAR type. The table is then indexed on
     * UID_STR, marked as existing in its mode's cache and recorded in the mapper table.
     */
    private void createTable(Object o, String tableName, String parentTableName, String parentTablePrimaryCol, int mode) throws SQLException {
        if (isTableExists(tableName, mode))
            return;

        FieldInfo[] fieldsinfo = getClassFieldsInfo(o.getClass());
        StringBuffer fldsbuffer = new StringBuffer();

        for (int i = 0; i < fieldsinfo.length; i++) {
            if (isSingleObject(fieldsinfo[i].fieldType)) {
                fldsbuffer.append(fieldsinfo[i].fieldName).append(' ').append(getSQLType(fieldsinfo[i].fieldType)).append(", ");
            }
        }

        String fldsStr = fldsbuffer.toString();
        // Removes the trailing ", " left by the loop.
        if (fldsStr.length() > 0)
            fldsStr = fldsStr.substring(0, fldsStr.length() - 2);

        fldsStr = UID_STR + " " + SQLTYPE_VARCHAR + " ," + SEQUENCE + " " + SQLTYPE_INTEGER + "," + fldsStr;

        String sqlString = CREATE_TABLE + preFixTableName + tableName + " (" + fldsStr + " ) ";//create the table...

        if (_logger.isLoggable(Level.FINE))
            _logger.fine(sqlString);

        callExecuteStatement(sqlString, dbconnection, true);

        if (_logger.isLoggable(Level.INFO))
            _logger.info(sqlString + " OK!");

        addIndex(preFixTableName + tableName, UID_STR, UID_STR);//for FK

        // From mapArray the column is UID_STR. From mapCollection, through mapReference, the
        // parent is the link table and the column is VAL_UID.
        addUniqeKey(parentTableName, parentTablePrimaryCol);//for regular tables

        HashMap<String,HashMap<String, Object>> tablinfo = null;
        if (mode == MAPPING_REFERENCE)
            tablinfo = tablesInfo;
        else//MAPPING_ARRAY, MAPPING_COLLECTION
            tablinfo = linkTablesInfo;

        //record the table in the meta cache
        HashMap<String, Object> metaInfo = null;
        if (tablinfo.containsKey(tableName)) {
            metaInfo = tablinfo.get(tableName);
        } else
            metaInfo = new HashMap<String, Object>();

        metaInfo.put(EXISTS, Boolean.TRUE);
        tablinfo.put(tableName, metaInfo);
        addNewTableToList(tableName, parentTableName, mode);
    }

    /**
     * Maps each element of a collection. count is 1-based and counts every element, skipped nulls
     * included, so the third element of entry E7 gets child id E7_3. For each object element, a
     * link row (KEY_UID = parent id, GS_SEQUENCE = count, VAL_UID = child id, GS_CLASS = the
     * element's reference table) is inserted and committed. mapReference then writes the element
     * there with UID_STR = child id.
     */
    private void mapCollection(Collection collection, String parentRowId, String parentTableName, String parentTableColName, String parentTablePrimaryKey, int key, int level, Connection dbcon) throws SQLException {
        if (level == maxLevels)
            return;

        Iterator iter = collection.iterator();
        int count = 0;
        // One link table serves each parent table and column and is shared by every element.
        String linkTableName = getLinkTableName(parentTableName, parentTableColName);
        while (iter.hasNext()) {

            count++;
            Object o = iter.next();

            if (o == null || o.getClass().isPrimitive())// skip null and primitive values
                continue;


            // A nested collection gets parentRowId_count as its parent id and count as its key.
            // Its rows go into the same link table, and the depth passed on is unchanged.
            if (isCollection(o.getClass().getName())) {
                createLinkTable(parentTableName, linkTableName, parentTablePrimaryKey, KeyCol);
                // The directory is checked by table name, so only the first element class
                // registered for this link table gets a row.
                addNewTableToSADirecotry(o.getClass().getName() + '$' + parentTableColName, 7, linkTableName, new Integer(1000));
                mapCollection((Collection) o, parentRowId + "_" + count, parentTableName, parentTableColName, parentTablePrimaryKey, count, level, dbcon);
            } else {
                if (_logger.isLoggable(Level.FINE))
                    _logger.fine("======= Mapping object collection");

                String childRowID = parentRowId + UNDER_SCORE + count;
                createLinkTable(parentTableName, linkTableName, parentTablePrimaryKey, KeyCol);
                addNewTableToSADirecotry(o.getClass().getName() + '$' + parentTableColName, 7, linkTableName, new Integer(1000));


                //link the parent row to the child row
                String insertSql = INSERT_INTO + preFixTableName + linkTableName + " VALUES(?,?,?,?)";

                if (_logger.isLoggable(Level.FINE)) {
                    _logger.fine(insertSql);
                    _logger.fine("&&&&& Inserting Value:" + parentRowId + " key: " + childRowID);
                }

                // The row is prepared on the caller's connection and committed right after, before
                // its element is written.
                PreparedStatement stmnt = dbcon.prepareStatement(insertSql);
                setDynamicParameters(stmnt, parentRowId, 1, "java.lang.String");
                setDynamicParameters(stmnt, count, 2, "java.lang.Integer");
                setDynamicParameters(stmnt, childRowID, 3, "java.lang.String");
                setDynamicParameters(stmnt, getReferenceTableName(o.getClass().getName()), 4, "java.lang.String");
                stmnt.executeUpdate();


                dbcon.commit();


                // The element is written under childRowID so that the VAL_UID in the link row
                // finds it. VAL_UID is also the column createTable puts a unique key on if the
                // reference table is new.
                mapReference(o, childRowID, linkTableName, KeyCol, ValueCol, count, level, dbcon);
            }
        }
    }

    /**
     * Writes one user-class object to the reference table for its class, creating and registering
     * the table the first time. The row's UID_STR is parentRowId and its GS_SEQUENCE is key.
     */
    private void mapReference(Object o, String parentRowId, String parentTable, String parentTableColName, String parentTablePrimaryKey, int key, int level, Connection dbcon) throws SQLException {
        if (level == maxLevels)
            return;

        // Objects from the JDK and the other excluded packages stop here, before any table name is
        // looked up.
        if (!isUserClass(o))
            return;

        //then add the reference table if it does not exist and summarize it
        String tableName = getReferenceTableName(o.getClass().getName());

        if (!isTableExists(tableName, MAPPING_REFERENCE)) {
            createTable(o, tableName, parentTable, parentTablePrimaryKey, MAPPING_REFERENCE);
            addNewTableToSADirecotry(o.getClass().getName(), 6, tableName, new Integer(1000));
        }

        writeObject(o, parentRowId, tableName, key, MAPPING_REFERENCE, dbcon);

    }

    /**
     * Each statement string is tried once per cache lifetime. A failure is logged at FINE and the
     * string is still recorded.
     */
    private void addUniqeKey(String tableName, String colName) throws SQLException
    {
        String uniqeSql = ALTER_TABLE + tableName + " ADD UNIQUE (" + colName + ")";

        if (uniqeTablesList.contains(uniqeSql))
            return;

        if (_logger.isLoggable(Level.FINE))
            _logger.fine(uniqeSql);
        try {

            callExecuteStatement(uniqeSql, dbconnection, true);
        } catch (Exception e) {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, "failed adding Unique Key " + colName + " to table " + tableName, e);
        }
        uniqeTablesList.add(uniqeSql);
    }

    /**
     * Follows the same once-only rule as addUniqeKey. The index name, table name and column
     * together form the cache key.
     */
    private void addIndex(String tableName, String IndexName, String colName) throws SQLException
    {
        String sqlIndex = CREATE_INDEX + IndexName + " ON " + preFixTableName + tableName + " (" + colName + ')';

        if (indexList.contains(sqlIndex))
            return;

        if (_logger.isLoggable(Level.FINE))
            _logger.fine(sqlIndex);
        try {

            callExecuteStatement(sqlIndex, dbconnection, true);
        } catch (Exception e) {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, "failed adding Index " + colName + " to table " + tableName, e);
        }

        indexList.add(sqlIndex);
    }

    /**
     * Maps an object array. Nested arrays recurse with the same parent id and their own index as
     * key, and collection elements go to mapCollection. Every other element is written with
     * UID_STR = parent id and GS_SEQUENCE = its index, so [a, null, b] yields rows with keys 0 and
     * 2; writeObject skips elements whose class is not a user class.
     */
    private void mapArray(Object[] arry, String parentRowId, String parentTableName, String parentTableColName, String parentTablePrimaryKey, int key, int level, Connection dbcon) throws SQLException {
        if (level == maxLevels)
            return;

        String arrayTableName = null;

        for (int i = 0; i < arry.length; i++) {
            Object o = arry[i];

            if (o == null || o.getClass().isPrimitive())// skip null and primitive values
                continue;


            if (o.getClass().isArray())//nested array
            {
                mapArray((Object[]) o, parentRowId, parentTableName, parentTableColName, parentTablePrimaryKey, i, level, dbcon);
            } else if (isCollection(o.getClass().getName())) {
                mapCollection((Collection) o, parentRowId, parentTableName, parentTableColName, parentTablePrimaryKey, i, level, dbcon);
            } else {
                if (_logger.isLoggable(Level.FINE))
                    _logger.fine("======= Mapping object array");

                //first create the table
                if (arrayTableName == null)//first time only
                {
                    // Resolved once per call, so every later element is written into the table
                    // whose columns came from the first mapped element's class.
                    arrayTableName = getArrayTableName(parentTableName, parentTableColName);

                    if (!isTableExists(arrayTableName, MAPPING_ARRAY)) {
                        createTable(o, arrayTableName, parentTableName, UID_STR, MAPPING_ARRAY);
                        addNewTableToSADirecotry(o.getClass().getName() + '$' + parentTableColName, 6, arrayTableName, new Integer(1000));
                    }
                }

                //then write the records in it
                writeObject(o, parentRowId, arrayTableName, i, MAPPING_ARRAY, dbcon);//child written
            }
        }
    }

    /**
     * The '$' must come after the first character, so Outer$Inner counts and a name starting with
     * '$' does not.
     */
    private boolean isInnerClass(String clazz) {
        return clazz.indexOf('$') > 0;
    }

    /**
     * Decides by the package of the object's runtime class: an a.b.Item instance passes, while a
     * java.lang.String does not.
     */
    private boolean isUserClass(Object o) {
        if (o == null)
            return false;

        String packageName = o.getClass().getPackage().getName();
        return isUserClass(packageName);
    }

    private boolean isUserClass(String packageName) {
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

    /**
     * mapReference and mapArray both write through this guard, so only user-class objects reach
     * write.
     */
    private void writeObject(Object o, String id, String tableName, int key, int mode, Connection dbcon) throws SQLException {
        if (!isUserClass(o))
            return;

        write(o, tableName, id, key, mode, dbcon);
    }

    /**
     * Builds the getter list for a class from its bean properties, leaving out getters whose
     * return type is in invalidClasses, so getClass is excluded. The list is sorted by name and
     * cached under METHODS_INFO in tablesInfo at the class-derived key.
     */
    private Method[] getClassMethods(Class cl) {
        HashMap<String, Object> metaInfo = null;
        String tableName = getTableNamefromClassName(cl);

        if (tablesInfo.containsKey(tableName)) {
            metaInfo = tablesInfo.get(tableName);
            if (metaInfo.containsKey(METHODS_INFO)) {
                return (Method[]) metaInfo.get(METHODS_INFO);
            }
        } else {
            metaInfo = new HashMap<String, Object>();
        }

        ArrayList<Method> methodsArray = new ArrayList<Method>();

        try {
            BeanInfo bi = Introspector.getBeanInfo(cl);
            PropertyDescriptor[] pd = bi.getPropertyDescriptors();


            for (int i = 0; i < pd.length; i++) {
                // Write-only properties have no read method and are skipped.
                Method method = pd[i].getReadMethod();
                if (method != null) {
                    if (_logger.isLoggable(Level.FINE))
                        _logger.fine("found method " + method.getName());

                    if (!invalidClasses.contains(method.getReturnType().getName()))
                        methodsArray.add(method);
                }
            }
        } catch (IntrospectionException e) {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, e.toString(), e);
        }

        // The sort fixes the getter order used for both column names and values, whatever order
        // Introspector returns.
        Method[] methods = new Method[methodsArray.size()];
        for (int i = 0; i < methods.length; i++) {
            methods[i] = methodsArray.get(i);
        }
        sortClassMethods(methods);
        metaInfo.put(METHODS_INFO, methods);
        tablesInfo.put(tableName, metaInfo);
        return methods;
    }

    /**
     * Builds column descriptors for a class: every field from getAllClassFields, then one per
     * getter, named after the getter itself. getObjectValues builds values in the same order from
     * the same cached lists, which keeps columns and values aligned. The result is cached under
     * COLS_INFO.
     */
    private FieldInfo[] getClassFieldsInfo(Class cl) {
        HashMap<String, Object> metaInfo = null;
        String tableName = getTableNamefromClassName(cl);

        if (tablesInfo.containsKey(tableName)) {
            metaInfo = tablesInfo.get(tableName);
            if (metaInfo.containsKey(COLS_INFO)) {
                return (FieldInfo[]) metaInfo.get(COLS_INFO);
            }
        } else {
            metaInfo = new HashMap<String, Object>();
        }

        Field[] flds = getAllClassFields(cl);

        FieldInfo[] fields1 = new FieldInfo[flds.length];
        for (int i = 0; i < fields1.length; i++) {
            fields1[i] = new FieldInfo(flds[i].getName(), flds[i].getType());
        }

        Method[] methods = getClassMethods(cl);

        FieldInfo[] fields2 = new FieldInfo[methods.length];
        for (int i = 0; i < fields2.length; i++) {
            fields2[i] = new FieldInfo(methods[i].getName(), methods[i].getReturnType());
        }

        FieldInfo[] fields = new FieldInfo[fields1.length + fields2.length];

        System.arraycopy(fields1, 0, fields, 0, fields1.length);
        System.arraycopy(fields2, 0, fields, fields1.length, fields2.length);

        metaInfo.put(COLS_INFO, fields);
        tablesInfo.put(tableName, metaInfo);
        return fields;
    }

    /**
     * Builds and caches INSERT INTO table VALUES (...) with one placeholder per single-object
     * field plus two for UID_STR and GS_SEQUENCE. For example, two single fields give VALUES
     * (?,?,?,?). All placeholders are alike, so write's positional binding matches the column
     * order createTable used.
     */
    private String getInsertStatement(Object o, int mappingType, String tableName) {
        HashMap<String, Object> metaInfo = null;
        HashMap<String,HashMap<String, Object>> tablinfo = null;

        if (mappingType == MAPPING_REFERENCE)
            tablinfo = tablesInfo;
        else//MAPPING_ARRAY, MAPPING_COLLECTION
            tablinfo = linkTablesInfo;


        // The cache key is the table name exactly as passed in, which write has already prefixed.
        if (tablinfo.containsKey(tableName)) {
            metaInfo = tablinfo.get(tableName);
            if (metaInfo.containsKey(INSERT_STATEMENT)) {
                return metaInfo.get(INSERT_STATEMENT).toString();
            }
        } else {
            metaInfo = new HashMap<String, Object>();
        }

        String fieldsString = "";
        StringBuffer valuesparames = new StringBuffer("");
        FieldInfo[] fields = getClassFieldsInfo(o.getClass());


        for (int i = 0; i < fields.length; i++) {
            if (isSingleObject(fields[i].fieldType)) {
                fieldsString += fields[i].fieldName + ",";
                valuesparames.append("?,");
            }
        }

        fieldsString = UID_STR + "," + SEQUENCE + "," + fieldsString;
        valuesparames.append("?,");//uid
        valuesparames.append("?");//key

        if (fieldsString.length() > 0)
            fieldsString = fieldsString.substring(0, fieldsString.length() - 1);


        String writeStrInsert = INSERT_INTO + " " + preFixTableName + tableName;
        String writeStrValues = " VALUES (";


        String sqlString = writeStrInsert + writeStrValues + valuesparames.toString() + ")";
        if (_logger.isLoggable(Level.FINE))
            _logger.fine(sqlString);

        metaInfo.put(INSERT_STATEMENT, sqlString);
        tablinfo.put(tableName, metaInfo);
        return sqlString;
    }

    /**
     * Reads getter values in sorted getter order, then field values in getAllClassFields order,
     * and returns the fields first. A failing getter call or field read is logged and leaves null
     * in its slot.
     */
    private Object[] getObjectValues(Object o) {
        Class cl = o.getClass();
        Method[] methods = getClassMethods(cl);

        Object[] methodValues = new Object[methods.length];
        for (int i = 0; i < methods.length; i++) {
            try {
                Object value = methods[i].invoke(o, null);
                methodValues[i] = value;
            } catch (Exception e) {
                if (_logger.isLoggable(Level.SEVERE))
                    _logger.log(Level.SEVERE, e.toString(), e);

            }
        }

        Field[] flds = getAllClassFields(cl);

        Object[] fldsValues = new Object[flds.length];
        for (int i = 0; i < flds.length; i++) {
            try {
                Object value = flds[i].get(o);
                fldsValues[i] = value;
            } catch (Exception e) {
                if (_logger.isLoggable(Level.SEVERE))
                    _logger.log(Level.SEVERE, e.toString(), e);

            }
        }

        Object values[] = new Object[fldsValues.length + methodValues.length];
        System.arraycopy(fldsValues, 0, values, 0, fldsValues.length);
        System.arraycopy(methodValues, 0, values, fldsValues.length, methodValues.length);
        return values;
    }

    /**
     * Returns the declared fields of one class only, of any visibility, minus those whose type is
     * in invalidClasses.
     */
    private ArrayList<Field> getClassFields(Class cl) {
        ArrayList<Field> flds = new ArrayList<Field>();
        Field[] fields = cl.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            if (!invalidClasses.contains(fields[i].getType().getName()))
                flds.add(fields[i]);
        }

        return flds;
    }

    /**
     * Collects the fields of the class and all its superclasses, makes them accessible and caches
     * them under FIELDS_INFO at the class-derived key.
     */
    private Field[] getAllClassFields(Class cl) {
        HashMap<String, Object> metaInfo = null;
        String tableName = getTableNamefromClassName(cl);
        Field[] fldsArray = null;

        if (tablesInfo.containsKey(tableName)) {
            metaInfo = tablesInfo.get(tableName);
            if (metaInfo.containsKey(FIELDS_INFO)) {
                return (Field[]) metaInfo.get(FIELDS_INFO);
            }
        } else {
            metaInfo = new HashMap<String, Object>();
        }

        ArrayList<Field> flds = getClassFields(cl);
        ArrayList<Class> superClasses = getSuperClasses(cl);

        // Superclass fields are appended after the class's own, nearest superclass first, before
        // the sort.
        int max = superClasses.size();
        for (int i = 0; i < max; i++) {
            ArrayList<Field> superFlds = getClassFields(superClasses.get(i));
            if (superFlds.size() > 0) {
                int max2 = superFlds.size();
                {
                    for (int j = 0; j < max2; j++)
                        flds.add(superFlds.get(j));
                }
            }
        }

        int max3 = flds.size();
        fldsArray = new Field[max3];

        for (int i = 0; i < max3; i++) {
            fldsArray[i] = flds.get(i);
            fldsArray[i].setAccessible(true); //allow reading non-public fields
        }

        JSpaceProxyUtil.sortClassFields(fldsArray); //keep a stable field order
        metaInfo.put(FIELDS_INFO, fldsArray);
        tablesInfo.put(tableName, metaInfo);
        return fldsArray;
    }

    /**
     * Walks getSuperclass until it returns null, so for B extends A the result is [A, Object].
     * Interfaces and primitives give an empty list.
     */
    private static ArrayList<Class> getSuperClasses(Class cl) {
        ArrayList<Class> supers = new ArrayList<Class>();
        Class superClass = null;

        superClass = cl;
        while (true) {
            superClass = superClass.getSuperclass();

            if (superClass == null)
                return supers;

            // Stops at Class itself without adding it.
            if (superClass == Class.class)
                break;

            supers.add(superClass);
            cl = superClass;

        }

        return supers;
    }

    /**
     * Orders getters by name, so getAge comes before getName.
     */
    private static void sortClassMethods(Method[] methods) {
        class MethodComparator implements Comparator<Method> {
            public int compare(Method m1, Method m2) {
                return m1.getName().compareTo(m2.getName());
            }
        }

        Arrays.sort(methods, new MethodComparator());
    }

    /**
     * Adds a row to the SA directory unless the table name is already there, commits, then caches
     * class name to table and the table name. Because the check is by table name, a second class
     * name for an existing table adds no row.
     */
    private void addNewTableToSADirecotry(String className, Integer objectType, String tableName, Integer classNumber) throws SQLException {
        if (isTableExistsInSA_DIRECOTRY(tableName))
            return;  //already exist

        if (_logger.isLoggable(Level.FINE))
            _logger.fine(SA_DIRECTORY_TABLE_INSERT_STEATMENT);
        PreparedStatement stmnt = dbconnection.prepareStatement(SA_DIRECTORY_TABLE_INSERT_STEATMENT);

        setDynamicParameters(stmnt, className, 1, "java.lang.String");
        setDynamicParameters(stmnt, objectType, 2, "java.lang.Integer");
        setDynamicParameters(stmnt, tableName, 3, "java.lang.String");
        setDynamicParameters(stmnt, classNumber, 4, "java.lang.Integer");
        setDynamicParameters(stmnt, 0, 5, "java.lang.Integer");

        stmnt.executeUpdate();
        dbconnection.commit();

        //add to cache
        class2TableSAList.put(className, tableName);
        SATablesList.add(tableName);
    }

    /**
     * Names within getTABLE_MAX_LENGTH are only normalised. Longer ones are cut and suffixed with
     * _n, with n counting from 1 until the normalised name is not in the SA directory. With a
     * limit of 30, a 40-character name becomes its first 26 characters plus _1, which is 28
     * characters, or _2 if that name is taken.
     */
    private String generateTableName(String suggestedTableName) throws SQLException {

        String ret = suggestedTableName;

        int m_Tnum = 0;
        if (suggestedTableName.length() > m_constantstatements.getTABLE_MAX_LENGTH())
        {
        		do
        		{
            	m_Tnum++;
            	ret = suggestedTableName.substring(0,m_constantstatements.getTABLE_MAX_LENGTH()-4)+UNDER_SCORE+m_Tnum;
        		}
        		while (isTableExistsInSA_DIRECOTRY(ret.replace('.', '_').toUpperCase()));
        }

        // Dots become underscores and the result is upper-cased, as the uniqueness check above
        // looks the name up. This also applies to names within the limit.
        ret = ret.replace('.', '_');
        return ret.toUpperCase();
    }

    /**
     * Positive answers are cached in SATablesList, and a miss queries the directory on every call.
     * Callers pass the normalised, upper-cased name.
     */
    private boolean isTableExistsInSA_DIRECOTRY(String tableName) throws SQLException {

        if (SATablesList.contains(tableName))
            return true;

        String ret = null;
        String selectSQL = "select TABLE_NAME from " + SA_DIRECTORY_TABLE_NAME + " where TABLE_NAME = ?";

        PreparedStatement stmt = dbconnection.prepareStatement(selectSQL);
        stmt.setString(1, tableName);
        ResultSet rs = stmt.executeQuery();

        while (rs.next()) {
            ret = rs.getString(1);
        }

        rs.close();
        if (ret != null)
            SATablesList.add(ret);

        return ret != null;
    }

    /**
     * Looks the directory up by CLASS_NAME. The last matching row wins and only found names are
     * cached; a null argument gives null without a query.
     */
    private String getClassTableNameFromSA_Directory(String className) throws SQLException {

        if (className == null)
            return null;

        if (class2TableSAList.containsKey(className))
            return class2TableSAList.get(className).toString();

        String ret = null;
        String selectSQL = "select TABLE_NAME from " + SA_DIRECTORY_TABLE_NAME + " where CLASS_NAME = ?";

        PreparedStatement stmt = dbconnection.prepareStatement(selectSQL);
        stmt.setString(1, className);
        ResultSet rs = stmt.executeQuery();

        while (rs.next()) {
            ret = rs.getString(1);
        }

        rs.close();
        if (ret != null)
            class2TableSAList.put(className, ret);

        return ret;
    }

    /**
     * Lists the child tables of every type that the mapper table records for a parent.
     */
    private ArrayList<String> getChildTablesFromParentTableName(String parent) throws SQLException {
        ArrayList<String> ret = new ArrayList<String>();

        String selectSQL = "select TABLE_NAME from " + mapperTableName + " where PARENT_TABLE_NAME = ?";

        PreparedStatement stmt = dbconnection.prepareStatement(selectSQL);
        stmt.setString(1, parent);
        ResultSet rs = stmt.executeQuery();

        while (rs.next()) {
            ret.add(rs.getString(1));
        }

        rs.close();
        return ret;
    }

    /**
     * Same lookup, restricted to one TABLE_TYPE; the statement is closed even on failure.
     * deleteColumnValue appends to the returned list, so a new list is built on each call.
     */
    private ArrayList<String> getChildTablesFromParentTableName(String parent, int type) throws SQLException {
        ArrayList<String> ret = new ArrayList<String>();
        String selectSQL = "select TABLE_NAME from " + mapperTableName + " where PARENT_TABLE_NAME = ? and TABLE_TYPE = ?";
        PreparedStatement stmt = dbconnection.prepareStatement(selectSQL);
        try {
            stmt.setString(1, parent);
            stmt.setInt(2, type);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                ret.add(rs.getString(1));
            }
            rs.close();
        } finally {
            stmt.close();
        }
        return ret;
    }
}
