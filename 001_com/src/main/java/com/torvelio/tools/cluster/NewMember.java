/*
 * Shows a modal dialog for defining or editing one cluster member: a name in "container:space"
 * form, a protocol plus URL, and optional name/value parameters. The owning CreateMembers dialog
 * opens it with showDialog for a new member or showEditData for an existing one. setLiveMembers
 * can fill the name and URL combos with index-aligned suggestions, which ComboBoxActionListener
 * keeps in step. The Create/Update button runs createMember, which checks the input, parses the
 * URL with SpaceFinder, hands the result back through setMemberInfo and then disposes the dialog.
 * setParams adds rows to paramModel, and paramColNames restores its headers whenever the table is
 * reset.
 */
package com.torvelio.tools.cluster;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.kernel.JSpaceUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

/**
 * 
 * This class represents the dialog used to add a new member to the cluster or group
 *  
 *
 */

public class NewMember extends JDialog
	implements ISetParam {
	private final JPanel descPanel =
		new JPanel();

	public JPanel mainPanel =
		new JPanel();

	public JTextPane descArea = new JTextPane();
	public JPanel topPanel = new JPanel(), optionPanel = new JPanel();

	public JPanel logoPanel = new JPanel(),
		mainButtonPanel = new JPanel(),
		buttonPanel = new JPanel();

	public JPanel resetPanel = new JPanel(),
		advPanel = new JPanel(),
		memPanel = new JPanel();

	public JPanel paramButtonPanel = new JPanel();

	public JLabel memNameLabel = new JLabel(), memUrlLabel = new JLabel();
	public JLabel paramLabel = new JLabel();

	public JButton advButton = new JButton(),
		addButton = new JButton(),
		removeButton = new JButton(),
		resetButton = new JButton();

	public JButton createButton = new JButton(), cancelButton = new JButton();

	/**
	 * Item 0 is RMI and item 1 is JINI; showEditData selects by these indices, and createMember
	 * and openAdvURLSet put the selected item in front of the URL text.
	 */
	public JComboBox protocolComboB = new JComboBox();
	/**
	 * Holds the parameter rows, with a name column and a value column; its data vector is what
	 * createMember passes to setMemberInfo.
	 */
	public DefaultTableModel paramModel = new DefaultTableModel();
	public JTable paramTable = new JTable(paramModel);

	public ImageIcon moreIcon, lessIcon;
	public CreateMembers m_createMemberDialog;
	public AdvUrlSet advUrlSet;
	public SetParamDialog setParamDialog;
	public String moreButtonName, lessButtonName;
	/**
	 * Column names passed again whenever setDataVector replaces the rows, so the table keeps its
	 * two headers.
	 */
	public Vector paramColNames =
		new Vector();
	/**
	 * Protocol prefixes of 6 and 7 characters; showEditData strips exactly that many characters
	 * from the front of a full member URL.
	 */
	public final static String RMI = "rmi://",
		JINI = "jini://";
	private final JButton optButton = new JButton();
	/**
	 * Both combos are editable; setLiveMembers fills them so that item i of memCombo matches item
	 * i of urlCombo.
	 */
	public final JComboBox memCombo = new JComboBox(), urlCombo = new JComboBox();
	/**
	 * Kept as a field so setLiveMembers can detach it while adding items and attach it again
	 * afterward.
	 */
	public ComboBoxActionListener m_comboBoxListener;

	/** Keeps the URL combo selection in step with the member combo selection. */
	static class ComboBoxActionListener implements ItemListener {
		public JComboBox memCB, urlCB;

		public ComboBoxActionListener(JComboBox memCB, JComboBox urlCB) {
			this.memCB = memCB;
			this.urlCB = urlCB;
		}

		public void itemStateChanged(
			ItemEvent e) {
			// A typed name that matches no item gives index -1, which clears the URL selection;
			// otherwise the URL at the same position is selected, so this relies on both combos
			// staying index-aligned.
			int index = memCB.getSelectedIndex();
			urlCB.setSelectedIndex(index);
		}

	}
	private final JPanel memberUrlPanel = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final GridBagLayout gridBagLayout1 = new GridBagLayout();

	/**
	 * The dialog is created modal over the owner's m_newCluster window, so show() blocks until it
	 * is disposed; both helper dialogs exist before jbInit runs, and the width is widened by 100
	 * pixels after jbInit's pack.
	 */
	public NewMember(CreateMembers mem) {
		super(mem.m_newCluster, true);
		m_createMemberDialog = mem;
		setParamDialog = new SetParamDialog(this);
		setParamDialog.setParamName("weight");
		setParamDialog.setParamName("priority");
		advUrlSet =
			new AdvUrlSet(
				this);
		jbInit();
		setSize(getSize().width + 100, getSize().height);
	}

	/**
	 * Builds the widget tree, reads its texts from ResourcesInfo.newMember, wires the button
	 * listeners and packs; advPanel is built here but is attached to optionPanel only by
	 * showAdvancePanel.
	 */
	public void jbInit() {
		moreIcon = new ImageIcon(getClass().getResource("/image/cluster-wizard/moreDetails.gif"));
		lessIcon = new ImageIcon(getClass().getResource("/image/cluster-wizard/lessDetails.gif"));

		JLabel imgLabel =
			new JLabel(
				new ImageIcon(getClass().getResource("/image/cluster-wizard/NewMember.gif")));
		m_comboBoxListener = new ComboBoxActionListener(memCombo, urlCombo);
		memCombo.addItemListener(m_comboBoxListener);
		setTitle("Examplesoft Cluster Wizard");

		descArea.setForeground(new Color(102, 102, 153));
		descArea.setFont(new Font("Serif", 0, 14));
		descArea.setBackground(UIManager.getColor("Button.background"));
		descArea.setEnabled(false);
		descArea.setEditable(false);
		advButton.setIcon(moreIcon);
		protocolComboB.addItem(RMI);
		protocolComboB.addItem(JINI);
		protocolComboB.setRequestFocusEnabled(false);
		advButton.setRequestFocusEnabled(false);
		getContentPane().setLayout(new BorderLayout());
		descPanel.setLayout(new VerticalFlowLayout());
		memPanel.setLayout(gridBagLayout1);
		mainPanel.setLayout(new BorderLayout());
		topPanel.setLayout(new BorderLayout());
		optionPanel.setLayout(new BorderLayout());
		logoPanel.setLayout(new BoxLayout2());
		createButton.setRequestFocusEnabled(false);
		cancelButton.setRequestFocusEnabled(false);
		mainButtonPanel.setLayout(new BorderLayout());
		descPanel.setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142)),
				BorderFactory.createEmptyBorder(0, 0, 0, 2)));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		topPanel.setBorder(BorderFactory.createEmptyBorder(4, 2, 10, 2));
		logoPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 7));
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		imgLabel.setBorder(BorderFactory.createLoweredBevelBorder());
		addButton.setRequestFocusEnabled(false);
		removeButton.setRequestFocusEnabled(false);
		advPanel.setLayout(new BorderLayout());
		paramLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
		resetButton.setRequestFocusEnabled(false);
		optButton.setRequestFocusEnabled(false);
		optButton.setText("...");
		urlCombo.setEditable(true);
		memCombo.setEditable(true);
		memberUrlPanel.setLayout(borderLayout1);
		advButtonPanel.setLayout(borderLayout2);
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		mainPanel.add(topPanel, BorderLayout.NORTH);
		topPanel.add(logoPanel, BorderLayout.WEST);
		logoPanel.add(imgLabel, null);
		topPanel.add(descPanel, BorderLayout.CENTER);
		descPanel.add(descArea, null);

		// A null constraint in a BorderLayout places the scroll pane in the center, which leaves
		// NORTH for paramLabel and SOUTH for the add and remove buttons.
		advPanel.add(
			new JScrollPane(paramTable)
		, null);

		mainPanel.add(mainButtonPanel, BorderLayout.SOUTH);
		mainButtonPanel.add(buttonPanel, BorderLayout.EAST);
		buttonPanel.add(createButton, null);
		buttonPanel.add(cancelButton, null);
		mainButtonPanel.add(resetPanel, BorderLayout.WEST);
		resetPanel.add(resetButton, null);
		mainPanel.add(optionPanel, BorderLayout.CENTER);

		advPanel.add(paramLabel, BorderLayout.NORTH);
		advPanel.add(paramButtonPanel, BorderLayout.SOUTH);
		paramButtonPanel.add(addButton, null);
		paramButtonPanel.add(removeButton, null);

		optionPanel.add(memPanel, BorderLayout.NORTH);
		// memPanel grid: row 0 holds the name label, the member combo across columns 1 to 2 and
		// the "..." button in column 3; row 1 holds the URL label and the protocol-plus-URL panel
		// across columns 1 to 3; row 2 holds the advanced toggle across columns 2 to 3.
		memPanel.add(
			memUrlLabel,
			new GridBagConstraints(
				0,
				1,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0, 3, 0, 0),
				0,
				0));
		memPanel.add(
			memCombo,
			new GridBagConstraints(
				1,
				0,
				2,
				1,
				1.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 0, 3),
				0,
				0));
		memPanel.add(
			memNameLabel,
			new GridBagConstraints(
				0,
				0,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0, 3, 0, 0),
				0,
				10));
		memPanel.add(
			optButton,
			new GridBagConstraints(
				3,
				0,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0),
				0,
				-1));
		memPanel.add(
			memberUrlPanel,
			new GridBagConstraints(
				1,
				1,
				3,
				1,
				1.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 0, 0),
				0,
				0));
		memberUrlPanel.add(protocolComboB, BorderLayout.WEST);
		memberUrlPanel.add(urlCombo, BorderLayout.CENTER);
		memPanel.add(
			advButtonPanel,
			new GridBagConstraints(
				2,
				2,
				2,
				1,
				1.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(3, 0, 0, 0),
				0,
				0));
		advButtonPanel.add(advButton, BorderLayout.EAST);

		memNameLabel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		memUrlLabel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

		// The resource arrays are read by position, so the NewMember entries must supply at least
		// 4 labels, 7 buttons and 9 tool tips in this order; a shorter list throws
		// ArrayIndexOutOfBoundsException during construction.
		String[] labels = ResourcesInfo.newMember.getLabels();
		optionPanel.setBorder(
			new TitledBorder(BorderFactory.createEtchedBorder(), labels[0]));
		memNameLabel.setText(labels[1]);
		memUrlLabel.setText(labels[2]);
		paramLabel.setText(labels[3]);
		descArea.setText(ResourcesInfo.newMember.getAboutStep());

		String[] buttons = ResourcesInfo.newMember.getButtons();
		moreButtonName = buttons[0];
		lessButtonName = buttons[1];
		addButton.setText(buttons[2]);
		removeButton.setText(buttons[3]);
		resetButton.setText(buttons[4]);
		createButton.setText(buttons[5]);
		cancelButton.setText(buttons[6]);
		advButton.setText(moreButtonName);
		String[] toolTips = ResourcesInfo.newMember.getToolTips();
		memCombo.setToolTipText(toolTips[0]);
		protocolComboB.setToolTipText(toolTips[1]);
		urlCombo.setToolTipText(toolTips[2]);
		advButton.setToolTipText(toolTips[3]);
		paramTable.setToolTipText(toolTips[4]);
		addButton.setToolTipText(toolTips[5]);
		removeButton.setToolTipText(toolTips[6]);
		resetButton.setToolTipText(toolTips[7]);
		optButton.setToolTipText(toolTips[8]);

		paramModel.addColumn(ResourcesInfo.PARAM_NAME);
		paramModel.addColumn(ResourcesInfo.PARAM_VALUE);
		paramColNames.add(ResourcesInfo.PARAM_NAME);
		paramColNames.add(ResourcesInfo.PARAM_VALUE);
		optButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openAdvURLSet();
			}
		});
		this.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				NewMember.this.dispose();
			}
		}
		);
		resetButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearDialog();
			}
		}
		);
		createButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A JButton's action command defaults to its text, so only the text "Create",
				// which clearDialog sets, means a new member; any other text, such as "Update"
				// from showEditData, runs createMember in edit mode.
				createMember(!e.getActionCommand().equals("Create"));
			}
		}
		);
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				NewMember.this.dispose();
			}
		}
		);
		advButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showAdvancePanel();
			}
		}
		);
		addButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Fixes the add dialog's width at 250 pixels while keeping its current height.
				setParamDialog.setSize(250, setParamDialog.getSize().height);
				setParamDialog.showDialog();
			}
		}
		);
		removeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeParams();
			}
		}
		);

		this.pack();
	}

	/**
	 * A row whose name already appears in column 0 is ignored, so the first value given for a name
	 * is kept; a newly added row also re-enables the remove button.
	 */
	public void setParams(
		String name,
		String value) {
		for (int i = 0; i < paramModel.getRowCount(); i++) {
			if (paramModel.getValueAt(i, 0).equals(name))
				return;
		}
		paramModel.addRow(new Object[] { name, value });
		removeButton.setEnabled(true);
	}
	private void removeParams() {
		int[] selected = paramTable.getSelectedRows();
		// remove from the highest index down so earlier removals don't shift later ones
		for (int i = selected.length - 1; i >= 0; i--) {
			paramModel.removeRow(selected[i]);
		}
		paramTable.clearSelection();
		// Once the table is empty, the remove button is disabled until setParams or showEditData
		// adds rows again.
		if (paramTable.getRowCount() <= 0)
			removeButton.setEnabled(false);
	}

	/**
	 * Toggles the parameter panel by checking whether it is currently inside optionPanel: showing
	 * it grows the dialog by 150 pixels in height, and hiding it packs to drop that height, then
	 * restores the width saved beforehand so a user-resized width survives.
	 */
	public void showAdvancePanel() {
		if (!optionPanel.isAncestorOf(advPanel)) {
			setSize(getSize().width, getSize().height + 150);
			advButton.setText(lessButtonName);
			advButton.setIcon(lessIcon);
			optionPanel.add(advPanel, BorderLayout.CENTER);
		} else {
			Dimension d = getSize();
			optionPanel.remove(advPanel);
			advButton.setText(moreButtonName);
			advButton.setIcon(moreIcon);
			pack();
			setSize(d.width, getSize().height);
		}
	}

	private final BorderLayout borderLayout2 = new BorderLayout();
	private final JPanel advButtonPanel = new JPanel();

	/**
	 * Puts the dialog back into create mode: empty name and URL text, the name combo and "..."
	 * button enabled, the "Create" text that the create listener checks, and an empty parameter
	 * table that keeps its two headers.
	 */
	public void clearDialog() {
		memCombo.setSelectedItem("");
		urlCombo.setSelectedItem("");
		createButton.setText("Create");
		removeButton.setEnabled(false);
		memCombo.setEnabled(true);
		optButton.setEnabled(true);
		if (paramModel.getRowCount() > 0)
			paramModel.setDataVector(new Vector(), paramColNames);
	}

	/**
	 * @param url member URL, starting with rmi:// or jini://
	 */
	public void showEditData(
		String name,
		String url,
		Vector paramInfo) {
		// Edit mode disables the name combo and the "..." button; clearDialog enables them again.
		memCombo.setSelectedItem(name);
		memCombo.setEnabled(false);
		optButton.setEnabled(false);

		createButton.setText("Update");
		if (url.startsWith(RMI)) {
			protocolComboB.setSelectedIndex(0);
			urlCombo.setSelectedItem(url.substring(RMI.length(), url.length()));
		} else {
			protocolComboB.setSelectedIndex(1);
			urlCombo.setSelectedItem(url.substring(JINI.length(), url.length()));
		}
		// The parameter panel starts collapsed every time an existing member is shown.
		if (optionPanel.isAncestorOf(advPanel)) {
			optionPanel.remove(advPanel);
			advButton.setText(moreButtonName);
			advButton.setIcon(moreIcon);
			this.pack();
		}
		// A non-null paramInfo becomes the table rows; null gives an empty table with the standard
		// two headers and a disabled remove button.
		if (paramInfo != null) {
			removeButton.setEnabled(true);
			paramModel.setDataVector(paramInfo, paramColNames);
		} else {
			removeButton.setEnabled(false);
			paramModel.setDataVector(
				new Object[][] {},
				new Object[] { ResourcesInfo.PARAM_NAME, ResourcesInfo.PARAM_VALUE });
		}
		JSpaceUtilities.setLocationRelativeTo(this, m_createMemberDialog);
		// Blocks until the dialog is disposed, because the dialog is modal.
		show();
	}

	/**
	 * Fills the member and URL combos; keys are "protocol:container" (e.g. "jini://*:myContainer"),
	 * values are the container's space names.
	 */
	public void setLiveMembers(Hashtable groups) {
		// Detached because adding the first item to an empty combo selects it and fires the
		// listener, which would then try to select a URL index that has not been added yet.
		memCombo.removeItemListener(m_comboBoxListener);
		for (Iterator i = groups.keySet().iterator(); i.hasNext();) {
			String moduleName = (String) i.next();
			// The key is split at its last ':', so the protocol part may hold "jini://*".
			String protocol = moduleName.substring(0, moduleName.lastIndexOf(':'));
			String groupName = moduleName.substring(moduleName.lastIndexOf(':') + 1);
			String[] containerNames = (String[]) groups.get(moduleName);
			// For example, key "jini://*:c" with spaces {"s1"} adds "c:s1" to memCombo and
			// "jini://*/c/s1" to urlCombo, keeping both combos index-aligned.
			for (int j = 0; j < containerNames.length; j++) {
				memCombo.addItem(groupName + ":" + containerNames[j]);
				urlCombo.addItem(
					protocol
						+ "/"
						+ groupName
						+ "/"
						+ containerNames[j]);
			}
		}
		memCombo.addItemListener(m_comboBoxListener);
	}

	public void showDialog() {
		// Resets to create mode, collapses the parameter panel if it was open and adds back the
		// extra 100 pixels of width after packing, then places the dialog relative to the
		// CreateMembers dialog and blocks until it closes.
		clearDialog();
		if (optionPanel.isAncestorOf(advPanel)) {
			optionPanel.remove(advPanel);
			advButton.setText(moreButtonName);
			advButton.setIcon(moreIcon);
			this.pack();
			setSize(getSize().width + 100, getSize().height);
		}
		JSpaceUtilities.setLocationRelativeTo(this, m_createMemberDialog);
		show();
	}

	public void createMember(boolean editmode) {
		// Reads the combo editors rather than the selections, so text typed but not picked from
		// the list is what gets checked.
		Object member = memCombo.getEditor().getItem();
		Object url = urlCombo.getEditor().getItem();
		// The checks run in order, and each failure shows a message and returns with the dialog
		// still open; for example, the name "myspace" is rejected here because it has no ':'.
		if (member == null || ((String) member).trim().length() <= 0
			|| (((String) member).indexOf(':') == -1)){
			JOptionPane.showMessageDialog(
				this,
				"A member name should be [container-name:space-name]",
				"Member wrong defined",
				JOptionPane.ERROR_MESSAGE,
				ResourcesInfo.WARNING_ICON);
			return;
		}
		if (url == null || ((String) url).trim().length() <= 0) {
			JOptionPane.showMessageDialog(
				this,
				"Member URL not defined.",
				"Missing URL",
				JOptionPane.ERROR_MESSAGE,
				ResourcesInfo.WARNING_ICON);

			return;
		}
		try {
			String m_memberURL =
				(String) protocolComboB.getSelectedItem() + (String) url;
			SpaceURL spaceInfo = SpaceFinder.verifyURL(m_memberURL);
			// The parsed URL must name a space, and neither the container nor the space may be
			// "*", so a wildcard lookup URL cannot become a member.
			if (spaceInfo.getSpaceName() == null
				|| spaceInfo.getContainerName().equals("*")
				|| spaceInfo.getSpaceName().equals("*")) {
				JOptionPane.showMessageDialog(
					this,
					"Wrong Member URL. Use: protocol://<host>:<port>/<container name>/<space name>",
					"Wrong URL",
					JOptionPane.ERROR_MESSAGE,
					ResourcesInfo.WARNING_ICON);
				return;
			}
			m_createMemberDialog.setMemberInfo(
				editmode,
				(String) member,
				spaceInfo,
				paramModel.getDataVector());
			// Disposed only after setMemberInfo returns normally, so any error leaves the user's
			// input in place.
			dispose();
		} catch (ListItemAlreadyExistsException iaae) {
			JOptionPane.showMessageDialog(
				this,
				iaae.getMessage(),
				"Creation Error",
				JOptionPane.ERROR_MESSAGE,
				ResourcesInfo.WARNING_ICON);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(
				this,
				"Wrong Member URL. Use: protocol://<host>:<port>/<container name>/<space name>",
				"Wrong URL",
				JOptionPane.ERROR_MESSAGE,
				ResourcesInfo.WARNING_ICON);

		}

	}

	/**
	 * Pre-fills the advanced URL dialog with the host, container and space parsed from the current
	 * protocol and URL text; if anything in the parsing throws, the dialog opens with three empty
	 * fields instead, and it is shown in both cases.
	 */
	private void openAdvURLSet() {
		try {
			String locator =
				(String) protocolComboB.getSelectedItem()
					+ (String) urlCombo.getEditor().getItem();
			SpaceURL url = SpaceFinder.verifyURL(locator);
			String host = url.getHost();
			String groupName = url.getContainerName();
			String jspaceName = url.getSpaceName();
			// strip a trailing ":10098" port from the host
			if (host.indexOf("10098") != -1)
				host = host.substring(0, host.indexOf("10098") - 1);
			advUrlSet.setParams(host, groupName, jspaceName);
		} catch (Exception ex) {
			advUrlSet.setParams("", "", "");
		}
		advUrlSet.show();
	}

}
