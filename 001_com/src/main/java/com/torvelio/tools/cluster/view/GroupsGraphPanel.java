/*
 * Draws cluster groups as an animated graph, one gray circle per group with a truncated name and,
 * beneath it, its policy abbreviations (R, LB, FO). One shared instance is handed out by
 * getInstance. setGroupsGraphPanel stops it, rebinds it to an owner panel, resets it, adds a node
 * per group and starts it again. Clicking a node asks the owner panel to select that group in the
 * cluster tree.
 */
package com.torvelio.tools.cluster.view;

import com.torvelio.tools.cluster.GroupInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

@SuppressWarnings("serial")
public class GroupsGraphPanel
        extends GraphPanel {
    private ClusterPanel m_owner;

    private GroupInfo[] m_groups;

    /**
     * Created on the first getInstance call and reused afterwards, so every caller shares the same
     * graph and its current groups.
     */
    private static GroupsGraphPanel instance;

    public GroupsGraphPanel() {
        // Setup graph panel
        setFont(new Font("Dialog", Font.BOLD, 10));
        nodeDistance = nodeRadius + 5;
    }

    static public GroupsGraphPanel getInstance() {
        if (instance == null)
            instance = new GroupsGraphPanel();

        return instance;
    }

    public void setGroupsGraphPanel(ClusterPanel owner, GroupInfo[] groups) {
        // Order: stop, reconfigure for the new owner, reset the node list, add one node per group,
        // then start again.
        stop();
        setGraphPanel(owner, 85, 80);

        m_owner = owner;
        m_groups = groups;
        reset();

        for (int i = 0; i < groups.length; ++i)
            addNode(groups[i]);

        start();
    }

    public void addNode(GroupInfo groupInfo) {
        super.addNode(groupInfo.groupName,
                groupInfo.getClusterName(),
                groupInfo.groupName,
                null,
                false);

        // super.addNode is relied on to append, so the node just added sits at index nnodes - 1
        // and receives this group's policies.
        setPolicies((Node) nodesList.get(nnodes - 1),
                groupInfo.repInfo,
                groupInfo.loadBalInfo,
                groupInfo.failOverInfo);
    }

    public void setPolicies(Node n, Object replInfo, Object lsInfo, Object foInfo) {
        // Builds a comma-separated list. For example, replication plus fail over gives "R, FO",
        // all three give "R, LB, FO", and none leaves an empty string.
        n.policies = new String();
        if (replInfo != null)
            n.policies += "R";

        if (lsInfo != null) {
            if (n.policies.length() > 0)
                n.policies += ", ";

            n.policies += "LB";
        }

        if (foInfo != null) {
            if (n.policies.length() > 0)
                n.policies += ", ";

            n.policies += "FO";
        }
    }

    public void paintNode(Graphics g, Node node, FontMetrics fm) {
        final int nx = (int) node.x;
        final int ny = (int) node.y;
        String label = node.lbl;
        // Characters kept from the label come from integer division, then scaling by 1.5. For
        // example, nodeRadius 40 and ascent 10 give 4 * 1.5 = 6, capped at the label length, and
        // "..." is appended in every case.
        int len = (int) (nodeRadius / fm.getAscent() * 1.5);
        if (len > label.length())
            len = label.length();
        label = label.substring(0, len) + "...";
        g.setColor(Color.gray);
        g.fillOval(nx - nodeRadius / 2, ny - nodeRadius / 2, nodeRadius, nodeRadius);
        // The picked node and fixed nodes get an outline in the legend's Target colour.
        if (node.equals(pick) || node.fixed) {
            g.setColor(MembersLegend.getColor("Target"));
            g.drawOval(nx - nodeRadius / 2, ny - nodeRadius / 2, nodeRadius - 1, nodeRadius - 1);
        }
        g.setColor(Color.black);
        g.drawString(label, nx - nodeRadius / 3, ny - (nodeRadius - 4) / 5 + fm.getAscent());
        // The policy line is drawn 17 pixels below the label.
        g.drawString(node.policies, nx - (nodeRadius - 10) / 3, ny - (nodeRadius - 4) / 5 + fm.getAscent() + 17);
    }

    public void performNodeAction(Node selectedNode) {
        // The node label is the group name, which is sent to the owner panel to select that group
        // in the cluster tree.
        m_owner.setClusterTreeNode(selectedNode.lbl);
    }
}
