/*
 * Builds a modal dialog for defining or editing a cluster group: a name, a choice of replication,
 * load-balancing and fail-over policies, and the members picked from the cluster's member list.
 * Members move between two lists by arrow buttons or by double-click, and each move updates the
 * fail-over panel's member set and rebuilds the replication panel's matrix from the group list.
 * Each policy checkbox enables its own tab and panel, and when a showing tab is switched off the
 * selection moves to the first tab still enabled. showDialog or showEditData must be called to
 * fill the lists from the owning dialog before use. Pressing Create or Update checks the input,
 * gathers the chosen panels' settings into a GroupInfo with cloned members and hands it back to
 * the owning dialog.
 */
package com.torvelio.tools.cluster;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.torvelio.core.cluster.FailOverPolicy;
import com.torvelio.kernel.JSpaceUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class NewGroup
    extends JDialog {
    private GroupReplicationPanel m_replicationPanel;
    private GroupLBPanel m_loadBalancingPanel;
    private GroupFailOverPanel m_failOverPanel;
    /**
     * Owning dialog: it supplies the owner window, the group model used for the duplicate-name and
     * alternate-group checks, and the cluster member list model, and it receives the finished
     * GroupInfo through setGroupInfo.
     */
    private CreateGroups m_createGroupDialog;

    public JButton butCancel = new JButton();
    public JButton butCreate = new JButton();
    public JButton butReset = new JButton();
    public JButton butAddMember = new JButton();
    public JButton butRemoveMember = new JButton();

    public JTextField txtfGroupName = new JTextField();

    public JLabel labGroupName = new JLabel();
    public JLabel labGroupMembers = new JLabel();
    public JLabel labClusterMembers = new JLabel();

    /**
     * Both models hold the same member objects moved back and forth; the group model is what
     * createNewGroup reads and what the replication matrix is rebuilt from.
     */
    public DefaultListModel listModelClusterMembers = new DefaultListModel();
    public DefaultListModel listModelGroupMembers = new DefaultListModel();

    public JList listClusterMembers = new JList(listModelClusterMembers);
    public JList listGroupMembers = new JList(listModelGroupMembers);

    public JTabbedPane tabbedPane = new JTabbedPane();

    public JCheckBox chboxReplication = new JCheckBox();
    public JCheckBox chboxLoadBalancing = new JCheckBox();
    public JCheckBox chboxFailOver = new JCheckBox();
    /**
     * Set only by showDialog and stored in every GroupInfo that createNewGroup builds.
     */
    private String clusterName;
    private static Logger _logger = Logger.getLogger("com.mileren.ui.cluster.view");

    /**
     * Moves items from one list to another in one direction per instance, reacting both to its
     * button's action and to a double-click in its source list.
     */
    class ListAddRemoveActionListener extends MouseAdapter implements ActionListener {
        public static final byte ACTION_MOVE_RIGHT = 1;
        public static final byte ACTION_MOVE_LEFT = 2;

        public JList addList;
        public JList removeList;

        public DefaultListModel addModel;
        public DefaultListModel removeModel;

        /**
         * When true, the moved item is stored as its toString text rather than as the object; both
         * instances created here pass false, so member objects move unchanged.
         */
        public boolean toStringConvert;

        /**
         * ACTION_MOVE_RIGHT adds each moved member name to the fail-over panel and
         * ACTION_MOVE_LEFT removes it; any other value leaves the fail-over panel untouched.
         */
        public byte actionType;

        public ListAddRemoveActionListener(JList aRemoveList, JList aAddList, boolean toString, byte aActionType) {
            super();

            // The first argument is the list items are taken from and the second is the list they
            // go to. So removeList is the source and addList the target.
            removeList = aRemoveList;
            addList = aAddList;

            // Both casts require the lists to be backed by DefaultListModel; any other model
            // throws ClassCastException here.
            addModel = (DefaultListModel) aAddList.getModel();
            removeModel = (DefaultListModel) aRemoveList.getModel();

            toStringConvert = toString;
            actionType = aActionType;

            // Registering on the source list is what lets a double-click there move the clicked
            // item, alongside the button's action.
            removeList.addMouseListener(this);
        }

        public void mouseClicked(MouseEvent e) {
            // Double click -> move the clicked item...
            if (e.getClickCount() == 2) {
                // locationToIndex gives -1 only for an empty list; a double-click below the last
                // row maps to the nearest row, so the last item is moved.
                int index = removeList.locationToIndex(e.getPoint());
                if (index == -1)
                    return;

                // Removal by index takes exactly the clicked item, even when equal items appear
                // more than once.
                Object item = removeModel.remove(index);
                addModel.addElement(toStringConvert ? item.toString() : item);
                updateFailOverUI(item.toString());
                // Selecting and scrolling to the new last row brings the item just added into view
                // at the bottom of the target list.
                addList.setSelectedIndex(addModel.getSize() - 1);
                addList.ensureIndexIsVisible(addModel.getSize() - 1);
                // The matrix is rebuilt from the group member list whichever way the move went, so
                // moves in both directions keep it matching the current group.
                m_replicationPanel.updateDataForRepMatrix(listModelGroupMembers, chboxReplication.isSelected());
            }

        }

        public void actionPerformed(ActionEvent e) {
            // The whole multiple selection moves in one go; with nothing selected the method
            // returns before touching either list.
            Object[] aItems = removeList.getSelectedValues();
            if (aItems.length <= 0)
                return;
            for (int i = 0; i < aItems.length; i++) {
                // removeElement drops the first element equal to the item, unlike the index-based
                // removal used for a double-click.
                removeModel.removeElement(toStringConvert ? aItems[i].toString() : aItems[i]);
                addModel.addElement(toStringConvert ? aItems[i].toString() : aItems[i]);
                updateFailOverUI(aItems[i].toString());
            }
            addList.setSelectedIndex(addModel.getSize() - 1);
            addList.ensureIndexIsVisible(addModel.getSize() - 1);
            m_replicationPanel.updateDataForRepMatrix(listModelGroupMembers, chboxReplication.isSelected());
        }

        /**
         * Only the member name reaches the fail-over panel, taken from the item's toString.
         */
        private void updateFailOverUI(String memberName) {
            if (actionType == ACTION_MOVE_RIGHT) {
                m_failOverPanel.addGroupMember(memberName);
            } else if (actionType == ACTION_MOVE_LEFT) {
                m_failOverPanel.removeGroupMember(memberName);
            }
        }

    }

    public NewGroup(CreateGroups a_createGroupDialog) {
        // Modal dialog owned by the new-cluster window reached through the owning dialog, so while
        // it is shown it blocks input to that window until disposed.
        super(a_createGroupDialog.m_createMemDialog.m_newCluster, true);

        m_createGroupDialog = a_createGroupDialog;

        // If building the components throws, the error is only logged and setListeners is skipped,
        // so the dialog then has no handlers.
        try {
            this.jbInit();
            setListeners();

        } catch (Exception ex) {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, ex.toString(), ex);
        }
    }

    private void jbInit() {
        this.setTitle("Create New Cluster Group");

        butCancel.setText("Cancel");
        butCreate.setText("Create");
        butReset.setText("Reset");

        m_replicationPanel = new GroupReplicationPanel(null, null, this);
        m_loadBalancingPanel = new GroupLBPanel(false);
        m_failOverPanel = new GroupFailOverPanel();

        // Icons come from the classpath; getResource returns null for a missing path, ImageIcon
        // then throws, and the constructor logs that.
        ImageIcon ipadd = new ImageIcon(getClass().getResource("/image/cluster-wizard/rigth_pointer.gif"));
        ImageIcon ipremove = new ImageIcon(getClass().getResource("/image/cluster-wizard/left_pointer.gif"));
        butAddMember.setIcon(ipadd);
        butRemoveMember.setIcon(ipremove);

        formatArrowButton(butAddMember);
        formatArrowButton(butRemoveMember);

        chboxReplication.setText("Replication");
        chboxLoadBalancing.setText("LoadBalancing");
        chboxFailOver.setText("Fail Over");
        chboxReplication.setRequestFocusEnabled(false);
        chboxLoadBalancing.setRequestFocusEnabled(false);
        chboxLoadBalancing.setHorizontalAlignment(SwingConstants.CENTER);
        chboxFailOver.setRequestFocusEnabled(false);

        JPanel jPCheckboxes = new JPanel(new BorderLayout());
        jPCheckboxes.add(chboxReplication, BorderLayout.WEST);
        jPCheckboxes.add(chboxLoadBalancing, BorderLayout.CENTER);
        jPCheckboxes.add(chboxFailOver, BorderLayout.EAST);

        JPanel jPButtons = new JPanel(new VerticalFlowLayout());
        jPButtons.add(butAddMember);
        jPButtons.add(butRemoveMember);
        // Both scroll panes share one preferred size, so the two lists start equal at 170 by 130
        // pixels.
        Dimension prefListDimension = new Dimension(170, 130);
        listGroupMembers.setVisibleRowCount(6);
        listClusterMembers.setVisibleRowCount(6);

        JScrollPane scrollGroupMembers = new JScrollPane(listGroupMembers);
        scrollGroupMembers.setPreferredSize(prefListDimension);
        JScrollPane scrollClusterMember = new JScrollPane(listClusterMembers);
        scrollClusterMember.setPreferredSize(prefListDimension);

        // Three columns: cluster list, arrow buttons, group list; each list has weightx 1.0 and
        // the buttons 0, so spare width is split evenly between the two lists.
        JPanel memberLists = new JPanel(new GridBagLayout());
        memberLists.add(labClusterMembers,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER, java.awt.GridBagConstraints.NONE,
                        new Insets(2, 2, 2, 2), 0, 0));
        memberLists.add(scrollClusterMember, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, java.awt.GridBagConstraints.BOTH,
                new Insets(2, 2, 2, 2), 0, 0));
        memberLists.add(jPButtons, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, java.awt.GridBagConstraints.NONE,
                new Insets(2, 2, 2, 2), 0, 0));
        memberLists.add(labGroupMembers,
                new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER, java.awt.GridBagConstraints.NONE,
                        new Insets(2, 2, 2, 2), 0, 0));
        memberLists.add(scrollGroupMembers, new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, java.awt.GridBagConstraints.BOTH,
                new Insets(2, 2, 2, 2), 0, 0));

        // Tab order matters: the setEnabled panel methods and clearDialogBox address tabs by
        // index, replication 0, load balancing 1, fail over 2.
        tabbedPane.add(m_replicationPanel, "Replication");
        tabbedPane.add(m_loadBalancingPanel, "LoadBalancing");
        tabbedPane.add(m_failOverPanel, "Fail Over");

        //get labels
        String[] aLabels = ResourcesInfo.newGroup.getLabels();
        // Labels are read by position: 0 the name label, 1 the options border title, 2 the members
        // border title, 3 and 4 the two list headings. A space is appended after the name label
        // text.
        labGroupName.setText(new StringBuffer().append(aLabels[0]).append(" ").toString());
        labClusterMembers.setText(aLabels[3]);
        labGroupMembers.setText(aLabels[4]);
        jPCheckboxes.setBorder(BorderFactory.createCompoundBorder(
                new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 1), aLabels[1]
                ), BorderFactory.createEmptyBorder(0, 5, 5, 5)));
        memberLists.setBorder(BorderFactory.createCompoundBorder(new TitledBorder
                (BorderFactory.createLineBorder(new Color(153, 153, 153), 1), aLabels[2]),
                BorderFactory.createEmptyBorder(0, 3, 3, 3)));

        //set tooltips
        String[] aToolTips = ResourcesInfo.newGroup.getToolTips();
        // Tool tips are read by position too, 0 through 6, in the order the fields are set here.
        txtfGroupName.setToolTipText(aToolTips[0]);
        jPCheckboxes.setToolTipText(aToolTips[1]);
        chboxReplication.setToolTipText(aToolTips[2]);
        chboxLoadBalancing.setToolTipText(aToolTips[3]);
        chboxFailOver.setToolTipText(aToolTips[4]);
        listClusterMembers.setToolTipText(aToolTips[5]);
        listGroupMembers.setToolTipText(aToolTips[6]);

        JPanel jPanContent = (JPanel) this.getContentPane();
        jPanContent.setLayout(new GridBagLayout());

        jPanContent.add(labGroupName,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.NONE,
                        new Insets(2, 4, 2, 2), 0, 0));
        jPanContent.add(txtfGroupName, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0,
                0));

        jPanContent.add(jPCheckboxes, new GridBagConstraints(0, 1, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // The member lists get weighty 2.0 against 1.0 for the tab pane, so spare height is shared
        // two to one; for example 90 spare pixels give 60 to the lists and 30 to the tabs.
        jPanContent.add(memberLists, new GridBagConstraints(0, 2, 3, 1, 1.0, 2.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanContent.add(tabbedPane,
                new GridBagConstraints(0, 3, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        jPanContent.add(butReset, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(3, 2, 2, 2), 0, 0));
        // Create carries weightx 1.0 and an EAST anchor, so it takes the spare width and sits
        // beside Cancel while Reset stays at the left.
        jPanContent.add(butCreate, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(3, 2, 2, 2), 0, 0));
        jPanContent.add(butCancel, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(3, 2, 2, 2), 0, 0));
        this.setSize(470, 620);
    }

    /**
     * Turns off focus painting and the border and removes the margin, so the arrow buttons show
     * only their icons.
     */
    private void formatArrowButton(JButton btn) {
        btn.setFocusPainted(false);
        btn.setBorderPainted(false);
        btn.setMargin(new java.awt.Insets(0, 0, 0, 0));

    }

    private void setListeners() {
        //reset button.
        butReset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Everything is cleared only on a Yes answer; No or closing the prompt keeps the
                // current settings.
                int result = JOptionPane
                        .showConfirmDialog(NewGroup.this,
                                "Reset all settings, are you sure?",
                                "Confirm Reset Settings", JOptionPane.YES_NO_OPTION);

                if (result != JOptionPane.YES_OPTION)
                    return;
                clearDialogBox();
            }
        });

        //handle window closing.
        this.addWindowListener(new WindowAdapter() {
            // Closing the window, like Cancel, only disposes the dialog, so nothing is passed back
            // to the owning dialog.
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });

        chboxReplication.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setEnabledReplicationPanel();
            }
        });
        chboxLoadBalancing.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setEnabledLoadBalancingPanel();
            }
        });
        chboxFailOver.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setEnabledFailOverPanel();
            }
        });

        butCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        butCreate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A button's action command defaults to its text, which is "Create" for a new
                // group and "Update" after showEditData changes it, so doReset is true only when
                // editing an existing group.
                createNewGroup(!e.getActionCommand().equals("Create"));
            }
        });

        // Add moves from the cluster list into the group list and registers the names with the
        // fail-over panel; Remove moves them back and unregisters them.
        butAddMember.addActionListener(new ListAddRemoveActionListener(listClusterMembers, listGroupMembers, false, ListAddRemoveActionListener.ACTION_MOVE_RIGHT));
        butRemoveMember.addActionListener(new ListAddRemoveActionListener(listGroupMembers, listClusterMembers, false, ListAddRemoveActionListener.ACTION_MOVE_LEFT));

        txtfGroupName.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // Create is enabled only while the trimmed name is non-empty, so a name of only
                // spaces disables it. This runs on key release only, which is why showEditData
                // enables the button itself after setting the text.
                if (txtfGroupName.getText().trim().length() == 0) {
                    butCreate.setEnabled(false);
                } else {
                    butCreate.setEnabled(true);
                }
            }
        });

    }

    /**
     * @return return enabled tab index.
     **/
    public static int getEnabledTabIndex(JTabbedPane parent) {
        // Returns the leftmost enabled tab, or -1 when there are no tabs or all are disabled; for
        // example, with tab 0 disabled and tabs 1 and 2 enabled it returns 1.
        int enabledTabIndex = -1;
        for (int i = 0; i < parent.getTabCount(); i++) {
            if (parent.isEnabledAt(i)) {
                enabledTabIndex = i;
                break;
            }
        }
        return enabledTabIndex;
    }


    /**
     * Keeps tab 0, the replication panel's components and its matrix in line with the replication
     * checkbox.
     */
    private void setEnabledReplicationPanel() {
        if (!chboxReplication.isSelected()) {
            tabbedPane.setEnabledAt(0, chboxReplication.isSelected());
            // When another tab is showing, the method ends here, so the panel's components and
            // matrix are not updated on this path.
            if (tabbedPane.getSelectedIndex() != 0)
                return;
            //need to set new enabled panel.
            int index = getEnabledTabIndex(tabbedPane);
            if (index != -1) tabbedPane.setSelectedIndex(index);
        } else {
            // When checked, tab 0 is selected first and then enabled.
            tabbedPane.setSelectedIndex(0);
            tabbedPane.setEnabledAt(0, chboxReplication.isSelected());
        }
        JSpaceUtilities.setAWTComponentsStatus(m_replicationPanel,
                chboxReplication.isSelected());

        //update list.
        m_replicationPanel.updateDataForRepMatrix(listModelGroupMembers, chboxReplication.isSelected());
    }

    /**
     * Same pattern as the replication method, for tab 1 and the load-balancing panel; there is no
     * matrix to rebuild here.
     */
    private void setEnabledLoadBalancingPanel() {
        if (!chboxLoadBalancing.isSelected()) {
            tabbedPane.setEnabledAt(1, chboxLoadBalancing.isSelected());
            if (tabbedPane.getSelectedIndex() != 1)
                return;
            //need to set new enabled panel.
            int index = getEnabledTabIndex(tabbedPane);
            if (index != -1) tabbedPane.setSelectedIndex(index);
        } else {
            tabbedPane.setSelectedIndex(1);
            tabbedPane.setEnabledAt(1, chboxLoadBalancing.isSelected());
        }
        m_loadBalancingPanel.setEnableComponentsStatus(
                chboxLoadBalancing.isSelected());
    }

    /**
     * Same pattern again, for tab 2 and the fail-over panel.
     */
    private void setEnabledFailOverPanel() {
        if (!chboxFailOver.isSelected()) {
            tabbedPane.setEnabledAt(2, chboxFailOver.isSelected());
            if (tabbedPane.getSelectedIndex() != 2)
                return;
            //need to set new enabled panel.
            int index = getEnabledTabIndex(tabbedPane);
            if (index != -1) tabbedPane.setSelectedIndex(index);
        } else {
            tabbedPane.setSelectedIndex(2);
            tabbedPane.setEnabledAt(2, chboxFailOver.isSelected());
        }
        m_failOverPanel.setEnableComponentsStatus(chboxFailOver.isSelected());
    }


    /**
     * doReset is true when updating an existing group and false for a new one; only a new group is
     * checked for a name clash.
     */
    private void createNewGroup(boolean doReset) {
        GroupInfo.ReplicationInfo replInfo = null;
        GroupInfo.LoadBalancingInfo lbInfo = null;
        FailOverPolicy foInfo = null;
        GroupInfo finalInfo = null;
        String groupName = txtfGroupName.getText().trim();

        // At least one policy must be chosen; with none, a warning is shown and the dialog stays
        // open.
        if (!chboxReplication.isSelected() && !chboxLoadBalancing.isSelected() && !chboxFailOver.isSelected()) {
            JOptionPane.showConfirmDialog(this,
                    "You should select at least one of cluster options.",
                    "Missing cluster options", JOptionPane.DEFAULT_OPTION,
                    JOptionPane.WARNING_MESSAGE, ResourcesInfo.WARNING_ICON);
            return;
        }

        // At least two members are required: a list of one member fails because 1 <= 1, and an
        // empty list fails too.
        if (listModelGroupMembers.getSize() <= 1) {
            JOptionPane.showConfirmDialog(this,
                    "Add to group members at lease 2 members.", "Warning", JOptionPane.DEFAULT_OPTION,
                    JOptionPane.WARNING_MESSAGE, ResourcesInfo.WARNING_ICON);
            return;
        }

        // Without fail-over, the group must not be named as an alternate by another group's
        // fail-over policy; the first such group found is named in the message and nothing is
        // saved.
        if (!chboxFailOver.isSelected()) {
            GroupInfo[] groups = new GroupInfo[m_createGroupDialog.getGroupModel().size()];
            m_createGroupDialog.getGroupModel().copyInto(groups);
            boolean isContained = false;
            for (int i = 0; i < groups.length; i++) {
                if (groups[i].failOverInfo != null && groups[i].failOverInfo.alterGroup != null) {
                    if (contains(txtfGroupName.getText().trim(), groups[i].failOverInfo.alterGroup)) {
                        isContained = true;
                    }
                }
                if (isContained) {
                    JOptionPane.showMessageDialog(this, "Can not remove FailOver policy." +
                            "This group defined as alternate in " +
                            groups[i].groupName + " group.", "Information", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
            }
        }

        if (!doReset) { //new groups
            try {
                // The owning dialog signals a clash by throwing ListItemAlreadyExistsException,
                // whose message is shown in the warning.
                m_createGroupDialog.isGroupExists(groupName);//check group name
            } catch (ListItemAlreadyExistsException ex) {
                JOptionPane.showConfirmDialog(this,
                        ex.getMessage(), "Already exists", JOptionPane.DEFAULT_OPTION,
                        JOptionPane.WARNING_MESSAGE, ResourcesInfo.WARNING_ICON);
                return;
            }
        }
        // The dialog is disposed only after all checks pass; Swing components keep their state
        // after dispose, so the panels' settings are read afterwards.
        this.dispose();

        // Each policy left unchecked stays null in the GroupInfo built below.
        if (chboxReplication.isSelected()) {
            replInfo = (GroupInfo.ReplicationInfo) m_replicationPanel.saveSettings();
        }

        if (chboxLoadBalancing.isSelected()) {
            lbInfo = (GroupInfo.LoadBalancingInfo) m_loadBalancingPanel.saveSettings();
        }

        if (chboxFailOver.isSelected()) {
            foInfo = (FailOverPolicy) m_failOverPanel.saveSettings();
        }

        finalInfo = new GroupInfo(replInfo, lbInfo, foInfo, groupName, this.clusterName);

        // For each group member, the per-member replication data is either inspected or cleared,
        // and then the member is cloned into the array.
        int groupSize = listModelGroupMembers.getSize();
        ClusterMemberInfo[] members = new ClusterMemberInfo[groupSize];
        Object info = null;
        boolean transmission = false;
        try {
            for (int i = 0; i < groupSize; i++) {
                info = listModelGroupMembers.getElementAt(i);
                // With a transmission matrix, this only records whether any member carries
                // transmission policies, filters or recovery settings; without one, those three
                // fields are set to null on the list's own objects.
                if (replInfo != null && replInfo.m_TransmissionMatrix) {
                    if ((((ClusterMemberInfo) info).m_replTransmissionPolicies != null) || (((ClusterMemberInfo) info).m_replFilters != null) || (((ClusterMemberInfo) info).m_replRecovery != null)) {
                        transmission = true;
                    }
                } else {//no replication or no transmission matrix
                    ((ClusterMemberInfo) info).m_replTransmissionPolicies = null;
                    ((ClusterMemberInfo) info).m_replFilters = null;
                    ((ClusterMemberInfo) info).m_replRecovery = null;
                }
                // Each member is cloned, so the GroupInfo gets its own copies; the clearing above
                // acts on the listed objects themselves before the clone is taken.
                members[i] = (ClusterMemberInfo) ((ClusterMemberInfo) info).clone();
            }
            // The flag ends true only if at least one member has per-member data; for example, a
            // matrix chosen with three members whose three fields are all null gives false.
            if (replInfo != null) finalInfo.repInfo.m_TransmissionMatrix = transmission;
        } catch (Exception ex) {
            // A failure while copying members is only logged; the GroupInfo is still handed on
            // with the array as it stands.
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, ex.toString(), ex);
        }
        finalInfo.groupMembers = members;
        // The owning dialog receives the result, with doReset telling it whether this is an update
        // or a new group.
        m_createGroupDialog.setGroupInfo(finalInfo, doReset);
    }


    /**
     * Returns the dialog to its new-group state and reloads the cluster list from the owning
     * dialog's member model.
     */
    private void clearDialogBox() {
        this.setTitle("Create New Cluster Group");

        txtfGroupName.setText("");
        txtfGroupName.setEditable(true);
        butCreate.setEnabled(false);
        butCreate.setText("Create");

        chboxReplication.setSelected(false);
        chboxLoadBalancing.setSelected(false);
        chboxFailOver.setSelected(false);

        m_replicationPanel.reset();
        m_loadBalancingPanel.reset();
        m_failOverPanel.reset();

        // With tabs 1 and 2 disabled and replication unchecked, setEnabledReplicationPanel
        // disables tab 0 as well and finds no enabled tab, so 0 stays selected. It then disables
        // the replication components and rebuilds the matrix from the group list as it stands,
        // since that list is cleared only afterwards.
        tabbedPane.setSelectedIndex(0);
        tabbedPane.setEnabledAt(1, false);
        tabbedPane.setEnabledAt(2, false);
        setEnabledReplicationPanel();

        // Both lists are emptied and every cluster member goes back into the cluster list, so no
        // member stays in the group.
        listModelGroupMembers.clear();
        listModelClusterMembers.clear();

        DefaultListModel memberModel = m_createGroupDialog.m_createMemDialog.getMemberListModel();
        ClusterMemberInfo listItem;
        for (int i = 0; i < memberModel.size(); i++) {
            listItem = ((ClusterMemberInfo) memberModel.get(i));
            listModelClusterMembers.addElement(listItem);
            // Each member name is also registered with the load-balancing panel.
            m_loadBalancingPanel.setParamDialogs(listItem.memberName);
        }
        // The fail-over panel starts with no current group and with the names of the groups that
        // have a fail-over policy.
        m_failOverPanel.init(null, getAvailableAlternateGroups());

    }

    /**
     * Resets the dialog and then fills it from currGroup. When edit is false, the name and
     * policies are not restored, but the group's members are still moved into the group list.
     */
    public void showEditData(GroupInfo currGroup, boolean edit) {
        clearDialogBox();//first clear group selected data.

        ClusterMemberInfo member;
        // The matrix is first built from the stored members array, before the lists are filled.
        m_replicationPanel.updateDataForRepMatrix(currGroup.groupMembers, (currGroup.repInfo != null));

        if (edit) {
            this.setTitle("Edit Cluster Group");
            butCreate.setText("Update");
            txtfGroupName.setEditable(false);
            txtfGroupName.setText(currGroup.groupName);
            butCreate.setEnabled(true);

            //set replication group settings.
            if (currGroup.repInfo != null) {
                chboxReplication.setSelected(true);
                setEnabledReplicationPanel();
                m_replicationPanel.restoreSettings(currGroup.repInfo);
            }
            //set load balancing group settings.
            if (currGroup.loadBalInfo != null) {
                chboxLoadBalancing.setSelected(true);
                setEnabledLoadBalancingPanel();
                m_loadBalancingPanel.restoreSettings(currGroup.loadBalInfo);
            }
            //set fail over settings
            m_failOverPanel.init(currGroup, getAvailableAlternateGroups());
            if (currGroup.failOverInfo != null) {
                chboxFailOver.setSelected(true);
                setEnabledFailOverPanel();
                m_failOverPanel.restoreSettings(currGroup.failOverInfo);
            }
        }

            /*** adding cluster members to dialog ***/
        for (int i = 0; i < currGroup.groupMembers.length; i++) {
            member = currGroup.groupMembers[i];
            if (!listModelClusterMembers.contains(member)) {
                if (currGroup.repInfo != null) currGroup.repInfo.m_TransmissionMatrix = false;
                continue;
            }
            listModelClusterMembers.removeElement(member);
            listModelGroupMembers.addElement(member);
        }

        // Shows the first enabled tab; for example, if only fail-over was restored, tab 2 is
        // selected.
        int index = getEnabledTabIndex(tabbedPane);
        if (index != -1)
            tabbedPane.setSelectedIndex(index);

        JSpaceUtilities.setLocationRelativeTo(this, m_createGroupDialog);
        // Because the dialog is modal, setVisible blocks here until the dialog is disposed.
        this.setVisible(true);
    }

    //return names of all groups having a fail over policy
    public Object[] getAvailableAlternateGroups() {
        // Works on an array copy of the group model. Each group with a fail-over policy adds its
        // toString text, so an empty model or one with no such groups gives an empty array.
        Vector vecStorage = new Vector();
        GroupInfo[] groups = new GroupInfo[m_createGroupDialog.getGroupModel().size()];
        m_createGroupDialog.getGroupModel().copyInto(groups);

        for (int i = 0; i < groups.length; i++) {
            if (groups[i].failOverInfo != null)
                vecStorage.addElement(groups[i].toString());
        }

        return vecStorage.toArray();
    }

    /**
     * Compares each element's toString with obj using equals, so a String obj matches by text; an
     * empty array gives false.
     */
    private boolean contains(Object obj, Object[] towhat) {
        for (int i = 0; i < towhat.length; i++) {
            if (towhat[i].toString().equals(obj))
                return true;
        }
        return false;
    }

    /**
     * Entry point for a new group: stores the cluster name for createNewGroup, resets the dialog,
     * positions it over the owning dialog and shows it, blocking while it is modal.
     */
    public void showDialog(String clusterName) {
        this.clusterName = clusterName;
        clearDialogBox();
        JSpaceUtilities.setLocationRelativeTo(this, m_createGroupDialog);
        this.show();
    }
}
