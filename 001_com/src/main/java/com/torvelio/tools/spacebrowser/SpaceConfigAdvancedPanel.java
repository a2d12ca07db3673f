/*
 * Builds the tabbed advanced settings editor for a space configuration and converts between its
 * Swing widgets and a SpaceConfig object. The constructor lays out eight tabs in jbInit, wires
 * listeners in init, and then applies default widget states. Later, updateSettings fills every
 * widget from a SpaceConfig and keeps it in curSpaceConfig, while getConfig reads the widgets back
 * into a new SpaceConfig, validating persistence, cluster, SSL and memory usage input and throwing
 * SpaceConfigException on bad values. Tab enabling uses fixed tab indices, so the order of the
 * tabbedPanel.add calls in jbInit is part of the contract with the set...TabEnabled methods.
 * Filter and security data pass through a shared SortFiltersDialog, and the owning
 * SpaceConfigPanel supplies the space name, the persistent and clustered check boxes and a default
 * configuration.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.Constants;
import com.torvelio.core.IJSpace;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.core.filters.GenericPrincipal;
import com.torvelio.core.filters.UserDefinedRole;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.cluster.ViewFileDialog;
import com.torvelio.tools.filters.SortFiltersDialog;
import com.torvelio.tools.spacebrowser.utils.ComboItemWrapper;
import com.torvelio.tools.spacebrowser.utils.TypePlainDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The panel is its own ActionListener only for the two protocol radio buttons registered in init;
 * every other control gets an anonymous listener there.
 */
public class SpaceConfigAdvancedPanel extends JPanel  implements ActionListener
{
    /**
     * Owning panel: it gives the space name when getConfig gets null, the persistent and clustered
     * check boxes that gate parts of getConfig, the space proxy, the combo model update helper and
     * the fallback distributed cache configuration.
     */
    public SpaceConfigPanel           m_owner;
    /**
     * Set once in the constructor. True enables the storage adapter combos and disables the user
     * permission check box. It also makes setUserPermissionEnabled do nothing and makes
     * copySettingsTo pass the adapter combos to the owner.
     */
    public boolean                    m_isCreateMode;
    /**
     * Used as the parent for the cluster file chooser, the file viewer and the error dialog, and
     * as the source of the tree selection read by the user permission Edit button.
     */
    public SpaceBrowser               m_spaceBrowser;
    public Hashtable                  m_uiComponentMap;
    private SortFiltersDialog         m_filterDialog;
    /**
     * Roles stored by setGenericPrincipal and handed back to the filter dialog by cleanup as its
     * default filter configuration; null until set.
     */
    public GenericPrincipal []        m_defaultFilterUserInfo;
    /**
     * Keys are "0" for LRU and "1" for all in cache, the same strings getConfig writes as the
     * cache policy and updateSettings parses back.
     */
    public ButtonGroupMapping         butGroupCachePolicy = new ButtonGroupMapping();
    /**
     * Keys are "RMI" and "NIO", the protocol names exchanged with SpaceConfig in getConfig and
     * updateSettings.
     */
    public ButtonGroupMapping         butGroupSpaceProtocol = new ButtonGroupMapping();
    
    /**
     * Tab indices follow the add order at the end of jbInit: 0 General, 1 Performance, 2
     * Persistence, 3 Cluster, 4 Security, 5 Memory Management, 6 Master-Local Cache, 7 JMS. The
     * tab enabling methods use 2, 3 and 6 directly.
     */
    public JTabbedPane                tabbedPanel = new JTabbedPane();

    private JScrollPane               scrollPanSecurity = new JScrollPane();
    private JScrollPane               scrollPanPerformance = new JScrollPane();
    private JScrollPane               scrollPanCluster = new JScrollPane();
    private JScrollPane               scrollPanGeneral = new JScrollPane();
    private JScrollPane               scrollPanPersistence = new JScrollPane();
    private JScrollPane               scrollPanMemory = new JScrollPane();
    private JScrollPane               scrollPanDCache = new JScrollPane();
    private JScrollPane               scrollPanJms = new JScrollPane();
    
    private JPanel                    panCacheManager = new JPanel();
    private JPanel                    panPerformCenter = new JPanel(new BorderLayout());
    private JPanel                    panGeneral = new JPanel();
    private JPanel                    panSA = new JPanel();
    private JPanel                    panEntryMatching = new JPanel();
    private JPanel                    panEngine = new JPanel();
    private JPanel                    panCluster = new JPanel();
    private JPanel                    panSecCenter = new JPanel(new BorderLayout());
    private JPanel                    panSecurity = new JPanel();
    private JPanel                    panPerformance = new JPanel();
    private JPanel                    panSSLOptions = new JPanel();
    private JPanel                    panPersistence = new JPanel();
    private JPanel                    panClusterCenter = new JPanel(new BorderLayout());
    private JPanel                    panPersCenter = new JPanel(new BorderLayout());
    private JPanel                    panGenCenter = new JPanel(new BorderLayout());
    private JPanel                    panLeaseManager = new JPanel();
    private JPanel                    panMemoryUsage = new JPanel();
    private JPanel                    panMemCenter = new JPanel(new BorderLayout());
    private JPanel                    panMemory = new JPanel();
    private JPanel                    panDistCacheCenter = new JPanel(new BorderLayout());
    private JPanel                    panJmsCenter = new JPanel(new BorderLayout());
    private JPanel                    panJms = new JPanel();
    
    /**
     * Holds the Master-Local Cache tab contents. getConfig reads its cache name and properties,
     * and updateSettings gives it either the loaded SpaceConfig or the owner's default.
     */
    private DistributedCachePanel     panDistCache = new DistributedCachePanel();
    
    private JLabel labNumOfImplicitIndexes = new JLabel();
    private JLabel labMaxTheads            = new JLabel();
    private JLabel labSSLPassConfirm       = new JLabel();
    private JLabel labMinThreads           = new JLabel();
    private JLabel labExpTimeInterval      = new JLabel();
    private JLabel labSSLStubHandler       = new JLabel();
    private JLabel labSSLTrustStore        = new JLabel();
    private JLabel labClusterConfigURL     = new JLabel();
    private JLabel labSSLKeyStore          = new JLabel();
    private JLabel labCachePolicy          = new JLabel();
    private JLabel labSAInitConnections    = new JLabel();
    private JLabel labSAClass              = new JLabel();
    private JLabel labConnectionRetries    = new JLabel();
    private JLabel labNotifyRetries        = new JLabel();
    private JLabel labSAMaxConnections     = new JLabel();
    private JLabel labSSLPort              = new JLabel();
    private JLabel labCacheSize            = new JLabel();
    private JLabel labSSLPassword          = new JLabel();
    private JLabel labSAUrl                = new JLabel();
    private JLabel labSerializationType    = new JLabel();
    private JLabel labSpacePort          = new JLabel();
    
    private JLabel labHighWatermarkPercentage = new JLabel();
    private JLabel labLowWatermarkPercentage = new JLabel();
    private JLabel labWriteOnlyBlockPercentage = new JLabel();
    private JLabel labWriteOnlyCheckPercentage = new JLabel();
    private JLabel labMemUsageRetryCount = new JLabel();
    private JLabel labEvictionBatchSize = new JLabel();
    
    private JLabel labJmsRMIPort            = new JLabel();
    private JLabel labJmsTopicNames         = new JLabel();
    private JLabel labJmsQueueNames         = new JLabel();

    private JButton                   butEditUserPermis = new JButton();
    private JButton                   butEditClusterConfigURL = new JButton();
    private JButton                   butEditSpaceFilters = new JButton();

    private JTextField                txtfSSLStubHandler = new JTextField();
    private JTextField                txtfSSLTrustStore  = new JTextField();
    /**
     * Editable only while the LRU cache policy is chosen, through setMemoryManagementCompEnabled.
     */
    private JTextField                txtfCacheSize      = new WholeNumberField();
    private JTextField                txtfSSLKeyStore    = new JTextField();
    private JTextField                txtfConnectionRetries = new WholeNumberField();
    private JTextField                txtfSAInitConnections = new WholeNumberField();
    private JTextField                txtfExpTimeInterval   = new WholeNumberField();
    private JTextField                txtfMinThreads          = new WholeNumberField();
    private JTextField                txtfSAMaxConnections    = new WholeNumberField();
    private JTextField                txtfMaxThreads          = new WholeNumberField();
    private JTextField                txtfNumOfImplicitIndexes= new JTextField();
    private JTextField                txtfNotifyRetries = new WholeNumberField();
    private JTextField                txtfSpacePort = new WholeNumberField();
    private JTextField                txtfClientSocketPort = new WholeNumberField();
    
    /**
     * These memory fields are read through getValueFloat and getValueInt only when memory usage
     * control is enabled, and their values then pass through verifyMemoryUsageSettings.
     */
    private WholeNumberField          txtfHighWatermarkPercentage = new WholeNumberField(false);
    private WholeNumberField          txtfLowWatermarkPercentage = new WholeNumberField(false);
    private WholeNumberField          txtfEvictionBatchSize = new WholeNumberField();
    private WholeNumberField          txtfMemUsageRetryCount = new WholeNumberField();
    private WholeNumberField          txtfWriteOnlyBlockPercentage = new WholeNumberField(false);
    private WholeNumberField          txtfWriteOnlyCheckPercentage = new WholeNumberField(false);
    private JTextField                txtfJmsRMIPort = new WholeNumberField(true);
    private JTextField                txtfJmsTopicNames = new JTextField();
    private JTextField                txtfJmsQueueNames = new JTextField();
    /**
     * When SSL encryption is selected, both fields must hold the same non-blank text after
     * trimming, or getConfig throws.
     */
    private JPasswordField            txtfSSLPassword    = new JPasswordField();
    private JPasswordField            txtfSSLPassConfirm = new JPasswordField();
    private JCheckBox                 chboxSpaceFilters = new JCheckBox();
    private JCheckBox                 chboxSSLEncryption = new JCheckBox();
    private JCheckBox                 chboxUserPermis    = new JCheckBox();
    private JCheckBox                 chboxSAResetOnFailure = new JCheckBox();
    private JCheckBox                 chboxMemoryUsageEnable = new JCheckBox();
    private JCheckBox                 chboxExtendedIndexing = new JCheckBox();
    /**
     * Shown only while NIO is the protocol. With RMI selected, getConfig forces multiplexing off
     * whatever this box holds.
     */
    private JCheckBox                 chboxMultiplexConnection = new JCheckBox("Multiplex Connection");
    
    public JRadioButton               rbutCachePolicyLRU  = new JRadioButton();
    private JRadioButton              rbutCachePolicyAllCache = new JRadioButton();
    private JRadioButton              rbutSpaceProtocolRMI = new JRadioButton();
    private JRadioButton              rbutSpaceProtocolNIO = new JRadioButton();
    
    private JComboBox                 cmboxSerialType = new JComboBox();
    public JComboBox                  cmboxSAUrl = new JComboBox();
    public JComboBox                  cmboxSAClass = new JComboBox();
    public JComboBox                  cmboxClusterConfigURL = new JComboBox();
    /**
     * Persistence fields laid out in createPersistenceFields. getConfig copies them into the
     * SpaceConfig only when the owner's persistent check box is selected.
     */
    private JTextField adapterTypeField = new JTextField();
    private JTextField dbNameField = new JTextField();
    private JTextField dbUserNameField = new JTextField();
    private JPasswordField dbUserPasswordField = new JPasswordField();
    /**
     * When JSpaceUtilities.isEmpty treats this field's text, or the check point field's text, as
     * empty, getConfig stores -1. Any other text goes through Integer.parseInt.
     */
    private JTextField numberSyncObjectsField = new JTextField(new TypePlainDocument(1), "", 1);
    private JTextField checkPointPeriodField = new JTextField(new TypePlainDocument(1), "", 1);
    /**
     * Created in createPersistenceFields rather than here, so it stays null until jbInit has run.
     * Its items are the four PoolSizeWrapper instances below.
     */
    private JComboBox pagePoolSizeComboBox ;
	private JCheckBox syncOnCommitCB = new JCheckBox("Sync On Commit",true);
    
    /**
     * Shared instances so that initPersistenceSettings can select an item by reference. Each holds
     * its size in bytes; for example the 16 KB entry holds 16 * 1024 = 16384.
     */
    private PoolSizeWrapper poolSizeWrapper4KB = new PoolSizeWrapper(4); 
    private PoolSizeWrapper poolSizeWrapper16KB = new PoolSizeWrapper(16);
    private PoolSizeWrapper poolSizeWrapper32KB = new PoolSizeWrapper(32);
    private PoolSizeWrapper poolSizeWrapper64KB = new PoolSizeWrapper(64);
      

    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private GridBagLayout gridBagLayout3 = new GridBagLayout();
    private GridBagLayout gridBagLayout4 = new GridBagLayout();
    private GridBagLayout gridBagLayout5 = new GridBagLayout();
    private GridBagLayout gridBagLayout6 = new GridBagLayout();
    private GridBagLayout gridBagLayout7 = new GridBagLayout();
    private GridBagLayout gridBagLayout8 = new GridBagLayout();
    private GridBagLayout gridBagLayout11 = new GridBagLayout();
    private GridBagLayout gridBagLayout12 = new GridBagLayout();
    private GridBagLayout gridBagLayout14 = new GridBagLayout();
    private GridBagLayout gridBagLayout18 = new GridBagLayout();
    private GridBagLayout gridBagLayout19 = new GridBagLayout();
    private GridBagLayout gridBagLayout20 = new GridBagLayout();
    
    /**
     * Created in initSerializationCombo with values 0 to 3. updateSettings maps the stored
     * serialization type back to one of these, and a value outside 0 to 3 falls back to the full
     * serialization item.
     */
    private ComboItemWrapper          comboItemNativeSerialization;
    private ComboItemWrapper          comboItemLightSerialization;
    private ComboItemWrapper          comboItemFullSerialization;
    private ComboItemWrapper          comboItemCompressedSerialization;
    
    private static final int          comboHeight = 23;
    private static final Logger _logger = Logger.getLogger("com.mileren.ui.spacebrowser");

    /**
     * Kept only for callers: setAdminPass stores it and getAdminPass returns it as given.
     */
    private String adminPass;
	/**
	 * The SpaceConfig last passed to updateSettings. getConfig copies its query processor settings
	 * unchanged, so updateSettings must run before getConfig.
	 */
	private SpaceConfig curSpaceConfig;
    
    //=======================================================
    // JRadioButtons Mapping
    //=======================================================
    private class ButtonGroupMapping extends ButtonGroup
    {
        /**
         * One table holds both directions, key to ButtonModel and ButtonModel to key. Keys are
         * strings and the reverse keys are model objects, so the two kinds of entry do not meet.
         */
        private Hashtable componentsMap = new Hashtable();
        
        /**
         * Adds the button to the group and records both mappings. A second button added under the
         * same key replaces the key-to-model entry, while the earlier model still maps back to
         * that key.
         */
        public void add(String key, AbstractButton radioBtn)
        {
            add(radioBtn);
            
            componentsMap.put(key, radioBtn.getModel());
            componentsMap.put(radioBtn.getModel(), key);
        }
        
        /**
         * Looks up the model for the key and selects it, which clears the other button of the
         * group.
         */
        public void setSelection(String key)
        {
            this.setSelected((ButtonModel)componentsMap.get(key), true);
        }
        
        /**
         * Reverse lookup from the selected model to its key. A button must be selected, because
         * Hashtable.get throws NullPointerException for a null key.
         */
        public String getSelectedContent()
        {
            return (String)componentsMap.get(getSelection());
        }
    }
   
    //=======================================================
    // CustomComboBoxEditor
    //=======================================================
    private class CustomComboBoxEditor extends BasicComboBoxEditor
    {
        /**
         * A RuntimeException from the first super.setItem leads to exactly one more attempt with
         * the same object. If the second attempt also fails, the exception propagates to the
         * caller.
         */
        public void setItem(Object obj)
        {
            try
            {
                super.setItem(obj);
            }
            catch(RuntimeException ex)
            {
                super.setItem(obj);
            }
        }
    }


    /**
     * The order of steps matters. jbInit builds the widgets, the serialization items and the page
     * pool combo. init then attaches listeners and button groups, and setFirstEnableComponentsMode
     * selects those items and sets enabled states. An exception in any step is printed, and the
     * steps after it are skipped.
     */
    public SpaceConfigAdvancedPanel(SpaceConfigPanel owner, SpaceBrowser spaceBrowser, boolean isCreateMode)
    {
        m_owner        = owner;
        m_spaceBrowser = spaceBrowser;
        m_isCreateMode = isCreateMode;
        
        // create filter editor
        try
        {
            // If the dialog cannot be built, the exception is printed and m_filterDialog stays
            // null. cleanup, setUserDefinedRoles and the filter step of updateSettings test it for
            // null first.
            m_filterDialog = new SortFiltersDialog(this);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        
        try
        {
            jbInit();
            init();
            
            setFirstEnableComponentsMode();
            createUIMapping();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Receives events only from the two protocol radio buttons. The multiplex option is hidden for
     * RMI and shown for NIO, which matches how getConfig ignores it under RMI.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object evtSource = e.getSource();
        
        if (evtSource == rbutSpaceProtocolRMI)
        {
            chboxMultiplexConnection.setVisible(false);
        }
        else if (evtSource == rbutSpaceProtocolNIO)
        {
            chboxMultiplexConnection.setVisible(true);
        }
    }

    
    private void createUIMapping()
    {
    }
    
    
    private void init() throws Exception
    {
        // String.valueOf(0) gives "0", the same text getConfig stores for LRU and updateSettings
        // parses back to 0.
        butGroupCachePolicy.add(String.valueOf(0), rbutCachePolicyLRU);
        butGroupCachePolicy.add(String.valueOf(1), rbutCachePolicyAllCache);

        butGroupSpaceProtocol.add(String.valueOf("RMI"), rbutSpaceProtocolRMI);
        butGroupSpaceProtocol.add(String.valueOf("NIO"), rbutSpaceProtocolNIO);
        // The panel itself handles protocol changes in actionPerformed.
        rbutSpaceProtocolRMI.addActionListener(this);
        rbutSpaceProtocolNIO.addActionListener(this);
        
        //--------------------------------------
        butEditSpaceFilters.setMnemonic(KeyEvent.VK_E);
        
        // Opens the shared filter dialog. getConfig reads its filter information later whether or
        // not the Space Filters box is selected.
        butEditSpaceFilters.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    m_filterDialog.showDialog();
                }
            });
        
        // Keeps the Edit button usable only while the Space Filters check box is selected.
        chboxSpaceFilters.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    butEditSpaceFilters.setEnabled(chboxSpaceFilters.isSelected());
                }
            });
        //--------------------------------------
        
        chboxMemoryUsageEnable.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // The check box sits inside panMemoryUsage, so switching the whole panel
                        // off would disable it too. Enabling it again on the next line lets the
                        // user turn memory control back on.
                        JSpaceUtilities.setAWTComponentsStatus(panMemoryUsage, chboxMemoryUsageEnable.isSelected());
                        chboxMemoryUsageEnable.setEnabled(true);
                    }
                });

        //--------------------------------------
        butEditClusterConfigURL.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Reads the editor text rather than the selected item, so text typed by the
                    // user counts. The cast expects the editor to hold a String.
                    String fileName = ((String)cmboxClusterConfigURL.getEditor().getItem()).trim();
                    
                    // An empty name, "none", or a name not ending in .xml opens a file chooser;
                    // any other name is shown in a viewer. For example, "cluster.xml" is viewed,
                    // while "cluster.txt" brings up the chooser.
                    if (fileName.length() == 0 || fileName.equals("none") || !fileName.endsWith(".xml")) 
                    {
                        File file = m_spaceBrowser.chooseFile(); 
                        if (file != null)
                        {
                            cmboxClusterConfigURL.getEditor().setItem(file.getPath().replace('\\','/'));
                        }
                    }
                    else 
                    {
                        try {
                            new ViewFileDialog(m_spaceBrowser, fileName).show();
                        }
                        catch(Exception ex)
                        {
                            // A failure to open the file is logged at FINE with the stack trace
                            // and shown in an error dialog; the combo text stays as typed.
                            if (_logger.isLoggable(Level.FINE))
                                _logger.log(Level.FINE, ex.toString(), ex);
                            
                            JOptionPane.showConfirmDialog(m_spaceBrowser,
                                                      ex.getClass().getName() + " " + ex.getMessage(),
                                                      "Can't read the file",
                                                      JOptionPane.DEFAULT_OPTION,
                                                      JOptionPane.ERROR_MESSAGE,
                                                      m_spaceBrowser.EXCEPTION_ICON);
                        }
                    }
                }
            });
        //--------------------------------------


       
        //--------------------------------------
        rbutCachePolicyLRU.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Choosing LRU makes the cache size, low watermark and eviction batch size
                    // fields editable.
                    setMemoryManagementCompEnabled(true);
                }
            });

        //--------------------------------------
        rbutCachePolicyAllCache.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Choosing all in cache makes those three fields read-only. Their text stays,
                    // and getConfig still reads it.
                    setMemoryManagementCompEnabled(false);
                }
            });
        
        
        // The combos take the text field font, so the fields and combos on the tabs look alike.
        Font font = txtfSAInitConnections.getFont();
        cmboxSAClass.setFont(font);
        cmboxSAUrl.setFont(font);
        cmboxClusterConfigURL.setFont(font);
        
        // Only the two storage adapter combos get the retrying editor; the cluster URL combo keeps
        // the default editor.
        cmboxSAClass.setEditor(new CustomComboBoxEditor());
        cmboxSAUrl.setEditor(new CustomComboBoxEditor());
        
        //--------------------------------------
        chboxUserPermis.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The new state is read first so that a failed admin authentication can
                    // restore the previous state by inverting it.
                    boolean selected = chboxUserPermis.isSelected();
                    
                    // verify admin authentication
                    if (m_filterDialog.adminAuthentication() == false)
                    {
                        chboxUserPermis.setSelected(!selected);
                        return;
                    }
                    
                    // After authentication succeeds, the Edit button and the dialog's default
                    // security filter follow the check box.
                    butEditUserPermis.setEnabled(selected);
                    m_filterDialog.setDefaultSecurFilterEnabled(selected);
                }
            });

        //--------------------------------------
        butEditUserPermis.setMnemonic(KeyEvent.VK_E);
        
        butEditUserPermis.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // check owner node and not dialog
                    DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)m_spaceBrowser.getSelectedTreeNode();
                    
                    // Acts only when the selected tree node holds a space proxy wrapper. No
                    // selection, or any other kind of node, is ignored.
                    if (treeNode == null || (!(treeNode.getUserObject() instanceof JSpaceProxyWrapper)))
                    {
                        return;
                    }
                    
                    // set selected space node
                    m_spaceBrowser.setSelectedTreeNode((DefaultMutableTreeNode)treeNode.getLastChild(), true, false);
                }
            });

        //--------------------------------------
        chboxSSLEncryption.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The SSL options group is enabled or disabled as a whole to follow the SSL
                    // check box.
                    JSpaceUtilities.setAWTComponentsStatus(panSSLOptions, chboxSSLEncryption.isSelected());
                }
            });
        //--------------------------------------

        
        txtfConnectionRetries.setToolTipText("Maximum number of times the proxy may retry connecting to the space.");
        // These tooltips are text only; no behaviour depends on them.
        txtfNotifyRetries.setToolTipText("Maximum number of times the space may try reconnecting to the proxy.");
        txtfExpTimeInterval.setToolTipText("Specifies how often the server deletes Entries " +
                                           "whose lease has expired, in milliseconds.");
        chboxSpaceFilters.setToolTipText("Filters are hooks inside the MileRen engine that enable integration with " +
                                         "external systems and/or implementation of user-defined logic inside the space.");
        txtfNumOfImplicitIndexes.setToolTipText("It specifies the maximum number of indexes that will be created automatically.");
        txtfMinThreads.setToolTipText("This is the number of threads initialized when the server is loaded.");
        txtfMaxThreads.setToolTipText("Maximum number of threads the MileRen engine may run per space.");
        cmboxSAClass.setToolTipText("JDBC interface with the database");
        cmboxSAUrl.setToolTipText("Define database properties");
        txtfSAInitConnections.setToolTipText("The number of database connections the Storage Adapter opens when it loads.");
        txtfSAMaxConnections.setToolTipText("The maximum number of connections the Storage Adapter may open to the database.");
        txtfCacheSize.setToolTipText("The maximum number of Entries that will be cached for speedy reuse.");
        rbutCachePolicyLRU.setToolTipText("Cache manager should operate on a least recently used basis.");
        rbutCachePolicyAllCache.setToolTipText("Cache manager should store all the space\ufffds information in memory.");
        cmboxClusterConfigURL.setToolTipText("Specifies the path to the XML configuration file of the cluster to which this space belongs to.");
        txtfWriteOnlyBlockPercentage.setToolTipText("Specifies a lower threshold for blocking write-type operations. Above this level only read/take operations are allowed.");
        txtfWriteOnlyCheckPercentage.setToolTipText("Specifies an upper threshold for checking only write-type operations. Above this level all operations are checked.");
        txtfMemUsageRetryCount.setToolTipText("Number of retries to lower the memory level below the low watermark percentage");
    }

    /**
     * Uses setEditable rather than setEnabled, so the fields stay enabled. Their text is still
     * read by getConfig and by the memory usage check even when they are read-only.
     */
    public void setMemoryManagementCompEnabled(boolean enabled)
    {
        txtfCacheSize.setEditable(enabled);
        txtfLowWatermarkPercentage.setEditable(enabled);
        txtfEvictionBatchSize.setEditable(enabled);
    }

    /**
     * Shortcut that takes the space name from the owner panel.
     */
    public SpaceConfig getConfig() throws SpaceConfigException
    {
        return getConfig(null);
    }
    
    
    /**
     * Builds a new SpaceConfig from the widgets. A blank numeric field skips its setter, leaving
     * whatever the SpaceConfig constructor set. A validation failure throws SpaceConfigException
     * with a message meant for the user, so a failed call returns nothing. curSpaceConfig must
     * already be set by updateSettings, because it supplies the query processor values.
     */
    public SpaceConfig getConfig(String spaceName) throws SpaceConfigException
    {
        if (spaceName == null)
        {
            // A null name means the owner's space name field, trimmed.
            spaceName = m_owner.getSpaceName().trim();
        }
        
        SpaceConfig spaceConfig = new SpaceConfig(spaceName);
        
        // Only the emptiness test trims. The setter receives the raw field text, as it does for
        // the other numeric fields below.
        if (txtfConnectionRetries.getText().trim().length() != 0)
        {
            spaceConfig.setConnectionRetries(txtfConnectionRetries.getText());
        }

        if (txtfNotifyRetries.getText().trim().length() != 0)
        {
            spaceConfig.setNotifyRetries(txtfNotifyRetries.getText());
        }

        if (txtfExpTimeInterval.getText().trim().length() != 0)
        {
            spaceConfig.setExpirationTimeInterval(txtfExpTimeInterval.getText());
        }

        // Filter information is always copied from the dialog, independent of the Space Filters
        // check box.
        spaceConfig.setFiltersInfo(m_filterDialog.getFiltersInfo());
        
        // set LRMI server port
        if (txtfSpacePort.getText().trim().length() != 0)
        {
            spaceConfig.setLRMIServerPort(txtfSpacePort.getText());
        }
        
        // set LRMI client port
        if (txtfClientSocketPort.getText().trim().length() != 0)
        {
            spaceConfig.setLRMIClientPort(txtfClientSocketPort.getText());
        }
        
        // set LRMI protocol name
        if (rbutSpaceProtocolRMI.isSelected())
        {
            // RMI forces a single connection. Otherwise the name is set only when NIO is selected,
            // and multiplexing follows the check box. With neither button selected, the protocol
            // name keeps the SpaceConfig default.
            spaceConfig.setLRMIProtocolName("RMI");
            
            // set use only 1 connection
            spaceConfig.setLRMIMultiplexConnection(false);
        }
        else 
        {
            if (rbutSpaceProtocolNIO.isSelected())
                spaceConfig.setLRMIProtocolName("NIO");
            
            // set multiplex connection
            spaceConfig.setLRMIMultiplexConnection(chboxMultiplexConnection.isSelected());
        }
        

        if (txtfMinThreads.getText().trim().length() != 0)
        {
            spaceConfig.setEngineMinThreads(txtfMinThreads.getText());
        }

        if (txtfMaxThreads.getText().trim().length() != 0)
        {
            spaceConfig.setEngineMaxThreads(txtfMaxThreads.getText());
        }

        if (txtfNumOfImplicitIndexes.getText().trim().length() != 0)
        {
            spaceConfig.setNumberImplicitIndexes(txtfNumOfImplicitIndexes.getText());
        }
        
        // The selected item must be a ComboItemWrapper. Its value is the number given in
        // initSerializationCombo, 0 to 3.
        spaceConfig.setSerializationType(((ComboItemWrapper)cmboxSerialType.getSelectedItem()).getValue());

        // Query processor settings have no widgets on this panel. They are carried over unchanged
        // from the configuration last loaded by updateSettings.
        spaceConfig.setQPAutoCommit(curSpaceConfig.isQPAutoCommit());
        spaceConfig.setQPInitJMX(curSpaceConfig.isQPInitJMX());
        spaceConfig.setQpMaxJDBCClientConnections(curSpaceConfig.getQpMaxJDBCClientConnections());
        spaceConfig.setQpMinJDBCClientConnections(curSpaceConfig.getQpMinJDBCClientConnections());
        spaceConfig.setQPParserCaseSensetivity(curSpaceConfig.isQPParserCaseSensetivity());
        spaceConfig.setQpPort(curSpaceConfig.getQpPort());
        spaceConfig.setQpSpaceReadLeaseTime(curSpaceConfig.getQpSpaceReadLeaseTime());
        spaceConfig.setQpSpaceWriteLeaseTime(curSpaceConfig.getQpSpaceWriteLeaseTime());
        spaceConfig.setQPTraceExecTime(curSpaceConfig.isQPTraceExecTime());
        spaceConfig.setQpTransactionTimeout(curSpaceConfig.getQpTransactionTimeout());
        spaceConfig.setQpDateFormat(curSpaceConfig.getQpDateFormat());
        spaceConfig.setQpDateTimeFormat(curSpaceConfig.getQpDateTimeFormat());
        spaceConfig.setQpTimeFormat(curSpaceConfig.getQpTimeFormat());
        
        // Persistence values are gathered only when the owner's persistent box is checked;
        // otherwise the SpaceConfig keeps its defaults for them.
        if (m_owner.chboxPersistent.isSelected())
        {
            // get SA class
            String saClass = (String)cmboxSAClass.getEditor().getItem();
            
            String saUrl = (String)cmboxSAUrl.getEditor().getItem();
            
            // The class and the URL are both required. A null or blank class throws before
            // anything is stored, while a blank URL throws after the class has been set.
            if (saClass == null || saClass.trim().length() == 0)
            {
                throw new SpaceConfigException("Please define storage adapter class and url value.");
            }
            
            spaceConfig.setStorageAdapterClass(saClass);
            
            if (saUrl == null || saUrl.trim().length() == 0)
            {
                throw new SpaceConfigException("Please define storage adapter class and url value.");
            }
            
            spaceConfig.setStorageAdapterURL(saUrl);
            
            // Text that JSpaceUtilities.isEmpty treats as empty is stored as -1. Any other text
            // must parse as an int, or Integer.parseInt throws NumberFormatException, which is not
            // a SpaceConfigException.
            String checkPointPeriod = checkPointPeriodField.getText();
            if (!JSpaceUtilities.isEmpty(checkPointPeriod, true))
            {
                spaceConfig.setCheckPointPeriod(Integer.parseInt(checkPointPeriod));
            } else
            {
                spaceConfig.setCheckPointPeriod(-1);
            }
            String numberSyncObjects = numberSyncObjectsField.getText();
            if (!JSpaceUtilities.isEmpty(numberSyncObjects, true))
            {
                spaceConfig.setNumberSyncObjects(Integer.parseInt(numberSyncObjects));
            } else
            {
                spaceConfig.setNumberSyncObjects(-1);
            }
            // The selected wrapper supplies the size in bytes; for example the 32 KB entry gives
            // 32 * 1024 = 32768.
            PoolSizeWrapper selectedItem = ((PoolSizeWrapper)pagePoolSizeComboBox.getSelectedItem());
            spaceConfig.setPagePoolSize(selectedItem.getPoolSize());
            spaceConfig.setDbName(dbNameField.getText());
            // The password is copied out of the field's char array into a String for the
            // SpaceConfig.
            spaceConfig.setDbPassword(new String(dbUserPasswordField.getPassword()));
            spaceConfig.setDbUserName(dbUserNameField.getText());
            spaceConfig.setAdapterType(adapterTypeField.getText());
            spaceConfig.setSyncOnCommit(syncOnCommitCB.isSelected());
            if (txtfSAInitConnections.getText().trim().length() != 0)
            {
                spaceConfig.setInitSAConnections(txtfSAInitConnections.getText());
            }

            if (txtfSAMaxConnections.getText().trim().length() != 0)
            {
                spaceConfig.setMaxSAConnections(txtfSAMaxConnections.getText());
            }

            // Reset on failure is written from the check box whether it is selected or not.
            spaceConfig.setResetOnFailure(chboxSAResetOnFailure.isSelected());
            
        }

        // sets cluster settings
        if (m_owner.chboxClustered.isSelected())
        {
            spaceConfig.setClustered(true);
            
            // A cluster file is required: blank text or "none" throws. Unlike the cluster Edit
            // button, no .xml suffix is demanded here.
            String fileName = ((String)cmboxClusterConfigURL.getEditor().getItem()).trim();
            
            if (fileName.length() == 0 || fileName.equals("none"))
            {
                throw new SpaceConfigException("Please define cluster configuration file name.");
            }
            
            spaceConfig.setClusterConfigURL(fileName);
        }
        
        // The SSL flag is stored as the text "true" or "false".
        spaceConfig.setSSLEnabled(String.valueOf(chboxSSLEncryption.isSelected()));
        
        
        // The stub handler (for SSL only), keystore and truststore are written only when non-blank, so a
        // cleared field keeps the SpaceConfig default rather than storing an empty string.
        if (chboxSSLEncryption.isSelected() && txtfSSLStubHandler.getText().trim().length() > 0)
        {
            spaceConfig.setStubHandler(txtfSSLStubHandler.getText());
        }
        
        if (txtfSSLKeyStore.getText().trim().length() > 0)
        {
            spaceConfig.setSSLKeyStore(txtfSSLKeyStore.getText());
        }
        
        if (txtfSSLTrustStore.getText().trim().length() > 0)
        {
            spaceConfig.setSSLTrustStore(txtfSSLTrustStore.getText());
        }
        
        if (chboxSSLEncryption.isSelected())
        {
            // Both passwords are trimmed before they are compared, and a blank or differing pair
            // throws. For example, "abc" and " abc " match, and "abc" is stored.
            String sslPassword = String.valueOf(txtfSSLPassword.getPassword()).trim();
            String sslPasswordConfirm = String.valueOf(txtfSSLPassConfirm.getPassword()).trim();
            
            if (sslPassword.length() <= 0 || sslPasswordConfirm.length() <= 0 || sslPassword.equals(sslPasswordConfirm)== false)
            {
                throw new SpaceConfigException("The password you typed do not match. "+ 
                                               "Type the new password in both text boxes.");
            }
            
            spaceConfig.setSSLPassword(sslPassword);
        }

        if (txtfCacheSize.getText().trim().length() != 0)
        {
            spaceConfig.setCacheManagerSize(txtfCacheSize.getText());
        }
        
        // The cache policy text is "1" for all in cache and "0" for LRU; with neither button
        // selected, nothing is written.
        if (rbutCachePolicyAllCache.isSelected())
        {
            spaceConfig.setCachePolicy(String.valueOf(1));
        }
        else if (rbutCachePolicyLRU.isSelected())
        {
            spaceConfig.setCachePolicy(String.valueOf(0));
        }
        
        // The enable flag is always written as "true" or "false", but the ratios are checked and
        // written only when it is true.
        boolean        memUsageEnabled = chboxMemoryUsageEnable.isSelected();
        spaceConfig.setEngineMemoryUsageEnabled(String.valueOf(memUsageEnabled));
        
        if (memUsageEnabled)
        {
            verifyMemoryUsageSettings(spaceConfig,
                                      txtfHighWatermarkPercentage.getValueFloat(),
                                      txtfLowWatermarkPercentage.getValueFloat(),
                                      txtfWriteOnlyBlockPercentage.getValueFloat(),
                                      txtfWriteOnlyCheckPercentage.getValueFloat(),
                                      txtfEvictionBatchSize.getValueInt(),
                                      txtfMemUsageRetryCount.getValueInt());
        }
        
        // The distributed cache name and properties come from the sub panel regardless of the
        // cluster state.
        JSpaceAttributes cacheConfig = this.panDistCache.getConfig();
        spaceConfig.setDCacheConfigName(cacheConfig.getDCacheConfigName());
        spaceConfig.setDCacheProperties(cacheConfig.getDCacheProperties());
        
        // JMS values are trimmed and stored even when empty, so a blank field stores an empty
        // string.
        String port =           this.txtfJmsRMIPort.getText().trim();
        String topics =         this.txtfJmsTopicNames.getText().trim();
        String queues =         this.txtfJmsQueueNames.getText().trim();
        
        spaceConfig.setJMSRmiPort(port);
        spaceConfig.setJMSTopicNames(topics);
        spaceConfig.setJMSQueueNames(queues);    
            
        // Extended indexing is all or nothing: "*" when selected, otherwise an empty class list.
        String indexList = "";
        boolean all = chboxExtendedIndexing.isSelected();
        if (all)
            indexList = "*";
            
        spaceConfig.setEngineExtendedMatchClasses(indexList);
        
        return spaceConfig;
    }
    
    /**
     * Enforces 0 < high <= 100 and 0 <= low <= check <= block <= high, writing each ratio as text
     * right after its own checks pass. For example, high 90, block 85, check 80 and low 70 pass,
     * while block 95 with high 90 throws. Ratios written before a failing check stay on
     * spaceConfig. When the method returns, it returns true.
     */
    private boolean verifyMemoryUsageSettings(JSpaceAttributes spaceConfig,
                               float highWatermarkPercentage,
                               float lowWatermarkPercentage,
                               float writeOnlyBlockPercentage,
                               float writeOnlyCheckPercentage,
                               int evictionBatchSize, 
                               int retryCount) throws SpaceConfigException
    {
        if (highWatermarkPercentage <= 0)
        {
            throw new SpaceConfigException("Wrong High Watermark Percentage value.");
        }
        if (highWatermarkPercentage > 100)
        {
            throw new SpaceConfigException("The High Watermark Percentage must be less or equals to 100.");
        }
        
        spaceConfig.setEngineMemoryUsageHighPercentageRatio(String.valueOf(highWatermarkPercentage));
        
        // The block ratio is bounded below by the check ratio and above by the high watermark.
        if (writeOnlyBlockPercentage < writeOnlyCheckPercentage)
        {
            throw new SpaceConfigException("Wrong Write Only Block Percentage value.");
        }
        if (writeOnlyBlockPercentage > highWatermarkPercentage)
            throw new SpaceConfigException("Define <Write Only Block Percentage> less or equals than <High Watermark>");
        spaceConfig.setEngineMemoryUsageWriteOnlyBlockPercentageRatio(String.valueOf(writeOnlyBlockPercentage));
        
        // The check ratio must sit between the low watermark and the block ratio.
        if (writeOnlyCheckPercentage < lowWatermarkPercentage)
        {
            throw new SpaceConfigException("Wrong Write Only Check Percentage value.");
        }
        if (writeOnlyCheckPercentage > writeOnlyBlockPercentage)
            throw new SpaceConfigException("Define <Write Only Check Percentage> less or equals than <Write Only Block Percentage>");
        spaceConfig.setEngineMemoryWriteOnlyCheckPercentageRatio(String.valueOf(writeOnlyCheckPercentage));
        
        // The low watermark must be non-negative and at most the check ratio.
        if (lowWatermarkPercentage < 0)
        {
            throw new SpaceConfigException("Wrong Low Watermark Percentage value.");
        }
        
        if (lowWatermarkPercentage > writeOnlyCheckPercentage)
        {
            throw new SpaceConfigException("Define <Low Watermark Percentage> less or equals than <Write Only Check Percentage>");
        }
        
        spaceConfig.setEngineMemoryUsageLowPercentageRatio(String.valueOf(lowWatermarkPercentage));
        // The batch size must be positive and the retry count at least 1; a field left at 0 fails
        // either check.
        if (evictionBatchSize <= 0)
            throw new SpaceConfigException("Wrong Eviction Batch Size value.");
        spaceConfig.setEngineMemoryUsageEvictionBatchSize(String.valueOf(evictionBatchSize));
        if (retryCount < 1)
            throw new SpaceConfigException("Wrong Retry Count value.");
        spaceConfig.setEngineMemoryUsageRetryCount(String.valueOf(retryCount));

        return true;
    }

    /**
     * Clears the widgets through JSpaceUtilities.cleanAWTContainer, then reapplies the default
     * states from setFirstEnableComponentsMode. It then resets the filter dialog to the roles from
     * setGenericPrincipal, with the default security filter off.
     */
    public void cleanup()
    {
        JSpaceUtilities.cleanAWTContainer(this);
        
        setFirstEnableComponentsMode();
        
        if (m_filterDialog != null)
        {
            m_filterDialog.setDefaultFilterConfig(m_defaultFilterUserInfo);
            m_filterDialog.setDefaultSecurFilterEnabled(false);
        }
    }

    /**
     * Index 2 is the Persistence tab. Disabling it while it is showing moves the view to General,
     * so a disabled tab is not left selected.
     */
    public void setPersistenceTabEnabled(boolean enabled, boolean selectTabbedPanel)
    {
        this.tabbedPanel.setEnabledAt(2, enabled);
        
        if (enabled && selectTabbedPanel)
        {
            this.tabbedPanel.setSelectedIndex(2);
        }
        else if (!enabled && this.tabbedPanel.getSelectedIndex()==2)
        {
            this.tabbedPanel.setSelectedIndex(0);
        }
    }

    /**
     * Index 3 is Cluster and index 6 is Master-Local Cache, and the two are kept opposite.
     * Enabling Cluster disables the cache tab, and disabling Cluster enables it.
     */
    public void setClusterTabEnabled(boolean enabled, boolean selectTabbedPanel)
    {
        this.tabbedPanel.setEnabledAt(3, enabled);
        // set Dcache disabled
        this.tabbedPanel.setEnabledAt(6, !enabled);
        
        if (enabled && selectTabbedPanel)
        {
            this.tabbedPanel.setSelectedIndex(3);
        }
        else if (!enabled && this.tabbedPanel.getSelectedIndex()==3)
        {
            this.tabbedPanel.setSelectedIndex(0);
        }
    }

    /**
     * Index 6 is the Master-Local Cache tab. Unlike setClusterTabEnabled, this method touches no
     * other tab.
     */
    public void setDCacheTabEnabled(boolean enabled, boolean selectTabbedPanel)
    {
        this.tabbedPanel.setEnabledAt(6, enabled);
        
        if (enabled && selectTabbedPanel)
        {
            this.tabbedPanel.setSelectedIndex(6);
        }
        else if (!enabled && this.tabbedPanel.getSelectedIndex()==6)
        {
            this.tabbedPanel.setSelectedIndex(0);
        }
    }

    /**
     * Only stores the roles; they reach the filter dialog in cleanup.
     */
    public void setGenericPrincipal(GenericPrincipal [] roles)
    {
        m_defaultFilterUserInfo = roles;
    }
    
    /**
     * Forwarded to the filter dialog when it exists, and ignored otherwise.
     */
    public void setUserDefinedRoles(UserDefinedRole [] userRoles)
    {
        if (m_filterDialog != null)
        {
            m_filterDialog.setUserDefinedRoles(userRoles);            
        }
    }
    
    public SortFiltersDialog getFiltersDialog()
    {
        return m_filterDialog;
    }
    
    /**
     * Delegates to the owner panel.
     */
    public IJSpace getSpaceProxy()
    {
        return m_owner.getSpaceProxy();
    }
    
    /**
     * Default state used at construction and by cleanup: full serialization, LRU, NIO, memory
     * control off with its check box still clickable, and the persistence and cluster tabs
     * disabled. It must run after jbInit and init. It selects serialization items created in
     * jbInit, and it relies on the button groups from init so that selecting LRU and NIO clears
     * the other buttons.
     */
    private void setFirstEnableComponentsMode()
    {
        cmboxSerialType.setSelectedItem(comboItemFullSerialization);
        
        rbutCachePolicyLRU.setSelected(true);
        rbutSpaceProtocolNIO.setSelected(true);
        
        butEditSpaceFilters.setEnabled(chboxSpaceFilters.isSelected());

        //------------------------------------------
        // disable memory usage components
        JSpaceUtilities.setAWTComponentsStatus(panMemoryUsage, false);
        chboxMemoryUsageEnable.setEnabled(true);

        // The storage adapter combos are usable only in create mode.
        cmboxSAClass.setEnabled(m_isCreateMode);
        cmboxSAUrl.setEnabled(m_isCreateMode);
        
        setMemoryManagementCompEnabled(rbutCachePolicyLRU.isSelected());
        
        
        butEditUserPermis.setEnabled(chboxUserPermis.isSelected());
        
        JSpaceUtilities.setAWTComponentsStatus(panSSLOptions, chboxSSLEncryption.isSelected());
        // Disabling Cluster here also enables the Master-Local Cache tab, through
        // setClusterTabEnabled.
        setPersistenceTabEnabled(false, false);
        setClusterTabEnabled(false, false);
        
        // User permissions can be changed only when editing an existing space, not in create mode.
        chboxUserPermis.setEnabled(!m_isCreateMode);
    }

        
    /**
     * Replaces both models and preselects the first element of each non-empty model; an empty
     * model gets no selection from this method.
     */
    public void setModelForSAComboxBoxes(ComboBoxModel classesModel, ComboBoxModel urlModel)
    {
        cmboxSAClass.setModel(classesModel);
        cmboxSAUrl.setModel(urlModel);
        
        if (classesModel.getSize() > 0)
        {
            cmboxSAClass.setSelectedItem(classesModel.getElementAt(0));
        }
        
        if (urlModel.getSize() > 0)
        {
            cmboxSAUrl.setSelectedItem(urlModel.getElementAt(0));
        }
    }

    /**
     * Has no effect in create mode, where setFirstEnableComponentsMode has already disabled the
     * check box.
     */
    public void setUserPermissionEnabled(boolean enabled)
    {
        if (m_isCreateMode)
        {
            return;
        }
        
        chboxUserPermis.setSelected(enabled);
        butEditUserPermis.setEnabled(enabled);
    }

    public void setAdminPass(String adminPass)
    {
        this.adminPass = adminPass;
    }
    
    public String getAdminPass()
    {
        return adminPass;
    }

    /**
     * Copies the cluster file text into the standard panel's combo and lets the owner update the
     * cluster combo model. In create mode, the storage adapter combos go through the owner's
     * update as well.
     */
    public void copySettingsTo(SpaceConfigStandardPanel standardPanel)
    {
        if (m_isCreateMode)
        {
            m_owner.updateComboBoxModel(cmboxSAClass);
            m_owner.updateComboBoxModel(cmboxSAUrl);
        }
        
        standardPanel.cmboxClusterConfigURL.getEditor().setItem(cmboxClusterConfigURL.getEditor().getItem());
        m_owner.updateComboBoxModel(cmboxClusterConfigURL);
    }
    
    /**
     * Passes the container name to the filter dialog, which must exist when this is called.
     */
    public void setCurContainerName(String curContainerName)
    {
        m_filterDialog.setCurContainerName(curContainerName);
    }
        
    /**
     * Fills every tab from spaceConfig and keeps it for getConfig. A true checkDurabilityTab keeps
     * the Persistence tab disabled even for a persistent space. Tab calls run in a fixed order:
     * the cluster call also flips the Master-Local Cache tab, and setDCacheTabEnabled later sets
     * that tab again from the same clustered flag.
     */
    public void updateSettings(SpaceConfig spaceConfig, boolean checkDurabilityTab)
    {
    	this.curSpaceConfig = spaceConfig;
    	
        // Numbers are shown as text through String.valueOf, so getConfig can pass the field text
        // straight back to the setters.
        txtfConnectionRetries.setText(String.valueOf(spaceConfig.getConnectionRetries()));
        txtfNotifyRetries.setText(String.valueOf(spaceConfig.getNotifyRetries()));
        txtfExpTimeInterval.setText(String.valueOf(spaceConfig.getExpirationTimeInterval()));
        // set LRMI Server Port
        this.txtfSpacePort.setText(String.valueOf(spaceConfig.getLRMIServerPort()));
        // set LRMI Client Port
        this.txtfClientSocketPort.setText(String.valueOf(spaceConfig.getLRMIClientPort()));
        
        // set LRMI protocol name
        String protocolName = spaceConfig.getLRMIProtocolName();
        // Only "RMI" and "NIO" are recognised; any other name leaves the radio buttons and the
        // multiplex box as they were. The multiplex value is loaded only for NIO.
        if (protocolName.equals("RMI"))
        {
            rbutSpaceProtocolRMI.setSelected(true);
            chboxMultiplexConnection.setVisible(false);
        } else if (protocolName.equals("NIO"))
        {
            rbutSpaceProtocolNIO.setSelected(true);
            chboxMultiplexConnection.setVisible(true);
            chboxMultiplexConnection.setSelected(spaceConfig.isLRMIMultiplexConnection());
        }

        boolean hasFilters = false;

        // Filter information, when present, is handed to the dialog. The check box and the Edit
        // button then follow hasFilters.
        if (spaceConfig.getFiltersInfo() != null && spaceConfig.getFiltersInfo().length > 0)
        {
            hasFilters = spaceConfig.getFiltersInfo().length > 1;

            if (m_filterDialog != null)
            {
                m_filterDialog.addFiltersInfo(spaceConfig.getFiltersInfo());
            }
        }

        chboxSpaceFilters.setSelected(hasFilters);
        butEditSpaceFilters.setEnabled(hasFilters);

        // Stored types 0 to 3 select the matching combo item. Any other value falls back to full
        // serialization; for example, 7 shows Full Serialization.
        switch(spaceConfig.getSerializationType())
        {
        case 0:
            cmboxSerialType.setSelectedItem(comboItemNativeSerialization); 
            break;
        case 1:
            cmboxSerialType.setSelectedItem(comboItemLightSerialization); 
            break;
        case 2:
            cmboxSerialType.setSelectedItem(comboItemFullSerialization); 
            break;
        case 3:
            cmboxSerialType.setSelectedItem(comboItemCompressedSerialization); 
            break;
        default:
            cmboxSerialType.setSelectedItem(comboItemFullSerialization); 
        }

        // Thread counts and the index count are loaded as text; getConfig writes them back only
        // when they are not blank.
        txtfMinThreads.setText(String.valueOf(spaceConfig.getEngineMinThreads()));
        txtfMaxThreads.setText(String.valueOf(spaceConfig.getEngineMaxThreads()));
        txtfNumOfImplicitIndexes.setText(String.valueOf(spaceConfig.getNumberImplicitIndexes()));
       
        // The Persistence tab is enabled only for a persistent space with checkDurabilityTab
        // false. For example, a persistent space with checkDurabilityTab true gives false.
        boolean enable = spaceConfig.isPersistent() ? !checkDurabilityTab : false;
        setPersistenceTabEnabled(enable,false);
        
        // Fills the database and page pool fields whether or not the space is persistent.
        initPersistenceSettings(spaceConfig);
       
        //-----------------------------------------------------
        // set storage adapter values into proper component
        Object saClass = null;

        // The storage adapter class comes from the stored value if there is one. Otherwise it is
        // the combo's current selection when the model has items, and empty text when it has none.
        if (spaceConfig.getStorageAdapterClass() != null)
        {
            saClass = spaceConfig.getStorageAdapterClass();
        }
        else 
        {
            if (cmboxSAClass.getModel().getSize() > 0)
            {
                saClass = cmboxSAClass.getSelectedItem();
            }
            else 
            {
                saClass = "";
            }
        }
        
        cmboxSAClass.getEditor().setItem(saClass);
        
        Object saUrl = null;
        
        if (spaceConfig.getStorageAdapterURL() != null)
        {
            saUrl = spaceConfig.getStorageAdapterURL();
        }
        else 
        {
            if (cmboxSAUrl.getModel().getSize() > 0)
            {
                saUrl = cmboxSAUrl.getSelectedItem();            
            }
            else 
            {
                saUrl = "";
            }
        }

        cmboxSAUrl.getEditor().setItem(saUrl);

        // A missing URL is added to the model so that setSelectedItem below can find it. The cast
        // requires the model to be a DefaultComboBoxModel.
        if (((DefaultComboBoxModel)cmboxSAUrl.getModel()).getIndexOf(saUrl) < 0)
        {
            cmboxSAUrl.addItem(saUrl);
        }
        
        cmboxSAUrl.setSelectedItem(saUrl);

        //-----------------------------------------------------
        
        
        txtfSAInitConnections.setText(String.valueOf(spaceConfig.getInitSAConnections()));
        txtfSAMaxConnections.setText(String.valueOf(spaceConfig.getMaxSAConnections()));
        chboxSAResetOnFailure.setSelected(new Boolean(spaceConfig.isResetOnFailure()).booleanValue());
        // The cluster file is set in the editor text only; the combo model is not changed.
        cmboxClusterConfigURL.getEditor().setItem(spaceConfig.getClusterConfigURL());
        //--------------------------------------
        // set cluster tab enabled
        setClusterTabEnabled(new Boolean(spaceConfig.isClustered()), false);
        //--------------------------------------
        boolean securFilterEnabled = m_filterDialog.isDefaultSecurFilterEnabled();
        // The user permission box follows the dialog's own security filter state, not the
        // SpaceConfig.
        chboxUserPermis.setSelected(securFilterEnabled);
        //--------------------------------------
        boolean sslEnabled = new Boolean(spaceConfig.isSSLEnabled()).booleanValue();
        chboxSSLEncryption.setSelected(sslEnabled);
        
        // With SSL off, the stub handler field shows the default class name from Constants instead
        // of the stored value.
        if (sslEnabled)
        {
            txtfSSLStubHandler.setText(spaceConfig.getStubHandler());
        }
        else 
        {
            txtfSSLStubHandler.setText(Constants.SSLStubHandler.SSL_STUB_HANDLER_CLASS_DEFAULT);
        }

        // The keystore, truststore and password are loaded whatever the SSL state, so their text
        // is kept if SSL is switched on later.
        txtfSSLKeyStore.setText(spaceConfig.getSSLKeyStore());
        txtfSSLTrustStore.setText(spaceConfig.getSSLTrustStore());
        String sslPassword = spaceConfig.getSSLPassword();
        // Both password fields get the same stored value, so a stored password passes getConfig's
        // match check if the user does not touch them; with none stored both stay empty.
        txtfSSLPassword.setText(sslPassword);
        txtfSSLPassConfirm.setText(sslPassword);
        
        // Runs after the permission box is set. In create mode it does nothing; in edit mode it
        // also enables or disables the Edit button.
        setUserPermissionEnabled(securFilterEnabled);
        JSpaceUtilities.setAWTComponentsStatus(panSSLOptions, sslEnabled);
        //--------------------------------------
        
        txtfCacheSize.setText(String.valueOf(spaceConfig.getCacheManagerSize()));
        
        //--------------------------------------
        // select cache policy
        int selectCachePolicy = Integer.parseInt(spaceConfig.getCachePolicy());
        // The policy text must parse as an int. A value of 1 selects all in cache and 0 selects
        // LRU, each with its field editability; other numbers change nothing.
        if (selectCachePolicy == 1 )
        {
            rbutCachePolicyAllCache.setSelected(true);
            setMemoryManagementCompEnabled(false);
        }
        else if (selectCachePolicy == 0)
        {
            rbutCachePolicyLRU.setSelected(true);
            setMemoryManagementCompEnabled(true);
        }
        
        // The ratio fields are filled even when control is off. The panel is then enabled or
        // disabled as a group, and its check box is re-enabled, as in the check box listener.
        boolean           memUsageEnabled = Boolean.valueOf(spaceConfig.isEngineMemoryUsageEnabled()).booleanValue();
        chboxMemoryUsageEnable.setSelected(memUsageEnabled);

        txtfHighWatermarkPercentage.setText(String.valueOf(spaceConfig.getEngineMemoryUsageHighPercentageRatio()));
        txtfLowWatermarkPercentage.setText(String.valueOf(spaceConfig.getEngineMemoryUsageLowPercentageRatio()));
        txtfWriteOnlyBlockPercentage.setText(String.valueOf(spaceConfig.getEngineMemoryUsageWriteOnlyBlockPercentageRatio()));
        txtfWriteOnlyCheckPercentage.setText(String.valueOf(spaceConfig.getEngineMemoryWriteOnlyCheckPercentageRatio()));
        txtfEvictionBatchSize.setText(String.valueOf(spaceConfig.getEngineMemoryUsageEvictionBatchSize()));
        txtfMemUsageRetryCount.setText(String.valueOf(spaceConfig.getEngineMemoryUsageRetryCount()));
        
        JSpaceUtilities.setAWTComponentsStatus(panMemoryUsage, memUsageEnabled);
        chboxMemoryUsageEnable.setEnabled(true);
        
        // The distributed cache panel gets this configuration when it carries properties, and the
        // owner's default configuration otherwise.
        if (spaceConfig.getDCacheProperties() != null)
        {
            this.panDistCache.setConfig(spaceConfig);
        }
        else
        {
            this.panDistCache.setConfig( this.m_owner.m_defaultSpaceConfig);
        }
        
        // The cache tab is usable only for a space that is not clustered.
        this.setDCacheTabEnabled(!spaceConfig.isClustered(), false);
        
        // jms tab settings
        String jmsRMIPortDefinitionTxt =    spaceConfig.getJMSRmiPort();
        String jmsTopicNameTxt  =           spaceConfig.getJMSTopicNames();
        String jmsQueueNameTxt  =           spaceConfig.getJMSQueueNames();
        
        this.txtfJmsRMIPort.setText(jmsRMIPortDefinitionTxt);
        this.txtfJmsTopicNames.setText(jmsTopicNameTxt);
        this.txtfJmsQueueNames.setText(jmsQueueNameTxt);
        
        String indexClassName  = spaceConfig.getEngineExtendedMatchClasses();
        // Only exactly "*" counts as extended indexing, and any other list clears the box.
        // getEngineExtendedMatchClasses must not return null here.
        chboxExtendedIndexing.setSelected(indexClassName.equals("*"));
    }

    /**
     * The page pool size is stored in bytes and divided by 1024 to pick a combo item. For example,
     * 65536 / 1024 = 64 selects the 64 KB entry, while 8192 gives 8, which has no entry and falls
     * back to 4 KB. Because of integer division, 5000 gives 4 and also shows 4 KB.
     */
    private void initPersistenceSettings(SpaceConfig spaceConfig) {
        this.numberSyncObjectsField.setText(String.valueOf(spaceConfig.getNumberSyncObjects()));
        this.checkPointPeriodField.setText(String.valueOf(spaceConfig.getCheckPointPeriod()));
        int pagePoolSizeValue = spaceConfig.getPagePoolSize()/1024;
        switch (pagePoolSizeValue)
        {
            case 4:
                pagePoolSizeComboBox.setSelectedItem(poolSizeWrapper4KB);
                break;
            case 16:
                pagePoolSizeComboBox.setSelectedItem(poolSizeWrapper16KB);
                break;
            case 32:
                pagePoolSizeComboBox.setSelectedItem(poolSizeWrapper32KB);
                break;
            case 64:
                pagePoolSizeComboBox.setSelectedItem(poolSizeWrapper64KB);
                break;
            default:
                pagePoolSizeComboBox.setSelectedItem(poolSizeWrapper4KB);
        }
        adapterTypeField.setText(spaceConfig.getAdapterType());
        dbNameField.setText(spaceConfig.getDbName());
        dbUserPasswordField.setText(spaceConfig.getDbPassword());
        dbUserNameField.setText(spaceConfig.getDbUserName());
        syncOnCommitCB.setSelected(spaceConfig.isSyncOnCommit());        
    }


    //==============================================================
    // Component initialization
    //==============================================================
    private void jbInit() throws Exception
    {
        //------------------------------------
        // labels settings
        //------------------------------------
        labNumOfImplicitIndexes.setText("Number Of Implicit Indexes:");
        labMaxTheads.setText("Maximum Threads:");
        rbutCachePolicyLRU.setText("LRU");
        labSSLPassConfirm.setText("Confirm Password:");
        labMinThreads.setText("Minimum Threads:");
        labExpTimeInterval.setText("Expiration Time Interval:");
        labSSLStubHandler.setText("Stub Handler:");
        labSSLTrustStore.setText("TrustStore:");
        labClusterConfigURL.setText("Cluster Config URL:");
        labSSLKeyStore.setText("KeyStore:");
        chboxSpaceFilters.setText("Space Filters");
        labCachePolicy.setText("Cache Policy:");
        labSAInitConnections.setText("Init Connections:");
        chboxSSLEncryption.setText("SSL Encryption");
        butEditUserPermis.setText("Edit...");
        labSAClass.setText("Storage Adapter Class:");
        rbutCachePolicyAllCache.setText("All In Cache");
        labSAMaxConnections.setText("Max SA Connections:");
        chboxUserPermis.setText("User Permissions");
        labSSLPort.setText("Port:");
        labCacheSize.setText("Cache Size:");
        labSSLPassword.setText("Password:");
        labSAUrl.setText("Storage Adapter URL:");
        butEditSpaceFilters.setText("Edit...");
        butEditClusterConfigURL.setText("...");
        labSerializationType.setText("Serialization Type:");
        labConnectionRetries.setText("Connection Retries (Client):");
        labNotifyRetries.setText("Notify Retries (Server):");
        labSpacePort.setText("Space Port:");
        rbutSpaceProtocolRMI.setText("RMI");
        rbutSpaceProtocolNIO.setText("NIO");
        
        labHighWatermarkPercentage.setText("High Watermark Percentage:");
        labLowWatermarkPercentage.setText("Low Watermark Percentage:");
        labWriteOnlyBlockPercentage.setText("Write Only Block Percentage:");
        labWriteOnlyCheckPercentage.setText("Write Only Check Percentage:");
        labMemUsageRetryCount.setText("Retry count:");
        chboxMemoryUsageEnable.setText("Enabled");
        
        chboxSAResetOnFailure.setText("Auto Reset on Failure");
        labEvictionBatchSize.setText("LRU Eviction Batch Size:");
        
        labJmsRMIPort.setText("RMI Port:");
        labJmsQueueNames.setText("Administrated Queue Names:");
        labJmsTopicNames.setText("Administrated Topic Names:");
        
        chboxExtendedIndexing.setText("Extended Indexing Enabled");       
        //------------------------------------
        // text fields settings
        //------------------------------------
        cmboxSAUrl.setEditable(true);
        // These three combos are editable so the user can type a class, URL or file name that is
        // not in the list. For the same reason, getConfig and the cluster Edit button read the
        // editor text.
        cmboxSAClass.setEditable(true);
        cmboxClusterConfigURL.setEditable(true);
        //------------------------------------
        // panels settings
        //------------------------------------
        panGeneral.setLayout(gridBagLayout1);
        panSecurity.setLayout(gridBagLayout2);
        panPerformance.setLayout(gridBagLayout3);
        panCacheManager.setLayout(gridBagLayout4);
        panSA.setLayout(gridBagLayout5);
        panEntryMatching.setLayout(gridBagLayout6);
        panEngine.setLayout(gridBagLayout7);
        panCluster.setLayout(gridBagLayout8);
        panSSLOptions.setLayout(gridBagLayout11);
        panPersistence.setLayout(gridBagLayout12);
        panLeaseManager.setLayout(gridBagLayout14);
        panMemoryUsage.setLayout(gridBagLayout18);
        panMemory.setLayout(gridBagLayout19);
        panJms.setLayout(gridBagLayout20);
        
        // Each titled group panel gets an etched border plus inner padding; the Cache Manager
        // group uses more vertical padding than the others.
        panCacheManager.setBorder(
            BorderFactory.createCompoundBorder(
                new TitledBorder(
                    BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)), "Cache Manager"),
                    BorderFactory.createEmptyBorder(5, 2, 5, 2)));

        panSA.setBorder(
            BorderFactory.createCompoundBorder(
                new TitledBorder(
                    BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)), "Storage Adapter"),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        
        panEntryMatching.setBorder(
            BorderFactory.createCompoundBorder(
                new TitledBorder(
                    BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)), "Indexing"),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));

        panEngine.setBorder(
            BorderFactory.createCompoundBorder(
                new TitledBorder(
                    BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)), "Engine Scalability"),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));

        panSSLOptions.setBorder(
            BorderFactory.createCompoundBorder(
                new TitledBorder(
                    BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)), "SSL Options"),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));

        panLeaseManager.setBorder(
            BorderFactory.createCompoundBorder(
                new TitledBorder(
                    BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)), "Lease Manager"),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        
        panMemoryUsage.setBorder(
            BorderFactory.createCompoundBorder(
                new TitledBorder(
                    BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)), "Memory Usage Control"),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));

        
        // Each tab follows the same pattern. A scroll pane views a BorderLayout panel whose NORTH
        // slot holds the GridBag content, so the content keeps its preferred height at the top
        // instead of stretching to fill the tab.
        scrollPanSecurity.getViewport().add(panSecCenter, null);
        panSecCenter.add(panSecurity, BorderLayout.NORTH);
        
        panSecurity.add(chboxUserPermis,      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
        panSecurity.add(butEditUserPermis, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, -2));
        panSecurity.add(chboxSSLEncryption, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        // The SSL options group spans both columns, and the SSL check box enables or disables it
        // as a whole.
        panSecurity.add(panSSLOptions, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));

        //-------------------------------------
        // ssl options panel components
        //-------------------------------------
        panSSLOptions.add(labSSLStubHandler,      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        panSSLOptions.add(txtfSSLStubHandler,  new GridBagConstraints(1, 0, 5, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 1, 0));
        
        panSSLOptions.add(labSSLKeyStore,      new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        panSSLOptions.add(txtfSSLKeyStore,  new GridBagConstraints(1, 2, 5, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 1, 0));
        
        panSSLOptions.add(labSSLTrustStore,      new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        panSSLOptions.add(txtfSSLTrustStore,  new GridBagConstraints(1, 3, 5, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 1, 0));
       
        panSSLOptions.add(labSSLPassword,      new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        // The password and its confirmation share row 4: the password field in column 3, the
        // confirm label in column 4 and the confirm field in column 5. The other SSL fields span
        // columns 1 to 5.
        panSSLOptions.add(txtfSSLPassword,  new GridBagConstraints(3, 4, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 1, 0));
        panSSLOptions.add(labSSLPassConfirm,      new GridBagConstraints(4, 4, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
        panSSLOptions.add(txtfSSLPassConfirm,  new GridBagConstraints(5, 4, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 1, 0));
         
        //-------------------------------------
        // Cluster panel
        //-------------------------------------
        scrollPanCluster.getViewport().add(panClusterCenter, null);
        panClusterCenter.add(panCluster, BorderLayout.NORTH);
        
        panCluster.add(labClusterConfigURL,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 2, 2), 0, 0));
        // The button goes in column 2 and the combo in column 1, so the button sits to the right
        // of the growing combo even though it is added first.
        panCluster.add(butEditClusterConfigURL,     new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 2, 5), -9, -4));

        panCluster.add(cmboxClusterConfigURL,  new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 2, 2, 2), 1, -3));
        

        //-------------------------------------
        // Persistence panel
        //-------------------------------------
        scrollPanPersistence.getViewport().add(panPersCenter, null);
        panPersCenter.add(panPersistence, BorderLayout.NORTH);
        

        //-------------------------------------
        // memory management panel
        //-------------------------------------
        panCacheManager.add(labCacheSize,       new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        // Cache size spans columns 1 to 3, covering the width of the two policy radio buttons in
        // columns 1 and 2 below it.
        panCacheManager.add(txtfCacheSize,  new GridBagConstraints(1, 0, 3, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));
        panCacheManager.add(labCachePolicy,    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        panCacheManager.add(rbutCachePolicyLRU,       new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
        panCacheManager.add(rbutCachePolicyAllCache,     new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        
        //-------------------------------------
        // Persistence panel
        //-------------------------------------
        panPersistence.add(panSA, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 2, 2, 2), 1, 0));
        
        //-------------------------------------
        // SA Panel
        //-------------------------------------
        createPersistenceFields();
        //-------------------------------------
        // Performance panel
        //-------------------------------------
    
        scrollPanPerformance.getViewport().add(panPerformCenter, null);
        panPerformCenter.add(panPerformance, BorderLayout.NORTH);
        
        // Rows on the Performance tab are fixed by gridy: serialization in row 0, indexing in row
        // 1 and engine threads in row 2, although they are added in another order.
        panPerformance.add(panEngine, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
                ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));
        
        panEngine.add(labMinThreads,        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        panEngine.add(txtfMinThreads,   new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));
        panEngine.add(labMaxTheads,    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        panEngine.add(txtfMaxThreads, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));
       
        // createSerializationPanel also fills the serialization combo, which
        // setFirstEnableComponentsMode and updateSettings later select from.
        JPanel serializationPanel = createSerializationPanel();
        panPerformance.add(serializationPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));


        panPerformance.add(panEntryMatching, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));
        
        panEntryMatching.add(labNumOfImplicitIndexes,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        panEntryMatching.add(txtfNumOfImplicitIndexes,  new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));
        panEntryMatching.add(chboxExtendedIndexing,    new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));

        //-------------------------------------
        // General panel 
        //-------------------------------------
        scrollPanGeneral.getViewport().add(panGenCenter, null);
        panGenCenter.add(panGeneral, BorderLayout.NORTH);
        
        
        panGeneral.add(labConnectionRetries, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                 ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 2, 2), 0, 0));
       panGeneral.add(txtfConnectionRetries, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 2, 2, 4), 1, 0));
        
        
        
        panGeneral.add(chboxSpaceFilters, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        panGeneral.add(new JLabel("")      , new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        
             
        panGeneral.add(labNotifyRetries, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
         ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 2), 0, 0));
        panGeneral.add(txtfNotifyRetries, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 4), 0, 0));
        

        panGeneral.add(butEditSpaceFilters, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, -2));
        panGeneral.add(new JLabel("")      , new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, -2));
        
       
       // The General tab ends with the lease manager in row 3 and the protocol panel in row 4,
       // both spanning two columns.
       panGeneral.add(panLeaseManager, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 2), 1, 0));
       
       JPanel spaceProtocolPanel = createSpaceProtocolPanel();
       panGeneral.add(spaceProtocolPanel, new GridBagConstraints(0, 4, 2, 1, 1.0, 0.0
               ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 2), 1, 0));
       
         
       panLeaseManager.add(labExpTimeInterval, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
       panLeaseManager.add(txtfExpTimeInterval, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 1, 0));

       //-------------------------------------
       // memory managment panel
       //-------------------------------------
       panMemoryUsage.add(chboxMemoryUsageEnable,new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 0, 0));
       
       // The enable check box takes row 0 of this same panel, which is why switching the panel's
       // status needs the check box re-enabled afterwards.
       panMemoryUsage.add(labHighWatermarkPercentage,new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
       panMemoryUsage.add(txtfHighWatermarkPercentage,new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
       
       panMemoryUsage.add(labLowWatermarkPercentage,new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
       panMemoryUsage.add(txtfLowWatermarkPercentage,new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

       panMemoryUsage.add(labWriteOnlyBlockPercentage,new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
       panMemoryUsage.add(txtfWriteOnlyBlockPercentage,new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
       
       panMemoryUsage.add(labWriteOnlyCheckPercentage,new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
       panMemoryUsage.add(txtfWriteOnlyCheckPercentage,new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

       panMemoryUsage.add(labEvictionBatchSize,new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
       panMemoryUsage.add(txtfEvictionBatchSize,new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
       
       panMemoryUsage.add(labMemUsageRetryCount,new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
       panMemoryUsage.add(txtfMemUsageRetryCount,new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      
       scrollPanMemory.getViewport().add(panMemCenter, null);
       panMemCenter.add(panMemory, BorderLayout.NORTH);
       
       // The Memory Management tab stacks the cache manager group above the memory usage control
       // group.
       panMemory.add(panCacheManager, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
               ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));
       panMemory.add(panMemoryUsage, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
               ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));

       
       //-------------------------------------
       // distributed cache panel
       //-------------------------------------
       scrollPanDCache.getViewport().add(panDistCacheCenter, null);
       panDistCacheCenter.add(panDistCache, BorderLayout.NORTH);
       
       //-------------------------------------
       // JMS panel
       //-------------------------------------

       scrollPanJms.getViewport().add(panJmsCenter, null);
       panJmsCenter.add(panJms, BorderLayout.NORTH);
       
       // JMS labels and fields share one column, each label in the row just above its field, in
       // rows 4 to 9.
       panJms.add(labJmsRMIPort, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
       panJms.add(labJmsTopicNames, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
       panJms.add(labJmsQueueNames, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
       panJms.add(txtfJmsRMIPort, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
       panJms.add(txtfJmsTopicNames, new GridBagConstraints(0, 7, 1, 1, 1.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
       panJms.add(txtfJmsQueueNames, new GridBagConstraints(0, 9, 1, 1, 1.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
       
       
       // This add order fixes the tab indices used by setPersistenceTabEnabled (2),
       // setClusterTabEnabled (3 and 6) and setDCacheTabEnabled (6). Inserting or reordering tabs
       // here means changing those numbers.
       tabbedPanel.add(scrollPanGeneral, "General");
       tabbedPanel.add(scrollPanPerformance, "Performance");
       tabbedPanel.add(scrollPanPersistence, "Persistence");
       tabbedPanel.add(scrollPanCluster, "Cluster");
       tabbedPanel.add(scrollPanSecurity, "Security");
       tabbedPanel.add(scrollPanMemory, "Memory Management");
       tabbedPanel.add(scrollPanDCache, "Master-Local Cache");
       tabbedPanel.add(scrollPanJms, "JMS");

        // set Advance panel layout
        setLayout(new BorderLayout());
        add(tabbedPanel,  BorderLayout.CENTER);
    }

	/**
	 * Lays out the storage adapter group: the class and URL combos, connection counts and reset
	 * option in rows 0 to 4, then sync on commit and the database fields in rows 5 to 12. It also
	 * creates pagePoolSizeComboBox, so that field is null until jbInit reaches this call.
	 */
	private void createPersistenceFields() {
        //-------------------------------------
        // SA Panel
        //-------------------------------------
        panSA.add(labSAClass,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        panSA.add(cmboxSAClass, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, -3));
        
        panSA.add(labSAUrl,    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        panSA.add(cmboxSAUrl, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, -3));
        
        panSA.add(labSAInitConnections,  new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        panSA.add(txtfSAInitConnections, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));
        
        panSA.add(labSAMaxConnections, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        panSA.add(txtfSAMaxConnections, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));
        
        panSA.add(chboxSAResetOnFailure, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));

        JLabel adapterTypeLabel =new  JLabel("Adapter Type:");
        JLabel dbNameLabel =new  JLabel("Database Name:");
        JLabel dbUserNameLabel =new  JLabel("User Name:");
        JLabel dbUserPasswordLabel =new  JLabel("User Password:");
        JLabel numberSyncObjectsLabel =new  JLabel("Number Sync Objects:");
        JLabel checkPointPeriodLabel =new  JLabel("Check Point Period:");
        JLabel pagePoolSizeLabel =new  JLabel("Page Pool Size:");
        
        // The model holds the shared wrapper instances, so initPersistenceSettings can select by
        // reference. DefaultComboBoxModel selects the first element, so the 4 KB entry starts
        // selected.
        PoolSizeWrapper[] poolSizeRatios = {poolSizeWrapper4KB,poolSizeWrapper16KB,poolSizeWrapper32KB, poolSizeWrapper64KB};
        DefaultComboBoxModel model = new DefaultComboBoxModel(poolSizeRatios);
        pagePoolSizeComboBox = new JComboBox(model);
        
        panSA.add(syncOnCommitCB, new GridBagConstraints(0, 5, 2, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));
        
        panSA.add(adapterTypeLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        panSA.add(adapterTypeField, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));

        panSA.add(dbNameLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        panSA.add(dbNameField, new GridBagConstraints(1, 7, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));
        
        
        panSA.add(dbUserNameLabel, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        panSA.add(dbUserNameField, new GridBagConstraints(1, 8, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));

        panSA.add(dbUserPasswordLabel, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        panSA.add(dbUserPasswordField, new GridBagConstraints(1, 9, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));

        panSA.add(numberSyncObjectsLabel, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        panSA.add(numberSyncObjectsField, new GridBagConstraints(1, 10, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));

        panSA.add(checkPointPeriodLabel, new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        panSA.add(checkPointPeriodField, new GridBagConstraints(1, 11, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));
        
        panSA.add(pagePoolSizeLabel, new GridBagConstraints(0, 12, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        
        panSA.add(pagePoolSizeComboBox, new GridBagConstraints(1, 12, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 570), 1, 0));        
        
	}
    
    /**
     * Combo item that pairs a label with a byte count. For example, new PoolSizeWrapper(16) shows
     * "16 ( KB )" and getPoolSize returns 16384; toString supplies the text the combo displays.
     */
    private class PoolSizeWrapper
    {
        private String suffix = " ( KB )";
        private int poolSize;
        private String description;

        public PoolSizeWrapper (int i)
        {
            description = i + suffix;
            poolSize = i * 1024;
        }
        
        public String toString()
        {
            return description;
        }
        
        public int getPoolSize()
        {
            return poolSize;
        }
    }
    
    /**
     * Row 0 holds RMI, NIO and the multiplex box, which sits next to NIO and is hidden under RMI.
     * Rows 1 and 2 hold the server and client port fields, each spanning two columns. The client
     * port label is created inline because nothing else refers to it.
     */
    private JPanel createSpaceProtocolPanel()
    {
        JPanel panSpaceProtocol = new JPanel();
        panSpaceProtocol.setBorder(
                BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
                    new Color(142, 142, 142)), "Space Protocol"), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        
        panSpaceProtocol.setLayout(new GridBagLayout());
        
        panSpaceProtocol.add(this.rbutSpaceProtocolRMI, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                 ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));
        panSpaceProtocol.add(this.rbutSpaceProtocolNIO, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                 ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));
        
        panSpaceProtocol.add(this.chboxMultiplexConnection, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,15,0,0), 0, 0));
        
        panSpaceProtocol.add(this.labSpacePort, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                 ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        panSpaceProtocol.add(this.txtfSpacePort, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0
                 ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 0, 0));

        panSpaceProtocol.add(new JLabel("Client Socket Port:"), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                 ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        panSpaceProtocol.add(this.txtfClientSocketPort, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0
                 ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 0, 0));

        
        return panSpaceProtocol;
    }

    /**
     * A BoxLayout along the x axis, with struts and trailing glue, keeps the label and combo at
     * the left. Fixing the combo's preferred and maximum size at 160 by 23 stops BoxLayout from
     * stretching it across the row.
     */
    private JPanel createSerializationPanel()
    {
        JPanel retval = new JPanel();
        retval.setLayout(new BoxLayout(retval, BoxLayout.X_AXIS));
        retval.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
                new Color(142, 142, 142)), "Serialization Performance"), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        
        Dimension comboRestraint = new Dimension(160, 23);        
        cmboxSerialType.setPreferredSize(comboRestraint);
        cmboxSerialType.setMaximumSize(comboRestraint);        
        
        initSerializationCombo();
        
        retval.add(Box.createHorizontalStrut(2));
        retval.add(labSerializationType);
        retval.add(Box.createHorizontalStrut(2));
        retval.add(cmboxSerialType);
        retval.add(Box.createHorizontalGlue());
        
        return retval;
    }
    
    
    /**
     * Values 0 to 3 are the numbers getConfig stores as the serialization type and updateSettings
     * switches on. The first item added becomes the initial selection until
     * setFirstEnableComponentsMode picks full serialization.
     */
    private void initSerializationCombo()
    {
        comboItemNativeSerialization = new ComboItemWrapper("Native Serialization",0);
        comboItemLightSerialization = new ComboItemWrapper("Light Serialization",1);
        comboItemFullSerialization = new ComboItemWrapper("Full Serialization",2);
        comboItemCompressedSerialization = new ComboItemWrapper("Compressed Serialization",3);
        
        cmboxSerialType.addItem(comboItemNativeSerialization);
        cmboxSerialType.addItem(comboItemLightSerialization);
        cmboxSerialType.addItem(comboItemFullSerialization);
        cmboxSerialType.addItem(comboItemCompressedSerialization);
    }

}
