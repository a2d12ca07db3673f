/*
 * Converts between JDBC rows and space holders. readEntry and readTemplate read a row's fixed
 * bookkeeping columns, then walk the type's field list and call readColumn for each field;
 * bindParameter goes the other way and fills statement parameters. The sqlTypes map decides which
 * Java types sit in a single plain column. Enums are stored as strings, and any other type is read
 * as a Java-serialized BLOB and takes two column names, so the column index can run ahead of the
 * field index. serialize and deserialize wrap standard object streams and log IOExceptions instead
 * of throwing them.
 */
package com.torvelio.support;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.XtnEntry;
import com.torvelio.sadapter.GenericJDBC.JDBCStorageAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.MarshalledObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.event.RemoteEventListener;
import net.sf.retrotranslator.runtime.java.lang._Class;

/**
 * Helper methods for mapping JDBC rows to entry and template holders.
 */
public class JdbcRowMapper {
    /**
     * Storing JAVA type name - SQL type code pairs;
     */
    public static HashMap sqlTypes = new HashMap();

    static {
        // Keys are fully qualified wrapper class names. A type found here occupies exactly one
        // column, which readEntry and readTemplate rely on when stepping through column names.
        sqlTypes.put("java.lang.String", Integer.valueOf(Types.VARCHAR));
        sqlTypes.put("java.lang.Boolean", Integer.valueOf(Types.BIT));
        sqlTypes.put("java.lang.Byte", Integer.valueOf(Types.TINYINT));
        sqlTypes.put("java.lang.Short", Integer.valueOf(Types.SMALLINT));
        sqlTypes.put("java.lang.Integer", Integer.valueOf(Types.INTEGER));
        sqlTypes.put("java.lang.Long", Integer.valueOf(Types.BIGINT));
        sqlTypes.put("java.lang.Float", Integer.valueOf(Types.REAL));// Float actually

        sqlTypes.put("java.lang.Double", Integer.valueOf(Types.DOUBLE));
        sqlTypes.put("java.lang.Character", Integer.valueOf(Types.CHAR));
    }

    /**
     * Logger instance(used for messages logging).
     */
    private static Logger _logger = Logger.getLogger("com.mileren.persistent");


    /**
     * Serialize passed Entry in an byte array;
     *
     * @param obj Entry to be serialized
     * @return byte array of the passed Entry;
     */
    public static byte[] serialize(Object obj) {
        // If writing fails, the IOException is logged at SEVERE and null is returned rather than
        // thrown, so callers must handle a null array.
        ByteArrayOutputStream buffer = null;
        ObjectOutputStream objectOut = null;
        byte[] byte_array = null;
        try {//convert Java object to array of bytes
            buffer = new ByteArrayOutputStream();
            objectOut = new ObjectOutputStream(buffer);
            objectOut.writeObject(obj);
            // ObjectOutputStream buffers its block data, so it is flushed before toByteArray or
            // the copied bytes could be incomplete.
            objectOut.flush();
            byte_array = buffer.toByteArray();
            objectOut.close();
            buffer.close();
        } catch (IOException ioe) {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, "Internal Error,", ioe);
        }

        return byte_array;
    }//serialize

    /**
     * deserialize given byte array into an Entry object;
     *
     * @param byte_array Entry in byte array form to be deserialized;
     * @return Entry object;
     */
    public static Object deserialize(byte[] byte_array) throws ClassNotFoundException {
        // An IOException such as a corrupt stream is logged and yields null, while a
        // ClassNotFoundException for a class that cannot be loaded is passed on to the caller.
        ByteArrayInputStream buffer = null;
        ObjectInputStream objectIn = null;
        Object deserializedObj = null;
        try {//restore Entry from serialized buffer
            buffer = new ByteArrayInputStream(byte_array);
            objectIn = new ObjectInputStream(buffer);
            deserializedObj = objectIn.readObject();
            objectIn.close();
            buffer.close();
        } catch (IOException ioe) {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, "Internal Error", ioe);
        }
        return deserializedObj;
    }//deserialize

    /**
     * Read column from JDBC ResultSet and assign it to slot in Object array;
     *
     * @param storageAdapter storage adapter whose LOB handler reads BLOB columns;
     * @param resultSet     result returned from some SQL-query;
     * @param fieldTypeName Java type name of the field;
     * @param fieldName     name of the column to read;
     * @param objects       Object array used to contain column values;
     * @param i             index of the slot in the Object array;
     * @return the passed Object array;
     */
    public static Object[] readColumn(JDBCStorageAdapter storageAdapter, ResultSet resultSet, String fieldTypeName, String fieldName, Object[] objects, int i)
            throws SQLException, IOException, ClassNotFoundException {

        // Each branch reads the value first and then asks wasNull, because JDBC getters for
        // numeric and boolean columns return 0 or false for SQL NULL. Checking afterwards turns a
        // NULL column into a null slot instead of a zero.
        if (fieldTypeName.equals("java.lang.Boolean")) {
            Boolean bool = resultSet.getBoolean(fieldName);
            if (resultSet.wasNull())
                objects[i] = null;
            else
                objects[i] = bool;
        } else if (fieldTypeName.equals("java.lang.Byte")) {
            Byte byteObj = Byte.valueOf(resultSet.getByte(fieldName));
            if (resultSet.wasNull())
                objects[i] = null;
            else
                objects[i] = byteObj;
        } else if (fieldTypeName.equals("java.lang.Character")) {
            // A Character is kept in a string column and only its first character is used, so a
            // stored "xyz" comes back as 'x'.
            String char_str = resultSet.getString(fieldName);
            if (resultSet.wasNull())
                objects[i] = null;
            else
                objects[i] = Character.valueOf(char_str.charAt(0));
        } else if (fieldTypeName.equals("java.lang.Integer")) {
            Integer intObj = Integer.valueOf(resultSet.getInt(fieldName));
            if (resultSet.wasNull())
                objects[i] = null;
            else
                objects[i] = intObj;
        } else if (fieldTypeName.equals("java.lang.Long")) {
            Long longObj = Long.valueOf(resultSet.getLong(fieldName));
            if (resultSet.wasNull())
                objects[i] = null;
            else
                objects[i] = longObj;
        } else if (fieldTypeName.equals("java.lang.Float")) {
            Float floatObj = Float.valueOf(resultSet.getFloat(fieldName));
            if (resultSet.wasNull())
                objects[i] = null;
            else
                objects[i] = floatObj;
        } else if (fieldTypeName.equals("java.lang.Double")) {
            Double doubleObj = Double.valueOf(resultSet.getDouble(fieldName));
            if (resultSet.wasNull())
                objects[i] = null;
            else
                objects[i] = doubleObj;
        } else if (fieldTypeName.equals("java.lang.Short")) {
            Short sh = Short.valueOf(resultSet.getShort(fieldName));
            if (resultSet.wasNull())
                objects[i] = null;
            else
                objects[i] = sh;
        } else if (fieldTypeName.equals("java.lang.String")) {
            String str = resultSet.getString(fieldName);
            if (resultSet.wasNull())
                objects[i] = null;
            else
                objects[i] = str;
        } else if (isEnumType(fieldTypeName)) {
            // Enum values are stored as strings and rebuilt by loading the field's class by name
            // and looking the stored string up among its constants.
            String str = resultSet.getString(fieldName);
            if (resultSet.wasNull())
                objects[i] = null;
            else
                objects[i] = net.sf.retrotranslator.runtime.java.lang.Enum_.valueOf(ClassLoaderUtil.loadClass(fieldTypeName), str);
        } else {// any other type is stored as a serialized Java object
            // Any other type is read as BLOB bytes through the storage adapter's LOB handler and
            // rebuilt with deserialize, which yields null if the bytes cannot be read.
            byte[] byte_array = storageAdapter.getLobHandler().getBlobAsBytes(resultSet, fieldName);

            if (resultSet.wasNull())
                objects[i] = null;
            else
                objects[i] = deserialize(byte_array);
        }

        // Writes into the caller's array at slot i and returns that same array, so callers may
        // ignore the return value, as readEntry and readTemplate do.
        return objects;
    }

    /**
     * Assign column to slot in PreparedStatement
     *
     * @param preparedStatement JDBC Prepared statement
     * @param val               Object of the field value
     * @param fieldNumber       parameter index in the statement;
     * @param fieldTypeName     field type name needed on assignment;
     */
    public static void bindParameter(PreparedStatement preparedStatement, Object val, int fieldNumber, String fieldTypeName)
            throws SQLException {
        try {
            // Each branch binds null through setNull with a type code, or else unboxes the value
            // with a cast that must match fieldTypeName. A mismatched value, for example an
            // Integer passed for java.lang.Long, raises ClassCastException, which is caught below.
            if (fieldTypeName.equals("java.lang.Boolean")) {
                if (val == null)
                    preparedStatement.setNull(fieldNumber, Types.INTEGER);
                else
                    preparedStatement.setBoolean(fieldNumber, ((Boolean) val).booleanValue());
            } else if (fieldTypeName.equals("java.lang.Byte")) {
                if (val == null)
                    preparedStatement.setNull(fieldNumber, Types.TINYINT);
                else
                    preparedStatement.setByte(fieldNumber, ((Byte) val).byteValue());
            } else if (fieldTypeName.equals("java.lang.Character")) {
                if (val == null)
                    preparedStatement.setNull(fieldNumber, Types.CHAR);
                else
                    preparedStatement.setString(fieldNumber, ((Character) val).toString());
            } else if (fieldTypeName.equals("java.lang.Integer")) {
                if (val == null)
                    preparedStatement.setNull(fieldNumber, Types.INTEGER);
                else
                    preparedStatement.setInt(fieldNumber, ((Integer) val).intValue());
            } else if (fieldTypeName.equals("java.lang.Long")) {
                if (val == null)
                    preparedStatement.setNull(fieldNumber, Types.DOUBLE);
                else
                    preparedStatement.setLong(fieldNumber, ((Long) val).longValue());
            } else if (fieldTypeName.equals("java.lang.Float")) {
                if (val == null)
                    preparedStatement.setNull(fieldNumber, Types.FLOAT);
                else
                    preparedStatement.setFloat(fieldNumber, ((Float) val).floatValue());
            } else if (fieldTypeName.equals("java.lang.Double")) {
                if (val == null)
                    preparedStatement.setNull(fieldNumber, Types.DOUBLE);
                else
                    preparedStatement.setDouble(fieldNumber, ((Double) val).doubleValue());
            } else if (fieldTypeName.equals("java.lang.Short")) {
                if (val == null)
                    preparedStatement.setNull(fieldNumber, Types.SMALLINT);
                else
                    preparedStatement.setShort(fieldNumber, ((Short) val).shortValue());
            } else if (fieldTypeName.equals("java.lang.String")) {
                if (val == null)
                    preparedStatement.setNull(fieldNumber, Types.VARCHAR);
                else
                    preparedStatement.setString(fieldNumber, (String) val);
            } else if (isEnumType(fieldTypeName)) {
                // Enums are bound as their toString text, which readColumn later hands to the enum
                // lookup when reading the column back.
                if (val == null)
                    preparedStatement.setNull(fieldNumber, Types.VARCHAR);
                else
                    preparedStatement.setString(fieldNumber, val.toString());
            } else { // Fall back to the hashCode of object.
                // Unlike readColumn, which reads such types from a BLOB, this binds only an int
                // derived from the object, so equal objects bind the same value.
                if (val == null)
                    preparedStatement.setNull(fieldNumber, Types.INTEGER);
                else
                    preparedStatement.setInt(fieldNumber, val.hashCode());
            }

        } catch (Exception ex) {

            // Any failure, including a ClassCastException from a wrong value type, is logged and
            // rethrown as an SQLException with the original as its cause, so callers see a single
            // checked exception type.
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, "Internal Error", ex);

            SQLException sqlException = new SQLException(ex.getMessage());
            sqlException.initCause(ex);
            throw sqlException;
        }
    }//bindParameter


    /**
     * Treat all columns in the ResultSet and create Entry object(from them);
     */
    public static EntryHolder readEntry(JDBCStorageAdapter storageAdapter, ResultSet resultSet, String className, SpaceEngine typeTable, Hashtable DirectoryTable, Hashtable xtnTable)
            throws ClassNotFoundException, SQLException, IOException {
        Object[] objects;

        TypeTableEntry typeEntry = typeTable.getTypeEntry(className);

        // The column layout for an entry is stored under a NameIndexKey with operation 1, and its
        // fieldsNames supply the column names read below.
        NameIndexKey dkey = new NameIndexKey(className, 1);
        ColumnInfo type_desc = (ColumnInfo) DirectoryTable.get(dkey);
        // fieldsNames lists column names. It can be longer than the field type list, because
        // each non-basic field spans two columns.
        String[] fieldNames = type_desc.fieldsNames;


        // Field types are fetched from the type table again rather than taken from typeEntry; they
        // drive the loop below in field order.
        String[] fieldTypeNames = typeTable.getTypeEntry(className).m_FieldsTypes;

        EntryHolder entryHolder = new EntryHolder();

        String writeXtnId = null;


        entryHolder.m_ClassName = className;
        entryHolder.m_UID = resultSet.getString("UID_STR");


        // A NULL WRITE_XTN_ID means no transaction holds the entry. Otherwise the id is looked up
        // in xtnTable; if no XtnEntry is found, the owner stays null even though
        // TYPE_OF_WRITE_LOCK is still read.
        writeXtnId = resultSet.getString("WRITE_XTN_ID");
        if (resultSet.wasNull()) {//no xtn

            entryHolder.m_WriteLockOwner = null;
        } else {//was xtn
            XtnEntry xtnEntry = (XtnEntry) xtnTable.get(writeXtnId);

            if (xtnEntry != null)
                entryHolder.m_WriteLockOwner = xtnEntry.m_Transaction;

            entryHolder.m_WriteLockOperation = resultSet.getInt("TYPE_OF_WRITE_LOCK");
        }

        entryHolder.m_ExpirationTime = resultSet.getLong("EXPIRATION_TIME");
        entryHolder.m_SCN = resultSet.getLong("SCN");


        // m_MaybeUnderXtn simply mirrors whether a lock owner was resolved above.
        if (entryHolder.m_WriteLockOwner != null)
            entryHolder.m_MaybeUnderXtn = true;
        else
            entryHolder.m_MaybeUnderXtn = false;


        entryHolder.m_VersionID = resultSet.getInt("VERSION_ID");

        entryHolder.m_Order = resultSet.getInt("ENT_ORDER");

        objects = new Object[fieldTypeNames.length];

        // fields of non-basic types take two columns, so the column index advances by one more
        for (int i = 0, j = 0; i < objects.length; i++, j++) {
            String column_str = fieldNames[j];

            String fieldTypeName = fieldTypeNames[i];
            readColumn(storageAdapter, resultSet, fieldTypeName, column_str, objects, i);

            // Example: field types String, MyObj, Integer with columns A, B, B2, C. At i=0 A is
            // read. At i=1 B is read, and since MyObj is neither a sqlTypes key nor an enum, j
            // becomes 2 here and 3 after the loop step, so at i=2 C is read. The &&
            // short-circuits, so basic types never load their class.
            if (!sqlTypes.containsKey(fieldTypeNames[i]) && !isEnumType(fieldTypeNames[i]))
                j++;
        }
        // A class with no type entry keeps whatever m_ClassNumeration the new holder starts with.
        if (typeEntry != null)
            entryHolder.m_ClassNumeration = typeEntry.m_ClassNumeration;
        entryHolder.m_FieldsValues = objects;

        return entryHolder;
    }

    /**
     * Treat all columns in the ResultSet and create Template object(from them);
     */
    public static TemplateHolder readTemplate(JDBCStorageAdapter storageAdapter, ResultSet resultSet,
                                              String className, int templateOperation,
                                              Hashtable DirectoryTable, Hashtable xtnTable,
                                              SpaceEngine typeTable)
            throws ClassNotFoundException, SQLException, IOException {
        Object[] objects;

        TypeTableEntry typeEntry = typeTable.getTypeEntry(className);
        TemplateHolder template = new TemplateHolder();

        String[] fieldTypeNames = null;
        String[] fieldNames = null;

        // The directory key carries templateOperation, so template layouts are looked up under
        // their own key rather than the operation 1 key that readEntry uses.
        NameIndexKey dkey = new NameIndexKey(className, templateOperation);


        // Operation 5 marks a null template: no field types or column names are fetched, and the
        // template gets no field values.
        if (templateOperation != 5) {
            fieldTypeNames = typeTable.getTypeEntry(dkey.name).m_FieldsTypes;
            ColumnInfo type_desc = (ColumnInfo) DirectoryTable.get(dkey);
            fieldNames = type_desc.fieldsNames;
        }

        template.m_ClassName = className;
        template.m_UID = resultSet.getString("UID_STR");
        template.m_ExpirationTime = resultSet.getLong("EXPIRATION_TIME");

        template.m_SCN = resultSet.getLong("SCN");
        template.m_EventId = resultSet.getInt("EVENT_ID");

        template.m_SequenceNumber = resultSet.getInt("SEQUENCE_NUMBER");

        template.m_NotifyType = resultSet.getInt("NOTIFY_TYPE");


        template.m_REListener = (RemoteEventListener) deserialize(resultSet.getBytes("REMOTE_EVENT_LISTENER"));

        // Unlike the listener column above, a NULL handback column is detected with wasNull and
        // leaves m_Handback null instead of being deserialized.
        byte[] handback_byte_array = resultSet.getBytes("HAND_BACK");

        if (!resultSet.wasNull())
            template.m_Handback = (MarshalledObject) deserialize(handback_byte_array);
        else
            template.m_Handback = null;

        // Every template built here gets operation 6, whatever templateOperation is passed in;
        // that parameter only selects the layout key and the null-template case.
        template.m_TemplateOperation = 6;

        // The typeEntry check below runs after this branch, so a non-null typeEntry overwrites the 0 set here.
        if (templateOperation == 5) {
            template.m_IsNull = true;
            template.m_ClassName = null;
            template.m_ClassNumeration = 0;
        } else {
            template.m_IsNull = false;
            objects = new Object[fieldTypeNames.length];

            // Steps through the columns as readEntry does: a field that is neither a sqlTypes key
            // nor an enum uses two column names.
            for (int i = 0, j = 0; i < objects.length; i++, j++) {
                String column_str = fieldNames[j];
                readColumn(storageAdapter, resultSet, fieldTypeNames[i], column_str, objects, i);

                if (!sqlTypes.containsKey(fieldTypeNames[i]) && !isEnumType(fieldTypeNames[i]))
                    j++;

            }
            template.m_FieldsValues = objects;
        }

        if (typeEntry != null)
            template.m_ClassNumeration = typeEntry.m_ClassNumeration;

        return template;
    }

    /**
     * Converts exception stack trace to String.
     *
     * @return StringWriter Exception's stack trace
     */
    public static StringWriter stackTraceToString(Exception ex) {
        // Prints the trace into an in-memory writer and returns the writer itself, so callers call
        // toString on it to get the text.
        StringWriter sWriter = new StringWriter();
        PrintWriter pntWriter = new PrintWriter(sWriter);
        ex.printStackTrace(pntWriter);
        pntWriter.flush();

        return sWriter;
    }

    /**
     * Resolves the name through ClassLoaderUtil on every call, and a name that cannot be loaded
     * counts as not an enum rather than as an error.
     */
    public static boolean isEnumType(String fieldTypeName) {
        try {
            Class clazz = ClassLoaderUtil.loadClass(fieldTypeName);
            return _Class.isEnum(clazz);
        } catch (ClassNotFoundException e) {
            return false;
        }

    }
}
