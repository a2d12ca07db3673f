/*
 * Implements a Swing dialog for adding or editing a user-defined role: a role name, Read and Write
 * checkboxes for inherited roles, and a grant panel pairing class names with name/value attribute
 * rows. attributesDataVectors maps each class name to the very row vector shown in the attributes
 * table, so edits made while a class is selected land directly in the map. Each show method resets
 * all fields and the map before calling show(). OK runs validateRoleDetails, then passes
 * createUserDefinedRole's result to parentDialog.fromRoleDialog_pressedOK and disposes; Cancel
 * only disposes.
 */
package com.torvelio.tools.filters;

import com.torvelio.core.filters.GenericPrincipal;
import com.torvelio.core.filters.UserDefinedRole;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.components.ItemsControlPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class UserDefinedRoleDialog
	extends JDialog
{
	public RolesManagerDialog parentDialog;
	public JLabel 		labRoleName = new JLabel("Role name:");
	public JTextField 	txtfRoleName = new JTextField();
	
	public JCheckBox 	chboxWriteRole = new JCheckBox("Write");
	public JCheckBox 	chboxReadRole = new JCheckBox("Read");
	
	public JButton 	butOK = new JButton("OK");
	public JButton 	butCancel = new JButton("Cancel");
	public GrantAccessPanel grantPanel = new GrantAccessPanel();

	/**
	 * Role being edited, or null in add mode; createUserDefinedRole mutates and returns this
	 * instance when it is set.
	 */
	public UserDefinedRole delegatedRole;
	/**
	 * Class name to Vector of [name, value] row Vectors; values are shared by reference with the
	 * attributes table model, which the identity (==) checks in the listeners rely on.
	 */
	public Map attributesDataVectors;
	
	class GrantAccessPanel extends JPanel
	{
		public ItemsControlPanel entriesPanel = new ItemsControlPanel(new Object[]{"Class Name"});
		
		public ItemsControlPanel attributesPanel = 
			new ItemsControlPanel(new Object[]{"Name","Value"}, "Entry Attributes");

		/**
		 * Class name whose attributes were last loaded into the attributes table; used as the map
		 * key to drop when that name is renamed or deleted.
		 */
		public Object lastSelectedEntry;
		
		public GrantAccessPanel()
		{
			attributesPanel.setDefaulColumnValues(new Object[]{"", ""});
			
			entriesPanel.setEditButtonVisible(false);
			attributesPanel.setEditButtonVisible(false);
			
			// Swaps the attributes table to the selected class's stored rows once the selection
			// settles.
			entriesPanel.getJTable().getSelectionModel().addListSelectionListener(
				new ListSelectionListener()
				{
					public void valueChanged(ListSelectionEvent e)
					{
						if (e.getValueIsAdjusting())
							return;
				
						ListSelectionModel selectModel = (ListSelectionModel)e.getSource();
						
						if (!selectModel.isSelectionEmpty())
						{
						    int selectedIndex = selectModel.getMinSelectionIndex();

						    // Column 0 of the selected row holds the class name.
						    Object entryName = ((Vector)entriesPanel.getDataModel().
							    getDataVector().elementAt(selectedIndex)).elementAt(0);
						    
						    Vector vectData;
						    // Only a non-blank name is tracked and looked up; a blank row gets a
						    // fresh vector that is never put in the map. An unknown name yields
						    // null from the map, and DefaultTableModel.setDataVector replaces null
						    // with an empty Vector.
						    if (null!=entryName && 
						    	((String)entryName).trim().length()>0 )
						    {
						    	lastSelectedEntry = entryName;					    	
						    	vectData = (Vector)attributesDataVectors.get(entryName);
						    }
						    else
						    {
						    	vectData = new Vector();
						    }
						    
						    attributesPanel.getDataModel().
						    	setDataVector(vectData, attributesPanel.columnIdentifiers);
						    
						    attributesPanel.getButton("Add").setEnabled(true);
						}
					}
				}
			);

			// Keeps the map keyed by the current class names as cells are edited or rows removed.
			entriesPanel.getDataModel().addTableModelListener(new TableModelListener()
				{
					 public void tableChanged(TableModelEvent e) 
					 {
					 	if (e.getType() == TableModelEvent.UPDATE) 
					 	{
					 		DefaultTableModel tblModel =
					 				(DefaultTableModel)e.getSource(); 
		
					 		// An emptied class table resets the whole map, not just the current
					 		// entry.
					 		if (tblModel.getRowCount() <= 0)
					 		{
								attributesDataVectors = new HashMap();
							 	attributesPanel.setEnabled(false);
							 	attributesPanel.clean();					 	
					 		}

					 		// A first row of -1 is TableModelEvent.HEADER_ROW, a whole-table
					 		// change with no single cell to read.
					 		if (e.getFirstRow() ==-1)
					 			return;

						    Object entryName = tblModel.getValueAt(
									e.getFirstRow(), e.getColumn());
						    
						    // Re-keys the shown attribute vector under the edited name: with Foo's
						    // rows shown and its cell renamed to Bar, {Foo=v} becomes {Bar=v}. The
						    // old key is removed only if its vector is the one displayed, so
						    // another class's rows are left alone.
						    if (attributesDataVectors.get(lastSelectedEntry) ==
						    		attributesPanel.getDataModel().getDataVector())
						    	attributesDataVectors.remove(lastSelectedEntry);
						    lastSelectedEntry = entryName;
						    attributesDataVectors.put(
						    		entryName, attributesPanel.getDataModel().getDataVector());
					 	}
					 													
					 	if (e.getType() == TableModelEvent.DELETE) 
					 	{
							// The last selected class name is removed only while its attributes
							// are the ones shown.
							if (attributesDataVectors.get(lastSelectedEntry) ==
									attributesPanel.getDataModel().getDataVector())
								attributesDataVectors.remove(lastSelectedEntry);	
						 	// After a deletion no class is shown, so the attributes table is
						 	// cleared and disabled until a row is selected again.
						 	attributesPanel.setEnabled(false);
						 	attributesPanel.clean();
					 	}
					 	
					 	if (e.getType() == TableModelEvent.INSERT) 
					 	{
					 	}
				   }
				});
			
			setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), "Grant Access"));
			setLayout(new BorderLayout());
			add(entriesPanel, BorderLayout.CENTER);
			add(attributesPanel, BorderLayout.SOUTH);
		}
		
		/**
		 * True when at least one row's first cell is a String with non-whitespace text; an empty
		 * table or rows of blanks give false.
		 */
		public boolean hasAtLeastOneClassName()
		{
			Vector dataVector = entriesPanel.getDataModel().getDataVector();		
			for (int i=0; i<dataVector.size(); i++)
			{
				Object obj = ((Vector)dataVector.get(i)).get(0);
				if(null!=obj && obj instanceof String && ((String)obj).trim().length()>0)
					return true;
			}
				
			return false;
		}
		
	}
	
	/**
	 * Builds the layout once with init, then pack sizes the dialog; content is filled later by the
	 * show methods.
	 */
	public UserDefinedRoleDialog(RolesManagerDialog parent, boolean modal)
	{
		super(parent, modal);
		parentDialog = parent;
		init();
		pack();	
	}
	
	/**
	 * Clears every field and the map, and a null delegatedRole marks add mode for
	 * createUserDefinedRole and validateRoleDetails.
	 */
	public void showDialogToAddNewRole()
	{
		setTitle("Add Role");
		txtfRoleName.setText("");
		txtfRoleName.setEditable(true);		
		chboxReadRole.setSelected(false);
		chboxWriteRole.setSelected(false);
		grantPanel.entriesPanel.clean();
		grantPanel.attributesPanel.clean();
		
		grantPanel.lastSelectedEntry = null;
		attributesDataVectors = new HashMap();
		
		delegatedRole = null;	
		
		show();
	}
	
	/**
	 * The name is made read-only, so an edit keeps the role's name; the checkboxes reflect whether
	 * inheritRoles contains "R" or "W".
	 */
	public void showDialogToEditRole(UserDefinedRole aRole)
	{
		delegatedRole = aRole;
		
		setTitle("Edit Role");
		txtfRoleName.setText(aRole.name);
		txtfRoleName.setEditable(false);		
		chboxReadRole.setSelected(aRole.inheritRoles.contains(String.valueOf('R')));
		chboxWriteRole.setSelected(aRole.inheritRoles.contains(String.valueOf('W')));
		
		grantPanel.entriesPanel.clean();
		grantPanel.attributesPanel.clean();
		grantPanel.lastSelectedEntry = null;
		attributesDataVectors = new HashMap();
		
		Set entriesClassNames = aRole.restrictedEntries.keySet();
		// Rebuilds the map from restrictedEntries, turning each GenericPrincipal.Attribute list
		// into rows of [name, value] and adding one class-name row per key.
		for (Object className : entriesClassNames)
		{
			// first go through class names that will be added to restricted entries
			grantPanel.entriesPanel.addRow(new Object[] {className});

			// now for each entry in list fill data vector with attribute name | value
			Vector attrsDataVector = new Vector();
			List attrs = (List)aRole.restrictedEntries.get(className);
			
			for (int i=0; i<attrs.size(); i++)
			{
				GenericPrincipal.Attribute attr = 
					(GenericPrincipal.Attribute)attrs.get(i);
				
				Vector dataVector = new Vector();
				
				dataVector.add(0, attr.name);
				dataVector.add(1, attr.value);
				
				attrsDataVector.add(dataVector);
			}
			
			attributesDataVectors.put(className, attrsDataVector);
		}
		
		// Selecting row 0 fires the selection listener, which loads the first class's attributes
		// into the attributes table.
		if (aRole.restrictedEntries.size() > 0)
			grantPanel.entriesPanel.setSelectedRow(0);
		
		show();
	}
	
	/**
	 * @return UserDefinedRole
	 */
	public UserDefinedRole createUserDefinedRole()
	{
		// Read maps to "R" and Write to "W", the same strings showDialogToEditRole tests for.
		List inheritRolesNames = new Vector();		
		Map restrictedEntries = new HashMap();
		
		if (chboxReadRole.isSelected())
			inheritRolesNames.add(String.valueOf('R'));
		if (chboxWriteRole.isSelected())
			inheritRolesNames.add(String.valueOf('W'));
		
		// Only class names present as map keys are written; each row's column 0 is cast to String
		// as the attribute name, column 1 kept as the value.
		Iterator iterator = attributesDataVectors.keySet().iterator();
		while (iterator.hasNext())
		{
			Object className = iterator.next();
			// all attributes vectors are composed of name | value pairs
			Vector attributesVector = (Vector)attributesDataVectors.get(className);
			List attrsList = new Vector();

			for (int i=0; i<attributesVector.size(); i++)
			{
				Vector dataVector = (Vector)attributesVector.get(i);
				GenericPrincipal.Attribute attr =
					new GenericPrincipal.Attribute((String)dataVector.get(0), dataVector.get(1));
				
				attrsList.add(attr);
			}
			
			restrictedEntries.put(className, attrsList);
		}
		
		// In edit mode the old name is saved in previousName before name is overwritten, and the
		// role's lists are replaced rather than merged.
		if (null!=delegatedRole)
		{
			delegatedRole.previousName = delegatedRole.name;
			delegatedRole.name = txtfRoleName.getText().trim();
			delegatedRole.inheritRoles = inheritRolesNames;
			delegatedRole.restrictedEntries = restrictedEntries;
			return delegatedRole;
		}
		else
		{
			return new UserDefinedRole(txtfRoleName.getText().trim(), 
				inheritRolesNames, restrictedEntries);
		}
	}
	
	/**
	 * Checks run in order and stop at the first failure, showing its message; OK acts only when
	 * all pass.
	 */
	public boolean validateRoleDetails()
	{
		// Editing in both tables is stopped before any data is read for the checks.
		grantPanel.entriesPanel.stopCellEditing();
		grantPanel.attributesPanel.stopCellEditing();

		String enteredRoleName = txtfRoleName.getText().trim();
		
		// first check that role name does not equal to any reserved role name
		if (enteredRoleName.equalsIgnoreCase(String.valueOf('W')) || 
			enteredRoleName.equalsIgnoreCase(String.valueOf('R')) ||
			enteredRoleName.equalsIgnoreCase(String.valueOf('A')))
		{
			JOptionPane.showMessageDialog(this, "Role name should be different" +
					" from letter W, R or A");
			return false;
		}
		
		// When editing, a name equal to the role's own name, ignoring case, skips the duplicate
		// check so the role does not clash with itself.
		boolean editedRoleIsCurrent = false;
		
		if (null != delegatedRole)
			editedRoleIsCurrent = delegatedRole.name.equalsIgnoreCase(enteredRoleName);
		
		// The duplicate lookup uses List.contains, so it matches case exactly, unlike the
		// reserved-name check above.
		if (!editedRoleIsCurrent && 
			parentDialog.getRoleNamesList().contains(enteredRoleName) )
		{
			JOptionPane.showMessageDialog(this, "This is role name already exists");
			return false;					
		}
		
		// At least one inherited role is required; a role with neither Read nor Write fails here.
		if (!chboxReadRole.isSelected() && !chboxWriteRole.isSelected() )
		{
			JOptionPane.showMessageDialog(this, "Please, select at least one of " +
					"inherited role");
			return false;						
		}
		
		if (!grantPanel.hasAtLeastOneClassName() )
		{
			JOptionPane.showMessageDialog(this, "Please, define at least one class name");
			return false;
		}
		
		return true;
	}
	
	private void init()
	{				
		butCancel.setMnemonic('C');	
		// Cancel discards all changes without notifying the parent dialog.
		butCancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					dispose();
				}								
			} );
		
		butOK.setMnemonic('O');		
		// The parent receives the role only after validation passes; a failed check leaves the
		// dialog open with its contents.
		butOK.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					if (!validateRoleDetails())
						return;
					
					parentDialog.fromRoleDialog_pressedOK(
						createUserDefinedRole());
					
					dispose();		
				}								
			} );
		
		// Keeps OK disabled while the name is blank; this runs only on key release, so show() sets
		// the initial state.
		txtfRoleName.addKeyListener(new KeyAdapter()
			{
				public void keyReleased(KeyEvent ke)
				{
					butOK.setEnabled(txtfRoleName.getText().trim().length()>0);
			}});
					
		JPanel nameVPanel = new JPanel(new GridBagLayout());
		nameVPanel.setBorder(new TitledBorder(
				BorderFactory.createEtchedBorder(), "Role Name") );
		// The name field has weightx 1.0 and HORIZONTAL fill, so it stretches with the panel's
		// width.
		nameVPanel.add(txtfRoleName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
	            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
	            new Insets(2, 2, 2, 2), 0, 0));

		JPanel reservedVPanel = new JPanel(new GridBagLayout());
		reservedVPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder()
				, "Restrict System Roles"));
		reservedVPanel.add(chboxWriteRole, new GridBagConstraints(0, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,	
	            new Insets(2, 2, 2, 2), 0, 0));
		// Giving only the Read checkbox weightx 1.0 leaves the extra width to its cell, keeping
		// both boxes to the left.
		reservedVPanel.add(chboxReadRole, new GridBagConstraints(1, 0, 1, 1, 1.0
				, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
	            new Insets(2, 2, 2, 2), 0, 0));
		
		JPanel northPanel = new JPanel(new GridBagLayout()); 
		northPanel.add(nameVPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
	        new Insets(0, 0, 0, 0), 0, 0));		
		northPanel.add(reservedVPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
		        new Insets(0, 0, 0, 0), 0, 0));
		
		JPanel southPanel = new JPanel();
		southPanel.add(butOK);
		southPanel.add(butCancel);
		
		// The name and role boxes go north, the grant panel takes the centre and grows on resize,
		// and the buttons sit south.
		getContentPane().setLayout(new BorderLayout());		
		getContentPane().add(northPanel, BorderLayout.NORTH);
		getContentPane().add(grantPanel, BorderLayout.CENTER);
		getContentPane().add(southPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * Overrides Dialog.show so both show methods enable OK from the preset name and place the
	 * dialog relative to parentDialog before it becomes visible.
	 */
	public void show()
	{
		butOK.setEnabled(txtfRoleName.getText().trim().length()>0);
		JSpaceUtilities.setLocationRelativeTo(this, this.parentDialog);				
		super.show();
	}
}
