package com.torvelio.tools.cluster.view;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class is needed for the jTable tooltips
 */

public class ColumnHeaderToolTips extends MouseMotionAdapter {
 // Current column whose tooltip is being displayed.
 // This variable is used to minimize the calls to setToolTipText().
 public TableColumn curCol;
 
 // Maps TableColumn objects to tooltips
 public Map tips = new HashMap();

 // If tooltip is null, removes any tooltip text.
 public void setToolTip(TableColumn col, String tooltip) {
   if (tooltip == null)
     tips.remove(col);
   else
     tips.put(col,tooltip);
 }

 public void mouseMoved(MouseEvent evt) {
   TableColumn col = null;
   JTableHeader header = (JTableHeader)evt.getSource();
   JTable table = header.getTable();
   TableColumnModel colModel = table.getColumnModel();
   // Gives -1 when the pointer is to the right of the last column.
   int vColIndex = colModel.getColumnIndexAtX(evt.getX());

   // Column stays null if the mouse is not over any column header
   if (vColIndex >= 0) {
     col = colModel.getColumn(vColIndex);
   }

   // The header tooltip is set only when the pointer moves to another column. Over no column,
   // get(null) finds nothing and the tooltip is cleared.
   if (col != curCol) {
     header.setToolTipText((String)tips.get(col));
     curCol = col;
   }
 }
}
