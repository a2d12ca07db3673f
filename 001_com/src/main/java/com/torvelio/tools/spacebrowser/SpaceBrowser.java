/*
 * Builds and runs the Swing window that shows discovered space containers, their spaces and loaded
 * clusters as one tree, and lets the user manage them. The constructor builds the panels, menus
 * and listeners through jbInit, restores the saved window bounds and recent URLs from
 * gsbrowser.config in the home directory, sets up Jini discovery feeding a LookupServiceListener,
 * and starts the stale-service cleaner and the dynamic cluster refresh thread. The public add and
 * remove methods keep the tree in step with several lookup tables: proxy to node, ServiceID to
 * node, container node to ServiceID, and static tables keyed by container name. Removal replaces a
 * node's user object with a stale marker and then either drops the node or hands it to the cleaner
 * thread. Selecting a node runs doNodeSelected, which picks the right-hand panel and enables the
 * space or container controls, while remote operations run on worker threads behind progress bars.
 */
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
import java.awt.Font;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.MissingResourceException;
import java.util.Set;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.tools.cluster.ClusterMemberInfo;
import com.torvelio.tools.cluster.view.ServiceManagerImpl;
import com.torvelio.tools.spacebrowser.statistics.ColorMap;
import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.LostConnectionException;
import com.torvelio.core.filters.GenericPrincipal;
import com.torvelio.tools.cluster.FileFilterExt;
import com.torvelio.tools.filters.SortFiltersDialog;
import com.torvelio.tools.spacebrowser.benchmark.BenchMarkPanel;
import com.torvelio.tools.spacebrowser.benchmark.BenchMarkPanelFactory;
import com.torvelio.tools.spacebrowser.statistics.StatisticPanel;
import java.util.Iterator;
import net.jini.core.lookup.ServiceID;
import com.torvelio.core.exception.SpaceAlreadyStartedException;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import com.torvelio.core.NoSuchNameException;
import com.torvelio.core.SpaceSecurityException;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.exception.SpaceAlreadyStoppedException;
import com.torvelio.tools.cluster.view.ClusterTree;
import com.sun.jini.admin.DestroyAdmin;
import net.sf.retrotranslator.runtime.java.lang._Thread;
import java.util.Arrays;
import com.torvelio.core.CreateException;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import java.awt.Component;
import java.io.ByteArrayInputStream;
import javax.swing.tree.DefaultTreeCellRenderer;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.SpaceURLParser;
import javax.swing.ProgressMonitor;
import com.torvelio.support.ClassLoaderUtil;
import com.torvelio.support.LogConfigLoader;
import com.torvelio.support.PolicyLoader;
import java.awt.Container;
import java.awt.event.KeyAdapter;
import java.net.ServerSocket;
import java.rmi.RMISecurityManager;
import java.util.List;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import org.jini.rio.boot.BootUtil;
import org.jini.rio.tools.webster.Webster;

/**
 * This Class implements complete view of the Grid network with all spaces and containers running
 * under this directory service.
 *
 * Main window of the space browser. It runs either as a standalone frame or inside another GUI
 * application; in the second case jbInit builds the panels but attaches nothing to this frame, and
 * every menu item registers this object as its ActionListener.
 *
 * This class is a JiniSpace Browser Application.
 *
 * Main browser frame. The tree is rooted at "Spaces", with container nodes whose children are
 * space nodes, and each node's user object is a JSpaceProxyWrapper.
 *
 * SpaceBrowser is the  Swing main browser window that is container to the
 * Container tree, the action buttons panels and the panels tabs.
 */
public class SpaceBrowser
        extends JFrame
        implements Constants.SpaceBrowser, Constants.LookupManager, ActionListener {
    /**
     * Filled by jbInit from SpaceBrowserResources. It is static so the static getResources can
     * read it, which means getResources has no bundle to read until the first browser has run
     * jbInit.
     */
    private static ResourceBundle resource;

    /**
     * Maps a container tree node to the ServiceID it was discovered with. addContainerTree adds an
     * entry only when a ServiceID is known, and cleanContainerTables uses it to find which entry
     * to drop from m_serviceIDtable when a container goes away.
     */
    private Hashtable m_containerMutableNode = new Hashtable();
    /**
     * Maps a ServiceID to its tree node, for containers and spaces alike.
     * removeContainerTree(ServiceID), removeSpaceNode(ServiceID) and selectSpaceOperationNode find
     * nodes through it, so a node added without an ID can't be reached by those calls.
     */
    public Hashtable m_serviceIDtable = new Hashtable();
    /**
     * Maps a container or space proxy to its tree node. addContainerTree, addSpaceNodes and
     * addSpaceNode treat a present key as "already shown". Every removal path therefore takes the
     * proxy out again, so that a later rediscovery can add the service back.
     */
    public Hashtable m_proxyServiceTable = new Hashtable();

    /**
     * Replaced by a fresh instance in initActions; that instance is the one wired to the restart
     * menu items and the restart button.
     */
    private RestartContainerAL restartContainer = new RestartContainerAL();


    /**
     * Classpath folder for the browser's images. The logo, the exception icon and most tree icons
     * are loaded from under it.
     */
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
    /**
     * These labels name the fixed child nodes of each space. doNodeSelected, the tree mouse
     * listener, addSpaceNodes, addSpaceNode and TreeRenderer all use string literals with the same
     * text, so a label changed here alone no longer matches those nodes.
     */
    public static final String TRANSACTIONS_LABEL = "Transactions"; //key
    public static final String SQL_LABEL = "Query"; //key
    public static final String STATISTICS_LABEL = "Statistics";
    public static final String BENCHMARK_LABEL = "Benchmark";
    public static final String USER_LABEL = "Users";
    private static final String SPACES_LABEL = "Spaces";
    public static final String CLUSTER_ROOT = "Clusters";

    /**
     * showQueryPanel treats this exact text as the default query: it is placed in the workbench
     * editor without being run.
     */
    private static final String SELECT = "SELECT * FROM SYSTABLES";
    /**
     * Appended to any other query before it runs, which caps the result below a thousand rows.
     */
    private static final String QUERY_LIMIT = " WHERE rownum<1000";

    public static final String MESSAGE_OBJECT_DOES_NOT_EXIST =
            "Unable to inspect object. It can not be found, probably was already been removed from the space.";

    public ImageIcon QUESTION_ICON;

    public ImageIcon EXCEPTION_ICON;

    /**
     * Number of pings addContainerTree sends to a newly seen container. Only a failure on the last
     * attempt drops the container. With 2, a first ping that fails followed by one that succeeds
     * still adds it.
     */
    public int m_Retries = 2;

    /**
     * Local host name, set by createTree. It falls back to "localhost" when the name can't be
     * resolved.
     */
    public String localhost;

    //attribute commpoents
    public Vector spaceEnableComp;
    /**
     * Holds the controls that apply to a selected space (spaceEnableComp) or a selected container
     * (containerEnableComp). initEnabledComponts fills both once the buttons and menu items exist,
     * and setEnable switches a whole group at once.
     */
    public Vector containerEnableComp;

    /**
     * The node doNodeSelected last handled. doNodeSelected returns at once when handed the same
     * node again, so refreshCurSelectedRigthPanel clears this field first to force a redisplay.
     * The space action listeners also read it on their worker threads to find their target.
     */
    private DefaultMutableTreeNode curSelectedNode;
    /**
     * Path of curSelectedNode. closeCluster selects its parent after removing a cluster node, and
     * cluster member nodes pass it to the cluster tree.
     */
    private TreePath curSelPath;
    //A thread that periodically updates which spaces and containers are running
    private StaleServiceCleanerThread m_StaleServiceCleaner;

    /**
     * Space URL builder dialog. It is created on the first click of the "..." button and reused
     * afterwards.
     */
    private SpaceURLDialog spaceURLDialog;
    /**
     * Root panel holding the address bar and the split pane. In standalone mode it fills the
     * frame. When the browser is embedded, getMainPanel hands this panel to the host, and its
     * removeNotify runs onClose.
     */
    private SpaceBrowserMainContainer mainContainer = new SpaceBrowserMainContainer();
    public JPanel treeContainer = new JPanel();
    public JPanel mainConfigPanel = new JPanel();
    public JPanel adressContainer = new JPanel();
    public JPanel statusContainer = new JPanel();
    public JPanel toolsContainer = new JPanel();
    //----------------------------------containing panes
    public NewSpaceDialog newSpaceDialog;
    /**
     * Static so that the static showException can reach it. It stays null until createDialogs
     * runs, and showException does nothing until then.
     */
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
    /**
     * Editable combo of recently used space URLs. initLabels adds the default container URL as its
     * first entry, and doSave writes the first entries back to the config file.
     */
    private JComboBox adressText = new JComboBox();
    private ComboBoxEditor addressEditor = adressText.getEditor();
    private JButton createSpaceUrlButton = new JButton();
    //tree
    public JTree conTree;
    /**
     * Model of conTree, taken from the tree in createTree. Its monitor is the lock the add and
     * remove methods hold around tree changes.
     */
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
    /**
     * Popup for container and space nodes; its items mirror the container and space menus.
     */
    private JPopupMenu popupTree = new JPopupMenu();
    /**
     * Popup shown on the Clusters root node, offering new, open, view and verify.
     */
    private JPopupMenu gridTreePopupMenu = new JPopupMenu();
    /**
     * Popup for a loaded cluster node; handleClusterMenuState sets which of its items are enabled
     * before it is shown.
     */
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
    /**
     * Cluster viewer dialog. Besides showing clusters, it owns the service manager that tracks
     * cluster members and one ClusterTree per cluster name. addClusterTree swaps in whatever
     * instance it is given.
     */
    private ClusterViewDlg m_clusterViewDialog;
    public JFileChooser m_fileChooser;

    //spaces and containers lookup fields
    public IServiceManager m_srvManager;
    /**
     * True when the browser owns the JVM. In that case exit calls System.exit; otherwise it only
     * hides the frame.
     */
    public boolean m_systemExit;

    /**
     * SQL workbench whose panel showQueryPanel places on the right side when the Query node is
     * selected.
     */
    private MainFrame iSQLPane;
    /**
     * Cluster whose panel is shown, set by showClusterPanel. The cluster menu actions and
     * handleClusterMenuState read its members, so a cluster must have been shown before they run.
     */
    private EditCluster currentCluster = null;
    private JSplitPane spinPane;
    /**
     * Shared browser returned by getInstance and getMainPanel. main may also store a non-exiting
     * browser here.
     */
    private static SpaceBrowser instance;

    // Flag determines whether SpaceBrowser is created as an independent
    // application or within another GUI application
    private boolean isCreatedWithinAnotherGUIAppl = false;
    /**
     * Keys in gsbrowser.config. The constructor reads them, and doSave writes the same names as
     * literals. Recent URLs are stored as URL1, URL2 and so on.
     */
    private static final String PROP_WIDTH = "WIDTH";
    private static final String PROP_HEIGHT = "HEIGHT";
    private static final String PROP_X = "X";
    private static final String PROP_Y = "Y";
    private static final String PROP_URL = "URL";
    private static final String PROP_MAX_SAVED_URL_COUNT = "MAX_SAVED_URL_COUNT";
    /**
     * Default number of recent URLs that are read and saved.
     */
    private static final int SAVED_URLS_COUNT = 10;
    /**
     * Limit on recent URLs, replaced by MAX_SAVED_URL_COUNT from the config file when that key is
     * present. Example: a value of 5 reads URL1 to URL5 and saves at most the first five combo
     * entries.
     */
    private int curURLCount = SAVED_URLS_COUNT;
    /**
     * Keyed by the container name, as the container tree nodes are.
     */
    private static HashMap containersMap = new HashMap(3);
    /**
     * Maps a container name, which is the text of its tree node, to the container node.
     * addContainerTree fills it, cleanContainerTables removes entries, and getBrowserInfo iterates
     * over a clone of it.
     */
    private static Hashtable containerTreeNodeTable = new Hashtable(3);


    //------------------------------trees
    private final DefaultMutableTreeNode spacesRoot = new DefaultMutableTreeNode("Spaces");
    /**
     * Parent of the loaded cluster nodes. Like spacesRoot it sits under an invisible root, so both
     * show as top-level entries.
     */
    private final DefaultMutableTreeNode clusterRoot = new DefaultMutableTreeNode("Clusters");
    /**
     * Container dump window, created on first use and reused afterwards.
     */
    private ShowDumpResultsFrame dumpResultsFrame;
    /**
     * Thread that refreshes dynamically clustered spaces. checkForClusterdSpaceAndAddClusterToTree
     * registers proxies with it, and closeCluster unregisters a cluster by name.
     */
    private DynamicClusterRefreshThread _dynamicClusterRefreshThread;
    /**
     * Cluster of the node doNodeSelected last handled, or null. refreshCurSelectedRigthPanel and
     * updateDynamicClusterMembers compare against this field, while the cluster menu actions use
     * currentCluster instead.
     */
    private EditCluster curCluster;

    /**
     * Assigned in main and in getMainPanel before either of them builds a browser.
     */
    private static Logger _logger;

    //Contains ContainerConfig objects
    private static final Map containerAdminMap = new HashMap();

    /**
     * Space whose child node (Query, Statistics, Runtime and so on) was selected last.
     * doNodeSelected takes it from the parent node's user object.
     */
    private SpaceTreeNode selectedSpaceNode = null; //when spaceNode is selected this contains this space

    /**
     * Holds one StatisticPanel per space, keyed by the space object ID, so returning to a space's
     * Statistics node shows the same panel. When the space is removed, its panel stops refreshing
     * and is dropped.
     */
    private Hashtable statisticsPerSpace = new Hashtable();

    /**
     * Receives discovery events and forwards them to the registered service managers.
     * SpaceBrowserMainContainer also forwards events to it.
     */
    private LookupServiceListener sdmListener = null;
    /**
     * Lookup discovery manager and service discovery manager. discoveryListenerInit sets them only
     * in standalone mode.
     */
    private DiscoveryManagement ldm = null;
    private ServiceDiscoveryManager sdm = null;
    private static final String CONFIRM_MESSAGE_COMMON = "\nAre you sure you want to continue?";
    /**
     * Confirmation texts for the cluster operations. actionPerformed passes string literals with
     * the same text.
     */
    private static final String CONFIRM_MESSAGE_STOP_CLUSTER = "Cluster space members will be stopped."
            + CONFIRM_MESSAGE_COMMON;
    private static final String CONFIRM_MESSAGE_RESTART_CLUSTER = "Cluster space members will be restarted."
            + CONFIRM_MESSAGE_COMMON;
    private static final String CONFIRM_MESSAGE_CLEAN_CLUSTER = "Cluster space members will be cleaned."
            + CONFIRM_MESSAGE_COMMON;
    private static final String CONFIRM_MESSAGE_SHUTDOWN_CLUSTER = "Cluster space members will be shutdown."
            + CONFIRM_MESSAGE_COMMON;

    /**
     * HTTP server for the RMI codebase. loadWebsterHttpServer starts it when enabled, and exit
     * terminates it.
     */
    private static Webster websterHttpServer = null;

    /**
     * Listener for the restart menu items and button; it restarts the selected container.
     */
    class RestartContainerAL
            implements ActionListener {
        public RestartContainerAL() {
        }

        public void actionPerformed(ActionEvent ae) {
            restartSelectedContainer();
        }
    }

    /**
     * Main container for the controls in SpaceBrowser.
     */
    public class SpaceBrowserMainContainer extends JPanel {

        /**
         * Panel returned by getMainPanel, which lets a host application drive the browser.
         * Removing the panel from its parent closes the browser, and its service methods pass
         * space and container events on to the discovery listener.
         */
        public SpaceBrowserMainContainer() {}

        /**
         * Called when this panel leaves its parent. It saves the settings and runs exit through
         * onClose, so a host that removes the panel also shuts down the browser's cluster service
         * manager and HTTP server.
         */
        public void removeNotify() {
            if (_logger.isLoggable(Level.FINE))
                _logger.fine("Remove Notify");

            onClose();
        }

        /**
         * Only space and container services go on to sdmListener; any other service type is
         * ignored.
         */
        public void serviceAdded(net.jini.core.lookup.ServiceItem serviceItem) {
            if ((serviceItem.service instanceof  IJSpace) ||
                (serviceItem.service instanceof IJSpaceContainer)) {
                sdmListener.serviceAdded(serviceItem);
            }
        }

        /**
         * Uses the same filter as serviceAdded.
         */
        public void serviceRemoved(net.jini.core.lookup.ServiceItem serviceItem) {
            if ((serviceItem.service instanceof  IJSpace) ||
                (serviceItem.service instanceof IJSpaceContainer)) {
                sdmListener.serviceRemoved(serviceItem);
            }
        }

        /**
         * Changes to a service are not forwarded.
         */
        public void serviceChanged(net.jini.core.lookup.ServiceItem serviceItem) { }
    }


    //------------------------------------------------

    private SpaceBrowser(boolean launchesFromJVM) {
        // Standalone construction: the browser is not embedded in another application.
        this(launchesFromJVM, false);
    }


    /**
     * Builds the browser, and the order of steps matters. jbInit creates the cluster view dialog
     * that discoveryListenerInit registers with the listener, and the panels must exist before
     * discovery can add nodes to them. Any exception is printed and the partly built browser is
     * kept.
     */
    private SpaceBrowser(boolean launchesFromJVM, boolean isCreatedWithinAnotherGUIAppl) {
        // Installs the security policy or manager before any remote code is loaded.
        SpaceBrowser.ensureSecurity();
        iSQLPane = new MainFrame();
        try {
            this.m_systemExit = launchesFromJVM;
            this.isCreatedWithinAnotherGUIAppl = isCreatedWithinAnotherGUIAppl;

            // Icons for the confirm and error dialogs, loaded from the classpath.
            URL question_image = this.getClass().getResource("/image/cluster-wizard/question.gif");
            URL exception_image = this.getClass().getResource(RESOURCE_DIR + "/exceptionIcon.gif");
            QUESTION_ICON = new ImageIcon(question_image);
            EXCEPTION_ICON = new ImageIcon(exception_image);

            // Runs before the saved URLs are read. initLabels, called from jbInit, adds the
            // default URL, so that URL stays first in the combo.
            jbInit();

            Toolkit t = Toolkit.getDefaultToolkit();
            Dimension screenSize = t.getScreenSize();
            setIconImage(t.getImage(this.getClass().getResource(LOGO_ICON)));

            // Loads the saved window geometry and URLs. A missing file, a missing key
            // (Integer.parseInt of null throws) or a malformed number all land in the catch, which
            // sizes the window to the screen minus 25 pixels instead.
            Properties props = new Properties();
            try {
                String homeDir = MileRenHome.getHomeDir();
                String propertiesPath = homeDir + "gsbrowser.config";
                props.load(new FileInputStream(propertiesPath));
                int x = Integer.parseInt((String) props.get(PROP_X));
                int y = Integer.parseInt((String) props.get(PROP_Y));
                int width = Integer.parseInt((String) props.get(PROP_WIDTH));
                int height = Integer.parseInt((String) props.get(PROP_HEIGHT));
                String maxSavedUrlCount_string = (String) props.get(PROP_MAX_SAVED_URL_COUNT);
                // MAX_SAVED_URL_COUNT is optional; without it the default limit of 10 applies.
                if (maxSavedUrlCount_string != null) {
                    curURLCount = Integer.parseInt(maxSavedUrlCount_string);
                }

                //load and initialize the short list of recently used urls
                Object key;
                DefaultComboBoxModel comboModel = (DefaultComboBoxModel) adressText.getModel();
                // Reads URL1 up to URL<limit>, skipping missing keys and any URL already in the
                // combo. Example: with a limit of 10 and only URL1 and URL3 saved, two entries are
                // added after the default one.
                for (int i = 0; i < curURLCount; i++) {
                    key = props.get(PROP_URL + (i + 1));
                    if (key != null && comboModel.getIndexOf(key) == -1)
                        adressText.addItem(key);
                }
                // Bounds are applied only after every value has parsed, so a partly valid file
                // leads to the fallback size instead.
                this.setBounds(x, y, width, height);
            } catch (Exception fileNotFound) {
                this.setSize(screenSize.width, screenSize.height - 25);
            }

            //initialize Jini Discovery
            discoveryListenerInit();
            //this is the thread that periodically updates which spaces and containers are running
            m_StaleServiceCleaner = new StaleServiceCleanerThread(this);
            // The cleaner is a Runnable and runs on its own thread. The removal methods hand it
            // stale nodes through addServiceNode.
            new Thread(m_StaleServiceCleaner).start();

            //this thread refreshes dynamic clusters
            _dynamicClusterRefreshThread = new DynamicClusterRefreshThread(this);
            // This one is a Thread subclass and is started directly.
            _dynamicClusterRefreshThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the container's configuration and fetches it remotely at most once per admin object:
     * the first call caches it in containerAdminMap and later calls reuse it. The config is also
     * published under the container name in containersMap, but only if no entry exists there yet,
     * so an earlier entry for the same name is kept. Throws RemoteException when the remote
     * getConfig fails.
     */
    public static ContainerConfig addContainerToMap(IJSpaceContainerAdmin containerAdmin)
            throws RemoteException {
        ContainerConfig containerConfig =
                (ContainerConfig) containerAdminMap.get(containerAdmin);
        if (containerConfig == null) {
            containerConfig = containerAdmin.getConfig();
            containerAdminMap.put(containerAdmin, containerConfig);
        }
        // keyed like the container's tree node (its name), which callers pass to getContainerConfig
        String containerUniqueName = containerConfig.containerName;
        if (!containersMap.containsKey(containerUniqueName)) {
            containersMap.put(containerUniqueName, containerConfig);
        }
        return containerConfig;
    }

    /**
     * Stores the config under the given name, replacing any previous entry.
     */
    public static void addContainerToMap(ContainerConfig containerConfig, String containerUniqueName) {
        containersMap.put(containerUniqueName, containerConfig);
    }

    /**
     * Removes the entry by name only. containerAdminMap is left alone, so the next
     * addContainerToMap for the same admin reuses the cached config without a remote call.
     */
    public static void removeContainerConfigFromMap(String containerUniqueName) {
        containersMap.remove(containerUniqueName);
    }

    public static void clearContainersMap() {
        containersMap.clear();
    }

    /**
     * Returns a shallow copy, so callers can iterate while other threads add or remove entries.
     */
    public static Hashtable cloneContainerTreeNodeTable() {
        return (Hashtable) containerTreeNodeTable.clone();
    }

    /**
     * Registers a container node under its name, replacing any node already registered for that
     * name.
     */
    public static void addTreeNodeToContainerTreeNodeTable(DefaultMutableTreeNode container_tree_node, String uniqueName) {
        containerTreeNodeTable.put(uniqueName, container_tree_node);
    }

    /**
     * Returns the removed node, or null when the name was not registered.
     */
    public static DefaultMutableTreeNode removeTreeNodeFromContainerTreeNodeTable(String uniqueName) {
        return (DefaultMutableTreeNode) containerTreeNodeTable.remove(uniqueName);
    }

    public static DefaultMutableTreeNode getContainerTreeNode(String uniqueName) {
        return (DefaultMutableTreeNode) containerTreeNodeTable.get(uniqueName);
    }

    /**
     * Standalone browser that ends the JVM when closed; getInstance uses this constructor.
     */
    private SpaceBrowser() {
        this(true);
    }


    /**
     * Creates the standalone browser on the first call and returns the same object afterwards,
     * including an instance already stored by main or getMainPanel.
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
        // Swaps the single component in the right-hand panel. The new component is laid out first
        // and then the panel, so it appears at its final size.
        mainConfigPanel.removeAll();
        mainConfigPanel.add(component, BorderLayout.CENTER);
        component.validate();
        component.repaint();
        mainConfigPanel.validate();
        mainConfigPanel.repaint();
    }


    /**
     * Null until a child node of a space, such as Query, Statistics or Runtime, has been selected.
     */
    public SpaceTreeNode getSelectedSpaceNode() {
        return selectedSpaceNode;
    }

    /**
     * Space nodes carry a SpaceTreeNode, which keeps the container alongside the proxy.
     * addSpaceNodes and addSpaceNode use this for spaces that are not secured.
     */
    private synchronized DefaultMutableTreeNode createSpaceNode(Object srvItem, IJSpaceContainer container) {
        SpaceTreeNode res_node = new SpaceTreeNode(srvItem, container);
        return new DefaultMutableTreeNode(res_node);
    }

    /**
     * Points the workbench at the space's connection, puts the workbench panel on the right, and
     * then either presets or runs the query. Example: "SELECT * FROM SYSTABLES" is only placed in
     * the editor, while "SELECT * FROM Person" runs as "SELECT * FROM Person WHERE rownum<1000".
     * Failures are printed, and the panel stays swapped.
     */
    public void showQueryPanel(String initialText, SpaceTreeNode node) {
        try {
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

    /**
     * Sets up discovery. The cluster view's service manager and a SrvManager are both registered
     * with one LookupServiceListener, so every event the listener receives reaches both. Only a
     * standalone browser creates its own discovery managers. Any failure is logged at FINE and
     * leaves the browser without discovery.
     */
    private void discoveryListenerInit() {
        LookupLocator unicastLocator = null;
        try {
            sdmListener = new LookupServiceListener();

            m_srvManager = new SrvManager(this);
            sdmListener.addServiceManager(m_clusterViewDialog.getServiceManager());
            sdmListener.addServiceManager(m_srvManager);

            //set up own discovery only when not embedded in another GUI application
            if (!isCreatedWithinAnotherGUIAppl) {
                // Optional unicast lookup host, given as host or host:port, with the port
                // defaulting to 4160. Example: "lus1:4162" gives host lus1 and port 4162, while
                // "lus1" uses port 4160.
                String host = System.getProperty("com.gs.browser.unicast_discovery");
                if (host != null) {
                    StringTokenizer st = new StringTokenizer(host, ":");
                    String host2 = st.nextToken();
                    int port = 4160;
                    if (st.hasMoreTokens())
                        port = Integer.parseInt(st.nextToken());
                    unicastLocator = new LookupLocator(host2, port);
                    if (_logger.isLoggable(Level.FINE))
                        _logger.fine("Unicast discovery on host: " + host);
                }
                // Groups default to all groups. When the groups property is set, its parsed list
                // is used instead.
                String[] arrClusterGroups = LookupDiscovery.ALL_GROUPS;
                String clusterGroups = System.getProperty(
                        "com.gs.jini_lus.groups"
                        , null);
                if (clusterGroups != null)
                    arrClusterGroups = DirectoryServiceManager.parseLookupGroups(clusterGroups);
                LookupLocator[] arrLookupLocators = null;
                // Without a unicast host the locator array stays null, so discovery works by
                // groups only.
                if (unicastLocator != null)
                    arrLookupLocators = new LookupLocator[]{unicastLocator};
                // The listener also receives the discovery events of the lookup discovery manager.
                ldm = new LookupDiscoveryManager(arrClusterGroups, arrLookupLocators, sdmListener);

                // Service discovery runs on top of the group and unicast discovery, and a
                // LeaseRenewalManager renews the leases.
                sdm = new ServiceDiscoveryManager(ldm, new LeaseRenewalManager());


                //create filter for getting back Service instances only
                Class[] classes = new Class[1];
                // The template matches any service implementing Service, with no ID or attribute
                // constraints. The lookup cache then reports existing and later matching services
                // to sdmListener.
                classes[0] = Service.class;


                ServiceTemplate templateUnicast = new ServiceTemplate(null, classes, null);


                //create lookup cache and receive all
                //notification of all existing services.
                //catch appear and disappear of new services from the network
                sdm.createLookupCache(templateUnicast, null, sdmListener);

            } //end of if(!isCreatedWithinAnotherGUIAppl)

        } catch (Exception ex) {
            // Discovery problems are visible only when FINE logging is enabled.
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, ex.toString(), ex);
        }
    }

    /**
     * Builds the UI, and the call order matters. The bundle must load before anything calls
     * getResources. createDialogs comes before createMenus and initLabels, which use the cluster
     * view dialog's menu and the runtime panel's icon. The toolbar and menus come before
     * initActions and initEnabledComponts, which wire and group them.
     */
    private void jbInit() throws Exception {
        //load the resource bundle
        try {
            // Without the bundle no labels or icons can be read, so the browser exits with status
            // 1 and the exception is rethrown.
            resource = ResourceBundle.getBundle("SpaceBrowserResources");
        } catch (MissingResourceException ex) {
            System.err.println();
            System.err.println("Can't find the SpaceBrowserResources.properties file that contains all resource names.");
            //if not found exit browser!
            exit(1);
            throw ex;
        }

        //config components
        adressText.setAutoscrolls(true);
        // Font style 1 is Font.BOLD.
        adressText.setFont(new Font("Dialog", 1, 12));
        // Opens the SpaceURLDialog builder; initActions adds its listener.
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

        // The tree sits in a scroll pane on the left side of the split.
        treeContainer.add(new JScrollPane(conTree), BorderLayout.CENTER);
        treeContainer.add(treeLabel, BorderLayout.NORTH);


        //set preferred size to panel
        Dimension dim = new Dimension(650, 540);
        // Preferred size of the right-hand panel; the split pane uses preferred sizes to place its
        // divider at first.
        mainConfigPanel.setPreferredSize(dim);

        //add the components to the containers
        toolsContainer.add(toolbar, BorderLayout.CENTER);
        statusContainer.add(statusBar, null);
        adressContainer.add(adressLabel, BorderLayout.WEST);
        adressContainer.add(adressText, BorderLayout.CENTER);
        adressContainer.add(createSpaceUrlButton, BorderLayout.EAST);

        // Embedded, the right-hand panel is wrapped in a scroll pane; standalone, it goes into the
        // split pane directly.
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
        // The split pane fills the centre below the address bar.
        mainContainer.add(spinPane, BorderLayout.CENTER);

        //create the space view panel
        spacesViewPanel = new SpacesViewPanel(this);

        //disable all components that must be enabled only when container or space is selected
        setEnable(spaceEnableComp, false);
        // Both control groups start disabled, and selecting a node enables them.
        setEnable(containerEnableComp, false);

        // Only a standalone browser attaches the menu bar, toolbar, status bar and main panel to
        // this frame. When embedded, the host shows mainContainer, and the menus are built but not
        // displayed.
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
        // Schema names come from the selected container's configuration. With no container
        // selected, or when the remote call fails, the full built-in list is offered instead, and
        // a remote failure is also shown in the exception dialog.
        IJSpaceContainerAdmin jsca = getCurrentContainer();
        String[] schemas;

        if (jsca != null) {
            Map spaceSchemas = null;

            try {
                spaceSchemas = jsca.getConfig().getSpaceSchemasMap();
            } catch (RemoteException re) {
                showException(re.toString(), re);
                return new DefaultComboBoxModel(Constants.Schemas.ALL_SCHEMAS_ARRAY);
            }

            // Names come out in the key set's own order.
            Set spaceSchemasKeySet = spaceSchemas.keySet();
            schemas = new String[spaceSchemasKeySet.size()];
            spaceSchemasKeySet.toArray(schemas);

        } else {
            schemas = Constants.Schemas.ALL_SCHEMAS_ARRAY;
        }

        return new DefaultComboBoxModel(schemas);

    }

    /**
     * The resource arrays are indexed by position: 0 is the menu title, 1 new, 3 open and 4
     * verify; the View item reuses the open icon. This class's actionPerformed handles every item.
     */
    private void createClusterPopupMenu() {
        String[] clusterMenuIcons = getResources("cluster.menu.icon");
        String[] clusterMenuNames = getResources("cluster.menu");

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

    private void createClusterManagementPopuMenu() {
        //menu items
        startClusterMenuItem = new MenuWithIcon("Start Cluster", null);
        // The items are created without icons. actionPerformed dispatches on them, and
        // handleClusterMenuState sets their enabled state before each showing.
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
     * Default container name for the first URL in the address combo: the browser container-name
     * property, else the local host name, else "localhost".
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
        // Sets the window texts from the bundle. The address combo is seeded with the default
        // container URL, built by appending the default container name to the address.url prefix.
        this.setTitle(resource.getString("window.title"));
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
        // statusBar is replaced by a label that carries the runtime panel's stop icon. This works
        // because jbInit adds statusBar to statusContainer only after initLabels returns, so the
        // new label is the one displayed.
        statusBar = new JLabel(new StringBuffer(" ").append(resource.getString("statusbar.default.label")).toString(), runtimePanel.getStopIcon(), SwingConstants.LEFT);

    }

    private void createDialogs() throws Exception {
        // Creates the dialogs and panels. runtimePanel must exist before initLabels, and
        // m_clusterViewDialog before createMenus and discoveryListenerInit, which both use it.
        newSpaceDialog = new NewSpaceDialog(this);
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

    private void createMenus() {
        // Menu texts come from comma-separated bundle entries: element 0 is the menu title and the
        // other elements fill fixed item positions. Reordering an entry therefore changes which
        // label and icon each item gets.
        String[] fileMenuNames = getResources("file.menu");
        String[] fileMenuIcons = getResources("file.menu.icon");

        // The View menu belongs to the cluster view dialog. It stays disabled until a cluster is
        // selected or added.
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
        // Restart, Stop and Start have fixed labels rather than bundle texts, and all three reuse
        // the icon at index 3.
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
        // The viewer item reuses the open icon.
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
        windowMenu.add(new BrowserLAFMenu(this, "Look & Feel"));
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
        // The popup items are separate instances from the menu items because a Swing component can
        // have only one parent. initActions gives each pair the same listener, and
        // initEnabledComponts puts both members of a pair in the same control group.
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

    private void createToolbar() {
        // Tips and icons are read by positions 0 to 7 from the bundle. The buttons are placed on
        // the toolbar in a different order from those positions, with separators between them.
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
   
   
    /**
     * Builds the tree with an invisible root whose two children, Spaces and Clusters, become the
     * top-level entries.
     */
    private void  createTree() 
    {
        getResources("space.config");

        try {
            localhost = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            localhost = "localhost";
        }
                
        DefaultMutableTreeNode hiddenRoot = new DefaultMutableTreeNode("Hidden Root");
        conTree = new JTree(hiddenRoot);
        conTree.setRootVisible(false);
                
        // The cast holds because JTree creates a DefaultTreeModel when it is given a root node.
        conTreeModel = (DefaultTreeModel)conTree.getModel();
        conTreeModel.insertNodeInto(spacesRoot, hiddenRoot, hiddenRoot.getChildCount());
        conTreeModel.insertNodeInto(clusterRoot, hiddenRoot, hiddenRoot.getChildCount());
        conTreeModel.reload();
        
        // TreeRenderer chooses each node's icon from its user object.
        conTree.setCellRenderer(new TreeRenderer());
        conTree.setAutoscrolls(true);

    }

    /** Save operation itself. */
    private void doSave(OutputStream os, String description)
    {
        // Starts from the ColorMap properties so the statistics colours are saved in the same
        // file. The window geometry, the URL limit and the recent URLs are then added to it.
        Properties props = ColorMap.instance().getProperties();
        props.put("X", String.valueOf(this.getX()));
        props.put("Y", String.valueOf(this.getY()));
        props.put("WIDTH", String.valueOf(this.getWidth()));
        props.put("HEIGHT", String.valueOf(this.getHeight()));
        props.put("MAX_SAVED_URL_COUNT", String.valueOf(curURLCount));
        
        ComboBoxModel model = adressText.getModel();
        int size = model.getSize();
        
        // Saves at most curURLCount entries from the top of the combo. Example: with 12 entries
        // and a limit of 10, URL1 to URL10 are written from the first ten.
        if (size > curURLCount) size = curURLCount;

        for(int i=0; i< size; i++)
        {
        	String str = (String)model.getElementAt(i);
        	props.put(("URL" + (i+1)), str);
        }

        try
        {
            props.store(os, description);
        }
        catch (IOException e)
        {
            // Write failures are printed and not shown to the user.
            e.printStackTrace();
        }
    }


    /**
     * Wires the listeners. Each menu item shares one listener instance with its popup twin. The
     * toolbar buttons, Exit and the help items are wired only in standalone mode, the mode in
     * which the toolbar and menu bar are attached.
     */
    private void initActions()
    {
    	// Closing disposes the frame, which fires windowClosed and so runs onClose to save
    	// settings and exit.
    	setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        this.addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosed(java.awt.event.WindowEvent e)
            {
            	onClose();
            }
        });

        CreateSpaceAL createSpaceAL = new CreateSpaceAL();
        createMenuItem.addActionListener(createSpaceAL);
        createPopupMenuItem.addActionListener(createSpaceAL);

        restartContainer = new RestartContainerAL();
        restartMenuItem.addActionListener(restartContainer);
        restartPopupMenuItem.addActionListener(restartContainer);

        ShutdownContainerAL shutdownAL = new ShutdownContainerAL();
        shutdownMenuItem.addActionListener(shutdownAL);
        shutdownPopupMenuItem.addActionListener(shutdownAL);

        CleanSpaceAL cleanAL = new CleanSpaceAL();
        cleanMenuItem.addActionListener(cleanAL);
        cleanPopupMenuItem.addActionListener(cleanAL);

        PingSpaceAL pingAL = new PingSpaceAL();
        pingMenuItem.addActionListener(pingAL);
        pingPopupMenuItem.addActionListener(pingAL);

        DestroySpaceAL destroyAL = new DestroySpaceAL();
        destroyMenuItem.addActionListener(destroyAL);
        destroyPopupMenuItem.addActionListener(destroyAL);

        RefreshContainerAL refreshAL = new RefreshContainerAL();
        refreshMenuItem.addActionListener(refreshAL);
        refreshPopupMenuItem.addActionListener(refreshAL);

        ShowContainerDumpAction showDumpAL = new ShowContainerDumpAction();
        showDumpMenuItem.addActionListener(showDumpAL);
        showDumpPopupMenuItem.addActionListener(showDumpAL);


        RestartSpaceAL restartSpaceAL = new RestartSpaceAL(this);
        restartSpaceMenuItem.addActionListener(restartSpaceAL);
        restartSpacePopupMenuItem.addActionListener(restartSpaceAL);

        StartSpaceAL startSpaceAL = new StartSpaceAL(this);
        startSpaceMenuItem.addActionListener(startSpaceAL);
        startSpacePopupMenuItem.addActionListener(startSpaceAL);

        StopSpaceAL stopSpaceAL = new StopSpaceAL(this);
        stopSpaceMenuItem.addActionListener(stopSpaceAL);
        stopSpacePopupMenuItem.addActionListener(stopSpaceAL);

        if (!isCreatedWithinAnotherGUIAppl)
        {
            createCommonActions();
            createSpaceButton.addActionListener(createSpaceAL);
            restartButton.addActionListener(restartContainer);
            shutdownButton.addActionListener(shutdownAL);
            cleanButton.addActionListener(cleanAL);
            pingButton.addActionListener(pingAL);
            destroySpaceButton.addActionListener(destroyAL);
            refreshButton.addActionListener(refreshAL);
        }

        // Opens a cluster file as the base for a new cluster. The file path goes to the wizard
        // with false where openCluster passes true, together with the live container spaces when
        // any are known.
        newLikeMenuItem.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                try
                {
                    File selectedFile=chooseFile();
                    
                    if (selectedFile == null)
                    	return;
                    
                    Hashtable ptable = getBrowserInfo();
                    m_clusterWizardDialog.createEditInfo(selectedFile.getPath(),false, (ptable.size() > 0)?ptable:null);
                    m_clusterWizardDialog.showClusterDialog();
                }
                catch (Exception exc)
                {
                	if (_logger.isLoggable(Level.FINE)) _logger.log(Level.FINE, exc.toString(), exc);
                    // Errors appear as a dialog showing the exception class and message.
                    JOptionPane.showConfirmDialog(
                        SpaceBrowser.this,
                        exc.getClass().getName() + " " + exc.getMessage(),
                        "Error",
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.ERROR_MESSAGE,
                        EXCEPTION_ICON);
                }
            }
        });

        openMenuItem.addActionListener(this);
        newMenuItem.addActionListener(this);
        verifyMenuItem.addActionListener(this);
        clusterViewMenuItem.addActionListener(this);

        // load the space typed into the URL box
        addressEditor.addActionListener(new ActionListener()
        {
            // Runs when the user confirms a URL in the combo's editor. The URL is parsed first,
            // and a malformed one is reported with nothing else done. A valid one starts the
            // lookup thread and, if it is new, is inserted at the top of the combo, which is where
            // doSave reads the entries to keep.
            public void actionPerformed(ActionEvent e)
            {
                String item = (String)addressEditor.getItem();

                ProgressThread progressThread = new ProgressThread();
                try {
                    progressThread.setURL(item);
                }
                catch (MalformedURLException exc) {
                    expDialog.showException("Wrong space URL", exc);
                    return;
                }
                // The lookup runs on its own thread with a progress monitor, which keeps the event
                // thread free.
                progressThread.start();
                
                DefaultComboBoxModel model = (DefaultComboBoxModel)adressText.getModel();
                int index = model.getIndexOf(item);
                
                if (index  == -1)
                {
                    adressText.insertItemAt(item, 0);
                }
                
                adressText.setSelectedItem(item);

            }
        });        

        createSpaceUrlButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The builder dialog is created on first use, under a wait cursor, and reused
                // afterwards.
                if (spaceURLDialog == null)
                {
                    try
                    {
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        spaceURLDialog = new SpaceURLDialog(SpaceBrowser.this, "Space URL Builder", true);
                    }
                    finally
                    {
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                }
                // The dialog starts from the URL currently in the editor. It is modal, so
                // setVisible blocks until it closes, and the editor changes only if the user
                // pressed OK.
                spaceURLDialog.setUrl(addressEditor.getItem().toString());
                spaceURLDialog.setVisible(true);
                if (spaceURLDialog.isPressedOK())
                {
                    addressEditor.setItem(spaceURLDialog.getUrl());
                }
            }
        });

        preferencesMenuItem.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                preferencesPanel.setVisible(true);
            }
        });

        conTree.addKeyListener(new java.awt.event.KeyAdapter()
        {
            @Override
			public void keyReleased(KeyEvent e)
            {
                // Moving through the tree with the arrow or page keys reruns doNodeSelected for
                // the newly selected node; other keys leave the right panel unchanged.
                int keyCode = e.getKeyCode();
                if ((keyCode == KeyEvent.VK_DOWN) || (keyCode == KeyEvent.VK_UP)
                    || (keyCode == KeyEvent.VK_PAGE_DOWN) || (keyCode == KeyEvent.VK_PAGE_UP))
                {
                    try
                    {
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // Flushes pending drawing so the wait cursor appears before the possibly
                        // remote work in doNodeSelected begins.
                        Toolkit.getDefaultToolkit().sync();
                        doNodeSelected(conTree.getSelectionPath());
                    }
                    finally
                    {
                        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    }
                }
            }
        });
        
        conTree.addMouseListener(new MouseAdapter()
        {
            @Override
			public void mousePressed(MouseEvent e)
            {
                // Any press on a node selects it and updates the right panel. A right-button press
                // then also adjusts the controls and shows a popup chosen by the node's type.
                boolean popupButton = SwingUtilities.isRightMouseButton(e);
                int x = e.getX();
                int y = e.getY();

                TreePath o = conTree.getPathForLocation(x, y);
                // Presses outside any node are ignored.
                if (o == null) return;
                
                // select the clicked node
                try
                {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    conTree.setSelectionPath(o);
                    doNodeSelected(conTree.getSelectionPath());
                }
                finally
                {
                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }

                // based on the item, decide which popup menu to show
                if (popupButton)
                {
                	if(o == null)
                	{
                		// no selection
                		conTree.clearSelection();
                		return;
                	}
                	
                    // The clicked node, its parent's user object and its grandparent's user
                    // object; the last two tell whether the node belongs to a cluster.
                    DefaultMutableTreeNode nearestNode = ((DefaultMutableTreeNode) o.getPath()[o.getPath().length - 1]);
                    Object objectNearestNode = nearestNode.getUserObject();
                    Object mediumNode = null;
                    Object deeperNode = null;
                    DefaultMutableTreeNode mediumNodeTree = (DefaultMutableTreeNode) nearestNode.getParent();
                    DefaultMutableTreeNode deeperNodeTree = null;
                    
                    
                    
                    if(mediumNodeTree != null)
                    {
                        deeperNodeTree = (DefaultMutableTreeNode)mediumNodeTree.getParent();
                        mediumNode = mediumNodeTree.getUserObject();
                    }
                        
                    if(deeperNodeTree != null)
                        deeperNode = deeperNodeTree.getUserObject();
                    
                    
                    
                    // A wrapped proxy is unwrapped so the type checks below see the container or
                    // space itself.
                    if(objectNearestNode instanceof JSpaceProxyWrapper)
                        objectNearestNode = ((JSpaceProxyWrapper)objectNearestNode).proxy();
                    
                    // Secured, stale-space and stale-container nodes get both control groups
                    // disabled through setSelectedTreeNode(null).
                    if((objectNearestNode instanceof SecureSpaceNode) ||
                        (objectNearestNode instanceof StaleSpaceService) ||
                        (objectNearestNode instanceof StaleContainerService))
                        setSelectedTreeNode(null);
                    else
                    {
                        setSelectedTreeNode(nearestNode);
                        // A container enables only the container controls. A space enables the
                        // space controls according to its recorded state. A runtime node under a
                        // space that is not secured disables both groups.
                        if (objectNearestNode instanceof IJSpaceContainer)
                        {
                            setEnable(spaceEnableComp, false);
                            setEnable(containerEnableComp, true);
                        }
                        else if (objectNearestNode instanceof IJSpace)
                        {
                            setEnableSpaceControls((IJSpace)objectNearestNode);
                            setEnable(containerEnableComp, false);
                        }
                        else if (mediumNodeTree != null)
                        {
                            Object nodeUp = mediumNodeTree.getUserObject();
                            if ((objectNearestNode instanceof SpaceRuntimeInfo) && (!(nodeUp instanceof SecureSpaceNode)))
                            {
                                setEnable(spaceEnableComp, false);
                                setEnable(containerEnableComp, false);
                            }
                        }
                    }

                    // if the selection is the '/Clusters' entry
                    if(nearestNode.equals(clusterRoot))
                    {
                        // Clusters root: offers new, open, view and verify.
                        gridTreePopupMenu.show(conTree, e.getX(), e.getY());
                    }
                    else if(objectNearestNode instanceof EditCluster) 
                    {
                        // if the user clicked on one of the available cluster nodes 
                        handleClusterMenuState();
                        // Cluster node: the start, stop and other items are set from the members'
                        // live status, then the management popup is shown. currentCluster was set
                        // by the doNodeSelected call above.
                        clusterManagementPopupMenu.show(conTree,e.getX(),e.getY());  
                    }
                    // no popup for runtime info and the fixed category nodes
                    else if (!((objectNearestNode instanceof SpaceRuntimeInfo) ||
                               objectNearestNode.equals("Transactions") ||
                               objectNearestNode.equals("Query") ||
                               objectNearestNode.equals("Statistics") ||
                               objectNearestNode.equals("Users") ||
                               objectNearestNode.equals("Spaces") ||
                               objectNearestNode.equals("Benchmark")))
                    {
                    	// Nodes under a cluster node get no popup, nor do runtime and category
                    	// nodes; every other node gets the container and space popup.
                    	if ((mediumNode instanceof EditCluster) ||
                    	     (deeperNode instanceof EditCluster) ||
                    	    (nearestNode.equals(clusterRoot))	
                    	     )
                    	{
                    	  // don't show popup menu for editable clusters
                    	}
                    	else
                          popupTree.show(conTree, e.getX(), e.getY());
                    }
                }
            }
        });
    }

    /**
     * Enables the cluster management items from the members' status. Start is enabled when any
     * member is unreachable, and stop, restart, shutdown and clean when any member is alive,
     * mirrors included; the scan stops once both flags are set. Example: statuses Alive then
     * Unreachable set both flags, and the loop breaks at the second member. With no members, every
     * item is disabled.
     */
    private void handleClusterMenuState()
    {
    	ClusterMemberInfo[] members = currentCluster.getClusterMembers();
    	boolean shouldStart = false ;
    	boolean shouldStop =false;
    	
    	for(int i=0; i<members.length; i++)
    	{
    		ClusterMemberInfo membInfo = members[i];
    		// Status is looked up by member name and mirror flag; mirrors report MirrorAlive or
    		// MirrorUnreachable.
    		String status = ServiceManagerImpl.getMemberStatus(membInfo.memberName, membInfo.isMirror());
    		
    		if ((status.equals("Alive") || status.equals("MirrorAlive")) && !shouldStop)
    		{
    			shouldStop= true;
    			if (shouldStart) break;
    		}
    		
    		if ((status.equals("Unreachable") || status.equals("MirrorUnreachable")) && !shouldStart)
    		{
    			shouldStart = true;
    			if (shouldStop) break;
    	    }
    	}
    	
    	this.startClusterMenuItem.setEnabled(shouldStart);
    	this.stopClusterMenuItem.setEnabled(shouldStop);
    	this.restartClusterMenuItem.setEnabled(shouldStop);
    	this.shutdownClusterMenuItem.setEnabled(shouldStop);
    	this.cleanClusterMenuItem.setEnabled(shouldStop);
    	    
    }
    
    // save the browser settings and exit
    private void onClose()
    {
        // Saves the settings to gsbrowser.config in the home directory, then exits with
        // JOptionPane.YES_OPTION, whose value is 0. Runs on window close, on the Exit item and
        // when the embedded main panel is removed.
        try
        {
            String fileName = MileRenHome.getHomeDir()+ "gsbrowser.config";
            doSave(new FileOutputStream(fileName), "Frame Bounds");
        }
        catch (IOException exc)
        {
            exc.printStackTrace();
        }
        exit(JOptionPane.YES_OPTION);
    }

    /**
     * Standalone-only listeners: Exit saves and exits, About shows its dialog, and one HelpAL
     * instance serves the help button and each help item.
     */
    private void createCommonActions()
    {
        exitMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	onClose();
            }
        });

        aboutMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                helpAboutDialog.setVisible(true);
            }
        });

        HelpAL ha = new HelpAL();
        helpButton.addActionListener(ha);
        gigaApiMenuItem.addActionListener(ha);
        jiniApiMenuItem.addActionListener(ha);
        homePageMenuItem.addActionListener(ha);
        releaseNodeMenuItem.addActionListener(ha);
    }

    private IJSpaceContainerAdmin getCurrentContainer()
    {        
        // check if there is any space in the TreeModel
        if (spacesRoot.getChildCount() == 0) return null;

        // Returns the container admin for the current selection. The result is null when Spaces
        // has no children, nothing is selected, or Spaces or Clusters itself is selected.
        // Otherwise the method walks up from the selected node, unwrapping proxies, until it finds
        // an IJSpaceContainerAdmin. Example: selecting Statistics under a space under a container
        // steps from the label to the space proxy to the container admin; reaching the invisible
        // root gives null.
        Object cont = null;
        TreePath currentTreePath = conTree.getSelectionPath();
        if (currentTreePath != null)
        {
            DefaultMutableTreeNode treeNode =
                       (DefaultMutableTreeNode)
                       currentTreePath.getPath()[currentTreePath.getPath().length - 1];
            cont = treeNode.getUserObject();
            
            // return if selection is the '/Spaces' entry or '/Clusters' entry
            if ((cont == null) || cont.equals("Spaces") || cont.equals("Clusters")) return null; 
            if (cont instanceof JSpaceProxyWrapper)
                cont = ((JSpaceProxyWrapper)cont).proxy();

            // walk up the tree until a container admin is found
            while (!(cont instanceof IJSpaceContainerAdmin) && cont != null)
            {
                treeNode = (DefaultMutableTreeNode) treeNode.getParent();
                if (treeNode != null)
                {
                    cont = treeNode.getUserObject();
                    
                    if (cont instanceof JSpaceProxyWrapper)
                        cont = ((JSpaceProxyWrapper)cont).proxy();
                }
                else
                    cont = null;
            }
        }
        return (IJSpaceContainerAdmin)cont;
    }

	/**
	 * Shows the panel for the node at the end of path and sets the controls. The node's parent and
	 * grandparent decide the case: category nodes use the parent's space, cluster members use an
	 * ancestor EditCluster, and children of a secured space redirect to the container or to a
	 * login.
	 */
	public void doNodeSelected(TreePath path) {
        final DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getPath()[path.getPath().length-1];
		// Selecting the current node again does nothing. refreshCurSelectedRigthPanel clears
		// curSelectedNode to get past this check.
		if(node.equals(curSelectedNode)) return;
        curCluster = null;
		curSelectedNode = node;
        curSelPath = path;
		DefaultMutableTreeNode pnode = (DefaultMutableTreeNode)node.getParent();
		DefaultMutableTreeNode gnode = null;
		// The View menu and the runtime controls start disabled; the cluster branches enable View
		// again.
		viewMenu.setEnabled(false);
		runtimePanel.setControlEnabled(false);
		Object ro = null;
         
		if(pnode != null) {
			gnode = (DefaultMutableTreeNode)pnode.getParent();
			ro = pnode.getUserObject();
             
			// A child of a secured space selects the container, which is its grandparent, instead,
			// changing the selection and expanding the node.
			if(ro instanceof SecureSpaceNode) {
				setSelectedTreeNode(gnode, true, false);
				return;
			}
		}

		Object ob = node.getUserObject();

		// Labels, runtime nodes and cluster nodes have neither space nor container controls.
		if(!(ob instanceof IJSpaceContainerAdmin) && !(ob instanceof IJSpace)){
			setEnable(spaceEnableComp, false);
			setEnable(containerEnableComp, false);
		}
			
		// Display the selected component
        if(ob.equals("Query")) {
            // For category nodes, the parent holds the space's SpaceTreeNode.
            SpaceTreeNode node_s = (SpaceTreeNode)ro;
            selectedSpaceNode = (SpaceTreeNode)ro;
            showQueryPanel("SELECT * FROM SYSTABLES", node_s);
			currentCluster = null;
		}

        if(ob.equals("Transactions")) { 
            selectedSpaceNode = (SpaceTreeNode)ro;
		
		    mainConfigPanel.removeAll();
            mainConfigPanel.add(spaceTransactionsPanel, BorderLayout.CENTER);
            mainConfigPanel.validate();
            mainConfigPanel.repaint();

            // The transactions panel is pointed at the parent space's proxy.
            IJSpace space = (IJSpace)((JSpaceProxyWrapper)pnode.getUserObject()).proxy(); 
		    spaceTransactionsPanel.setSpace(space);
			currentCluster = null;
		}			
		else if(node.equals(clusterRoot)) {
			// Clusters root: empty right panel and no controls.
			clearRightSplitPanel();
			setEnable(spaceEnableComp, false);
			setEnable(containerEnableComp, false);
		}
		else if(node.equals(spacesRoot)) {
			// Spaces root: shows the overview of all spaces.
			mainConfigPanel.removeAll();
            mainConfigPanel.add(spacesViewPanel, BorderLayout.CENTER);
            mainConfigPanel.validate();
            mainConfigPanel.repaint();	
			currentCluster = null;
		}
		else if(ob.equals("Statistics")) {
			/**
			 * display statistic panel, one per space
			 */
			try{
	            // One statistics panel per space, created on the first visit and reused
	            // afterwards. Any exception in this branch is swallowed.
	            selectedSpaceNode = (SpaceTreeNode)ro;
				mainConfigPanel.removeAll();
				StatisticPanel statisticPanel = (StatisticPanel)statisticsPerSpace.get(selectedSpaceNode.getSpaceObjectID());
				if(statisticPanel == null) {
					statisticPanel = new StatisticPanel(getBrowser());
					statisticsPerSpace.put(selectedSpaceNode.getSpaceObjectID(), statisticPanel);
				}
				
				mainConfigPanel.add(statisticPanel, BorderLayout.CENTER);
	            mainConfigPanel.validate();
	            mainConfigPanel.repaint();
				currentCluster = null;
			}catch(Exception exc){}
		}
		else if(ob.equals("Users")) {
			try{
				// Gives the filters dialog the container's admin credentials from its
				// configuration, loads the space's settings into the space config panel, and opens
				// the default security filter editor for the container. When that editor returns
				// false, returnToSpacePanel moves the selection back to the space and shows its
				// configuration.
				selectedSpaceNode = (SpaceTreeNode)ro;
				JSpaceProxyWrapper containerP = (JSpaceProxyWrapper)gnode.getUserObject();
				IJSpaceContainerAdmin containerAdmin = (IJSpaceContainerAdmin)containerP.proxy();
				ContainerConfig config = containerAdmin.getConfig();
				SortFiltersDialog filtersDialog = spaceConfigPanel.advancedPanel.getFiltersDialog();
				filtersDialog.setAdminAccount(new GenericPrincipal(config.adminName, config.adminPassword));
		
				String 	containerName = ((JSpaceProxyWrapper)gnode.getUserObject()).getProxyName();
				spaceConfigPanel.updateDialog(containerName, (IJSpace)((JSpaceProxyWrapper)ro).proxy(), false);	
				spaceConfigPanel.updateDialog(containerName, (IJSpace)((JSpaceProxyWrapper)ro).proxy());
		
				filtersDialog.setCurContainerName(containerName);
				
		    	if(!filtersDialog.editDefaultSecurityFilter(containerP))
		    		returnToSpacePanel(containerName, gnode, pnode, path);
		    	
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
			currentCluster = null;
		}
		else if(ob.equals("Benchmark")) {
			/**
			 * display benchmark panel
			 */
			selectedSpaceNode = (SpaceTreeNode)ro;
			// The factory supplies the benchmark panel for this container's wrapper and admin.
			mainConfigPanel.removeAll();
			
			JSpaceProxyWrapper containerPW = (JSpaceProxyWrapper)gnode.getUserObject();
			IJSpaceContainerAdmin containerAdmin = (IJSpaceContainerAdmin)((JSpaceProxyWrapper)gnode.getUserObject()).proxy();
			BenchMarkPanel benchMarkPanel = BenchMarkPanelFactory.instance().getPanel(getBrowser(), containerPW, containerAdmin);
			
            mainConfigPanel.add(benchMarkPanel, BorderLayout.CENTER);
            mainConfigPanel.validate();
            mainConfigPanel.repaint();
            currentCluster = null;
		}
		else if (ob instanceof SecureSpaceNode) {		
			// Secured space: the login dialog takes over, and nothing below runs.
			browserLoginDialog.showDialog(node);
			currentCluster = null;

			return;
		}
         else if(ob instanceof EditCluster) {
            // Cluster node: shows the cluster summary, highlights the cluster in the cluster tree
            // and enables the View menu.
            EditCluster cluster = (EditCluster)ob;
            curCluster = cluster;
            showClusterPanel(cluster, false);
            viewMenu.setEnabled(true);
            String key = cluster.getClusterName();
            m_clusterViewDialog.getClusterTree(key).showHighLevelNode(node, null);
            mainConfigPanel.validate();
            mainConfigPanel.repaint();
            return;
         }
         else if(ro instanceof EditCluster) {
            try{
               // Direct child of a cluster: shows the cluster without details and lets the cluster
               // tree act on the selected path.
               EditCluster cluster = (EditCluster)ro;
               curCluster = cluster;
               
               showClusterPanel(cluster, false);
               String key = curCluster.getClusterName();
               
               m_clusterViewDialog.getClusterTree(key).performNodeAction(curSelPath);
               
               viewMenu.setEnabled(true);
               
               mainConfigPanel.validate();
               mainConfigPanel.repaint();
            }catch(Exception exc){
   				showException(exc.toString(), exc);
            }
            return;
         }
         else if(gnode != null && gnode.getUserObject() instanceof EditCluster) {
            try {
               // Grandchild of a cluster: the detailed panel is rebuilt only when a different
               // cluster was showing, then the cluster tree acts on the path.
               EditCluster cluster = (EditCluster)gnode.getUserObject();
               if(currentCluster == null || currentCluster != cluster )
                  showClusterPanel(cluster, true);
               curCluster = cluster;
               
               String key = cluster.getClusterName();
               m_clusterViewDialog.getClusterTree(key).performNodeAction(curSelPath);
               
               viewMenu.setEnabled(true);

               mainConfigPanel.validate();
               mainConfigPanel.repaint();
            }catch(Exception exc){
   				showException(exc.toString(), exc);
            }
            return;
         }


		// Runtime node of a secured space: the user logs in to the space first.
		if((ob instanceof SpaceRuntimeInfo) && (ro instanceof SecureSpaceNode)) {
            browserLoginDialog.showDialog((DefaultMutableTreeNode)node.getParent());	// Login to Space
			currentCluster = null;
			return;
		}
		if(ob instanceof JSpaceProxyWrapper) {
			// Unwrap the proxy
			ob 		= ((JSpaceProxyWrapper)ob).proxy(); 
			currentCluster = null;
		}
		
		// Stale nodes clear the controls, and live ones are handled by type. A container shows its
		// configuration and is dropped from the tree if the connection is lost. A space shows its
		// configuration under its container name and is marked stale if the connection is lost. A
		// runtime node shows the runtime panel unless its parent is stale.
		if(!(ob instanceof StaleSpaceService) && !(ob instanceof StaleContainerService)) {
		   // A non-stale container/space was selected: mark it as the selected node
			setSelectedTreeNode(node);
			
			if(ob instanceof IJSpaceContainerAdmin) {
				try {
					updateContainerConfig((IJSpaceContainerAdmin)ob);
				}catch(LostConnectionException ex) {
					removeContainerTree(node, false);
				} 
			} else if(ob instanceof IJSpace) {
				try {
				// The parent node's text is the container name, which keys the space configs.
				updateSpaceConfig(node.getParent().toString(), (IJSpace)ob);
				}catch(LostConnectionException ex) {
					removeSpaceNode(node);
				}

			} else {
				if(node.getParent() == null)
			        return;

				Object c = ((DefaultMutableTreeNode)node.getParent()).getUserObject();
				if((c instanceof StaleContainerService) || (c instanceof StaleSpaceService)){
					setSelectedTreeNode(null);
					return;
				}
						
				if(ob instanceof SpaceRuntimeInfo) {
					selectedSpaceNode = (SpaceTreeNode)ro;
					showRuntimePanel();
				}
					
				currentCluster = null;
			}
		}
		else {
			setSelectedTreeNode(null); // Clear the selected tree node if a stale one is selected
			currentCluster = null;
		}
    }



	/**
	 * Clean the General split-panel
	 */
	private void clearRightSplitPanel(){
        // Leaves the right-hand side empty.
        mainConfigPanel.removeAll();
        mainConfigPanel.validate();
        mainConfigPanel.repaint();		
	}



	/**
	 * Select the container node and show the configuration of the given space node
	 */
	private void returnToSpacePanel(String containerName, DefaultMutableTreeNode containerNode, DefaultMutableTreeNode spaceNode, TreePath path) {
		// Moves the selection up to the space node and shows its configuration directly rather
		// than through doNodeSelected. A secured space uses the proxy held by its SecureSpaceNode.
		setSelectedTreeNode(containerNode);		
		conTree.setSelectionPath(path.getParentPath());
		Object ob = spaceNode.getUserObject();
		if(ob instanceof JSpaceProxyWrapper)
			updateSpaceConfig(containerName, (IJSpace)((JSpaceProxyWrapper)ob).proxy());
		else if(ob instanceof SecureSpaceNode)
			updateSpaceConfig(containerName, ((SecureSpaceNode)ob).getSpaceProxy());
	}


   
    /** This will pop up a file dialog and allow the user to choose the
     * XML file containing the Cluster information.
     */
    public File chooseFile()
    {
      // The chooser is created once, starting in the config folder of the home directory with an
      // XML filter, and reused so later dialogs open where the last one ended.
      if(m_fileChooser == null) {
  			String configDir = MileRenHome.getHomeDir() + File.separatorChar +"config";
			m_fileChooser = new JFileChooser(configDir);
      	FileFilterExt ext = new FileFilterExt("xml", "Cluster XML file");
         
         m_fileChooser.addChoosableFileFilter(ext);
      }
         
		int result = m_fileChooser.showOpenDialog(this);
		File selectedFile = m_fileChooser.getSelectedFile();
			
		// Returns the file only when the user approved; cancelling or closing the dialog gives
		// null.
		if(selectedFile != null && result == JFileChooser.APPROVE_OPTION)
         return selectedFile;
		
		return null;
   }
   
   
    // Get the space names of every container in the tree
    private Hashtable getBrowserInfo() {
        Hashtable keys = cloneContainerTreeNodeTable();
        Hashtable spaces = new Hashtable();

        for(Iterator i = keys.keySet().iterator(); i.hasNext(); ) {
            try {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)keys.get((String)i.next());
                if(node.getUserObject() instanceof JSpaceProxyWrapper) {
                    IJSpaceContainer container = (IJSpaceContainer)((JSpaceProxyWrapper)node.getUserObject()).proxy();
                    String[] spaceNames    = container.getSpaceNames();
                    spaces.put("jini://*:" + node.toString(), spaceNames);
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
        }

        return spaces;
    }
	
	
	/**
	 * Collect the components (Buttons, MenuItems, etc) enabled per selection
	 */
	private void initEnabledComponts() {
		spaceEnableComp = new Vector();
		containerEnableComp = new Vector();

		/**
		 * container and space components
		 */
		spaceEnableComp.add(cleanButton);
		// Space group: clean, ping, destroy, restart, start and stop, as button, menu item and
		// popup item. setEnableSpaceControls later sets start and stop opposite to each other.
		spaceEnableComp.add(pingButton);
		spaceEnableComp.add(cleanMenuItem);
		spaceEnableComp.add(pingMenuItem);
		spaceEnableComp.add(cleanPopupMenuItem);
		spaceEnableComp.add(pingPopupMenuItem);
		
		spaceEnableComp.add(destroySpaceButton);
		spaceEnableComp.add(destroyMenuItem);
		spaceEnableComp.add(destroyPopupMenuItem);
		spaceEnableComp.add(restartSpaceMenuItem);
		spaceEnableComp.add(restartSpacePopupMenuItem);
		spaceEnableComp.add(startSpaceMenuItem);
		spaceEnableComp.add(startSpacePopupMenuItem);
		spaceEnableComp.add(stopSpaceMenuItem);
		spaceEnableComp.add(stopSpacePopupMenuItem);
		
		/**
		 * container component only
		 */
		containerEnableComp.add(createSpaceButton);
		// Container group: create, restart, shutdown, refresh and dump.
		containerEnableComp.add(restartButton);
		containerEnableComp.add(shutdownButton);
		
		containerEnableComp.add(createMenuItem);
		containerEnableComp.add(restartMenuItem);
		containerEnableComp.add(shutdownMenuItem);
		
		containerEnableComp.add(createPopupMenuItem);
		containerEnableComp.add(restartPopupMenuItem);
		containerEnableComp.add(shutdownPopupMenuItem);
		
		containerEnableComp.add(refreshButton);
		containerEnableComp.add(refreshMenuItem);
		containerEnableComp.add(refreshPopupMenuItem);
		containerEnableComp.add(showDumpMenuItem);
		containerEnableComp.add(showDumpPopupMenuItem);
	}
	
	/**
	 * Show SpaceRuntime Panel
	 */
	public void showRuntimePanel() {
		// Shows the runtime panel for the selected runtime node. The node's parent is the space,
		// and that space's admin and ServiceID go to the panel. A remote failure is shown, and the
		// panel keeps whatever it held before.
		setEnable(spaceEnableComp, false);
		setEnable(containerEnableComp, false);

		mainConfigPanel.removeAll();
		mainConfigPanel.add(runtimePanel, BorderLayout.CENTER);
		mainConfigPanel.validate();
		mainConfigPanel.repaint();

		final DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) getSelectedTreeNode();
		final DefaultMutableTreeNode node = (DefaultMutableTreeNode) selNode.getParent();
		if(node == null) {
			return;
		}

		IJSpace spaceProxy = (IJSpace) ((JSpaceProxyWrapper) node.getUserObject()).proxy();
		ServiceID id = null;
		IRemoteJSpaceAdmin admin;
		try {
			admin = (IRemoteJSpaceAdmin)spaceProxy.getAdmin();
			if(node.getUserObject() instanceof JSpaceProxyWrapper){
				id = ((JSpaceProxyWrapper)node.getUserObject()).getServiceID();
			}else if(node.getUserObject() instanceof SecureSpaceNode){
				id = ((SecureSpaceNode)node.getUserObject()).getServiceID();
			}
		}catch(RemoteException e) {
			expDialog.showException("getting runtime info from space", e);
			return;
		}

		runtimePanel.setSpaceAdmin(admin,id);
	}



	/**
	 * Show ConfigurationPanel
	 */	
	public void updateContainerConfig(IJSpaceContainerAdmin admin) {
		setEnable(spaceEnableComp, false);
		// The container controls follow whether an admin was given. With null, the panel is
		// cleared instead of updated.
		setEnable(containerEnableComp, admin != null);

		if(admin != null)
			containerConfigPanel.updateConfig(admin);
		else
			containerConfigPanel.cleanup();

		mainConfigPanel.removeAll();
		mainConfigPanel.add(containerConfigPanel, BorderLayout.CENTER);
		mainConfigPanel.validate();
		mainConfigPanel.repaint();
	}



	/**
	 * Show Space-Configuration Panel and update data
	 */
	public void updateSpaceConfig(String containerName, IJSpace space) {
		// The space controls follow the space's recorded state, and the container controls are
		// turned off.
		setEnableSpaceControls(space);
		setEnable(containerEnableComp, false);

		if(space != null)
			spaceConfigPanel.updateDialog(containerName, space);

		else
			spaceConfigPanel.cleanup();

		mainConfigPanel.removeAll();
		mainConfigPanel.add(spaceConfigPanel, BorderLayout.CENTER);
		mainConfigPanel.validate();
		mainConfigPanel.repaint();
	}

	
	/**
	 * @param notifyListener
	 * @return true if ProxyObject associated with passed <i>notifyListener</i> identifier exists
	 */
	public boolean isProxyExists(Object notifyListener){
		// Checks m_proxyServiceTable, whose keys are proxies.
		return m_proxyServiceTable.containsKey(notifyListener);
	}

	/**
	 * Add new Container node to tree
	 */
	public void addContainerTree(IJSpaceContainer container, ServiceID id, boolean isLus) {
		// Adds a container or refreshes a known one. The last argument becomes the sync flag; when
		// it is true, the container node is selected and expanded and its subtree is reloaded.
		addContainerTree(container, id, false, isLus);
	}

	/**
     * Adds a container and its spaces to the tree.
     *
     * @param container space contaner instance
     * @param sid       - container service id
     */
    private void addContainerTree(final IJSpaceContainer container, ServiceID sid, boolean isJiniAdded, boolean sync) {
        // Adds a container and its spaces, or refreshes a known container. A known container that
        // comes with a ServiceID only has the ID recorded; without an ID, its space nodes are
        // rebuilt. A new container is pinged, then matched against the existing live nodes by name
        // and proxy before a new node is made. Afterwards the ID maps are filled, the node is
        // expanded, the controls are set, and the node is selected when sync is set or nothing was
        // selected.
        DefaultMutableTreeNode containerTree = null;
        String[] spaceNames = null;

        // The monitor of conTreeModel is shared with addSpaceNodes, addSpaceNode and the removal
        // methods, so tree changes inside these blocks don't interleave between threads.
        synchronized (conTreeModel) {
            if (_logger.isLoggable(Level.FINE))
                _logger.fine("> Add container");

            if (m_proxyServiceTable.containsKey(container)) {
                try {
                    containerTree = (DefaultMutableTreeNode) m_proxyServiceTable.get(container);
                    if (_logger.isLoggable(Level.FINE))
                        _logger.fine("addContainerTree: This container already exists: " +
                                container.getName() + " serviceID: " + sid);

                    // A container already shown gets its ServiceID linked to its node, and its
                    // spaces are left alone.
                    if (sid != null) {
                        m_serviceIDtable.put(sid, containerTree);
                        m_containerMutableNode.put(containerTree, sid);
                        return;
                    }

                    if (_logger.isLoggable(Level.FINE))
                        _logger.fine("add space nodes 1");
                    // Without a ServiceID, as on a manual refresh or a URL lookup, the container's
                    // space nodes are rebuilt from its current space list.
                    addSpaceNodes(conTreeModel, containerTree, container, isJiniAdded, sync);

                    // if container is stoped update and view cons config
                    if (runtimePanel.isStop()) {
                        containerConfigPanel.updateConfig((IJSpaceContainerAdmin) container);
                    }

                    if (sync) {
                        setSelectedTreeNode(containerTree, true, true);
                        setEnable(spaceEnableComp, false);
                        setEnable(containerEnableComp, true);
                    }

                } catch (Exception e) {
                    if (_logger.isLoggable(Level.FINE))
                        _logger.log(Level.FINE, e.toString(), e);
                }
                return;
            }
        }

        // HERE we go if the container is a new one

        // do ping N times
        for (int i = 0; i < m_Retries; i++) {
            // The loop sends m_Retries pings; only a failure on the last one abandons the
            // container.
            try {
                container.ping();
            } catch (Exception e) {
                // give up if the last ping failed
                if (_logger.isLoggable(Level.FINE))
                    _logger.fine("addContainerTree() " + e.getMessage() + " TTL: " + i);
                if (i == m_Retries - 1)
                    return;
            }
        }
        // Built before the search because its text, the container name, is compared with the
        // existing nodes.
        final DefaultMutableTreeNode container_proxy_node = new DefaultMutableTreeNode(new JSpaceProxyWrapper(container));
        try {
            synchronized (conTreeModel) {
                boolean fromCache = false;

                if (spacesRoot.getChildCount() != 0) {

                    for (int i = 0; i < spacesRoot.getChildCount(); i++) {
                        containerTree = (DefaultMutableTreeNode) spacesRoot.getChildAt(i);

                        // Stale container nodes are skipped, so a container that comes back gets a
                        // new node next to its stale one.
                        if (containerTree.getUserObject() instanceof StaleContainerService) {
                            continue;
                        }

                        // A live node with the same name and an equal proxy is reused; its spaces
                        // are added only when its proxy was not yet mapped.
                        if (container_proxy_node.toString().equals(containerTree.toString())) {
                            // container already in cash table
                            if (container.equals(((JSpaceProxyWrapper) containerTree.getUserObject()).proxy())) {
                                if (!m_proxyServiceTable.containsKey(container)) {
                                    m_proxyServiceTable.put(container, containerTree);
                                    spaceNames = addSpaceNodes(conTreeModel, (DefaultMutableTreeNode) spacesRoot.getChildAt(i),
                                            container, isJiniAdded, sync);
                                }
                                fromCache = true;
                                break;
                            }
                        }
                    } // for

                    if (!fromCache) {
                        // No match: the spaces are added under the new node before the node is
                        // inserted under Spaces, and the node is registered by name and by proxy.
                        spaceNames = addSpaceNodes(conTreeModel, container_proxy_node, container, isJiniAdded, sync);
                        addTreeNodeToContainerTreeNodeTable(container_proxy_node, container_proxy_node.toString());
                        containerTree = container_proxy_node;
                        m_proxyServiceTable.put(container, containerTree);
                        conTreeModel.insertNodeInto(containerTree, spacesRoot, spacesRoot.getChildCount());
                    }
                } else {
                    spaceNames = addSpaceNodes(conTreeModel, container_proxy_node, container, isJiniAdded, sync);

                    containerTree = container_proxy_node;
                    // add node in the space container tree
                    addTreeNodeToContainerTreeNodeTable(container_proxy_node, container_proxy_node.toString());
                    conTreeModel.insertNodeInto(containerTree, spacesRoot, spacesRoot.getChildCount());

                    m_proxyServiceTable.put(container, containerTree);
                }

                if (_logger.isLoggable(Level.FINE))
                    _logger.fine("Debug: containerTree=" + containerTree + " spaceNames=" + spaceNames);

                if (spaceNames == null)
                    showStatus(containerTree + " container loaded empty.");
            }
            // Links the ServiceID in both directions, so removal by ID and the table cleanup can
            // find each other's entries.
            if (sid != null) {
                m_serviceIDtable.put(sid, containerTree);
                m_containerMutableNode.put(containerTree, sid);
            }
            // if container is stoped update and view cons config
            if (runtimePanel.isStop() && sync)
                containerConfigPanel.updateConfig((IJSpaceContainerAdmin) container);

            final TreePath path;
            // The container is expanded whether or not it ends up selected.
            path = new TreePath(conTreeModel.getPathToRoot(containerTree));
            conTree.expandPath(path);

            TreePath curSelPath = conTree.getSelectionPath();
            DefaultMutableTreeNode curSelNode = null;
            if (curSelPath != null) {
                curSelNode = (DefaultMutableTreeNode) curSelPath.getPath()[curSelPath.getPath().length - 1];
            }

            // Space controls go off. Container controls come on only when the current selection's
            // user object is itself a container admin.
            setEnable(spaceEnableComp, false);
            if (curSelNode != null && curSelNode.getUserObject() instanceof IJSpaceContainerAdmin)
                setEnable(containerEnableComp, true);
            else
                setEnable(containerEnableComp, false);

            // set as a current selection
            if (sync || curSelNode == null)
                setSelectedTreeNode(containerTree, true, true);

        } catch (Exception e) {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, e.toString(), e);
        }
    }

	/**
	 * Adds the container of a discovered service item.
	 */
	public void addContainerTree(ServiceItem sitem) {
		// A service already known by proxy or by ServiceID is ignored; otherwise it is added
		// without being selected.
		if (m_proxyServiceTable.containsKey(sitem.service) ||
			m_serviceIDtable.containsKey(sitem.serviceID)) {
			// already have this one.
		} else {
			addContainerTree((IJSpaceContainer) sitem.service, sitem.serviceID, false);
		}
	}

	/**
	 * Removes the container tree of the given service.
	 */
    public void removeContainerTree(ServiceID id) {
        // The ID mapping is removed first, so a second removal event for the same ID finds
        // nothing.
        DefaultMutableTreeNode containerTree = (DefaultMutableTreeNode) m_serviceIDtable.remove(id);

        if (containerTree != null) {
            removeContainerTree(containerTree, false);
        }
    }

	/**
	 * On "Restart" Container menu item, invoke Space Container Restart.
	 */
    public void restartSelectedContainer() {
        // Restarts the selected container after confirmation. On the event thread, the runtime
        // refresh stops and the right panel is cleared. The worker then removes the container from
        // the tree, selects another container if there is one, cleans the tables and calls restart
        // on the admin.
        final DefaultMutableTreeNode
                containerNode = (DefaultMutableTreeNode) getSelectedTreeNode();

        if (containerNode == null)
            return;

        final String containerName = containerNode.toString();

        boolean isStopStatistics = runtimePanel.isStop();

        int answer = JOptionPane.showConfirmDialog(this, "Restart <" + containerName + "> container, are you sure?",
                "Question",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                QUESTION_ICON);

        if (answer != JOptionPane.YES_OPTION)
            return;

        //  stop refresh statistics panel
        runtimePanel.stopStatusRuntime();

        mainConfigPanel.removeAll();
        mainConfigPanel.validate();

        final ProgressMonitorBar pb = new ProgressMonitorBar(this, "Restart container:", containerName);

        Thread conRestart = new Thread(new Runnable() {
            public void run() {
                try {
                    IJSpaceContainerAdmin spaceContainerAdmin = (IJSpaceContainerAdmin) ((JSpaceProxyWrapper) containerNode.getUserObject()).proxy();
                    DefaultMutableTreeNode rootNode = spacesRoot;
                    DefaultMutableTreeNode childNode = null;
                    DefaultMutableTreeNode firstNode = null;
                    DefaultMutableTreeNode secondNode = null;
                    // Counts the live containers (nodes whose user object is a wrapper) and
                    // remembers the first two. Example: with A, B and C, restarting A selects B
                    // afterwards, while restarting B or C selects A.
                    int totalContainersCount = rootNode.getChildCount();
                    int containersCount = 0;
                    // count the containers and remember the first two
                    for (int i = 0; i < totalContainersCount; i++) {
                        childNode = (DefaultMutableTreeNode) rootNode.getChildAt(i);
                        if (childNode.getUserObject() instanceof JSpaceProxyWrapper) {
                            containersCount++;
                            if (firstNode == null) {
                                firstNode = childNode;
                                continue;
                            }
                            if (secondNode == null) {
                                secondNode = childNode;
                                continue;
                            }
                        }
                    }
                    synchronized (conTreeModel) {
                        if (containersCount > 1) {
                            DefaultMutableTreeNode selectedNode = null;
                            if (containerNode != firstNode) {
                                selectedNode = firstNode;
                            } else {
                                selectedNode = secondNode;
                            }
                            // The node is removed from the tree model, so its space nodes are not
                            // queued for the stale cleaner.
                            removeContainerTree(containerNode, true);
                            setSelectedTreeNode(selectedNode, true, true);
                            Object proxyObject = selectedNode.getUserObject();
                            if (proxyObject instanceof JSpaceProxyWrapper) {
                                containerConfigPanel.updateConfig((IJSpaceContainerAdmin) ((JSpaceProxyWrapper) proxyObject).proxy());
                            }
                        } else {
                            // Last container: both config panels are cleared and every control is
                            // disabled.
                            removeContainerTree(containerNode, true);
                            conTreeModel.reload();
                            containerConfigPanel.cleanup();
                            spaceConfigPanel.cleanup();
                            setEnable(spaceEnableComp, false);
                            setEnable(containerEnableComp, false);
                        }
                        // The name-keyed tables and the proxy entry are cleared, so rediscovery
                        // can add the container again.
                        cleanContainerTables(containerName, true);
                    }
                    // The remote restart happens after the tree has been updated; if it fails the
                    // failure is reported, but the node is already gone.
                    spaceContainerAdmin.restart();

                    // send termination Event
                    pb.terminate();
                    showStatus(containerName + " container restarted successfully");
                    JOptionPane.showMessageDialog(SpaceBrowser.this, "<" + containerName + "> container restarted successfully.",
                            "Restart container", JOptionPane.INFORMATION_MESSAGE);
                } catch (RemoteException er) {
                    showStatus("Restart " + containerName + " container failed: " + er.getMessage());
                    //terminate Progress Bar with exception
                    pb.terminate();
                    SpaceBrowser.expDialog.showException("Restart " + containerName + " container ", er);
                }
            }
        });

        // The cleaner is paused only while the progress bar and the worker are started; wakeUp
        // runs right after that, not when the restart finishes.
        m_StaleServiceCleaner.gotoSleep();

        pb.start();
        conRestart.start();

        m_StaleServiceCleaner.wakeUp();

    }

    public void removeContainerTree(IJSpaceContainerAdmin cont) {
        // Finds the node by proxy. An unknown proxy gives null, which the called method ignores.
        DefaultMutableTreeNode containerTree =
                (DefaultMutableTreeNode) m_proxyServiceTable.get(cont);
        removeContainerTree(containerTree, false);
    }

    /**
     * remove  container from tree table.
     */
    public void removeContainerTree(DefaultMutableTreeNode conTreeNode, boolean removeFromTreeModel) {
        // Marks a container and its spaces stale and takes the container node out of the tree; the
        // stale check makes repeat calls harmless. Each live space child loses its proxy mapping,
        // its spaces-view entry and its statistics panel, and gets a StaleSpaceService marker.
        // When removeFromTreeModel is false, those children also go to the stale cleaner. The
        // name-keyed tables are cleaned last, with removeProxy false because the container proxy
        // was already removed here.
        if (conTreeNode == null)
            return;
        // if node is already marked as stale, skip the rest
        Object containerObj = conTreeNode.getUserObject();
        if (containerObj instanceof StaleContainerService)
            return;

        IJSpace spaceProxy = null;
        DefaultMutableTreeNode child;
        JSpaceProxyWrapper conProxy;

        /** serviceID **/
        ServiceID sid = null;
        synchronized (conTreeModel) {

            // Past the stale check, the user object is expected to be the container's wrapper.
            conProxy = (JSpaceProxyWrapper) conTreeNode.getUserObject();

            // instead of removing we replace the proxy with a stale marker
            conTreeNode.setUserObject(new StaleContainerService(conProxy.toString()));

            // remove the container proxy from service table
            m_proxyServiceTable.remove(conProxy.proxy());

            if (_logger.isLoggable(Level.FINE))
                _logger.fine("removeContainerTree() - ContainerName: " + conProxy.getProxyName());

            // mark children space services as stale
            for (int i = 0; i < conTreeNode.getChildCount(); ++i) {
                spaceProxy = null;
                child = (DefaultMutableTreeNode) conTreeNode.getChildAt(i);
                containerObj = child.getUserObject();

                // A child that is already stale was handled by an earlier removal.
                if (containerObj instanceof StaleSpaceService)
                    continue;

                sid = null;
                if (containerObj instanceof SecureSpaceNode) {
                    spaceProxy = ((SecureSpaceNode) containerObj).getSpaceProxy();
                    sid = ((SecureSpaceNode) containerObj).getServiceID();
                } else if (containerObj instanceof JSpaceProxyWrapper) {
                    spaceProxy = (IJSpace) ((JSpaceProxyWrapper) containerObj).proxy();
                    sid = ((JSpaceProxyWrapper) containerObj).getServiceID();

                    // Space nodes made by createSpaceNode hold a SpaceTreeNode; if the space has a
                    // statistics panel, it is stopped and dropped.
                    if (containerObj instanceof SpaceTreeNode) {
                        Object key =
                                ((SpaceTreeNode) containerObj).getSpaceObjectID();
                        StatisticPanel statPan = (StatisticPanel) statisticsPerSpace.get(key);
                        if (statPan != null) {
                            statPan.stopRefresh();
                            statisticsPerSpace.remove(key);
                        }
                    }
                }

                // remove the space proxy from service table
                m_proxyServiceTable.remove(spaceProxy);
                // The spaces view is keyed by ServiceID.
                spacesViewPanel.removeSpace(sid);

                // instead of removing the space service we replace it with a stale marker
                child.setUserObject(new StaleSpaceService(spaceProxy.getName(),
                        conProxy.getProxyName()));

                // The child stays under the container node, which is itself removed below.
                if (!removeFromTreeModel)
                    m_StaleServiceCleaner.addServiceNode(child);
            }
        }
        // The node is removed from the model outside the lock, after every user object has been
        // replaced.
        conTreeModel.removeNodeFromParent(conTreeNode);

        //now  finish removal from all tables container tree
        cleanContainerTables(conProxy.toString(), false);

        // repaint!
        conTree.repaint();
    }


    /**
     * removing containers information from tables.
     *
     * @param removeProxy boolean flag
     */
    public void cleanContainerTables(String containerName, boolean removeProxy) {
        // Drops every name-keyed record of a container: its config, its space config table, its
        // node registration and, through the node, its ServiceID mapping. With removeProxy, the
        // node's user object, unwrapped when it is still a wrapper, is also removed from
        // m_proxyServiceTable.
        DefaultMutableTreeNode conTreeNode = null;
        ServiceID sid = null;
        JSpaceProxyWrapper jspaceProxy;

        //remove from container configuration table and map of selected nodes
        removeContainerConfigFromMap(containerName);

        //remove from container configuration table
        spaceConfigPanel.conConfigTable.remove(containerName);

        // removing node from container tree node table
        conTreeNode = removeTreeNodeFromContainerTreeNodeTable(containerName);

        // removing node from the service tables
        if (conTreeNode != null) {
            sid = (ServiceID) m_containerMutableNode.remove(conTreeNode);

            if (removeProxy) {
                Object proxyObj = conTreeNode.getUserObject();
                if (proxyObj instanceof JSpaceProxyWrapper) {
                    jspaceProxy = (JSpaceProxyWrapper) conTreeNode.getUserObject();
                    m_proxyServiceTable.remove(jspaceProxy.proxy());
                } else
                    m_proxyServiceTable.remove(proxyObj);
            }
        }
        if (sid != null) {
            m_serviceIDtable.remove(sid);
        }
    }


    /**
     * Menu items /button listener
     */
    public void actionPerformed(ActionEvent ae) {
        // Dispatches the cluster menus and popups by event source. Stop, restart, shutdown and
        // clean ask for confirmation first, while start and close do not. Close uses
        // currentCluster's members and the selected cluster node.
        Object obj = ae.getSource();

        if (obj == newMenuItem || obj == newClusterPopupMenuItem) {
            createNewCluster();
        } else if (obj == openMenuItem || obj == openClusterPopupMenuItem) {
            openCluster();
        } else if (obj == verifyMenuItem || obj == verifyClusterPopupMenuItem) {
            verifyCluster();
        } else if (obj == clusterViewMenuItem || obj == viewClusterPopupMenuItem) {
            clusterView();
        } else if (obj == closeClusterMenuItem) {
            closeCluster(currentCluster.getClusterMembers(), curSelectedNode, true);
        } else if (obj == startClusterMenuItem) {
            startClusterMembers();
        } else if (obj == stopClusterMenuItem) {
            if (showConfirmMultiSpaceOperationDialog("Cluster space members will be stopped.\nAre you sure you want to continue?") == JOptionPane.YES_OPTION) {
                stopClusterMembers();
            }
        } else if (obj == restartClusterMenuItem) {
            if (showConfirmMultiSpaceOperationDialog("Cluster space members will be restarted.\nAre you sure you want to continue?") == JOptionPane.YES_OPTION) {
                restartClusterMembers();
            }
        } else if (obj == shutdownClusterMenuItem) {
            if (showConfirmMultiSpaceOperationDialog("Cluster space members will be shutdown.\nAre you sure you want to continue?") == JOptionPane.YES_OPTION) {
                shutdownClusterMembers();
            }
        } else if (obj == cleanClusterMenuItem) {
            if (showConfirmMultiSpaceOperationDialog("Cluster space members will be cleaned.\nAre you sure you want to continue?") == JOptionPane.YES_OPTION) {
                cleanClusterMembers();
            }
        }
    }

    private int showConfirmMultiSpaceOperationDialog(String message) {
        // Returns the JOptionPane answer; only YES_OPTION lets the operation run.
        return JOptionPane.showConfirmDialog(this,
                message,
                "Confirm",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE);
    }

    private void closeCluster(ClusterMemberInfo[] clusterMembers,
                              MutableTreeNode clusterNode,
                              boolean doNodeSelection) {
        // Unloads a cluster. Its member services are removed from the cluster service manager, its
        // dynamic refresh is stopped, and its view and tree node are removed. The parent of the
        // last selected path is taken before the removal; when doNodeSelection is set, that path
        // is selected afterwards, which is the Clusters root after closing a selected cluster
        // node.
        closeClusterServices(clusterMembers);
        String clusterName = clusterNode.toString();
        _dynamicClusterRefreshThread.clearDynamicClusteredProxy(clusterName);
        TreePath parentPath = null;

        if (curSelPath != null) {
            parentPath = curSelPath.getParentPath();
        }

        //remove cluster view
        m_clusterViewDialog.removeCluster(clusterNode.toString());

        //remove cluster tree node
        conTreeModel.removeNodeFromParent(clusterNode);

        if (parentPath != null
                && doNodeSelection) {
            conTree.setSelectionPath(parentPath);
            doNodeSelected(parentPath);
        }
    }

    private void closeClusterServices(ClusterMemberInfo[] clusterMembers) {
        ServiceID sid = null;
        final ServiceManagerImpl serviceManagerImpl = m_clusterViewDialog.getServiceManager();
        // The static members are cleared first, then each member whose ServiceID is known is
        // removed.
        serviceManagerImpl.setStaticClusterMembers(null);
        //close cluster members
        for (int i = 0; i < clusterMembers.length; i++) {
            sid = getServiceId(serviceManagerImpl, clusterMembers[i]);
            if (sid != null)
                serviceManagerImpl.removeService(sid);
        }//for
    }

    private void startClusterMembers() {
        // Starts every member in turn on a worker thread while a modal progress dialog shows one
        // step per member. A member with no admin reference, one already started, or one whose
        // call fails counts as failed, and Cancel stops the loop before the next member. Successes
        // are the members processed minus the failures. Example: with 5 members, Cancel seen
        // before the fourth and one failure, the message reports 2 started and 1 failed.
        final ClusterMemberInfo[] clusterMembers = currentCluster.getClusterMembers();
        final ProgressDialog progressBarDialog =
                new ProgressDialog(this, "Starting cluster members...", 0, clusterMembers.length);

        Thread spaceStarter = new Thread() {
            public void run() {
                int failedMembersCount = 0;
                int i = 0;
                try {
                    for (i = 0; i < clusterMembers.length; i++) {
                        if (progressBarDialog.isCancel()) break;
                        IRemoteJSpaceAdmin remoteAdmin =
                                getIRemoteJSpaceAdmin(clusterMembers[i]);
                        try {
                            if (remoteAdmin != null) {
                                // The start is sent through the member's remote admin from the
                                // cluster service manager.
                                remoteAdmin.start();
                            } else {
                                failedMembersCount++;
                            }
                        } catch (SpaceAlreadyStartedException e) {
                            failedMembersCount++;
                        } catch (RemoteException e) {
                            failedMembersCount++;
                            e.printStackTrace();
                        } finally {
                            // Progress advances for failures too, so the bar reaches the end once
                            // every member has been tried.
                            progressBarDialog.setProgress(i + 1);
                        }
                    }//for clusterMembers
                } finally {
                    try {
                        // A short pause lets the last progress step show before the dialog closes.
                        sleep(300);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                    progressBarDialog.stopProgress();
                    String message = "Successfully started " + (i - failedMembersCount) + " member(s).";
                    message += "\nFailed to start " + failedMembersCount + " member(s).";
                    JOptionPane.showMessageDialog(SpaceBrowser.this, message, "Started cluster members", JOptionPane.INFORMATION_MESSAGE);
                }//finally
            }//run
        };

        spaceStarter.start();

        // The modal dialog is shown only if the worker is still running; showing it blocks the
        // caller until stopProgress or Cancel hides it.
        if (spaceStarter.isAlive()) {
            progressBarDialog.setVisible(true);
        }
    }


    private void stopClusterMembers() {
        // Same pattern as startClusterMembers. Members are stopped in order through their remote
        // admins, Cancel is checked before each one, an already stopped member counts as failed,
        // and successes are the members processed minus the failures.
        ClusterMemberInfo[] clusterMembers = currentCluster.getClusterMembers();

        final ProgressDialog progressBarDialog = new ProgressDialog(this, "Stopping cluster members...",
                0, clusterMembers.length);
        final ClusterMemberInfo[] clusterMemberInfoArray = clusterMembers;

        Thread stopThread = new Thread() {
            public void run() {
                IRemoteJSpaceAdmin adminRef;
                int numberOfFailedMembers = 0;
                int j = 0;

                try {
                    for (; j < clusterMemberInfoArray.length && !progressBarDialog.isCancel(); j++) {
                        adminRef = getIRemoteJSpaceAdmin(clusterMemberInfoArray[j]);

                        try {
                            if (adminRef != null) {
                                adminRef.stop();
                            } else
                                numberOfFailedMembers++;
                        } catch (SpaceAlreadyStoppedException ex) {
                            numberOfFailedMembers++;
                        } catch (RemoteException ex) {
                            numberOfFailedMembers++;
                            ex.printStackTrace();
                        } finally {
                            progressBarDialog.setProgress(j + 1);
                        }

                    }
                } finally {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progressBarDialog.stopProgress();

                    String infoMessage = "Successfully stopped " + (j - numberOfFailedMembers) + " member(s).";
                    infoMessage += "\n" + "Failed to stop " + numberOfFailedMembers + " member(s).";
                    JOptionPane.showMessageDialog(SpaceBrowser.this, infoMessage, "Stopped cluster members"
                            , JOptionPane.INFORMATION_MESSAGE);
                }
            }
        };

        stopThread.start();


        if (stopThread.isAlive())
            progressBarDialog.setVisible(true);
    }

    private void restartClusterMembers() {
        // Same pattern again for restart; here only RemoteException is caught for each member.
        ClusterMemberInfo[] clusterMembers = currentCluster.getClusterMembers();

        final ProgressDialog progressBarDialog = new ProgressDialog(this, "Restarting cluster members...",
                0, clusterMembers.length);
        final ClusterMemberInfo[] clusterMemberInfoArray = clusterMembers;

        Thread restartThread = new Thread() {
            public void run() {
                IRemoteJSpaceAdmin adminRef;
                int numberOfFailedMembers = 0;
                int j = 0;

                try {
                    for (; j < clusterMemberInfoArray.length && !progressBarDialog.isCancel(); j++) {
                        adminRef = getIRemoteJSpaceAdmin(clusterMemberInfoArray[j]);

                        try {
                            if (adminRef != null) {
                                adminRef.restart();
                            } else
                                numberOfFailedMembers++;
                        } catch (RemoteException ex) {
                            numberOfFailedMembers++;
                            ex.printStackTrace();
                        } finally {
                            progressBarDialog.setProgress(j + 1);
                        }

                    }
                } finally {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progressBarDialog.stopProgress();

                    String infoMessage = "Successfully restarted " + (j - numberOfFailedMembers) + " member(s).";
                    infoMessage += "\n" + "Failed to restart " + numberOfFailedMembers + " member(s).";
                    JOptionPane.showMessageDialog(SpaceBrowser.this, infoMessage, "Restarted cluster members"
                            , JOptionPane.INFORMATION_MESSAGE);
                }
            }
        };

        restartThread.start();


        if (restartThread.isAlive())
            progressBarDialog.setVisible(true);
    }

    private void shutdownClusterMembers() {
        // Shuts members down through their regular proxies, destroying the admin when it
        // implements DestroyAdmin. An admin of another type is skipped without counting as a
        // failure, and any exception counts as one.
        ClusterMemberInfo[] clusterMembers = currentCluster.getClusterMembers();

        final ProgressDialog progressBarDialog = new ProgressDialog(this, "Shutting down cluster members...",
                0, clusterMembers.length);
        final ClusterMemberInfo[] clusterMemberInfoArray = clusterMembers;

        Thread shutdownThread = new Thread() {
            public void run() {
                int numberOfFailedMembers = 0;
                int j = 0;

                try {
                    for (; j < clusterMemberInfoArray.length && !progressBarDialog.isCancel(); j++) {
                        IJSpace spaceProxy = getSpaceProxy(clusterMemberInfoArray[j]);

                        try {
                            if (spaceProxy != null) {
                                Object adminObj = spaceProxy.getAdmin();

                                if (adminObj instanceof DestroyAdmin)
                                    ((DestroyAdmin) adminObj).destroy();
                            } else
                                numberOfFailedMembers++;

                        } catch (Exception ex) {
                            numberOfFailedMembers++;
                            ex.printStackTrace();
                        } finally {
                            progressBarDialog.setProgress(j + 1);
                        }

                    }
                } finally {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progressBarDialog.stopProgress();

                    String infoMessage = "Successfully shutdown " + (j - numberOfFailedMembers) + " member(s).";
                    infoMessage += "\n" + "Failed to shutdown " + numberOfFailedMembers + " member(s).";
                    JOptionPane.showMessageDialog(SpaceBrowser.this, infoMessage, "Shutdown cluster members"
                            , JOptionPane.INFORMATION_MESSAGE);
                }
            }
        };

        shutdownThread.start();


        if (shutdownThread.isAlive())
            progressBarDialog.setVisible(true);
    }

    private void cleanClusterMembers() {
        // Cleans each member through its regular proxy, with the same progress and counting
        // pattern.
        ClusterMemberInfo[] clusterMembers = currentCluster.getClusterMembers();

        final ProgressDialog progressBarDialog = new ProgressDialog(this, "Cleaning cluster members...",
                0, clusterMembers.length);
        final ClusterMemberInfo[] clusterMemberInfoArray = clusterMembers;

        Thread cleanThread = new Thread() {
            public void run() {
                int numberOfFailedMembers = 0;
                int j = 0;

                try {
                    for (; j < clusterMemberInfoArray.length && !progressBarDialog.isCancel(); j++) {
                        IJSpace spaceProxy = getSpaceProxy(clusterMemberInfoArray[j]);

                        try {
                            if (spaceProxy != null)
                                spaceProxy.clean();
                            else
                                numberOfFailedMembers++;
                        } catch (RemoteException ex) {
                            numberOfFailedMembers++;
                            ex.printStackTrace();
                        } finally {
                            progressBarDialog.setProgress(j + 1);
                        }

                    }
                } finally {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progressBarDialog.stopProgress();

                    String infoMessage = "Successfully cleaned " + (j - numberOfFailedMembers) + " member(s).";
                    infoMessage += "\n" + "Failed to clean " + numberOfFailedMembers + " member(s).";
                    JOptionPane.showMessageDialog(SpaceBrowser.this, infoMessage, "Cleaned cluster members"
                            , JOptionPane.INFORMATION_MESSAGE);
                }
            }
        };

        cleanThread.start();


        if (cleanThread.isAlive())
            progressBarDialog.setVisible(true);
    }

    private IRemoteJSpaceAdmin getIRemoteJSpaceAdmin(ClusterMemberInfo clusterMemberInfo) {
        // Remote admin of a member, looked up by member name in the cluster service manager; null
        // when the manager doesn't know the member.
        String memberName = clusterMemberInfo.memberName;
        ServiceManagerImpl.ClusterMember clusterMember =
                m_clusterViewDialog.getServiceManager().getClusterMember(memberName);

        IRemoteJSpaceAdmin adminRemoteJSpaceRef = null;

        if (clusterMember != null)
            adminRemoteJSpaceRef = clusterMember.getSpaceRemoteRef();

        return adminRemoteJSpaceRef;
    }

    private IJSpace getSpaceProxy(ClusterMemberInfo clusterMemberInfo) {
        // Regular proxy of a member, looked up by name; null when the member is unknown.
        String memberName = clusterMemberInfo.memberName;
        ServiceManagerImpl.ClusterMember clusterMember =
                m_clusterViewDialog.getServiceManager().getClusterMember(memberName);

        IJSpace spaceProxy = null;

        if (clusterMember != null)
            spaceProxy = clusterMember.getRegularProxy();

        return spaceProxy;
    }


    /**
     * ServiceID of a member, looked up by name; null when the member is unknown.
     */
    private ServiceID getServiceId(ServiceManagerImpl serviceManager,
                                   ClusterMemberInfo clusterMemberInfo) {
        ServiceManagerImpl.ClusterMember clusterMember =
                serviceManager.getClusterMember(clusterMemberInfo.memberName);

        ServiceID spaceOrContainerServiceId = null;

        if (clusterMember != null)
            spaceOrContainerServiceId = clusterMember.getServiceID();

        return spaceOrContainerServiceId;
    }

    private void clusterView() {
        // The cluster view dialog asks for a cluster file itself.
        m_clusterViewDialog.selectClusterFile();
    }

    public void verifyCluster() {
        // Checks a chosen cluster XML file in the wizard. Cancelling does nothing, and a parse
        // failure is shown.
        try {
            File selectedFile = chooseFile();
            if (selectedFile == null) return;

            m_clusterWizardDialog.verifyClusterFile(selectedFile.getPath());

            m_clusterWizardDialog.showClusterDialog();
        } catch (Exception ex) {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, ex.toString(), ex);
            expDialog.showException(("cluster configuration parsing"), ex);
        }
    }


    private void createNewCluster() {
        try {
            // The wizard is reset, given the live containers' spaces when there are any, and
            // opened through showClusterDialog(true).
            m_clusterWizardDialog.reset();

            Hashtable browserInfo = getBrowserInfo();
            if (browserInfo.size() > 0)
                m_clusterWizardDialog.setLiveMemberItem(browserInfo);

            m_clusterWizardDialog.showClusterDialog(true);
        } catch (Exception ex) {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, ex.toString(), ex);
            expDialog.showException(("new cluster creation"), ex);
        }
    }

    private void openCluster() {
        try {
            // Opens an existing cluster file for editing and passes the live container spaces, or
            // null when none are known. Parse errors are shown in the exception dialog.
            File selectedFile = chooseFile();
            if (selectedFile == null) return;

            Hashtable browserInfo = getBrowserInfo();
            m_clusterWizardDialog.createEditInfo(selectedFile.getPath(), true,
                    browserInfo.size() > 0 ? browserInfo : null);

            m_clusterWizardDialog.showClusterDialog();
        } catch (Exception ex) {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, ex.toString(), ex);
            String message = ex.getMessage();
            if (message != null && message.length() > 150) {
                int index = message.indexOf(" ", 75);
                message = message.substring(0, index + 1) + "\n" + message.substring(index + 1);
            }
            expDialog.showException(("cluster configuration parsing"), ex);
        }
    }

    private void cleanSpaceConfigTable(String conName, String spaceName) {
        // conConfigTable maps a container name to a table of space name to SpaceConfig. This
        // removes one space's entry; a container without a table is ignored.
        Hashtable conTable = (Hashtable) spaceConfigPanel.conConfigTable.get(conName);
        if (conTable != null)
            conTable.remove(spaceName);
    }

    public SpaceConfig getSpaceConfig(String conName, String spaceName) {
        // Cached config of a space, or null when the container or the space isn't in the table.
        Hashtable conTable = (Hashtable) spaceConfigPanel.conConfigTable.get(conName);

        if (conTable != null)
            return (SpaceConfig) conTable.get(spaceName);

        return null;
    }


    public void showClusterPanel(EditCluster eClusterRecord, boolean showDetails) {
        // Records the cluster as currentCluster and puts the cluster view's panel on the right;
        // showDetails is passed through to the view.
        currentCluster = eClusterRecord;

        mainConfigPanel.removeAll();

        m_clusterViewDialog.setClusterView(eClusterRecord, true, showDetails);
        mainConfigPanel.add(m_clusterViewDialog.getClusterPanel(), BorderLayout.CENTER);

        mainConfigPanel.validate();
    }


    public void addClusterTree(ClusterTree tree, DefaultMutableTreeNode treeNode,
                               EditCluster eClusterRecord,
                               ClusterViewDlg clusterViewDlg,
                               boolean selectClusterNode) {
        // The given dialog replaces the current one, so later cluster lookups go to it.
        m_clusterViewDialog = clusterViewDlg;

        // A cluster that is already loaded and is still recent or live is not added again. In that
        // case the node is neither inserted nor selected, though its path is still expanded and
        // its user object set.
        if (isClusterCanBeAdded(eClusterRecord.getClusterName())) {
            conTreeModel.insertNodeInto(treeNode, clusterRoot, clusterRoot.getChildCount());
            m_clusterViewDialog.putCluster(eClusterRecord, tree);
        } else
            selectClusterNode = false;

        TreeNode[] nodes = conTreeModel.getPathToRoot(treeNode);
        TreePath conTreePath = new TreePath(nodes);
        conTree.expandPath(conTreePath);
        if (selectClusterNode)
            conTree.setSelectionPath(conTreePath);

        // After insertion, the node's user object becomes the cluster record, which is the type
        // doNodeSelected and the renderer check for.
        treeNode.setUserObject(eClusterRecord);
        viewMenu.setEnabled(true);
    }

    public DefaultMutableTreeNode getClustersRootNode() {
        return clusterRoot;
    }

    public DefaultMutableTreeNode getSpacesRootNode() {
        return spacesRoot;
    }

    private boolean isClusterCanBeAdded(String clusterName) {
        // A name unknown to the cluster view can always be added. A known name is replaced only
        // when its node was created more than 25000 ms ago and none of its members is Alive or
        // MirrorAlive; the old cluster is then closed without changing the selection. Example: a
        // cluster loaded 10 s ago is refused, while one loaded a minute ago with every member
        // unreachable is closed and the answer is true. A known name with no matching node also
        // gives true.
        boolean isClusterCanBeAdded = true;
        if (m_clusterViewDialog.containsCluster(clusterName)) {
            int childCount = clusterRoot.getChildCount();

            for (int i = 0; i < childCount; i++) {
                DefaultMutableTreeNode nodeAt = (DefaultMutableTreeNode) clusterRoot.getChildAt(i);
                if (nodeAt.toString().equals(clusterName)) {
                    EditCluster eClusterRec = (EditCluster) nodeAt.getUserObject();
                    if (System.currentTimeMillis() - eClusterRec.getCreationTime() > 25000L) {

                        ClusterMemberInfo[] members = eClusterRec.getClusterMembers();

                        for (int j = 0; j < members.length; j++) {
                            ClusterMemberInfo aClusterMember = members[j];

                            String memberStatus = 
                                ServiceManagerImpl.getMemberStatus(aClusterMember.memberName, aClusterMember.isMirror());

                            if (memberStatus.equals("Alive") ||
                                    memberStatus.equals("MirrorAlive")) {
                                isClusterCanBeAdded = false;
                                break;
                            }
                        }

                        if (isClusterCanBeAdded)
                            closeCluster(members, nodeAt, false);

                    } else {
                        isClusterCanBeAdded = false;
                    }
                    break;
                }
            }
        }

        return isClusterCanBeAdded;
    }

    /**
     * Removes a node, then selects and shows prevSelectionPath.
     */
    public void removeTreeNode(DefaultMutableTreeNode removedNode, TreePath prevSelectionPath) {
        conTreeModel.removeNodeFromParent(removedNode);
        conTree.setSelectionPath(prevSelectionPath);
        doNodeSelected(prevSelectionPath);
    }


    /**
     * Add space child nodes into the container node.
     *
     * @param conTreeModel JSpace container tree model
     * @param conNode      JSpace container tree node
     * @param container    JSpace container
     * @param isDefCluster cluster default lookup setting for this new discovered spaces
     */
    private String[] addSpaceNodes(DefaultTreeModel conTreeModel,
                                   DefaultMutableTreeNode conNode,
                                   IJSpaceContainer container,
                                   boolean isDefCluster,
                                   boolean refreshUI)
            throws LostConnectionException, RemoteException, NoSuchNameException {
        // Rebuilds a container node's space children from the container's current list and returns
        // the names, never null. The old space proxies are unmapped and the children removed, and
        // the container's cached config is dropped by name and registered again. Each space is
        // fetched as a clustered proxy, or as the plain proxy when the container throws
        // NoSuchNameException. Spaces that fail to load or to answer a ping are skipped, as are
        // proxies already mapped and repeated names. Each added space gets a runtime node, five
        // category nodes, ServiceID and proxy mappings, and a cluster check.
        String[] spaceNames;

        // Locks the field's model; callers pass that same model as the conTreeModel parameter.
        synchronized (this.conTreeModel) {
            // de-reference all current space nodes of this container
            for (int nodeIndx = 0; nodeIndx < conNode.getChildCount(); nodeIndx++) {
                DefaultMutableTreeNode spaceNode = (DefaultMutableTreeNode) conNode.getChildAt(nodeIndx);
                Object spaceNodeObject = spaceNode.getUserObject();
                if (spaceNodeObject != null) {
                    if (spaceNodeObject instanceof JSpaceProxyWrapper) {
                        IJSpace spaceProxy = (IJSpace) ((JSpaceProxyWrapper) spaceNodeObject).proxy();
                        m_proxyServiceTable.remove(spaceProxy);
                    } else if (spaceNodeObject instanceof SecureSpaceNode) {
                        IJSpace spaceProxy = ((SecureSpaceNode) spaceNodeObject).getSpaceProxy();
                        m_proxyServiceTable.remove(spaceProxy);
                    }
                }
            }

            conNode.removeAllChildren();
            // The model is reloaded only when the caller asks for a UI refresh.
            if (refreshUI)
                conTreeModel.reload(conNode);

            removeContainerConfigFromMap(conNode.toString());
            //un-register container from configuration panel !
            spaceConfigPanel.conConfigTable.remove(conNode.toString());


            spaceNames = container.getSpaceNames();

            if (_logger.isLoggable(Level.FINEST))
                _logger.finest("> added spaceNames: " + Arrays.toString(spaceNames) +
                        " to container node:" + conNode + ", THERAD ID:" + _Thread.
                        getId(Thread.currentThread()));
            // Registers the container's config under its name again; the remote call happens only
            // the first time this admin is seen.
            ContainerConfig config = addContainerToMap((IJSpaceContainerAdmin) container);
            for (int index = 0; index < spaceNames.length; index++) {
                DefaultMutableTreeNode spaceNode = null;
                String spaceName = spaceNames[index];

                // After removeAllChildren this only catches a name listed twice, which is then
                // added once.
                if (getChildTreeNodeByName(conNode, spaceName) != null)
                    continue;

                IJSpace spaceProxy;
                try {
                    // Any failure other than NoSuchNameException skips this space.
                    spaceProxy = container.getClusteredSpace(spaceName, isDefCluster);
                } catch (NoSuchNameException notClustered) {
                    // the container throws this for a space that is not clustered: its plain proxy below
                    spaceProxy = null;
                } catch (Throwable e1) {
                    if (_logger.isLoggable(Level.FINE))
                        _logger.log(Level.FINE, e1.toString(), e1);
                    continue;
                }

                /* if clustered proxy is null fall back to the regular proxy */
                if (spaceProxy == null)
                    spaceProxy = container.getSpace(spaceName, isDefCluster);

                try {
                    // A space that doesn't answer the ping is left out.
                    spaceProxy.ping();
                } catch (Exception e) {
                    System.out.println("*** addSpaceNodes() remote ping to space fail ***");
                    if (_logger.isLoggable(Level.FINEST))
                        _logger.log(Level.FINEST, e.toString(), e);
                    continue;
                }

                if (m_proxyServiceTable.containsKey(spaceProxy))
                    continue;

                // A secured space gets a SecureSpaceNode holding the container name; other spaces
                // get a SpaceTreeNode.
                if (spaceProxy.isSecured()) {
                    SecureSpaceNode secSpace = new SecureSpaceNode(container.getName(), spaceProxy);
                    spaceNode = new DefaultMutableTreeNode(secSpace);
                } else
                    spaceNode = createSpaceNode(spaceProxy, container);

                ServiceID spaceID = null;
                if (spaceNode.getUserObject() instanceof JSpaceProxyWrapper)
                    spaceID = ((JSpaceProxyWrapper) spaceNode.getUserObject()).getServiceID();
                else if (spaceNode.getUserObject() instanceof SecureSpaceNode)
                    spaceID = ((SecureSpaceNode) spaceNode.getUserObject()).getServiceID();

                try {
                    // Adds the space to the overview. A secured space that refuses the admin call
                    // stays out of the overview but is still added to the tree.
                    IRemoteJSpaceAdmin adminRef = (IRemoteJSpaceAdmin) spaceProxy.getAdmin();
                    SpaceConfig spaceConfig = adminRef.getConfig();
                    spacesViewPanel.addSpace(spaceProxy, adminRef, spaceID, spaceConfig, config);
                } catch (SpaceSecurityException e)       // just ignore this ...
                {
                    if (_logger.isLoggable(Level.FINE))
                        _logger.log(Level.FINE, "Failed to add secured space into the Spaces view panel: ", e);
                }

                // The runtime node comes first, then the five category nodes; selection and
                // rendering go by label, not by position.
                DefaultMutableTreeNode spaceRuntimeNfoNode =
                        new DefaultMutableTreeNode(new SpaceRuntimeInfo());

                conTreeModel.insertNodeInto(spaceRuntimeNfoNode, spaceNode, spaceNode.getChildCount());
                // add folder entries
                DefaultMutableTreeNode folderNode;

                folderNode = new DefaultMutableTreeNode("Transactions");
                conTreeModel.insertNodeInto(folderNode, spaceNode, spaceNode.getChildCount());

                folderNode = new DefaultMutableTreeNode("Query");
                conTreeModel.insertNodeInto(folderNode, spaceNode, spaceNode.getChildCount());

                folderNode = new DefaultMutableTreeNode("Statistics");
                conTreeModel.insertNodeInto(folderNode, spaceNode, spaceNode.getChildCount());

                folderNode = new DefaultMutableTreeNode("Benchmark");
                conTreeModel.insertNodeInto(folderNode, spaceNode, spaceNode.getChildCount());

                folderNode = new DefaultMutableTreeNode("Users");
                conTreeModel.insertNodeInto(folderNode, spaceNode, spaceNode.getChildCount());

                if (_logger.isLoggable(Level.FINEST))
                    _logger.finest("> insert space: " + spaceNode + " to container node:" + conNode + ", THERAD ID:" + _Thread.
                            getId(Thread.currentThread()));

                conTreeModel.insertNodeInto(spaceNode, conNode, conNode.getChildCount());
                m_serviceIDtable.put(spaceID, spaceNode);

                // Registers the space's cluster, if it has one, in the cluster view.
                checkForClusterdSpaceAndAddClusterToTree(spaceProxy, spaceID);

                if (_logger.isLoggable(Level.FINE))
                    _logger.fine("addSpaceNodes:" +
                            "  ContainerName: [" + container.getName() + "]" +
                            " SpaceName: [" + spaceProxy.getName() + "] HashCode: " + spaceProxy.hashCode());

                m_proxyServiceTable.put(spaceProxy, spaceNode);
            }
        }
        return spaceNames == null ? new String[]{} : spaceNames;
    }

    /**
     * Returns the first child whose text equals nodeName, or null.
     */
    private synchronized DefaultMutableTreeNode getChildTreeNodeByName(
            TreeNode treeNode, String nodeName) {
        boolean isFound = false;
        DefaultMutableTreeNode childNode = null;
        for (int i = 0; i < treeNode.getChildCount(); i++) {
            childNode = (DefaultMutableTreeNode) treeNode.getChildAt(i);
            if (childNode.toString().equals(nodeName)) {
                isFound = true;
                break;
            }
        }
        return isFound ? childNode : null;
    }


    public void removeSpaceNode(ServiceID spaceID) {
        // Removes by ServiceID: the mapping goes first, then the node is marked stale.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) m_serviceIDtable.remove(spaceID);
        if (node == null)
            return;
        removeSpaceNode(node);
        spacesViewPanel.removeSpace(spaceID);
    }

    public void removeSpaceNode(IJSpace spaceProxy) {
        // Removes by proxy. An unknown proxy gives null, which the called method ignores.
        removeSpaceNode((DefaultMutableTreeNode) m_proxyServiceTable.get(spaceProxy));
    }

    /**
     * Removes a space node: its user object is replaced with a {@link StaleSpaceService}
     * and the node is handed to the {@link StaleServiceCleanerThread}.
     */
    public void removeSpaceNode(DefaultMutableTreeNode node) {

        // Null nodes, nodes already stale and nodes without a parent are ignored. The container
        // name comes from the parent, whose user object may already be a stale marker when the
        // whole container is being removed.
        if (node == null)
            return;

        IJSpace spaceProxy = null;
        String containerName;
        ServiceID serviceID = null;

        synchronized (conTreeModel) {
            /** Check if this node is already marked to be removed */
            if (node.getUserObject() instanceof StaleSpaceService)
                return;

            Object spaceObject = node.getUserObject();
            DefaultMutableTreeNode containerNode = (DefaultMutableTreeNode) (node.getParent());
            if (containerNode == null)
                return;

            // clean the statisticsPerSpace hashtable
            if (spaceObject instanceof SpaceTreeNode) {
                // The space's statistics panel stops refreshing and is dropped.
                Object spaceObjId = ((SpaceTreeNode) spaceObject).getSpaceObjectID();
                StatisticPanel panel = (StatisticPanel) statisticsPerSpace.get(spaceObjId);
                if (panel != null) {
                    panel.stopRefresh();
                    statisticsPerSpace.remove(spaceObjId);
                }
            }

            Object conObject = containerNode.getUserObject();
            if (conObject instanceof JSpaceProxyWrapper)
                containerName = ((JSpaceProxyWrapper) conObject).getProxyName();
            else
                containerName = ((StaleContainerService) conObject).getContainerName();

            if (spaceObject instanceof SecureSpaceNode) {
                spaceProxy = ((SecureSpaceNode) spaceObject).getSpaceProxy();
                serviceID = ((SecureSpaceNode) spaceObject).getServiceID();
            } else if (spaceObject instanceof JSpaceProxyWrapper) {
                spaceProxy = (IJSpace) ((JSpaceProxyWrapper) spaceObject).proxy();
                serviceID = ((JSpaceProxyWrapper) spaceObject).getServiceID();
            }

            // The space's proxy, ID and cached config are dropped before the node is marked stale.
            cleanDestroyedSpaceFromInternalMaps(spaceProxy, serviceID, containerName);

            spacesViewPanel.removeSpace(serviceID);

            StaleSpaceService ss = new StaleSpaceService(spaceProxy.getName(), containerName);
            node.setUserObject(ss);
        }

        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("removeSpaceNode() - ContainerName: " + containerName + " SpaceName: "
                    + spaceProxy.getName());
        }

        // Runs outside the lock. The node stays in the tree with its stale icon until the cleaner
        // handles it.
        m_StaleServiceCleaner.addServiceNode(node);
        conTree.repaint();
    }

    /**
     * 
     * @param spaceProxy
     * @param serviceID
     * @param containerName
     */
    private void cleanDestroyedSpaceFromInternalMaps(IJSpace spaceProxy, ServiceID serviceID,
            String containerName) {
        // Removes a space from the proxy and ID maps and from its container's config table, where
        // it is keyed by space name.
        m_proxyServiceTable.remove(spaceProxy);
        m_serviceIDtable.remove(serviceID);
        Hashtable spacesInContainer;
        // remove the destroyed node from spacesConfigTable
        spacesInContainer = (Hashtable) (spaceConfigPanel.conConfigTable.get(containerName));
        if (spacesInContainer != null) {
            spacesInContainer.remove(spaceProxy.getName());
        }
    }

    /**
     * Occurs when lookup service notifies that a space has been registered
     */
    public void addSpaceNode(IJSpaceContainer container, IJSpace spaceProxy, ServiceID serviceID)
            throws RemoteException {
        // Adds one space reported by lookup under its container, which must already be shown; for
        // an unknown container the event is ignored. A child with the same name is kept and
        // remapped to the new proxy and ID. Otherwise a node with the runtime and five category
        // children is built outside the tree, mapped, added to the spaces overview and inserted in
        // one step, and the space's cluster is registered. Remote failures propagate as
        // RemoteException.
        DefaultMutableTreeNode newSpaceNode = null;
        /*
         * Get the ContainerNode Tree node from the Container nodes hashtable
         */
        DefaultMutableTreeNode containerNode = (DefaultMutableTreeNode) m_proxyServiceTable
                .get(container);
        if (containerNode == null)
            return;

        String spaceName = spaceProxy.getName();

        synchronized (conTreeModel) {
            DefaultMutableTreeNode spaceNode;
            if ((spaceNode = getChildTreeNodeByName(containerNode, spaceName)) != null) {
                // A space already shown under that name: both maps point at the existing node and
                // the method stops.
                if (serviceID != null)
                    m_serviceIDtable.put(serviceID, spaceNode);
                m_proxyServiceTable.put(spaceProxy, spaceNode);
                return;
            }
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine("addSpaceNode: ContainerName: " + container + " SpaceName: "
                        + spaceProxy.getName() + " HashCode: " + spaceProxy.hashCode());
            }
            // A proxy that is already mapped is not added twice.
            if (m_proxyServiceTable.containsKey(spaceProxy))
                return;

            if (spaceProxy.isSecured()) {
                SecureSpaceNode userObject = new SecureSpaceNode(container.getName(), spaceProxy);
                newSpaceNode = new DefaultMutableTreeNode(userObject);
            } else {
                newSpaceNode = createSpaceNode(spaceProxy, container);
            }
            /*
             * Map the space proxy and the service ID to the new tree node
             */
            m_proxyServiceTable.put(spaceProxy, newSpaceNode);
            m_serviceIDtable.put(serviceID, newSpaceNode);

            SpaceRuntimeInfo runTimeNode = new SpaceRuntimeInfo();
            DefaultMutableTreeNode runTimeTreeNode = new DefaultMutableTreeNode(runTimeNode);
            DefaultMutableTreeNode transactionsNode = new DefaultMutableTreeNode("Transactions");
            DefaultMutableTreeNode sqlNode = new DefaultMutableTreeNode("Query");
            DefaultMutableTreeNode statisticsNode = new DefaultMutableTreeNode("Statistics");
            DefaultMutableTreeNode benchmarkNode = new DefaultMutableTreeNode("Benchmark");
            DefaultMutableTreeNode usersNode = new DefaultMutableTreeNode("Users");

            // The children are added directly while the node is outside the tree, so only the
            // final insert fires a model event.
            newSpaceNode.add(runTimeTreeNode);
            newSpaceNode.add(transactionsNode);
            newSpaceNode.add(sqlNode);
            newSpaceNode.add(statisticsNode);
            newSpaceNode.add(benchmarkNode);
            newSpaceNode.add(usersNode);
           
            // save container configuration
            ContainerConfig conConfig = addContainerToMap((IJSpaceContainerAdmin) container);
            IRemoteJSpaceAdmin jsa = (IRemoteJSpaceAdmin) spaceProxy.getAdmin();
			SpaceConfig spaceConfig = jsa.getConfig();
			spacesViewPanel.addSpace(spaceProxy, jsa, serviceID,spaceConfig, conConfig);
            int i = containerNode.getChildCount();

            if (_logger.isLoggable(Level.FINEST)) {
                _logger.finest("> addSpaceNode, insert space: " + newSpaceNode
                        + " to container node:" + containerNode + ", THERAD ID:"
                        + _Thread.getId(Thread.currentThread()));
            }
            conTreeModel.insertNodeInto(newSpaceNode, containerNode, i);
            checkForClusterdSpaceAndAddClusterToTree(spaceProxy, serviceID);
        }
        // The container is expanded so the new space is visible.
        TreeNode[] nodes = conTreeModel.getPathToRoot(containerNode);
        TreePath path = new TreePath(nodes);
        if (!conTree.isExpanded(path))
            conTree.expandPath(path);
    }

    /**
     * If the space is a public clustered space, adds its cluster to the cluster view
     * (or expands the existing cluster node) and registers the space in it.
     */
    private void checkForClusterdSpaceAndAddClusterToTree(IJSpace spaceProxy, ServiceID serviceID) {
        // Registers a space's cluster. Private or non-clustered spaces and spaces without a config
        // are ignored. For a cluster that may be added, the cluster XML is read from the space's
        // admin and loaded into the cluster view; otherwise the existing cluster node is expanded.
        // The space is then recorded in the cluster under "container:space", and a space whose
        // policy has logical members goes to the dynamic refresh thread. CreateException is shown,
        // and other failures are printed.
        if (spaceProxy == null)
            return;
        try {
            Object admin = spaceProxy.getAdmin();
            SpaceConfig spaceConfig = ((IRemoteJSpaceAdmin) admin).getConfig();
            if (spaceConfig == null)
                return;

            if (spaceConfig.isPrivate() || !spaceConfig.isClustered())
                return;

            ClusterPolicy cp = spaceConfig.getClusterPolicy();
            if (cp != null) {
                String clusterName = cp.m_ClusterName;

                if (isClusterCanBeAdded(clusterName)) {
                    byte[] confFile = ((IInternalRemoteJSpaceAdmin) admin).getClusterConfigFile();
                    if (confFile != null) {
                        ByteArrayInputStream is = new ByteArrayInputStream(confFile);
                        String fileName = spaceConfig.getClusterConfigURL();
                        m_clusterViewDialog.addCluster(clusterName, is, fileName, false, cp);
                    }
                } else
                    expandClusterTree(clusterName);
                // Example: space s1 in container c1 is recorded as "c1:s1".
                String spaceName = spaceProxy.getContainer().getName() + ":"
                        + spaceProxy.getName();

                m_clusterViewDialog.setSpaceID(clusterName, serviceID, spaceName);
                // A positive _logicMembers sends the proxy to the refresh thread, which takes it
                // as a JSpaceClusteredProxy.
                if (cp._logicMembers > 0) { // it is a dynamically clustered space
                    _dynamicClusterRefreshThread.addDynamicClusteredProxy(clusterName,
                            (JSpaceClusteredProxy) spaceProxy);
                }

            }
        } catch (CreateException e) {
            showException(e.toString(), e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void expandClusterTree(String clusterName) {
        // Expands the named cluster node, or the Clusters root when no node has that name.
        TreeNode clusterNode = clusterRoot;

        int childs = clusterRoot.getChildCount();
        for (int i = 0; i < childs; i++) {
            TreeNode tn = clusterRoot.getChildAt(i);
            if (tn.toString().equals(clusterName)) {
                clusterNode = tn;
                break;
            }
        }

        TreeNode[] nodes = conTreeModel.getPathToRoot(clusterNode);
        TreePath path = new TreePath(nodes);
        conTree.expandPath(path);
    }

    public void setEnable(Vector components, boolean enable) {
        // Every element must be a JComponent.
        for (Iterator i = components.iterator(); i.hasNext();) {
            ((JComponent) i.next()).setEnabled(enable);
        }
    }

    /**
     * Set controls active/stopped accordingly to the current space state
     * */
    private void setEnableSpaceControls(IJSpace spaceProxy) {
        // Sets the space controls from the state stored on the space's wrapper node. Only state 1,
        // the state TreeRenderer draws with the normal space icon, enables the group and Stop and
        // disables Start; any other state, including the starting value 6 kept when no wrapper
        // node is found, does the reverse. A null proxy leaves the controls unchanged.
        if (spaceProxy == null)
            return;

        int spaceState = 6;
        Object node = m_proxyServiceTable.get(spaceProxy);
        if (node instanceof DefaultMutableTreeNode) {
            Object objLeaf = ((DefaultMutableTreeNode) node).getUserObject();
            if (objLeaf instanceof JSpaceProxyWrapper)
                spaceState = ((JSpaceProxyWrapper) objLeaf).getState();
        }

        boolean enabled = (spaceState == 1);
        setEnable(spaceEnableComp, enabled);
        stopSpaceMenuItem.setEnabled(enabled);
        stopSpacePopupMenuItem.setEnabled(enabled);
        startSpaceMenuItem.setEnabled(!enabled);
        startSpacePopupMenuItem.setEnabled(!enabled);
    }

    /**
     * Updates the space state from the lookup service message
     * */
    public void updateSpaceState(IJSpace spaceProxy, int spaceState) {
        // Stores a state reported by lookup on the space's wrapper or secure node and passes it on
        // to the space config panel; a proxy without a node is ignored.
        Object node = m_proxyServiceTable.get(spaceProxy);
        if (node instanceof DefaultMutableTreeNode) {
            Object objLeaf = ((DefaultMutableTreeNode) node).getUserObject();
            if (objLeaf instanceof JSpaceProxyWrapper)
                ((JSpaceProxyWrapper) objLeaf).setState(spaceState);

            else if (objLeaf instanceof SecureSpaceNode)
                ((SecureSpaceNode) objLeaf).setState(spaceState);

            spaceConfigPanel.updateSpaceState(spaceProxy.getName(), spaceState);
        }
    }

    public void showStatus(String message) {
    }

    /**
     * resources line separated with ","
     * 
     * @param key
     * @return String[]
     */
    public static String[] getResources(String key) {
        // Splits a bundle entry on commas and trims each part. Example: "Clean, Ping ,Destroy"
        // gives three names. Empty parts, as in "a,,b", are skipped by StringTokenizer, which
        // shifts the positions of later parts.
        String s = resource.getString(key);
        StringTokenizer token = new StringTokenizer(s, ",");
        String[] st = new String[token.countTokens()];
        int i = 0;
        while (token.hasMoreTokens()) {
            st[i] = token.nextToken().trim();
            i++;
        }
        return st;
    }

    /**
     * Custom tree renderer to use different icons for the tree icons
     */
    class TreeRenderer extends DefaultTreeCellRenderer {
        /**
         * Icons for each kind of node. Twelve come from the tree.icons entry by positions 0 to 11,
         * so that entry must list at least twelve file names; the rest use fixed image paths.
         */
        public final ImageIcon spacesRootIcon;
        public final ImageIcon containerTreeIcon;
        public final ImageIcon spaceIcon;
        public final ImageIcon runtimeIcon;
        public final ImageIcon containerLocalIcon;
        public final ImageIcon containerStaleIcon;
        public final ImageIcon spaceStaleIcon;
        public final ImageIcon spaceStopIcon;
        public final ImageIcon user;
        public final ImageIcon transactionsIcon;
        public final ImageIcon sqlIcon;
        public final ImageIcon statisticsIcon;
        public final ImageIcon benchmarkIcon;
        public final ImageIcon clustersRootIcon;
        public final ImageIcon securedSpaceIcon;
        public final ImageIcon clusterIcon;
        public final ImageIcon groupIcon;

        public TreeRenderer() {
            String ss[] = getResources("tree.icons");
            // Positions: 0 runtime, 1 container, 2 space, 3 stale container, 4 stale space, 5
            // container local, 6 stopped space, 7 query, 8 statistics, 9 benchmark, 10 secured
            // space, 11 transactions.
            runtimeIcon = new ImageIcon(getClass().getResource("/image/browser/" + ss[0]));
            containerTreeIcon = new ImageIcon(getClass().getResource("/image/browser/" + ss[1]));
            spaceIcon = new ImageIcon(getClass().getResource("/image/browser/" + ss[2]));
            containerStaleIcon = new ImageIcon(getClass().getResource("/image/browser/" + ss[3]));
            spaceStaleIcon = new ImageIcon(getClass().getResource("/image/browser/" + ss[4]));
            containerLocalIcon = new ImageIcon(getClass().getResource("/image/browser/" + ss[5]));
            spaceStopIcon = new ImageIcon(getClass().getResource("/image/browser/" + ss[6]));
            transactionsIcon = new ImageIcon(getClass().getResource("/image/browser/" + ss[11]));
            sqlIcon = new ImageIcon(getClass().getResource("/image/browser/" + ss[7]));
            statisticsIcon = new ImageIcon(getClass().getResource("/image/browser/" + ss[8]));
            benchmarkIcon = new ImageIcon(getClass().getResource("/image/browser/" + ss[9]));
            securedSpaceIcon = new ImageIcon(getClass().getResource("/image/browser/" + ss[10]));
            clusterIcon = new ImageIcon(getClass().getResource("/image/cluster-wizard/clusterIcon.gif"));
            groupIcon = new ImageIcon(getClass().getResource("/image/cluster-wizard/groupTree.gif"));
            spacesRootIcon = new ImageIcon(getClass().getResource("/image/browser/grid.gif"));
            user = new ImageIcon(getClass().getResource("/image/browser/user.gif"));
            clustersRootIcon = new ImageIcon(getClass().getResource("/image/cluster-wizard/clustersRoot.gif"));
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                boolean expanded, boolean leaf, int row, boolean hasFocus) {

            try {
                // Default rendering sets the text and colours first, then the icon for the node's
                // type is applied. If the connection is lost while the node is read, the default
                // icon stays.
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

                setIcon(getIcon(value));
            } catch (LostConnectionException ex) {
                // ignored: the node's service is no longer reachable
            }
            return this;
        }

        /**
         * Checks the two roots by equality first, then the user object after unwrapping a proxy.
         * Category labels match regardless of case; any other string gets the space icon on a leaf
         * and the group icon otherwise. Unknown types return null, so no icon is drawn.
         */
        private ImageIcon getIcon(Object value) {
            {
                Object userObject;
                ImageIcon icon = null;

                DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
                userObject = node.getUserObject();

                int state = 0;
                if (value.equals(spacesRoot)) {
                    return spacesRootIcon;
                }
                if (value.equals(clusterRoot)) {
                    return clustersRootIcon;
                }
                if (userObject instanceof JSpaceProxyWrapper) {
                    JSpaceProxyWrapper jsp = (JSpaceProxyWrapper) userObject;
                    userObject = jsp.proxy();
                    state = jsp.getState();
                }

                // A cluster keeps the cluster icon because it matches none of the branches below.
                if (userObject instanceof EditCluster) {
                    icon = clusterIcon;
                }

                if (userObject instanceof IJSpaceContainer) {
                    icon = containerTreeIcon;
                } else if (userObject instanceof IJSpace) {
                    // State 1 draws the normal space icon; any other state draws the stopped one.
                    icon = state == 1 ? spaceIcon : spaceStopIcon;
                } else if (userObject instanceof SecureSpaceNode) {
                    icon = securedSpaceIcon;
                } else if (userObject instanceof SpaceRuntimeInfo) {
                    icon = runtimeIcon;
                } else if (userObject instanceof StaleContainerService) {
                    icon = containerStaleIcon;
                } else if (userObject instanceof StaleSpaceService) {
                    icon = spaceStaleIcon;
                } else if (userObject instanceof String) {
                    icon = containerLocalIcon;
                    String image = (String) userObject;
                    if ("Query".equalsIgnoreCase(image)) {
                        icon = sqlIcon;
                    } else if ("Transactions".equalsIgnoreCase(image)) {
                        icon = transactionsIcon;
                    } else if ("Statistics".equalsIgnoreCase(image)) {
                        icon = statisticsIcon;
                    } else if ("Users".equalsIgnoreCase(image)) {
                        icon = user;
                    } else if ("Benchmark".equalsIgnoreCase(image)) {
                        icon = benchmarkIcon;
                    } else {
                        if (node.isLeaf())
                            icon = spaceIcon;
                        else
                            icon = groupIcon;
                    }
                }
                return icon;
            }
        }
    }

    /**
     * return selected tree node or null
     */
    public Object getSelectedTreeNode() {
        // A stale node counts as no selection, so actions on a node that just went away do
        // nothing.
        if (curSelectedNode == null || curSelectedNode.getUserObject() instanceof StaleSpaceService
                || curSelectedNode.getUserObject() instanceof StaleContainerService)
            return null;
        return curSelectedNode;
    }

    /**
     * return space proxy of the selected space node if space node selected or its parent node is selected, otherwice
     * return null
     */
    public IJSpace getSelectedSpace() {
        // Based on the last space whose child node was selected.
        SpaceTreeNode spaceTreeNode = getSelectedSpaceNode();
        if (spaceTreeNode != null)
            return (IJSpace) spaceTreeNode.proxy();

        return null;
    }

    public void refreshCurSelectedRigthPanel(boolean expand) {
        // Redisplays the current node. curSelectedNode is cleared so doNodeSelected doesn't skip
        // the node, and the cluster state is cleared so a cluster panel is rebuilt; with expand
        // set, the node is also opened.
        if (curSelectedNode != null) {
            TreeNode[] nodes = conTreeModel.getPathToRoot(curSelectedNode);
            final TreePath curSelPath = new TreePath(nodes);

            curSelectedNode = null;
            if (curCluster != null) {
                currentCluster = null;
                m_clusterViewDialog.clearCurrentCluster();
            }
            doNodeSelected(curSelPath);
            if (expand && !conTree.isExpanded(curSelPath))
                conTree.expandPath(curSelPath);
        }
    }

    /**
     * Select specified operation that belong to the specified service ID. If operation name is null no operation is
     * selected.
     */
    public void selectSpaceOperationNode(ServiceID serviceID, String operationName) {
        try {
            // Selects a child of the space by label, for example "Statistics", or the space node
            // itself when operationName is null. An unknown ID or label changes nothing.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) m_serviceIDtable.get(serviceID);
            if (node != null) {
                if (operationName != null) {
                    int childCount = node.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        TreeNode child = node.getChildAt(i);
                        if (child.toString().equals(operationName)) {
                            setSelectedTreeNode((DefaultMutableTreeNode) child, true, true);
                            break;
                        }
                    }
                } else
                    setSelectedTreeNode(node, true, true);
            }
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    public void setSelectedTreeNode(DefaultMutableTreeNode node, boolean changeSelection,
            boolean expand) {

        // With null, disables both control groups. With changeSelection, selects the node's path
        // and dispatches it through doNodeSelected, and expand applies only in that case. Without
        // changeSelection, a non-null node leaves the selection and the controls unchanged.
        TreePath curSelPath = null;
        if (node == null) {
            setEnable(spaceEnableComp, false);
            setEnable(containerEnableComp, false);
            return;
        }

        if (changeSelection) {
            TreeNode[] nodes = conTreeModel.getPathToRoot(node);
            curSelPath = new TreePath(nodes);
            conTree.setSelectionPath(curSelPath);
            doNodeSelected(curSelPath);
        }

        if (curSelPath != null && expand && !conTree.isExpanded(curSelPath))
            conTree.expandPath(curSelPath);
    }

    /**
     * select specified tree node
     */
    public void setSelectedTreeNode(DefaultMutableTreeNode node) {
        // Selects without moving the tree selection or expanding.
        setSelectedTreeNode(node, false, false);
    }

    /**
     * Action listener that opens the new space dialog for the selected container.
     */
    class CreateSpaceAL implements ActionListener {
        public CreateSpaceAL() {
        }

        /**
         * Opens the new-space dialog only when a container node is selected. The dialog is cleared
         * and preset with that container and with its config, looked up by node name; the config
         * is null if the container was never registered.
         */
        public void actionPerformed(ActionEvent e) {
            String containerName;

            DefaultMutableTreeNode node = (DefaultMutableTreeNode) getSelectedTreeNode();
            if (node != null) {
                Object userObj = node.getUserObject();
                if (userObj instanceof JSpaceProxyWrapper)
                    userObj = ((JSpaceProxyWrapper) userObj).proxy();

                if (userObj instanceof IJSpaceContainer) {
                    newSpaceDialog.cleanup();
                    containerName = node.toString();
                    newSpaceDialog.setContainer(containerName, (IJSpaceContainer) userObj);
                    newSpaceDialog.setDefaultSettings(getContainerConfig(containerName));
                    newSpaceDialog.setVisible(true);
                }
            }
        }
    }

    /*	------------ ActionListener Classes ------------------- */

    class RestartSpaceAL implements java.awt.event.ActionListener
    {
        /**
         * Set on the worker thread to the restarted space and read by the error handler.
         */
        public IJSpace                spaceProxy;
        public SpaceBrowser browser;
                
        public RestartSpaceAL(SpaceBrowser browser)
        {
            this.browser = browser;}

        /**
         * Restarts the selected space on a worker thread. After the restart, the space's cached
         * config is removed, the config panel is reloaded, and the space's cluster is checked
         * again.
         */
        public void actionPerformed (java.awt.event.ActionEvent evt)
        {
            ProgressMonitorBar progressBar = new ProgressMonitorBar(
                SpaceBrowser.this, "Restart space", curSelectedNode.toString(), 250);
            
            final Thread run = new Thread( new Runnable()
            {
                public void run()
                {
                    DefaultMutableTreeNode parentNode = null;
                    try 
                    {	
                        // curSelectedNode is read when the worker runs, so a selection change in
                        // between changes the target.
                        parentNode  = (DefaultMutableTreeNode)curSelectedNode.getParent();
                        spaceProxy = (IJSpace)((JSpaceProxyWrapper)curSelectedNode.getUserObject()).proxy();
                        ((IRemoteJSpaceAdmin)spaceProxy.getAdmin()).restart();
                        
                        //clean space config table and update the space config panel.
                        String conName = parentNode.toString();        
                        browser.cleanSpaceConfigTable(conName, spaceProxy.getName() );
                        browser.spaceConfigPanel.updateDialog(conName, spaceProxy);
                        
                        // The ServiceID comes from the wrapper of the parent container node.
                        ServiceID serviceId = ((JSpaceProxyWrapper)parentNode.getUserObject()).getServiceID();     
                        checkForClusterdSpaceAndAddClusterToTree(spaceProxy, serviceId); 
                        
                        progressBar.terminate();
                        JOptionPane.showMessageDialog(SpaceBrowser.this, spaceProxy.getName() +
                                    " restarted successfully.");

                    } catch (Exception ex) {
                        showStatus("Restart "
                                   +spaceProxy.getName() +" space failed: "+ ex.getMessage());
                        progressBar.terminate();
                        expDialog.showException("Restart "+spaceProxy.getName() +
                                                " space", ex);
                        if (_logger.isLoggable(Level.FINE))
                            _logger.log(Level.FINE, ex.toString(),ex);
                    }
                }
            });

            progressBar.start();
            run.start();
        }
    }

    class StartSpaceAL implements java.awt.event.ActionListener
    {
          public IJSpace                spaceProxy;
          public SpaceBrowser browser;
        public StartSpaceAL(SpaceBrowser browser){this.browser = browser;}

          /**
           * Starts the selected space, then reloads its config under the container name and resets
           * the start and stop controls from the stored state.
           */
          public void actionPerformed (java.awt.event.ActionEvent evt)
          {             
            ProgressMonitorBar progressBar = new ProgressMonitorBar(SpaceBrowser.this, "Start space", 
                                                                    curSelectedNode.toString(),250);
            
            final Thread run = new Thread( new Runnable()
            {
                public void run()
                {
                    try 
                    {
                        DefaultMutableTreeNode conNode = (DefaultMutableTreeNode)curSelectedNode.getParent();
                        IJSpaceContainerAdmin containerAdmin = 
                                            (IJSpaceContainerAdmin)((JSpaceProxyWrapper)conNode.getUserObject()).proxy();
                        spaceProxy = (IJSpace)((JSpaceProxyWrapper)curSelectedNode.getUserObject()).proxy();
                        ((IRemoteJSpaceAdmin)spaceProxy.getAdmin()).start();
                        
                        //set space config props
                        spaceConfigPanel.updateDialog(containerAdmin.getName(), spaceProxy);
                        // The controls follow the state stored on the node, which lookup updates
                        // through updateSpaceState.
                        setEnableSpaceControls(spaceProxy);
                        progressBar.terminate();
                        JOptionPane.showMessageDialog(SpaceBrowser.this, spaceProxy.getName() +
                                    " started successfully.");

                    } catch (Exception ex) {
                        showStatus("Start "
                                   +spaceProxy.getName() +" space is failed: "+ ex.getMessage());
                        progressBar.terminate();
                        expDialog.showException("Start "
                                                +spaceProxy.getName() +" space", ex);
                        if (_logger.isLoggable(Level.FINE))
                            _logger.log(Level.FINE, ex.toString(),ex);
                    }
                }
            });

            progressBar.start();
            run.start();
        }
    }
    
    
    
    class RefreshContainerAL implements java.awt.event.ActionListener
    {
        public RefreshContainerAL() {}

        /**
         * Rebuilds the selected container's space list after a 1.5 s pause, through
         * addContainerTree with no ServiceID and the sync flag set, so the node is selected again.
         */
        public void actionPerformed (java.awt.event.ActionEvent evt)
        {                               
            // Expects a container node; the wrapper of the selected node must hold an
            // IJSpaceContainer.
            DefaultMutableTreeNode conNode = (DefaultMutableTreeNode)getSelectedTreeNode();
            if (conNode == null)
                return;
            
            final IJSpaceContainer containerAdmin = 
                                   (IJSpaceContainer)((JSpaceProxyWrapper)conNode.getUserObject()).proxy();	
                                   
            final ProgressMonitorBar progressBar = 
                new ProgressMonitorBar(SpaceBrowser.this, "Refresh Container:",
                                       conNode.toString());	

            final Thread run = new Thread( new Runnable()
            {	
                public void run()
                {
                    try {
                        Thread.sleep(1500);                                 
                    }
                    catch (InterruptedException e) {};	         
                    // assign new containerAdmin to the node
                    addContainerTree(containerAdmin, null, true);
                    showStatus(conNode+" container refreshed successfully");
                    progressBar.terminate();
                }   
            });
            
            run.start();
            progressBar.start();
        }
    }


    class ShutdownContainerAL implements java.awt.event.ActionListener
    {		
        public ShutdownContainerAL() {}

        /**
         * Shuts the selected container down after confirmation. The worker waits 2 s, calls
         * shutdown, removes the node and selects the next sibling, else the previous one, else
         * Spaces. With only one child under Spaces, the config panels are cleared and Spaces is
         * selected. The container tables are cleaned whether the shutdown succeeds or fails.
         */
        public void actionPerformed (java.awt.event.ActionEvent evt)
        {
            final DefaultMutableTreeNode conNode = 
                (DefaultMutableTreeNode)getSelectedTreeNode();
            if (conNode == null)
                return;
            final String conName = conNode.toString();
            if ( JOptionPane.showConfirmDialog(
                     SpaceBrowser.this, "Are sure you want to shutdown <" +
                     conName + "> container?", "Question",  
                     JOptionPane.YES_NO_OPTION,  JOptionPane.QUESTION_MESSAGE,  
                     QUESTION_ICON) != JOptionPane.YES_OPTION)
                return;
            
            //stop update Threads
            runtimePanel.stopStatusRuntime(); 
            final ProgressMonitorBar progressBar = 
                new ProgressMonitorBar(SpaceBrowser.this, "Shutdown Container:",
                                       conNode.toString());	
            
            final Thread run = new Thread(new Runnable()
            {
                public void run()
                {
                    try {
                        Thread.sleep(2000);//for the progress bar...								
                    } catch (InterruptedException e) {};	  				
                    IJSpaceContainer container = 
                        (IJSpaceContainer)((JSpaceProxyWrapper)conNode.getUserObject()).proxy();
                    try {
                        container.shutdown();
                        
                        
                        synchronized(conTreeModel)
                        {
                            if (spacesRoot.getChildCount() > 1)
                            {
                                //get sibling node of removing node
                                //before we remove it.
                                DefaultMutableTreeNode selNode = conNode.getNextSibling();
                                // The sibling is found before the removal, because a node without
                                // a parent has no siblings.
                                if (selNode == null)
                                    selNode = conNode.getPreviousSibling();
                                    
                                removeContainerTree(conNode, true);
                                if (selNode != null)
                                {
                                    setSelectedTreeNode(selNode, true, true);
                                    Object usrObject = selNode.getUserObject();
                                    if (usrObject instanceof JSpaceProxyWrapper) {
                                        Object proxy = ((JSpaceProxyWrapper)usrObject).proxy();
                                        if ( proxy instanceof IJSpaceContainerAdmin) {
                                            IJSpaceContainerAdmin containerAdmin = (IJSpaceContainerAdmin) proxy;
                                            containerConfigPanel.updateConfig(containerAdmin);
                                        }
                                    }
                                }
                                else
                                    setSelectedTreeNode(spacesRoot, true, false);			
                            }
                            else
                            {
                                //remove node before we clean tables
                                removeContainerTree(conNode, true);
                                containerConfigPanel.cleanup();
                                spaceConfigPanel.cleanup();
                                setSelectedTreeNode(spacesRoot, true, false);
                            }
                        }
                        progressBar.terminate();
                        showStatus(conName+" container shutdowned successfully");
                        JOptionPane.showMessageDialog(
                            SpaceBrowser.this, "<"+conName + "> container shutdowned successfully.", 
                            "Shutdown container", JOptionPane.INFORMATION_MESSAGE);	
                    } catch (Exception ex) {
                        showStatus("shutdown "+conName +" container failed: "+ ex.getMessage());
                        progressBar.terminate();
                        expDialog.showException("shutdown "+conName +
                                                " container", ex);	
                    }	
                    cleanContainerTables(conName, true);
                }   
            });
            progressBar.start();	
            run.start();
        }
    }

    class CleanSpaceAL implements java.awt.event.ActionListener
    {
        public CleanSpaceAL() {}

        /**
         * Cleans the selected space. A clustered space asks for confirmation first, since only
         * this member is cleaned; if that check itself fails, the error is printed and the clean
         * goes ahead. A SecurityException gets a permission message, and other failures go to the
         * exception dialog.
         */
        public void actionPerformed (java.awt.event.ActionEvent evt)
        {
            
            final DefaultMutableTreeNode spaceNode = (DefaultMutableTreeNode)getSelectedTreeNode();
            if (spaceNode == null)
                return;
            
            try
            {
                final IJSpace space = (IJSpace)((JSpaceProxyWrapper)spaceNode.getUserObject()).proxy();				
                IRemoteJSpaceAdmin remoteSpace = (IRemoteJSpaceAdmin)space.getAdmin();
                
                if ( remoteSpace.getConfig().isClustered() )
                {
                    if ( JOptionPane.showConfirmDialog( SpaceBrowser.this, "Space " + space.getName() + 
                                                        " is clustered.\nThis will clean only space " + 
                                                        space.getName() + ".\nDo you want to Continue?",
                                                        "Clean cluster space?", JOptionPane.OK_CANCEL_OPTION) 
                                                        != JOptionPane.OK_OPTION )
                    return;    
                }					
            }
            catch( Exception ex ) { ex.printStackTrace(); }			
            

            final ProgressMonitorBar pb = new ProgressMonitorBar(SpaceBrowser.this, "Clean space:", 
                                                                 spaceNode.toString());

            final Thread run = new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {                       
                        IJSpace space = (IJSpace)((JSpaceProxyWrapper)spaceNode.getUserObject()).proxy();

                        space.clean();
                        pb.terminate();
                        showStatus(space.getName() + " space cleaned successfully");
                        JOptionPane.showMessageDialog(SpaceBrowser.this, spaceNode +
                                    " space cleaned successfully.", "Clean Space",  JOptionPane.INFORMATION_MESSAGE);	
                    }
                    catch (SecurityException ex)
                    {
                        pb.terminate();
                        JOptionPane.showMessageDialog(SpaceBrowser.this, 
                                    "You don't have permission to clean " + spaceNode+" space.", 
                                    "Clean Space failed",  JOptionPane.ERROR_MESSAGE);
                    }
                    catch (Exception ex) {
                        showStatus("Clean "+spaceNode +" space failed: "+ ex.getMessage());
                        pb.terminate();
                        expDialog.showException("clean "+spaceNode +" space", ex);
                    }
                }              
            });
            pb.start();
            run.start();
        }
    }

    class PingSpaceAL implements java.awt.event.ActionListener
    {
        public PingSpaceAL() {}

        /**
         * Pings the selected space on a worker thread and reports either that it is alive or the
         * failure.
         */
        public void actionPerformed (java.awt.event.ActionEvent evt)
        {
            final DefaultMutableTreeNode spaceNode = (DefaultMutableTreeNode)getSelectedTreeNode();
            if (spaceNode == null)
                return;
            
            final IJSpace spaceAdmin = 
                (IJSpace)((JSpaceProxyWrapper)spaceNode.getUserObject()).proxy();

            final ProgressMonitorBar pb = 
                new ProgressMonitorBar(SpaceBrowser.this, "Ping to space:", spaceNode.toString());

            final Thread run = new Thread( new Runnable()
            {
                /** main thread run processing method */
                public void run()
                {
                    try
                    {
                        spaceAdmin.ping();
                        pb.terminate();
                        showStatus(spaceNode +" space is alive!");
                        JOptionPane.showMessageDialog(SpaceBrowser.this, spaceNode +
                                    " space is alive!", "Ping to Server...", 
                                    JOptionPane.INFORMATION_MESSAGE);
                    }
                    catch (Exception ex) {					
                        showStatus("Ping to "+spaceNode +" space failed: "+ ex.getMessage());
                        pb.terminate();
                        expDialog.showException("ping to "+spaceNode +" space", ex);
                    }
                }				
            });
            pb.start();
            run.start();
        }
    }
    
    class DestroySpaceAL implements java.awt.event.ActionListener
    {
        public DestroySpaceAL() {}

        /**
         * Destroys the selected space after confirmation. The worker waits 1.5 s, asks the parent
         * container to destroy the space by node name, and marks the node stale. A node that was
         * already stale gets no success message.
         */
        public void actionPerformed (java.awt.event.ActionEvent evt)
        {
            final DefaultMutableTreeNode spaceNode = 
                (DefaultMutableTreeNode)getSelectedTreeNode();
            if (spaceNode == null)
                return;
            final DefaultMutableTreeNode containerNode = 
                (DefaultMutableTreeNode)spaceNode.getParent();

            String msg = "Are you sure you want to destroy space <" + spaceNode + "> running " +
                         "on \"" + containerNode + "\" ?";

            if ( JOptionPane.showConfirmDialog(SpaceBrowser.this, 
                     msg, "Confirmation", JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION)
                return;
            
            if (containerNode == null)
                return;	

            final String containerName = containerNode.toString();
            final String spaceName = spaceNode.toString();

            final ProgressMonitorBar pb = new ProgressMonitorBar(
                SpaceBrowser.this, "Destroying space:", spaceNode.toString());

            final Thread run = new Thread( new Runnable()
            {
                public void run()
                {
                    IJSpaceContainer container = (IJSpaceContainer)
                        ((JSpaceProxyWrapper)containerNode.getUserObject()).proxy();
                    try {
                        Thread.sleep(1500);                                 
                    } catch (InterruptedException e) {}
                    try
                    {
                        String spaceNm = spaceNode.toString();
                        // read before removeSpaceNode, which marks every node it removes stale
                        boolean stale = spaceNode.getUserObject() instanceof StaleSpaceService;
                        container.destroySpace(spaceNm);
                        removeSpaceNode(spaceNode);
                        
                        //stale space: no user message
                        if ( stale ) 
                        {
                            pb.terminate();
                            return;
                        }	

                        pb.terminate();
                        showStatus(spaceNm + " space destroyed successfully");
                        JOptionPane.showMessageDialog(SpaceBrowser.this, spaceNm +
                                    " space destroyed in " + containerName + " container successfully.", 
                                    "Destroy Space", JOptionPane.INFORMATION_MESSAGE);
                    } 
                    catch (IllegalArgumentException ex)
                    {
                        // An IllegalArgumentException is only logged.
                        if (_logger.isLoggable(Level.FINE))
                            _logger.log(Level.FINE, ex.toString(),ex);
                    }
                    catch (Exception ex) {					
                        showStatus("Destroy "+spaceName + " space failed: "+ ex.getMessage());
                        pb.terminate();
                        expDialog.showException("destroying "+spaceName + " space", ex);
                    }
                }				
            });
            pb.start();
            run.start();
        }
    }
        
    class ShowContainerDumpAction implements java.awt.event.ActionListener
    {
        public ShowContainerDumpAction () {}
        
        /**
         * Fetches the container's runtime configuration report and shows it in the reused dump
         * window. Failures go to the exception dialog, and the wait cursor is reset either way.
         */
        public void actionPerformed(java.awt.event.ActionEvent evt)
        {
            DefaultMutableTreeNode selConNode = (DefaultMutableTreeNode)getSelectedTreeNode();
            if (selConNode == null)
                return;
            
            IJSpaceContainerAdmin containerAdmin = (IJSpaceContainerAdmin) 
                ((JSpaceProxyWrapper)selConNode.getUserObject()).proxy();
            try {
                SpaceBrowser.this.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));   
                if (dumpResultsFrame == null) {			
                    dumpResultsFrame = new ShowDumpResultsFrame();
                    dumpResultsFrame.setLocationRelativeTo(SpaceBrowser.this);
                }                    
                String msg = containerAdmin.getRuntimeConfigReport();
                dumpResultsFrame.setDump(msg, selConNode.toString());
                dumpResultsFrame.setVisible(true);
                         
            }catch (Exception ex) {
                expDialog.showException("Configuration report results for <"+selConNode.toString()+" >", ex); 
            }
            finally {
                SpaceBrowser.this.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));   
            }
        }
    }	

    class HelpAL implements java.awt.event.ActionListener
    {
        public java.util.Hashtable helpDocFilesTable = 
                                                new java.util.Hashtable();

        public HelpAL()
        {
            //help.menu.docfiles including menu names without mnemonics char.
            String menuNames [] = getResources("help.menu");
            String menuDocFiles[] = getResources("help.menu.docfiles");
            
            for (int i = 0; i < menuDocFiles.length; i++)
            {
                if (!menuDocFiles[i].equalsIgnoreCase("none")) {	
                    String filePath = null;
                    if (menuDocFiles[i].startsWith("http"))
                        filePath = menuDocFiles[i];
                    else
                        filePath = "file://"+(new File(menuDocFiles[i])).getAbsolutePath();
                    helpDocFilesTable.put(MenuWithIcon.getMenuNameWithoutMnemonicsChar(menuNames[i]), 
                                          filePath);
                }
            }

            //default file path is the second doc file
            helpDocFilesTable.put("", "file://"+
                                  (new File(menuDocFiles[1])).getAbsolutePath());	
        }

        public void actionPerformed(java.awt.event.ActionEvent evt)
        {            
            // Every help action shows the About dialog.
            helpAboutDialog.show();
        }
    }

    /** 
	 * Background task that looks up a container.
     */
    class ProgressThread extends Thread
    {
        /** Container Url */
        public String URL;

        /** Container Name */
        public String containerName;

        /** Timeout that will happen in the counter */
        public int cnt = 0;

        /** Progress Bar should be displayed for 200*500 = 100 sec */
        public int progMax = 200;
        
        /**
         * Parsed form of URL. Its container name labels the progress monitor, and its protocol
         * decides the refresh flag.
         */
        public SpaceURL  spaceUrl = null;

        /** Exception that can be thrown while discovering space properties */
        public Exception exception = null;	

        public int i;	
        /**
         * Proxy found by the lookup thread and polled by run.
         */
        public Object proxy = null;

        public ProgressThread() {}

        /**
         * Parses the URL before the thread starts, so a malformed URL is reported to the caller
         * and the thread is never started.
         */
        public void setURL(String conURL) throws java.net.MalformedURLException
        {URL = conURL; spaceUrl = SpaceURLParser.parseURL(URL);  containerName = spaceUrl.getContainerName();}	

        /** main thread run processing method */
        public void run ()
        {
            //Runnable task class
            Thread getProxyTask = new Thread(new Runnable()
            {	
                public void run()
                {                                                           
                    try
                    {	
                        // Adds a timeout attribute of 100000 unless the URL already has one.
                        proxy = SpaceFinder.find(SpaceURL.concatAttrIfNotExist(URL, 
                                        "timeout", String.valueOf(100000)));

                    }catch (Exception e){e.printStackTrace(); exception = e;}  
                }                         
            });

            // Polls every 500 ms, advancing one step each time, until the proxy arrives, the
            // lookup fails, the user cancels, or progMax steps have passed.
            ProgressMonitor pb = new ProgressMonitor(
                SpaceBrowser.this, "Looking for Container:", containerName, 0, progMax);

            getProxyTask.start();												

            //wait for the proxy, each 500ms additional 1/200 on progress bar
            while(proxy == null && exception == null && !pb.isCanceled() && cnt != progMax)
            {
                pb.setProgress(++cnt);
                try { Thread.sleep(500); }
                catch (InterruptedException ex) { 
                    if (_logger.isLoggable(Level.FINE))
                        _logger.log(Level.FINE, ex.toString(),ex); }
            }
                
            if (pb.isCanceled())	
            {
                showStatus("Discovery of "+containerName +" container was canceled!");
                pb.close();
                JOptionPane.showMessageDialog(SpaceBrowser.this,
                                              "Container discovery process canceled!",
                                              "Cancellation", JOptionPane.ERROR_MESSAGE);
            }
            
            if (exception != null)
            {
                pb.close();
                showStatus("Discovery of "+containerName+" container failed");
                expDialog.showException("discovering "+containerName + " container", exception);
            }
            
            // Reaching progMax steps counts as a timeout.
            if (cnt == progMax)
            {
                showStatus("Discovery of "+containerName +" container time out");
                JOptionPane.showMessageDialog(SpaceBrowser.this,
                                              "The "+containerName +" container can not be found!",
                                              "Time out",  JOptionPane.WARNING_MESSAGE);
            }
            
            // The lookup thread is interrupted whatever the outcome.
            getProxyTask.interrupt();		
            
            if ( proxy != null )
            {	
                // A java: protocol sets the isJiniAdded flag passed to addContainerTree. A URL
                // that finds a space adds that space's container.
                boolean externalConInfoReferesh = spaceUrl.getProtocol().startsWith("java:")?true:false;	
                if (proxy instanceof IJSpaceContainer) 
                    addContainerTree((IJSpaceContainer)proxy, null, externalConInfoReferesh, true);
                else if (proxy instanceof IJSpace)
                    addContainerTree(((IJSpace)proxy).getContainer(), null,
                                     externalConInfoReferesh, true);
            }
            pb.close();
        }                
    }

    public SpaceConfigPanel getSpaceConfigDialog() {
		return spaceConfigPanel;
	}

	public ContainerConfigPanel getContainerConfigPanel() {
		return containerConfigPanel;
	}    

    /**
     * Stops the space of the currently selected tree node.
     */
    class StopSpaceAL implements ActionListener {
        public SpaceBrowser browser;
        public IJSpace spaceProxy;

        public StopSpaceAL(SpaceBrowser browser) {
            this.browser = browser;
        }

        /**
         * Stops the selected space on a worker thread, then reloads its config and resets the
         * start and stop controls.
         */
        public void actionPerformed(ActionEvent event) {
            final ProgressMonitorBar pb = new ProgressMonitorBar(SpaceBrowser.this, "Stop space",
                    curSelectedNode.toString(), 250L);
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // the parent node holds the container of the selected space
                        IJSpaceContainerAdmin containerAdmin = (IJSpaceContainerAdmin) ((JSpaceProxyWrapper) ((DefaultMutableTreeNode) curSelectedNode.getParent())
                                .getUserObject()).proxy();
                        // Like the other space listeners, this reads curSelectedNode on the worker
                        // thread when it runs.
                        spaceProxy = (IJSpace) ((JSpaceProxyWrapper) curSelectedNode.getUserObject()).proxy();
                        ((IRemoteJSpaceAdmin) spaceProxy.getAdmin()).stop();
                        spaceConfigPanel.updateDialog(containerAdmin.getName(), spaceProxy);
                        setEnableSpaceControls(spaceProxy);
                        pb.terminate();
                        JOptionPane.showMessageDialog(SpaceBrowser.this,
                                spaceProxy.getName() + " stopped successfully.");
                    } catch (Exception e) {
                        showStatus("Stop " + spaceProxy.getName() + " space is failed: " + e.getMessage());
                        pb.terminate();
                        expDialog.showException("Stop " + spaceProxy.getName() + " space", e);
                        if (_logger.isLoggable(Level.FINE))
                            _logger.log(Level.FINE, e.toString(), e);
                    }
                }
            });
            pb.start();
            thread.start();
        }
    }

    private static void loadWebsterHttpServer() {
        // Starts the Webster HTTP server over the lib and lib/jini folders of the home directory.
        // The port comes from the httpd.port property; when that is missing or already taken, a
        // free port from the OS is used, and 9813 if that lookup fails. The download jar's address
        // on this port is then appended to java.rmi.server.codebase, after any existing value.
        String homeDir = MileRenHome.getHomeDir();
        String roots = homeDir + "/lib;" + homeDir + "/lib/jini";
        String port = System.getProperty("com.gs.browser.httpd.port");
        if (port == null || isPortBusy(port)) {
            try {
                port = getAnonymousPort();
            } catch (Exception e) {
                e.printStackTrace();
                port = "9813";
            }
        }
        try {
            System.out.println("Starting Webster...");
            if (_logger.isLoggable(Level.FINE))
                System.setProperty("org.jini.rio.tools.webster.debug", "true");
            websterHttpServer = new Webster(Integer.parseInt(port), roots);

            // append the download jar served by Webster to the existing codebase
            StringBuffer codebase = new StringBuffer();
            String existingCodebase = System.getProperty("java.rmi.server.codebase");
            if (existingCodebase != null) {
                // Codebase entries are separated by spaces.
                codebase.append(existingCodebase);
                codebase.append(' ');
            }
            codebase.append(BootUtil.getCodebase("JSpaces-dl.jar", port));
            System.setProperty("java.rmi.server.codebase", codebase.toString());
            System.out.println("INFO: java.rmi.server.codebase = " + codebase);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ContainerConfig getContainerConfig(String containerName) {
        // Null for a container that was never registered by name.
        return((ContainerConfig)containersMap.get(containerName));
    }

    public void addSpaceConfigToContainerConfig(String containerName, String spaceName, SpaceConfig spcConfig) {
        // The container must already be registered; otherwise the call throws.
        getContainerConfig(containerName).getSpaceSchemasMap().put(spaceName, spcConfig);
    }

    public static boolean isAvailableLookAndFeel(String strLFClassName) {
        // Loads and instantiates the look and feel by class name. Any failure, or a look and feel
        // not supported on this platform, returns false.
        try {
            LookAndFeel laf = (LookAndFeel) ClassLoaderUtil.loadClass(strLFClassName).newInstance();
            return laf.isSupportedLookAndFeel();
        } catch (Exception e) {
            return false;
        }
    }


    private void exit(int exitStatus) {
        // Shuts down the cluster service manager and the HTTP server, then either exits the JVM or
        // only hides the frame, depending on m_systemExit.
        m_clusterViewDialog.getServiceManager().shutdown();

        if (websterHttpServer != null)
            websterHttpServer.terminate();

        if (m_systemExit)
            System.exit(exitStatus);
        else
            setVisible(false);
    }


    public void debug(Throwable e) {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE,e.getMessage(), e);
        }
    }

    public static String getAnonymousPort() throws IOException {
        // Port 0 lets the OS choose a free port. The socket is closed at once so the caller can
        // bind that port.
        final ServerSocket serverSocket = new ServerSocket(0);
        final int port = serverSocket.getLocalPort();

        // this is done in order to free the port immediately
        serverSocket.close();

        return Integer.toString(port);
    }

    public static void showException(String message, Throwable ex) {
        // Does nothing until createDialogs has created the dialog.
        if (expDialog != null)
            expDialog.showException(message, ex);
    }

    /** Returns the container tree */
    public JTree getContainerTree() {
        return conTree;
    }


    public static JPanel getMainPanel(){
        // Loads the logging configuration and builds the shared embedded browser once; later calls
        // return the same panel.
        LogConfigLoader.getInstance();
        _logger = Logger.getLogger("com.mileren.ui.spacebrowser");

    	// One shared instance serves every call; the log configuration is loaded once and the logger
    	// re-fetched each time.
    	if (instance == null){
        	instance=new SpaceBrowser(false,true);
        }

        return instance.getMainContainer();
    }
    
    private static void ensureSecurity() {
        // Without a policy property, the bundled policy file is loaded; with one, an
        // RMISecurityManager is installed.
        if ( System.getProperty("java.security.policy") == null )
            PolicyLoader.loadPolicy("policy/mileren.policy");
        else
            System.setSecurityManager (new RMISecurityManager());
    }

	/**
	 * Starts the browser. The first argument tells whether the shared instance is used,
	 * the second whether a splash screen is shown.
	 */
    public static void main(String[] args) {

        ensureSecurity();
        if ( System.getProperty("java.security.policy") == null )
        	PolicyLoader.loadPolicy("policy/mileren.policy");

        LogConfigLoader.getInstance();
        _logger = Logger.getLogger("com.mileren.ui.spacebrowser");

        boolean externalMode = true;
        boolean firstTime = true;

        try {
        	// Boolean.valueOf is true only for "true" in any case, so "yes" or "1" read as false.
        	// Example: the arguments "false true" create a separate non-exiting browser and show
        	// the splash screen.
        	if(args != null && args.length >= 1){
        		externalMode = Boolean.valueOf(args[0]).booleanValue();
        	}
        	if(args != null && args.length >= 2){
        		firstTime = Boolean.valueOf(args[1]).booleanValue();
        	}
        } catch(Exception e) {
        	e.printStackTrace();
        }

        try {
            /** Screen dimension */
            Dimension screenSize =
                Toolkit.getDefaultToolkit().getScreenSize();

            ShowLogo dlg = null;
            JFrame frame = null;
            
            if(firstTime){
				/* 
		        * Display a splash screen while the browser starts up.
		    	*/
		        frame = new JFrame();
		        // The splash screen uses a throwaway frame; it is shown while the browser is built
		        // and closed once the browser is ready.
		        frame.setIconImage(
		            Toolkit.getDefaultToolkit().getImage(
		                frame.getClass().getResource("/image/browser/jspacesIcon.gif")));
		        dlg = new ShowLogo(frame, screenSize);
		        dlg.showSplash();
            }

            // Boolean.getBoolean reads a system property, so -Dcom.gs.browser.httpd.enabled=true
            // turns the codebase server on.
            if(Boolean.getBoolean("com.gs.browser.httpd.enabled")){
	            // start an HTTP server for the RMI codebase
	            loadWebsterHttpServer();
            }

			// set XML Imple System props
			JSpaceUtilities.setXMLImplSystemProps();

            // set Look And Feel as in the system
            try {
                // Uses the system look and feel by default, or the cross-platform one when the
                // laf.isCross property is true; the choice is applied only if it is supported.
                String strLF = UIManager.getSystemLookAndFeelClassName();
	            if(Boolean.getBoolean("com.gs.browser.laf.isCross"))
	                strLF = UIManager.getCrossPlatformLookAndFeelClassName();

		        if (isAvailableLookAndFeel(strLF))
			        UIManager.setLookAndFeel(strLF);

                System.out.println("Look and Feel:" + UIManager.getLookAndFeel());
            } catch (Exception ex) {
                if(_logger.isLoggable(Level.FINE))
                	_logger.log(Level.FINE,ex.toString(), ex);
            }

            // false builds a browser that hides rather than exits on close; true uses the shared
            // browser, which exits.
            if(externalMode == false)
            	instance = new SpaceBrowser(externalMode);
			else
				instance = getInstance();

            if(firstTime){
           	    dlg.setVisible(false);
          	    frame.dispose();
            }

            instance.setVisible(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public JPanel getMainContainer() {
        return mainContainer;
    }

    /**
     * A dialog to display results of container configuration dump.
     */
    public class ShowDumpResultsFrame extends JFrame {
        private JTextArea textArea;
        private JScrollPane scrollPane;
        private JTextField findTextField;
        private JButton findButton;
        private JButton saveAsButton;
        /**
         * Report text kept separately for searching and saving.
         */
        private String curDump;
        private JFileChooser fileChooser;
        private String curContainerName;


		/**
		 * Builds the dump window at 750 by 450 pixels, with a find toolbar at the top and Save As
		 * and Close at the bottom.
		 */
		public ShowDumpResultsFrame() {
			textArea = new JTextArea();
			scrollPane = new JScrollPane(textArea);
            findTextField = new JTextField();
            findButton = new JButton("Find");
            saveAsButton = new JButton("Save As...");
			init();
			this.setSize(750,450);
		}

		private void init() {
            this.setIconImage(
                Toolkit.getDefaultToolkit().getImage(
                 getClass().getResource("/image/browser/jspacesIcon.gif")));
			textArea.setEditable(false);
			/** set font for Dump with same font as textfield*/
            textArea.setFont(UIManager.getFont("JTextField.font"));
			getContentPane().add(scrollPane, BorderLayout.CENTER);
            /** Toolbar with find field and button */
            JToolBar toolbar = new JToolBar();
            toolbar.setFloatable(false);
            toolbar.setRollover(true);
            toolbar.add(Box.createHorizontalStrut(1));
            toolbar.add(Box.createHorizontalStrut(3));
            findTextField.setPreferredSize(new Dimension(120, 23));
            findTextField.setMaximumSize(new Dimension(120, 23));
            toolbar.add(findTextField);
            toolbar.add(Box.createHorizontalStrut(3));
            toolbar.add(findButton);
            Box closeBox = createCloseButtonBox();
            getContentPane().add(closeBox, BorderLayout.SOUTH);
            getContentPane().add(toolbar, BorderLayout.NORTH);
            findTextField.addKeyListener(new KeyAdapter() {
                // Enter in the find field searches, the same as the button.
                public void keyPressed(KeyEvent ekey) {
                    if (ekey.getKeyCode() == KeyEvent.VK_ENTER)
                        invokeFind();
                }
            });

            /** Add find on goal button listener*/
            findButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    invokeFind();
                }
            });
            this.addKeyListener(new KeyAdapter() {
                // Escape hides the window when the frame itself has the key focus.
                public void keyPressed(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ESCAPE )
                        setVisible(false);
                }
            });

        }

        private Box createCloseButtonBox() {
            JButton buttonClose;
            buttonClose = new JButton("Close");
            buttonClose.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    setVisible(false);
                }
            });

            /** Save As button*/
            saveAsButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {

                    if (fileChooser == null) {
                        fileChooser = new JFileChooser(MileRenHome.getHomeDir());
                    }
                    // Colons become underscores in the suggested file name; for example "h1:c1"
                    // becomes "h1_c1.txt". The field keeps the replaced text.
                    curContainerName = curContainerName.replace(':','_');
                    fileChooser.setSelectedFile(new File(curContainerName + ".txt" ));


                    int retVal =
                        fileChooser.showSaveDialog(ShowDumpResultsFrame.this);



                    if (retVal == JFileChooser.APPROVE_OPTION) {
                        File fileToSave =
                            fileChooser.getSelectedFile();
                        try {
                            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            FileOutputStream fout =
                                new FileOutputStream(fileToSave);
                            // Written with the platform's default charset.
                            fout.write(curDump.getBytes());
                            fout.flush();
                            fout.close();
                        } catch (Exception e) {
                            showException(e.toString(), e);
                        } finally {
                            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        }
                    }

                }
            });

            JToolBar buttonsToolbar = new JToolBar();
            buttonsToolbar.setFloatable(false);
            buttonsToolbar.setRollover(true);
            buttonsToolbar.add(saveAsButton);
            buttonsToolbar.add(Box.createHorizontalStrut(10));
            buttonsToolbar.add(buttonClose);
            
            Box box = new Box(BoxLayout.X_AXIS);
            Box innerBox = new Box(BoxLayout.Y_AXIS);
            innerBox.add(Box.createVerticalStrut(2));
            innerBox.add(buttonsToolbar);
            innerBox.add(Box.createVerticalStrut(2));
            box.add(Box.createHorizontalGlue());
            box.add(innerBox);
            box.add(Box.createHorizontalGlue());
            return box;
        }

        /**
         * Finds the text after the caret and wraps once to the start if nothing follows. Selecting
         * a match moves the caret to the match's end, so repeated Find steps forward. Example: in
         * "abcabc", finding "bc" selects 1 to 3, then 4 to 6, then wraps back to 1 to 3. Matching
         * is case-sensitive, and an empty field does nothing.
         */
        private void invokeFind() {
            if (findTextField.getText().length() > 0) {
                String findGoal = findTextField.getText();
                int curCaretPos = textArea.getCaretPosition();
                int nextFindPos = curDump.indexOf(findGoal, curCaretPos);
                if (nextFindPos < 0 && curCaretPos != 0) {
                    nextFindPos = curDump.indexOf(findGoal, 0);
                }
                if (nextFindPos >= 0) {
                    textArea.select(nextFindPos, nextFindPos + findGoal.length());
                    textArea.grabFocus();
                }
            }
        }

		public void setDump(String value, String curContainerName) {
            this.curContainerName = curContainerName;
            this.curDump = value;
			textArea.setText(value);
            // Puts the caret at the start, so the first Find searches from the top.
            textArea.select(0, 0);
			setTitle(
				"Configuration report results for <"
					+ curContainerName
					+ ">");
		}


    } // end of ShowDumpResultsFrame

    private static boolean isPortBusy(int port) {
        // A port counts as busy when a server socket can't be bound to it.
        try {
            new ServerSocket(port).close();
            return false;
        } catch (IOException ex)  {
            return true;
        }
    }

    private static boolean isPortBusy(String port) {
        // A non-numeric port throws NumberFormatException.
        return isPortBusy(Integer.parseInt(port));
    }

    /**
     * This is an implementation of the progress bar dialog.
     */
    public static class ProgressDialog extends JDialog {
        private JProgressBar progressBar;
        private JLabel noteLabel = new JLabel();
        private JButton cancelButton = new JButton("Cancel");
        /**
         * Scale factor: the bar runs from min*10 to max*10, and setProgress multiplies its
         * argument by it. Example: max 5 gives a range of 0 to 50, and setProgress(3) sets the bar
         * to 30.
         */
        private int incrementIndex = 10;
        /**
         * Set by Cancel and polled by the worker threads between members.
         */
        private boolean isCancel = false;
        // constructor of progress dialog
        public ProgressDialog(JFrame frame, String title,
                              int min, int max) {

            // Modal, so setVisible(true) blocks its caller until the dialog is hidden.
            super(frame, "Progress...", true);

            progressBar = new JProgressBar(min * incrementIndex,
                                           max * incrementIndex);
            progressBar.setValue(0);
            progressBar.setStringPainted(true);
            noteLabel.setText(title);
            init();
            this.setLocationRelativeTo(frame);

        }

        private void init() {
            progressBar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            progressBar.setMaximumSize(new Dimension(1000, 22));
            progressBar.setPreferredSize(new Dimension(1000, 22));
            Container pane = getContentPane();
            pane.setLayout(new BoxLayout(pane,BoxLayout.Y_AXIS));
            JLabel infoIcon =
                new JLabel(UIManager.getIcon("OptionPane.informationIcon"));
            Box mainPanel = new Box(BoxLayout.X_AXIS);
            Box center = new Box(BoxLayout.X_AXIS);
            Box cancelBox = new Box(BoxLayout.X_AXIS);
            mainPanel.add(Box.createHorizontalStrut(45));
            mainPanel.add(noteLabel);
            mainPanel.add(Box.createHorizontalGlue());
            center.add(Box.createHorizontalStrut(5));
            center.add(infoIcon);
            center.add(Box.createHorizontalStrut(8));
            center.add(progressBar);
            center.add(Box.createHorizontalStrut(5));
            cancelBox.add(Box.createHorizontalGlue());
            cancelBox.add(cancelButton);
            cancelBox.add(Box.createHorizontalGlue());
            pane.add(Box.createVerticalStrut(5));
            pane.add(mainPanel);
            pane.add(Box.createVerticalStrut(4));
            pane.add(center);
            pane.add(Box.createVerticalStrut(7));
            pane.add(cancelBox);
            pane.add(Box.createVerticalStrut(10));
            // The window's close button does nothing; only Cancel or stopProgress closes the
            // dialog.
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            setSize(250, 125);

            // Starts just above zero so the bar isn't empty before the first step.
            progressBar.setValue(1);
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    isCancel = true;
                    setVisible(false);
                }
            });


        }


        public void setProgress(int curValue){
            progressBar.setValue(curValue * incrementIndex);
        }

        public void stopProgress(){
            setVisible(false);
        }


        /**
         * Standalone demo of the dialog with 20 steps.
         */
        public static void main(String[] args) {
            try {
                String strLF = UIManager.getSystemLookAndFeelClassName();
                if(Boolean.getBoolean("com.gs.browser.laf.isCross"))
                    strLF = UIManager.getCrossPlatformLookAndFeelClassName();

		        if (isAvailableLookAndFeel(strLF))
			        UIManager.setLookAndFeel(strLF);

                System.out.println("Look and Feel:" + UIManager.getLookAndFeel());
            } catch (Exception ex) {
                if(_logger.isLoggable(Level.FINE))
                	_logger.log(Level.FINE,ex.toString(), ex);
            }

            JFrame frame = new JFrame("Test");
            frame.setSize(200, 200);
            frame.setVisible(true);
            ProgressDialog progressDialog = new ProgressDialog(frame,"Progress...", 0, 20);

            progressDialog.setVisible(true);
        }

        public boolean isCancel() {
            return isCancel;
        }
    }


	public boolean isCreatedWithinAnotherGUIAppl() {
		return isCreatedWithinAnotherGUIAppl;
	}
	
	public void updateDynamicClusterMembers(String clusterName, List urls) {
		// The cluster view returns the updated record, or null when there is nothing to update.
		// The tree node with the same name gets the new record, and the right panel is refreshed
		// only when curCluster is that same object.
		EditCluster cluster = m_clusterViewDialog.updateDynamicClusterMembers(clusterName, urls);
        if (cluster == null)
            return;

        // update the correspondent tree node
        int size = clusterRoot.getChildCount();
        for (int i=0; i < size; i++)
        {
        	DefaultMutableTreeNode child = (DefaultMutableTreeNode)clusterRoot.getChildAt(i);
            if (clusterName.equals(child.toString()))
            {
                child.setUserObject(cluster);
                break;
            }
        }
        
        if (curCluster != null && curCluster == cluster)	
        	refreshCurSelectedRigthPanel(false);
	}

	public DefaultTreeModel getContainersTreeModel() {
		return conTreeModel;
	}
}
