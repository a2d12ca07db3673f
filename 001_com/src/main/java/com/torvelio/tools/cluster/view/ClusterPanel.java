/*
 * Builds a panel with a groups graph and legend above a members table in a vertical split pane,
 * and refreshes both views from group and member arrays. The constructor builds the layout once
 * through init, which takes the graph panel from GroupsGraphPanel.getInstance. setClusterPanel
 * then pushes data into the graph and the table and stores the owner. setClusterTreeNode forwards
 * member selections to that owner, so setClusterPanel must run first.
 */
package com.torvelio.tools.cluster.view;

import com.torvelio.tools.cluster.ClusterMemberInfo;
import com.torvelio.tools.cluster.GroupInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.TitledBorder;

/*
 * Present's a panel which contains graphic view of a cluster
 */
public class ClusterPanel extends JPanel {

    private ClusterViewDlg m_owner;
    private GroupInfo[] _curGroupsInfo;
    private ClusterMemberInfo[] m_membersInfo;
    private GroupsGraphPanel m_groupsPanel;
    private MembersTable m_membersTable;
    private JPanel groups;
    private JPanel grPan;
    private JSplitPane splitPan;
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static ClusterPanel instance;
    private static Logger _logger = Logger.getLogger("com.mileren.ui.cluster.view");

    public static ClusterPanel getInstance() {
        if (instance == null) {
            instance = new ClusterPanel();
        }
        return instance;
    }

    /**
     * Cluster graph panel Constructor
     */
    public ClusterPanel() {
        init();
    }

    /* 
     * set's all component's info's
     */
    public void setClusterPanel(ClusterViewDlg owner, GroupInfo[] groupsInfo, ClusterMemberInfo[] membersInfo) {
        try {
            // Arrays are compared by reference, so passing the same groups array again skips the
            // whole refresh, including any new owner or members array, until clearCurGroupInfo
            // resets the field to null.
            if (_curGroupsInfo == null || _curGroupsInfo != groupsInfo) {
                m_owner = owner;
                _curGroupsInfo = groupsInfo;
                m_membersInfo = membersInfo;
                m_groupsPanel.setGroupsGraphPanel(this, _curGroupsInfo);
                m_membersTable.setMembers(m_membersInfo);
            }
        } catch (Exception ex) {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, ex.toString(), ex);
        }
    }

    public void clearCurGroupInfo() {
        _curGroupsInfo = null;
    }

    /* 
     * Initiate the panel 
     */
    private void init() {
        groups = new JPanel(new BorderLayout());
        groups.setBorder(new TitledBorder("Groups"));

        grPan = new JPanel(new BorderLayout());
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(100, 150));

        m_groupsPanel = GroupsGraphPanel.getInstance();
        groups.add(m_groupsPanel, BorderLayout.CENTER);

        grPan.add(groups, BorderLayout.CENTER);
        grPan.add(new GroupsLegend(), BorderLayout.EAST);
  
        splitPan = new JSplitPane();
        splitPan.setOrientation(JSplitPane.VERTICAL_SPLIT);
        splitPan.setOneTouchExpandable(true);
        splitPan.setDividerSize(8);

        m_membersTable = new MembersTable();
        
        // In a vertical split, the LEFT constraint puts the graph area on top and RIGHT puts the
        // members table below it.
        splitPan.add(grPan, JSplitPane.LEFT);
        splitPan.add(m_membersTable, JSplitPane.RIGHT);
        
        add(splitPan, BorderLayout.CENTER);
    }

    /*
     *  @return m_groupsPanel
     */
    public GraphPanel getGraphPanel() {
        return m_groupsPanel;
    }

    public void setClusterTreeNode(String memberName) {
        // m_owner stays null until setClusterPanel has stored an owner, so calling this earlier
        // throws a NullPointerException.
        m_owner.setClusterTreeNode(memberName);
    }
}
