/*
 * Swing dialog that collects a user name, a password typed twice, three system-role check boxes
 * and a checkable table of user-defined roles, then builds a GenericPrincipal from them for the
 * parent FilterDetailsDialog. Callers first store role names with setUserDefinedRoles(), then
 * prepare the form with clear() for a new user or setUserData() for an existing one. The roles
 * manager dialog reports back through fromRoleManager_actionOK and fromRoleManager_actionAddRole,
 * which rebuild or extend the table. On OK the password is encrypted with the default DesCipher
 * unless the user name is ANONYMOUS, and the parent receives the principal with a flag marking an
 * edit.
 */
package com.torvelio.tools.filters;

import com.torvelio.core.filters.GenericPrincipal;
import com.torvelio.core.filters.UserDefinedRole;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.support.DesCipher;
import com.torvelio.tools.components.ItemsControlPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

/**
 * Dialog box for user details editing/adding .
 *
 */
public class UserDetailsDialog extends JDialog {
    public JLabel userNameLabel = new JLabel();
    public JLabel passwordLabel = new JLabel();
    public JPanel northPanel = new JPanel();
    public JPanel mainPanel = new JPanel();
    public JPanel rulesPanel = new JPanel();
    public JPanel southPanel = new JPanel();
    public JPanel buttonPanel = new JPanel();
    public JPanel centerPanel = new JPanel();
    public JCheckBox writeCB = new JCheckBox();
    public JCheckBox adminCB = new JCheckBox();
    public JCheckBox readCB = new JCheckBox();
    public JTextField userNameTF = new JTextField();
    public JButton addButton = new JButton();
    public JButton cancelButton = new JButton();
    public JButton roleManagerButton = new JButton();
    public JPanel roleManagerPanel = new JPanel();

    //Linked dialogs
    public FilterDetailsDialog parentDialog;
    public RolesManagerDialog roleManager;
    /**
     * Table whose rows are always {Boolean checked, role}; column 0 is the check box that
     * addUserInfo reads back.
     */
    public ItemsControlPanel userDefinedRolesPanel;
    /**
     * Role names used to rebuild the table in clear, setUserData and fromRoleManager_actionOK;
     * while null those methods leave the table empty.
     */
    public List userDefinedRoles;

    //currently edited JTable row data
    public GenericPrincipal currentEditedUser;

    private JLabel confirmPassLabel = new JLabel();
    private JPasswordField passwordTF = new JPasswordField();
    private JPasswordField confirmPasswordTF = new JPasswordField();

    /**
     * Created lazily from DesCipher.getDefault() on first use in addUserInfo or setUserData, then
     * reused so encryption and decryption go through the same instance.
     */
    private DesCipher m_encrypter;

    /**
     * user defined roles table
     */
    private class UserDefinedRolesTableModel extends DefaultTableModel {
        public UserDefinedRolesTableModel() {
            super(new Object[]{"", "Role name"}, 0);
        }
        /**
         * Only column 0, the check box, is editable; role names in column 1 stay read-only.
         */
        public boolean isCellEditable(int row, int column) {
            return column != 1;
        }
        public Class getColumnClass(int column) {
            // The class comes from the value held in row 0, so the Boolean placed in column 0
            // makes the JTable draw a check box there.
            return ((Vector) dataVector.elementAt(0)).elementAt(column).getClass();
        }
    }

    /**
     * Creates the roles manager with this dialog as owner so its callbacks reach this instance,
     * sets up the roles table, then lays out the components; any exception is printed and the
     * dialog is left as far as it got.
     */
    public UserDetailsDialog(FilterDetailsDialog parent, boolean modal) {
        super(parent, modal);
        try {
            parentDialog = parent;
            roleManager = new RolesManagerDialog(this, true);

            userDefinedRolesPanel = new ItemsControlPanel(
                    new Object[]{" ", "Role name"}, "User Defined Roles");
            userDefinedRolesPanel.setControlsVisible(false);
            userDefinedRolesPanel.setDataModel(new UserDefinedRolesTableModel());
            // Equal minimum and maximum widths pin the check-box column at 20 pixels.
            userDefinedRolesPanel.getJTable().getColumnModel().getColumn(0).setMinWidth(20);
            userDefinedRolesPanel.getJTable().getColumnModel().getColumn(0).setMaxWidth(20);

            // jbInit adds userDefinedRolesPanel to the layout, so the panel must be built before
            // this call.
            jbInit();
            pack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Convenience constructor that makes the dialog modal.
     */
    public UserDetailsDialog(FilterDetailsDialog parent) {
        this(parent, true);
    }

    /**
     * set user defined roles
     *
     * @param userDefinedRules
     */
    public void setUserDefinedRoles(UserDefinedRole[] userDefinedRules) {
        // The manager gets the role objects while this dialog keeps only their toString() names;
        // the table is not redrawn here but on the next clear(), setUserData() or manager OK.
        roleManager.setUserDefinedRoles(userDefinedRules);

        userDefinedRoles = new ArrayList();
        for (int i = 0; i < userDefinedRules.length; i++)
            userDefinedRoles.add(userDefinedRules[i].toString());
    }

    /**
     * update user defined roles
     */
    public void fromRoleManager_actionOK() {
        // Replaces the stored names with the manager's current list, then rebuilds every row from
        // it.
        userDefinedRoles = roleManager.getRoleNamesList();

        userDefinedRolesPanel.clean();
        //roles of the currently edited user are checked
        if (userDefinedRoles != null)
            for (int i = 0; i < userDefinedRoles.size(); i++) {
                // A row is checked only when a user is being edited and that user's
                // userDefinedRoles contains the name; after clear() currentEditedUser is null, so
                // all rows start unchecked.
                boolean checked = false;
                if (currentEditedUser != null
                        && currentEditedUser.userDefinedRoles != null)
                    checked = currentEditedUser.userDefinedRoles.contains(userDefinedRoles.get(i));
                userDefinedRolesPanel.addRow(new Object[]{checked, userDefinedRoles.get(i)});
            }

        // The parent is told after the table is rebuilt, so both work from the same list.
        parentDialog.fromRolesManager_actionOK();
    }

    /**
     * add user defined role
     *
     * @param userDefinedRole
     */
    public void fromRoleManager_actionAddRole(UserDefinedRole userDefinedRole) {
        // Appends an unchecked row holding the role object itself; userDefinedRoles is not
        // changed, so the row lasts only until the table is next rebuilt.
        userDefinedRolesPanel.addRow(new Object[]{false, userDefinedRole});
    }

    /**
     * Lays out the name and password fields on top, system-role boxes above the roles table in the
     * centre, and the roles manager button left of OK and Cancel at the bottom.
     */
    private void jbInit() throws Exception {
        this.getContentPane().add(mainPanel);
        mainPanel.setLayout(new BorderLayout());
        southPanel.setLayout(new BorderLayout());
        centerPanel.setLayout(new BorderLayout());
        northPanel.setLayout(new GridBagLayout());
        rulesPanel.setLayout(new GridBagLayout());
        rulesPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), "System Roles"));
        userNameLabel.setText("User Name: ");
        passwordLabel.setText("Password: ");
        writeCB.setText("Write");
        adminCB.setText("Admin");
        addButton.setText("OK");
        cancelButton.setText("Cancel");
        readCB.setText("Read");
        confirmPassLabel.setText("Confirm Password:");
        roleManagerButton.setText("Roles Manager");
        mainPanel.add(northPanel, BorderLayout.NORTH);
        mainPanel.add(southPanel, BorderLayout.SOUTH);
        southPanel.add(buttonPanel, BorderLayout.EAST);
        southPanel.add(roleManagerPanel, BorderLayout.WEST);
        roleManagerPanel.add(roleManagerButton);
        buttonPanel.add(addButton, null);
        buttonPanel.add(cancelButton, null);
        mainPanel.add(centerPanel, BorderLayout.CENTER);
        centerPanel.add(rulesPanel, BorderLayout.NORTH);
        centerPanel.add(userDefinedRolesPanel, java.awt.BorderLayout.CENTER);
        // Labels sit in grid column 0 and fields in column 1, where weightx 1.0 gives the fields
        // all spare width.
        northPanel.add(userNameLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        northPanel.add(userNameTF, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
        northPanel.add(passwordLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        northPanel.add(confirmPassLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        northPanel.add(passwordTF, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
        northPanel.add(confirmPasswordTF, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
        // The three system-role boxes share one row with equal weight.
        rulesPanel.add(adminCB, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        rulesPanel.add(readCB, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        rulesPanel.add(writeCB, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        JSpaceUtilities.setLocationRelativeTo(this, parentDialog);

        // OK is enabled only while the trimmed name is non-empty, so "  " disables it; this runs
        // on key release only, which is why clear and setUserData set the button state themselves.
        userNameTF.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (userNameTF.getText().trim().length() == 0)
                    addButton.setEnabled(false);
                else
                    addButton.setEnabled(true);
            }
        });

        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addUserInfo();
            }
        });

        // Cancel closes the dialog without calling back into the parent.
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        roleManagerButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Results come back through the fromRoleManager_ callbacks rather than a return
                // value.
                roleManager.show();
            }
        });

        // Pre-fills the name with the user.name system property, or empty if unset, selected so
        // typing replaces it; OK stays disabled until a key is released.
        userNameTF.setText(System.getProperty("user.name", ""));
        userNameTF.selectAll();
        userNameTF.requestFocus();
        addButton.setEnabled(false);
    }

    /**
     * create a new GenericPrincipal object with data from UserDetails dialog
     */
    private void addUserInfo() {
        // Validation failures are thrown as IllegalArgumentException and shown as a warning with
        // the dialog left open; any other exception is printed and shown the same way.
        try {
            ArrayList roles = new ArrayList();
            ArrayList checkedUserDefinedRoles = new ArrayList();
            new HashMap();
            new HashMap();
            String userName = userNameTF.getText().trim();

            //password verification
            String password = String.valueOf(passwordTF.getPassword());
            String confirmedPassword = String.valueOf(confirmPasswordTF.getPassword());
            // A password of only spaces is rejected, yet the untrimmed text is what gets compared
            // and stored.
            if (password.trim().length() <= 0)
                throw new IllegalArgumentException("Please, specify a password");
            // Comparison is exact, so "abc" and "abc " do not match.
            if (!password.equals(confirmedPassword))
                throw new IllegalArgumentException("The password you typed do not match. Type the same password in both text boxes.");

            //encrypt the password
            if (m_encrypter == null)
                m_encrypter = DesCipher.getDefault();
            // The name ANONYMOUS, in any letter case, keeps its password as plain text;
            // setUserData applies the same rule when decrypting, so both places must change
            // together.
            password = "ANONYMOUS".equalsIgnoreCase(userName) ? password : m_encrypter.encryptString(String.valueOf(passwordTF.getPassword()));

            //system roles
            if (writeCB.isSelected())
                roles.add("W");
            if (readCB.isSelected())
                roles.add("R");
            if (adminCB.isSelected())
                roles.add("A");

            //user defined roles
            Vector data = userDefinedRolesPanel.getDataModel().getDataVector();
            // Checked rows add the role object to checkedUserDefinedRoles and its text to roles
            // after the system codes, so Write plus a checked "auditor" gives roles [W, auditor].
            for (int i = 0; i < data.size(); i++) {
                Vector row = (Vector) data.get(i);
                // The cast holds because every addRow in this class puts a Boolean in column 0.
                Boolean checked = (Boolean) row.get(0);
                if (checked.booleanValue()) {
                    Object role = row.get(1);
                    checkedUserDefinedRoles.add(role);
                    roles.add(role.toString());
                }
            }
            /*
             * construct new GenericPrincipal and commit it to FilterDetailsDialog
             */
            GenericPrincipal up =
                    new GenericPrincipal(
                            userName,
                            password,
                            roles,
                            null,
                            null);

            // Stored after construction; setUserData and fromRoleManager_actionOK later test it
            // with contains() to tick rows.
            up.userDefinedRoles = checkedUserDefinedRoles;

            // The flag is true when the name field is read-only, which setUserData sets and clear
            // undoes, so the parent can tell an edit from an add.
            parentDialog.addUserInfo(up, !userNameTF.isEditable());
            // Closing happens only after the parent call returns without an exception.
            dispose();
        } catch (IllegalArgumentException ex) {
            JOptionPane.showConfirmDialog(this, ex.getMessage(), "Message", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showConfirmDialog(this, ex.getMessage(), "Message", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Linear search returning the index of the first element equal to role, or -1; for {"R", "A"}
     * and "A" it returns 1.
     */
    public static int searchRole(String[] roles, String role) {
        int cellPos = -1;
        for (int i = 0; i < roles.length; i++) {
            if (roles[i].equals(role)) {
                cellPos = i;
                break;
            }
        }

        return cellPos;
    }

    /**
     * clear the dialog
     */
    public void clear() {
        // Puts the dialog in add mode: no current user, editable name, empty fields and boxes, OK
        // disabled.
        this.setTitle("Add User");
        currentEditedUser = null;
        addButton.setEnabled(false);
        userNameTF.setEditable(true);

        writeCB.setSelected(false);
        readCB.setSelected(false);
        adminCB.setSelected(false);
        userNameTF.setText("");
        passwordTF.setText("");
        confirmPasswordTF.setText("");

        // Rebuilds the table with every stored role name unchecked.
        userDefinedRolesPanel.clean();
        //all roles unchecked
        if (userDefinedRoles != null)
            for (int i = 0; i < userDefinedRoles.size(); i++)
                userDefinedRolesPanel.addRow(new Object[]{false, userDefinedRoles.get(i)});
    }

    /**
     * set the table data to the dialog fields
     *
     * @param up
     */
    public void setUserData(GenericPrincipal up) {
        // A null principal is ignored and the form keeps its current contents.
        if (up == null)
            return;

        currentEditedUser = up;
        this.setTitle("Edit User Details");
        addButton.setEnabled(true);
        // A read-only name marks edit mode for addUserInfo and keeps the key under which the
        // parent stores the user.
        userNameTF.setEditable(false);
        userNameTF.setText(up.getUserName());

        if (m_encrypter == null)
            m_encrypter = DesCipher.getDefault();

        String password = up.getPassword();
        // Decrypts the stored password so both fields show it; ANONYMOUS passwords are shown as
        // stored.
        password = "ANONYMOUS".equalsIgnoreCase(up.getUserName()) ? password : m_encrypter.decryptString(up.getPassword());

        passwordTF.setText(password);
        confirmPasswordTF.setText(password);

        // Boxes are only switched on here, never off, so selections from an earlier user remain
        // unless clear() ran first.
        if (searchRole(up.getRoles(), "W") != -1)
            writeCB.setSelected(true);
        if (searchRole(up.getRoles(), "R") != -1)
            readCB.setSelected(true);
        if (searchRole(up.getRoles(), "A") != -1)
            adminCB.setSelected(true);

        //set user defined roles
        userDefinedRolesPanel.clean();
        if (userDefinedRoles != null)
            for (int i = 0; i < userDefinedRoles.size(); i++) {
                // Ticks a row when the edited user's userDefinedRoles contains that name.
                boolean checked = currentEditedUser.userDefinedRoles.contains(userDefinedRoles.get(i));
                userDefinedRolesPanel.addRow(new Object[]{checked, userDefinedRoles.get(i)});
            }
    }

    public void show() {
        // Re-centres on the parent each time, since the parent may have moved since construction.
        JSpaceUtilities.setLocationRelativeTo(this, parentDialog);
        super.show();
    }
}
