/*
 * Runs a modal Swing wizard that builds a new cluster configuration or edits an existing one
 * across four pages: cluster options, members, groups and an error report. The pages sit in
 * listDialogs, and stepNumber picks the one shown in the center of mainPanel. The same index picks
 * that page's icon and texts from stepResource. nextStep and backStep move the index, check the
 * member and group counts and run validation, then swap the pages. finishStep either saves through
 * the report page and updates the d-cache config file, or builds a cluster XML DOM and writes it
 * under the home config directory. createEditInfo and verifyClusterFile load an existing file
 * through EditCluster, and reset returns every page and button to the first-page state.
 */
package com.torvelio.tools.cluster;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;
import com.torvelio.core.CreateException;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.support.MileRenHome;
import com.torvelio.support.TextFileEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.w3c.dom.Document;

public class NewCluster extends JDialog {
    
    /**
     * Owner kept so showClusterDialog can re-center the dialog on it each time it opens; the
     * constructor casts it to JFrame, and null is accepted, as main shows.
     */
    public Component parent;
    
    //panels
    public JPanel descPanel = new JPanel();
    public JPanel mainPanel = new JPanel();
    public JPanel topPanel = new JPanel();
    public JPanel optionPanel = new JPanel();
    public JPanel logoPanel = new JPanel();
    public JPanel mainButtonPanel = new JPanel();
    public JPanel buttonPanel = new JPanel();
    public JPanel innerButtonPanel = new JPanel();
    public JPanel exitPanel = new JPanel();
    public JPanel separatorPanel = new JPanel();
    public JPanel sepPanel = new JPanel();
    
    //buttons
    public JButton finishButton = new JButton();
    public JButton exitButton = new JButton();
    public JButton nextButton = new JButton();
    public JButton backButton = new JButton();
    public JButton newFileButton = new JButton();
    
    //labels
    public JLabel clusterNameLabel;
    public JLabel stepDescLabel = new JLabel();
    public JLabel fileNameLabel = new JLabel();
    public JLabel logoLabel = new JLabel();
    
    public JLabel dcacheConfigNameLabel = new JLabel();
    
    //text fields
    public JTextField clusterNameTF;

    /**
     * Typed in by the user or filled by selectClusterFile. createClusterFile and
     * getClusterFileName read it trimmed.
     */
    public JTextField clusterFileTF = new JTextField(); //contain the cluster xml file path
    public JTextField dcacheConfigNameTF = new JTextField();
    
    //text pane
    public JTextPane descArea = new JTextPane();
    
    //separator
    public JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);
    
    /**
     * Created on first use in selectClusterFile and then reused, so later opens start in the
     * directory last browsed.
     */
    private JFileChooser fileChooser;
    
    /** Contain different step dialogs */
    public ArrayList listDialogs = new ArrayList();
    /**
     * Index of the page now shown. It indexes both listDialogs and stepResource, which hold their
     * four entries in the same order: options, members, groups, report.
     */
    public int stepNumber = 0;
    
    /**
     * Set to the parent directory of the file picked in selectClusterFile.
     */
    public String clusterConfigDirectory;   
    
    /**
     * Built first in jbInit, because its cluster name label and text field become clusterNameLabel
     * and clusterNameTF.
     */
    public ClusterTopologiesPanel topologiesPanel;
    public CreateMembers createMembers;
    public CreateGroups createGroups;
    public ReportErrors reportErrors;
    
    /** Contain Map of d-cache configuration. */
    public JSpaceAttributes dcacheConfig = new JSpaceAttributes();
    
    /** Contain the selected d-cache configuration name. */
    public String dcacheConfigName;

    /** Contain the d-cache config URL. */
    private String dcacheConfigURL;
    
    /**
     * Hover listeners on the Next, Back and Finish buttons. They start with empty text, and
     * setStepInfo replaces their text on each page change.
     */
    public DescEventListener nextButtonStepEvent;
    public DescEventListener backButtonStepEvent;
    public DescEventListener finishButtonStepEvent;
    
    /**
     * Table passed to createEditInfo. When it is not null, it is also handed to the members page
     * as its live member list.
     */
    public Hashtable m_SpaceBrowserInfo;
    
    /**
     * Contain all description information for all dialogs.
     * The first element indicate the relative icon.
     * The second element indicate description information.
     * The third element indicate the "Back" button tool tip sentence.
     * The fourth element indicate the "Next" button tool tip sentence.
     * The fifth element indicate the "Finish" button tool tip sentence.
     */
    public Object [] stepResource;
    
    /**
     * The two possible first-page resource sets. createEditInfo points stepResource[0] at the
     * modify set in modify mode, and reset points it back at the new-cluster set.
     */
    public Object [] newClusterInfo;
    public Object [] modifyClusterInfo;
    
    /** Use for modify cluster configuration file */
    public EditCluster editCluster;
    
    /** Use for logger */
    private static Logger _logger = Logger.getLogger("com.mileren.ui.cluster.view");
    
    /**
     * Passing null as parent works for the JFrame cast. jbInit builds all controls and the step
     * pages before the dialog is positioned.
     */
    public NewCluster(Component parent) {
        super((JFrame)parent, true);
        this.parent = parent;
        jbInit();
        
        //positioning dialog
        JSpaceUtilities.setLocationRelativeTo(this, parent);
    }
    
    
    /**
     * The order of steps matters here: the hover listeners are created before setStepInfo calls
     * setDescText on them, and initDialogs runs last so the step pages exist before reset or
     * createEditInfo touch them.
     */
    public void jbInit(){
        topologiesPanel = new ClusterTopologiesPanel();
        clusterNameLabel = topologiesPanel.labClusterName;
        clusterNameTF = topologiesPanel.txtfClusterName;
        
        ResourcesInfo res = new ResourcesInfo();

        // Each page's array follows the five-slot layout that setStepInfo reads: icon, about text,
        // then the Back, Next and Finish hover texts.
        newClusterInfo = new Object[] { getImage("NewCluster.gif"),
        res.newCluster.getAboutStep(), res.newCluster.getStepDescription()[0], res.newCluster.getStepDescription()[1],
        res.newCluster.getStepDescription()[2]};
        
        // The modify set differs from the new-cluster set only in its icon and about text; its
        // three hover texts come from the newCluster resources.
        modifyClusterInfo = new Object[] { getImage("ModifyCluster.gif"),
        res.modifyCluster.getAboutStep(), res.newCluster.getStepDescription()[0], res.newCluster.getStepDescription()[1],
        res.newCluster.getStepDescription()[2]};
        
        Object [] createMembersInfo = { getImage("CreateMembers.gif"),
        res.createMembers.getAboutStep(), res.createMembers.getStepDescription()[0], res.createMembers.getStepDescription()[1],
        res.createMembers.getStepDescription()[2]};
        
        Object [] createGroupsInfo = { getImage("CreateGroups.gif"),
        res.createGroup.getAboutStep(), res.createGroup.getStepDescription()[0], res.createGroup.getStepDescription()[1],
        res.createGroup.getStepDescription()[2]};
        
        Object [] reportErrorsInfo = { getImage("VerifyCluster.gif"),
        res.reportError.getAboutStep(), res.reportError.getStepDescription()[0], res.reportError.getStepDescription()[1],
        res.reportError.getStepDescription()[2]};
        
        // Entry i describes page i of listDialogs.
        stepResource = new Object [] { newClusterInfo, createMembersInfo, createGroupsInfo, reportErrorsInfo };
        
        getContentPane().setLayout(new BorderLayout());
        separatorPanel.setLayout(new BorderLayout());
        sepPanel.setLayout(new BorderLayout());
        mainPanel.setLayout(new BorderLayout());
        topPanel.setLayout(new BorderLayout());
        logoPanel.setLayout(new BoxLayout2());
        mainButtonPanel.setLayout(new VerticalFlowLayout());
        descPanel.setLayout(new VerticalFlowLayout());
        
        optionPanel.setLayout(new BorderLayout());
        
        buttonPanel.setLayout(new BorderLayout());
        
        separator.setForeground(Color.gray);
        
        stepDescLabel.setFont(new Font("Dialog", 0, 12));
        stepDescLabel.setForeground(Color.DARK_GRAY);
        stepDescLabel.setPreferredSize(new Dimension(156, 18));
        
        // Clicking these buttons does not pull keyboard focus away from the text fields.
        nextButton.setRequestFocusEnabled(false);
        exitButton.setRequestFocusEnabled(false);
        backButton.setRequestFocusEnabled(false);
        finishButton.setRequestFocusEnabled(false);
        
        // Made disabled, read-only and button-colored so the step description reads like a label
        // rather than an input.
        descArea.setEnabled(false);
        descArea.setEditable(false);
        descArea.setForeground(new Color(102, 102, 153));
        descArea.setFont(new Font("Serif", 0, 14));
        descArea.setBackground(UIManager.getColor("Button.background") );
        
        descPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142)),
        BorderFactory.createEmptyBorder(0, 0, 0, 2)));
        
        sepPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        mainButtonPanel.setBorder(BorderFactory.createEmptyBorder(15, 3, 0, 3));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        topPanel.setBorder(BorderFactory.createEmptyBorder(4, 2, 10, 2));
        logoPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0 ,7));
        
        // Closing the window disposes the dialog, just as Exit, Close and Finish do.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        
        logoLabel.setBorder(javax.swing.BorderFactory.createLoweredBevelBorder());
        newFileButton.setRequestFocusEnabled(false);
        newFileButton.setVerticalTextPosition(SwingConstants.TOP);
        
        //====================================================================
        
        getContentPane().add(mainPanel,  BorderLayout.CENTER );
        mainPanel.add(topPanel, BorderLayout.NORTH );
        topPanel.add(logoPanel, BorderLayout.WEST );
        logoPanel.add(logoLabel,  null);
        topPanel.add(descPanel,  BorderLayout.CENTER );
        descPanel.add(descArea,  null);
        
        // add option panel
        
        optionPanel.add(topologiesPanel,  BorderLayout.NORTH);
        
        mainPanel.add(mainButtonPanel,  BorderLayout.SOUTH);
        mainButtonPanel.add(stepDescLabel,  null);
        mainButtonPanel.add(buttonPanel,  null);
        buttonPanel.add(innerButtonPanel,  BorderLayout.EAST);
        innerButtonPanel.add(backButton,  null);
        innerButtonPanel.add(nextButton,  null);
        innerButtonPanel.add(finishButton,  null);
        buttonPanel.add(exitPanel,  BorderLayout.WEST);
        exitPanel.add(exitButton,  null);
        buttonPanel.add(separatorPanel,  BorderLayout.NORTH);
        separatorPanel.add(sepPanel,  BorderLayout.CENTER);
        sepPanel.add(separator,  BorderLayout.CENTER);
        
        
        // The options page fills the center first. Page changes later remove the current page from
        // the center and add another.
        mainPanel.add(optionPanel,  BorderLayout.CENTER);
        
        //========================================================================
        
        nextButton.setEnabled(false);
        finishButton.setEnabled(false);
        backButton.setEnabled(false);
        
        setTitle("MileRen Cluster Wizard");
        
        // Slots 0 to 3 label the browse, exit, back and next buttons. The Finish label is fixed
        // here, and reset later sets the Next label to the fixed "Next >".
        String [] buttons = res.newCluster.getButtons();
        
        ImageIcon image = getImage("browse.gif");
        
        newFileButton.setText(buttons[0]);
        newFileButton.setIcon(image);
        
        exitButton.setText(buttons[1]);
        backButton.setText(buttons[2]);
        nextButton.setText(buttons[3]);
        finishButton.setText("Finish");
        
        exitButton.setMnemonic('c');
        backButton.setMnemonic('b');
        nextButton.setMnemonic('n');
        finishButton.setMnemonic('f');
        
        
        // Empty text for now; setStepInfo fills it in just below.
        nextButtonStepEvent = new DescEventListener(stepDescLabel,"");
        backButtonStepEvent = new DescEventListener(stepDescLabel,"");
        finishButtonStepEvent = new DescEventListener(stepDescLabel,"");
        
        nextButton.addMouseListener(nextButtonStepEvent);
        backButton.addMouseListener(backButtonStepEvent);
        finishButton.addMouseListener(finishButtonStepEvent);
        
        // step=0 ,set the appropriate info
        
        String descInfo = res.newCluster.getAboutStep();
        String [] stepDesc = res.newCluster.getStepDescription();
        // Shows page 0's icon, about text and hover texts on the new-cluster page.
        setStepInfo((Object[])stepResource[0]);
        
        String [] toolsTips = res.newCluster.getToolTips();
        
        // Tool tip slots 0 to 3 map to the cluster name field, file field, browse button and exit
        // button, shown in stepDescLabel on hover.
        clusterNameTF.addMouseListener(new DescEventListener(stepDescLabel , toolsTips[0]));
        clusterFileTF.addMouseListener(new DescEventListener(stepDescLabel , toolsTips[1]));
        newFileButton.addMouseListener(new DescEventListener(stepDescLabel , toolsTips[2]));
        exitButton.addMouseListener(new DescEventListener(stepDescLabel, toolsTips[3]));
        
        
        // Only slots 1 to 3 are read here.
        String [] label = res.newCluster.getLabels();
        
        clusterNameLabel.setText(label[1]);
        fileNameLabel.setText(label[2]);
        dcacheConfigNameLabel.setText(label[3]);
        
        exitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exitWizard();
            }
        });
        
        newFileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectClusterFile();
            }
        });
        
        // A blank or whitespace-only name disables Next and Finish; any other text enables both.
        // For example, typing "  " leaves them disabled.
        clusterNameTF.addKeyListener(new KeyAdapter(){
            public void keyReleased(KeyEvent e) {
                if(clusterNameTF.getText().trim().length() == 0){
                    nextButton.setEnabled(false);
                    finishButton.setEnabled(false);
                }else if(clusterNameTF.getText().trim().length() > 0){
                    nextButton.setEnabled(true);
                    finishButton.setEnabled(true);
                }else{
                    nextButton.setEnabled(false);
                    finishButton.setEnabled(false);
                }
            }
        });
        
        // A non-blank file path enables Next and the d-cache name field; Finish is left as it was.
        clusterFileTF.addKeyListener(new KeyAdapter(){
            public void keyReleased(KeyEvent e) {
                boolean state = clusterFileTF.getText().trim().length() > 0;
                nextButton.setEnabled(state);
                dcacheConfigNameTF.setEnabled(state);
            }
        });
        
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                nextStep();
            }
        });
        
        finishButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                finishStep();
            }
        });
        
        backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                backStep();
            }
        });
        
        // Only Next follows this field. Clearing the d-cache name disables Next even when a
        // cluster name is present.
        dcacheConfigNameTF.addKeyListener(new KeyAdapter(){
            public void keyReleased(KeyEvent e) {
                boolean state = dcacheConfigNameTF.getText().trim().length() > 0;
                nextButton.setEnabled(state);
            }
        });
                
        // pack sizes the dialog to the first page before the other pages are created.
        pack();
        initDialogs();
        
    }
    
    /**
     * Test
     */
    public static void main(String [] specifiedFileName) {
        // Opens the file named by the first argument in modify mode with no parent. With no
        // argument, the array access throws inside the try, and the error is logged instead of
        // shown.
        Object frame = null;
        try{
            frame = new NewCluster(null);
            ((NewCluster)frame).createEditInfo(specifiedFileName[0],true,null);
            ((NewCluster)frame).setSize(450,550);
            ((NewCluster)frame).showClusterDialog();
        }catch(Exception e){
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, e.toString(), e);
        }
    }
    
    /**
     * Each page is built from the one before it (members from this dialog, groups from members,
     * report from groups), so later pages work on the earlier pages' data. The add order sets the
     * step order.
     */
    public void initDialogs(){
        
        createMembers = new CreateMembers(this);
        createGroups = new CreateGroups(createMembers);
        reportErrors = new ReportErrors(createGroups);

        // Add to dialogs list
        listDialogs.add(optionPanel);
        listDialogs.add(createMembers);
        listDialogs.add(createGroups);
        listDialogs.add(reportErrors);
    }
    
    /**
     * reset runs first, so earlier wizard state is cleared and stepNumber is 0 before the file is
     * loaded. The live member table is then passed on, and EditCluster parses the file.
     */
    public void createEditInfo(String filename , boolean modify,Hashtable info)throws Exception{
        m_SpaceBrowserInfo = info;
        
        reset();
        
        if(info != null){
            setLiveMemberItem(info);
        }
        
        EditCluster e = new EditCluster(filename);
        
        // A file that uses a cluster schema enables the topology panel and fills in its topology,
        // member count and backups. Otherwise the panel is disabled, and members come only from
        // the file.
        if(e.useClusterSchema()){
            topologiesPanel.setEnabled(true);
            topologiesPanel.setEnabledMembersPanel(e.isGenerateMembersDynamically());
            topologiesPanel.setSelectedTopology(e.getClusterSchemaName());
            topologiesPanel.setNumOfMembers(e.getPrimaryMemers().length);
            topologiesPanel.setNumOfBackups(e.getBackupsPerMember());
        }else{
            topologiesPanel.setEnabled(false);
        }

        if(modify){
            // In modify mode the file path is locked to the loaded file, Next is enabled at once,
            // and Finish is allowed on page 0 only when a schema is used.
            finishButton.setEnabled(e.useClusterSchema());
            nextButton.setEnabled(true);
            newFileButton.setEnabled(false);
            clusterFileTF.setEnabled(false);
            clusterFileTF.setText(filename);
            dcacheConfigNameTF.setEnabled(true);
            stepResource[0] = modifyClusterInfo;
            setStepInfo(modifyClusterInfo);
        }else{
            // Since reset has just set stepNumber to 0 and stepResource[0] to the new-cluster set,
            // this shows the new-cluster texts.
            setStepInfo((Object[])stepResource[stepNumber]);
        }
        setEditCluster(e);
    }
    
    /** Load the cluster configuration into the wizard fields and member/group lists */
    private void setEditCluster(EditCluster editCluster) throws CreateException{
        // Also called from nextStep with an EditCluster built from the topology settings, so the
        // member and group pages always reflect the current editCluster.
        this.editCluster = editCluster;
        this.clusterNameTF.setText(editCluster.getClusterName());
        //read the d-cache config name from the first member's policy
        this.dcacheConfigName = editCluster.createClusterPolicy(
                   editCluster.getClusterMembers()[0].memberName).m_DCacheConfigName;
        // When the policy has no d-cache name, the field keeps its current text, such as the
        // "DefaultConfig" set by reset.
        if(dcacheConfigName != null)
            dcacheConfigNameTF.setText(dcacheConfigName);
        
        // Lists are cleared before refilling. A member rejected as a duplicate is logged and
        // skipped, and loading goes on with the rest.
        createMembers.clearAllMemberInfo();
        ClusterMemberInfo [] clm = editCluster.getClusterMembers();
        for(int i=0;i<clm.length;i++){
            try{
                createMembers.addMemberInfo(clm[i]);
            }catch(ListItemAlreadyExistsException ex){
                if (_logger.isLoggable(Level.SEVERE))
                    _logger.log(Level.SEVERE, ex.toString(), ex);
            }
        }
        createGroups.clearAllGroupInfo();
        GroupInfo [] grpInfo = editCluster.getClusterGroups();
        for(int i=0;i<grpInfo.length;i++){
            try{
                // When the existence check throws, setGroupInfo is skipped for that group only,
                // and the error is logged.
                createGroups.isGroupExists(grpInfo[i].groupName);
                createGroups.setGroupInfo(grpInfo[i],false);
            }catch(ListItemAlreadyExistsException ex){
                if (_logger.isLoggable(Level.SEVERE))
                    _logger.log(Level.SEVERE, ex.toString(), ex);
            }
        }
    }

    
    /**
     * The current page must be looked up with the old stepNumber before the index is zeroed;
     * otherwise the wrong component would be removed and two pages could share the center.
     */
    public void reset(){
        Component comp = (Component) listDialogs.get(stepNumber);
        mainPanel.remove(comp);
        mainPanel.add(optionPanel,  BorderLayout.CENTER);
        mainPanel.validate();
        mainPanel.repaint();
        
        stepNumber = 0;
        
        // Undoes the modify-mode swap made by createEditInfo.
        stepResource[0] = newClusterInfo;
        
        setStepInfo(newClusterInfo);
        
        editCluster = null;
        
        finishButton.setEnabled(false);
        newFileButton.setEnabled(true);
        clusterFileTF.setEnabled(true);
        nextButton.setEnabled(false);
        backButton.setEnabled(false);
        
        clusterFileTF.setText("");
        clusterNameTF.setText("");
        dcacheConfigNameTF.setText("");
        
        // Also undoes verifyClusterFile, which relabels Next as "Close" and hides the other
        // buttons (see setControlButtonsVisible below).
        nextButton.setText("Next >");
        
        createMembers.clearAllMemberInfo();
        createGroups.clearAllGroupInfo();
        topologiesPanel.reset();
        //set the default config after rest
        dcacheConfigNameTF.setText("DefaultConfig");
        dcacheConfigNameTF.setEnabled(false);
        
        reportErrors.reset();
        setControlButtonsVisible(true);
        
        // Restores the normal cursor, which nextStep, backStep and finishStep switch to a wait
        // cursor.
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

    }
    
    public Hashtable getSpaceBrowserInfo(){
        return m_SpaceBrowserInfo;
    }
    
    public String getClusterName(){
        return clusterNameTF.getText().trim();
    }
    
    /**
     * Loads an icon from the classpath folder /image/cluster-wizard/.
     */
    private ImageIcon getImage(String url){
        return new  ImageIcon(getClass().getResource("/image/cluster-wizard/" + url));
    }
    
    public String getClusterFilePath(){
        return clusterFileTF.getText().trim();
    }
    
    /**
     * Keeps the text after the last platform separator. For example, "/opt/cfg/prod.xml" gives
     * "prod.xml" on Unix, and "prod.xml" gives lastIndexOf -1, so the whole string is kept.
     */
    public String getClusterFileName(){
        String fileName = getClusterFilePath();
    	
        return fileName.substring(fileName.lastIndexOf(File.separatorChar)+1 , fileName.length());
    }
    
    /** Create a MileRen cluster XML file. */
    private boolean createClusterFile(){
        // An empty path opens the file chooser once. If it is still empty, the method returns
        // false, and finishStep keeps the dialog open.
        String filePath = getClusterFilePath();
        if(filePath == null || filePath.length() <= 0){
            selectClusterFile();
            filePath = getClusterFilePath();
            if(filePath == null || filePath.length() <= 0)
                return false;
        }
        try{
            //save cluster configuration file
            if(reportErrors.createFile(filePath)){
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                JOptionPane.showConfirmDialog(this,
                        "Cluster file: " + getClusterFilePath() + " save successfully.",
                       "Information Message", JOptionPane.DEFAULT_OPTION,JOptionPane.INFORMATION_MESSAGE,
                       ResourcesInfo.INFO_ICON );
            }else{
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                JOptionPane.showConfirmDialog(this,
                        "Cluster Wizard has finish successfully.",
                       "Information Message", JOptionPane.DEFAULT_OPTION,JOptionPane.INFORMATION_MESSAGE,
                       ResourcesInfo.INFO_ICON );
	    	}
            return true;
        }catch(IOException e){
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showConfirmDialog(this,
                    e.getClass().getName() + " " + e.getMessage(),"Error",
                    JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE,ResourcesInfo.WARNING_ICON);
            return false;
        }
    }
    
    /**
     * Save the changes into the d-cache configuration file when finish. 
     */
    private void updateDCacheConfigFile(){
        // Does nothing when no config URL is set. Otherwise, each d-cache property key replaces
        // the XML element of that name with the property value, and the file is saved once. Any
        // failure is only logged, so finishing still closes the dialog.
        try{
            if(dcacheConfigURL != null){
                TextFileEditor editor = new TextFileEditor(dcacheConfigURL);
                Iterator iter = dcacheConfig.getDCacheProperties().keySet().iterator();
                String key;
                while(iter.hasNext()){
                    key = (String)iter.next();
                    editor.replaceXmlElement(key, dcacheConfig.getDCacheProperties().getProperty(key));
                }
                editor.save();
            }
        }catch(Exception e){
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, e.toString(), e);
        }
    }
    
    /**
     * Get the D-Cache Configuration name.
     */
    public String getDCacheConfigName(){
        return dcacheConfigNameTF.getText().trim();
    }
    
    /**
     * Reads the five-slot layout described on stepResource. Slot 2 goes to Back, slot 3 to Next
     * and slot 4 to Finish, so an array in another order would fail the casts or show the wrong
     * hover text.
     */
    private void setStepInfo(Object [] objectInfo){
        logoLabel.setIcon((ImageIcon)objectInfo[0]);
        descArea.setText((String)objectInfo[1]);
        backButtonStepEvent.setDescText((String)objectInfo[2]);
        nextButtonStepEvent.setDescText((String)objectInfo[3]);
        finishButtonStepEvent.setDescText((String)objectInfo[4]);
    }
    
    /**
     * In the report-only view, Next reads "Close", so pressing it just disposes the dialog. The
     * finally block restores the cursor on every return.
     */
    private void nextStep(){
        try{
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if(nextButton.getText().equalsIgnoreCase("Close")){
            this.dispose();
            return;
        }
        
        // Post-increment: currentComp is the page being left and nextComp the one being entered.
        // For example, from page 0 stepNumber becomes 1 and nextComp is the members page. Every
        // rejected move below must decrement it again.
        Component currentComp = (Component) listDialogs.get(stepNumber++);
        Component nextComp = (Component) listDialogs.get(stepNumber);
        
        if(nextComp instanceof CreateMembers){  
            if(topologiesPanel != null && topologiesPanel.isEnabled()){
                try{
                    // Members are generated from the topology settings only when no file is loaded
                    // or the loaded one generates members dynamically. A file with fixed members
                    // keeps its own list.
                    if(editCluster == null || (editCluster != null && editCluster.isGenerateMembersDynamically()))
                        setEditCluster(new EditCluster(topologiesPanel.getNumOfMembers(),
                                                       topologiesPanel.getNumOfBackups(),
                                                       topologiesPanel.getSelectedTopology(),
                                                       this.getClusterName(),
                                                       getDCacheConfigName(),
                                                       "DefaultConfig"));                                   
                }catch(Exception ex){
                    _logger.log(Level.SEVERE, ex.toString(), ex);
                    // On a build failure the index goes back, a warning is shown, Finish is
                    // disabled, and the options page stays.
                    stepNumber--;//not change to next step
                    JOptionPane.showMessageDialog(this, ex.toString(), "Warning",
                            JOptionPane.WARNING_MESSAGE);
                    finishButton.setEnabled(false);
                    return;
                }
            }
            // Finish on the members page is allowed only for schema-based configurations.
            boolean useClusterSchema =  editCluster != null ? editCluster.useClusterSchema() : false;
            finishButton.setEnabled(useClusterSchema);
        }else if(nextComp instanceof CreateGroups){
            
            // With calledNext true, isMembersCountValid undoes the increment itself. For example,
            // one member moves stepNumber back from 2 to 1.
            if(!isMembersCountValid((CreateMembers)currentComp, true))
                return;

                finishButton.setEnabled(false);
            
        }else if(nextComp instanceof ReportErrors){

            // Zero groups undoes the move to the report page and shows a warning.
            if(((CreateGroups)currentComp).getGroupModel().size() < 1){
                stepNumber--;//not change to next step, for example if no groups -> do nothing
                JOptionPane.showConfirmDialog(this,
                        "You should create at least 1 group.",
               "Warning", JOptionPane.DEFAULT_OPTION,JOptionPane.WARNING_MESSAGE,
               ResourcesInfo.WARNING_ICON );
                return;
            }
            ReportErrors currentReport = ((ReportErrors)nextComp);
            // The report page is the last one, so Next is disabled there.
            nextButton.setEnabled(false);

            try{
                // Finish is enabled only when validation returns false, that is, when no errors
                // are reported.
                boolean errors = currentReport.validateClusterConfiguration();
                finishButton.setEnabled(!errors);
            }catch(Exception ex){
                if (_logger.isLoggable(Level.SEVERE))
                    _logger.log(Level.SEVERE, ex.toString(), ex);
                
                // On a validation exception the report page is still shown with Finish disabled,
                // but this return skips enabling Back and updating the step texts, so the texts of
                // the groups page stay.
                finishButton.setEnabled(false);
                
                mainPanel.remove(currentComp);
                mainPanel.add(nextComp,  BorderLayout.CENTER );
                mainPanel.validate();
                mainPanel.repaint();
                
                return;
            }
            
        }
        
        // Shared tail for a move that passed all checks: enable Back, show the new page's texts,
        // then swap the page into the center.
        backButton.setEnabled(true);
        setStepInfo((Object[])stepResource[stepNumber]);

        mainPanel.remove(currentComp);
        mainPanel.add(nextComp,  BorderLayout.CENTER );
        mainPanel.validate();
        mainPanel.repaint();
        }finally{
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }
    
    /**
     * calledNext tells whether the caller has already advanced stepNumber. finishStep passes false
     * because it never moves the index.
     */
    private boolean isMembersCountValid(CreateMembers currentComp, boolean calledNext) {       
        if(currentComp.getMemberListModel().size() < 2){            
            if(calledNext)
                stepNumber--;//not change to next step
            JOptionPane.showConfirmDialog(this,
                    "You should create at least 2 members.",
           "Warning", JOptionPane.DEFAULT_OPTION,JOptionPane.WARNING_MESSAGE,
           ResourcesInfo.WARNING_ICON );
            return false;
        }
        
        return true;
    }
    
    private void backStep(){
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));        
        // On page 0 there is nothing to go back to, so Back is disabled. Any earlier page
        // re-enables Next.
        if(stepNumber <= 0){
            backButton.setEnabled(false);
            return;
        }else{
            nextButton.setEnabled(true);
        }
            
       if(stepNumber > 0){
            
            Component currentComp = (Component) listDialogs.get(stepNumber);

            // Pre-decrement: nextComp is the page before the current one, and stepNumber now
            // points at it.
            Component nextComp = (Component) listDialogs.get(--stepNumber);
            
            mainPanel.remove(currentComp);
            mainPanel.add(nextComp,  BorderLayout.CENTER );
            mainPanel.validate();
            mainPanel.repaint();
            
            // Returning to the groups page disables Finish. Returning to page 0 or 1 lets Finish
            // follow editCluster's schema flag. For example, going back from 2 to 1 uses the flag.
            if(nextComp instanceof CreateGroups)
                finishButton.setEnabled(false);
            else if(stepNumber <= 2){
                finishButton.setEnabled(editCluster.useClusterSchema());
            }
            
            setStepInfo((Object[])stepResource[stepNumber]);
            if(stepNumber <= 0){
                backButton.setEnabled(false);
            }
       }
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        
    }
    
    /**
     * Two paths. On the last page, showing the report, it saves through the report page. Otherwise
     * it builds and writes the cluster XML directly.
     */
    private void finishStep(){
        try{        
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if(stepNumber == (listDialogs.size()-1)&&
                    (((Component)listDialogs.get(stepNumber)) instanceof ReportErrors)){
                    // The dialog closes only when the save succeeds; a failed or cancelled save
                    // returns with the dialog still open.
                    if(createClusterFile()){
                    //create a dcache config
                    updateDCacheConfigFile();
                    //close the parent wizard
                    ((JDialog)this).dispose();
                }
                return;
            }
            
            Component currentComp = (Component) listDialogs.get(stepNumber);
            
            // This if covers only the count check. The try block below runs from every page except
            // the report page, and on the members page only when at least two members exist.
            if(currentComp instanceof CreateMembers)
                if(!isMembersCountValid((CreateMembers)currentComp, false))
                    return;
                
                try{                    
                    Document dom = null;
                    // A loaded file with fixed members is written from the members page's list.
                    // Otherwise members are generated from the topology count and backups.
                    if(editCluster != null && !editCluster.isGenerateMembersDynamically())
                        dom = JSpaceUtilities.buildClusterXMLDom(createMembers.getMembers(),
                                topologiesPanel.getSelectedTopology(),
                                getClusterName(),
                                getDCacheConfigName(),
                                "DefaultConfig");
                    else
                        dom = JSpaceUtilities.buildClusterXMLDom(topologiesPanel.getNumOfMembers(),
                                topologiesPanel.getNumOfBackups(),
                                topologiesPanel.getSelectedTopology(),
                                getClusterName(),
                                getDCacheConfigName(),
                                "DefaultConfig",
                                null);
                    // The XML is written to memory first, so a failure while building or writing
                    // the DOM leaves any existing file on disk as it is.
                    ByteArrayOutputStream baostream = new ByteArrayOutputStream();

                    JSpaceUtilities.domWriter(dom.getFirstChild(), new PrintStream(baostream), "");
                    // The target name comes from the topology panel's cluster name, not from
                    // clusterFileTF. For example, a name "prod" gives config/prod-cluster.xml
                    // under the home directory.
                    File f = new File(MileRenHome.getHomeDir() +
                    File.separator + "config" + File.separator + topologiesPanel.getClusterName() + "-cluster.xml");

                    if(f.exists()){
                        int response = JOptionPane.showConfirmDialog(this, "The " + f.getName() +
                                " file is already exists, would you like to override it?",
                                "Confirmation",
                                JOptionPane.YES_NO_OPTION);
                        // Only an explicit Yes overwrites; No or closing the prompt cancels and
                        // keeps the dialog open.
                        if(response != JOptionPane.YES_OPTION)
                            return;
                    }

                    FileOutputStream fos = new FileOutputStream(f);
                    fos.write(baostream.toByteArray());
                    fos.close();

                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    JOptionPane.showMessageDialog(this,
                            "The cluster configuration has been saved successfully to " +  f.getPath());
                }catch(Exception e){
                    if (_logger.isLoggable(Level.SEVERE))
                        _logger.log(Level.SEVERE, e.toString(), e);
                    
                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    JOptionPane.showMessageDialog(this, e.getMessage(), "Error",
                            JOptionPane.ERROR_MESSAGE);
                }
                // Reached after both the success and the error message, so the wizard closes
                // either way; only declining the overwrite prompt keeps it open.
                this.dispose();
        } finally{
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }
    
    
    private void exitWizard(){
        // Option index 1 is "Yes". "Continue" is the default, and closing the prompt returns -1,
        // so only an explicit Yes disposes the dialog.
        Object [] options = { "Continue" , "Yes" };
        if(JOptionPane.showOptionDialog(this, "Press Yes to terminate Cluster Wizard.",
                                       "Warning", JOptionPane.DEFAULT_OPTION,
                                        JOptionPane.QUESTION_MESSAGE,
                                        ResourcesInfo.QUESTION_ICON,
                                        options, options[0]) == 1){
                this.dispose();
        }
    }
    
    /**
     * Passes the table on to the members page's new-member dialog.
     */
    public void setLiveMemberItem(Hashtable tree){
        createMembers.m_newMemberDialog.setLiveMembers(tree);
    }
    
    
    // Select cluster configuration File
    private void selectClusterFile(){
        // The approve button and the title both read "Save", although the chooser opens with
        // showOpenDialog. It starts in the home config directory and offers an XML filter.
        if (fileChooser==null) {
            fileChooser = new JFileChooser();
            fileChooser.setApproveButtonText("Save");
            fileChooser.setDialogTitle("Save");
            
            FileFilterExt filter = new FileFilterExt("xml","Cluster XML file");
            
            String configDir = MileRenHome.getConfigDir();
            fileChooser.setCurrentDirectory(new File(configDir));
            fileChooser.addChoosableFileFilter(filter);
        }
        
        int returnVal = fileChooser.showOpenDialog(this);
        
        File selectedFile = fileChooser.getSelectedFile();
        // Both a selection and approval are needed. A missing ".xml" is appended, and the check is
        // case-sensitive. For example, "prod" becomes "prod.xml", and "prod.XML" becomes
        // "prod.XML.xml".
        if( selectedFile != null && returnVal == JFileChooser.APPROVE_OPTION) {
            String selectedFileStr = selectedFile.getPath();
            if(!selectedFileStr.endsWith(".xml")){
                selectedFileStr += ".xml";
            }
            this.clusterFileTF.setText(selectedFileStr);
            dcacheConfigNameTF.setEnabled(true);
            clusterConfigDirectory = selectedFile.getParent();
            // Next and Finish are enabled only when a cluster name is also present.
            if(clusterNameTF.getText().trim().length() > 0){
                nextButton.setEnabled(true);
                finishButton.setEnabled(true);
            }
        }
    }
    
    /**
     * reset calls this with true to bring back the buttons that verifyClusterFile hides.
     */
    private void setControlButtonsVisible(boolean arg){
        nextButton.setVisible(arg);
        backButton.setVisible(arg);
        finishButton.setVisible(arg);
        exitButton.setVisible(arg);
    }
    
    /**
     * Report all Cluster configuration inconsistency
     */
    public void verifyClusterFile(String clusterFileName) throws Exception {
        //create a cluster configuration object
        createEditInfo(clusterFileName, true , null);
        // Loads the file in modify mode and validates it. The dialog then becomes a report-only
        // view, where Next labelled "Close" is the only visible button and nextStep treats it as
        // close.
        reportErrors.validateClusterConfiguration();
        
        nextButton.setText("Close");

        setControlButtonsVisible(false);
        nextButton.setVisible(true);
        
        // The page is looked up before stepNumber is set to the last index. After reset inside
        // createEditInfo it is the options page.
        Component currentComp = (Component) listDialogs.get(stepNumber);
        mainPanel.remove(currentComp);
        mainPanel.add(reportErrors,  BorderLayout.CENTER );
        mainPanel.validate();
        mainPanel.repaint();
        
        stepNumber = listDialogs.size()-1;
        
        setStepInfo((Object[])stepResource[stepNumber]);
        nextButtonStepEvent.setDescText("Click to finish...");
    }
    
    /**
     * Show the cluster dialog, in case <code>newWizard</code> is true - reset before
     * showing the cluster dialog.
     * @param newWizard - reset before show
     */
    public void showClusterDialog(boolean newWizard){
        // Passing true clears any state left from an earlier run before the dialog is shown again.
        if(newWizard)
            reset();
        showClusterDialog();
    }
    
    /** @see #showClusterDialog(boolean) , @see #show */
    public void showClusterDialog(){
        // The size is reset to 450 by 570 on every show. Because the dialog is modal, show blocks
        // the caller until the dialog is disposed.
        JSpaceUtilities.setLocationRelativeTo(this, parent);
        this.setSize(450,570);
        super.show();
    }
}
