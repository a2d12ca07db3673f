/*
 * Shows a dialog where the color for each of seven space operations can be picked and saved. Each
 * row pairs a name, an opaque swatch label seeded from ColorMap, and a button whose
 * PreferencesActionListener recolors only that swatch, so the swatches hold an unsaved working
 * copy. Save copies all seven swatch colors into both ColorMap maps and writes the configuration
 * to a file under the home directory. Exit disposes the dialog and drops unsaved swatch changes.
 * The operation names used as map keys must match exactly across rows, listeners and the save
 * handler.
 */
package com.torvelio.tools.spacebrowser.statistics;

import com.torvelio.support.MileRenHome;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class PreferencesPanel extends JDialog {
    static private final String COLOR_TITLE = "Configure Colors";
    static private final String PREFERENCES_PANEL = "Preferences Panel";
    static private final String PREFERENCES_SAVE_BUTTON = "Save";
    static private final String PREFERENCES_EXIT_BUTTON = "Exit";
    static private final String BLANK = "  ";
    static private final String SELECT_COLOR = "...";

    private JLabel readLabel = new JLabel("Read");
    private JLabel writeLabel = new JLabel("Write");
    private JLabel updateLabel = new JLabel("Update");
    private JLabel takeLabel = new JLabel("Take");

    private JLabel notifyRegistrationLabel = new JLabel("Notify registration");
    private JLabel notifySentLabel = new JLabel("Notify sent");
    private JLabel notifyAcknowledgedLabel = new JLabel("Notify ack.");

    /**
     * The blank labels are the color swatches: their background, not their text, holds each
     * operation's current unsaved color and is what Save reads.
     */
    private JLabel readBlank = new JLabel(BLANK);
    private JLabel writeBlank = new JLabel(BLANK);
    private JLabel updateBlank = new JLabel(BLANK);
    private JLabel notifyRegistrationBlank = new JLabel(BLANK);
    private JLabel notifySentBlank = new JLabel(BLANK);
    private JLabel notifyAcknowledgedBlank = new JLabel(BLANK);
    private JLabel takeBlank = new JLabel(BLANK);

    private JPanel mainPanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private JPanel colorsPanel = new JPanel();

    private JButton saveButton = new JButton(PREFERENCES_SAVE_BUTTON);
    private JButton exitButton = new JButton(PREFERENCES_EXIT_BUTTON);

    private JButton readButton = new JButton(SELECT_COLOR);
    private JButton writeButton = new JButton(SELECT_COLOR);
    private JButton updateButton = new JButton(SELECT_COLOR);
    private JButton notifyRegistrationButton = new JButton(SELECT_COLOR);
    private JButton notifySentButton = new JButton(SELECT_COLOR);
    private JButton notifyAcknowledgedButton = new JButton(SELECT_COLOR);
    private JButton takeButton = new JButton(SELECT_COLOR);

    public PreferencesPanel(SpaceBrowser parent) {
	super(parent);
	init();
    }

    public void init() {
	setTitle(PREFERENCES_PANEL);
	// Places the dialog at screen position (400, 200) with a fixed 325 by 300 size, since resizing
	// is turned off below.
	setBounds(400,200,325,300);
	setResizable(false);

	getContentPane().add(mainPanel);
	mainPanel.setLayout(new BorderLayout());
	TitledBorder border = BorderFactory.createTitledBorder(COLOR_TITLE);
	mainPanel.setBorder(border);

	createButtonPanel();
	mainPanel.add(buttonPanel,BorderLayout.SOUTH);

	createColorsPanel();
	mainPanel.add(colorsPanel,BorderLayout.CENTER);
    }

    private void createColorsPanel() {
	// Seven rows of three cells; GridLayout fills them left to right in add order, so each row
	// must add exactly its label, swatch and button in that sequence or every later row shifts by
	// a cell.
	colorsPanel.setLayout(new GridLayout(7,3));

	// Write table row
	colorsPanel.add(writeLabel);

	colorsPanel.add(writeBlank);
	// A JLabel is transparent by default, so without setOpaque the swatch's background color would
	// not be painted.
	writeBlank.setOpaque(true);
	// Looks up by the exact key "Write"; the same string must go to the listener and to the save
	// handler for this row's color to round-trip.
	writeBlank.setBackground((Color)ColorMap.instance().getColorMapping().get("Write"));
	// The listener gets the swatch, not the map, so picking a color only changes what Save will
	// later store.
	ActionListener colorListener = new PreferencesActionListener("Write",colorsPanel,writeBlank);

	writeButton.addActionListener(colorListener);
	colorsPanel.add(writeButton);

	// Update table row
	colorsPanel.add(updateLabel);

	colorsPanel.add(updateBlank);
	updateBlank.setOpaque(true);
	updateBlank.setBackground((Color)ColorMap.instance().getColorMapping().get("Update"));
	// The local variable is reused for each row, but every button still gets its own listener
	// instance bound to its own key and swatch.
	colorListener =	new PreferencesActionListener("Update",colorsPanel,updateBlank);

	updateButton.addActionListener(colorListener);
	colorsPanel.add(updateButton);

	// Read table row
	colorsPanel.add(readLabel);

	colorsPanel.add(readBlank);
	readBlank.setOpaque(true);
	readBlank.setBackground((Color)ColorMap.instance().getColorMapping().get("Read"));
	colorListener = new PreferencesActionListener("Read",colorsPanel,readBlank);

	readButton.addActionListener(colorListener);
	colorsPanel.add(readButton);

	// Take table row
	colorsPanel.add(takeLabel);
	colorsPanel.add(takeBlank);
	takeBlank.setOpaque(true);
	takeBlank.setBackground((Color)ColorMap.instance().getColorMapping().get("Take"));
	colorListener = new PreferencesActionListener("Take",colorsPanel,takeBlank);

	takeButton.addActionListener(colorListener);
	colorsPanel.add(takeButton);

	// Notify registration table row
	colorsPanel.add(notifyRegistrationLabel);
	colorsPanel.add(notifyRegistrationBlank);
	notifyRegistrationBlank.setOpaque(true);
	notifyRegistrationBlank.setBackground((Color)ColorMap.instance().getColorMapping().get("Notify registration"));
	colorListener = new PreferencesActionListener("Notify registration",colorsPanel,notifyRegistrationBlank);

	notifyRegistrationButton.addActionListener(colorListener);
	colorsPanel.add(notifyRegistrationButton);

	// Notify sent table row
	colorsPanel.add(notifySentLabel);
	colorsPanel.add(notifySentBlank);
	notifySentBlank.setOpaque(true);

	notifySentBlank.setBackground((Color)ColorMap.instance().getColorMapping().get("Notify sent"));
	colorListener = new PreferencesActionListener("Notify sent",colorsPanel,notifySentBlank);

	notifySentButton.addActionListener(colorListener);
	colorsPanel.add(notifySentButton);

	// Notify acknowledged table row
	colorsPanel.add(notifyAcknowledgedLabel);
	colorsPanel.add(notifyAcknowledgedBlank);
	notifyAcknowledgedBlank.setOpaque(true);
	notifyAcknowledgedBlank.setBackground((Color)ColorMap.instance().getColorMapping().get("Notify ack."));
	colorListener = new PreferencesActionListener("Notify ack.",colorsPanel,notifyAcknowledgedBlank);

	notifyAcknowledgedButton.addActionListener(colorListener);
	colorsPanel.add(notifyAcknowledgedButton);
    }

    private void createButtonPanel() {
	buttonPanel.setLayout(new FlowLayout());
	buttonPanel.add(saveButton);
	// Exit disposes the dialog without touching ColorMap, so swatch colors changed since the last
	// Save are discarded.
	exitButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e){
		    dispose();
		}
	    });

	saveButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e){
                    // Update the color mappings to reflect the changes
                    Color readCol = readBlank.getBackground();
                    Color writeCol = writeBlank.getBackground();
                    Color updateCol = updateBlank.getBackground();
                    Color notifyRegistrationCol = notifyRegistrationBlank.getBackground();
                    Color notifySentCol = notifySentBlank.getBackground();
                    Color notifyAckCol = notifyAcknowledgedBlank.getBackground();	
                    Color takeCol = takeBlank.getBackground();

                    Map colorMapping = ColorMap.instance().getColorMapping();
                    // Clearing first means the map afterwards holds exactly these seven keys; any
                    // other entry it had before is removed.
                    colorMapping.clear();
                    colorMapping.put("Read",readCol);
                    colorMapping.put("Write",writeCol);
                    colorMapping.put("Update",updateCol);
                    colorMapping.put("Notify registration",notifyRegistrationCol);
                    colorMapping.put("Notify sent",notifySentCol);
                    colorMapping.put("Notify ack.",notifyAckCol);	
                    colorMapping.put("Take",takeCol);

                    // The reverse map is keyed by Color, so equal colors collapse to one entry: if
                    // Read and Take are both red, red maps to "Take" because Take is put last.
                    Map nameMapping = ColorMap.instance().getNameMapping();
                    nameMapping.clear();
                    nameMapping.put(readCol,"Read");
                    nameMapping.put(writeCol,"Write");
                    nameMapping.put(updateCol,"Update");
                    nameMapping.put(notifyRegistrationCol,"Notify registration");
                    nameMapping.put(notifySentCol,"Notify sent");
                    nameMapping.put(notifyAckCol,"Notify ack.");	
                    nameMapping.put(takeCol,"Take");

                    FileOutputStream fos;

                    try {
                        // The file name is appended directly to the home directory string,
                        // where SpaceBrowser and ColorMap read it.
                        String filePath = MileRenHome.getHomeDir()+
                            "gsbrowser.config";
                        // If the file cannot be opened, a FileNotFoundException, which is an
                        // IOException, is thrown here, after both maps have already been replaced
                        // in memory.
                        fos = new FileOutputStream(filePath);
                        // Called only after both maps are rebuilt, so ColorMap holds the new
                        // colors when doSave runs.
                        ColorMap.instance().doSave(fos,"Color mapping configuration");
			
                    } 
                    catch (IOException ioex){
                        // A failed write is only printed; the dialog stays open and the in-memory
                        // colors remain changed.
                        ioex.printStackTrace();
                    }
		}
	    });
	// Adding Exit last places it to the right of Save in the FlowLayout.
	buttonPanel.add(exitButton);
    }

}
