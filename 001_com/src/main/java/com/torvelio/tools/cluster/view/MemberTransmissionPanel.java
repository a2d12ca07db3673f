/*
 * Shows, for one chosen source member, a read-only table with a row per other group member:
 * whether transmission is enabled, the target, take, write and notify flags, and sync on commit.
 * Rows come from the source member's replication transmission policies, and members without an
 * explicit policy get a default row. The member list comes from the owning group through
 * init(GroupInfo) and grows through addClusterMember, while updateTransmTable rebuilds the rows
 * and the source label and clearTransmDetails empties both. Column widths are sized once, on the
 * first paint.
 */
package com.torvelio.tools.cluster.view;

import com.torvelio.core.cluster.ReplicationTransmissionPolicy;
import com.torvelio.tools.cluster.ClusterMemberInfo;
import com.torvelio.tools.cluster.GroupInfo;
import com.torvelio.tools.general.GSCheckBoxCellRenderer;
import com.torvelio.tools.general.GSRegularCellRenderer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * Shows the replication transmission policies of a selected source member.
 */

@SuppressWarnings("serial")
public class MemberTransmissionPanel extends JPanel {

    /**
     * Inner model that reads the enclosing panel's column labels and member list to build its
     * columns and default rows.
     */
    class MemberTransmissionTableModel extends DefaultTableModel {


        public MemberTransmissionTableModel() {
            super();
            // The outer field initialisers for the labels have already run before init() creates
            // this model, so the labels array is ready here.
            for (int i = 0; i < m_columnLabels.length; i++)
                addColumn(m_columnLabels[i]);
        }

        public boolean isCellEditable(int row, int col) {
            // The table is display only, so no cell can be edited.
            return false;
        }

        public Class getColumnClass(int col) {
            // Column classes come from the values in row 0, so the Boolean columns get Boolean.
            // This assumes at least one row exists when the table asks.
            Vector val = (Vector) dataVector.elementAt(0);
            return val.elementAt(col).getClass();
        }

        public void updateMemberInfo(ClusterMemberInfo clusterMemberInfo) {
            // The row count is kept before clearing, because clearing the data vector directly
            // fires no table event by itself.
            int oldrowCount = dataVector.size();
            boolean take = false;
            boolean write = false;
            Boolean notify = false;
            ArrayList alreadyIncluded = new ArrayList();

            dataVector.clear();

            // For a mirror member, the table ends up empty and a deletion event covers the old
            // rows.
            if (clusterMemberInfo.isMirror())
                if (oldrowCount > 0)
                    fireTableRowsDeleted(0, oldrowCount - 1);

            if (!clusterMemberInfo.isMirror()) {
                // rows from the member's transmission policies
                if (clusterMemberInfo.m_replTransmissionPolicies != null && clusterMemberInfo.m_replTransmissionPolicies.size() > 0) {
                    // Each explicit policy gives one row, in list order.
                    for (ReplicationTransmissionPolicy replicationTransmissionPolicy : (List<ReplicationTransmissionPolicy>) clusterMemberInfo.m_replTransmissionPolicies) {
                        // The Take, Write and Notify flags are true when the policy's operation
                        // list contains the matching fixed code.
                        take = (replicationTransmissionPolicy.m_RepTransmissionOperations.indexOf(84) != -1);
                        write = (replicationTransmissionPolicy.m_RepTransmissionOperations.indexOf(87) != -1);
                        notify = (replicationTransmissionPolicy.m_RepTransmissionOperations.indexOf(78) != -1);
                        // The Enable column is the inverse of the policy's disable flag.
                        addRow(new Object[]{new Boolean(!replicationTransmissionPolicy.m_DisableTransmission),
                                replicationTransmissionPolicy.m_TargetSpace,
                                take,
                                write,
                                notify,
                                new Boolean(replicationTransmissionPolicy.m_SyncOnCommit)
                        });

                        // Targets are recorded so the default-row loop below skips them.
                        alreadyIncluded.add(replicationTransmissionPolicy.m_TargetSpace);
                    }

                    // default rows for members without an explicit policy
                    for (int i = 0; i < m_membersInfo.length; i++) {
                        // Skips targets that already have a row and the source member itself. For
                        // example, with members A, B and C, and source A holding a policy only for
                        // B, the rows are B from the policy and C with defaults.
                        if (alreadyIncluded.contains(m_membersInfo[i].memberName) ||
                                m_membersInfo[i].memberName.equals(clusterMemberInfo.memberName))
                            continue;
                        // Default row: enabled, take, write and notify all true, sync on commit
                        // false.
                        addRow(new Object[]{true,
                                m_membersInfo[i].memberName,
                                true, true, true,
                                new Boolean(false)});
                    }
                } else
                    for (int i = 0; i < m_membersInfo.length; i++) {
                        if (m_membersInfo[i].memberName.equals(clusterMemberInfo.memberName))
                            continue;
                        addRow(new Object[]{true,
                                m_membersInfo[i].memberName,
                                true, true, true,
                                new Boolean(false)});
                    }
            }
        }

        public void clear() {
            int rowCount = getRowCount();
            dataVector.clear();
            if (rowCount > 0)
                fireTableRowsDeleted(0, rowCount);
        }
    }

    private GroupInfo m_ownerGroup;
    /**
     * Members that can be targets. This array is replaced, never changed in place, when a member
     * is added, and it stays null until a non-null group is given.
     */
    private ClusterMemberInfo[] m_membersInfo;
    private String m_lastSelectedMemberName;

    private MemberTransmissionTableModel m_transmTableModel;
    private JTextField m_sourceMember = new JTextField();
    private JTable m_table;
    private JScrollPane _transmisTableScrollPane;
    /**
     * The order here matches the value order in every row built by the model.
     */
    private String m_columnLabels[] = new String[]{"Enable", "Target Member", "Take", "Write", "Notify", "Sync on Commit"};
    private String m_columnToolTips[] = new String[]{"Enable/Disable Transmission",
            "Where a source member will be transmit operations",
            "Take operation",
            "Write operation",
            "Notify operation",
            "Sync on commit"};
    /**
     * Stays null until the first paint and marks whether column widths have been set.
     */
    private Font m_columnFont;

    private static Logger _logger = Logger.getLogger("com.mileren.ui.cluster.view");

    public MemberTransmissionPanel(GroupInfo ownerGroup) {
        m_ownerGroup = ownerGroup;
        // With a null group, as GroupPanel passes, the member list stays null until
        // init(GroupInfo) is called.
        if (m_ownerGroup != null)
            m_membersInfo = m_ownerGroup.groupMembers;
        try {
            init();

            if (m_ownerGroup != null)
                init(m_ownerGroup);
        } catch (Exception ex) {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, ex.toString(), ex);
        }
    }

    public void init(GroupInfo ownerGroup) {
        m_ownerGroup = ownerGroup;
        // A null group replaces the owner but keeps the previous member list.
        if (m_ownerGroup != null)
            m_membersInfo = m_ownerGroup.groupMembers;
    }

    public void paint(Graphics g) {
        super.paint(g);

        // Widths are computed once, on the first paint, because font metrics need a Graphics. Each
        // column's preferred width is its header text width, and Target Member gets 30 more
        // pixels; for example, a 70-pixel header becomes 100.
        if (m_columnFont == null) {
            m_columnFont = m_table.getFont();
            m_table.getTableHeader().setFont(m_columnFont);
            FontMetrics fm = g.getFontMetrics(m_columnFont);
            TableColumn col;
            int stringLen;
            for (int i = 0, n = m_table.getColumnCount(); i < n; i++) {
                col = m_table.getColumnModel().getColumn(i);
                stringLen = fm.stringWidth(m_columnLabels[i]);
                if (i == 1)
                    stringLen += 30;

                col.setPreferredWidth(stringLen);
            }
        }
    }

    private void init() throws Exception {
        setLayout(new BorderLayout());

        m_sourceMember.setEditable(false);
        m_sourceMember.setFont(new Font("Arial", Font.BOLD, 12));

        m_transmTableModel = new MemberTransmissionTableModel();
        m_table = new JTable(m_transmTableModel);

        m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_table.setAutoscrolls(true);
        // Stops the table from rebuilding its columns when the model structure changes, so the
        // renderers and tooltips set below are kept.
        m_table.setAutoCreateColumnsFromModel(false);

        m_table.setRowHeight(m_table.getRowHeight() + 2);
        add(m_sourceMember, BorderLayout.NORTH);
        add(new JScrollPane(m_table), BorderLayout.CENTER);

        final JTableHeader header = m_table.getTableHeader();
        ColumnHeaderToolTips tips = new ColumnHeaderToolTips();
        for (int i = 0; i < m_table.getColumnCount(); i++) {
            TableColumn col = m_table.getColumnModel().getColumn(i);
            tips.setToolTip(col, m_columnToolTips[i]);

            // Every column except Target Member is drawn with the checkbox renderer.
            if (i != 1) {
                col.setCellRenderer(new GSCheckBoxCellRenderer());

            } else {
                col.setCellRenderer(new GSRegularCellRenderer());
            }
        }
        // Header tooltips appear as the mouse moves over each column header.
        header.addMouseMotionListener(tips);

        // sorting
        header.addMouseListener(new ColumnSortListener());
    }


    /* Search and return cluster member for specified name.
     * */
    private ClusterMemberInfo getMemberInfo(String memberName) {
        // Linear search by name that returns the first match, or null. It needs the member list to
        // be set.
        for (int i = 0; i < m_membersInfo.length; i++)
            if (m_membersInfo[i].memberName.equals(memberName))
                return m_membersInfo[i];
        return null;
    }

    /*Updates transmission table details based on the information of
     *sourceMemberName member.
     *
     * */
    public void updateTransmTable(String sourceMemberName) {
        ClusterMemberInfo sourcePeerInfo = getMemberInfo(sourceMemberName);
        // When the member is unknown or the group has no replication info, the table and the
        // source label keep their previous contents.
        if (sourcePeerInfo == null || m_ownerGroup.repInfo == null)
            return;

        m_transmTableModel.updateMemberInfo(sourcePeerInfo);
        // Relayout and repaint, because the model was cleared without an event for non-mirror
        // members.
        m_table.validate();
        m_table.repaint();
        m_lastSelectedMemberName = sourceMemberName;
        m_sourceMember.setText("Source member: " + sourceMemberName);
    }

    public void clearTransmDetails() {
        m_transmTableModel.clear();
        m_sourceMember.setText("");
    }

    public void addClusterMember(ClusterMemberInfo clusterMemberInfo) {
        // Copies into an array one longer with the new member last; for example, 3 members become
        // 4. The table is then rebuilt with the new member as source.
        ClusterMemberInfo[] clusterMembersInfo_new = new ClusterMemberInfo[m_membersInfo.length + 1];
        int i = 0;
        for (; i < m_membersInfo.length; i++)
            clusterMembersInfo_new[i] = m_membersInfo[i];
        clusterMembersInfo_new[i] = clusterMemberInfo;

        m_membersInfo = clusterMembersInfo_new;
        updateTransmTable(clusterMemberInfo.memberName);
    }
}
