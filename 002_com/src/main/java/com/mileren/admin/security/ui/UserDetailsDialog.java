/*
 * Modal Swing dialog that collects a login name, a password typed twice and a permission choice,
 * and turns them into a ManageUsersDialog.UserDetails. The caller prepares it with addNewUser() or
 * editUserDetails(), shows it, then reads getUserDefinition(), which holds a value only after a
 * save in that session passed isValidData(). Saving is triggered by the Save button or by Enter in
 * any field or button through one shared key listener, while Cancel and Escape only hide the
 * dialog. The "Read Only" choice maps to Credentials.READ_ONLY and any other choice maps to
 * Credentials.FULL.
 */
package com.mileren.admin.security.ui;

import com.mileren.grid.security.Credentials;
import com.torvelio.kernel.JSpaceUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Dialog for creating or editing a user. Each time when the <code>saveUserDefinition()</code> 
 * method is invoked a user definition is created.
 */
public class UserDetailsDialog extends JDialog implements ActionListener {

	/**
	 * User login name.
	 */
	private JTextField 			userNameTextFiled;

	/**
	 * User password
	 */
	private JPasswordField 		passwordTextField1;

	/**
	 * Retyped user password
	 */
	private JPasswordField 		passwordTextField2;

	/**
	 * User permission
	 */
	private JComboBox 			permissionsComboBox;

	/**
	 * Save button.
	 */
	private JButton 			saveButton;

	/**
	 * Cancel button.
	 */
	private JButton 			cancelButton;
	
	/**
	 * Label representing re-typed  password.
	 */
	private JLabel				passwordLabel2;
	
	/**
	 * Label representing password.
	 */
	private JLabel				passwordLabel1;
	
	/** Definition of the user as edited/created in the dialog; <code>null</code> if not edited. */
	private ManageUsersDialog.UserDetails 						userDefinition;
	
	/**
	 * Used as both preferred and maximum size of every editor; the maximum keeps BoxLayout from
	 * stretching fields across the row, and the trailing glue takes the slack instead.
	 */
	private Dimension editorSize = new Dimension(158, 23);
	private Dimension labelSize = new Dimension(110, 22);
	/**
	 * Width in pixels of the strut placed before each label, so all labels start at the same
	 * indent.
	 */
	private final int lefAllignemnt = 3;
	
	/**
	 * A single instance is attached to every field, the combo box and both buttons, so Enter and
	 * Escape act the same wherever focus is.
	 */
	private UserDetailsKeyListener userDetialsKeyListener= new UserDetailsKeyListener();
	
	/**
	 * Constructor.
	 */
	public UserDetailsDialog(JDialog parentDialog) {
		// Modal, so showing the dialog blocks the caller until it is hidden, which lets the caller
		// read getUserDefinition() right after.
		super(parentDialog, "User Details", true);
		init();
		setSize(310, 250);
		setLocationRelativeTo(parentDialog);
	}

	/**
	 * Initializes this UserDetailsDialog.
	 */
	private void init() {
		// Each create method also assigns the component fields, so this must run before clear(),
		// editUserDetails() or addNewUser() touch them.
		Box loginNameBox = createLoginBox();
		Box passwordBox1 = createPasswordBox1();
		Box passwordBox2 = createPasswordBox2();
		Box permissionBox = createPermissionBox();
		Box bottomButtonsBox = createButtonsBox();
		
		Box vertCentralBox = new Box(BoxLayout.Y_AXIS);
		
		vertCentralBox.add(loginNameBox);
		vertCentralBox.add(Box.createVerticalStrut(7));
		vertCentralBox.add(passwordBox1);
		vertCentralBox.add(Box.createVerticalStrut(7));
		vertCentralBox.add(passwordBox2);
		vertCentralBox.add(Box.createVerticalStrut(7));
		vertCentralBox.add(permissionBox);
		// The empty outer border adds a 2-pixel margin around the titled frame on all sides but
		// the bottom.
		vertCentralBox.setBorder(BorderFactory.createCompoundBorder( 
				BorderFactory.createEmptyBorder(2, 2, 0, 2), 
				BorderFactory.createTitledBorder("User Details")));
		Box vertBox = new Box(BoxLayout.Y_AXIS);
		vertBox.add(vertCentralBox);
		
		vertBox.add(bottomButtonsBox);
		getContentPane().add(vertBox, BorderLayout.CENTER);
	}
	
	private Box createPermissionBox() {
		permissionsComboBox = new JComboBox();
		JLabel permissionsLabel = new JLabel("Permission:");
		
		// These strings are matched literally in saveUserDefinition() and editUserDetails();
		// renaming "Read Only" here alone would save every user as FULL. Index 0 ("Admin") is the
		// default that clear() selects.
		permissionsComboBox.addItem("Admin");
		permissionsComboBox.addItem("Read Only");
		
		Box horizBox = new Box(BoxLayout.X_AXIS);
		horizBox.add(Box.createHorizontalStrut(lefAllignemnt));
		horizBox.add(permissionsLabel);
		horizBox.add(Box.createHorizontalStrut(10));
		horizBox.add(permissionsComboBox);
		horizBox.add(Box.createHorizontalGlue());
		
		permissionsComboBox.setPreferredSize(editorSize);
		permissionsComboBox.setMaximumSize(editorSize);
		
		permissionsLabel.setPreferredSize(labelSize);
		permissionsLabel.setMaximumSize(labelSize);
		
		permissionsComboBox.addKeyListener(userDetialsKeyListener);
		
		return horizBox;
	}
	
	private Box createPasswordBox2() {
		passwordTextField2 = new JPasswordField();
		passwordLabel2 = new JLabel("Confirm Password:");
		
		Box horizBox = new Box(BoxLayout.X_AXIS);
		horizBox.add(Box.createHorizontalStrut(lefAllignemnt));
		horizBox.add(passwordLabel2);
		horizBox.add(Box.createHorizontalStrut(10));
		horizBox.add(passwordTextField2);
		horizBox.add(Box.createHorizontalGlue());
		
		passwordTextField2.setPreferredSize(editorSize);
		passwordTextField2.setMaximumSize(editorSize);
		
		passwordLabel2.setPreferredSize(labelSize);
		passwordLabel2.setMaximumSize(labelSize);
		
		passwordTextField2.addKeyListener(userDetialsKeyListener);
		return horizBox;
	}
	
	private Box createPasswordBox1() {
		passwordTextField1 = new JPasswordField();
		passwordLabel1 = new JLabel("Password:");
		
		Box horizBox = new Box(BoxLayout.X_AXIS);
		horizBox.add(Box.createHorizontalStrut(lefAllignemnt));
		horizBox.add(passwordLabel1);
		horizBox.add(Box.createHorizontalStrut(10));
		horizBox.add(passwordTextField1);
		horizBox.add(Box.createHorizontalGlue());
		
		passwordTextField1.setPreferredSize(editorSize);
		passwordTextField1.setMaximumSize(editorSize);
		
		passwordLabel1.setPreferredSize(labelSize);
		passwordLabel1.setMaximumSize(labelSize);
		
		passwordTextField1.addKeyListener(userDetialsKeyListener);
		return horizBox;
	}
	
	private Box createLoginBox() {
		userNameTextFiled = new JTextField();
		JLabel loginNameLabel = new JLabel("Login Name:");
		
		Box horizBox = new Box(BoxLayout.X_AXIS);
		horizBox.add(Box.createHorizontalStrut(lefAllignemnt));
		horizBox.add(loginNameLabel);
		horizBox.add(Box.createHorizontalStrut(10));
		horizBox.add(userNameTextFiled);
		horizBox.add(Box.createHorizontalGlue());
		
		userNameTextFiled.setPreferredSize(editorSize);
		userNameTextFiled.setMaximumSize(editorSize);
		
		loginNameLabel.setPreferredSize(labelSize);
		loginNameLabel.setMaximumSize(labelSize);
		userNameTextFiled.addKeyListener(userDetialsKeyListener);
		return horizBox;
	}
	
	private Box createButtonsBox() {
		Box buttonsBox = new Box(BoxLayout.X_AXIS);
		
		saveButton = new JButton("Save");
		cancelButton = new JButton("Cancel");
		
		saveButton.addActionListener(this);
		cancelButton.addActionListener(this);
		
		buttonsBox.add(Box.createHorizontalGlue());
		buttonsBox.add(saveButton);
		buttonsBox.add(Box.createHorizontalStrut(10));
		buttonsBox.add(cancelButton);
		buttonsBox.add(Box.createHorizontalGlue());
		saveButton.addKeyListener(userDetialsKeyListener);
		cancelButton.addKeyListener(userDetialsKeyListener);
		return buttonsBox;
	}

	/**
	 * React on action events from the dialog buttons.
	 */
	public void actionPerformed(ActionEvent e) {

		Object source = e.getSource();

		// Save hides the dialog only when validation passes; otherwise a message is shown and the
		// dialog stays open for correction.
		if (source.equals(saveButton)) {
			if (isValidData()) {
				saveUserDefinition();
			}

		} else if (source.equals(cancelButton)) {
			// Hiding leaves userDefinition unchanged, which is null after addNewUser() or
			// editUserDetails(), so the caller sees a cancel as null.
			setVisible(false);
		}
	}
	
	
	/**
	 * Checks run in order and the first failure shows its message and returns false, so at most
	 * one message appears per attempt.
	 */
	private boolean isValidData() {
		String loginName = userNameTextFiled.getText();
		String password1 = String.valueOf(passwordTextField1.getPassword());
		String password2 = String.valueOf(passwordTextField2.getPassword());
		
		if(JSpaceUtilities.isEmpty(loginName, true)) {
			JOptionPane.showMessageDialog(this, "Unable to continue. Login name must be defined.", "Validation", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		
		if(JSpaceUtilities.isEmpty(password1, true)) {
			JOptionPane.showMessageDialog(this, "Unable to continue. Password must be defined.", "Validation", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		
		if(JSpaceUtilities.isEmpty(password2, true)) {
			JOptionPane.showMessageDialog(this, "Unable to continue. Password must be defined.", "Validation", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		
		// Reached only when both passwords are non-empty; for example "abc" against "abd" fails
		// here.
		if(!JSpaceUtilities.isStringEquals(password1, password2)) {
			JOptionPane.showMessageDialog(this, "Unable to continue. Two inserted password must be equal.", "Validation", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		
		return true;
	}

	/**
	 * Save the user definition and hide the dialog; 
	 * getUserDefinition() will return the definition created.
	 */
	private void saveUserDefinition() {
		String loginName = userNameTextFiled.getText();
		String permission = (String) permissionsComboBox.getSelectedItem();
		String password = String.valueOf(passwordTextField1.getPassword());
		
		// FULL is the default, so "Admin" and any other non-"Read Only" item give full
		// credentials.
		Credentials credentials = Credentials.FULL; 		
		if(permission.equals("Read Only")) {
			credentials = Credentials.READ_ONLY;
		}
		
		// Only the first password field is read, since validation has already required both to
		// match.
		userDefinition = new ManageUsersDialog.UserDetails(loginName, password, credentials);

		setVisible(false);
	}
	
	
	/**
	 * Fills the dialog with the given user for editing; the login name is not editable.
	 */
	public void editUserDetails(ManageUsersDialog.UserDetails userDetails) {
		// Resetting first also nulls userDefinition, so cancelling an edit cannot return a result
		// from an earlier session.
		clear();
		
		String selItem = "Admin";
		// Missing credentials are shown as "Admin"; saving without changing the choice then stores
		// FULL.
		if(userDetails.getCredentials() != null) {
			if(userDetails.getCredentials().equals(Credentials.READ_ONLY)) {
				selItem = "Read Only";
			}
		}
		permissionsComboBox.setSelectedItem(selItem);
		
		
		userNameTextFiled.setText(userDetails.getUser());
		passwordTextField1.setText(userDetails.getPassword());
		passwordTextField2.setText(userDetails.getPassword());
		
		// The login name is locked while editing; addNewUser() re-enables it, so each reuse must
		// go through one of these two methods.
		userNameTextFiled.setEditable(false);
		// Selecting the password text lets the user type a new one over it directly.
		passwordTextField1.selectAll();
	}
	
	/**
	 * Prepares the dialog for entering a new user.
	 */
	public void addNewUser() {
		// Restored here because editUserDetails() leaves the field non-editable.
		userNameTextFiled.setEditable(true);
		clear();
		userNameTextFiled.selectAll();
	}
	
	
	private void clear() {
		userDefinition = null;
		userNameTextFiled.setText("");
		passwordTextField1.setText("");
		passwordTextField2.setText("");
		permissionsComboBox.setSelectedIndex(0);
	}
	
	
	/**
	 * Returns null until a valid save happens after the last clear(); the dialog keeps this
	 * reference and does not copy it.
	 */
	public ManageUsersDialog.UserDetails getUserDefinition() {
		return userDefinition;
	}
	
	
	private class UserDetailsKeyListener extends KeyAdapter {
		
		/**
		 * Enter runs the same validate-then-save path as the Save button, and Escape behaves like
		 * Cancel, hiding without saving.
		 */
		public void keyPressed(KeyEvent keyEvent) {
			if(keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
				setVisible(false);
			} else if(keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
				if(isValidData()){ 
					saveUserDefinition();
				}
			}
		}
	}
}
