package com.torvelio.tools.filters;

import com.torvelio.core.filters.UserDefinedRole;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.components.ItemsControlPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

/**
 * A Dialog for managing user defined roles list for a single user
 * 
 */
@SuppressWarnings("serial")
public class RolesManagerDialog extends JDialog 
{
	public UserDetailsDialog parentDialog;
	public UserDefinedRoleDialog roleDetailsDialog;
	
	public ItemsControlPanel rolesPanel;
	public JButton butOK = new JButton("Close");
	public JButton butCancel = new JButton("Cancel");

	/**
	 * true/false according to the latest action(ADD/EDIT) on the roles panel.
	 */
	public boolean isAddAction;
	
	/**
	 * Cells are read-only; roles change only through the role dialog.
	 */
	private class CustomRolesTableModel extends DefaultTableModel
	{
		public CustomRolesTableModel()
		{
			super(new Object[]{"Role name", "Restrict System Roles"}, 0);
		}
		
		public boolean isCellEditable(int row, int column)
		{
			return false;
		}
	}

	public RolesManagerDialog(UserDetailsDialog parent, boolean modal)
	{
		super(parent, "Roles Manager", modal);
		
		this.parentDialog = parent;
		this.roleDetailsDialog = new UserDefinedRoleDialog(this, true);
		// false: the panel's Add must not insert a blank row; init() wires Add to the role dialog.
		this.rolesPanel = new ItemsControlPanel(new Object[]{"Role name", "Restrict System Roles"}, "User Defined Roles", false);
		// Uses the same column names, so the columns built from the panel's first model still
		// match.
		this.rolesPanel.setDataModel(new CustomRolesTableModel());
		
		init();
		
		pack();
		
	}

	/**
	 * Sets the user's user-defined roles. 
	 * @param list
	 */
	public void setUserDefinedRoles(UserDefinedRole[] list)
	{
		// Precondition: list is not null.
		rolesPanel.clean();
		for (int i = 0; i < list.length; i++)
		{
			// Column 1 is only for display; the roles are read back from column 0 alone.
			rolesPanel.addRow(new Object[] {list[i], list[i].inheritRoles.toString()});
		}
		
		// the first table-row is selected
		rolesPanel.setSelectedRow(0);
	}

	/**
	 * called by the <code>UserDefinedRoleDialog</code> when the ADD/EDIT action has finished on it.
	 * @param role the role as set within the <code>UserDefinedRoleDialog</code>.
	 */
	public void fromRoleDialog_pressedOK(UserDefinedRole role)
	{
		// isAddAction is set by the Add or Edit handler before the role dialog opens.
		if (isAddAction)
		{
			// add the new role & set this role selected & notify the parent dialog
			rolesPanel.addRow(new Object[] {role, role.inheritRoles});
			// The new row is the last one, at index count - 1.
			rolesPanel.setSelectedRow(rolesPanel.getDataModel().getRowCount() - 1);
			
			parentDialog.fromRoleManager_actionAddRole(role);
		}
		else
		{
			// update the selected row , but with emptying it first
			Vector selected = rolesPanel.getSelectedRowData();
			selected.clear();
			selected.add(0, role);
			selected.add(1, role.inheritRoles);
		}
	}
	
	/**
	 * @return A list of role-names added to this panel
	 */
	public List getRoleNamesList()
	{
		Vector rolesNames = new Vector();
		Vector rolesDefs = rolesPanel.getDataModel().getDataVector();
		
		for (int i = 0; i < rolesDefs.size(); i++) 
		{
			rolesNames.add(((Vector)rolesDefs.get(i)).get(0).toString());
		}
		
		return rolesNames;
	}

	/**
	 * @return All the <code>UserDefinedRole</code> instances found in the table
	 */
	public UserDefinedRole[] getUserDefinedRoles()
	{
		Vector rolesDefs = rolesPanel.getDataModel().getDataVector();
		UserDefinedRole[] udr = new UserDefinedRole[rolesDefs.size()];
		
		for (int i = 0; i < rolesDefs.size(); i++) 
		{
			// Column 0 holds a UserDefinedRole in every row added by this class.
			udr[i] = (UserDefinedRole) ((Vector)rolesDefs.get(i)).get(0);
		}
		
		return udr;
	}
	
	private void init()
	{
		rolesPanel.getButton(ItemsControlPanel.ADD_BUTTON_TEXT).addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				isAddAction = true;
				roleDetailsDialog.showDialogToAddNewRole();
			}
		});
		
		rolesPanel.getButton(ItemsControlPanel.EDIT_BUTTON_TEXT).addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (rolesPanel.hasSelectedRow())
				{
					isAddAction = false;
					roleDetailsDialog.showDialogToEditRole((UserDefinedRole) rolesPanel.getSelectedRowData().get(0));
				}
			}
		});

		butCancel.setMnemonic(KeyEvent.VK_C );
		butCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});

		butOK.setMnemonic(KeyEvent.VK_O );
		butOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Tells the parent first, then disposes of the dialog.
				parentDialog.fromRoleManager_actionOK();
				dispose();
			}
		});

		JPanel panelOKControl = new JPanel();
		panelOKControl.add(butOK);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(rolesPanel, BorderLayout.CENTER);
		getContentPane().add(panelOKControl, BorderLayout.SOUTH);
	}

	public void show()
	{
		// Positions the dialog before showing it, so it appears next to its parent.
		JSpaceUtilities.setLocationRelativeTo(this, parentDialog);
		super.show();
	}

	
	
}
