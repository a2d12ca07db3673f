/*
 * A Swing panel that lists, for one space, each class name with its entry count taken from the
 * admin's runtime info, with a class properties panel below the table for the selected row.
 * refresh() fetches SpaceRuntimeInfo and reconciles the table in place: it updates changed counts,
 * removes rows for classes that are gone and appends new classes. Selecting a row enables the
 * Query, Delete and Clean controls and passes the class name and admin to ClassPropertiesPanel.
 * Query, delete and clean act through the SpaceBrowser's currently selected space node. refresh()
 * reads the admin stored by setSpaceAdmin, so that call comes first.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.DropClassException;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.cluster.view.ColumnSortListener;
import com.torvelio.tools.spacebrowser.utils.RefreshPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import net.jini.core.lookup.ServiceID;
import net.jini.space.InternalSpaceException;

public class SpaceRuntimePanel extends JPanel implements IRefreshable {
	private SpaceRuntimeInfo runtime;

	private JPanel runtimePanel = new JPanel();

	private Border border1;

	private TitledBorder titledBorder1;

	private BorderLayout borderLayout1 = new BorderLayout();

	private BorderLayout borderLayout2 = new BorderLayout();

	private JSplitPane tableSplitPane;

	private ClassPropertiesPanel classPropertiesPanel;

	private SpaceBrowser m_spaceBrowser;

	private IRemoteJSpaceAdmin spaceAdmin;

	private ServiceID _spaceID;

	private static final String DIALOG_RUNTIME_COLUMN = "dialog.runtime.columnname";

	private JButton queryButton;

	private JButton deleteButton;

	private JButton cleanButton;

	private JButton statisticsButton = new JButton("Statistics");

	private JPanel tablePanel;

	private JPanel tableControlPanel;

	/**
	 * Maps each TableButton to its query string; the mouse listener looks the string up by the
	 * event source.
	 */
	private Hashtable querys = new Hashtable();

	/**
	 * Static, so one counter is shared by every TableButton of every panel instance; it counts
	 * mouse releases until the next one triggers the query.
	 */
	public static int clickCount = 0;

	private JPopupMenu rightMenu;

	private JMenuItem deleteMenu;

	private JMenuItem clearMenu;

	private JMenuItem queryMenu;

	/**
	 * Column headers loaded from the resource key; used when the model is built and again whenever
	 * clearRuntimeDialog empties the rows.
	 */
	private String[] resColumn;

	private JTable table;

	private RuntimeTableModel model;

	/**
	 * When false, the query button and menu item stay disabled, because setControlEnabled never
	 * touches the query button in that case.
	 */
	private boolean isQueryExecutionEnabled;

	private RefreshPanel refreshPanel;

	private static final Logger _logger = Logger
			.getLogger("com.mileren.ui.spacebrowser");

	class RuntimeTableModel extends DefaultTableModel {

		public RuntimeTableModel() {
			super();
		}

		public boolean isCellEditable(int row, int col) {
			return false;
		}
	}

	// TableButton associates a query string with a button
	class TableButton extends JButton {
		/**
		 * Each button registers "select uid,* from <className>" in querys under itself.
		 */
		public TableButton(String name, String className) {
			super(name);
			querys.put(this, "select uid,* from " + className);
			addMouseListener(new MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					// The first release only increments clickCount (0 to 1); the second sees 1,
					// resets it to 0, moves the tree selection one row below the first selected
					// row and opens the query panel with this button's query.
					if (clickCount > 0) {
						clickCount = 0;
						m_spaceBrowser.conTree
								.setSelectionRow(m_spaceBrowser.conTree
										.getSelectionRows()[0] + 1);
						m_spaceBrowser.showQueryPanel((String) querys.get(e
								.getSource()), m_spaceBrowser
								.getSelectedSpaceNode());
					} else {
						clickCount++;
					}
				}
			});
		}
	}

	public SpaceRuntimePanel(SpaceBrowser spaceBrowser,
			boolean isQueryExecutionEnabled) {
		this.isQueryExecutionEnabled = isQueryExecutionEnabled;

		rightMenu = new JPopupMenu();
		deleteMenu = new JMenuItem("Delete");
		clearMenu = new JMenuItem("Clean");
		queryMenu = new JMenuItem("Query");
		rightMenu.add(deleteMenu);
		rightMenu.add(clearMenu);
		rightMenu.add(queryMenu);
		queryMenu.setEnabled(isQueryExecutionEnabled);
		m_spaceBrowser = spaceBrowser;

		model = new RuntimeTableModel();
		table = new JTable(model);

		tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout());

		queryButton = new JButton("Query");
		deleteButton = new JButton("Delete");
		cleanButton = new JButton("Clean");

		// Delete and Clean start disabled and are enabled only when a table row is selected.
		setControlEnabled(false);
		refreshPanel = new RefreshPanel(this, false);

		// Re-enables the query button that setControlEnabled(false) just disabled, so it starts
		// enabled whenever query execution is allowed.
		queryButton.setEnabled(isQueryExecutionEnabled);
		resColumn = SpaceBrowser.getResources(DIALOG_RUNTIME_COLUMN);
		border1 = BorderFactory.createEtchedBorder(Color.white, new Color(142,
				142, 142));
		table.setAutoscrolls(true);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		table.getTableHeader().addMouseListener(new ColumnSortListener());
		titledBorder1 = new TitledBorder(border1, "Classes List");
		setLayout(borderLayout2);

		runtimePanel.setLayout(borderLayout1);
		runtimePanel.setBorder(titledBorder1);
		this.add(runtimePanel, BorderLayout.CENTER);

		// class properties
		classPropertiesPanel = new ClassPropertiesPanel();
		classPropertiesPanel.setPreferredSize(new Dimension(600, 300));

		tableControlPanel = new JPanel();

		queryButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				queryRow();
			}
		});

		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteRow();
			}
		});

		cleanButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cleanRow();
			}
		});

		queryMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				queryRow();
			}
		});

		deleteMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteRow();
			}
		});

		clearMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cleanRow();
			}
		});

		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A right click first selects the row under the pointer, so the popup's actions
				// work on that row rather than the previous selection.
				if (SwingUtilities.isRightMouseButton(e)) {
					int row = table.rowAtPoint(e.getPoint());
					table.setRowSelectionInterval(row, row);
					if (table.getSelectedRow() > -1)
						rightMenu.show(table, e.getX(), e.getY());
				}
			}
		});

		// The query button is added only with a browser, since queryRow goes through
		// m_spaceBrowser.
		if (m_spaceBrowser != null)
			tableControlPanel.add(queryButton);
		tableControlPanel.add(deleteButton);
		tableControlPanel.add(cleanButton);

		tablePanel.add(new JScrollPane(table), BorderLayout.CENTER);
		tablePanel.add(tableControlPanel, BorderLayout.SOUTH);

		// Table on top, class properties below, divider starting 200 pixels down.
		tableSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tablePanel,
				classPropertiesPanel);
		tableSplitPane.setOneTouchExpandable(true);
		tableSplitPane.setDividerLocation(200);

		ListSelectionModel rowSM = table.getSelectionModel();
		setPreferredSize(new Dimension(600, 600));
		rowSM.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Ignore extra messages.
				ListSelectionModel lsm = (ListSelectionModel) e.getSource();
				// Skipping adjusting events means the properties panel is updated once per
				// finished selection change.
				if (e.getValueIsAdjusting())
					return;

				if (!lsm.isSelectionEmpty()) {
					// Controls are enabled only when a browser exists, because every action uses
					// it to reach the space.
					setControlEnabled(m_spaceBrowser != null);
					int selectedRow = lsm.getMinSelectionIndex();

					model.getValueAt(selectedRow, model.getColumnCount() - 1);
					String className = (String) model.getValueAt(selectedRow, 0);
					classPropertiesPanel.setClassName(className);
					classPropertiesPanel.setSpaceAdmin(spaceAdmin);
					// notify requires holding the properties panel's monitor; it wakes a thread
					// waiting on that monitor after the new class name and admin are set.
					synchronized (classPropertiesPanel) {
						classPropertiesPanel.notify();
					}
				}
			}
		});

		runtimePanel.add(refreshPanel, BorderLayout.NORTH);
		runtimePanel.add(tableSplitPane, BorderLayout.CENTER);

		// The columns become the model's headers; clearRuntimeDialog later restores the same
		// headers with no rows.
		for (int i = 0; i < resColumn.length; i++)
			model.addColumn(resColumn[i]);
	}

	/**
	 * Builds a query for the class in column 0 of the selected row, selects this space's Query
	 * operation node in the browser, then opens the query panel for the selected node; any
	 * exception is shown in a dialog.
	 */
	private void queryRow() {
		try {
			int row = table.getSelectedRow();
			Object selectedClassName = model.getValueAt(row, 0);
			String queryString = "select uid,* from " + selectedClassName;
			m_spaceBrowser.selectSpaceOperationNode(_spaceID, "Query");

			m_spaceBrowser.showQueryPanel(queryString, m_spaceBrowser
					.getSelectedSpaceNode());
		} catch (Exception ex) {
			SpaceBrowser.showException("Query", ex);
		}
	}

	/**
	 * Asks for confirmation naming the class and the space; only a Yes answer drops the class, and
	 * any exception is shown in a dialog.
	 */
	private void deleteRow() {
		try {
			int row = table.getSelectedRow();
			String className = model.getValueAt(row, 0).toString();
			String spaceName = m_spaceBrowser.getSelectedSpaceNode().toString();
			IJSpace space = (IJSpace) m_spaceBrowser.getSelectedSpaceNode()
					.proxy();

			String delMessage = "Are you sure you want to delete class "
					+ className + " definition and all its instances from "
					+ "space \"" + spaceName + "\"?";
			int response = JOptionPane.showConfirmDialog(m_spaceBrowser,
					delMessage, "Delete",
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (response == JOptionPane.YES_OPTION) {
				deleteEntriesFromSpace(space, className);
			}
		} catch (Exception ex) {
			SpaceBrowser.showException("Deleting class", ex);
		}
	}// deleteRow

	private void deleteEntriesFromSpace(IJSpace space, String className)
			throws DropClassException, RemoteException {

		// The class is dropped first; if dropClass throws, the table row, properties and controls
		// are left unchanged and deleteRow reports the error.
		space.dropClass(className);
		// Removes the row selected when the action started, then clears the properties and
		// disables the controls because no row is selected any more.
		model.removeRow(table.getSelectedRow());
		classPropertiesPanel.clearClassPropertiesDialog();
		setControlEnabled(false);
		return;
	}// deleteEntriesFromSpace
	
	private void cleanRow() {
		try {
			int row = table.getSelectedRow();
			String className = model.getValueAt(row, 0).toString();
			IJSpace space = (IJSpace) m_spaceBrowser.getSelectedSpaceNode()
					.proxy();
			String spaceName = m_spaceBrowser.getSelectedSpaceNode().toString();

			String delMessage;
			// A clustered proxy gets a three-button dialog. showOptionDialog returns the index of
			// the chosen button: 0 (YES_OPTION) clears through the clustered proxy, 1 (NO_OPTION)
			// clears only the member looked up by spaceName in the proxy's container, and 2
			// (Cancel) or -1 (dialog closed) clears nothing.
			if (space instanceof JSpaceClusteredProxy) // clustered
			{
				delMessage = "All class " + className
						+ " instances will be removed from \"" + spaceName
						+ "\" space.\n" + "Space \"" + spaceName
						+ "\" is clustered."
						+ "Please select operation target:";

				Object[] btnLabel = new Object[] { "All Cluster members",
						"Space \"" + spaceName + "\"", "Cancel" };
				int response = JOptionPane.showOptionDialog(m_spaceBrowser,
						delMessage, "Clean",
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE, null, btnLabel,
						btnLabel[1]);
				switch (response) {
				case JOptionPane.YES_OPTION: {
					clearSpace(space, className);
					break;
				}
				case JOptionPane.NO_OPTION: {
					// clear single space
					clearSpace(((JSpaceClusteredProxy) space).getContainer()
							.getSpace(spaceName, space.isEmbedded()), className);
					break;
				}
				default:
					// do not clear on cancel
				}
			} else // non - clustered
			{
				// A non-clustered space gets a plain Yes/No confirmation.
				delMessage = "Are you sure you want to delete all class "
						+ className + " instances from " + "space \""
						+ spaceName + "\"?";
				int response = JOptionPane.showConfirmDialog(m_spaceBrowser,
						delMessage, "Clean",
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (response == JOptionPane.YES_OPTION) {
					clearSpace(space, className);
				}
			}
		} catch (Exception ex) {
			SpaceBrowser.showException("Cleaning class", ex);
		}
	}// cleanRow

	// shared by clustered space and single space
	private void clearSpace(IJSpace space, String className) throws Exception {
		// The template has the class name and null fields, with no transaction. The table row is
		// kept, unlike after dropClass; the next refresh updates its count.
		space.clear(new ExternalEntry(className, null, null), null); // template, txn
	}// clearSpace

	/**
	 * Query is toggled only when query execution is enabled; the other buttons follow the value.
	 */
	public void setControlEnabled(boolean value) {
		if (isQueryExecutionEnabled)
			queryButton.setEnabled(value);
		deleteButton.setEnabled(value);
		cleanButton.setEnabled(value);
		statisticsButton.setEnabled(value);
	}

	public void stopStatusRuntime() {
		refreshPanel.stopStatusRuntime();
	}

	public void clearRuntimeDialog() {
		// A null data vector empties all rows while keeping the resColumn headers.
		model.setDataVector(null, resColumn);
	}

	/**
	 * A null admin is ignored, leaving the previous admin, space ID and table in place. Otherwise
	 * the table and properties are cleared for the new space and the start button is offered if
	 * refreshing is stopped.
	 */
	public void setSpaceAdmin(IRemoteJSpaceAdmin admin, ServiceID serviceID) {
		if (admin == null)
			return;

		spaceAdmin = admin;
		_spaceID = serviceID;
		clearRuntimeDialog();
		classPropertiesPanel.clearClassPropertiesDialog();
		if (refreshPanel.isStop())
			refreshPanel.setStartButtonEnabled(true);
	}

	public boolean isStop() {
		return refreshPanel.isStop();
	}

	public ImageIcon getStopIcon() {
		return refreshPanel.getStopIcon();
	}

	public void refresh() {
		try {
			long start = 0, end = 0;
			if (_logger.isLoggable(Level.FINEST)) {
				_logger
						.finest(" ------- in refresh() Calling spaceAdmin.getRuntimeInfo() ------");
			}
			if (_logger.isLoggable(Level.FINEST)) {
				start = System.currentTimeMillis();
				_logger.finest("> TIME1:" + start);
			}
			runtime = spaceAdmin.getRuntimeInfo();
			if (_logger.isLoggable(Level.FINEST)) {
				end = System.currentTimeMillis();
				_logger.finest("> TIME2:" + end);
			}
			// When the space reports no classes but rows remain, everything is cleared at once;
			// the loops below then have nothing to do.
			if (runtime.m_NumOFEntries.size() == 0
					&& model.getRowCount() != 0) {
				clearRuntimeDialog();
				classPropertiesPanel.clearClassPropertiesDialog();
			}
			// Parallel to the runtime lists: an entry is set to -1 when its class already has a
			// row, and stays 0 for a class still to be added.
			int[] tmpArr = new int[runtime.m_NumOFEntries.size()];
			if (_logger.isLoggable(Level.FINEST)) {
				end = System.currentTimeMillis();
				_logger.finest("> TIME3:" + end);
			}
			for (int i = 0; i < model.getRowCount(); i++) {
				Object className = model.getValueAt(i, 0);
				int index;
				// update quantity
				if ((index = runtime.m_ClassNames.indexOf(className)) != -1) {
					// mark as processed (have same index as entry)
					tmpArr[index] = -1;
					// Counts are written only when they differ, so unchanged rows fire no model
					// updates.
					if (!runtime.m_NumOFEntries.get(index).equals(
							model.getValueAt(i, 1)))
						model.setValueAt(runtime.m_NumOFEntries.get(index), i,
								1);
				}
				// remove row
				else {
					// Example: rows [A, B, C] with B gone. At i = 1 B is removed, C shifts to
					// index 1, and i-- makes the next pass check index 1 again so C is not
					// skipped.
					model.removeRow(i);
					// the next row has shifted into index i
					i--;
					// If the removed class is the one shown in the properties panel, compared
					// ignoring case, that panel is cleared.
					if (classPropertiesPanel.getClassName().equalsIgnoreCase(
							(String) className)) {
						classPropertiesPanel.clearClassPropertiesDialog();
					}
				}
			}
			if (_logger.isLoggable(Level.FINEST)) {
				end = System.currentTimeMillis();
				_logger.finest("> TIME4:" + end);
			}
			// add rows
			for (int i = 0; i < tmpArr.length; i++) {
				Object numOfEntries = runtime.m_NumOFEntries.get(i);
				if (tmpArr[i] != -1) {
					String className = runtime.m_ClassNames.get(i);
					model.addRow(new Object[] { className, numOfEntries });
				}
			}
			if (_logger.isLoggable(Level.FINEST)) {
				end = System.currentTimeMillis();
				_logger.finest("> TIME5:" + end);
			}
		} catch (UnmarshalException ex) {
			stopStatusRuntime();
			if (m_spaceBrowser != null) {
				m_spaceBrowser.conTree.repaint();
				SpaceBrowser.showException("getting rintime information", ex);
			}
		} catch (RemoteException ex) { // space is dead
			stopStatusRuntime();
			if (m_spaceBrowser != null) {
				m_spaceBrowser.conTree.repaint();
				m_spaceBrowser
						.showStatus("Connection with space lost! Reason: The space maybe was destroyed.");
			}
		} catch (InternalSpaceException ex) {
			stopStatusRuntime();
			if (m_spaceBrowser != null) {
				m_spaceBrowser.showStatus("InternalSpaceError: " + ex.getMessage());
			  	if (_logger.isLoggable(Level.FINE))
			  		_logger.log(Level.FINE, ex.toString(), ex);
			}
		}
		if (_logger.isLoggable(Level.FINEST)) {
			long end = System.currentTimeMillis();
			_logger.finest("> TIME6:" + end);
		}
	}// refresh()

	/**
	 * Always reports not running.
	 */
	public boolean isRunning() {
		return false;
	}

	/**
	 * Empties the table and properties so the next refresh adds every class as a new row, then
	 * shows the start icon in the browser's status bar.
	 */
	public void start() {
		clearRuntimeDialog();
		classPropertiesPanel.clearClassPropertiesDialog();

		if (m_spaceBrowser != null)
			m_spaceBrowser.statusBar.setIcon(refreshPanel.getStartIcon());
	}

	/**
	 * Only switches the status icon; the table keeps its last contents.
	 */
	public void stop() {
		if (m_spaceBrowser != null)
			m_spaceBrowser.statusBar.setIcon(refreshPanel.getStopIcon());
	}
}// end SpaceRuntimePanel
