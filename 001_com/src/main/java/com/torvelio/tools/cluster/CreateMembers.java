/*
 * Runs the member step of a cluster-creation panel. Two parallel lists keep member entries and
 * their URL strings at matching indexes, and a read-only table shows the parameters of the
 * selected member. The add, edit and remove buttons and double clicks go through a NewMember
 * dialog, while setMemberInfo and addMemberInfo store entries after duplicate checks. Each add,
 * set and remove touches both list models at one index, so their sizes and orders must stay equal.
 * jbInit must run before use, and the constructor calls it.
 */
package com.torvelio.tools.cluster;

import com.torvelio.core.client.SpaceURL;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class CreateMembers extends JPanel 
{
    /**
     * Owner panel: its step label shows hover text, and its cluster name is stamped on each new
     * member.
     */
    public NewCluster m_newCluster; 
    
    
	public JPanel optionPanel = new JPanel();
	public JPanel memButtonPanel = new JPanel();	
	public JPanel memListPanel = new JPanel();
	public JPanel paramPanel = new JPanel();
	/**
	 * Each setDataVector call here also replaces the columns with ClusterMemberInfo.paramColNames.
	 */
	public DefaultTableModel paramModel = new DefaultTableModel();
	public JTable paramTable = new JTable( paramModel );
	public JLabel paramLabel = new JLabel();	
	public JLabel memNameLabel = new JLabel();
	public JLabel memUrlLabel = new JLabel();	
	public JButton addButton = new JButton();
	public JButton removeButton = new JButton();
	public JButton editButton = new JButton();
	/**
	 * memModel holds ClusterMemberInfo objects, and memUrlModel holds URL strings for the same
	 * members at the same indexes.
	 */
	public DefaultListModel memModel = new DefaultListModel();
	public DefaultListModel memUrlModel = new DefaultListModel();
	public JListExt memList = new JListExt( memModel );
	public JListExt memUrlList = new JListExt( memUrlModel );
	
	/**
	 * Shared empty vector shown for a member with no params; it is never filled here.
	 */
	public Vector emptyTable = new Vector();
	/**
	 * Kept in a field so clearAllMemberInfo can detach and reattach this same instance.
	 */
	public MemberListActionListener m_memListActionListener = new MemberListActionListener();
	
    
    /** New cluster dialog member info */
    public NewMember m_newMemberDialog;
    
	
	private class MemberListActionListener implements ListSelectionListener
    {
		public void valueChanged(ListSelectionEvent e)
		{
			int memIndex = memList.getAnchorSelectionIndex();
			
			// Mirrors the selection onto the URL list before the bounds check, because that list
			// is disabled and can't be selected directly.
			memUrlList.setSelectedIndex( memIndex );
			memUrlList.ensureIndexIsVisible( memIndex );
			

			// The anchor can point past the end after a removal or a clear, for example anchor 2
			// with size 2, so the code returns before get would fail.
			if ( ( memModel.size() - 1 ) < memIndex )
			  return;

			ClusterMemberInfo cmi = (ClusterMemberInfo)memModel.get( memIndex );
			
			// if the params table has null that means this member does not have params
			// set params table to an empty vector
			Vector params = cmi.paramData != null ? cmi.paramData : emptyTable;
			paramModel.setDataVector( params, ClusterMemberInfo.paramColNames );
		}
    }
	

	/**
	 * JList with duplicate checks and add/remove helpers that also enable or disable the outer
	 * panel's edit and remove buttons.
	 */
	private class JListExt extends JList
	{

		private JListExt(DefaultListModel dataModel)
		{
			super(dataModel);
		}
	
		/**
		 * Appends the item, then selects and scrolls to the new last row. Buttons are enabled
		 * because the list is now non-empty. It makes no duplicate check itself, so callers run
		 * contains first.
		 */
		public void addItem( Object item ) throws ListItemAlreadyExistsException
		{
			DefaultListModel model = (DefaultListModel)getModel();
			
			model.addElement( item );
			int modelSize = model.getSize();
			setSelectedIndex( modelSize - 1 );
			ensureIndexIsVisible( modelSize - 1 );
			
			removeButton.setEnabled( true );
			editButton.setEnabled( true );
		}
		
		/**
		 * Compares item with each entry, unwrapping a ClusterMemberInfo to its memberName; plain
		 * strings are compared directly. It never returns true: a match throws with msg, and
		 * otherwise the result is false.
		 */
		public boolean contains( Object item, String msg ) throws ListItemAlreadyExistsException
		{
			DefaultListModel model = (DefaultListModel)getModel();
			
			for ( int i=0; i < model.getSize(); i++ )
			{
				Object tmpModelItem = model.get( i );
				if ( tmpModelItem instanceof ClusterMemberInfo )
				  tmpModelItem = ((ClusterMemberInfo)tmpModelItem).memberName;
					
				if ( tmpModelItem.equals( item ) )
				  throw new ListItemAlreadyExistsException( msg );
			}
			
			return false;
		}
		
		/**
		 * Check to see if a member name already exists.
		 */
		public boolean containsMember( Object item ) throws ListItemAlreadyExistsException
		{
			return contains( item, "This Member: " + item + " already exists." );
		}
		
		/**
		 * Check to see if a URL already exists.
		 */
		public boolean containsMemberUrl( Object item ) throws ListItemAlreadyExistsException
		{
			return contains( item, "This URL: " + item + 
							 " already in use by other member." +
							 "Define other URL." );
		}
		
		/**
		 * Afterwards it selects the previous row, or row 0 when the first row was removed. For
		 * example, removing index 2 of 4 selects index 1. An empty list clears the table and
		 * disables edit and remove.
		 */
		public void remove( int index )
		{
			DefaultListModel model = (DefaultListModel)getModel();
			
			model.remove( index );
			
			if (model.size() > 0)
			{
				if ( index == 0 )
				  setSelectedIndex( index );
				else
				  setSelectedIndex( index - 1 );
			}
			else
			{
			  paramModel.setDataVector( emptyTable, ClusterMemberInfo.paramColNames );
			  removeButton.setEnabled( false );
			  editButton.setEnabled( false );
			}
		}
	}
	

	public CreateMembers(NewCluster newCluster)
	{
	  m_newCluster = newCluster;	
	  jbInit();
	}


	public void jbInit()
	{
        // The dialog is built with this panel as its parent before any listener can open it.
        m_newMemberDialog = new NewMember( this );
        
	  memListPanel.setLayout( new BorderLayout() );
	  paramPanel.setLayout( new BorderLayout() );
	  memList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
	  paramLabel.setBorder( BorderFactory.createEmptyBorder( 3, 2, 0, 0 ) );
	  addButton.setRequestFocusEnabled( false );
	  removeButton.setRequestFocusEnabled( false );
	  editButton.setRequestFocusEnabled( false );

	  this.setLayout( new BorderLayout() );
	  optionPanel.setLayout( new BorderLayout() );
	  memNameLabel.setBorder( BorderFactory.createEmptyBorder( 0, 4, 0, 0 ) );


	  this.add( optionPanel, BorderLayout.CENTER );
	  optionPanel.add( memButtonPanel, BorderLayout.SOUTH );
	  memButtonPanel.add( addButton, null );
	  memButtonPanel.add( editButton, null );
	  memButtonPanel.add( removeButton, null );
	  
	  JPanel memUrlListPanel = new JPanel( new BorderLayout() );
	  memUrlLabel.setBorder( BorderFactory.createEmptyBorder( 0, 4, 0, 0 ) );
	  memList.setVisibleRowCount( 6 );
	  memUrlList.setVisibleRowCount( 6 );
	  // Disabled so its selection is driven only by the member list's selection listener.
	  memUrlList.setEnabled( false );
	  memUrlList.setBorder( BorderFactory.createEmptyBorder( 0, 2, 0, 0 ) );
	  memUrlList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
	  memUrlListPanel.add( memUrlLabel, BorderLayout.NORTH );
	  memUrlListPanel.add( new JScrollPane( memUrlList ), BorderLayout.CENTER );
	  
	  JPanel namesPanel = new JPanel( new BorderLayout() );
	  namesPanel.add( memListPanel, BorderLayout.WEST );
	  namesPanel.add( memUrlListPanel, BorderLayout.EAST );

	  // Resource arrays are read by position: labels 0 to 3 are the border title, name, URL and
	  // param headings, and buttons 0 to 2 are add, edit and remove.
	  String[] tmpLabels = ResourcesInfo.createMembers.getLabels();
	  
      optionPanel.setBorder( new TitledBorder( 
		  			BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)),
					tmpLabels[0] ) );
      memNameLabel.setText( tmpLabels[1] );
	  memUrlLabel.setText( tmpLabels[2] );
	  paramLabel.setText( tmpLabels[3] );
	  
	  String[] tmpButtons = ResourcesInfo.createMembers.getButtons();
      addButton.setText( tmpButtons[0] );
	  editButton.setText( tmpButtons[1] );
	  removeButton.setText( tmpButtons[2] );
      
      String[] tmpToolTips = ResourcesInfo.createMembers.getToolTips();
      // Reads the owner's label, so m_newCluster must be set before jbInit runs; the constructor
      // does this.
      JLabel statusLabel = m_newCluster.stepDescLabel;
      
      // The tooltip array is read by position: 0 to 4 are the list, add, edit, remove and table.
      memList.addMouseListener( new DescEventListener( statusLabel, tmpToolTips[0] ) );
      addButton.addMouseListener( new DescEventListener( statusLabel, tmpToolTips[1] ) );
      editButton.addMouseListener( new DescEventListener( statusLabel, tmpToolTips[2] ) );
      removeButton.addMouseListener( new DescEventListener( statusLabel, tmpToolTips[3] ) );
      paramTable.addMouseListener( new DescEventListener( statusLabel, tmpToolTips[4] ) );
	  
	  
	  // Initial headers only; setDataVector later swaps in paramColNames.
	  paramModel.addColumn( "Param Name" );
	  paramModel.addColumn( "Param Value" );
	  paramTable.setEnabled( false );

	  // Adding both panels to the split pane moves them out of namesPanel's WEST and EAST slots,
	  // because a Swing component has a single parent.
	  namesPanel.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, memListPanel, memUrlListPanel), null);

	  memUrlListPanel.setPreferredSize( new Dimension( 200, 130 ) );
	  memListPanel.setPreferredSize( new Dimension( 205, 130 ) );

	  memListPanel.add( new JScrollPane( memList ), BorderLayout.CENTER );
	  paramPanel.add( new JScrollPane( paramTable ), BorderLayout.CENTER );
	  memListPanel.add( memNameLabel, BorderLayout.NORTH );
	  optionPanel.add( namesPanel, BorderLayout.NORTH );
	  optionPanel.add( paramPanel, BorderLayout.CENTER );
	  paramPanel.add( paramLabel, BorderLayout.NORTH );
	  
	  
	  addButton.addActionListener(new java.awt.event.ActionListener() 
	  { 
        public void actionPerformed(ActionEvent e)
        { 
          m_newMemberDialog.showDialog();  
        }
      });
	  
      memList.addMouseListener(new java.awt.event.MouseAdapter() 
      { 
        public void mouseClicked(MouseEvent e) 
        {
          // handle only double clicks
          if ( e.getClickCount() != 2 )
          { return; }

          // ignore clicks outside of any list item
          int tmpSelectedIndex = memList.locationToIndex( e.getPoint() );
          if ( tmpSelectedIndex == -1 )
          { return; }

          // The first click of the double click has already selected the row that editMember
          // reads.
          editMember();
        }
      });
      
      editButton.addActionListener(new java.awt.event.ActionListener() 
      { 
        public void actionPerformed(ActionEvent e)
        { editMember(); }
      });
	  
	  removeButton.addActionListener(new java.awt.event.ActionListener() 
	  { 
        public void actionPerformed(ActionEvent e)
        { 
			// A negative index means nothing has been selected yet. Removing the same index from
			// both lists keeps them aligned.
			int memIndex = memList.getAnchorSelectionIndex();
			if ( memIndex < 0 )
			  return;
			
			memList.remove( memIndex );
			memUrlList.remove( memIndex );
        }
      });


      // Attached last, once the models and widgets it reads exist.
      memList.addListSelectionListener( m_memListActionListener );
	}
	
	
	/**
	 * When isEdit is true, it replaces the entry at the selected index in both models. Otherwise
	 * it adds the entry only if the name and URL are both new, and a duplicate throws
	 * ListItemAlreadyExistsException before anything is added. Empty paramData is stored as null,
	 * so selecting that member shows the empty table.
	 */
	public void setMemberInfo( boolean isEdit, String memberName, SpaceURL memUrl, Vector paramData ) throws ListItemAlreadyExistsException
	{
      ClusterMemberInfo cmi = new ClusterMemberInfo( memberName, memUrl, m_newCluster.getClusterName(), 
                                                     null, paramData.size() > 0 ? paramData : null, null );

      if ( isEdit )
	  {
		int selectedIndex = memList.getSelectedIndex();
		memModel.set( selectedIndex, cmi );
		memUrlModel.set( selectedIndex, memUrl.getURL() );
	  }
	  else
	  {
		if ( !memList.containsMember( memberName ) && 
			 !memUrlList.containsMemberUrl( memUrl.getURL() ) )
		{
		  memList.addItem( cmi );
		  memUrlList.addItem( memUrl.getURL() );
		}
	  }
	  
	  // Shows non-empty params at once; an empty vector leaves the current table unchanged.
	  if ( paramData.size() > 0 )
	    paramModel.setDataVector( paramData, ClusterMemberInfo.paramColNames );
	}
	
	
	/**
	 * Uses the same duplicate checks as setMemberInfo but stores clInfo itself. paramData is read
	 * with size(), so it must be non-null here.
	 */
	public void addMemberInfo( ClusterMemberInfo clInfo ) throws ListItemAlreadyExistsException
	{
		if ( !memList.containsMember( clInfo.memberName ) && 
			 !memUrlList.containsMemberUrl( clInfo.memberURL.getURL() ) )
		{
		  memList.addItem( clInfo );
		  memUrlList.addItem( clInfo.memberURL.getURL() );
		}
	  
	  if ( clInfo.paramData.size() > 0 )
		paramModel.setDataVector( clInfo.paramData, ClusterMemberInfo.paramColNames );
	}
	
	
	public void clearAllMemberInfo()
	{
      // Detached so clearing the models sends no selection events to it while the lists are
      // emptying.
      memList.removeListSelectionListener( m_memListActionListener );
		
	  memModel.clear();
	  memUrlModel.clear();
	  
	  // Also empties the dialog's name and URL combos.
	  m_newMemberDialog.memCombo.removeAllItems();
	  m_newMemberDialog.urlCombo.removeAllItems();
	  paramModel.setDataVector( new Vector(), ClusterMemberInfo.paramColNames );
      memList.addListSelectionListener( m_memListActionListener );
      
      editButton.setEnabled( false );
      removeButton.setEnabled( false );
	}
	

    /**
     * Opens the edit dialog for the selected member; does nothing when no member is selected.
     */
    private void editMember()
    {
		// A null value means no row is selected.
		ClusterMemberInfo cmi = (ClusterMemberInfo)memList.getSelectedValue();
		if ( cmi == null )
		  return;

		m_newMemberDialog.showEditData( cmi.memberName, cmi.memberURL.getURL(), cmi.paramData );
    }
	
	
    public DefaultListModel getMemberListModel()
    {
        return memModel;
    }

    
    public ClusterMemberInfo[] getMembers()
    {
        // Snapshot array in list order; it is empty when there are no members.
        ClusterMemberInfo[] members = new ClusterMemberInfo[ memModel.size() ];
        memModel.copyInto( members );
        
        return members;
    }	
}
