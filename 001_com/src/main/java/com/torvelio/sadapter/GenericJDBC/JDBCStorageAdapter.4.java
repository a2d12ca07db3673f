package com.torvelio.sadapter.GenericJDBC;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.cache.PEntry;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.sadapter.IStorageAdapter;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.lrmi.MarshObject;
import com.torvelio.support.ClassStatements;
import com.torvelio.support.ColumnInfo;
import com.torvelio.support.ConnectionHolder;
import com.torvelio.support.DirectoryKey;
import com.torvelio.support.NameIndexKey;
import com.torvelio.support.SpaceEngine;
import com.torvelio.support.ValueHolder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.transaction.server.ServerTransaction;
import net.sf.retrotranslator.runtime.java.lang._Integer;

/**
 * General JDBC Storage Adapter.
 *
 */
public class JDBCStorageAdapter implements IStorageAdapter {

    private String dbUser, userName, password;
    private String databaseUrl;
    public Hashtable m_DirectoryHash;
    public Hashtable m_serialClassNumber;
    public Hashtable m_serialClassName;
    public SpaceEngine m_Engine;

    public String m_Prefix;
    public int batchSize;

    /**
     * Lock object for the class directory registration block.
     */
    private Object configLock = new Object();

    /**
     * Holds SQL statements for use in entries operations
     */
    public ConstantStatements m_constantStatements;

    private int columnMaxLength = 0;

    private long lastCleanupTime;

    /**
     * A hashtable of Vectors containing the ClassStatements objects of a specific class name.
     */
    private Hashtable classStatements = new Hashtable();

    private IComplexColumns complexColumns;

    private boolean includeEntryPackets;

    private static Logger logger = Logger.getLogger("com.mileren.persistent");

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
                        boolean originPartition,
                        String replicatedPartitionMemberName) throws SAException {
        try {
            int size = entriesList.size();
            // Stays -1 unless a redo record is written. Otherwise it holds the value returned by
            // the last writeRedoLogRecord call.
            long xtnTabSize = -1;

            // With an empty list nothing is written and nothing is committed here; only the log
            // position is updated, and it is the only call passing true.
            if (size == 0)  //no entries
            {
                if (replicatedPartitionMemberName != null)
                    updateLogPosition(connection, replicatedPartitionMemberName, true);

                return xtnTabSize;
            }

            //update class directories for the entries being inserted
            PEntry pEntry;
            EntryHolder entryHolder;
            String className;
            // Class directories are registered in a separate first pass because
            // ensureClassDirectory turns autocommit off and commits on its own. Called after row
            // changes had begun, it would commit part of this prepare early.
            for (int i = 0; i < entriesList.size(); i++) {
                pEntry = (PEntry) entriesList.get(i);
                entryHolder = pEntry.m_EntryHolder;
                // The same skip rule is used in all three passes. The index i must keep referring
                // to the same list element, because fullReplicatableOperations is read with it in
                // the third pass.
                if (entryHolder == null || pEntry.m_EntryHolder.m_Deleted)
                    continue;

                if (entryHolder.m_WriteLockOwner != null && entryHolder.m_WriteLockOwner.equals(xtn)) {
                    //we use here only a value holder - no need in schema
                    className = entryHolder.m_ClassName;
                    DirectoryKey dirKey = new DirectoryKey(className, 1);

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

                if (entryHolder.m_WriteLockOwner != null && entryHolder.m_WriteLockOwner.equals(xtn)
                        && insertWriteLockRecords) {

                    //we use here only a value holder - no need in schema
                    className = entryHolder.m_ClassName;
                    DirectoryKey dirKey = new DirectoryKey(className, 1);

                    //we register class name allocation before any modification
                    if (!originPartition) {
                        // Registered before any row of this entry is touched.
                        registerXtnClass(connection, xtn, dirKey);
                    }

                    switch (entryHolder.m_WriteLockOperation) {
                        case 1:
                            insertEntryRow(connection, entryHolder, dirKey);

                            if (!originPartition)
                                updateWriteLock(connection, entryHolder, xtn, 1);
                            break;

                        case 7:
                            // On the origin partition the row is rewritten in place. Otherwise the
                            // old row is kept under a marked UID and a new row is inserted.
                            if (originPartition)
                                updateEntryRow(connection, entryHolder, dirKey);
                            else {
                                updateWriteLock(connection, entryHolder, xtn, 7);
                                // Renames the existing row's UID_STR to "#" plus the UID (UID
                                // "A17" becomes "#A17"), so the row inserted next under the same
                                // UID can be told apart from the old one. Both rows stay until
                                // later handling. The two updateWriteLock calls must surround this
                                // pair.
                                markUidPending(connection, entryHolder, dirKey);
                                insertEntryRow(connection, entryHolder, dirKey);
                                updateWriteLock(connection, entryHolder, xtn, 7);
                            }
                            break;

                        // A non-origin partition passes 4 for operation 4 and 5 for every other
                        // code reaching here. An origin partition deletes the row instead, without
                        // committing or writing a redo record.
                        default:
                            /*updateWriteLock is not done for backup space entry (originPartition == true) */
                            if (!originPartition)
                                updateWriteLock(connection, entryHolder, xtn,
                                        entryHolder.m_WriteLockOperation == 4 ? 4 : 5);
                            else
                                //we explicitly delete the entry from DB only for backup spaces
                                internalRemoveEntry(connection, entryHolder, false, null, false);

                            break;
                    }
                }
            }

            //write redo log records for entries
            if (fullReplicatableOperations != null) {
                // fullReplicatableOperations is indexed in step with entriesList, so it must be at
                // least entriesList.size() long.
                for (int i = 0; i < entriesList.size(); i++) {
                    pEntry = (PEntry) entriesList.get(i);
                    entryHolder = pEntry.m_EntryHolder;
                    if (entryHolder == null || !fullReplicatableOperations[i] || pEntry.m_EntryHolder.m_Deleted)
                        continue;

                    if (entryHolder.m_WriteLockOwner != null && entryHolder.m_WriteLockOwner.equals(xtn)) {

                        switch (entryHolder.m_WriteLockOperation) {
                            case 1:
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
                                // This branch never attaches the entry packet, whatever
                                // includeEntryPackets says.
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

            // The log position is written inside the same transaction as the rows and redo
            // records, so they commit together.
            if (replicatedPartitionMemberName != null)
                updateLogPosition(connection, replicatedPartitionMemberName, false);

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
    private void markUidPending(ValueHolder connection, EntryHolder entryHolder, DirectoryKey dirKey) throws SAException {
        // Transient entries have no row to rename.
        if (entryHolder.m_Transient)
            return;

        PreparedStatement update = null;
        ColumnInfo columnInfo;
        try {
            Connection con = ((ConnectionHolder) connection.extra).connection;
            // The class must already be registered, since typeName is read without a null check.
            columnInfo = (ColumnInfo) m_DirectoryHash.get(dirKey);

            StringBuffer stmt = new StringBuffer();

            stmt.append(" UPDATE ");
            stmt.append(columnInfo.typeName);
            stmt.append(" SET UID_STR  = ? ");
            stmt.append("WHERE UID_STR = ? ");

            update = con.prepareStatement(stmt.toString());

            StringBuffer newUid = new StringBuffer();
            newUid.append("#");
            newUid.append(entryHolder.m_UID);

            update.setString(1, newUid.toString());
            update.setString(2, entryHolder.m_UID);
            update.executeUpdate();

            // Nulled after closing so the finally block does not close it a second time.
            update.close();
            update = null;
        } catch (SQLException ex) {
            throw new SAException(ex);
        } finally {
            // Exceptions from close are ignored so the SAException from the update is the one that
            // propagates.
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
                            boolean commitImmediately, RedoConfirmation redoConfirmation, String replicatedPartitionMemberName, long generation) throws SAException {
        /** name and type of iSpace entry */
        String className = entryHolder.m_ClassName;

        /** Key for directory hashtable -(className, ENTRY) */
        DirectoryKey dirKey = new DirectoryKey(className, 1);

        try {
            // ensure directory exists. If not - create it and write class header
            // (we use here only a value holder - no need in schema)
            ensureClassDirectory(connection, entryHolder, dirKey, null);

            //do we have complex-columns
            boolean complexCols = false;
            if (complexColumns != null)
                complexCols = ((ColumnInfo) m_DirectoryHash.get(dirKey)).primaryKey;

            // Autocommit is switched off whenever a second write must be committed with the row
            // (redo record, last key processed, log position, or complex-column rows). A lone
            // insert commits by itself. The condition must stay identical to the one guarding
            // commit below.
            if (commitImmediately || redoConfirmation != null || complexCols || replicatedPartitionMemberName != null)
                applyAutoCommit(connection, false);
            else
                applyAutoCommit(connection, true);

            insertEntryRow(connection, entryHolder, dirKey);

            //save redo log in xtn
            if (commitImmediately)
                writeRedoLogRecord(connection, (byte) 0, 1
                        , entryHolder.m_UID, entryHolder.m_ClassName, generation
                        , includeEntryPackets ? entryHolder : null);

            if (redoConfirmation != null)
                setLastKeyProcessed(connection, redoConfirmation.m_SpaceMemberName, redoConfirmation.m_LastKeyProcessed, false);

            if (replicatedPartitionMemberName != null)
                updateLogPosition(connection, replicatedPartitionMemberName, false);

            // Same condition as the autocommit switch above, so commit is only called when
            // autocommit is off.
            if (commitImmediately || redoConfirmation != null || complexCols || replicatedPartitionMemberName != null)
                ((ConnectionHolder) connection.extra).connection.commit();
        } catch (SQLException e) {
            // Rolls back only if autocommit was off. If reading the autocommit state itself fails,
            // the original exception e is thrown instead.
            try {
                if (!((ConnectionHolder) connection.extra).connection.getAutoCommit()) {
                    rollback2(connection);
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
                              boolean[] commitableEntries, String replicatedPartitionMemberName)
            throws SAException {
        try {


            //ensure directory for all entries
            //(we use here only a value holder - no need in schema).
            for (int i = 0; i < entriesHolders.length; i++) {
                /** Key for directory hashtable -(className, ENTRY) */
                DirectoryKey dirKey = new DirectoryKey(entriesHolders[i].m_ClassName, 1);

                // Directories are ensured before autocommit is disabled, since
                // ensureClassDirectory commits its own work.
                ensureClassDirectory(connection, entriesHolders[i], dirKey, null);
            }

            //disable autocommit
            applyAutoCommit(connection, false);

            for (int i = 0; i < entriesHolders.length; i++) {
                EntryHolder entryHolder = entriesHolders[i];
                // Transient entries get no row, but they stay in the array for the redo pass
                // below.
                if (entryHolder.m_Transient)
                    continue;//we store only persistent objects

                Object[] fieldsValues = entryHolder.m_FieldsValues;
                String[] fieldsTypes = m_Engine.getTypeEntry(entryHolder.m_ClassName).m_FieldsTypes;

                /** Key for directory hashtable -(className, ENTRY) */
                DirectoryKey dirKey = new DirectoryKey(entryHolder.m_ClassName, 1);

                PreparedStatement stmt = null;
                ColumnInfo columnInfo = (ColumnInfo) m_DirectoryHash.get(dirKey);

                NameIndexKey nameIndexKey = new NameIndexKey(dirKey.name, dirKey.index);
                ensureStatementCache(connection, nameIndexKey);
                ClassStatements statementCache = (ClassStatements) ((ConnectionHolder) connection.extra).statementCaches.get(nameIndexKey);
                // The prepared insert is cached per connection and class, and reused for every
                // later insert of that class on this connection.
                if (statementCache.insertStatement != null) {
                    stmt = statementCache.insertStatement;
                } else {
                    String insertStmt = buildInsertSql(dirKey, entryHolder);

                    stmt = ((ConnectionHolder) connection.extra).connection.prepareStatement(insertStmt);
                    statementCache.insertStatement = stmt;
                }

                setEntryParameters(connection, stmt, entryHolder);

                if (entryHolder.m_FieldsValues != null) {
                    int tempIndex = 0;
                    int indexInTemplate = 0;

                    for (int j = 0; j < fieldsValues.length; j++) {
                        // Each field starts at the sum of the positions used by the fields before
                        // it, after the getEntryArgumentsNum leading parameters. With 5 leading
                        // parameters, field 0 goes to position 6 and uses 1. Field 1 then starts
                        // at 7; if it uses 3, complexIndex becomes 4 and the first complex column
                        // goes to position 10.
                        indexInTemplate += tempIndex;

                        tempIndex = setTypedParameter(stmt, fieldsValues[j],
                                indexInTemplate + m_constantStatements.getEntryArgumentsNum + 1, fieldsTypes[j]);
                    }

                    int complexIndex = indexInTemplate + tempIndex;

                    if (complexColumns != null && columnInfo.primaryKey) {
                        for (int index = 0; index < fieldsValues.length; index++) {
                            // Only complex attributes with an embedded column name take a
                            // parameter. Each takes the next position after the fields, in field
                            // order.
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

                                // A null field value, or a null result from newColumnValue, is
                                // bound as a VARCHAR null.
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


                // Runs only after the row has been inserted, once for each attribute index listed
                // in columnInfo.keys.
                if (complexColumns != null && columnInfo.primaryKey && columnInfo.keys != null) {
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
            if (commitableEntries != null) {
                // commitableEntries is indexed in step with entriesHolders, and transient entries
                // still get a redo record here when they are marked commitable.
                for (int i = 0; i < entriesHolders.length; i++)
                    if (commitableEntries[i])
                        writeRedoLogRecord(connection, (byte) 0, 1,
                                entriesHolders[i].m_UID, entriesHolders[i].m_ClassName, -1
                                , includeEntryPackets ? entriesHolders[i] : null);
            }

            if (replicatedPartitionMemberName != null)
                updateLogPosition(connection, replicatedPartitionMemberName, false);

            ((ConnectionHolder) connection.extra).connection.commit();
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("E N T R I E S   I N S E R T E D   S U C C E S S F U L L Y ! ");
            }
        } catch (SQLException ex) {
            try {
                if (!((ConnectionHolder) connection.extra).connection.getAutoCommit())
                    rollback2(connection);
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
                            EntryHolder entryHolder, boolean commitImmediately,
                            RedoConfirmation redoConfirmation, String replicatedPartitionMemberName) throws SAException {
        /** key for directory hashtable -(className, ENTRY) */
        DirectoryKey dirKey = new DirectoryKey(entryHolder.m_ClassName, 1);

        try {

            //do we have complex columns
            boolean complexCols = false;

            // No ensureClassDirectory here, so the class must already be in m_DirectoryHash or
            // this lookup yields null.
            if (complexColumns != null)
                complexCols = ((ColumnInfo) m_DirectoryHash.get(dirKey)).primaryKey;

            if (commitImmediately || redoConfirmation != null || complexCols || replicatedPartitionMemberName != null)
                applyAutoCommit(connection, false);
            else
                applyAutoCommit(connection, true);

            updateEntryRow(connection, entryHolder, dirKey);

            //save redo log in xtn
            if (commitImmediately) {
                writeRedoLogRecord(connection, (byte) 3, 1,
                        entryHolder.m_UID, entryHolder.m_ClassName, -1
                        , includeEntryPackets ? entryHolder : null);
            }

            if (redoConfirmation != null)
                setLastKeyProcessed(connection, redoConfirmation.m_SpaceMemberName, redoConfirmation.m_LastKeyProcessed, false);

            if (replicatedPartitionMemberName != null)
                updateLogPosition(connection, replicatedPartitionMemberName, false);

            if (commitImmediately || redoConfirmation != null || complexCols || replicatedPartitionMemberName != null)
                ((ConnectionHolder) connection.extra).connection.commit();

        } catch (SQLException e) {
            try {
                if (!((ConnectionHolder) connection.extra).connection.getAutoCommit()) {
                    rollback2(connection);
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
        ConnectionHolder connHolder = ((ConnectionHolder) connection.extra);
        // The statement cache is per connection. The shared Vector lets the statements be found by
        // class name across connections.
        if (!connHolder.statementCaches.containsKey(nameIndexKey)) {
            ClassStatements cs = new ClassStatements();
            connHolder.statementCaches.put(nameIndexKey, cs);
            // The per-connection ClassStatements is also added to the shared Vector for its class
            // name. The lock only guards creating the Vector, so two threads cannot each put a new
            // one and lose the other's entries.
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
    private void ensureClassDirectory(ValueHolder connection, EntryHolder entryHolder, DirectoryKey dirKey, ColumnInfo columnInfo)
            throws SQLException, SAException {
        String className = entryHolder.m_ClassName;
        TemplateHolder template = null;

        if (entryHolder instanceof TemplateHolder) {
            template = (TemplateHolder) entryHolder;
            // Null notify templates with operation 6 are all registered under the single shared
            // class name from m_constantStatements.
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

                // Autocommit is off so the class number allocation and the directory record commit
                // together.
                applyAutoCommit(connection, false);
                //register class NAME if not registered
                if (!m_serialClassName.containsKey(className)) {
                    synchronized (m_serialClassName) {
                        //check again
                        if (!m_serialClassName.containsKey(className)) {
                            //register serial number in memory
                            int serial;

                            // The shared null-notify class always gets its fixed number and never
                            // allocates a new one.
                            if (className.equals(m_constantStatements.classNameOfNotifyNullTemplates))
                                serial = m_constantStatements.classNumberOfNotifyNullTemplates;
                            else //allocate a NEW number for this class
                                serial = allocateClassNumber(connection, className);

                            // Both maps are filled together: name to number and number to name.
                            Integer cNumObj = _Integer.valueOf(serial);
                            m_serialClassName.put(className, cNumObj);
                            m_serialClassNumber.put(cNumObj, className);
                        }
                    }
                }


                // For null templates the ColumnInfo given by the caller is written as is.
                if (template == null || !template.m_IsNull)
                    columnInfo = createColumnInfo(connection, entryHolder, dirKey);

                //write directory record
                writeDirectoryRecord(connection, columnInfo, 1);

                ((ConnectionHolder) connection.extra).connection.commit();

                // The directory entry is published only after the commit, so the unlocked
                // containsKey check above succeeds only once the record is in the database.
                m_DirectoryHash.put(dirKey, columnInfo);
            }
        }
    }

    /**
     * @see IStorageAdapter#removeEntry(ValueHolder, EntryHolder, boolean,
     * RedoConfirmation, String, boolean)
     */
    public void removeEntry(ValueHolder connection,
                            EntryHolder entryHolder, boolean commitImmediately,
                            RedoConfirmation redoConfirmation, String replicatedPartitionMemberName, boolean isTakeOp) throws SAException {
        try {
            //do we have complex columns
            boolean complexCols = false;

            if (complexColumns != null) {
                DirectoryKey dirKey = new DirectoryKey(entryHolder.m_ClassName, 1);
                // The class must already be registered in m_DirectoryHash.
                complexCols = ((ColumnInfo) m_DirectoryHash.get(dirKey)).primaryKey;
            }

            if (commitImmediately || redoConfirmation != null || complexCols || replicatedPartitionMemberName != null)
                applyAutoCommit(connection, false);
            else
                applyAutoCommit(connection, true);

            internalRemoveEntry(connection, entryHolder, commitImmediately, redoConfirmation, isTakeOp);

            if (replicatedPartitionMemberName != null)
                updateLogPosition(connection, replicatedPartitionMemberName, false);

            if (commitImmediately || redoConfirmation != null || complexCols || replicatedPartitionMemberName != null)
                ((ConnectionHolder) connection.extra).connection.commit();
        } catch (SQLException e) {
            throw new SAException("Failed removing entry " + entryHolder.m_UID, e);
        }
    }

    public void internalRemoveEntry(ValueHolder connection,
                                    EntryHolder entryHolder, boolean commitImmediately,
                                    RedoConfirmation redoConfirmation, boolean isTakeOp) throws SAException {
        String UID = entryHolder.m_UID;

        PreparedStatement statementDelete = null;
        try {
            /** Key for directory hashtable -(className, ENTRY) */
            DirectoryKey dirKey = new DirectoryKey(entryHolder.m_ClassName, 1);
            ColumnInfo columnInfo = (ColumnInfo) m_DirectoryHash.get(dirKey);
            String tblName = columnInfo.typeName;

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
            // Take and non-take removals write different operation codes into the redo record.
            operation = isTakeOp ? 5 : 1;

            // A redo record is written only if a row was actually deleted, or the entry is
            // transient. A persistent entry with no row produces none.
            if (commitImmediately && (resultDel > 0 || entryHolder.m_Transient)) {
                writeRedoLogRecord(connection, (byte) operation, 1, entryHolder.m_UID, entryHolder.m_ClassName, -1);
            }
            if (redoConfirmation != null)
                setLastKeyProcessed(connection, redoConfirmation.m_SpaceMemberName, redoConfirmation.m_LastKeyProcessed, false);

            // Complex-column values are deleted after the entry row, once for each attribute index
            // in columnInfo.keys.
            if (!entryHolder.m_Transient && complexColumns != null && columnInfo.primaryKey && columnInfo.keys != null) {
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
                               TemplateHolder template, boolean commitImmediately,
                               RedoConfirmation redoConfirmation, String replicatedPartitionMemberName) throws SAException {
        /** name and type of iSpace entry */
        String className = "";

        String[] classTypes = null;

        /** value holders of the entry */
        Object[] fieldsValues = template.m_FieldsValues;

        //get class types of entryPacket if this is not notify_null template
        if (!template.m_IsNull) {
            classTypes = m_Engine.getTypeEntry(template.m_ClassName).m_FieldsTypes;
        }


        /** Key for directory hashtable -(className, ENTRY) */
        DirectoryKey dirKey = new DirectoryKey();

        PreparedStatement stmt = null;
        try {

            // handle notify templates with null template
            if (template.m_IsNull) {
                // The null template's ColumnInfo is built here. length holds the fixed class
                // number, and no field columns are allowed.
                dirKey.name = m_constantStatements.classNameOfNotifyNullTemplates;
                dirKey.index = 5;
                className = m_constantStatements.classNameOfNotifyNullTemplates;
                ColumnInfo columnInfo = new ColumnInfo();
                columnInfo.className = className;
                columnInfo.length = m_constantStatements.classNumberOfNotifyNullTemplates;
                columnInfo.allowedValues = new String[0]; //fields are not stored
                columnInfo.sqlType = dirKey.index;
                columnInfo.typeName = m_Prefix + className;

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

            // Unlike entries, templates do not consider complex columns when choosing autocommit.
            if (commitImmediately || redoConfirmation != null || replicatedPartitionMemberName != null)
                applyAutoCommit(connection, false);
            else
                applyAutoCommit(connection, true);

            if (template.m_IsNull) {
                if (!template.m_Transient)
                    insertNullNotifyTemplate(connection, template);

                if (commitImmediately) {
                    // Null templates are logged with no class name and with their notify type.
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
                    // dirKey.index is always 3 in this branch because it is set above, so stmt is
                    // always assigned before use.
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

                    setTemplateParameters(stmt, template);

                    // Field parameters are bound only when the class has allowed columns. They
                    // start after getNotifyTemplateArgumentsNum leading parameters.
                    if (classColumnInfo.allowedValues.length > 0) {
                        for (int i = 0; i < fieldsValues.length; i++) {

                            indexInTemplate += tempIndex;

                            tempIndex = setTypedParameter(stmt, fieldsValues[i],
                                    indexInTemplate + (m_constantStatements.getNotifyTemplateArgumentsNum + 1),
                                    classTypes[i]);
                        }
                    }
                    stmt.executeUpdate();
                }
                // The redo record is written even for a transient template that got no row.
                if (commitImmediately) {
                    writeRedoLogRecord(connection, (byte) 0, 3,
                            template.m_UID, template.m_ClassName, -1
                            , null, template.m_NotifyType);
                }

                if (redoConfirmation != null)
                    setLastKeyProcessed(connection, redoConfirmation.m_SpaceMemberName, redoConfirmation.m_LastKeyProcessed, false);

            }

            if (replicatedPartitionMemberName != null)
                updateLogPosition(connection, replicatedPartitionMemberName, false);

            if (commitImmediately || redoConfirmation != null || replicatedPartitionMemberName != null)
                ((ConnectionHolder) connection.extra).connection.commit();
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("T E M P L A T E   I N S E R T E D    S U C C E S S F U L L Y  ! ");
            }
        } catch (SQLException e) {
            throw new SAException(e);
        }
    }

}
