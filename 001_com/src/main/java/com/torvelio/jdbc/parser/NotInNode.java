/*
 * Evaluates NOT IN in memory. With a subquery it first runs that subquery on the space and keeps
 * the first column of every returned row as the value set, replacing the stored list. The values
 * are cast to the column's type, the whole class is read through readAllClass, and each entry is
 * dropped when its field is null or found in the cast set. Notify queries and queries on more than
 * one table are rejected before anything is read.
 */
package com.torvelio.jdbc.parser;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.BasicTypeInfo;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.jdbc.AbstractDMLQuery;
import com.torvelio.jdbc.ExternalEntrySet;
import com.torvelio.jdbc.ResponsePacket;
import com.torvelio.jdbc.ResultEntry;
import com.torvelio.jdbc.SQLUtil;
import com.torvelio.jdbc.SelectQuery;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;

import net.jini.core.transaction.Transaction;

/**
 * column NOT IN (values) or NOT IN (subquery). The whole class is read and the entries whose
 * field holds one of the values are removed; entries with a null field are removed too.
 */
public class NotInNode extends InNode
{
    public ExternalEntrySet executeRead(String []tableNames, IJSpace jspace,
    									Transaction txn,AbstractDMLQuery query)
    	throws SQLException{
    	if (query.isNotifyQuery() )
    		throw new SQLException("Notify SQLQuery doesn't support 'not in'.");
    	if (tableNames.length > 1)
    		throw new SQLException("Join SQLQuery doesn't support 'not in'.");

    	// The subquery is validated before it runs, and it receives the outer statement's prepared
    	// values so its '?' placeholders are filled from the same parameters.
    	if (getQuery() != null){
    		getQuery().validateQuery(jspace, query.getTableInfos());
    		getQuery().setPreparedValues(query.getPreparedValues());
    		ResponsePacket responsePacket = getQuery().executeOnSpace(jspace,txn,query.getTableInfos());
	    	// An error reported by the subquery is rethrown as it is, so the outer read fails with
	    	// the subquery's exception.
	    	if (responsePacket.getException() != null)
	    		throw responsePacket.getException();
	    	ResultEntry resEntry = responsePacket.getResultEntry();
	    	HashSet values = new HashSet();
	    	// Rows are numbered from 1 to getRowNumber inclusive; only column 0 of each row is
	    	// kept, and duplicate values collapse in the HashSet.
	    	for (int i=1;i <= resEntry.getRowNumber();i++)
	    		values.add((resEntry.getFieldValues(i))[0]);
	    	this.setValuesList(values);
    	}

    	String tableName = tableNames[0];
    	String fieldName = ((ColumnNode)getLeftChild()).getName();
    	BasicTypeInfo bti = (BasicTypeInfo)query.getTableInfos().get(tableName);
    	HashSet casted = new HashSet();
    	// Casting gives the set values of the field's type, because contains relies on equals and
    	// hashCode, which differ between types.
    	for (Iterator iter = getValuesList().iterator(); iter.hasNext();)
    		casted.add(SQLUtil.cast(bti, fieldName, iter.next()));

    	ExternalEntrySet resultSet = readAllClass(tableName, jspace, txn, query);
    	for (Iterator iter = resultSet.iterator(); iter.hasNext();) {
    		ExternalEntry entry = (ExternalEntry) iter.next();
    		Object value = null;
    		// The first field with the column's name gives the value; an entry without that column
    		// keeps null and is dropped.
    		for (int i = 0; i < entry.m_FieldsNames.length; i++)
    			if (entry.m_FieldsNames[i].equals(fieldName)) {
    				value = entry.m_FieldsValues[i];
    				break;
    			}
    		if (value == null || casted.contains(value))
    			iter.remove();
    	}
    	return resultSet;
    }

	/**
	 * As for InNode, the right child is not copied and without a subquery the clone shares the
	 * values set.
	 */
	public Object clone() {
		// The new node gets no right child.
		NotInNode nd = new NotInNode();
		nd.leftChild = (ExpNode)leftChild.clone();
		if (getQuery() != null)
			nd.setQuery((SelectQuery)getQuery().clone());
		else
			nd.setValuesList((HashSet)getValuesList());
		return nd;
	}
}
