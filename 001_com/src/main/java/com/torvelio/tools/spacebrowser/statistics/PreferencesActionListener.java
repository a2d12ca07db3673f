/*
 * Opens a color chooser for one operation name, seeded with that name's current color from
 * ColorMap, and shows the chosen color on a label without writing it back to the map.
 */
package com.torvelio.tools.spacebrowser.statistics;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class PreferencesActionListener
	implements ActionListener {
	private String actionString;
	private JComponent container;
	private JLabel label;
	static private final String SET_COLOR = "Set color for";

	public PreferencesActionListener(String as, JComponent c, JLabel l) {
		actionString = as;
		container = c;
		label = l;
	}

    /**
     * When actionevent occurs, the listener displays a dialog
     * made up of a JColorChooser
     */
	public void actionPerformed(ActionEvent ae){
		Color color =
			(Color)ColorMap.instance().getColorMapping().get(actionString);

		Color col = JColorChooser.showDialog(container,
											 SET_COLOR + " <"+actionString+">", color);

		// A cancelled dialog returns null, so the label keeps its previous color.
		if (col!=null)
			label.setBackground(col);
	}

}
