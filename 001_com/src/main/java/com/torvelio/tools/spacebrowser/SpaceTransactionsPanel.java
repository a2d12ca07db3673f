/*
 * Shows the active transactions of a space in a table and, when a row is picked, the objects that
 * transaction holds locked. setSpace stores the space proxy and fetches its admin. Both the
 * model's refresh and the selection listener use that admin, so setSpace has to run before either
 * of them. The inner table model is handed to a RefreshPanel as its IRefreshable target, and each
 * refresh replaces the model's row list wholesale. The selection listener reads the chosen row's
 * TransactionInfo, asks the admin for that transaction's locked objects and passes them to
 * LockedObjectsViewPanel.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.client.TransactionInfo;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.spacebrowser.utils.RefreshPanel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Display the view of transactions at the space
 */
public class SpaceTransactionsPanel extends JPanel {
    private JLabel testLabel = new JLabel("Test");

    private JTable _transactionsTable;

    private TransactionsTableModel _transactionsTableModel = new TransactionsTableModel();

    /**
     * Column indexes used by getCellValue; their order matches the header names in the model's
     * columnNames array (ID, Type, Status, Start Time, Lease, Locked Objects).
     */
    private final int CI_TRANSACTION_ID = 0;
    private final int CI_TRANSACTION_TYPE = 1;
    private final int CI_TRANSACTION_STATUS = 2;
    private final int CI_TRANSACTION_START_TIME=3;
    private final int CI_TRANSACTION_LEASE=4;
    private final int CI_NUMBER_OF_LOCKED_OBJECTS=5;

    private LockedObjectsViewPanel _lockedObjectsViewPanel;
    
    private IJSpace        curSpaceProxy;
    private RefreshPanel   refreshPanel; 
    private IInternalRemoteJSpaceAdmin spaceAdmin;
    
     /** 
      * the browser object
      */
     private SpaceBrowser _spaceBrowser;


    /** Retrieve a named logger.  */
    private static final Logger _logger =
        Logger.getLogger("com.mileren.ui.spacebrowser");

    
    public SpaceTransactionsPanel(SpaceBrowser spaceBrowser) {
        
        _spaceBrowser = spaceBrowser;
        init();
    }
    
    /**
     * Set current space to get the transactions
     * 
     * @param curSpace
     */
    public void setSpace(IJSpace curSpace) {
       // The admin, the transactions and the locked-objects view of the previous space are
       // dropped before the admin of the new space is fetched.
       curSpaceProxy   = curSpace;
       // Cleared before the fetch so that, if getAdmin throws, spaceAdmin stays null rather than
       // pointing at the previous space's admin.
       spaceAdmin      = null;
       try {
           _lockedObjectsViewPanel.clear();
           // A fresh empty list plus a data-changed event makes the table show no rows at once,
           // before the next refresh fills it from the new admin.
           _transactionsTableModel.transactionInfoList = new ArrayList();
           _transactionsTableModel.fireTableDataChanged();
           spaceAdmin = (IInternalRemoteJSpaceAdmin) 
                       curSpace.getAdmin(); 
       } catch (RemoteException ex) {
             _logger.log(Level.SEVERE,ex.toString(),ex);                
       } 
     }
    
    private void init() {
        
        TitledBorder tb = new TitledBorder("Active Transactions");
        this.setBorder(tb);

        _transactionsTable = new JTable(_transactionsTableModel);
        
        JScrollPane tableScrollPane = new JScrollPane(_transactionsTable);
        Dimension d = new Dimension(500, 300);
        tableScrollPane.setPreferredSize(d);
        
        _transactionsTable.getTableHeader().setReorderingAllowed(false);
        // The JTable constructor has already built columns from the model; turning this off keeps
        // those columns when the model later fires structure changes.
        _transactionsTable.setAutoCreateColumnsFromModel(false);
        _transactionsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _transactionsTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        _transactionsTable.setAutoscrolls(true);

        // The table model is the object this panel refreshes, which is why it implements
        // IRefreshable.
        refreshPanel = new RefreshPanel(_transactionsTableModel,false);
         
        
        _lockedObjectsViewPanel = new LockedObjectsViewPanel(_spaceBrowser);
        
        //---- set layout of the panel
        setLayout(new BorderLayout());
        
        add(refreshPanel,BorderLayout.NORTH);
        
        JSplitPane verticalSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, 
        		tableScrollPane, _lockedObjectsViewPanel);

       
        verticalSplitPane.setDividerLocation(0.6);
        add(verticalSplitPane,BorderLayout.CENTER);
        
        //--- add listener to table to view locked objects
        //    when choose a transaction
        addSelectionListenerToTable();
    }
    
    private void addSelectionListenerToTable() {
        _transactionsTable.getSelectionModel().
               addListSelectionListener(new ListSelectionListener(){
          public void valueChanged(ListSelectionEvent lsEvent) {
                   ListSelectionModel lsm = 
                       (ListSelectionModel) lsEvent.getSource();
               
               // Ignore extra messages.
               if (lsEvent.getValueIsAdjusting()) 
                   return;
                   
               // An empty selection, as happens when refresh deletes every row, returns without
               // touching the locked-objects view, so that view keeps its last content.
               if (!lsm.isSelectionEmpty()) {
                   // Single-selection mode is set in init, so the minimum index is the one
                   // selected row.
                   int selectedIndex = lsm.getMinSelectionIndex();
                   TransactionInfo ti = 
                       _transactionsTableModel.getTransactionInfoAt(selectedIndex);
                   
                   // getTransactionInfoAt returns null for an index at or past the end of the
                   // list, for example when a refresh has just shrunk it.
                   if (ti == null)
                       return;
                   try {
                       // The wait cursor is set on the whole browser for the remote call, and the
                       // finally block restores the default cursor even when the call throws.
                       _spaceBrowser.setCursor(Cursor.getPredefinedCursor   
                               (Cursor.WAIT_CURSOR));
                       //---- get list of locked objects
                       List lockedObjects = spaceAdmin.getLockedObjects(ti.getTrasaction());
                       _lockedObjectsViewPanel.
                                 displayLockedObjects(curSpaceProxy,lockedObjects,ti);
                   } catch (RemoteException ex) {
                           _logger.log(java.util.logging.Level.SEVERE, ex.toString(), ex);
                   }
                   finally {
                       _spaceBrowser.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                   }
               }
           }
        });    
    }
    
    /** 
     * String name for transactionType
     */
    public static String getTransactionTypeName(int transactionType) {
        // Maps a numeric transaction type to its display label; any code outside 0 to 3 yields an
        // empty string.
        switch (transactionType) {
        case 0:
            return "All";
        case 1:
            return "Local";
        case 2:
            return "Jini";
        case 3:
            return "XA";
        default:
            return "";
        }
    }
    
    /** 
     * String name for transaction status
     */
    public static String getTransactionStatusName(int transactionStatus) {
        // Status codes 1 to 6 have labels; 0 and any other value yield an empty string.
        switch (transactionStatus) {
        case 1:
            return "Active";
        case 2:
            return "Voting";
        case 3:
            return "Prepared";
        case 4:
            return "Not changed";
        case 5:
            return "Commited";
        case 6:
            return "Aborted";
        default:
            return "";
        }

    }

    /**
     * Backs the table directly from transactionInfoList instead of DefaultTableModel's own row
     * storage, and every cell is rendered as a String by getCellValue.
     */
    private class TransactionsTableModel extends DefaultTableModel 
                                         implements IRefreshable {
        
        private String [] columnNames = {"ID", "Type", "Status",
                                    "Start Time", "Lease (msec)",
                                    "Locked Objects",};

        /**
         * Holds raw TransactionInfo objects. refresh and setSpace replace it with a new list
         * instead of changing it in place.
         */
        private List transactionInfoList = new ArrayList();
        
        //--- Date formatter
        private DateFormat df = DateFormat.getDateTimeInstance
                                    (DateFormat.MEDIUM, DateFormat.MEDIUM);

        public Object getValueAt(int row, int col) {
            
            // The row must be below the list size, because ArrayList.get throws on an index out of
            // range.
            TransactionInfo ti = (TransactionInfo) transactionInfoList.get(row);

            if (ti != null) {
                return getCellValue(ti, col);
            }
            return null;
        }

        /* JTable uses this method to determine the default 
           renderer/ editor for each cell. */
        public Class getColumnClass(int c) {
            // The column class is taken from the first row's value; since getCellValue returns a
            // String for every column, this resolves to String whenever a row exists.
            Object value = getValueAt(0, c);
            if (value != null)
                return value.getClass();
            else
                return null;
        }


        public boolean isCellEditable(int row, int col) {
            return false;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public String getColumnName(int columnIndex) {
            return columnNames[columnIndex];
        }

        public int getRowCount() {
            // Guards against a null list by reporting zero rows.
            return ((transactionInfoList == null) ? 0 :
                    transactionInfoList.size());
        }

        /**
         * Returns the live list itself, so callers see later replacements only if they call this
         * again.
         */
        public List getWrappersList() {
            return transactionInfoList;
        }

        public TransactionInfo getTransactionInfoAt(int index) {
            if (transactionInfoList.size() > index){
               return (TransactionInfo)transactionInfoList.get(index);	
            }
            return null;
        }

        /**
         * Calculate cell representation for TransactionInfo object.
         */
        public String getCellValue(TransactionInfo txInfo, int colNumber) {
            // For example, a transaction with status 5 shows "Commited" in column 2, and type 3
            // shows "XA" in column 1.
            switch (colNumber) {
                case CI_TRANSACTION_ID:
                    return String.valueOf(txInfo.getTxnId());
                case CI_TRANSACTION_TYPE:
                    return getTransactionTypeName(txInfo.getType());
                case CI_TRANSACTION_STATUS:
                    return getTransactionStatusName(txInfo.getStatus());
                case CI_TRANSACTION_START_TIME:
                    // The start time is treated as milliseconds since the epoch and formatted with
                    // the medium date-and-time style of the default locale.
                    return df.format(new java.util.Date(txInfo.getStartTime()));
                case CI_TRANSACTION_LEASE:
                    long lease = txInfo.getLease();
                    // A negative lease is shown as " - "; for example -1 becomes " - " while 30000
                    // becomes "30000".
                    if (lease < 0) 
                        return " - ";
                    else
                        return String.valueOf(lease);
                case CI_NUMBER_OF_LOCKED_OBJECTS:
                    return String.valueOf(txInfo.getNumberOfLockedObjects());
                default:
                    return "";
            }
        }

        /**
         * Updates table model with the list of active transactions
         */
        public void refresh() {
        	// Stays null when the admin call fails, so the old rows are removed below and no new
        	// ones are added.
        	TransactionInfo[] trxInfo = null;
            try {
            	trxInfo = spaceAdmin.getTransactionsInfo(0, 1);
            } catch (NoSuchObjectException ex) {
                // NoSuchObjectException is logged only at FINE, while any other failure is logged
                // at SEVERE; in both cases the table empties.
                _logger.log(Level.FINE, ex.toString(), ex);
            } catch (Exception ex) {
                _logger.log(Level.SEVERE, ex.toString(), ex);
            }
            
            //---- delete all rows
            int rowsNumber = transactionInfoList.size();
            // The deletion of all previous rows is reported while the old list is still in place,
            // and the list is swapped afterwards.
            if (rowsNumber > 0)
               fireTableRowsDeleted(0,rowsNumber -1);
            
            //---- add rows
            if (trxInfo != null){
               // A new list sized to the returned array replaces the old one, so views holding the
               // previous list keep the old contents.
               transactionInfoList = new ArrayList(trxInfo.length);

            //----- copy the "raw" list entries
            	for (TransactionInfo ti : trxInfo) {
                    transactionInfoList.add(ti);
                }
               
               // An empty array fires no insert event, so the table remains empty after the
               // delete.
               if (transactionInfoList.size() > 0) 
                  fireTableRowsInserted(0, transactionInfoList.size()-1);
            }
            
            	
        }

        /**
         * start and stop do nothing here; whether refreshing is running is decided entirely by the
         * refresh panel.
         */
        public void start() {
        }

        public void stop() {
           
        }
        
        public boolean isRunning() {
            // Running means the refresh panel has not been stopped.
            return !refreshPanel.isStop();
        }

     }
}
