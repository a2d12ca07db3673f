/*
 * Builds a Swing panel that shows a selected container's configuration, lets the user edit it, and
 * sends the edits either to the container or to a local XML file. updateConfig fills the fields
 * from the configuration returned by SpaceBrowser.addContainerToMap(admin), and cleanup clears
 * them and disables saving. Save copies the fields into the stored ContainerConfig through
 * getConfig and hands that object to a ConfigUpdater thread, which calls setConfig on the
 * container admin. Save As writes the same object to a chosen file through ContainerSchemaHelper.
 * Checkbox events in actionPerformed keep the dependent fields editable or greyed out.
 */
package com.torvelio.tools.spacebrowser;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.core.filters.GenericPrincipal;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.support.ContainerSchemaHelper;
import com.torvelio.support.MileRenHome;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A panel that provides UI elements for changing container configuration.
 */
public class ContainerConfigPanel extends JPanel
implements ActionListener {
    /**
     * Resource keys passed to SpaceBrowser.getResources in init. The returned arrays are read by
     * fixed index, so their order must match the uses in init.
     */
    private static final String DIALOG_CONTAINERCONFIG_LABEL = "dialog.containerconfig.labels";
    private static final String DIALOG_CONTAINERCONFIG_TOOLTIP = "dialog.containerconfig.tooltip";
    private static final String DIALOG_CONTAINERCONFIG_BUTTON = "dialog.containerconfig.button";

    /**
     * Localized texts loaded once by init. resLabel needs at least ten entries (index 9 is the
     * largest read), resButton needs two and resTooltip needs eight. Otherwise init throws, and
     * the constructor only prints the stack trace.
     */
    public String[] resLabel;
    public String[] resButton;
    public String[] resTooltip;

    /**
     * Inner tab set holding the General, Directory Services and JMS tabs; this pane is itself the
     * single tab of tabbedPane.
     */
    public JTabbedPane tabPanContainer     = new JTabbedPane ();

    public JScrollPane scrollPanGeneral = new JScrollPane();
    public JScrollPane scrollPanDirectoryServices = new JScrollPane();
    public JScrollPane scrollPanJms = new JScrollPane();

    public JPanel panConfigContainer    = new JPanel ();
    public JPanel panControlButtons     = new JPanel ();
    public JPanel panDirServices 		= new JPanel ();
    public JPanel panEmbRadioBut 		= new JPanel ();
    public JPanel panGeneral 			= new JPanel ();
    public JPanel panJndiOptions 		= new JPanel ();
    public JPanel panLookupOptions      = new JPanel ();
    public JPanel panSecurity           = new JPanel ();
    public JPanel panRadioButton        = new JPanel ();
    public JPanel panJms = new JPanel ();

    public JCheckBox jndiCheckBox = new JCheckBox();
    public JCheckBox lusCheckBox = new JCheckBox();
    public JCheckBox unicastCheckBox = new JCheckBox();

    private JTextField unicastHostTextField     = new JTextField();
    private JTextField jndiUrlTextField         = new JTextField();
    private JTextField groupTextField           = new JTextField();
    private JTextField licenseTextField         = new JTextField();
    private JTextField homeDirTextField         = new JTextField();
    private JTextField containerNameTxtField    = new JTextField();
    private JTextField hostNameTxtField         = new JTextField();

    public JLabel unicastLabel      = new JLabel();
    public JLabel groupLabel        = new JLabel();
    public JLabel jndiUrlLabel      = new JLabel();
    public JLabel licenseLabel      = new JLabel();
    public JLabel homeDirLabel      = new JLabel();

    public ButtonGroup rbuttonGroup = new ButtonGroup();
    /**
     * Receives fullControlRB and readOnlyRB in init, so selecting one radio button clears the
     * other.
     */
    public ButtonGroup radioButtonGroup = new ButtonGroup();

    public JRadioButton fullControlRB   = new JRadioButton("Full Control");
    public JRadioButton readOnlyRB      = new JRadioButton("Read Only");
    private JButton saveButton          = new JButton();
    private JButton saveAsButton          = new JButton();
    //JMS
    public JCheckBox chboxJmsExtJndiEnabled = new JCheckBox();
    public JCheckBox chboxJmsEnabled = new JCheckBox();
    public JCheckBox chboxJmsIntJndiEnabled = new JCheckBox();

    /**
     * Outer tab pane with its tabs at the bottom. updateConfig selects index 0, which is its only
     * tab.
     */
    public JTabbedPane tabbedPane = new JTabbedPane ();

    /**
     * Owning browser. It supplies the selected tree node, the status line and the dialog parent,
     * and it holds the related space dialogs that updateConfig updates.
     */
    private SpaceBrowser m_spaceBrowser;
    private JTextField containerSocketPortTextField = new WholeNumberField();

    /**
     *  Lookup Mode config constants
     */
    public final int JNDI_MODE = 1;
    public final int LUS_MODE = 2;
    public final int JNDI_MODE_AND_LUS_MODE = 3;

    /**
     * Builds the components with init and then puts them into the empty, save-disabled state
     * through cleanup. Any exception from either call is printed, and the partly built panel is
     * kept.
     */
    public ContainerConfigPanel(SpaceBrowser aSpaceBrowser){
        m_spaceBrowser = aSpaceBrowser;

        try{
            init();
            cleanup();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Background job for Save. It writes one ContainerConfig to one container admin, reports the
     * outcome in dialogs, and then re-enables the Save and Save As buttons that invokeSave
     * disabled.
     */
    private class ConfigUpdater implements Runnable {
        private ContainerConfig  	config;
        private DefaultMutableTreeNode  conNode;
        private IJSpaceContainerAdmin   conAdmin;
        private ProgressMonitorBar  progressBar;
        private String     containerName;


        /**
         * Takes the container name from the tree node's text. It starts the progress bar here, on
         * the calling thread, so the bar is already showing before run begins on the new thread.
         */
        private ConfigUpdater(ContainerConfig config, DefaultMutableTreeNode conNode, IJSpaceContainerAdmin conAdmin) {
            this.config = config;
            this.conNode = conNode;
            this.conAdmin = conAdmin;
            this.containerName = conNode.toString();

            progressBar = new ProgressMonitorBar(m_spaceBrowser, "Updating container configuration:", conNode.toString());
            progressBar.start();
        }

        public void run() {
            try {

                // Passes config to SpaceBrowser.addContainerToMap with the container name before
                // the remote setConfig call, so this step happens even if setConfig then throws.
                SpaceBrowser.addContainerToMap(config, containerName);
                conAdmin.setConfig(config);

                // A fixed two-second pause before the progress bar closes and success is reported;
                // it waits on nothing from the container.
                Thread.sleep(2000);

                progressBar.terminate();
                m_spaceBrowser.showStatus("Configuration of "+conNode+" container updated successfully!");

                // Only OK calls restartSelectedContainer on the browser; Cancel or closing the
                // dialog skips the restart.
                if( JOptionPane.showConfirmDialog(m_spaceBrowser,
                                                  conNode + " container updated successfully!\n"+
                                                  "You need to restart the MileRen Server in order for the new configuration to take effect.",
                                                  "Updating container configuration...",
                                                  JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION){
                    m_spaceBrowser.restartSelectedContainer();
                }
            }catch (Exception e) {
                //if cant update container configuration differnet dialog should be shown - ask user -
                //would you like to save changes in local file on client machine
                boolean acessDeined = false;
                // An access-denied failure is recognised only as a RemoteException whose wrapped
                // cause has a message containing "Access is denied". In that case the user is
                // offered a local Save As instead of the generic error dialog.
                if(e instanceof RemoteException && ((RemoteException) e).detail != null && ((RemoteException) e).detail.getMessage().indexOf("Access is denied") != -1){
                    //show dialog - you dont have permission to change
                    //should i store this changes in your local machine ??
                    acessDeined = true;
                    progressBar.terminate();
                    if( JOptionPane.showConfirmDialog(m_spaceBrowser,
                                                      "Unable to change container schema/configuration file since it has read-only permission."+ "\n"+
                                                      "Do you want to save container configuration locally?",
                                                      "Access is denied",
                                                      JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION){
                        invokeSaveAs();
                    }
                }
                // Every other exception, including a RemoteException with a different cause,
                // closes the progress bar, puts the message in the status line and opens the
                // exception dialog.
                if (acessDeined == false ){
                    m_spaceBrowser.showStatus("Updating configuration of "+conNode+ " container failed: "+ e.getMessage());
                    progressBar.terminate();
                    SpaceBrowser.expDialog.showException("updating configuration of "+conNode+ " container", e);
                }
            }
            // Runs after both the success and the failure paths, ending the disabled period that
            // invokeSave started.
            saveButton.setEnabled(true);
            saveAsButton.setEnabled(true);
        }
    }

    /**
     * Single listener for both buttons and for the jndi, lus, unicast and JMS-enabled checkboxes
     * registered in init. It matches the event source by identity and ignores any other source.
     */
    public void actionPerformed( ActionEvent ae ){
        Object source = ae.getSource();

        if(source == saveButton){
            invokeSave();
        }else if (source == saveAsButton){
            invokeSaveAs();
        }else if (source == chboxJmsEnabled){
            // The internal and external JNDI boxes can be changed only while JMS is selected.
            // Disabling them does not clear their selection.
            chboxJmsExtJndiEnabled.setEnabled(chboxJmsEnabled.isSelected());
            chboxJmsIntJndiEnabled.setEnabled(chboxJmsEnabled.isSelected());
        } else if (source == jndiCheckBox) {
            JSpaceUtilities.setAWTComponentsStatus(panJndiOptions, jndiCheckBox.isSelected());
            jndiUrlTextField.setEditable(jndiCheckBox.isSelected());
        } else if (source == lusCheckBox){
            JSpaceUtilities.setAWTComponentsStatus(panLookupOptions, lusCheckBox.isSelected());
            groupTextField.setEditable(lusCheckBox.isSelected());
            // The unicast host stays read-only unless the unicast box is both enabled and
            // selected. So turning lookup on does not by itself unlock the host field when its box
            // is off.
            unicastHostTextField.setEditable(unicastCheckBox.isEnabled()
                                             && unicastCheckBox.isSelected());
        } else if (source == unicastCheckBox){
            unicastHostTextField.setEditable(unicastCheckBox.isSelected());
        }
    }

    /**
     * Creates the layouts, texts, borders and listeners once. The constructor calls cleanup right
     * after, which applies its own reset on top of the defaults set at the end of this method.
     */
    public void init() throws Exception{
        resLabel    = SpaceBrowser.getResources(DIALOG_CONTAINERCONFIG_LABEL);
        resButton   = SpaceBrowser.getResources(DIALOG_CONTAINERCONFIG_BUTTON);
        resTooltip  = SpaceBrowser.getResources(DIALOG_CONTAINERCONFIG_TOOLTIP);

        // updateConfig turns both buttons on after loading a container, and invokeSave turns them
        // off again until its update thread finishes.
        saveButton.setText(resButton[0]);
        saveButton.setEnabled(false);          // will be enable only when there is a container selected

        saveAsButton.setText(resButton[1]);
        saveAsButton.setEnabled(false);          // will be enable only when there is a container selected

        panControlButtons.setLayout(new GridBagLayout());

        // setting labels
        homeDirLabel.setText(resLabel[1]);
        licenseLabel.setText(resLabel[2]);
        groupLabel.setText(resLabel[7]);
        unicastLabel.setText(resLabel[9]);

        // editable false
        homeDirTextField.setEditable(false);
        containerNameTxtField.setEditable(false);
        hostNameTxtField.setEditable(false);

        // setting tooltips
        homeDirTextField.setToolTipText(resTooltip[0]);
        licenseTextField.setToolTipText(resTooltip[1]);
        jndiCheckBox.setToolTipText(resTooltip[2]);
        jndiUrlTextField.setToolTipText(resTooltip[3]);
        lusCheckBox.setToolTipText(resTooltip[4]);
        groupTextField.setToolTipText(resTooltip[5]);
        unicastCheckBox.setToolTipText(resTooltip[6]);
        unicastHostTextField.setToolTipText(resTooltip[7]);

        // setting texts
        jndiUrlLabel.setText(resLabel[5]);
        jndiCheckBox.setText(resLabel[4]);
        lusCheckBox.setText(resLabel[6]);
        unicastCheckBox.setText(resLabel[8]);

        panGeneral.setLayout(new GridBagLayout());
        panDirServices.setLayout(new GridBagLayout());
        panLookupOptions.setLayout(new GridBagLayout());
        panEmbRadioBut.setLayout(new BoxLayout2());
        panJndiOptions.setLayout(new BorderLayout());


        panConfigContainer.setLayout(new VerticalFlowLayout());

        panJms.setLayout(new GridBagLayout());

        // setting borders for the panels
        panJndiOptions.setBorder(
                                 BorderFactory.createCompoundBorder(
                                                                    new TitledBorder(
                                                                                     BorderFactory.createEtchedBorder(
                                                                                                                      Color.white,new Color(142, 142, 142)),
                                                                                     "JNDI Options"),
                                                                    BorderFactory.createEmptyBorder(2,2,2,2)));

        panLookupOptions.setBorder(
                                   BorderFactory.createCompoundBorder(
                                                                      new TitledBorder(
                                                                                       BorderFactory.createEtchedBorder(
                                                                                                                        Color.white,new Color(142, 142, 142)),
                                                                                       "Lookup Service Options"),
                                                                      BorderFactory.createEmptyBorder(2,2,2,2)));

        panDirServices.setBorder(
                                 BorderFactory.createCompoundBorder(
                                                                    new TitledBorder(
                                                                                     BorderFactory.createEtchedBorder(
                                                                                                                      Color.white,new Color(142, 142, 142)),
                                                                                     resLabel[3]),
                                                                    BorderFactory.createEmptyBorder(2,2,2,2)));
        panSecurity.setBorder(BorderFactory.createCompoundBorder(
                                                                 new TitledBorder(
                                                                                  BorderFactory.createEtchedBorder(
                                                                                                                   Color.white,new Color(142, 142, 142)),
                                                                                  "Security Mode"),
                                                                 BorderFactory.createEmptyBorder(2,2,2,2)));

        unicastCheckBox.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));
        jndiUrlLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
        // end setting border

        // initializing the panels w/ components using GridBagConstraints

        panGeneral.add(new JLabel("Container name: "), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                                              ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        // Two-column grid: labels go in column 0 with no weight, and fields go in column 1 with
        // weightx 1.0 so they take all extra width. Rows 0 to 4 hold the name, host, home
        // directory, license and socket port.
        panGeneral.add(containerNameTxtField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                                                                     ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 2), 0, 0));

        panGeneral.add(new JLabel("Host name: "), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                                                         ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        panGeneral.add(hostNameTxtField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                                                                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 2), 0, 0));

        panGeneral.add(homeDirLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                                                            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        panGeneral.add(licenseLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                                                            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panGeneral.add(new JLabel("Container Socket Port:"),
        				new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
	                    ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        panGeneral.add(homeDirTextField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
                                                               ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 2), 0, 0));

        panGeneral.add(licenseTextField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
                                                                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 2), 0, 0));

        panGeneral.add(containerSocketPortTextField, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 2), 0, 0));

	//done setting panels for panGeneral

        panSecurity.setLayout(new BorderLayout());

        //adding the radio buttons to button the group
        radioButtonGroup.add(fullControlRB);
        radioButtonGroup.add(readOnlyRB);

        panSecurity.add(panRadioButton,BorderLayout.WEST);
        panRadioButton.add(fullControlRB, null);
        panRadioButton.add(readOnlyRB, null);
        // Full control is the initial choice; updateConfig replaces it with the loaded security
        // mode.
        fullControlRB.setSelected(true);
        //removing the blue shadow around the radio button
        readOnlyRB.setRequestFocusEnabled(false);
        fullControlRB.setRequestFocusEnabled(false);

        panJndiOptions.add(jndiUrlLabel, BorderLayout.WEST);
        panJndiOptions.add(jndiUrlTextField, BorderLayout.CENTER);

        // The group field sits beside its label in row 0, the unicast box takes row 1 alone, and
        // the unicast host field sits beside its label in row 2.
        panLookupOptions.add(groupLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panLookupOptions.add(unicastCheckBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                                                     ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
        panLookupOptions.add(unicastLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                                                                  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panLookupOptions.add(groupTextField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                                                                    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        panLookupOptions.add(unicastHostTextField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
                                                                          ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        // Stacks each checkbox above the option panel it controls: JNDI in rows 0 and 1, the
        // lookup service in rows 2 and 3.
        panDirServices.add(jndiCheckBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
        panDirServices.add(panJndiOptions, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                                                                  ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        panDirServices.add(lusCheckBox, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                                                               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 0, 5, 0), 0, 0));
        panDirServices.add(panLookupOptions, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0
                                                                    ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        chboxJmsEnabled.setText("JMS Enabled");
        chboxJmsIntJndiEnabled.setText("Internal JNDI Enabled");
        chboxJmsExtJndiEnabled.setText("External JNDI Enabled");

        panJms.setBorder(BorderFactory.createCompoundBorder(
                                                            new TitledBorder(
                                                                             BorderFactory.createEtchedBorder(
                                                                                                              Color.white,new Color(156, 156, 158)),
                                                                             "JMS"),
                                                            BorderFactory.createEmptyBorder(2,2,2,2)));
        panJms.setLayout(new GridBagLayout());
        panJms.add(chboxJmsEnabled, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                           ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        panJms.add(chboxJmsIntJndiEnabled, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                                                  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        panJms.add(chboxJmsExtJndiEnabled, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
                                                                  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

        // Only the JMS-enabled box gets a listener. The two JNDI boxes beneath it hold state that
        // getConfig reads directly.
        chboxJmsEnabled.addActionListener(this);


        // General and Security are stacked in one column inside the General scroll pane. Each of
        // the other two tabs wraps a single panel.
        JPanel    panel = new JPanel(new VerticalFlowLayout());
        panel.add(panGeneral);
        panel.add(panSecurity);
        scrollPanGeneral.getViewport().add(panel, null);
        scrollPanDirectoryServices.getViewport().setLayout(new VerticalFlowLayout());
        scrollPanDirectoryServices.getViewport().add(panDirServices, null);
        scrollPanJms.getViewport().setLayout(new VerticalFlowLayout());
        scrollPanJms.getViewport().add(panJms, null);

        tabPanContainer.add(scrollPanGeneral, "General");
        tabPanContainer.add(scrollPanDirectoryServices, "Directory Services");
        tabPanContainer.add(scrollPanJms, "JMS");

        // setting the container tabs in a tabbed pane
        tabbedPane.setTabPlacement(JTabbedPane.BOTTOM);
        tabbedPane.addTab("Container Configuration", tabPanContainer);

        // assigning the save button & the save as button to the control buttons panel
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2,4,4,4);
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0; c.gridy = 0;
        c.weightx = 1.0; c.weightx = 0.0;
        panControlButtons.add(saveButton, c);
        c.gridx = 1;
        panControlButtons.add(saveAsButton);


        // The buttons go below the tab pane, and the tab pane takes the remaining space.
        setLayout(new BorderLayout());
        add(panControlButtons, BorderLayout.SOUTH);
        add(tabbedPane, BorderLayout.CENTER);

        //set the default configuration to true;
        jndiCheckBox.setSelected(true);
        // Both directory services start on and the unicast host starts read-only; the JNDI URL is
        // editable because its box was just selected. setSelected raises no action event, so the
        // field states are set here by hand.
        lusCheckBox.setSelected(true);
        unicastHostTextField.setEditable(false);
        jndiUrlTextField.setEditable(jndiCheckBox.isSelected());

        unicastCheckBox.setRequestFocusEnabled(false);
        lusCheckBox.setRequestFocusEnabled(false);
        jndiCheckBox.setRequestFocusEnabled(false);

        //setting the action listeners on the buttons
        saveButton.addActionListener(this);
        saveAsButton.addActionListener(this);
        jndiCheckBox.addActionListener(this);
        lusCheckBox.addActionListener(this);
        unicastCheckBox.addActionListener(this);

    }

    /**
     * Starts an asynchronous save for the selected tree node: it disables both buttons, builds the
     * config from the fields and runs a ConfigUpdater on a new thread. It returns with the buttons
     * still disabled if no node is selected, the container is stale, or no stored config exists.
     */
    private void invokeSave() {
        saveButton.setEnabled(false);
        saveAsButton.setEnabled(false);

        // Uses the browser's tree selection at the moment the button is clicked.
        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)m_spaceBrowser.getSelectedTreeNode();
        if ( selectedNode == null)
            return;

        Object userObject = selectedNode.getUserObject();
        // Save not allowed, If the selected Container is unavailable
        if (userObject instanceof StaleContainerService)
            return;


        // The node's user object must be a JSpaceProxyWrapper whose proxy is an
        // IJSpaceContainerAdmin; anything else fails here with a ClassCastException.
        JSpaceProxyWrapper proxyWrapper = (JSpaceProxyWrapper) userObject;
        // Marks the wrapper as having an updated configuration before the update runs. The flag is
        // therefore set even if getConfig returns null or the later update fails.
        proxyWrapper.isContainerConfigUpdated = true;

        IJSpaceContainerAdmin admin = (IJSpaceContainerAdmin) proxyWrapper.proxy();

        ContainerConfig config = getConfig (selectedNode.toString());

        if(config==null)
            return;

        // The remote call and its two-second wait run off the calling thread. ConfigUpdater's
        // constructor still runs here and starts the progress bar first.
        new Thread (new ConfigUpdater(config, selectedNode, admin)).start();
    }

    /**
     * Copies the form into the ContainerConfig that SpaceBrowser.getContainerConfig returns for
     * containerName and returns that same object, or null when none is stored. Text fields that
     * are blank after trimming leave the stored value as it was. Nonblank fields are stored
     * untrimmed, so a license of " abc " is saved with its spaces.
     */
    private ContainerConfig getConfig (String containerName) {
        // get the configuration previously stored for this container
        ContainerConfig config = SpaceBrowser.getContainerConfig(containerName);

        if(config==null)
            return null;

        // The home directory and host name are always overwritten, even with an empty string,
        // unlike the optional fields below.
        config.homeDir = homeDirTextField.getText();

        config.containerHostName = hostNameTxtField.getText();

        // Any state other than Full Control being selected is stored as READ_ONLY.
        config.securityMode = fullControlRB.isSelected() ? "FULL_CONTROL" :
            "READ_ONLY";

        if (jndiUrlTextField.getText().trim().length() != 0)
            config.jndiUrl = jndiUrlTextField.getText();

        if (groupTextField.getText().trim().length() != 0)
            config.lookupGroups = groupTextField.getText();

        if (licenseTextField.getText().trim().length() != 0)
            config.license = licenseTextField.getText();

		// The port is parsed from the raw field text only when that text is nonblank. parseInt
		// throws NumberFormatException for text it cannot read, and the exception propagates to
		// the caller.
		if (containerSocketPortTextField.getText().trim().length() != 0)
			config.socketPort = Integer.parseInt(containerSocketPortTextField.getText());

        config.setJndiEnabled(jndiCheckBox.isSelected());
        config.setJiniLusEnabled(lusCheckBox.isSelected());
        // A selected but disabled unicast box still yields unicastEnabled false. cleanup leaves
        // the box in that disabled state.
        if (unicastCheckBox.isEnabled() && unicastCheckBox.isSelected())
            config.unicastEnabled = true;
        else
            config.unicastEnabled = false;

        if (unicastHostTextField.getText().trim().length() != 0)
            config.unicastURL = unicastHostTextField.getText();

        // The JMS flags are copied as displayed, including the two JNDI boxes while they are
        // greyed out.
        config.jmsEnabled           = chboxJmsEnabled.isSelected();
        config.jmsInternalJndiEnabled = chboxJmsIntJndiEnabled.isSelected();
        config.jmsExtJndiEnabled = chboxJmsExtJndiEnabled.isSelected();

        return config;

    }


    /**
     * Save As offers exactly these two filters. invokeSaveAs compares the chosen filter against
     * them with equals to pick the file suffix. The static names used here are compile-time
     * constants, so they already have their values when these instance fields are set.
     */
    private final XMLFileFilter containerSchemaFileFilter = new XMLFileFilter("Schema File"+ "( " + CONTAINER_SCHEMA_POSTFIX_FILE_NAME+ " )");
    private final XMLFileFilter containerConfigFileFilter = new XMLFileFilter("Configuration File"+ "( " + CONTAINER_CONFIG_POSTFIX_FILE_NAME+ " )");

    /**
     * Created on the first Save As and reused afterwards, so the chooser keeps its last directory
     * and filter between calls.
     */
    private JFileChooser fileChooser;
    /**
     * Postfix string of default saved container schema file.
     */
    private static final String CONTAINER_SCHEMA_POSTFIX_FILE_NAME = "*-container-schema.xml";
    /**
     * Postfix string of default saved container configuration file.
     */
    private static final String CONTAINER_CONFIG_SUFFIX = "-config.xml";

    /**
     * Display pattern for the config filter; invokeSaveAs appends CONTAINER_CONFIG_SUFFIX itself,
     * without the star.
     */
    private static final String CONTAINER_CONFIG_POSTFIX_FILE_NAME = "*"+CONTAINER_CONFIG_SUFFIX;

    /**
     * Asks for a file and writes the current form values, merged into the stored configuration, as
     * an XML file through ContainerSchemaHelper. ConfigUpdater also reaches this method when the
     * container refuses the write.
     */
    private void invokeSaveAs() {

        // The wait cursor covers the chooser's construction, and the finally block restores the
        // default cursor even if construction throws.
        if (fileChooser == null) {
            try{
                m_spaceBrowser.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                fileChooser = new JFileChooser();
                fileChooser.addChoosableFileFilter(containerSchemaFileFilter);
                fileChooser.addChoosableFileFilter(containerConfigFileFilter);
                // With the accept-all entry removed, the user can pick only between the two XML
                // filters, and that choice decides the suffix below.
                fileChooser.setAcceptAllFileFilterUsed(false);
                fileChooser.setDialogTitle("Save Container As");
                fileChooser.setFileFilter(containerSchemaFileFilter);
                String containerSchemaDefaultPath = MileRenHome.getSchemasDir();
                fileChooser.setCurrentDirectory(new File(containerSchemaDefaultPath));
            }finally{
                m_spaceBrowser.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }


        // Cancelling or closing the dialog ends Save As before any node or config is touched.
        if (fileChooser.showSaveDialog(m_spaceBrowser) != JFileChooser.APPROVE_OPTION)
            return;
        FileFilter fileChooserFilter = fileChooser.getFileFilter();
        File file = fileChooser.getSelectedFile();

        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)m_spaceBrowser.getSelectedTreeNode();

        if ( selectedNode == null)
        	return;

        // Applies the same stale-container and cast rules as invokeSave, but the Save and Save As
        // buttons are not disabled on this path.
        Object userObject = selectedNode.getUserObject();
        // Save not allowed, If the selected Container is unavailable
        if (userObject instanceof StaleContainerService) 
        	return;

        ((JSpaceProxyWrapper) userObject).isContainerConfigUpdated = true;

        ContainerConfig config = getConfig (selectedNode.toString());

        if(file != null ){

            String suggestedSchemaName = file.getName();

            // The suffix test below is made on the full path, while the suggested name is trimmed
            // from the bare file name.
            String containerSchemaPath = file.getPath();

            // The leading "*" is for display only. For a chosen path /tmp/a, the schema filter
            // gives /tmp/a-container-schema.xml (substring(1) drops the "*") and the config filter
            // gives /tmp/a-config.xml. A chosen file that already ends with the suffix is kept,
            // and its name without the suffix is suggested.
            String suffix = "";
            if(fileChooserFilter.equals(containerSchemaFileFilter))
                suffix = CONTAINER_SCHEMA_POSTFIX_FILE_NAME.substring(1);
            else if(fileChooserFilter.equals(containerConfigFileFilter))
                suffix = CONTAINER_CONFIG_SUFFIX;
            // If no filter matched, suffix stays empty. Every string ends with "", and removing
            // zero characters leaves both the name and the path unchanged.
            if(containerSchemaPath.endsWith(suffix))
                suggestedSchemaName = suggestedSchemaName.substring(0, suggestedSchemaName.length() - suffix.length());
            else
                containerSchemaPath = containerSchemaPath + suffix;
            //---------------------------------------------------------
            //Adds / Update  specific container schema file in local
            // machine
            //---------------------------------------------------------
            ContainerSchemaHelper.createContainerSchema(suggestedSchemaName, containerSchemaPath, config);
        }
    }

    /**
     * Update  panel content  with new configuration.
     */
    public void updateConfig (IJSpaceContainerAdmin admin) {
        // A null admin leaves the panel as it was, buttons included.
        if (admin == null) return;

        // The buttons are enabled before loading, and the catch block disables them again if any
        // step throws.
        saveButton.setEnabled(true);
        saveAsButton.setEnabled(true);

        String containerName = null;
        ContainerConfig containerConfig;
        GenericPrincipal adminUser = null;

        try{
            containerName   	    = admin.getName();

			// The configuration comes from SpaceBrowser.addContainerToMap(admin), and every field
			// set below reads from it.
			containerConfig = SpaceBrowser.addContainerToMap(admin);

            if(containerConfig!=null)
                tabbedPane.setSelectedIndex(0);

            // Case-insensitive match: "full_control" selects Full Control, and any other value,
            // READ_ONLY included, selects Read Only. A null mode throws and lands in the catch
            // block.
            if (containerConfig.securityMode.equalsIgnoreCase("FULL_CONTROL"))
                fullControlRB.setSelected(true);
            else
                readOnlyRB.setSelected(true);

            // setSelected fires no ActionEvent, so actionPerformed does not run. The lines below
            // set each options panel's enabled state and its text field's editability by hand to
            // match the loaded flags.
            jndiCheckBox.setSelected(false);
            lusCheckBox.setSelected(false);

            boolean isJndiEnabled = containerConfig.isJndiEnabled();
            boolean isLUSEnabled = containerConfig.isJiniLusEnabled();

            jndiCheckBox.setSelected(isJndiEnabled);
            JSpaceUtilities.setAWTComponentsStatus(panJndiOptions, isJndiEnabled);
            jndiUrlTextField.setEditable(isJndiEnabled);

            lusCheckBox.setSelected(isLUSEnabled);
            JSpaceUtilities.setAWTComponentsStatus(panLookupOptions, isLUSEnabled);
            groupTextField.setEditable(isLUSEnabled);


            // Users and roles are pushed into the new-space dialog and the space config panel only
            // when present; when they are absent, those dialogs keep what they had.
            if(containerConfig.usersInfo!=null){
                m_spaceBrowser.newSpaceDialog.setGenericPrincipal(containerConfig.usersInfo);
                m_spaceBrowser.spaceConfigPanel.setGenericPrincipal(containerConfig.usersInfo);
            }
            if(containerConfig.userDefinedRoles!=null){
              m_spaceBrowser.newSpaceDialog.setUserDefinedRoles(containerConfig.userDefinedRoles);
              m_spaceBrowser.spaceConfigPanel.getAdvanced().setUserDefinedRoles(containerConfig.userDefinedRoles);
            }

			// The port is shown as decimal text, and getConfig parses it back on save.
			containerSocketPortTextField.setText("" + containerConfig.socketPort);

            String adminNameStr = containerConfig.adminName;
            String adminPassword = containerConfig.adminPassword;
            // Builds an admin principal from the stored name and password and makes it the admin
            // account in both filter dialogs.
            adminUser   = new GenericPrincipal(adminNameStr,adminPassword);
            //set the admin user for default user
            m_spaceBrowser.newSpaceDialog.getFiltersDialog().setAdminAccount(adminUser);
            m_spaceBrowser.spaceConfigPanel.getAdvanced().getFiltersDialog().setAdminAccount(adminUser);

            containerNameTxtField.setText(containerName);
            hostNameTxtField.setText(containerConfig.containerHostName);
            homeDirTextField.setText(containerConfig.homeDir);
            licenseTextField.setText(containerConfig.license);
            jndiUrlTextField.setText(containerConfig.jndiUrl);
            groupTextField.setText(containerConfig.lookupGroups);
            // The unicast host's editability follows the loaded flag directly, without the enabled
            // check that actionPerformed applies.
            unicastCheckBox.setSelected(containerConfig.unicastEnabled);
            unicastHostTextField.setText(containerConfig.unicastURL);
            unicastHostTextField.setEditable(containerConfig.unicastEnabled);
            //set jms
            chboxJmsEnabled.setSelected(containerConfig.jmsEnabled);
            chboxJmsIntJndiEnabled.setSelected(containerConfig.jmsInternalJndiEnabled);
            chboxJmsExtJndiEnabled.setSelected(containerConfig.jmsExtJndiEnabled);
            // Enables or disables the whole JMS panel from the loaded JMS flag, whereas
            // actionPerformed later toggles only the two JNDI boxes.
            JSpaceUtilities.setAWTComponentsStatus(panJms, chboxJmsEnabled.isSelected());
        }catch (Exception ex){
            // Fields filled before the failure keep their new values; only saving is blocked.
            saveButton.setEnabled(false);
            saveAsButton.setEnabled(false);
            SpaceBrowser.expDialog.showException("updating container configuration",ex);
        }
    }

    /**
     * Resets the panel to its no-container state: saving disabled, both directory services
     * selected, unicast off and disabled, and all text fields cleared. The security mode, socket
     * port and JMS selections are left as they were.
     */
    public void cleanup() {
        saveButton.setEnabled(false);
        saveAsButton.setEnabled(false);

        jndiCheckBox.setSelected(true);
        lusCheckBox.setSelected(true);
        unicastCheckBox.setSelected(false);
        unicastCheckBox.setEnabled(false);
        unicastHostTextField.setEditable(false);
        containerNameTxtField.setText("");
        hostNameTxtField.setText("");
        homeDirTextField.setText("");
        licenseTextField.setText("");
        groupTextField.setText("");
        jndiUrlTextField.setText("");
        unicastHostTextField.setText("");
        // Reapplies the JMS panel's enabled state from the current JMS box, which cleanup does not
        // change.
        JSpaceUtilities.setAWTComponentsStatus(panJms, chboxJmsEnabled.isSelected());
    }

    /**
     * Returns the text of the read-only name field, which updateConfig fills and cleanup clears to
     * an empty string.
     */
    public String getContainerName () {
        return containerNameTxtField.getText();
    }
}
