/*
 * Swing panel for editing the storage-adapter and cluster-config fields of a space configuration.
 * The constructor builds the layout, wires the "..." button, then disables both option groups. The
 * owning SpaceConfigPanel drives it: updateSettings copies a SpaceConfig into the combo boxes and
 * enables the groups. updateConfig reads the editors back, guided by the owner's persistent and
 * clustered check boxes, and throws SpaceConfigException on blank values. copySettingsTo passes
 * the cluster URL on to the advanced panel.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.cluster.ViewFileDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class SpaceConfigStandardPanel extends JPanel
{
    public SpaceConfigPanel m_owner;
	public SpaceBrowser m_spaceBrowser;
	/**
	 * When false, the storage-adapter combos stay disabled even while the persistence group is
	 * enabled.
	 */
	public boolean m_isCreateMode; 
	
    public JPanel panNorth = new JPanel();
    public JPanel panPersistence = new JPanel();
    public JPanel panCluster = new JPanel();
    public JButton butEditClusterConfigURL = new JButton();
    public JLabel labSAClass = new JLabel();
    public JLabel labSAURL = new JLabel();
    public JLabel labClusterConfigURL = new JLabel();
    public JComboBox cmboxSAClass = new JComboBox();
    public JComboBox cmboxSAUrl = new JComboBox();
    public JComboBox cmboxClusterConfigURL = new JComboBox();

	private final static Logger 
    	_logger = Logger.getLogger("com.mileren.ui.spacebrowser");
    
	public SpaceConfigStandardPanel(SpaceConfigPanel configPanel,
			SpaceBrowser sb,
			boolean isCreateMode)
	{
		m_owner = configPanel;
		m_spaceBrowser = sb;
		m_isCreateMode = isCreateMode;
		
		// setFirstEnableComponentsMode must run after jbInit, because it disables the components
		// that jbInit put into the two group panels. Exceptions are only printed, so a failure
		// here leaves a partly built panel.
		try
		{
			jbInit();
			init();
			setFirstEnableComponentsMode();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void init() throws Exception
    {
		butEditClusterConfigURL.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
	            // The editor text, not the selected item, is used. " cluster.xml " trims to
	            // "cluster.xml" and is opened in the viewer. "none", "" or "cluster.txt" become
	            // null and open the file chooser instead.
	            String clusterConfigURL = ((String)cmboxClusterConfigURL.getEditor().getItem()).trim();
	            if(clusterConfigURL.length() == 0 || clusterConfigURL.equals("none") || !clusterConfigURL.endsWith(".xml"))
	                clusterConfigURL = null;
	            
				if (clusterConfigURL != null)
				{
	                try
	                {
	                    new ViewFileDialog(m_spaceBrowser, clusterConfigURL).show();
	                }
	                catch(Exception e)
	                {
	                	// A failure to open the file is logged only at FINE, but it is always
	                	// shown to the user as an error dialog with the exception class and
	                	// message.
	                	if (_logger.isLoggable(Level.FINE))
	                		_logger.log(Level.FINE, e.toString(), e);
	                    JOptionPane.showConfirmDialog(m_spaceBrowser,
	                            new StringBuffer().append(e.getClass().getName())
	                            .append(" ").append(e.getMessage()).toString(),
	                            "Can't read the file", JOptionPane.DEFAULT_OPTION,
	                            JOptionPane.ERROR_MESSAGE, m_spaceBrowser.EXCEPTION_ICON);
	                }
				}
				else
				{
					// no usable XML file given - let the user pick one
					File f = m_spaceBrowser.chooseFile();
					if (f != null)
						cmboxClusterConfigURL.getEditor().setItem(f.getPath().replace('\\','/'));
				}
	        }
		});

        // Takes the default font from a fresh text field, so the editable combos render like plain
        // text fields.
        Font fn = (new JTextField()).getFont();

        cmboxSAClass.setFont(fn);
        cmboxSAUrl.setFont(fn);
        cmboxClusterConfigURL.setFont(fn);
    }

    public void cleanup()
    {
    	JSpaceUtilities.cleanAWTContainer(this);
        // Puts both groups back into the disabled state they had right after construction.
        setFirstEnableComponentsMode();
    }
	
    public void setPersistenceEnabled(boolean enabled)
    {
        // The whole persistence group is switched first. The two combos are then re-set, so
        // outside create mode they stay disabled even when enabled is true.
        JSpaceUtilities.setAWTComponentsStatus(panPersistence, enabled);
        cmboxSAClass.setEnabled(m_isCreateMode && enabled);
        cmboxSAUrl.setEnabled(m_isCreateMode && enabled);
    }

    public void setClusterEnabled(boolean enabled)
    {
       JSpaceUtilities.setAWTComponentsStatus(panCluster, enabled);
    }

    public void setModelForSAComboxBoxes(ComboBoxModel modelClass, ComboBoxModel modelUrl)
    {
        cmboxSAClass.setModel(modelClass);
        cmboxSAUrl.setModel(modelUrl);
    }

    public void updateSettings(SpaceConfig config, boolean isReadOnly)
    {
        // The persistence group is enabled only for a persistent config that is not read-only.
        setPersistenceEnabled(config.isPersistent() ?(!isReadOnly) : false);

        // set combox values
        Object saClass = null;
        // Fallback order: the config's class, else the combo's current selection if its model has
        // items, else an empty string.
        if(config.getStorageAdapterClass() != null)
            saClass = config.getStorageAdapterClass();
        else if(cmboxSAClass.getModel().getSize() > 0)
            saClass = cmboxSAClass.getSelectedItem();
        else
            saClass = "";

        cmboxSAClass.getEditor().setItem(saClass);

        Object saUrl = null;
        if(config.getStorageAdapterURL() != null)
            saUrl = config.getStorageAdapterURL();
        else if(cmboxSAUrl.getModel().getSize() > 0)
            saUrl = cmboxSAUrl.getSelectedItem();
        else
            saUrl = "";

        cmboxSAUrl.getEditor().setItem(saUrl);
        // Assumes the model set through setModelForSAComboxBoxes is a DefaultComboBoxModel. A URL
        // missing from the list is appended, so setSelectedItem can select it.
        if(((DefaultComboBoxModel)cmboxSAUrl.getModel()).getIndexOf(saUrl) < 0)
            cmboxSAUrl.addItem(saUrl);
        cmboxSAUrl.setSelectedItem(saUrl);

        //set cluster configuration url
        cmboxClusterConfigURL.getEditor().setItem(config.getClusterConfigURL());

        setClusterEnabled(config.isClustered());
    }

    /**
     * Reads the editors, so typed text counts even if it was never committed as a selection.
     */
    public void updateConfig(SpaceConfig config) throws SpaceConfigException
    {
        // persistent
        if(m_owner.chboxPersistent.isSelected())
        {
            // Storage Adapter Class
            String saClass = (String)cmboxSAClass.getEditor().getItem();
            String saUrl = (String)cmboxSAUrl.getEditor().getItem();
            // The class is checked and stored before the URL is checked. A blank URL therefore
            // throws after config already holds the new class.
            if(saClass == null || saClass.trim().length() == 0)
                throw new SpaceConfigException("Please define storage adapter class and url value.");
            config.setStorageAdapterClass(saClass);

            // Storage Adapter URL
            if(saUrl == null || saUrl.trim().length() == 0)
                throw new SpaceConfigException("Please define storage adapter class and url value.");
            config.setStorageAdapterURL(saUrl);
        }

        //cluster
        if(m_owner.chboxClustered.isSelected())
        {
            // Only this branch sets clustered to true. An unchecked box leaves the config's
            // clustered flag as it was.
            String clusterConfigURL = ((String)cmboxClusterConfigURL.getEditor().getItem()).trim();
            
            // "none" is treated as blank, matching the test in the "..." button handler.
            if(!(clusterConfigURL.length() == 0 || clusterConfigURL.equals("none")))
            {
	            config.setClusterConfigURL(clusterConfigURL);
	            config.setClustered(true);
            }
            else
            	throw new SpaceConfigException("Please define cluster configuration file name.");
        }
    }

    private void setFirstEnableComponentsMode()
    {
        // Both groups start disabled until updateSettings or the owner enables them.
        JSpaceUtilities.setAWTComponentsStatus(panPersistence, false);
        JSpaceUtilities.setAWTComponentsStatus(panCluster, false);
    }

    /* copy cluster config url to advanced panel */
    public void copySettingsTo(SpaceConfigAdvancedPanel panel)
    {
    	// The adapter combos are passed to the owner's updateComboBoxModel only in create mode,
    	// where they are editable.
    	if (m_isCreateMode)
    	{
    		m_owner.updateComboBoxModel(this.cmboxSAClass);
    		m_owner.updateComboBoxModel(this.cmboxSAUrl);
    	}
    	
        // Only the cluster URL editor text is copied to the advanced panel. The adapter fields are
        // not copied.
        panel.cmboxClusterConfigURL.getEditor().setItem(cmboxClusterConfigURL.getEditor().getItem());
        m_owner.updateComboBoxModel(cmboxClusterConfigURL);
    }
    
  /**
   * Builds the static layout. panNorth stacks the persistence group in row 0 and the cluster group
   * in row 1 and sits at NORTH, so it does not stretch vertically. The negative ipady of -3 on the
   * combos and the -9/-4 padding on the button shrink their preferred sizes to keep the rows
   * compact.
   */
  private void jbInit() throws Exception
  {
    labSAClass.setText("Storage Adapter Class:");
    labSAURL.setText("Storage Adapter URL:");
    cmboxSAClass.setEditable(true);
    cmboxSAUrl.setEditable(true);
    butEditClusterConfigURL.setText("...");
    labClusterConfigURL.setText("Cluster Config URL:");
    cmboxClusterConfigURL.setEditable(true);
    panNorth.setLayout(new GridBagLayout());
    panNorth.add(panPersistence,          new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    panNorth.add(panCluster,          new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    panPersistence.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)),"Persistent Options"),BorderFactory.createEmptyBorder(2, 2, 2, 2)));
    panPersistence.setLayout(new GridBagLayout());
    panPersistence.add(labSAClass,           new GridBagConstraints(0, 0, 1, 1, 0.0,0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,0,5), 0, 0));
    panPersistence.add(cmboxSAClass,       new GridBagConstraints(1, 0, 1, 1, 1.0,0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2,2, 2, 2), 0, -3));
    panPersistence.add(labSAURL,  new GridBagConstraints(0, 1, 1, 1, 0.0,0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,2,5), 0, 0));
    panPersistence.add(cmboxSAUrl,       new GridBagConstraints(1, 1, 1, 1, 1.0,0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2,2,2), 0, -3));
    panCluster.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)),"Cluster Options"),BorderFactory.createEmptyBorder(2, 2, 2, 2)));
    panCluster.setLayout(new GridBagLayout());
    // In the cluster row, the label is in column 0, the combo takes the spare width in column 1,
    // and the "..." button is in column 2.
    panCluster.add(cmboxClusterConfigURL,       new GridBagConstraints(1, 0, 1, 1, 1.0,0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, -3));
    panCluster.add(labClusterConfigURL, new GridBagConstraints(0, 0, 1, 1, 0.0,0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 1, 0));
    panCluster.add(butEditClusterConfigURL, new GridBagConstraints(2, 0, 1, 1, 0.0,0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 2, 0), -9, -4));
    this.setLayout(new BorderLayout());
    this.add(panNorth, BorderLayout.NORTH);
  }
}
