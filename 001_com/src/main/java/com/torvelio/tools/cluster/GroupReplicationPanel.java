/*
 * Swing panel for one cluster group's replication settings, laid out in three tabs and copied to
 * and from a GroupInfo.ReplicationInfo. The constructor builds the controls, loads defaults with
 * reset, then overlays a given group through init. restoreSettings overwrites only the fields
 * whose value is set, so the defaults must already be in place. saveSettings reads everything back
 * into a new ReplicationInfo. The member list and m_transmissionMatrix are shared state:
 * updateDataForRepMatrix sets the members, the matrix dialog edits them in place, and with a
 * browser the panel is read-only and has no matrix button.
 */
package com.torvelio.tools.cluster;

import com.torvelio.core.cluster.ClusterXML;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The replication settings of a cluster group (GroupInfo.ReplicationInfo): replication mode and
 * policy type, recovery and notify-template options, async, sync and multicast settings, and the
 * button opening the group's transmission matrix. In the cluster viewer (a browser given) it only
 * shows a group's settings.
 */
@SuppressWarnings("serial")
public class GroupReplicationPanel extends JPanel implements ISetPanel
{
	/**
	 * These strings are what saveSettings stores and what reset and restoreSettings select, so a
	 * saved value must match one of them exactly to be shown.
	 */
	private static final String[] REPLICATION_MODES = {"sync", "async", "sync-rec-ack", "async-rec-ack"};
	/**
	 * The index in this array is the stored m_PolicyType (0 full, 1 partial), so the order must
	 * not change.
	 */
	private static final String[] POLICY_TYPES = {"full-replication", "partial-replication"};
	private static final String[] COMMUNICATION_MODES = {"unicast", "multicast"};

	/**
	 * The combos are built from the arrays above and are not editable, so only those strings can
	 * be selected.
	 */
	private final JComboBox replicationModeCombo = new JComboBox(REPLICATION_MODES);
	private final JComboBox policyTypeCombo = new JComboBox(POLICY_TYPES);
	private final JComboBox communicationModeCombo = new JComboBox(COMMUNICATION_MODES);
	private final JCheckBox recoveryCB = new JCheckBox("Recovery");
	private final JCheckBox replicateNotifyTemplatesCB = new JCheckBox("Replicate notify templates");
	private final JCheckBox triggerNotifyTemplatesCB = new JCheckBox("Trigger notify templates");
	private final JCheckBox replicateOriginalStateCB = new JCheckBox("Replicate original state");
	private final JCheckBox syncOnCommitCB = new JCheckBox("Sync on commit");
	/**
	 * The text fields hold numbers and addresses as text; nothing in this panel parses or
	 * range-checks them.
	 */
	private final JTextField spaceFinderTimeoutTF = new JTextField(8);
	private final JTextField replFindReportIntervalTF = new JTextField(8);
	private final JTextField redoLogCapacityTF = new JTextField(8);
	private final JTextField recoveryChunkSizeTF = new JTextField(8);
	private final JTextField syncOnCommitTimeoutTF = new JTextField(8);
	private final JTextField replicationChunkSizeTF = new JTextField(8);
	private final JTextField replicationIntervalMillisTF = new JTextField(8);
	private final JTextField replicationIntervalOpersTF = new JTextField(8);
	private final JTextField todoQueueTimeoutTF = new JTextField(8);
	private final JTextField minUnicastThreadsTF = new JTextField(8);
	private final JTextField maxUnicastThreadsTF = new JTextField(8);
	private final JTextField ipGroupTF = new JTextField(8);
	private final JTextField portTF = new JTextField(8);
	private final JTextField ttlTF = new JTextField(8);
	private final JTextField minMulticastThreadsTF = new JTextField(8);
	private final JTextField maxMulticastThreadsTF = new JTextField(8);
	private final JButton transmissionMatrixButton = new JButton("Transmission Matrix...");

	/**
	 * Non-null means viewer mode: there is no matrix button, the controls are locked and the
	 * multicast fields are always disabled.
	 */
	private final SpaceBrowser m_browser;
	/**
	 * When set, this is the owner of the transmission matrix dialog.
	 */
	private final NewGroup m_newGroup;
	/** the group's members (ClusterMemberInfo) the transmission matrix is set for */
	private DefaultListModel m_groupMembersModel = new DefaultListModel();
	/**
	 * Saved into m_TransmissionMatrix. It becomes true when the matrix dialog is accepted or the
	 * restored settings say so, and false after reset.
	 */
	private boolean m_transmissionMatrix;

	/**
	 * @param groupInfo group to show, or null
	 * @param browser the space browser when the panel shows a running cluster's group, else null
	 * @param newGroup the group dialog of the cluster wizard, or null
	 */
	public GroupReplicationPanel(GroupInfo groupInfo, SpaceBrowser browser, NewGroup newGroup)
	{
		m_browser = browser;
		m_newGroup = newGroup;
		// jbInit must run before reset, which fills the controls it lays out. reset must run
		// before init so that fields the group leaves unset keep their default text.
		jbInit();
		reset();
		if (groupInfo != null)
			init(groupInfo);
	}

	/**
	 * Builds the three titled boxes as tabs, adds the matrix button only in the wizard, and wires
	 * the button and the communication-mode combo.
	 */
	private void jbInit()
	{
		setLayout(new GridBagLayout());
		JPanel general = new JPanel(new GridBagLayout());
		general.setBorder(BorderFactory.createTitledBorder("General"));
		int row = 0;
		addRow(general, row++, "Replication mode", replicationModeCombo);
		addRow(general, row++, "Policy type", policyTypeCombo);
		addRow(general, row++, "Communication mode", communicationModeCombo);
		addRow(general, row++, "Find timeout (ms)", spaceFinderTimeoutTF);
		addRow(general, row++, "Find report interval (ms)", replFindReportIntervalTF);
		addRow(general, row++, "Redo log capacity", redoLogCapacityTF);
		addRow(general, row++, "Recovery chunk size", recoveryChunkSizeTF);
		addRow(general, row++, null, recoveryCB);
		addRow(general, row++, null, replicateNotifyTemplatesCB);
		addRow(general, row++, null, triggerNotifyTemplatesCB);
		addRow(general, row++, null, replicateOriginalStateCB);

		JPanel async = new JPanel(new GridBagLayout());
		async.setBorder(BorderFactory.createTitledBorder("Async replication"));
		row = 0;
		addRow(async, row++, null, syncOnCommitCB);
		addRow(async, row++, "Sync on commit timeout (ms)", syncOnCommitTimeoutTF);
		addRow(async, row++, "Chunk size", replicationChunkSizeTF);
		addRow(async, row++, "Interval (ms)", replicationIntervalMillisTF);
		addRow(async, row++, "Interval (operations)", replicationIntervalOpersTF);

		JPanel sync = new JPanel(new GridBagLayout());
		sync.setBorder(BorderFactory.createTitledBorder("Sync replication"));
		row = 0;
		addRow(sync, row++, "Todo queue timeout (ms)", todoQueueTimeoutTF);
		addRow(sync, row++, "Unicast min threads", minUnicastThreadsTF);
		addRow(sync, row++, "Unicast max threads", maxUnicastThreadsTF);
		addRow(sync, row++, "Multicast IP group", ipGroupTF);
		addRow(sync, row++, "Multicast port", portTF);
		addRow(sync, row++, "Multicast TTL", ttlTF);
		addRow(sync, row++, "Multicast min threads", minMulticastThreadsTF);
		addRow(sync, row++, "Multicast max threads", maxMulticastThreadsTF);

		Insets insets = new Insets(2, 2, 2, 2);
		// one settings box a tab: side by side they are wider than the cluster wizard's group dialog
		JTabbedPane boxes = new JTabbedPane();
		boxes.add(general, "General");
		boxes.add(async, "Async");
		boxes.add(sync, "Sync");
		add(boxes, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
				GridBagConstraints.BOTH, insets, 0, 0));
		// Only the wizard gets the button; in the viewer it is never added, though its listener
		// below is still attached.
		if (m_browser == null)
			add(transmissionMatrixButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, insets, 0, 0));

		transmissionMatrixButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				showTransmissionMatrix();
			}
		});
		// Switching between unicast and multicast enables or disables the multicast fields at
		// once.
		communicationModeCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				updateMulticastFields();
			}
		});
	}

	/**
	 * Places one control in the given grid row. With a label, the label goes in column 0 and the
	 * control in column 1. Without one, the control starts at column 0 and spans both columns, as
	 * the check boxes do. Only the control grows horizontally.
	 */
	private static void addRow(JPanel panel, int row, String label, Component field)
	{
		Insets insets = new Insets(2, 4, 2, 4);
		if (label != null)
			panel.add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, insets, 0, 0));
		panel.add(field, new GridBagConstraints(label == null ? 0 : 1, row, label == null ? 2 : 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
	}

	/**
	 * The multicast fields are enabled only when all three hold: the panel is enabled, there is no
	 * browser, and the selection is exactly "multicast". For example, in the wizard with "unicast"
	 * selected all five are disabled, while their text is still saved.
	 */
	private void updateMulticastFields()
	{
		boolean multicast = isEnabled() && m_browser == null
				&& "multicast".equals(communicationModeCombo.getSelectedItem());
		ipGroupTF.setEnabled(multicast);
		portTF.setEnabled(multicast);
		ttlTF.setEnabled(multicast);
		minMulticastThreadsTF.setEnabled(multicast);
		maxMulticastThreadsTF.setEnabled(multicast);
	}

	/** Shows the settings of a group (cluster viewer). */
	public void init(GroupInfo groupInfo)
	{
		// With no replication settings the controls go back to defaults, and replication counts as
		// off, so the matrix button is disabled.
		if (groupInfo.repInfo != null)
			restoreSettings(groupInfo.repInfo);
		else
			reset();
		updateDataForRepMatrix(groupInfo.groupMembers, groupInfo.repInfo != null);
		// Viewer mode locks the controls after they are filled; in the wizard, editability is left
		// to setEnabled.
		if (m_browser != null)
			setEditable(false);
	}

	/**
	 * Combos and check boxes are disabled, but text fields are only made non-editable, so their
	 * text stays readable and selectable.
	 */
	private void setEditable(boolean editable)
	{
		Component[] fields = {replicationModeCombo, policyTypeCombo, communicationModeCombo, recoveryCB,
				replicateNotifyTemplatesCB, triggerNotifyTemplatesCB, replicateOriginalStateCB, syncOnCommitCB};
		for (int i = 0; i < fields.length; i++)
			fields[i].setEnabled(editable);
		JTextField[] texts = {spaceFinderTimeoutTF, replFindReportIntervalTF, redoLogCapacityTF, recoveryChunkSizeTF,
				syncOnCommitTimeoutTF, replicationChunkSizeTF, replicationIntervalMillisTF, replicationIntervalOpersTF,
				todoQueueTimeoutTF, minUnicastThreadsTF, maxUnicastThreadsTF, ipGroupTF, portTF, ttlTF,
				minMulticastThreadsTF, maxMulticastThreadsTF};
		for (int i = 0; i < texts.length; i++)
			texts[i].setEditable(editable);
	}

	/**
	 * Sets the group members the transmission matrix is set for; the matrix button is enabled when
	 * replication is on and the group has at least two members.
	 */
	public void updateDataForRepMatrix(DefaultListModel groupMembers, boolean replicationEnabled)
	{
		// A null model is replaced by an empty one, so later size() calls never see null. The
		// given model is kept, not copied, so the matrix dialog edits the caller's members.
		// Example: replication on with two members enables the button, while one member or
		// replication off disables it.
		m_groupMembersModel = groupMembers != null ? groupMembers : new DefaultListModel();
		transmissionMatrixButton.setEnabled(replicationEnabled && m_groupMembersModel.size() > 1);
	}

	/**
	 * Builds a fresh model from the array and skips null slots. The list is private to the panel,
	 * but the member objects in it are the array's own, so matrix edits reach them.
	 */
	public void updateDataForRepMatrix(ClusterMemberInfo[] groupMembers, boolean replicationEnabled)
	{
		DefaultListModel model = new DefaultListModel();
		if (groupMembers != null)
			for (int i = 0; i < groupMembers.length; i++)
				if (groupMembers[i] != null)
					model.addElement(groupMembers[i]);
		updateDataForRepMatrix(model, replicationEnabled);
	}

	private void showTransmissionMatrix()
	{
		// The dialog gets the current, possibly unsaved, mode and check-box choices, so the matrix
		// reflects what is on screen.
		String replicationMode = (String) replicationModeCombo.getSelectedItem();
		String communicationMode = (String) communicationModeCombo.getSelectedItem();
		// The owner is the wizard's group dialog when given, else the window holding this panel. A
		// window that is neither a JDialog nor a JFrame, or no window at all, gives a null frame
		// owner.
		Component owner = m_newGroup != null ? (Component) m_newGroup : SwingUtilities.getWindowAncestor(this);
		TransmissionMatrixDlg dlg;
		if (owner instanceof JDialog)
			dlg = new TransmissionMatrixDlg((JDialog) owner, "Transmission Matrix", true, m_groupMembersModel,
					syncOnCommitCB.isSelected(), replicationMode, communicationMode, recoveryCB.isSelected());
		else
			dlg = new TransmissionMatrixDlg(owner instanceof JFrame ? (JFrame) owner : null, "Transmission Matrix",
					true, m_groupMembersModel, syncOnCommitCB.isSelected(), replicationMode, communicationMode,
					recoveryCB.isSelected());
		// The dialog is modal, so this call returns only after it closes, and the result read
		// below is final.
		dlg.setVisible(true);

		// Getting back the very model passed in is taken as acceptance and marks the matrix as
		// set. Any other non-null model holds backups to restore, and null changes nothing.
		DefaultListModel result = dlg.getGroupListModel();
		if (result == m_groupMembersModel)
			m_transmissionMatrix = true;
		else if (result != null)
		{
			// cancelled: the members get back their settings from before the dialog
			for (int i = 0; i < result.size() && i < m_groupMembersModel.size(); i++)
			{
				// Members are paired with backups by index, and the loop stops at the shorter
				// list; for example, three backups and two members restore only the first two
				// members.
				ClusterMemberInfo backup = (ClusterMemberInfo) result.get(i);
				ClusterMemberInfo member = (ClusterMemberInfo) m_groupMembersModel.get(i);
				member.createClusterMemberAttributes(backup.m_replTransmissionPolicies, backup.m_replFilters,
						backup.m_replRecovery);
			}
		}
	}

	/**
	 * Overrides JPanel.setEnabled to pass the state on to the controls. In the viewer the controls
	 * stay locked whatever the state. The matrix button follows the state and the member count,
	 * and the multicast fields are recomputed because they depend on isEnabled.
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		if (m_browser == null)
			setEditable(enabled);
		transmissionMatrixButton.setEnabled(enabled && m_groupMembersModel.size() > 1);
		updateMulticastFields();
	}

	/**
	 * Sets the defaults for a new group: async, full replication, unicast, with recovery and
	 * notify-template replication on. Some defaults come from ClusterXML constants and the rest
	 * are written here. It does not touch the member list or the matrix button.
	 */
	public void reset()
	{
		replicationModeCombo.setSelectedItem("async");
		policyTypeCombo.setSelectedIndex(0);
		communicationModeCombo.setSelectedItem("unicast");
		recoveryCB.setSelected(true);
		replicateNotifyTemplatesCB.setSelected(true);
		triggerNotifyTemplatesCB.setSelected(false);
		replicateOriginalStateCB.setSelected(false);
		syncOnCommitCB.setSelected(false);
		spaceFinderTimeoutTF.setText("5000");
		replFindReportIntervalTF.setText(ClusterXML.REPL_FIND_REPORT_INTERVAL_DEFAULT_VALUE);
		redoLogCapacityTF.setText(ClusterXML.REPL_REDO_LOG_CAPACITY_DEFAULT_VALUE);
		recoveryChunkSizeTF.setText(ClusterXML.RECOVERY_CHUNK_SIZE_DEFAULT_VALUE);
		syncOnCommitTimeoutTF.setText("300000");
		replicationChunkSizeTF.setText("500");
		replicationIntervalMillisTF.setText("3000");
		replicationIntervalOpersTF.setText("500");
		todoQueueTimeoutTF.setText("1500");
		minUnicastThreadsTF.setText("4");
		maxUnicastThreadsTF.setText("16");
		ipGroupTF.setText("224.0.1.85");
		portTF.setText("28672");
		ttlTF.setText(ClusterXML.TTL_DEFAULT_VALUE);
		minMulticastThreadsTF.setText("4");
		maxMulticastThreadsTF.setText("16");
		// A reset group has no transmission matrix until the dialog is accepted again.
		m_transmissionMatrix = false;
		updateMulticastFields();
	}

	public void restoreSettings(Object settings)
	{
		// Throws ClassCastException for anything other than a ReplicationInfo.
		GroupInfo.ReplicationInfo info = (GroupInfo.ReplicationInfo) settings;
		// A non-null mode that is not in REPLICATION_MODES leaves the previous selection, because
		// a non-editable JComboBox rejects items missing from its model.
		replicationModeCombo.setSelectedItem(info.m_ReplicationMode);
		// Any value other than 1 maps to full replication; for example, 0 and an unexpected 2 both
		// select index 0.
		policyTypeCombo.setSelectedIndex(info.m_PolicyType == 1 ? 1 : 0);
		// Null means unicast; other text is lower-cased, so "MULTICAST" selects "multicast".
		communicationModeCombo.setSelectedItem(info.m_CommunicationMode == null ? "unicast"
				: info.m_CommunicationMode.toLowerCase());
		recoveryCB.setSelected(info.m_MemoryRecovery);
		replicateNotifyTemplatesCB.setSelected(info.m_ReplicateNotifyTemplates);
		triggerNotifyTemplatesCB.setSelected(info.m_TriggerNotifyTemplates);
		replicateOriginalStateCB.setSelected(info.m_ReplicateOriginalState);
		syncOnCommitCB.setSelected(info.m_SyncOnCommit);
		setText(spaceFinderTimeoutTF, info.m_SpaceFinderTimeout);
		setText(replFindReportIntervalTF, info.m_ReplFindReportInterval);
		setText(redoLogCapacityTF, info.m_RedoLogCapacity);
		setText(recoveryChunkSizeTF, info.m_RecoveryChunkSize);
		setText(syncOnCommitTimeoutTF, info.m_SyncOnCommitTimeOut);
		setText(replicationChunkSizeTF, info.m_ReplicationChunkSize);
		setText(replicationIntervalMillisTF, info.m_ReplicationIntervalMillis);
		setText(replicationIntervalOpersTF, info.m_ReplicationIntervalOperations);
		setText(todoQueueTimeoutTF, info.m_TodoQueueTimeout);
		setText(minUnicastThreadsTF, info.m_MinUnicastWorkingThreads);
		setText(maxUnicastThreadsTF, info.m_MaxUnicastWorkingThreads);
		setText(ipGroupTF, info.m_IpGroup);
		setText(portTF, info.m_Port);
		setText(ttlTF, info.m_TTL);
		setText(minMulticastThreadsTF, info.m_MinMulticastWorkingThreads);
		setText(maxMulticastThreadsTF, info.m_MaxMulticastWorkingThreads);
		m_transmissionMatrix = info.m_TransmissionMatrix;
		// Recomputed so the multicast fields match the restored mode and the panel's state.
		updateMulticastFields();
	}

	/** keeps the field's default when the value is not set */
	private static void setText(JTextField field, String value)
	{
		// The literal text "null" is treated like null; in both cases the field keeps its current
		// text.
		if (value != null && !value.equals("null"))
			field.setText(value);
	}

	/**
	 * Builds a new ReplicationInfo from the controls on every call, whether or not anything
	 * changed.
	 */
	public Object saveSettings()
	{
		GroupInfo.ReplicationInfo info = new GroupInfo.ReplicationInfo();
		info.m_ReplicationMode = (String) replicationModeCombo.getSelectedItem();
		// The combo index is the stored type: 0 full, 1 partial, matching the order of
		// POLICY_TYPES.
		info.m_PolicyType = policyTypeCombo.getSelectedIndex();
		info.m_CommunicationMode = (String) communicationModeCombo.getSelectedItem();
		info.m_MemoryRecovery = recoveryCB.isSelected();
		info.m_ReplicateNotifyTemplates = replicateNotifyTemplatesCB.isSelected();
		info.m_TriggerNotifyTemplates = triggerNotifyTemplatesCB.isSelected();
		info.m_ReplicateOriginalState = replicateOriginalStateCB.isSelected();
		info.m_SyncOnCommit = syncOnCommitCB.isSelected();
		// Text values are trimmed but not validated, so an empty field is saved as an empty
		// string, not null, and restoreSettings later puts that empty text back.
		info.m_SpaceFinderTimeout = spaceFinderTimeoutTF.getText().trim();
		info.m_ReplFindReportInterval = replFindReportIntervalTF.getText().trim();
		info.m_RedoLogCapacity = redoLogCapacityTF.getText().trim();
		info.m_RecoveryChunkSize = recoveryChunkSizeTF.getText().trim();
		info.m_SyncOnCommitTimeOut = syncOnCommitTimeoutTF.getText().trim();
		info.m_ReplicationChunkSize = replicationChunkSizeTF.getText().trim();
		info.m_ReplicationIntervalMillis = replicationIntervalMillisTF.getText().trim();
		info.m_ReplicationIntervalOperations = replicationIntervalOpersTF.getText().trim();
		info.m_TodoQueueTimeout = todoQueueTimeoutTF.getText().trim();
		info.m_MinUnicastWorkingThreads = minUnicastThreadsTF.getText().trim();
		info.m_MaxUnicastWorkingThreads = maxUnicastThreadsTF.getText().trim();
		info.m_IpGroup = ipGroupTF.getText().trim();
		info.m_Port = portTF.getText().trim();
		info.m_TTL = ttlTF.getText().trim();
		info.m_MinMulticastWorkingThreads = minMulticastThreadsTF.getText().trim();
		info.m_MaxMulticastWorkingThreads = maxMulticastThreadsTF.getText().trim();
		info.m_TransmissionMatrix = m_transmissionMatrix;
		return info;
	}
}
