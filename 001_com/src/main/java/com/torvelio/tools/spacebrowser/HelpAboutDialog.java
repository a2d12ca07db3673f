/*
 * Builds a modal About box for the SpaceBrowser window, with an image on the left and a column of
 * text labels above an OK button on the right. The title and label texts come from the string
 * array that SpaceBrowser.getResources returns for DIALOG_HELP_LABEL, and the image file name from
 * the array for DIALOG_HELP_IMAGE. The version line is built from PlatformVersion instead. All
 * set-up happens in the constructor, which packs and positions the dialog but does not show it; OK
 * disposes it.
 */
package com.torvelio.tools.spacebrowser;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.PlatformVersion;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class HelpAboutDialog extends JDialog {
    
    public JPanel imagePanel = new JPanel();
    public JPanel infoPanel = new JPanel();
    public JButton okButton = new JButton();
    public JLabel productNameLabel = new JLabel();
    public JLabel versionLabel = new JLabel();
    public JLabel copyrightLabel = new JLabel();
    public JLabel yearLabel = new JLabel();
    public JLabel reservedLabel = new JLabel();
    public JLabel image = new JLabel();
    public JPanel okPanel = new JPanel();
    public JPanel innerInfoPanel = new JPanel();
    public BorderLayout borderLayout2 = new BorderLayout();
    public BoxLayout2 boxLayout21 = new BoxLayout2();
    public BorderLayout borderLayout1 = new BorderLayout();
    public VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    
    /** Resource name */
    public final String DIALOG_HELP_LABEL = "dialog.help.labels";
    
    /** Resource name */
    public final String DIALOG_HELP_IMAGE = "dialog.help.image";
    
    /** product version number (short) */
    public final String VERSION = "Version " + PlatformVersion.V_NUM + "  build " +
    "1708";
    
    /**
     * Create the dialog and set initial values
     * @param owner the owner form for this dialog
     */
    public HelpAboutDialog(SpaceBrowser owner) {
	// Passing true makes the dialog modal, so it blocks input to the owner while it is visible.
	super(owner, true);
	
	String []elements = SpaceBrowser.getResources(DIALOG_HELP_LABEL);
	String []imageFileName = SpaceBrowser.getResources(DIALOG_HELP_IMAGE);
	
	getContentPane().setLayout(borderLayout2);
	
	okButton.setPreferredSize(new Dimension(81, 27));
	// With focus requests turned off, clicking OK does not move keyboard focus onto the button.
	okButton.setRequestFocusEnabled(false);
	setTitle(elements[0]);
	productNameLabel.setText(elements[1]);
	versionLabel.setText(VERSION);
	copyrightLabel.setText(elements[3]);
	yearLabel.setText(elements[4]);
	reservedLabel.setText(elements[5]);
	okButton.setText("OK");
	infoPanel.setLayout(borderLayout1);
	productNameLabel.setPreferredSize(new Dimension(88, 25));
	versionLabel.setPreferredSize(new Dimension(64, 25));
	copyrightLabel.setPreferredSize(new Dimension(175, 25));
	yearLabel.setPreferredSize(new Dimension(60, 25));
	reservedLabel.setPreferredSize(new Dimension(107, 25));
	imagePanel.setLayout(boxLayout21);
	infoPanel.setBorder(BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142)));
	image.setBorder(BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142)));
	innerInfoPanel.setLayout(verticalFlowLayout1);
	setResizable(false);
	getContentPane().add(imagePanel, BorderLayout.CENTER);
	imagePanel.add(image, null);
	getContentPane().add(infoPanel, BorderLayout.EAST);
	infoPanel.add(innerInfoPanel,  BorderLayout.CENTER);
	innerInfoPanel.add(productNameLabel, null);
	innerInfoPanel.add(versionLabel, null);
	innerInfoPanel.add(copyrightLabel, null);
	innerInfoPanel.add(yearLabel, null);
	innerInfoPanel.add(reservedLabel, null);
	infoPanel.add(okPanel,  BorderLayout.SOUTH);
	okPanel.add(okButton, null);
	
	// Set icon
	image.setIcon(
	    new ImageIcon(getClass().getResource(
	    "/image/browser/" + imageFileName[0])));
	
	// Add listener on OK button
	okButton.addActionListener( new ActionListener() {
                 public void actionPerformed(ActionEvent evt) {
		     okButton_actionPerformed(evt);
                 }
	     });
	
	// Packing before placing lets setLocationRelativeTo work with the dialog's final size.
	pack();
	JSpaceUtilities.setLocationRelativeTo(this,owner);
    }
    
    /** Handles OK click */
    private void okButton_actionPerformed(ActionEvent evnt) {
	// Because the dialog is modal, dispose also returns control to a caller blocked in
	// setVisible(true).
	dispose();
    }
}
