/*
 * Cell renderer that colours text cells by whether the table lets them be edited. Read-only cells
 * get the system control background, or the system highlight when selected. Editable cells use the
 * table's own colours.
 */
package com.torvelio.tools.general;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer for plain text cells, drawn like the disabled cells of
 * GSCheckBoxCellRenderer when the cell is not editable.
 */
public class GSRegularCellRenderer extends DefaultTableCellRenderer {

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
        // The superclass sets the value, font and border. Its colours are then replaced in both
        // branches, because one renderer component paints every cell.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (!table.isCellEditable(row, column)) {
            setBackground(isSelected ? SystemColor.textHighlight : SystemColor.control);
            setForeground(isSelected ? Color.white : Color.black);
        }
        else {
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        }
        return this;
    }
}
