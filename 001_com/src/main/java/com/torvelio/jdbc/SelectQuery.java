/*
 * Runs a parsed SELECT against the space in stages. executeOnSpace reloads missing type info,
 * reads rows (entries or JoinedEntry values) and sorts raw rows when not grouping. It then either
 * returns the rows or builds heading and value arrays, through headings/project or through
 * groupRows/aggregate. Grouped output is sorted afterwards, and duplicates are removed for
 * DISTINCT. Tables are addressed everywhere by their index in tableOrder, which is also the entry
 * index inside a joined row.
 */
package com.torvelio.jdbc;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.BasicTypeInfo;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.ReadTakeModifiers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.transaction.Transaction;

/**
 * SELECT [DISTINCT] columns FROM tables [WHERE ...] [GROUP BY ...] [ORDER BY ...] [FOR UPDATE].
 * <p>
 * The result is a ResultEntry of column headings and rows. When isConvertResultToArray() is false
 * and the query neither joins nor aggregates, the entries themselves are returned in the packet's
 * result set instead. ROWNUM counts the rows as read, before ordering. FOR UPDATE reads under an
 * exclusive read lock when a transaction is given.
 */
public class SelectQuery extends AbstractDMLQuery {

	private boolean distinct = false;
	private ArrayList columns = new ArrayList();
	private boolean aggFunction = false;
	private ArrayList groupColumns = null;
	private ArrayList orderColumns = null;
	private boolean forUpdate = false;
	/** Table names in the order of the FROM list; a table joined with itself is listed twice. */
	private ArrayList tableOrder = new ArrayList();
	/** Aliases in the order of the FROM list, null where a table has none. */
	private ArrayList aliasOrder = new ArrayList();
	/** Names of the constant columns, which no table holds. */
	private HashSet absentColumns = new HashSet();
	private static Logger logger = Logger.getLogger("com.mileren.persistent");

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	public boolean isDistinct() {
		return distinct;
	}

	public void addColumn(SelectColumn col) {
		columns.add(col);
	}

	public List getColumns() {
		return columns;
	}

	public void setAggFunction(boolean aggFunction) {
		this.aggFunction = aggFunction;
	}

	public boolean isAggFunction() {
		return aggFunction;
	}

	public void setGroupColumn(ArrayList groupColumns) {
		this.groupColumns = groupColumns;
	}

	public ArrayList getGroupColumn() {
		return groupColumns;
	}

	public void setOrderColumn(ArrayList orderColumns) {
		this.orderColumns = orderColumns;
	}

	public ArrayList getOrderColumn() {
		return orderColumns;
	}

	public void setForUpdate(boolean forUpdate) {
		this.forUpdate = forUpdate;
	}

	public boolean isForUpdate() {
		return forUpdate;
	}

	/**
	 * Notes the constant columns of the select list (a quoted value with a name), which are not
	 * looked up in the tables.
	 */
	public void addAbsentCol() {
		for (Iterator it = columns.iterator(); it.hasNext();) {
			SelectColumn col = (SelectColumn) it.next();
			if (col.getValue() != null)
				absentColumns.add(col.getName());
		}
	}

	public void addTableWithAlias(String tableName, String tableAlias) {
		super.addTableWithAlias(tableName, tableAlias);
		tableOrder.add(tableName);
		aliasOrder.add(tableAlias);
		if (this.tableName == null)
			this.tableName = tableName;
	}

	public String[] getTables() {
		return (String[]) tableOrder.toArray(new String[tableOrder.size()]);
	}

	public void validateQuery(IJSpace space, Hashtable tableInfos) throws SQLException {
		setTableInfos(tableInfos);
		for (Iterator it = tableOrder.iterator(); it.hasNext();) {
			String table = (String) it.next();
			// SYSTABLES is not a space class, so its type info is built here with a single String
			// column, TABLE_NAME.
			if (SYSTABLES.equals(table))
				tableInfos.put(table, new BasicTypeInfo(SYSTABLES, null, new String[0], new String[]{"TABLE_NAME"},
						new String[]{String.class.getName()}, new boolean[1], false, false, 0, 0, 0, false, (short) 0));
			else
				loadTableInfo(space, tableInfos, table);
		}
		// Any two FROM entries, even one table listed twice, make the query a join.
		isJoined = tableOrder.size() > 1;
		for (Iterator it = columns.iterator(); it.hasNext();) {
			SelectColumn col = (SelectColumn) it.next();
			// Only real column references are resolved. An unknown table or column therefore fails
			// here with -114 or -113 rather than during execution.
			if (col.isAllColumns() || col.isUid() || col.getName() == null || absentColumns.contains(col.getName()))
				continue;
			tableIndex(col.getTable(), col.getName());
		}
	}

	public ResponsePacket executeOnSpace(IJSpace space, Transaction txn, Hashtable tableInfos) {
		ResponsePacket packet = new ResponsePacket();
		try {
			setTableInfos(tableInfos);
			for (Iterator it = tableOrder.iterator(); it.hasNext();) {
				// If the shared cache lacks any of the tables, validation runs again to load them.
				if (tableInfos.get(it.next()) == null) {
					validateQuery(space, tableInfos);
					break;
				}
			}
			int modifier = getReadModifier();
			if (forUpdate && txn != null)
				setReadModifier(modifier | ReadTakeModifiers.EXCLUSIVE_READ_LOCK);
			ExternalEntrySet rows;
			try {
				rows = readRows(getTables(), space, txn);
			} finally {
				setReadModifier(modifier);
			}
			if (isNotifyQuery()) {
				packet.setResultSet(rows);
				return packet;
			}

			List rowList = new ArrayList(rows);
			boolean grouped = aggFunction || groupColumns != null;
			// Without grouping, rows are sorted on their raw field values before projection, so
			// ORDER BY may name columns that aren't in the select list.
			if (!grouped && orderColumns != null)
				sortRows(rowList);
			// Entries are returned as they are only when nothing has to be computed from them;
			// joins and aggregates always need the array form.
			if (!isConvertResultToArray() && !grouped && !isJoined) {
				packet.setResultSet(rowList);
				return packet;
			}

			ArrayList out = new ArrayList();
			String[] names;
			if (grouped)
				names = groupRows(rowList, out);
			else {
				ArrayList specs = new ArrayList();
				names = headings(specs);
				for (Iterator it = rowList.iterator(); it.hasNext();)
					out.add(project(it.next(), specs));
			}
			if (grouped && orderColumns != null)
				sortOutput(out, names);
			if (distinct) {
				HashSet seen = new HashSet();
				for (Iterator it = out.iterator(); it.hasNext();)
					if (!seen.add(Arrays.asList((Object[]) it.next())))
						it.remove();
			}
			ResultEntry result = new ResultEntry();
			result.setFieldNames(names);
			// An empty result carries the headings with null values rather than an empty array.
			result.setFieldValues(out.isEmpty() ? null : (Object[][]) out.toArray(new Object[out.size()][]));
			packet.setResultEntry(result);
		} catch (SQLException e) {
			packet.setException(e);
		} catch (RuntimeException e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, e.getMessage(), e);
			SQLException se = new SQLException("Failed to execute select: " + e, "GSP", -122);
			se.initCause(e);
			packet.setException(se);
		}
		return packet;
	}

	/**
	 * Index in the FROM list of the table that holds the field: the named table (or alias) when
	 * given, else the first table with such a field.
	 */
	private int tableIndex(String table, String field) throws SQLException {
		if (table != null) {
			for (int i = 0; i < aliasOrder.size(); i++) {
				// Aliases are checked first, ignoring case, then real names through
				// getTableByAlias. E.g. in FROM ORDERS o, both o and ORDERS map to index 0.
				if (table.equalsIgnoreCase((String) aliasOrder.get(i)))
					return i;
			}
			String real = getTableByAlias(table);
			for (int i = 0; i < tableOrder.size(); i++) {
				String t = (String) tableOrder.get(i);
				if (t.equals(real) || t.equalsIgnoreCase(real) || t.equalsIgnoreCase(table))
					return i;
			}
			throw new SQLException("Unknown table [" + table + "]", "GSP", -114);
		}
		// Without a table prefix, the first table listing the field wins, so in a join an
		// ambiguous column resolves to the earlier table in FROM.
		for (int i = 0; i < tableOrder.size(); i++) {
			BasicTypeInfo bti = (BasicTypeInfo) tableInfos.get(tableOrder.get(i));
			if (bti != null && fieldIndex(bti.m_FieldsNames, field) >= 0)
				return i;
		}
		throw new SQLException("Column [" + field + "] does not exist", "GSP", -113);
	}

	private static ExternalEntry entryOf(Object row, int table) {
		if (row instanceof JoinedEntry)
			return ((JoinedEntry) row).getEntry(table);
		return (ExternalEntry) row;
	}

	private Object valueOf(Object row, int table, String field) {
		ExternalEntry e = entryOf(row, table);
		// A missing entry in a joined row yields null.
		if (e == null)
			return null;
		String[] names = e.m_FieldsNames;
		// Entries that carry no field names fall back to the table's type info, so their values
		// are indexed by the table's field order.
		if (names == null) {
			BasicTypeInfo bti = (BasicTypeInfo) tableInfos.get(tableOrder.get(table));
			names = bti.m_FieldsNames;
		}
		int i = fieldIndex(names, field);
		return (i < 0 || e.m_FieldsValues == null || i >= e.m_FieldsValues.length) ? null : e.m_FieldsValues[i];
	}

	/**
	 * One output column: where its value comes from.
	 */
	private static final class Spec {
		/**
		 * Null for columns expanded from '*'; otherwise it is the select item, which decides how
		 * project reads the value.
		 */
		SelectColumn column;
		int table;
		String field;
	}

	/**
	 * Expands the select list ('*' into the fields of its table or of all tables) and returns the
	 * headings.
	 */
	private String[] headings(ArrayList specs) throws SQLException {
		ArrayList names = new ArrayList();
		for (Iterator it = columns.iterator(); it.hasNext();) {
			SelectColumn col = (SelectColumn) it.next();
			if (col.isAllColumns() && !col.isFunction()) {
				for (int t = 0; t < tableOrder.size(); t++) {
					// With a prefix such as o.*, only that table's fields are expanded, while a
					// bare * covers every table in FROM order. A null field is enough here because
					// the prefix alone picks the table.
					if (col.getTable() != null && t != tableIndex(col.getTable(), null))
						continue;
					BasicTypeInfo bti = (BasicTypeInfo) tableInfos.get(tableOrder.get(t));
					for (int f = 0; f < bti.m_FieldsNames.length; f++) {
						Spec s = new Spec();
						s.table = t;
						s.field = bti.m_FieldsNames[f];
						specs.add(s);
						names.add(s.field);
					}
				}
				continue;
			}
			Spec s = new Spec();
			s.column = col;
			if (col.isUid() || col.getValue() != null) {
				// UID and constants need only a table index. Constants without a prefix use table
				// 0, but their value never comes from it.
				s.table = col.getTable() == null ? 0 : tableIndex(col.getTable(), null);
			} else if (!col.isFunction() || !col.isAllColumns()) {
				s.table = tableIndex(col.getTable(), col.getName());
				s.field = col.getName();
			}
			specs.add(s);
			names.add(col.isUid() ? "UID" : col.toString());
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	private Object[] project(Object row, ArrayList specs) {
		Object[] values = new Object[specs.size()];
		for (int i = 0; i < values.length; i++) {
			Spec s = (Spec) specs.get(i);
			// The UID is taken from the entry itself, not from its fields.
			if (s.column != null && s.column.isUid()) {
				ExternalEntry e = entryOf(row, s.table);
				values[i] = e == null ? null : e.m_UID;
			} else if (s.column != null && s.column.getValue() != null)
				values[i] = s.column.getConstant();
			else
				values[i] = valueOf(row, s.table, s.field);
		}
		return values;
	}

	/**
	 * Groups the rows by the GROUP BY columns (all rows form one group without them) and makes one
	 * output row per group: aggregates over the group, plain columns from its first row.
	 */
	private String[] groupRows(List rowList, ArrayList out) throws SQLException {
		ArrayList specs = new ArrayList();
		String[] names = headings(specs);
		LinkedHashMap groups = new LinkedHashMap();
		if (groupColumns == null) {
			// With no GROUP BY, all rows form one group even when there are none. So count(*) over
			// an empty table still returns one row holding 0, and its plain columns are null.
			groups.put(Collections.EMPTY_LIST, rowList);
		} else {
			int[] groupTables = new int[groupColumns.size()];
			for (int g = 0; g < groupTables.length; g++) {
				SelectColumn gc = (SelectColumn) groupColumns.get(g);
				groupTables[g] = tableIndex(gc.getTable(), gc.getName());
			}
			for (Iterator it = rowList.iterator(); it.hasNext();) {
				Object row = it.next();
				// The key is a list of the group values, so rows are grouped by equals on each
				// value, and two null values fall into the same group.
				ArrayList key = new ArrayList();
				for (int g = 0; g < groupTables.length; g++)
					key.add(valueOf(row, groupTables[g], ((SelectColumn) groupColumns.get(g)).getName()));
				List group = (List) groups.get(key);
				if (group == null) {
					group = new ArrayList();
					groups.put(key, group);
				}
				group.add(row);
			}
		}
		for (Iterator it = groups.values().iterator(); it.hasNext();) {
			List group = (List) it.next();
			Object[] values = new Object[specs.size()];
			Object first = group.isEmpty() ? null : group.get(0);
			for (int i = 0; i < values.length; i++) {
				Spec s = (Spec) specs.get(i);
				if (s.column != null && s.column.isFunction())
					values[i] = aggregate(s, group);
				else if (first != null)
					values[i] = project(first, new ArrayList(Collections.singletonList(s)))[0];
			}
			out.add(values);
		}
		return names;
	}

	private Object aggregate(Spec s, List group) throws SQLException {
		SelectColumn col = s.column;
		String fn = col.getFunctionName();
		if (fn.equals("count")) {
			if (col.isAllColumns())
				return new Integer(group.size());
			int n = 0;
			for (Iterator it = group.iterator(); it.hasNext();)
				if (valueOf(it.next(), s.table, s.field) != null)
					n++;
			return new Integer(n);
		}
		if (col.isAllColumns())
			throw new SQLException(fn + "(*) is not supported", "GSP", -123);
		BasicTypeInfo bti = (BasicTypeInfo) tableInfos.get(tableOrder.get(s.table));
		ArrayList entries = new ArrayList();
		int position = -1;
		for (Iterator it = group.iterator(); it.hasNext();) {
			ExternalEntry e = entryOf(it.next(), s.table);
			if (e == null)
				continue;
			// Only entries that hold the field are used. Of those, only the ones with the field at
			// the same position as the first such entry are kept, because AggregationFunctions
			// reads one position from all of them.
			String[] names = e.m_FieldsNames != null ? e.m_FieldsNames : bti.m_FieldsNames;
			int p = fieldIndex(names, s.field);
			if (p < 0)
				continue;
			// Missing field types are filled in on the entry itself from the table's type info,
			// matched by name. Names unknown to the type info get a null type.
			if (e.m_FieldsTypes == null) {
				String[] types = new String[names.length];
				for (int i = 0; i < names.length; i++) {
					int b = fieldIndex(bti.m_FieldsNames, names[i]);
					types[i] = b < 0 ? null : bti.m_FieldsTypes[b];
				}
				e.m_FieldsTypes = types;
			}
			if (position == -1)
				position = p;
			if (p == position)
				entries.add(e);
		}
		// A group with no usable values gives null for sum, avg, min and max.
		if (entries.isEmpty())
			return null;
		if (fn.equals("sum"))
			return AggregationFunctions.sum(position, entries);
		if (fn.equals("avg"))
			return AggregationFunctions.avg(position, entries);
		if (fn.equals("max"))
			return AggregationFunctions.minMax(position, entries, true);
		if (fn.equals("min"))
			return AggregationFunctions.minMax(position, entries, false);
		throw new SQLException("Unknown function " + fn, "GSP", -123);
	}

	private static int compareValues(Object a, Object b) {
		// Nulls sort before any value; otherwise the values' natural order is used.
		if (a == null)
			return b == null ? 0 : -1;
		if (b == null)
			return 1;
		return ((Comparable) a).compareTo(b);
	}

	private void sortRows(List rowList) throws SQLException {
		final int[] orderTables = new int[orderColumns.size()];
		for (int i = 0; i < orderTables.length; i++) {
			SelectColumn oc = (SelectColumn) orderColumns.get(i);
			// Column positions are resolved once before sorting, so an unknown ORDER BY column
			// fails with SQLException before any row moves.
			orderTables[i] = tableIndex(oc.getTable(), oc.getName());
		}
		Collections.sort(rowList, new Comparator() {
			public int compare(Object r1, Object r2) {
				for (int i = 0; i < orderTables.length; i++) {
					SelectColumn oc = (SelectColumn) orderColumns.get(i);
					int c = compareValues(valueOf(r1, orderTables[i], oc.getName()),
										  valueOf(r2, orderTables[i], oc.getName()));
					if (c != 0)
						return oc.isDesc() ? -c : c;
				}
				return 0;
			}
		});
	}

	/**
	 * Orders grouped output rows by the ORDER BY columns found among the headings; the others are
	 * ignored.
	 */
	private void sortOutput(List out, String[] names) {
		final ArrayList keys = new ArrayList();
		for (Iterator it = orderColumns.iterator(); it.hasNext();) {
			SelectColumn oc = (SelectColumn) it.next();
			int i = fieldIndex(names, oc.getName());
			if (i >= 0)
				keys.add(new Object[]{new Integer(i), oc});
		}
		Collections.sort(out, new Comparator() {
			public int compare(Object r1, Object r2) {
				for (Iterator it = keys.iterator(); it.hasNext();) {
					Object[] key = (Object[]) it.next();
					int i = ((Integer) key[0]).intValue();
					int c = compareValues(((Object[]) r1)[i], ((Object[]) r2)[i]);
					if (c != 0)
						return ((SelectColumn) key[1]).isDesc() ? -c : c;
				}
				return 0;
			}
		});
	}

	public Object clone() {
		SelectQuery q = new SelectQuery();
		copyStateTo(q);
		q.distinct = distinct;
		// The column, table and alias lists are copied so the clone can change independently. The
		// SelectColumn objects and the group and order lists are shared with this query.
		q.columns = new ArrayList(columns);
		q.aggFunction = aggFunction;
		q.groupColumns = groupColumns;
		q.orderColumns = orderColumns;
		q.forUpdate = forUpdate;
		q.tableOrder = new ArrayList(tableOrder);
		q.aliasOrder = new ArrayList(aliasOrder);
		q.absentColumns = new HashSet(absentColumns);
		return q;
	}
}
