/*
 * Builds a form with the cluster name, a topology combo filled from the available cluster schemas
 * and a titled sub-panel of member and backup spinners, and exposes a getter and setter for each
 * value. The enabled state of the whole panel and a separate flag for the member sub-panel are
 * combined in updateEnabled, so the counts are editable only when both allow it. reset restores
 * the first topology, the default counts and full editability.
 */
package com.torvelio.tools.cluster;

import com.torvelio.kernel.ResourceLoader;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * First step of the cluster wizard: the cluster name, the cluster topology (one of the cluster
 * schemas, see ResourceLoader.getClusterSchemas) and the number of members and of backups per
 * member the topology generates.
 */
@SuppressWarnings("serial")
public class ClusterTopologiesPanel extends JPanel
{
	private static final int DEFAULT_MEMBERS = 2;
	private static final int DEFAULT_BACKUPS = 0;

	public JLabel labClusterName = new JLabel("Cluster Name");
	public JTextField txtfClusterName = new JTextField(20);

	private final JLabel labTopology = new JLabel("Topology");
	private final JComboBox topologyCombo = new JComboBox();
	private final JPanel membersPanel = new JPanel(new GridBagLayout());
	private final JLabel labMembers = new JLabel("Number of members");
	/**
	 * Members range from 1 to 1000 in steps of 1, starting at 2.
	 */
	private final JSpinner membersSpinner = new JSpinner(new SpinnerNumberModel(DEFAULT_MEMBERS, 1, 1000, 1));
	private final JLabel labBackups = new JLabel("Backups per member");
	/**
	 * Backups range from 0 to 100, starting at 0.
	 */
	private final JSpinner backupsSpinner = new JSpinner(new SpinnerNumberModel(DEFAULT_BACKUPS, 0, 100, 1));
	/**
	 * Kept apart from the panel's own enabled state, so that enabling the panel again does not by
	 * itself unlock the counts.
	 */
	private boolean membersPanelEnabled = true;

	public ClusterTopologiesPanel()
	{
		String[] schemas = ResourceLoader.getClusterSchemas();
		for (int i = 0; i < schemas.length; i++)
			topologyCombo.addItem(schemas[i]);

		setLayout(new GridBagLayout());
		Insets insets = new Insets(3, 4, 3, 4);
		// Labels sit in column 0 without stretching; inputs in column 1 take the extra width
		// (weightx 1.0).
		add(labClusterName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, insets, 0, 0));
		add(txtfClusterName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, insets, 0, 0));
		add(labTopology, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, insets, 0, 0));
		add(topologyCombo, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, insets, 0, 0));

		membersPanel.setBorder(BorderFactory.createTitledBorder("Members"));
		membersPanel.add(labMembers, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, insets, 0, 0));
		membersPanel.add(membersSpinner, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, insets, 0, 0));
		membersPanel.add(labBackups, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, insets, 0, 0));
		membersPanel.add(backupsSpinner, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, insets, 0, 0));
		// The members box spans both columns on row 2.
		add(membersPanel, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, insets, 0, 0));
	}

	public String getClusterName()
	{
		// Surrounding spaces are dropped; a blank field gives an empty string.
		return txtfClusterName.getText().trim();
	}

	/** @return the chosen cluster schema name, or null when there is none */
	public String getSelectedTopology()
	{
		return (String) topologyCombo.getSelectedItem();
	}

	public void setSelectedTopology(String topology)
	{
		if (topology == null)
			return;
		// A name missing from the list is appended first, since a non-editable combo box ignores
		// selecting an item it does not contain.
		boolean known = false;
		for (int i = 0; i < topologyCombo.getItemCount() && !known; i++)
			known = topology.equals(topologyCombo.getItemAt(i));
		if (!known)
			topologyCombo.addItem(topology);
		topologyCombo.setSelectedItem(topology);
	}

	public int getNumOfMembers()
	{
		return ((Number) membersSpinner.getValue()).intValue();
	}

	public void setNumOfMembers(int members)
	{
		// Values below 1 are raised to 1; for example, -3 becomes 1.
		membersSpinner.setValue(Integer.valueOf(Math.max(1, members)));
	}

	public int getNumOfBackups()
	{
		return ((Number) backupsSpinner.getValue()).intValue();
	}

	public void setNumOfBackups(int backups)
	{
		// Negative values become 0.
		backupsSpinner.setValue(Integer.valueOf(Math.max(0, backups)));
	}

	/** The member counts can be changed only when the topology generates the members. */
	public void setEnabledMembersPanel(boolean enabled)
	{
		membersPanelEnabled = enabled;
		updateEnabled();
	}

	public void setEnabled(boolean enabled)
	{
		// JPanel does not pass its enabled state on to child components, so updateEnabled does
		// that here.
		super.setEnabled(enabled);
		updateEnabled();
	}

	private void updateEnabled()
	{
		boolean enabled = isEnabled();
		labTopology.setEnabled(enabled);
		topologyCombo.setEnabled(enabled);
		// Example: with the panel enabled and the members flag false, the topology stays editable
		// while both spinners and their labels are disabled.
		boolean members = enabled && membersPanelEnabled;
		labMembers.setEnabled(members);
		membersSpinner.setEnabled(members);
		labBackups.setEnabled(members);
		backupsSpinner.setEnabled(members);
	}

	/** Back to the defaults: first topology, default counts, member counts editable. */
	public void reset()
	{
		if (topologyCombo.getItemCount() > 0)
			topologyCombo.setSelectedIndex(0);
		membersSpinner.setValue(Integer.valueOf(DEFAULT_MEMBERS));
		backupsSpinner.setValue(Integer.valueOf(DEFAULT_BACKUPS));
		membersPanelEnabled = true;
		setEnabled(true);
	}
}
