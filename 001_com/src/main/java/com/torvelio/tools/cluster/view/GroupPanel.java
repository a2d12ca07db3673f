/*
 * Builds and drives the Swing view of one cluster group. The top half is a members graph with a
 * fixed-width legend beside it in a horizontal split, and the bottom half is a tab pane with
 * Replication (transmission table plus settings), LoadBalancing, Fail Over and Classes tabs. The
 * constructor runs init, which creates every sub-panel, so all other methods assume those fields
 * exist. setGroupInfo pushes a new group into each sub-panel and enables only the tabs whose
 * policy data the group has. The remaining methods forward member events and user actions to the
 * graph and transmission panels, and the owner dialog supplies the browser, member and group
 * lists, the service manager and tree-node selection.
 */
package com.torvelio.tools.cluster.view;

import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.cluster.ClusterMemberInfo;
import com.torvelio.tools.cluster.GroupFailOverPanel;
import com.torvelio.tools.cluster.GroupInfo;
import com.torvelio.tools.cluster.GroupLBPanel;
import com.torvelio.tools.cluster.GroupReplicationPanel;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.SpaceRuntimePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.tree.TreePath;

import net.jini.core.lookup.ServiceID;

@SuppressWarnings("serial")
public class GroupPanel extends JPanel {
    /**
     * Owner dialog that supplies the space browser, the lists of all members and groups, and the
     * service manager, and that receives cluster tree node selections.
     */
    private ClusterViewDlg m_owner;
    /**
     * Group currently shown. It is null until the first setGroupInfo call or after
     * clearCurGroupInfo, and setGroupInfo compares against it by reference.
     */
    private GroupInfo m_groupInfo;

    private MembersGraphPanel m_memGraphPanel;
    private MembersLegend m_legend;

    private JTabbedPane m_tabPanel;
    private GroupReplicationPanel m_replPanel;
    private MemberTransmissionPanel m_transmPanel;
    private GroupLBPanel m_lbPanel;
    private GroupFailOverPanel m_failOverPanel;

    private SpaceRuntimePanel m_runtimePanel;
    private JPanel members;
    private JPanel membersPanel;
    private JTabbedPane replTabPanel;
    private JSplitPane splitPan;
    private JSplitPane legendSplitPane;
    /**
     * if set to <b>true</b> the divider location of the split pane between
     * the graphic panel and the legend is set on the next group update.
     */
    private boolean isSetLegendSplitSize = true;

    private static Logger _logger = Logger.getLogger("com.mileren.ui.cluster.view");

    public GroupPanel(ClusterViewDlg owner) {
        m_owner = owner;

        // Exceptions from init are logged at SEVERE and swallowed, so the constructor returns even
        // when only part of the panel was built.
        try {
            init();
        } catch (Exception ex) {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, ex.toString(), ex);
        }
    }

    public void clearCurGroupInfo() {
        // Forgetting the current group makes the next setGroupInfo call reinitialise every
        // sub-panel, even when it gets the same GroupInfo object again.
        m_groupInfo = null;
    }

    public void setGroupInfo(GroupInfo groupInfo) {
        // The comparison is by reference, so passing the same object again does nothing and
        // changes made inside it are not pushed to the sub-panels unless clearCurGroupInfo ran
        // first.
        if (m_groupInfo == null || m_groupInfo != groupInfo) {
            m_groupInfo = groupInfo;

            m_memGraphPanel.init(m_groupInfo.groupMembers);
            m_transmPanel.init(m_groupInfo);
            m_replPanel.init(m_groupInfo);
            m_lbPanel.init(m_groupInfo.loadBalInfo, m_owner.getAllMembers());
            m_failOverPanel.init(m_groupInfo, m_owner.getAllGroups());

            // Indexes 0 to 2 are Replication, LoadBalancing and Fail Over, in the order init added
            // them, and each tab is enabled only when the group has that policy. The Classes tab
            // is not touched here.
            m_tabPanel.setEnabledAt(0, m_groupInfo.repInfo != null);
            m_tabPanel.setEnabledAt(1, m_groupInfo.loadBalInfo != null);
            m_tabPanel.setEnabledAt(2, m_groupInfo.failOverInfo != null);
            // Selects the lowest enabled tab. For example, a group with only load balancing info
            // disables tabs 0 and 2 and selects index 1. With none of the three enabled, the
            // Classes tab is chosen if present and enabled, and -1 clears the selection.
            m_tabPanel.setSelectedIndex(getEnabledTabIndex(m_tabPanel));

            if (isSetLegendSplitSize) {
                // Gives the graph 80 percent of the width and the legend the rest, only once per
                // panel.
                legendSplitPane.setDividerLocation(0.80);
                isSetLegendSplitSize = false;
            }
        }
    }

    /**
     * Set appropriate ID for the proper node
     *
     * @param serviceID member ID that was discovered
     * @param spaceName member name
     */
    public void setSpaceIDToNode(ServiceID serviceID, String spaceName) {
        m_memGraphPanel.setSpaceIDToNode(serviceID, spaceName);
    }

    public void setPanelEnabled(boolean enabled) {
        setComponentsEnabled(m_tabPanel, enabled);
    }

    private void setComponentsEnabled(Container comp, boolean enabled) {
        // The Classes panel and the transmission table are skipped with their whole subtrees, so
        // they keep their enabled state whatever is passed.
        if (comp.equals(m_runtimePanel) || comp.equals(m_transmPanel))
            return;

        int cnt = comp.getComponentCount();
        for (int i = 0; i < cnt; ++i) {
            Component child = comp.getComponent(i);
            // Depth first: a child's descendants are handled before the child itself.
            if (child instanceof Container)
                setComponentsEnabled((Container) child, enabled);

            // Labels, tab, scroll and split panes are never disabled
            if (enabled ||
                    !enabled &&
                            !(child instanceof JLabel) &&
                            !(child instanceof JTabbedPane) &&
                            !(child instanceof JScrollPane) &&
                            !(child instanceof JSplitPane)) {
                child.setEnabled(enabled);
            }
        }
    }

    private void init() throws Exception {
        // Needs m_owner, which the constructor sets before calling init, because the runtime panel
        // and the fail-over panel both read from the owner.
        m_legend = new MembersLegend(this);
        m_runtimePanel = new SpaceRuntimePanel(m_owner.getBrowser(), false);
        members = new JPanel(new BorderLayout());
        membersPanel = new JPanel(new BorderLayout());
        replTabPanel = new JTabbedPane();
        m_tabPanel = new JTabbedPane();
        setLayout(new BorderLayout());
        m_memGraphPanel = new MembersGraphPanel(this, null);
        m_transmPanel = new MemberTransmissionPanel(null);
        members.add(m_memGraphPanel, BorderLayout.CENTER);
        // Preferred, minimum and maximum size are all 70x250, so the legend keeps a fixed width
        // while the members area, preferring 500x600, takes the extra space.
        Dimension dim = new Dimension(70, 250);
        m_legend.setPreferredSize(dim);
        m_legend.setMaximumSize(dim);
        m_legend.setMinimumSize(dim);
        members.setPreferredSize(new Dimension(500, 600));
        // Graph on the left, legend on the right.
        legendSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, members, m_legend);
        legendSplitPane.setDividerSize(8);
        legendSplitPane.setOneTouchExpandable(true);
        membersPanel.add(legendSplitPane, BorderLayout.CENTER);

        SpaceBrowser browser = m_owner.getBrowser();

        // Built with no group. Its data arrives later through init in setGroupInfo, as does the
        // data of the load balancing and fail-over panels.
        m_replPanel = new GroupReplicationPanel(null, browser, null);
        replTabPanel.add("Table", m_transmPanel);
        replTabPanel.add("Settings", new JScrollPane(m_replPanel));
        m_lbPanel = new GroupLBPanel(true);
        m_failOverPanel = new GroupFailOverPanel(m_owner,
                null,
                m_owner.getAllGroups());

        // This add order fixes the tab indexes 0 to 3 that setEnabledAt and getEnabledTabIndex
        // rely on.
        m_tabPanel.add("Replication", replTabPanel);
        m_tabPanel.add("LoadBalancing", m_lbPanel);
        m_tabPanel.add("Fail Over", m_failOverPanel);
        m_tabPanel.add("Classes", m_runtimePanel);

        JComponent tabbedPane;

        // When the browser is embedded in another GUI application, the tabs are wrapped in a
        // scroll pane.
        if (browser.isCreatedWithinAnotherGUIAppl())
            tabbedPane = new JScrollPane(m_tabPanel);
        else
            tabbedPane = m_tabPanel;

        splitPan = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                membersPanel,
                tabbedPane);

        splitPan.setOneTouchExpandable(true);
        splitPan.setDividerSize(8);

        splitPan.setOneTouchExpandable(true);
        add(splitPan, BorderLayout.CENTER);

        // Until a group is set, the three policy tabs are disabled, so the selection below lands
        // on the Classes tab at index 3.
        m_tabPanel.setEnabledAt(0, false);
        m_tabPanel.setEnabledAt(1, false);
        m_tabPanel.setEnabledAt(2, false);

        m_tabPanel.setSelectedIndex(getEnabledTabIndex(m_tabPanel));
    }


    /**
     * Performs an action on a specified member.
     *
     * @param clusterNodePath - Full path to the selected node in tree.
     * @param memberName      - ID (name) of the selected member.
     */
    public void performActionOnMember(TreePath clusterNodePath, String memberName) {
        // The tree path is turned into the GUI id string that the graph panel uses to find the
        // node to act on.
        String consumerNameId = JSpaceUtilities.createClusterGuiId(clusterNodePath);
        m_memGraphPanel.performNodeAction(consumerNameId);
        // Rebuilds the transmission table with this member as the source. It has no effect when
        // the name is unknown or the group has no replication info.
        m_transmPanel.updateTransmTable(memberName);
    }

    public void clearReplicationDetails() {
        // Clears the replication edges drawn in the graph and empties the transmission table and
        // its source-member text.
        m_memGraphPanel.clearEdgesList();
        getTrasmissionPanel().clearTransmDetails();
    }

    public void setMemberForRuntimePanel(String selectedClusterTreeNode) {
        // Looks up the member by the selected tree node string. If nothing is found, the Classes
        // panel keeps its previous space.
        ServiceManagerImpl.ClusterMember clusterMember = m_owner.getServiceManager().getClusterMember(selectedClusterTreeNode);
        if (clusterMember != null)
            m_runtimePanel.setSpaceAdmin(clusterMember.getSpaceRemoteRef(), clusterMember.getServiceID());
    }

    public void addRuntimePanel() {
        // Adds the Classes tab back at the end only when it is absent, so repeated calls never
        // create a second Classes tab.
        if (m_tabPanel.indexOfComponent(m_runtimePanel) == -1)
            m_tabPanel.add("Classes", m_runtimePanel);
    }

    public void removeRunimePanel() {
        m_tabPanel.remove(m_runtimePanel);
    }

    public boolean isReplicationGroup() {
        // Requires a group to have been set, because m_groupInfo is dereferenced without a null
        // check.
        return m_groupInfo.repInfo != null;
    }

    public GroupInfo.ReplicationInfo getReplicationInfo() {
        return m_groupInfo.repInfo;
    }

    public MemberTransmissionPanel getTrasmissionPanel() {
        return m_transmPanel;
    }

    /**
     * Exposes the graph only through IRefreshable.
     */
    public IRefreshable getGraphPanel() {
        return m_memGraphPanel;
    }

    public void increaseZoom() {
        m_memGraphPanel.increaseZoom();
    }

    public void decreaseZoom() {
        m_memGraphPanel.decreaseZoom();
    }

    public void setClusterTreeNode(String consumerNameId) {
        // Forwards a node id to the owner dialog, which selects that node in the cluster tree.
        m_owner.setClusterTreeNode(consumerNameId);
    }

    /**
     * @return first enabled tab in <b>tabbedPan</b> or -1 if none tab is enabled
     * .
     */
    private int getEnabledTabIndex(JTabbedPane tabbedPan) {
        int enabledIx = -1;
        // Scans from index 0 and stops at the first enabled tab, so the lowest enabled index wins.
        for (int ix = 0; ix < tabbedPan.getTabCount(); ix++) {
            if (tabbedPan.isEnabledAt(ix)) {
                enabledIx = ix;
                break;
            }
        }

        return enabledIx;
    }

    @Override
    public void repaint() {
        super.repaint();

        // Swing can call repaint during the JPanel constructor, before init has created the
        // legend, hence the null check.
        if (m_legend != null)
            m_legend.repaint();
    }

    /**
     * Add a new member to the group.
     *
     * @param clusterMemberInfo - Added member.
     */
    public void addClusterMember(ClusterMemberInfo clusterMemberInfo) {
        // Both views get the new member. The transmission panel also adds it to its member list
        // and rebuilds its table with the new member as source.
        m_memGraphPanel.addClusterMember(clusterMemberInfo);
        m_transmPanel.addClusterMember(clusterMemberInfo);
    }

    /**
     * Remove a member from the group.
     */
    public void removeClusterMember() {
    }
}
