package com.torvelio.sadapter.GenericJDBC;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.cluster.SyncPacket;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.IStorageAdapter;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.time.SystemTime;
import com.torvelio.support.JdbcRowMapper;
import com.torvelio.support.ValueHolder;
import com.torvelio.support.StreamMarshObjectConvertor;
import com.torvelio.support.ColumnInfo;
import com.torvelio.support.SpaceEngine;
import com.torvelio.support.DirectoryKey;
import com.torvelio.support.ConnectionHolder;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JDBCStorageAdapter implements IStorageAdapter
{
    private String dbUser;
    private String userName;
    private String password;
    private String databaseUrl;
    private String catalogName;

    //maps SA_DIRECTORY class Name and Object type to JDBC objects for all persistent classes
    //the keys in the Hashtable are the class Name and class type, the values are ColumnInfo objects
    public Hashtable                    m_DirectoryHash;
    /**
     * Maps a transaction name to a Vector of the DirectoryKeys of its classes, as filled by
     * loadClassesUnderXtn.
     */
    public Hashtable                    m_ClassesUnderXtnHash;


    /**
     * Class number to class name; m_serialClassName holds the reverse. Both are filled only
     * through registerSerialClass.
     */
    public Hashtable					m_serialClassNumber;
    public Hashtable					m_serialClassName;
    public SpaceEngine 					m_Engine;

    //JDBC-DB mapping

    public HashMap 						m_JDBCToDB = new HashMap();


    //common string manipulations
    public ConstantStatements m_constantStatements ;
    private  String stringSqlType;
    /**
     * Empty by default, which leaves column names unquoted.
     */
    private  String identifierQuote = "";

    public  int batchSize;
    public  String m_Prefix ;
    private  Object configLock = new Object();
    /**
     * Holds the SCN counter for REDO log positions; it is changed only under iterLock.
     */
    private  long lastCleanupTime;
    private  Object iterLock = new Object();
    /**
     * Guards the second read of hasReplicationTargets before a REDO record is skipped.
     */
    private  Hashtable readyLock ;
    private  boolean hasReplicationTargets;

    private  IComplexColumns complexColumns  ;

    private  boolean includeEntryPackets ;
    private  boolean engineFlag;

    private static Logger logger = Logger.getLogger("com.mileren.persistent");


    /**
     * creates indexes for the indexed, non Boolean fields of a new type table
     */
    private void createIndexes(ValueHolder valueHolder, ColumnInfo newColInfo) throws SQLException
    {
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
            String[] columnNames = newColInfo.allowedValues;
            String tableName = newColInfo.typeName;
            boolean[] indexedFields = m_Engine.getTypeEntry(newColInfo.name).m_IndexedFields;
            // column walks columnNames, which holds an extra hashcode name after every BINARY
            // field, so it can run ahead of i. index counts only the indexes created and numbers
            // their names. Example: fields String (indexed), a custom class (not indexed) and
            // Integer (indexed) sit at columns 0, 1-2 and 3, and get indexes _0 and _1.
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
                    // A type that is neither a mapped SQL type nor an enum is stored as BINARY
                    // with a hashcode column after it, so it moves column on by two.
                    if(!(JdbcRowMapper.sqlTypes.containsKey(fieldsTypes[i])
                            || JdbcRowMapper.isEnumType(fieldsTypes[i])))
                        column++;
                    column++;
                    continue;
                }
                StringBuffer sb;
                // substring(8) drops the first eight characters of the table name, so table names
                // must have at least eight. The number keeps the names of indexes on one table
                // apart.
                String indexName = new StringBuffer("INDX_").append(tableName.substring(8)).append("_").append(index).toString();
                // When INDEX_MAX_LENGTH is not positive, the column length limit is applied to
                // index names instead.
                if(m_constantStatements.INDEX_MAX_LENGTH >0)
                    indexName = buildIndexName(indexName,index,m_constantStatements.INDEX_MAX_LENGTH);
                else
                    indexName = buildIndexName(indexName,index,m_constantStatements.COLUMN_MAX_LENGTH );
                if(JdbcRowMapper.sqlTypes.containsKey(fieldsTypes[i]) || JdbcRowMapper.isEnumType(fieldsTypes[i]))
                {
                    sb = new StringBuffer("CREATE INDEX ")
                                .append(indexName)
                                .append(" ON " ).append(tableName).append("(").append( new StringBuffer().append(identifierQuote).append(columnNames[column]).append(identifierQuote).toString()).append(")");
                    statement.executeUpdate(sb.toString());
                }
                else//BINARY column - index its hashcode column
                {
                    // An indexed BINARY field is indexed through its integer hashcode column at
                    // column+1; the extra column++ then steps past that column.
                    sb = new StringBuffer("CREATE INDEX ")
                                .append(indexName)
                                .append(" ON " ).append(tableName).append("(").append( new StringBuffer().append(identifierQuote).append(columnNames[column+1]).append(identifierQuote).toString()).append(")");
                    statement.executeUpdate(sb.toString());
                    column++;
                }
                index++;
                column++;
            }
            // nullable holds the SUPPORT_FIFO flag. The FIFO index is added only for FIFO classes
            // whose sqlType, the object type, is 1.
            if(newColInfo.nullable && newColInfo.sqlType == 1)// support FIFO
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
        Statement statement = null;
        try
        {
            StringBuffer sb;
            Connection connection = ((ConnectionHolder)valueHolder.extra).connection;
            statement = connection.createStatement();
            String tableName = newColInfo.typeName;
            // The FIFO index name takes the same table-name cut and always number 0, so a table
            // has one FIFO index.
            String indexName = new StringBuffer("FINDX_").append(tableName.substring(8)).toString();
            if(m_constantStatements.INDEX_MAX_LENGTH > 0)
                indexName = buildIndexName(indexName,0,m_constantStatements.INDEX_MAX_LENGTH);
            else
                indexName = buildIndexName(indexName,0,m_constantStatements.COLUMN_MAX_LENGTH);
            if (!newColInfo.nullable)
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

    private String  buildColumnsSql(String[] p_FieldsNames, String[] p_FieldsTypes, boolean[] p_IndexedFields, DirectoryKey directoryKey, ColumnInfo newColInfo) throws SAException
    {
        return buildColumnsSql(p_FieldsNames, p_FieldsTypes, p_IndexedFields, directoryKey, newColInfo, null);
    }

    /**
     * builds SQL fragment for entry Table
     */
    private String  buildColumnsSql(String[] p_FieldsNames, String[] p_FieldsTypes,boolean[] m_IndexedFields, DirectoryKey directoryKey, ColumnInfo newColInfo, Vector p_OptionalIndexes) throws SAException
    {
        String m_columnsSql = "";
        Vector columnsAllowedValues = new Vector();
        StringBuffer sb = new StringBuffer();

        if (p_FieldsNames == null) return "";
        // Names and types are paired by position, so unequal lengths stop the build.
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
            columnName = buildIndexName(p_FieldsNames[i], i, m_constantStatements.COLUMN_MAX_LENGTH );
            sb.append(new StringBuffer().append(identifierQuote).append(columnName).append(identifierQuote).toString());
            columnsAllowedValues.add(columnName);

            // A mapped Java type takes the database type registered for its JDBC type. Enums take
            // stringSqlType when indexed and the VARCHAR type otherwise. Anything else is
            // BINARYTYPE.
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

            // A null here means m_JDBCToDB has no database type for that JDBC type, and the whole
            // table build fails.
            if(dbType == null)
                throw new SAException(" ERROR - DB metadata doesn't contain SQL type for Java type =" + p_FieldsTypes[i]);

            sb.append(" ").append(dbType);
            if(dbType.equals(m_constantStatements.BINARYTYPE))
            {//create hashcode column
                sb.append(",");
                int maxLength = 20;
                // Hashcode column names over 20 characters are cut with substring; a 25-character
                // name keeps characters 5 to 19, 15 in all. The name added to allowedValues below
                // uses the same cut, so the two stay equal.
                if(columnName.length() > maxLength)
                    sb.append(new StringBuffer().append(identifierQuote).append(m_constantStatements.HASHCODEPREFIX).toString())
                    .append(new StringBuffer(columnName.substring(columnName.length() - maxLength, maxLength)).append(identifierQuote).toString())
                    .append(" ").append((String)m_JDBCToDB.get(new Integer(Types.INTEGER))).append(" ");
                else
                    sb.append( new StringBuffer().append( identifierQuote).append(m_constantStatements.HASHCODEPREFIX).toString() )
                    .append(new StringBuffer(columnName).append(identifierQuote).toString())
                    .append(" ")
                    .append((String)m_JDBCToDB.get(new Integer(Types.INTEGER))).append(" ");

                columnsAllowedValues.add( m_constantStatements.HASHCODEPREFIX +
                        (columnName.length() > 20?columnName.substring(columnName.length() - maxLength, 20):columnName));
            }
            // isConsecutive decides whether a comma follows this column.
            if(!isConsecutive(p_FieldsNames.length,i))
                sb.append(",");
        }//for(int i = 0; i < p_FieldsNames.length; i++)

        //optional extra string columns
        if(p_OptionalIndexes != null && p_OptionalIndexes.size() > 0)
        {
            // Optional columns follow the field columns after a comma and always take the database
            // type of java.lang.String, not stringSqlType.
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

        // allowedValues must list columns in the same order as the SQL, each hashcode column right
        // after its field, because createIndexes finds columns by position. The optional string
        // columns are not listed. When p_FieldsNames is null this is never reached and
        // allowedValues keeps its old value.
        newColInfo.allowedValues = (String[])columnsAllowedValues.toArray(new String[columnsAllowedValues.size()]);

        m_columnsSql = sb.toString();
        return m_columnsSql;

    }

    /**
     * loads the internal SA_DIRECTORY database table into m_DirectoryHash,
     * together with the field names and complex column attributes of each class
     */
    private  void loadDirectory(Connection connection) throws SQLException,ClassNotFoundException,IOException
    {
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
                DirectoryKey directoryKey   = new DirectoryKey();
                directoryKey.className = drow.getString("CLASS_NAME");
                directoryKey.objectType = drow.getInt("OBJECT_TYPE");

                ColumnInfo newColInfo = new ColumnInfo();
                newColInfo.name = directoryKey.className;
                // SA_DIRECTORY values are held in reused ColumnInfo fields: OBJECT_TYPE in
                // sqlType, CLASS_NUMBER in length, and SUPPORT_FIFO == 1 in nullable. The rest of
                // the adapter reads them back under these names.
                newColInfo.sqlType = directoryKey.objectType ;
                newColInfo.typeName = drow.getString("TABLE_NAME");
                newColInfo.length = drow.getInt("CLASS_NUMBER");
                newColInfo.nullable = (drow.getInt("SUPPORT_FIFO") == 1);
                m_DirectoryHash.put(directoryKey, newColInfo);
                //insert the each class name and class number
                registerSerialClass(newColInfo.name, newColInfo.length);
            }

            // free the ResultSet
            if(drow != null)
            {
                drow.close();
                // Resources closed early are set to null so the finally block does not close them
                // again.
                drow = null;
            }
            //get the TYPE_TABLE_OBJECTS map
            HashMap typeEntries = null;
            // Type table entries are needed only to resolve complex columns. They are read only
            // when complexColumns is set and the directory holds classes.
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
                        marsh = (StreamMarshObjectConvertor)m_Engine.jfPool.acquire();
                        typeTableEntry = (TypeTableEntry)marsh.deserialize(buff);
                    }
                    finally
                    {
                        // The convertor goes back to the pool even when deserialization throws.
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
                // One prepared statement serves every class; the previous result set is closed
                // before it runs again.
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
                // allowedValues in field order.
                fs.setInt(1, newColInfo.length);
                fs.setInt(2, newColInfo.sqlType);
                frow = fs.executeQuery();
                Vector		fieldAllowedValues = new Vector();
                while (frow.next())
                {
                    String fieldName = frow.getString("FIELD_NAME");
                    fieldAllowedValues.add(fieldName);
                    // Without complexColumns only the names are collected. typeEntries is null in
                    // that case and is never read.
                    if(this.complexColumns == null)
                        continue;
                    int CC_ISCCOL = frow.getInt("CC_ISCCOL");
                    if(CC_ISCCOL == 0)//not complex column
                        continue;
                    //If this the first complex field in the entry, init the CC atts' repository
                    TypeTableEntry typeTableEntry = (TypeTableEntry)typeEntries.get(newColInfo.name);
                    if(newColInfo.complexAttributes == null)
                    {
                        // The array is sized by the type's field count and indexed by CC_TYPE_POS.
                        newColInfo.complexAttributes = new ComplexColumnAttributes[typeTableEntry.m_FieldsNames.length];
                    }
                    //mark the entry as having complex columns
                    newColInfo.primaryKey = true;
                    ComplexColumnAttributes ccAttrib  = new ComplexColumnAttributes();
                    ccAttrib.m_EntryClassName = newColInfo.name;
                    ccAttrib.m_ComplexColumnName = fieldName;
                    int ccTypePos = frow.getInt("CC_TYPE_POS");
                    ccAttrib.m_ComplexColumnClassName = typeTableEntry.m_FieldsTypes[ccTypePos];
                    ccAttrib.m_EntryTableName = newColInfo.typeName;
                    ccAttrib.m_EntryUidCoumnName = "UID_STR";
                    ccAttrib.m_CColsHandlingMethod = new ComplexColumnAttributes.ComplexColsHandlingMethod();
                    ccAttrib.m_CColsHandlingMethod.m_ChildTables = frow.getInt("CC_CHILD") == 1;
                    // keys collects the positions of complex columns kept in child tables; parts
                    // collects those mapped to an embedded column.
                    if(ccAttrib.m_CColsHandlingMethod.m_ChildTables)
                    {
                        if(newColInfo.keys == null)
                        {
                            newColInfo.keys = new Vector();
                        }
                        newColInfo.keys.add(new Integer(ccTypePos));
                    }
                    String mapColumnName = frow.getString("CC_COLNAME");
                    // wasNull separates a NULL CC_COLNAME, which means no embedded column.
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
                // A class with no field rows gets an empty array, never null.
                int size = fieldAllowedValues.size();
                if (size > 0)
                {
                    newColInfo.allowedValues = new String[size];
                    for (int i = 0; i < size; i++)
                    {
                        newColInfo.allowedValues[i] = (String)fieldAllowedValues.get(i);
                    }
                }
                else
                    newColInfo.allowedValues = new String[0];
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
        // Keeps both lookups in step; a repeated name or number replaces the earlier entry in its
        // map.
        Integer number = new Integer(classNumber);
        m_serialClassName.put( className , number);
        m_serialClassNumber.put(number, className);
    }

    /**
     * loads the CLASSES_UNDER_XTN table into m_ClassesUnderXtnHash: each transaction with its class keys
     */
    private void  loadClassesUnderXtn(Connection connection) throws SAException
    {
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
                    // The first column is the transaction name. Each transaction gets one Vector
                    // of DirectoryKeys, and duplicates are dropped by equals.
                    String xtnName = drow.getString(1);
                    DirectoryKey directoryKey = new DirectoryKey( drow.getString("CLASS_NAME"), drow.getInt("OBJECT_TYPE")      );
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
        ConnectionHolder connectionHolder = (ConnectionHolder)valueHolder.extra;
        Connection connection = connectionHolder.connection;

        // setAutoCommit is called only on a change; under JDBC, a switch to true commits the open
        // transaction.
        if(connection.getAutoCommit() != value)
            connection.setAutoCommit(value);
    }

    private void rollback2(ValueHolder valueHolder) throws SQLException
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
        ISAdapterIterator entryIter = null;
        int entryCount = 0;

        try
        {
            long relativeExpiration = 0L;

            // The count uses the current time and a relative expiration of 0.
            entryIter = makeEntriesIter(valueHolder, template, relativeExpiration,SystemTime.timeMillis(),
                    fieldsNames, true);

            // A null iterator means nothing matched, so the count is 0.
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
        return writeRedoLogRecord(valueHolder, operation, objectType, UID, className, SCN, entryHolder, 0);
    }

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
        // again under readyLock before giving up.
        if (!hasReplicationTargets)
        {
            synchronized (readyLock)
            {
                if (!hasReplicationTargets)
                    return -1;
            }// synch
        }

        PreparedStatement ps = null;
        try
        {
            ConnectionHolder connectionHolder = (ConnectionHolder)valueHolder.extra;
            Connection connection = connectionHolder.connection;

            //get the directory entry; object type 5 and operation 4 do not use one
            DirectoryKey directoryKey = new DirectoryKey(m_Classname, m_ObjectType);
            ColumnInfo newColInfo = null;
            // Every other record needs its class in m_DirectoryHash, because the class number
            // below is read from that entry.
            if (m_ObjectType != 5 && operation != 4)
                newColInfo = (ColumnInfo)m_DirectoryHash.get(directoryKey);

            // The insert is prepared once per connection and cached on its ConnectionHolder. It is
            // reused across calls and is not closed here.
            if (connectionHolder.redoLogStatement == null)
                connectionHolder.redoLogStatement = connection.prepareStatement(
                        new StringBuffer( "INSERT INTO ")
                        .append(m_Prefix)
                        .append(m_constantStatements.insertToRedoLogTable).toString());

            ps = connectionHolder.redoLogStatement;
            long scn = SCN;
            if(scn == -1)
                synchronized(iterLock)
                {
                    // lastCleanupTime serves as the SCN counter. It is advanced only under
                    // iterLock, here and in getReplicationFifoPosition, so positions from either
                    // path are distinct and increasing. From 41 the next record gets 42.
                    scn = ++lastCleanupTime;
                }
            ps.setLong(1, scn);
            ps.setByte(2, operation);
            if(operation == 4)
                ps.setInt(3,0);
            else
                if(m_ObjectType == 5)
                    ps.setInt(3,m_constantStatements.classNumberOfNotifyNullTemplates);
                else
                    ps.setInt(3,newColInfo.length);
            ps.setInt(4,m_ObjectType);
            if(operation == 4)
                ps.setNull(5, Types.VARCHAR);
            else
                ps.setString(5, m_UID);
            ps.setInt(6, p_NotifyType);

            EntryPacket entryPacket = null;
            // The entry is serialized only for operations 0 and 3 when includeEntryPackets is set;
            // otherwise column 7 is NULL.
            if (includeEntryPackets && (entryHolder != null) && (operation == 0 || operation == 3))
            {
                // Long.MAX_VALUE is passed on unchanged. Any other expiration becomes the time
                // left from now, so an expiration 5000 ms ahead is sent as 5000.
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

            if (engineFlag)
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
                // When packets are not stored, one is still built for operations 0 and 3 so the
                // sync packet carries the entry.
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
                // The sync packet is added to valueHolder before the insert runs, so it stays
                // there even if executeUpdate throws.
                valueHolder.addValue(syncPacket);
            }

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
        // Position -1 only hands out the next SCN and writes nothing. It returns -1 when there are
        // no replication targets.
        if(position == -1)
        {
            if (!hasReplicationTargets)
            {
                synchronized (readyLock)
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
            // Auto commit is switched on so the marker insert commits by itself; under JDBC,
            // turning it on also commits any transaction open on this connection.
            applyAutoCommit(valueHolder,true);
            Connection connection = ((ConnectionHolder)valueHolder.extra).connection;

            String sql =
                    new StringBuffer( "INSERT INTO ")
                    .append(m_Prefix)
                    .append(m_constantStatements.insertToRedoLogTable).toString();
            // Unlike the cached REDO statement, this one is prepared on every call and closed in
            // finally.
            ps = connection.prepareStatement(sql);
            ps.setLong(1, position);
            ps.setByte(2, (byte) 4);
            ps.setInt(3,0);
            ps.setInt(4,0);
            ps.setNull(5, Types.VARCHAR);
            ps.setNull(6, Types.BINARY);
            ps.executeUpdate();
            // After the marker is written the result is always -1.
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

}
