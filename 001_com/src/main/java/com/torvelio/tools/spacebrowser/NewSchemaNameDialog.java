/*
 * Asks, in a modal dialog owned by a NewSpaceDialog, for a schema name that the owner does not
 * already have. OK and Enter in the field both run the same check: a name rejected by
 * JSpaceUtilities.isEmpty, or one the owner's isSchemaNameExists reports, keeps the dialog open
 * and shows a message. Any other name hides the dialog and keeps the name. Cancel and the window
 * close box clear the name to null before hiding, so after a modal show returns, getNewSchemaName
 * gives either an accepted name or null.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.kernel.JSpaceUtilities;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class NewSchemaNameDialog  extends JDialog 
								  implements ActionListener 
{
	private JTextField 	textField	 	   = new JTextField();
	private JButton		okButton	 	   = new JButton("OK");
	private JButton		cancelButton 	   = new JButton("Cancel");
	private NewSpaceDialog  newSpaceDialog;
	/**
	 * Set on every check, so it can hold a rejected name while the dialog is still open;
	 * clearAndHide sets it to null.
	 */
	private String 		newSchemaName;

	/*--------------------------------------------------
	 	Constructor.
	 */
	public NewSchemaNameDialog(NewSpaceDialog parentDialog)
	{	
		// Modal, so showing the dialog blocks the caller until one of the paths calls
		// setVisible(false).
		super(parentDialog, "Schema Name Definition", true);
		newSpaceDialog = parentDialog;
		init();
		setSize(365, 145);
		setResizable(false);
	}
	/*--------------------------------------------------*/
	private void init()
	{
		Box topBox = createTopBox();
		Box buttonsBox = createButtonsBox();
		
		getContentPane().add(topBox,"Center");
		getContentPane().add(buttonsBox,"South");
		addWindowListener(new WindowAdapter(){
					   		public void windowClosing(WindowEvent e) {
									clearAndHide();
	   	   					 						 				}
						   	public void windowOpened(WindowEvent e) { 
									// windowOpened fires only the first time the window is shown,
									// so the text is preselected only then; after OK, the field
									// keeps its text for a later showing.
									textField.selectAll(); 
	   	   					 						 				}
							});
	}

	
	/*--------------------------------------------------*/
	private Box createButtonsBox()
	{
		// Listeners
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		 Dimension dim = new Dimension(70, 22);
		 // Equal preferred and minimum sizes keep both buttons at 70x22 in the BoxLayout, and the
		 // glue on each side centres the pair.
		 okButton.setPreferredSize(dim);
		 okButton.setMinimumSize(dim);
		 cancelButton.setPreferredSize(dim);
		 cancelButton.setMinimumSize(dim);
		
		Box topBox = new Box(BoxLayout.Y_AXIS);
		Box wrapBox = new Box(BoxLayout.X_AXIS);
		
		wrapBox.add(Box.createHorizontalGlue());
		wrapBox.add(okButton);	
		wrapBox.add(Box.createHorizontalStrut(10));
		wrapBox.add(cancelButton);
		wrapBox.add(Box.createHorizontalGlue());
		
		topBox.add(Box.createVerticalStrut(7));
		topBox.add(wrapBox);
		topBox.add(Box.createVerticalStrut(7));
		return topBox;
	}
	/*--------------------------------------------------*/
	private Box createTopBox()
	{
		Box topBox = new Box(BoxLayout.Y_AXIS);
		Box wrapBox = new Box(BoxLayout.X_AXIS);
		
			// text area
			Box textBox = new Box(BoxLayout.X_AXIS);
			JTextArea textArea = new JTextArea("Schema configuration was changed."+"\n"+
											   "Please provide a different name."+"\n"+
											   "This schema will be used for the newly created space.");
			// styled like a label
			textArea.setFont(UIManager.getFont("Label.font"));
			textArea.setBackground(UIManager.getColor("Label.background"));
			textArea.setEditable(false);
			
			textBox.add(Box.createHorizontalStrut(10));			
			textBox.add(textArea);
			textBox.add(Box.createHorizontalGlue());				

			// text field
			Dimension dim = new Dimension(230 ,22);
			textField.setPreferredSize(dim);
			// BoxLayout stretches children up to their maximum size, so capping the size at 230x22
			// stops the field from filling the row.
			textField.setMaximumSize(dim);
			textField.addKeyListener(new KeyAdapter(){
													public void keyPressed(KeyEvent ke){
														// Uses keyPressed, so Enter validates as soon as the
														// key goes down, just as pressing OK does.
														if (ke.getKeyCode() == KeyEvent.VK_ENTER)
															checkSchemaNameValidation();
													}});
			// label for text field
			JLabel label = new JLabel("Enter schema name:");
			wrapBox.add(Box.createHorizontalStrut(10));			
			wrapBox.add(label);
			wrapBox.add(Box.createHorizontalStrut(10));
			wrapBox.add(textField);
			wrapBox.add(Box.createHorizontalGlue());
			
			topBox.add(Box.createVerticalStrut(5));
			topBox.add(textBox);
			topBox.add(Box.createVerticalStrut(5));
			topBox.add(wrapBox);
			topBox.add(Box.createVerticalStrut(5));
		
		return topBox;
	}

	/*--------------------------------------------------*/
	public void actionPerformed(ActionEvent e) 
	{
		Object source = e.getSource();
    	if (source == okButton)
    		checkSchemaNameValidation();	
    	else if (source == cancelButton)
    		clearAndHide();
	}	
	/*--------------------------------------------------*/
	private void checkSchemaNameValidation()
	{
		newSchemaName = textField.getText();
		// Example: input that isEmpty rejects shows the first message; a name the owner already
		// has selects the field text for retyping; any other name hides the dialog and leaves
		// newSchemaName set for the caller.
		if (com.torvelio.kernel.JSpaceUtilities.isEmpty(newSchemaName, true))
		{
			JOptionPane.showMessageDialog(this, "Please enter valid schema name.",
												"Schema Name", JOptionPane.INFORMATION_MESSAGE);
		}
		//if schema name already exists 
		else if (newSpaceDialog.isSchemaNameExists(newSchemaName))
		{
			textField.selectAll();
			JOptionPane.showMessageDialog(this, "Schema with this name already defined." +"\n"+
												"Please provide another schema name.", 
												"Schema Name", JOptionPane.INFORMATION_MESSAGE);

		}
		else
			setVisible(false);
	}
	/*--------------------------------------------------*/
	public void clearAndHide()
	{
		// The null name is how the caller tells a cancel apart from an accepted name; the field is
		// also emptied for the next showing.
		newSchemaName = null;
		textField.setText("");
		setVisible(false);
	}
	/*--------------------------------------------------*/
	public String getNewSchemaName()
	{
		return newSchemaName;
	}
	/*--------------------------------------------------*/

}
