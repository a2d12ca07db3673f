package com.torvelio.tools.spacebrowser;

import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.exception.SpaceConfigurationException;
import com.torvelio.core.exception.SpaceStoppedException;
import com.torvelio.core.exception.SpaceUnavailableException;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.spacebrowser.utils.RefreshPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.jini.core.lookup.ServiceID;

/**
 * Responsible of the right upper table that holds all the running spaces.
 */
public class SpacesViewPanel extends JPanel implements ActionListener, IRefreshable
{
	/**
	 * The main tool object.
	 */
	private final SpaceBrowser _spaceBrowser;
	/**
	 * A table model for the main spaces-view table.
	 */
	private final SpaceViewTableModel _spacesViewTableModel;
	/**
	 * The main spaces-view table.
	 */
	private final JTable _spacesViewTable;

	/**
	 * Column index of spaces name.
	 */
	private static final int CI_SPACE_NAME = 0;
	/**
	 * Column index of container name.
	 */
	private static final int CI_CONTAINER_NAME = 1;

	/**
	 * Column index of amount of result-entries.
	 */
	private static final int CI_ENTRIES_COUNT = 2;

	/**
	 * Column index of computer name.
	 */
	private static final int CI_HOST_NAME = 3;

	/**
	 * Column index of Jini_Group.
	 */
	private static final int CI_JINI_GROUP = 4;

	/**
	 * Column index of schema name.
	 */
	private static final int CI_SCHEMA_NAME = 5;

	/**
	 * Column index of persistence property.
	 */
	private static final int CI_PERSISTENT = 6;

	/**
	 * Column index of clustered property.
	 */
	private static final int CI_CLUSTERED = 7;

	/**
	 * The space management popup menu.
	 */
	private JPopupMenu spaceManagementPopupMenu;
	private JMenuItem classesMenuItem;
	private JMenuItem transactionsMenuItem;
	private JMenuItem queryMenuItem;
	private JMenuItem statisticsMenuItem;
	private JMenuItem benchmarkMenuItem;
	private JMenuItem usersMenuItem;
	private JMenuItem selMemberNameMenuItem;

	/**
	 * The refresh pane.
	 */
    private RefreshPanel refreshPanel;

	/**
	 * Column sort listener.
	 */
	private ColumnSortListener _columnSortListener;

	private static Logger _logger = Logger.getLogger("com.mileren.ui.spacebrowser");

	// The string value to display in the Count column
	// in case that the space is temporary unavailable
	private static final String JINI_GROUP_BLANK_VALUE = "-";
	/**
	 * The same "-" marks a failed count both when a row is added and on each reload, and the count
	 * sorter treats it as non-numeric.
	 */
	private static final String COUNT_BLANK_VALUE = "-";

	/**
	 * Constructs a new SpacesViewPanel object.
	 *
	 * @param spaceBrowser The Space Browser tool object.
	 */
	public SpacesViewPanel(SpaceBrowser spaceBrowser)
	{
		_spaceBrowser = spaceBrowser;

		// Creates the main spaces-view table.
		setLayout(new BorderLayout());
		_spacesViewTableModel = new SpaceViewTableModel();
		_spacesViewTable = new JTable(_spacesViewTableModel);
		refreshPanel = new RefreshPanel(this, true);

		final JScrollPane spacesViewPane = new JScrollPane(_spacesViewTable);
		spacesViewPane.setPreferredSize(new Dimension(500, 400));
		add(refreshPanel, BorderLayout.NORTH);
		add(spacesViewPane, BorderLayout.CENTER);

		_columnSortListener = new ColumnSortListener(_spacesViewTable, _spacesViewTableModel);
		final JTableHeader tHeader = _spacesViewTable.getTableHeader();
		tHeader.addMouseListener(_columnSortListener);
        final TableColumnModel columnModel = tHeader.getColumnModel();
        // Columns are looked up by the CI_ constants, which must agree with the order of
        // columnNames in the table model.
        final TableColumn  persistentColumn = columnModel.getColumn(CI_PERSISTENT);
        final TableColumn  clusteredColumn = columnModel.getColumn(CI_CLUSTERED);
        final TableColumn  entriesCountColumn = columnModel.getColumn(CI_ENTRIES_COUNT);
        final int MAX_SIZE = 65;
        persistentColumn.setPreferredWidth(MAX_SIZE);
        persistentColumn.setMaxWidth(MAX_SIZE);
        clusteredColumn.setPreferredWidth(MAX_SIZE);
        clusteredColumn.setMaxWidth(MAX_SIZE);

        // Entries count column
        final int COUNT_MAX_SIZE = 85;
        entriesCountColumn.setPreferredWidth(COUNT_MAX_SIZE);
        entriesCountColumn.setMaxWidth(COUNT_MAX_SIZE);
        // The sort listener uses the view column under the mouse as a model column index, which
        // only holds while columns cannot be reordered.
        tHeader.setReorderingAllowed(false);

        // Columns stay fixed from here on, so the structure-changed event fired after each sort
        // keeps the widths set above instead of rebuilding the columns with default widths.
        _spacesViewTable.setAutoCreateColumnsFromModel(false);
        _spacesViewTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _spacesViewTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        _spacesViewTable.setAutoscrolls(true);

		addMouseListenerToTable();
		createPopupMenu();
	}


	/**
	 * Adds mouse listener to the spaces view table.
	 */
	private void addMouseListenerToTable()
	{
		_spacesViewTable.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
				{
					// This relies on the first click of the double click having selected the row.
					int selectedTableRow 	 = _spacesViewTable.getSelectedRow();
					SpaceViewWrapper wrapper = _spacesViewTableModel.getWrapperAt(selectedTableRow);
					ServiceID serviceID   	 = wrapper.getServiceID();

					_spaceBrowser.selectSpaceOperationNode(serviceID, null);
				}
			}

			public void mousePressed(MouseEvent e)
			{
				if (SwingUtilities.isRightMouseButton(e))
				{
					int mouseX 	= e.getX();
					int mouseY 	= e.getY();
					// rowAtPoint returns -1 for a point below the last row, and then no menu is
					// shown.
					int row 	= _spacesViewTable.rowAtPoint(new Point(mouseX, mouseY));
					
					if(row >= 0)
					{
						// Select the row so the user will know that this 
						// the selected space.
						_spacesViewTable.setRowSelectionInterval(row, row);

						SpaceViewWrapper wrapper = _spacesViewTableModel.getWrapperAt(row);
						String containerName = wrapper.getContainerName();
						String spaceName = wrapper.getSpaceName();
						// The header item shows container and space joined by a colon. For
						// example, container "c1" and space "s1" give "c1:s1".
						selMemberNameMenuItem.setText(containerName + ":" + spaceName);
						spaceManagementPopupMenu.show(_spacesViewTable, mouseX, mouseY);
					}
				}
			}// mousePressed
		});
	}


	/**
	 * Creates the popup menu when right clicking on a space (text must be changed).
	 */
	private void createPopupMenu()
	{
		spaceManagementPopupMenu 		= 	new JPopupMenu();
		selMemberNameMenuItem 			= 	new JMenuItem();
		classesMenuItem					=	new JMenuItem("Classes");
		transactionsMenuItem 			= 	new JMenuItem("Transactions");
		queryMenuItem 					= 	new JMenuItem("Query");
		statisticsMenuItem 				= 	new JMenuItem("Statistics");
		benchmarkMenuItem 				= 	new JMenuItem("Benchmark");
		usersMenuItem   				= 	new JMenuItem("Users");
		
		Font f = selMemberNameMenuItem.getFont();
		selMemberNameMenuItem.setFont(f.deriveFont(Font.BOLD));
		selMemberNameMenuItem.addActionListener(this);
		classesMenuItem.addActionListener(this);
        queryMenuItem.addActionListener(this);	
        transactionsMenuItem.addActionListener(this);
        statisticsMenuItem.addActionListener(this);
        benchmarkMenuItem.addActionListener(this);
        usersMenuItem.addActionListener(this);
        
		spaceManagementPopupMenu.add(selMemberNameMenuItem);
		spaceManagementPopupMenu.addSeparator();
		spaceManagementPopupMenu.add(classesMenuItem);
		spaceManagementPopupMenu.add(transactionsMenuItem);
		spaceManagementPopupMenu.add(queryMenuItem);
		spaceManagementPopupMenu.add(statisticsMenuItem);
		spaceManagementPopupMenu.add(benchmarkMenuItem);
		spaceManagementPopupMenu.add(usersMenuItem);
	}


	/**
	 * Invoked when an action occurs on the popup menu.
	 *
	 * @param e The action event.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		
		// Gets the space service ID.
		int selectedTableRow 	 = _spacesViewTable.getSelectedRow();
		SpaceViewWrapper wrapper = _spacesViewTableModel.getWrapperAt(selectedTableRow);
		ServiceID serviceID   	 = wrapper.getServiceID();

		// If a submenu was selected then notify the _spaceBrowser about
		// this selection. If source is the first menu then we selected
		// the space operation-node itself.
		_spaceBrowser.selectSpaceOperationNode(serviceID, 
											   source == selMemberNameMenuItem? null: ((JMenuItem)source).getText());
	}


	/**
	 * Adds a space to the space-view table model (in case that it's already 
	 * contains it then don't do nothing);
	 *
	 * @param spaceAdmin The space's admin object.
	 * @param serviceID The service ID of the space to add.
	 * @param config the space's config.
	 * @param containerConfig the space's container config.
	 */
	public void addSpace(IJSpace space, IRemoteJSpaceAdmin spaceAdmin, ServiceID serviceID,
		SpaceConfig config, ContainerConfig containerConfig)
	{
		String spaceName 			= config.getSpaceName();
		String schemaName 			= config.getSchemaName();
		boolean clustered 			= config.isClustered();
		boolean persistent 			= config.isPersistent();
		String containerName 		= containerConfig.containerName;
		String containerHostName 	= containerConfig.containerHostName;
		// These "-" defaults remain if the remote calls fail. If only getRuntimeInfo fails, the
		// group is filled in and the count stays "-".
		String jiniGroup            = JINI_GROUP_BLANK_VALUE;
        String entriesCount         = COUNT_BLANK_VALUE;
        try
        {	
			jiniGroup = JSpaceUtilities.getJiniGroupRepresentation(spaceAdmin);
	        SpaceRuntimeInfo runtimeInfo = spaceAdmin.getRuntimeInfo();
	        entriesCount = count(runtimeInfo);
        }
        catch (RemoteException re)
        {
			// If this exception is not caused by configuration exception
			// then show exception. Space was stopped or failed
			Class exceptionClass = SpaceConfigurationException.class;
			Object exception = JSpaceUtilities.getCauseExceptionMessageFromHierarchy(re, exceptionClass);
			if (exception == null)
			{
				// If this exception is not caused by stop space exception
				// then show exception. Otherwise this exception was already shown
				exceptionClass = SpaceStoppedException.class;
				exception = JSpaceUtilities.getCauseExceptionMessageFromHierarchy(re, exceptionClass);

				// If this exception is caused by stopped space - no need to show
				// this exception since it was already shown
				if (exception != null)
				{
					if (_logger.isLoggable(Level.FINE))
					{
						_logger.log(Level.FINE, re.toString(), re);
					}					
				}
				else
				{
					SpaceBrowser.showException(re.toString(), re);
				}				
			}
			// The debug call runs for every remote failure, whether or not it was shown.
			_spaceBrowser.debug(re);
        }

		// The row is added even when the remote calls failed, so the space appears with "-" in the
		// failed columns.
		SpaceViewWrapper wrapper = new SpaceViewWrapper(
			spaceAdmin, serviceID, spaceName, containerName, containerHostName, jiniGroup, schemaName, clustered, persistent, entriesCount);
		// A service ID that is already present is ignored, so repeated discovery of the same space
		// does not duplicate its row.
		_spacesViewTableModel.addSpaceWrapper(wrapper);
		// New rows are appended at the end, so the table is re-sorted to keep the user's last
		// chosen order.
		_columnSortListener.sortAllRows();
	} // addSpace

    /**
     * calculate all spaces entries
     * @return entries amount
     */
    static private String count(SpaceRuntimeInfo runtimeInfo)
    {
        // The Integer counts are summed into a long so that a total above Integer.MAX_VALUE does
        // not wrap. For example, [3, 5] gives "8", and an empty list gives "0".
        long total = 0;
		for (int i=0; i< runtimeInfo.m_NumOFEntries.size(); i++)
		{
			// Every element of m_NumOFEntries must be an Integer, or this cast throws.
			total += runtimeInfo.m_NumOFEntries.get(i).intValue();
		}
		return String.valueOf(total);
    }

	/**
	 * Removes a space from the spaces-view table.
	 *
	 * @param serviceID The service ID of the space to remove.
	 */
	public void removeSpace(ServiceID serviceID)
	{
		_spacesViewTableModel.removeSpace(serviceID);
	}


	/**
	 * Class that represents a table model for a spaces-view table.
	 */
	private class SpaceViewTableModel extends DefaultTableModel
	{
		/**
		 * Extra column names (Table column names).
		 */
		private final String[] columnNames= {
                                              "Name", "Container Name", "Count", "Host Name", "Jini Group",
                                              "Schema Name", "Persistent", "Clustered"
		                                  };

		/**
		 * List of all spaces-view wrappers.
		 */
		private List _wrappersList = Collections.synchronizedList(new ArrayList());

		/**
		 * Map for all space-view wrappers.
		 */
		private Map wrappersMap = new HashMap();


		/**
		 * Adds a new space-view wrapper to the table.
		 *
		 * @param wrapper The space-view wrapper to add.
		 */
		public void addSpaceWrapper(SpaceViewWrapper wrapper)
		{
			ServiceID serviceID = wrapper.getServiceID();

			// If a wrapper for this serviceID doesn't exist already then add it.
			if (!wrappersMap.containsKey(serviceID))
			{
				wrappersMap.put(serviceID, wrapper);
				_wrappersList.add(wrapper);
				fireTableRowsInserted(_wrappersList.size(), _wrappersList.size());
			}
		}


		/**
		 * Removes a space wrapper from the table model.
		 *
		 * @param serviceID The wrapper's service ID.
		 */
		public void removeSpace(ServiceID serviceID)
		{
			SpaceViewWrapper wrapper = (SpaceViewWrapper) wrappersMap.remove(serviceID);
			// The index is read before removal, since it can no longer be found once the wrapper
			// is removed.
			int rowIndex             = _wrappersList.indexOf(wrapper);

			_wrappersList.remove(wrapper);
			fireTableRowsDeleted(rowIndex, rowIndex);
		}


		/**
		 * Returns a wrapper, according to the service ID.
		 *
		 * @param serviceID The space's service ID to retrieve.
		 */
		public SpaceViewWrapper getWrapper(ServiceID serviceID)
		{
			return (SpaceViewWrapper) wrappersMap.get(serviceID);
		}


		/**
		 * Returns the index of the space wrapper.
		 *
		 * @param serviceID The space's service ID to retrieve index from.
		 *
		 * @return An Index.
		 */
		public int getWrapperIndex(ServiceID serviceID)
		{
			SpaceViewWrapper wrapper = getWrapper(serviceID);

			if (wrapper != null)
			{
				return _wrappersList.indexOf(wrapper);
			}
			else
			{
				return -1;
			}
		}


		/**
		 * Returns the cell value.
		 *
		 * @param rowIndex The row index.
		 * @param columnIndex The column index.
		 *
		 * @return The cell value.
		 */
		public Object getValueAt(int rowIndex, int columnIndex)
		{	
			SpaceViewWrapper wrapper = (SpaceViewWrapper) _wrappersList.get(rowIndex);
			if (wrapper != null)
			{
				return getCellValue(wrapper, columnIndex);
			}
			else
			{
				return null;
			}
		}


		/**
		 * Returns true if and only if the specified cell is editable.
		 *
		 * @param rowIndex The row index.
		 * @param columnIndex The column index.
		 *
		 * @return True if cell is editable, otherwise false.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			return (false);
		}


		/**
		 * Returns the columns count.
		 *
		 * @return Columns count.
		 */
		public int getColumnCount()
		{
			return(columnNames.length);
		}


		/**
		 * Returns the name of the column at the given index.
		 *
		 * @param columnIndex The column index.
		 *
		 * @return The column name.
		 */
		public String getColumnName(int columnIndex)
		{
			return(columnNames[columnIndex]);
		}


		/**
		 * Returns the class of the column at the given index.
		 *
		 * @param columnIndex The column index.
		 *
		 * @return The column class.
		 */
		public Class getColumnClass(int columnIndex)
		{
			// The column class is taken from the first row. All cell values are Strings.
			Object value = getValueAt(0, columnIndex);
			if (value != null)
			{
				return value.getClass();
			}
			else
			{
				return null;
			}
		}


		/**
		 * Returns the rows count.
		 *
		 * @return Rows count.
		 */
		public int getRowCount()
		{
			// The null check covers any call made while the superclass constructor runs, before
			// this field is assigned.
			return(_wrappersList == null ? 0 : _wrappersList.size());
		}

		
		/**
		 * Returns the wrapper list
		 *
		 * @return List
		 */
	    public List getWrappersList()
	    {
	    	return _wrappersList;
	    }
	    
		/**
		 * Returns the space wrapper at specified row-index.
		 *
		 * @param index Row index that contains the needed wrapper.
		 *
		 * @return Space wrapper.
		 */
	    public SpaceViewWrapper getWrapperAt(int index)
	    {
	    	return (SpaceViewWrapper) _wrappersList.get(index);
	    }

		/**
		 * Returns the specified column of the wrapper.
		 *
		 * @param wrapper The wrapper to get value from.
		 * @param column The wanted wrapper's column.
		 */
		public String getCellValue(SpaceViewWrapper wrapper, int column)
		{
			// The cases map the CI_ constants, which must match the order of columnNames, to
			// wrapper fields. Any other index yields null.
			switch (column)
			{
				case CI_ENTRIES_COUNT: return wrapper.getEntriesCount();
				case CI_SPACE_NAME: return wrapper.getSpaceName();
				case CI_CONTAINER_NAME: return wrapper.getContainerName();
				case CI_HOST_NAME: return wrapper.getHostName();
				case CI_JINI_GROUP: return wrapper.getJiniGroup();
				case CI_SCHEMA_NAME: return wrapper.getSchemaName();
				case CI_PERSISTENT: return wrapper.getPersistent();
				case CI_CLUSTERED: return wrapper.getClustered();
				default: return null;
			}
		}

		/**
		 * Refreshes the table.
		 */
		public void reload()
		{
			SpaceViewWrapper wrapper;
			// Iterating a synchronized list requires holding its lock by hand, so a concurrent add
			// or remove cannot break the iteration.
			synchronized (_wrappersList)
			{
				Iterator iter = _wrappersList.iterator();
				while (iter.hasNext())
				{
					wrapper = (SpaceViewWrapper) iter.next();
					// Only the entries count is refreshed. Name, host, group and the Yes/No flags
					// keep the values captured when the row was added.
					wrapper.reload();
				}
			}
			// A rows-updated event repaints the new counts and keeps the table's selection.
			fireTableRowsUpdated(0, getRowCount() - 1);
		}
	} // SpaceViewTableModel


	/**
	 *
	 * The space-view wrapper (the current wrapper object contains all the
	 * information that is displayed on the space's row on the main spaces-
	 * view table).
	 */
	private class SpaceViewWrapper
	{
		/**
		 * Space admin object IRemoteJSpaceAdmin.
		 */
		private IRemoteJSpaceAdmin _spaceAdmin;

		/**
		 * Space service ID.
		 */
		private ServiceID _serviceID;

		/**
		 * The space name (ex. spacename:container:host).
		 */
		private String _spaceName;

		/**
		 * The container name (ex. container , datacenter ). 
		 */
		private String _containerName;

		/**
		 * Space host name.
		 */
		private String _hostName;

		/**
		 * Space Jini_Group.
		 */
		private String _jiniGroup;

		/**
		 * Space schema name.
		 */
		private String _schemaName;

		/**
		 * Points for YES (persistent).
		 */
		private static final String YES_VAL = "Yes";

		/**
		 * Points for NO (persistent).
		 */
		private static final String NO_VAL = "No";

		/**
		 * Space clustered.
		 */
		private String _clustered;

		/**
		 * Space persistent.
		 */
		private String _persistent;


		/**
		 * Space entries count
		 */
		private String _entriesCount;

		/**
		 * Constructs a new SpaceViewWrapper object.
		 *
		 * @param spaceAdmin The space's admin object.
		 * @param serviceID The service ID of the space (that the current object represents).
		 * @param spaceName The name of the space (that the current object represents).
		 * @param clustered Is the space clustered.
		 * @param persistent Is the space persistent.
		 */
		public SpaceViewWrapper(IRemoteJSpaceAdmin spaceAdmin, ServiceID serviceID,
								String spaceName, String containerName,
								String hostName, String jiniGroup,
								String schemaName,
								boolean clustered, boolean persistent,
								String entriesCount)
		{
			_containerName  = containerName;
			_hostName       = hostName;
			_jiniGroup      = jiniGroup;
			_schemaName     = schemaName;
			_serviceID      = serviceID;
			_spaceAdmin     = spaceAdmin;
        	_spaceName      = spaceName;
			// The booleans are stored as "Yes"/"No" strings, so these columns sort as text.
			_clustered      = (clustered) ?  YES_VAL : NO_VAL;
			_persistent     = (persistent)? YES_VAL : NO_VAL;
			_entriesCount 	= entriesCount;
		}


		/**
		 * Returns the space's container name.
		 *
		 * @return The space's container name.
		 */
		public String getContainerName()
		{
			return _containerName;
		}


		/**
		 * Returns the space's host name.
		 *
		 * @return The space's host name.
		 */
		public String getHostName()
		{
			return _hostName;
		}

		/**
		 * Returns the space's Jini_Group.
		 *
		 * @return The space's Jini_Group.
		 */
		public String getJiniGroup()
		{
			return _jiniGroup;
		}

		/**
		 * Returns the space's schema name.
		 *
		 * @return The space's schema name.
		 */
		public String getSchemaName()
		{
			return _schemaName;
		}


		/**
		 * Returns the space's Value indicating whether represented space is clustered.
		 *
		 * @return "Yes" if space is clustered otherwise "No".
		 */
		public String getClustered()
		{
			return _clustered;
		}


		/**
		 * Returns the space's Value indicating whether represented space is persistent.
		 *
		 * @return "Yes" if space is persistent otherwise "No".
		 */
		public String getPersistent()
		{
			return _persistent;
		}

		/**
		 * Returns the space's service ID.
		 *
		 * @return The service ID of this space.
		 */
		public ServiceID getServiceID()
		{
			return _serviceID;
		}


		/**
		 * Returns the space's name.
		 *
		 * @return The spaces name.
		 */
		public String getSpaceName()
		{
			return _spaceName;
		}

		/**
		 * Returns the space's entries count.
		 *
		 * @return The spaces entries count.
		 */
	    public String getEntriesCount()
	    {
	    	return _entriesCount;
	    }


		/**
		 * Reloads the space's details.
		 */
		public void reload()
		{
        	try
			{
			    SpaceRuntimeInfo runtimeInfo = _spaceAdmin.getRuntimeInfo();
				// Any failure below resets the count to "-", so a stale number is never kept for a
				// space that stopped answering.
				_entriesCount = count(runtimeInfo);
			}
			catch (ConnectException e)
			{
				_entriesCount = COUNT_BLANK_VALUE;
				if (_logger.isLoggable(Level.INFO)) 
				{
					_logger.log(Level.INFO, "Space \"" + SpaceViewWrapper.this._spaceName + "\" is not available. " + e.toString());
				}
			}
			catch (ConnectIOException e)
			{
				_entriesCount = COUNT_BLANK_VALUE;
				if (_logger.isLoggable(Level.INFO)) 
				{
					_logger.log(Level.INFO, "Space \"" + SpaceViewWrapper.this._spaceName + "\" is not available. " + e.toString());
				}
			}
        	catch (Exception ex)
        	{
				_entriesCount = COUNT_BLANK_VALUE;
        		// A NoSuchObjectException or a SpaceUnavailableException cause means the space is
        		// shutting down, which is logged at info level instead of severe.
        		if ( (!(ex instanceof NoSuchObjectException))
        			  && (JSpaceUtilities.getCauseExceptionMessageFromHierarchy(ex, SpaceUnavailableException.class) == null)
        			)
        		{
        			// A stopped space was already reported, so it is only logged at fine level
        			if (JSpaceUtilities.getCauseExceptionMessageFromHierarchy(ex, SpaceStoppedException.class) != null)
        			{
        				if (_logger.isLoggable(Level.FINE))
        				{
        					_logger.log(Level.FINE, ex.toString(), ex);
        				}
        			}
        			else if (_logger.isLoggable(Level.SEVERE))
					{
						_logger.log(Level.SEVERE, "Exception while trying to retrieve runtime information from space \"" + SpaceViewWrapper.this._spaceName + "\"." + ex.toString(), ex);
					}
        		}
        		else
        		{
				if (_logger.isLoggable(Level.INFO))
        			{
					_logger.info("Space \"" + SpaceViewWrapper.this._spaceName + "\" is not available. Shutdown or other abort operation in process.");
        			}
        		}
        	}
		}
	}

	/**
	 *
	 * A space-table column sort listener.
	 */

	private class ColumnSortListener extends MouseAdapter
	{
		/**
		 * The first header click sorts descending, and later clicks on any column alternate the
		 * direction.
		 */
		private boolean _ascending = false;
		private int _sortedColumnIndex = -1;
		private JTable _table;
		private SpaceViewTableModel _tableModel;
		private TableColumnModel _columnModel;

		public ColumnSortListener(JTable table,
								  SpaceViewTableModel tableModel)
		{
			_table = table;
			_tableModel = tableModel;
			_columnModel = _table.getColumnModel();
		}
		public void mouseClicked(MouseEvent e)
		{
			int viewColumn = _columnModel.getColumnIndexAtX(e.getX());

			_sortedColumnIndex = viewColumn;
			sortAllRowsBy(_sortedColumnIndex,_ascending);
			_ascending = !_ascending;
		}

		private void sortAllRowsBy(int colIndex,
								   boolean ascending)
		{
			// The selected wrapper is read before sorting, because the sort moves rows and the old
			// row index would then point at a different space.
			int selectedTableRow = _table.getSelectedRow();
			SpaceViewWrapper wrapper = null;
			if (selectedTableRow >= 0)
			{
				wrapper = _tableModel.getWrapperAt(selectedTableRow);
			}

			Collections.sort(_tableModel.getWrappersList(), new ColumnSorter(
											colIndex, ascending));
			// A structure-changed event clears the table's selection, so the wrapper captured
			// before sorting is reselected by its service ID afterwards.
			_tableModel.fireTableStructureChanged();
			selectTableRow(wrapper);
		}

		public void sortAllRows()
		{
			// _ascending was already flipped after the last header click, so its negation
			// reapplies that click's direction. For example, a click sorts with false and sets the
			// flag to true, and this call sorts with false again.
			if (_sortedColumnIndex >= 0)
				sortAllRowsBy(_sortedColumnIndex, !_ascending);
		}

		private void selectTableRow(SpaceViewWrapper wrapper)
		{
			if (wrapper != null)
			{
				ServiceID serviceID = wrapper.getServiceID();
				int index = _tableModel.getWrapperIndex(serviceID);
				if(index != -1)
					_table.setRowSelectionInterval(index, index);
			}
		}

		private class ColumnSorter implements Comparator
		{
			private int colIndex;
			private boolean ascending;

			public ColumnSorter(int colIndex,
								boolean ascending)
			{
				this.colIndex = colIndex;
				this.ascending = ascending;
			}
			public int compare(Object a, Object b)
			{
				SpaceViewWrapper one;
				SpaceViewWrapper two;

				one = (SpaceViewWrapper) a;
				two = (SpaceViewWrapper) b;

				// Get String value of column value
				String oneStr = _spacesViewTableModel.getCellValue(one, colIndex);
				String twoStr = _spacesViewTableModel.getCellValue(two, colIndex);

				// Get Long value of column value (if Count column)
				long oneLong = 0;
				long twoLong = 0;
				// The Count column is compared as a number, so "10" sorts after "9" rather than
				// before it as it would as text.
				boolean parseIsNeeded = (CI_ENTRIES_COUNT == colIndex);

				if (parseIsNeeded)
				{
					try
					{
						oneLong = Long.parseLong(oneStr);
					}
					catch (NumberFormatException e)
					{
						// A value that does not parse as a number, such as the "-" shown for an
						// unavailable space, is placed before numbers when ascending and after
						// them when descending.
						return ascending ? -1 : 1;
					}

					try
					{
						twoLong = Long.parseLong(twoStr);
					}
					catch (NumberFormatException e)
					{
						return ascending ? 1 : -1;
					}

					if (ascending)
					{
						return oneLong < twoLong ? -1 : oneLong == twoLong ? 0 : 1;
					}
					else
					{
						return twoLong < oneLong ? -1 : twoLong == oneLong ? 0 : 1;
					}

				}
				else
				{
					if (ascending)
					{    // ascending order
						// Other columns use case-sensitive String order, so "B" sorts before "a"
						// and "No" before "Yes".
						return oneStr.compareTo(twoStr);
					}
					else
					{
						return twoStr.compareTo(oneStr);
					}
				}
			}
		}
	}

	/**
	 * @see com.torvelio.tools.IRefreshable#refresh()
	 */
	public void refresh()
	{
	    // Each refresh performs one remote getRuntimeInfo call per listed space, on the caller's
	    // thread.
	    _spacesViewTableModel.reload();		
	}

	public boolean isRunning()
	{
		// The panel runs no background activity of its own. start and stop do nothing, and all
		// work happens in refresh.
		return false;
	}

	public void start()
	{
		
	}

	public void stop()
	{
		
	}
} // SpacesViewPanel
