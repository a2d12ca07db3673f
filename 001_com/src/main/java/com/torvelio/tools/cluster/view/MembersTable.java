/*
 * Shows cluster members in a read-only two-column table of name and URL, with each name coloured
 * by the member's live status through ServiceManagerImpl and the MembersLegend colours. The inner
 * model holds the member array and replaces it wholesale in setMembers. The renderer looks each
 * row's member up in that model for its mirror flag. A right-click selects the row under the
 * pointer and opens a popup whose one item copies that row's URL to the system clipboard. Any
 * failure while the constructor builds the table is logged rather than thrown.
 */
package com.torvelio.tools.cluster.view;

import com.torvelio.tools.cluster.ClusterMemberInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * JTable for displaying of JSpace membersMap.
 */
public class MembersTable extends JPanel {
	
	private MembersTableModel m_tableModel;

	private JTable m_table;

	/**
	 * A popup menu to be shown under certain conditions.
	 */
	private JPopupMenu popupMenu;
	
	private JMenuItem copyMemberURLItem;

	/**
	 * Logger for this utility.
	 */
	private static Logger _logger = Logger.getLogger("com.mileren.ui.cluster.view");
	
	/**
	 * Serves rows straight from the member array instead of DefaultTableModel's own row storage,
	 * so only the two column names are kept in the superclass.
	 */
	class MembersTableModel extends DefaultTableModel {

		/**
		 * the <code>ClusterMemberInfo</code>s which Jini servers are running.
		 */
		private ClusterMemberInfo[] _members = {};

		/**
		 * Constructor.
		 */
		public MembersTableModel() {
			// nothing
		}

		/**
		 * Every cell is read-only.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
		
		/**
		 * A deletion event is fired only when there were rows to remove.
		 */
		public void clear() {
			int size = _members.length;
			if (size > 0) {
				_members = new ClusterMemberInfo[] {};
				fireTableRowsDeleted(0, size);
			}
		}
		
		public void setMembers(ClusterMemberInfo[] _members) {
			// clear fires the deletion of the old rows; once the new rows are set a data-changed
			// event lets the table show them and resize.
			clear();
			// The new array is kept as passed, and a data-changed event makes the table reread
			// every row.
			this._members = _members;
			fireTableDataChanged();
		}

		public Object getValueAt(int row, int col) {
			// Rows outside the array give null instead of throwing.
			if (row >= _members.length || row < 0)
				return null;

			ClusterMemberInfo member = _members[row];
			if (col == 0) {
				return member.memberName;
			} else if (col == 1) {
				// Column 1 shows the URL string taken from the member's URL object.
				return member.memberURL.getURL();
			}

			return null;
		}

		/**
		 * The column class is taken from row 0's value, so an empty table reports null.
		 */
		public Class getColumnClass(int columnIndex) {
			Object value = getValueAt(0, columnIndex);
			return (value != null) ? value.getClass() : null;
		}

		public int getRowCount() {
			// A null array counts as zero rows.
			return _members == null ? 0 : _members.length;
		}
		
		public ClusterMemberInfo getClusterMember(int row) {
			// Bounds-checked lookup; the renderer relies on it returning null for rows outside the
			// array.
			if (_members.length <= row || row < 0) return null;
			return _members[row];
		}
	}

	class CustomTableCellRenderer extends DefaultTableCellRenderer {

		/*
		 * (non-JSDoc)
		 * 
		 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
		 *      java.lang.Object, boolean, boolean, int, int)
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// The superclass sets up text, selection colours and focus first; only the foreground
			// is replaced afterwards.
			super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);

		    // The view row index is passed straight to the model.
		    ClusterMemberInfo info = m_tableModel.getClusterMember(row);
		    boolean isMirror = false;
		    if (info != null)
	            isMirror = info.isMirror();
			
		    // Status is looked up by the displayed name, which is the member name from column 0,
		    // together with the mirror flag.
		    setForeground(MembersLegend.getColor(ServiceManagerImpl.getMemberStatus(value.toString(), isMirror)));

			return this;
		}
	}

	/**
	 * Default constructor.
	 */
	public MembersTable() {
		try {
			m_tableModel = new MembersTableModel();
			// Both columns are added to the model before the JTable is built, so the table creates
			// its columns from them.
			m_tableModel.addColumn("Name");//$NON-NLS-1$
			m_tableModel.addColumn("URL");//$NON-NLS-1$

			// Each rendered cell gets its own text as a tooltip, so a cut-off name or URL can be
			// read on hover.
			m_table = new JTable(m_tableModel) {
				public Component prepareRenderer(TableCellRenderer renderer,
						int rowIndex, int vColIndex) {
					Component c = super.prepareRenderer(renderer, rowIndex,
							vColIndex);
					if (c instanceof JComponent) {
						((JComponent) c).setToolTipText((String) getValueAt(
								rowIndex, vColIndex));
					}
					return c;
				}
			};

			JTableHeader header = m_table.getTableHeader();
			header.addMouseListener(new ColumnSortListener());
			header.setFont(new Font("Tahoma", Font.BOLD, 12));//$NON-NLS-1$ 

			// After the initial build, columns are no longer recreated from the model, so the
			// custom renderer set on column 0 stays attached.
			m_table.setAutoCreateColumnsFromModel(false);
			m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			m_table.setShowHorizontalLines(false);
			m_table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			m_table.setAutoscrolls(true);

			//set render to the name column
			m_table.getColumnModel().getColumn(0).setCellRenderer(
					new CustomTableCellRenderer());

			//handle events and menu
			handleTablePopupEventsAndMenu();

			// add the constructed JTable
			setBorder(new TitledBorder("Members"));//$NON-NLS-1$ 
			setLayout(new BorderLayout());

			add(new JScrollPane(m_table), BorderLayout.CENTER);
			setPreferredSize( new Dimension(100, 150) );
		} catch (Exception ex) {
			if (_logger.isLoggable(Level.SEVERE))
				_logger.log(Level.SEVERE, ex.toString(), ex);
		}
	}

	public void setMembers(ClusterMemberInfo[] members) {
		m_tableModel.setMembers(members);
	}
	
	/**
	 * Handle table popup events, creating the popup menu
	 */
	private void handleTablePopupEventsAndMenu() {
		//pop up menu
		createPopupMenu();	

		m_table.addMouseListener(new MouseAdapter()
			{
			    /* (non-Javadoc)
			     * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
			     */
			    public void mousePressed(MouseEvent e)
			    {				
			    	// Only the right button is handled; a different row under the pointer is
			    	// selected first, so the popup acts on the row that was clicked.
			    	if (SwingUtilities.isRightMouseButton(e)) {
			    		int prevRowSelection = m_table.getSelectedRow();	    		
			    		
			    		if(_logger.isLoggable(Level.INFO))
			    			_logger.info(" sel row2=" + prevRowSelection);//$NON-NLS-1$ 
			    		
			    	    int x = e.getX(); 
			    	    int y = e.getY(); 
			    		    
				        int row = m_table.rowAtPoint(e.getPoint());
			    		
					    if (prevRowSelection != row)
					        m_table.setRowSelectionInterval(row,row);
					    
					    popupMenu.show(e.getComponent(), x, y);
				    	return;
			    	}
			    }
			    
			});
	}
	
	/**
	 * Create and preconfigure popup menu. 
	 *
	 */
	private void createPopupMenu() {
	    //create popup menu
		popupMenu = new JPopupMenu();
		
		//create item "Copy url"
		copyMemberURLItem = new JMenuItem("Copy URL");
		popupMenu.add(copyMemberURLItem);
		
		copyMemberURLItem.addActionListener(new ActionListener(){

		    /* (non-Javadoc)
		     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		     */
		    public void actionPerformed(ActionEvent evt)
		    {
				// Copies the column 1 value of the selected row, which is the member URL string.
				int selRow = m_table.getSelectedRow();
				String url = m_table.getValueAt(selRow, 1).toString();

		        StringSelection s = new StringSelection(url);
		        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(s, null);
		    }
		});
	}
}
