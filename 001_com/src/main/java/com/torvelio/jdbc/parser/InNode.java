package com.torvelio.jdbc.parser;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.BasicTypeInfo;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.jdbc.AbstractDMLQuery;
import com.torvelio.jdbc.ExternalEntryPool;
import com.torvelio.jdbc.ExternalEntrySet;
import com.torvelio.jdbc.ResponsePacket;
import com.torvelio.jdbc.ResultEntry;
import com.torvelio.jdbc.SQLUtil;
import com.torvelio.jdbc.SelectQuery;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.jini.core.transaction.Transaction;

public class InNode extends ExpNode
{
	/**
	 * When set, the subquery is run again on each executeRead and replaces valuesList.
	 */
	private SelectQuery query;
	private HashSet valuesList;
	
	
	/**
	 * @param query the query to set
	 */
	public void setQuery(SelectQuery query) {
		this.query = query;
	}

	/**
	 * @return the query
	 */
	public SelectQuery getQuery() {
		return query;
	}
	
	/**
	 * @param valuesList the valuesList to set
	 */
	public void setValuesList(HashSet valuesList) {
		this.valuesList = valuesList;
	}

	/**
	 * @return the valuesList
	 */
	public Set getValuesList() {
		return valuesList;
	}

	/**
     * Returns the result set according to the Condition associated with this 'node'
     * 
     * @param tableNames - table classname
     * @param jspace - space object
     * @param txn - transaction object
     * @param query - original query statement
     * @return the result set
     * @exception SQLException if execution failed
     */
    public ExternalEntrySet executeRead(String []tableNames, IJSpace jspace,
    									Transaction txn,AbstractDMLQuery query)
    	throws SQLException{
    	if (query.isNotifyQuery() )
    		throw new SQLException("Notify SQLQuery doesn't support 'in'.");
    
    	ResponsePacket responsePacket = null;
    	if (this.query != null){
    		// run the inner sql statement of the 'in'
    		this.query.validateQuery(jspace, query.getTableInfos());
    		// The outer query's prepared values are handed to the subquery so its placeholders are
    		// bound.
    		this.query.setPreparedValues(query.getPreparedValues());
    		responsePacket =
	    		this.query.executeOnSpace(jspace,txn,query.getTableInfos());
    		
	    	// if an SQLException was thrown from inner select, throw it to the current
    		// executed one
	    	if (responsePacket.getException() != null)
	    		throw responsePacket.getException();
	    	
	    	ResultEntry resEntry = responsePacket.getResultEntry(); 
	    	HashSet values = new HashSet();
	    	// Result rows are 1-based; only the first column of each row is used, and the HashSet
	    	// drops duplicates.
	    	for (int i=1;i <= resEntry.getRowNumber();i++)
	    		values.add((resEntry.getFieldValues(i))[0]);
	    	
	    	this.setValuesList(values);
    	}
    	
    	ExternalEntrySet resultSet = new ExternalEntrySet(); // result
    	// Only the first table is read, as isJoined always returns false.
    	String tableName = tableNames[0];
   		
    	// One space read per distinct value, unioned; an empty list gives an empty result.
    	for (Iterator iter = getValuesList().iterator();iter.hasNext();){
    		Object	obj = iter.next();
    		Object[] values = {obj};
            String []fieldNames = {((ColumnNode)getLeftChild()).getName()};
            values[0] = SQLUtil.cast((BasicTypeInfo)query.getTableInfos().get(tableName), fieldNames[0], values[0]);
    		ExternalEntry template = ExternalEntryPool.getExternalEntry(tableName,values,fieldNames);
			// A null template field acts as a wildcard in template matching, so code 6 is set to
			// match only null fields.
			if (template.m_FieldsValues[0] == null){ // 'is null'
				template.setExtendedMatchCodes(new short[]{6});
			}
    		ExternalEntrySet union = readByTemplate(template, jspace, txn, query);    			
    		resultSet.union(union);  		   		
    	}
    	
    	return resultSet;
    }
	
	public boolean isValidCompare(Comparable a,Object b)
	throws ClassCastException{
		return false;
	}
	
	public boolean notValidRange(Comparable a,Object b)
	throws ClassCastException{
		return false;
	}
	
	public void fillValues(HashMap values, HashMap codes, HashMap eType,
			 			   AbstractDMLQuery query, String tableName )
	throws SQLException{
	}
	
	public boolean executeByParent(){
		return false;
	}
	
	public boolean validateEntry(ExternalEntry entry) {
		return false;
	}

	/**
	 * The right child is not copied, and leftChild must be non-null; without a subquery the clone
	 * shares the same valuesList set.
	 */
	public Object clone() {
		InNode nd = new InNode();
		nd.leftChild = (ExpNode)leftChild.clone();
		if (query != null)
			nd.setQuery((SelectQuery)query.clone());
		else
			nd.setValuesList(valuesList);
		return nd;
	}
	
	public boolean isJoined() {
		return false;
	}

	public ExternalEntrySet innerRead(String className, IJSpace space,Transaction txn, AbstractDMLQuery query)throws SQLException {
		return null; // not implemented
	}
	
	/**
	 * Replaces the contents of valuesList, which must be non-null when values are given; clones
	 * sharing the set see the change; children are not visited.
	 */
	public void prepareValues(Object[] values) throws SQLException {
		if (values != null){
			valuesList.clear();
			for (int i=0;i<values.length;i++)
				valuesList.add(values[i]);
		}
		
	
	}
}
