/*
 * Builds a Swing editor for a group's fail-over policy: a five-row operations table (Default,
 * Write, Read, Take, Notify) with an enable flag, a policy type and a disable-alternate-group flag
 * per row, one tab per operation holding a backup-members table and a backup-only table, an
 * alternate group selection list, a find timeout field and a fail-back checkbox. restoreSettings
 * fills all of these from a FailOverPolicy, and saveSettings builds a new FailOverPolicy from
 * them. The row index in the operations table, the tab index in m_tabbedPanOperations and the
 * index into m_panOperationPolicyDesc and OPERATIONS all name the same operation, and listeners
 * keep the selected row, the selected tab and the enabled tabs in step. The shared
 * m_allGroupMembers vector feeds the owner combo box, the backup dialog and the Add button rule.
 * The constructor builds the nested panels first, then lays them out in jbInit, and only then
 * calls init, because init restores settings into those components.
 */
package com.torvelio.tools.cluster;

import com.torvelio.core.cluster.FailOverPolicy;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.cluster.view.ColumnSortListener;
import com.torvelio.tools.spacebrowser.WholeNumberField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * This panel represents the Group Fail Over policy definition.
 */
public class GroupFailOverPanel
	extends JPanel
	implements ISetPanel
{
    /*
     * All other group members objects to be used for backup purposes
     */
	public Vector m_allGroupMembers = new Vector();
	
    /* the parent component */
    public JFrame m_parent;

	/**
	 * Groups offered in the alternate group list; init stores them and passes them to
	 * m_panAlternateGroups.setListModels together with the groups already chosen in the stored
	 * fail-over info.
	 */
	public Object[] m_availableAlternateGroups;
	
	// group members and fail over info
	public GroupInfo m_groupInfo;
			
	public JLabel labFailOverFindTimeout;
	public WholeNumberField txtfFailOverFindTimeout;

	public TwoSelectionListPanel m_panAlternateGroups;
	
	/**
	 * Used as both the minimum and the maximum width of the first column in the operations table
	 * and in every backup-only table, so that checkbox column keeps a fixed width.
	 */
	public final int ENABLE_COLUMN_WIDTH 	= 60;
	/**
	 * The row order of the operations table, the tab order of m_tabbedPanOperations and the slot
	 * order of m_panOperationPolicyDesc all follow this array; index 0 is the default operation,
	 * which the operations table listener treats specially.
	 */
	public final String OPERATIONS[] = {"Default","Write","Read","Take","Notify"};
	/**
	 * The index in this array is what saveSettings stores as m_PolicyType and what restoreSettings
	 * uses to pick a label. Index 1 turns on the backup tabs of its operation, and index 2
	 * requires a selected alternate group and forces the Disable Alternate Group flag to false.
	 */
	public final String POLICY_TYPE[] = {	"Fail To Available",
											"Fail To Backup",
											"Immediately Fail To Alternate" };
	/**
	 * Created by a field initializer, so it already exists when the constructor body builds the
	 * alternate group selection filter around it.
	 */
	public OperationsTable m_operationTable = new OperationsTable();
	/**
	 * One sort listener object is attached to the headers of the operations table and of every
	 * backup table.
	 */
	public ColumnSortListener m_columnSortListener = new ColumnSortListener();
	public JTabbedPane 	m_tabbedPanOperations = new JTabbedPane();
	public JTabbedPane 	m_tabbedPaneFO = new JTabbedPane();
	public JPanel 		m_panPolicyDesc 		= new JPanel();
	/**
	 * One dialog serves every BackupCellEditor; each editor registers itself through setCellEditor
	 * right before showing it, so OK always reports to the editor that opened it.
	 */
	public BackupMembersDialog				m_backupMembersDialog;
	/**
	 * One panel per operation, in OPERATIONS order, so the panel for table row i is always slot i.
	 */
	public FailOverPolicyDescriptionPanel[] m_panOperationPolicyDesc;
	/**
	 * Filled from isFailBackEnabled in restoreSettings, written back through setFailBackEnabled in
	 * saveSettings, and cleared by reset.
	 */
	private JCheckBox failBackCheckBox = new JCheckBox("Fail-back");
    
	/**
	 * Shared by the outer class and all nested classes to record exceptions caught while building
	 * components.
	 */
	private static Logger _logger=Logger.getLogger("com.mileren.ui.cluster.view");
	
	/**
	 * Modal dialog where the user moves group members between an available list and a selected
	 * list; OK hands the selected list to the registered BackupCellEditor through setResult and
	 * closes.
	 */
	private static class BackupMembersDialog extends JDialog
	{
		public JPanel 		panCenter = new JPanel();
		public JButton 	butOK 	  = new JButton("OK");
		public JButton 	butCancel = new JButton("Cancel");
		public FailOverPolicyDescriptionPanel.BackupMembersPanel.BackupCellEditor cellEditor;
		public TwoSelectionListPanel panSelectBackup;

		public BackupMembersDialog(JFrame parent)
		{
			// Being modal makes show() in BackupCellEditor block until OK or Cancel disposes the
			// dialog, so the result is set before that editor calls fireEditingStopped.
			super(parent, true);
			
			try
			{
				panSelectBackup = new TwoSelectionListPanel(true, null);
				butOK.setMnemonic(KeyEvent.VK_O);
				butOK.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// saveSettings of the two-list panel is cast to Vector here; cellEditor
						// must already be set, which the backup button handler does before it
						// shows the dialog.
						cellEditor.setResult((Vector)panSelectBackup.saveSettings());
						dispose();
					}
				});
				
				butCancel.setMnemonic(KeyEvent.VK_C);
				butCancel.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// Cancel sets no result, so the editor keeps the vector it read from the
						// cell when its button was pressed, and the cell ends with the same
						// backups.
						dispose();
					}
				});
				
				JPanel panSouth = new JPanel();
				panSouth.add(butOK, null);
				panSouth.add(butCancel, null);
				
				JPanel content = (JPanel)getContentPane();
				content.setLayout(new BorderLayout());

				content.add(panSelectBackup, BorderLayout.CENTER);
				content.add(panSouth, BorderLayout.SOUTH);
				
				setSize(400, 250);
				JSpaceUtilities.setLocationRelativeTo(this, parent);
			}
			catch (Exception ex)
			{
				if (_logger.isLoggable(Level.SEVERE))
				    _logger.log(Level.SEVERE, ex.toString(),ex);
			}
		}

		public void setCellEditor(FailOverPolicyDescriptionPanel.BackupMembersPanel.BackupCellEditor cellEditor)
		{
			this.cellEditor = cellEditor;
		}

		public void setListModels(Vector availableItems, Vector selectedItems)
		{
			panSelectBackup.setListModels(availableItems, selectedItems, null);
		}
		
		public void reset()
		{
			panSelectBackup.reset();
			// The OK button starts disabled after a reset.
			butOK.setEnabled(false);
		}
	}
	
	/**
	 * Per-operation panel with a Backup Members tab, which maps each owner member to the members
	 * that back it up, and a Backup Only tab, which lists members that appear only as backups,
	 * each with an Enabled checkbox. The backup-only rows are derived from the backup members
	 * table and rebuilt whenever its backup column changes.
	 */
	private class FailOverPolicyDescriptionPanel
		extends JPanel
		implements ISetPanel
	{
		/**
		 * Pixels added to the default row height of both backup tables.
		 */
		private static final int ADD_ROW_HEIGHT = 4; 
		
		public String mi_operationName;
		public JTabbedPane 		mi_tabbedPaneBackups   = new JTabbedPane();
		/**
		 * Must be created before mi_backupMembersPanel: that panel's constructor calls its own
		 * reset, which resets this panel.
		 */
		public BackupOnlyPanel 	mi_backupOnlyPanel 	   = new BackupOnlyPanel(this);
		public BackupMembersPanel 	mi_backupMembersPanel  = new BackupMembersPanel(this);
		
		/**
		 * Backup Only Panel.
		 */
		private class BackupOnlyPanel
			extends JPanel
			implements ISetPanel
		{
			/**
			 * Column 0 holds a Boolean checkbox value and column 1 holds a member name; rows are
			 * added unchecked.
			 */
			public CustomTableModel tableModel = new CustomTableModel();
			public JTable table = new JTable(tableModel); 
			public JPanel  	panTable = new JPanel();

			
			/**
			 * Customized table model.
			 */
			class CustomTableModel extends DefaultTableModel
			{
				// colum names
				public final String COLUMN_LABELS[] = { "Enabled", "Member Name" };

				public CustomTableModel()
				{
					for (int i = 0; i < COLUMN_LABELS.length; i++)
						addColumn(COLUMN_LABELS[i]);
				}

				/**
				 * Swaps in an empty data vector and tells the view that every row is gone.
				 */
				public void reset()
				{
					dataVector = new Vector();
					fireTableDataChanged();
				}
				
				/**
				 * The class is taken from the cell in the first row, so the Boolean in column 0
				 * makes JTable draw a checkbox and edit it as one.
				 */
				public Class getColumnClass(int column)
				{
					Vector rowData = (Vector)dataVector.elementAt(0);
					return (rowData.elementAt(column)).getClass();				
				}

				/**
				 * Only the Enabled checkbox can be edited; member names change only through the
				 * derived updates.
				 */
				public boolean isCellEditable(int row, int col)
				{
					return col == 0 ? true : false;
				}
				
				/**
				 * True when some row holds name in any of its cells.
				 */
				public boolean isContains(Object name)
				{
					for (Iterator it = dataVector.iterator(); it.hasNext(); )
					{
						Vector rowData = (Vector)it.next();
						if (rowData.contains(name))
							return true;
					}
					
					return false;
				}
				
				/**
				 * The first row that contains name decides: it gives true if that row also holds
				 * Boolean.TRUE, and otherwise the loop stops and gives false. For example, a row
				 * [TRUE, "m1"] gives true for "m1", and [FALSE, "m1"] gives false.
				 */
				public boolean isSelected(Object name)
				{
					Vector rowData;
					for (Iterator it = dataVector.iterator(); it.hasNext(); )
					{
						rowData = (Vector)it.next();
						if (rowData.contains(name))
							if (rowData.contains(Boolean.TRUE))
								return  true;
							else
								break;
					}
					
					return false;
				}

				/**
				 * Every row that contains name is removed through the iterator, so duplicates go
				 * too; one data-changed event fires after the loop, even when nothing matched.
				 */
				public void removeItem(Object name)
				{
					for (Iterator it = dataVector.iterator(); it.hasNext(); )
					{
						Vector rowData = (Vector)it.next();
						if (rowData.contains(name))
							it.remove();
					}
					
					fireTableDataChanged();
				}
				
				/**
				 * A new row starts unchecked and is appended at the end; each call fires its own
				 * data-changed event.
				 */
				public void addItem(Object name)
				{
					Vector rowData = new Vector();
					rowData.add(Boolean.FALSE);
					rowData.add(name);
					dataVector.add(rowData);
					fireTableDataChanged();
				}
				
				public void addItems(Vector items)
				{
					for (Iterator it = items.iterator(); it.hasNext(); )
						addItem(it.next());
				}
				
				public void removeItems(Vector items)
				{
					for (Iterator it = items.iterator(); it.hasNext(); )
						removeItem(it.next());
				}
				
				/**
				 * Linear scan of the name column with equals; returns -1 for an empty table or a
				 * name that is not there.
				 */
				public int findMemberRow(Object name)
				{
					if (getRowCount() > 0)
					{
						for(int i = 0; i < getRowCount(); i++)
							if (getValueAt(i, 1).equals(name))
								return i;  
					}
					
					return -1;
				}
				
				/**
				 * A name with no row is ignored, so restoring a list that holds names outside the
				 * table has no effect for those names.
				 */
				public void setEnabledMember(Object name, boolean value)
				{
					int row = findMemberRow(name);
					
					if (row != -1)
						setValueAt(new Boolean(value), row, 0);  
				}
			}
		
			/**
			 * init builds the table before reset empties the model; an exception from either is
			 * logged and the panel stays as far as it was built.
			 */
			public BackupOnlyPanel(Component aTab)
			{
				try
				{
					init();
					reset();
				}
				catch (Exception ex)
				{
					if (_logger.isLoggable(Level.SEVERE))
					    _logger.log(Level.SEVERE, ex.toString(),ex);
				}
			}

			public void init() throws Exception
			{
				table.setAutoscrolls(true);
				// Stops JTable from rebuilding its columns from the model, so the width limits set
				// below stay in place.
				table.setAutoCreateColumnsFromModel(false);
				table.setRowHeight(table.getRowHeight() + ADD_ROW_HEIGHT);
				
				// column widths
				table.getColumnModel().getColumn(0).setMaxWidth(ENABLE_COLUMN_WIDTH);
				table.getColumnModel().getColumn(0).setMinWidth(ENABLE_COLUMN_WIDTH);
				
				// listeners
				table.getTableHeader().addMouseListener(m_columnSortListener);
								
				// The tiny preferred sizes let the surrounding layout size the scroll pane to the
				// space it has instead of to the table's natural size.
				table.setPreferredScrollableViewportSize(new Dimension(5, 5));
			
				JScrollPane table1ScrollPane = new JScrollPane(table);
				table1ScrollPane.setPreferredSize(new Dimension(5, 5));
				
				// put everything into panels
				setLayout(new BorderLayout());
				
				add(table1ScrollPane, BorderLayout.CENTER);
			}
			
			public void reset()
			{
				tableModel.reset();
			}

			/**
			 * Restore the component's state.
			 * 
			 * @param disabledMembers members to be marked as enabled in the table.
			 */
			public void restoreSettings(Object disabledMembers)
			{
				// A null list means nothing to restore, and the current rows are kept as they are.
				if (disabledMembers == null)
					return;
				
				// The rows come from the backup members table, not from the argument, which only
				// decides which rows get checked; so the backup members table must be restored
				// first, as FailOverPolicyDescriptionPanel.restoreSettings does.
				reset();
				// fill backup only
				updateTable(mi_backupMembersPanel.tableModel.getBackupOnlyMembers());
				
				// With no derived rows there is nothing the list could check.
				if (tableModel.getRowCount() <= 0)
					return;
				
				// selected members
				for (Iterator it = ((List)disabledMembers).iterator(); it.hasNext(); )
				{
					tableModel.setEnabledMember(it.next(), true);
				}
				
			}


			/**
			 * Reads through the table view; column 0 of each row must hold a Boolean. Only the
			 * names whose box is checked are returned, in row order.
			 */
			public Object saveSettings()
			{
				Vector enabledMembers = new Vector();
				
				for (int i = 0; i < table.getRowCount(); i++)
					if (((Boolean)table.getValueAt(i, 0)).booleanValue() == true)
						enabledMembers.add(table.getValueAt(i, 1));
					
				return enabledMembers;
			}
			
			public boolean isSelected(Object memberName)
			{
				return tableModel.isSelected(memberName);
			}
			
			public boolean isContains(Object memberName)
			{
				return tableModel.isContains(memberName);
			}
			
			public void addItem(Object memberName)
			{
				tableModel.addItem(memberName);
			}
			
			public void removeItem(Object memberName)
			{
				tableModel.removeItem(memberName);
			}
			
			public void addItems(Vector memberNames)
			{
				tableModel.addItems(memberNames);
			}
			
			public void removeItems(Vector memberNames)
			{
				tableModel.removeItems(memberNames);
			}
			
			/**
			 * Replaces one member name with another: the old name's rows are dropped, and the new
			 * name is added unchecked only if it is a non-empty String not already listed.
			 */
			public void updateTable(Object oldMemberName, Object newMemberName)
			{
				tableModel.removeItem(oldMemberName);
				
				if (newMemberName != null && ((String)newMemberName).length() > 0 && !tableModel.isContains(newMemberName))
					tableModel.addItem(newMemberName);
			}
			
			/**
			 * Makes the rows match items: rows whose name is not in the set are dropped, and set
			 * members with no row are appended unchecked, while surviving rows keep their
			 * checkbox. For example, rows [a checked, b] and items {b, c} become [b, c] with both
			 * unchecked.
			 */
			public void updateTable(HashSet items)
			{
				// walk backwards so removing a row doesn't skip the next one
				for (int i = tableModel.getRowCount() - 1; i >= 0; i--)
					if (!items.contains(tableModel.getValueAt(i, 1)))
						tableModel.removeRow(i);

				for (Iterator it = items.iterator(); it.hasNext(); )
				{
					Object item = it.next();
					if (!tableModel.isContains(item))
						tableModel.addItem(item);
				}
			}
		}
		
		/**
		 * This panel represents the primary/backup groups.
		 */
		private class BackupMembersPanel
			extends JPanel
			implements ISetPanel
		{
			/**
			 * Built in init rather than by a field initializer because it is an anonymous subclass
			 * that adds tooltips; BackupCellEditor reads its font and background in its
			 * constructor, so the table must be assigned first.
			 */
			public JTable table;
			public JButton butAdd    = new JButton();
			public JButton butRemove = new JButton();
			public JButton butRemoveAll   = new JButton();
			public JButton butShow   = new JButton();
						
			// colum names
			public final String COLUMN_LABELS[] = { "Member Name", "Backup Members" };

			public CustomTableModel tableModel = new CustomTableModel(); 
			
			/**
			 * Owner names already placed in column 0. The owner combo offers all group members
			 * minus this set, so one member cannot own two rows.
			 */
			public HashSet mi_selectedMembers = new HashSet();
			/**
			 * Owner of the row whose owner cell was last opened for editing. It is taken out of
			 * mi_selectedMembers while the combo is open so it stays choosable, and the column 0
			 * listener compares the new owner against it to detect a change.
			 */
			public Object mi_lastProcesedMember;
			
			/**
			 * Customized table model.
			 */
			class CustomTableModel extends DefaultTableModel
			{
				public CustomTableModel()
				{
					// add columns
					for (int i = 0; i < COLUMN_LABELS.length; i++)
						addColumn(COLUMN_LABELS[i]);
				
					// set a listener
					addTableModelListener(new TableModelListener()
					{
						public Object selectedItem;
						
						// An update of column 0 means a new owner was chosen, and an update of
						// column 1 means the backup list changed; inserts and deletes are not
						// handled here.
						public void tableChanged(TableModelEvent e)
						{
							if (e.getType() == e.UPDATE)
							{
								if (e.getColumn() == 0)
								{
									CustomTableModel model=(CustomTableModel) e.getSource();
									// The model is read back at the changed row to get the owner
									// just stored by the editor.
									selectedItem 		   = model.getValueAt(e.getFirstRow(), e.getColumn());
									
									// A non-null owner is marked as taken, and a warning is shown
									// if it was a checked backup-only member. If it differs from
									// the previous owner, its backups are replaced by an empty
									// vector through setValueAt, which fires a column 1 update and
									// so re-enters this listener to rebuild the backup-only table.
									if (selectedItem == null)
										return;

									// add the chosen member
									mi_selectedMembers.add(selectedItem);
									
									// remove it from backup only panel
									if (mi_backupOnlyPanel.isSelected(selectedItem))
										JOptionPane.showMessageDialog(m_parent, "The member [" + selectedItem + "] was removed from backup only table.");
									
									// if the selection was changed, reset the value to empty vector
									if (!selectedItem.equals(mi_lastProcesedMember))
										model.setValueAt(new Vector(), e.getFirstRow(), 1);
								}
									
								// update backup only
								if (e.getColumn() == 1)
								{
									// The rebuild keeps the checkbox state of backup-only rows
									// that are still present.
									mi_backupOnlyPanel.
										updateTable(mi_backupMembersPanel.tableModel.getBackupOnlyMembers());
								}
							}
						}
					});
				}

				public void reset()
				{
					dataVector = new Vector();
					fireTableDataChanged();
				}

				/**
				 * Rows added by Add start with an empty owner and are skipped until an owner is
				 * chosen.
				 */
				public Vector getOwnerMembers()
				{
					Vector ownerMembers = new Vector();
					for (int i = 0; i < getRowCount(); i++)
					{
						String ownerMember = (String)getValueAt(i, 0);
						if (ownerMember != null && ownerMember.length() > 0)
							ownerMembers.add(ownerMember);
					}
					
					return ownerMembers;
				}
				
				/**
				 * Union of every row's backup vector minus all owners. For example, rows A with
				 * [B, C] and B with [C, D] give {B, C, D} minus {A, B}, which is {C, D}. Column 1
				 * of every row must hold a Vector, which Add, restore and the editors all provide.
				 */
				public HashSet getBackupOnlyMembers()
				{
					HashSet backupMembers = new HashSet();
					for (int i = 0; i < getRowCount(); i++)
					{
						Vector rowData = (Vector)getValueAt(i, 1);
						for (Iterator it = rowData.iterator(); it.hasNext(); )
							backupMembers.add(it.next());
					}
					// remove owners
					for (Iterator it = getOwnerMembers().iterator(); it.hasNext(); )
						backupMembers.remove(it.next());
						
					return backupMembers;
				}
			}

			
			/**
			 * Class for editing the Member Name cell values.
			 */
			class MemberCellEditor
				extends DefaultCellEditor
			{
				public JComboBox combo;
				
				/**
				 * A double click is needed to open the combo, so a single click only selects the
				 * row.
				 */
				public MemberCellEditor(JComboBox comboBox, JTable table)
				{
					super(comboBox);

					this.combo = comboBox;
					comboBox.setFont(table.getFont());
					setClickCountToStart(2);
				}
					
				/**
				 * Each time editing is allowed, the combo's choices are rebuilt before it opens,
				 * so they reflect the current owners.
				 */
				public boolean isCellEditable(EventObject event)
				{
					boolean isEditable = super.isCellEditable(event);
					
					if (isEditable)
						updateCellEditorValues();
						
					return isEditable; 
				}

				// A cancelled edit keeps the row's current owner, so it is marked taken again.
				public void cancelCellEditing()
				{
					super.cancelCellEditing();
					if (mi_lastProcesedMember != null)
						mi_selectedMembers.add(mi_lastProcesedMember);
				}
				
				// update the values that can be chosen
				public void updateCellEditorValues()
				{
					// Uses the selected row to find the row being edited. For example, with
					// members [a, b, c], owners {a, b} and the row owned by a selected, a is freed
					// and the combo offers [a, c].
					int selRow = table.getSelectedRow();
						
					if (selRow != -1)
					{
						// get the last row selection
						mi_lastProcesedMember = tableModel.getValueAt(selRow, 0);
						// delete it
						mi_selectedMembers.remove(mi_lastProcesedMember);
					}

					// Works on a copy so the shared member list is left unchanged.
					Vector availableMembers = (Vector)m_allGroupMembers.clone();
					for (Iterator it = mi_selectedMembers.iterator(); it.hasNext(); )
						availableMembers.remove(it.next());
										
					// set the vector
					DefaultComboBoxModel model = new DefaultComboBoxModel(availableMembers);
					combo.setModel(model);
				}
			}

			/**
			 * Editor for the backup column: a flat button showing the cell text that, when
			 * pressed, opens the shared dialog for the selected row and then ends editing with the
			 * dialog's result.
			 */
			class BackupCellEditor
				extends DefaultCellEditor
			{
				public JButton button = new JButton();
				public Vector 	availableBackups;
				public Vector 	selectedBackups;
				public BackupMembersDialog backupDialog;
					
				public BackupCellEditor()
				{
					// DefaultCellEditor needs a component to construct; editorComponent is then
					// replaced by the button, and getCellEditorValue is overridden so the checkbox
					// is never the value source.
					super(new JCheckBox());
					editorComponent = button;
					
					// Styled like a plain table cell so that starting an edit does not visibly
					// change the cell.
					button.setBackground(table.getBackground());
					button.setFocusPainted(false);
					button.setFont(table.getFont());
					button.setHorizontalAlignment(SwingConstants.LEFT);
					button.setBorderPainted(false);
					button.setMargin(new Insets(0, 0, 0, 0));
					button.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							// get the current row
							int selRow = table.getSelectedRow();
							
							// Without a selected row there is no owner to edit.
							if (selRow == -1)
								return;

							// A row with no owner yet gets no backup dialog.
							if ( tableModel.getValueAt(selRow, 0) == null ||
								((String)tableModel.getValueAt(selRow, 0)).length() <= 0)
								return;
							
							// Offered members are all group members minus the owner and minus its
							// current backups. For example, members [a, b, c, d], owner a and
							// backups [c] give [b, d].
							availableBackups = (Vector)m_allGroupMembers.clone();
							// This is the cell's own vector, read through the same model the
							// editor serves.
							selectedBackups  = (Vector)table.getModel().getValueAt(selRow, 1);
							// remove the owner and existing backups
							availableBackups.remove(tableModel.getValueAt(selRow, 0));
							for (Iterator it = selectedBackups.iterator(); it.hasNext(); )
								availableBackups.remove(it.next());

							// fill the dialog
							m_backupMembersDialog.setTitle("Define backup members for <" + tableModel.getValueAt(selRow, 0) + ">"); 
							m_backupMembersDialog.setCellEditor(BackupCellEditor.this);
							m_backupMembersDialog.setListModels(availableBackups, selectedBackups);
							// Blocks until the modal dialog closes; if OK was pressed, setResult
							// has already replaced selectedBackups, and fireEditingStopped then
							// makes the table fetch getCellEditorValue and store it in the cell.
							m_backupMembersDialog.show();
							// stop editing
							fireEditingStopped();
						}
					});
				}

				/**
				 * When the dialog set no result, selectedBackups is still the cell's own vector
				 * from the button handler, so the stored copy holds the same members; when it is
				 * null, an empty Vector is returned.
				 */
				public Object getCellEditorValue()
				{
					// return a copy of the chosen backups and clear the held vector
					Vector result = new Vector();
					
					if (selectedBackups != null)
					{
						result = (Vector)selectedBackups.clone();
						selectedBackups.clear();
					}
					
					return result;
				}
				
				/**
				 * Labels the button with the cell's backup list; value must not be null.
				 */
				public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
				{
					((JButton)editorComponent).setText(value.toString());
				
					return editorComponent;
				}

				/**
				 * Called by the dialog's OK button with the chosen backups.
				 */
				public void setResult(Vector selectedBackups)
				{
					this.selectedBackups = selectedBackups;
				}
			}
			
			/**
			 * init builds the table and buttons before reset clears the model; reset also resets
			 * the backup-only panel, which is why that panel is created first.
			 */
			public BackupMembersPanel(Component aTab)
			{
				try
				{
					init();
					reset();
				}
				catch (Exception ex)
				{
					if (_logger.isLoggable(Level.SEVERE))
					    _logger.log(Level.SEVERE, ex.toString(),ex);
				}
			}

			public void init() throws Exception
			{
				// Sets each cell's tooltip to its full text, since a backup list is often wider
				// than its column.
				table = new JTable(tableModel)
				{
					//	Implement table cell tool tips.         
					public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex)
					{
						Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
						if (c instanceof JComponent)
						{
							JComponent jc = (JComponent)c;
							Object value = getValueAt(rowIndex, vColIndex);
							if (value != null)
								jc.setToolTipText(value.toString());
						}
						return c;
					}
				};
				
				butAdd.setMnemonic(KeyEvent.VK_A);
				// Any open edit is committed first, so it lands in its own row before the model
				// changes. The new row has an empty owner and an empty backup vector, which
				// getOwnerMembers and saveSettings skip until they are filled.
				butAdd.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// stop editing
						if (table.isEditing())
							table.getCellEditor().stopCellEditing();

						// update data vector
						tableModel.addRow(new Object[] {"", new Vector() });
						updateButtonsEnableStatus();
					}
				});
				
				butRemove.setMnemonic(KeyEvent.VK_R);
				// Removing a row frees its owner for the combo again, then the backup-only table
				// is recomputed: it is rebuilt from a non-empty backup-only set and simply cleared
				// otherwise.
				butRemove.addActionListener(new ActionListener()
				{
					public Object value;
					public HashSet backupOnly;
					
					public void actionPerformed(ActionEvent e)
					{
						// stop editing
						if (table.isEditing())
							table.getCellEditor().stopCellEditing();
						
						int selRow = table.getSelectedRow();
						if (selRow != -1)
						{
							// delete this member
							value = tableModel.getValueAt(selRow, 0);
							mi_selectedMembers.remove(value);
							tableModel.removeRow(selRow);
							// update backup only
							backupOnly = tableModel.getBackupOnlyMembers();
							if (backupOnly.size() > 0)
								mi_backupOnlyPanel.updateTable(backupOnly);
							else
								mi_backupOnlyPanel.tableModel.reset();
						}
												
						updateButtonsEnableStatus();
					}
				});
				// Clears both tables and the set of taken owners and refreshes the buttons, all
				// through reset.
				butRemoveAll.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						reset();
					}
				});
				// Writes the current owner-to-backups map and the checked backup-only names to the
				// log; calling saveSettings here also drops incomplete rows from the table.
				butShow.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						if (_logger.isLoggable(Level.INFO))
							_logger.info("OPERATION: " + m_operationTable + "\nBackup members:");
						
						HashMap backupMembers = (HashMap)mi_backupMembersPanel.saveSettings();
						for (Iterator it = backupMembers.keySet().iterator(); it.hasNext(); )
						{
							Object keyObj = it.next();
							if (_logger.isLoggable(Level.INFO))
								_logger.info(keyObj + " : " + backupMembers.get(keyObj));
						}
					
						if (_logger.isLoggable(Level.SEVERE))
							_logger.info("Backup ONLY:\n" + mi_backupOnlyPanel.saveSettings() );
					}
				});
				
				// limit the edition of the group member cell
				TableColumnModel tcm = table.getColumnModel();
				// The combo starts with the whole member list, but its model is replaced each time
				// editing starts.
				tcm.getColumn(0).setCellEditor(new MemberCellEditor(new JComboBox(m_allGroupMembers), table));
				// Created after table is assigned, because the editor's constructor copies the
				// table's background and font.
				tcm.getColumn(1).setCellEditor(new BackupCellEditor());
				
				//
				// build-in panels
				//
				table.setAutoscrolls(true);
				// Keeps the column objects and their cell editors from being rebuilt by the model.
				table.setAutoCreateColumnsFromModel(false);
				table.setRowHeight(table.getRowHeight() + ADD_ROW_HEIGHT);
				
				// listeners
				table.getTableHeader().addMouseListener(m_columnSortListener);
								
				table.setPreferredScrollableViewportSize(new Dimension(5, 5));
			
				JScrollPane table1ScrollPane = new JScrollPane(table);
				table1ScrollPane.setPreferredSize(new Dimension(5, 5));
				
				// put everything into panels
				butAdd.setText("Add");
				butRemove.setText("Remove");
				butRemoveAll.setText("Remove All");
				butShow.setText("Show");
				
								
				// The scroll pane spans three grid rows in column 0 and takes all spare space,
				// while the three buttons stack in column 1.
				setLayout(new GridBagLayout());
								
				add(table1ScrollPane,			new GridBagConstraints(0,0,1,3, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0,0));
				add(butAdd, 					new GridBagConstraints(1,0,1,1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2,2,2,2), 0,0));
				add(butRemove, 					new GridBagConstraints(1,1,1,1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2,2,2,2), 0,0));
				add(butRemoveAll, 				new GridBagConstraints(1,2,1,1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(2,2,2,2), 0,0));
			}
			
			/**
			 * Each member can own at most one row, so Add stays on only while rows are fewer than
			 * group members; for example, with 3 members and 3 rows it turns off. Remove and
			 * Remove All need at least one row.
			 */
			public void updateButtonsEnableStatus()
			{
				// add
				boolean condition = table.getRowCount() < m_allGroupMembers.size(); 
				butAdd.setEnabled(condition);
				
				// remove
				condition = table.getRowCount() > 0; 
				butRemove.setEnabled(condition);
				
				// remove all
				condition = table.getRowCount() > 0; 
				butRemoveAll.setEnabled(condition);
			}

			/**
			 * Receive a parent request for updating buttons enable status
			 */
			public void updateButtonsEnabledStatus(boolean enable)
			{
				if (enable)
					updateButtonsEnableStatus();
				else
				{
					butAdd.setEnabled(false);
					butRemove.setEnabled(false);
					butRemoveAll.setEnabled(false);
				}
				
			}

			public void reset()
			{
				// Commits any open edit while its row still exists, before the model is emptied.
				if (table.isEditing())
					table.getCellEditor().stopCellEditing();
				
				tableModel.reset();
				mi_selectedMembers.clear();
				// backup only
				mi_backupOnlyPanel.reset();
				
				updateButtonsEnableStatus();
			}

			/**
			 * Restore the component's state.
			 * 
			 * @param backupMembers backup members of the table.
			 */
			public void restoreSettings(Object backupMembers)
			{
				if (backupMembers == null)
					return;
				
				HashMap backupMembers1 = (HashMap)backupMembers;
				
				// the table must be empty
				Object 	key   = null;
				Vector 	value = null;
				Vector rowVector;
				
				reset();
				for (Iterator it = backupMembers1.keySet().iterator(); it.hasNext(); )
				{
					// fill the key
					key = it.next();
					// fill the value of backup members
					List backupMembers2 = (List)backupMembers1.get(key);
					rowVector 			= new Vector();

					// fill the vector of backup members
					for (Iterator it1 = backupMembers2.iterator(); it1.hasNext(); )
						rowVector.add(it1.next());

		
					tableModel.addRow(new Object[] {key, rowVector });
					mi_selectedMembers.add(key);
				}
			}


			/**
			 * Save the component's state, dropping incomplete rows.
			 * 
			 * @return map of member names to their backup members.
			 */
			public Object saveSettings()
			{
				Vector vector;
				String name;
				HashMap backupMembers  = new HashMap();
				
		        for (Iterator it = tableModel.getDataVector().iterator(); it.hasNext();)
		        {
		        	vector = (Vector)it.next();
		        	name   = (String)vector.get(0);
		        	vector = (Vector)vector.get(1);
		        	
		            if (name == null || name.trim().length() <= 0 || vector.size() <= 0)
		            	it.remove();
		            else
		            	backupMembers.put(name, vector);
	        	}
		        
		        tableModel.fireTableDataChanged();
				return backupMembers;
			}
		}


		/**
		 * The operation name is kept so the outer restoreSettings can find this panel's policy
		 * description by name.
		 */
		public FailOverPolicyDescriptionPanel(Component aTab, String operationName)
		{
			try
			{
				this.mi_operationName = operationName;
				
				jbInit();
			}
			catch (Exception ex)
			{
				if (_logger.isLoggable(Level.SEVERE))
				    _logger.log(Level.SEVERE, ex.toString(),ex);
			}
		}

		/**
		 * Tab 0 is Backup Members and tab 1 is Backup Only; setTabsEnabled relies on these
		 * positions.
		 */
		public void jbInit() throws Exception
		{
			mi_tabbedPaneBackups.add(mi_backupMembersPanel, "Backup Members");
			mi_tabbedPaneBackups.add(mi_backupOnlyPanel, "Backup Only");
			
			this.setLayout(new BorderLayout());
			add(mi_tabbedPaneBackups, BorderLayout.CENTER);
		}

		/**
		 * Enable/disable tabs.
		 * @param enableBackup
		 */
		public void setTabsEnabled(boolean enableBackup)
		{
			mi_tabbedPaneBackups.setEnabledAt(0, enableBackup);
			mi_tabbedPaneBackups.setEnabledAt(1, enableBackup);
			JSpaceUtilities.setAWTComponentsStatus(mi_backupOnlyPanel, enableBackup);
			JSpaceUtilities.setAWTComponentsStatus(mi_backupMembersPanel, enableBackup);
			// update the buttons status
			if (enableBackup)
				mi_backupMembersPanel.updateButtonsEnableStatus();
		}

		public void reset()
		{
			mi_backupMembersPanel.reset();
			mi_backupOnlyPanel.reset();
		}

		/**
		 * Backup members are restored before backup only, because the backup-only rows are derived
		 * from the backup members table.
		 */
		public void restoreSettings(Object failOverPolicyDesc)
		{
			if (failOverPolicyDesc == null)
				return;
			
			FailOverPolicy.FailOverPolicyDescription failOverPolicyDesc1 = (FailOverPolicy.FailOverPolicyDescription)failOverPolicyDesc;
			
			// fill the backup members table
			mi_backupMembersPanel.restoreSettings(failOverPolicyDesc1.m_BackupMemberNames);
			// fill the backup only table
			mi_backupOnlyPanel.restoreSettings(failOverPolicyDesc1.m_BackupOnly);
		}

		/**
		 * Writes both the owner-to-backups map and the checked backup-only list into the given
		 * description; the outer saveSettings calls it only for policy type 1.
		 */
		public void saveSettingsTo(FailOverPolicy.FailOverPolicyDescription failOverPolicyDesc)
		{
			failOverPolicyDesc.m_BackupMemberNames = (HashMap)mi_backupMembersPanel.saveSettings();
			failOverPolicyDesc.m_BackupOnly		   = (Vector)mi_backupOnlyPanel.saveSettings();
		}
		
		/**
		 * Not used; the settings are saved through saveSettingsTo.
		 */
		public Object saveSettings()
		{
			return null;
		}
	}
	
	/**
	 * Table with one row per entry of OPERATIONS and the columns Enable, Operation, Policy Type
	 * and Disable Alternate Group; its model listener enforces the rules that link the rows to the
	 * operation tabs and the alternate groups.
	 */
	private class OperationsTable
	    extends JTable
	{
		public final String COLUMN_LABELS[] = {"Enable", "Operation", "Policy Type", "Disable Alternate Group"};
		public final int OPERATION_DEFAULT = 0;
		
		public CustomTableModel tableModel  = new CustomTableModel();
		public JComboBox cmboxPolicyType 	 = new JComboBox(POLICY_TYPE);
		/**
		 * Policy label the edited row had when editing started, so the listener can put it back if
		 * Immediately Fail To Alternate is refused.
		 */
		public Object    previousPolicyType;
		
		class PolicyTypeCellEditor
			extends DefaultCellEditor
		{
			public JComboBox combo;
			public JTable 	  table;
			
			public PolicyTypeCellEditor(JComboBox comboBox, JTable table)
			{
				super(comboBox);

				this.combo = comboBox;
				this.table = table;
				comboBox.setFont(table.getFont());
			}
				
			/**
			 * For a mouse event the clicked row is used, since the selection may not have moved
			 * yet; with no row, previousPolicyType becomes null and a refused choice is not
			 * reverted.
			 */
			public boolean isCellEditable(EventObject event)
			{
				int row = table.getSelectedRow();
				if (event instanceof MouseEvent)
					row = table.rowAtPoint(((MouseEvent)event).getPoint());
				previousPolicyType = (row != -1) ? table.getValueAt(row, 2) : null;
				return super.isCellEditable(event);
			}
		}

		class CustomTableModel extends DefaultTableModel
		{
			public CustomTableModel()
			{
				// add columns
				for (int i = 0; i < COLUMN_LABELS.length; i++)
					addColumn(COLUMN_LABELS[i]);
				
				// set a listener
				addTableModelListener(new TableModelListener()
				{
					public void tableChanged(TableModelEvent e)
					{
						if (e.getType() == e.UPDATE)
						{
							// The changed row is also the index of its operation tab and
							// description panel.
							int selRow = e.getFirstRow();
							
							CustomTableModel model = (CustomTableModel)e.getSource();
							boolean isOperationEnabled = ((Boolean)model.getValueAt(selRow, 0)).booleanValue();
							String policyName = (String)model.getValueAt(selRow, 2);
								
							// enable operation
							if (e.getColumn() == 0)
							{
								// The tab follows the row's checkbox, and checking a row also
								// brings its tab forward.
								m_tabbedPanOperations.setEnabledAt(selRow, isOperationEnabled);
								// show selected tab
								if (isOperationEnabled)
									m_tabbedPanOperations.setSelectedIndex(selRow);
								else // a down row
								{
									// Default may be off only while Write, Read, Take and Notify
									// are all on. Unchecking Default in that state moves the
									// selection to an enabled tab; unchecking any row in any other
									// state puts the Default checkbox back on.
									if (isBasicOperationsEnabled())
									{
										// check if we have all the rest enabled tabs
										int tabIndex = NewGroup.getEnabledTabIndex(m_tabbedPanOperations);
										
										// no enabled tab left
										if (tabIndex == -1)
										{
											// enable default operation
											tabIndex = OPERATION_DEFAULT;
											m_tabbedPanOperations.setEnabledAt(tabIndex, true);
											// setValueAt fires another column 0 update that
											// re-enters this listener with the row enabled, which
											// enables and selects the default tab again.
											m_operationTable.setValueAt(Boolean.TRUE, 0, 0);
										}

										m_operationTable.changeSelection(tabIndex, 1, false , false);
										m_tabbedPanOperations.setSelectedIndex(tabIndex);
									}
									else // not all operations enabled, default can't be disabled
										m_operationTable.setValueAt(Boolean.TRUE, 0, 0);
								}
							}
							// policy type changed
							if (e.getColumn() == 2)
							{
								// Backup tabs are usable only for Fail To Backup. Immediately Fail
								// To Alternate is refused while no alternate group is selected,
								// and once accepted it forces Disable Alternate Group to false;
								// the revert and that forced value each re-enter this listener
								// through setValueAt.
								boolean isFailToBackup = policyName.equals(POLICY_TYPE[1]);
								m_panOperationPolicyDesc[selRow].setTabsEnabled(isFailToBackup);
								
								// check for the alternate group presence for FailToAlternate policy
								if (policyName.equals(POLICY_TYPE[2]) && !m_panAlternateGroups.hasSelectedItems())
								{
									// Restoring the previous label re-runs this branch with the
									// old policy, which sets the backup tabs for it again.
									JOptionPane.showMessageDialog(m_parent, "This policy type requires the alternate group declaration.");
									// return to previous policy type
									if (previousPolicyType != null)
										model.setValueAt(previousPolicyType, selRow, 2);
									
									return;
								}
								
								// disable alternate groups usage
								if (policyName.equals(POLICY_TYPE[2]))
									model.setValueAt(new Boolean(false), selRow, 3);
							}
						}
					}
				});
			}
			
			/**
			 * Checks only rows 1 to 4; the default row is never part of this test.
			 */
			public boolean isBasicOperationsEnabled()
			{
				for (int i = OPERATION_DEFAULT + 1; i < OPERATIONS.length; i++)
					if (!isOperationEnabled(i))
						return false;
					
				return true;
			}
			
			public boolean isOperationEnabled(int index)
			{
				return ((Boolean)getValueAt(index, 0)).booleanValue();
			}
			
			/**
			 * Replaces every row at once and fires a rows-updated event without a column, so
			 * neither column branch of the listener runs; callers must enable and disable the tabs
			 * themselves.
			 */
			public void updateDataVector(Vector dataVector)
			{
				this.dataVector = dataVector; 
				fireTableRowsUpdated(0, dataVector.size() - 1);
			}

			/**
			 * A disabled row can only have its Enable box changed, the Operation name can never be
			 * edited, and Disable Alternate Group is locked while the row uses Immediately Fail To
			 * Alternate. For example, an enabled Write row with Fail To Backup allows columns 0, 2
			 * and 3.
			 */
			public boolean isCellEditable(int row, int col)
			{
				if (col != 0 && !isOperationEnabled(row))
					return false;

				if (col == 3)
					return !((String)getValueAt(row, 2)).equals(POLICY_TYPE[2]);
					
				return col == 1 ? false : true;
			}
			
			/**
			 * The policy column keeps the default class so the combo editor is used; the other
			 * columns take their class from the first row, which makes the Boolean columns
			 * checkboxes.
			 */
			public Class getColumnClass(int column)
			{
				if (column == 2)
					return super.getColumnClass(column);
				
				Vector rowData = (Vector)dataVector.elementAt(0);
				return (rowData.elementAt(column)).getClass();				
			}
		}
		
		public OperationsTable()
		{
			try
			{
				// fill the table model
				for (int i = 0; i < OPERATIONS.length; i++)
					tableModel.addRow(new Object[] { Boolean.FALSE, OPERATIONS[i], POLICY_TYPE[0], Boolean.FALSE });

				// The rows are added before the model is set, so the columns exist when the editor
				// and widths are applied below.
				this.setModel(tableModel);
				
				setRowHeight(getRowHeight() + 2);
				// set combo box into Policy Type column
				getColumnModel().getColumn(2).setCellEditor(new PolicyTypeCellEditor(cmboxPolicyType, this));
				// set a list selection listener
				getSelectionModel().addListSelectionListener(new ListSelectionListener()
				{
					// Choosing the row of a disabled operation leaves the shown tab unchanged.
					public void valueChanged(ListSelectionEvent e)
					{
						// Ignore extra messages.
				        if (e.getValueIsAdjusting()) 
				            return;
						
				        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
				        
				        if (!lsm.isSelectionEmpty())
				        {
				        	int selectedRow = lsm.getMinSelectionIndex();
				        	
				        	if (tableModel.isOperationEnabled(selectedRow))
				        		m_tabbedPanOperations.setSelectedIndex(selectedRow);
				        }
					}
				});
				
				// column widths
				getColumnModel().getColumn(0).setMaxWidth(ENABLE_COLUMN_WIDTH);
				getColumnModel().getColumn(0).setMinWidth(ENABLE_COLUMN_WIDTH);
				
				// listeners
				getTableHeader().addMouseListener(m_columnSortListener);
			}
			catch (Exception ex)
			{
				if (_logger.isLoggable(Level.SEVERE))
				    _logger.log(Level.SEVERE, ex.toString(),ex);
			}
		}
		
		public void reset()
		{
			// recreate data vector
			Vector data = new Vector();
			// Rebuilds as many rows as the table already has, each disabled with the first policy
			// type.
			int opCount = m_operationTable.getRowCount();
			for (int i = 0; i < opCount; i++)
			{
				Vector rowData = new Vector(4);
				// enabled
				rowData.add(Boolean.FALSE);
				
				// operation
				rowData.add(OPERATIONS[i]);
				
				// failover policy
				rowData.add(POLICY_TYPE[0]);
				
				// disable alternate group
				rowData.add(Boolean.FALSE);
				
				data.add(rowData);
			}
			
			// update data vector
			m_operationTable.tableModel.updateDataVector(data);
			// reset the selection
			clearSelection();
			// The first row is selected again after the rows are replaced.
			changeSelection(0, 0, false, false);
		}
				
		/**
		 * Get the settings of the specific operation.
		 * 
		 * @param operation number of a operation.
		 * 
		 * @return <code>Object[]</code>
		 * 0	- boolean -> whether an operation is enbaled<br>
		 * 1	- Integer -> an index of failover policy
		 * 2	- boolean -> whether alternate groups are disabled for this policy 
		 */
		public Object[] getOpeartionSettings(int operation)
		{
			// The label in the policy column is turned back into its POLICY_TYPE index; for
			// example, "Fail To Backup" gives Integer 1, and a label not in the array leaves slot
			// 1 null.
			Object[] operationSettings = new Object[3];

			// first, fill enabling
			operationSettings[0] = getValueAt(operation, 0);
			// then, fill policy index
			Object policyObject = getValueAt(operation, 2);
			for (int i = 0; i < POLICY_TYPE.length; i++)
				if (policyObject.equals(POLICY_TYPE[i]))
				{
					operationSettings[1] = new Integer(i);
					break;
				}
			
			operationSettings[2] = getValueAt(operation, 3);   
			
			return operationSettings;
		}
		
		/**
		 * Looks at every row, whether its operation is enabled or not.
		 */
		public boolean hasPolicyType(String policyType)
		{
			for (int i = 0; i < getRowCount(); i++)
				if (getValueAt(i, 2).equals(policyType))
					return true;
			
			return false;
		}

		public boolean hasPolicyType(int row, String policyType)
		{
			return getValueAt(row, 2).equals(policyType);
		}

		public boolean isOperationEnabled(int row)
		{
			return tableModel.isOperationEnabled(row);
		}
	}
	
	/**
	 * This filters the alternate group selection if immediate fail over is
	 * selected to any of the deputes policies. 
	 */
	private class AtlernateGroupSelectionFilter
		implements TwoSelectionListPanel.ISelectionFilter
	{
		public OperationsTable table;
		public TwoSelectionListPanel selectPanel;
		
		public AtlernateGroupSelectionFilter(OperationsTable table, TwoSelectionListPanel selectPanel)
		{
			this.table		 = table; 
			this.selectPanel = selectPanel; 
		}
		
		/**
		 * Returns true when no row uses Immediately Fail To Alternate. Otherwise it returns false
		 * and shows a message when exactly one alternate group is in the selected list, so that
		 * group stays selected.
		 */
		public boolean process()
		{
			boolean result = true;
			
			if (!table.hasPolicyType(POLICY_TYPE[2]))
				return result;

			// at least one alternate group must stay selected
			if (selectPanel.selectedItemsModel.size() == 1)
			{
				result = false;
				JOptionPane.showMessageDialog(m_parent, "Definition of <" + POLICY_TYPE[2] + "> policy type," + 
														"\nrequires the alternate group declaration." );
			}
				
			return result;
		}
	}
	
	/**
	 * Constructor
	 * 
	 * @param parent and <code>JFrame</code> being the parent.
	 * @param groupInfo a <code>GroupInfo</code> object 
	 * @param availableAlternateGroups a list of available alternate groups
	 */
	public GroupFailOverPanel(JFrame parent, GroupInfo groupInfo, GroupInfo[] availableAlternateGroups)
	{
		m_parent = parent;
		
		try
		{
			String primaryGroupName = null;
			if (groupInfo != null)
				primaryGroupName = groupInfo.groupName;
			
			m_panAlternateGroups     = new TwoSelectionListPanel(true, primaryGroupName);
			m_panAlternateGroups.setSelectionFilter(new AtlernateGroupSelectionFilter(m_operationTable, m_panAlternateGroups));
			m_backupMembersDialog    = new BackupMembersDialog(parent);
			
			// initialize description panels
			m_panOperationPolicyDesc = new FailOverPolicyDescriptionPanel[OPERATIONS.length];
			for (int i = 0; i < m_panOperationPolicyDesc.length; i++)
				m_panOperationPolicyDesc[i] = new FailOverPolicyDescriptionPanel(this, OPERATIONS[i]);
			
			jbInit();
			init(groupInfo, availableAlternateGroups);
		}
		catch (Exception ex)
		{
			if (_logger.isLoggable(Level.SEVERE))
			    _logger.log(Level.SEVERE, ex.toString(),ex);
		}
	}
	
	public GroupFailOverPanel(JFrame parent)
	{
		this(parent, null, null);
	}

	public GroupFailOverPanel()
	{
		// A new frame serves as owner of the backup dialog when no parent is given.
		this(new JFrame());
	}

	/**
	 * Rebuilds the member list from the group and restores its fail-over info, then refreshes the
	 * alternate group list. With null data the member list ends empty and the policy widgets keep
	 * their state, but the alternate list is still given its models.
	 */
	public void init(GroupInfo data, Object[] availableAlternateGroups)
	{
		m_groupInfo 		      = data;
		m_availableAlternateGroups = availableAlternateGroups;

		String		 alternateGroups[] = null;
		String		 primaryGroupName = null;
		// Cleared in place rather than replaced, because the nested editors and dialog code read
		// this same Vector object.
		m_allGroupMembers.clear();
		
		if (m_groupInfo != null)
		{
			primaryGroupName = m_groupInfo.groupName;
			if (m_groupInfo.failOverInfo != null)
				alternateGroups = m_groupInfo.failOverInfo.alterGroup;

			// Null entries in groupMembers are skipped; groupMembers itself must not be null.
			for (int i = 0; i < m_groupInfo.groupMembers.length; i++)
			{
				ClusterMemberInfo memberInfo = m_groupInfo.groupMembers[i];
				if (memberInfo != null)
			    	m_allGroupMembers.add(memberInfo.memberName);
			}
			
			restoreSettings(m_groupInfo.failOverInfo);
		}

		// update alternate groups panel
		m_panAlternateGroups.setListModels(m_availableAlternateGroups,  alternateGroups, primaryGroupName);
	}
	
	public void jbInit() throws Exception
	{
		labFailOverFindTimeout	 = new JLabel("Find Timeout Msec:");
		txtfFailOverFindTimeout  = new WholeNumberField();
		
		JPanel panEnableFindTimeout 	= new JPanel(new GridBagLayout());
		
		// An etched titled border with an empty title, padded by two pixels, frames the timeout
		// row.
		panEnableFindTimeout.setBorder(BorderFactory.createCompoundBorder
				(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142)), "")
				, BorderFactory.createEmptyBorder(2, 2, 2, 2)));
				
		panEnableFindTimeout.add(labFailOverFindTimeout,       
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,2,2), 0,0));
		panEnableFindTimeout.add(txtfFailOverFindTimeout,      
				new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2,2,2,2), 0,0));
		
		// alternate group panel
		m_panAlternateGroups.setBorder(BorderFactory.createCompoundBorder
				(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142)), "")
				, BorderFactory.createEmptyBorder(2, 2, 2, 2)));

		JPanel 	   panAlternateGroups			   = new JPanel(new BorderLayout());
		
		// alternate group
		panAlternateGroups.add(panEnableFindTimeout, BorderLayout.SOUTH);
		panAlternateGroups.add(m_panAlternateGroups, BorderLayout.CENTER);
		
		
		// failover policy description
		for (int i = 0; i < m_panOperationPolicyDesc.length; i++)
			m_tabbedPanOperations.add(m_panOperationPolicyDesc[i], OPERATIONS[i]);
		
		
		JScrollPane omeScroll = new JScrollPane(m_operationTable);
		// Only the height of the table's scroll pane is fixed; its width follows the layout.
		omeScroll.setPreferredSize(new Dimension(5, 109));
		m_panPolicyDesc.setLayout(new BorderLayout());
		m_panPolicyDesc.add(omeScroll, BorderLayout.NORTH);
		m_panPolicyDesc.add(m_tabbedPanOperations, BorderLayout.CENTER);

		//
		// The main tabbed pane
		//
		m_tabbedPaneFO.add(m_panPolicyDesc, "Policy Description");
		m_tabbedPaneFO.add(panAlternateGroups, "Alternate Groups");
		
		this.setLayout(new BorderLayout());
		failBackCheckBox.setMnemonic(KeyEvent.VK_F);
		add(failBackCheckBox, BorderLayout.NORTH);
		add(m_tabbedPaneFO, BorderLayout.CENTER);
		
		
		// keep the selected operation tab and table row in sync
		m_tabbedPanOperations.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// The table's selection listener selects the tab for a row, and this listener
				// selects the row for a tab; the inequality check stops them from triggering each
				// other endlessly.
				int index = m_tabbedPanOperations.getSelectedIndex();

				if (index != m_operationTable.getSelectedRow())
					m_operationTable.changeSelection(index, index, false, false);
			}
		});
	}

	/**
	 * Add a group member to a list
	 * 
	 * @param memberName
	 */
	public void addGroupMember(String memberName)
	{
		// The member is appended even if already present, and the backup buttons are refreshed so
		// Add reflects the new member count.
		m_allGroupMembers.add(memberName);
		updateAllPolicyDescButtonsStatus();
	}
	
	/**
	 * Remove a specified group member.
	 * 
	 * @param memberName name of a member to remove.
	 */
	public boolean removeGroupMember(String memberName)
	{
		// Removes the first matching entry from the member list and refreshes the buttons; the
		// result tells whether a match was found.
		boolean result = m_allGroupMembers.remove(memberName);
		// backup or not backup
		updateAllPolicyDescButtonsStatus();
		
		return result;
	}
	
	/**
	 * Update all FailToBackup components' status: buttons  
	 */
	private void updateAllPolicyDescButtonsStatus()
	{
		// For each enabled description panel, passes whether its row uses Fail To Backup: true
		// recomputes the buttons from the row counts, and false turns them all off.
		for (int i = 0; i < m_panOperationPolicyDesc.length; i++)
			if (m_panOperationPolicyDesc[i].isEnabled())
				m_panOperationPolicyDesc[i].mi_backupMembersPanel.updateButtonsEnabledStatus(m_operationTable.hasPolicyType(i,POLICY_TYPE[1]));
	}
	
	/**
	 * Enable or disable the policy components.
	 * 
	 * @param needEnable
	 */
	public void setEnableComponentsStatus(boolean needEnable)
	{
		// The Policy Description tab is brought forward before the enable state changes.
		m_tabbedPaneFO.setSelectedIndex(0);
		m_tabbedPaneFO.setEnabled(needEnable);
		// operations
		JSpaceUtilities.setAWTComponentsStatus(m_panPolicyDesc, needEnable);
		// update buttons
		if (needEnable)
			updateAllPolicyDescButtonsStatus();
	}
	
	public void reset()
	{
		// 2000 is the same timeout saveSettings falls back to when the field holds zero or less.
		txtfFailOverFindTimeout.setValueInt(2000);
		m_panAlternateGroups.reset();
		failBackCheckBox.setSelected(false);
		
		// disable tabs
		for (int i = 0; i < m_tabbedPanOperations.getTabCount(); i++)
		{
			m_tabbedPanOperations.setEnabledAt(i, false);
			// reset policy description
			m_panOperationPolicyDesc[i].reset();
		}

		// Tabs are disabled and every description cleared before the rows are reset, because
		// replacing the rows does not run the column listener.
		m_operationTable.reset();
	}
	
	/**
	 * Restore the specified settings
	 * 
	 * @param failOverInfo the object which stores the Fail Over settings.
	 */
	public void restoreSettings(Object failOverInfo)
	{
		// Anything that is not a FailOverPolicy is ignored, and the panel keeps its current state.
		if (failOverInfo == null || ! (failOverInfo instanceof FailOverPolicy))
			return;

		FailOverPolicy failOverPolicy = (FailOverPolicy)failOverInfo;
				
		// The long timeout is narrowed to int for the field.
		txtfFailOverFindTimeout.setValueInt((int)failOverPolicy.spaceFinderTimeout);
		
		failBackCheckBox.setSelected(failOverPolicy.isFailBackEnabled());

		// get the operations policies
		HashMap operationsPolicies = new HashMap();
		// Keyed by operation name so each description panel can look up its own policy through
		// mi_operationName.
		operationsPolicies.put(OPERATIONS[0], failOverPolicy.m_DefaultFOPolicy);
		operationsPolicies.put(OPERATIONS[1], failOverPolicy.m_WriteFOPolicy);
		operationsPolicies.put(OPERATIONS[2], failOverPolicy.m_ReadFOPolicy);
		operationsPolicies.put(OPERATIONS[3], failOverPolicy.m_TakeFOPolicy);
		operationsPolicies.put(OPERATIONS[4], failOverPolicy.m_NotifyFOPolicy);
		
		// restore the description panels and enable their tabs
		for (int i = 0; i < m_panOperationPolicyDesc.length; i++)
		{
			Object description = operationsPolicies.get(m_panOperationPolicyDesc[i].mi_operationName);
			if (description != null)
				m_panOperationPolicyDesc[i].restoreSettings(description);

			// An operation's tab is enabled exactly when its policy description exists.
			m_tabbedPanOperations.setEnabledAt(i, description != null);
		}
	
		// recreate data vector
		Vector data = new Vector();
		for (int i = 0; i < OPERATIONS.length; i++)
		{
			FailOverPolicy.FailOverPolicyDescription description = (FailOverPolicy.FailOverPolicyDescription)operationsPolicies.get(OPERATIONS[i]);
			// A present description enables the row and selects its policy label by m_PolicyType,
			// which must lie in 0 to 2; for example, m_PolicyType 2 shows "Immediately Fail To
			// Alternate". A missing one gives a disabled row with the first policy and the flag
			// off.
			Boolean   enableOperation = description != null;
			String 	  policyName 	  = (description == null) ? POLICY_TYPE[0] : 
										POLICY_TYPE[description.m_PolicyType];
			Boolean   disableAltGroup = (description == null) ? Boolean.FALSE :
									description.m_DisableAlternateGroups;
			
			Vector rowData = new Vector(4);
			// enabled
			rowData.add(enableOperation);
			
			// operation
			rowData.add(OPERATIONS[i]);
			
			// failover policy
			rowData.add(policyName);
			
			// disable alternate group
			rowData.add(disableAltGroup);
			
			data.add(rowData);
		}
		
		// update data vector
		m_operationTable.tableModel.updateDataVector(data);
	}
	
	/**
	 * Save the settings.
	 * 
	 * @return <code>Object</code> the object which stores the Fail Over settings.
	 * 
	 * @see		FailOverPolicy
	 */
	public Object saveSettings()
	{
		FailOverPolicy failOverPolicy = new FailOverPolicy();
		//
		// set the alternate groups
		//
		failOverPolicy.alterGroup 	  = m_panAlternateGroups.getSelectedItems();
		// set the space finder timeout
		failOverPolicy.spaceFinderTimeout = txtfFailOverFindTimeout.getValueInt() > 0 ? txtfFailOverFindTimeout.getValueInt() : 2000L;
		failOverPolicy.setFailBackEnabled(failBackCheckBox.isSelected());
		
		// fill the operation data
		HashMap operationsPolicies = new HashMap();
		FailOverPolicy.FailOverPolicyDescription description;
		Object[] operationSettings;
		
		for (int i = 0; i < m_panOperationPolicyDesc.length; i++)
		{
			description		  = null;
			operationSettings = m_operationTable.getOpeartionSettings(i); 
			
			// A disabled operation stores a null description in its slot.
			if (((Boolean)operationSettings[0]).booleanValue() == true)
			{
				description = new FailOverPolicy.FailOverPolicyDescription();
				description.m_PolicyType				 	 = ((Integer)operationSettings[1]).intValue();
				description.m_DisableAlternateGroups   		 = ((Boolean)operationSettings[2]).booleanValue();
				
				// extract the backup members appropriate values only if this policy is FailToBackup
				if (description.m_PolicyType == 1)
					m_panOperationPolicyDesc[i].saveSettingsTo(description);
			}
			
			operationsPolicies.put(OPERATIONS[i], description);
		}
		
		failOverPolicy.m_DefaultFOPolicy = (FailOverPolicy.FailOverPolicyDescription)operationsPolicies.get(OPERATIONS[0]);
		failOverPolicy.m_WriteFOPolicy   = (FailOverPolicy.FailOverPolicyDescription)operationsPolicies.get(OPERATIONS[1]);
		failOverPolicy.m_ReadFOPolicy 	 = (FailOverPolicy.FailOverPolicyDescription)operationsPolicies.get(OPERATIONS[2]);
		failOverPolicy.m_TakeFOPolicy 	 = (FailOverPolicy.FailOverPolicyDescription)operationsPolicies.get(OPERATIONS[3]);
		failOverPolicy.m_NotifyFOPolicy  = (FailOverPolicy.FailOverPolicyDescription)operationsPolicies.get(OPERATIONS[4]);
		
		return failOverPolicy;
	}

	/**
	 * Check if primary/backup groups were selected
	 * 
	 * @return boolean value indicating whether we can remove fail-over info objet, i.e.
	 * 		   alternate group.
	 */
	public boolean canRemoveAlternateGroup()
	{		
		// True only when stored fail-over info exists, no row uses Immediately Fail To Alternate,
		// and the stored alterGroup array has at least one entry; it reads m_groupInfo as stored,
		// not the current list selection, and m_groupInfo must not be null.
		boolean     result        = m_groupInfo.failOverInfo != null;

		result = result && !m_operationTable.hasPolicyType(POLICY_TYPE[2]);
		// define the restriction if alternate group exists	
		result = result && m_groupInfo.failOverInfo.alterGroup.length >= 1;
		
		return result; 
	}
}
