/*
 * Builds and runs the wizard panel where the user keeps an ordered list of cluster groups and can
 * add, copy, edit, rename, remove and reorder them. Group data lives as GroupInfo objects in
 * groupModel and is shown through groupList with an icon renderer. Button enablement is shared
 * state: jbInit leaves only the add button usable, setGroupInfo switches on the edit column, the
 * selection listener governs the move buttons, and removing the last group or clearing goes back
 * to add only. Rename and remove also walk each group's failover alternate list so the names stay
 * consistent.
 */
package com.torvelio.tools.cluster;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.torvelio.kernel.JSpaceUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CreateGroups extends JPanel {
	
	/**
	 * Renders each list row with the default label look, so the text comes from the value's
	 * toString, and then adds the group icon.
	 */
	private static class GroupRenderer extends DefaultListCellRenderer{
		/**
		 * Loaded once per renderer instance from the classpath and reused for every row.
		 */
		public ImageIcon groupIcon = new ImageIcon(GroupRenderer.class.getResource("/image/cluster-wizard/groupTree.gif"));
		
		public Component getListCellRendererComponent( 
                                JList list, 
                                Object value, 
                                int index, 
                                boolean isSelected, 
                                boolean cellHasFocus)
        {
          // Lets the superclass set the text, colours and selection highlight before the icon is
          // added; the renderer returns itself, so one component is reused for each row.
          super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

          setIcon(groupIcon);

          return this;
        }
	}
	
    public JPanel optionPanel = new JPanel();
    public JLabel groupNameLabel = new JLabel();
    public JPanel buttonPanel = new JPanel();
    public JPanel editButtonPanel = new JPanel();
    public JPanel moveButtonPanel = new JPanel();
    public JButton moveDownButton = new JButton();
    public JButton moveUpButton = new JButton();
    public JButton addButton = new JButton();
    public JButton removeButton = new JButton();
    public JButton editButton = new JButton();
    public JButton renameButton = new JButton();
    public JButton newLikeButton = new JButton();
	/**
	 * Holds GroupInfo objects only; removeGroup, renameGroup and JListExt.contains cast every
	 * element to GroupInfo, so any other type here would fail on the next scan.
	 */
	public DefaultListModel groupModel = new DefaultListModel();
	/**
	 * Uses the subclass so that duplicate-name checks can be run on the list itself.
	 */
	public JListExt groupList= new JListExt(groupModel);
    /**
     * Owning wizard step; jbInit reads m_newCluster from it for the description label, and the add
     * button reads it for the cluster name.
     */
    public CreateMembers m_createMemDialog;
    public NewGroup m_newGroupDialog ;
    
    private static Logger _logger = Logger.getLogger("com.mileren.ui.cluster.view");
    
    /**
     * The dialog must already have m_newCluster set, because jbInit dereferences it; any exception
     * from jbInit is only logged at SEVERE, which leaves the panel partly built instead of failing
     * construction.
     */
    public CreateGroups(CreateMembers dialog) {
		m_createMemDialog = dialog;
		
		try {
			jbInit();
		}
		catch (Exception e){
                  if(_logger.isLoggable(Level.SEVERE))
                      _logger.log(Level.SEVERE, e.toString(), e);
		}
	}
    
    public void jbInit() throws Exception{
    	// Created first, so the add button listener registered below has a dialog to open.
    	m_newGroupDialog = new NewGroup(this);
    	groupList.setCellRenderer(new GroupRenderer());
    	
        this.setLayout(new BorderLayout());
        optionPanel.setLayout(new BorderLayout());
        addButton.setRequestFocusEnabled(false);
        removeButton.setRequestFocusEnabled(false);
        editButton.setRequestFocusEnabled(false);
        newLikeButton.setRequestFocusEnabled(false);
        buttonPanel.setLayout(new BorderLayout());
        editButtonPanel.setLayout(new VerticalFlowLayout());
        moveDownButton.setRequestFocusEnabled(false);
        moveUpButton.setRequestFocusEnabled(false);
        moveButtonPanel.setLayout(new VerticalFlowLayout());
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        renameButton.setRequestFocusEnabled(false);
        
        addButton.setIcon( getImage("newGroup.gif"));
        newLikeButton.setIcon( getImage("newLikeGroup.gif"));
        removeButton.setIcon( getImage("removeGroup.gif"));
        moveUpButton.setIcon( getImage("moveUp.gif"));
        renameButton.setIcon( getImage("renameGroup.gif"));
        moveDownButton.setIcon( getImage("moveDown.gif"));
        editButton.setIcon( getImage("editGroup.gif"));
       
        // The labels, buttons and toolTips arrays are read by fixed index, so their order must
        // match the order of the controls they are assigned to here.
        String[] labels = ResourcesInfo.createGroup.getLabels();
        optionPanel.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142)), labels[0]), BorderFactory.createEmptyBorder(0, 5, 5, 0)));
        groupNameLabel.setText(labels[1]);
        
        String[] buttons = ResourcesInfo.createGroup.getButtons();
        addButton.setText(buttons[0]);
        addButton.setHorizontalAlignment(JButton.LEADING);
        newLikeButton.setText(buttons[1]);
        newLikeButton.setHorizontalAlignment(JButton.LEADING);
        editButton.setText(buttons[2]);
        editButton.setHorizontalAlignment(JButton.LEADING);
        renameButton.setText(buttons[3]);
        renameButton.setHorizontalAlignment(JButton.LEADING);
        removeButton.setText(buttons[4]);
        removeButton.setHorizontalAlignment(JButton.LEADING);
        moveUpButton.setText(buttons[5]);
        moveUpButton.setHorizontalAlignment(JButton.LEADING);
        moveDownButton.setText(buttons[6]);
        moveDownButton.setHorizontalAlignment(JButton.LEADING);
        
        String[] toolTips = ResourcesInfo.createGroup.getToolTips();
        JLabel stepDescLabel = m_createMemDialog.m_newCluster.stepDescLabel;
        addButton.addMouseListener(new DescEventListener(stepDescLabel, toolTips[0]));
        newLikeButton.addMouseListener(new DescEventListener(stepDescLabel,toolTips[1]));
        editButton.addMouseListener(new DescEventListener(stepDescLabel,toolTips[2]));
        renameButton.addMouseListener(new DescEventListener(stepDescLabel,toolTips[3]));
        removeButton.addMouseListener(new DescEventListener(stepDescLabel,toolTips[4]));
        moveDownButton.addMouseListener(new DescEventListener(stepDescLabel,toolTips[5]));
        moveUpButton.addMouseListener(new DescEventListener(stepDescLabel,toolTips[6]));
        // The list gets two mouse listeners: this one for the description text and the next one
        // for double-click editing.
        groupList.addMouseListener( new DescEventListener(stepDescLabel,toolTips[7]));
        
        groupList.addMouseListener(new MouseAdapter() {
        	public void mouseClicked(MouseEvent e){
        		if (e.getClickCount() == 2) {
        			// locationToIndex returns -1 only when the list has no rows; otherwise
        			// editGroup acts on the current selection, which the first click of the
        			// double-click has set.
        			int jj = groupList.locationToIndex(e.getPoint());
         		    if (jj == -1) 
         		   	   return;
         		  	editGroup();
        		}
        	}
        });
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeGroup();
            }
        });
        
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editGroup();
            }
        });
        moveDownButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveDownButton();
            }
        });
        moveUpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveUpButton();
            }
        });
        renameButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                renameGroup();
            }
        });
        newLikeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                createGroupNewLike();
            }
        });
        // Title label above the scrolling list, with the button column to its right; the edit
        // buttons stack at the top of that column and the move buttons at the bottom.
        this.add(optionPanel, BorderLayout.CENTER);
        this.optionPanel.add(groupNameLabel, BorderLayout.NORTH);
        this.optionPanel.add(new JScrollPane(groupList), BorderLayout.CENTER);
        this.optionPanel.add(buttonPanel, BorderLayout.EAST);
        this.buttonPanel.add(editButtonPanel, BorderLayout.NORTH);
        this.editButtonPanel.add(addButton, null);
        this.editButtonPanel.add(newLikeButton, null);
        this.editButtonPanel.add(editButton, null);
        this.editButtonPanel.add(renameButton, null);
        this.editButtonPanel.add(removeButton, null);
        this.buttonPanel.add(moveButtonPanel, BorderLayout.SOUTH);
        this.moveButtonPanel.add(moveUpButton, null);
        this.moveButtonPanel.add(moveDownButton, null);
        
        
        addButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
            	// The cluster name is read when the button is clicked, not when the listener is
            	// set up.
            	m_newGroupDialog.showDialog(m_createMemDialog.m_newCluster.getClusterName());
            }
        });
        
        groupList.addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e){
            	// Uses the anchor index and scrolls it into view. Up is enabled only when a row
            	// exists above, down only when one exists below: with three groups, selection 0
            	// enables only down, 1 enables both, 2 enables only up. This is what keeps
            	// moveUpButton and moveDownButton inside the list bounds.
            	int selection = groupList.getAnchorSelectionIndex();
            	groupList.ensureIndexIsVisible(selection);
            	if (groupModel.size() > 1 && selection > 0)
                    moveUpButton.setEnabled(true);
                else
                    moveUpButton.setEnabled(false);

            	if ((groupModel.size() > 1) && (selection + 1 < groupModel.size()))
                    moveDownButton.setEnabled(true);
                else
                    moveDownButton.setEnabled(false);
            }
        });
        // Starting state: only the add button is usable until the first group arrives.
        moveDownButton.setEnabled(false);
        moveUpButton.setEnabled(false);
        removeButton.setEnabled(false);
        editButton.setEnabled(false);
        newLikeButton.setEnabled(false);
        renameButton.setEnabled(false);
    }
    
    /**
     * Loads an icon by file name from the wizard image folder on the classpath.
     */
    private ImageIcon getImage(String name){
        return new ImageIcon(getClass().getResource("/image/cluster-wizard/"+name));
    }
    
    /**
     * With isEdit true the selected row is replaced in place, so a selection must exist; otherwise
     * the group is appended and selected, which fires the selection listener and updates the move
     * buttons. The edit column is then switched on, since at least one group now exists.
     */
    public void setGroupInfo(GroupInfo groupInfo, boolean isEdit) {
        if (isEdit)
        {
            int modelChoice = groupList.getSelectedIndex();
            groupModel.set(modelChoice, groupInfo);
        }
        else {
            groupModel.addElement(groupInfo);
            groupList.setSelectedIndex(groupModel.getSize() - 1);
        }
        JSpaceUtilities.setAWTComponentsStatus(editButtonPanel, true);
    }
    /**
     * Returns false when no group has the name; a match comes out as
     * ListItemAlreadyExistsException rather than true, so callers must catch it.
     */
    public boolean isGroupExists(String groupName) throws ListItemAlreadyExistsException{
        return groupList.contains(groupName);
    }
    /**
     * Swaps the selected group with the one above and moves the selection with it, e.g. selected
     * index 2 becomes 1 and the former index 1 drops to 2. It needs a selection above index 0,
     * which the selection listener ensures by disabling the button otherwise.
     */
    public void moveUpButton() {
        Object groupObj = groupList.getSelectedValue();
        int index = groupList.getSelectedIndex();
        Object swichObj = groupModel.get(index - 1);
        groupModel.set(index - 1, groupObj);
        groupModel.set(index, swichObj);
        groupList.setSelectedIndex(index - 1);
    }
    /**
     * Mirror of moveUpButton: swaps with the row below and follows it; the selection listener
     * disables the button on the last row, so index + 1 stays in range.
     */
    public void moveDownButton() {
        Object groupObj = groupList.getSelectedValue();
        int index = groupList.getSelectedIndex();
        Object switchObj = groupModel.get(index + 1);
        groupModel.set(index + 1, groupObj);
        groupModel.set(index, switchObj);
        groupList.setSelectedIndex(index + 1);
    }
    /**
     * Does nothing without a selection; otherwise hands the selected GroupInfo to the dialog with
     * the flag true, whereas createGroupNewLike passes false.
     */
    public void editGroup() {
        GroupInfo selection = (GroupInfo) groupList.getSelectedValue();
        if (selection == null)
            return;
        m_newGroupDialog.showEditData(selection, true );
    }
    public void removeGroup() {
    	// The confirmation is asked before the selection is checked.
    	int question = JOptionPane.showConfirmDialog(this, "Remove group, are you sure?", "Confirmation", JOptionPane.YES_NO_OPTION);
    	if ( question != JOptionPane.YES_OPTION)
    		return;
        
        int modelIndex = groupList.getSelectedIndex();
        Object rName = groupList.getSelectedValue();
        if (rName == null)
            return;
        String removedName = rName.toString();
        // Refuses the removal if any group lists the removed name among its failover alternates,
        // matching entries by toString. For example, removing B while group A has alternates [B,
        // C] shows a message naming A and leaves the model unchanged.
        for(int i = 0; i < groupModel.getSize(); i++){
            GroupInfo gInfo = (GroupInfo)groupModel.get(i);
            if ( gInfo.failOverInfo == null || gInfo.failOverInfo.alterGroup == null )
                continue;
            if(contains(removedName, gInfo.failOverInfo.alterGroup)){
                JOptionPane.showMessageDialog(this, "Can not to perform remove this (" + removedName + ") group," +
                                                    "\nbecause it used in other (" + gInfo.groupName +
                                                    ") failover group as alternate.", "Information", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        }
                
        groupModel.remove(modelIndex);
        // Keeps a selection near the removed row: if the last row went, the new last row is
        // selected, e.g. removing index 2 of 3 selects index 1; otherwise the row that slid into
        // the gap is selected.
        if (modelIndex == (groupModel.getSize()))
            groupList.setSelectedIndex(modelIndex - 1);
        else 
            groupList.setSelectedIndex(modelIndex);
            
        // Clears the first alternate entry equal to the removed name in each group, leaving a null
        // slot instead of shrinking the array; later scans skip null slots.
        for(int i = 0; i < groupModel.getSize(); i++){
            GroupInfo gInfo = (GroupInfo)groupModel.get(i);
            if (gInfo.failOverInfo == null || gInfo.failOverInfo.alterGroup == null || gInfo.failOverInfo.alterGroup.length <= 0)
                continue;
            for(int j = 0; j < gInfo.failOverInfo.alterGroup.length; j++){
                if ( gInfo.failOverInfo.alterGroup[j] == null )
                    continue;
                if (gInfo.failOverInfo.alterGroup[j].equals(removedName)){
                    gInfo.failOverInfo.alterGroup[j] = null;
                    break;
                }
            }
        }
        // The add button is re-enabled after the call with false, so with no groups left the panel
        // matches its starting state.
        if (groupModel.size() == 0){
        	JSpaceUtilities.setAWTComponentsStatus(buttonPanel, false);
        	addButton.setEnabled(true);
        }
    }
    /**
     * Same path as editGroup, but passes false instead of true to the dialog.
     */
    public void createGroupNewLike() {
        GroupInfo selection = (GroupInfo) groupList.getSelectedValue();
        if (selection == null)
            return;
        m_newGroupDialog.showEditData(selection, false );
    }
    private void renameGroup(){
        GroupInfo item = (GroupInfo)groupList.getSelectedValue();
        if (item == null)
            return;
        String selection = item.groupName;
        // A null result means the dialog was cancelled; blank or whitespace-only input is ignored
        // as well.
        String renamed = JOptionPane.showInputDialog(this, "Enter new group name:", "Rename Group", JOptionPane.WARNING_MESSAGE);
        if ((renamed == null) || (renamed.trim().length() <= 0))
            return;
        try{
            // Called only for its exception: a name already in the model aborts with an error, and
            // because the selected group is still in the model, re-entering its current name is
            // rejected too.
            groupList.contains(renamed.trim());
        }
        catch(ListItemAlreadyExistsException ex){
            JOptionPane.showConfirmDialog(this,"This group: " + renamed +" already exists.", 
                                                             "Error", 
                                                             JOptionPane.DEFAULT_OPTION, 
                                                             JOptionPane.ERROR_MESSAGE, 
                                                             ResourcesInfo.WARNING_ICON);
            return;
        }
        // The GroupInfo is changed in place, so the model fires no change event; the repaint makes
        // the list show the new name.
        item.groupName = renamed.trim();
        groupList.repaint();
            
        // keep failover alternate references pointing at the renamed group
        for(int i = 0; i < groupModel.getSize(); i++){
            GroupInfo gInfo = (GroupInfo)groupModel.get(i);
            if ( gInfo.failOverInfo != null && gInfo.failOverInfo.alterGroup != null 
                 && gInfo.failOverInfo.alterGroup.length > 0 ){
                for(int j = 0; j < gInfo.failOverInfo.alterGroup.length; j++){
                    if (gInfo.failOverInfo.alterGroup[j] == null)
                        continue;
                    if (gInfo.failOverInfo.alterGroup[j].equals(selection)){
                        // Only the first matching slot per group is rewritten, e.g. A's alternates
                        // [old, X] become [new, X].
                        gInfo.failOverInfo.alterGroup[j] = item.groupName;
                        break;
                    }
                }
            }
        }
    }
    /**
     * Returns the live model that backs the list, so changes made through it show up in groupList.
     */
    public DefaultListModel getGroupModel(){
        return groupModel;
    }
    /**
     * Empties the list and resets the buttons to the starting state with only add enabled.
     */
    public void clearAllGroupInfo(){
        groupModel.clear();
        JSpaceUtilities.setAWTComponentsStatus(buttonPanel, false);
        addButton.setEnabled(true);
            
    }
    /**
     * Single selection is forced so that getSelectedIndex and getSelectedValue name the one row
     * that the edit and move actions work on.
     */
    private static class JListExt extends JList{
    	private JListExt(DefaultListModel model){
    		super(model);
    		this.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
    	}
    	/**
    	 * Compares against groupName, not toString, and throws on the first match; reaching the
    	 * end returns false, so a true result is never returned.
    	 */
    	public boolean 	contains(String str) throws ListItemAlreadyExistsException{
    		DefaultListModel model = (DefaultListModel)this.getModel();
    		for(int i = 0; i < model.getSize(); i++){
    			GroupInfo groupInfo = (GroupInfo)model.get(i);
        	    if (str.equals(groupInfo.groupName))
        	        throw new ListItemAlreadyExistsException("The group: "+str+" already exists.");
        	}
    		return false;
    	}
    }
    /**
     * Linear scan matching each element's toString against the target; used to look for a group
     * name in an alternates array.
     */
    private boolean contains(Object target, Object[] array){
        for(int i = 0; i < array.length; i++){
            if (array[i].toString().equals(target))
                return true;
        }
        return false;
    }
}
