package com.torvelio.tools.spacebrowser;

import com.torvelio.core.Constants;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.service.Service;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.support.DirectoryServiceManager;
import com.torvelio.support.MileRenHome;
import com.torvelio.tools.IServiceManager;
import com.torvelio.tools.LookupServiceListener;
import com.torvelio.tools.cluster.EditCluster;
import com.torvelio.tools.cluster.NewCluster;
import com.torvelio.tools.cluster.view.ClusterViewDlg;
import com.torvelio.tools.cluster.view.DynamicClusterRefreshThread;
import com.torvelio.tools.spacebrowser.statistics.PreferencesPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryManagement;
import net.jini.discovery.LookupDiscovery;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.lease.LeaseRenewalManager;
import net.jini.lookup.ServiceDiscoveryManager;

import org.cybetro.ui.MainFrame;

/**
 * This Class implements complete view of the Grid network with all spaces and containers running
 * under this directory service.
 */
public class SpaceBrowser
        extends JFrame
        implements Constants.SpaceBrowser, Constants.LookupManager, ActionListener {
    /**
     * Shares one restart routine between menu items and toolbar so they behave alike.
     */
    class RestartContainerAL
            implements ActionListener {
        public RestartContainerAL() {
        }

        public void actionPerformed(ActionEvent ae) {
            restartSelectedContainer();
        }
    }

    public class SpaceBrowserMainContainer
            extends JPanel {
        /**
         * Removing this panel from its window triggers onClose, so closing the host window also
         * runs the browser's cleanup.
         */
        public void removeNotify() {
            if (_logger.isLoggable(Level.FINE))
                _logger.fine("Remove Notify");

            onClose();
        }

        /**
         * Only spaces and containers are forwarded; other services are dropped. sdmListener is set
         * in discoveryListenerInit, and calls before that would fail.
         */
        public void serviceAdded(ServiceItem srvItem) {
            if ((srvItem.service instanceof com.torvelio.core.IJSpace) ||
                    (srvItem.service instanceof IJSpaceContainer))
                sdmListener.serviceAdded(srvItem);
        }

        public void serviceRemoved(ServiceItem srvItem) {
            if ((srvItem.service instanceof com.torvelio.core.IJSpace) ||
                    (srvItem.service instanceof IJSpaceContainer))
                sdmListener.serviceRemoved(srvItem);
        }

        /**
         * Changes to an existing service's attributes are deliberately ignored.
         */
        public void serviceChanged(ServiceItem srvItem) {
        }
    }

    private static ResourceBundle resource;

    private Hashtable m_containerMutableNode = new Hashtable();
    public Hashtable m_serviceIDtable = new Hashtable();
    public Hashtable m_proxyServiceTable = new Hashtable();

    private RestartContainerAL restartContainer = new RestartContainerAL();


    public static final String RESOURCE_DIR = "/image/browser";
    //image icons
    private static final String LOGO_ICON = RESOURCE_DIR + "/jspacesIcon.gif";
    private static final String TREE_ICONS = "tree.icons"; //key
    private static final String TOOLBAR_ICONS = "toolbar.icons"; //key
    private static final String TOOLBAR_TIPS = "toolbar.tips"; //key
    private static final String FILE_MENU = "file.menu"; //key
    private static final String FILE_MENU_ICON = "file.menu.icon"; //key
    private static final String HELP_MENU = "help.menu"; //key
    private static final String HELP_MENU_ICON = "help.menu.icon"; //key
    private static final String HELP_MENU_DOCFILES = "help.menu.docfiles"; //key
    private static final String CONTAINER_MENU = "container.menu"; //key
    private static final String CONTAINER_MENU_ICON = "container.menu.icon"; //key
    private static final String SPACE_MENU = "space.menu"; //key
    private static final String CLUSTER_MENU = "cluster.menu"; //key
    private static final String CLUSTER_MENU_ICON = "cluster.menu.icon"; //key
    private static final String SPACE_MENU_ICON = "space.menu.icon"; //key
    private static final String SPACE_CONFIG = "space.config"; //key
    private static final String CONFIG_LABEL = "config.label"; //key
    private static final String ADDRESS_LABEL = "address.label"; //key
    private static final String ADDRESS_URL = "address.url"; //key
    private static final String ADDRESS_TIP = "address.tip"; //key
    private static final String WINDOW_TITLE = "window.title"; //key
    private static final String STATUS_BAR = "statusbar.default.label"; //key
    private static final String WINDOW_MENU = "window.menu"; //key
    private static final String WINDOW_MENU_ICON = "window.menu.icon"; //key
    //branch node
    public static final String CLASSES_LABEL = "Classes"; //key
    public static final String TRANSACTIONS_LABEL = "Transactions"; //key
    public static final String SQL_LABEL = "Query"; //key
    public static final String STATISTICS_LABEL = "Statistics";
    public static final String BENCHMARK_LABEL = "Benchmark";
    public static final String USER_LABEL = "Users";
    private static final String SPACES_LABEL = "Spaces";
    public static final String CLUSTER_ROOT = "Clusters";

    /**
     * Compared with the query text by equals, so this exact string selects edit-only mode.
     */
    private static final String SELECT = "SELECT * FROM SYSTABLES";
    private static final String QUERY_LIMIT = " WHERE rownum<1000";

    public static final String MESSAGE_OBJECT_DOES_NOT_EXIST =
            "Unable to inspect object. It can not be found, probably was already been removed from the space.";

    public ImageIcon QUESTION_ICON;

    public ImageIcon EXCEPTION_ICON;

    public int m_Retries = 2;

    public String localhost;

    //attribute commpoents
    public Vector spaceEnableComp;
    public Vector containerEnableComp;

    private DefaultMutableTreeNode curSelectedNode;
    private TreePath curSelPath;
    //A thread that periodically updates which spaces and containers are running
    private StaleServiceCleanerThread m_StaleServiceCleaner;

    private SpaceURLDialog spaceURLDialog;
    private SpaceBrowserMainContainer mainContainer = new SpaceBrowserMainContainer();
    public JPanel treeContainer = new JPanel();
    public JPanel mainConfigPanel = new JPanel();
    public JPanel adressContainer = new JPanel();
    public JPanel statusContainer = new JPanel();
    public JPanel toolsContainer = new JPanel();
    //----------------------------------containing panes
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
    //---------------------toolbar components
    private JButton createSpaceButton;
    private JButton destroySpaceButton;
    private JButton restartButton;
    private JButton shutdownButton;
    private JButton cleanButton;
    private JButton pingButton;
    private JButton refreshButton;
    private JButton helpButton;
    //---------------------------------
    private JLabel adressLabel = new JLabel();
    public JLabel statusBar = new JLabel();
    private JLabel configLabel = new JLabel();
    private JLabel treeLabel = new JLabel();
    public JToolBar toolbar = new JToolBar();
    public JTextArea configText = new JTextArea();
    private JComboBox adressText = new JComboBox();
    private ComboBoxEditor addressEditor = adressText.getEditor();
    private JButton createSpaceUrlButton = new JButton();
    //tree
    public JTree conTree;
    private DefaultTreeModel conTreeModel;

    //layouts
    private BorderLayout toolsConBorderLayout = new BorderLayout();
    private BorderLayout adressConBorderLayout = new BorderLayout(2, 2);
    private BorderLayout mainConBorderLayout = new BorderLayout();
    private BorderLayout configConBorderLayout = new BorderLayout();
    private BorderLayout treeConBorderLayout = new BorderLayout();
    private BorderLayout statusConBoxLayout = new BorderLayout();
    //menu components
    public JMenuBar menuBar = new JMenuBar();
    private JPopupMenu popupTree = new JPopupMenu();
    private JPopupMenu gridTreePopupMenu = new JPopupMenu();
    private JPopupMenu clusterManagementPopupMenu = new JPopupMenu();
    private JMenu clusterPopupMenuItem;
    private JMenuItem newClusterPopupMenuItem;
    private JMenuItem openClusterPopupMenuItem;
    private JMenuItem verifyClusterPopupMenuItem;
    private JMenuItem viewClusterPopupMenuItem;

    private JMenu viewMenu;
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

    //dialogs
    public NewCluster m_clusterWizardDialog;
    private ClusterViewDlg m_clusterViewDialog;
    public JFileChooser m_fileChooser;

    //spaces and containers lookup fields
    public IServiceManager m_srvManager;
    public boolean m_systemExit;

    private MainFrame iSQLPane;
    private EditCluster currentCluster = null;
    private JSplitPane spinPane;
    private static SpaceBrowser instance;
    private boolean isCreatedWithinAnotherGUIAppl;
    private static final String PROP_WIDTH = "WIDTH";
    private static final String PROP_HEIGHT = "HEIGHT";
    private static final String PROP_X = "X";
    private static final String PROP_Y = "Y";
    private static final String PROP_URL = "URL";
    private static final String PROP_MAX_SAVED_URL_COUNT = "MAX_SAVED_URL_COUNT";
    /**
     * Default length of the URL history; MAX_SAVED_URL_COUNT in the config file replaces it.
     */
    private static final int SAVED_URLS_COUNT = 10;
    private int curURLCount = SAVED_URLS_COUNT;
    /**
     * Keyed by the name from createContainerPresentName, host and container name combined.
     */
    private static HashMap containersMap = new HashMap(3);
    /**
     * Same keys as containersMap, mapping each container to its tree node.
     */
    private static Hashtable containerTreeNodeTable = new Hashtable(3);


    //------------------------------trees
    private final DefaultMutableTreeNode spacesRoot = new DefaultMutableTreeNode("Spaces");
    private final DefaultMutableTreeNode clusterRoot = new DefaultMutableTreeNode("Clusters");
    private ShowDumpResultsFrame dumpResultsFrame;
    private DynamicClusterRefreshThread _dynamicClusterRefreshThread;
    private EditCluster curCluster;

    private static Logger _logger;


    //------------------------------------------------

    private SpaceBrowser(boolean m_component) {
        // Defaults to standalone, not embedded in another GUI application.
        this(m_component, false);
    }


    private SpaceBrowser(boolean launchesFromJVM, boolean isCreatedWithinAnotherGUIAppl) {
        SpaceBrowser.ensureSecurity();
        iSQLPane = new MainFrame();
        try {
            // Set before jbInit so later setup can tell whether the browser was started as its own
            // program.
            this.m_systemExit = launchesFromJVM;
            this.isCreatedWithinAnotherGUIAppl = isCreatedWithinAnotherGUIAppl;

            // getResource returns null for a missing image, and ImageIcon then fails; the outer
            // catch only prints it, so jbInit, discovery and both threads are then skipped.
            URL question_image = this.getClass().getResource("/image/cluster-wizard/question.gif");
            URL exception_image = this.getClass().getResource(RESOURCE_DIR + "/exceptionIcon.gif");
            QUESTION_ICON = new ImageIcon(question_image);
            EXCEPTION_ICON = new ImageIcon(exception_image);

            // jbInit runs before discoveryListenerInit, so the components that discovery depends
            // on exist by then.
            jbInit();

            Toolkit t = Toolkit.getDefaultToolkit();
            Dimension screenSize = t.getScreenSize();
            setIconImage(t.getImage(this.getClass().getResource(LOGO_ICON)));

            Properties props = new Properties();
            try {
                String homeDir = MileRenHome.getHomeDir();
                String propertiesPath = homeDir + "gsbrowser.config";
                // The path is built with no separator, so this relies on the home directory string
                // ending in one. Any failure in this block (missing file, absent or non-numeric X,
                // Y, WIDTH or HEIGHT) skips both the saved bounds and the URL history and falls
                // back to the screen size.
                props.load(new FileInputStream(propertiesPath));
                // The four geometry values are parsed before the URL history, so one bad geometry
                // entry also leaves the address combo empty.
                int x = Integer.parseInt((String) props.get(PROP_X));
                int y = Integer.parseInt((String) props.get(PROP_Y));
                int width = Integer.parseInt((String) props.get(PROP_WIDTH));
                int height = Integer.parseInt((String) props.get(PROP_HEIGHT));
                String maxSavedUrlCount_string = (String) props.get(PROP_MAX_SAVED_URL_COUNT);
                if (maxSavedUrlCount_string != null) {
                    curURLCount = Integer.parseInt(maxSavedUrlCount_string);
                }

                //load and initialize the short list of recently used urls
                Object key;
                DefaultComboBoxModel comboModel = (DefaultComboBoxModel) adressText.getModel();
                // Reads keys URL1 to URLn. With MAX_SAVED_URL_COUNT=3, only URL1, URL2 and URL3
                // are read, whatever else the file holds. Gaps are skipped, and a URL already in
                // the list is not added twice.
                for (int i = 0; i < curURLCount; i++) {
                    key = props.get(PROP_URL + (i + 1));
                    if (key != null && comboModel.getIndexOf(key) == -1)
                        adressText.addItem(key);
                }
                this.setBounds(x, y, width, height);
            } catch (Exception fileNotFound) {
                // Fallback is the full screen width and 25 pixels less than its height.
                this.setSize(screenSize.width, screenSize.height - 25);
            }

            //initialize Jini Discovery
            discoveryListenerInit();
            //this is the thread that periodically updates which spaces and containers are running
            m_StaleServiceCleaner = new StaleServiceCleanerThread(this);
            // The cleaner is started only after discovery is set up, so it runs against
            // initialized service managers.
            new Thread(m_StaleServiceCleaner).start();

            //this thread refreshes dynamic clusters
            _dynamicClusterRefreshThread = new DynamicClusterRefreshThread(this);
            // Unlike the cleaner, this object is itself a Thread and is started directly.
            _dynamicClusterRefreshThread.start();
        } catch (Exception e) {
            // Construction failures are only printed, so the frame can exist half initialized.
            e.printStackTrace();
        }
    }

    //Contains ContainerConfig objects
    private static final Map containerAdminMap = new HashMap();

    /**
     * Config is fetched remotely only the first time an admin proxy is seen. Later calls return
     * the cached object even if the container's config has changed since.
     */
    public static ContainerConfig addContainerToMap(IJSpaceContainerAdmin containerAdmin)
            throws RemoteException {
        ContainerConfig containerConfig =
                (ContainerConfig) containerAdminMap.get(containerAdmin);
        if (containerConfig == null) {
            containerConfig = containerAdmin.getConfig();
            containerAdminMap.put(containerAdmin, containerConfig);
        }
        String containerUniqueName =
                JSpaceUtilities.createContainerPresentName(
                        containerConfig.containerHostName, containerConfig.containerName);
        // The first config stored under a name wins here, while the two-argument overload always
        // overwrites.
        if (!containersMap.containsKey(containerUniqueName)) {
            containersMap.put(containerUniqueName, containerConfig);
        }
        return containerConfig;
    }

    public static void addContainerToMap(ContainerConfig containerConfig, String containerUniqueName) {
        containersMap.put(containerUniqueName, containerConfig);
    }

    public static void removeContainerConfigFromMap(String containerUniqueName) {
        containersMap.remove(containerUniqueName);
    }

    public static void clearContainersMap() {
        containersMap.clear();
    }

    /**
     * Shallow copy, so callers can iterate while entries are added or removed. The tree nodes
     * themselves are shared, not copied.
     */
    public static Hashtable cloneContainerTreeNodeTable() {
        return (Hashtable) containerTreeNodeTable.clone();
    }

    public static void addTreeNodeToContainerTreeNodeTable(DefaultMutableTreeNode container_tree_node, String uniqueName) {
        containerTreeNodeTable.put(uniqueName, container_tree_node);
    }

    public static DefaultMutableTreeNode removeTreeNodeFromContainerTreeNodeTable(String uniqueName) {
        return (DefaultMutableTreeNode) containerTreeNodeTable.remove(uniqueName);
    }

    public static DefaultMutableTreeNode getContainerTreeNode(String uniqueName) {
        return (DefaultMutableTreeNode) containerTreeNodeTable.get(uniqueName);
    }

    private SpaceBrowser() {
        this(true);
    }


    /**
     * Lazy and unsynchronized. The instance it creates is always standalone with m_systemExit set,
     * so it runs its own discovery.
     */
    public static SpaceBrowser getInstance() {
        if (instance == null)
            instance = new SpaceBrowser();
        return instance;
    }

    private SpaceBrowser getBrowser() {
        return this;

    }

    /**
     * This method also revalidates the panel after new component is added.
     */
    public void replaceRightPanel(javax.swing.JComponent component) {
        // Swing does not lay out again after removeAll and add, so the validate and repaint calls
        // are needed for the new panel to appear.
        mainConfigPanel.removeAll();
        mainConfigPanel.add(component, BorderLayout.CENTER);
        component.validate();
        component.repaint();
        mainConfigPanel.validate();
        mainConfigPanel.repaint();
    }


    public SpaceTreeNode getSelectedSpaceNode() {
        return selectedSpaceNode;
    }

    private SpaceTreeNode selectedSpaceNode = null; //when spaceNode is selected this contains this space

    /**
     * The SpaceTreeNode becomes the user object of a plain tree node, and tree code reads it back
     * via getUserObject.
     */
    private synchronized DefaultMutableTreeNode createSpaceNode(Object srvItem, IJSpaceContainer container) {
        SpaceTreeNode res_node = new SpaceTreeNode(srvItem, container);
        return new DefaultMutableTreeNode(res_node);
    }

    private Hashtable statisticsPerSpace = new Hashtable();

    /**
     * Text exactly equal to SELECT is only placed in the editor. Anything else is executed at once
     * with QUERY_LIMIT appended, e.g. "SELECT * FROM Foo" runs as "SELECT * FROM Foo WHERE
     * rownum<1000", so the text must not already carry a WHERE clause. A null text fails here and
     * is only printed.
     */
    public void showQueryPanel(String initialText, SpaceTreeNode node) {
        try {
            // The connection is switched before the panel is shown, so the query runs against this
            // node's space.
            iSQLPane.setDBConnection(node.getConnection());
            mainConfigPanel.removeAll();
            mainConfigPanel.add(iSQLPane.getPanel(), BorderLayout.CENTER);
            mainConfigPanel.validate();
            mainConfigPanel.repaint();
            if (initialText.equals(SELECT)) {
                iSQLPane.getWorkBench().setQueryString(node.toString(), initialText);
            } else {
                iSQLPane.getWorkBench().runQuery(node.toString(), initialText + QUERY_LIMIT);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public MainFrame getISQLPane() {
        return iSQLPane;
    }

    private void discoveryListenerInit() {
        LookupLocator unicastLocator = null;
        try {
            sdmListener = new LookupServiceListener();

            m_srvManager = new SrvManager(this);
            // m_clusterViewDialog must already exist here; if it is null, the resulting exception
            // lands in the catch below, is logged only at FINE, and no discovery manager is
            // created.
            sdmListener.addServiceManager(m_clusterViewDialog.getServiceManager());
            sdmListener.addServiceManager(m_srvManager);

            //set up own discovery only when not embedded in another GUI application
            if (!isCreatedWithinAnotherGUIAppl) {
                // Expected format is "host" or "host:port", e.g. "lus1:4162" gives host lus1, port
                // 4162. An empty value makes nextToken throw, and discovery is then not started at
                // all.
                String host = System.getProperty("com.gs.browser.unicast_discovery");
                if (host != null) {
                    StringTokenizer st = new StringTokenizer(host, ":");
                    String host2 = st.nextToken();
                    // 4160 is the standard Jini unicast discovery port.
                    int port = 4160;
                    if (st.hasMoreTokens())
                        port = Integer.parseInt(st.nextToken());
                    unicastLocator = new LookupLocator(host2, port);
                    if (_logger.isLoggable(Level.FINE))
                        _logger.fine("Unicast discovery on host: " + host);
                }
                // ALL_GROUPS means multicast discovery of every group unless
                // com.gs.jini_lus.groups narrows it. A unicast locator, when given, is used in
                // addition to the groups.
                String[] arrClusterGroups = LookupDiscovery.ALL_GROUPS;
                String clusterGroups = System.getProperty(
                        "com.gs.jini_lus.groups"
                        , null);
                if (clusterGroups != null)
                    arrClusterGroups = DirectoryServiceManager.parseLookupGroups(clusterGroups);
                LookupLocator[] arrLookupLocators = null;
                if (unicastLocator != null)
                    arrLookupLocators = new LookupLocator[]{unicastLocator};
                // The listener also receives lookup service discovery events.
                ldm = new LookupDiscoveryManager(arrClusterGroups, arrLookupLocators, sdmListener);

                sdm = new ServiceDiscoveryManager(ldm, new LeaseRenewalManager());


                //create filter for getting back Service instances only
                Class[] classes = new Class[1];
                classes[0] = Service.class;


                // Matches by type only, so only services implementing Service reach the listener.
                ServiceTemplate templateUnicast = new ServiceTemplate(null, classes, null);


                //create lookup cache and receive all
                //notification of all existing services.
                //catch appear and disappear of new services from the network
                sdm.createLookupCache(templateUnicast, null, sdmListener);

            } //end of if(!isCreatedWithinAnotherGUIAppl)

        } catch (Exception ex) {
            // Failures here are visible only with FINE logging on.
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, ex.toString(), ex);
        }
    }

    private LookupServiceListener sdmListener = null;
    private DiscoveryManagement ldm = null;
    private ServiceDiscoveryManager sdm = null;
    private static final String CONFIRM_MESSAGE_COMMON = "\nAre you sure you want to continue?";
    private static final String CONFIRM_MESSAGE_STOP_CLUSTER = "Cluster space members will be stopped."
            + CONFIRM_MESSAGE_COMMON;
    private static final String CONFIRM_MESSAGE_RESTART_CLUSTER = "Cluster space members will be restarted."
            + CONFIRM_MESSAGE_COMMON;
    private static final String CONFIRM_MESSAGE_CLEAN_CLUSTER = "Cluster space members will be cleaned."
            + CONFIRM_MESSAGE_COMMON;
    private static final String CONFIRM_MESSAGE_SHUTDOWN_CLUSTER = "Cluster space members will be shutdown."
            + CONFIRM_MESSAGE_COMMON;
}
