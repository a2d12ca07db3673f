/*
 * Evaluates the conjunction of two WHERE subexpressions against a space. When the query is not
 * joined and both children can fold into one template, fillValues collects column values, match
 * codes and range values from the whole subtree into shared maps. executeRead then turns those
 * maps into a single ExternalEntry template read; otherwise the children read separately and their
 * results are intersected. A second condition on a column already collected stays out of the
 * template and is queued in query.noExecutedNodes. After reading, valideResult removes the entries
 * that fail each queued node.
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
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.transaction.Transaction;

public class AndNode extends ExpNode {
	/**
	 * Set by fillValues when a repeated column made it cast a literal and defer its node to
	 * noExecutedNodes.
	 */
	public boolean hasCastValues = false;
  private static Logger logger = Logger.getLogger("com.mileren.persistent");

    public AndNode(ExpNode l, ExpNode r)
	{
		super(l, r);		
	}
	public AndNode()
	{
		super(null, null);
	}
	
	/**
	 * An AND folds into its parent's template only if it has both children and each of them folds.
	 */
	public boolean executeByParent() {
		if (leftChild == null || rightChild == null) return  false;
		return leftChild.executeByParent() && rightChild.executeByParent();
	}

	public ExternalEntrySet executeRead(String[] tableNames, IJSpace space,
                                        Transaction tr, AbstractDMLQuery query) throws SQLException {
        ExternalEntrySet reminderSet = null;
        // With one child missing, the AND reduces to the other child's own read.
        if (getLeftChild() == null) return getRightChild().executeRead(tableNames, space, tr, query);
        if (getRightChild() == null) return getLeftChild().executeRead(tableNames, space, tr, query);
        
        // Joined queries skip the template path and always intersect the two child results.
        if (!query.isJoined()){
            HashMap columnsValues = new HashMap();
            HashMap matchcodes = new HashMap();
            HashMap rangeValues = new HashMap();
            
            // Both sides fold: one template is built from the whole subtree, so a single space
            // read answers the AND.
            if (getLeftChild().executeByParent() && getRightChild().executeByParent()){
                fillValues(columnsValues, matchcodes, rangeValues, query, tableNames[0]);
                
                // values() and keySet() of the same unmodified HashMap iterate in the same order,
                // so fieldsValues[i] belongs to names[i].
                Object fieldsValues[] = columnsValues.values().toArray();
                String names[] = new String[columnsValues.size()];
                names = (String []) columnsValues.keySet().toArray(names);
                ExternalEntry ee = ExternalEntryPool.getExternalEntry(tableNames[0], fieldsValues, names);
                short extendedMatchCodes[] = new short[matchcodes.size()];
                // Looking up each code by names[ind] keeps the match codes aligned with the
                // template's field order.
                for (int ind = 0; ind < extendedMatchCodes.length; ind++)
                    extendedMatchCodes[ind] = ((Short) matchcodes.get(names[ind])).shortValue();
                ee.setExtendedMatchCodes(extendedMatchCodes);
                // Range values go on the template only when the two children are of different node
                // classes. Two nodes of the same class leave m_RangeValues unset.
                if (getLeftChild().getClass() != getRightChild().getClass()){
                    Object rangeObjectsValues[] = new Object[matchcodes.size()];
                    for (int ind = 0; ind < rangeObjectsValues.length; ind++)
                        rangeObjectsValues[ind] = rangeValues.get(names[ind]);
                    ee.m_RangeValues = rangeObjectsValues;
                }
                reminderSet = readByTemplate(ee, space, tr, query);
                // A notify query returns the template result here, before the deferred filters at
                // the end are applied.
                if (query.isNotifyQuery())
                    return reminderSet;
            }
            else if (getLeftChild().executeByParent()){
                // Notify queries accept only expressions that fit one template, so a child that
                // cannot fold makes this throw.
                if (query.isNotifyQuery())
                    throw new SQLException("Notify SQLQuery doesn't support complex expressions.");
                getLeftChild().fillValues(columnsValues, matchcodes, rangeValues, query, tableNames[0]);
                Object fieldsValues[] = columnsValues.values().toArray();
                String names[] = new String[columnsValues.size()];
                names = (String []) columnsValues.keySet().toArray(names);
                ExternalEntry ee = ExternalEntryPool.getExternalEntry(tableNames[0], fieldsValues, names);
                short extendedMatchCodes[] = new short[matchcodes.size()];
                for (int ind = 0; ind < extendedMatchCodes.length; ind++)
                    extendedMatchCodes[ind] = ((Short) matchcodes.get(names[ind])).shortValue();
                ee.setExtendedMatchCodes(extendedMatchCodes);
                // The foldable left child is read as one template and then intersected with the
                // right child's own read.
                reminderSet = readByTemplate(ee, space, tr);
                reminderSet = reminderSet.intersect(getRightChild().executeRead(tableNames, space, tr, query));
            }
            else if (getRightChild().executeByParent()){
                if (query.isNotifyQuery())
                    throw new SQLException("Notify SQLQuery doesn't support complex expressions.");
                
                getRightChild().fillValues(columnsValues, matchcodes, rangeValues, query, tableNames[0]);
                Object fieldsValues[] = columnsValues.values().toArray();
                String names[] = new String[columnsValues.size()];
                names = (String []) columnsValues.keySet().toArray(names);
                ExternalEntry ee = ExternalEntryPool.getExternalEntry(tableNames[0], fieldsValues, names);
                short extendedMatchCodes[] = new short[matchcodes.size()];
                for (int ind = 0; ind < extendedMatchCodes.length; ind++)
                    extendedMatchCodes[ind] = ((Short) matchcodes.get(names[ind])).shortValue();
                ee.setExtendedMatchCodes(extendedMatchCodes);
                // Mirror of the case above: the left child reads itself and is intersected with
                // the right child's template read.
                reminderSet = getLeftChild().executeRead(tableNames, space, tr, query);
                reminderSet = reminderSet.intersect(readByTemplate(ee, space, tr));
            }
            else {
                // Neither child folds, so each reads on its own and the two results are
                // intersected.
                reminderSet = getLeftChild().executeRead(tableNames, space, tr, query);
                reminderSet = reminderSet.intersect(getRightChild().executeRead(tableNames, space, tr, query));
            }
        }
        else {
            reminderSet = getLeftChild().executeRead(tableNames, space, tr, query);
            reminderSet = reminderSet.intersect(getRightChild().executeRead(tableNames, space, tr, query));
        }
        // Nodes deferred by fillValues for this query are applied one after another as filters on
        // the combined result.
        if (query.noExecutedNodes.size() > 0)
            for (ExpNode node : (Vector<ExpNode>)query.noExecutedNodes)
                reminderSet = valideResult(reminderSet, node);
        return reminderSet;
    }
    
    /**
     * Removes the entries that fail the node's condition. Removal happens after the loop so the
     * set is not changed while it is being iterated. If notInRange throws, the error is rethrown
     * unchecked and no result is returned.
     */
    public ExternalEntrySet valideResult(ExternalEntrySet set, ExpNode node){
        try {
            Object fieldsValues[];
            Vector removedEntries = new Vector();
            for (ExternalEntry entry : (Iterable<ExternalEntry>) set){
                if (node.notInRange(entry))
                    removedEntries.add(entry);
            }
            if (!removedEntries.isEmpty())
                for(Object entry : removedEntries)
                    set.remove(entry);
        }
        catch(SQLException ex){
               if(logger.isLoggable(Level.SEVERE))
                   logger.log(Level.SEVERE, ex.getMessage(), ex);
               throw new RuntimeException(ex.getMessage(), ex);
        }
        return set;
    }
    
    /**
     * Neutral comparison hooks: an AND compares no values itself, so both return true.
     */
    public boolean isValidCompare(Comparable c, Object other)throws ClassCastException{
        return true;
    }
    
    public boolean notValidRange(Comparable left, Object right)throws ClassCastException{
        return true;
    }

    /**
     * The left subtree fills first, so for a column repeated across the AND the left value takes
     * the template slot and the right one is deferred. Example: for age = 5 AND age = 7, age→5
     * with match code 0 enters the maps. The 7 is cast with SQLUtil.cast, stored as age's range
     * value if none exists, and its node is queued in noExecutedNodes.
     */
    public void fillValues(HashMap columnsValues, HashMap matchcodes, HashMap rangesValues, 
            AbstractDMLQuery query, String tableName) throws SQLException {
        ExpNode leftExpNode = null;
        ExpNode rightExpNode = null;
        if ((leftExpNode = getLeftChild()) != null)
            leftExpNode.fillValues(columnsValues, matchcodes, rangesValues, query, tableName);
        if ((rightExpNode = getRightChild()) == null) return;
        // Nested AND/OR nodes recurse without the repeated-column check. A leaf on the right is
        // checked here, and its left child must be a ColumnNode and its right child a LiteralNode.
        if ((rightExpNode instanceof AndNode) || (rightExpNode instanceof OrNode))
            rightExpNode.fillValues(columnsValues, matchcodes, rangesValues, query, tableName);
        else {
            String columnName = ((ColumnNode)rightExpNode.getLeftChild()).getName();
            if (columnsValues.get(columnName) == null)
                rightExpNode.fillValues(columnsValues, matchcodes, rangesValues, query, tableName);
            else {
                hasCastValues = true;
                BasicTypeInfo bti = (BasicTypeInfo)query.getTableInfos().get(tableName);
                // The literal is replaced in place by its cast value, so the queued node later
                // filters with the cast value.
                Object cast = SQLUtil.cast(bti, columnName, ((LiteralNode) rightExpNode.getRightChild()).value);
                ((LiteralNode) rightExpNode.getRightChild()).value = cast;
                // Only the first deferred value for a column becomes its range value.
                if (!rangesValues.containsKey(columnName))
                    rangesValues.put(columnName, cast);
                query.noExecutedNodes.add(rightExpNode);
            }
        }
    }

	@Override
	public boolean isJoined() {
		// Needs both children; true if either side involves a join.
		return (getLeftChild().isJoined() || getRightChild().isJoined());
	}
	@Override
	public ExternalEntrySet innerRead(String tableName, IJSpace space,
			Transaction tr, AbstractDMLQuery query) throws SQLException {
		// Returns null; AND results come from executeRead combining its children.
		return null;
	}
	@Override
	public boolean validateEntry(ExternalEntry row) throws SQLException {
		// Short-circuits: the right child is not evaluated for a row the left child rejects.
		return getLeftChild().validateEntry(row) && getRightChild().validateEntry(row);
	}
}
