package com.torvelio.tools.spacebrowser;

import com.torvelio.core.Constants;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.tools.cluster.NewCluster;
import com.torvelio.tools.cluster.view.ClusterViewDlg;
import com.torvelio.tools.spacebrowser.statistics.PreferencesPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;

/**
 * Main window of the space browser. It runs either as a standalone frame or inside another GUI
 * application; in the second case jbInit builds the panels but attaches nothing to this frame, and
 * every menu item registers this object as its ActionListener.
 */
public class SpaceBrowser extends JFrame implements Constants.SpaceBrowser, Constants.LookupManager, ActionListener {
    private static ResourceBundle resource;

    // Flag determines whether SpaceBrowser is created as an independent
    // application or within another GUI application
    private boolean isCreatedWithinAnotherGUIAppl = false;

    private SpaceBrowserMainContainer mainContainer = new SpaceBrowserMainContainer();
    public JPanel treeContainer = new JPanel();
    public JPanel mainConfigPanel = new JPanel();
    public JPanel adressContainer = new JPanel();
    public JPanel statusContainer = new JPanel();
    public JPanel toolsContainer = new JPanel();
    public NewSpaceDialog newSpaceDialog;
    public static ExceptionDialog expDialog;
    private SpaceRuntimePanel runtimePanel;
    private SpaceTransactionsPanel spaceTransactionsPanel;
    public ContainerConfigPanel containerConfigPanel;
    public SpaceConfigPanel spaceConfigPanel;
    public HelpAboutDialog helpAboutDialog;
    public OnLineHelpDialog onlineHelpDialog;
    public BrowserLoginDialog browserLoginDialog;
    private PreferencesPanel preferencesPanel;
    private SpacesViewPanel spacesViewPanel;

    private JButton createSpaceButton, destroySpaceButton, restartButton,
            shutdownButton, cleanButton;
    private JLabel adressLabel = new JLabel();
    public JLabel statusBar = new JLabel();
    private JLabel configLabel = new JLabel();
    private JLabel treeLabel = new JLabel();

    public JToolBar toolbar = new JToolBar();
    public JTextArea configText = new JTextArea();
    private JComboBox adressText = new JComboBox();
    private JButton createSpaceUrlButton = new JButton();
    public JTree conTree;

    private BorderLayout toolsConBorderLayout = new BorderLayout();
    /**
     * The 2-pixel gaps separate the address label, the combo box and the "..." button.
     */
    private BorderLayout adressConBorderLayout = new BorderLayout(2, 2);
    private BorderLayout mainConBorderLayout = new BorderLayout();
    private BorderLayout configConBorderLayout = new BorderLayout();
    private BorderLayout treeConBorderLayout = new BorderLayout();
    private BorderLayout statusConBoxLayout = new BorderLayout();

    public JMenuBar menuBar = new JMenuBar();

    //popup menu when clicked on tree
    private JPopupMenu popupTree = new JPopupMenu();
    //////////////////////////grid menu popup
    private JPopupMenu gridTreePopupMenu = new JPopupMenu();
    private JPopupMenu clusterManagementPopupMenu = new JPopupMenu();
    private JMenu clusterPopupMenuItem;
    private JMenuItem newClusterPopupMenuItem;
    private JMenuItem openClusterPopupMenuItem;
    private JMenuItem verifyClusterPopupMenuItem;
    private JMenuItem viewClusterPopupMenuItem;
    private JMenu viewMenu;

    /////////////////////////
    // MENU ITEMS
    /////////////////////////
    public JMenu fileMenu;
    public JMenuItem exitMenuItem;

    public JMenu containerMenu;
    public JMenuItem createMenuItem;
    public JMenuItem restartMenuItem;
    public JMenuItem shutdownMenuItem;
    public JMenuItem refreshMenuItem;
    public JMenuItem showDumpMenuItem;
    public JMenuItem createPopupMenuItem;
    public JMenuItem restartPopupMenuItem;
    public JMenuItem shutdownPopupMenuItem;
    public JMenuItem refreshPopupMenuItem;
    public JMenuItem showDumpPopupMenuItem;

    //cluster menu items
    private JMenu clusterMenu;
    private JMenuItem newMenuItem;
    private JMenuItem newLikeMenuItem;
    private JMenuItem openMenuItem;
    private JMenuItem verifyMenuItem;
    private JMenuItem clusterViewMenuItem;
    private JMenuItem closeClusterMenuItem;
    private JMenuItem stopClusterMenuItem;
    private JMenuItem startClusterMenuItem;
    private JMenuItem cleanClusterMenuItem;
    private JMenuItem restartClusterMenuItem;
    private JMenuItem shutdownClusterMenuItem;

    public JMenu spaceMenu;
    public JMenuItem cleanMenuItem;
    public JMenuItem pingMenuItem;
    public JMenuItem destroyMenuItem;
    public JMenuItem restartSpaceMenuItem;
    public JMenuItem stopSpaceMenuItem;
    public JMenuItem startSpaceMenuItem;
    public JMenuItem cleanPopupMenuItem;
    public JMenuItem pingPopupMenuItem;
    public JMenuItem destroyPopupMenuItem;
    public JMenuItem restartSpacePopupMenuItem;
    public JMenuItem stopSpacePopupMenuItem;
    public JMenuItem startSpacePopupMenuItem;

    public JMenu windowMenu;
    public JMenuItem preferencesMenuItem;

    public JMenu helpMenu;
    public JMenuItem gigaApiMenuItem;
    public JMenuItem jiniApiMenuItem;
    public JMenuItem homePageMenuItem;
    public JMenuItem releaseNodeMenuItem;
    public JMenuItem aboutMenuItem;

    public NewCluster m_clusterWizardDialog;
    private ClusterViewDlg m_clusterViewDialog;
    private JSplitPane spinPane;

    public Vector spaceEnableComp;
    public Vector containerEnableComp;

    /**
     * Builds the whole window. The order matters: createDialogs must run before createMenus, which
     * takes viewMenu from the cluster view dialog, and before initLabels, which takes the stop
     * icon from runtimePanel. The menus and toolbar must exist before the enable lists are filled
     * and then switched off.
     */
    private void jbInit() throws Exception {
        //load the resource bundle
        try {
            // Looked up by base name on the classpath; a missing bundle is treated as fatal
            // because all texts and icon names come from it.
            resource = ResourceBundle.getBundle("SpaceBrowserResources");
        } catch (MissingResourceException ex) {
            System.err.println();
            System.err.println("Can't find the SpaceBrowserResources.properties file that contains all resource names.");
            //if not found exit browser!
            exit(1);
            // If exit returns, the rethrow stops the rest of jbInit from running with a null
            // bundle, since every label and menu below reads from it.
            throw ex;
        }

        //config components
        adressText.setAutoscrolls(true);
        // Style 1 is Font.BOLD.
        adressText.setFont(new Font("Dialog", 1, 12));
        createSpaceUrlButton.setText("...");

        statusBar.setBorder(BorderFactory.createLoweredBevelBorder());
        statusBar.setHorizontalTextPosition(SwingConstants.LEFT);

        //set layout managers
        statusContainer.setLayout(statusConBoxLayout);
        mainContainer.setLayout(mainConBorderLayout);
        toolsContainer.setLayout(toolsConBorderLayout);
        treeContainer.setLayout(treeConBorderLayout);
        mainConfigPanel.setLayout(configConBorderLayout);
        adressContainer.setLayout(adressConBorderLayout);

        //set borders
        toolsContainer.setBorder(BorderFactory.createEtchedBorder());
        configText.setBorder(BorderFactory.createEtchedBorder());
        statusContainer.setBorder(BorderFactory.createLoweredBevelBorder());

        //set fixed prefered sizes
        configLabel.setPreferredSize(new Dimension(140, 27));
        // Fixed heights keep the tree and config headers aligned at 27 pixels.
        treeLabel.setPreferredSize(new Dimension(160, 27));

        ////////////////////////////////
        //initialize all the necessary components
        /////////////////////////////////
        createDialogs();
        createToolbar();
        createMenus();
        initLabels();
        createTree();

        ///////////////////
        //init the tool bar  buttons actions
        ///////////////////
        initActions();

        //create cluster popup menu
        createClusterPopupMenu();
        createClusterManagementPopuMenu();

        //init enabled components after the components created
        initEnabledComponts();

        // The tree is scrolled inside its container. It relies on createTree having run above,
        // because conTree is not set at declaration.
        treeContainer.add(new JScrollPane(conTree), BorderLayout.CENTER);
        treeContainer.add(treeLabel, BorderLayout.NORTH);


        //set preferred size to panel
        Dimension dim = new Dimension(650, 540);
        // This preferred size decides the initial width of the right side of the split pane.
        mainConfigPanel.setPreferredSize(dim);

        //add the components to the containers
        toolsContainer.add(toolbar, BorderLayout.CENTER);
        statusContainer.add(statusBar, null);
        adressContainer.add(adressLabel, BorderLayout.WEST);
        adressContainer.add(adressText, BorderLayout.CENTER);
        // The "..." button sits to the right of the editable address box.
        adressContainer.add(createSpaceUrlButton, BorderLayout.EAST);

        JComponent configComponent;
        // If SpaceBrowser is created within another GUI application
        // the config panel is wrapped in a JScrollPane
        if (isCreatedWithinAnotherGUIAppl)
            configComponent = new JScrollPane(mainConfigPanel);
        else
            configComponent = mainConfigPanel;

        //create the split panes
        spinPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                treeContainer, configComponent);

        //add adresscontainer and main container to the main container
        mainContainer.add(adressContainer, BorderLayout.NORTH);
        mainContainer.add(spinPane, BorderLayout.CENTER);

        //create the space view panel
        spacesViewPanel = new SpacesViewPanel(this);

        //disable all components that must be enabled only when container or space is selected
        setEnable(spaceEnableComp, false);
        setEnable(containerEnableComp, false);

        // Only a standalone browser installs its menu bar, toolbar and status line on this frame.
        // When embedded, the host places the public containers itself.
        if (!isCreatedWithinAnotherGUIAppl) {
            setJMenuBar(menuBar);
            getContentPane().add(toolsContainer, BorderLayout.NORTH);
            getContentPane().add(statusContainer, BorderLayout.SOUTH);
            getContentPane().add(mainContainer, BorderLayout.CENTER);
        }
    }

    /**
     * Get space schemas combo model.
     *
     * @return combobox model of the space schema names.
     */
    public ComboBoxModel getSchemasComboBoxModel() {
        // With no current container, every known schema is offered instead of the container's own
        // list.
        IJSpaceContainerAdmin jsca = getCurrentContainer();
        String[] schemas;

        if (jsca != null) {
            Map spaceSchemas = null;

            try {
                spaceSchemas = jsca.getConfig().getSpaceSchemasMap();
            } catch (RemoteException re) {
                showException(re.toString(), re);
                // A remote failure is reported and then falls back to the full schema list, so the
                // caller always gets a model.
                return new DefaultComboBoxModel(Constants.Schemas.ALL_SCHEMAS_ARRAY);
            }

            // The key set is copied into an array of exactly its size. An empty schema map gives
            // an empty model, and the order follows the map's iteration order.
            Set spaceSchemasKeySet = spaceSchemas.keySet();
            schemas = new String[spaceSchemasKeySet.size()];
            spaceSchemasKeySet.toArray(schemas);

        } else {
            schemas = Constants.Schemas.ALL_SCHEMAS_ARRAY;
        }

        return new DefaultComboBoxModel(schemas);

    }

    private void createClusterPopupMenu() {
        String[] clusterMenuIcons = getResources("cluster.menu.icon");
        String[] clusterMenuNames = getResources("cluster.menu");

        // Entry 0 of cluster.menu is the submenu title; entries 1, 3 and 4 become items, so the
        // bundle arrays need at least five entries. The View item reuses icon 3.
        clusterPopupMenuItem = new JMenu(MenuWithIcon.getMenuNameWithoutMnemonicsChar(clusterMenuNames[0]));
        newClusterPopupMenuItem = new MenuWithIcon(clusterMenuNames[1], clusterMenuIcons[1]);
        openClusterPopupMenuItem = new MenuWithIcon(clusterMenuNames[3], clusterMenuIcons[3]);
        viewClusterPopupMenuItem = new MenuWithIcon("View...", clusterMenuIcons[3]);
        verifyClusterPopupMenuItem = new MenuWithIcon(clusterMenuNames[4], clusterMenuIcons[4]);

        newClusterPopupMenuItem.addActionListener(this);
        openClusterPopupMenuItem.addActionListener(this);
        verifyClusterPopupMenuItem.addActionListener(this);
        viewClusterPopupMenuItem.addActionListener(this);

        gridTreePopupMenu.add(clusterPopupMenuItem);

        clusterPopupMenuItem.add(newClusterPopupMenuItem);
        clusterPopupMenuItem.add(openClusterPopupMenuItem);
        clusterPopupMenuItem.add(viewClusterPopupMenuItem);
        clusterPopupMenuItem.add(verifyClusterPopupMenuItem);

    }

    /**
     * Labels are fixed texts with no icons. All items dispatch to this object's actionPerformed,
     * which has to tell them apart by source.
     */
    private void createClusterManagementPopuMenu() {
        //menu items
        startClusterMenuItem = new MenuWithIcon("Start Cluster", null);
        startClusterMenuItem.addActionListener(this);
        stopClusterMenuItem = new MenuWithIcon("Stop Cluster", null);
        stopClusterMenuItem.addActionListener(this);
        restartClusterMenuItem = new MenuWithIcon("Restart Cluster", null);
        restartClusterMenuItem.addActionListener(this);
        cleanClusterMenuItem = new MenuWithIcon("Clean Cluster", null);
        cleanClusterMenuItem.addActionListener(this);
        shutdownClusterMenuItem = new MenuWithIcon("Shutdown Cluster", null);
        shutdownClusterMenuItem.addActionListener(this);
        closeClusterMenuItem = new MenuWithIcon("Close", null);
        closeClusterMenuItem.addActionListener(this);

        clusterManagementPopupMenu.add(startClusterMenuItem);
        clusterManagementPopupMenu.add(stopClusterMenuItem);
        clusterManagementPopupMenu.add(restartClusterMenuItem);
        clusterManagementPopupMenu.add(cleanClusterMenuItem);
        clusterManagementPopupMenu.add(shutdownClusterMenuItem);
        clusterManagementPopupMenu.addSeparator();
        clusterManagementPopupMenu.add(closeClusterMenuItem);

    }

    /**
     * A set com.gs.browser.containername property wins. Otherwise the local host name is used, and
     * "localhost" if that cannot be resolved. For example, with the property unset on a host named
     * node1, this gives "node1".
     */
    private String getDefaultContainerName() {
        Object obj = null;

        String defContName = System.getProperty("com.gs.browser.containername");
        if (defContName == null) {
            try {
                InetAddress localHost = InetAddress.getLocalHost();
                defContName = localHost.getHostName();
            } catch (UnknownHostException uhe) {
                defContName = "localhost";
            }
        }
        return defContName;
    }

    private void initLabels() {
        this.setTitle(resource.getString("window.title"));
        // The default address is the address.url prefix followed by the container name. The combo
        // box is made editable so other addresses can be typed in.
        String defContName =
                new StringBuffer(resource.getString("address.url")).append(getDefaultContainerName()).toString();
        adressText.addItem(defContName);

        adressText.setEditable(true);
        adressText.setToolTipText(resource.getString("address.tip"));
        adressLabel.setText(new StringBuffer(" ")
                .append(resource.getString("address.label")).toString());
        configLabel.setText(new StringBuffer(" ")
                .append(resource.getString("config.label")).toString());
        treeLabel.setText(" Grid Tree");
        statusBar.setText(new StringBuffer(" ").append(resource.getString("statusbar.default.label")).toString());
        // This replaces the statusBar field with a new label that carries the stop icon. Because
        // initLabels runs before line 233, this new instance is the one placed in statusContainer.
        // The text set on the line above applies to the earlier instance.
        statusBar = new JLabel(new StringBuffer(" ").append(resource.getString("statusbar.default.label")).toString(), runtimePanel.getStopIcon(), SwingConstants.LEFT);

    }

    private void createDialogs() throws Exception {
        newSpaceDialog = new NewSpaceDialog(this);
        // expDialog is static, so each new browser replaces the dialog shared by all instances.
        expDialog = new ExceptionDialog(this, "/image/browser");
        runtimePanel = new SpaceRuntimePanel(this, true);
        containerConfigPanel = new ContainerConfigPanel(this);
        spaceConfigPanel = new SpaceConfigPanel(this);
        helpAboutDialog = new HelpAboutDialog(this);
        onlineHelpDialog = new OnLineHelpDialog(this);
        m_clusterWizardDialog = new NewCluster(this);
        m_clusterViewDialog = new ClusterViewDlg(this);
        //login
        browserLoginDialog = new BrowserLoginDialog(this);

        //preferences
        preferencesPanel = new PreferencesPanel(this);
        // Create the space transactions panel.
        spaceTransactionsPanel = new SpaceTransactionsPanel(this);
    }

    /**
     * Each name and icon array is indexed with a fixed position. The bundle must supply at least 2
     * file, 6 container, 4 space, 5 cluster, 2 window and 6 help entries, or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    private void createMenus() {
        String[] fileMenuNames = getResources("file.menu");
        String[] fileMenuIcons = getResources("file.menu.icon");

        // The View menu belongs to the cluster view dialog and is shared with it. Adding it to
        // menuBar makes the bar its parent. It starts disabled.
        viewMenu = m_clusterViewDialog.getMenu();
        viewMenu.setEnabled(false);

        //container menu
        String[] containerMenuNames = getResources("container.menu");
        String[] containerMenuIcons = getResources("container.menu.icon");

        //cluster menu
        String[] clusterMenuNames = getResources("cluster.menu");
        String[] clusterMenuIcons = getResources("cluster.menu.icon");


        //space menu
        String[] spaceMenuNames = getResources("space.menu");
        String[] spaceMenuIcons = getResources("space.menu.icon");

        String[] windowMenuNames = getResources("window.menu");
        String[] windowMenuIcons = getResources("window.menu.icon");

        String[] helpMenuNames = getResources("help.menu");
        String[] helpMenuIcons = getResources("help.menu.icon");

        // Top-level menu titles go through getMenuNameWithoutMnemonicsChar for the text and
        // getMnemonics for the key.
        fileMenu = new JMenu(MenuWithIcon.getMenuNameWithoutMnemonicsChar(fileMenuNames[0]));
        fileMenu.setMnemonic(MenuWithIcon.getMnemonics(fileMenuNames[0]));
        exitMenuItem = new MenuWithIcon(fileMenuNames[1], fileMenuIcons[1]);
        fileMenu.add(exitMenuItem);
        menuBar.add(fileMenu);

        //view menu from the cluster view dialog
        menuBar.add(viewMenu);


        containerMenu = new JMenu(MenuWithIcon.getMenuNameWithoutMnemonicsChar(containerMenuNames[0]));
        containerMenu.setMnemonic(MenuWithIcon.getMnemonics(containerMenuNames[0]));
        createMenuItem = new MenuWithIcon(containerMenuNames[1], containerMenuIcons[1]);
        restartMenuItem = new MenuWithIcon(containerMenuNames[2], containerMenuIcons[2]);
        shutdownMenuItem = new MenuWithIcon(containerMenuNames[3], containerMenuIcons[3]);
        refreshMenuItem = new MenuWithIcon(containerMenuNames[4], containerMenuIcons[4]);
        showDumpMenuItem = new MenuWithIcon(containerMenuNames[5], containerMenuIcons[5]);

        containerMenu.add(containerMenu);
        containerMenu.add(createMenuItem);
        containerMenu.add(restartMenuItem);
        containerMenu.add(shutdownMenuItem);
        containerMenu.add(refreshMenuItem);
        containerMenu.add(showDumpMenuItem);
        menuBar.add(containerMenu);

        spaceMenu = new JMenu(MenuWithIcon.getMenuNameWithoutMnemonicsChar(spaceMenuNames[0]));
        spaceMenu.setMnemonic(MenuWithIcon.getMnemonics(spaceMenuNames[0]));
        cleanMenuItem = new MenuWithIcon(spaceMenuNames[1], spaceMenuIcons[1]);
        pingMenuItem = new MenuWithIcon(spaceMenuNames[2], spaceMenuIcons[2]);
        destroyMenuItem = new MenuWithIcon(spaceMenuNames[3], spaceMenuIcons[3]);
        // The restart, stop and start items have fixed labels and reuse space icon 3.
        restartSpaceMenuItem = new MenuWithIcon("&Restart", spaceMenuIcons[3]);
        stopSpaceMenuItem = new MenuWithIcon("S&top", spaceMenuIcons[3]);
        startSpaceMenuItem = new MenuWithIcon("&Start", spaceMenuIcons[3]);
        spaceMenu.add(cleanMenuItem);
        spaceMenu.add(pingMenuItem);
        spaceMenu.add(restartSpaceMenuItem);
        spaceMenu.add(destroyMenuItem);
        spaceMenu.addSeparator();
        spaceMenu.add(startSpaceMenuItem);
        spaceMenu.add(stopSpaceMenuItem);
        menuBar.add(spaceMenu);

        clusterMenu = new JMenu(MenuWithIcon.getMenuNameWithoutMnemonicsChar(clusterMenuNames[0]));
        newMenuItem = new MenuWithIcon(clusterMenuNames[1], clusterMenuIcons[1]);
        newLikeMenuItem = new MenuWithIcon(clusterMenuNames[2], clusterMenuIcons[2]);
        openMenuItem = new MenuWithIcon(clusterMenuNames[3], clusterMenuIcons[3]);
        verifyMenuItem = new MenuWithIcon(clusterMenuNames[4], clusterMenuIcons[4]);
        clusterViewMenuItem = new MenuWithIcon("V&iewer...", clusterMenuIcons[3]);
        clusterMenu.add(newMenuItem);
        clusterMenu.add(newLikeMenuItem);
        clusterMenu.add(openMenuItem);
        clusterMenu.add(verifyMenuItem);

        //add viewer menu item
        clusterMenu.add(clusterViewMenuItem);
        menuBar.add(clusterMenu);

        windowMenu = new JMenu(MenuWithIcon.getMenuNameWithoutMnemonicsChar(windowMenuNames[0]));
        preferencesMenuItem = new MenuWithIcon(windowMenuNames[1], windowMenuIcons[1]);
        windowMenu.add(preferencesMenuItem);
        menuBar.add(windowMenu);

        helpMenu = new JMenu(MenuWithIcon.getMenuNameWithoutMnemonicsChar(helpMenuNames[0]));
        helpMenu.setMnemonic(MenuWithIcon.getMnemonics(helpMenuNames[0]));
        releaseNodeMenuItem = new MenuWithIcon(helpMenuNames[1], helpMenuIcons[1]);
        gigaApiMenuItem = new MenuWithIcon(helpMenuNames[2], helpMenuIcons[2]);
        jiniApiMenuItem = new MenuWithIcon(helpMenuNames[3], helpMenuIcons[3]);
        homePageMenuItem = new MenuWithIcon(helpMenuNames[4], helpMenuIcons[4]);
        aboutMenuItem = new MenuWithIcon(helpMenuNames[5], helpMenuIcons[5]);
        helpMenu.add(aboutMenuItem);
        menuBar.add(helpMenu);

        ///////////////////////
        //init popup menu list
        ///////////////////////
        createPopupMenuItem = new MenuWithIcon(containerMenuNames[1], containerMenuIcons[1]);
        restartPopupMenuItem = new MenuWithIcon(containerMenuNames[2], containerMenuIcons[2]);
        shutdownPopupMenuItem = new MenuWithIcon(containerMenuNames[3], containerMenuIcons[3]);
        refreshPopupMenuItem = new MenuWithIcon(containerMenuNames[4], containerMenuIcons[4]);
        showDumpPopupMenuItem = new MenuWithIcon(containerMenuNames[5], containerMenuIcons[5]);

        cleanPopupMenuItem = new MenuWithIcon(spaceMenuNames[1], spaceMenuIcons[1]);
        pingPopupMenuItem = new MenuWithIcon(spaceMenuNames[2], spaceMenuIcons[2]);
        destroyPopupMenuItem = new MenuWithIcon(spaceMenuNames[3], spaceMenuIcons[3]);
        restartSpacePopupMenuItem = new MenuWithIcon("&Restart", spaceMenuIcons[3]);
        stopSpacePopupMenuItem = new MenuWithIcon("S&top", spaceMenuIcons[3]);
        startSpacePopupMenuItem = new MenuWithIcon("&Start", spaceMenuIcons[3]);

        popupTree.add(createPopupMenuItem);
        popupTree.addSeparator();
        popupTree.add(restartPopupMenuItem);
        popupTree.add(shutdownPopupMenuItem);
        popupTree.add(refreshPopupMenuItem);
        popupTree.addSeparator();
        popupTree.add(cleanPopupMenuItem);
        popupTree.add(pingPopupMenuItem);
        popupTree.add(restartSpacePopupMenuItem);
        popupTree.add(destroyPopupMenuItem);
        popupTree.addSeparator();
        popupTree.add(startSpacePopupMenuItem);
        popupTree.add(stopSpacePopupMenuItem);
        popupTree.addSeparator();
        popupTree.add(showDumpPopupMenuItem);
    }

    /**
     * The toolbar bundle arrays need eight entries each. Buttons are created in index order but
     * added in a different visual order, so the index, not the position, ties a button to its icon
     * and tip.
     */
    private void createToolbar() {
        String[] toolbarTips = getResources("toolbar.tips");
        String[] toolbarIcons = getResources("toolbar.icons");
        toolbar.setFloatable(true);

        createSpaceButton = new ButtonWithFixedTooltip(toolbarIcons[0], toolbarTips[0]);
        destroySpaceButton = new ButtonWithFixedTooltip(toolbarIcons[1], toolbarTips[1]);
        restartButton = new ButtonWithFixedTooltip(toolbarIcons[2], toolbarTips[2]);
        shutdownButton = new ButtonWithFixedTooltip(toolbarIcons[3], toolbarTips[3]);
        cleanButton = new ButtonWithFixedTooltip(toolbarIcons[4], toolbarTips[4]);
        pingButton = new ButtonWithFixedTooltip(toolbarIcons[5], toolbarTips[5]);
        refreshButton = new ButtonWithFixedTooltip(toolbarIcons[6], toolbarTips[6]);
        helpButton = new ButtonWithFixedTooltip(toolbarIcons[7], toolbarTips[7]);

        //add components
        toolbar.add(createSpaceButton);
        toolbar.addSeparator();
        toolbar.add(restartButton);
        toolbar.addSeparator();
        toolbar.add(shutdownButton);
        toolbar.addSeparator();
        toolbar.add(refreshButton);
        toolbar.addSeparator();
        toolbar.add(pingButton);
        toolbar.addSeparator();
        toolbar.add(cleanButton);
        toolbar.addSeparator();
        toolbar.add(destroySpaceButton);
        toolbar.addSeparator();
        toolbar.add(helpButton);

        //set property to turn rollover on
        toolbar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
    }

}
