/*
 * Provides a Swing dialog for creating or editing one filter definition: name, class name,
 * parameter URL, operation-code check boxes and a table of user principals. showWizardData loads a
 * FiltersInfo into the widgets, and createFilterInfo reads them back into a new FiltersInfo. OK
 * passes that object to the owning SortFiltersDialog, while Update Now sends it to the selected
 * space's updateSecurityRuntime on a worker thread. Principals enter through addUserInfo: hidden
 * ones go to m_hiddenUsers, the rest to the table, and createFilterInfo joins both lists again.
 * The mode travels in widget state: a read-only name field means an existing filter is being
 * edited, and a read-only class name field means the default security filter.
 */
package com.torvelio.tools.filters;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.client.IDirectSpaceProxy;
import com.torvelio.core.filters.FiltersInfo;
import com.torvelio.core.filters.GenericPrincipal;
import com.torvelio.core.filters.UserDefinedRole;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.cluster.FileFilterExt;
import com.torvelio.tools.cluster.ListItemAlreadyExistsException;
import com.torvelio.tools.spacebrowser.ProgressMonitorBar;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

/**
 * Keeps no separate mode fields. The editability of filterNameTF and classNameTF, set by
 * showWizardData, is what createFilterInfo and the OK handler read back to decide how to build the
 * result.
 */
public class FilterDetailsDialog extends JDialog {
    private JLabel filterNameLabel = new JLabel();
    private JLabel classNameLabel = new JLabel();
    private JLabel paramUrlLabel = new JLabel();
    private JLabel permFileLabel = new JLabel();

    private JTextField paramUrlTF   = new JTextField();
    private JTextField filterNameTF = new JTextField();
    private JTextField classNameTF  = new JTextField();
    private JTextField permFileTF   = new JTextField();

    /**
     * Each check box maps to one boolean field of FiltersInfo, copied in by showWizardData and out
     * by createFilterInfo.
     */
    private JCheckBox beforeReadCB   = new JCheckBox();
    private JCheckBox beforeWriteCB  = new JCheckBox();
    private JCheckBox beforeTakeCB   = new JCheckBox();
    private JCheckBox beforeNotifyCB = new JCheckBox();
    private JCheckBox securedCB      = new JCheckBox();
    private JCheckBox beforeCleanCB  = new JCheckBox();
    private JCheckBox afterWriteCB   = new JCheckBox();
    private JCheckBox afterRemoveCB  = new JCheckBox();
    private JCheckBox afterUpdateCB  = new JCheckBox();
    private JCheckBox beforeUpdateCB = new JCheckBox();
    
    private JCheckBox beforeGetAdminCB = new JCheckBox();

    /**
     * Column names come from FiltersInfo.tableColNames. Every row holds one GenericPrincipal in
     * column 0, and all readers cast that cell back to GenericPrincipal.
     */
    private DefaultTableModel tableModel = new DefaultTableModelExt(
             FiltersInfo.tableColNames.toArray()                                         , 0);

	/**
	 * The selected row drives both Edit and Remove; -1 (no selection) makes both do nothing.
	 */
	private JTable usersTable = new JTable(tableModel);

    private JButton addUserButton        = new JButton();
    private JButton removeRuleButton     = new JButton();
    private JButton editUserButton       = new JButton();
    private JButton createButton         = new JButton();
    private JButton cancelButton         = new JButton();
    private JButton paramUrlButton       = new JButton();
    private JButton updateServerButton   = new JButton();

    private JPanel centerPanel          = new JPanel();
    private JPanel mainCenterPanel      = new JPanel();
    private JPanel codeOperPanel        = new JPanel();
    private JPanel userPermPanel        = new JPanel();
    private JPanel buttonPanel          = new JPanel();
    private JPanel userPerButtonPanel   = new JPanel();
    private JPanel filterNamePanel      = new JPanel();
    private JPanel codeOperPan2         = new JPanel();
    private JPanel codeOperPanel3       = new JPanel();
    private JPanel codeOperInterPan     = new JPanel();
    private JPanel perFilePanel         = new JPanel();

    private JPanel mainPanel            = new JPanel();
    private JPanel innerEastButtonPanel = new JPanel();
    private JPanel innerWestButtonPanel = new JPanel();

    /**
     * Makes every cell read-only, so table rows change only through the Add, Edit and Remove
     * buttons and addUserInfo.
     */
    private class DefaultTableModelExt extends DefaultTableModel {
        private DefaultTableModelExt(Object[] columnNames, int rowCount) {
            super(columnNames, rowCount);
        }

        public boolean isCellEditable(int row, int column) {
			return false;
        }
    }

    /**
     * Starts in the working directory "." and gets an xml file filter in jbInit.
     */
    public JFileChooser fileChooser = new JFileChooser(".");

    // Dialog that receives the created filter definition.
    public SortFiltersDialog parentDialog;

    /**
     * Created in the constructor with this dialog as owner; its roleManager supplies the role
     * names and user defined roles read here.
     */
    private UserDetailsDialog userDetailsDialog;

    /**
     * Principals whose isHidden() is true. They never appear in the table but are appended to
     * usersInfo by createFilterInfo, so they survive a load-and-save round trip.
     */
    private List       m_hiddenUsers = new Vector();

    /**
     * Opens modal with the creation title; showWizardData later sets the real title for the mode.
     */
    public FilterDetailsDialog(SortFiltersDialog parentDialog) {
        this(parentDialog , "Create new Filter" , true);

    }

    public FilterDetailsDialog(SortFiltersDialog parentDialog , String title,
                               boolean modal) {
        // Any exception while building the components is only printed, so the dialog can end up
        // partly built instead of failing.
        super(parentDialog, title, modal);
        try {
            this.parentDialog = parentDialog;

            // Built before jbInit so the role and user handlers always have a details dialog to
            // work with.
            userDetailsDialog = new UserDetailsDialog(this);
            jbInit();
            pack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Roles are kept by the user details dialog, not here.
     */
    public void setUserDefinedRoles(UserDefinedRole[] userDefinedRoles){
        userDetailsDialog.setUserDefinedRoles(userDefinedRoles);
    }

    /**
     * Resolves the selected space name on the calling thread and reports any failure there with a
     * stack-trace dialog. Only after that does it start a worker thread that builds the
     * FiltersInfo and pushes it to the server while a progress bar runs.
     */
    public void updateUsers(){

        // Update space security file by calling updateSecurityRuntime
        String spaceName;
        try{
            // A missing selection or a failing getAdmin lands in the catch below, which returns
            // before the progress bar or the thread is created.
            IJSpace  currentSpace = SpaceBrowser.getInstance().getSelectedSpace();
            IRemoteJSpaceAdmin admin = (IRemoteJSpaceAdmin)currentSpace.getAdmin();
            spaceName = currentSpace.getName();
        }catch(Exception ex){
           ex.printStackTrace();
           JOptionPane.showMessageDialog(this,
                      JSpaceUtilities.getStackTrace(ex),
                      "Error",
                      JOptionPane.ERROR_MESSAGE);
 	       return;
        }
        // Titled with the space name. Every branch of the worker calls terminate on it before
        // showing its message.
        final ProgressMonitorBar pb = new ProgressMonitorBar(this,
                        "Update Server",
                        spaceName);

        final Thread t = new Thread(new Runnable(){

         public void run(){
            try{

                // An IllegalArgumentException from here carries a message meant for the user
                // (blank permission file or duplicate name). The catch below shows it as a warning
                // rather than an update failure.
                FiltersInfo filtersInfo = createFilterInfo();
                // The cast to IDirectSpaceProxy gives access to the remote space object that takes
                // the security update.
                IDirectSpaceProxy dSpaceProxy = (IDirectSpaceProxy)SpaceBrowser.getInstance().getSelectedSpace();
                dSpaceProxy.getRemoteJSpace().updateSecurityRuntime(filtersInfo);
                pb.terminate();
                JOptionPane.showMessageDialog(FilterDetailsDialog.this,
                                              dSpaceProxy.getName() + " space updated successfully",
                                              "Update Server",
                                              JOptionPane.INFORMATION_MESSAGE);

                // The dialog closes only on success; after a warning or an error it stays open so
                // the input can be corrected.
                FilterDetailsDialog.this.dispose();
            }catch(IllegalArgumentException e){
                pb.terminate();
                JOptionPane.showMessageDialog(FilterDetailsDialog.this,
                                              e.getMessage(),
                                              "Message",
                                              JOptionPane.WARNING_MESSAGE);
                return;
            }catch(Exception ex){
               ex.printStackTrace();
               pb.terminate();
               JOptionPane.showMessageDialog(FilterDetailsDialog.this,
                                             "Update fail: " + ex.getMessage(),
                                             "Update Server",
                                             JOptionPane.ERROR_MESSAGE);
            }
         }
       });

       // Starts the progress bar before the worker so it is already running when the worker calls
       // terminate.
       pb.start();
     	 t.start();
    }

    /**
     * Runs after roles are edited in the role manager. It strips from every principal in the table
     * any role name the manager no longer lists. Principals held in m_hiddenUsers are not visited.
     */
    public void fromRolesManager_actionOK(){

    	List roleNameList = userDetailsDialog.roleManager.getRoleNamesList();

    	for (int i = 0; i < tableModel.getRowCount(); i++) {

      	        GenericPrincipal userPrinc = (GenericPrincipal)tableModel.getValueAt(i,0);
                for (int j = 0; j < userPrinc.userDefinedRoles.size(); j++) {
                    // remove(j--) steps back so the next loop turn checks the element that slid
                    // into slot j. Example: roles [a, b, c] with b gone: at j=1 it removes b, j
                    // drops to 0, then rises to 1 and checks c.
                    if(!roleNameList.contains((String)userPrinc.userDefinedRoles.get(j)))
                        userPrinc.userDefinedRoles.remove(j--);
                }
		}
    }

    /**
     * Builds the component tree once. showWizardData later adds or removes the parameter row,
     * userPermPanel and codeOperPanel for each mode.
     */
    private void jbInit() throws Exception {
        // Limits the chooser to xml files labelled as permission files.
        FileFilterExt fileFilter = new FileFilterExt("xml", "Permission file");
        fileChooser.addChoosableFileFilter(fileFilter);

        mainCenterPanel.setLayout(new BorderLayout());
        mainPanel.setLayout(new BorderLayout());
        centerPanel.setLayout(new BorderLayout());
        userPermPanel.setLayout(new BorderLayout());
        codeOperPanel.setLayout(new BoxLayout2());
        buttonPanel.setLayout(new FlowLayout());
        codeOperInterPan.setLayout(new VerticalFlowLayout());
        codeOperPan2.setLayout(new VerticalFlowLayout());
        codeOperPanel3.setLayout(new VerticalFlowLayout());
        filterNamePanel.setLayout(new GridBagLayout());
        perFilePanel.setLayout(new GridBagLayout());

        securedCB.setBorder(null);
        securedCB.setText("Secured");
        beforeReadCB.setText("Before Read");
        beforeWriteCB.setText("Before Write");
        beforeTakeCB.setText("Before Take");
        beforeNotifyCB.setText("Before Notify");
        paramUrlLabel.setText("Filter Parameters: ");
        addUserButton.setText("Add...");
        removeRuleButton.setText("Remove");
        editUserButton.setText("Edit...");
        createButton.setText("OK");
        cancelButton.setText("Cancel");
        updateServerButton.setText("Update Now...");
        filterNameLabel.setText("Filter Name:  ");
        classNameLabel.setText("Filter Class Name: ");
        paramUrlButton.setText("...");
        filterNamePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        codeOperPanel.setBorder(new TitledBorder(BorderFactory.
                                                 createEtchedBorder(),
                                                 "Code Operations"));
        userPermPanel.setBorder(new TitledBorder(BorderFactory.
                                                 createEtchedBorder(),
                                                 "User Permissions"));
        beforeCleanCB.setText("Before Clean");
        permFileLabel.setText("Permission File: ");
        perFilePanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
        afterWriteCB.setText("After Write");
        afterRemoveCB.setText("After Remove");
        afterUpdateCB.setText("After Update");
        beforeUpdateCB.setText("Before Update");

        beforeGetAdminCB.setText("Before get Admin");

        // Tree: mainPanel holds mainCenterPanel (CENTER) and buttonPanel (SOUTH). mainCenterPanel
        // holds filterNamePanel (NORTH) and centerPanel (CENTER). centerPanel holds codeOperPanel
        // (NORTH) and userPermPanel (CENTER).
        mainCenterPanel.add(centerPanel, BorderLayout.CENTER);
        // Three check-box columns: before write/read/take/update; clean/notify/get admin; after
        // write/remove/update. showWizardData turns the last two columns off for the default
        // security filter.
        codeOperPanel.add(codeOperInterPan, null);
        codeOperPanel.add(codeOperPanel3, null);
        codeOperPanel.add(codeOperPan2, null);
        codeOperInterPan.add(beforeWriteCB, null);
        codeOperInterPan.add(beforeReadCB, null);
        codeOperInterPan.add(beforeTakeCB, null);
        codeOperInterPan.add(beforeUpdateCB, null);
        codeOperPan2.add(afterWriteCB, null);
        codeOperPan2.add(afterRemoveCB, null);
        codeOperPan2.add(afterUpdateCB, null);
        codeOperPanel3.add(beforeCleanCB, null);
        codeOperPanel3.add(beforeNotifyCB, null);
        codeOperPanel3.add(beforeGetAdminCB, null);
        centerPanel.add(userPermPanel, BorderLayout.CENTER);

        userPerButtonPanel.add(addUserButton, null);
        userPerButtonPanel.add(editUserButton, null);
        userPerButtonPanel.add(removeRuleButton, null);
        userPermPanel.add(perFilePanel, BorderLayout.NORTH);

        // A width of 0 lets the layout choose the width, while the viewport asks for 120 pixels of
        // height.
        usersTable.setPreferredScrollableViewportSize(new Dimension(0, 120));
    	JScrollPane scroll = new JScrollPane(usersTable);

        userPermPanel.add(scroll, BorderLayout.CENTER);
        // The label sits in grid column 0 with ipady 15. The field is in column 2 with weightx
        // 1.0, so it takes all extra width.
        perFilePanel.add(permFileLabel, new GridBagConstraints(0, 0, 1, 1, 0.0,
            0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 15));
        perFilePanel.add(permFileTF, new GridBagConstraints(2, 0, 1, 1, 1.0,
            0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 3, 0, 3), 0, 0));

        userPermPanel.add(userPerButtonPanel, BorderLayout.SOUTH);

        mainCenterPanel.add(filterNamePanel, BorderLayout.NORTH);

        // Four grid rows: name, class name, parameters with a browse button, and the secured box.
        // The name and class fields span columns 1-2, while the parameter field shares its row
        // with the button in column 2.
        filterNamePanel.add(filterNameLabel,
                            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 10));
        filterNamePanel.add(filterNameTF,
                            new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 5, 0, 0), 0, 0));

        filterNamePanel.add(classNameLabel,
                            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 10));
        filterNamePanel.add(classNameTF,
                            new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 5, 0, 0), 0, 0));

        filterNamePanel.add(paramUrlLabel,
                            new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 10));
        filterNamePanel.add(paramUrlTF,
                            new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 5, 0, 0), 0, 0));
        // ipady -6 makes the browse button shorter so it matches the text field height in that
        // row.
        filterNamePanel.add(paramUrlButton,
                            new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(0, 5, 0, 0), 0, -6));
        filterNamePanel.add(securedCB,
                            new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 25));
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(innerEastButtonPanel);
        buttonPanel.add(innerWestButtonPanel);
        innerWestButtonPanel.add(updateServerButton, null);
        innerEastButtonPanel.add(createButton, null);
        innerEastButtonPanel.add(cancelButton, null);
        mainPanel.add(mainCenterPanel, BorderLayout.CENTER);
        centerPanel.add(codeOperPanel, BorderLayout.NORTH);

        this.getContentPane().add(mainPanel);
        // Places the dialog relative to its owning dialog; showWizardData repeats this after each
        // pack.
        JSpaceUtilities.setLocationRelativeTo(this , parentDialog);

        // Add Action listeners
        //------------------------
        paramUrlButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Fills paramUrlTF with the chosen path, forced to end in .xml.
                openFileChooser(paramUrlTF, paramUrlButton);
            }
        });

        // OK starts disabled for a new filter (see showWizardData) and then follows each key
        // release: it is enabled only while the trimmed name is not empty.
        filterNameTF.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if(filterNameTF.getText().trim().length() == 0)
                    createButton.setEnabled(false);
                else
                    createButton.setEnabled(true);
            }
        });

        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FilterDetailsDialog.this.dispose();
            }
        });

        // OK validates the form and hands the result to parentDialog. Update Now sends the result
        // straight to the server.
        createButton.addActionListener(new FilterDetailsDialog_createButton_actionAdapter(this));
        updateServerButton.addActionListener(new UpdateServerAL());
        removeRuleButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeUserPermData();
            }
        });
        addUserButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // false opens a blank form for a new user; true loads the selected row for
                // editing.
                showUserDetails(false);
            }
        });

        editUserButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showUserDetails( true);
            }
        });
    }


    /**
     * Shows the given filter definition, either for editing an existing
     * filter or for adding a new one.<br>
     * The default security filter is shown in the space browser's right
     * panel, any other filter in this dialog.
     */
    public void showWizardData(FiltersInfo filtersInfo ,
                               boolean editExisting){
    	// A null argument returns at once and leaves every widget as it was.
    	if(filtersInfo == null) return;

        // This flag decides the layout, which check boxes are forced on, which buttons show, and
        // where the panel is displayed.
        boolean isDefaultSecurityFilter = filtersInfo.isDefaultSecurityFilter();

    	if(editExisting){
    		this.setTitle("Edit Filter Definition");
    		filterNameTF.setText(filtersInfo.filterName);
    		// This read-only state is the edit-mode flag: createFilterInfo and the OK handler test
    		// !filterNameTF.isEditable().
    		filterNameTF.setEditable(false);
            createButton.setEnabled(true);

            securedCB.setEnabled(!isDefaultSecurityFilter);
            // Making the class name read-only marks the default security filter for
            // createFilterInfo, which then takes paramURL from permFileTF instead.
            classNameTF.setEditable(!isDefaultSecurityFilter);

            JSpaceUtilities.setAWTComponentsStatus(codeOperPanel3 , !isDefaultSecurityFilter);
            JSpaceUtilities.setAWTComponentsStatus(codeOperPan2   , !isDefaultSecurityFilter);

            // The default filter loses the parameter row and the operation-code panel and shows
            // user permissions. Any other filter gets the parameter row back, using the same
            // constraints as jbInit, and loses the permissions panel.
            if(isDefaultSecurityFilter){
                filterNamePanel.remove(paramUrlLabel);
                filterNamePanel.remove(paramUrlTF);
                filterNamePanel.remove(paramUrlButton);
                removeOperationCodePanel();
                // Container.add first detaches a component from its current parent, so re-adding a
                // panel that is already present does not duplicate it.
                centerPanel.add(userPermPanel      , BorderLayout.CENTER);
            }else{
                centerPanel.add(userPermPanel      , BorderLayout.CENTER);
                filterNamePanel.add(paramUrlLabel,
                         new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                 GridBagConstraints.WEST, GridBagConstraints.NONE,
                 new Insets(0, 0, 0, 0), 0, 10));
                 filterNamePanel.add(paramUrlTF,
                         new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
                 GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                 new Insets(0, 5, 0, 0), 0, 0));
                 filterNamePanel.add(paramUrlButton,
                         new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
                 GridBagConstraints.CENTER, GridBagConstraints.NONE,
                 new Insets(0, 5, 0, 0), 0, -6));
                 centerPanel.remove(userPermPanel);
           }
    	}else{
    		// New filter: every field is editable and both check-box columns are on. OK stays
    		// disabled until a name is typed.
    		this.setTitle("Add new Filter Definition");
    		filterNameTF.setText("");
    		filterNameTF.setEditable(true);
    		classNameTF.setEditable(true);
    		createButton.setEnabled(false);
            securedCB.setEnabled(true);

            JSpaceUtilities.setAWTComponentsStatus(codeOperPanel3 , true);
            JSpaceUtilities.setAWTComponentsStatus(codeOperPan2   , true);

            centerPanel.add(userPermPanel      , BorderLayout.CENTER);
            filterNamePanel.add(paramUrlLabel,
                     new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
             GridBagConstraints.WEST, GridBagConstraints.NONE,
             new Insets(0, 0, 0, 0), 0, 10));
             filterNamePanel.add(paramUrlTF,
                     new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
             GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
             new Insets(0, 5, 0, 0), 0, 0));
             filterNamePanel.add(paramUrlButton,
                     new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
             GridBagConstraints.CENTER, GridBagConstraints.NONE,
             new Insets(0, 5, 0, 0), 0, -6));
             centerPanel.remove(userPermPanel);
    	}

        // The class name and parameter fields are loaded in every mode.
        classNameTF.setText(filtersInfo.filterClassName);
        paramUrlTF.setText(filtersInfo.paramURL);

        // Both fields are filled from paramURL; for the default filter, createFilterInfo reads
        // paramURL back from permFileTF.
        permFileTF.setText(filtersInfo.paramURL);

        // The default filter is shown as secured with the four before-operation boxes ticked,
        // whatever its stored flags are. The remaining boxes still follow filtersInfo.
        if(isDefaultSecurityFilter){
            securedCB.setSelected(true);
            beforeReadCB.setSelected(true);
            beforeTakeCB.setSelected(true);
            beforeWriteCB.setSelected(true);
            beforeUpdateCB.setSelected(true);
        }else{
            securedCB.setSelected(filtersInfo.secured);
            beforeReadCB.setSelected(filtersInfo.beforeRead);
            beforeTakeCB.setSelected(filtersInfo.beforeTake);
            beforeWriteCB.setSelected(filtersInfo.beforeWrite);
            beforeUpdateCB.setSelected(filtersInfo.beforeUpdate);
        }
        beforeCleanCB.setSelected(filtersInfo.beforeClean);
        beforeNotifyCB.setSelected(filtersInfo.beforeNotify);

        afterRemoveCB.setSelected(filtersInfo.afterRemove);
        afterWriteCB.setSelected(filtersInfo.afterWrite);
        afterUpdateCB.setSelected(filtersInfo.afterUpdate);

        beforeGetAdminCB.setSelected(filtersInfo.beforeGetAdmin);

        // The default filter shows only Update Now; any other filter shows only OK and Cancel.
        createButton.setVisible(!isDefaultSecurityFilter);
        cancelButton.setVisible(!isDefaultSecurityFilter);
        updateServerButton.setVisible(isDefaultSecurityFilter);

    	// Construct users table entry.
    	// =============================
        m_hiddenUsers.clear();
        // Hidden users are cleared just above, before the table, so a reload replaces both lists.
        // clearUserPermissionTable on its own leaves m_hiddenUsers untouched.
        clearUserPermissionTable();
        // Each principal goes through the duplicate check in addUserInfo. A repeated user name
        // throws a RuntimeException out of this method, leaving the table partly filled.
        if(filtersInfo != null && filtersInfo.usersInfo != null)
            for (int i = 0; i < filtersInfo.usersInfo.length; i++) {
                addUserInfo(filtersInfo.usersInfo[i] , false);
            }

        // Selecting the first row lets Edit and Remove act without a click.
        if(tableModel.getRowCount() > 0)
        	usersTable.setRowSelectionInterval(0 , 0);

        // The default filter's mainPanel is moved into the space browser's right panel and this
        // dialog is not shown. Otherwise the dialog is packed and shown, which blocks until
        // dispose when it is modal.
        if(isDefaultSecurityFilter){
            SpaceBrowser sb = SpaceBrowser.getInstance();
            sb.replaceRightPanel(mainPanel);
        }else{
            pack();
            JSpaceUtilities.setLocationRelativeTo(this , parentDialog);
            show();
        }
    }

    /**
     * Builds a new FiltersInfo from the current widgets; nothing in the argument passed to
     * showWizardData is changed. Throws IllegalArgumentException with a message for the user on a
     * blank permission file (default filter) or on a name already listed (new filter).
     */
    private FiltersInfo createFilterInfo() throws IllegalArgumentException{

        boolean editExisting = !filterNameTF.isEditable();

        // In edit mode this expects the parent's list to still have the edited filter selected;
        // only its enabled flag is carried over.
        FiltersInfo origFilterInfo = (FiltersInfo)parentDialog.m_filterList.getSelectedValue();

    	FiltersInfo info = new FiltersInfo();

        // A new filter keeps the enabled value of a fresh FiltersInfo.
        if(editExisting)
            info.enabled = origFilterInfo.enabled;

        info.secured = securedCB.isSelected();

        info.beforeClean  = beforeCleanCB.isSelected();
        info.beforeNotify = beforeNotifyCB.isSelected();
        info.beforeRead   = beforeReadCB.isSelected();
        info.beforeTake   = beforeTakeCB.isSelected();
        info.beforeWrite  = beforeWriteCB.isSelected();
        info.afterRemove  = afterRemoveCB.isSelected();
        info.afterWrite   = afterWriteCB.isSelected();
        info.afterUpdate  = afterUpdateCB.isSelected();
        info.beforeUpdate = beforeUpdateCB.isSelected();

        info.beforeGetAdmin = beforeGetAdminCB.isSelected();

    	info.filterName = filterNameTF.getText().trim();
        info.filterClassName = classNameTF.getText().trim();
        info.paramURL = paramUrlTF.getText().trim();


        /** If this is not the default security filter */
        if(classNameTF.isEditable()){

            // A blank field becomes "none"; otherwise the untrimmed text replaces the trimmed
            // value set above. Example: "  " gives "none", and " p.xml " stays " p.xml ".
            info.paramURL = paramUrlTF.getText().trim().length() == 0 ? "none" : paramUrlTF.getText();

        }else{/** If this is the default security filter */
            // The default filter's parameter is the permission file path, and a blank one is
            // rejected.
            info.paramURL = permFileTF.getText();
            if(info.paramURL.trim().length() == 0)
                throw new IllegalArgumentException("Please define " +
                    "security permission file name");
        }

    	// usersInfo holds the visible table rows, in table order, followed by the principals
    	// kept in m_hiddenUsers.
    	info.usersInfo = new GenericPrincipal[tableModel.getRowCount() + m_hiddenUsers.size()];
        // Visible rows come first, in table order. Example: 3 rows and 2 hidden users give an
        // array of 5, with the hidden users at indexes 3 and 4.
        for (int i = 0; i < tableModel.getRowCount(); i++) {
        	info.usersInfo[i] =
        	    (GenericPrincipal)tableModel.getValueAt(i, 0);
		}
        for (int i = 0; i < m_hiddenUsers.size(); i++) {
        	info.usersInfo[tableModel.getRowCount() + i] =
        	    (GenericPrincipal)m_hiddenUsers.get(i);
		}

        // Get user defined roles
        info.userDefinedRoles = userDetailsDialog.roleManager.getUserDefinedRoles();

        // Only new filters are checked. isFilterExists reports a clash by throwing, and that
        // exception is turned into IllegalArgumentException so both callers show it as a warning.
        if(!editExisting){
            try{
                parentDialog.isFilterExists(info.filterName);
            }catch(ListItemAlreadyExistsException e){
                throw new IllegalArgumentException(e.getMessage());
            }
        }
    	return info;
    }

    /**
	 * Adds info to the users data table. <br>
	 * Hidden users are kept aside and not shown in the table.
	 *
	 */
    public void addUserInfo(GenericPrincipal userPrincipal
        , boolean searchForExistingUsername) {

        // Hidden principals never reach the table and are kept only in m_hiddenUsers.
        // clearUserPermissionTable does not empty that list; showWizardData empties it first.
        if(userPrincipal.isHidden()){
            // Hidden principals skip every duplicate check.
            m_hiddenUsers.add(userPrincipal);
            return;
        }

        String permissions = Arrays.asList(userPrincipal.getRoles()).toString();


    	// true replaces the row whose user name matches, keeping its position (edit path); false
    	// appends after duplicate checks (add path).
    	if(searchForExistingUsername){
        	int selectedRow = 0;
            // Linear scan that stops at the first row whose user name equals the new principal's.
            while(selectedRow < tableModel.getRowCount()){
            	String curUsername = ((GenericPrincipal)
                    tableModel.getValueAt(selectedRow , 0)).getUserName();
            	if(!curUsername.equals(userPrincipal.getUserName()))
					selectedRow++;
				else
					break;
            }

            // Swaps in the new principal object; the old one is no longer referenced by the table.
            tableModel.setValueAt(userPrincipal  , selectedRow, 0);
    	}else{
            // Check if the username already exists
            if(m_hiddenUsers.contains(userPrincipal))
                throw new RuntimeException("The username: " + userPrincipal.getUserName() +
                                       " already exists.");

            // Visible rows are compared by user name, while the hidden list above is tested with
            // contains. Either clash throws a RuntimeException that callers have to handle.
            for (int i = 0; i < tableModel.getRowCount(); i++) {
        		String existUsername = ((GenericPrincipal)tableModel.getValueAt(i, 0)).getUserName();
            	if(existUsername.equals(userPrincipal.getUserName()))
            		throw new RuntimeException("The username: " + userPrincipal.getUserName() +
					" already exists.");
            }
            // New principals are appended at the end, which is also their order in usersInfo.
            tableModel.addRow(new Object[] {userPrincipal });
    	}

    }
    /**
	 * Display <code>UserDetailsDialog</code> to create or <br>
	 * edit user details.
	 *
	 */
    private void showUserDetails(boolean showSelectedUser){

        if(showSelectedUser){
	        // Edit needs a selected row; with none it returns without opening the details dialog.
	        int selectedRow = usersTable.getSelectedRow();

	        if(selectedRow == -1) return;

        	// Setup view for editing user details
        	GenericPrincipal listRow = (GenericPrincipal)tableModel.getValueAt(selectedRow , 0);
	        // Clearing first means fields the principal doesn't set don't keep values from an
	        // earlier edit.
	        userDetailsDialog.clear();
	        userDetailsDialog.setUserData(listRow);
        }else{
            userDetailsDialog.clear();
        }

        userDetailsDialog.show();

    }
    /**
	 * Removes the selected user info from the users table. <br>
	 *
	 */
    private void removeUserPermData(){
       // Only the selected row is removed; principals in m_hiddenUsers are unaffected.
       final int selectedIndex = usersTable.getSelectedRow();
       if(selectedIndex == -1)
            return;

       tableModel.removeRow(selectedIndex);
    }

    public void clearUserPermissionTable(){
    	// Replaces all rows with an empty vector and resets the column identifiers to
    	// tableColNames in one call.
    	tableModel.setDataVector(new Vector() , FiltersInfo.tableColNames);
    }
    /**
    * Opens file chooser
    *
    */
    private void openFileChooser(JTextField tf , JButton button){
         // A save dialog lets the user type the name of a file that does not exist yet.
         // Cancelling, or approving with no file, changes nothing.
         int retValue = fileChooser.showSaveDialog(this);
         File selectedFile = fileChooser.getSelectedFile();
         if(selectedFile == null || retValue != JFileChooser.APPROVE_OPTION)
            return;

         String path = selectedFile.getPath();
         // The suffix check is case-sensitive. Example: "perms" becomes "perms.xml", and
         // "perms.XML" becomes "perms.XML.xml".
         if(!path.endsWith(".xml"))
             path += ".xml";

         tf.setText(path);
         if(tf.getText().trim().length() > 0)
             button.setEnabled(true);
    }

    /**
     * Used for the default security filter; addOperationCodePanel puts the panel back at NORTH of
     * centerPanel.
     */
    public void removeOperationCodePanel(){
        centerPanel.remove(codeOperPanel);
    }public void addOperationCodePanel(){
        centerPanel.add(codeOperPanel , BorderLayout.NORTH);
    }

    /**
     * Handles OK. It runs all checks on the adaptee, the dialog instance passed in.
     */
    class FilterDetailsDialog_createButton_actionAdapter implements java.awt.event.ActionListener {
        FilterDetailsDialog adaptee;

        FilterDetailsDialog_createButton_actionAdapter(FilterDetailsDialog
            adaptee) {
            this.adaptee = adaptee;
        }

        public void actionPerformed(ActionEvent e) {
            // Checks in order: at least one operation box or Secured ticked, then a non-blank
            // class name, then createFilterInfo. The first failure shows a warning and leaves the
            // dialog open.
            if(!securedCB.isSelected() && !securedCB.isSelected() && !beforeCleanCB.isSelected()
                && !beforeNotifyCB.isSelected() && !beforeReadCB.isSelected()
                && !beforeTakeCB.isSelected() && !beforeWriteCB.isSelected()
                && !afterWriteCB.isSelected() && !afterRemoveCB.isSelected()
                && !beforeUpdateCB.isSelected() && !afterUpdateCB.isSelected()
                && !beforeGetAdminCB.isSelected()){

                JOptionPane.showConfirmDialog(adaptee,
                             "At lease one of operation codes should be selected or the filter should be secured",
                             "Warning",
                             JOptionPane.DEFAULT_OPTION,
                             JOptionPane.WARNING_MESSAGE);
                return;
            }
            if(classNameTF.getText().trim().length() <= 0){
                JOptionPane.showConfirmDialog(adaptee,
                             "Filter classname not defined.",
                             "Warning",
                             JOptionPane.DEFAULT_OPTION,
                             JOptionPane.WARNING_MESSAGE);
                return;
            }

            try{
                // The second argument is true when an existing filter is being edited. The dialog
                // is disposed only when both calls finish without IllegalArgumentException.
                adaptee.parentDialog.setFiltersInfo(adaptee.createFilterInfo() , !filterNameTF.isEditable());
                adaptee.dispose();
            }catch(IllegalArgumentException ie){
                JOptionPane.showMessageDialog(adaptee,
                              ie.getMessage(),
                              "Warning",
                              JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    /**
     * Listener for Update Now. It calls updateUsers, which shows its own progress and result
     * dialogs.
     */
    class UpdateServerAL implements java.awt.event.ActionListener {

        public UpdateServerAL() {}

        public void actionPerformed(ActionEvent e) {
        	updateUsers();
        }
    }
}
