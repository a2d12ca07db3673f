package com.torvelio.jdbc.parser;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.BasicTypeInfo;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.jdbc.AbstractDMLQuery;
import com.torvelio.jdbc.ExternalEntryPool;
import com.torvelio.jdbc.ExternalEntrySet;
import com.torvelio.jdbc.JoinedEntry;
import com.torvelio.jdbc.SelectQuery;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.core.transaction.Transaction;

/**
 * Base abstract class for all <code>Expression</code> condition nodes.
 * A conditional expression tree is constructed at parse stage. 
 * Leaf nodes and their parents are represented by descendant classes of this 
 * abstract class. 
 * In every condition branch the left child node is a column name and the parent
 * is the condition. There are 'in' condition branches where the right node 
 * is a collection of values. 
 * Other nodes have a literal node value on the right.
 * The conditional tree is being iterated, and recursively executed from the top 
 * level condition (which is the root of the tree) in 
 * <code>executeRead</code> 
 */
public abstract class ExpNode implements Cloneable {

	/**
	 * Left child is always the column; the right child is a literal, another column (a join) or,
	 * for 'in', absent, with the values held by the node itself.
	 */
	public ExpNode leftChild;
	public ExpNode rightChild;

	private static Logger logger = Logger.getLogger("com.mileren.persistent");
	
	
	public ExpNode() {
        this(null,null);
    }

	public ExpNode(ExpNode leftChild, ExpNode rightChild) {
        this.leftChild = leftChild;
        this.rightChild = rightChild;
    }
    
    public void setLeftChild(ExpNode leftChild) {
        this.leftChild = leftChild;
    }

    public void setRightChild(ExpNode rightChild) {
        this.rightChild = rightChild;
    }

    public ExpNode getLeftChild() {
        return leftChild;
    }

    public ExpNode getRightChild() {
        return rightChild;
    }
    
    /**
     * Pushes prepared-statement values down the whole subtree; this base version stores nothing
     * itself, and leaf or 'in' nodes override it to take the values.
     */
    public void prepareValues(Object values[]) throws SQLException{
    	if (leftChild != null)
    		leftChild.prepareValues(values);
    	if (rightChild != null)
    		rightChild.prepareValues(values);
    	  	
    }
    /**
     * Recursively walks the subtree (this node, then left, then right) and
     * returns the name of the last column node met, or the given name if none.
     * @param templateTree template values
     * @param templateFieldName the current field name
     * @return the resulting field name
     */
    public String prepareTemplateValues(TreeMap templateTree, String templateFieldName) throws SQLException{
    	// Order matters: this node, then left, then right, so the last column met in that walk is
    	// returned.
    	if (this instanceof ColumnNode)
    		templateFieldName = ((ColumnNode) this).getName();
    	
    	if (leftChild != null)
    		templateFieldName = leftChild.prepareTemplateValues(templateTree, templateFieldName);
    	if (rightChild != null)
    		templateFieldName = rightChild.prepareTemplateValues(templateTree, templateFieldName);
    	return templateFieldName;
    }
    
    /**
     * Depending on 'notify' property of SQLQuery, readByTemplate will 
     * return either entire set from space or the wrapped 1 item
     * @param Template the template entry
     * @param space the space
     * @param txn transaction
     * @param query the executed query
     * @return returned items set
     * @throws SQLException
     * 
     */
	public ExternalEntrySet readByTemplate(ExternalEntry Template,IJSpace space,Transaction txn,AbstractDMLQuery query)
	throws SQLException {
		ExternalEntrySet qResult=null;
		//notify mode
		if (query.isNotifyQuery()) {
			qResult = new ExternalEntrySet();
			qResult.add(Template);
			return qResult;
		}
		
		//normal read, with the query's read modifiers
		qResult = query.readTemplate(Template,space,txn);
		// The template goes back to the pool only after the read, so callers must not touch it
		// after this call.
		ExternalEntryPool.release(Template);
        return qResult;
	}
    
	 public ExternalEntrySet readByTemplate(ExternalEntry Template,IJSpace space,Transaction txn) throws SQLException {
	    	
		 ExternalEntrySet qResult = null;
	         
	        try {
				// Integer.MAX_VALUE puts no limit on the number of entries read; any failure
				// becomes SQLException state "GSP", code -111.
				Entry[] templates = space.readMultiple(Template, txn, Integer.MAX_VALUE);
				qResult = new ExternalEntrySet(templates);
			} catch (Exception e) {
				if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE,e.getMessage(),e);
				throw new SQLException("Invalid data: "+e.getMessage(),"GSP",-111);
			}
	        return qResult;
	    }
	/**
	 * Read all instances of the class from space, caching the full read in the query.
	 * @param className
	 * @return ExternalEntrySet
	 * @throws SQLException 
	 */
	public ExternalEntrySet readAllClass(String className,IJSpace space,Transaction txn,AbstractDMLQuery query)
	throws SQLException {
		// The full read of a class is cached in the query, so later conditions on the same class
		// reuse it without reading the space again.
		if (query.getFullRead(className) == null) {
			query.setFullRead(className, 
					readByTemplate(ExternalEntryPool.getExternalEntry(className,null,null),space,txn,query));
		}
		
		ExternalEntry[] entries = 
			(ExternalEntry[])query.getFullRead(className).toArray();
		
		// A new set object is returned on each call, so removals such as those in readValidNodes
		// act on it, not on the cached set object.
		return new ExternalEntrySet(entries);
		
	}
	
	/*
	 * Retrieves all entries from the space, then validates the list with the right
	 * node Value(the one to compare with,normally literal)
	 * If the field value can't be compared with it, an SQLException is thrown
	 * We remove elements that don't meet the criteria from the list
	 * 
	 */
	public ExternalEntrySet readValidNodes(String className,IJSpace space,Transaction txn,AbstractDMLQuery query) 
	throws SQLException{ 
		ExternalEntrySet qres = readAllClass(className,space, txn, query);
		ColumnNode leftNode = (ColumnNode)getLeftChild();
		LiteralNode rightNode = (LiteralNode)getRightChild();
		Iterator it = qres.iterator();
		// Empty class: return the empty set without looking up any field.
		if (!it.hasNext()){
			qres.clear();
			return qres;
		}
		ExternalEntry Element = (ExternalEntry)it.next();
		int fieldIndex = 0;
		// The field index is taken from the first entry only (case-insensitive), so every entry is
		// assumed to share its field layout; with no match it stays 0.
		behold: {
			String []names = Element.m_FieldsNames;
			for (int i=0;i<names.length;i++){
				if (names[i].equalsIgnoreCase(leftNode.getName())){
					fieldIndex = i;
					break behold;
				}
			}
		}
		try{
			// Failing entries are collected first and removed after the loop, so the set is not
			// changed while it is being iterated.
			Vector objToRemove = new Vector();
			it = qres.iterator();
			while (it.hasNext()){
				Element = (ExternalEntry)it.next();
				// The entry's field value is the compared value and the literal the comparison
				// object, so for GTENode this keeps entries whose field >= literal.
				if (!this.isValidCompare((Comparable)Element.m_FieldsValues[fieldIndex],rightNode.getValue()))
					objToRemove.add(Element);
			}
			if (!objToRemove.isEmpty()){
				it = objToRemove.iterator();
				while (it.hasNext())
					qres.remove(it.next());
			}
		}catch (ClassCastException e) {
			if (logger.isLoggable(Level.SEVERE))
			logger.log(Level.SEVERE,e.getMessage(),e);
			throw new SQLException("Invalid type for the specified column","GSP",-112);
		}
 		return qres;
	}
	
	
	/**
	 * With a column on the right, joins the two columns' tables row by row; with a literal on the
	 * right, filters one table and crosses it with the others.
	 */
	public ExternalEntrySet getJoinedSet(String []tables,IJSpace space,Transaction txn,AbstractDMLQuery query) 
	throws SQLException{
		ExternalEntrySet resultSet = new ExternalEntrySet();
		int leftNodeIdx = -1, rightNodeIdx = -1;
		BasicTypeInfo bti = null;
		ColumnNode leftNode = (ColumnNode)getLeftChild();
		ExternalEntrySet leftJoinSet, rightJoinSet;
		
		if (getRightChild() instanceof ColumnNode){
			ColumnNode rightNode = (ColumnNode)getRightChild();
			
			// if table names are specified, then the condition is supposed to be complete, validated
			// and both tables and columns
			// if tables not specified, they must be found
			if (leftNode.getTableName() != null && rightNode.getTableName() != null){
				// Qualified columns require the query to be a SelectQuery, because aliases are
				// resolved through it.
				SelectQuery sQ = (SelectQuery)query;
				String tableName = sQ.getTableByAlias(leftNode.getTableName());
				if (tableName != null){
					// the user presented an alias, now we replace with the real table name
					leftNode.setTableName(tableName);
				}
				tableName = sQ.getTableByAlias(rightNode.getTableName());
				if (tableName != null){
					// the user presented an alias, now we replace with the real table name
					rightNode.setTableName(tableName);
				}
				
				// No break here, so if a table name repeats in the list, its last position wins.
				for (int i=0;i<tables.length;i++){
					if (tables[i].equals(leftNode.getTableName()))
						leftNodeIdx = i;
					if (tables[i].equals(rightNode.getTableName()))
						rightNodeIdx = i;
				}
				// both columns name one table: listed twice (MyTab A, MyTab B where A.total >= B.stuff*5), the left
				// column takes its first place and the right its last; listed once (MyTab A where A.total >=
				// A.stuff*5), both stay in that place and each row is compared with itself
				if (leftNodeIdx == rightNodeIdx){
					leftNodeIdx = Arrays.asList(tables).indexOf(leftNode.getTableName());
				}
				
				// the internal field IDs
				bti = (BasicTypeInfo)query.getTableInfos().get(leftNode.getTableName());
				// Qualified names are matched case-sensitively here, unlike the unqualified branch
				// below.
				behold:{
					for (int i=0;i<bti.m_FieldsNames.length;i++){
						if (leftNode.getName().equals(bti.m_FieldsNames[i])){
							leftNode.setColumnIndexInTable(i);
							break behold;
						}
					}
				}
				bti = (BasicTypeInfo)query.getTableInfos().get(rightNode.getTableName());
				behold:{
					for (int i=0;i<bti.m_FieldsNames.length;i++){
						if (rightNode.getName().equals(bti.m_FieldsNames[i])){
							rightNode.setColumnIndexInTable(i);
							break behold;
						}
					}
				}
			}else{
				// Unqualified columns take the first table holding that field: once the table name
				// is set, the null check stops later matches.
				for (int i=0;i<tables.length;i++){
					bti = (BasicTypeInfo)query.getTableInfos().get(tables[i]);
					for (int j=0;j<bti.m_FieldsNames.length;j++){
						if (leftNode.getTableName() == null && leftNode.getName().equalsIgnoreCase(bti.m_FieldsNames[j])){
							// the column can point to any of the tables, so we MUST find it
							// THE FIRST OCCURENCE
							leftNode.setTableName(tables[i]);
							leftNode.setColumnIndexInTable(j);
							leftNodeIdx = i;
						}else if (leftNode.getTableName() != null && leftNode.getTableName().equalsIgnoreCase(tables[i])){
							leftNodeIdx = i; //the table name was found
							if (leftNode.getName().equalsIgnoreCase(bti.m_FieldsNames[j])){
								// we have the name as well
								leftNode.setColumnIndexInTable(j);
							}
						}
						if (rightNode.getTableName() == null && rightNode.getName().equalsIgnoreCase(bti.m_FieldsNames[j])){
							// we have both table name and column inside table
							 rightNode.setTableName(tables[i]);
							 rightNode.setColumnIndexInTable(j);
							 rightNodeIdx = i;
						}else if (rightNode.getTableName() != null && rightNode.getTableName().equalsIgnoreCase(tables[i])){
							rightNodeIdx = i; //the table name was found
							if (rightNode.getName().equalsIgnoreCase(bti.m_FieldsNames[j])){
								// we have the name as well
								rightNode.setColumnIndexInTable(j);
							}
						}
					}
				}
				if (leftNode.getTableName() == null || rightNode.getTableName() == null)
					throw new SQLException("Unknown columns","GSP",-113);
			}
			if (leftNodeIdx == -1 || rightNodeIdx == -1)
				throw new SQLException("Unknown table in condition","GSP",-114);
			// Nested loop over both full reads: n*m comparisons; the right iterator is recreated
			// after each left row because it is then used up.
			leftJoinSet = readAllClass(leftNode.getTableName(),space,txn,query);
			rightJoinSet = readAllClass(rightNode.getTableName(),space,txn,query);
			Iterator rightElements = rightJoinSet.iterator(), leftElements = leftJoinSet.iterator();
			ExternalEntry elementLeft = null, elementRight = null;
			while (leftElements.hasNext()){
				elementLeft = (ExternalEntry)leftElements.next();
				while (rightElements.hasNext()){
					elementRight = (ExternalEntry)rightElements.next();
					if ((leftNodeIdx != rightNodeIdx || elementLeft == elementRight) && isValidCompare((Comparable)elementLeft.m_FieldsValues[leftNode.getColumnIndexInTable()],elementRight.m_FieldsValues[rightNode.getColumnIndexInTable()])){
						// The joined row has one slot per table; only the two slots of this
						// condition are filled, the rest stay null. Two columns in one slot are
						// compared within the same row.
						ExternalEntry[] tmp = new ExternalEntry[tables.length];
						tmp[leftNodeIdx] = elementLeft;
						tmp[rightNodeIdx] = elementRight;
						resultSet.add(new JoinedEntry(tmp));
					}
				}
				rightElements = rightJoinSet.iterator();
			}
		}else{
			// Resolution here is case-sensitive and takes the first table whose fields contain the
			// column; -113 if none do.
			if (leftNode.getTableName() == null){
				for (int i=0;i<tables.length;i++){
					bti = (BasicTypeInfo)query.getTableInfos().get(tables[i]);
					for (int j=0;j<bti.m_FieldsNames.length;j++){
						if (leftNode.getTableName() == null && leftNode.getName().equals(bti.m_FieldsNames[j])) {
							// the column can point to any of the tables, so we MUST find it
							leftNode.setTableName(tables[i]);
							leftNode.setColumnIndexInTable(j);
							break;
						}
					}
				}
				if (leftNode.getTableName() == null)
					throw new SQLException("Unknown columns","GSP",-113);
			}
			// Only the column's own table is filtered by this condition; every other table is read
			// in full.
			ExternalEntrySet tmpResp = innerRead(leftNode.getTableName(), space, txn, query);
			ExternalEntrySet fullReadCurrent[] = new ExternalEntrySet[tables.length];
			for (int i=0;i<tables.length;i++){
				if (tables[i].equals(leftNode.getTableName()))
					fullReadCurrent[i] = tmpResp;
				else{
					fullReadCurrent[i] = readAllClass(tables[i], space, txn, query);
				}
			}
			
			// Only tables 0 and 1 are combined, so at least two tables are required; each joined
			// row is {table 0 row, table 1 row}.
			Iterator rightElements = fullReadCurrent[0].iterator(), leftElements = fullReadCurrent[1].iterator();
			ExternalEntry elementLeft = null, elementRight = null;
			elementLeft = null;elementRight = null;
			leftElements = fullReadCurrent[1].iterator();
			while (leftElements.hasNext()){
				elementLeft = (ExternalEntry)leftElements.next();
				while (rightElements.hasNext()){
					elementRight = (ExternalEntry)rightElements.next();
					ExternalEntry []tmp = new ExternalEntry[2];
					tmp[0] = elementRight;
					tmp[1] = elementLeft;
					resultSet.add(new JoinedEntry(tmp));
				}
				rightElements = fullReadCurrent[0].iterator();
			}
		}
		return resultSet;
	}
	
       /**
	    * Executes the SQL condition in the tree. Actual reading of space data happens
	    * at the leaf nodes.
	    * @param className table names
	    * @param JavaSpace the space
	    * @param txn transaction
	    * @param query the executed query
	    * @return the result set
	    * @exception SQLException if execution failed
	    */
	public abstract ExternalEntrySet executeRead(String []className, IJSpace JavaSpace,Transaction txn,AbstractDMLQuery query)
	throws SQLException;
	
	/**
	  * Performs Entry field value validation
	  * cmp:: the first compared value
	  * val:: the comparison object
	  * @return true :: a match is found 
	  */
	public abstract boolean isValidCompare(Comparable cmp,Object val) 
	throws ClassCastException;
	
	/**
	  * Performs range out checking
	  * lowerVal:: the first compared value
	  * upperVal:: the comparison object
	  * @return true :: the value is out of range
	  */
	public abstract boolean notValidRange(Comparable lowerVal,Object upperVal) 
	throws ClassCastException;

	/**
	 * Fills the field values and match codes of this condition
	 * into the given maps.
	 * @param values
	 * @param matchCodes
	 * @param eType
	 * @param query
	 * @param tableName
	 */
	public abstract void fillValues(
			  HashMap values,
			  HashMap matchCodes,
			  HashMap eType,
			  AbstractDMLQuery query, String tableName ) throws SQLException;

	public abstract boolean executeByParent();

	/**
	 * Read the space with current node
	 * 
	 * @param table
	 *            table name to read
	 * @param space
	 *            Java Space
	 * @param txn
	 *            Transaction
	 * @param query
	 *            original query executed
	 * @return the result set
	 * @throws SQLException
	 *             failed to retrieve data
	 */
	public abstract ExternalEntrySet innerRead(String table, IJSpace space, Transaction txn, AbstractDMLQuery query) throws SQLException;
	
	public boolean validateEntry(ExternalEntry entry)
	throws SQLException {
		// Field names are matched case-sensitively; an entry without the column never matches.
		ColumnNode leftNode = (ColumnNode)getLeftChild();
		LiteralNode rightNode = (LiteralNode)getRightChild();
		int fieldIndex = 0;
		for (int i=0;i<entry.m_FieldsNames.length;i++){
			if (entry.m_FieldsNames[i].equals(leftNode.getName())) {
				fieldIndex = i;
				
				// As in readValidNodes, the entry field is the compared value and the literal the
				// comparison object.
				return isValidCompare((Comparable)entry.m_FieldsValues[fieldIndex], 
						rightNode.getValue());
			}
		}
		return false;
	}

	public boolean notInRange(ExternalEntry entry) throws SQLException {
		ColumnNode leftNode = (ColumnNode)getLeftChild();
		LiteralNode rightNode = (LiteralNode)getRightChild();
		int fieldIndex = 0;
		for (int i=0;i<entry.m_FieldsNames.length;i++){
			if (entry.m_FieldsNames[i].equals(leftNode.getName())) {
				fieldIndex = i;
				
				// Unlike validateEntry, the literal comes first, as notValidRange takes it; false
				// when the entry lacks the column.
				return notValidRange(
						(Comparable)rightNode.getValue(), 
						entry.m_FieldsValues[fieldIndex]);
			}
		}
		return false;
	}
	
	/**
	 * Is part in join 
	 * @return true if the right child is a column
	 */
	public boolean isJoined(){
		if (getRightChild() instanceof ColumnNode)
			return true;
		else
			return false;
	}
	
	/**
	 * Both children must be non-null; each validates itself against the table infos.
	 */
	public void validateNode(Hashtable tableInfos) throws SQLException {
		getLeftChild().validateNode(tableInfos);
		getRightChild().validateNode(tableInfos);
	}
	
	/**
	 * Returns a copy of this node with its children cloned; the original is left unchanged.
	 */
	public Object clone() {
		ExpNode copy;
		try {
			copy = (ExpNode)super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
		if (leftChild != null)
			copy.leftChild = (ExpNode)leftChild.clone();
		
		if (rightChild != null)
			copy.rightChild = (ExpNode)rightChild.clone();
		
		return copy;
	}

}
