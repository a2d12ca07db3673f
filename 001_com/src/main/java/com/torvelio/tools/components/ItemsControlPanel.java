package com.torvelio.tools.components;

import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.cluster.view.ColumnSortListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * A simple JPanel consisting of a JTable along with "Add" "Remove" and "removeAll" 
 * buttons to control the table's data. 
 * 
 */
@SuppressWarnings("serial")
public class ItemsControlPanel extends JPanel  
{
	/**
	 * Buttons keyed by their text, filled in jbInit; getButton looks them up with the
	 * *_BUTTON_TEXT constants.
	 */
	public Map controls = new Hashtable();

	public Vector columnIdentifiers;
	public Object[] columnDefaultValues;
	
	public JButton butAdd = new JButton();
	public JButton butEdit = new JButton();
	public JButton butRemove = new JButton();
	public JButton butRemoveAll = new JButton();
	public JPanel controlsPanel = new JPanel();
	public JTable jtable = new JTable();	
	public JScrollPane tableScrollPanel = new JScrollPane();
	
	public String borderTitle;
 	public boolean askConfirmation;
 
 	public boolean actionListenerADD;

 	public static final String ADD_BUTTON_TEXT = "Add";
 	public static final String EDIT_BUTTON_TEXT = "Edit";
 	public static final String REMOVE_BUTTON_TEXT = "Remove";
 	public static final String REMOVE_ALL_BUTTON_TEXT = "Remove All";
 	
	/**
	 * Creates an <code>ItemsControlPanel</code> panel, which contains a <code>JTable</code>.
	 * 
 	 * @param columnNames
	 * 			the names of the JTable's columns.
 	 * @param borderTitle
 	 * 			The border title of the panel.
	 * @param actionListenerADD
	 * 			Indicate to attach a listener to the ADD button the will insert a 
	 * 			new table row, filled with the default column values. 
 	 * 
	 */
	public ItemsControlPanel(Object[] columnNames, String borderTitle, boolean actionListenerADD)
	{
		this.borderTitle = borderTitle;
	 	this.askConfirmation = true;
 		this.actionListenerADD = actionListenerADD;
 		
		// set the table's column names and create the data model
		setColumnNames(columnNames);
		// The model is installed before init(), while the table still auto-creates columns, so
		// columns come from these names. After init() turns that off, later models and clean()
		// keep these columns.
		setDataModel(new DefaultTableModel(columnNames, 0));
		
		// initialize the default values of the table's columns (empty strings)
		columnDefaultValues = new Object[columnNames.length];
		for (int i = 0; i < columnDefaultValues.length; i++)
			columnDefaultValues[i] = "";
		
		// init() attaches its listeners to the model and buttons created above; jbInit() only lays
		// them out. A jbInit failure is printed and construction carries on.
		init();
		try {
			jbInit();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Adds a new row to the table, the values of which are set to the given input.
	 * @param rowData the values of the row's cells.
	 */
	public void addRow(Object[] rowData)
	{
		getDataModel().addRow(rowData);
	}
	
	/**
	 * Sets the column names of the table.
	 * @param columnNames
	 */
	public void setColumnNames(Object[] columnNames)
	{
		this.columnIdentifiers = convertToVector(columnNames);
	}

	/**
	 * @return The column names of the table.
	 */
	public Object[] getColumnNames()
	{
		return this.columnIdentifiers.toArray();
	}
	
	/**
	 * @return The <code>DefaultTableModel</code> used by the panel's table
	 */
	public DefaultTableModel getDataModel()
	{
		return (DefaultTableModel)jtable.getModel();
	}

	/**
	 * @return The values of the selected row.
	 */
	public Vector getSelectedRowData()
	{
		int selectedRow = getJTable().getSelectedRow();
		
		// Precondition: a row is selected (see hasSelectedRow). With no selection the index is -1
		// and get throws. The view row index is used directly as the model index. The row Vector
		// is the model's own, so changes to it go straight into the model and fire no
		// TableModelEvent.
		return (Vector) getDataModel().getDataVector().get(selectedRow);
	}

	/** 
	 * @return true if a row in the table is selected
	 */
	public boolean hasSelectedRow()
	{
		return (getJTable().getSelectedRow() >= 0);
	}
	
	/**
	 * Selects the table row given as input.
	 * @param row the row to select
	 */
	public void setSelectedRow(int row)
	{
		getJTable().getSelectionModel().setSelectionInterval(row, row);
	}
	
	/**
	 * Clears the panel's table rows, and empties the table model.
	 */
	public void clean()
	{
		// Ends any edit first so the editor does not write its value into a row that is being
		// removed.
		stopCellEditing();
		getDataModel().getDataVector().removeAllElements();
		
		// removing the elements directly from the data vector does not notify the TableModelListeners,
		// so the line below is used to notify them of the data change.
		getDataModel().setDataVector(new Object[][] {}, columnIdentifiers.toArray());
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// Enables or disables the buttons in controlsPanel; the table's own state is left to
		// super.setEnabled.
		JSpaceUtilities.setAWTComponentsStatus(controlsPanel, enabled);
	}
	
	public void setDataModel(DefaultTableModel model)
	{
		// Only the table's model changes. The row-count listener from init() stays on the model
		// that was installed at that point.
		this.jtable.setModel(model);
	}
	
	public void setEditButtonVisible(boolean visible)
	{
		butEdit.setVisible(visible);
	}

	public boolean isEditButtonVisible()
	{
		return butEdit.isVisible();
	}
	
	public JTable getJTable()
	{
		return jtable;
	}

	/**
	 * Sets the values of the columns for added rows.
	 * @param columnDefaultValues
	 */
	public void setDefaulColumnValues(Object[] columnDefaultValues)
	{
		// Keeps the caller's array; each Add copies its values into a new row.
		this.columnDefaultValues = columnDefaultValues;
	}

	/**
	 * @return The default values of the JTable columns, these values are set for an added
	 * row so in effect the respective cells have a default, user defined value.
	 */
	public Object[] getDefaulColumnValues()
	{
		return columnDefaultValues;
	}
	
	public AbstractButton getButton(String buttonText)
	{
		// Returns null for any text that is not one of the four button texts.
		return (AbstractButton) controls.get(buttonText);
	}
	
	public void setControlsVisible(boolean visible)
	{
		controlsPanel.setVisible(visible);
	}
	
	/**
	 * stop the current editing mode of the Table.
	 */
	public void stopCellEditing()
	{
		// stopCellEditing may refuse an invalid value, and the table then stays in editing mode.
		if (jtable.isEditing())
			jtable.getCellEditor().stopCellEditing();
	}
	
	private void init()
	{
		// initialize the table
		jtable.setAutoscrolls(true);
		jtable.setAutoCreateColumnsFromModel(false);
		jtable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jtable.setPreferredScrollableViewportSize(new Dimension(360,100));
		jtable.getTableHeader().addMouseListener(new ColumnSortListener());
		
		jtable.getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent arg0) {
				// Edit, Remove and Remove All are enabled only while rows exist; Add is never
				// changed here.
				boolean enableBut = jtable.getModel().getRowCount() > 0;
				butEdit.setEnabled(enableBut);
				butRemove.setEnabled(enableBut);
				butRemoveAll.setEnabled(enableBut);
				}
			});
		
		
		jtable.addFocusListener(new FocusListener()
		{	
			public void focusGained(FocusEvent e) {}
			// Leaving the table commits the pending edit.
			public void focusLost(FocusEvent e) {stopCellEditing();}
		});
		
		
		// initialize listeners for the table's buttons
		if (actionListenerADD)
		{
			butAdd.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					getDataModel().addRow(columnDefaultValues);
				}			
			});
		}
		
		butRemove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Commits the edit before the row indexes shift because of the removal.
				if (jtable.isEditing())
					jtable.getCellEditor().stopCellEditing();
				
				int selectedRow = jtable.getSelectedRow();
				if (selectedRow != -1)
				{
					getDataModel().removeRow(selectedRow);
				}
			}			
		});

		butRemoveAll.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (jtable.isEditing())
					jtable.getCellEditor().stopCellEditing();
				
				// remove all items ?
				if (askConfirmation)
				{
					int answer = JOptionPane.showConfirmDialog(ItemsControlPanel.this, 
							"Remove all items, are you sure?", "Confirmation", JOptionPane.YES_NO_OPTION);
					// Any answer but Yes, including closing the dialog, keeps the rows.
					if (answer != JOptionPane.YES_OPTION)
						return;
				}
				clean();
			}			
		});
	}

	private void jbInit() throws Exception
	{
		// add the controls to the panel
		butAdd.setText(ADD_BUTTON_TEXT);
		butRemove.setText(REMOVE_BUTTON_TEXT);
		butRemoveAll.setText(REMOVE_ALL_BUTTON_TEXT);
		butEdit.setText(EDIT_BUTTON_TEXT);
		// Keys are read from the text once here; changing a button's text later does not rekey it.
		controls.put(butAdd.getText(), butAdd);
		controls.put(butRemove.getText(), butRemove);
		controls.put(butRemoveAll.getText(), butRemoveAll);
		controls.put(butEdit.getText(), butEdit);

		controlsPanel.setLayout(new GridBagLayout());
		controlsPanel.add(butAdd, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(0, 2, 2, 2), 0, 0));
		// Grid row 2 stays empty and the 15px top inset sets Remove apart from Add and Edit.
		controlsPanel.add(butRemove, new GridBagConstraints(0, 3, 1, 1, 0, 0,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(15, 2, 2, 2), 0, 0));
		// weighty 1 lets Remove All take the spare height, so the buttons stay packed at the top.
		controlsPanel.add(butRemoveAll, new GridBagConstraints(0, 4, 1, 1, 0, 1,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2), 0, 0));
		controlsPanel.add(butEdit, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2), 0, 0));

		if (borderTitle != null)
			setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,	new Color(156, 156, 158)), 
				borderTitle));
		
		tableScrollPanel.getViewport().add(jtable, null);
		this.setLayout(new GridBagLayout());
		this.add(controlsPanel,
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
						new Insets(0, 0, 0, 0), 0, 0));
		// Only the table column has weight, so it takes all resizing while the buttons keep their
		// width.
		this.add(tableScrollPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}
	

	//***********		Convenience methods	 	***************//

	/**
	 * Creates a new ItemsControlPanel.<br>
	 * No "Border" is put around the panel
	 */
	public ItemsControlPanel(Object[] columnNames)
	{
		this(columnNames, null);
	}

	/**
	 * Creates a new ItemsControlPanel<br>
	 * No columns names and no "Border" around the panel
	 */
	public ItemsControlPanel()
	{
		this(new Object[]{});
	}
	
	/**
	 * Creates a new ItemsControlPanel <br>
	 * a <code>TitledBorder</code>, with the given border-title, is put around the panel
	 */
	public ItemsControlPanel(Object[] columnNames, String borderTitle)
	{
		this(columnNames, borderTitle, true);
	}
	
	public static Vector convertToVector(Object[] anArray) {
        // null in gives null out; otherwise the elements are copied in order.
        if (anArray == null) {
            return null;
        }
        Vector v = new Vector(anArray.length);
        for (int i=0; i < anArray.length; i++) {
            v.addElement(anArray[i]);
        }
        return v;
    }
	
}
