/*
 * Modal dialog that collects a space configuration in a SpaceConfigPanel and creates that space in
 * one container on a background thread. setContainer stores the container name and proxy that the
 * title and the creation thread use. setDefaultSettings fills the panel from the container's
 * schema map and records the schema names that isSchemaNameExists checks. Create is enabled only
 * while the name is non-blank and a schema is selected. If the edited definition differs from the
 * selected schema, a new schema name is asked for. The space is then created, added to the browser
 * tree, and saved to the container config and the space config dialog.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.CreateException;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.exception.InvalidSpaceNameException;
import com.torvelio.core.filters.GenericPrincipal;
import com.torvelio.core.filters.UserDefinedRole;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.filters.SortFiltersDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.jini.core.lookup.ServiceID;
import net.jini.id.ReferentUuid;
import net.jini.id.Uuid;

/**
 * The NewSpaceDialog is used for editing the space properties and for creating a 
 * new space.
 */
public class NewSpaceDialog extends JDialog implements ICreateSpace, ActionListener {

    /**
     * Prefix of the window title; setContainer appends the container name to it.
     */
    public final String TITLE = "Create New Space in Container ";

    public JButton butCreate = new JButton();
    public JButton butCancel = new JButton();

    public SpaceBrowser m_spaceBrowser;
    public SpaceConfigPanel m_spaceConfigPanel;

    public SpaceConfig m_spaceConfig;
    public IJSpaceContainer m_containerProxy;
    public String m_containerName;

    /**
     * Schema names from the latest setDefaultSettings call, which must run before
     * isSchemaNameExists is used.
     */
    private List allSchamasList;
    /**
     * Created on the first changed definition and reused on later create attempts.
     */
    private NewSchemaNameDialog newSchemaNameDialog;

    private final static Logger _logger = Logger.getLogger("com.mileren.ui.spacebrowser");
    
    /**
     * Schema name chosen by the last create attempt; the creation thread reads it when it updates
     * the container config.
     */
    private String selSchemaName;
    
    public NewSpaceDialog(SpaceBrowser spaceBrowser) {
        super(spaceBrowser, true);
        m_spaceBrowser = spaceBrowser;
        try {
            init();
            initDialogActions();
            cleanup();
            pack();
            // Keeps the packed width and divides the height by 1.7, so a packed height of 510
            // becomes 300.
            this.setSize(new Dimension(this.getSize().width, (int)((double)this.getSize().height/1.7)));

            JSpaceUtilities.setLocationRelativeTo(this, m_spaceBrowser);
        } catch (Exception ex) {
            // Build failures are only logged at FINE, so the dialog can still appear partly built.
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE,ex.toString(),ex);
        }
    }

    public void init() throws Exception {
        m_spaceConfigPanel = new SpaceConfigPanel(m_spaceBrowser, this);
          
        // Stays disabled until the name field's key listener finds a non-blank name and a selected
        // schema.
        butCreate.setEnabled(false);
        butCreate.setText("Create");
        butCancel.setText("Cancel");
        
        JPanel paButtons = new JPanel(new GridBagLayout());
        // Create sits in column 1 with weightx 1, anchored EAST, and Cancel is in column 2 with
        // weight 0. Both buttons are pushed to the right edge.
        paButtons.add(butCreate, new GridBagConstraints(1, 0, 1, 1, 1, 0
                , GridBagConstraints.EAST, GridBagConstraints.NONE
                , new Insets(2,2,2,2), 0, 0));
        paButtons.add(butCancel, new GridBagConstraints(2, 0, 1, 1, 0, 0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE
                , new Insets(2,2,2,2), 0, 0));
        
        JPanel contentPane = (JPanel)this.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(m_spaceConfigPanel, BorderLayout.CENTER);
        contentPane.add(paButtons, BorderLayout.SOUTH);
            
    }

    /**
     * Sets the GenericPrincipal[]. Used in the Advanced dialog.
     */
    public void setGenericPrincipal(GenericPrincipal []genericPrincipalArray)
    {
        m_spaceConfigPanel.getAdvanced().setGenericPrincipal(genericPrincipalArray);
    }
    
    /**
     * Sets the UserDefinedRole[]. Used in the Advanced dialog.
     */
    public void setUserDefinedRoles(UserDefinedRole []userDefinedRoleArray)
    {
        m_spaceConfigPanel.getAdvanced().setUserDefinedRoles(userDefinedRoleArray);
    }
    
    /**
     * Clears the panel fields and disables Create; the constructor calls it right after the
     * listeners are attached.
     */
    public void cleanup() {
        m_spaceConfigPanel.cleanup();
        butCreate.setEnabled(false);
    }
    
    public void setDefaultSettings(ContainerConfig containerConfig) {
        // Maps each schema name to its SpaceConfig; its keys also feed allSchamasList.
        Map spaceSchemasMap = containerConfig.getSpaceSchemasMap();
        initSchemasList(spaceSchemasMap);
        // Prefers the "default" schema, otherwise the first value in the map's iteration order. An
        // empty map leaves the panel untouched.
        SpaceConfig defaultSpaceConfig = 
        		(SpaceConfig)spaceSchemasMap.get("default");

        //in case ContainerConfig hasn't default schema name, take the first one
        if(defaultSpaceConfig == null)
        {
        	Iterator itr = spaceSchemasMap.values().iterator();
    	
        	if (itr.hasNext()) 
        	{
        		defaultSpaceConfig =(SpaceConfig) itr.next();
        	}
        }
        
			try {
				if( defaultSpaceConfig!=null)
				{
				  m_spaceConfigPanel.updateDialog(defaultSpaceConfig, false);
				  m_spaceConfigPanel.setDefaultSpaceConfig(defaultSpaceConfig, spaceSchemasMap);
				  m_spaceConfigPanel.setLoadOnStartupCheckBoxSelected(true);
				}
			} catch (Exception e) {
				// Failures while filling the panel are printed and not passed to the caller.
				e.printStackTrace();
			}//catch
    }


    public void setVisible(boolean bol) {
        super.setVisible(bol);
        // Every show or hide disables Create, so the user must type in the name field again before
        // creating.
        butCreate.setEnabled(false);
    }


    private void initDialogActions() {
        butCancel.addActionListener(this);
        butCreate.addActionListener(this);
        butCreate.setMnemonic(KeyEvent.VK_C);

        m_spaceConfigPanel.txtfSpaceName.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // Runs on each key release. A blank trimmed name disables Create. A non-blank name
                // enables it only when a schema is selected, and otherwise leaves it as it was.
                // Enter starts creation when Create is enabled.
                if (m_spaceConfigPanel.getSpaceName().trim().length() == 0) {
                    butCreate.setEnabled(false);
                } else {
                    if (m_spaceConfigPanel.getSelectedSchemaName() != null)
                    		butCreate.setEnabled(true);
                    if (e.getKeyCode() == KeyEvent.VK_ENTER)
                    		if (butCreate.isEnabled())
                    			performAction_Create();
                }
            }
        });
    }


    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if (src == butCancel) {
            // Cancel closes the dialog without creating anything.
            dispose();
        } else if (src == butCreate) {
            performAction_Create();
        }
    }//actionPerformed()

    
    private void performAction_Create()
    {
	    	//get the SpaceConfig		
	    	m_spaceConfig = m_spaceConfigPanel.getConfig();
	    	// A null config from the panel ends the attempt with no message.
	    	if(m_spaceConfig==null)
	       return;

	    	//Set the schema name
        final String spaceName = m_spaceConfig.getSpaceName();
        //first get selected space schema name combo box
        SpaceConfig selSpaceSchemaConfig = m_spaceConfigPanel.getSelectedSpaceSchemaConfig();

        //Compare space definition
        boolean isSpaceDefinitionEqual = m_spaceConfig.isSpaceDefinitionEqual(selSpaceSchemaConfig);
        // Reset on each attempt so the thread never sees a name from an earlier one.
        selSchemaName = null;
        // An edited config that no longer matches the selected schema's definition needs a new
        // schema name. A matching one keeps the selected name.
        if(!isSpaceDefinitionEqual)
        {
        	//show schemaNameDialog and select schema name
        	if( newSchemaNameDialog==null)
        	{
        		newSchemaNameDialog = new NewSchemaNameDialog(NewSpaceDialog.this);
        		JSpaceUtilities.setCenterAWTWindow(newSchemaNameDialog);
        	}// ==null
        	newSchemaNameDialog.setVisible(true);

        	// The name is read once setVisible returns; null means no name was given, which aborts
        	// creation.
        	selSchemaName = newSchemaNameDialog.getNewSchemaName();
        	if(selSchemaName==null)
        	{//if Cancelled-return
        		//don't create space, return
        		m_spaceConfig = null;
        	}
        	else
        		m_spaceConfig.setSchemaName(selSchemaName);

        }//if( definition changed)
        else
        {
        	selSchemaName = m_spaceConfigPanel.getSelectedSchemaName();	
        	m_spaceConfig.setSchemaName(selSchemaName);

        }//else - the space definition was not changed use the selected schema name


        //return if canceled
        if(m_spaceConfig==null)
        return;

        // The progress title says " CLUSTERED " only when the config is clustered and its URL is
        // non-null, not "none" and not blank. Clustered with "none" gives "Creating space: x".
        String clusterWord = " ";
        String clusterConfigURL = m_spaceConfig.getClusterConfigURL();
        if(m_spaceConfig.isClustered() && clusterConfigURL!=null )
        {
        	if( !clusterConfigURL.equals("none")
        			&& clusterConfigURL.trim().length()>0)
        		clusterWord = " CLUSTERED ";
        }
        
        // Progress window titled with the space and container; the creation thread terminates it
        // on success or failure.
        final ProgressMonitorBar pb = new ProgressMonitorBar(m_spaceBrowser
        		,"Creating"+clusterWord+"space: " + spaceName, "Container name: " + m_containerName);
        
        // Background work: create the space in the stored container and ping it. It then derives a
        // ServiceID and updates the browser tree, the container config and the space config
        // dialog. Each failure path terminates the progress bar and reports the error.
        Thread creationThread = new Thread(new Runnable() {
            public void run() {
                try {
                    try {
                        // Waits two seconds before calling the container; an interrupt only
                        // shortens the wait.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                    }

                    IJSpaceContainer cont = m_containerProxy;
                    IJSpace spaceProxy = cont.createSpace(spaceName, m_spaceConfig);
                    spaceProxy.ping();
                    
                    // The ServiceID is built from the two 64-bit halves of the proxy's referent
                    // UUID. A proxy that is not a ReferentUuid falls into the generic Exception
                    // handler.
                    Uuid referentUuid = ((ReferentUuid)spaceProxy).getReferentUuid();
                    ServiceID serviceID = new ServiceID(referentUuid.getMostSignificantBits(),
                    		referentUuid.getLeastSignificantBits());
                    m_spaceBrowser.addSpaceNode(cont, spaceProxy, serviceID);
                    
                    //Update the Container config
                    m_spaceBrowser.addSpaceConfigToContainerConfig(m_containerName,selSchemaName,m_spaceConfig);
                    
                    //Update the space config dialog
        			m_spaceBrowser.getSpaceConfigDialog().updateDialog(m_spaceConfig, false);
        			
                    m_spaceBrowser.showStatus(spaceName + " space created in " + m_containerName + " successfully");

                    pb.terminate();

                } catch (CreateException ce) {

                    m_spaceBrowser.showStatus("Create " + spaceName + " space failed: " + ce.getMessage());
                    pb.terminate();
                    
                    Throwable t = ce.getCause();
                    // An invalid space name gets a plain warning dialog with the cause's message.
                    // Other create failures go to the shared exception dialog.
                    if (t instanceof InvalidSpaceNameException) {
                        String errMsg = t.getMessage();
                        JOptionPane.showMessageDialog(m_spaceBrowser, errMsg,
                                                    "Invalid space name", JOptionPane.WARNING_MESSAGE);
                    } else {
                        SpaceBrowser.expDialog.showException("creating " + spaceName + " space", ce);
                    }
                } catch (Exception ex) {

                    m_spaceBrowser.showStatus("Create " + spaceName + " space failed: " + ex.getMessage());
                    pb.terminate();
                    SpaceBrowser.expDialog.showException("creating " + spaceName + " space", ex);
                }
            }
        });
        // The dialog closes before the bar and thread start; its fields stay readable by the
        // thread after dispose.
        this.dispose();
        pb.start();
        creationThread.start();
    }//performAction_Create()


    /**
     * Must be called before creation, since the thread reads the container proxy and name stored
     * here.
     */
    public void setContainer(String containerName, IJSpaceContainer containerProxy) {
        m_containerName = containerName;
        m_containerProxy = containerProxy;
        this.setTitle(TITLE + containerName);
    }

    /**
     * Gets the SortFiltersDialog -from Advanced dialog
     */
    public SortFiltersDialog getFiltersDialog()
    {
    	return m_spaceConfigPanel.getAdvanced().getFiltersDialog();
    }

    private void initSchemasList(Map schemasMap)
    {
    		// Copies only the keys; the schema configs stay in the map given to
    		// setDefaultSettings.
    		allSchamasList = new ArrayList(schemasMap.keySet());
    }

    /**
     * Verifies schema name existence 
     */
    public boolean isSchemaNameExists(String schemaName)
    {
    		return allSchamasList.contains(schemaName);
    }
}//class NewSpaceDialog
