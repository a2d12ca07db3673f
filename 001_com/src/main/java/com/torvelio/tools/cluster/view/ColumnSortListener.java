/*
 * Sorts a table's rows in place when its header is clicked. mouseClicked maps the click's x
 * position to a model column, flips the direction if that column was sorted last time and
 * otherwise starts ascending. sort then reorders the DefaultTableModel's data vector and tells the
 * table to reload. The remembered column and direction belong to the listener, not to the table.
 */
package com.torvelio.tools.cluster.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Mouse listener for a table header: a click on a column sorts the rows of the table's
 * DefaultTableModel by that column; a second click on the same column reverses the order.
 */
public class ColumnSortListener extends MouseAdapter
{
	private int _sortedColumn = -1;
	private boolean _ascending = true;

	public void mouseClicked(MouseEvent e)
	{
		if (!(e.getSource() instanceof JTableHeader))
			return;
		JTable table = ((JTableHeader) e.getSource()).getTable();
		if (table == null)
			return;
		int viewColumn = table.getColumnModel().getColumnIndexAtX(e.getX());
		if (viewColumn < 0)
			return;
		// Converting to the model's index keeps sorting on the right data after the user drags
		// columns into another order.
		int column = table.convertColumnIndexToModel(viewColumn);
		TableModel model = table.getModel();
		if (!(model instanceof DefaultTableModel))
			return;

		// Example: clicks on column 2, then 2, then 3 sort ascending, then descending, then
		// ascending again.
		_ascending = column == _sortedColumn ? !_ascending : true;
		_sortedColumn = column;
		sort((DefaultTableModel) model, column, _ascending);
	}

	private static void sort(DefaultTableModel model, final int column, final boolean ascending)
	{
		Vector rows = model.getDataVector();
		// Nulls sort before any value. Values of the same Comparable kind compare naturally, so
		// Integer 9 comes before 10. Mixed or non-comparable values compare by toString, where
		// "10" comes before "9". Descending order simply negates the result.
		Collections.sort(rows, new Comparator() {
			public int compare(Object o1, Object o2)
			{
				Object v1 = ((List) o1).get(column);
				Object v2 = ((List) o2).get(column);
				int result;
				if (v1 == null || v2 == null)
					result = v1 == v2 ? 0 : (v1 == null ? -1 : 1);
				else if (v1 instanceof Comparable && v1.getClass().isInstance(v2))
					result = ((Comparable) v1).compareTo(v2);
				else
					result = v1.toString().compareTo(v2.toString());
				return ascending ? result : -result;
			}
		});
		// The vector was reordered directly, without model events, so this notice is what makes
		// the table repaint.
		model.fireTableDataChanged();
	}
}
