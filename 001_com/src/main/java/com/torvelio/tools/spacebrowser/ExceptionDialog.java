/*
 * Shows a modeless error dialog with a short message, an icon and a collapsible panel holding a
 * stack trace. The constructor builds every component once through jbInit, taking a resource
 * folder for the icon. showException then fills both text areas, packs the dialog and shows it.
 * The Details button moves the detail panel in and out of mainPanel. Closing by button or by the
 * window frame disposes the dialog and removes that panel, so the same instance can be passed to
 * showException again and opens collapsed.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.client.CacheException;
import com.torvelio.kernel.JSpaceUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class ExceptionDialog
    extends JDialog
{
    
    private JTextArea expTextArea = new JTextArea();
    private JTextPane detailTextArea = new JTextPane();
    private JButton detailButton = new JButton();
    private JButton closeButton = new JButton();
    private JPanel buttonPanel = new JPanel();
    private JPanel detailPanel = new JPanel();
    private JPanel bigExcPanel = new JPanel();
    private JPanel excepPanel = new JPanel();
    private JPanel mainPanel = new JPanel();
    private Border border1;
    private JLabel icon = new JLabel();
    
    private Component parent ;
    
    /**
     * Height used while the detail panel is shown; the collapsed height comes from pack instead.
     */
    private final int DEFAULT_HEIGHT = 400 ; 
    /**
     * Width set once by the constructor; collapsing and closing keep the current width rather than
     * reapplying this value.
     */
    private final int DEFAULT_WIDTH = 450 ; 
    
    public ExceptionDialog(Component parent, String path)
	throws Exception
    {
	// The owner must be a JFrame or null, since any other Component makes this cast throw
	// ClassCastException.
	super((JFrame)parent, "Error Message",false);
        
	try
	{
	    // Any exception from building the UI is passed on to the caller, so no half-built dialog
	    // is returned.
	    jbInit(path);
	}
	catch(Exception exception)
	{
	    throw exception;
	}
        
	// Pins the width to DEFAULT_WIDTH and keeps whatever height the dialog has at this point.
	setSize(DEFAULT_WIDTH , getSize().height);
    }
    
    private void jbInit(String sRes)
	throws Exception
    {
	border1 = BorderFactory.createEmptyBorder();
	excepPanel.setLayout(new BorderLayout());
	getContentPane().setLayout(new BorderLayout());
        
	// The icon is looked up relative to this class at sRes + "/exceptionIcon.gif", so sRes must
	// name a classpath folder holding that file; e.g. "/image" gives "/image/exceptionIcon.gif".
	ImageIcon iconObj =
	    new ImageIcon(getClass().getResource(sRes + "/exceptionIcon.gif"));
	icon.setIcon(iconObj);
        
	excepPanel.setBorder(BorderFactory.createCompoundBorder(
	    new TitledBorder("Exception Information"),
	    BorderFactory.createEmptyBorder(0,5,5,5)));
	mainPanel.setLayout(new BorderLayout());
        
	expTextArea.setEditable(false);
	expTextArea.setBackground(SystemColor.control);
	// Style 1 is Font.BOLD, so the short message is drawn bold at 12 points.
	expTextArea.setFont(new Font("Dialog", 1, 12));
	expTextArea.setBorder(border1);
	expTextArea.setWrapStyleWord(true);
	expTextArea.setLineWrap(true);
	expTextArea.setRows(4);
	// The fixed 750x50 size keeps the message area from growing with long text, and word wrapping
	// keeps the text within that box.
	Dimension dim = new Dimension(750, 50);
	expTextArea.setPreferredSize(dim);
	expTextArea.setMaximumSize(dim);
        
	detailButton.setText("Details...");
	detailTextArea.setBorder(BorderFactory.createBevelBorder(
	    BevelBorder.LOWERED,
	    Color.white, Color.white,
	    new Color(124, 124, 124),
	    new Color(178, 178, 178)));
	// Placeholder text that showException replaces with the real trace before the dialog is shown.
	detailTextArea.setText("Stack Trace...");
	detailTextArea.setEditable(false);
	detailPanel.setLayout(new BorderLayout());
	detailPanel.setBorder(new TitledBorder("Details Information"));

	bigExcPanel.setLayout(new BorderLayout());
        
	// detailPanel is built here but not added; it enters mainPanel's center only when Details is
	// pressed.
	getContentPane().add(mainPanel, BorderLayout.CENTER);
	buttonPanel.add(detailButton, null);
	buttonPanel.add(closeButton, null);
	detailPanel.add(new JScrollPane(detailTextArea), BorderLayout.CENTER);
	mainPanel.add(bigExcPanel, BorderLayout.NORTH);
	bigExcPanel.add(excepPanel, BorderLayout.NORTH);
	bigExcPanel.add(buttonPanel, BorderLayout.EAST);
	excepPanel.add(expTextArea, BorderLayout.CENTER);
	excepPanel.add(icon, BorderLayout.EAST);
	closeButton.setText("Close");
	setResizable(false);
        
	detailButton.addActionListener(new ActionListener() {
                 public void actionPerformed(ActionEvent e) {
                     pressDetailButton();
                 }
	     });
        
	closeButton.addActionListener(new ActionListener() {
                 public void actionPerformed(ActionEvent e) {
                     pressCloseButton();
                 }
	     });
        
	// Closing from the window frame takes the same path as the Close button, so the detail panel
	// is removed either way.
	addWindowListener(new WindowAdapter() {
                 public void windowClosing(WindowEvent e) {
                     pressCloseButton();
                 }
	     });
        
    }
    
    private void showAdvancePanel() {
	  // Toggle: if the detail panel is not in mainPanel yet, it is added and the dialog grows to
	  // DEFAULT_HEIGHT; otherwise it is removed.
	  if(!mainPanel.isAncestorOf(detailPanel)) {
	      setResizable(true);
	      setSize(getSize().width,DEFAULT_HEIGHT);
	      mainPanel.add(detailPanel, BorderLayout.CENTER);
	  }
	  else {
	      setResizable(false);
	      Dimension size = getSize();
	      mainPanel.remove(detailPanel);
	      // pack recomputes the collapsed height without the panel, and the saved width is then
	      // put back so only the height shrinks; e.g. 450x400 collapses to 450 by the packed
	      // height.
	      pack();
	      setSize(size.width,getSize().height);
	  }
	  // Lays the dialog out again after the panel was added or removed, so the change shows at
	  // once.
	  validate();
    }
    
    public void showException(String partomName, Throwable throwable)
    {        
        
        // For a CacheException the trace shown is that of its cause, prefixed by the literal
        // "CacheException" and the cause's message with no separator between them; any other
        // Throwable is shown with its own trace.
        if (throwable instanceof CacheException )
        {
             Throwable th = ((CacheException)throwable).getCause();
             detailTextArea.setText("CacheException" + th.getMessage() + " " + JSpaceUtilities.getStackTrace(th));
        } else{
            detailTextArea.setText(JSpaceUtilities.getStackTrace(throwable));
        }
	expTextArea.setText(" Exception occured during " + partomName + ".   \n" +
			    " For more information press 'Details...' button.   ");
	JSpaceUtilities.setLocationRelativeTo(this,parent);
	// pack sizes the dialog to the new message before it is shown.
	pack();
	setVisible( true);
    }
    
    public void pressDetailButton() {
	showAdvancePanel();
    }
    
    public void pressCloseButton() {
	// The size is saved before dispose and restored after the detail panel is removed, so a later
	// showException starts collapsed at the same width.
	setResizable(false);
	Dimension d = getSize();
	dispose();
	mainPanel.remove(detailPanel);
	setSize(d);
    }
}
