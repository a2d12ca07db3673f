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

public class LTNode extends ExpNode
{
    public LTNode(){

    }
    
	public LTNode(ExpNode leftChild, ExpNode rightChild) {
        super(leftChild,rightChild);
    }
    
	/**
     * Returns the result set according to the Condition associated with this 'node'
     * 
     * @param className - table classname
     * @param jspace - space object
     * @param txn - transaction
     * @param query - the executed query
     * @return the result set
     * @exception SQLException if execution failed
     */
	public ExternalEntrySet executeRead(String []className, IJSpace jspace,Transaction txn,AbstractDMLQuery query) throws SQLException{
		// A joined query goes through getJoinedSet; otherwise only the first table name is read.
		if (query.isJoined())
			return getJoinedSet(className, jspace, txn, query);
		return innerRead(className[0], jspace, txn, query);
	}
	
	
	public boolean isValidCompare(Comparable a,Object b)
	throws ClassCastException{
		// A null on either side never matches.
		if (a == null || b == null)
			return false;
		
		return a.compareTo(b) < 0;
	}
	/**
	 * Strict 'less than' is out of range when a <= b: notValidRange(5, 5) is true, while
	 * isValidCompare(5, 5) is false.
	 */
	public boolean notValidRange(Comparable a,Object b)
	throws ClassCastException{
		if (a == null)
			return false;
		
		return a.compareTo(b) <= 0;
	}
	
	public void fillValues(HashMap values, HashMap codes, HashMap eType,
			 			   AbstractDMLQuery query, String tableName )
	throws SQLException{
		
		ColumnNode leftNode = (ColumnNode)getLeftChild();
		LiteralNode rightNode = (LiteralNode)getRightChild();
        // Only the first condition seen on a column is stored; a later one on the same column
        // leaves values and codes unchanged and filters the result instead (noExecutedNodes).
        Object prevValue = values.get(leftNode.getName()), currValue;
		currValue = SQLUtil.cast((BasicTypeInfo)query.getTableInfos().get(tableName), leftNode.getName(), rightNode.getValue());
		if (prevValue == null){
			prevValue = values.put(leftNode.getName(),currValue);
			// match code 4: less than
			codes.put(leftNode.getName(),new Short((short) 4));
			if (prevValue != null)
				throw new SQLException("Can't set same value more than once","GSP",-115);
		} else {
			rightNode.setValue(currValue);
			query.noExecutedNodes.add(this);
		}
	}
	
	public boolean executeByParent(){
		return true;
	}

	public ExternalEntrySet innerRead(String className, IJSpace jspace,Transaction txn,AbstractDMLQuery query) throws SQLException {
		Object[] values = {((LiteralNode)getRightChild()).getValue()};
        String []fieldNames = {((ColumnNode)getLeftChild()).getName()};
        // The literal is cast to the column's type before it goes into the single-field template.
        values[0] = SQLUtil.cast((BasicTypeInfo)query.getTableInfos().get(className), fieldNames[0], values[0]);
		ExternalEntry template = ExternalEntryPool.getExternalEntry(className,values,fieldNames);
		template.setExtendedMatchCodes(new short[] {4});
		return readByTemplate(template, jspace, txn, query);
	}
}
