/*
 * Builds a Swing dialog for editing replication settings of a cluster group held in a caller's
 * list model of ClusterMemberInfo entries. The Replications tab shows an n by n grid of check box
 * cells, where row i is the source member and column j the target. A single properties panel edits
 * whichever cell was chosen last, and its values are written into that cell's
 * ReplicationTransmissionPolicy when another cell is chosen or OK is pressed. The Filters/Recovery
 * tab edits per-member filter class names and recovery source the same way, keyed by the last
 * selected list row. init copies the members into a cloned backup model; OK writes non-default
 * policies back into the members, while Cancel or closing the window swaps the backup in as the
 * model that getGroupListModel returns.
 */
package com.torvelio.tools.cluster;

import com.torvelio.core.cluster.ClusterXML;
import com.torvelio.core.cluster.ReplicationTransmissionPolicy;
import com.torvelio.kernel.JSpaceUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class allow configure transmission policy for each member in cluster
 *
 */

public class TransmissionMatrixDlg extends JDialog {
    /**
     * Kept so init can centre the finished dialog against whichever frame or dialog opened it.
     */
    private Component m_owner;
    private JTabbedPane m_panTabbed;
    private MatrixPanel m_panMatrix;
    private FiltRecPanel m_panFiltRec;
    private ButtonsPanel m_panButtons;
    /**
     * Number of members n; the grid holds n*n cells added row by row, so the cell for source i and
     * target j sits at component index i*n+j (n=3, row 1, column 2 gives index 5).
     */
    private int m_matrixSize;
    private DefaultListModel m_groupListModel;
    private JList m_groupList;
    /**
     * Names of every member in the group, used by restorePolicyFromSourceModel to drop stored
     * policies whose target is no longer in the group.
     */
    private HashSet m_groupMembersSet;
    /**
     * Longest header line kept before LabelPanel shortens it with "...".
     */
    private static final int LABEL_MAX_LENGTH = 45;
    /**
     * Class name pre-filled into both filter fields when Filters is ticked for a member that has
     * no stored filters.
     */
    private static final String DEFAULT_IN_OUT_FILTER = "com.torvelio.core.cluster.DefaultReplicationFilter";
    /**
     * Group-level defaults from the caller: each new cell policy is built from them, isDefault
     * compares against them, and saveMemberInfo stores recovery only when it differs from
     * m_groupRecovery.
     */
    private boolean m_groupSyncOnCommit;
    private String m_groupReplicationMode;
    private String m_groupCommunicationMode;
    private boolean m_groupRecovery;
    /**
     * Default operation letters; savePolicy builds the same letters from the first letters of the
     * take, write and notify check boxes, so all three ticked gives "TWN".
     */
    private String m_defOperations;
    /**
     * Snapshot of the members taken at the end of init; Cancel and window closing put it in place
     * of m_groupListModel, OK clears it so the edited model stays.
     */
    private DefaultListModel backupGroupListModel;
    /**
     * Shared logger for failures caught during construction, restore and saving.
     */
    private static Logger _logger = Logger.getLogger("com.mileren.ui.cluster.view");

    /**
     * Both constructors store the group defaults before init runs, because the panels built inside
     * init read these fields while constructing their cells.
     */
    public TransmissionMatrixDlg(JDialog owner, String title, boolean modal,
                                 DefaultListModel groupListModel, boolean groupSyncOnCommit,
                                 String groupReplicationMode, String groupCommunicationMode, boolean groupRecovery) {
        //call super
        super(owner, title, modal);
        //init owner component
        m_owner = owner;

        m_groupSyncOnCommit = groupSyncOnCommit;
        m_groupReplicationMode = groupReplicationMode;
        m_groupCommunicationMode = groupCommunicationMode;
        m_groupRecovery = groupRecovery;

        m_groupListModel = groupListModel;
        init();
    }

    public TransmissionMatrixDlg(JFrame owner, String title, boolean modal,
                                 DefaultListModel groupListModel, boolean groupSyncOnCommit,
                                 String groupReplicationMode, String groupCommunicationMode, boolean groupRecovery) {
        //call super
        super(owner, title, modal);
        //init owner component
        m_owner = owner;

        m_groupSyncOnCommit = groupSyncOnCommit;
        m_groupReplicationMode = groupReplicationMode;
        m_groupCommunicationMode = groupCommunicationMode;
        m_groupRecovery = groupRecovery;

        m_groupListModel = groupListModel;
        init();
    }

    public MatrixPanel getMatrixPanel() {
        return m_panMatrix;
    }

    /**
     * Builds every panel in a fixed order: m_matrixSize and m_groupList must exist before
     * MatrixPanel reads them for array sizes and colours, and FiltRecPanel reuses m_groupList as
     * its members list. Any exception is logged and leaves the dialog partly built.
     */
    private void init() {
        try {
            m_groupMembersSet = new HashSet();
            // Collects member names; a duplicate name is stored once in the set.
            for (int i = 0; i < m_groupListModel.size(); i++) {
                m_groupMembersSet.add(((ClusterMemberInfo) m_groupListModel.get(i)).memberName);
            }
            //init group size
            m_matrixSize = m_groupListModel.getSize();
            //create new model for left panel
            m_groupList = new JList(m_groupListModel);
            // Set before the matrix is built because each JPolicy constructor copies
            // m_defOperations into its default policy.
            m_defOperations = "TWN";
            //init rights panel
            m_panMatrix = new MatrixPanel();
            //init right panel for filters and recovery setting
            m_panFiltRec = new FiltRecPanel();
            //init buttons panel
            m_panButtons = new ButtonsPanel();
            //init tabbed pane
            m_panTabbed = new JTabbedPane();

            //add restore source action listener
            addWindowListener(new WindowAdapter() {
                // Closing by the window frame restores the snapshot just as Cancel does, so
                // unsaved member edits are not returned through getGroupListModel.
                public void windowClosing(WindowEvent ev) {
                    if (backupGroupListModel != null) {
                        m_groupListModel = backupGroupListModel;
                    }

                    // Cleared so a second close event cannot swap the model again.
                    backupGroupListModel = null;
                }
            });

            //add header for modes tab
            m_panTabbed.add(m_panMatrix, "Replications");
            // Tab order matters: resetDataDlg treats index 0 as Replications and index 1 as
            // Filters/Recovery.
            m_panTabbed.add(m_panFiltRec, "Filters/Recovery");

            JPanel m_panContent = (JPanel) getContentPane();

            //get access to content pane
            m_panContent.setLayout(new BorderLayout());

            //add tabbed panel
            m_panContent.add(m_panTabbed, BorderLayout.CENTER);
            //add button panel
            m_panContent.add(m_panButtons, BorderLayout.SOUTH);
            //default close action
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

            // Widens the members list by 25 pixels over its current size before the first pack.
            Dimension paneSize = m_panFiltRec.membersList.getSize();

            m_panFiltRec.membersList.setPreferredSize(new Dimension(paneSize.width + 25, paneSize.height));

            // First pack sizes the dialog from its contents; the width is then raised to at least
            // 550 pixels, so a 480 by 400 result becomes 550 by 400.
            pack();
            //hardcoded dialog length
            int skipWidth = 550;
            Dimension dialogLength = getSize();
            if (dialogLength.width < skipWidth) {
                setSize(new Dimension(skipWidth, dialogLength.height));
            }

            //set splitpane location
            m_panMatrix.setSplitPosition((int) (0.5 * this.getSize().getWidth()));
            // Taken after the matrix exists because the backup clones each cell's policy,
            // including policies restorePolicyFromSourceModel loaded into the grid.
            backupGroupListModel = createBackupList();
            // The divider is placed at half the current width, for example 300 for a 600 pixel
            // dialog, before this second pack.
            pack();

            // Positions the dialog relative to the owner given to the constructor.
            JSpaceUtilities.setLocationRelativeTo(this, m_owner);
        } catch (Exception ex) {
            // Construction failures are only logged at SEVERE level; the dialog still exists with
            // whatever parts were built.
            if (_logger.isLoggable(Level.SEVERE)) {
                _logger.log(Level.SEVERE, ex.toString(), ex);
            }
        }
    }

    /*
    * This class used as helper-panel for transmission policy dialog
    *
    */
    class HelperPanel extends JPanel implements ActionListener {

        //apply button
        public JButton butApply = new JButton("Apply");
        /**
         * Radio pair choosing whether Apply enables or disables every off-diagonal transmission at
         * once; Enabled starts selected.
         */
        public JRadioButton rbutEnabled = new JRadioButton("Enabled");
        public JRadioButton rbutDisabled = new JRadioButton("Disabled");
        public ButtonGroup butGroup = new ButtonGroup();


        /**
         * Sits below the properties panel on the Replications tab; the button group keeps exactly
         * one of the two radios selected.
         */
        public HelperPanel() {
            //add action listeners
            butApply.addActionListener(this);
            rbutEnabled.setSelected(true);
            butGroup.add(rbutEnabled);
            butGroup.add(rbutDisabled);

            JPanel butPan = new JPanel();
            butPan.add(rbutEnabled);
            butPan.add(rbutDisabled);
            butPan.add(butApply);

            setBorder(new TitledBorder("All To All Replication:"));
            //set layout
            setLayout(new BorderLayout());
            //add panels
            add(butPan, BorderLayout.WEST);


        }

        //on action performed
        public void actionPerformed(ActionEvent e) {


            // Applies only after a Yes answer; disableTransmission is the inverse of the Enabled
            // radio and is passed to setReplicationPoliciesMode for every off-diagonal cell.
            if (e.getSource().equals(butApply)) {
                String modeName = rbutEnabled.isSelected() ? "enabled" : "disabled";
                boolean disableTransmission = !rbutEnabled.isSelected();

                int res = JOptionPane.showConfirmDialog(this, "Set <" + modeName + "> mode for all transmission policies?", "Confirmation", JOptionPane.YES_NO_OPTION);

                if (res == JOptionPane.YES_OPTION)
                    setReplicationPoliciesMode(disableTransmission);

            }

        }
    }

    /*
    * This class used as transmission matrix panel
    *
    */
    class MatrixPanel extends JPanel implements ActionListener, MouseListener {
        /**
         * Grid panel holding the n*n JPolicy cells; clicks on it are handled by mouseClicked.
         */
        public JPanel panTable;
        public CustomJScrollPane scrollpanel;
        public PolicyProperties panProperties; //policy's properties
        /**
         * lastIndex is the component index of the cell being edited; 0 means none, which cannot
         * clash with a real choice because index 0 is the diagonal cell for row 0, column 0, and
         * diagonal cells are never selectable.
         */
        public int row, col, lastRow, lastCol, lastIndex;
        /**
         * Sized from m_matrixSize when the panel is created, which is why init sets that count
         * first.
         */
        public String[] members = new String[m_matrixSize]; //members from matrix
        /**
         * One header label per member, used as column headers and as the preferred size of every
         * cell in that member's row.
         */
        public LabelPanel[] labels = new LabelPanel[m_matrixSize];
        public Color colorBackground, colorSelectedBackground;
        public ClusterMemberInfo memberInfo;
        public boolean isDisabled = false;
        /**
         * Index of the cell named by the latest event, computed as row*n+col.
         */
        public int currentIndex;

        //internal scroll-panel for matrix
        class CustomJScrollPane extends JScrollPane {
            /**
             * Column header reuses the labels array while the row header gets fresh LabelPanels,
             * since a Swing component can sit in only one parent. The corner is built from ":",
             * which the tokenizer splits into no tokens, so the corner has no labels and only
             * draws the Source/Target diagonal.
             */
            public CustomJScrollPane(Component c) {
                super(c);

                //set columns header
                JPanel columnHeader = new JPanel(new GridLayout(1, m_matrixSize));

                //set row header
                JPanel rowHeader = new JPanel(new GridLayout(m_matrixSize, 1));

                //set row and column headers for matrix
                for (int i = 0; i < m_matrixSize; i++) {
                    columnHeader.add(labels[i]);
                    rowHeader.add(new LabelPanel(members[i]));
                }

                setColumnHeaderView(columnHeader);
                setRowHeaderView(rowHeader);

                //add the small box in the left corner formed between the headers
                setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, new LabelPanel(":", true));
            }
        } //CustomJScrollPane ()

        private JSplitPane splitPane;

        /**
         * Builds the properties panel, the cell grid in row-major order, then loads stored
         * policies into the cells before wrapping the grid in the header-bearing scroll pane.
         */
        public MatrixPanel() {
            //create properties panel
            panProperties = new PolicyProperties();

            //create new table and set the preferred row height
            panTable = new JPanel(new GridLayout(m_matrixSize, m_matrixSize));
            // Clicks on the grid select a cell for editing without toggling its check box; toggles
            // come through actionPerformed.
            panTable.addMouseListener(this);
            //init colors
            colorBackground = m_groupList.getBackground();
            // Normal and highlight colours are borrowed from the members list so the selected cell
            // matches list selection styling.
            colorSelectedBackground = m_groupList.getSelectionBackground();

            // Longest member name length, used to size the source and target fields.
            int maxUrlLen = 0;
            //add content from model to matrix
            for (int i = 0; i < m_matrixSize; i++) {
                //get member info from model and populate members list
                memberInfo = (ClusterMemberInfo) m_groupListModel.getElementAt(i);
                members[i] = memberInfo.memberName;

                if (members[i].length() > maxUrlLen)
                    maxUrlLen = members[i].length();

            }

            //set int fields size based on size of first column
            panProperties.sourceName.setPreferredSize(new Dimension(maxUrlLen * 7, 17));
            // About 7 pixels per character, so a 20-character name gives fields 140 pixels wide
            // and 17 high.
            panProperties.targetName.setPreferredSize(new Dimension(maxUrlLen * 7, 17));

            JPolicy panPolicy = null;

            //init matrix panel
            Dimension d = null;
            // Outer loop is the source row and inner loop the target column; adding cells in this
            // order is what makes getComponent(i*n+j) return the cell for source i and target j.
            for (int i = 0; i < m_matrixSize; i++) {
                //get member info from list of members
                labels[i] = (new LabelPanel(members[i]));
                d = labels[i].getPreferredSize();

                for (int j = 0; j < m_matrixSize; j++) {
                    panPolicy = new JPolicy(this, i, j, members[i], members[j]);
                    // Each cell in row i takes the preferred size of member i's header label.
                    panPolicy.setPreferredSize(d);
                    panTable.add(panPolicy);
                }
            }

            //restore model from source
            restorePolicyFromSourceModel(panTable);

            //create matrix panel and add it to splitpanel
            scrollpanel = new CustomJScrollPane(panTable);
            // Starting size of the grid viewport, 280 by 200 pixels.
            scrollpanel.setPreferredSize(new Dimension(280, 200));

            //set panel`s layout and add components
            this.setLayout(new BorderLayout());


            JPanel panFilters = new JPanel(new BorderLayout());
            panFilters.add(panProperties, BorderLayout.CENTER);
            panFilters.add(new HelperPanel(), BorderLayout.SOUTH);

            // Grid on the left, properties and the all-to-all helper on the right; init later sets
            // the divider to half the dialog width.
            splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollpanel, panFilters);
            add(splitPane, BorderLayout.CENTER);
        }

        public void setSplitPosition(int a) {
            splitPane.setDividerLocation(a);
        }

        /*
        * This methods are used to check and save user`s choice by UI.
        * JPolicy - a panel which is allowed to "see" JCheckBox and other components.
        * When user clicks on "checkbox" we know its source, also we know some more values
        * (by using more data from event: columnIndex, rowIndex, column, row )
        */
        public void actionPerformed(ActionEvent e) {
            // Handles a check box toggle in any off-diagonal cell. When the toggled cell differs
            // from the one being edited, the old cell is validated and saved, the new one
            // highlighted and loaded, and the properties panel is enabled only while the toggled
            // box is ticked.
            JPolicy.PolicyCheckBox check = null;

            if (e.getSource() instanceof JPolicy.PolicyCheckBox) {
                check = (JPolicy.PolicyCheckBox) e.getSource();

                //currentIndex points on JPolicy component!!!!
                currentIndex = check.row * m_matrixSize + check.col;

                // Toggling the cell already being edited skips saving and loading and only changes
                // whether the properties panel is enabled.
                if (currentIndex != lastIndex) {
                    // With no cell being edited there is nothing to validate or save.
                    if (lastIndex != 0) {
                        if (!checkLastPolicyProperties()) {
                            //set last focus
                            check.setSelected(!check.isSelected());
                            // Invalid properties on the old cell undo the user's toggle and keep
                            // the old cell as the one being edited.
                            return;
                        }

                        // The old cell loses its highlight and receives the panel's current
                        // values.
                        JPolicy p = (JPolicy) panTable.getComponent(lastIndex);
                        p.setBackgroundPolicy(colorBackground);
                        //fill policy values with changes
                        savePolicy(p);
                    }

                    //set current selected policy
                    JPolicy p = (JPolicy) panTable.getComponent(currentIndex);
                    // New cell becomes the highlighted one being edited.
                    p.setBackgroundPolicy(colorSelectedBackground);

                    //show policy properties in properties panel
                    boolean toggled = check.isSelected();
                    // Loading the policy resets the check box from the stored disable flag, which
                    // would erase the toggle just made, so the clicked state is saved before and
                    // put back after.
                    showPolicyProperties(p);
                    check.setSelected(toggled);
                    // lastIndex moves only after the old cell was saved and the new one loaded.
                    lastIndex = currentIndex;
                }

                // Panel fields follow the toggled box: ticked enables them, unticked disables
                // them.
                setAWTComponentsStatus(panProperties, check.isSelected());
            }
        }//actionperformed

        /**
         * Copies the properties panel into a new policy for the cell. Operation letters are the
         * upper-cased first letters of the ticked boxes in take, write, notify order, so ticking
         * take and notify gives "TN". The disable flag is the inverse of the cell's check box, and
         * the replication mode combo is turned into one-way and sync flags through ClusterXML.
         */
        public void savePolicy(JPolicy policy) {
            String opers = "";
            JCheckBox b;
            //calculate current operations
            for (int i = 0; i < panProperties.operations.length; i++) {
                b = panProperties.operations[i];

                if (b.isSelected()) {
                    opers += String.valueOf(b.getText().charAt(0)).toUpperCase();
                }
            }

            // Read before building the policy because the mode is not a constructor argument but
            // two flags set afterwards.
            String replMode = panProperties.getSelectedReplicationMode();

            //create new policy from current properties
            policy.policy = new ReplicationTransmissionPolicy(
                    policy.source,
                    policy.target,
                    opers,
                    panProperties.syncOnCommit.isSelected(),
                    panProperties.getSelectedCommunicationMode(),
                    !policy.state.isSelected());

            policy.policy.setOneWayReplication(ClusterXML.calculateOneWayReplicationValue(replMode));
            policy.policy.setSyncReplication(ClusterXML.calculateSyncReplicationValue(replMode));
        }

        /**
         * Fills the properties panel from the cell's policy and sets the cell's check box from the
         * inverse of its disable flag.
         */
        public void showPolicyProperties(JPolicy policy) {
            ReplicationTransmissionPolicy transmissionPolicy = policy.policy;

            // A cell with no policy gets a group-default policy built locally and the method
            // returns without changing the panel or the cell.
            if (transmissionPolicy == null) {
                transmissionPolicy = new ReplicationTransmissionPolicy(policy.source, policy.target, m_defOperations, m_groupSyncOnCommit, m_groupCommunicationMode, false);
                transmissionPolicy.setOneWayReplication(ClusterXML.calculateOneWayReplicationValue(m_groupReplicationMode));
                transmissionPolicy.setSyncReplication(ClusterXML.calculateSyncReplicationValue(m_groupReplicationMode));

                return;
            }

            policy.state.setSelected(!transmissionPolicy.m_DisableTransmission);
            panProperties.sourceName.setText(transmissionPolicy.m_SourceSpace);
            panProperties.targetName.setText(transmissionPolicy.m_TargetSpace);

            for (int i = 0; i < panProperties.operations.length; i++) {
                String operCode = String.valueOf(panProperties.operations[i].getText().charAt(0)).toUpperCase();
                // Each operation box is ticked when its upper-case first letter appears in the
                // stored operations, so "TW" ticks take and write and clears notify.
                panProperties.operations[i].setSelected(transmissionPolicy.m_RepTransmissionOperations.indexOf(operCode) != -1);
            }

            panProperties.syncOnCommit.setSelected(transmissionPolicy.m_SyncOnCommit);

            // The stored sync and one-way flags are turned back into a mode name through
            // ClusterXML to select it in the combo.
            String replMode = ClusterXML.calculateReplicationMode(transmissionPolicy.isSyncReplication(), transmissionPolicy.isOneWayReplication());

            panProperties.setSelectedReplicationMode(replMode);
            panProperties.setSelectedCommunicationMode(transmissionPolicy.getCommunicationMode());
            // Re-lays out the matrix panel after the field values changed.
            validate();
        }

        /**
         * Blanks the source and target fields, ticks all operations, clears sync on commit and
         * disables the whole properties panel.
         */
        public void cleanPropertiesPanel() {
            panProperties.sourceName.setText("");
            panProperties.targetName.setText("");

            for (int i = 0; i < panProperties.operations.length; i++) {
                panProperties.operations[i].setSelected(true);
            }
            panProperties.syncOnCommit.setSelected(false);

            panProperties.setSelectedReplicationMode("");
            panProperties.setSelectedCommunicationMode("");

            setAWTComponentsStatus(panProperties, false);
        } //cleanPropertiesPanel()


        //----------------- mouse listener methods ----------------
        public void mousePressed(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }

        /**
         * Selects a cell for editing by clicking on it. Clicks that land outside any JPolicy, on
         * the cell already being edited or on a diagonal cell are ignored; otherwise the old cell
         * is validated and saved, highlights move, and the new cell's policy is shown.
         */
        public void mouseClicked(MouseEvent e) {
            JPolicy oldComp = null;
            JPolicy.PolicyCheckBox check = null;
            // Finds the direct child of the grid under the mouse point.
            Component newComp = panTable.getComponentAt(e.getPoint());

            if (newComp instanceof JPolicy) {
                check = ((JPolicy) newComp).state;
            } else {
                return;
            }

            //key to check the last index
            currentIndex = check.row * m_matrixSize + check.col;

            //skip re-clicks and diagonal cells
            if ((currentIndex != lastIndex) && (check.row != check.col)) {
                // Nothing to save when no cell has been chosen yet.
                if (lastIndex != 0) {
                    // Failing validation keeps the old cell selected and its highlight unchanged.
                    if (!checkLastPolicyProperties()) {
                        return;
                    }

                    oldComp = (JPolicy) panTable.getComponent(lastIndex);
                    //need to fill policy with changes
                    savePolicy(oldComp);
                }
                // oldComp stays null on the first selection, so there is no earlier highlight to
                // remove.
                if (oldComp != null)
                    oldComp.setBackgroundPolicy(colorBackground);

                ((JPolicy) newComp).setBackgroundPolicy(colorSelectedBackground);

                // lastRow and lastCol are kept alongside lastIndex for the chosen cell.
                lastIndex = (check.row * m_matrixSize + check.col);
                lastRow = check.row;
                lastCol = check.col;

                // Panel fields are enabled only when the chosen cell's transmission box is ticked.
                showPolicyProperties((JPolicy) newComp);
                setAWTComponentsStatus(panProperties, check.isSelected());

            } //if(currentIndex)

        } //mouseClicked(MouseEvent)

        /**
         * Checks that at least one operation is ticked in the panel before the edited cell is
         * saved. On failure it brings the Replications tab forward and shows a message; with no
         * cell chosen it returns false.
         */
        public boolean checkLastPolicyProperties() {
            if (lastIndex == 0)
                return false;

            JPolicy policy = (JPolicy) panTable.getComponent(lastIndex);
            String error = "";
            boolean oneSelected = false;

            // Stops at the first ticked operation box.
            for (int i = 0; i < panProperties.operations.length; i++) {
                if (panProperties.operations[i].isSelected()) {
                    oneSelected = true;
                    break;
                }
            }

            if (!oneSelected) {
                error += "Please, select least one or more operations.";
            }

            if (error.length() > 0) {
                m_panTabbed.setSelectedComponent(m_panMatrix);
                JOptionPane.showMessageDialog(TransmissionMatrixDlg.this, error);
                return false;
            }
            return true;
        }//checkLastPolicyProperties ()

        public boolean checkMemberNotStandAlone(JPolicy memberFormSecondBox) {
            JPolicy memberFromFirstBox = (JPolicy) panTable.getComponent(currentIndex);

            return true;
        } //checkMemberNotStandAlone(JCheckBox)

    } //class MatrixPanel

    //class PolicyProperties
    private class PolicyProperties extends JPanel {
        //variables
        public JTextField sourceName;
        public JTextField targetName;
        public JCheckBox syncOnCommit;
        public JLabel replicationModeLabel;
        public JLabel communicationModeLabel;

        /**
         * Three operation boxes in take, write, notify order; their first letters T, W, N are the
         * codes stored in a policy.
         */
        public JCheckBox[] operations;
        public String[] operLabels;
        public String[] labelsString;

        //mode combobox
        private JComboBox replicationModeCB;
        private JComboBox communicationModeCB;

        public PolicyProperties() {
            // Builds the read-only source and target fields, the operation boxes, sync on commit
            // and the two mode combos, and starts with every field disabled until a cell is
            // chosen.
            operations = new JCheckBox[3];
            operLabels = new String[]{"take", "write", "notify"};
            labelsString = new String[]{"Source Member:", "Target Member:", "Operations:"};

            syncOnCommit = new JCheckBox("Sync on Commit");
            replicationModeLabel = new JLabel();
            communicationModeLabel = new JLabel();

            replicationModeLabel.setText("Replication Mode: ");
            communicationModeLabel.setText("Communication Mode: ");

            sourceName = new JTextField();
            sourceName.setEditable(false);
            targetName = new JTextField();
            targetName.setEditable(false);

            // Fixed choices for the replication mode; the selected name is passed to ClusterXML to
            // derive the sync and one-way flags.
            String[] replicationModeNames = {"sync", "async", "sync-rec-ack", "async-rec-ack"};
            replicationModeCB = new JComboBox(replicationModeNames);

            String[] communicationModes = {"unicast", "multicast"};
            communicationModeCB = new JComboBox(communicationModes);


            JPanel panProperties = new JPanel(new GridBagLayout());
            panProperties.setBorder(new EmptyBorder(2, 2, 2, 2));
            //use gridbag layout
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(2, 5, 2, 5);

            // Labels occupy column 0, rows 0 to 2, so "Operations:" sits beside the first
            // operation box.
            for (int i = 0; i < labelsString.length; i++) {
                JLabel lab = new JLabel(labelsString[i]);
                gbc.gridy = i;
                panProperties.add(lab, gbc);
            }

            //add text field
            gbc.weightx = 1;
            // gridx stays 1 for the rest of the grid, so the text fields fill rows 0 and 1 and the
            // operation boxes rows 2 to 4 of column 1.
            gbc.gridx = 1;

            gbc.gridy = 0;
            panProperties.add(sourceName, gbc);

            gbc.gridy = 1;
            panProperties.add(targetName, gbc);

            EmptyBorder descBorder = new EmptyBorder(1, 1, 1, 1);

            //add rights check box
            for (int i = 0; i < operLabels.length; i++) {
                operations[i] = new JCheckBox(operLabels[i]);
                operations[i].setBorder(descBorder);
                gbc.gridy = 2 + i;
                panProperties.add(operations[i], gbc);
            }

            // Second block below the grid: sync on commit on row 0, replication mode on row 1,
            // communication mode on row 2.
            JPanel replModeAndCommitsPanel = new JPanel(new GridBagLayout());

            replModeAndCommitsPanel.add(syncOnCommit,
                    new GridBagConstraints(0, 0, 1, 1, 0, 0,
                            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                            new Insets(2, 3, 2, 2), 0, 0));

            replModeAndCommitsPanel.add(replicationModeLabel,
                    new GridBagConstraints(0, 1, 1, 1, 0, 0,
                            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                            new Insets(2, 6, 2, 2), 0, 0));

            replModeAndCommitsPanel.add(replicationModeCB,
                    new GridBagConstraints(1, 1, 1, 1, 1, 0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                            new Insets(2, 2, 2, 7), 0, 0));

            replModeAndCommitsPanel.add(communicationModeLabel,
                    new GridBagConstraints(0, 2, 1, 1, 0, 0,
                            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                            new Insets(2, 6, 2, 2), 0, 0));

            replModeAndCommitsPanel.add(communicationModeCB,
                    new GridBagConstraints(1, 2, 1, 1, 0, 0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                            new Insets(2, 2, 2, 7), 0, 0));

            JPanel centerPanel = new JPanel(new BorderLayout());
            centerPanel.setBorder(new EmptyBorder(2, 3, 2, 2));
            centerPanel.add(panProperties, BorderLayout.CENTER);
            centerPanel.add(replModeAndCommitsPanel, BorderLayout.SOUTH);

            //create the border for property panel
            setBorder(new TitledBorder("Replication Properties"));
            //set property panel`s layout and add components
            this.setLayout(new BorderLayout());
            //add our panels to properties panel
            this.add(centerPanel, BorderLayout.NORTH);

            // All fields start disabled; choosing an enabled cell turns them on.
            setAWTComponentsStatus(this, false);
        }

        /**
         * Selects a combo item by its name; callers pass names produced by ClusterXML or read from
         * a policy.
         */
        public void setSelectedReplicationMode(String item) {
            replicationModeCB.setSelectedItem(item);
        }

        public void setSelectedCommunicationMode(String item) {
            communicationModeCB.setSelectedItem(item);
        }

        public String getSelectedReplicationMode() {
            return (String) replicationModeCB.getSelectedItem();
        }

        public String getSelectedCommunicationMode() {
            return (String) communicationModeCB.getSelectedItem();
        }

    }//class PolicyProperties

    /*
    * This class used as single JPolicy object panel
    *
    */
    class JPolicy extends JPanel {

        /**
         * Policy edited for this cell; the constructor creates it only for off-diagonal cells, so
         * diagonal cells keep null.
         */
        private ReplicationTransmissionPolicy policy;

        /**
         * source and target are the row and column member names this cell stands for.
         */
        public PolicyCheckBox state;
        public String source, target;

        //inner class
        class PolicyCheckBox extends JCheckBox {

            /**
             * Grid coordinates the event handlers use to rebuild the component index row*n+col.
             */
            public int row, col;

            public PolicyCheckBox(int row, int col) {
                this.row = row;
                this.col = col;
                // Diagonal boxes are disabled because a member does not replicate to itself.
                setEnabled(row != col);
                setHorizontalAlignment(SwingConstants.CENTER);

            } //PolicyCheckBox&(int,int)
        }//end of inner class


        /**
         * Off-diagonal cells start ticked, report toggles to the matrix panel and get a policy
         * built from the group defaults with transmission enabled; diagonal cells get neither
         * listener nor policy.
         */
        public JPolicy(ActionListener listener, int row, int col, String source, String target) {
            this.source = source;
            this.target = target;

            //init
            state = new PolicyCheckBox(row, col);

            //if source!=target(means when members A->B and B->A
            if (row != col) {
                //we're selecting that members by default must have such info about policy
                state.setSelected(true);
                state.addActionListener(listener);
                state.setBackground(Color.white);
                setBackground(Color.white);

                //init default policy for this cell
                policy = new ReplicationTransmissionPolicy(source, target,
                        m_defOperations,
                        m_groupSyncOnCommit,
                        m_groupCommunicationMode,
                        false);
                // The group replication mode is turned into one-way and sync flags through
                // ClusterXML, matching how savePolicy stores a chosen mode.
                policy.setOneWayReplication(ClusterXML.calculateOneWayReplicationValue(m_groupReplicationMode));
                policy.setSyncReplication(ClusterXML.calculateSyncReplicationValue(m_groupReplicationMode));
            }

            //set border (view) for cell
            setBorder(new LineBorder(Color.gray));
            setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            //add components
            this.add(state, gbc);

        } //JPolicy&(ActionListener,int,int)

        //check whether this policy is actual default or not
        public boolean isDefault() {
            //check whether is it one-way replication or not
            boolean isOneWayReplication = ClusterXML.calculateOneWayReplicationValue(m_groupReplicationMode);

            //check whether is it sync replication#
            boolean isSyncReplication = ClusterXML.calculateSyncReplicationValue(m_groupReplicationMode);

            // True when the policy is null or matches every group default: transmission enabled,
            // operations equal to m_defOperations, same one-way, sync, communication mode and sync
            // on commit. saveDataToSourceModel leaves such cells out of the stored list.
            return policy == null ||
                    (!policy.m_DisableTransmission &&
                            policy.m_RepTransmissionOperations.equals(m_defOperations) &&
                            policy.isOneWayReplication() == isOneWayReplication &&
                            policy.isSyncReplication() == isSyncReplication &&
                            policy.getCommunicationMode().equals(m_groupCommunicationMode) &&
                            policy.m_SyncOnCommit == m_groupSyncOnCommit);

        }//isDefault()


        //set background for policy, which were selected
        public void setBackgroundPolicy(Color color) {
            // Colours both the cell and its check box so the whole cell shows as highlighted.
            setBackground(color);
            state.setBackground(color);

        } //setBackgroundPolicy()

        public void paint(Graphics g) {
            super.paint(g);
        } //paint(Graphics)

    } //JPolicy extends JPanel


    //header label cell; optionally paints the Source/Target corner
    class LabelPanel extends JPanel {

        /**
         * When set, paint draws the Source/Target diagonal over the panel; only the scroll pane
         * corner sets it.
         */
        public boolean overloadPaint;
        public String str;
        public Font font = new Font("Arial", Font.PLAIN, 12);

        /**
         * Splits the name on ":" into stacked labels, one per part, with the full name as tooltip.
         */
        public LabelPanel(String name) {
            setBorder(new LineBorder(Color.gray));
            setLayout(new GridBagLayout());
            setToolTipText(name);

            GridBagConstraints gbc = new GridBagConstraints();
            StringTokenizer tokens = new StringTokenizer(name, ":");
            JLabel label = null;
            int labelMaxLength = 0;

            while (tokens.hasMoreTokens()) {
                str = tokens.nextToken();

                // A part longer than 45 characters keeps its first 44 and gains "...", so a
                // 60-character part shows as 47 characters.
                if (str.length() > LABEL_MAX_LENGTH) {
                    str = str.substring(0, LABEL_MAX_LENGTH - 1);
                    str += "...";
                }

                label = new JLabel(str);
                label.setFont(font);

                // Label width is the text's pixel width in a plain 12 point Arial font plus 10
                // pixels of padding.
                labelMaxLength = label.getFontMetrics(font).stringWidth(str);

                label.setPreferredSize(new Dimension(labelMaxLength + 10, 18));
                label.setHorizontalAlignment(SwingConstants.CENTER);

                // GridBagConstraints starts with gridy set to RELATIVE, which is -1, so the first
                // increment puts the first part on row 0 and each later part one row down.
                gbc.gridy++;
                add(label, gbc);
            }
        }

        /**
         * Same label layout, with the flag deciding whether paint adds the corner drawing.
         */
        public LabelPanel(String name, boolean flag) {
            this(name);
            overloadPaint = flag;
        } //LabelPanel&(String,boolan)

        /**
         * Fixed small padding around the stacked labels.
         */
        public Insets getInsets() {
            return new Insets(2, 3, 2, 3);
        } //getInsets()

        /**
         * After normal painting, the corner variant draws a gray anti-aliased line from top left
         * to bottom right, "Source" near the bottom left and "Target" right-aligned near the top.
         */
        public void paint(Graphics g) {
            super.paint(g);
            if (overloadPaint) {
                ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                g.setColor(Color.gray);
                g.setFont(new Font("Arial", Font.BOLD, 12));
                Rectangle r = super.getBounds();
                //draw diagonal line
                g.drawLine(0, 0, r.width, r.height);
                //draw source string
                g.drawString("Source", 5, r.height - 5);
                String target = "Target";
                g.drawString(target, r.width - g.getFontMetrics().stringWidth(target) - 5, 15);
            }

        } //paint()

    } //class LabelPanel extends JPanel


    //class filters/recovery panel
    private class FiltRecPanel extends JPanel implements ActionListener, ListSelectionListener {

        /**
         * Each member's filter fields and recovery choice are shown and edited here, then saved
         * into that member's ClusterMemberInfo when the selection moves.
         */
        private FiltersPanel panFilters = new FiltersPanel();
        private RecoveryPanel panRecovery = new RecoveryPanel();

        private JCheckBox cboxFilters = new JCheckBox("Filters");
        private JCheckBox cboxRecovery = new JCheckBox("Recovery");
        /**
         * The same JList as m_groupList, so selection here is the selection saveDataToSourceModel
         * reads.
         */
        private JList membersList = m_groupList;

        /**
         * lastIndex is the list row whose values the panels currently show; -1 means none.
         */
        private int index, lastIndex = -1;

        /**
         * Member name currently taken out of the recovery source combo so a member cannot pick
         * itself as its recovery source.
         */
        private String removedItem;

        /**
         * Lays out the members list beside the filter and recovery panels, then selects row 0 and
         * loads it directly.
         */
        public FiltRecPanel() {
            //create layout for panel and add components:

            //init the borders
            membersList.setBorder(new BevelBorder(BevelBorder.LOWERED));

            //add listeners for components
            membersList.addListSelectionListener(this);
            cboxFilters.addActionListener(this);
            cboxRecovery.addActionListener(this);

            //create members panel and it`s scroll pane
            JPanel panMembers = new JPanel(new BorderLayout());
            JScrollPane paneMembers = new JScrollPane(membersList);

            panMembers.setBorder(new TitledBorder("Members"));
            panMembers.add(paneMembers, BorderLayout.CENTER);

            JPanel panPropertiesFiltRec = new JPanel(new GridBagLayout());
            //use gridbag layout
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(1, 5, 1, 5);
            //add checkboxes
            panPropertiesFiltRec.add(cboxFilters, gbc);
            gbc.gridy = 1;
            gbc.weightx = 1;
            panPropertiesFiltRec.add(panFilters, gbc);
            gbc.gridy = 2;
            //add panel for recovery
            panPropertiesFiltRec.add(panRecovery, gbc);

            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            add(panMembers);
            add(panPropertiesFiltRec);

            //we need to manually set selection on first list item and set appropriate lastIndex values
            membersList.setSelectedIndex(0);
            // The selection event from setSelectedIndex is ignored while the dialog is hidden, so
            // lastIndex and the panel contents for row 0 are set here instead.
            lastIndex = 0;
            restoreMemberInfo(0);
        }//end of FiltRecPanel constructor

        /**
         * Ticking Filters enables the filter fields and, when the selected member has no stored
         * filters, pre-fills both class names with the default filter. Ticking Recovery enables or
         * disables the recovery panel.
         */
        public void actionPerformed(ActionEvent e) {
            if (e.getSource().equals(cboxFilters)) {
                if (cboxFilters.isSelected() && ((ClusterMemberInfo)
                        membersList.getSelectedValue()).m_replFilters == null) {
                    panFilters.inputClassName.setText(DEFAULT_IN_OUT_FILTER);
                    panFilters.outputClassName.setText(DEFAULT_IN_OUT_FILTER);
                }

                setAWTComponentsStatus(panFilters, cboxFilters.isSelected());
            }

            if (e.getSource().equals(cboxRecovery)) {
                setAWTComponentsStatus(panRecovery, cboxRecovery.isSelected());
            }

        }  //actionPerfoemd()

        /**
         * Saves the previously shown member and loads the newly selected one. Events before the
         * dialog is visible and re-selections of the same row are ignored.
         */
        public void valueChanged(ListSelectionEvent e) {
            //check if dialog is alive
            if (!TransmissionMatrixDlg.this.isVisible())
                return;

            index = membersList.getSelectedIndex();
            //do nothing if index had been already been set
            if (index == lastIndex)
                return;

            // With a previous row, its filter values are validated first; failure re-selects that
            // row, whose event then returns early because index equals lastIndex.
            if (lastIndex != -1) {
                //need to check before saving
                if (!checkFiltersProperties()) {
                    membersList.setSelectedIndex(lastIndex);
                    return;
                }

                saveMemberInfo(lastIndex);
            } else {
                // Without a previous row the two check boxes are turned on instead of saving.
                cboxFilters.setEnabled(true);
                cboxRecovery.setEnabled(true);
            }

            // lastIndex moves only after the new member's values are loaded.
            restoreMemberInfo(index);
            lastIndex = index;
        }

        // restore previously saved info from member
        public void restoreMemberInfo(int index) {
            //need to find selected member`s filters and recovery
            ClusterMemberInfo selectedMemberInfo = (ClusterMemberInfo)
                    membersList.getModel().getElementAt(index);

            // Stored filters fill the four fields and enable them; without stored filters the
            // fields are blanked and disabled.
            if (selectedMemberInfo.m_replFilters != null) {
                panFilters.inputClassName.setText(selectedMemberInfo.m_replFilters.inputReplicationFilterClassName);
                panFilters.inputParamURL.setText(selectedMemberInfo.m_replFilters.inputReplicationFilterParamUrl);
                panFilters.outputClassName.setText(selectedMemberInfo.m_replFilters.outputReplicationFilterClassName);
                panFilters.outputParamURL.setText(selectedMemberInfo.m_replFilters.outputReplicationFilterParamUrl);

                setAWTComponentsStatus(panFilters, true);
                cboxFilters.setSelected(true);
            } else {
                // Clears the text fields and any check boxes inside the filter panel.
                cleanComponents(panFilters);
                setAWTComponentsStatus(panFilters, false);
                cboxFilters.setSelected(false);
            } //if...else

            //need to operate with specific members if not null
            if (removedItem != null) {
                //need to add last`s removed item
                panRecovery.sourceName.addItem(removedItem);
            }

            //remove recent value and then remember it
            removedItem = selectedMemberInfo.memberName;
            // The previously removed name is added back, at the end of the combo, before the newly
            // selected member's own name is removed.
            panRecovery.sourceName.removeItem(removedItem);
            panRecovery.sourceName.validate();

            // Stored recovery settings set the Enabled box and source; without them the group
            // recovery default and "First available member" are shown.
            if (selectedMemberInfo.m_replRecovery != null) {
                panRecovery.recovery.setSelected(selectedMemberInfo.m_replRecovery.recoveryEnabled);
                panRecovery.sourceName.setSelectedItem(selectedMemberInfo.m_replRecovery.sourceMemberRecovery);
                //we need to inspect status of source recovery members
                panRecovery.setEnabled(selectedMemberInfo.m_replRecovery.recoveryEnabled);
            } else {
                panRecovery.recovery.setSelected(m_groupRecovery);
                panRecovery.sourceName.setSelectedItem("First available member");
                panRecovery.setEnabled(m_groupRecovery);
            } //if...else
        }//restoreMemberInfo

        //        save member`s info
        public void saveMemberInfo(int index) {
            // Writes the filter and recovery panels into the member at the given row. Filters are
            // stored only while the Filters box is ticked, and each parameter URL is kept only
            // when its class name is non-empty, so a blank input class stores an empty input URL
            // even if one was typed.
            String m_input = "";
            String m_inputUrl = "";
            String m_output = "";
            String m_outputUrl = "";

            ClusterMemberInfo m_memberInfo = (ClusterMemberInfo) membersList.getModel().getElementAt(index);


            //get filters
            if (cboxFilters.isSelected()) {
                m_input = panFilters.inputClassName.getText().trim();

                if (m_input.length() > 0) {
                    m_inputUrl = panFilters.inputParamURL.getText().trim();
                }

                m_output = panFilters.outputClassName.getText().trim();

                if (m_output.length() > 0) {
                    m_outputUrl = panFilters.outputParamURL.getText().trim();
                }

                //save this data in memberInfo
                m_memberInfo.m_replFilters = new ClusterMemberInfo.ReplFilters(
                        m_input, m_inputUrl, m_output, m_outputUrl);
            } else {
                // Unticked Filters removes any stored filters for this member.
                m_memberInfo.m_replFilters = null;
            } //if....else

            //           get recovery
            String sourceMemberRecovery = (String) panRecovery.sourceName.getSelectedItem();
            // Recovery is stored only when it differs from the group default. Traces: group off
            // and box off gives null; group on, box on and first available member gives null;
            // group off and box on, group on with a named source, or group on and box off each
            // store a new ReplRecovery.
            boolean isRecoveryEnabled = panRecovery.recovery.isSelected();


            if ((!m_groupRecovery && !isRecoveryEnabled) ||
                    (m_groupRecovery && isRecoveryEnabled && sourceMemberRecovery.equals("First available member"))) {
                m_memberInfo.m_replRecovery = null;
            }

            if ((!m_groupRecovery && isRecoveryEnabled) ||
                    (m_groupRecovery && !sourceMemberRecovery.equals("First available member")) ||
                    (m_groupRecovery && !isRecoveryEnabled)) {
                m_memberInfo.m_replRecovery = new ClusterMemberInfo.ReplRecovery(
                        isRecoveryEnabled, sourceMemberRecovery);
            }

        }//saveMember Info

        /**
         * Rejects a ticked Filters box when both class names are blank; one class name is enough.
         * On failure it brings the Filters/Recovery tab forward and shows a message.
         */
        public boolean checkFiltersProperties() {
            String error = "";

            if (cboxFilters.isSelected()) {
                if ((panFilters.inputClassName.getText().trim().length() == 0) &&
                        (panFilters.outputClassName.getText().trim().length() == 0))
                    error += "Please, check at <input/output replication filter class name> fields.";
            } //if...else

            if (error.length() > 0) {
                m_panTabbed.setSelectedComponent(m_panFiltRec);
                JOptionPane.showMessageDialog(TransmissionMatrixDlg.this, error);
                return false;
            } //if

            return true;
        }

    } //FiltRecPanel

    //class filters panel
    private class FiltersPanel extends JPanel {
        //variables
        public JTextField inputClassName, inputParamURL, outputClassName, outputParamURL;
        public JPanel panCenter = new JPanel(), panWest = new JPanel();
        public String[] labelsString = new String[4];

        /**
         * Four text fields for input and output filter class names and parameter URLs, labels in
         * column 0 and fields in column 1.
         */
        public FiltersPanel() {
            //create fields
            inputClassName = new JTextField();
            inputParamURL = new JTextField();
            outputClassName = new JTextField();
            outputParamURL = new JTextField();

            labelsString[0] = "Input Filter Class Name:";
            labelsString[1] = "Input Filter Param URL:";
            labelsString[2] = "Output Filter Class Name:";
            labelsString[3] = "Output Filter Param URL:";

            JPanel rightPanel = new JPanel(new GridBagLayout());
            rightPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
            //set layout for panel
            rightPanel.setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(2, 3, 2, 3);

            //add west panel - labels
            for (int i = 0; i < labelsString.length; i++) {
                // Each label gets its own row, 0 to 3, matching the row of its text field.
                gbc.gridy = i;
                rightPanel.add(new JLabel(labelsString[i]), gbc);
            }

            //add center panel - display properties
            //add text field
            gbc.weightx = 1;
            gbc.gridx = 1;
            gbc.gridy = 0;
            rightPanel.add(inputClassName, gbc);
            gbc.gridy = 1;
            rightPanel.add(inputParamURL, gbc);
            gbc.gridy = 2;
            rightPanel.add(outputClassName, gbc);
            gbc.gridy = 3;
            rightPanel.add(outputParamURL, gbc);

            setBorder(new EtchedBorder());
            setLayout(new BorderLayout());
            //add our panels to properties panel
            add(rightPanel, BorderLayout.CENTER);
        }
    }

    //class recovery panel
    private class RecoveryPanel extends JPanel {
        //variables
        public JLabel labelSource = new JLabel("Source Member:");
        public JCheckBox recovery = new JCheckBox("Enabled");
        public JComboBox sourceName;

        public JPanel panCenter = new JPanel(), panWest = new JPanel();
        /**
         * Combo choices start with "First available member" followed by each member's toString
         * text in model order.
         */
        public Vector vecMembers = new Vector();

        public RecoveryPanel() {
            //add to vector
            vecMembers.add("First available member");
            for (int i = 0; i < m_groupListModel.getSize(); i++)
                vecMembers.add(m_groupListModel.getElementAt(i).toString());

            //create management panels
            sourceName = new JComboBox(vecMembers);

            JPanel panRecovery = new JPanel(new GridBagLayout());
            panRecovery.setBorder(new EmptyBorder(2, 2, 2, 2));

            //set layout for panel
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(2, 3, 2, 3);

            //add components
            panRecovery.add(recovery, gbc);
            gbc.gridy = 1;
            panRecovery.add(labelSource, gbc);

            //add combobox
            gbc.weightx = 1;
            gbc.gridx = 1;
            panRecovery.add(sourceName, gbc);

            //add listener to recovery panel
            recovery.addActionListener(new ActionListener() {
                // Toggling the Enabled box enables or disables the source label and combo through
                // the overridden setEnabled.
                public void actionPerformed(ActionEvent e) {
                    setEnabled(recovery.isSelected());
                }
            });

            setBorder(new TitledBorder("Recovery"));
            setLayout(new BorderLayout());
            add(panRecovery, BorderLayout.NORTH);
        }


        /**
         * Disabling the panel leaves the Enabled box itself usable so recovery can be switched
         * back on; only the source label and combo follow the flag.
         */
        public void setEnabled(boolean flag) {
            super.setEnabled(flag);
            recovery.setEnabled(true);
            labelSource.setEnabled(flag);
            sourceName.setEnabled(flag);
        }

    } //class RecoveryPanel


    //____________________ class buttons panel ______________
    class ButtonsPanel extends JPanel implements ActionListener {
        //ok and cancel buttons
        public JButton butOK = new JButton("OK"), butCancel = new JButton("Cancel");
        public JButton butReset = new JButton("Reset");
        public JCheckBox resetAll = new JCheckBox("Reset all dialog data");

        /**
         * OK and Cancel sit on the right, Reset and its "all dialog data" box on the left.
         */
        public ButtonsPanel() {
            //add action listeners
            butOK.addActionListener(this);
            butCancel.addActionListener(this);
            butReset.addActionListener(this);

            JPanel okCol = new JPanel();
            okCol.add(butOK);
            okCol.add(butCancel);

            JPanel resetPanel = new JPanel();
            resetPanel.add(butReset);
            resetPanel.add(resetAll);

            //set layout
            setLayout(new BorderLayout());

            //add panels
            add(okCol, BorderLayout.EAST);
            add(resetPanel, BorderLayout.WEST);
        }

        //on action
        public void actionPerformed(ActionEvent e) {
            // OK validates the cell being edited, if any, then the filter fields, and returns
            // early on either failure. Only then does it save into the members, drop the backup so
            // closing keeps the changes, and dispose.
            Object comp = e.getSource();

            //close modal dialog with success (if there are no problems - highlight invalid inputs)
            if (comp.equals(butOK)) {
                //check last policy`s
                if ((m_panMatrix.lastIndex != 0) && (!m_panMatrix.checkLastPolicyProperties())) {
                    return;
                }

                //first check filter and recovery!!!!
                if (!m_panFiltRec.checkFiltersProperties()) {
                    return;
                }

                //when all data was obtained from components
                //save results (in the source model)
                saveDataToSourceModel();
                backupGroupListModel = null;
                //close dialog and return
                dispose();
            }

            //close modal dialog without saving
            if (comp.equals(butCancel)) {
                //if we`ve canceled we need to restore model
                if (backupGroupListModel != null) {
                    // Cancel swaps the snapshot in as the model getGroupListModel returns, so
                    // changes made on the members of the original model are not reported back.
                    m_groupListModel = backupGroupListModel;
                }

                backupGroupListModel = null;
                //        close dialog and return
                dispose();
            }

            //reset source panel data
            //every time when this method invoked we`ll restore settings for change mode only
            if (comp.equals(butReset)) {
                // Reset asks about the current tab by its title, for example "Reset all
                // Replications settings, are you sure?".
                int selectedPageIndex = m_panTabbed.getSelectedIndex();
                String askResetString = "all " + m_panTabbed.getTitleAt(selectedPageIndex);
                //reset all dialog data
                if (resetAll.isSelected()) {
                    askResetString = "all dialog";
                    // With "Reset all dialog data" ticked, index -1 makes resetDataDlg reset both
                    // tabs.
                    selectedPageIndex = -1;
                }

                int resetAnswer = JOptionPane.showConfirmDialog(TransmissionMatrixDlg.this,
                        "Reset " + askResetString + " settings, are you sure?",
                        "Select an option",
                        JOptionPane.YES_NO_OPTION);

                // Anything but Yes leaves all data as it is.
                if (resetAnswer != JOptionPane.YES_OPTION) {
                    return;
                }
                resetDataDlg(selectedPageIndex);
            }
        }
    } //class ButtonsPanel


    //    set all components status
    private void setAWTComponentsStatus(Container container, boolean flag) {

        Component comp = null;
        int size = 0;

        // Null or empty containers are skipped; for others only the descendants change state, and
        // the container itself keeps its own state.
        if ((container == null) || ((size = container.getComponentCount()) == 0))
            return;

        for (int i = 0; i < size; i++) {
            comp = container.getComponent(i);

            if (comp instanceof java.awt.Container) {
                // Recurses depth first so nested panels are handled before the component itself.
                setAWTComponentsStatus((java.awt.Container) comp, flag);
            }

            comp.setEnabled(flag);

            if (comp instanceof JComboBox) {
                // Combo boxes are invalidated and repainted so their enabled look updates at once.
                comp.invalidate();
                comp.repaint();
            }
        }
    } //setAWTComponentsStatus(Container,boolean);

    //    clean All components in container
    private void cleanComponents(Container container) {
        Component comp = null;

        // Recursively blanks text fields and unticks check boxes inside the container; other
        // components are left unchanged.
        if ((container == null) || (container.getComponentCount() == 0))
            return;

        for (int i = 0; i < container.getComponentCount(); i++) {
            comp = container.getComponent(i);
            if (comp instanceof java.awt.Container) {
                cleanComponents((java.awt.Container) comp);
            }

            //do cleaning
            if (comp instanceof JTextField) {
                ((JTextField) comp).setText("");
            }

            if (comp instanceof JCheckBox) {
                ((JCheckBox) comp).setSelected(false);
            }

        } //for
    } //cleanComponents (Container)

    //method sets text on label after the corresponding length checks
    private void checkLengthAndSetText(JLabel label, String name) {
        // Names over 50 characters are cut to the first 49 plus "...", so a 60-character name
        // shows as 52 characters, with the full name as tooltip.
        String origin = name;
        StringBuffer sb = new StringBuffer(name);

        //if label has text more than 50 chars
        if (name.length() > 50) {
            sb.setLength(49);
            name = sb.toString() + "...";

            if (label != null) {
                label.setToolTipText(origin);
            }
        }

        label.setText(name);
    } //checkLengthAndSetText()

    private void resetDataDlg(int selPagesIndex) {
        // -1 resets both tabs, 0 the Replications tab, 1 the Filters/Recovery tab; any other index
        // does nothing.
        switch (selPagesIndex) {
            case -1:
                resetPoliciesData();
                resetFiltersRecoveryData();
                break;

            case 0:
                resetPoliciesData();
                break;

            case 1:
                resetFiltersRecoveryData();
                break;

            default:
                break;
        } //switch
    } //resetDataDlg(int indexes)

    private void setReplicationPoliciesMode(boolean disableTransmission) {
        JPolicy policy = null;

        // Walks every grid cell, skips the diagonal, sets each policy's disable flag and ticks or
        // unticks the cell's box to match.
        for (int i = 0; i < m_panMatrix.panTable.getComponentCount(); i++) {
            Component comp = m_panMatrix.panTable.getComponent(i);

            if (comp instanceof JPolicy) {
                policy = (JPolicy) comp;
                //skip "handling" on A->A
                if (policy.state.col == policy.state.row)
                    continue;

                // update existing policy or create it
                if (policy.policy != null) {
                    // Existing policies keep their other settings and only change the disable
                    // flag.
                    policy.policy.m_DisableTransmission = disableTransmission;
                } else {
                    // Cells without a policy get one built from group operations and sync on
                    // commit with the requested disable flag.
                    policy.policy = new ReplicationTransmissionPolicy(policy.source, policy.target,
                            m_defOperations, m_groupSyncOnCommit, disableTransmission);
                }

                policy.state.setSelected(!disableTransmission);
            } //if (instanceOf)
        } //for
        // Disabling everything also disables the properties panel; enabling turns it back on.
        setAWTComponentsStatus(m_panMatrix.panProperties, !disableTransmission);
        m_panMatrix.panTable.validate();
        m_panMatrix.panTable.repaint();
    }

    //    reset policies data
    private void resetPoliciesData() {
        Component comp = null;
        JPolicy policy = null;

        // Replaces every off-diagonal cell's policy with a new enabled one built from the group
        // operations and sync on commit, and ticks its box.
        for (int i = 0; i < m_panMatrix.panTable.getComponentCount(); i++) {
            comp = m_panMatrix.panTable.getComponent(i);

            if (comp instanceof JPolicy) {
                policy = (JPolicy) comp;

                if (policy.state.col == policy.state.row)
                    continue;

                policy.state.setSelected(true);
                policy.policy = new ReplicationTransmissionPolicy(policy.source, policy.target,
                        m_defOperations, m_groupSyncOnCommit, false);

            } //if (instanceOf)
        } //for

        cleanComponents(m_panMatrix.panProperties);
        // The panel is blanked and disabled, then reloaded from the cell being edited if one is
        // chosen, so its fields show the reset policy.
        setAWTComponentsStatus(m_panMatrix.panProperties, false);

        //update policy component
        if (m_panMatrix.lastIndex != 0)
            m_panMatrix.showPolicyProperties((JPolicy) m_panMatrix.panTable.getComponent(m_panMatrix.lastIndex));

        m_panMatrix.panTable.validate();
        m_panMatrix.panTable.repaint();
    } //resetPoliciesData()


    //    reset filters and recovery panels data
    private void resetFiltersRecoveryData() {
        ClusterMemberInfo memberInfo = null;
        //from this moment all replication filters and recovery settings will be null
        for (int i = 0; i < m_groupListModel.getSize(); i++) {
            // Clears stored filters, recovery and transmission policies on every member of the
            // current model.
            memberInfo = (ClusterMemberInfo) m_groupListModel.getElementAt(i);

            memberInfo.m_replFilters = null;
            memberInfo.m_replRecovery = null;
            memberInfo.m_replTransmissionPolicies = null;
        }

        // Both tab check boxes are unticked and the filter fields are blanked and disabled.
        m_panFiltRec.cboxFilters.setSelected(false);
        m_panFiltRec.cboxRecovery.setSelected(false);

        //reset all over filters and recovery
        cleanComponents(m_panFiltRec.panFilters);
        setAWTComponentsStatus(m_panFiltRec.panFilters, false);

        // With a member selected the recovery panel shows the group default and "First available
        // member"; with none it is disabled.
        if (m_panFiltRec.membersList.isSelectionEmpty())
            m_panFiltRec.panRecovery.setEnabled(false);
        else {
            m_panFiltRec.panRecovery.setEnabled(m_groupRecovery);
            m_panFiltRec.panRecovery.recovery.setSelected(m_groupRecovery);
            m_panFiltRec.panRecovery.sourceName.setSelectedItem("First available member");
        }

        //reset recovery panel
        if (m_panFiltRec.membersList.isSelectionEmpty())
            m_panFiltRec.panRecovery.setEnabled(false);
        else {
            m_panFiltRec.panRecovery.setEnabled(m_groupRecovery);
            m_panFiltRec.panRecovery.recovery.setSelected(m_groupRecovery);
            m_panFiltRec.panRecovery.sourceName.setSelectedItem("First available member");
        }
    } //resetFiltersRecoveryData()

    /**
     * Builds a new list model holding each member's clone, with a transmission policy list made
     * from clones of that row's off-diagonal cell policies in column order.
     */
    private DefaultListModel createBackupList() {
        DefaultListModel newListModel = new DefaultListModel();
        ClusterMemberInfo newInfo = null;
        ClusterMemberInfo sourceInfo = null;
        JPolicy policy = null;
        List<ReplicationTransmissionPolicy> policies = null;

        for (int i = 0; i < m_matrixSize; i++) {
            sourceInfo = (ClusterMemberInfo) m_groupListModel.getElementAt(i);
            newInfo = (ClusterMemberInfo) sourceInfo.clone();
            newListModel.add(i, newInfo);

            policies = new ArrayList<ReplicationTransmissionPolicy>();
            for (int j = 0; j < m_matrixSize; j++) {
                // The cell is read before the diagonal check; diagonal cells hold no policy, so
                // they are skipped before any clone.
                policy = (JPolicy) m_panMatrix.panTable.getComponent(i * m_matrixSize + j);

                if (j == i)
                    continue;

                policies.add((ReplicationTransmissionPolicy) policy.policy.clone());
            }

            // Only rows with at least one policy replace the clone's list; with one member every
            // row is empty and the clone keeps what clone() gave it.
            if (policies.size() > 0) {
                newInfo.m_replTransmissionPolicies = policies;
            }
        }

        return newListModel;
    }

    //save data for source
    private void saveDataToSourceModel() {
        // Saves the cell being edited first, since its edits live only in the properties panel
        // until savePolicy runs.
        int n = m_groupListModel.getSize();
        ArrayList policies = null;
        ClusterMemberInfo m_memberInfo = null;
        JPolicy policy = null;

        //before saving need to check last policy`s index
        if (m_panMatrix.lastIndex != 0)
            m_panMatrix.savePolicy((JPolicy) m_panMatrix.panTable.getComponent(m_panMatrix.lastIndex));

        //collect data for all members
        for (int i = 0; i < m_matrixSize; i++) {
            // Each row is collected in its own try, so a failure on one member is logged and later
            // members are still saved.
            try {
                m_memberInfo = (ClusterMemberInfo) m_groupListModel.getElementAt(i);
                policies = new ArrayList();

                for (int j = 0; j < m_matrixSize; j++) {
                    policy = (JPolicy) m_panMatrix.panTable.getComponent(i * m_matrixSize + j);

                    // Diagonal cells and cells equal to the group defaults are left out, so a
                    // member stores only policies that differ.
                    if (j == i || policy.isDefault())
                        continue;

                    policies.add(policy.policy);
                }

                // A member with no differing policies gets null rather than an empty list.
                if (policies.size() > 0) {
                    m_memberInfo.m_replTransmissionPolicies = policies;
                } else {
                    m_memberInfo.m_replTransmissionPolicies = null;
                }

            } catch (Exception ex) {
                if (_logger.isLoggable(Level.SEVERE)) {
                    _logger.log(Level.SEVERE, ex.toString(), ex);
                }
            }
        } //for


        //for Filters, Recovery
        int selectedIndex = m_groupList.getSelectedIndex();

        // Saves the filter and recovery panels into the member selected in the list, if any.
        if (selectedIndex != -1) {
            m_panFiltRec.saveMemberInfo(selectedIndex);
        }
    }

    /**
     * After Cancel or window closing this is the backup model from init; after OK it is the
     * caller's model with saved changes.
     */
    public DefaultListModel getGroupListModel() {
        return m_groupListModel;
    }

    /**
     * Loads each member's stored policies into the grid cells of that member's row and ticks each
     * cell from its disable flag.
     */
    private void restorePolicyFromSourceModel(JPanel panTable) {
        ClusterMemberInfo memberInfo = null;
        JPolicy policy = null;
        ReplicationTransmissionPolicy currentPolicy = null;

        for (int i = 0; i < m_matrixSize; i++) {
            try {
                memberInfo = (ClusterMemberInfo) m_groupListModel.getElementAt(i);
                // Members without stored policies keep their default cells.
                if (memberInfo.m_replTransmissionPolicies == null)
                    continue;

                for (Iterator iter = memberInfo.m_replTransmissionPolicies.iterator(); iter.hasNext(); ) {
                    currentPolicy = (ReplicationTransmissionPolicy) iter.next();

                    // remove policies
                    if (!m_groupMembersSet.contains(currentPolicy.m_TargetSpace)) {
                        // Policies whose target is not a group member are removed from the
                        // member's own list, so the change reaches the caller's model.
                        iter.remove();
                        continue;
                    }

                    // Looks up the cell in this member's row whose column target equals the
                    // policy's target.
                    policy = findPolicyPanel(panTable, i, currentPolicy.m_TargetSpace);
                    if (policy != null) {
                        policy.policy = currentPolicy;
                        // A stored policy replaces the cell's default, and the box is ticked when
                        // transmission is not disabled.
                        policy.state.setSelected(!currentPolicy.m_DisableTransmission);
                    } //if

                    // Stored recovery that is disabled while group recovery is also off equals the
                    // default, so it is cleared; this runs only for members that had stored
                    // policies.
                    if (memberInfo.m_replRecovery != null &&
                            !memberInfo.m_replRecovery.recoveryEnabled &&
                            !m_groupRecovery) {
                        memberInfo.m_replRecovery = null;
                    } //if

                } //for
            } catch (Exception ex) {
                // A failure on one member is logged and the remaining members are still restored.
                if (_logger.isLoggable(Level.SEVERE)) {
                    _logger.log(Level.SEVERE, ex.toString(), ex);
                }
            } //catch
        } //for


    }//restorePolicyFromSourceModel


    /**
     * Returns the first cell in the row whose target name equals target; callers pass only names
     * from m_groupMembersSet, and each member's name labels one column, so a match exists.
     */
    private JPolicy findPolicyPanel(JPanel panTable, int row, String target) {
        JPolicy policy = null;
        for (int j = 0; j < m_matrixSize; j++) {
            policy = (JPolicy) panTable.getComponent(row * m_matrixSize + j);
            if (policy.target.equals(target))
                break;
        }

        return policy;
    }
}
