/*
 * Builds a small legend that explains the group policy abbreviations in a titled panel. Rows are
 * laid out in a GridBag grid from the data table: a row with text shows the text and, if it has an
 * abbreviation, "-" and the abbreviation in the next columns, while a row with null text is an
 * empty spacer whose second entry gives its top and bottom inset in pixels.
 */
package com.torvelio.tools.cluster.view;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

@SuppressWarnings("serial")
public class GroupsLegend
        extends JPanel {
    /**
     * Each row is either {text, abbreviation} or {null, inset in pixels}. The "Group:" row has no
     * abbreviation, so it shows as a heading only.
     */
    public String[][] data = {{null, "30"},
            {"Group:", null},
            {"Replication", "R"},
            {"Load Balancing", "LB"},
            {"Fail Over", "FO"},
            {null, "25"}};

    private static Logger _logger = Logger.getLogger("com.mileren.ui.cluster.view");

    public GroupsLegend() {
        try {
            init();
        } catch (Exception ex) {
            // If a spacer value does not parse, the exception ends init here, so the rows after it
            // are never added and the failure is only logged.
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, ex.toString(), ex);
        }
    }

    private void init()
            throws Exception {
        setBorder(new TitledBorder("Legend"));
        setLayout(new GridBagLayout());
        int posx = 0, posy = 0;
        int anchor = GridBagConstraints.WEST, fill = GridBagConstraints.NONE;
        int spacing = 2;
        Insets insets = new Insets(spacing, spacing, spacing, spacing);

        // Holds the insets for the current row: 2 pixels on every side for text rows, or the
        // spacer's own top and bottom value.
        Insets labels = insets;

        for (int i = 0; i < data.length; ++i) {
            String s1 = data[i][0];
            String s2 = null;

            if (s1 == null) {
                // For example, {null, "30"} yields an empty label with 30-pixel top and bottom
                // insets and 2-pixel sides, putting vertical space between the title and the
                // entries.
                spacing = Integer.parseInt(data[i][1]);
                s1 = "";
                labels = new Insets(spacing, 2, spacing, 2);
            } else {
                labels = insets;
                s2 = data[i][1];
            }

            // Column 0 gets the text, or an empty string for spacers, and posx moves to column 1.
            add(new JLabel(s1), new GridBagConstraints(posx++,
                    posy,
                    1,
                    1,
                    1,
                    0,
                    anchor,
                    fill,
                    labels,
                    0,
                    0));
            if (s2 != null) {
                // Rows with an abbreviation get "-" in column 1 and the abbreviation in column 2,
                // for example "Replication - R".
                add(new JLabel("-"), new GridBagConstraints(posx++,
                        posy,
                        1,
                        1,
                        1,
                        0,
                        anchor,
                        fill,
                        labels,
                        0,
                        0));
                add(new JLabel(s2), new GridBagConstraints(posx,
                        posy,
                        1,
                        1,
                        1,
                        0,
                        anchor,
                        fill,
                        labels,
                        0,
                        0));
            }

            // Each row starts again at column 0 on the next grid line.
            posx = 0;
            ++posy;
        }
    }
}
