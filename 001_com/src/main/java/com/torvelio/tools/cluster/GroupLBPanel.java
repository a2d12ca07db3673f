/*
 * Builds a Swing panel for editing a cluster group's load-balancing settings: an implementation
 * class name, an ownership flag, and one policy for each of the write, read, take and notify
 * operations plus a default. Each operation has a checkbox and a policy combo in a grid, and a tab
 * holding a parameter table and a broadcast-condition combo; a shared listener keeps all three in
 * step. Setup runs jbInit to build the layout, then init, which resets, pushes member names into
 * the parameter dialogs and restores a saved LoadBalancingInfo. saveSettings reads the state back,
 * turning each enabled combo into a policy description and each disabled one into null.
 */
package com.torvelio.tools.cluster;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;
import com.torvelio.core.cluster.ClusterXML;
import com.torvelio.kernel.JSpaceUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class GroupLBPanel extends JPanel implements ISetPanel{
    
    private JTabbedPane lbTabbedPane = new JTabbedPane();
    private JPanel optionPan = new JPanel();
    private JPanel loadBalPanel = new JPanel();    
    private JTextField implClassTF = new JTextField();
    private JCheckBox applyOwnershipCB = new JCheckBox("Apply Ownership");
    private JCheckBox defaultCB = new JCheckBox();
    private JCheckBox notifyCB = new JCheckBox();
    private JCheckBox readCB = new JCheckBox();
    private JCheckBox takeCB = new JCheckBox();
    private JCheckBox writeCB = new JCheckBox();        
    private JComboBox readComBox = new JComboBox();
    private JComboBox writeComBox = new JComboBox();
    private JComboBox defaultComBox = new JComboBox();
    private JComboBox notifyComBox = new JComboBox();
    private JComboBox takeComBox = new JComboBox();
    private GroupLBPanel.LoadBalParamPanel writeLB = new LoadBalParamPanel(this,LoadBalParamPanel.OP_CODE_WRITE);
    private GroupLBPanel.LoadBalParamPanel readLB = new LoadBalParamPanel(this,LoadBalParamPanel.OP_CODE_READ);
    private GroupLBPanel.LoadBalParamPanel takeLB = new LoadBalParamPanel(this,LoadBalParamPanel.OP_CODE_TAKE);
    private GroupLBPanel.LoadBalParamPanel notifyLB = new LoadBalParamPanel(this,LoadBalParamPanel.OP_CODE_NOTIFY);
    private GroupLBPanel.LoadBalParamPanel defaultLB = new LoadBalParamPanel(this,LoadBalParamPanel.OP_CODE_DEFAULT);
    /**
     * Same order as the tabs: write, read, take, notify, default. The checkbox listeners and
     * restoreSettings rely on these as tab indexes 0 to 4.
     */
    private LoadBalParamPanel[] loadBalPanelArr = new LoadBalParamPanel[]{writeLB,readLB, takeLB,notifyLB,defaultLB};
    /**
     * Last member array handed to init or updateGroupMembers; null when the panel was built
     * without settings.
     */
    private ClusterMemberInfo[] allMembers;

    private static Logger _logger = Logger.getLogger("com.mileren.ui.cluster.view");
    /**
     * Set before jbInit runs, because building the top box reads it to decide whether the Apply
     * Ownership row is shown at all.
     */
    private boolean _isViewOnlyMode = false;
    
    
    
    /**
     * Any exception from building or filling the panel is logged at SEVERE and swallowed, so the
     * object is still returned, possibly only partly built.
     */
    public GroupLBPanel(GroupInfo.LoadBalancingInfo loadInfo,
            ClusterMemberInfo[] allmembers, boolean isReportOnlyMode) {
        try {
            _isViewOnlyMode = isReportOnlyMode;
            jbInit();
            init(loadInfo, allmembers);
        } catch (Exception ex) {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, ex.toString(), ex);
        }
    }
    
    /**
     * Order matters: reset empties each parameter dialog's combo model, so member names are pushed
     * after it, and saved values are restored last. With null loadInfo the panel keeps reset's
     * state: only Default checked, with local-space selected.
     */
    public void init(GroupInfo.LoadBalancingInfo loadInfo,
            ClusterMemberInfo[] allmembers){
        this.allMembers = allmembers;
        reset();//clear all fields from previous input
        updateGroupMembers(allmembers);
        restoreSettings(loadInfo);//set values
    }
    
    //will create new instance with default values 
    public GroupLBPanel(boolean isReportOnlyMode ) {
        this(null,null, isReportOnlyMode);
    }
    
    /**
     * Wires each checkbox to its combo and tab index (write 0, read 1, take 2, notify 3, default
     * 4) and fills all five combos. The grid is laid out in reverse: default in row 0 down to
     * write in row 4, with the checkbox in column 0 and the combo in column 1.
     */
    private void jbInit() throws java.lang.Exception {
        defaultCB.setText("Default:");
        defaultCB.setRequestFocusEnabled(false);
        defaultCB.addActionListener(new CheckBoxActionListener(defaultComBox,4));
        optionPan.setLayout(new BorderLayout());
        optionPan.setLayout(new GridBagLayout());
        notifyCB.setText("Notify:");
        notifyCB.setRequestFocusEnabled(false);
        notifyCB.addActionListener(new CheckBoxActionListener(notifyComBox,3));
        loadBalPanel.setLayout(new BorderLayout());
        writeCB.setText("Write:");
        writeCB.setRequestFocusEnabled(false);
        writeCB.addActionListener(new CheckBoxActionListener(writeComBox,0));
        readCB.setText("Read:");
        readCB.setRequestFocusEnabled(false);
        readCB.addActionListener(new CheckBoxActionListener(readComBox,1));
        takeCB.setText("Take:");
        takeCB.setRequestFocusEnabled(false);
        takeCB.addActionListener(new CheckBoxActionListener(takeComBox,2));
        lbTabbedPane.add(writeLB, "Write" );
        lbTabbedPane.add(readLB, "Read");
        lbTabbedPane.add(takeLB, "Take");
        lbTabbedPane.add(notifyLB,"Notify");
        lbTabbedPane.add(defaultLB,"Default");
        setLoadBalPolicy(writeComBox);
        setLoadBalPolicy(readComBox);
        setLoadBalPolicy(takeComBox);
        setLoadBalPolicy(notifyComBox);
        setLoadBalPolicy(defaultComBox);
        Box box = createLoadBalancingMainComponents();
        loadBalPanel.add(box ,BorderLayout.NORTH);
        loadBalPanel.add(optionPan,BorderLayout.WEST);
        optionPan.add(writeComBox,new GridBagConstraints(1, 4, 1, 1, 0, 0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, -2));
        optionPan.add(readComBox,new GridBagConstraints(1, 3, 1, 1, 0, 0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, -2));
        optionPan.add(takeComBox,new GridBagConstraints(1, 2, 1, 1, 0, 0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, -2));
        optionPan.add(notifyComBox,new GridBagConstraints(1, 1, 1, 1, 0, 0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, -2));
        optionPan.add(defaultComBox,new GridBagConstraints(1, 0, 1, 1, 0, 0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, -2));
        optionPan.add(defaultCB,new GridBagConstraints(0, 0, 1, 1, 0, 0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 2, 0, 2), 0, 0));
        optionPan.add(notifyCB,new GridBagConstraints(0, 1, 1, 1, 0, 0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
        optionPan.add(takeCB,new GridBagConstraints(0, 2, 1, 1, 0, 0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
        optionPan.add(readCB,new GridBagConstraints(0, 3, 1, 1, 0, 0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
        optionPan.add(writeCB,new GridBagConstraints(0, 4, 1, 1, 0, 0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
        loadBalPanel.add(lbTabbedPane,BorderLayout.CENTER);
        setLayout(new BorderLayout());
        add(loadBalPanel,BorderLayout.NORTH);
    }
        
    /**
     * Stacks the class-name row and, only in view-only mode, the Apply Ownership row. That
     * checkbox is disabled here and again in setEnableComponentsStatus, so it only ever shows a
     * restored value.
     */
    private Box createLoadBalancingMainComponents(){
        Box box = new Box(BoxLayout.Y_AXIS);
        
        final JLabel label = new JLabel("Implement Class Name:");
        final Box row1 = new Box(BoxLayout.X_AXIS);
        row1.add(Box.createHorizontalStrut(5));
        row1.add(label);
        row1.add(Box.createHorizontalStrut(5));
        row1.add(implClassTF);
        row1.add(Box.createHorizontalGlue());
        
        final Box row2 = new Box(BoxLayout.X_AXIS);
        row2.add(Box.createHorizontalStrut(5));
        row2.add(applyOwnershipCB);
        row2.add(Box.createHorizontalGlue());
        
        box.add(Box.createVerticalStrut(5));
        box.add(row1);
        if (_isViewOnlyMode){
            box.add(Box.createVerticalStrut(3));
            box.add(row2);
        }
        box.add(Box.createVerticalGlue());
        box.setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createEmptyBorder(5,3,5,3),BorderFactory.createTitledBorder("")));
        applyOwnershipCB.setMnemonic('A');
        applyOwnershipCB.setEnabled(false);
        return box;
    }
   
    /** fill comBox with Load Balancing policies */
    private void setLoadBalPolicy(JComboBox comBox){
        // The order fixes the indexes: reset selects index 0, local-space, while restoreSettings
        // selects by name.
        final String [] policy =
            new String[] {"local-space",
                          "round-robin",
                          "fixed-by-hash",
                          "hash-based",
                          "weighted-round-robin",
                          "weighted-hash"};
        for (int i = 0; i < policy.length; i++){
            comBox.addItem(policy[i]);          
        }
    }
    
    /**
     * @return new instance of
     * <code>LoadBalancingPolicyDescription</code> created
     * from <code>comBox</code> and <code>vParam</code>,
     * or null if comBox is disabled
     */
    private GroupInfo.LoadBalancingInfo.LoadBalancingPolicyDescription createLoadBalancinPolicy(JComboBox comBox, Vector vParam, String broadcastCondition){
        GroupInfo.LoadBalancingInfo.LoadBalancingPolicyDescription balPolicy = null;
        // The combo's enabled flag, not the checkbox, decides whether a policy is produced.
        if (comBox.isEnabled()){
            balPolicy = new GroupInfo.LoadBalancingInfo.LoadBalancingPolicyDescription();
            balPolicy.m_PolicyType = (String)comBox.getSelectedItem();
            // An empty table is stored as null rather than as an empty vector, so an untouched tab
            // saves no parameters.
            balPolicy.m_paramTable = (vParam!=null && vParam.size()>0 ? vParam : null);
            balPolicy.setBroadcastCondition(broadcastCondition);
        }
        return balPolicy;
    }

    /* reset all visible fields */
    public void reset(){
        implClassTF.setText("com.torvelio.core.cluster.LoadBalanceImpl");
        applyOwnershipCB.setSelected(false);
        writeCB.setSelected(false);
        readCB.setSelected(false);
        takeCB.setSelected(false);
        notifyCB.setSelected(false);
        defaultCB.setSelected(true);
        // Disables tabs 0 to 3 but leaves the Default tab's enabled state as it was, then selects
        // the Default tab.
        for (int i=0;i<lbTabbedPane.getTabCount()-1; i++)
            lbTabbedPane.setEnabledAt(i, false);
        lbTabbedPane.setSelectedIndex(lbTabbedPane.getTabCount()-1);        
        writeComBox.setSelectedIndex(0);
        readComBox.setSelectedIndex(0);
        takeComBox.setSelectedIndex(0);
        notifyComBox.setSelectedIndex(0);
        defaultComBox.setSelectedIndex(0); 
        // Clearing also empties each dialog's member list, which updateGroupMembers refills.
        for (int i=0;i<loadBalPanelArr.length; i++)
            loadBalPanelArr[i].clearPanel();    
        // Only the checked default combo stays enabled; restoreSettings or a checkbox click
        // enables the others again.
        boolean isEnabled = true;
        writeComBox.setEnabled(isEnabled && writeCB.isSelected());
        readComBox.setEnabled(isEnabled && readCB.isSelected());
        takeComBox.setEnabled(isEnabled && takeCB.isSelected());
        notifyComBox.setEnabled(isEnabled && notifyCB.isSelected());
        defaultComBox.setEnabled(isEnabled && defaultCB.isSelected());    
    }

    
    /**
     * One instance per checkbox; comBox and index tie the clicked box to its combo and to its tab.
     */
    class CheckBoxActionListener implements ActionListener{
        public JComboBox comBox;

        public int index;

        /**
         * Creates <code>ActionListener</code>.
         * @param comBox <code>comBox</code> that is enabled/disabled when the user
         *        selects the <code>JCheckBox</code>
         * @param index index of the matching tab
         */
        public CheckBoxActionListener(JComboBox comBox, int index){
            this.comBox = comBox;
            this.index = index;
        }
        
        public void actionPerformed(ActionEvent e){
            // Unless all four operation boxes are checked, Default is forced back on, so it can be
            // unchecked only when write, read, take and notify are all checked. Example: with only
            // Write checked, clicking Default off re-selects it here, and the lines below then see
            // it selected and keep its combo and tab enabled.
            if (!writeCB.isSelected() || !readCB.isSelected() || 
                    !takeCB.isSelected() || !notifyCB.isSelected()){
                lbTabbedPane.setEnabledAt(lbTabbedPane.getTabCount()-1,true);
                lbTabbedPane.setSelectedIndex(index);
                defaultCB.setSelected(true);
                defaultComBox.setEnabled(true);
            }
            // The source is the checkbox this listener was registered on, so its new state drives
            // the paired combo and tab.
            final JCheckBox cb = (JCheckBox)e.getSource();
            comBox.setEnabled(cb.isSelected());
            lbTabbedPane.setEnabledAt(index, cb.isSelected());                 
            // An unchecked box hands the selection to the tab chosen by
            // NewGroup.getEnabledTabIndex, since its own tab was just disabled.
            if (cb.isSelected())
                lbTabbedPane.setSelectedIndex(index);
            else
                lbTabbedPane.setSelectedIndex(NewGroup.getEnabledTabIndex(lbTabbedPane));
        }        
    }

    /**
     * update allMembers
     * @param allMembers latest information about all members
     * in the group
     */
    private void updateGroupMembers(ClusterMemberInfo[] allMembers){
        this.allMembers = allMembers;
        if (this.allMembers != null){
            // Each member name is passed to all five parameter dialogs; a null array adds none.
            for (int i = 0; i < this.allMembers.length; i++){
               setParamDialogs(this.allMembers[i].memberName);           
            }
        }
    }
    
    /** set new member in <code>SetParamDialog</code> when
     * user select to add new parameter */
    public void setParamDialogs(String newMembers){
        for (int i = 0; i < loadBalPanelArr.length; i++)
            loadBalPanelArr[i].setParamDialog.setParamName(newMembers);
    }
       
    /**
     * Tab content for one operation: a two-column name/value table, Add and Remove buttons, and a
     * broadcast-condition combo. Its SetParamDialog gets this panel as its ISetParam, and
     * setParams adds a row unless that name is already listed.
     */
    private static class LoadBalParamPanel extends JPanel implements ISetParam{
        private DefaultTableModel lbModel;
        private JTable lbTable;
        private JButton removeButton = new JButton();
        private JButton addButton = new JButton();
        private JPanel lbButtonPan = new JPanel();
        private SetParamDialog setParamDialog;
        private JComboBox broadcastConditionComboBox = new JComboBox(ClusterXML.BROADCAST_CONDITIONS_ARRAY);
        
        /**
         * Codes start at 1, so they are not the tab indexes: write is code 1 but tab 0.
         */
        private short operatiionCode;//see OP_CODE_DEFAULT and etc.
        public static final short OP_CODE_WRITE =1;
        public static final short OP_CODE_READ =2;
        public static final short OP_CODE_TAKE =3;
        public static final short OP_CODE_NOTIFY =4;
        public static final short OP_CODE_DEFAULT =5;
        
        private LoadBalParamPanel(Component parent, short operatiionCode) {
            this.operatiionCode = operatiionCode;
            // Each panel owns its own dialog, so member names have to be pushed to all five (see
            // setParamDialogs).
            setParamDialog = new SetParamDialog(this, new JDialog());
            this.setLayout(new BorderLayout());
            lbModel = new DefaultTableModel();
            lbTable = new JTable(lbModel);
            lbModel.addColumn("Param Name");
            lbModel.addColumn("Param Value");
            lbButtonPan.setLayout(new VerticalFlowLayout());
            lbButtonPan.add(addButton);
            lbButtonPan.add(removeButton);
            addButton.setText("Add...");
            removeButton.setText("Remove");
            removeButton.setRequestFocusEnabled(false);
            addButton.setRequestFocusEnabled(false);
            // Remove starts disabled and is turned on only when rows are set or added.
            removeButton.setEnabled(false);
            JPanel paramPanel = new JPanel(new BoxLayout2());
            paramPanel.add(new JScrollPane(lbTable));
            // A tiny preferred size keeps the table's scroll pane from driving the tab's preferred
            // size; placed in CENTER, it still fills whatever space is left.
            paramPanel.setPreferredSize(new Dimension(5,5)); 
            this.add(paramPanel, BorderLayout.CENTER);
            this.add(lbButtonPan, BorderLayout.EAST);
            this.add(createBroadcastConditionBox(),BorderLayout.SOUTH);
            removeButton.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            removeParams();
                        }
                    });
            addButton.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            setParamDialog.showDialog();
                        }
                    });
        }
        
        /** set selection of broadcast condition to a given condition. */
        public void setSelectedBroadcastCondition(String broadcastCondition){
            broadcastConditionComboBox.setSelectedItem(broadcastCondition);
        }
        
        public String getSelectedBroadcastCondition(){
            return (String)broadcastConditionComboBox.getSelectedItem();
        }
        
        /** @return box with broadcast Condition ComboBox */
        private Box createBroadcastConditionBox(){
            Box box = new Box(BoxLayout.X_AXIS);
            final JLabel label = new JLabel("Broadcast Condition:");
            broadcastConditionComboBox.setPreferredSize(new Dimension(140,20));
            box.add(label);
            box.add(Box.createHorizontalStrut(5));
            box.add(broadcastConditionComboBox);
            box.add(Box.createHorizontalGlue());
            box.setBorder(BorderFactory.createEmptyBorder(3,3,3,2));
            // Write and notify never broadcast: their combo is fixed to broadcast-disabled and
            // disabled, and setEnabled and clearPanel keep it that way.
            if (operatiionCode == OP_CODE_WRITE || 
                    operatiionCode == OP_CODE_NOTIFY){//broadcastion is disabled
                broadcastConditionComboBox.setSelectedItem("broadcast-disabled");
                broadcastConditionComboBox.setEnabled(false);
            }
            return box;
        }
        
        /** Enables/Disables the <code>JComponent</code> and its children. */
        public void setEnabled(boolean enabled){
            super.setEnabled(enabled);
            // Whenever the panel's enabled state is set, the combo ends up disabled again for
            // write and notify, so broadcast never becomes editable there.
            if (operatiionCode == OP_CODE_WRITE || 
                    operatiionCode == OP_CODE_NOTIFY){//broadcastion is always false
                broadcastConditionComboBox.setEnabled(false);
            }
        }
               
        /** remove selected parameters from <p>lbModel</p> */
        private void removeParams(){
            // Rows are removed from last to first so that each removal leaves the lower indexes
            // valid. With rows 1 and 3 selected, removing 3 first keeps row 1 in place, whereas
            // removing 1 first would move the old row 3 to index 2.
            int[] indexes = lbTable.getSelectedRows();   
            for (int i = indexes.length - 1; i >= 0; i--)//remove selected parameters, last first
                lbModel.removeRow(indexes[i]);
            lbTable.clearSelection();
            if (lbTable.getRowCount() <= 0)//disable Remove button 
                removeButton.setEnabled(false);        
        }
        
        /**
         * Replaces the whole table with the given rows, using ClusterMemberInfo.paramColNames as
         * headers. Null keeps the current rows, and any non-null vector enables Remove, even an
         * empty one.
         */
        public void setParam(Vector vParams){
            if (vParams != null){
                lbModel.setDataVector(vParams, ClusterMemberInfo.paramColNames);
                removeButton.setEnabled(true);
            }        
        }
                    
        /**
         * add parameter to the model
         * @param   paramName
         *              parametr name           
         * @param   sParamValue
         *              parametr value         
         */
        public void setParams(String paramName,String sParamValue ){
            // A name already in column 0 is ignored, so each parameter name appears at most once
            // and keeps its first value.
            for (int i=0; i<lbModel.getRowCount();i++ )
                if (lbModel.getValueAt(i,0).equals(paramName))
                    return;           
            Object []param = new Object[]{paramName,sParamValue}; 
            lbModel.addRow(param);
            removeButton.setEnabled(true);
            lbTable.clearSelection();
            if (lbTable.getRowCount() <= 0)//disable Remove button 
                removeButton.setEnabled(false);
        }

        /**
         * Empties the dialog's member list and the table, then restores the per-operation
         * broadcast default: broadcast-disabled for write and notify, broadcast-if-null-values for
         * the rest.
         */
        public void clearPanel() {
            setParamDialog.comboModel.removeAllElements();
            lbModel.setDataVector(new Object[][]{}, new Object[]{"Param Name", "Param Value"});
            removeButton.setEnabled(false);
            if (operatiionCode == OP_CODE_WRITE || operatiionCode == OP_CODE_NOTIFY)
                broadcastConditionComboBox.setSelectedItem("broadcast-disabled");
            else
                broadcastConditionComboBox.setSelectedItem("broadcast-if-null-values");
        }
    }

    /**
     * Only switches operations on: a null policy for write, read, take or notify leaves its
     * controls as they were, so reset should run first (init does so). Only Default is explicitly
     * switched off when it is absent. The tab indexes 0 to 4 used here must match the add order in
     * jbInit. Null settings change nothing.
     */
    public  void restoreSettings(Object settings){
        if (settings == null)
            return;
        // Any other settings type throws ClassCastException here.
        final GroupInfo.LoadBalancingInfo loadBalInfo = (GroupInfo.LoadBalancingInfo)settings;
        implClassTF.setText(loadBalInfo.m_ImplementationClassName);
        applyOwnershipCB.setSelected(loadBalInfo.isApplyOwnership());
        if (loadBalInfo.m_WriteOperationsPolicy != null){
            lbTabbedPane.setEnabledAt(0, true);
            writeCB.setSelected(true);
            writeComBox.setEnabled(true);
            writeComBox.setSelectedItem(loadBalInfo.m_WriteOperationsPolicy.m_PolicyType);
            writeLB.setParam(loadBalInfo.m_WriteOperationsPolicy.m_paramTable);
            writeLB.setSelectedBroadcastCondition(loadBalInfo.m_WriteOperationsPolicy.getBroadcastCondition());
        }
        if (loadBalInfo.m_ReadOperationsPolicy != null){
            lbTabbedPane.setEnabledAt(1, true);
            readCB.setSelected(true);
            readComBox.setEnabled(true);
            readComBox.setSelectedItem(loadBalInfo.m_ReadOperationsPolicy.m_PolicyType);
            readLB.setParam(loadBalInfo.m_ReadOperationsPolicy.m_paramTable);
            readLB.setSelectedBroadcastCondition(loadBalInfo.m_ReadOperationsPolicy.getBroadcastCondition());
        }
        if (loadBalInfo.m_TakeOperationsPolicy != null){
            lbTabbedPane.setEnabledAt(2, true);
            takeCB.setSelected(true);
            takeComBox.setEnabled(true);
            takeComBox.setSelectedItem(loadBalInfo.m_TakeOperationsPolicy.m_PolicyType);
            takeLB.setParam(loadBalInfo.m_TakeOperationsPolicy.m_paramTable);
            takeLB.setSelectedBroadcastCondition(loadBalInfo.m_TakeOperationsPolicy.getBroadcastCondition());
        }
        if (loadBalInfo.m_NotifyOperationsPolicy != null){
            lbTabbedPane.setEnabledAt(3, true);
            notifyCB.setSelected(true);
            notifyComBox.setEnabled(true);
            notifyComBox.setSelectedItem(loadBalInfo.m_NotifyOperationsPolicy.m_PolicyType);
            notifyLB.setParam(loadBalInfo.m_NotifyOperationsPolicy.m_paramTable);
            notifyLB.setSelectedBroadcastCondition(loadBalInfo.m_NotifyOperationsPolicy.getBroadcastCondition());
        }
        if (loadBalInfo.m_DefaultPolicy != null){
            lbTabbedPane.setEnabledAt(4, true);
            defaultCB.setSelected(true);
            defaultComBox.setEnabled(true);
            defaultComBox.setSelectedItem(loadBalInfo.m_DefaultPolicy.m_PolicyType);
            defaultLB.setParam(loadBalInfo.m_DefaultPolicy.m_paramTable);
            defaultLB.setSelectedBroadcastCondition(loadBalInfo.m_DefaultPolicy.getBroadcastCondition());
        }
        else{
            lbTabbedPane.setEnabledAt(4, false);
            defaultCB.setSelected(false);
            defaultComBox.setEnabled(false);
        }   	
    }
    
    public Object saveSettings(){
        final GroupInfo.LoadBalancingInfo info = new GroupInfo.LoadBalancingInfo();
        // Builds a fresh LoadBalancingInfo on each call. A blank class name falls back to the same
        // default that reset puts in the field.
        info.m_ImplementationClassName = implClassTF.getText().trim().length()>0 ? implClassTF.getText().trim(): 
            "com.torvelio.core.cluster.LoadBalanceImpl";
        info.setApplyOwnership(applyOwnershipCB.isSelected());
        // Thread-pool bounds are fixed at 4 and 64; the panel has no field for them.
        info.setProxyBroadcatThreadpoolMinSize(4);   
        info.setProxyBroadcatThreadpoolMaxSize(64);
        // Each policy is null when its combo is disabled. Otherwise it holds the table model's own
        // row vector, so later edits to that table are visible in the saved object.
        info.m_WriteOperationsPolicy = createLoadBalancinPolicy(writeComBox, writeLB.lbModel.getDataVector(),
                writeLB.getSelectedBroadcastCondition());
        info.m_ReadOperationsPolicy = createLoadBalancinPolicy(readComBox, readLB.lbModel.getDataVector(),
                readLB.getSelectedBroadcastCondition());
        info.m_TakeOperationsPolicy = createLoadBalancinPolicy(takeComBox, takeLB.lbModel.getDataVector(),
                takeLB.getSelectedBroadcastCondition());
        info.m_NotifyOperationsPolicy = createLoadBalancinPolicy(notifyComBox, notifyLB.lbModel.getDataVector(),
                notifyLB.getSelectedBroadcastCondition());
        info.m_DefaultPolicy = createLoadBalancinPolicy(defaultComBox, defaultLB.lbModel.getDataVector(),
                defaultLB.getSelectedBroadcastCondition());        
        return info;
    }

    /**
     * Applies the flag to the whole panel through JSpaceUtilities, then re-derives each combo from
     * its checkbox so unchecked operations stay off. Because saveSettings reads the combos'
     * enabled state, calling this with false makes a later save return every policy as null.
     */
    public void setEnableComponentsStatus(boolean enabled) {
        JSpaceUtilities.setAWTComponentsStatus(GroupLBPanel.this,enabled);
        writeComBox.setEnabled(enabled && writeCB.isSelected());
        readComBox.setEnabled(enabled && readCB.isSelected());
        takeComBox.setEnabled(enabled && takeCB.isSelected());
        notifyComBox.setEnabled(enabled && notifyCB.isSelected());
        defaultComBox.setEnabled(enabled && defaultCB.isSelected());   
        // Apply Ownership stays read-only in every state.
        applyOwnershipCB.setEnabled(false);
    }

}
