package com.torvelio.jdbc;

import com.torvelio.jdbc.parser.ExpNode;
import com.torvelio.jdbc.parser.RowNumNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Shared state for parsed DML statements: selected columns, WHERE tree, prepared values and table
 * aliases. Collections stay null until first used, so getters may return null.
 */
public abstract class AbstractDMLQuery implements Query, Cloneable {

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
}
