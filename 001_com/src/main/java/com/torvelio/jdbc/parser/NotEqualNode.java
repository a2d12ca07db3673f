/*
 * Handles a column-not-equal-value condition of a SQL query over the space. executeRead reads
 * through getJoinedSet for joined queries, and otherwise builds a one-field template with
 * innerRead. fillValues puts the condition's cast value and match code into maps keyed by column
 * name, which the query's other conditions also fill. When a column already holds a condition,
 * this node is queued in query.noExecutedNodes instead. isValidCompare and notValidRange test
 * single values against the literal.
 */
package com.torvelio.jdbc.parser;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.BasicTypeInfo;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.jdbc.AbstractDMLQuery;
import com.torvelio.jdbc.ExternalEntryPool;
import com.torvelio.jdbc.ExternalEntrySet;
import com.torvelio.jdbc.SQLUtil;

import java.sql.SQLException;
import java.util.HashMap;

import net.jini.core.transaction.Transaction;

/**
 * column &lt;&gt; value and column != value; match code 1 (not equal), or 7 (not null) when the value
 * is null.
 */
public class NotEqualNode extends ExpNode {

    public NotEqualNode() {
    }

    public NotEqualNode(ExpNode left, ExpNode right) {
        super(left, right);
    }

    public ExternalEntrySet executeRead(String[] tableNames, IJSpace space,
                                        Transaction tr, AbstractDMLQuery query) throws SQLException {
        if (query.isJoined())
            return getJoinedSet(tableNames, space, tr, query);
        return innerRead(tableNames[0], space, tr, query);
    }

    /**
     * True only when both values are present and compareTo is non-zero: 3 against 5 gives true, 5
     * against 5 gives false. A null on either side counts as no match, and types that cannot be
     * compared throw ClassCastException.
     */
    public boolean isValidCompare(Comparable c, Object other) throws ClassCastException {
        if (c == null || other == null) return false;
        return c.compareTo(other) != 0;
    }

    /**
     * Out of range when the two values are equal. A null left value returns false.
     */
    public boolean notValidRange(Comparable left, Object right) throws ClassCastException {
        if (left == null) return false;
        // A null right value is also never out of range, so null on either side returns false.
        if (right == null) return false;
        return left.compareTo(right) == 0;
    }

    public void fillValues(HashMap columnsValues, HashMap matchcodes, HashMap rangesValues,
                           AbstractDMLQuery query, String tableName) throws SQLException {
        ColumnNode column = (ColumnNode) getLeftChild();
        LiteralNode value = (LiteralNode) getRightChild();
        Object oldvalue = columnsValues.get(column.getName());
        BasicTypeInfo bti = (BasicTypeInfo) query.getTableInfos().get(tableName);
        // The literal is cast to the column's type taken from the table's BasicTypeInfo, so it
        // compares with field values of that type.
        Object valueCasted = SQLUtil.cast(bti, column.getName(), value.getValue());
        if (oldvalue == null) {
            oldvalue = columnsValues.put(column.getName(), valueCasted);
            // The code comes from the uncast literal: "col <> 5" stores 1, while "col <> NULL"
            // stores 7.
            matchcodes.put(column.getName(), new Short(value.getValue() != null ? (short) 1 : (short) 7));
            if (oldvalue != null)
                throw new SQLException("Can't set same value more than once", "GSP", -115);
        } else {
            // The column already holds a condition: this one filters the result instead.
            value.setValue(valueCasted);
            query.noExecutedNodes.add(this);
        }
    }

    public boolean executeByParent() {
        return true;
    }

    public ExternalEntrySet innerRead(String tableName, IJSpace space,
                                      Transaction tr, AbstractDMLQuery query) throws SQLException {
        // The value array and the name array pair the column with its literal at index 0, giving a
        // template with this one field set.
        Object fieldsValues[] = {((LiteralNode) getRightChild()).getValue()};
        String names[] = {((ColumnNode) getLeftChild()).getName()};
        BasicTypeInfo bti = (BasicTypeInfo) query.getTableInfos().get(tableName);
        fieldsValues[0] = SQLUtil.cast(bti, names[0], fieldsValues[0]);
        ExternalEntry ee = ExternalEntryPool.getExternalEntry(tableName, fieldsValues, names);
        // The code is taken from the cast value held in the template: a non-null value gives 1 and
        // a null gives 7.
        ee.setExtendedMatchCodes(new short[]{ee.m_FieldsValues[0] != null ? (short) 1 : (short) 7});
        return readByTemplate(ee, space, tr, query);
    }
}
