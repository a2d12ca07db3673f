/*
 * Renders a table cell either as a blank label or, for any non-null value whose string form is not
 * empty, as the component returned by the table's default Boolean renderer. Colours, font and
 * focus border are first set on the label from the table's selection state. For delegated cells,
 * the returned component is greyed out and disabled when the cell is not editable. Colours passed
 * to setForeground or setBackground are remembered and used for unselected cells instead of the
 * table's own colours.
 */
package com.torvelio.tools.general;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderer that delegates non-empty values to the table's default Boolean renderer.
 */
public class GSCheckBoxCellRenderer extends JLabel implements TableCellRenderer {
    /**
     * Set by setForeground; when null, unselected cells take the table's foreground.
     */
    private Color unselectedForeground;

    private Color unselectedBackground;

    /**
     * Static and reassigned by every constructor call, so all instances share the most recently
     * created empty border of 1 pixel top and bottom and 2 pixels left and right.
     */
    public static Border noFocusBorder;

    /**
     * Looked up again on each delegated render, so it follows the table's current Boolean
     * renderer.
     */
    private TableCellRenderer cellRenderer;

    public GSCheckBoxCellRenderer() {
        noFocusBorder = new EmptyBorder(1, 2, 1, 2);
        setOpaque(true);
        setBorder(noFocusBorder);
    }

    public void setForeground(Color c) {
        super.setForeground(c);
        unselectedForeground = c;
    }

    public void setBackground(Color c) {
        super.setBackground(c);
        unselectedBackground = c;
    }

    public void updateUI() {
        super.updateUI();
        // Passing null through the overrides clears the stored colours after a look-and-feel
        // change, so unselected cells fall back to the table's colours.
        setForeground(null);
        setBackground(null);
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
        if (isSelected) {
            super.setForeground(table.getSelectionForeground());
            super.setBackground(table.getSelectionBackground());
        }
        else {
            super.setForeground((unselectedForeground != null) ? unselectedForeground
                    : table.getForeground());
            super.setBackground((unselectedBackground != null) ? unselectedBackground
                    : table.getBackground());
        }

        setFont(table.getFont());

        if (hasFocus) {
            setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
        }
        else {
            setBorder(noFocusBorder);
        }

        if (value != null) {
            // For example, a "" value shows a blank label, while Boolean.TRUE, whose string is
            // "true", goes to the checkbox renderer.
            if (value.toString().equals(""))
                setText("");
            else {

                // find default renderer
                cellRenderer = table.getDefaultRenderer(Boolean.class);

                // use returned component as renderer
                JComponent cb = (JComponent) cellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                // render disabled if cell is not editable
                if (!table.isCellEditable(row, column)) {
                    // Non-editable cells get system highlight or control colours and are disabled,
                    // so they look read-only.
                    cb.setBackground(isSelected ? SystemColor.textHighlight : SystemColor.control);
                    cb.setForeground(isSelected ? Color.white : Color.black);
                    cb.setEnabled(false);
                }
                else {
                    cb.setEnabled(true);
                }

                // Only button-based renderers get a painted border, set to the same focus or
                // no-focus border the label would use.
                if (cb instanceof AbstractButton) {
                    ((AbstractButton) cb).setBorderPainted(true);
                    if (hasFocus)
                        cb.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                    else
                        cb.setBorder(noFocusBorder);
                }
                return cb;
            }
        }
        else
            setText("");

        return this;
    }
}
