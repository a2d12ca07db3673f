package com.torvelio.jdbc;

import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.client.BasicTypeInfo;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.jdbc.parser.ExpNode;
import com.torvelio.jdbc.parser.RowNumNode;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import net.jini.core.entry.Entry;
import net.jini.core.transaction.Transaction;

/**
 * Shared state for parsed DML statements: selected columns, WHERE tree, prepared values and table
 * aliases. Collections stay null until first used, so getters may return null.
 */
public abstract class AbstractDMLQuery implements Query, Cloneable {

    /** The catalog table: one row per class the space holds, the class name in TABLE_NAME. */
    public static final String SYSTABLES = "SYSTABLES";

    private SocketSession session = null;
    public String tableName;
    public ArrayList queryColumns = null;
    public ExpNode expTree = null;
    public HashMap fullRead = null;
    public boolean isPrepared = false;
    public Object[] preparedValues = null;
    public boolean isJoined = false;
    /**
     * Key - table name, value - table type info.
     */
    public Hashtable tableInfos = null;

    public final Vector noExecutedNodes = new Vector();
    public RowNumNode rownum = null;
    //key - field name, value - field value
    public TreeMap valueMap = null;
    /**
     * Is query prepared (as template has been already created).
     */
    private boolean templatePrepared = false;
    public HashMap tables = null;
    /* report to client about update query */
    public boolean _isNotifyQuery = false;
    public boolean _convertResultToArray = true;
    /** Read modifiers of the space reads this query makes. */
    private int readModifier = 0;

    public void setPrepared(boolean isPrepared) {
        this.isPrepared = isPrepared;
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    public ArrayList getQueryColumns() {
        return queryColumns;
    }

    /**
     * True only if every name in tableCols appears in queryColumns, matched with equals(). An
     * empty tableCols gives false, and queryColumns must be set whenever tableCols is non-empty.
     */
    public boolean checkQueryColumns(ArrayList tableCols) {
        boolean colExists = false;
        for (int i = 0; i < tableCols.size(); i++) {
            colExists = false;
            for (int j = 0; j < queryColumns.size(); j++) {
                if (tableCols.get(i).equals(queryColumns.get(j))) {
                    colExists = true;
                    break;
                }
            }
            if (colExists == false)
                return colExists;
        }

        return colExists;
    }

    public void addColumn(String colName) {
        if (queryColumns == null) queryColumns = new ArrayList();
        queryColumns.add(colName);
    }


    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setExpTree(ExpNode expTree) {
        this.expTree = expTree;
    }

    public ExpNode getExpTree() {
        return expTree;
    }

    /**
     * Returns null both when nothing was stored for this uid and when no full read was stored at
     * all.
     */
    public ExternalEntrySet getFullRead(String uid) {
        if (fullRead == null) return null;
        return (ExternalEntrySet) fullRead.get(uid);
    }

    public void setFullRead(String uid, ExternalEntrySet entries) {
        if (fullRead == null) fullRead = new HashMap();
        fullRead.put(uid, entries);
    }

    public boolean isJoined() {
        return isJoined;
    }

    abstract public Object clone();

    public void setRownum(RowNumNode rownum) {
        this.rownum = rownum;
    }

    public Object[] getPreparedValues() {
        return preparedValues;
    }

    public void setPreparedValues(Object[] preparedValues) {
        this.preparedValues = preparedValues;
    }

    public SocketSession getSession() {
        return session;
    }

    public void setSession(SocketSession session) {
        this.session = session;
    }

    public Hashtable getTableInfos() {
        return tableInfos;
    }

    public void setTableInfos(Hashtable tableInfos) {
        this.tableInfos = tableInfos;
    }

    /**
     * Does nothing when recValues is null. QueryColumns must not be longer than recValues. Null
     * values are left out of valueMap, but preparedValues ends up as the caller's own array, so
     * later changes to it show through.
     */
    public void setTemplatePreparedValues(String[] QueryColumns, Object[] recValues) {
        if (recValues == null)
            return;
        valueMap = new TreeMap();

        preparedValues = new Object[recValues.length];
        templatePrepared = true;
        if (QueryColumns != null)
            for (int i = 0; i < QueryColumns.length; i++) {
                if (recValues[i] != null)
                    valueMap.put(QueryColumns[i], recValues[i]);
            }
        preparedValues = recValues;
    }

    public boolean isTemplatePrepared() {
        return templatePrepared;
    }

    /**
     * Without an alias the table is stored under its own name, so getTableByAlias also works with
     * the plain table name.
     */
    public void addTableWithAlias(String tableName, String tableAlias) {
        if (tables == null)
            tables = new HashMap();

        if (tableAlias == null)
            tables.put(tableName, tableName);
        else
            tables.put(tableAlias, tableName);
    }

    /**
     * An unknown alias is retried in lower case when the parser is case-insensitive, and that
     * retry can still give null. When the parser is case-sensitive the alias itself is returned,
     * so "T1" with no entry gives "T1".
     */
    public String getTableByAlias(String tableAlias) {
        if (tables == null)
            tables = new HashMap();

        String tableName = (String) tables.get(tableAlias);
        if (tableName == null && !QPConstants.PARSER_CASE_SENSETIVITY)
            tableName = (String) tables.get(tableAlias.toLowerCase());
        else if (tableName == null)
            tableName = tableAlias;

        return tableName;
    }

    public boolean isNotifyQuery() {
        return _isNotifyQuery;
    }

    public void setNotifyQuery(boolean isQueryUpdate) {
        _isNotifyQuery = isQueryUpdate;
    }

    public boolean isConvertResultToArray() {
        return _convertResultToArray;
    }

    public void setConvertResultToArray(boolean isConvert) {
        _convertResultToArray = isConvert;
    }

    public int getReadModifier() {
        return readModifier;
    }

    public void setReadModifier(int readModifier) {
        this.readModifier = readModifier;
    }

    /**
     * Build-only queries read nothing: the template the conditions make is returned instead of
     * the entries it matches, as for notify.
     */
    public void setBuildOnly(boolean buildOnly) {
        setNotifyQuery(buildOnly);
    }

    public boolean isBuildOnly() {
        return isNotifyQuery();
    }

    /**
     * Reads the entries matching the template with this query's read modifiers.
     */
    public ExternalEntrySet readTemplate(ExternalEntry template, IJSpace space, Transaction txn)
            throws SQLException {
        try {
            Entry[] entries = readModifier != 0 ?
                    space.readMultiple(template, txn, Integer.MAX_VALUE, readModifier) :
                    space.readMultiple(template, txn, Integer.MAX_VALUE);
            return new ExternalEntrySet(entries);
        } catch (Exception e) {
            SQLException se = new SQLException("Invalid data: " + e.getMessage(), "GSP", -111);
            se.initCause(e);
            throw se;
        }
    }

    /**
     * Puts the '?' values (or, for a template query, the template's field values) into the
     * condition tree.
     */
    protected void prepareExpTree() throws SQLException {
        if (expTree == null)
            return;
        if (templatePrepared)
            expTree.prepareTemplateValues(valueMap, null);
        else if (preparedValues != null)
            expTree.prepareValues(preparedValues);
    }

    /**
     * Reads the rows the WHERE clause selects from the given tables (all rows without a WHERE
     * clause; the cross product when several tables are listed), then keeps the ROWNUM range.
     * For a build-only query the result holds the template instead.
     */
    protected ExternalEntrySet readRows(String[] tables, IJSpace space, Transaction txn) throws SQLException {
        noExecutedNodes.clear();
        fullRead = null;
        isJoined = tables.length > 1;
        prepareExpTree();
        ExternalEntrySet rows;
        if (expTree != null)
            rows = expTree.executeRead(tables, space, txn, this);
        else if (isNotifyQuery()) {
            rows = new ExternalEntrySet();
            rows.add(ExternalEntryPool.getExternalEntry(tables[0], null, null));
        } else if (tables.length == 1 && SYSTABLES.equals(tables[0]))
            rows = readSysTables(space);
        else if (tables.length == 1)
            rows = readTemplate(ExternalEntryPool.getExternalEntry(tables[0], null, null), space, txn);
        else {
            ExternalEntrySet[] all = new ExternalEntrySet[tables.length];
            for (int i = 0; i < tables.length; i++)
                all[i] = readTemplate(ExternalEntryPool.getExternalEntry(tables[i], null, null), space, txn);
            rows = new ExternalEntrySet();
            crossProduct(all, 0, new ExternalEntry[tables.length], rows);
        }
        if (rownum != null && !isNotifyQuery()) {
            int row = 0;
            for (Iterator it = rows.iterator(); it.hasNext();) {
                it.next();
                if (!rownum.isInRange(++row))
                    it.remove();
            }
        }
        return rows;
    }

    /**
     * The rows of SYSTABLES: the classes the space's runtime info lists.
     */
    private static ExternalEntrySet readSysTables(IJSpace space) throws SQLException {
        List names;
        try {
            names = ((IRemoteJSpaceAdmin) space.getAdmin()).getRuntimeInfo().m_ClassNames;
        } catch (RemoteException e) {
            throw remoteFailure(e);
        }
        ExternalEntrySet rows = new ExternalEntrySet();
        for (Iterator it = names.iterator(); it.hasNext();)
            rows.add(new ExternalEntry(SYSTABLES, new Object[]{it.next()}, new String[]{"TABLE_NAME"}));
        return rows;
    }

    /** A failure to reach the space, as the SQL engine reports it (-106). */
    private static SQLException remoteFailure(RemoteException e) {
        SQLException se = new SQLException("RemoteException occurred\n" + e.getMessage(), "GSP", -106);
        se.initCause(e);
        return se;
    }

    private static void crossProduct(ExternalEntrySet[] all, int table, ExternalEntry[] row, ExternalEntrySet result) {
        if (table == all.length) {
            result.add(new JoinedEntry(row.clone()));
            return;
        }
        for (Iterator it = all[table].iterator(); it.hasNext();) {
            row[table] = (ExternalEntry) it.next();
            crossProduct(all, table + 1, row, result);
        }
    }

    /**
     * Caches the type info of table in tableInfos, reading it from the space when missing.
     * Throws -102 when the space has no such class.
     */
    public static BasicTypeInfo loadTableInfo(IJSpace space, Hashtable tableInfos, String table) throws SQLException {
        BasicTypeInfo info = (BasicTypeInfo) tableInfos.get(table);
        if (info != null)
            return info;
        try {
            info = SQLUtil.getClassTypeInfo(space, table);
        } catch (RemoteException e) {
            throw remoteFailure(e);
        }
        if (info == null)
            throw new SQLException("Table [" + table + "] does not exist", "GSP", -102);
        tableInfos.put(table, info);
        return info;
    }

    /**
     * Position of the field in the entry, matched exactly or else ignoring case; -1 if absent.
     */
    public static int fieldIndex(String[] names, String name) {
        if (names == null || name == null)
            return -1;
        for (int i = 0; i < names.length; i++)
            if (name.equals(names[i]))
                return i;
        for (int i = 0; i < names.length; i++)
            if (name.equalsIgnoreCase(names[i]))
                return i;
        return -1;
    }

    /**
     * Copies this query's state into a fresh query of the same kind, for clone(). The copy gets
     * its own column and table lists and the condition tree as ExpNode.clone gives it; full reads
     * and deferred nodes start empty.
     */
    protected void copyStateTo(AbstractDMLQuery copy) {
        copy.session = session;
        copy.tableName = tableName;
        if (queryColumns != null)
            copy.queryColumns = new ArrayList(queryColumns);
        if (expTree != null)
            copy.expTree = (ExpNode) expTree.clone();
        copy.isPrepared = isPrepared;
        copy.preparedValues = preparedValues;
        copy.isJoined = isJoined;
        copy.tableInfos = tableInfos;
        copy.rownum = rownum;
        copy.valueMap = valueMap;
        copy.templatePrepared = templatePrepared;
        if (tables != null)
            copy.tables = new HashMap(tables);
        copy._isNotifyQuery = _isNotifyQuery;
        copy._convertResultToArray = _convertResultToArray;
        copy.readModifier = readModifier;
    }
}
