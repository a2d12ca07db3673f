/*
 * Shows the objects locked under one transaction. A header of read-only fields gives the
 * transaction's id, status, type and number of locked objects, above a table with one row per
 * locked object. displayLockedObjects fills both and remembers the space proxy. A double-click on
 * a row then fetches that object from the space by its UID and passes it to Inspector.inspect.
 * clear empties the fields and the table, and the inner table model holds the list handed in,
 * turning each UnderTxnLockedObject into column strings through getCellValue.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.TransactionInfo;
import com.torvelio.core.client.UnderTxnLockedObject;
import com.torvelio.kernel.JSpaceUtilities;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import org.pf.joi.Inspector;

/**
 * Contains panel that visualize list of all transaction objects that
 * have been modified under transactions.
 */
public class LockedObjectsViewPanel extends JPanel	{

	private SpaceBrowser _spaceBrowser;
	private JTable _objectsTable;
	private LockedObjectsTableModel _objectsTableModel ;
	/**
	 * Proxy from the last displayLockedObjects call; the double-click lookup reads objects through
	 * it, so rows can be inspected only after that call.
	 */
	private IJSpace _selSpaceProxy;

	/** Column Indexes */
	private final int CI_UID = 0;
	/**
	 * These indexes must match the order of columnNames in the table model, because the width
	 * set-up and getCellValue both select columns by them.
	 */
	private final int CI_CLASS_NAME = 1;
	private final int CI_OPERATION_TYPE = 2;
	private final int CI_LOCK_TYPE = 3;

	private JTextField _transactionIDField = new JTextField();
	private JTextField _transactionTypeField = new JTextField();
	private JTextField _transactionStatusField = new JTextField();
	private JTextField _lockedObjectsAmountField = new JTextField();
	
	
	public LockedObjectsViewPanel(SpaceBrowser spaceBrowser)	{
		
		_spaceBrowser = spaceBrowser;
		initUI();
	}
	
	
	/**
	 * Intializes User Interface 
	 */
	private void initUI()	{

		// create data model
		_objectsTableModel = new LockedObjectsTableModel();
		
		// create table
		_objectsTable = new JTable(_objectsTableModel);
		_objectsTable.getTableHeader().setReorderingAllowed(false);
		// With automatic column creation off, the columns made from the model here stay in place,
		// so the widths set below are not reset by a later structure change.
		_objectsTable.setAutoCreateColumnsFromModel(false);
		_objectsTable.setSelectionMode(
		      javax.swing.ListSelectionModel.SINGLE_SELECTION);
		// When the user drags a column edge, only the neighbouring column to the right gives or
		// takes the width.
		_objectsTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		_objectsTable.setAutoscrolls(true);

		// set columns width
		TableColumnModel tableColumnModel = _objectsTable.getColumnModel();
		// Preferred widths of 200, 400, 100 and 100 split a total of 800 between UID, class name,
		// operation type and lock type.
		tableColumnModel.getColumn(CI_OPERATION_TYPE).setPreferredWidth(100);
		tableColumnModel.getColumn(CI_LOCK_TYPE).setPreferredWidth(100);
		tableColumnModel.getColumn(CI_CLASS_NAME).setPreferredWidth(400);
		tableColumnModel.getColumn(CI_UID).setPreferredWidth(200);

		// scroll pane for table
		JScrollPane scrollPane= new JScrollPane(_objectsTable);
		
		Box transactionInfoPanel = createLabelsNorthBox();

		this.setLayout(new BorderLayout());
		this.add(transactionInfoPanel, BorderLayout.NORTH);
		this.add(scrollPane, BorderLayout.CENTER);
		
		addMouseListenerToTable();
		
		// 500x170 is the size the surrounding layout is asked for; the scroll pane takes whatever
		// height is left under the header box.
		setPreferredSize(new Dimension(500, 170));
	}
	

	/**
	 * creates box with transaction Id, status, type and locked objects amount fields
	 */
	private Box createLabelsNorthBox()	{
		
		// text fields
		_transactionIDField.setEditable(false);
		_lockedObjectsAmountField.setEditable(false);
		_transactionStatusField.setEditable(false);
		_transactionTypeField.setEditable(false);

		// text fields preferred size
		Dimension tFieldDimension = new Dimension(180,21);
		// All four fields share one 180x21 size so that the two rows line up.
		_transactionIDField.setPreferredSize(tFieldDimension);
		_lockedObjectsAmountField.setPreferredSize(tFieldDimension);
		_transactionStatusField.setPreferredSize(tFieldDimension);
		_transactionTypeField.setPreferredSize(tFieldDimension);

		// create box, labels and text field
		Box labelBox = new Box(BoxLayout.Y_AXIS);
		JLabel transactionIDLabel 	=	new JLabel("Transaction ID:");
		JLabel lockedObjectsLabel 	= 	new JLabel("Locked Objects:");
		JLabel transactionTypeLabel = 	new JLabel("Type:");
		JLabel transactionStatusLabel = 	new JLabel("Status:");

		// label size
		Dimension labelDimension = new Dimension(81,21);		
		// Labels in the first column are 81 wide and those in the second 40 wide, so each row sums
		// to 3+81+3+180+10+40+3+180+5 = 505 pixels of preferred width and the fields sit at the
		// same positions.
		Dimension smallLabelDimension = new Dimension(40, 21);
		transactionIDLabel.setPreferredSize(labelDimension);
		lockedObjectsLabel.setPreferredSize(labelDimension);
		transactionTypeLabel.setPreferredSize(smallLabelDimension);
		transactionStatusLabel.setPreferredSize(smallLabelDimension);

		// add components
		Box tIDPanel = new Box(BoxLayout.X_AXIS);
		Box lockedObjectsPanel = new Box(BoxLayout.X_AXIS);
		tIDPanel.add(Box.createHorizontalStrut(3));
		tIDPanel.add(transactionIDLabel);
		tIDPanel.add(Box.createHorizontalStrut(3));
		tIDPanel.add(_transactionIDField);
		tIDPanel.add(Box.createHorizontalStrut(10));
		tIDPanel.add(transactionStatusLabel);
		tIDPanel.add(Box.createHorizontalStrut(3));
		tIDPanel.add(_transactionStatusField);
		tIDPanel.add(Box.createHorizontalStrut(5));

		lockedObjectsPanel.add(Box.createHorizontalStrut(3));
		lockedObjectsPanel.add(lockedObjectsLabel);
		lockedObjectsPanel.add(Box.createHorizontalStrut(3));
		lockedObjectsPanel.add(_lockedObjectsAmountField);
		lockedObjectsPanel.add(Box.createHorizontalStrut(10));
		lockedObjectsPanel.add(transactionTypeLabel);
		lockedObjectsPanel.add(Box.createHorizontalStrut(3));
		lockedObjectsPanel.add(_transactionTypeField);
		lockedObjectsPanel.add(Box.createHorizontalStrut(5));

		labelBox.add(Box.createVerticalStrut(4));
		labelBox.add(tIDPanel);
		labelBox.add(Box.createVerticalStrut(4));
		labelBox.add(lockedObjectsPanel);
		labelBox.add(Box.createVerticalStrut(4));

		return labelBox;
	}

	/**
	 * clears the fields and the table
	 */
	public void clear()	{
	
		_transactionIDField.setText("");
		_transactionTypeField.setText("");
		_transactionStatusField.setText("");
		_lockedObjectsAmountField.setText("");
		
		// The model sends a rows-deleted event only when it held rows.
		_objectsTableModel.clear();
	}
	
	/**
	 * Adds Mouse Listener to Locked Objects Table
	 */
	private void addMouseListenerToTable()	{

		_objectsTable.addMouseListener(new MouseAdapter()	{

				public void mouseClicked(MouseEvent mouseEvent)	{
					
					// Only double-clicks act; a single click just selects the row.
					if(mouseEvent.getClickCount() == 2 )	{

						// No row sorter is installed, so the view row under the mouse is also the
						// index into the model's list.
						int rowIndex = _objectsTable.rowAtPoint(mouseEvent.getPoint());
						final UnderTxnLockedObject lockedObject = _objectsTableModel.getLockedObjectAt(rowIndex);

						// A null entry in the list produces no dialog at all.
						if(lockedObject != null)	{ 

							final Object uid = lockedObject.getUid();
							// Reset before the lookup so that the null check below reflects this
							// fetch only.
							obj = null;
							
							try	{

								// The object is read through the proxy saved by
								// displayLockedObjects, keyed by the UID's string form.
								obj = JSpaceUtilities.getObjectFromSpaceByUid(_selSpaceProxy, uid.toString());
							}
							// class was not found
							catch(ClassNotFoundException e){
							    	String msg = "The following class was not found." +
    						                        " Please add it to the classpath:\n" + e.getMessage();
    							JOptionPane.showMessageDialog(
    							    SpaceBrowser.getInstance(), msg,
    							    "Class Not Found" , JOptionPane.WARNING_MESSAGE);
                            				return;
                                
                        			}
                        			// other exception
                        			catch(Exception e){
                            				// Any other failure goes to the browser's exception
                            				// dialog, with the exception's own text as the label.
                            				SpaceBrowser.showException(e.toString() , e );
                            				return;
                        			}

							// A null result means nothing with that UID was found, for example
							// because the entry left the space after the table was filled.
							if(obj == null)	{ 
								JOptionPane.showMessageDialog(_spaceBrowser, 
									"Unable to inspect object. It can not be found, probably was already been removed from the space.",
								   "Object not found" , JOptionPane.INFORMATION_MESSAGE);
								return;
							}
							
							//Call the inspect method with the object to inspect
							final String className = obj.getClass().getName();
							
							// Inspection is posted to the event queue, so it runs after this click
							// handler returns; the wait cursor is restored in finally even if the
							// inspector throws.
							SwingUtilities.invokeLater(new Runnable()	{

							   public void run()	{

								   try	{
									   
									   _spaceBrowser.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
									   Inspector.inspect(uid.toString(), obj, null, className);
									} 
									finally	{
										_spaceBrowser.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
									}
								}
							});
						}
					}
					
				}
		  });	
	}

	/**
	 * Kept as a field rather than a local because it is set inside the try block and read again by
	 * the Runnable above, and an anonymous class can only read local variables that are final.
	 */
	private Object obj;
	
	/**
	 * Display locked objects
	 * @param proxy - space proxy 
	 * @param lockedObjects - List contains all modified objects under transaction
	 * @param transactionInfo - TransactionInfo for transaction
	 */
	public void displayLockedObjects(IJSpace proxy, List lockedObjects, TransactionInfo transactionInfo)	{
		
		// Stored first so that rows shown from this call are looked up through the same proxy.
		_selSpaceProxy = proxy;
		
		_transactionIDField.setText(transactionInfo.getTxnId().toString());
		// The count comes from the list size, so it matches the table's row count once the model
		// receives the same list below.
		_lockedObjectsAmountField.setText(String.valueOf(lockedObjects.size()));

		int statusCode = transactionInfo.getStatus();
		int type = transactionInfo.getType();

		// The numeric type and status codes are turned into text by SpaceTransactionsPanel's
		// static helpers.
		_transactionTypeField.setText(SpaceTransactionsPanel.getTransactionTypeName( type ));
		_transactionStatusField.setText(SpaceTransactionsPanel.getTransactionStatusName( statusCode ));

		
		// The table is updated last, after all the header fields.
		_objectsTableModel.setLockedObjectsList( lockedObjects );
	}
	
	
	/**
	 * Table Model For Locked Objects under transaction Panel 
	 */
	private class LockedObjectsTableModel extends DefaultTableModel {
		
		/**
		 * Column titles, indexed by the CI_ constants of the outer class.
		 */
		private String[] columnNames = { "UID", "Class Name", "Operation Type", "Lock Type" };
		/**
		 * Starts as an empty list; setLockedObjectsList later replaces it with the caller's own
		 * list, not a copy, so clear empties that list.
		 */
		private List _lockedObjectsList = new ArrayList();
		
		/**
		 * Removes all objects
		 */
		public void clear()	{
			
			// The size is taken before clearing because the delete event needs the old last index;
			// e.g. 4 rows give rows 0 to 3.
			int size = _lockedObjectsList.size(); 
			if(size > 0)	{
			
				_lockedObjectsList.clear();
				fireTableRowsDeleted(0, size-1);
			}
		}
		
		/**
		 * computes value from UnderTxnLockedObject object based on column index
		 */
		public Object getValueAt(int row, int column) {

			// A null element yields a null cell value rather than going through getCellValue.
			UnderTxnLockedObject lockedObject = (UnderTxnLockedObject)_lockedObjectsList.get(row);
			if( lockedObject != null)
				return getCellValue ( lockedObject, column );
			else
				return null;
		}

		/**
		 * Its editable?
		 */
		public boolean isCellEditable(int row, int column) {
			// Cells are read-only, and values are worked out again by getCellValue on every call.
			return false;
		}

		/**
		 * get columns count
		 */
		public int getColumnCount() {
			return columnNames.length;
		}

		public String getColumnName(int column) {
			return columnNames[column];
		}

		/**
		 * returns column class
		 */
		public Class getColumnClass(int cellIndex) {
		                          
			// The class is that of the first row's cell, and since getCellValue returns only
			// Strings, a filled first row reports String for every column.
			Object cellValue = getValueAt(0, cellIndex);
			if( cellValue != null)
				return cellValue.getClass();
			else 
				return null;
		}

		/**
		 * get the row count.
		 */
		public int getRowCount() {
			// The null check covers any call made from the DefaultTableModel constructor, which
			// runs before this class's field initializers assign the list.
			return (_lockedObjectsList == null ) ? 0 : _lockedObjectsList.size() ;
		}

		/**
		 * Obtains the locked objects list
		 */
		public List getLockedObjectsList()	{
			return _lockedObjectsList;
		}
	
		/**
     	 * Obtains the locked object at the row-index.
     	 * @param row the row index.
     	 */
		public UnderTxnLockedObject getLockedObjectAt(int row)	{
			// Used by the double-click handler to map a table row back to its object.
			return (UnderTxnLockedObject)_lockedObjectsList.get(row);
		}

		/** get object value from cell */
		public String getCellValue ( UnderTxnLockedObject lockedObject, int column ){
		
			// Maps a column to display text: UID and class name go through String.valueOf, so a
			// null shows as "null"; lock and operation codes go through the inner switches, where
			// unknown codes show " - "; an unknown column gives an empty string.
			switch(column){
					case CI_UID : return String.valueOf(lockedObject.getUid());
					case CI_CLASS_NAME  : return String.valueOf(lockedObject.getClassName());
					case CI_LOCK_TYPE : {
						int lockType = lockedObject.getLockType();
						switch(lockType)	{

							case 1:
								return "Read Lock";
							case 2:
								return "Write Lock";
							default:
								return " - ";
						}
					}
					case CI_OPERATION_TYPE:	{
						// Codes 1 to 7 each have a name; e.g. 4 shows as Take, while 0 or 8 fall
						// through to " - ".
						int operationType = lockedObject.getOperationType();
						
						switch(operationType)	{
	                                                 
							case 1:
								return  "Write";
							case 2:
	   		                            		return "Read";
							case 3:
	   		                            		return "Read If Exists";
							case 4:
								return "Take";
							case 5:
								return "Take If Exists";
							case 6:
								return "Notify";
							case 7:
								return "Update";
							default:
								return " - ";
						}
	                                        	
					}

				default:
					return "";
			}
		}

		/**
		 *  sets locked objects list and refines table
		 */
		public void setLockedObjectsList(List lockedObjectsList) {
				
			// The old and new sizes choose the event ranges; e.g. 3 old rows and 5 new give
			// rowsDeleted(0, 2) and then rowsInserted(0, 4), and an empty side fires nothing.
			int oldSize = _lockedObjectsList.size();
			int newSize = lockedObjectsList.size();
			
			// The delete event is sent while the old list is still in place, so listeners see rows
			// removed from it before the swap.
			if(oldSize > 0) 
				fireTableRowsDeleted(0, oldSize-1);
				
			_lockedObjectsList = lockedObjectsList;

			if( newSize > 0)
				fireTableRowsInserted(0, newSize-1);
			
		}
	}
}
