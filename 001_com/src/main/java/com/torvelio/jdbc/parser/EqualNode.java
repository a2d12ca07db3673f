/*
 * Handles a column = literal condition, with a ColumnNode on the left and a LiteralNode on the
 * right. On its own, innerRead reads matching entries through a one-field template, with the
 * literal cast to the column's type. Inside an AND, fillValues adds the same column, value and
 * match code to shared maps for one combined template. Joined queries go through getJoinedSet
 * instead. isValidCompare and notValidRange supply its equality and inequality tests on single
 * values.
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

public class EqualNode extends ExpNode {
	
    public EqualNode(){
	}

	public EqualNode(ExpNode left, ExpNode right){
		super(left, right);
	}
	
	public ExternalEntrySet executeRead(String[] tableNames, IJSpace space,
                                        Transaction tr, AbstractDMLQuery query) throws SQLException {
        if (query.isJoined()) {
            return getJoinedSet(tableNames, space, tr, query);
        }

        return innerRead(tableNames[0], space, tr, query);
	}

    public boolean isValidCompare(Comparable c, Object other)throws ClassCastException{
        // A null on either side never counts as equal; 5 against 5 gives true, 5 against 7 false.
        // compareTo may throw ClassCastException for mismatched types.
        if (c == null || other == null) return false;
        return (c.compareTo(other) == 0);
    }
    
    public boolean notValidRange(Comparable left, Object right)throws ClassCastException{
        // A null left value counts as in range; otherwise any nonzero compareTo, such as 5 against
        // 7, marks it out of range.
        if (left == null) return false;
        return (left.compareTo(right) == 0) ? false : true;
    }

    /**
     * Only the first value given for a column is kept; a later one leaves the maps untouched and
     * filters the result instead (query.noExecutedNodes). The
     * match code is 0 for a non-null literal and 6 for a null literal, and it is decided from the
     * uncast literal.
     */
    public void fillValues(HashMap columnsValues, HashMap matchcodes, HashMap rangesValues,
            AbstractDMLQuery query, String tableName) throws SQLException {
        ColumnNode column = (ColumnNode)getLeftChild();
        LiteralNode value = (LiteralNode)getRightChild();
        Object oldvalue = columnsValues.get(column.getName());
        BasicTypeInfo bti = (BasicTypeInfo)query.getTableInfos().get(tableName);
        Object valueCasted = SQLUtil.cast(bti, column.getName(), value.getValue());
        // A column already mapped to a null value counts as unset here, so a later value replaces
        // it and its match code.
        if (oldvalue == null){
            oldvalue = columnsValues.put(column.getName(), valueCasted);
            if (value.getValue() != null)
                matchcodes.put(column.getName(), new Short((short)0));
            else
                matchcodes.put(column.getName(), new Short((short)6));
            
            if (oldvalue != null)
                throw new SQLException("Can't set same value more than once", "GSP", -115);
        } else {
            // The literal is replaced in place by its cast value, so the queued node filters with
            // the column's type.
            value.setValue(valueCasted);
            query.noExecutedNodes.add(this);
        }
    }

    @Override
    public boolean executeByParent() {
        // An equality can always fold into a parent AND's template.
        return true;
    }

    @Override
    public ExternalEntrySet innerRead(String tableName, IJSpace space,
                                      Transaction tr, AbstractDMLQuery query) throws SQLException {
        Object fieldsValues[] = {((LiteralNode)getRightChild()).getValue()};
        String names[] = {((ColumnNode)getLeftChild()).getName()};
        
        BasicTypeInfo bti = (BasicTypeInfo)query.getTableInfos().get(tableName);
        fieldsValues[0] = SQLUtil.cast(bti, names[0], fieldsValues[0]);
        ExternalEntry ee = ExternalEntryPool.getExternalEntry(tableName, fieldsValues, names);
        // Unlike fillValues, the match code here follows the cast value, so a literal that casts
        // to null also gets code 6.
        if (ee.m_FieldsValues[0] != null)
            ee.setExtendedMatchCodes(new short []{(short) 0});
        else
            ee.setExtendedMatchCodes(new short []{(short) 6});
        
        return readByTemplate(ee, space, tr, query);
    }

}
